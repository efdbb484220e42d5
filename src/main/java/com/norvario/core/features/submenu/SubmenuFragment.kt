/*
 * Builds a submenu screen from a SubmenuObject found in the fragment's arguments. It sets the
 * action bar title, tints the background when a colour is given, puts an image slider card at the
 * top when a slider value is present, and then appends the menu view made by SectionOneBuilder.
 * newInstance packs the caller's OCVArgs into the bundle and attaches the coordinating activity.
 * onViewInflated then reads those arguments and the manifest of the hosting activity, so the host
 * must be a ManifestActivity or the cast throws.
 */
package com.norvario.core.features.submenu

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.components.Slider
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.manifest.builders.SectionOneBuilder
import com.norvario.core.models.MainManifestFeed
import com.norvario.core.models.SubmenuObject
import com.norvario.core.utility.OCVArgs

class SubmenuFragment : OCVFragment() {
    var manifest: MainManifestFeed? = null

    override fun onViewInflated() {
        // The cast here and the later submenu!! mean that a missing or wrong-typed "submenu" entry
        // throws, rather than showing an empty menu.
        val submenu = arguments.get("submenu") as SubmenuObject?

        manifest = (mAct as ManifestActivity).manifest
        if (mAct.supportActionBar != null)
            mAct.supportActionBar!!.title = arguments.get("title") as String?
        val bg = findViewById<FrameLayout>(R.id.submenu_background)
        // Color.parseColor throws for text it cannot read as a colour, so a non-empty but
        // malformed bgHex ends this method here.
        if (!mAct.isNullOrEmpty(submenu!!.bgHex))
            bg.setBackgroundColor(Color.parseColor(submenu.bgHex))
        val sections = findViewById<LinearLayout>(R.id.menu_layout)
        if (!submenu.slider.isNullOrEmpty()) {
            // Slider errors are caught and logged, so the menu below is still built, just without
            // the slider.
            try {
                setupSlider(sections, submenu.slider!!)
            } catch (e: Exception) {
                Log.e("Unexpected Exception", "Slider setup failed: $e")
            }
        }
        // The builder gets the background frame before getMenu runs, and the menu it returns is
        // appended after any slider card.
        val sectionOne = SectionOneBuilder()

        sectionOne.setSection1(bg)
        sections.addView(sectionOne.getMenu(mAct, manifest, submenu.menuType, submenu))
    }

    // Slider card sized to 40% of the screen width, inserted at the top of the menu
    private fun setupSlider(layout: LinearLayout, sliderURL: String) {
        val sv = CardView(mAct)
        sv.setCardBackgroundColor(Color.WHITE)
        // The height is 40% of the display width, so a 1080 px wide display gives a 432 px card.
        // The inner slider uses the same height so that it fills the card.
        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 
            (mAct.window.windowManager.defaultDisplay.width * .4f).toInt()
        )
        lp.setMargins(mAct.getDP(12), mAct.getDP(15), mAct.getDP(12), mAct.getDP(10))
        sv.layoutParams = lp
        val slider = Slider(mAct, sliderURL, "5")
        val layoutParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
             (mAct.window.windowManager.defaultDisplay.width * .4f).toInt()
        )
        slider.layoutParams = layoutParams
        slider.id = View.generateViewId()
        sv.addView(slider)
        sv.radius = mAct.getDP(15).toFloat()
        // Index 0 puts the card above every child already in the layout, including children that
        // come from the layout resource.
        layout.addView(sv, 0)
    }

    override fun setLayoutID() {
        layoutID = R.layout.submenu_root
    }

    override fun onClick(view: View) {

    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val f = SubmenuFragment()
            val b = Bundle()
            // The activity reference is set on the instance rather than in the bundle, so it is
            // not part of the serialized arguments.
            f.coordinatorAct = activity
            b.putSerializable("args", args)
            f.setArguments(b)
            return f
        }
    }

}
