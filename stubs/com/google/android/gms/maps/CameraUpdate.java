// Stand-in for Google Play services' CameraUpdate: a camera move, worked out against the map view it is applied to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** Applies the move to the view; a bounds move needs the view to be laid out, as on a device. */
    void applyTo(MapView view) {
        if (bounds == null) {
            view.setCamera(target, zoom);
            return;
        }
        int width = view.getWidth() - 2 * padding;
        int height = view.getHeight() - 2 * padding;
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                    + "Most likely, layout has not yet occured for the map view.");
        }
        double west = MapView.worldX(bounds.southwest.longitude, 0);
        double east = MapView.worldX(bounds.northeast.longitude, 0);
        double north = MapView.worldY(bounds.northeast.latitude, 0);
        double south = MapView.worldY(bounds.southwest.latitude, 0);
        double spanX = Math.max(east - west, 1e-9);
        double spanY = Math.max(south - north, 1e-9);
        double zoomX = Math.log(Math.max(width, 1) / spanX) / Math.log(2);
        double zoomY = Math.log(Math.max(height, 1) / spanY) / Math.log(2);
        float fit = (float) Math.min(zoomX, zoomY);
        view.setCamera(MapView.fromWorld((west + east) / 2.0, (north + south) / 2.0), fit);
    }
}
