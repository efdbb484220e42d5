/*
 * Shows a horizontal row of social-media icon buttons, an optional detail button and an optional
 * digest view, all built from one feed. onViewInflated starts loading and passes the "feed"
 * argument to getFeed. getFeed either downloads the feed or parses it as inline JSON, stores a
 * non-null result in data and calls build(). build() copies the items into the shared items vector
 * through setupSocialItems, then attaches an adapter that reads that vector. After that it sets up
 * the detail button, stops loading and adds the digest. Failed or null feeds are logged and
 * loading stops without building.
 */
package com.norvario.core.features.social_media

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.components.DigestView
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.error.OCVLog
import com.norvario.core.kmodels.SocialItem
import com.norvario.core.kmodels.SocialMediaComboFeed
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.parsers.SocialMediaController
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.transactions.SocialMediaDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.StringArrayListMoshiAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.Vector
import kotlin.jvm.JvmStatic

class SocialMediaComboFragment : OCVFragment() {
    /**
     * Stays null until getFeed stores a feed; build() reads it with ?. and !!, so it must only run
     * after this is set.
     */
    var data: SocialMediaComboFeed? = null

    /**
     * These lazy lookups are first read in build(), which runs only after the layout has been
     * inflated.
     */
    val root: LinearLayout by lazy {
        findViewById(R.id.root)
    }

    val recyclerView: RecyclerView by lazy {
        findViewById(R.id.recyclerView)
    }

    val detailButton: Button by lazy {
        findViewById(R.id.detail_button)
    }

    /**
     * Holds the list the adapter reads by position; setupSocialItems appends to it and never
     * clears it.
     */
    var items = Vector<SocialItem>()

    override fun onViewInflated() {
        // Every path that follows stops loading: build() does so, and so do both error branches in
        // getFeed.
        mAct.startLoading()
        getFeed(arguments["feed"] as String)
    }

    private fun build() {
        // Check for Social Media Items
        if (data?.socialItems != null && data?.socialItems!!.isNotEmpty()) {
            setupSocialItems()
            buildRecyclerView()
        } else {
            recyclerView.visibility = View.GONE
        }

        if (data?.detailButton != null) { // Setup detail button
            detailButton.visibility = View.VISIBLE
            // The app colour is applied first; the SRC colour filter then replaces the drawn
            // background with buttonBackgroundColor. parseColor throws on a colour string it can't
            // read.
            mAct.updateBGToAppColor(detailButton)

            detailButton.text = data?.detailButton!!.buttonTitle
            detailButton.setTextColor(Color.parseColor(data?.detailButton!!.buttonTextColor))
            detailButton.background.setColorFilter(Color.parseColor(data?.detailButton!!.buttonBackgroundColor),
                PorterDuff.Mode.SRC)

            // The click reads data again and uses action as a key into manifest.features; nothing
            // runs if that key is missing or there is no runner instance.
            detailButton.setOnClickListener {
                val action = data?.detailButton!!.action
                val instance = ManifestActionRunner.getInstance(mAct)
                val manifest = (mAct as ManifestActivity).manifest

                val feature = manifest.features[action]
                if (feature != null && instance != null) {
                    instance.runFeature(manifest, feature, OCVDialog.currentDialog)
                }
            }
        } else {
            detailButton.visibility = View.GONE
        }

        // Loading stops before the digest is added, and the digest is added only when digestEID is
        // set.
        mAct.stopLoading()
        if (data?.digestEID != null) {
            buildDigest()
        }
    }

    private fun getFeed(feedArg: String) {
        if (feedArg.startsWith("https://")) { // JSON submitted from webservice
            SocialMediaController(mAct).download(feedArg, object : ReturnDelegate<SocialMediaComboFeed> { // Execute API call with feedArg as url
                public override fun receive(response: SocialMediaComboFeed?) {
                    val socialMediaFeed: SocialMediaComboFeed? = response
                    if (socialMediaFeed != null) {
                        data = socialMediaFeed
                        build()
                    } else {
                        // A null response goes through the same error path as a failed request, so
                        // it is logged, loading stops and build() never runs.
                        error("SocialMediaComboFeed Request Returned Null")
                    }
                }

                public override fun error(message: String?) {
                    OCVLog.e("OCV - Key not found", message)
                    mAct.stopLoading()
                }
            })
        } else { // JSON submitted directly
            try {
                // A new Moshi instance is built on each call, and KotlinJsonAdapterFactory lets it
                // fill the Kotlin model class.
                val moshi = Moshi.Builder()
                    .add(KotlinJsonAdapterFactory())
                    .add(StringArrayListMoshiAdapter())
                    .build()
                val adapter: JsonAdapter<SocialMediaComboFeed> = moshi.adapter(
                    SocialMediaComboFeed::class.java)
                data = adapter.fromJson(feedArg)

                // Malformed JSON throws, is logged below and loading stops; JSON that parses to null skips
                // build() quietly.
                if (data != null) build()
            } catch (e: Exception) {
                // The exception text goes to logcat and the screen is left without content.
                Log.e("SocialMediaParser", e.toString())
                mAct.stopLoading()
            }
        }
    }

    private fun setupSocialItems() {
        // build() checked that socialItems is non-null and non-empty before calling this, so the
        // !! holds.
        items.addAll(data?.socialItems!!)
        // Build Functionalities for each item in array
        var invalidTypeReported = false
        for (item in items) {
            // Build icon
            item.functionality.icon =  when (item.type) {
                "youtube" -> {
                    ContextCompat.getDrawable(mAct, R.drawable.youtube_icon)
                }
                "reddit" -> {
                    ContextCompat.getDrawable(mAct, R.drawable.reddit_icon)
                }
                "twitter" -> {
                    ContextCompat.getDrawable(mAct, R.drawable.twitter_icon)
                }
                "tiktok" -> {
                    ContextCompat.getDrawable(mAct, R.drawable.tiktok_icon)
                }
                "contacts" -> {
                    ContextCompat.getDrawable(mAct, R.drawable.call_icon)
                }
                "pinterest" -> {
                    ContextCompat.getDrawable(mAct, R.drawable.pinterest_icon)
                }
                "text" -> {
                    ContextCompat.getDrawable(mAct, R.drawable.textmessage_icon)
                }
                "instagram" -> {
                    ContextCompat.getDrawable(mAct, R.drawable.instagram_icon)
                }
                "email" -> {
                    ContextCompat.getDrawable(mAct, R.drawable.email_icon)
                }
                "phone" -> {
                    ContextCompat.getDrawable(mAct, R.drawable.call_icon)
                }
                "vimeo" -> {
                    ContextCompat.getDrawable(mAct, R.drawable.vimeo_icon)
                }
                "snapchat" -> {
                    ContextCompat.getDrawable(mAct, R.drawable.snapchat_icon)
                }
                "neighbors" -> {
                    ContextCompat.getDrawable(mAct, R.drawable.neighbors)
                }
                "facebook" -> {
                    ContextCompat.getDrawable(mAct, R.drawable.facebook_icon)
                }
                "flickr" -> {
                    ContextCompat.getDrawable(mAct, R.drawable.flickr_icon)
                }
                "periscope" -> {
                    ContextCompat.getDrawable(mAct, R.drawable.periscope_icon)
                }
                "linkedIn" -> {
                    ContextCompat.getDrawable(mAct, R.drawable.linkedin_icon)
                }
                "website" -> {
                    ContextCompat.getDrawable(mAct, R.drawable.website_icon)
                }
                "nextdoor" -> {
                    ContextCompat.getDrawable(mAct, R.drawable.nextdoor_icon)
                }
                else -> null
            }

            // Each item with an unknown type is logged; the first one also pops the back stack and shows a toast. The loop
            // still goes on, and that item gets no delegate.
            if (item.functionality.icon == null) {
                val errorText = "Social Media Combo Item (" + item.title + "): Contains invalid type (" + item.type + ")!"
                if (invalidTypeReported) {
                    OCVLog.e("OCV - Feed", errorText)
                } else {
                    logError("OCV - Feed", errorText, "This feature had an issue, please leave a developer feedback!")
                    invalidTypeReported = true
                }
            } else {
                // Only items with a known type get a delegate, built from that item's type, title,
                // id and message.
                item.functionality.delegate = SocialMediaDelegate(mAct, item.type, item.title, item.id, item.message)
            }
        }
    }

    private fun buildRecyclerView() {
        // The row scrolls horizontally and is not reversed.
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = object : RecyclerView.Adapter<SocialMediaButtonViewHolder>() {
            override fun getItemCount(): Int {
                return items.size
            }

            override fun onBindViewHolder(holder: SocialMediaButtonViewHolder, position: Int) {
                val item = items[position]
                // An item with an unknown type has a null icon and delegate, so it shows no image
                // and the ?. turns its click into a no-op.
                holder.imageView.setImageDrawable(item.functionality.icon)
                holder.imageView.setOnClickListener {
                    item.functionality.delegate?.execute()
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SocialMediaButtonViewHolder {
                // attachToRoot is false because the RecyclerView adds the item view to its parent
                // itself.
                val v = LayoutInflater.from(context)
                    .inflate(R.layout.social_media_combo_item, parent, false)
                return SocialMediaButtonViewHolder(v)
            }
        }
    }

    private fun buildDigest() {
        // The title shown when the digest is empty comes from the "emptyDataTitle" argument, and
        // digestEID is known to be non-null because build() checked it.
        val view = DigestView(mAct,
            "2",
            "#FFFFFF",
            "1.0",
            "#000000",
            "#000000",
            arguments["emptyDataTitle"].toString(),
            data!!.digestEID!!)
        // The tag joins "digest" with the id, so an id of "42" gives "digest42".
        view.tag = "digest" + data!!.digestEID
        root.addView(view)
    }

    /**
     * Pops the back stack, which leaves this screen, then shows the toast; setupSocialItems calls
     * it at most once per run.
     */
    private fun logError(logType: String, logcatMessage: String?, toastMessage: String?) {
        OCVLog.e(logType, logcatMessage)
        mAct.fragmentCoordinator.popBackStack()
        mAct.displayToast(toastMessage)
    }

    inner class SocialMediaButtonViewHolder(itemView: View) : BaseViewHolder(
        itemView) {

        /**
         * Assigned in bindViews; reading it before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var imageView: ImageView

        override fun bindViews() {
            imageView = findViewById(R.id.imageView)
        }
    }

    /**
     * Clicks are handled by the listeners set on the detail button and on each icon, so this stays
     * empty.
     */
    override fun onClick(v: View) {}

    override fun setLayoutID() {
        layoutID = R.layout.social_media_combo_frag
    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment = SocialMediaComboFragment()
            fragment.coordinatorAct = activity
            val arg = Bundle()
            arg.putSerializable("args", args)
            fragment.setArguments(arg)
            return fragment
        }
    }
}
