/*
 * Restores background work on each broadcast when an API key is stored. Tracking is re-enabled
 * when the stored shift type is "1". With a network available, the sync service is started.
 * Offline, schedule notifications and the shift alarm are set up locally and the sync service is
 * stopped.
 */
package com.velranex.trackd.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.TrakdAlarmManager;

import org.json.JSONArray;

public class BootStartupReceiver extends BroadcastReceiver {
	Global global;
	TrakdAlarmManager Trakdalarm;

	@Override
	public void onReceive(Context context, Intent intent) {
		Trakdalarm=new TrakdAlarmManager();
		global = new Global(context.getApplicationContext());
		if( !global.getApikey().matches("no")) {

			String shiftType = Global.shiftPref.getString("shifttype", null);
			// An absent value defaults to "1", which means no shift alarm is triggered in the
			// offline branch.
			String settings = Global.shiftPref.getString("settings", "1");

			if (shiftType != null && shiftType.matches("1")) {
				global.enableTracking();
			}

			if (global.isNetworkAvailable()) {
				Trakdalarm.syncServiceStarter(context.getApplicationContext());
			} else {				
				// Also defaults to "1", in which case the site's schedules are not loaded or
				// scheduled.
				String customSettings = Global.appPref.getString("customsettings", "1");
				if (!customSettings.matches("1")) {
					JSONArray scheduleJsonAry;
					scheduleJsonAry = Global.trakdDB.getschedulesJsonAry(
							global.getSiteId());
					global.scheduleNotification(scheduleJsonAry);
				}
				if(!settings.matches("1")){
					global.TriggerShiftAlarm(settings);
				}
				Trakdalarm.StopSyncService(context.getApplicationContext());				
			}
		}
	}
}
