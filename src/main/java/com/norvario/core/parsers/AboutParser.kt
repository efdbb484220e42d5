/*
 * Fetches the current app's about page on the thread pool and hands back a one-item vector. The
 * companion parse builds the feed URL from the app ID and starts the task; parse() runs on the
 * worker, downloads the text, decodes it with Moshi and wraps the page's data with the blog
 * constructor of OCVItem. Every failure goes through fail, so the delegate gets error() instead of
 * an empty list.
 */
package com.norvario.core.parsers

import android.os.AsyncTask
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.AnyBlogExtraMoshiAdapter
import com.norvario.core.models.LegalBlogFeed
import com.norvario.core.models.OCVItem
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.StringArrayListMoshiAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.Vector

/**
 * Downloads the app's about page, a page feed {"_id", "appID", "data": BlogItem} in the app's
 * public folder, and delivers it as the only item.
 */
class AboutParser(onPostExecute: ReturnDelegate<Vector<OCVItem>>, feed: String) :
    FeedParser<OCVItem>(null, null, onPostExecute, feed) {

    companion object {
        @JvmStatic
        fun parse(delegate: ReturnDelegate<Vector<OCVItem>>) {
            // The path depends on APICoordinator's appID, so this must run after the app ID is
            // known.
            val feed = "https://cdn.vendor.example/apps/" + APICoordinator.getInstance().appID + "/public/page_about.json"
            AboutParser(delegate, feed).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    override fun parse(urlAddress: String?): Vector<OCVItem> {
        try {
            val source = getSourceString(urlAddress)
            if (source.isBlank()) return fail("No content at $urlAddress")
            val moshi = Moshi.Builder()
                .add(AnyBlogExtraMoshiAdapter())
                .add(StringArrayListMoshiAdapter())
                .add(KotlinJsonAdapterFactory())
                .build()
            // A body without data ends at fail; the two custom adapters are added before the
            // reflection factory because Moshi uses earlier-added adapters first.
            val page = moshi.adapter(LegalBlogFeed::class.java).fromJson(source)?.data
                ?: return fail("The about page has no data")
            return Vector(listOf(OCVItem(page)))
        } catch (e: Exception) {
            // Network and JSON errors both land here, so the message comes from whichever
            // exception was thrown.
            return fail("Error parsing the about page: " + e.message)
        }
    }
}
