/*
 * Shows a calendar feed as a date-sorted list with sticky day headers, a search bar and a
 * tap-through to an event's detail screen. onViewInflated sets up the views and calls parseFeed,
 * which starts a GET whose result goes to FeedReturnDelegate. getCalenderFeed turns JSON into
 * items, and postProcess converts their epoch-second dates to local times, sorts them and inserts
 * one header per day into the shared items field. bind needs items to have been set by then; it
 * builds the EventAdapter, attaches the search watcher and scrolls to the event nearest the
 * current time.
 */
package com.norvario.core.features.calendar

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.error.OCVLog
import com.norvario.core.models.OCVCalendarHeader
import com.norvario.core.models.OCVCalendarItem
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException
import java.io.Serializable
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.Vector
import net.steamcrafted.materialiconlib.MaterialDrawableBuilder
import net.steamcrafted.materialiconlib.MaterialIconView

class CalendarFragment : OCVFragment() {

    /**
     * Flattened list of day headers and events built by postProcess; while it is null, bind only
     * stops the loading indicator.
     */
    var items: Vector<OCVCalendarItem>? = null

    var calendarList: RecyclerView? = null

    var emptyDataTitle: TextView? = null

    /**
     * Taps are handled per row in EventAdapter.onBind, so this stays empty.
     */
    override fun onClick(v: View) {

    }

    /**
     * The views must be looked up before parseFeed runs, because the feed result eventually
     * reaches bind, which uses them.
     */
    override fun onViewInflated() {
        this.emptyDataTitle = findViewById(R.id.no_entries)
        val searchBar = findViewById<LinearLayout>(R.id.searchBar)
        (searchBar.findViewById<View>(R.id.searchIcon) as MaterialIconView)
                .setIcon(MaterialDrawableBuilder.IconValue.TABLE_SEARCH)
        searchBar.setBackgroundColor(mAct.getNavBarColor())
        calendarList = findViewById(R.id.calendar_list)
        parseFeed()
    }

    fun parseFeed(){
        mAct.startLoading()
        // The "feed" argument must be a String; the cast throws if it is missing or has another
        // type.
        val feed = arguments.get("feed") as String
        mAct.apiCoordinator.GET(feed, FeedReturnDelegate(this), null,
                ArrayList(), "")
    }

    /**
     * Stops the loading indicator first, so a null list or RecyclerView still ends in a finished
     * state, just without rows.
     */
    fun bind() {
        mAct.stopLoading()
        val search = findViewById<EditText>(R.id.search)
        calendarList?.let {rv ->
            items?.let {oItems ->
                val calAdapter = EventAdapter(mAct, rv, oItems, -1)
                val layoutManager = StickyLayoutManager(context, calAdapter)
                rv.adapter = calAdapter
                rv.layoutManager = layoutManager
                // Each change to the search text goes to SearchTextWatcher with this adapter,
                // whose inFilter decides which rows match.
                search.addTextChangedListener(SearchTextWatcher(calAdapter))
                if (oItems.isNotEmpty()){
                    // The index counts header rows too, so the scroll lands on the event row
                    // itself and the sticky header above it shows its day.
                    rv.scrollToPosition(oItems.indexOf(getEventClosestToToday()))
                }
            }
        }
    }

    /**
     * Starts from the first row, which after postProcess is a header. A closest row with a null
     * startDateRaw is replaced by the next row whatever its value, and rows without a start are
     * skipped. Example: rows at 100, 200 and 400 seconds with now at 180 pick 200, because 20 is
     * less than 80.
     */
    private fun getEventClosestToToday(): OCVCalendarItem {
        var closest = items!![0]
        items!!.forEach { current ->
            if (closest.startDateRaw == null) {
                closest = current
                return@forEach
            }
            if (current.startDateRaw == null)
                return@forEach
            if (isEventDateCloser(current, closest))
                closest = current
        }
        return closest
    }

    /**
     * The comparison is strict, so when two events are equally far from now, the earlier one in
     * the list stays closest.
     */
    private fun isEventDateCloser(item: OCVCalendarItem, closest: OCVCalendarItem): Boolean {
        // start dates are epoch seconds
        val current: Long = System.currentTimeMillis() / 1000
        return Math.abs(item.startDateRaw!! - current) < Math.abs(closest.startDateRaw!! - current)
    }

    /**
     * Builds a Moshi instance with the Kotlin reflection adapter on every call. Malformed JSON
     * throws IOException to the caller, and a JSON literal null returns null.
     */
    @Throws(IOException::class)
    fun getCalenderFeed(json: String): MutableList<OCVCalendarItem>? {
        val type = Types.newParameterizedType(MutableList::class.java, OCVCalendarItem::class.java)
        val moshi = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()


        val adapter: JsonAdapter<MutableList<OCVCalendarItem>> = moshi.adapter(type)
        return adapter.fromJson(json)
    }
    fun postProcess(parsedItems: MutableList<OCVCalendarItem>?){
        // A null list leaves any existing items unchanged.
        if (parsedItems == null) return
        parsedItems.forEach { item ->
            item.startDateProcessed = OffsetDateTime.ofInstant(
                    Instant.ofEpochSecond(item.startDateRaw!!),
                    ZoneId.systemDefault())
            // The end date is optional, unlike the start date, which is force-unwrapped just
            // above.
            item.endDateProcessed = item.endDateRaw?.let {
                OffsetDateTime.ofInstant(
                        Instant.ofEpochSecond(it),
                        ZoneId.systemDefault())
            }
        }
        val newItems = ArrayList<OCVCalendarItem>()
        // A start date is required: a null startDateRaw throws here before any sorting happens,
        // while a missing end date leaves endDateProcessed null. Times are converted in the
        // device's current zone, so day grouping follows local time.
        val sorted = parsedItems.sortedBy { it.startDateProcessed }
        // a header item is inserted before the first event of each day
        sorted.forEachIndexed { i, item ->
            val format = DateTimeFormatter.ofPattern("EEEE, MMMM dd", Locale.getDefault())
            // ISO local dates serve only as day keys for comparison; the display title uses the
            // locale pattern above.
            val f = DateTimeFormatter.ISO_LOCAL_DATE
            val currentDate: String? = item.startDateProcessed?.format(f)
            val prevDate: String? = sorted.getOrNull(i - 1)?.startDateProcessed?.format(f)
            // Example: events at 09:00 and 15:00 on one local day and 10:00 the next day give
            // header, event, event, header, event.
            if (i == 0 || currentDate != prevDate) {
                val header = OCVCalendarHeader()
                header.isHeader = true
                // The header title is the weekday, month name and day in the default locale, and
                // the header is added only if that text exists.
                item.startDateProcessed?.format(format)?.let {
                    header.title = it
                    newItems.add(header)
                }
            }
            newItems.add(item)
        }
        // Replaces the whole list, so a second call never adds rows to an older result.
        items = Vector(newItems)
    }

    override fun setLayoutID() {
        layoutID = R.layout.calendar_frag
    }

    /**
     * Row view type 1 is a header and 0 is an event; as a StickyHeaderHandler, it lets header rows
     * pin to the top while their events scroll.
     */
    internal inner class EventAdapter(context: Context?,
                                      recyclerView: RecyclerView,
                                      items: Vector<OCVCalendarItem>,
                                      layoutId: Int
                                      ) : BaseAdapter<EventHolder, OCVCalendarItem>(context, recyclerView, items, layoutId), StickyHeaderHandler {
        override fun getItemViewType(position: Int): Int {
            return if ((items?.get(position) as OCVCalendarItem).isHeader) 1 else 0
        }

        /**
         * HeaderHolder extends EventHolder, so both row kinds fit the one holder type the adapter
         * is declared with.
         */
        override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): EventHolder {
            return if (viewType == 0) {
                EventHolder(LayoutInflater.from(mAct).inflate(R.layout.calendar_item, parent, false))
            } else {
                HeaderHolder(LayoutInflater.from(mAct).inflate(R.layout.section_header, parent, false))
            }
        }

        /**
         * Matches without regard to case on title, description, address or the start month name in
         * the default locale; a filter of "mar" matches an event starting in March.
         */
        override fun inFilter(item: OCVCalendarItem, filter: String): Boolean {
            val df = DateTimeFormatter.ofPattern("MMMM", Locale.getDefault())
            val month = item.startDateProcessed?.format(df)
            item.title?.let {
                if (it.lowercase(Locale.ENGLISH).contains(filter.lowercase(Locale.ENGLISH)))
                    return true
            }
            item.description?.let {
                if (it.lowercase(Locale.ENGLISH).contains(filter.lowercase(Locale.ENGLISH)))
                    return true
            }
            return item.address.lowercase(Locale.ENGLISH).contains(filter.lowercase(Locale.ENGLISH)) ||
                    month?.let {
                        it.lowercase(Locale.ENGLISH).contains(filter.lowercase(Locale.ENGLISH))
                    } ?: false
        }

        /**
         * This list is what StickyHeaderHandler reads to find which rows are headers.
         */
        override fun getAdapterData(): MutableList<*>? {
            return items
        }

        override fun onBind(vh: EventHolder?, event: OCVCalendarItem, position: Int) {
            // Times use US patterns, giving text such as "9:05 PM" whatever the device language.
            val f = DateTimeFormatter.ofPattern("h:mm a", Locale.US)
            val f2 = DateTimeFormatter.ofPattern("h:mm a", Locale.US)
            val f3 = DateTimeFormatter.ofPattern(", MMM dd", Locale.US)
            if (event.isHeader) {
                val holder: HeaderHolder = (vh as HeaderHolder)
                // The header text takes the "primary" preference colour, white by default; a light
                // colour is replaced by dark gray so it stays readable.
                val tColor = Color.parseColor(mAct.getPreferences().getString("primary", "#FFFFFF"))
                if (mAct.isLightColor(tColor))
                    holder.title!!.setTextColor(Color.DKGRAY)
                else holder.title!!.setTextColor(tColor)
                holder.title!!.text = event.title
            } else {
                // The ad feed is passed on only when extend is set; otherwise the detail screen
                // gets null for it.
                vh!!.itemView.setOnClickListener {
                    mAct.fragmentCoordinator.newFragment(CalendarDetailFragment.newInstance(
                            OCVArgs(
                                    SerialPair("title", "Calendar Event"),
                                    SerialPair("item", event),
                                    SerialPair("adFeed", if (extend) this@CalendarFragment.arguments.get("adFeed") as Serializable? else null),
                                    SerialPair("extend", extend)
                            ),
                            mAct))
                }
                // With an end date, the text has the start time, the end time, the zone's short
                // name and the end's month and day; the zone name uses daylight time if it is in
                // effect at the start instant. Without an end date, only the start time is shown.
                val tm = TimeZone.getDefault()
                var dateTime = "" + event.startDateProcessed!!.format(f)
                if (event.endDateProcessed != null) {
                    dateTime = (dateTime + " - " + event.endDateProcessed!!.format(f2) + " ("
                            + tm.getDisplayName(tm.inDaylightTime(Date(event.startDateRaw!! * 1000)), TimeZone.SHORT) + ")"
                            + (event.endDateProcessed!!.format(f3)))
                }
                vh.dateTime!!.text = dateTime
                vh.title!!.text = event.title

                // Category names map to fixed colours, and an unknown or null category gives
                // white. The tint is applied over the existing background, and any failure, such
                // as a missing type view, is logged while the row still shows.
                try {
                    val backgroundDrawable = vh.type!!.background
                    val setColor: Int
                    when (event.type?.category) {
                        "red" -> setColor = Color.parseColor("#E8384F")
                        "orange" -> setColor = Color.parseColor("#FDAE33")
                        "yellow" -> setColor = Color.parseColor("#EECC16")
                        "green" -> setColor = Color.parseColor("#62BB35")
                        "blue" -> setColor = Color.parseColor("#41788C")
                        "purple" -> setColor = Color.parseColor("#7F007F")
                        "pink" -> setColor = Color.parseColor("#EA4E9D")
                        "brown" -> setColor = Color.parseColor("#8B4513")
                        "black" -> setColor = Color.parseColor("#000000")
                        "white" -> setColor = Color.parseColor("#FFFFFF")
                        "gray" -> setColor = Color.parseColor("#8D9F9B")
                        else ->
                            setColor = Color.parseColor("#FFFFFF")
                    }
                    backgroundDrawable.setColorFilter(setColor, PorterDuff.Mode.SRC_ATOP)
                    vh.type!!.background = backgroundDrawable
                } catch (e: Exception) {
                    OCVLog.d("OCV - Calendar Bind Error", "Could not buildLayout type color")
                }
            }
        }
    }

    /**
     * Lookups of the time and type views are wrapped so that a layout without them does not stop
     * binding; the fields then stay null.
     */
    internal open class EventHolder(itemView: View?) : BaseViewHolder(itemView) {
        open var title: TextView? = null
        var dateTime: androidx.appcompat.widget.AppCompatTextView? = null
        var type: View? = null
        override fun bindViews() {
            this.title = itemView.findViewById(R.id.event_title)
            try {

                this.dateTime = itemView.findViewById(R.id.event_time)
                this.type = itemView.findViewById(R.id.event_type_bg)
            } catch (ignore: Exception) {
            }

        }
    }

    /**
     * Points title at the header layout's own text view, so onBind writes day titles there.
     */
    private class HeaderHolder(itemView: View) : EventHolder(itemView) {
        override var title: TextView? = itemView.findViewById(R.id.header_title_tv)

    }

    companion object {
        /**
         * Keeps the activity on the fragment and stores args in the bundle under "args".
         */
        fun newInstance(args: OCVArgs?, activity: CoordinatorActivity): BaseFragment {
            val fragment: BaseFragment = CalendarFragment()
            fragment.coordinatorAct = activity
            val bundle = Bundle()
            bundle.putSerializable("args", args as Serializable?)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
