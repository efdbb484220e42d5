/*
 * Shows one saved wellness check: a result message and icon chosen from the item's boolean result,
 * its formatted date, and a two-tab pager of info and notes child fragments. The item comes from
 * the "item" argument, and the list holding it is loaded and saved through the activity's
 * transaction coordinator under "WellnessCheck" and the "feed" argument. Deleting removes the item
 * from that list and pops the fragment, while sharing and stopping write it back at its old
 * position with the current notes text. The deleted flag stops onStop from writing back an item
 * that was just removed.
 */
package com.norvario.core.features.wellness_check

import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.tabs.TabLayout
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Vector
import net.steamcrafted.materialiconlib.MaterialMenuInflater

class WellnessCheckDetailFragment: OCVFragment() {
    lateinit var wellnessItem: WellnessCheckFragment.WellnessCheckItem
    val image: ImageView by lazy { findViewById<ImageView>(R.id.wellness_detail_image) }
    val result: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.wellness_detail_result) }
    val date: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.wellness_detail_date) }
    val viewPager: ViewPager by lazy { findViewById<ViewPager>(R.id.viewPager) }
    val tabLayout: TabLayout by lazy { findViewById<TabLayout>(R.id.tab_layout) }
    val notes: EditText by lazy { findViewById<EditText>(R.id.wellness_detail_notes) }
    /**
     * Set only after a confirmed delete; onStop checks it so the removed item is not cached again.
     */
    var deleted = false

    override fun onViewInflated() {
        // Must be assigned before bind, which reads wellnessItem for the result, icon and date.
        wellnessItem = arguments["item"] as WellnessCheckFragment.WellnessCheckItem
        setHasOptionsMenu(true)
        bind()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        try {
            val color = TypedValue()
            mAct.theme.resolveAttribute(R.attr.foregroundColor, color, true)

            MaterialMenuInflater
                .with(context)
                .setDefaultColor(color.data)
                .inflate(R.menu.menu_wellness_detail, menu)
        } catch (e: Exception) {
            // Failures are logged and swallowed, so the rest of the screen still works.
            Log.e("OCV - Layout Error", "Menu failed to inflate")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.menu_delete) {
            // The callback first removes the item from the cache and sets deleted before popping,
            // because leaving the back stack leads to onStop, which would otherwise put the item
            // back.
            OCVDialog.createAlertDialog(mAct, "Are you sure you wish to delete this wellness check?", "Delete", "No") {
                cache(false, wellnessItem)
                deleted = true
                mAct.fragmentCoordinator.popBackStack(this)
            }
        } else if (id == R.id.menu_share) {
            // Caching first copies the notes field text into wellnessItem.notes, so the shared
            // message includes edits not yet saved.
            cache(true, wellnessItem)
            shareItem(wellnessItem)
        }

        // Returns the superclass result whichever item was chosen.
        return super.onOptionsItemSelected(item)
    }

    fun bind() {
        // True means care is advised; false shows the checkmark and the "No Test Needed" text.
        if (wellnessItem.result) {
            //Health care advised
            result.text = "Contact Your Healthcare Provider"
            Glide.with(mAct)
                .load(R.drawable.ic_wellness_check_healthcare)
                .apply(RequestOptions().fitCenter())
                .into(image)
        } else {
            //Test not needed
            result.text = "No Test Needed"
            Glide.with(mAct)
                .load(R.drawable.ic_wellness_checkmark)
                .apply(RequestOptions().fitCenter())
                .into(image)
        }

        // The hour is not zero-padded, so three o'clock shows as "3:00", while shareItem uses "hh"
        // and an "at" literal, giving "03:00".
        val sdf = SimpleDateFormat("MMMM d, yyyy h:mm aaa", Locale.ENGLISH)
        date.text = sdf.format(wellnessItem.date)
        // Throws if the fragment is not attached to a host.
        val fragManager = childFragmentManager
        // A new adapter over the child fragment manager is set on every bind, so the pager pages
        // belong to this fragment.
        viewPager.adapter = WellnessAdapter(fragManager)
        tabLayout.setupWithViewPager(viewPager, true)
    }

    fun shareItem(item: WellnessCheckFragment.WellnessCheckItem) {
        // The message is the result line, the date, each response on its own line, then the notes,
        // separated by blank lines.
        var message: String = if (item.result) "Contact Your Healthcare Provider\n" else "No Test Needed\n"
        val sdf = SimpleDateFormat("MMMM d, yyyy 'at' hh:mm aaa", Locale.ENGLISH)
        message += sdf.format(item.date)
        message += "\n\nYour Responses:"
        for (s in item.responses) {
            message += "\n$s"
        }
        message += "\n\nNotes:\n${item.notes}\n"

        mAct.share(message)
    }

    override fun onClick(v: View) {

    }

    override fun setLayoutID() {
        layoutID = R.layout.wellness_check_detail_frag
    }

    override fun onStop() {
        super.onStop()
        if (!deleted) {
            // Saves the argument item back in place, so edits to its notes survive leaving the
            // screen.
            cache(true, arguments["item"] as WellnessCheckFragment.WellnessCheckItem)
        }
    }

    fun cache(replace: Boolean, item: WellnessCheckFragment.WellnessCheckItem) {
        // A null or empty stored list becomes a fresh Vector, so callers always get a list to
        // save.
        var cache = mAct.transactionCoordinator.load("WellnessCheck", arguments["feed"] as String)
                as Vector<WellnessCheckFragment.WellnessCheckItem>?
        if (cache == null || cache.isEmpty()) {
            cache = Vector()
        }

        // The index is read before removal so a replaced item goes back to the same slot; both
        // lookups match by the item's equals.
        val index = cache.indexOf(item)
        cache.remove(item)
        if (replace) {
            // The text is written to wellnessItem, not to the item parameter.
            wellnessItem.notes = notes.text.toString()
            cache.add(index, item)
        }

        mAct.transactionCoordinator.cache("WellnessCheck", arguments["feed"] as String, cache)
    }

    /**
     * Position 0 is the info page and every other position is the notes page, and both get the
     * same title, item, analyticsID and feed arguments.
     */
    private inner class WellnessAdapter(manager: FragmentManager): FragmentStatePagerAdapter(manager) {
        override fun getItem(position: Int): Fragment {
            return if (position == 0) {
                WellnessDetailInfoFragment.newInstance(
                    OCVArgs(
                        SerialPair("title", arguments["title"] as Serializable?),
                        SerialPair("item", arguments["item"] as WellnessCheckFragment.WellnessCheckItem),
                        SerialPair("analyticsID", arguments["analyticsID"] as Serializable?),
                        SerialPair("feed", arguments["feed"] as Serializable?)
                    ), mAct)
            } else {
                WellnessDetailNotesFragment.newInstance(
                    OCVArgs(
                        SerialPair("title", arguments["title"] as Serializable?),
                        SerialPair("item", arguments["item"] as WellnessCheckFragment.WellnessCheckItem),
                        SerialPair("analyticsID", arguments["analyticsID"] as Serializable?),
                        SerialPair("feed", arguments["feed"] as Serializable?)
                    ), mAct)
            }
        }

        override fun getPageTitle(position: Int): CharSequence {
            return if (position == 0) "Information" else "Notes"
        }

        override fun getCount(): Int {
            return 2
        }

        override fun getItemPosition(`object`: Any): Int {
            // POSITION_NONE tells the pager that no existing page keeps its position, so it
            // rebuilds all pages whenever the adapter reports a change.
            return PagerAdapter.POSITION_NONE
        }
    }

    companion object {
        /**
         * Binds the coordinator activity and stores the OCVArgs serialized under "args" in the
         * fragment's arguments bundle.
         */
        @JvmStatic fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val frag = WellnessCheckDetailFragment()
            frag.setCoordinatorAct(activity)
            val b = Bundle()
            b.putSerializable("args", args)
            frag.setArguments(b)
            return frag
        }
    }
}
