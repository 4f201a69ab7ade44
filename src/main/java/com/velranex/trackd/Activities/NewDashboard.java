/*
 * Runs the home screen: today's checklist counts and completion ring, four tabs over two list
 * views, a floating action menu, NFC and QR location lookups, and shift start and stop. onResume
 * calls loaDashbaordData unless Global.DashboardProcessing is set; that may fetch reports first,
 * then loadDashboardSlots queries the database on a worker thread, saves counts in Global.appPref
 * under site, name and dateSel keys, and posts mUpdateResultsReports to redraw from them.
 * getDraftList adds draft, attendance and workflow rows to slotslist through mupdatedrafts. The
 * field tabselected must be set before a tab loads, since callbacks and row taps consult it.
 * Shifts flow from checkSiteIdforShift through location checks to storeShiftRecord.
 */
package com.velranex.trackd.Activities;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.velranex.trackd.Adapter.ScheduleCounterAdapter;
import com.velranex.trackd.DataModels.Department;
import com.velranex.trackd.DataModels.Issues;
import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.Documents.filesmodel;
import com.velranex.trackd.Messaging.messagemodel;
import com.velranex.trackd.Receiver.NetworkReceiver;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.widget.Toast;
import com.pazoinc.app.R;
import com.velranex.trackd.Checklist.ChecklistCommentActivity;
import com.velranex.trackd.Issues.IssuesListActivity;
import com.velranex.trackd.MessagingNew.MainMessagespages.MessagesTabs;
import com.velranex.trackd.Notifications.notifications_main;
import com.velranex.trackd.Schedules.ScheduleFirstLayer;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.AdapterView;
import androidx.appcompat.app.AlertDialog;
import com.google.android.gms.location.LocationServices;
import com.velranex.trackd.DataModels.draftmodel;
import com.velranex.trackd.Drafts.Draftslist;
import com.velranex.trackd.Issues.IssueConversation;
import com.velranex.trackd.Messaging.MessageChat;
import com.velranex.trackd.Realm.RealmDBKt;
import com.velranex.trackd.Realm.RealmInitialiser;
import com.velranex.trackd.Schedules.ScheduleDashboard;
import com.velranex.trackd.Workflow.View.NewWorkflow;
import com.velranex.trackd.Workflow.workflowLists;
import com.velranex.trackd.reports.MapsActivity;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.IntentSender;
import android.database.Cursor;
import android.webkit.MimeTypeMap;
import androidx.core.content.FileProvider;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.velranex.trackd.AttendanceDashboard.NewAttendanceDashboard;
import com.velranex.trackd.Documents.DocsViewer;
import com.velranex.trackd.Documents.VideoStreamActivity;
import com.velranex.trackd.MessagingNew.StartChatPages.StartChat;
import com.velranex.trackd.Schedules.AllSchedulestoSubmit;
import com.velranex.trackd.Support.SupportMethodsKotlin;
import java.io.File;
import java.util.concurrent.TimeUnit;
import org.json.JSONException;
import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.Window;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.velranex.trackd.Issues.LocationDetails.Location_Details;
import com.velranex.trackd.Messaging.NewMessage;
import com.velranex.trackd.Support.SettingsLoader;
import java.util.HashMap;
import java.util.UUID;
import com.velranex.trackd.Stocks.StocksListActivity;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.mxn.soul.flowingdrawer_core.FlowingView;
import com.mxn.soul.flowingdrawer_core.LeftDrawerLayout;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Menu.NewMenuFragment;
import com.velranex.trackd.Support.AsyncRequestHandler;
import cz.msebera.android.httpclient.Header;
import java.text.ParseException;
import java.util.HashSet;
import com.velranex.trackd.Support.DepartmentsAnalysis;
import java.util.Collections;
import java.util.Comparator;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class NewDashboard extends AppCompatActivity {

    /**
     * Registered in onCreate for the PROCESS_RESPONSE action and unregistered in onDestroy; it
     * must stay non-null between those calls because unregisterReceiver is given it without a
     * check.
     */
    private DashboardReceiver receiver;
    /**
     * Rows of the messages tab. loadAdapter and refreshMessagesData replace the whole list from
     * the database, and both MessageAdapter and the maintablist click handler read this field, so
     * a tapped position indexes the latest list.
     */
    private List<messagemodel> msglist;
    /**
     * Request code passed to the scanner when a shift needs a scanned location; onActivityResult
     * matches it to finish the shift record.
     */
    private static int CAPTURESHIFTDATA = 1;
    /**
     * Request code for the stock-entry scan started from the stock button; its result opens the
     * stock list for the scanned location.
     */
    private static int APPSCANQRCODE_STOCKENTRY = 2;
    private String selModule;
    private String beatlocCode;
    private String shiftLocCode;
    /**
     * Supplies the last known location for shift records; a null location or a failed task falls
     * back to 0.0, 0.0.
     */
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Relaunch intent handed to NFC foreground dispatch. Built with FLAG_ACTIVITY_SINGLE_TOP so a
     * tag read while this screen is in front reaches onNewIntent instead of stacking a second
     * dashboard.
     */
    private PendingIntent pendingIntent;
    /**
     * Rows of the schedules list: scheduled checklists, drafts, workflow rows and attendance rows,
     * told apart by getRowtype(). Worker threads in loadDashboardSlots and getDraftList replace
     * it, and the main thread merges and binds it, so a row position from the list view indexes
     * whichever list was last bound.
     */
    private ArrayList<slotmodel> slotslist;
    /**
     * Today's submitted reports as JSON, taken from the server in getReportsApi or restored from
     * the cached "reportSubmitted" preference, where the text "1" stands for none.
     */
    private JSONArray submittedArr;
    Global global;

    /**
     * Same value as the literal 123 that startUpdateFlow passes for a flexible update; the
     * immediate flow uses 124, matching the constant below.
     */
    private static final int FLEXIBLE_APP_UPDATE_REQ_CODE = 123;
    private static final int IMMEDIATE_APP_UPDATE_REQ_CODE = 124;
    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener installStateUpdatedListener;

    JSONObject deptobjs;

    /**
     * Has no initializer, so as a static int it is 0. It is the request code of the QR location
     * scan in loadScanQr and differs from CAPTURESHIFTDATA (1) and APPSCANQRCODE_STOCKENTRY (2),
     * which onActivityResult relies on to tell results apart.
     */
    private static int APPSCANQRCODE;

    /**
     * Static NFC adapter; getDefaultAdapter returns null on devices without NFC, which is why
     * EnableForeground and DisableForeground check it first.
     */
    private static NfcAdapter mAdapter;

    ArrayList<Department> deptList;

    /**
     * loginprefs is opened only when switching sites in ChangeDialog; mprefs holds the
     * "MessageData" file whose "questiontype" tells the new-message screen what kind of message to
     * create.
     */
    SharedPreferences loginprefs,mprefs;
    /**
     * The "Tabcounts" file: "messagescount", which is not site-scoped, plus per-site, per-date
     * open issue and document counts that LoadTabCounts shows on the tabs.
     */
    SharedPreferences tabcountsprefs;
    /**
     * Department filter for the dashboard queries, built by deptSetup as single-quoted ids joined
     * by commas, for example 'd1','d2'; an empty filter gives an empty string.
     */
    StringBuilder deptbuilder;
    /**
     * deptset is the working set of selected department ids; in LoadDeptfilter, deptsetCancel
     * keeps the stored set so Cancel can write it back unchanged.
     */
    Set<String> deptset,deptsetCancel;

    //fab
    private FloatingActionMenu fab_menu;

    private FloatingActionButton fab_beat,fab_stockinward, fab_shift, fab_checklist,fab_issue,fab_newmessage,fab_scanqrnfc;
    /**
     * Site id captured in onCreate and used as the prefix of every count key; it is read both on
     * the main thread and in worker threads.
     */
    String currentSiteId;
    int datalen;

    /**
     * Content root that is dimmed together with the toolbar while the floating action menu is
     * open.
     */
    CoordinatorLayout cl;

    /**
     * tverrortabs is the one message line shared by all tabs for loading text, empty-list text and
     * server messages; tv_shiftInfo shows when the current shift started or stopped.
     */
    TextView tverrortabs,tv_shiftInfo;
    LinearLayout layoutchecklist,layoutmessages,layoutissues,layoutflags,layoutnotifications,layoutcomments,layoutmissed,layoutreviewpending;
    LinearLayout layoutupdateSettingsNow,layoutupdateSettingsLater;
    LinearLayout maintoolbar;
    RelativeLayout checklists,botchecklistcancel,workflows,laydeptfilter,layfilterbg,drafts,laychecklistdraft;
    RelativeLayout settingsUpdateLayout;
    /**
     * getALLFilesList holds every stored document; notviewedFiles is the filtered list that
     * FilesAdapter and openDoc index, refilled in place by getNotviewedFiles.
     */
    ArrayList<filesmodel> getALLFilesList;
    ArrayList<filesmodel> notviewedFiles;

    //Chart
    private RingProgressBar mRingProgressBar1;
    /**
     * Adapter of scheduleslistview; it is rebuilt rather than notified whenever slotslist may have
     * been swapped for a new list object.
     */
    ScheduleCounterAdapter schedulesadapter;

    /**
     * Orange bars under the tabs; activetab and activehighlight track the current pair so
     * changeTabselectors can reset it.
     */
    LinearLayout documentshighlight,messageshighlight,activehighlight,openissueshighlight,scheduleshighlight;
    ProgressBar pbLoadingDataNew;
    RelativeLayout layouttabdocuments,layouttabMessages,layouttabopenissues,layouttabSchedules;
    RelativeLayout layrefresh,layrefreshbg;
    TextView textView3,tvdrafts,tvnotificationscount,tvreviewpendingcount,tvreviewpendinghead,tvcommentscount,
            tvcommentshead,tvmissedcount,tvmissedhead,tvnotificationsdraft,tvdraftcount,tvflagscount,tvflagshead,
            tvopeniscount,tvschedulescount,tvdocscount,tvapprovalcount;
    TextView tvpercentage,tvnotification,tvchecklist,tvcancelchecklist,tvschedulelist,tvallchecklist,tvissues,tvmesgs,tvapptask,tvtxt,tvtodays,tvdocs,tvopenissues;
    ImageView ivdeptfilter,ivpazologo,ivsync;
    TextView tvappname,unsyncsymbol;
    ListView maintablist,scheduleslistview;
    SharedPreferences docpref;
    RelativeLayout burgerlayout,activetab;
    /**
     * Adapters for tabs 3, 2 and 4; each reads its backing field on every call, so replacing that
     * list and notifying is enough to redraw.
     */
    MessageAdapter messageAdapter;
    IssuesAdapter iadapter;
    FilesAdapter fadpater;
    /**
     * dialog is the department filter dialog; messagedialog is the message type picker.
     */
    Dialog dialog;
    Dialog messagedialog;
    ProgressBar progressBar3;
    DownloadManager downloadManager;
    /**
     * File name of the document being downloaded, used as the docpref key under which its download
     * id is saved.
     */
    String fileName;
    /**
     * Open issues of tab 2, rebuilt by prepareIssueList and read by IssuesAdapter and the issue
     * row tap.
     */
    List<Issues> Issueslist;

    Toolbar toolbar;
    /**
     * Registered only from API 26 on, so it can be null; onDestroy checks it before unregistering.
     */
    NetworkReceiver networkreceiver;
    SupportMethods suppClass;










    /**
     * Current value of the ring animation, 0 to 100. mUpdateResultsReports resets it to 0 and
     * myhandler adds one per message.
     */
    int progress = 0;


    /**
     * Selected tab: 1 schedules, 2 open issues, 3 messages, 4 documents. Loaders and server
     * callbacks only touch the shared maintablist when this matches their tab, so it is set before
     * a tab's loader is called.
     */
    int tabselected = 1;
    /**
     * Makes the "processIssueCount" launch extra switch to the issues tab once; the extra stays on
     * the intent, so without this every onResume would switch again.
     */
    Boolean isIssuesLoaded = false;
    /**
     * Today's date in Global.mobtimeFormat5, set in onCreate and appended to every count key, so
     * one day's counts are stored apart from another's.
     */
    public String dateSel = null;
    /**
     * "loadAllApi" when the activity was started with the boolean extra loadApi; loaDashbaordData
     * then fetches submitted reports from the server before building slots.
     */
    String loadType = null;
    /**
     * Set by getReportsApi while the schedule list has no rows yet, so LoadschedulesTab does not
     * replace the loading text with "no schedules"; cleared in mUpdateResultsReports.
     */
    boolean isLoadingSchedules = false;
    /**
     * DownloadManager id of the last file this screen enqueued; onDownloadComplete ignores
     * completions with any other id.
     */
    long downloadID = 0;
    JSONArray imgeExtensions = new JSONArray();
    /**
     * Ids of the document last downloaded from the documents tab, reported as viewed once its
     * download completes.
     */
    String documentId = null;
    String versionId = null;
    /**
     * Workflow rows from the last draft-list response, appended after the schedules; filled on a
     * worker thread by getWorkflowList.
     */
    ArrayList<slotmodel> workflowList = new ArrayList<slotmodel>();
    /**
     * Holds at most one attendance row, chosen by getAttendanceList and placed first in slotslist.
     */
    ArrayList<slotmodel> attendanceList = new ArrayList<slotmodel>();
    /**
     * Completion percentage read back from appPref; the animation thread counts the ring up to it.
     */
    int completionpercentage = 0;

    /**
     * Set when the user declines to turn on location; shift records are then stored with 0.0
     * coordinates without asking the location client.
     */
    private Boolean isGpsOff = false;

    /**
     * One click listener for the count tiles, tabs and shortcut panels, dispatched on the view id.
     * The tiles open ScheduleFirstLayer with a "keyword" extra naming the list to show.
     */
    View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The completion ring, whose id is pb, opens the list of submitted checklists.
                case com.velranex.trackd.R.id.pb:
                    Intent ProgIntent = new Intent(NewDashboard.this, ScheduleFirstLayer.class);
                    ProgIntent.putExtra("keyword", "submitted");
                    startActivity(ProgIntent);
                    overridePendingTransition(com.velranex.trackd.R.anim.bottomtotop, com.velranex.trackd.R.anim.still);
                    break;
                case com.velranex.trackd.R.id.layoutreviewpending:
                    Intent reviewIntent = new Intent(NewDashboard.this, ScheduleFirstLayer.class);
                    reviewIntent.putExtra("keyword", "review");
                    startActivity(reviewIntent);
                    overridePendingTransition(com.velranex.trackd.R.anim.bottomtotop, com.velranex.trackd.R.anim.still);
                    break;
                case com.velranex.trackd.R.id.layoutcomments:
                    // The comments screen reads its site from this static field, so the current
                    // site is stored there before the activity starts.
                    Global.siteidfrommultisite = global.getSiteId();
                    Intent commentsIntent = new Intent(NewDashboard.this, ChecklistCommentActivity.class);
                    commentsIntent.putExtra("keyword", "review");
                    startActivity(commentsIntent);
                    overridePendingTransition(com.velranex.trackd.R.anim.bottomtotop, com.velranex.trackd.R.anim.still);
                    break;
                case com.velranex.trackd.R.id.layoutmissed:
                    Intent missedIntent = new Intent(NewDashboard.this, ScheduleFirstLayer.class);
                    missedIntent.putExtra("keyword", "missed");
                    startActivity(missedIntent);
                    overridePendingTransition(com.velranex.trackd.R.anim.bottomtotop, com.velranex.trackd.R.anim.still);
                    break;
                case com.velranex.trackd.R.id.layoutflags:
                    Intent intent = new Intent(NewDashboard.this, ScheduleFirstLayer.class);
                    intent.putExtra("keyword", "flags");
                    startActivity(intent);
                    overridePendingTransition(com.velranex.trackd.R.anim.bottomtotop, com.velranex.trackd.R.anim.still);
                    break;
                case R.id.laychecklist:
                    // Shows the overlay for choosing all checklists, drafts or workflows. The
                    // draft line uses "draftcount" stored by getDraftList: 0 hides it, 4 shows "4
                    // Pending".
                    laychecklistdraft.setVisibility(View.VISIBLE);
                    if (Global.loginPref.getInt("draftcount", 0) == 0) {
                        tvdraftcount.setVisibility(View.GONE);
                    } else {
                        tvdraftcount.setText(Global.loginPref.getInt("draftcount", 0) + " Pending");
                        tvdraftcount.setTypeface(global.typefaceitalic);
                    }
                    break;
                case com.velranex.trackd.R.id.layouttabSchedules:
                    // The other tabs' cached lists are cleared on switching; LoadschedulesTab only
                    // shows the existing slotslist again and fetches nothing.
                    changeTabselectors(layouttabSchedules, scheduleshighlight);
                    tabselected = 1;
                    if (msglist != null) msglist.clear();
                    if (notviewedFiles != null) notviewedFiles.clear();
                    if (Issueslist != null) Issueslist.clear();
                    LoadschedulesTab();
                    break;
                case com.velranex.trackd.R.id.layouttabopenissues:
                    // Set before LoadIssues because that method only draws cached issues when
                    // tabselected is 2; the server fetch runs either way.
                    tabselected = 2;
                    maintablist.setVisibility(View.VISIBLE);
                    LoadIssues();
                    changeTabselectors(layouttabopenissues, openissueshighlight);
                    break;
                case com.velranex.trackd.R.id.layouttabMessages:
                    maintablist.setVisibility(View.VISIBLE);
                    tabselected = 3;
                    changeTabselectors(layouttabMessages, messageshighlight);
                    // Messages are listed only when the "communication" module is on, its default
                    // being "1"; otherwise the list is emptied and a message shown in its place.
                    if(global.modulePrefs.getString("communication","1").equals("1")) {
                        LoadMessagesTab();
                    }else {
                        maintablist.removeAllViewsInLayout();
                        tverrortabs.setVisibility(View.VISIBLE);
                        tverrortabs.setText(String.format(getResources().getString(com.velranex.trackd.R.string.nomessagestodisplay),  Global.globalization("messages")));
                    }
                    break;
                case com.velranex.trackd.R.id.layouttabdocuments:
                    // Set before LoadDocumentsTab, since loadFilesData and refreshData only draw
                    // when tabselected is 4.
                    tabselected = 4;
                    maintablist.setVisibility(View.VISIBLE);
                    LoadDocumentsTab();
                    changeTabselectors(layouttabdocuments, documentshighlight);
                    break;
                case R.id.laynotifications:
                    Intent notificationIntent = new Intent(NewDashboard.this, notifications_main.class);
                    startActivity(notificationIntent);
                    overridePendingTransition(com.velranex.trackd.R.anim.closefrom, com.velranex.trackd.R.anim.closeto);
                    break;
                case R.id.laymsgs:
                    if(global.modulePrefs.getString("communication","1").equals("1")) {
                        Intent messagesIntent = new Intent(NewDashboard.this, MessagesTabs.class);
                        startActivity(messagesIntent);
                        overridePendingTransition(com.velranex.trackd.R.anim.closefrom, com.velranex.trackd.R.anim.closeto);
                    }else{
                        showAlertDialog(getResources().getString(com.velranex.trackd.R.string.messagemod));
                    }
                    break;
                case R.id.layissues:
                    Intent issuesInte = new Intent(NewDashboard.this, IssuesListActivity.class);
                    startActivity(issuesInte);
                    break;
            }
        }

    };

    // Counts the completion ring up by one step per message
    Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {

            // myhandler is built with the activity on the main thread, so messages sent from the
            // animation thread are handled on the UI thread, where views may be changed.
            switch (msg.what) {
                case 0:

                    // Stops at 100 even if more messages arrive; for a 75 percent day the
                    // animation thread sends 75 messages and progress ends at 75.
                    if (progress < 100) {
                        progress++;
                        tvtodays.setText("" + progress);
                        mRingProgressBar1.setProgress(progress);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    public NewDashboard() {
    }

    /**
     * These handlers, like the runnables below, are final and set where they are declared.
     */
    //Handler to update the UI in a timely manner
    final Handler mHandler = new Handler();
    /**
     * All four handlers are built during construction on the main thread, so runnables posted to
     * them from worker threads or request callbacks run on the UI thread.
     */
    final Handler mHandler2 = new Handler();
    final Handler reportsHandler = new Handler();
    final Handler draftsHandler = new Handler();
    // Create runnable for posting
    final Runnable mUpdateResults2 = new Runnable() {
        public void run() {
            // Posted by savemsgs once the server messages are inserted, so the list and the
            // message count are read again from the database.
            refreshMessagesData("createdbyothers");
        }
    };

    // Create runnable for posting
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            // Redraws the tab counts and rebuilds the messages adapter from the database; used for
            // the local list before the server answers and after an empty or failed reply.
            LoadTabCounts();
            loadAdapter("createdbyothers");
        }
    };

    int submittedCount = 0, totalmissedCount = 0, reviewCount = 0, totalPending = 0, totalcomments = 0, flagsCount = 0;
    double totalExpected = 0;

    /**
     * Posted by getDraftList after it rebuilt slotslist on a worker thread. It does nothing until
     * a schedules adapter exists, that is, until mUpdateResultsReports or LoadschedulesTab has
     * bound one.
     */
    final Runnable mupdatedrafts = new Runnable() {
        public void run() {
            if (schedulesadapter != null) {
                // Removes entries equal to the current workflow rows before appending them at the
                // end, so merging the same row objects twice does not list them twice.
                if (workflowList.size() > 0) {
                    slotslist.removeAll(workflowList);
                }
                slotslist.addAll(workflowList);

                // Attendance rows are worked out again because getDraftList may just have replaced
                // the attendance data in the database.
                getAttendanceList();

                if (attendanceList.size() > 0) {
                    // Index 0 keeps the attendance row at the top of the list.
                    slotslist.addAll(0, attendanceList);
                }
                // A new adapter is bound because slotslist may now be a different list object from
                // the one the old adapter holds.
                schedulesadapter = new ScheduleCounterAdapter(NewDashboard.this, slotslist, NewDashboard.this);
                scheduleslistview.setAdapter(schedulesadapter);
            }
        }
    };

    /**
     * Runs on the main thread after loadDashboardSlots stored today's counts. It restores the sync
     * icon hidden by the refresh tap and reads each count back from the keys written by
     * storeChecklistCOunt.
     */
    final Runnable mUpdateResultsReports = new Runnable() {
        public void run() {
            ivsync.setVisibility(View.VISIBLE);
            progressBar3.setVisibility(View.GONE);
            tvschedulescount.setText(Global.appPref.getString(currentSiteId + "schedulesCount" + dateSel, "0"));
            tvmissedcount.setText(Global.appPref.getString(currentSiteId + "missedCount" + dateSel, "0"));
            tvcommentscount.setText(Global.appPref.getString(currentSiteId + "commentsCount" + dateSel, "0"));
            tvreviewpendingcount.setText(Global.appPref.getString(currentSiteId + "reviewedCount" + dateSel, "0"));
            // Flags are stored either as a plain number or as unresolved/total. When the helper
            // returns an index other than -1, the text from that index to the end is drawn at 80
            // percent size; with -1 the text is set unchanged.
            String flagscount = Global.appPref.getString(currentSiteId + "flagsCount" + dateSel, "0");
            try {
                int indexDivide = SupportMethods.getIndexAfterDivideSymbol(flagscount);
                if(indexDivide != -1) {
                    SpannableString spannableColor = new SpannableString(flagscount);
                    spannableColor.setSpan(new RelativeSizeSpan(0.8f), indexDivide, flagscount.length(), 0);
                    tvflagscount.setText(spannableColor);
                } else {
                    tvflagscount.setText(flagscount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mRingProgressBar1.setProgress(0);

            // The stored value is the truncated percentage; when none is stored for today the
            // default "100" is used.
            completionpercentage =  Integer.parseInt(Global.appPref.getString(currentSiteId + "schedulespercentage" + dateSel, "100"));
            progress = 0;

            // With checklists expected, the ring is set straight to the percentage, for example 3
            // of 4 submitted gives 75. With none expected and 0 percent, the centre shows the "not
            // applicable" text and the percent sign is hidden.
            if(totalExpected != 0){
                mRingProgressBar1.setProgress(completionpercentage);
                if(completionpercentage == 0){
                    tvtodays.setText("0");
                }
            } else if(completionpercentage == 0){
                mRingProgressBar1.setProgress(0);
                tvtodays.setText(getResources().getString(com.velranex.trackd.R.string.na));
                tvpercentage.setVisibility(View.GONE);
            }

            // Animate the completion ring up to the percentage
            new Thread(new Runnable() {
                public void run() {
                    // Sends one message every 10 ms, min(percentage, 100) times, so 75 percent
                    // animates in about 750 ms and any larger stored value still stops at 100.
                    for (int i = 0; i < Math.min(completionpercentage, 100); i++) {
                        try {
                            Thread.sleep(10);
                            myhandler.sendEmptyMessage(0);
                        } catch (Exception e) { e.printStackTrace();}
                    }
                }
            }).start();

            // Refreshes the tab counters from the same stored values.
            LoadTabCounts();

            try {
            // Clears the flag set by getReportsApi, so the empty-list message may now be shown.
            isLoadingSchedules = false;

            // The list is rebound only when the schedules tab is showing; on other tabs
            // maintablist stays in front.
            if (tabselected == 1) {
                scheduleslistview.invalidateViews();
                maintablist.setVisibility(View.GONE);
                scheduleslistview.setVisibility(View.VISIBLE);
                // Workflow rows go to the end and attendance rows to the front, the same order
                // mupdatedrafts produces.
                if (workflowList.size() > 0) {
                    slotslist.removeAll(workflowList);
                }
                slotslist.addAll(workflowList);
                Log.e("attendanceList","mupdatedreport");
                if (attendanceList.size() > 0) {
                    slotslist.removeAll(attendanceList);
                    slotslist.addAll(0, attendanceList);
                }
                // For the user types "false", "siteadminfielduser" and "fieldviewer" a non-empty
                // list hides the message. All other cases also treat a single row with a null id
                // as empty and show "no upcoming schedules".
                if ((slotslist != null && slotslist.size() > 0) && (Global.loginPref.getString("usertype", "").equals("false") || global.loginPref.getString("usertype","").equals("siteadminfielduser") || global.loginPref.getString("usertype","").equals("fieldviewer"))) {
                    tverrortabs.setVisibility(View.GONE);
                    schedulesadapter = new ScheduleCounterAdapter(NewDashboard.this, slotslist, NewDashboard.this);
                    scheduleslistview.setAdapter(schedulesadapter);
                    if (slotslist != null && slotslist.size() > 0) {
                        tverrortabs.setVisibility(View.GONE);
                    } else {
                        tverrortabs.setVisibility(View.VISIBLE);
                        tverrortabs.setText(String.format(getResources().getString(com.velranex.trackd.R.string.NoUpcomingSchedules), Global.globalization("Schedules")));
                    }
                } else {
                    schedulesadapter = new ScheduleCounterAdapter(NewDashboard.this, slotslist, NewDashboard.this);
                    scheduleslistview.setAdapter(schedulesadapter);
                    if (slotslist == null || slotslist.size() == 0 || (slotslist != null && slotslist.size() == 1 && slotslist.get(0).getId() == null)) {
                        tverrortabs.setVisibility(View.VISIBLE);
                        tverrortabs.setText(String.format(getResources().getString(com.velranex.trackd.R.string.NoUpcomingSchedules), Global.globalization("Schedules")));
                    } else {
                        tverrortabs.setVisibility(View.GONE);
                    }
                }
            }
            // Releases the static guard set in onResume, so the next resume may rebuild the
            // dashboard.
            Global.DashboardProcessing = false;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Starts the background services according to the app state once the dashboard has
            // been drawn.
            Global.StartServiceAccordingly(NewDashboard.this);

        }
    };

    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // Receives every DownloadManager completion on the device; only the id saved in
            // downloadID is handled. -1 is the default when the extra is missing and never equals
            // a real download id.
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadID == referenceId) {
                // The viewed report is sent only when a document and version were recorded at
                // download time; the file is then opened if its status is successful.
                if (documentId != null && versionId != null)
                    loadViewedDocApi(documentId, versionId);
                openFileDownloaded(downloadID);
                Toast.makeText(NewDashboard.this, "Download Completed", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Request code used by requestPermissionsforLocation; onRequestPermissionsResult only handles
     * code 1, so this result goes to the superclass.
     */
    final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 78;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        suppClass = new SupportMethods();
        try {
            // Opens the shared Realm instance with argument 3, then checks the global handle: if
            // none is set it opens again with 2, otherwise it closes and clears the handle. Any
            // exception also closes and clears it.
            new RealmInitialiser().getRealmInstance(3);
            if (RealmDBKt.getRealmInstance() == null) {
                new RealmInitialiser().getRealmInstance(2);
            } else {
                closeRealmInstance();
            }

        } catch (Exception e) {
            e.printStackTrace();
            closeRealmInstance();
        }
        Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // On API 31 and later the PendingIntent must be mutable so the system can add the tag data
        // to it; FLAG_UPDATE_CURRENT reuses an existing one with fresh extras.
        pendingIntent = PendingIntent.getActivity(this, 0, intent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0) | PendingIntent.FLAG_UPDATE_CURRENT);
        // Null on devices without NFC; each later use checks for that.
        mAdapter = ((NfcManager) getApplicationContext().getSystemService(Context.NFC_SERVICE)).getDefaultAdapter();
        setContentView(com.velranex.trackd.R.layout.activity_new_dashboard);
        // Registered here and unregistered in onDestroy, so download completions are handled only
        // while this activity exists.
        registerReceiver(onDownloadComplete,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // global must exist before the view setup below, which reads its typefaces, preferences
        // and site id.
        global = new Global(NewDashboard.this);
        docpref = global.savepref("documentDownloadedFiles");
        mRingProgressBar1 = (RingProgressBar) findViewById(com.velranex.trackd.R.id.pb);
        progressBar3 = (ProgressBar) findViewById(com.velranex.trackd.R.id.progressBar3);
        // Both fields refer to the same progress bar.
        pbLoadingDataNew = (ProgressBar) findViewById(com.velranex.trackd.R.id.progressBar3);
        maintablist = findViewById(R.id.mainlistview);
        scheduleslistview = (ListView) findViewById(com.velranex.trackd.R.id.scheduleslistview);
        Log.i("currentthread", Thread.currentThread().getName());
        tvpercentage = (TextView) findViewById(com.velranex.trackd.R.id.tvpercentage);
        unsyncsymbol = (TextView) findViewById(com.velranex.trackd.R.id.unsyncsymbol);
        tvnotificationscount = findViewById(com.velranex.trackd.R.id.tvnotificationscount);
        tvnotificationsdraft = findViewById(com.velranex.trackd.R.id.tvnotificationsdraft);
        tvtodays = findViewById(R.id.tvtodays);
        tvappname = findViewById(com.velranex.trackd.R.id.tvappname);
        ivpazologo = findViewById(com.velranex.trackd.R.id.ivpazologo);
        laychecklistdraft = findViewById(com.velranex.trackd.R.id.laychecklistdraft);
        tvallchecklist= findViewById(com.velranex.trackd.R.id.tvallchecklist);
        tvdrafts= findViewById(com.velranex.trackd.R.id.tvdrafts);
        tvcancelchecklist=findViewById(com.velranex.trackd.R.id.tvcancelchecklist);
        tvallchecklist.setTypeface(global.typefacenormal);
        tvallchecklist.setText(String.format(getResources().getString(com.velranex.trackd.R.string.AllChecklists),Global.globalization("Schedules")));
        tvdrafts.setTypeface(global.typefacenormal);
        tvcancelchecklist.setTypeface(global.typefacenormal);
        tvdrafts.setText(String.format("%1$s",Global.globalization("Drafts")));
        botchecklistcancel= findViewById(com.velranex.trackd.R.id.botchecklistcancel);
        drafts= findViewById(com.velranex.trackd.R.id.drafts);
        workflows= findViewById(com.velranex.trackd.R.id.workflows);
        // The workflow shortcut is hidden when the agency has workflows off; getWorkflowList
        // applies the same check before building rows.
        if (!global.isWorkflowEnabledInAgency()) {
            workflows.setVisibility(View.GONE);
        }
        checklists= findViewById(com.velranex.trackd.R.id.checklists);
        tabcountsprefs = getSharedPreferences("Tabcounts",
                Context.MODE_PRIVATE);
        burgerlayout = findViewById(com.velranex.trackd.R.id.burgerlayout);
        ivdeptfilter = findViewById(R.id.deptfilter);
        ivsync = findViewById(com.velranex.trackd.R.id.sync);
        ivdeptfilter.setOnClickListener(buttonListener);
        tvdraftcount = findViewById(com.velranex.trackd.R.id.tvdraftcount);
        tvappname.setTypeface(global.typefacebold);

        layoutupdateSettingsNow = findViewById(com.velranex.trackd.R.id.updateSettingsNow);
        layoutupdateSettingsLater = findViewById(com.velranex.trackd.R.id.updateSettingsLater);
        settingsUpdateLayout = findViewById(com.velranex.trackd.R.id.settingsUpdateLayout);

        // The app name resource is compared with several fixed names to choose between the logo
        // and a text title; the last comparison is a separate if, so it is tested even when an
        // earlier name matched.
        if (getResources().getString(com.velranex.trackd.R.string.app_name).equals("Pazo")) {
            tvappname.setVisibility(View.GONE);
            ivpazologo.setVisibility(View.VISIBLE);
        } else if (getResources().getString(com.velranex.trackd.R.string.app_name).equals("VR Retailer")) {
            ivpazologo.setVisibility(View.GONE);
            tvappname.setVisibility(View.VISIBLE);
            tvappname.setText(getResources().getString(com.velranex.trackd.R.string.VR));
        } else if ((getResources().getString(com.velranex.trackd.R.string.app_name).equals("Tio"))) {
            ivpazologo.setVisibility(View.GONE);
            tvappname.setVisibility(View.VISIBLE);
            tvappname.setText(getResources().getString(com.velranex.trackd.R.string.tio));
        } else if (getResources().getString(com.velranex.trackd.R.string.app_name).equals("TrakdInternal")) {
            ivpazologo.setVisibility(View.GONE);
            tvappname.setVisibility(View.VISIBLE);
            tvappname.setText(getResources().getString(com.velranex.trackd.R.string.trakd));
        }
        if (getResources().getString(com.velranex.trackd.R.string.app_name).equals("PeeCeee")) {
            ivpazologo.setVisibility(View.GONE);
            tvappname.setVisibility(View.VISIBLE);
            tvappname.setText(getResources().getString(com.velranex.trackd.R.string.pee_ceee));
        }

        dateSel = Global.getCurrTimeFormat(Global.mobtimeFormat5);

        try {
            // Yesterday's date: its "reportSubmitted" key is set to "1", meaning no reports, and
            // its online-synced rows are deleted. On the 15th of a month this clears the 14th.
            final DateFormat df = new SimpleDateFormat(Global.mobtimeFormat5);
            final Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -1);
            String dateTime = df.format(cal.getTime());
            if (!dateTime.isEmpty()) {
                Global.appPref.edit().putString(global.getSiteId()+"reportSubmitted" + dateTime, "1").commit();
                Global.trakdDB.deleteAllOnlineSynchedDataByDate(dateTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean openSettings = false;
        boolean loadApi = false;

        try {
            // extras may be null. The inner catch absorbs the null when reading "opensettings",
            // but extras.getBoolean then throws and the outer catch leaves loadApi false.
            Bundle extras = getIntent().getExtras();
            String openSettingsValue = null;
            try {
                openSettingsValue = extras.getString("opensettings");
                openSettings = openSettingsValue != null && openSettingsValue.equals("true");
            } catch (NullPointerException n) {
            }

            loadApi = extras.getBoolean("loadApi");

            // Opening the system settings takes priority; loadApi is honoured only when settings
            // were not requested.
            if (openSettings) {
                Intent intentSettings = new Intent(android.provider.Settings.ACTION_SETTINGS);
                startActivity(intentSettings);
            } else if (loadApi) {
                loadType = "loadAllApi";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The order matters: LoadTextViews needs mRingProgressBar1 and tvtodays found above,
        // LoadTabCounts needs the count views from LoadTextViews, and checkForCurrShift below
        // needs tv_shiftInfo and fab_shift from LoadTextViews and LoadFAB.
        LoadLayouts();
        LoadTextViews();
        LoadTabCounts();
        LoadFAB();

        currentSiteId = global.getSiteId();

        // Gives changeTabselectors a current tab to reset on the first switch.
        activetab = layouttabSchedules;
        activehighlight = scheduleshighlight;
        maintablist.setVisibility(View.GONE);
        scheduleslistview.setVisibility(View.VISIBLE);
        checkForCurrShift();
        // A launch by an NFC tag is handled here and later tags arrive through onNewIntent; it may
        // also finish the screen when no api key is stored.
        processTagData(getIntent());

        // Listens for the app's internal PROCESS_RESPONSE broadcast in the default category;
        // DashboardReceiver reads the extras.
        final IntentFilter mFilter = new IntentFilter("com.as400samplecode.intent.action.PROCESS_RESPONSE");
        mFilter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new DashboardReceiver();
        registerReceiver(receiver, mFilter);
        // As on the legacy dashboard, connectivity changes are listened for from API 26 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            networkreceiver = new NetworkReceiver();
            registerReceiver(networkreceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        int currentapiVersion = Build.VERSION.SDK_INT;
        scheduleslistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Dispatches a schedule row by its row type. Any exception, including a null
                    // row type or a time that does not parse, ends in the "Please try again"
                    // toast.
                    String rowType = slotslist.get(position).getRowtype();

                    if(rowType.equals("workflow")) {
                        Intent intent = new Intent(NewDashboard.this,NewWorkflow.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("workflowInstanceId", slotslist.get(position).getWorkflowId());
                        bundle.putBoolean("callWorkflowDetail", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else if(rowType.equals("attendance")) {
                        // An attendance row opens the map only when submission is allowed and a
                        // real report id exists, "noreport" marking none; otherwise it only shows
                        // the row's times.
                        if(slotslist.get(position).getIsAttendanceSubmissionAllowed()
                                && slotslist.get(position).getAttendanceReportId() != null
                                && !slotslist.get(position).getAttendanceReportId().equals("noreport")) {
                            AttendanceNavigation(position);
                        }else {
                            Global.ScheduleTimeDialog(NewDashboard.this, slotslist.get(position).getTimes(), slotslist.get(position).getAttendanceLocalDesciption());
                        }
                    } else if (!rowType.matches("draft")) {


                        // display Not available or available message
                        int checklistListTime = Integer.parseInt(slotslist.get(position).getTimeinseconds());
                        // Both values are seconds of the day: the row's start and the current
                        // time. Before the start the "not available" dialog shows the time left;
                        // at or after it the checklist opens.
                        int currentTime = Global.getCurrentTimeinseconds();
                        // c is today at 03:00. A row flagged as a twelve-am checklist opens
                        // without the start-time check when tapped before that hour.
                        Date newDt = new Date();
                        Calendar c= Calendar.getInstance();
                        c.setTimeInMillis(newDt.getTime());
                        c.set(Calendar.HOUR_OF_DAY, 03);
                        c.set(Calendar.MINUTE, 00);
                        // A result of 0 means automatic time is off; no checklist opens until the
                        // user corrects the time settings.
                        if(global.checkForAutomaticTime(NewDashboard.this)==0){

                            Global.showTimesettingsAlert(NewDashboard.this, NewDashboard.this);
                        }else if(slotslist.get(position).getScheduletype().matches("5")) {


                            // Type "5" rows carry their own start and expiry in milliseconds.
                            // Before the start the remaining time is shown, between start and
                            // expiry the checklist opens, and after expiry the tap does nothing.
                            if (Global.getCurrentTimeinMS() <= slotslist.get(position).slotspecifictimeinms) {
                                // Example: start 36000 s (10:00), now 34200 s (09:30), so the
                                // dialog reads "00 hrs 30 mins left".
                                Global.ScheduleTimeDialog(NewDashboard.this, "" + slotslist.get(position).getTag(), getDiffinHrsandMinsnew(checklistListTime - Global.getCurrentTimeinseconds()));
                            } else if (Global.getCurrentTimeinMS() >= slotslist.get(position).slotspecifictimeinms && Global.getCurrentTimeinMS() <= slotslist.get(position).expiresInSpecificChecklist) {
                                handleSchedulesClick(position);

                            }
                        }else if (slotslist.get(position).isTwelveamchecklist() && Global.getCurrentTimeinMS() < c.getTimeInMillis()) {
                            handleSchedulesClick(position);
                        }


                        else if (currentTime <= checklistListTime) {
                            //display checklist not available message
                            Global.ScheduleTimeDialog(NewDashboard.this, "" + slotslist.get(position).getTag(), getDiffinHrsandMinsnew(checklistListTime - Global.getCurrentTimeinseconds()));
                        } else {
                            handleSchedulesClick(position);
                        }
                    } else {
                        //draft model for checksheet activity
                        draftmodel dmodel = new draftmodel();
                        // Draft rows reopen the map screen with a draftmodel; the reference id
                        // comes from the stored draft JSON and its time is converted from server
                        // format 1 to mobile format 77.
                        dmodel.setChecklistname(slotslist.get(position).getReportname());
                        dmodel.setScheduleid(slotslist.get(position).getScheduleid());
                        dmodel.setDepartmentid(slotslist.get(position).getDepartment());
                        dmodel.setDraftobj(slotslist.get(position).getDraftobj().toString());

                        JSONObject draftobj = new JSONObject(slotslist.get(position).getDraftobj().toString());
                        dmodel.setRefid(draftobj.optString("reportRefId"));
                        dmodel.setTime(Global.convertTimeFormat(draftobj.optString("time"), Global.svtimeFormat1, Global.mobtimeFormat77));

                        Intent intent = null;
                        // The map screen is chosen by Google Play Services availability; without
                        // them the alternative map activity is used.
                        if (suppClass.isGooglePlayServicesAvailable(getApplicationContext())) {
                            intent = new Intent(NewDashboard.this, MapsActivity.class);
                        } else {
                            intent = new Intent(NewDashboard.this, HmsMapActivity.class);
                        }
                        intent.putExtra("draftmodel", dmodel);
                        suppClass.navigateToActivity(intent, NewDashboard.this);
                    }
                } catch (Exception e) {
                    Toast.makeText(NewDashboard.this, "Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });

        maintablist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long idss) {
                // Reads the tapped row from the list that belongs to the current tab, so
                // tabselected must match the adapter bound to maintablist.
                if (tabselected == 3){
                    Intent msgintent = new Intent(NewDashboard.this, MessageChat.class);
                    msgintent.putExtra("from", "newdash");
                    // A message created on this device has a local uid, for which the server
                    // message id is looked up in the database; otherwise the row's own message id
                    // is used.
                    if(msglist.get(position).getUid()!=null && !msglist.get(position).getUid().isEmpty()) {
                        msgintent.putExtra("messageid", global.trakdDB.CheckMsgSynced(msglist.get(position).getUid()).get("messageid"));
                    } else {
                        msgintent.putExtra("messageid", msglist.get(position).getMessage_id());
                    }
                    msgintent.putExtra("label", msglist.get(position).getLabel());
                    msgintent.putExtra("fraction", msglist.get(position).getUserfraction());
                    msgintent.putExtra("attachment", msglist.get(position).getAttachment());
                    msgintent.putExtra("createdby", msglist.get(position).getCreatedby());
                    msgintent.putExtra("question", msglist.get(position).getQuestion());
                    msgintent.putExtra("type", msglist.get(position).getType());
                    msgintent.putExtra("responsePrivate", msglist.get(position).getResponsePrivate());
                    msgintent.putExtra("createdtime", msglist.get(position).getCreatedtime());
                    msgintent.putExtra("ccusers", msglist.get(position).getCcusers());
                    msgintent.putExtra("answertype",msglist.get(position).getAnswertype());
                    msgintent.putExtra("attachmenttype",msglist.get(position).getAttachmenttype());
                    msgintent.putExtra("expirytime",msglist.get(position).getExpiry());
                    startActivity(msgintent);
                }
                if (tabselected == 2) {
                    Intent issueintent = new Intent(NewDashboard.this, IssueConversation.class);
                    // IssueConversation reads its site from this static field.
                    Global.siteidforIssueconversation = global.getSiteId();
                    issueintent.putExtra("issueId", Issueslist.get(position).getissueId());
                    issueintent.putExtra("isRead", "1");
                    issueintent.putExtra("lastScreen", "1");
                    startActivity(issueintent);
                }
                if (tabselected == 4) {

                    try {
                        // The file name is the last path segment with its first letter
                        // upper-cased; ".../docs/report.pdf" becomes "Report.pdf", the docpref key
                        // for the download id.
                        final String link = notviewedFiles.get(position).getMaindoc();
                        fileName = link.substring(link.lastIndexOf('/') + 1);
                        fileName = fileName.substring(0, 1).toUpperCase() + fileName.substring(1);
                        docpref.getLong(fileName, 1000000);
                        // Downloadable files offer Download, View or Cancel; all others open
                        // straight away.
                        if (notviewedFiles.get(position).isDownloadEnabled()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(NewDashboard.this);
                            builder.setTitle(String.format(getResources().getString(com.velranex.trackd.R.string.Documents),Global.globalization("documents")));
                            builder.setMessage("You have the option to download/View this file. Please choose.");
                            builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The download notifies on completion and may use metered and
                                    // roaming networks.
                                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link))
                                            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                                            .setTitle(notviewedFiles.get(position).getFilename())
                                            .setDescription("Downloading")
                                            .setAllowedOverMetered(true)
                                            .setAllowedOverRoaming(true);
                                    downloadManager = (DownloadManager) NewDashboard.this.getSystemService(Context.DOWNLOAD_SERVICE);
                                    // The returned id goes to downloadID for onDownloadComplete
                                    // and to docpref under the file name; the document and version
                                    // ids are kept so the view can be reported after the download.
                                    downloadID = downloadManager.enqueue(request);
                                    docpref.edit().putLong(fileName, downloadID).apply();
                                    documentId = notviewedFiles.get(position).getFileid();
                                    versionId = notviewedFiles.get(position).getVersionid();
                                    dialog.dismiss();
                                }
                            });
                            builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton("View", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openDoc(link, position);
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        } else {
                            openDoc(link, position);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });

        layrefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Manual refresh: the sync icon is hidden and the progress bar shown until
                // mUpdateResultsReports restores them; then reports are reloaded, settings changes
                // checked and the video service started as needed.
                ivsync.setVisibility(View.GONE);
                unsyncsymbol.setVisibility(View.GONE);
                progressBar3.setVisibility(View.VISIBLE);
                getReportsApi();
                suppClass.checkForSettingsChange(NewDashboard.this, global,true);
                Global.StartVideoServiceAccordingly(NewDashboard.this);

            }
        });

        // On the first login only, issues, documents and, when enabled, messages are fetched in
        // advance so their counts exist before the tabs are opened.
        if (Global.appPref.getString("firstlogin", "true").equals("true")) {
            Global.appPref.edit().putString("firstlogin", "false").commit();
            LoadDocumentsTab();
            LoadIssues();
            if (Global.modulePrefs.getString("communication", "1").equals("1"))
                LoadMessagesTab();
        }

        if (Global.modulePrefs.getString("communication", "1").equals("1")) {
            fab_newmessage.setVisibility(View.VISIBLE);
        } else {
            fab_newmessage.setVisibility(View.GONE);
        }

        // Site admins and viewers get neither the shift nor the checklist button. For others the
        // shift button follows only the agency's new work-shift flag, because the branch on the
        // "workshift" module hides it either way and the next check decides.
        if (Global.loginPref.getString("usertype", "").equals("siteadmin") || Global.loginPref.getString("usertype", "").equals("viewer")) {
            fab_shift.setVisibility(View.GONE);
            fab_checklist.setVisibility(View.GONE);
        }else {
            if (Global.modulePrefs.getString("workshift", "1").equals("1")) {
                fab_shift.setVisibility(View.GONE);
            } else {
                fab_shift.setVisibility(View.GONE);
            }
            if (SupportMethods.isBeatAndWorkShiftEnabledInAgency("enableWorkShiftNew")){
                fab_shift.setVisibility(View.VISIBLE);
            }else {
                fab_shift.setVisibility(View.GONE);
            }
            fab_checklist.setVisibility(View.VISIBLE);

        }
        // The stock button is hidden when stocks are off for the agency.
        if(!SupportMethods.isStocksEnabledInAgency()){
            fab_stockinward.setVisibility(View.GONE);
        }

        layrefresh.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Swaps the background on press and release only; returning false lets the click
                // listener still fire.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    layrefreshbg.setBackground(getResources().getDrawable(com.velranex.trackd.R.drawable.click_effect_before_sync));
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    layrefreshbg.setBackground(getResources().getDrawable(com.velranex.trackd.R.drawable.click_effect_after_sync));
                }
                return false;
            }

        });

        laydeptfilter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    layfilterbg.setBackground(getResources().getDrawable(com.velranex.trackd.R.drawable.click_effect_before_filter));
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    layfilterbg.setBackground(getResources().getDrawable(com.velranex.trackd.R.drawable.click_effect_after_filter));
                }
                return false;
            }
        });
        laydeptfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadDeptfilter();
            }
        });
        botchecklistcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                laychecklistdraft.setVisibility(View.GONE);
            }
        });
        drafts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                laychecklistdraft.setVisibility(View.GONE);
                Intent intent = new Intent(NewDashboard.this, Draftslist.class);
                startActivity(intent);
                overridePendingTransition(com.velranex.trackd.R.anim.closefrom, com.velranex.trackd.R.anim.closeto);
            }
        });
        workflows.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                laychecklistdraft.setVisibility(View.GONE);
                Intent intent = new Intent(NewDashboard.this, workflowLists.class);
                startActivity(intent);
                overridePendingTransition(com.velranex.trackd.R.anim.closefrom, com.velranex.trackd.R.anim.closeto);
            }
        });
        checklists.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                laychecklistdraft.setVisibility(View.GONE);
                Intent intent = new Intent(NewDashboard.this, ScheduleDashboard.class);
                intent.putExtra("screen","back");
                startActivity(intent);
                overridePendingTransition(com.velranex.trackd.R.anim.closefrom, com.velranex.trackd.R.anim.closeto);
            }
        });

        //initializeZenDesk
        Global.initializeZenDesk(this);

        Log.i("multisiteactivity","new dash oncreate end");
        // Runs last, so a user with the attendance tag is sent to the attendance dashboard after
        // setup; onResume repeats the check.
        checkForAttendanceUser();
    }


    /**
     * Users carrying the attendance user tag get the attendance dashboard instead: this activity
     * finishes and starts that one.
     */
    void checkForAttendanceUser(){
        SupportMethodsKotlin supportMethods = new SupportMethodsKotlin();
        if(supportMethods.doesUserHasAttendanceUserTag()){
            finish();
            startActivity(new Intent(this, NewAttendanceDashboard.class));
        }
    }

    /**
     * Chooses an update flow from the Play Core result in this order: a flexible update when
     * available and allowed; otherwise, for an update already downloaded, a snackbar to install
     * it; otherwise an immediate update; and a developer-triggered update in progress is resumed
     * as immediate.
     */
    private void checkUpdate() {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {

            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo
                    .isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {

                startUpdateFlow(appUpdateInfo, AppUpdateType.FLEXIBLE);
            } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackBarForCompleteUpdate();
            } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                startUpdateFlow(appUpdateInfo, AppUpdateType.IMMEDIATE);
            } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                startUpdateFlow(appUpdateInfo, AppUpdateType.IMMEDIATE);
            }
        });
    }

    /**
     * The literal request codes 123 and 124 equal FLEXIBLE_APP_UPDATE_REQ_CODE and
     * IMMEDIATE_APP_UPDATE_REQ_CODE. A SendIntentException only prints its stack trace.
     */
    private void startUpdateFlow(AppUpdateInfo appUpdateInfo, int updateType) {
        if (updateType == AppUpdateType.FLEXIBLE) {
            try {

                appUpdateManager.startUpdateFlowForResult(appUpdateInfo,
                        AppUpdateType.FLEXIBLE,
                        NewDashboard.this,
                        123);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else if (updateType == AppUpdateType.IMMEDIATE) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo,
                        AppUpdateType.IMMEDIATE,
                        NewDashboard.this,
                        124);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stays until acted on; Install calls completeUpdate, which installs the downloaded update and
     * restarts the app.
     */
    private void popupSnackBarForCompleteUpdate() {
        Snackbar.make(findViewById(android.R.id.content).getRootView(),
                " app is ready!", Snackbar.LENGTH_INDEFINITE)
                .setAction("Install", view -> {
                    if (appUpdateManager != null) {
                        appUpdateManager.completeUpdate();
                    }
                })


                .setActionTextColor(getResources().getColor(com.velranex.trackd.R.color.purple))
                .show();
    }

    /**
     * Called from onStop so the install listener is not left registered while the screen is
     * hidden.
     */
    private void removeInstallStateUpdateListener() {
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(installStateUpdatedListener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        removeInstallStateUpdateListener();
    }

    /**
     * Opens a document from the documents tab. pos must index notviewedFiles, which supplies the
     * viewed-by list, ids and quiz details. Nothing opens while automatic time is off.
     */
    public void openDoc(String link, int pos) {
        if (global.checkForAutomaticTime(this) == 0){
            Global.showTimesettingsAlert(this, this);
            return;
        }
        Intent i;
        // Video MIME types go to the streaming screen; everything else, including links with no
        // known type, goes to the document viewer.
        if (link != null && getMimeType(link) != null && getMimeType(link).contains("video")){
            i = new Intent(this, VideoStreamActivity.class);
        }
        else {
            i = new Intent(this, DocsViewer.class);
        }
        
        try {
            // Whether the user may submit is worked out from the document's department ids; if
            // they are not a JSON array the extra is left out.
            i.putExtra("allowUserToSubmit", SupportMethods.allowUserToSubmitChecklist(new JSONArray(notviewedFiles.get(pos).getDocumentDeptIds())));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        i.putExtra("link", link);
        i.putExtra("viewedby", notviewedFiles.get(pos).getViewedBy().toString());
        i.putExtra("documentId", notviewedFiles.get(pos).getFileid());
        i.putExtra("versionId", notviewedFiles.get(pos).getVersionid());
        // Quiz extras are added only for documents linked to a quiz report type.
        if (notviewedFiles.get(pos).getQuizReportTypeId() != null && !notviewedFiles.get(pos).getQuizReportTypeId().equals("")){
            i.putExtra("quizReportTypeId", notviewedFiles.get(pos).getQuizReportTypeId());
            i.putExtra("quizDuration", notviewedFiles.get(pos).getQuizDuration());
            i.putExtra("quizScheduleId",notviewedFiles.get(pos).getQuizScheduleId());
            i.putExtra("quizDepartmentId",notviewedFiles.get(pos).getQuizDepartmentId());
            i.putExtra("quizTotalAttemptsAvailabel",notviewedFiles.get(pos).getQuizTotalAttemptsAvailabel());
            i.putExtra("quizTotalTimesAttempted",notviewedFiles.get(pos).getQuizTotalTimesAttempted());
        }
        startActivity(i);
    }

    private void openDownloadedAttachment(Uri attachmentUri, final String attachmentMimeType) {
        if(attachmentUri!=null) {
            // Get Content Uri.
            if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
                // FileUri - Convert it to contentUri.
                File file = new File(attachmentUri.getPath());
                attachmentUri = FileProvider.getUriForFile(NewDashboard.this, getApplication().getPackageName() , file);;
            }

            Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
            openAttachmentIntent.setDataAndType(attachmentUri, attachmentMimeType);
            openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try{
                startActivity(openAttachmentIntent);

            }catch(ActivityNotFoundException e){
                // Shown when no installed app can view this MIME type.
                Toast.makeText(getApplicationContext(), "Unable to open files", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Looks up the download by id and returns its DownloadManager status; only a successful
     * download is opened. 0 means no row was found or the status is none of those listed. The
     * cursor is closed in finally on every path.
     */
    public int openFileDownloaded(long fileid){
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(fileid);
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(query);
        try {
        if(cursor.moveToFirst())
        {
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);

            // get download file uri
            if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(columnIndex)) {
                int uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                int mediaTypeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE);
                String downloadFileLocalUri = cursor.getString(uriIndex);
                String downloadFileMimeType = cursor.getString(mediaTypeIndex);
                openDownloadedAttachment( Uri.parse(downloadFileLocalUri), downloadFileMimeType);
                return DownloadManager.STATUS_SUCCESSFUL;
            }
            else if (DownloadManager.STATUS_FAILED == cursor.getInt(columnIndex)) {
                return DownloadManager.STATUS_FAILED;
            }
            else if (DownloadManager.STATUS_PAUSED == cursor.getInt(columnIndex)) {
                return DownloadManager.STATUS_PAUSED;

            }
            else if (DownloadManager.STATUS_PENDING == cursor.getInt(columnIndex)) {
                return DownloadManager.STATUS_PENDING;
            }
            else if (DownloadManager.STATUS_RUNNING == cursor.getInt(columnIndex)) {
                return DownloadManager.STATUS_RUNNING;
            }
        }
        } finally {
            cursor.close();
        }
        return 0;
    }

    /**
     * Called for NFC tags while this single-top activity is in front. setIntent is not called, so
     * getIntent() still returns the launch intent and its extras.
     */
    @Override
    public void onNewIntent(Intent intent) {
        processTagData(intent);
    }

    /**
     * Reads the tab badges: the schedules count from appPref keyed by site and date, the message
     * count from an unscoped key, and issues and documents from tabcountsprefs keyed by site and
     * date. Missing values show "0".
     */
    void LoadTabCounts() {
        tvschedulescount.setText(Global.appPref.getString(currentSiteId + "schedulesCount" + dateSel, "0"));
        tvapprovalcount.setText(tabcountsprefs.getString("messagescount", "0"));
        tvopeniscount.setText(tabcountsprefs.getString(currentSiteId + "openissuescount" + dateSel, "0"));
        tvdocscount.setText(tabcountsprefs.getString(currentSiteId + "docscount" + dateSel, "0"));
    }

    /**
     * diff is in seconds. Example: 5400 gives 1 hour and 90 % 60 = 30 minutes, "01 hrs 30 mins
     * left".
     */
    public static String getDiffinHrsandMinsnew(long diff) {
        return (String.format("%02d hrs %02d mins left",
                TimeUnit.SECONDS.toHours(diff),
                TimeUnit.SECONDS.toMinutes(diff) % TimeUnit.HOURS.toMinutes(1)));
    }

    /**
     * A row already submitted online for the site as a whole ("Nolocation") either blocks a second
     * submission, when the agency restricts it, or warns and lets the user submit again; any other
     * row opens directly.
     */
    private void handleSchedulesClick(int position) {
        if (slotslist.get(position).getSubmittedreportStatus() != null && slotslist.get(position).getSubmittedreportStatus().equals("online")
                && slotslist.get(position).getLocationid() != null && slotslist.get(position).getLocationid().equals("Nolocation")) {
            if (SupportMethods.restrictMultipleChecklistSubmission()){
                SupportMethods.showMultipleChecklistSubmissionAlert(NewDashboard.this, false, String.format(getResources().getString(com.velranex.trackd.R.string.multiplesubmissionstitle)),
                        String.format(getResources().getString(com.velranex.trackd.R.string.multiplesubmissionsdescription), Global.globalization("Checklist")));
            }else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setTitle("Warning!");
                alertDialogBuilder.setMessage(String.format(getResources().getString(com.velranex.trackd.R.string.Thischecklisthasalreadybeensubmitted), Global.globalization("Checklist"), Global.globalization("Department")));
                alertDialogBuilder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog1, int which) {
                        dialog1.dismiss();
                        ChecklistNavigation(position);
                    }
                })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        } else {
            ChecklistNavigation(position);
        }
    }

    /**
     * Maps a URL's extension to a MIME type through the platform table, so ".../a.pdf" gives
     * "application/pdf"; an unknown extension gives null, which callers must allow for.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Attendance rows: nothing opens while automatic time is off, and an early checkout is
     * confirmed before the map opens.
     */
    private void AttendanceNavigation(int position) {
        try {
            if (global.checkForAutomaticTime(this) == 0){
                Global.showTimesettingsAlert(this, this);
                return;
            }
            if (slotslist.get(position).getIsEarlyCheckoutAvailabel()) {
                showEarlyAttendanceDialog(position);
            } else {
                navigateToMapActivity(position);
            }
        } catch (Exception e) {
            Toast.makeText(this, "Please try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The whole slot model is passed as the "attendanceModel" extra; the map screen again depends
     * on Play Services availability.
     */
    public void navigateToMapActivity(int position) {
        Intent intent;
        if (SupportMethods.isGooglePlayServicesAvailable(getApplicationContext())){
            intent = new Intent(this, MapsActivity.class);
        }
        else {
            intent = new Intent(this, HmsMapActivity.class);
        }
        intent.putExtra("attendanceModel", slotslist.get(position));
        startActivity(intent);
        overridePendingTransition(com.velranex.trackd.R.anim.closefrom, com.velranex.trackd.R.anim.closeto);
    }

    /**
     * OK continues to the map screen; Cancel only dismisses.
     */
    public void showEarlyAttendanceDialog(int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Early checkout, do you want to checkout");
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                navigateToMapActivity(position);
            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Opens the checklist map screen with the slot as "slotmodel"; it is blocked while automatic
     * time is off, and any exception shows the retry toast.
     */
    private void ChecklistNavigation(int position) {
        try {
            if (global.checkForAutomaticTime(this) == 0){
                Global.showTimesettingsAlert(this, this);
                return;
            }
            Intent intent;
            if (SupportMethods.isGooglePlayServicesAvailable(getApplicationContext())){
                intent = new Intent(this, MapsActivity.class);
            }
            else {
                intent = new Intent(this, HmsMapActivity.class);
            }
            intent.putExtra("slotmodel", slotslist.get(position));
            SupportMethods.navigateToActivity(intent, this);
        } catch (Exception e) {
            Toast.makeText(this, "Please try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finds the menu and action buttons and sets localized labels. Opening the menu dims the
     * content, toolbar and message line to 10 percent opacity; the actions restore opacity and
     * close the menu before navigating.
     */
    void LoadFAB() {
        maintoolbar = findViewById(com.velranex.trackd.R.id.maintoolbar);
        cl = findViewById(com.velranex.trackd.R.id.content);
        fab_checklist = findViewById(com.velranex.trackd.R.id.fab_checklist);
        fab_issue = findViewById(com.velranex.trackd.R.id.fab_issue);
        fab_beat = findViewById(com.velranex.trackd.R.id.fab_beat);
        fab_shift = findViewById(com.velranex.trackd.R.id.fab_shift);
        fab_scanqrnfc = findViewById(com.velranex.trackd.R.id.fab_scanqrnfc);
        fab_newmessage = findViewById(com.velranex.trackd.R.id.fab_newmessage);
        fab_stockinward = findViewById(com.velranex.trackd.R.id.fab_stock);

        fab_checklist.setLabelText(String.format(getResources().getString(com.velranex.trackd.R.string.SubmitChecklist), Global.globalization("Checklist")));
        fab_issue.setLabelText(String.format(getResources().getString(com.velranex.trackd.R.string.RaiseanIssue), Global.globalization(("Issue"))));
        fab_newmessage.setLabelText(String.format("%1$s", Global.globalization("message")));

        fab_menu = findViewById(R.id.fac_dashboard);
        fab_menu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fab_menu.isOpened()){
                    cl.setAlpha(1);
                    maintoolbar.setAlpha(1);
                    tverrortabs.setAlpha(1);
                    fab_menu.close(true);
                } else {
                    cl.setAlpha(0.1f);
                    maintoolbar.setAlpha(0.1f);
                    fab_menu.open(true);
                    tverrortabs.setAlpha(0.1f);
                }
            }
        });
        fab_checklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cl.setAlpha(1);
                maintoolbar.setAlpha(1);
                tverrortabs.setAlpha(1);
                fab_menu.close(true);
                Intent i = new Intent(NewDashboard.this, AllSchedulestoSubmit.class);
                NewDashboard.this.startActivity(i);
                overridePendingTransition(com.velranex.trackd.R.anim.closefrom, com.velranex.trackd.R.anim.closeto);
            }
        });
        fab_newmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cl.setAlpha(1);
                maintoolbar.setAlpha(1);
                tverrortabs.setAlpha(1);
                fab_menu.close(true);
                Intent i = new Intent(NewDashboard.this, StartChat.class);
                NewDashboard.this.startActivity(i);
            }
        });
        fab_shift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fab_menu.close(true);
                cl.setAlpha(1);
                tverrortabs.setAlpha(1);
                maintoolbar.setAlpha(1);
                // The label decides start or stop: checkSiteIdforShift looks for "Stop" in it, and
                // checkForCurrShift sets it from the Stopshift or StartShift string, so those
                // resources must keep that word.
                checkSiteIdforShift(fab_shift.getLabelText() + "");
            }
        });
        fab_scanqrnfc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cl.setAlpha(1);
                maintoolbar.setAlpha(1);
                tverrortabs.setAlpha(1);
                fab_menu.close(true);
                loadScanQr();
            }
        });
        fab_issue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cl.setAlpha(1);
                maintoolbar.setAlpha(1);
                tverrortabs.setAlpha(1);
                fab_menu.close(true);
                loadIssue();
            }
        });
        fab_stockinward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                maintoolbar.setAlpha(1);
                cl.setAlpha(1);
                fab_menu.close(true);
                Intent i = new Intent(NewDashboard.this, BarcodeScannerActivity.class);
                // The scanned code comes back in onActivityResult under APPSCANQRCODE_STOCKENTRY.
                startActivityForResult(i, APPSCANQRCODE_STOCKENTRY);
                overridePendingTransition(com.velranex.trackd.R.anim.closefrom, com.velranex.trackd.R.anim.closeto);
            }
        });
    }

    public void loadIssue() {

        // Cleared before the location picker opens, so the new issue is not handled as one raised
        // from an attachment.
        Global.RaiseIssueFromAttachment = false;

        Intent i = new Intent(NewDashboard.this, SelectLocation.class);
        i.putExtra("navigate", "front");
        i.putExtra("displayLocDetails", "false");

        startActivity(i);
        overridePendingTransition(com.velranex.trackd.R.anim.closefrom, com.velranex.trackd.R.anim.closeto);
    }

    public void loadScanQr() {
        // The scanner's result returns under APPSCANQRCODE and is looked up by processLocCode.
        Intent i = new Intent(NewDashboard.this, BarcodeScannerActivity.class);
        i.putExtra("displayLocDetails", "false");
        startActivityForResult(i, APPSCANQRCODE);
        overridePendingTransition(com.velranex.trackd.R.anim.closefrom, com.velranex.trackd.R.anim.closeto);
    }


    /**
     * Dashboard that starts and stops shifts with location and cell data, offers message types and
     * opens location details from NFC tags.
     */
    //Shift Barcode Results

    void loadmessagetypeDialog() {
        // Message type picker. The "MessageData" preferences are cleared first, and each option
        // writes "questiontype" with commit, which writes synchronously, before NewMessage starts,
        // so that screen finds the chosen type.
        messagedialog = new Dialog(this);
        messagedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        messagedialog.setContentView(com.velranex.trackd.R.layout.message_types);
        mprefs = getSharedPreferences("MessageData", MODE_PRIVATE);
        mprefs.edit().clear().commit();

        ImageView ivclosemsgdialog = (ImageView) messagedialog.findViewById(com.velranex.trackd.R.id.ivclosemsgdialog);
        TextView tvsendmsg = (TextView) messagedialog.findViewById(com.velranex.trackd.R.id.tvsendmsg);
        TextView tvapproval = (TextView) messagedialog.findViewById(com.velranex.trackd.R.id.tvapproval);
        TextView tvtask = (TextView) messagedialog.findViewById(com.velranex.trackd.R.id.tvtask);
        TextView tvquestion = (TextView) messagedialog.findViewById(com.velranex.trackd.R.id.tvquestion);

        tvsendmsg.setText(String.format(getResources().getString(com.velranex.trackd.R.string.sndmsg), Global.globalization("message")));
        tvapproval.setText(String.format(getResources().getString(com.velranex.trackd.R.string.requestapproval), Global.globalization("approval")));
        tvtask.setText(String.format(getResources().getString(com.velranex.trackd.R.string.createtask), Global.globalization("task")));
        tvquestion.setText(String.format(getResources().getString(com.velranex.trackd.R.string.askqstn), Global.globalization("question")));

        tvsendmsg.setTypeface(global.typeface);
        tvapproval.setTypeface(global.typeface);
        tvtask.setTypeface(global.typeface);
        tvquestion.setTypeface(global.typeface);

        ivclosemsgdialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messagedialog.dismiss();
            }
        });
        tvsendmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messagedialog.dismiss();
                Intent intent = new Intent(NewDashboard.this, NewMessage.class);
                mprefs.edit().putString("questiontype", "message").commit();
                startActivity(intent);
            }
        });
        tvapproval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messagedialog.dismiss();
                Intent intent = new Intent(NewDashboard.this, NewMessage.class);
                mprefs.edit().putString("questiontype", "approval").commit();
                startActivity(intent);
            }
        });
        tvtask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messagedialog.dismiss();
                Intent intent = new Intent(NewDashboard.this, NewMessage.class);
                mprefs.edit().putString("questiontype", "task").commit();
                startActivity(intent);
            }
        });
        tvquestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messagedialog.dismiss();
                Intent intent = new Intent(NewDashboard.this, NewMessage.class);
                mprefs.edit().putString("questiontype", "question").commit();
                startActivity(intent);
            }
        });
        messagedialog.show();
    }
    void checkSiteIdforShift(String type) {
        // Decides whether a shift action belongs to the current site. Without stored shift
        // "settings", a start records this site in "StartedShiftId" and a stop at another site
        // asks to switch. With settings, their "siteId" must equal the current site, otherwise the
        // switch dialog names that site.
        final SharedPreferences shiftPrefs = getSharedPreferences("Shift", MODE_PRIVATE);
        try {
            String settings = shiftPrefs.getString("settings", null);

            if (settings == null) {
                if (type.contains("Stop")) {
                    String oldsiteId = shiftPrefs.getString("StartedShiftId", "");
                    if (oldsiteId.equals(global.getSiteId())) {
                        loadShift();
                    } else {
                        ChangeDialog(shiftPrefs.getString("StartedShiftId", ""), shiftPrefs.getString("sitename", ""));
                    }
                } else {
                    SharedPreferences.Editor editor = shiftPrefs.edit();
                    editor.putString("StartedShiftId", global.getSiteId());
                    editor.putString("sitename", Global.loginPref.getString("sitename", ""));
                    editor.commit();
                    loadShift();
                }
            } else {
                JSONObject result = new JSONObject(settings);
                String sideId = result.optString("siteId");
                if (sideId.equals(global.getSiteId())) {
                    loadShift();
                } else {
                    // The site's name comes from the local site table by id.
                    ChangeDialog(result.optString("siteId"), Global.trakdDB.getSitebyId(sideId).get("name"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * On OK the chosen site is written to LoginPrefs "Site" and its settings are loaded on a
     * worker thread behind a loading dialog; LoadSettings recreates the activity on success.
     */
    public void ChangeDialog(final String siteid, String sitename) {
        AlertDialog.Builder builder = new AlertDialog.Builder(NewDashboard.this);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(com.velranex.trackd.R.string.app_name));
        builder.setMessage(getResources().getString(com.velranex.trackd.R.string.shiftbelongsto) + " " + sitename + " " + getResources().getString(com.velranex.trackd.R.string.doyouwanttoswitch));
        builder.setPositiveButton(getResources().getString(com.velranex.trackd.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                loginprefs = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
                loginprefs.edit().putString("Site", siteid).commit();
                try {
                    dialog.dismiss();
                } catch (Exception e) {

                }
                global.loadDialog(NewDashboard.this, false);
                global.changeDialog(getResources().getString(com.velranex.trackd.R.string.loadingsettings));
                final Thread gtSettings = new Thread(new Runnable() {
                    public void run() {
                        changeAppSettings(siteid);
                    }

                });
                gtSettings.start();
            }
        });
        builder.setNegativeButton(getResources().getString(com.velranex.trackd.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    void changeAppSettings(String siteId) {
        // Runs on the worker thread started by ChangeDialog; the loading dialog is closed through
        // dismissLoadingDialog, which returns to the main thread.
        try {
            // A missing "response" gives "", which throws JSONException, so no settings are
            // loaded and the loading dialog is closed. A NullPointerException is handled the same.
            JSONObject response = new JSONObject(Global.appPref.getString("response", ""));
            LoadSettings(siteId, response);
        } catch (JSONException e) {
            e.printStackTrace();
            dismissLoadingDialog();
        } catch (NullPointerException e) {
            dismissLoadingDialog();
        }
    }
    /**
     * Dismisses on the main thread because its callers run on worker threads.
     */
    private void dismissLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                global.dismissAlertDialog();
            }
        });
    }
    /**
     * Here the first argument is the site id from ChangeDialog. Only a true result dismisses the
     * dialog and recreates the activity so every view reloads for the new site.
     */
    public void LoadSettings(String settings, JSONObject response) {
        SettingsLoader settingsLoader = new SettingsLoader();
        boolean results = settingsLoader.processAppSettings(settings, this, response, true, "Dashboard");
        if(results){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    global.dismissAlertDialog();
                    recreate();
                }
            });
        }
    }
    /**
     * Airplane mode, time not set to automatic (any result other than 1) or mock locations go to
     * global.checkSetting instead of the shift flow.
     */
    public void loadShift() {
        if (Global.isAirplaneModeOn(NewDashboard.this) || global.checkForAutomaticTime(getApplicationContext()) != 1 || Global.isMockSettingsON(getApplicationContext())) {
            global.checkSetting(NewDashboard.this);
        } else {
            checkLocSettings(NewDashboard.this);
        }
    }
    /**
     * Applies the same checks as loadShift before the location checks.
     */
    void loadshiftData() {
        if (Global.isAirplaneModeOn(NewDashboard.this) || global.checkForAutomaticTime(getApplicationContext()) != 1 || Global.isMockSettingsON(getApplicationContext())) {
            global.checkSetting(NewDashboard.this);
        } else {
            checkLocSettings(NewDashboard.this);
        }
    }
    /**
     * Without fine location permission the user is asked first; Yes requests it with code 1, both
     * branches making the same request, and onRequestPermissionsResult goes on to locationEnabled
     * when granted. No ends the attempt with a toast.
     */
    private void checkLocSettings(final Activity activity) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder alert = new AlertDialog.Builder(NewDashboard.this);
            alert.setCancelable(false);
            alert.setTitle(getResources().getString(com.velranex.trackd.R.string.locationreq_title));
            alert.setMessage(getResources().getString(com.velranex.trackd.R.string.locationreq_shift_message));
            alert.setPositiveButton(getResources().getString(com.velranex.trackd.R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(NewDashboard.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                                    ActivityCompat.requestPermissions(NewDashboard.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                                } else {
                                    ActivityCompat.requestPermissions(NewDashboard.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                                }
                                dialog.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    });
            alert.setNegativeButton(getResources().getString(com.velranex.trackd.R.string.no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Please grant location permission to start/stop shift", Toast.LENGTH_SHORT).show();
                        }
                    });
            alert.create().show();
        } else {
            locationEnabled();
        }
    }
    /**
     * When settings require a location, the scanner starts under CAPTURESHIFTDATA and
     * onActivityResult finishes the record. Otherwise no location is stored and the coordinates
     * are the last known location, or 0.0 when location is off, unknown or the lookup fails.
     */
    public void checkForLocMandatory() {
        if (global.checkLocMandatory()) {
            Intent intent = new Intent(this, BarcodeScannerActivity.class);
            startActivityForResult(intent, CAPTURESHIFTDATA);
            overridePendingTransition(com.velranex.trackd.R.anim.closefrom, com.velranex.trackd.R.anim.closeto);
        } else {
            shiftLocCode = null;
            if (isGpsOff) {
                storeShiftRecord("0.0", "0.0");
            } else {
                global.loadDialog(this, false);
                global.changeDialog(getResources().getString(com.velranex.trackd.R.string.retreivinglocation));
                fusedLocationClient.getLastLocation()
                        .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                global.dismissAlertDialog();
                                if (location != null) {
                                    storeShiftRecord("" + location.getLatitude(), "" + location.getLongitude());
                                } else {
                                    storeShiftRecord("0.0", "0.0");
                                }
                            }
                        })
                        .addOnFailureListener(this, new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                global.dismissAlertDialog();
                                storeShiftRecord("0.0", "0.0");

                            }
                        });
            }

        }
    }
    /**
     * Returns the type of the next shift action from the last stored one: "1" (started) gives "2"
     * (stop), "2" gives "1", nothing stored gives "1", and any other stored value gives null.
     */
    public String getShiftMode() {
        String data = null;
        String shiftData = Global.shiftPref.getString("shifttype", null);
        if (shiftData != null) {
            if (shiftData.matches("1")) {
                data = "2";
            } else if (shiftData.matches("2")) {
                data = "1";
            } else {
                data = null;
            }
        } else {
            data = "1";
        }
        return data;
    }
    /**
     * Saves a start or stop record with coordinates and cell data and flips the stored shift
     * state.
     */
    public void storeShiftRecord(String Latitude, String Longitude) {
        TelephonyManager mTelephonyManager;
        String shiftMode = getShiftMode();

        int mcc = 0;
        int mnc = 0;
        int cid = 0;
        int lac = 0;
        String txnidtosend = null;
        try {
            mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            String networkOperator = mTelephonyManager.getNetworkOperator();
            // The operator string is a three-digit country code followed by the network code, so
            // "40445" gives mcc 404 and mnc 45. An empty string, a non-GSM cell location or a
            // refused permission throws and is caught, leaving the values at 0.
            if (networkOperator != null) {
                mcc = Integer.parseInt(networkOperator.substring(0, 3));
                mnc = Integer.parseInt(networkOperator.substring(3));
            }
            GsmCellLocation loc = (GsmCellLocation) mTelephonyManager.getCellLocation();
            cid = loc.getCid();
            lac = loc.getLac();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A start makes a new transaction id and stores it as "txnid"; a stop reuses the stored id
        // so start and stop can be paired. With a null mode the id stays null.
        if(shiftMode.matches("1")){
             txnidtosend = UUID.randomUUID().toString();
            Global.loginPref.edit().putString("txnid", txnidtosend).commit();
        }else if(shiftMode.matches("2")){
            txnidtosend = global.getTxnId();
        }

        HashMap<String, String> ShiftRecordValues = new HashMap<String, String>();
        // Each record gets its own uid; locid is the scanned location id or null.
        ShiftRecordValues.put("uid", UUID.randomUUID().toString());
        ShiftRecordValues.put("shiftid", global.getShiftId());
        ShiftRecordValues.put("locid", shiftLocCode);
        ShiftRecordValues.put("time", Global.getCurrTimeFormat(Global.svtimeFormat2));
        ShiftRecordValues.put("lat", Latitude);
        ShiftRecordValues.put("lng", Longitude);
        ShiftRecordValues.put("lac", "" + lac);
        ShiftRecordValues.put("cid", "" + cid);
        ShiftRecordValues.put("mcc", "" + mcc);
        ShiftRecordValues.put("mnc", "" + mnc);
        ShiftRecordValues.put("type", shiftMode);
        ShiftRecordValues.put("txnid", txnidtosend);
        Global.trakdDB.insertShiftRecord(ShiftRecordValues);

        // The new mode becomes the stored state, so the next tap performs the opposite action; the
        // start or stop time shown in the info line is saved with it.
        Global.shiftPref.edit().putString("shifttype", shiftMode).commit();
        if (shiftMode != null && shiftMode.matches("1")) {
            Global.shiftPref.edit().putString("startshifttime", Global.getCurrTimeFormat(Global.mobtimeFormat14)).commit();
        } else if (shiftMode != null && shiftMode.matches("2")) {
            Global.shiftPref.edit().putString("stopshifttime", Global.getCurrTimeFormat(Global.mobtimeFormat14)).commit();
        }
        // Sync services start only when a network is available; otherwise the record waits in the
        // database.
        if (global.isNetworkAvailable()) {
            Global.StartServiceAccordingly(NewDashboard.this);
        }
        checkForCurrShift();
        // Reset so a scanned location is never reused by a later record.
        shiftLocCode = null;
    }
    /**
     * Shows the stored shift state: "1" relabels the button to stop, turns tracking on and shows
     * the start time; "2" relabels it to start and shows the stop time; no state hides the info
     * line.
     */
    public void checkForCurrShift() {
        global.checkSetting(this);
        String shiftData = Global.shiftPref.getString("shifttype", null);
        if (shiftData != null) {
            if (shiftData.matches("1")) {
                tv_shiftInfo.setVisibility(View.VISIBLE);
                fab_shift.setLabelText(getResources().getString(com.velranex.trackd.R.string.Stopshift));
                global.enableTracking();
                tv_shiftInfo.setText(getResources().getString(com.velranex.trackd.R.string.startedshiftat) + Global.shiftPref.getString("startshifttime", null));

            } else if (shiftData.matches("2")) {
                tv_shiftInfo.setVisibility(View.VISIBLE);
                fab_shift.setLabelText(getResources().getString(com.velranex.trackd.R.string.StartShift));
                tv_shiftInfo.setText(getResources().getString(com.velranex.trackd.R.string.stoppedshiftat) + Global.shiftPref.getString("stopshifttime", null));

            }
        } else {
            tv_shiftInfo.setVisibility(View.GONE);
        }
    }
    /**
     * Opens location details only when exactly one location of the current site has the code; zero
     * or several matches show "Location not found". Coordinates that do not parse become an empty
     * JSON object.
     */
    public void processLocCode(String code, final Activity activity) {
        ArrayList<HashMap<String, String>> conObj = Global.trakdDB.getLocationbyCode(code, global.getSiteId());
        ArrayList<com.velranex.trackd.DataModels.Location> records = new ArrayList<>();
        if (conObj.size() == 1) {
            for (HashMap<String, String> conData : conObj) {
                com.velranex.trackd.DataModels.Location location = new com.velranex.trackd.DataModels.Location();
                location.setlocid(conData.get("locid"));
                location.setlocName(conData.get("locname"));
                location.setlocCode(conData.get("loccode"));
                location.setAddress(conData.get("address"));
                location.setArea(conData.get("area"));
                location.setCity(conData.get("city"));
                location.setIncharge(conData.get("incharge"));
                location.setUnitname(conData.get("unitname"));
                try {
                    location.setCordainates(new JSONObject(conData.get("cordinates")));
                } catch (Exception e) {
                    location.setCordainates(new JSONObject());
                    e.printStackTrace();
                }
                records.add(location);
            }
            Intent intent = new Intent(this, Location_Details.class);
            intent.putExtra("locationName", records.get(0).getlocName());
            intent.putExtra("locationId", records.get(0).getlocid());
            intent.putExtra("locCode", records.get(0).getlocCode());
            intent.putExtra("address", records.get(0).getAddress());
            intent.putExtra("area", records.get(0).getArea());
            intent.putExtra("city", records.get(0).getCity());
            intent.putExtra("incharge", records.get(0).getIncharge());
            intent.putExtra("unitname", records.get(0).getUnitname());
            intent.putExtra("cordinates", "" + records.get(0).getCordainates());
            startActivity(intent);
            overridePendingTransition(com.velranex.trackd.R.anim.closefrom, com.velranex.trackd.R.anim.closeto);
        } else {
            global.errorDialog("Location not found(" + code + ")", activity);
        }
    }

    /**
     * A stored api key of "no" means nobody is signed in: the screen finishes and the login screen
     * opens. Otherwise an NDEF tag's data is the location code, or, when it is a valid URL, the
     * code is extracted from it.
     */
    public void processTagData(Intent intent) {
        if (global.getApikey().matches("no")) {
            finish();
            Intent loginIntent = Global.startLoginActivityAccordingly(NewDashboard.this);
            startActivity(loginIntent);
            overridePendingTransition(com.velranex.trackd.R.anim.closefrom, com.velranex.trackd.R.anim.closeto);
        } else {
            if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
                String data = intent.getDataString();
                boolean returnType = SupportMethods.IsValidUrl(data);
                if (returnType) {
                    processLocCode(SupportMethods.extractLocationCodeFromUrl(data), NewDashboard.this);
                } else {
                    processLocCode(data, NewDashboard.this);
                }
            }
        }
    }













    /**
     * Handles scanner results for the QR location lookup, stock entry and shift capture; other
     * request codes, such as the update flows, go only to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed scans fall through every branch and do nothing.
        if (requestCode == APPSCANQRCODE && resultCode == RESULT_OK) {
            processLocCode(intent.getStringExtra("locCode"), this);

        }else if (requestCode == APPSCANQRCODE_STOCKENTRY && resultCode == RESULT_OK) {
            // The scanned code must match exactly one location of this site, and that location's
            // "isDisabled" must be "false", before the stock list opens.
            ArrayList<HashMap<String,String>> map=Global.trakdDB.getLocationbyCode(intent.getStringExtra("locCode"), global.getSiteId());
            if(map.size()==1) {
                if(map.get(0).get("isDisabled").matches("false")) {
                    Intent stocksIntent = new Intent(getApplicationContext(), StocksListActivity.class);
                    stocksIntent.putExtra("locationId", map.get(0).get("locid"));
                    startActivity(stocksIntent);
                    overridePendingTransition(com.velranex.trackd.R.anim.closefrom, com.velranex.trackd.R.anim.closeto);
                }else{
                    global.errorDialog("Location is disabled (" + intent.getStringExtra("locCode") + ")", this);
                }
            }else {
                global.errorDialog("Location not found(" + intent.getStringExtra("locCode") + ")", this);
            }

        }else if (requestCode == CAPTURESHIFTDATA && resultCode == RESULT_OK) {
            // The scanned value is a location code. Missing shift settings default to an empty
            // JSON object, in which case "startNfcLoc" is empty as well.
            shiftLocCode = intent.getStringExtra("locCode");
            SharedPreferences shiftSettings1 = getSharedPreferences("Shift", MODE_PRIVATE);
            try {
                JSONObject shiftSettings11 = new JSONObject(shiftSettings1.getString("settings", "" + new JSONObject()));
                // With no set shift location, any code known at this site is accepted and replaced
                // by its location id before the record is stored.
                if (shiftSettings11.optString("startNfcLoc").isEmpty()) {
                    ArrayList<HashMap<String, String>> arrLoc = new ArrayList<>();
                    arrLoc=Global.trakdDB.getLocationbyCode(shiftLocCode, global.getSiteId());
                    HashMap<String, String> shiftlocObject = new HashMap<>();
                    if (arrLoc != null && arrLoc.size() > 0) {
                        shiftlocObject = arrLoc.get(0);
                    }
                    Log.i("Locmapsize", shiftLocCode + shiftlocObject.size());
                    if (shiftlocObject.size() > 0) {
                        shiftLocCode=shiftlocObject.get("locid");
                        if (isGpsOff) {
                            storeShiftRecord("0.0", "0.0");
                        }else {
                            global.loadDialog(this, false);
                            global.changeDialog(getResources().getString(com.velranex.trackd.R.string.retreivinglocation));
                        fusedLocationClient.getLastLocation()
                                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                                    @Override
                                    public void onSuccess(Location location) {
                                        // Got last known location. In some rare situations this can be null.
                                        global.dismissAlertDialog();
                                        if (location != null) {
                                            storeShiftRecord(location.getLatitude() + "", location.getLongitude() + "");

                                        } else {
                                            storeShiftRecord("0.0", "0.0");
                                        }
                                    }
                                }).addOnFailureListener(this, new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                global.dismissAlertDialog();
                                storeShiftRecord("0.0", "0.0");
                            }
                        });
                        }
                    } else {
                        global.errorDialog(getResources().getString(com.velranex.trackd.R.string.invalidlocation) + " (" + shiftLocCode + "). Please try again", this);
                    }
                } else {
                    // With a set shift location, the scanned code must equal its "locationCode",
                    // and the record then stores that location's "_id". A mismatch names the
                    // expected tag, worded by whether the button currently says Start.
                    JSONObject jsonArray = shiftSettings11.optJSONObject("startNfcLocInfo");
                    try {
                    if (jsonArray != null) {
                        if (shiftLocCode.equals(jsonArray.optString("locationCode"))) {
                            shiftLocCode=jsonArray.optString("_id");
                            if (isGpsOff) {
                                storeShiftRecord("0.0", "0.0");
                            }else {
                                global.loadDialog(this, false);
                                global.changeDialog(getResources().getString(com.velranex.trackd.R.string.retreivinglocation));
                            fusedLocationClient.getLastLocation()
                                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                                        @Override
                                        public void onSuccess(Location location) {
                                            global.dismissAlertDialog();
                                            // Got last known location. In some rare situations this can be null.
                                            if (location != null) {

                                                storeShiftRecord(location.getLatitude() + "", location.getLongitude() + "");

                                            } else {
                                                storeShiftRecord("0.0", "0.0");
                                            }
                                        }
                                    }).addOnFailureListener(this, new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    global.dismissAlertDialog();
                                    storeShiftRecord("0.0", "0.0");
                                }
                            });
                            }
                        } else {
                            if(fab_shift.getLabelText().toString().contains("Start"))
                                global.errorDialog(getResources().getString(com.velranex.trackd.R.string.startshift) + jsonArray.optString("nfcTag") + ".", this);
                            else
                                global.errorDialog(getResources().getString(com.velranex.trackd.R.string.stopshift) + jsonArray.optString("nfcTag") + ".", this);
                        }
                    } else {
                        global.errorDialog(getResources().getString(com.velranex.trackd.R.string.invalidlocation) + " (" + shiftLocCode + "). Please try again", this);
                    }
                    } catch (Exception e) {
                        global.errorDialog(getResources().getString(com.velranex.trackd.R.string.invalidlocation) + " (" + shiftLocCode + "). Please try again", this);
                    }
                }

            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }

    }


    /**
     * Method used to load and initialize all the layouts of this screen
     */
    void LoadLayouts() {

        // Binds the shortcut panels, tabs and count tiles to the shared buttonListener; the
        // refresh and filter areas get their own listeners in onCreate.
        layoutmessages = (LinearLayout) findViewById(R.id.laymsgs);
        layoutissues = (LinearLayout) findViewById(R.id.layissues);
        layoutchecklist = (LinearLayout) findViewById(R.id.laychecklist);
        layoutnotifications = (LinearLayout) findViewById(R.id.laynotifications);
        layoutmessages.setOnClickListener(buttonListener);
        layoutissues.setOnClickListener(buttonListener);
        layoutchecklist.setOnClickListener(buttonListener);
        layoutnotifications.setOnClickListener(buttonListener);

        layouttabSchedules = (RelativeLayout) findViewById(com.velranex.trackd.R.id.layouttabSchedules);
        layouttabMessages = (RelativeLayout) findViewById(com.velranex.trackd.R.id.layouttabMessages);
        layouttabopenissues = (RelativeLayout) findViewById(com.velranex.trackd.R.id.layouttabopenissues);
        layouttabdocuments = (RelativeLayout) findViewById(com.velranex.trackd.R.id.layouttabdocuments);
        layouttabSchedules.setOnClickListener(buttonListener);
        layouttabMessages.setOnClickListener(buttonListener);
        layouttabopenissues.setOnClickListener(buttonListener);
        layouttabdocuments.setOnClickListener(buttonListener);
        scheduleshighlight = (LinearLayout) findViewById(com.velranex.trackd.R.id.scheduleshighlight);
        messageshighlight = (LinearLayout) findViewById(com.velranex.trackd.R.id.messageshighlight);
        openissueshighlight = (LinearLayout) findViewById(com.velranex.trackd.R.id.openissueshighlight);
        documentshighlight = (LinearLayout) findViewById(com.velranex.trackd.R.id.documentshighlight);


        layoutflags = (LinearLayout)findViewById(com.velranex.trackd.R.id.layoutflags);
        layoutmissed = (LinearLayout)findViewById(com.velranex.trackd.R.id.layoutmissed);
        layoutcomments = (LinearLayout)findViewById(com.velranex.trackd.R.id.layoutcomments);
        layoutreviewpending = (LinearLayout)findViewById(com.velranex.trackd.R.id.layoutreviewpending);
        layoutflags.setOnClickListener(buttonListener);
        layoutmissed.setOnClickListener(buttonListener);
        layoutcomments.setOnClickListener(buttonListener);
        layoutreviewpending.setOnClickListener(buttonListener);


        laydeptfilter = (RelativeLayout) findViewById(com.velranex.trackd.R.id.laydeptfilter);
        layfilterbg = (RelativeLayout) findViewById(com.velranex.trackd.R.id.layfilterbg);
        layrefresh = (RelativeLayout) findViewById(R.id.layrefresh);
        layrefreshbg = (RelativeLayout) findViewById(com.velranex.trackd.R.id.layrefreshbg);


    }

    /**
     * Method used to load and initialize all the textviews of this screen
     */
    public void LoadTextViews() {

        // Finds and styles the count tiles and tab labels and fills the labels with the localized
        // module names from Global.globalization.
        tvflagshead = (TextView) findViewById(com.velranex.trackd.R.id.tvflagshead);
        tvflagscount = (TextView) findViewById(R.id.tvflagscount);
        tvcommentshead = (TextView) findViewById(com.velranex.trackd.R.id.tvcommentshead);
        tvcommentscount = (TextView) findViewById(R.id.tvcommentscount);
        tvmissedhead = (TextView) findViewById(com.velranex.trackd.R.id.tvmissedhead);
        tvmissedcount = (TextView) findViewById(R.id.tvmissedcount);
        tvreviewpendinghead = (TextView) findViewById(com.velranex.trackd.R.id.tvreviewpendinghead);
        tvreviewpendingcount = (TextView) findViewById(R.id.tvreviewpendingcount);
        tverrortabs = (TextView) findViewById(R.id.tverrortabs);


        tvschedulelist = (TextView) findViewById(com.velranex.trackd.R.id.tvschedulelist);
        tvapptask = (TextView) findViewById(com.velranex.trackd.R.id.tvapptask);
        tvopenissues = (TextView) findViewById(com.velranex.trackd.R.id.tvopenissues);
        tvdocs = (TextView) findViewById(com.velranex.trackd.R.id.tvdocs);
        tvschedulescount = (TextView) findViewById(com.velranex.trackd.R.id.tvschedulescount);
        tvapprovalcount = (TextView) findViewById(com.velranex.trackd.R.id.tvapprovalcount);
        tvopeniscount = (TextView) findViewById(com.velranex.trackd.R.id.tvopeniscount);
        tvdocscount = (TextView) findViewById(com.velranex.trackd.R.id.tvdocscount);


        tvmesgs = (TextView) findViewById(com.velranex.trackd.R.id.tvmesgs);
        tvissues = (TextView) findViewById(com.velranex.trackd.R.id.tvissues);
        tvchecklist = (TextView) findViewById(com.velranex.trackd.R.id.tvchecklist);
        tvnotification = (TextView) findViewById(com.velranex.trackd.R.id.tvnotification);

        tvtxt = (TextView) findViewById(com.velranex.trackd.R.id.tvtxt);

        this.tv_shiftInfo = (TextView) findViewById(com.velranex.trackd.R.id.tv_shiftInfod);
        this.tv_shiftInfo.setTypeface(global.typefacenormal);

        tvflagshead.setTypeface(global.typefacenormal);
        tvflagscount.setTypeface(global.typeface);
        tvcommentshead.setTypeface(global.typefacenormal);
        tvcommentscount.setTypeface(global.typeface);
        tvmissedhead.setTypeface(global.typefacenormal);
        tvmissedcount.setTypeface(global.typeface);
        tvreviewpendinghead.setTypeface(global.typefacenormal);
        tvreviewpendingcount.setTypeface(global.typeface);

        tvschedulelist.setTypeface(global.typeface);
        tvapptask.setTypeface(global.typeface);
        tvopenissues.setTypeface(global.typeface);
        tvdocs.setTypeface(global.typeface);
        tvschedulescount.setTypeface(global.typeface);
        tvapprovalcount.setTypeface(global.typeface);
        tvopeniscount.setTypeface(global.typeface);
        tvdocscount.setTypeface(global.typeface);

        tvmesgs.setTypeface(global.typefacenormal);
        tvissues.setTypeface(global.typefacenormal);
        tvchecklist.setTypeface(global.typefacenormal);
        tvnotification.setTypeface(global.typefacenormal);

        tvtxt.setTypeface(global.typefacenormal);
        tvtodays.setTypeface(global.typefacenormal);
        tverrortabs.setTypeface(global.typefacenormal);

        // Both the ring's centre text and the ring go to buttonListener; its switch handles the
        // ring's id.
        tvtodays.setOnClickListener(buttonListener);
        mRingProgressBar1.setOnClickListener(buttonListener);

        tvdocs.setText(String.format("%1$s",Global.globalization(getResources().getString(com.velranex.trackd.R.string.Documents))));
        tvflagshead.setText(String.format("%1$s",Global.globalization("Flags")));
        tvschedulelist.setText(String.format("%1$s",Global.globalization("Schedules")));
        tvapptask.setText(String.format("%1$s ",Global.globalization("task")));
        tvschedulelist.setText(String.format("%1$s",Global.globalization("Schedules")));
        tvopenissues.setText(String.format(getResources().getString(com.velranex.trackd.R.string.OpenIssue),Global.globalization("Issues")));
        tvmesgs.setText(String.format("%1$s",Global.globalization("Messages")));
        tvissues.setText(String.format("%1$s",Global.globalization("Issues")));
        tvchecklist.setText(String.format("%1$s",Global.globalization("Checklists")));
    }

    /**
     * *
     * Method to show alert dialog box
     *
     * @param msg message string
     **/
    void showAlertDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled by touch or back; only OK closes it.
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(com.velranex.trackd.R.string.app_name));
        builder.setMessage(msg);
        builder.setPositiveButton(getResources().getString(com.velranex.trackd.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }









    void LoadDeptfilter() {
        // Builds one checkbox per department the user may filter on. Checking edits deptset only;
        // OK saves it for the site and reloads the dashboard, while Cancel writes back the set
        // stored before the dialog opened.
        dialog = new Dialog(this);
        // Remove default title bar
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(com.velranex.trackd.R.layout.deptfilterlayout);
        deptset = new HashSet<String>();
        deptsetCancel = new HashSet<>();
        deptsetCancel.clear();
        deptset.clear();

        final SharedPreferences deptpref = this.getSharedPreferences("DEPTFILTER", MODE_PRIVATE);
        // A copy is taken because the set returned by SharedPreferences.getStringSet must not be
        // modified.
        deptset = new HashSet<String>(deptpref.getStringSet(global.getSiteId(), new HashSet<String>()));
        deptsetCancel = deptpref.getStringSet(global.getSiteId(), new HashSet<String>());
        Set<String> actualdepts = deptpref.getStringSet("actualdepts", new HashSet<String>());

        // Only departments listed under "actualdepts" are offered.
        final ArrayList<HashMap<String, String>> deptdataList = Global.trakdDB.getDepartmentlist(actualdepts);

        deptList = new ArrayList<>();
        LinearLayout ldeptlist = (LinearLayout) dialog.findViewById(com.velranex.trackd.R.id.parent);

        ((TextView) dialog.findViewById(com.velranex.trackd.R.id.deptheader))
                .setText(String.format("%1$s", Global.globalization("departments")));

        TextView tvok = (TextView) dialog.findViewById(com.velranex.trackd.R.id.tvOk);
        final TextView tvcancel = (TextView) dialog.findViewById(com.velranex.trackd.R.id.tvCancel);

        Global.loginPref.getString("userid", "");
        HashMap<String, String> allCatdata = Global.trakdDB.getcurrentuserPerm(global.getSiteId());
        String departments = allCatdata.get("departments");
        String alldeptaccess = allCatdata.get("alldeptaccess");
        String combined = allCatdata.get("combined");

        String viewdepartments = allCatdata.get("departmentsviewer");
        String viewalldeptaccess = allCatdata.get("alldeptaccessviewer");

        String sitedepartments = allCatdata.get("siteAdminDepartments");
        String alldeptsiteadmin = allCatdata.get("alldeptsiteadmin");

        // Any "all departments" permission shows every department
        Boolean sdd = false;
        if ((alldeptaccess != null && !alldeptaccess.isEmpty() && alldeptaccess.matches("true")) ||
                (alldeptsiteadmin != null && !alldeptsiteadmin.isEmpty() && alldeptsiteadmin.matches("true")) ||
                (viewalldeptaccess != null && !viewalldeptaccess.isEmpty() && viewalldeptaccess.matches("true"))) {
            sdd = true;
        }

        for (int i = 0; i < deptdataList.size(); i++) {
            try {
                final int id = i;
                // Without an all-departments permission, a department is listed only if its id
                // appears as a whole entry in the combined permission string. Any exception while
                // building a row, for example a missing combined value, skips that row and the loop
                // goes on.
                if (sdd || SupportMethods.containsWholeId(combined, deptdataList.get(i).get("deptid").toString())) {
                    LinearLayout deptrow = (LinearLayout) ((LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE)).inflate(com.velranex.trackd.R.layout.deptrow, null);
                    CheckBox checkBox = (CheckBox) deptrow.findViewById(com.velranex.trackd.R.id.checkBox);
                    // The row index becomes the checkbox id so the listener can find the
                    // department again in deptdataList.
                    checkBox.setId(id);
                    if (deptset != null && deptset.contains(deptdataList.get(i).get("deptid") + "")) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                    checkBox.setText(deptdataList.get(i).get("deptname"));
                    checkBox.setTypeface(global.typeface);

                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            int getPosition = buttonView.getId();
                            if (isChecked) {
                                deptset.add(deptdataList.get(getPosition).get("deptid") + "");
                            } else {
                                deptset.remove(deptdataList.get(getPosition).get("deptid") + "");
                            }
                        }
                    });
                    ldeptlist.addView(deptrow);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        tvok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Set the values
                SharedPreferences.Editor editor = deptpref.edit();
                // Saved under the site id key, which deptSetup reads before the next dashboard
                // queries.
                editor.putStringSet(global.getSiteId(), deptset);
                editor.commit();
                dialog.cancel();
                // Today's cached submitted reports: "1" means none, any other value is parsed as a
                // JSON array before the dashboard reloads.
                String stopReport = Global.appPref.getString(currentSiteId + "reportSubmitted" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "1");

                if (!stopReport.matches("1")) {
                    try {
                        submittedArr = new JSONArray(stopReport);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    submittedArr = new JSONArray();
                }

                loaDashbaordData();

            }
        });

        tvcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = deptpref.edit();
                editor.putStringSet(global.getSiteId(), deptsetCancel);
                editor.commit();
                dialog.cancel();

            }
        });

        dialog.show();
    }

    void changeTabselectors(RelativeLayout tab, LinearLayout highlight) {
        // Turns the previously active tab back to plain and hides its bar, then marks the new one.
        // activetab and activehighlight must be set before the first call, as onCreate does.
        tverrortabs.setVisibility(View.GONE);
        tverrortabs.setVisibility(View.GONE);
        activetab.setBackgroundColor(getResources().getColor(com.velranex.trackd.R.color.darkpurple));
        activehighlight.setVisibility(View.GONE);

        tab.setBackground(getResources().getDrawable(com.velranex.trackd.R.drawable.tab_gradient));
        highlight.setVisibility(View.VISIBLE);
        highlight.setBackground(getResources().getDrawable(com.velranex.trackd.R.drawable.curved_normal_orange));
        activetab = tab;
        activehighlight = highlight;
    }


    protected void setupToolbar() {
        // The burger area toggles the static drawer that LoadSIdebar sets up.
        ImageView toggle = (ImageView) findViewById(com.velranex.trackd.R.id.btnburger);

        burgerlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.mLeftDrawerLayout.toggle();
            }
        });

    }

    public void LoadSIdebar() {

        // Called on every resume. The menu fragment is added only when the container holds none,
        // so repeated resumes and recreations reuse the existing one.
        Global.mLeftDrawerLayout = (LeftDrawerLayout) findViewById(com.velranex.trackd.R.id.id_drawerlayout_newdash);
        FragmentManager fm = getSupportFragmentManager();
        NewMenuFragment mContent = (NewMenuFragment) fm.findFragmentById(com.velranex.trackd.R.id.id_container_menu);
        FlowingView mFlowingView = (FlowingView) findViewById(com.velranex.trackd.R.id.sv);

        setupToolbar();
        if (mContent == null) {

            FragmentTransaction transaction = fm.beginTransaction();
            mContent = new NewMenuFragment();

            transaction.add(com.velranex.trackd.R.id.id_container_menu, mContent).commit();
        }
        Global.mLeftDrawerLayout.setFluidView(mFlowingView);
        Global.mLeftDrawerLayout.setMenuFragment(mContent);

    }


    void LoadschedulesTab() {
        // Only shows the current slotslist again: a notify when an adapter exists, otherwise a new
        // adapter. An empty list, or a single row with a null id, shows "no upcoming schedules"
        // unless reports are still loading.
        activetab = layouttabSchedules;
        activehighlight = scheduleshighlight;

        maintablist.setVisibility(View.GONE);
        scheduleslistview.setVisibility(View.VISIBLE);

        if (slotslist == null || slotslist.size() == 0 || (slotslist != null && slotslist.size() == 1 && slotslist.get(0).getId() == null)) {
            if (!isLoadingSchedules) {
                tverrortabs.setVisibility(View.VISIBLE);
                tverrortabs.setText(String.format(getResources().getString(com.velranex.trackd.R.string.NoUpcomingSchedules), Global.globalization("Schedules")));

            }
        } else {
            if (schedulesadapter != null) {
                schedulesadapter.notifyDataSetChanged();

            } else {
                schedulesadapter = new ScheduleCounterAdapter(this, slotslist, NewDashboard.this);
                scheduleslistview.setAdapter(schedulesadapter);

                if (slotslist != null && slotslist.size() > 0) {
                    tverrortabs.setVisibility(View.GONE);

                }else {
                    tverrortabs.setVisibility(View.VISIBLE);
                    tverrortabs.setText(String.format(getResources().getString(com.velranex.trackd.R.string.NoUpcomingSchedules), Global.globalization("Schedules")));

                }
            }

        }
    }



    void LoadMessagesTab() {

        // Shows the messages already stored when this tab is open, then asks the server for fresh
        // ones.
        if (tabselected == 3) {
            mHandler.post(mUpdateResults);
        }
        getServerMsgs();
    }

    void getServerMsgs() {
        // Fetches messages. Status "1" with rows clears all local messages and the chat page's
        // "messageids" set and saves the rows on a worker thread; an empty list clears the same
        // data and stores a count of 0. Any other status redraws from the database.
        JSONObject params = new JSONObject();
        try {
            params.put("apiKey", global.getApikey());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncRequestHandler mAsyncRequestHandler;
        mAsyncRequestHandler = AsyncRequestHandler.getInstance();
        mAsyncRequestHandler.makeRequest(params, Global.formatLink(Global.getMessages), this,
                new RequestListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          final JSONObject response) {
                        final String msgsstatus = response.optString("status");
                        if (msgsstatus != null) {
                            if (msgsstatus.matches("1")) {
                                if (response.optJSONArray("list") != null && response.optJSONArray("list").length() > 0) {
                                    global.trakdDB.deleteAllmessages();
                                    getSharedPreferences("ChatPage", MODE_PRIVATE).edit().putStringSet("messageids", new HashSet<String>()).commit();
                                    savemsgs(response.optJSONArray("list"));
                                } else {
                                    if (response.optJSONArray("list").length() == 0) {
                                        getSharedPreferences("ChatPage", MODE_PRIVATE).edit().putStringSet("messageids", new HashSet<String>()).commit();
                                        global.trakdDB.deleteAllmessages();
                                        tabcountsprefs.edit().putString("messagescount", response.optJSONArray("list").length() + "").commit();
                                    }
                                    mHandler.post(mUpdateResults);

                                }
                            } else {
                                mHandler.post(mUpdateResults);

                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          JSONObject errorResponse) {
                        // A 401 logs the event and deletes all local records; other failures leave
                        // the current list.
                        if (statusCode == 401) {
                            global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials get messages", "New Dashboard page");

                            global.deleteAllRecords(getApplicationContext());
                        }
                    }

                    @Override
                    public void onFailureThrowable(int statusCode,
                                                   Header[] headers, String responseString, Throwable e) {
                        if (statusCode == 401) {
                            global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials get messages", "New Dashboard page");

                            global.deleteAllRecords(getApplicationContext());

                        }
                    }
                });
    }

    void savemsgs(final JSONArray msgsarray) {
        // Inserts on a worker thread, then posts mUpdateResults2 to the main thread to read the
        // list again.
        Thread thred = new Thread(new Runnable() {
            @Override
            public void run() {
                if (msgsarray.length() > 0) {
                    global.trakdDB.insertAllMessages(msgsarray);
                    mHandler2.post(mUpdateResults2);
                }
            }
        });
        thred.start();
    }

    void loadAdapter(String cid) {
        // Rebuilds the list and adapter only when the messages tab is open; on other tabs msglist
        // is left empty.
        msglist = new ArrayList<messagemodel>();


        if (tabselected == 3) {
            msglist.clear();
            msglist = global.trakdDB.getMessagesNewdash(cid, global.loginPref.getString("userid", ""));
            datalen = msglist.size();
            maintablist.removeAllViewsInLayout();
            messageAdapter = new MessageAdapter();
            maintablist.setAdapter(messageAdapter);
            if (datalen > 0) {
                tverrortabs.setVisibility(View.GONE);

            } else {
                tverrortabs.setText(String.format(getResources().getString(com.velranex.trackd.R.string.nomessagestodisplay), Global.globalization("Messages")));
                tverrortabs.setVisibility(View.VISIBLE);
            }

        }
    }


    void refreshMessagesData(String cid) {
        // Reads the messages again and stores their count even on other tabs; only the messages
        // tab redraws. A NullPointerException, such as one from a missing adapter, is swallowed
        // and also skips the count update.
        try {
            msglist = global.trakdDB.getMessagesNewdash(cid, global.loginPref.getString("userid", ""));
            if (tabselected == 3) {

                if (msglist.size() > 0) {
                    tverrortabs.setVisibility(View.GONE);
                } else {
                    tverrortabs.setText(String.format(getResources().getString(com.velranex.trackd.R.string.nomessagestodisplay), Global.globalization("Messages")));
                    tverrortabs.setVisibility(View.VISIBLE);
                }
                messageAdapter.notifyDataSetChanged();

            }
            tabcountsprefs.edit().putString("messagescount", msglist.size() + "").commit();
            LoadTabCounts();
        } catch (NullPointerException e) {
        }

    }

    String gettime(String date) {
        // Formats a message time for the list: parsed with server format 1, then server format 2;
        // a time on today's date shows in mobile format 2 and any other day in mobile format 12.
        // The input must match one of the two server formats.
        SimpleDateFormat dateformat1 = new SimpleDateFormat(Global.svtimeFormat2);
        SimpleDateFormat dateformat = new SimpleDateFormat(Global.svtimeFormat1);
        String currentdate = Global.getCurrTimeFormat(Global.mobtimeFormat5);
        SimpleDateFormat dateformat2 = new SimpleDateFormat(Global.mobtimeFormat5);

        SimpleDateFormat dateformat3 = new SimpleDateFormat(Global.mobtimeFormat2);
        SimpleDateFormat dateformat4 = new SimpleDateFormat(Global.mobtimeFormat12);

        Date msgdate = null;
        String dayOnly = null;
        try {
            msgdate = dateformat.parse(date);
            dayOnly = dateformat2.format(msgdate);
        } catch (ParseException e) {
            try {
                msgdate = dateformat1.parse(date);
                dayOnly = dateformat2.format(msgdate);
            } catch (ParseException e2) {
            }
        }

        // Time only for today, full date otherwise
        if (dayOnly.equals(currentdate)) {
            date = dateformat3.format(msgdate);
        } else {
            date = dateformat4.format(msgdate);
        }
        return date;
    }

    /**
     * Builds the due label for a message expiry. A due date on a later day gives whole days, "1
     * day" for a gap of 0 or 1 day; a due date on an earlier day gives null; the same day gives
     * minutes or hours left or overdue.
     */
    String getduelabel(String getduedate) {
        SimpleDateFormat dateformat = new SimpleDateFormat(Global.svtimeFormat1);
        SimpleDateFormat dateformat1 = new SimpleDateFormat(Global.svtimeFormat2);
        SimpleDateFormat dateformat2 = new SimpleDateFormat(Global.mobtimeFormat5);


        String currentTime = Global.getCurrTimeFormat(Global.mobtimeFormat5);
        long currentDateTime;
        try {
            currentDateTime = dateformat2.parse(currentTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            currentDateTime = 0;
        }
        final long cMils = Global.getCurrTimeinMillisecs();
        Date date = null;
        long dueTime = 0;
        try {
            date = dateformat.parse(getduedate);
            dueTime = date.getTime();

        } catch (ParseException e2) {
            try {
                date = dateformat1.parse(getduedate);
                dueTime = date.getTime();

            } catch (ParseException e3) {
                e3.printStackTrace();
            }
        }
        try {
            String dueDateOnlydate = dateformat2.format(date);

            long LDueDate = dateformat2.parse(dueDateOnlydate).getTime();
            // Different day: label in days
            if (LDueDate != currentDateTime) {

                if (LDueDate > currentDateTime) {
                    String dueinLabel = "";
                    long diff = LDueDate - currentDateTime;
                    if (diff >= 0) {
                        // Both values are midnights, so tomorrow is 86400000 ms, one day, and
                        // three days ahead gives 3.
                        if ((diff / (24 * 60 * 60 * 1000)) == 0 || (diff / (24 * 60 * 60 * 1000)) == 1) {
                            dueinLabel = getResources().getString(com.velranex.trackd.R.string.duein) + "1" + getResources().getString(com.velranex.trackd.R.string.day);
                        } else {
                            dueinLabel = getResources().getString(com.velranex.trackd.R.string.duein) + "" + (diff / (24 * 60 * 60 * 1000)) + getResources().getString(com.velranex.trackd.R.string.days);
                        }
                        return dueinLabel;
                    } else {
                        if ((diff / (24 * 60 * 60 * 1000)) == 0 || (diff / (24 * 60 * 60 * 1000)) == 1) {
                            dueinLabel = getResources().getString(com.velranex.trackd.R.string.Overdue) + " 1" + getResources().getString(com.velranex.trackd.R.string.day);
                        } else {
                            dueinLabel = getResources().getString(com.velranex.trackd.R.string.Overdue) + " " + (diff / (24 * 60 * 60 * 1000)) + getResources().getString(com.velranex.trackd.R.string.days);
                        }
                        return dueinLabel;
                    }
                } else {
                    return null;
                }
            }

            // Same day: label in minutes or hours
            long diff = (dueTime - cMils);
            if (diff >= 0) {

                Long tempinsec = diff;
                String dueLabel1 = "";
                // Under one hour the label is in whole minutes, so 45 minutes left shows 45; from
                // one hour on it is whole hours, so 2.5 hours shows 2.
                if (tempinsec < 60 * 60 * 1000) {//minutes
                    int dueminutes = (int) (tempinsec / (60 * 1000));
                    dueLabel1 = getResources().getString(com.velranex.trackd.R.string.duein) + dueminutes + getResources().getString(com.velranex.trackd.R.string.minutes);
                    return dueLabel1;
                } else {
                    int dueHours = (int) (tempinsec / (60 * 60 * 1000));
                    if (dueHours == 1) {
                        dueLabel1 = getResources().getString(com.velranex.trackd.R.string.duein) + dueHours + getResources().getString(com.velranex.trackd.R.string.hour);
                    } else
                        dueLabel1 = getResources().getString(com.velranex.trackd.R.string.duein) + dueHours + getResources().getString(com.velranex.trackd.R.string.hours);
                    return dueLabel1;
                }
            } else {

                // Drops the minus sign to get the size of the overdue time: -1200000 ms becomes
                // 1200000, shown as 20 minutes overdue.
                Long tempinsec = Long.parseLong(("" + diff).replace("-", ""));
                String dueLabel1 = "";
                if (tempinsec < 60 * 60 * 1000) {//minutes
                    int dueminutes = (int) (tempinsec / (60 * 1000));
                    dueLabel1 = "Overdue " + dueminutes + " " + getResources().getString(com.velranex.trackd.R.string.minutes);

                } else {
                    int dueHours = (int) (tempinsec / (60 * 60 * 1000));
                    if (dueHours == 1) {
                        dueLabel1 = getResources().getString(com.velranex.trackd.R.string.Overdue) + " " + dueHours + " " + getResources().getString(com.velranex.trackd.R.string.hour);
                    } else
                        dueLabel1 = getResources().getString(com.velranex.trackd.R.string.Overdue) + " " + dueHours + getResources().getString(com.velranex.trackd.R.string.hours);
                }
                return dueLabel1.replace("-", "");
            }


        } catch (ParseException e) {
        }
        return null;
    }

    void LoadIssues() {
        // The issues tab first draws the issues cached for this site; the server is then asked
        // whichever tab is open.
        if (tabselected == 2) {
            try {
                prepareIssueList(new JSONArray(Global.appPref.getString(currentSiteId + "myIssuesdash", new JSONArray() + "")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            loadMyIssues();
        }
        loadIssueApi();
    }





    public void loadIssueApi() {
        // Requests the dashboard issues for this site and issue type. Status "1" caches, redraws
        // and schedules overdue notifications; "0" caches and shows the server's message on the
        // issues tab; any other status caches and redraws without notifications.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("siteId", global.getSiteId());
            jsonObject.put("apiKey", global.getApikey());
            jsonObject.put("issueTypeId", global.getIssueTypeId());
            jsonObject.put("dashboardIssues", true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        final AsyncRequestHandler asyncrequest = AsyncRequestHandler.getInstance();
        asyncrequest.makeRequest(jsonObject, Global.formatLink(Global.getMyIssues), this, new RequestListener() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                String status = response.optString("status");
                if (status != null) {
                    if (status.matches("1")) {
                        tverrortabs.setVisibility(View.GONE);
                        global.appPref.edit().putString(currentSiteId+"myIssuesdash", response.optJSONArray("issues").toString()).commit();
                        prepareIssueList(response.optJSONArray("issues"));
                        refreshIssuesData();
                        // notify
                        SupportMethods.createIssueOverdueNotification(response.optJSONArray("issues"), getApplicationContext());
                    } else if (status.matches("0")) {
                        global.appPref.edit().putString(currentSiteId+"myIssuesdash", response.optJSONArray("issues").toString()).commit();
                        if (tabselected == 2) {
                            tverrortabs.setVisibility(View.VISIBLE);
                            tverrortabs.setText(response.optString("msg"));
                        }
                    } else {
                        global.appPref.edit().putString(currentSiteId+"myIssuesdash", response.optJSONArray("issues").toString()).commit();
                        prepareIssueList(response.optJSONArray("issues"));
                        refreshIssuesData();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == 401) {
                    global.deleteAllRecords(NewDashboard.this);
                }
            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers,
                                           String errorResponse, Throwable t) {
                if (statusCode == 401) {
                    global.deleteAllRecords(NewDashboard.this);
                }

            }
        });
    }


    void prepareIssueList(JSONArray issuelist) {
        // Keeps only issues with status "0" or "1" and one of five known timelines, tagging each
        // by timeline; others are skipped, as is any issue that throws while being added.
        Issueslist = new ArrayList<Issues>();
        try {
            int len = issuelist.length();
            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject = issuelist.getJSONObject(i);
                try {

                    if (jsonObject.optString("status").equals("0")||jsonObject.optString("status").equals("1")) {
                    if (jsonObject.optString("timeline").matches("Due Tomo")) {
                        Issueslist.add(global.addIssue(jsonObject, "tom", "assign"));
                    } else if (jsonObject.optString("timeline").matches("Due Today")) {
                        Issueslist.add(global.addIssue(jsonObject, "today", "assign"));
                    } else if (jsonObject.optString("timeline").matches("Overdue")) {
                        Issueslist.add(global.addIssue(jsonObject, "overdue", "assign"));
                    } else if (jsonObject.optString("timeline").matches("No Due Date")) {
                        Issueslist.add(global.addIssue(jsonObject, "nodate", "assign"));
                    }
                    else if (jsonObject.optString("timeline").matches("Due Later Date")) {
                        Issueslist.add(global.addIssue(jsonObject, "laterdate", "assign"));
                    }
                    }
                } catch (Exception e) {

                }
            }
            // rhs is compared first, so larger last-activity values come first.
            Collections.sort(Issueslist, new Comparator<Issues>() {
                @Override
                public int compare(Issues lhs, Issues rhs) {

                    return rhs.getLastrecentactivity().compareTo(lhs.getLastrecentactivity());

                }
            });
            // The count is stored for the tab badge even when another tab is open.
            tabcountsprefs.edit().putString(currentSiteId+"openissuescount" + dateSel, "" + Issueslist.size()).commit();
            if (Issueslist.size() == 0 && tabselected == 2) {
                tverrortabs.setVisibility(View.VISIBLE);
                tverrortabs.setText(String.format(getResources().getString(com.velranex.trackd.R.string.noissueshere), Global.globalization("issues")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void loadMyIssues() {
        // Issueslist must already have been built by prepareIssueList.
        if (Issueslist.size() == 0) {
            tverrortabs.setVisibility(View.VISIBLE);
        } else {
            tverrortabs.setVisibility(View.GONE);
        }
        maintablist.removeAllViewsInLayout();
        iadapter = new IssuesAdapter();
        maintablist.setAdapter(iadapter);

    }



    void refreshIssuesData() {
        // Updates the counts; only the issues tab redraws, creating the adapter if none exists
        // yet.
        LoadTabCounts();
        if (tabselected == 2) {
            if (iadapter == null) {
                loadMyIssues();
            } else {
                iadapter.notifyDataSetChanged();
            }
        }
    }

    ////////////////////////////////////////////// Files ////////////////////////////////////////////

    void LoadDocumentsTab() {
        // Shows the stored documents first, then fetches fresh ones for this site.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apiKey", global.getApikey());
            jsonObject.put("siteId", global.getSiteId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new list is needed first because getNotviewedFiles clears and refills this field.
        notviewedFiles = new ArrayList<>();
        loadFilesData();
        loaddocumentsApi(jsonObject);
    }

    void loaddocumentsApi(final JSONObject obj) {
        // Status "1" deletes all stored sections and files before saving the response, so the
        // database holds only the server's current set; other statuses show the server message in
        // a toast.
        final AsyncRequestHandler asyncrequest = AsyncRequestHandler.getInstance();
        asyncrequest.makeRequest(obj, Global.formatLink(Global.getdocuments), this, new RequestListener() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                global.dismissAlertDialog();
                String status = response.optString("status");
                if (status != null) {
                    if (status.matches("1")) {
                        Global.trakdDB.deleteSections();
                        Global.trakdDB.deletefiles();

                        savedata(response);

                    } else {
                        Toast.makeText(NewDashboard.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                global.dismissAlertDialog();
                if (statusCode == 401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials get documents", "NewDashboard page");
                    global.deleteAllRecords(getApplicationContext());
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(com.velranex.trackd.R.string.errorincontactingserver), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers,
                                           String errorResponse, Throwable t) {
                global.dismissAlertDialog();
                if (statusCode == 401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials get documents", "NewDashboard page");
                    global.deleteAllRecords(getApplicationContext());
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(com.velranex.trackd.R.string.errorincontactingserver), Toast.LENGTH_SHORT).show();
                }

            }
        });


    }

    void loadFilesData() {
        // Only on the documents tab: reads the files, filters them and binds a new adapter.
        if (tabselected == 4) {
            getALLFilesList = Global.trakdDB.getFiles();
            notviewedFiles = getNotviewedFiles(getALLFilesList);
            if (notviewedFiles.size() == 0) {
                tverrortabs.setVisibility(View.VISIBLE);
                tverrortabs.setText(String.format(getResources().getString(com.velranex.trackd.R.string.nodocumentsfound), Global.globalization("Files")));
            } else {
                tverrortabs.setVisibility(View.GONE);
            }
            maintablist.removeAllViewsInLayout();
            fadpater = new FilesAdapter();
            maintablist.setAdapter(fadpater);
        }
    }

    void savedata(final JSONObject serverMessage) {
        // Report types referenced by the documents replace stored ones with the same ids; sections
        // and files are inserted on this worker thread, then refreshData runs on the main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (serverMessage.optJSONArray("report-types") != null && serverMessage.optJSONArray("report-types").length() > 0) {
                    Global.trakdDB.deleteReportTypeWithReportId(serverMessage.optJSONArray("report-types"));
                    Global.trakdDB.insertreporttypesnew(serverMessage.optJSONArray("report-types"));
                }

                Global.trakdDB.insertAllSections(serverMessage.optJSONArray("sections"));
                Global.trakdDB.insertAllfiles(serverMessage.optJSONArray("documents"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshData();
                    }
                });

            }
        });
        thread.start();
    }

    void refreshData() {
        // Stores the new unviewed count for the badge and redraws the list, on the documents tab
        // only.
        if (tabselected == 4) {
            getALLFilesList = Global.trakdDB.getFiles();
            notviewedFiles = getNotviewedFiles(getALLFilesList);
            tabcountsprefs.edit().putString(currentSiteId+"docscount" + dateSel, "" + notviewedFiles.size()).commit();
            LoadTabCounts();
            if (notviewedFiles.size() == 0) {
                tverrortabs.setVisibility(View.VISIBLE);
                tverrortabs.setText(String.format(getResources().getString(com.velranex.trackd.R.string.nodocumentsfound), Global.globalization("Files")));
            } else {
                tverrortabs.setVisibility(View.GONE);
                fadpater.notifyDataSetChanged();
            }
        }

    }

    public ArrayList<filesmodel> getNotviewedFiles(ArrayList<filesmodel> getALLFilesList) {
        // Refills the notviewedFiles field itself and returns it. A document that has not expired
        // is kept when it is linked to a quiz, or when its viewed-by text does not contain the
        // user id. An exception stops the scan and keeps what was gathered.
        notviewedFiles.clear();
        try {
            for (int i = 0; i < getALLFilesList.size(); i++) {
                filesmodel newDocuments = getALLFilesList.get(i);
                if (!SupportMethods.isDocumentExpired(newDocuments.getQuizExpiryTime(), newDocuments.getQuizCreatedOn())) {
                    if (newDocuments.getQuizReportTypeId() != null && !newDocuments.getQuizReportTypeId().equals("")) {
                        notviewedFiles.add(newDocuments);
                    } else if (!newDocuments.getViewedBy().toString().contains(Global.loginPref.getString("userid", ""))) {
                        // The viewed-by check is a substring match on the list's text, not a
                        // comparison of whole ids.
                        notviewedFiles.add(newDocuments);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notviewedFiles;
    }
    ////////////////////////////////////////////// Files ////////////////////////////////////////////


    void storeChecklistCOunt(int missedcount, int pendingcount, int reviewpendingcount, int submitTodayCount, double totalExpectedcount, long commentsCount, int totalflagsCount, ArrayList<slotmodel> slotslist, int unresolvedflcount) {
        // Writes today's counts under keys made of site id, count name and dateSel;
        // mUpdateResultsReports and LoadTabCounts read them back.
        Global.appPref.edit().putString(currentSiteId+"missedCount" + dateSel, "" + missedcount).commit();
        Global.appPref.edit().putString(currentSiteId+"pendingCount" + dateSel, "" + pendingcount).commit();
        Global.appPref.edit().putString(currentSiteId+"reviewedCount" + dateSel, "" + reviewpendingcount).commit();
        Global.appPref.edit().putString(currentSiteId+"submittedCount" + dateSel, "" + submitTodayCount).commit();
        Global.appPref.edit().putString(currentSiteId+"totalExpected" + dateSel, "" + totalExpectedcount).commit();
        // The comments count argument is replaced by the server count cached by getDraftList
        // whenever that value parses.
        String serverCount = Global.appPref.getString(currentSiteId+"checklistCommentCountFromApi" + dateSel, "0");
        try {
            commentsCount = Long.valueOf(Long.parseLong(serverCount));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Global.appPref.edit().putString(currentSiteId+"commentsCount" + dateSel, "" + commentsCount).commit();

        // Uses the field totalExpected, which equals the argument here: 3 submitted of 4.0
        // expected gives 75. With 0 expected, 0/0.0 is NaN and casts to 0, while 3/0.0 is Infinity
        // and casts to Integer.MAX_VALUE.
        double sk = (submitTodayCount / this.totalExpected) * 100;
        Global.appPref.edit().putString(currentSiteId+"schedulespercentage" + dateSel, "" + (int) (sk)).commit();


        // Taken before drafts and attendance rows are added to the list, so only scheduled
        // checklists are counted.
        Global.appPref.edit().putString(currentSiteId+"schedulesCount" + dateSel, "" + slotslist.size()).commit();

        // Zero flags store "0"; otherwise unresolved/total, so 10 flags with 7 resolved store
        // "3/10".
        if (totalflagsCount == 0) {
            Global.appPref.edit().putString(currentSiteId+"flagsCount" + dateSel, "" + totalflagsCount).commit();
        } else {
            Global.appPref.edit().putString(currentSiteId+"flagsCount" + dateSel, unresolvedflcount + "/" + totalflagsCount).commit();
        }
    }

    /**
     * Takes milliseconds: 5400000 gives "01 hrs 30 mins".
     */
    public static String getDiffinHrsandMins(long milliSeconds) {

        return String.format("%02d hrs %02d mins",
                TimeUnit.MILLISECONDS.toHours(milliSeconds),
                TimeUnit.MILLISECONDS.toMinutes(milliSeconds) % TimeUnit.HOURS.toMinutes(1));
    }




    @Override
    public void onResume() {
        // Each resume checks the attendance redirect and settings again, adds the sidebar, enables
        // NFC dispatch, and reloads the dashboard unless a load still holds
        // Global.DashboardProcessing.
        super.onResume();
        checkForAttendanceUser();
        SupportMethods.checkForSettingsChange(NewDashboard.this, global, false);
        Set<String> singlemodses = getSharedPreferences("DEPTFILTER", MODE_PRIVATE).getStringSet(global.getSiteId(), new HashSet<String>());
        int selectedDepts = singlemodses.size();
        String usertype = Global.loginPref.getString("usertype", "");
        LoadSIdebar();
        EnableForeground();
        global.checkForVersionDialog(this);

        // Reset so rows from the previous load are not merged again before getAttendanceList
        // refills it.
        attendanceList=new ArrayList<>();
        if(!Global.DashboardProcessing)
        {
            Global.DashboardProcessing=true;
            loaDashbaordData();
        }
        // Drafts, workflows and attendance are fetched on each resume, whatever the guard above
        // decided.
        getDraftList();
        int newnotifications = Global.trakdDB.getNewnotifications();
        if (newnotifications > 0) {
            tvnotificationscount.setVisibility(View.VISIBLE);
            tvnotificationscount.setText("" + newnotifications);
        } else {
            tvnotificationscount.setVisibility(View.GONE);
        }
        // The "processIssueCount" extra switches to the issues tab once per activity instance.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("processIssueCount") && getIntent().getExtras().get("processIssueCount").equals("yes")) {
            if (isIssuesLoaded != null && !isIssuesLoaded) {
                tabselected = 2;
                updateTabSelectedHeadingAndData();
                isIssuesLoaded = true;
            }
        }

    }




    public void loaDashbaordData(){
        // "loadAllApi" goes through the server report fetch, which ends in loadDashboardSlots;
        // otherwise the slots are built from the local database at once.
        if (loadType!=null && loadType.matches("loadAllApi")){
            getReportsApi();

        } else {
            try {
                loadDashboardSlots();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void deptSetup() {
        // Runs on worker threads. Checks the departments for a first login, then reads the site's
        // filter and builds the quoted list: {"a","b"} gives 'a','b' in set order, and an empty
        // set gives "".
        try {
            DepartmentsAnalysis dp = new DepartmentsAnalysis(this.global, this);
            dp.CheckDeptsFirstLogin();

            deptset = getSharedPreferences("DEPTFILTER", MODE_PRIVATE).getStringSet(this.global.getSiteId(), new HashSet<String>());
            StringBuilder depts = new StringBuilder();
            String delimiter = "";

            for (String p : deptset) {
                depts.append(delimiter);
                delimiter = ",";
                depts.append("'" + p + "'");
            }
            deptbuilder = depts;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }




    void loadDashboardSlots() {
        // Everything below runs on a worker thread; views are touched only after reportsHandler
        // posts mUpdateResultsReports. Any exception is swallowed, and then nothing is posted.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                deptSetup();
                Calendar calendar = Calendar.getInstance();
                try {
                    int missedcount = Global.trakdDB.getMissedcount(dateSel, global.getSiteId(), Global.getCurrentDay()
                            , Global.getCurrentWeek(), Global.getDateNumber(), Global.getCurrentMonth(),
                            Global.getCurrTimeinMillisecs() + "", Global.getTimeinsecondsOneHourLess(), deptbuilder + "", Global.getnthday(), Global.getStartdaytimeinms());
                    int reviewpendingcount = Global.trakdDB.getReviewpendingCount(dateSel, deptbuilder + "", Global.getStartOfWeekDate(), Global.getStartOfMonth(), Global.getDateRangeWeekstart());
                    int flagsCount = Global.trakdDB.getFlagsCount(dateSel, deptbuilder + "", Global.getStartOfWeekDate(), Global.getStartOfMonth(), Global.getDateRangeWeekstart());
                    int submitTodayCount = Global.trakdDB.getSubmittedTodayCount(dateSel, deptbuilder + "", Global.getCurrentMonth(), Global.getCurrentDay());
                    totalExpected = Global.trakdDB.getTotalExpctdDash(dateSel, global.getSiteId(), Global.getCurrentDay(), Global.getCurrentWeek(), Global.getDateNumber(),
                            Global.getCurrentMonth(), Global.getCurrTimeinMillisecs() + "", deptbuilder + "", Global.getnthday(), Global.getStartdaytimeinms(), Global.getDateRangeWeek());

                    slotslist = new ArrayList<>();
                    slotslist = Global.trakdDB.getDashboardSlots(dateSel, global.getSiteId(), Global.getCurrentDay(), Global.getCurrentWeek(), Global.getDateNumber(), Global.getCurrentMonth(),
                            Global.getCurrTimeinMillisecs() + "", Global.getCurrentHourTimeinsecondsminusonehour(), Global.getCurrentHourTimeinsecondsplusonehour(),
                            Global.getCurrentTimeinsecondsMinusHour(), Global.loginPref.getString("userid", ""),
                            deptbuilder + "", Global.getnthday(), Global.getStartdaytimeinms(), Global.getDateRangeWeek());

                    // Unresolved flags are total minus resolved: 10 flags with 7 resolved gives 3;
                    // with no flags the resolved query is skipped.
                    int flCountids = 0;
                    if (flagsCount > 0) {
                        flCountids = flagsCount - (Global.trakdDB.getResolvedFlagsCount(dateSel, deptbuilder + "", Global.getStartOfWeekDate(), Global.getStartOfMonth(), Global.getDateRangeWeekstart()));
                    }

                    // totalPending is passed as the pending count.
                    storeChecklistCOunt(missedcount, totalPending, reviewpendingcount, submitTodayCount, totalExpected, 0, flagsCount,
                            slotslist, flCountids);
                    // Drafts are appended only after the counts were stored, so they do not add to
                    // the schedules count.
                    slotslist.addAll(Global.trakdDB.getDraftslistDashboard(deptset));
                    Log.e("attendanceList","loaddashboardslots");

                    getAttendanceList();
                    if (attendanceList.size()>0){
                    slotslist.addAll(0,attendanceList);
                    }

                    reportsHandler.post(mUpdateResultsReports);

                } catch (Exception e) {

                }
            }
        }); thread.start();
    }



	public void getReportsApi() {
		// Shows a loading line while the schedule list has no rows yet, and flags the load so no
		// empty-list line replaces it.
		if (scheduleslistview.getChildCount() == 0) {
			isLoadingSchedules = true;
			if (tabselected == 1) {
				if (scheduleslistview.getChildCount() == 0) {
					tverrortabs.setVisibility(View.VISIBLE);
					tverrortabs.setText("Loading "
							+ Global.globalization("Schedules") + "...");
				}
			}
		}
		JSONObject param = new JSONObject();
		try {
			param.put("siteId", global.getSiteId());
			param.put("apiKey", global.getApikey());
			SimpleDateFormat sdf = new SimpleDateFormat(
					Global.mobtimeFormat5);
			Calendar currDate = Calendar.getInstance();
			currDate.add(Calendar.DAY_OF_MONTH, -1);
			// fromDate and toDate are both today; prevDay is sent as "true".
			param.put(
					"fromDate",
					Global.getCurrTimeFormat(Global.mobtimeFormat5));
			param.put("toDate",
					Global.getCurrTimeFormat(Global.mobtimeFormat5));
			param.put("prevDay", "true");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		AsyncRequestHandler ashandler = AsyncRequestHandler.getInstance();
		ashandler.makeRequest(param,
				Global.formatLink(Global.newgetReports),
				NewDashboard.this, new RequestListener() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers,
							JSONObject response) {
						String statusStr = response
								.optString("status");
						if (statusStr != null && statusStr
								.matches("1")) {
							// With reports, the server-submitted table is replaced and the array
							// cached under today's key; with none, stored report ids and the table
							// are cleared and the key set to "1". loadDashboardSlots runs after
							// any successful reply.
							if (response.optJSONArray("reports") != null && response.optJSONArray("reports").length() > 0 ) {
								submittedArr = response.optJSONArray("reports");
								global.trakdDB.deleteserversubmittedreportsnew();
								global.trakdDB.insertServerreports(submittedArr);
								global.appPref.edit().putString((currentSiteId + "reportSubmitted" + global.getCurrTimeFormat(Global.mobtimeFormat5)), ("" + submittedArr)).commit();
							} else {
								global.deleteReportIds();
								global.trakdDB.deleteserversubmittedreportsnew();
								global.appPref.edit().putString((currentSiteId + "reportSubmitted" + global.getCurrTimeFormat(Global.mobtimeFormat5)), ("1")).commit();
							}
						}
						loadDashboardSlots();
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers,
							JSONObject errorResponse) {
						// A 401 logs out without reloading; other failures restore today's cached
						// reports and rebuild the slots from the database.
						if (statusCode == 401) {
							global.addAnalytics(
									"Logout",
									getApplicationContext(),
									"Get Dashboard Reports Info 401 Unauthorized Credentials",
									"New dashboard");
							global.deleteAllRecords(getApplicationContext());
						}
						else {
							String submittedString = global.appPref.getString((currentSiteId + "reportSubmitted" + global.getCurrTimeFormat(Global.mobtimeFormat5)), "1");
							if (!submittedString.matches("1")) {
								try {
									submittedArr = new JSONArray(submittedString);
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								submittedArr = new JSONArray();
							}
							loadDashboardSlots();
						}
					}

					@Override
					public void onFailureThrowable(int statusCode,
							Header[] headers,
							String errorResponse,
							Throwable throwable) {
						if (statusCode == 401) {
							global.addAnalytics(
									"Logout",
									getApplicationContext(),
									"Get Dashboard Reports Info 401 Unauthorized Credentials",
									"New dashboard");
							global.deleteAllRecords(getApplicationContext());
						}
						else {
							String submittedString = global.appPref.getString((currentSiteId + "reportSubmitted" + global.getCurrTimeFormat(Global.mobtimeFormat5)), "1");
							if (!submittedString.matches("1")) {
								try {
									submittedArr = new JSONArray(submittedString);
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								submittedArr = new JSONArray();
							}
							loadDashboardSlots();
						}
					}
				});
	}

	@Override
	public void onPause() {
		// Foreground dispatch must be turned off before the activity leaves the foreground;
		// onResume turns it on again.
		super.onPause();
		DisableForeground();
		Global.setAppStateBackground(NewDashboard.this);
	}
	private void DisableForeground() {
		if (mAdapter != null) {
			mAdapter.disableForegroundDispatch(this);
		}
	}
	private void EnableForeground() {
		if (mAdapter != null) {
			// Null filters and tech lists send every tag to this activity through pendingIntent
			// while it is resumed.
			mAdapter.enableForegroundDispatch(
					this, pendingIntent, null, null);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the drawer first, then the action menu with opacity restored, and only then
		// leaves.
		if (Global.mLeftDrawerLayout.isShownMenu()) {
			Global.mLeftDrawerLayout.closeDrawer();
		}
		else if (fab_menu.isOpened()) {
			maintoolbar.setAlpha(1);
			cl.setAlpha(1);
			fab_menu.close(true);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		// unregisterReceiver throws if a receiver was never registered. Both receivers must
		// already be registered on this activity by now; the network receiver only from API 26 on.
		unregisterReceiver(receiver);
		unregisterReceiver(onDownloadComplete);
		if (networkreceiver != null)
			unregisterReceiver(networkreceiver);
		super.onDestroy();
	}

	void loadViewedDocApi(final String documentId,final String versionId) {
		// Reports a document as viewed with duration 0 at the current time; on success the
		// returned document replaces the stored record so it leaves the unviewed list.
		JSONObject params = new JSONObject();
		try {
			params.put("apiKey", global.getApikey());
			params.put("siteId", global.getSiteId());
			params.put("documentId", documentId);
			params.put("versionId", versionId);
			params.put("duration", 0);
			params.put("time", Global.getCurrTimeFormat(Global.svtimeFormat2));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AsyncRequestHandler asyncrequesthandler = AsyncRequestHandler
				.getInstance();
		asyncrequesthandler.makeRequest(params,
				Global.formatLink(Global.vieweddocument),
				NewDashboard.this, new RequestListener() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers,
							final JSONObject response) {
						String statusStr = response.optString("status");
						if (statusStr != null && statusStr.matches("1")) {
							global.trakdDB.updateDocFile(response.optJSONObject("document"));
						}
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers,
							JSONObject errorResponse) {
						if (statusCode == 401) {
							global.addAnalytics(
									"Logout",
									getApplicationContext(),
									"401 Unauthorized Credentials get documents",
									"Files page");
							global.deleteAllRecords(getApplicationContext());
						}
					}

					@Override
					public void onFailureThrowable(int statusCode,
							Header[] headers,
							String errorResponse,
							Throwable throwable) {
						if (statusCode == 401) {
							global.addAnalytics(
									"Logout",
									getApplicationContext(),
									"401 Unauthorized Credentials get documents",
									"Files page");
							global.deleteAllRecords(getApplicationContext());
						}
					}
				});
	}

	public void requestPermissionsforLocation() {
		// API 29 and later ask for background location alongside coarse location; API 23 to 28 ask
		// only for coarse location; older versions grant permissions at install.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.ACCESS_BACKGROUND_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only code 1, used by checkLocSettings, is handled: a grant goes on to locationEnabled
		// after checking fine location again, and a refusal shows a toast.
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (ContextCompat.checkSelfPermission(this,
							Manifest.permission.ACCESS_FINE_LOCATION)
							== PackageManager.PERMISSION_GRANTED) {
						locationEnabled();
					}
				} else {
					Toast.makeText(
							NewDashboard.this,
							"Location permission required to start/stop shift. Please allow",
							Toast.LENGTH_SHORT).show();
				}
				return;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	/**
	 * With both GPS and network providers off, Settings opens the system location screen and stops
	 * there, while Cancel goes on with isGpsOff set so 0.0 coordinates are stored. With a provider
	 * on, the shift goes on normally.
	 */
	private void locationEnabled() {

		// Getting LocationManager object from System Service LOCATION_SERVICE
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// flag for GPS status
		boolean isGPSEnabled = false;

		try {
			isGPSEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		boolean isNetworkLocationEnabled = false;

		try {
			isNetworkLocationEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		if (!isGPSEnabled && !isNetworkLocationEnabled) {
			AlertDialog.Builder alert = new  AlertDialog.Builder(NewDashboard.this)
					.setMessage("Please turn on your location settings to start/stop shift")
					.setPositiveButton("Settings",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Show location settings when the user acknowledges the alert dialog
									Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivity(intent);
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									isGpsOff = true;
									checkForLocMandatory();
								}
							});
			alert.show();
		} else {
			isGpsOff = false;
			checkForLocMandatory();
		}

	}

	void checkForUnsyncData() {
		// Shows the unsynced marker when any shift, tracking, media, issue, checklist, comment or
		// issue comment data is still waiting in the database.
		ArrayList<HashMap<String, String>> shiftdata = global.trakdDB
				.getShiftData();
		ArrayList<HashMap<String, String>> trackdata = global.trakdDB
				.getUserTrackdata();
		ArrayList<String> mediaData = global.trakdDB.getMedia();
		ArrayList<HashMap<String, String>> issueData = global.trakdDB.getIssueData();
		int checklistofflinedata = global.trakdDB.checklistofflinedata();
		ArrayList<HashMap<String, String>> comment = global.trakdDB.getcomment();
		ArrayList<HashMap<String, String>> issuecomment = global.trakdDB.getissuecomment();
		global.trakdDB.getIssueRead();
		if (shiftdata.size() > 0 || trackdata.size() > 0 || mediaData.size() > 0 || issueData.size() > 0
				|| checklistofflinedata > 0 || comment.size() > 0 || issuecomment.size()>0) {
			unsyncsymbol.setVisibility(View.VISIBLE);
		} else {
			unsyncsymbol.setVisibility(View.GONE);
		}
	}

	void getDraftList() {
		// Offline, only the draft badge is refreshed from the stored count.
		if(!global.isNetworkAvailable())
		{
			updateDraftsNotificationCount();
			return;
		}

		JSONObject params = new JSONObject();
		try {
			params.put("apiKey", global.getApikey());
			params.put("siteId", global.getSiteId());
			params.put("workflows", 1);
			params.put("allworkflows", 0);
			params.put("forDashboard", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AsyncRequestHandler asyncrequesthandler = AsyncRequestHandler
				.getInstance();
		asyncrequesthandler.makeRequest(params,
				Global.formatLink(Global.DraftList),
				NewDashboard.this, new RequestListener() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers,
							final JSONObject response) {
						String statusStr = response.optString("status");
						// Status "1" replaces drafts and attendance data, caches today's checklist
						// comment count or "0", and allows user actions again.
						if (statusStr != null && statusStr.matches("1")) {
							global.trakdDB.deleteDrafts();
							global.trakdDB.deleteAttendanceData();
							if (response.has("checklistCommentCount")) {
								global.appPref
										.edit()
										.putString(
												currentSiteId
														+ "checklistCommentCountFromApi"
														+ dateSel,
												response.optString("checklistCommentCount"))
										.commit();
								tvcommentscount
										.setText(response
												.optString("checklistCommentCount"));
							} else {
								global.appPref
										.edit()
										.putString(
												currentSiteId
														+ "checklistCommentCountFromApi"
														+ dateSel,
												"0")
										.commit();
							}
							global.loginPref.edit()
									.putBoolean("stopUserActions", false)
									.commit();
							// With drafts or attendance, slotslist is rebuilt on a worker thread
							// and merged on the main thread by mupdatedrafts. Without them the
							// badge goes to 0 and the slots are rebuilt only when workflows exist.
							if (
									(response.optJSONArray("drafts") != null && response.optJSONArray("drafts").length() > 0) ||
											(response.optJSONObject("attendance") != null && response.optJSONObject("attendance").length() > 0)) {

                                if (response.optJSONArray("drafts") != null && response.optJSONArray("drafts").length() > 0 ) {
                                    // The badge count read by updateDraftsNotificationCount and by
                                    // the checklist panel.
                                    global.loginPref.edit().putInt("draftcount", response.optJSONArray("drafts").length()).commit();
                                    updateDraftsNotificationCount();
                                }
								new Thread(new Runnable() {
									public void run() {
										if (response.optJSONArray("drafts") != null && response.optJSONArray("drafts").length() > 0) {
											global.trakdDB.deleteDrafts();
                                            global.trakdDB.insertDraft(response
                                                    .optJSONArray("drafts"));
                                        }
										// Attendance is stored only when it has settings: its
										// checklists replace matching report types, old attendance
										// alarms and their records are removed, and weekly alarms
										// are set from today's first attendance slot.
										if (response
												.optJSONObject("attendance") != null && response
												.optJSONObject("attendance")
												.length() > 0 && response
												.optJSONObject("attendance")
												.optJSONObject("settings") != null) {
											try {
												if (response.optJSONObject("attendance").optJSONArray("checklists") != null
														&& response.optJSONObject("attendance").optJSONArray("checklists").length() > 0) {
													global.trakdDB.deleteReportTypeWithReportId(response.optJSONObject("attendance").optJSONArray("checklists"));
													global.trakdDB.insertreporttypesnew(response.optJSONObject("attendance").optJSONArray("checklists"));
												}
												global.trakdDB.insertAttendance(response
														.optJSONObject("attendance"));
												suppClass
														.removeAttendanceNotifications(getApplicationContext());
												global.trakdDB
														.deleteAllAttendanceNotification();
												ArrayList<slotmodel> attendanceslot = global.trakdDB
														.getAttendanceSlots(
																dateSel,
																Global.getCurrentDay(),
																global.getSiteId(), null);
												if (attendanceslot != null
														&& attendanceslot.size() > 0) {
													insertWeeklyAlarmNotification(
															response.optJSONObject("attendance"),
															attendanceslot.get(0));
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										// deptSetup refreshes deptset and deptbuilder before slots
										// and drafts are queried with them.
										deptSetup();
										slotslist = new ArrayList<slotmodel>();
										slotslist = global.trakdDB
												.getDashboardSlots(
														dateSel,
														global.getSiteId(),
														Global.getCurrentDay(),
														Global.getCurrentWeek(),
														Global.getDateNumber(),
														Global.getCurrentMonth(),
														"" + Global.getCurrTimeinMillisecs(),
														Global.getCurrentHourTimeinsecondsminusonehour(),
														Global.getCurrentHourTimeinsecondsplusonehour(),
														Global.getCurrentTimeinsecondsMinusHour(),
														global.loginPref.getString(
																"userid", ""), ""
																+ deptbuilder,
														Global.getnthday(),
														Global.getStartdaytimeinms(),
														Global.getDateRangeWeek());
										slotslist
												.addAll(global.trakdDB
														.getDraftslistDashboard(deptset));
										// getWorkflowList fills workflowList on this thread;
										// mupdatedrafts then appends it on the main thread.
										getWorkflowList(response);
										draftsHandler
												.post(mupdatedrafts);
									}
								}).start();
							} else {
								global.loginPref.edit().putInt("draftcount", 0).commit();
								updateDraftsNotificationCount();
								new Thread(new Runnable() {
									@Override
									public void run() {
										deptSetup();
										getWorkflowList(response);
										// loadDashboardSlots does not add workflows itself;
										// mUpdateResultsReports appends workflowList when it
										// redraws the schedules tab.
										if (workflowList != null && workflowList.size() > 0) {
											loadDashboardSlots();
										}
									}
								}).start();
							}
						}
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers,
							JSONObject errorResponse) {
						if (statusCode == 401) {
							global.addAnalytics(
									"Logout",
									NewDashboard.this,
									"401 Unauthorized Credentials get draft list",
									"New Dashboard page");
							global.deleteAllRecords(NewDashboard.this);
						}
					}

					@Override
					public void onFailureThrowable(int statusCode,
							Header[] headers,
							String errorResponse,
							Throwable throwable) {
						if (statusCode == 401) {
							global.addAnalytics(
									"Logout",
									NewDashboard.this,
									"401 Unauthorized Credentials get draft list",
									"New Dashboard page");
							global.deleteAllRecords(NewDashboard.this);
						}
					}
				});
	}





    void insertWeeklyAlarmNotification(JSONObject res, slotmodel Attendsobj){

        // Sets two weekly alarms, check-in (type 1) and check-out (type 2), from the first entry
        // of each list, for each weekday index 0 to 6 whose digit does not appear in the holidays
        // array's text. With holidays [0,6], days 1 to 5 get ten alarms; each alarm id is stored
        // for later removal.
        try {
            JSONArray array = res.optJSONObject("settings").optJSONArray("holidays");
            String id, checkremindertxt, userlabel;
            id = res.optJSONObject("settings").optString("_id");
            userlabel = res.optJSONObject("settings").getString("name");
            for (int i = 0; i < 7; i++) {
                if (!array.toString().contains("" + i)) {
                    checkremindertxt = res.optJSONObject("settings").optJSONArray("checkIn").optJSONObject(0).optString("timeStr");
                    int alarmid = suppClass.TriggerNotificationAlarmWeeklyForAttendance(checkremindertxt, userlabel, "" + i, id, 1, getApplicationContext(),Attendsobj);
                    Global.trakdDB.insertAttendanceNotification(id, String.valueOf(alarmid));

                    checkremindertxt = res.optJSONObject("settings").optJSONArray("checkOut").optJSONObject(0).optString("timeStr");
                    alarmid = suppClass.TriggerNotificationAlarmWeeklyForAttendance(checkremindertxt, userlabel, "" + i, id, 2, getApplicationContext(),Attendsobj);
                    Global.trakdDB.insertAttendanceNotification(id, String.valueOf(alarmid));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    void updateDraftsNotificationCount(){
        // A count of 0 hides the draft badge; any other count is shown.
        int count=Global.loginPref.getInt("draftcount",0);
        if (count == 0) {
            tvnotificationsdraft.setVisibility(View.GONE);
        } else {
            tvnotificationsdraft.setVisibility(View.VISIBLE);
            tvnotificationsdraft.setText("" + count);
        }
    }


    public void getWorkflowList(JSONObject res) {
        // Cleared first so a response without workflows leaves none. Only instances with an
        // "activeStep" become rows, tagged "workflow" so a tap opens the workflow screen.
        workflowList.clear();
        try {
            res.optJSONArray("workflows");

            if (global.isWorkflowEnabledInAgency() && res.optJSONArray("workflows") != null && res.optJSONArray("workflows").length() > 0) {

                int wflen = res.optJSONArray("workflows").length();
                for (int i = 0; i < wflen; i++) {

                    JSONObject innerobj = res.optJSONArray("workflows").optJSONObject(i);
                    if (innerobj.has("activeStep")) {
                        slotmodel object = new slotmodel();
                        object.setWorkflowName(innerobj.optString("name"));
                        object.setWorkflowId(innerobj.optString("_id"));
                        object.setRowtype("workflow");
                        object.setCurrentStepName(innerobj.optJSONObject("activeStep").optString("stepName"));
                        object.setCurrentStepDeptId(innerobj.optJSONObject("activeStep").optString("departmentId"));
                        object.setCurrentStepUserId(innerobj.optJSONObject("activeStep").optString("userId"));
                        object.setworkflowInstanceCount(innerobj.optString("refId"));
                        workflowList.add(object);

                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Keeps only the first attendance slot that the current user has access to.
    public void getAttendanceList(){
        // Picks the attendance row for today at this site from the stored attendance slots.
        attendanceList.clear();
        JSONObject attendanceSettings;
        ArrayList<slotmodel> Attendancelist1 = new ArrayList<slotmodel>();
        boolean shouldInclude;
        ArrayList<slotmodel> modifiedlist = new ArrayList<slotmodel>();
        Attendancelist1 = Global.trakdDB.getAttendanceSlots(dateSel,Global.getCurrentDay(),global.getSiteId(),null);
        SupportMethodsKotlin supportMethodsKotlin = new SupportMethodsKotlin();
        if (Attendancelist1 != null && Attendancelist1.size() > 0) {
            for (int i = 0; i < Attendancelist1.size(); i++) {
                shouldInclude=false;
                attendanceSettings=null;
                try {
                    attendanceSettings=new JSONObject(Attendancelist1.get(i).getAttendanceSettingsObj());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A slot whose settings list the current user's id is included with no further
                // access check. Settings that fail to parse are treated as having no user ids.
                if(attendanceSettings!=null) {
                    if(attendanceSettings.has("userIds"))
                    {
                        if((attendanceSettings.optJSONArray("userIds")!=null&&SupportMethods.convertStringToArrayList(attendanceSettings.optJSONArray("userIds").toString()).contains(Global.loginPref.getString("userid", ""))))
                            shouldInclude=true;
                    }
                }

                if(shouldInclude) {
                    modifiedlist.add(Attendancelist1.get(i));
                }
                else{
                    // Otherwise access is checked against the slot's sites, departments and, when
                    // present, user tags, with all-departments access off.
                    JSONObject tempobj=new JSONObject();
                    try {
                        ArrayList<String> siteids = SupportMethods.convertStringToArrayList(Attendancelist1.get(i).getAttendanceSiteIds());
                        ArrayList<String> departmentids = SupportMethods.convertStringToArrayList(Attendancelist1.get(i).getAttendanceDeptIds());
                        ArrayList<String> usertagids = SupportMethods.convertStringToArrayList(Attendancelist1.get(i).getAttendanceUserTagIds());
                        if(usertagids!=null&&usertagids.size()>0){
                            tempobj.put("usertags",usertagids);
                        }
                        tempobj.put("sites",siteids);
                        tempobj.put("departments",departmentids);
                        tempobj.put("alldepartment",false);

                        if(supportMethodsKotlin.checkForSiteDepartmetUserAccess(tempobj,this)){
                            modifiedlist.add(Attendancelist1.get(i));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        // Only the first qualifying slot is kept, so at most one attendance row is shown.
        if (modifiedlist.size()>0) {
            attendanceList.clear();
            attendanceList.add(modifiedlist.get(0));
        }

    }






    /**
     * Backed by notviewedFiles and reads the field on every call, so notifyDataSetChanged after
     * refilling that list shows the new rows.
     */
    public class FilesAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return notviewedFiles.size();
        }

        @Override
        public Object getItem(int i) {
            return notviewedFiles.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // The inflater is fetched once; recycled row views are reused rather than inflated
            // again.
            if (inflater == null)
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (view == null)
                view = inflater.inflate(com.velranex.trackd.R.layout.row_list_file, null);

            TextView filename = (TextView) view.findViewById(com.velranex.trackd.R.id.filename_tv);
            TextView sectionname = (TextView) view.findViewById(com.velranex.trackd.R.id.section_tv);
            TextView versionno = (TextView) view.findViewById(com.velranex.trackd.R.id.version_tv);
            ImageView imtypeicon = (ImageView) view.findViewById(com.velranex.trackd.R.id.im_type_icon);
            filename.setTypeface(global.typefacebold);
            sectionname.setTypeface(global.typefacenormal);
            versionno.setTypeface(global.typefacenormal);

            filename.setText(notviewedFiles.get(i).getFilename());
            sectionname.setText(notviewedFiles.get(i).getSectionName());
            versionno.setText(notviewedFiles.get(i).getVersionnumber());

            try {

                String maindoc = notviewedFiles.get(i).getMaindoc();
                String type = getMimeType(maindoc);

                // The order matters: OpenXML types contain "officedocument", so a spreadsheet
                // (…spreadsheetml.sheet) and a presentation (…presentationml.presentation) must be
                // tested before "document". An unknown type is null, the call on it throws, and
                // the catch leaves the icon unset.
                if (maindoc != null && type.contains("pdf")) {
                    imtypeicon.setImageDrawable(getResources().getDrawable(com.velranex.trackd.R.drawable.adobe_pdf_icon));

                } else if (maindoc != null && type.contains("sheet")) {
                    imtypeicon.setImageDrawable(getResources().getDrawable(com.velranex.trackd.R.drawable.excel_doc_icon));

                } else if ((maindoc != null && type.contains("presentation")) || type.contains("powerpoint")) {
                    imtypeicon.setImageDrawable(getResources().getDrawable(com.velranex.trackd.R.drawable.powerpoint_doc_icon));

                } else if (maindoc != null && type.contains("document")) {
                    imtypeicon.setImageDrawable(getResources().getDrawable(com.velranex.trackd.R.drawable.word_doc_icon));

                } else if (maindoc != null && type.contains("text/plain")) {
                    imtypeicon.setImageDrawable(getResources().getDrawable(com.velranex.trackd.R.drawable.text_doc_icon));

                } else if (maindoc != null && type.contains("video")) {
                    imtypeicon.setImageDrawable(getResources().getDrawable(com.velranex.trackd.R.drawable.multimedia));

                } else if (maindoc != null && type.contains("image")) {
                    imtypeicon.setImageDrawable(getResources().getDrawable(com.velranex.trackd.R.drawable.image_icon_doc));

                }
            } catch (Exception e) {

            }

            return view;

        }

    }




    /**
     * Backed by Issueslist; each row shows who raised the issue, its name, its department and the
     * due text.
     */
    public class IssuesAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return Issueslist.size();
        }

        @Override
        public Object getItem(int i) {
            return Issueslist.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            if (inflater == null)
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (view == null)
                view = inflater.inflate(com.velranex.trackd.R.layout.dashrowissues, null);

            TextView tvOne = (TextView) view.findViewById(com.velranex.trackd.R.id.tvone);
            TextView tvthree = (TextView) view.findViewById(com.velranex.trackd.R.id.tvthree);
            TextView tvfour = (TextView) view.findViewById(com.velranex.trackd.R.id.tvfour);
            TextView tvtwo = (TextView) view.findViewById(com.velranex.trackd.R.id.tvtwo);
            ImageView ivPrio = (ImageView) view.findViewById(com.velranex.trackd.R.id.ivPrio);

            tvOne.setTypeface(global.typefacenormal);
            tvthree.setTypeface(global.typefacenormal);
            tvfour.setTypeface(global.typefacenormal);
            tvtwo.setTypeface(global.typefacenormal);

            tvOne.setText(Issueslist.get(i).getRaisedby());
            tvthree.setText(Issueslist.get(i).getIssueName());
            tvfour.setText(Issueslist.get(i).getDepartment());


            // Overdue sections show the number of days since the actual due date; other sections
            // show the due date text.
            if (Issueslist.get(i).getSection().matches("Overdue") || Issueslist.get(i).getSection().matches("Your Overdue Issues"))
                tvtwo.setText(global.getNoOfDays(Issueslist.get(i).getActualDueDate()));

            else
                tvtwo.setText(Issueslist.get(i).getDuedate());

            tvtwo.setTextColor(getResources().getColor(com.velranex.trackd.R.color.textColor));
            tvOne.setTextColor(getResources().getColor(com.velranex.trackd.R.color.textColor));
            tvthree.setTextColor(getResources().getColor(com.velranex.trackd.R.color.labelColor));
            tvfour.setTextColor(getResources().getColor(com.velranex.trackd.R.color.orangeissues));

            ivPrio.setImageDrawable(getResources().getDrawable(com.velranex.trackd.R.drawable.open_issues_icon_new));

            return view;

        }

    }


    /**
     * Backed by msglist, which loadAdapter and refreshMessagesData replace.
     */
    public class MessageAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return msglist.size();
        }

        @Override
        public Object getItem(int i) {
            return msglist.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            if (inflater == null)
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (view == null)
                view = inflater.inflate(com.velranex.trackd.R.layout.dashrowtask, null);

            TextView tvOne = (TextView) view.findViewById(com.velranex.trackd.R.id.tvone);
            TextView tvthree = (TextView) view.findViewById(com.velranex.trackd.R.id.tvthree);
            TextView tvfour = (TextView) view.findViewById(com.velranex.trackd.R.id.tvfour);
            TextView tvtwo = (TextView) view.findViewById(com.velranex.trackd.R.id.tvtwo);
            ImageView ivPrio = (ImageView) view.findViewById(com.velranex.trackd.R.id.ivPrio);
            TextView tvrefid=(TextView) view.findViewById(com.velranex.trackd.R.id.tvrefid);

            tvOne.setTypeface(global.typefacenormal);
            tvthree.setTypeface(global.typefacenormal);
            tvfour.setTypeface(global.typefacenormal);
            tvtwo.setTypeface(global.typefacenormal);
            tvrefid.setTypeface(global.typefacebold);

            // The creator's name is looked up in the database for each row drawn.
            tvOne.setText(Global.trakdDB.getUsersname(msglist.get(i).getCreatedby()));
            tvtwo.setText(gettime(msglist.get(i).getTime()));
            tvthree.setText(msglist.get(i).getLabel());

            if(msglist.get(i).getRefId()!=null&&!msglist.get(i).getRefId().isEmpty()){
                tvrefid.setText(msglist.get(i).getRefId());

            }else
                tvrefid.setText("");


            // Rows with an expiry get their label from getduelabel, in the alert colour when it
            // contains "Overdue"; a null label leaves the text empty.
            if (msglist.get(i).getExpiry() != null  && !msglist.get(i).getExpiry().isEmpty()) {
                String label_due = "";
                label_due = getduelabel(msglist.get(i).getExpiry());

                if (label_due != null && label_due.contains("Overdue"))
                    tvfour.setTextColor(getResources().getColor(com.velranex.trackd.R.color.Alert));

                else
                    tvfour.setTextColor(getResources().getColor(com.velranex.trackd.R.color.due));

                tvfour.setText(label_due);

                tvfour.setTypeface(global.typefaceitalic);
            }
            else{
                tvfour.setText("");
            }

            ivPrio.setImageDrawable(getResources().getDrawable(com.velranex.trackd.R.drawable.task_icon_new2));
            return view;
        }

    }


    /**
     * Handles the app's PROCESS_RESPONSE broadcasts by their extras; the first matching branch
     * wins.
     */
    public class DashboardReceiver extends BroadcastReceiver {
        public static final String PROCESS_RESPONSE =
                "com.as400samplecode.intent.action.PROCESS_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            try {
                // Reading from a null bundle throws here, before any branch, and the outer catch
                // ends the call.
                bundle.getString("checklistsumitted1");
                // "fromAppSettings" set to yes rebuilds the slots from today's cached reports
                // without a server call.
                if (bundle != null && bundle.getString("fromAppSettings") != null && bundle.getString("fromAppSettings").matches("yes")) {
                    String jsonres = Global.appPref.getString(currentSiteId + "reportSubmitted" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "1");
                    if (!jsonres.matches("1")) {
                        try {
                            submittedArr = new JSONArray(jsonres);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        submittedArr = new JSONArray();
                    }
                    loadDashboardSlots();

                } else if (bundle != null && bundle.getString("newmessage") != null && bundle.getString("newmessage").matches("newdraft")) {
                    getDraftList();
                } else if (bundle != null && bundle.getString("newmessage") != null && bundle.getString("newmessage").matches("response")) {
                    int newoutput = Global.trakdDB.getNewnotifications();
                    if (newoutput > 0) {
                        tvnotificationscount.setVisibility(View.VISIBLE);
                        tvnotificationscount.setText("" + newoutput);

                    } else {

                        tvnotificationscount.setVisibility(View.GONE);
                    }
                } else if (bundle != null && bundle.getString("newmessage") != null && bundle.getString("newmessage").matches("response")) {
                    int newoutput = Global.trakdDB.getNewnotifications();
                    if (newoutput > 0) {
                        tvnotificationscount.setVisibility(View.VISIBLE);
                        tvnotificationscount.setText("" + newoutput);

                    } else {

                        tvnotificationscount.setVisibility(View.GONE);
                    }

                } else if (bundle != null && bundle.getString("checklistsumitted1") != null && bundle.getString("checklistsumitted1").equals("yes")) {
                    // After a checklist submission, the reports are fetched again.
                    getReportsApi();
                } else if (bundle != null && bundle.getString("isDataUpdatedNew") != null && bundle.getString("isDataUpdatedNew").equals("yes")) {
                    // Data updated: the same indicators as the manual refresh, then a report
                    // reload.
                    try {
                        ivsync.setVisibility(View.GONE);
                        unsyncsymbol.setVisibility(View.GONE);
                        progressBar3.setVisibility(View.VISIBLE);
                        getReportsApi();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (bundle != null && bundle.getString("isDataUpdatedNew") != null && bundle.getString("isDataUpdatedNew").equals("no")) {

                    try {
                        ivsync.setVisibility(View.GONE);
                        unsyncsymbol.setVisibility(View.GONE);
                        progressBar3.setVisibility(View.VISIBLE);
                        Toast.makeText(context, "failed to update settings", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (bundle != null && bundle.getString("issueresponse") != null && bundle.getString("issueresponse").equals("yes")) {
                    // New issue responses reload issues only while that tab is open.
                    if (tabselected == 2)
                        loadIssueApi();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void updateTabSelectedHeadingAndData() {

        // Shows and loads the tab named by tabselected; tab 1 is not handled here, only the counts
        // are refreshed.
        if (tabselected == 3) {
            maintablist.setVisibility(View.VISIBLE);
            changeTabselectors(layouttabMessages, messageshighlight);
            if (Global.modulePrefs.getString("communication", "1").equals("1")) {
                LoadMessagesTab();
            } else {
                maintablist.removeAllViewsInLayout();
                tverrortabs.setVisibility(View.VISIBLE);
                tverrortabs.setText(String.format(getResources().getString(com.velranex.trackd.R.string.nomessagestodisplay), Global.globalization("messages")));
            }
        } else if (tabselected == 2) {
            maintablist.setVisibility(View.VISIBLE);
            changeTabselectors(layouttabopenissues, openissueshighlight);
            LoadIssues();
        } else if (tabselected == 4) {
            maintablist.setVisibility(View.VISIBLE);
            LoadDocumentsTab();
            changeTabselectors(layouttabdocuments, documentshighlight);

        }


        LoadTabCounts();
    }

    /**
     * Closes the global Realm instance and clears the handle, so later checks find no instance.
     */
    public void closeRealmInstance() {
        if (RealmDBKt.getRealmInstance() != null) {
            RealmDBKt.getRealmInstance().close();
            RealmDBKt.setRealmInstance(null);
        }
    }
}
