// Stand-in for Google Play services' MapView: a plain View that draws the map's markers around the camera position
// (Web Mercator projection, 256-pixel world at zoom 0) and lets the user drag and pinch when the UiSettings allow it.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final List<Marker> markers = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    private Location myLocation;
    private UiSettings uiSettings;
    private GoogleMap.OnMapLoadedCallback onLoaded;
    private float lastX;
    private float lastY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(14f * getResources().getDisplayMetrics().scaledDensity);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float step = (float) (Math.log(detector.getScaleFactor()) / Math.log(2));
                setCamera(target, zoom + step);
                return true;
            }
        });
    }

    static double worldX(double longitude, float zoom) {
        return (longitude + 180.0) / 360.0 * 256.0 * Math.pow(2, zoom);
    }

    static double worldY(double latitude, float zoom) {
        double lat = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude)));
        double y = (1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0;
        return y * 256.0 * Math.pow(2, zoom);
    }

    /** The point at world pixel (x, y) of the zoom-0 world. */
    static LatLng fromWorld(double x, double y) {
        double lng = x / 256.0 * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y / 256.0))));
        return new LatLng(lat, lng);
    }

    void setUiSettings(UiSettings settings) {
        uiSettings = settings;
    }

    void setCamera(LatLng newTarget, float newZoom) {
        target = newTarget;
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        invalidate();
    }

    void setMyLocation(Location location) {
        myLocation = location;
        invalidate();
    }

    Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
        markers.add(marker);
        invalidate();
        return marker;
    }

    /** The callback runs once the view has been laid out. */
    void setOnLoaded(GoogleMap.OnMapLoadedCallback callback) {
        onLoaded = callback;
        if (callback != null && isLaidOut() && getWidth() > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    fireLoaded();
                }
            });
        }
    }

    private void fireLoaded() {
        GoogleMap.OnMapLoadedCallback callback = onLoaded;
        onLoaded = null;
        if (callback != null) {
            callback.onMapLoaded();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (onLoaded != null && getWidth() > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    fireLoaded();
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (uiSettings == null) {
            return super.onTouchEvent(event);
        }
        if (uiSettings.isZoomGesturesEnabled()) {
            scaleDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (uiSettings.isScrollGesturesEnabled() && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    double scale = Math.pow(2, zoom);
                    double x = worldX(target.longitude, 0) - (event.getX() - lastX) / scale;
                    double y = worldY(target.latitude, 0) - (event.getY() - lastY) / scale;
                    setCamera(fromWorld(x, y), zoom);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            default:
                return true;
        }
    }

    private float screenX(double longitude) {
        return (float) (worldX(longitude, zoom) - worldX(target.longitude, zoom) + getWidth() / 2.0);
    }

    private float screenY(double latitude) {
        return (float) (worldY(latitude, zoom) - worldY(target.latitude, zoom) + getHeight() / 2.0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(232, 228, 216));
        float density = getResources().getDisplayMetrics().density;
        float radius = 8f * density;
        for (Marker marker : markers) {
            float x = screenX(marker.getPosition().longitude);
            float y = screenY(marker.getPosition().latitude);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.HSVToColor(new float[]{marker.getHue(), 1f, 0.9f}));
            canvas.drawCircle(x, y - radius, radius, paint);
            if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                paint.setColor(Color.BLACK);
                float textWidth = paint.measureText(marker.getTitle());
                canvas.drawText(marker.getTitle(), x - textWidth / 2f, y - 2.5f * radius, paint);
            }
        }
        if (myLocation != null) {
            paint.setColor(Color.rgb(66, 133, 244));
            canvas.drawCircle(screenX(myLocation.getLongitude()), screenY(myLocation.getLatitude()), radius * 0.75f, paint);
        }
    }
}
