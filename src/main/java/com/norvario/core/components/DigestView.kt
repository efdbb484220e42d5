/*
 * Shows a swipe-to-refresh list of digest items as cards, with an optional search bar and an
 * empty-state message. Every constructor sets its fields and then calls build(). build binds any
 * cached vector for cacheKey at once, then parses fresh items on a background thread and binds
 * them on the UI thread. bind caches the vector, sets up search and the empty state, and attaches
 * an adapter that styles each card and routes taps either to a detail fragment or to
 * onClickOverride. preCache fills the same "digest" cache ahead of time, so a later build with
 * that eid can show items immediately.
 */
package com.norvario.core.components

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.text.Html
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.norvario.core.R
import com.norvario.core.base.BaseView
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.error.OCVLog
import com.norvario.core.features.digest.DigestDetailFragment
import com.norvario.core.models.OCVItem
import com.norvario.core.parsers.DigestParser
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.transactions.ValueDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import net.steamcrafted.materialiconlib.MaterialDrawableBuilder
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Vector

/**
 * An instance of a [BaseView] that renders a list of [OCVItem]s in a card view.
 * Clicking on any of the cards launches a [DigestDetailFragment] unless a click override applies.
 */

@Suppress("MemberVisibilityCanBePrivate")
class DigestView : BaseView {
    var formAnalyticsID: String? = null
    var formDetailID: String? = null
    var formAutofillFieldID: String? = null
    var loading: ShimmerRecyclerView? = null
    var refresh: SwipeRefreshLayout? = null
    var recycler: RecyclerView? = null
    var searchEnabled: Boolean = false
    var date: SimpleDateFormat = SimpleDateFormat("M/d/yyyy h:mm aa", Locale.ENGLISH)
    var type: String = "auto"
    var cellType: String = "normal"
    /**
     * Item types whose taps go to onClickOverride instead of the detail fragment; both must be set
     * for the override to apply.
     */
    internal var typeOverrides = arrayListOf<Int>()
    /**
     * Replaced on every bind; the click handler reads it at tap time, so the detail fragment
     * receives the most recently bound list.
     */
    var items = Vector<OCVItem>()
    internal var onClickOverride: ValueDelegate<OCVItem>? = null

    var eid: String? = null

    /** The cache key for this view's digest: eid, or "public" when eid is null or empty. */
    private val cacheKey: String
        get() = if (mAct.isNullOrEmpty(eid)) "public" else eid!!
    var cellHex: String? = null
    private var cellAlpha: String? = null
    var cellTextHex: String? = null
    var separatorHex: String? = null
    var emptyDataTitle: String? = null
    var noEntriesDigest: TextView? = null
    var attrs: AttributeSet? = null

    /**
     * Constructor taking only a context.
     */
    constructor(context: Context) : super(context)

    /**
     * Default constructor for xml declaration.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // The TypedArray must be recycled after reading, which the code does right after the try
        // block.
        val a: TypedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.DigestView, 0, 0)
        try {
            // When the attribute is missing, the !! throws; the catch logs a warning and eid stays
            // null, so cacheKey falls back to "public".
            eid = a.getString(R.styleable.DigestView_eid)!!
        } catch (exception: Exception) {
            Log.d("OCV - Warning", "No attributes! ${DigestView::class.java}")
        }
        a.recycle()

        // build() dereferences refresh, so inflate() must already have assigned it by the time a
        // constructor reaches this call.
        build()
    }

    /**
     * Constructor for xml declaration.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val a: TypedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.DigestView, 0, 0)
        try {
            // Unlike the two-argument constructor, a missing attribute simply leaves eid null
            // here, with no exception.
            eid = a.getString(R.styleable.DigestView_eid)
        } catch (exception: Exception) {
            Log.d("OCV - Warning", "No attributes! ${DigestView::class.java}")
        }
        a.recycle()

        build()
    }

    /**
     * Primary constructor.
     */
    constructor(mAct: CoordinatorActivity, eid: String) : super(mAct) {
        // eid is set before build() so that both the cache lookup and the parser use it.
        this.eid = eid
        build()
    }

    /**
     * Customized constructor.
     */
    constructor(coordinatorActivity: CoordinatorActivity, type: String,
                cellHex: String, cellAlpha: String, cellTextHex: String, separatorHex: String,
                emptyDataTitle: String, secondaryEID: String) : super(coordinatorActivity) {
        this.type = type
        this.cellHex = cellHex
        this.cellAlpha = cellAlpha
        this.cellTextHex = cellTextHex
        this.separatorHex = separatorHex
        this.emptyDataTitle = emptyDataTitle
        // The secondary EID becomes the cache key and the parser target.
        this.eid = secondaryEID
        build()
    }

    /**
     * Customized constructor with a cell type; the EID may be null.
     */
    constructor(mAct: CoordinatorActivity, type: String, cellType: String,
                cellHex: String, cellAlpha: String, cellTextHex: String, separatorHex: String?,
                emptyDataTitle: String, secondaryEID: String?) : super(mAct) {
        this.type = type
        // cellType selects the background branch in onBind; any value other than "transparent"
        // applies cellHex.
        this.cellType = cellType
        this.cellHex = cellHex
        this.cellAlpha = cellAlpha
        this.cellTextHex = cellTextHex
        this.separatorHex = separatorHex
        this.emptyDataTitle = emptyDataTitle
        this.eid = secondaryEID
        build()
    }

    /**
     * Parses data from the resource, storing into memory cache.
     * @param activity The current active Android Application Context
     * @param eid Resource endpoint ID used for targeting and storage.
     * @param onFinish - Fired on parse finish.
     */
    fun preCache(activity: CoordinatorActivity, eid: String, onFinish: ReturnDelegate<String>) {
        // Parsing runs on whatever thread calls this; results are stored under the "digest"
        // namespace that build() loads from, keyed by the given eid, and then that eid is reported
        // back.
        DigestParser.parse(object : ReturnDelegate<Vector<OCVItem>> {
            override fun receive(value: Vector<OCVItem>) {
                activity.transactionCoordinator.cache("digest", eid, value)
                onFinish.receive(eid)
            }

            override fun error(error: String) {
                // On failure nothing is cached and the parser's message is forwarded unchanged.
                onFinish.error(error)
            }
        }, eid)
    }

    /**
     * Helper function for inflating and setting up the DigestView
     */
    override fun inflate() {
        inflate(mAct, R.layout.digest_view, this)

        recycler = findViewById<View>(R.id.digest_list) as RecyclerView
        loading = findViewById<View>(R.id.digest_loading) as ShimmerRecyclerView
        refresh = findViewById<View>(R.id.digest_refresh) as SwipeRefreshLayout
        // A pull-to-refresh reruns the whole cache-then-network cycle.
        refresh!!.setOnRefreshListener {
            build()
        }
    }

    /**
     * Helper function for binding data to layout element.
     * @param value The items to display.
     */
    internal fun bind(value: Vector<OCVItem>) {

        try {
            // Any exception from caching is swallowed, so a caching failure never stops the list
            // from displaying.
            mAct.transactionCoordinator.cache("digest", cacheKey, value)

        } catch (e: Exception) {
        }

        items = value

        // Stops the soft keyboard from resizing the window while the search bar is in use.
        mAct.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        val searchBar = findViewById<EditText>(R.id.digest_search)

        // The search bar starts hidden on every bind and is shown again only when searchEnabled is
        // true.
        findViewById<View>(R.id.searchBar).visibility = View.GONE

        if (searchEnabled) {
            searchBar.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                    // Only the IME search action filters; returning false for other actions leaves
                    // them to default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        try {
                            (recycler!!.adapter as BaseAdapter<*, *>?)!!.filter(searchBar.text.toString())
                        } catch (e: Exception) {
                        }

                        mAct.hideKeyboard()
                        v.clearFocus()
                        return true
                    }
                    return false
                }
            })
            findViewById<View>(R.id.searchBar).visibility = View.VISIBLE
        }

        // Ends the refresh indicator that build() turned on.
        refresh!!.isRefreshing = false

        loading!!.visibility = View.GONE
        // With no items, the empty image shows and the method returns before creating an adapter.
        if (value.size == 0) {
            findViewById<View>(R.id.no_entries_image).visibility = View.VISIBLE
            noEntriesDigest = findViewById(R.id.no_entries_text)

            if (emptyDataTitle != null && emptyDataTitle != "") {
                // Parsing the HTML and calling toString keeps only the text, so "<b>No posts</b>"
                // displays as "No posts".
                noEntriesDigest!!.text = HtmlCompat.fromHtml(emptyDataTitle!!, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
                noEntriesDigest!!.visibility = View.VISIBLE
            } else {
                noEntriesDigest!!.visibility = View.GONE
            }
            return
        } else {
            findViewById<View>(R.id.no_entries_image).visibility = View.GONE
            findViewById<View>(R.id.no_entries_text).visibility = View.GONE
            recycler!!.visibility = View.VISIBLE
        }

        recycler!!.layoutManager = LinearLayoutManager(mAct)

        // The adapter is not stored in a field; the search handler reaches it later through
        // recycler.adapter.
        object : BaseAdapter<DigestViewHolder, OCVItem>(mAct, recycler, value, R.layout.digest_item) {

            override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): DigestViewHolder {
                return DigestViewHolder(getView(parent))
            }

            override fun inFilter(item: OCVItem, filter: String): Boolean {
                // The match is a case-insensitive substring test on title or description, so the
                // filter "park" matches the title "City Park Update".
                return item.title.toLowerCase(Locale.ENGLISH).contains(filter.toLowerCase(Locale.ENGLISH))
                        || item.description.toLowerCase(Locale.ENGLISH).contains(filter.toLowerCase(Locale.ENGLISH))
            }

            override fun onBind(holder: DigestViewHolder, item: OCVItem, position: Int) {
                // Color.parseColor throws on a malformed string, so cellTextHex must be a valid
                // color such as "#RRGGBB" or "#AARRGGBB".
                if (!mAct.isNullOrEmpty(cellTextHex)) {
                    holder.title.setTextColor(Color.parseColor(cellTextHex))
                    holder.description.setTextColor(Color.parseColor(cellTextHex))
                    holder.date.setTextColor(Color.parseColor(cellTextHex))
                    holder.origin.setTextColor(Color.parseColor(cellTextHex))
                }
                val card: CardView = holder.itemView as CardView

                if (!mAct.isNullOrEmpty(cellHex)) {
                    card.setCardBackgroundColor(Color.parseColor(cellHex))
                }

                // For "transparent", a fixed color replaces cellHex, but only when cellHex is
                // non-empty; every other branch reapplies cellHex.
                when (cellType) {
                    "normal" -> {
                        if (!mAct.isNullOrEmpty(cellHex)) {
                            card.setCardBackgroundColor(Color.parseColor(cellHex))
                        }
                    }
                    "shadow" -> {
                        if (!mAct.isNullOrEmpty(cellHex)) {
                            card.setCardBackgroundColor(Color.parseColor(cellHex))
                        }
                    }
                    "transparent" -> {
                        if (!mAct.isNullOrEmpty(cellHex)) {
                            card.setCardBackgroundColor(Color.parseColor("#38FFFFFF"))
                        }
                    }
                    else -> {
                        if (!mAct.isNullOrEmpty(cellHex)) {
                            card.setCardBackgroundColor(Color.parseColor(cellHex))
                        }
                    }
                }

                holder.title.text = (item.title)

                // The summary is rendered as HTML; a null or empty summary shows a fixed fallback
                // sentence.
                holder.description.text = (if (!mAct.isNullOrEmpty(item.summary)) Html.fromHtml(item.summary) else "No description available.")

                val sdf = SimpleDateFormat("MMMM dd, yyyy @ hh:mm aa", Locale.ENGLISH)
                if (item.date != null) {
                    // The time difference is given epoch seconds (milliseconds divided by 1000),
                    // followed by the absolute date in the sdf pattern; the text is set only when
                    // a date exists.
                    holder.date.text = (mAct.getTimeDifference(item.date!!.getTimeInMillis() / 1000) + " | " + sdf.format(item.date!!.getTime()))
                }
                // The first image URL is loaded only when the list is non-empty and the
                // connectivity check passes; otherwise the image view is hidden.
                if (item.imageUrls != null && item.imageUrls!!.size > 0 && mAct.networkCoordinator.checkInternet()) {
                    holder.image.visibility = View.VISIBLE
                    Glide.with(mAct).load(item.imageUrls!![0]).into(holder.image)
                } else {
                    holder.image.visibility = View.GONE
                }
                // Types 1, 4 and 6 credit jobTitle, type 5 credits channelTitle, and 2 and 3 use
                // fixed labels; any other type leaves the icon and origin as they were.
                when (item.type) {
                    1,
                    6 -> {
                        holder.icon.setImageDrawable(ContextCompat.getDrawable(mAct, R.drawable.androidicon))
                        holder.origin.text = ("Via " + item.jobTitle)
                    }
                    2 -> {
                        holder.icon.setImageDrawable(
                                MaterialDrawableBuilder.with(mAct)
                                        .setIcon(MaterialDrawableBuilder.IconValue.TWITTER)
                                        .setColor(resources.getColor(R.color.twitter_blue))
                                        .build()
                        )
                        holder.origin.text = ("Via Twitter")
                    }
                    3 -> {
                        holder.icon.setImageDrawable(
                                MaterialDrawableBuilder.with(mAct)
                                        .setIcon(MaterialDrawableBuilder.IconValue.FACEBOOK)
                                        .setColor(resources.getColor(R.color.fb_blue))
                                        .build()
                        )
                        holder.origin.text = ("Via Facebook")
                    }
                    4 -> {
                        holder.icon.setImageDrawable(
                                MaterialDrawableBuilder.with(mAct)
                                        .setIcon(MaterialDrawableBuilder.IconValue.CALENDAR)
                                        .setColor(resources.getColor(R.color.red))
                                        .build()
                        )
                        holder.origin.text = ("Via " + item.jobTitle)
                    }
                    5 -> {
                        holder.icon.setImageDrawable(ContextCompat.getDrawable(mAct, R.drawable.androidicon))
                        holder.origin.text = ("Via " + item.channelTitle)
                    }
                }
                holder.itemView.setOnClickListener {
                    // Example: with an override set and typeOverrides = [2], a type-2 item goes to
                    // the override and a type-3 item opens the detail fragment; without an
                    // override, every item opens the detail fragment.
                    if (onClickOverride == null || !typeOverrides.contains(item.type)) {
                        mAct.fragmentCoordinator.newFragment(DigestDetailFragment.newInstance(
                                OCVArgs(
                                        SerialPair("title", "Detail View"),
                                        SerialPair("item", item),
                                        SerialPair("items", items),
                                        SerialPair("formDetailID", formDetailID),
                                        SerialPair("formAutofillFieldID", formAutofillFieldID),
                                        SerialPair("formAnalyticsID", formAnalyticsID)
                                ), mAct))
                        // Any open OCVDialog is dismissed after the detail fragment is pushed.
                        OCVDialog.dismiss()
                    } else {
                        onClickOverride!!.execute(item)
                    }
                }
            }
        }
    }

    /**
     * Binds cached items if present, then fetches fresh items from the network.
     */
    private fun build() {
        // The indicator stays on until bind() or the network error path turns it off.
        refresh!!.isRefreshing = true
        try {
            // Both a missing entry and a failed cast end in the same catch, and the method then
            // falls through to the network fetch.
            val items = mAct.transactionCoordinator.load("digest", cacheKey)

            if (items != null) {
                bind(items as Vector<OCVItem>)
            } else {
                // Throwing here routes the cache miss to the same log line as any other cache
                // failure.
                throw NullPointerException()
            }
        } catch (e: Exception) {
            OCVLog.d("OCV - Caching Error", "No digest cached, resorting to network...")
        }
        val thread: Thread = Thread {
            // The parser runs on this new thread, and both callbacks post back to the UI thread
            // because bind() and refresh touch views.
            DigestParser.parse(object : ReturnDelegate<Vector<OCVItem>> {
                override fun receive(value: Vector<OCVItem>) {
                    mAct.runOnUiThread { bind(value) }
                }

                override fun error(error: String) {
                    // On error only the indicator stops, so any cached items already bound stay on
                    // screen.
                    mAct.runOnUiThread { refresh?.isRefreshing = false }
                }
            }, eid)
        }
        thread.start()
        // The thread is handed to the network coordinator after it has been started.
        mAct.networkCoordinator.addThread(thread)
    }

    /**
     * Called when the [DigestView] is destroyed; clears the eid.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Clearing eid means any later cache lookup or parse uses an empty id.
        eid = ""
    }

    /**
     * The ViewHolder class for displaying contents of the RecyclerView
     */
    class DigestViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * These fields are lateinit, so reading them before bindViews() has run throws; onBind
         * relies on all six being assigned.
         */
        lateinit var title: TextView
        lateinit var description: TextView
        lateinit var date: TextView
        lateinit var origin: TextView
        lateinit var icon: ImageView
        lateinit var image: ImageView

        /**
         * Each field is looked up from digest_item by id; a layout without one of these ids would
         * fail here or at first use.
         */
        override fun bindViews() {
            title = findViewById(R.id.digest_title)
            description = findViewById(R.id.digest_description)
            date = findViewById(R.id.digest_date)
            origin = findViewById(R.id.digest_source)
            icon = findViewById(R.id.digest_icon)
            image = findViewById(R.id.digest_image)
        }
    }
}
