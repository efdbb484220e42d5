/*
 * Turns a JSON feed into a list of OCVItems, taking entries from an optional "page" object first
 * and then posts from an optional "blog" object. Before parsing, it counts every page entry and
 * every blog post, so each progress report to progressUpdate is the fraction of that total parsed
 * so far. The static parse builds a parser with only a completion callback and runs it through
 * executeOnExecutor on AsyncTask's thread pool executor. Any exception ends parsing early, and the
 * items collected up to that point are returned.
 */
package com.norvario.core.manifest;

import android.os.AsyncTask;

import com.norvario.core.base.BaseParser;
import com.norvario.core.models.OCVItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.transactions.ValueDelegate;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsolidatedParser extends BaseParser<OCVItem> {

    private ValueDelegate<Float> progressUpdate = null;

    /**
     * progressUpdate is called with the running fraction, and the other delegates and the feed go
     * to BaseParser.
     */
    protected ConsolidatedParser(Delegate onPreExecute, Delegate doInBackground, ReturnDelegate<Vector<OCVItem>> onPostExecute, String feed, ValueDelegate<Float> progressUpdate) {
        super(onPreExecute, doInBackground, onPostExecute, feed);
        this.progressUpdate = progressUpdate;
    }

    @Override
    protected Vector<OCVItem> parse(String feed) {
        Vector<OCVItem> retVal = new Vector<>();
        try {
            // getSourceString turns the feed argument into the JSON text to parse.
            String source = getSourceString(feed);

            JSONObject dataSource = new JSONObject(source);

            // Holds the total count of items. It is a float so that retVal.size() / dataLength
            // divides as floats instead of truncating to 0.
            float dataLength = 0;

            //Check for page results
            JSONObject page = null;
            Iterator<String> keys = null;
            if(dataSource.has("page")) {
                page = dataSource.getJSONObject("page");
                keys = page.keys();

                // Each key of "page" is one entry, so the key count is the number of page items.
                dataLength += page.length();
            }

            //Then check for blog results
            JSONObject blog = null;
            Iterator<String> blogKeys = null;
            if (dataSource.has("blog")) {
                blog = dataSource.getJSONObject("blog");
                blogKeys = blog.keys();

                // Counts blog posts, not keys, so the last report is exactly 1.
                Iterator<String> countKeys = blog.keys();
                while (countKeys.hasNext()) {
                    // Example: page with 2 entries, blog keys holding 3 and 1 posts gives
                    // dataLength 6. Progress then reads 1/6 and 2/6 after the pages, then 5/6 and
                    // 6/6 after each blog key.
                    dataLength += blog.getJSONArray(countKeys.next()).length();
                }
            }

            //Parse page results
            while (page != null && keys.hasNext()) {
                String nextKey = keys.next();

                OCVItem item = new OCVItem();

                JSONObject pageEntry = page.getJSONObject(nextKey);
                JSONObject dataObject = pageEntry.getJSONObject("data");

                item.setTitle(dataObject.getString("title"));
                item.setDescription(dataObject.getString("content"));

                JSONArray images = dataObject.getJSONArray("images");
                // Each image adds one large URL and one small thumbnail URL in the same order, so
                // both lists line up by index.
                for(int x = 0; x < dataObject.getJSONArray("images").length(); x++) {
                    item.addImageUrl(images.getJSONObject(x).getString("large"));
                    item.addThumbUrl(images.getJSONObject(x).getString("small"));
                }

                retVal.add(item);

                // Reported once per page entry, after the item is added.
                progressUpdate.execute(retVal.size() / dataLength);
            }

            //Parse blog results
            while (blog != null && blogKeys.hasNext()) {
                String nextKey = blogKeys.next();

                JSONArray posts = blog.getJSONArray(nextKey);
                for(int x = 0; x < posts.length(); x++) {
                    JSONObject post = posts.getJSONObject(x);

                    OCVItem item = new OCVItem();

                    item.setTitle(post.getString("title"));
                    item.setDescription(post.getString("content"));

                    JSONArray images = post.getJSONArray("images");
                    for (int y = 0; y < post.getJSONArray("images").length(); y++) {
                        item.addImageUrl(images.getJSONObject(y).getString("large"));
                        item.addThumbUrl(images.getJSONObject(y).getString("small"));
                    }

                    retVal.add(item);

                }
                // Reported once per blog key, after all of that key's posts are added, so the
                // fraction jumps by the key's post count.
                progressUpdate.execute(retVal.size() / dataLength);
            }

        } catch(Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /**
     * Runs the parse off the UI thread. The callback gets the items and progress gets the
     * fractions computed above.
     */
    public static void parse(ReturnDelegate<Vector<OCVItem>> callback, String feed, ValueDelegate<Float> progress) {
        new ConsolidatedParser(null, null,callback, feed, progress).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
