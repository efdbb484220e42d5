/*
 * Plays a YouTube video in a WebView by extracting a video id from the feed URL and loading the
 * embed page for that id, with JavaScript turned on. The fragment forwards onPause and onResume to
 * the WebView, so playback pauses and resumes with the screen. onDestroyView destroys the WebView,
 * drops the reference and removes the fragment from its parent manager.
 */
package com.norvario.core.widget.views

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.utility.OCVArgs
import com.norvario.core.widget.models.getYoutubeFeed

class YoutubeWidget : OCVFragment() {

    private val TAG = "YoutubeWidget - "

    //Variables
    private var webView: WebView? = null

    override fun onViewInflated() {
        if (arguments == null) {
            return
        }

        val payload = arguments?.get("payload") as String

        val feed = payload.getYoutubeFeed()

        try {
            webView = findViewById(R.id.webView)
            webView?.settings?.javaScriptEnabled = true

            var videoID: String? = null

            if (feed.url != null) {
                videoID = Uri.parse(feed.url).let { it.getQueryParameter("v") ?: it.lastPathSegment }
            }

            // If no id is found, no page is loaded and only the black background shows.
            if (videoID != null) webView?.loadUrl("https://www.youtube.com/embed/$videoID")
            webView?.setBackgroundColor(Color.BLACK)
        } catch (e: Exception) {
            Log.d(TAG, "onViewInflated: $e")
        }
    }

    override fun onPause() {
        super.onPause()

        webView?.onPause()
    }

    override fun onResume() {
        super.onResume()

        webView?.onResume()
    }

    override fun setLayoutID() {
        layoutID = R.layout.youtube_widget_layout
    }

    override fun onDestroyView() {
        // Once the WebView is destroyed and the field set to null, any later onPause or onResume
        // call finds null and does nothing.
        webView?.destroy()
        webView = null
        super.onDestroyView()
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    override fun onClick(v: View) {

    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment: BaseFragment = YoutubeWidget()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
