// Stand-in for Google Play services' BitmapDescriptor: the look of a marker (here the hue of its pin).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    public float getHue() {
        return hue;
    }
}
