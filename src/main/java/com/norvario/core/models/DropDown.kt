/*
 * Mutable, serializable configuration for a dropdown: its OCVItem entries plus placeholder, color
 * and default-text settings.
 */
package com.norvario.core.models

import java.io.Serializable

class DropDown : Serializable {
    /**
     * Empty by default, so a new instance lists no items.
     */
    var items:List<OCVItem> = listOf()
    var placeholderTitle:String = ""
    var placeholderDetails:String = ""
    var placeholderImageUrl:String = ""
    var textHex:String = ""
    var backgroundHex:String = ""
    var defaultText:String = ""
    var rememberSelection:Boolean = false
}
