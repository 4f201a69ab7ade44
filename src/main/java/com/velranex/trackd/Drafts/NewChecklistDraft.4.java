package com.velranex.trackd.Drafts;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.velranex.trackd.R;
import com.velranex.trackd.Realm.RealmInitialiser;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;
import com.velranex.trackd.Support.SupportMethodsKotlin;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that shows a checklist draft. Answers are passed to the field views through
 * SharedPreferences keys that are derived from each field's _id.
 */
public class NewChecklistDraft extends AppCompatActivity {
    SharedPreferences pref;
    String deptId,scheduleId,reporttypeid,slotId,locationcode="";
    Global global;
    LinearLayout ll_savebut;
    private LinearLayout rowContainer;
    JSONArray customValArr,fieldGroupArr;
    JSONObject reportObj=null;
     JSONObject draftObjForolddraft;
    ScrollView scrollView;
    ProgressBar mLoadingView;
     HashMap<String,String> draftvalues;
     DraftsFieldPopulator draftfieldpopulate;
      TextView title;
        String recordLocation;
        String drafttype;
        Boolean expandGroupsClicked;
        String draftid;
    String isEditable;
    Set<String> fieldidOffilled;

    /**
     * Picks where the questions come from, loads any saved answers into pref, then builds the form
     * on a background thread. Every call resets the filled-id sets, both here and in Global.
     */
    public void populateChecklist(){
        draftvalues = new HashMap<>();
        fieldidOffilled = new HashSet<String>();
        Global.fieldidOffilledIds=new HashSet<String>();

        // The saved draft is reloaded only when this is an old draft and we are not returning from
        // an attachment or a child activity. A read-only draft (isEditable "false") is reloaded in
        // every case.
        if(draftObjForolddraft!=null && drafttype.equals("old") && (!Global.goingToAttachment || (Global.goingToAttachment && isEditable.matches("false"))) && (!Global.openingNewActivityFromChecklist || (Global.openingNewActivityFromChecklist && isEditable.matches("false")))){
            reportObj = draftObjForolddraft.optJSONObject("schemaReportType");
            checkForLiveScoring(reportObj);
            JSONArray draftvals = new JSONArray();
            draftvals=draftObjForolddraft.optJSONArray("customValues");
            JSONArray customVals = new JSONArray();
            customVals =reportObj.optJSONArray("customValues");
            // The question copy is written only once. While a copy is stored, it is kept and the
            // draft's questions are not rebuilt.
            if(pref.getString("checklistQuestionCopy","").equals("")) {

                JSONArray checklistquestions = new JSONArray();
                if (customVals!=null && customVals.length() > 0) {
                    SupportMethods.updateDraftAnsweredWithIdMap(draftvals);
                    SupportMethods.updateGroupIdQuesMap(customVals);
                    JSONArray questionArr = SupportMethods.createQuestionObjectArr(customVals,draftvals,reportObj.optJSONArray("fieldGroups"));
                    checklistquestions = new SupportMethodsKotlin().createQuestionListFromDraftApi(questionArr,draftvals);
                }

                // If no question list could be built, the report's raw customValues are stored as
                // the copy instead.
                if(checklistquestions!=null && checklistquestions.length()>0)
                    pref.edit().putString("checklistQuestionCopy",checklistquestions.toString()).commit();
                else
                    pref.edit().putString("checklistQuestionCopy",customVals.toString()).commit();

                pref.edit().putString("checklistFieldGroupArrCopy",reportObj.optJSONArray("fieldGroups").toString()).commit();

            }

            for (int t = 0; t < draftvals.length(); t++) {
                try {
                    // A value counts as filled only when it is non-empty and is not the text of an
                    // empty JSON array, "[]".
                    if (draftvals.optJSONObject(t).optString("value") != null && !draftvals.optJSONObject(t).optString("value").isEmpty() && !draftvals.optJSONObject(t).optString("value").equals("[]")) {
                        fieldidOffilled.add(draftvals.optJSONObject(t).optString("_id"));

                        if (draftvals.optJSONObject(t).optString("type").equals("radio")) {
                            Log.i("draftprefq1",draftvals.optJSONObject(t).optString("_id") + "Pos");
                            // A radio answer is stored under _id + "Pos", not under the bare _id.
                            pref.edit().putString(draftvals.optJSONObject(t).optString("_id") + "Pos",draftvals.optJSONObject(t).optString("value").toString()).commit();
                        } else if (draftvals.optJSONObject(t).optString("type").equals("picture")) {
                            if (draftvals.optJSONObject(t).optJSONArray("value").length() > 0) {
                                JSONArray paths = draftvals.optJSONObject(t).optJSONArray("value");
                                for(int k=0;k<paths.length();k++){
                                    // Paths are numbered from 1 by their array position. Empty
                                    // entries are skipped but still use up a number, so
                                    // ["a","","c"] writes path1 and path3.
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
                            // Scan codes are stored as a string set, so duplicate codes collapse
                            // into one and their order is lost.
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
                                // For a signature, only the first path is kept, as _id + "path1".
                                pref.edit().putString(draftvals.optJSONObject(t).optString("_id")+"path"+1,paths.optString(0)).commit();
                            }
                        } else {
                            // Any other type stores its value text under the bare _id.
                            pref.edit().putString(draftvals.optJSONObject(t).optString("_id"), draftvals.optJSONObject(t).optString("value"+"")).commit();
                            Log.i("filledvalues",draftvals.optJSONObject(t).optString("value"+""));
                        }
                    }else if(draftvals.optJSONObject(t).optString("type").equals("scanCode")){
                        // An unfilled scanCode still gets an empty set, so no set left from an
                        // earlier draft stays under this id.
                        pref.edit().putStringSet(draftvals.optJSONObject(t).optString("_id"),new HashSet<String>()).commit() ;

                    }
                    // Attachment images are stored as _id + "attpath" + n (from 1), whether or not
                    // the field's value is filled.
                    if (draftvals.optJSONObject(t).optJSONArray("attImage")!=null && draftvals.optJSONObject(t).optJSONArray("attImage").length()>0) {
                        JSONArray paths = draftvals.optJSONObject(t).optJSONArray("attImage");
                        for(int k=0;k<paths.length();k++) {
                            if (!paths.optString(k).isEmpty())
                                pref.edit().putString(draftvals.optJSONObject(t).optString("_id") + "attpath"+(k+1), paths.optString(k)).commit();
                        }
                    }
                } catch (Exception e) {
                    // A bad entry only stops the rest of that entry. The loop goes on with the
                    // next one.
                    e.printStackTrace();
                }
            }
            Global.fieldidOffilledIds = fieldidOffilled;
            Global.isEditable=isEditable;
        }
        else if(drafttype.equals("old") && Global.goingToAttachment) {
            // returning from an attachment: the stored draft state is kept as it is
        }
        else if(drafttype.equals("old") && Global.openingNewActivityFromChecklist){
            // The flag is cleared here so that the next call reloads normally.
            Global.openingNewActivityFromChecklist=false;
        }
        else {
            // The report comes from the local database. For an old draft, every key in pref is
            // cleared, including the question copy, so the report's own customValues are used
            // below.
            reportObj = Global.trakdDB.getreportobj(reporttypeid);
            checkForLiveScoring(reportObj);
            if(drafttype.equals("old"))
                pref.edit().clear().commit();
        }
        // Questions come from the stored copy if there is one, otherwise from the report. Both are
        // parsed into a new array, so reportObj is not shared with it.
        JSONArray parentchild = new JSONArray();;
        try {
            if (pref.getString("checklistQuestionCopy", "").equals(""))
                parentchild = new JSONArray(reportObj.optJSONArray("customValues").toString());
            else parentchild = new JSONArray(pref.getString("checklistQuestionCopy", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {

            for (int g = 0; g < parentchild.length(); g++) {

                // One Realm instance is opened if any question has a customObjectId. The loop
                // stops at the first such question.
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
        // Database reads and JSON parsing run off the main thread. All view changes go through
        // runOnUiThread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (reportObj != null && reportObj.has("_id")) {
                        String reportId = reportObj.optString("_id");
                        // matches is a whole-string regular-expression match. It acts as equality
                        // only while reporttypeid has no regex metacharacters.
                        if (reportId.matches(reporttypeid)) {
                            if (reportObj.optString("clientId").matches(getResources().getString(R.string.bata_client_Id))) {
                                // For this client only, groups are reset to collapsed when none
                                // are stored as open and expand has not been clicked.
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
                            if (pref.getString("checklistQuestionCopy", "").equals("")) {
                                Global.checklistQuestionCopy = new JSONArray(reportObj.optJSONArray("customValues").toString());
                                Global.checklistFieldGroupArrCopy = new JSONArray(reportObj.optJSONArray("fieldGroups").toString());
                                // A fresh checklist starts with a group count of 1. A stored copy
                                // uses the saved count, or the question count if none was saved.
                                Global.copiedGroupCount = 1;
                            } else {
                                Global.checklistQuestionCopy = new JSONArray(pref.getString("checklistQuestionCopy", ""));
                                Global.checklistFieldGroupArrCopy = new JSONArray(pref.getString("checklistFieldGroupArrCopy", ""));

                                Global.copiedGroupCount=pref.getInt("checklistGroupCount",Global.checklistQuestionCopy.length());
                            }

                            customValArr = Global.checklistQuestionCopy;
                            fieldGroupArr = Global.checklistFieldGroupArrCopy;
                            SupportMethods.updateGroupIdQuesMap(customValArr);


                            if (customValArr != null && customValArr.length() > 0) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        title.setText(reportObj.optString("name"));
                                    }
                                });


                                JSONObject scheduleobj = new JSONObject();
                                // The schedule must have an _id. Without one, the activity
                                // finishes with a "Schedule missing" toast.
                                scheduleobj = new JSONObject((String) global.trakdDB.getschedulebyId(scheduleId).get("scheduleobj"));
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
                                draftfieldpopulate.populateCustomFields
                                        (Global.checklistQuestionCopy, rowContainer, NewChecklistDraft.this, reporttypeid, locationcode, Global.checklistFieldGroupArrCopy, slotId, "checklist", fieldidOffilled, draftid,isEditable,draftObjForolddraft);


                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The form is shown and the spinner hidden by alpha only.
                                        // Visibility is unchanged.
                                        scrollView.setAlpha(1);
                                        mLoadingView.setAlpha(0);

                                        HashMap<String, String> users = Global.trakdDB.getCurrentUserPermDeptsnew(Global.getSiteIdnew(), global.loginPref.getString("userid", ""));
                                        // siteadmin and viewer never see the save button.
                                        // siteadminfielduser and fieldviewer see it only with
                                        // access to deptId or to all departments. Every other user
                                        // type sees it.
                                        if (!global.loginPref.getString("usertype", "").matches("siteadmin") && !global.loginPref.getString("usertype", "").matches("viewer")) {
                                            if (global.loginPref.getString("usertype", "").matches("siteadminfielduser")) {
                                                // contains is a substring test on the departments
                                                // text, not an exact match against each id.
                                                if (users.get("departments").toString().contains(deptId) || users.get("alldeptaccess").toString().matches("true")) {
                                                    ll_savebut.setAlpha(1);
                                                } else ll_savebut.setAlpha(0);
                                            } else if (global.loginPref.getString("usertype", "").matches("fieldviewer")) {
                                                if (users.get("departments").toString().contains(deptId) || users.get("alldeptaccess").toString().matches("true")) {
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
                    // Any failure here is only logged. The loading view then stays visible and the
                    // activity stays open.
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Expands the group that holds targetView and turns its arrow to the up icon.
     */
    private void MakeGroupVisibleOnMandatory(View targetView) {
        View parentId =(View) targetView.getParent() ;//parent layout of the field
        View groupchild= parentId.findViewById(com.pazoinc.app.R.id.groupchild);
        if(groupchild==null)
        {
            // When the field's parent has no groupchild, the group is looked up two levels above
            // that parent.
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


}
