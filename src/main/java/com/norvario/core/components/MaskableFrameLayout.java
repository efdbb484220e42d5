package com.norvario.core.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that draws its children inside an oval mask filling its bounds, e.g. a round
 * photo.
 */
public class MaskableFrameLayout extends FrameLayout {

    private final Path mask = new Path();

    public MaskableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mask.reset();
        mask.addOval(0, 0, w, h, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(mask);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
