/*
 * Shows one calendar event in full: a swipeable image strip, title, subtitle, address, HTML
 * description, a formatted date range and a list of contact and link rows. The event comes from
 * the fragment's argument Bundle when the view is inflated and is stored in item. The options
 * menu, the date line and each detail row hand their actions to the activity's transaction
 * coordinator, such as saving the event, getting directions, calling or opening links. The detail
 * list reuses row views, so each bind resets the row's shared styling before applying its type's
 * look.
 */
package com.norvario.core.features.calendar

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.models.DetailItem
import com.norvario.core.models.OCVCalendarItem
import com.norvario.core.utility.OCVArgs
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import net.steamcrafted.materialiconlib.MaterialDrawableBuilder
import net.steamcrafted.materialiconlib.MaterialIconView
import net.steamcrafted.materialiconlib.MaterialMenuInflater

class CalendarDetailFragment : OCVFragment() {

    /**
     * Assigned in onViewInflated and read later by the menu and click listeners; reading it before
     * that assignment throws.
     */
    lateinit var item: OCVCalendarItem

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the fragment's onCreateOptionsMenu is never called and the save action does
        // not appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Resolves the theme's foregroundColor so the save icon is tinted to match the current
        // theme.
        val typedValue = TypedValue()
        mAct.theme.resolveAttribute(R.attr.foregroundColor, typedValue, true)
        val color = typedValue.data
        val mif = MaterialMenuInflater.with(this.context)
        mif.setDefaultColor(color).inflate(R.menu.menu_save, menu)
        menu.findItem(R.id.menu_save).setOnMenuItemClickListener {
            mAct.transactionCoordinator.addCalendarEvent(item)
            // Returning false leaves the click unconsumed, so the normal menu handling still runs
            // after the event is added.
            false
        }
    }

    override fun onViewInflated() {
        // The Bundle must hold an OCVCalendarItem under "item"; otherwise the cast throws before
        // any view is filled.
        item = this.arguments["item"] as OCVCalendarItem
        val title = this.findViewById<TextView>(R.id.calendar_detail_title)
        val subtitle = this.findViewById<TextView>(R.id.calendar_detail_subtitle)
        val address = this.findViewById<TextView>(R.id.calendar_detail_address)
        val date = this.findViewById<TextView>(R.id.calendar_detail_date)
        val description = this.findViewById<TextView>(R.id.calendar_detail_description)
        val imageViewer = this.findViewById<ViewPager>(R.id.calendar_detail_view_pager)

        when {
            // With no images the pager is hidden and gets no adapter.
            item.images.isEmpty() -> imageViewer.visibility = View.GONE
            else -> imageViewer.adapter = object : androidx.viewpager.widget.PagerAdapter() {

                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    // Inflated without attaching, then added by hand below, so the returned view
                    // can serve as the page key.
                    val imageInLayout = LayoutInflater.from(this@CalendarDetailFragment.context).inflate(R.layout.image_container, container, false)
                    imageInLayout
                            .visibility = View.VISIBLE
                    val feedImage = imageInLayout
                            .findViewById<ImageView>(R.id.image)
                    // Each page loads the large version of the image at its own position.
                    Glide.with(this@CalendarDetailFragment.mAct)
                            .load(item.images.get(position).large)
                            .into(feedImage)
                    feedImage.setOnClickListener { OCVDialog.createImageDialog(this@CalendarDetailFragment.mAct, item.images[position].large) }
                    feedImage.visibility = View.VISIBLE
                    // The pager expects instantiateItem to add the page to the container itself.
                    container.addView(imageInLayout)
                    return imageInLayout
                }

                override fun getCount(): Int = item.images.size

                override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                    // Assumes image_container's root is a FrameLayout, since the page object is
                    // that inflated root.
                    container.removeView(`object` as FrameLayout)
                }

                override fun isViewFromObject(view: View, `object`: Any): Boolean {
                    // The key returned by instantiateItem is the page view itself, so an identity
                    // check is enough.
                    return view === `object`
                }
            }
        }

        mAct.updateBGToAppColor(findViewById<View>(R.id.calendar_detail_root))

        title.text = item.title

        // An empty or missing subtitle hides the view instead of leaving a blank line.
        if (mAct.isNullOrEmpty(item.subtitle))
            subtitle.visibility = View.GONE
        else
            subtitle.text = item.subtitle

        if (mAct.isNullOrEmpty(item.address))
            // Hides the whole address row, not only its text.
            this.findViewById<LinearLayout>(R.id.calendar_detail_linear_address).visibility = View.GONE
        else {
            address.text = item.address
            address.setOnClickListener {
                mAct.transactionCoordinator.getDirections(item.address)
            }
        }

        // Renders the description's HTML markup, including anchor tags.
        description.text = Html.fromHtml(item.description)
        // TextView.setTextSize(float) reads the value as sp, so the stored preference of 14 gives
        // 14sp text.
        description.textSize = mAct.preferences.getInt("textSize", 14).toFloat()
        // Without this, links from the HTML would show but could not be tapped.
        description.movementMethod = LinkMovementMethod.getInstance()

        // startTime must be non-null, since the zone and date lines below use it with !!.
        val startTime = item.startDateProcessed
        val endTime = item.endDateProcessed
        // This is the device's default zone, not one tied to the event. The short name follows
        // whether daylight time is in effect at the event's start.
        val timeZone = TimeZone.getDefault().let { it.getDisplayName(it.inDaylightTime(Date(startTime!!.toInstant().toEpochMilli())), TimeZone.SHORT) }
        val dateFormmater = DateTimeFormatter.ofPattern("MMMM, dd, yyyy", Locale.US)
        val time = DateTimeFormatter.ofPattern("h:mm, a", Locale.US)
        // Both ends go through the same day pattern, and the end date is dropped when they match.
        // A same-day event reads "<date> @ 9:00, AM - 5:00, PM (<zone>)", while a multi-day one
        // repeats "<date> @ " before the end time; with no end date only the start is shown.
        val same = endTime == null || startTime!!.format(dateFormmater) == endTime.format(dateFormmater)
        date.text = "${startTime!!.format(dateFormmater)} @ ${startTime.format(time)} " +
                (if (endTime == null) "" else "- ${if (same) "" else "${endTime.format(dateFormmater)} @ "}${endTime.format(time)} ") +
                "($timeZone)"
        date.setOnClickListener {
            mAct.transactionCoordinator.addCalendarEvent(item)
        }

        // Runs after the text is set, because Linkify scans the current text for matches.
        Linkify.addLinks(address, Linkify.MAP_ADDRESSES)
        Linkify.addLinks(date, Linkify.ALL)

        val items = item.details
        val rv = this.findViewById<RecyclerView>(R.id.calendar_detail_list)
        rv.layoutManager = LinearLayoutManager(this@CalendarDetailFragment.context)
        // Each row is bound from the event's details list by position, and the row's look depends
        // on its DetailType.
        rv.adapter = object : RecyclerView.Adapter<DetailViewHolder>() {

            override fun onCreateViewHolder(parent: ViewGroup, position: Int): DetailViewHolder {
                return DetailViewHolder(
                        LayoutInflater
                                .from(this@CalendarDetailFragment.context)
                                .inflate(
                                        R.layout.calendar_detail_item,
                                        parent,
                                        false
                                ))
            }

            override fun onBindViewHolder(viewHolder: DetailViewHolder, position: Int) {
                val detailItem = items[position]
                // Rows are recycled, so the icon, chevron, row click listener, card color and text
                // color are reset here before the type's style is applied.
                viewHolder.icon.visibility = View.VISIBLE
                viewHolder.icon.setColor(this@CalendarDetailFragment.resources.getColor(R.color.almostblack))
                viewHolder.itemView.findViewById<View>(R.id.calendar_chevron).visibility = View.VISIBLE
                // Clears a row-wide listener left by an earlier FACEBOOK bind.
                viewHolder.itemView.setOnClickListener(null)
                (viewHolder.itemView as CardView).setCardBackgroundColor(viewHolder.defaultCardColor)
                viewHolder.detail.setTextColor(viewHolder.defaultTextColors)
                when (detailItem.type) {
                    DetailItem.DetailType.PHONE -> {
                        viewHolder.icon.setIcon(MaterialDrawableBuilder.IconValue.PHONE)
                        viewHolder.detail.text = detailItem.value
                        viewHolder.detail.setOnClickListener {
                            // name is a pair: its second value is the target passed to the
                            // coordinator, and with no name the tap does nothing.
                            detailItem.name?.apply {
                                mAct.transactionCoordinator.call(second)
                            }
                        }
                    }
                    DetailItem.DetailType.EMAIL -> {
                        viewHolder.icon.setIcon(MaterialDrawableBuilder.IconValue.EMAIL)
                        viewHolder.detail.text = detailItem.value
                        viewHolder.detail.setOnClickListener {
                            detailItem.name?.apply {
                                mAct.transactionCoordinator.email(second)
                            }
                        }
                    }
                    DetailItem.DetailType.LINK -> {
                        viewHolder.icon.setIcon(MaterialDrawableBuilder.IconValue.WEB)
                        viewHolder.detail.text = detailItem.value
                        viewHolder.detail.setOnClickListener {
                            detailItem.name?.apply {
                                mAct.transactionCoordinator.openLink(second)
                            }
                        }
                    }
                    DetailItem.DetailType.TWITTER -> {
                        // Twitter rows show the handle with an @ prefix on a white card with black
                        // text and a blue icon.
                        val twitterColor = "#38A1F3"
                        viewHolder.icon.setColor(Color.parseColor(twitterColor))
                        viewHolder.icon.setIcon(MaterialDrawableBuilder.IconValue.TWITTER)
                        // For a value of "news" the row reads "@news", and the links below use
                        // "news" as the screen name.
                        viewHolder.detail.text = "@${detailItem.value}"
                        viewHolder.detail.setTextColor(Color.BLACK)
                        viewHolder.detail.setOnClickListener {
                            // Fall back to the web profile when the Twitter app can't handle the link
                            try {
                                // startActivity throws when no app handles the twitter scheme,
                                // which sends control to the catch below.
                                mAct.startActivity(Intent(Intent.ACTION_VIEW,
                                        Uri.parse("twitter://user?screen_name=${detailItem.value}")))
                            } catch(e: Exception) {
                                mAct.startActivity(Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://twitter.com/${detailItem.value}")))
                            }
                        }
                        (viewHolder.itemView as CardView).setCardBackgroundColor(Color.WHITE)
                    }
                    // Facebook rows open the value as a link when the whole card is tapped, not
                    // just the text.
                    DetailItem.DetailType.FACEBOOK -> {
                        val facebookColor = "#3b5998"
                        viewHolder.icon.setColor(Color.parseColor(facebookColor))
                        viewHolder.icon.setIcon(MaterialDrawableBuilder.IconValue.FACEBOOK)
                        // A display name on the item replaces this label after the when block.
                        viewHolder.detail.text = "Facebook"
                        viewHolder.detail.setTextColor(Color.BLACK)
                        viewHolder.itemView.setOnClickListener {
                            mAct.transactionCoordinator.openLink(detailItem.value)
                        }
                        (viewHolder.itemView as CardView).setCardBackgroundColor(Color.WHITE)
                    }
                    else -> {
                        // Every other type, HEADER included, is drawn as a header band in the app
                        // color with no icon or chevron.
                        viewHolder.icon.setColor(CoordinatorActivity.appColor)
                        val typedValue = TypedValue()
                        mAct.theme.resolveAttribute(R.attr.foregroundColor, typedValue, true)
                        val color = typedValue.data
                        viewHolder.icon.visibility = View.GONE
                        viewHolder.itemView.findViewById<View>(R.id.calendar_chevron).visibility = View.GONE
                        viewHolder.detail.text = detailItem.value
                        viewHolder.detail.setTextColor(color)
                        (viewHolder.itemView as CardView).setCardBackgroundColor(CoordinatorActivity.appColor)
                    }
                }
                // A display name, when present, replaces the raw value for non-header rows
                val name = detailItem.name
                if (detailItem.type != DetailItem.DetailType.HEADER && name != null) {
                    // A PHONE row with name ("Front desk", target) shows "Front desk" instead of
                    // its value, while its tap still dials the pair's second value.
                    viewHolder.detail.text = name.first
                }

            }

            override fun getItemCount(): Int = items.size
        }

    }

    override fun setLayoutID() {
        // Called by the base fragment to choose the layout that is inflated before onViewInflated
        // runs.
        layoutID = R.layout.calendar_detail_frag
    }

    /**
     * Left empty; taps are handled by the listeners set in onViewInflated.
     */
    override fun onClick(v: View) {

    }

    companion object {
        /**
         * Builds the fragment with its coordinating activity set and the given OCVArgs stored
         * under "args" in its arguments.
         */
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val f = CalendarDetailFragment()
            f.coordinatorAct = activity
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            f.setArguments(bundle)
            return f
        }
    }

    /**
     * Holds a detail row's views and the row's colors as first inflated, so binds can put them
     * back.
     */
    class DetailViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {

        val icon: MaterialIconView = view.findViewById(R.id.calendar_detail_icon)
        val detail: TextView = view.findViewById(R.id.calendar_detail)
        /**
         * Read at construction, before any bind recolors the card; the row's root must be a
         * CardView or this cast throws.
         */
        val defaultCardColor: ColorStateList = (view as CardView).cardBackgroundColor
        /**
         * The detail text's original color list, restored on each bind after Twitter, Facebook or
         * header rows change it.
         */
        val defaultTextColors: ColorStateList = detail.textColors

    }
}
