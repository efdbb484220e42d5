/*
 * Shows an animated GIF inside a fragment. onViewInflated reads a string from the fragment
 * arguments under "payload" and turns it into a feed with getGifFeed. It then passes the feed's
 * URL to Glide, which decodes it as a GIF into the gifPlayer image view; any exception from that
 * call is only logged, and the view stays empty. newInstance builds the fragment with the
 * coordinator activity and an arguments bundle, and onDestroyView also removes the fragment from
 * its parent manager.
 */
package com.norvario.core.widget.views

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.utility.OCVArgs
import com.norvario.core.widget.models.getGifFeed

class GifWidget : OCVFragment() {

    private val TAG = "GifWidget - "

    //Variables
    private var imageView: ImageView? = null

    override fun onViewInflated() {
        if (arguments == null) {
            return
        }

        // The null check above covers only the bundle itself, so a missing or non-string "payload"
        // entry makes this cast throw.
        val payload = arguments?.get("payload") as String

        val feed = payload.getGifFeed()

        imageView = findViewById(R.id.gifPlayer)

        if ((imageView != null) && (feed.url != null)) {
            try {
                //Play the gif on image view
                Glide.with(mAct as FragmentActivity)
                    .asGif()
                    .load(feed.url)
                    .into(imageView!!)
            } catch (e: Exception) {
                Log.d(TAG, "onViewInflated: $e")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After the view is torn down, the fragment itself is removed too; commitAllowingStateLoss
        // lets this run even after the host has saved its state.
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    override fun setLayoutID() {
        layoutID = R.layout.gif_widget_layout
    }

    override fun onClick(v: View) {

    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment: BaseFragment = GifWidget()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
