/*
 * Shows a calendar summary with two cards: a "Today" card for the event nearest to now when it
 * starts today, and a "Next Event" card for the nearest event that has not yet started.
 * onViewInflated reads a feed from the arguments and binds the views through initializer. When the
 * feed has a URL, parseMe fetches it, decodes the JSON list with Moshi on the UI thread and passes
 * it to updateTheUI. updateTheUI picks events with getEventClosestToToday and isEventDateCloser,
 * then fills the cards with text from formatTheDateTime and getCorrectDateFormat. Tapping the
 * layout opens the full calendar, and returning from it runs the whole load again.
 */
package com.norvario.core.widget.views

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.features.calendar.CalendarFragment
import com.norvario.core.models.OCVCalendarItem
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import com.norvario.core.widget.models.CalendarWidgetFeed
import com.norvario.core.widget.models.getCalendarFeed
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.lang.reflect.ParameterizedType
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs

/**
 * The view maps stay null until initializer runs, so every view access uses ?. and does nothing
 * before then.
 */
class CalendarWidget : OCVFragment() {

    private val TAG: String = "CalendarWidget - "

    // Layout (root)
    private var mainLayout: LinearLayout? = null

    // CardViews
    private var cardViews: MutableMap<String, CardView>? = null
    private var cardViewLinearLayouts: MutableMap<String, LinearLayout>? = null

    // TextViews
    private var textViews: MutableMap<String, TextView>? = null


    override fun onViewInflated() {
        if (arguments == null) return
        // The "payload" entry must be a String: a missing or differently typed value makes this
        // cast throw before any view is bound.
        val feed: CalendarWidgetFeed = getCalendarFeed(arguments?.get("payload") as String)
        // Views are bound before the URL check, so the layout becomes visible even when there is
        // no feed to load.
        initializer()
        if (feed.url.isNullOrEmpty()) {
            Log.d(TAG, "onViewInflated: feed.url is null/empty")
        } else {
            parseMe(feed)
        }
    }

    private fun updateTheUI(events: List<OCVCalendarItem>, url: String) {
        val listOfEvents = ArrayList<OCVCalendarItem>()
        listOfEvents.addAll(events)

        // The nearest event may lie in the past or the future, since closeness is an absolute
        // distance from now. It is removed before the second search so that the second pick is a
        // different entry, and the second pick is made among events that have not started.
        var firstEvent = getEventClosestToToday(listOfEvents)
        listOfEvents.remove(firstEvent)
        // Start values are in seconds, so they are scaled by 1000 to compare with the clock;
        // events with a null start are kept.
        listOfEvents.removeAll { it.startDateRaw != null && it.startDateRaw!! * 1000 < System.currentTimeMillis() }
        var secondEvent = if (listOfEvents.isEmpty()) null else getEventClosestToToday(listOfEvents)
        listOfEvents.clear()


        // firstEvent is non-null here because parseMe only calls this with a non-empty list. A
        // missing start or end makes the !! throw, and parseMe's catch block logs it.
        var dateBegin1 = Date(firstEvent!!.startDateRaw!! * 1000)
        var dateEnd1 = Date(firstEvent.endDateRaw!!  * 1000)
        val todayFormattedVar = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
        var isTodayShown = false

        textViews?.get("leftTitle")?.text = "Today"

        val todayFormatted = todayFormattedVar.format(Calendar.getInstance().time)
        // Days are compared as yyyyMMdd strings in the device's default time zone. The left card
        // is shown only when the nearest event starts today, and then the right card moves on to
        // the second pick, as it does when the nearest event has already started.
        if (todayFormatted != todayFormattedVar.format(dateBegin1)) {
            cardViews?.get("left")?.visibility = View.GONE
            // For example, at 00:30 an event that began at 23:00 the day before falls on another
            // day, so the left card is hidden and the right card takes the second pick. An event
            // on a later day stays as firstEvent for the right card.
            if (dateBegin1.time < System.currentTimeMillis()) firstEvent = secondEvent
        }else{
            isTodayShown = true

            // A start after the end shows an error in place of the time range.
            if (dateBegin1 > dateEnd1) {
                textViews?.get("leftDate")?.text = "Error:"
                textViews?.get("leftDescription")?.text = "Dates are wrong"
            } else {
                textViews?.get("leftDate")?.text = formatTheDateTime(firstEvent) ?: "Dates are wrong"
                textViews?.get("leftDescription")?.text = firstEvent.title
            }

            // The left card now holds the nearest event, so the right card moves on to the second
            // pick.
            firstEvent = secondEvent
        }

        textViews?.get("rightTitle")?.text = "Next Event"

        // A null pick becomes epoch 0, which the next check always treats as past.
        dateBegin1 = Date(if (firstEvent == null) 0L else firstEvent.startDateRaw!!  * 1000)
        dateEnd1 = Date(if (firstEvent == null) 0L else firstEvent.endDateRaw!! * 1000)

        if (dateBegin1.time < Calendar.getInstance().timeInMillis)
        {
            if(isTodayShown)
            {
                // With the left card already filled and nothing upcoming, the right card is hidden
                // instead of showing the placeholder.
                cardViews?.get("right")?.visibility = View.GONE
            }else{
                textViews?.get("rightDate")?.text = ""
                textViews?.get("rightDescription")?.text = "<No Upcoming Events>"
            }
        }else{
            if (dateBegin1 > dateEnd1) {
                textViews?.get("rightDate")?.text = "Error:"
                textViews?.get("rightDescription")?.text = "Dates are wrong"
            } else {
                textViews?.get("rightDate")?.text = formatTheDateTime(firstEvent!!)
                textViews?.get("rightDescription")?.text = firstEvent!!.title
            }
        }

        mainLayout?.let {
            it.setOnClickListener(View.OnClickListener {
                val args = OCVArgs(
                    SerialPair("title", "Calendar"),
                    SerialPair("toolbar", true),
                    SerialPair("feed", url)
                )
                val fragment = CalendarFragment.newInstance(args, mAct)
                // When the calendar fragment is popped, onViewInflated runs again, rebinding the
                // views and fetching the feed anew.
                mAct.fragmentCoordinator.addOnFragmentPoppedListener({ this.onViewInflated() }, fragment)
                mAct.fragmentCoordinator.newFragment(fragment)
            })
        }
    }

    /**
     * Builds the time text for one event, or returns null. Start and end on the same day with
     * different values give "begin - end", for example "9:00 AM - 11:00 AM" when the event is
     * today. An end of 0 (or equal to the start) on a different day gives only the start. An end
     * on a later day gives a range with full dates. An end on an earlier day matches no branch and
     * returns null.
     */
    private fun formatTheDateTime(event: OCVCalendarItem): String? {
        val dateBegin1 = Date(event.startDateRaw!! * 1000)
        val dateEnd1 = Date(event.endDateRaw!!  * 1000)

        val todayFormattedVar = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)

        val endDateCal = Calendar.getInstance()
        val beginDateCal = Calendar.getInstance()

        beginDateCal.timeInMillis = event.startDateRaw!!* 1000
        endDateCal.timeInMillis = event.endDateRaw!! * 1000

        var theDates: String? = null

        if ((todayFormattedVar.format(dateEnd1).equals(todayFormattedVar.format(dateBegin1))) && event.startDateRaw != event.endDateRaw) {
            theDates = getCorrectDateFormat(beginDateCal.time).format(beginDateCal.time) + " - " + getCorrectDateFormat(endDateCal.time).format(endDateCal.time)
        } else if (event.endDateRaw == null || event.endDateRaw == 0.toLong() || event.startDateRaw == event.endDateRaw){
            theDates = getCorrectDateFormat(beginDateCal.time).format(beginDateCal.time)
        } else if (todayFormattedVar.format(dateEnd1) > todayFormattedVar.format(dateBegin1) && (todayFormattedVar.format(dateEnd1) != todayFormattedVar.format(dateBegin1))) {
            theDates = getCorrectDateFormat(beginDateCal.time).format(beginDateCal.time) + " - " + getCorrectDateFormat(endDateCal.time).format(endDateCal.time)
        }

        return theDates
    }

    // returns correct date format based on the Date passed in
    private fun getCorrectDateFormat(date: Date): SimpleDateFormat
    {
        val todayCal = Calendar.getInstance()

        val todayFormattedVar = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
        val timeFormat: SimpleDateFormat = SimpleDateFormat("h:mm aa", Locale.ENGLISH)
        val dateFormat: SimpleDateFormat = SimpleDateFormat("EEE, MMMM d 'at' h:mm aa", Locale.ENGLISH)

        return if ((todayFormattedVar.format(todayCal.time)).equals(todayFormattedVar.format(date))) timeFormat else dateFormat
    }

    // finds the event whose start date is closest to now
    private fun getEventClosestToToday(events: ArrayList<OCVCalendarItem>?): OCVCalendarItem? {
        // get(0) throws on an empty list, so updateTheUI checks isEmpty before the second search.
        var closeDateFromToday: OCVCalendarItem? = events?.get(0)

        if (events != null) {
            for (event in events) {
                // A current pick with a null start is replaced by the next event whatever that
                // event's start is. If every start is null, the last event is returned.
                if (closeDateFromToday?.startDateRaw != null) {
                    if ((event.startDateRaw != null) && isEventDateCloser(event, closeDateFromToday)) {
                        closeDateFromToday = event
                    }
                } else {
                    closeDateFromToday = event
                }
            }
        }
        return closeDateFromToday
    }

    private fun isEventDateCloser(item: OCVCalendarItem, closest: OCVCalendarItem): Boolean {
        val todayRaw = System.currentTimeMillis()
        val itemDistance = abs(item.startDateRaw!! * 1000 - todayRaw)
        val closestDistance = abs(closest.startDateRaw!! * 1000 - todayRaw)
        // The comparison is strict, so on equal distances the earlier event in the list is kept.
        return itemDistance < closestDistance
    }

    private fun parseMe(feed: CalendarWidgetFeed) {
        mAct.apiCoordinator.GET(feed.url!!, object : ReturnDelegate<String> {
            override fun receive(value: String) {
                // The body runs on the UI thread because updateTheUI changes views.
                mAct.runOnUiThread(Runnable {
                    try {
                        val listToBeAdded = getCalendarUrl(value)
                        // A null or empty list leaves the cards as the layout defines them.
                        if (!listToBeAdded.isNullOrEmpty()) {
                            updateTheUI(listToBeAdded, feed.url)
                        }
                    } catch (e: Exception) {
                        Log.d(TAG, "parseMe() - receive: $e")
                    }
                })
            }

            override fun error(error: String) {
                // On a network error only a toast is shown, and the cards are left unchanged.
                mAct.displayToast("There was an error getting the content. Check your internet connection and make sure your app is up-to-date.")
            }
        }, null, ArrayList(), "")
    }

    // parse available events JSON list
    private fun getCalendarUrl(json: String): List<OCVCalendarItem>? {
        // A new Moshi instance with the Kotlin reflection adapter is built on each call.
        val type: ParameterizedType =
            Types.newParameterizedType(List::class.java, OCVCalendarItem::class.java)
        val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
        val jsonAdapter: JsonAdapter<List<OCVCalendarItem>> = moshi.adapter(type)
        // The JSON literal null yields null, and malformed JSON throws into parseMe's catch block.
        return jsonAdapter.fromJson(json)
    }

    private fun initializer() {
        // The string keys here must match the ones that updateTheUI reads. A missing key makes
        // that update silently do nothing.
        mainLayout = findViewById(R.id.layout1)
        cardViews = mutableMapOf(
            "left" to findViewById(R.id.cardViewLeft1),
            "right" to findViewById(R.id.cardViewRight1)
        )
        cardViewLinearLayouts = mutableMapOf(
            "left" to findViewById(R.id.leftCardCoverLL1),
            "right" to findViewById(R.id.rightCardCoverLL1)
        )

        textViews = mutableMapOf(
            "header" to findViewById(R.id.mainTitleTV1),
            "leftTitle" to findViewById(R.id.titleLTV1),
            "leftDate" to findViewById(R.id.dateLTV1),
            "leftDescription" to findViewById(R.id.descriptionLTV),
            "rightTitle" to findViewById(R.id.titleRTV1),
            "rightDate" to findViewById(R.id.dateRTV1),
            "rightDescription" to findViewById(R.id.descriptionRTV1)
        )

        mainLayout?.let {
            it.visibility = View.VISIBLE
        }
    }

    override fun setLayoutID() {
        // The ids looked up in initializer belong to this layout.
        layoutID = R.layout.calendar_widget_layout
    }

    override fun onClick(v: View?) {}

    companion object {

        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment: BaseFragment = CalendarWidget()
            fragment.setCoordinatorAct(activity)
            val responseArgs = Bundle()
            responseArgs.putSerializable("args", args)
            fragment.setArguments(responseArgs)
            return fragment
        }
    }
}
