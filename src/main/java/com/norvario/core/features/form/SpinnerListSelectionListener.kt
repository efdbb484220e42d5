package com.norvario.core.features.form

import android.view.View
import android.widget.AdapterView
import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.models.Field

/**
 * Single-select list field: the chosen element becomes the field's value. The first element is
 * the list's prompt, so choosing it clears the value.
 */
class SpinnerListSelectionListener(
    private val sectionController: SectionController,
    private val field: Field,
    private val items: List<String>
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (position <= 0 || position >= items.size) {
            sectionController.values.remove(field.fieldID)
        } else {
            sectionController.values[field.fieldID] = items[position]
            clearMark(parent)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * Removes the invalid-field mark from the spinner's row, the list item that holds it.
     */
    private fun clearMark(spinner: View?) {
        var row: View? = spinner
        while (row != null && row.parent !is RecyclerView) row = row.parent as? View
        row?.background = null
    }
}
