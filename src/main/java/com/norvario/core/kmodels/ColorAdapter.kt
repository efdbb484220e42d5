/*
 * Moshi adapter that turns @Color ints into hex strings and parses hex strings back into ints.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class ColorAdapter {
    @ToJson fun toJson(@Color rgb: Int): String {
        // 0xFF0000 becomes "#ff0000".
        return String.format("#%06x", rgb)
    }

    @FromJson @Color fun fromJson(rgb: String): Int {
        return android.graphics.Color.parseColor(rgb)
    }
}
