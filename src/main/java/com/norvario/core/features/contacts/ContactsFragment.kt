/*
 * Shows a searchable list of contacts loaded from a feed. Each row opens an action menu built from
 * whichever fields the contact has. build() starts a background thread that parses the feed. On
 * success it caches the result and, when the "directory" argument is on, sorts the contacts and
 * inserts letter header rows with a matching section map for the fast scroller. On failure it
 * falls back to the cached copy. bind() then creates a ContactsAdapter whose view type (0 contact,
 * 1 header) picks the row layout, and whose onBind sizes and fills each row's menu.
 */
package com.norvario.core.features.contacts

import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Process
import android.util.Log
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SectionIndexer
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.QuickTextWatcher
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.components.ContactIconView
import com.norvario.core.dialog.DialogItem
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.error.OCVLog
import com.norvario.core.models.OCVItem
import com.norvario.core.parsers.ContactParser
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.OCVSnackbarPackage
import com.norvario.core.utility.SerialPair
import java.util.Collections
import java.util.Locale
import java.util.Vector
import net.steamcrafted.materialiconlib.MaterialDrawableBuilder
import net.steamcrafted.materialiconlib.MaterialIconView
import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator
import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller

/**
 * Many behaviours here are switched by fragment arguments ("bio", "iconCard", "directory",
 * "hasSearch", "911popup") and by entries in the subtypes list, so the same fragment serves
 * several row styles.
 */
class ContactsFragment : OCVFragment() {
    var recyclerView: RecyclerView? = null
    var search: EditText? = null
    /**
     * Maps the first character of a header or contact title ("#" or "A".."Z") to its section
     * index, meaning how many headers come before it. Filled only by the directory branch of
     * build().
     */
    var sectionsMap: MutableMap<String, Int> = HashMap()
    /**
     * Compared with mAct.getNavBarColor() in onViewInflated to decide whether the search bar takes
     * that color or the app color.
     */
    val DEFAULT_VALUE = -54
    /**
     * Stays null until the first load finishes. onViewInflated uses that to choose between
     * fetching again (build) and only rebinding (bind) when the view is recreated.
     */
    var items: Vector<OCVItem>? = null
    /**
     * Assigned only when build() runs with "directory" on, so the adapter's getSections must not
     * be called before that.
     */
    lateinit var uniqueCharacters: Array<out Any?>
    var fastScroller: VerticalRecyclerViewFastScroller? = null
    /**
     * Option flags such as "imageFit", "hideEmail" or "searchableTitleOnly". When the argument is
     * missing or not a list, this is an empty list, never null, after onViewInflated.
     */
    var subtypes: ArrayList<String>? = null
    var feed: String? = null
    /**
     * Set from the "iconCard" argument in build(). onBind reads this field, while bind() and
     * instantiateViewHolder read the argument directly.
     */
    var iconCard: Boolean = false

    /**
     * Wires the fast scroller to the list, loads or rebinds the contacts, and colors the search
     * bar. The scroller must be attached before any data is bound so that it tracks scrolling from
     * the first frame.
     */
    override fun onViewInflated() {
        recyclerView = findViewById(R.id.contacts_recycler)
        fastScroller = findViewById(R.id.fast_scroller)
        val titleIndicator =
            findViewById<SectionTitleIndicator<*>>(R.id.fast_scroller_section_title_indicator)

        //Configure fast scroller
        fastScroller!!.setRecyclerView(recyclerView)
        // The scroller learns of list movement only through this listener, so replacing the list's
        // scroll listener elsewhere would stop the thumb from following the list.
        recyclerView!!.setOnScrollListener(fastScroller!!.onScrollListener)
        fastScroller!!.setSectionIndicator(titleIndicator)

        // A wrong argument type throws ClassCastException, which is caught, so every later
        // subtypes!! call has a list to work on.
        try {
            subtypes = arguments["subtypes"] as ArrayList<String>? ?: ArrayList<String>()
        } catch (e: ClassCastException) {
            subtypes = ArrayList<String>()
        }

        val llm = LinearLayoutManager(mAct)
        recyclerView!!.setLayoutManager(llm)

        search = findViewById(R.id.search)
        feed = checkFeed()
        // The feed URL is resolved before either path, because build() passes the feed field to
        // the parser and both cache calls use it as the key.
        if(items == null) build() else bind()

        val searchBar = findViewById<LinearLayout>(R.id.searchBar)
        // When the activity reports a color other than DEFAULT_VALUE it is used; otherwise
        // updateBGToAppColor styles the bar.
        if(mAct.getNavBarColor() != DEFAULT_VALUE) searchBar.setBackgroundColor(mAct.getNavBarColor()) else
            mAct.updateBGToAppColor(searchBar)

    }

    fun checkFeed(): String {
        var apiCoordinator = APICoordinator.getInstance()
        feed = arguments["feed"] as String?
        val appID = arguments["appID"] as String?
        if (feed != null) {
            // A short name such as "staff" becomes a URL ending in /contact_staff.json. A value
            // that is already a full https URL passes through unchanged.
            if (!feed!!.contains("https://")) {
                if (appID != null) {
                    feed = ("https://cdn.feedhost.example/apps/" + appID + "/public/contact_" + feed + ".json")
                } else {
                    feed = ("https://cdn.feedhost.example/apps/" + apiCoordinator.getAppID() + "/public/contact_" + feed + ".json")
                }
            }
        }
        // The "feed" argument must be present: with no feed the non-null assertion throws here.
        return feed!!
    }

    override fun setLayoutID() {
        this.layoutID = R.layout.contacts_frag
    }

    /**
     * Checks the subtypes in a fixed order, so when several are set "imageFit" beats
     * "imageStretch", which beats "imageCenter". With none of them set the image is
     * center-cropped.
     */
    private fun getScaleType(): ImageView.ScaleType {
        return if (subtypes!!.contains("imageFit")) {
            ImageView.ScaleType.FIT_CENTER
        } else if (subtypes!!.contains("imageStretch")) {
            ImageView.ScaleType.FIT_XY
        } else if (subtypes!!.contains("imageCenter")) {
            ImageView.ScaleType.CENTER
        } else {
            ImageView.ScaleType.CENTER_CROP
        }
    }

    /**
     * Builds one round icon for the icon-card row. The circle comes from the background drawable,
     * which buildIcons later recolors for fields that have data.
     */
    private fun generateImageView(src: Int): ContactIconView {
        val icon = ContactIconView(mAct)
        icon.setImageResource(src)
        icon.setBackgroundResource(R.drawable.circle_dark_bg)
        // Zero size with weight 1 lets each of the five icons take an equal share of the row
        // instead of using its own size.
        val layoutParams = LinearLayout.LayoutParams(0, 0, 1.0F)
        layoutParams.setMargins(mAct.getDP(5), 0, mAct.getDP(5), 0)
        icon.setLayoutParams(layoutParams)
        icon.setPadding(
            mAct.getDP(6),
            mAct.getDP(6),
            mAct.getDP(6),
            mAct.getDP(6)
        )
        return icon
    }

    /**
     * Fills the icon-card strip with one icon for each of phone, email, website, address and
     * description. Icons for fields that have data come first, followed by invisible placeholders,
     * so the five slots keep the same width on every row.
     */
    private fun buildIcons(holder: ContactsViewHolder?, item: OCVItem) {
        val filled: ArrayList<ContactIconView> = ArrayList()
        val empty: ArrayList<ContactIconView> = ArrayList()
        for (contactField in arrayListOf(
            Pair(item.phone, R.drawable.singlecontactphone),
            Pair(item.email, R.drawable.singlecontactemail),
            Pair(item.url, R.drawable.singlecontactwebsite),
            Pair(item.address, R.drawable.singlecontactdirections),
            Pair(item.description, R.drawable.other1)
        )) {
            val icon = generateImageView(contactField.second as Int)
            // The field counts as filled when mAct.isNullOrEmpty reports it is not empty. Filled
            // icons take the "primaryColor" argument as their circle color and get a white glyph.
            if (!mAct.isNullOrEmpty(contactField.first as String)) {
                val color = Color.parseColor(arguments.get("primaryColor") as String?)
                // Recoloring requires R.drawable.circle_dark_bg to inflate to a GradientDrawable;
                // any other drawable type makes this cast throw.
                val drawable = icon.background as GradientDrawable
                drawable.setColor(color)
                icon.setImageTintList(ColorStateList.valueOf(Color.WHITE))
                filled.add(icon)
            } else {
                // INVISIBLE rather than GONE keeps the empty slot's space. For example, a contact
                // with only phone and email shows two colored icons at the start, followed by
                // three blank slots.
                icon.visibility = ImageView.INVISIBLE
                empty.add(icon)
            }
        }
        // Filled icons are added before empty ones regardless of their order in the list above,
        // which shifts filled icons to the start of the strip.
        for (i in filled) {
            holder!!.icons!!.addView(i)
        }
        for (i in empty) {
            holder!!.icons!!.addView(i)
        }
    }

    /**
     * When the "911popup" argument is true, shows an alert offering to call 911. If another
     * OCVDialog is showing, the alert is deferred by setting that dialog's dismiss listener, so
     * the two never stack.
     */
    private fun handle911Popup() {
        val isActive =
            if (arguments.containsKey("911popup")) arguments.get("911popup") as Boolean else false
        if (isActive) {
            if (OCVDialog.currentDialog != null && OCVDialog.currentDialog.isShowing) {
                // This replaces any dismiss listener the current dialog already had.
                OCVDialog.currentDialog.setOnDismissListener { di: DialogInterface? ->
                    OCVDialog.createAlertDialog(
                        mAct,
                        "In case of an emergency please call 911.",
                        "Call 911",
                        "Close"
                    ) { mAct.transactionCoordinator.call("911") }
                }
            } else OCVDialog.createAlertDialog(
                mAct,
                "In case of an emergency please call 911.",
                "Call 911",
                "Close"
            ) { mAct.transactionCoordinator.call("911") }
        }
    }

    /**
     * Shows the loading state and the optional emergency popup, then parses the feed on a
     * background thread. The delegate below either builds the list (receive) or falls back to the
     * cache (error); both paths end in bind().
     */
    fun build() {
        mAct.startLoading()
        handle911Popup()
        iconCard =
            if (arguments.containsKey("iconCard")) arguments.get("iconCard") as Boolean else false
        // Lowering the thread priority keeps parsing from competing with UI work. The thread is
        // registered with the activity's network coordinator after start().
        var networkThread = Thread {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
            ContactParser.parse(null, null, object : ReturnDelegate<Vector<OCVItem?>> {
                override fun receive(value: Vector<OCVItem?>?) {
                    if (value != null) {
                        // The raw parse result is cached under "contacts", keyed by the feed URL,
                        // before header rows are added, so the cache holds only contacts.
                        items = value as Vector<OCVItem>?
                        mAct.transactionCoordinator.cache("contacts", checkFeed(), value)
                        //Create sections for fastscroller
                        val directoryEnabled =
                            arguments.get("directory") as Boolean //is directory enabled
                        // The cast requires the "directory" argument to be present as a Boolean.
                        if (directoryEnabled) {
                            //build a-z items
                            var newFilteredItems = Collections.list(items!!.elements())
                            // Rows with contactType 1 are headers. Any that came from the feed are
                            // dropped so that only the headers generated below appear.
                            for (item in items!!) {
                                if (item.contactType == 1) {
                                    newFilteredItems.remove(item)
                                }
                            }
                            // Header placement below relies on this sort putting contacts with the
                            // same first letter next to each other. Only one header is made per
                            // letter, at the first contact that has it.
                            Collections.sort(newFilteredItems, ContactsComparator())
                            var counter = 0
                            var alterCounter = 0
                            var uniqueCharacters: ArrayList<String> = ArrayList()
                            // Slot 0 marks "#" and slots 1 to 26 mark A to Z. For example, 'C' has
                            // code 67, and 67 - 64 = 3.
                            var charset = BooleanArray(27)
                            // items starts as a copy of the sorted contacts. Headers are inserted
                            // into it while newFilteredItems is walked unchanged, so the loop
                            // never sees its own inserts.
                            items = Vector<OCVItem>(newFilteredItems)

                            // Any title whose uppercased first character is outside A–Z, such as a
                            // digit, shares the single "#" header.
                            for (item in newFilteredItems) {

                                //Sort/Group contacts by first letters
                                if (item.title.uppercase(Locale.ENGLISH)[0] !in 'A'..'Z') {
                                    if (charset[0] == false) {
                                        val useTitle = OCVItem()
                                        useTitle.title = "#"
                                        useTitle.contactType = 1
                                        // counter is the number of contacts already passed and
                                        // alterCounter the number of headers already inserted, so
                                        // their sum is the current contact's index in items. For
                                        // example, "Adam", "Bea", "Ben" becomes [A, Adam, B, Bea,
                                        // Ben]: "A" goes in at 0 + 0 and "B" at 1 + 1.
                                        items!!.add(counter + alterCounter, useTitle)
                                        uniqueCharacters.add("#")
                                        // The stored value is the section index, not the list
                                        // position. In the example above "A" maps to 0 and "B" to
                                        // 1.
                                        sectionsMap.put("#", alterCounter)
                                        charset[0] = true
                                        alterCounter++
                                    }
                                } else {
                                    var `val` = item.title.uppercase(Locale.ENGLISH)
                                    var chr = `val`[0]
                                    // This subtraction relies on the check above having restricted
                                    // chr to 'A'..'Z', which keeps the index within 1 to 26.
                                    if (charset[chr.code - 64] == false) {
                                        val useTitle = OCVItem()
                                        var `val` = item.title.uppercase(Locale.ENGLISH)
                                        var chr = `val`[0]
                                        useTitle.title = "" + chr
                                        useTitle.contactType = 1
                                        items!!.add(counter + alterCounter, useTitle)
                                        uniqueCharacters.add(
                                            item.title.uppercase(Locale.ENGLISH).substring(
                                                0,
                                                1
                                            )
                                        )
                                        sectionsMap.put(
                                            item.title.uppercase(Locale.ENGLISH).substring(
                                                0,
                                                1
                                            ), alterCounter
                                        )
                                        charset[item.title.uppercase(Locale.ENGLISH)[0].code - 64] =
                                            true
                                        alterCounter++
                                    }
                                }
                                // counter advances for every contact, header or not, which keeps
                                // the insert index aligned.
                                counter++
                            }
                            // The local list shadows the field, so it is copied out here in the
                            // same order as the headers, which matches the section indices in
                            // sectionsMap.
                            this@ContactsFragment.uniqueCharacters = uniqueCharacters.toTypedArray<Any?>()
                        }
                        bind()
                    } else error("No content")
                }

                // Also reached from receive when the parser returns null, because inside this
                // object error(...) resolves to this override. Both cases try the copy cached
                // under the feed key, then show the cache notice.
                override fun error(error: String) {
                    try {
                        // With nothing cached the cast or load throws. That is caught below and
                        // turned into a retry prompt whose action runs build() again from the
                        // start.
                        items =
                            (mAct.transactionCoordinator.load("contacts", feed) as Vector<OCVItem?>) as Vector<OCVItem>
                        mAct.showCacheMessage()
                        bind()
                    } catch (e: Exception){
                        // Retrying calls build() again, which restarts loading and can show the
                        // emergency popup again.
                        mAct.displaySnackbar(
                            "There was an error loading the content. Would you like to retry?",
                            OCVSnackbarPackage("Retry") {
                                build()
                            }
                        )
                        OCVLog.e("OCV - Critical Error", error)
                    }

                }
            }, feed)
        }
        // The thread starts before it is handed to the network coordinator.
        networkThread.start()
        mAct.networkCoordinator.addThread(networkThread)
    }

    /**
     * Ends loading and attaches an adapter to the current items. Precedence is "bio", then
     * "iconCard", then the default layout. Each branch connects the search box to that adapter's
     * filter, passing lowercased text.
     */
    fun bind() {
        mAct.stopLoading()
        when {
            // This same bio, iconCard, default precedence is repeated in instantiateViewHolder, so
            // the two must stay in step.
            arguments.containsKey("bio") && arguments.get("bio") as Boolean -> {
                var adapter = ContactsAdapter(mAct, recyclerView, items!!, R.layout.contacts_bio_item)
                search!!.addTextChangedListener(object : QuickTextWatcher() {
                    override fun onTextUpdated(s: String) {
                        adapter.filter(s.lowercase(Locale.ENGLISH))
                    }
                })
            }

            arguments.containsKey("iconCard") && arguments.get("iconCard") as Boolean -> {
                var adapter = ContactsAdapter(
                    mAct,
                    recyclerView,
                    items!!,
                    R.layout.contacts_iconcard_item
                )
                search!!.addTextChangedListener(object : QuickTextWatcher() {
                    override fun onTextUpdated(s: String) {
                        adapter.filter(s.lowercase(Locale.ENGLISH))
                    }
                })
            }
            else -> {
                var adapter = ContactsAdapter(
                    mAct,
                    recyclerView,
                    items!!,
                    R.layout.contacts_item
                )
                search!!.addTextChangedListener(object : QuickTextWatcher() {
                    override fun onTextUpdated(s: String) {
                        adapter.filter(s.lowercase(Locale.ENGLISH))
                    }
                })
            }
        }
        // "hasSearch" must be present as a Boolean. When it is false the box, icon and bar are all
        // hidden.
        if (!(arguments.get("hasSearch") as Boolean)) {
            search!!.visibility = View.GONE
            findViewById<MaterialIconView>(R.id.searchIcon).visibility = View.GONE
            findViewById<View>(R.id.searchBar).visibility = View.GONE
        }

        // The fast scroller only works with the headers and section map from the directory branch,
        // so it is hidden otherwise.
        if (!(arguments.get("directory") as Boolean)) {
            fastScroller!!.visibility = View.GONE
        }
    }

    /**
     * Renders contacts (view type 0) and letter headers (view type 1), filters by search text, and
     * exposes the directory sections to the fast scroller.
     */
    inner class ContactsAdapter(
        context: Context?,
        recyclerView: RecyclerView?,
        items: Vector<OCVItem>,
        layoutId: Int
    ) : BaseAdapter<ContactsViewHolder, OCVItem>(context, recyclerView, items, layoutId), SectionIndexer {
        /**
         * Type 0 picks the contact layout from the arguments; type 1 uses the header layout. Any
         * other contactType value reaches the null return below.
         */
        override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): ContactsViewHolder? {
            when (viewType) {
                0 -> {
                    val v: View
                    if (arguments.containsKey("bio") && arguments.get("bio") as Boolean) {
                        v = inflate(R.layout.contacts_bio_item, parent)
                    } else if (arguments.containsKey("iconCard") && arguments.get(
                            "iconCard"
                        ) as Boolean
                    ) {
                        v = inflate(R.layout.contacts_iconcard_item, parent)
                    } else {
                        v = inflate(R.layout.contacts_item, parent)
                    }
                    return ContactsViewHolder(v, viewType)
                }

                1 -> {
                    val v = inflate(R.layout.contacts_header, parent)
                    return ContactsViewHolder(v, viewType)
                }
            }
            return null
        }

        /**
         * The filter is already lowercased by bind(), so each field is lowercased before the
         * substring test. With "searchableTitleOnly" only the title counts; otherwise a match in
         * the title, job title, description, address, email, either phone, fax or URL keeps the
         * row.
         */
        override fun inFilter(item: OCVItem?, filter: String): Boolean {
            val defaultRule = if (subtypes != null && subtypes!!.contains("searchableTitleOnly")) item!!.title.lowercase(
                Locale.ENGLISH
            )
                .contains(filter) else
                item!!.title.lowercase(Locale.ENGLISH)
                    .contains(filter) || item.jobTitle.lowercase(Locale.ENGLISH)
                    .contains(filter) || item.description.lowercase(Locale.ENGLISH)
                    .contains(filter)
                    || item.address.lowercase(Locale.ENGLISH)
                    .contains(filter) || item.email.lowercase(Locale.ENGLISH)
                    .contains(filter) || item.phone.lowercase(Locale.ENGLISH)
                    .contains(filter)
                    || item.secondaryPhone.lowercase(Locale.ENGLISH).contains(filter)
                    || item.faxNumber.lowercase(Locale.ENGLISH).contains(filter) || item.url.lowercase(
                    Locale.ENGLISH
                ).contains(filter)
            return defaultRule
        }

        /**
         * The item's contactType is the view type, which ties header rows inserted in build() to
         * the header layout.
         */
        override fun getItemViewType(position: Int): Int {
            return items[position]!!.contactType
        }

        /**
         * The same order as the section indices stored in sectionsMap, so an index returned by
         * getSectionForPosition selects the matching letter.
         */
        override fun getSections(): Array<out Any?> {
            return uniqueCharacters
        }

        override fun getPositionForSection(sectionIndex: Int): Int {
            return 0
        }

        /**
         * Looks up the first character of the title at the given position. For a header "B" in the
         * list [A, Adam, B, Bea] this returns 1.
         */
        override fun getSectionForPosition(position: Int): Int {
            var position = position
            // Positions past the end are clamped to the last row.
            if (position >= items.size) position = items.size - 1
            try {
                // A first character with no entry in sectionsMap (for example a digit, when only
                // "#" was stored) makes !! throw. The catch then logs and returns section 0.
                return if (items.size == 0) 0 else sectionsMap[items[position]!!.title.uppercase(Locale.ENGLISH)[0].toString()]!!
            } catch (e: Exception) {
                Log.e("Section not found", e.toString())
                return 0
            }

        }

        /**
         * Styles headers, rebuilds icon strips, fills the text fields, and builds the tap menu.
         * The menu array is sized by count before it is filled, so each field that adds to count
         * must add exactly one matching entry below.
         */
        override fun onBind(holder: ContactsViewHolder?, item: OCVItem?, position: Int) {
            // Header restyling applies only in directory mode: a transparent divider and gray,
            // start-aligned letter text.
            if (getItemViewType(position) == 1 && (arguments.get("directory") as Boolean)) {
                val divider = holder!!.itemView.findViewById<View>(R.id.contacts_header)
                divider.setBackgroundColor(resources.getColor(R.color.transparent))
                val letterText = holder.itemView.findViewById<AppCompatTextView>(R.id.contact_title)
                letterText.setTextColor(resources.getColor(R.color.gray))
                holder.itemView.findViewById<View>(R.id.contact_title)
                    .setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START)
            }
            // Rows are recycled, so old icons are removed before buildIcons adds this contact's
            // icons.
            if (getItemViewType(position) == 0 && iconCard) {
                holder!!.icons!!.removeAllViews()
                if (item != null) buildIcons(holder, item)
            }
            holder!!.title!!.setText(item!!.title)
            // The menu starts at 2 for "Add Contact" and "Share Contact", which are always added.
            // Each active field then adds one, and the phone one more for "Text" when
            // forceContactTextOption is on. A contact with only email and phone gets 4 entries
            // without it: Email, Call, Add Contact, Share Contact.
            var count = 2
            // Any failure while binding, such as a layout lacking one of these views, is logged by
            // the catch. The row then keeps no new click listener.
            try {
                if (!mAct.isNullOrEmpty(item.jobTitle) && !subtypes!!.contains("hideJobTitle")) {
                    holder.jobTitle!!.setText(item.jobTitle)
                    holder.jobTitle!!.visibility = View.VISIBLE
                } else {
                    holder.jobTitle!!.visibility = View.GONE
                }

                var descriptionActive = false
                if (!mAct.isNullOrEmpty(item.description)) {
                    // Description is the first field checked, when count is still 2, so setting it
                    // to 3 adds the single "View Details" entry in icon-card mode. In other
                    // layouts the description is shown as text and adds no entry. Example: an icon
                    // card with description, address and phone, without the text option, gets 5
                    // entries: Get Directions, Call, View Details, Add Contact, Share Contact.
                    count = if (iconCard) 3 else count
                    if (!iconCard) {
                        if (!subtypes!!.contains("hideDescription")) {
                            holder.description!!.setText(item.description)
                            holder.description!!.visibility = View.VISIBLE
                        } else {
                            holder.description!!.visibility = View.GONE
                        }
                    }
                    descriptionActive = true
                } else {
                    if (!iconCard) holder.description!!.visibility = View.GONE
                }

                var addressActive = false
                if (!mAct.isNullOrEmpty(item.address)) {
                    count += 1
                    if (!iconCard) {
                        if (!subtypes!!.contains("hideAddress")) {
                            holder.address!!.setText(item.address)
                            holder.address!!.visibility = View.VISIBLE
                        } else {
                            holder.address!!.visibility = View.GONE
                        }
                    }
                    addressActive = true
                } else {
                    if (!iconCard) holder.address!!.visibility = View.GONE
                }

                var emailActive = false
                if (!mAct.isNullOrEmpty(item.email)) {
                    count += 1
                    if (!iconCard) {
                        if (!subtypes!!.contains("hideEmail")) {
                            holder.email!!.setText(item.email)
                            holder.email!!.visibility = View.VISIBLE
                        } else {
                            holder.email!!.visibility = View.GONE
                        }
                    }
                    emailActive = true
                } else {
                    if (!iconCard) holder.email!!.visibility = View.GONE
                }

                var phoneActive = false
                if (!mAct.isNullOrEmpty(item.phone)) {
                    // The second slot is for the "Text" entry added after "Call" when
                    // R.bool.forceContactTextOption is true.
                    count += if (resources.getBoolean(R.bool.forceContactTextOption)) 2 else 1
                    if (!iconCard) {
                        if (!subtypes!!.contains("hidePhone")) {
                            holder.phone!!.setText(item.phone)
                            holder.phone!!.visibility = View.VISIBLE
                        } else {
                            holder.phone!!.visibility = View.GONE
                        }
                    }
                    phoneActive = true
                } else {
                    if (!iconCard) holder.phone!!.visibility = View.GONE
                }

                // Fax is only displayed, with a "Fax: " prefix; it adds no menu entry, so count is
                // unchanged.
                if (!mAct.isNullOrEmpty(item.faxNumber)) {
                    val fax = "Fax: " + item.faxNumber
                    if (!iconCard) {
                        if (!subtypes!!.contains("hideFax")) {
                            holder.fax!!.setText(fax)
                            holder.fax!!.visibility = View.VISIBLE
                        } else {
                            holder.fax!!.visibility = View.GONE
                        }
                    }
                } else {
                    if (!iconCard) holder.fax!!.visibility = View.GONE
                }

                var websiteActive = false
                if (!mAct.isNullOrEmpty(item.url)) {
                    count += 1
                    if (!iconCard) {
                        if (!subtypes!!.contains("hideWebsite")) {
                            holder.website!!.setText(
                                if (resources.getBoolean(R.bool.obfuscateContactWebsiteName)) "Website" else item.url
                            )
                            holder.website!!.visibility = View.VISIBLE
                        } else {
                            holder.website!!.visibility = View.GONE
                        }
                    }
                    websiteActive = true
                } else {
                    if (!iconCard) holder.website!!.visibility = View.GONE
                }

                var imageActive = false
                // An image counts only when "noImages" is absent and at least one URL exists. Only
                // the first URL is loaded, and it is also the one "View Image" opens.
                if (!subtypes!!.contains("noImages") && item.imageUrls != null && item.imageUrls
                        .size > 0
                ) {
                    count += 1
                    holder.image!!.scaleType = getScaleType()
                    // Glide is bound to the activity, so the load follows the activity's
                    // lifecycle.
                    Glide.with(mAct as FragmentActivity)
                        .load(item.imageUrls[0])
                        .into(holder.image!!)
                    holder.image!!.setClipToOutline(true)
                    holder.itemView.findViewById<View>(R.id.circle_contact_bg).visibility = View.VISIBLE
                    imageActive = true
                } else {
                    if (!iconCard) holder.itemView
                        .findViewById<View>(R.id.circle_contact_bg).visibility = View.GONE
                }

                //Set menu and menu options based on what fields are active
                val defaultDialogMenu = arrayOfNulls<DialogItem>(count)
                // selectionCount is the next free slot. The order of entries is fixed: View Image,
                // Get Directions, Email, Call, Text, Visit Website, View Details, Add Contact,
                // Share Contact.
                var selectionCount = 0
                if (imageActive) {
                    defaultDialogMenu[selectionCount] =
                        DialogItem("View Image", {
                            OCVDialog.createImageDialog(mAct, item.imageUrls[0] as String?)
                        }, MaterialDrawableBuilder.with(mAct)
                            .setIcon(MaterialDrawableBuilder.IconValue.IMAGE)
                            .setColor(Color.BLACK)
                            .build()
                        )
                    selectionCount++
                }
                if (addressActive) {
                    defaultDialogMenu[selectionCount] =
                        DialogItem("Get Directions", {
                            mAct.transactionCoordinator.getDirections(item.address)
                        }, MaterialDrawableBuilder.with(mAct)
                            .setIcon(MaterialDrawableBuilder.IconValue.GOOGLE_MAPS)
                            .setColor(Color.BLACK)
                            .build()
                        )
                    selectionCount++
                }
                if (emailActive) {
                    defaultDialogMenu[selectionCount] =
                        DialogItem("Email", {
                            mAct.transactionCoordinator.email(item.email)
                        }, MaterialDrawableBuilder.with(mAct)
                            .setIcon(MaterialDrawableBuilder.IconValue.EMAIL)
                            .setColor(Color.BLACK)
                            .build()
                        )
                    selectionCount++
                }
                if (phoneActive) {
                    defaultDialogMenu[selectionCount] =
                        DialogItem("Call", {
                            mAct.transactionCoordinator.call(item.phone)
                        }, MaterialDrawableBuilder.with(mAct)
                            .setIcon(MaterialDrawableBuilder.IconValue.PHONE_CLASSIC)
                            .setColor(Color.BLACK)
                            .build()
                        )
                    selectionCount++
                    if (resources.getBoolean(R.bool.forceContactTextOption)){
                        // Guarded by the same resource flag as the extra slot counted above, which
                        // keeps the array size and the entries in agreement.
                        defaultDialogMenu[selectionCount] =
                            DialogItem("Text", {
                                mAct.transactionCoordinator.sendTextMessage("",ArrayList(listOf(item.phone)))
                            }, MaterialDrawableBuilder.with(mAct)
                                .setIcon(MaterialDrawableBuilder.IconValue.MESSAGE)
                                .setColor(Color.BLACK)
                                .build()
                            )
                        selectionCount++
                    }
                }
                if (websiteActive) {
                    defaultDialogMenu[selectionCount] =
                        DialogItem("Visit Website", {
                            mAct.transactionCoordinator.openLink(item.url)
                        }, MaterialDrawableBuilder.with(mAct)
                            .setIcon(MaterialDrawableBuilder.IconValue.WEB)
                            .setColor(Color.BLACK)
                            .build()
                        )
                    selectionCount++
                }
                if (descriptionActive && iconCard) {
                    defaultDialogMenu[selectionCount] =
                        DialogItem("View Details", {
                            OCVDialog.createAlertDialog(mAct, "View Details", item.description)
                        }, MaterialDrawableBuilder.with(mAct)
                            .setIcon(MaterialDrawableBuilder.IconValue.DOTS_HORIZONTAL)
                            .setColor(Color.BLACK)
                            .build()
                        )
                    selectionCount++
                }
                // The last two entries are always added and take the two slots count started with.
                defaultDialogMenu[selectionCount] =
                    DialogItem("Add Contact", {
                        mAct.transactionCoordinator.addContact(item)
                    }, MaterialDrawableBuilder.with(mAct)
                        .setIcon(MaterialDrawableBuilder.IconValue.CONTENT_SAVE)
                        .setColor(Color.BLACK)
                        .build()
                    )
                selectionCount++
                defaultDialogMenu[selectionCount] =
                    DialogItem("Share Contact", {
                        mAct.transactionCoordinator.shareContact(item)
                    }, MaterialDrawableBuilder.with(mAct)
                        .setIcon(MaterialDrawableBuilder.IconValue.SHARE_VARIANT)
                        .setColor(Color.BLACK)
                        .build()
                    )
                // The listener captures this bind's menu array, so a recycled row always opens the
                // menu of the contact it currently shows.
                holder.itemView.setOnClickListener { view: View? ->
                    OCVDialog.createDialog(
                        mAct,
                        OCVArgs(SerialPair("title", item.title)),
                        *defaultDialogMenu
                    )
                }

            } catch (e: Exception) {
                // The exception itself is not passed to the log, only a fixed message.
                OCVLog.d("OCV - Generic Bind Error", "Error binding data")
            }
        }
    }

    override fun onClick(v: View?) {

    }

    /**
     * Parses a feed without any of this fragment's views. The result is handed to a
     * ContactsPreCacheDelegate built from the activity, feed, title and onFinish callback.
     */
    fun preCache(activity: CoordinatorActivity, title: String, feed: String?, onFinish: ReturnDelegate<String>) {
        ContactParser.parse(null,null,ContactsPreCacheDelegate(activity,feed,onFinish,title), feed)
    }

    companion object {
        /**
         * Attaches the coordinator activity, then stores the OCVArgs in the bundle under "args" as
         * a Serializable.
         */
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment: BaseFragment = ContactsFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
