package com.velranex.trackd.Activities;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.pazoinc.app.R;
import com.velranex.trackd.DataModels.Issues;
import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.Documents.filesmodel;
import com.velranex.trackd.Messaging.messagemodel;
import com.velranex.trackd.Realm.RealmDBKt;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;
import com.velranex.trackd.Support.SupportMethodsKotlin;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewDashboard extends AppCompatActivity {
    LinearLayout openissueshighlight,messageshighlight,documentshighlight;
    RelativeLayout layouttabopenissues,layouttabMessages,layouttabdocuments;
    int tabselected;

    Global global;
    SupportMethods suppClass;
    String currentSiteId;ListView maintablist;
    private JSONArray submittedArr;
    ImageView ivsync;
    TextView tverrortabs,unsyncsymbol,tvnotificationsdraft,tvnotificationscount;
    ProgressBar progressBar3;
    public String dateSel;

    ArrayList<slotmodel> attendanceList;
    ArrayList<slotmodel> workflowList;



    /**
     * Schedules a weekly check-in alarm (type 1) and check-out alarm (type 2) for each of the 7
     * day indexes not listed as a holiday, and stores every returned alarm id against the settings
     * "_id". Only JSONException is caught, so a missing "settings", "holidays", "checkIn" or
     * "checkOut" throws to the caller.
     */
    void insertWeeklyAlarmNotification(JSONObject res, slotmodel Attendsobj){

        try {
            JSONArray array = res.optJSONObject("settings").optJSONArray("holidays");
            String id, checkremindertxt, userlabel;
            id = res.optJSONObject("settings").optString("_id");
            // getString throws when "name" is absent, so no alarm is scheduled at all in that
            // case.
            userlabel = res.optJSONObject("settings").getString("name");
            for (int i = 0; i < 7; i++) {
                // The holiday test looks for the digit anywhere in the array's JSON text, not for
                // an exact element. For example, holidays [0,6] skips days 0 and 6 and schedules
                // days 1 to 5.
                if (!array.toString().contains("" + i)) {
                    // Only the first entry of "checkIn" and of "checkOut" is used, so any further
                    // times in those arrays get no alarm.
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
        // A missing preference counts as 0, which hides the badge.
        int count=Global.loginPref.getInt("draftcount",0);
        if (count == 0) {
            tvnotificationsdraft.setVisibility(View.GONE);
        } else {
            tvnotificationsdraft.setVisibility(View.VISIBLE);
            tvnotificationsdraft.setText("" + count);
        }
    }

    ArrayList<filesmodel> notviewedFiles;

    /**
     * Rebuilds workflowList from scratch. It stays empty when workflows are disabled for the
     * agency or the array is missing or empty.
     */
    public void getWorkflowList(JSONObject res) {
        workflowList.clear();
        try {
            res.optJSONArray("workflows");

            if (global.isWorkflowEnabledInAgency() && res.optJSONArray("workflows") != null && res.optJSONArray("workflows").length() > 0) {

                int wflen = res.optJSONArray("workflows").length();
                for (int i = 0; i < wflen; i++) {

                    JSONObject innerobj = res.optJSONArray("workflows").optJSONObject(i);
                    // Only workflows with an "activeStep" become rows. The step's name, department
                    // and user come from that object.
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
        attendanceList.clear();
        JSONObject obj;
        ArrayList<slotmodel> Attendancelist1 = new ArrayList<slotmodel>();
        boolean shouldInclude;
        ArrayList<slotmodel> modifiedlist = new ArrayList<slotmodel>();
        Attendancelist1 = Global.trakdDB.getAttendanceSlots(dateSel,Global.getCurrentDay(),global.getSiteId(),null);
        SupportMethodsKotlin supportMethodsKotlin = new SupportMethodsKotlin();
        if (Attendancelist1 != null && Attendancelist1.size() > 0) {
            for (int i = 0; i < Attendancelist1.size(); i++) {
                shouldInclude=false;
                obj=null;
                try {
                    obj=new JSONObject(Attendancelist1.get(i).getAttendanceSettingsObj());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A slot whose settings list at least one user id is included with no further
                // access check. Settings that fail to parse are treated as having no user ids.
                if(obj!=null) {
                    if(obj.has("userIds"))
                    {
                        if((obj.optJSONArray("userIds")!=null&&obj.optJSONArray("userIds").length()>0))
                            shouldInclude=true;
                    }
                }

                if(shouldInclude) {
                    modifiedlist.add(Attendancelist1.get(i));
                }
                else{
                    JSONObject tempobj=new JSONObject();
                    try {
                        ArrayList<String> siteids = SupportMethods.convertStringToArrayList(Attendancelist1.get(i).getAttendanceSiteIds());
                        ArrayList<String> departmentids = SupportMethods.convertStringToArrayList(Attendancelist1.get(i).getAttendanceDeptIds());
                        ArrayList<String> usertagids = SupportMethods.convertStringToArrayList(Attendancelist1.get(i).getAttendanceUserTagIds());
                        // The "usertags" key is added only when the slot has tags. Sites and
                        // departments are always sent, and "alldepartment" is always false.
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
        // Slot order comes from getAttendanceSlots, so which slot is kept depends on that order.
        // When nothing qualifies, attendanceList stays empty.
        if (modifiedlist.size()>0) {
            attendanceList.clear();
            attendanceList.add(modifiedlist.get(0));
        }

    }



    List<Issues> Issueslist;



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

            // The inflater is fetched once per adapter, on the first row.
            if (inflater == null)
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Existing row views are reused, so every field below has to be set on each call.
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

            // Any exception while resolving the type, including a null type, is swallowed and the
            // row keeps whatever icon the view already had.
            try {

                String maindoc = notviewedFiles.get(i).getMaindoc();
                String type = getMimeType(maindoc);

                // The first matching substring wins, so the order of the checks matters. The xlsx
                // type "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" also
                // contains "document", so "sheet" must be tested before "document". The pptx
                // presentation type also contains "document".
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

            // The inflater is fetched once per adapter, on the first row.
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


            // matches() treats its argument as a regex over the whole string, so the section must
            // equal one of these two names exactly. Overdue rows show a day count from the actual
            // due date; all other rows show the due date text.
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

            // The inflater is fetched once per adapter, on the first row.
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

            tvOne.setText(Global.trakdDB.getUsersname(msglist.get(i).getCreatedby()));
            tvtwo.setText(gettime(msglist.get(i).getTime()));
            tvthree.setText(msglist.get(i).getLabel());

            // Rows are recycled, so the reference is cleared when it is absent. Otherwise a
            // previous row's value would stay.
            if(msglist.get(i).getRefId()!=null&&!msglist.get(i).getRefId().isEmpty()){
                tvrefid.setText(msglist.get(i).getRefId());

            }else
                tvrefid.setText("");


            if (msglist.get(i).getExpiry() != null  && !msglist.get(i).getExpiry().isEmpty()) {
                String label_due = "";
                label_due = getduelabel(msglist.get(i).getExpiry());

                // A due label containing "Overdue" gets the alert colour; every other label uses
                // the due colour.
                if (label_due != null && label_due.contains("Overdue"))
                    tvfour.setTextColor(getResources().getColor(com.velranex.trackd.R.color.Alert));

                else
                    tvfour.setTextColor(getResources().getColor(com.velranex.trackd.R.color.due));

                tvfour.setText(label_due);

                tvfour.setTypeface(global.typefaceitalic);
            }
            else{
                // Cleared for rows with no expiry, because a recycled view may still hold another
                // row's label.
                tvfour.setText("");
            }

            ivPrio.setImageDrawable(getResources().getDrawable(com.velranex.trackd.R.drawable.task_icon_new2));
            return view;
        }

    }

    private List<messagemodel> msglist;

    /**
     * Each broadcast is handled by the first branch whose extra matches, so at most one action
     * runs per intent.
     */
    public class DashboardReceiver extends BroadcastReceiver {
        /**
         * This action string has to match the one the receiver is registered for and the one
         * senders use.
         */
        public static final String PROCESS_RESPONSE =
                "com.as400samplecode.intent.action.PROCESS_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            try {
                bundle.getString("checklistsumitted1");
                if (bundle != null && bundle.getString("fromAppSettings") != null && bundle.getString("fromAppSettings").matches("yes")) {
                    // The key joins the site id, "reportSubmitted" and the current time in
                    // mobtimeFormat5. The default "1" means nothing has been saved, which yields
                    // an empty array.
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
                    // Sync icons are hidden and the progress bar is shown before the reports
                    // request starts.
                    getReportsApi();
                } else if (bundle != null && bundle.getString("isDataUpdatedNew") != null && bundle.getString("isDataUpdatedNew").equals("yes")) {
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
                    // Issues are refetched only while the issues tab (2) is showing. Otherwise the
                    // broadcast is ignored.
                    if (tabselected == 2)
                        loadIssueApi();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tab codes are 3 for messages, 2 for issues and 4 for documents. Any other value only
     * refreshes the counts.
     */
    void updateTabSelectedHeadingAndData() {

        if (tabselected == 3) {
            maintablist.setVisibility(View.VISIBLE);
            changeTabselectors(layouttabMessages, messageshighlight);
            // The communication module counts as enabled when its preference is missing (default
            // "1"). When it is disabled, the list is cleared and the localized "no messages" text
            // is shown.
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


        // Counts are refreshed on every call, whichever tab is selected.
        LoadTabCounts();
    }

    /**
     * The shared reference is set to null after closing, so later null checks do not hand out a
     * closed instance. A second call does nothing.
     */
    public void closeRealmInstance() {
        if (RealmDBKt.getRealmInstance() != null) {
            RealmDBKt.getRealmInstance().close();
            RealmDBKt.setRealmInstance(null);
        }
    }
}
