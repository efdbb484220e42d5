// Stand-in for com.synnapps.carouselview.CarouselView (not served): a swipeable pager of pageCount
// images, each filled by the ImageListener and reporting taps to the ImageClickListener, with a
// "n / count" page number in the bottom corner.
package com.synnapps.carouselview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class CarouselView extends FrameLayout {
    private final ViewPager pager;
    private final TextView pageNumber;
    private int pageCount;
    private ImageListener imageListener;
    private ImageClickListener imageClickListener;

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pageNumber = new TextView(context);
        pageNumber.setTextColor(Color.WHITE);
        pageNumber.setShadowLayer(2f, 0f, 0f, Color.BLACK);
        int pad = Math.round(8 * context.getResources().getDisplayMetrics().density);
        pageNumber.setPadding(pad, pad, pad, pad);
        // The real CarouselView draws a row of page-indicator circles and by default turns its
        // pages on its own at a set interval. This stub shows only an "n / count" page number,
        // left empty for one page or none, and never turns a page by itself.
        addView(pageNumber, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPageNumber();
            }
        });
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageListener == null ? 0 : pageCount;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(getContext());
                image.setOnClickListener(v -> {
                    if (imageClickListener != null) imageClickListener.onClick(position);
                });
                container.addView(image, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                imageListener.setImageForPosition(position, image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        refresh();
    }

    public void setImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
        refresh();
    }

    public void setImageClickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    private void refresh() {
        pager.getAdapter().notifyDataSetChanged();
        showPageNumber();
    }

    private void showPageNumber() {
        int count = pager.getAdapter().getCount();
        pageNumber.setText(count > 1 ? (pager.getCurrentItem() + 1) + " / " + count : "");
    }
}
