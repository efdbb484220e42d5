/*
 * Shows a list of wellness check results and builds a plain-text summary of the ones the user
 * picks, for sharing. onViewInflated reads the item vector from the arguments and sets
 * checkedVector to one false flag per item. It then gives the list to WellnessShareHistoryAdapter
 * along with this fragment. shareItems reads a selection vector in the same order as items and
 * passes the joined text to the activity's share.
 */
package com.norvario.core.features.wellness_check

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.utility.OCVArgs
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Vector

class WellnessShareHistoryFragment : OCVFragment() {

    override fun setLayoutID() {
        layoutID = R.layout.wellness_share_history
    }

    val shareRecycler: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.wellness_history)
    }
    val numSelected: AppCompatTextView by lazy {
        findViewById<AppCompatTextView>(R.id.selected_tv)
    }
    val historyButton: Button by lazy {
        findViewById<Button>(R.id.share_button)
    }

    override fun onClick(v: View?) {

    }


    /**
     * Holds one selection flag per item, at the same index. It starts all false and is filled only
     * in onViewInflated.
     */
    val checkedVector = Vector<Boolean>()
    var items: Vector<WellnessCheckFragment.WellnessCheckItem>? = Vector<WellnessCheckFragment.WellnessCheckItem>()
    var unlocked = false

    override fun onViewInflated() {
        // Unchecked cast: the "items" argument must already be a Vector of WellnessCheckItem.
        // Otherwise this throws.
        items = arguments.get("items") as Vector<WellnessCheckFragment.WellnessCheckItem>
        for (i in items!!){
            checkedVector.add(false)
        }
        shareRecycler.layoutManager = LinearLayoutManager(mAct)
        shareRecycler.adapter = WellnessShareHistoryAdapter(this, mAct, shareRecycler, items, R.layout.wellness_check_history_item)
    }

    internal fun shareItems(selections: Vector<Boolean>){
        var message = ""
        // Loops over every item index, so selections needs at least items.size entries. Each true
        // index adds a heading, the date, the responses one per line, and the notes.
        for (i in 0..(items!!.size - 1)){
            if (selections[i]){
                // A true result maps to "Contact Your Healthcare Provider"; a false result maps to
                // "No Test Needed".
                message += if(items!![i].result) {"Contact Your Healthcare Provider\n"} else {"No Test Needed\n"}
                message += SimpleDateFormat("MMMM d, yyyy 'at' hh:mm aaa", Locale.ENGLISH).format(items!![i].date) + "\n\n"
                message += "Your Responses:"
                for (j in 0..(items!![i].responses.size - 1)) {
                    message += "\n" + items!![i].responses[j].toString()
                }
                message += "\n\n" + "Notes:" + "\n" + items!![i].notes + "\n\n"
            }
        }
        // If nothing is selected, an empty string is still passed to share.
        mAct.share(message)
    }

    companion object {
        @JvmStatic fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val frag = WellnessShareHistoryFragment()
            frag.setCoordinatorAct(activity)
            val bundle = Bundle().apply {
                putSerializable("args", args)
            }
            frag.setArguments(bundle)
            return frag
        }
    }
}
