/*
 * Shows a wellness check screen: it gets a feed either by downloading an https URL or by parsing
 * the feed argument as JSON, then lists the saved check history. Once the feed is in `data`, build
 * loads the stored items, picks the placeholder or the list, and wires the buttons that open the
 * status, quiz and share-history screens. Each of those child screens is registered so that
 * closing it re-runs onViewInflated, which fetches and builds again. onResume reloads the stored
 * items on its own and refreshes the views once `loaded` is set.
 */
package com.norvario.core.features.wellness_check

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.error.OCVLog
import com.norvario.core.models.WellnessCheckFeed
import com.norvario.core.parsers.WellnessCheckController
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.Serializable
import java.util.Date
import java.util.Vector

// transaction items -> WellnessCheckItem : Serializable
class WellnessCheckFragment : OCVFragment() {

    /**
     * Replaced by whatever the transaction coordinator returns in build and onResume; a null or
     * empty result is turned into a new empty Vector there.
     */
    var items : Vector<WellnessCheckItem>? = Vector<WellnessCheckItem>()
    private var adapter : BaseAdapter<WellnessCheckButtonViewHolder, WellnessCheckItem>? = null
    var data : WellnessCheckFeed? = null
    val todaysStatus : Button by lazy { findViewById(R.id.todays_wellness_check) as Button }
    val completeWellnessCheck : Button by lazy { findViewById(R.id.complete_wellness_check) as Button }
    val shareHistory : Button by lazy { findViewById(R.id.wellness_share_history) as Button }
    val twoButtons : LinearLayout by lazy { findViewById(R.id.wellness_check_buttons) as LinearLayout }
    val placeholderImage : AppCompatImageView by lazy { findViewById(R.id.wellness_placeholder_image) as AppCompatImageView }
    val placeholder : AppCompatTextView by lazy { findViewById(R.id.wellness_placeholder) as AppCompatTextView }
    val placeholderTitle : AppCompatTextView by lazy { findViewById(R.id.wellness_placeholder_title) as AppCompatTextView }
    val recyclerView : RecyclerView by lazy { findViewById(R.id.wellness_history) as RecyclerView }
    val linearLayoutManager = LinearLayoutManager(mAct)
    /**
     * Set by build. onResume reads placeholder text from `data`, so it only changes visibility
     * after build has run.
     */
    var loaded = false

    override fun onClick(v: View?) { }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment = WellnessCheckFragment()
            fragment.setCoordinatorAct(activity)
            val bundle =  Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    /**
     * Every path out of getFeed ends in stopLoading, either at the end of build or in an error
     * branch, which matches the startLoading here. This also runs again when a child screen opened
     * from build is popped.
     */
    override fun onViewInflated() {
        mAct.startLoading()
        getFeed(arguments["feed"] as String)
    }

    private fun getFeed(url : String) {
        if (url.startsWith("https://")) {
            val wcc = WellnessCheckController(mAct)
            wcc.download(url, object : ReturnDelegate<WellnessCheckFeed> {
                override fun receive(value: WellnessCheckFeed?) {
                    if (value != null) {
                        data = value
                        mAct.runOnUiThread(Runnable { build() })
                    } else {
                        // A null feed is handled like a failed request: it is logged, loading
                        // stops, and build does not run.
                        this.error("WellnessCheckFeed Request Returned Null")
                    }
                }

                // Logs the message and stops loading on the UI thread, so build does not run and
                // the screen keeps its previous state.
                override fun error(error: String?) {
                    OCVLog.e("OCV - Key not found", error)
                    mAct.runOnUiThread(Runnable { mAct.stopLoading() })
                }

            })
        } else {
            // Not a URL: the feed argument holds the JSON itself
            try {
                // KotlinJsonAdapterFactory lets Moshi build an adapter for the Kotlin model by
                // reflection. The builder is created again on each call.
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter<WellnessCheckFeed>(WellnessCheckFeed::class.java)
                // fromJson gives null for a JSON null literal; build is then skipped and loading
                // stops, the same as when parsing throws.
                data = jsonAdapter.fromJson(url)
                if (data != null) {
                    mAct.runOnUiThread(Runnable { build() })
                } else {
                    mAct.stopLoading()
                }

            } catch (e: Exception) {
                // Any parse failure, such as malformed JSON, is dropped without logging; only the
                // loading indicator is cleared.
                mAct.stopLoading()
            }
        }
    }

    /**
     * Called only after `data` is non-null, which makes the `data!!` reads below valid; `content`
     * must also be present. It sets `loaded` first so that later onResume calls refresh the views.
     */
    private fun build() {
        loaded = true
        // The items are stored under the "WellnessCheck" key and the feed string, so each feed has
        // its own history.
        items = mAct.transactionCoordinator.load("WellnessCheck", arguments["feed"] as String) as Vector<WellnessCheckItem>?
        if (items.isNullOrEmpty()) { items = Vector<WellnessCheckItem>() }
        linearLayoutManager.setSmoothScrollbarEnabled(true)
        if (items.isNullOrEmpty()) {
            placeholderImage.visibility = View.VISIBLE
            placeholderTitle.text = Html.fromHtml(data!!.content!!.wellnessCheckHistoryPlaceholderTitle)
            placeholderTitle.visibility = View.VISIBLE
            placeholder.text = Html.fromHtml(data!!.content!!.wellnessCheckHistoryPlaceholder)
            placeholder.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        } else {
            placeholderImage.visibility = View.GONE
            placeholderTitle.visibility = View.GONE
            placeholder.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
        buildRecyclerView()
        // The two-button row is reused: the top button is hidden, and the bottom one shares the
        // feature instead of the history.
        val shareButton = twoButtons.findViewById(R.id.wellness_check_top_button) as Button
        val shareAppButton = twoButtons.findViewById(R.id.wellness_check_bottom_button) as Button
        shareAppButton.text = "Share This Feature"
        shareButton.visibility = View.GONE
        shareAppButton.setOnClickListener {
            mAct.share("Check out the Wellness Check feature to record and share your daily wellness checks")
        }
        todaysStatus.setOnClickListener {
            // The status screen gets the current items, but the quiz screen below does not.
            val fragment = WellnessCheckStatusFragment.newInstance(OCVArgs(
                SerialPair("title", arguments["title"]),
                SerialPair("items", items),
                SerialPair("data", data),
                SerialPair("analyticsID", arguments["analyticsID"]),
                SerialPair("feed", arguments["feed"])
            ), mAct)
            // The pop listener is registered before the fragment is pushed, so returning from the
            // status screen reloads this screen through onViewInflated.
            mAct.fragmentCoordinator.addOnFragmentPoppedListener({ onViewInflated() }, fragment)
            mAct.fragmentCoordinator.newFragment(fragment)
        }
        completeWellnessCheck.setOnClickListener {
            val fragment = WellnessCheckQuizFragment.newInstance(OCVArgs(
                SerialPair("title", arguments["title"]),
                SerialPair("data", data),
                SerialPair("analyticsID", arguments["analyticsID"]),
                SerialPair("feed", arguments["feed"])
            ), mAct)
            mAct.fragmentCoordinator.addOnFragmentPoppedListener({ onViewInflated() }, fragment)
            mAct.fragmentCoordinator.newFragment(fragment)
        }
        shareHistory.setOnClickListener {
            // `items` was normalised to a non-null Vector earlier, so this only checks for
            // emptiness; with no history a toast is shown instead of opening the screen.
            if (!items.isNullOrEmpty()) {
                val fragment = WellnessShareHistoryFragment.newInstance(OCVArgs(
                    SerialPair("title", arguments["title"]),
                    SerialPair("data", data),
                    SerialPair("items", items),
                    SerialPair("analyticsID", arguments["analyticsID"]),
                    SerialPair("feed", arguments["feed"])
                ), mAct)
                mAct.fragmentCoordinator.addOnFragmentPoppedListener({ onViewInflated() }, fragment)
                mAct.fragmentCoordinator.newFragment(fragment)
            } else {
                mAct.displayToast("Complete a Wellness Check first!")
            }
        }
        mAct.stopLoading()
    }

    /**
     * Creates a new adapter over the current `items` on every call, so a Vector reloaded in
     * onResume or build gets a fresh adapter rather than an update of the old one.
     */
    private fun buildRecyclerView() {
        recyclerView.setLayoutManager(linearLayoutManager)
        adapter = WellnessCheckAdapter(this@WellnessCheckFragment, mAct, recyclerView, items, R.layout.wellness_check_item)
    }

    /**
     * Holds the five views of one history row; bindViews fills them from the
     * R.layout.wellness_check_item row passed to the adapter.
     */
    class WellnessCheckButtonViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var image : ImageView? = null
        var date : AppCompatTextView? = null
        var time : AppCompatTextView? = null
        var result : AppCompatTextView? = null
        var card : CardView? = null

        override fun bindViews() {
            image = findViewById(R.id.wellness_item_image) as ImageView?
            date = findViewById(R.id.wellness_item_date) as AppCompatTextView?
            time = findViewById(R.id.wellness_item_time) as AppCompatTextView?
            result = findViewById(R.id.wellness_item_result) as AppCompatTextView?
            card = findViewById(R.id.wellness_check_item) as CardView?
        }

    }

    /**
     * One stored wellness check. It is Serializable so it can be kept by the transaction
     * coordinator and passed inside OCVArgs. The lateinit fields must be assigned before equals or
     * hashCode run, or the property access throws.
     */
    class WellnessCheckItem : Serializable {
        lateinit var date : Date
        var result = false
        lateinit var summary : String
        lateinit var secondaryTitle : String
        lateinit var secondary : String
        lateinit var responses : Vector<WellnessCheckResponse>
        var notes = ""

        /**
         * Same class and equal values for every field; `responses` compares element by element and
         * in order, through WellnessCheckResponse.equals.
         */
        override fun equals(other : Any?) : Boolean {
            when {
                this === other -> return true
                other?.javaClass != javaClass -> return false
                else -> {
                    other as WellnessCheckItem
                    return date == other.date &&
                            result == other.result &&
                            summary == other.summary &&
                            secondaryTitle == other.secondaryTitle &&
                            secondary == other.secondary &&
                            responses == other.responses &&
                            notes == other.notes
                }
            }
        }

        /**
         * Items that are equal under equals always hash the same, because every value fed in here
         * is one that equals compares.
         */
        override fun hashCode() : Int {
            var result = date.hashCode()
            result = 31 * result + result.hashCode()
            result = 31 * result + summary.hashCode()
            result = 31 * result + secondaryTitle.hashCode()
            result = 31 * result + secondary.hashCode()
            result = 31 * result + responses.hashCode()
            result = 31 * result + notes.hashCode()
            return result
        }
    }

    /**
     * One question with the choices picked for it.
     */
    class WellnessCheckResponse(questionIn : String, choicesIn: Vector<String>) : Serializable {
        var question = questionIn
        var choices = choicesIn

        /**
         * Example: question "Sleep?" with choices ["Yes", "Some"] gives "Sleep?\n- Yes\n- Some".
         * With no choices the result is "", and the question is left out too.
         */
        override fun toString(): String {
            if (choices.size == 0) { return "" }
            val sb = StringBuilder(question)
            for (choice in choices) {
                sb.append("\n- $choice")
            }
            return sb.toString()
        }

        override fun equals(other : Any?) : Boolean {
            when {
                this === other -> return true
                other?.javaClass != javaClass -> return false
                else -> {
                    other as WellnessCheckResponse
                    return question == other.question &&
                            choices == other.choices
                }
            }
        }

        /**
         * Uses the two fields equals compares, so equal responses give equal hashes.
         */
        override fun hashCode(): Int {
            var r = question.hashCode()
            r = 31 * r + choices.hashCode()
            return r
        }
    }

    override fun setLayoutID() {
        layoutID = R.layout.wellness_check_frag
    }

    /**
     * This can run before the feed has loaded. The list is then rebuilt from stored items, while
     * the placeholder views wait for `loaded`, because they need text from `data`.
     */
    override fun onResume() {
        super.onResume()
        items = mAct.transactionCoordinator.load("WellnessCheck", arguments["feed"] as String) as Vector<WellnessCheckItem>?
        if (items.isNullOrEmpty()) { items = Vector<WellnessCheckItem>() }
        if (loaded) {
            if (items.isNullOrEmpty()) {
                placeholderImage.visibility = View.VISIBLE
                placeholderTitle.text = Html.fromHtml(data!!.content!!.wellnessCheckHistoryPlaceholderTitle)
                placeholderTitle.visibility = View.VISIBLE
                placeholder.text = Html.fromHtml(data!!.content!!.wellnessCheckHistoryPlaceholder)
                placeholder.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            } else {
                placeholderImage.visibility = View.GONE
                placeholderTitle.visibility = View.GONE
                placeholder.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            }
        }
        buildRecyclerView()
    }
}
