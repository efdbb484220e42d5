/*
 * Shows a 24-row hourly forecast for one chosen measure: temperature, feels-like, precipitation
 * probability or rate, wind, humidity or UV. Each row is built in code as a ConstraintLayout
 * holding an icon, a time label, a gray bar and a value label. build reads the units and the feed,
 * and setupLayout clears the list and computes a min and max for the measure. It then creates each
 * hour's row and calls the create helpers in a fixed order; those helpers share the row being
 * built through the constraintLayout and constraintSet fields rather than parameters. The bar's
 * length comes from the value label's right margin, scaled between the min and max. If a time
 * label turns out truncated after layout, setupAlternateLayout rebuilds every row without bars and
 * with a wider time column, using its own pair of row fields.
 */
package com.norvario.core.features.weather

import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.features.weather.HourlyMenu.*
import com.norvario.core.models.WeatherHourlyItem
import com.norvario.core.utility.OCVArgs
import kotlin.math.roundToInt
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.ISODateTimeFormat

/**
 * Holds the selected measure, units and feed as mutable state that every rebuild reads. Units set
 * directly on the fields are overwritten from the arguments on the next build.
 */
class WeatherHourly : OCVFragment() {

    /**
     * Resolved on first access, so it must not be read before the view is inflated; both row
     * builders clear it before adding rows.
     */
    val linearLayout: LinearLayout by lazy { findViewById<LinearLayout>(R.id.weather_hourly_linear) }
    /**
     * Label above the list whose text is replaced on every rebuild to name the measure and its
     * unit.
     */
    val heading: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.weather_hourly_heading) }
    /**
     * Rows index this list from 0 to 23 with no bounds check, so a non-empty feed needs at least
     * 24 items; items past the 24th are never shown.
     */
    var feed: List<WeatherHourlyItem>? = null
    /**
     * Row currently being built by setupLayout, reassigned for each hour. setupBaseConstraint and
     * the createImageView, createTimeTextView, createTempTextView and createLineView helpers all
     * add to it, so they only make sense between its assignment and linearLayout.addView.
     */
    lateinit var constraintLayout: ConstraintLayout
    /**
     * Constraint set for the current row, replaced for each row; each helper clones the row into
     * it before connecting, so constraints of views added earlier are carried over.
     */
    lateinit var constraintSet: ConstraintSet
    /**
     * Counterparts used only by the alternate builder, so it never reuses the default builder's
     * row fields.
     */
    lateinit var constraintLayoutAlternate: ConstraintLayout
    lateinit var constraintSetAlternate: ConstraintSet
    /**
     * Defaults only until build runs, which overwrites all three from the arguments on every call.
     */
    var temperatureUnits = TemperatureUnits.FAHRENHEIT
    var speedUnits = SpeedUnits.MPH
    var lengthUnits = LengthUnits.MILES
    /**
     * Selected measure; each when on it here is an expression over HourlyMenu and covers every
     * value, and the same choice drives the heading, the label text, the min and max, and the
     * margin.
     */
    var menuSelect = HourlyMenu.TEMPERATURE

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val newFrag = WeatherHourly()
            newFrag.setCoordinatorAct(activity)
            val bundle = Bundle().apply {
                putSerializable("args", args)
            }
            newFrag.setArguments(bundle)
            return newFrag
        }
    }

    override fun setLayoutID() {
        // Layout from which linearLayout, heading and the scroll view are looked up.
        layoutID = R.layout.weather_hourly_frag
    }

    override fun onViewInflated() {
        // Rows can only be built once this layout exists, so the first build happens here.
        build()
    }

    /**
     * Reads units from the arguments on every call, and the feed only while none has been set, so a
     * feed passed to updateFeed is kept. Rows are built only for a non-empty feed.
     */
    private fun build() {
        // These casts are non-null, so a missing argument or one of another type throws here.
        temperatureUnits = arguments["temperatureUnits"] as TemperatureUnits
        speedUnits = arguments["speedUnits"] as SpeedUnits
        lengthUnits = arguments["lengthUnits"] as LengthUnits
        feed = feed ?: arguments["feed"] as List<WeatherHourlyItem>
        if (feed?.isNotEmpty() == true) setupLayout()
    }

    /**
     * Before the view exists the feed is only stored, and onViewInflated builds with it later.
     * Passing null clears it, so the next build falls back to the feed in the arguments.
     */
    fun updateFeed(newFeed: List<WeatherHourlyItem>?) {
        feed = newFeed
        if (view != null) build()
    }

    /**
     * Expects the inflated view, since it looks up the scroll view and rebuilds at once. Scrolling
     * to the top first makes the new list start at its first row.
     */
    fun updateMenuSelection(newSelection: HourlyMenu) {
        menuSelect = newSelection
        findViewById<NestedScrollView>(R.id.weather_hourly_scroll).scrollTo(0, 0)
        build()
    }

    private fun setupLayout() {
        // Clearing first keeps a repeated build from stacking a second set of 24 rows under the
        // first.
        linearLayout.removeAllViews()
        // Any non-Fahrenheit unit is labelled as Celsius and any non-miles length as millimetres,
        // matching how the value labels pick their fields.
        heading.text = when (menuSelect) {
            TEMPERATURE ->
                if (temperatureUnits == TemperatureUnits.FAHRENHEIT) "Temperature (F)"
                else "Temperature (C)"
            FEELSLIKE -> "Feels Like"
            PRECIPPROB -> "Precip Prob (%)"
            PRECIPRATE -> "Precip Rate ${if (lengthUnits == LengthUnits.MILES) "(in/hr)" else "(mm/hr)"}"
            WIND -> "Wind ${when (speedUnits) {
                SpeedUnits.MPH -> "(mph)"
                SpeedUnits.KMH -> "(km/h)"
                SpeedUnits.MS -> "(m/s)"
            }}"
            HUMIDITY -> "Humidity (%)"
            UVINDEX -> "UV Index"
        }
        // Computed once for all 24 rows, so every bar is scaled against the same range.
        val minMax = calculateMinMax()
        val minTemp = minMax[0]
        val maxTemp = minMax[1]
        // Always 24 iterations, reading feed items 0 through 23.
        for (index in 0..23) {
            // The row fields must be assigned before the helpers run, because each helper reads
            // them instead of taking them as parameters.
            constraintLayout = createConstraintLayout(44)
            constraintSet = ConstraintSet()
            val imageView = createImageView(index)
            val timeTextView = createTimeTextView(imageView, index)
            // createTempTextView runs as an argument before createLineView's body, so the value
            // label is already in the row when the bar is constrained between it and the time
            // label.
            createLineView(
                timeTextView,
                createTempTextView(calculateMargin(minTemp, maxTemp, index), index)
            )
            linearLayout.addView(constraintLayout)
        }
    }

    /**
     * -1 is MATCH_PARENT, so each row spans the list's width. The height and the 2dp top and
     * bottom margins are converted through getDP. The row can take keyboard or accessibility
     * focus, but a tap does not focus it.
     */
    private fun createConstraintLayout(height: Int): ConstraintLayout {
        val constraintLayout = ConstraintLayout(mAct)
        constraintLayout.id = View.generateViewId()
        constraintLayout.layoutParams = LinearLayout.LayoutParams(-1, mAct.getDP(height)).apply {
            setMargins(0, mAct.getDP(2), 0, mAct.getDP(2))
        }
        constraintLayout.setBackgroundColor(ContextCompat.getColor(mAct, R.color.weather_bg))
        constraintLayout.isFocusable = true
        constraintLayout.isFocusableInTouchMode = false
        return constraintLayout
    }

    private fun createImageView(index: Int): ImageView {
        val imageView = ImageView(mAct)
        imageView.id = View.generateViewId()
        // Only the part of the icon name before the first dot is matched, and icon must be
        // non-null for every shown item.
        imageView.setImageResource(getSmallIcon(feed!![index].icon!!.split(".")[0]))
        imageView.layoutParams = ConstraintLayout.LayoutParams(mAct.getDP(40), mAct.getDP(40))
        // convertImageToStatus does its own split at the dot, so it is given the full name.
        imageView.contentDescription = convertImageToStatus(feed!![index].icon!!)

        // Adds the view and pins it vertically, then the horizontal link to the row's left edge is
        // added and applyTo commits the whole set to the row.
        setupBaseConstraint(imageView)
        constraintSet.connect(
            imageView.id, ConstraintSet.LEFT,
            constraintLayout.id, ConstraintSet.LEFT
        )
        constraintSet.applyTo(constraintLayout)
        return imageView
    }

    private fun createTimeTextView(imageView: ImageView, index: Int): AppCompatTextView {
        val timeTextView = AppCompatTextView(mAct)
        timeTextView.id = View.generateViewId()
        // A fixed 52dp width with single-line end ellipsizing; a label that does not fit in it is
        // what triggers the alternate layout.
        timeTextView.layoutParams = ConstraintLayout.LayoutParams(mAct.getDP(52), mAct.getDP(40))
        timeTextView.ellipsize = TextUtils.TruncateAt.END
        timeTextView.setSingleLine(true)
        // The first item is labelled Now instead of its hour.
        if (index == 0) {
            timeTextView.text = "Now"
        } else {
            // The offset is read by position from a timestamp shaped like
            // yyyy-MM-ddTHH:mm:ss±hh:mm. Characters 19 to 21 hold the signed hours and 23 onward
            // the minutes, so an offset of -05:00 gives -5 and 0. Other shapes can make substring
            // or toInt throw.
            val zone = DateTimeZone.forOffsetHoursMinutes(
                feed!![index].dateTimeISO!!.substring(19, 22).toInt(),
                feed!![index].dateTimeISO!!.substring(23).toInt()
            )
            // withZone shows the hour in the feed's own offset rather than the device's zone; the
            // "h a" pattern gives labels such as 3 PM.
            val zonedTime =
                ISODateTimeFormat.dateTimeNoMillis().parseDateTime(feed!![index].dateTimeISO).withZone(zone)
            val formatter = DateTimeFormat.forPattern("h a")
            timeTextView.text = zonedTime.toString(formatter)
        }
        timeTextView.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            15.0.toFloat()
        )
        timeTextView.setTextColor(ContextCompat.getColor(mAct, R.color.weather_light_text))
        timeTextView.gravity = Gravity.CENTER_VERTICAL

        setupBaseConstraint(timeTextView)
        constraintSet.connect(
            timeTextView.id, ConstraintSet.LEFT,
            imageView.id, ConstraintSet.RIGHT,
            mAct.getDP(6)
        )
        constraintSet.applyTo(constraintLayout)

        // Switch to the wider layout when the time label gets truncated
        timeTextView.post {
            // layout is null until the view has been laid out, so the check runs in a posted block
            // and skips views without one. getEllipsisCount(0) counts the characters cut from the
            // single line.
            if (timeTextView.layout != null && timeTextView.layout.getEllipsisCount(0) > 0) {
                // Each row queues its own check, so this can run more than once; every run clears
                // the list and rebuilds the same rows from the current state.
                setupAlternateLayout()
            }
        }
        return timeTextView
    }

    private fun createTempTextView(marginWidth: Int, index: Int): AppCompatTextView {
        val tempTextView = AppCompatTextView(mAct)
        tempTextView.id = View.generateViewId()
        // A fixed 50dp width, so the value's position depends only on the right margin passed in.
        tempTextView.layoutParams = ConstraintLayout.LayoutParams(mAct.getDP(50), mAct.getDP(40))
        // Each measure picks the field for the current units: Fahrenheit or Celsius, inches or
        // millimetres, mph or km/h. Every branch goes through toStringNA except the m/s branch.
        tempTextView.text = when (menuSelect) {
            TEMPERATURE ->
                "${toStringNA(
                    if (temperatureUnits == TemperatureUnits.FAHRENHEIT) feed!![index].avgTempF
                    else feed!![index].avgTempC
                )}°"
            FEELSLIKE ->
                "${toStringNA(
                    if (temperatureUnits == TemperatureUnits.FAHRENHEIT) feed!![index].avgFeelslikeF
                    else feed!![index].avgFeelslikeC
                )}°"
            PRECIPPROB ->
                "${toStringNA(feed!![index].probOfPrecip)}%"
            PRECIPRATE ->
                if (lengthUnits == LengthUnits.MILES) toStringNA(feed!![index].precipIN)
                else toStringNA(feed!![index].precipMM)
            WIND ->
                when (speedUnits) {
                    SpeedUnits.MPH -> "${toStringNA(feed!![index].windSpeedMPH)} ${getWindDir(index)}"
                    SpeedUnits.KMH -> "${toStringNA(feed!![index].windSpeedKPH)} ${getWindDir(index)}"
                    // m/s is derived from the mph field: 10 mph times 1609.34 divided by 3600 is
                    // about 4.47, shown as 4. Here windSpeedMPH is forced non-null rather than
                    // passed to toStringNA.
                    SpeedUnits.MS -> "${(feed!![index].windSpeedMPH!! * 1609.34 / 3600).roundToInt()} ${getWindDir(
                        index
                    )}"
                }
            HUMIDITY -> "${toStringNA(feed!![index].humidity)}%"
            UVINDEX -> toStringNA(feed!![index].uvi)
        }
        tempTextView.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            17.0.toFloat()
        )
        tempTextView.setTextColor(ContextCompat.getColor(mAct, R.color.weather_light_text))
        tempTextView.gravity = Gravity.CENTER_VERTICAL

        setupBaseConstraint(tempTextView)
        // The margin from calculateMargin sets how far from the row's right edge the value sits,
        // and therefore where the bar ends.
        constraintSet.connect(
            tempTextView.id, ConstraintSet.RIGHT,
            constraintLayout.id, ConstraintSet.RIGHT,
            marginWidth
        )
        constraintSet.applyTo(constraintLayout)
        return tempTextView
    }

    /**
     * Splits the compass into eight 45-degree sectors centred on each point. 100 degrees is below
     * 112.5 and gives E, while anything from 337.5 up or below 0 gives N. windDirDEG must be
     * non-null.
     */
    private fun getWindDir(index: Int): String {
        val degree = feed!![index].windDirDEG!!
        return when {
            degree < 0 -> "N"
            degree < 22.5 -> "N"
            degree < 67.5 -> "NE"
            degree < 112.5 -> "E"
            degree < 157.5 -> "SE"
            degree < 202.5 -> "S"
            degree < 247.5 -> "SW"
            degree < 292.5 -> "W"
            degree < 337.5 -> "NW"
            else -> "N"
        }
    }

    private fun createLineView(timeTextView: AppCompatTextView, tempTextView: AppCompatTextView) {
        val lineView = View(mAct)
        lineView.id = View.generateViewId()
        // Width 0 is match-constraint, so the bar stretches between the two horizontal anchors
        // below. It gets shorter as the value label's right margin grows.
        lineView.layoutParams = ConstraintLayout.LayoutParams(0, mAct.getDP(6))
        lineView.setBackgroundResource(R.drawable.rounded_all_corners_gray)

        setupBaseConstraint(lineView)
        constraintSet.connect(
            lineView.id, ConstraintSet.LEFT,
            timeTextView.id, ConstraintSet.RIGHT,
            mAct.getDP(10)
        )
        constraintSet.connect(
            lineView.id, ConstraintSet.RIGHT,
            tempTextView.id, ConstraintSet.LEFT,
            mAct.getDP(8)
        )
        constraintSet.applyTo(constraintLayout)
    }

    /**
     * The view must be added before cloning, because clone copies the constraints of the row's
     * current children; that way the new view is included and earlier views keep theirs. Pinning
     * top and bottom to the row centres the view vertically, and the caller then adds the
     * horizontal link and calls applyTo.
     */
    private fun setupBaseConstraint(view: View) {
        constraintLayout.addView(view)
        constraintSet.clone(constraintLayout)
        constraintSet.connect(
            view.id, ConstraintSet.TOP,
            constraintLayout.id, ConstraintSet.TOP
        )
        constraintSet.connect(
            view.id, ConstraintSet.BOTTOM,
            constraintLayout.id, ConstraintSet.BOTTOM
        )
    }

    private fun calculateMargin(
        minTemp: Double, maxTemp: Double, index: Int
    ): Int {
        // Picks the same value for each measure as calculateMinMax, so the ratio below lines up
        // with that range. The non-null assertions mean every field read here must be present for
        // all 24 items.
        val temp = when (menuSelect) {
            TEMPERATURE ->
                if (temperatureUnits == TemperatureUnits.FAHRENHEIT) feed!![index].avgTempF!!.toDouble()
                else feed!![index].avgTempC!!.toDouble()
            FEELSLIKE ->
                if (temperatureUnits == TemperatureUnits.FAHRENHEIT) feed!![index].avgFeelslikeF!!.toDouble()
                else feed!![index].avgFeelslikeC!!.toDouble()
            PRECIPPROB ->
                feed!![index].probOfPrecip!!.toDouble()
            PRECIPRATE ->
                if (lengthUnits == LengthUnits.MILES) feed!![index].precipIN!!
                else feed!![index].precipMM!!
            WIND ->
                when (speedUnits) {
                    SpeedUnits.MPH -> feed!![index].windSpeedMPH!!.toDouble()
                    SpeedUnits.KMH -> feed!![index].windSpeedKPH!!.toDouble()
                    SpeedUnits.MS -> feed!![index].windSpeedMPH!! * 1609.34 / 3600
                }
            HUMIDITY ->
                feed!![index].humidity!!.toDouble()
            UVINDEX ->
                feed!![index].uvi!!.toDouble()
        }
        // The usable bar span is the screen width less 142dp and 36dp, then two thirds of that.
        // For example, 1080 px less 534 px of fixed space leaves 546, and two thirds of that is
        // 364.
        val width = (((mAct.resources.displayMetrics.widthPixels - mAct.getDP(142) - mAct.getDP(36)) * (2.0 / 3)).toInt())
        // The margin falls as the value rises. With min 50, max 90 and value 70, the ratio is 0.5,
        // so 364 - 182 = 182; the maximum gives 0 and the minimum the full 364. When max equals
        // min the ratio is NaN, toInt turns it into 0, and every row gets the full width.
        return width - (width * ((temp - minTemp) / (maxTemp - minTemp))).toInt()
    }

    private fun calculateMinMax(): List<Double> {
        // Collects exactly 24 values. index advances inside each branch, and the loop ends once it
        // passes 23, so items 0 through 23 are read.
        val tempList = ArrayList<Double>()
        var index = 0
        while (true) {
            tempList.add(
                when (menuSelect) {
                    TEMPERATURE ->
                        if (temperatureUnits == TemperatureUnits.FAHRENHEIT) feed!![index++].avgTempF!!.toDouble()
                        else feed!![index++].avgTempC!!.toDouble()
                    FEELSLIKE ->
                        if (temperatureUnits == TemperatureUnits.FAHRENHEIT) feed!![index++].avgFeelslikeF!!.toDouble()
                        else feed!![index++].avgFeelslikeC!!.toDouble()
                    PRECIPPROB ->
                        feed!![index++].probOfPrecip!!.toDouble()
                    PRECIPRATE ->
                        if (lengthUnits == LengthUnits.MILES) feed!![index++].precipIN!!
                        else feed!![index++].precipMM!!
                    WIND ->
                        when (speedUnits) {
                            SpeedUnits.MPH -> feed!![index++].windSpeedMPH!!.toDouble()
                            SpeedUnits.KMH -> feed!![index++].windSpeedKPH!!.toDouble()
                            SpeedUnits.MS -> feed!![index++].windSpeedMPH!! * 1609.34 / 3600
                        }
                    HUMIDITY ->
                        feed!![index++].humidity!!.toDouble()
                    UVINDEX ->
                        feed!![index++].uvi!!.toDouble()
                }
            )
            if (index > 23) break
        }
        // Percentage measures use a fixed top of 100, so each bar is measured against the whole
        // scale; the other measures use the largest of the 24 values.
        val max = when (menuSelect) {
            TEMPERATURE -> tempList.maxOrNull()
            FEELSLIKE -> tempList.maxOrNull()
            PRECIPPROB -> 100.0
            PRECIPRATE -> tempList.maxOrNull()
            WIND -> tempList.maxOrNull()
            HUMIDITY -> 100.0
            UVINDEX -> tempList.maxOrNull()
        }
        // Only temperature and feels-like take the actual smallest value as the floor; every other
        // measure starts at 0, so its bar length is proportional to the value itself.
        val min = when (menuSelect) {
            TEMPERATURE -> tempList.minOrNull()
            FEELSLIKE -> tempList.minOrNull()
            PRECIPPROB -> 0.0
            PRECIPRATE -> 0.0
            WIND -> 0.0
            HUMIDITY -> 0.0
            UVINDEX -> 0.0
        }
        // Neither is null here because the list always holds 24 values; setupLayout reads them in
        // this order, min first, then max.
        return listOf(min!!, max!!)
    }

    /**
     * Replaces every default row, so it can run after setupLayout has finished. The temperature
     * heading has no unit suffix here, and no min, max or bars are computed.
     */
    private fun setupAlternateLayout() {
        linearLayout.removeAllViews()
        heading.text = when (menuSelect) {
            TEMPERATURE -> "Temperature"
            FEELSLIKE -> "Feels Like"
            PRECIPPROB -> "Precip Prob (%)"
            PRECIPRATE -> "Precip Rate ${if (lengthUnits == LengthUnits.MILES) "(in/hr)" else "(mm/hr)"}"
            WIND -> "Wind ${when (speedUnits) {
                SpeedUnits.MPH -> "(mph)"
                SpeedUnits.KMH -> "(km/h)"
                SpeedUnits.MS -> "(m/s)"
            }}"
            HUMIDITY -> "Humidity (%)"
            UVINDEX -> "UV Index"
        }
        for (index in 0..23) {
            // Taller 54dp rows to fit the 50dp icon.
            constraintLayoutAlternate = createConstraintLayout(54)
            constraintSetAlternate = ConstraintSet()
            val imageView = createImageViewAlternate(index)
            val timeTextView = createTimeTextViewAlternate(imageView, index)
            // This layout has no bar, so only the value label follows the time label.
            createTempTextViewAlternate(timeTextView, index)
            linearLayout.addView(constraintLayoutAlternate)
        }
    }

    private fun createImageViewAlternate(index: Int): ImageView {
        val imageView = ImageView(mAct)
        imageView.id = View.generateViewId()
        imageView.setImageResource(getSmallIcon(feed!![index].icon!!.split(".")[0]))
        // A larger 50dp icon than the default rows' 40dp.
        imageView.layoutParams = ConstraintLayout.LayoutParams(mAct.getDP(50), mAct.getDP(50))
        imageView.contentDescription = convertImageToStatus(feed!![index].icon!!)

        setupBaseConstraintAlternate(imageView)
        constraintSetAlternate.connect(
            imageView.id, ConstraintSet.LEFT,
            constraintLayoutAlternate.id, ConstraintSet.LEFT
        )
        constraintSetAlternate.applyTo(constraintLayoutAlternate)
        return imageView
    }

    private fun createTimeTextViewAlternate(imageView: ImageView, index: Int): AppCompatTextView {
        val timeTextView = AppCompatTextView(mAct)
        timeTextView.id = View.generateViewId()
        // 100dp wide, with no ellipsizing and no posted check, so this layout never triggers
        // another switch.
        timeTextView.layoutParams = ConstraintLayout.LayoutParams(mAct.getDP(100), mAct.getDP(40))
        if (index == 0) {
            timeTextView.text = "Now"
        } else {
            val zone = DateTimeZone.forOffsetHoursMinutes(
                feed!![index].dateTimeISO!!.substring(19, 22).toInt(),
                feed!![index].dateTimeISO!!.substring(23).toInt()
            )
            val zonedTime =
                ISODateTimeFormat.dateTimeNoMillis().parseDateTime(feed!![index].dateTimeISO).withZone(zone)
            val formatter = DateTimeFormat.forPattern("h a")
            timeTextView.text = zonedTime.toString(formatter)
        }
        timeTextView.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            15.0.toFloat()
        )
        timeTextView.setTextColor(ContextCompat.getColor(mAct, R.color.weather_light_text))
        timeTextView.gravity = Gravity.CENTER_VERTICAL

        setupBaseConstraintAlternate(timeTextView)
        constraintSetAlternate.connect(
            timeTextView.id, ConstraintSet.LEFT,
            imageView.id, ConstraintSet.RIGHT,
            mAct.getDP(6)
        )
        constraintSetAlternate.applyTo(constraintLayoutAlternate)
        return timeTextView
    }

    private fun createTempTextViewAlternate(
        timeTextView: AppCompatTextView, index: Int
    ): AppCompatTextView {
        val tempTextView = AppCompatTextView(mAct)
        tempTextView.id = View.generateViewId()
        // -2 is WRAP_CONTENT. Anchored to the time label's right and to the row's right less 40dp,
        // the label is centred between them by ConstraintLayout's default bias.
        tempTextView.layoutParams = ConstraintLayout.LayoutParams(-2, mAct.getDP(40))
        tempTextView.text = when (menuSelect) {
            TEMPERATURE ->
                "${toStringNA(
                    if (temperatureUnits == TemperatureUnits.FAHRENHEIT) feed!![index].avgTempF
                    else feed!![index].avgTempC
                )}°"
            FEELSLIKE ->
                "${toStringNA(
                    if (temperatureUnits == TemperatureUnits.FAHRENHEIT) feed!![index].avgFeelslikeF
                    else feed!![index].avgFeelslikeC
                )}°"
            PRECIPPROB ->
                "${toStringNA(feed!![index].probOfPrecip)}%"
            PRECIPRATE ->
                if (lengthUnits == LengthUnits.MILES) toStringNA(feed!![index].precipIN)
                else toStringNA(feed!![index].precipMM)
            WIND ->
                when (speedUnits) {
                    SpeedUnits.MPH -> "${toStringNA(feed!![index].windSpeedMPH)} ${getWindDir(index)}"
                    SpeedUnits.KMH -> "${toStringNA(feed!![index].windSpeedKPH)} ${getWindDir(index)}"
                    SpeedUnits.MS -> "${(feed!![index].windSpeedMPH!! * 1609.34 / 3600).roundToInt()} ${getWindDir(
                        index
                    )}"
                }
            HUMIDITY -> "${toStringNA(feed!![index].humidity)}%"
            UVINDEX -> toStringNA(feed!![index].uvi)
        }
        tempTextView.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            17.0.toFloat()
        )
        tempTextView.setTextColor(ContextCompat.getColor(mAct, R.color.weather_light_text))
        tempTextView.gravity = Gravity.CENTER_VERTICAL

        setupBaseConstraintAlternate(tempTextView)
        constraintSetAlternate.connect(
            tempTextView.id, ConstraintSet.RIGHT,
            constraintLayoutAlternate.id, ConstraintSet.RIGHT,
            mAct.getDP(40)
        )
        constraintSetAlternate.connect(
            tempTextView.id, ConstraintSet.LEFT,
            timeTextView.id, ConstraintSet.RIGHT
        )
        constraintSetAlternate.applyTo(constraintLayoutAlternate)
        return tempTextView
    }

    /**
     * Same add, clone and pin sequence as setupBaseConstraint, but on the alternate row fields.
     */
    private fun setupBaseConstraintAlternate(view: View) {
        constraintLayoutAlternate.addView(view)
        constraintSetAlternate.clone(constraintLayoutAlternate)
        constraintSetAlternate.connect(
            view.id, ConstraintSet.TOP,
            constraintLayoutAlternate.id, ConstraintSet.TOP
        )
        constraintSetAlternate.connect(
            view.id, ConstraintSet.BOTTOM,
            constraintLayoutAlternate.id, ConstraintSet.BOTTOM
        )
    }

    /**
     * Maps many icon names onto a few drawables by kind of weather; any name not listed falls back
     * to the sunny drawable.
     */
    private fun getSmallIcon(iconName: String): Int {
        return when (iconName) {
            "flurries" -> R.drawable.ic_ac_unit_black_24dp
            "rainandsnown" -> R.drawable.ic_ac_unit_black_24dp
            "showerswn" -> R.drawable.ic_water_drop_black_24dp
            "sunnywn" -> R.drawable.ic_wb_sunny_black_24dp
            "tstormswn" -> R.drawable.ic_flash_on_black_24dp
            "tstormsn" -> R.drawable.ic_flash_on_black_24dp
            "tstormsw" -> R.drawable.ic_flash_on_black_24dp
            "pcloudyn" -> R.drawable.ic_wb_cloudy_black_24dp
            "pcloudyr" -> R.drawable.ic_water_drop_black_24dp
            "pcloudys" -> R.drawable.ic_ac_unit_black_24dp
            "pcloudyt" -> R.drawable.ic_flash_on_black_24dp
            "pcloudyw" -> R.drawable.ic_air_black_24dp
            "blowingsnown" -> R.drawable.ic_ac_unit_black_24dp
            "clearn" -> R.drawable.ic_wb_sunny_black_24dp
            "cloudy" -> R.drawable.ic_wb_cloudy_black_24dp
            "flurrieswn" -> R.drawable.ic_ac_unit_black_24dp
            "wintrymixn" -> R.drawable.ic_ac_unit_black_24dp
            "tstormn" -> R.drawable.ic_flash_on_black_24dp
            "tstorms" -> R.drawable.ic_flash_on_black_24dp
            "pcloudyrwn" -> R.drawable.ic_water_drop_black_24dp
            "pcloudysfn" -> R.drawable.ic_wb_cloudy_black_24dp
            "pcloudysfw" -> R.drawable.ic_air_black_24dp
            "pcloudyswn" -> R.drawable.ic_ac_unit_black_24dp
            "pcloudytwn" -> R.drawable.ic_flash_on_black_24dp
            "rainwn" -> R.drawable.ic_water_drop_black_24dp
            "sleetn" -> R.drawable.ic_ac_unit_black_24dp
            "smoken" -> R.drawable.ic_wb_cloudy_black_24dp
            "snowwn" -> R.drawable.ic_ac_unit_black_24dp
            "sunnyn" -> R.drawable.ic_wb_sunny_black_24dp
            "sunnyw" -> R.drawable.ic_wb_sunny_black_24dp
            "tstorm" -> R.drawable.ic_flash_on_black_24dp
            "blizzard" -> R.drawable.ic_ac_unit_black_24dp
            "pcloudy" -> R.drawable.ic_wb_cloudy_black_24dp
            "flurriesn" -> R.drawable.ic_ac_unit_black_24dp
            "flurriesw" -> R.drawable.ic_ac_unit_black_24dp
            "drizzlef" -> R.drawable.ic_water_drop_black_24dp
            "drizzlen" -> R.drawable.ic_water_drop_black_24dp
            "snowtorain" -> R.drawable.ic_ac_unit_black_24dp
            "snowshowers" -> R.drawable.ic_ac_unit_black_24dp
            "mcloudyrwn" -> R.drawable.ic_wb_cloudy_black_24dp
            "mcloudysfn" -> R.drawable.ic_wb_cloudy_black_24dp
            "mcloudysfw" -> R.drawable.ic_wb_cloudy_black_24dp
            "mcloudyswn" -> R.drawable.ic_wb_cloudy_black_24dp
            "mcloudytwn" -> R.drawable.ic_wb_cloudy_black_24dp
            "showersn" -> R.drawable.ic_water_drop_black_24dp
            "showersw" -> R.drawable.ic_water_drop_black_24dp
            "fdrizzlen" -> R.drawable.ic_water_drop_black_24dp
            "sleetsnown" -> R.drawable.ic_ac_unit_black_24dp
            "sleetsnow" -> R.drawable.ic_ac_unit_black_24dp
            "fog" -> R.drawable.ic_wb_cloudy_black_24dp
            "hot" -> R.drawable.ic_local_fire_department_black_24dp
            "cold" -> R.drawable.ic_ac_unit_black_24dp
            "dust" -> R.drawable.ic_wb_cloudy_black_24dp
            "fair" -> R.drawable.ic_wb_sunny_black_24dp
            "fogn" -> R.drawable.ic_wb_cloudy_black_24dp
            "hazy" -> R.drawable.ic_wb_cloudy_black_24dp
            "rain" -> R.drawable.ic_water_drop_black_24dp
            "snow" -> R.drawable.ic_ac_unit_black_24dp
            "wind" -> R.drawable.ic_air_black_24dp
            "clear" -> R.drawable.ic_wb_sunny_black_24dp
            "coldn" -> R.drawable.ic_ac_unit_black_24dp
            "dustn" -> R.drawable.ic_wb_cloudy_black_24dp
            "fairn" -> R.drawable.ic_wb_sunny_black_24dp
            "hazyn" -> R.drawable.ic_wb_cloudy_black_24dp
            "rainn" -> R.drawable.ic_water_drop_black_24dp
            "rainw" -> R.drawable.ic_water_drop_black_24dp
            "sleet" -> R.drawable.ic_ac_unit_black_24dp
            "smoke" -> R.drawable.ic_wb_cloudy_black_24dp
            "snown" -> R.drawable.ic_ac_unit_black_24dp
            "snoww" -> R.drawable.ic_ac_unit_black_24dp
            "sunny" -> R.drawable.ic_wb_sunny_black_24dp
            "windn" -> R.drawable.ic_air_black_24dp
            "raintosnown" -> R.drawable.ic_ac_unit_black_24dp
            "wintrymix" -> R.drawable.ic_ac_unit_black_24dp
            "pcloudysfwn" -> R.drawable.ic_air_black_24dp
            "blowingsnow" -> R.drawable.ic_ac_unit_black_24dp
            "raintosnow" -> R.drawable.ic_ac_unit_black_24dp
            "rainandsnow" -> R.drawable.ic_ac_unit_black_24dp
            "blizzardn" -> R.drawable.ic_ac_unit_black_24dp
            "pcloudyrn" -> R.drawable.ic_water_drop_black_24dp
            "pcloudyrw" -> R.drawable.ic_water_drop_black_24dp
            "pcloudysf" -> R.drawable.ic_wb_cloudy_black_24dp
            "pcloudysn" -> R.drawable.ic_ac_unit_black_24dp
            "pcloudysw" -> R.drawable.ic_ac_unit_black_24dp
            "pcloudytn" -> R.drawable.ic_flash_on_black_24dp
            "pcloudytw" -> R.drawable.ic_flash_on_black_24dp
            "pcloudywn" -> R.drawable.ic_air_black_24dp
            "snowshowerswn" -> R.drawable.ic_ac_unit_black_24dp
            "snowtorainn" -> R.drawable.ic_ac_unit_black_24dp
            "snowshowersn" -> R.drawable.ic_ac_unit_black_24dp
            "snowshowersw" -> R.drawable.ic_ac_unit_black_24dp
            "cloudyn" -> R.drawable.ic_wb_cloudy_black_24dp
            "cloudyw" -> R.drawable.ic_wb_cloudy_black_24dp
            "freezingrain" -> R.drawable.ic_ac_unit_black_24dp
            "mcloudy" -> R.drawable.ic_wb_cloudy_black_24dp
            "cloudywn" -> R.drawable.ic_wb_cloudy_black_24dp
            "freezingrainn" -> R.drawable.ic_ac_unit_black_24dp
            "mcloudysfwn" -> R.drawable.ic_wb_cloudy_black_24dp
            "mcloudyrn" -> R.drawable.ic_wb_cloudy_black_24dp
            "mcloudyrw" -> R.drawable.ic_wb_cloudy_black_24dp
            "mcloudysf" -> R.drawable.ic_wb_cloudy_black_24dp
            "mcloudysn" -> R.drawable.ic_wb_cloudy_black_24dp
            "mcloudysw" -> R.drawable.ic_wb_cloudy_black_24dp
            "mcloudytn" -> R.drawable.ic_wb_cloudy_black_24dp
            "mcloudytw" -> R.drawable.ic_wb_cloudy_black_24dp
            "mcloudywn" -> R.drawable.ic_wb_cloudy_black_24dp
            "mcloudyn" -> R.drawable.ic_wb_cloudy_black_24dp
            "mcloudyr" -> R.drawable.ic_wb_cloudy_black_24dp
            "mcloudys" -> R.drawable.ic_wb_cloudy_black_24dp
            "mcloudyt" -> R.drawable.ic_wb_cloudy_black_24dp
            "mcloudyw" -> R.drawable.ic_wb_cloudy_black_24dp
            "drizzle" -> R.drawable.ic_water_drop_black_24dp
            "showers" -> R.drawable.ic_water_drop_black_24dp
            else -> R.drawable.ic_wb_sunny_black_24dp
        }
    }

    /**
     * Builds the spoken label used as each icon's content description; names not in the table give
     * an empty description.
     */
    private fun convertImageToStatus(iconName: String): String {
        return when (iconName.split(".")[0]) {
            "flurries" -> "Flurries"
            "rainandsnown" -> "Rain and Snow"
            "showerswn" -> "Showers with Wind"
            "sunnywn" -> "Sunny with Wind"
            "tstormswn" -> "Thunder Storms with Snow and Wind"
            "tstormsn" -> "Thunder Storms with Snow"
            "tstormsw" -> "Thunder Storms with Snow and Wind"
            "pcloudyn" -> "Partly Cloudy"
            "pcloudyr" -> "Partly Cloudy with Rain"
            "pcloudys" -> "Partly Cloudy with Snow"
            "pcloudyt" -> "Partly Cloudy with Thunder"
            "pcloudyw" -> "Partly Cloudy with Wind"
            "blowingsnown" -> "Blowing Snow"
            "clearn" -> "Clear"
            "cloudy" -> "Cloudy"
            "flurrieswn" -> "Flurries with Wind"
            "wintrymixn" -> "Wintry Mix"
            "tstormn" -> "Thunder Storm"
            "tstorms" -> "Thunder Storms with Snow"
            "pcloudyrwn" -> "Partly Cloudy with Rain and Wind"
            "pcloudysfn" -> "Partly Cloudy with Snow and Fog"
            "pcloudysfw" -> "Partly Cloudy with Snow, Fog, and Wind"
            "pcloudyswn" -> "Partly Cloudy with Snow and Wind"
            "pcloudytwn" -> "Partly Cloudy with Thunder and Wind"
            "rainwn" -> "Rain with Wind"
            "sleetn" -> "Sleet"
            "smoken" -> "Smoke"
            "snowwn" -> "Snow with Wind"
            "sunnyn" -> "Sunny"
            "sunnyw" -> "Sunny with Wind"
            "tstorm" -> "Thunder Storm"
            "blizzard" -> "Blizzard"
            "pcloudy" -> "Partly Cloudy"
            "flurriesn" -> "Flurries"
            "flurriesw" -> "Flurries with Wind"
            "drizzlef" -> "Drizzle with Fog"
            "drizzlen" -> "Drizzle"
            "snowtorain" -> "Snow to Rain"
            "snowshowers" -> "Snow Showers"
            "mcloudyrwn" -> "Mostly Cloudy with Rain and Wind"
            "mcloudysfn" -> "Mostly Cloudy with Snow and Fog"
            "mcloudysfw" -> "Mostly Cloudy with Snow, Fog, and Wind"
            "mcloudyswn" -> "Mostly Cloudy with Snow and Wind"
            "mcloudytwn" -> "Mostly Cloudy with Thunder and Wind"
            "showersn" -> "Showers"
            "showersw" -> "Showers with Wind"
            "fdrizzlen" -> "Drizzle with Fog"
            "sleetsnown" -> "Sleet and Snow"
            "sleetsnow" -> "Sleet and Snow"
            "fog" -> "Fog"
            "hot" -> "Hot"
            "cold" -> "Cold"
            "dust" -> "Dust"
            "fair" -> "Fair"
            "fogn" -> "Fog"
            "hazy" -> "Hazy"
            "hotn" -> "Hot"
            "rain" -> "Rain"
            "snow" -> "Snow"
            "wind" -> "Wind"
            "clear" -> "Clear"
            "coldn" -> "Cold"
            "dustn" -> "Dust"
            "fairn" -> "Fair"
            "hazyn" -> "Hazy"
            "rainn" -> "Rain"
            "rainw" -> "Rain with Wind"
            "sleet" -> "Sleet"
            "smoke" -> "Smoke"
            "snown" -> "Snow"
            "snoww" -> "Snow with Wind"
            "sunny" -> "Sunny"
            "windn" -> "Wind"
            "raintosnown" -> "Rain to Snow"
            "wintrymix" -> "Wintry Mix"
            "pcloudysfwn" -> "Partly Cloudy with Snow, Fog, and Wind"
            "blowingsnow" -> "Blowing Snow"
            "raintosnow" -> "Rain to Snow"
            "rainandsnow" -> "Rain and Snow"
            "blizzardn" -> "Blizzard"
            "pcloudyrn" -> "Partly Cloudy with Rain"
            "pcloudyrw" -> "Partly Cloudy with Rain and Wind"
            "pcloudysf" -> "Partly Cloudy with Snow and Fog"
            "pcloudysn" -> "Partly Cloudy with Snow"
            "pcloudysw" -> "Partly Cloudy with Snow and Wind"
            "pcloudytn" -> "Partly Cloudy with Thunder"
            "pcloudytw" -> "Partly Cloudy with Thunder and Wind"
            "pcloudywn" -> "Partly Cloudy with Wind"
            "snowshowerswn" -> "Snow Showers with Wind"
            "snowtorainn" -> "Snow to Rain"
            "snowshowersn" -> "Snow Showers"
            "snowshowersw" -> "Snow Showers with Wind"
            "cloudyn" -> "Cloudy"
            "cloudyw" -> "Cloudy with Wind"
            "freezingrain" -> "Freezing Rain"
            "mcloudy" -> "Mostly Cloudy"
            "cloudywn" -> "Cloudy with Wind"
            "freezingrainn" -> "Freezing Rain"
            "mcloudysfwn" -> "Mostly Cloudy with Snow, Fog, and Wind"
            "mcloudyrn" -> "Mostly Cloudy with Rain"
            "mcloudyrw" -> "Mostly Cloudy with Rain and Wind"
            "mcloudysf" -> "Mostly Cloudy with Snow and Fog"
            "mcloudysn" -> "Mostly Cloudy with Snow"
            "mcloudysw" -> "Mostly Cloudy with Snow and Wind"
            "mcloudytn" -> "Mostly Cloudy with Thunder"
            "mcloudytw" -> "Mostly Cloudy with Thunder and Wind"
            "mcloudywn" -> "Mostly Cloudy with Wind"
            "mcloudyn" -> "Mostly Cloudy"
            "mcloudyr" -> "Mostly Cloudy with Rain"
            "mcloudys" -> "Mostly Cloudy with Snow"
            "mcloudyt" -> "Mostly Cloudy with Thunder"
            "mcloudyw" -> "Mostly Cloudy with Wind"
            "drizzle" -> "Drizzle"
            "showers" -> "Showers"
            else -> ""
        }
    }

    /**
     * Rows built here register no click listener, so nothing is handled.
     */
    override fun onClick(v: View?) {

    }
}
