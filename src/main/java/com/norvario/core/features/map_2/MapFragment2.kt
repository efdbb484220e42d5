/*
 * Shows a downloaded map feed in a two-page pager, with a map page at position 0 and a list page
 * at position 1. When the "subtypes" argument contains "v3", the download yields a list of V3
 * points, which is rebuilt into a V4 feed with filters, pin types, points, tags and a date range;
 * otherwise a V4 feed is downloaded and post-processed in place. Either path stores the result in
 * feed on the UI thread and then calls bind, which gives the same feed object to both pages. The
 * menu item and the floating button both switch pages through togglePager. The page-change
 * listener writes the selected page into feed.pager and swaps the icons to show the other page.
 */
package com.norvario.core.features.map_2

import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.util.Pair
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.error.OCVLog
import com.norvario.core.models.MapFilter
import com.norvario.core.models.MapPoint
import com.norvario.core.models.MapTag
import com.norvario.core.models.MapV3Point
import com.norvario.core.models.MapV4Feed
import com.norvario.core.models.PinType
import com.norvario.core.parsers.MapV3Controller
import com.norvario.core.parsers.MapV4Controller
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import java.util.Locale
import java.util.Vector
import net.steamcrafted.materialiconlib.MaterialDrawableBuilder
import net.steamcrafted.materialiconlib.MaterialIconView
import net.steamcrafted.materialiconlib.MaterialMenuInflater

class MapFragment2 : OCVFragment() {

    /**
     * Assigned only when onViewInflated runs without saved state; bind and togglePager both rely
     * on it.
     */
    private lateinit var pager:ViewPager
    /**
     * Set in onCreateOptionsMenu and read by the page-change listener, so the options menu must
     * exist before a page is selected.
     */
    private lateinit var menu: Menu
    /**
     * Set by whichever download path runs, then shared by both pages; its pager field tracks the
     * page currently shown.
     */
    private lateinit var feed: MapV4Feed
    /**
     * "v3" picks the download path and "list" makes the list page the starting page.
     */
    private lateinit var subtypes: ArrayList<String>

    /**
     * Lazy, so the view lookup waits until first use, after the layout is inflated.
     */
    private val fabToggle:MaterialIconView by lazy {
        findViewById(R.id.fab_toggle) as MaterialIconView
    }

    override fun setLayoutID() {
        layoutID = R.layout.map_main_frag
    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val mapFragment2 = MapFragment2()
            mapFragment2.setCoordinatorAct(activity)

            val bundle = Bundle()
            // The arguments are stored as a Serializable under the "args" key.
            bundle.putSerializable("args", args)

            mapFragment2.setArguments(bundle)

            return mapFragment2
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps this instance, including feed, across configuration changes.
        retainInstance = true
        // Without this, onCreateOptionsMenu is never called.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        this.menu = menu

        try {

            // The resolved theme color is read from value.data and used for every toggle icon.
            var value = TypedValue()
            mAct.theme.resolveAttribute(R.attr.foregroundColor, value, true)
            val iconColor = value.data

            MaterialMenuInflater
                    .with(context)
                    .setDefaultColor(iconColor)
                    .inflate(R.menu.menu_map2, menu)

            // Returning false leaves the click unconsumed, so normal menu handling still
            // continues.
            val menuItemClick = MenuItem.OnMenuItemClickListener {
                when (it.itemId) {
                    R.id.menu_view_toggle -> {
                        // Toggling is ignored while the activity reports loading, for example
                        // during a download.
                        if (!mAct.isLoading) {
                            togglePager()
                        }
                    }
                }

                false
            }

            menu.findItem(R.id.menu_view_toggle).setOnMenuItemClickListener(menuItemClick)
            // The icon shows the page the toggle leads to: MAP while the list page (1) is shown,
            // MENU otherwise. Reading feed before a download has stored it throws, and the catch
            // below logs that as a menu failure.
            if(feed.pager == 1) {
                menu.findItem(R.id.menu_view_toggle).icon = MaterialDrawableBuilder.with(mAct)
                        .setIcon(MaterialDrawableBuilder.IconValue.MAP)
                        .setColor(iconColor)
                        .build()
            } else {
                menu.findItem(R.id.menu_view_toggle).icon = MaterialDrawableBuilder.with(mAct)
                        .setIcon(MaterialDrawableBuilder.IconValue.MENU)
                        .setColor(iconColor)
                        .build()
            }
        } catch (ex: Exception) {
            Log.e("OCV - Layout Error", "Menu failed to inflate")
        }
    }

    override fun onViewInflated() {
        subtypes = arguments.get("subtypes") as ArrayList<String>
        // On a restore nothing is downloaded or bound here.
        if (savedInstanceState == null) {
            pager = findViewById(R.id.map_pager) as ViewPager
            mAct.startLoading()

            if (!usesToolbar) {
                mAct.updateBGToAppColor(fabToggle)
                fabToggle.visibility = View.VISIBLE

                fabToggle.setOnClickListener {
                    if(!mAct.isLoading)
                        togglePager()
                }
            }

            // The "feed" argument is the URL that either controller downloads.
            val feed = arguments.get("feed") as String
            if(subtypes.contains("v3"))
                getV3Feed(feed)
            else
                getFeed(feed)
        }
    }

    private fun getV3Feed(url: String) {
        val controller = MapV3Controller(this.mAct)
        controller.download(url, object : ReturnDelegate<List<MapV3Point>> {
            override fun receive(value: List<MapV3Point>?) {
                // An empty list is treated like null. The error is logged, loading stops, and
                // bind never runs.
                if (value != null && !value.isEmpty()) {
                    // The result is posted to the UI thread because bind changes views and the
                    // pager adapter.
                    mAct.runOnUiThread {
                        postProcessV3(value)
                        bind()
                    }
                } else {
                    error("MapV3Feed Request Returned Null")
                }
            }

            override fun error(error: String) {
                OCVLog.e("OCV - Key not found", error)
                mAct.stopLoading()
            }
        })
    }

    private fun getFeed(url: String) {
        val controller = MapV4Controller(this.mAct)
        controller.download(url, object : ReturnDelegate<MapV4Feed> {
            override fun receive(value: MapV4Feed?) {
                if (value != null) {
                    mAct.runOnUiThread {
                        // feed must be set before postProcessV4, which reads and changes it.
                        feed = value
                        postProcessV4()
                        bind()
                    }
                } else {
                    error("MapV4Feed Request Returned Null")
                }
            }

            override fun error(error: String) {
                OCVLog.e("OCV - Key not found", error)
                mAct.stopLoading()
            }
        })
    }

    fun bind() {
        // With two pages, a limit of 1 keeps both pages alive.
        pager.offscreenPageLimit = 1
        // A download can finish after the fragment has detached, and childFragmentManager needs an
        // attached fragment.
        if(!isAdded) {
            //fragment not attached to a context
            return
        }

        pager.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun saveState(): Parcelable? {
                // Drop the saved fragment states
                val bundle = super.saveState() as Bundle?
                bundle?.putParcelableArray("states", null)
                return bundle
            }

            // Both pages receive the same feed object, so changes one page makes to its points or
            // filters are seen by the other.
            override fun getItem(position: Int): Fragment {
                when (position) {
                    0 -> {
                        val args = OCVArgs(
                                Pair("mapFeed", feed),
                                Pair("subtypes", arguments.get("subtypes")),
                                Pair("sexOffender", arguments.get("name") != null),
                                Pair("toolbar", usesToolbar))

                        return MapViewFragment2.newInstance(args, mAct)
                    }
                    1 -> {
                        val args = OCVArgs(
                                Pair("mapFeed", feed),
                                Pair("toolbar", usesToolbar))

                        return MapListFragment2.newInstance(args, mAct)
                    }
                }

                // Reached only for positions other than 0 and 1, which a count of 2 never asks
                // for.
                return Fragment()
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return when {
                    position == 0 -> "Map"
                    position == 1 -> "List"
                    else -> null
                }
            }

            override fun getCount(): Int {
                return 2
            }
        }

        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                val iconColor:Int
                var value = TypedValue()
                mAct.theme.resolveAttribute(R.attr.foregroundColor, value, true)

                iconColor = value.data

                // Storing the page here lets onCreateOptionsMenu pick the matching icon when the
                // menu is rebuilt.
                feed.pager = position

                if(position == 0) {
                    fabToggle.setIcon(MaterialDrawableBuilder.IconValue.MENU)

                    // The menu item may not exist, so each icon change checks for it first.
                    if(menu.findItem(R.id.menu_view_toggle) != null)
                        menu.findItem(R.id.menu_view_toggle).icon = MaterialDrawableBuilder.with(mAct)
                                .setIcon(MaterialDrawableBuilder.IconValue.MENU)
                                .setColor(iconColor)
                                .build()
                } else {
                    fabToggle.setIcon(MaterialDrawableBuilder.IconValue.MAP)

                    if(menu.findItem(R.id.menu_view_toggle) != null)
                        menu.findItem(R.id.menu_view_toggle).icon = MaterialDrawableBuilder.with(mAct)
                                .setIcon(MaterialDrawableBuilder.IconValue.MAP)
                                .setColor(iconColor)
                                .build()
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}
        })

        // Picks the starting page; the button icon is set directly below, so it does not depend on
        // the listener firing for this first selection.
        if (subtypes.contains("list")) {
            pager.currentItem = 1
        } else {
            pager.currentItem = 0
        }

        fabToggle.setIcon(if (pager.currentItem == 1) MaterialDrawableBuilder.IconValue.MAP else MaterialDrawableBuilder.IconValue.MENU)
    }

    override fun onClick(view: View) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Turns off the options menu once the fragment is destroyed.
        setHasOptionsMenu(false)
    }

    override fun onPause() {
        super.onPause()

        // Whatever the fragment writes into this new Bundle is not stored anywhere.
        onSaveInstanceState(Bundle())
    }

    /**
     * Any page other than 0 switches back to 0.
     */
    private fun togglePager() {
        if(pager.currentItem == 0)
            pager.currentItem = 1
        else
            pager.currentItem = 0
    }

    /**
     * Post Processing Methods (V4)
     */

    private fun postProcessV4() {
        // Order matters: favorites and sorting need feed.points, and the filters must be built
        // before the pages read parsedFilters.
        getFavoritesFromCache()
        processFilters()

        //parse tags
        feed.parsedTags = feed.tags?.map { MapTag(it, false) }

        processPinTypes()

        // Sorts the points list in place using MapPoint's own ordering.
        feed.points.sort()

        //dates
        feed.userStartDate = if (feed.minDate is Boolean) 0L else (feed.minDate as Double?)?.toLong() ?: 0
        feed.userEndDate = if (feed.maxDate is Boolean) 0L else (feed.maxDate as Double?)?.toLong() ?: 0
    }

    private fun getFavoritesFromCache() {
        try {
            @Suppress("UNCHECKED_CAST")
            val favorites = mAct.transactionCoordinator.load("map", "favorites") as Vector<String>

            // For each cached ID, only the first point with that pinID is marked, because the loop
            // breaks at the first match.
            for (pinID in favorites) {
                for (point in feed.points) {
                    if (pinID == point.pinID) {
                        point.favorited = true
                        break
                    }
                }
            }
        } catch (e: Exception) {
            OCVLog.d("OCV - Caching Error", "No favorites cached, leaving all as unfavorited")
        }
    }

    private fun processFilters() {
        val filters = ArrayList<MapFilter>()

        // These titles are static, so all MapFilter instances share them and each processed feed
        // replaces them.
        MapFilter.primaryFilterTitle = feed.filterPrimary?.title
        MapFilter.secondaryFilterTitle = feed.filterSecondary?.title

        // Empty primary items are skipped. Example: primary ["Parks","Schools"] with secondary
        // {"Parks":["Dog","Playground"]} gives Parks with two unselected sub-filters and Schools
        // with none.
        feed.filterPrimary?.items?.forEach primary@{
            if (it == "") {
                return@primary
            }

            feed.filterSecondary?.items?.entries?.forEach {entry ->
                if (entry.key == it) {
                    filters.add(
                            MapFilter(it, false, entry.value.map { sub ->
                                MapFilter(sub, false, null)
                            })
                    )
                    return@primary
                }
            }

            filters.add(MapFilter(it, false, null))
        }

        feed.parsedFilters = filters.toList()
    }

    private fun processPinTypes() {
        feed.pinTypes?.values?.forEach { type ->
            type.color?.let {
                // Locale.US keeps upper-casing independent of the device locale; valueOf throws
                // IllegalArgumentException for a name that matches no constant.
                type.pinColor = PinType.PinColor.valueOf(it.toUpperCase(Locale.US))
            }

            type.icon?.let {
                type.pinIcon = PinType.PinIcon.valueOf(it.toUpperCase(Locale.US))
            }
        }
    }

    /**
     * Post Processing Methods (V3)
     */

    private fun postProcessV3(oldFeed: List<MapV3Point>) {
        // Starts from an empty V4 feed, then fills the parts the pages read from the V3 points.
        val newFeed = MapV4Feed(ArrayList(), null, null, false, null, null, 0, null,
                ArrayList(), false, "", null, 0L, 0L, null)

        newFeed.parsedFilters = processV3Filters(oldFeed)
        // The range is the earliest startDate and the latest endDate, stored as Double so they
        // convert like V4 dates; each is null when no point has that date.
        newFeed.minDate = oldFeed.mapNotNull { it.startDate }.minOrNull()?.toDouble()
        newFeed.maxDate = oldFeed.mapNotNull { it.endDate }.maxOrNull()?.toDouble()

        newFeed.pinTypes = processPinTypes(oldFeed)
        newFeed.points = processPoints(oldFeed)

        newFeed.parsedTags = processTags(oldFeed)

        // feed must be assigned before getFavoritesFromCache, which walks feed.points.
        feed = newFeed

        getFavoritesFromCache()

        feed.points.sort()
        // Here the dates are only Double or null, so no Boolean check is needed.
        feed.userStartDate = (feed.minDate as Double?)?.toLong() ?: 0
        feed.userEndDate = (feed.maxDate as Double?)?.toLong() ?: 0
    }

    /**
     * Titles are taken from the first point that has them, and they go into static MapFilter
     * fields, so every MapFilter shares them and the next feed processed overwrites them. Filters
     * are then grouped by primary value in the order first seen. A later point with the same
     * primary value adds its secondary to the existing filter instead of creating a new one, unless a
     * secondary with that value is already there.
     */
    private fun processV3Filters(oldFeed: List<MapV3Point>): List<MapFilter> {
        // Titles come from the first point that has them
        for (point in oldFeed) {
            if (point.sort?.name == null) {
                continue
            }

            MapFilter.primaryFilterTitle = point.sort!!.name
            break
        }

        for (point in oldFeed) {
            if (point.sortSecondary?.name == null) {
                continue
            }

            MapFilter.secondaryFilterTitle = point.sortSecondary!!.name
            break
        }

        val filters = ArrayList<MapFilter>()

        oldFeed.forEach { point ->
            if (point.sort?.value == null) {
                return@forEach
            }

            if (point.sort!!.value == "") {
                return@forEach
            }

            var parentFilter: MapFilter? = null
            // Each primary value is added only once, so at most one filter can match here.
            filters.forEach { filter ->
                if (filter.value == point.sort!!.value) {
                    parentFilter = filter
                }
            }

            // A new filter is created only for a primary value not seen before. Example: points
            // (A,x), (A,y), (A,x), (B,none) give A with [x, y] and B with no secondaries.
            val filter = if (parentFilter == null) {
                MapFilter(point.sort!!.value!!, false, null)
            } else null

            if (point.sortSecondary?.value != null && point.sortSecondary!!.value != "") {
                val subFilter = MapFilter(point.sortSecondary!!.value!!, false, null)

                if (parentFilter == null) {
                    filter!!.secondaryFilters = listOf(subFilter)
                } else {
                    if (parentFilter!!.secondaryFilters == null) {
                        parentFilter!!.secondaryFilters = listOf(subFilter)
                        return@forEach
                    }

                    // Duplicate secondary values under the same parent are dropped.
                    if (parentFilter!!.secondaryFilters!!.any { it.value == subFilter.value }) {
                        return@forEach
                    }

                    // The stored list is read-only, so it is copied, extended and stored again.
                    val secondaryFilters = parentFilter!!.secondaryFilters!!.toMutableList()
                    secondaryFilters.add(subFilter)
                    parentFilter!!.secondaryFilters = secondaryFilters.toList()
                    return@forEach
                }
            }

            if (filter != null) {
                filters.add(filter)
            }
        }

        return filters.toList()
    }

    /**
     * Makes one PinType per distinct pin value, in first-seen order, taking the title from the
     * first point with that pin. An empty title falls back to the pin value, and every icon is
     * WHITECIRCLE.
     */
    private fun processPinTypes(oldFeed: List<MapV3Point>): Map<String, PinType> {
        val newLabels = LinkedHashMap<String, PinType>()

        oldFeed.forEach {
            if (!newLabels.containsKey(it.type.pin)) {
                val label = PinType(
                        false,
                        getV4Color(it.type.pin),
                        "WHITECIRCLE",
                        if (it.type.title == "") it.type.pin else it.type.title
                )

                // Both names always come from getV4Color and the WHITECIRCLE constant, so valueOf
                // gets exactly those strings.
                label.pinColor = PinType.PinColor.valueOf(label.color!!)
                label.pinIcon = PinType.PinIcon.valueOf(label.icon!!)
                newLabels[it.type.pin] = label
            }
        }

        return newLabels.toMap()
    }

    /**
     * Copies each V3 point field by field; sort values become the filter fields, the type's pin
     * becomes pinType, and each tag becomes its toString form.
     */
    private fun processPoints(oldFeed: List<MapV3Point>): MutableList<MapPoint> {
        val newPoints = ArrayList<MapPoint>()

        oldFeed.forEach {
            val point = MapPoint().also {newPoint ->
                newPoint.address = it.address
                newPoint.description = it.description
                newPoint.directions = it.directions
                newPoint.email = it.email
                newPoint.endDate = it.endDate
                newPoint.extra = it.extra
                newPoint.facebookLink = it.facebookLink
                newPoint.filterPrimary = it.sort?.value
                newPoint.filterSecondary = it.sortSecondary?.value
                newPoint.images = it.images
                newPoint.latitude = it.latitude
                newPoint.longitude = it.longitude
                newPoint.links = it.links
                newPoint.pinID = it.pinID
                newPoint.pinType = it.type.pin
                newPoint.phone = it.phone
                newPoint.startDate = it.startDate
                newPoint.status = it.status
                newPoint.subtitle = it.subtitle
                newPoint.tags = it.tags?.map { v3Tag -> v3Tag.toString() }
                newPoint.titleRaw = it.title
                newPoint.twitterHandle = it.twitterHandle
            }
            newPoints.add(point)
        }

        return newPoints
    }

    /**
     * Makes one tag for each distinct string form of a point's whole tags collection, not one per
     * element. Repeats are dropped first; then null or empty collections and collections whose
     * string form is empty are skipped.
     */
    private fun processTags(oldFeed: List<MapV3Point>): List<MapTag> {
        val newTags = ArrayList<MapTag>()

        oldFeed.forEach {
            for (tag in newTags) {
                if (tag.value == it.tags.toString()) {
                    return@forEach
                }
            }

            if (it.tags?.isEmpty() != false) {
                return@forEach
            }

            if (it.tags.toString() == "") {
                return@forEach
            }

            newTags.add(MapTag(it.tags.toString()))
        }

        return newTags.toList()
    }

    /**
     * Matching is exact and case-sensitive, so "Blue", "red" or any unknown name maps to
     * REDORANGE.
     */
    private fun getV4Color(v3Color: String): String {
        return when (v3Color) {
            "blue" -> "BLUE"
            "gray" -> "LIGHTGRAY"
            "green" -> "GREEN"
            "orange" -> "ORANGE"
            "pink" -> "HOTPINK"
            "purple" -> "PURPLE"
            "yellow" -> "YELLOW"
            "black" -> "BLACK"
            "brown" -> "BROWN"
            else -> "REDORANGE"
        }
    }
}
