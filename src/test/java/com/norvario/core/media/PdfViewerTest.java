/*
 * Opens the Visitor Guide feature, which downloads a PDF from the CDN host into a PDFView with a
 * "page / count" label, and checks the request, the two-page count and that jumping to a page
 * updates the label.
 */
package com.norvario.core.media;

import static com.norvario.core.media.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.github.barteksc.pdfviewer.PDFView;
import com.norvario.core.AppDriver;
import com.norvario.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The PDF viewer (type 33) on the two-page guide the server holds. */
@RunWith(RobolectricTestRunner.class)
public class PdfViewerTest {

    @Test
    public void pdfViewerLoadsTheServedFileAndCountsItsPages() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Visitor Guide");
            // Waiting for the one-based label also waits for the download and the first render.
            assertTrue(app.waitForText("1 / 2", 10000));
            assertNotNull(app.lastRequest("cdn.vendor.example", "/apps/demoapp/public/files/visitor_guide.pdf"));
            PDFView pdf = app.activity().findViewById(R.id.pdf_view);
            assertEquals(2, pdf.getPageCount());
            // jumpTo takes a zero-based index, so index 1 is the second page and the label becomes
            // "2 / 2".
            pdf.jumpTo(1);
            assertEquals("2 / 2", text(app, R.id.pdf_page));
        }
    }
}
