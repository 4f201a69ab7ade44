/*
 * Builds the side drawer menu and handles its taps, along with the logout flow. onCreateView
 * inflates the layout, fills the header from the login preferences and calls LoadMenuItems.
 * LoadMenuItems binds every row, sets its labels and decides which rows show, based on user type,
 * module preferences and whether the multi-site or attendance dashboard is open. One shared click
 * listener sends each row to its screen; most rows are guarded by a site check and finish the host
 * activity. Logout goes through checkForLogout, which looks for unsynced local data and then
 * starts a thread that runs logoutApi; that method starts removeApiKey for the local sign-out and
 * posts the server request to the main thread.
 */
package com.velranex.trackd.Menu;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.mxn.soul.flowingdrawer_core.MenuFragment;
import com.velranex.trackd.Activities.ChangePin;
import com.velranex.trackd.Activities.MultiSiteDashboard;
import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.Activities.PinPhoneLogin;
import com.velranex.trackd.Activities.SiteList;
import com.velranex.trackd.BeatPatrol.BeatLocations;
import com.velranex.trackd.Documents.Sections;
import com.velranex.trackd.Gallery.GalleryList.GalleryMain;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Issues.DashboardIssuer;
import com.velranex.trackd.Issues.IssueConversation;
import com.velranex.trackd.Issues.IssuesListActivity;
import com.velranex.trackd.MessagingNew.MainMessagespages.MessagesTabs;
import com.velranex.trackd.Notifications.NotificationSettingsActivity;
import com.velranex.trackd.R;
import com.velranex.trackd.Realm.RealmInitialiser;
import com.velranex.trackd.Receiver.ScheduleNotification;
import com.velranex.trackd.Receiver.shiftNotification;
import com.velranex.trackd.Schedules.ScheduleDashboard;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;
import com.velranex.trackd.UnsyncedDataModule.UnsyncedDataActivity;
import com.velranex.trackd.Workflow.View.NewWorkflow;
import com.velranex.trackd.reports.ReportViewActivity;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the drawer library's MenuFragment. The open and close hooks are overridden with empty
 * bodies, so the menu does no work when the drawer moves.
 */
public class NewMenuFragment extends MenuFragment {
    /**
     * Footer labels for the app version, last sync text and the two server timestamps. onResume
     * fills them rather than onCreateView, so they refresh each time the fragment comes back.
     */
    private TextView tv_version, tv_lastSync, tv_menuHead, tv_serverupdateTime, tv_settingsUpdatedTime;
    Button btnLogout;
    private TextView tvname;
    TextView tvselectsite, tvdash, tvchecklist, tvgallery, tvmsgs, tvversion, tvsupport, tvissues, tvbyid, tvbeat, tvdocs, tvpin;
    /**
     * Holds the ID lookup dialog built by showIdDialog, so that dialog's own button listeners can
     * dismiss it through this field.
     */
    Dialog dialog;
    LinearLayout menulist;

    RelativeLayout laysite, laydash, laychecklist, laygallery, laymsgs, laybyid, laybeat, laydocuments, laypin, laysupport, layVersionNew;
    RelativeLayout layissues, laynotificationSettings;
    RelativeLayout layversion;
    /**
     * Builder for the verification prompt, created on first use and reused afterwards. Each use
     * sets the title, message, view and buttons again before showing.
     */
    AlertDialog.Builder alert;
    Global global;
    /**
     * Counts taps on the footer version block. It starts at 1 and goes back to 1 on every pause
     * and resume, so all five taps must happen within one visible session.
     */
    int unsyncedClickCount = 1;
    private ImageView ivMenuUserProfilePhoto;


    ImageView ivsite, ivdash, ivchecklist, ivgallery, ivmsgs, ivissues, ivid, ivdocs, ivsupport, ivbeat, ivchangepin;

    /**
     * Maps an integer stored under selectedsite to its row layout. LoadMenuItems fills it with
     * keys 0 to 11, and any key outside that range yields null.
     */
    HashMap<Integer, RelativeLayout> map = new HashMap<>();

    /**
     * Runs the logout off the main thread and records the message for users who chose to drop
     * unsynced data. checkForLogout starts it only from the confirmation dialog's Yes button.
     */
    Thread manual_logout_unsynced = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                logoutApi("Manual Logout With Unsynched Data");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });
    /**
     * Same logout as the thread above, used when no unsynced rows were found. The two differ only
     * in the message passed to logoutApi.
     */
    Thread manual_logout = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                logoutApi("Manual Logout");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });

    /**
     * Signs out locally by overwriting the api key, site and settings-load entries with fixed
     * values, then opens PinPhoneLogin. logoutApi starts it only after reading the api key it
     * needs for the server call.
     */
    Thread removeApiKey = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                // commit writes synchronously, so these values are stored before the login
                // activity is launched a few lines below.
                Global.loginPref.edit().putString("apikey", "no").commit();
                Global.loginPref.edit().putString("Site", "nil").commit();
                Global.loginPref.edit().putString("Loadsettingsfirst", "true").commit();
                Intent intent = new Intent(getContext(), PinPhoneLogin.class);
                // NEW_TASK together with CLEAR_TASK finishes every activity in the current task
                // before PinPhoneLogin starts, so back cannot reach a signed-in screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getContext().startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached by the fragment machinery
        // itself.
        View v = inflater.inflate(R.layout.fd_fragment_menu, container, false);

        tv_version = (TextView) v.findViewById(R.id.version);
        tv_lastSync = (TextView) v.findViewById(R.id.lastSync);
        tv_serverupdateTime = (TextView) v.findViewById(R.id.serverUpdatedTime);
        tv_settingsUpdatedTime = (TextView) v.findViewById(R.id.settingUpdatedTime);
        layVersionNew = (RelativeLayout) v.findViewById(R.id.versionlayout1);
        btnLogout = (Button) v.findViewById(R.id.logoutbtn);

        menulist = (LinearLayout) v.findViewById(R.id.menulist);

        // This Global instance supplies the typefaces and dialog helpers used throughout. It must
        // exist before LoadMenuItems, which reads global.typefacenormal.
        global = new Global(getActivity());
        // The light font is loaded from assets each time the view is created. It is applied only
        // to the four footer labels.
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "FaktSoftPro-Light.ttf");
        tv_version.setTypeface(type);

        tv_lastSync.setTypeface(type);

        tv_serverupdateTime.setTypeface(type);
        tv_settingsUpdatedTime.setTypeface(type);

        tv_menuHead = (TextView) v.findViewById(R.id.tvmenuhead);

        tvname = (TextView) v.findViewById(R.id.tvname);
        tvname.setTypeface(global.typefacebold);

        LinearLayout layUserName = (LinearLayout) v.findViewById(R.id.username);


        // A missing or empty sitename shows a single space in the header instead of the stored
        // value.
        if (Global.loginPref.getString("sitename", "").isEmpty()) {
            tv_menuHead.setText(" ");
        } else {
            tv_menuHead.setText(Global.loginPref.getString("sitename", ""));
        }
        tv_menuHead.setTypeface(global.typefacebold);
        tvname.setText(Global.loginPref.getString("name", ""));

        // Runs only after menulist, layVersionNew and tv_menuHead are bound, because LoadMenuItems
        // reads all three.
        LoadMenuItems();

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkForLogout();
            }
        });

        // The fragment shows the result of the base class's setupReveal, not the raw inflated
        // view.
        return setupReveal(v);

    }

    // Code to check all the data synced or not
    public void checkForLogout() {
        // A loading dialog is shown first. Only the unsynced branch dismisses it; on the clean
        // branch it stays up while the logout thread replaces the task with the login screen.
        try {
            global.loadDialog(getActivity(), false);
            global.changeDialog(getActivity().getResources().getString(R.string.Loggingout));
            // Each of these seven lists holds rows still waiting to be sent. Logout counts as
            // clean only when every one of them is empty.
            ArrayList<HashMap<String, String>> shiftData = Global.trakdDB.getShiftData();
            ArrayList<HashMap<String, String>> userTrackdata = Global.trakdDB.getUserTrackdata();
            ArrayList<String> media = Global.trakdDB.getMedia();
            ArrayList<HashMap<String, String>> issueData = Global.trakdDB.getIssueData();
            ArrayList<HashMap<String, String>> beatDataOffline = Global.trakdDB.getBeatDataOffline();
            ArrayList<HashMap<String, String>> comments = Global.trakdDB.getcomment();
            ArrayList<HashMap<String, String>> issueComments = Global.trakdDB.getissuecomment();
            // The result of getIssueRead is discarded. deleteWordOptions runs before the decision
            // below, so word options are cleared even if the user then cancels the logout.
            Global.trakdDB.getIssueRead();
            Global.trakdDB.deleteWordOptions();
            // For example, a single offline issue comment makes issueComments non-empty, so the
            // user sees the warning dialog instead of being logged out at once.
            if (shiftData.isEmpty() && userTrackdata.isEmpty() && media.isEmpty() && issueData.isEmpty() && (beatDataOffline.isEmpty() && comments.isEmpty()) && issueComments.isEmpty()) {
                // Realm data is cleared on the calling thread before the logout thread starts, so
                // it is gone before the api key is overwritten.
                new RealmInitialiser().deleteRealmDataWithInstance();
                manual_logout.start();

            } else {
                // Hides the loading dialog so the confirmation does not appear stacked behind it.
                global.dismissAlertDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Your offline data is not yet synced. Please connect to good Internet. If logged out all unsynced submitted checklists, issues will be lost. Do you want to proceed?")
                        .setCancelable(true)
                        .setPositiveButton("Yes, Logout", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // Yes clears the Realm data the same way as the clean path, then
                                // starts the thread that tags this logout as having unsynced data.
                                new RealmInitialiser().deleteRealmDataWithInstance();
                                manual_logout_unsynced.start();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // No leaves every table and preference untouched, so the user
                                // stays signed in with the pending data.
                                dialog.cancel();
                            }
                        });
                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on one of the logout threads. It first triggers the local sign-out, then reports the
     * logout: offline it only records an analytics event, online it sends a server request
     * followed by that same event.
     */
    public void logoutApi(final String msg) {
        // Read before the local sign-out clears it.
        String apiKey = global.getApikey();
        // removeApiKey runs in parallel, so the login screen can open before the server answers.
        // Each callback below catches and ignores any exception raised while the fragment's
        // activity is gone.
        removeApiKey.start();
        if (!global.isNetworkAvailable()) {
            // With no network, no request is sent and only the analytics event carrying the given
            // message is recorded.
            global.addAnalytics("Logout", getActivity(), msg, "Newmenu fragment");

        } else {
            // The request body holds a single apiKey field, set to the key read before the local
            // sign-out.
            JSONObject json = new JSONObject();
            try {
                json.put("apiKey", apiKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // loopj answers on the thread that asks, which needs a looper; the logout threads have none.
            new Handler(Looper.getMainLooper()).post(() -> AsyncRequestHandler.getInstance().makeRequest(json, Global.formatLink(Global.logout), getActivity(), new RequestListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // Success and both failure paths record the same analytics event, so the
                        // logout is logged whatever the server replies.
                        global.addAnalytics("Logout", getActivity(), msg, "Newmenu fragment");

                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        global.addAnalytics("Logout", getActivity(), msg, "Newmenu fragment");

                        // A failure only shows a toast. The local sign-out has already started and
                        // is not undone.
                        Toast.makeText(getActivity(), "Error in contacting server", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailureThrowable(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    try {
                        global.addAnalytics("Logout", getActivity(), msg, "Newmenu fragment");
                        Toast.makeText(getActivity(), "Error in contacting server", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                }
            }));

        }
    }

    /**
     * Reads versionName from this app's own package info. It returns null only when the package
     * manager cannot find this package.
     */
    public String getVersionName() {
        String version = null;
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resetting here means that leaving the screen throws away a partial tap sequence on the
        // version block.
        unsyncedClickCount = 1;
    }

    @Override
    public void onResume() {
        super.onResume();
        unsyncedClickCount = 1;

        // lastSync is stored as ready-made text. When it has never been written, the notyetsynced
        // string is appended instead.
        tv_lastSync.setText(getResources().getString(R.string.lastsynced)
                + Global.loginPref.getString("lastSync",
                getResources().getString(R.string.notyetsynced)));


        tv_version.setText("v" + getVersionName());

        // Both timestamps default to 0 when never stored, so the labels then read "v0 / " and "0".
        Long serverTime = Global.loginPref.getLong("latestUpdateTime", 0);
        Long settingsUpdatedTime = Global.loginPref.getLong("settingsUpdatedOn", 0);


        // The two labels sit side by side, so the separator lives in the first one. A server time
        // of 42 and a settings time of 7 read "v42 / 7".
        tv_serverupdateTime.setText("v" + serverTime.toString() + " / ");
        tv_settingsUpdatedTime.setText(settingsUpdatedTime.toString());

    }

    @Override
    public void onStop() {
        super.onStop();
    }


    void changeBackground(RelativeLayout lay) {

    }


    void reset(int pos) {

    }

    /**
     * Opening or closing the drawer refreshes nothing. Rows are built when the view is created,
     * and the footer is updated on resume.
     */
    @Override
    public void onCloseMenu() {
    }

    @Override
    public void onOpenMenu() {
    }


    // ///////// CHECK IF SITE SELECTED //////////
    private boolean CheckSiteSelected() {
        // A site counts as unselected only when the stored value is "no" or missing. Any other
        // string passes, including an empty one.
        if (Global.loginPref.getString("Site", "no").equals("no")) {
            return false;
        } else {
            return true;
        }

    }


    /**
     * Full local reset. It cancels every alarm it can rebuild, deletes the reference pictures,
     * empties the database tables and preference files, then starts the login activity that Global
     * chooses. Each alarm block has its own try; a failure in a later step skips the remaining
     * steps and only dismisses the dialog.
     */
    public void deleteAllRecords(final Context ctxt) {

        try {

            try {
                // To cancel an alarm, the same PendingIntent must be rebuilt from the same
                // receiver class with the stored notifyId as request code. Extras play no part in
                // PendingIntent matching.
                ArrayList<HashMap<String, String>> res = Global.trakdDB.getAllNotifyIdsSchedules();
                if (!res.isEmpty()) {
                    for (HashMap<String, String> map : res) {

                        Intent serviceIntent = new Intent(getActivity(),
                                ScheduleNotification.class);
                        serviceIntent.putExtra(
                                ScheduleNotification.NOTIFICATION_ID,
                                Integer.parseInt(map.get("notifyId")));
                        serviceIntent
                                .putExtra(ScheduleNotification.NOTIFICATION,
                                        "notification");
                        // FLAG_UPDATE_CURRENT returns the existing matching PendingIntent if one
                        // exists. FLAG_IMMUTABLE satisfies newer Android versions, which require a
                        // mutability flag.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                                getActivity(), Integer.parseInt(map.get("notifyId")),
                                serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        // cancel on the PendingIntent invalidates that token. alarmManager.cancel
                        // then removes any alarm registered with a matching intent.
                        pendingIntent.cancel();

                        AlarmManager alarmManager = (AlarmManager) getActivity()
                                .getSystemService(Context.ALARM_SERVICE);
                        alarmManager.cancel(pendingIntent);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Issue alarms go to the same receiver but take their request code from the
                // notificationId column instead.
                ArrayList<HashMap<String, String>> res = Global.trakdDB.getAllIssueNotifyIds();
                if (!res.isEmpty()) {
                    for (HashMap<String, String> map : res) {

                        Intent serviceIntent = new Intent(getActivity(),
                                ScheduleNotification.class);
                        serviceIntent.putExtra(
                                ScheduleNotification.NOTIFICATION_ID,
                                Integer.parseInt(map.get("notificationId")));
                        serviceIntent
                                .putExtra(ScheduleNotification.NOTIFICATION,
                                        "notification");
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                                getActivity(), Integer.parseInt(map.get("notificationId")),
                                serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        pendingIntent.cancel();

                        AlarmManager alarmManager = (AlarmManager) getActivity()
                                .getSystemService(Context.ALARM_SERVICE);
                        alarmManager.cancel(pendingIntent);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reference pictures sit in a subfolder, named by the refPics string, of the app's
            // external Pictures directory. If getExternalFilesDir returns null, toString throws
            // and control jumps to the outer catch.
            String folderPath = getActivity()
                    .getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                    .toString()
                    + "/" + ctxt.getString(R.string.refPics);

            File directory = new File(folderPath);
            // listFiles returns null when the folder does not exist, and the check below treats
            // that the same as an empty folder.
            File[] files = directory.listFiles();

            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    File file = new File(files[i].getAbsolutePath());
                    // Only direct children are removed. File.delete fails on a non-empty
                    // subfolder, and its result is not checked.
                    file.delete();
                }
            }

            try {
                // The shift alarm ids are read from shiftPref, which is cleared further down, so
                // these reads must stay before that clear. 12 and 13 are the fallbacks when no id
                // was saved.
                int statNotifyId = Global.shiftPref
                        .getInt("startShiftNotify", 12);
                Intent serviceIntent = new Intent(getActivity(),
                        shiftNotification.class);
                // For cancellation, only the receiver class and the request code identify the
                // alarm; these extras do not affect the match.
                serviceIntent.putExtra(shiftNotification.NOTIFICATION_ID,
                        "454");
                serviceIntent.putExtra(shiftNotification.NOTIFICATION,
                        "notify");
                serviceIntent.putExtra(shiftNotification.SHIFTTYPE,
                        "statshiftnotify");
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        getActivity(), statNotifyId, serviceIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                pendingIntent.cancel();

                AlarmManager alarmManager = (AlarmManager) getActivity()
                        .getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                int stopNotifyId = Global.shiftPref.getInt(
                        "stopShiftNotify", 13);
                Intent serviceIntent = new Intent(getActivity(),
                        shiftNotification.class);
                serviceIntent.putExtra(shiftNotification.NOTIFICATION_ID,
                        "454");
                serviceIntent.putExtra(shiftNotification.NOTIFICATION,
                        "notify");
                serviceIntent.putExtra(shiftNotification.SHIFTTYPE,
                        "stopshiftnotify");
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        getActivity(), stopNotifyId, serviceIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                pendingIntent.cancel();

                AlarmManager alarmManager = (AlarmManager) getActivity()
                        .getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Tables are emptied only after the alarm loops, because those loops read their
            // notification ids from these tables.
            Global.trakdDB.deleteAllSchedules();

            Global.trakdDB.deleteAllLocations();

            Global.trakdDB.deleteAllDepartment();

            Global.trakdDB.deleteAllRefImage();

            Global.trakdDB.deleteAllUserTrackData();

            Global.trakdDB.deleteAllOnlineSynchedData();

            Global.trakdDB.deleteSlots();

            Global.trakdDB.deleteserversubmittedreportsnew();

            Global.trakdDB.deleteAllcomment();

            Global.trakdDB.deleteAllIssuecomment();

            Global.trakdDB.deleteAllissueData();
            Global.trakdDB.deleteAllIssueNotifications();
            Global.trakdDB.deleteresponses();
            Global.trakdDB.deletemessages();
            Global.trakdDB.deleteAllMsgusers();
            Global.trakdDB.deleteAllPermsCurrentUser();
            Global.trakdDB.deleteLargeMedia();

            Global.trakdDB.deleteAllSites();

            Global.trakdDB.deleteAllreporttypes();

            Global.trakdDB.deleteAllUsers();

            Global.trakdDB.deleteSiteGroups();

            Global.trakdDB.deleteMultisitedata();


            // commit rather than apply, so each preference file is written to disk before the
            // login activity starts.
            Global.appPref.edit().clear().commit();
            Global.trakingPref.edit().clear().commit();
            Global.loginPref.edit().clear().commit();
            Global.shiftPref.edit().clear().commit();
            Global.modulePrefs.edit().clear().commit();

            Global.deleteReportIds();

            // The department filter lives in its own preferences file, so it needs a separate
            // clear.
            getActivity().getSharedPreferences("DEPTFILTER", Context.MODE_PRIVATE).edit().clear().commit();

            global.dismissAlertDialog();

            // NEW_TASK with CLEAR_TASK drops the whole current task, so back from the login screen
            // cannot reach signed-in screens.
            Intent logoutIntent = Global.startLoginActivityAccordingly(getActivity());
            logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            ctxt.startActivity(logoutIntent);


        } catch (Exception e) {
            // On failure, the dialog is closed and the user stays on the current screen with
            // whatever had already been deleted.
            global.dismissAlertDialog();
            e.printStackTrace();

        }

    }

    /**
     * Binds every row, icon and label under menulist, wires them to the shared ClickListener and
     * applies the visibility rules. Rows that no rule touches keep the visibility set in the
     * layout.
     */
    public void LoadMenuItems() {

        // /// INITIALISE TEXTVIEWS ///////////
        tvselectsite = (TextView) menulist.findViewById(R.id.tvselectsite);
        tvdash = (TextView) menulist.findViewById(R.id.tvdash);
        tvchecklist = (TextView) menulist.findViewById(R.id.tvchecklist);
        tvgallery = (TextView) menulist.findViewById(R.id.tvgallery);
        tvmsgs = (TextView) menulist.findViewById(R.id.tvmsgs);


        tvissues = (TextView) menulist.findViewById(R.id.tvissues);
        tvbyid = (TextView) menulist.findViewById(R.id.tvbyid);
        tvbeat = (TextView) menulist.findViewById(R.id.tvbeat);
        tvdocs = (TextView) menulist.findViewById(R.id.tvdocs);
        tvpin = (TextView) menulist.findViewById(R.id.tvpin);
        tvversion = (TextView) menulist.findViewById(R.id.tvversion);
        tvsupport = (TextView) menulist.findViewById(R.id.tvsupport);

        // //////////INITIALISE LAYOUTS ///////////
        laysite = (RelativeLayout) menulist.findViewById(R.id.laysite);
        laydash = (RelativeLayout) menulist.findViewById(R.id.laydash);
        // A few ids come from the other R class in the build. The switch in ClickListener matches
        // these rows by the same ids, so both places must change together.
        laychecklist = (RelativeLayout) menulist.findViewById(com.pazoinc.app.R.id.laychecklist);
        laygallery = (RelativeLayout) menulist.findViewById(R.id.laygallery);
        laymsgs = (RelativeLayout) menulist.findViewById(com.pazoinc.app.R.id.laymsgs);

        layissues = (RelativeLayout) menulist.findViewById(com.pazoinc.app.R.id.layissues);
        laybyid = (RelativeLayout) menulist.findViewById(R.id.laybyid);
        laybeat = (RelativeLayout) menulist.findViewById(R.id.laybeat);
        laydocuments = (RelativeLayout) menulist.findViewById(R.id.laydocuments);
        laypin = (RelativeLayout) menulist.findViewById(R.id.laypin);
        laysupport = (RelativeLayout) menulist.findViewById(R.id.laysupport);
        layversion = (RelativeLayout) menulist.findViewById(R.id.layversion);
        laynotificationSettings = (RelativeLayout) menulist.findViewById(R.id.laynotificationSettings);

        // /// INITIALISE IMAGEVIEWS /////////
        ivsite = (ImageView) menulist.findViewById(R.id.ivsite);
        ivdash = (ImageView) menulist.findViewById(R.id.ivdash);
        ivchecklist = (ImageView) menulist.findViewById(R.id.ivchecklist);
        ivgallery = (ImageView) menulist.findViewById(R.id.ivgallery);
        ivmsgs = (ImageView) menulist.findViewById(R.id.ivmsgs);

        ivissues = (ImageView) menulist.findViewById(R.id.ivissues);
        ivid = (ImageView) menulist.findViewById(R.id.ivid);
        ivdocs = (ImageView) menulist.findViewById(R.id.ivdocs);
        ivbeat = (ImageView) menulist.findViewById(R.id.ivbeat);
        ivchangepin = (ImageView) menulist.findViewById(R.id.ivchangepin);
        ivsupport = (ImageView) menulist.findViewById(R.id.ivsupport);

        // ///////////// SET FONTS ////////////////
        tvselectsite.setTypeface(global.typefacenormal);
        tvdash.setTypeface(global.typefacenormal);
        tvchecklist.setTypeface(global.typefacenormal);
        tvgallery.setTypeface(global.typefacenormal);
        tvmsgs.setTypeface(global.typefacenormal);

        tvissues.setTypeface(global.typefacenormal);
        tvbyid.setTypeface(global.typefacenormal);
        tvbeat.setTypeface(global.typefacenormal);
        tvdocs.setTypeface(global.typefacenormal);
        tvpin.setTypeface(global.typefacenormal);


        tvsupport.setTypeface(global.typefacenormal);
        tvversion.setTypeface(global.typefacenormal);

        // ////////////////// SET CLICK LISTENER /////////////
        laysite.setOnClickListener(ClickListener);
        laydash.setOnClickListener(ClickListener);
        laychecklist.setOnClickListener(ClickListener);
        laygallery.setOnClickListener(ClickListener);
        laymsgs.setOnClickListener(ClickListener);
        layissues.setOnClickListener(ClickListener);
        laybyid.setOnClickListener(ClickListener);
        laybeat.setOnClickListener(ClickListener);
        laydocuments.setOnClickListener(ClickListener);
        laypin.setOnClickListener(ClickListener);
        laysupport.setOnClickListener(ClickListener);
        layversion.setOnClickListener(ClickListener);
        laynotificationSettings.setOnClickListener(ClickListener);
        // The footer version block is wired to the same listener, where it drives the tap count
        // for the unsynced data screen.
        layVersionNew.setOnClickListener(ClickListener);


        // The key here is looked up with the integer stored under selectedsite when the menu is
        // rebuilt.
        map.put(0, laysite);
        map.put(1, laydash);
        map.put(2, laychecklist);
        map.put(3, laygallery);
        map.put(4, laymsgs);
        map.put(5, layissues);
        map.put(6, laybyid);
        map.put(7, laybeat);
        map.put(8, laydocuments);
        map.put(9, laypin);
        map.put(10, laysupport);
        map.put(11, laynotificationSettings);

        // ///////////// SET ALL THE TEXTS ///////////
        String issuesText = Global.globalization(getResources().getString(R.string.Issues));
        // Upper-cases only the first character of the translated word, so "issues" becomes
        // "Issues". An empty string is returned unchanged, since substring would throw on it.
        String issuesupper = issuesText.isEmpty() ? issuesText : issuesText.substring(0, 1).toUpperCase() + issuesText.substring(1);

        // Select_Site is a format string, and the translated word for Site fills its placeholder.
        tvselectsite.setText(String.format(getResources().getString(R.string.Select_Site), Global.globalization("Site")));
        tvchecklist.setText(String.format("%s", Global.globalization("Schedules")));
        tvissues.setText(String.format("%s", issuesupper));
        tvbyid.setText(String.format(getResources().getString(R.string.searchbyid)));
        tvmsgs.setText(String.format("%s", Global.globalization("Messages")));
        tvdocs.setText(String.format("%s", Global.globalization(getResources().getString(R.string.Documents))));

        // This branch covers normal single-site mode. The else branch handles the multi-site and
        // attendance dashboards.
        if (Global.isMultiSiteOpened == false && Global.isAttendanceDashboardOpened == false) {
            try {
                // When the stored usertype is "true", the dashboard is the only site row kept
                // visible. The same value later sends the dashboard tap to DashboardIssuer.
                if (Global.loginPref.getString("usertype", "nil").equals("true")) {
                    laydash.setVisibility(View.VISIBLE);
                    laychecklist.setVisibility(View.GONE);
                    laygallery.setVisibility(View.GONE);
                    laymsgs.setVisibility(View.GONE);

                    layissues.setVisibility(View.GONE);
                    laybyid.setVisibility(View.GONE);
                    laybeat.setVisibility(View.GONE);
                    laydocuments.setVisibility(View.GONE);

                }

                // checkForAppUpdate returns 1 when the stored appVersion is newer than the
                // installed one. Only then does the update row show, with text such as "V8.3
                // available for update".
                if (checkForAppUpdate() == 0) {
                    layversion.setVisibility(View.GONE);
                } else {
                    layversion.setVisibility(View.VISIBLE);
                    tvversion.setText("V" + Global.loginPref.getString("appVersion", "8.0") + " available for update");
                }

            } catch (Exception ex) {
                // A non-numeric version part makes parseInt throw inside checkForAppUpdate. The
                // update row is then left as the layout set it.
                ex.printStackTrace();
            }

            // Messages show only when the communication module is "1" or unset and the usertype is
            // not "true".
            if (Global.modulePrefs.getString("communication", "1").equals("1")) {
                if (Global.loginPref.getString("usertype", "nil").equals("true")) {
                    laymsgs.setVisibility(View.GONE);
                } else {
                    laymsgs.setVisibility(View.VISIBLE);
                }

            } else {
                laymsgs.setVisibility(View.GONE);
            }

            if (Global.modulePrefs.getString("beat", "1").equals("1")) {
                if (Global.loginPref.getString("usertype", "nil").equals("true")) {
                    laybeat.setVisibility(View.GONE);
                } else {
                    laybeat.setVisibility(View.GONE);
                }

            } else {
                laybeat.setVisibility(View.GONE);
            }

            // This agency flag sets the final visibility of the beat row, whatever the module
            // preference above decided.
            if (SupportMethods.isBeatAndWorkShiftEnabledInAgency("enableBeatNew")) {
                laybeat.setVisibility(View.VISIBLE);
            } else {
                laybeat.setVisibility(View.GONE);
            }

            try {
                // Only users with exactly one site id go through this rule: the site row shows for
                // the four admin and viewer types and hides for everyone else. With zero or
                // several sites, its visibility is left unchanged.
                if (Global.trakdDB.getcurrentuserSiteIds().length() == 1) {
                    String currentusertype = Global.loginPref.getString("usertype", "nil");
                    if (currentusertype.equals("siteadmin") || currentusertype.equals("siteadminfielduser") || currentusertype.equals("viewer") || currentusertype.equals("fieldviewer")) {
                        laysite.setVisibility(View.VISIBLE);
                    } else {
                        laysite.setVisibility(View.GONE);
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // 786 is the default returned when no row was ever stored. Any other value is handed
            // to changeBackground through the map.
            int selectedmenu = Global.loginPref.getInt("selectedsite", 786);
            if (selectedmenu != 786) {
                changeBackground(map.get(selectedmenu));
            }


        } else {


            // Inside the multi-site dashboard, every row listed here is hidden and the header is
            // blanked.
            if (Global.isMultiSiteOpened) {


                tv_menuHead.setText(" ");
                laydash.setVisibility(View.GONE);
                laychecklist.setVisibility(View.GONE);
                laygallery.setVisibility(View.GONE);
                laymsgs.setVisibility(View.GONE);

                layissues.setVisibility(View.GONE);
                laybyid.setVisibility(View.GONE);
                laybeat.setVisibility(View.GONE);
                laydocuments.setVisibility(View.GONE);
                laysite.setVisibility(View.GONE);
                laypin.setVisibility(View.GONE);

                laysupport.setVisibility(View.GONE);

                laynotificationSettings.setVisibility(View.GONE);
                layversion.setVisibility(View.GONE);


            } else {
                // In the attendance dashboard, only the dashboard, site, change pin and
                // notification settings rows stay visible.
                laydash.setVisibility(View.VISIBLE);
                laychecklist.setVisibility(View.GONE);
                laygallery.setVisibility(View.GONE);
                laymsgs.setVisibility(View.GONE);

                layissues.setVisibility(View.GONE);
                laybyid.setVisibility(View.GONE);
                laybeat.setVisibility(View.GONE);
                laydocuments.setVisibility(View.GONE);
                laysite.setVisibility(View.VISIBLE);
                laypin.setVisibility(View.VISIBLE);

                laysupport.setVisibility(View.GONE);

                laynotificationSettings.setVisibility(View.VISIBLE);
                layversion.setVisibility(View.GONE);


            }


        }


    }

    /**
     * Compares the dotted version stored under appVersion with the installed versionName, part by
     * part as integers. The loop runs over the stored version's parts and pads the installed list
     * with "0" where it is shorter, so installed 7 against stored 7.1 compares 7=7, then 0<1, and
     * returns 1. It returns 0 when appVersion is empty, when all compared parts are equal, or when
     * the installed version is higher.
     */
    public int checkForAppUpdate() {

        String availableVersion = Global.loginPref.getString("appVersion", "");
        if (availableVersion.isEmpty()) {
            return 0;
        }
        ArrayList<String> availableArray = new ArrayList<String>(Arrays.asList(availableVersion.split("\\.")));
        // Installed parts beyond the stored version's length are never compared, so installed
        // 8.0.1 against stored 8.0 returns 0.
        ArrayList<String> myVersion = new ArrayList<String>(Arrays.asList(getVersionName().split("\\.")));
        boolean isUpdateRequired = true;
        for (int i = 0; i < availableArray.size(); i++) {
            try {
                // Probing with get and catching IndexOutOfBoundsException appends one "0" whenever
                // the installed list is too short. Because i grows by one per pass, each add lands
                // at index i.
                myVersion.get(i).toString();
            } catch (IndexOutOfBoundsException e) {
                myVersion.add("0");
            }
            if (Integer.parseInt(myVersion.get(i).toString()) < Integer.parseInt(availableArray.get(i).toString())) {
                // This branch is reached only after all earlier parts were equal, since any
                // unequal part breaks out first, so this condition always holds. For example,
                // installed 7.2 against stored 7.10 gives 7=7, then 2<10, and the method returns
                // 1.
                if (i == 0 || (i - 1 != -1 && (Integer.parseInt(availableArray.get(i - 1).toString()) == Integer.parseInt(myVersion.get(i - 1).toString()) || (!(Integer.parseInt(availableArray.get(i - 1).toString()) < Integer.parseInt(myVersion.get(i - 1).toString())))))) {
                    isUpdateRequired = false;
                }
                break;
            } else if (Integer.parseInt(myVersion.get(i).toString()) > Integer.parseInt(availableArray.get(i).toString())) {
                break;
            } else {
                continue;
            }
        }
        // The flag is inverted: false means a newer version exists, which maps to 1.
        if (isUpdateRequired == false) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Handles every menu row. Most cases call reset with the previously stored row, highlight the
     * tapped row, store its index under selectedsite, then open the target screen; rows that need
     * a site show an error and close the drawer when none is selected.
     */
    OnClickListener ClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {


                case R.id.laydash:
                    reset(Global.loginPref.getInt("selectedsite", 786));
                    changeBackground(laydash);
                    // The index is stored before the site check, so it changes even when the error
                    // dialog is shown instead of the screen.
                    Global.loginPref.edit().putInt("selectedsite", 1).commit();
                    if (CheckSiteSelected()) {
                        // The same usertype value that LoadMenuItems checks chooses between the
                        // two dashboards.
                        if (Global.loginPref.getString("usertype", "nil").equals("true")) {

                            Intent intent = new Intent(getActivity(),
                                    DashboardIssuer.class);
                            // CLEAR_TASK plus finish leaves the new screen as the only activity in
                            // the task, so back from it leaves the app.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            getActivity().finish();
                            getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);

                        } else {
                            Intent intent = new Intent(getActivity(),
                                    NewDashboard.class);
                            intent.putExtra("processData", "yes");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            getActivity().finish();
                            getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                        }
                    } else {
                        global.errorDialog("Please Select " + Global.globalization("Site") + " to proceed.", getActivity());
                        Global.mLeftDrawerLayout.closeDrawer();


                    }

                    break;

                case com.pazoinc.app.R.id.laychecklist:
                    reset(Global.loginPref.getInt("selectedsite", 786));
                    changeBackground(laychecklist);
                    Global.loginPref.edit().putInt("selectedsite", 2).commit();
                    if (CheckSiteSelected()) {
                        Intent intent = new Intent(getActivity(),
                                ScheduleDashboard.class);
                        intent.putExtra("screen", "ham");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    } else {

                        global.errorDialog("Please Select " + Global.globalization("Site") + " to proceed.", getActivity());
                        Global.mLeftDrawerLayout.closeDrawer();


                    }
                    break;

                case R.id.laygallery:
                    reset(Global.loginPref.getInt("selectedsite", 786));
                    changeBackground(laygallery);
                    Global.loginPref.edit().putInt("selectedsite", 3).commit();
                    if (CheckSiteSelected()) {
                        // The drawer closes before the permission check, so a refused user sees
                        // the error with the drawer already shut.
                        Global.mLeftDrawerLayout.closeDrawer();
                        String cuserType = Global.loginPref.getString("usertype", "nil");
                        // Only these four user types may open the gallery. Others get an error,
                        // and the method returns before any intent is built.
                        if (cuserType.equals("siteadmin") || cuserType.equals("siteadminfielduser") || cuserType.equals("viewer") || cuserType.equals("fieldviewer")) {

                        } else {
                            global.errorDialog("You don't have permission to view this, please contact your admin for more details", getActivity());
                            Global.mLeftDrawerLayout.closeDrawer();
                            return;

                        }
                        Intent intent = new Intent(getActivity(),
                                GalleryMain.class);
                        intent.putExtra("processData", "yes");

                        // The gallery starts without task flags, unlike the other guarded rows.
                        // finish still removes the current activity, so back from the gallery goes
                        // to whatever screen sat below it.
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                        getActivity().finish();
                    } else {
                        global.errorDialog("Please Select " + Global.globalization("Site") + " to proceed.", getActivity());
                        Global.mLeftDrawerLayout.closeDrawer();

                    }
                    break;

                case com.pazoinc.app.R.id.laymsgs:
                    reset(Global.loginPref.getInt("selectedsite", 786));
                    changeBackground(laymsgs);
                    Global.loginPref.edit().putInt("selectedsite", 4).commit();
                    // Messages open without a site check, so this row works before any site is
                    // chosen.
                    Intent intentMessages = new Intent(getActivity(),
                            MessagesTabs.class);
                    intentMessages.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intentMessages);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    break;

                case com.pazoinc.app.R.id.layissues:
                    reset(Global.loginPref.getInt("selectedsite", 786));
                    changeBackground(layissues);
                    Global.loginPref.edit().putInt("selectedsite", 6).commit();

                    if (CheckSiteSelected()) {
                        Intent intentIssuesList = new Intent(getActivity(),
                                IssuesListActivity.class);
                        intentIssuesList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intentIssuesList);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    } else {
                        global.errorDialog("Please Select " + Global.globalization("Site") + " to proceed.", getActivity());
                        Global.mLeftDrawerLayout.closeDrawer();
                    }
                    break;

                case R.id.laybyid:
                    reset(Global.loginPref.getInt("selectedsite", 786));
                    changeBackground(laybyid);
                    Global.loginPref.edit().putInt("selectedsite", 7).commit();
                    if (CheckSiteSelected()) {
                        // The ID lookup opens as a dialog over the current screen, so the activity
                        // is not finished here.
                        showIdDialog();
                        Global.mLeftDrawerLayout.closeDrawer();
                    } else {
                        global.errorDialog("Please Select " + Global.globalization("Site") + " to proceed.", getActivity());
                        Global.mLeftDrawerLayout.closeDrawer();
                    }
                    break;

                case R.id.laybeat:
                    reset(Global.loginPref.getInt("selectedsite", 786));
                    changeBackground(laymsgs);
                    Global.loginPref.edit().putInt("selectedsite", 5).commit();
                    if (CheckSiteSelected()) {
                        Intent beatIntent = new Intent(getActivity(), BeatLocations.class);
                        beatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(beatIntent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    } else {
                        // Unlike the other guarded rows, this error path leaves the drawer open.
                        global.errorDialog("Please Select " + Global.globalization("Site") + " to proceed.", getActivity());
                    }
                    break;

                case R.id.laydocuments:
                    reset(Global.loginPref.getInt("selectedsite", 786));
                    changeBackground(laydocuments);
                    Global.loginPref.edit().putInt("selectedsite", 8).commit();
                    if (CheckSiteSelected()) {
                        Intent intent = new Intent(getActivity(),
                                Sections.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    } else {
                        global.errorDialog("Please Select " + Global.globalization("Site") + " to proceed.", getActivity());
                        Global.mLeftDrawerLayout.closeDrawer();
                    }
                    break;


                case R.id.laypin:
                    reset(Global.loginPref.getInt("selectedsite", 786));
                    changeBackground(laypin);
                    Global.loginPref.edit().putInt("selectedsite", 9).commit();
                    // Change pin needs no site and starts without task flags, but the current
                    // activity is still finished.
                    Intent pinIntent = new Intent(getActivity(), ChangePin.class);
                    startActivity(pinIntent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    break;

                case R.id.laysupport:
                    // Support only opens an email composer. The current screen and the stored
                    // selection stay unchanged.
                    openGmail();

                    break;

                case R.id.layversion:
                    // Builds whose package is com.velranex.trackd open the com.pazoinc.app store
                    // listing, and any other build opens its own. The market: scheme needs a store
                    // app installed to handle it.
                    if (getActivity().getApplicationContext().
                            getPackageName()
                            .equals("com.velranex.trackd")) {
                        Uri uri = Uri.parse("market://details?id=" + "com.pazoinc" + ".app");
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    } else {
                        Uri uri = Uri.parse("market://details?id=" + getActivity().getApplicationContext().getPackageName());
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    }
                    break;


                case R.id.versionlayout1:
                    // The fifth tap opens the prompt, and taps one to four show a countdown.
                    // Because the count starts at 1, the toasts read 4, 3, 2 and then 1 steps
                    // away.
                    if (unsyncedClickCount >= 5) {
                        if (alert == null) {
                            alert = new AlertDialog.Builder(getActivity());
                        }
                        alert.setTitle("Verification");
                        alert.setMessage("Enter your 3 digit Code");
                        alert.setCancelable(false);

                        // A new EditText is built for every prompt, because the reused builder is
                        // given a fresh view each time.
                        final EditText etPassword = new EditText(getActivity());
                        etPassword.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.blue_rectangle_border));
                        // The password input type together with the transformation method hides
                        // the typed characters.
                        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

                        alert.setView(etPassword);

                        alert.setPositiveButton("Verify", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String password = etPassword.getText().toString();
                                // The entry is accepted when it equals the app's version name with
                                // every dot removed. On a mismatch the toast shows, but the dialog
                                // button still closes the dialog as alert dialog buttons do by
                                // default.
                                if (global.getVersionName().replace(".", "").equals(password)) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(getActivity(), UnsyncedDataActivity.class);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getActivity(), "Invalid Credentials", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        // The count is not raised past 5, so every later tap in the same session
                        // opens another prompt.
                        alert.create().show();
                    } else {
                        Toast.makeText(getActivity(), "You are " + (5 - unsyncedClickCount) + "steps away from viewing ofline data", Toast.LENGTH_SHORT).show();
                        unsyncedClickCount++;
                    }
                    break;

                case R.id.laynotificationSettings:

                    // Notification settings open on top without finishing this activity, so back
                    // returns here.
                    Intent intentSet = new Intent(getActivity(),
                            NotificationSettingsActivity.class);
                    startActivity(intentSet);
                    getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    break;

                case R.id.laysite:
                    reset(Global.loginPref.getInt("selectedsite", 786));
                    changeBackground(laysite);
                    Global.loginPref.edit().putInt("selectedsite", 0).commit();
                    // CheckifUserIssuer("true") chooses between the site list and the multi-site
                    // dashboard. Both targets replace the whole task.
                    if (Global.trakdDB.CheckifUserIssuer("true")) {
                        Intent siteIntent = new Intent(
                                getActivity(),
                                SiteList.class);
                        siteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(siteIntent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    } else {
                        Intent multiSiteIntent = new Intent(getActivity(), MultiSiteDashboard.class);
                        multiSiteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(multiSiteIntent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    }
                    break;
                default:
                    break;
            }
        }


    };

    // Dialog to open an issue, report or workflow by its ID prefix
    private void showIdDialog() {
        // The bold asset font is applied only to the title. The dialog is kept in a field so the
        // button listeners can dismiss it.
        Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(), "FaktSoftPro-Bold.ttf");
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.get_id_dialog);

        TextView tvdialogtitle = (TextView) dialog.findViewById(R.id.tvdialogtitle);
        TextView tvcancel = (TextView) dialog.findViewById(R.id.tvCancel);
        TextView tvOk = (TextView) dialog.findViewById(R.id.tvOk);
        final EditText etId = (EditText) dialog.findViewById(R.id.etId);

        tvdialogtitle.setTypeface(custom_font);
        tvdialogtitle.setText(String.format(getResources().getString(R.string.enterid)));


        tvOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first letter of the ID, in either case, picks the screen, and the whole ID
                // is upper-cased before it is passed on, so "s123" opens issue "S123". An empty ID
                // is caught first, because charAt(0) would throw on it.
                if (etId.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "Please Enter ID", Toast.LENGTH_SHORT).show();
                } else if (etId.getText().toString().charAt(0) == 'S' || etId.getText().toString().charAt(0) == 's') {



                    // The current site id is placed in a static Global field before the issue
                    // screen starts, so that screen has a site even when none was passed in the
                    // intent.
                    Global.siteidforIssueconversation = global.getSiteId();
                    Intent goToIssueConversation = new Intent(getActivity(), IssueConversation.class);
                    goToIssueConversation.putExtra("issueId", etId.getText().toString().toUpperCase());
                    goToIssueConversation.putExtra("isRead", "1");
                    goToIssueConversation.putExtra("lastScreen", "1");
                    goToIssueConversation.putExtra("byId", "yes");
                    getActivity().startActivity(goToIssueConversation);
                    getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    dialog.dismiss();



                } else if (etId.getText().toString().charAt(0) == 'T' || etId.getText().toString().charAt(0) == 't') {

                    Intent intentWithId = new Intent(getActivity(), ReportViewActivity.class);
                    Global.siteidfrommultisite = global.getSiteId();
                    intentWithId.putExtra("reportId", etId.getText().toString().toUpperCase());
                    getActivity().startActivity(intentWithId);
                    getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    dialog.dismiss();
                } else if (etId.getText().toString().charAt(0) == 'W' || etId.getText().toString().charAt(0) == 'w') {
                    // Workflow IDs open NewWorkflow with callWorkflowDetail set to true. Unlike
                    // the other two cases, it starts from the fragment and plays no transition.
                    Intent goToWorkflowConversation = new Intent(getActivity(), NewWorkflow.class);
                    goToWorkflowConversation.putExtra("workflowRefId",etId.getText().toString().toUpperCase());
                    goToWorkflowConversation.putExtra("callWorkflowDetail",true);
                    startActivity(goToWorkflowConversation);
                    dialog.dismiss();
                } else {
                    // Any other first letter, including a digit, is rejected with a toast, and the
                    // dialog stays open for another try.
                    Toast.makeText(getActivity(), "Invalid ID", Toast.LENGTH_SHORT).show();
                }
            }
        });

        tvcancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        dialog.show();
    }


    /**
     * Opens a blank email to the support address through ACTION_SENDTO with a mailto URI, which
     * only email apps handle. If none is installed, startActivity throws ActivityNotFoundException
     * and a toast is shown instead.
     */
    void openGmail() {

        try {
            Intent email = new Intent(Intent.ACTION_SENDTO);
            email.setData(Uri.parse("mailto:support@helpdesk.example"));
            email.putExtra(Intent.EXTRA_SUBJECT, "");
            email.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(email);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "Gmail is not Availabel on this Device", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (Exception e) {
            Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Converts pixels to density-independent pixels by dividing by densityDpi / 160 and truncating
     * the result. At 480 dpi, 300 px gives 300 / 3 = 100.
     */
    public static int convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int dp = (int) (px / (metrics.densityDpi / 160f));
        return dp;
    }

}
