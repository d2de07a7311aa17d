// Stand-in for the Google Maps SDK's com.google.android.gms.maps.GoogleMap: keeps the markers, lines and camera, and draws them on a plain background.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public class GoogleMap {

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    View view; // set by MapFragment once its view exists
    private final UiSettings uiSettings = new UiSettings();
    private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 2);

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        invalidate();
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once; the Google SDK animates the move over time.
        moveCamera(update);
    }

    public void clear() {
        polylines.clear();
        markers.clear();
        invalidate();
    }

    /**
     * Returns void here; in the Google SDK addPolyline returns a Polyline and addMarker a Marker.
     */
    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
        invalidate();
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        invalidate();
    }

    /**
     * Calls back before returning, sized 480 px when unmeasured; the Google SDK calls back later.
     */
    public void snapshot(SnapshotReadyCallback callback) {
        int w = view != null && view.getWidth() > 0 ? view.getWidth() : 480;
        int h = view != null && view.getHeight() > 0 ? view.getHeight() : 480;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap), w, h);
        callback.onSnapshotReady(bitmap);
    }

    private void invalidate() {
        if (view != null) {
            view.invalidate();
        }
    }

    void draw(Canvas canvas, int w, int h) {
        canvas.drawColor(Color.rgb(0xE8, 0xEA, 0xED));
        double cLat, cLon, k; // k: pixels per degree of longitude
        if (camera.bounds != null) {
            LatLngBounds b = camera.bounds;
            cLat = (b.southwest.latitude + b.northeast.latitude) / 2;
            cLon = (b.southwest.longitude + b.northeast.longitude) / 2;
            k = Math.min((w - 2 * camera.padding) / Math.max(b.northeast.longitude - b.southwest.longitude, 1e-6),
                    (h - 2 * camera.padding) * Math.cos(Math.toRadians(cLat)) / Math.max(b.northeast.latitude - b.southwest.latitude, 1e-6));
        } else {
            cLat = camera.target.latitude;
            cLon = camera.target.longitude;
            k = 256 * Math.pow(2, camera.zoom) / 360;
        }
        double ky = k / Math.cos(Math.toRadians(cLat));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        for (PolylineOptions line : polylines) {
            Path path = new Path();
            for (int i = 0; i < line.points.size(); i++) {
                LatLng p = line.points.get(i);
                float x = (float) (w / 2 + (p.longitude - cLon) * k), y = (float) (h / 2 - (p.latitude - cLat) * ky);
                if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
            }
            paint.setColor(line.color);
            paint.setStrokeWidth(line.width);
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        for (MarkerOptions marker : markers) {
            if (marker.position == null) {
                continue;
            }
            float x = (float) (w / 2 + (marker.position.longitude - cLon) * k);
            float y = (float) (h / 2 - (marker.position.latitude - cLat) * ky);
            Bitmap icon = marker.icon == null || view == null ? null : BitmapFactory.decodeResource(view.getResources(), marker.icon.resourceId);
            if (icon != null) {
                canvas.drawBitmap(icon, x - icon.getWidth() / 2, y - icon.getHeight(), null);
            } else {
                canvas.drawCircle(x, y, 8, paint);
            }
        }
    }
}
