/*
 * Pages through the gallery items passed under "items", starting at "index". A PagerAdapter
 * creates one ImageView per page and removes it when the page is destroyed. A page-change listener
 * keeps the title and the "n / total" counter in step with the visible page. A missing item list
 * gives an empty pager, and the start index is clamped into range.
 */
package com.norvario.core.features.gallery

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.models.GalleryItem
import com.norvario.core.utility.OCVArgs
import java.util.Vector

/**
 * Full-size gallery photos, swiped left and right, opened at the tapped photo. The photo's title
 * and its place in the gallery show below it.
 */
class GalleryDetailFragment : OCVFragment() {

    override fun setLayoutID() {
        layoutID = R.layout.gallery_detail_frag
    }

    override fun onViewInflated() {
        @Suppress("UNCHECKED_CAST")
        val items = arguments["items"] as Vector<GalleryItem>? ?: Vector()
        val index = arguments["index"] as Int? ?: 0
        val pager = findViewById<ViewPager>(R.id.gallery_detail_pager)
        val title = findViewById<TextView>(R.id.gallery_detail_title)
        val count = findViewById<TextView>(R.id.gallery_detail_count)

        pager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = items.size

            // instantiateItem returns the ImageView itself as the page key, so an identity check
            // matches a view to its page.
            override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val image = ImageView(mAct)
                image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                image.scaleType = ImageView.ScaleType.FIT_CENTER
                image.setBackgroundColor(Color.BLACK)
                val photo = items[position].image
                // Loads the large image when present and otherwise the small one.
                Glide.with(mAct).load(photo?.large ?: photo?.small).into(image)
                container.addView(image)
                return image
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }

        // Positions are 0-based, so page 0 of 5 reads "1 / 5". A position outside the list leaves
        // the title empty.
        val show = { position: Int ->
            title.text = items.getOrNull(position)?.title ?: ""
            count.text = "${position + 1} / ${items.size}"
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = show(position)
        })
        // show is called directly because setting currentItem to the page already shown, such as
        // 0, fires no page-selected event.
        if (items.isNotEmpty()) {
            // Clamping keeps a stale index in range. With 3 items, index 7 opens page 2 and -1
            // opens page 0.
            val start = index.coerceIn(0, items.size - 1)
            pager.currentItem = start
            show(start)
        }
    }

    override fun onClick(v: View) {
    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment = GalleryDetailFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
