/*
 * Shows a blog feed as a scrolling list that loads from a remote route one page at a time, with
 * sorting, search and pull-to-refresh. onViewInflated reads the fragment arguments and subtypes,
 * fills the sort spinner and starts the first load, either directly through parseFeed or through
 * the spinner selection that applyDefaultSort sets. parseFeed's callback stores the decoded feed
 * in blogFeed and blogEntries, then calls buildLayout on the UI thread. buildLayout creates the
 * adapter, and its onBind asks for the next page as the list nears its end. The isLoading flag,
 * the page counter and currentSort are shared by all these paths, and a failed request falls back
 * to the entries cached for the feed.
 */
package com.norvario.core.features.blog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.error.OCVLog
import com.norvario.core.features.inmate_search.InmateDetailFragment
import com.norvario.core.features.page.PageFragment
import com.norvario.core.features.pdfviewer.PDFViewerFragment
import com.norvario.core.features.webview.WebviewFragment
import com.norvario.core.models.AnyBlogExtraMoshiAdapter
import com.norvario.core.models.BlogFeed
import com.norvario.core.models.BlogItem
import com.norvario.core.models.DetailButton
import com.norvario.core.models.FeatureObject
import com.norvario.core.models.OCVItem
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.OCVSnackbarPackage
import com.norvario.core.utility.SerialPair
import com.norvario.core.utility.StringArrayListMoshiAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Vector

class PaginatedBlogFragment : OCVFragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Base routes for the feed and search requests; parseFeed and searchAPICall pass them to
     * apiCoordinator.GET together with the query pairs.
     */
    private var paginatedBlogRoute: String = "https://blog-api.example/dev/paginatedBlog/"
    private var paginatedSearchRoute: String = "https://blog-api.example/dev/paginatedSearch/"

    /**
     * The last decoded response. Its pagination field decides in onBind whether more pages are
     * requested, and search results have it set to null so they are never paged.
     */
    var blogFeed: BlogFeed? = null
    /**
     * The entries the adapter shows. A first-page load, a search or the cache fallback replaces
     * it, while pagination appends to it.
     */
    var blogEntries: Vector<BlogItem>? = null
    /**
     * The same entries wrapped as OCVItem. It is rebuilt after each load and handed to detail
     * fragments as the list of sibling items.
     */
    var ocvItems: Vector<OCVItem>? = null
    private lateinit var adapter: BaseAdapter<BlogViewHolder, BlogItem>

    /**
     * Set true when a request starts and cleared by buildLayout, by the pagination callback or
     * when a search response arrives; onBind and onRefresh do nothing while it is true.
     */
    var isLoading: Boolean = false
    /**
     * A 1-based page counter. It is reset to 1 on a sort change, a refresh or an empty search, and
     * onBind increments it before each further page request.
     */
    var page: Int = 1
    /**
     * The sort key sent to the server: one of dateAsc, dateDesc, nameAZ, nameZA or rand.
     */
    var currentSort: String = "dateAsc"
    var previousSort: String = ""
    /**
     * Derived from feed in parseFeed. searchAPICall reuses it, so a search sends a real key only
     * after at least one parseFeed call.
     */
    private var blogKey: String = ""
    var feed: String? = null
    var noEntries: TextView? = null
    var type: String? = ""
    /**
     * Applied to every cell image; it becomes FIT_CENTER when subtypes contains
     * cellImageAspectFit.
     */
    var cellAspect: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP
    var subtypes = ArrayList<String>()

    /**
     * Each view is looked up on first use, so none of these may be read before the layout is
     * inflated.
     */
    val searchBar: LinearLayout by lazy { findViewById<LinearLayout>(R.id.searchBar) }
    private val sortingSpinner: Spinner by lazy { findViewById<Spinner>(R.id.spinner_sorting) }
    val recyclerView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.blog_recycler) }
    val loadingView: ShimmerRecyclerView by lazy { findViewById<ShimmerRecyclerView>(R.id.blog_loading) }
    val swipeRefreshLayout: SwipeRefreshLayout by lazy { findViewById<SwipeRefreshLayout>(R.id.blog_swipe_layout) }
    val paginatingView: ProgressBar by lazy { findViewById<ProgressBar>(R.id.pagination_loading) }
    val blogSearch: EditText by lazy { findViewById<EditText>(R.id.search) }
    private val containerBG: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.container_bg) }

    override fun setLayoutID() {
        layoutID = R.layout.blog_frag
    }

    /**
     * Runs after inflation and again from onRefresh. Each run builds a new spinner adapter and
     * listener, then reloads the feed.
     */
    override fun onViewInflated() {
        noEntries = findViewById<TextView>(R.id.no_entries)
        // The empty-list title may contain HTML, so it is rendered with the legacy HTML mode.
        if (arguments.get("emptyDataTitle") != null && arguments.get("emptyDataTitle") != "") noEntries!!.text =
            HtmlCompat.fromHtml(arguments.get("emptyDataTitle") as String, HtmlCompat.FROM_HTML_MODE_LEGACY)
        // subtypes is a required argument; the cast throws if it is absent.
        subtypes = arguments.get("subtypes") as ArrayList<String>
        if (subtypes.contains("cellImageAspectFit")) cellAspect = ImageView.ScaleType.FIT_CENTER

        // parseFeed dereferences feed with !!, so this argument must be present before any load.
        feed = arguments.get("feed") as String?
        type = getBlogType()

        swipeRefreshLayout.setOnRefreshListener(this)
        searchBar.setBackgroundColor(mAct.navBarColor)

        // The backing list for the spinner. Position 0 is a prompt, and positions 1 to 4 are the
        // sort labels added below.
        val items = java.util.ArrayList<String>()
        items.add("Select sorting method")

        // Reads from the list so entries added after creation are shown.
        val spinnerAdapter = object : ArrayAdapter<String>(mAct, R.layout.spinner_item) {
            override fun getCount(): Int = items.size
            override fun getItem(position: Int): String = items[position]
        }
        sortingSpinner.adapter = spinnerAdapter

        // Every selection resets to page 1, clears the search and reloads, including the prompt at
        // position 0, which falls to dateDesc just as position 1 does. Example: choosing "A-Z" at
        // position 3 sets currentSort to nameAZ.
        sortingSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                page = 1; previousSort = currentSort
                currentSort = when (position) {
                    2 -> "dateAsc"
                    3 -> "nameAZ"
                    4 -> "nameZA"
                    else -> "dateDesc"
                }
                loadingView.visibility = View.VISIBLE
                // The search text is cleared so the list shows the sorted feed rather than earlier
                // search results.
                blogSearch.setText(""); mAct.hideKeyboard()
                // With noSort or random the spinner is hidden and the load is started directly
                // below, so selection events do not load in those modes.
                if (!subtypes.contains("noSort") && !subtypes.contains("random")) parseFeed(
                    page.toString(),
                    currentSort,
                    false
                )
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        // The order here must match the when in onItemSelected: 1 is dateDesc, 2 is dateAsc, 3 is
        // nameAZ and 4 is nameZA.
        items.add("Date Newest-Oldest")
        items.add("Date Oldest-Newest")
        items.add("A-Z")
        items.add("Z-A")

        // There are three start paths. noSort loads with the default sort, and random loads with
        // rand, which parseFeed gives a limit of 250 unless a limit subtype is set. Otherwise the
        // first load comes from the spinner moving off the prompt in applyDefaultSort, which fires
        // onItemSelected.
        if (subtypes.contains("noSort")) {
            sortingSpinner.visibility = View.GONE
            applyDefaultSort()
            parseFeed(page.toString(), currentSort, false)
        } else if (subtypes.contains("random")) {
            sortingSpinner.visibility = View.GONE
            currentSort = "rand"
            parseFeed(page.toString(), currentSort, false)
        } else applyDefaultSort()
    }

    /**
     * rtjb takes precedence over integration, and any other set of subtypes gives normal. The
     * value is sent as the type parameter of both routes.
     */
    private fun getBlogType(): String? {
        return if (subtypes.contains("rtjb")) "rtjb"
        else if (subtypes.contains("integration")) "integration"
        else "normal"
    }

    /**
     * Maps a default-sort subtype to both currentSort and the matching spinner index. The checks
     * run in the order dateAsc, alphaAZ, alphaZA, and the fallback is dateDesc at index 1.
     */
    fun applyDefaultSort() {
        if (subtypes.contains("dateAsc")) {
            currentSort = "dateAsc"
            sortingSpinner.setSelection(2)
        } else if (subtypes.contains("alphaAZ")) {
            currentSort = "nameAZ"
            sortingSpinner.setSelection(3)
        } else if (subtypes.contains("alphaZA")) {
            currentSort = "nameZA"
            sortingSpinner.setSelection(4)
        } else {
            currentSort = "dateDesc"
            sortingSpinner.setSelection(1)
        }
    }


    // API call for blog feed.
    fun parseFeed(page: String, sort: String, pagination: Boolean) {
        // The flag is set first so that onBind cannot start another page while this one is
        // pending. Only first-page loads show the shimmer, because during pagination onBind has
        // already shown paginatingView.
        isLoading = true
        if (!pagination) loadingView.visibility = View.VISIBLE
        // blogKey is derived from feed in one of three ways. If feed contains "blog_", the key
        // runs from there to ".json", so "a/b/blog_news.json" gives "blog_news". Otherwise ".json"
        // is stripped from the last segment, so "a/events.json" gives "events". With neither, the
        // key is the text after the last slash.
        if (feed!!.contains("blog_"))  {
            blogKey = feed!!.substring(feed!!.indexOf("blog_"), feed!!.indexOf(".json"))
        }
        else if (feed!!.contains(".json")) {
            blogKey = feed!!.substring(feed!!.lastIndexOf("/") + 1, feed!!.indexOf(".json"))
        }
        else {
            blogKey = feed!!.substring(feed!!.lastIndexOf("/") + 1)
        }
        // The default limit is 25. A limit subtype overrides it, and rand gets 250 only when no
        // limit subtype is present.
        var limit = 25
        if (subtypes.contains("limit10")) limit = 10
        else if (subtypes.contains("limit50")) limit = 50
        else if (subtypes.contains("limit100")) limit = 100
        else if (sort.equals("rand")) limit = 250

        // The page is sent as a decimal string, starting at "1".
        val params: ArrayList<Pair<String, String>> = arrayListOf(
            Pair("blogKey", blogKey),
            Pair("limit", limit.toString()),
            Pair("sort", sort),
            Pair("type", type!!),
            Pair("page", page)
        )

        // When the apiKey entry exists but holds null, the header value falls back to NoApiKey.
        val appID = if (arguments.get("apiKey") != null) arguments.get("apiKey") as String else "NoApiKey"

        // The request is sent only when the arguments contain an apiKey entry.
        if (arguments.containsKey("apiKey")) mAct.apiCoordinator.GET(
            paginatedBlogRoute,
            object : ReturnDelegate<String> {
                override fun receive(value: String?) {
                    if (value != null) {
                        blogFeed = getBlogFeed(value)
                        // Pagination appends the new entries and hands the whole vector to the
                        // existing adapter, then clears isLoading itself. A first-page load
                        // replaces the entries and rebuilds the whole layout, and buildLayout
                        // clears isLoading.
                        if (pagination) {
                            blogEntries!!.addAll(blogFeed!!.entries)
                            mAct.runOnUiThread {
                                adapter.setItems(blogEntries)
                                paginatingView.visibility = View.GONE
                                isLoading = false
                            }
                        } else {
                            blogEntries = Vector(blogFeed!!.entries)
                            mAct.runOnUiThread { buildLayout() }
                        }

                        // The cache holds the whole accumulated list under this feed, so the error
                        // path can show it later.
                        mAct.transactionCoordinator.cache("blog", feed, blogEntries)
                        ocvItems = getOCVItems(blogEntries!!)

                    } else error("No content")
                }

                // A failed request falls back to the cached list for this feed. A missing cache
                // fails the cast and lands in the catch block.
                override fun error(error: String) {
                    mAct.runOnUiThread {
                        try {
                            blogEntries = mAct.transactionCoordinator.load("blog", feed) as Vector<BlogItem>
                            ocvItems = getOCVItems(blogEntries!!)
                            buildLayout()
                        } catch (e: java.lang.Exception) {
                            OCVLog.d("OCV - Caching Error", "No cache for ${header}")

                            // An empty list is cached, so the next failure loads it and shows the
                            // empty state through buildLayout instead of reaching this branch
                            // again.
                            mAct.transactionCoordinator.cache("blog", feed, Vector<BlogItem>())
                            if (arguments.get("emptyDataTitle") != null && arguments.get("emptyDataTitle") != "") noEntries!!.visibility =
                                View.VISIBLE
                            mAct.stopLoading()
                            paginatingView.visibility = View.GONE

                            // Refresh retries with the same page, sort and pagination flag as the
                            // failed call.
                            mAct.displaySnackbar(
                                "Nothing to display. Would you like to try to refresh the page?",
                                OCVSnackbarPackage("Refresh", { parseFeed(page, sort, pagination) }, { })
                            )
                        }
                    }
                }
            },
            Pair("x-api-key", appID),
            params,
            arguments.get("appID") as String?
        )
    }

    /**
     * Rebuilds the layout manager, the search listener and the adapter from blogEntries on every
     * call. It is called after a first-page load, a search and the cache fallback, and it ends by
     * hiding the shimmer and clearing isLoading.
     */
    fun buildLayout() {
        //Setting up standard stuff for the RecyclerView (layout manager + Adapter).
        var listView = false
        // Set from the cell subtypes below; onBind uses them to decide which views to fill.
        var inmates = false
        var largeCell = false
        recyclerView.layoutManager = LinearLayoutManager(mAct)
        swipeRefreshLayout.isRefreshing = false
        blogSearch.imeOptions = EditorInfo.IME_ACTION_SEARCH

        // Search runs on IME search or done. Empty text reloads the current sort from its first
        // page instead of searching.
        blogSearch.setOnEditorActionListener { view, actionId, event ->
            val text = blogSearch.getText().trim()
            if (blogSearch.getText().toString().trim().length == 0) {
                page = 1
                parseFeed(
                    page.toString(),
                    currentSort,
                    false
                )
            }
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                mAct.hideKeyboard()
                if (text.length == 0) parseFeed(page.toString(), currentSort, false) else {
                    val search = blogSearch.getText().trim().toString() + ""
                    searchAPICall(search)
                }
            }
            // Returning true consumes the editor action for every actionId.
            true
        }


        // The cell layout is chosen in the order largeCell, listCell, inmateCell, then the default
        // blog item.
        val layout: Int = if (subtypes.contains("largeCell")) {
            largeCell = true
            R.layout.blog_large_item
        } else if (subtypes.contains("listCell")) {
            listView = true
            R.layout.blog_list_item
        } else if (subtypes.contains("inmateCell")) {
            inmates = true
            R.layout.blog_inmates_item
        } else R.layout.blog_item

        // With no entries the list is hidden and the container is painted white. The empty message
        // appears only when an emptyDataTitle was given.
        if (blogEntries.isNullOrEmpty()) {
            recyclerView.visibility = View.GONE
            if (arguments.get("emptyDataTitle") != null && arguments.get("emptyDataTitle") != "") noEntries!!.visibility =
                View.VISIBLE
            containerBG.background = ColorDrawable(Color.WHITE)
        } else {
            recyclerView.visibility = View.VISIBLE
            noEntries!!.visibility = View.GONE
        }

        // The adapter is built over the blogEntries vector; pagination later passes the grown
        // vector to setItems.
        adapter = object : BaseAdapter<BlogViewHolder, BlogItem>(
            this.mAct, recyclerView, blogEntries, layout
        ) {
            override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): BlogViewHolder {
                return BlogViewHolder(getView(parent))
            }

            override fun onBind(holder: BlogViewHolder, item: BlogItem, position: Int) {
                // The pattern chosen below gives date only for showDate, time only for showTime,
                // and both otherwise. Without a date, or with noDate, showDates is false and the
                // date view is made invisible.
                var format = SimpleDateFormat()

                var showDates = true
                if (!subtypes.contains("noDate")) {
                    if (item.date != null) {
                        if (subtypes.contains("showDate")) format =
                            SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH)
                        else if (subtypes.contains("showTime")) format =
                            SimpleDateFormat("h:mm aa", Locale.ENGLISH)
                        else format = SimpleDateFormat("MMMM d, yyyy 'at' h:mm aa", Locale.ENGLISH)
                    } else {
                        showDates = false
                    }
                } else {
                    showDates = false
                }

                // Pagination load more data from API call
                if (blogFeed?.pagination != null) {
                    // Binding any of the last five positions while no load is running requests the
                    // next page when the feed reports one. Example: with 25 entries, binding
                    // position 20 raises page to 2 and loads it. When pagination is present, next
                    // must be non-null.
                    if (position >= blogEntries!!.size - 5 && !isLoading) if (blogFeed!!.pagination!!.next!!) {
                        paginatingView.visibility = View.VISIBLE
                        page++
                        parseFeed(page.toString(), currentSort, true)
                    }
                }

                // The language defaults to English. French, Italian and Spanish take the title
                // from the matching translation, which must be non-null when item.translation
                // exists.
                val language = mAct.preferences.getString("current_language", "English")
                holder.title!!.text = item.title
                if (item.translation != null && language != null) when (language) {
                    "French" -> holder.title!!.text = item.translation.fr!!.title
                    "Italian" -> holder.title!!.text = item.translation.it!!.title
                    "Spanish" -> holder.title!!.text = item.translation.es!!.title
                    else -> {}
                }
                // List cells fill only the title and image; their date and description views are
                // left untouched.
                if (!listView) {
                    val calendar = Calendar.getInstance()
                    holder.date!!.visibility = if (showDates) View.VISIBLE else View.INVISIBLE
                    if (item.date != null) {
                        // date.sec is in seconds and is multiplied by 1000 for the calendar's
                        // milliseconds.
                        calendar.timeInMillis = item.date.sec!! * 1000L
                        holder.date!!.text = format.format(calendar.time)
                    }

                    // Inmate cells get no description.
                    if (!inmates) {
                        holder.description!!.text =
                            if (item.content == null) null else HtmlCompat.fromHtml(item.content, HtmlCompat.FROM_HTML_MODE_LEGACY)
                                .toString()
                        // When a translation exists, the description is overwritten from the
                        // chosen language, or from the item's own content for any other language.
                        if (item.translation != null) {
                            val translation = item.translation
                            val blogItem = when (language) {
                                "French" -> translation.fr
                                "Italian" -> translation.it
                                "Spanish" -> translation.es
                                else -> item
                            }

                            holder.description!!.text = if (blogItem!!.content != null)
                                (HtmlCompat.fromHtml(blogItem.content, HtmlCompat.FROM_HTML_MODE_LEGACY)
                                    .toString()
                                        ) else null
                        }
                    }
                }

                // images must be non-null for every item.
                val images = item.images!!
                // Visibility is reset first because holders are recycled, and an earlier bind may
                // have hidden the image.
                holder.image!!.visibility = View.VISIBLE
                holder.image!!.scaleType = cellAspect
                // noImages and imagesDetail hide the image. Otherwise an inmate cell without
                // images gets a placeholder, a large cell without images gets the app icon, and
                // other cells without images hide it. Cells with images load the first image's
                // small URL.
                if (subtypes.contains("noImages") || subtypes.contains("imagesDetail")) holder.image!!.visibility =
                    View.GONE else {
                    if (images.isEmpty() && inmates) {
                        Glide.with(mAct)
                            .load(R.drawable.placeholder)
                            .into(holder.image!!)
                    } else {
                        if (largeCell) if (images.isEmpty()) {
                            Glide.with(mAct)
                                .load(ContextCompat.getDrawable(mAct, R.drawable.androidicon))
                                .into(holder.image!!)
                        } else Glide.with(mAct)
                            .load(images[0].small)
                            .into(holder.image!!)
                        else {
                            if (images.isEmpty()) {
                                holder.image!!.visibility = View.GONE
                            } else {
                                Glide.with(mAct)
                                    .load(images[0].small)
                                    .into(holder.image!!)
                            }
                        }
                    }
                }
                // Clips the image to its view's outline.
                holder.image!!.clipToOutline = true

                holder.itemView.setOnClickListener { v ->
                    val newLink = if (subtypes.contains("rtjb")) item.link
                    else item.extra?.link
                    // This wrapper is passed to whichever detail fragment opens, and hasButton
                    // decides its showButton flag.
                    val s = OCVItem(item)
                    val detailButton = arguments.get("detailButton") as DetailButton?
                    val newUrl: FeatureObject?

                    // Create featureObject for VineLink button on item detail view.
                    newUrl = if (subtypes.contains("vineLinkButton")) {
                        // With vineLinkButton, a feature object for an external link is built from
                        // the item's siteID, agencyID and offenderID and colored with the primary
                        // color. Without the subtype the button argument is null.
                        val feature = FeatureObject()
                        feature.title = "Notify Me of Status Change"
                        feature.analyticsName = "vineLinkDetailButton"
                        feature.type = "6"
                        feature.subtypes = java.util.ArrayList<String>(
                            listOf<String>("external")
                        )
                        feature.backgroundHex = arguments.get("primaryHex") as String
                        feature.textHex = mAct.contrastColorHex
                        feature.url =
                            "http://www.vinelink.com/vinelink/servlet/SubjectSearch?siteID=" + item.siteID + "&agency=" + item.agencyID + "&offenderID=" + item.offenderID
                        feature
                    } else null

                    // Determine which fragment to move to.
                    val nextFragment: BaseFragment = if (subtypes.contains("webviewDetail") && newLink != null) {
                        // With webviewDetail and a non-null link, the link opens in the PDF viewer
                        // when it ends in ".pdf" and in the webview otherwise. rtjb feeds take the
                        // link from the item, and other feeds take it from extra.
                        if (newLink.endsWith(".pdf")) {
                            PDFViewerFragment.newInstance(
                                OCVArgs(
                                    SerialPair("title", item.title),
                                    SerialPair("link", newLink),
                                    SerialPair("adFeed", if (extend) arguments.get("adFeed") else null),
                                    SerialPair("extend", extend)
                                ), mAct
                            )
                        } else WebviewFragment.newInstance(
                            OCVArgs(
                                SerialPair("title", item.title),
                                SerialPair("link", newLink),
                                SerialPair("adFeed", if (extend) arguments.get("adFeed") else null),
                                SerialPair("extend", extend)
                            ), mAct
                        )
                    } else if (subtypes.contains("inmateCell") || subtypes.contains("inmateDetail")) {
                        // Inmate cells, or the inmateDetail subtype, open the inmate detail with
                        // ocvItems as the sibling list. All other taps open PageFragment. adFeed
                        // is passed only when extend is true.
                        InmateDetailFragment.newInstance(
                            mAct,
                            OCVArgs(
                                SerialPair("title", item.title),
                                SerialPair("inmate", s),
                                SerialPair("form", arguments.get("form")),
                                SerialPair("analyticsID", arguments.get("analyticsID")),
                                SerialPair("subtypes", subtypes),
                                SerialPair("detailButton", detailButton),
                                SerialPair("vineLinkButton", newUrl),
                                SerialPair("showButton", s.hasButton()),
                                SerialPair("formDetailID", arguments.get("formDetailID")),
                                SerialPair("formAutofillFieldID", arguments.get("formAutofillFieldID")),
                                SerialPair("formAnalyticsID", arguments.get("formAnalyticsID")),
                                SerialPair("apiKey", arguments.get("apiKey")),
                                SerialPair("inmates", ocvItems),
                                SerialPair("adFeed", if (extend) arguments.get("adFeed") else null),
                                SerialPair("extend", extend)
                            )
                        )
                    } else PageFragment.newInstance(
                        OCVArgs(
                            SerialPair("title", arguments.get("title").toString()),
                            SerialPair("showTime", !subtypes.contains("showDate")),
                            SerialPair("showDate", showDates),
                            SerialPair("subtypes", subtypes),
                            SerialPair("item", s),
                            SerialPair("items", ocvItems),
                            SerialPair("detailButton", detailButton),
                            SerialPair("vineLinkButton", newUrl),
                            SerialPair("showButton", s.hasButton()),
                            SerialPair("formDetailID", arguments.get("formDetailID")),
                            SerialPair("formAutofillFieldID", arguments.get("formAutofillFieldID")),
                            SerialPair("formAnalyticsID", arguments.get("formAnalyticsID")),
                            SerialPair("adFeed", if (extend) arguments.get("adFeed") else null),
                            SerialPair("extend", extend)
                        ), mAct
                    )

                    // The listener is registered before the fragment is pushed. When the detail is
                    // popped, the default sort is reapplied after 13 ms, and noSort and random
                    // feeds reload directly because their spinner is hidden.
                    mAct.fragmentCoordinator.addOnFragmentPoppedListener({
                        Handler().postDelayed({
                            applyDefaultSort()
                            if (subtypes.contains("noSort") || subtypes.contains("random")) parseFeed(
                                page.toString(),
                                currentSort,
                                false
                            )
                        }, 13)
                    }, nextFragment)
                    mAct.fragmentCoordinator.newFragment(nextFragment)
                }
            }
        }


        loadingView.visibility = View.GONE
        isLoading = false
    }

    override fun onClick(v: View) {}
    /**
     * Refresh is ignored while a load runs. Otherwise it rebuilds and reloads through
     * onViewInflated, then clears the search text.
     */
    override fun onRefresh() {
        if (!isLoading) {
            mAct.hideKeyboard()
            page = 1
            onViewInflated()
            blogSearch.setText("")
        }
    }

    /**
     * Search sends no page, sort or limit. Its results replace the list and are not paged
     * further, since the next page would come from the feed route.
     */
    private fun searchAPICall(text: String) {
        // The search shows the shimmer. isLoading is cleared as soon as a response arrives, before
        // the layout is rebuilt.
        isLoading = true
        loadingView.visibility = View.VISIBLE

        var params: ArrayList<Pair<String, String>> = arrayListOf(
            Pair("blogKey", blogKey),
            Pair("q", text),
            Pair("type", type!!)
        )

        // Unlike parseFeed, the search is sent whether or not the arguments contain an apiKey
        // entry.
        val appID = if (arguments.get("apiKey") != null) arguments.get("apiKey") as String else "NoApiKey"
        mAct.apiCoordinator.GET(
            paginatedSearchRoute,
            object : ReturnDelegate<String> {
                override fun receive(value: String?) {
                    isLoading = false
                    if (value != null) {
                        blogFeed = getBlogFeed(value).copy(pagination = null)
                        blogEntries = Vector(blogFeed!!.entries)
                        ocvItems = getOCVItems(blogEntries!!)

                        mAct.runOnUiThread { buildLayout() }
                    } else error("No content")
                }


                // A failed search falls back to the cached feed list, not to earlier search
                // results.
                override fun error(error: String) {
                    mAct.runOnUiThread {
                        try {
                            blogEntries = mAct.transactionCoordinator.load("blog", feed) as Vector<BlogItem>
                            ocvItems = getOCVItems(blogEntries!!)
                            buildLayout()
                        } catch (e: java.lang.Exception) {
                            OCVLog.d("OCV - Caching Error", "No cache for ${header}")

                            mAct.transactionCoordinator.cache("blog", feed, Vector<BlogItem>())
                            if (arguments.get("emptyDataTitle") != null && arguments.get("emptyDataTitle") != "") noEntries!!.visibility =
                                View.VISIBLE
                            mAct.stopLoading()
                            paginatingView.visibility = View.GONE

                            mAct.displaySnackbar(
                                "Nothing to display. Would you like to try to refresh the page?",
                                OCVSnackbarPackage("Refresh", { searchAPICall(text) }, null)
                            )
                        }
                    }
                }
            },
            Pair("x-api-key", appID),
            params,
            arguments.get("appID") as String?
        )
    }

    override fun onResume() {
        super.onResume()
        // The default sort is reapplied on every resume. For sortable feeds the spinner reloads
        // only when its index changes, while noSort and random feeds reload directly.
        applyDefaultSort()
        if (subtypes.contains("noSort") || subtypes.contains("random")) parseFeed(page.toString(), currentSort, false)
    }

    /**
     * Every view is looked up by id in bindViews. onBind dereferences title and image for all
     * layouts, date only for cells that are not list cells, and description only for cells that
     * are neither list nor inmate cells.
     */
    class BlogViewHolder internal constructor(itemView: View?) : BaseViewHolder(itemView) {
        var title: TextView? = null
        var description: TextView? = null
        var date: TextView? = null
        var image: ImageView? = null
        var options: View? = null
        var content: ConstraintLayout? = null
        override fun bindViews() {
            title = findViewById(R.id.blog_title) as TextView?
            description = findViewById(R.id.blog_description) as TextView?
            image = findViewById(R.id.blog_image) as ImageView?
            options = findViewById(R.id.blog_more)
            date = findViewById(R.id.blog_date) as TextView?
            content = findViewById(R.id.blog_content) as ConstraintLayout?
        }
    }

    companion object {
        /**
         * Stores args under the "args" key of the bundle and attaches the activity before
         * returning the fragment.
         */
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val returnFragment: BaseFragment =
                PaginatedBlogFragment()
            returnFragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            returnFragment.setArguments(bundle)
            return returnFragment
        }

        /**
         * Builds a Moshi instance on each call, with the custom adapters added ahead of the Kotlin
         * reflection factory. Malformed JSON throws, and a JSON null fails the !!.
         */
        fun getBlogFeed(str: String): BlogFeed {
            val moshi = Moshi
                .Builder()
                .add(AnyBlogExtraMoshiAdapter())
                .add(StringArrayListMoshiAdapter())
                .add(KotlinJsonAdapterFactory())
                .build()

            return moshi.adapter(BlogFeed::class.java).fromJson(str)!!
        }

        /**
         * Wraps each entry in order, so an empty input gives an empty vector.
         */
        fun getOCVItems(blogs: Vector<BlogItem>): Vector<OCVItem> {
            val temp: Vector<OCVItem> = Vector(
                0
            )
            for (entry: BlogItem in blogs) temp.add(
                OCVItem(
                    entry
                )
            )
            return temp
        }
    }
}
