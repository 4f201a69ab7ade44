package com.velranex.trackd.Services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Checks the local database for pending records. If any exist, sync starts when a network is up.
 * Otherwise the user gets a notification asking them to connect.
 */
public class UnsyncDataNotifier  extends IntentService {

    Global global;
    public UnsyncDataNotifier() {
        super("UnsyncDataNotifier");
    }

    /**
     * IntentService runs this on a worker thread, so the database reads do not block the UI.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        checkData();
    }

    private void checkData()
    {
         global = new Global(this);
         Global global = new Global(this);

        ArrayList<HashMap<String,String>> shiftData= Global.trakdDB.getShiftData();
        ArrayList<HashMap<String,String>> userTrackdata=  Global.trakdDB.getUserTrackdata();
        ArrayList<String> media=  Global.trakdDB.getMedia();
        ArrayList<HashMap<String,String>> issueData=  Global.trakdDB.getIssueData();
        ArrayList<HashMap<String,String>> beatDataOffline =  Global.trakdDB.getBeatDataOffline();
        ArrayList<HashMap<String,String>> comments = Global.trakdDB.getcomment();
        ArrayList<HashMap<String,String>> issueComments = Global.trakdDB.getissuecomment();
        Global.trakdDB.getIssueRead();
        // One non-empty table is enough to trigger this. Only the list sizes are checked here.
        if(shiftData.size()!=0||userTrackdata.size()!=0||media.size()!=0||issueData.size()!=0||
                beatDataOffline.size()!=0||comments.size()!=0||issueComments.size()!=0)
        {

            if(global.isNetworkAvailable())
            {
                Global.StartServiceAccordingly(this);
            }
            else
            {

                NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                PendingIntent pendingIntent = null;

                Intent iintent =Global.startLoginActivityAccordingly(this);
                iintent.putExtra("openSettins","true");
                // NEW_TASK with CLEAR_TASK opens the login screen as the only activity of a fresh
                // task. The "openSettins" extra is the string "true", not a boolean.
                iintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Id 12 for both the request code and the notification keeps this notice apart
                // from the tracking one (3). Repeated runs replace it rather than stack.
                pendingIntent =  PendingIntent.getActivity(this, 12, iintent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText("Submitted data has not been synced to the Server,Please connect to the Internet to sync your data to Server.")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText("Submitted data has not been synced to the server, Please connect to the internet to sync your data to server"));

                mBuilder.setContentIntent(pendingIntent);

                mBuilder.setSmallIcon(R.drawable.notification_icon);


                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
                    mBuilder.setSmallIcon(R.drawable.notification_icon);
                }
                mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                // This replaces the longer content text set above. The expanded view still shows
                // the BigTextStyle text.
                mBuilder.setContentText("Please connect to the internet to sync your data to server");
                mBuilder.setAutoCancel(true);
                Global.getNotificationcompatChannel(mNotifyManager, mBuilder);
                mNotifyManager.notify(12, mBuilder.build());
            }

        }
    }




}
