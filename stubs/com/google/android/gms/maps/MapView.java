// Stand-in for Google Maps' MapView (the served play-services-maps needs androidx): a plain renderer of the GoogleMap's lines and markers.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

/**
 * Draws a plain background, the lines, a dot per marker and the title of a shown info window, in
 * Web Mercator around the camera target at the view's centre. A tap on a dot or an info window
 * goes to the map's click listeners.
 */
public class MapView extends FrameLayout {
    private static final String STATE_CAMERA = "MapView.camera";

    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;
    private float downX, downY;

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        map = new GoogleMap(this, options.camera);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextSize(12 * density);
    }

    /** Restores the camera saved by onSaveInstanceState. */
    public void onCreate(Bundle savedInstanceState) {
        double[] c = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(STATE_CAMERA);
        if (c != null)
            map.camera = new CameraPosition(new LatLng(c[0], c[1]), (float) c[2], (float) c[3], (float) c[4]);
    }

    /** Drawing runs only between onResume and onPause. */
    public void onResume() {
        setWillNotDraw(false);
        invalidate();
    }

    public void onPause() {
        setWillNotDraw(true);
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition c = map.getCameraPosition();
        outState.putDoubleArray(STATE_CAMERA, new double[]{c.target.latitude, c.target.longitude, c.zoom, c.tilt, c.bearing});
    }

    public void onDestroy() {
        map.handler.removeCallbacksAndMessages(null);
        map.markers.clear();
        map.polylines.clear();
    }

    /** Delivers the map on the main thread, after the current message. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        map.handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    Bitmap snapshot() {
        if (getWidth() == 0 || getHeight() == 0)
            return null;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the normal type gets the light background, and every other map type shares one dark
        // fill, where Google Maps would show imagery or terrain.
        canvas.drawColor(map.mapType == GoogleMap.MAP_TYPE_NORMAL ? 0xffe9e5dc : 0xff2e3b2c);
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline line : map.polylines) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            Path path = new Path();
            boolean first = true;
            for (LatLng p : line.getPoints()) {
                PointF s = toScreen(p);
                if (first)
                    path.moveTo(s.x, s.y);
                else
                    path.lineTo(s.x, s.y);
                first = false;
            }
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker m : map.markers) {
            PointF s = toScreen(m.getPosition());
            paint.setColor(Color.RED);
            // Each marker is drawn as a red dot whatever icon its options named, unlike Google
            // Maps, which draws the marker's icon.
            canvas.drawCircle(s.x, s.y, 6 * density, paint);
            if (hasInfoWindow(m)) {
                RectF r = infoWindow(m, s);
                paint.setColor(Color.WHITE);
                canvas.drawRect(r, paint);
                paint.setColor(Color.BLACK);
                canvas.drawText(m.getTitle(), r.left + 4 * density, r.bottom - 6 * density, paint);
            }
        }
    }

    /**
     * No drag or pinch moves or zooms the camera here, unlike the Google Maps view, and a touch
     * counts only as a tap when it ends within the touch slop of where it began.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(e.getX() - downX, e.getY() - downY) <= touchSlop) {
            tap(e.getX(), e.getY());
        }
        return true;
    }

    /** The topmost marker under the tap gets it: its info window first, then its dot. */
    private void tap(float x, float y) {
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker m = map.markers.get(i);
            PointF s = toScreen(m.getPosition());
            if (hasInfoWindow(m) && infoWindow(m, s).contains(x, y)) {
                if (map.infoWindowClickListener != null)
                    map.infoWindowClickListener.onInfoWindowClick(m);
                return;
            }
            if (Math.hypot(x - s.x, y - s.y) <= 16 * density) {
                if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(m)) {
                    m.showInfoWindow();
                    map.animateCamera(CameraUpdateFactory.newLatLng(m.getPosition()));
                }
                return;
            }
        }
    }

    private boolean hasInfoWindow(Marker m) {
        return m.isInfoWindowShown() && m.getTitle() != null;
    }

    /** The box above the dot that holds the marker's title. */
    private RectF infoWindow(Marker m, PointF s) {
        float w = paint.measureText(m.getTitle()) + 8 * density, h = 20 * density;
        return new RectF(s.x - w / 2, s.y - 10 * density - h, s.x + w / 2, s.y - 10 * density);
    }

    private PointF toScreen(LatLng p) {
        CameraPosition c = map.getCameraPosition();
        // Tilt and bearing are ignored, so this view never rotates or tilts the map as Google Maps
        // does.
        double scale = 256 * density * Math.pow(2, c.zoom);
        return new PointF((float) ((mercatorX(p) - mercatorX(c.target)) * scale + getWidth() / 2f),
                (float) ((mercatorY(p) - mercatorY(c.target)) * scale + getHeight() / 2f));
    }

    private static double mercatorX(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    private static double mercatorY(LatLng p) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
