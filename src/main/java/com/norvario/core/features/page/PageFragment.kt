/*
 * Shows one content item as a detail page with a title, an HTML body in a WebView, an image
 * carousel, an optional date, configurable buttons, previous and next arrows and a font-size
 * slider. The item comes from saved state or the "item" argument, or build() fetches it through
 * PageController, a raw GET parsed with Moshi, or AboutParser. When a fetch fails, the copy last
 * cached by transactionCoordinator is loaded instead. bind() caches the current item and fills
 * every view, and it runs again whenever the user moves to a neighbouring item. onViewInflated
 * must look up the views before bind() runs, because bind() dereferences them with !!.
 */
package com.norvario.core.features.page

import android.graphics.Color
import android.os.Bundle
import android.util.Pair
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.text.HtmlCompat
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.components.CarouselView
import com.norvario.core.components.MultiFab
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.error.OCVLog
import com.norvario.core.features.form.FormFragment
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.models.BlogItem
import com.norvario.core.models.ButtonObject
import com.norvario.core.models.CarouselItem
import com.norvario.core.models.DetailButton
import com.norvario.core.models.FeatureObject
import com.norvario.core.models.LegalBlogFeed
import com.norvario.core.models.OCVItem
import com.norvario.core.parsers.AboutParser
import com.norvario.core.parsers.PageController
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import com.norvario.core.utility.StringArrayListMoshiAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import net.steamcrafted.materialiconlib.MaterialDrawableBuilder
import net.steamcrafted.materialiconlib.MaterialMenuInflater
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Vector
import kotlin.math.max

class PageFragment : OCVFragment() {

    /**
     * bind() unwraps both flags with !!, so they must stay non-null even when they are read from
     * the "showDate" and "showTime" arguments.
     */
    private var showDate: Boolean? = false
    private var showTime: Boolean? = false
    /**
     * Holds the item on screen. It is set from saved state, the "item" argument, the download
     * callbacks or a neighbour click, and every path through bind() requires it to be non-null.
     */
    var content: OCVItem? = null

    /**
     * Set to CENTER_CROP only when the subtypes contain "detailImageAspectFill", then applied to
     * the carousel in onViewInflated.
     */
    private var imageAspect: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER
    /**
     * Replaced by the "subtypes" argument when that key exists. bind() also checks it for
     * "noImages".
     */
    private var subtypes: ArrayList<String>? = arrayListOf()

    /**
     * Height-to-width ratio handed to setCarouselRatio for the image carousel.
     */
    private val IMAGERATIO = 0.375

    var right: View? = null
    var left: View? = null

    var date: TextView? = null
    var webView: WebView? = null
    var carouselView: CarouselView? = null
    var title: TextView? = null
    /**
     * The list the left and right arrows step through. Neighbours are found by indexOf(content),
     * so they depend on how OCVItem defines equality.
     */
    var items: Vector<OCVItem>? = null
    /**
     * Set only when the "showButton" argument is true. It makes the extra-button row visible even
     * when the item has no buttons of its own.
     */
    private var showExtraButton = false


    /**
     * Inflates the form menu when "formDetailID" is present and non-empty, otherwise the plain
     * share menu. The icons are tinted with the theme's foregroundColor attribute.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val typedValue = TypedValue()
        mAct.theme.resolveAttribute(R.attr.foregroundColor, typedValue, true)
        val alpha = typedValue.data
        MaterialMenuInflater.with(context).setDefaultColor(alpha).inflate(
            if (arguments?.get("formDetailID") != null && arguments?.get("formDetailID") != "") R.menu.menu_page_form else R.menu.menu_basic_share,
            menu
        )


        // Shares the title together with the description turned into plain text through
        // HtmlCompat. Returning false leaves the click unconsumed.
        menu.findItem(R.id.menu_share).setOnMenuItemClickListener {
            mAct.share(content!!.title, HtmlCompat.fromHtml(content!!.description, HtmlCompat.FROM_HTML_MODE_LEGACY).toString())
            false
        }

        // The inflated menu may lack menu_send, and findItem returns null in that case, so the
        // listener is attached only when the item exists.
        if (menu.findItem(R.id.menu_send) != null) {
            menu.findItem(R.id.menu_send).setOnMenuItemClickListener {
                // Opens a FormFragment that fills the autofill field with the item's title. The ad
                // feed is forwarded only when extend is true.
                mAct.fragmentCoordinator.newFragment(
                    FormFragment.newInstance(
                        OCVArgs(
                            SerialPair("title", "Submission"),
                            SerialPair("autofillFieldID", arguments?.get("formAutofillFieldID")),
                            SerialPair("autofillFieldValue", content!!.title),
                            SerialPair("form", arguments?.get("formDetailID")),
                            SerialPair("adFeed", if (extend) arguments?.get("adFeed") else null),
                            SerialPair("extend", extend)
                        ), mAct
                    )
                )
                false
            }
        }
    }

    /**
     * The item is saved so onCreate can restore it after recreation. If the arguments hold an
     * "item", onViewInflated overwrites the restored value with it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (content != null) {
            outState.putSerializable("content", content)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        if (savedInstanceState != null) {
            content = savedInstanceState.getSerializable("content") as OCVItem?
        }
    }

    override fun onClick(v: View) {

    }

    /**
     * Copies the arguments into fields, then chooses a path. With no item yet and a "feed" or
     * "about" key, build() fetches content; in every other case bind() shows what is already held.
     */
    override fun onViewInflated() {
        arguments?.also {
            if (it.containsKey("subtypes")) {
                subtypes = it.get("subtypes") as ArrayList<String>?
            }
        }

        if (subtypes!!.contains("detailImageAspectFill")) {
            imageAspect = ImageView.ScaleType.CENTER_CROP
        }

        webView = findViewById(R.id.page_webview)
        carouselView = findViewById(R.id.page_carousel)
        date = findViewById(R.id.page_date)
        left = findViewById(R.id.page_left)
        right = findViewById(R.id.page_right)

        title = findViewById(R.id.page_title)

        carouselView!!.scale = imageAspect


        mAct.setCarouselRatio(carouselView, IMAGERATIO)

        if (arguments != null) {
            if (arguments?.containsKey("item") == true) {
                content = arguments?.get("item") as OCVItem?
            }

            if (arguments?.containsKey("showDate") == true) {
                showDate = arguments?.get("showDate") as Boolean?
            }

            if (arguments?.containsKey("showTime") == true) {
                showTime = arguments?.get("showTime") as Boolean?
            }

            // This header is kept only if "showButton" is true. A false or missing "showButton"
            // replaces it with "Loading", and bind() later sets the final header.
            if (arguments?.containsKey("title") == true) {
                header = arguments!!["title"] as String?
            }

            if (arguments?.containsKey("items") == true) {
                items = arguments?.get("items") as Vector<OCVItem>?
            }

            // A present "showButton" is cast straight to Boolean. For example, true keeps the
            // title header and forces the button row, while false shows "Loading".
            if (arguments?.containsKey("showButton") == true) {
                val buttonExists = arguments?.get("showButton") as Boolean
                if (buttonExists) {
                    showExtraButton = true
                } else {
                    header = "Loading"
                }
            } else {
                header = "Loading"
            }
        }
        // Exceptions from either path are logged here. For example, with no item and neither
        // "feed" nor "about", bind() throws on content!! and only the log entry results.
        try {
            if (content == null) {
                if (arguments != null && (arguments!!.containsKey("feed") || arguments!!.containsKey("about"))) {
                    build()
                } else {
                    bind()
                }
            } else {
                bind()
            }
        } catch (e: Exception) {
            OCVLog.e("OCV - Critical Error", "No feed associated with this page.")
        }
    }

    /**
     * Sets up the floating action menu, starts the loading indicator and fetches the item from one
     * of three sources. Every success path ends in bind(), which calls finishLoading.
     */
    private fun build() {
        val pageScroll = findViewById<ScrollView>(R.id.page_scroll)

        val multiFab = findViewById<MultiFab>(R.id.page_fab)
        multiFab.visibility = View.VISIBLE

        val form = Pair(
            MaterialDrawableBuilder.IconValue.SEND_SECURE, Delegate {
                mAct.fragmentCoordinator.newFragment(
                    FormFragment.newInstance(
                        OCVArgs(
                            SerialPair("title", "Submission"),
                            SerialPair("autofillFieldID", arguments?.get("formAutofillFieldID")),
                            SerialPair("autofillFieldValue", content!!.title),
                            SerialPair("form", arguments?.get("formDetailID"))
                        ), mAct
                    )
                )
            }
        )
        val share = Pair(
            MaterialDrawableBuilder.IconValue.SHARE_VARIANT, Delegate {
                mAct.share(content!!.title, HtmlCompat.fromHtml(content!!.description, HtmlCompat.FROM_HTML_MODE_LEGACY).toString())
            }
        )
        val scroll = Pair(
            MaterialDrawableBuilder.IconValue.ARROW_UP, Delegate {
                pageScroll.smoothScrollTo(0, 0)
            }
        )
        // Chooses the FAB actions. Without a toolbar and with a non-empty form ID it shows form,
        // share and scroll; with a toolbar it shows scroll alone; in all other cases it shows
        // share and scroll.
        if (!usesToolbar && arguments?.get("formDetailID") != null && arguments?.get("formDetailID") != "") {
            multiFab.setFabOptions(form, share, scroll)
        } else if (usesToolbar){
            multiFab.setFabOptions(scroll)
        }
        else{
            multiFab.setFabOptions(share, scroll)
        }

        mAct.startLoading()
        if (arguments?.get("about") == null) {
            // A feed string containing "public" goes through PageController. Any other feed is
            // fetched raw and parsed as a LegalBlogFeed.
            if ((arguments?.get("feed") as String).contains("public")) {
                val pageController = PageController(mAct)
                pageController.download(arguments?.get("feed") as String, object : ReturnDelegate<BlogItem> {
                    override fun receive(obj: BlogItem) {
                        content = OCVItem(obj)
                        bind()
                    }

                    // Falls back to the item cached under the feed key, or under "about" when no
                    // feed is set. If loading or the cast fails, showError pops the page.
                    override fun error(error: String) {
                        try {
                            content =
                                mAct.transactionCoordinator.load("page", (arguments?.get("feed") ?: "about") as String) as OCVItem
                            bind()
                            mAct.displayToast("You are viewing cached content because we were unable to download the latest content.")
                        } catch (e: Exception) {
                            showError(error)
                        }
                    }

                })
            } else {
                val feed = arguments?.get("feed") as String
                // Both callbacks wrap their UI work in runOnUiThread before touching views. A null
                // body is ignored without binding.
                mAct.apiCoordinator.GET(feed, object : ReturnDelegate<String> {
                    override fun receive(obj: String?) {
                        if (obj != null) {
                            content = OCVItem(getLegalFeed(obj).data)

                            mAct.runOnUiThread { bind() }
                        }
                    }

                    override fun error(error: String) {
                        mAct.runOnUiThread {
                            try {
                                content = mAct.transactionCoordinator.load("page", feed) as OCVItem
                                bind()
                                mAct.displayToast("You are viewing cached content because we were unable to download the latest content.")
                            } catch (e: Exception) {
                                showError(error)
                            }
                        }
                    }
                }, null, arrayListOf(), "")
            }
        } else {
            // The about page takes the first parsed item.
            AboutParser.parse(object : ReturnDelegate<Vector<OCVItem>> {
                override fun receive(obj: Vector<OCVItem>?) {
                    if (obj != null && obj.size > 0) {
                        content = obj[0]
                        bind()
                    } else {
                        // Inside the object expression this call resolves to the member error()
                        // below, not to the standard library function. An empty result therefore
                        // takes the same cache fallback as a failed parse.
                        error("Information was not parsed, but was meant to be displayed.")
                    }
                }

                override fun error(error: String) {
                    try {
                        content =
                            mAct.transactionCoordinator.load("page", (arguments?.get("feed") ?: "about") as String) as OCVItem
                        bind()
                        mAct.displayToast("You are viewing cached content because we were unable to download the latest content.")
                    } catch (e: Exception) {
                        showError(error)
                    }
                }
            })
        }
    }

    /**
     * The Moshi instance registers StringArrayListMoshiAdapter ahead of the reflective Kotlin
     * factory. The !! throws if the JSON decodes to null.
     */
    private fun getLegalFeed(jsonString: String): LegalBlogFeed {
        val moshi = Moshi.Builder().add(StringArrayListMoshiAdapter()).add(KotlinJsonAdapterFactory()).build()
        val adapter = moshi.adapter(LegalBlogFeed::class.java)
        return adapter.fromJson(jsonString)!!
    }

    /**
     * Tells the user, removes this page from the back stack through the coordinator, and logs the
     * underlying error text.
     */
    private fun showError(error: String) {
        mAct.displaySnackbar("There was an error loading the content. Try again later", null)
        mAct.fragmentCoordinator.popBackStack(this)

        OCVLog.e("OCV - Critical Error", error)
    }

    /**
     * Caches the item under the feed key, or under "about" when no feed is set, which is the key
     * the fallbacks in build() read back. It then fills every view from content and the arguments.
     */
    private fun bind() {

        if (arguments?.get("feed") != null) {
            mAct.transactionCoordinator.cache("page", arguments?.get("feed") as String, content)
        } else {
            mAct.transactionCoordinator.cache("page", "about", content)
        }

        findViewById<LinearLayout>(R.id.extra_button_layout).also {
            // Clearing first keeps repeated binds, such as neighbour navigation, from stacking
            // duplicate buttons.
            it.removeAllViews()
            if (showExtraButton == true || content!!.hasButton()) {
                it.visibility = View.VISIBLE
                if (content!!.hasButton()) {
                    for (item in content!!.buttons) {
                        it.addView(buildExtraButton(item))
                    }
                }
            } else {
                it.visibility = View.GONE
            }
        }

        val detailButton = findViewById<Button>(R.id.detail_button)
        mAct.updateBGToAppColor(detailButton)
        // The "detailButton" argument controls both visibility and styling. Color.parseColor
        // throws IllegalArgumentException on a malformed colour string.
        if (arguments?.get("detailButton") != null) {
            detailButton.visibility = View.VISIBLE
            val item = (arguments?.get("detailButton") as DetailButton?)
            if (item != null) {
                detailButton.text = item.buttonTitle
                detailButton.setTextColor(Color.parseColor(item.buttonTextColor))
                detailButton.background.colorFilter =
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.parseColor(item.buttonBackgroundColor), BlendModeCompat.SRC)
            }

            // With a form ID, the button opens a FormFragment and passes along the subtypes of the
            // manifest feature keyed by the button's action, copied into a new list. Otherwise it
            // runs that manifest feature directly.
            if (arguments?.get("formDetailID") != null && arguments?.get("formDetailID") != "") {
                detailButton.setOnClickListener {

                    val action = item!!.action
                    val subs = (mAct as ManifestActivity).manifest.features[action]?.subtypes
                    var subtypes: ArrayList<String>? = arrayListOf()
                    if (subs != null) {
                        subtypes = ArrayList(subs)
                    }

                    mAct.fragmentCoordinator.newFragment(
                        FormFragment.newInstance(
                            OCVArgs(
                                SerialPair("autofillFieldID", arguments?.get("formAutofillFieldID")),
                                SerialPair("autofillFieldValue", content!!.title),
                                SerialPair("form", arguments?.get("formDetailID")),
                                SerialPair("subtypes", subtypes)
                            ), mAct
                        )
                    )
                }
            } else {
                detailButton.setOnClickListener {

                    val action = item!!.action
                    val manifestActionRunner = ManifestActionRunner.getInstance(mAct)
                    val manifest = (mAct as ManifestActivity).manifest
                    manifestActionRunner?.runFeature(manifest, manifest.features[action]!!, OCVDialog.currentDialog)
                }
            }
        }

        val vineLinkButton = findViewById<Button>(R.id.vine_link_button)
        // Shown only when the arguments carry a FeatureObject. Its title and hex colours style the
        // button, and a tap runs that feature through ManifestActionRunner.
        if (arguments?.get("vineLinkButton") != null) {
            vineLinkButton  .visibility = View.VISIBLE
            val item = arguments?.get("vineLinkButton") as FeatureObject
            vineLinkButton.text = item.title
            vineLinkButton.setTextColor(Color.parseColor(item.textHex))
            vineLinkButton.background.colorFilter =
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.parseColor(item.backgroundHex), BlendModeCompat.SRC)

            vineLinkButton.setOnClickListener {

                val manifestActionRunner = ManifestActionRunner.getInstance(mAct)
                val manifest = (mAct as ManifestActivity).manifest
                manifestActionRunner?.runFeature(manifest, item, OCVDialog.currentDialog)


            }
        }

        // The carousel is shown only when there are image URLs and the subtypes lack "noImages".
        if (content!!.imageUrls != null && content!!.imageUrls.size != 0 && !subtypes!!.contains("noImages")) {
            carouselView!!.visibility = View.VISIBLE
            val imagePairs = Vector<CarouselItem>()

            // Pairs thumbnail i with large image i, iterating over the thumbnail count, so
            // imageUrls must be at least as long as thumbUrls.
            for (i in 0 until content!!.thumbUrls.size) {
                val url = content!!.thumbUrls[i]
                var largeUrl = content!!.imageUrls.get(i)
                imagePairs.add(CarouselItem(largeUrl, url))
            }
            carouselView!!.setList(imagePairs)
        } else {
            carouselView!!.visibility = View.GONE
        }

        // Loads the default description. The language block further down may replace it with
        // translated HTML.
        webView!!.loadDataWithBaseURL(null, content!!.description, "text/html", "utf-8", null)

        // The pattern gains " hh:mm aa" only when showTime is set. The relative part is computed
        // from the date in seconds and gets " ago" appended unless it already ends in "now".
        if (showDate!!) {
            var sdf = SimpleDateFormat("M/dd/yyyy" + (if (showTime!!) " hh:mm aa" else ""), Locale.ENGLISH)
            try {
                var relative = mAct.getTimeDifference(content!!.date.timeInMillis / 1000)
                relative = relative + if (!relative!!.endsWith("now")) " ago" else ""
                date!!.text = relative + " | " + sdf.format(content!!.date.time)
                date!!.visibility = View.VISIBLE
            } catch (e: Exception) {
                // A date that cannot be formatted is only logged, and the date view keeps its
                // previous visibility.
                OCVLog.d("OCV - Warning", "The post didn't have a proper date.")
            }

        } else {
            date!!.visibility = View.GONE
        }

        if (arguments?.get("newsLayout") != null) {
            val isNews = arguments?.get("newsLayout") as Boolean
            if (isNews) {
                title!!.setTypeface(ResourcesCompat.getFont(requireContext(), R.font.lato_black))
                date!!.setTypeface(ResourcesCompat.getFont(requireContext(), R.font.lato_black))
            }
        }

        val pageSubtitle = findViewById<TextView>(R.id.page_subtitle)

        if (arguments?.get("extra") != null) {
            pageSubtitle?.visibility = View.VISIBLE
            pageSubtitle.text = arguments?.get("extra") as String?
        }

        // The WebView font size is read from the "textSize" preference, defaulting to 14. The
        // slider below writes to the same key.
        webView!!.settings.defaultFontSize = mAct.getPreferences().getInt("textSize", 14)

        // With fewer than two items there is nothing to step to, so both arrows are hidden.
        if (items == null || items!!.size <= 1) {
            left!!.visibility = View.GONE
            right!!.visibility = View.GONE
        } else {
            // Neighbours wrap around at both ends of the list
            val leftIndex = if (items!!.indexOf(content) - 1 >= 0) items!!.indexOf(content) else items!!.size
            val leftItem = items!![leftIndex - 1]
            val rightIndex = if (items!!.indexOf(content) + 1 < items!!.size) max(items!!.indexOf(content) + 1, 0) else 0
            val rightItem = items!![rightIndex]

            left!!.setOnClickListener {
                content = leftItem
                // The listener clears itself before rebinding, and bind() then installs fresh
                // listeners for the new neighbours.
                left!!.setOnClickListener(null)
                bind()
            }

            right!!.setOnClickListener {
                content = rightItem
                right!!.setOnClickListener(null)
                bind()
            }
        }

        val fontSlider = findViewById<DiscreteSeekBar>(R.id.font_slider)
        // The slider range is 12 to 36. Each change updates the WebView immediately and persists
        // the value to "textSize".
        fontSlider.min = 12
        fontSlider.max = 36
        fontSlider.setOnProgressChangeListener(object : DiscreteSeekBar.OnProgressChangeListener {
            override fun onProgressChanged(seekBar: DiscreteSeekBar, value: Int, fromUser: Boolean) {
                webView!!.settings.defaultFontSize = value
                mAct.getPreferences().edit().putInt("textSize", value).apply()
            }

            override fun onStartTrackingTouch(seekBar: DiscreteSeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: DiscreteSeekBar) {
            }
        })

        fontSlider.progress = mAct.getPreferences().getInt("textSize", 14)

        // Ends the loading state that build() started.
        finishLoading()

        // A "title" argument overrides the item's own title for both the header and the toolbar.
        // Unlike earlier code, this line unwraps arguments with !!.
        header = if (arguments!!.containsKey("title")) arguments!!["title"] as String? else content!!.title
        mAct.setToolbar(if (arguments!!.containsKey("title")) arguments!!["title"] as String? else content!!.title, null)
        title!!.text = content!!.title

        // The saved language selects a code, SPA, FRE or ITA, and each translated title or body
        // present for that code replaces the default one. Any other language keeps the default
        // text.
        when (mAct.getPreferences().getString("current_language", "English")) {
            "Spanish" -> {
                if (content!!.lang_title.containsKey("SPA")) {
                    title!!.text = content!!.lang_title["SPA"]
                }

                if (content!!.lang_content.containsKey("SPA")) {
                    webView!!.loadDataWithBaseURL(null, content!!.lang_content["SPA"]!!, "text/html", "utf-8", null)
                }
            }

            "French" -> {
                if (content!!.lang_title.containsKey("FRE")) {
                    title!!.text = content!!.lang_title["FRE"]
                }

                if (content!!.lang_content.containsKey("FRE")) {
                    webView!!.loadDataWithBaseURL(null, content!!.lang_content["FRE"]!!, "text/html", "utf-8", null)
                }
            }

            "Italian" -> {
                if (content!!.lang_title.containsKey("ITA")) {
                    title!!.text = content!!.lang_title["ITA"]
                }

                if (content!!.lang_content.containsKey("ITA")) {
                    webView!!.loadDataWithBaseURL(null, content!!.lang_content["ITA"]!!, "text/html", "utf-8", null)
                }
            }
        }

        // About pages hide the title view.
        arguments?.let {
            if (it.get("about") != null) {
                val isAbout = it.get("about") as Boolean
                if (isAbout) {
                    title!!.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Builds a full-width rounded button with margins of 15 dp on the sides and 5 dp above and
     * below, plus 3 dp of elevation. It is coloured from the ButtonObject, and a tap runs the
     * object's action through ManifestActionRunner. The local name content shadows the field.
     */
    private fun buildExtraButton(buttonObj: ButtonObject): Button {
        val content: Button = Button(mAct)
        content.setForeground(ContextCompat.getDrawable(mAct, R.drawable.ripple_bg_rounded))
        content.setBackgroundResource(R.drawable.rounded_appcolor)
        mAct.updateBGToAppColor(content)

        val layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        layoutParams.setMargins(mAct.getDP(15), mAct.getDP(5), mAct.getDP(15), mAct.getDP(5))
        content.layoutParams = layoutParams

        content.elevation = mAct.getDP(3).toFloat()
        content.text = buttonObj.title
        content.setTextColor(Color.parseColor(buttonObj.textColor))

        content.background.colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.parseColor(buttonObj.backgroundColor), BlendModeCompat.SRC)

         content.setOnClickListener {

            val manifestActionRunner = ManifestActionRunner.getInstance(mAct)
            val manifest = (mAct as ManifestActivity).manifest
            manifestActionRunner?.runFeature(manifest, buttonObj.action, OCVDialog.currentDialog)
        }

        return content
    }

    override fun setLayoutID() {
        // Layout inflated for this fragment.
        layoutID = R.layout.page_frag
    }

    /**
     * Downloads a feed and caches it under the same "page" key that the fallbacks read, so a later
     * page can load it without the network. On success onFinish receives the feed name. The feed
     * must be non-null.
     */
    fun preCache(activity: CoordinatorActivity, feed: String?, onFinish: ReturnDelegate<String>) {
        val pageController = PageController(activity)
        pageController.download(feed!!, object : ReturnDelegate<BlogItem> {
            override fun receive(obj: BlogItem) {
                activity.transactionCoordinator.cache("page", feed, OCVItem(obj))
                onFinish.receive(feed)
            }

            override fun error(error: String) {
                onFinish.error(error)
            }
        })
    }

    companion object {
        /**
         * Builds the fragment with its arguments bundled under the single key "args" and attaches
         * the coordinating activity before returning it.
         */
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            return PageFragment().also {
                it.coordinatorAct = activity
                it.setArguments(Bundle().apply {
                    putSerializable("args", args)
                })
            }
        }
    }
}
