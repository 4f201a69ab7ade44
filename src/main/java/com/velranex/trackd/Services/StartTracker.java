package com.velranex.trackd.Services;

import android.Manifest.permission;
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
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.velranex.trackd.Activities.PinPhoneLogin;
import com.velranex.trackd.Interface.OnLocationDetectectionListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

/**
 * One-shot location fix. Listeners go on the GPS and network providers. The first fix either one
 * delivers is stored in the "Traking" preferences and reported to mListener, then both listeners
 * are removed.
 */
public class StartTracker {

    private OnLocationDetectectionListener mListener;
    private Context mContext;
    private LocationManager locationManager;
    private Location currentLocation;
    private boolean isGPSEnabled;
    private boolean isNetworkEnabled;
    /**
     * Zero time and zero distance ask each provider for every update it produces. Only the first
     * one is used.
     */
    private final long MIN_DISTANCE_CHANGE_FOR_UPDATES_FOR_GPS = 0;
    private final long MIN_TIME_BW_UPDATES_OF_GPS = 0;

    private final long MIN_DISTANCE_CHANGE_FOR_UPDATES_FOR_NETWORK = 0;
    private final long MIN_TIME_BW_UPDATES_OF_NETWORK = 0;
    private int NetworkLocationCount=0;
    private int GPSLocationCount=0;

    private boolean isLocationManagerBusy;
    public StartTracker(Context mContext, OnLocationDetectectionListener mListener) {

        this.mContext = mContext;
        this.mListener = mListener;

    }



    public void startLocating() {
        // Any exception during setup is swallowed, so the caller gets neither a callback nor an
        // error.
        try {


            locationManager = (LocationManager) mContext
                    .getSystemService(Context.LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);


            // getting network status
            isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers off nothing is registered and mListener is never called.
            if (!isGPSEnabled && !isNetworkEnabled) {
                // no network provider is enabled
            } else {

                if (isGPSEnabled) {

                    // Without either location permission this returns before anything is
                    // registered, which also skips the network provider below.
                    if (ActivityCompat.checkSelfPermission(mContext, permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // Callbacks are delivered on the main looper, whatever thread calls
                    // startLocating.
                    if (ActivityCompat.checkSelfPermission(mContext, permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            MIN_TIME_BW_UPDATES_OF_GPS,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES_FOR_GPS, gpsLocationListener, Looper.getMainLooper());
                    }





                }

                if (isNetworkEnabled) {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_BW_UPDATES_OF_NETWORK,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES_FOR_NETWORK, networkLocationListener, Looper.getMainLooper());

                }
            }
        } catch (Exception e) {
        }

    }
    /**
     * Uses notification id 3 and request code 3, the same pair as UserTrackService, so each
     * replaces the other's notification.
     */
    public void genTrackingNotification() {
        NotificationManager mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent pendingIntent = null;


        Intent iintent = new Intent(mContext,PinPhoneLogin.class);
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        pendingIntent =  PendingIntent.getActivity(mContext, 3, iintent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
                .setContentTitle("Trakd Field App Traking")
                .setContentText("Location Changed")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Location Changed"));

        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setAutoCancel(true);
        Global.getNotificationcompatChannel(mNotifyManager, mBuilder);

        mNotifyManager.notify(3, mBuilder.build());


    }
    private LocationListener networkLocationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            currentLocation=location;

            if(currentLocation!=null)
            {
                if (mListener != null) {
                    if (locationManager != null) {
                        storeLocation(currentLocation);
                        mListener.onLocationDetected(currentLocation);
                        // Both listeners are removed whichever provider fired, so the slower
                        // provider never delivers a second fix.
                        locationManager.removeUpdates(gpsLocationListener);
                        locationManager.removeUpdates(networkLocationListener);

                        // Nulling the manager marks the fix as handled. The null check above then
                        // drops any callback still queued from the other provider, so mListener
                        // fires once until startLocating runs again.
                        locationManager = null;

                    }
                }
            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {}

        public void onProviderEnabled(String provider) {}

        public void onProviderDisabled(String provider) {}
    };
    private LocationListener gpsLocationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            currentLocation=location;
            if(currentLocation!=null)
            {
                if (mListener != null) {
                    if (locationManager != null) {
                        storeLocation(currentLocation);
                        mListener.onLocationDetected(currentLocation);
                        locationManager.removeUpdates(gpsLocationListener);
                        locationManager.removeUpdates(networkLocationListener);

                        locationManager = null;

                    }
                }
            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {}

        public void onProviderEnabled(String provider) {}

        public void onProviderDisabled(String provider) {}
    };

    /**
     * The provider is stored for every fix. Coordinates, accuracy, time and the location's text
     * form are stored only when the fix passes the checks below, otherwise the previous values
     * stay.
     */
    public void storeLocation(Location l){
        SharedPreferences settings = mContext.getSharedPreferences("Traking",mContext.MODE_PRIVATE);

        //locations protocol will be used to identify from which provider the location originates
        settings.edit().putString("provider", l.getProvider()).commit();
        // isFromMockProvider exists only from API 18. Below that, every fix goes through the
        // accuracy check alone.
        if(Build.VERSION.SDK_INT>=18){
            // A mock fix overwrites latitude and longitude with "0.0" but leaves the previous
            // accuracy, time and location in place.
            if(l.isFromMockProvider()){
                settings.edit().putString("latitude", "0.0").commit();
                settings.edit().putString("longitude", "0.0").commit();

            }
            else{
                // Exactly 300 is rejected. UserTrackService uses 301 as its "no usable fix"
                // accuracy.
                if(l.getAccuracy()<300){ //ignore all locations over 300 meter accuracy
                    settings.edit().putString("latitude", l.getLatitude()+"").commit();
                    settings.edit().putString("longitude", l.getLongitude()+"").commit();
                    settings.edit().putFloat("accuracy", l.getAccuracy()).commit();
                    settings.edit().putLong("time", l.getTime()).commit();
                    settings.edit().putString("location", l+"").commit();
                }}
        }else{
            if(l.getAccuracy()<300){ //ignore all locations over 300 meter accuracy
                settings.edit().putString("latitude", l.getLatitude()+"").commit();
                settings.edit().putString("longitude", l.getLongitude()+"").commit();
                settings.edit().putFloat("accuracy", l.getAccuracy()).commit();
                settings.edit().putLong("time", l.getTime()).commit();
                settings.edit().putString("location", l+"").commit();
            }}
    }
}
