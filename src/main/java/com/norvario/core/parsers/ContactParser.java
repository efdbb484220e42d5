/*
 * Turns a contacts feed into one flat list in which each titled section becomes a header row
 * placed before its contacts. The static parse starts the task on the thread pool; parse(feed)
 * runs on the worker, reads the JSON through getSourceData, which unwraps a {"data": …} root, and
 * builds each contact with getContact, whose fields default to "" through text. A missing feed, a
 * non-array root or any exception ends at fail, so the delegate gets error() and no list.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;

import com.norvario.core.models.OCVItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Vector;

/**
 * Parses a contacts feed: an array (optionally wrapped in {"data": …}) whose entries are contacts
 * or sections {"title", "items": [contacts]}. A section becomes a header item (contactType 1)
 * followed by its contacts (contactType 0).
 */
public class ContactParser extends FeedParser<OCVItem> {

    /**
     * Protected: callers start a parse through the static parse method.
     */
    protected ContactParser(Delegate onPreExecute, Delegate doInBackground, ReturnDelegate<Vector<OCVItem>> onPostExecute, String feed) {
        super(onPreExecute, doInBackground, onPostExecute, feed);
    }

    @Override
    protected Vector<OCVItem> parse(String feed) {
        if (feed == null || feed.isEmpty()) {
            return fail("No contacts feed");
        }
        Vector<OCVItem> items = new Vector<>();
        try {
            Object data = getSourceData(feed);
            // A root object without a "data" key fails here, as does a body holding a bare string
            // or number.
            if (!(data instanceof JSONArray)) {
                return fail("The contacts feed holds no list: " + feed);
            }
            JSONArray entries = (JSONArray) data;
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.optJSONObject(i);
                // Entries that are not objects (strings, numbers, nulls) are skipped without
                // error.
                if (entry == null) {
                    continue;
                }
                // An entry is a section only if it has an "items" array, e.g.
                // [{"title":"Fire","items":[{"title":"Chief"}]},{"title":"Clerk"}] gives header
                // Fire (1), Chief (0), Clerk (0).
                JSONArray children = entry.optJSONArray("items");
                if (children == null) {
                    items.add(getContact(entry));
                    continue;
                }
                // A section with a missing or empty title gets no header, so its contacts follow
                // the previous section's rows directly.
                if (!text(entry, "title").isEmpty()) {
                    OCVItem header = new OCVItem();
                    header.setTitle(text(entry, "title"));
                    header.setContactType(1);
                    items.add(header);
                }
                for (int j = 0; j < children.length(); j++) {
                    JSONObject child = children.optJSONObject(j);
                    if (child != null) {
                        items.add(getContact(child));
                    }
                }
            }
        } catch (Exception e) {
            // Items parsed so far are dropped; the delegate receives only the error message.
            return fail("Error parsing contacts: " + e.getMessage());
        }
        return items;
    }

    private static OCVItem getContact(JSONObject contact) {
        OCVItem item = new OCVItem();
        item.setContactType(0);
        item.setTitle(text(contact, "title"));
        item.setJobTitle(text(contact, "jobTitle"));
        item.setDescription(text(contact, "description"));
        item.setAddress(text(contact, "address"));
        item.setEmail(text(contact, "email"));
        item.setPhone(text(contact, "phone"));
        item.setSecondaryPhone(text(contact, "secondaryPhone"));
        item.setFaxNumber(text(contact, "faxNumber"));
        item.setUrl(text(contact, "url"));
        // Images may be {"small","large"} objects or plain strings; a missing array adds nothing.
        addImages(item, contact.optJSONArray("images"));
        return item;
    }

    /**
     * Parses feed (a URL) on the thread pool; onPreExecute runs first on the calling thread and
     * doInBackground on the worker before the download. Both may be null.
     */
    public static void parse(Delegate onPreExecute, Delegate doInBackground, ReturnDelegate<Vector<OCVItem>> callback, String feed) {
        // Returns at once; the callback later gets either the list or, through FeedParser's
        // onPostExecute, error(message).
        new ContactParser(onPreExecute, doInBackground, callback, feed).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
