// Stand-in for Google Play services' GoogleMap: the map shown by a SupportMapFragment. It keeps the markers and the
// camera position, draws them in its MapView, and answers the device's last known location for the my-location layer.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMyLocationClickListener {
        void onMyLocationClick(Location location);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private boolean myLocationEnabled;

    GoogleMap(MapView view) {
        this.view = view;
        view.setUiSettings(uiSettings);
    }

    public void setMapType(int type) {
        // MapView draws no tiles, so every map type looks the same.
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.setMyLocation(enabled ? getMyLocation() : null);
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The newest fix of the GPS and network providers while the my-location layer is on, else null. */
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            }
        } catch (SecurityException e) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION", e);
        }
        view.setMyLocation(best);
        return best;
    }

    public Marker addMarker(MarkerOptions options) {
        return view.addMarker(options);
    }

    public void moveCamera(CameraUpdate update) {
        update.applyTo(view);
    }

    public void animateCamera(CameraUpdate update) {
        update.applyTo(view);
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        view.setOnLoaded(callback);
    }
}
