// Stand-in for com.nambimobile.widgets.efab (not served): one option of an ExpandableFab, a small
// floating action button with its Label to the left; hidden until the ExpandableFab opens. Its icon
// is android:src, or a "+" when none is given; a tap on the button or the label is a click.
package com.nambimobile.widgets.efab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FabOption extends LinearLayout {
    private final Label label;
    private final FloatingActionButton button;

    public FabOption(Context context) {
        this(context, null);
    }

    public FabOption(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FabOption(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        label = new Label(context);
        button = new FloatingActionButton(context);
        button.setSize(FloatingActionButton.SIZE_MINI);
        int src = attrs == null ? 0 : attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
        button.setImageDrawable(src != 0 ? ContextCompat.getDrawable(context, src) : plusIcon(context));
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.rightMargin = Math.round(8 * context.getResources().getDisplayMetrics().density);
        addView(label, labelParams);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    public Label getLabel() {
        return label;
    }

    public Drawable getFabOptionIcon() {
        return button.getDrawable();
    }

    public void setFabOptionIcon(Drawable icon) {
        button.setImageDrawable(icon);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        button.setOnClickListener(listener == null ? null : v -> listener.onClick(this));
        label.setOnClickListener(listener == null ? null : v -> listener.onClick(this));
    }

    /** The icon used when the layout gives none: a plus sign. */
    static Drawable plusIcon(Context context) {
        final int size = Math.round(24 * context.getResources().getDisplayMetrics().density);
        return new Drawable() {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public void draw(Canvas canvas) {
                Rect b = getBounds();
                paint.setStrokeWidth(b.width() / 8f);
                canvas.drawLine(b.exactCenterX(), b.top + b.height() / 5f, b.exactCenterX(), b.bottom - b.height() / 5f, paint);
                canvas.drawLine(b.left + b.width() / 5f, b.exactCenterY(), b.right - b.width() / 5f, b.exactCenterY(), paint);
            }

            @Override public int getIntrinsicWidth() { return size; }
            @Override public int getIntrinsicHeight() { return size; }
            @Override public void setAlpha(int alpha) { paint.setAlpha(alpha); }
            @Override public void setColorFilter(ColorFilter filter) { paint.setColorFilter(filter); invalidateSelf(); }
            @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
        };
    }
}
