/*
 * Shows the user's saved emergency contacts as a sectioned list backed by a MyInfoData object that
 * is loaded from and written back to the transaction coordinator's cache under the
 * "emergencyInfo"/"emergencyContactData" keys. When the list is rebuilt, updateItems flattens the
 * six item groups of data into the items vector, putting a header InfoItem before every non-empty
 * group. The adapter then draws headers and contacts with different layouts. Edits start from
 * OCVDialog dialogs that are given this fragment through return delegates, and cacheContactInputs
 * caches data first, then flattens and redraws the list.
 */
package com.norvario.core.features.emergency_info

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.dialog.DialogItem
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.error.OCVLog
import com.norvario.core.models.InfoItem
import com.norvario.core.models.MyInfoData
import com.norvario.core.models.enums.InfoType
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import java.util.Vector
import net.steamcrafted.materialiconlib.MaterialIconView

class EmergencyContactsFragment : OCVFragment() {

    /**
     * Lazy so each lookup runs only after the layout exists; reading any of these views before
     * inflation would fail.
     */
    val addContactButton: MaterialIconView by lazy { findViewById(R.id.emergency_info_fab) as MaterialIconView }
    val noData: TextView by lazy { findViewById(R.id.emergency_contact_nodata) as TextView }
    val recyclerView: RecyclerView by lazy { findViewById(R.id.emergency_list) as RecyclerView }
    /**
     * Built once from mAct and reused by every buildRecyclerView call, so the smooth-scroll
     * setting made in build carries over.
     */
    val linearLayoutManager = LinearLayoutManager(mAct)

    /**
     * Source of the contacts; it is replaced with a new MyInfoData when the cache has nothing,
     * which lets later code dereference it with !!.
     */
    var data: MyInfoData? = null
    /**
     * Flattened display list shared with the adapter, with headers and contacts interleaved,
     * rebuilt in place by updateItems.
     */
    var items: Vector<InfoItem>? = Vector()
    private lateinit var adapter: BaseAdapter<EmergencyContactHolder, InfoItem>

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment: BaseFragment = EmergencyContactsFragment()
            fragment.coordinatorAct = activity
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    override fun onViewInflated() {

        try {
            // A cached object that is present but empty is also replaced, so data becomes a new
            // MyInfoData whenever nothing was saved; an exception from the load or the cast is
            // only logged and leaves data as it was.
            data = mAct.transactionCoordinator.load("emergencyInfo", "emergencyContactData") as MyInfoData?
            if (data == null || data!!.isEmpty)
                data = MyInfoData()
        } catch (e: Exception) {
            OCVLog.d("OCV - Caching Error", "No cache found for Emergency Info Contacts.")
        }

        // Sets the placeholder from the current contents of items, before build fills the list.
        if (items!!.isEmpty())
            noData.visibility = View.VISIBLE
        else
            noData.visibility = View.GONE

        // Ends the activity's loading state before the list is built.
        mAct.stopLoading()
        build()
    }

    override fun setLayoutID() {
        layoutID = R.layout.emergency_contact_frag
    }

    override fun onClick(v: View) {

    }

    override fun onPause() {
        super.onPause()
        // Saves data on the way out so edits survive, then flattens items again from it.
        mAct.transactionCoordinator.cache("emergencyInfo", "emergencyContactData", data)
        updateItems()
    }

    override fun onResume() {
        super.onResume()

        // Reloads from the cache on every return to the fragment, so changes saved under the same
        // keys elsewhere show up here.
        data = mAct.transactionCoordinator.load("emergencyInfo", "emergencyContactData") as MyInfoData?
        if (data == null || data!!.isEmpty)
            data = MyInfoData()

        // The existing adapter is notified before buildRecyclerView replaces it with a new one.
        if (recyclerView.adapter != null)
            recyclerView.adapter?.notifyDataSetChanged()

        if (items!!.isEmpty())
            noData.visibility = View.VISIBLE
        else
            noData.visibility = View.GONE

        // Builds a new adapter on each resume, bound to the current items vector.
        buildRecyclerView()
    }

    private fun build() {
        linearLayoutManager.isSmoothScrollbarEnabled = true
        addContactButton.visibility = View.VISIBLE
        val navColor = mAct.navBarColor
        // A light nav bar colour would be hard to see on the button, so black is used instead;
        // otherwise the button takes the nav bar colour.
        val color = if (mAct.isLightColor(navColor)) Color.BLACK else navColor
        addContactButton.setColorFilter(color)
        // The delegate is given this fragment so the dialog's result can call back into it.
        addContactButton.setOnClickListener { OCVDialog.createInitialInfoContactDialog(mAct, EmergencyContactReturnDelegate(this@EmergencyContactsFragment)) }

        buildRecyclerView()
    }

    private fun buildRecyclerView() {

        recyclerView.layoutManager = linearLayoutManager

        // Flattening is skipped when data is null or empty, and items then keeps whatever it
        // already held.
        if (data != null && !data?.isEmpty!!)
            updateItems()

        // The adapter receives the items vector itself, so in-place changes made later by
        // updateItems show up after a notify.
        adapter = object : BaseAdapter<EmergencyContactHolder, InfoItem>(mAct, recyclerView, items, R.layout.emergency_contact_item) {

            override fun instantiateViewHolder(parent: ViewGroup?, viewType: Int): EmergencyContactHolder {
                // Matches getItemViewType: type 0 inflates the section header layout and any other
                // type the contact card, both wrapped in the same holder class.
                return if (viewType == 0) {
                    val view = LayoutInflater.from(mAct).inflate(R.layout.section_header, parent, false)
                    EmergencyContactHolder(view)
                } else {
                    val view = LayoutInflater.from(mAct).inflate(R.layout.emergency_contact_item, parent, false)
                    EmergencyContactHolder(view)
                }
            }

            // Section headers use view type 0, contacts use 1
            override fun getItemViewType(position: Int): Int {
                // Header rows are the InfoItems that updateItems inserts with header set to true.
                return if (this.items[position].header) {
                    0
                } else {
                    1
                }
            }

            override fun onBind(holder: EmergencyContactHolder?, item: InfoItem?, position: Int) {

                val act = mAct

                // Contacts get the full card, while headers only show their section title.
                if (!item?.header!!) {

                    // A title that act.isNullOrEmpty reports as empty is shown as "No Name".
                    holder!!.name!!.text = if (!act.isNullOrEmpty(item.title)) item.title else "No Name"

                    if (item.image != null) {
                        Glide.with(act)
                                .load(item.image.filePath)
                                .into(holder.image!!)
                        holder.imageholder?.visibility = View.VISIBLE
                    } else {
                        holder.imageholder?.visibility = View.GONE
                    }

                    // A long press opens the options dialog for this item, using the position
                    // captured when this row was bound.
                    holder.itemView.setOnLongClickListener { deleteContact(item, position) }

                    // Holders are recycled, so rows added for a previous item have to be cleared
                    // before this item's rows are added.
                    holder.layout!!.removeAllViews()

                    // Each non-empty field adds one labelled row in a fixed order: relation,
                    // birthday, address, phone, home phone, medical info, description, policy
                    // number. For example, a contact with only a phone and an address gets two
                    // rows, Address and then Phone.
                    if (!act.isNullOrEmpty(item.type)) {
                        val typeTv = LayoutInflater.from(act).inflate(R.layout.my_info_text_view, holder.layout, false) as TextView
                        typeTv.text = "Relation: ${item.type}"
                        holder.layout!!.addView(typeTv)
                    }

                    if (!act.isNullOrEmpty(item.birthday)) {
                        val birthday = LayoutInflater.from(act).inflate(R.layout.my_info_text_view, holder.layout, false) as TextView
                        birthday.text = "Birthday: ${item.birthday}"
                        holder.layout!!.addView(birthday)
                    }

                    if (!act.isNullOrEmpty(item.address)) {
                        val addressTv = LayoutInflater.from(act).inflate(R.layout.my_info_text_view, holder.layout, false) as TextView
                        addressTv.text = "Address: ${item.address}"
                        holder.layout!!.addView(addressTv)
                    }

                    if (!act.isNullOrEmpty(item.phone)) {
                        val phoneTv = LayoutInflater.from(act).inflate(R.layout.my_info_text_view, holder.layout, false) as TextView
                        phoneTv.text = "Phone: ${item.phone}"
                        holder.layout!!.addView(phoneTv)
                    }

                    if (!act.isNullOrEmpty(item.homePhone)) {
                        val homePhone = LayoutInflater.from(act).inflate(R.layout.my_info_text_view, holder.layout, false) as TextView
                        homePhone.text = "Home Phone: ${item.homePhone}"
                        holder.layout!!.addView(homePhone)
                    }

                    if (!act.isNullOrEmpty(item.medInfo)) {
                        val medInfoTv = LayoutInflater.from(act).inflate(R.layout.my_info_text_view, holder.layout, false) as TextView
                        medInfoTv.text = "Medical Info: ${item.medInfo}"
                        holder.layout!!.addView(medInfoTv)
                    }

                    if (!act.isNullOrEmpty(item.description)) {
                        val descriptionTv = LayoutInflater.from(act).inflate(R.layout.my_info_text_view, holder.layout, false) as TextView
                        descriptionTv.text = "Description: ${item.description}"
                        holder.layout!!.addView(descriptionTv)
                    }

                    if (!act.isNullOrEmpty(item.policyNo)) {
                        val policyNoTv = LayoutInflater.from(act).inflate(R.layout.my_info_text_view, holder.layout, false) as TextView
                        policyNoTv.text = "Policy Number: ${item.policyNo}"
                        holder.layout!!.addView(policyNoTv)
                    }

                    // With an image, the image view itself is made visible; without one, the
                    // surrounding image holder is hidden.
                    if (item.image != null) {
                        Glide.with(act)
                                .load(item.image.filePath)
                                .into(holder.image!!)
                        holder.image!!.visibility = View.VISIBLE
                    } else
                        holder.imageholder!!.visibility = View.GONE
                } else {
                    // Header rows show the section title set in updateItems, such as "Medical".
                    holder!!.headerInfoType!!.text = item.title
                }
            }

            override fun getItemCount(): Int {
                // Reads the adapter's own items reference, which cacheContactInputs reassigns.
                return items.size
            }
        }
    }

    internal fun deleteContact(item: InfoItem, position: Int): Boolean {

        // Offers two options. Edit opens the item dialog with this item's type and a delegate that
        // holds the position, and delete removes the item from the group that matches its
        // itemType.
        OCVDialog.createDialog(mAct, OCVArgs(SerialPair("title", "Item Options")),

                DialogItem("View/Edit Item") { OCVDialog.createInfoContactItemDialog(mAct, EmergencyContactInfoReturn(this, position), item.itemType, item) },
                DialogItem("Delete Item") {

                    try {
                        // Item types outside the six listed groups are left alone. A
                        // NullPointerException from the removal is swallowed, and the cache is
                        // still written and the list rebuilt.
                        when (item.itemType) {
                            InfoType.FAMILY -> data?.removeFamilyItem(item)
                            InfoType.MEDICAL -> data?.removeMedicalItem(item)
                            InfoType.INSURANCE -> data?.removeInsuranceItem(item)
                            InfoType.LOCATIONS -> data?.removeLocationItem(item)
                            InfoType.OUT_OF_TOWN -> data?.removeOutOfTownItem(item)
                            InfoType.IMPORTANT_NUMBERS -> data?.removeImportantNoItem(item)
                            else -> { }
                        }
                    } catch (e: NullPointerException) {}

                    cacheContactInputs()
                    OCVDialog.dismiss()
                })

        // Returning false tells Android that the long click was not consumed.
        return false
    }

    private fun updateItems() {

        // Clears in place rather than creating a new vector, so the adapter that holds this same
        // vector sees the new contents.
        if (!items.isNullOrEmpty())
            items?.clear()

        // Sections come in a fixed order: Family, Medical, Insurance, Out of Town, Location,
        // Important Numbers, and empty groups get no header. For example, two family contacts and
        // one medical contact give five rows: a header, two contacts, a header and one contact.
        if (!data!!.familyItems.isNullOrEmpty()) {
            val familyItem = InfoItem()
            familyItem.title = "Family"
            familyItem.header = true
            items?.add(familyItem)
            items?.addAll(data!!.familyItems)
        }

        if (!data!!.medicalItems.isNullOrEmpty()) {
            val medicalItem = InfoItem()
            medicalItem.title = "Medical"
            medicalItem.header = true
            items?.add(medicalItem)
            items?.addAll(data!!.medicalItems)
        }

        if (!data!!.insuranceItems.isNullOrEmpty()) {
            val insuranceItem = InfoItem()
            insuranceItem.title = "Insurance"
            insuranceItem.header = true
            items?.add(insuranceItem)
            items?.addAll(data!!.insuranceItems)
        }

        if (!data!!.outOfTownItems.isNullOrEmpty()) {
            val outOfTownItem = InfoItem()
            outOfTownItem.title = "Out of Town"
            outOfTownItem.header = true
            items?.add(outOfTownItem)
            items?.addAll(data!!.outOfTownItems)
        }

        if (!data!!.locationItems.isNullOrEmpty()) {
            val locationsItem = InfoItem()
            locationsItem.title = "Location"
            locationsItem.header = true
            items?.add(locationsItem)
            items?.addAll(data!!.locationItems)
        }

        if (!data!!.importantNoItems.isNullOrEmpty()) {
            val importantNoItem = InfoItem()
            importantNoItem.title = "Important Numbers"
            importantNoItem.header = true
            items?.add(importantNoItem)
            items?.addAll(data!!.importantNoItems)
        }
    }

    internal fun cacheContactInputs() {
        // Caches first, then rebuilds items from data, so the list matches what was just saved.
        mAct.transactionCoordinator.cache("emergencyInfo", "emergencyContactData", data)
        updateItems()

        // Detaching and reattaching the same adapter makes the RecyclerView drop its current views
        // and bind every row again.
        val adapter = recyclerView.adapter
        recyclerView.adapter = null
        recyclerView.adapter = adapter
        recyclerView.adapter!!.notifyDataSetChanged()
        // Points the adapter at items again; since updateItems refilled the same vector, this
        // keeps the adapter's reference in step with the fragment's.
        this.adapter.items = items

        // Shows the placeholder once the last contact has been removed.
        if (items!!.isEmpty())
            noData.visibility = View.VISIBLE
        else
            noData.visibility = View.GONE
    }

    /**
     * Opens the entry dialog for a contact of the chosen group, with a delegate that gets both the
     * type and this fragment.
     */
    internal fun setInfoType(infoType: InfoType) {
        OCVDialog.createInfoContactItemDialog(mAct, EmergencyContactTypeReturn(infoType, this), infoType)
    }

    /**
     * One holder class serves both row layouts. bindViews looks up every id, but header rows use
     * only headerInfoType, and contact rows use the image, name and attribute views.
     */
    class EmergencyContactHolder(itemView: View) : BaseViewHolder(itemView) {
        var imageholder: FrameLayout? = null
        var image: ImageView? = null
        var name: AppCompatTextView? = null
        var layout: LinearLayout? = null
        var headerInfoType: AppCompatTextView? = null
        var card: CardView? = null

        override fun bindViews() {
            imageholder = findViewById(R.id.emergency_circle_contact_bg) as FrameLayout?
            image = findViewById(R.id.emergency_contact_image) as ImageView?
            name = findViewById(R.id.emergency_contact_title) as AppCompatTextView?
            layout = findViewById(R.id.emergency_contact_attributes) as LinearLayout?
            headerInfoType = findViewById(R.id.header_title_tv) as AppCompatTextView?
            card = findViewById(R.id.emergency_contact_card) as CardView?
        }
    }
}
