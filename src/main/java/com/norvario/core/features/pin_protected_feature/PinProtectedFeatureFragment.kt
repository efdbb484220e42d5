/*
 * Gates a feature behind a PIN that a remote service checks, then swaps the PIN form for the
 * protected feature's fragment. onViewInflated reads the arguments and may replay a PIN cached in
 * the activity's transactionCoordinator. It also wires the button, the keyboard Go/Enter action
 * and background taps, and onClick validates the typed PIN before calling logIn. logIn POSTs the
 * PIN, and on a reply containing "PIN verified" it stores the PIN and builds the feature fragment
 * through ManifestActionRunner. On the UI thread it then adds that fragment to fraggy_container.
 * Only that successful path caches the PIN, which lets a later visit with rememberPin set skip the
 * form.
 */
package com.norvario.core.features.pin_protected_feature

import android.content.Context
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.FragmentContainerView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.manifest.builders.ManifestBuilder
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.models.FeatureObject
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs

/**
 * This manifest component protects a feature in a manifest with a password. The password is checked against a server.
 */
open class PinProtectedFeatureFragment : OCVFragment() {

    /**
     * Prefix for every Log call in this class.
     */
    private val TAG = "PinProtectedFeatureFragment - "

    /**
     * Lazy view vars
     */
    private val signInBtn by lazy { findViewById<Button>(R.id.sign_in_btn) }
    private val pinEntry by lazy { findViewById<EditText>(R.id.pin_entry)}
    private val fraggyContainer by lazy { findViewById<FragmentContainerView>(R.id.fraggy_container) }
    private val pinView by lazy { findViewById<LinearLayout>(R.id.pin_protect_view) }

    /**
     * Set from the "analyticsID" argument and used as the key for the cached PIN, so features with
     * different IDs keep separate remembered PINs.
     */
    var featureID = ""

    /**
     * set the soft input mode on the activity and attach click/editAction listeners to some views
     */
    override fun onViewInflated() {
        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens, so the PIN
        // field stays in view.
        mAct.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        featureID = arguments!!["analyticsID"] as String
        // rememberPin counts as on whenever it is present and not false, so any value other than
        // false enables the auto login.
        if(arguments!!["rememberPin"] != null && arguments!!["rememberPin"] != false) {
            // A cached PIN is sent through logIn before the listeners are attached; if the server
            // rejects it, only a toast appears and the form stays shown.
            if (mAct.transactionCoordinator.load("pinProtectedFeature", featureID) != null) {
                logIn(mAct.transactionCoordinator.load("pinProtectedFeature", featureID)!!.toString())
            }
        }


        signInBtn.setOnClickListener(this)
        // An Enter key event or the IME Go action triggers the sign-in button; returning false
        // leaves the event unconsumed, so the editor's default handling still runs.
        pinEntry.setOnEditorActionListener { _, actionId, event ->
            if ((event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_GO) {
                signInBtn.callOnClick()
            }
            false
        }

        // Tapping the background hides the keyboard only when it is accepting text and some view
        // has focus, then always clears focus from the PIN field.
        pinView.setOnClickListener {
            val imm = mAct.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if(imm.isAcceptingText) {
                if(mAct.currentFocus != null) {
                    imm.hideSoftInputFromWindow(mAct.currentFocus!!.windowToken, 0)
                }
            }
            pinEntry.clearFocus()
        }

    }

    /**
     * Will be called with a click on the sign in button so we can hide the keyboard if it's shown
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.sign_in_btn) {
            val imm = mAct.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(mAct.currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            // Surrounding whitespace is trimmed, so a PIN made only of spaces is treated as blank.
            val userPin = pinEntry.text.trim().toString()
            if (userPin.isNotEmpty()) {
                logIn(userPin)
            } else {
                Toast.makeText(requireContext(), "Oops! You left the password field blank...", Toast.LENGTH_LONG)
                    .show()
                Log.d(TAG, "onClick: Password was left blank")
            }
        }
    }

    /**
     * Attempt to log in the user. Send to another api server to check the password against the users set one.
     */
    private fun logIn(userPin: String) {
        // Without a pinID argument no request is made, and only an error toast and a log line
        // appear.
        if((arguments!!["pinID"] as String?) != null) {
            // The body is the PIN and the pinID joined by a slash; for example, PIN 1234 with
            // pinID abc sends "1234/abc".
            mAct.apiCoordinator.POST("https://api.pinservice.example/apps/pin/check/", "$userPin/${arguments!!["pinID"] as String}",
                object : ReturnDelegate<String> {
                    override fun receive(value: String) {
                        // Success is recognised by a substring match on the reply text, and any
                        // other reply counts as a wrong PIN.
                        if (value.contains("PIN verified")) {
                            // The as cast binds before +, so the preference key is the pinID
                            // followed by "String"; for example, pinID abc gives "abcString".
                            mAct.preferences.edit().putString(arguments!!["pinID"] as String? + "String",  userPin).apply()
                            // Fragment transactions and visibility changes are posted to the UI
                            // thread.
                            mAct.runOnUiThread {
                                val featureObject = arguments!!["featureObject"] as FeatureObject?
                                featureObject?.onReturn = true
                                val frag = ManifestActionRunner.getInstance(mAct)
                                    ?.getFragmentFromFeature(featureObject, ManifestBuilder.getInstance().appManifest, usesToolbar)
                                // The feature fragment is added only when there is no saved state
                                // and the lookup returned a fragment; in every other case the same
                                // "cannot find feature" toast and log appear.
                                if (savedInstanceState == null && frag != null) {
                                    parentFragmentManager.beginTransaction()
                                        .add(R.id.fraggy_container, frag)
                                        .commit()
                                    fraggyContainer.visibility = View.VISIBLE
                                    pinView.visibility = View.GONE
                                    // Caching the PIN under featureID here is what onViewInflated
                                    // reads back on a later visit when rememberPin is set.
                                    mAct.transactionCoordinator.cache("pinProtectedFeature", featureID, userPin)
                                    mAct.stopLoading()
                                } else {
                                    Toast.makeText(
                                        mAct,
                                        "Pin Protection cannot find feature within the FeatureSet",
                                        Toast.LENGTH_LONG
                                    ).show()
                                    Log.e(
                                        TAG,
                                        "logIn() - receive: frag is null (cannot find feature within manifest)"
                                    )
                                }
                            }
                        } else {
                            mAct.displayToast("Access Denied: Incorrect Password")
                        }
                    }

                    // A failed request only shows a toast and logs the message, and the form stays
                    // available for another attempt.
                    override fun error(error: String) {
                        Toast.makeText(mAct, "Pin Protection - $error", Toast.LENGTH_LONG).show()
                        Log.d(TAG, "logIn() - error: $error")
                    }
                })
        } else {
            Toast.makeText(mAct, "Pin Protection - pinID is not setup in manifest", Toast.LENGTH_LONG).show()
            Log.d(TAG, "logIn() - error: pinID is not setup in manifest")
        }

    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            // Same factory shape as other OCV fragments: args go into the Bundle under "args", and
            // the activity is bound before return.
            val fragment: BaseFragment = PinProtectedFeatureFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    override fun setLayoutID() {
        layoutID = R.layout.pin_protected_feature_frag
    }
}
