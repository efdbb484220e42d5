/*
 * A custom View that draws a grey track circle and a progress arc, with paints set up once in the
 * constructor. Stroke width and ring geometry are recomputed in each onDraw from the current size
 * and padding. setProgress clamps its input and asks for a redraw, so callers may pass any float.
 */
package com.norvario.core.features.narcan;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ring of the Narcan timers (narcan_timer): a grey circle with an arc for progress, a
 * percentage from 0 to 100, drawn clockwise from the top.
 */
public class CircleProgressBar extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The arc takes the theme's colorAccent, or red when the theme gives none. The TypedArray
        // is recycled right after it is read.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        arc.setColor(a.getColor(0, Color.RED));
        a.recycle();
        track.setColor(Color.LTGRAY);
        track.setStyle(Paint.Style.STROKE);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeCap(Paint.Cap.ROUND);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Clamped to the range 0 to 100, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float side = Math.min(width, height);
        // Nothing is drawn until the view has room left after padding.
        if (side <= 0) return;
        // The stroke scales with the view: a 140 px square gets a 10 px stroke.
        float stroke = side / 14f;
        track.setStrokeWidth(stroke);
        arc.setStrokeWidth(stroke);
        float cx = getPaddingLeft() + width / 2f, cy = getPaddingTop() + height / 2f;
        // Each side is inset by a full stroke width, while a centred stroke only needs half of
        // that. The ring therefore keeps a half-stroke gap from the padded edge.
        RectF ring = new RectF(cx - side / 2 + stroke, cy - side / 2 + stroke, cx + side / 2 - stroke, cy + side / 2 - stroke);
        canvas.drawOval(ring, track);
        // Starts at -90 degrees, the top, and sweeps clockwise. Progress 25 draws a 90 degree arc.
        canvas.drawArc(ring, -90f, 360f * progress / 100f, false, arc);
    }
}
