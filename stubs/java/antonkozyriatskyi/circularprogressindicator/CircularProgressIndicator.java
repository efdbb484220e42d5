// Stand-in for antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator (not served): a
// grey ring with an arc for currentProgress / maxProgress and the current value in the middle.
package antonkozyriatskyi.circularprogressindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a light-grey ring and, from the top clockwise, a round-capped arc for currentProgress /
 * maxProgress clamped to 0–1, with the rounded current value in the middle; that value is also set
 * as the content description. The arc takes the theme's colorAccent, and this stub ignores the
 * custom attributes in attrs that the library reads for its colors and style.
 */
public class CircularProgressIndicator extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double maxProgress = 100.0;
    private double currentProgress;

    public CircularProgressIndicator(Context context) {
        this(context, null);
    }

    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        arc.setColor(a.getColor(0, Color.BLUE));
        a.recycle();
        track.setColor(Color.LTGRAY);
        track.setStyle(Paint.Style.STROKE);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeCap(Paint.Cap.ROUND);
        text.setTextAlign(Paint.Align.CENTER);
        text.setColor(Color.DKGRAY);
    }

    public double getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(double maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setCurrentProgress(double currentProgress) {
        this.currentProgress = currentProgress;
        setContentDescription(String.valueOf(Math.round(currentProgress)));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float side = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (side <= 0) return;
        float stroke = side / 12f;
        track.setStrokeWidth(stroke);
        arc.setStrokeWidth(stroke);
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        RectF ring = new RectF(cx - side / 2 + stroke, cy - side / 2 + stroke, cx + side / 2 - stroke, cy + side / 2 - stroke);
        canvas.drawOval(ring, track);
        double fraction = maxProgress <= 0 ? 0 : Math.max(0, Math.min(1, currentProgress / maxProgress));
        canvas.drawArc(ring, -90f, (float) (360 * fraction), false, arc);
        text.setTextSize(side / 4f);
        canvas.drawText(String.valueOf(Math.round(currentProgress)), cx, cy - (text.ascent() + text.descent()) / 2, text);
    }
}
