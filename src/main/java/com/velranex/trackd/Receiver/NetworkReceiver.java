/*
 * Reacts to network-status broadcasts when an API key is stored. On finding a connected network it
 * starts services through Global.StartServiceAccordingly, starts the sync service and sends an app
 * broadcast with the extra onNetworkChange set to "yes". The isConnected field keeps the last seen
 * state, so within the same receiver object this start-up work runs only on a change from not
 * connected to connected.
 */
package com.velranex.trackd.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.TrakdAlarmManager;

public class NetworkReceiver extends BroadcastReceiver {
	Global global;
	private static final String LOG_TAG = "NetworkChangeReceiver";

	private boolean isConnected = false;

	// If an incoming intent is found, the onReceive() method is called
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(LOG_TAG, "Receieved notification about network status");
		global = new Global(context);
		if (!global.getApikey().equals("no"))
			isNetworkAvailable(context);
	}

	/**
	 * Returns true at the first network in the CONNECTED state. A null ConnectivityManager, a null
	 * network list or no connected network all count as offline and reset isConnected, so the next
	 * connection runs the start-up work again.
	 */
	private boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						if (!isConnected) {
							Log.v(LOG_TAG, "Connected to Internet!");
							isConnected = true;							
							Global.StartServiceAccordingly(context);							
							TrakdAlarmManager  TrakdAlarm = new TrakdAlarmManager();
							TrakdAlarm.syncServiceStarter(context);
							try {
								Intent intents = new Intent();
								intents.putExtra("onNetworkChange", "yes");
								intents.setAction("com.as400samplecode.intent.action.PROCESS_RESPONSE");
								intents.addCategory(Intent.CATEGORY_DEFAULT);
								context.sendBroadcast(intents);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						return true;
					}
				}
			}
		}
		Log.v(LOG_TAG, "You are not connected to Internet!");
		isConnected = false;

		return false;
	}

	public static final String PROCESS_RESPONSE = "com.as400samplecode.intent.action.PROCESS_Net_RESPONSE";

}
