// Stand-in for com.brandongogetap.stickyheaders (not served): a vertical LinearLayoutManager that
// keeps the header of the section at the top of the list drawn over it. Header rows are the
// positions whose item in StickyHeaderHandler.getAdapterData() implements StickyHeader; the next
// header pushes the stuck one up as it arrives.
package com.brandongogetap.stickyheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;

import java.util.List;

public class StickyLayoutManager extends LinearLayoutManager {
    private final StickyHeaderHandler handler;
    private final RecyclerView.ItemDecoration stickyDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            drawStuckHeader(canvas, parent);
        }
    };
    private RecyclerView.ViewHolder stuck;

    public StickyLayoutManager(Context context, StickyHeaderHandler handler) {
        super(context, VERTICAL, false);
        this.handler = handler;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.removeItemDecoration(stickyDecoration);
        view.addItemDecoration(stickyDecoration);
    }

    private boolean isHeader(List<?> data, int position) {
        return position >= 0 && position < data.size() && data.get(position) instanceof StickyHeader;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void drawStuckHeader(Canvas canvas, RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        List<?> data = handler.getAdapterData();
        int first = findFirstVisibleItemPosition();
        if (adapter == null || data == null || first == RecyclerView.NO_POSITION) return;
        int header = first;
        while (header >= 0 && !isHeader(data, header)) header--;
        if (header < 0) return;
        View firstView = findViewByPosition(first);
        if (header == first && firstView != null && firstView.getTop() >= 0) return; // in place already

        int type = adapter.getItemViewType(header);
        if (stuck == null || stuck.getItemViewType() != type) stuck = adapter.createViewHolder(parent, type);
        adapter.bindViewHolder(stuck, header);
        View view = stuck.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, width, view.getMeasuredHeight());

        // The next header, when it reaches the stuck one, pushes it up.
        int offset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getPosition(child);
            if (position > header && isHeader(data, position) && child.getTop() < view.getMeasuredHeight()) {
                offset = Math.min(0, child.getTop() - view.getMeasuredHeight());
                break;
            }
        }
        // This stub only draws the stuck header over the list, so the header takes no touches,
        // unlike the library, which places a real header view in the RecyclerView's parent.
        int save = canvas.save();
        canvas.translate(parent.getPaddingLeft(), parent.getPaddingTop() + offset);
        view.draw(canvas);
        canvas.restoreToCount(save);
    }
}
