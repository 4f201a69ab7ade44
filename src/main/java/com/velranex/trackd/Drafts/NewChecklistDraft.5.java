package com.velranex.trackd.Drafts;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.Interface.DialogCallbacksInterface;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.LambdaDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

public class NewChecklistDraft extends AppCompatActivity {
    String reporttypeid, slotId, scheduleId, deptId;
    ProgressBar mLoadingView;
    LinearLayout ll_savebut;
    ScrollView scrollView;
    SharedPreferences LastFilledChecklist, pref;
    String draftid;
    Bundle extras;
    ArrayList<String> imageData = new ArrayList<>();

    String locationcode = "";

    JSONArray customValArr;
    boolean fromnotification;
    JSONArray fieldGroupArr;
    Boolean expandGroupsClicked, collapseGroupsClicked;

    public void storeImageData(ArrayList<String> imageData) {
        // The same map is reused for every file, and each pass overwrites all of its keys.
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < imageData.size(); i++) {
            if (imageData.get(i) != null && !imageData.get(i).isEmpty() && !imageData.get(i).matches("nil")) {
                File f = null;
                if (!imageData.get(i).contains("https://")) {
                    f = new File(imageData.get(i));
                    // File names are split on "_". If the first part is "to", the capture time in
                    // milliseconds is the fifth part, otherwise it is the third. For example,
                    // "img_a_5000" gives 5000.
                    List l = Arrays.asList(f.getName().split("_"));
                    map.put("mediafile", imageData.get(i));
                    map.put("schedule", schedule);
                    map.put("checklist", checklist);
                    map.put("department", department);
                    map.put("site", siteMap.get("name"));
                    if (imageData.get(i).contains("img_")) {
                        if (((String) l.get(0)).matches("to"))
                            map.put("time", global.convertMilliseconsDateTime(Long.parseLong((String) l.get(4))));
                        else
                            map.put("time", global.convertMilliseconsDateTime(Long.parseLong((String) l.get(2))));
                    } else
                        map.put("time", global.convertMilliseconsDateTime(Global.getCurrDateinMillis()));
                    map.put("status", "0");
                    // Every file saved during one load shares the `metadata` id that loadChecklist
                    // generates.
                    Global.trakdDB.insertMediawithMetaData(map,metadata,blankimagevalueMap.get(imageData.get(i)));
                }
            }
        }
    }

    public void storeSignatureData(ArrayList<String> sigData) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < sigData.size(); i++) {
            // Unlike storeImageData, there is no null or empty check here, and only the file path
            // is stored.
            if (!sigData.get(i).matches("nil")) {
                map.put("mediafile", sigData.get(i));
                Global.trakdDB.insertMedia(map);
            }
        }
    }

    String metadata;
    String checklist;
    HashMap<String, String> siteMap, blankimagevalueMap;
    Global global;
    String schedule, department;


    @Override
    protected void onResume() {
        super.onResume();
        Log.i("lifecyute","onresume");
        Global.setAppStateForeground(NewChecklistDraft.this);
        if (LastFilledChecklist != null) {
            // This only stamps a start when none is running, so a repeated onResume does not
            // restart the current visit.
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

    @Override
    protected void onPause() {
        super.onPause();
        clearEditTextFocus();
        Global.setAppStateBackground(NewChecklistDraft.this);
        if (LastFilledChecklist != null) {
            // A "timestart" of "0" means no visit is being timed, so time is only added after
            // onResume has stamped a start.
            if (!LastFilledChecklist.getString("timestart", "0").equals("0")) {
                try {
                    // Despite its name, "checkliststarttime" holds the total time spent so far,
                    // while "timestart" marks when the current visit began. For example, a total
                    // of 60000, a start of 1000 and a current time of 31000 give a new total of
                    // 90000.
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

    public void loadChecklist()
    {
        metadata = UUID.randomUUID().toString();
        try{
            // A null array moves on to loading, and only an empty, non-null one closes the screen.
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
                        // The preferences file name joins the ids and the draft id. With no draft,
                        // draftid is "", so the name is reporttypeid+locationcode+slotId.
                        pref = getSharedPreferences(reporttypeid+locationcode+slotId+draftid, 0);
                        loadSingleDraftApi();
                    }else{
                        draftid = "";
                     pref = getSharedPreferences(reporttypeid+locationcode+slotId+draftid, 0);

                        populateChecklist();

                    }

                    // Previous report data is requested whether or not a draft was loaded.
                    loadPrevReportApi();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void loadProgressBar() {
        // Views are hidden through alpha, so they keep their place in the layout while loading.
        scrollView.setAlpha((float) 0);
        mLoadingView.setAlpha(1);
        ll_savebut.setAlpha(0);
    }

    public void showChecklistData() {
        Global.draftdeptId=deptId;
        HashMap<String,String> PermDepts = Global.trakdDB.getCurrentUserPermDeptsnew(Global.getSiteIdnew(), Global.loginPref.getString("userid",""));
        // Site admins and viewers are never treated as field users in this department.
        if(Global.loginPref.getString("usertype","").matches("siteadmin") || Global.loginPref.getString("usertype","").matches("viewer"))
        {
            Global.isFieldUserInChecklistDept = false;
        }
        else {
            if(Global.loginPref.getString("usertype","").matches("siteadminfielduser"))
            {
                // Both field user types need this department listed in their permissions, or
                // access to all departments.
                if(PermDepts.get("departments").toString().contains(deptId) || PermDepts.get("alldeptaccess").toString().matches("true"))
                {
                    Global.isFieldUserInChecklistDept = true;
                }
                else {
                    Global.isFieldUserInChecklistDept = false;
                }
            }
            else if(Global.loginPref.getString("usertype","").matches("fieldviewer"))
            {
                if(PermDepts.get("departments").toString().contains(deptId) || PermDepts.get("alldeptaccess").toString().matches("true"))
                {
                    Global.isFieldUserInChecklistDept = true;
                }
                else {
                    Global.isFieldUserInChecklistDept = false;
                }
            }
            else {
                // Any other user type counts as a field user here.
                Global.isFieldUserInChecklistDept = true;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_collapse:
                expandGroupsClicked=false;
                collapseGroupsClicked=true;
                // A null group array passes this check and the checklist is still rebuilt.
                if(fieldGroupArr!=null && fieldGroupArr.length()==0){
                    Toast.makeText(NewChecklistDraft.this, "No Groups found", Toast.LENGTH_SHORT).show();
                    return true;
                }
                // Both the stored and the static open and closed group sets are cleared, so the
                // chosen expand or collapse mode applies to every group.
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
            case R.id.action_cancel:
                goBack();
                // Unlike the other actions, this falls through to the superclass handler after
                // showing the dialog.
                break;
            case R.id.action_discard_draft:
                // Discarding needs the network because the draft is removed through
                // DiscarddraftApi.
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
                            // When opened from a notification, the dashboard is started so the
                            // user does not leave the app on finish.
                            if (fromnotification) {
                                finish();
                                Intent dashboard = new Intent(NewChecklistDraft.this, NewDashboard.class);
                                startActivity(dashboard);
                            } else {
                                finish();
                                // These globals are only cleared on the normal back path.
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The value 1 marks the screen as recreated. A missing key reads as 0, which sets
        // fromSelect to "true".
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
}
