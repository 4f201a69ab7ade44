package com.velranex.trackd.ServicesJobIntent;

import android.content.Intent;

import androidx.core.app.JobIntentService;

/**
 * onHandleWork does nothing, so any work given to it finishes without effect.
 */
public class UnsyncDataNotifierJobIntent extends JobIntentService {

    @Override
    protected void onHandleWork(Intent intent) {
    }

}
