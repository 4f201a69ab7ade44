package com.velranex.trackd;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velranex.trackd.Activities.PinPhoneLogin;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * What the job tests share: the stand-in server on this machine's default backend address, waiting
 * for the app's background calls, the screens it opens, and a log-in through the login screen.
 */
public final class TestSupport {

    private TestSupport() {
    }

    static {
        // Retrofit hands its replies to the main thread only when it sees Android's VM name; on
        // this JVM it would call back on OkHttp's threads, where the app's LiveData refuses them.
        // Its platform is picked once, so it is picked here as on a device.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, TestSupport.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Starts the stand-in backend on the address the app uses by default; stop it after the class. */
    public static StandInServer startServer() {
        freshProcess();
        return StandInServer.start(8765);
    }

    /** App threads still waiting after a 10 s join, such as a preferences write cut off at a test's end. */
    private static final java.util.Set<Thread> stuck = new java.util.HashSet<>();

    /**
     * The app as in a new process: Robolectric keeps static fields from test to test, so the
     * app's singletons are dropped: the database helper, the job enqueuers (which keep the previous
     * test's JobScheduler), the Realm instance, and the one HTTP client with the requests an earlier
     * test left in flight (their replies would reach this test's screens and settings), and the
     * flags of the screen the previous test's user stayed on (site chooser, attendance) or of a
     * dashboard load it left half done (which would stop every later dashboard from loading). The
     * threads the previous test's app started are let finish first (one found stuck is not waited
     * on again), and what they posted to the main thread is dropped: a screen of that test would
     * point Global back at it.
     */
    public static void freshProcess() {
        try {
            for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                if (t.getKey() != Thread.currentThread() && !stuck.contains(t.getKey()) && java.util.Arrays.stream(t.getValue())
                        .anyMatch(f -> f.getClassName().startsWith("com.velranex.trackd."))) {
                    t.getKey().join(10000);
                    if (t.getKey().isAlive()) stuck.add(t.getKey());
                }
            }
            if (Looper.getMainLooper() != null) {
                shadowOf(Looper.getMainLooper().getQueue()).reset();
            }
            java.lang.reflect.Field helper = com.velranex.trackd.Support.TrakdDB.class.getDeclaredField("sInstance");
            helper.setAccessible(true);
            helper.set(null, null);
            java.lang.reflect.Field enqueuers = androidx.core.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            enqueuers.setAccessible(true);
            ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
            com.velranex.trackd.Realm.RealmDBKt.setRealmInstance(null);
            com.velranex.trackd.Support.Global.isMultiSiteOpened = false;
            com.velranex.trackd.Support.Global.isAttendanceDashboardOpened = false;
            com.velranex.trackd.Support.Global.DashboardProcessing = false;
            java.lang.reflect.Field http = com.velranex.trackd.Support.AsyncRequestHandler.class.getDeclaredField("instance");
            http.setAccessible(true);
            Object handler = http.get(null);
            if (handler != null) {
                java.lang.reflect.Field client = handler.getClass().getDeclaredField("client");
                client.setAccessible(true);
                ((com.loopj.android.http.AsyncHttpClient) client.get(handler)).cancelAllRequests(true);
                http.set(null, null);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets the main looper's clock run with real time (the app posts delayed work) and gives the
     * app's background threads time, until the condition holds.
     */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** Waits until the activity starts another screen, then sets that screen up and returns it. */
    public static Activity next(Activity from) {
        Intent[] started = new Intent[1];
        waitFor("a screen to open from " + from.getClass().getSimpleName(),
                () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return open(started[0]);
    }

    /** Sets up the screen an intent names, as Android would when it is started. */
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Grants what the login screens ask for before they log in. */
    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Logs a seeded user in the way a user does: the phone + PIN screen, then the settings screen,
     * and returns the screen the app lands on for that user's role.
     */
    public static Activity login(String phone, String pin) {
        freshProcess();
        grantPermissions();
        Activity login = open(new Intent(RuntimeEnvironment.getApplication(), PinPhoneLogin.class));
        type(login, R.id.etMob, phone);
        type(login, R.id.etpin, pin);
        click(login, R.id.btnSubmit);
        Activity settings = next(login);
        return next(settings);
    }

    public static void type(Activity a, int id, String text) {
        EditText e = a.findViewById(id);
        assertNotNull("no field " + a.getResources().getResourceEntryName(id), e);
        e.setText(text);
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String latestToast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    public static Dialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Every text a view tree shows, to check what a user sees. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    public static String allText(View root) {
        return String.join("\n", texts(root));
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
