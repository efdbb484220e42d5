/*
 * Shows one contact or location from a feed on a single screen. onViewInflated looks up every
 * view, then either binds items already set on the fragment or, through build, parses the feed on
 * a background thread and binds the result on the UI thread. bind picks one OCVItem, fills or
 * hides each section, and geocodes its address on another thread; the map marker is placed by
 * whichever of that thread's UI callback or onMapReady runs second, since both read the shared
 * googleMap and contactLatLng fields. Row and image taps go through onClick to the activity's
 * transaction coordinator or a full-screen image dialog.
 */
package com.norvario.core.features.contacts

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.models.OCVItem
import com.norvario.core.parsers.ContactParser
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import net.steamcrafted.materialiconlib.MaterialMenuInflater
import java.io.IOException
import java.util.Vector
import kotlin.jvm.JvmStatic

class SingleContactFragment : OCVFragment(), OnMapReadyCallback {


    /**
     * Prefix for the Log.d messages written by getLocationFromAddress and onCreateOptionsMenu.
     */
    val TAG = "SingleContactFragment - "

    /**
     * Feed identifier handed to ContactParser.parse in build; read from the "feed" argument in
     * onViewInflated before build runs.
     */
    var feed: String? = null

    //#region UI Components

    var items: Vector<OCVItem>? = null
    /**
     * The item bind chose to display; the save and share menu actions fall back to items[0] while
     * this is still null.
     */
    private var contact: OCVItem? = null
    private var contactMap: MapView? = null
    /**
     * Set only by onMapReady and cleared in onDestroy, so a non-null value means the map can take
     * markers.
     */
    private var googleMap: GoogleMap? = null
    /**
     * Geocoded position of the contact's address, written on the UI thread so onMapReady and the
     * geocoding callback see a consistent value.
     */
    private var contactLatLng: LatLng? = null

    // Card Views
    private var titleCV: CardView? = null
    private var contentCV: CardView? = null
    private var mapHolder: CardView? = null
    private var singleContactIVHolder: CardView? = null

    // Image Views
    private var singleContactIV: ImageView? = null
    private var singleLocationIV: ImageView? = null
    // Linear Layouts
    private var singleLocationTitleHolder: LinearLayout? = null
    private var singleLocationJobTitleHolder: LinearLayout? = null
    private var singleContactHolder: LinearLayout? = null
    private var addressHolder: LinearLayout? = null
    private var websiteHolder: LinearLayout? = null
    private var emailHolder: LinearLayout? = null
    private var phoneHolder: LinearLayout? = null
    private var descriptionHolder: LinearLayout? = null

    // Icons
    private var websiteIcon: ImageView? = null
    private var addressIcon: ImageView? = null
    private var emailIcon: ImageView? = null
    private var phoneIcon: ImageView? = null

    // Text Views
    private var singleContactTitleTV: TextView? = null
    private var singleContactJobTitleTV: TextView? = null
    private var singleLocationTitleTV: TextView? = null
    private var singleLocationJobTitleTV: TextView? = null
    private var descriptionTV: TextView? = null
    private var addressTV: TextView? = null
    private var websiteTV: TextView? = null
    private var emailTV: TextView? = null
    private var faxTV: TextView? = null
    private var phoneTV: TextView? = null

    //#endregion

    //#region Lifecycle

    override fun onViewInflated() {

        // Matched by stopLoading at both exits of bind, including the early return for an empty
        // feed.
        mAct!!.startLoading()

        // Must run before the listeners below, which dereference the holder views with !!.
        initializer()

        feed = arguments!!["feed"] as String?

        addressHolder!!.setOnClickListener(this)
        websiteHolder!!.setOnClickListener(this)
        phoneHolder!!.setOnClickListener(this)
        emailHolder!!.setOnClickListener(this)

        // Items assigned before the view was inflated are shown directly, skipping the parser
        // thread and the 911 popup in build.
        if (items != null) {
            bind()
        } else {
            build()
        }

    }

    /**
     * MapView does not follow the fragment lifecycle by itself, so resume, pause and destroy are
     * forwarded by hand.
     */
    override fun onResume() {
        super.onResume()
        contactMap?.onResume()
    }

    override fun onPause() {
        contactMap?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        contactMap?.onDestroy()
        // Clearing the map here makes a geocoding callback that arrives later skip adding its
        // marker.
        googleMap = null
        super.onDestroy()
    }

    private fun initializer() {
        titleCV = findViewById(R.id.titleCardView)
        contentCV = findViewById(R.id.contentCardView)
        singleContactHolder = findViewById(R.id.singleContactHolder)
        singleContactIVHolder = findViewById(R.id.singleContactIVHolder)
        singleLocationTitleHolder = findViewById(R.id.singleLocationTitleHolder)
        singleLocationJobTitleHolder = findViewById(R.id.singleLocationJobTitleHolder)
        addressHolder = findViewById(R.id.addressHolder)
        websiteHolder = findViewById(R.id.websiteHolder)
        emailHolder = findViewById(R.id.emailHolder)
        phoneHolder = findViewById(R.id.phoneHolder)
        descriptionHolder = findViewById(R.id.descriptionHolder)
        mapHolder = findViewById(R.id.mapHolder)

        singleLocationIV = findViewById(R.id.singleLocationImageView)
        singleContactIV = findViewById(R.id.singleContactImageView)
        singleContactTitleTV = findViewById(R.id.textViewTitle)
        singleContactJobTitleTV = findViewById(R.id.textViewJobTitle)
        singleLocationTitleTV = findViewById(R.id.singleLocationTitleTV)
        singleLocationJobTitleTV = findViewById(R.id.singleLocationJobTitleTV)
        descriptionTV = findViewById(R.id.descriptionTV)
        addressTV = findViewById(R.id.addressTV)
        websiteTV = findViewById(R.id.websiteTV)
        phoneTV = findViewById(R.id.phoneTV)
        emailTV = findViewById(R.id.emailTV)
        faxTV = findViewById(R.id.faxTV)
        addressIcon = findViewById(R.id.addressIcon)
        websiteIcon = findViewById(R.id.websiteIcon)
        emailIcon = findViewById(R.id.emailIcon)
        phoneIcon = findViewById(R.id.phoneIcon)
        // Gets the MapView from the XML layout and creates it
        contactMap = findViewById<MapView>(R.id.contactMapView)
        // The MapView must receive onCreate before getMapAsync; onMapReady is then called later
        // with the map.
        contactMap!!.onCreate(savedInstanceState)
        contactMap!!.onResume()
        contactMap!!.getMapAsync(this)


        // Icon Color
        val color: Int =
            Color.parseColor(arguments!!["primaryColor"] as String?) // Here we define the color
        // The primaryColor argument must be a string Color.parseColor accepts, such as "#RRGGBB",
        // or parseColor throws; the tint is applied to the background of all four row icons.
        addressIcon!!.setBackgroundTintList(ColorStateList.valueOf(color))
        websiteIcon!!.setBackgroundTintList(ColorStateList.valueOf(color))
        emailIcon!!.setBackgroundTintList(ColorStateList.valueOf(color))
        phoneIcon!!.setBackgroundTintList(ColorStateList.valueOf(color))

    }

    fun build() {

        // Shown before parsing starts, so the emergency prompt does not wait for the feed.
        handle911Popup()

        val feedThread = Thread {
            // Lowers the parser thread's priority so parsing competes less with UI work.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND)
            ContactParser.parse(
                null,
                null,
                object : ReturnDelegate<Vector<OCVItem>> {
                    // Runs on the parser thread, hence the hop to the UI thread; a null value is
                    // handled by bind as an empty feed.
                    override fun receive(value: Vector<OCVItem>?) {
                        items = value
                        mAct!!.runOnUiThread { bind() }
                    }
                },
                feed
            )
        }
        feedThread.start()
        mAct!!.networkCoordinator.addThread(feedThread)
    }

    fun bind() {

        // We first want to discern what kind of contact we are dealing with, and handle that as needed.

        val list = items
        // With nothing to show, only the loading indicator is stopped and the layout keeps its
        // default visibility.
        if (list.isNullOrEmpty()) {
            mAct!!.stopLoading()
            return
        }
        // A first item with contactType 1 is skipped when another follows: [A(type 1), B] shows B,
        // [A(type 1)] shows A, and [A(type 0), B] shows A.
        contact = if (list[0].contactType == 1 && list.size > 1) {
            list[1]
        } else {
            list[0]
        }

        // Now we want to organize all of the UI Items together.

        var type: String? = "location"

        // Mode defaults to "location"; singleLocation wins over singlePerson, and with both false
        // the screen stays in location mode.
        if (this.arguments!!["singleLocation"] as Boolean) {
            type = "location"
        } else if (this.arguments!!["singlePerson"] as Boolean) {
            type = "contact"
        }

        //region Image View

        if (contact!!.imageUrls.isNotEmpty()) {
            // Location mode shows the large image and hides the person header block that holds the
            // small portrait.
            if (type == "location") {
                visibilityToggler(singleLocationIV, true)
                visibilityToggler(singleContactHolder, false)
                if (singleLocationIV != null) {
                    Glide.with((mAct as FragmentActivity?)!!)
                        .load(contact!!.imageUrls.firstElement())
                        .into(singleLocationIV!!)
                }
                // Tapping the image opens the full-screen popup through onClick; listeners are
                // only set here, when at least one image URL exists.
                singleLocationIV?.setOnClickListener(this)
            } else if (type == "contact") {
                if (singleContactIV != null) {
                    Glide.with((mAct as FragmentActivity?)!!)
                        .load(contact!!.imageUrls.firstElement())
                        .into(singleContactIV!!)
                }
                singleContactIV?.setOnClickListener(this)
            }
        } else {

            // Without an image, location mode hides the whole title card while contact mode hides
            // only the portrait holder.
            if (type == "location") {
                visibilityToggler(titleCV, false)
            } else if (type == "contact") {
                visibilityToggler(singleContactIVHolder, false)
            }

        }

        //endregion

        //region Name

        if (!contact?.title.isNullOrEmpty()) {
            // In location mode the title moves into the location holder and both person text views
            // are hidden so it is not shown twice.
            if (type == "location") {
                visibilityToggler(singleLocationTitleHolder, true)
                visibilityToggler(singleContactTitleTV, false)
                visibilityToggler(singleContactJobTitleTV, false)
                singleLocationTitleTV?.text = contact?.title
            } else if (type == "contact") {
                singleContactTitleTV?.text = contact?.title
            }

        } else {
            // With no title, only the person title view is hidden, in either mode.
            visibilityToggler(singleContactTitleTV, false)
        }

        //endregion

        //region Job Title

        if (!contact?.jobTitle.isNullOrEmpty()) {
            // Same handling as the title: location mode uses its own holder and hides the person
            // text views.
            if (type == "location") {
                visibilityToggler(singleLocationJobTitleHolder, true)
                visibilityToggler(singleContactTitleTV, false)
                visibilityToggler(singleContactJobTitleTV, false)
                singleLocationJobTitleTV?.text = contact?.jobTitle
            } else if (type == "contact") {
                singleContactJobTitleTV?.text = contact?.jobTitle
            }
        } else {
            visibilityToggler(singleContactJobTitleTV, false)
        }

        //endregion

        //region Description

        if (!contact?.description.isNullOrEmpty()) {
            descriptionTV?.text = contact?.description
        } else {
            // Hiding the holder rather than the text view also removes the section's surrounding
            // layout.
            visibilityToggler(descriptionHolder, false)
        }

        //endregion

        //region Address

        if (!contact?.address.isNullOrEmpty()) {
            // The raw address text is shown at once; the map marker follows only after geocoding
            // succeeds.
            addressTV?.text = contact?.address
            // Geocoding runs on a background thread. The marker is added here if the map is
            // already ready, otherwise onMapReady adds it.
            val address = contact?.address
            // The activity is captured here so the background thread does not read the fragment's
            // field.
            val act = mAct!!
            Thread {
                // Geocoder lookups can block on the network, so this call stays off the UI thread.
                val latLng: LatLng? = getLocationFromAddress(act, address)
                act.runOnUiThread {
                    contactLatLng = latLng
                    // When the map is not ready yet, only contactLatLng is stored and onMapReady
                    // later places the marker from it.
                    if (googleMap != null && latLng != null) {
                        googleMap!!.addMarker(MarkerOptions().position(latLng))
                        // Zoom 15 frames the area around the single marker.
                        googleMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
                    }
                }
            }.start()
        } else {
            // Without an address the map card is hidden too, so the map never appears without a
            // position to show.
            visibilityToggler(addressHolder, false)
            visibilityToggler(mapHolder, false)
        }

        //endregion

        //region Website

        if (!contact?.url.isNullOrEmpty()) {
            websiteTV?.text = contact?.url
        } else {
            visibilityToggler(websiteHolder, false)

        }

        //endregion

        //region Email

        if (!contact?.email.isNullOrEmpty()) {
            emailTV?.text = contact?.email
        } else {
            visibilityToggler(emailHolder, false)
        }

        //endregion

        //region Phone

        if (!contact?.phone.isNullOrEmpty()) {
            phoneTV?.text = contact?.phone
        } else {
            visibilityToggler(phoneHolder, false)
        }

        //endregion


        //region Fax

        if (!contact?.faxNumber.isNullOrEmpty()) {
            // For example a faxNumber of "555-0100" is displayed as "Fax: 555-0100".
            val faxNumber: String = "Fax: ${contact?.faxNumber}"
            faxTV?.text = faxNumber
        } else {
            visibilityToggler(faxTV, false)
        }

        //endregion

        mAct!!.runOnUiThread {
            val llm = LinearLayoutManager((mAct as Context?)!!)
            llm.isSmoothScrollbarEnabled = true
        }

        // Called from bind, so both the cached-items path and the parser callback end the loading
        // state here.
        mAct!!.stopLoading()

    }

    /**
     * A helper function that helps us toggle visibility of different variables depending on what data we are showing.
     *
     * @param v               The view we are toggling
     * @param togglePositive  Whether or not we toggle the view to be visible or not visible
     */
    private fun visibilityToggler(v: View?, togglePositive: Boolean) {
        // Null views are ignored; GONE is used rather than INVISIBLE so hidden rows take no space
        // in the layout.
        if (v != null) {
            if (togglePositive) {
                v.visibility = View.VISIBLE
            } else {
                v.visibility = View.GONE
            }
        }
    }


    /**
     * Handles an onClick Event for this view.
     *
     * @param v The View that was clicked.
     */
    override fun onClick(v: View?) {
        // Each row acts on the text bind wrote into its view, so what the user sees is what gets
        // dialed, opened or mailed.
        when (v?.id) {
            R.id.addressHolder -> mAct!!.transactionCoordinator.getDirections(
                addressTV!!.text as String
            )
            R.id.websiteHolder -> mAct!!.transactionCoordinator.openLink(websiteTV!!.text as String)
            R.id.phoneHolder -> mAct!!.transactionCoordinator.call(phoneTV!!.text as String)
            R.id.emailHolder -> mAct!!.transactionCoordinator.email(emailTV!!.text as String)
            // Both image views show the first image URL; their listeners are only attached when
            // imageUrls is non-empty, so index 0 exists.
            R.id.singleContactImageView, R.id.singleLocationImageView -> {
                val contact = contact
                if (contact != null) {
                    showImagePopup(contact.imageUrls[0])
                }
            }
        }
    }

    // Full screen image popup

    private fun showImagePopup(imageUrl: String) {

        // The dialog uses the OCVDefaultDialog style and the shared image popup layout, with a
        // close button that dismisses it.
        val dialog = Dialog(
            mAct as Context,
            R.style.OCVDefaultDialog
        )

        val view: View =
            LayoutInflater.from(mAct as Context).inflate(R.layout.faq_image_popup, null, false)

        val closeBtn = view.findViewById<FloatingActionButton>(R.id.blog_image_close)
        val photoView = view.findViewById<PhotoView>(R.id.blog_image_webview)

        closeBtn.setOnClickListener { dialog.dismiss() }

        Glide.with(mAct as FragmentActivity)
            .load(imageUrl)
            .into(photoView)

        dialog.setContentView(view)

        // The current window attributes are copied and widened to fill the screen, then applied
        // after show().
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog.show()
        dialog.window?.attributes = lp
    }

    /**
     * Looks up the coordinates of an address.
     *
     * @param context The context that we are in.
     * @param strAddress The address we are providing.
     * @return A LatLng object that represents the location of the address, or null if it can't be found
     */
    private fun getLocationFromAddress(context: Context, strAddress: String?): LatLng? {
        // Returns null when the address is null, when no match is found, or when the lookup throws
        // IOException.
        val coder = Geocoder(context)
        var address: List<Address>?
        var p1: LatLng? = null
        try {
            if (strAddress == null) {
                return null
            }
            // Up to five candidates are requested, but only the first match is used.
            address = coder.getFromLocationName(strAddress, 5)
            if (address.isNullOrEmpty()) {
                return null
            }
            val location: Address = address[0]
            p1 = LatLng(location.latitude, location.longitude)
        } catch (ex: IOException) {
            ex.printStackTrace()
            Log.d(TAG, "getLocationFromAddress(): $ex")
        }
        return p1
    }

    // Will get called when map is initially loaded
    override fun onMapReady(map: GoogleMap) {
        // Runs on the UI thread, the same thread the geocoding callback uses, so only one of the
        // two paths finds both values set and adds the marker.
        googleMap = map
        // The map is resumed again once the map object is available.
        contactMap!!.onResume()

        // contactLatLng is still null if geocoding has not finished yet. In that case bind()
        // places the marker and positions the camera itself.
        val lng: LatLng? = contactLatLng
        if (lng != null) {
            googleMap!!.addMarker(MarkerOptions().position(lng))
            googleMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(lng, 15f))
        }
    }

    //#endregion

    //#region Overrides

    override fun setLayoutID() {
        // Layout inflated for this fragment; its view IDs are the ones looked up in initializer.
        layoutID = R.layout.contacts_single_frag

    }

    //#endregion

    //#region Static Creator

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            // The OCVArgs are stored as a serializable under the "args" key, and the coordinator
            // activity is attached before the fragment is returned.
            val frag: BaseFragment = SingleContactFragment()
            frag.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            frag.setArguments(bundle)

            return frag
        }
    }

    //#endregion

    //#region Menu

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true)

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        try {
            val value = TypedValue()
            // Reads the theme's foregroundColor so the menu icons are tinted to match it.
            mAct!!.theme.resolveAttribute(R.attr.foregroundColor, value, true)
            val color = value.data
            val menuInflater =
                MaterialMenuInflater.with(getContext()!!).setDefaultColor(color)
            menuInflater.inflate(R.menu.menu_single_contact, menu)

            val menuClickListener =
                MenuItem.OnMenuItemClickListener { menuItem ->
                    when (menuItem.itemId) {
                        R.id.menu_single_contacts_save -> {
                            // Save Contact
                            val contactToSave: OCVItem = contact ?: items!![0]
                            mAct!!.transactionCoordinator.addContact(contactToSave)
                        }
                        R.id.menu_single_contacts_share -> {
                            // Share contact
                            val contactToShare: OCVItem = contact ?: items!![0]
                            mAct!!.transactionCoordinator.shareContact(contactToShare)
                        }
                    }
                    // Returning false leaves the event unconsumed, so other menu handling can
                    // still see it.
                    false
                }

            menu.findItem(R.id.menu_single_contacts_save)
                .setOnMenuItemClickListener(menuClickListener)
            menu.findItem(R.id.menu_single_contacts_share)
                .setOnMenuItemClickListener(menuClickListener)

        } catch (exc: Exception) {
            // Any failure while building the menu is only logged, which can leave the items
            // without listeners.
            Log.d(TAG, "onCreateOptionsMenu(): $exc")
        }
    }

    //#endregion

    // #region 911

    private fun handle911Popup() {
        // The prompt appears only when the "911popup" argument is present and true.
        if (arguments!!.containsKey("911popup")) {
            val popupFeed = arguments!!["911popup"] as Boolean
            if (popupFeed) {
                // If another OCVDialog is already showing, the 911 alert waits for its dismissal
                // so two dialogs are not stacked; this replaces that dialog's existing dismiss
                // listener.
                if (OCVDialog.currentDialog != null && OCVDialog.currentDialog.isShowing) {
                    OCVDialog.currentDialog
                        .setOnDismissListener { // The user will be able to call 911 if they need to here.
                            OCVDialog.createAlertDialog(
                                mAct!!,
                                "In case of an emergency please call 911.",
                                "Call 911",
                                "Close"
                            ) {
                                mAct!!.transactionCoordinator.call("911")
                            }
                        }
                } else {
                    // With no dialog showing, the alert appears at once; choosing "Call 911"
                    // passes that number to the transaction coordinator's call action.
                    OCVDialog.createAlertDialog(
                        mAct!!,
                        "In case of an emergency please call 911.",
                        "Call 911",
                        "Close"
                    ) {
                        mAct!!.transactionCoordinator.call("911")
                    }
                }
            }
        }
    }

    // #endregion
}
