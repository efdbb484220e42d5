/*
 * Shows a checklist downloaded from the feed link in the fragment arguments and lets the user
 * tick, search, clear and share its rows. The feed's sections are flattened into one list of
 * header and item rows. Each item's checked state is restored from the transaction coordinator
 * cache, and any cached custom entries are appended after the feed rows. Once that list exists,
 * build wires the RecyclerView adapter, the search watcher and the add button. Every tap writes
 * state back to the cache by title, so a later load of the same feed restores it.
 */
package com.norvario.core.features.checklist

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.QuickTextWatcher
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.error.OCVLog
import com.norvario.core.models.CheckItem
import com.norvario.core.models.ChecklistFeed
import com.norvario.core.models.ParsedChecklistItem
import com.norvario.core.parsers.ChecklistController
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair

import java.io.File
import java.io.FileWriter
import java.util.Locale
import java.util.Vector

import net.steamcrafted.materialiconlib.MaterialMenuInflater

class NewChecklistFragment : OCVFragment() {
    val recyclerView: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.checklist_recycler)
    }
    val search: EditText by lazy {
        findViewById<EditText>(R.id.search)
    }

    /**
     * Null until the feed arrives; holds each section header followed by its items, with any
     * cached custom entries appended at the end.
     */
    var checklistItems: Vector<ParsedChecklistItem>? = null
    /**
     * Only assigned when a "subtypes" argument exists, so every read first checks isInitialized.
     */
    lateinit var subtypes: ArrayList<String>
    var data: ChecklistFeed? = null
    private lateinit var adapter: BaseAdapter<ChecklistHolder, ParsedChecklistItem>

    /**
     * Rebuilt from scratch on every getItemViewType call while a search is active.
     */
    var filteredSearchItems: Vector<ParsedChecklistItem> = Vector()
    /**
     * The tail of checklistItems from the first row titled "Custom" onward, refilled by
     * cacheCustomChecklists and handed to the edit screen.
     */
    val customEntries: Vector<ParsedChecklistItem> = Vector()
    /**
     * Set when the edit screen opens, so the next onResume refreshes the adapter once and then
     * clears the flag.
     */
    var onResumeFlag = false
    /**
     * Kept so a rebuild can remove the previous watcher instead of stacking a second one on the
     * same EditText.
     */
    private var searchWatcher: QuickTextWatcher? = null

    /**
     * Runs again whenever the custom edit screen is popped (see build), so the feed is downloaded
     * and the list rebuilt each time.
     */
    override fun onViewInflated() {
        if (arguments["subtypes"] != null) {
            subtypes = arguments["subtypes"] as ArrayList<String>
        }

        mAct.startLoading()
        setHasOptionsMenu(true)

        // Download Feed
        val link = arguments["feed"] as String

        // Building the views and stopping the loader both happen through runOnUiThread, because
        // both touch the UI.
        ChecklistController(mAct).download(link,
            object : ReturnDelegate<ChecklistFeed> {
                override fun receive(value: ChecklistFeed?) {
                    if (value != null) {
                        data = value
                        // A feed with no sections gives an empty list. Every feed item starts unchecked
                        // until checkCache applies stored state.
                        checklistItems = processItems(data!!.sections)
                        // Runs before custom entries are appended, so only feed rows read
                        // per-title state; custom rows keep the checked values stored in their
                        // cached vector.
                        checkCache()

                        // If custom entries exist, apply
                        if (mAct.transactionCoordinator.load("Checklist", "CustomChecklistEntries") != null) {
                            checklistItems!!.addAll(mAct.transactionCoordinator.load("Checklist", "CustomChecklistEntries") as Vector<ParsedChecklistItem>)
                        }

                        mAct.runOnUiThread { build() }
                    } else {
                        // A null feed goes through the same path as a failed request: it is logged
                        // and the loader stops.
                        error("Checklist Feed Request Returned Null")
                    }
                }

                override fun error(error: String) {
                    OCVLog.e("OCV - Key not found", error)
                    mAct.runOnUiThread { mAct.stopLoading() }
                }
            })
    }

    private fun build() {
        mAct.stopLoading()

        val addButton = findViewById<Button>(R.id.custom_add_button)
        // Gone by default, only visible for mutable checklist subtypes
        addButton.visibility = View.GONE

        // Any one of these three subtype values makes the add button visible.
        if (::subtypes.isInitialized && (
                subtypes.contains("mutatable") ||
                subtypes.contains("add") ||
                subtypes.contains("custom")
            )
        ) {
            addButton.visibility = View.VISIBLE
        }

        addButton.setOnClickListener {
            onResumeFlag = true
            val f = CustomChecklistEditFrag.newInstance(
                OCVArgs(
                    SerialPair("customEntries", customEntries),
                    SerialPair("checklistItems", checklistItems)
                ),
                mAct
            )

            // The listener is registered before the fragment is shown, so popping it reloads the
            // list with the newly saved custom entries.
            mAct.fragmentCoordinator.addOnFragmentPoppedListener({ onViewInflated() }, f)
            mAct.fragmentCoordinator.newFragment(f)
        }

        recyclerView.layoutManager = LinearLayoutManager(mAct)

        adapter = object : BaseAdapter<ChecklistHolder, ParsedChecklistItem>(
            mAct,
            recyclerView,
            checklistItems,
            -99904
        ) {
            // View type 0 is an item row and 1 is a header row, matching getItemViewType.
            override fun instantiateViewHolder(parent: ViewGroup?, viewType: Int): ChecklistHolder? {
                return when (viewType) {
                    0 -> {
                        val view = inflate(R.layout.checklist_detail_item, parent)
                        ChecklistHolder(view)
                    }
                    1 -> {
                        val view = inflate(R.layout.checklist_title, parent)
                        ChecklistHolder(view)
                    }
                    else -> null
                }
            }

            // The filter text arrives already lowercased and only the title is lowercased here;
            // for example, filter "helm" matches the title "Helmet".
            override fun inFilter(item: ParsedChecklistItem?, filter: String?): Boolean {
                // Null and Empty cases return true, normal case follows
                return filter.isNullOrEmpty() || item!!.title.lowercase(Locale.ENGLISH).contains(filter!!)
            }

            // While a search is active, position indexes the filtered list and not the full one.
            // For example, with rows [Tools*, Hammer, Safety*, Helmet] (* = header) and search
            // "h", the filtered list is [Hammer, Helmet], so position 1 is Helmet and returns 0.
            override fun getItemViewType(position: Int): Int {
                return if (search.text != null && search.text.toString() != "") {
                    filteredSearchItems.clear()
                    for (item in checklistItems!!) {
                        if (inFilter(item, search.text.toString().lowercase(Locale.ENGLISH))) {
                            filteredSearchItems.add(item)
                        }
                    }

                    if (filteredSearchItems[position].isHeader) {
                        1
                    } else {
                        0
                    }
                } else {
                    if (checklistItems!![position].isHeader) {
                        1
                    } else {
                        0
                    }
                }
            }

            // Header rows only get their title; item rows also get the checkbox state and a click
            // handler on the whole card.
            override fun onBind(holder: ChecklistHolder?, item: ParsedChecklistItem?, position: Int) {
                holder!!.title!!.text = item!!.title

                if (getItemViewType(position) == 0) {
                    holder.card!!.setOnClickListener {
                        holder.checkbox!!.isChecked = !holder.checkbox!!.isChecked
                        // The model is updated before caching, so both cache writes store the
                        // toggled value.
                        item.checked = holder.checkbox!!.isChecked
                        cacheCustomChecklists()
                        // State is stored under the item title, so two items with the same title
                        // share one stored value.
                        cacheChecklists(item)
                    }
                    holder.checkbox!!.isChecked = item.checked
                }
            }
        }

        // build reruns after each return from the edit screen, and this keeps only one watcher
        // attached.
        searchWatcher?.let { search.removeTextChangedListener(it) }
        val watcher = object : QuickTextWatcher() {
            override fun onTextUpdated(s: String) {
                // Lowercased here so it compares against the lowercased titles in inFilter.
                adapter.filter(s.lowercase(Locale.ENGLISH))
            }
        }
        searchWatcher = watcher
        search.addTextChangedListener(watcher)
    }

    override fun onResume() {
        if (onResumeFlag) {
            // The adapter must exist by now, because onResumeFlag is only set from a click handler
            // created inside build.
            adapter.notifyDataSetChanged()
            onResumeFlag = false
        }
        super.onResume()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Theme Color Resolve
        val typedValue = TypedValue()
        // The theme's foregroundColor attribute tints the menu icons.
        mAct.theme.resolveAttribute(R.attr.foregroundColor, typedValue, true)
        val color = typedValue.data

        MaterialMenuInflater
            .with(context)
            .setDefaultColor(color)
            .inflate(R.menu.menu_new_checklist, menu)

        // Delete Checks option
        menu.findItem(R.id.delete_checks).setOnMenuItemClickListener {
            OCVDialog.createConfirmClearAllChecksDialog(mAct, object : ReturnDelegate<Boolean?> {
                // After confirmation, every non-header row is unchecked and cached one by one. The
                // custom group is then recached so its stored copies also read unchecked.
                override fun receive(value: Boolean?) {
                    // Uncheck every item and store the cleared state
                    val items = checklistItems ?: return
                    for (item in items) {
                        if (!item.isHeader) {
                            item.checked = false
                            cacheChecklists(item)
                        }
                    }
                    cacheCustomChecklists()
                    mAct.runOnUiThread { adapter.notifyDataSetChanged() }
                }

                override fun error(error: String) {}
            })
            true
        }

        // Share option, Allow the user to perform the default Android share action on checklist data
        menu.findItem(R.id.checklist_menu_share).setOnMenuItemClickListener {
            // Does nothing before the feed has loaded, but still consumes the click.
            val items = checklistItems ?: return@setOnMenuItemClickListener true
            // A fixed file name in the app's documents directory, so each share overwrites the
            // previous export.
            val docFolder =
                File(mAct.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath + File.separator + "Exported_Checklist.csv")
            val writer = FileWriter(docFolder)
            writer.append("Titles and Checklist Items, New Section, Checked\n")
            for (item in items) {
                // One CSV line per row, headers included, in list order.
                writer.append(item.toStringCSV() + "\n")
            }
            writer.flush()
            writer.close()
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/csv"
            intent.putExtra(
                Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(mAct, mAct.packageName + ".provider", docFolder)
            )
            intent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...")
            intent.putExtra(Intent.EXTRA_TEXT, "Sharing File...")
            // Lets the receiving app read the content URI without storage permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(intent, "Share File"))
            true
        }

        // Any of these subtypes hides the clear-all option.
        if (::subtypes.isInitialized &&
            (subtypes.contains("noReset") or subtypes.contains("noclear") or subtypes.contains("noClear"))
        ) {
            menu.findItem(R.id.delete_checks).isVisible = false
        }
    }

    /**
     * Turns a section such as Kitchen with items [Oven, Sink] into three rows: a header "Kitchen",
     * then "Oven" and "Sink". Every row starts unchecked, and a null list or a null item list adds
     * nothing.
     */
    private fun processItems(rawItems: List<CheckItem>?): Vector<ParsedChecklistItem> {
        // Translate Data to needed data structure.
        val returnItems = Vector<ParsedChecklistItem>()
        if (rawItems != null) {
            for (i in rawItems) {
                returnItems.add(ParsedChecklistItem(i.title.toString(), true, false))
                if (i.items != null) {
                    for (s in i.items!!) {
                        returnItems.add(ParsedChecklistItem(s, false, false))
                    }
                }
            }
        }

        return returnItems
    }

    override fun setLayoutID() {
        layoutID = R.layout.new_checklist_frag
    }

    /**
     * Uses the same "Checklist" key space and title key that checkCache reads back.
     */
    fun cacheChecklists(checklistItem: ParsedChecklistItem) {
        mAct.transactionCoordinator
            .cache("Checklist", checklistItem.title, checklistItem.checked)
    }

    /**
     * For example, rows [.., Custom, A, B] give the vector [Custom, A, B]. With no "Custom" row,
     * an empty vector is cached, which replaces any earlier entries.
     */
    fun cacheCustomChecklists() {
        customEntries.clear()
        var access = false
        for (item in checklistItems!!) {
            if (item.title == "Custom") {
                // Once set, this stays true, so every row after the first "Custom" is included.
                access = true
            }
            if (access) {
                customEntries.add(item)
            }
        }

        mAct.transactionCoordinator.cache("Checklist", "CustomChecklistEntries", customEntries)
    }

    /**
     * Header rows are skipped, and items with no stored value keep their current state.
     */
    fun checkCache() {
        // Cached Items
        for (item in checklistItems!!) {
            if (!item.isHeader) {
                if (mAct.transactionCoordinator.load("Checklist", item.title) != null) {
                    item.checked =
                        mAct.transactionCoordinator.load("Checklist", item.title) as Boolean
                }
            }
        }
    }

    override fun onClick(v: View?) {}

    /**
     * The view fields stay null until bindViews runs; onBind only touches card and checkbox on
     * item rows.
     */
    class ChecklistHolder(itemView: View) : BaseViewHolder(itemView) {
        var title: AppCompatTextView? = null
        var checkbox: CheckBox? = null
        var card: CardView? = null

        public override fun bindViews() {
            title = findViewById(R.id.title) as AppCompatTextView
            checkbox = findViewById(R.id.checkbox) as CheckBox
            card = findViewById(R.id.container) as CardView
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            // The coordinator activity is set here because mAct is used throughout, from the first
            // download onward.
            val f = NewChecklistFragment()
            f.setCoordinatorAct(activity)
            val b = Bundle()
            // The whole OCVArgs is stored serialized under "args".
            b.putSerializable("args", args)
            f.setArguments(b)
            return f
        }
    }
}
