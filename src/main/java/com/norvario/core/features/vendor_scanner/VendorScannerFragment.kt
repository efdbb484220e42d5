package com.norvario.core.features.vendor_scanner

import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Environment
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.SectionIndexer

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.QuickTextWatcher
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.dialog.DialogItem
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.models.OCVItem
import com.norvario.core.models.VendorScannerFeed
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import com.norvario.core.utility.StringArrayListMoshiAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonEncodingException
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import de.klimek.scanner.ScannerView

import `in`.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView

import java.io.File
import java.io.FileWriter
import java.util.Arrays
import java.util.Locale
import java.util.Vector

import net.steamcrafted.materialiconlib.MaterialIconView
import net.steamcrafted.materialiconlib.MaterialMenuInflater

/**
 * This class is responsible for displaying a list of vendors. The user has the ability to scan vendor badges using the camera for
 *   an easy way to add vendors. Vendor additions, edits and deletions are cached.
 */
class VendorScannerFragment : OCVFragment() {

    // Adapter backing the vendor recycler.
    private lateinit var adapter: BaseAdapter<VendorItemHolder, VendorItem>

    /**
     * Vector storing all of the vendor objects (VendorItems) for the current event.
     */
    var rawVendors: Vector<VendorItem> = Vector()

    /**
     * Vector storing all of the vendor objects (VendorItem) for the displayed list. This list will differ from vendors since it will
     *      contain header objects for each starting letter.
     */
    var vendorItems: Vector<VendorItem> = Vector()

    /**
     * Vector storing all of the letters that will need to display a header for them.
     */
    var headerLetters: Vector<String> = Vector()

    /**
     * Vector storing the vendor items that match the current search text.
     */
    var filteredItems: Vector<VendorItem> = Vector()

    // Main recycler for the contents of this page.
    val recyclerView: IndexFastScrollRecyclerView by lazy { findViewById(R.id.vendor_recycler) as IndexFastScrollRecyclerView }

    // Search field used to filter the list.
    val search: EditText by lazy { findViewById(R.id.search) as EditText }

    /**
     * Generates a ViewHolder to hold the views for a RecyclerView header or item.
     */
    class VendorItemHolder(itemView: View) :
        BaseViewHolder(itemView) {
        var name: AppCompatTextView? = null
        var title: AppCompatTextView? = null
        var address: AppCompatTextView? = null
        var phone: AppCompatTextView? = null
        var email: AppCompatTextView? = null
        var image: ImageView? = null
        var imageCard: CardView? = null
        var notes: AppCompatTextView? = null
        var card: CardView? = null

        override fun bindViews() {
            // Some objects will be null if the item is a header.
            name = findViewById(R.id.vendor_item_name) as AppCompatTextView?
            title = findViewById(R.id.vendor_item_title) as AppCompatTextView?
            address = findViewById(R.id.vendor_item_address) as AppCompatTextView?
            phone = findViewById(R.id.vendor_item_phone) as AppCompatTextView?
            email = findViewById(R.id.vendor_item_email) as AppCompatTextView?
            image = findViewById(R.id.vendor_item_image) as ImageView?
            imageCard = findViewById(R.id.vendor_item_image_card) as CardView?
            notes = findViewById(R.id.vendor_item_note) as AppCompatTextView?
            card = findViewById(R.id.vendor_item) as CardView?
        }
    }

    /**
     * Callback function that allows the content of the fragment to be created.
     */
    override fun onViewInflated() {
        // Paired with stopLoading at the end of bind.
        mAct.startLoading()

        // Check the cache for records.
        if ((mAct.transactionCoordinator.load("Vendor Scanner", "Vendors")) != null) {
            // When nothing is cached, rawVendors stays an empty Vector.
            rawVendors =
                mAct.transactionCoordinator.load("Vendor Scanner", "Vendors") as Vector<VendorItem>
        }

        // Sort the list of vendors and then create a new sorted list of the actual objects that will make up a ListView item.
        sortVendorList()
        // Fills vendorItems in place before bind hands it to the adapter; later rebuilds clear and
        // refill the same Vector rather than replacing it.
        getVendorItemsFromRawVendors()

        // Assign listeners
        (findViewById(R.id.manually_add_button) as Button)
            .setOnClickListener {
                OCVDialog.createVendorDialog(object : ReturnDelegate<VendorItem> {
                    override fun receive(value: VendorItem?) {
                        if (value != null) {
                            rawVendors.add(value)
                        }
                        onListUpdated()
                    }
                }, mAct, VendorItem(), true)
            }
        (findViewById(R.id.scan_button) as Button).setOnClickListener(View.OnClickListener {
            // Make sure we have permission to use the camera.
            if (!mAct.permissionCoordinator.requestPermissionWithForce(37)) {
                // When the permission is not granted at click time, the click does nothing
                // further.
                return@OnClickListener
            }

            // Create a dialog that contains the scanner instance. This dialog makes the focus on the camera bigger and more obvious
            // as well making the scanner dismiss-able.
            val scanDialog = Dialog(mAct, R.style.OCVAlertDialog)
            val layout = LayoutInflater.from(mAct).inflate(R.layout.scan_button, null, false)
            (layout.findViewById(R.id.booth_scanner_dismiss) as MaterialIconView).setOnClickListener { scanDialog.dismiss() }
            val scanner = layout.findViewById(R.id.vendor_scanner_camera) as ScannerView
            scanDialog.setContentView(layout)
            scanDialog.show()
            // The decoded callback is called when the scanner has detected and correctly
            // decoded a barcode.
            scanner.setOnDecodedCallback { input ->
                try {
                    // If this succeeds the json was successfully transformed into a VendorScannerFeed.
                    val singleVendorFeed = getVendorFeed(input)
                    // Clean up the UI and run the rest of the callback.
                    scanDialog.dismiss()
                    // We then use the vendorFeedCreator method to change a vendorscanner object into the internal VendorItem representation.
                    // We change this representation because that is what we use to generate the actual listViews Items.
                    val newvendor = vendorFeedCreator(singleVendorFeed)
                    rawVendors.add(newvendor)
                    onListUpdated()
                } catch (exception: JsonEncodingException) {
                    // The dialog is dismissed only after a successful parse, so after a malformed
                    // code it stays open for another scan (a code without a name closes it).
                    // Malformed or incomplete codes show a toast here.
                    mAct.displayToast("Invalid Code")
                    return@setOnDecodedCallback
                } catch (exception: JsonDataException) {
                    mAct.displayToast("Invalid Code")
                } catch (exception: NullPointerException) {
                    mAct.displayToast("Invalid Code")
                }
            }
            // Scanning starts only after the dialog is shown and the decode callback is set.
            scanner.startScanning()
        })
        bind()
    }

    /**
     * Initial callback used to get the base layout for the fragment. This also allows the menu to be inflated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Here we are inflating the options menu and assigning colors and click listeners.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // We first get a hold of the on-time assigned value for the 'foregroundColor' theme attribute.
        val typedValue = TypedValue()
        // resolveRefs is true so data holds the final color value rather than a resource
        // reference.
        mAct.theme.resolveAttribute(R.attr.foregroundColor, typedValue, true)
        val foregroundColor = typedValue.data

        // We can then use the inflater interface to inflate our menu by setting the color of the inflater and inflating our menu XML.
        MaterialMenuInflater.with(context)
            .setDefaultColor(foregroundColor)
            .inflate(R.menu.menu_vendor_scanner, menu)

        // Assign the click listeners directly to each object.
        menu.findItem(R.id.menu_clear_all).setOnMenuItemClickListener {
            // When clearing all of the vendors we must ask the user for confirmation because it is a scary action.
            OCVDialog.createConfirmClearAllDialog(mAct, object : ReturnDelegate<Boolean> {
                override fun receive(value: Boolean?) {
                    if (value == true) {
                        // Clearing also caches the now empty list through onListUpdated.
                        rawVendors.clear()
                        onListUpdated()
                    }
                }
            })
            true
        }
        menu.findItem(R.id.menu_share).setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener {
            // We are going to share a CSV file since that is the most normal kind of file that people expect when they think about
            // importing/exporting generic data.

            // We must now do file IO by using the app context which will give us an external file location we can insert into.
            val mExternalStorageDirectory = context!!.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
            val root = mExternalStorageDirectory!!.absolutePath
            val exportFile = File(root + File.separator + "Exported_Vendors.csv")
            // FileWriter without append overwrites any earlier export at the same path.
            val fileWriter = FileWriter(exportFile)
            // Write the CSV header row.
            fileWriter.append("Name, Job Title, Address, Phone, Email, Notes\n")
            // To do this we can use the internal toStringCSV method from our objects, this uses the raw Vendor objects and not the list objects.
            for (vendor in rawVendors) {
                fileWriter.append(vendor.toStringCSV() + "\n")
            }
            fileWriter.flush()
            fileWriter.close()

            // We should open a sharing intent for the file that we have just created/written to.
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/csv"
            sharingIntent.putExtra(
                Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(
                    mAct,
                    mAct.getPackageName().toString() + ".provider",
                    exportFile
                )
            )
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...")
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "Sharing File...")
            // Lets the receiving app read the content URI without holding a storage permission
            // itself.
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(sharingIntent, "Share File"))
            true
        })
    }

    /**
     * This method needs to bind all of the views to the objects in the object list. After all of this has been completed then we
     * can assign views to the layout manager and adapter. We can then use those to properly display the data to the user.
     */
    private fun bind() {
        val linearLayoutManager = LinearLayoutManager(mAct)
        linearLayoutManager.isSmoothScrollbarEnabled = true
        recyclerView.layoutManager = linearLayoutManager

        adapter = VendorAdapter(mAct, recyclerView, vendorItems)
        // We can make use of the inner classes text watcher abbreviator to create a very quick text listener.
        // Every time the text updates this onTextUpdated callback will be used.
        search.addTextChangedListener(object : QuickTextWatcher() {
            override fun onTextUpdated(text: String) {
                // Lowercased with the same locale inFilter applies to the fields, so matching is
                // case-insensitive.
                adapter.filter(text.lowercase(Locale.ENGLISH))
            }
        })

        // Set the recycler header text colors using the built in method calls.
        recyclerView.setTypeface(Typeface.DEFAULT_BOLD)
        recyclerView.setIndexBarColor(R.color.gray)
        // Index bar text is black on the dark theme and white otherwise.
        recyclerView.setIndexBarTextColor(if (mAct.useDarkTheme()) "#000000" else "#ffffff")
        mAct.stopLoading()
    }

    /**
     * This inner class contains all of the logic required to bind the views and objects for the RecyclerView.
     */
    private inner class VendorAdapter(
        activity: CoordinatorActivity,
        view: IndexFastScrollRecyclerView,
        vector: Vector<VendorItem>
    ) : SectionIndexer,
        BaseAdapter<VendorItemHolder, VendorItem>(activity, view, vector, -9999) {
        /**
         * Used index arrays to display the correct sections for the recycler header.
         */
        private var mSectionPositions: ArrayList<Int>? = null

        /**
         * This runs a custom filter for the vendor list items. We filter on most fields in the VendorItem class.
         */
        override fun inFilter(item: VendorItem?, filter: String?): Boolean {
            // filter is expected to arrive already lowercased, and null fields are skipped.
            // Example: typing "SMI" becomes "smi", which matches the name "Smith".
            val filterList = Arrays.asList(
                item!!.name,
                item.title,
                item.address,
                item.phone,
                item.email,
                item.notes
            )
            for (filterItem in filterList) {
                if (filterItem != null && filterItem.lowercase(Locale.ENGLISH).contains(filter!!)) {
                    return true
                }
            }
            return false
        }

        /**
         * This is just to inflate the layout views so they can be used to bind data.
         */
        override fun instantiateViewHolder(parent: ViewGroup?, viewType: Int): VendorItemHolder {
            val holder: VendorItemHolder
            val inflater = LayoutInflater.from(mAct)
            // View type 0 is a vendor card and anything else is a header, matching the values
            // getItemViewType returns.
            if (viewType == 0) {
                val item = inflater.inflate(R.layout.vendor_scanner_item, parent, false)
                holder = VendorItemHolder(item)
                // Holders are marked non-recyclable, so each one is dropped rather than pooled
                // after it leaves the screen.
                holder.setIsRecyclable(false)
                return holder
            } else {
                val header = inflater.inflate(R.layout.vendor_scanner_header, parent, false)
                holder = VendorItemHolder(header)
                holder.setIsRecyclable(false)
                return holder
            }
        }

        override fun getItemViewType(i: Int): Int {
            // This determines the actual thing that should be displayed taking into account if we are filtering anything
            // and what object we would be going to display before doing anything.
            return if (search.text != null && search.text.toString() != "") {
                filteredItems.clear()
                for (vendor in vendorItems) {
                    if (inFilter(vendor, search.text.toString().lowercase(Locale.ENGLISH))) {
                        filteredItems.add(vendor)
                    }
                }
                if (filteredItems[i].header) {
                    1
                } else {
                    0
                }
            } else {
                if (vendorItems[i].header) {
                    1
                } else {
                    0
                }
            }
        }

        /**
         * We bind the data to our ViewHolder view objects and create/assign the correct listeners so
         * different action dialogs can be shown when the user interacts with the ListView item.
         */
        override fun onBind(holder: VendorItemHolder?, item: VendorItem?, position: Int) {
            // We can set the title of the object no matter if it is a fully object detail or not.
            holder!!.name!!.text = item!!.name
            if (getItemViewType(position) == 0) {
                // We must do the same null or empty checks for all of the other object details.
                // We have to also make sure to set each for them the view as visible or invisible depending on if it actually
                // has a value to show or not.
                if (item.title != null && item.title != "") {
                    holder.title!!.visibility = View.VISIBLE
                    holder.title!!.text = "Job Title: " + item.title
                } else {
                    holder.title!!.visibility = View.GONE
                }
                if (item.address != null && item.address != "") {
                    holder.address!!.visibility = View.VISIBLE
                    holder.address!!.text = "Address: " + item.address
                } else {
                    holder.address!!.visibility = View.GONE
                }
                if (item.phone != null && item.phone != "") {
                    holder.phone!!.visibility = View.VISIBLE
                    holder.phone!!.text = "Phone: " + item.phone
                } else {
                    holder.phone!!.visibility = View.GONE
                }
                if (item.email != null && item.email != "") {
                    holder.email!!.visibility = View.VISIBLE
                    holder.email!!.text = "Email: " + item.email
                } else {
                    holder.email!!.visibility = View.GONE
                }
                if (item.notes != null && item.notes != "") {
                    holder.notes!!.visibility = View.VISIBLE
                    holder.notes!!.text = "Note: " + item.notes
                } else {
                    holder.notes!!.visibility = View.GONE
                }
                // We use glide like usual for the image.
                if (item.imageFilePath != null && item.imageFilePath != "") {
                    // The image card and image are shown or hidden together.
                    holder.imageCard!!.visibility = View.VISIBLE
                    holder.image!!.visibility = View.VISIBLE
                    Glide.with(mAct)
                        .load(item.imageFilePath)
                        .into(holder.image!!)
                } else {
                    holder.imageCard!!.visibility = View.GONE
                    holder.image!!.visibility = View.GONE
                }
                // We need to create the dialog list for the card when it is clicked.
                // This list has every possible options but will shrink and deflate depending on the actual contents.
                val dialogVector = Vector<DialogItem>()
                dialogVector.add(DialogItem("Edit Entry") {
                    // Use the item directly here.
                    // We will create a vendor dialog again and check for updated values.
                    OCVDialog.createVendorDialog(object : ReturnDelegate<VendorItem> {
                        override fun receive(value: VendorItem?) {
                            onListUpdated()
                        }
                    }, mAct, item, false)
                })
                holder.imageCard!!.setOnClickListener(View.OnClickListener {
                    // Make sure we have permissions to use the image and if we do then open a dialog that will
                    // inflate the image and show it.
                    if (!mAct.permissionCoordinator.requestPermission(59)) {
                        return@OnClickListener
                    }
                    OCVDialog.createImageDialog(mAct, items.get(holder.getAdapterPosition()).imageFilePath)
                })
                dialogVector.add(DialogItem("Add Note") {
                    // Just like the create dialog, this submits the vendor and asks for a note.
                    OCVDialog.createVendorNoteDialog(object : ReturnDelegate<VendorItem> {
                        override fun receive(value: VendorItem?) {
                            onListUpdated()
                        }
                    }, mAct, item)
                })
                dialogVector.add(DialogItem("Add Image") {
                    // This will create a dialog that first asks the user if they want to add an image
                    // from the gallery or take a picture with the camera.
                    mAct.transactionCoordinator.askForImageTake(
                        object : ReturnDelegate<String> {
                            override fun receive(value: String?) {
                                item.imageFilePath = value
                                onListUpdated()
                            }
                        }
                    )
                })
                // Check if we can use values for the call and email options.
                if (item.phone != null && item.phone != "") {
                    dialogVector.add(DialogItem("Call") { mAct.transactionCoordinator.call(item.phone) })
                }
                if (item.email != null && item.email != "") {
                    dialogVector.add(DialogItem("Email") { mAct.transactionCoordinator.email(item.email) })
                }
                // The contact is built from the item's values at bind time. Later edits still
                // reach it because onListUpdated rebinds every row.
                val objectToSave = OCVItem()
                objectToSave.setTitle(item.name)
                if (item.title != null && item.title != "") {
                    objectToSave.setJobTitle(item.title)
                }
                if (item.phone != null && item.phone != "") {
                    objectToSave.setPhone(item.phone)
                }
                if (item.email != null && item.email != "") {
                    objectToSave.setEmail(item.email)
                }
                if (item.address != null && item.address != "") {
                    objectToSave.setAddress(item.address)
                }
                dialogVector.add(DialogItem("Add Contact") { mAct.transactionCoordinator.addContact(objectToSave) })
                dialogVector.add(DialogItem("Share Contact") { mAct.transactionCoordinator.shareContact(objectToSave) })
                dialogVector.add(DialogItem("Remove Entry") {
                    // We create a confirm delete dialog that will delete the record or not depending on the result
                    // of the confirmation.
                    OCVDialog.createConfirmDeleteDialog(mAct, object : ReturnDelegate<Boolean> {
                        override fun receive(value: Boolean?) {
                            if (value == true) {
                                // Removes the first element equal to item, then caches and
                                // rebuilds the displayed list.
                                rawVendors.remove(item)
                                onListUpdated()
                            }
                        }
                    })
                })
                val dialogItems = dialogVector.toTypedArray()
                holder.card!!.setOnClickListener(View.OnClickListener {
                    OCVDialog.createDialog(
                        mAct,
                        OCVArgs(SerialPair("title", holder.name!!.text.toString())),
                        false,
                        *dialogItems
                    )
                })
            }
        }

        override fun getSections(): Array<String> {
            // Sections are built from the unfiltered vendorItems. Every first character that is
            // not a letter maps to "#", and each section records the index of its first row, which
            // is its header. Example: "#", "3M", "A", "Alice" give sections "#", "A" at positions
            // 0 and 2.
            val sections = ArrayList<String>(30)
            mSectionPositions = ArrayList(30)
            for (i in 0 until vendorItems.size) {
                val section = vendorItems[i].name[0].toString().uppercase(Locale.getDefault())
                val start = if (Character.isLetter(vendorItems[i].name[0])) section else "#"
                if (!sections.contains(start)) {
                    sections.add(start)
                    mSectionPositions!!.add(i)
                }
            }
            return sections.toTypedArray()
        }

        override fun getPositionForSection(sectionIndex: Int): Int {
            // mSectionPositions is filled only by getSections, so this throws if called before it.
            // sectionIndex must be below the number of sections returned.
            return mSectionPositions!![sectionIndex]
        }

        override fun getSectionForPosition(position: Int): Int {
            // Not used for this RecyclerView Adapter.
            return 0
        }
    }

    /**
     * This is a simple common method that has all of the reflection logic required to convert JSON
     * into an actual object. Called when a scanned code has been decoded.
     */
    private fun getVendorFeed(json: String): VendorScannerFeed {
        // This is our basic implementation of a Moshi JSON Handler object.
        // This allows us to instantiate a moshi object and even do some custom useful things like
        // custom strings or collection adapters.
        val moshi = Moshi.Builder().add(StringArrayListMoshiAdapter())
            .add(KotlinJsonAdapterFactory())
            .build()
        val adapter = moshi.adapter(VendorScannerFeed::class.java)
        val vendorFeed = adapter.fromJson(json)!!
        return vendorFeed
    }

    /**
     * Method that allows our object transformation to happen. This is to convert
     * vendor feeds into regular vendor items.
     */
    private fun vendorFeedCreator(singleVendorFeed: VendorScannerFeed): VendorItem {
        val newVendor = VendorItem()
        // A feed without a name throws here. The name must also be non-empty for sorting and
        // header building.
        newVendor.name = singleVendorFeed.name!!
        if (singleVendorFeed.jobTitle != null) {
            newVendor.title = singleVendorFeed.jobTitle
        }
        // County takes precedence over state. Example: county "Lake" gives the address "Lake
        // county " with a trailing space. With neither present the address is "", and the address
        // row stays hidden.
        if (singleVendorFeed.county != null) {
            newVendor.address = singleVendorFeed.county + " county "
        } else {
            newVendor.address = "" + (if (singleVendorFeed.state != null) singleVendorFeed.state else "")
        }
        if (singleVendorFeed.workPhone != null) {
            newVendor.phone = singleVendorFeed.workPhone
        }
        if (singleVendorFeed.workEmail != null) {
            newVendor.email = singleVendorFeed.workEmail
        }
        return newVendor
    }

    /**
     * Runs all of the items that need to be updated to update the displayed list. This includes caching, sorting, and adapter updates.
     */
    fun onListUpdated() {
        // Order matters here: sort before rebuilding headers, and rebuild before notifying the
        // adapter. adapter is only set in bind, so this must not run before onViewInflated has
        // finished.
        cacheVendors()
        sortVendorList()
        getVendorItemsFromRawVendors()
        adapter.notifyDataSetChanged()
    }

    /**
     * Simply caches the list. This does no sorting.
     */
    private fun cacheVendors() {
        mAct.transactionCoordinator.cache("Vendor Scanner", "Vendors", rawVendors)
    }

    /**
     * This sorts the raw vendors by name, placing names that do not start with a letter first.
     */
    private fun sortVendorList() {
        // Use the in-built sort feature to sort the list of vendors.
        rawVendors.sortWith(object : Comparator<VendorItem> {
            override fun compare(a: VendorItem, b: VendorItem): Int {
                // Names whose first character is not a letter sort before all letter names. The
                // rest compare case-insensitively by their uppercased form, so "bob", "3M",
                // "Alice" sort to "3M", "Alice", "bob".
                return if (!Character.isLetter(a.name[0]) && Character.isLetter(b.name[0])) {
                    -1
                } else if (Character.isLetter(a.name[0]) && !Character.isLetter(b.name[0])) {
                    1
                } else {
                    a.name.uppercase(Locale.getDefault())
                        .compareTo(b.name.uppercase(Locale.getDefault()))
                }
            }
        })
    }

    /**
     * This method takes all of the raw vendors and creates the actual vendor list that they should represent,
     * including the header objects.
     */
    private fun getVendorItemsFromRawVendors() {
        // Clear the contents first so we don't duplicate items on cache.
        vendorItems.clear()
        headerLetters.clear()
        for ((i, vendor) in rawVendors.withIndex()) {
            // For every vendor check if it first letter is not equal to the previous vendors first letter.
            // If it is not then we need an extra header object that will represent this header before being displayed.
            if (i == 0 || Character.toUpperCase(rawVendors[i].name[0]) != Character.toUpperCase(rawVendors[i - 1].name[0])) {
                // This first letter is the section header and is the first letter of the following items.
                // This ensures vendors starting with non-letters come before any letter ones under a single # header.
                if (!Character.isLetter(vendor.name[0])) {
                    // Vendors with different non-letter starts, such as "3M" and "7up", each reach
                    // this branch, but only one "#" header is kept at the front. Example: "3M",
                    // "7up", "Alice", "amy", "bob" become "#", "3M", "7up", "A", "Alice", "amy",
                    // "B", "bob".
                    if (vendorItems.isEmpty() || vendorItems[0].name != "#") {
                        vendorItems.add(0, VendorItem("#", true))
                        headerLetters.add(0, "#")
                    }
                } else {
                    // Finally we can make sure that each case is just the capitalized version, since we have capitalized and non-capitalized.
                    val headerLetter =
                        rawVendors[i].name[0].toString()
                            .uppercase(Locale.getDefault())
                    // We must convert from a char to a string and so all are capitalized.
                    vendorItems.add(VendorItem(headerLetter, true))
                    headerLetters.add(headerLetter)
                }
            }
            vendorItems.add(vendor)
        }
    }

    /**
     * Companion object (static fields/final) that allows access to the newInstance method.
     */
    companion object {
        /**
         * Lets Java callers use VendorScannerFragment.newInstance without the Companion qualifier.
         */
        @JvmStatic
        /**
         * Static fragment loader that is used to convert the arguments and activity into a
         * single instantiated BaseFragment object that we will use to control activity flow.
         */
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment: BaseFragment = VendorScannerFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            // Arguments are stored under the "args" key.
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    /**
     * Determines what layout will be displayed on instantiation.
     */
    override fun setLayoutID() {
        layoutID = R.layout.vendor_scanner_frag
    }

    /**
     * Required method.
     */
    override fun onClick(v: View) {}
}
