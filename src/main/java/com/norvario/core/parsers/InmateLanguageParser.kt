package com.norvario.core.parsers

import android.os.AsyncTask
import android.util.Pair
import com.norvario.core.transactions.ReturnDelegate
import org.json.JSONObject
import java.util.Vector

/**
 * Parses the inmate-notification language map, an object from display name to language_cd (e.g.
 * {"English": "ENG"}), into (display name, language_cd) pairs in the feed's order.
 */
class InmateLanguageParser(onPostExecute: ReturnDelegate<Vector<Pair<String, String>>>, feed: String?) :
    FeedParser<Pair<String, String>>(null, null, onPostExecute, feed) {

    companion object {
        @JvmStatic
        fun parse(delegate: ReturnDelegate<Vector<Pair<String, String>>>, url: String?) {
            InmateLanguageParser(delegate, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    override fun parse(urlAddress: String?): Vector<Pair<String, String>> {
        if (urlAddress.isNullOrEmpty()) return fail("No language map")
        val languages = Vector<Pair<String, String>>()
        try {
            val map = getSourceData(urlAddress) as? JSONObject
                ?: return fail("The language map is not an object: $urlAddress")
            for (name in map.keys()) {
                if (!map.isNull(name)) {
                    languages.add(Pair(name, map.getString(name)))
                }
            }
        } catch (e: Exception) {
            return fail("Error parsing the language map: " + e.message)
        }
        return languages
    }
}
