/*
 * Shows one digest entry as a dashboard tile. onViewInflated reads a payload string from the
 * fragment arguments and turns it into a feed, which gives an overlay alpha and an eid, and then
 * calls parseDigest. parseDigest fetches the entries for that eid off the main thread and passes
 * them to updateUI. updateUI fills the text views from the first entry and sets click listeners
 * that open a list, detail, calendar, push-history or social screen, chosen by the entry's type.
 * timestampHelper writes the post time as a relative span whose unit grows with the post's age.
 * The view fields are assigned in onViewInflated, so they must be set before updateUI can touch
 * them.
 */
package com.norvario.core.widget.views

import android.content.Context
import android.os.Bundle
import android.text.format.DateUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.features.blog.PaginatedBlogFragment
import com.norvario.core.features.calendar.CalendarFragment
import com.norvario.core.features.digest.DigestDetailFragment
import com.norvario.core.features.push_3.PushHistoryFragment
import com.norvario.core.models.OCVItem
import com.norvario.core.parsers.DigestParser
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.transactions.SocialMediaDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import com.norvario.core.widget.models.getDigestFeed
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Vector

class DigestWidget : OCVFragment() {
    /**
     * Tag passed to Log.d when the feed has no eid.
     */
    val TAG = "DigestWidget - "
    /**
     * The view references stay null until onViewInflated looks them up. updateUI uses safe calls
     * on them, so a missing view is skipped rather than written to.
     */
    private var mainImageView: ImageView? = null
    private var bgGradientFrameLayout: FrameLayout? = null
    private var descriptionTV: TextView? = null
    private var notificationOriginTV: TextView? = null
    private var timestampTV: TextView? = null
    private var viewAllPostsTV: TextView? = null

    override fun onViewInflated() {
        // With no arguments bundle the fragment returns without looking up views, so every view
        // field stays null and no fetch starts.
        arguments?.let {
            mainImageView = findViewById(R.id.bgIV) as ImageView
            bgGradientFrameLayout = findViewById(R.id.bgIVGradientFL) as FrameLayout
            descriptionTV = findViewById(R.id.descriptionTV) as TextView
            notificationOriginTV = findViewById(R.id.notificationTV) as TextView
            timestampTV = findViewById(R.id.timeslotTV) as TextView
            viewAllPostsTV = findViewById(R.id.viewAllPostsTV) as TextView

            // The "payload" entry must be a String, because the cast on the next line throws for
            // any other type.
            val extra = it.get("payload")
            val digestFeed = getDigestFeed(extra as String)
            // A null alpha leaves the gradient overlay at the alpha set in its layout.
            digestFeed.alpha?.let {
                bgGradientFrameLayout!!.alpha = it.toFloat()
            }
            // Without an eid nothing is fetched. The views keep their layout contents, and
            // updateUI never runs.
            digestFeed.eid?.let {
                parseDigest(it)
            } ?: kotlin.run {
                Log.d(TAG, "onViewInflated: eid is null")
            }
        } ?: return
    }

    private fun parseDigest(eid: String) {
        // DigestParser.parse runs on a new background thread; results come back through
        // receive, on the UI thread, which is where the views are touched.
        Thread({
            DigestParser.parse(object: ReturnDelegate<Vector<OCVItem>> {
                override fun receive(items: Vector<OCVItem>?) {
                    updateUI(items)
                }
            }, eid)
        }).start()
    }

    /**
     * Only the first entry is shown, but the whole vector is handed to the list and detail screens
     * so they can page through it. A null or empty vector shows placeholder text and hides the
     * "view all" link.
     */
    fun updateUI(ocvItems: Vector<OCVItem>?) {
        if (ocvItems.isNullOrEmpty()) {
            descriptionTV?.text = "No current posts"
            notificationOriginTV?.text = "N/A"
            timestampTV?.text = "0:00"
            viewAllPostsTV?.visibility = View.GONE
        } else {
            val item = ocvItems.get(0)
            viewAllPostsTV?.visibility = View.VISIBLE

            // Stays empty for types that have no link text, so the link then shows blank text.
            var hashDisplay = ""
            // No initial value is given, so every branch of the when must assign it before it is
            // used below.
            var notificationOriginTVText: String
            when (item.type) {
                1, 6 -> {
                    val subtypes = arrayListOf<String>()
                    var feed: String? = ""
                    // Type 6 uses blogId as the feed exactly as it is and adds the "rtjb" subtype.
                    // Type 1 keeps a full http or https URL, and otherwise builds a CDN JSON path
                    // from the app id. For example, blogId "42" becomes a path ending in
                    // blog_42.json.
                    if (item.type == 6) {
                        feed = item.blogId
                        subtypes.add("rtjb")
                    } else {
                        feed = if(item.blogId.startsWith("http://") || item.blogId.startsWith("https://")) {
                            item.blogId
                        } else {
                            "https://cdn.vendor.example/apps/${mAct.apiCoordinator.appID}/public/blog_${item.blogId}.json"
                        }
                    }
                    notificationOriginTVText = "Via ${item.jobTitle}"
                    // The "view all" link opens the paginated blog list. It gets the same feed and
                    // the full vector, with the first entry as the current item.
                    viewAllPostsTV?.setOnClickListener {
                        mAct.fragmentCoordinator.newFragment(
                            PaginatedBlogFragment.newInstance(
                                OCVArgs(
                                    SerialPair("title", item.jobTitle),
                                    SerialPair("subtypes", subtypes),
                                    SerialPair("item", item),
                                    SerialPair("items", ocvItems),
                                    SerialPair("apiKey", null),
                                    SerialPair("toolbar", true),
                                    SerialPair("feed", feed),
                                ), mAct)
                        )
                    }
                    hashDisplay = "Show All Posts >"

                    // Tapping the image opens the detail screen for this entry, passing the feed
                    // so the detail view can relate to the same source.
                    mainImageView?.setOnClickListener {
                        mAct.fragmentCoordinator.newFragment(
                            DigestDetailFragment.newInstance(
                                OCVArgs(
                                    SerialPair("title", item.title),
                                    SerialPair("item", item),
                                    SerialPair("toolbar", true),
                                    SerialPair("feed", feed),
                                    SerialPair("items", ocvItems),
                                ), mAct
                            )
                        )
                    }
                }
                // Type 3 is labelled as Facebook. The link hands the item's facebookPostId to
                // SocialMediaDelegate under the "facebookPost" kind.
                3 -> {
                    notificationOriginTVText = "Via Facebook"
                    hashDisplay = "View Facebook Profile >"

                    viewAllPostsTV?.setOnClickListener {
                        SocialMediaDelegate(
                            mAct,
                            "facebookPost",
                            item.title,
                            item.facebookPostId
                        ).execute()
                    }
                    // The detail screen is asked to show both the date and the time for social and
                    // notification entries. The blog branch does not pass these flags.
                    mainImageView?.setOnClickListener {
                        mAct.fragmentCoordinator.newFragment(
                            DigestDetailFragment.newInstance(
                                OCVArgs(
                                    SerialPair("title", item.title),
                                    SerialPair("showDate", true),
                                    SerialPair("showTime", true),
                                    SerialPair("item", item),
                                    SerialPair("items", ocvItems),
                                    SerialPair("apiKey", null)
                                ), mAct
                            )
                        )
                    }
                }
                // Type 2 follows the same pattern as type 3 but passes twitID under the
                // "twitterPost" kind.
                2 -> {
                    notificationOriginTVText = "Via Twitter"
                    hashDisplay = "View Twitter Profile >"

                    viewAllPostsTV?.setOnClickListener {
                        SocialMediaDelegate(
                            mAct,
                            "twitterPost",
                            item.title,
                            item.twitID
                        ).execute()
                    }
                    mainImageView?.setOnClickListener {
                        mAct.fragmentCoordinator.newFragment(
                            DigestDetailFragment.newInstance(
                                OCVArgs(
                                    SerialPair("title", item.title),
                                    SerialPair("showDate", true),
                                    SerialPair("showTime", true),
                                    SerialPair("item", item),
                                    SerialPair("items", ocvItems),
                                    SerialPair("apiKey", null)
                                ), mAct
                            )
                        )
                    }
                }
                // Type 4 sets only the link listener, which opens a calendar built from the app id
                // and the item's siteID. This branch sets no image listener.
                4 -> {
                    notificationOriginTVText = "Via ${item.jobTitle}"
                    hashDisplay = "Show All Events >"

                    viewAllPostsTV?.setOnClickListener {
                        mAct.fragmentCoordinator.newFragment(
                            CalendarFragment.newInstance(
                                OCVArgs(
                                    SerialPair("title", item.title),
                                    SerialPair("feed", "https://apps.vendor.example/feed/calendar/${mAct.apiCoordinator.appID}/${item.siteID}")
                                ), mAct
                            )
                        )
                    }
                }
                // Type 5 takes its label from channelTitle. Its link opens the push history under
                // a fixed "Alert History" title, whatever entry is shown.
                5 -> {
                    notificationOriginTVText = "Via ${item.channelTitle}"
                    hashDisplay = "Show All Notifications >"

                    viewAllPostsTV?.setOnClickListener {
                        mAct.fragmentCoordinator.newFragment(
                            PushHistoryFragment.newInstance(
                                mAct,
                                OCVArgs("title", "Alert History")
                            )
                        )
                    }
                    mainImageView?.setOnClickListener {
                        mAct.fragmentCoordinator.newFragment(
                            DigestDetailFragment.newInstance(
                                OCVArgs(
                                    SerialPair("title", item.title),
                                    SerialPair("showDate", true),
                                    SerialPair("showTime", true),
                                    SerialPair("item", item),
                                    SerialPair("items", ocvItems),
                                    SerialPair("apiKey", null)
                                ), mAct
                            )
                        )
                    }
                }
                else -> {
                    // Any other type sets only the label. No listeners are attached, and the link
                    // text stays empty.
                    notificationOriginTVText = "Via Notifications"
                }
            }

            // Glide loads only the first image URL. With no URLs, or no image view, the tile falls
            // back to the bundled androidicon drawable.
            if (!item.imageUrls.isNullOrEmpty() && mainImageView != null) {
                val imageViedURL = item.imageUrls.get(0)
                Glide.with(mAct)
                    .load(imageViedURL)
                    .into(mainImageView!!)
            } else {
                mainImageView?.setImageDrawable(
                    ContextCompat.getDrawable(
                        mAct,
                        R.drawable.androidicon
                    )
                )
            }
            descriptionTV?.text = item.title
            notificationOriginTV?.text = notificationOriginTVText
            val calendar: Calendar = Calendar.getInstance()
            // The entry must have a date, because the non-null assertion throws here when it is
            // null.
            calendar.timeInMillis = item.date?.timeInMillis!!

            // Locale.ENGLISH keeps month names and the AM/PM marker in English whatever the device
            // locale is. The pattern gives the full month name, day, year, "at", and 12-hour time.
            val format = SimpleDateFormat("MMMM d, yyyy 'at' h:mm aa", Locale.ENGLISH)
            // The timestamp reads "relative | absolute". For example, a post 90 minutes old starts
            // with an hour-resolution span such as "1 hour ago", followed by the formatted date.
            val formattedDate = "${timestampHelper(item.date.timeInMillis)} | ${format.format(calendar.time)}"
            timestampTV?.text = formattedDate
            viewAllPostsTV?.text = hashDisplay
        }
    }

    // Chooses the relative-time resolution based on how long ago the post was made
    private fun timestampHelper(time: Long) : CharSequence {
        // diff is the post's age in milliseconds. A time in the future gives a negative diff.
        val timeNow = System.currentTimeMillis()
        val diff = timeNow - time
        var timestampText: CharSequence = DateUtils.getRelativeTimeSpanString(
            time,
            System.currentTimeMillis(),
            DateUtils.DAY_IN_MILLIS,
            DateUtils.FORMAT_ABBREV_MONTH
        )
        when  {
            // A negative diff also lands here, so future times are shown at second resolution.
            diff < DateUtils.MINUTE_IN_MILLIS -> {
                timestampText = DateUtils.getRelativeTimeSpanString(
                    time,
                    System.currentTimeMillis(),
                    DateUtils.SECOND_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_MONTH
                )
            }
            // Worked case: a diff of 5,400,000 ms is at least MINUTE_IN_MILLIS, so this band runs
            // only when the diff is also under HOUR_IN_MILLIS (3,600,000). It fails that test
            // here, so the hour band below handles it.
            diff < DateUtils.HOUR_IN_MILLIS && diff >= DateUtils.MINUTE_IN_MILLIS-> {
                timestampText = DateUtils.getRelativeTimeSpanString(
                    time,
                    System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_MONTH
                )
            }
            // Ages from one hour up to, but not including, one day are rounded to whole hours.
            diff < DateUtils.DAY_IN_MILLIS && diff >= DateUtils.HOUR_IN_MILLIS-> {
                timestampText = DateUtils.getRelativeTimeSpanString(
                    time,
                    System.currentTimeMillis(),
                    DateUtils.HOUR_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_MONTH
                )
            }
            // Ages from one day up to, but not including, one week use day resolution.
            diff < DateUtils.WEEK_IN_MILLIS && diff >= DateUtils.DAY_IN_MILLIS-> {
                timestampText = DateUtils.getRelativeTimeSpanString(
                    time,
                    System.currentTimeMillis(),
                    DateUtils.DAY_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_MONTH
                )
            }
            // Anything a week or older, for example a diff of 10 days, uses week resolution.
            // Together with the bands above, every possible diff falls into exactly one branch.
            diff >= DateUtils.WEEK_IN_MILLIS-> {
                timestampText = DateUtils.getRelativeTimeSpanString(
                    time,
                    System.currentTimeMillis(),
                    DateUtils.WEEK_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_MONTH
                )
            }
        }
        return timestampText
    }

    /**
     * Supplies the layout resource through layoutID. Every id looked up in onViewInflated must
     * exist in digest_widget_layout.
     */
    override fun setLayoutID() {
        layoutID = R.layout.digest_widget_layout
    }

    override fun onClick(v: View?) {

    }

    companion object {
        /**
         * Builds the widget, attaches the coordinating activity that mAct-based navigation relies
         * on, and stores the args as a Serializable under "args". Callers should use this rather
         * than the bare constructor so that the activity and the arguments are set.
         */
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment: BaseFragment = DigestWidget()
            fragment.coordinatorAct = activity
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
