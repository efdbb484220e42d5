// Stand-in for com.github.barteksc.pdfviewer (native pdfium can't load here): page change callback.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
