// Stand-in for com.cooltechworks.views.shimmer.ShimmerRecyclerView (not served): a RecyclerView that,
// while it has no rows to show, draws grey placeholder rows with a light band sweeping across them.
package com.cooltechworks.views.shimmer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class ShimmerRecyclerView extends RecyclerView {
    private static final long SWEEP_MS = 1200;
    private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shine = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShimmerRecyclerView(Context context) {
        this(context, null);
    }

    public ShimmerRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShimmerRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        bar.setColor(Color.rgb(224, 224, 224));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This stub shows placeholders whenever the adapter is missing or empty, unlike the
        // library, which shows them only between showShimmerAdapter() and hideShimmerAdapter(),
        // using a layout and row count read from attributes.
        if (getAdapter() != null && getAdapter().getItemCount() > 0) return;
        float dp = getResources().getDisplayMetrics().density;
        float left = getPaddingLeft() + 16 * dp, right = getWidth() - getPaddingRight() - 16 * dp;
        float row = 72 * dp;
        float phase = (SystemClock.uptimeMillis() % SWEEP_MS) / (float) SWEEP_MS;
        float x = left + (right - left) * phase;
        shine.setShader(new LinearGradient(x - 60 * dp, 0, x + 60 * dp, 0,
                new int[]{Color.TRANSPARENT, Color.argb(140, 255, 255, 255), Color.TRANSPARENT}, null, Shader.TileMode.CLAMP));
        for (float top = getPaddingTop() + 16 * dp; top + row <= getHeight(); top += row) {
            canvas.drawRoundRect(left, top, left + 48 * dp, top + 48 * dp, 4 * dp, 4 * dp, bar);
            canvas.drawRoundRect(left + 60 * dp, top + 6 * dp, right, top + 18 * dp, 4 * dp, 4 * dp, bar);
            canvas.drawRoundRect(left + 60 * dp, top + 30 * dp, left + 60 * dp + (right - left - 60 * dp) * 0.6f, top + 42 * dp, 4 * dp, 4 * dp, bar);
            canvas.drawRect(left, top, right, top + 48 * dp, shine);
        }
        if (getVisibility() == VISIBLE) postInvalidateOnAnimation();
    }
}
