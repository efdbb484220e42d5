package com.norvario.core.components;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norvario.core.base.CoordinatorActivity;

/**
 * Page dots for a ViewPager: one outlined dot per page and a filled "worm" that stretches from the
 * current dot to the next while the pager scrolls. It follows adapter changes, including an
 * adapter set after setViewPager. With setDotsClickable(true), tapping a dot selects its page.
 */
public class WormDotsIndicator extends View {

    private final float dotSize;
    private final float spacing;
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wormPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private ViewPager pager;
    private PagerAdapter adapter;
    private int position;
    private float offset;
    private boolean dotsClickable;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
            position = pos;
            offset = posOffset;
            invalidate();
        }
    };

    private final ViewPager.OnAdapterChangeListener adapterListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
            watch(newAdapter);
        }
    };

    public WormDotsIndicator(Context context) {
        this(context, null);
    }

    public WormDotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        dotSize = 12 * density;
        spacing = 8 * density;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2 * density);
        wormPaint.setStyle(Paint.Style.FILL);
        // -54 means no app colour has been set yet.
        int color = Color.DKGRAY;
        if (context instanceof CoordinatorActivity && ((CoordinatorActivity) context).getAppColor() != -54) {
            color = ((CoordinatorActivity) context).getAppColor();
        }
        setPointsColor(color);
    }

    public void setPointsColor(int color) {
        strokePaint.setColor(color);
        wormPaint.setColor(color);
        invalidate();
    }

    public void setDotsClickable(boolean clickable) {
        dotsClickable = clickable;
    }

    public void setViewPager(ViewPager viewPager) {
        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
            pager.removeOnAdapterChangeListener(adapterListener);
        }
        pager = viewPager;
        pager.addOnPageChangeListener(pageListener);
        pager.addOnAdapterChangeListener(adapterListener);
        watch(pager.getAdapter());
    }

    private void watch(PagerAdapter newAdapter) {
        if (adapter != null) adapter.unregisterDataSetObserver(dataObserver);
        adapter = newAdapter;
        if (adapter != null) adapter.registerDataSetObserver(dataObserver);
        refresh();
    }

    private void refresh() {
        position = pager != null ? pager.getCurrentItem() : 0;
        offset = 0;
        requestLayout();
        invalidate();
    }

    private int count() {
        return adapter != null ? adapter.getCount() : 0;
    }

    private float dotLeft(int index) {
        return getPaddingLeft() + index * (dotSize + spacing);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int n = count();
        int width = (int) Math.ceil(n > 0 ? n * dotSize + (n - 1) * spacing : 0) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(dotSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = count();
        if (n == 0) return;
        float half = strokePaint.getStrokeWidth() / 2;
        float top = getPaddingTop();
        float radius = dotSize / 2;
        for (int i = 0; i < n; i++) {
            float left = dotLeft(i);
            canvas.drawCircle(left + radius, top + radius, radius - half, strokePaint);
        }
        // The worm's head runs to the next dot in the first half of a scroll and its tail follows
        // in the second half.
        float from = dotLeft(Math.min(position, n - 1));
        float to = dotLeft(Math.min(position + 1, n - 1));
        float left;
        float right;
        if (offset < 0.5f) {
            left = from;
            right = from + dotSize + (to - from) * offset * 2;
        } else {
            left = from + (to - from) * (offset - 0.5f) * 2;
            right = to + dotSize;
        }
        rect.set(left, top, right, top + dotSize);
        canvas.drawRoundRect(rect, radius, radius, wormPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dotsClickable || pager == null || count() == 0) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int index = (int) ((event.getX() - getPaddingLeft() + spacing / 2) / (dotSize + spacing));
            if (index >= 0 && index < count()) {
                pager.setCurrentItem(index, true);
            }
            performClick();
        }
        return true;
    }
}
