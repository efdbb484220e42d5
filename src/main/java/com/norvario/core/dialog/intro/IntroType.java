package com.norvario.core.dialog.intro;

/**
 * What an intro page shows.
 */
public enum IntroType {
    IMAGE, CUSTOM, TEXT, BASIC, LOADINGTEXT
}
