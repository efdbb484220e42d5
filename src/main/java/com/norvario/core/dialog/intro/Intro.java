/*
 * Holds one intro page; the constructor used fixes its kind as image, custom view, text, text with
 * image or loading text.
 */
package com.norvario.core.dialog.intro;

import android.graphics.drawable.Drawable;

import com.norvario.core.transactions.ValueDelegate;

public class Intro {
    /**
     * Set once per constructor and final, so a page never changes kind.
     */
    private final IntroType type;

    private boolean useLoading = false;
    private Drawable image;
    private String text;
    private IntroView view;

    public Intro(Drawable image) {
        this.type = IntroType.IMAGE;
        this.image = image;
    }

    public Intro(IntroView view) {
        this.type = IntroType.CUSTOM;
        this.view = view;
    }

    public Intro(String text) {
        this.type = IntroType.TEXT;
        this.text = text;
    }

    public Intro(String text, Drawable image) {
        this.type = IntroType.BASIC;
        this.text = text;
        this.image = image;
    }

    public Intro(String text, ValueDelegate<Float> progressUpdate) {
        this.type = IntroType.LOADINGTEXT;
        this.text = text;
        useLoading = true;
    }

    /**
     * True gives a loading-text page, false a plain text page, with useLoading matching the flag.
     */
    public Intro(String text, boolean useLoading) {
        this.type = useLoading ? IntroType.LOADINGTEXT : IntroType.TEXT;
        this.text = text;
        this.useLoading = useLoading;
    }
}
