package com.velranex.trackd.Activities;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.velranex.trackd.DataModels.Issues;
import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.Documents.filesmodel;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.DepartmentsAnalysis;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;

import cz.msebera.android.httpclient.Header;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dashboard with tabs; tabselected 2 is issues and 4 is files. Stored counts are keyed by site id
 * and dateSel.
 */
public class NewDashboard extends AppCompatActivity {

    Global global;
    Set<String> deptset;
    StringBuilder deptbuilder;
    double totalExpected;
    SharedPreferences tabcountsprefs;
    ArrayList<filesmodel> getALLFilesList, notviewedFiles;
    public String dateSel;
    Boolean isIssuesLoaded;
    String currentSiteId, loadType;
    ArrayList<slotmodel> attendanceList;



    public void loadIssueApi() {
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
                    // On "1" the issues are cached, rebuilt, and used for overdue notifications.
                    // On "0" they are only cached, and the server message shows only on the issues
                    // tab. Any other status rebuilds the list without notifications.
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
                // A 401 clears all local records for the signed-in user.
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

    List<Issues> Issueslist;

    void prepareIssueList(JSONArray issuelist) {
        Issueslist = new ArrayList<Issues>();
        try {
            int len = issuelist.length();
            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject = issuelist.getJSONObject(i);
                try {

                    // Only issues with status "0" or "1" are kept. Those whose timeline matches
                    // none of the five labels are dropped.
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
            Collections.sort(Issueslist, new Comparator<Issues>() {
                @Override
                public int compare(Issues lhs, Issues rhs) {

                    // Arguments are swapped so the most recent activity comes first.
                    return rhs.getLastrecentactivity().compareTo(lhs.getLastrecentactivity());

                }
            });
            // Counts are keyed by site id plus selected date, so each site and day keeps its own
            // value.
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
        if (Issueslist.size() == 0) {
            tverrortabs.setVisibility(View.VISIBLE);
        } else {
            tverrortabs.setVisibility(View.GONE);
        }
        // A new adapter is attached each time, so callers that only need a redraw go through
        // refreshIssuesData instead.
        maintablist.removeAllViewsInLayout();
        iadapter = new IssuesAdapter();
        maintablist.setAdapter(iadapter);

    }


    IssuesAdapter iadapter;
    FilesAdapter fadpater;

    /**
     * Tab counts are refreshed on every tab. The list is only redrawn on the issues tab, where the
     * first call creates the adapter.
     */
    void refreshIssuesData() {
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
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apiKey", global.getApikey());
            jsonObject.put("siteId", global.getSiteId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // getNotviewedFiles clears this list, so it must exist before loadFilesData runs. Cached
        // files are shown first, then the server copy replaces them.
        notviewedFiles = new ArrayList<>();
        loadFilesData();
        loaddocumentsApi(jsonObject);
    }

    void loaddocumentsApi(final JSONObject obj) {
        final AsyncRequestHandler asyncrequest = AsyncRequestHandler.getInstance();
        asyncrequest.makeRequest(obj, Global.formatLink(Global.getdocuments), this, new RequestListener() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                global.dismissAlertDialog();
                String status = response.optString("status");
                if (status != null) {
                    if (status.matches("1")) {
                        // Cached sections and files are deleted here on the UI thread; savedata
                        // reinserts them from this response on a background thread.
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
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Report types are replaced only when the response has a non-empty array; a
                // missing or empty array keeps the stored ones.
                if (serverMessage.optJSONArray("report-types") != null && serverMessage.optJSONArray("report-types").length() > 0) {
                    Global.trakdDB.deleteReportTypeWithReportId(serverMessage.optJSONArray("report-types"));
                    Global.trakdDB.insertreporttypesnew(serverMessage.optJSONArray("report-types"));
                }

                Global.trakdDB.insertAllSections(serverMessage.optJSONArray("sections"));
                Global.trakdDB.insertAllfiles(serverMessage.optJSONArray("documents"));
                // Database writes stay off the main thread; the tab is redrawn on the UI thread
                // only after all inserts finish.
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
        if (tabselected == 4) {
            getALLFilesList = Global.trakdDB.getFiles();
            notviewedFiles = getNotviewedFiles(getALLFilesList);
            // The files count is stored only while the files tab is selected.
            tabcountsprefs.edit().putString(currentSiteId+"docscount" + dateSel, "" + notviewedFiles.size()).commit();
            LoadTabCounts();
            if (notviewedFiles.size() == 0) {
                tverrortabs.setVisibility(View.VISIBLE);
                tverrortabs.setText(String.format(getResources().getString(com.velranex.trackd.R.string.nodocumentsfound), Global.globalization("Files")));
            } else {
                tverrortabs.setVisibility(View.GONE);
                // This relies on fadpater having been created by loadFilesData while the files tab
                // was selected.
                fadpater.notifyDataSetChanged();
            }
        }

    }

    public ArrayList<filesmodel> getNotviewedFiles(ArrayList<filesmodel> getALLFilesList) {
        // This clears the notviewedFiles field in place and refills it, so the field must already
        // hold a list; LoadDocumentsTab sets one before the first call. The returned list is that
        // same field instance.
        notviewedFiles.clear();
        try {
            for (int i = 0; i < getALLFilesList.size(); i++) {
                filesmodel newDocuments = getALLFilesList.get(i);
                if (!SupportMethods.isDocumentExpired(newDocuments.getQuizExpiryTime(), newDocuments.getQuizCreatedOn())) {
                    // A file with a non-empty report type id is always listed, even if viewed. Any
                    // other file is listed only while its viewed-by text does not contain the user
                    // id. Expired files are never listed.
                    if (newDocuments.getQuizReportTypeId() != null && !newDocuments.getQuizReportTypeId().equals("")) {
                        notviewedFiles.add(newDocuments);
                    } else if (!newDocuments.getViewedBy().toString().contains(Global.loginPref.getString("userid", ""))) {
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
        Global.appPref.edit().putString(currentSiteId+"missedCount" + dateSel, "" + missedcount).commit();
        Global.appPref.edit().putString(currentSiteId+"pendingCount" + dateSel, "" + pendingcount).commit();
        Global.appPref.edit().putString(currentSiteId+"reviewedCount" + dateSel, "" + reviewpendingcount).commit();
        Global.appPref.edit().putString(currentSiteId+"submittedCount" + dateSel, "" + submitTodayCount).commit();
        Global.appPref.edit().putString(currentSiteId+"totalExpected" + dateSel, "" + totalExpectedcount).commit();
        String serverCount = Global.appPref.getString(currentSiteId+"checklistCommentCountFromApi" + dateSel, "0");
        try {
            // The comment count passed in is replaced by the server count cached in preferences.
            // The passed value is kept only if the cached text fails to parse.
            commentsCount = Long.valueOf(Long.parseLong(serverCount));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Global.appPref.edit().putString(currentSiteId+"commentsCount" + dateSel, "" + commentsCount).commit();

        // This divides by the totalExpected field, not the parameter; the only caller passes the
        // same value. 3 submitted of 8 expected gives 37.5, stored as "37". If both are 0, the NaN
        // casts to 0. If only totalExpected is 0, the cast gives Integer.MAX_VALUE.
        double sk = (submitTodayCount / this.totalExpected) * 100;
        Global.appPref.edit().putString(currentSiteId+"schedulespercentage" + dateSel, "" + (int) (sk)).commit();


        Global.appPref.edit().putString(currentSiteId+"schedulesCount" + dateSel, "" + slotslist.size()).commit();

        // With no flags the value is "0"; otherwise it is "unresolved/total", e.g. 2 unresolved of
        // 5 gives "2/5".
        if (totalflagsCount == 0) {
            Global.appPref.edit().putString(currentSiteId+"flagsCount" + dateSel, "" + totalflagsCount).commit();
        } else {
            Global.appPref.edit().putString(currentSiteId+"flagsCount" + dateSel, unresolvedflcount + "/" + totalflagsCount).commit();
        }
    }

    /**
     * Hours are not wrapped at 24: 5,400,000 ms gives "01 hrs 30 mins", and 90,000,000 ms gives
     * "25 hrs 00 mins".
     */
    public static String getDiffinHrsandMins(long milliSeconds) {

        return String.format("%02d hrs %02d mins",
                TimeUnit.MILLISECONDS.toHours(milliSeconds),
                TimeUnit.MILLISECONDS.toMinutes(milliSeconds) % TimeUnit.HOURS.toMinutes(1));
    }


    ListView maintablist;
    TextView tverrortabs, tvnotificationscount;
    ArrayList<slotmodel> slotslist;


    @Override
    public void onResume() {
        super.onResume();
        checkForAttendanceUser();
        SupportMethods.checkForSettingsChange(NewDashboard.this, global, false);
        Set<String> singlemodses = getSharedPreferences("DEPTFILTER", MODE_PRIVATE).getStringSet(global.getSiteId(), new HashSet<String>());
        int selectedDepts = singlemodses.size();
        String usertype = Global.loginPref.getString("usertype", "");
        LoadSIdebar();
        EnableForeground();
        global.checkForVersionDialog(this);

        // The flag is set before loading so a later resume does not start a second dashboard load
        // while it stays set.
        if(!Global.DashboardProcessing)
        {
            Global.DashboardProcessing=true;
            loaDashbaordData();
        }
        getDraftList();
        int newnotifications = Global.trakdDB.getNewnotifications();
        if (newnotifications > 0) {
            tvnotificationscount.setVisibility(View.VISIBLE);
            tvnotificationscount.setText("" + newnotifications);
        } else {
            tvnotificationscount.setVisibility(View.GONE);
        }
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("processIssueCount") && getIntent().getExtras().get("processIssueCount").equals("yes")) {
            // The issues tab is switched to once per load. A null isIssuesLoaded never triggers
            // the switch.
            if (isIssuesLoaded != null && !isIssuesLoaded) {
                tabselected = 2;
                updateTabSelectedHeadingAndData();
                isIssuesLoaded = true;
            }
        }


        attendanceList=new ArrayList<>();

    }

    final Handler reportsHandler;



    public void loaDashbaordData(){
        // "loadAllApi" fetches from the server; any other value, including null, builds counts
        // from the local database.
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

    /**
     * Builds a quoted, comma-separated list for the database queries. A set {A, B} gives
     * "'A','B'", and an empty set gives "". Order follows set iteration.
     */
    void deptSetup() {
        try {
            DepartmentsAnalysis dp = new DepartmentsAnalysis(this.global, this);
            dp.CheckDeptsFirstLogin();

            deptset = getSharedPreferences("DEPTFILTER", MODE_PRIVATE).getStringSet(this.global.getSiteId(), new HashSet<String>());
            deptbuilder = new StringBuilder();
            String delimiter = "";

            for (String p : deptset) {
                deptbuilder.append(delimiter);
                delimiter = ",";
                deptbuilder.append("'" + p + "'");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    int flagsCount;
    int totalPending;

    final Runnable mUpdateResultsReports;

    void loadDashboardSlots() {
        // All counts come from the local database on a background thread. The UI update is posted
        // through reportsHandler.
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
                    // This local flagsCount hides the field of the same name, and the field is
                    // left unchanged.
                    int flagsCount = Global.trakdDB.getFlagsCount(dateSel, deptbuilder + "", Global.getStartOfWeekDate(), Global.getStartOfMonth(), Global.getDateRangeWeekstart());
                    int submitTodayCount = Global.trakdDB.getSubmittedTodayCount(dateSel, deptbuilder + "", Global.getCurrentMonth(), Global.getCurrentDay());
                    totalExpected = Global.trakdDB.getTotalExpctdDash(dateSel, global.getSiteId(), Global.getCurrentDay(), Global.getCurrentWeek(), Global.getDateNumber(),
                            Global.getCurrentMonth(), Global.getCurrTimeinMillisecs() + "", deptbuilder + "", Global.getnthday(), Global.getStartdaytimeinms(), Global.getDateRangeWeek());

                    slotslist = new ArrayList<>();
                    slotslist = Global.trakdDB.getDashboardSlots(dateSel, global.getSiteId(), Global.getCurrentDay(), Global.getCurrentWeek(), Global.getDateNumber(), Global.getCurrentMonth(),
                            Global.getCurrTimeinMillisecs() + "", Global.getCurrentHourTimeinsecondsminusonehour(), Global.getCurrentHourTimeinsecondsplusonehour(),
                            Global.getCurrentTimeinsecondsMinusHour(), Global.loginPref.getString("userid", ""),
                            deptbuilder + "", Global.getnthday(), Global.getStartdaytimeinms(), Global.getDateRangeWeek());

                    // Unresolved flags are total minus resolved, e.g. 5 flags with 3 resolved
                    // gives 2. The resolved query runs only when there is at least one flag.
                    int flCountids = 0;
                    if (flagsCount > 0) {
                        flCountids = flagsCount - (Global.trakdDB.getResolvedFlagsCount(dateSel, deptbuilder + "", Global.getStartOfWeekDate(), Global.getStartOfMonth(), Global.getDateRangeWeekstart()));
                    }

                    // This runs before drafts and attendance entries are added to slotslist, so
                    // the stored schedulesCount excludes them.
                    storeChecklistCOunt(missedcount, totalPending, reviewpendingcount, submitTodayCount, totalExpected, 0, flagsCount,
                            slotslist, flCountids);
                    slotslist.addAll(Global.trakdDB.getDraftslistDashboard(deptset));
                    Log.e("attendanceList","loaddashboardslots");

                    getAttendanceList();
                    if (attendanceList.size()>0){
                    // Attendance entries go at the front of the list, ahead of slots and drafts.
                    slotslist.addAll(0,attendanceList);
                    }

                    // If any query throws, this post is skipped and the dashboard is not
                    // refreshed.
                    reportsHandler.post(mUpdateResultsReports);

                } catch (Exception e) {

                }
            }
        }); thread.start();
    }

    int tabselected;

}
