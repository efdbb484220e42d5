/*
 * Shows the outcome of a finished SurveyQuiz passed in the arguments: it counts answered and
 * correct questions, fills a circular progress indicator and a score label, and wires three
 * buttons. Exit pops this fragment. Retake pops it and pushes a fresh SurveyQuizFragment with the
 * same quiz and forwarded arguments. Share puts a screenshot of the root view into the media store
 * and sends it with ACTION_SEND. onViewInflated finds all views and arguments before calling
 * build, which sets the listeners, binds the score and ends the loading indicator started at the
 * top of onViewInflated.
 */
package com.norvario.core.features.survey_quiz

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.Pair
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.models.SurveyQuiz
import com.norvario.core.utility.OCVArgs
import java.io.File
import java.util.Calendar

class SurveyQuizResultFragment : OCVFragment() {
    private lateinit var circularProgress: CircularProgressIndicator
    private lateinit var surveyquiz: SurveyQuiz
    private lateinit var exitquizButton: Button
    private lateinit var retakequizButton: Button
    private lateinit var shareButton: Button
    private lateinit var resultsTextView: AppCompatTextView
    private lateinit var holder: ConstraintLayout
    /**
     * dirPath is set in onViewInflated and fileName on each share tap. Together they give the
     * fallback file path used when the media store insert returns nothing.
     */
    private var fileName: String = ""
    private var dirPath: String = ""

    override fun onViewInflated() {
        mAct.startLoading()
        mAct.hideKeyboard()

        // Find views here

        holder = findViewById(R.id.holder)
        resultsTextView = findViewById(R.id.result_text)

        //set button underlines
        exitquizButton = findViewById(R.id.exit_quiz_button)
        val spannableString = SpannableString("Exit")
        // The span covers characters 0 to 4, which is exactly the word "Exit". A longer label
        // would be only partly underlined.
        spannableString.setSpan(UnderlineSpan(), 0, 4, 0)
        exitquizButton.text = spannableString

        retakequizButton = findViewById(R.id.retake_quiz_button)
        shareButton = findViewById(R.id.share_button)
        circularProgress = findViewById(R.id.result_progress_bar)
        // A maximum of 100 lets the percentage computed in bind go straight to the indicator.
        circularProgress.maxProgress = 100.0

        // get args
        surveyquiz = arguments.get("surveyquiz") as SurveyQuiz

        //this setup is to take a screenshot
        dirPath = Environment.getExternalStorageDirectory().absolutePath + "/Pictures"

        // An empty VM policy replaces any StrictMode VM checks in force for the whole process.
        // This is what lets the file Uri fallback in takeScreenshot be attached to an Intent.
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())

        build()
    }

    private fun build() {
        var total = 0
        var correct = 0

        // Only questions with a non-null result count toward total. For results true, false, null,
        // true, the count is total 3 and correct 2.
        for ((_, map) in surveyquiz.questions) {
            if (map.result != null) {
                total++
                if (map.result == true) {
                    correct++
                }
            }
        }//end of for loop
        shareButton.setOnClickListener {
            // While write permission is denied, a tap only shows a dialog, and choosing ALLOW
            // requests both storage permissions with request code 0. The screenshot is taken only
            // on a tap made while write permission is held.
            if (ContextCompat.checkSelfPermission(
                    mAct,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_DENIED
            ) { // storage permission not granted yet
                MaterialAlertDialogBuilder(mAct)
                    .setTitle(resources.getString(R.string.app_name))
                    .setMessage(resources.getString(R.string.app_name) + " " + resources.getString(R.string.survey_quiz_permissions))
                    .setPositiveButton("ALLOW") { di, p1 ->
                        di.dismiss()
                        requestPermissions(
                            arrayOf(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            ), 0)
                    }
                    .setNegativeButton("DENY") { di, p1 -> di.dismiss() }
                    .show()
            } else { // storage permission already granted
                takeScreenshot(holder)
            }
        }
        exitquizButton.setOnClickListener { mAct.fragmentCoordinator.popBackStack() }

        // Popping first keeps the finished result screen from staying beneath the new quiz. The
        // same surveyquiz object is passed on, along with title, analyticsID, subtypes and feed
        // from this fragment's arguments.
        retakequizButton.setOnClickListener {
            // pop this result fragment off the backstack
            mAct.fragmentCoordinator.popBackStack()

            // reconstruct new quiz fragment and push
            mAct.fragmentCoordinator.newFragment(
                SurveyQuizFragment.newInstance(
                    OCVArgs(
                        Pair("surveyquiz", surveyquiz),
                        Pair("title", arguments.get("title")),
                        Pair("analyticsID", arguments.get("analyticsID")),
                        Pair("subtypes", arguments.get("subtypes")),
                        Pair("feed", arguments.get("feed"))
                    ), mAct
                )
            )
        }

        bind(total, correct)
        mAct.stopLoading()
    }

    private fun bind(total: Int, correct: Int) {
        val completionText = findViewById<TextView>(R.id.completionText)
        completionText.setText(surveyquiz.completionText)
        // With NOSHOW the completion text still appears, but the indicator and the count label
        // keep whatever the layout gives them.
        if (surveyquiz.answerType != SurveyQuiz.AnswerType.NOSHOW) {
            // Continuing the example from build, 2 correct of 3 gives 66.67 on the indicator and
            // "2/3" as the label.
            val score = correct * 100.0 / total
            circularProgress.setCurrentProgress(score)
            resultsTextView.text = "$correct/$total"
        }
    }

    private fun takeScreenshot(v: View) {
        //first file set up
        val now = Calendar.getInstance()
        fileName = resources.getString(R.string.app_id) + "_" + now[Calendar.YEAR] + "-" + now[Calendar.MONTH] + "-" + now[Calendar.DATE] + "-" + now[Calendar.HOUR_OF_DAY] + now[Calendar.MINUTE] + now[Calendar.SECOND]
        // The root view is captured, so the image covers the whole view hierarchy the fragment
        // sits in, not only holder.
        val v1 = v.rootView
        // The drawing cache is on only long enough to create the bitmap from it, and is then
        // turned off again.
        v1.isDrawingCacheEnabled = true
        val bmp = Bitmap.createBitmap(v1.drawingCache)
        v1.isDrawingCacheEnabled = false

        // insertImage returns the new content Uri as a string, or null if the insert fails. In
        // that case a file Uri under dirPath, named from fileName, is used instead.
        val inserted = MediaStore.Images.Media.insertImage(mAct.contentResolver, bmp, fileName, "screenshot of score for surveyquiz")
        val path = dirPath + "/" + fileName + ".jpg"
        val imageFileUri = if (inserted != null) Uri.parse(inserted) else Uri.fromFile(File(path))

        val share = Intent()
        share.action = Intent.ACTION_SEND
        // Attach the URI of the file to be shared
        share.putExtra(Intent.EXTRA_STREAM, imageFileUri)
        // Set the mime-type
        share.type = "image/*"
        startActivity(share)
    }

    override fun setLayoutID() {
        layoutID = R.layout.survey_quiz_result_frag
    }

    override fun onClick(v: View?) {
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         *
         * @return A new instance of fragment SurveyQuizResultFragment.
         */
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val f = SurveyQuizResultFragment()
            val b = Bundle()
            // Only the OCVArgs go into the bundle, under "args". The activity is set on the
            // instance itself.
            f.coordinatorAct = activity
            b.putSerializable("args", args)
            f.setArguments(b)
            return f
        }
    }
}
