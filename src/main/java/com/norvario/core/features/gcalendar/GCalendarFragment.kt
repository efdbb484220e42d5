/*
 * Fetches the feed URL through apiCoordinator.GET, parses the JSON with Moshi into calendar items
 * and binds them to a RecyclerView. On success the raw JSON is cached before binding. On a request
 * error the cached JSON is parsed instead, and a cache notice or an error toast is shown. A
 * response that cannot be parsed goes down the same error path. Every bind stops the loading
 * indicator and switches between the list and the empty message.
 */
package com.norvario.core.features.gcalendar

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.error.OCVLog
import com.norvario.core.features.calendar.CalendarDetailFragment
import com.norvario.core.models.OCVCalendarItem
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.Serializable
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.Vector

/**
 * The events of the calendar feed at "feed" (a JSON array of events, dates in epoch seconds), in
 * start order. A tap opens the event's detail screen; with no events, emptyDataTitle is shown.
 * The last good feed is cached under ("gcalendar", feed) for offline use.
 */
class GCalendarFragment : OCVFragment() {

    private lateinit var list: RecyclerView
    private lateinit var empty: TextView

    override fun setLayoutID() {
        layoutID = R.layout.gcalendar_frag
    }

    override fun onViewInflated() {
        list = findViewById(R.id.gcalendar_list)
        empty = findViewById(R.id.gcalendar_empty)
        // A blank emptyDataTitle falls back to a fixed message. Otherwise it is parsed as HTML, so
        // markup in the argument is rendered.
        val emptyTitle = arguments["emptyDataTitle"] as String?
        empty.text = if (mAct.isNullOrEmpty(emptyTitle)) "There are no upcoming events."
        else HtmlCompat.fromHtml(emptyTitle!!, HtmlCompat.FROM_HTML_MODE_LEGACY)
        list.layoutManager = LinearLayoutManager(mAct)

        val feed = arguments["feed"] as String?
        if (mAct.isNullOrEmpty(feed)) {
            bind(Vector())
            return
        }
        mAct.startLoading()
        mAct.apiCoordinator.GET(feed, object : ReturnDelegate<String> {
            override fun receive(value: String?) {
                val events = value?.let { parse(it) }
                if (events == null) {
                    // This calls the delegate's own error override, so an unreadable response
                    // falls back to the cache just as a failed request does.
                    error("The calendar feed could not be read")
                    return
                }
                // Only JSON that parsed is cached, so the fallback never reads back a response
                // that could not be parsed.
                mAct.transactionCoordinator.cache("gcalendar", feed, value)
                // List updates are posted to the UI thread, since the delegate's callbacks are not
                // assumed to run on it.
                mAct.runOnUiThread { bind(events) }
            }

            override fun error(error: String?) {
                OCVLog.e("OCV - Calendar", error)
                // The cache is parsed with the same rules as a live response. A missing or
                // unreadable entry gives null, which leads to the toast and an empty list.
                val cached = (mAct.transactionCoordinator.load("gcalendar", feed) as String?)?.let { parse(it) }
                mAct.runOnUiThread {
                    if (cached != null) mAct.showCacheMessage()
                    else mAct.displayToast("There was an error loading the calendar. Please try again later.")
                    bind(cached ?: Vector())
                }
            }
        }, null, ArrayList(), "")
    }

    /**
     * Null when the JSON cannot be read. Events without a start date are left out.
     */
    private fun parse(json: String): Vector<OCVCalendarItem>? {
        // Any exception while building the adapter or reading the JSON is logged and turned into
        // null, which callers treat as an unreadable feed.
        return try {
            val type = Types.newParameterizedType(List::class.java, OCVCalendarItem::class.java)
            val adapter: JsonAdapter<List<OCVCalendarItem>> =
                Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(type)
            val events = adapter.fromJson(json) ?: return null
            // Epoch seconds are converted in the device's time zone. A startDateRaw of 3600 is
            // 01:00 UTC and is shown at the matching local time.
            val zone = ZoneId.systemDefault()
            // Undated events are dropped before conversion, which is what makes the !! on
            // startDateRaw below hold.
            val dated = events.filter { it.startDateRaw != null }
            dated.forEach { event ->
                event.startDateProcessed = OffsetDateTime.ofInstant(Instant.ofEpochSecond(event.startDateRaw!!), zone)
                event.endDateProcessed = event.endDateRaw?.let { OffsetDateTime.ofInstant(Instant.ofEpochSecond(it), zone) }
            }
            // Sorted ascending by raw start seconds. sortedBy is stable, so events with equal
            // starts keep their feed order.
            Vector(dated.sortedBy { it.startDateRaw })
        } catch (e: Exception) {
            OCVLog.e("OCV - Calendar", "Calendar feed parse error: ${e.message}")
            null
        }
    }

    /**
     * Builds a new adapter object on every call and hands it the list view at construction; no
     * reference to it is kept here.
     */
    private fun bind(events: Vector<OCVCalendarItem>) {
        mAct.stopLoading()
        list.visibility = if (events.isEmpty()) View.GONE else View.VISIBLE
        empty.visibility = if (events.isEmpty()) View.VISIBLE else View.GONE
        // English patterns give the weekday, abbreviated month, day and year, then a 12-hour time
        // with AM or PM.
        val day = DateTimeFormatter.ofPattern("EEE, MMM d, yyyy", Locale.ENGLISH)
        val time = DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)
        object : BaseAdapter<EventViewHolder, OCVCalendarItem>(mAct, list, events, R.layout.gcalendar_item) {
            override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
                return EventViewHolder(getView(parent))
            }

            override fun onBind(holder: EventViewHolder, item: OCVCalendarItem, position: Int) {
                holder.title?.text = item.title
                val start = item.startDateProcessed
                val end = item.endDateProcessed
                // With no start the time is blank. With no end it shows the day and start time.
                // Otherwise it shows the start's day with start and end times, and the end's own
                // date is not shown.
                holder.time?.text = when {
                    start == null -> ""
                    end == null -> start.format(day) + " · " + start.format(time)
                    else -> start.format(day) + " · " + start.format(time) + " – " + end.format(time)
                }
                holder.location?.text = item.address
                // A blank address hides the location row instead of leaving an empty line.
                holder.location?.visibility = if (item.address.isBlank()) View.GONE else View.VISIBLE
                holder.itemView.setOnClickListener {
                    // The detail screen gets this event object and the extend flag. The ad feed is
                    // forwarded only when extend is set, and is null otherwise.
                    mAct.fragmentCoordinator.newFragment(CalendarDetailFragment.newInstance(OCVArgs(
                        SerialPair("title", "Calendar Event"),
                        SerialPair("item", item),
                        SerialPair("adFeed", if (extend) arguments["adFeed"] as Serializable? else null),
                        SerialPair("extend", extend)
                    ), mAct))
                }
            }
        }
    }

    override fun onClick(v: View) {
    }

    /**
     * The view fields stay null until bindViews looks them up, which is why onBind writes through
     * ?.
     */
    class EventViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var title: TextView? = null
        var time: TextView? = null
        var location: TextView? = null

        override fun bindViews() {
            title = itemView.findViewById(R.id.gcalendar_item_title)
            time = itemView.findViewById(R.id.gcalendar_item_time)
            location = itemView.findViewById(R.id.gcalendar_item_location)
        }
    }

    companion object {
        /**
         * Attaches the activity and stores args under "args" in the fragment's argument bundle.
         */
        fun newInstance(activity: CoordinatorActivity?, args: OCVArgs): BaseFragment {
            val fragment = GCalendarFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
