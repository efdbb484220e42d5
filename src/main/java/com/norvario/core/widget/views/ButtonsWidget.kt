/*
 * Fills a grid of up to twelve feature buttons from a serialized feed string held in the
 * fragment's arguments. onViewInflated decodes the feed with getButtonsFeed and calls
 * initializeViews, which looks up the holder, image-button and label views into three arrays and
 * applies the feed's colors. It then walks the feed's feature IDs and resolves each one against
 * the app manifest to set that slot's icon, title and click action. initializeViews must run
 * before any array index is read, since the arrays stay null until then.
 */
package com.norvario.core.widget.views

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.manifest.builders.ManifestBuilder
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.manifest.runners.ManifestResourceRunner
import com.norvario.core.models.FeatureObject
import com.norvario.core.utility.OCVArgs
import com.norvario.core.widget.models.ButtonsWidgetFeed
import com.norvario.core.widget.models.getButtonsFeed

class ButtonsWidget : OCVFragment() {
    private val TAG: String = "ButtonsWidget - "
    /**
     * holders, imageButtons and textViews are parallel: index i in each array is the same
     * on-screen slot, and that slot shows the i-th feature ID of the feed.
     */
    private var holders: Array<LinearLayout>? = null
    private var imageButtons: Array<ImageButton>? = null
    private var textViews: Array<TextView>? = null
    private var mainBackground: ScrollView? = null

    override fun setLayoutID() { layoutID = R.layout.buttons_widget_layout }

    override fun onViewInflated() {
        if(arguments == null) {
            Log.d(TAG, "onViewInflated: arguments is null")
            return
        }

        // Retrieve buttonsWidgetFeed object
        val payload: Any? = arguments!!["payload"]
        // The payload must be a String, because the cast throws on any other type or on null.
        val buttonsWidgetFeed = getButtonsFeed(payload = payload as String)
        val featureArrList = buttonsWidgetFeed.features

        initializeViews(buttonsWidgetFeed = buttonsWidgetFeed)

        featureArrList?.let { arrayList ->
            for((index, featureID) in arrayList.withIndex()) {
                holders?.get(index)?.visibility = View.VISIBLE

                // An unknown ID yields a null feature. Its slot is still shown, with a null title
                // and a null icon type, and tapping it only logs.
                val feature: FeatureObject? =
                    ManifestBuilder.getInstance().appManifest.features.get(featureID)

                if(!buttonsWidgetFeed.bgHex.isNullOrEmpty()) mainBackground?.setBackgroundColor(Color.parseColor(buttonsWidgetFeed.bgHex))
                imageButtons?.get(index)?.setImageDrawable(ManifestResourceRunner.getInstance(mAct!!)?.getMenuIcon(imageType = feature?.image))
                // Resource 0 removes the button's background drawable, so only the tinted icon
                // shows.
                imageButtons?.get(index)?.setBackgroundResource(0)
                // Color.parseColor accepts strings such as "#RRGGBB" and throws
                // IllegalArgumentException on a non-empty string it cannot parse.
                if(!buttonsWidgetFeed.buttonHex.isNullOrEmpty()) imageButtons?.get(index)?.setColorFilter(Color.parseColor(buttonsWidgetFeed.buttonHex))
                textViews?.get(index)?.text = feature?.title
                if(!buttonsWidgetFeed.buttonHex.isNullOrEmpty()) textViews?.get(index)?.setTextColor(Color.parseColor(buttonsWidgetFeed.buttonHex))
                // Each listener captures the feature from its own loop iteration, so every button
                // runs only its own feature.
                imageButtons?.get(index)?.setOnClickListener {
                    if(feature != null) ManifestActionRunner.getInstance(mAct)?.runFeature(ManifestBuilder.getInstance().appManifest, feature,null)
                    else Log.d(TAG, "onViewInflated: imageButtons onClick - 'feature' is null")
                }
            }
        }
    }

    /**
     * Left empty because taps go through the per-button listeners set in onViewInflated.
     */
    override fun onClick(v: View?) {}

    private fun initializeViews(buttonsWidgetFeed: ButtonsWidgetFeed) {
        mainBackground = findViewById(R.id.mainBackground)
        // The ID order fixes the slot order, so index 0 is feature1 and index 11 is feature12.
        holders = arrayOf(findViewById(R.id.feature1Holder),findViewById(R.id.feature2Holder),findViewById(R.id.feature3Holder),findViewById(R.id.feature4Holder),findViewById(R.id.feature5Holder),findViewById(R.id.feature6Holder),findViewById(R.id.feature7Holder),findViewById(R.id.feature8Holder),findViewById(R.id.feature9Holder),findViewById(R.id.feature10Holder),findViewById(R.id.feature11Holder),findViewById(R.id.feature12Holder))
        imageButtons = arrayOf(findViewById(R.id.feature1ImageB),findViewById(R.id.feature2ImageB),findViewById(R.id.feature3ImageB),findViewById(R.id.feature4ImageB),findViewById(R.id.feature5ImageB),findViewById(R.id.feature6ImageB),findViewById(R.id.feature7ImageB),findViewById(R.id.feature8ImageB),findViewById(R.id.feature9ImageB),findViewById(R.id.feature10ImageB),findViewById(R.id.feature11ImageB),findViewById(R.id.feature12ImageB))
        textViews = arrayOf(findViewById(R.id.feature1TV),findViewById(R.id.feature2TV),findViewById(R.id.feature3TV),findViewById(R.id.feature4TV),findViewById(R.id.feature5TV),findViewById(R.id.feature6TV),findViewById(R.id.feature7TV),findViewById(R.id.feature8TV),findViewById(R.id.feature9TV),findViewById(R.id.feature10TV),findViewById(R.id.feature11TV),findViewById(R.id.feature12TV))
        if(buttonsWidgetFeed.bgHex.isNullOrEmpty()) Log.d(TAG, "initializeViews: buttonsWidgetFeed.bgHex is null/empty")
        else mainBackground?.setBackgroundColor(Color.parseColor(buttonsWidgetFeed.bgHex))
        if(buttonsWidgetFeed.buttonHex.isNullOrEmpty()) Log.d(TAG, "initializeViews: buttonsWidgetFeed.buttonHex is null/empty")
        else {
            // The tint is applied to all twelve slots, including those that later stay without a
            // feature.
            if (imageButtons.isNullOrEmpty() || textViews.isNullOrEmpty()) Log.d(TAG, "initializeViews: imageButtons or texViews is null/empty")
            else {
                for (imageB in imageButtons!!)  imageB.setColorFilter(Color.parseColor(buttonsWidgetFeed.buttonHex))
                for(tv in textViews!!) tv.setTextColor(Color.parseColor(buttonsWidgetFeed.buttonHex))
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment: BaseFragment = ButtonsWidget()
            fragment.coordinatorAct = activity
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
