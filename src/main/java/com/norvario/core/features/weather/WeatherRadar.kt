/*
 * Shows a radar web page in a WebView for coordinates taken from the fragment's arguments.
 * newInstance attaches the coordinator activity and a Bundle holding "args", then onViewInflated
 * reads "lat" and "long", builds the query URL, enables DOM storage and JavaScript, and loads it.
 */
package com.norvario.core.features.weather

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.utility.OCVArgs

class WeatherRadar : OCVFragment() {

    /**
     * Lazy, so the view lookup waits until first use after inflation.
     */
    val webView: WebView by lazy { findViewById(R.id.weather_radar_webview) as WebView }

    var lat: String = "0.0"
    var long: String = "0.0"
    var apiLink: String = "https://radar-api.example/dev/radar"

    override fun onViewInflated() {
        // Resetting the base first stops a repeat inflation from appending the query twice.
        apiLink = "https://radar-api.example/dev/radar"
        // The cast throws if the key is missing or not a String.
        lat = arguments.get("lat") as String
        long = arguments.get("long") as String
        // For example, lat "52.1" and long "4.3" give "...radar?latitude=52.1&longitude=4.3", with
        // no URL encoding.
        apiLink = "$apiLink?latitude=$lat&longitude=$long"

        // Set DOM storage enabled
        webView.settings.domStorageEnabled = true
        webView.settings.javaScriptEnabled = true

        // Load the desired URL
        webView.loadUrl(apiLink)
    }

    override fun onClick(v: View?) {

    }

    override fun setLayoutID() {
        layoutID = R.layout.weather_radar
    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment: BaseFragment = WeatherRadar()
            fragment.coordinatorAct = activity
            val bun = Bundle()
            bun.putSerializable("args", args)
            fragment.setArguments(bun)
            return fragment
        }
    }

}
