/*
 * Shows a form fetched by FormParser as a scrolling list of section views, gathers the entered
 * values into one shared map, and either posts them to a web endpoint or shares them as plain
 * text. onViewInflated starts the parse, and the first parsed form goes to bind. bind builds the
 * leader and footer text, one SectionController per section (seeded from a cached query, an
 * autofill argument or nothing), and an optional image-upload block. The submit button leads to
 * onClick, which validates before a background POST whose body getQuery builds. getQuery also
 * rewrites the cached query through cacheResponse, and bind reads that cache back on the next
 * visit.
 */
package com.norvario.core.features.form

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.util.Pair
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.error.OCVLog
import com.norvario.core.models.Field
import com.norvario.core.models.Form
import com.norvario.core.models.OCVImage
import com.norvario.core.parsers.FormParser
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Vector

/**
 * Acts as its own click listener, and onClick handles only the submit button's id.
 */
class FormFragment : OCVFragment(), View.OnClickListener {

    companion object {
        /**
         * Puts args in a bundle under the key "args" and attaches the coordinating activity before
         * the fragment is returned.
         */
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment = FormFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    /**
     * Holds the thumbnail and remove control for one row of the image list. bindViews looks both
     * up by id and leaves either one null if the row layout lacks it.
     */
    class ImageViewHolder(itemView: View) : BaseViewHolder(itemView) {

        var image: ImageView? = null
        var remove: TextView? = null

        override fun bindViews() {
            image = findViewById(R.id.view_image) as ImageView?
            remove = findViewById(R.id.image_remove) as TextView?
        }
    }

    private var form: Form? = null
    private var scrollView: ScrollView? = null
    /**
     * Field values keyed by field id. The same map instance is handed to every SectionController
     * and is what getQuery, checkLength and exportResponse read, so it must not be replaced after
     * bind.
     */
    private var data: MutableMap<String, Any> = HashMap()
    /**
     * Controllers in form section order. onClick, checkLength and cacheResponse all walk them in
     * this order.
     */
    private var sectionControllers: Vector<SectionController> = Vector()
    /**
     * Ids of fields whose values cacheResponse keeps. Every other field is cached as a single
     * space.
     */
    private var savedFields: Vector<String> = Vector()
    /**
     * Replaced by the "subtypes" argument when one is given. bind and onClick read it with !!, and
     * with the default empty list every contains check is false.
     */
    private var subtypes: ArrayList<String>? = ArrayList()
    /**
     * Becomes true once bind finds a non-empty cached query, which switches section construction
     * to the cached-values path.
     */
    private var cached: Boolean = false

    /**
     * Images picked for upload. The list adapter, the upload delegate and getQuery share this
     * vector, and getQuery sends each image as an images[] entry.
     */
    val images: Vector<OCVImage> = Vector()

    // Parses the form ahead of display and reports back through onFinish
    fun preCache(activity: CoordinatorActivity, formId: String, onFinish: ReturnDelegate<String>) {
        // The parsed forms are discarded. On success onFinish receives the same formId it was
        // given, so a caller can match the reply to its request.
        FormParser.parse(object : ReturnDelegate<Vector<Form>> {
            override fun receive(value: Vector<Form>) {
                onFinish.receive(formId)
            }

            override fun error(error: String) {
                onFinish.error(error)
            }
        }, formId)
    }

    override fun setLayoutID() {
        this.layoutID = R.layout.form_frag
    }

    /**
     * Shows loading and a placeholder title, then parses the form named by the "form" argument.
     * Without that argument nothing is parsed, bind never runs and loading is never stopped.
     */
    override fun onViewInflated() {
        mAct.startLoading()
        mAct.setToolbar("Form", null)
        if (arguments?.get("subtypes") != null) {
            subtypes = arguments?.get("subtypes") as ArrayList<String>
        }
        if (arguments?.containsKey("form") == true) {

            FormParser.parse(object : ReturnDelegate<Vector<Form>> {
                override fun receive(forms: Vector<Form>) {

                    // Only the first form in the result is displayed.
                    if (forms.size != 0) {
                        form = forms[0]
                        bind()
                    } else {
                        // Resolves to this delegate's own error method, so an empty result pops
                        // the fragment and shows the same snackbar as a parse failure.
                        error("No content")
                    }
                }

                override fun error(error: String) {
                    mAct.fragmentCoordinator.popBackStack(this@FormFragment)
                    mAct.displaySnackbar("We were unable to get a meaningful response from the web server. Check your internet connection or try again later.", null)
                }
            }, arguments?.get("form") as String)
        }
    }

    /**
     * Once the fragment is visible with a parsed form and non-empty alertText, the alert is shown.
     * With alert911 equal to 1 it is a plain alert, and any other value adds a Call 911 button
     * that dials through the transaction coordinator.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser && form != null) {

            if (!mAct.isNullOrEmpty(form!!.alertText)) {
                if (form!!.alert911 == 1) {
                    OCVDialog.createAlertDialog(mAct, form!!.alertText)
                } else {
                    OCVDialog.createAlertDialog(mAct, form!!.alertText, "Call 911", "Dismiss") {
                        mAct.transactionCoordinator.call("911")
                    }
                }
            }
        }
    }

    /**
     * Besides returning the hint, this shows a dialog with a Call 911 button whenever the hint is
     * true and alert911 is non-zero. The dialog uses alertText, or a Notice title with an empty
     * message. bind calls it directly. form is dereferenced with !!, so it must be set before the
     * hint is read as true.
     */
    override fun getUserVisibleHint(): Boolean {
        if (super.getUserVisibleHint()) {
            if (form!!.alert911 != 0) {

                if (!mAct.isNullOrEmpty(form!!.alertText)) {
                    OCVDialog.createAlertDialog(mAct, form!!.alertText, "Call 911", "Dismiss") {
                        mAct.transactionCoordinator.call("911")
                    }
                } else {
                    OCVDialog.createAlertDialog(
                        "Notice",
                        mAct,
                        "",
                        "Call 911",
                        "Dismiss"
                    ) { mAct.transactionCoordinator.call("911") }
                }
            }
        }
        return super.getUserVisibleHint()
    }

    /**
     * Must run only after form is set. It adds every view and wires submit, so a second call would
     * append a second set of sections.
     */
    private fun bind() {

        // Index into cachedFields that keeps advancing across all sections, so cached pairs are
        // consumed in the order the form lists its fields.
        var ii = 0
        val sections = findViewById(R.id.form_sections) as LinearLayout?
        val submit = findViewById(R.id.form_submit) as Button?

        mAct.stopLoading()

        scrollView = findViewById(R.id.scroll_view_form) as ScrollView?
        scrollView!!.isSmoothScrollingEnabled = true

        header = form!!.title
        savedFields = form!!.saveUserInfo

        if (usesToolbar) {
            mAct.setToolbar(header, subheader, null)
        }

        var cachedFields = Vector<Pair<String, String>>()

        // The cache is one string stored under formCache/query, written by cacheResponse as
        // id=value& pairs.
        val string = mAct.transactionCoordinator.load("formCache", "query") as String?

        if (string != "" && string != null) {
            cachedFields = setCachedQuery(string)
            cached = true
        }
        // Only an active value of 1 builds the form. Any other value hides submit and shows an
        // inactive message instead.
        if (form!!.active == 1) {
            if (sections != null) {

                // The optional leader text goes above all sections as a centred 20sp card with
                // 20px padding and margins.
                if (!mAct.isNullOrEmpty(form!!.leaderText)) {

                    val leaderText = TextView(mAct)
                    leaderText.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    leaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                    leaderText.background = resources.getDrawable(R.drawable.rounded_white)
                    leaderText.setTextColor(Color.BLACK)
                    leaderText.gravity = Gravity.CENTER
                    leaderText.setPadding(20, 20, 20, 20)
                    (leaderText.layoutParams as LinearLayout.LayoutParams).setMargins(
                        20,
                        20,
                        20,
                        20
                    )
                    leaderText.text = form!!.leaderText
                    sections?.addView(leaderText)
                }
                for (x in form!!.sections) {

                    var sectionController : SectionController

                    // A field takes the next cached pair only when its id matches, otherwise ii
                    // does not advance. With cache "a= &b=x&&" and fields a, b, the section gets
                    // both pairs and ii ends at 2.
                    sectionController = if (cached) {

                        val fields = Vector<Pair<String, String>>()
                        for (f in x.fields) {
                            if (f.fieldID == cachedFields[ii].first) {

                                fields.addElement(cachedFields[ii])
                                ii++
                            }
                        }
                        SectionController(mAct, x, data, fields)

                    } else if (arguments?.get("autofillFieldID") != null) {
                        SectionController(mAct, x, data, Pair(arguments?.get("autofillFieldID") as String, arguments?.get("autofillFieldValue") as String? ?: ""))
                    } else {
                        SectionController(mAct, x, data)
                    }
                    sections?.addView(sectionController)
                    sectionControllers.add(sectionController)
                }
                // The footer text is styled exactly like the leader and is added after the last
                // section.
                if (!mAct.isNullOrEmpty(form!!.footerText)) {

                    val footerText = TextView(mAct)
                    footerText.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    footerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                    footerText.background = resources.getDrawable(R.drawable.rounded_white)
                    footerText.setTextColor(Color.BLACK)
                    footerText.gravity = Gravity.CENTER
                    footerText.setPadding(20, 20, 20, 20)
                    (footerText.layoutParams as LinearLayout.LayoutParams).setMargins(
                        20,
                        20,
                        20,
                        20
                    )
                    footerText.text = form!!.footerText
                    sections?.addView(footerText)
                }
                // form.images only decides whether the upload block appears. The counter text and
                // the upload cap both use 3.
                if (form!!.images > 0) {
                    val uploads =
                        LayoutInflater.from(mAct).inflate(R.layout.section_image, sections, false)

                    // Count shown in the counter. The remove handler and the upload delegate both
                    // capture it and move it together with images.
                    var current = 0

                    val uploaded = uploads.findViewById<TextView>(R.id.section_images_uploaded)
                    val upload = uploads.findViewById<Button>(R.id.upload_image_form)
                    val list = uploads.findViewById<RecyclerView>(R.id.image_list)

                    val adapter = object : BaseAdapter<ImageViewHolder, OCVImage>(
                        mAct,
                        list,
                        images,
                        R.layout.image_remove
                    ) {
                        override fun instantiateViewHolder(
                            parent: ViewGroup,
                            viewType: Int
                        ): ImageViewHolder {
                            return ImageViewHolder(getView(parent))
                        }

                        override fun onBind(
                            holder: ImageViewHolder,
                            item: OCVImage,
                            position: Int
                        ) {
                            holder.image?.let {
                                Glide.with(mAct as FragmentActivity).load(item.getFilePath())
                                    .into(it)
                            }
                            holder.remove?.setOnClickListener {
                                // Ignores taps on a row whose position is already gone, where
                                // adapterPosition is NO_POSITION.
                                if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                                images.removeAt(holder.adapterPosition)
                                current--
                                uploaded.text = "Images Uploaded: $current/${3}"
                                list.adapter?.notifyItemRemoved(holder.adapterPosition)
                            }
                        }
                    }

                    val imageDel = object : ReturnDelegate<OCVImage> {
                        override fun receive(value: OCVImage) {
                            // An image already in the list changes nothing, so the counter only
                            // counts distinct images.
                            if (!images.contains(value)) {
                                current ++
                                val text = "Images Uploaded: $current/${3}"
                                images.add(value)
                                list.adapter?.notifyDataSetChanged()
                                uploaded.text = text
                            }
                        }

                        override fun error(error: String) {
                            mAct.displaySnackbar("There was an error fetching the image. Try again.", null)
                        }

                    }

                    upload.setOnClickListener {
                        // Below 3 images the coordinator is asked to take or pick an image, and
                        // the result arrives in imageDel. At 3 only a toast is shown.
                        if (current < 3) {
                            mAct.transactionCoordinator.askForImageUploadTake(imageDel)
                        } else {
                            mAct.displayToast("You have reached the max number of images for this form.")
                        }
                    }

                    uploaded.text = "Images Uploaded: $current/${3}"
                    sections?.addView(uploads)
                }
            }

            // Called for its side effect of showing the 911 notice when the fragment is already
            // visible.
            getUserVisibleHint()

            // localExport forms relabel submit, and onClick then shares instead of posting.
            if (subtypes!!.contains("localExport")) {
                submit!!.text = "Export"
            }

            submit?.setOnClickListener(this)
        } else {
            // With a toolbar, the message comes in a dialog that pops the fragment. A message that
            // is empty or a single space falls back to a fixed text. Without a toolbar an inline
            // view is shown instead.
            submit!!.visibility = View.GONE
            if (usesToolbar) {
                if (form!!.inactiveMessage != "" && form!!.inactiveMessage != " ") {
                    OCVDialog.createInactiveFormDialog(
                        mAct,
                        form!!.inactiveMessage,
                        findViewById(R.id.inactiveFormPopup)
                    ) {
                        mAct.fragmentCoordinator.popBackStack(this@FormFragment)
                    }
                } else {
                    OCVDialog.createInactiveFormDialog(
                        mAct,
                        "This form is currently inactive please check back later.",
                        findViewById(R.id.inactiveFormPopup)
                    ) {
                        mAct.fragmentCoordinator.popBackStack(this@FormFragment)
                    }
                }
            } else {
                (findViewById(R.id.inactive_message) as TextView).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Forms without the localExport subtype run validation and then a background POST. localExport
     * forms go straight to exportResponse.
     */
    override fun onClick(v: View) {

        if (v.id == R.id.form_submit) {

            if (!(subtypes!!.contains("localExport"))) {
                var hasData = true

                val loading = findViewById(R.id.form_submit_loading) as ConstraintLayout

                loading.visibility = View.VISIBLE
                v.visibility = View.INVISIBLE

                mAct.hideKeyboard()

                // Stops at the first section whose submit returns false, restoring the button,
                // scrolling to the top and showing the form error.
                for (x in sectionControllers) {

                    hasData = x.submit()

                    if (!hasData) {
                        scrollView!!.smoothScrollTo(0, 0)
                        v.visibility = View.VISIBLE
                        loading.visibility = View.GONE
                        mAct.displaySnackbar(mAct.getString(R.string.form_error), null)
                        break
                    }
                    // checkLength scans all sections, not only x, and reports the first over-long
                    // field. A field with length 10 holding "hello world" (11 characters) gives
                    // "Title must be less than 10 characters long."
                    if (checkLength().isNotEmpty()) {
                        scrollView!!.smoothScrollTo(0, 0)
                        v.visibility = View.VISIBLE
                        loading.visibility = View.GONE
                        if (checkLength()[1].contains("max")) {
                            val lengthString =
                                checkLength()[0] + " must be less than " + checkLength()[2] + " characters long."
                            mAct.displaySnackbar(lengthString, null)
                        }
                        hasData = false
                        break
                    }
                }
                if (hasData) {

                    val sb = StringBuilder()

                    // sb collects the response body in the first block and the second block judges
                    // it. If the request throws, sb stays empty and the second block reports the
                    // submission as unsuccessful.
                    mAct.networkCoordinator.runAsync(null, {
                        val instance = APICoordinator.getInstance()
                        // first is sent as the hash parameter and second as the time parameter.
                        val creds = instance.hashAndTime

                        val endpoint = arguments?.get("form") as String
                        // Takes the text between "form_" and ".json" from the endpoint, so
                        // "form_abc.json" splits to "abc.json" and then "abc". An endpoint without
                        // "form_" throws at index 1.
                        val formName = endpoint.split("form_")[1].split(".json")

                        // Build URL
                        val originalUrl =
                            "https://api.formhost.example/forms/submit/${instance.appID}/${formName[0].trim()}?appID=${instance.appID}&hash=${creds.first}&time=${creds.second}"

                        try {
                            //create the connection
                            val connection = URL(originalUrl).openConnection() as HttpURLConnection
                            connection.requestMethod = "POST"
                            connection.doInput = true
                            connection.doOutput = true

                            val output = connection.outputStream

                            val writer = BufferedWriter(OutputStreamWriter(output, "UTF-8"))
                            // getQuery also rewrites the local cache, so the cache is refreshed on
                            // every attempt that reaches this point, even one whose POST then
                            // fails.
                            writer.write(getQuery(data))
                            writer.flush()
                            writer.close()
                            output.close()

                            val inputStream = BufferedReader(InputStreamReader(connection.inputStream))
                            // Reads the body line by line, dropping line breaks, until readLine
                            // returns null.
                            while (true) {
                                val line = inputStream.readLine() ?: break
                                sb.append(line)
                            }

                        } catch (e1: Exception) {
                            OCVLog.e("OCV - POST Error", e1.message)
                        }
                    }, {
                        // Success means the quoted word "success" appears anywhere in the body.
                        // Neither the status code nor the JSON structure is checked.
                        if (sb.toString().contains("\"success\"")) {
                            if (subtypes?.contains("submissionID") == true) {
                                handleSubmissionID(sb.toString())
                            } else {
                                mAct.displayToast("Form Submitted Successfully")
                                mAct.fragmentCoordinator.popBackStack()
                            }
                        } else {
                            mAct.displayToast("Form Submission Unsuccessful")
                            v.visibility = View.VISIBLE
                            loading.visibility = View.GONE
                        }
                    })
                }
            } else {
                exportResponse()
            }
        }
    }

    /**
     * Splits the body on double quotes and keeps tokens longer than one character, which drops
     * separators such as ":" and ",".
     * {"success":true,"submissionId":"42","successDescription":"Done"} keeps success, :true,,
     * submissionId, 42, successDescription and Done, so each value directly follows its key.
     */
    private fun handleSubmissionID(response: String) {

        val tokens = Regex("\"").split(response)
        val responseTokens = ArrayList<String>()

        for (t in tokens) {
            if (t.length > 1) {
                responseTokens.add(t)
            }
        }
        // All three keys must be present, otherwise the button and its loading view are restored
        // as on any other failure.
        if (responseTokens.contains("success") &&
            responseTokens.contains("submissionId") &&
            responseTokens.contains("successDescription")
        ) {
            showPopup(responseTokens)
        } else {
            mAct.displayToast("Form Submission Unsuccessful")
            findViewById<View>(R.id.form_submit).visibility = View.VISIBLE
            findViewById<View>(R.id.form_submit_loading).visibility = View.GONE
        }
    }

    /**
     * Reads each value as the token right after its key. The close button both dismisses the
     * dialog and pops the form.
     */
    private fun showPopup(responseTokens: ArrayList<String>) {
        val dialog = Dialog(mAct)

        dialog.setContentView(
            LayoutInflater.from(mAct).inflate(R.layout.form_submission_id_popup, null, false)
        )

        val window = dialog.window!!
        window.setBackgroundDrawableResource(R.color.transparent)

        //Get the success description and the submission id
        val succDesc = responseTokens[responseTokens.indexOf("successDescription") + 1]
        val id = responseTokens[responseTokens.indexOf("submissionId") + 1]

        dialog.findViewById<AppCompatTextView>(R.id.form_submission_description).text = succDesc + "\n\nYour ID is: $id"
        dialog.findViewById<Button>(R.id.form_submission_share).setOnClickListener {
            mAct.share("Your ID is: $id")
        }
        dialog.findViewById<Button>(R.id.form_submission_close).setOnClickListener {
            dialog.dismiss()
            mAct.fragmentCoordinator.popBackStack()
        }

        dialog.show()
    }

    /**
     * Returns an empty list when every value fits, or [field title, "max", limit] for the first
     * over-long field. Values are trimmed before measuring, and a length of 0 means no limit.
     */
    private fun checkLength(): List<String> {
        val sc = sectionControllers

        val returnList: MutableList<String> = ArrayList()
        val scCount = sc.size
        if (scCount > 0) {
            for (v in 0 until scCount) {
                val sectionController = sc.elementAt(v)
                val fieldList = sectionController.section.fields
                val fieldCount = fieldList.size

                if (fieldCount > 0) {
                    var f = 0
                    while (f < fieldCount) {
                        val currentField = fieldList.elementAt(f) as Field
                        // Scans every data key for the one matching this field, so a field with no
                        // entry in data is never checked.
                        for (j in data.keys) {
                            val value = Pair(j, data[j])
                            if (value.first == currentField.fieldID) {
                                if (currentField.length < value.second.toString().trim { it <= ' ' }.length && currentField.length != 0) {
                                    returnList.add(fieldList.elementAt(f).title)
                                    returnList.add("max")
                                    returnList.add(currentField.length.toString())
                                    return returnList
                                }
                            }
                        }
                        f++
                    }
                }
            }
        }
        return returnList
    }

    /**
     * Builds a plain-text report of each section title followed by title: value lines and a blank
     * line. A field with no entry in data prints as null.
     */
    private fun exportResponse() {

        val export = StringBuilder()

        for (i in form!!.sections) {
            export.append(i.title + "\n")
            for (j in i.fields) {
                export.append(j.title + ": " + data[j.fieldID] + "\n")
            }
            export.append("\n")
        }
        mAct.share(form!!.title, export.toString())
    }

    /**
     * Writes every field as id=value&, using a single space for missing or non-saved values, then
     * one more & at the end. Fields a (saved, "Ann") and b (not saved) produce "a=Ann&b= &&".
     */
    private fun cacheResponse(param: Map<String, Any?>) {

        val form = StringBuilder()

        for (sectionController in sectionControllers) {
            val fieldList = sectionController.section.fields
            fieldList.indices.forEach { f ->
                val fieldName = fieldList.elementAt(f).fieldID
                val fieldValue = Pair(fieldName, param[fieldName])
                form.append(fieldValue.first)
                form.append("=")
                form.append(if (fieldValue.second == null || !savedFields.contains(fieldName)) " " else fieldValue.second)
                form.append("&")
            }
        }
        // The extra & leaves setCachedQuery a one-character remainder, which ends its loop.
        form.append("&")
        mAct.transactionCoordinator.cache("formCache", "query", form.toString())
    }

    /**
     * Consumes the stored string one id=value& pair at a time until at most one character remains.
     * Each pair keeps the value text exactly as cached, including a lone space.
     */
    private fun setCachedQuery(string: String) : Vector<Pair<String, String>> {

        val fields = Vector<Pair<String, String>>()
        var query = string
        query.trim()
        while (query.length > 1) {

            val valueOne = query.substring(0, query.indexOf('='))
            val valueTwo = query.substring((query.indexOf('=') + 1), query.indexOf('&'))
            query = query.substring((query.indexOf('&') + 1))
            fields.addElement(Pair(valueOne, valueTwo))
        }
        return fields
    }

    /**
     * Form-encodes every data entry, then each image whose base64 text is non-empty as a repeated
     * images[] key. first keeps a leading & out. {name=Ann Lee} encodes as name=Ann+Lee, and a
     * null value encodes as the text null.
     */
    private fun getQuery(param: Map<String, Any?>): String {

        val post = StringBuilder()
        var first = true
        param.keys.forEach {
            val pair = Pair(it, param[it])
            if (first) {
                first = false
            } else {
                post.append("&")
            }
            post.append(URLEncoder.encode(pair.first, "UTF-8"))
            post.append("=")
            post.append(URLEncoder.encode(pair.second.toString(), "UTF-8"))
        }
        images.forEach {
            if (!mAct.isNullOrEmpty(it.getB64Image(mAct))) {
                if (first) {
                    first = false
                } else {
                    post.append("&")
                }
                post.append(URLEncoder.encode("images[]", "UTF-8"))
                post.append("=")
                post.append(URLEncoder.encode(it.getB64Image(mAct), "UTF-8"))
            }
        }
        // Caching happens on every call, after the body is built from the same map.
        cacheResponse(param)
        return post.toString()
    }

}
