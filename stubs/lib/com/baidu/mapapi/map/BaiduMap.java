// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap: keeps the overlays and the camera, and draws them on a plain background.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class BaiduMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final MapView view;
    private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 12;
    private LatLngBounds bounds;
    OnMapTouchListener touchListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    /**
     * Takes effect at once here, with no animation, unlike Baidu's SDK.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        // Each update replaces bounds, so a later centre-only update drops the fitted scale and
        // goes back to the last zoom set, whereas Baidu's map keeps the zoom the bounds gave.
        bounds = update.bounds;
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        view.invalidate();
    }

    /** There are no tiles to load: the callback runs as soon as the main thread is free. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void clear() {
        overlays.clear();
        view.invalidate();
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
        view.invalidate();
    }

    /**
     * Calls back at once on the caller's thread with only the overlays drawn, whereas Baidu's SDK
     * calls back later with the rendered map.
     */
    public void snapshot(SnapshotReadyCallback callback) {
        int w = view.getWidth() > 0 ? view.getWidth() : 480, h = view.getHeight() > 0 ? view.getHeight() : 480;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap), w, h);
        callback.onSnapshotReady(bitmap);
    }

    void draw(Canvas canvas, int w, int h) {
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
        double cLat = target.latitude, cLon = target.longitude;
        double k = 256 * Math.pow(2, zoom) / 360; // pixels per degree of longitude
        if (bounds != null && bounds.southwest.latitude <= bounds.northeast.latitude) {
            cLat = (bounds.southwest.latitude + bounds.northeast.latitude) / 2;
            cLon = (bounds.southwest.longitude + bounds.northeast.longitude) / 2;
            k = Math.min(w * 0.9 / Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-6),
                    h * 0.9 * Math.cos(Math.toRadians(cLat)) / Math.max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-6));
        }
        double ky = k / Math.cos(Math.toRadians(cLat));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (OverlayOptions o : overlays) {
            if (o instanceof PolylineOptions) {
                PolylineOptions line = (PolylineOptions) o;
                Path path = new Path();
                for (int i = 0; i < line.points.size(); i++) {
                    LatLng p = line.points.get(i);
                    float x = (float) (w / 2 + (p.longitude - cLon) * k), y = (float) (h / 2 - (p.latitude - cLat) * ky);
                    if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(line.color);
                paint.setStrokeWidth(line.width);
                canvas.drawPath(path, paint);
            } else if (o instanceof MarkerOptions && ((MarkerOptions) o).position != null) {
                MarkerOptions marker = (MarkerOptions) o;
                float x = (float) (w / 2 + (marker.position.longitude - cLon) * k);
                float y = (float) (h / 2 - (marker.position.latitude - cLat) * ky);
                Bitmap icon = marker.icon == null ? null : BitmapFactory.decodeResource(view.getResources(), marker.icon.resourceId);
                if (icon != null) {
                    canvas.drawBitmap(icon, x - icon.getWidth() / 2, y - icon.getHeight(), null);
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.RED);
                    canvas.drawCircle(x, y, 8, paint);
                }
            }
        }
    }
}
