package com.norvario.core.models

/**
 * One choice of a multi-select form field.
 */
class CheckBoxItem(val title: String) {
    var isChecked: Boolean = false
}
