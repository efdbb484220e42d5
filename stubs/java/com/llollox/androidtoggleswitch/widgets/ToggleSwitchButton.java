// Stand-in for com.llollox.androidtoggleswitch (not served): one labelled button of a toggle switch,
// filled with the theme's accent colour while checked.
package com.llollox.androidtoggleswitch.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class ToggleSwitchButton extends AppCompatTextView {
    private boolean checked;
    private final int checkedColor;

    ToggleSwitchButton(Context context, String label) {
        super(context);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        checkedColor = a.getColor(0, Color.DKGRAY);
        a.recycle();
        int pad = Math.round(8 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setGravity(Gravity.CENTER);
        setText(label);
        uncheck();
    }

    public void check() {
        checked = true;
        setBackgroundColor(checkedColor);
        setTextColor(Color.WHITE);
    }

    public void uncheck() {
        checked = false;
        setBackgroundColor(Color.TRANSPARENT);
        setTextColor(Color.GRAY);
    }

    public boolean isChecked() {
        return checked;
    }
}
