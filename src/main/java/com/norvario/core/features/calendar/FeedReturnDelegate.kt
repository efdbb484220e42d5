/*
 * Works for a CalendarFragment. receive() parses the JSON through getCalenderFeed and postProcess,
 * and only after that succeeds does it cache the raw text and bind on the UI thread. error() reads
 * the cached text under the same key and retries the same parse. If there is no cache or the parse
 * fails, it stops loading, shows the empty title and a toast.
 */
package com.norvario.core.features.calendar

import android.view.View
import com.norvario.core.error.OCVLog
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs

/**
 * Receives the calendar feed's JSON: parses it into the fragment's events, caches it under
 * "calendar" and the feed, and binds the list. On a failure the cached JSON is used, if any.
 */
class FeedReturnDelegate(private val fragment: CalendarFragment) : ReturnDelegate<String> {

    /**
     * Read from the fragment's "args" bundle on each access. When the arguments or the key are
     * missing it is null, and then nothing is cached or loaded.
     */
    private val feed: String?
        get() = (fragment.getArguments()?.getSerializable("args") as OCVArgs?)?.arguments?.get("feed") as String?

    override fun receive(value: String?) {
        if (value == null) {
            error("No content")
            return
        }
        // Any parse exception goes to error(), so unreadable JSON is never cached and the cache
        // fallback runs instead.
        try {
            fragment.postProcess(fragment.getCalenderFeed(value))
        } catch (e: Exception) {
            error("Calendar feed could not be read: ${e.message}")
            return
        }
        feed?.let { fragment.mAct.transactionCoordinator.cache("calendar", it, value) }
        fragment.mAct.runOnUiThread { fragment.bind() }
    }

    override fun error(error: String?) {
        OCVLog.e("OCV - Calendar", error)
        val act = fragment.mAct
        val cached = feed?.let { act.transactionCoordinator.load("calendar", it) } as String?
        act.runOnUiThread {
            // A cached copy that fails to parse falls through to the same empty state as having no
            // cache.
            if (cached != null) {
                try {
                    fragment.postProcess(fragment.getCalenderFeed(cached))
                    act.showCacheMessage()
                    fragment.bind()
                    return@runOnUiThread
                } catch (e: Exception) {
                    OCVLog.e("OCV - Calendar", "Cached calendar feed could not be read")
                }
            }
            act.stopLoading()
            fragment.emptyDataTitle?.visibility = View.VISIBLE
            act.displayToast("There was an error loading the calendar. Please try again later.")
        }
    }
}
