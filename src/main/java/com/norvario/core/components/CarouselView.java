/*
 * Shows a horizontally scrolling carousel of images with a zoom effect, backed by an items array
 * that the adapter reads by position. setList replaces the array and refreshes the list. Tapping
 * an image runs the item's delegate, or opens its image in a dialog if the item has none. resize
 * switches between 3 and 7 visible items.
 */
package com.norvario.core.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mig35.carousellayoutmanager.CarouselLayoutManager;
import com.mig35.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.mig35.carousellayoutmanager.CenterScrollListener;
import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.models.CarouselItem;

import java.util.List;

public class CarouselView extends BaseView {

    RecyclerView recyclerView;
    /**
     * Null until setList is called; getItemCount reports 0 while it is null.
     */
    CarouselItem[] items;
    Context context;
    CarouselLayoutManager cLManager;
    /**
     * True while the carousel shows 3 items; resize toggles it.
     */
    private boolean minimized = true;
    /**
     * Applied when a holder binds, so setScale only affects items bound after the call.
     */
    private ImageView.ScaleType imageAspect = ImageView.ScaleType.FIT_CENTER;

    public CarouselView(Context c) {
        super(c);
    }

    public CarouselView(Context c, AttributeSet attr) {
        super(c, attr);
    }

    public CarouselView(Context c, AttributeSet attr, int def) {
        super(c, attr, def);
    }

    /**
     * Stores the given array directly. It needs inflate to have set recyclerView and its adapter.
     */
    public void setList(CarouselItem... items) {
        this.items = items;
        this.recyclerView.getAdapter().notifyDataSetChanged();
    }

    public ImageView.ScaleType getScale() {
        return imageAspect;
    }

    public void setScale(ImageView.ScaleType type) {
        imageAspect = type;
    }

    /**
     * Copies the list into a new array, so later changes to the list do not reach the carousel
     * until setList runs again.
     */
    public void setList(List<CarouselItem> items) {
        this.items = new CarouselItem[items.size()];
        for(int index = 0; index < items.size(); index++)
            this.items[index] = items.get(index);
        this.recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void inflate() {
        inflate(mContext, R.layout.carousel_view, this);

        recyclerView = findViewById(R.id.carousel_list);
        recyclerView.setAdapter(new CarouselAdapter());

        // enable zoom effect
        cLManager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, false);
        cLManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());
        // Starts at 3 visible items, matching minimized being true.
        cLManager.setMaxVisibleItems(3);

        recyclerView.setLayoutManager(cLManager);

        recyclerView.addOnScrollListener(new CenterScrollListener());

        recyclerView.setHasFixedSize(true);
    }

    /**
     * Each call switches the count: 3 becomes 7 and 7 becomes 3.
     */
    public void resize() {
        minimized = !minimized;
        cLManager.setMaxVisibleItems(minimized ? 3 : 7);
    }

    private class CarouselHolder extends RecyclerView.ViewHolder {

        final ImageView image;

        public CarouselHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.carousel_item);
        }
    }

    class CarouselAdapter extends RecyclerView.Adapter<CarouselHolder> {

        @Override
        public CarouselHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new CarouselHolder(inflater.inflate(R.layout.carousel_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final CarouselHolder holder, final int position) {
            // Click handlers look up the position when the click happens, so they follow items
            // that have moved. Clicks on holders with no position are ignored.
            if(items[holder.getAdapterPosition()].delegate != null) {
                holder.image.setOnClickListener(v -> {
                    int clicked = holder.getAdapterPosition();
                    if(clicked != RecyclerView.NO_POSITION)
                        items[clicked].delegate.execute();
                });
            } else {
                holder.image.setOnClickListener(v -> {
                    int clicked = holder.getAdapterPosition();
                    if(clicked != RecyclerView.NO_POSITION)
                        OCVDialog.createImageDialog(mAct, items[clicked].imageUrl);
                });
                // The image view's id is set to the adapter position, but only for items that have
                // no delegate.
                holder.image.setId(holder.getAdapterPosition());
            }
            holder.image.setScaleType(imageAspect);

            // Use glide to retrieve image
            if(items[holder.getAdapterPosition()].imageUrl != null && !items[holder.getAdapterPosition()].imageUrl.equals("")) {
                // When imageUrl is set, Glide loads the item's thumbnail into the view while
                // clicks open imageUrl. Without a URL, the item's own drawable is shown.
                Glide.with(mAct).load(items[holder.getAdapterPosition()].thumbnail).into(holder.image);
            } else {
                holder.image.setImageDrawable(items[holder.getAdapterPosition()].image);
            }
        }

        @Override
        public int getItemCount() {
            return items != null ? items.length : 0;
        }
    }
}
