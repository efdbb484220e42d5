/*
 * Shows a vertical list of text rows, where tapping a row runs that row's Delegate. inflate finds
 * sliding_list and gives it a LinearLayoutManager. setItems stores the given Vector and builds a
 * BaseAdapter over it with the sliding_view_item row layout. setItems hands list to the
 * BaseAdapter constructor and keeps no reference to the adapter itself.
 */
package com.norvario.core.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.transactions.Delegate;

import java.util.Vector;

public class SlidingRecycler extends BaseView {

    RecyclerView list;

    /**
     * Holds the caller's Vector itself; this class makes no copy of it.
     */
    Vector<Pair<String, Delegate>> items;

    public SlidingRecycler(@NonNull Context context) {
        super(context);
    }

    public SlidingRecycler(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingRecycler(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Depends on inflate having already set list, and each call builds a new adapter over the new
     * items.
     */
    public void setItems(Vector<Pair<String, Delegate>> items) {
        this.items = items;
        new BaseAdapter<SlidingViewHolder, Pair<String, Delegate>>(mAct, this.list, items, R.layout.sliding_view_item) {
            @Override
            protected SlidingViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                return new SlidingViewHolder(getView(parent));
            }

            @Override
            public void onBind(SlidingViewHolder holder, Pair<String, Delegate> item, int position) {
                holder.textView.setText(item.first);
                // Tapping a row runs the Delegate in the pair's second slot; the first slot is the
                // text shown on the row.
                holder.itemView.setOnClickListener(v -> item.second.execute());
            }
        };
    }

    @Override
    protected void inflate() {
        inflate(this.mAct, R.layout.sliding_view, this);
        this.list = this.findViewById(R.id.sliding_list);
        this.list.setLayoutManager(new LinearLayoutManager(mAct));
    }

    /**
     * Row holder; onBind reads the textView that bindViews assigns.
     */
    private class SlidingViewHolder extends BaseViewHolder {

        TextView textView;

        public SlidingViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews() {
            this.textView = this.findViewById(R.id.sliding_view_item_text);
        }

    }

}
