package com.norvario.core.parsers

import android.os.AsyncTask
import com.norvario.core.models.SocialMediaItem
import com.norvario.core.transactions.ReturnDelegate
import org.json.JSONArray
import org.json.JSONObject
import java.util.Vector

/**
 * Parses a social-media feed {"data": {"socialItems": [{type, title, id, message}], …}}, the same
 * feed SocialMediaController reads; a bare list of items is accepted too.
 */
class SocialMediaParser(onPostExecute: ReturnDelegate<Vector<SocialMediaItem>>, feed: String?) :
    FeedParser<SocialMediaItem>(null, null, onPostExecute, feed) {

    companion object {
        @JvmStatic
        fun parse(delegate: ReturnDelegate<Vector<SocialMediaItem>>, feed: String?) {
            SocialMediaParser(delegate, feed).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    override fun parse(urlAddress: String?): Vector<SocialMediaItem> {
        if (urlAddress.isNullOrEmpty()) return fail("No social media feed")
        val items = Vector<SocialMediaItem>()
        try {
            val data = getSourceData(urlAddress)
            val entries = (if (data is JSONObject) data.optJSONArray("socialItems") else data as? JSONArray)
                ?: return fail("No Social Media were found, try again later")
            for (i in 0 until entries.length()) {
                val entry = entries.optJSONObject(i) ?: continue
                items.add(SocialMediaItem(
                    text(entry, "type"),
                    text(entry, "title"),
                    text(entry, "id"),
                    if (entry.isNull("message")) null else entry.optString("message")
                ))
            }
        } catch (e: Exception) {
            return fail("Error parsing the social media feed: " + e.message)
        }
        return items
    }
}
