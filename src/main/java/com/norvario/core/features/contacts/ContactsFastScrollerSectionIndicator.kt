/*
 * Shows the fast scroller's current section as a title label; the three constructors only pass
 * their arguments on to SectionTitleIndicator.
 */
package com.norvario.core.features.contacts

import android.content.Context
import android.util.AttributeSet

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator

class ContactsFastScrollerSectionIndicator : SectionTitleIndicator<String> {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun setSection(section: String?)
    {
        // Appending an empty string turns a null section into the text "null" rather than passing
        // null.
        setTitleText(section + "")
    }
}
