/*
 * Records one location-and-device log row in the local database per job, and starts sync when a
 * network is up. onHandleWork calls UpdateCurrentGeoLoc, which does nothing until an API key is
 * stored. With GPS on, it starts a LocationTracker and stores a row at once from the coordinates
 * last kept in the "Traking" preferences. With GPS off, it first writes zero coordinates and
 * accuracy 301 into those preferences. storeLocationData gathers cell ids, battery, network and
 * GPS state through the helper getters and fills the cid, lac, mcc and mnc fields as it goes.
 */
package com.velranex.trackd.ServicesJobIntent;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.velranex.trackd.Interface.OnLocationDetectectionListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Services.LocationTracker;
import com.velranex.trackd.Support.Global;

import java.util.HashMap;
import java.util.UUID;

public class UserTrackServiceJobIntent extends JobIntentService implements OnLocationDetectectionListener {

    /**
     * Unique identifier to our job service
     * Note: This should be unique among all
     * the Job Services of the app.
     */
    static final int JOB_ID = 1989;


    /**
     * Cell values shared across storeLocationData calls; each call overwrites them, and they are
     * zero after a failed lookup.
     */
    long cid;
    long lac;
    long mcc = 0;
    long mnc = 0;

    Global global;

    /**
     * A convenience/helper method which gets called
     * from activity/fragment to enqueue work
     * to this service.
     * @param context
     * @param work
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, UserTrackServiceJobIntent.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        UpdateCurrentGeoLoc();

    }

    private void UpdateCurrentGeoLoc() {
        global= new Global(getApplicationContext());

        // getApikey returns "no" when no key is saved; matches treats "no" as a pattern that
        // equals only that exact string.
        if (!getApikey().matches("no")) {
            if (isGPSEnabled() == 1) {
                LocationTracker tracker = new LocationTracker(this, this);
                tracker.startLocating();
                // Stores immediately from the previously saved coordinates; if the tracker later
                // reports a fix through onLocationDetected, another row is stored then.
                storeLocationData();
            } else {
                SharedPreferences locDetails = getSharedPreferences("Traking", MODE_PRIVATE);
                // Three separate commits, each blocking until written, so all are in place before
                // storeLocationData reads them back.
                locDetails.edit().putString("latitude", "0.0").commit();
                locDetails.edit().putString("longitude", "0.0").commit();
                locDetails.edit().putFloat("accuracy", 301f).commit();
                storeLocationData();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    public Double getLatitude() {


        // Parses the stored string; a missing entry gives 0.0.
        return Double.parseDouble(this.getSharedPreferences("Traking", MODE_PRIVATE).getString("latitude", "0.0"));
    }

    public Double getLongitude() {
        return Double.parseDouble(this.getSharedPreferences("Traking", MODE_PRIVATE).getString("longitude", "0.0"));
    }

    public String getLastUpdate(){

        SharedPreferences locDetails = this.getSharedPreferences("Traking", MODE_PRIVATE);
        String loc=locDetails.getString("location", null);
        String date = null;
        if (loc!= null ){

            // A Location built from a provider name has time 0, so when "time" is missing the
            // default formats the epoch start.
            Location d = new Location(loc);
            date=Global.getDate(locDetails.getLong("time", d.getTime()), Global.svtimeFormat2);

        }

        return date;
    }

    public int isGpsStuck(){

        SharedPreferences locDetails = this.getSharedPreferences("Traking", MODE_PRIVATE);
        String loc=locDetails.getString("location", null);
        if (loc!= null) {
            int stuck=0;
            Location d = new Location(loc);
            // Whole minutes since the stored "time": a fix saved 90 minutes ago gives 90, which is
            // over 60 and sets stuck to 1, while exactly 60 gives 0. A missing "time" falls back
            // to 0 and so always counts as stuck.
            long minutes=((Global.getCurrentDateTime().getTime()- locDetails.getLong("time", d.getTime()) )/ (1000 * 60));
            if (minutes>60){

                stuck=1;
            }

            return stuck;
        }else {

            return 0;

        }
    }

    public Float getAccuracy() {
        // 301 is the same value UpdateCurrentGeoLoc stores when GPS is off.
        return this.getSharedPreferences("Traking", MODE_PRIVATE).getFloat("accuracy", 301f);

    }
    public int isGPSEnabled() {
        LocationManager statusCheck = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network-based location being on still returns 0.
        boolean isLocationOn = statusCheck
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isLocationOn) {
            return 1;
        } else {

            return 0;
        }

    }

    public int isGPRSActive() {
        Boolean gprs = isNetworkAvailable();
        if (gprs) {
            return 1;
        } else {
            return 0;
        }


    }

    public float getBatteryLevel() {
        // A null receiver returns the sticky battery broadcast without registering anything.
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Percentage from level over scale: level 45 of scale 100 gives 45.0. If both extras are
        // missing, -1 over -1 gives 100.0.
        return ((float) level / (float) scale) * 100.0f;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (networkInfo != null && networkInfo.isConnected()) {
            isAvailable = true;
        }
        return isAvailable;
    }

    public String getApikey() {
        return getSharedPreferences("LoginPrefs", MODE_PRIVATE).getString("apikey", "no");
    }

    @Override
    public void onLocationDetected(Location location) {
        storeLocationData();

    }
    public void storeLocationData() {
        Log.e("store traking data", "");
        try {
            final TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = tm.getNetworkOperator();
            if (networkOperator != null) {
                // An operator string such as "310260" gives mcc 310 and mnc 260. An empty string
                // makes substring throw, and the outer catch zeroes all four fields.
                mcc = Integer.parseInt(networkOperator.substring(0, 3));
                mnc = Integer.parseInt(networkOperator.substring(3));
            }
            // The cast and getCid fail for a null or non-GSM cell location. The inner catch then
            // zeroes cid and lac only, keeping the mcc and mnc parsed above.
            try {
                GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
                cid = location.getCid();
                lac = location.getLac();
            } catch (Exception cellEx) {
                cid = 0;
                lac = 0;
            }
        } catch (Exception e) {
            // no cell information available, report zeros
            cid = 0;
            lac = 0;
            mcc = 0;
            mnc = 0;
        }

        Double Latitude = 0.0;
        Double longitude = 0.0;

        {
            Latitude = getLatitude();
            longitude = getLongitude();
        }

        HashMap<String, String> userTrackeTable = new HashMap<String, String>();

        userTrackeTable.put("lat", Latitude + "");
        userTrackeTable.put("long", longitude + "");
        // A fresh random id for each row.
        userTrackeTable.put("uid", UUID.randomUUID().toString());
        userTrackeTable.put("accuracy", getAccuracy() + "");
        userTrackeTable.put("logTime",  Global.getCurrTimeFormat(Global.svtimeFormat2));
        userTrackeTable.put("batteryLevel", getBatteryLevel() + "");
        userTrackeTable.put("gpsstatus", isGPSEnabled() + "");
        userTrackeTable.put("lac", lac + "");
        userTrackeTable.put("cid", cid + "");
        userTrackeTable.put("speed", "0");
        userTrackeTable.put("gprsstatus", isGPRSActive() + "");
        userTrackeTable.put("mcc", mcc + "");
        userTrackeTable.put("mnc", mnc + "");
        // locTime is null when no "location" entry is saved, and txnid is null when none is
        // stored.
        userTrackeTable.put("locTime",getLastUpdate());
        userTrackeTable.put("gpsStuck",isGpsStuck()+"");
        userTrackeTable.put("txnid",getTxnId());

        Global.trakdDB.insertUserTrackData(userTrackeTable);


        // Sync is started after each insert when connected; without a network the row is only
        // stored locally.
        if (isNetworkAvailable()) {
            com.velranex.trackd.Support.Global.StartServiceAccordingly(this);

        }
        Log.e("store traking data",userTrackeTable.get("lat"));
    }

    public String getTxnId(){
        String txnId=null;
        android.content.SharedPreferences p = this.getSharedPreferences("LoginPrefs", MODE_PRIVATE);

        txnId= p.getString("txnid", null);
        return txnId;
    }

    public void genTrackingNotification() {
        String contentTitle = "Trakd Field App Traking";
        String contentText = "You are being traked";
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent contentIntent=null;

        // Adding the two flags equals OR-ing them because they are distinct bits; request code 3
        // matches notification id 3, so repeat calls replace the same notification.
        contentIntent = PendingIntent.getActivity(this, 3, Global.startLoginActivityAccordingly(this), PendingIntent.FLAG_UPDATE_CURRENT+PendingIntent.FLAG_IMMUTABLE);

        final NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(R.mipmap.ic_launcher).setStyle(new NotificationCompat.BigTextStyle().bigText(contentText));
        notBuilder.setContentIntent(contentIntent);
        notBuilder.setAutoCancel(true);

        mNotificationManager.notify(3, notBuilder.build());
    }
}
