package com.norvario.core.parsers

import android.os.AsyncTask
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.OCVItem
import com.norvario.core.transactions.ReturnDelegate
import org.json.JSONArray
import java.util.Calendar
import java.util.Vector

/**
 * Parses a digest feed: an array of posts (optionally wrapped in {"data": …}) gathered from several
 * sources. "type" names the source: 1 blog, 2 twitter, 3 facebook, 4 calendar, 5 push, 6 rtjb
 * blog; "date" is in seconds since the epoch.
 */
class DigestParser(onPostExecute: ReturnDelegate<Vector<OCVItem>>, feed: String) :
    FeedParser<OCVItem>(null, null, onPostExecute, feed) {

    companion object {
        /**
         * eid is a feed URL, or the key of the app's digest_<eid>.json; null or empty means the
         * app's public digest.
         */
        @JvmStatic
        fun parse(delegate: ReturnDelegate<Vector<OCVItem>>, eid: String?) {
            val feed = if (eid != null && (eid.startsWith("https://") || eid.startsWith("http://"))) {
                eid
            } else {
                "https://cdn.vendor.example/apps/" + APICoordinator.getInstance().appID +
                        "/public/digest_" + (if (eid.isNullOrEmpty()) "public" else eid) + ".json"
            }
            DigestParser(delegate, feed).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    override fun parse(urlAddress: String?): Vector<OCVItem> {
        val items = Vector<OCVItem>()
        try {
            val posts = getSourceData(urlAddress) as? JSONArray
                ?: return fail("The digest feed holds no list: $urlAddress")
            for (i in 0 until posts.length()) {
                val post = posts.optJSONObject(i) ?: continue
                val item = OCVItem()
                item.type = post.optInt("type", 1)
                item.title = text(post, "title")
                item.summary = text(post, "summary")
                item.description = text(post, "description")
                if (!post.isNull("date")) {
                    val date = Calendar.getInstance()
                    date.timeInMillis = post.optLong("date") * 1000
                    item.date = date
                }
                addImages(item, post.optJSONArray("images"))
                item.jobTitle = text(post, "jobTitle")
                item.channelTitle = text(post, "channelTitle")
                item.blogId = text(post, "blogId")
                item.twitID = text(post, "twitID")
                item.facebookPostId = text(post, "facebookPostId")
                item.siteID = text(post, "siteID")
                item.agencyID = text(post, "agencyID")
                item.url = text(post, "url")
                items.add(item)
            }
        } catch (e: Exception) {
            return fail("Error parsing the digest: " + e.message)
        }
        return items
    }
}
