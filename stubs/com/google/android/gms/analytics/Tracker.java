// Stand-in for Google Play services' Tracker: records hits (screen views of started activities, uncaught exceptions)
// in the log while the app has not opted out.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";

    private final GoogleAnalytics analytics;
    private final String trackingId;
    private boolean advertisingIdCollection;
    private Thread.UncaughtExceptionHandler previousHandler;
    private Application.ActivityLifecycleCallbacks activityTracking;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    private void record(String type, String key, String value) {
        if (analytics.getAppOptOut()) {
            return;
        }
        Map<String, String> hit = new LinkedHashMap<>();
        hit.put("tid", trackingId);
        hit.put("t", type);
        hit.put(key, value);
        hit.put("adidCollection", String.valueOf(advertisingIdCollection));
        Log.i(TAG, hit.toString());
    }

    public void enableExceptionReporting(boolean enable) {
        if (enable && previousHandler == null) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            final Thread.UncaughtExceptionHandler chained = previousHandler;
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable error) {
                    record("exception", "exd", thread.getName() + ": " + error);
                    if (chained != null) {
                        chained.uncaughtException(thread, error);
                    }
                }
            });
        } else if (!enable && previousHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(previousHandler);
            previousHandler = null;
        }
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        advertisingIdCollection = enable;
    }

    public void enableAutoActivityTracking(boolean enable) {
        Application application = analytics.getApplication();
        if (enable && activityTracking == null) {
            activityTracking = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity activity) {
                    record("screenview", "cd", activity.getClass().getName());
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            };
            application.registerActivityLifecycleCallbacks(activityTracking);
        } else if (!enable && activityTracking != null) {
            application.unregisterActivityLifecycleCallbacks(activityTracking);
            activityTracking = null;
        }
    }
}
