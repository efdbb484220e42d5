/*
 * Renders a header strip in one of three layout variants, chosen by the payload's layout string,
 * and fills up to two images, a title and a subtitle from the parsed header feed. onViewInflated
 * first binds the shared view fields to the ids of the chosen variant. The rest of the method
 * works only through those fields, so later steps do not care which variant was picked. Text and
 * background colors from the feed are applied last, inside a single try block.
 */
package com.norvario.core.widget.views

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.utility.OCVArgs
import com.norvario.core.widget.models.getHeaderFeed

class HeaderWidget : OCVFragment() {

    private val TAG = "HeaderWidget - "

    //Variables
    private var layoutHolder: LinearLayout? = null
    /**
     * These fields are reassigned from the chosen variant on each call of onViewInflated; layout3
     * has no second image id, so imageView2 keeps its previous value, which is null on a fresh
     * fragment.
     */
    private var imageView1: ImageView? = null
    private var imageView2: ImageView? = null
    private var titleTV: TextView? = null
    private var subtitleTV: TextView? = null

    override fun onViewInflated() {

        if (arguments == null) {
            Log.d(TAG, "onViewInflated: arguments are null")
            return
        }

        val payload = arguments?.get("payload") as String

        val feed = payload.getHeaderFeed()

        val layout = feed.layout

        if (layout == null) {
            return
        }

        // Any other name, including the empty string, falls back to the layout1 views. For
        // example, "layout4" binds the _A ids, so layoutHolder is always set before the non-null
        // assertions below.
        when(layout) {
            "layout1" -> {
                layoutHolder = findViewById(R.id.layout1)
                imageView1 = findViewById(R.id.imageView1_A)
                imageView2 = findViewById(R.id.imageView2_A)
                titleTV = findViewById(R.id.titleTV_A)
                subtitleTV = findViewById(R.id.subtitleTV_A)
            }
            "layout2" -> {
                layoutHolder = findViewById(R.id.layout2)
                imageView1 = findViewById(R.id.imageView1_B)
                imageView2 = findViewById(R.id.imageView2_B)
                titleTV = findViewById(R.id.titleTV_B)
                subtitleTV = findViewById(R.id.subtitleTV_B)
            }
            "layout3" -> {
                layoutHolder = findViewById(R.id.layout3)
                imageView1 = findViewById(R.id.imageView1_C)
                titleTV = findViewById(R.id.titleTV_C)
                subtitleTV = findViewById(R.id.subtitleTV_C)
            }
            else -> {
                layoutHolder = findViewById(R.id.layout1)
                imageView1 = findViewById(R.id.imageView1_A)
                imageView2 = findViewById(R.id.imageView2_A)
                titleTV = findViewById(R.id.titleTV_A)
                subtitleTV = findViewById(R.id.subtitleTV_A)
            }
        }

        // An empty layout string has already bound the layout1 views above, but here it only
        // produces the log and toast; nothing is made visible or filled in.
        if (layout.isEmpty()) {
            Log.d(TAG, "onViewInflated: Layout is not set in the manifest. Please include layout in payload object.")
            Toast.makeText(mAct, "Header Widget layout not set up correctly in manifest", Toast.LENGTH_LONG).show()
        } else {
            //Show layout root
            layoutHolder!!.visibility = View.VISIBLE

            // Clears any click handler on the header root, so no action is attached to a tap on
            // it.
            layoutHolder!!.setOnClickListener(null)

            val imageUrls = feed.imageUrls

            // With one URL only imageView1 is filled. With two or more, URL 0 goes to imageView1
            // and URL 1 to imageView2, and any further URLs are ignored. In layout3, imageView2 is
            // null, so the second image is skipped even when a second URL exists.
            if ((imageUrls != null) && imageUrls.isNotEmpty() && (imageView1 != null)) {
                //Show first image view
                imageView1!!.visibility = View.VISIBLE

                //Load the image into image view
                Glide.with(mAct as FragmentActivity).load(imageUrls[0]).into(imageView1!!)

                if ((imageUrls.size > 1) && (imageView2 != null)) {
                    //Show second image view
                    imageView2!!.visibility = View.VISIBLE
                    //Load the image into image view
                    Glide.with(mAct as FragmentActivity).load(imageUrls[1]).into(imageView2!!)
                }
            } else {
                Log.d(TAG, "onViewInflated: Images array is null. Check imageUrls key in control panel manifest")
            }

            // A missing title is reported by log and toast, and the title view is left as
            // inflated.
            if (feed.title != null) {
                //Show text
                titleTV!!.text = feed.title
            } else {
                Log.d(TAG, "onViewInflated: Title is null. Check payload -> title key in control panel manifest")
                Toast.makeText(mAct, "Title is null. Check payload -> title key in control panel manifest", Toast.LENGTH_LONG).show()
            }

            if (feed.subtitle != null) {
                //Show text
                subtitleTV!!.text = feed.subtitle
            } else {
                // Hiding the subtitle also makes the color step below skip it, because that step
                // checks visibility.
                subtitleTV?.visibility = View.GONE
            }

            // All three colors share one try block, so the first hex string that fails to parse
            // stops the rest. For example, a bad bgHex leaves both text colors unset.
            try {
                layoutHolder!!.setBackgroundColor(Color.parseColor(feed.bgHex))
                titleTV!!.setTextColor(Color.parseColor(feed.titleHex))

                // The subtitle color is applied only while the subtitle view is visible, which,
                // after the branch above, means a subtitle was given.
                if ((subtitleTV != null) && (subtitleTV?.visibility == View.VISIBLE)) {
                    subtitleTV!!.setTextColor(Color.parseColor(feed.subtitleHex))
                }
            } catch (e: Exception) {
                Log.d(TAG, "onViewInflated: $e")
            }
        }
    }

    override fun setLayoutID() {
        layoutID = R.layout.header_widget_layout
    }

    override fun onClick(v: View) {

    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment: BaseFragment = HeaderWidget()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
