package com.norvario.core.features.weather

import android.view.View

/**
 * A view's measured size as (width, height), or null while the view has not been measured yet.
 */
object MeasuredSizes {
    operator fun get(view: View): Pair<Int, Int>? =
        if (view.measuredWidth > 0 || view.measuredHeight > 0) Pair(view.measuredWidth, view.measuredHeight) else null
}

val objectSizes = MeasuredSizes
