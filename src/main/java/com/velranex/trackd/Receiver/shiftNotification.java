/*
 * Posts shift-related notifications sent ready-built in the intent, reading the Shift and
 * LoginPrefs preference files directly, and does nothing without a stored API key. A shifttype
 * extra of "stopShiftNotify" marks a reminder, which is shown only while the stored shifttype is
 * "1". Any other extra value ends the shift locally: it clears the stored shift type and the start
 * and stop time, latitude, longitude and tag code, then shows the notification. On Android O and
 * later, both paths create the high-importance channel "1001" before posting.
 */
package com.velranex.trackd.Receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

import com.velranex.trackd.R;

public class shiftNotification extends BroadcastReceiver {
	public static String SHIFTTYPE = "shifttype";
	public static String NOTIFICATION = "notification";
	public static String NOTIFICATION_ID = "notification_id";

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (!getLoginPref(context).getString("apikey", "no").matches("no")) {
			String shiftType = getShiftPref(context).getString("shifttype",
					null);
			// matches needs the whole value to equal stopShiftNotify, since the pattern holds no
			// regex special characters.
			if (intent.getStringExtra(SHIFTTYPE).matches("stopShiftNotify")) {
				// A stored shift type that is null or anything other than "1" suppresses the
				// reminder.
				if (shiftType != null && shiftType.matches("1")) {
					NotificationManager notificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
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
						notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

						notificationManager
								.createNotificationChannel(notificationChannel);
					}
					Notification notification = intent
							.getParcelableExtra(NOTIFICATION);
					int notificationId = intent.getIntExtra(NOTIFICATION_ID, 0);
					// Reuses the id from the extras, defaulting to 0, so a later notification with
					// the same id replaces this one.
					notificationManager.notify(notificationId, notification);
				}
			} else {
				// Putting null for a key removes it from SharedPreferences. Each key goes through
				// its own editor and synchronous commit, so the removals are written one by one
				// before the notification is shown.
				getShiftPref(context).edit().putString("shifttype", null)
						.commit();
				getShiftPref(context).edit().putString("stopshifttime", null)
						.commit();
				getShiftPref(context).edit().putString("stopshiftlat", null)
						.commit();
				getShiftPref(context).edit().putString("stopshiftlng", null)
						.commit();
				getShiftPref(context).edit()
						.putString("startshifttagcode", null).commit();
				getShiftPref(context).edit().putString("startshifttime", null)
						.commit();
				getShiftPref(context).edit().putString("startshiftlat", null)
						.commit();
				getShiftPref(context).edit().putString("startshiftlng", null)
						.commit();
				getShiftPref(context).edit()
						.putString("startshifttagcode", null).commit();
				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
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
					notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

					notificationManager
							.createNotificationChannel(notificationChannel);
				}
				Notification notification = intent
						.getParcelableExtra(NOTIFICATION);
				int notificationId = intent.getIntExtra(NOTIFICATION_ID, 0);
				notificationManager.notify(notificationId, notification);

			}
		}

	}

	/**
	 * Both accessors fetch the app-private preference file by name on each call; no instance is
	 * cached.
	 */
	public SharedPreferences getShiftPref(Context context) {
		return context.getSharedPreferences("Shift", Context.MODE_PRIVATE);
	}

	public SharedPreferences getLoginPref(Context context) {
		return context.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
	}

}
