package com.velranex.trackd.Drafts;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.protocol.HTTP;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

    public class NewChecklistDraft extends AppCompatActivity {
    private enum PendingGeofenceTask { ADD, REMOVE, NONE }

    SharedPreferences pref;
    String slotId, siteId, scheduleId, draftid, reporttypeid, locationcode = "";
    JSONArray customValArr;
    JSONObject reportObj = null;
    Global global;
    boolean  isDialogClosed;
    SharedPreferences  LastFilledChecklist;
    String drafttype;

    private void NotifyChecklist(java.lang.String header, java.lang.String subject) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = Global.startLoginActivityAccordingly(this);
        // NEW_TASK with CLEAR_TASK makes tapping the notification start the login flow on a fresh
        // task stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 690 equals the notification id below. A new notify replaces the previous
        // one, and FLAG_UPDATE_CURRENT refreshes the intent's extras. FLAG_IMMUTABLE is required
        // for PendingIntents on Android 12 and later.
        PendingIntent pi = PendingIntent.getActivity(
                this, 690, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle(header)
                .setContentText(subject)
                .setTicker(subject)
                .setPriority(2);
        builder.setContentIntent(pi);
        builder.setSmallIcon(R.drawable.notification_icon);

        // setColor applies only from API 21, where small icons are drawn as tinted silhouettes.
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setColor(getResources().getColor(R.color.myPrimaryColor));
            builder.setSmallIcon(R.drawable.notification_icon);
        }


        builder.setDefaults(
                Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        builder.setContentText(subject);
        builder.setAutoCancel(true);


        nm.notify(690, builder.build());

    }

        public void ThankyouDialog(){
            global = new Global(NewChecklistDraft.this);
                // The font file must exist in assets. Otherwise createFromAsset throws before the
                // dialog is built.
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
    
                    // A zero delay still posts loadChecklist to the main looper, so it runs after
                    // the dismiss and the current click finish.
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                                                            loadChecklist();

    
                        }
                    }, 0);
    
                }
            });
    
            // isDialogClosed is false while the dialog is visible and becomes true only through
            // the OK button.
            isDialogClosed=false;
            dialog.show();
    
        }
        public void loadPrevReportApi() {

        String slotsforthisLocation = Global.trakdDB.getLocId(locationcode);
        String slotsIdforthisLocation = slotsforthisLocation;
        Global.PrevMeterMap = new HashMap<String, String>();
        // Resets the previous-reading state before the request. If the call fails, the screen
        // shows no stale readings and the time reads "NA".
        Global.timeofprevreading = "NA";

        JSONObject preobj = new JSONObject();
        try {
            preobj.put("siteId", global.getSiteId());
            preobj.put("apiKey", global.getApikey());
            preobj.put("reportTypeId", reporttypeid);
            preobj.put("scheduleId", scheduleId);
            preobj.put("locationId", slotsIdforthisLocation);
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
            // No retries and a 5000 ms timeout, so a slow server leaves the previous-report hints
            // blank rather than blocking.
            client.setMaxRetriesAndTimeout(0, 5000);

            client.post(getApplicationContext(), Global.formatLink(Global.PrevReportDetails), se, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                    String status = response.optString("status");
                    if (status != null) {
                        if (status.matches("1")) {

                            try {



                                // Only the first entry of "report" is read. Any further reports in
                                // the response are ignored.
                                JSONArray customValsobjArr =
                                        response.optJSONArray("report").getJSONObject(0).optJSONArray("customValues");

                                JSONObject object = new JSONObject();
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
                                                // A field's flag values are kept only when it has a
                                                // non-empty "flagValues" array and either has no
                                                // "flagInfo", has a "flagInfo" without "status", or
                                                // has a status other than "2". Status "2" is the one
                                                // case that hides the previous flags.
                                                if(!customValsobjArr.optJSONObject(k).has("flagInfo") || !customValsobjArr.optJSONObject(k).optJSONObject("flagInfo").has("status") || (customValsobjArr.optJSONObject(k).optJSONObject("flagInfo")!=null && !customValsobjArr.optJSONObject(k).optJSONObject("flagInfo").optString("status").matches("2"))) {
                                                   Global.prevRepHashMapFlagInfo.put(customValsobjArr.getJSONObject(k).optString("_id"), customValsobjArr.optJSONObject(k).optJSONArray("flagValues"));
                                               }

                                            }


                                        if (customValsobjArr.optJSONObject(k).optString("type").equals("meterReading")) {

                                            if (customValsobjArr.optJSONObject(k).optString("value").isEmpty()) {

                                                // Global.timeofprevreading starts as "NA" at the top
                                                // of this method. An empty meter value therefore
                                                // leaves that "NA" (or an earlier report time) in
                                                // place; only a null becomes "".
                                                if (Global.timeofprevreading == null) {
                                                    Global.timeofprevreading = "";
                                                }
                                            } else {

                                                Global.PrevMeterMap.put(customValsobjArr.optJSONObject(k).optString("_id"), customValsobjArr.optJSONObject(k).optString("value"));
                                                // Every filled meter reading stores the same
                                                // report-level "time". The displayed date is the
                                                // report's time, not a per-field time.
                                                Global.timeofprevreading = response.optJSONArray("report").getJSONObject(0).optString("time");
                                            }
                                        }

                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }

                                // Runs only after both maps are rebuilt, so the views reflect this
                                // response alone.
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
                            // A non-"1" status still leaves an empty, non-null map. Callers that
                            // check for null see "no previous flags" instead of skipping.
                            Global.prevRepHashMapFlagInfo = new HashMap<>();

                        }

                    }



                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, java.lang.Throwable throwable, JSONObject response) {
                    if (statusCode == 401) {
                        global.addAnalytics("Logout", NewChecklistDraft.this, "Previous meter reading  Unauthorized credentials","New Checklist draft page");



                        // A 401 here ends the session by deleting all local records, the same as
                        // the discard-draft path.
                        global.deleteAllRecords(NewChecklistDraft.this.getApplicationContext());
                    }

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
        public void updateFlagsMeterReadingView(){
            if (Global.prevRepHashMapFlagInfo != null) {

                if(customValArr!=null) {


                    int len = customValArr.length();
                    for (int k = 0; k < len; k++) {
                        // Matches current checklist fields to previous-report entries by "_id".
                        // Fields absent from the previous report are left unchanged.
                        if (Global.prevRepHashMapFlagInfo.containsKey(customValArr.optJSONObject(k).optString("_id"))) {
                            try {
                                // Each field's view id is stored in prefs under its "_id" plus
                                // "ViewId". -100 means no view was recorded for that field, and
                                // the field is skipped.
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
        public boolean onPrepareOptionsMenu(Menu menu)
        {


            menu.findItem(R.id.action_discard_draft).setVisible(true);
            // The discard action is offered only for drafts whose drafttype is "old". All other
            // drafts hide it, which overrides the earlier setVisible(true).
            if (drafttype.equals("old"))
            {

                menu.findItem(R.id.action_discard_draft).setVisible(true);
            } else
            {
                menu.findItem(R.id.action_discard_draft).setVisible(false);
            }

            // Expand and collapse appear only when the report has at least one field group.
            if (reportObj != null && reportObj.optJSONArray("fieldGroups") != null && reportObj.optJSONArray("fieldGroups").length() > 0) {

                // A missing preference counts as "expand". The menu then offers collapse, the
                // opposite of the current state.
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

            // The loading dialog is shown before the api key check. Each callback below dismisses
            // it.
            global.loadDialog(NewChecklistDraft.this, false);
            global.changeDialog("Discarding draft, Please wait...");
            String apio=global.getApikey();
            String dtatm=Global.getCurrTimeFormat(Global.svtimeFormat2);
            // The request is sent only when the stored api key is not "no".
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

                                // Finishing first and clearing the task leaves the dashboard as
                                // the only activity after a discard. The "processScheduleCount"
                                // extra is set to "yes" for the dashboard.
                                NewChecklistDraft.this.finish();
                                Intent intent = new Intent(getApplicationContext(), NewDashboard.class);
                                intent.putExtra("processScheduleCount", "yes");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                NewChecklistDraft.this.startActivity(intent);
                                NewChecklistDraft.this.overridePendingTransition(R.anim.closefrom, R.anim.closeto);


                            } else {

                                Toast.makeText(NewChecklistDraft.this, "Could not discard draft", Toast.LENGTH_SHORT).show();
                                // Status values other than "1" are logged with the server's
                                // message so that discard failures can be traced.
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
        public void clearCache(){
            try {


                // The draft's saved answers live under reporttypeid, locationcode, slotId and
                // draftid joined without separators. The same four values must be used when the
                // draft is saved.
                global.deleteSharedPref(reporttypeid+locationcode+slotId+draftid);
                SharedPreferences.Editor siteprefsclr = LastFilledChecklist.edit();
                // Both start times are reset to "0", the value used here for "not started".
                siteprefsclr.putString("checkliststarttime", "0");
                siteprefsclr.putString("timestart", "0");
                siteprefsclr.commit();
                if (Global.PrevMeterMap != null) {
                    Global.PrevMeterMap.clear();
                }

                // Static report state is cleared so the next checklist does not inherit this
                // draft's fields, flags or edit state.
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
        public void navigateToLastAnsweredQuestion(){

            try{

                int len= Global.checklistQuestionCopy.length();
                String ans;
                String lastviewId=null;

                // After the loop, lastviewId holds the last question in list order that has a
                // saved answer. That is not necessarily the question answered most recently in
                // time.
                for(int k=0;k<len;k++){

                    JSONObject obj = Global.checklistQuestionCopy.optJSONObject(k);
                    String type=obj.optString("type");
                    String id=obj.optString("_id");

                    // Media answers count as saved once a "path1" entry exists for the id. The
                    // "NotSaved" default marks the absent case.
                    if(type.matches("video")||type.matches("picture")||type.matches("signature")) {

                        ans = pref.getString(id + "path1", "NotSaved");
                        if (ans.matches("NotSaved")) {

                        } else {
                            lastviewId = id;
                        }
                    }
                    else{
                        // Scan answers are stored as a string set. Only a non-empty set counts as
                        // answered.
                        if(type.matches("scanCode")) {
                            Set<String> fms2 = pref.getStringSet(id, new LinkedHashSet<String>());
                            if (fms2.size() > 0) {
                                lastviewId = id;
                            } else {

                            }
                        }
                        else {
                            // Radio answers are checked through the id plus "Pos" key. Every other
                            // type uses the bare id, with "noValue" as the absent marker.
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


                    // Falls back to view id 0 when no id was stored. Any failure in the lookup or
                    // the scroll is absorbed by the catch below.
                    int viewId1 = pref.getInt(lastviewId + "ViewId", 0);

                    final View viewToScroll = (View) findViewById(viewId1);
                    // Asking the parent to focus the child makes an enclosing scroll container
                    // bring that question into view.
                    viewToScroll.getParent().requestChildFocus(viewToScroll,viewToScroll);


                }}catch (Exception e){
                e.printStackTrace();
            }


        }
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
         * Only EditText leaves have their focus cleared. Every ViewGroup is walked, but a focused
         * non-EditText view keeps its focus.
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

    }
