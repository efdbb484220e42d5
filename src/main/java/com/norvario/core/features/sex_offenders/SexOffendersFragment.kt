/*
 * Loads offender pins from a feed and shows them on two pages of a view pager, a map and a list,
 * with a control to switch between them. onViewInflated starts loading and calls build, which
 * parses the feed on a background thread. The results come back on the UI thread and are split
 * into a county pin and the offender pins, then bind attaches the pager adapter. The pager, pins,
 * county and subtypes are shared fields: the menu toggle and the floating button both read the
 * pager's current page, where 0 is the map and 1 is the list.
 */
package com.norvario.core.features.sex_offenders

import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.util.Pair
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.models.OffenderWatchPin
import com.norvario.core.parsers.OffenderWatchParser
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs

import java.util.Vector

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder
import net.steamcrafted.materialiconlib.MaterialIconView
import net.steamcrafted.materialiconlib.MaterialMenuInflater

class SexOffendersFragment : OCVFragment() {

    /**
     * Read in build; if it contains "list", the pager opens on the list page, and it is passed to
     * both pages as "subtype".
     */
    private lateinit var subtypes : ArrayList<String>
    /**
     * Offender pins with the county pin already removed; both pages get this same vector.
     */
    lateinit var pins : Vector<OffenderWatchPin>
    /**
     * The first parsed pin; only the map page receives it.
     */
    lateinit var county : OffenderWatchPin
    /**
     * Assigned in onViewInflated, so anything that reads it before then fails.
     */
    private lateinit var pager : ViewPager
    var emptyDataTitle: TextView? = null

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            // The coordinator activity is attached before the arguments are set, and the arguments
            // are serialized under the "args" key.
            val sex_offenders = SexOffendersFragment()
            sex_offenders.setCoordinatorAct(activity)
            val argsBundle = Bundle()
            argsBundle.putSerializable("args", args)
            sex_offenders.setArguments(argsBundle)

            return sex_offenders
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so onCreateOptionsMenu runs and the map/list toggle appears.
        setHasOptionsMenu(true)
    }

    override fun onViewInflated() {
        emptyDataTitle = findViewById(R.id.emptyDataTitle)
        // Shown as plain text here; the null-feed path in build later replaces it with an
        // HTML-rendered version.
        arguments!!.get("emptyDataTitle")?.let { emptyDataTitle!!.text = it as String }
        // Loading starts each time the view is inflated, including after a restore.
        pager = findViewById(R.id.map_pager)
        // Loading stays on until bind's page setup or the null-result branch, and the menu toggle
        // ignores taps while it is on.
        mAct.startLoading()
        build()
    }

    override fun onClick(v: View?) {  }

    override fun setLayoutID() {
        layoutID = R.layout.offender_watch_frag
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        try {

            val typedValue = TypedValue()
            val theme = mAct.theme
            // Resolves the theme's foregroundColor so the menu icons are tinted to match the
            // toolbar foreground.
            theme.resolveAttribute(R.attr.foregroundColor, typedValue, true)
            @ColorInt val color = typedValue.data

            MaterialMenuInflater.with(context)
                    .setDefaultColor(color)
                .inflate(R.menu.menu_offender_watch_toggle, menu)

                // Returns false, so the click is not consumed here and normal options-item
                // handling still receives it.
                val onMenuItemClick = MenuItem.OnMenuItemClickListener {item: MenuItem? ->
                    if (item?.itemId == R.id.offender_watch_view_toggle && !mAct.isLoading()){
                        if (pager.currentItem == 0){
                            pager.currentItem = 1
                            // The label always names the page a tap will switch to, so it reads
                            // "Map" while the list is showing.
                            menu.findItem(R.id.offender_watch_view_toggle).title = "Map"
                        } else{
                            pager.currentItem = 0
                            menu.findItem(R.id.offender_watch_view_toggle).title = "List"
                        }
                    }
                    false
                }
            // Sets the initial label the same way: on page 0 (map) it reads "List".
            if(pager.currentItem == 0) {
                menu.findItem(R.id.offender_watch_view_toggle).title = "List"
            }else {
                menu.findItem(R.id.offender_watch_view_toggle).title = "Map"
            }
            menu.findItem(R.id.offender_watch_view_toggle).setOnMenuItemClickListener(onMenuItemClick)
        } catch (e : Exception) {
            // Any exception here, including reading pager before it is assigned, is only logged,
            // and the toggle is left without a listener.
            Log.e("OCV - Layout Error", "Menu failed to inflate")
        }
    }

    /**
    * Reads the subtypes and parses the feed on a background thread.
    * The first parsed pin is the county, the rest are the offenders.
    */
    fun build() {
        subtypes = arguments!!.get("subtypes") as ArrayList<String>

        val t = Thread {
            // Lowers this thread's priority so parsing does not compete with the UI thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND)
            OffenderWatchParser.parse(object : ReturnDelegate<Vector<OffenderWatchPin>> {
                override fun receive(value: Vector<OffenderWatchPin>?) {
                    // Results are moved to the UI thread because both branches below touch views.
                    mAct.runOnUiThread {
                        if(value != null) {
                            pins = value
                            // For a parsed vector [county, A, B], county becomes the first element
                            // and pins becomes [A, B].
                            county = pins.firstElement()
                            pins.removeAt(0)
                            bind()
                        }else{
                            // A null result ends loading and shows the empty-data message instead
                            // of the pages.
                            mAct.stopLoading()
                            if(arguments!!.get("emptyDataTitle") != null) {
                                val tmp_str = arguments!!.get("emptyDataTitle") as String
                                emptyDataTitle!!.text = HtmlCompat.fromHtml(tmp_str, HtmlCompat.FROM_HTML_MODE_LEGACY)
                            }
                            findViewById<TextView>(R.id.emptyDataTitle).visibility = View.VISIBLE
                        }
                    }
                }

                override fun error(error: String) {
                    // On error, this screen is popped off the back stack and the message is shown
                    // as a toast.
                    mAct.fragmentCoordinator!!.popBackStack()
                    mAct.displayToast(error)
                }
            }, arguments!!.get("feed") as String)
        }

        t.start()
        // The thread is registered with the network coordinator after it is started.
        mAct.networkCoordinator.addThread(t)
    }

    /**
     * bind
     * Set up the map and list pages and the toggle between them
     */
    fun bind(){
        pager.offscreenPageLimit = 0
        pager.adapter = object: FragmentPagerAdapter(childFragmentManager) {
            override fun saveState(): Parcelable? {
                val bundle = super.saveState() as Bundle?
                if (bundle != null) {
                    // Never maintain any states from the base class, just null it out
                    bundle.putParcelableArray("states", null)
                }
                return bundle
            }

            // Position 0 builds the map page with the county pin; every other position builds the
            // list page, which does not get the county.
            override fun getItem(position: Int): Fragment {
                return when(position){
                    0 -> {
                        SexOffendersMapFragment.newInstance(
                                OCVArgs(
                                        Pair("pins", pins),
                                        Pair("subtype", subtypes),
                                        Pair("county", county),
                                        Pair("toolbar", arguments!!.get("toolbar")),
                                        Pair("formDetailID", arguments!!.get("formDetailID")),
                                        Pair("formAutofillFieldId", arguments!!.get("formAutofillFieldId"))
                                ), mAct)
                    }
                    else -> {
                        SexOffendersListFragment.newInstance(
                                OCVArgs(
                                        Pair("pins", pins),
                                        Pair("subtype", subtypes),
                                        Pair("toolbar", arguments!!.get("toolbar")),
                                        Pair("formDetailID", arguments!!.get("formDetailID")),
                                        Pair("formAutofillFieldId", arguments!!.get("formAutofillFieldId"))
                            ), mAct)
                    }
                }
            }

            override fun getCount(): Int {
                // Fixed at two pages, matching the map/list toggle.
                return 2
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return when(position){
                    0 -> "Map"
                    1 -> "List"
                    else -> {
                        null
                    }
                }
            }
        }
        // Chooses the starting page from the subtypes, for example ["list"] opens on page 1.
        if(subtypes.contains("list"))
            pager.setCurrentItem(1)
        else
            pager.setCurrentItem(0)
        // Rebuilds the options menu so its label matches the page just selected.
        mAct.invalidateOptionsMenu()
        // With a toolbar the menu item is the only toggle and the floating button is hidden;
        // otherwise the button frame takes the app color and the button switches pages.
        if(usesToolbar) {
            (findViewById<View>(R.id.offenderwatch_fab_frame)).visibility = View.GONE
        }else{
            val fab_frame = (findViewById<FrameLayout>(R.id.offenderwatch_fab_frame))
            val fab = (findViewById<MaterialIconView>(R.id.offenderwatch_fab))
            mAct.updateBGToAppColor(fab_frame)
            fab.setOnClickListener{
                if(pager.currentItem == 0) {
                    pager.currentItem = 1
                    // Like the menu label, the icon shows the page the next tap leads to: the map
                    // icon while the list is showing.
                    fab.icon = MaterialDrawableBuilder.IconValue.MAP
                }else {
                    pager.currentItem = 0
                    fab.icon = MaterialDrawableBuilder.IconValue.LIBRARY_BOOKS
                }
            }

            fab.visibility = View.VISIBLE
        }
    }
}
