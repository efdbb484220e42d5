package com.norvario.core.parsers;

import com.norvario.core.base.BaseParser;
import com.norvario.core.models.OCVItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Vector;

/**
 * BaseParser for JSON feeds that reports a failed parse through the delegate's error() instead of
 * receive(): parse() returns fail(message). The feeds may wrap their content in {"data": …}.
 */
public abstract class FeedParser<T> extends BaseParser<T> {

    private final ReturnDelegate<Vector<T>> onResult;
    private String failure = null;

    protected FeedParser(Delegate onPreExecute, Delegate doInBackground, ReturnDelegate<Vector<T>> onPostExecute, String feed) {
        super(onPreExecute, doInBackground, onPostExecute, feed);
        this.onResult = onPostExecute;
    }

    /**
     * Marks this parse as failed; the delegate then gets error(message) and no result.
     */
    protected Vector<T> fail(String message) {
        failure = message;
        return new Vector<>();
    }

    /**
     * Downloads the feed and returns its JSON root (JSONObject or JSONArray), or the value of the
     * root's "data" key when there is one. Throws JSONException for an empty or malformed body.
     */
    protected Object getSourceData(String url) throws JSONException {
        String source = getSourceString(url);
        if (source == null || source.trim().isEmpty()) {
            throw new JSONException("No content at " + url);
        }
        Object root = new JSONTokener(source).nextValue();
        if (root instanceof JSONObject && ((JSONObject) root).has("data")) {
            return ((JSONObject) root).get("data");
        }
        return root;
    }

    /**
     * The string at key, or "" when the key is missing or null.
     */
    protected static String text(JSONObject object, String key) {
        return object.isNull(key) ? "" : object.optString(key, "");
    }

    /**
     * Adds each image of a feed's "images" array: an object {"small","large"} gives the large URL
     * to imageUrls and the small one (or the large one) to thumbUrls; a plain string goes to both.
     */
    protected static void addImages(OCVItem item, JSONArray images) {
        if (images == null) {
            return;
        }
        for (int i = 0; i < images.length(); i++) {
            JSONObject image = images.optJSONObject(i);
            if (image != null) {
                String large = text(image, "large");
                String small = text(image, "small");
                item.addImageUrl(large);
                item.addThumbUrl(small.isEmpty() ? large : small);
            } else if (!images.isNull(i)) {
                item.addImageUrl(images.optString(i));
                item.addThumbUrl(images.optString(i));
            }
        }
    }

    @Override
    protected void onPostExecute(Vector<T> result) {
        if (failure == null) {
            super.onPostExecute(result);
        } else if (onResult != null) {
            onResult.error(failure);
        }
    }
}
