/*
 * Posts a ready-built notification from the broadcast intent when an API key is stored, then
 * deletes the stored issue-notification record under the same id.
 */
package com.velranex.trackd.Receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velranex.trackd.Support.Global;

public class ReviewPendingReceiver extends BroadcastReceiver {
    Context mcontect;
    @Override
    public void onReceive(Context context, Intent intent) {
        mcontect = context;
        if(getApikey().matches("no"))
            return;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra("notification");
        int notificationId = intent.getIntExtra("notificationid", 0);
        notificationManager.notify(notificationId, notification);
        try {
            // The id is turned into its decimal string, so 17 becomes "17". Any failure in the
            // delete is ignored, leaving the already posted notification unaffected.
            Global.trakdDB.deleteIssueNotification("" +notificationId );
        } catch (Exception e) {
        }
    }

    public String getApikey() {
        return mcontect.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE).getString("apikey","no");
    }
}
