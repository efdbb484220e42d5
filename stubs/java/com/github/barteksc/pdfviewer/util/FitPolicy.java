// Stand-in for com.github.barteksc.pdfviewer (the served viewer's pdfium library is an Android-only
// native binary that the JVM under Robolectric cannot load): how a page fits the view.
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    WIDTH, HEIGHT, BOTH
}
