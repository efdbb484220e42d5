/*
 * Shows current weather conditions from the first entry of an hourly feed and a daily feed,
 * formatted in the selected temperature, speed and length units. Feeds come from the fragment's
 * arguments in onViewInflated or are replaced later through updateFeed. Both paths go through
 * build, which reloads the unit choices and binds only when both feeds are non-empty. Binding
 * formats sunrise and sunset in a time zone taken from the first hourly timestamp, then fills each
 * text view.
 */
package com.norvario.core.features.weather

import android.os.Bundle
import android.util.TypedValue
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.models.WeatherDailyItem
import com.norvario.core.models.WeatherHourlyItem
import com.norvario.core.utility.OCVArgs

import kotlin.math.roundToInt

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

class WeatherCurrent : OCVFragment() {
    /**
     * Each view is looked up lazily on first access, so none may be touched before the layout is
     * inflated.
     */
    val sunriseText by lazy {findViewById<AppCompatTextView>(R.id.weather_sunrise)}
    val sunsetText by lazy {findViewById<AppCompatTextView>(R.id.weather_sunset)}
    val rainChanceText by lazy {findViewById<AppCompatTextView>(R.id.weather_chance_of_rain)}
    val rainChanceTitleText by lazy {findViewById<AppCompatTextView>(R.id.weather_chance_of_rain_title)}
    val humidityText by lazy {findViewById<AppCompatTextView>(R.id.weather_humidity)}
    val humidityTitleText by lazy {findViewById<AppCompatTextView>(R.id.weather_humidity_title)}
    val windText by lazy {findViewById<AppCompatTextView>(R.id.weather_wind)}
    val feelsLikeText by lazy {findViewById<AppCompatTextView>(R.id.weather_feels_like)}
    val precipitationText by lazy {findViewById<AppCompatTextView>(R.id.weather_precipitation)}
    val pressureText by lazy {findViewById<AppCompatTextView>(R.id.weather_pressure)}
    val visibilityText by lazy {findViewById<AppCompatTextView>(R.id.weather_visibility)}
    val uvIndexText by lazy {findViewById<AppCompatTextView>(R.id.weather_uv_index)}

    /**
     * Both feeds stay null until onViewInflated or updateFeed sets them, and only element 0 of
     * each is ever read.
     */
    var hourlyFeed : MutableList<WeatherHourlyItem>? = null
    var dailyFeed : MutableList<WeatherDailyItem>? = null
    var temperatureUnits : TemperatureUnits = TemperatureUnits.FAHRENHEIT
    var speedUnits : SpeedUnits = SpeedUnits.MPH
    var lengthUnits : LengthUnits = LengthUnits.MILES

    override fun onViewInflated() {
        // The feeds are read before build is queued because build checks them, and build is posted
        // to the UI thread because it writes to views.
        @Suppress("UNCHECKED_CAST")
        hourlyFeed = arguments.get("hourlyFeed") as MutableList<WeatherHourlyItem>?
        @Suppress("UNCHECKED_CAST")
        dailyFeed = arguments.get("dailyFeed") as MutableList<WeatherDailyItem>?
        mAct.runOnUiThread { build() }
    }

    private fun build() {
        // The unit choices are re-read and cast on every build, so all three must be present in
        // the arguments.
        temperatureUnits = arguments.get("temperatureUnits") as TemperatureUnits
        speedUnits = arguments.get("speedUnits") as SpeedUnits
        lengthUnits = arguments.get("lengthUnits") as LengthUnits

        // The check is needed because bind reads element 0 of both feeds. If either feed is null
        // or empty, the views keep whatever text they already had.
        if (!hourlyFeed.isNullOrEmpty() && !dailyFeed.isNullOrEmpty()) {
            bind()
        }
    }

    private fun bind() {
        setupTimes()
        setupTextViews()
    }

    private fun setupTimes() {
        val timeFmt = DateTimeFormat.forPattern("h:mm a")
        // The offset is cut from fixed positions in the timestamp, characters 19 to 21 for the
        // signed hours and from 23 on for the minutes. A timestamp ending in "-05:00" gives -5
        // hours and 0 minutes.
        val tz = DateTimeZone.forOffsetHoursMinutes(hourlyFeed!![0].dateTimeISO!!.substring(19, 22).toInt(), hourlyFeed!![0].dateTimeISO!!.substring(23).toInt())

        // The sunrise and sunset values are in epoch seconds and are multiplied by 1000 because
        // DateTime takes milliseconds.
        sunriseText.text = timeFmt.print(DateTime((dailyFeed!![0].sunrise!!.toLong() * 1000L), tz))
        sunsetText.text = timeFmt.print(DateTime((dailyFeed!![0].sunset!!.toLong() * 1000L), tz))
    }

    private fun setupTextViews() {
        rainChanceText.text = hourlyFeed!![0].probOfPrecip.toStringNA() + "%"
        // The post defers the check until after layout, when the title's layout and ellipsis count
        // exist. Both titles shrink together so they stay the same size.
        rainChanceTitleText.post {
            //There is a possible case where the rain chance number may take up more space since it isnt guarenteed to be only 2-digits
            if (rainChanceTitleText.layout != null && rainChanceTitleText.layout.getEllipsisCount(0) > 0) {
                rainChanceTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
                humidityTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
            }
        }
        humidityText.text = hourlyFeed!![0].humidity.toStringNA() + "%"

        val windDir = getWindDir()
        // Any unit other than MPH or KMH gives metres per second, computed from mph. For 10 mph,
        // 10 × 1609.34 / 3600 ≈ 4.47, which rounds to 4.
        val windSpeedStr = when (speedUnits) {
            SpeedUnits.MPH -> { " " + hourlyFeed!![0].windSpeedMPH.toStringNA() + " mph" }
            SpeedUnits.KMH -> { " " + hourlyFeed!![0].windSpeedKPH.toStringNA() + " km/h" }
            else -> { " ${(((hourlyFeed!![0].windSpeedMPH!! * 1609.34)/(60*60)).roundToInt())} m/s" } // mph converted to m/s
        }
        windText.text = windDir + windSpeedStr

        val tempFeelsLike = if (temperatureUnits == TemperatureUnits.FAHRENHEIT) {
            hourlyFeed!![0].feelslikeF.toStringNA()
        } else {
            hourlyFeed!![0].feelslikeC.toStringNA()
        }
        feelsLikeText.text = tempFeelsLike + "°"

        // MILES selects imperial units for precipitation, pressure and visibility, and any other
        // value selects metric.
        val precip: CharSequence = if (lengthUnits == LengthUnits.MILES) {
            hourlyFeed!![0].precipIN.toStringNA() + " in"
        } else {
            hourlyFeed!![0].precipMM.toStringNA() + " mm"
        }
        precipitationText.text = precip

        val pressure =  if (lengthUnits == LengthUnits.MILES) {
            hourlyFeed!![0].pressureIN.toStringNA() + " inHg"
        } else {
            hourlyFeed!![0].pressureMB.toStringNA() + " mbar"
        }
        pressureText.text = pressure

        val visibility = if (lengthUnits == LengthUnits.MILES) {
            hourlyFeed!![0].visibilityMI.toStringNA() + " mi"
        } else {
            hourlyFeed!![0].visibilityKM.toStringNA() + " km"
        }
        visibilityText.text = visibility

        uvIndexText.text = hourlyFeed!![0].uvi.toStringNA()
    }

    private fun getWindDir() : String {
        // The direction must be non-null, since the !! throws otherwise.
        val direction = hourlyFeed!![0].windDirDEG!!
        return when {
            // Each 45° sector is centred on a compass point. For example, 200 maps to "S", while
            // 340 and any negative value fall through to "N".
            direction >= 0 && direction < 22.5 -> {
                "N"
            }
            direction >= 22.5 && direction < 67.5 -> {
                "NE"
            }
            direction >= 67.5 && direction < 112.5 -> {
                "E"
            }
            direction >= 112.5 && direction < 157.5 -> {
                "SE"
            }
            direction >= 157.5 && direction < 202.5 -> {
                "S"
            }
            direction >= 202.5 && direction < 247.5 -> {
                "SW"
            }
            direction >= 247.5 && direction < 292.5 -> {
                "W"
            }
            direction >= 292.5 && direction < 337.5 -> {
                "NW"
            }
            else -> {
                "N"
            }
        }
    }

    /**
     * If the view does not exist yet, the new feeds are only stored, and onViewInflated later
     * overwrites them with the argument values.
     */
    fun updateFeed(newHourlyFeed: MutableList<WeatherHourlyItem>?, newDailyFeed: MutableList<WeatherDailyItem>?) {
        this.hourlyFeed = newHourlyFeed
        this.dailyFeed = newDailyFeed

        if (view != null) {
            // build runs directly here, not through runOnUiThread, so this method must be called
            // on the UI thread.
            build()
        }
    }

    override fun setLayoutID() {
        layoutID = R.layout.weather_current_frag
    }

    override fun onClick(v: View?) {}

    companion object {
        @JvmStatic
        fun newInstance(args : OCVArgs, activity: CoordinatorActivity) : BaseFragment {
            val frag = WeatherCurrent()
            frag.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            frag.setArguments(bundle)
            return frag
        }
    }
}
