// Stand-in for com.mig35.carousellayoutmanager (not served): a LinearLayoutManager that sizes each
// item to 1/maxVisibleItems of the list's width (or height), pads both ends so the first and last
// item can sit in the middle, and after every layout or scroll lets a PostLayoutListener transform
// each child by its distance from the centre. The circular mode is not supported.
package com.mig35.carousellayoutmanager;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CarouselLayoutManager extends LinearLayoutManager {

    /** Transforms a child; offset is its centre's distance from the list's centre, in item sizes. */
    public interface PostLayoutListener {
        void transformChild(View child, float offset);
    }

    private PostLayoutListener postLayoutListener;
    private int maxVisibleItems = 3;

    public CarouselLayoutManager(int orientation, boolean circleLayout) {
        super(null, orientation, false);
        if (circleLayout) throw new UnsupportedOperationException("circular carousel is not supported");
    }

    public void setPostLayoutListener(PostLayoutListener listener) {
        postLayoutListener = listener;
        requestLayout();
    }

    public void setMaxVisibleItems(int maxVisibleItems) {
        this.maxVisibleItems = Math.max(1, maxVisibleItems);
        requestLayout();
    }

    private int itemSize() {
        return (getOrientation() == HORIZONTAL ? getWidth() : getHeight()) / maxVisibleItems;
    }

    @Override
    public void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        if (getOrientation() == HORIZONTAL) lp.width = itemSize(); else lp.height = itemSize();
        super.measureChildWithMargins(child, widthUsed, heightUsed);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        transformChildren();
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.setClipToPadding(false);
        view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            int edge = (getOrientation() == HORIZONTAL ? r - l : b - t) / 2 - itemSize() / 2;
            if (getOrientation() == HORIZONTAL && v.getPaddingLeft() != edge) {
                v.setPadding(edge, v.getPaddingTop(), edge, v.getPaddingBottom());
            } else if (getOrientation() == VERTICAL && v.getPaddingTop() != edge) {
                v.setPadding(v.getPaddingLeft(), edge, v.getPaddingRight(), edge);
            }
        });
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        transformChildren();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        transformChildren();
        return scrolled;
    }

    private void transformChildren() {
        int size = itemSize();
        if (postLayoutListener == null || size <= 0) return;
        float centre = getOrientation() == HORIZONTAL ? getWidth() / 2f : getHeight() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCentre = getOrientation() == HORIZONTAL
                    ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
                    : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f;
            postLayoutListener.transformChild(child, (childCentre - centre) / size);
        }
    }
}
