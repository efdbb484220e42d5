// Stand-in for com.nambimobile.widgets.efab (not served): a floating action button that shows or
// hides the FabOptions beside it (in the same parent) when tapped, turning its icon by 45 degrees
// while open. Its icon is android:src, or a "+" when none is given.
package com.nambimobile.widgets.efab;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ExpandableFab extends FloatingActionButton {
    private boolean expanded;

    public ExpandableFab(Context context) {
        super(context);
        init();
    }

    public ExpandableFab(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandableFab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (getDrawable() == null) setImageDrawable(FabOption.plusIcon(getContext()));
        setOnClickListener(v -> showOptions(!expanded));
    }

    public Drawable getEfabIcon() {
        return getDrawable();
    }

    public void setEfabIcon(Drawable icon) {
        setImageDrawable(icon);
    }

    private void showOptions(boolean expanded) {
        this.expanded = expanded;
        setRotation(expanded ? 45f : 0f);
        if (!(getParent() instanceof ViewGroup)) return;
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof FabOption) child.setVisibility(expanded ? VISIBLE : GONE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != VISIBLE && expanded) showOptions(false);
    }
}
