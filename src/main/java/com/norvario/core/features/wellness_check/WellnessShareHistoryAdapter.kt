/*
 * Binds history rows with check boxes and drives the share controls that live on
 * WellnessShareHistoryFragment. The fragment owns checkedVector, historyButton and numSelected.
 * The adapter wires the button in init, writes each box's state into checkedVector by position,
 * and refreshes the selected count after every change. The share button passes the whole vector to
 * shareItems only when at least one entry is true; otherwise it shows a toast.
 */
package com.norvario.core.features.wellness_check

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Vector

/**
 * The history rows to pick for sharing. Each row's check box is kept in the fragment's
 * checkedVector at the row's index; the fragment's share button shares the picked checks.
 */
class WellnessShareHistoryAdapter(
    private val fragment: WellnessShareHistoryFragment,
    private val activity: CoordinatorActivity,
    recyclerView: RecyclerView,
    items: Vector<WellnessCheckFragment.WellnessCheckItem>?,
    layoutId: Int
) : BaseAdapter<WellnessShareHistoryAdapter.HistoryViewHolder, WellnessCheckFragment.WellnessCheckItem>(activity, recyclerView, items, layoutId) {

    /**
     * Runs once at construction, so the fragment's button, count label and checkedVector must
     * already exist when the adapter is created.
     */
    init {
        activity.updateBGToAppColor(fragment.historyButton)
        fragment.historyButton.setOnClickListener {
            if (fragment.checkedVector.contains(true)) {
                fragment.shareItems(fragment.checkedVector)
            } else {
                activity.displayToast("Select at least one wellness check to share.")
            }
        }
        updateCount()
    }

    private fun updateCount() {
        // Counts the true entries: [true, false, true] shows "2 Selected".
        val count = fragment.checkedVector.count { it }
        fragment.numSelected.text = "$count Selected"
    }

    override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        return HistoryViewHolder(getView(parent))
    }

    override fun onBind(holder: HistoryViewHolder, item: WellnessCheckFragment.WellnessCheckItem, position: Int) {
        holder.date?.text = SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH).format(item.date)
        holder.time?.text = SimpleDateFormat("h:mm aaa", Locale.ENGLISH).format(item.date)
        holder.result?.text = if (item.result) "Contact Your Healthcare Provider" else "No Test Needed"
        holder.image?.let {
            Glide.with(activity)
                .load(if (item.result) R.drawable.ic_wellness_check_healthcare else R.drawable.ic_wellness_checkmark)
                .into(it)
        }

        // The listener is dropped before the recycled box is set, so only user taps are recorded.
        holder.checkBox?.setOnCheckedChangeListener(null)
        // A position past the vector's end shows as unchecked, and its taps change nothing. The
        // vector's size therefore limits which rows can be picked.
        holder.checkBox?.isChecked = position < fragment.checkedVector.size && fragment.checkedVector[position]
        // Taps write into checkedVector and refresh the count; nothing here grows or shrinks the
        // vector.
        holder.checkBox?.setOnCheckedChangeListener { _, isChecked ->
            if (position < fragment.checkedVector.size) {
                fragment.checkedVector[position] = isChecked
                updateCount()
            }
        }
        // A tap anywhere on the row toggles the box, which fires the listener above just as a
        // direct tap on the box does.
        holder.itemView.setOnClickListener { holder.checkBox?.toggle() }
    }

    /**
     * Views are looked up in bindViews. Any id missing from the row layout leaves its field null,
     * and onBind skips it through the safe calls.
     */
    class HistoryViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var checkBox: CheckBox? = null
        var date: TextView? = null
        var time: TextView? = null
        var result: TextView? = null
        var image: ImageView? = null

        override fun bindViews() {
            checkBox = itemView.findViewById(R.id.wellness_history_checkbox)
            date = itemView.findViewById(R.id.wellness_item_date)
            time = itemView.findViewById(R.id.wellness_item_time)
            result = itemView.findViewById(R.id.wellness_item_result)
            image = itemView.findViewById(R.id.wellness_item_image)
        }
    }
}
