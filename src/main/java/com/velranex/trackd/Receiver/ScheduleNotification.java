/*
 * Shows a scheduled notification passed ready-built in the intent after an API key check. On
 * Android O and later it first creates the high-importance channel "1001". Attendance-checklist
 * notifications are posted straight away. Schedule notifications are posted only if the user's
 * checklist-reminder setting allows it and the schedule passes the holiday check. Intents with
 * neither marker are posted unconditionally. Afterwards the stored issue-notification record for
 * the id is deleted.
 */
package com.velranex.trackd.Receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.HashMap;

import org.json.JSONObject;

public class ScheduleNotification extends BroadcastReceiver {
	public static String SCHEDULEID = "scheduleid";
	public static String NOTIFICATION = "notification";
	public static String NOTIFICATION_ID = "notification_id";
	Global global;
	Context mcontect;

	@Override
	public void onReceive(final Context context, Intent intent) {
		mcontect = context;
		global = new Global(context);
		if (getApikey().equals("no"))
			return;
		NotificationManager notificationManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = intent.getParcelableExtra(NOTIFICATION);
		int notificationId = intent.getIntExtra(NOTIFICATION_ID, 0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String NOTIFICATION_CHANNEL_ID = "1001";
			String appname = context.getResources().getString(
					R.string.app_name)
					+ " Notifications";
			NotificationChannel notificationChannel = new NotificationChannel(
					NOTIFICATION_CHANNEL_ID, appname,
					NotificationManager.IMPORTANCE_HIGH);

			// Configure the notification channel.
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.BLUE);
			notificationChannel.enableVibration(true);
			// The pattern alternates wait and vibrate times in milliseconds, starting with a 100
			// ms wait.
			notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

			notificationManager.createNotificationChannel(notificationChannel);
		}
		if(intent.hasExtra("isAttendanceChecklist")
				&& intent.getStringExtra("isAttendanceChecklist").equals("true"))
		{
			notificationManager.notify(notificationId, notification);
		}else if(intent.getStringExtra(SCHEDULEID) != null
				&& intent.getStringExtra(SCHEDULEID).
				length() > 0) {
            // The setting key is the user id followed by "checklistreminder", so user "42" gives
            // "42checklistreminder". It defaults to true; when it is false the method returns
            // early, which also skips the record deletion below.
            boolean checklistreminderPref=Global.notificationPrefs.getBoolean(Global.loginPref.getString("userid", "")+"checklistreminder",true);
            if(!checklistreminderPref)
                return;
			String scheduleid = intent.getStringExtra(SCHEDULEID);
			HashMap<String, String> schedule = Global.trakdDB.getschedulebyId(scheduleid);
			String onnotificationdate = Global.getCurrTimeFormat(Global.mobtimeFormat5);
			if (schedule != null) {
				try {
					if (schedule.get("scheduleobj") != null) {
						JSONObject scheduleObj = new JSONObject(schedule.get("scheduleobj"));
						// Posts when checkHoliday returns false for the schedule's holidaySet and
						// the current time, or when checkScheduleIsweeklyMonthlyAnytime returns
						// true. A missing schedule or scheduleobj, or a JSON error, posts nothing.
						if (!Global.trakdDB.checkHoliday(scheduleObj.
								optString("holidaySet"),onnotificationdate)
								|| Global.checkScheduleIsweeklyMonthlyAnytime(scheduleObj))
						{
							notificationManager.notify(notificationId, notification);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else{

			notificationManager.notify(notificationId, notification);
		}

		try {
			Global.trakdDB.deleteIssueNotification("" +notificationId );
		} catch (Exception e) {

		}
	}

	public String getApikey() {
		return mcontect.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE).
				getString("apikey", "no");
	}

}
