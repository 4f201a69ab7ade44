package com.velranex.trackd.Services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.velranex.trackd.Activities.PinPhoneLogin;
import com.velranex.trackd.R;

/**
 * IntentService that hands each intent to notifyUser on a worker thread.
 */
public class shiftNotifyService extends IntentService {

    public shiftNotifyService()
    {
        super("Shift Notify Service");
    }
    
	@Override
	protected void onHandleIntent(Intent intent) {
		notifyUser(intent);
	}

	private void notifyUser(Intent intent)
	{
	}

			
	
	 private void NotifyShify(String header, String body)
	 {
		  NotificationManager mNotifyManager =(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

		  PendingIntent pendingIntent = null;

			Intent iintent =new Intent(this,PinPhoneLogin.class);
		
			// Tapping opens PinPhoneLogin as the only activity of a new task.
			iintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// Id 689 is used for both the request code and the notification, so a new shift notice
			// replaces the previous one.
			pendingIntent =  PendingIntent.getActivity(this, 689, iintent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
			.setContentTitle(header)
			.setContentText(body)
			.setTicker(body)
			.setPriority(Notification.PRIORITY_MAX);
			mBuilder.setContentIntent(pendingIntent);

			mBuilder.setSmallIcon(R.drawable.notification_icon);

			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
				mBuilder.setSmallIcon(R.drawable.notification_icon);
			}
			  mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
			  mBuilder.setContentText(body);
			  mBuilder.setAutoCancel(true);
			  mNotifyManager.notify(689, mBuilder.build());


	 }

	
	public SharedPreferences getShiftPref() {
		return getSharedPreferences("Shift", MODE_PRIVATE);
	}
}
