/*
 * Application subclass that sets up process-wide services once at startup: the map SDK, the Realm
 * database and an analytics tracker that other code reads through static accessors. It also offers
 * a helper that stores a preference flag and a main-thread check.
 */
package com.velranex.trackd.Support;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.StrictMode;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.huawei.hms.maps.MapsInitializer;
import com.velranex.trackd.Realm.RealmDBKt;

public class Trakd extends Application {

    private static GoogleAnalytics analytics;
    private static Tracker tracker;
    String MAPVIEW_BUNDLE_KEY="YOUR_MAPS_API_KEY";


    /**
     * Returns null until onCreate has run, since the field is only assigned there.
     */
    public static GoogleAnalytics analytics() {
        return analytics;
    }

    public static Tracker tracker() {
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MapsInitializer.initialize(this);
        MapsInitializer.setApiKey(MAPVIEW_BUNDLE_KEY);
        RealmDBKt.initRealm(this);

        // A VM policy built with no detection options turns on no VM-level StrictMode checks or
        // penalties.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());
        analytics = GoogleAnalytics.getInstance(this);
        analytics.setAppOptOut(false);
        tracker = analytics.newTracker("YOUR_ANALYTICS_TRACKING_ID");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);

    }

    private void invokeLogActivity() {
        savePreferences(false);
    }

    public void savePreferences(boolean done) {
        Global g = new Global(getApplicationContext());
        SharedPreferences.Editor prefsEditor = g.appPref.edit();

        String didUserLeft = "no";
        prefsEditor.putString("didUserLeft", didUserLeft);
        // commit writes synchronously and blocks until the value is stored.
        prefsEditor.commit();
    }
    public boolean isUIThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

}
