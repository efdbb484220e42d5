/*
 * Builds a settings screen showing a fixed column of logo images, each of which opens an external
 * link through the hosting activity's transaction coordinator when tapped. newInstance attaches
 * the coordinator activity and stores the args, setLayoutID picks the layout, and onViewInflated
 * inflates one item view per entry into a LinearLayout container.
 */
package com.norvario.core.features.settings

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.utility.OCVArgs

class VerticalsFragment() : OCVFragment(){
    companion object {

        /**
         * The coordinator activity is set here because the click handlers added in onViewInflated
         * reach the link opener through mAct; the args are stored under the "args" key.
         */
        @JvmStatic
        fun newInstance(args: OCVArgs, mAct: CoordinatorActivity): BaseFragment {
            val fragment =  VerticalsFragment()
            fragment.setCoordinatorAct(mAct)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    override fun onClick(v: View?) {
    }
    /**
     * Each entry pairs a drawable resource with the link opened on tap and the text used as the
     * view's content description for accessibility.
     */
    inner class VerticalsItem(val imageRes: Int, val link: String, val description: String)

    override fun setLayoutID() {
        layoutID = R.layout.verticals_frag
    }
    override fun onViewInflated() {

        val items: List<VerticalsItem> = listOf(
            VerticalsItem(R.drawable.ocv_logo_sheriff, "https://www.countylawman.example", "County Lawman Site"),
            VerticalsItem(R.drawable.ocv_logo_police, "https://www.cityofficer.example", "City Officer Site"),

            VerticalsItem(R.drawable.ocv_logo_public_health, "https://www.wellnessdept.example", "Wellness Dept Site"),
            VerticalsItem(R.drawable.ocv_logo_fire, "https://www.flamecrew.example", "Flame Crew Site"),
            VerticalsItem(R.drawable.ocv_logo_ema, "https://www.crisisready.example", "Crisis Ready Site"),
            VerticalsItem(R.drawable.ocv_logo_gov, "https://localcouncil.example", "Local Council Site"),
            VerticalsItem(R.drawable.ocv_logo_apps, "https://www.vendorhub.example", "Vendor Hub Apps")
        )

        val container = findViewById<LinearLayout>(R.id.vertical_container)
        for (item in items){
            // Inflated with no parent, so the container's default layout params apply once addView
            // attaches it.
            val iv = layoutInflater.inflate(R.layout.verticals_item,null)
            val image: ImageView = iv.findViewById(R.id.vertical_image)

            image.setImageDrawable(resources.getDrawable(item.imageRes))
            // Each listener captures its own item, so every logo opens its own link.
            iv.setOnClickListener { mAct.transactionCoordinator.openLink(item.link) }
            iv.contentDescription = item.description
            container.addView(iv)
        }


    }
}
