/*
 * Service that, for each intent it receives, builds a Global bound to itself and then calls
 * SyncAppSettings on its worker thread. It also offers two helpers: the installed version name and
 * the API key saved at login.
 */
package com.velranex.trackd.Services;

import android.app.IntentService;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.TrakdDB;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class AppSettingsService extends IntentService {

    public static TrakdDB trakdDB;
    private SharedPreferences prefs;
    private SharedPreferences CustomSettings;
    Global global;
    Boolean fromGcm = false;
    ProgressDialog mProgressDialog;
    Handler mhandler;

    public AppSettingsService() {
        super("SettingsService");


    }

    @Override
    protected void onHandleIntent(Intent intent) {

        global = new Global(this);
        SyncAppSettings();
    }

    public void SyncAppSettings()
    {

    }


    /**
     * Returns null when the package manager cannot find this app's own package, so callers must
     * handle a null version.
     */
    public String getVersionName() {
        String version = null;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public String getApikey() {
        // A local preferences object is used here rather than the prefs field; a missing apikey
        // yields the literal "no", not null.
        SharedPreferences prefs = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
        String key = prefs.getString("apikey", "no");
        return key;
    }


}
