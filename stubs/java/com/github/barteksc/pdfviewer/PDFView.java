// Stand-in for com.github.barteksc.pdfviewer.PDFView (the served viewer's pdfium library is an
// Android-only native binary that the JVM under Robolectric cannot load). It reads the document,
// counts its pages from the PDF's page objects, shows the current page number as a plain page, pages
// on a horizontal swipe, and fires the page-change callback the code sets.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private int pageCount;
    private int page;
    private OnPageChangeListener pageChangeListener;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                jumpTo(velocityX < 0 ? page + 1 : page - 1);
                return true;
            }
        });
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return page;
    }

    public void jumpTo(int target) {
        if (pageCount == 0) {
            return;
        }
        page = Math.max(0, Math.min(pageCount - 1, target));
        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged(page, pageCount);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount == 0) {
            return;
        }
        float margin = getWidth() * 0.08f;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(margin, margin, getWidth() - margin, getHeight() - margin, paint);
        paint.setColor(Color.DKGRAY);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(margin, margin, getWidth() - margin, getHeight() - margin, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getResources().getDisplayMetrics().density * 18);
        canvas.drawText("Page " + (page + 1) + " of " + pageCount, getWidth() / 2f, getHeight() / 2f, paint);
    }

    private static int countPages(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = stream.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        // This stub counts pages by matching page objects in the raw bytes, so it misses pages
        // held in compressed object streams, unlike pdfium, which parses the document.
        Matcher m = PAGE.matcher(new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
        int count = 0;
        while (m.find()) {
            count++;
        }
        return count;
    }

    /** The chain the code builds before load(). */
    public class Configurator {
        private final InputStream stream;
        private OnPageChangeListener onPageChange;

        Configurator(InputStream stream) {
            this.stream = stream;
        }

        /**
         * This setter and the other option setters ignore their argument in this stub, unlike the
         * library, which applies them to swiping, zoom, spacing, page fitting and snapping.
         */
        public Configurator swipeHorizontal(boolean on) {
            return this;
        }

        public Configurator enableDoubletap(boolean on) {
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChange = listener;
            return this;
        }

        public Configurator enableAntialiasing(boolean on) {
            return this;
        }

        public Configurator autoSpacing(boolean on) {
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy policy) {
            return this;
        }

        public Configurator pageFling(boolean on) {
            return this;
        }

        public Configurator pageSnap(boolean on) {
            return this;
        }

        /**
         * This stub loads on the calling thread and draws only a page-number card, unlike the
         * library, which decodes the document with pdfium in the background and renders each page.
         */
        public void load() {
            pageChangeListener = onPageChange;
            try {
                pageCount = stream == null ? 0 : countPages(stream);
            } catch (IOException e) {
                pageCount = 0;
            }
            page = 0;
            if (pageCount > 0 && pageChangeListener != null) {
                pageChangeListener.onPageChanged(0, pageCount);
            }
            invalidate();
        }
    }
}
