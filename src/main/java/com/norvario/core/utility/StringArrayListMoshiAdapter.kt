package com.norvario.core.utility

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Moshi adapter that converts between List and ArrayList of strings
 */
class StringArrayListMoshiAdapter {

    @ToJson
    fun arrayListToJson(list: ArrayList<String>): List<String> = list

    /**
     * Copies into a new ArrayList so properties declared as ArrayList<String> can be deserialized.
     */
    @FromJson
    fun arrayListFromJson(list: List<String>): ArrayList<String> = ArrayList(list)
}
