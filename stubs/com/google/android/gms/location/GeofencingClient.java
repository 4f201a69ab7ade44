// Stand-in for Google Play services' GeofencingClient: the app only obtains it and registers no geofence.
package com.google.android.gms.location;

public class GeofencingClient {

    GeofencingClient() {
    }
}
