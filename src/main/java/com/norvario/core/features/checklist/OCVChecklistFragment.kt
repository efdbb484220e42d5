/*
 * Shows a checklist loaded from a feed and lets the user tick items and share them. When the view
 * is inflated, a loading state starts and the feed named in the arguments is parsed on a
 * background thread, which is registered with the network coordinator. The parser's result is
 * stored in items, and bind is then posted to the UI thread. bind attaches a RecyclerView adapter
 * and ends the loading state. Ticking a checkbox writes back into items, so both the share menu
 * and the cache written in onPause see the user's current choices.
 */
package com.norvario.core.features.checklist

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Process
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.models.ChecklistItem
import com.norvario.core.parsers.OCVChecklistParser
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import java.util.Vector
import net.steamcrafted.materialiconlib.MaterialMenuInflater

class OCVChecklistFragment : OCVFragment() {
    /**
     * This is assigned only when the parser delivers a result. The adapter is built only after that;
     * the share listener and onPause skip their work until then.
     */
    lateinit var items: Vector<ChecklistItem>

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and the share item never appears.
        setHasOptionsMenu(true)
    }

    override fun onClick(v: View) {

    }

    override fun onViewInflated() {
        // A load starts on a fresh create and also when state is being restored, since items is
        // not kept across re-creation.
        mAct.startLoading()
        // build returns at once; the loading state started above is ended only at the end of bind,
        // after the parser delivers.
        build()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        try {
            //Grab the colour from the theme
            val outValue = TypedValue()
            // With resolveRefs set to true, references are followed, so outValue.data holds the
            // final colour value used to tint the menu icons.
            mAct.theme.resolveAttribute(R.attr.foregroundColor, outValue, true)
            val colourInt = outValue.data
            val materialMenuInflater = MaterialMenuInflater.with(this.context).setDefaultColor(colourInt)
            materialMenuInflater.inflate(R.menu.menu_basic_share, menu)
            menu.findItem(R.id.menu_share).setOnMenuItemClickListener{
                // For two items, "Milk" checked and "Eggs" not, this builds "Items:\nMilk
                // [✔]\nEggs [ ]".
                var shareString = "Items:"
                if (!::items.isInitialized) return@setOnMenuItemClickListener false
                for(i in items){
                    shareString += "\n" + i.title + if(i.isChecked) " [\u2714]" else " [ ]"
                }
                mAct.share(shareString)
                // Returning false leaves the click unconsumed, so normal menu handling still runs
                // after the share.
                false
            }
        } catch (ex: Exception) {
            //Oops. Error inflating the menu. Log and carry on.
            Log.e("OCV - Layout Error", "Menu failed to inflate")
        }
    }

    fun build() {
        val buildThread = Thread {
            // Lower priority keeps parsing from competing with the UI thread for CPU time.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
            OCVChecklistParser.parse(object : ReturnDelegate<Vector<ChecklistItem>> {
                override fun receive(value: Vector<ChecklistItem>) {
                    // items is assigned on the background thread before bind is posted, so the
                    // adapter never reads it unassigned.
                    items = value
                    // Views may only be changed on the UI thread, so binding is handed over here.
                    mAct.runOnUiThread { bind() }
                }
            }, arguments["feed"] as String)
        }
        buildThread.start()
        mAct.networkCoordinator.addThread(buildThread)
    }

    fun bind() {
        val density = DisplayMetrics().density
        // The cast fails if the layout set in setLayoutID has no view with this id.
        val checklistRecyclerView = findViewById(R.id.checklist_recyclerview) as RecyclerView
        checklistRecyclerView.layoutManager = LinearLayoutManager(context)
        checklistRecyclerView.adapter = object : RecyclerView.Adapter<ChecklistItemViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChecklistItemViewHolder {
                return ChecklistItemViewHolder(LayoutInflater.from(context).inflate(R.layout.checklist_detail_item, parent, false))
            }

            override fun onBindViewHolder(holder: ChecklistItemViewHolder, position: Int) {
                // getItemCount returns items.size, so position always falls within the vector.
                val item = items[position]

                // Only type 1 is drawn as a checkable item; every other type value falls to the
                // header branch.
                if (item.type == 1) { //Item
                    val tf = Typeface.defaultFromStyle(Typeface.NORMAL)
                    holder.title.text = item.title
                    holder.checkbox.visibility = View.VISIBLE
                    // Detach the recycled listener so it does not write to a previous position
                    holder.checkbox.setOnCheckedChangeListener(null)
                    holder.checkbox.isChecked = item.isChecked
                    // The toggle is written into items, which is the list that share and onPause
                    // read. The position used is the one in effect when this row was bound.
                    holder.checkbox.setOnCheckedChangeListener { buttonView, isChecked -> items[position].isChecked = isChecked }
                    // Holders are reused between items and headers, so each branch sets colour,
                    // typeface and background again.
                    holder.title.setTextColor(Color.BLACK)
                    holder.title.typeface = tf
                    holder.container.setCardBackgroundColor(Color.LTGRAY)
                } else { //Header
                    val tf = Typeface.defaultFromStyle(Typeface.BOLD)
                    //Grab the colour from the theme
                    val outValue = TypedValue()
                    mAct.theme.resolveAttribute(R.attr.foregroundColor, outValue, true)
                    val appColour = outValue.data
                    holder.title.text = item.title
                    holder.title.typeface = tf
                    // GONE, not INVISIBLE, so the hidden checkbox takes up no space in a header
                    // row.
                    holder.checkbox.visibility = View.GONE
                    // The card uses the activity's app colour, while the title uses the theme's
                    // foreground colour.
                    holder.container.setCardBackgroundColor(CoordinatorActivity.appColor)
                    holder.title.setTextColor(appColour)
                }

            }

            override fun getItemCount(): Int {
                return items.size
            }
        }
        mAct.stopLoading()
    }

    override fun onPause() {
        super.onPause()
        // Nothing is cached if the parser has not delivered yet, because reading items before then
        // would throw.
        if (::items.isInitialized) {
            (mAct.transactionCoordinator).cache("checklist", "checkitems", items)
        }
    }

    override fun setLayoutID() {
        layoutID = R.layout.checklist_frag
    }

    /**
     * The lateinit views are set only in bindViews; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    inner class ChecklistItemViewHolder(itemView: View) : BaseViewHolder(itemView) {
        lateinit var container: CardView
        lateinit var title: TextView
        lateinit var checkbox: CheckBox
        override fun bindViews() {
            container = itemView.findViewById(R.id.container)
            title = itemView.findViewById(R.id.title)
            checkbox = itemView.findViewById(R.id.checkbox)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment = OCVChecklistFragment()
            fragment.setCoordinatorAct(activity)
            val b = Bundle()
            b.putSerializable("args", args)
            fragment.setArguments(b)
            return fragment
        }
    }
}
