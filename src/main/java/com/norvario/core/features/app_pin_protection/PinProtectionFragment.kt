/*
 * A login screen that styles its form from the login section of the activity's manifest and, on
 * each click of the login button, picks one of three sign-in paths from the manifest's authType:
 * Amplify Cognito sign-in, loading a new manifest keyed by the typed username and password, or a
 * POST that checks the password against pinID. Every path ends in loginSuccess, which shows a
 * toast and runs onSuccess, or in loginFailure, which restores the button and, for rejected
 * credentials, records analytics and deregisters push channels. For the manifestAPIQR auth type, a
 * QR scanner dialog feeds its decoded text into the same manifest load. In the code shown,
 * onSuccess is assigned only in newInstance, so the fragment should be created through that
 * method.
 */
package com.norvario.core.features.app_pin_protection

import android.app.Dialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.amplifyframework.analytics.AnalyticsEvent
import com.amplifyframework.core.Amplify
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.features.push_3.Push3Handler
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs

import de.klimek.scanner.ScannerView

class PinProtectionFragment : OCVFragment() {

    /**
     * Declared lateinit and set in newInstance, so reading it in loginSuccess before assignment
     * throws UninitializedPropertyAccessException.
     */
    lateinit var onSuccess: Delegate
    /**
     * These are the toast texts shown by all three sign-in paths; being internal, other code in
     * the module can replace them.
     */
    internal var successText = "Sign in successful."
    internal var failureText = "Sign in unsuccessful, please check your credentials."

    /**
     * Both flags are recomputed from authType on every login click, so loginSuccess and
     * loginFailure decide whether to record analytics events from the most recent click.
     */
    private var cognito = false
    private var manifestAPI = false

    /**
     * These are the login button's label and spinner: a click hides the label and shows the
     * spinner, and loginFailure reverses that; setupViews assigns them.
     */
    private lateinit var buttonText : TextView
    private lateinit var buttonLoad : ProgressBar
    /**
     * Read from the "pinID" argument in setupViews, defaulting to an empty string, and appended to
     * the password in the control-panel check.
     */
    private var pinID = ""

    /**
     * setupViews needs the inflated layout to find its views, so it runs here rather than earlier.
     */
    override fun onViewInflated() {
        setupViews()
    }

    /**
     * A null or empty username fails at once without a request, and counts as rejected credentials
     * rather than an error. Otherwise the body is password/pinID (password "1234" with pinID "abc"
     * gives "1234/abc"). Success requires the response to contain "PIN verified"; any other reply
     * is a rejection, and a transport error passes error=true.
     */
    private fun controlPanelSignIn(myUsername: String?, myPassword: String?){
        if (myUsername == null || myUsername == ""){
            loginFailure(failureText, myUsername, false)
            return
        }

        mAct.apiCoordinator.POST("https://api.myocv.com/apps/pin/check/", "$myPassword/$pinID", object : ReturnDelegate<String>{
            override fun receive(value: String) {
                if (value.contains("PIN verified")) {
                    // The password is cached under login/pin before loginSuccess, so it is already
                    // stored when onSuccess runs.
                    mAct.transactionCoordinator.cache("login", "pin", myPassword!!)
                    loginSuccess(successText, myUsername)
                } else {
                    loginFailure(failureText, myUsername, false)
                }
            }

            override fun error(error: String) {
                loginFailure(failureText, myUsername, true)
            }
        })

    }

    /**
     * Amplify reports the result through callbacks. A result without isSignInComplete, such as one
     * needing a further step, counts as rejected credentials, while the error callback passes
     * error=true. An exception thrown by signIn itself is caught and shown with a separate setup
     * message.
     */
    private fun authenticateSignIn(username: String, password: String){
        try {
            Log.i("Amplify.Auth", "Authenticate Sign IN Called")
            Amplify.Auth.signIn(
                    username,
                    password,
                    { result ->
                        Log.i("Amplify.Auth", if (result.isSignInComplete) "Sign in succeeded" else "Sign in not complete")
                        Log.i("Amplify.Auth", result.toString())
                        if (result.isSignInComplete){
                            loginSuccess(successText, username)
                        } else {
                            loginFailure(failureText, username, false)
                        }
                    },
                    { error ->
                        Log.e("Amplify.Auth", "Sign in Error: $error")
                        loginFailure(failureText, username, true)
                    }
            )
        } catch (E: Exception){
            loginFailure("There was an issue setting up authentication, please try again later.", username, true)
            val message = E.message ?: E.toString()
            Log.e("Amplify.Auth", message)
        }
    }

    /**
     * The manifest key joins username and password with an underscore, e.g. "alice" and "pw" give
     * "alice_pw". On receive, the UI-thread block caches the key and saves the new primary colour
     * as the activity colour and in preferences under "primary". It then reapplies the theme and
     * sets the status bar colour only when a hex value is present, before calling loginSuccess.
     */
    private fun manifestAPISignIn(username: String, password: String){
        val builder = (mAct as ManifestActivity).builder
        builder.setNewManifest("${username}_${password}", object : ReturnDelegate<String>{
            override fun receive(value: String) {
                mAct.runOnUiThread {
                    mAct.transactionCoordinator.cache("login", "manifestAPIKey", "${username}_${password}")
                        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
                        // IllegalArgumentException otherwise, so primaryHex has to be in one of
                        // those forms.
                        mAct.appColor = Color.parseColor(builder.appManifest.primaryHex)
                        mAct.preferences.edit().putString("primary", builder.appManifest.primaryHex).apply()
                        mAct.setTheme()
                        if (!mAct.isNullOrEmpty(builder.appManifest.iOSStatusBarBackgroundHex)){
                            mAct.statusBarColor = Color.parseColor(builder.appManifest.iOSStatusBarBackgroundHex)
                        }
                    loginSuccess(successText, username)
                }
            }

            override fun error(error: String) {
                loginFailure(failureText, username, false)
            }
        })
    }

    /**
     * When cognito is set, a LoginSuccessful event is recorded, with a null username replaced by a
     * placeholder text. The spinner is left showing, so the button is not restored on success.
     */
    internal fun loginSuccess(message: String, username: String?){
        mAct.displayToast(message)
        if (cognito){
            val user = username ?: "No User ID Provided"
            val event = AnalyticsEvent.builder()
                    .name("LoginSuccessful")
                    .addProperty("username", user)
                    .build()
            Amplify.Analytics.recordEvent(event)
        }
        onSuccess.execute()
    }

    /**
     * newInstance sets this to the fragment itself.
     */
    lateinit var myFragment: BaseFragment



    /**
     * The error flag separates setup or transport errors from rejected credentials. Only a
     * rejection records LoginFailure (when cognito is set) and deregisters all push channels. The
     * button is restored first, and any exception from deregistration is printed and swallowed.
     */
    internal fun loginFailure(message: String, username: String?, error: Boolean){
        mAct.displayToast(message)
        buttonText.visibility = View.VISIBLE
        buttonLoad.visibility = View.INVISIBLE
        if (!error){
            if (cognito) {
                val user = username ?: "No User ID Provided"
                val event = AnalyticsEvent.builder()
                        .name("LoginFailure")
                        .addProperty("username", user)
                        .build()
                Amplify.Analytics.recordEvent(event)
            }
            try {
                Push3Handler.deregisterAllChannels(mAct)
            } catch (E: Exception){
                E.printStackTrace()
            }
        }
    }

    override fun onResume() {
        // ADJUST_PAN makes the window pan instead of resize when the keyboard opens over the form;
        // it is set before super.onResume.
        mAct.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        super.onResume()
    }





    /**
     * Every view is looked up first, so even when the manifest has no login section, buttonText,
     * buttonLoad and pinID are still assigned before the early return. In that case the form keeps
     * its layout defaults and the login button gets no click handler.
     */
    private fun setupViews(){
        val headerText = findViewById<TextView>(R.id.login_text)
        val userText = findViewById<EditText>(R.id.edit_username)
        val passText = findViewById<EditText>(R.id.edit_password)
        val headerBar = findViewById<ConstraintLayout>(R.id.button_login_color)
        val logo = findViewById<ImageView>(R.id.pin_logo)
        val loginButton = findViewById<CardView>(R.id.button_login_card)
        buttonText = loginButton.findViewById(R.id.button_login_text)
        buttonLoad = loginButton.findViewById(R.id.button_login_spinner)

            val manifest = (mAct as ManifestActivity).manifest
        // A missing argument yields null, which the elvis operator turns into an empty string.
        pinID = arguments?.get("pinID") as String? ?: ""

            val login = manifest.login ?: return

            // A non-empty logoUrl is loaded with Glide; otherwise the bundled splashImage drawable
            // is shown.
            if (login.logoUrl != null && login.logoUrl != ""){
                Glide.with(mAct as FragmentActivity).load(login.logoUrl).into(logo)
            } else {
                Glide.with(mAct as FragmentActivity).load(resources.getDrawable(R.drawable.splashImage)).into(logo)
            }

            headerText.setBackgroundColor(Color.parseColor(manifest.primaryHex))
            headerBar.setBackgroundColor(Color.parseColor(manifest.primaryHex))

            // Placeholders replace the layout's hints only when they are non-empty.
            if (login.usernamePlaceholder != null && login.usernamePlaceholder != ""){
                userText.hint = login.usernamePlaceholder
            }
            if (login.passwordPlaceholder != null && login.passwordPlaceholder != ""){
                passText.hint = login.passwordPlaceholder
            }

            // The register button's text is replaced only when non-empty, and the button becomes
            // visible only when its action is non-empty. The action is a key into
            // manifest.features, and a click does nothing when the key is missing or no
            // ManifestActionRunner is returned.
            if (login.registerButton != null){
                val registerText = findViewById<CardView>(R.id.button_register_card)
                if (login.registerButton.buttonText != null && login.registerButton.buttonText != ""){
                    registerText.findViewById<TextView>(R.id.button_register_text).text = login.registerButton.buttonText
                }
                if (login.registerButton.action != null && login.registerButton.action != ""){
                    registerText.setOnClickListener {
                        val obj = manifest.features[login.registerButton.action] ?: return@setOnClickListener
                        val instance = ManifestActionRunner.getInstance(mAct) ?: return@setOnClickListener
                        instance.runFeature(manifest, obj!!, null)
                    }
                    registerText.visibility = View.VISIBLE
                }
            }
            // The forgot-password link follows the same rules as the register button: non-empty
            // text replaces the default, and it is shown and wired only for a non-empty action.
            if (login.forgotPasswordButton != null){
                val forgotText = findViewById<TextView>(R.id.forgot_password)
                if (login.forgotPasswordButton.buttonText != null && login.forgotPasswordButton.buttonText != ""){
                    forgotText.text = login.forgotPasswordButton.buttonText
                }
                if (login.forgotPasswordButton.action != null && login.forgotPasswordButton.action != ""){
                    forgotText.setOnClickListener {
                        val obj = manifest.features[login.forgotPasswordButton.action] ?: return@setOnClickListener
                        val instance = ManifestActionRunner.getInstance(mAct) ?: return@setOnClickListener
                        instance.runFeature(manifest, obj!!, null)
                    }
                    forgotText.visibility = View.VISIBLE
                }
            }

            // The footer image is shown only when footerImage is non-empty. It is tappable only
            // when footerImageAction is non-empty, and a tap does something only when that key
            // exists in features. Footer buttons are then built in list order.
            if (login.footer != null){
                if (!mAct.isNullOrEmpty(login.footer.footerImage)){
                    val home = findViewById<ImageView>(R.id.footer_image)
                    home.visibility = View.VISIBLE
                    Glide.with(mAct as FragmentActivity).load(login.footer.footerImage).into(home)

                    if (!mAct.isNullOrEmpty(login.footer.footerImageAction)){
                        home.setOnClickListener {
                            val obj = manifest.features[login.footer.footerImageAction]
                            if (obj != null) {
                                val instance = ManifestActionRunner.getInstance(mAct) ?: return@setOnClickListener
                                instance.runFeature(manifest, obj, null)
                            }
                        }
                    }
                }

                if (login.footer.buttons != null){
                    for (button in login.footer.buttons){
                        buildFooterButton(button)
                    }
                }
            }

            // The scan button exists only for the manifestAPIQR auth type.
            if (login.authType == "manifestAPIQR"){
                val scanButton = findViewById<ImageView>(R.id.qr_button)
                scanButton.visibility = View.VISIBLE
                scanButton.setOnClickListener {
                    // 37 is the camera permission request
                    if(mAct.permissionCoordinator.requestPermissionWithForce(37)){
                        // The dialog is coloured with the activity's appColor and
                        // contrastColorHex, and its dismiss button closes it.
                        val dialog = Dialog(mAct, R.style.OCVAlertDialog)
                        val view = scannerView()
                        view.findViewById<View>(R.id.qr_scanner_dismiss).setOnClickListener {
                            dialog.dismiss()
                        }
                        view.findViewById<CardView>(R.id.qr_scanner_container).setCardBackgroundColor(mAct.appColor)
                        view.findViewById<TextView>(R.id.qr_scanner_header).setTextColor(Color.parseColor(mAct.contrastColorHex))
                        val scannerView = view.findViewById<ScannerView>(R.id.qr_scanner_camera)
                        dialog.setContentView(view)
                        dialog.show()
                        // A decoded code shows a toast, closes the dialog, and uses the QR text
                        // itself as the manifest key. The steps match manifestAPISignIn, except
                        // that the key comes from the QR text and an empty username goes to
                        // loginSuccess and loginFailure.
                        scannerView.setOnDecodedCallback { qrDecoded ->
                            mAct.displayToast("Scan Successful, Logging In")
                            dialog.dismiss()

                            val builder = (mAct as ManifestActivity).builder
                            builder.setNewManifest(qrDecoded, object : ReturnDelegate<String>{
                                override fun receive(value: String) {
                                    mAct.runOnUiThread {
                                        mAct.transactionCoordinator.cache("login", "manifestAPIKey", qrDecoded)
                                        mAct.appColor = Color.parseColor(builder.appManifest.primaryHex)
                                        mAct.preferences.edit().putString("primary", builder.appManifest.primaryHex).apply()
                                        mAct.setTheme()
                                        if (!mAct.isNullOrEmpty(builder.appManifest.iOSStatusBarBackgroundHex)){
                                            mAct.statusBarColor = Color.parseColor(builder.appManifest.iOSStatusBarBackgroundHex)
                                        }
                                        loginSuccess(successText, "")
                                    }
                                }

                                override fun error(error: String) {
                                    loginFailure(failureText, "", false)
                                }
                            })
                        }
                        // Scanning starts only after the decode callback is set and the dialog is
                        // shown.
                        scannerView.startScanning()
                    } else {
                        // This toast is shown when requestPermissionWithForce returns false.
                        mAct.displayToast("Please enable Camera permission to scan codes.")
                    }

                }
            }

            loginButton.setOnClickListener {
                mAct.hideKeyboard()
                buttonText.visibility = View.INVISIBLE
                buttonLoad.visibility = View.VISIBLE

                // The password is taken as typed, while the username is trimmed, so " bob "
                // becomes "bob".
                val password = "${passText.text}"
                val username = "${userText.text}".trim()
                // cognito is true only when authType is exactly "cognito"; a null authType gives
                // false.
                cognito = if (manifest.login?.authType == null){
                    false
                } else {
                    manifest.login?.authType == "cognito"
                }

                // Both "manifestAPI" and "manifestAPIQR" take the manifest path. Cognito is
                // checked first, and any other authType, including null, falls through to the
                // control-panel check.
                manifestAPI = (login.authType != null && (login.authType == "manifestAPI" || login.authType == "manifestAPIQR"))

                if (cognito){
                    // Analytics is enabled before sign-in so that the success and failure events
                    // recorded afterwards are captured.
                    Amplify.Analytics.enable()
                    authenticateSignIn(username, password)
                } else if (manifestAPI){
                    manifestAPISignIn(username, password)
                } else {
                    controlPanelSignIn(username, password)
                }
            }
    }

    /**
     * The button name is a key into manifest.features, and a missing key is skipped silently. Each
     * button fills the width, has 8dp side and 6dp vertical margins, and is appended to
     * footer_buttons.
     */
    private fun buildFooterButton(button: String){


        val manifest = (mAct as ManifestActivity).manifest
        val buttonData = manifest.features[button] ?: return

        val buttonLayout = findViewById<LinearLayout>(R.id.footer_buttons)

        val newButton = Button(mAct)
        newButton.setBackgroundResource(R.drawable.rounded_white)
        val params = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.setMargins(mAct.getDP(8), mAct.getDP(6), mAct.getDP(8), mAct.getDP(6))
        newButton.layoutParams = params
        newButton.text = buttonData.title

        val background = newButton.background
        // backgroundHex falls back to primaryHex. The colour tints the rounded_white drawable with
        // SRC_ATOP, and the text is black on a light colour and white otherwise.
        val hex = buttonData.backgroundHex ?: manifest.primaryHex
        val buttonColor = Color.parseColor(hex)
        background.colorFilter = PorterDuffColorFilter(buttonColor, PorterDuff.Mode.SRC_ATOP)
        newButton.setTextColor(Color.parseColor(if (mAct.isLightColor(buttonColor)) "#000000" else "#ffffff"))
        newButton.setOnClickListener {
            val instance = ManifestActionRunner.getInstance(mAct) ?: return@setOnClickListener
            instance.runFeature(manifest, buttonData, null)
        }

        buttonLayout.addView(newButton)
    }

    /**
     * The layout is inflated without a root, so its root layout params are not applied; the
     * dialog's setContentView gives it a parent.
     */
    private fun scannerView(): View {
        return LayoutInflater.from(mAct).inflate(R.layout.qr_code_scanner_no_code, null, false)
    }

    /**
     * This is left empty because each view's listener is set individually in setupViews.
     */
    override fun onClick(v: View) {
    }

    override fun setLayoutID() {
        layoutID = R.layout.whole_app_pin_protection
    }


    companion object {

        /**
         * The OCVArgs are stored as a Serializable under "args". The method also sets
         * coordinatorAct, hides the toolbar and assigns onSuccess and myFragment before returning.
         */
        @JvmStatic
        fun newInstance(args: OCVArgs, mAct: CoordinatorActivity, onSuccess: Delegate): BaseFragment {
            val fragment = PinProtectionFragment()
            fragment.coordinatorAct = mAct

                val data = Bundle()
                data.putSerializable("args", args)
                fragment.setArguments(data)
                fragment.usesToolbar = false
                fragment.onSuccess = onSuccess
                fragment.myFragment = fragment
            return fragment
        }

    }
}
