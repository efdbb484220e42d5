/*
 * Binds the blog entries of one preparedness phase to cards built on PreparednessFragment's view
 * holder, with BaseAdapter calling instantiateViewHolder for new rows and onBind for each
 * position. Each card shows the entry title over its first image, loaded with Glide. A tap pushes
 * a PageFragment through the activity's fragment coordinator, passing the whole list converted to
 * OCV items so the page can move between entries.
 */
package com.norvario.core.features.preparedness

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.features.blog.PaginatedBlogFragment
import com.norvario.core.features.page.PageFragment
import com.norvario.core.models.BlogItem
import com.norvario.core.models.OCVItem
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import java.util.Vector

/**
 * One card per blog entry of a preparedness phase: its first image behind its title. A tap opens
 * the entry as a page, with the phase's other entries for paging.
 */
class PreparednessAdapter(
    private val fragment: PreparednessFragment,
    private val activity: CoordinatorActivity,
    recyclerView: RecyclerView,
    items: Vector<BlogItem>,
    layoutId: Int
) : BaseAdapter<PreparednessFragment.PreparednessViewHolder, BlogItem>(activity, recyclerView, items, layoutId) {

    override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): PreparednessFragment.PreparednessViewHolder {
        return PreparednessFragment.PreparednessViewHolder(getView(parent))
    }

    override fun onBind(holder: PreparednessFragment.PreparednessViewHolder, item: BlogItem, position: Int) {
        holder.title?.text = item.title
        val images = item.images
        // Both branches set the visibility because holders are recycled: without the else, a
        // holder that showed an image for an earlier entry would stay visible. INVISIBLE rather
        // than GONE keeps the card's size.
        if (!images.isNullOrEmpty()) {
            holder.background?.visibility = View.VISIBLE
            // The large image is preferred and the small one is the fallback, so an entry whose
            // first image has no large version still shows its small one.
            Glide.with(activity).load(images[0].large ?: images[0].small).into(holder.background!!)
        } else {
            holder.background?.visibility = View.INVISIBLE
        }

        holder.itemView.setOnClickListener {
            val ocvItems = PaginatedBlogFragment.getOCVItems(Vector(items))
            // The date is shown only when the entry has one, and the time is never shown.
            activity.fragmentCoordinator.newFragment(PageFragment.newInstance(OCVArgs(
                SerialPair("title", item.title),
                SerialPair("item", OCVItem(item)),
                SerialPair("items", ocvItems),
                SerialPair("showDate", item.date != null),
                SerialPair("showTime", false)
            ), activity))
        }
    }
}
