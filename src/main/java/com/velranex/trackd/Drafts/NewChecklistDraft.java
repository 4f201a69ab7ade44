/*
 * Shows one draft checklist for a schedule, slot and location, and lets the user submit it as a
 * report into the local database, save it to the server as a draft, or discard it there. Answers
 * live in a SharedPreferences file named from report type, location code, slot and draft id.
 * populateChecklist seeds that file from a server draft or the stored schema and hands the
 * questions to DraftsFieldPopulator; onActivityResult writes captured media, scans and GPS fixes
 * into it. getFilledCustomValues validates those answers into the customValues JSON that
 * storeRecord, StoreDraftRecord or submitAttendance send on, and clearCache resets the shared
 * static state afterwards.
 */
package com.velranex.trackd.Drafts;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.velranex.trackd.Checklist.NewChecklist;
import com.velranex.trackd.Support.Global;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.Activities.Splash;
import com.velranex.trackd.R;
import com.velranex.trackd.reports.ChecklistinfoActivity;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.json.JSONException;
import android.content.pm.PackageManager;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Realm.RealmDBKt;
import com.velranex.trackd.Support.AsyncRequestHandler;
import cz.msebera.android.httpclient.Header;
import com.velranex.trackd.Realm.RealmInitialiser;
import com.velranex.trackd.Support.SupportMethods;
import com.velranex.trackd.Support.SupportMethodsKotlin;
import java.util.HashSet;
import android.content.DialogInterface;
import android.view.MenuItem;
import androidx.appcompat.app.AlertDialog;
import com.velranex.trackd.Interface.DialogCallbacksInterface;
import com.velranex.trackd.Support.LambdaDialog;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import android.net.Uri;
import android.view.ViewGroup;
import androidx.cardview.widget.CardView;
import com.iceteck.silicompressorr.Util;
import com.squareup.picasso.Picasso;
import android.location.Location;
import com.velranex.trackd.Interface.OnLocationDetectectionListener;
import com.velranex.trackd.Services.LocationTracker;
import com.velranex.trackd.Services.SyncService;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.webkit.MimeTypeMap;
import androidx.core.content.res.ResourcesCompat;
import com.TrakdCamera.ImageUtility;
import com.velranex.trackd.Support.SupportMethodsImages;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Iterator;
import java.util.LinkedHashSet;
import android.app.Activity;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.webkit.URLUtil;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Menu;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import androidx.core.app.NotificationCompat;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.protocol.HTTP;

/**
 * Implements OnLocationDetectectionListener so that, when the location settings dialog returns OK,
 * a LocationTracker can be started with this activity as its listener. Most working state is split
 * between instance fields and static fields of Global and DraftsFieldPopulator, and those statics
 * outlive this activity, so they are reset on entry and cleared on exit.
 */
public class NewChecklistDraft extends AppCompatActivity implements OnLocationDetectectionListener {


    Bundle InstanceState;


    Toolbar toolbar;

    /**
     * Three states for a pending geofence task. mPendingGeofenceTask starts at NONE and nothing in
     * this class moves it away from that state.
     */
    private enum PendingGeofenceTask {
        ADD, REMOVE, NONE
    }

    static final String GEOFENCES_ADDED_KEY = "packageName.GEOFENCES_ADDED_KEY";


    static final float GEOFENCE_RADIUS_IN_METERS = 500;
    // One hour
    static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS = 3600000L;
    /**
     * Expresses the same span as the millisecond constant above, in hours: 3600000 ms divided by
     * 3600000 ms per hour gives 1.
     */
    private static final long GEOFENCE_EXPIRATION_IN_HOURS = 1;


    /**
     * Per-activity helper used for preferences, loading dialogs, database access, analytics and
     * network checks. goBack and ThankyouDialog replace it with an instance built on this
     * activity, while onCreate builds it on the application context.
     */
    Global global;

    ProgressBar mLoadingView;

    /**
     * Live score bar. It is hidden in onCreate and only checkForLiveScoring makes it visible, and
     * only for a scoring report whose schema has liveScore set.
     */
    private LinearLayout ll_totalScore;
    TextView title;
    ImageView infoIcon;
    /**
     * Set to false just before the thank-you dialog is shown and to true once its okay button
     * dismisses it.
     */
    boolean isDialogClosed;

    ScrollView scrollView;

    /**
     * When true, StoreDraftRecord sends 0.0 coordinates even if the schedule asks for location.
     * storeRecord does not read this flag.
     */
    boolean isGpsOff = false;
    /**
     * Copied from the schedule's recordLocation in populateChecklist. Only the exact string "true"
     * makes storeRecord and StoreDraftRecord read GPS coordinates and cell data; with any other
     * value they keep 0.0 and zeros.
     */
    String recordLocation = "no";

    /**
     * Local file paths of question pictures and attachment images, filled while
     * getFilledCustomValues and getAttachedImages run. storeImageData registers them as media
     * after a successful store. Several failed required checks set this list to null, which is why
     * callers test for null before storing.
     */
    ArrayList<String> imageData = new ArrayList<>();

    /**
     * Local signature paths gathered by getFilledCustomValues for storeSignatureData. A failed
     * required signature check sets it to null.
     */
    ArrayList<String> signaturedata = new ArrayList<String>();
    /**
     * Location code from the intent, empty when none was passed. It is part of the answer-file
     * name, of the LastSaved key and of the live score key, so it must not change while the
     * checklist is open.
     */
    String locationcode = "";
    /**
     * Report type schema. For a fetched old draft it is the draft's schemaReportType; otherwise it
     * comes from the local database. Its customValues and fieldGroups supply the questions and
     * groups, and StoreDraftRecord sends it back with the draft.
     */
    JSONObject reportObj = null;

    /**
     * Request code the location settings resolution uses; onActivityResult starts tracking when it
     * returns OK.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;


    /**
     * Log tag built from the simple name of NewChecklist, not of this class.
     */
    private static final String TAG = NewChecklist.class.getSimpleName();
    private JSONArray fieldsArr;


    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    /**
     * Taken once in onCreate in the svtimeFormat2 format. It is the start time sent with a report,
     * the scheduledOn value of an anytime checklist and the base for timeinms, so it marks when
     * the screen opened, not when the checklist was submitted.
     */
    String submissionTime;
    private LinearLayout rowContainer;


    /**
     * JSON array text built by getFilledCustomValues. It is reset to null at the start of every
     * call and only set at the end, so null means validation stopped at a question or an exception
     * was thrown.
     */
    private String customValues = null;
    /**
     * True only when the intent extra fromnotification is the string "true". goBack then opens the
     * dashboard after confirming instead of just finishing.
     */
    boolean fromnotification;

    /**
     * Maps a local picture path to "1" when its question has blankImageValues and "0" otherwise.
     * storeImageData passes the entry for each path to insertMediawithMetaData.
     */
    HashMap<String, String> blankimagevalueMap;
    private Button btnSubmit;
    /**
     * "0" for slot-based schedules. Any non-null scheduletype extra turns it into "1", which is
     * the only case where a missing slotId is accepted.
     */
    String scheduleType = "0";
    /**
     * Answer file for this checklist, named reporttypeid+locationcode+slotId+draftid and opened in
     * loadChecklist. Keys follow the question id: _id for plain values, _id+"Pos" for radio,
     * _id+"path"+n for media, _id+"attpath"+n for attachments, _id+"ViewId" for the row's view id
     * and _id+"isValueEdited" for edit flags.
     */
    SharedPreferences pref;

    private LinearLayout ll_savebut;


    /**
     * The "Draft" preferences. LastSaved holds the key of the checklist last opened, timestart the
     * moment the current visible stretch began (or "0" while paused), and checkliststarttime the
     * milliseconds already accumulated.
     */
    SharedPreferences LastFilledChecklist;
    boolean fromcamera;


    /**
     * Reset to an empty map on each populateChecklist; this class never fills it.
     */
    HashMap<String, String> draftvalues;

    JSONArray fieldGroupArr;
    /**
     * drafttype comes from the intent: "old" marks a draft held on the server and fetched by id,
     * and "new" selects the new-report paths in getFilledCustomValues and storeRecord. isTwelveAM
     * is normalised to "true" or "false" and passed to the offline report inserts.
     */
    String isTwelveAM = "false", drafttype = "";

    /**
     * Starts as NONE.
     */
    private PendingGeofenceTask mPendingGeofenceTask = PendingGeofenceTask.NONE;

    public NewChecklistDraft() {
    }

    /**
     * draftid is set in loadChecklist from the draftId extra, or to an empty string when none is
     * given. It completes the answer-file name and is sent to the draft-by-id, save and discard
     * requests. Reopen defaults to "false" and decides whether a submit ends with the thank-you
     * dialog.
     */
    String metadata, schedule = "", reporttypeid, site = "", siteId, department = "", deptId, checklist = "", locationid = "", Reopen = null, isEditable = null, draftid = null;
    /**
     * AttachCOmmentTag is built in onCreate from the current user's name. scheduledOn holds epoch
     * milliseconds as text, or "anytime" when the intent carries none.
     */
    String AttachCOmmentTag, scheduledOn, phototime = "", scheduleId, slotId;
    private Button savedraft;
    GoogleAnalytics analytics;
    Tracker tracker;
    LinearLayout laydiscarddraft;
    /**
     * Row of the current site from the local database. Its name labels stored media and its
     * location JSON feeds the geofencing block of a report.
     */
    HashMap<String, String> siteMap;
    Bundle extras;
    /**
     * Ids of questions that already had a non-empty value in the fetched server draft. These
     * questions skip the attachment-mandatory checks, and when the draft is not editable their
     * signature value is kept as stored.
     */
    Set<String> fieldidOffilled;
    /**
     * Working question array. Before validation it is pointed at Global.checklistQuestionCopy, so
     * changes the populator makes there, such as copied groups, are included.
     */
    JSONArray customValArr;
    /**
     * Draws the question rows and handles scan results. It is created in onCreate and recreated in
     * populateChecklist if it is null.
     */
    DraftsFieldPopulator draftfieldpopulate;

    /**
     * Draft object returned by the draft-by-id request. It is non-null only for old drafts after
     * the fetch succeeds, and its calcTimeTaken is added to the time totals sent on submit or
     * save.
     */
    JSONObject draftObjForolddraft;

    TextView tv_liveScoreLabel, tv_liveScoreValue;
    /**
     * Records which of the expand and collapse menu items was used last. While expand was chosen,
     * the populate thread does not force a collapsed group view.
     */
    Boolean expandGroupsClicked = false, collapseGroupsClicked = false;





       //Populate values for draft


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_checklist_draft);
        // These statics outlive any one activity, so they are reset before this draft is drawn.
        // Otherwise scores, copied groups and editability left by an earlier checklist would carry
        // over.
        Global.isDraftScrolled = false;
        global = new Global(getApplicationContext());
        Global.isEditable = "false";
        siteId = global.getSiteId();

        // Analytics tracker creation; the tracking id is passed in as a literal.
        analytics = GoogleAnalytics.getInstance(getApplicationContext());
        tracker = analytics.newTracker("UA-XXXXXXXX-X");

        // Built before any questions exist. populateChecklist hands it the question list once the
        // schema or draft is ready.
        draftfieldpopulate = new DraftsFieldPopulator(this); //populate draft values
        // Live score maps and the question and group working copies are global and start empty for
        // every draft. The copied group counter starts at 1.
        Global.checklistLiveScore = new HashMap<>();
        Global.checklistLiveQuestionScore = new HashMap<>();
        Global.checklistGroupScore = new HashMap<>();
        Global.checklistQuestionCopy = new JSONArray();
        Global.checklistFieldGroupArrCopy = new JSONArray();
        Global.groupIdWithQuesMap = new HashMap<>();
        Global.groupIdWithCopiedCount = new HashMap<>();
        Global.copiedGroupCount = 1;

        // Read inside try because a missing extras bundle or a missing key throws here. In either
        // case fromnotification stays false.
        try{
            if(getIntent().getExtras().getString("fromnotification").equals("true")){
                fromnotification = true;
            }
        }catch (Exception exs){

        }

        // Text that begins with a newline, followed by the current user's name and " saved this
        // answer on".
        AttachCOmmentTag = "\n"+Global.trakdDB.getUsersname(Global.loginPref.getString("userid", ""))+" saved this answer on";

        // An apiKey of "no" means there is no logged-in session, so the splash screen is opened in
        // a fresh task that clears this one.
        if(global.getApikey().equals("no")){
            Intent i = new Intent(this, Splash.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            overridePendingTransition(R.anim.closefrom,R.anim.closeto);
        }

        blankimagevalueMap = new HashMap<String,String>();
        JSONObject params = new JSONObject();

        // loadOldChecklist is 1 only in a state bundle written by onSaveInstanceState, that is,
        // when the activity is being recreated. fromSelect then becomes "false"; a fresh launch
        // sets it to "true".
        if(savedInstanceState!=null && savedInstanceState.getInt("loadOldChecklist") == 1){
            Global.fromSelect = "false";
        }else{
            Global.fromSelect = "true";
        }

        // From here on extras is read without a null check, so this screen needs an intent with
        // extras.
        extras = getIntent().getExtras();
        if(extras.getString("isEditable")!=null){
            isEditable = extras.getString("isEditable");
        }
        // Any non-null value of scheduletype, whatever its content, marks the schedule as type
        // "1".
        if(extras.getString("scheduletype")!=null){
            scheduleType = "1";
        }
        Reopen = extras.getString("reOpen");
        drafttype = extras.getString("drafttype");
        // Prefixing "" turns a missing extra into the text "null", so a missing, empty or
        // "anytime" value all lead to anytime. Any other value must be epoch milliseconds: it is
        // parsed only to log a readable date, and a non-numeric value throws here.
        if(!(""+extras.getString("scheduledOn")).equals("null") && !("" +extras.getString("scheduledOn")).isEmpty() && !extras.getString("scheduledOn").equals("anytime")){
            scheduledOn = ""+extras.getString("scheduledOn");
            Date date = new Date(Long.parseLong(scheduledOn));
            Log.i("scheNewChecklistDraft", "" + new SimpleDateFormat("yyyy-MM-dd hh:mm a").format(date));
        }else{
            scheduledOn = "anytime";
        }
        // Fixed once per screen; storeRecord and StoreDraftRecord read it later.
        submissionTime = Global.getCurrTimeFormat(Global.svtimeFormat2);

        if(Reopen == null){
            Reopen = "false";
        }
        // The location code is optional, unless the intent carries locationChecklist. In that case
        // a missing code closes the screen before anything is drawn.
        if(extras.getString("locationcode")!=null) {
            locationcode = extras.getString("locationcode");
            locationid = extras.getString("locationid");
            try {
                params.put("locationcode", extras.getString("locationcode"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(extras.getString("locationcode")==null&&extras.getString("locationChecklist")!=null){
            super.onBackPressed();
            return;
        }

        // scheduleId is required. Without it the event is logged and the screen goes back. Calling
        // super.onBackPressed runs the platform back handling directly, skipping this class's
        // override.
        if(extras.getString("scheduleId")!=null) {
            scheduleId = extras.getString("scheduleId");
            try {
                params.put("scheduleId", extras.getString("scheduleId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            global.addAnalytics("NewChecklistDraft",getApplicationContext(),"Schedule Info Missing","Logout");
            super.onBackPressed();
            return;
        }
        // Slot rules: a type "0" schedule must carry a slotId; a type "1" schedule must carry
        // none, and its slotId stays null. For example, a scheduletype extra together with a
        // slotId fails both tests and ends in "Slot Info Missing", as does a type "0" schedule
        // with no slotId.
        if(extras.getString("slotId")!=null&&scheduleType.matches("0")) {
            slotId = extras.getString("slotId");
            try {
                params.put("slotId", extras.getString("slotId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(extras.getString("slotId")==null&&scheduleType.matches("1")) {
            slotId=null;
        }else{
            global.addAnalytics("NewChecklistDraft",getApplicationContext(),"Slot Info Missing","Logout");
            super.onBackPressed();
            return;
        }
        // A site id of "no" marks that no site is selected. A null site id passes this test.
        if(siteId!=null&&siteId.matches("no")){
            global.addAnalytics("NewChecklistDraft",getApplicationContext(),"Site Info Missing","Logout");
            super.onBackPressed();
            return;
        }
        // The department id is required. It is sent with every report and draft and checked
        // against the user's permitted departments.
        if(extras.getString("deptId")!=null) {
            deptId = extras.getString("deptId");
            try {
                params.put("deptId", extras.getString("deptId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            global.addAnalytics("NewChecklistDraft",getApplicationContext(),"Dept Info Missing","Logout");
            super.onBackPressed();
            return;
        }
        // The report type id is required. It selects the schema and begins the answer-file name.
        if(extras.getString("reportTypeId")!=null) {
            reporttypeid = extras.getString("reportTypeId");
            try {
                params.put("reportTypeId", extras.getString("reportTypeId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            global.addAnalytics("NewChecklistDraft",getApplicationContext(),"Report Info Missing","Logout");
            super.onBackPressed();
            return;
        }
        // Any value other than "true", null included, becomes "false", so later code can pass it
        // on without null checks.
        isTwelveAM = extras.getString("isTwelveAM");
        if(isTwelveAM!=null&&isTwelveAM.equals("true")){
            isTwelveAM = "true";
        }else{
            isTwelveAM = "false";
        }



        // The toolbar is the action bar without home or up buttons; its rellaylistener area acts
        // as the back control instead.
        toolbar = (Toolbar) findViewById(R.id.toolbar_alt);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        scrollView = (ScrollView)findViewById(R.id.scrollView);
        mLoadingView = (ProgressBar)findViewById(R.id.loading_spinner);
        btnSubmit = (Button)findViewById(R.id.btnsubmit);
        savedraft =(Button)findViewById(R.id.savedraft);
        infoIcon = (ImageView)findViewById(R.id.im_checklistinfoIcon);
        // The info icon is always shown here; its click opens the checklist info screen.
        infoIcon.setVisibility(View.VISIBLE);
        ll_savebut = (LinearLayout)findViewById(R.id.ll_savebut);
        btnSubmit.setTypeface(global.typefacebold);
        savedraft.setTypeface(global.typefacebold);

        title = (TextView)findViewById(R.id.menuSelected);

        tv_liveScoreValue = (TextView)findViewById(R.id.tv_liveScoreValue);
        tv_liveScoreLabel = (TextView)findViewById(R.id.tv_liveScoreLabel);
        tv_liveScoreValue.setTypeface(global.typefaceitalic);
        tv_liveScoreLabel.setTypeface(global.typefaceitalic);
        ll_totalScore = (LinearLayout)findViewById(R.id.ll_totalScore);
        // Stays hidden until checkForLiveScoring finds a live-scoring report.
        ll_totalScore.setVisibility(View.GONE);

        // The button text comes from a format string with the localised word for "Draft".
        savedraft.setText(String.format(getResources().getString(R.string.savedrafts),Global.globalization("Draft")));


        title.setTypeface(global.typefacebold);

        // Container that DraftsFieldPopulator fills with one row per question.
        rowContainer = (LinearLayout)findViewById(R.id.rowcontainer);


        HashMap<String,String> schedulemap = Global.trakdDB.getScheduleInfo(scheduleId);
        // An attendance checklist's schedule id is its attendance settings' id, which has no slot
        // row: its names come with the intent.
        if (schedulemap == null && extras.containsKey("attendanceType")) {
            schedulemap = new HashMap<>();
            schedulemap.put("schedulename", extras.getString("schedulename"));
            schedulemap.put("reportname", extras.getString("reportname"));
        }
        // The schedule and report names are kept only to label stored media in storeImageData.
        schedule  = schedulemap.get("schedulename");
        checklist = schedulemap.get("reportname");
        // The department name also labels stored media, and siteMap supplies the site name and its
        // coordinates.
        department = Global.trakdDB.getDepartmentname(deptId);
        siteMap = Global.trakdDB.getSitebyId(siteId);
        // Shared "Draft" file that holds the time-spent counters and the key of the last opened
        // checklist.
        LastFilledChecklist = getSharedPreferences("Draft", Context.MODE_PRIVATE);
        // Must run after the ids above are set, because they form the answer-file name. The draft
        // fetch or population it starts runs asynchronously, so the listeners set below are
        // attached before the rows appear.
        loadChecklist();

        // Sets goingToAttachment before leaving. populateChecklist reads this flag, so an editable
        // old draft shown again keeps its local answers instead of being reloaded from the server
        // draft.
        infoIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Global.goingToAttachment = true;
                Intent intent = new Intent(NewChecklistDraft.this, ChecklistinfoActivity.class);
                intent.putExtra("scheduleId", scheduleId);
                intent.putExtra("reportTypeId", reporttypeid);
                startActivity(intent);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        });

        // Toolbar back area. Unlike goBack it asks no question and does not call clearCache, so
        // the answer file and time counters are kept; it only clears the camera keys and the
        // global ids tied to this checklist.
        RelativeLayout rellisten = (RelativeLayout)toolbar.findViewById(R.id.rellaylistener);

        rellisten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                global.cameraprefs.edit().remove("scheduleidforcamerafile").commit();
                global.cameraprefs.edit().remove("slotidforcamerafile").commit();
                Global.reporttypeissueid = null;
                Global.reportfieldid = null;
                Global.fieldidOffilledIds = null;
                Global.isEditable = null;
            }
        });


        // Submit flow: validate and collect answers, then either send an attendance record
        // straight to the server or store an offline report. After that, register its media, prune
        // unreferenced pictures, clear this checklist's state, start the sync services and leave
        // the screen.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // New lists, so only media gathered during this attempt is registered.
                    imageData = new ArrayList<String>();
                    signaturedata = new ArrayList<String>();

                    // The modal loading dialog stays up until a branch below dismisses it.
                    global.loadDialog(NewChecklistDraft.this,false);
                    global.changeDialog("Submitting Checklist.. Please wait");

                    // Reads the global working copies, so copied groups and their questions are
                    // included in what is submitted.
                    customValArr = Global.checklistQuestionCopy;
                    fieldGroupArr = Global.checklistFieldGroupArrCopy;
                    // In "submit" mode, required answers are enforced and questions whose
                    // condition is not met are left out.
                    getFilledCustomValues(customValArr,reporttypeid,"submit");
                    // A null result means validation already highlighted the offending question,
                    // so only the dialog is closed.
                    if(customValues!=null){
                        // Attendance checklists skip the local report store; submitAttendance
                        // dismisses the dialog itself when the server replies.
                        if (extras.containsKey("attendanceType")) {
                            submitAttendance();
                            return;
                        }
                        // Returns true once the report row is inserted into the offline table.
                        boolean status = storeRecord(reportObj,customValues,reporttypeid,NewChecklistDraft.this);
                        if(status){
                            // These parameters are used only in the analytics event below.
                            JSONObject params = new JSONObject();
                            params.put("page", "New Checklist Draft Page");
                            if (!scheduleId.isEmpty()) {
                                params.put("scheduleId", scheduleId);
                            }
                            if (slotId != null && !slotId.isEmpty()) {
                                params.put("slotId", slotId);
                            }
                            if (locationcode != null && !locationcode.isEmpty()) {
                                params.put("locationcode", locationcode);
                            }

                            if (submissionTime != null && !submissionTime.isEmpty()) {
                                params.put("submissionTime", submissionTime);
                            }

                            // Media is registered before the picture folder is pruned. Otherwise
                            // files referenced only by this submission would not be in the media
                            // table yet and would be deleted.
                            if (imageData != null) {
                                storeImageData(imageData);
                            }
                            if (signaturedata != null) {
                                storeSignatureData(signaturedata);
                            }

                            // delete stored pictures that are no longer referenced by any media record
                            try {
                                String pathToExternalStorage = getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/" + getString(R.string.storedpics_folder);
                                File appDirectory = new File(pathToExternalStorage);
                                File[] contents = appDirectory.listFiles();
                                ArrayList<String> mediaFileNameTBD = new ArrayList<>();
                                ArrayList<String> media = global.trakdDB.getMedia();
                                // When the media table has rows, every file in the folder that no
                                // media entry names is deleted; when the table is empty, every
                                // file goes. If listFiles returns null because the folder is
                                // missing, the exception is absorbed by the catch.
                                if (media.size() != 0) {
                                    if (contents.length > 0) {
                                        for (int k = 0; k < contents.length; k++) {
                                            String absolutepath = contents[k].getAbsolutePath();
                                            Boolean caught = false;
                                            for (int ms = 0; ms < media.size(); ms++) {
                                                // caught becomes true once any media entry equals
                                                // this file's path.
                                                if (media.get(ms).matches(absolutepath)) {
                                                    caught = true;
                                                }
                                            }
                                            if (!caught) {
                                                File file = new File(contents[k].getAbsolutePath());
                                                file.delete();
                                            }
                                        }
                                    }
                                } else {
                                    if (contents.length > 0) {
                                        for (int k = 0; k < contents.length; k++) {
                                            File file = new File(contents[k].getAbsolutePath());
                                            file.delete();
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            try {
                                // Deletes this checklist's answer file, resets the time counters
                                // and clears the global ids tied to it.
                                clearCache();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            Global.reporttypeissueid = null;
                            Global.reportfieldid = null;
                            // The video upload service is started whether or not the device is
                            // online.
                            Global.StartVideoServiceAccordingly(NewChecklistDraft.this);
                            // When online the sync service is started at once. When offline, the
                            // pending offline reports are counted and, if there are any, a
                            // notification shows that count.
                            if (global.isNetworkAvailable()) {
                                Global.StartServiceAccordingly(NewChecklistDraft.this);
                                global.addAnalytics("ChecklistSubmitted", NewChecklistDraft.this, "Checklist Submitted to App DB from Draft Page online", params.toString());
                            } else {
                                ArrayList counteroffset = global.trakdDB.getOfflinereports();
                                if (counteroffset.size() > 0) {
                                    NotifyChecklist(getResources().getString(R.string.app_name) + " " + Global.globalization("Checklist"), counteroffset.size() + " " + String.format(getResources().getString(R.string.syncedmsg), Global.globalization("Checklists")));
                                }
                                global.addAnalytics("ChecklistSubmitted", NewChecklistDraft.this, "Checklist Submitted to App DB from Draft Page Offline", params.toString());
                            }
                            // A reopened checklist ends with the thank-you dialog, whose button
                            // loads the checklist again. Otherwise the dashboard replaces this
                            // task after a delay.
                            if (Reopen.equals("true")) {
                                global.dismissAlertDialog();
                                ThankyouDialog();
                            } else {
                                // The 2000 ms delay keeps the loading dialog visible before the
                                // toast and the move to the dashboard. processScheduleCount asks
                                // the dashboard to recount schedules.
                                Handler h = new Handler();
                                h.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        global.dismissAlertDialog();
                                        Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.checklistsubmitted), Global.globalization("Checklist")), Toast.LENGTH_SHORT).show();
                                        finish();
                                        Intent n = new Intent(getApplicationContext(), NewDashboard.class);
                                        n.putExtra("processScheduleCount", "yes");
                                        n.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(n);
                                        overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                                    }
                                }, 2000);
                            }
                        }else{
                            // storeRecord returned false because the insert threw; the answers
                            // stay in the answer file so the user can try again.
                            global.dismissAlertDialog();
                            Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.checklistnotsubmitted), Global.globalization("Draft")), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        global.dismissAlertDialog();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                    global.dismissAlertDialog();
                }
            }
        });

        // Saving a draft needs the network because the only destination is the save-draft API.
        // Connectivity is checked again just before the request is sent.
        savedraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if(!global.isNetworkAvailable()){
                        Toast.makeText(NewChecklistDraft.this,"No network available, Please connect to internet",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    global.loadDialog(NewChecklistDraft.this,false);
                    global.changeDialog("Submitting Draft...");

                    JSONObject params = new JSONObject();
                    imageData = new ArrayList<String>();
                    signaturedata = new ArrayList<String>();
                    customValArr = Global.checklistQuestionCopy;
                    fieldGroupArr = Global.checklistFieldGroupArrCopy;
                    // In "draft" mode the required-answer checks and condition skips are not
                    // applied. Format checks, minimum picture counts and mandatory attachments on
                    // answered questions still are.
                    getFilledCustomValues(customValArr,reporttypeid,"draft");
                    if(customValues!=null){
                        // Returns the draft body, or null when customValues was null or nothing
                        // was built.
                        JSONObject jsonparams = StoreDraftRecord(reportObj,customValues,reporttypeid, NewChecklistDraft.this);
                        if (jsonparams!=null&&jsonparams.length()>0){
                            JSONObject jsparams = new JSONObject();
                            if (!scheduleId.isEmpty()){
                                jsparams.put("scheduleId",scheduleId);
                            }
                            if (slotId!=null&&!slotId.isEmpty()){
                                jsparams.put("slotId",slotId);
                            }
                            if (locationcode!=null&&!locationcode.isEmpty()){
                                jsparams.put("locationcode",locationcode);
                            }

                            if (submissionTime!=null&&!submissionTime.isEmpty()){
                                jsparams.put("submissionTime",submissionTime);
                            }
                            // Only the identifying fields are logged, not the answers.
                            global.addAnalytics("SaveDraft", NewChecklistDraft.this,"Saving Draft APi",""+jsparams);
                            // Same order as submit: register media first, then prune the picture
                            // folder.
                            if(imageData!=null){
                                storeImageData(imageData);
                            }
                            if(signaturedata!=null){
                                storeSignatureData(signaturedata);
                            }

                            // delete stored pictures that are no longer referenced by any media record
                            try{
                                String pathToExternalStorage = getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/" + getString(R.string.storedpics_folder);
                                File appDirectory = new File( pathToExternalStorage );
                                File[] contents = appDirectory.listFiles();
                                ArrayList<String> mediaFileNameTBD = new ArrayList<>();
                                ArrayList<String> media = global.trakdDB.getMedia();
                                if(media.size()!=0) {
                                    if (contents.length > 0) {
                                        for (int k = 0; k < contents.length; k++) {
                                            String absolutepath = contents[k].getAbsolutePath();
                                            Boolean caught = false;
                                            for(int ms = 0 ; ms<media.size();ms++){
                                                if(media.get(ms).matches(absolutepath)){
                                                    caught = true;
                                                }
                                            }
                                            if(!caught){
                                                File file = new File(contents[k].getAbsolutePath());
                                                file.delete();
                                            }
                                        }
                                    }
                                }else{
                                    if(contents.length > 0){
                                        for(int k = 0;k <contents.length;k++){
                                            File file = new File(contents[k].getAbsolutePath());
                                            file.delete();
                                        }
                                    }
                                }
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }

                            // The request also carries isDraftSubmit and the app version. The
                            // loading dialog is dismissed inside SavedraftApi's callbacks.
                            if(global.isNetworkAvailable()){
                                Log.i("DraftParams",""+jsonparams);
                                jsonparams.put("isDraftSubmit","true");
                                jsonparams.put("appVersion",getVersionName());
                                SavedraftApi(jsonparams);
                            }else{
                                global.dismissAlertDialog();
                                Toast.makeText(getApplicationContext(),"No Network Available, Please connect to internet",Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.checklistnotsubmitted), Global.globalization("Checklist")), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        global.dismissAlertDialog();
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                    global.dismissAlertDialog();
                }
            }
        });

        // The LastSaved key identifies a checklist by report type, location code and slot.
        // Reopening the same checklist only restarts the running timer, so the accumulated
        // checkliststarttime carries over.
        if(LastFilledChecklist.getString("LastSaved","0").equals(reporttypeid+locationcode+slotId)){
            SharedPreferences.Editor ed = LastFilledChecklist.edit();
            ed.putString("timestart",""+Global.getCurrTimeinMillisecs()).commit();
            ed.commit();
        }else{
            // A different checklist is opening, so previous meter readings from the last one are
            // dropped.
            if(Global.PrevMeterMap!=null){
                Global.PrevMeterMap.clear();
            }
            // Deletes the preference file named by the previous LastSaved key, or the one named
            // "nil" when none was saved yet.
            global.deleteSharedPref(LastFilledChecklist.getString("LastSaved","nil"));
            SharedPreferences.Editor ed = LastFilledChecklist.edit();
            // Records the new key and restarts both counters from zero accumulated time.
            ed.putString("LastSaved",reporttypeid+locationcode+slotId);
            ed.putString("timestart",""+Global.getCurrTimeinMillisecs()).commit();
            ed.putString("checkliststarttime","0").commit();
            // hasMeter is reset to false for the new checklist.
            ed.putBoolean("hasMeter",false);
            ed.commit();
        }



    }





    /**
     * Both calls in this class pass reportObj, so the check effectively asks whether the loaded
     * schema is of type "scoring" with liveScore true. Question and group score maps are built
     * from its customValues before loadLiveScore reads them. The score key is
     * reporttypeid+locationcode+slotId, the same key as LastSaved.
     */
    void checkForLiveScoring(JSONObject reportObjNew) {
        try {
            Boolean isLiveScore =false;
            if (reportObj!=null && reportObj.has("liveScore") && reportObj.optBoolean("liveScore") ){
                isLiveScore=true;
            }
            if (reportObjNew.optString("type").equals("scoring") && isLiveScore ) {
                ll_totalScore.setVisibility(View.VISIBLE);
                global.calculateQuestionScoreMap(reportObjNew.optJSONArray("customValues"));
                global.calculateGroupQuestionMap(reportObjNew.optJSONArray("customValues"));
                global.loadLiveScore(reporttypeid + locationcode + slotId, NewChecklistDraft.this);
            }
        }catch (Exception e){e.printStackTrace();}
    }


    /**
     * Closes the shared Realm instance, if one is open, and clears the holder, so getRealmInstance
     * returns null afterwards.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        if(RealmDBKt.getRealmInstance()!=null){
            RealmDBKt.getRealmInstance().close();
            RealmDBKt.setRealmInstance(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Returns the installed version name, or null when the package lookup fails. It is sent as
     * appVersion with draft requests.
     */
    public String getVersionName() {
        String versionName = null;
        try {
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Fetches the server draft by id and then calls populateChecklist. Nothing is sent when apiKey
     * is "no". A 401 logs the user out and wipes local records through deleteAllRecords; any other
     * failure, or a status other than "1", closes the screen with a toast.
     */
    public void loadSingleDraftApi() {

        String apikey = global.getApikey();

        if (!apikey.equals("no")) {

            JSONObject map = new JSONObject();
            try {
                map.put("apiKey", global.getApikey());
                map.put("siteId", global.getSiteId());
                map.put("appVersion", getVersionName());
                map.put("draftId", draftid);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            AsyncRequestHandler.getInstance().makeRequest(map, Global.formatLink(Global.getDraftById), this,
                    new RequestListener() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                            // optString yields "" for a missing status, so a missing status counts
                            // as a failure just like "0".
                            String result = response.optString("status");
                            if (result != null) {
                                if (result.matches("1")) {
                                    draftObjForolddraft = response.optJSONObject("draft");
                                    JSONObject reporttypeObj = draftObjForolddraft.optJSONObject("schemaReportType");
                                    // Editability follows the schema's allowEditingDrafts, read as
                                    // text. A value other than "true" or "false" leaves isEditable
                                    // as the intent set it.
                                    if (reporttypeObj.optString("allowEditingDrafts").matches("true")) {
                                        isEditable = "true";
                                    } else if (reporttypeObj.optString("allowEditingDrafts").matches("false")) {
                                        isEditable = "false";
                                    }
                                    // The stored dataChangedAt defaults to the draft's own time,
                                    // so a first load never clears anything. A later load whose
                                    // server time differs blanks the saved question list, and
                                    // populateChecklist rebuilds it from this draft.
                                    if(!pref.getString("dataChangedAt",draftObjForolddraft.optString("time")).equals(draftObjForolddraft.optString("time"))){
                                        pref.edit().putString("checklistQuestionCopy", "").commit();
                                    }
                                    pref.edit().putString("dataChangedAt", draftObjForolddraft.optString("time")).commit();


                                    // Runs on the thread that delivered the response;
                                    // populateChecklist starts its own worker thread for the heavy
                                    // part.
                                    populateChecklist();

                                } else {

                                    finish();
                                    Toast.makeText(getApplicationContext(), "Unable to get draft details", Toast.LENGTH_SHORT).show();
                                    global.addAnalytics("DraftById", NewChecklistDraft.this, "Draft By Id api call error ", "New Checklist draft page");
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                            if (statusCode == 401) {
                                try {
                                    global.addAnalytics("Logout", NewChecklistDraft.this, "401 Unauthorized Credentials ", "Save draft page");
                                    global.deleteAllRecords(getApplicationContext());
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            } else {
                                finish();
                                Toast.makeText(getApplicationContext(), "Unable to retreive draft details. Please check your internet", Toast.LENGTH_SHORT).show();
                                global.addAnalytics("DraftSaveError",
                                        NewChecklistDraft.this,
                                        "Save Draft Network Failure " + statusCode, "Save draft page"
                                );
                            }

                        }

                        @Override
                        public void onFailureThrowable(int statusCode, Header[] headers, String response, Throwable throwable) {

                            if (statusCode == 401) {
                                try {
                                    global.addAnalytics("Logout", NewChecklistDraft.this, "401 Unauthorized Credentials ", "Save draft page");
                                    global.deleteAllRecords(getApplicationContext());
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            } else {
                                finish();
                                Toast.makeText(getApplicationContext(), "Unable to retreive draft details. Please check your internet", Toast.LENGTH_SHORT).show();
                                global.addAnalytics("DraftSaveError",
                                        NewChecklistDraft.this,
                                        "Save Draft Network Failure " + statusCode, "Save draft page"
                                );
                            }

                        }

                    });
        }
    }



    /**
     * Posts the draft body as given. On status "1" it starts the video service, empties the answer
     * file and goes to the dashboard. Another status or a network failure only logs the error and
     * leaves the user on the screen with their answers. A 401 logs out and wipes local records.
     */
    public void SavedraftApi(JSONObject Reportobect) {
        String apikey = global.getApikey();
        Global.getCurrTimeFormat(Global.svtimeFormat2);

        if (!apikey.equals("no")) {

            JSONObject jsonparams = Reportobect;

            AsyncRequestHandler.getInstance().makeRequest(jsonparams, Global.formatLink(Global.SaveDraft), this,
                    new RequestListener() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            global.dismissAlertDialog();
                            String result = response.optString("status");
                            if (result != null) {
                                if (result.matches("1")) {

                                    Global.StartVideoServiceAccordingly(NewChecklistDraft.this);

                                    Toast.makeText(NewChecklistDraft.this, String.format(getResources().getString(R.string.checklistsubmitted), Global.globalization("Draft")), Toast.LENGTH_SHORT).show();
                                    // Clears every key in the answer file but leaves the time
                                    // counters in the "Draft" file untouched.
                                    pref.edit().clear().commit();
                                    finish();
                                    Intent back = new Intent(getApplicationContext(),
                                            NewDashboard.class);
                                    back.putExtra("processScheduleCount", "yes");
                                    back.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(back);
                                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);

                                } else {
                                    global.addAnalytics("DraftSaveError",
                                            NewChecklistDraft.this,
                                            "Save Draft " + response.optString("message"), "New Checklist draft page"
                                    );
                                }

                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                            global.dismissAlertDialog();
                            if (statusCode == 401) {
                                try {
                                    global.addAnalytics("Logout", NewChecklistDraft.this, "401 Unauthorized Credentials ", "Save draft page");
                                    global.deleteAllRecords(getApplicationContext());
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            } else {
                                global.addAnalytics("DraftSaveError",
                                        NewChecklistDraft.this,
                                        "Save Draft Network Failure " + statusCode, "Save draft page"
                                );
                            }

                        }

                        @Override
                        public void onFailureThrowable(int statusCode, Header[] headers, String response, Throwable throwable) {
                            global.dismissAlertDialog();
                            if (statusCode == 401) {
                                try {
                                    global.addAnalytics("Logout", NewChecklistDraft.this, "401 Unauthorized Credentials ", "Save draft page");
                                    global.deleteAllRecords(getApplicationContext());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                global.addAnalytics("DraftSaveError",
                                        NewChecklistDraft.this,
                                        "Save Draft Network Failure " + statusCode, "Save draft page"
                                );
                            }
                        }

                    });

        }
    }




    /**
     * Chooses where the answers come from, writes them into the answer file, then on a worker
     * thread loads the question list and hands it to DraftsFieldPopulator. It runs again on
     * collapse, expand and after the thank-you dialog, so it must be safe to repeat: each branch
     * either rebuilds the file or keeps it as it is.
     */
    public void populateChecklist(){
        // New collections on every call, so a repeat does not mix in answer ids from an earlier
        // load.
        draftvalues = new HashMap<>();
        fieldidOffilled = new HashSet<String>();
        Global.fieldidOffilledIds=new HashSet<String>();

        // Server draft values are applied only for an old draft that has been fetched, and only
        // when the user is not coming back from an attachment or another screen, unless the draft
        // is read-only. An editable draft returning from those screens keeps its local answers,
        // which later branches leave untouched.
        if(draftObjForolddraft!=null && drafttype.equals("old") && (!Global.goingToAttachment || (Global.goingToAttachment && isEditable.matches("false"))) && (!Global.openingNewActivityFromChecklist || (Global.openingNewActivityFromChecklist && isEditable.matches("false")))){
            reportObj = draftObjForolddraft.optJSONObject("schemaReportType");
            // Here the schema is the one stored inside the draft, not the local copy.
            checkForLiveScoring(reportObj);
            JSONArray draftvals = new JSONArray();
            draftvals=draftObjForolddraft.optJSONArray("customValues");
            JSONArray customVals = new JSONArray();
            customVals =reportObj.optJSONArray("customValues");
            // The question list is built only when no saved copy exists. loadSingleDraftApi blanks
            // the copy when the server draft's time changed, which forces a rebuild.
            if(pref.getString("checklistQuestionCopy","").equals("")) {

                JSONArray checklistquestions = new JSONArray();
                if (customVals!=null && customVals.length() > 0) {
                    // The answered and group-question maps are filled before the question objects
                    // are built from schema, draft values and field groups, because the Kotlin
                    // helper turns those objects into the final list, including groups copied in
                    // the draft.
                    SupportMethods.updateDraftAnsweredWithIdMap(draftvals);
                    SupportMethods.updateGroupIdQuesMap(customVals);
                    JSONArray questionArr = SupportMethods.createQuestionObjectArr(customVals,draftvals,reportObj.optJSONArray("fieldGroups"));
                    checklistquestions = new SupportMethodsKotlin().createQuestionListFromDraftApi(questionArr,draftvals);
                }

                // If building produced nothing, the schema's own customValues list is saved
                // instead, so the file always ends up with a copy.
                if(checklistquestions!=null && checklistquestions.length()>0)
                    pref.edit().putString("checklistQuestionCopy",checklistquestions.toString()).commit();
                else
                    pref.edit().putString("checklistQuestionCopy",customVals.toString()).commit();

                // Field groups are saved alongside, so the populate thread can read questions and
                // groups from the same source.
                pref.edit().putString("checklistFieldGroupArrCopy",reportObj.optJSONArray("fieldGroups").toString()).commit();

            }

            // Writes each answered draft value under the key its field type uses. For example, a
            // radio q1 answered "Yes" becomes q1Pos = "Yes", and a picture q2 with two urls
            // becomes q2path1 and q2path2. A signature keeps only its first entry, a scanCode
            // becomes a string set, and any other type is stored under the bare id.
            for (int t = 0; t < draftvals.length(); t++) {
                try {
                    // Empty strings and "[]" count as unanswered, and only answered ids go into
                    // fieldidOffilled. An array value reads back here as its JSON text, which is
                    // why "[]" is tested.
                    if (draftvals.optJSONObject(t).optString("value") != null && !draftvals.optJSONObject(t).optString("value").isEmpty() && !draftvals.optJSONObject(t).optString("value").equals("[]")) {
                        fieldidOffilled.add(draftvals.optJSONObject(t).optString("_id"));

                        if (draftvals.optJSONObject(t).optString("type").equals("radio")) {
                            Log.i("draftprefq1",draftvals.optJSONObject(t).optString("_id") + "Pos");
                            pref.edit().putString(draftvals.optJSONObject(t).optString("_id") + "Pos",draftvals.optJSONObject(t).optString("value").toString()).commit();
                        } else if (draftvals.optJSONObject(t).optString("type").equals("picture")) {
                            if (draftvals.optJSONObject(t).optJSONArray("value").length() > 0) {
                                JSONArray paths = draftvals.optJSONObject(t).optJSONArray("value");
                                for(int k=0;k<paths.length();k++){
                                    if(!paths.optString(k).isEmpty())
                                    pref.edit().putString(draftvals.optJSONObject(t).optString("_id")+"path"+(k+1), paths.optString(k)).commit();

                                }

                            }
                        } else if (draftvals.optJSONObject(t).optString("type").equals("video")) {
                            if(draftvals.optJSONObject(t).optJSONArray("value").length()>0) {
                                JSONArray paths = draftvals.optJSONObject(t).optJSONArray("value");
                                for(int k=0;k<paths.length();k++){
                                    if(!paths.optString(k).isEmpty())
                                    {
                                        Log.i("videoprefload",paths.optString(k));
                                        pref.edit().putString(draftvals.optJSONObject(t).optString("_id")+"path"+(k+1), paths.optString(k)).commit();

                                    }
                                            }

                            }
                        } else if(draftvals.optJSONObject(t).optString("type").equals("scanCode")){
                            if(draftvals.optJSONObject(t).optJSONArray("value").length()==0)
                                pref.edit().putStringSet(draftvals.optJSONObject(t).optString("_id"),new HashSet<String>()).commit() ;
                            else {
                                JSONArray checkarr = draftvals.optJSONObject(t).optJSONArray("value");

                                HashSet<String> scancodes = new HashSet<>();

                                for(int m =0;m<checkarr.length();m++){
                                    scancodes.add(checkarr.optString(m));
                                }

                                pref.edit().putStringSet(draftvals.optJSONObject(t).optString("_id"),scancodes).commit() ;

                            }
                        }
                        else if (draftvals.optJSONObject(t).optString("type").equals("signature")) {
                            if(draftvals.optJSONObject(t).optJSONArray("value").length()>0) {
                                JSONArray paths = draftvals.optJSONObject(t).optJSONArray("value");
                                pref.edit().putString(draftvals.optJSONObject(t).optString("_id")+"path"+1,paths.optString(0)).commit();
                            }
                        } else {
                            pref.edit().putString(draftvals.optJSONObject(t).optString("_id"), draftvals.optJSONObject(t).optString("value"+"")).commit();
                            Log.i("filledvalues",draftvals.optJSONObject(t).optString("value"+""));
                        }
                    }else if(draftvals.optJSONObject(t).optString("type").equals("scanCode")){
                        pref.edit().putStringSet(draftvals.optJSONObject(t).optString("_id"),new HashSet<String>()).commit() ;

                    }
                    // Attachment images are restored as attpath1, attpath2 and so on, whether or
                    // not the question itself was answered.
                    if (draftvals.optJSONObject(t).optJSONArray("attImage")!=null && draftvals.optJSONObject(t).optJSONArray("attImage").length()>0) {
                        JSONArray paths = draftvals.optJSONObject(t).optJSONArray("attImage");
                        for(int k=0;k<paths.length();k++) {
                            if (!paths.optString(k).isEmpty())
                                pref.edit().putString(draftvals.optJSONObject(t).optString("_id") + "attpath"+(k+1), paths.optString(k)).commit();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Published so the field populator can see which questions were prefilled and whether
            // they may be edited.
            Global.fieldidOffilledIds = fieldidOffilled;
            Global.isEditable=isEditable;
        }
        else if(drafttype.equals("old") && Global.goingToAttachment) {
            // returning from an attachment: the stored draft state is kept as it is
        }
        else if(drafttype.equals("old") && Global.openingNewActivityFromChecklist){
            Global.openingNewActivityFromChecklist=false;
        }
        else {
            // For new drafts the schema comes from the local database. An old draft that reaches
            // this branch has its answer file cleared, so no stale answers are shown against the
            // local schema.
            reportObj = Global.trakdDB.getreportobj(reporttypeid);
            checkForLiveScoring(reportObj);
            if(drafttype.equals("old"))
                pref.edit().clear().commit();
        }
        // The saved question copy is used when present; otherwise the schema's customValues are
        // used. It is parsed from text, so the array below is an independent copy.
        JSONArray parentchild = new JSONArray();;
        try {
            if (pref.getString("checklistQuestionCopy", "").equals(""))
                parentchild = new JSONArray(reportObj.optJSONArray("customValues").toString());
            else parentchild = new JSONArray(pref.getString("checklistQuestionCopy", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            // Any question with a non-empty customObjectId triggers
            // RealmInitialiser.getRealmInstance(3) once; the loop stops at the first such
            // question.
            for (int g = 0; g < parentchild.length(); g++) {

                if (parentchild.optJSONObject(g).has("customObjectId") && parentchild.optJSONObject(g).optString("customObjectId") != null &&
                        !parentchild.optJSONObject(g).optString("customObjectId").equals("")) {
                    RealmInitialiser realmInitialiser = new RealmInitialiser();
                    realmInitialiser.getRealmInstance(3);
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Database reads, JSON parsing and field population run off the UI thread; every direct
        // view change is posted back with runOnUiThread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (reportObj != null && reportObj.has("_id")) {
                        String reportId = reportObj.optString("_id");
                        // The schema must belong to the requested report type, otherwise the
                        // screen closes with "Report mismatch".
                        if (reportId.matches(reporttypeid)) {
                            // For the client whose id is held in the bata_client_Id string
                            // resource, groups start collapsed unless some groups were already
                            // saved as open or the user has just chosen expand.
                            if (reportObj.optString("clientId").matches(getResources().getString(R.string.bata_client_Id))) {
                                if (global.loginPref.getStringSet("OpenGroups", new HashSet<String>()).size() > 0) {

                                } else if (!expandGroupsClicked) {
                                    global.loginPref.edit().putString("groupview", "collapse").commit();
                                    global.loginPref.edit().putStringSet("OpenGroups", new HashSet<String>()).commit();
                                    global.loginPref.edit().putStringSet("ClosedGroups", new HashSet<String>()).commit();
                                    DraftsFieldPopulator.openGroupset = new HashSet<>();
                                    DraftsFieldPopulator.closedGroupset = new HashSet<>();
                                }
                            }
                            customValArr = new JSONArray();
                            // With no saved copy, the working copies start from the schema and the
                            // copied-group counter from 1. Otherwise they come from the answer
                            // file, and a missing group count defaults to the number of questions.
                            if (pref.getString("checklistQuestionCopy", "").equals("")) {
                                Global.checklistQuestionCopy = new JSONArray(reportObj.optJSONArray("customValues").toString());
                                Global.checklistFieldGroupArrCopy = new JSONArray(reportObj.optJSONArray("fieldGroups").toString());
                                Global.copiedGroupCount = 1;
                            } else {
                                Global.checklistQuestionCopy = new JSONArray(pref.getString("checklistQuestionCopy", ""));
                                Global.checklistFieldGroupArrCopy = new JSONArray(pref.getString("checklistFieldGroupArrCopy", ""));

                                Global.copiedGroupCount=pref.getInt("checklistGroupCount",Global.checklistQuestionCopy.length());
                            }

                            customValArr = Global.checklistQuestionCopy;
                            fieldGroupArr = Global.checklistFieldGroupArrCopy;
                            // The group-to-question map is rebuilt from the list the populator
                            // will draw, so it matches the rows on screen.
                            SupportMethods.updateGroupIdQuesMap(customValArr);


                            if (customValArr != null && customValArr.length() > 0) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        title.setText(reportObj.optString("name"));
                                    }
                                });


                                // The attendance and regular lookups return different shapes, but
                                // both are read only for _id and recordLocation.
                                JSONObject scheduleobj = new JSONObject();
                                // The schedule must have an _id. Without one, the activity
                                // finishes with a "Schedule missing" toast.
                                // An attendance checklist's settings stand in for its schedule
                                // (they carry _id and recordLocation too).
                                if (extras.containsKey("attendanceType")) {
                                    scheduleobj = Global.trakdDB.getAttendanceDetails(scheduleId);
                                } else {
                                scheduleobj = new JSONObject(global.trakdDB.getschedulebyId(scheduleId).get("scheduleobj"));
                                }
                                // getString throws when recordLocation is absent, and that
                                // exception is absorbed by the outer catch. showChecklistData then
                                // sets the global department permission flag for the populator.
                                if (scheduleobj.has("_id")) {
                                    recordLocation = scheduleobj.getString("recordLocation");
                                    showChecklistData();
                                } else {
                                    finish();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), "Schedule missing", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                                if (draftfieldpopulate == null)
                                    draftfieldpopulate = new DraftsFieldPopulator(NewChecklistDraft.this);
                                // Draws every question into rowContainer, prefilling from the
                                // answer file. It receives the filled ids, the draft id and
                                // editability, so read-only prefilled answers can be shown locked.
                                draftfieldpopulate.populateCustomFields
                                        (Global.checklistQuestionCopy, rowContainer, NewChecklistDraft.this, reporttypeid, locationcode, Global.checklistFieldGroupArrCopy, slotId, "checklist", fieldidOffilled, draftid,isEditable,draftObjForolddraft);


                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The content is revealed by restoring alpha, undoing
                                        // loadProgressBar.
                                        scrollView.setAlpha(1);
                                        mLoadingView.setAlpha(0);

                                        HashMap<String, String> users = Global.trakdDB.getCurrentUserPermDeptsnew(Global.getSiteIdnew(), global.loginPref.getString("userid", ""));
                                        // siteadmin and viewer users never see the save and submit
                                        // bar. siteadminfielduser and fieldviewer users see it
                                        // only for a permitted department or with all-department
                                        // access, and every other user type sees it.
                                        if (!global.loginPref.getString("usertype", "").matches("siteadmin") && !global.loginPref.getString("usertype", "").matches("viewer")) {
                                            if (global.loginPref.getString("usertype", "").matches("siteadminfielduser")) {
                                                // deptId must appear as a whole id in the
                                                // departments text.
                                                if (SupportMethods.containsWholeId(users.get("departments").toString(), deptId) || users.get("alldeptaccess").toString().matches("true")) {
                                                    ll_savebut.setAlpha(1);
                                                } else ll_savebut.setAlpha(0);
                                            } else if (global.loginPref.getString("usertype", "").matches("fieldviewer")) {
                                                if (SupportMethods.containsWholeId(users.get("departments").toString(), deptId) || users.get("alldeptaccess").toString().matches("true")) {
                                                    ll_savebut.setAlpha(1);
                                                } else ll_savebut.setAlpha(0);
                                            } else ll_savebut.setAlpha(1);
                                        } else ll_savebut.setAlpha(0);


                                    }
                                });


                            } else {

                                finish();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "Field Values missing", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } else {
                            finish();

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Report mismatch", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } else {

                        finish();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.nodatafound), Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Opens the collapsed group that holds an invalid field so the highlight can be seen. The
     * groupchild view is looked for in the field's parent; if it is absent there, the search moves
     * two levels further up. The group arrow, when present, is set to its up image.
     */
    private void MakeGroupVisibleOnMandatory(View targetView) {
        View parentId =(View) targetView.getParent() ;//parent layout of the field
        View groupchild= parentId.findViewById(com.pazoinc.app.R.id.groupchild);
        if(groupchild==null)
        {
            groupchild=(View) ((View)parentId.getParent()).getParent();
            groupchild.findViewById(com.pazoinc.app.R.id.groupchild).setVisibility(View.VISIBLE);
        }
        else {
            groupchild.setVisibility(View.VISIBLE);
        }
        ImageView grouparrow=(ImageView)parentId.findViewById(com.pazoinc.app.R.id.grouparrow);
        if(grouparrow!=null){
            grouparrow.setImageDrawable(getResources().getDrawable(R.drawable.blackhawkup));
        }
    }





    /**
     * Records each local picture path as media with schedule, checklist, department, site and
     * time, plus the shared metadata id and the path's blank-image flag. Null, empty, "nil" and
     * https paths are skipped, since urls are already uploaded. The map is reused, and every key
     * is overwritten on each pass.
     */
    public void storeImageData(ArrayList<String> imageData) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < imageData.size(); i++) {
            if (imageData.get(i) != null && !imageData.get(i).isEmpty() && !imageData.get(i).matches("nil")) {
                File f = null;
                if (!imageData.get(i).contains("https://")) {
                    f = new File(imageData.get(i));
                    List l = Arrays.asList(f.getName().split("_"));
                    map.put("mediafile", imageData.get(i));
                    map.put("schedule", schedule);
                    map.put("checklist", checklist);
                    map.put("department", department);
                    map.put("site", siteMap.get("name"));
                    // For names containing "img_", the time comes from the file name split on
                    // underscores: from the fifth part when the name begins with "to", otherwise
                    // from the third. Any other file takes the current time.
                    if (imageData.get(i).contains("img_")) {
                        if (((String) l.get(0)).matches("to"))
                            map.put("time", global.convertMilliseconsDateTime(Long.parseLong((String) l.get(4))));
                        else
                            map.put("time", global.convertMilliseconsDateTime(Long.parseLong((String) l.get(2))));
                    } else
                        map.put("time", global.convertMilliseconsDateTime(Global.getCurrDateinMillis()));
                    map.put("status", "0");
                    Global.trakdDB.insertMediawithMetaData(map,metadata,blankimagevalueMap.get(imageData.get(i)));
                }
            }
        }
    }

    /**
     * Signatures are stored as bare media rows with no metadata. "nil" entries are skipped.
     */
    public void storeSignatureData(ArrayList<String> sigData) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < sigData.size(); i++) {
            if (!sigData.get(i).matches("nil")) {
                map.put("mediafile", sigData.get(i));
                Global.trakdDB.insertMedia(map);
            }
        }
    }



    /**
     * Restarts the running timer only when it is stopped, i.e. timestart is "0", so a resume after
     * onPause does not lose the accumulated time. Marking the app as foreground pairs with the
     * background call in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("lifecyute","onresume");
        Global.setAppStateForeground(NewChecklistDraft.this);
        if (LastFilledChecklist != null) {
            if (LastFilledChecklist.getString("timestart", "0").equals("0")) {
                try {
                    LastFilledChecklist.edit().putString("timestart", "" + Global.getCurrTimeinMillisecs()).commit();
                } catch (Exception e) {
                    LastFilledChecklist.edit().putString("checkliststarttime", "0").commit();
                    LastFilledChecklist.edit().putString("timestart", "0").commit();
                    LastFilledChecklist.edit().commit();
                }

            }
        }

    }

    /**
     * Adds the time since timestart to the accumulated total and stops the timer. For example,
     * with checkliststarttime "60000", timestart "1000000" and now 1030000, the total becomes
     * 90000 and timestart returns to "0". Unreadable values reset both counters to "0".
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Focus is cleared from every text box before the app is marked as background.
        clearEditTextFocus();
        Global.setAppStateBackground(NewChecklistDraft.this);
        if (LastFilledChecklist != null) {
            if (!LastFilledChecklist.getString("timestart", "0").equals("0")) {
                try {
                    long cmltimespent = Long.parseLong(LastFilledChecklist.getString("checkliststarttime", "0"));
                    long timestart = Long.parseLong(LastFilledChecklist.getString("timestart", "0"));
                    long currenttime = Global.getCurrentTimeinMS();
                    long newcmltimespent = cmltimespent + (currenttime - timestart);
                    LastFilledChecklist.edit().putString("checkliststarttime", "" + newcmltimespent).commit();
                    LastFilledChecklist.edit().putString("timestart", "0").commit();
                    LastFilledChecklist.edit().commit();
                } catch (Exception e) {
                    LastFilledChecklist.edit().putString("checkliststarttime", "0").commit();
                    LastFilledChecklist.edit().putString("timestart", "0").commit();
                    LastFilledChecklist.edit().commit();
                }
            }
        }
    }

    /**
     * Starts a load: it draws a new metadata id linking this attempt's media and report, sets the
     * global schedule ids, hides the content and opens the answer file. Then it either fetches the
     * server draft, which later populates, or populates at once, and in parallel requests the
     * previous report's flags and meter readings.
     */
    public void loadChecklist()
    {
        metadata = UUID.randomUUID().toString();
        try{
            // On the first call from onCreate customValArr is still null, so only a reload whose
            // question list came back empty closes the screen.
            if(customValArr!=null && customValArr.length()==0){
                finish();
                overridePendingTransition(R.anim.closeto, R.anim.closefrom);
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.nodatafound),Toast.LENGTH_SHORT).show();
            }else {
                Global.repScheduleId=scheduleId;
                Global.scheduleId=scheduleId;
                Global.fromSelect = "false";
                loadProgressBar();
                try{
                    if(extras.getString("draftId")!=null && !extras.getString("draftId").equals("")){
                        draftid = extras.getString("draftId");
                        // For example, report type "r1", location "L9", slot "s2" and draft "d5"
                        // give the file "r1L9s2d5". A type "1" schedule has a null slot, which
                        // becomes the text "null" in the name.
                        pref = getSharedPreferences(reporttypeid+locationcode+slotId+draftid, MODE_PRIVATE);
                        loadSingleDraftApi();
                    }else{
                        // With no draft id the name ends in an empty string, so it equals the
                        // LastSaved key that onCreate manages.
                        draftid = "";
                     pref = getSharedPreferences(reporttypeid+locationcode+slotId+draftid, MODE_PRIVATE);

                        populateChecklist();

                    }

                    loadPrevReportApi();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Content and buttons are hidden by alpha, not visibility, so the layout keeps its size.
     * populateChecklist restores the alphas when the rows are ready.
     */
    public void loadProgressBar() {
        scrollView.setAlpha((float) 0);
        mLoadingView.setAlpha(1);
        ll_savebut.setAlpha(0);
    }

    /**
     * Sets Global.isFieldUserInChecklistDept with the same user-type rules that decide whether the
     * save and submit bar is shown. It is called from the populate worker thread before the
     * populator runs, so the rows can read the flag.
     */
    public void showChecklistData() {
        Global.draftdeptId=deptId;
        HashMap<String,String> PermDepts = Global.trakdDB.getCurrentUserPermDeptsnew(Global.getSiteIdnew(), Global.loginPref.getString("userid",""));
        if(Global.loginPref.getString("usertype","").matches("siteadmin") || Global.loginPref.getString("usertype","").matches("viewer"))
        {
            Global.isFieldUserInChecklistDept = false;
        }
        else {
            if(Global.loginPref.getString("usertype","").matches("siteadminfielduser"))
            {
                if(SupportMethods.containsWholeId(PermDepts.get("departments").toString(), deptId) || PermDepts.get("alldeptaccess").toString().matches("true"))
                {
                    Global.isFieldUserInChecklistDept = true;
                }
                else {
                    Global.isFieldUserInChecklistDept = false;
                }
            }
            else if(Global.loginPref.getString("usertype","").matches("fieldviewer"))
            {
                if(SupportMethods.containsWholeId(PermDepts.get("departments").toString(), deptId) || PermDepts.get("alldeptaccess").toString().matches("true"))
                {
                    Global.isFieldUserInChecklistDept = true;
                }
                else {
                    Global.isFieldUserInChecklistDept = false;
                }
            }
            else {
                Global.isFieldUserInChecklistDept = true;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Collapse and expand both clear the saved open and closed group sets, store the
            // chosen view and repopulate. An empty group list only shows a toast; a null list,
            // before anything has loaded, still repopulates.
            case R.id.action_collapse:
                expandGroupsClicked=false;
                collapseGroupsClicked=true;
                if(fieldGroupArr!=null && fieldGroupArr.length()==0){
                    Toast.makeText(NewChecklistDraft.this, "No Groups found", Toast.LENGTH_SHORT).show();
                    return true;
                }
                Global.loginPref.edit().putString("groupview", "collapse").commit();
                Global.loginPref.edit().putStringSet("OpenGroups", new HashSet<String>()).commit();
                Global.loginPref.edit().putStringSet("ClosedGroups", new HashSet<String>()).commit();
                DraftsFieldPopulator.openGroupset = new HashSet<>();
                DraftsFieldPopulator.closedGroupset = new HashSet<>();
                populateChecklist();
                return true;
            case R.id.action_expand:
                expandGroupsClicked=true;
                collapseGroupsClicked=false;
                if(fieldGroupArr!=null && fieldGroupArr.length()==0){
                    Toast.makeText(NewChecklistDraft.this, "No Groups found", Toast.LENGTH_SHORT).show();
                    return true;
                }
                Global.loginPref.edit().putString("groupview", "expand").commit();
                Global.loginPref.edit().putStringSet("OpenGroups", new HashSet<String>()).commit();
                Global.loginPref.edit().putStringSet("ClosedGroups", new HashSet<String>()).commit();
                DraftsFieldPopulator.openGroupset = new HashSet<>();
                DraftsFieldPopulator.closedGroupset = new HashSet<>();
                populateChecklist();
                return true;
            case android.R.id.home:
                finish();
                return true;
            // break, not return, so after goBack opens its dialog the item is also passed to the
            // superclass.
            case R.id.action_cancel:
                goBack();
                break;
            // Discarding needs the network and a confirmation; the request is sent only on "Yes".
            case R.id.action_discard_draft:
                if (global.isNetworkAvailable()) {
                    LambdaDialog.showDialog(global, NewChecklistDraft.this, String.format(getResources().getString(R.string.doyouwanttodiscarddraft), Global.globalization("Draft")), new DialogCallbacksInterface() {
                        @Override
                        public void onCLickYes() {
                            DiscarddraftApi();
                        }

                        @Override
                        public void onCLickNo() {

                        }
                    }, String.format(getResources().getString(R.string.discarddraft), Global.globalization("Draft")), "Yes", "No");
                }else{
                    Toast.makeText(NewChecklistDraft.this, getResources().getString(R.string.Nointernetconnection), Toast.LENGTH_SHORT).show();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation, then calls clearCache, which drops the answers, timers and global
     * ids. A screen opened from a notification goes to the dashboard; otherwise it finishes with a
     * slide animation.
     */
    public void goBack() {
        try {
            global = new Global(NewChecklistDraft.this);
            global.dismissAlertDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(NewChecklistDraft.this );
            builder.setTitle(String.format("%1$s", Global.globalization("Checklist")));
            builder.setMessage(getResources().getString(R.string.doyouwantocancel));
            builder.setPositiveButton("Confirm",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            clearCache();
                            if (fromnotification) {
                                finish();
                                Intent dashboard = new Intent(NewChecklistDraft.this, NewDashboard.class);
                                startActivity(dashboard);
                            } else {
                                finish();
                                Global.reporttypeissueid=null;
                                Global.reportfieldid = null;
                                overridePendingTransition(R.anim.ltor, R.anim.rtol);
                            }
                        }
                    });
            builder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The platform back handling already finishes the activity; the extra finish() covers
     * subclasses of the handling that might not.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Marks the bundle so that a recreated activity sets fromSelect to "false" in onCreate and
     * onRestoreInstanceState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("loadOldChecklist",1);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if( savedInstanceState.getInt("loadOldChecklist")==1){
            Global.fromSelect = "false";
        }else{
            Global.fromSelect = "true";
        }
    }



    /**
     * Routes each returned request to the field it was opened from. Each target layout is looked
     * up by a view id equal to the request code, and its children in order are the preview, the
     * path text and the url text. Each branch writes the new path into the answer file under the
     * key the populator left in imagepathview and then clears that key.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,final Intent data) {
        // Cleared as soon as any result arrives, so populateChecklist no longer treats the draft
        // as returning from another screen.
        Global.openingNewActivityFromChecklist = false;
        try {
            // Check Weather the RequestCode is matching the Capturing
            // photo.
            if (requestCode == Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE
                    && resultCode == RESULT_OK) {
                try {
                    // The camera result carries a file path in its data uri; the upload url is
                    // derived from the file name.
                    String path = data.getData().getPath();
                    LinearLayout secondlayout = (LinearLayout) findViewById(
                            Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

                    ImageView imgView = (ImageView) secondlayout.getChildAt(0);
                    TextView imgpath = (TextView) secondlayout.getChildAt(1);
                    TextView imgurl = (TextView) secondlayout.getChildAt(2);
                    File imgFile = new File(path);
                    String imgUrl = global.getImageUploadUrl(imgFile.getName());
                    imgpath.setText(path);
                    imgurl.setText(imgUrl);
                    Picasso.with(getApplicationContext()).load(imgFile).fit().into(imgView);

                    LinearLayout LLayout = (LinearLayout) findViewById(((ViewGroup) secondlayout.getParent()).getId());

                    // nextFocusedImage holds the child index of the next free image slot, or
                    // "noview" when all slots are used; in that case the maximum-images toast is
                    // shown instead.
                    if(!DraftsFieldPopulator.nextFocusedImage.matches("noview")){
                        LinearLayout imageParentLayout = (LinearLayout) LLayout.getChildAt(Integer.parseInt(DraftsFieldPopulator.nextFocusedImage));
                        global.loadNextImllView(imageParentLayout);

                    }else{

                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.maximages), Toast.LENGTH_SHORT).show();
                    }

                    // Stores the path and marks the field edited, so getFilledCustomValues sends
                    // it and flags isValueEdited.
                    pref.edit().putString(DraftsFieldPopulator.imagepathview, path).commit();
                    pref.edit().putString(DraftsFieldPopulator.imagepathview+"isValueEdited", "true").commit();
                    // Writes back the existing currentedited value, or "noVal" when the key is
                    // missing.
                    pref.edit().putString("currentedited", pref.getString("currentedited", "noVal")).commit();

                    // Both statics are cleared so a later result cannot write into this field by
                    // mistake.
                    DraftsFieldPopulator.nextFocusedImage=null;
                    DraftsFieldPopulator.imagepathview=null;

                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the returned file is deleted so no orphan picture is left, and a
                    // generic photo error is shown.
                    if (data != null) {
                        String path = data.getData().getPath();
                        if (path != null) {
                            File file = new File(path);
                            file.delete();
                        }
                    }

                    String genericErrorMessageOnPhoto = getResources().getString(
                            R.string.unabletosavephoto);
                    displayExceptionMessage(genericErrorMessageOnPhoto);
                }
            }
            // After the location settings dialog, OK starts a tracker with this activity as
            // listener. Cancel stores 0.0 coordinates in the "Traking" preferences.
            if (requestCode == REQUEST_CHECK_SETTINGS) {
                if (resultCode == RESULT_OK) {
                    LocationTracker trackcurrent = new LocationTracker(
                            this, (OnLocationDetectectionListener) this);
                    trackcurrent.startLocating();
                } else if (resultCode == RESULT_CANCELED) {
                    SharedPreferences pref = getSharedPreferences(
                            "Traking", MODE_PRIVATE);
                    pref.edit().putString("latitude", "0.0").commit();
                    pref.edit().putString("longitude", "0.0").commit();
                }
            }
            if (requestCode == Global.CAPTURE_ATTACHACTIVITY
                    && resultCode == RESULT_OK) {
                try {
                    Global.fromSelect = "false";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The scanned code is added as a new row of the scan question through the populator,
            // which also receives the draft id.
            if (requestCode == draftfieldpopulate.CAPTURE_SCANCODE_REQUEST_CODE
                    && resultCode == RESULT_OK) {

                String locCode = data.getStringExtra("locCode");

                draftfieldpopulate.addScannedRow(locCode, draftid,this);
            }

            if (requestCode == draftfieldpopulate.CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {

                try {
                    // The video is copied into the ucvideos folder under the name "<current
                    // ms>.mp4", and that copy is registered through storeVideoData. The path shown
                    // and saved for the field is the same name inside the videos folder.
                    String path = data.getData().toString();

                    LinearLayout secondlayout = (LinearLayout) findViewById(DraftsFieldPopulator.CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);

                    ImageView imgView = (ImageView) secondlayout.getChildAt(0);
                    TextView vidpath = (TextView) secondlayout.getChildAt(1);
                    TextView vidurl = (TextView) secondlayout.getChildAt(2);

                    final String vavilaFilepath = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + getPackageName() + "/media/videos";
                    File videofile = new File(vavilaFilepath);

                    String vidName = Global.getCurrentTimeinMS()+ ".mp4";

                    final String uploadedVidDirecoty = videofile.getPath() + "/" + vidName;

                    String vidUrl = global.getImageUploadUrl(vidName);

                    // The content uri is turned into a file path first; the helper copies the file
                    // and then deletes the source.
                    CopyVideotoTrakdfolder(Util.getFilePath(NewChecklistDraft.this, Uri.parse(data.getData().toString())), vidName);

                    final String vidPath= new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES)+"/"+getPackageName()+"/media/ucvideos").getPath() + "/" + vidName;

                    storeVideoData(vidPath);

                    vidpath.setText(uploadedVidDirecoty);
                    vidurl.setText(vidUrl);
                    imgView.setImageDrawable(getResources().getDrawable(R.drawable.issue_vid));
                    LinearLayout LLayout = (LinearLayout) findViewById(((ViewGroup) secondlayout.getParent()).getId());

                    if (!DraftsFieldPopulator.nextFocusedImage.matches("noview")) {
                        LinearLayout imageParentLayout = (LinearLayout) LLayout.getChildAt(Integer.parseInt(DraftsFieldPopulator.nextFocusedImage));
                        global.loadNextImllView(imageParentLayout);
                    } else {

                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.maximages), Toast.LENGTH_SHORT).show();
                    }

                    // Same answer-file writes as for a photo, but with the videos-folder path.
                    pref.edit().putString(DraftsFieldPopulator.imagepathview, uploadedVidDirecoty).commit();
                    pref.edit().putString(DraftsFieldPopulator.imagepathview+"isValueEdited", "true").commit();
                    pref.edit().putString("currentedited", pref.getString("currentedited", "noVal")).commit();

                    DraftsFieldPopulator.nextFocusedImage = null;
                    DraftsFieldPopulator.imagepathview = null;


                } catch (Exception e) {
                    e.printStackTrace();
                    if (data != null) {
                        String path = data.getData().getPath();
                        if (path != null) {
                            File file = new File(path);
                            file.delete();
                        }
                    }

                    String genericErrorMessageOnPhoto = getResources().getString(
                            R.string.unabletosavephoto);
                    displayExceptionMessage(genericErrorMessageOnPhoto);
                }

            }

            try {
                // Attachments picked for a picture question can fill up to three rows. The rows
                // are the first three children of the layout holding the row that opened the
                // picker.
                if (requestCode == Global.CAPTURE_ATTACHMENTS_FOR_IMAGE_QUES && resultCode == RESULT_OK) {


                    ImageView imgView = null;
                    TextView docpath = null;
                    TextView docurl = null;
                    LinearLayout firstlinearRow, secondlinearRow, thirdlinearRow;

                    try {
                        LinearLayout thirdLayout_grandParent = (LinearLayout) findViewById(Global.CAPTURE_ATTACHMENTS_FOR_IMAGE_QUES);
                        imgView = (ImageView) thirdLayout_grandParent.getChildAt(0);
                        docpath = (TextView) thirdLayout_grandParent.getChildAt(1);
                        docurl = (TextView) thirdLayout_grandParent.getChildAt(2);

                        LinearLayout thirdLayout_grandgrandParent = (LinearLayout) findViewById(((ViewGroup) thirdLayout_grandParent.getParent()).getId());

                        firstlinearRow = (LinearLayout) thirdLayout_grandgrandParent.getChildAt(0);
                        secondlinearRow = (LinearLayout) thirdLayout_grandgrandParent.getChildAt(1);
                        thirdlinearRow = (LinearLayout) thirdLayout_grandgrandParent.getChildAt(2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Fall back to the layout remembered when the picker was opened
                        LinearLayout thirdLayout_grandParent =  Global.ivParentLayout;

                        imgView = (ImageView) thirdLayout_grandParent.getChildAt(0);
                        docpath = (TextView) thirdLayout_grandParent.getChildAt(1);
                        docurl = (TextView) thirdLayout_grandParent.getChildAt(2);


                        LinearLayout thirdLayout_grandgrandParent = (LinearLayout) findViewById(((ViewGroup) thirdLayout_grandParent.getParent()).getId());

                        firstlinearRow = (LinearLayout) thirdLayout_grandgrandParent.getChildAt(0);
                        secondlinearRow = (LinearLayout) thirdLayout_grandgrandParent.getChildAt(1);
                        thirdlinearRow = (LinearLayout) thirdLayout_grandgrandParent.getChildAt(2);
                    }


                    if (data != null) {

                        // A multi-select of more items than the free rows from the one that opened
                        // the picker is rejected as a whole. Nothing is attached and nothing is stored.
                        if (null != data.getClipData() && data.getClipData().getItemCount() > (Global.CAPTURE_ATTACHMENTS_FOR_IMAGE_QUES == firstlinearRow.getId() ? 3 : Global.CAPTURE_ATTACHMENTS_FOR_IMAGE_QUES == secondlinearRow.getId() ? 2 : 1)) {
                            // For example, a picker opened from the second row returns three
                            // items; 3 is more than the 2 free rows, so only this toast appears.
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.capturenotmorethan3), Toast.LENGTH_SHORT).show();
                        } else {

                            // currentItem is incremented before it is tested, so 1 is the first
                            // picked item. The first item always goes into the row that opened the
                            // picker, under the original key, and the next row is revealed.
                            if (data.getClipData() != null) {
                                int count = data.getClipData().getItemCount();
                                int currentItem = 0;
                                while (currentItem < count) {
                                    Uri imageUri = data.getClipData().getItemAt(currentItem).getUri();
                                    currentItem++;

                                    if (currentItem == 1) {
                                        loadImagesAttachedFromImageQT(imageUri, docpath, docurl, imgView, DraftsFieldPopulator.imagepathview);

                                        if (Global.CAPTURE_ATTACHMENTS_FOR_IMAGE_QUES == firstlinearRow.getId()) {
                                            secondlinearRow.setVisibility(View.VISIBLE);

                                        } else if (Global.CAPTURE_ATTACHMENTS_FOR_IMAGE_QUES == secondlinearRow.getId()) {

                                            thirdlinearRow.setVisibility(View.VISIBLE);
                                        }

                                    } else {
                                        if (currentItem == 2) {
                                            if (Global.CAPTURE_ATTACHMENTS_FOR_IMAGE_QUES == firstlinearRow.getId()) {


                                                docpath = (TextView) secondlinearRow.getChildAt(1);
                                                docurl = (TextView) secondlinearRow.getChildAt(2);
                                                imgView = (ImageView) secondlinearRow.getChildAt(0);

                                                // The row number at the end of the key is replaced:
                                                // for example "q7path1" becomes "q7path2" for the
                                                // second row. Trimming first drops stray spaces, so
                                                // the last character really is the digit.
                                                String tempImagePathForAttach = new String(DraftsFieldPopulator.imagepathview).trim();
                                                String uniqueImageBname = tempImagePathForAttach.substring(0, tempImagePathForAttach.length() - 1);
                                                String imagepathtoPass = uniqueImageBname + "2";

                                                loadImagesAttachedFromImageQT(imageUri, docpath, docurl, imgView, imagepathtoPass);

                                                thirdlinearRow.setVisibility(View.VISIBLE);

                                            } else if (Global.CAPTURE_ATTACHMENTS_FOR_IMAGE_QUES == secondlinearRow.getId()) {


                                                docpath = (TextView) thirdlinearRow.getChildAt(1);
                                                docurl = (TextView) thirdlinearRow.getChildAt(2);
                                                imgView = (ImageView) thirdlinearRow.getChildAt(0);

                                                String tempImagePathForAttach = new String(DraftsFieldPopulator.imagepathview).trim();
                                                String uniqueImageBname = tempImagePathForAttach.substring(0, tempImagePathForAttach.length() - 1);
                                                uniqueImageBname = uniqueImageBname + "3";

                                                loadImagesAttachedFromImageQT(imageUri, docpath, docurl, imgView, uniqueImageBname);

                                            }
                                        } else {
                                            // A third item is only accepted when the picker was
                                            // opened from the first row, so it always lands in the
                                            // third row under a key ending in "3".
                                            if (currentItem == 3) {


                                                docpath = (TextView) thirdlinearRow.getChildAt(1);
                                                docurl = (TextView) thirdlinearRow.getChildAt(2);
                                                imgView = (ImageView) thirdlinearRow.getChildAt(0);

                                                String tempImagePathForAttach = new String(DraftsFieldPopulator.imagepathview).trim();
                                                String uniqueImageBname = tempImagePathForAttach.substring(0, tempImagePathForAttach.length() - 1);
                                                uniqueImageBname = uniqueImageBname + "3";

                                                loadImagesAttachedFromImageQT(imageUri, docpath, docurl, imgView, uniqueImageBname);
                                            }
                                        }
                                    }


                                }
                            } else {
                                // Single selection: without a uri nothing is saved and the method
                                // returns, skipping the edit flags below.
                                Uri docUri = data.getData();
                                if (docUri == null) {
                                    Toast.makeText(getApplicationContext(), "Unable to Extract file", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                loadImagesAttachedFromImageQT(docUri, docpath, docurl, imgView, DraftsFieldPopulator.imagepathview);
                            }

                            // The edit flag is set only on the original key, even when items were
                            // written under keys ending in "2" or "3".
                            pref.edit().putString(DraftsFieldPopulator.imagepathview + "isValueEdited", "true").commit();
                            pref.edit().putString("currentedited", pref.getString("currentedited", "noVal")).commit();
                            DraftsFieldPopulator.nextFocusedImage = null;
                            DraftsFieldPopulator.imagepathview = null;
                            if (Global.CAPTURE_ATTACHMENTS_FOR_IMAGE_QUES == firstlinearRow.getId()) {

                                secondlinearRow.setVisibility(View.VISIBLE);

                            } else if (Global.CAPTURE_ATTACHMENTS_FOR_IMAGE_QUES == secondlinearRow.getId()) {

                                thirdlinearRow.setVisibility(View.VISIBLE);
                            }

                            // Both the populator's and Global's copies of the focus statics are
                            // cleared.
                            Global.nextFocusedImage = null;
                            Global.imagepathview = null;
                        }
                    }

                }
            } catch (Exception exx) {
                // A failed attachment deletes the returned file, logs the error message and asks
                // the user to attach again.
                if (data != null) {

                    String path = data.getData().getPath();
                    if (path != null) {
                        File file = new File(path);
                        file.delete();
                    }
                }

                exx.printStackTrace();
                global.addAnalytics("ChecklistAttachActivity", getApplicationContext(), "Attaching Doc", exx.getLocalizedMessage());
                displayExceptionMessage("Unable to save doc. Please attach once again");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Check Weather the RequestCode is matching the Capturing
            // photo.
            if (requestCode == Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1
                    && resultCode == RESULT_OK) {
                try {
                    // The first child of a document-question row is a RelativeLayout holding the
                    // icon and the file name, followed by the path and url texts.
                    LinearLayout secondlayout = (LinearLayout) findViewById(Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1);

                    RelativeLayout rl = (RelativeLayout) secondlayout
                            .getChildAt(0);

                    ImageView imgView = (ImageView) rl.getChildAt(0);
                    TextView imgpath = (TextView) secondlayout.getChildAt(1);
                    TextView imgurl = (TextView) secondlayout.getChildAt(2);

                    TextView iconname = (TextView) rl.getChildAt(1);

                    LinearLayout thirdLayout_grandParent = (LinearLayout) secondlayout.getParent();

                    LinearLayout firstlinearRow = (LinearLayout) thirdLayout_grandParent.getChildAt(0);
                    LinearLayout secondlinearRow = (LinearLayout) thirdLayout_grandParent.getChildAt(1);
                    LinearLayout thirdlinearRow = (LinearLayout) thirdLayout_grandParent.getChildAt(2);

                    // The "file mandatory" placeholder is hidden as soon as one file is attached.
                    TextView mandatory_file_text_placeholder = (TextView) firstlinearRow.findViewById(R.id.attmandatoryinattachmentlay);
                    mandatory_file_text_placeholder.setVisibility(View.GONE);

                    String path = data.getData().getPath();

                    File imgFile = new File(path);

                    String imgUrl = global.getImageUploadUrl(imgFile.getName());
                    imgpath.setText(path);
                    imgurl.setText(imgUrl);

                    imgView.setBackground(getResources().getDrawable(R.drawable.group_1638));
                    imgView.setVisibility(View.GONE);

                    // The label is the file name followed by its MIME type, with "image/jpeg"
                    // shown as "png". Names of up to 10 characters are kept whole, e.g. "pic.jpg"
                    // gives "pic.jpgpng". Longer names keep their first 9 characters, e.g.
                    // "report_final.pdf" gives "report_fi..application/pdf".
                    String filename = imgFile.getName();
                    String justExtension = getMimeType(filename);
                    if ("image/jpeg".equals(justExtension)) {
                        justExtension = "png";
                    }

                    if (filename.length() <= 10) {

                        iconname.setText(filename + justExtension);
                    } else {
                        String uniqueNamePart = filename.substring(0, 9);
                        iconname.setText(uniqueNamePart + ".."
                                + justExtension);
                    }

                    if (Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1 == firstlinearRow.getId()) {

                        secondlinearRow.setVisibility(View.VISIBLE);

                    } else if (Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1 == secondlinearRow.getId()) {

                        thirdlinearRow.setVisibility(View.VISIBLE);
                    }
                    // This branch keys the answer file by Global.imagepathview, not by the
                    // populator's static.
                    pref.edit().putString(Global.imagepathview, path)
                            .commit();
                    pref.edit().putString(Global.imagepathview + "isValueEdited", "true").commit();

                    Global.nextFocusedImage = null;
                    Global.imagepathview = null;
                } catch (Exception e) {
                    if (data != null) {
                        String path = data.getData().getPath();
                        if (path != null) {
                            File file = new File(path);
                            file.delete();
                        }
                    }

                    e.printStackTrace();
                    global.addAnalytics("ChecklistAttachActivityDraft", getApplicationContext(), "Attaching Photo", e.getLocalizedMessage());

                    displayExceptionMessage("Unable to save photo. Please do a retake");
                }

            } else if (requestCode == Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1
                    && resultCode == RESULT_OK) {
                try {

                    LinearLayout thirdLayout_grandParent = (LinearLayout) findViewById(Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1);

                    /**
                     * RelativeLayout (first Child of grand parent) -> first
                     * child = ImageView ->second Child = TextView Text view
                     * holding path Text view holding url
                     */

                    RelativeLayout relativeChild_of_thirdLayout_grandParent = (RelativeLayout) thirdLayout_grandParent.getChildAt(0);
                    ImageView imgView = (ImageView) relativeChild_of_thirdLayout_grandParent.getChildAt(0);

                    TextView docpath = (TextView) thirdLayout_grandParent.getChildAt(1);
                    TextView docurl = (TextView) thirdLayout_grandParent.getChildAt(2);
                    TextView filename = (TextView) relativeChild_of_thirdLayout_grandParent.getChildAt(1);

                    LinearLayout thirdLayout_grandgrandParent = (LinearLayout) thirdLayout_grandParent.getParent();

                    LinearLayout firstlinearRow = (LinearLayout) thirdLayout_grandgrandParent.getChildAt(0);
                    LinearLayout secondlinearRow = (LinearLayout) thirdLayout_grandgrandParent.getChildAt(1);
                    LinearLayout thirdlinearRow = (LinearLayout) thirdLayout_grandgrandParent.getChildAt(2);

                    TextView mandatory_file_text_placeholder = (TextView) firstlinearRow.findViewById(R.id.attmandatoryinattachmentlay);
                    mandatory_file_text_placeholder.setVisibility(View.GONE);

                    if (data != null) {

                        // The same free-row limit applies to documents.
                        if (null != data.getClipData() && data.getClipData().getItemCount() > (Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1 == firstlinearRow.getId() ? 3 : Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1 == secondlinearRow.getId() ? 2 : 1)) {
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.capturenotmorethan3), Toast.LENGTH_SHORT).show();
                        } else {

                            // This loop counts from 0 and increments at the end, unlike the
                            // picture loop, so 0 is the first picked file.
                            if (data.getClipData() != null) {
                                int count = data.getClipData().getItemCount();
                                int currentItem = 0;
                                while (currentItem < count) {
                                    Uri imageUri = data.getClipData().getItemAt(currentItem).getUri();

                                    if (currentItem == 0) {

                                        loadAttachmentAttached(getApplicationContext(), imageUri, docpath, docurl, imgView, filename, Global.imagepathview);
                                        if (Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1 == firstlinearRow.getId()) {

                                            secondlinearRow.setVisibility(View.VISIBLE);

                                        } else if (Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1 == secondlinearRow.getId()) {

                                            thirdlinearRow.setVisibility(View.VISIBLE);
                                        }

                                    } else if (currentItem == 1) {

                                        if (Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1 == firstlinearRow.getId()) {

                                            docpath = (TextView) secondlinearRow.getChildAt(1);
                                            docurl = (TextView) secondlinearRow.getChildAt(2);

                                            RelativeLayout secondLinearLayoutsChildOfGrandparent = (RelativeLayout) secondlinearRow.getChildAt(0);
                                            imgView = (ImageView) secondLinearLayoutsChildOfGrandparent.getChildAt(0);
                                            filename = (TextView) secondLinearLayoutsChildOfGrandparent.getChildAt(1);

                                            // As for pictures, the last character of the key is
                                            // replaced, giving "2" for the second row.
                                            String tempImagePathForAttach = new String(Global.imagepathview).trim();
                                            String uniqueImageBname = tempImagePathForAttach.substring(0, tempImagePathForAttach.length() - 1);
                                            String imagepathtoPass = uniqueImageBname + "2";

                                            loadAttachmentAttached(getApplicationContext(), imageUri, docpath, docurl, imgView, filename, imagepathtoPass);

                                            thirdlinearRow.setVisibility(View.VISIBLE);

                                        } else if (Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1 == secondlinearRow.getId()) {

                                            docpath = (TextView) thirdlinearRow.getChildAt(1);
                                            docurl = (TextView) thirdlinearRow.getChildAt(2);

                                            RelativeLayout thirdLinearLayoutsChildOfGrandparent = (RelativeLayout) thirdlinearRow.getChildAt(0);
                                            imgView = (ImageView) thirdLinearLayoutsChildOfGrandparent.getChildAt(0);
                                            filename = (TextView) thirdLinearLayoutsChildOfGrandparent.getChildAt(1);

                                            String tempImagePathForAttach = new String(Global.imagepathview).trim();
                                            String uniqueImageBname = tempImagePathForAttach.substring(0, tempImagePathForAttach.length() - 1);
                                            uniqueImageBname = uniqueImageBname + "3";

                                            loadAttachmentAttached(getApplicationContext(), imageUri, docpath, docurl, imgView, filename, uniqueImageBname);

                                        }

                                    } else if (currentItem == 2) {

                                        // The third item always goes into the third row, whichever
                                        // row opened the picker.
                                        docpath = (TextView) thirdlinearRow.getChildAt(1);
                                        docurl = (TextView) thirdlinearRow.getChildAt(2);

                                        RelativeLayout thirdLinearLayoutsChildOfGrandparent = (RelativeLayout) thirdlinearRow.getChildAt(0);
                                        imgView = (ImageView) thirdLinearLayoutsChildOfGrandparent.getChildAt(0);
                                        filename = (TextView) thirdLinearLayoutsChildOfGrandparent.getChildAt(1);

                                        String tempImagePathForAttach = new String(Global.imagepathview).trim();
                                        String uniqueImageBname = tempImagePathForAttach.substring(0, tempImagePathForAttach.length() - 1);
                                        uniqueImageBname = uniqueImageBname + "3";
                                        loadAttachmentAttached(getApplicationContext(), imageUri, docpath, docurl, imgView, filename, uniqueImageBname);
                                    }
                                    currentItem++;
                                }
                            } else {
                                Uri docUri = data.getData();
                                if (docUri == null) {
                                    Toast.makeText(getApplicationContext(), "Unable to Extract file", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                loadAttachmentAttached(getApplicationContext(), docUri, docpath, docurl, imgView, filename, Global.imagepathview);
                                if (Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1 == firstlinearRow.getId()) {

                                    secondlinearRow.setVisibility(View.VISIBLE);

                                } else if (Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1 == secondlinearRow.getId()) {

                                    thirdlinearRow.setVisibility(View.VISIBLE);
                                }
                            }


                            // Only the original key is marked edited; the derived "2" and "3" keys
                            // are not.
                            pref.edit().putString(Global.imagepathview + "isValueEdited", "true").commit();

                            Global.nextFocusedImage = null;
                            Global.imagepathview = null;
                        }

                    }


                } catch (Exception e) {
                    // On failure the returned file is deleted, the error is logged and the user is
                    // asked to attach again.
                    if (data != null) {
                        String path = data.getData().getPath();
                        if (path != null) {
                            File file = new File(path);
                            file.delete();
                        }
                    }

                    e.printStackTrace();
                    global.addAnalytics("ChecklistAttachActivityDraft", getApplicationContext(), "Attaching document", e.getLocalizedMessage());

                    displayExceptionMessage("Unable to save doc. Please attach once again");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            global.addAnalytics("ChecklistAttachActivityDraft", getApplicationContext(), "Attaching file", e.getLocalizedMessage());
            displayExceptionMessage("Unable to save file. Please attach once again");
        }


        try {
            // Stores the picked position as "lat,long" text under the question id the picker
            // returned, e.g. 12.5 and 77.25 give "12.5,77.25". apply() writes in the background,
            // unlike the commit() calls elsewhere.
            if (requestCode == Global.CAPTURE_GPS_LOCATION && resultCode == RESULT_OK) {

                RelativeLayout gpsLayout = (RelativeLayout) findViewById(Global.CAPTURE_GPS_LOCATION);

                CardView gpsCard = (CardView) gpsLayout.getChildAt(0);

                TextView gpsResultView = (TextView) gpsCard.findViewById(R.id.fieldValue);

                Double latitude = data.getExtras().getDouble("Latitude");
                Double longitude = data.getExtras().getDouble("Longitude");

                String qid = data.getExtras().getString("fieldid");


                String formative = latitude + "," + longitude;

                gpsResultView.setText(formative);

                pref.edit().putString(qid, formative).apply();


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



	/**
	 * Saves a picked image into the stored-pictures folder as a rotated PNG and points the field
	 * at it. The picture is decoded sampled to about the screen width, rotated by its EXIF
	 * orientation and written to a path chosen from a bitmap of the same uri and its MIME type. On
	 * a write error the partial file is deleted and a toast is shown.
	 */
	public void loadImagesAttachedFromImageQT(Uri fullImageUri, TextView tvpathView, TextView tvurlView, ImageView imView, String quesIdWithPath)
	{
		// The picture is decoded at about the display's width.
		Point point = new Point();
		getWindowManager().getDefaultDisplay().getSize(point);
		String path = Global.getPath(getApplicationContext(),fullImageUri);
		Bitmap img = ImageUtility.decodeSampledBitmapFromPath(path, point.x, point.x);

		Matrix matrix = new Matrix();
		matrix.postRotate(Global.getExifOrientation(path));
		Bitmap rotatedBitmap = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
		String name;
		String typefile="";
		typefile =SupportMethods.getMimeTypeFromUri(getApplicationContext(),fullImageUri);

		File folder = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),getString(R.string.storedpics_folder));
		// The folder is created when missing; if it cannot be created the method does nothing.
		if ((folder.exists()) || (folder.mkdirs())) {
			name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			try {

				Bitmap bitmap = SupportMethodsImages.generateBitMapFromUri(getApplicationContext(),fullImageUri);
				String mFullPath = SupportMethodsImages.getFileNameBasedOnType(getApplicationContext(),false,bitmap,typefile);
				File file = new File(mFullPath);
				try {
					file.createNewFile();
					OutputStream outStream = null;
					outStream = new FileOutputStream(file);
					// PNG is lossless, so the quality value of 100 has no effect on the output.
					rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
					outStream.flush();
					outStream.close();

				} catch (IOException e) {
					e.printStackTrace();
					file.delete();
					displayExceptionMessage(getResources().getString(R.string.unabletosavephoto));
					return;
				}
				String imgurl=global.getImageUploadUrl(file.getName());
				tvpathView.setText(file.getAbsolutePath());
				tvurlView.setText(imgurl);
				Picasso.with(getApplicationContext()).load(file).fit().into(imView);

				// Saving the absolute path under the given key is what lets getFilledCustomValues
				// pick the file up as a local path.
				pref.edit().putString(quesIdWithPath,file.getAbsolutePath()).commit();

			} catch (Exception e) {
				e.printStackTrace();
			}

		} 
	}

	/**
	 * Copies any picked document into the stored-pictures folder and shows it as an icon card. The
	 * content is first written out by writeFileContent, then copied to a path chosen from the
	 * document's MIME type. A null temporary path ends the method with nothing saved, and any
	 * other error is only logged.
	 */
	public void loadAttachmentAttached(Context context, Uri fullImageUri, TextView tvpathView, TextView tvurlView, ImageView imagforcard,TextView tvfilen, String quesIdWithPath)
	{
		String name,typefile="";
		typefile =SupportMethods.getMimeTypeFromUri(context,fullImageUri);
		File folder = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),getString(R.string.storedpics_folder));
		if ((folder.exists()) || (folder.mkdirs())) {
			name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			try {
				Bitmap bitmap = SupportMethodsImages.generateBitMapFromUri(context,fullImageUri);
				String mFullPath = SupportMethodsImages.getFileNameBasedOnType(context,false,bitmap,typefile);
				File file = new File(mFullPath);
				String from = SupportMethods.writeFileContent(fullImageUri,NewChecklistDraft.this);
				if (from == null)
					return;
				File fromFile  = new File(from);
				copyFile(fromFile,file);
				String imgurl=global.getImageUploadUrl(file.getName());
				tvpathView.setText(file.getAbsolutePath());
				tvurlView.setText(imgurl);
                // The icon is chosen from the MIME type of the upload url, and then the image view
                // is hidden, leaving the file-name label as the visible cue.
                changeDrawableBased(imgurl,getMimeType(imgurl),imagforcard);
                imagforcard.setVisibility(View.GONE);
                    String fname=file.getName();
                    String fsplit=getMimeType(fname);
                    if("image/jpeg".equals(fsplit))
                        fsplit="png";
                    if(fname.length()<=10){
                        tvfilen.setText(fname+""+fsplit);
                    }else{
                        tvfilen.setText(fname.substring(0,9)+".."+fsplit);
                    }
				pref.edit().putString(quesIdWithPath,file.getAbsolutePath()).commit();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Maps the extension found in the url or file name to a MIME type. An unknown or missing
	 * extension returns null.
	 */
	public static String getMimeType(String url) {
	    String type = null;
	    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
	    if (extension != null) {
	        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	    }
		Log.e("extension type", type + " " + extension);
	    return type;
	}

	
	/**
	 * Sets a card icon from substrings of the MIME type: pdf, spreadsheet, presentation, Word
	 * document, plain text or image. It returns early when there is a url but no type, and leaves
	 * the background unchanged when no substring matches.
	 */
	public void changeDrawableBased(String imgurl, String extension,ImageView imagforcard){
		if(imgurl==null || extension!=null){
		}else{
			return;
		}
		if(imgurl!=null && extension.contains("pdf")){
			imagforcard.setBackground( ResourcesCompat.getDrawable(getResources(), R.drawable.adobe_pdf_icon, null));
		}else if((imgurl!=null && extension.contains("sheet"))||extension.contains("excel")){
			imagforcard.setBackground( ResourcesCompat.getDrawable(getResources(), R.drawable.excel_doc_icon, null));
		}else if(imgurl!=null && extension.contains("presentation")||extension.contains("powerpoint")) {
			imagforcard.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.powerpoint_doc_icon, null));
	}else if(imgurl!=null && (extension.contains("document")||extension.contains("docx")||extension.contains("msword"))) {
			imagforcard.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.word_doc_icon, null));
	}else if(imgurl!=null && extension.contains("text/plain")) {
			imagforcard.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.text_doc_icon, null));
		}else if(imgurl!=null && (extension.contains("jpg")||extension.contains("jpeg")||extension.contains("png"))){
			
			imagforcard.setBackground( ResourcesCompat.getDrawable(getResources(), R.drawable.group_1638, null));
		}
	}

	/**
	 * Copies one file into another with file channels, creating missing parent folders and the
	 * target file first. Both channels are closed in finally, even when the transfer throws, and
	 * the exception then reaches the caller.
	 */
	public  static void copyFile(File source, File dest) throws IOException {
		if (!dest.getParentFile().exists())
			dest.getParentFile().mkdirs();

		if (!dest.exists()) {
			dest.createNewFile();
		}
		FileChannel in = null, out = null;
		try {
			in = new FileInputStream(source).getChannel();
			out = new FileOutputStream(dest).getChannel();
			out.transferFrom(in, 0, in.size());
		}
		finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}
     /**
      * Registers the copied video as large checklist media.
      */
     public void storeVideoData(String imgrecord){

         Global.trakdDB.insertlargeMediaChecklist(imgrecord);
     }
//	---------------------------Camera video copy from trakd now------------------------//
	private void CopyVideotoTrakdfolder(String sourcePath,String Name){
		String extFolder = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + getPackageName() + "/media/ucvideos";
		File destDirFile = new File(extFolder);
		if ((!destDirFile.exists()) && (!destDirFile.mkdirs()))
			return;
		File f = new File(sourcePath);
		File f1 = new File(destDirFile, Name);
		try {
			InputStream in = new FileInputStream(f);
			OutputStream out = new FileOutputStream(f1);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
			f.delete();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}



    }

	public void displayExceptionMessage(String exceptionMessage){
		Toast.makeText(this,exceptionMessage,Toast.LENGTH_SHORT).show();
	}





    /**
     * Turns the answer file into the customValues array in question order, validating as it goes.
     * The first failed check highlights its row, opens its group and returns with customValues
     * still null. Each emitted object carries id, label, type, group data, the value in its type's
     * form, attachment and comment fields, edit flags and the custom-object fields copied from the
     * schema.
     */
    public void getFilledCustomValues(final JSONArray customField, String checkid, String submitordraft) throws JSONException {
        try {
            JSONArray  finalarr;
            JSONObject tempobj,finalobj ;

            // Starting from null means any early return reads as failed validation to the caller.
            customValues = null;
            finalarr = new JSONArray();
            tempobj = new JSONObject();

            // Maps each condition id to the id of the question that owns it, so a conditional
            // question can find its parent.
            HashMap<String, String> mCondMappingHashMap = new HashMap<>();
            for(int a = 0; a< customField.length(); a++){
                tempobj = customField.optJSONObject(a);
                if(tempobj.has("conditions")){
                    JSONArray mCondArr = tempobj.optJSONArray("conditions");
                    for(int b = 0; b< mCondArr.length(); b++){
                        mCondMappingHashMap.put(mCondArr.optJSONObject(b).optString("_id"), tempobj.optString("_id"));
                    }
                }
            }
            for (int m = 0; m < customField.length(); m++) {
                finalobj = new JSONObject();
                JSONObject obj = customField.optJSONObject(m);
                // On submit, a question with a conditionId is left out unless its flag is present
                // and not "no". For example, q5 with conditionId c2, where c2 is one of q3's
                // conditions, reads the key "conditional_q5_q3".
                if(submitordraft.matches("submit") && obj.has("conditionId") && (!pref.contains("conditional_"+obj.optString("_id")+"_"+mCondMappingHashMap.get(obj.optString("conditionId"))) || pref.getString("conditional_"+obj.optString("_id")+"_"+mCondMappingHashMap.get(obj.optString("conditionId")), "yes").matches("no"))){
                    //Condition is not met for the question, so its value is left out
                }else if(obj.has("isQuesDeletedFromMainGroup") && obj.optString("isQuesDeletedFromMainGroup").equals("true")){
                    //Question was deleted from its main group, so its value is left out
                }else {

                    String _id = obj.optString("_id");
                    String type = obj.optString("type");
                    String groupId = obj.optString("groupId");
                    String groupDescription = null;
                    String groupName = null;

                    // The group name and description come from the working group list. If the
                    // group is missing or they are empty, the question's own fields are used.
                    if (fieldGroupArr!= null && fieldGroupArr.length() > 0) {
                        for (int i = 0; i < fieldGroupArr.length(); i++) {
                            JSONObject groupObj = new JSONObject();
                            groupObj = fieldGroupArr.optJSONObject(i);
                            if (groupObj.optString("_id").matches(groupId)) {
                                groupName = groupObj.optString("groupName");
                                groupDescription = groupObj.optString("groupDescription");

                                break;
                            }
                        }
                    }
                    if ((groupName == null || groupName.equals("") || groupName.length() == 0)) {
                        if (obj.has("groupName"))
                            groupName = obj.optString("groupName");
                    }
                    if (groupDescription == null || groupDescription.equals("") || groupDescription.length() == 0) {
                        if (obj.has("groupDescription"))
                            groupDescription = obj.optString("groupDescription");
                    }
                    try {

                        finalobj.put("_id", _id);
                        finalobj.put("label", obj.optString("label"));
                        finalobj.put("type", type);
                        finalobj.put("groupId", groupId);
                        finalobj.put("groupName", groupName);
                        finalobj.put("groupDescription", groupDescription);
                        if (obj.has("conditionId")) {
                            finalobj.put("conditionId", obj.optString("conditionId"));
                        }
                        // Read first because it also queues local attachment paths in imageData,
                        // and because the attachment-mandatory checks below depend on it.
                        JSONArray attachedImages = getAttachedImages(pref, _id);
                        String attImageReq = obj.optString("attImageReq");
                        // True when the schema requires attachments and none is stored for this
                        // question.
                        boolean mandatoryAttImgEmpty = attImageReq != null && (obj.optString("attImageReq").equals("true")) && attachedImages.length() <= 0;
                        // The original ids of a copied question are sent only when both are
                        // present.
                        if (obj.has("originalQuestionId")) {

                            if (obj.has("originalGroupId")) {
                                finalobj.put("originalQuestionId", obj.optString("originalQuestionId"));
                                finalobj.put("originalGroupId", obj.optString("originalGroupId"));
                            }
                        }
                        try {
                            finalobj.put("refImage", obj.optString("refImage"));
                            finalobj.put("description", obj.optString("description"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!type.matches("video")) {
                            if (type.matches("picture")) {
                                JSONArray value = new JSONArray();
                                int imagecount = 0;
                                // A picture answer starts at path1. Stored urls are sent as they
                                // are; a local path is sent as its future upload url, queued in
                                // imageData and given its blank-image flag.
                                if (!pref.getString(_id + "path1", "NotSaved").matches("NotSaved")) {
                                    if (!pref.getString(_id + "path1", "NotSaved").matches("NotSaved")) {
                                        if (pref.getString(_id + "path1", "NotSaved").contains("http"))
                                            value.put(pref.getString(_id + "path1", "NotSaved"));
                                        else {
                                            File file = new File(pref.getString(_id + "path1", ""));
                                            value.put(global.getImageUploadUrl(file.getName()));
                                            imageData.add(pref.getString(_id + "path1", ""));

                                            if (obj.optJSONArray("blankImageValues") != null && obj.optJSONArray("blankImageValues").length() > 0)
                                                blankimagevalueMap.put(pref.getString(_id + "path1", ""), "1");
                                            else
                                                blankimagevalueMap.put(pref.getString(_id + "path1", ""), "0");
                                        }
                                        imagecount++;
                                    }
                                    if (!pref.getString(_id + "path2", "NotSaved").matches("NotSaved")) {
                                        if (pref.getString(_id + "path2", "NotSaved").contains("http")) {
                                            value.put(pref.getString(_id + "path2", "NotSaved"));
                                            imagecount++;
                                        } else {
                                            File file = new File(pref.getString(_id + "path2", ""));
                                            value.put(global.getImageUploadUrl(file.getName()));
                                            imageData.add(pref.getString(_id + "path2", ""));
                                            imagecount++;

                                            if (obj.optJSONArray("blankImageValues") != null && obj.optJSONArray("blankImageValues").length() > 0)
                                                blankimagevalueMap.put(pref.getString(_id + "path2", ""), "1");
                                            else
                                                blankimagevalueMap.put(pref.getString(_id + "path2", ""), "0");
                                        }
                                    }
                                    if (!pref.getString(_id + "path3", "NotSaved").matches("NotSaved")) {
                                        if (pref.getString(_id + "path3", "NotSaved").contains("http")) {
                                            value.put(pref.getString(_id + "path3", "NotSaved"));
                                            imagecount++;
                                        } else {
                                            File file = new File(pref.getString(_id + "path3", ""));
                                            value.put(global.getImageUploadUrl(file.getName()));
                                            imageData.add(pref.getString(_id + "path3", ""));
                                            imagecount++;

                                            if (obj.optJSONArray("blankImageValues") != null && obj.optJSONArray("blankImageValues").length() > 0)
                                                blankimagevalueMap.put(pref.getString(_id + "path3", ""), "1");
                                            else
                                                blankimagevalueMap.put(pref.getString(_id + "path3", ""), "0");
                                        }
                                    }
                                    // defaultValue[0] is the minimum picture count of a required
                                    // question. For example, "2" with only path1 saved gives 2 >
                                    // 1, so the row is flagged with the minimum-images message.
                                    // This check applies to drafts as well as submits.
                                    if (obj.optBoolean("required") && obj.optJSONArray("defaultValue") != null && obj.optJSONArray("defaultValue").length() > 0) {
                                        if (Integer.parseInt(obj.optJSONArray("defaultValue").optString(0)) > imagecount) {
                                            RelativeLayout tmv = ((RelativeLayout) findViewById(pref.getInt(_id + "ViewId", 0)));
                                            highlightQuestionLayout(tmv, String.format(getResources().getString(R.string.Minimumimages), obj.optJSONArray("defaultValue").optString(0)));
                                            tmv.getParent().requestChildFocus(tmv, tmv);
                                            MakeGroupVisibleOnMandatory(tmv);
                                            return;
                                        } else
                                            hideErrorMessage(_id);
                                    }
                                    // An answered picture still needs its mandatory attachment,
                                    // unless the answer came prefilled from the server draft.
                                    if ((mandatoryAttImgEmpty && !pref.getString(_id + "path1", "NotSaved").matches("NotSaved")) && !fieldidOffilled.contains(_id)) {

                                        View tmv = findViewById((pref.getInt(_id+"ViewId", 0)));
                                        highlightQuestionLayout(tmv, "Attachment Mandatory");
                                        tmv.getParent().requestChildFocus(tmv, tmv);
                                        MakeGroupVisibleOnMandatory(tmv);
                                        return;
                                    }
                                    hideErrorMessage(_id);
                                    finalobj.put("value", value);
                                } else if (obj.toString().contains("required") && obj.optBoolean("required") && submitordraft.equals("submit")) {
                                    imageData = null;
                                    View tmv = findViewById((pref.getInt(_id+"ViewId", 0)));
                                    tmv.getParent().requestChildFocus(tmv, tmv);
                                    highlightQuestionLayout(tmv, "Question Mandatory");
                                    MakeGroupVisibleOnMandatory(tmv);
                                    return;
                                } else {
                                    finalobj.put("value", "");
                                }

                            } else if (type.matches("signature")) {
                                JSONArray value = new JSONArray();
                                if (!pref.getString(_id + "path1", "NotSaved").matches("NotSaved")) {
                                    if (!pref.getString(_id + "path1", "NotSaved").matches("NotSaved")) {
                                        // A prefilled signature of a read-only draft is sent as
                                        // stored. Otherwise it is sent as an upload url and queued
                                        // for storeSignatureData.
                                        if (fieldidOffilled != null && fieldidOffilled.contains(_id) && isEditable != null && isEditable.matches("false")) {
                                            value.put(pref.getString(_id + "path1", ""));
                                        } else {
                                            File file = new File(pref.getString(_id + "path1", ""));
                                            value.put(global.getImageUploadUrl(file.getName()));
                                            signaturedata.add(pref.getString(_id + "path1", ""));
                                        }
                                    }
                                    hideErrorMessage(_id);
                                    finalobj.put("value", value);
                                } else if (obj.toString().contains("required") && obj.optBoolean("required") && submitordraft.equals("submit")) {
                                    signaturedata = null;
                                    View tmv = findViewById((pref.getInt(_id+"ViewId", 0)));
                                    tmv.getParent().requestChildFocus(tmv, tmv);
                                    highlightQuestionLayout(tmv, "Question Mandatory");
                                    MakeGroupVisibleOnMandatory(tmv);
                                    return;
                                } else {
                                    finalobj.put("value", "");
                                }

                            } else {

                                if (type.matches("scanCode")){
                                    // scanned values are stored as a string set
                                    if (pref.getStringSet(_id, new LinkedHashSet<>()).size() != 0) {
                                        Iterator<String> iterator = pref.getStringSet(_id, new LinkedHashSet<>()).iterator();
                                        JSONArray value = new JSONArray();
                                        while (iterator.hasNext()) {
                                            value.put("" + iterator.next());
                                        }
                                        finalobj.put("value", value);
                                        if (mandatoryAttImgEmpty && pref.getStringSet(_id, new LinkedHashSet<>()).size() > 0 && !fieldidOffilled.contains(_id)) {
                                            View viewFocus = findViewById((pref.getInt(_id+"ViewId", 0)));
                                            viewFocus.getParent().requestChildFocus(viewFocus, viewFocus);
                                            highlightQuestionLayout(viewFocus, "Attachment Mandatory");
                                            MakeGroupVisibleOnMandatory(viewFocus);
                                            return;
                                        }
                                        hideErrorMessage(_id);
                                    } else if (obj.toString().contains("required") && obj.optBoolean("required") && submitordraft.equals("submit")) {
                                        imageData = null;
                                        View tmv = findViewById((pref.getInt(_id+"ViewId", 0)));
                                        tmv.getParent().requestChildFocus(tmv, tmv);
                                        highlightQuestionLayout(tmv, "Question Mandatory");
                                        MakeGroupVisibleOnMandatory(tmv);
                                        return;
                                    } else {
                                        finalobj.put("value", new JSONArray());
                                    }
                                }else if (type.matches("radio")) {
                                    // A radio answer lives under _id+"Pos". Unanswered is only an
                                    // error when required and submitting; otherwise an empty value
                                    // is sent.
                                    if (pref.getString(_id + "Pos", "noValue").matches("noValue")) {
                                        if (obj.toString().contains("required") && obj.optBoolean("required") && submitordraft.equals("submit")) {
                                            imageData = null;
                                            View tmv = findViewById((pref.getInt(_id+"ViewId", 0)));
                                            tmv.getParent().requestChildFocus(tmv, tmv);
                                            highlightQuestionLayout(tmv, "Question Mandatory");
                                            MakeGroupVisibleOnMandatory(tmv);
                                            return;
                                        }
                                        finalobj.put("value", "");
                                    } else {
                                        hideErrorMessage(_id);
                                        finalobj.put("value", pref.getString(_id + "Pos", ""));
                                    }
                                    if (mandatoryAttImgEmpty && !pref.getString(_id + "Pos", "noValue").matches("noValue") && !fieldidOffilled.contains(_id)) {
                                        View viewFocus = findViewById((pref.getInt(_id+"ViewId", 0)));
                                        viewFocus.getParent().requestChildFocus(viewFocus, viewFocus);
                                        highlightQuestionLayout(viewFocus, "Attachment Mandatory");
                                        MakeGroupVisibleOnMandatory(viewFocus);
                                        return;
                                    }
                                    hideErrorMessage(_id);
                                } else if (!pref.getString(_id, "noValue").matches("noValue")) {
                                    // Text questions with an additional field type get a format
                                    // check: email, phone or a regex from operands.regexVal.
                                    // Errors thrown while checking are only logged, and the value
                                    // is then accepted.
                                    if ((type.matches("text") && (obj.has("additional_fields") && obj.optJSONArray("additional_fields").length() > 0)) && (obj.optJSONArray("additional_fields").optJSONObject(0).has("type") && !pref.getString(_id, "noValue").equals("noValue"))) {
                                        try {

                                            if (obj.optJSONArray("additional_fields").optJSONObject(0).optString("type").equals("email")) {
                                                if (!checkForValidEmail(pref.getString(_id, "noValue"))) {
                                                    View viewFocus = findViewById((pref.getInt(_id+"ViewId", 0)));
                                                    highlightQuestionLayout(viewFocus, "Enter Valid Email");
                                                    viewFocus.getParent().requestChildFocus(viewFocus, viewFocus);

                                                    return;
                                                }
                                            } else if (obj.optJSONArray("additional_fields").optJSONObject(0).optString("type").equals("phone")) {

                                                // Results 2 and 3 get their own length messages, and
                                                // 0 gets a general one; only 1 passes.
                                                int result = checkForValidPhone(pref.getString(_id, "noValue"));
                                                if (result == 0 || result == 2 || result == 3) {
                                                    View viewFocus = findViewById((pref.getInt(_id+"ViewId", 0)));
                                                    if (result == 0)
                                                        highlightQuestionLayout(viewFocus, "Enter Valid Phone Number");
                                                    else if (result == 2)
                                                        highlightQuestionLayout(viewFocus, "Phone Number cant be less than 7 digits");
                                                    else if (result == 3)
                                                        highlightQuestionLayout(viewFocus, "Phone Number cant be more than 15 digits");
                                                    viewFocus.getParent().requestChildFocus(viewFocus, viewFocus);
                                                    return;
                                                }

                                            } else if (obj.optJSONArray("additional_fields").optJSONObject(0).optString("type").equals("regex")) {
                                                if (obj.optJSONArray("additional_fields").optJSONObject(0).optJSONObject("operands") != null) {
                                                    if (obj.optJSONArray("additional_fields").optJSONObject(0).optJSONObject("operands").has("regexVal")) {
                                                        String regex = obj.optJSONArray("additional_fields").optJSONObject(0).optJSONObject("operands").optString("regexVal");
                                                        if (!SupportMethods.isRegexValid(pref.getString(_id, "noValue"), regex)) {
                                                            View viewFocus = findViewById((pref.getInt(_id+"ViewId", 0)));
                                                            highlightQuestionLayout(viewFocus, "Enter Correct Value");
                                                            viewFocus.getParent().requestChildFocus(viewFocus, viewFocus);

                                                            return;
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {

                                            e.printStackTrace();
                                        }
                                    }
                                    // Number questions with operands are checked by
                                    // checkForValidNumber; any status other than 5 is shown as the
                                    // error with the message it returns.
                                    if (type.matches("number")) {
                                        if (!pref.getString(_id, "noValue").matches("noValue") && !pref.getString(_id, "noValue").matches("null")) {
                                            if (obj.has("additional_fields") && obj.optJSONArray("additional_fields").length() > 0) {
                                                if (obj.optJSONArray("additional_fields").optJSONObject(0).has("type")) {
                                                    if (obj.optJSONArray("additional_fields").optJSONObject(0).optJSONObject("operands") != null) {
                                                        JSONObject jsonObject = SupportMethods.checkForValidNumber(obj, pref);
                                                        if (jsonObject.optInt("status") != 5) {
                                                            View viewFocus = findViewById((pref.getInt(_id+"ViewId", 0)));
                                                            highlightQuestionLayout(viewFocus, jsonObject.optString("message"));
                                                            viewFocus.getParent().requestChildFocus(viewFocus, viewFocus);
                                                            return;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // A scored number must lie between 0 and the score. For
                                    // example, a score of "10" and a value of "12" give the
                                    // message "The number value can't exceed 10.0". A score of "0"
                                    // or an empty score skips the range check.
                                    if (type.matches("number")) {
                                        if (obj.optString("score") != null && (!obj.optString("score").equals("0"))) {
                                            if ((obj.optString("score") != null && !obj.optString("score").isEmpty())) {
                                                double score = Double.parseDouble(obj.optString("score"));

                                                if ((Double.parseDouble(pref.getString(_id, "noValue"))) < 0) {
                                                    View viewFocus = findViewById((pref.getInt(_id+"ViewId", 0)));
                                                    viewFocus.getParent().requestChildFocus(viewFocus, viewFocus);
                                                    highlightQuestionLayout(viewFocus, "The number value can't be less than 0");
                                                    MakeGroupVisibleOnMandatory(viewFocus);

                                                    return;
                                                } else if ((Double.parseDouble(pref.getString(_id, "noValue"))) > score) {
                                                    View viewFocus = findViewById((pref.getInt(_id+"ViewId", 0)));
                                                    viewFocus.getParent().requestChildFocus(viewFocus, viewFocus);
                                                    highlightQuestionLayout(viewFocus, "The number value can't exceed " + score);
                                                    MakeGroupVisibleOnMandatory(viewFocus);
                                                    return;
                                                }  else {
                                                    hideErrorMessage(_id);
                                                    finalobj.put("value", pref.getString(_id, "noValue"));
                                                }
                                            } else {
                                                hideErrorMessage(_id);
                                                finalobj.put("value", pref.getString(_id, "noValue"));
                                            }
                                        } else {
                                            hideErrorMessage(_id);
                                            finalobj.put("value", pref.getString(_id, "noValue"));
                                        }
                                    } else {
                                        hideErrorMessage(_id);
                                        finalobj.put("value", pref.getString(_id, "noValue"));
                                    }
                                    // Answered plain questions also need their mandatory
                                    // attachment unless they were prefilled.
                                    if (mandatoryAttImgEmpty && !pref.getString(_id, "noValue").matches("noValue") && !fieldidOffilled.contains(_id)) {
                                        View viewFocus = findViewById((pref.getInt(_id+"ViewId", 0)));
                                        viewFocus.getParent().requestChildFocus(viewFocus, viewFocus);
                                        highlightQuestionLayout(viewFocus, "Attachment Mandatory");

                                        MakeGroupVisibleOnMandatory(viewFocus);
                                        return;
                                    }
                                    hideErrorMessage(_id);
                                } else if (obj.toString().contains("required") && obj.optBoolean("required") && submitordraft.equals("submit")) {
                                    finalobj = null;
                                    imageData = null;
                                    View tmv = findViewById((pref.getInt(_id+"ViewId", 0)));
                                    tmv.getParent().requestChildFocus(tmv, tmv);
                                    highlightQuestionLayout(tmv, "Question Mandatory");
                                    MakeGroupVisibleOnMandatory(tmv);
                                    return;
                                } else
                                    finalobj.put("value", "");

                            }
                        } else {
                            // Videos follow the picture rules, but nothing is queued in imageData,
                            // and the minimum count is enforced only on submit.
                            int imagecount = 0;
                            JSONArray value = new JSONArray();
                            if (!pref.getString(_id + "path1", "NotSaved").matches("NotSaved")) {
                                if (pref.getString(_id + "path1", "NotSaved").contains("http"))
                                    value.put(pref.getString(_id + "path1", "NotSaved"));
                                else {
                                    File file = new File(pref.getString(_id + "path1", ""));
                                    value.put(global.getImageUploadUrl(file.getName()));
                                }
                                imagecount++;
                                if (!pref.getString(_id + "path2", "NotSaved").matches("NotSaved")) {
                                    if (pref.getString(_id + "path2", "NotSaved").contains("http"))
                                        value.put(pref.getString(_id + "path2", "NotSaved"));
                                    else {
                                        File file = new File(pref.getString(_id + "path2", ""));
                                        value.put(global.getImageUploadUrl(file.getName()));
                                    }
                                    imagecount++;
                                }
                                if (!pref.getString(_id + "path3", "NotSaved").matches("NotSaved")) {
                                    if (pref.getString(_id + "path3", "NotSaved").contains("http"))
                                        value.put(pref.getString(_id + "path3", "NotSaved"));
                                    else {
                                        File file = new File(pref.getString(_id + "path3", ""));
                                        value.put(global.getImageUploadUrl(file.getName()));
                                    }
                                    imagecount++;
                                }
                                if (submitordraft.equals("submit") && obj.optBoolean("required") && obj.optJSONArray("defaultValue") != null && obj.optJSONArray("defaultValue").length() > 0) {
                                    if (Integer.parseInt(obj.optJSONArray("defaultValue").optString(0)) > imagecount) {
                                        RelativeLayout tmv = ((RelativeLayout) findViewById(pref.getInt(_id + "ViewId", 0)));
                                        highlightQuestionLayout(tmv, String.format(getResources().getString(R.string.Minimumvideo), obj.optJSONArray("defaultValue").optString(0)));
                                        tmv.getParent().requestChildFocus(tmv, tmv);
                                        MakeGroupVisibleOnMandatory(tmv);

                                        return;
                                    } else
                                        hideErrorMessage(_id);
                                }
                                if ((mandatoryAttImgEmpty && !pref.getString(_id + "path1", "NotSaved").matches("NotSaved")) && !fieldidOffilled.contains(_id)) {
                                    View viewFocus = findViewById((pref.getInt(_id+"ViewId", 0)));
                                    viewFocus.getParent().requestChildFocus(viewFocus, viewFocus);
                                    highlightQuestionLayout(viewFocus, "Attachment Mandatory");

                                    MakeGroupVisibleOnMandatory(viewFocus);
                                    return;
                                }
                                hideErrorMessage(_id);
                                finalobj.put("value", value);
                            } else if (obj.toString().contains("required") && obj.optBoolean("required") && submitordraft.equals("submit")) {
                                View tmv = findViewById((pref.getInt(_id+"ViewId", 0)));
                                tmv.getParent().requestChildFocus(tmv, tmv);
                                highlightQuestionLayout(tmv, "Question Mandatory");
                                MakeGroupVisibleOnMandatory(tmv);
                                return;
                            } else {
                                finalobj.put("value", "");
                            }
                        }
                        // For a new draft the images are attached when present. On a draft save
                        // the comment is attached only when the answer is not empty; on submit
                        // only when the comment itself is not empty.
                        if (drafttype.equals("new")) {
                            if (attachedImages.length() > 0)
                                finalobj.put("attImage", attachedImages);
                            if (submitordraft.equals("draft")) {
                                if ((finalobj.optString("value") != null && !finalobj.optString("value").equals("noValue") && !finalobj.optString("value").equals("[]") && !finalobj.optString("value").equals("")))
                                    finalobj.put("attComment", getAttachedComment(pref, _id));
                            } else if (getAttachedComment(pref, _id) != null && getAttachedComment(pref, _id).length() > 0) {
                                finalobj.put("attComment", getAttachedComment(pref, _id));
                            }
                        } else if (drafttype.equals("old")) {
                            // For an old draft the comment, possibly empty, is attached whenever
                            // the answer is not empty.
                            if(attachedImages.length() > 0)
                                finalobj.put("attImage",attachedImages);
                            if (!finalobj.optString("value").equals("[]") && !finalobj.optString("value").isEmpty())
                                finalobj.put("attComment", getAttachedComment(pref, _id));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // For Handling Edited Values.
                    try {
                        // Media questions count as edited when any of their three slots was
                        // edited; other types use the single edit flag.
                        if (type.matches("picture") || type.matches("video")) {
                            if (pref.getString(_id + "path1isValueEdited", "false").matches("true") || pref.getString(_id + "path2isValueEdited", "false").matches("true") || pref.getString(_id + "path3isValueEdited", "false").matches("true"))
                                finalobj.put("isValueEdited", "true");
                        } else {
                            if (pref.getString(_id + "isValueEdited", "false").matches("true")) {
                                finalobj.put("isValueEdited", "true");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        finalobj.put("isValueEdited", "false");
                    }
                    try {
                        // When any attachment or the comment was edited, attImage is always sent,
                        // as an empty array if no images remain.
                        if (pref.getString(_id + "attpath1isValueEdited", "false").matches("true") || pref.getString(_id + "attpath2isValueEdited", "false").matches("true") || pref.getString(_id + "attpath3isValueEdited", "false").matches("true") || pref.getString(_id + "attCommentisValueEdited", "false").matches("true")) {
                            finalobj.put("isAttValueEdited", "true");
                            if (!finalobj.has("attImage")) {
                                finalobj.put("attImage", new JSONArray());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        finalobj.put("isAttValueEdited", "false");
                    }
                    try {
                        if (type.matches("number")) {
                            // The formula travels with number answers.
                            if (obj.has("formula")) {
                                finalobj.put("formula", obj.optString("formula"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (obj.has("customObjectId") && !obj.optString("customObjectId").equals("")) {
                        finalobj.put("customObjectId", obj.optString("customObjectId"));
                    }
                    if (obj.has("customObjectValueId") && !obj.optString("customObjectValueId").equals("")) {
                        finalobj.put("customObjectValueId", obj.optString("customObjectValueId"));
                    }
                    if (obj.has("customObjectFieldId") && !obj.optString("customObjectFieldId").equals("")) {
                        finalobj.put("customObjectFieldId", obj.optString("customObjectFieldId"));
                    }
                    if (obj.has("isPrimary")) {
                        finalobj.put("isPrimary", obj.optBoolean("isPrimary"));
                    }
                    if (obj.has("isHidden")) {
                        finalobj.put("isHidden", obj.optBoolean("isHidden"));
                    }
                    // The schema's isValueEdited, when present, replaces the flag set above, and
                    // as a boolean rather than the string "true".
                    if (obj.has("isValueEdited")) {
                        finalobj.put("isValueEdited", obj.optBoolean("isValueEdited"));
                    }
                    if (obj.has("sourceQuestionId") && !obj.optString("sourceQuestionId").equals("")) {
                        finalobj.put("sourceQuestionId", obj.optString("sourceQuestionId"));
                    }
                    if (obj.has("addedForCustomObject")) {
                        finalobj.put("addedForCustomObject", obj.optBoolean("addedForCustomObject"));
                    }
                    finalarr.put(finalobj);
                }
            }
            // Set only after every question passed, which is what tells the caller validation
            // succeeded.
            customValues = "" + finalarr;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }







    public int checkForValidPhone(String phone) {
        int isValid = 0;
        /**
         * Returns 1 for a valid number, 2 if it is too short,
         * 3 if it is too long and 0 otherwise.
         * A valid number has an optional leading + followed by 6 to 14 digits.
          */

        if(phone.length()<7){
            return 2;
        } else if (phone.length()>15){
            return 3;
        }

        // For example, "+1234567" is 8 characters and a plus with 7 digits, so it returns 1.
        // "12345" returns 2. A 15-digit number passes the length test but the pattern allows at
        // most 14 digits, so it returns 0.
        String expression = "^[+]{0,1}[0-9]{6,14}$";
        CharSequence inputStr = phone;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = 1;
        } else {
            isValid = 0;
        }
        return isValid;
    }
    public boolean checkForValidEmail(String email) {
        boolean isValid = false;
        String expression = "^[a-zA-Z0-9_+&*-]+(?:\\." +
                "[a-zA-Z0-9_+&*-]+)*@" +
                "(?:[a-zA-Z0-9-]+\\.)+[a-z" +
                "A-Z]{2,7}$";
        CharSequence inputStr = email;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }
    /**
     * A view id of -1 means the row was never drawn, so there is nothing to clear. Lookup errors
     * are ignored, and the card turns white again.
     */
    public void hideErrorMessage(String key){
        int id = pref.getInt(key+"ViewId",-1);
        if(id!=-1){
            try{
                View view = findViewById(id);
                TextView errorTextView = (TextView)view.findViewById(R.id.errorTextView);
                errorTextView.setVisibility(View.GONE);
                ((CardView) view.findViewById(R.id.cardview)).setCardBackgroundColor(Color.WHITE);
                errorTextView.setText("");
            }catch (Exception e){
            }
        }
    }
    /**
     * Reads an array stored as JSON text under id+"attimagesdraft"; a missing key or bad JSON
     * gives an empty array.
     */
    public JSONArray getAttachedImagesDraft(SharedPreferences pref, String id){
        JSONArray imgArray=new JSONArray();

        try {
            if (!(pref.getString(id+"attimagesdraft", "noValue").matches("noValue"))) {
                imgArray=new JSONArray(pref.getString(id+"attimagesdraft", "noValue"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imgArray;
    }
    /**
     * Shows the message in the row's error text and turns its card red; hideErrorMessage undoes
     * both.
     */
    private void highlightQuestionLayout(View viewItem,String errMsg) {
        TextView errorTextView= (TextView) viewItem.findViewById(R.id.errorTextView);
        errorTextView.setVisibility(View.VISIBLE);
        errorTextView.setText(errMsg);
        ((CardView)viewItem.findViewById(R.id.cardview)).setCardBackgroundColor(Color.RED);
    }
    /**
     * Collects up to three attachment images in slot order. A valid url is kept as it is; a local
     * path is sent as its upload url and also queued in imageData for storeImageData. Missing
     * slots are skipped, so the array may be shorter than three.
     */
    public JSONArray getAttachedImages(SharedPreferences pref, String id){
        JSONArray imgArray=new JSONArray();


        try {
            if (!(pref.getString(id+"attpath1", "noValue").matches("noValue"))&&URLUtil.isValidUrl(pref.getString(id+"attpath1", "noValue"))== false) {
                File f = new File(pref.getString(id+"attpath1", ""));
                imgArray.put(global.getImageUploadUrl(f.getName()));
                imageData.add(pref.getString(id+"attpath1", ""));
            } else if(!(pref.getString(id+"attpath1", "noValue").matches("noValue"))&&URLUtil.isValidUrl(pref.getString(id+"attpath1", "noValue"))== true){
                imgArray.put(pref.getString(id+"attpath1", "noValue"));
            }
            if (!(pref.getString(id+"attpath2", "noValue").matches("noValue"))&&URLUtil.isValidUrl(pref.getString(id+"attpath2", "noValue"))== false) {
                File f = new File(pref.getString(id+"attpath2", ""));
                imgArray.put(global.getImageUploadUrl(f.getName()));
                imageData.add(pref.getString(id+"attpath2", ""));
            } else if(!(pref.getString(id+"attpath2", "noValue").matches("noValue"))&&URLUtil.isValidUrl(pref.getString(id+"attpath2", "noValue"))== true){
                imgArray.put(pref.getString(id+"attpath2", "noValue"));
            }
            if (!(pref.getString(id+"attpath3", "noValue").matches("noValue"))&&URLUtil.isValidUrl(pref.getString(id+"attpath3", "noValue"))== false) {
                File f = new File(pref.getString(id+"attpath3", ""));
                imgArray.put(global.getImageUploadUrl(f.getName()));
                imageData.add(pref.getString(id+"attpath3", ""));
            } else if(!(pref.getString(id+"attpath3", "noValue").matches("noValue"))&&URLUtil.isValidUrl(pref.getString(id+"attpath3", "noValue"))== true){
                imgArray.put(pref.getString(id+"attpath3", "noValue"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imgArray;
    }
    /**
     * Returns the stored comment, or an empty string when there is none.
     */
    public String getAttachedComment(SharedPreferences pref, String id) {
        String comment = "";
        try {
            if (!(pref.getString(id + "attComment", "noValue").matches("noValue"))) {
                comment = pref.getString(id + "attComment", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return comment;
    }

    /**
     * Packs the validated answers into an offline report row with location, cell data, times, user
     * and geofencing, and inserts it, as a new report or as the finished version of the server
     * draft. It returns true only when the insert finishes without an exception.
     */
    public Boolean storeRecord(JSONObject reportObject, String reportValues, String reportTypeId, Activity activity) {

        Boolean reportStored = false;
        String currentUserId = Global.trakdDB.getcurrentuserId();
        if (reportValues != null) {
            try {
                String latitude = "0.0";
                String longitude = "0.0";
                int cid = 0;
                int lac = 0;
                int mnc = 0;
                int mcc = 0;
                if (recordLocation.matches("true")) {
                    latitude = global.getLatitude()+"";
                    longitude = global.getLongitude()+"";
                    try {
                        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                        String networkOperator = tm.getNetworkOperator();
                        if (networkOperator != null) {
                            // The operator string begins with the 3-digit country code, followed
                            // by the network code. For example, "310260" gives mcc 310 and mnc
                            // 260.
                            mcc = Integer.parseInt(networkOperator.substring(0, 3));
                            mnc = Integer.parseInt(networkOperator.substring(3));
                        }

                        // A cell location that is not GSM fails the cast, and the exception leaves
                        // the cell ids at 0.
                        GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
                        cid = location.getCid();
                        lac = location.getLac();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                HashMap<String, String> valuesCV = new HashMap<>();


                valuesCV.put("uid", UUID.randomUUID().toString());
                valuesCV.put("reporttypeid", reporttypeid);
                valuesCV.put("locationcode", locationcode);
                valuesCV.put("locationid", Global.trakdDB.getLocId(locationcode));
                valuesCV.put("customdata", reportValues);
                String temptime = Global.getCurrTimeFormat("dd-MM-yyyy");

                valuesCV.put("time",Global.getCurrTimeFormat(Global.svtimeFormat2));
                valuesCV.put("timeinms",Global.getTimeinMilliseconds(submissionTime,Global.svtimeFormat2));
                valuesCV.put("reportlat", latitude);
                valuesCV.put("reportlng", longitude);
                valuesCV.put("lac", "" + lac);
                valuesCV.put("cid", "" + cid);
                valuesCV.put("mcc", "" + mcc);
                valuesCV.put("mnc", "" + mnc);
                valuesCV.put("txnid",global.getTxnId());
                valuesCV.put("scheduleid",scheduleId);
                valuesCV.put("slotid",slotId);

                valuesCV.put("departmentid",deptId);
                // Anytime checklists use the screen's start time as their scheduled time;
                // scheduled ones convert the slot time.
                if(scheduledOn.equals("anytime")){//anyday
                    valuesCV.put("scheduledOn",submissionTime);
                }else {//schedule
                    valuesCV.put("scheduledOn", global.getscheduleSlottime(scheduledOn));
                }
                valuesCV.put("siteId",siteId);

                //all values for totalTimeTaken
                long totalTimeTakenForAllChecklists=0;
                long startTimeForCurrentTask=0;
                long prevoiusCalcTimeTaken=0;

                //prevoius Calc time
                if(draftObjForolddraft!=null){
                    try {
                        if (draftObjForolddraft.has("calcTimeTaken")) {
                            if (draftObjForolddraft.optString("calcTimeTaken") != null) {
                                prevoiusCalcTimeTaken = Long.parseLong(draftObjForolddraft.optString("calcTimeTaken"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Total time is the draft's earlier time, plus the accumulated time, plus the
                // running stretch. For example, 120000 + 90000 + (1130000 − 1100000) gives 240000
                // ms.
                totalTimeTakenForAllChecklists=Long.parseLong(LastFilledChecklist.getString("checkliststarttime","0"));


                //current task time taken
                startTimeForCurrentTask=Long.parseLong(LastFilledChecklist.getString("timestart","0"));







                long totalTimeTakenForCurrentChecklist=prevoiusCalcTimeTaken+totalTimeTakenForAllChecklists+(Global.getCurrentTimeinMS()-startTimeForCurrentTask);
                valuesCV.put("starttime",""+submissionTime);
                valuesCV.put("calcTimeTaken",""+totalTimeTakenForCurrentChecklist);

                valuesCV.put("userId", currentUserId);
                valuesCV.put("temptime", temptime);

                valuesCV.put("metadata", metadata);
                valuesCV.put("username",Global.getUsernameFromUsermap(currentUserId));
                // onLocation comes from the login preferences, and siteLoc from the site's stored
                // GeoJSON coordinates. With no site location, onLocation is forced to false.
                JSONObject geoLocation=new JSONObject();
                geoLocation.put("onLocation",Global.loginPref.getBoolean("onLocation",false));
                if(siteMap!=null&&siteMap.get("location")!=null&&siteMap.get("location").isEmpty()==false) {
                    geoLocation.put("siteLoc", new JSONObject(siteMap.get("location")).optJSONArray("coordinates"));
                }else{
                    geoLocation.put("onLocation",false);
                }
                valuesCV.put("geoFencing",""+geoLocation);

                // A new draft becomes a new offline report with its schedule type and any document
                // quiz ids. An old draft is inserted with its draft id.
                if (drafttype.equals("new")) {
                    valuesCV.put("scheduletype", scheduleType);
                    // A document quiz's checklist (NewChecklist from DocsViewer) names its attempt.
                    valuesCV.put("documentId", getIntent().getStringExtra("documentId"));
                    valuesCV.put("attemptId", getIntent().getStringExtra("attemptId"));
                    Global.trakdDB.insertOfflinereport(valuesCV, isTwelveAM);
                } else {
                    Global.trakdDB.insertOfflineDraftreport(valuesCV, isTwelveAM, draftid);
                }
                reportStored = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return reportStored;
    }
    /**
     * An attendance checklist is not kept for the sync: its answers go to the server at once as a
     * check-in or check-out ("attendanceType") of the attendance settings whose id is the schedule
     * id. Its pictures and signatures are uploaded by the sync, as for any checklist.
     */
    void submitAttendance() throws JSONException {
        // Time taken is the accumulated time plus the running stretch; unlike storeRecord, no
        // earlier draft time is added.
        long timeTaken = Long.parseLong(LastFilledChecklist.getString("checkliststarttime","0"))
                + (Global.getCurrentTimeinMS() - Long.parseLong(LastFilledChecklist.getString("timestart","0")));
        JSONObject attendance = new SupportMethodsKotlin().createAttendanceRequestQbject(scheduleId, customValues,
                NewChecklistDraft.this, reporttypeid, submissionTime, timeTaken, extras.getInt("attendanceType"));
        // Posted straight to the report submission endpoint; the loading dialog stays up until a
        // callback dismisses it.
        AsyncRequestHandler.getInstance().makeRequest(attendance, Global.formatLink(SyncService.submitReport), NewChecklistDraft.this, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                global.dismissAlertDialog();
                // A rejected attendance shows the server's message and keeps the answers for
                // another try.
                if (!response.optString("status").matches("1")) {
                    Toast.makeText(getApplicationContext(), response.optString("msg"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Media is registered only after the server accepts the attendance, so the sync
                // uploads it.
                if (imageData != null) {
                    storeImageData(imageData);
                }
                if (signaturedata != null) {
                    storeSignatureData(signaturedata);
                }
                Global.StartServiceAccordingly(NewChecklistDraft.this);
                clearCache();
                Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.checklistsubmitted), Global.globalization("Checklist")), Toast.LENGTH_SHORT).show();
                finish();
                Intent n = new Intent(getApplicationContext(), NewDashboard.class);
                n.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(n);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                attendanceFailed(statusCode);
            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String response, Throwable throwable) {
                attendanceFailed(statusCode);
            }
        });
    }

    /**
     * A 401 logs out and wipes local records; any other failure shows a server error toast, and
     * the answers are kept.
     */
    void attendanceFailed(int statusCode) {
        global.dismissAlertDialog();
        if (statusCode == 401) {
            global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials attendance", "New Checklist Draft Page");
            global.deleteAllRecords(getApplicationContext());
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorincontactingserver), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the save-draft request body from the validated answers, location, cell data, time
     * totals and the schema. The body is returned even when a later step throws, and null only
     * when reportValues is null.
     */
    public JSONObject StoreDraftRecord(JSONObject reportObject, String reportValues, String reportTypeId, Activity activity) {

        JSONObject draftReport=null;
        String currentUserId = Global.trakdDB.getcurrentuserId();
        if (reportValues != null) {
            try {
                String latitude = "0.0";
                String longitude = "0.0";
                int cid = 0;
                int lac = 0;
                int mnc = 0;
                int mcc = 0;
                if (recordLocation.matches("true")) {
                    if(isGpsOff==true){
                        latitude = "0.0"+"";
                        longitude = "0.0"+"";
                    }else{
                        latitude = global.getLatitude()+"";
                        longitude = global.getLongitude()+"";
                    }

                    try {
                        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                        String networkOperator = tm.getNetworkOperator();
                        if (networkOperator != null) {
                            mcc = Integer.parseInt(networkOperator.substring(0, 3));
                            mnc = Integer.parseInt(networkOperator.substring(3));
                        }

                        GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
                        cid = location.getCid();
                        lac = location.getLac();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                JSONObject draftData=new JSONObject();
                // a partly filled draft is still returned if a later step fails
                draftReport=draftData;

                draftData.put("apiKey",global.getApikey());
                draftData.put("_id",draftid);
                draftData.put("reportTypeId",reporttypeid);
                draftData.put("locationCode",locationcode);
                draftData.put("locationId",locationid);
                // The answers are parsed back into an array, so they are sent as JSON and not as a
                // quoted string.
                draftData.put("customValues",new JSONArray(reportValues));
                draftData.put("time",Global.getCurrTimeFormat(Global.svtimeFormat2));

                draftData.put("incidentLat", latitude);
                draftData.put("incidentLong", longitude);
                draftData.put("lac", "" + lac);
                draftData.put("cid", "" + cid);
                draftData.put("mcc", "" + mcc);
                draftData.put("mnc", "" + mnc);
                draftData.put("txnid",global.getTxnId());
                draftData.put("scheduleId",scheduleId);
                draftData.put("departmentId",deptId);
                draftData.put("siteId",siteId);

                //all values for totalTimeTaken
                long totalTimeTakenForAllChecklists=0;
                long startTimeForCurrentTask=0;
                long prevoiusCalcTimeTaken=0;
                //if offline drafts then add calcTimeTaken from draft else add new
                if(draftObjForolddraft!=null){
                    prevoiusCalcTimeTaken= Long.parseLong(draftObjForolddraft.optString("calcTimeTaken"));
                }


                totalTimeTakenForAllChecklists=Long.parseLong(LastFilledChecklist.getString("checkliststarttime","0"));

                //current task time taken
                startTimeForCurrentTask=Long.parseLong(LastFilledChecklist.getString("timestart","0"));

                long totalTimeTakenForCurrentChecklist=prevoiusCalcTimeTaken+totalTimeTakenForAllChecklists+(Global.getCurrentTimeinMS()-startTimeForCurrentTask);

                // The total is sent as a number here, while storeRecord stores it as text.
                draftData.put("calcTimeTaken",totalTimeTakenForCurrentChecklist);
                draftData.put("startTime",Global.getCurrTimeFormat(Global.svtimeFormat2));
                draftData.put("deviceTime",Global.getCurrTimeFormat(Global.svtimeFormat2));

                draftData.put("userId", currentUserId);

                draftData.put("metadata", metadata);
                //send the report type schema along with the draft
                Global.trakdDB.getreportobj(reporttypeid);
                // A schema without allowEditingDrafts gets one from isEditable: only "true" allows
                // editing.
                if(reportObj.has("allowEditingDrafts")==false){
                    if(isEditable!=null &&(isEditable.matches("true"))){
                        reportObj.put("allowEditingDrafts",true);
                    }else{
                        reportObj.put("allowEditingDrafts",false);
                    }
                }
                    // Radio and checkbox options and condition answers are rewritten in place as
                    // strings, so the schema sent back holds text values.
                    try {
                        for (int i = 0; i < reportObj.optJSONArray("customValues").length(); i++) {
                            if (reportObj.optJSONArray("customValues").optJSONObject(i).optString("type").matches("radio") || reportObj.optJSONArray("customValues").optJSONObject(i).optString("type").matches("checkbox")) {
                                JSONArray valuesarray = reportObj.optJSONArray("customValues").optJSONObject(i).optJSONArray("values");
                                for (int k = 0; k < valuesarray.length(); k++) {
                                    valuesarray.put(k, valuesarray.optString(k));
                                }
                                reportObj.optJSONArray("customValues").optJSONObject(i).put("values", valuesarray);
                                JSONArray conditonsArray = reportObj.optJSONArray("customValues").optJSONObject(i).optJSONArray("conditions");
                                for (int j = 0; j < conditonsArray.length(); j++) {
                                    JSONArray answersArray = conditonsArray.optJSONObject(j).optJSONArray("answers");
                                    for (int k = 0; k < answersArray.length(); k++) {
                                        answersArray.put(k, answersArray.optString(k));
                                    }
                                    reportObj.optJSONArray("customValues").optJSONObject(i).optJSONArray("conditions").optJSONObject(j).put("answers", answersArray);
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                draftData.put("schemaReportType",reportObj);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return draftReport;
    }


    /**
     * Posts a high-priority notification that opens the login flow in a new task. Request code and
     * notification id are both 690, so each call replaces the previous notification.
     */
    private void NotifyChecklist(java.lang.String header, java.lang.String subject) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = Global.startLoginActivityAccordingly(this);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pi = PendingIntent.getActivity(
                this, 690, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle(header)
                .setContentText(subject)
                .setTicker(subject)
                .setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setContentIntent(pi);
        builder.setSmallIcon(R.drawable.notification_icon);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(getResources().getColor(R.color.myPrimaryColor));
            builder.setSmallIcon(R.drawable.notification_icon);
        }


        builder.setDefaults(
                Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        builder.setContentText(subject);
        builder.setAutoCancel(true);


        nm.notify(690, builder.build());

    }

        /**
         * Shows the thank-you dialog after a reopened checklist is submitted. Its okay button
         * dismisses the dialog and posts loadChecklist, so the same checklist loads again with a
         * new metadata id.
         */
        public void ThankyouDialog(){
            global = new Global(NewChecklistDraft.this);
                Typeface typeface = Typeface.createFromAsset(NewChecklistDraft.this.getAssets(), "FaktSoftPro-Light.ttf");
            final Dialog dialog = new Dialog(NewChecklistDraft.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.thankdialog);
    
    
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView tvschtime=(TextView)dialog.findViewById(R.id.schtime);
            ImageButton imgbtn=(ImageButton)dialog.findViewById(R.id.btnokay);
    
            tvschtime.setTypeface(typeface);
            imgbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
    
                    dialog.dismiss();
                    isDialogClosed=true;
    
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                                                            loadChecklist();

    
                        }
                    }, 0);
    
                }
            });
    
            isDialogClosed=false;
            dialog.show();
    
        }
        /**
         * Asks the server for the previous report of this schedule, slot and location, with no
         * retries and a 5 second timeout. It records which questions carry unresolved flags and
         * the last meter readings, then updates the rows. Without a status of "1" the flag map is
         * reset empty; a 401 logs the user out.
         */
        public void loadPrevReportApi() {

        String locationId = Global.trakdDB.getLocId(locationcode);
        // Reset before the request, so readings from another checklist never show while it is
        // pending.
        Global.PrevMeterMap = new HashMap<String, String>();
        Global.timeofprevreading = "NA";

        JSONObject preobj = new JSONObject();
        try {
            preobj.put("siteId", global.getSiteId());
            preobj.put("apiKey", global.getApikey());
            preobj.put("reportTypeId", reporttypeid);
            preobj.put("scheduleId", scheduleId);
            preobj.put("locationId", locationId);
            preobj.put("slotId", slotId);
            String time = Global.getCurrTimeFormat(Global.svtimeFormat1);
            preobj.put("time", time);
            preobj.put("forFlag", true);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            AsyncHttpClient client = new AsyncHttpClient();
            StringEntity se = new StringEntity(preobj.toString(), "utf-8");
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            client.setMaxRetriesAndTimeout(0, 5000);

            client.post(getApplicationContext(), Global.formatLink(Global.PrevReportDetails), se, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                    String status = response.optString("status");
                    if (status != null) {
                        if (status.matches("1")) {

                            try {



                                JSONArray customValsobjArr =
                                        response.optJSONArray("report").getJSONObject(0).optJSONArray("customValues");

                                JSONObject object = new JSONObject();
                                // The previous report object and flag map are replaced rather than
                                // merged.
                                if (Global.prevRepHashMapFlagInfo != null) {
                                    Global.prevRepHashMapFlagInfo.clear();
                                    Global.prevRepHashMapFlagInfo = null;
                                }
                                if (Global.prevRepObj != null) {
                                    Global.prevRepObj = null;
                                }
                                Global.prevRepHashMapFlagInfo = new HashMap<>();
                                Global.prevRepObj = response.optJSONArray("report").getJSONObject(0);

                                for (int k = 0; k < customValsobjArr.length(); k++) {
                                    try {

                                               if(customValsobjArr.optJSONObject(k).optJSONArray("flagValues") != null && customValsobjArr.optJSONObject(k).optJSONArray("flagValues").length()>0) {
                                                // A question's flag values are recorded unless its
                                                // flagInfo exists with status "2".
                                                if(!customValsobjArr.optJSONObject(k).has("flagInfo") || !customValsobjArr.optJSONObject(k).optJSONObject("flagInfo").has("status") || (customValsobjArr.optJSONObject(k).optJSONObject("flagInfo")!=null && !customValsobjArr.optJSONObject(k).optJSONObject("flagInfo").optString("status").matches("2"))) {
                                                   Global.prevRepHashMapFlagInfo.put(customValsobjArr.getJSONObject(k).optString("_id"), customValsobjArr.optJSONObject(k).optJSONArray("flagValues"));
                                               }

                                            }


                                        // Meter readings with a value are stored with the report's
                                        // time. An empty value keeps the time only, which starts
                                        // at "NA" and is never null here.
                                        if (customValsobjArr.optJSONObject(k).optString("type").equals("meterReading")) {

                                            if (customValsobjArr.optJSONObject(k).optString("value").isEmpty()) {

                                                if (Global.timeofprevreading == null) {
                                                    Global.timeofprevreading = "";
                                                }
                                            } else {

                                                Global.PrevMeterMap.put(customValsobjArr.optJSONObject(k).optString("_id"), customValsobjArr.optJSONObject(k).optString("value"));
                                                Global.timeofprevreading = response.optJSONArray("report").getJSONObject(0).optString("time");
                                            }
                                        }

                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }

                                updateFlagsMeterReadingView();

                            }catch (JSONException e1) {

                                e1.printStackTrace();
                            }
                        } else {

                            if (Global.prevRepObj != null) {
                                Global.prevRepObj = null;
                            }




                            if (Global.prevRepHashMapFlagInfo != null) {
                                Global.prevRepHashMapFlagInfo.clear();
                                Global.prevRepHashMapFlagInfo = null;
                            }
                            Global.prevRepHashMapFlagInfo = new HashMap<>();

                        }

                    }



                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, java.lang.Throwable throwable, JSONObject response) {
                    if (statusCode == 401) {
                        global.addAnalytics("Logout", NewChecklistDraft.this, "Previous meter reading  Unauthorized credentials","New Checklist draft page");



                        global.deleteAllRecords(NewChecklistDraft.this.getApplicationContext());
                    }

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
        /**
         * For each question whose row has been drawn (a view id other than -100), shows the flag
         * panel if the previous report flagged it and fills in the previous meter reading and its
         * time. Rows not drawn yet are skipped.
         */
        public void updateFlagsMeterReadingView(){
            if (Global.prevRepHashMapFlagInfo != null) {

                if(customValArr!=null) {


                    int len = customValArr.length();
                    for (int k = 0; k < len; k++) {
                        if (Global.prevRepHashMapFlagInfo.containsKey(customValArr.optJSONObject(k).optString("_id"))) {
                            try {
                                int flagInfoOfPreviousCount = pref.getInt(customValArr.optJSONObject(k).optString("_id")+"ViewId", -100);
                                if(flagInfoOfPreviousCount!=-100) {
                                    View vi=findViewById(flagInfoOfPreviousCount);
                                    RelativeLayout flagInfolayout = (RelativeLayout) vi.findViewById(R.id.flagInfolayout);
                                    flagInfolayout.setVisibility(View.VISIBLE);
                                }


                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }

                        }

                        if (Global.PrevMeterMap != null) {

                            if (Global.PrevMeterMap.containsKey(customValArr.optJSONObject(k).optString("_id"))) {

                                int prevmeterreadingcount = pref.getInt(customValArr.optJSONObject(k).optString("_id")+"ViewId", -100);
                                if(prevmeterreadingcount!=-100) {

                                    try {
                                        View view = findViewById(prevmeterreadingcount);
                                        ((TextView) view.findViewById(com.pazoinc.app.R.id.readingvalue)).setText(Global.PrevMeterMap.get(customValArr.optJSONObject(k).optString("_id")));

                                        ((TextView) view.findViewById(R.id.tventereddate)).setText(global.TimetagforPrevValue(Global.timeofprevreading));


                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }

                            }


                        }



                    }

                }

            }

        }
        /**
         * Discard is shown only for old drafts. Collapse and expand are shown only when the schema
         * has groups: collapse while the stored view is "expand", which is the default, and expand
         * otherwise.
         */
        public boolean onPrepareOptionsMenu(Menu menu)
        {


            menu.findItem(R.id.action_discard_draft).setVisible(true);
            if (drafttype.equals("old"))
            {

                menu.findItem(R.id.action_discard_draft).setVisible(true);
            } else
            {
                menu.findItem(R.id.action_discard_draft).setVisible(false);
            }

            if (reportObj != null && reportObj.optJSONArray("fieldGroups") != null && reportObj.optJSONArray("fieldGroups").length() > 0) {

                if (Global.loginPref.getString("groupview", "expand").equals("expand")) {
                    menu.findItem(R.id.action_collapse).setVisible(true);
                    menu.findItem(R.id.action_expand).setVisible(false);

                } else {
                    menu.findItem(R.id.action_collapse).setVisible(false);
                    menu.findItem(R.id.action_expand).setVisible(true);

                }

            } else {
                menu.findItem(R.id.action_collapse).setVisible(false);
                menu.findItem(R.id.action_expand).setVisible(false);

            }

            return super.onPrepareOptionsMenu(menu);
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            getMenuInflater().inflate(R.menu.menu_discard, menu);


            return super.onCreateOptionsMenu(menu);
        }

    /**
     * Asks the server to discard this draft. On status "1" the dashboard replaces this task;
     * otherwise a toast and an analytics event are shown. The local answer file is not deleted
     * here. A 401 logs out and wipes local records.
     */
    public void DiscarddraftApi(){
            JSONObject obj=new JSONObject();
            try {
                obj.put("draftId",draftid);
                String atm=Global.getCurrTimeFormat(Global.svtimeFormat2);
                obj.put("time",atm);
                obj.put("siteId",siteId);
                obj.put("apiKey",global.getApikey());

            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            global.loadDialog(NewChecklistDraft.this, false);
            global.changeDialog("Discarding draft, Please wait...");
            String apio=global.getApikey();
            String dtatm=Global.getCurrTimeFormat(Global.svtimeFormat2);
            // When apiKey is "no" no request is sent, and the loading dialog opened above stays
            // up.
            if(!apio.equals("no")) {
                AsyncRequestHandler.getInstance().makeRequest(obj, Global.formatLink(Global.Discarddraft), NewChecklistDraft.this, new RequestListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        try {
                            global.dismissAlertDialog();
                        } catch (Exception e) {
                        }

                        String status = response.optString("status");
                        if (status != null) {
                            if (status.matches("1")) {

                                NewChecklistDraft.this.finish();
                                Intent intent = new Intent(getApplicationContext(), NewDashboard.class);
                                intent.putExtra("processScheduleCount", "yes");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                NewChecklistDraft.this.startActivity(intent);
                                NewChecklistDraft.this.overridePendingTransition(R.anim.closefrom, R.anim.closeto);


                            } else {

                                Toast.makeText(NewChecklistDraft.this, "Could not discard draft", Toast.LENGTH_SHORT).show();
                                global.addAnalytics("DraftSaveError", NewChecklistDraft.this, "Discard Draft status 0 " + response.optString("message"), "New Checklist draft page");


                            }
                        }


                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, final JSONObject res) {
                        try {
                            Toast.makeText(NewChecklistDraft.this, "Could not discard draft", Toast.LENGTH_SHORT).show();
                            global.dismissAlertDialog();
                        } catch (Exception e) {
                        }

                        if (statusCode == 401) {

                            try {


                                global.addAnalytics("Logout", NewChecklistDraft.this, "401 Unauthorized Credentials Discard draft ", "New Checklist draft page");

                                global.deleteAllRecords(NewChecklistDraft.this.getApplicationContext());


                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }

                        } else {
                            global.addAnalytics("DraftSaveError", NewChecklistDraft.this, statusCode + " discard draft", "New Checklist draft page");

                        }
                    }

                    @Override
                    public void onFailureThrowable(int statusCode, Header[] headers, String responseString, Throwable throwable) {


                        try {
                            Toast.makeText(NewChecklistDraft.this, "Could not discard draft", Toast.LENGTH_SHORT).show();

                            global.dismissAlertDialog();
                        } catch (Exception e) {
                        }

                        if (statusCode == 401) {

                            try {


                                global.addAnalytics("Logout", NewChecklistDraft.this, "401 Unauthorized Credentials Discard draft ", "New Checklist draft page");

                                global.deleteAllRecords(NewChecklistDraft.this.getApplicationContext());


                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }

                        } else {
                            global.addAnalytics("DraftSaveError", NewChecklistDraft.this, statusCode + " discard draft", "New Checklist draft page");

                        }

                    }
                });
            }
        }
        /**
         * Ends this checklist's local state: deletes the answer file, resets both time counters
         * and clears the previous readings, flags and global ids. Each exit path that completes or
         * abandons the checklist calls it.
         */
        public void clearCache(){
            try {


                global.deleteSharedPref(reporttypeid+locationcode+slotId+draftid);
                SharedPreferences.Editor siteprefsclr = LastFilledChecklist.edit();
                siteprefsclr.putString("checkliststarttime", "0");
                siteprefsclr.putString("timestart", "0");
                siteprefsclr.commit();
                if (Global.PrevMeterMap != null) {
                    Global.PrevMeterMap.clear();
                }

                Global.prevRepHashMapFlagInfo = null;
                Global.repScheduleId = null;

                Global.reporttypeissueid = null;
                Global.reportfieldid = null;
                Global.fieldidOffilledIds = null;
                Global.isEditable = null;



            }catch (Exception e){
                e.printStackTrace();
            }

        }
        /**
         * Scrolls to the last question in list order that has any stored answer, checking path1
         * for media and signatures, the string set for scans, Pos for radio and the bare id for
         * other types.
         */
        public void navigateToLastAnsweredQuestion(){

            try{

                int len= Global.checklistQuestionCopy.length();
                String ans;
                String lastviewId=null;

                for(int k=0;k<len;k++){

                    JSONObject obj = Global.checklistQuestionCopy.optJSONObject(k);
                    String type=obj.optString("type");
                    String id=obj.optString("_id");

                    if(type.matches("video")||type.matches("picture")||type.matches("signature")) {

                        ans = pref.getString(id + "path1", "NotSaved");
                        if (ans.matches("NotSaved")) {

                        } else {
                            lastviewId = id;
                        }
                    }
                    else{
                        if(type.matches("scanCode")) {
                            Set<String> scanAnswers = pref.getStringSet(id, new LinkedHashSet<String>());
                            if (scanAnswers.size() > 0) {
                                lastviewId = id;
                            } else {

                            }
                        }
                        else {
                            if(type.matches("radio")) {
                                ans = pref.getString(id + "Pos", "noValue");
                            }
                            else {
                                ans = pref.getString(id, "noValue");
                            }
                            if (ans.matches("noValue")) {

                            } else {
                                lastviewId = id;

                            }


                        }
                    }

                }
                if(lastviewId!=null) {


                    int viewId1 = pref.getInt(lastviewId + "ViewId", 0);

                    final View viewToScroll = findViewById(viewId1);
                    viewToScroll.getParent().requestChildFocus(viewToScroll,viewToScroll);


                }}catch (Exception e){
                e.printStackTrace();
            }


        }
        /**
         * Walks the content view and clears focus from every EditText.
         */
        private void clearEditTextFocus() {

            // Clear focus from anything that is holding onto it
            try {
                View currentFocus = getWindow().getDecorView().findViewById(android.R.id.content);
                clearFocusRecursive(currentFocus);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        /**
         * Recurses into view groups, and only EditText leaves lose focus.
         */
        private void clearFocusRecursive(View v) {
            try {
                if (v instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) v;
                    for (int i = 0; i < group.getChildCount(); i++) {
                        clearFocusRecursive(group.getChildAt(i));
                    }
                } else if (v instanceof EditText) {
                    v.clearFocus();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }


    /**
     * LocationTracker has already stored the fix in the "Traking" preferences, which is where
     * this screen reads it.
     */
    @Override
    public void onLocationDetected(Location location) {
    }
}
