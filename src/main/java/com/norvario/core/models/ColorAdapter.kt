/*
 * Moshi adapter converting color ints to hex strings and back.
 */
package com.norvario.core.models

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class ColorAdapter {
    @ToJson
    fun toJson(@Color rgb: Int): String {
        // Width 6 is only a minimum: 0xFF112233 prints as #ff112233, while 0x112233 prints as
        // #112233.
        return String.format("#%06x", rgb)
    }

    @FromJson
    @Color
    fun fromJson(rgb: String): Int {
        return android.graphics.Color.parseColor(rgb)
    }
}
