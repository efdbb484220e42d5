/*
 * Describes a pin category read from JSON with Moshi and builds its map marker bitmap. The marker
 * is a shared reference pin image tinted with the pin's color, with an icon sprite drawn over it
 * and the result scaled to 100x100. Both the reference pin and the sprites are cached in companion
 * objects and loaded on first use, so callers need no setup step. Every pin shares those caches.
 */
package com.norvario.core.models

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import com.norvario.core.R
import com.squareup.moshi.Json
import java.io.Serializable
import java.util.Vector

/**
 * Instances sort by title through compareTo.
 */
data class PinType (
    var isChecked: Boolean = false,
    @Json(name = "color") var color: String?,
    @Json(name = "icon") var icon: String?,
    @Json(name = "title") var title: String?
) : Serializable, Comparable<PinType> {

    /**
     * Both fields are transient, so they are left out of serialization and keep their RED and
     * WHITECIRCLE defaults until assigned.
     */
    @Transient var pinColor: PinColor = PinColor.RED
    @Transient var pinIcon: PinIcon = PinIcon.WHITECIRCLE

    /**
     * Yields empty strings rather than nulls for color, icon and title.
     */
    constructor(): this(false, "", "", "")

    enum class PinColor(private val hex: String) {
        REDORANGE("#f44236"), HOTPINK("#e91f63"), PURPLE("#9c28b1"), BLUE("#3f51b5"), TURQUOISE("#01bcd5"),
        LIGHTGREEN("#4cb050"), YELLOW("#e3c800"), ORANGE("#ff9700"), BROWN("#795547"), LIGHTGRAY("#9e9e9e"),
        BLACK("#000000"), SEAGREEN("#0e5c68"), GREEN("#3f652d"), ADOBE("#933304"), GRAY("#3a3c3e"),
        RED("#98041b"), FLATPURPLE("#593482"), FLATPINK("#ee62a2"), TAN("#f0a30a"), LIMEGREEN("#a4c400");

        companion object {
            /**
             * Shared by every PinColor constant, so the drawable is decoded once and later tints
             * work on copies of it.
             */
            var referencePin: Bitmap? = null

            fun setReferencePin(resources: Resources) {
                referencePin = BitmapFactory.decodeResource(resources, R.drawable.pin)
            }
        }

        // Color.parseColor returns an opaque ARGB int, e.g. "#000000" gives 0xFF000000.
        fun getPinColor(): Int {
            return Color.parseColor(hex)
        }

        fun getPinBackground(resources: Resources): Bitmap {
            // check if reference image stored
            if (referencePin == null) {
                // if not store it
                setReferencePin(resources)
            }

            // tint a copy with this color
            val bitmapBackground: Bitmap = referencePin?.copy(referencePin?.config, true) as Bitmap
            val paint = Paint()
            // The filter multiplies each RGB channel by the color's channel over 255 and adds
            // nothing, so a white pixel becomes the exact color, e.g. #3f51b5 for BLUE, and black
            // stays black.
            paint.colorFilter = LightingColorFilter(getPinColor(), 0x00000000)
            val canvas = Canvas(bitmapBackground)
            // Draws the mutable copy onto itself through the filter, which leaves the cached
            // reference untouched.
            canvas.drawBitmap(bitmapBackground, 0f, 0f, paint)
            return bitmapBackground
        }
    }

    enum class PinIcon {
        ANIMAL, ARSON, ASSAULT, BURGLARY, BUSINESS, CAPITALX, CAR, CHECKMARK, CONSTRUCTION, COURTHOUSE, DISTURBINGTHEPEACE,
        DOLLAR, DRUGS, DUI, EMA, FEMALE, FILLEDCIRCLE, FIREDEPARTMENT, FRAUD, HANDICAP, HOMICIDE, HOSPITAL, HOUSE, INFORMATION,
        JAIL, LETTERC, LETTERP, LETTERS, LIBRARY, MALE, MOTORVEHICLETHEFT, PARKING, PLANE, POLICESTATION, RECREATIONALACTIVITIES,
        RESTAURANT, ROBBERY, SANDBAG, SCHOOL, SEXOFFENDERS, SHELTERS, SHERIFF, SPORTS, STAR, THEFTLARCENY, TRAFFICCONE, TREE,
        VANDALISM, VEHICLEBREAKIN, WEAPONS, WHITECIRCLE;

        companion object {
            private lateinit var spritesheet: Bitmap
            /**
             * A null value means the sprites are not loaded yet, and getIcon checks this.
             */
            private var sprites: Vector<Bitmap>? = null
            fun setIcons(resources: Resources) {
                val options = BitmapFactory.Options()
                // Turning off density scaling keeps pixel sizes, so the offsets below match the
                // sheet's real pixels.
                options.inScaled = false
                spritesheet = BitmapFactory.decodeResource(resources, R.drawable.spritesheet, options)
                // Each sprite is a square as tall as the sheet.
                val spriteDimension: Int = spritesheet.height
                sprites = Vector()
                // The inclusive range 0..50*d with step d yields 51 offsets, one per icon. With d
                // = 150, x runs 0, 150, ..., 7500, so the sheet must be at least 51*d pixels wide.
                val totalMasks: Int = 50 * spriteDimension
                // square sprites laid out side by side, one per icon in ordinal order
                for (i in 0..totalMasks step spriteDimension) sprites?.add(Bitmap.createBitmap(spritesheet, i, 0, spriteDimension, spriteDimension))
            }
        }

        fun getIcon(resources: Resources): Bitmap {
            if (sprites == null) {
                setIcons(resources)
            }
            // The lookup relies on the enum order matching the sprite order in the sheet.
            return sprites!![this.ordinal] as Bitmap
        }
    }

    fun getMarker(resources: Resources): Bitmap {
        // This title skips composition and returns a fixed red pin drawable.
        if (this.title == "userGenerated") {
            return BitmapFactory.decodeResource(resources, R.drawable.pinred)
        }
        val icon: Bitmap = this.pinIcon.getIcon(resources)
        val pinBackground: Bitmap = this.pinColor.getPinBackground(resources)
        val result: Bitmap = Bitmap.createBitmap(pinBackground.width, pinBackground.height, pinBackground.config)
        val canvas = Canvas(result)
        canvas.drawBitmap(pinBackground, Matrix(), null)
        run {    // draw icon
            val dw = result.width
            val dh = result.height
            val mMatrix = Matrix()
            // Scales the icon by pin size over 150 and draws it at the top-left, e.g. a 300px-wide
            // pin doubles the icon's width.
            mMatrix.postScale(dw / 150f, dh / 150f)
            canvas.drawBitmap(icon, mMatrix, null)
        }

        // resize marker to 100x100
        val dw = result.width
        val dh = result.height
        val mMatrix = Matrix()
        // For example, a 300x400 result scales by 1/3 and 1/4 to reach 100x100.
        mMatrix.postScale(100f / dw, 100f / dh)
        val scaled = Bitmap.createBitmap(result, 0, 0, dw, dh, mMatrix, false)
        result.recycle()
        return scaled
    }

    /**
     * compareValues orders a null title before any non-null one.
     */
    override fun compareTo(other: PinType) = compareValues(title, other.title)
}
