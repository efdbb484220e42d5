package com.norvario.core.features.wellness_check

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.utility.OCVArgs

/**
 * The "Notes" tab of a wellness check. Its field carries the id the detail screen reads when it
 * saves the check, which is when the item takes the notes.
 */
class WellnessDetailNotesFragment : OCVFragment() {

    override fun setLayoutID() {
        layoutID = R.layout.wellness_detail_notes_frag
    }

    override fun onViewInflated() {
        val item = arguments["item"] as WellnessCheckFragment.WellnessCheckItem
        val notes = findViewById<EditText>(R.id.wellness_detail_notes)
        notes.setText(item.notes)
    }

    override fun onClick(v: View) {
    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment = WellnessDetailNotesFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
