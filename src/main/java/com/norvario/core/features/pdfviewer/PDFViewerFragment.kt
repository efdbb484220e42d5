/*
 * Displays a PDF downloaded from the URL found under the "link" argument, with a page counter
 * label below it. onViewInflated passes two blocks to NetworkCoordinator.runAsync. The first block
 * downloads the whole body into memory inside NetworkCoordinator.retry. The trailing block loads
 * that stream into the PDFView with horizontal paging. The two blocks share the local inpStream,
 * so loading depends on runAsync running the fetch block before the trailing one.
 */
package com.norvario.core.features.pdfviewer

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.util.FitPolicy
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.coordinators.NetworkCoordinator
import com.norvario.core.error.OCVLog
import com.norvario.core.utility.OCVArgs
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class PDFViewerFragment : OCVFragment() {

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            // Wraps the given OCVArgs in a Bundle under the "args" key and binds the coordinating
            // activity before returning the fragment.
            val fragment: BaseFragment = PDFViewerFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }

    }

    override fun setLayoutID() {
        layoutID = R.layout.pdf_viewer
    }

    override fun onViewInflated() {
        val pdfView = findViewById<PDFView>(R.id.pdf_view)
        val url = arguments!!["link"] as String?

        var inpStream: InputStream? = null
        val pageTxt = findViewById<TextView>(R.id.pdf_page)

        NetworkCoordinator.getInstance().runAsync(
            null,
            {
                val retries = NetworkCoordinator.retry {
                    val conn = URL(url).openConnection()
                    // Follow a redirect if the server sent one
                    val location = conn.getHeaderField("Location")
                    if(location != null) {
                        (conn as? HttpURLConnection)?.disconnect()
                        // Copying every byte into a ByteArrayInputStream lets use close the
                        // network stream at once, while the PDF view still gets a readable stream
                        // later.
                        inpStream = URL(location).openConnection().getInputStream().use { ByteArrayInputStream(it.readBytes()) }
                    } else {
                        inpStream = conn.inputStream.use { ByteArrayInputStream(it.readBytes()) }
                    }
                    // A missing stream is turned into an exception inside the retried block.
                    if(inpStream == null) {
                        throw Exception()
                    }
                }
                if(inpStream == null) {
                    OCVLog.e("OCV - Network Error", "Connection failed after $retries retries")
                }
            }) {
            pdfView.fromStream(inpStream)
                .swipeHorizontal(true)
                .enableDoubletap(true)
                .onPageChange { page, pageCount ->
                    run {
                        // The page index is shown plus one, so with 12 pages the first shows as "1
                        // / 12".
                        pageTxt.text = "${page+1} / $pageCount"
                    }
                }
                .enableAntialiasing(true)
                .autoSpacing(true)
                .pageFitPolicy(FitPolicy.BOTH)
                .pageFling(true)
                .pageSnap(true)
                .load()
        }
    }

    override fun onClick(view: View) {

    }



}
