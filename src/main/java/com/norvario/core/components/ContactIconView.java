package com.norvario.core.components;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A contact action icon that is always as tall as it is wide, so it can share a row by weight
 * with a zero height.
 */
public class ContactIconView extends AppCompatImageView {

    public ContactIconView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
