package com.norvario.core.features.emergency_info

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.models.EmergencyInfoContent
import com.norvario.core.models.EmergencyInfoFeed
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs

import java.io.Serializable
import java.util.Vector

import net.steamcrafted.materialiconlib.MaterialIconView

class EmergencyChecklistFragment : OCVFragment() {

    /** [addChecklistItemButton] Is a MaterialIconView that adds an
     * [EmergencyChecklistItem] item
     */
    val addChecklistItemButton by lazy { findViewById<MaterialIconView>(R.id.emergency_info_fab)}
    /** [linearLayoutManager] Is a LinearLayoutManager that provides the layout of the
     * [recyclerView]
     */
    val linearLayoutManager = LinearLayoutManager(mAct)
    /** [recyclerView] is a RecyclerView that populates the checklist items
     */
    val recyclerView by lazy { findViewById<RecyclerView>(R.id.emergency_checklist) }
    /** [adapter] Is [BaseAdapter] instance that binds the checklist items to the [recyclerView]
     * through the [EmergencyChecklistHolder] model
     */
    private var adapter: BaseAdapter<EmergencyChecklistHolder, EmergencyChecklistItem>? = null
    var items: Vector<EmergencyChecklistItem>? = Vector<EmergencyChecklistItem>()
    /**
     * Custom items are keyed by section title and kept apart from the feed, so the rows can be
     * rebuilt from both.
     */
    var customItems = HashMap<String, Vector<com.norvario.core.models.EmergencyChecklistItem>>()
    var sections = Vector<String>()
    var data: EmergencyInfoFeed? = null

    override fun onViewInflated() {
        mAct.startLoading()
        data = arguments["data"] as EmergencyInfoFeed
        loadItems()
        // The feed is turned into rows only when nothing is cached; otherwise the cached rows,
        // with their checkmarks, are shown as they are.
        if(items.isNullOrEmpty()) {
            loadCustomItems()
            setItems()
            cacheItems()
        }
        build()
    }

    /** [build] Tints and wires the [addChecklistItemButton], then builds the [recyclerView]
     * @see BaseAdapter
     * @see BaseViewHolder
     */
    private fun build() {
        var navBarColor = mAct.navBarColor
        // A light navigation bar color is replaced by black, so the button is never tinted with a
        // light color.
        navBarColor = if(mAct.isLightColor(navBarColor)) Color.BLACK else navBarColor
        addChecklistItemButton.setColorFilter(navBarColor)
        addChecklistItemButton.setOnClickListener {
            // The dialog is offered the section titles collected by setItems or loaded from the
            // cache.
            OCVDialog.createInitialInfoChecklistDialog(mAct, sections, object: ReturnDelegate<String> {
                override fun receive(value: String) {
                    addCustomChecklistItem(value)
                }

                override fun error(error: String) {

                }
            })
        }
        buildRecyclerView()
    }

    /** [buildRecyclerView] Populates the checklist items into [recyclerView] through an adapter.
     * [EmergencyChecklistHolder] is the model associated with [EmergencyChecklistItem]
     * @see BaseAdapter the adapter
     * @see BaseViewHolder the model for the row
     */
    private fun buildRecyclerView() {
        mAct.stopLoading()
        linearLayoutManager.isSmoothScrollbarEnabled = true
        recyclerView.layoutManager = linearLayoutManager
        adapter = object: BaseAdapter<EmergencyChecklistHolder, EmergencyChecklistItem>(mAct, recyclerView, items, R.layout.emergency_checklist_first_item) {
            override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): EmergencyChecklistHolder {
                return when(viewType) {
                    1 -> {
                        val view = LayoutInflater.from(mAct)
                            .inflate(R.layout.emergency_checklist_first_item, parent, false)
                        EmergencyChecklistHolder(view)
                    }
                    2 -> {
                        val view = LayoutInflater.from(mAct)
                            .inflate(R.layout.emergency_checklist_middle_item, parent, false)
                        EmergencyChecklistHolder(view)

                    }
                    3 -> {
                        val view = LayoutInflater.from(mAct)
                            .inflate(R.layout.emergency_checklist_last_item, parent, false)
                        EmergencyChecklistHolder(view)
                    }
                    else -> {
                        val view = LayoutInflater.from(mAct)
                            .inflate(R.layout.section_header, parent, false)
                        EmergencyChecklistHolder(view)
                    }

                }
            }

            override fun getItemViewType(position: Int): Int {
                // Every row must have a viewType set; a null here throws.
                return items[position].viewType!!
            }

            override fun onBind(
                holder: EmergencyChecklistHolder?,
                item: EmergencyChecklistItem?,
                position: Int
            ) {
                val params = holder?.itemView!!.layoutParams as RecyclerView.LayoutParams
                // The final row gets 60dp below it, and the last row of any other section gets
                // 15dp, which separates sections; all other rows get none.
                val size = when(position) {
                    items.lastIndex -> {
                        mAct.getDP(60)
                    }
                    else -> {
                        when(item!!.viewType) {
                            3 -> {
                                mAct.getDP(15)
                            }
                            else -> {
                                0
                            }
                        }
                    }
                }
                params.bottomMargin = size
                holder.itemView.layoutParams = params
                when(item!!.viewType) {
                    0 -> {
                        holder.headerChecklistType!!.text = item.sectionTitle
                    }
                    else -> {
                        holder.supplyName!!.text = item.title
                        holder.descriptionInfoButton!!.setOnClickListener {
                            OCVDialog.createAlertDialog(mAct, item.title, item.description)
                        }
                        // Recycled holders keep the old listener and state, so both are reset on
                        // every bind.
                        holder.checkbox!!.isChecked = item.isCheckmarked
                        // The new state comes from the item rather than the checkbox, and it is
                        // cached on every click so it survives a reload.
                        holder.checkbox!!.setOnClickListener {
                            holder.checkbox!!.isChecked = !item.isCheckmarked
                            item.isCheckmarked = !item.isCheckmarked
                            cacheItems()
                        }
                    }
                }
            }

        }
    }

    internal fun cacheItems() {
        mAct.transactionCoordinator.cache("emergencyInfo", "checklistItems", items)
        mAct.transactionCoordinator.cache("emergencyInfo", "checklistSections", sections)
    }

    private fun loadItems() {
        // A missing cache entry yields an empty list, never null.
        items = mAct.transactionCoordinator.load("emergencyInfo", "checklistItems") as Vector<EmergencyChecklistItem>? ?: Vector()
        sections = mAct.transactionCoordinator.load("emergencyInfo", "checklistSections") as Vector<String>? ?: Vector()
    }

    private fun cacheCustomItems() {
        mAct.transactionCoordinator.cache("emergencyInfo", "customItems", customItems)
    }

    private fun loadCustomItems() {
        customItems = mAct.transactionCoordinator.load("emergencyInfo", "customItems") as HashMap<String, Vector<com.norvario.core.models.EmergencyChecklistItem>>? ?: HashMap()
    }

    override fun onResume() {
        super.onResume()
        // Rows and custom items are read back from the cache on each resume, so changes cached
        // elsewhere are shown.
        loadItems()
        loadCustomItems()
        buildRecyclerView()
    }

    private fun setItems() {
        // Rows and sections are cleared before they are rebuilt, so the same entries are never
        // added twice. Rows checked before keep their checkmark, matched by section and title.
        val checked = items.orEmpty().filter { it.isCheckmarked }.map { it.sectionTitle to it.title }
        if(!items.isNullOrEmpty()) {
            items?.clear()
        }
        if(sections.isNotEmpty()) {
            sections.clear()
        }
        // viewType 0 is a section header, 1 the first item, 2 a middle item and 3 the last item
        data!!.checklist!!.forEach { section ->
            var typeCount = 0
            sections.add(section.sectionTitle)
            var lastItem = EmergencyChecklistItem(section.sectionTitle, 0)
            items!!.add(lastItem)
            // Feed items come before custom ones, so the first feed item takes viewType 1 and
            // custom items follow as middle rows.
            mergeFeedAndCustomItems(section).forEach {
                typeCount++
                val viewType = if(typeCount == 1) 1 else 2
                lastItem = EmergencyChecklistItem(section.sectionTitle, viewType)
                lastItem.let { item ->
                    item.title = it.title
                    item.description = it.description
                    item.isCheckmarked = (section.sectionTitle to it.title) in checked
                }
                items!!.add(lastItem)
            }
            // After the loop the last row added for this section becomes viewType 3. A section
            // with three items ends as 0, 1, 2, 3; with one item as 0, 3, since that item's 1 is
            // overwritten.
            lastItem.viewType = 3
        }
    }

    private fun mergeFeedAndCustomItems(section: EmergencyInfoContent): ArrayList<com.norvario.core.models.EmergencyChecklistItem> {
        val itemsCollector = ArrayList<com.norvario.core.models.EmergencyChecklistItem>()
        // A section whose items are null throws here.
        itemsCollector.addAll(section.items!!)
        if(customItems[section.sectionTitle] != null) {
            itemsCollector.addAll(customItems[section.sectionTitle]!!)
        }
        return itemsCollector
    }

    internal fun addCustomChecklistItem(sectionTitle: String) {
        // The section gets an empty list before the dialog opens, so it already exists when
        // receive adds to it, even if nothing is added.
        if(customItems[sectionTitle] == null) {
            customItems[sectionTitle] = Vector()
        }
        OCVDialog.createInfoChecklistItemDialog(mAct, object: ReturnDelegate<com.norvario.core.models.EmergencyChecklistItem> {
            override fun receive(value: com.norvario.core.models.EmergencyChecklistItem) {
                customItems[sectionTitle]!!.add(value)
                // The whole list is rebuilt from the feed plus every custom item; each new row
                // takes the checkmark of the row it replaces.
                setItems()
                cacheItems()
                cacheCustomItems()
                // The caches are written first, so the reload in onViewInflated finds a non-empty
                // list, skips the rebuild and just rebuilds the views.
                onViewInflated()
            }

            override fun error(error: String) {

            }

        })
    }

    class EmergencyChecklistItem(
        var sectionTitle: String?,
        var viewType: Int?
    ): Serializable {
        var title: String? = null
        var description: String? = null
        var isCheckmarked: Boolean = false
    }

    /** [EmergencyChecklistHolder] is the UIView model of [EmergencyChecklistItem] object for
     * insertion into the [adapter] for populating the [recyclerView]
     * @param itemView the view to bind to the [BaseViewHolder] parent
     * @see EmergencyChecklistItem the object of the model
     * @see BaseViewHolder the class that takes views to bind from
     */
    class EmergencyChecklistHolder(itemView: View): BaseViewHolder(itemView) {
        /** [descriptionInfoButton] is an ImageView that opens the item description */
        var descriptionInfoButton: ImageView? = null
        /** [supplyName] is an TextView that shows the item name */
        var supplyName: AppCompatTextView? = null
        /** [headerChecklistType] is a TextView that shows the section title */
        var headerChecklistType: AppCompatTextView? = null
        /** [checkbox] is a CheckBox that determines if item has been checked off */
        var checkbox: CheckBox? = null
        /** [bindViews] binds views to BaseViewHolder fields
         * @see BaseViewHolder.bindViews
         */
        override fun bindViews() {
            descriptionInfoButton = findViewById(R.id.checklist_description)
            supplyName = findViewById(R.id.checklist_item_name)
            headerChecklistType = findViewById(R.id.header_title_tv)
            checkbox = findViewById(R.id.checklist_checkbox)
        }
    }

    override fun setLayoutID() {
        layoutID =
            R.layout.emergency_checklist_frag
    }

    override fun onClick(v: View) {

    }

    companion object {

        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment: BaseFragment = EmergencyChecklistFragment()
            fragment.coordinatorAct = activity
            fragment.setArguments(Bundle().apply {
                putSerializable("args", args)
            })
            return fragment
        }
    }
}
