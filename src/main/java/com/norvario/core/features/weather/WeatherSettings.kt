/*
 * A weather settings screen where the user picks one temperature unit, one speed unit, one length
 * unit and one appearance mode, each shown as a row of cards with one highlighted. On inflation it
 * writes defaults into the activity's transactionCoordinator under the "Weather" scope once, reads
 * back the four stored choices and replays each through its setter so the screen matches the
 * stored state. It then attaches click listeners that call the same setters. Each setter
 * highlights the chosen row through styleTextViews and styleImageViews and caches the choice.
 * setAppearance also switches AppCompat's night mode and sets redirect flags depending on the
 * "usesToolbar" argument.
 */
package com.norvario.core.features.weather

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.utility.OCVArgs

class WeatherSettings : OCVFragment() {

    /**
     * Cards are resolved lazily on first access, so they must not be touched before the layout
     * exists. They serve only as click targets; the text and check views inside them are looked up
     * again on every setter call.
     */
    val fahrenheit by lazy { findViewById<CardView>(R.id.weather_fahrenheit) }
    val celsius by lazy { findViewById<CardView>(R.id.weather_celsius) }

    val mph by lazy { findViewById<CardView>(R.id.weather_mph) }
    val kmh by lazy { findViewById<CardView>(R.id.weather_kmh) }
    val ms by lazy { findViewById<CardView>(R.id.weather_ms) }

    val miles by lazy { findViewById<CardView>(R.id.weather_miles) }
    val kilometers by lazy { findViewById<CardView>(R.id.weather_kilometers) }

    val system by lazy { findViewById<CardView>(R.id.weather_system) }
    val light by lazy { findViewById<CardView>(R.id.weather_light) }
    val dark by lazy { findViewById<CardView>(R.id.weather_dark) }
    val auto by lazy { findViewById<CardView>(R.id.weather_auto) }

    override fun onViewInflated() {

        // A null "Cache" entry marks a first visit. The defaults are Fahrenheit, mph, miles and
        // light, and all four are written before the flag, so the non-null casts below find
        // values.
        if (mAct.transactionCoordinator.load("Weather", "Cache") as Boolean? == null) {
            mAct.transactionCoordinator.cache("Weather", "Temperature", TemperatureUnits.FAHRENHEIT)
            mAct.transactionCoordinator.cache("Weather", "Speed", SpeedUnits.MPH)
            mAct.transactionCoordinator.cache("Weather", "Length", LengthUnits.MILES)
            mAct.transactionCoordinator.cache("Weather", "Appearance", AppearanceUnits.LIGHT)

            mAct.transactionCoordinator.cache("Weather", "Cache", true)
        }

        // These casts assume the four keys hold values of exactly these enum types; a missing
        // entry or a different type throws here.
        val temperature = mAct.transactionCoordinator.load("Weather", "Temperature") as TemperatureUnits
        val speed = mAct.transactionCoordinator.load("Weather", "Speed") as SpeedUnits
        val length = mAct.transactionCoordinator.load("Weather", "Length") as LengthUnits
        val appearance = mAct.transactionCoordinator.load("Weather", "Appearance") as AppearanceUnits

        // Replaying the stored choices restyles the rows and writes the same values back to the
        // cache. setAppearance also runs its night-mode and redirect logic here, so a tab-bar
        // screen sets "InitialRedirectTabbar" on every inflation.
        setTemperature(temperature)
        setSpeed(speed)
        setLength(length)
        setAppearance(appearance)

        // Listeners are attached only after the stored state is applied, so the initial replay
        // never sets "InitialRedirect".
        build()
    }

    fun build() {

        fahrenheit.setOnClickListener { setTemperature(TemperatureUnits.FAHRENHEIT) }
        celsius.setOnClickListener { setTemperature(TemperatureUnits.CELSIUS) }
        mph.setOnClickListener { setSpeed(SpeedUnits.MPH) }
        kmh.setOnClickListener { setSpeed(SpeedUnits.KMH) }
        ms.setOnClickListener { setSpeed(SpeedUnits.MS) }
        miles.setOnClickListener { setLength(LengthUnits.MILES) }
        kilometers.setOnClickListener { setLength(LengthUnits.KILOMETERS) }

        // On a toolbar screen, an appearance click sets "InitialRedirect" before calling
        // setAppearance. setAppearance sets "InitialRedirectTabbar" only on a non-toolbar screen,
        // so each appearance click marks exactly one of the two flags.
        system.setOnClickListener {
            if (arguments.get("usesToolbar") as Boolean) {
                mAct.transactionCoordinator.cache("Weather", "InitialRedirect", true)
            }
            setAppearance(AppearanceUnits.SYSTEM)
        }
        light.setOnClickListener {
            if (arguments.get("usesToolbar") as Boolean) {
                mAct.transactionCoordinator.cache("Weather", "InitialRedirect", true)
            }
            setAppearance(AppearanceUnits.LIGHT)
        }
        dark.setOnClickListener {
            if (arguments.get("usesToolbar") as Boolean) {
                mAct.transactionCoordinator.cache("Weather", "InitialRedirect", true)
            }
            setAppearance(AppearanceUnits.DARK)
        }
        auto.setOnClickListener {
            if (arguments.get("usesToolbar") as Boolean) {
                mAct.transactionCoordinator.cache("Weather", "InitialRedirect", true)
            }
            setAppearance(AppearanceUnits.AUTO)
        }

    }

    fun setTemperature(newUnit: TemperatureUnits) {

        // The order of the list defines the index passed to the styling helpers: 0 is Fahrenheit
        // and 1 is Celsius. It must stay in the same order as the checkmarks list.
        val txts = listOf<AppCompatTextView>(
            findViewById(R.id.weather_fahrenheit_text),
            findViewById(R.id.weather_celsius_text)
        )

        val checkmarks = listOf<ImageView>(
            findViewById(R.id.weather_fahrenheit_check),
            findViewById(R.id.weather_celsius_check)
        )

        // Example: for CELSIUS, index 1 makes the Celsius label blue with the "Current selection"
        // hint, turns the Fahrenheit label back to the normal colour and shows only the Celsius
        // check.
        when (newUnit) {
            TemperatureUnits.FAHRENHEIT -> {
                styleTextViews(txts, 0)
                styleImageViews(checkmarks, 0)
            }
            TemperatureUnits.CELSIUS -> {
                styleTextViews(txts, 1)
                styleImageViews(checkmarks, 1)
            }
            else -> {
            }
        }

        // The new unit is cached after styling, so the next inflation restores this choice.
        mAct.transactionCoordinator.cache("Weather", "Temperature", newUnit)
    }

    fun setSpeed(newUnit: SpeedUnits) {

        // Indexes 0, 1 and 2 map to mph, km/h and m/s, matching the order in the checkmarks list.
        val txts = listOf<AppCompatTextView>(
            findViewById(R.id.weather_mph_text),
            findViewById(R.id.weather_kmh_text),
            findViewById(R.id.weather_ms_text)
        )

        val checkmarks = listOf<ImageView>(
            findViewById(R.id.weather_mph_check),
            findViewById(R.id.weather_kmh_check),
            findViewById(R.id.weather_ms_check)
        )

        when (newUnit) {
            SpeedUnits.MPH -> {
                styleTextViews(txts, 0)
                styleImageViews(checkmarks, 0)
            }
            SpeedUnits.KMH -> {
                styleTextViews(txts, 1)
                styleImageViews(checkmarks, 1)
            }
            SpeedUnits.MS -> {
                styleTextViews(txts, 2)
                styleImageViews(checkmarks, 2)
            }
            else -> {
            }
        }

        mAct.transactionCoordinator.cache("Weather", "Speed", newUnit)
    }

    fun setLength(newUnit: LengthUnits) {

        // Index 0 is miles and index 1 is kilometers.
        val txts = listOf<AppCompatTextView>(
            findViewById(R.id.weather_miles_text),
            findViewById(R.id.weather_kilometers_text)
        )

        val checkmarks = listOf<ImageView>(
            findViewById(R.id.weather_miles_check),
            findViewById(R.id.weather_kilometers_check)
        )

        when (newUnit) {
            LengthUnits.MILES -> {
                styleTextViews(txts, 0)
                styleImageViews(checkmarks, 0)
            }
            LengthUnits.KILOMETERS -> {
                styleTextViews(txts, 1)
                styleImageViews(checkmarks, 1)
            }
            else -> {
            }
        }

        mAct.transactionCoordinator.cache("Weather", "Length", newUnit)
    }

    fun setAppearance(newUnit: AppearanceUnits) {

        // The three lists share one order: 0 system, 1 light, 2 dark, 3 auto. Subtexts are
        // highlighted along with the titles.
        val txts = listOf<AppCompatTextView>(
            findViewById(R.id.weather_system_text),
            findViewById(R.id.weather_light_text),
            findViewById(R.id.weather_dark_text),
            findViewById(R.id.weather_auto_text)
        )

        val subtexts = listOf<AppCompatTextView>(
            findViewById(R.id.weather_system_subtext),
            findViewById(R.id.weather_light_subtext),
            findViewById(R.id.weather_dark_subtext),
            findViewById(R.id.weather_auto_subtext)
        )

        val checkmarks = listOf<ImageView>(
            findViewById(R.id.weather_system_check),
            findViewById(R.id.weather_light_check),
            findViewById(R.id.weather_dark_check),
            findViewById(R.id.weather_auto_check)
        )

        // The appearance is cached before the night mode changes. setDefaultNightMode can recreate
        // the activity, and the stored value must already be in place when the screen is rebuilt.
        mAct.transactionCoordinator.cache("Weather", "Appearance", newUnit)
        when (newUnit) {
            AppearanceUnits.SYSTEM -> {
                styleTextViews(txts, 0)
                styleTextViews(subtexts, 0)
                styleImageViews(checkmarks, 0)

                // Bonk back
                if (!(arguments.get("usesToolbar") as Boolean)) {
                    mAct.transactionCoordinator.cache("Weather", "InitialRedirectTabbar", true)
                }

                // The mode is set only when it differs from the current default. This keeps the
                // replay in onViewInflated from triggering another night-mode change and
                // recreation loop.
                if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                }

            }

            AppearanceUnits.LIGHT -> {
                styleTextViews(txts, 1)
                styleTextViews(subtexts, 1)
                styleImageViews(checkmarks, 1)

                // Bonk back
                if (!(arguments.get("usesToolbar") as Boolean)) {
                    mAct.transactionCoordinator.cache("Weather", "InitialRedirectTabbar", true)
                }

                // Light forces day mode regardless of the system setting.
                if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_NO) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                }
            }

            AppearanceUnits.DARK -> {
                styleTextViews(txts, 2)
                styleTextViews(subtexts, 2)
                styleImageViews(checkmarks, 2)

                // Bonk back
                if (!(arguments.get("usesToolbar") as Boolean)) {
                    mAct.transactionCoordinator.cache("Weather", "InitialRedirectTabbar", true)
                }

                if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_YES) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                }
            }

            AppearanceUnits.AUTO -> {
                styleTextViews(txts, 3)
                styleTextViews(subtexts, 3)
                styleImageViews(checkmarks, 3)

                // Bonk back
                if (!(arguments.get("usesToolbar") as Boolean)) {
                    mAct.transactionCoordinator.cache("Weather", "InitialRedirectTabbar", true)
                }

                // Auto picks day or night from the time of day through AppCompat's auto-time mode.
                if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_AUTO_TIME) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_TIME)
                }
            }

            else -> {}
        }

    }

    /**
     * Exclusion is the index of the selected view and must be within the list's bounds, or
     * indexing throws. Each view is compared with the selected one: the match becomes blue with
     * the "Current selection" hint, and every other view gets the normal weather text colour and
     * an empty hint.
     */
    fun styleTextViews(textViews: List<AppCompatTextView>, exclusion: Int) {
        for (v in textViews) {
            if (textViews[exclusion] != v) {
                v.setTextColor(mAct.resources.getColor(R.color.weather_light_text))
                v.hint = ""
            } else {
                v.setTextColor(Color.parseColor("#4D89F6"))
                v.hint = "Current selection"
            }
        }
    }

    /**
     * Unselected checks use INVISIBLE rather than GONE, so they keep their space and the rows do
     * not shift when the selection changes.
     */
    fun styleImageViews(imageViews: List<ImageView>, exclusion: Int) {
        for (v in imageViews) {
            if (imageViews[exclusion] != v) {
                v.visibility = View.INVISIBLE
            } else {
                v.visibility = View.VISIBLE
            }
        }
    }

    override fun setLayoutID() {
        // The fragment inflates weather_settings_frag, which must contain every view ID looked up
        // in this class.
        layoutID = R.layout.weather_settings_frag
    }

    /**
     * Builds the fragment, binds it to the given coordinator activity and stores the OCVArgs as a
     * serializable under "args".
     */
    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment =
            WeatherSettings().apply {
                setCoordinatorAct(activity)
                setArguments(Bundle().apply {
                    putSerializable("args", args)
                })
            }
    }

    /**
     * This is left empty because every click is handled by the lambdas attached in build.
     */
    override fun onClick(v: View?) {}
}
