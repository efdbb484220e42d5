/*
 * Holds an optional icon Drawable and an optional Delegate, both null by default.
 */
package com.norvario.core.kmodels

import android.graphics.drawable.Drawable
import com.norvario.core.transactions.Delegate

data class Functionality(
    var icon: Drawable? = null,
    var delegate: Delegate? = null
        )
