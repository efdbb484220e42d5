/*
 * Shows a titled horizontal strip of blog posts read from a feed. Each constructor collects the
 * feed, title, colors and analytics id and then calls initView. initView binds the views, applies
 * the colors, wires View All to a paginated blog fragment and asks BlogParser for the feed. Parsed
 * items are cached under "blog" and the feed, and a parse error loads that cached copy and passes
 * it through the same receive path. Each post shows its first thumbnail and title and opens a page
 * fragment when tapped.
 */
package com.norvario.core.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.core.util.StringUtil;
import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.blog.PaginatedBlogFragment;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.BlogParser;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.util.ArrayList;
import java.util.Vector;

public class HorizontalBlogView extends BaseView {


    TextView title;
    TextView viewAll;
    RecyclerView recycler;
    /**
     * Only the full constructor changes this, so views built from XML always show View All when a
     * feed is set.
     */
    boolean showViewAll = true;
    String feed;
    String blogTitle;

    String analyticsID;

    /**
     * Color strings passed to Color.parseColor. They are set only by the full constructor, so
     * views built from XML use the app color for the title background. A string that cannot be
     * parsed makes parseColor throw.
     */
    String titleHex;
    String titleBGHex;

    public HorizontalBlogView(Context context) {
        super(context);
    }

    public HorizontalBlogView(Context c, AttributeSet attr) {
        super(c, attr, false);

        TypedArray a = c.getTheme().obtainStyledAttributes(
                attr,
                R.styleable.HorizontalBlogView,
                0, 0
        );

        try {
            feed = a.getString(R.styleable.HorizontalBlogView_blogFeed);
            blogTitle = a.getString(R.styleable.HorizontalBlogView_title);
        } catch (Exception e) {
            Log.d("OCV - Warning", "No attributes! " + HorizontalBlogView.class);
        }

        // Recycled after the try block, so it is released even when reading an attribute fails.
        a.recycle();

        // initView runs last because it needs feed and blogTitle to be read first.
        initView();
    }

    public HorizontalBlogView(Context c, AttributeSet attr, int def) {
        super(c, attr, def, false);

        TypedArray a = c.getTheme().obtainStyledAttributes(
                attr,
                R.styleable.HorizontalBlogView,
                0, 0
        );

        try {
            feed = a.getString(R.styleable.HorizontalBlogView_blogFeed);
            blogTitle = a.getString(R.styleable.HorizontalBlogView_title);
        } catch (Exception e) {
            Log.d("OCV - Warning", "No attributes! " + HorizontalBlogView.class);
        }

        a.recycle();

        initView();
    }

    public HorizontalBlogView(Context c, String title, String titleHex, String titleBGHex, String feed, boolean viewAll, String analyticsID) {
        super(c, false);

        this.feed = feed;
        this.blogTitle = title;

        this.showViewAll = viewAll;

        this.analyticsID = analyticsID;

        this.titleHex = titleHex;
        this.titleBGHex = titleBGHex;

        initView();
    }

    @Override
    protected void initView() {
        super.initView();

        title = findViewById(R.id.horizontal_blog_title);
        viewAll = findViewById(R.id.horizontal_blog_view_all);
        recycler = findViewById(R.id.horizontal_blog_list);

        // A null or empty title shows as empty text.
        if(!StringUtil.isNullOrEmpty(blogTitle))
            title.setText(blogTitle);
        else
            title.setText("");

        CardView titleRoot = findViewById(R.id.horizontal_blog_title_root);
        // The background tint, the background and the card color all get the same parsed color.
        if(!StringUtil.isNullOrEmpty(titleBGHex)) {
            titleRoot.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(titleBGHex)));
            titleRoot.setBackgroundColor(Color.parseColor(titleBGHex));
            titleRoot.setCardBackgroundColor(Color.parseColor(titleBGHex));
        } else {
            mAct.updateBGToAppColor(titleRoot);
        }
        if(!StringUtil.isNullOrEmpty(titleHex)) {
            title.setTextColor(Color.parseColor(titleHex));
            viewAll.setTextColor(Color.parseColor(titleHex));
        }

        // Without a feed, nothing is fetched, View All gets no listener, and it keeps the
        // visibility from the layout.
        if (!StringUtil.isNullOrEmpty(feed)) {
            if(!showViewAll)
                viewAll.setVisibility(GONE);
            else
                viewAll.setVisibility(VISIBLE);

            // The fragment receives the title, an empty subtypes list, a null apiKey, the feed and
            // the analytics id.
            viewAll.setOnClickListener(v -> mAct.fragmentCoordinator.newFragment(PaginatedBlogFragment.newInstance(
                    new OCVArgs(
                            new SerialPair("title", blogTitle),
                            new SerialPair("subtypes", new ArrayList<String>()),
                            new SerialPair("apiKey", null),
                            new SerialPair("feed", feed),
                            new SerialPair("analyticsID", analyticsID)
                    ), mAct

            )));

            BlogParser.parse(new ReturnDelegate<Vector<OCVItem>>() {
                @Override
                public void receive(Vector<OCVItem> items) {

                    // Each successful result is cached under the same "blog" and feed key that the
                    // error path loads. A cached copy that comes back through error is cached
                    // again.
                    mAct.transactionCoordinator.cache("blog", feed, items);

                    // A new horizontal layout manager and adapter are made on each receive,
                    // including receives that come from the cache.
                    recycler.setLayoutManager(new LinearLayoutManager(mAct, LinearLayoutManager.HORIZONTAL, false));
                    BaseAdapter adapter = new BaseAdapter<HorizontalBlogViewHolder, OCVItem>(mAct, recycler, items, R.layout.blog_horizontal_item) {

                        @Override
                        protected HorizontalBlogViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                            return new HorizontalBlogViewHolder(getView(parent));
                        }

                        @Override
                        public void onBind(HorizontalBlogViewHolder viewHolder, final OCVItem pageModel, int position) {
                            // The image loads only when the item has image URLs, and then the
                            // first thumbnail URL is used. Otherwise the image view is left as it
                            // is.
                            if(pageModel.getImageUrls() != null && pageModel.getImageUrls().size() > 0)
                                Glide.with(mAct).load(pageModel.getThumbUrls().get(0)).into(viewHolder.image);
                            // Tapping an item opens PageFragment with the item and showTime set to
                            // true.
                            viewHolder.itemView.setOnClickListener(v -> {

                                mAct.fragmentCoordinator.newFragment(PageFragment.newInstance((
                                        new OCVArgs(
                                                new SerialPair("item", pageModel),
                                                new SerialPair("showTime", true)
                                        )), mAct));

                            });

                            viewHolder.title.setText(pageModel.getTitle());
                        }
                    };


                }

                @Override
                public void error(String e) {
                    try {
                        OCVLog.d("OCV - Caching Error", "Couldn't parse the feed, trying a cached version...");



                        // Any failure, such as a missing cache entry or a value of the wrong type,
                        // is caught and logged, and the list is left unfilled.
                        receive((Vector<OCVItem>) mAct.transactionCoordinator.load("blog", feed));
                    } catch (Exception e1) {
                        OCVLog.d("OCV - Caching Error", "No cached version of the feed, display empty.");
                    }
                }
            }, feed);
        }
    }

    @Override
    protected void inflate() {
        inflate(mAct, R.layout.blog_horizontal_view, this);
    }

    private class HorizontalBlogViewHolder extends BaseViewHolder {

        ImageView image;
        TextView title;

        HorizontalBlogViewHolder(View view) {
            super(view);
        }

        /**
         * The image and title fields stay null until this lookup runs.
         */
        @Override
        public void bindViews() {
            image = findViewById(R.id.horizontal_blog_image);
            title = findViewById(R.id.horizontal_blog_text);
        }
    }
}
