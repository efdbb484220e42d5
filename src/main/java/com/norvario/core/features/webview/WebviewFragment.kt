/*
 * Sets up a WebView from the fragment's arguments and keeps it in step with the host screen.
 * onViewInflated configures the view and installs a client that keeps http and https loads inside
 * it and hands every other URL to the transaction coordinator. It then loads the link, or shows a
 * toast when there is none. The view is also kept in a field so that back presses and pause/resume
 * reach it after inflation.
 */
package com.norvario.core.features.webview

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.utility.OCVArgs

/**
 * Shows the "link" argument in a WebView under the toolbar title. Web pages open inside the view;
 * other schemes (tel:, mailto:, …) go out to the app that handles them. Back steps back through
 * the view's history before leaving the screen.
 */
class WebviewFragment : OCVFragment() {

    /**
     * Null until onViewInflated runs. While it is null, onPause and onResume skip it and
     * onBackPressed returns false.
     */
    private var webView: WebView? = null

    override fun setLayoutID() {
        layoutID = R.layout.webview_frag
    }

    override fun onViewInflated() {
        val link = arguments["link"]?.toString()
        val progress = findViewById<ProgressBar>(R.id.webview_progress)
        val web = findViewById<WebView>(R.id.webview_view)
        webView = web
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        web.settings.loadWithOverviewMode = true
        web.settings.useWideViewPort = true
        web.settings.builtInZoomControls = true
        web.settings.displayZoomControls = false
        web.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                // Returning false lets the WebView load the page itself. A tel: link instead goes
                // to openLink, and returning true tells the view not to load it.
                if (url.startsWith("http://") || url.startsWith("https://")) return false
                mAct.transactionCoordinator.openLink(url)
                return true
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                // The bar shows at each page start, including redirects and back steps, and hides
                // again in onPageFinished.
                progress.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String?) {
                progress.visibility = View.GONE
            }
        }

        // With no link, no page will start or finish to toggle the bar, so it is hidden here by
        // hand.
        if (mAct.isNullOrEmpty(link)) {
            progress.visibility = View.GONE
            mAct.displayToast("There is no page to show.")
        } else {
            web.loadUrl(link!!)
        }
    }

    /**
     * True tells the caller the press was used for one step back in the page history. False, with
     * no history or no view yet, lets the screen close.
     */
    override fun onBackPressed(): Boolean {
        val web = webView ?: return false
        if (web.canGoBack()) {
            web.goBack()
            return true
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    override fun onClick(v: View) {
    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment = WebviewFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
