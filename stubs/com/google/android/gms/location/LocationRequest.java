// Stand-in for Google Play services' LocationRequest: the quality of location the app asks for. The app only creates
// one with the defaults (balanced power and accuracy, which either the GPS or the network provider can serve) to
// check the location settings.
package com.google.android.gms.location;

public final class LocationRequest {

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }
}
