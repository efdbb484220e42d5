/*
 * Parses a JSON feed into a Vector of OffenderWatchPin on a background AsyncTask. The vector
 * starts with one blank pin at index 0; parse(feed) fills that pin in place from data.county and
 * appends one new pin per object in data.flat, so flat pins always come after it. Fields are
 * matched by walking Jackson tokens by hand, taking strings only from string tokens and
 * coordinates only from float tokens. The static parse entry runs the task on the thread pool
 * executor with just a result delegate.
 */
package com.norvario.core.parsers

import android.os.AsyncTask

import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.core.JsonToken
import com.norvario.core.base.BaseParser
import com.norvario.core.error.OCVLog
import com.norvario.core.models.OffenderWatchPin
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate

import java.io.IOException
import java.util.Vector

class OffenderWatchParser : BaseParser<OffenderWatchPin> {

    companion object {
        /**
         * THREAD_POOL_EXECUTOR lets this task run alongside other parses rather than waiting on
         * AsyncTask's serial default executor; the pre-execute and background hooks are passed as
         * null.
         */
        fun parse(delegate: ReturnDelegate<Vector<OffenderWatchPin>>, feed: String) {
            OffenderWatchParser(null, null, delegate, feed).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    constructor(
        onPreExecute: Delegate?,
        doInBackground: Delegate?,
        onPostExecute: ReturnDelegate<Vector<OffenderWatchPin>>,
        feed: String
    ) : super(onPreExecute, doInBackground, onPostExecute, feed)

    /**
     * Returns null only when the source gives no first token, which drops the placeholder pin; a
     * top-level value that is not an object returns just the blank pin, and an IOException returns
     * the pins built so far.
     */
    override fun parse(feed: String): Vector<OffenderWatchPin>? {
        var vector = Vector<OffenderWatchPin>()
        // This placeholder becomes the county pin; adding it first reserves index 0 whether county
        // appears at all, and whether it comes before or after flat in the JSON.
        vector.add(OffenderWatchPin())
        var factory = JsonFactory()

        try {
            val parser = factory.createJsonParser(getSourceString(feed))
            if ((parser.nextToken() ?: return null) == JsonToken.START_OBJECT) {

                var token = parser.nextToken()
                while (token != null && token != JsonToken.END_OBJECT) {
                    if (token == JsonToken.FIELD_NAME) {
                        when (parser.currentName) {

                            "data" -> {
                                // A data value that is not an object is not walked here; if it is
                                // an array, the skipChildren after the when passes over it.
                                if (parser.nextToken() == JsonToken.START_OBJECT) {

                                    token = parser.nextToken()

                                    // pin is the same object as the vector's first element, so
                                    // fields set from county show up in the returned vector
                                    // without another add.
                                    val pin = vector.get(0)
                                    while (token != null && token != JsonToken.END_OBJECT) {
                                        if (token == JsonToken.FIELD_NAME) {
                                            when (parser.currentName) {

                                                "flat" -> {
                                                    if (parser.nextToken() == JsonToken.START_ARRAY) {

                                                        token = parser.nextToken()

                                                        // Each object in flat becomes one new pin appended
                                                        // in array order; entries that are not objects are
                                                        // passed over by the advance at the end of this
                                                        // loop.
                                                        while (token != null && token != JsonToken.END_ARRAY) {
                                                            if (token == JsonToken.START_OBJECT) {
                                                                val flatPin = OffenderWatchPin()

                                                                token = parser.nextToken()

                                                                while (token != null && token != JsonToken.END_OBJECT) {
                                                                    if (token == JsonToken.FIELD_NAME) {
                                                                        when (parser.currentName) {

                                                                            "title" -> {
                                                                                if (parser.nextToken() == JsonToken.VALUE_STRING) {
                                                                                    flatPin.name = parser.text
                                                                                }
                                                                            }

                                                                            "address" -> {
                                                                                if (parser.nextToken() == JsonToken.VALUE_STRING) {
                                                                                    flatPin.address = parser.text
                                                                                }
                                                                            }

                                                                            "content" -> {
                                                                                if (parser.nextToken() == JsonToken.VALUE_STRING) {
                                                                                    flatPin.content = parser.text
                                                                                }
                                                                            }

                                                                            "subtitle" -> {
                                                                                if (parser.nextToken() == JsonToken.VALUE_STRING) {
                                                                                    flatPin.subtitle = parser.text
                                                                                }
                                                                            }

                                                                            "images" -> {

                                                                                // images is replaced even when the value is not an
                                                                                // array, so such a pin gets an empty list;
                                                                                // non-string entries are dropped, so ["a", 3, "b"]
                                                                                // gives a and b.
                                                                                val images = Vector<String>()
                                                                                if (parser.nextToken() == JsonToken.START_ARRAY) {
                                                                                    token = parser.nextToken()

                                                                                    while (token != null && token != JsonToken.END_ARRAY) {

                                                                                        if (token == JsonToken.VALUE_STRING) {
                                                                                            images.add(parser.text)
                                                                                        }
                                                                                        token = parser.nextToken()
                                                                                    }
                                                                                }
                                                                                flatPin.images = images
                                                                            }

                                                                            "latitude" -> {
                                                                                if (parser.nextToken() == JsonToken.VALUE_NUMBER_FLOAT) {
                                                                                    flatPin.latitude = parser.text.toDouble()
                                                                                }
                                                                            }

                                                                            "longitude" -> {
                                                                                // Same float-only rule as latitude.
                                                                                if (parser.nextToken() == JsonToken.VALUE_NUMBER_FLOAT) {
                                                                                    flatPin.longitude = parser.text.toDouble()
                                                                                }
                                                                            }
                                                                        }
                                                                    }

                                                                    // skipChildren does nothing unless the current token
                                                                    // opens an object or array; here it swallows a value
                                                                    // that a matched field rejected, such as a title
                                                                    // given as an object, and the object or array value
                                                                    // of an unmatched field on the pass after its name.
                                                                    parser.skipChildren()
                                                                    token = parser.nextToken()
                                                                }
                                                                // The flat pin is added only after its object
                                                                // closes, so all of its fields have been read by
                                                                // then.
                                                                vector.add(flatPin)
                                                            }

                                                            // Moves past the closed object, or past a non-object
                                                            // entry, to the next array item.
                                                            token = parser.nextToken()
                                                        }
                                                    }
                                                }

                                                "county" -> {
                                                    // county fills the placeholder pin in place rather
                                                    // than adding a new one; a county that is not an
                                                    // object leaves it blank.
                                                    if (parser.nextToken() == JsonToken.START_OBJECT) {
                                                        token = parser.nextToken()

                                                        while (token != null && token != JsonToken.END_OBJECT) {
                                                            if (token == JsonToken.FIELD_NAME) {
                                                                when (parser.currentName) {

                                                                    "title" -> {
                                                                        if (parser.nextToken() == JsonToken.VALUE_STRING) {
                                                                            pin.name = parser.text
                                                                        }
                                                                    }

                                                                    "latitude" -> {
                                                                        if (parser.nextToken() == JsonToken.VALUE_NUMBER_FLOAT) {
                                                                            pin.latitude = parser.text.toDouble()
                                                                        }
                                                                    }

                                                                    "longitude" -> {
                                                                        if (parser.nextToken() == JsonToken.VALUE_NUMBER_FLOAT) {
                                                                            pin.longitude = parser.text.toDouble()
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                            token = parser.nextToken()
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // After flat the current token is its END_ARRAY, and after
                                        // county its END_OBJECT, so this advance moves to the next
                                        // field name inside data.
                                        token = parser.nextToken()
                                    }
                                }
                            }
                            "_id" -> {
                                var idToken = parser.nextToken()
                                // Tokens are read up to the first END_OBJECT; a scalar _id has
                                // already been consumed by the nextToken above.
                                if (idToken == JsonToken.START_OBJECT) {
                                    // The _id object is skipped
                                    while (idToken != null && idToken != JsonToken.END_OBJECT) {
                                        idToken = parser.nextToken()
                                    }
                                }
                            }
                            "appID" -> {
                                // appID is read and not stored; if its value is an object or
                                // array, the skipChildren below passes over it.
                                parser.nextToken()
                            }
                        }
                    }
                    // For an unmatched field this first reads its value. An object or array value is
                    // skipped whole, and the next pass reads the following field name.
                    parser.skipChildren()
                    token = parser.nextToken()
                }
            }
        } catch (e: IOException) {
            // Malformed JSON raises Jackson's JsonParseException, which is an IOException, so it
            // is logged here and the pins gathered so far are returned.
            OCVLog.e("OCV - Parse Error", "Error parsing Map: " + e.message)
        }

        // The first element is the county pin, filled or blank, followed by any flat pins.
        return vector
    }
}
