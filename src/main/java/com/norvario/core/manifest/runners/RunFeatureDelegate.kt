/*
 * Runs one manifest feature. If an extension is registered for the feature's type and its delegate
 * accepts values, the feature is handed to that delegate; otherwise the ManifestActionRunner opens
 * it. Features with no pin ID, or flagged onReturn, are dispatched on their type string to
 * submenus, dialogs, app sharing, an external app or a fragment. Pinned features go straight to a
 * fragment. When a popup is attached, the popup is shown first and the feature's own screen waits
 * in the dismiss listener of OCVDialog.currentDialog.
 */
package com.norvario.core.manifest.runners

import android.content.Intent
import android.net.Uri
import com.norvario.core.base.BaseFragment
import com.norvario.core.components.Slider
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.manifest.ManifestTabFragment
import com.norvario.core.models.Extension
import com.norvario.core.models.FeatureObject
import com.norvario.core.models.MainManifestFeed
import com.norvario.core.models.PopupObject
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ValueDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair

/**
 * Holds the feature to run, the runner that supplies the activity, extensions and presenters, and
 * a manifest that may be null; each execute call performs the action once.
 */
class RunFeatureDelegate(val featureObject: FeatureObject, private val runner: ManifestActionRunner,
                         private val manifest: MainManifestFeed?): Delegate{
    override fun execute() {
        // Copies subtypes into a mutable list, which is empty when the feature has none; only the
        // social media dialog reads it.
        val subtypes : ArrayList<String> = ArrayList(featureObject.subtypes ?: listOf())
        val type: String? = featureObject.type
        // A registered extension takes over completely, so none of the built-in handling or the
        // delay update runs; an extension whose delegate is not a ValueDelegate makes the call do
        // nothing.
        if(runner.extensions.containsKey(type)){
            val extension: Extension = runner.extensions[type]!!
            if(extension.delegate is ValueDelegate<*>){
                (runner.extensions[type]!!.delegate as ValueDelegate<FeatureObject?>).execute(featureObject)
            }
        }
        else {
            //Access popup information if applicable
            val popup: PopupObject? = if(runner.hasValidPopup(manifest, featureObject)){
                // The double-bang depends on hasValidPopup having returned true for this manifest;
                // a popup ID absent from the map still gives null, and the feature then opens with
                // no popup.
                manifest!!.popups?.get(featureObject.popupID)
            } else null
            if (featureObject.pinID.isNullOrEmpty() || featureObject.onReturn) {
                // Each type is matched by a name and a numeric code, so "submenu" and "15" take
                // the same branch.
                when (featureObject.type) {
                    "submenu", "15" -> {
                        if (popup != null) {
                            runner.handlePopup(popup)
                            // Putting the submenu in the dismiss listener defers it until the
                            // popup dialog closes, instead of opening both at once.
                            OCVDialog.currentDialog.setOnDismissListener {
                                runner.presentSubmenu(
                                    manifest,
                                    featureObject
                                )
                            }
                        } else {
                            runner.presentSubmenu(manifest, featureObject)
                        }
                    }                    "bottomSubmenu", "25" -> {
                        if (popup != null) {
                            runner.handlePopup(popup)
                            OCVDialog.currentDialog.setOnDismissListener {
                                runner.presentBottomSubmenu(
                                    manifest,
                                    featureObject
                                )
                            }
                        } else {
                            runner.presentBottomSubmenu(manifest, featureObject)
                        }
                    }                    "fullScreenSubmenu", "34" -> {
                        if (popup != null) {
                            runner.handlePopup(popup)
                            OCVDialog.currentDialog.setOnDismissListener { runner.presentSubmenu(manifest, featureObject, "fullScreen") }
                        } else {
                            runner.presentSubmenu(manifest, featureObject, "fullScreen")
                        }
                    }
                    "blogSlider", "12" -> {
                        OCVDialog.createDialog(runner.mAct, featureObject.title, Slider(runner.mAct, featureObject.url, true))
                    }
                    "3" -> {
                        if (popup != null) {
                            runner.handlePopup(popup)
                            OCVDialog.currentDialog.setOnDismissListener {
                                OCVDialog.createSocialMediaDialog(
                                    runner.mAct,
                                    OCVArgs(SerialPair("title", featureObject.title), SerialPair("subtypes", subtypes), SerialPair("feed", featureObject.url)
                                    )
                                )
                            }
                        } else {
                            OCVDialog.createSocialMediaDialog(
                                runner.mAct,
                                OCVArgs(SerialPair("title", featureObject.title), SerialPair("subtypes", subtypes), SerialPair("feed", featureObject.url)
                                )
                            )
                        }
                    }
                    "shareOurApp", "18" -> runner.mAct!!.transactionCoordinator.shareApp()
                    "1000" -> (runner.mAct!!.fragmentCoordinator.fragStack.peek() as ManifestTabFragment).tabBarLayout.pager.setCurrentItem(1)
                    "openExternalApp", "19" -> {
                        // Returning here also skips the delay timestamp at the end.
                        if (featureObject.androidURL == null) return
                        val packageManger = runner.mAct!!.packageManager
                        //check if the app is installed
                        var intent = packageManger.getLaunchIntentForPackage(featureObject.androidURL!!)
                        if (intent != null) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            runner.mAct!!.startActivity(intent)
                        } else {
                            intent = Intent(Intent.ACTION_VIEW)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.data = Uri.parse("market://details?id=" + featureObject.androidURL)
                            runner.mAct!!.startActivity(intent)
                        }
                    }
                    else -> {
                        // Unknown types fall back to a fragment built from the feature; a null
                        // fragment opens nothing but still records the delay.
                        val frag: BaseFragment? =
                            runner.getFragmentFromFeature(
                                featureObject,
                                manifest,
                                true
                            )
                        if (frag != null) runner.mAct!!.fragmentCoordinator.newFragment(frag)
                    }
                }
            } else {
                // A pinned feature not flagged onReturn skips the type switch entirely.
                val frag: BaseFragment? =
                    runner.getFragmentFromFeature(
                        featureObject,
                        manifest,
                        true
                    )
                if (frag != null) runner.mAct!!.fragmentCoordinator.newFragment(frag)
                // The early return leaves runner.delay unchanged for pinned features.
                return
            }
            // Records, in milliseconds since the epoch, when a built-in action last ran through
            // the type switch.
            runner.delay = System.currentTimeMillis()
        }
    }
}
