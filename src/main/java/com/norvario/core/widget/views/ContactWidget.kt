/*
 * Shows one contact card as a fragment: it reads a feed description from its arguments, binds the
 * views of one of two layouts, fetches the contact data on a background thread and fills the views
 * on the UI thread. Control runs from onViewInflated to initializeMe, which binds views and
 * applies colours, then to grabTheContactData, whose delegate hands the parsed items to
 * populateTheUI. The view maps, layout1/layout2 and item are shared state: populateTheUI and
 * onClick read them, so views must be bound before data arrives. Tapping a contact icon routes
 * through onClick to the activity's transaction coordinator.
 */
package com.norvario.core.widget.views

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.models.OCVItem
import com.norvario.core.parsers.ContactParser
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.widget.models.ContactWidgetFeed
import com.norvario.core.widget.models.getContactFeed
import java.util.Vector

class ContactWidget : OCVFragment() {

    //<editor-fold desc="Properties">

    internal val TAG = "ContactWidget - "
    /**
     * Holds the feed URL taken from the decoded payload; grabTheContactData passes it to the
     * parser.
     */
    internal var feed: String? = null
    private var mainBackground: LinearLayout? = null
    /**
     * Only the one matching the feed's layout value is ever assigned, so populateTheUI uses
     * whichever is non-null to choose the image target.
     */
    private var layout1: ConstraintLayout? = null
    private var layout2: ConstraintLayout? = null
    /**
     * Only looked up for "layout2"; its alpha is set from the feed's imageAlpha when an image
     * loads.
     */
    private var backgroundImageCover: ConstraintLayout? = null
    /**
     * Keyed by field name ("title", "jobTitle", "address", "email", "phone", "website");
     * populateTheUI and onClick look views up by these exact keys.
     */
    private var textViews: Map<String, TextView>? = null
    private var cardViews: Map<String, CardView>? = null
    private var imageViews: Map<String, ImageView>? = null
    private var backgroundImage: ImageView? = null
    private var roundImage: ImageView? = null
    /**
     * The first parsed contact; onClick reads its phone, email, address and url when an icon is
     * tapped.
     */
    private var item: OCVItem? = null

    //</editor-fold>

    //<editor-fold desc="HTTP Request Coordination">

    override fun setLayoutID() {
        layoutID = R.layout.contact_widget_layout
    }

    /**
     * Does nothing when arguments are null or empty, leaving every view in its inflated state.
     */
    override fun onViewInflated() {
        if(arguments != null && arguments!!.isNotEmpty()) {
            // The cast throws if the "payload" entry is missing or is not a String.
            val payload: String = arguments!!["payload"] as String
            val contactWidgetFeed = getContactFeed(payload)
            feed = contactWidgetFeed.url
            // without a layout there are no views to fill, so the feed is not loaded
            if( contactWidgetFeed.layout != null) {
                initializeMe(contactWidgetFeed)
            } else {
                Log.d(TAG, "onViewInflated: feed.layout is null before initializeMe()")
            }
        }
    }

    /**
     * Parsing runs off the main thread. ContactParser reports back through
     * ContactItemsDelegate.
     */
    internal fun grabTheContactData(contactWidgetFeed: ContactWidgetFeed) {
        // the contact feed is parsed on a background thread tracked by the network coordinator
        val contactWidgetThread = Thread {
            // Lowers the thread's priority so parsing competes less with UI work.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND)
            // The feed URL is the only input given to the parser; results arrive through the
            // delegate's receive.
            ContactParser.parse(null, null, ContactItemsDelegate(contactWidgetFeed), feed)
        }
        contactWidgetThread.start()
        // Registers the thread with the activity's network coordinator after it has already been
        // started.
        mAct.networkCoordinator.addThread(contactWidgetThread)
    }
    /**
     * Carries the feed description so populateTheUI can read imageAlpha once items arrive.
     */
    private inner class ContactItemsDelegate(private val contactWidgetFeed: ContactWidgetFeed) : ReturnDelegate<Vector<OCVItem>> {
        override fun receive(items: Vector<OCVItem>) {
            // Views may only be changed on the UI thread, so the update is posted there.
            mAct.runOnUiThread {
                populateTheUI(items, contactWidgetFeed)
            }
        }
    }

    //</editor-fold>

    //<editor-fold desc="Response Coordination">

    internal fun populateTheUI(items: Vector<OCVItem>?, feed: ContactWidgetFeed?) {
        // Null or empty results leave the views untouched.
        if (!items.isNullOrEmpty()) {
            // Only the first item is shown; any further items are ignored.
            this.item = items[0]

            // Falls back to "<No Title>" when the item or its title is null.
            textViews?.get("title")?.text = item?.title ?: "<No Title>"

            // The job title has no card, so only its text view is hidden when the value is null or
            // empty.
            if (item?.jobTitle.isNullOrEmpty()) {
                textViews?.get("jobTitle")?.visibility = View.GONE
            } else {
                textViews?.get("jobTitle")?.visibility = View.VISIBLE
                textViews?.get("jobTitle")?.text = item?.jobTitle
            }

            // Each contact field follows the same rule: empty hides both text and card, otherwise
            // the text is shown and the icon gets this fragment as its click listener.
            if (item?.phone.isNullOrEmpty()) {
                textViews?.get("phone")?.visibility = View.GONE
                cardViews?.get("phone")?.visibility = View.GONE
            } else {
                textViews?.get("phone")?.visibility = View.VISIBLE
                textViews?.get("phone")?.text = item?.phone
                imageViews?.get("phone")?.setOnClickListener(this)
            }

            if (item?.email.isNullOrEmpty()) {
                textViews?.get("email")?.visibility = View.GONE
                cardViews?.get("email")?.visibility = View.GONE
            } else {
                textViews?.get("email")?.visibility = View.VISIBLE
                textViews?.get("email")?.text = item?.email
                imageViews?.get("email")?.setOnClickListener(this)
            }

            if (item?.address.isNullOrEmpty()) {
                textViews?.get("address")?.visibility = View.GONE
                cardViews?.get("address")?.visibility = View.GONE
            } else {
                textViews?.get("address")?.visibility = View.VISIBLE
                textViews?.get("address")?.text = item?.address
                imageViews?.get("address")?.setOnClickListener(this)
            }

            if (item?.url.isNullOrEmpty()) {
                textViews?.get("website")?.visibility = View.GONE
                cardViews?.get("website")?.visibility = View.GONE
            } else {
                textViews?.get("website")?.visibility = View.VISIBLE
                textViews?.get("website")?.text = item?.url
                imageViews?.get("website")?.setOnClickListener(this)
            }

            // Without images, the round image card (layout1 only) and the background image
            // (layout2 only) are hidden; whichever is unbound is skipped by the safe calls.
            if (item?.imageUrls.isNullOrEmpty()) {
                cardViews?.get("image")?.visibility = View.GONE
                backgroundImage?.visibility = View.GONE
            } else {
                // Image target depends on which layout was bound: the round image for layout1, the
                // full background for layout2; only the first URL is loaded.
                if (layout1 != null) {
                    Glide.with(mAct as FragmentActivity).load(item!!.imageUrls.firstElement()).into(roundImage!!)
                } else if (layout2 != null) {
                    Glide.with(mAct as FragmentActivity).load(item!!.imageUrls.firstElement()).into(backgroundImage!!)
                    if (backgroundImageCover != null)
                        // Sets the cover's opacity from the feed, e.g. imageAlpha "0.5" gives
                        // alpha 0.5 over the background image.
                        backgroundImageCover!!.alpha = feed?.imageAlpha!!.toFloat()
                }
            }
        }
    }

    /**
     * Binds views for the layout named by the feed, applies its colours, then starts loading data;
     * a layout value other than "layout1" or "layout2" binds nothing but still starts the load.
     */
    private fun initializeMe(contactWidgetFeed: ContactWidgetFeed) {
        mainBackground = findViewById(R.id.mainBackground) as LinearLayout?

        if (contactWidgetFeed.layout == "layout1") {
            // Layout1 views carry an _A suffix in their ids.
            layout1 = findViewById(R.id.layout1) as ConstraintLayout?
            val titleTV_A = findViewById(R.id.titleTV_A) as TextView
            val jobTitleTV_A = findViewById(R.id.jobTitleTV_A) as TextView
            val addressTV_A = findViewById(R.id.addressTV_A) as TextView
            val emailTV_A = findViewById(R.id.emailTV_A) as TextView
            val phoneTV_A = findViewById(R.id.phoneTV_A) as TextView
            val websiteTV_A = findViewById(R.id.websiteTV_A) as TextView

            // Keys here must match those used in populateTheUI, or lookups return null and the
            // field is silently skipped.
            textViews = mutableMapOf("title" to titleTV_A,
                    "jobTitle" to jobTitleTV_A,
                    "address" to addressTV_A,
                    "email" to emailTV_A,
                    "phone" to phoneTV_A,
                    "website" to websiteTV_A)

            val phoneCardView = findViewById(R.id.phoneCardView_A) as CardView
            val emailCardView = findViewById(R.id.emailCardView_A) as CardView
            val addressCardView = findViewById(R.id.mapCardView_A) as CardView
            val websiteCardView = findViewById(R.id.websiteCardView_A) as CardView
            // Only layout1 has an image card, so populateTheUI can hide it when no image exists.
            val imageCardView = findViewById(R.id.roundedIVCardView) as CardView

            cardViews = mutableMapOf("phone" to phoneCardView,
                    "email" to emailCardView,
                    "address" to addressCardView,
                    "website" to websiteCardView,
                    "image" to imageCardView)

            val phoneIV = findViewById(R.id.phoneIB_A) as ImageView
            val emailIV = findViewById(R.id.emailIB_A) as ImageView
            val addressIV = findViewById(R.id.addressIB_A) as ImageView
            val websiteIV = findViewById(R.id.websiteIB_A) as ImageView

            imageViews = mutableMapOf("phone" to phoneIV,
                    "email" to emailIV,
                    "address" to addressIV,
                    "website" to websiteIV)

            roundImage = findViewById(R.id.roundedIV) as ImageView?

            layout1?.visibility = View.VISIBLE

            // Color.parseColor throws IllegalArgumentException for strings it cannot parse, such
            // as a missing '#'.
            if (!contactWidgetFeed.bgHex.isNullOrEmpty())
                layout1?.setBackgroundColor(Color.parseColor(contactWidgetFeed.bgHex))

            if (!contactWidgetFeed.fontHex.isNullOrEmpty()) {
                // One font colour is applied to every text view in the map, title included.
                for (textView in textViews!!.values)
                    textView.setTextColor(Color.parseColor(contactWidgetFeed.fontHex))
            }

            // The icon background and icon tint are set separately, so either colour can be given
            // without the other.
            if (!contactWidgetFeed.iconBGHex.isNullOrEmpty()) {
                for (imageView in imageViews!!.values)
                    imageView.setBackgroundColor(Color.parseColor(contactWidgetFeed.iconBGHex))
            }

            if (!contactWidgetFeed.iconHex.isNullOrEmpty()) {
                for (imageView in imageViews!!.values)
                    imageView.setColorFilter(Color.parseColor(contactWidgetFeed.iconHex))
            }

        } else if (contactWidgetFeed.layout == "layout2") {
            // Layout2 views carry a _B suffix in their ids, and its address icon uses a map id.
            layout2 = findViewById(R.id.layout2) as ConstraintLayout?
            backgroundImageCover = findViewById(R.id.backgroundIVCover) as ConstraintLayout?

            val titleTV_B = findViewById(R.id.titleTV_B) as TextView
            val jobTitleTV_B = findViewById(R.id.jobTitleTV_B) as TextView
            val addressTV_B = findViewById(R.id.addressTV_B) as TextView
            val emailTV_B = findViewById(R.id.emailTV_B) as TextView
            val phoneTV_B = findViewById(R.id.phoneTV_B) as TextView
            val websiteTV_B = findViewById(R.id.websiteTV_B) as TextView

            textViews = mutableMapOf("title" to titleTV_B,
                    "jobTitle" to jobTitleTV_B,
                    "address" to addressTV_B,
                    "email" to emailTV_B,
                    "phone" to phoneTV_B,
                    "website" to websiteTV_B)

            val phoneCardView = findViewById(R.id.phoneCardView_B) as CardView
            val emailCardView = findViewById(R.id.emailCardView_B) as CardView
            val addressCardView = findViewById(R.id.mapCardView_B) as CardView
            val websiteCardView = findViewById(R.id.websiteCardView_B) as CardView

            // No "image" entry here, so hiding the image card in populateTheUI has no effect for
            // layout2.
            cardViews = mutableMapOf("phone" to phoneCardView,
                    "email" to emailCardView,
                    "address" to addressCardView,
                    "website" to websiteCardView)

            val phoneIV = findViewById(R.id.phoneIB_B) as ImageView
            val emailIV = findViewById(R.id.emailIB_B) as ImageView
            val addressIV = findViewById(R.id.mapIB_B) as ImageView
            val websiteIV = findViewById(R.id.websiteIB_B) as ImageView

            imageViews = mutableMapOf("phone" to phoneIV,
                    "email" to emailIV,
                    "address" to addressIV,
                    "website" to websiteIV)

            backgroundImage = findViewById(R.id.backgroundIV) as ImageView?

            layout2?.visibility = View.VISIBLE

            if (!contactWidgetFeed.bgHex.isNullOrEmpty())
                layout2?.setBackgroundColor(Color.parseColor(contactWidgetFeed.bgHex))


            if (!contactWidgetFeed.fontHex.isNullOrEmpty()) {
                for (textView in textViews!!.values)
                    textView.setTextColor(Color.parseColor(contactWidgetFeed.fontHex))
            }

            if (!contactWidgetFeed.iconBGHex.isNullOrEmpty()) {
                for (imageView in imageViews!!.values)
                    imageView.setBackgroundColor(Color.parseColor(contactWidgetFeed.iconBGHex))
            }

            if (!contactWidgetFeed.iconHex.isNullOrEmpty()) {
                for (imageView in imageViews!!.values)
                    imageView.setColorFilter(Color.parseColor(contactWidgetFeed.iconHex))
            }
        }

        // Runs after binding so the maps and layout fields are set before populateTheUI can use
        // them.
        grabTheContactData(contactWidgetFeed)
    }

    //</editor-fold>

    //<editor-fold desc="View Coordination">

    override fun onClick(v: View?) {
        // Matches the tapped view's id against each icon's id; a tap before items arrive passes
        // null values to the coordinator.
        val clickID = v?.id
        if (clickID == imageViews?.get("phone")?.id) {
            mAct.transactionCoordinator.call(item?.phone)
        } else if (clickID == imageViews?.get("email")?.id) {
            mAct.transactionCoordinator.email(item?.email)
        } else if (clickID == imageViews?.get("address")?.id) {
            mAct.transactionCoordinator.getDirections(item?.address)
        } else if (clickID == imageViews?.get("website")?.id) {
            mAct.transactionCoordinator.openLink(item?.url)
        }
    }

    //</editor-fold>

    //<editor-fold desc="Setup & Initialization">

    companion object {
        /**
         * Builds the fragment with its coordinator activity attached before any lifecycle callback
         * runs.
         */
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment = ContactWidget()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            // Stores the arguments under "args"; onViewInflated reads only the "payload" entry.
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }

    }

    //</editor-fold>
}
