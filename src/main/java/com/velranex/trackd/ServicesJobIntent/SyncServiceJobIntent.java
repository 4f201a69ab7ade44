package com.velranex.trackd.ServicesJobIntent;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.velranex.trackd.Services.SyncService;

/**
 * Android 8+ twin of SyncService, enqueued by Global.StartServiceAccordingly. It runs the same
 * upload pass, SyncService.syncOfflineData.
 */
public class SyncServiceJobIntent extends JobIntentService {

    /**
     * Unique identifier to our job service
     * Note: This should be unique among all
     * the Job Services of the app.
     */
    static final int JOB_ID = 1990;

    /**
     * A convenience/helper method which gets called
     * from activity/fragment to enqueue work
     * to this service.
     * @param context
     * @param work
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, SyncServiceJobIntent.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        SyncService.syncOfflineData(this);
    }
}
