package com.velranex.trackd.Drafts;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Realm.RealmDBKt;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NewChecklistDraft extends AppCompatActivity {

    JSONObject reportObj = null;
    private LinearLayout ll_totalScore;

    SharedPreferences pref;
    Global global;
    String slotId;
    String locationcode = "";
    String draftid;
    String reporttypeid;
    String isEditable;
    JSONObject draftObjForolddraft;


    /**
     * Live scoring turns on only when the stored reportObj has liveScore set to true and the new
     * object's type is "scoring"; a null reportObj leaves the score view unchanged. Any exception
     * is printed and swallowed.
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
                // The score key joins the three ids with no separator, and locationcode defaults
                // to "", so with reporttypeid "12", locationcode "" and slotId "3" the key is
                // "123".
                global.loadLiveScore(reporttypeid + locationcode + slotId, NewChecklistDraft.this);
            }
        }catch (Exception e){e.printStackTrace();}
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Closes the shared Realm instance and clears the stored reference, so no closed instance
        // stays stored after this screen is gone.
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
     * Returns null if the package lookup fails, and that null is then sent as appVersion.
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

    public void loadSingleDraftApi() {

        String apikey = global.getApikey();

        // An api key of "no" skips the request entirely, and no callback runs.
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

                            // optString gives "" for a missing status, so a missing status falls
                            // through to the failure branch like any value other than "1".
                            String result = response.optString("status");
                            if (result != null) {
                                if (result.matches("1")) {
                                    draftObjForolddraft = response.optJSONObject("draft");
                                    JSONObject reporttypeObj = draftObjForolddraft.optJSONObject("schemaReportType");
                                    // If allowEditingDrafts is neither "true" nor "false",
                                    // isEditable keeps its previous value.
                                    if (reporttypeObj.optString("allowEditingDrafts").matches("true")) {
                                        isEditable = "true";
                                    } else if (reporttypeObj.optString("allowEditingDrafts").matches("false")) {
                                        isEditable = "false";
                                    }
                                    // The default is the incoming time, so the first load with no
                                    // stored dataChangedAt never clears the copy. Only a stored
                                    // time that differs from the draft's time clears
                                    // checklistQuestionCopy.
                                    if(!pref.getString("dataChangedAt",draftObjForolddraft.optString("time")).equals(draftObjForolddraft.optString("time"))){
                                        pref.edit().putString("checklistQuestionCopy", "").commit();
                                    }
                                    // commit() writes synchronously, so the new time is stored
                                    // before populateChecklist runs.
                                    pref.edit().putString("dataChangedAt", draftObjForolddraft.optString("time")).commit();


                                    populateChecklist();

                                } else {

                                    // The application context is used for the toast because this
                                    // activity is already finishing.
                                    finish();
                                    Toast.makeText(getApplicationContext(), "Unable to get draft details", Toast.LENGTH_SHORT).show();
                                    global.addAnalytics("DraftById", NewChecklistDraft.this, "Draft By Id api call error ", "New Checklist draft page");
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                            // A 401 wipes all local records but does not finish this activity;
                            // every other status closes the screen.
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
     * The given object is sent as the request body as is.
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
                            // Every callback dismisses the dialog first, so it closes whatever the
                            // outcome.
                            global.dismissAlertDialog();
                            String result = response.optString("status");
                            if (result != null) {
                                if (result.matches("1")) {

                                    Global.StartVideoServiceAccordingly(NewChecklistDraft.this);

                                    Toast.makeText(NewChecklistDraft.this, String.format(getResources().getString(R.string.checklistsubmitted), Global.globalization("Draft")), Toast.LENGTH_SHORT).show();
                                    // This clears every key in this preferences file, including
                                    // dataChangedAt and checklistQuestionCopy.
                                    pref.edit().clear().commit();
                                    finish();
                                    Intent back = new Intent(getApplicationContext(),
                                            NewDashboard.class);
                                    back.putExtra("processScheduleCount", "yes");
                                    // NEW_TASK with CLEAR_TASK drops the whole back stack, so the
                                    // dashboard becomes the only screen and Back cannot return to
                                    // the draft.
                                    back.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(back);
                                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);

                                } else {
                                    // A non-"1" status only logs the server message, and the user
                                    // stays on this screen.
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
                            // As with loading, a 401 wipes all records, and any other failure is
                            // only logged without closing the screen.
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


}
