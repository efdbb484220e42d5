// Stand-in for xyz.danoz.recyclerviewfastscroller (served only for the old support library): a
// rounded bubble with a title, shown beside the fast scroller while it is dragged. Subclasses turn
// a section into a title with setTitleText.
package xyz.danoz.recyclerviewfastscroller.sectionindicator.title;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.SectionIndicator;

public abstract class SectionTitleIndicator<T> extends FrameLayout implements SectionIndicator<T> {
    private final TextView title;

    public SectionTitleIndicator(Context context) {
        this(context, null);
    }

    public SectionTitleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionTitleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float dp = context.getResources().getDisplayMetrics().density;
        // The attrs reach only FrameLayout, so the bubble is always the theme's colorAccent (dark
        // grey if unset) with white 28sp text. The library instead reads its background and text
        // colours from its own rfs_ layout attributes.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(a.getColor(0, Color.DKGRAY));
        a.recycle();
        bubble.setCornerRadius(8 * dp);
        title = new TextView(context);
        title.setBackground(bubble);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        title.setGravity(Gravity.CENTER);
        title.setMinWidth(Math.round(64 * dp));
        title.setMinHeight(Math.round(64 * dp));
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(INVISIBLE);
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    @Override
    public void setProgress(float y) {
        setY(y - getHeight() / 2f);
    }
}
