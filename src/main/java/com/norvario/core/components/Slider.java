package com.norvario.core.components;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.ItemImage;
import com.norvario.core.models.OCVItem;
import com.norvario.core.models.SliderFeed;
import com.norvario.core.parsers.BlogParser;
import com.norvario.core.parsers.SliderController;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * An image slider that moves to the next image every delay and wraps around to the first. Its
 * images come from a list, from a slider feed ({"images":[{"small","large"}]}) or, for a blog
 * slider, from the first image of each blog entry. Advancing pauses while the view is detached or
 * the activity is paused, and a manual swipe restarts the wait.
 */
public class Slider extends BaseView {

    private static final long DEFAULT_DELAY = 5000;

    private final ArrayList<String> images = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable advance = this::advance;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    private long delayMillis = DEFAULT_DELAY;
    private boolean paused;
    private ViewPager pager;

    /**
     * @param delaySeconds seconds between images, e.g. "5.0"; an unreadable value gives 5 seconds
     */
    public Slider(CoordinatorActivity mAct, String sliderFeedUrl, String delaySeconds) {
        super(mAct, false);
        delayMillis = parseDelay(delaySeconds);
        initView();
        loadSliderFeed(sliderFeedUrl);
    }

    public Slider(CoordinatorActivity mAct, ArrayList<String> imageUrls, ImageView.ScaleType scaleType, int delayMillis) {
        super(mAct, false);
        this.scaleType = scaleType;
        this.delayMillis = delayMillis;
        initView();
        setImages(imageUrls);
    }

    /**
     * @param blogFeed true when url is a blog feed, false when it is a slider feed
     */
    public Slider(CoordinatorActivity mAct, String url, boolean blogFeed) {
        super(mAct, false);
        initView();
        if (blogFeed) {
            loadBlogFeed(url);
        } else {
            loadSliderFeed(url);
        }
    }

    @Override
    protected void inflate() {
        pager = new ViewPager(getContext());
        pager.setAdapter(new ImageAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                schedule();
            }
        });
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a fixed height, e.g. in a dialog, the slider is two thirds as tall as it is wide.
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode != MeasureSpec.EXACTLY) {
            int height = MeasureSpec.getSize(widthMeasureSpec) * 2 / 3;
            if (mode == MeasureSpec.AT_MOST) height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void loadSliderFeed(String url) {
        try {
            new SliderController(mAct).download(url, new ReturnDelegate<SliderFeed>() {
                @Override
                public void receive(SliderFeed feed) {
                    ArrayList<String> urls = new ArrayList<>();
                    if (feed != null) {
                        for (ItemImage image : feed.getImages()) {
                            String large = image.getLarge();
                            urls.add(mAct.isNullOrEmpty(large) ? image.getSmall() : large);
                        }
                    }
                    setImages(urls);
                }
            });
        } catch (Exception e) {
            // The controller needs a ".../public/..." URL.
            OCVLog.e("OCV - Slider", "Slider feed could not be loaded: " + e);
        }
    }

    private void loadBlogFeed(String url) {
        BlogParser.parse(new ReturnDelegate<Vector<OCVItem>>() {
            @Override
            public void receive(Vector<OCVItem> items) {
                ArrayList<String> urls = new ArrayList<>();
                if (items != null) {
                    for (OCVItem item : items) {
                        List<String> itemImages = item.getImageUrls();
                        if (itemImages != null && !itemImages.isEmpty()) urls.add(itemImages.get(0));
                    }
                }
                setImages(urls);
            }

            @Override
            public void error(String message) {
                OCVLog.e("OCV - Slider", "Blog feed could not be loaded: " + message);
            }
        }, url);
    }

    private void setImages(List<String> urls) {
        images.clear();
        for (String url : urls) {
            if (!mAct.isNullOrEmpty(url)) images.add(url);
        }
        pager.getAdapter().notifyDataSetChanged();
        schedule();
    }

    private void schedule() {
        handler.removeCallbacks(advance);
        if (images.size() > 1 && delayMillis > 0 && !paused && isAttachedToWindow()) {
            handler.postDelayed(advance, delayMillis);
        }
    }

    private void advance() {
        if (images.isEmpty()) return;
        int next = (pager.getCurrentItem() + 1) % images.size();
        // Wrapping back to the first image jumps instead of scrolling back through every page.
        pager.setCurrentItem(next, next != 0);
        schedule();
    }

    private static long parseDelay(String seconds) {
        try {
            long millis = (long) (Double.parseDouble(seconds) * 1000);
            return millis > 0 ? millis : DEFAULT_DELAY;
        } catch (Exception e) {
            return DEFAULT_DELAY;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(advance);
        super.onDetachedFromWindow();
    }

    @Override
    public void onResume() {
        paused = false;
        schedule();
    }

    @Override
    public void onPause() {
        paused = true;
        handler.removeCallbacks(advance);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(advance);
        super.onDestroy();
    }

    private class ImageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(scaleType);
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Glide.with(mAct).load(images.get(position)).into(image);
            return image;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Pages are rebuilt when the image list changes.
            return POSITION_NONE;
        }
    }
}
