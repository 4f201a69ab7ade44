/*
 * Single callback that receives a Location once one has been detected.
 */
package com.velranex.trackd.Interface;

import android.location.Location;

public interface OnLocationDetectectionListener {
    public void onLocationDetected(Location location);

}
