/*
 * Shows a map feed's pins as a scrolling list, with a search-and-filter dialog and a pin-type
 * legend opened from two header icons. onViewInflated reads the MapV4Feed from the fragment
 * arguments. Every list refresh then goes through setupRecyclerViewWithPins, which gets either the
 * full pin list or the feed's filteredPins depending on mapFeed.isFiltering. The search dialog
 * writes its criteria straight into the shared feed: checked flags, search text, favorites flag
 * and user date bounds. Its Search button runs each pin through pinDoesMatchSearchParameters to
 * rebuild filteredPins, and tapping a row either runs a manifest feature named in the pin's extras
 * or opens a detail fragment.
 */
package com.norvario.core.features.map_2

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.util.Pair
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.QuickTextWatcher
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.models.FeatureObject
import com.norvario.core.models.MapPoint
import com.norvario.core.models.MapV4Feed
import com.norvario.core.models.PinType
import com.norvario.core.utility.OCVArgs

import java.text.SimpleDateFormat
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Locale
import java.util.Vector

import net.steamcrafted.materialiconlib.MaterialIconView

class MapListFragment2 : OCVFragment() {
    /**
     * Full, unfiltered pin list taken from the feed; empty until onViewInflated runs, and shown
     * again on clear and cancel.
     */
    private var mapPins: List<MapPoint> = ArrayList()
    /**
     * Holds both the data and all current filter state; the dialog and the matching methods read
     * and write it, and it is passed on to the detail fragment.
     */
    lateinit var mapFeed: MapV4Feed
    /**
     * Set true only after the feed is loaded in onViewInflated, so visibility changes before that
     * do not touch the uninitialized lateinit mapFeed.
     */
    private var initialized = false
    /**
     * True when at least one pin has non-zero start and end dates; it decides whether the dialog
     * shows the date section.
     */
    private var useDateFiltering: Boolean = false

    /**
     * Refreshes the list when the fragment becomes visible, choosing filtered or full pins the
     * same way onResume does; skipped until initialized.
     */
    override fun setUserVisibleHint(isVisibleToUser : Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser && initialized) {
            if(!mapFeed.isFiltering) {
                setupRecyclerViewWithPins(mapPins)
            } else {
                setupRecyclerViewWithPins(mapFeed.filteredPins)
            }
        }
    }

    /**
     * Builds a new adapter over a Vector copy of pins with the map_item_v2 row layout on each
     * call, rather than updating an existing one. Any exception during this is caught and ignored,
     * leaving the list as it was.
     */
    private fun setupRecyclerViewWithPins(pins: List<MapPoint>) {
        try {
            findViewById<RecyclerView>(R.id.map_list).run {
                layoutManager = LinearLayoutManager(mAct)
                MapAdapter(this@MapListFragment2.mAct, this, Vector(pins), R.layout.map_item_v2)
            }
        } catch(e: Exception) {

        }
    }

    override fun onClick(v: View) {}

    override fun onViewInflated() {
        //alter the colors of the zoom / search buttons
        val color = TypedValue()
        // With resolveRefs true, the resolved attribute's data holds the color value itself, which
        // then tints both header icons.
        mAct.theme.resolveAttribute(R.attr.foregroundColor, color, true)
        @ColorInt val tintColor = color.data
        val iconZoom : MaterialIconView = findViewById(R.id.pin_zoom_button)
        val iconSearch : MaterialIconView = findViewById(R.id.pin_search_button)

        mAct.updateBGToAppColor(findViewById(R.id.button_container))

        iconZoom.setColor(tintColor)
        iconSearch.setColor(tintColor)

        // The feed is read from the arguments under the key mapFeed and cast; a missing bundle or
        // key throws here.
        mapFeed = this.arguments!!.get("mapFeed") as MapV4Feed
        mapPins = mapFeed.points
        initialized = true

        // date filtering is offered once a pin has both a start and an end date
        for(point in mapPins) {
            // Example: a pin with a non-zero startDate and a non-zero endDate sets the flag, while
            // a pin with either date null or 0 is skipped. Once set, the flag stays true.
            if(point.startDate == null || point.startDate == 0L) continue
            if(point.endDate == null || point.endDate == 0L) continue
            useDateFiltering = true
        }

        // The first list follows any filtering already stored on the shared feed, so returning to
        // the screen keeps the previous results.
        if(!mapFeed.isFiltering) {
            setupRecyclerViewWithPins(mapPins)
        } else {
            setupRecyclerViewWithPins(mapFeed.filteredPins)
        }

        // Each tap inflates a fresh dialog layout and fills its controls from the feed's current
        // state, so the dialog shows whatever criteria are stored in mapFeed.
        iconSearch.setOnClickListener {
            val inflater = LayoutInflater.from(mAct)
            val searchLayout: ScrollView = inflater.inflate(R.layout.dialog_layout_map_search, null, false) as ScrollView

            mAct.updateBGToAppColor(searchLayout.findViewById(R.id.searchBar))
            mAct.updateBGToAppColor(searchLayout.findViewById(R.id.map_search_cancel))
            mAct.updateBGToAppColor(searchLayout.findViewById(R.id.map_search_clear))
            mAct.updateBGToAppColor(searchLayout.findViewById(R.id.map_search))

            val search: TextView = searchLayout.findViewById(R.id.search)

            val countySpinner: AppCompatSpinner = searchLayout.findViewById(R.id.map_search_county_select)
            val countyContainer: RelativeLayout = searchLayout.findViewById(R.id.map_search_county_container)

            val citySpinner: AppCompatSpinner = searchLayout.findViewById(R.id.map_search_city_select)
            val cityContainer: RelativeLayout = searchLayout.findViewById(R.id.map_search_city_container)

            val tagsContainer: RelativeLayout = searchLayout.findViewById(R.id.map_search_tags_container)
            val tagsSpinner: AppCompatSpinner = searchLayout.findViewById(R.id.map_search_tags_select)

            val typeSpinner: AppCompatSpinner = searchLayout.findViewById(R.id.map_search_type_select)

            val favSwitch: SwitchCompat = searchLayout.findViewById(R.id.map_search_favorites)

            val dateContainer: RelativeLayout = searchLayout.findViewById(R.id.map_search_date_container)
            val dateStart: Button = searchLayout.findViewById(R.id.map_search_start)
            val dateEnd: Button = searchLayout.findViewById(R.id.map_search_end)

            var clearButton: Button = searchLayout.findViewById(R.id.map_search_clear)
            var cancelButton: Button = searchLayout.findViewById(R.id.map_search_cancel)
            var searchButton: Button = searchLayout.findViewById(R.id.map_search)

            // The county section is hidden when there are no primary filters to choose from.
            if(mapFeed.parsedFilters == null || mapFeed.parsedFilters!!.isEmpty()) {
                countyContainer.visibility = View.GONE
            }

            // The city section appears only when some checked primary filter has secondary
            // filters. Checking a county with a city list makes it visible; checking one whose
            // secondaryFilters is null does not.
            var showCities = false

            if(mapFeed.parsedFilters != null) {
                for (filter in mapFeed.parsedFilters!!) {
                    if(filter.isChecked && filter.secondaryFilters != null) {
                        showCities = true
                    }
                }
            }

            cityContainer.visibility = when(showCities) {
                true -> View.VISIBLE
                false -> View.GONE
            }

            if(mapFeed.parsedTags == null || mapFeed.parsedTags!!.isEmpty()) {
                tagsContainer.visibility = View.GONE
            }

            if(!useDateFiltering) {
                dateContainer.visibility = View.GONE
            }

            search.text = mapFeed.searchText

            // Text is written to the feed on every edit, so it is kept even if the dialog is
            // cancelled.
            search.addTextChangedListener(object: QuickTextWatcher() {
                override fun onTextUpdated(text: String?) {
                    mapFeed.searchText = text!!
                }

            })

            // One factory builds the county, type and tag spinner adapters from the feed's lists.
            // Its listener rebuilds the city spinner from the feed's secondaryFilters and repeats
            // the visibility check above, so the city section tracks county choices while the
            // dialog is open.
            val filterFactory =
                    MapFilterSpinnerFactory(mAct)
                            .setLayoutId(R.layout.check_spinner_item)
                            .setFilters(mapFeed.parsedFilters)
                            .setTypes(mapFeed.pinTypes)
                            .setTags(mapFeed.parsedTags)
                            .setListener {
                                citySpinner.adapter = MapFilterSpinnerFactory(mAct)
                                        .setLayoutId(R.layout.check_spinner_item)
                                        .setFilters(mapFeed.secondaryFilters)
                                        .generateFilter()

                                showCities = false
                                mapFeed.parsedFilters?.forEach {
                                    if(it.isChecked && it.secondaryFilters != null)
                                        showCities = true
                                }

                                cityContainer.visibility = when(showCities) {
                                    true -> View.VISIBLE
                                    false -> View.GONE
                                }
                            }

            countySpinner.adapter = filterFactory.generateFilter()
            typeSpinner.adapter = filterFactory.generateType()
            tagsSpinner.adapter = filterFactory.generateTag()

            favSwitch.isChecked = mapFeed.searchFavoritesOnly
            favSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
                mapFeed.searchFavoritesOnly = isChecked
            }


            // Feed dates are read as Double epoch seconds and shown as MM/dd/yyyy in the device's
            // time zone.
            mapFeed.minDate?.let {
                if(mapFeed.minDate != false) {
                    val dateFormatter = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.getDefault())
                    dateStart.text = OffsetDateTime.ofInstant(
                        Instant.ofEpochSecond((mapFeed.minDate as Double).toLong()),
                        ZoneId.systemDefault()).format(dateFormatter)
                }
            }

            mapFeed.maxDate?.let {
                if(mapFeed.maxDate != false) {
                    val dateFormatter = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.getDefault())
                    dateEnd.text = OffsetDateTime.ofInstant(
                        Instant.ofEpochSecond((mapFeed.maxDate as Double).toLong()),
                        ZoneId.systemDefault()).format(dateFormatter)
                }
            }

            // The picker opens at the feed's minDate when it is a Double of epoch seconds,
            // multiplied by 1000 for milliseconds; otherwise it opens at now. That same moment
            // becomes the earliest selectable day.
            dateStart.setOnClickListener {
                val cal = Calendar.getInstance()

                mapFeed.minDate?.let {
                    if(it is Double) {
                        val longVal = it.toLong()
                        cal.timeInMillis = longVal * 1000
                    }
                }

                val dialog = DatePickerDialog(
                        mAct,
                        R.style.DatePickerDialog,
                        DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                            val userCal = Calendar.getInstance()
                            // Only year, month and day are replaced, so the stored value keeps the
                            // current time of day. It is saved in seconds to match the feed's date
                            // units.
                            userCal.set(year, monthOfYear, dayOfMonth)
                            mapFeed.userStartDate = userCal.timeInMillis / 1000
                            val dateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH)
                            dateStart.text = dateFormat.format(userCal.time)
                        },
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH))

                dialog.datePicker.minDate = cal.timeInMillis

                dialog.show()
            }

            // Mirrors the start picker but uses maxDate, which here caps the latest selectable day
            // instead.
            dateEnd.setOnClickListener {
                val cal = Calendar.getInstance()

                mapFeed.maxDate?.let {
                    if(it is Double) {
                        val longVal = it.toLong()
                        cal.timeInMillis = longVal * 1000
                    }
                }

                val dialog = DatePickerDialog(
                        mAct,
                        R.style.DatePickerDialog,
                        DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                            val userCal = Calendar.getInstance()
                            userCal.set(year, monthOfYear, dayOfMonth)
                            // Stored in seconds like userStartDate, since pinDoesMatchDateRange
                            // compares both against the pins' dates.
                            mapFeed.userEndDate = userCal.timeInMillis / 1000
                            val dateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH)
                            dateEnd.text = dateFormat.format(userCal.time)
                        },
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH))

                dialog.datePicker.maxDate = cal.timeInMillis

                dialog.show()
            }

            // Resets every criterion held in the feed: search text, all primary and secondary
            // filter checks, type and tag checks, the favorites flag and the user date bounds. The
            // date bounds fall back to the feed's own min and max seconds, or 0.
            clearButton.setOnClickListener {
                mapFeed.isFiltering = false
                search.text = ""
                mapFeed.searchText = ""
                mapFeed.parsedFilters?.let {
                    for (filter in it) {
                        filter.isChecked = false
                        if(filter.secondaryFilters == null) continue
                        for (cFilter in filter.secondaryFilters!!) {
                            cFilter.isChecked = false
                        }
                    }
                }

                mapFeed.pinTypes?.let {
                    for (type in it.values) type.isChecked = false
                }

                mapFeed.parsedTags?.let {
                    for (tag in it) tag.isChecked = false
                }

                mapFeed.searchFavoritesOnly = false

                mapFeed.userStartDate = (mapFeed.minDate as? Double)?.toLong() ?: 0
                mapFeed.userEndDate = (mapFeed.maxDate as? Double)?.toLong() ?: 0

                // After showing all pins and closing the dialog, clicking the search icon again
                // opens a fresh dialog built from the cleared state.
                setupRecyclerViewWithPins(mapPins)
                OCVDialog.dismiss()
                iconSearch.callOnClick()
            }

            // Returns to the full list and turns filtering off, but leaves the criteria in the
            // feed, so they reappear when the dialog is reopened.
            cancelButton.setOnClickListener {
                setupRecyclerViewWithPins(mapPins)
                mapFeed.isFiltering = false
                OCVDialog.dismiss()
            }

            // Collects the checked values into plain lists, then keeps each pin of the full list
            // that passes every check. The result is stored in the feed's filteredPins for later
            // refreshes.
            searchButton.setOnClickListener {
                mAct.startLoading()
                mapFeed.isFiltering = true
                // Starting a new list on each search drops the results of the previous one.
                mapFeed.filteredPins = ArrayList()
                val tagsMatch = ArrayList<String>()
                val typesMatch = ArrayList<String>()
                val filtersMatch = ArrayList<String>()
                val secondaryFiltersMatch = ArrayList<String>()

                mapFeed.parsedTags?.let {
                    for(tag in it) if(tag.isChecked) tagsMatch.add(tag.value)
                }

                mapFeed.pinTypes?.let {
                    for(type in it.values) if(type.isChecked) typesMatch.add(type.title!!)
                }

                // Secondary values are gathered only from checked primary filters, so a checked
                // city under an unchecked county is ignored.
                mapFeed.parsedFilters?.let {
                    for(filter in it) {
                        if(filter.isChecked) {
                            filtersMatch.add(filter.value)
                            filter.secondaryFilters?.let {
                                for(secondaryFilter in it) if(secondaryFilter.isChecked) secondaryFiltersMatch.add(secondaryFilter.value)
                            }
                        }
                    }
                }

                for(pin in mapPins) {
                    if(pinDoesMatchSearchParameters(pin, mapFeed.searchText, tagsMatch, typesMatch, filtersMatch, secondaryFiltersMatch))
                        mapFeed.filteredPins.add(pin)
                }

                OCVDialog.dismiss()
                setupRecyclerViewWithPins(mapFeed.filteredPins)
                mAct.stopLoading()
            }

            OCVDialog.createDialog(mAct, "Search & Filter", searchLayout)
        }

        // Shows a legend dialog listing every pin type of the feed with its title and marker
        // bitmap.
        iconZoom.setOnClickListener {
            val inflater = LayoutInflater.from(mAct)
            val legendList: RecyclerView = inflater.inflate(R.layout.dialog_layout_map_legend, null, false) as RecyclerView
            legendList.layoutManager = LinearLayoutManager(mAct)

            object : BaseAdapter<LegendViewHolder, PinType>(mAct, legendList, Vector(mapFeed.pinTypes!!.values), R.layout.map_legend_item) {
                override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): LegendViewHolder {
                    return LegendViewHolder(getView(parent))
                }

                override fun onBind(holder: LegendViewHolder, item: PinType, position: Int) {
                    holder.name.text = item.title

                    val icon = holder.icon
                    icon.setImageBitmap(item.getMarker(mAct.resources))
                }

            }

            OCVDialog.createDialog(mAct, "Legend", legendList)
        }
    }

    override fun setLayoutID() {
        this.layoutID = R.layout.map_list2
    }

    /**
     * Re-applies the list on return, using filteredPins while the feed is still filtering.
     */
    override fun onResume() {
        super.onResume()

        when(mapFeed.isFiltering) {
            false -> setupRecyclerViewWithPins(mapPins)
            true -> setupRecyclerViewWithPins(mapFeed.filteredPins)
        }
    }

    /**
     * A pin must pass every check. Each check treats an unset criterion as matching everything.
     */
    private fun pinDoesMatchSearchParameters(pin: MapPoint, searchText: String, tags: List<String>, pinTypes: List<String>,
                                             primaryFilters: List<String>, secondaryFilters: List<String>) : Boolean {
        // Compared with == true and == false, so when favorites-only is on, only pins whose
        // favorited is exactly false are dropped.
        if(mapFeed.searchFavoritesOnly == true && pin.favorited == false) return false
        if(!pinDoesMatchSearchText(pin, searchText)) return false
        if(!pinDoesMatchTags(pin, tags)) return false
        if(!pinDoesMatchTypes(pin, pinTypes)) return false
        if(!pinDoesMatchFilters(pin, primaryFilters, secondaryFilters)) return false
        if(!pinDoesMatchDateRange(pin)) return false
        return true
    }

    /**
     * A case-insensitive substring search that stops at the first matching field: title, then
     * subtitle, address and description, with null fields counting as no match. Example: text park
     * matches a title Central Park, and an empty text matches every pin.
     */
    private fun pinDoesMatchSearchText(pin: MapPoint, searchText: String) : Boolean {
        var matches: Boolean

        if(searchText.length == 0) return true

        //check title
        matches = pin.title.contains(searchText, true)

        //check subtitle
        if(!matches)
            matches = pin.subtitle?.contains(searchText, true) ?: false

        //check address
        if(!matches)
            matches = pin.address?.contains(searchText, true) ?: false

        //check description
        if(!matches)
            matches = pin.description?.contains(searchText, true) ?: false

        return matches
    }

    /**
     * Any overlap is enough: with tags a and b checked, a pin tagged b and c matches, while a pin
     * with null tags does not.
     */
    private fun pinDoesMatchTags(pin: MapPoint, tags: List<String>) : Boolean {
        if(tags.isEmpty()) return true

        //check for tag matches
        pin.tags?.let {
            for(tag in it) {
                if(tags.contains(tag))
                    return true
            }
        }

        return false
    }

    /**
     * Compares by the title of the feed's pin type for this pin, since the checked list holds
     * titles rather than type keys.
     */
    private fun pinDoesMatchTypes(pin: MapPoint, pinTypes: List<String>) : Boolean {
        if(pinTypes.isEmpty()) return true

        //check for type match
        return pinTypes.contains(mapFeed.getPinType(pin.pinType).title)

    }

    /**
     * The primary and secondary criteria are each passed when their list is empty, and both must
     * hold. Example: primary North with no secondary values keeps every pin whose filterPrimary is
     * North.
     */
    private fun pinDoesMatchFilters(pin: MapPoint, primaryFilters: List<String>, secondaryFilters: List<String>) : Boolean {
        var primaryMatches = false
        var secondaryMatches = false

        if(primaryFilters.isEmpty() || primaryFilters.contains(pin.filterPrimary))
            primaryMatches = true

        if(secondaryFilters.isEmpty() || secondaryFilters.contains(pin.filterSecondary))
            secondaryMatches = true

        return primaryMatches && secondaryMatches

    }

    private fun pinDoesMatchDateRange(pin: MapPoint) : Boolean {
        // A pin lacking either date, or a search where either user bound is 0, is not limited by
        // dates.
        if(pin.startDate == null || pin.endDate == null)
            return true

        if(mapFeed.userStartDate == 0L || mapFeed.userEndDate == 0L)
            return true

        // Otherwise the pin's whole span must lie inside the user's bounds, all in epoch seconds.
        // Example: bounds 1000 to 5000 keep a pin running 2000 to 4000 and drop one running 500 to
        // 4000.
        return pin.startDate!! >= mapFeed.userStartDate &&
                pin.endDate!! <= mapFeed.userEndDate
    }

    /**
     * Binds each pin row and routes its taps.
     */
    private inner class MapAdapter(context: Context, recyclerView: RecyclerView, items: Vector<MapPoint>, layoutId: Int) :
            BaseAdapter<MapListViewHolder, MapPoint>(context, recyclerView, items, layoutId) {

        override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): MapListViewHolder {
            return this@MapListFragment2.MapListViewHolder(getView(parent))
        }

        override fun onBind(holder: MapListViewHolder, item: MapPoint, position: Int) {
            holder.title.text = item.title

            // Visibility is reset to VISIBLE first because row views are reused; a null or blank
            // address then hides the line.
            holder.address.visibility = View.VISIBLE
            if(item.address == null || item.address!!.isBlank())
                holder.address.visibility = View.GONE

            holder.address.text = item.address

            var icon = holder.image
            // The marker icon comes from the feed's pin type for this pin, the same lookup used by
            // type filtering.
            val pinType = mapFeed.getPinType(item.pinType)
            icon.setImageBitmap(pinType.getMarker(mAct.resources))

            // A featureID entry in the pin's extras runs that manifest feature; any other pin
            // opens MapDetailViewFragment2 with the pin and the whole feed as arguments.
            holder.itemView.setOnClickListener {
                var featureID = ""

                var isFeature = false
                item.extra?.let { extra ->
                    for(key in extra.keys) {
                        if(key == "featureID") {
                            featureID = extra[key] as String
                            isFeature = true
                        }
                    }
                }

                // Requires the host to be a ManifestActivity. Nothing happens when no action
                // runner instance is returned, and the feature is looked up by its ID in the
                // manifest.
                if(isFeature) {
                    val manifest = (mAct as ManifestActivity).manifest
                    val actionRunner = ManifestActionRunner.getInstance(mAct)
                    if(actionRunner != null) {
                        val feature: FeatureObject = manifest.features?.get(featureID)!!
                        actionRunner.runFeature(manifest, feature, OCVDialog.currentDialog)
                    }
                }
                else {
                    mAct.fragmentCoordinator.newFragment(MapDetailViewFragment2.newInstance(OCVArgs(*arrayOf(Pair("item", item), Pair("map", mapFeed))), mAct))
                }
            }

        }

    }

    /**
     * Row views are assigned in bindViews, and the lateinit fields must be set before onBind reads
     * them.
     */
    private inner class MapListViewHolder(itemView: View) : BaseViewHolder(itemView) {
        override fun bindViews() {
            title = findViewById(R.id.map_list_item_title)
            address = findViewById(R.id.map_list_item_addr)
            image = findViewById(R.id.map_list_item_pin)
        }

        lateinit var title: TextView
        lateinit var address: TextView
        lateinit var image: ImageView

    }

    /**
     * Holds the legend row's icon and name, filled in bindViews and read by the legend adapter's
     * onBind.
     */
    inner class LegendViewHolder(itemView: View): BaseViewHolder(itemView) {
        override fun bindViews() {
            icon = this.itemView.findViewById(R.id.legend_pin_icon)
            name = this.itemView.findViewById(R.id.legend_pin_name)
        }

        lateinit var icon: ImageView
        lateinit var name: TextView

    }

    companion object {
        /**
         * Creates the fragment with its coordinator activity set and the given OCVArgs stored in a
         * bundle under the key args.
         */
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val frag = MapListFragment2()
            frag.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            frag.setArguments(bundle)
            return frag
        }
    }
}
