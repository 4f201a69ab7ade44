package com.velranex.trackd.jobs;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import com.google.firebase.messaging.RemoteMessage;
import com.velranex.trackd.Services.MyFirebaseMessagingService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the background-work tests share: delivering pushes, alarms and broadcasts the way Android
 * delivers them, running the jobs JobScheduler holds, reading notifications, and asking the
 * stand-in server what it stores.
 */
final class Background {

    static final String SERVER = "http://127.0.0.1:8765/api/v5/";
    /** Where the stand-in keeps files (its Store.blobUrl). */
    static final String BLOBS = "http://127.0.0.1:8765/blob/harbour/";

    private Background() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---------------------------------------------------------------- pushes and notifications

    /** A push with this data payload (key, value, key, value ...) reaching the app's messaging service. */
    static void push(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        idle();
    }

    static NotificationManager notificationManager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static List<Notification> notifications() {
        return shadowOf(notificationManager()).getAllNotifications();
    }

    static String title(Notification n) {
        CharSequence t = n.extras.getCharSequence(Notification.EXTRA_TITLE);
        return t == null ? null : t.toString();
    }

    static String text(Notification n) {
        CharSequence t = n.extras.getCharSequence(Notification.EXTRA_TEXT);
        return t == null ? null : t.toString();
    }

    /** The shown notification with this title, or null. */
    static Notification notification(String title) {
        for (Notification n : notifications()) {
            if (title.equals(title(n))) {
                return n;
            }
        }
        return null;
    }

    /** The intent the notification's tap (or action) starts. */
    static Intent opens(PendingIntent pendingIntent) {
        return shadowOf(pendingIntent).getSavedIntent();
    }

    static String screen(PendingIntent pendingIntent) {
        return opens(pendingIntent).getComponent().getClassName();
    }

    /** The broadcasts the app sent that carry this extra. */
    static List<Intent> broadcastsWith(String extra) {
        List<Intent> out = new ArrayList<>();
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if (i.hasExtra(extra)) {
                out.add(i);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- alarms, receivers, jobs

    static AlarmManager alarmManager() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    /** The alarms set for this receiver or service. */
    static List<ScheduledAlarm> alarmsFor(Class<?> target) {
        List<ScheduledAlarm> out = new ArrayList<>();
        for (ScheduledAlarm a : shadowOf(alarmManager()).getScheduledAlarms()) {
            if (a.operation != null && opens(a.operation).getComponent() != null
                    && opens(a.operation).getComponent().getClassName().equals(target.getName())) {
                out.add(a);
            }
        }
        return out;
    }

    static ScheduledAlarm alarmFor(Class<?> target) {
        List<ScheduledAlarm> alarms = alarmsFor(target);
        assertNotNull("no alarm for " + target.getSimpleName(), alarms.isEmpty() ? null : alarms.get(0));
        return alarms.get(0);
    }

    /** Sends a broadcast PendingIntent as Android does when it fires: the named receiver gets its intent. */
    static void fire(PendingIntent pendingIntent) {
        deliver(opens(pendingIntent));
    }

    /** An explicit broadcast reaching the receiver it names. */
    static void deliver(Intent intent) {
        try {
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(intent.getComponent().getClassName())
                    .getDeclaredConstructor().newInstance();
            receiver.onReceive(app(), new Intent(intent));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    static JobScheduler jobScheduler() {
        return (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /** The services of the jobs waiting in JobScheduler. */
    static List<String> pendingJobs() {
        List<String> out = new ArrayList<>();
        for (JobInfo job : jobScheduler().getAllPendingJobs()) {
            out.add(job.getService().getClassName());
        }
        return out;
    }

    /**
     * Runs the waiting jobs as JobScheduler does, each in its service's onHandleWork, until none
     * is left (a job may enqueue the next one).
     */
    static void runJobs() {
        for (int round = 0; round < 10 && !jobScheduler().getAllPendingJobs().isEmpty(); round++) {
            for (JobInfo job : new ArrayList<>(jobScheduler().getAllPendingJobs())) {
                jobScheduler().cancel(job.getId());
                try {
                    Class<?> cls = Class.forName(job.getService().getClassName());
                    JobIntentService service = (JobIntentService) Robolectric.buildService(cls.asSubclass(JobIntentService.class)).create().get();
                    Method work = cls.getDeclaredMethod("onHandleWork", Intent.class);
                    work.setAccessible(true);
                    work.invoke(service, new Intent(app(), cls));
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
                idle();
            }
        }
    }

    // ---------------------------------------------------------------- the stand-in server

    /** A POST to the stand-in server, as another user's phone or the web console sends it. */
    static JSONObject post(String path, JSONObject body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = c.getResponseCode();
            try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Logs a seeded user in on the server and returns the API key their phone would hold. */
    static String apiKey(String phone, String pin) {
        try {
            return post("LoginLink", new JSONObject().put("username", phone).put("pin", pin).put("isd", "+91"))
                    .getString("apiKey");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static JSONObject as(String apiKey, String path, Object... keyValues) {
        try {
            JSONObject body = new JSONObject().put("apiKey", apiKey);
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                body.put((String) keyValues[i], keyValues[i + 1]);
            }
            return post(path, body);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static byte[] download(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
