/*
 * Lets the user add, check off and delete custom checklist entries in a list. Two vectors are
 * shared: checklistItems holds the full checklist, and customEntries, which the adapter displays,
 * is rebuilt in place as the tail of checklistItems from the "Custom" header onward. Every change
 * runs cacheCustomChecklists and then notifyDataSetChanged, and single items are also cached with
 * their checked state through the activity's transaction coordinator. A menu item toggles a
 * deleting mode that shows a delete button on each item row.
 */
package com.norvario.core.features.checklist

import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.models.ParsedChecklistItem
import com.norvario.core.utility.OCVArgs
import java.util.Locale
import java.util.Vector
import net.steamcrafted.materialiconlib.MaterialMenuInflater

class CustomChecklistEditFrag : OCVFragment() {

    override fun setLayoutID() {
        layoutID = R.layout.checklist_edit_custom_entries
    }

    /**
     * Assigned only in build, so as a lateinit property any use before build throws.
     */
    lateinit var adapter: BaseAdapter<NewChecklistHolder, ParsedChecklistItem>
    /**
     * When true, rebinding shows the delete button on every non-header row.
     */
    var deleting = false
    /**
     * The adapter holds this same Vector instance, so after build it is only cleared and refilled;
     * assigning a new Vector would leave the adapter showing the old one.
     */
    var customEntries = Vector<ParsedChecklistItem>()
    var checklistItems = Vector<ParsedChecklistItem>()
    val recyclerView by lazy { findViewById<RecyclerView>(R.id.checklist_custom_items_recycler) }
    val customEditText by lazy { findViewById<EditText>(R.id.custom_item_edit_text) }

    override fun onViewInflated() {

        mAct.startLoading()
        setHasOptionsMenu(true)

        // When customEntries is absent, both fields keep their empty defaults.
        if (arguments.get("customEntries") != null) {
            customEntries = arguments.get("customEntries") as Vector<ParsedChecklistItem>
            checklistItems = arguments.get("checklistItems") as Vector<ParsedChecklistItem>
        }

        // build runs on the UI thread and ends the loading indicator started above.
        mAct.runOnUiThread {
            build()
        }
    }

    private fun build() {
        mAct.stopLoading()

        // Each tap appends the text field's contents to checklistItems, rebuilds customEntries so
        // the adapter sees the new row, and then clears the field.
        findViewById<Button>(R.id.custom_add_item_button).setOnClickListener {
            // An empty customEntries means checklistItems has no "Custom" header yet, because
            // cacheCustomChecklists fills customEntries only from that header onward.
            if (customEntries.isEmpty()) {
                // First custom entry: add the "Custom" header before it
                val itemTitleCustom = ParsedChecklistItem("Custom", true, false)
                val itemCustom = ParsedChecklistItem("${customEditText.text}", false, false)
                checklistItems.add(itemTitleCustom)
                cacheChecklists(itemTitleCustom)
                checklistItems.add(itemCustom)
                cacheChecklists(itemCustom)
                cacheCustomChecklists()
                adapter.notifyDataSetChanged()
            } else {
                val item = ParsedChecklistItem("${customEditText.text}", false, false)
                checklistItems.add(item)
                cacheCustomChecklists()
                cacheChecklists(item)
                adapter.notifyDataSetChanged()
            }
            customEditText.setText("")
        }

        recyclerView.layoutManager = LinearLayoutManager(mAct)

        // Given customEntries, the live list that cacheCustomChecklists refills.
        adapter = object : BaseAdapter<NewChecklistHolder, ParsedChecklistItem>(
            mAct,
            recyclerView,
            customEntries,
            -99996
        ) {

            // View type 1 inflates the header layout and 0 the editable item layout; any other
            // type yields null.
            override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): NewChecklistHolder? {
                when (viewType) {
                    0 -> {
                        return NewChecklistHolder(inflate(R.layout.checklist_detail_edit_item, parent))
                    }

                    1 -> {
                        return NewChecklistHolder(inflate(R.layout.checklist_title, parent))
                    }
                }

                return null
            }

            // A null or empty filter keeps every item; otherwise the title, lowercased with
            // English rules, must contain the filter, e.g. "Buy Milk" matches "milk".
            override fun inFilter(item: ParsedChecklistItem, filter: String?): Boolean {
                return if (filter != null && filter != "") {
                    item.title.lowercase(Locale.ENGLISH).contains(filter)
                } else {
                    true
                }
            }

            // Reads customEntries by position: headers get type 1 and all other items get 0.
            override fun getItemViewType(position: Int): Int {
                return if (customEntries[position].isHeader) {
                    1
                } else {
                    0
                }
            }

            // Headers only get their title; the checkbox, click and delete wiring applies to type
            // 0 rows.
            override fun onBind(holder: NewChecklistHolder, item: ParsedChecklistItem, position: Int) {
                holder.title!!.text = item.title
                if (getItemViewType(position) == 0) {
                    // A tap anywhere on the card flips the checkbox, copies the new state into the
                    // item, and recaches both the custom list and this item.
                    holder.card!!.setOnClickListener {
                        holder.checkbox!!.isChecked = !holder.checkbox!!.isChecked
                        item.checked = holder.checkbox!!.isChecked
                        cacheCustomChecklists()
                        cacheChecklists(item)
                    }
                    holder.checkbox!!.isChecked = item.checked
                    // Visibility is set on every bind because rows are recycled.
                    if (deleting) {
                        holder.deleteItemButton!!.visibility = View.VISIBLE
                    } else {
                        holder.deleteItemButton!!.visibility = View.GONE
                    }
                    // If removing the item leaves "Custom" as the last element, the header is
                    // dropped too. For example, [..., "Custom", "Eggs"] minus "Eggs" becomes
                    // [...], so customEntries ends up empty and the next add recreates the header.
                    holder.deleteItemButton!!.setOnClickListener {
                        checklistItems.remove(item)
                        if (checklistItems.lastElement().title == "Custom") {
                            checklistItems.remove(checklistItems.lastElement())
                        }
                        cacheCustomChecklists()
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
        // Fills customEntries from the incoming checklistItems so the first layout shows the
        // current custom section.
        cacheCustomChecklists()
        adapter.notifyDataSetChanged()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val typedValue = TypedValue()
        // Resolves the theme's foregroundColor so the menu icons use that color.
        mAct.theme.resolveAttribute(R.attr.foregroundColor, typedValue, true)
        val color = typedValue.data
        MaterialMenuInflater.with(context)
            .setDefaultColor(color)
            .inflate(R.menu.menu_new_checklist_custom, menu)

        // Each tap flips deleting and rebinds every row so the delete buttons appear or disappear;
        // returning true consumes the click.
        menu.findItem(R.id.checklist_menu_edit).setOnMenuItemClickListener {
            if (deleting) {
                deleting = false
                adapter.notifyDataSetChanged()
            } else {
                deleting = true
                adapter.notifyDataSetChanged()
            }
            true
        }
    }

    /**
     * Caches one item's checked state under its title in the "Checklist" group.
     */
    fun cacheChecklists(checklistItem: ParsedChecklistItem) {
        mAct.transactionCoordinator.cache("Checklist", checklistItem.title, checklistItem.checked)
    }

    // Rebuilds customEntries from the "Custom" header onward and caches them
    fun cacheCustomChecklists() {
        customEntries.clear()
        var customList = false
        // Copies everything from the first item titled "Custom" to the end, e.g. ["Pack",
        // "Custom", "Eggs"] yields ["Custom", "Eggs"].
        for (item in checklistItems) {
            if (item.title == "Custom") customList = true
            if (customList) customEntries.add(item)
        }
        mAct.transactionCoordinator.cache("Checklist", "CustomChecklistEntries", customEntries)
    }

    /**
     * Shared by header and item rows; onBind dereferences checkbox, card and deleteItemButton only
     * for item rows.
     */
    class NewChecklistHolder(itemView: View) : BaseViewHolder(itemView) {
        var title: AppCompatTextView? = null
        var checkbox: CheckBox? = null
        var card: CardView? = null
        var deleteItemButton: ImageView? = null

        override fun bindViews() {
            title = findViewById(R.id.title)
            checkbox = findViewById(R.id.checkbox)
            card = findViewById(R.id.container)
            deleteItemButton = findViewById(R.id.delete_item_button)
        }
    }

    override fun onClick(v: View?) {
    }

    override fun onBackPressed(): Boolean {
        return true
    }

    companion object {

        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val frag = CustomChecklistEditFrag()
            frag.setCoordinatorAct(activity)
            val argsBundle = Bundle()
            argsBundle.putSerializable("args", args)
            frag.setArguments(argsBundle)
            return frag
        }
    }
}
