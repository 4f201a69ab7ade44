/*
 * Runs the home screen for the current site. It shows issue counts and checklist schedule counts
 * and opens the schedule, issue, message, shift and scan screens. Counts are cached in
 * Global.appPref under keys that start with the site id; the schedule counts also end with a date.
 * onResume calls loaDashbaordData, which either calls the two server APIs or rebuilds the counts
 * from the cache. The reports path (except on a 401) runs processReportsThread on a worker thread,
 * which stores the counts and posts mUpdateResults to copy them into the views. Shift and presence
 * records go through StartTracker to onLocationDetected, where selModule picks storeShiftRecord or
 * storeBeat. NFC tags reach processLocCode through foreground dispatch and onNewIntent.
 */
package com.velranex.trackd.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.mxn.soul.flowingdrawer_core.FlowingView;
import com.mxn.soul.flowingdrawer_core.LeftDrawerLayout;
import com.velranex.trackd.Adapter.ScheduleCounterAdapter;
import com.velranex.trackd.Checklist.ChecklistCommentActivity;
import com.velranex.trackd.DataModels.Department;
import com.velranex.trackd.DataModels.Location;
import com.velranex.trackd.DataModels.Schedule;
import com.velranex.trackd.Interface.OnLocationDetectectionListener;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Issues.IssuesListActivity;
import com.velranex.trackd.Issues.LocationDetails.Location_Details;
import com.velranex.trackd.Menu.NewMenuFragment;
import com.velranex.trackd.Messaging.Messages;
import com.velranex.trackd.Messaging.NewMessage;
import com.velranex.trackd.R;
import com.velranex.trackd.Receiver.NetworkReceiver;
import com.velranex.trackd.Schedules.AllSchedulestoSubmit;
import com.velranex.trackd.Schedules.ScheduleDashboard;
import com.velranex.trackd.Schedules.ScheduleFirstLayer;
import com.velranex.trackd.Schedules.SchedulesForToday;
import com.velranex.trackd.Services.StartTracker;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SettingsLoader;
import com.velranex.trackd.Support.TrakdAlarmManager;
import com.velranex.trackd.Support.Utills;
import com.velranex.trackd.Support.SupportMethods;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnLocationDetectectionListener so that the StartTracker instances created here can
 * hand a location fix back to onLocationDetected on this activity.
 */
public class Dashboard extends AppCompatActivity implements OnLocationDetectectionListener {
    /**
     * Filled by processDashbaordScheduleCounts. "Whole Day" entries go into
     * dashboardScheduleListAnytime and previous-day (isTwelveAm) entries go into previouslist.
     * Both are then appended to dashList after the timed entries.
     */
    ArrayList<Schedule> dashboardScheduleListAnytime, previouslist;
    Global global;
    SharedPreferences loginprefs, mprefs;
    JSONObject deptobjs;
    ArrayList<Department> deptList;
    //View Variables
    private LinearLayout ll_issues, ll_schedules, ll_missed, ll_pending,
            ll_reviewcomments, ll_submitted, ll_totaltoday, ll_duetoday, ll_duetom,
            ll_pendingclosure, ll_raisedtoday, ll_overdue;
    private TextView tv_shiftinfo, tv_issuesheader, tv_checklistheader, tv_set1_1,
            tv_set1_2, tv_set1_3, tv_set1_4, tv_set1_5, tv_set1_label1, tv_set1_label2,
            tv_set1_label3, tv_set1_label4, tv_set1_label5, tv_set2_label1, tv_set2_label2,
            tv_set2_label3, tv_set2_label4, tv_set2_label5, tv_set2_1, tv_set2_2, tv_set2_3,
            tv_set2_4, tv_set2_5, tv_allschedule, tv_allissue;
    private ListView lv_schedules;
    private ProgressBar mLoadingView;
    private SwipeRefreshLayout srl_layout;
    private FloatingActionMenu fab_menu;
    private ScrollView sl_scrollContent;
    private TrakdAlarmManager TrakdAlarm;
    private RelativeLayout relmsgnotification, rl_allissue, rl_allschedule;
    /**
     * APPSCANQRCODE is never assigned, so it holds 0, while CAPTURESHIFTDATA is 1.
     * onActivityResult tells the QR lookup result apart from the shift location scan by these two
     * request codes.
     */
    private static int APPSCANQRCODE;
    private static int CAPTURESHIFTDATA = 1;
    Set<String> deptset, deptsetCancel;
    //Handlers
    private DashboardReceiver receiver;
    /**
     * Holds null when the device has no NFC hardware, which is why EnableForeground and
     * DisableForeground check it before use.
     */
    private static NfcAdapter mAdapter;
    /**
     * Relaunches this same activity with FLAG_ACTIVITY_SINGLE_TOP, so NFC tags caught by
     * foreground dispatch arrive in onNewIntent instead of creating a second dashboard.
     */
    private PendingIntent pendingIntent;
    /**
     * shiftLocCode is set from a scan result and cleared after each shift record. selModule
     * ("beat" or "shift") picks the branch in onLocationDetected. beatlocCode is read by storeBeat
     * and reset to null at its end.
     */
    private String shiftLocCode, selModule, beatlocCode;
    //Variables
    private Boolean isGpsOff = false;
    private ArrayList<HashMap<String, String>> onlineRepDataList, offlineRepDataList;
    private Toolbar toolbar;
    private TextView tvError;
    private FloatingActionButton fab_checklist, fab_issue, fab_beat, fab_shift, fab_scanqrnfc,
            fab_newmessage;
    /**
     * Set in onCreate to today's date in mobtimeFormat5 and used as the suffix of the per-day
     * count keys. The zero-reset writes in processReportsThread build the suffix from the clock at
     * write time instead, so the two agree only while the date has not changed since onCreate.
     */
    public String dateSel = null;
    TextView tvsync, notificationcount;
    Button tvDept;
    Handler handler;
    Timer autoUpdate;
    NetworkReceiver networkreceiver;
    Dialog dialog, messagedialog;
    private JSONArray submittedArr;
    /**
     * Reset to zero at the start of each processDashbaordScheduleCounts pass and then written to
     * preferences. The views read the preferences, not these fields.
     */
    int submittedCount = 0, totalmissedCount = 0, reviewCount = 0, totalPending = 0,
            totalExpected = 0, totalcomments = 0;

    String loadType = null;
    ArrayList<Schedule> dashList;
    ScheduleCounterAdapter adapter;
    /**
     * Created during construction on the main thread, so runnables posted from the worker thread
     * in processReportsThread run on the UI thread, where views may be touched.
     */
    final Handler mHandler = new Handler();
    String currentSiteId = null;
    /**
     * Copies the cached counts from Global.appPref into the counter views and reveals the sections
     * hidden in onCreate. It reads only preferences and fields, so it can be posted again, as the
     * GCM broadcast does, without recomputing anything.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run()
        {
            tvsync.setVisibility(View.INVISIBLE);
            ll_issues.setVisibility(View.VISIBLE);
            tvDept.setVisibility(View.VISIBLE);

            // A missing flag defaults to "1", so the messaging badge and the new-message button
            // stay visible unless the module preferences hold another value.
            if (global.modulePrefs.getString("communication", "1").equals("1")) {
                relmsgnotification.setVisibility(View.VISIBLE);
                fab_newmessage.setVisibility(View.VISIBLE);
            } else {
                relmsgnotification.setVisibility(View.GONE);
                fab_newmessage.setVisibility(View.GONE);
            }
            if (global.modulePrefs.getString("workshift", "1").equals("1")) {
                fab_shift.setVisibility(View.VISIBLE);
            } else {
                fab_shift.setVisibility(View.GONE);
            }
            ll_schedules.setVisibility(View.VISIBLE);

            // Issue keys are the site id plus a fixed name, for example site "S1" reads
            // "S1overDueCount". A key that was never written shows "0".
            tv_set1_1.setText(Global.appPref.getString(currentSiteId + "overDueCount", "0"));
            tv_set1_2.setText(Global.appPref.getString(currentSiteId + "dueTodayCount", "0"));
            tv_set1_3.setText(Global.appPref.getString(currentSiteId + "dueTomCount", "0"));
            tv_set1_4.setText(Global.appPref.getString(currentSiteId + "pendingClosureCount", "0"));
            tv_set1_5.setText(Global.appPref.getString(currentSiteId + "raisedTodayCount", "0"));
            // Schedule keys also carry dateSel, so "S1totalExpected" followed by today's date
            // string reads only today's total, and older days' values stay under their own keys.
            tv_set2_1.setText(Global.appPref.getString(currentSiteId + "totalExpected" + dateSel, "0"));

            // submittedArr stays null until one of the load paths has parsed or fetched the
            // reports. Until then the submitted tile shows "0" rather than the cached value.
            if (submittedArr!=null)
                tv_set2_3.setText(Global.appPref.getString(currentSiteId + "submittedCount" + dateSel, "0"));
            else
                tv_set2_3.setText("0");

            tv_set2_2.setText(Global.appPref.getString(currentSiteId + "missedCount" + dateSel, "0"));
            tv_set2_4.setText(Global.appPref.getString(currentSiteId + "pendingCount" + dateSel, "0"));
            tv_set2_5.setText(Global.appPref.getString(currentSiteId + "reviewedCount" + dateSel, "0"));

                try {
                    // Only the empty case changes views here. An empty or null dashList shows the
                    // "no upcoming schedules" text built from the localized "Schedules" term and
                    // hides the list.
                    if (dashList != null && dashList.size() > 0) {

                    } else {
                        tvError.setVisibility(View.VISIBLE);
                        lv_schedules.setVisibility(View.GONE);
                        tvError.setText(String.format(getResources().getString(R.string.NoUpcomingSchedules), Global.globalization("Schedules")));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            fab_menu.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
            // Runs after every redraw, so each completed load or GCM refresh also calls
            // Global.StartServiceAccordingly.
            Global.StartServiceAccordingly(Dashboard.this);
        }

    };

    //***************************************************************************************************************************************************************************************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Built before the layout is inflated; EnableForeground passes it to NFC foreground
        // dispatch in onResume.
        pendingIntent = PendingIntent.getActivity(
                this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        NfcManager manager = (NfcManager) getApplicationContext().getSystemService(Context.NFC_SERVICE);
        mAdapter = manager.getDefaultAdapter();
        setContentView(R.layout.activity_dashboard);
        // setupToolbar must run before the view lookups below, because it assigns tvDept, tvsync
        // and notificationcount, and onCreate hides tvDept a few lines later.
        global = new Global(Dashboard.this);
        currentSiteId = global.getSiteId();
        setupToolbar();
        handler = new Handler();

        // Closes out yesterday. Its "reportSubmitted" key is set to "1", the value every reader
        // treats as "no cached reports", and yesterday's synced online rows are deleted from the
        // local database.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(Global.mobtimeFormat5);
            Calendar cal = Calendar.getInstance();
            // Calendar.add with -1 days rolls month and year boundaries, so the first of a month
            // yields the last day of the previous month.
            cal.add(Calendar.DATE, -1);
            String previousDateAsPerReports = sdf.format(cal.getTime());

            if(!previousDateAsPerReports.isEmpty()) {

                Global.appPref.edit().putString(currentSiteId+"reportSubmitted"+previousDateAsPerReports,"1").commit();
                Global.trakdDB.deleteAllOnlineSynchedDataByDate(previousDateAsPerReports);

            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        Bundle extras;
        boolean openSettings = false;
        dateSel = Global.getCurrTimeFormat(Global.mobtimeFormat5);
        // Handles the launch extras. Without extras the inner getString throws
        // NullPointerException, which sets openSettings to false; extras.getBoolean then throws in
        // the outer try, so loadType stays null and the cached path is used.
        try {
            extras = getIntent().getExtras();
            try {
                String SettingStr = extras.getString("opensettings");
                if (SettingStr != null && SettingStr.equals("true")) {
                    openSettings = true;
                } else {
                    openSettings = false;
                }
            } catch (NullPointerException e) {
                openSettings = false;
            }
            // "opensettings" equal to "true" opens the system Settings screen on top of the
            // dashboard and skips the loadApi check.
            if (openSettings) {
                startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
            } else {
                // loadApi true sets loadType to "loadAllApi". Nothing shown resets it, so every
                // later onResume of this instance calls the server again.
                if (extras.getBoolean("loadApi")) {
                    loadType = "loadAllApi";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The drawer is kept in a static Global field. The toolbar navigation button toggles it,
        // and onBackPressed closes it first.
        Global.mLeftDrawerLayout = (LeftDrawerLayout) findViewById(R.id.id_drawerlayout);
        ll_issues = (LinearLayout) findViewById(R.id.ll_issues);
        ll_schedules = (LinearLayout) findViewById(R.id.ll_schedules);
        mLoadingView = (ProgressBar) findViewById(R.id.loading_spinner);
        srl_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        TrakdAlarm = new TrakdAlarmManager();
        relmsgnotification = (RelativeLayout) findViewById(R.id.relmsgnotification);
        rl_allschedule = (RelativeLayout) findViewById(R.id.rl_allschedule);
        rl_allissue = (RelativeLayout) findViewById(R.id.rl_allissue);
        ll_duetoday = (LinearLayout) findViewById(R.id.ll_duetoday);
        ll_duetom = (LinearLayout) findViewById(R.id.ll_duetom);
        ll_overdue = (LinearLayout) findViewById(R.id.ll_overdue);
        ll_pendingclosure = (LinearLayout) findViewById(R.id.ll_pendingclosure);
        ll_raisedtoday = (LinearLayout) findViewById(R.id.ll_raisedtoday);
        ll_totaltoday = (LinearLayout) findViewById(R.id.ll_totaltoday);

        ll_missed = (LinearLayout) findViewById(R.id.ll_missed);
        ll_pending = (LinearLayout) findViewById(R.id.ll_pending);
        ll_submitted = (LinearLayout) findViewById(R.id.ll_submitted);
        ll_reviewcomments = (LinearLayout) findViewById(R.id.ll_reviewcomments);
        lv_schedules = (ListView) findViewById(R.id.lvschedules);
        sl_scrollContent = (ScrollView) findViewById(R.id.scrollContent);
        fab_menu = (FloatingActionMenu) findViewById(com.pazoinc.app.R.id.fac_dashboard);
        tvError = (TextView) findViewById(R.id.tvError);

        tv_issuesheader = (TextView) findViewById(R.id.tv_issuesheader);
        tv_checklistheader = (TextView) findViewById(R.id.tv_scheduleHeader);
        tv_set1_1 = (TextView) findViewById(R.id.tv_set1_1);
        tv_set1_2 = (TextView) findViewById(R.id.tv_set1_2);
        tv_set1_3 = (TextView) findViewById(R.id.tv_set1_3);
        tv_set1_4 = (TextView) findViewById(R.id.tv_set1_4);
        tv_set1_5 = (TextView) findViewById(R.id.tv_set1_5);
        tv_set2_1 = (TextView) findViewById(R.id.tv_set2_1);
        tv_set2_2 = (TextView) findViewById(R.id.tv_set2_2);
        tv_set2_3 = (TextView) findViewById(R.id.tv_set2_3);
        tv_set2_4 = (TextView) findViewById(R.id.tv_set2_4);
        tv_set2_5 = (TextView) findViewById(R.id.tv_set2_5);
        tv_set1_label1 = (TextView) findViewById(R.id.tv_set1_label1);
        tv_set1_label2 = (TextView) findViewById(R.id.tv_set1_label2);
        tv_set1_label3 = (TextView) findViewById(R.id.tv_set1_label3);
        tv_set1_label4 = (TextView) findViewById(R.id.tv_set1_label4);
        tv_set1_label5 = (TextView) findViewById(R.id.tv_set1_label5);
        tv_set2_label1 = (TextView) findViewById(R.id.tv_set2_label1);
        tv_set2_label2 = (TextView) findViewById(R.id.tv_set2_label2);
        tv_set2_label3 = (TextView) findViewById(R.id.tv_set2_label3);
        tv_set2_label4 = (TextView) findViewById(R.id.tv_set2_label4);
        tv_set2_label5 = (TextView) findViewById(R.id.tv_set2_label5);
        tv_shiftinfo = (TextView) findViewById(R.id.tv_shiftInfo);
        tv_allissue = (TextView) findViewById(R.id.tv_allissue);
        tv_allschedule = (TextView) findViewById(R.id.tv_allschedule);

        tv_allissue.setTypeface(global.typefacenormal);
        tv_allschedule.setTypeface(global.typefacenormal);

        tv_set1_1.setTypeface(global.typefacebold);
        tv_set1_2.setTypeface(global.typefacebold);
        tv_set1_3.setTypeface(global.typefacebold);
        tv_set1_4.setTypeface(global.typefacebold);
        tv_set1_5.setTypeface(global.typefacebold);
        tv_set2_1.setTypeface(global.typefacebold);
        tv_set2_2.setTypeface(global.typefacebold);
        tv_set2_3.setTypeface(global.typefacebold);
        tv_set2_4.setTypeface(global.typefacebold);
        tv_set2_5.setTypeface(global.typefacebold);
        tv_issuesheader.setTypeface(global.typeface);
        tv_checklistheader.setTypeface(global.typeface);
        tv_set1_label1.setTypeface(global.typeface);
        tv_set1_label2.setTypeface(global.typeface);
        tv_set1_label3.setTypeface(global.typeface);
        tv_set1_label4.setTypeface(global.typeface);
        tv_set1_label5.setTypeface(global.typeface);
        tv_set2_label1.setTypeface(global.typeface);
        tv_set2_label2.setTypeface(global.typeface);
        tv_set2_label3.setTypeface(global.typeface);
        tv_set2_label4.setTypeface(global.typeface);
        tv_set2_label5.setTypeface(global.typeface);
        tv_shiftinfo.setTypeface(global.typeface);
        fab_checklist = (FloatingActionButton) findViewById(R.id.fab_checklist);
        fab_issue = (FloatingActionButton) findViewById(R.id.fab_issue);
        fab_beat = (FloatingActionButton) findViewById(R.id.fab_beat);
        fab_shift = (FloatingActionButton) findViewById(R.id.fab_shift);
        fab_scanqrnfc = (FloatingActionButton) findViewById(R.id.fab_scanqrnfc);
        fab_newmessage = (FloatingActionButton) findViewById(R.id.fab_newmessage);

        // Button labels and headers are format strings filled with Global.globalization terms, so
        // the words "Checklist", "Issue" and "message" can differ per configuration.
        fab_checklist.setLabelText(String.format(getResources().getString(R.string.SubmitChecklist), Global.globalization("Checklist")));
        fab_issue.setLabelText(String.format(getResources().getString(R.string.RaiseanIssue), Global.globalization("Issue")));
        fab_newmessage.setLabelText(String.format("%1$s", Global.globalization("message")));

        // The translated label with its first letter in upper case; an empty label stays empty.
        String issuesText = Global.globalization(getResources().getString(R.string.Issues));
        String Issuestring = issuesText.isEmpty() ? issuesText : issuesText.substring(0, 1).toUpperCase() + issuesText.substring(1);
        tv_issuesheader.setText(String.format(getResources().getString(R.string.IssuesGlobal), Issuestring));
        tv_checklistheader.setText(String.format(getResources().getString(R.string.ChecklistScheduleGlobal), Global.globalization("Checklist"), Global.globalization("Schedule")));

        // Hides the content, the FAB menu and the department button until mUpdateResults reveals
        // them after the first load.
        lv_schedules.setVisibility(View.GONE);
        tvError.setVisibility(View.GONE);
        ll_issues.setVisibility(View.GONE);
        ll_schedules.setVisibility(View.GONE);
        fab_menu.setVisibility(View.GONE);
        tvDept.setVisibility(View.GONE);
        relmsgnotification.setVisibility(View.GONE);
        tvError.setTypeface(global.typeface);
        // DashboardReceiver listens for the PROCESS_RESPONSE action with the default category. It
        // is registered here and unregistered in onDestroy, and the two calls must stay paired.
        IntentFilter filter = new IntentFilter(DashboardReceiver.PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new DashboardReceiver();
        registerReceiver(receiver, filter);

        // NetworkReceiver is registered at run time only from API 26. networkreceiver stays null
        // on older versions, which is why onDestroy checks it before unregistering.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            networkreceiver = new NetworkReceiver();
            registerReceiver(networkreceiver, intentFilter);

        }

        FragmentManager fm = getSupportFragmentManager();
        // Reuses a menu fragment that the FragmentManager restored after recreation, so the menu
        // container does not get a second NewMenuFragment.
        NewMenuFragment mFragment = (NewMenuFragment) fm.findFragmentById(R.id.id_container_menu);
        FlowingView mFlowingView = (FlowingView) findViewById(R.id.sv);

        if (mFragment == null) {
            FragmentTransaction transaction = fm.beginTransaction();
            mFragment = new NewMenuFragment();
            transaction.add(R.id.id_container_menu, mFragment).commit();
        }
        Global.mLeftDrawerLayout.setFluidView(mFlowingView);
        Global.mLeftDrawerLayout.setMenuFragment(mFragment);

        //Call to load shift info according to previous record if shift enabled
        checkForCurrShift();

        // Handles the intent that launched the activity. This sends the user to login when the API
        // key is "no", or opens location details when the launch came from an NFC tag.
        processTagData(getIntent());


        // The checklist tiles open ScheduleFirstLayer with a "keyword" extra of "missed",
        // "pending" or "submitted", the review tile opens ChecklistCommentActivity with "review",
        // and the total tile opens AllSchedulestoSubmit.
        ll_missed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent scheduleActivity = new Intent(Dashboard.this, ScheduleFirstLayer.class);
                scheduleActivity.putExtra("keyword", "missed");
                startActivity(scheduleActivity);
                overridePendingTransition(R.anim.bottomtotop, R.anim.still);
            }
        });

        ll_pending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent scheduleActivity = new Intent(Dashboard.this, ScheduleFirstLayer.class);
                scheduleActivity.putExtra("keyword", "pending");
                startActivity(scheduleActivity);
                overridePendingTransition(R.anim.bottomtotop, R.anim.still);
            }
        });

        ll_submitted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent scheduleActivity = new Intent(Dashboard.this, ScheduleFirstLayer.class);
                scheduleActivity.putExtra("keyword", "submitted");
                startActivity(scheduleActivity);
                overridePendingTransition(R.anim.bottomtotop, R.anim.still);
            }
        });

        ll_reviewcomments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent scheduleActivity = new Intent(Dashboard.this, ChecklistCommentActivity.class);
                scheduleActivity.putExtra("keyword", "review");
                startActivity(scheduleActivity);
                overridePendingTransition(R.anim.bottomtotop, R.anim.still);
            }
        });

        ll_totaltoday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent scheduleActivity = new Intent(Dashboard.this, AllSchedulestoSubmit.class);
                startActivity(scheduleActivity);
                overridePendingTransition(R.anim.bottomtotop, R.anim.still);
            }
        });


        // All five issue tiles open IssuesListActivity. Only the "raised today" tile adds the
        // "raised"="yes" extra, so the others get the same unfiltered list.
        ll_overdue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent scheduleActivity = new Intent(Dashboard.this, IssuesListActivity.class);
                startActivity(scheduleActivity);
                overridePendingTransition(R.anim.bottomtotop, R.anim.still);
            }
        });

        ll_duetoday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent scheduleActivity = new Intent(Dashboard.this, IssuesListActivity.class);
                startActivity(scheduleActivity);
                overridePendingTransition(R.anim.bottomtotop, R.anim.still);
            }
        });

        ll_duetom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent scheduleActivity = new Intent(Dashboard.this, IssuesListActivity.class);
                startActivity(scheduleActivity);
                overridePendingTransition(R.anim.bottomtotop, R.anim.still);
            }
        });

        ll_pendingclosure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent scheduleActivity = new Intent(Dashboard.this, IssuesListActivity.class);
                startActivity(scheduleActivity);
                overridePendingTransition(R.anim.bottomtotop, R.anim.still);
            }
        });

        ll_raisedtoday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent scheduleActivity = new Intent(Dashboard.this, IssuesListActivity.class);
                scheduleActivity.putExtra("raised","yes");
                startActivity(scheduleActivity);
                overridePendingTransition(R.anim.bottomtotop, R.anim.still);
            }
        });





        //Fab Menu Logic
        fab_menu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the FAB menu dims the scroll content to 0.1 alpha. Every FAB handler and
                // onBackPressed put it back to 1 when they close the menu.
                if (fab_menu.isOpened()) {
                    sl_scrollContent.setAlpha((float) 1);
                    fab_menu.close(true);
                } else {
                    sl_scrollContent.setAlpha((float) .1);
                    fab_menu.open(true);
                }
            }
        });

        //FabButton 1
        fab_checklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sl_scrollContent.setAlpha((float) 1);
                fab_menu.close(true);
                loadChecklist();
            }
        });

        fab_newmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sl_scrollContent.setAlpha((float) 1);
                fab_menu.close(true);
                loadmessagetypeDialog();
            }
        });


        //FabButton 2
        fab_shift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fab_menu.close(true);
                sl_scrollContent.setAlpha((float) 1);
                // Passes the current button label, not a site id. checkSiteIdforShift checks
                // whether the label contains "Stop" to tell a running shift from a stopped one.
                checkSiteIdforShift(fab_shift.getLabelText() + "");
            }
        });

        //FabButton 3
        fab_scanqrnfc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sl_scrollContent.setAlpha((float) 1);
                fab_menu.close(true);
                loadScanQr();
            }
        });

        //FabButton 4
        fab_issue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sl_scrollContent.setAlpha((float) 1);
                fab_menu.close(true);
                loadIssue();
                           }
        });

        srl_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // loadApi starts two async requests and returns at once, so the swipe spinner is
                // cleared right away and mLoadingView shows progress until mUpdateResults hides
                // it.
                mLoadingView.setAlpha(1.0f);
                tvsync.setVisibility(View.VISIBLE);
                loadApi();
                srl_layout.setRefreshing(false);

            }
        });

        //************************************************************************************************************************************************************************************
        rl_allissue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent scheduleActivity = new Intent(Dashboard.this, IssuesListActivity.class);
                startActivity(scheduleActivity);
                overridePendingTransition(R.anim.bottomtotop, R.anim.still);
            }
        });

        // The full schedule screen gets "screen"="back".
        rl_allschedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent scheduleActivity = new Intent(Dashboard.this, ScheduleDashboard.class);
                scheduleActivity.putExtra("screen", "back");
                startActivity(scheduleActivity);
                overridePendingTransition(R.anim.bottomtotop, R.anim.still);
            }
        });

        relmsgnotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(Dashboard.this, Messages.class);
                startActivity(intent);
            }
        });
        //************************************************************************************************************************************************************************************

    }

    /**
     * Shows the four message type choices. Each choice writes "questiontype" into the
     * "MessageData" preferences and then starts NewMessage.
     */
    void loadmessagetypeDialog() {

        messagedialog = new Dialog(Dashboard.this);
        messagedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        messagedialog.setContentView(R.layout.message_types);
        mprefs = getSharedPreferences("MessageData",
                Context.MODE_PRIVATE);
        // Clears "MessageData" each time the dialog opens, so a questiontype picked earlier does
        // not remain after the dialog is closed without a choice.
        mprefs.edit().clear().commit();
        ImageView iv_closemsgdialog = (ImageView) messagedialog.findViewById(R.id.ivclosemsgdialog);
        TextView tv_sendmsg = (TextView) messagedialog.findViewById(R.id.tvsendmsg);
        TextView tvapproval = (TextView) messagedialog.findViewById(R.id.tvapproval);
        TextView tvtask = (TextView) messagedialog.findViewById(R.id.tvtask);
        TextView tvquestion = (TextView) messagedialog.findViewById(R.id.tvquestion);

        tv_sendmsg.setText(String.format(getResources().getString(R.string.sndmsg), Global.globalization("message")));
        tvapproval.setText(String.format(getResources().getString(R.string.requestapproval), Global.globalization("approval")));
        tvtask.setText(String.format(getResources().getString(R.string.createtask), Global.globalization("task")));
        tvquestion.setText(String.format(getResources().getString(R.string.askqstn), Global.globalization("question")));

        tv_sendmsg.setTypeface(global.typeface);
        tvapproval.setTypeface(global.typeface);
        tvtask.setTypeface(global.typeface);
        tvquestion.setTypeface(global.typeface);

        iv_closemsgdialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                messagedialog.dismiss();

            }
        });

        tv_sendmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                messagedialog.dismiss();
                Intent newMessage = new Intent(Dashboard.this, NewMessage.class);
                // commit() finishes writing the choice synchronously before NewMessage is started.
                mprefs.edit().putString("questiontype","message").commit();
                startActivity(newMessage);


            }
        });

        tvapproval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                messagedialog.dismiss();
                Intent newMessage = new Intent(Dashboard.this, NewMessage.class);
                mprefs.edit().putString("questiontype","approval").commit();
                startActivity(newMessage);


            }
        });

        tvtask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                messagedialog.dismiss();
                Intent newMessage = new Intent(Dashboard.this, NewMessage.class);
                mprefs.edit().putString("questiontype","task").commit();
                startActivity(newMessage);


            }
        });

        tvquestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                messagedialog.dismiss();
                Intent newMessage = new Intent(Dashboard.this, NewMessage.class);
                mprefs.edit().putString("questiontype","question").commit();
                startActivity(newMessage);


            }
        });

        messagedialog.show();

    }
    //***************************************************************************************************************************************************************************************************************************************************
    //Functions

    private void doTheAutoRefresh() {
        // Schedules a Timer that, every 58000 ms starting now, re-parses today's cached
        // "reportSubmitted" string into submittedArr on the UI thread. It does not recompute
        // counts or redraw.
        autoUpdate = new Timer();
        autoUpdate.schedule(new TimerTask() {
            @Override
            public void run() {
                Dashboard.this.runOnUiThread(new Runnable() {
                    public void run() {

                        String submittedReportsStr = Global.appPref.getString(currentSiteId+"reportSubmitted" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "1");
                        // "1" means nothing cached. matches needs the whole string to equal "1",
                        // so a JSON array string is parsed instead.
                        if (!submittedReportsStr.matches("1")) {
                            try {
                                submittedArr = new JSONArray(submittedReportsStr);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            submittedArr = new JSONArray();
                        }

                    }
                });
            }
        }, 0, 58000); // runs every 58 secs
    }

    /**
     * Starts a dashboard refresh. With loadType "loadAllApi" it calls the server. Otherwise it
     * rebuilds from today's cached reports and hands them to processReportsThread, whose
     * completion posts mUpdateResults.
     */
    public void loaDashbaordData() {
            tvsync.setVisibility(View.VISIBLE);
        if (loadType != null && loadType.matches("loadAllApi")) {
            loadApi();
        } else {
            mLoadingView.setVisibility(View.GONE);


            try {
                String submittedReportsStr = Global.appPref.getString(currentSiteId+"reportSubmitted" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "1");
                // A cached string that is not valid JSON leaves submittedArr as it was (possibly
                // null), and that value is still passed to processReportsThread.
                if (!submittedReportsStr.matches("1")) {
                    try {
                        submittedArr = new JSONArray(submittedReportsStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    submittedArr = new JSONArray();
                }

                processReportsThread(submittedArr);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Sends the issue and report requests without waiting. Only the report path posts
     * mUpdateResults, so issue counts that arrive after that redraw appear on the next refresh.
     */
    public void loadApi() {

        mLoadingView.setVisibility(View.VISIBLE);
        getDashIssuesInfo();

            getReportsApi();

    }

    /**
     * Fetches the five issue counts for the current site and caches them under site-prefixed keys.
     * mUpdateResults later reads these keys.
     */
    public void getDashIssuesInfo() {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("siteId", global.getSiteId());
            jsonParams.put("apiKey", global.getApikey());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncRequestHandler.getInstance().makeRequest(jsonParams, Global.formatLink(Global.newDashboardApi), Dashboard.this, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                // optString returns "" for a missing key, so a response without "status" writes
                // nothing.
                String resp = response.optString("status");
                if (resp != null && !resp.isEmpty())
                {
                    if (resp.matches("1"))
                    {

                        // Server fields map to cache keys as overDue→overDueCount,
                        // dueToday→dueTodayCount, dueTomo→dueTomCount,
                        // pendingClosure→pendingClosureCount and raisedToday→raisedTodayCount. A
                        // missing field is stored as "", which then shows empty instead of "0".
                        Global.appPref.edit().putString(currentSiteId+"overDueCount", response.optString("overDue")).commit();
                        Global.appPref.edit().putString(currentSiteId+"dueTodayCount", response.optString("dueToday")).commit();
                        Global.appPref.edit().putString(currentSiteId+"dueTomCount", response.optString("dueTomo")).commit();
                        Global.appPref.edit().putString(currentSiteId+"pendingClosureCount", response.optString("pendingClosure")).commit();
                        Global.appPref.edit().putString(currentSiteId+"raisedTodayCount", response.optString("raisedToday")).commit();



                    }

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse)
            {
                // A 401 calls global.deleteAllRecords. Any other failure leaves the cached issue
                // counts in place.
                if (statusCode == 401) {

                    global.deleteAllRecords(getApplicationContext());

                }


            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                if (statusCode == 401) {

                    global.deleteAllRecords(getApplicationContext());

                }
            }
        });

    }

    /**
     * Fetches today's submitted reports, with fromDate and toDate both set to today and prevDay
     * "true". It refreshes the local copy and the day's cache key, then always reaches
     * processReportsThread except after a 401.
     */
    public void getReportsApi()
    {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("siteId", global.getSiteId());
            jsonParams.put("apiKey", global.getApikey());


            SimpleDateFormat sdf = new SimpleDateFormat(Global.mobtimeFormat5);
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -1);


            jsonParams.put("fromDate", Global.getCurrTimeFormat(Global.mobtimeFormat5));
            jsonParams.put("toDate", Global.getCurrTimeFormat(Global.mobtimeFormat5));
            jsonParams.put("prevDay", "true");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncRequestHandler.getInstance().makeRequest(jsonParams, Global.formatLink(Global.newgetReports), this, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                String resp = response.optString("status");
                if (resp != null && !resp.isEmpty()) {
                    if (resp.matches("1")) {


                        // A non-empty "reports" array replaces the server-submitted table and is
                        // cached as a JSON string under today's key. An empty or missing array
                        // clears the table and writes "1", but submittedArr keeps whatever value
                        // it had before.
                        if (response.optJSONArray("reports") != null && response.optJSONArray("reports").length() > 0) {
                            submittedArr = response.optJSONArray("reports");
                            Global.trakdDB.deleteserversubmittedreports();
                            Global.trakdDB.insertserversubmittedreports(submittedArr);
                            Global.appPref.edit().putString(currentSiteId+"reportSubmitted" + Global.getCurrTimeFormat(Global.mobtimeFormat5), submittedArr + "").commit();
                        } else {
                            Global.trakdDB.deleteserversubmittedreports();
                            Global.appPref.edit().putString(currentSiteId+"reportSubmitted" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "1").commit();
                        }
                    }
                }
                // Runs even when status is not "1", so the counts are always rebuilt from the
                // current submittedArr.
                processReportsThread(submittedArr);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse)
            {
                // Non-401 failures fall back to today's cached reports, so the dashboard still
                // fills while offline.
                if (statusCode == 401) {
                    global.deleteAllRecords(getApplicationContext());
                } else {
                    String submittedReportsStr = Global.appPref.getString(currentSiteId+"reportSubmitted" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "1");
                    if (!submittedReportsStr.matches("1")) {
                        try {
                            submittedArr = new JSONArray(submittedReportsStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        submittedArr = new JSONArray();
                    }

                    processReportsThread(submittedArr);
                }
            }


            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                if (statusCode == 401) {
                    global.deleteAllRecords(getApplicationContext());
                } else {
                    String submittedReportsStr = Global.appPref.getString(currentSiteId+"reportSubmitted" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "1");
                    if (!submittedReportsStr.matches("1")) {
                        try {
                            submittedArr = new JSONArray(submittedReportsStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        submittedArr = new JSONArray();
                    }

                    processReportsThread(submittedArr);
                }
            }
        });

    }

    /**
     * On the first load for a site, fills the department filter with every department in the local
     * database. The "firsttime" flag is then set to "no", so a filter the user clears later is not
     * filled again.
     */
    void CheckDeptsFirstLogin() {
        SharedPreferences deptpref = getSharedPreferences("DEPTFILTER", Context.MODE_PRIVATE);

        // Both conditions must hold. A site already marked "no", or one whose filter set is not
        // empty, is left unchanged.
        Set<String> deptset = deptpref.getStringSet(global.getSiteId(), new HashSet<String>());
        if (deptpref.getString(global.getSiteId() + "firsttime", "yes").equals("yes")
                && deptset.size() == 0)
        {
            ArrayList deptdataList = Global.trakdDB.getAllDepartments();

            for (int i = 0; i < deptdataList.size(); i++) {
                deptset.add(((HashMap) deptdataList.get(i)).get("deptid") + "");
            }

            SharedPreferences.Editor editor = deptpref.edit();
            editor.putStringSet(global.getSiteId(), deptset);
            editor.putString(global.getSiteId() + "firsttime", "no");

            editor.commit();
        }
    }

    //Function to Load Schedule Data
    protected void processReportsThread(final JSONArray submittedReports) {
        new Thread() {
            public void run() {
                boolean gettwlaAm = false;
                JSONArray twelveArray = new JSONArray();

                // When Global.isTwelvetoThreeAmTime() is true, reports whose last slot ends late
                // on the previous day are collected into twelveArray below.
                gettwlaAm = Global.isTwelvetoThreeAmTime();
                ArrayList<Schedule> dashdatalist = new ArrayList<>();
                ArrayList<Schedule> sendlist = new ArrayList<>();

                try {
                    SimpleDateFormat sdfs = new SimpleDateFormat(Global.mobtimeFormat5);
                    sdfs.setTimeZone(TimeZone.getDefault());
                    try {
                        // The parsed date is discarded. This only logs a ParseException if dateSel
                        // does not fit mobtimeFormat5.
                        sdfs.parse(dateSel);
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }

                    JSONObject currentRepobj;
                    JSONArray reports = global.trakdDB.getschedulesJsonAry(global.getSiteId());

                    offlineRepDataList = new ArrayList<HashMap<String, String>>();
                    // The freshly created lists are replaced at once by the database results, so
                    // the fields end up holding whatever the two queries return.
                    offlineRepDataList = global.trakdDB.getBeatDataOffline();

                    onlineRepDataList = new ArrayList<HashMap<String, String>>();
                    onlineRepDataList = global.trakdDB.getreportDataOnline();


                    if (reports != null) {
                        // Runs before deptset is read below, so the first pass for a new site
                        // already sees the seeded department filter.
                        CheckDeptsFirstLogin();
                        if (reports.length() > 0) {

                            if (submittedReports != null && submittedReports.length() > 0) {

                                for (int j = 0; j < submittedReports.length(); j++) {



                                }
                            }

                            if (reports.length() > 0) {
                                SharedPreferences deptpref = getSharedPreferences("DEPTFILTER", Context.MODE_PRIVATE);

                                // Replaces the shared deptset field from this worker thread. The
                                // department dialog in setupToolbar also replaces and edits the
                                // same field on the UI thread.
                                deptset = deptpref.getStringSet(global.getSiteId(), new HashSet<String>());

                                JSONObject compresObj = new JSONObject();
                                Log.i("dashboardprocessstart", Global.getCurrTimeFormat(Global.mobtimeFormat69));
                                if (reports != null && reports.length() > 0)
                                    for (int i = 0; i < reports.length(); i++) {

                                        JSONArray array = new JSONArray();
                                        boolean allow = false;
                                        compresObj = new JSONObject();
                                        currentRepobj = reports.optJSONObject(i);
                                        // Looks up the report type's settings by reportTypeId.
                                        // Only types whose "isDisabled" is exactly "false" are
                                        // considered; a missing value reads as "" and the report
                                        // is skipped.
                                        compresObj = global.trakdDB.getreportobj(currentRepobj.optString("reportTypeId"));

                                        if (compresObj.optString("isDisabled") != null && compresObj.optString("isDisabled").matches("false")) {
                                            allow = true;
                                        }
                                        if (allow) {

                                            // Matching uses only the first department of the
                                            // report. A report without a departments array makes
                                            // get(0) throw, and the outer catch then ends the pass
                                            // and posts mUpdateResults with the cached counts.
                                            for (String item : deptset) {
                                                if ((item + "").equals(currentRepobj.optJSONArray("departments").get(0) + "")) {

                                                    // Schedule type "3" is never collected here. For the
                                                    // others, slots are sorted for dateSel and only the
                                                    // last one is checked.
                                                    if (gettwlaAm && !currentRepobj.optString("scheduleType").equals("3")) {
                                                        array = new JSONArray();
                                                        array = Global.SortSlots(currentRepobj.optJSONArray("slots"), dateSel);

                                                        // An empty slots array makes optJSONObject(-1)
                                                        // return null. The resulting exception is caught by
                                                        // the outer handler, which still posts
                                                        // mUpdateResults.
                                                        if (!array.optJSONObject(array.length() - 1).optString("time").isEmpty()) {
                                                            long endtime = Global.getCombinedDate(array.optJSONObject(array.length() - 1).optString("timeStr"), Global.getPreviousday());
                                                            SimpleDateFormat sdf = new SimpleDateFormat(Global.svtimeFormat2);
                                                            // A report is kept when its last slot, combined with
                                                            // the previous day's date, ends at or after
                                                            // Global.getNinePMinMs for the previous day.
                                                            if (Global.getNinePMinMs(Global.getPreviousday()) <= endtime) {
                                                                twelveArray.put(currentRepobj);

                                                            }
                                                        }
                                                    }

                                                }
                                            }
                                        }


                                    }


                            }
                        }

                        Log.i("dashboardprocessstop", Global.getCurrTimeFormat(Global.mobtimeFormat69));
                        // With entries, the counts and lists are computed by
                        // processDashbaordScheduleCounts. Otherwise the three lists are emptied
                        // and every per-day count is stored as "0".
                        if (sendlist.size() > 0) {


                            processDashbaordScheduleCounts(sendlist);
                        } else

                        {
                            // An empty dashList makes mUpdateResults show the "no upcoming
                            // schedules" text.
                            dashList = new ArrayList<>();
                            dashboardScheduleListAnytime = new ArrayList<>();
                            previouslist = new ArrayList<>();

                            dashList.clear();
                            dashboardScheduleListAnytime.clear();
                            previouslist.clear();
                            // These zero writes build the date suffix from the clock at write
                            // time, not from dateSel.
                            Global.appPref.edit().putString(currentSiteId+"missedCount" + Global.getCurrTimeFormat(Global.mobtimeFormat5), 0 + "").commit();
                            Global.appPref.edit().putString(currentSiteId+"pendingCount" + Global.getCurrTimeFormat(Global.mobtimeFormat5), 0 + "").commit();
                            Global.appPref.edit().putString(currentSiteId+"reviewedCount" + Global.getCurrTimeFormat(Global.mobtimeFormat5), 0 + "").commit();
                            Global.appPref.edit().putString(currentSiteId+"submittedCount" + Global.getCurrTimeFormat(Global.mobtimeFormat5), 0 + "").commit();
                            Global.appPref.edit().putString(currentSiteId+"totalExpected" + Global.getCurrTimeFormat(Global.mobtimeFormat5), 0 + "").commit();
                        }
                    } else {
                        // With no stored schedules for the site the per-day counts are zeroed, but
                        // dashList keeps its previous contents.
                        Global.appPref.edit().putString(currentSiteId+"missedCount" + Global.getCurrTimeFormat(Global.mobtimeFormat5), 0 + "").commit();
                        Global.appPref.edit().putString(currentSiteId+"pendingCount" + Global.getCurrTimeFormat(Global.mobtimeFormat5), 0 + "").commit();
                        Global.appPref.edit().putString(currentSiteId+"reviewedCount" + Global.getCurrTimeFormat(Global.mobtimeFormat5), 0 + "").commit();
                        Global.appPref.edit().putString(currentSiteId+"submittedCount" + Global.getCurrTimeFormat(Global.mobtimeFormat5), 0 + "").commit();
                        Global.appPref.edit().putString(currentSiteId+"totalExpected" + Global.getCurrTimeFormat(Global.mobtimeFormat5), 0 + "").commit();
                    }


                    mHandler.post(mUpdateResults);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Posting even on failure lets mUpdateResults hide the spinner and show
                    // whatever counts are cached.
                    mHandler.post(mUpdateResults);
                }
            }

        }.start();
    }

    /**
     * Builds the dashboard schedule list and per-day counts from processed slots. Each
     * "totalexpected" entry lands in previouslist (isTwelveAm "true"), dashList (a timed slot near
     * now or with unsynced offline reports) or dashboardScheduleListAnytime ("Whole Day"), and may
     * add to totalExpected. Components of slots not marked twelve-AM are then tallied into missed,
     * pending, submitted and review totals.
     */
    public void processDashbaordScheduleCounts(ArrayList<Schedule> reports) {


        int repCount = reports.size();
        Set<String> committedsub = new HashSet<>();
        Set<String> committedsublate = new HashSet<>();
        submittedCount = 0;
        totalmissedCount = 0;
        reviewCount = 0;

        totalPending = 0;
        totalExpected = 0;
        totalcomments = 0;
        // The ±1 hour window below uses getCurrTimeinMillisecsNew, while the "time left" text uses
        // getCurrTimeinMillisecs in currTime2.
        long currTime = Global.getCurrTimeinMillisecsNew();

        // one hour either side of the current time
        long prevTime = currTime - 3600000L;
        // Both bounds are strict. With currTime 10:00 a slot at 10:30 is listed, but one at
        // exactly 11:00 or 09:00 is not, unless it has unsynced offline reports.
        long nextTime = currTime + 3600000L;
        long currTime2 = Global.getCurrTimeinMillisecs();

        dashList = new ArrayList<Schedule>();
        dashboardScheduleListAnytime = new ArrayList<Schedule>();
        previouslist = new ArrayList<Schedule>();
        // Utills.unsyncedLocs is a static set rebuilt on every pass. It holds the location codes
        // that still have offline reports for a timed slot.
        Utills.unsyncedLocs = new HashSet<>();
        for (int i = 0; i < repCount; i++) {


            if (reports != null && reports.get(i).getProcessedSlots() != null && reports.get(i).getProcessedSlots().length() > 0) {
                int slotsCount = reports.get(i).getProcessedSlots().length();
                reports.get(i).getSettSlots();
                JSONArray settedLocArr = reports.get(i).getSettLoc();
                JSONObject singleSlotObj;
                JSONObject singleComp;
                for (int k = 0; k < slotsCount; k++) {
                    // Declared per slot but overwritten per entry, so after the entry loop it
                    // holds the last entry's isTwelveAm flag. That value decides whether this
                    // slot's components are counted.
                    boolean twelveRep = false;
                    singleSlotObj = reports.get(i).getProcessedSlots().optJSONObject(k);
                    if (singleSlotObj.optJSONArray("totalexpected") != null && singleSlotObj.optJSONArray("totalexpected").length() > 0) {
                        JSONArray expectedarr = singleSlotObj.optJSONArray("totalexpected");
                        JSONObject singleobj = new JSONObject();
                        for (int l = 0; l < expectedarr.length(); l++) {
                            singleobj = expectedarr.optJSONObject(l);
                            twelveRep = singleobj.optString("isTwelveAm") != null
                                    && singleobj.optString("isTwelveAm").equals("true") ? true : false;

                            // Starts true and becomes false when the local store still holds an
                            // offline report. With locations each location code is checked;
                            // without them the schedule and slot pair is checked. Twelve-AM
                            // entries are never checked.
                            Boolean noOfflineSubReport = true;

                            if (singleobj.optString("isTwelveAm") != null && singleobj.optString("isTwelveAm").equals("false")) {
                                if (singleobj.optJSONArray("locations") != null && singleobj.optJSONArray("locations").length() > 0) {


                                    for (int n = 0; n < singleobj.optJSONArray("locations").length(); n++) {
                                        JSONObject locobj = singleobj.optJSONArray("locations").optJSONObject(n);
                                        if (global.trakdDB.CheckOfflineReports(singleobj.optString("scheduleId"),
                                                singleobj.optString("slotId"), locobj.optString("locationCode"))) {
                                            Utills.unsyncedLocs.add(locobj.optString("locationCode"));
                                            noOfflineSubReport = false;

                                        }

                                    }
                                } else {

                                    if (global.trakdDB.CheckOfflineReports(singleobj.optString("scheduleId"),
                                            singleobj.optString("slotId"))) {
                                        noOfflineSubReport = false;

                                    }

                                }
                            }


                            if (singleobj.optString("isTwelveAm").equals("true")) {

                                // Previous-day entries without set locations are listed unless
                                // their type is "2". With set locations they are listed only while
                                // fewer locations have been submitted than are set; for example 3
                                // set and 2 submitted is listed, 3 and 3 is not.
                                if (!singleobj.optString("type").equals("2") && settedLocArr.length() == 0) {
                                    Schedule sche = new Schedule();
                                    sche.setReportName(singleobj.optString("checklistName"));
                                    sche.setReportSynced(noOfflineSubReport);
                                    sche.setSchedulename(singleobj.optString("scheduleName"));
                                    sche.setScheduleId(singleobj.optString("scheduleId"));
                                    sche.setSlotId(singleobj.optString("slotId"));
                                    sche.setReportTypeId(singleobj.optString("reportypeId"));
                                    sche.setShowsubmit(singleobj.optString("showsubmit"));
                                    sche.setScheduledon(singleobj.optLong("slotTimeMillis") + "");
                                    sche.setSlotInMillis(singleobj.optLong("slotTimeMillis"));
                                    sche.setSlotTimeStr(singleobj.optString("slotTimeStr") + "(Previous day)");
                                    sche.setTwelveAm("true");
                                    if (singleobj.optJSONArray("locations") != null && singleobj.optJSONArray("locations").length() > 0) {


                                        sche.setSettLoc(singleobj.optJSONArray("locations"));
                                    }


                                    sche.setDeptId(singleobj.optString("departmentId"));
                                    if (singleobj.optString("type") != null) {
                                        sche.setType(singleobj.optString("type"));
                                    }
                                    sche.setSlotTimehrs(String.format(getResources().getString(R.string.SubmitChecklist), Global.globalization("Checklist")));
                                    sche.setCanSubmitChecklist("1");
                                    previouslist.add(sche);
                                } else {

                                    // parseInt on a missing "locationsubmittedcount" ("" from
                                    // optString) throws NumberFormatException. That exception
                                    // leaves this method and is caught in processReportsThread,
                                    // which then shows the cached counts.
                                    if (settedLocArr.length() > 0 && settedLocArr.length() > Integer.parseInt(singleobj.optString("locationsubmittedcount"))) {
                                        Schedule sche = new Schedule();
                                        sche.setReportName(singleobj.optString("checklistName"));
                                        sche.setReportSynced(noOfflineSubReport);
                                        sche.setSchedulename(singleobj.optString("scheduleName"));
                                        sche.setScheduleId(singleobj.optString("scheduleId"));
                                        sche.setSlotId(singleobj.optString("slotId"));
                                        sche.setReportTypeId(singleobj.optString("reportypeId"));
                                        sche.setShowsubmit(singleobj.optString("showsubmit"));
                                        sche.setScheduledon(singleobj.optLong("slotTimeMillis") + "");
                                        sche.setSlotInMillis(singleobj.optLong("slotTimeMillis"));
                                        sche.setSlotTimeStr(singleobj.optString("slotTimeStr") + "(Previous day)");
                                        sche.setTwelveAm("true");
                                        if (singleobj.optJSONArray("locations") != null && singleobj.optJSONArray("locations").length() > 0) {


                                            sche.setSettLoc(singleobj.optJSONArray("locations"));
                                        }


                                        sche.setDeptId(singleobj.optString("departmentId"));
                                        if (singleobj.optString("type") != null) {
                                            sche.setType(singleobj.optString("type"));
                                        }
                                        sche.setSlotTimehrs(String.format(getResources().getString(R.string.SubmitChecklist), Global.globalization("Checklist")));
                                        sche.setCanSubmitChecklist("1");
                                        previouslist.add(sche);
                                    }

                                }


                            } else {


                                // A timed entry is listed when its slot time is inside the window
                                // or when it still has an unsynced offline report. The latter
                                // shows a slot that is hours old until it syncs.
                                if (!singleobj.optString("slotTimeStr").matches("Whole Day")) {
                                    if (singleobj.optString("isTwelveAm").equals("false")
                                            && ((singleobj.optLong("slotTimeMillis") > prevTime && singleobj.optLong("slotTimeMillis") < nextTime)
                                            || (!noOfflineSubReport))) {
                                        Long slotinmillis = singleobj.optLong("slotTimeMillis");
                                        // Milliseconds from now to the slot. For a 10:30 slot seen
                                        // at 10:00 this is 1,800,000, giving "00 hrs 30 mins left"
                                        // and no submit. Anything 60,000 or less, including past
                                        // slots, turns into the submit label.
                                        Long isdueindblw = slotinmillis - currTime2;
                                        Schedule sche = new Schedule();
                                        sche.setReportName(singleobj.optString("checklistName"));
                                        sche.setReportSynced(noOfflineSubReport);
                                        sche.setSchedulename(singleobj.optString("scheduleName"));
                                        sche.setScheduleId(singleobj.optString("scheduleId"));
                                        sche.setSlotId(singleobj.optString("slotId"));
                                        sche.setReportTypeId(singleobj.optString("reportypeId"));
                                        sche.setSlotInMillis(slotinmillis);
                                        sche.setShowsubmit(singleobj.optString("showsubmit"));
                                        sche.setTwelveAm("false");
                                        sche.setScheduledon(slotinmillis + "");
                                        sche.setSlotTimeStr(singleobj.optString("slotTimeStr"));
                                        if (singleobj.optJSONArray("locations") != null && singleobj.optJSONArray("locations").length() > 0) {

                                            sche.setSettLoc(singleobj.optJSONArray("locations"));
                                            Log.i("dashlocations", singleobj.optJSONArray("locations") + "");
                                        }


                                        sche.setDeptId(singleobj.optString("departmentId"));
                                        if (singleobj.optString("type") != null) {
                                            sche.setType(singleobj.optString("type"));
                                        }

                                        if (isdueindblw <= 60000) {
                                            sche.setSlotTimehrs(String.format(getResources().getString(R.string.SubmitChecklist), Global.globalization("Checklist")));
                                            sche.setCanSubmitChecklist("1");
                                        } else {
                                            sche.setSlotTimehrs(getDiffinHrsandMins(isdueindblw));
                                            sche.setCanSubmitChecklist("0");
                                        }
                                        dashList.add(sche);
                                    }
                                }

                                // Whole-day entries get a numeric sort key in place of a time. It
                                // is 1 for plain daily, 2 for a type-2 schedule's day slot, 3 for
                                // "This Week" and 4 for a type-4 plan-"3" "This Month" slot. This
                                // orders the anytime list Today, Today, Week, Month.
                                if (singleobj.optString("slotTimeStr").matches("Whole Day")) {

                                    Schedule sche = new Schedule();
                                    sche.setReportName(singleobj.optString("checklistName"));
                                    sche.setReportSynced(noOfflineSubReport);
                                    sche.setSchedulename(singleobj.optString("scheduleName"));
                                    sche.setScheduleId(singleobj.optString("scheduleId"));
                                    sche.setSlotId(singleobj.optString("slotId"));
                                    sche.setReportTypeId(singleobj.optString("reportypeId"));
                                    sche.setShowsubmit(singleobj.optString("showsubmit"));
                                    sche.setScheduledon("");
                                    sche.setTwelveAm("false");
                                    if (reports.get(i).getScheduleType() == 2) {
                                        if (singleSlotObj.optString("slotTime").equals("This Week")) {
                                            sche.setSlotInMillis(Long.parseLong("3"));
                                            sche.setSlotTimeStr("This Week");
                                        } else {
                                            sche.setSlotInMillis(Long.parseLong("2"));
                                            sche.setSlotTimeStr("Today");
                                            // Adds one expected submission per set location, or 1
                                            // with no locations; for example 3 locations add 3.
                                            // Week and month slots add nothing.
                                            int settloccount = singleobj.optJSONArray("locations") != null && singleobj.optJSONArray("locations").length() > 0 ? singleobj.optJSONArray("locations").length() : 1;

                                            totalExpected = totalExpected + settloccount;
                                        }
                                    } else if (reports.get(i).getScheduleType() == 4 && reports.get(i).getSchedulePlan().equals("3")) {
                                        if (singleSlotObj.optString("slotTime").equals("This Month")) {
                                            sche.setSlotInMillis(Long.parseLong("4"));
                                            sche.setSlotTimeStr("This Month");
                                        }
                                    } else {
                                        sche.setSlotInMillis(Long.parseLong("1"));
                                        sche.setSlotTimeStr("Today");
                                        int settloccount = singleobj.optJSONArray("locations") != null && singleobj.optJSONArray("locations").length() > 0 ? singleobj.optJSONArray("locations").length() : 1;

                                        totalExpected = totalExpected + settloccount;

                                    }
                                    if (singleobj.optJSONArray("locations") != null && singleobj.optJSONArray("locations").length() > 0) {


                                        sche.setSettLoc(singleobj.optJSONArray("locations"));
                                    }


                                    sche.setDeptId(singleobj.optString("departmentId"));
                                    if (singleobj.optString("type") != null) {
                                        sche.setType(singleobj.optString("type"));
                                    }

                                    sche.setSlotTimehrs(String.format(getResources().getString(R.string.SubmitChecklist), Global.globalization("Checklist")));
                                    sche.setCanSubmitChecklist("1");
                                    dashboardScheduleListAnytime.add(sche);
                                } else {
                                    // Every timed entry that is not marked twelve-AM adds to
                                    // totalExpected, including those outside the ±1 hour window
                                    // that were not listed.
                                    int settloccount = singleobj.optJSONArray("locations") != null && singleobj.optJSONArray("locations").length() > 0 ? singleobj.optJSONArray("locations").length() : 1;

                                    totalExpected = totalExpected + settloccount;
                                }


                            }
                        }
                    }

                    // Components are counted only when the slot's last entry was not marked
                    // twelve-AM, so previous-day slots do not inflate today's tallies.
                    if (!twelveRep) {
                        if (singleSlotObj.optJSONArray("components") != null && singleSlotObj.optJSONArray("components").length() > 0) {
                            int compsCount = singleSlotObj.optJSONArray("components").length();
                            for (int x = 0; x < compsCount; x++) {
                                singleComp = new JSONObject();
                                singleComp = singleSlotObj.optJSONArray("components").optJSONObject(x);

                                // Week, month and blank slot times contribute only their review
                                // counts. Missed, pending and submitted are tallied only for dated
                                // slots.
                                if (singleSlotObj.optString("slotTime").equals("This Week") || singleSlotObj.optString("slotTime").isEmpty() || singleSlotObj.optString("slotTime").equals("This Month")) {

                                    totalcomments = totalcomments + singleComp.optInt("reviews");

                                } else {
                                    // Component "type" "0" counts as missed, "1" as pending and
                                    // "2" as submitted. Other values add only their reviews.
                                    if (singleComp.optString("type") != null && singleComp.optString("type").matches("0"))
                                        totalmissedCount++;
                                    else if (singleComp.optString("type") != null && singleComp.optString("type").matches("1")) {
                                        totalPending++;

                                    }


                                    if (singleComp.optString("type") != null && singleComp.optString("type").matches("2")) {
                                        // The set holds one key per schedule id, slot id and
                                        // location name, joined with a "|" separator. Repeats of
                                        // the same component count once in submittedCount.
                                        committedsub.add(reports.get(i).getScheduleId() + "|" + singleSlotObj.optString("slotId") + "|" + singleComp.optString("locationName"));
                                        if (singleComp.optString("isLate") != null && singleComp.optString("isLate").matches("1")) {
                                            committedsublate.add(reports.get(i).getScheduleId() + "|" + singleSlotObj.optString("slotId") + "|" + singleComp.optString("locationName"));
                                        }

                                        // reviewCount is incremented here, but the "reviewedCount"
                                        // cache key below receives totalcomments, the summed
                                        // "reviews" values.
                                        if (singleComp.optString("isChecked").matches("true")) {
                                            reviewCount++;
                                        }
                                    }

                                    totalcomments = totalcomments + singleComp.optInt("reviews");

                                }

                            }

                        }


                    }
                }
            }
        }
        // Duplicate schedule, slot and location keys collapse in the set. Two components with the
        // same key therefore count as one submitted.
        submittedCount = committedsub.size();

        // Written with dateSel, which is fixed when the activity is created, so mUpdateResults
        // reads the same keys.
        Global.appPref.edit().putString(currentSiteId+"missedCount" + dateSel, totalmissedCount + "").commit();
        Global.appPref.edit().putString(currentSiteId+"pendingCount" + dateSel, totalPending + "").commit();
        Global.appPref.edit().putString(currentSiteId+"reviewedCount" + dateSel, totalcomments + "").commit();
        Global.appPref.edit().putString(currentSiteId+"submittedCount" + dateSel, submittedCount + "").commit();
        Global.appPref.edit().putString(currentSiteId+"totalExpected" + dateSel, totalExpected + "").commit();

        if (dashList != null && dashList.size() > 0) {
            // Sorts ascending by slot time. getSlotInMillis is compared as a Long object, so every
            // listed schedule needs a value set.
            Collections.sort(dashList, new Comparator<Schedule>() {
                @Override
                public int compare(Schedule lhs, Schedule rhs) {
                    return lhs.getSlotInMillis().compareTo(rhs.getSlotInMillis());
                }
            });
        }

        if (previouslist != null && previouslist.size() > 0) {
            Collections.sort(previouslist, new Comparator<Schedule>() {
                @Override
                public int compare(Schedule lhs, Schedule rhs) {
                    return lhs.getSlotInMillis().compareTo(rhs.getSlotInMillis());
                }
            });
        }
        // Final order is timed entries near now by time, then previous-day entries by time, then
        // whole-day entries by sort key.
        if (previouslist != null && previouslist.size() > 0) {
            dashList.addAll(previouslist);
        }


        if (dashboardScheduleListAnytime != null && dashboardScheduleListAnytime.size() > 0) {
            Collections.sort(dashboardScheduleListAnytime, new Comparator<Schedule>() {
                @Override
                public int compare(Schedule lhs, Schedule rhs) {
                    return lhs.getSlotInMillis().compareTo(rhs.getSlotInMillis());
                }
            });
            dashList.addAll(dashboardScheduleListAnytime);

        }
    }

    /**
     * Formats a duration as hours and the remaining minutes, with seconds dropped. 5,400,000 ms
     * gives "01 hrs 30 mins left", and hours are not capped, so 90,000,000 ms gives "25 hrs 00
     * mins left".
     */
    public static String getDiffinHrsandMins(long millis) {
        return String.format("%02d hrs %02d mins left",
                TimeUnit.MILLISECONDS.toHours(millis),

                TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1));
    }

    /**
     * Receives the shift button label. When no "settings" JSON is stored, a "Stop" label compares
     * the stored starting site with the current one; any other label records the current site as
     * the shift's site and proceeds. With settings, their "siteId" must match the current site, or
     * the user is offered a switch.
     */
    void checkSiteIdforShift(String siteid) {
        SharedPreferences shiftPref = getSharedPreferences("Shift", Context.MODE_PRIVATE);
        String setings = null;
        JSONObject settings = null;
        try {
            setings = shiftPref.getString("settings", null);
            String startShiftSiteName = shiftPref.getString("sitename", "");
            String currentSiteName = null;
            if (setings == null) {
                if (siteid.contains("Stop")) {

                    String StartShiftSiteId = shiftPref.getString("StartedShiftId", "");
                    if (StartShiftSiteId.equals(global.getSiteId())) {
                        loadShift();
                    } else {
                        ChangeDialog(shiftPref.getString("StartedShiftId", ""), shiftPref.getString("sitename", ""));
                    }
                } else {
                    // Saves the starting site id and name before loadShift, so a later stop on
                    // another site reaches ChangeDialog.
                    SharedPreferences.Editor editor = shiftPref.edit();
                    editor.putString("StartedShiftId", global.getSiteId());
                    editor.putString("sitename", Global.loginPref.getString("sitename", ""));
                    editor.commit();
                    loadShift();
                }
            } else {
                settings = new JSONObject(setings);
                String ActiveSiteId = settings.optString("siteId");

                if (ActiveSiteId.equals(global.getSiteId())) {
                    loadShift();
                } else {
                    // Looks up the active site's name in the local site table for the switch
                    // prompt.
                    currentSiteName = global.trakdDB.getSitebyId(ActiveSiteId).get("name");
                    ChangeDialog(settings.optString("siteId"), currentSiteName);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks whether to switch to the site that owns the running shift. OK stores that site in
     * "LoginPrefs" under "Site", shows a loading dialog and reloads settings on a new thread.
     * siteid is final so the listener can use it.
     */
    public void ChangeDialog(final String siteid, String sitename) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);

        alertDialog.setTitle(getResources().getString(R.string.app_name));

        alertDialog.setMessage(getResources().getString(R.string.shiftbelongsto) + " " + sitename + " " + getResources().getString(R.string.doyouwanttoswitch));

        alertDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                loginprefs = Dashboard.this.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
                loginprefs.edit().putString("Site", siteid).commit();
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }

                global.loadDialog(Dashboard.this, false);
                global.changeDialog(getResources().getString(R.string.loadingsettings));
                Runnable changeSiteRunnable = new Runnable() {
                    public void run() {
                        // Runs off the UI thread. changeAppSettings and LoadSettings go back to
                        // the main thread for every UI step.
                        changeAppSettings(siteid);

                    }
                };
                Thread thread = new Thread(changeSiteRunnable);
                thread.start();

            }
        });
        alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert11 = alertDialog.create();
        alert11.show();
    }

    /**
     * Reloads settings from the cached "response" JSON. If that is missing or unparsable, nothing
     * reloads and the loading dialog is closed.
     */
    void changeAppSettings(String siteid) {
        try {
            JSONObject response = new JSONObject(Global.appPref.getString("response", ""));
            LoadSettings(siteid, response);
        } catch (JSONException e) {
            e.printStackTrace();
            dismissLoadingDialog();
        } catch (NullPointerException e) {
            dismissLoadingDialog();
        }
    }

    /**
     * Closes the loading dialog through runOnUiThread, because changeAppSettings calls this from
     * its background thread.
     */
    private void dismissLoadingDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                global.dismissAlertDialog();
            }
        });
    }

    /**
     * Applies the cached settings for the chosen site. When SettingsLoader reports success the
     * dialog is closed and the activity is recreated on the UI thread, which reruns onCreate for
     * the new site. On a false result nothing here closes the dialog.
     */
    public void LoadSettings(String siteid, JSONObject response) {
        if (new SettingsLoader().processAppSettings(siteid, this, response, true, "Dashboard")) {
            runOnUiThread(new Runnable() {
                public void run() {
                    global.dismissAlertDialog();
                    recreate();
                }
            });
        }
    }

    /**
     * Inner, non-static receiver so it can reach the views and fields. It is registered for the
     * activity's lifetime. The first extra that matches, in this order, is handled:
     * "fromAppSettings" re-processes cached reports, "fromGcm" only repaints cached counts,
     * "onNetworkChange" does nothing, and "newmessage"="response" updates the unread badge.
     */
    public class DashboardReceiver extends BroadcastReceiver {
        public static final String PROCESS_RESPONSE = "com.as400samplecode.intent.action.PROCESS_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();
            try {
                if (extras != null && extras.getString("fromAppSettings") != null && extras.getString("fromAppSettings").matches("yes")) {
                    Log.i("showfrom", "appsettings");
                    mLoadingView.setAlpha(1.0f);
                    String submittedReportsStr = Global.appPref.getString(currentSiteId+"reportSubmitted" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "1");
                    if (!submittedReportsStr.matches("1")) {
                        try {
                            submittedArr = new JSONArray(submittedReportsStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        submittedArr = new JSONArray();
                    }
                    Log.e("showfromappsettings", "once");
                    // Reuses the cached report list rather than calling the server, so only the
                    // filtering and counts are redone.
                    processReportsThread(submittedArr);

                } else if (extras != null && extras.getString("fromGcm") != null && (extras.getString("fromGcm").matches("yes"))) {
                    Log.i("showfrom", "fromGcm");

                    Log.i("mhandler", "fromGcm");
                    mHandler.post(mUpdateResults);

                } else if (extras != null && extras.getString("onNetworkChange") != null && (extras.getString("onNetworkChange").matches("yes"))) {


                } else if (extras != null && extras.getString("newmessage") != null && (extras.getString("newmessage").matches("response"))) {

                    // The badge shows how many message ids are stored in the "ChatPage"
                    // preferences.
                    Set<String> messageids = getSharedPreferences("ChatPage", Context.MODE_PRIVATE).getStringSet("messageids", new HashSet<String>());
                    notificationcount.setVisibility(View.VISIBLE);
                    notificationcount.setText(messageids.size() + "");

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Continues with checkLocSettings only when airplane mode is off, automatic time reports 1 and
     * mock location settings are off. Otherwise global.checkSetting handles the blocked case.
     */
    public void loadShift() {
        if (!Global.isAirplaneModeOn(this) && global.checkForAutomaticTime(getApplicationContext()) == 1 && !Global.isMockSettingsON(getApplicationContext())) {
            checkLocSettings(this);
        } else {
            global.checkSetting(this);
        }
    }

    /**
     * The result comes back in onActivityResult under APPSCANQRCODE (0), and a returned "locCode"
     * opens that location's details.
     */
    public void loadScanQr() {
        Intent intent = new Intent(this, BarcodeScannerActivity.class );
        intent.putExtra("displayLocDetails", "false");
        startActivityForResult(intent, APPSCANQRCODE);
        overridePendingTransition(R.anim.closefrom,R.anim.closeto);
    }

    public void loadChecklist() {
        Intent intent = new Intent(this, AllSchedulestoSubmit.class);
        startActivity(intent);
        overridePendingTransition(R.anim.closefrom,R.anim.closeto);
    }

    public void loadIssue() {
        // Resets the attachment flag so SelectLocation treats this as a normal issue raised from
        // the dashboard.
        global.RaiseIssueFromAttachment = false;
        Intent intent = new Intent(this, SelectLocation.class);
        intent.putExtra("navigate", "front");
        intent.putExtra("displayLocDetails", "false");
        startActivity(intent);
        overridePendingTransition(R.anim.closefrom,R.anim.closeto);
    }

    /**
     * A QR result opens location details. A shift scan result is checked against the shift
     * settings. When "startNfcLoc" is empty, any code found in the local location table is
     * accepted and replaced by its "locid"; otherwise it must equal "startNfcLocInfo.locationCode"
     * and is replaced by that object's "_id". Both lead to StartTracker, or to storeShiftRecord
     * when isGpsOff is true.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {

        if (requestCode == APPSCANQRCODE) {
            if (resultCode == Activity.RESULT_OK) {
                String locCode = intent.getStringExtra("locCode");
                processLocCode(locCode, this);
            }
        } else if (requestCode == CAPTURESHIFTDATA) {
            if (resultCode == Activity.RESULT_OK) {
                shiftLocCode = intent.getStringExtra("locCode");
                SharedPreferences shiftPref = getSharedPreferences("Shift", Context.MODE_PRIVATE);
                String shiftSettings = null;
                try {
                    // Missing settings default to "{}", which parses to an empty object and so
                    // takes the local lookup branch.
                    shiftSettings = shiftPref.getString("settings", new JSONObject() + "");
                    JSONObject jSettings = new JSONObject(shiftSettings);
                    if (jSettings.optString("startNfcLoc").isEmpty()) {
                        ArrayList<HashMap<String, String>> Locmap = new ArrayList<HashMap<String, String>>();

                        Locmap = global.trakdDB.getLocationbyCode(shiftLocCode, global.getSiteId());
                        // No match yields an empty map, so the "invalid location" dialog shows the
                        // scanned code.
                        HashMap<String, String> currentLocMap = Locmap.isEmpty() ? new HashMap<String, String>() : Locmap.get(0);
                        Log.i("Locmapsize", shiftLocCode + currentLocMap.size());
                        if (currentLocMap.size() > 0) {
                            shiftLocCode = currentLocMap.get("locid");
                            if (isGpsOff) {

                                storeShiftRecord("0.0", "0.0");
                            } else {
                                selModule = "shift";

                                global.loadDialog(this, false);
                                global.changeDialog(getResources().getString(R.string.retreivinglocation));

                                new StartTracker(this, this).startLocating();
                            }
                        } else {
                            global.errorDialog(getResources().getString(R.string.invalidlocation) +
                                    " (" + shiftLocCode + ")", this);
                        }
                    } else {
                        JSONObject locObj = jSettings.optJSONObject("startNfcLocInfo");
                        try {
                            if (locObj != null) {
                                if (shiftLocCode.equals(locObj.optString("locationCode"))) {

                                    shiftLocCode = locObj.optString("_id");


                                    if (isGpsOff) {

                                        storeShiftRecord("0.0", "0.0");
                                    } else {
                                        selModule = "shift";

                                        global.loadDialog(this, false);
                                        global.changeDialog(getResources().getString(R.string.retreivinglocation));

                                        new StartTracker(this, this).startLocating();
                                    }
                                } else {
                                    // A mismatched tag shows the start or the stop message
                                    // depending on whether the button label contains "Start",
                                    // followed by the expected tag name.
                                    if (fab_shift.getLabelText().toString().contains("Start")) {
                                        global.errorDialog(getResources().getString(R.string.startshift) + locObj.optString("nfcTag") + ".", this);

                                    } else
                                        global.errorDialog(getResources().getString(R.string.stopshift) + locObj.optString("nfcTag") + ".", this);
                                }

                            } else {
                                global.errorDialog(getResources().getString(R.string.invalidlocation) +
                                        " (" + shiftLocCode + ")", this);
                            }
                        } catch (Exception e) {
                            global.errorDialog(getResources().getString(R.string.invalidlocation) +
                                    " (" + shiftLocCode + ")", this);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        processTagData(intent);
    }

    /**
     * Sets up the toolbar, including the drawer toggle, the user name and the department filter
     * dialog. It assigns tvsync, tvDept and notificationcount, which onCreate and mUpdateResults
     * use later.
     */
    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_alt);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.hamburger_menu);
        TextView tv_MenuSelected = (TextView) findViewById(R.id.menuSelected);
        tvsync = (TextView) findViewById(R.id.sync);
        tvDept = (Button) findViewById(R.id.tvDept);
        notificationcount = (TextView) findViewById(R.id.notificationcount);

        tv_MenuSelected.setText(Global.loginPref.getString("name", ""));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.mLeftDrawerLayout.toggle();
            }
        });


        // Shows the department filter. deptset is a working copy edited by the checkboxes, and
        // deptsetCancel is a snapshot from the moment the dialog opened. Both are new HashSet
        // copies, so edits do not touch the set held by SharedPreferences until OK or Cancel
        // commits one of them.
        tvDept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                dialog = new Dialog(Dashboard.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.deptfilterlayout);
                deptset = new HashSet<>();
                deptsetCancel = new HashSet<>();
                deptsetCancel.clear();
                deptset.clear();
                final SharedPreferences deptpref = getSharedPreferences("DEPTFILTER", Context.MODE_PRIVATE);

                deptset = new HashSet<String>(deptpref.getStringSet(global.getSiteId(), new HashSet<String>()));
                deptsetCancel = new HashSet<String>(deptpref.getStringSet(global.getSiteId(), new HashSet<String>()));

                final ArrayList deptdataList = global.trakdDB.getAllDepartments();

                deptList = new ArrayList<>();

                LinearLayout deptRowParent = (LinearLayout) dialog.findViewById(R.id.parent);
                TextView deptheader = (TextView) dialog.findViewById(R.id.deptheader);

                deptheader.setText(String.format("%1$s", Global.globalization("departments")));
                TextView tvOk = (TextView) dialog.findViewById(R.id.tvOk);
                TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);

                Global.loginPref.getString("userid", "");
                // Reads the current user's permissions for the site. "alldeptaccess" and
                // "departments" decide which departments get a checkbox.
                HashMap<String, String> userPerm = global.trakdDB.getcurrentuserPerm(global.getSiteId());
                          Log.i("userdeptssize",""+userPerm.size());
                String userdepartments = userPerm.get("departments");
                String AllDeprtaccess = userPerm.get("alldeptaccess");

                for (int i = 0; i < deptdataList.size(); i++) {

                    try {
                        // Lists every department when alldeptaccess is "true". Otherwise a
                        // department is listed when its id appears as a whole entry in the user's
                        // departments string. A missing permission value throws and skips that row.
                        if (AllDeprtaccess.equals("true") || SupportMethods.containsWholeId(userdepartments, ((HashMap) deptdataList.get(i)).get("deptid") + ""))
                        {
                            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                            LinearLayout deptRow = (LinearLayout) inflater.inflate(R.layout.deptrow, null);
                            CheckBox checkBox = (CheckBox) deptRow.findViewById(R.id.checkBox);
                            // The checkbox id is the row's index in deptdataList, which lets the
                            // change listener map a toggle back to its department id.
                            checkBox.setId(i);
                            if (deptset != null && deptset.contains(((HashMap) deptdataList.get(i)).get("deptid") + "")) {
                                checkBox.setChecked(true);
                            } else {
                                checkBox.setChecked(false);
                            }
                            checkBox.setText((CharSequence) ((HashMap) deptdataList.get(i)).get("deptname"));
                            checkBox.setTypeface(global.typeface);
                            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    int id = buttonView.getId();
                                    if (isChecked) {
                                        deptset.add(((HashMap) deptdataList.get(id)).get("deptid") + "");
                                    } else {
                                        deptset.remove(((HashMap) deptdataList.get(id)).get("deptid") + "");
                                    }
                                }
                            });
                            deptRowParent.addView(deptRow);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                tvOk.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Saves the edited set and re-runs processReportsThread on today's cached
                        // reports, so the counts reflect the new filter without a network call.
                        SharedPreferences.Editor editor = deptpref.edit();
                        editor.putStringSet(global.getSiteId(), deptset);
                        editor.commit();

                        dialog.cancel();
                        String submittedReportsStr = Global.appPref.getString(currentSiteId+"reportSubmitted" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "1");
                        if (!submittedReportsStr.matches("1")) {
                            try {
                                submittedArr = new JSONArray(submittedReportsStr);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            submittedArr = new JSONArray();
                        }
                        Log.e("show from app settings", "once");
                        processReportsThread(submittedArr);


                    }
                });
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Writes back the snapshot taken when the dialog opened, dropping any
                        // checkbox changes.
                        SharedPreferences.Editor editor = deptpref.edit();
                        editor.putStringSet(global.getSiteId(), deptsetCancel);
                        editor.commit();

                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        });
        tv_MenuSelected.setTypeface(global.typefacebold);
        tvsync.setTypeface(global.typeface);
        tvDept.setTypeface(global.typeface);
    }

    /**
     * The request code 78 ties the coarse-location request to its branch in
     * onRequestPermissionsResult.
     */
    final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 78;


    public void requestPermissionsforLocation(Activity activity) {
        activity.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION:
                // An empty result array, as when the request is interrupted, counts as denied and
                // shows the toast. A grant does nothing further here.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(this, "Please allow permissions to submit your checklist.", Toast.LENGTH_SHORT).show();

                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Turns on NFC foreground dispatch, checks the app version, reloads the dashboard on every
     * resume and shows the unread message badge only when "ChatPage" holds at least one message
     * id.
     */
    @Override
    public void onResume() {
        super.onResume();

        EnableForeground();
        global.checkForVersionDialog(this);
        loaDashbaordData();
        SharedPreferences chatIdprefs = getSharedPreferences("ChatPage", Context.MODE_PRIVATE);
        Set<String> messageids = chatIdprefs.getStringSet("messageids", new HashSet<String>());
        if(messageids!=null && messageids.size()>0)
        {
            notificationcount.setVisibility(View.VISIBLE);
            notificationcount.setText(messageids.size()+"");
        }

        else
            notificationcount.setVisibility(View.GONE);


    }

    @Override
    public void onPause() {
        super.onPause();
        // Foreground dispatch is turned off here to pair with EnableForeground in onResume.
        // mHandler is not cleared, so a pending mUpdateResults can still run while paused.
        DisableForeground();
        handler.removeCallbacksAndMessages(null);
        Global.setAppStateBackground(this);
    }

    //***************************************************************************************************************************************************************************************************************************************************
    private void DisableForeground() {
        if (mAdapter != null)
            mAdapter.disableForegroundDispatch(this);
    }

    private void EnableForeground() {
        if (mAdapter != null)
            mAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
    }

    public void processTagData(Intent intent) {
        if (global.getApikey().matches("no")) {
            finish();
            Intent in = Global.startLoginActivityAccordingly(this);
            startActivity(in);
            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
        } else {
            if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {

                String data = intent.getDataString();

                if (data.contains("trakd://?id=")) {
                    String locEnc = data;
                    String locCode = Global.DecryptData(locEnc.replace("trakd://?id=", ""));
                    processLocCode(locCode, this);
                }
            }
        }
    }

    //***************************************************************************************************************************************************************************************************************************************************
    //Back Button Functions
    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then the FAB menu (restoring the content alpha), and only
        // then leaves the activity.
        if (Global.mLeftDrawerLayout.isShownMenu()) {
            Global.mLeftDrawerLayout.closeDrawer();
        } else if (fab_menu.isOpened()) {
            sl_scrollContent.setAlpha((float) 1);
            fab_menu.close(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registrations in onCreate. networkreceiver exists only on API 26 and
        // above.
        unregisterReceiver(receiver);
        if (networkreceiver != null)
            unregisterReceiver(networkreceiver);
        super.onDestroy();
    }

    /**
     * Opens Location_Details for a scanned or tapped location code. It runs only when the same
     * airplane, automatic time and mock location checks pass as in loadShift. Exactly one local
     * match is required, so zero or duplicate rows for the code show "Location not found".
     */
    public void processLocCode(String locCode, final Activity activity) {
        if (!Global.isAirplaneModeOn(activity) && global.checkForAutomaticTime(activity) == 1 && !Global.isMockSettingsON(activity)) {
            ArrayList<HashMap<String, String>> Locmap = new ArrayList<HashMap<String, String>>();

            Locmap = global.trakdDB.getLocationbyCode(locCode, global.getSiteId());
            ArrayList<Location> locdata = new ArrayList<>();
            if (Locmap.size() == 1) {

                for (HashMap<String, String> item : Locmap) {


                    Location locObj = new Location();
                    locObj.setlocid(item.get("locid"));
                    locObj.setlocName(item.get("locname"));
                    locObj.setlocCode(item.get("loccode"));
                    locObj.setAddress(item.get("address"));
                    locObj.setArea(item.get("area"));
                    locObj.setCity(item.get("city"));
                    locObj.setIncharge(item.get("incharge"));
                    locObj.setUnitname(item.get("unitname"));
                    // Bad or missing "cordinates" JSON is replaced by an empty object, so the
                    // details screen still opens.
                    try {
                        locObj.setCordainates(new JSONObject(item.get("cordinates")));
                    } catch (Exception e) {
                        locObj.setCordainates(new JSONObject());
                        e.printStackTrace();
                    }
                    locdata.add(locObj);
                }

                if (locdata.size() > 0) {
                    Intent intent = new Intent(Dashboard.this,
                            Location_Details.class);
                    intent.putExtra("locationName", locdata.get(0).getlocName());
                    intent.putExtra("locationId", locdata.get(0).getlocid());
                    intent.putExtra("locCode", locdata.get(0).getlocCode());
                    intent.putExtra("address", locdata.get(0).getAddress());
                    intent.putExtra("area", locdata.get(0).getArea());
                    intent.putExtra("city", locdata.get(0).getCity());
                    intent.putExtra("incharge", locdata.get(0).getIncharge());
                    intent.putExtra("unitname", locdata.get(0).getUnitname());
                    intent.putExtra("cordinates", locdata.get(0).getCordainates() + "");

                    startActivity(intent);
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                }
            } else {

                global.errorDialog("Location not found", activity);
            }


        } else {
            global.checkSetting(activity);
        }
    }

    /**
     * Stores a presence ("beat") record for beatlocCode at the fixed location. The code must match
     * exactly one local location; the stored code is URL-encoded, and coordinates are "0.0" when
     * no fix arrived. The record is inserted into the local store and the service is started when
     * a network is available. beatlocCode is cleared at the end in every case.
     */
    public void storeBeat(android.location.Location mLocation) {
        global.dismissAlertDialog();
        HashMap<String,String> beatdata=new HashMap<>();
        String userId = Global.trakdDB.getcurrentuserId();
        ArrayList<HashMap<String, String>> barcodelist = Global.trakdDB.getLocationbyCode(beatlocCode, global.getSiteId());
        if (barcodelist.size() == 1) {
            try {
                beatlocCode = URLEncoder.encode(beatlocCode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String latt = "0.0";
            String longi = "0.0";
            long mcc, mnc, cid, lac;
            mcc = 0;
            mnc = 0;
            cid = 0;
            lac = 0;
            try {

                TelephonyManager tel;
                tel = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                String networkOperator = tel.getNetworkOperator();
                if (networkOperator != null) {
                    // getNetworkOperator gives MCC followed by MNC, so "310260" splits into 310
                    // and 260. An empty string makes substring throw, and the catch zeroes the
                    // values.
                    mcc = Integer.parseInt(networkOperator.substring(0, 3));
                    mnc = Integer.parseInt(networkOperator.substring(3));
                }
                // The cast fails when getCellLocation is not a GsmCellLocation. The catch then
                // zeroes mcc, mnc and cid even if they were already parsed, and lac stays 0.
                GsmCellLocation cl = (GsmCellLocation) tel.getCellLocation();
                cid = cl.getCid();
                lac = cl.getLac();
            } catch (Exception e) {
                mcc = 0;
                mnc = 0;
                cid = 0;
            }
            if (mLocation == null) {
                latt = "0.0";
                longi = "0.0";
            } else {
                latt = mLocation.getLatitude() + "";
                longi = mLocation.getLongitude() + "";
            }


            // An empty current user id stores nothing and shows a toast instead.
            if (!userId.isEmpty()) {

                   beatdata=new HashMap<String, String>();
                beatdata.put("uid", UUID.randomUUID().toString());
                beatdata.put("locationcode", beatlocCode);
                beatdata.put("reporttypeid", "");
                beatdata.put("customdata", "");


                String currentDate = Global.getCurrTimeFormat(Global.svtimeFormat2);
                beatdata.put("time", currentDate);
                beatdata.put("timeinms", Global.getTimeinMilliseconds(currentDate, Global.svtimeFormat2));
                beatdata.put("reportlat", latt);
                beatdata.put("reportlng", longi);


                beatdata.put("lac", lac + "");
                beatdata.put("cid", cid + "");
                beatdata.put("mcc", mcc + "");
                beatdata.put("mnc", mnc + "");
                beatdata.put("txnid", global.getTxnId());
                beatdata.put("siteId", global.getSiteId());
                beatdata.put("userId", userId);
                global.trakdDB.insertreportData(beatdata);
                if (global.isNetworkAvailable()) {
                    Global.StartServiceAccordingly(Dashboard.this);

                }
                global.errorDialog("Presence in  " + barcodelist.get(0).get("locname") + "  marked", this);

            } else {
                Toast.makeText(getApplicationContext(), "Logged in user details not found", Toast.LENGTH_SHORT).show();
            }


        } else {
            global.errorDialog(beatlocCode + getResources().getString(R.string.locationnotfound), this);
        }

        beatlocCode = null;


    }

    /**
     * Refreshes the shift label and status line from Global.shiftPref. Type "1" (started) offers
     * Stop, turns on tracking and shows the start time; "2" (stopped) offers Start and shows the
     * stop time; no type hides the status line. storeShiftRecord calls this again after each
     * change.
     */
    public void checkForCurrShift() {
        global.checkSetting(this);
        SharedPreferences shiftPref = Global.shiftPref;
        String currShiftType = shiftPref.getString("shifttype", null);

        if (currShiftType != null) {
            if (currShiftType.matches("1")) {
                tv_shiftinfo.setVisibility(View.VISIBLE);
                fab_shift.setLabelText(getResources().getString(R.string.Stopshift));
                global.enableTracking();

                tv_shiftinfo.setText(getResources().getString(R.string.startedshiftat) + shiftPref.getString("startshifttime", null));
            } else if (currShiftType.matches("2")) {
                tv_shiftinfo.setVisibility(View.VISIBLE);
                fab_shift.setLabelText(getResources().getString(R.string.StartShift));

                tv_shiftinfo.setText(getResources().getString(R.string.stoppedshiftat) + shiftPref.getString("stopshifttime", null));
            }
        } else {
            tv_shiftinfo.setVisibility(View.GONE);
        }
    }

    /**
     * When a location is mandatory, the scanner is opened and the flow continues in
     * onActivityResult under CAPTURESHIFTDATA. Otherwise the record has no location id and either
     * gets a location fix or, with isGpsOff, is stored at once with zero coordinates.
     */
    public void checkForLocMandatory() {
        if (global.checkLocMandatory()) {
            Intent intent = new Intent(Dashboard.this, BarcodeScannerActivity.class);
            startActivityForResult(intent, CAPTURESHIFTDATA);
            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
        } else {
            shiftLocCode = null;
            if (isGpsOff) {

                storeShiftRecord("0.0", "0.0");
            } else {
                selModule = "shift";

                global.loadDialog(this, false);
                global.changeDialog(getResources().getString(R.string.retreivinglocation));

                new StartTracker(this, this).startLocating();
            }
        }
    }

    private void checkLocSettings(final Activity a) {
    }

    @Override
    public void onLocationDetected(android.location.Location mLocation) {

        global.dismissAlertDialog();

        if (selModule != null) {
            if (selModule.matches("beat")) {
                storeBeat(mLocation);
            } else {
                storeShiftRecord("" + mLocation.getLatitude(), "" + mLocation.getLongitude());
            }
        }
    }

    /**
     * Inserts one shift start or stop record with coordinates, cell data and a transaction id. It
     * then stores the new shift type and time in Global.shiftPref, starts the service when online,
     * refreshes the label and clears shiftLocCode.
     */
    public void storeShiftRecord(String lat, String lng) {
        int mcc, mnc, cid, lac;
        mcc = 0;
        mnc = 0;
        cid = 0;
        lac = 0;
        String shiftMode = null, tnxID = null;


        try {

            TelephonyManager tel;
            tel = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = tel.getNetworkOperator();
            if (networkOperator != null) {
                mcc = Integer.parseInt(networkOperator.substring(0, 3));
                mnc = Integer.parseInt(networkOperator.substring(3));
            }
            GsmCellLocation cl = (GsmCellLocation) tel.getCellLocation();
            cid = cl.getCid();
            lac = cl.getLac();
        } catch (Exception e) {
            e.printStackTrace();
        }
        shiftMode = getShiftMode();
        // A start ("1") creates a new transaction id and saves it to loginPref. A stop ("2")
        // reuses that saved id, so a start and its stop share one id.
        if (shiftMode.matches("1")) {
            tnxID = UUID.randomUUID().toString();
            Global.loginPref.edit().putString("txnid", tnxID).commit();
        } else if (shiftMode.matches("2")) {
            tnxID = global.getTxnId();
        }

        HashMap<String, String> shiftData = new HashMap<String, String>();
        shiftData.put("uid", UUID.randomUUID().toString());
        shiftData.put("shiftid", global.getShiftId());
        shiftData.put("locid", shiftLocCode);
        shiftData.put("time", Global.getCurrTimeFormat(Global.svtimeFormat2));
        shiftData.put("lat", lat);
        shiftData.put("lng", lng);
        shiftData.put("lac", lac + "");
        shiftData.put("cid", cid + "");
        shiftData.put("mcc", mcc + "");
        shiftData.put("mnc", mnc + "");
        shiftData.put("type", shiftMode);
        shiftData.put("txnid", tnxID);
        global.trakdDB.insertShiftRecord(shiftData);
        Global.shiftPref.edit().putString("shifttype", shiftMode).commit();

        if (shiftMode != null && shiftMode.matches("1")) {
            Global.shiftPref.edit().putString("startshifttime", Global.getCurrTimeFormat(Global.mobtimeFormat14)).commit();
        } else if (shiftMode != null && shiftMode.matches("2")) {
            Global.shiftPref.edit().putString("stopshifttime", Global.getCurrTimeFormat(Global.mobtimeFormat14)).commit();
        }

        if (global.isNetworkAvailable()) {
            Global.StartServiceAccordingly(this);
        }

        checkForCurrShift();
        shiftLocCode = null;

    }

    /**
     * Returns the next shift action, the opposite of the stored type. "1" (started) gives "2", "2"
     * gives "1", no stored type gives "1", and any other stored value gives null.
     */
    public String getShiftMode() {
        String shiftMode = null;
        SharedPreferences shiftPref = Global.shiftPref;
        String currShiftType = shiftPref.getString("shifttype", null);
        if (currShiftType != null) {
            if (currShiftType.matches("1")) {
                shiftMode = "2";
            } else if (currShiftType.matches("2")) {
                shiftMode = "1";
            }
        } else {
            shiftMode = "1";
        }
        return shiftMode;
    }

}
