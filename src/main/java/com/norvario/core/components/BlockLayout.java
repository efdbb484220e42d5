/*
 * Places visible children in a two-column grid where each child becomes a square half-width cell,
 * a full-width half-height strip, a tall half-width column, or keeps its own size, depending on
 * its importance. onMeasure turns each child's importance into an adjusted value and running row
 * totals, stored per child index in the shared arrays, then writes matching sizes into the child's
 * layout params and measures it. onLayout reads the same arrays to choose the column and the row
 * top, so it depends on an onMeasure pass over the same children.
 */
package com.norvario.core.components;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

@SuppressWarnings("unused")
public class BlockLayout extends ViewGroup {

    /**
     * BlockLayout arranges its children in blocks sized by each child's importance.
     */

    public class LayoutParams extends ViewGroup.LayoutParams {

        // 1 to 4
        public int importance = 1;


        /**
         * Importance is not checked here; onMeasure clamps it to 1..4 and treats 3 as 2. As a
         * non-static inner class, it can only be built through an enclosing BlockLayout instance.
         */
        public LayoutParams(final int width, final int height, final int importance) {
            super(width, height);
            this.importance = importance;
        }

        /**
         * Importance stays at its default of 1, since nothing is read from the attributes.
         */
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(Context c, AttributeSet attrs, int importance) {
            super(c, attrs);
            this.importance = importance;
        }
    }

    // Stores the child's bounds.
    private final Rect mTmpChildRect = new Rect();

    /**
     * onMeasure assigns this one instance to every visible child that has no layout params, so all
     * such children share it.
     */
    final LayoutParams basicParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);

    /**
     * Filled by onMeasure for each visible child index: imp is the adjusted importance (1, 2 or
     * 4), sum is the running row total after the child, and start is the total before it. Both
     * passes stop at index 999, so later children are neither sized nor placed.
     */
    final int[] imp = new int[1000];
    final int[] sum = new int[1000];
    final int[] start = new int[1000];

    public BlockLayout(Context context) {
        super(context);
    }

    public BlockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlockLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        final int parentLeft = getPaddingLeft();
        // Bounds are relative to this view, because child.layout takes coordinates in the parent's
        // own space.
        final int parentRight = r - l - getPaddingRight();
        final int parentTop = getPaddingTop();
        final int parentBottom = b - t - getPaddingBottom();

        // Top of the next row, carried over between children
        int currentTop = parentTop;

        for (int i = 0; i < count && i < 1000; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final ViewGroup.LayoutParams lp = child.getLayoutParams();

                // These are the sizes that measureChild produced from the params onMeasure wrote.
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();

                // side is the child's adjusted importance; corner is the running row total before
                // it (see onMeasure).
                int side = imp[i];
                int corner = start[i];

                mTmpChildRect.top = currentTop;
                // Totals 0 and 2 start a row in the left column; 1 and 3 go in the right column
                // and move currentTop down.
                switch (corner) {
                    case 0:
                    case 2:
                        mTmpChildRect.left = parentLeft;
                        mTmpChildRect.bottom = currentTop + height;
                        // A 1 takes the left half and leaves currentTop alone, so the next child,
                        // at total 1, shares its row. A 2 or 4 reaches parentRight.
                        if (side == 1) { // halves
                            mTmpChildRect.right = parentLeft + ((parentRight) / 2);
                        } else if (side % 2 == 0) {
                            mTmpChildRect.right = parentRight;
                        }
                        break;
                    case 1:
                    case 3:
                        // A child here closes its row, so currentTop moves down by its height.
                        mTmpChildRect.left = parentLeft + (parentRight / 2);
                        mTmpChildRect.right = parentRight;
                        currentTop += height;
                        mTmpChildRect.bottom = currentTop;
                        break;
                    default:
                        break;
                }

                // A 4 makes up a whole group alone, so the next child starts below it.
                if(side == 4)
                    currentTop += height;

                child.layout(mTmpChildRect.left, mTmpChildRect.top, mTmpChildRect.right, mTmpChildRect.bottom);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int childState = 0;
        int total = 0;
        final int width = MeasureSpec.getSize(widthMeasureSpec);

        for (int i = 0; i < count && i < 1000; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // A child without params cannot have its size written below, so it gets
                // basicParams.
                if(child.getLayoutParams() == null) {
                    child.setLayoutParams(basicParams);
                }
                if(child.getLayoutParams() instanceof LayoutParams) {
                    imp[i] = ((LayoutParams) child.getLayoutParams()).importance;
                } else {
                    imp[i] = 1;
                }
                // After clamping, imp is 1, 2 or 4.
                if(imp[i] > 4) imp[i] = 4;
                if(imp[i] < 1) imp[i] = 1;
                if(imp[i] == 3) imp[i] = 2;

                // Children are grouped into units of 4. If adding this child reaches 5, it starts
                // a new group with total reset to its own importance. Before that, the previous
                // child is widened to 2 if this child is a 4, or if it is a 2 and the total is
                // odd. Example with 1 then 4: total goes 1, 5, so child 0 becomes 2 and child 1
                // restarts at total 4 with start 0. i is at least 1 here, because a single
                // importance is at most 4.
                total += imp[i];
                if(total >= 5) {
                    if(imp[i] == 4)
                        imp[i - 1] = 2;
                    if(imp[i] == 2 && total % 2 != 0)
                        imp[i - 1] = 2;
                    total = imp[i];
                }

                sum[i] = total;
                start[i] = total - imp[i];

                // An odd total at the last child means an unfilled half, so that child becomes a
                // 2. A single importance-1 child ends with imp 2 and sum 1.
                if(i == count - 1) {
                    if(total % 2 != 0)
                        imp[i] = 2;
                }

                childState = combineMeasuredStates(childState, child.getMeasuredState());
            }
        }

        for(int p = 0; p < count && p < 1000; p++) {
            final View pos = getChildAt(p);

            if (pos.getVisibility() != GONE) {

                // 1 gives a square width/2 cell. 2 with sum 4 gives a full-width strip of height
                // width/2, and any other 2 gives a width/2 column of height width. 4 keeps its
                // params. For importances 1, 1, 2, the third child has sum 4 and becomes the
                // bottom strip.
                switch(imp[p]) {
                    case 1:
                        pos.getLayoutParams().height = width / 2;
                        pos.getLayoutParams().width = width / 2;
                        break;
                    case 2:
                        if (sum[p] == 4) {
                            pos.getLayoutParams().height =  width / 2;
                            pos.getLayoutParams().width = width;
                        } else {
                            pos.getLayoutParams().height =  width;
                            pos.getLayoutParams().width = width / 2;
                        }
                        break;
                    case 3:
                        pos.getLayoutParams().height =  width;
                        pos.getLayoutParams().width = width;
                        break;
                    case 4:
                        break;
                }

                // The pixel sizes written above reach measureChild through the params, so they set
                // the child's measure specs.
                measureChild(pos, widthMeasureSpec, heightMeasureSpec);
            }

        }

        // Own size comes only from the suggested minimum and the incoming specs, not from the
        // children.
        this.setMeasuredDimension(resolveSizeAndState(getSuggestedMinimumWidth(), widthMeasureSpec, childState),
                resolveSizeAndState(getSuggestedMinimumHeight(), heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));
    }
}
