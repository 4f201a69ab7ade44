/*
 * Posts a notification handed over ready-built in the broadcast intent, but only while a login API
 * key is stored.
 */
package com.velranex.trackd.Receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AttendanceReceiver extends BroadcastReceiver {
    Context mcontect;
    @Override
    public void onReceive(Context context, Intent intent) {
        // getApikey reads preferences through this saved context, so it must be set before that
        // call.
        mcontect = context;
        if(getApikey().matches("no"))
            return;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra("notification");
        // A missing id extra falls back to 0.
        int notificationId = intent.getIntExtra("notificationid", 0);
        notificationManager.notify(notificationId, notification);
    }

    public String getApikey() {
        return mcontect.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE).getString("apikey","no");
    }
}
