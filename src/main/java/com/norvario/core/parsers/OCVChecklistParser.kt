/*
 * Turns a checklist JSON feed into one flat Vector of ChecklistItem, parsed on a background
 * AsyncTask. The static parse builds the task with only a result delegate and starts it on the
 * thread pool executor, and parse(feed) walks Jackson tokens by hand over the text from
 * getSourceString. An object in the top-level data array is stored ahead of the entries of its
 * nested items array, so a parent is followed by its children. Nested entries and objects holding
 * defaultCheck get type 1, and other items keep type 0.
 */
package com.norvario.core.parsers

import android.os.AsyncTask

import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.core.JsonToken
import com.norvario.core.base.BaseParser
import com.norvario.core.error.OCVLog
import com.norvario.core.models.ChecklistItem
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate

import java.io.IOException
import java.util.Vector

class OCVChecklistParser : BaseParser<ChecklistItem> {

    companion object {
        /**
         * THREAD_POOL_EXECUTOR lets several parses run at once instead of queuing on AsyncTask's
         * serial default executor; the pre-execute and background hooks stay null.
         */
        fun parse(delegate: ReturnDelegate<Vector<ChecklistItem>>, feed: String) {
            OCVChecklistParser(null, null, delegate, feed).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    constructor(
        onPreExecute: Delegate?,
        doInBackground: Delegate?,
        onPostExecute: ReturnDelegate<Vector<ChecklistItem>>,
        feed: String
    ) : super(onPreExecute, doInBackground, onPostExecute, feed)

    /**
     * Returns null only when the source yields no token at all; a top-level value that is not an
     * object gives an empty vector, and after an IOException the items added so far are kept.
     */
    override fun parse(feed: String): Vector<ChecklistItem>? {
        var vector = Vector<ChecklistItem>()
        var factory = JsonFactory()


        try {
            val parser = factory.createJsonParser(getSourceString(feed))

            if ((parser.nextToken() ?: return null) == JsonToken.START_OBJECT) {

                var token = parser.nextToken()


                // The _id and data branches leave the parser on the last token of the value they
                // read, so the advance at the bottom of this loop lands on the next top-level
                // field name.
                while (token != null && token != JsonToken.END_OBJECT){
                    if (token == JsonToken.FIELD_NAME) {
                        val currentField: String = parser.currentName

                        when (currentField) {
                            "_id" -> {
                                var idToken = parser.nextToken()
                                // Tokens are read until the first END_OBJECT; a scalar _id was
                                // already consumed by the nextToken above.
                                if (idToken == JsonToken.START_OBJECT) {
                                    // The _id object is skipped
                                    while (idToken != null && idToken != JsonToken.END_OBJECT) {
                                        idToken = parser.nextToken()
                                    }
                                }
                            }
                            "data" -> {
                                // A data value that is not an array adds nothing.
                                if (parser.nextToken() == JsonToken.START_ARRAY) {

                                    token = parser.nextToken()

                                    while (token != null && token != JsonToken.END_ARRAY) {
                                        if (token == JsonToken.START_OBJECT) {
                                            token = parser.nextToken()
                                            val item = ChecklistItem()
                                            item.type = 0

                                            while (token != null && token != JsonToken.END_OBJECT) {

                                                if (token == JsonToken.FIELD_NAME) {

                                                    when (parser.currentName) {
                                                        "title" ->
                                                            if (parser.nextToken() == JsonToken.VALUE_STRING) {
                                                                item.title = parser.text
                                                            }
                                                        "defaultCheck" -> {
                                                            parser.nextToken()
                                                            // getValueAsBoolean coerces a value that is not a
                                                            // JSON boolean and gives false when it cannot.
                                                            item.checked = parser.valueAsBoolean
                                                            item.type = 1
                                                            // The item is added as soon as defaultCheck is seen,
                                                            // but it is the same object, so a title that comes
                                                            // later still reaches it. An element is added once
                                                            // per defaultCheck or items field it holds, and one
                                                            // with neither is not added.
                                                            vector.add(item)
                                                        }
                                                        "items" -> {
                                                            // The parent goes in before its children, so for an
                                                            // element {title: G, items: [{title: A}, {title:
                                                            // B}]} the vector gets G, then A, then B.
                                                            vector.add(item)

                                                            if (parser.nextToken() == JsonToken.START_ARRAY) {
                                                                token = parser.nextToken()

                                                                while (token != null && token != JsonToken.END_ARRAY) {
                                                                    if (token == JsonToken.START_OBJECT) {
                                                                        val chi = ChecklistItem()
                                                                        // Every nested child is type 1, whether or not it
                                                                        // has defaultCheck.
                                                                        chi.type = 1
                                                                        token = parser.nextToken()
                                                                        while (token != null && token != JsonToken.END_OBJECT) {
                                                                            if (token == JsonToken.FIELD_NAME) {
                                                                                when (parser.currentName) {

                                                                                    "title" -> {
                                                                                        if (parser.nextToken() == JsonToken.VALUE_STRING) {
                                                                                            chi.title = parser.text
                                                                                        }
                                                                                    }
                                                                                    "defaultCheck" -> {
                                                                                        parser.nextToken()
                                                                                        chi.checked = parser.valueAsBoolean
                                                                                    }
                                                                                    else -> {
                                                                                        parser.nextToken()
                                                                                        // Calling skipChildren after reading the value
                                                                                        // passes over a whole object or array, so a nested
                                                                                        // structure cannot end this loop early.
                                                                                        parser.skipChildren()
                                                                                    }
                                                                                }
                                                                            }
                                                                            token = parser.nextToken()
                                                                        }
                                                                        vector.add(chi)
                                                                    }
                                                                    token = parser.nextToken()
                                                                }
                                                            }
                                                        }
                                                        else -> {
                                                            parser.nextToken()
                                                            // Fields other than title, defaultCheck and items
                                                            // are dropped together with their whole value.
                                                            parser.skipChildren()
                                                        }
                                                    }
                                                }
                                                // After the items branch the current token is that
                                                // array's END_ARRAY, which is not END_OBJECT, so
                                                // this advance moves on to the element's next field.
                                                token = parser.nextToken()
                                            }
                                        }
                                        token = parser.nextToken()
                                    }

                                }
                            }
                        }
                    }
                    token = parser.nextToken()
                }
            }
        } catch (e: IOException) {
            // Jackson's JsonParseException is an IOException, so malformed JSON lands here as well
            // and the items read so far are still returned.
            OCVLog.e("OCV - Parse Error", "Error parsing checklist items: " + e.message)
        }

        return vector
    }
}
