/*
 * Renders one wellness check item from the "item" argument. The summary, secondary title and
 * secondary text are shown as HTML, and the responses as plain text. The argument is cast without
 * a null check, so a missing item makes the cast throw.
 */
package com.norvario.core.features.wellness_check

import android.os.Bundle
import androidx.core.text.HtmlCompat
import android.view.View
import android.widget.TextView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.utility.OCVArgs

/**
 * The "Information" tab of a wellness check: the result's summary and secondary text, then the
 * answers the user gave.
 */
class WellnessDetailInfoFragment : OCVFragment() {

    override fun setLayoutID() {
        layoutID = R.layout.wellness_detail_info_frag
    }

    override fun onViewInflated() {
        val item = arguments["item"] as WellnessCheckFragment.WellnessCheckItem
        findViewById<TextView>(R.id.wellness_info_summary).text = HtmlCompat.fromHtml(item.summary, HtmlCompat.FROM_HTML_MODE_LEGACY)
        findViewById<TextView>(R.id.wellness_info_secondary_title).text = HtmlCompat.fromHtml(item.secondaryTitle, HtmlCompat.FROM_HTML_MODE_LEGACY)
        findViewById<TextView>(R.id.wellness_info_secondary).text = HtmlCompat.fromHtml(item.secondary, HtmlCompat.FROM_HTML_MODE_LEGACY)
        // Responses are joined with a blank line between them, each through its toString. An empty
        // list shows a fixed message instead of a blank view.
        findViewById<TextView>(R.id.wellness_info_responses).text =
            if (item.responses.isEmpty()) "No responses recorded."
            else item.responses.joinToString("\n\n") { it.toString() }
    }

    override fun onClick(v: View) {
    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment = WellnessDetailInfoFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
