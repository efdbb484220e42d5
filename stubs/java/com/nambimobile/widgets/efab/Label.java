// Stand-in for com.nambimobile.widgets.efab (not served): the text shown beside a FabOption, on a
// dark rounded background.
package com.nambimobile.widgets.efab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import androidx.appcompat.widget.AppCompatTextView;

public class Label extends AppCompatTextView {
    public Label(Context context) {
        super(context);
        float dp = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(200, 40, 40, 40));
        background.setCornerRadius(4 * dp);
        setBackground(background);
        setTextColor(Color.WHITE);
        setPadding(Math.round(8 * dp), Math.round(4 * dp), Math.round(8 * dp), Math.round(4 * dp));
    }
}
