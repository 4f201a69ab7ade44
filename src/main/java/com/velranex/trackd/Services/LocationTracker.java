/*
 * Obtains a single location fix and saves it. startLocating must be called first: it sets up the
 * LocationManager and registers a GPS listener (only when that provider is on and fine location is
 * granted) and a network listener, both on the main looper with 15-second, zero-distance updates.
 * The first listener to deliver a fix stores it in the "Traking" preferences, passes it to the
 * OnLocationDetectectionListener and unregisters both listeners. A 31-second delayed task falls
 * back to a cached fix if currentLocation is still null by then. genTrackingNotification posts a
 * separate notification and does not touch the location state.
 */
package com.velranex.trackd.Services;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.velranex.trackd.Interface.OnLocationDetectectionListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.concurrent.TimeUnit;

public class LocationTracker {
    private Context mContext;
    // flag for GPS status
    private boolean isGPSEnabled = false;

    // flag for network status
    private boolean isNetworkEnabled = false;

    // The minimum distance to change Updates in meters
    private final long MIN_DISTANCE_CHANGE_FOR_UPDATES_FOR_GPS = 0; // 0 meters

    // The minimum time between updates in milliseconds
    private final long MIN_TIME_BW_UPDATES_OF_GPS = 15000; // 15 secs


    // The minimum distance to change Updates in meters
    private final long MIN_DISTANCE_CHANGE_FOR_UPDATES_FOR_NETWORK = 0; // 0 meters

    // The minimum time between updates in milliseconds
    private final long MIN_TIME_BW_UPDATES_OF_NETWORK = 15000; // 15 secs

    //Declaring a Location Manager
    private LocationManager locationManager;

    private int NetworkLocationCount = 0;
    private int GPSLocationCount = 0;

    // location
    private Location currentLocation;

    /**
     * When this is null, fixes still set currentLocation but are neither stored nor reported, and
     * the listeners stay registered.
     */
    private OnLocationDetectectionListener mListener;

    private LocationListener networkLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Set before the null checks, so even an unreported fix stops the 31-second fallback
            // from reading a cached location.
            currentLocation = location;

            if (currentLocation != null && mListener != null) {
                storeLocation(currentLocation);
                mListener.onLocationDetected(currentLocation);
                // Removing both listeners makes the fix one-shot; whichever provider answers first
                // wins.
                locationManager.removeUpdates(gpsLocationListener);

                locationManager.removeUpdates(networkLocationListener);

            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    private LocationListener gpsLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Same handling as the network listener, so GPS and network fixes are treated alike.
            currentLocation = location;
            if (currentLocation != null && mListener != null) {
                storeLocation(currentLocation);
                mListener.onLocationDetected(currentLocation);
                locationManager.removeUpdates(gpsLocationListener);
                locationManager.removeUpdates(networkLocationListener);

            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    public LocationTracker(Context mContext, OnLocationDetectectionListener mListener) {
        this.mContext = mContext;
        this.mListener = mListener;
    }

    /**
     * Each call fetches the LocationManager again, re-reads both provider flags, registers
     * listeners and schedules a new fallback; it returns at once and the result arrives through
     * mListener. Any exception, such as a SecurityException from a provider request, is only
     * logged.
     */
    public void startLocating() {
        try {
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

            // getting GPS status; GPS counts as off without the fine location permission
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            // getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // With both providers off, nothing is registered, yet the fallback below is still
            // scheduled; it then finds both flags false and reports nothing.
            if (isGPSEnabled || isNetworkEnabled) {
                if (isGPSEnabled) {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            MIN_TIME_BW_UPDATES_OF_GPS,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES_FOR_GPS, gpsLocationListener, Looper.getMainLooper());
                }
                if (isNetworkEnabled) {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_BW_UPDATES_OF_NETWORK,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES_FOR_NETWORK, networkLocationListener, Looper.getMainLooper());
                }
            }

            // Falls back to the last known location if no update arrived within 31 seconds
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This runs on the main looper, like the provider listeners. The GPS cached fix is
                    // used when GPS is enabled. The network cache is read only when GPS is
                    // disabled, even if GPS has no cached fix.
                    if (currentLocation == null) {
                        if (isGPSEnabled) {
                            currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        } else if (isNetworkEnabled) {
                            currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }
                        // If the cached lookup is null too, nothing is reported and the listeners
                        // stay registered, so a later provider fix can still arrive.
                        if (currentLocation != null && mListener != null) {
                            storeLocation(currentLocation);
                            mListener.onLocationDetected(currentLocation);
                            locationManager.removeUpdates(gpsLocationListener);
                            locationManager.removeUpdates(networkLocationListener);
                        }
                    }

                }
            }, TimeUnit.SECONDS.toMillis(31));
        } catch (Exception ex) {
            Log.e("ErrorFetchingLocation", ex.getMessage());
        }

    }


    /**
     * Posts a notification under id 3, which replaces any earlier one from this method instead of
     * adding another; tapping it opens the intent from Global.startLoginActivityAccordingly and
     * the notification is then dismissed.
     */
    public void genTrackingNotification() {
        NotificationManager hNotifyMgr =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = null;
        notificationIntent = Global.startLoginActivityAccordingly(mContext);
        // FLAG_UPDATE_CURRENT with request code 3 makes repeat calls refresh the same
        // PendingIntent's extras; FLAG_IMMUTABLE keeps the wrapped intent from being altered when
        // it is sent.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 3, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder2 = new NotificationCompat.Builder(mContext)
                .setContentTitle("Trakd Field App Traking")
                .setContentText("Location Changed")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Location Changed"));

        builder2.setContentIntent(contentIntent);
        builder2.setAutoCancel(true);
        // Called before build(), so any change it makes to builder2 is part of the posted
        // notification.
        Global.getNotificationcompatChannel(hNotifyMgr, builder2);

        hNotifyMgr.notify(3, builder2.build());
    }

    /**
     * Saves the fix to the "Traking" preferences: provider, latitude and longitude as strings
     * (12.5 becomes "12.5"), accuracy as a float, time as a long and the Location's string form.
     * Each value is committed in its own synchronous edit, so a reader between commits can see a
     * mix of old and new values.
     */
    public void storeLocation(Location location) {
        SharedPreferences prefs = mContext.getSharedPreferences("Traking", Context.MODE_PRIVATE);
        prefs.edit().putString("provider", location.getProvider()).commit();
        // isFromMockProvider exists only from API 18; on older versions coordinates are always
        // saved as reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (location.isFromMockProvider()) {
                // A mock fix is stored with "0.0" coordinates, while provider, accuracy and time
                // still come from the fix.
                prefs.edit().putString("latitude", "0.0").commit();
                prefs.edit().putString("longitude", "0.0").commit();

            } else {
                prefs.edit().putString("latitude", location.getLatitude() + "").commit();
                prefs.edit().putString("longitude", location.getLongitude() + "").commit();

            }
            prefs.edit().putFloat("accuracy", location.getAccuracy()).commit();
            prefs.edit().putLong("time", location.getTime()).commit();
            prefs.edit().putString("location", "" + location).commit();

        } else {
            prefs.edit().putString("latitude", location.getLatitude() + "").commit();
            prefs.edit().putString("longitude", location.getLongitude() + "").commit();
            prefs.edit().putFloat("accuracy", location.getAccuracy()).commit();
            prefs.edit().putLong("time", location.getTime()).commit();
            prefs.edit().putString("location", "" + location).commit();
        }
    }
}
