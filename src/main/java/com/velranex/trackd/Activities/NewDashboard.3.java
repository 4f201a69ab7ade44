package com.velranex.trackd.Activities;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.pazoinc.app.R;
import com.velranex.trackd.DataModels.Issues;
import com.velranex.trackd.DataModels.draftmodel;
import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.Documents.filesmodel;
import com.velranex.trackd.Drafts.Draftslist;
import com.velranex.trackd.Issues.IssueConversation;
import com.velranex.trackd.Messaging.MessageChat;
import com.velranex.trackd.Messaging.messagemodel;
import com.velranex.trackd.Realm.RealmDBKt;
import com.velranex.trackd.Realm.RealmInitialiser;
import com.velranex.trackd.Schedules.ScheduleDashboard;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;
import com.velranex.trackd.Workflow.View.NewWorkflow;
import com.velranex.trackd.Workflow.workflowLists;
import com.velranex.trackd.reports.MapsActivity;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import org.json.JSONObject;

/**
 * Main dashboard screen. It shows the schedules list as the starting tab, and a second list whose
 * contents depend on tabselected (2 issues, 3 messages, 4 documents). It also sets up NFC, the
 * refresh action, the floating buttons and the checklist/draft/workflow shortcuts.
 */
public class NewDashboard extends AppCompatActivity {
    TextView tvpercentage, unsyncsymbol,tvdraftcount,tvtodays,tvdrafts,tvallchecklist,tvcancelchecklist;
    ImageView ivpazologo, ivdeptfilter,ivsync;
    private PendingIntent pendingIntent;
    private static NfcAdapter mAdapter;
    ListView scheduleslistview, maintablist;
    ProgressBar pbLoadingDataNew;
    LinearLayout layoutupdateSettingsNow, layoutupdateSettingsLater;
    RelativeLayout settingsUpdateLayout, layrefresh, layrefreshbg, layfilterbg,botchecklistcancel,checklists,drafts,workflows,burgerlayout,laychecklistdraft;
    ProgressBar progressBar3;
    private FloatingActionButton fab_newmessage;
    private FloatingActionButton fab_shift;
    private FloatingActionButton fab_checklist;
    private FloatingActionButton fab_stockinward;
    LinearLayout activehighlight, scheduleshighlight;
    SupportMethods suppClass;
    List<Issues> Issueslist;
    RelativeLayout activetab;
    DownloadManager downloadManager;
    long downloadID;
    private BroadcastReceiver onDownloadComplete;
    String currentSiteId;
    SharedPreferences docpref;
    RelativeLayout laydeptfilter;
    String fileName, documentId, versionId;
    ArrayList<filesmodel> notviewedFiles;
    ArrayList<slotmodel> slotslist;
    RelativeLayout layouttabSchedules;
    TextView tvnotificationscount;
    TextView tvnotificationsdraft;
    TextView tvappname;
    private List<messagemodel> msglist;
    private DashboardReceiver receiver;
    Dialog dialog;
    Global global;
    private FusedLocationProviderClient fusedLocationClient;
    SharedPreferences tabcountsprefs;
    private RingProgressBar mRingProgressBar1;
    String loadType;
    int tabselected;
    public String dateSel;
    View.OnClickListener buttonListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        suppClass = new SupportMethods();
        try {
            // Realm setup happens before any view or database use below. If the first call leaves
            // no shared instance, a second variant is requested. Any exception ends in
            // closeRealmInstance().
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
        // SINGLE_TOP routes re-delivered intents to this running instance instead of stacking a
        // new dashboard. Android 12 and later require an explicit mutability flag on every
        // PendingIntent.
        Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // mAdapter is static, so it is shared by every instance of this activity. It is null on
        // devices without NFC hardware.
        mAdapter = ((NfcManager) getApplicationContext().getSystemService("nfc")).getDefaultAdapter();
        setContentView(com.velranex.trackd.R.layout.activity_new_dashboard);
        registerReceiver(onDownloadComplete,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        global = new Global(NewDashboard.this);
        docpref = global.savepref("documentDownloadedFiles");
        mRingProgressBar1 = (RingProgressBar) findViewById(com.velranex.trackd.R.id.pb);
        progressBar3 = (ProgressBar) findViewById(com.velranex.trackd.R.id.progressBar3);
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

        // Branding is keyed on the exact app_name string. A name that matches no branch keeps the
        // layout's default logo and title visibility.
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

        // dateSel starts as today in mobtimeFormat5.
        dateSel = Global.getCurrTimeFormat(Global.mobtimeFormat5);

        // On each creation, yesterday's date is marked as reported and its synced data is deleted.
        // For example, opening the dashboard on the 10th acts on the 9th, formatted with the same
        // mobtimeFormat5 pattern. A failure here is logged and does not stop the screen from
        // loading.
        try {
            final DateFormat df = new SimpleDateFormat(Global.mobtimeFormat5);
            final Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -1);
            String dateTime = df.format(cal.getTime());
            if (!dateTime.isEmpty()) {
                // commit() writes synchronously, so the flag is stored before the delete below
                // runs.
                Global.appPref.edit().putString(currentSiteId+"reportSubmitted" + dateTime, "1").commit();
                Global.trakdDB.deleteAllOnlineSynchedDataByDate(dateTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean openSettings = false;
        boolean loadApi = false;

        // Launch options come from the starting intent. Without extras, the inner catch leaves
        // openSettings false, and the outer catch leaves loadApi false.
        try {
            Bundle extras = getIntent().getExtras();
            String openSettingsValue = null;
            try {
                openSettingsValue = extras.getString("opensettings");
                openSettings = openSettingsValue != null && openSettingsValue.equals("true");
            } catch (NullPointerException n) {
            }

            loadApi = extras.getBoolean("loadApi");

            // Opening system settings takes precedence over loadApi. When both are set, loadType
            // stays unset.
            if (openSettings) {
                Intent intentSettings = new Intent(android.provider.Settings.ACTION_SETTINGS);
                startActivity(intentSettings);
            } else if (loadApi) {
                loadType = "loadAllApi";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LoadLayouts();
        LoadTextViews();
        LoadTabCounts();
        LoadFAB();

        currentSiteId = global.getSiteId();

        // Schedules is the starting tab. Only its list is visible, and the tab-driven list stays
        // hidden.
        activetab = layouttabSchedules;
        activehighlight = scheduleshighlight;
        maintablist.setVisibility(View.GONE);
        scheduleslistview.setVisibility(View.VISIBLE);
        checkForCurrShift();
        processTagData(getIntent());

        // Responses broadcast under this action reach DashboardReceiver. CATEGORY_DEFAULT must
        // also be present on the broadcast for the filter to match.
        final IntentFilter mFilter = new IntentFilter("com.as400samplecode.intent.action.PROCESS_RESPONSE");
        mFilter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new DashboardReceiver();
        registerReceiver(receiver, mFilter);
        int currentapiVersion = Build.VERSION.SDK_INT;
        // A schedule row is routed by its rowtype: "workflow", "attendance", "draft", or anything
        // else, which is treated as a checklist slot. Any exception, including a non-numeric
        // getTimeinseconds(), ends in a "Please try again" toast.
        scheduleslistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    String rowType = slotslist.get(position).getRowtype();

                    if(rowType.equals("workflow")) {
                        Intent intent = new Intent(NewDashboard.this,NewWorkflow.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("workflowInstanceId", slotslist.get(position).getWorkflowId());
                        bundle.putBoolean("callWorkflowDetail", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else if(rowType.equals("attendance")) {
                        // Attendance opens only when submission is allowed and a report id other
                        // than "noreport" exists. Otherwise the slot's times are shown instead.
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
                        int currentTime = Global.getCurrentTimeinseconds();
                        Date newDt = new Date();
                        // c becomes 03:00 today. Seconds and milliseconds are kept from the
                        // current time. It is the cutoff for twelve-am checklists below.
                        Calendar c= Calendar.getInstance();
                        c.setTimeInMillis(newDt.getTime());
                        c.set(Calendar.HOUR_OF_DAY, 03);
                        c.set(Calendar.MINUTE, 00);
                        // With automatic time off, every checklist slot is blocked behind the
                        // time-settings alert, whatever its schedule.
                        if(global.checkForAutomaticTime(NewDashboard.this)==0){

                            Global.showTimesettingsAlert(NewDashboard.this, NewDashboard.this);
                        }else if(slotslist.get(position).getScheduletype().matches("5")) {


                            // Schedule type "5" has its own window. Before slotspecifictimeinms,
                            // the remaining time is shown. Between the start and
                            // expiresInSpecificChecklist, it opens. After expiry, a tap does
                            // nothing.
                            if (Global.getCurrentTimeinMS() <= slotslist.get(position).slotspecifictimeinms) {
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
                        dmodel.setChecklistname(slotslist.get(position).getReportname());
                        dmodel.setScheduleid(slotslist.get(position).getScheduleid());
                        dmodel.setDepartmentid(slotslist.get(position).getDepartment());
                        dmodel.setDraftobj(slotslist.get(position).getDraftobj().toString());

                        JSONObject draftobj = new JSONObject(slotslist.get(position).getDraftobj().toString());
                        dmodel.setRefid(draftobj.optString("reportRefId"));
                        dmodel.setTime(Global.convertTimeFormat(draftobj.optString("time"), Global.svtimeFormat1, Global.mobtimeFormat77));

                        Intent intent = null;
                        // Devices without Google Play services fall back to HmsMapActivity.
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
                // Each tab checks its own list: msglist for 3, Issueslist for 2, notviewedFiles
                // for 4. The position must index the list that matches tabselected.
                if (tabselected == 3){
                    Intent msgintent = new Intent(NewDashboard.this, MessageChat.class);
                    msgintent.putExtra("from", "newdash");
                    // A message with a uid takes its messageid from the local record found by
                    // CheckMsgSynced. Otherwise the id on the row is used.
                    if(msglist.get(position).getUid()!=null && !msglist.get(position).getUid().isEmpty()) {
                        msgintent.putExtra("messageid", (String) global.trakdDB.CheckMsgSynced(msglist.get(position).getUid()).get("messageid"));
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
                    // The site id is placed in a static field before the conversation screen
                    // starts.
                    Global.siteidforIssueconversation = global.getSiteId();
                    issueintent.putExtra("issueId", Issueslist.get(position).getissueId());
                    issueintent.putExtra("isRead", "1");
                    issueintent.putExtra("lastScreen", "1");
                    startActivity(issueintent);
                }
                if (tabselected == 4) {

                    try {
                        final String link = notviewedFiles.get(position).getMaindoc();
                        // The file name is the last path segment with its first letter
                        // capitalised. For example, ".../report.pdf" becomes "Report.pdf", and
                        // that name is also the docpref key. A link ending in '/' gives an empty
                        // name, which throws here; the catch below swallows it and nothing opens.
                        fileName = link.substring(link.lastIndexOf('/') + 1);
                        fileName = fileName.substring(0, 1).toUpperCase() + fileName.substring(1);
                        docpref.getLong(fileName, 1000000);
                        // Only download-enabled documents offer the Download/View choice. Other
                        // documents open directly.
                        if (notviewedFiles.get(position).isDownloadEnabled()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(NewDashboard.this);
                            builder.setTitle(String.format(getResources().getString(com.velranex.trackd.R.string.Documents),Global.globalization("documents")));
                            builder.setMessage("You have the option to download/View this file. Please choose.");
                            builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link))
                                            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                                            .setTitle(notviewedFiles.get(position).getFilename())
                                            .setDescription("Downloading")
                                            .setAllowedOverMetered(true)
                                            .setAllowedOverRoaming(true);
                                    downloadManager = (DownloadManager) NewDashboard.this.getSystemService(Context.DOWNLOAD_SERVICE);
                                    // The download id is stored under the file name, so enqueuing
                                    // the same name again replaces the earlier id.
                                    downloadID = downloadManager.enqueue(request);
                                    docpref.edit().putLong(fileName, downloadID).apply();
                                    // documentId and versionId are fields, so they describe only
                                    // the most recently enqueued download.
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
                // The sync icons stay hidden and the progress bar stays shown from here until the
                // refresh work updates them.
                ivsync.setVisibility(View.GONE);
                unsyncsymbol.setVisibility(View.GONE);
                progressBar3.setVisibility(View.VISIBLE);
                getReportsApi();
                suppClass.checkForSettingsChange(NewDashboard.this, global,true);
                Global.StartVideoServiceAccordingly(NewDashboard.this);

            }
        });

        // The flag is cleared before the tabs load, so these loads run once per first login even
        // if a later step throws. Communication counts as enabled when its module key is absent.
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

        // Site admins and viewers never get the shift or checklist buttons.
        if (Global.loginPref.getString("usertype", "").equals("siteadmin") || Global.loginPref.getString("usertype", "").equals("viewer")) {
            fab_shift.setVisibility(View.GONE);
            fab_checklist.setVisibility(View.GONE);
        }else {
            if (Global.modulePrefs.getString("workshift", "1").equals("1")) {
                fab_shift.setVisibility(View.GONE);
            } else {
                fab_shift.setVisibility(View.GONE);
            }
            // For other users, this check decides the final shift-button visibility, overriding
            // the workshift branch above.
            if (SupportMethods.isBeatAndWorkShiftEnabledInAgency("enableWorkShiftNew")){
                fab_shift.setVisibility(View.VISIBLE);
            }else {
                fab_shift.setVisibility(View.GONE);
            }
            fab_checklist.setVisibility(View.VISIBLE);

        }
        // The stock-inward button is only ever hidden here. When stocks are enabled, it keeps its
        // layout visibility.
        if(!SupportMethods.isStocksEnabledInAgency()){
            fab_stockinward.setVisibility(View.GONE);
        }

        layrefresh.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    layrefreshbg.setBackground(getResources().getDrawable(com.velranex.trackd.R.drawable.click_effect_before_sync));
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    layrefreshbg.setBackground(getResources().getDrawable(com.velranex.trackd.R.drawable.click_effect_after_sync));
                }
                // Returning false leaves the event unconsumed, so the click listener on layrefresh
                // still fires after the pressed/released background swap.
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
                // Returning false lets the click listener below still run LoadDeptfilter().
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
                // Every shortcut in the checklist/draft panel closes the panel first.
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
        // The attendance check runs last, after all listeners and tab data are in place.
        checkForAttendanceUser();
    }
}
