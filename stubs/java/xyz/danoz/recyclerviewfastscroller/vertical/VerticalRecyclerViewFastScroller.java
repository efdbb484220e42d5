// Stand-in for xyz.danoz.recyclerviewfastscroller (served only for the old support library): a thin
// track with a handle that follows the RecyclerView's scroll position. Dragging the handle (or
// touching the track) scrolls the list to the same fraction and, while the finger is down, shows the
// SectionIndicator with the section of the adapter (an android.widget.SectionIndexer) at that place.
package xyz.danoz.recyclerviewfastscroller.vertical;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.SectionIndicator;

public class VerticalRecyclerViewFastScroller extends FrameLayout {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView recyclerView;
    private SectionIndicator sectionIndicator;
    private float fraction;

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
            fraction = range <= 0 ? 0f : rv.computeVerticalScrollOffset() / (float) range;
            invalidate();
        }
    };

    public VerticalRecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        // The track and handle colours are fixed greys, and the attrs reach only FrameLayout. The
        // library instead takes its bar and handle colours from its own rfs_ layout attributes.
        trackPaint.setColor(Color.LTGRAY);
        handlePaint.setColor(Color.GRAY);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public RecyclerView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    public void setSectionIndicator(SectionIndicator sectionIndicator) {
        this.sectionIndicator = sectionIndicator;
    }

    private float handleHeight() {
        return 48 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        float cx = getWidth() - 8 * dp;
        canvas.drawRoundRect(cx - 2 * dp, 0, cx + 2 * dp, getHeight(), 2 * dp, 2 * dp, trackPaint);
        float top = fraction * (getHeight() - handleHeight());
        canvas.drawRoundRect(cx - 4 * dp, top, cx + 4 * dp, top + handleHeight(), 4 * dp, 4 * dp, handlePaint);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || recyclerView.getAdapter() == null) return super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (sectionIndicator != null) sectionIndicator.setVisibility(View.INVISIBLE);
            return true;
        }
        fraction = Math.max(0f, Math.min(1f, (event.getY() - handleHeight() / 2) / (getHeight() - handleHeight())));
        int count = recyclerView.getAdapter().getItemCount();
        int position = Math.min(count - 1, Math.round(fraction * (count - 1)));
        if (position < 0) return true;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        invalidate();
        if (sectionIndicator != null && recyclerView.getAdapter() instanceof SectionIndexer) {
            SectionIndexer indexer = (SectionIndexer) recyclerView.getAdapter();
            Object[] sections = indexer.getSections();
            int section = indexer.getSectionForPosition(position);
            if (sections != null && section >= 0 && section < sections.length) {
                sectionIndicator.setSection(sections[section]);
                sectionIndicator.setProgress(getTop() + fraction * (getHeight() - handleHeight()) + handleHeight() / 2);
                sectionIndicator.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }
}
