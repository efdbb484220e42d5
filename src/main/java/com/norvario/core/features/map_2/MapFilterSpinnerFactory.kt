/*
 * Works as a builder: set the layout, filters, pin types, tags and listener, then call one
 * generate method for a SpinnerAdapter over that source. Each source is wrapped as Option objects
 * holding a title plus closures that read and write the model's isChecked flag, so ticking a box
 * writes straight into the model objects. The adapter reads those flags again each time it draws,
 * so the summary row stays current after every change.
 */
package com.norvario.core.features.map_2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.SpinnerAdapter
import android.widget.TextView
import com.norvario.core.R
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.models.MapFilter
import com.norvario.core.models.MapTag
import com.norvario.core.models.PinType

/**
 * Builds the multi-select spinners of the map search dialog. Each row has a check box bound to the
 * isChecked flag of its filter, pin type or tag; the closed spinner shows what is checked. The
 * listener runs after each change of a filter box.
 */
class MapFilterSpinnerFactory(private val activity: CoordinatorActivity) {
    /**
     * Inflated fresh for every row. Its spinner_checkbox and spinner_text views are looked up as
     * nullable, so a layout lacking either still works.
     */
    private var layoutId: Int = R.layout.check_spinner_item
    private var filters: List<MapFilter>? = null
    private var types: Map<String, PinType>? = null
    private var tags: List<MapTag>? = null
    /**
     * Only generateFilter passes this on. The type and tag adapters get no listener.
     */
    private var listener: (() -> Unit)? = null

    fun setLayoutId(layoutId: Int): MapFilterSpinnerFactory {
        this.layoutId = layoutId
        return this
    }

    fun setFilters(filters: List<MapFilter>?): MapFilterSpinnerFactory {
        this.filters = filters
        return this
    }

    fun setTypes(types: Map<String, PinType>?): MapFilterSpinnerFactory {
        this.types = types
        return this
    }

    fun setTags(tags: List<MapTag>?): MapFilterSpinnerFactory {
        this.tags = tags
        return this
    }

    fun setListener(listener: () -> Unit): MapFilterSpinnerFactory {
        this.listener = listener
        return this
    }

    fun generateFilter(): SpinnerAdapter {
        // Null filters yield an adapter with only the summary row, which reads "Any".
        val options = (filters ?: emptyList()).map { filter ->
            Option(filter.value, { filter.isChecked }, { checked -> filter.isChecked = checked })
        }
        return CheckAdapter(options, listener)
    }

    fun generateType(): SpinnerAdapter {
        // Types are ordered by title, or by map key when a type has no title. The same fallback
        // supplies the row text.
        val options = (types ?: emptyMap()).entries
            .sortedBy { it.value.title ?: it.key }
            .map { entry ->
                val type = entry.value
                Option(type.title ?: entry.key, { type.isChecked }, { checked -> type.isChecked = checked })
            }
        return CheckAdapter(options, null)
    }

    fun generateTag(): SpinnerAdapter {
        val options = (tags ?: emptyList()).map { tag ->
            Option(tag.value, { tag.isChecked }, { checked -> tag.isChecked = checked })
        }
        return CheckAdapter(options, null)
    }

    /**
     * The getter and setter closures let one adapter serve three model classes that each have
     * their own isChecked property.
     */
    private class Option(val title: String, val isChecked: () -> Boolean, val setChecked: (Boolean) -> Unit)

    /**
     * Row 0 is the closed spinner's face: the checked titles, or "Any" when none is checked. The
     * other rows are the options.
     */
    private inner class CheckAdapter(private val options: List<Option>, private val onChange: (() -> Unit)?) :
        android.widget.BaseAdapter() {

        /**
         * Adds one row for the summary at position 0, so option i sits at position i + 1.
         */
        override fun getCount(): Int = options.size + 1

        override fun getItem(position: Int): Any? = if (position == 0) summary() else options[position - 1]

        override fun getItemId(position: Int): Long = position.toLong()

        /**
         * The closed spinner always shows the summary row, whatever position is selected.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View = row(0, parent)

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View = row(position, parent)

        private fun summary(): String {
            val checked = options.filter { it.isChecked() }.map { it.title }
            return if (checked.isEmpty()) "Any" else checked.joinToString(", ")
        }

        /**
         * A new view is inflated on every call and convertView is not used.
         */
        private fun row(position: Int, parent: ViewGroup?): View {
            val view = LayoutInflater.from(activity).inflate(layoutId, parent, false)
            val checkBox = view.findViewById<CheckBox?>(R.id.spinner_checkbox)
            val text = view.findViewById<TextView?>(R.id.spinner_text)
            if (position == 0) {
                checkBox?.visibility = View.GONE
                text?.text = summary()
                return view
            }
            val option = options[position - 1]
            text?.text = option.title
            checkBox?.isChecked = option.isChecked()
            // The listener is attached after isChecked is set, so filling in the box's current
            // state does not fire it.
            checkBox?.setOnCheckedChangeListener { _, isChecked ->
                option.setChecked(isChecked)
                // notifyDataSetChanged redraws the closed spinner, so its summary picks up the new
                // selection.
                notifyDataSetChanged()
                onChange?.invoke()
            }
            return view
        }
    }
}
