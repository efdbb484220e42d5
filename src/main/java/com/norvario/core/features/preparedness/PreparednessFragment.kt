/*
 * Shows a three-tab list of blog items grouped as Before, During and After. On inflation it reads
 * the "feed" argument and downloads a PreparednessFeed, whose three feed strings each go to
 * parseBlogFeed with a phase index of 0, 1 or 2. parseBlogFeed asks the paginated blog API for
 * that feed, stores the entries in beforeBlog, duringBlog or afterBlog and caches them per phase.
 * Each phase that arrives, or is loaded from cache after a failed request, rebuilds the ViewPager
 * on the UI thread. Each page builds its own RecyclerView and adapter, filled from the vector for
 * that page's index.
 */
package com.norvario.core.features.preparedness

import android.graphics.Color
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.error.OCVLog
import com.norvario.core.features.blog.PaginatedBlogFragment
import com.norvario.core.models.BlogFeed
import com.norvario.core.models.BlogItem
import com.norvario.core.models.PreparednessFeed
import com.norvario.core.parsers.PreparednessController
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.OCVSnackbarPackage
import java.util.Vector

class PreparednessFragment : OCVFragment() {

    private lateinit var adapter: BaseAdapter<PreparednessViewHolder, BlogItem>
    private lateinit var recyclerView: RecyclerView

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val newFrag: BaseFragment = PreparednessFragment()
            newFrag.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            newFrag.setArguments(bundle)
            return newFrag
        }
    }

    /**
     * Last parsed API response; it is overwritten by whichever phase request finishes last.
     */
    var blogFeed: BlogFeed? = null
    /**
     * List handed to the adapter when it is built; updateTab then swaps in the vector for the
     * current page.
     */
    private var blogEntries = Vector<BlogItem>()
    lateinit var feed: String
    var data: PreparednessFeed? = null
    /**
     * Phase lists by page index: 0 is before, 1 is during, 2 is after. Each one is replaced, not
     * appended to, when its request returns.
     */
    var beforeBlog = Vector<BlogItem>()
    var duringBlog = Vector<BlogItem>()
    var afterBlog = Vector<BlogItem>()

    /**
     * Resolved lazily on first access, so these must only be read after the layout is inflated, as
     * addViewPager does.
     */
    val todo: TextView by lazy { findViewById(R.id.preparedness_todo) as TextView }
    val viewPager: ViewPager by lazy { findViewById(R.id.prepared_viewPager) as ViewPager }
    val tabLayout: TabLayout by lazy { findViewById(R.id.prepared_tab) as TabLayout }

    override fun setLayoutID() {
        layoutID = R.layout.preparedness_frag
    }

    override fun onViewInflated() {
        mAct.startLoading()
        // Requires a "feed" string argument, because the non-null cast throws if it is missing.
        feed = arguments?.get("feed") as String
        downloadPreparednessFeed()
    }

    override fun onClick(v: View?) {
    }

    private fun downloadPreparednessFeed() {
        mAct.startLoading()
        // Each phase is requested with page "1", sort "nameAZ" and no pagination. The !! checks
        // throw if the downloaded feed lacks any of the three phase URLs.
        PreparednessController(mAct).download(feed, object : ReturnDelegate<PreparednessFeed> {
            override fun receive(value: PreparednessFeed) {
                OCVLog.d("Test", value.toString())
                val before = value.before!!
                val during = value.during!!
                val after = value.after!!
                parseBlogFeed(before, "1", "nameAZ", false, 0)
                parseBlogFeed(during, "1", "nameAZ", false, 1)
                parseBlogFeed(after, "1", "nameAZ", false, 2)
            }

            // The Retry action repeats the whole download, so all three phases are fetched again.
            override fun error(error: String) {
                mAct.runOnUiThread {
                    mAct.stopLoading()
                    mAct.displaySnackbar("There was an error loading the content. Would you like to retry?",
                            OCVSnackbarPackage("Retry", {
                                downloadPreparednessFeed()
                            }, {}))
                }
            }
        })
    }

    private fun addViewPager() {
        // A light nav bar colour would not stand out as text, so fixed grays are used; otherwise
        // the nav bar colour marks the selected tab and the heading.
        if (mAct.isLightColor(mAct.navBarColor)) {
            tabLayout.setTabTextColors(Color.GRAY, Color.DKGRAY)
            tabLayout.setSelectedTabIndicatorColor(Color.DKGRAY)
            todo.setTextColor(Color.DKGRAY)
        } else {
            tabLayout.setTabTextColors(Color.BLACK, mAct.navBarColor)
            tabLayout.setSelectedTabIndicatorColor(mAct.navBarColor)
            todo.setTextColor(mAct.navBarColor)
        }

        viewPager.adapter = object : PagerAdapter() {
            override fun instantiateItem(container: ViewGroup, pos: Int): Any {
                // Every page replaces the shared recyclerView field. It must be set before
                // addRecylerAdapter, which builds the adapter around this.recyclerView, and
                // updateTab must follow because it fills that new adapter.
                recyclerView = RecyclerView(mAct)
                val params = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT)

                recyclerView.layoutParams = params
                //Default Recycler View Options
                recyclerView.layoutManager = LinearLayoutManager(mAct)

                addRecylerAdapter()
                updateTab(pos)
                container.addView(recyclerView)
                return recyclerView
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                // The page object is the RecyclerView itself, so it can be removed directly. This
                // is also why isViewFromObject compares by identity.
                container.removeView(obj as View)
            }

            override fun getPageTitle(position: Int): CharSequence? {
                // Titles match the indices used by updateTab and parseBlogFeed. Any other index
                // falls back to the default title.
                when (position) {
                    0 -> return "Before"
                    1 -> return "During"
                    2 -> return "After"
                    else -> return super.getPageTitle(position)
                }
            }

            override fun getCount(): Int {
                return 3
            }

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return view === obj
            }
        }

        // Tabs are created from the adapter's three titles, and autoRefresh rebuilds them when the
        // adapter changes.
        tabLayout.setupWithViewPager(viewPager, true)
        viewPager.setCurrentItem(0, true)
    }

    private fun updateTab(position: Int) {
        // For example, page 2 shows afterBlog. Any index other than 1 or 2 shows beforeBlog.
        blogEntries = when (position) {
            1 -> duringBlog
            2 -> afterBlog
            else -> beforeBlog
        }
        adapter.setItems(blogEntries)
    }

    private fun addRecylerAdapter() {
        val preparedness_item = R.layout.preparedness_item
        // A new adapter is built for each page, using the item layout and the current blogEntries.
        // The loading indicator is stopped once the first page's list exists.
        this.adapter =
                PreparednessAdapter(this, this.mAct, this.recyclerView, blogEntries, preparedness_item)
        mAct.stopLoading()
    }

    /**
     * Holds the image and title views of one preparedness item, looked up in bindViews.
     */
    class PreparednessViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var background: ImageView? = null
        var title: TextView? = null

        override fun bindViews() {
            background = findViewById(R.id.preparedness_image) as ImageView
            title = findViewById(R.id.preparedness_title) as TextView
        }
    }


    fun parseBlogFeed(feed: String, page: String, sort: String, pagination: Boolean, type: Int) {
        // This local list shadows the blogEntries field, so the field is only set again in the
        // error path.
        var blogEntries = Vector<BlogItem>()

        var s = ""

        // The blogKey is taken from the feed string. For ".../blog_abc.json" it is "blog_abc", and
        // for ".../xyz" it is "xyz", the text after the last slash. A feed containing "blog_" must
        // also contain ".json" after it, or substring throws.
        if (feed.contains("blog_")) {
            s = feed.substring(feed.indexOf("blog_"), feed.indexOf(".json"))
        } else {
            val i = feed.lastIndexOf("/")
            s = feed.substring(i + 1)
        }
        //Build URL with parameters
        val p = ArrayList<Pair<String, String>>()
        p.add(Pair("blogKey", s))
        // Up to 100 entries are requested, with type "normal" and the given sort and page.
        p.add(Pair("limit", "100"))

        p.add(Pair("sort", sort))
        p.add(Pair("type", "normal"))
        p.add(Pair("page", page))
        // Without an "apiKey" argument the header is sent as "NoApiKey".
        var key = "NoApiKey"

        if (arguments?.get("apiKey") != null) {
            key = arguments!!.get("apiKey") as String
        }


        // Sends the x-api-key header, the query pairs and the optional "appID" argument.
        mAct.apiCoordinator.GET("https://paginated-blog.example/dev/paginatedBlog/", object : ReturnDelegate<String> {
            override fun receive(value: String?) {
                // A null body is treated like a failed request, so the cached fallback below is
                // tried.
                if (value != null) {
                    blogFeed = PaginatedBlogFragment.getBlogFeed(value)

                    blogEntries = Vector(blogFeed!!.entries)

                    // The phase index picks both the target vector and the cache key
                    // ("preparednessBefore", "preparednessDuring" or "preparednessAfter"), stored
                    // under the feed string.
                    when (type) {
                        1 -> {
                            duringBlog = blogEntries
                            mAct.transactionCoordinator.cache("preparednessDuring", feed, duringBlog)
                        }
                        2 -> {
                            afterBlog = blogEntries
                            mAct.transactionCoordinator.cache("preparednessAfter", feed, afterBlog)
                        }
                        else -> {
                            beforeBlog = blogEntries
                            mAct.transactionCoordinator.cache("preparednessBefore", feed, beforeBlog)
                        }
                    }
                    // The pager is rebuilt on the UI thread each time a phase arrives, so pages
                    // pick up whichever vectors are filled so far.
                    mAct.runOnUiThread {
                        addViewPager()
                    }
                } else {
                    error("No content")
                }
            }

            override fun error(error: String) {
                mAct.runOnUiThread {
                    try {
                        //Cached Blog Content
                        var cache_data = when (type) {
                            0 -> {
                                mAct.transactionCoordinator.load("preparednessBefore", feed) as Vector<BlogItem>
                            }
                            1 -> {
                                mAct.transactionCoordinator.load("preparednessDuring", feed) as Vector<BlogItem>
                            }
                            2 -> {
                                mAct.transactionCoordinator.load("preparednessAfter", feed) as Vector<BlogItem>
                            }
                            else -> {
                                mAct.transactionCoordinator.load("preparednessBefore", feed) as Vector<BlogItem>
                            }
                        }
                        blogEntries = cache_data
                        when (type) {
                            1 -> duringBlog = cache_data
                            2 -> afterBlog = cache_data
                            else -> beforeBlog = cache_data
                        }
                        // Rebuilds the pager with the cached list, then tells the user the content
                        // is not current.
                        addViewPager()
                        mAct.showCacheMessage()
                        mAct.displayToast(
                                "You are viewing cached content because we were unable to download the latest content.")
                    } catch (e: Exception) {
                        OCVLog.d("OCV - Caching Error", "No cache for $header")
                        mAct.transactionCoordinator.cache("blog", feed, Vector<BlogItem>())
                        mAct.displaySnackbar("There was an error loading the content. Would you like to retry?",
                                OCVSnackbarPackage("Retry", {
                                    parseBlogFeed(feed, page, sort, pagination, type)
                                }, {}))
                    }
                }
            }
        }, Pair("x-api-key", key), p, arguments?.get("appID") as String?)

    }
}
