package com.norvario.core.features.push_3

import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.core.util.StringUtil
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.coordinators.NetworkCoordinator
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.error.OCVLog
import com.norvario.core.models.BlogItem
import com.norvario.core.models.PushChannelData
import com.norvario.core.models.PushChannelItem
import com.norvario.core.parsers.PageController
import com.norvario.core.transactions.FailableDelegate
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs

import java.util.ArrayList

/**
 * Fragment that lists the user's push channels in four sections (public, protected, content
 * updates, mass notifications), loading them in the background through Push3Handler and falling
 * back to cached channels when push verification fails.
 */
open class Push3FullPageFragment : OCVFragment() {

    // UI Elements
    var publicHolder: LinearLayout? = null
    var protectedHolder: LinearLayout? = null
    var contentHolder: LinearLayout? = null
    var massHolder: LinearLayout? = null
    /**
     * Created lazily in the background-load completion callback, shared by every PushChannelView
     * built here, and released and nulled in onDestroy.
     */
    var soundPool: SoundPool? = null

    /**
     * Prefix prepended to messages passed to OCVLog, and used as the tag for Log.d.
     */
    val TAG = "Push3FullPageFragment - "

    // Properties
    var building: Boolean = false

    /**
     * Starts channel loading as soon as the layout is inflated.
     */
    override fun onViewInflated() {
        initDialog()
    }

    override fun setLayoutID() {
        layoutID = R.layout.push3_registration
    }

    override fun onClick(v: View) {

    }

    /**
     * Releasing the pool frees its audio resources; nulling it lets a later load create a fresh
     * one.
     */
    override fun onDestroy() {
        super.onDestroy()
        soundPool?.release()
        soundPool = null
    }

    /**
     * Builds the feed address by inserting the app ID from the api coordinator and the given type
     * into a fixed path, so the type selects which page JSON file is fetched.
     */
    private fun generatorPageFeed(type: String): String {
        return "https://cdn.vendor.example/apps/" + mAct.apiCoordinator.appID + "/public/page_" + type + ".json"
    }

    /**
     * Sorts each channel into a holder by type: type 0 goes to the public holder when its
     * protection is null or empty and to the protected holder otherwise, type 1 goes to content,
     * and type 2 goes to mass; any other type is not shown. For example, a type 0 item whose
     * protection is "1234" lands in the protected holder. The method also closes the given
     * progress dialog and stops the activity's loading indicator, so it must be handed the dialog
     * opened by initDialog.
     */
    fun setupChannelViews(channels: ArrayList<PushChannelItem>, dialog: AlertDialog) {
        for (item in channels) {
            var channelView : PushChannelView = PushChannelView(mAct, soundPool, item)
            channelView.refreshLayout()

            if (item.getType() == 0) {
                if (StringUtil.isNullOrEmpty(item.protection)) {
                    publicHolder?.addView(channelView)
                } else {
                    protectedHolder?.addView(channelView)
                }
            } else if (item.getType() == 1) {
                contentHolder?.addView(channelView)
            } else if (item.getType() == 2) {
                massHolder?.addView(channelView)
            }
        }

        // A header is hidden only when its holder exists and has no children; if the holder is
        // null, the comparison with 0 is false and the header stays visible.
        if (contentHolder?.childCount == 0) findViewById<View>(R.id.contentHeader).visibility = View.GONE
        if (massHolder?.childCount == 0) findViewById<View>(R.id.massHeader).visibility = View.GONE
        if (publicHolder?.childCount == 0) findViewById<View>(R.id.publicHeader).visibility = View.GONE
        if (protectedHolder?.childCount == 0) findViewById<View>(R.id.protectedHeader).visibility = View.GONE

        dialog.dismiss()

        mAct.stopLoading()
    }

    /**
     * Binds the views, wires the info buttons, then runs Push3Handler.initUserChannels off the
     * calling thread and builds the channel list in the completion callback.
     */
    private fun initDialog() {
        var registeredChannels: ArrayList<PushChannelData>

        mAct.startLoading()

        // Guards against starting a second build while one is in flight; the completion runnable
        // clears the flag once the background task finishes.
        if (!building) {
            building = true

            // Setup UI Elements
            publicHolder = findViewById(R.id.public_holder) as LinearLayout?
            protectedHolder = findViewById(R.id.protected_holder) as LinearLayout?
            contentHolder = findViewById(R.id.content_holder) as LinearLayout?
            massHolder = findViewById(R.id.mass_holder) as LinearLayout?

            mAct.updateBGToAppColor(findViewById(R.id.title))
            // Tints each section header to the app color before any channel views are added.
            mAct.updateBGToAppColor(findViewById(R.id.contentHeader))
            mAct.updateBGToAppColor(findViewById(R.id.massHeader))
            mAct.updateBGToAppColor(findViewById(R.id.publicHeader))
            mAct.updateBGToAppColor(findViewById(R.id.protectedHeader))

            val verifyBTN = findViewById<View>(R.id.button_verify)
            // Each info button opens the page JSON whose type matches its channel group; see
            // getPushChannelInfo.
            verifyBTN.setOnClickListener { getPushChannelInfo("pushInfo") }

            val publicBTN = findViewById<View>(R.id.button_public)
            publicBTN.setOnClickListener { getPushChannelInfo("pushPublicChannels") }

            val protectedBTN = findViewById<View>(R.id.button_protect)
            protectedBTN.setOnClickListener { getPushChannelInfo("pushProtectedChannels") }

            val contentBTN = findViewById<View>(R.id.button_content)
            contentBTN.setOnClickListener { getPushChannelInfo("pushContentUpdates") }

            val massBTN = findViewById<View>(R.id.button_mass)
            massBTN.setOnClickListener { getPushChannelInfo("pushMassNotifications") }

            // Setup dialog and attach relevant event handlers
            val dialog: AlertDialog = OCVDialog.createAlertDialog(mAct, "Checking pin-protected channels for updates...", false)
            // Passes the activity and true to initUserChannels; this runs as the background task,
            // and its result is read back afterwards through getUserChannels.
            val task = Runnable {
                Push3Handler.initUserChannels(mAct, true)
            }
            // The completion runnable runs after the task, resets the building flag, and then
            // chooses between the fresh, verified, or cached channel lists.
            NetworkCoordinator.getInstance().runAsync(null, task, Runnable {
                building = false

                if (soundPool == null) {
                    // One stream at most, on the notification audio stream; the load-complete
                    // listener does nothing.
                    soundPool = SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0)
                    soundPool!!.setOnLoadCompleteListener { soundPool, sampleId, status -> }
                }

                // If we have successfully pulled all user channels... then setup the views...
                if (Push3Handler.getUserChannels() != null) {
                    // A non-empty result is cached under the same keys that onFailure reads back,
                    // then rendered.
                    if (!Push3Handler.getUserChannels().isEmpty()) {
                        mAct.transactionCoordinator.cache("Push 3 Channels", "Cached channels", Push3Handler.getUserChannels())
                        setupChannelViews(Push3Handler.getUserChannels(), dialog)
                    }

                    // No channels were found, so verify the push registration instead
                    if (Push3Handler.getUserChannels().isEmpty()) {
                        // Used only when the fresh list is empty; a successful verification is
                        // expected to refill Push3Handler's channel list.
                        Push3Handler.verifyUserPush(mAct, object : FailableDelegate {
                            override fun onSuccess() {
                                // Repeats the grouping and header hiding from setupChannelViews
                                // inline; the dialog and the loading indicator are closed below
                                // even if the list is still empty.
                                if (!Push3Handler.getUserChannels().isEmpty()) {
                                    for (item in Push3Handler.getUserChannels()) {
                                        var channelView : PushChannelView = PushChannelView(mAct, soundPool, item)
                                        channelView.refreshLayout()

                                        if (item.getType() == 0) {
                                            if (StringUtil.isNullOrEmpty(item.protection)) {
                                                publicHolder?.addView(channelView)
                                            } else {
                                                protectedHolder?.addView(channelView)
                                            }
                                        } else if (item.getType() == 1) {
                                            contentHolder?.addView(channelView)
                                        } else if (item.getType() == 2) {
                                            massHolder?.addView(channelView)
                                        }
                                    }

                                    if (contentHolder?.childCount == 0) findViewById<View>(R.id.contentHeader).visibility = View.GONE
                                    if (massHolder?.childCount == 0) findViewById<View>(R.id.massHeader).visibility = View.GONE
                                    if (publicHolder?.childCount == 0) findViewById<View>(R.id.publicHeader).visibility = View.GONE
                                    if (protectedHolder?.childCount == 0) findViewById<View>(R.id.protectedHeader).visibility = View.GONE

                                }
                                dialog.dismiss()
                                mAct.stopLoading()
                            }

                            // On failure, the user is told, and the view falls back to whatever
                            // was cached by an earlier successful load.
                            override fun onFailure() {
                                OCVLog.e("OCV - Push", TAG + "initDialog() - OnFailure : Couldn't verify push in the Registration dialog")
                                mAct.displayToast("Unable to verify your push registration.")
                                // Uses an empty list when nothing is stored under the
                                // registered-channel key, so the contains checks below simply
                                // yield false.
                                registeredChannels = mAct.transactionCoordinator.load("Push", "RegisteredChannel") as ArrayList<PushChannelData>? ?: ArrayList()

                                // Since we failed to verify, load any cached data.
                                val channels = mAct.transactionCoordinator.load("Push 3 Channels", "Cached channels") as ArrayList<PushChannelItem>?
                                if (channels == null || channels.isEmpty()) {
                                    // With nothing cached there is nothing to show, so only the
                                    // progress UI is closed.
                                    dialog.dismiss()
                                    mAct.stopLoading()
                                    return
                                }

                                for (item in channels) {
                                    // Marks a cached channel as registered when the stored list
                                    // contains a PushChannelData with the same id, a true flag,
                                    // and the same pin; the match relies on PushChannelData's
                                    // equality.
                                    item.setRegistered(registeredChannels.contains(PushChannelData(item.id, true, item.pin)))
                                }

                                mAct.displayToast("You are viewing cached content")
                                // This path also goes through setupChannelViews, which closes the
                                // dialog and the loading indicator.
                                setupChannelViews(channels!!, dialog)
                            }
                        },  "false")
                    }
                }
            })
        }
    }

    /**
     * Downloads the page for the given type and shows its title and HTML content in a custom
     * alert; on error, nothing is shown and the message is only logged at debug level.
     */
    private fun getPushChannelInfo(channel: String) {
        // Local copy of mAct that the download callback captures.
        val mAct = mAct
        val pageController = PageController(mAct)
        val generator = generatorPageFeed(channel)
        pageController.download(generator, object : ReturnDelegate<BlogItem> {
            override fun receive(value: BlogItem) {

                val mAlertDialog = AlertDialog.Builder(mAct).create()
                // Inflated with a null parent because the alert dialog supplies the container
                // through setView.
                val view = layoutInflater.inflate(R.layout.custom_pushinfo_alert_dialog, null)

                val dismissButton = view.findViewById<Button>(R.id.dialogDismiss_button)

                val dialogTitle = view.findViewById<TextView>(R.id.alertTitle)
                val dialogDescription = view.findViewById<TextView>(R.id.alertDescription)

                dialogTitle.text = value.title
                // This two-argument overload needs API level 24.
                dialogDescription.text = Html.fromHtml(value.content, Html.FROM_HTML_MODE_LEGACY)

                // The view is set before show, so the custom layout replaces the default alert
                // content.
                mAlertDialog.setView(view)
                dismissButton.setOnClickListener{
                    mAlertDialog.dismiss()
                }

                mAlertDialog.show()
            }

            override fun error(error: String) {
                Log.d(TAG, "getPushChannelInfo() - error: $error")
            }
        })
    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            // The coordinator activity is attached before the fragment is used.
            val fragment: BaseFragment = Push3FullPageFragment()
            fragment.setCoordinatorAct(activity)

            val bundle = Bundle()
            // OCVArgs is stored as a Serializable under the "args" key, which is the key the
            // fragment will use to read it back.
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)

            return fragment
        }
    }


}
