/*
 * onViewInflated reads the subtypes, shows the optional HTML disclaimer and starts the first load.
 * load() asks BlogParser for the feed. On success it caches the items and binds them on the UI
 * thread. On failure it binds the cached items, or an empty list together with a retry snackbar.
 * Every path ends in bind(), which stops the loading indicator and the refresh spinner and builds
 * a new adapter. isLarge() decides each row's view type from the subtypes and the position. open()
 * passes the tapped item and the whole bound list to PageFragment.
 */
package com.norvario.core.features.blog

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.error.OCVLog
import com.norvario.core.features.page.PageFragment
import com.norvario.core.models.DetailButton
import com.norvario.core.models.OCVItem
import com.norvario.core.parsers.BlogParser
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.OCVSnackbarPackage
import com.norvario.core.utility.SerialPair
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Vector

/**
 * The blog feed as a news screen. The subtype picks the layout: newsLayout1 shows every post as a
 * large card, newsLayout2 as a compact row with a thumbnail, newsLayout3 a large card for the
 * newest post and rows for the rest. A tap opens the post as a page in news style. The last good
 * feed is cached under ("news", feed); pull to refresh reloads it.
 */
class NewsBlogFragment : OCVFragment() {

    private lateinit var list: RecyclerView
    private lateinit var empty: TextView
    private lateinit var refresh: SwipeRefreshLayout
    /**
     * If this is empty, isLarge() is false for every position, so every post shows as a compact
     * row.
     */
    private var subtypes: ArrayList<String> = ArrayList()

    override fun setLayoutID() {
        layoutID = R.layout.news_frag
    }

    override fun onViewInflated() {
        list = findViewById(R.id.news_list)
        empty = findViewById(R.id.news_empty)
        refresh = findViewById(R.id.news_refresh)
        // A missing "subtypes" argument becomes an empty list rather than an error.
        @Suppress("UNCHECKED_CAST")
        subtypes = arguments["subtypes"] as ArrayList<String>? ?: ArrayList()
        list.layoutManager = LinearLayoutManager(mAct)

        val disclaimer = findViewById<TextView>(R.id.news_disclaimer)
        val disclaimerText = arguments["blogDisclaimer"] as String?
        if (mAct.isNullOrEmpty(disclaimerText)) {
            disclaimer.visibility = View.GONE
        } else {
            disclaimer.visibility = View.VISIBLE
            disclaimer.text = HtmlCompat.fromHtml(disclaimerText!!, HtmlCompat.FROM_HTML_MODE_LEGACY)
        }

        // Pull to refresh reruns the whole load, and bind() turns the spinner off again.
        refresh.setOnRefreshListener { load() }
        // This pairs with stopLoading() in bind(), which success, cached fallback and empty
        // fallback all reach.
        mAct.startLoading()
        load()
    }

    private fun load() {
        val feed = arguments["feed"] as String?
        BlogParser.parse(object : ReturnDelegate<Vector<OCVItem>> {
            override fun receive(value: Vector<OCVItem>?) {
                // A null result is handled as a failure, so it falls back to the cache the same
                // way.
                if (value == null) {
                    error("No content")
                    return
                }
                // The cache key ("news", feed) is the same one the error path reads.
                mAct.transactionCoordinator.cache("news", feed, value)
                mAct.runOnUiThread {
                    // A fresh load clears any notice left from an earlier cached fallback.
                    mAct.hideCacheMessage()
                    bind(value)
                }
            }

            override fun error(error: String?) {
                OCVLog.e("OCV - News", error)
                @Suppress("UNCHECKED_CAST")
                val cached = try {
                    mAct.transactionCoordinator.load("news", feed) as Vector<OCVItem>?
                } catch (e: ClassCastException) {
                    null
                }
                mAct.runOnUiThread {
                    if (cached != null) {
                        mAct.showCacheMessage()
                        bind(cached)
                    } else {
                        // Binding an empty list still stops loading and shows the empty text
                        // before the retry is offered.
                        bind(Vector())
                        mAct.displaySnackbar("There was an error loading the news. Would you like to retry?",
                            OCVSnackbarPackage("Retry", { load() }, null))
                    }
                }
            }
        }, feed)
    }

    private fun bind(items: Vector<OCVItem>) {
        mAct.stopLoading()
        refresh.isRefreshing = false
        list.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        empty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE

        // The adapter is not kept in a field; it receives the list view in its constructor, and
        // each bind builds a new one.
        object : BaseAdapter<NewsViewHolder, OCVItem>(mAct, list, items, -1) {
            /**
             * View type 1 is the large card and 0 is the row; isLarge() is also used in onBind, so
             * the two agree.
             */
            override fun getItemViewType(position: Int): Int = if (isLarge(position)) 1 else 0

            override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): NewsViewHolder {
                // The layout is picked here by view type, not through the adapter's layout
                // argument.
                return NewsViewHolder(inflate(if (viewType == 1) R.layout.news_item_large else R.layout.news_item_row, parent))
            }

            override fun onBind(holder: NewsViewHolder, item: OCVItem, position: Int) {
                holder.title?.text = item.title
                val date = item.date
                // The date shows as full month name, day and four-digit year; without a date the
                // view is hidden.
                holder.date?.text = if (date != null) SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH).format(date.time) else ""
                holder.date?.visibility = if (date != null) View.VISIBLE else View.GONE
                // The description's HTML is reduced to trimmed plain text, and a null description
                // becomes empty.
                holder.summary?.text = HtmlCompat.fromHtml(item.description ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim()

                val large = isLarge(position)
                // Large cards use the first full image. Rows prefer the first thumbnail and fall
                // back to the first full image, so a row with no thumbnails but one image still
                // shows that image.
                val image = if (large) item.imageUrls?.firstOrNull() else item.thumbUrls?.firstOrNull() ?: item.imageUrls?.firstOrNull()
                if (image.isNullOrEmpty()) {
                    holder.image?.visibility = View.GONE
                } else {
                    holder.image?.visibility = View.VISIBLE
                    Glide.with(mAct).load(image).into(holder.image!!)
                }

                // this.items is the adapter's list as bound, so the page receives the same posts
                // the screen shows.
                holder.itemView.setOnClickListener { open(item, this.items) }
            }
        }
    }

    /**
     * newsLayout1 wins when both subtypes are present. With newsLayout3 only position 0 is large,
     * and with neither every post is a row.
     */
    private fun isLarge(position: Int): Boolean {
        return when {
            subtypes.contains("newsLayout1") -> true
            subtypes.contains("newsLayout3") -> position == 0
            else -> false
        }
    }

    private fun open(item: OCVItem, items: Vector<OCVItem>) {
        // The page gets a copy of the list. adFeed is passed only when extend is true and is null
        // otherwise.
        mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(OCVArgs(
            SerialPair("title", header),
            SerialPair("item", item),
            SerialPair("items", Vector(items)),
            SerialPair("showDate", item.date != null),
            SerialPair("showTime", !subtypes.contains("showDate")),
            SerialPair("subtypes", subtypes),
            SerialPair("newsLayout", true),
            SerialPair("detailButton", arguments["detailButton"] as DetailButton?),
            SerialPair("showButton", item.hasButton()),
            SerialPair("formAutofillFieldID", arguments["formAutofillFieldID"] as Serializable?),
            SerialPair("adFeed", if (extend) arguments["adFeed"] as Serializable? else null),
            SerialPair("extend", extend)
        ), mAct))
    }

    override fun onClick(v: View) {
    }

    class NewsViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var title: TextView? = null
        var date: TextView? = null
        var summary: TextView? = null
        var image: ImageView? = null

        override fun bindViews() {
            title = itemView.findViewById(R.id.news_item_title)
            date = itemView.findViewById(R.id.news_item_date)
            summary = itemView.findViewById(R.id.news_item_summary)
            image = itemView.findViewById(R.id.news_item_image)
        }
    }

    companion object {
        fun newInstance(activity: CoordinatorActivity?, args: OCVArgs): BaseFragment {
            val fragment = NewsBlogFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
