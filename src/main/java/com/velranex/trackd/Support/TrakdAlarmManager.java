/*
 * Schedules and cancels a repeating wall-clock alarm that drives background syncing, and posts a
 * tap-to-open tracking notification. Below API 26 the alarm starts SyncService directly; from API
 * 26 it fires a broadcast to JobIntentServiceReceiver instead. StopSyncService rebuilds a
 * PendingIntent with the same request code and target class so AlarmManager can match and cancel
 * the alarm set by syncServiceStarter, so the two must stay in step if either changes.
 */
package com.velranex.trackd.Support;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.velranex.trackd.Activities.PinPhoneLogin;
import com.velranex.trackd.R;
import com.velranex.trackd.Services.SyncService;
import com.velranex.trackd.ServicesJobIntent.ReceiversJobIntent.JobIntentServiceReceiver;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TrakdAlarmManager {
    AlarmManager syncalarm;
    PendingIntent syncpintent;

    AlarmManager usertrackalarm;
    PendingIntent usertrackpintent;

    AlarmManager shiftalarm;
    PendingIntent shiftintent;

    /**
     * Sync period in minutes; 30 becomes 30*60*1000 = 1,800,000 ms when passed to setRepeating.
     */
    Integer SyncInterval=30;
    Integer userTackInterval=10;
    Integer shiftNotifyInterval=15;
    public TrakdAlarmManager() {
    }


    public void syncServiceStarter(Context context){
        try{
            Calendar start = new GregorianCalendar();
            start.setTimeInMillis(System.currentTimeMillis());

            Calendar calendarR =new GregorianCalendar();

            // The days added here are replaced by the DATE, MONTH and YEAR set below, so calendarR
            // ends equal to start and the first alarm is due at the current moment.
            calendarR.add(Calendar.DAY_OF_YEAR,start.get(Calendar.DAY_OF_YEAR));
            calendarR.set(Calendar.HOUR_OF_DAY,start.get(Calendar.HOUR_OF_DAY));
            calendarR.set(Calendar.MINUTE,start.get(Calendar.MINUTE));
            calendarR.set(Calendar.SECOND,start.get(Calendar.SECOND));
            calendarR.set(Calendar.MILLISECOND,start.get(Calendar.MILLISECOND));
            calendarR.set(Calendar.DATE,start.get(Calendar.DATE));
            calendarR.set(Calendar.MONTH,start.get(Calendar.MONTH));
            calendarR.set(Calendar.YEAR,start.get(Calendar.YEAR));
            if (Build.VERSION.SDK_INT  < 26) {
                Intent implicitintent = new Intent(context, SyncService.class);

                syncalarm = ( AlarmManager ) context.getSystemService ( Context.ALARM_SERVICE );

                syncpintent = PendingIntent.getService(context, 0, implicitintent, 0);

                // RTC uses wall-clock time and does not wake a sleeping device; a due alarm is
                // delivered when the device next wakes.
                syncalarm.setRepeating(AlarmManager.RTC,calendarR.getTimeInMillis(), SyncInterval*60*1000,syncpintent);
            }
            else{
                Intent implicitintent = new Intent(context,JobIntentServiceReceiver.class);

                syncalarm = ( AlarmManager ) context.getSystemService ( Context.ALARM_SERVICE );

                // Calling the starter again yields a matching PendingIntent, and AlarmManager
                // replaces the alarm that used it instead of adding another.
                syncpintent = PendingIntent.getBroadcast(context, 0, implicitintent, PendingIntent.FLAG_UPDATE_CURRENT);

                syncalarm.setRepeating(AlarmManager.RTC,calendarR.getTimeInMillis(), SyncInterval*60*1000,syncpintent);
            }

        }
        catch(Exception wqn){
            wqn.printStackTrace();
        }
    }

    public void StopSyncService(Context context){
        try{
            if (Build.VERSION.SDK_INT  < 26) {
                Log.e("stopped syncing", "Sync Service Stopped");
                syncalarm = ( AlarmManager ) context.getSystemService ( Context.ALARM_SERVICE );

                syncpintent = PendingIntent.getService(context, 0, new Intent(context, SyncService.class), 0);
                syncalarm.cancel(syncpintent);
            }
            else{
                Log.e("stopped syncing", "Sync Service Stopped");
                syncalarm = ( AlarmManager ) context.getSystemService ( Context.ALARM_SERVICE );
                // Flags do not take part in PendingIntent matching, so 0 here still finds the one
                // created with FLAG_UPDATE_CURRENT.
                syncpintent = PendingIntent.getBroadcast(context, 0,new Intent(context,JobIntentServiceReceiver.class), 0);
                syncalarm.cancel(syncpintent);
            }

        }
        catch(Exception wqn){
            wqn.printStackTrace();
        }
    }


    public void genTrackingNotification(Context context, String message) {

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 3 and notification id 3 are fixed, so each call replaces the previous
        // tracking notification instead of stacking new ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 3,
                new Intent(context, PinPhoneLogin.class),
                PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle("Trakd Field App Traking").setContentText(message)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        builder.setContentIntent(pendingIntent);
        // Tapping opens PinPhoneLogin and dismisses the notification.
        builder.setAutoCancel(true);
        Notification notification = builder.build();
        manager.notify(3, notification);
    }

}
