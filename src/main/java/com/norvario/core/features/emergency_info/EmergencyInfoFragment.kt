package com.norvario.core.features.emergency_info

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.error.OCVLog
import com.norvario.core.models.EmergencyInfoFeed
import com.norvario.core.models.MyInfoData
import com.norvario.core.parsers.EmergencyInfoController
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.Vector

class EmergencyInfoFragment : OCVFragment() {

    lateinit var feed: String
    /**
     * Resolved lazily on first access, so it must not be touched before the layout is inflated;
     * build is the first user.
     */
    val viewPager: ViewPager by lazy { findViewById<ViewPager>(R.id.emergency_viewPager) }
    val tabLayout: TabLayout by lazy { findViewById<TabLayout>(R.id.emergency_tab) }
    val shareButton: Button by lazy { findViewById<Button>(R.id.emergency_share_button) }
    /**
     * Holds the parsed feed; getFeed sets it before build runs, and only the checklist page
     * receives it.
     */
    var data: EmergencyInfoFeed? = null

    override fun onViewInflated() {
        // Loading starts here; on the failure paths in getFeed it is stopped again.
        mAct.startLoading()
        // The "feed" argument holds either a URL or the feed's JSON itself.
        val url = arguments["feed"] as String
        getFeed(url)
    }

    private fun getFeed(url: String) {
        if (url.startsWith("https://")) {
            EmergencyInfoController(mAct).download(url, object : ReturnDelegate<EmergencyInfoFeed> {
                override fun receive(value: EmergencyInfoFeed?) {
                    if (value != null) {
                        data = value
                        // The delegate may be called off the main thread, so building views is
                        // posted to the UI thread.
                        mAct.runOnUiThread { build() }
                    } else {
                        // A null result is passed to error(), which logs it and stops loading;
                        // no pages are built.
                        error("EmergencyPlanFeed Request Returned Null")
                    }
                }

                override fun error(error: String) {
                    OCVLog.e("OCV - Key not found",error)
                    mAct.stopLoading()
                }
            })
        } else {
            try {
                // The argument string itself is treated as the JSON body of an EmergencyInfoFeed.
                data = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(EmergencyInfoFeed::class.java).fromJson(url)
                // Pages are built only when parsing produced a non-null feed.
                data?.let {
                    mAct.runOnUiThread { build() }
                }
            } catch (e: Exception) {
                // An unparseable inline feed is logged, loading stops and no pages are built
                OCVLog.e("OCV - Emergency Info", e.toString())
                mAct.stopLoading()
            }
        }
    }

    private fun build() {
        // The feed can arrive after the fragment has been detached, and touching its views or
        // childFragmentManager then would fail, so build stops early.
        if(!this.isAdded) return
        var c = mAct.navBarColor
        // When mAct.isLightColor reports the nav bar color as light, black is used for the accent
        // instead.
        if (mAct.isLightColor(c)) {
            c = Color.BLACK
        }
        // Unselected tabs use black text and the selected tab uses the accent color.
        tabLayout.setTabTextColors(Color.BLACK, c)
        tabLayout.setSelectedTabIndicatorColor(c)
        mAct.updateBGToColor(findViewById(R.id.emergency_share_button), c)

        viewPager.adapter = EmergencyAdapter(childFragmentManager)
        // Passing true makes the tabs refresh whenever the adapter's contents change.
        tabLayout.setupWithViewPager(viewPager, true)

        shareButton.setOnClickListener { shareFeature() }
    }

    /**
     * Uses childFragmentManager (see build), so the pages belong to this fragment rather than to
     * the activity.
     */
    private inner class EmergencyAdapter(manager: FragmentManager) : FragmentStatePagerAdapter(manager) {

        override fun getItem(position: Int): Fragment {
            // Position 0 is the contacts page and every other position is the checklist; with
            // getCount at 2, that means position 1.
            return if (position == 0) {
                EmergencyContactsFragment.newInstance(OCVArgs(SerialPair("title", arguments["title"]), SerialPair("toolbar", usesToolbar), SerialPair("analyticsID", arguments["analyticsID"]), SerialPair("feed", arguments["feed"])), mAct)
            } else {
                // Gets the same arguments as the contacts page plus the parsed feed under "data".
                EmergencyChecklistFragment.newInstance(OCVArgs(SerialPair("title", arguments["title"]), SerialPair("toolbar", usesToolbar), SerialPair("analyticsID", arguments["analyticsID"]), SerialPair("feed", arguments["feed"]), SerialPair("data", data)), mAct)
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return if (position == 0) "Contacts" else "Checklist"
        }

        override fun getCount(): Int {
            return 2
        }
    }

    private fun shareFeature(){
        var booksClosed: String
        booksClosed = "Checklist: \n"
        // The !! below throws if nothing is stored under "checklistItems", so the checklist must
        // have saved its items before share is pressed.
        val items = mAct.transactionCoordinator.load("emergencyInfo", "checklistItems") as Vector<com.norvario.core.features.emergency_info.EmergencyChecklistFragment.EmergencyChecklistItem>?
        for(it in items!!.elements()) {
            // View type 0 marks a section header
            if (it.viewType != null && it.viewType == 0) {
                booksClosed = booksClosed + "\n\n" + it.sectionTitle + "\n"
            }
            if (it.viewType == null || it.viewType != 0) {
                if (it.isCheckmarked) {
                    // Checked items get a check mark and unchecked ones get X.
                    booksClosed = booksClosed + "\n\u2713 "
                } else {
                    booksClosed = booksClosed + "\nX "
                }
                booksClosed = booksClosed + it.title + ": " + it.description
            }
        }
        booksClosed += "\n\n"
        var myEmergencyInfoData: MyInfoData? = mAct.transactionCoordinator.load("emergencyInfo", "emergencyContactData") as MyInfoData?
        if(myEmergencyInfoData == null)
            // Falls back to a fresh MyInfoData so the section getters below can be called without
            // a null check on the container.
            myEmergencyInfoData = MyInfoData()

        // Each section is written only when its list is non-null and non-empty, and within an item
        // only non-empty fields become lines.
        if (!myEmergencyInfoData.getFamilyItems().isNullOrEmpty()) {
            booksClosed += "Family Contacts: \n"
            myEmergencyInfoData.getFamilyItems()?.let { it ->
                for (item in it) {
                    if(!item.title.isNullOrEmpty()){
                        booksClosed += "Name: " + item.title + "\n"
                    }
                    if (!item.type.isNullOrEmpty()) {
                        booksClosed += "Relation: " + item.type + "\n"
                    }
                    if (!item.address.isNullOrEmpty()) {
                        booksClosed += "Address: " + item.address + "\n"
                    }
                    if (!item.phone.isNullOrEmpty()) {
                        booksClosed += "Phone: " + item.phone + "\n"
                    }
                    if (!item.homePhone.isNullOrEmpty()) {
                        booksClosed += "Home Phone: " + item.homePhone + "\n"
                    }
                }
            }
            // Each section ends with two blank lines, separating it from the next section.
            booksClosed += "\n\n"
        }
        if (!myEmergencyInfoData.getMedicalItems().isNullOrEmpty()) {
            booksClosed += "Medical Contacts: \n"
            myEmergencyInfoData.getMedicalItems()?.let { it ->
                for (item in it) {
                    if(!item.title.isNullOrEmpty()){
                        booksClosed += "Name: " + item.title + "\n"
                    }
                    if (!item.type.isNullOrEmpty()) {
                        booksClosed += "Relation: " + item.type + "\n"
                    }
                    if (!item.address.isNullOrEmpty()) {
                        booksClosed += "Address: " + item.address + "\n"
                    }
                    if (!item.phone.isNullOrEmpty()) {
                        booksClosed += "Phone: " + item.phone + "\n"
                    }
                    if (!item.description.isNullOrEmpty()) {
                        booksClosed += "Description: " + item.description + "\n"
                    }
                }
            }
            booksClosed += "\n\n"
        }

        if (!myEmergencyInfoData.getInsuranceItems().isNullOrEmpty()) {
            booksClosed += "Insurance Contacts: \n"
            myEmergencyInfoData.getInsuranceItems()?.let { it ->
                for (item in it) {
                    if(!item.title.isNullOrEmpty()){
                        booksClosed += "Name: " + item.title + "\n"
                    }
                    if (!item.type.isNullOrEmpty()) {
                        // Here the type field is labelled as the insurance type, whereas the
                        // family and medical sections label it as the relation.
                        booksClosed += "Insurance Type: " + item.type + "\n"
                    }
                    if (!item.phone.isNullOrEmpty()) {
                        booksClosed += "Phone: " + item.phone + "\n"
                    }
                    if (!item.description.isNullOrEmpty()) {
                        booksClosed += "Description: " + item.description + "\n"
                    }
                }
            }
            booksClosed += "\n\n"
        }
        // Out-of-town contacts list only name, phone and description; the address and type fields
        // are left out.
        if (!myEmergencyInfoData.getOutOfTownItems().isNullOrEmpty()) {
            booksClosed += "Out of Town Contacts: \n"
            myEmergencyInfoData.getOutOfTownItems()?.let { it ->
                for (item in it) {
                    if(!item.title.isNullOrEmpty()){
                        booksClosed += "Name: " + item.title + "\n"
                    }
                    if (!item.phone.isNullOrEmpty()) {
                        booksClosed += "Phone: " + item.phone + "\n"
                    }
                    if (!item.description.isNullOrEmpty()) {
                        booksClosed += "Description: " + item.description + "\n"
                    }
                }
            }
            booksClosed += "\n\n"
        }
        if (!myEmergencyInfoData.getLocationItems().isNullOrEmpty()) {
            booksClosed += "Location Contacts: \n"
            myEmergencyInfoData.getLocationItems()?.let { it ->
                for (item in it) {
                    if(!item.title.isNullOrEmpty()){
                        booksClosed += "Name: " + item.title + "\n"
                    }
                    if (!item.phone.isNullOrEmpty()) {
                        booksClosed += "Phone: " + item.phone + "\n"
                    }
                    if (!item.address.isNullOrEmpty()) {
                        booksClosed += "Address: " + item.address + "\n"
                    }
                    if (!item.description.isNullOrEmpty()) {
                        booksClosed += "Description: " + item.description + "\n"
                    }
                }
            }
            booksClosed += "\n\n"
        }
        // The finished text is handed to the activity's share method.
        mAct.share(booksClosed)

    }

    /**
     * Nothing is handled here; the share button gets its own listener in build.
     */
    override fun onClick(v: View) {

    }

    override fun setLayoutID() {
        layoutID = R.layout.emergency_info_frag
    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment = EmergencyInfoFragment()
            // The coordinator activity is attached before the arguments are set, since the pages
            // and callbacks use mAct.
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            // The OCVArgs are stored serialized under "args".
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }

}
