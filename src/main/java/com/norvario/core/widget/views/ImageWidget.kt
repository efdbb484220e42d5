/*
 * Shows one image from the payload's image feed and makes it tappable. With a featureID, a tap
 * looks up that feature in the app manifest and runs it through ManifestActionRunner. Without one,
 * a tap opens the same URL full screen in a zoomable dialog. An optional overlay text view shows a
 * caption whose text, size and colors come from the feed's overlay. showImagePopup and
 * imageDetailView build that dialog only when the image is tapped.
 */
package com.norvario.core.widget.views

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.manifest.builders.ManifestBuilder
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.models.FeatureObject
import com.norvario.core.utility.OCVArgs
import com.norvario.core.widget.models.getImageFeed

class ImageWidget : OCVFragment() {

    private val TAG = "ImageWidget - "

    //Variables
    private var imageView: ImageView? = null
    private var overlayTextView: TextView? = null

    override fun onViewInflated() {

        if (arguments == null) {
            Log.d(TAG, "onViewInflated: arguments are null")
            return
        }

        val payload = arguments?.get("payload") as String

        val feed = payload.getImageFeed()

        imageView = findViewById(R.id.bgIV)

        overlayTextView = findViewById(R.id.viewAllPostsTV)

        if (imageView != null) {
            //Load the image into image view
            Glide.with(mAct as FragmentActivity).load(feed.url).into(imageView!!)

            //Configure on click handler
            if (feed.featureID != null) {
                // The manifest lookup happens on each tap, not at inflate time, so it uses the
                // manifest as it is at that moment. A featureID with no entry gives null and
                // nothing runs, and any exception during lookup or run is only logged.
                imageView?.setOnClickListener {
                    try {
                        val feature: FeatureObject? =              //Get feature by featureID from the ControlPanel manifest
                            ManifestBuilder.getInstance().appManifest.features[feed.featureID] as FeatureObject?

                        if (feature != null) {
                            //Run feature
                            ManifestActionRunner.getInstance(mAct)?.runFeature(ManifestBuilder.getInstance().appManifest, feature, null)
                        }
                    } catch (e: Exception) {
                        Log.d(TAG, "onClick: $e")
                    }
                }
            } else {
                // Without a featureID, a tap shows the image itself enlarged; a null URL makes the
                // tap do nothing.
                imageView!!.setOnClickListener {
                    val url = feed.url

                    if (url != null) {
                        showImagePopup(url)
                    }
                }
            }

            val overlay = feed.overlay
            //Configure overlay
            if ((overlay != null) && (overlayTextView != null)) {

                // The caption appears only when the overlay has a title. titleSize, titleBGHex and
                // titleHex are then read directly with no fallback values. The textSize setter
                // takes scaled pixels, so a titleSize of 14 gives 14sp text.
                if (overlay.title != null) {
                    overlayTextView!!.visibility = View.VISIBLE
                    overlayTextView!!.text = overlay.title
                    overlayTextView!!.textSize = overlay.titleSize!!.toFloat()
                    overlayTextView!!.setBackgroundColor(Color.parseColor(overlay.titleBGHex))
                    overlayTextView!!.setTextColor(Color.parseColor(overlay.titleHex))
                }
            } else {
                Log.d(TAG, "onViewInflated: feed.overlay or overlayTextView is null")
            }
        } else {
            Log.d(TAG, "onViewInflated: imageView is null")
        }
    }

    /**
     * Builds a dialog from the faq_image_popup layout, loads the URL into its PhotoView so the
     * image can be pinch-zoomed, and wires the floating button to dismiss the dialog.
     */
    private fun showImagePopup(imageUrl: String) {
        //Create dialog
        val builder = Dialog(mAct, R.style.OCVDefaultDialog)

        //Get image detail xml as view object
        val view = imageDetailView()

        //Get close button from the layout
        val closeBtn = view.findViewById<FloatingActionButton>(R.id.blog_image_close)

        //Get photo view to show image in from layout
        val img = view.findViewById<PhotoView>(R.id.blog_image_webview)

        closeBtn.setOnClickListener {
            builder.dismiss()
        }

        //Load the image into photo view using glide
        Glide.with(mAct as FragmentActivity)
            .load(imageUrl)
            .into(img)

        //Set the inflated view to dialog
        builder.setContentView(view)

        // A copy of the dialog window's attributes is widened to MATCH_PARENT in both directions
        // and applied after show(), so the popup fills the screen.
        val wmlp: WindowManager.LayoutParams = WindowManager.LayoutParams()
        wmlp.copyFrom(builder.window?.attributes)
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT
        builder.show()
        builder.window?.attributes = wmlp
    }

    /**
     * Inflated with no parent and not attached; setContentView in showImagePopup attaches it to
     * the dialog.
     */
    private fun imageDetailView(): View {
        return LayoutInflater.from(mAct)
            .inflate(R.layout.faq_image_popup, null, false)
    }

    override fun setLayoutID() {
        layoutID = R.layout.image_widget_layout
    }

    override fun onClick(v: View) {

    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment: BaseFragment = ImageWidget()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
