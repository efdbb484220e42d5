/*
 * Fragment for an ArcGIS widget: newInstance stores the activity and serialized args, setLayoutID
 * picks the layout, and after inflation the payload string goes to getArcGisFeed.
 */
package com.norvario.core.widget.views

import android.os.Bundle
import android.view.View

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.utility.OCVArgs
import com.norvario.core.widget.models.getArcGisFeed

import java.io.Serializable

class ArcGisWidget : OCVFragment() {
    private val TAG = "ArcGisWidget - "

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment = ArcGisWidget()
            fragment.coordinatorAct = activity
            val bundle = Bundle()
            bundle.putSerializable("args", args as Serializable)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    override fun onClick(v: View?) {

    }

    override fun setLayoutID() {
        layoutID = R.layout.arcgis_widget_layout
    }

    override fun onViewInflated() {
        // Returns early only when arguments is null; the as String cast throws if "payload" is
        // absent or holds another type.
        val payload = arguments?.let {
            it.get("payload") as String
        } ?: return

        getArcGisFeed(payload)
    }
}
