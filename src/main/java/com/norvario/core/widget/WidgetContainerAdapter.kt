/*
 * Supplies a ViewPager2 with one fragment per entry in the manifest's widget view list, choosing
 * the fragment class from each entry's type string. getItemCount reports the list size, or 0 when
 * the widget or its views are null, and the pager then calls createFragment for each position
 * below that count. Each fragment receives its entry's payload, wrapped in a JSONObject and turned
 * back into a string, together with a toolbar flag of false and the coordinator activity. Only the
 * digest case also passes the manifest's API key.
 */
package com.norvario.core.widget

import android.util.Log
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.models.MainManifestFeed
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import com.norvario.core.widget.views.ArcGisWidget
import com.norvario.core.widget.views.ButtonsWidget
import com.norvario.core.widget.views.CalendarWidget
import com.norvario.core.widget.views.ContactWidget
import com.norvario.core.widget.views.DigestWidget
import com.norvario.core.widget.views.GifWidget
import com.norvario.core.widget.views.HeaderWidget
import com.norvario.core.widget.views.ImageWidget
import com.norvario.core.widget.views.YoutubeWidget
import org.json.JSONObject

/**
 * The activity acts as the FragmentStateAdapter host that owns the created fragments, and it is
 * also handed to every widget factory.
 */
class WidgetContainerAdapter(val mAct: CoordinatorActivity, val manifest: MainManifestFeed):
    FragmentStateAdapter(mAct) {

    private val TAG = "WidgetContainerAdapter - "

        // Return the number of Views that are to be generated
        override fun getItemCount(): Int = manifest.widget?.views?.size ?: 0

        // Build the widget fragment for the view at the given position
        override fun createFragment(position: Int): BaseFragment {

            // The !! holds because ViewPager2 only requests positions below getItemCount, and that
            // count is 0 whenever widget or views is null.
            val views = manifest.widget?.views!!

            // The match is exact and case-sensitive: "image" and "feature" both build an
            // ImageWidget, while a value such as "Image" or a null type falls through to the else
            // branch.
            return when(views[position].type) {

                "image",
                "feature" -> ImageWidget.newInstance(
                    OCVArgs(
                        SerialPair("payload", JSONObject(views[position].payload).toString()),
                        SerialPair("toolbar", false)
                    ),
                    mAct
                )

                "arcgis" ->
                    ArcGisWidget.newInstance(
                        OCVArgs(
                            SerialPair("payload", JSONObject(views[position].payload).toString()),
                            SerialPair("toolbar", false)
                        ),
                        mAct
                    )

                "digest" ->
                    DigestWidget.newInstance(
                        OCVArgs(
                            SerialPair("payload", JSONObject(views[position].payload).toString()),
                            SerialPair("apiKey", manifest.xAPIKey),
                            SerialPair("toolbar", false)
                        ),
                        mAct
                    )

                "youtube" ->
                    YoutubeWidget.newInstance(
                        OCVArgs(
                            SerialPair("payload", JSONObject(views[position].payload).toString()),
                            SerialPair("toolbar", false)
                        ),
                        mAct
                    )

                "calendar" -> CalendarWidget.newInstance(
                    OCVArgs(
                        SerialPair("payload", JSONObject(views[position].payload).toString()),
                        SerialPair("toolbar", false)
                    ),
                    mAct
                )

                "contact" ->
                    ContactWidget.newInstance(
                        OCVArgs(
                            SerialPair("payload", JSONObject(views[position].payload).toString()),
                            SerialPair("toolbar", false)
                        ),
                        mAct
                    )

                "header" ->
                    HeaderWidget.newInstance(
                        OCVArgs(
                            SerialPair("payload", JSONObject(views[position].payload).toString()),
                            SerialPair("toolbar", false)
                        ),
                        mAct
                    )

                "buttons" ->
                    ButtonsWidget.newInstance(
                        OCVArgs(
                            SerialPair("payload", JSONObject(views[position].payload).toString()),
                            SerialPair("toolbar", false)
                        ),
                        mAct
                    )

                "gif" -> GifWidget.newInstance(
                    OCVArgs(
                        SerialPair("payload", JSONObject(views[position].payload).toString()),
                        SerialPair("toolbar", false)
                    ),
                    mAct
                )


                else -> {
                    // Any unrecognised type is logged with its position instead of failing, so the
                    // pager still gets a page for that slot.
                    Log.d(TAG, "createFragment: else statement was used for index: $position")
                    // The fallback builds an ImageWidget with the same arguments as the image
                    // case.
                    ImageWidget.newInstance(
                        OCVArgs(
                            SerialPair("payload", JSONObject(views[position].payload).toString()),
                            SerialPair("toolbar", false)
                        ),
                        mAct
                    )
                }
            }
        }


}
