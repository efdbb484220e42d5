/*
 * Builds a seven-day forecast list inside a fragment, turning each `WeatherDailyItem` in the feed
 * into one row created in code. `build` reads the display units and the feed, then `setupLayout`
 * adds one `ConstraintLayout` per day (day name, icon, rain chance, low and high temperature, and
 * a bar placed on a shared weekly temperature scale). If a day name or high temperature gets
 * ellipsized after layout, `setupAlternateLayout` clears the list and rebuilds every row in a
 * taller arrangement without the bar. Every row opens a detail dialog on click, using an index
 * stored in a hidden first child. The row builders share the current row and its `ConstraintSet`
 * through fields, so each helper must run while those fields point at the row being built.
 */
package com.norvario.core.features.weather

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.models.WeatherDailyItem
import com.norvario.core.utility.OCVArgs
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.ISODateTimeFormat

class WeatherDaily: OCVFragment() {

    /**
     * Resolved on first access, so it must not be touched before the fragment's layout is
     * inflated; every build path clears and refills this container.
     */
    val linearLayout: LinearLayout by lazy { findViewById<LinearLayout>(R.id.weather_daily_linear) }

    /**
     * The row currently being assembled in the standard layout; `setupLayout` replaces both fields
     * for each day, and the `create*` helpers add their views to whatever these hold at call time.
     */
    lateinit var constraintLayout: ConstraintLayout
    lateinit var constraintSet: ConstraintSet

    /**
     * Same role as the pair above, but for rows built by `setupAlternateLayout` and its
     * `*Alternate` helpers.
     */
    lateinit var constraintLayoutAlternate: ConstraintLayout
    lateinit var constraintSetAlternate: ConstraintSet

    /**
     * Once set, this value takes priority over the "feed" argument in `build`, so a list passed to
     * `updateFeed` is not replaced by the original argument.
     */
    var feed: List<WeatherDailyItem>? = null

    /**
     * These defaults are overwritten in `build` from the fragment arguments before any row is
     * drawn.
     */
    var temperatureUnits: TemperatureUnits = TemperatureUnits.FAHRENHEIT
    var speedUnits: SpeedUnits = SpeedUnits.MPH
    var lengthUnits: LengthUnits = LengthUnits.MILES

    companion object {
        /**
         * Wraps `args` in a Bundle under the key "args"; `build` reads its unit and feed entries
         * directly from `arguments` by other keys.
         */
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            return WeatherDaily().apply {
                setCoordinatorAct(activity)
                setArguments(Bundle().apply {
                    putSerializable("args", args)
                })
            }
        }
    }

    override fun setLayoutID() {
        layoutID = R.layout.weather_daily_frag
    }

    /**
     * Defers row creation to the UI thread, since every step creates or edits views.
     */
    override fun onViewInflated() {
        mAct.runOnUiThread {
            build()
        }
    }

    override fun onClick(v: View?) {}

    /**
     * The units are read from the arguments on every call, while the feed comes from the arguments
     * only when the field is still null. A null or empty feed leaves the current rows untouched.
     */
    @Suppress("UNCHECKED_CAST")
    private fun build() {
        temperatureUnits = arguments.get("temperatureUnits") as TemperatureUnits
        speedUnits = arguments.get("speedUnits") as SpeedUnits
        lengthUnits = arguments.get("lengthUnits") as LengthUnits
        feed = feed ?: arguments.get("feed") as List<WeatherDailyItem>
        if (feed != null && feed!!.isNotEmpty()) {
            setupLayout()
        }
    }

    /**
     * Stores the new list and rebuilds only when the fragment has a view; otherwise the list waits
     * in `feed` until `build` runs from `onViewInflated`.
     */
    fun updateFeed(newFeed: List<WeatherDailyItem>) {
        this.feed = newFeed
        if (view != null) build()
    }

    /**
     * Removes existing rows first, so calling this again after `updateFeed` replaces the list
     * instead of adding to it. The weekly min and max are computed once, before the loop, so every
     * row's bar uses the same scale.
     */
    private fun setupLayout() {
        linearLayout.removeAllViews()

        val (minTempWeekly, maxTempWeekly) = calculateMinMaxTemp()

        // Only the first seven days are shown; a shorter feed shows the days it has.
        for (i in 0 until minOf(7, feed!!.size)) {
            // A 44-unit row height through `createConstraintLayout`; the alternate layout uses 90.
            constraintLayout = createConstraintLayout(44)
            constraintSet = ConstraintSet()

            // Hidden first child holding the day index, read by the detail click listener
            val tv = AppCompatTextView(mAct)
            tv.id = View.generateViewId()
            tv.text = i.toString()
            tv.visibility = View.GONE
            // Must be added before any other child, because the click listener reads it with
            // `getChildAt(0)`.
            constraintLayout.addView(tv)

            // Create the first text view and set layout parameters
            val dayTextView = createDayTextView(i)

            // Create ImageView
            val imageView = createImageView(dayTextView, i)

            // Create the second text view and set layout parameters
            val rainTextView = createRainTextView(imageView, i)

            // Calculate margins for line view and temperature text views
            val (minTempMargin, maxTempMargin) = calculateMargins(minTempWeekly, maxTempWeekly, i)

            // Create low temperature text view, high temperature text view, and the line view between them
            val lowTempTextView = createLowTempTextView(rainTextView, minTempMargin, i)
            // The high temperature is pinned to the row's right edge, and the line view then
            // stretches between the two temperature views, so both must exist before
            // `createLineView`.
            val highTempTextView = createHighTempTextView(maxTempMargin, i)
            createLineView(lowTempTextView, highTempTextView)

            // Attached after the row is complete; the listener reads the index child and the
            // current `feed` when clicked, not when attached.
            setupDetailView(constraintLayout, false)

            linearLayout.addView(constraintLayout)
        }

    }

    /**
     * On click, reads the day index from the hidden first child, fills an inflated detail view
     * from `feed[index]` in the current temperature units, and passes it to
     * `OCVDialog.createDialogWeather` with a date title. The same handler serves both layouts;
     * only the icon step differs.
     */
    private fun setupDetailView(constraintLayout: ConstraintLayout, isAlternate: Boolean) {
        constraintLayout.setOnClickListener {
            // The hidden view holds the loop index as text, for example "3", which becomes
            // `feed!![3]` in every lookup below.
            val parseInt =
                ((it as ConstraintLayout).getChildAt(0) as AppCompatTextView).text!!.toString()
                    .toInt()
            val view = LayoutInflater.from(mAct)
                .inflate(R.layout.weather_detail, null, false)

            view.findViewById<AppCompatTextView>(R.id.weather_temp).text =
                if (temperatureUnits == TemperatureUnits.FAHRENHEIT) {
                    "${feed!![parseInt].maxTempF.toStringNA()}°/${feed!![parseInt].minTempF.toStringNA()}°"
                } else {
                    "${feed!![parseInt].maxTempC.toStringNA()}°/${feed!![parseInt].minTempC.toStringNA()}°"
                }
            view.findViewById<AppCompatTextView>(R.id.weather_title).text = feed!![parseInt].title
            view.findViewById<AppCompatTextView>(R.id.weather_description).text =
                feed!![parseInt].description
            view.findViewById<AppCompatTextView>(R.id.weather_chance_of_precip).text =
                "${feed!![parseInt].probOfPrecip.toStringNA()}%"
            view.findViewById<AppCompatTextView>(R.id.weather_avg_temp).text =
                if (temperatureUnits == TemperatureUnits.FAHRENHEIT) {
                    "${feed!![parseInt].avgTempF.toStringNA()}°"
                } else {
                    "${feed!![parseInt].avgTempC.toStringNA()}°"
                }

            val imageView = view.findViewById<ImageView>(R.id.weather_detail_image)

            // The alternate flag hides the detail icon entirely; the standard path looks up a
            // drawable by name at runtime instead of using `getSmallIcon`.
            if (isAlternate) {
                imageView.visibility = View.GONE
            } else {
                // Drops everything from the first dot, so an icon of "pcloudyr.png" becomes
                // "pcloudyr". Names containing "pcloudy" then have every 'p' replaced with 'm',
                // which turns "pcloudyr" into "mcloudyr" and yields a lookup of "ic_mcloudyr".
                var image = feed!![parseInt].icon!!.split(".")[0]
                if (image.contains("pcloudy", true)) {
                    image = image.replace("p", "m")
                }
                // `getIdentifier` resolves the drawable by its string name in this package, so the
                // icon name must match a drawable resource name after the "ic_" prefix.
                imageView.setImageResource(
                    mAct.resources.getIdentifier("ic_$image", "drawable", mAct.packageName)
                )
            }

            val title = setupDetailTimesAndTitle(view, parseInt)

            OCVDialog.createDialogWeather(mAct, title, view)
        }
    }

    /**
     * Sets the sunrise and sunset times and returns the dialog title, all shown in the fixed UTC
     * offset carried at the end of the item's `dateTimeISO` rather than in the device zone.
     */
    private fun setupDetailTimesAndTitle(view: View, feedIndex: Int): String {
        val sunriseTextView = view.findViewById<AppCompatTextView>(R.id.weather_sunrise)
        val sunsetTextView = view.findViewById<AppCompatTextView>(R.id.weather_sunset)

        val fmt: DateTimeFormatter = DateTimeFormat.forPattern("h:mm a")
        val dateTimeISO = feed!![feedIndex].dateTimeISO!!
        // Assumes the offset begins at character 19, the form `yyyy-MM-ddTHH:mm:ss±hh:mm`; for a
        // string ending in "-05:30", characters 19–21 give "-05" and the tail from 23 gives "30".
        val dateTimeZone = DateTimeZone.forOffsetHoursMinutes(
            dateTimeISO.substring(19, 22).toInt(),
            dateTimeISO.substring(23).toInt()
        )

        // `sunrise` and `sunset` are multiplied by 1000, so they are treated as epoch seconds and
        // converted to the milliseconds `DateTime` expects; the output looks like "6:42 AM".
        sunriseTextView.text =
            fmt.print(DateTime(feed!![feedIndex].sunrise!!.toLong() * 1000).withZone(dateTimeZone))
        sunsetTextView.text =
            fmt.print(DateTime(feed!![feedIndex].sunset!!.toLong() * 1000).withZone(dateTimeZone))

        // The title uses the day's own timestamp in the same offset, giving text such as "Monday,
        // March 4".
        val time = ISODateTimeFormat.dateTimeNoMillis().parseDateTime(dateTimeISO).withZone(dateTimeZone)
        return DateTimeFormat.forPattern("EEEE, MMMM d").print(time)
    }

    /**
     * The row spans the container's width with a fixed height and 2-unit top and bottom margins;
     * it gets a generated id because every `ConstraintSet.connect` call targets the parent by id.
     */
    private fun createConstraintLayout(height: Int): ConstraintLayout {
        var layout = ConstraintLayout(mAct)
        layout.id = View.generateViewId()
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            mAct.getDP(height)
        ).apply {
            setMargins(0, mAct.getDP(2), 0, mAct.getDP(2))
        }
        layout.layoutParams = params
        // Makes the row focusable, so it can take focus as a single clickable unit.
        layout.isFocusable = true

        return layout
    }

    /**
     * The first row always reads "Today"; every other row shows the abbreviated weekday from the
     * item's own offset and uses the full weekday as its content description. The view is 56×40
     * units, single-line and ellipsized at the end, which is what makes the overflow check below
     * possible.
     */
    private fun createDayTextView(i: Int): AppCompatTextView {
        val textView = AppCompatTextView(mAct).apply {
            id = View.generateViewId()
            layoutParams = ConstraintLayout.LayoutParams(mAct.getDP(56), mAct.getDP(40))
            ellipsize = TextUtils.TruncateAt.END
            isSingleLine = true
        }
        // Index 0 is treated as the current day whatever date the item carries.
        if (i == 0) {
            textView.text = "Today"
        } else {
            val dateTimeISO = feed!![i].dateTimeISO!!
            val dateTimeZone = DateTimeZone.forOffsetHoursMinutes(
                dateTimeISO.substring(19, 22).toInt(),
                dateTimeISO.substring(23).toInt()
            )

            val dateTime = ISODateTimeFormat.dateTimeNoMillis().parseDateTime(dateTimeISO)
                .withZone(dateTimeZone)

            val fmt: DateTimeFormatter = DateTimeFormat.forPattern("E")
            val fmt2: DateTimeFormatter = DateTimeFormat.forPattern("EEEE")

            textView.text = fmt.print(dateTime)
            // Screen readers hear the full name, for example "Wednesday", while the screen shows
            // the short form, for example "Wed".
            textView.contentDescription = fmt2.print(dateTime)
        }
        textView.isAllCaps = true
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        textView.setTextColor(ContextCompat.getColor(mAct, R.color.weather_light_text))
        textView.gravity = Gravity.CENTER_VERTICAL

        constraintLayout.addView(textView)

        // The set is cloned after `addView`, so it includes the new child; cloning before the add
        // would leave the new view out of the constraints being applied.
        constraintSet.clone(constraintLayout)

        constraintSet.connect(textView.id, ConstraintSet.TOP, constraintLayout.id, ConstraintSet.TOP)
        constraintSet.connect(
            textView.id,
            ConstraintSet.BOTTOM,
            constraintLayout.id,
            ConstraintSet.BOTTOM
        )
        constraintSet.connect(
            textView.id,
            ConstraintSet.LEFT,
            constraintLayout.id,
            ConstraintSet.LEFT
        )

        constraintSet.applyTo(constraintLayout)

        // Switch to the alternate layout when a day name does not fit
        textView.post {
            if (textView.layout != null && textView.layout.getEllipsisCount(0) > 0) {
                if (textView.text == "Today" || textView.text == "Tod…") {
                    textView.text = "Tod…"
                } else {
                    setupAlternateLayout()
                }
            }
        }

        return textView
    }

    /**
     * A 40×40 icon placed 5 units right of the day text and centered vertically; the drawable
     * comes from `getSmallIcon`, and the spoken label comes from `convertImageToStatus`.
     */
    private fun createImageView(textView: AppCompatTextView, i: Int): ImageView {
        val imageView = ImageView(mAct).apply {
            id = View.generateViewId()
            setImageResource(getSmallIcon(feed!![i].icon!!.split(".")[0]))
            layoutParams = ConstraintLayout.LayoutParams(mAct.getDP(40), mAct.getDP(40))
            contentDescription = convertImageToStatus(feed!![i].icon!!)
        }

        constraintLayout.addView(imageView)

        constraintSet.clone(constraintLayout)

        constraintSet.connect( imageView.id, ConstraintSet.TOP,constraintLayout.id,ConstraintSet.TOP)
        constraintSet.connect( imageView.id, ConstraintSet.BOTTOM, constraintLayout.id, ConstraintSet.BOTTOM)
        constraintSet.connect( imageView.id, ConstraintSet.LEFT, textView.id, ConstraintSet.RIGHT, mAct.getDP(5))

        constraintSet.applyTo(constraintLayout)

        return imageView
    }

    /**
     * Shows the precipitation chance 4 units right of the icon in a fixed 38-unit width, styled
     * with a fixed blue color.
     */
    private fun createRainTextView(imageView: ImageView, i: Int): AppCompatTextView {
        val textView = AppCompatTextView(mAct).apply {
            id = View.generateViewId()
            layoutParams = ConstraintLayout.LayoutParams(mAct.getDP(38), mAct.getDP(40))
            // A null chance still goes through `toStringNA`, so it gets a placeholder; an explicit
            // 0 shows a single space, so dry days look blank but keep the row's layout.
            if (feed!![i].probOfPrecip == null || feed!![i].probOfPrecip != 0) {
                text = "${feed!![i].probOfPrecip.toStringNA()}%"
            } else {
                text = " "
            }
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
        textView.setTextColor(Color.parseColor("#4D89F6"))
        textView.hint = "Chance of precipitation"
        textView.gravity = Gravity.CENTER_VERTICAL
        constraintLayout.addView(textView)

        constraintSet.clone(constraintLayout)

        constraintSet.connect(
            textView.id,
            ConstraintSet.TOP,
            constraintLayout.id,
            ConstraintSet.TOP
        )

        constraintSet.connect(
            textView.id,
            ConstraintSet.BOTTOM,
            constraintLayout.id,
            ConstraintSet.BOTTOM
        )

        constraintSet.connect(
            textView.id,
            ConstraintSet.LEFT,
            imageView.id,
            ConstraintSet.RIGHT,
            mAct.getDP(4)
        )

        constraintSet.applyTo(constraintLayout)

        return textView
    }

    /**
     * `minTemp` is the pixel offset of the day's low on the weekly scale from `calculateMargins`;
     * it shifts this view right from the rain text, so a colder day sits further left.
     */
    private fun createLowTempTextView(rainTextView: AppCompatTextView, minTemp: Int, i: Int): AppCompatTextView {
        val textView = AppCompatTextView(mAct).apply {
            id = View.generateViewId()
            layoutParams = ConstraintLayout.LayoutParams(mAct.getDP(30), mAct.getDP(40))
            text =
                "${
                    if (temperatureUnits == TemperatureUnits.FAHRENHEIT) {
                        feed!![i].minTempF.toStringNA()
                    } else {
                        feed!![i].minTempC.toStringNA()
                    }
                }°"
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        textView.setTextColor(ContextCompat.getColor(mAct, R.color.weather_light_text))
        textView.gravity = Gravity.CENTER_VERTICAL
        textView.hint = "low"
        constraintLayout.addView(textView)

        constraintSet.clone(constraintLayout)

        constraintSet.connect(
            textView.id,
            ConstraintSet.TOP,
            constraintLayout.id,
            ConstraintSet.TOP
        )
        constraintSet.connect(
            textView.id,
            ConstraintSet.BOTTOM,
            constraintLayout.id,
            ConstraintSet.BOTTOM
        )
        // For example, with a start margin of 184, the low view sits 184 plus `getDP(6)` pixels
        // right of the rain column.
        constraintSet.connect(
            textView.id,
            ConstraintSet.LEFT,
            rainTextView.id,
            ConstraintSet.RIGHT,
            minTemp + mAct.getDP(6)
        ) // Add more space
        constraintSet.applyTo(constraintLayout)

        return textView
    }

    /**
     * Anchored to the row's right edge with the `maxTemp` margin from `calculateMargins`, so a
     * warmer day's high sits further right. It is single-line and ellipsized at 34 units so that
     * too-long values can be detected.
     */
    @SuppressLint("SetTextI18n")
    private fun createHighTempTextView(maxTemp: Int, i: Int): AppCompatTextView {
        val textView = AppCompatTextView(mAct).apply {
            id = View.generateViewId()
            layoutParams = ConstraintLayout.LayoutParams(mAct.getDP(34), mAct.getDP(40))
            ellipsize = TextUtils.TruncateAt.END
            isSingleLine = true
            text =
                "${
                    if (temperatureUnits == TemperatureUnits.FAHRENHEIT) {
                        feed!![i].maxTempF.toStringNA()
                    } else {
                        feed!![i].maxTempC.toStringNA()
                    }
                }°"
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        textView.setTextColor(ContextCompat.getColor(mAct, R.color.weather_dark_text))
        textView.gravity = Gravity.CENTER_VERTICAL
        textView.hint = "high"
        constraintLayout.addView(textView)

        constraintSet.clone(constraintLayout)

        constraintSet.connect(
            textView.id,
            ConstraintSet.TOP,
            constraintLayout.id,
            ConstraintSet.TOP
        )
        constraintSet.connect(
            textView.id,
            ConstraintSet.BOTTOM,
            constraintLayout.id,
            ConstraintSet.BOTTOM
        )
        constraintSet.connect(
            textView.id,
            ConstraintSet.RIGHT,
            constraintLayout.id,
            ConstraintSet.RIGHT,
            maxTemp
        ) // Add more space
        constraintSet.applyTo(constraintLayout)

        // Switch to the alternate layout when the high temperature does not fit
        textView.post {
            // Uses the same post-layout check as the day name; a truncated high temperature always
            // switches every row to the alternate layout.
            if (textView.layout != null && textView.layout.getEllipsisCount(0) > 0) {
                setupAlternateLayout()
            }
        }

        return textView
    }

    /**
     * The width is 0 with constraints on both sides, so the bar fills the space between the low
     * view plus 4 units and the high view minus 8 units. Its length therefore shows the day's
     * range on the weekly scale.
     */
    private fun createLineView(lowTempTextView: AppCompatTextView, highTempTextView: AppCompatTextView) {
        val lineView = View(mAct).apply {
            id = View.generateViewId()
            layoutParams = ConstraintLayout.LayoutParams(0, mAct.getDP(18))
            setBackgroundResource(R.drawable.rounded_all_corners_gray)
        }
        constraintLayout.addView(lineView)

        constraintSet.clone(constraintLayout)

        constraintSet.connect(lineView.id, ConstraintSet.TOP, constraintLayout.id, ConstraintSet.TOP)
        constraintSet.connect(lineView.id, ConstraintSet.BOTTOM, constraintLayout.id, ConstraintSet.BOTTOM)
        constraintSet.connect(lineView.id, ConstraintSet.LEFT, lowTempTextView.id, ConstraintSet.RIGHT, mAct.getDP(4))
        constraintSet.connect(lineView.id, ConstraintSet.RIGHT, highTempTextView.id, ConstraintSet.LEFT, mAct.getDP(8))
        constraintSet.applyTo(constraintLayout)
    }

    // Function to calculate margins for line view
    private fun calculateMargins(minTempWeekly: Int, maxTempWeekly: Int, i: Int): List<Int> {
        // Width left for the temperature line after the fixed-size views
        val px = mAct.resources.displayMetrics.widthPixels - mAct.getDP(249)

        // `px` is the screen width minus the space reserved for the fixed-size views, and it is
        // the length of the weekly scale. The day's low and high are placed on that scale as
        // fractions between the weekly min and max.
        val tempLow =
            if (temperatureUnits == TemperatureUnits.FAHRENHEIT) feed!![i].minTempF!! else feed!![i].minTempC!!
        val tempHigh =
            if (temperatureUnits == TemperatureUnits.FAHRENHEIT) feed!![i].maxTempF!! else feed!![i].maxTempC!!

        // Calculate margins
        // 1. Percent Start and Percent End
        var percentStart = (tempLow - minTempWeekly) / (maxTempWeekly - minTempWeekly).toDouble()
        // For a weekly range from 40 to 80 and a day from 60 to 61, the fractions are 0.5 and
        // 0.525.
        var percentEnd = (tempHigh - minTempWeekly) / (maxTempWeekly - minTempWeekly).toDouble()

        // 2. Widen the line to its minimum length, split by the free space on each side
        var pxPercent = mAct.getDP(18) / px.toDouble() //Min Px of line (18 dp)
        // When the span is narrower than the minimum bar fraction (`getDP(18)` divided by `px`),
        // the shortfall is added to both ends.
        if (percentEnd - percentStart < pxPercent) {
            val missingPercent = pxPercent - (percentEnd - percentStart)
            // The shortfall is split in proportion to the free space on each side: the free space
            // on the right (1 − end) divided by all free space (start + 1 − end). Continuing the
            // example with a minimum of 0.1, the missing 0.075 gives an end share of 0.475/0.975 ≈
            // 0.487, so end becomes about 0.5615 and start about 0.4615.
            val endShare = (1.0 - percentEnd) / (percentStart - percentEnd + 1.0)
            percentEnd += endShare * missingPercent
            percentStart -= (1.0 - endShare) * missingPercent
        }

        // 3. Margin calculation
        val marginPercentStart = percentStart * px
        val marginPercentEnd = percentEnd * px

        // Returns the left offset and the distance from the right edge; with `px` = 400, that is
        // 184 and 400 − 224 = 176.
        return listOf(marginPercentStart.toInt(),px - marginPercentEnd.toInt())
    }

    // Function to calculate min and max temperatures for the week
    private fun calculateMinMaxTemp(): List<Int> {
        // Collects each shown day's low and high in the selected units over the same first seven
        // items that `setupLayout` draws.
        var minTemp = ArrayList<Int>()
        var maxTemp = ArrayList<Int>()

        for (i in 0 until minOf(7, feed!!.size)) {
            var tempLow = if (temperatureUnits == TemperatureUnits.FAHRENHEIT) feed!![i].minTempF!! else feed!![i].minTempC!!
            minTemp.add(tempLow)

            var tempHigh = if (temperatureUnits == TemperatureUnits.FAHRENHEIT) feed!![i].maxTempF!! else feed!![i].maxTempC!!
            maxTemp.add(tempHigh)
        }

        // `build` only reaches this with a non-empty feed, so both lists have at least one value.
        // The result is the lowest low and the highest high of the week, the two ends of every
        // row's bar.
        return listOf(minTemp.minOrNull()!!, maxTemp.maxOrNull()!!)
    }

    // Alternate layout
    private fun setupAlternateLayout() {
        // Clears whatever is in the container, whether that is standard rows or an earlier
        // alternate build, then builds 90-unit rows. These rows stack the icon, rain chance and
        // day name at the top, and the "low / high" temperatures below the day name, with no bar.
        linearLayout.removeAllViews()

        for (i in 0 until minOf(7, feed!!.size)) {
            // Updates the shared alternate fields for each day, so the `*Alternate` helpers below
            // write into this row.
            constraintLayoutAlternate = createConstraintLayout(90)
            constraintSetAlternate = ConstraintSet()

            // Hidden first child holding the day index, read by the detail click listener
            val tv = AppCompatTextView(mAct)
            tv.id = View.generateViewId()
            tv.text = i.toString()
            tv.visibility = View.GONE
            // Added first for the same reason as in `setupLayout`: the detail click listener reads
            // child index 0.
            constraintLayoutAlternate.addView(tv)

            // Order matters: the icon must exist before the day and rain views that point at it,
            // and the day text and slash must exist before the temperature views anchored to them.
            val imageView: ImageView = createImageViewAlternate(i)
            val dayTextView: AppCompatTextView = createDayTextViewAlternate(imageView, i)
            createRainTextViewAlternate(imageView, i)
            val backslashTextView: AppCompatTextView = createBackslashTextView(dayTextView)
            createLowTempTextViewAlternate(dayTextView, backslashTextView, i)
            createHighTempTextViewAlternate(dayTextView, backslashTextView, i)

            setupDetailView(constraintLayoutAlternate, true)
            linearLayout.addView(constraintLayoutAlternate)
        }
    }

    /**
     * Same text rules as `createDayTextView`, but the width wraps its content, so the name is
     * never ellipsized and no overflow check is attached. The view is pinned to the top and placed
     * 16 units left of the icon.
     */
    private fun createDayTextViewAlternate(imageView: ImageView, i: Int): AppCompatTextView {
        val textView = AppCompatTextView(mAct).apply {
            id = View.generateViewId()
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                mAct.getDP(45)
            )
        }
        if (i == 0) {
            textView.text = "Today"
        } else {
            val dateTimeISO = feed!![i].dateTimeISO!!
            val zone = DateTimeZone.forOffsetHoursMinutes(
                dateTimeISO.substring(19, 22).toInt(),
                dateTimeISO.substring(23).toInt()
            )

            val dateTime = ISODateTimeFormat.dateTimeNoMillis().parseDateTime(dateTimeISO)
                .withZone(zone)

            val fmt: DateTimeFormatter = DateTimeFormat.forPattern("E")
            val fmt2: DateTimeFormatter = DateTimeFormat.forPattern("EEEE")

            textView.text = fmt.print(dateTime)
            textView.contentDescription = fmt2.print(dateTime)
        }
        textView.isAllCaps = true
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        textView.setTextColor(ContextCompat.getColor(mAct, R.color.weather_light_text))
        textView.gravity = Gravity.CENTER_VERTICAL
        constraintLayoutAlternate.addView(textView)

        constraintSetAlternate.clone(constraintLayoutAlternate)
        constraintSetAlternate.connect(
            textView.id,
            ConstraintSet.TOP,
            constraintLayoutAlternate.id,
            ConstraintSet.TOP
        )
        constraintSetAlternate.connect(
            textView.id,
            ConstraintSet.RIGHT,
            imageView.id,
            ConstraintSet.LEFT,
            mAct.getDP(16)
        )
        constraintSetAlternate.applyTo(constraintLayoutAlternate)

        return textView
    }

    /**
     * A 45×45 icon pinned to the top of the row, with the same drawable and spoken label as the
     * standard row.
     */
    private fun createImageViewAlternate(i: Int): ImageView {
        val imageView = ImageView(mAct).apply {
            id = View.generateViewId()
            setImageResource(getSmallIcon(feed!![i].icon!!.split(".")[0]))
            layoutParams = ConstraintLayout.LayoutParams(mAct.getDP(45), mAct.getDP(45))
            contentDescription = convertImageToStatus(feed!![i].icon!!)
        }
        constraintLayoutAlternate.addView(imageView)

        constraintSetAlternate.clone(constraintLayoutAlternate)
        constraintSetAlternate.connect(
            imageView.id,
            ConstraintSet.TOP,
            constraintLayoutAlternate.id,
            ConstraintSet.TOP
        )
        constraintSetAlternate.connect(
            imageView.id,
            ConstraintSet.LEFT,
            constraintLayoutAlternate.id,
            ConstraintSet.RIGHT
        )
        constraintSetAlternate.connect(
            imageView.id,
            ConstraintSet.RIGHT,
            constraintLayoutAlternate.id,
            ConstraintSet.LEFT
        )
        constraintSetAlternate.applyTo(constraintLayoutAlternate)

        return imageView
    }

    /**
     * Same text rule as `createRainTextView` (blank for an explicit 0), but the width wraps its
     * content, and the view sits 16 units right of the icon at the top.
     */
    private fun createRainTextViewAlternate(imageView: ImageView, i: Int): AppCompatTextView {
        val textView = AppCompatTextView(mAct).apply {
            id = View.generateViewId()
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                mAct.getDP(45)
            )
            if (feed!![i].probOfPrecip == null || feed!![i].probOfPrecip != 0) {
                text = "${feed!![i].probOfPrecip.toStringNA()}%"
            } else {
                text = " "
            }
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
        textView.setTextColor(Color.parseColor("#4D89F6"))
        textView.gravity = Gravity.CENTER_VERTICAL
        textView.hint = "Chance of precipitation"
        constraintLayoutAlternate.addView(textView)

        constraintSetAlternate.clone(constraintLayoutAlternate)
        constraintSetAlternate.connect(
            textView.id,
            ConstraintSet.TOP,
            constraintLayoutAlternate.id,
            ConstraintSet.TOP
        )
        constraintSetAlternate.connect(
            textView.id,
            ConstraintSet.LEFT,
            imageView.id,
            ConstraintSet.RIGHT,
            mAct.getDP(16)
        )
        constraintSetAlternate.applyTo(constraintLayoutAlternate)

        return textView
    }

    /**
     * A centered "/" below the day name that divides the low and high temperatures. Screen readers
     * skip it, so they hear only the two values.
     */
    private fun createBackslashTextView(dayTextView: AppCompatTextView): AppCompatTextView {
        val textView = AppCompatTextView(mAct).apply {
            id = View.generateViewId()
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                mAct.getDP(45)
            )
            text = "/"
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        textView.setTextColor(ContextCompat.getColor(mAct, R.color.weather_dark_text))
        textView.gravity = Gravity.CENTER_VERTICAL
        textView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        constraintLayoutAlternate.addView(textView)

        constraintSetAlternate.clone(constraintLayoutAlternate)
        constraintSetAlternate.connect(
            textView.id,
            ConstraintSet.TOP,
            dayTextView.id,
            ConstraintSet.BOTTOM
        )
        constraintSetAlternate.connect(
            textView.id,
            ConstraintSet.LEFT,
            constraintLayoutAlternate.id,
            ConstraintSet.LEFT
        )
        constraintSetAlternate.connect(
            textView.id,
            ConstraintSet.RIGHT,
            constraintLayoutAlternate.id,
            ConstraintSet.RIGHT
        )
        constraintSetAlternate.applyTo(constraintLayoutAlternate)

        return textView
    }

    /**
     * Placed below the day name and ending 12 units left of the slash, so the low sits to the left
     * of the divider.
     */
    private fun createLowTempTextViewAlternate(dayTextView: AppCompatTextView, backslashTextView: AppCompatTextView, i: Int): AppCompatTextView {
        val textView = AppCompatTextView(mAct).apply {
            id = View.generateViewId()
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                mAct.getDP(45)
            )
            text = "${
                if (temperatureUnits == TemperatureUnits.FAHRENHEIT) {
                    feed!![i].minTempF.toStringNA()
                } else {
                    feed!![i].minTempC.toStringNA()
                }
            }°"

        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        textView.setTextColor(ContextCompat.getColor(mAct, R.color.weather_light_text))
        textView.gravity = Gravity.CENTER_VERTICAL
        textView.hint = "low"
        constraintLayoutAlternate.addView(textView)

        constraintSetAlternate.clone(constraintLayoutAlternate)
        constraintSetAlternate.connect(
            textView.id,
            ConstraintSet.TOP,
            dayTextView.id,
            ConstraintSet.BOTTOM
        )
        constraintSetAlternate.connect(
            textView.id,
            ConstraintSet.RIGHT,
            backslashTextView.id,
            ConstraintSet.LEFT,
            mAct.getDP(12)
        )
        constraintSetAlternate.applyTo(constraintLayoutAlternate)

        return textView
    }

    /**
     * Mirrors the low view: below the day name and starting 12 units right of the slash, using the
     * maximum temperature in the selected units.
     */
    private fun createHighTempTextViewAlternate(dayTextView: AppCompatTextView, backslashTextView: AppCompatTextView, i: Int): AppCompatTextView {
        val textView = AppCompatTextView(mAct).apply {
            id = View.generateViewId()
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                mAct.getDP(45)
            )
            text = "${
                if (temperatureUnits == TemperatureUnits.FAHRENHEIT) {
                    feed!![i].maxTempF.toStringNA()
                } else {
                    feed!![i].maxTempC.toStringNA()
                }
            }°"
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        textView.setTextColor(ContextCompat.getColor(mAct, R.color.weather_dark_text))
        textView.gravity = Gravity.CENTER_VERTICAL
        textView.hint = "high"
        constraintLayoutAlternate.addView(textView)

        constraintSetAlternate.clone(constraintLayoutAlternate)
        constraintSetAlternate.connect(
            textView.id,
            ConstraintSet.TOP,
            dayTextView.id,
            ConstraintSet.BOTTOM
        )
        constraintSetAlternate.connect(
            textView.id,
            ConstraintSet.LEFT,
            backslashTextView.id,
            ConstraintSet.RIGHT,
            mAct.getDP(12)
        )
        constraintSetAlternate.applyTo(constraintLayoutAlternate)

        return textView
    }

    /**
     * Maps an icon base name to one of a small set of drawables, folding the many condition codes
     * into sun, fire, cloud, drop, snowflake, wind or lightning. Any unlisted name falls back to
     * the sun drawable.
     */
    private fun getSmallIcon(image: String): Int {
        return when (image) {
            "clear", "clearn", "fair", "fairn" -> R.drawable.ic_wb_sunny_black_24dp
            "sunny", "sunnyn", "sunnyw", "sunnywn" -> R.drawable.ic_wb_sunny_black_24dp
            "hot" -> R.drawable.ic_local_fire_department_black_24dp
            "cloudy", "cloudyn", "cloudyw", "cloudywn" -> R.drawable.ic_wb_cloudy_black_24dp
            "rain", "rainn", "rainw", "rainwn", "drizzlef", "drizzlen", "fdrizzlen" -> R.drawable.ic_water_drop_black_24dp
            "pcloudys", "pcloudysw", "pcloudysn", "pcloudyswn", "cold", "coldn", "wintrymix", "wintrymixn", "sleet", "sleetn", "snow", "snown", "snoww" -> R.drawable.ic_ac_unit_black_24dp
            "blowingsnow", "blowingsnown", "blizzard", "blizzardn","flurries", "flurrieswn", "flurriesw","flurriesn" -> R.drawable.ic_ac_unit_black_24dp
            "raintosnow", "raintosnown", "rainandsnow", "rainandsnown", "snowtorain", "snowtorainn", "freezingrain", "freezingrainn" -> R.drawable.ic_ac_unit_black_24dp
            "fog", "dust", "smoke", "hazy", "fogn", "dustn", "smoken", "hazyn", "mcloudysn", "mcloudys" -> R.drawable.ic_wb_cloudy_black_24dp
            "mcloudysfn", "mcloudyn", "mcloudysfw","mcloudyswn","mcloudysf", "mcloudysw", "mcloudysfwn" -> R.drawable.ic_wb_cloudy_black_24dp
            "mcloudyrw", "mcloudyrwn", "mcloudyr", "mcloudyrn" -> R.drawable.ic_wb_cloudy_black_24dp
            "mcloudytw", "mcloudytwn", "mcloudyt", "mcloudytn", "mcloudyw", "mcloudywn" -> R.drawable.ic_wb_cloudy_black_24dp
            "mcloudy" -> R.drawable.ic_wb_cloudy_black_24dp
            "wind", "windn" -> R.drawable.ic_air_black_24dp
            "pcloudyw", "pcloudywn", "pcloudysfwn", "pcloudysfw" -> R.drawable.ic_air_black_24dp
            "pcloudyn", "pcloudy", "pcloudysf", "pcloudysfn" -> R.drawable.ic_wb_cloudy_black_24dp
            "pcloudyr", "pcloudyrn", "pcloudyrw", "pcloudyrwn" -> R.drawable.ic_water_drop_black_24dp
            "tstorm", "tstorms", "tstormsn", "tstormn","pcloudyt", "pcloudytn", "pcloudytw", "pcloudytwn" -> R.drawable.ic_flash_on_black_24dp
            "tstormswn", "tstormsw" -> R.drawable.ic_flash_on_black_24dp
            "showers","showersn","drizzle" -> R.drawable.ic_water_drop_black_24dp
            "showerswn", "showersw" -> R.drawable.ic_water_drop_black_24dp
            "snowshowers", "snowshowersn", "snowwn", "snowshowerswn", "sleetsnown" -> R.drawable.ic_ac_unit_black_24dp
            "snowshowersw","sleetsnow" -> R.drawable.ic_ac_unit_black_24dp
            else -> R.drawable.ic_wb_sunny_black_24dp
        }
    }

    /**
     * Strips everything after the first dot, then maps the code to a readable condition used as
     * the icon's content description. Day and night variants share a label, and unknown codes
     * return an empty string, so the icon has no spoken text.
     */
    private fun convertImageToStatus(image: String): String {
        return when (image.split(".")[0]) {
            "clear", "clearn" -> "Clear"
            "sunny", "sunnyn" -> "Sunny"
            "sunnyw", "sunnywn" -> "Sunny with Wind"
            "cloudy", "cloudyn" -> "Cloudy"
            "cloudyw" -> "Cloudy with Wind"
            "cloudywn" -> "Cloudy with Wind"
            "hot", "hotn" -> "Hot"
            "rain", "rainn" -> "Rain"
            "rainw" -> "Rain with Wind"
            "rainwn" -> "Rain with Wind"
            "drizzle" -> "Drizzle"
            "drizzlen" -> "Drizzle"
            "drizzlef" -> "Drizzle with Fog"
            "cold", "coldn" -> "Cold"
            "wintrymix" -> "Wintry Mix"
            "wintrymixn" -> "Wintry Mix"
            "sleet", "sleetn" -> "Sleet"
            "snow", "snown" -> "Snow"
            "snoww", "snowwn" -> "Snow with Wind"
            "blowingsnow" -> "Blowing Snow"
            "blowingsnown" -> "Blowing Snow"
            "blizzard" -> "Blizzard"
            "blizzardn" -> "Blizzard"
            "flurries" -> "Flurries"
            "flurriesn" -> "Flurries"
            "flurrieswn" -> "Flurries with Wind"
            "flurriesw" -> "Flurries with Wind"
            "raintosnow" -> "Rain to Snow"
            "raintosnown" -> "Rain to Snow"
            "rainandsnow" -> "Rain and Snow"
            "rainandsnown" -> "Rain and Snow"
            "fog", "fogn" -> "Fog"
            "fair", "fairn" -> "Fair"
            "dust", "dustn" -> "Dust"
            "smoke", "smoken" -> "Smoke"
            "hazy", "hazyn" -> "Hazy"
            "wind","windn" -> "Wind"
            "pcloudyn" -> "Partly Cloudy"
            "pcloudy" -> "Partly Cloudy"
            "pcloudyr" -> "Partly Cloudy with Rain"
            "pcloudysf" -> "Partly Cloudy with Snow and Fog"
            "pcloudyw" -> "Partly Cloudy with Wind"
            "pcloudywn" -> "Partly Cloudy with Wind"
            "pcloudyrw" -> "Partly Cloudy with Rain and Wind"
            "pcloudysfwn" -> "Partly Cloudy with Snow, Fog, and Wind"
            "pcloudysfw" -> "Partly Cloudy with Snow, Fog, and Wind"
            "pcloudyrn" -> "Partly Cloudy with Rain"
            "pcloudyrwn" -> "Partly Cloudy with Rain and Wind"
            "pcloudysfn" -> "Partly Cloudy with Snow and Fog"
            "pcloudys" -> "Partly Cloudy with Snow"
            "pcloudysn" -> "Partly Cloudy with Snow"
            "pcloudysw" -> "Partly Cloudy with Snow and Wind"
            "pcloudyswn" -> "Partly Cloudy with Snow and Wind"
            "tstorm" -> "Thunder Storm"
            "tstorms" -> "Thunder Storms with Snow"
            "tstormsn" -> "Thunder Storms with Snow"
            "tstormsw" -> "Thunder Storms with Snow and Wind"
            "tstormswn" -> "Thunder Storms with Snow and Wind"
            "tstormn" -> "Thunder Storm"
            "pcloudyt", "pcloudytn" -> "Partly Cloudy with Thunder"
            "pcloudytwn" -> "Partly Cloudy with Thunder and Wind"
            "pcloudytw" -> "Partly Cloudy with Thunder and Wind"
            "showers" -> "Showers"
            "showersn" -> "Showers"
            "showersw" -> "Showers with Wind"
            "showerswn" -> "Showers with Wind"
            "fdrizzlen" -> "Drizzle with Fog"
            "snowshowers" -> "Snow Showers"
            "snowshowersw" -> "Snow Showers with Wind"
            "snowshowersn" -> "Snow Showers"
            "snowshowerswn" -> "Snow Showers with Wind"
            "sleetsnown" -> "Sleet and Snow"
            "sleetsnow" -> "Sleet and Snow"
            "snowtorain" -> "Snow to Rain"
            "snowtorainn" -> "Snow to Rain"
            "mcloudyrw" -> "Mostly Cloudy with Rain and Wind"
            "mcloudyrwn" -> "Mostly Cloudy with Rain and Wind"
            "mcloudysfw" -> "Mostly Cloudy with Snow, Fog, and Wind"
            "mcloudysfwn" -> "Mostly Cloudy with Snow, Fog, and Wind"
            "mcloudysfn" -> "Mostly Cloudy with Snow and Fog"
            "mcloudysf" -> "Mostly Cloudy with Snow and Fog"
            "mcloudy"->"Mostly Cloudy"
            "mcloudyn" -> "Mostly Cloudy"
            "mcloudytw" -> "Mostly Cloudy with Thunder and Wind"
            "mcloudytwn" -> "Mostly Cloudy with Thunder and Wind"
            "mcloudyr" -> "Mostly Cloudy with Rain"
            "mcloudyrn" -> "Mostly Cloudy with Rain"
            "mcloudyw" -> "Mostly Cloudy with Wind"
            "mcloudywn" -> "Mostly Cloudy with Wind"
            "mcloudyswn" -> "Mostly Cloudy with Snow and Wind"
            "mcloudysw" -> "Mostly Cloudy with Snow and Wind"
            "mcloudytn" -> "Mostly Cloudy with Thunder"
            "mcloudyt" -> "Mostly Cloudy with Thunder"
            "mcloudysn" -> "Mostly Cloudy with Snow"
            "mcloudys" -> "Mostly Cloudy with Snow"
            "freezingrain" -> "Freezing Rain"
            "freezingrainn" -> "Freezing Rain"
            else -> ""
        }
    }

}
