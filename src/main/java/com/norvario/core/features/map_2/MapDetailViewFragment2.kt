/*
 * Shows the detail screen for one map pin, with an embedded Google map, the pin's text, a
 * swipeable image gallery, a tags card and a list of contact rows. onViewInflated reads the pin
 * and its feed from the arguments, fills every view and calls onCreate on the MapView. After that,
 * the fragment's lifecycle callbacks are passed on to the MapView. Each onResume asks for the map
 * again, and onMapReady places the marker and zooms to it. The star menu item flips the pin's
 * favorited flag, and onPause caches the IDs of every favorited point in the feed.
 */
package com.norvario.core.features.map_2

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.MarkerOptions
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.components.WormDotsIndicator
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.models.ContactInfo.DataType
import com.norvario.core.models.MapPoint
import com.norvario.core.models.MapV4Feed
import com.norvario.core.models.PinType
import com.norvario.core.transactions.SocialMediaDelegate
import com.norvario.core.utility.OCVArgs

import java.util.Vector

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder
import net.steamcrafted.materialiconlib.MaterialIconView
import net.steamcrafted.materialiconlib.MaterialMenuInflater

/**
 * Also acts as the OnMapReadyCallback, so the map handle arrives asynchronously in onMapReady
 * after each onResume.
 */
class MapDetailViewFragment2 : OCVFragment(), OnMapReadyCallback {
    /**
     * Set in onViewInflated from the "item" argument. Reading it earlier throws, which matters for
     * onCreateOptionsMenu.
     */
    private lateinit var pin: MapPoint
    /**
     * Holds a value only between onMapReady and the next onPause, which clears it.
     */
    private var gMap: GoogleMap? = null
    /**
     * Stays null until onViewInflated finds the view, so the lifecycle forwards before then do
     * nothing.
     */
    private var map: MapView? = null
    /**
     * Looked up from the feed in onViewInflated, which overwrites anything passed to the setter
     * before then.
     */
    private var pinType: PinType? = null
    /**
     * Marker bitmap built from pinType in onViewInflated and shown in the header image.
     */
    private var mapPin: Bitmap? = null
    fun getPinType(): PinType? {
        return pinType
    }

    fun setPinType(pinType: PinType?) {
        this.pinType = pinType
    }

    fun getMapPin(): Bitmap? {
        return mapPin
    }

    fun setMapPin(mapPin: Bitmap?) {
        this.mapPin = mapPin
    }


    /**
     * The whole feed this pin came from; onPause scans its points to collect favorites.
     */
    private var mapFeed: MapV4Feed? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = false
        // Without this call, onCreateOptionsMenu is never invoked and the star item never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        try {
            // resolveAttribute with resolveRefs set to true follows theme references, so data
            // holds the final color int used to tint the icons.
            val foregroundTypedValue = TypedValue()
            mAct.theme.resolveAttribute(R.attr.foregroundColor, foregroundTypedValue, true)
            val foregroundColor = foregroundTypedValue.data
            val materialMenuInflater = MaterialMenuInflater.with(context)
                .setDefaultColor(foregroundColor)
            materialMenuInflater
                .inflate(R.menu.menu_mapdetail, menu)

            // if the item is "non-favorited" use hollow star, else use filled star
            val filledStar = MaterialDrawableBuilder.with(mAct)
                .setIcon(MaterialDrawableBuilder.IconValue.STAR)
                .setColor(foregroundColor)
                .build()
            val emptyStar = MaterialDrawableBuilder.with(mAct)
                .setIcon(MaterialDrawableBuilder.IconValue.STAR_OUTLINE)
                .setColor(foregroundColor)
                .build()
            // The first icon matches the pin's current state, hollow when it is not favorited.
            if (!pin.favorited)
                menu.findItem(R.id.menu_map_detail_star).icon = emptyStar
            else
                menu.findItem(R.id.menu_map_detail_star).icon = filledStar
            // Taps are ignored while the activity reports it is loading. Returning false leaves
            // the item unconsumed, so normal menu handling still runs.
            menu.findItem(R.id.menu_map_detail_star).setOnMenuItemClickListener {
                if (it.itemId == R.id.menu_map_detail_star && !mAct.isLoading) {
                    pin.favorited = !pin.favorited
                    if (pin.favorited)
                        it.icon = filledStar
                    else
                        it.icon = emptyStar
                }
                false
            }
        } catch (e: Exception) {
            Log.e("OCV - Layout Error", "Menu failed to inflate")
        }
    }

    override fun onResume() {
        super.onResume()
        map?.onResume()
        // The map is requested again on every resume because onPause drops gMap. onMapReady then
        // rebuilds the marker and camera.
        map?.getMapAsync(this as OnMapReadyCallback)
    }

    override fun onStart() {
        super.onStart()
        // Forwarded once the MapView has been found.
        if (map != null) {
            map?.onStart()
        }
    }

    override fun onStop() {
        super.onStop()
        if (map != null) {
            map?.onStop()
        }
    }

    override fun onPause() {
        super.onPause()
        if (map != null) {
            map?.onPause()
            // Dropped so the map handle is not used while paused. The next onResume brings it back
            // through onMapReady.
            gMap = null
        }
        // Saving favorites
        if (mapFeed != null) {
            // Collects the pinID of every favorited point in the feed, not just this pin. If none
            // are favorited, an empty vector is still cached, replacing any earlier list.
            val favorites = Vector<String?>()
            for (point in mapFeed!!.points) {
                if (point.favorited)
                    favorites.add(point.pinID)
            }
            mAct.transactionCoordinator.cache("map", "favorites", favorites)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Forwarded last so the MapView can release its resources. When no view was ever found,
        // map is null and nothing happens.
        map?.onDestroy()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        gMap = googleMap
        // Uses the hybrid (satellite plus labels) map type.
        gMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
        // Clearing first stops markers from piling up, since this runs after every resume.
        gMap?.clear()
        gMap?.addMarker(MarkerOptions().position(pin.position))


        // Zoom in the Google Map
        gMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(pin.position, 16f))

    }

    override fun onViewInflated() {
        // Both casts throw if the argument is missing or of another type.
        pin = arguments["item"] as MapPoint
        mapFeed = arguments["map"] as MapV4Feed
        // Both lookups use !!, so a feed with no type for this pin's pinType, or a type with no
        // marker, throws here.
        pinType = mapFeed!!.getPinType(pin.pinType)
        mapPin = pinType!!.getMarker(mAct.resources)

        map = findViewById(R.id.map_detail_map2)
        val title = findViewById(R.id.map_detail_title) as TextView
        val subtitle = findViewById(R.id.map_detail_subtitle) as TextView
        val address = findViewById(R.id.map_detail_address) as TextView
        val description =
            findViewById(R.id.map_detail_description) as TextView
        val pinFrame = findViewById(R.id.map_detail_pin) as ImageView
        pinFrame.setImageBitmap(mapPin)
        title.text = pin.title
        // A null or empty subtitle hides the line instead of leaving a blank gap.
        if (pin.subtitle == null || pin.subtitle?.isEmpty()!!)
            subtitle.visibility = View.GONE
        else
            subtitle.text = pin.subtitle
        // With no address, the raw coordinates are shown instead, for example latitude 44.5 and
        // longitude -73.2 give "44.5, -73.2", and the chevron is hidden.
        if (!pin.address.isNullOrEmpty()) {
            address.text = pin.address
        } else {
            address.text =
                pin.latitude.toString() + ", " + pin.longitude
            findViewById<MaterialIconView>(R.id.map_chevron).visibility = View.GONE
        }
        description.visibility = View.VISIBLE
        // The description is parsed as HTML only when present. The size comes from the "textSize"
        // preference, defaulting to 12, in sp, and LinkMovementMethod makes its links tappable.
        if (!pin.description.isNullOrEmpty()){
            description.text =
                Html.fromHtml(pin.description)
            description.textSize = mAct.preferences
                .getInt("textSize", 12)
                .toFloat()
            description.movementMethod = LinkMovementMethod.getInstance()
        }

        // Setup the image view pager
        val imagePager = findViewById<ViewPager>(R.id.map_detail_view_pager)
        val indicator = findViewById<WormDotsIndicator>(R.id.map_detail_dots)

        // Initialize ViewPagerIndicator
        indicator.setViewPager(imagePager)
        indicator.setDotsClickable(true)
        // With no images, both the pager and its dots are hidden and no adapter is set.
        if (pin.images.isEmpty()) {
            imagePager.visibility = View.GONE
            indicator.visibility = View.GONE
        } else {
            setupImagePager(imagePager)
        }
        mAct.updateBGToAppColor(findViewById(R.id.address_header))


        // Tags become one bullet per line with no trailing newline, for example ["Parking",
        // "Restroom"] becomes "• Parking\n• Restroom". Null or empty tags leave the string blank.
        var tagString = ""
        // Build a bulleted list of the pin's tags, one per line
        if (pin.tags != null)
            for ((i, tag) in pin.tags!!.withIndex()) {
                tagString += "\u2022 " + tag + if (i == pin.tags!!.size - 1) "" else "\n"
            }
        val tagsDetail = findViewById(R.id.map_detail_tags) as TextView
        // A blank tag string hides both the text and its whole card.
        if(tagString.isBlank()) {
            tagsDetail.visibility = View.GONE
            findViewById<View>(R.id.tags_card).visibility = View.GONE
        } else {
            tagsDetail.text = tagString
        }

        // Setup the google map
        map?.onCreate(null)
        val items = pin.contactInformation
        val list = findViewById(R.id.map_detail_list) as RecyclerView
        list.layoutManager = LinearLayoutManager(context)
        // Contact rows come straight from pin.contactInformation, and each row's data type decides
        // its title, icon and tap action.
        val adapter = object : RecyclerView.Adapter<DetailViewHolder?>() {
            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): DetailViewHolder {
                val v: View = LayoutInflater.from(context)
                    .inflate(R.layout.map_detail_item2, parent, false)
                return DetailViewHolder(v)
            }

            // Holders are reused, so the chevron is made visible again here before the branches
            // below hide it for some types.
            override fun onBindViewHolder(holder: DetailViewHolder, position: Int) {
                val info = items[position]
                val detail = holder.detail
                val name = holder.name

                // Start setup of views
                holder.findViewById<View>(R.id.map_chevron).visibility = View.VISIBLE
                // Phone rows place a call, email rows go through share, and website and Facebook
                // rows open info.data as a link.
                when (info.dataType) {
                    DataType.PHONE -> {
                        holder.title.text = "Phone"
                        holder.icon.setIcon(MaterialDrawableBuilder.IconValue.PHONE)

                        // Always make these "links"
                        holder.itemView.setOnClickListener {
                            mAct.transactionCoordinator.call(info.data)
                        }
                    }
                    DataType.EMAIL -> {
                        holder.title.text = "Email"
                        holder.icon.setIcon(MaterialDrawableBuilder.IconValue.EMAIL)

                        // Always make these "links"
                        holder.itemView.setOnClickListener {
                            mAct.transactionCoordinator.share(info.data)
                        }
                    }
                    DataType.LINK -> {
                        holder.title.text = "Website"
                        holder.icon.setIcon(MaterialDrawableBuilder.IconValue.WEB)

                        // Always make these "links"
                        holder.itemView.setOnClickListener {
                            mAct.transactionCoordinator.openLink(info.data)
                        }
                    }
                    DataType.FACEBOOK -> {
                        holder.title.text = "Facebook"
                        holder.title.setTypeface(null, Typeface.BOLD)
                        holder.icon.setIcon(MaterialDrawableBuilder.IconValue.FACEBOOK)
                        holder.detail.visibility = View.GONE
                        holder.name.visibility = View.GONE
                        holder.findViewById<View>(R.id.map_chevron).visibility = View.GONE

                        // Always make these "links"
                        holder.itemView.setOnClickListener {
                            mAct.transactionCoordinator.openLink(info.data)
                        }
                    }
                    DataType.TWITTER -> {
                        // A new delegate is built on each bind, and a tap runs it with the row's
                        // data.
                        val twitter = SocialMediaDelegate(
                            mAct,
                            "twitterPost", "Twitter", info.data
                        )
                        holder.title.text = "Twitter"
                        holder.title.setTypeface(null, Typeface.BOLD)
                        holder.icon.setIcon(MaterialDrawableBuilder.IconValue.TWITTER)
                        holder.detail.visibility = View.GONE
                        holder.name.visibility = View.GONE
                        holder.findViewById<View>(R.id.map_chevron).visibility = View.GONE
                        holder.itemView.setOnClickListener {
                            twitter.execute()
                        }
                    }
                    else -> {
                        holder.icon.visibility = View.GONE
                        holder.findViewById<View>(R.id.map_chevron).visibility = View.GONE
                        holder.detail.text = info.data

                        holder.detail.setTextColor(Color.WHITE)
                        mAct.updateBGToAppColor(holder.itemView as CardView)
                    }
                }

                // This is for the case where there is a header
                if (info.dataType !== DataType.HEADER) {
                    name.text = info.name
                }

                // Always setup this data for everything
                detail.text = info.data
            }

            override fun getItemViewType(position: Int): Int {
                // The type is the enum ordinal, or -1 when dataType is null. onCreateViewHolder
                // ignores it and inflates the same layout for every row.
                return items[position].dataType?.ordinal ?: -1
            }

            override fun getItemCount(): Int {
                return items.size
            }
        }
        list.adapter = adapter
    }

    private fun setupImagePager(imagePager: ViewPager) {
        imagePager.adapter = object : PagerAdapter() {
            // Each page inflates a container, loads the image's large URL with Glide, and opens it
            // in a dialog when tapped.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.image_container, container, false)
                view.visibility = View.VISIBLE
                val image = view.findViewById(R.id.image) as ImageView
                Glide.with(mAct).load(pin.images[position].large)
                    .into(image)
                image.setOnClickListener { OCVDialog.createImageDialog(mAct, pin.images[position].large) }
                image.visibility = View.VISIBLE
                container.addView(view)
                return view
            }

            override fun getCount(): Int {
                return pin.images.size
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                // The cast requires the root of image_container to be a FrameLayout.
                container.removeView(obj as FrameLayout)
            }

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                // Pages are keyed by the view itself, since instantiateItem returns the view it
                // adds.
                return view === obj
            }
        }
    }

    /**
     * The view fields are filled in bindViews, and reading any of them before that throws.
     */
    inner class DetailViewHolder(itemView: View) : BaseViewHolder(itemView) {
        lateinit var icon: MaterialIconView
        lateinit var detail: TextView
        lateinit var name: TextView
        lateinit var title: TextView
        override fun bindViews() {
            icon = itemView.findViewById(R.id.map_detail_icon)
            detail = itemView.findViewById(R.id.map_text_content)
            name = itemView.findViewById(R.id.map_text_title)
            title = itemView.findViewById(R.id.map_detail_header)
        }

    }

    /**
     * Nothing is handled here, because rows, images and the menu attach their own listeners.
     */
    override fun onClick(v: View) {
    }

    override fun setLayoutID() {
        // The layout that onViewInflated's findViewById lookups expect.
        layoutID = R.layout.map_detail2
    }

    companion object {
        /**
         * Wraps the arguments under the "args" key and attaches the coordinator activity before
         * returning the fragment.
         */
        fun newInstance(
            args: OCVArgs,
            activity: CoordinatorActivity
        ): BaseFragment {
            val fragment =
                MapDetailViewFragment2()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
