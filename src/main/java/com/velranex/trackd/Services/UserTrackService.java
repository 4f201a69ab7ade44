package com.velranex.trackd.Services;

import android.app.IntentService;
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
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import androidx.core.app.NotificationCompat;

import com.velranex.trackd.Interface.OnLocationDetectectionListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * Writes one tracking row per intent. It holds the stored position, cell ids, battery level and
 * connectivity flags, goes into the local database, and sync starts when online.
 */
public class UserTrackService  extends IntentService implements OnLocationDetectectionListener {

	long mcc=0;
	long mnc=0;
	long cid;
	long lac;
		Global global;
	public UserTrackService() {
		super("UserTrackService");

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		UpdateCurrentGeoLoc();
	}
	private void UpdateCurrentGeoLoc() {
              global = new Global(getApplicationContext());

		// "no" is the default when no apikey is stored. As a regex it matches only that literal.
		if (getApikey().matches("no")) {
			// not logged in, nothing to track
		} else {
			if (isGPSEnabled() == 1) {

				LocationTracker locator = new LocationTracker(this, this);


				locator.startLocating();
				// This row is written straight after startLocating, so it holds whatever position
				// is already stored. onLocationDetected writes another row when a fix is reported.
				storeLocationData();

			} else {

				// With GPS off, the position is reset to 0.0/0.0 with accuracy 301, one above
				// StartTracker's 300 m cut. That marks the row as having no usable fix.
				SharedPreferences settings = getSharedPreferences("Traking",MODE_PRIVATE);

			
					settings.edit().putString("latitude", "0.0").commit();
					settings.edit().putString("longitude", "0.0").commit();
					settings.edit().putFloat("accuracy", 301).commit();
                    storeLocationData();

			}

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	public Double getLatitude() {
		SharedPreferences sp = getSharedPreferences("Traking", MODE_PRIVATE);
		return Double.parseDouble(sp.getString("latitude", "0.0"));

	}

	public Double getLongitude() {
		SharedPreferences sp = getSharedPreferences("Traking", MODE_PRIVATE);
		return Double.parseDouble(sp.getString("longitude", "0.0"));

	}

	/**
	 * Returns null until a location has been stored, and that null then goes into the row as
	 * locTime. The timestamp comes from the "time" key written alongside "location".
	 */
	public String getLastUpdate() {
		String res = null;
		SharedPreferences settings = getSharedPreferences("Traking", MODE_PRIVATE);
		String strLoc = settings.getString("location", null);
		if (strLoc != null) {
			Location l2 = new Location(strLoc);
			long time = settings.getLong("time", l2.getTime());
			res = Global.getDate(time, Global.svtimeFormat2);
		}
		return res;
	}

	public int isGpsStuck() {
		int res = 0;
		SharedPreferences settings = getSharedPreferences("Traking", MODE_PRIVATE);
		String strLoc = settings.getString("location", null);
		if (strLoc != null) {
			Location l2 = new Location(strLoc);
            Date lDate = Global.getCurrentDateTime();
            long diff = lDate.getTime() - settings.getLong("time", l2.getTime());
            long minute = diff / (60 * 1000);  //in minutes
            if(minute>60){
                res=1;
            }

        }
		return res;
	}

	public Float getAccuracy() {
		SharedPreferences sp = getSharedPreferences("Traking", MODE_PRIVATE);
		return sp.getFloat("accuracy", 301f);

	}

	public int isGPSEnabled() {
		LocationManager locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);

		if (locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return 1;
		} else {
			return 0;
		}

	}

	public int isGPRSActive() {
		if (isNetworkAvailable()) {
			return 1;
		} else {
			return 0;
		}

	}

	public float getBatteryLevel() {
		// A null receiver returns the sticky battery intent without registering anything.
		Intent batteryIntent = registerReceiver(null, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		int level = batteryIntent.getIntExtra("level", -1);
		int scale = batteryIntent.getIntExtra("scale", -1);

		// For example, level 45 and scale 100 give 45.0. If both extras are missing, -1/-1 gives
		// 100.
		return ((float) level / (float) scale) * 100.0f;

	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public String getApikey() {
		SharedPreferences sp_login = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
		return sp_login.getString("apikey", "no");
	}



    @Override
    public void onLocationDetected(Location location) {
		storeLocationData();
    }
    public void storeLocationData()
	{
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            String networkOperator = telephonyManager.getNetworkOperator();
            if (networkOperator != null)
            {
                // MCC is the first three digits of the operator string and MNC the rest, e.g.
                // "310260" gives 310 and 260. An empty string throws in substring and lands in the
                // catch.
                mcc = Integer.parseInt(networkOperator.substring(0, 3));
                mnc = Integer.parseInt(networkOperator.substring(3));
            }
            // Any failure here zeroes all four values, including a cell location that is null or
            // not a GsmCellLocation.
            GsmCellLocation cellLocation = (GsmCellLocation) telephonyManager.getCellLocation();

            cid = cellLocation.getCid();
            lac = cellLocation.getLac();

        }
        catch (Exception e)
        {
            cid=0;
            lac=0;
            mnc=0;
            mcc=0;
        }
        Double lDouble = 0.0;
        Double sDouble = 0.0;
        Double lng = getLatitude();
        Double lat = getLongitude();

        String locTime = getLastUpdate();
        String uuid = null;
        String txnid=null;
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("lat", lng+"");
        map.put("long", lat+"");
        uuid = UUID.randomUUID().toString();
        map.put("uid", uuid);
        map.put("accuracy", getAccuracy()+"");
        map.put("logTime", Global.getCurrTimeFormat(Global.svtimeFormat2));
        map.put("batteryLevel", getBatteryLevel() + "");
        map.put("gpsstatus", isGPSEnabled() + "");

        map.put("lac", lac+"");

        map.put("cid", cid+"");

        map.put("speed", "0");

        map.put("gprsstatus", isGPRSActive() + "");

        map.put("mcc", mcc+"");

        map.put("mnc", mnc+"");
        map.put("locTime", locTime);
        map.put("gpsStuck", isGpsStuck() + "");
        txnid = getTxnId();
        map.put("txnid", txnid);

        // The row is stored first. Sync starts only when a network is up, otherwise the row waits
        // in the database for a later run.
        Global.trakdDB.insertUserTrackData(map);
        if (isNetworkAvailable()) {
            Global.StartServiceAccordingly(this);
        }
    }
	public String getTxnId()
	{
		SharedPreferences sp_login =getSharedPreferences("LoginPrefs", MODE_PRIVATE);
		// Null when no txnid has been saved, and the row carries that null.
		return sp_login.getString("txnid", null);
	}
	/**
	 * Notification id 3 is shared with StartTracker, so either one replaces the other.
	 */
	public void genTrackingNotification() {
		NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent pendingIntent = null;


		Intent iintent =Global.startLoginActivityAccordingly(this);

		pendingIntent =  PendingIntent.getActivity(this, 3, iintent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setContentTitle("Trakd Field App Traking")
				.setContentText("You are being traked")
				.setSmallIcon(R.mipmap.ic_launcher)
				.setStyle(new NotificationCompat.BigTextStyle().bigText("You are being traked"));

		mBuilder.setContentIntent(pendingIntent);
		mBuilder.setAutoCancel(true);

		mNotifyManager.notify(3, mBuilder.build());


	}



	

}
