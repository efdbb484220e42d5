package com.norvario.core.features.appriss_vine

import android.content.Context
import android.widget.ArrayAdapter

/**
 * Spinner adapter over the sort labels. It shares the caller's list, so labels added after the
 * adapter is created are shown too.
 */
class SortingAdapter(items: ArrayList<String>, context: Context, layoutId: Int) :
    ArrayAdapter<String>(context, layoutId, items)
