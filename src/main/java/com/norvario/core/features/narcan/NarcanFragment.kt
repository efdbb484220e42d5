package com.norvario.core.features.narcan

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.ViewGroup.MarginLayoutParams
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.error.OCVLog
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.models.NarcanButton
import com.norvario.core.models.NarcanFeed
import com.norvario.core.parsers.NarcanController
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlin.jvm.JvmStatic

class NarcanFragment : OCVFragment() {
    /**
     * These views are looked up lazily on first access, so they must not be read before the layout
     * is inflated.
     */
    val linearLayout by lazy { findViewById<LinearLayout>(R.id.narcan_linear) }
    val imageView by lazy { findViewById<ImageView>(R.id.narcan_image) }
    val buttonLayout by lazy { findViewById<LinearLayout>(R.id.narcan_button_layout) }

    val beginButton by lazy { findViewById<ImageView>(R.id.narcan_begin) }

    /**
     * This holds the parsed feed. build() and buildExtraButton() read it with !!, so they must
     * only run after it is set.
     */
    var data : NarcanFeed? = null

    override fun onViewInflated() {
        mAct.startLoading()
        // The "feed" argument must be present and must be a String, or this cast throws.
        val feed = arguments.get("feed") as String
        getFeed(feed)
    }

    private fun getFeed(feed: String) {
        //If the passed in value is a url, go from there
        if (feed.startsWith("https://")) {
            NarcanController(mAct).download(feed, object : ReturnDelegate<NarcanFeed> {
                override fun receive(narcanData: NarcanFeed?) {
                    if(narcanData != null) {
                        data = narcanData
                        // build() touches views, so it is posted to the UI thread rather than run
                        // inside the download callback.
                        mAct.runOnUiThread{
                            build()
                        }
                    } else {
                        // Resolves to the delegate's own error() below, which logs and stops
                        // loading.
                        error("NarcanFeed Request Returned Null")
                    }
                }

                override fun error(error: String?) {
                    OCVLog.e("OCV - Key not found", error)
                    mAct.runOnUiThread {
                        mAct.stopLoading()
                    }
                }
            })
        } else { //Otherwise, it should be a JSON pass
            try {
                val adapter : JsonAdapter<NarcanFeed?> = Moshi.Builder()
                    .add(KotlinJsonAdapterFactory())
                    .build().adapter(NarcanFeed::class.java)

                // Parsing runs synchronously here. Malformed JSON throws, which lands in the catch
                // below and stops loading.
                data = adapter.fromJson(feed)

                if(data != null) {
                    mAct.runOnUiThread{
                        build()
                    }
                }
            } catch (e: Exception) {
                OCVLog.e("OCV - Narcan feed parse failed", e.message)
                mAct.runOnUiThread {
                    mAct.stopLoading()
                }
            }
        }
    }

    private fun build() {
        linearLayout.setBackgroundColor(Color.parseColor(data!!.backgroundHex))
        // The ratio is height over width. For a 1080 px wide display and a ratio of 0.5, the
        // header is 1080 * 0.5 = 540 px tall.
        val headerRatio = data!!.headerImageRatio.toDouble()


        val width = mAct.window.windowManager.defaultDisplay.width
        val height = (width * headerRatio).toInt()
        imageView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height) //change image height
        val glide = Glide.with(mAct)
        glide.load(data!!.headerImageURL).into(imageView)
        
        // Old buttons are cleared so that a rebuild after the help fragment is popped does not add
        // them twice.
        buttonLayout.removeAllViews()

        // A null or empty buttons list adds no extra buttons.
        if(data!!.buttons?.isEmpty() == false) {
            for (buttonObj in data!!.buttons!!) {
                buttonLayout.addView(buildExtraButton(buttonObj))
            }
        }

        beginButton.setOnClickListener {
            // The help fragment receives the already parsed feed as "data", along with the
            // original feed string, title and analyticsID, and has its toolbar turned off.
            val newFragID = NarcanHelpFragment.newInstance(OCVArgs(SerialPair("title", arguments.get("title")),
                SerialPair("data", data), SerialPair("analyticsID", arguments.get("analyticsID")),
                SerialPair("toolbar", false), SerialPair("feed", arguments.get("feed"))) , mAct)

            // The popped listener is registered with the new fragment's ID before the fragment is
            // pushed, so returning from it reloads this screen.
            mAct.fragmentCoordinator.addOnFragmentPoppedListener({
                this.onViewInflated()
            }, newFragID)
            mAct.fragmentCoordinator.newFragment(newFragID)

        }

        beginButton.setOnTouchListener { v, event ->
            when(event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    beginButton.setImageResource(R.drawable.narcan_button_pressed)
                }
                MotionEvent.ACTION_UP -> {
                    beginButton.setImageResource(R.drawable.narcan_button_unpressed)
                }
                MotionEvent.ACTION_CANCEL -> {
                    beginButton.setImageResource(R.drawable.narcan_button_unpressed)
                }
            }
            // Passing the event on to the view's own onTouchEvent keeps the click listener above
            // working. Without that, the image swap would consume the touch and the click would
            // never fire.
            return@setOnTouchListener v?.onTouchEvent(event) ?: true
        }

        mAct.stopLoading()
    }

    override fun onClick(view: View?) { // not used. all on-click behaviors done via listeners on the buttons

    }

    private fun buildExtraButton(buttonObj: NarcanButton) : Button{
        val extraButton = Button(mAct)
        extraButton.setBackgroundResource(R.drawable.rounded_border_button)
        val layoutParams = MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(mAct.getDP(8), mAct.getDP(6), mAct.getDP(8), mAct.getDP(6))
        extraButton.layoutParams = layoutParams
        extraButton.elevation = mAct.getDP(3).toFloat()
        extraButton.text = buttonObj.title
        // The size is in scaled pixels, so the text follows the user's font-size setting.
        extraButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        extraButton.isAllCaps = false
        extraButton.minHeight = mAct.getDP(44)
        extraButton.setTextColor(
            Color.parseColor(
                data!!.buttonTextHex
            )
        )
        extraButton.typeface = Typeface.DEFAULT_BOLD
        // The rounded_border_button background is recolored in place. It keeps its shape from the
        // resource but takes the feed's button background color.
        overrideColor(extraButton.background, Color.parseColor(data!!.buttonBackgroundHex))

        extraButton.setOnClickListener {
            val runner = ManifestActionRunner.getInstance(mAct)
            // The hosting activity must be a ManifestActivity or this cast throws. The button's
            // action must also be a key in manifest.features.
            val manifest = (mAct as ManifestActivity).manifest
            if(runner != null) {
                runner.runFeature(manifest!!, manifest.features[buttonObj.action]!!, OCVDialog.currentDialog)
            }
        }

        return extraButton
    }

    /**
     * Only GradientDrawable, ShapeDrawable and ColorDrawable are recolored. Any other drawable
     * type keeps its original color.
     */
    private fun overrideColor(drawable: Drawable, colorInt: Int) {
        if(drawable is GradientDrawable) {
            drawable.setColor(colorInt)
        } else if (drawable is ShapeDrawable) {
            drawable.paint.color = colorInt
        } else if (drawable is ColorDrawable) {
            drawable.color = colorInt
        }
    }

    override fun setLayoutID() {
        layoutID = R.layout.narcan_frag
    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            // The OCVArgs are stored in the fragment's argument Bundle under "args", which is why
            // they must be Serializable.
            val fragment: BaseFragment = NarcanFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
