/*
 * Supplies the contents of Google Maps marker info windows for offender pins. getInfoWindow
 * returns null, so the map keeps its default frame and asks getInfoContents for the inner view.
 * That view shows the marker's title and snippet, and for each pin whose title equals the marker
 * title it loads the pin's first image into the badge with Glide. Because the map draws the
 * returned view as a static image, the Glide listener re-shows the window once a freshly fetched
 * image arrives.
 */
package com.norvario.core.features.sex_offenders

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.norvario.core.R
import com.norvario.core.models.OffenderWatchPin
import java.util.Vector

class CustomInfoWindowAdapter(
    val context: Context?,
    val pins: Vector<OffenderWatchPin>
) : GoogleMap.InfoWindowAdapter{

    override fun getInfoWindow(marker: Marker?): View? {

        return null
    }

    override fun getInfoContents(marker: Marker?): View {

        val mInfoView = LayoutInflater.from(context)
            .inflate(R.layout.offender_watch_infowindow, null)


        val mInfoWindowTitle = mInfoView.findViewById<TextView>(R.id.title)
        mInfoWindowTitle.text = marker!!.title


        // Setting the snippet content for the info window
        val mInfoWindowSnippet = mInfoView.findViewById<TextView>(R.id.snippet)
        mInfoWindowSnippet.text = marker.snippet

        val image: ImageView = mInfoView.findViewById<View>(R.id.badge) as ImageView

        // Pins are matched by title, not identity, so each further match restarts the load on the
        // same ImageView.
        for (item in pins){
            if (item.title == marker.title){
                Glide
                    .with(context!!)
                    .load(item.images[0] as String)
                    .listener(object : RequestListener<Drawable> {
                        // Returning false lets Glide handle the failure itself.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean = false

                        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            // The shown window is a snapshot, so redraw it once the image has arrived.
                            if (dataSource != DataSource.MEMORY_CACHE) {
                                // Memory-cache hits finish while getInfoContents is still building
                                // the view, so the snapshot already holds them, and re-showing
                                // would call getInfoContents again in a loop; posting defers the
                                // redraw until after the current call returns.
                                Handler(Looper.getMainLooper()).post {
                                    if (marker.isInfoWindowShown) marker.showInfoWindow()
                                }
                            }
                            // Returning false lets Glide still place the drawable into the
                            // ImageView.
                            return false
                        }
                    })
                    .into(image)

            }
        }

        return mInfoView
    }

}
