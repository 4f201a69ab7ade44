/*
 * Job-queue work that clears the saved "SettingsParama" string set in the login preferences each
 * time it runs. Work enqueued through enqueueWork under job id 7860 reaches onHandleWork, which
 * builds a Global and calls SyncAppSettings. SyncAppSettings opens the "CustomSettings" and
 * "LoginPrefs" files into the fields, empties the set with a blocking commit, then reads the API
 * key.
 */
package com.velranex.trackd.ServicesJobIntent;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;

import androidx.core.app.JobIntentService;

import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.TrakdDB;

import java.util.HashSet;

public class AppSettingsServiceJobIntent  extends JobIntentService {
    private SharedPreferences CustomSettings;
    private SharedPreferences prefs;
    ProgressDialog mProgressDialog;
    public static TrakdDB trakdDB;
    Handler mhandler;
    Global global;
    Boolean fromGcm=false;
    /**
     * Unique identifier to our job service
     * Note: This should be unique among all
     * the Job Services of the app.
     */
    static final int JOB_ID = 7860;

    /**
     * A convenience/helper method which gets called
     * from activity/fragment to enqueue work
     * to this service.
     * @param context
     * @param work
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, AppSettingsServiceJobIntent.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        global= new Global(this);
            SyncAppSettings();

    }

    public void SyncAppSettings() {
        new Global(this);
        CustomSettings = getSharedPreferences("CustomSettings", MODE_PRIVATE);
        prefs = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
        // A Set's toString is never shorter than "[]", so this test always passes and the empty
        // set is written on every run; commit blocks until the write is stored.
        if (Global.loginPref.getStringSet("SettingsParama", new HashSet<String>()).toString().length() != 0) {
            Global.loginPref.edit().putStringSet("SettingsParama", new HashSet<String>()).commit();
        }
        getApikey();
    }

    public String getVersionName() {

        // Stays null if the package manager cannot find this app's own package, so callers may
        // receive null.
        String version = null;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public String getApikey() {
        // Returns the literal "no" when no key is stored.
        return getSharedPreferences("LoginPrefs", MODE_PRIVATE).getString("apikey", "no");
    }

}
