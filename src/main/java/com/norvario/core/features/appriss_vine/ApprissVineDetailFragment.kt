/*
 * Shows one inmate's detail page: it fills a title, an optional photo carousel and a WebView of
 * HTML content from the fragment arguments, then requests the inmate's charges and appends them to
 * the page. onViewInflated reads the arguments, wires the views and the notification button, and
 * ends by calling parseCharges. Both the success and error paths of parseCharges reload the
 * WebView, stop the loading indicator and call setupArrowsAndSeekBar. The arrows there swap the
 * current inmate in the arguments and run onViewInflated again, so navigation cycles through that
 * same chain. setupArrowsAndSeekBar depends on register, seekBar and inmateContent having been
 * assigned by onViewInflated first.
 */
package com.norvario.core.features.appriss_vine

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.text.Html
import android.util.Log
import android.util.Pair
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.components.CarouselView
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.error.OCVLog
import com.norvario.core.features.inmate_search.InmateNotificationsFragment
import com.norvario.core.models.ApprissInmateImage
import com.norvario.core.models.ApprissInmateItem
import com.norvario.core.models.CarouselItem
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.OCVSnackbarPackage
import com.norvario.core.utility.SerialPair
import java.net.URL
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.Vector
import net.steamcrafted.materialiconlib.MaterialMenuInflater
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar

class ApprissVineDetailFragment : OCVFragment() {

    lateinit var inmate: ApprissInmateItem
    lateinit var inmatesList: Vector<ApprissInmateItem>
    lateinit var inmateContent: WebView
    lateinit var seekBar: DiscreteSeekBar
    lateinit var register: Button
    lateinit var stage: String
    lateinit var charges: String

    override fun onViewInflated() {
        mAct.startLoading()
        setHasOptionsMenu(true)

        // A missing "usePhotos" argument means false, so the carousel is hidden.
        val usePhotos: Boolean = if (arguments.get("usePhotos") != null) arguments.get("usePhotos") as Boolean else false
        inmate = arguments.get("inmate") as ApprissInmateItem
        // The list is used later for previous/next wrap-around, so it must contain the current
        // inmate for the index math to land where expected.
        inmatesList = arguments.get("inmates") as Vector<ApprissInmateItem>

        val textView: TextView = findViewById(R.id.inmate_name)

        inmateContent = findViewById(R.id.inmate_detail)
        seekBar = findViewById(R.id.font_slider)
        stage = arguments.get("apprissStage") as String

        val title = inmate.title
        // The !! throws if the item has no content, before any view is filled in.
        val content: String = inmate.content!!

        textView.text = title

        // The first load shows only the content; the charges are appended later when parseCharges
        // gets a response.
        inmateContent.loadData(content, "text/html; charset=utf-8", "utf-8")

        val carouselView: CarouselView = findViewById(R.id.inmate_carousel)

        mAct.setCarouselRatio(carouselView, 0.3)

        if (usePhotos) {
            val carouselList: ArrayList<CarouselItem> = ArrayList()

            for (image: ApprissInmateImage in inmate.images) {
                carouselList.add(
                    CarouselItem(
                        image.large,
                        image.small
                    )
                )
            }

            carouselView.setList(carouselList)
        }
        else {
            carouselView.visibility = View.GONE
        }

        // An alpha of zero makes the WebView background fully transparent.
        inmateContent.setBackgroundColor(0x000000)


        register = findViewById(R.id.extra_button)

        mAct.updateBGToAppColor(register)

        register.text = "Notify Me of Status Change"

        register.setOnClickListener {
            if (!mAct.networkCoordinator.checkInternet()) {
                mAct.displayToast("There seems to be a problem with your internet connection")
            }
            else {
                // The test is case-sensitive: a status of "RELEASED OUT" or "TRANSFERRED" shows
                // the deny dialog instead of opening the notifications screen.
                if (!inmate.custodyStatus!!.contains("OUT") && !inmate.custodyStatus!!.contains("TRANSFERRED")) {
                    val inmateFragment: BaseFragment = InmateNotificationsFragment.newInstance(mAct, OCVArgs(
                            SerialPair("inmate", arguments.get("inmate")),
                            SerialPair("apiKey", arguments.get("apiKey")),
                            SerialPair("useSMS", arguments.get("useSMS")),
                            SerialPair("appriss", true),
                            SerialPair("classic", arguments.get("classic")),
                            SerialPair("apprissStage", stage),
                            SerialPair("ads", extend),
                            SerialPair("extend", extend)
                    ))

                    // When the notifications fragment is popped, the whole view is rebuilt through
                    // onViewInflated, which also requests the charges again.
                    mAct.fragmentCoordinator.addOnFragmentPoppedListener({
                        onViewInflated()
                    }, inmateFragment)

                    mAct.fragmentCoordinator.newFragment(inmateFragment)
                }
                else {
                    OCVDialog.createAlertDialog(mAct, resources.getString(R.string.deny_notifications_title),
                            resources.getString(R.string.deny_notifications_desc))
                }
            }
        }

        parseCharges()
    }

    fun parseCharges() {

        // Only the first page of charges is requested.
        val parameters: ArrayList<Pair<String, String>> = ArrayList(listOf(
            Pair("page", "1")
        ))

        // An absent key becomes an empty string, which is still sent as the x-api-key header
        // below.
        val apiKey: String =
            if (arguments.get("apiKey") != null) arguments.get("apiKey") as String else ""

        // The request URL combines entryID.id (the !! throws if entryID is null), agencyID, siteID
        // and the stage. The appID argument is passed separately as the last parameter.
        mAct.apiCoordinator.GET("https://vine-api.example/dev/charges/${inmate.entryID!!.id}?agencyId=${inmate.agencyID}&siteId=${inmate.siteID}&stage=$stage&appId=", object : ReturnDelegate<String> {

            override fun receive(value: String?) {
                // An empty JSON object, or a body without HTML tags, counts as a failure and is
                // routed to error().
                if (value != null && value != "{}" && value.indexOf("<") in 0..value.lastIndexOf(">")) {
                    // This keeps everything from the first '<' to the last '>' inclusive and drops
                    // any wrapping text. For example, the value "<p>x</p>" with its quote marks
                    // gives indexes 1 and 8, so only <p>x</p> remains.
                    charges =
                        value.substring(IntRange(value.indexOf("<"), value.lastIndexOf(">")))

                    // The extracted charges HTML is stored under the "charges" group with a key of
                    // "inmate " plus the inmate ID.
                    mAct.transactionCoordinator.cache(
                        "charges",
                        "inmate ${inmate.inmateID}",
                        charges
                    )

                    // WebView and loading-indicator calls are posted to the UI thread, where
                    // WebView must be accessed.
                    mAct.runOnUiThread {
                        inmateContent.loadData("${inmate.content}$charges", "text/html; charset=utf-8", "utf-8")

                        mAct.stopLoading()
                        setupArrowsAndSeekBar()
                    }
                }
                else {
                    // A null, "{}" or tag-less response falls through to the same error handling
                    // as a failed request.
                    error(value)
                }
            }

            override fun error(error: String?) {
                try {
                    // With charges empty, the reload below shows the inmate content alone, so the
                    // page still becomes usable.
                    charges = ""

                    mAct.displayToast("Error getting charges")

                    mAct.runOnUiThread {
                        inmateContent.loadData(
                            "${inmate.content}$charges",
                            "text/html; charset=utf-8",
                            "utf-8"
                        )

                        mAct.stopLoading()
                        setupArrowsAndSeekBar()
                    }
                } catch (e: Exception) {
                    // If the fallback itself throws, loading stops and the user gets a Retry
                    // snackbar. Retry restarts the indicator and repeats the whole request.
                    mAct.runOnUiThread {
                        mAct.stopLoading()
                    }

                    mAct.displaySnackbar(
                        "There was an error loading the content. Would you like to retry?",
                        OCVSnackbarPackage("Retry") {
                            mAct.startLoading()

                            parseCharges()
                        }
                    )

                    OCVLog.e("OCV - Critical Error", error)
                }
            }
        }, Pair("x-api-key", apiKey), parameters, arguments.get("appID") as String?)
    }

    /**
     * Runs only after a charges response or error. This re-enables the controls that the arrow
     * handlers disable.
     */
    fun setupArrowsAndSeekBar() {
        seekBar.isClickable = true
        register.isClickable = true

        val last: RelativeLayout = findViewById(R.id.last_container)
        val next: RelativeLayout = findViewById(R.id.next_container)

        last.setOnClickListener {
            // The page is blanked right away, so the old inmate's details do not linger while the
            // next one loads.
            inmateContent.loadData("", "text/html; charset=utf-8", "utf-8")

            // Pending network work is cancelled so a late charges reply for the previous inmate is
            // not applied.
            mAct.networkCoordinator.cancelTasks()

            // The index steps back with wrap-around. With 5 items, index 0 gives (0+5-1)%5 = 4,
            // the last item; an inmate not found (-1) gives (−1+5−1)%5 = 3.
            inmate = inmatesList[(inmatesList.indexOf(inmate) + inmatesList.size - 1) % (inmatesList.size)]
            // onViewInflated rereads "inmate" from the arguments, so storing it here is what makes
            // the rebuild show the new item.
            arguments.put("inmate", inmate)
            arguments.put("title", (arguments.get("inmate") as ApprissInmateItem).title)

            mAct.setToolbar((arguments.get("inmate") as ApprissInmateItem).title, null)

            onViewInflated()

            // The arrows and buttons stay inert until the next charges response calls
            // setupArrowsAndSeekBar again, which blocks overlapping navigations.
            last.setOnClickListener(null)
            next.setOnClickListener(null)
            register.isClickable = false
            seekBar.isClickable = false
        }

        next.setOnClickListener {
            inmateContent.loadData("", "text/html; charset=utf-8", "utf-8")

            mAct.networkCoordinator.cancelTasks()

            // The index steps forward with wrap-around. With 5 items, index 4 gives (4+5+1)%5 = 0,
            // the first item.
            inmate = inmatesList[(inmatesList.indexOf(inmate) + inmatesList.size + 1) % (inmatesList.size)]
            arguments.put("inmate", inmate)
            arguments.put("title", (arguments.get("inmate") as ApprissInmateItem).title)

            mAct.setToolbar((arguments.get("inmate") as ApprissInmateItem).title, null)

            onViewInflated()

            last.setOnClickListener(null)
            next.setOnClickListener(null)
            register.isClickable = false
            seekBar.isClickable = false
        }

        // Font size is limited to 12–36.
        seekBar.min = 12
        seekBar.max = 36

        // The saved size, or 14 if none is saved, is applied to both the slider and the WebView.
        seekBar.progress = mAct.preferences.getInt("textSize", 14)
        inmateContent.settings.defaultFontSize = seekBar.progress

        seekBar.setOnProgressChangeListener(object : DiscreteSeekBar.OnProgressChangeListener {
            override fun onProgressChanged(
                seekBar: DiscreteSeekBar,
                value: Int,
                fromUser: Boolean
            ) {
                // Each change is applied immediately and saved under "textSize", so the next page
                // opens at the same size.
                inmateContent.settings.defaultFontSize = value

                mAct.preferences.edit().putInt("textSize", value).apply()
            }

            override fun onStartTrackingTouch(seekBar: DiscreteSeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: DiscreteSeekBar) {

            }

        })
    }

    override fun onClick(v: View) {

    }

    override fun onDestroy() {
        super.onDestroy()

        // Outstanding threads and tasks, including charges requests and image downloads, are
        // cancelled when the fragment is destroyed.
        mAct.networkCoordinator.cancelThreads()
        mAct.networkCoordinator.cancelTasks()
    }

    override fun setLayoutID() {
        layoutID = R.layout.inmate_detail
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        var theme = TypedValue()
        // The theme's foregroundColor attribute is resolved into TypedValue.data and used as the
        // tint for the menu icons.
        mAct.theme.resolveAttribute(R.attr.foregroundColor, theme, true)

        val color = theme.data

        val menuInflater: MaterialMenuInflater = MaterialMenuInflater.with(context).setDefaultColor(color)
        menuInflater.inflate(R.menu.menu_inmates, menu)

        val listener: MenuItem.OnMenuItemClickListener = MenuItem.OnMenuItemClickListener {
            // Handle Toolbar menu selections
            when (it.itemId) {
                R.id.menu_inmates_share -> {
                    // Month names are in English regardless of device locale, with a 24-hour time.
                    val formatter: SimpleDateFormat = SimpleDateFormat("MMMM dd, yyyy 'at' HH:mm:ss", Locale.ENGLISH)

                    if (!mAct.isNullOrEmpty(inmate.title)) {

                        val calendar: Calendar = Calendar.getInstance()
                        // The item date is in seconds and Calendar needs milliseconds. For
                        // example, 1000 sec becomes 1,000,000 ms; the !! calls throw if the date
                        // or its seconds are missing.
                        calendar.timeInMillis = inmate.date!!.sec!! * 1000

                        val formattedSubject = "${formatter.format(calendar.time)}\n\n"
                        val bodyString: String? = inmate.content
                        // The HTML content is reduced to styled text, so the shared body carries
                        // no raw tags.
                        val body = Html.fromHtml(bodyString)

                        mAct.share(
                            inmate.title,
                            formattedSubject + body
                        )

                        // A one-slot array lets the background lambda hand the decoded bitmap to
                        // the lambda that saves it.
                        val bitmap = arrayOfNulls<Bitmap>(1)

                        mAct.networkCoordinator.runAsync(null, {
                            try {
                                // An empty image list or a failed download throws here and is only
                                // logged, leaving the slot null.
                                val inStream = URL(inmate.images.get(0).large).openConnection()
                                    .inputStream
                                val mBitmap = inStream.use { BitmapFactory.decodeStream(it) }
                                bitmap[0] = mBitmap
                                Log.d("Image Download Success", "Inmate Search image saved")
                            } catch (e: Exception) {
                                Log.e("Image Download Failed", e.toString())
                            }
                        }, {
                            if (bitmap[0] != null) {
                                MediaStore.Images.Media.insertImage(
                                    mAct.contentResolver, bitmap[0],
                                    inmate.images[0].large!!.trim({ it <= ' ' }), "Downloaded from inmateSearch"
                                )
                                mAct.displayToast("Image saved successfully.")
                            } else {
                                mAct.displayToast("Image could not be saved.")
                            }
                        })
                    }
                    else {
                        mAct.displayToast("Nothing to share")
                    }

                }
            }
            // Returning true marks the menu selection as consumed.
            true
        }

        menu.findItem(R.id.menu_inmates_share).setOnMenuItemClickListener(listener)
    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val vineFragment: BaseFragment = ApprissVineDetailFragment()

            vineFragment.setCoordinatorAct(activity)

            // Add arguments to the fragment
            val argsBundle: Bundle = Bundle()

            argsBundle.putSerializable("args", args)

            vineFragment.setArguments(argsBundle)

            return vineFragment
        }
    }
}
