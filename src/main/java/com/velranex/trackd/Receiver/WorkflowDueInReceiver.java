/*
 * Posts a notification delivered ready-built in the broadcast extras, and skips it entirely when
 * no login API key has been stored.
 */
package com.velranex.trackd.Receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WorkflowDueInReceiver extends BroadcastReceiver {
    Context mcontect;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored first because getApikey reads preferences through this context.
        mcontect = context;
        if(getApikey().matches("no"))
            return;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra("notification");
        // Without the extra the id is 0, so such notifications replace each other.
        int notificationId = intent.getIntExtra("notificationid", 0);
        notificationManager.notify(notificationId, notification);
    }

    public String getApikey() {
        return mcontect.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE).getString("apikey","no");
    }
}
