/*
 * Keeps an on-device list of assets on screen and in step with the database. onViewInflated sets
 * db, recycler, empty and adapter before calling load(), because show() uses all of them. load()
 * and delete() run their database work through networkCoordinator.runAsync, fill a local list in
 * the first block and hand it to show() in the second block. show() refills the shared assets list
 * and passes the adapter a copy. The same assets list, recycler, database and empty view go to
 * OCVDialog.createAssetDialog, both when adding and when editing.
 */
package com.norvario.core.features.asset_tracker

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.models.AssetTracker
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Vector

/**
 * The user's household assets, kept in the on-device database. The add button and a tap on a row
 * open the asset dialog; a long press offers to delete the row.
 */
class AssetTrackerFragment : OCVFragment() {

    /**
     * This is a val that show() clears and refills, so the dialogs that were given it keep
     * pointing at the same list object.
     */
    private val assets: MutableList<AssetTracker> = ArrayList()
    private lateinit var db: AssetTrackerAppDatabase
    private lateinit var recycler: RecyclerView
    private lateinit var empty: TextView
    /**
     * Built once in onViewInflated with an empty Vector; show() swaps its items.
     */
    private lateinit var adapter: BaseAdapter<AssetViewHolder, AssetTracker>

    override fun setLayoutID() {
        layoutID = R.layout.asset_tracker_frag
    }

    override fun onViewInflated() {
        db = AssetTrackerAppDatabase.getInstance(mAct)
        recycler = findViewById(R.id.asset_tracker_list)
        empty = findViewById(R.id.asset_tracker_empty)
        val add = findViewById<Button>(R.id.asset_tracker_add)
        mAct.updateBGToAppColor(add)
        add.setOnClickListener {
            OCVDialog.createAssetDialog(mAct, assets, recycler, db, empty, null, true)
        }

        recycler.layoutManager = LinearLayoutManager(mAct)
        // The adapter starts empty; rows appear only when load() reaches show().
        adapter = object : BaseAdapter<AssetViewHolder, AssetTracker>(mAct, recycler, Vector(), R.layout.asset_tracker_item) {
            override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): AssetViewHolder {
                return AssetViewHolder(getView(parent))
            }

            override fun onBind(holder: AssetViewHolder, item: AssetTracker, position: Int) {
                // A null or empty name shows as "Unnamed item".
                holder.name?.text = if (mAct.isNullOrEmpty(item.itemName)) "Unnamed item" else item.itemName
                val details = ArrayList<String>()
                if (!mAct.isNullOrEmpty(item.roomName)) details.add(item.roomName)
                // The amount has a dollar sign and two decimals with no grouping, so 1234.5
                // becomes "$1234.50". Parts are joined with " · ", for example "Kitchen ·
                // $1234.50".
                item.itemAmount?.let { details.add(String.format(Locale.ENGLISH, "$%.2f", it)) }
                item.date?.let { details.add(SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH).format(it)) }
                holder.details?.text = details.joinToString(" · ")
                // The details line is hidden when room, amount and date are all missing.
                holder.details?.visibility = if (details.isEmpty()) View.GONE else View.VISIBLE
                // Visibility is set in both branches because a reused row may still hold the
                // previous item's image state.
                if (!mAct.isNullOrEmpty(item.imageOneFilePath)) {
                    holder.image?.visibility = View.VISIBLE
                    Glide.with(mAct).load(item.imageOneFilePath).into(holder.image!!)
                } else {
                    holder.image?.visibility = View.GONE
                }

                holder.itemView.setOnClickListener {
                    // This is the same call as the add button, but it passes this row's asset and
                    // false instead of null and true.
                    OCVDialog.createAssetDialog(mAct, assets, recycler, db, empty, item, false)
                    // An edit changes this row's asset in place, so the rows are redrawn when the
                    // dialog closes.
                    OCVDialog.currentDialog?.setOnDismissListener { recycler.adapter?.notifyDataSetChanged() }
                }
                // Returning true consumes the long press. Only an explicit true from the confirm
                // dialog deletes; null and false do nothing.
                holder.itemView.setOnLongClickListener {
                    OCVDialog.createConfirmDeleteDialog(mAct, object : ReturnDelegate<Boolean> {
                        override fun receive(value: Boolean?) {
                            if (value == true) delete(item)
                        }
                    })
                    true
                }
            }
        }
        load()
    }

    private fun load() {
        val loaded = ArrayList<AssetTracker>()
        mAct.networkCoordinator.runAsync(null, { loaded.addAll(db.assetTrackerDAO().getAll()) }) { show(loaded) }
    }

    private fun delete(asset: AssetTracker) {
        val loaded = ArrayList<AssetTracker>()
        mAct.networkCoordinator.runAsync(null, {
            // The delete and the re-read run in one block, so the list shown is the database's
            // state after the delete and not a local removal.
            db.assetTrackerDAO().delete(asset)
            loaded.addAll(db.assetTrackerDAO().getAll())
        }) { show(loaded) }
    }

    private fun show(loaded: List<AssetTracker>) {
        assets.clear()
        assets.addAll(loaded)
        // The adapter gets its own copy, so later changes to assets do not reach its items
        // directly.
        adapter.setItems(Vector(assets))
        // An empty result hides the list and shows the empty text instead.
        recycler.visibility = if (assets.isEmpty()) View.GONE else View.VISIBLE
        empty.visibility = if (assets.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onClick(v: View) {
    }

    class AssetViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var name: TextView? = null
        var details: TextView? = null
        var image: ImageView? = null

        override fun bindViews() {
            name = itemView.findViewById(R.id.asset_item_name)
            details = itemView.findViewById(R.id.asset_item_details)
            image = itemView.findViewById(R.id.asset_item_image)
        }
    }

    companion object {
        /**
         * The args are stored under "args" in the fragment's bundle, and the activity is attached
         * before the fragment is returned.
         */
        fun newInstance(activity: CoordinatorActivity?, args: OCVArgs): BaseFragment {
            val fragment = AssetTrackerFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
