/*
 * Loads a gallery feed and shows it as a searchable two-column photo grid; tapping a photo opens a
 * detail screen at that position. The feed argument is either downloaded, when it is an https URL,
 * or parsed directly as JSON. Both paths store the result in data and then run build on the UI
 * thread. build copies the entries, wires up the adapter and the search box, and stops the loading
 * indicator that onViewInflated started; every failure path also stops it.
 */
package com.norvario.core.features.gallery

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.error.OCVLog
import com.norvario.core.models.GalleryFeed
import com.norvario.core.models.GalleryItem
import com.norvario.core.parsers.GalleryController
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.Serializable
import java.util.Locale
import java.util.Vector

class GalleryFragment: OCVFragment() {

    /**
     * Stays null until getFeed succeeds; build dereferences it with !!, so build may only run
     * after this is assigned.
     */
    var data: GalleryFeed? = null
    /**
     * Assigned only in build, as a copy of the feed entries that the adapter shows and filters.
     */
    lateinit var entries: Vector<GalleryItem>

    override fun onViewInflated() {
        // Stopped again at the end of build or in either failure branch of getFeed.
        mAct.startLoading()
        val feedIn = arguments["feed"] as String
        getFeed(feedIn)
    }

    private fun getFeed(url: String){
        // A case-sensitive prefix check, so any other string, including other URL forms, goes to
        // the JSON branch.
        if (url.startsWith("https://")) {
            GalleryController(mAct).download(url, object : ReturnDelegate<GalleryFeed> {
                override fun receive(value: GalleryFeed?) {
                    if (value != null) {
                        data = value
                        // build touches views, so it is posted to the UI thread.
                        mAct.runOnUiThread {
                            build()
                        }
                    } else {
                        // Inside this object, error resolves to the delegate's own override rather
                        // than the Kotlin standard function, so a null feed is logged and loading
                        // stops instead of throwing.
                        error("GalleryFeed Request Returned Null")
                    }
                }
                override fun error(error: String) {
                    OCVLog.e("OCV - Key not found", error)
                    mAct.runOnUiThread {
                        mAct.stopLoading()
                    }
                }
            })
        } else {
            // Anything that is not an https URL is treated as inline feed JSON
            try {
                // Malformed JSON throws here and is handled by the catch below, which logs it and
                // stops loading.
                data = Moshi.Builder()
                    .add(KotlinJsonAdapterFactory())
                    .build()
                    .adapter(GalleryFeed::class.java)
                    .fromJson(url)
                if (data != null) {
                    mAct.runOnUiThread {
                        build()
                    }
                }
            } catch (e: Exception) {
                OCVLog.e("OCV - Gallery feed parse failed", e.toString())
                mAct.runOnUiThread {
                    mAct.stopLoading()
                }
            }
        }
    }

    private fun build() {

        mAct.permissionCoordinator.requestPermission(60)

        val searchBar = findViewById(R.id.searchBar) as LinearLayout
        searchBar.setBackgroundColor(mAct.navBarColor)
        entries = Vector(data!!.entries)
        val recyclerView = findViewById(R.id.gallery_recycler) as RecyclerView
        // Two columns; the even/odd margin logic in onBind depends on this span count.
        recyclerView.layoutManager = GridLayoutManager(mAct, 2)
        val adapter1: BaseAdapter<PhotoViewHolder, GalleryItem> = object : BaseAdapter<PhotoViewHolder, GalleryItem>
            (mAct, recyclerView, entries, R.layout.photo_item_list){

            override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder
            = PhotoViewHolder(getView(parent))

            override fun onBind(holder: PhotoViewHolder, item: GalleryItem, position: Int) {
                // If layout photo_item_list lacks any of the bound IDs, these !! dereferences
                // throw.
                Glide.with(mAct).load(item.image!!.small).into(holder.image!!)
                holder.title!!.text = item.title
                holder.image!!.setOnClickListener {
                    mAct.fragmentCoordinator.newFragment(GalleryDetailFragment.newInstance(OCVArgs(
                        SerialPair("title", header),
                        SerialPair("items", items),
                        SerialPair("index", position),
                        SerialPair("adFeed", if (extend) arguments["adFeed"] as Serializable? else null),
                        SerialPair("extend", extend)
                    ), mAct))
                }

                // Two-column grid: wider outer margin on each side
                val params = holder.linearLayout!!.layoutParams as GridLayoutManager.LayoutParams
                // Each item spans one column, so even positions sit on the left and odd ones on
                // the right. For example, position 3 gets 2dp on the left and 8dp on the right, so
                // the wider margin faces the screen edge.
                if(position % 2 == 0){
                    params.setMargins(mAct.getDP(8),0,mAct.getDP(2),0)
                } else {
                    params.setMargins(mAct.getDP(2),0,mAct.getDP(8),0)
                }

                holder.linearLayout!!.layoutParams = params
            }

            // Matches when any category or the title contains the filter, ignoring case. An empty
            // filter matches every item, because every string contains the empty string.
            override fun inFilter(item: GalleryItem, filter: String): Boolean {
                for(tag in item.categories!!){
                    if(tag.lowercase(Locale.ENGLISH).contains(filter.lowercase(Locale.ENGLISH))){
                        return true
                    }
                }
                return item.title!!.lowercase(Locale.ENGLISH).contains(filter.lowercase(Locale.ENGLISH))
            }
        }

        val searchbar = findViewById(R.id.search) as EditText
        searchbar.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Refilters with the full current text after every edit.
            override fun afterTextChanged(s: Editable?) {
                adapter1.filter(s.toString())
            }
        })

        mAct.stopLoading()
    }

    inner class PhotoViewHolder(itemView: View)
        : BaseViewHolder(itemView) {

        var image: ImageView? = null
        var title: TextView? = null
        var linearLayout: View? = null

        /**
         * Fills the nullable fields that onBind dereferences with !!.
         */
        override fun bindViews() {
            image = findViewById(R.id.gallery_image) as ImageView?
            title = findViewById(R.id.gallery_title) as TextView?
            linearLayout = findViewById(R.id.gallery_linear)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment: BaseFragment = GalleryFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            // All arguments travel as one serializable object under the "args" key.
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    override fun onResume() {
        // Clearing the search text fires the watcher if build has attached it, so the grid is
        // refiltered with an empty string and shows every entry.
        super.onResume()
        (findViewById(R.id.search) as EditText?)?.setText("")
    }

    override fun setLayoutID() {
        // Layout must contain searchBar, gallery_recycler and search, which build casts without
        // null checks.
        layoutID = R.layout.gallery_frag
    }

    override fun onClick(view: View) {}
}
