/*
 * Shows a searchable list of offender pins passed in through the fragment arguments, and opens a
 * detail screen when a row is tapped. onViewInflated reads the "pins" and "subtype" arguments and
 * then calls bind, which attaches an anonymous adapter over the markers vector and wires the
 * search field to filter that adapter. Tapping a row hands the tapped pin, the whole list, the
 * subtypes and several pass-through arguments to the detail fragment. The adapter's empty and
 * non-empty hooks toggle the no-entries image.
 */
package com.norvario.core.features.sex_offenders

import android.os.Bundle
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.QuickTextWatcher
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.models.OffenderWatchPin
import com.norvario.core.utility.OCVArgs
import java.io.Serializable
import java.util.ArrayList
import java.util.Locale
import java.util.Vector

class SexOffendersListFragment : OCVFragment() {
    private lateinit var offenderList: RecyclerView
    /**
     * Starts empty and is replaced by the "pins" argument; the adapter and every detail fragment
     * opened from a row receive this same vector.
     */
    var markers: Vector<OffenderWatchPin> = Vector()
    /**
     * Set only when arguments exist, so it must not be read before onViewInflated has assigned it.
     */
    lateinit var subtypes:ArrayList<String>
    override fun setLayoutID() {
        layoutID = R.layout.offender_watch_list_frag
    }

    //region Lifecycle Listeners

    override fun onViewInflated() {
        offenderList = findViewById(R.id.offenders_list)
        mAct.updateBGToAppColor(findViewById(R.id.searchBar))
        // Without arguments bind never runs, so the list gets no adapter and the search field gets
        // no listeners.
        if (arguments != null) {
            // These casts are unchecked, so a value of another type fails only when an element is
            // later used as a pin or string.
            markers = arguments["pins"] as Vector<OffenderWatchPin>
            subtypes  =   arguments["subtype"] as ArrayList<String>
            bind()
        }
    }

    fun bind() {
        // The list is switched to visible only here and only for a non-empty vector; an empty one
        // keeps the layout's own visibility.
        if (markers.size != 0)
            offenderList.setVisibility(View.VISIBLE);
        offenderList.layoutManager = LinearLayoutManager(mAct)
        // The adapter attaches itself to the recycler view
        object : BaseAdapter<SexOffendersListFragment.OffenderViewHolder, OffenderWatchPin>(
            mAct, offenderList, markers,
            R.layout.offender_watch_cell
        ) {
            override fun instantiateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): SexOffendersListFragment.OffenderViewHolder {
                return OffenderViewHolder(getView(parent))
            }

            override fun onBind(
                holder: SexOffendersListFragment.OffenderViewHolder,
                item: OffenderWatchPin,
                position: Int
            ) {
                // The listener is replaced on every bind, so a recycled row always opens the pin
                // it currently shows.
                holder.itemView.setOnClickListener {
                    mAct.fragmentCoordinator.newFragment(
                        SexOffendersDetailFragment.newInstance(
                            OCVArgs(
                                Pair("pin", item),
                                Pair("pins", markers),
                                Pair("subtype", subtypes),
                                Pair("toolbar", arguments["toolbar"]),
                                Pair("formDetailID", arguments["formDetailID"]),
                                Pair("formAutofillFieldId", arguments["formAutofillFieldId"]),
                                Pair("adFeed", if(extend)arguments["adFeed"] as Serializable? else null),
                                Pair("extend", extend)

                            ),
                            mAct
                        )
                    )
                }
                // Only the first image is shown, and only when the list holds at least one.
                if (item.images != null && item.images.size > 0) {
                    Glide.with(mAct)
                        .load(item.images[0] as String)
                        .into(holder.offenderPhoto)
                }
                // Capitalize each word of the name
                val offname =
                    item.title.lowercase(Locale.ROOT).split(' ').joinToString(" ") { it.replaceFirstChar { it.uppercase() } }
                // The title is lowercased and then each space-separated word is capitalized, so
                // "AB CD" becomes "Ab Cd".
                holder.offenderName.text = offname
                holder.offenderSubtitle.text = item.subtitle
                holder.offenderAddress.text = item.address
            }

            override fun inFilter(item: OffenderWatchPin, filter: String): Boolean {

                // Matches on name, subtitle or address, but not title; callers lowercase the
                // query, so "elm" matches an address of "12 Elm St".
                return (item.name.lowercase(Locale.ENGLISH).contains(filter) ||
                        item.subtitle.lowercase(Locale.ENGLISH).contains(filter) ||
                        item.address.lowercase(Locale.ENGLISH).contains(filter))
            }

            override fun onEmpty() {
                super.onEmpty()
                findViewById<ImageView>(R.id.no_entries).setVisibility(View.VISIBLE)
            }

            override fun onNonEmpty() {
                super.onNonEmpty()
                findViewById<ImageView>(R.id.no_entries).setVisibility(View.GONE)
            }
        }

        val searchEditText: EditText = findViewById(R.id.offender_search)

        // Filters on every text change, so the list narrows as the user types.
        searchEditText.addTextChangedListener(object : QuickTextWatcher() {
            override fun onTextUpdated(s: String) {
                (offenderList.adapter as BaseAdapter<*, *>).filter(s.lowercase(Locale.ENGLISH))
            }
        })

        // Returning true consumes the search key; other editor actions return false and keep their
        // default handling.
        searchEditText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                (offenderList.adapter as BaseAdapter<*, *>).filter(v?.text.toString().lowercase(Locale.ENGLISH))
                true
            } else {
                false
            }
        }
    }
    //endregion

    //region Custom ViewHolders
    inner class OffenderViewHolder(itemView: View) :
        BaseViewHolder(itemView) {
        lateinit var offenderName: TextView
        lateinit var offenderSubtitle: TextView
        lateinit var offenderAddress: TextView
        lateinit var offenderPhoto: ImageView

        /**
         * The subtitle is bound to the view with the offender_status id.
         */
        override fun bindViews() {
            offenderPhoto = findViewById(R.id.offender_photo)
            offenderName = findViewById(R.id.offender_name)
            offenderSubtitle = findViewById(R.id.offender_status)
            offenderAddress = findViewById(R.id.offender_address)
        }
    }
    //endregion


    override fun onClick(view: View) {}


    companion object {
        //region newInstance function
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val homeFrag = SexOffendersListFragment()
            // The coordinator activity is set before the arguments, and the arguments are stored
            // in the bundle under the "args" key.
            homeFrag.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            homeFrag.setArguments(bundle)
            return homeFrag
        }
    }
    //endregion


}
