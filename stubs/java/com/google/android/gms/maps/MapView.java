// Stand-in for com.google.android.gms.maps (Google Maps; needs Play services, so it cannot run here):
// a view that draws its GoogleMap without map data: a tile grid on a plain background (light for the
// normal type, or the style's base colour; dark green for satellite and hybrid), the markers with
// their images (a red pin when none), the open info window, and the camera's centre and zoom in a
// corner. One finger pans and two fingers zoom, while gestures are enabled; taps work always.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class MapView extends FrameLayout {
    private final GoogleMap map;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Map<Marker, RectF> markerBounds = new LinkedHashMap<>();
    private final RectF infoWindow = new RectF();
    private ScaleGestureDetector scaleDetector;
    private float lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
        map = init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        map = init();
    }

    private GoogleMap init() {
        setWillNotDraw(false);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                CameraPosition c = map.getCameraPosition();
                float zoom = c.zoom + (float) (Math.log(detector.getScaleFactor()) / Math.log(2));
                map.setCameraByGesture(new CameraPosition(c.target, zoom, c.tilt, c.bearing));
                dragging = true;
                return true;
            }
        });
        return new GoogleMap(this);
    }

    /**
     * Lifecycle calls do nothing here except onDestroy, which removes the markers; the library's
     * MapView needs them forwarded to create, show and release its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        map.clear();
    }

    /** The callback gets the map on the main loop. */
    public void getMapAsync(OnMapReadyCallback callback) {
        handler.post(() -> callback.onMapReady(map));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && right > left && bottom > top) map.laidOut();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        boolean satellite = map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE || map.getMapType() == GoogleMap.MAP_TYPE_HYBRID;
        int background = satellite ? Color.rgb(46, 74, 46) : map.styleBackground != null ? map.styleBackground : Color.rgb(232, 228, 216);
        canvas.drawColor(background);

        // tile grid, one line every 256 dp of the world at the current zoom
        Projection projection = map.getProjection();
        PointF origin = projection.toScreen(new com.google.android.gms.maps.model.LatLng(0, 0));
        float tile = 256 * dp;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(satellite ? Color.rgb(70, 100, 70) : Color.rgb(208, 204, 192));
        for (float x = ((origin.x % tile) + tile) % tile; x < getWidth(); x += tile) canvas.drawLine(x, 0, x, getHeight(), paint);
        for (float y = ((origin.y % tile) + tile) % tile; y < getHeight(); y += tile) canvas.drawLine(0, y, getWidth(), y, paint);
        paint.setStyle(Paint.Style.FILL);

        markerBounds.clear();
        for (Marker marker : map.markers) {
            PointF at = projection.toScreen(marker.getPosition());
            Bitmap image = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            RectF box;
            if (image != null) {
                box = new RectF(at.x - image.getWidth() / 2f, at.y - image.getHeight(), at.x + image.getWidth() / 2f, at.y);
                canvas.drawBitmap(image, box.left, box.top, null);
            } else {
                float r = 10 * dp;
                box = new RectF(at.x - r, at.y - 3 * r, at.x + r, at.y);
                Path pin = new Path();
                pin.moveTo(at.x, at.y);
                pin.lineTo(at.x - r * 0.8f, at.y - 2 * r);
                pin.lineTo(at.x + r * 0.8f, at.y - 2 * r);
                pin.close();
                paint.setColor(Color.rgb(219, 68, 55));
                canvas.drawPath(pin, paint);
                canvas.drawCircle(at.x, at.y - 2 * r, r, paint);
                paint.setColor(Color.rgb(120, 20, 15));
                canvas.drawCircle(at.x, at.y - 2 * r, r / 3, paint);
            }
            markerBounds.put(marker, box);
        }

        infoWindow.setEmpty();
        Marker selected = map.selected;
        if (selected != null && markerBounds.containsKey(selected)) drawInfoWindow(canvas, selected, markerBounds.get(selected), dp);

        paint.setColor(satellite ? Color.WHITE : Color.DKGRAY);
        paint.setTextSize(11 * dp);
        CameraPosition c = map.getCameraPosition();
        canvas.drawText(String.format(Locale.US, "%.4f, %.4f  zoom %.1f", c.target.latitude, c.target.longitude, c.zoom),
                4 * dp, getHeight() - 4 * dp, paint);
    }

    private void drawInfoWindow(Canvas canvas, Marker marker, RectF anchor, float dp) {
        String title = marker.getTitle();
        String snippet = marker.getSnippet() == null ? null : Html.fromHtml(marker.getSnippet()).toString().trim();
        paint.setTextSize(14 * dp);
        paint.setFakeBoldText(true);
        float width = paint.measureText(title);
        paint.setFakeBoldText(false);
        if (snippet != null) width = Math.max(width, paint.measureText(snippet));
        float pad = 8 * dp, line = 18 * dp;
        float height = pad * 2 + line * (snippet == null ? 1 : 2);
        infoWindow.set(anchor.centerX() - width / 2 - pad, anchor.top - height - 4 * dp, anchor.centerX() + width / 2 + pad, anchor.top - 4 * dp);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(infoWindow, 4 * dp, 4 * dp, paint);
        paint.setColor(Color.BLACK);
        paint.setFakeBoldText(true);
        canvas.drawText(title, infoWindow.left + pad, infoWindow.top + pad + 14 * dp, paint);
        paint.setFakeBoldText(false);
        if (snippet != null) canvas.drawText(snippet, infoWindow.left + pad, infoWindow.top + pad + line + 14 * dp, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the all-gestures flag is read; there is no rotate, tilt or double-tap zoom as in
        // the library, so a second quick tap counts as another plain tap.
        boolean gestures = map.getUiSettings().isAllGesturesEnabled();
        if (gestures) scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!gestures || event.getPointerCount() > 1) return true;
                float dx = event.getX() - lastX, dy = event.getY() - lastY;
                if (!dragging && Math.hypot(dx, dy) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) return true;
                dragging = true;
                CameraPosition c = map.getCameraPosition();
                Point centre = new Point(Math.round(getWidth() / 2f - dx), Math.round(getHeight() / 2f - dy));
                map.setCameraByGesture(new CameraPosition(map.getProjection().fromScreenLocation(centre), c.zoom, c.tilt, c.bearing));
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.gestureEnded();
                } else {
                    tap(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    private void tap(float x, float y) {
        if (!infoWindow.isEmpty() && infoWindow.contains(x, y)) {
            map.infoWindowTapped();
            return;
        }
        Marker hit = null;
        for (Map.Entry<Marker, RectF> entry : markerBounds.entrySet()) {
            if (entry.getValue().contains(x, y)) hit = entry.getKey(); // the last drawn is on top
        }
        if (hit != null) {
            map.markerTapped(hit);
        } else if (map.selected != null) {
            map.selected = null;
            invalidate();
        }
    }
}
