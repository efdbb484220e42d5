/*
 * Shows a scrolling list of expandable question-and-answer entries fetched page by page from a
 * blog API, with a search box and an image carousel in each row. onViewInflated reads the feed,
 * subtypes and API key from the fragment arguments, picks a sort order, and either loads page 1
 * through parseFeed or rebinds entries it already holds. parseFeed and searchAPICall send GET
 * requests through the activity's apiCoordinator. getBlogFeed parses each reply into blogFeed and
 * blogEntries, and bind then builds a fresh adapter. Binding a row near the end calls
 * getLastPosition for the next page, the canPaginate flag keeps a second page request from
 * starting while one is pending, and failed page loads fall back to entries cached under "faq" and
 * the feed.
 */
package com.norvario.core.features.faq

import android.app.Dialog
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.error.OCVLog
import com.norvario.core.models.AnyBlogExtraMoshiAdapter
import com.norvario.core.models.BlogFeed
import com.norvario.core.models.BlogItem
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.OCVSnackbarPackage
import com.norvario.core.utility.StringArrayListMoshiAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.synnapps.carouselview.CarouselView
import java.util.Vector

class FAQFragment : OCVFragment() {
    private lateinit var recyclerView: RecyclerView
    private var recyclerAdapter: BaseAdapter<FAQViewHolder, BlogItem>? = null
    /**
     * The entries on screen: replaced on a fresh load or search, appended to on pagination, and
     * kept across view recreation so onViewInflated can rebind without a request.
     */
    var blogEntries: Vector<BlogItem>? = null
    var blogFeed: BlogFeed? = null
    private var feed: String? = null
    /**
     * Records the row position that triggered the most recent next-page request.
     */
    var lastPos = 0
    private var paginatedBlogRoute = "https://blog-api.example/dev/paginatedBlog/"
    private var paginatedSearchRoute = "https://blog-api.example/dev/paginatedSearch/"
    private val paginatingView: ProgressBar by lazy { findViewById<ProgressBar>(R.id.pagination_loading) }
    private val noResultsTV: TextView by lazy { findViewById<TextView>(R.id.noResultsTV) }
    private val noEntries: ImageView by lazy { findViewById<ImageView>(R.id.no_entries) }
    /**
     * Flags from the arguments that control search visibility, sort order, page size and local
     * title filtering of search results.
     */
    private var subtypes: ArrayList<String> = ArrayList()

    /**
     * One-based page number sent to the API; reset to 1 whenever the list is reloaded from an
     * empty search box.
     */
    var page = 1
    /**
     * Cleared when a request starts and set again when a page reply or any error arrives; a
     * successful search leaves it false, so scrolling through search results never loads further
     * pages.
     */
    var canPaginate = true
    var searchText = ""
    /**
     * Derived from the feed in parseFeed and reused by searchAPICall, so a search only carries the
     * right key after parseFeed has run at least once.
     */
    private var blogKey = ""
    /**
     * Placeholder only; onViewInflated always replaces it before the first request.
     */
    private var sort = "normal"

    companion object {
        /**
         * Attaches the coordinator activity and stores the args as a serializable under "args" in
         * the fragment's bundle.
         */
        fun newInstance(OCVActivity: CoordinatorActivity, args: OCVArgs) : BaseFragment {
            val extraFrag = FAQFragment()
            extraFrag.coordinatorAct = OCVActivity
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            extraFrag.setArguments(bundle)
            return extraFrag
        }
    }

    /**
     * Row views for one entry, looked up by id in bindViews when the holder is built.
     */
    class FAQViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var details: WebView? = null
        var header: TextView? = null
        var dropdownArrow: ImageView? = null
        var carouselView: CarouselView? = null
        var expandedView: RelativeLayout? = null

        override fun bindViews() {
            header = findViewById(R.id.single_item_title) as TextView
            details = findViewById(R.id.single_item_description) as WebView
            dropdownArrow = findViewById(R.id.drop_down_arrow) as ImageView
            expandedView = findViewById(R.id.expanded_view) as RelativeLayout
            carouselView = findViewById(R.id.carouselViewFAQ) as CarouselView
        }
    }

    override fun onClick(v: View) {
    }

    /**
     * Starts the activity's loading indicator, which is stopped later by a reply, by an error or
     * on the paging path.
     */
    override fun onViewInflated() {
        mAct.startLoading()
        recyclerView = findViewById(R.id.faq_rv) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(mAct)
        recyclerView.setHasFixedSize(true)

        val search: EditText? = findViewById(R.id.search)
        findViewById<View>(R.id.searchBar).setBackgroundColor(mAct.navBarColor)

        // Subtypes also pick the sort below, checked in the order dateAsc, alphaAZ, alphaZA,
        // random, with dateDesc as the default; for example, with both alphaAZ and random set, the
        // sort is nameAZ.
        subtypes = arguments.get("subtypes") as ArrayList<String>
        if (subtypes.contains("noSearch"))
            findViewById<FrameLayout>(R.id.cellSearcher).visibility = GONE

        feed = arguments.get("feed") as String?

        sort = if (subtypes.contains("dateAsc")) "dateAsc" else if (subtypes.contains("alphaAZ")) "nameAZ" else if (subtypes.contains("alphaZA")) "nameZA" else if (subtypes.contains("random")) "rand" else "dateDesc"

        search!!.imeOptions = EditorInfo.IME_ACTION_SEARCH
        // An empty box reloads page 1 on any editor action, while non-empty text is searched only
        // on the done or search action; returning true consumes the event.
        search.setOnEditorActionListener { _, i, _ ->
            noResultsTV.visibility = GONE
            var text = search.text.trim()
            if (search.text.toString().trim().isEmpty()) {
                page = 1
                paginatingView.visibility = VISIBLE
                parseFeed(page.toString(), sort, false)
            }

            if (i == EditorInfo.IME_ACTION_DONE || i == EditorInfo.IME_ACTION_SEARCH) {
                mAct.hideKeyboard()
                if (text.isEmpty()) {
                    page = 1
                    paginatingView.visibility = VISIBLE
                    parseFeed(page.toString(), sort, false)
                } else {
                    searchText = search.text.toString()
                    searchAPICall(searchText.trim())
                }
            }
            true
        }

        // Entries already held from an earlier view are rebound directly instead of being fetched
        // again.
        if (blogEntries == null) {
            paginatingView.visibility = VISIBLE
            parseFeed(page.toString(), sort, false)
        }
        else bind(false)

    }

    /**
     * Derives blogKey from the feed path: ".../blog_abc.json" gives "blog_abc", ".../faq.json"
     * gives "faq", and ".../faq" with no extension gives "faq".
     */
    fun parseFeed(page: String, sort: String, pagination: Boolean) {

        canPaginate = false

        blogKey = if (feed!!.contains("blog_")) {
            feed!!.substring(feed!!.indexOf("blog_"), feed!!.indexOf(".json"))
        } else if (feed!!.contains(".json")) {
            feed!!.substring(feed!!.lastIndexOf("/") + 1, feed!!.indexOf(".json"))
        } else feed!!.substring(feed!!.lastIndexOf("/") + 1)

        // The first matching limit flag wins; random asks for 250 entries, and no flag means 25.
        val limit: Int = if (subtypes.contains("limit10")) 10 else if (subtypes.contains("limit50")) 50 else if (subtypes.contains("limit100")) 100 else if (subtypes.contains("random")) 250 else 25
        val paramsValuePairs  = ArrayList<Pair<String, String>>()

        paramsValuePairs.add(Pair("blogKey", blogKey))
        paramsValuePairs.add(Pair("limit", limit.toString()))
        paramsValuePairs.add(Pair("sort", sort))
        paramsValuePairs.add(Pair("type", "normal"))
        paramsValuePairs.add(Pair("page", page))

        // A present key with a null value sends "NoApiKey" as the header, but the request below is
        // made only if the key exists at all.
        val apiKey = if (arguments.get("apiKey") != null) {
            arguments.get("apiKey") as String
        } else "NoApiKey"
        if (arguments.containsKey("apiKey")) {
            mAct.apiCoordinator.GET(paginatedBlogRoute,
                    object : ReturnDelegate<String> {
                // A null body is handled as an error, so the cache fallback applies to it too.
                override fun receive(value: String?) {
                    if (value != null) {
                        blogFeed = getBlogFeed(value)
                        canPaginate = true
                        mAct.runOnUiThread {
                            // A paging reply appends to the existing list and updates the current
                            // adapter; a first-page reply replaces the list and rebuilds the
                            // adapter through bind.
                            if (pagination) {
                                blogEntries!!.addAll(blogFeed!!.entries)
                                recyclerAdapter!!.setItems(blogEntries)
                                paginatingView.visibility = GONE
                                mAct.stopLoading()
                            } else {
                                blogEntries = Vector(blogFeed!!.entries)
                                bind(false)
                                mAct.stopLoading()
                            }
                            // Caches the whole accumulated list after each successful page, so the
                            // cache holds every page loaded so far.
                            mAct.transactionCoordinator.cache("faq", feed, blogEntries)
                        }
                    } else {
                        error("No content")
                    }
                }

                // Falls back to the cached entries; if there is no cache, or loading or casting it
                // throws, an empty state appears with a snackbar that retries the same page, sort
                // and paging mode.
                override fun error(error: String) {
                    canPaginate = true
                    mAct.runOnUiThread {
                        try {
                            blogEntries = mAct.transactionCoordinator.load("faq", feed) as Vector<BlogItem>
                            mAct.showCacheMessage()
                            mAct.displayToast("You are viewing cached content because we were unable to download the latest content.")
                            bind(false)
                        } catch (e: Exception) {
                            OCVLog.d("OCV - Caching Error", "No cache for $header")
                            noEntries.visibility = VISIBLE
                            mAct.stopLoading()
                            paginatingView.visibility = GONE
                            mAct.displaySnackbar("Nothing to display. Would you like to try to refresh the page?", OCVSnackbarPackage("Refresh",{ parseFeed(page,sort,pagination) },{}))
                        }
                    }
                }
            }, Pair("x-api-key", apiKey),
                    paramsValuePairs, arguments.get("appID") as String?)
        }
    }

    /**
     * Sends no page or limit, so results come back as a single list; the reply replaces
     * blogEntries and is bound in searching mode.
     */
    private fun searchAPICall(query: String) {
        canPaginate = false
        paginatingView.visibility = VISIBLE
        val paramsValuePairs  = ArrayList<Pair<String, String>>()
        paramsValuePairs.add(Pair("blogKey", blogKey))
        paramsValuePairs.add(Pair("q", query))
        paramsValuePairs.add(Pair("type", "normal"))

        val apiKey = if (arguments.get("apiKey") != null) {
            arguments.get("apiKey") as String
        } else { "NoApiKey" }

        if (arguments.containsKey("apiKey")) {
            mAct.apiCoordinator.GET(paginatedSearchRoute, object : ReturnDelegate<String> {
                override fun receive(value: String?) {
                    canPaginate = false
                    if (value != null) {
                        blogFeed = getBlogFeed(value)
                        blogEntries = Vector(blogFeed!!.entries)
                        mAct.runOnUiThread { bind(true) }
                    } else {
                        error("No content")
                    }
                }

                override fun error(error: String) {
                    canPaginate = true
                    noEntries.visibility = VISIBLE
                    mAct.stopLoading()
                    paginatingView.visibility = GONE
                    mAct.displaySnackbar("Nothing to display. Would you like to try to refresh the page?", OCVSnackbarPackage("Refresh",{ searchAPICall(query) },null))
                    OCVLog.e("OCV - Critical Error", error)
                }
            }, Pair("x-api-key", apiKey),
                    paramsValuePairs, arguments.get("appID") as String?)
        }
    }

    /**
     * In searching mode with the searchQ subtype, results are further kept only if their title
     * contains the search text, ignoring case and surrounding spaces; for example, "tax" keeps
     * "Property Tax FAQ".
     */
    fun bind(searching: Boolean) {
        if (searching) {
            if (subtypes.contains("searchQ")) {
                val filteredBlogList = Vector<BlogItem>()
                for(blog in blogEntries!!) {
                    if (blog.title!!.trim().lowercase().contains(searchText.trim().lowercase())) {
                        filteredBlogList.add(blog)
                    }
                }
                blogEntries = filteredBlogList
            }

            // An empty search shows both the quoted query and the empty image, while an empty
            // normal list shows only the image.
            if (blogEntries!!.isEmpty()) {
                noResultsTV.text = "No results for: \"$searchText\""
                noResultsTV.visibility = VISIBLE
                noEntries.visibility = VISIBLE
            }
        } else {
            if (blogEntries!!.isEmpty()) {
                noResultsTV.visibility = GONE
                noEntries.visibility = VISIBLE
            }
        }



        if (blogEntries!!.isNotEmpty()) noEntries.visibility = GONE

        // A new adapter is built on every bind, so any list change made through bind replaces the
        // previous adapter on the recycler view.
        recyclerAdapter = object : BaseAdapter<FAQViewHolder, BlogItem>(mAct, recyclerView, blogEntries, R.layout.single_item_expanded_list) {
            override fun instantiateViewHolder(vg: ViewGroup, viewType: Int): FAQViewHolder {
                return FAQViewHolder(getView(vg))
            }

            override fun onBind(h: FAQViewHolder, t: BlogItem, pos: Int) {
                h.header!!.text = t.title
                // Content is rendered as HTML with no base URL, so relative links and image paths
                // in it have nothing to resolve against.
                h.details!!.loadDataWithBaseURL(null, t.content!!, "text/html", "utf-8", null)

                // Expanded state lives on the item itself, so it survives view recycling and
                // rebinding of the same list.
                h.expandedView!!.visibility = if (t.visibility) {
                    VISIBLE
                } else GONE

                if (t.visibility) h.dropdownArrow!!.setImageDrawable(ContextCompat.getDrawable(mAct, R.drawable.dropdown_arrow_down_icon)) else h.dropdownArrow!!.setImageDrawable(ContextCompat.getDrawable(mAct, R.drawable.dropdown_right_arrow_icon))
                // Binding the fourth-from-last row asks for the next page; with 25 entries that is
                // position 21.
                if (pos == blogEntries!!.size - 4) {
                    getLastPosition(pos)
                }

                //Carousel
                val items = t.images!!
                // The fragment is captured for Glide because inside the adapter `this` refers to
                // the adapter.
                val currentFragment = this@FAQFragment
                if (items.isNotEmpty()) {
                    h.carouselView!!.visibility = VISIBLE
                    h.carouselView!!.pageCount = items.size
                    h.carouselView!!.setImageListener { position: Int?, imageView: ImageView? ->
                        imageView!!.scaleType = ImageView.ScaleType.FIT_CENTER
                        Glide.with(currentFragment.mAct).load(items[position!!].large).into(imageView)
                    }
                    h.carouselView!!.setImageClickListener { position: Int? ->
                        showImagePopup(items[position!!].large ?: throw IllegalStateException(""))
                    }
                } else h.carouselView!!.visibility = GONE

                // Toggles the item, redraws only that row, then scrolls so the expanded or
                // collapsed row stays in view.
                h.itemView.setOnClickListener {
                    t.visibility = !t.visibility
                    notifyItemChanged(pos)
                    scrollToLocation(pos)
                }
            }
        }
        paginatingView.visibility = GONE
        recyclerAdapter!!.notifyDataSetChanged()
    }

    /**
     * Shows the tapped image full screen in a zoomable view inside a dialog with a close button.
     */
    fun showImagePopup(imageUrl: String) {
        val alertDialog = Dialog(mAct, R.style.OCVDefaultDialog)
        val view: View = imageDetailView()
        val closeButton = view.findViewById(R.id.blog_image_close) as FloatingActionButton
        val imageView = view.findViewById(R.id.blog_image_webview) as PhotoView
        closeButton.setOnClickListener {
            alertDialog.dismiss()
        }
        Glide.with(mAct).load(imageUrl).into(imageView)
        alertDialog.setContentView(view)
        // Sets the height and width constraints for the dialog layout
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(alertDialog.window?.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
        alertDialog.show()
        // Full-screen sizing is applied after show, using a copy of the window's current
        // attributes.
        alertDialog.window?.attributes = layoutParams
    }

    private fun imageDetailView() : View {
        val li = LayoutInflater.from(mAct)
        return li.inflate(R.layout.faq_image_popup, null, false)
    }

    /**
     * Used to scroll to the specified location after an item is expanded or collapsed, offset by the height
     * of up to five rows.
     */
    fun scrollToLocation(position: Int) {
        // The offset is the height of the first visible child times the row distance, capped at 5;
        // for example, with the first visible child at position 10, 200 px tall, tapping position
        // 18 gives 8, capped to 5, so the offset is 1000 px.
        val v = recyclerView!!.getChildAt(0)
        val height = v.height
        var itemsToGo = Math.abs(position - recyclerView!!.getChildAdapterPosition(v!!))
        if (itemsToGo > 5) {
            itemsToGo -= itemsToGo - 5
        }
        val targetY = height * itemsToGo
        (recyclerView!!.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, targetY)
    }

    /**
     * Requests the next page only when no request is pending and the last reply's pagination says
     * there is a next page; the flag is cleared before the call so later binds near the end do
     * nothing.
     */
    fun getLastPosition(i: Int) {
        if (canPaginate && blogFeed!!.pagination!!.next!!) {
            canPaginate = false
            paginatingView.visibility = VISIBLE
            lastPos = i
            page += 1
            parseFeed(page.toString(), sort,true)
        }
    }

    /**
     * Builds a Moshi instance with the custom blog adapters on each call; a body that parses to
     * JSON null fails the non-null assertion and throws.
     */
    private fun getBlogFeed(str: String) : BlogFeed {
        val moshi = Moshi.Builder().add(AnyBlogExtraMoshiAdapter()).add(StringArrayListMoshiAdapter()).add(KotlinJsonAdapterFactory()).build()
        return moshi.adapter(BlogFeed::class.java).fromJson(str)!!
    }

    /**
     * Supplies the layout that the base fragment inflates for this screen.
     */
    override fun setLayoutID() {
        this.layoutID = R.layout.faq_frag
    }
}
