/*
 * Shows a feedback form and posts it to FEEDBACK_URL as a list of named fields. Tapping send
 * checks that the message is not blank, hides the keyboard and disables the button until an answer
 * arrives. It then builds fields from the app ID, the optional email, the message, the app version
 * and a device description, and hands them to apiCoordinator.POST. On success the delegate clears
 * the message and pops this fragment; every failure is routed through the delegate's own error
 * method.
 */
package com.norvario.core.features.settings

import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.error.OCVLog
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import cz.msebera.android.httpclient.StatusLine

/**
 * A form that sends the user's feedback, with the app and device it came from, to the
 * development team's feedback endpoint. Only a 2xx answer counts as sent.
 */
class DevFeedbackFragment : OCVFragment() {

    override fun setLayoutID() {
        layoutID = R.layout.dev_feedback_frag
    }

    override fun onViewInflated() {
        val email = findViewById<EditText>(R.id.dev_feedback_email)
        val message = findViewById<EditText>(R.id.dev_feedback_message)
        val send = findViewById<Button>(R.id.dev_feedback_send)
        mAct.updateBGToAppColor(send)

        send.setOnClickListener {
            val text = message.text.toString().trim()
            // The message is trimmed first, so a message of only spaces counts as empty. The email
            // field is not checked and may be sent empty.
            if (text.isEmpty()) {
                mAct.displayToast("Please enter your feedback first.")
                return@setOnClickListener
            }
            mAct.hideKeyboard()
            // The button stays disabled until receive or error re-enables it, so repeated taps
            // cannot send the feedback twice.
            send.isEnabled = false
            // If the package lookup throws or the app has no versionName, an empty version is
            // sent.
            val version = try {
                mAct.packageManager.getPackageInfo(mAct.packageName, 0).versionName ?: ""
            } catch (e: Exception) {
                ""
            }
            // Each entry is a name and value pair. The device field joins maker, model and
            // release, so maker M, model X and release 13 give "M X (Android 13)".
            val fields = arrayListOf(
                Pair("appID", mAct.apiCoordinator.appID ?: ""),
                Pair("email", email.text.toString().trim()),
                Pair("message", text),
                Pair("platform", "android"),
                Pair("version", version),
                Pair("device", Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")"))
            mAct.apiCoordinator.POST(FEEDBACK_URL, object : ReturnDelegate<Pair<StatusLine, String>> {
                override fun receive(value: Pair<StatusLine, String>?) {
                    // A missing answer or status line counts as 0, which lies outside 200..299 and
                    // is treated as a failure.
                    val status = value?.first?.statusCode ?: 0
                    if (status !in 200..299) {
                        // Inside the object this name resolves to the delegate's own error method,
                        // not Kotlin's throwing error(), so a rejected answer shares the logging,
                        // re-enabling and toast of a network failure.
                        error("Feedback not accepted: $status")
                        return
                    }
                    send.isEnabled = true
                    mAct.displayToast("Thank you! Your feedback has been sent.")
                    message.setText("")
                    // The form closes only after a 2xx answer; on failure it stays open with the
                    // text kept for another try.
                    mAct.fragmentCoordinator.popBackStack(this@DevFeedbackFragment)
                }

                override fun error(error: String?) {
                    OCVLog.e("OCV - Feedback", error)
                    send.isEnabled = true
                    mAct.displayToast("Your feedback could not be sent. Please try again later.")
                }
            }, null, fields)
        }
    }

    override fun onClick(v: View) {
    }

    companion object {
        private const val FEEDBACK_URL = "https://api.launchpad.example/dev/feedback"

        fun newInstance(activity: CoordinatorActivity, args: OCVArgs?): BaseFragment {
            val fragment = DevFeedbackFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            val fragmentArgs = args ?: OCVArgs()
            // A null args gets a fresh OCVArgs, and the default title is used only when the caller
            // gave none.
            if (fragmentArgs.arguments["title"] == null) fragmentArgs.arguments["title"] = "Developer Feedback"
            bundle.putSerializable("args", fragmentArgs)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
