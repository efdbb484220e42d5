/*
 * Fills each inmate row from an ApprissInmateItem, reading display flags and paging state from the
 * owning search fragment. onBind sets the name, id, custody status and admission date text, shows
 * or hides the photo, may start loading the next page, and sets a tap listener. The fragment's
 * isLoading flag, page counter and paging indicator are shared with it. This adapter only ever
 * sets isLoading to true, so some other code has to clear it before another page can be requested.
 */
package com.norvario.core.features.appriss_vine

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.models.ApprissInmateItem
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Vector

/**
 * Rows of the inmate search list. Binding one of the last five rows loads the next page while the
 * list is not a search result; a tap opens the inmate's detail screen.
 */
class InmateAdapter(
    private val fragment: ApprissVineSearchFragment,
    private val activity: CoordinatorActivity,
    recyclerView: RecyclerView,
    items: Vector<ApprissInmateItem>,
    layoutId: Int
) : BaseAdapter<ApprissVineSearchFragment.InmateViewHolder, ApprissInmateItem>(activity, recyclerView, items, layoutId) {

    override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): ApprissVineSearchFragment.InmateViewHolder {
        // InmateViewHolder is an inner class of the fragment, so each holder is created against
        // this adapter's fragment instance.
        return fragment.InmateViewHolder(getView(parent))
    }

    override fun onBind(holder: ApprissVineSearchFragment.InmateViewHolder, item: ApprissInmateItem, position: Int) {
        holder.inmateName.text = item.title
        // A missing inmate id gives empty text rather than a label reading "ID: null".
        holder.inmateID.text = if (item.inmateID != null) "ID: ${item.inmateID}" else ""
        holder.status.text = item.custodyStatus ?: ""
        // sec is treated as seconds since the epoch and multiplied by 1000L for Date's
        // milliseconds; sec 86400 becomes 86400000 ms, one day after the epoch. Locale.ENGLISH
        // keeps month names English whatever the device locale, while the time zone is the device
        // default.
        val sec = item.date?.sec
        holder.admitDate.text = if (sec != null)
            SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH).format(Date(sec * 1000L)) else ""

        // There are three cases: with photos on and at least one image, the first image's small
        // URL loads with the placeholder shown meanwhile; with photos on and no images, the
        // placeholder itself loads; with photos off, GONE removes the view so it takes no space.
        if (fragment.usePhotos && item.images.isNotEmpty()) {
            holder.inmatePhoto.visibility = View.VISIBLE
            Glide.with(activity).load(item.images[0].small).placeholder(R.drawable.placeholder).into(holder.inmatePhoto)
        } else if (fragment.usePhotos) {
            holder.inmatePhoto.visibility = View.VISIBLE
            Glide.with(activity).load(R.drawable.placeholder).into(holder.inmatePhoto)
        } else {
            holder.inmatePhoto.visibility = View.GONE
        }

        // The next page is requested once, when one of the last five rows of a sorted list shows.
        if (!fragment.onlySearch && !fragment.isLoading && position >= items.size - 5
            && fragment.data != null && fragment.data!!.entries.size >= 25) {
            // isLoading is set before parseFeed so that binding other rows among the last five
            // does not request the same page again. With 30 items, positions 25 through 29 meet
            // the position test. Paging stops once fragment.data holds fewer than 25 entries.
            fragment.isLoading = true
            fragment.paginatingView.visibility = View.VISIBLE
            // page is incremented before it is passed as a string, so if page is 1 the request
            // passes "2".
            fragment.page++
            fragment.parseFeed(fragment.page.toString(), fragment.currentSort, true)
        }

        // The listener is replaced on every bind, so a recycled row always opens the item it
        // currently shows.
        holder.itemView.setOnClickListener {
            // Arguments are read at tap time, not at bind time; requireArguments throws
            // IllegalStateException if the fragment has no arguments.
            val args = fragment.requireArguments().getSerializable("args") as OCVArgs?
            val appID = args?.arguments?.get("appID")
            // Vector(items) copies the loaded list into a new Vector, so the detail screen gets
            // every inmate loaded so far in a list separate from the adapter's own.
            activity.fragmentCoordinator.newFragment(ApprissVineDetailFragment.newInstance(OCVArgs(
                SerialPair("title", item.title),
                SerialPair("inmate", item),
                SerialPair("inmates", Vector(items)),
                SerialPair("usePhotos", fragment.usePhotos),
                SerialPair("useSMS", fragment.useSMS),
                SerialPair("classic", fragment.classic),
                SerialPair("apiKey", fragment.apiKey),
                SerialPair("appID", appID),
                SerialPair("apprissStage", fragment.apprissStage)
            ), activity))
        }
    }
}
