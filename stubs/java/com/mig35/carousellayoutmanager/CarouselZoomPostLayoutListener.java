// Stand-in for com.mig35.carousellayoutmanager (not served): shrinks carousel items by their
// distance from the centre, so the middle item is the largest.
package com.mig35.carousellayoutmanager;

import android.view.View;

public class CarouselZoomPostLayoutListener implements CarouselLayoutManager.PostLayoutListener {
    @Override
    public void transformChild(View child, float offset) {
        float scale = 1f / (1f + 0.5f * Math.abs(offset));
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}
