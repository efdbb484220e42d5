/*
 * Shows one page item in the sheriff welcome layout, with a name, a county, an image, an HTML body
 * and an optional date. The item comes from saved state or the "item" argument, or it is fetched:
 * by downloading the "feed" URL, or through AboutParser when "about" is set. bind() is the single
 * point where content reaches the views, and it first caches the item under "page" with the feed
 * or "about" as key. If a fetch fails, the same cache is read back as a fallback; otherwise
 * showError closes the page. preCache fills that same cache ahead of time.
 */
package com.norvario.core.features.page

import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.error.OCVLog
import com.norvario.core.features.form.FormFragment
import com.norvario.core.models.BlogItem
import com.norvario.core.models.OCVItem
import com.norvario.core.parsers.AboutParser
import com.norvario.core.parsers.PageController
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import net.steamcrafted.materialiconlib.MaterialMenuInflater
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Vector

class PageSheriffFragment : OCVFragment() {
    var description: WebView? = null
    var content: OCVItem? = null
    var title: AppCompatTextView? = null
    var county: AppCompatTextView? = null
    var imageView: ImageView? = null
    var date: AppCompatTextView? = null
    var items: Vector<OCVItem>? = null
    /**
     * Both default to false, so the date row stays hidden unless the arguments turn it on;
     * showTime also adds the time to the date pattern.
     */
    private var showDate: Boolean? = false
    private var showTime: Boolean? = false
    var left: View? = null
    var right: View? = null

    /**
     * Icons take the theme's foregroundColor. A non-empty "formDetailID" selects the form menu; a
     * missing or empty one selects the basic share menu.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val typedValue = TypedValue()
        this.mAct.theme.resolveAttribute(R.attr.foregroundColor, typedValue, true)
        val color = typedValue.data
        MaterialMenuInflater.with(context).setDefaultColor(color).inflate(
                if (arguments!!.get("formDetailID") != null && arguments!!.get("formDetailID") != "") R.menu.menu_page_form else R.menu.menu_basic_share, menu)
        // Share sends the title and the description with its HTML stripped. Returning false leaves
        // the item unconsumed.
        menu.findItem(R.id.menu_share).setOnMenuItemClickListener {
            this.mAct.share(content!!.title, HtmlCompat.fromHtml(content!!.description, HtmlCompat.FROM_HTML_MODE_LEGACY).toString())
            false
        }
        // Only the form menu is expected to have a send item, so this check keeps the basic menu
        // from being touched.
        if (menu.findItem(R.id.menu_send) != null) {
            menu.findItem(R.id.menu_send).setOnMenuItemClickListener {
                // Opens a form titled "Submission" for the same "formDetailID" that selected this
                // menu.
                this.mAct.fragmentCoordinator.newFragment(FormFragment.newInstance(
                        OCVArgs(
                                SerialPair("title", "Submission"),
                                SerialPair("form", arguments!!.get("formDetailID"))
                        ), mAct))
                false
            }
        }
    }

    /**
     * Saving content lets onCreate restore it. A restored item makes onViewInflated go straight to
     * bind() instead of fetching again.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (content != null) {
            outState.putSerializable("content", content!!)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setHasOptionsMenu(true)
        if (savedInstanceState != null) {
            content = savedInstanceState.getSerializable("content") as OCVItem?
        }
    }

    override fun onClick(v: View) {

    }

    override fun setLayoutID() {
        this.layoutID = R.layout.page_sheriff_welcome
    }

    /**
     * The name and county views must exist, because the font is applied with !!. The arguments are
     * read before the build-or-bind choice, since that choice depends on content and on the "feed"
     * and "about" keys.
     */
    override fun onViewInflated() {
        this.description = findViewById(R.id.description_web) as WebView?
        this.title = findViewById(R.id.sheriff_name) as AppCompatTextView?
        this.county = findViewById(R.id.sheriff_county) as AppCompatTextView?
        this.date = findViewById(R.id.page_date) as AppCompatTextView?
        this.imageView = findViewById(R.id.sheriff_image) as ImageView?
        this.title!!.typeface = ResourcesCompat.getFont(this.requireContext(), R.font.lato_black)
        this.county!!.typeface = ResourcesCompat.getFont(this.requireContext(), R.font.lato_black)

        if (arguments != null) {
            if (arguments!!.containsKey("item")) {
                content = arguments!!.get("item") as OCVItem?
            }

            if (arguments!!.containsKey("showDate")) {
                showDate = arguments!!.get("showDate") as Boolean?
            }

            if (arguments!!.containsKey("showTime")) {
                showTime = arguments!!.get("showTime") as Boolean?
            }

            if (arguments!!.containsKey("title")) {
                this.header = arguments!!.get("title") as String?
            }

            if (arguments!!.containsKey("items")) {
                items = arguments!!.get("items") as Vector<OCVItem>?
            } else {
                this.header = "Loading"
            }
        }

        try {
            // With content null and "feed" present, build() fetches. With content from "item" or
            // saved state, bind() runs at once. With content null and neither key, bind()'s
            // content!! throws and lands in the catch.
            if (content == null && this.arguments != null && (arguments!!.containsKey("feed") || arguments!!.containsKey("about"))) {
                build()
            } else {
                bind()
            }
        } catch (ex: Exception) {
            // Any exception from build() or bind() lands here and closes the page with an error.
            showError(ex.toString())
        }
    }

    /**
     * build() only starts the fetch; each callback later calls bind() or showError.
     */
    private fun build() {
        mAct.startLoading()
        if (arguments!!.get("about") == null) {
            PageController(mAct).download(arguments!!.get("feed") as String, object : ReturnDelegate<BlogItem> {
                override fun receive(value: BlogItem) {
                    content = OCVItem(value)
                    bind()
                }

                override fun error(error: String) {
                    try {
                        // The fallback reads the key bind() writes, feed or "about", so the last
                        // bound or pre-cached copy is shown. A missing entry or a failed cast
                        // shows the original download error.
                        content = mAct.transactionCoordinator.load("page", if (arguments!!.get("feed") != null) {
                            arguments!!.get("feed") as String?
                        } else {
                            "about"
                        }) as OCVItem
                        bind()
                        mAct.displayToast("You are viewing cached content because we were unable to download the latest content.")
                    } catch (e: Exception) {
                        showError(error)
                    }
                }
            })
        } else {
            AboutParser.parse(object : ReturnDelegate<Vector<OCVItem>> {
                override fun receive(value: Vector<OCVItem>) {
                    // An empty result is sent to this object's own error(), so it also tries the
                    // cache before failing.
                    if (value.size > 0) {
                        content = value[0]
                        bind()
                    } else {
                        error("Information was not parsed, but was meant to be displayed.")
                    }
                }

                override fun error(error: String) {
                    try {
                        content = mAct.transactionCoordinator.load("page", if (arguments!!.get("feed") != null) {
                            arguments!!.get("feed") as String?
                        } else {
                            "about"
                        }) as OCVItem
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
     * Pops this fragment off the back stack and logs the raw error text, which the user never
     * sees.
     */
    private fun showError(error: String) {
        mAct.displaySnackbar("There was an error loading the content. Try again later", null)
        mAct.fragmentCoordinator.popBackStack(this)
        OCVLog.e("OCV - Critical Error", error)
    }

    private fun bind() {
        // Caching comes first, so even content restored from the cache is written back under the
        // same key.
        if (arguments!!.get("feed") != null) {
            mAct.transactionCoordinator.cache("page", arguments!!.get("feed") as String?, content)
        } else {
            mAct.transactionCoordinator.cache("page", "about", content)
        }

        // All thumbnail URLs are copied, but only the first is loaded, and tapping opens a dialog
        // with that same first URL.
        if (content!!.thumbUrls != null && content!!.thumbUrls.size != 0) {
            imageView!!.visibility = View.VISIBLE

            val images = Vector<String>()
            for (i in 0..(content!!.thumbUrls.size - 1)) {
                images.add(content!!.thumbUrls[i])
            }
            Glide.with(this.requireContext()).load(images[0]).into(imageView!!)
            imageView!!.setOnClickListener {
                OCVDialog.createImageDialog(mAct, images[0])
            }
        } else {
            imageView!!.visibility = View.GONE
        }

        // The description starts with the name and the county, each cut off after its first '/', followed by the body
        var nameText = content!!.description
        // Example: with the first '/' at 12, the name HTML is characters 0–13 and the county part
        // starts at 19. If there is no '/', indexOf gives -1 and the name is just the first
        // character.
        val index = nameText.indexOf('/')
        nameText = nameText.substring(0, index + 2)
        // The trim drops every leading and trailing character at or below a space, such as
        // newlines left by the HTML conversion.
        nameText = HtmlCompat.fromHtml(nameText, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim {
            it <= ' '
        }

        val description1 = content!!.description.substring(index + 7)
        // Example: with a '/' at 11 in the county part, the county HTML is characters 0–13 and the
        // body starts at 16.
        val index1 = description1.indexOf('/')
        val countyHtml = description1.substring(0, index1 + 3)
        val countyText = HtmlCompat.fromHtml(countyHtml, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim {
            it <= ' '
        }

        val description = description1.substring(index1 + 5)


        title!!.text = nameText
        county!!.text = countyText
        // Only the remaining body goes to the WebView; the name and county are shown as plain
        // text.
        this.description!!.loadData(description, "text/html; charset=utf-8", "utf-8")

        if (showDate!! || showTime!!) {
            // showTime adds " hh:mm aa" to "M/dd/yyyy". If formatting throws, the date view keeps
            // its layout visibility and only a warning is logged.
            val df = SimpleDateFormat("M/dd/yyyy" + (if (showTime!!) " hh:mm aa" else ""), Locale.ENGLISH)
            try {
                date!!.text = df.format(content!!.date.time)
                date!!.visibility = View.VISIBLE
            } catch (e: Exception) {
                OCVLog.d("OCV - Warning", "The post didn't have a proper date.")
            }
        }

        this.finishLoading()
        // A "title" argument takes priority over the item's own title for both the header and the
        // toolbar.
        this.header = if (arguments!!.containsKey("title")) {
            arguments!!.get("title") as String?
        } else {
            content!!.title
        }

        this.mAct.setToolbar(if (arguments!!.containsKey("title")) arguments!!.get("title") as String? else content!!.title, null)

        // In about mode the name view is hidden, while the county, image and body still show.
        if (arguments!!.get("about") != null && arguments!!.get("about") as Boolean) {
            title!!.visibility = View.GONE
        }
    }

    /**
     * Writes to the same "page"/feed cache entry that build()'s fallback reads, then returns the
     * feed to onFinish. A null feed throws before any download starts.
     */
    fun preCache(activity: CoordinatorActivity, feed: String?, onFinish: ReturnDelegate<String>) {
        PageController(activity).download(feed!!, object : ReturnDelegate<BlogItem> {
            override fun receive(value: BlogItem) {
                activity.transactionCoordinator.cache("page", feed, OCVItem(value))
                onFinish.receive(feed)
            }

            override fun error(error: String) {
                onFinish.error(error)
            }
        })
    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment = PageSheriffFragment().apply {
            this.setCoordinatorAct(activity)

            val bundle = Bundle()
            bundle.putSerializable("args", args)

            this.setArguments(bundle)
        }
    }
}
