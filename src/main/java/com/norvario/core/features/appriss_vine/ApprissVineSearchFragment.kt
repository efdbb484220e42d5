/*
 * Shows a sortable list of inmate records fetched from a remote list endpoint, plus a search by
 * name or inmate ID against a second endpoint. onViewInflated reads the fragment arguments and
 * subtype flags, then either selects the configured sort in the spinner or shows the search-only
 * panel. In list mode the spinner's selection callback is the only thing that starts the first
 * parseFeed call. parseFeed and searchAPICall decode the JSON reply with Moshi into
 * ApprissVineFeed and put its entries in inmatesVector, which buildLayout, run on the UI thread,
 * turns into an InmateAdapter. The fields page, currentSort, previousSort, inmatesVector and
 * isLoading are shared between the network callbacks and the view listeners.
 */
package com.norvario.core.features.appriss_vine

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Pair
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.error.OCVLog
import com.norvario.core.models.ApprissInmateItem
import com.norvario.core.models.ApprissVineFeed
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.OCVSnackbarPackage
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.Vector

public class ApprissVineSearchFragment : OCVFragment() {

    companion object {

        /**
         * Creates the fragment, stores the activity reference on it and puts the OCVArgs in its
         * arguments Bundle under the key "args".
         */
        @JvmStatic
        public fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val frag = ApprissVineSearchFragment()
            frag.coordinatorAct = (activity)
            val inmatesSearchArgs = Bundle()
            inmatesSearchArgs.putSerializable("args", args)
            frag.setArguments(inmatesSearchArgs)
            return frag
        }

    }


    /**
     * Sent as the "x-api-key" header on both requests. It is an empty string when the "apiKey"
     * argument is absent.
     */
    lateinit var apiKey: String

    val inmatesRecycler by lazy<RecyclerView>{findViewById<RecyclerView>(R.id.inmates_list)}

    /**
     * Holds the last decoded response, whether it came from the list request or the search
     * request.
     */
    var data: ApprissVineFeed? = null
    /**
     * Reset to 1 on every spinner selection before the feed is reloaded.
     */
    var page = 1
    var currentSort: String = ""
    /**
     * Keeps the sort in use before the latest selection, so that a failed load can put the spinner
     * back.
     */
    var previousSort: String = ""
    lateinit var apprissStage: String
    lateinit var inmatesList: List<ApprissInmateItem>
    private val sortingSpinner by lazy<Spinner>{findViewById<Spinner>(R.id.spinner_sorting)}

    lateinit var inmateSearch: EditText
    /**
     * Holds the rows on screen. A full load or a search replaces it, a paginated load appends to
     * it, and after each list load it is cached under the feed argument.
     */
    lateinit var inmatesVector: Vector<ApprissInmateItem>
    internal var adapter: BaseAdapter<InmateViewHolder, ApprissInmateItem>? = null

    private val searchOnlyView by lazy<View>{findViewById<View>(R.id.search_only)}
    val paginatingView by lazy<ProgressBar>{findViewById<ProgressBar>(R.id.pagination_loading)}
    /**
     * Cleared after a paginated page has been appended on the UI thread.
     */
    var isLoading: Boolean = false

    /**
     * These four flags are set only from the "subtype" argument list in onViewInflated. Each one
     * starts at its default until a matching entry is found.
     */
    var classic: Boolean = false
    var onlySearch: Boolean = false
    var usePhotos: Boolean = true
    var useSMS: Boolean = true

    override fun setLayoutID() {
        layoutID = R.layout.inmate_frag
    }

    override fun onViewInflated() {


        mAct.startLoading()
        inmatesList = listOf()

        apiKey = if (arguments.get("apiKey") != null) arguments.get("apiKey") as String else ""
        apprissStage = arguments.get("apprissStage") as String? ?: "prod"

        val spinnerData = arrayListOf<String>()
        // Position 0 is a placeholder. Positions 1 to 4 match the sort keys used in the listener
        // and in setSpinnerToSort.
        spinnerData.add("Select sorting method")
        sortingSpinner.adapter = SortingAdapter(spinnerData, mAct, R.layout.spinner_item)

        sortingSpinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parentView: AdapterView<*>,
                    selectedItemView: View?,
                    position: Int,
                    id: Long
                ) {
                    page = 1
                    previousSort = currentSort
                    // Position 0 leaves currentSort unchanged, but the feed is still reloaded
                    // below.
                    when (position) {
                        1 -> {
                            currentSort = "dateDesc"
                        }
                        2 -> {
                            currentSort = "dateAsc"
                        }
                        3 -> {
                            currentSort = "nameAZ"
                        }
                        4 -> {
                            currentSort = "nameZA"
                        }
                    }
                    mAct.startLoading()

                    // inmateSearch is assigned only in buildLayout, so this guard covers a
                    // selection that arrives before the layout has been built.
                    if (this@ApprissVineSearchFragment::inmateSearch.isInitialized) {
                        inmateSearch.text.clear()
                        mAct.hideKeyboard()
                    }

                    parseFeed(page.toString(), currentSort, false)
                }

                override fun onNothingSelected(parentView: AdapterView<*>) {

                }
            }
        spinnerData.add("Date Newest-Oldest")
        spinnerData.add("Date Oldest-Newest")
        spinnerData.add("A-Z")
        spinnerData.add("Z-A")

        // If the argument is missing, the list is empty and every flag below keeps its default.
        val subtypeArray: ArrayList<String> =
            if (arguments.get("subtype") != null) arguments.get("subtype") as ArrayList<String> else ArrayList()
        if(subtypeArray.contains("classic")) classic = true
        if(subtypeArray.contains("registration-sms")) useSMS = false
        if (subtypeArray.contains("noImages")) usePhotos = false
        if(subtypeArray.contains("prep")) apprissStage = "prep"

        if (!subtypeArray.contains("searchOnly")) {
            searchOnlyView.visibility = View.GONE
            // The first match wins. For example, subtype ["dateAsc", "nameZA"] checks nameAZ
            // (absent), then nameZA (present), and gives "nameZA". With no sort entry at all, the
            // result is "dateDesc".
            currentSort = when {
                subtypeArray.contains("nameAZ") -> "nameAZ"
                subtypeArray.contains("nameZA") -> "nameZA"
                subtypeArray.contains("dateAsc") -> "dateAsc"
                else -> "dateDesc"
            }
            // Changing the spinner away from position 0 fires onItemSelected, which calls
            // parseFeed with currentSort.
            setSpinnerToSort()
        }else{
            onlySearch = true
            searchOnlyView.visibility = View.VISIBLE
            inmatesRecycler.visibility = View.GONE
            sortingSpinner.visibility = View.GONE
            // In search-only mode no feed is requested. inmatesVector is still uninitialised here,
            // so buildLayout shows the empty search panel.
            buildLayout()
        }

    }

    /**
     * When pagination is false, the loaded entries replace inmatesVector and the list is rebuilt.
     * When it is true, they are appended to the existing vector and adapter, so a non-paginated
     * load must have completed first.
     */
    fun parseFeed(page: String, sort: String, pagination: Boolean) {
        if(!pagination) mAct.startLoading()
        // The cast throws if the "feed" argument is absent. The value is only used as the cache
        // key below.
        val feed = arguments.get("feed") as String

        // Requests 25 entries per page for the given page number and sort key.
        val URLparams = arrayListOf(Pair("page",page), Pair("sort",sort), Pair("limit","25"))

        mAct.apiCoordinator.GET("https://gateway.example/dev/apprissList/", object :ReturnDelegate<String>{
            override fun receive(value: String?) {
            // A null body goes to this delegate's own error method, not to Kotlin's error
            // function, so it gets the same retry snackbar.
            if(value != null){
                val jsonAdapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(ApprissVineFeed::class.java)
                // A body that decodes to JSON null makes the !! throw.
                data = jsonAdapter.fromJson(value)!!
                if (!pagination) {
                    inmatesList = (data!!.entries)
                    inmatesVector = Vector(inmatesList)
                    mAct.runOnUiThread {
                        buildLayout()
                    }
                } else {
                    inmatesVector.addAll(data!!.entries)
                    mAct.runOnUiThread {
                        adapter!!.setItems(inmatesVector)
                        isLoading = false
                        paginatingView.visibility = View.GONE
                    }
                }
                mAct.transactionCoordinator.cache("inmates_list", feed, inmatesVector)
            }else{error("No content")}
            }

            // The Retry action always repeats a full, non-paginated load with the same page and
            // sort.
            override fun error(error: String) {
                mAct.displaySnackbar("There was an error loading the content. Would you like to retry?", OCVSnackbarPackage("Retry", {parseFeed(page, sort, false)}))
                OCVLog.e("OCV - Critical Error", error)
                mAct.runOnUiThread {
                    // Example: the list was "dateDesc" (position 1), the user picks "nameAZ"
                    // (position 3) and the load fails. currentSort goes back to "dateDesc" and the
                    // spinner is set to position 1. That fires onItemSelected again, which starts
                    // a new load with "dateDesc".
                    currentSort = previousSort
                    setSpinnerToSort()
                    buildLayout()
                }
            }
        },Pair("x-api-key", apiKey),URLparams,arguments.get("appID") as String?)
    }

    /**
     * Runs after every load, search and reset. Each call re-attaches the search listeners and,
     * when there are rows, builds a new adapter over inmatesVector.
     */
    fun buildLayout() {
        val toolbar = findViewById<ConstraintLayout>(R.id.searchBar)
        toolbar.setBackgroundColor(mAct.navBarColor)
        inmateSearch = toolbar.findViewById<EditText>(R.id.inmate_search)
        inmateSearch.hint = "Search by Name or Inmate ID"

        // Returns true, so the IME action is consumed. A query that is empty after trimming resets
        // the view: search-only mode shows an empty result, and list mode reloads the feed with
        // the current page and sort.
        inmateSearch.setOnEditorActionListener { view, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_SEARCH || i == EditorInfo.IME_ACTION_DONE) {
                mAct.hideKeyboard()
                val search = inmateSearch.text.trim()
                if (search.isEmpty()) {
                    inmateSearch.text.clear()
                    if (onlySearch) {
                        inmatesVector = Vector()
                        buildLayout()
                    } else {
                        parseFeed(page.toString(), currentSort, false)
                    }
                } else {
                    // The untrimmed text is sent as the query.
                    searchAPICall(inmateSearch.text.toString())
                }
            }
            true
        }

        inmateSearch.setOnKeyListener { v, keyCode, event ->

            val search = inmateSearch.text.toString()
            // Pressing delete while the text is shorter than 2 characters (for example, removing
            // the last letter) triggers the same reset as an empty search. The listener returns
            // false, so the key event is still handled normally.
            if (event.action == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DEL) && search.length < 2) {

                inmateSearch.text.clear()
                if (onlySearch) {
                    inmatesVector = Vector()
                    buildLayout()
                } else {
                    parseFeed(page.toString(), currentSort, false)
                }
            }
            false
        }

        val manageNotifications = findViewById<Button>(R.id.manage_notifications)
        if(manageNotifications != null){
            mAct.updateBGToAppColor(manageNotifications)
            manageNotifications.setOnClickListener {
                // Classic mode opens a different registration page.
                val url = if(classic) "https://vinelink.com/classic/#/home" else("https://vinelink.vineapps.com/search/person/registration")
                mAct.transactionCoordinator.openLink(url)
            }
        }

        findViewById<ImageView>(R.id.search_date_range).setVisibility(View.INVISIBLE)

        mAct.stopLoading()


        val layoutManager = LinearLayoutManager(mAct)
        layoutManager.isSmoothScrollbarEnabled = true
        val inmatesFrame = findViewById<FrameLayout>(R.id.inmates_frame)
        inmatesRecycler.layoutManager = layoutManager
        inmatesFrame.findViewById<ShimmerRecyclerView>(R.id.inmates_preview).visibility = View.GONE

        // No rows: search-only mode shows the search panel, and list mode shows a white background
        // with the list hidden.
        if (!this::inmatesVector.isInitialized || inmatesVector.size == 0) {
            if (onlySearch) {
                searchOnlyView.visibility = View.VISIBLE
                inmatesRecycler.visibility = View.GONE
                findViewById<ImageView>(R.id.no_entries).visibility = View.GONE

            } else {
                val inmatesFragment = findViewById<RelativeLayout>(R.id.inmates_frag)
                inmatesFragment.background = ColorDrawable(Color.WHITE)
                inmatesRecycler.visibility = View.GONE
            }

        } else {
            inmatesRecycler.visibility = View.VISIBLE
            searchOnlyView.visibility = View.GONE

            adapter = InmateAdapter(this as ApprissVineSearchFragment, mAct, inmatesRecycler, inmatesVector, R.layout.inmate_cell)
        }
    }

    override fun onClick(v: View) {
    }

    /**
     * Replaces inmatesVector with the search results and rebuilds the layout. It does not change
     * page or currentSort.
     */
    private fun searchAPICall(search: String) {

        mAct.startLoading()
        val URLparams = arrayListOf(Pair("q", search))

        mAct.apiCoordinator.GET("https://gateway.example/dev/apprissSearch/", object :ReturnDelegate<String>{
            override fun receive(value: String?) {
            if(value != null){
                val jsonAdapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(ApprissVineFeed::class.java)
                data = jsonAdapter.fromJson(value)!!
                inmatesList = (data!!.entries)
                inmatesVector = Vector(inmatesList)
                mAct.runOnUiThread {
                    buildLayout()
                }
            }else{error("Search didn't receive meaningful response: Check Internet")}
            }

            override fun error(error: String) {
                try {
                    throw Exception("Couldn't properly connect to Appriss Search API")
                }catch(e : Exception) {
                    // The Retry action reloads the sorted feed rather than repeating the search.
                    mAct.displaySnackbar("There was an error loading the content. Would you like to retry?", OCVSnackbarPackage("Retry", { parseFeed(page.toString(), currentSort, false) }))
                    OCVLog.e("OCV - Critical Error",error)
                    mAct.runOnUiThread {
                        mAct.stopLoading()
                    }
                }
            }
        },Pair("x-api-key", apiKey),URLparams,arguments.get("appID") as String?)
    }


    /**
     * An unknown sort key falls back to position 1, the same as "dateDesc".
     */
    private fun setSpinnerToSort() {
        when (currentSort) {
            "dateDesc" -> sortingSpinner.setSelection(1)
            "dateAsc" -> sortingSpinner.setSelection(2)
            "nameAZ" -> sortingSpinner.setSelection(3)
            "nameZA" -> sortingSpinner.setSelection(4)
            else -> sortingSpinner.setSelection(1)
        }
    }

    override fun onStop() {
        super.onStop()
        // Cancels pending network tasks when the fragment stops, so their callbacks are not
        // delivered to a stopped view.
        mAct.networkCoordinator.cancelTasks()
    }

    /**
     * Holds the views of one inmate cell. Its lateinit fields can only be used after bindViews has
     * run.
     */
    inner class InmateViewHolder(itemView: View) : BaseViewHolder(itemView) {

        lateinit var inmateName: TextView
        lateinit var inmateID: TextView
        lateinit var status: TextView
        lateinit var inmatePhoto: ImageView
        lateinit var admitDate: TextView

        override fun bindViews() {
            inmatePhoto = itemView.findViewById<ImageView>(R.id.inmate_photo)
            inmateName = itemView.findViewById<TextView>(R.id.inmate_name)
            inmateID = itemView.findViewById<TextView>(R.id.inmate_id)
            status = itemView.findViewById<TextView>(R.id.custody_status)
            admitDate = itemView.findViewById<TextView>(R.id.admit_date)
        }

    }

}
