/*
 * Downloads a blog feed on the thread pool and turns its entries into OCVItems, leaving decoding
 * and conversion to PaginatedBlogFragment's static helpers. The companion parse only starts the
 * task; parse() runs on the worker, and every failure goes through fail, so the delegate gets
 * error() rather than an empty list.
 */
package com.norvario.core.parsers

import android.os.AsyncTask
import com.norvario.core.features.blog.PaginatedBlogFragment
import com.norvario.core.models.OCVItem
import com.norvario.core.transactions.ReturnDelegate
import java.util.Vector

/**
 * Downloads a blog feed {"entries": [BlogItem], "pagination": …} and delivers one item per entry,
 * in order.
 */
class BlogParser(onPostExecute: ReturnDelegate<Vector<OCVItem>>, feed: String?) :
    FeedParser<OCVItem>(null, null, onPostExecute, feed) {

    companion object {
        @JvmStatic
        fun parse(delegate: ReturnDelegate<Vector<OCVItem>>, feed: String?) {
            BlogParser(delegate, feed).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    override fun parse(urlAddress: String?): Vector<OCVItem> {
        // Checked before any download, so a null or empty feed reaches error() without a network
        // call.
        if (urlAddress.isNullOrEmpty()) return fail("No blog feed")
        try {
            val source = getSourceString(urlAddress)
            if (source.isBlank()) return fail("No content at $urlAddress")
            val blogFeed = PaginatedBlogFragment.getBlogFeed(source)
            // Only the entries reach the result; pagination data in the feed is not used here.
            return PaginatedBlogFragment.getOCVItems(Vector(blogFeed.entries))
        } catch (e: Exception) {
            return fail("Error parsing the blog feed: " + e.message)
        }
    }
}
