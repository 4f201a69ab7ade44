/*
 * Checks seven local record tables for data still waiting to be sent. When any table is non-empty,
 * it either starts the sync service or, with no network, posts a notification that reopens the
 * app. onHandleWork does all of this in one pass with a fresh Global, and nothing happens when
 * every table is empty.
 */
package com.velranex.trackd.ServicesJobIntent;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

/**
 * Android 8+ twin of UnsyncDataNotifier: when records wait in the local tables, sync starts if a
 * network is up, else the user is asked to connect.
 */
public class UnsyncDataNotifierJobIntent extends JobIntentService {

    @Override
    protected void onHandleWork(Intent intent) {
        Global global = new Global(this);
        if (Global.trakdDB.getShiftData().size() != 0 || Global.trakdDB.getUserTrackdata().size() != 0 || Global.trakdDB.getMedia().size() != 0
                || Global.trakdDB.getIssueData().size() != 0 || Global.trakdDB.getBeatDataOffline().size() != 0
                || Global.trakdDB.getcomment().size() != 0 || Global.trakdDB.getissuecomment().size() != 0) {
            if (global.isNetworkAvailable()) {
                Global.StartServiceAccordingly(this);
            } else {
                // The notification opens the login entry with "openSettins" set to "true"; the
                // flags start it in a new task and clear any existing one.
                Intent iintent = Global.startLoginActivityAccordingly(this);
                iintent.putExtra("openSettins", "true");
                iintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Request code 12 and the notification id 12 below stay fixed, so each run
                // replaces the earlier notification instead of adding another, and
                // FLAG_UPDATE_CURRENT refreshes the extras of the existing PendingIntent.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 12, iintent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText("Submitted data has not been synced to the server, Please connect to the internet to sync your data to server"));
                mBuilder.setContentIntent(pendingIntent);
                mBuilder.setSmallIcon(R.drawable.notification_icon);
                mBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
                mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                mBuilder.setContentText("Please connect to the internet to sync your data to server");
                mBuilder.setAutoCancel(true);
                NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Runs before build, so whatever it sets on the builder is part of the posted
                // notification.
                Global.getNotificationcompatChannel(mNotifyManager, mBuilder);
                mNotifyManager.notify(12, mBuilder.build());
            }
        }
    }

}
