// Stand-in for com.mig35.carousellayoutmanager (not served): when a scroll ends, scrolls on until the
// item nearest the centre of the list sits in the centre.
package com.mig35.carousellayoutmanager;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CenterScrollListener extends RecyclerView.OnScrollListener {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Any LinearLayoutManager is centred here, while the library's listener acts only for a
        // CarouselLayoutManager.
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!(manager instanceof LinearLayoutManager)) return;
        boolean horizontal = ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL;
        float centre = horizontal ? recyclerView.getWidth() / 2f : recyclerView.getHeight() / 2f;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < manager.getChildCount(); i++) {
            View child = manager.getChildAt(i);
            float childCentre = horizontal ? (child.getLeft() + child.getRight()) / 2f : (child.getTop() + child.getBottom()) / 2f;
            if (Math.abs(childCentre - centre) < Math.abs(bestDistance)) {
                bestDistance = childCentre - centre;
            }
        }
        int best = Math.round(bestDistance);
        if (bestDistance != Float.MAX_VALUE && best != 0) {
            if (horizontal) recyclerView.smoothScrollBy(best, 0); else recyclerView.smoothScrollBy(0, best);
        }
    }
}
