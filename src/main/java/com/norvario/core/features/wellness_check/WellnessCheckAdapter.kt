/*
 * Binds wellness check items to history rows and opens a detail screen for the tapped check.
 * BaseAdapter holds the list and calls instantiateViewHolder and onBind. onBind formats the item's
 * date twice, picks the result text and icon from the boolean result, and sets a click listener.
 * The click reads the hosting fragment's arguments at tap time and passes its title, analyticsID
 * and feed on together with the item.
 */
package com.norvario.core.features.wellness_check

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Vector

/**
 * The wellness check history: date, time and result of each check, newest first as cached. A tap
 * opens the check's detail screen.
 */
class WellnessCheckAdapter(
    private val fragment: WellnessCheckFragment,
    private val activity: CoordinatorActivity,
    recyclerView: RecyclerView,
    items: Vector<WellnessCheckFragment.WellnessCheckItem>?,
    layoutId: Int
) : BaseAdapter<WellnessCheckFragment.WellnessCheckButtonViewHolder, WellnessCheckFragment.WellnessCheckItem>(activity, recyclerView, items, layoutId) {

    override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): WellnessCheckFragment.WellnessCheckButtonViewHolder {
        return WellnessCheckFragment.WellnessCheckButtonViewHolder(getView(parent))
    }

    override fun onBind(holder: WellnessCheckFragment.WellnessCheckButtonViewHolder, item: WellnessCheckFragment.WellnessCheckItem, position: Int) {
        // Both formats use Locale.ENGLISH, so month names and AM/PM stay English whatever the
        // device language; a check at 14:05 shows "2:05 PM" in the time field.
        holder.date?.text = SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH).format(item.date)
        holder.time?.text = SimpleDateFormat("h:mm aaa", Locale.ENGLISH).format(item.date)
        // True selects the provider text and the healthcare icon, and false selects "No Test
        // Needed" and the checkmark. The status and share screens use the same mapping.
        holder.result?.text = if (item.result) "Contact Your Healthcare Provider" else "No Test Needed"
        holder.image?.let {
            Glide.with(activity)
                .load(if (item.result) R.drawable.ic_wellness_check_healthcare else R.drawable.ic_wellness_checkmark)
                .into(it)
        }

        holder.itemView.setOnClickListener {
            // If the arguments or a key are missing, the detail fields stay null instead of
            // failing. The feed is cast to Serializable so it fits an OCVArgs pair.
            val args = (fragment.requireArguments().getSerializable("args") as OCVArgs?)?.arguments
            activity.fragmentCoordinator.newFragment(WellnessCheckDetailFragment.newInstance(OCVArgs(
                SerialPair("title", args?.get("title")),
                SerialPair("item", item),
                SerialPair("analyticsID", args?.get("analyticsID")),
                SerialPair("feed", args?.get("feed") as Serializable?)
            ), activity))
        }
    }
}
