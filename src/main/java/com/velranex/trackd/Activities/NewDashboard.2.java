package com.velranex.trackd.Activities;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.pazoinc.app.R;
import com.velranex.trackd.Adapter.ScheduleCounterAdapter;
import com.velranex.trackd.Checklist.ChecklistCommentActivity;
import com.velranex.trackd.DataModels.Issues;
import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.Documents.filesmodel;
import com.velranex.trackd.Issues.IssuesListActivity;
import com.velranex.trackd.Messaging.messagemodel;
import com.velranex.trackd.MessagingNew.MainMessagespages.MessagesTabs;
import com.velranex.trackd.Notifications.notifications_main;
import com.velranex.trackd.Schedules.ScheduleFirstLayer;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

@SuppressWarnings("MissingPermission")
public class NewDashboard extends AppCompatActivity {
    Global global;
    LinearLayout layoutcomments, layoutflags, layoutreviewpending, layoutmissed;
    RelativeLayout laychecklistdraft;
    RelativeLayout layouttabSchedules, layouttabMessages, layouttabdocuments, layouttabopenissues;
    ScheduleCounterAdapter schedulesadapter;
    private RingProgressBar mRingProgressBar1;
    int progress = 0;
    ProgressBar progressBar3;
    ImageView ivsync;
    TextView tvtodays, tvschedulescount, tvpercentage, tvreviewpendingcount, tverrortabs, tvcommentscount, tvflagscount, tvmissedcount, tvdraftcount;

    ListView scheduleslistview, maintablist;

    int tabselected = 1;
    LinearLayout messageshighlight, openissueshighlight, scheduleshighlight, documentshighlight;
    Boolean isIssuesLoaded = false;
    public String dateSel = null;
    String currentSiteId;
    String loadType = null;
    boolean isLoadingSchedules = false;
    private List<messagemodel> msglist;
    ArrayList<slotmodel> slotslist;
    ArrayList<filesmodel> notviewedFiles;
    List<Issues> Issueslist;
    long downloadID = 0;
    JSONArray imgeExtensions = new JSONArray();
    String documentId = null;
    String versionId = null;
    ArrayList<slotmodel> workflowList = new ArrayList<slotmodel>();
    ArrayList<slotmodel> attendanceList = new ArrayList<slotmodel>();
    int completionpercentage = 0;

    private Boolean isGpsOff = false;

    View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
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
                    // The site id must be stored globally before the comments screen opens.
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
                    laychecklistdraft.setVisibility(View.VISIBLE);
                    // A draft count of 0, or a missing one, hides the pending label.
                    if (Global.loginPref.getInt("draftcount", 0) == 0) {
                        tvdraftcount.setVisibility(View.GONE);
                    } else {
                        tvdraftcount.setText(Global.loginPref.getInt("draftcount", 0) + " Pending");
                        tvdraftcount.setTypeface(global.typefaceitalic);
                    }
                    break;
                case com.velranex.trackd.R.id.layouttabSchedules:
                    changeTabselectors(layouttabSchedules, scheduleshighlight);
                    tabselected = 1;
                    // Switching back to schedules empties the lists of the other tabs.
                    if (msglist != null) msglist.clear();
                    if (notviewedFiles != null) notviewedFiles.clear();
                    if (Issueslist != null) Issueslist.clear();
                    LoadschedulesTab();
                    break;
                case com.velranex.trackd.R.id.layouttabopenissues:
                    tabselected = 2;
                    maintablist.setVisibility(View.VISIBLE);
                    LoadIssues();
                    changeTabselectors(layouttabopenissues, openissueshighlight);
                    break;
                case com.velranex.trackd.R.id.layouttabMessages:
                    maintablist.setVisibility(View.VISIBLE);
                    tabselected = 3;
                    changeTabselectors(layouttabMessages, messageshighlight);
                    // Messages are available unless the communication module is set to something
                    // other than "1". A missing setting counts as enabled.
                    if(global.modulePrefs.getString("communication","1").equals("1")) {
                        LoadMessagesTab();
                    }else {
                        // When messages are off, the list is emptied and a message is shown in its
                        // place.
                        maintablist.removeAllViewsInLayout();
                        tverrortabs.setVisibility(View.VISIBLE);
                        tverrortabs.setText(String.format(getResources().getString(com.velranex.trackd.R.string.nomessagestodisplay),  Global.globalization("messages")));
                    }
                    break;
                case com.velranex.trackd.R.id.layouttabdocuments:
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
                        Intent notificationIntent1 = new Intent(NewDashboard.this, MessagesTabs.class);
                        startActivity(notificationIntent1);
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
        // Only message 0 advances the ring. Any other message is ignored.
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:

                    // Caps the counter at 100 even if more messages arrive than the ring can show.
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

    final Handler mHandler = new Handler();
    final Handler mHandler2 = new Handler();
    final Handler reportsHandler = new Handler();
    final Handler draftsHandler = new Handler();
    // Create runnable for posting
    final Runnable mUpdateResults2 = new Runnable() {
        public void run() {
            // Refreshes only the messages created by other users.
            refreshMessagesData("createdbyothers");
        }
    };

    // Create runnable for posting
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            // Tab counts are reloaded before the adapter is rebuilt.
            LoadTabCounts();
            loadAdapter("createdbyothers");
        }
    };

    int submittedCount = 0, totalmissedCount = 0, reviewCount = 0, totalPending = 0, totalcomments = 0, flagsCount = 0;
    double totalExpected = 0;

    final Runnable mupdatedrafts = new Runnable() {
        public void run() {
            // The list is rebuilt only when the schedules adapter already exists, that is, after
            // the schedules list has been shown once.
            if (schedulesadapter != null) {
                // Workflow entries are removed before they are appended, so each entry stays in
                // the list only once.
                if (workflowList.size() > 0) {
                    slotslist.removeAll(workflowList);
                }
                slotslist.addAll(workflowList);

                getAttendanceList();

                // Attendance entries are inserted at the front of the schedule list.
                if (attendanceList.size() > 0) {
                    slotslist.addAll(0, attendanceList);
                }
                schedulesadapter = new ScheduleCounterAdapter(NewDashboard.this, slotslist, NewDashboard.this);
                scheduleslistview.setAdapter(schedulesadapter);
            }
        }
    };

    final Runnable mUpdateResultsReports = new Runnable() {
        public void run() {
            ivsync.setVisibility(View.VISIBLE);
            progressBar3.setVisibility(View.GONE);
            // Counts are kept per site and per day. Each key is the site id, the count name and
            // dateSel joined with no separator, so site "7" and date "X" read "7schedulesCountX".
            tvschedulescount.setText(Global.appPref.getString(currentSiteId + "schedulesCount" + dateSel, "0"));
            tvmissedcount.setText(Global.appPref.getString(currentSiteId + "missedCount" + dateSel, "0"));
            tvcommentscount.setText(Global.appPref.getString(currentSiteId + "commentsCount" + dateSel, "0"));
            tvreviewpendingcount.setText(Global.appPref.getString(currentSiteId + "reviewedCount" + dateSel, "0"));
            String flagscount = Global.appPref.getString(currentSiteId + "flagsCount" + dateSel, "0");
            try {
                // The text from the returned index to the end is drawn at 80% size. An index of -1
                // means there is no divide symbol, and the count is shown as plain text.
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

            // The stored percentage must be an integer string. A missing key counts as 100, so the
            // ring fills completely when nothing is stored for this site and day.
            completionpercentage =  Integer.parseInt(Global.appPref.getString(currentSiteId + "schedulespercentage" + dateSel, "100"));
            // Reset so the handler counts up from zero again on every refresh, instead of
            // continuing from the last value.
            progress = 0;

            // When nothing was expected and the percentage is 0, the ring shows the N/A text and
            // the percent label is hidden. Otherwise the value is shown as a number.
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
                    for (int i = 0; i < completionpercentage; i++) {
                        try {
                            Thread.sleep(10);
                            myhandler.sendEmptyMessage(0);
                        } catch (Exception e) { e.printStackTrace();}
                    }
                }
            }).start();

            LoadTabCounts();

            try {
            // Cleared here so that a later schedules load can start.
            isLoadingSchedules = false;

            if (tabselected == 1) {
                scheduleslistview.invalidateViews();
                maintablist.setVisibility(View.GONE);
                scheduleslistview.setVisibility(View.VISIBLE);
                // Workflow entries are removed before they are added back, so repeated refreshes
                // keep a single copy at the end of the list.
                if (workflowList.size() > 0) {
                    slotslist.removeAll(workflowList);
                }
                slotslist.addAll(workflowList);
                Log.e("attendanceList","mupdatedreport");
                // Attendance entries are moved to the front of the list, after any earlier copies
                // are removed.
                if (attendanceList.size() > 0) {
                    slotslist.removeAll(attendanceList);
                    slotslist.addAll(0, attendanceList);
                }
                // The first branch runs only for a non-empty list and the user types "false",
                // "siteadminfielduser" or "fieldviewer". Every other case uses the second branch.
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
                    // A single entry with a null id counts as an empty list and shows the
                    // no-schedules message.
                    if (slotslist == null || slotslist.size() == 0 || (slotslist != null && slotslist.size() == 1 && slotslist.get(0).getId() == null)) {
                        tverrortabs.setVisibility(View.VISIBLE);
                        tverrortabs.setText(String.format(getResources().getString(com.velranex.trackd.R.string.NoUpcomingSchedules), Global.globalization("Schedules")));
                    } else {
                        tverrortabs.setVisibility(View.GONE);
                    }
                }
            }
            // This flag is cleared only when the schedule update above finishes without an
            // exception.
            Global.DashboardProcessing = false;
            } catch (Exception e) {
                e.printStackTrace();
            }

            Global.StartServiceAccordingly(NewDashboard.this);

        }
    };

    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Only the download started from this screen is handled. A missing extra gives -1, and
            // downloadID starts at 0, so neither one matches before a download has begun.
            if (downloadID == referenceId) {
                // The document is marked as viewed only when both the document id and the version
                // id are set. The file is opened in either case.
                if (documentId != null && versionId != null)
                    loadViewedDocApi(documentId, versionId);
                openFileDownloaded(downloadID);
                Toast.makeText(NewDashboard.this, "Download Completed", Toast.LENGTH_SHORT).show();
            }
        }
    };

    final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 78;
}
