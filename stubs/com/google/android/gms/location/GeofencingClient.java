// Stand-in for Google Play services' GeofencingClient: the app only obtains it and registers no geofence,
// so it only holds the application context it was created for.
package com.google.android.gms.location;

import android.content.Context;

public class GeofencingClient {

    private final Context context;

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext();
    }
}
