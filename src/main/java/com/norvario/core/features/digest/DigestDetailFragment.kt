/*
 * Shows one digest item (title, relative and absolute date, image carousel and HTML body) and sets
 * its two action buttons from the item's numeric type. The item and the list of neighbouring items
 * come from the fragment's arguments. The prev and next buttons, and horizontal flings on the
 * body, replace the "item" argument and rerun onViewInflated to redraw the same views. A seek bar
 * sets the body font size and saves it in preferences. The options menu offers sharing and, when a
 * form id is given, a form submission; newInstance builds the fragment with its OCVArgs bundle.
 */
package com.norvario.core.features.digest

import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.GestureDetector
import android.view.Menu
import android.view.MenuInflater
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.components.CarouselView
import com.norvario.core.features.blog.PaginatedBlogFragment
import com.norvario.core.features.calendar.CalendarFragment
import com.norvario.core.features.form.FormFragment
import com.norvario.core.features.push_3.PushHistoryFragment
import com.norvario.core.features.push_3.Registration
import com.norvario.core.models.CarouselItem
import com.norvario.core.models.OCVItem
import com.norvario.core.transactions.SocialMediaDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.Vector

import net.steamcrafted.materialiconlib.MaterialMenuInflater

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar

open class DigestDetailFragment : OCVFragment() {

    /**
     * Picks the digest detail layout for the base fragment to inflate.
     */
    override fun setLayoutID()
    {
        layoutID = R.layout.digest_detail_frag
    }

    override fun onViewInflated()
    {
        setHasOptionsMenu(true)
        // The item argument must be present; the !! on the next use throws if it is missing.
        val item = arguments.get("item") as OCVItem?
        val layout_title = findViewById<TextView>(R.id.digest_title)
        layout_title.text = item!!.title;

        val layout_subtitle = findViewById<TextView>(R.id.digest_date)

        // The locale is fixed to English, so month names and the AM/PM marker do not follow the
        // device language.
        val format = SimpleDateFormat("MMMM dd, yyyy @ hh:mm aa", Locale.ENGLISH)
        // getTimeDifference is given seconds, so the calendar's milliseconds are divided by 1000,
        // and the relative time is joined to the formatted date by a bar.
        layout_subtitle.text = "${mAct.getTimeDifference(item.date.timeInMillis/1000)} | ${format.format(item.date.time)}"


        val option1 = findViewById<Button>(R.id.digest_option_1)
        val option2 = findViewById<Button>(R.id.digest_option_2)

        // Both buttons take the app colour before the type-specific setup below decides their text
        // and visibility.
        mAct.updateBGToAppColor(option1)
        mAct.updateBGToAppColor(option2)

        // Buttons depend on the digest type
        when(item.type)
        {
            // Types 1 and 6 open a paginated blog list, and the feed depends on the type and on
            // whether blogId is already a full URL. Other type values match no branch, so both
            // buttons keep their layout visibility.
            1, 6 -> {
                option1.visibility = View.VISIBLE
                option1.setText("Show All Posts")
                option1.setOnClickListener {
                    val blogKeyStr: String?
                    val blogKeyList: ArrayList<String> = ArrayList<String>()

                    // Type 6 uses blogId as the feed unchanged and adds the fixed subtype string;
                    // the other types leave the subtype list empty.
                    if(item.type == 6){
                        blogKeyStr = item.blogId;
                        blogKeyList.add("rtjb")
                    }
                    else if(item.blogId.startsWith("http://") || item.blogId.startsWith("https://")){
                        blogKeyStr = item.blogId
                    }
                    else{
                        // A bare blogId is expanded to this app's public blog JSON URL; for
                        // example, blogId 12 ends the URL with blog_12.json.
                        blogKeyStr = "https://cdn.vendor.example/apps/${mAct.apiCoordinator.appID}/public/blog_${item.blogId}.json"
                    }

                    // The blog list reuses the item's jobTitle as its title and is given a null
                    // apiKey and the toolbar flag true.
                    mAct.fragmentCoordinator.newFragment(PaginatedBlogFragment.newInstance(OCVArgs(
                        SerialPair("title",item.jobTitle),
                        SerialPair("subtypes",blogKeyList),
                        SerialPair("apiKey",null),
                        SerialPair("toolbar",true),
                        SerialPair("feed",blogKeyStr)
                    ), mAct))
                }

                // The button is hidden first and shown only by the check below, so its label and
                // listener are set even when it stays hidden.
                option2.visibility = View.GONE
                // A non-empty url makes the button open the link. Otherwise it opens the tip form,
                // with the item title filled into the field named by formAutofillFieldID.
                option2.setText(if (!mAct.isNullOrEmpty(item.url)) "Open Link" else "Submit A Tip")
                if(!mAct.isNullOrEmpty(item.url))
                    option2.setOnClickListener {
                        mAct.transactionCoordinator.openLink(item.url)
                    }
                else
                    option2.setOnClickListener {
                        mAct.fragmentCoordinator.newFragment(FormFragment.newInstance(OCVArgs(
                            SerialPair("title","Submit A Tip"),
                            SerialPair("form", arguments.get("formDetailID")),
                            SerialPair("analyticsID", arguments.get("formAnalyticsID")),
                            SerialPair("autofillFieldID", arguments.get("formAutofillFieldID")),
                            SerialPair("autofillFieldValue", item.title)
                        ), mAct))
                    }

                // The button is shown when a tip form id is configured or the item has a link.
                if(arguments.get("formDetailID") != null || !mAct.isNullOrEmpty(item.url))
                    option2.visibility = View.VISIBLE
            }
            // Type 2 is a tweet: the first button opens the post by twitID and the second opens
            // the profile.
            2 -> {
                option1.visibility = View.VISIBLE
                option1.setText("View Tweet")
                option1.setOnClickListener { SocialMediaDelegate(mAct, "twitterPost", item.title,  item.twitID).execute() }

                option2.visibility = View.VISIBLE
                option2.setText("View Twitter Profile")
                // substring(1) drops the title's first character and passes the rest as the
                // profile identifier.
                option2.setOnClickListener { SocialMediaDelegate(mAct, "twitterSp", item.title, item.title.substring(1)).execute() }
            }
            // Type 3 opens the Facebook post by facebookPostId and has no second action.
            3 -> {
                option1.visibility = View.VISIBLE
                option1.setText("View Facebook Page")
                option1.setOnClickListener { SocialMediaDelegate(mAct, "facebookPost", item.title, item.facebookPostId).execute() }

                option2.visibility = View.GONE
            }
            // Type 4 opens a calendar whose feed URL is built from the app id and the item's
            // siteID.
            4 -> {
                option1.visibility = View.VISIBLE
                option1.setText("Show All Events")
                option1.setOnClickListener { mAct.fragmentCoordinator.newFragment(CalendarFragment.newInstance(OCVArgs(
                    SerialPair("title",item.jobTitle),
                    SerialPair("feed","https://apps.vendor.example/feed/calendar/${mAct.apiCoordinator.appID}/${item.siteID}")
                ), mAct)) }
                option2.visibility = View.GONE
            }
            // Type 5 opens the alert history, and the second button opens the notification
            // registration dialog.
            5 -> {
                option1.visibility = View.VISIBLE
                option1.setText("Show All Notifications")
                option1.setOnClickListener {  mAct.fragmentCoordinator.newFragment(PushHistoryFragment.newInstance(mAct, OCVArgs(
                    "title", "Alert History"
                ))); }

                option2.visibility = View.VISIBLE
                option2.setText("Manage Notification Channels")
                option2.setOnClickListener { Registration(mAct).initDialog() }
            }
        }

        // Bottom bar
        mAct.updateBGToAppColor(findViewById<View>(R.id.bottom_bar_digest))

        // Setup the carousel
        val carousel = findViewById<CarouselView>(R.id.digest_carousel)
        // The carousel is hidden when imageUrls is null or empty.
        if(item.imageUrls == null || item.imageUrls.size == 0)
            carousel.visibility = View.GONE
        else
        {

            carousel.visibility = View.VISIBLE
            val list = Vector<CarouselItem>()
            // The loop runs over thumbUrls and pairs each thumb with the image at the same index,
            // so imageUrls needs at least as many entries; for example, 3 thumbs read imageUrls[0]
            // to imageUrls[2].
            for (i in 0..item.thumbUrls.size - 1) {
                val thumbUrl = item.thumbUrls[i];
                val imageUrl = item.imageUrls[i];
                list.add(CarouselItem(imageUrl, thumbUrl));
            }
            carousel.setList(list);
        }

        // Set the text view contents
        // The gesture detector will help us identify swipes on the webview
        val mGestureDetector = GestureDetector(mAct, object : GestureDetector.SimpleOnGestureListener() {
            // A fling is turned into a click on the next or prev button, so swipes and buttons
            // share one navigation path.
            override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                try {
                    // A vertical drift of more than 250 px between the down and up events ends the
                    // check, so mostly vertical swipes never navigate.
                    if (Math.abs(e1.y - e2.y) > 250)
                        return false
                    // A leftward move of more than 300 px at a speed above 200 means next; for
                    // example, x moving from 800 to 450 is 350 px and counts.
                    if (e1.x - e2.x > 300 && Math.abs(velocityX) > 200)
                    {
                        findViewById<View>(R.id.digest_next).performClick();
                    }
                    else if (e2.x - e1.x > 300 && Math.abs(velocityX) > 200)
                    {
                        findViewById<View>(R.id.digest_prev).performClick();
                    }
                } catch (e: Exception) {
                    // Failures while handling a swipe are ignored
                }

                // SimpleOnGestureListener returns false here, so a handled swipe is not reported
                // to the touch listener as consumed.
                return super.onFling(e1, e2, velocityX, velocityY)
            }
        })

        val description_text = findViewById<WebView>(R.id.digest_description)
        // The listener returns the detector's result, and while that is false the WebView still
        // handles scrolling and taps itself.
        description_text.setOnTouchListener { view, motionEvent -> mGestureDetector.onTouchEvent(motionEvent) }

        // The summary is shown whenever description is null or empty.
        if(item.description == null || item.description.length == 0)
            description_text.loadDataWithBaseURL(null, item.summary, "text/html", "utf-8", null)
        else
            description_text.loadDataWithBaseURL(null, item.description, "text/html", "utf-8", null)

        // Set up the font seekbar
        val font_seekbar = findViewById<DiscreteSeekBar>(R.id.font_slider)
        // The font size is limited to 12 through 36.
        font_seekbar.min = 12
        font_seekbar.max = 36
        font_seekbar.setOnProgressChangeListener(object : DiscreteSeekBar.OnProgressChangeListener {
            override fun onProgressChanged(seekBar: DiscreteSeekBar?, value: Int, fromUser: Boolean) {
                // Each change resizes the WebView text and saves the size under textSize, so later
                // items open at the same size.
                description_text.settings.defaultFontSize = value
                mAct.preferences.edit().putInt("textSize", value).apply()
            }

            override fun onStartTrackingTouch(seekBar: DiscreteSeekBar?) {}

            override fun onStopTrackingTouch(seekBar: DiscreteSeekBar?) {}
        })
        // This is set after the listener is attached; 14 is used when no size has been saved.
        font_seekbar.progress = mAct.preferences.getInt("textSize", 14)


        // Setup font sizing container
        val font_size = findViewById<View>(R.id.font_size_popup)
        font_size.setOnClickListener{
            val container = findViewById<View>(R.id.font_slider_container)
            // The font slider container toggles between shown and gone on each tap.
            container.visibility = if (container.visibility == View.GONE) View.VISIBLE else View.GONE
        }

        // The neighbour list is read on each inflation, and the prev and next handlers assert that
        // it is present.
        val items_list = arguments.get("items") as Vector<OCVItem>?

        // Prev & Next Button on Digest Popup
        findViewById<View>(R.id.digest_prev).setOnClickListener {
            // indexOf finds the shown item by equality; with 5 items, prev from index 0 gives (0 -
            // 1 + 5) % 5 = 4, wrapping to the last item.
            val current_index = items_list!!.indexOf(item)
            val index = (current_index - 1 + items_list.size) % items_list.size
            arguments.put("item", items_list[index])
            // Rerunning onViewInflated rebinds every view and listener, so the handlers capture
            // the new item for the next step.
            onViewInflated()
        }

        findViewById<View>(R.id.digest_next).setOnClickListener {
            val current_index = items_list!!.indexOf(item)
            // With 5 items, next from index 4 gives (4 + 1 + 5) % 5 = 0, wrapping to the first
            // item.
            val index = (current_index + 1 + items_list.size) % items_list.size
            arguments.put("item", items_list[index])
            onViewInflated()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater)
    {
        val item = arguments.get("item") as OCVItem?

        val value = TypedValue()
        // The menu icons are tinted with the theme's foregroundColor attribute.
        mAct.getTheme().resolveAttribute(R.attr.foregroundColor, value, true)
        val foregroundColor = value.data

        val menuInflater = MaterialMenuInflater
            .with(getContext())
            .setDefaultColor(foregroundColor);
        // The form menu is chosen only when formDetailID is neither null nor an empty string.
        // menu_share is looked up without a null check, so either menu must contain it.
        if((arguments.get("formDetailID") != null) && (arguments.get("formDetailID") != ""))
            menuInflater.inflate(R.menu.menu_page_form, menu);
        else
            menuInflater.inflate(R.menu.menu_basic_share, menu);
        menu.findItem(R.id.menu_share).setOnMenuItemClickListener {
            // The item is read again at click time, so the share covers the item currently shown
            // after any prev or next.
            val item = arguments.get("item") as OCVItem?

            var str = ""
            // orEmpty treats a null list as empty, and the URLs are joined with ", ", with the
            // trailing separator cut off; for example, a and b give "a, b".
            for (s in item!!.imageUrls.orEmpty())
                str += "$s, "
            if (str.endsWith(", "))
                str = str.substring(0, str.length - 2)


            // Html.fromHtml turns the description HTML into styled text for the share body, and
            // the image line is added only when there is at least one URL.
            mAct.share(item.title, "${Html.fromHtml(item.getDescription())}${if(item.imageUrls.orEmpty().size > 0) "\nView images(s): $str" else ""}")
            // Returning false does not mark the click as consumed by this listener.
            return@setOnMenuItemClickListener false;
        }

        // The send action is wired only when the inflated menu has a menu_send item.
        if(menu.findItem(R.id.menu_send) != null)
        {
            menu.findItem(R.id.menu_send).setOnMenuItemClickListener {
                mAct.fragmentCoordinator.newFragment(FormFragment.newInstance(OCVArgs(
                    SerialPair("title", "Submission"),
                    SerialPair("form", arguments.get("formDetailID"))
                ), mAct))
                return@setOnMenuItemClickListener false;
            }
        }
    }

    override fun onClick(v: View?) {
        // Not used
    }

    companion object {

        /**
         * newInstance attaches the coordinator activity and stores args as a Serializable under
         * "args" in the fragment's argument bundle.
         */
        @JvmStatic fun newInstance(args: OCVArgs, coordinatorActivity : CoordinatorActivity) : BaseFragment {
            val fragment = DigestDetailFragment()
            fragment.setCoordinatorAct(coordinatorActivity);
            val b = Bundle()
            b.putSerializable("args", args)
            fragment.setArguments(b)
            return fragment
        }

    }

}
