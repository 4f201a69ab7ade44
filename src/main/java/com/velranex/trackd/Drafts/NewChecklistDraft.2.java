package com.velranex.trackd.Drafts;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.Activities.Splash;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.reports.ChecklistinfoActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for filling in a checklist from a schedule. It can either submit the answers to the local
 * database for syncing or save them as a server-side draft. Launch extras must include scheduleId,
 * deptId and reportTypeId; if any is missing, the event is logged and the screen is closed.
 */
public class NewChecklistDraft extends AppCompatActivity{

    SharedPreferences LastFilledChecklist;
    String schedule,checklist,department;
    TextView title;

    String drafttype,reporttypeid,slotId,scheduleId,deptId,locationid, scheduledOn,scheduleType;
    boolean fromnotification;
    Global global;
    JSONArray customValArr,fieldGroupArr;
    private LinearLayout rowContainer;
    ArrayList<String> imageData = new ArrayList<String>();
    ArrayList<String> signaturedata = new ArrayList<String>();
    ProgressBar mLoadingView;
    String AttachCOmmentTag,isEditable;
    Tracker tracker;
    GoogleAnalytics analytics;

    TextView tv_liveScoreValue,tv_liveScoreLabel;
    private LinearLayout ll_totalScore;
    private Button btnSubmit;
    LinearLayout ll_savebut;
    private Button savedraft;
    ScrollView scrollView;
    Bundle extras;
    String Reopen;
    String submissionTime;
    DraftsFieldPopulator draftfieldpopulate;   //Populate values for draft
    HashMap<String,String> blankimagevalueMap,siteMap;
    Toolbar toolbar;
    ImageView infoIcon;
    String locationcode = "";
    JSONObject reportObj = null;
    private String customValues;
    String isTwelveAM;
    String siteId;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_checklist_draft);
        // Scroll and editability state are static, so they are reset for every new checklist
        // screen.
        Global.isDraftScrolled = false;
        global = new Global(getApplicationContext());
        Global.isEditable = "false";
        siteId = global.getSiteId();

        analytics = GoogleAnalytics.getInstance(getApplicationContext());
        tracker = analytics.newTracker("UA-XXXXXXXX-X");

        draftfieldpopulate = new DraftsFieldPopulator(this); //populate draft values
        // The live scores, group scores, copied question and field-group arrays and copy counters
        // are static. They are recreated here so values from a previously opened checklist never
        // leak into this one. The group copy counter starts at 1.
        Global.checklistLiveScore = new HashMap<>();
        Global.checklistLiveQuestionScore = new HashMap<>();
        Global.checklistGroupScore = new HashMap<>();
        Global.checklistQuestionCopy = new JSONArray();
        Global.checklistFieldGroupArrCopy = new JSONArray();
        Global.groupIdWithQuesMap = new HashMap<>();
        Global.groupIdWithCopiedCount = new HashMap<>();
        Global.copiedGroupCount = 1;

        try{
            // Throws when there are no extras or no "fromnotification" key. The exception is
            // swallowed, so fromnotification stays false unless the value is exactly "true".
            if(getIntent().getExtras().getString("fromnotification").equals("true")){
                fromnotification = true;
            }
        }catch (Exception exs){

        }

        // Prefix for comments attached to answers, starting on a new line with the logged-in
        // user's name.
        AttachCOmmentTag = "\n"+Global.trakdDB.getUsersname(Global.loginPref.getString("userid", ""))+" saved this answer on";

        // An API key of "no" means the user is not set up, so Splash is started in a fresh task
        // with the back stack cleared.
        if(global.getApikey().equals("no")){
            Intent i = new Intent(this, Splash.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            overridePendingTransition(R.anim.closefrom,R.anim.closeto);
        }

        blankimagevalueMap = new HashMap<String,String>();
        JSONObject params = new JSONObject();

        // A recreated activity that saved loadOldChecklist == 1 is marked as not coming from the
        // selection list. Every fresh launch is marked as coming from it.
        if(savedInstanceState!=null && savedInstanceState.getInt("loadOldChecklist") == 1){
            Global.fromSelect = "false";
        }else{
            Global.fromSelect = "true";
        }

        extras = getIntent().getExtras();
        if(extras.getString("isEditable")!=null){
            isEditable = extras.getString("isEditable");
        }
        // Any non-null "scheduletype" extra sets the type to "1", whatever its value.
        if(extras.getString("scheduletype")!=null){
            scheduleType = "1";
        }
        Reopen = extras.getString("reOpen");
        drafttype = extras.getString("drafttype");
        // scheduledOn must be absent, empty, "anytime" or a number of epoch milliseconds.
        // Prefixing with "" turns a missing extra into the text "null", which the first test
        // catches. Any other text makes Long.parseLong throw.
        if(!(""+extras.getString("scheduledOn")).equals("null") && !("" +extras.getString("scheduledOn")).isEmpty() && !extras.getString("scheduledOn").equals("anytime")){
            scheduledOn = ""+extras.getString("scheduledOn");
            Date date = new Date(Long.parseLong(scheduledOn));
            Log.i("scheNewChecklistDraft", "" + new SimpleDateFormat("yyyy-MM-dd hh:mm a").format(date));
        }else{
            // Every unscheduled case is stored as the single value "anytime".
            scheduledOn = "anytime";
        }
        submissionTime = Global.getCurrTimeFormat(Global.svtimeFormat2);

        // Defaults to "false" so the later Reopen.equals("true") check always has a value to test.
        if(Reopen == null){
            Reopen = "false";
        }
        // A location checklist launched without a location code is closed.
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
        }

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
        }
        // A slot extra is stored and sent only when scheduleType is "0". For scheduleType "1" with
        // no slot, slotId is deliberately null. Every other combination is logged as missing slot
        // info and the screen is closed.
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
        }
        if(siteId!=null&&siteId.matches("no")){
            global.addAnalytics("NewChecklistDraft",getApplicationContext(),"Site Info Missing","Logout");
            super.onBackPressed();
        }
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
        }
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
        }
        // Normalises the extra to exactly "true" or "false"; anything other than "true" counts as
        // false.
        isTwelveAM = extras.getString("isTwelveAM");
        if(isTwelveAM!=null&&isTwelveAM.equals("true")){
            isTwelveAM = "true";
        }else{
            isTwelveAM = "false";
        }



        toolbar = (Toolbar) findViewById(R.id.toolbar_alt);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        scrollView = (ScrollView)findViewById(R.id.scrollView);
        mLoadingView = (ProgressBar)findViewById(R.id.loading_spinner);
        btnSubmit = (Button)findViewById(R.id.btnsubmit);
        savedraft =(Button)findViewById(R.id.savedraft);
        infoIcon = (ImageView)findViewById(R.id.im_checklistinfoIcon);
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
        // The live score row stays hidden until something makes it visible.
        ll_totalScore.setVisibility(View.GONE);

        savedraft.setText(String.format(getResources().getString(R.string.savedrafts),Global.globalization("Draft")));


        title.setTypeface(global.typefacebold);

        rowContainer = (LinearLayout)findViewById(R.id.rowcontainer);


        // Schedule, checklist, department and site names are read from the local database before
        // loadChecklist is called.
        HashMap<String,String> schedulemap = Global.trakdDB.getScheduleInfo(scheduleId);
        schedule  = schedulemap.get("schedulename");
        checklist = schedulemap.get("reportname");
        department = Global.trakdDB.getDepartmentname(deptId);
        siteMap = Global.trakdDB.getSitebyId(siteId);
        LastFilledChecklist = getSharedPreferences("Draft", Context.MODE_PRIVATE);
        loadChecklist();

        infoIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flag raised before opening the checklist info screen, which receives the same
                // schedule and report type.
                Global.goingToAttachment = true;
                Intent intent = new Intent(NewChecklistDraft.this, ChecklistinfoActivity.class);
                intent.putExtra("scheduleId", scheduleId);
                intent.putExtra("reportTypeId", reporttypeid);
                startActivity(intent);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        });

        RelativeLayout rellisten = (RelativeLayout)toolbar.findViewById(R.id.rellaylistener);

        // Leaving through the toolbar drops the camera preferences and static field state kept for
        // this checklist, so the next checklist starts without them.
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


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Fresh lists for every submit, so images and signatures from an earlier
                    // attempt are not stored again.
                    imageData = new ArrayList<String>();
                    signaturedata = new ArrayList<String>();

                    global.loadDialog(NewChecklistDraft.this,false);
                    global.changeDialog("Submitting Checklist.. Please wait");

                    // Answers are read from the Global copies, which hold the questions including
                    // copied groups.
                    customValArr = Global.checklistQuestionCopy;
                    fieldGroupArr = Global.checklistFieldGroupArrCopy;
                    getFilledCustomValues(customValArr,reporttypeid,"submit");
                    // customValues stays null when no answers were produced, and then only the
                    // progress dialog is closed.
                    if(customValues!=null){
                        boolean status = storeRecord(reportObj,customValues,reporttypeid,NewChecklistDraft.this);
                        if(status){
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

                            if (imageData != null) {
                                // Image and signature paths are stored only after storeRecord
                                // succeeds, so they belong to a saved record.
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
                                if (media.size() != 0) {
                                    if (contents.length > 0) {
                                        for (int k = 0; k < contents.length; k++) {
                                            String absolutepath = contents[k].getAbsolutePath();
                                            Boolean caught = false;
                                            for (int ms = 0; ms < media.size(); ms++) {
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
                                clearCache();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            Global.reporttypeissueid = null;
                            Global.reportfieldid = null;
                            Global.StartVideoServiceAccordingly(NewChecklistDraft.this);
                            // Online, the sync service is started straight away. Offline, the
                            // record stays in the app database and a notification shows how many
                            // checklists are waiting to sync.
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
                            // A reopened checklist stays on this screen and shows the thank-you
                            // dialog. Otherwise, after a 2000 ms delay, the dashboard opens with a
                            // cleared task and is asked to recount schedules.
                            if (Reopen.equals("true")) {
                                global.dismissAlertDialog();
                                ThankyouDialog();
                            } else {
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
                            global.dismissAlertDialog();
                            Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.checklistnotsubmitted), Global.globalization("Draft")), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        global.dismissAlertDialog();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        savedraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Saving a draft goes to the server, so it is refused up front when offline.
                    // The check is repeated before the API call because the connection can drop
                    // while the answers are collected.
                    if(!global.isNetworkAvailable()){
                        Toast.makeText(NewChecklistDraft.this,"No network available, Please connect to internet",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    global.loadDialog(NewChecklistDraft.this,false);
                    global.changeDialog("Submitting Draft...");

                    JSONObject params = new JSONObject();
                    // Fresh lists for every attempt, so media paths from an earlier tap are not
                    // stored twice.
                    imageData = new ArrayList<String>();
                    signaturedata = new ArrayList<String>();
                    customValArr = Global.checklistQuestionCopy;
                    fieldGroupArr = Global.checklistFieldGroupArrCopy;
                    getFilledCustomValues(customValArr,reporttypeid,"draft");
                    if(customValues!=null){
                        JSONObject jsonparams = StoreDraftRecord(reportObj,customValues,reporttypeid, NewChecklistDraft.this);
                        // A null or empty result from StoreDraftRecord counts as a failed save.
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
                            global.addAnalytics("SaveDraft", NewChecklistDraft.this,"Saving Draft APi",""+jsparams);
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

                            if(global.isNetworkAvailable()){
                                Log.i("DraftParams",""+jsonparams);
                                // The draft payload is marked as a draft submit and tagged with
                                // the app version before it is sent.
                                jsonparams.put("isDraftSubmit","true");
                                jsonparams.put("appVersion",getVersionName());
                                SavedraftApi(jsonparams);
                            }else{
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

        // The "Draft" preferences remember which checklist was opened last, keyed by
        // reporttypeid+locationcode+slotId. Java string concatenation turns a null part into the
        // text "null", so reporttypeid "12" with an empty location code and no slot gives the key
        // "12null". Reopening the same checklist only restarts the timer. Opening a different one
        // goes to the else branch.
        if(LastFilledChecklist.getString("LastSaved","0").equals(reporttypeid+locationcode+slotId)){
            SharedPreferences.Editor ed = LastFilledChecklist.edit();
            ed.putString("timestart",""+Global.getCurrTimeinMillisecs()).commit();
            ed.commit();
        }else{
            // Previous meter readings belong to another checklist, so they are cleared before this
            // one starts.
            if(Global.PrevMeterMap!=null){
                Global.PrevMeterMap.clear();
            }
            // Removes the shared preferences stored under the previous checklist's key, so its
            // saved state is not applied to this one. "nil" is used when no key has been saved
            // yet.
            global.deleteSharedPref(LastFilledChecklist.getString("LastSaved","nil"));
            SharedPreferences.Editor ed = LastFilledChecklist.edit();
            // Records this checklist as the last one opened, restarts the timer, zeroes the
            // checklist start time and clears the meter flag. The next open of the same key then
            // takes the branch above.
            ed.putString("LastSaved",reporttypeid+locationcode+slotId);
            ed.putString("timestart",""+Global.getCurrTimeinMillisecs()).commit();
            ed.putString("checkliststarttime","0").commit();
            ed.putBoolean("hasMeter",false);
            ed.commit();
        }



    }

}
