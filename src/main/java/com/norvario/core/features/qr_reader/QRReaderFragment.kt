/*
 * Runs a camera barcode scanner and turns the first decoded value into navigation. The fragment
 * registers itself as an extra lifecycle delegate so that the camera permission result reaches
 * onPermissions, and it unregisters in onDestroy. Scanning starts either right away, when the
 * permission request returns true, or later, when request code 37 comes back granted. On a decode
 * it vibrates, stops the scanner and pops itself off the back stack. It then either opens the
 * value as a link or pushes a WebviewFragment that shows it.
 */
package com.norvario.core.features.qr_reader

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Vibrator
import android.os.VibratorManager
import android.view.View
import com.norvario.core.R
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.features.webview.WebviewFragment
import com.norvario.core.transactions.ExtraLifecycleDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import de.klimek.scanner.ScannerView

class QRReaderFragment : OCVFragment(), ExtraLifecycleDelegate {

    /**
     * Null until onViewInflated finds the view, so every use, including the later permission
     * callback, goes through a safe call.
     */
    var scanner: ScannerView? = null

    override fun onViewInflated() {
        // An "external" subtype opens the scanned link outside the app.
        val subtypes = arguments["subtypes"] as ArrayList<String>?
        mAct.addExtraLifecycleDelegate(this)
        scanner = findViewById(R.id.scanner) as ScannerView?
        if (mAct.permissionCoordinator
                .requestPermissionWithForce(37)
        ){
            scanner?.startScanning()

        }else{
            mAct.displayToast("Please enable Camera permission to scan barcodes.")
        }

        scanner?.setOnDecodedCallback {
            // API 31 (S) and newer get the vibrator through VibratorManager. Older releases use
            // the deprecated direct service.
            val v = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vibratorManager =
                    mAct.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                vibratorManager.defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                mAct.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            }
            v.vibrate(100)
            // The UI work is posted to the main thread instead of running in the callback's own
            // thread context.
            mAct.runOnUiThread(Runnable {
                scanner?.stopScanning()
                // The scanner leaves the back stack before the result opens, so Back from the
                // result skips the scanner.
                mAct.fragmentCoordinator.popBackStack()
                if ((subtypes != null) && subtypes.contains("external")) {
                    mAct.transactionCoordinator.openLink(it.toString())
                }else {
                    mAct.fragmentCoordinator.newFragment(WebviewFragment.newInstance(
                        OCVArgs(
                            SerialPair("title", "QR Result"),
                            SerialPair("link", it),
                            SerialPair("ads", extend),
                            SerialPair("extend", extend),
                        ), mAct
                    ))
                }
            })
        }
    }

    override fun onPermissions(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == 37) {
            // Scanning starts only when the first result is a grant, and the code 37 matches the
            // request made in onViewInflated.
            if ((grantResults.isNotEmpty()) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                scanner?.startScanning()
            }
        }
    }

    override fun setLayoutID() {
        layoutID = R.layout.qr_frag
    }

    override fun onClick(view: View) {

    }

    override fun onDestroy() {
        super.onDestroy()
        // This undoes the registration from onViewInflated, so later permission results no longer
        // reach a destroyed fragment.
        mAct.removeDelegate(this)
    }

    companion object {
        fun newInstance(mAct: CoordinatorActivity, settings: OCVArgs): QRReaderFragment {
            var frag  = QRReaderFragment()
            frag.setCoordinatorAct(mAct)
            val args = Bundle()
            args.putSerializable("args", settings)
            frag.setArguments(args)
            return frag
        }
    }

}
