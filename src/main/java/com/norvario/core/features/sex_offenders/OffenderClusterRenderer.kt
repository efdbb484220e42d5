/*
 * Draws offender pins on the map through the clustering library's default renderer. Each single
 * pin gets an icon from getIcon: a copy of the shared reference pin bitmap is tinted with a color
 * looked up from the pin's subtitle through ColorMap, a white person silhouette is drawn near the
 * centre, and the result is scaled to a 50dp square. Groups of two or more pins render as
 * clusters, and the cluster color comes from ColorMap under the key passed as color at
 * construction.
 */
package com.norvario.core.features.sex_offenders

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.Paint
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.norvario.core.R
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.models.OffenderWatchPin

class OffenderClusterRenderer(val context: CoordinatorActivity, val map: GoogleMap, clusterManager: ClusterManager<OffenderWatchPin>, private val referencePin: Bitmap, val color: String): DefaultClusterRenderer<OffenderWatchPin>(context, map, clusterManager) {
    /**
     * Keys are the codes chosen in getColorFromSubtitle plus the constructor's color key; values
     * are hex strings for Color.parseColor.
     */
    private val ColorMap: Map<String, String> = mapOf(
        Pair("ONE", "#2892D7"), // Blue
        Pair("TWO", "#3E6680"), // Dark Blue
        Pair("THREE", "#000B3A"), // Dark Blue
        Pair("SOO", "#E89005"), // Yellow
        Pair("SP", "#D84A05"), // Orange
        Pair("ASOO", "#FF0000"), // Red
        Pair("DEFAULT", "#121212"), // Dark Gray
        Pair("CLUSTER", "#ff5c46")

    )

    override fun onBeforeClusterItemRendered(
        marker: OffenderWatchPin,
        markerOptions: MarkerOptions
    ) {
        // super runs first, so the title, position and icon set below replace whatever the default
        // renderer put on the options.
        super.onBeforeClusterItemRendered(marker, markerOptions)
        markerOptions.title(marker.title)
        markerOptions.position(marker.position)
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(getIcon(marker.subtitle)))
    }

    override fun shouldRenderAsCluster(cluster: Cluster<OffenderWatchPin>?): Boolean {
        // A lone pin draws as its own marker; two or more draw as one cluster.
        return cluster!!.size > 1
    }

    /**
     * clusterSize is ignored, so clusters of every size share one color.
     */
    override fun getColor(clusterSize: Int): Int {
        return Color.parseColor(ColorMap[color])
    }



    fun getIcon(subtitle: String): Bitmap {
        // The mutable copy keeps the shared referencePin from being drawn on.
        val bm = referencePin.copy(referencePin.config, true)

        // LightingColorFilter multiplies each channel by the tint and adds 1 to blue, so a white
        // pixel under "#E89005" becomes (232, 144, 6) while black stays near black.
        val cf: LightingColorFilter = LightingColorFilter(getColorFromSubtitle(subtitle), 1)
        val paint = Paint()
        paint.colorFilter = cf

        // Draw the same bitmap on top of itself with
        // the color filter applied
        val c = Canvas(bm)
        // Drawing the bitmap onto itself applies the tint in place.
        c.drawBitmap(bm, 0f, 0f, paint)

        val whitef: LightingColorFilter = LightingColorFilter(Color.parseColor("#FFFFFF"), 1)

        val silhouette = Paint()
        silhouette.colorFilter = whitef

        val whiteperson = BitmapFactory.decodeResource(context.resources, R.drawable.profile_w)
        // Centres the silhouette vertically, then lifts it by 5dp; a 100px canvas and a 40px
        // silhouette give 30px minus 5dp.
        val thetop = (c.height / 2 - whiteperson.height / 2).toFloat() - context.getDP(5)

        c.drawBitmap(whiteperson, (c.width / 2 - whiteperson.width / 2).toFloat(), thetop, silhouette)

        // Drawing happens at the reference bitmap's size, and only then is the result scaled to
        // 50dp per side without filtering.
        val pixels = context.getDP(50)
        val bmpScaled = Bitmap.createScaledBitmap(bm, pixels, pixels, false)
        bm.recycle()


        return bmpScaled
    }

    fun getColorFromSubtitle(subtitle: String): Int {
        // Labels from both naming schemes map to the same codes, so "Level Two" and "Tier II Sex
        // Offender" both give TWO; any other label falls back to DEFAULT.
        return Color.parseColor(ColorMap[when (subtitle) {
            "Tier I Sex Offender" -> "ONE"
            "Tier II Sex Offender" -> "TWO"
            "Tier III Sex Offender" -> "THREE"
            "Sexually Oriented Offender" -> "SOO"
            "Sexual Predator" -> "SP"
            "Aggravated Sexually Oriented Offense" -> "ASOO"
            "Level One" -> "ONE"
            "Level Two" -> "TWO"
            "Level Three" -> "THREE"
            "(Pre AWA) Sexually Oriented Offender" -> "SOO"
            "(Pre AWA) Sexual Predator" -> "SP"
            "(Pre AWA) Aggravated Sexually Oriented Offense" -> "ASOO"
            else -> "DEFAULT"
        }])
    }
}
