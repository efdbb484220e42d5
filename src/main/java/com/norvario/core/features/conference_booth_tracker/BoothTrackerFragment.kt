/*
 * onViewInflated restores the profile, the feed data and the booth list from the cache and shows
 * them at once. When the feed contains "public/", it downloads the feed data, caches it and passes
 * its booths field to loadBooths. loadBooths either fetches the list by GET or parses the field as
 * JSON. setBooths merges earlier visits into the new list by barcode. Scanning needs a complete
 * profile and permission; markVisited then stamps the booth, saves, rebinds and submits it. Three
 * cache keys share "BoothTracker": "profile", "$feed feed" and feed.
 */
package com.norvario.core.features.conference_booth_tracker

import android.app.Dialog
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.error.OCVLog
import com.norvario.core.models.BoothTrackerFeed
import com.norvario.core.parsers.ConferenceBoothController
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cz.msebera.android.httpclient.StatusLine
import de.klimek.scanner.ScannerView
import net.steamcrafted.materialiconlib.MaterialIconView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Vector

/**
 * Conference booth tracker. The feed names the booths (a link to, or the JSON of, a list of
 * booths), the code that verifies a visitor profile and the sheet visits are sent to. The visitor
 * fills in a profile once, then scans each booth's barcode to mark it visited; visits are kept on
 * the device under ("BoothTracker", feed) and each one is sent with the profile to the sheet.
 */
class BoothTrackerFragment : OCVFragment() {

    /**
     * This stays null until it is restored or downloaded. While it is null, any entered code fails
     * verification and no visit is sent.
     */
    private var feedData: BoothTrackerFeed? = null
    /**
     * Each booth carries its own visited flag and timestamp, and the whole vector is saved under
     * ("BoothTracker", feed).
     */
    private var booths = Vector<BoothFeed>()
    /**
     * The profile is cached under the single key "profile", so it is shared across feeds.
     */
    private var profile = BoothTrackerProfile()
    /**
     * A missing argument becomes "", which still forms cache keys and never passes the "public/"
     * check.
     */
    private lateinit var feed: String
    private lateinit var list: RecyclerView
    private lateinit var empty: TextView
    private lateinit var progress: TextView
    private lateinit var profileSummary: TextView

    override fun setLayoutID() {
        layoutID = R.layout.booth_tracker_frag
    }

    override fun onViewInflated() {
        feed = arguments["feed"] as String? ?: ""
        list = findViewById(R.id.booth_list)
        empty = findViewById(R.id.booth_empty)
        progress = findViewById(R.id.booth_progress)
        profileSummary = findViewById(R.id.booth_profile_summary)
        val editProfile = findViewById<Button>(R.id.booth_profile_edit)
        val scan = findViewById<Button>(R.id.booth_scan)
        mAct.updateBGToAppColor(editProfile)
        mAct.updateBGToAppColor(scan)
        editProfile.setOnClickListener { editProfile() }
        scan.setOnClickListener { scanBooth() }
        list.layoutManager = LinearLayoutManager(mAct)

        // Cached state is restored before showProfile() and bind(), so the screen fills before any
        // download.
        profile = mAct.transactionCoordinator.load("BoothTracker", "profile") as BoothTrackerProfile? ?: BoothTrackerProfile()
        feedData = mAct.transactionCoordinator.load("BoothTracker", "$feed feed") as BoothTrackerFeed?
        @Suppress("UNCHECKED_CAST")
        booths = mAct.transactionCoordinator.load("BoothTracker", feed) as Vector<BoothFeed>? ?: Vector()
        showProfile()
        bind()

        // A feed without "public/" shows only cached data.
        if (!feed.contains("public/")) return
        ConferenceBoothController(mAct).download(feed, object : ReturnDelegate<BoothTrackerFeed> {
            override fun receive(value: BoothTrackerFeed?) {
                // A null feed is ignored without a message.
                if (value == null) return
                feedData = value
                mAct.transactionCoordinator.cache("BoothTracker", "$feed feed", value)
                loadBooths(value.booths)
            }

            override fun error(error: String?) {
                OCVLog.e("OCV - Booth Tracker", error)
            }
        })
    }

    /**
     * booths is either a link to the booth list or the list's JSON itself.
     */
    private fun loadBooths(source: String) {
        // Only an http or https prefix counts as a link; anything else is parsed as the JSON list.
        if (source.startsWith("https://") || source.startsWith("http://")) {
            mAct.apiCoordinator.GET(source, object : ReturnDelegate<String> {
                override fun receive(value: String?) {
                    // The response is applied on the UI thread, and a null body is ignored.
                    if (value != null) mAct.runOnUiThread { setBooths(value) }
                }

                override fun error(error: String?) {
                    OCVLog.e("OCV - Booth Tracker", error)
                }
            }, null, ArrayList(), "")
        } else {
            setBooths(source)
        }
    }

    /**
     * Replaces the booth list with the parsed one, keeping the visits already made.
     */
    private fun setBooths(json: String) {
        // A parse exception or a null result returns early, leaving the current booths and the
        // cache untouched.
        val parsed = try {
            val type = Types.newParameterizedType(List::class.java, BoothFeed::class.java)
            val adapter: JsonAdapter<List<BoothFeed>> = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(type)
            adapter.fromJson(json)
        } catch (e: Exception) {
            OCVLog.e("OCV - Booth Tracker", "Booth list parse error: ${e.message}")
            null
        } ?: return
        // Visits are matched by barcode. If "A1" was visited and the new list has an unvisited
        // "A1", it is copied with visited true and the old timestamp. Booths missing from the new
        // list lose their visits.
        val visits = booths.filter { it.visited }.associateBy { it.barcode }
        booths = Vector(parsed.map { booth ->
            val visit = visits[booth.barcode]
            if (visit != null) booth.copy(visited = true, timestamp = visit.timestamp) else booth
        })
        // Saving before bind() keeps the cache in step with what is shown.
        save()
        bind()
    }

    private fun save() {
        mAct.transactionCoordinator.cache("BoothTracker", feed, booths)
    }

    private fun bind() {
        // With 3 of 10 booths visited this reads "3 of 10 booths visited".
        val visited = booths.count { it.visited }
        progress.text = "$visited of ${booths.size} booths visited"
        list.visibility = if (booths.isEmpty()) View.GONE else View.VISIBLE
        empty.visibility = if (booths.isEmpty()) View.VISIBLE else View.GONE
        // The adapter gets a copy of booths, and each bind builds a new adapter.
        object : BaseAdapter<BoothViewHolder, BoothFeed>(mAct, list, Vector(booths), R.layout.booth_tracker_item) {
            override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): BoothViewHolder {
                return BoothViewHolder(getView(parent))
            }

            override fun onBind(holder: BoothViewHolder, item: BoothFeed, position: Int) {
                holder.title?.text = item.title
                holder.description?.text = item.description ?: ""
                holder.description?.visibility = if (item.description.isNullOrEmpty()) View.GONE else View.VISIBLE
                holder.status?.text = if (item.visited) "Visited ${item.timestamp}" else "Not visited yet"
                if (item.imageURL.isNullOrEmpty()) {
                    holder.image?.visibility = View.GONE
                } else {
                    holder.image?.visibility = View.VISIBLE
                    Glide.with(mAct).load(item.imageURL).into(holder.image!!)
                }
            }
        }
    }

    private fun showProfile() {
        // An incomplete profile shows the setup prompt even when it is verified.
        profileSummary.text = when {
            !profile.isComplete() -> "Set up your visitor profile to start scanning booths."
            profile.verified -> "${profile.name}, ${profile.jobTitle} (verified)"
            else -> "${profile.name}, ${profile.jobTitle}"
        }
    }

    private fun editProfile() {
        val view = LayoutInflater.from(mAct).inflate(R.layout.booth_profile_dialog, null, false)
        val name = view.findViewById<EditText>(R.id.booth_profile_name)
        val jobTitle = view.findViewById<EditText>(R.id.booth_profile_job_title)
        val county = view.findViewById<EditText>(R.id.booth_profile_county)
        val state = view.findViewById<Spinner>(R.id.booth_profile_state)
        val phone = view.findViewById<EditText>(R.id.booth_profile_phone)
        val email = view.findViewById<EditText>(R.id.booth_profile_email)
        val code = view.findViewById<EditText>(R.id.booth_profile_code)
        val save = view.findViewById<Button>(R.id.booth_profile_save)

        // STATES fills the spinner. The stored index is restored only when it falls inside STATES;
        // otherwise the spinner keeps its first entry.
        val stateAdapter = ArrayAdapter(mAct, R.layout.booth_profile_spinner_item, STATES)
        stateAdapter.setDropDownViewResource(R.layout.booth_profile_spinner_dropdown_item)
        state.adapter = stateAdapter
        name.setText(profile.name)
        jobTitle.setText(profile.jobTitle)
        county.setText(profile.county)
        profile.stateIndex?.let { if (it in STATES.indices) state.setSelection(it) }
        phone.setText(profile.workPhone)
        email.setText(profile.workEmail)
        mAct.updateBGToAppColor(save)

        OCVDialog.createDialog(mAct, "Visitor Profile", view)
        save.setOnClickListener {
            // A new profile is built from the fields; verified is decided below rather than
            // copied.
            val edited = BoothTrackerProfile()
            edited.name = name.text.toString().trim()
            edited.jobTitle = jobTitle.text.toString().trim()
            edited.county = county.text.toString().trim()
            // The state is stored both as its position and as its name.
            edited.setState(state.selectedItemPosition, STATES[state.selectedItemPosition])
            edited.workPhone = phone.text.toString().trim()
            edited.workEmail = email.text.toString().trim()
            // An incomplete form leaves the dialog open and the current profile unchanged.
            if (!edited.isComplete()) {
                mAct.displayToast("Please fill in every field.")
                return@setOnClickListener
            }
            val entered = code.text.toString().trim()
            val verifyCode = feedData?.profileVerifyCode
            // A blank code keeps the previous verified flag. A non-blank code must equal the
            // feed's code exactly after trimming. A verified visitor who edits the name with the
            // code left blank stays verified, but one who enters a wrong code becomes unverified.
            edited.verified = if (entered.isEmpty()) profile.verified else entered == verifyCode
            if (entered.isNotEmpty() && !edited.verified) mAct.displayToast("The verification code is not correct.")
            // The profile is saved even when the code was wrong; only the toast reports it.
            profile = edited
            mAct.transactionCoordinator.cache("BoothTracker", "profile", profile)
            showProfile()
            mAct.hideKeyboard()
            OCVDialog.dismiss()
        }
    }

    private fun scanBooth() {
        // An incomplete profile opens the editor instead of the scanner.
        if (!profile.isComplete()) {
            mAct.displayToast("Set up your visitor profile first.")
            editProfile()
            return
        }
        // Nothing opens when requestPermissionWithForce returns false.
        if (!mAct.permissionCoordinator.requestPermissionWithForce(37)) return

        val scanDialog = Dialog(mAct, R.style.OCVAlertDialog)
        val layout = LayoutInflater.from(mAct).inflate(R.layout.scan_button, null, false)
        val scanner = layout.findViewById<ScannerView>(R.id.vendor_scanner_camera)
        // The scanner is stopped before the dialog is dismissed.
        layout.findViewById<MaterialIconView>(R.id.booth_scanner_dismiss).setOnClickListener {
            scanner.stopScanning()
            scanDialog.dismiss()
        }
        scanDialog.setContentView(layout)
        scanDialog.show()
        // On a decode, the scanner stops and the dialog closes on the UI thread, and then the
        // trimmed text is looked up as a barcode.
        scanner.setOnDecodedCallback { decoded ->
            mAct.runOnUiThread {
                scanner.stopScanning()
                scanDialog.dismiss()
                markVisited(decoded.toString().trim())
            }
        }
        scanner.startScanning()
    }

    private fun markVisited(barcode: String) {
        // The match is exact and case-sensitive against each booth's barcode.
        val index = booths.indexOfFirst { it.barcode == barcode }
        if (index < 0) {
            mAct.displayToast("This code does not belong to a booth.")
            return
        }
        val booth = booths[index]
        // A repeat scan changes neither the timestamp nor sends the visit again.
        if (booth.visited) {
            mAct.displayToast("You already visited ${booth.title}.")
            return
        }
        // The timestamp is stored as text with month name, day, year, hour, minutes and AM/PM, and
        // the list shows it unchanged.
        val visit = booth.copy(visited = true,
            timestamp = SimpleDateFormat("MMMM d, yyyy h:mm aa", Locale.ENGLISH).format(Date()))
        booths[index] = visit
        save()
        bind()
        mAct.displayToast("Visited ${visit.title}!")
        // The visit is saved before it is sent, so a failed send does not undo it.
        submit(visit)
    }

    /**
     * Sends the visit with the profile to the feed's sheet, when the feed names one.
     */
    private fun submit(visit: BoothFeed) {
        // Without a sheet url the visit is kept only on the device.
        val url = feedData?.googleSheet?.url
        if (url.isNullOrEmpty()) return
        val fields = ArrayList<Pair<String, String>>()
        // Each profile map entry is sent as a string, then the state name is added under "State"
        // when it is set.
        profile.toHashMap().forEach { (key, value) -> fields.add(Pair(key, value.toString())) }
        profile.stateString?.let { fields.add(Pair("State", it)) }
        fields.add(Pair("Booth", visit.title ?: ""))
        fields.add(Pair("Barcode", visit.barcode ?: ""))
        fields.add(Pair("Timestamp", visit.timestamp))
        mAct.apiCoordinator.POST(url, object : ReturnDelegate<Pair<StatusLine, String>> {
            override fun receive(value: Pair<StatusLine, String>?) {
                // A missing response counts as status 0. Any status outside 200–299 is only
                // logged, and the visit is not resent.
                val status = value?.first?.statusCode ?: 0
                if (status !in 200..299) OCVLog.e("OCV - Booth Tracker", "Visit not recorded: $status")
            }

            override fun error(error: String?) {
                OCVLog.e("OCV - Booth Tracker", error)
            }
        }, null, fields)
    }

    override fun onClick(v: View) {
    }

    class BoothViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var image: ImageView? = null
        var title: TextView? = null
        var description: TextView? = null
        var status: TextView? = null

        override fun bindViews() {
            image = itemView.findViewById(R.id.booth_item_image)
            title = itemView.findViewById(R.id.booth_item_title)
            description = itemView.findViewById(R.id.booth_item_description)
            status = itemView.findViewById(R.id.booth_item_status)
        }
    }

    companion object {
        /**
         * The order of this list defines the index stored in the profile, so reordering it changes
         * which state is restored.
         */
        private val STATES = listOf(
            "Alabama", "Alaska", "Arizona", "Arkansas", "California", "Colorado", "Connecticut", "Delaware",
            "District of Columbia", "Florida", "Georgia", "Hawaii", "Idaho", "Illinois", "Indiana", "Iowa",
            "Kansas", "Kentucky", "Louisiana", "Maine", "Maryland", "Massachusetts", "Michigan", "Minnesota",
            "Mississippi", "Missouri", "Montana", "Nebraska", "Nevada", "New Hampshire", "New Jersey",
            "New Mexico", "New York", "North Carolina", "North Dakota", "Ohio", "Oklahoma", "Oregon",
            "Pennsylvania", "Rhode Island", "South Carolina", "South Dakota", "Tennessee", "Texas", "Utah",
            "Vermont", "Virginia", "Washington", "West Virginia", "Wisconsin", "Wyoming"
        )

        /**
         * The args are stored under "args" in the fragment's bundle, and the activity is attached
         * before the fragment is returned.
         */
        fun newInstance(activity: CoordinatorActivity?, args: OCVArgs): BaseFragment {
            val fragment = BoothTrackerFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
