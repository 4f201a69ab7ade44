package com.velranex.trackd.Activities;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.pazoinc.app.R;
import com.velranex.trackd.AttendanceDashboard.NewAttendanceDashboard;
import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.Documents.DocsViewer;
import com.velranex.trackd.Documents.VideoStreamActivity;
import com.velranex.trackd.Documents.filesmodel;
import com.velranex.trackd.MessagingNew.StartChatPages.StartChat;
import com.velranex.trackd.Schedules.AllSchedulestoSubmit;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;
import com.velranex.trackd.Support.SupportMethodsKotlin;
import com.velranex.trackd.reports.MapsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public class NewDashboard extends AppCompatActivity{
    public String dateSel;
    TextView tvschedulescount, tvapprovalcount, tvopeniscount, tvdocscount, tverrortabs;
    SharedPreferences tabcountsprefs;
    ArrayList<slotmodel> slotslist;
    /**
     * Only APPSCANQRCODE_STOCKENTRY is assigned 2. APPSCANQRCODE takes the int default 0, so
     * scanner results come back with request code 0 for QR/NFC scans and 2 for stock entry.
     */
    private static int APPSCANQRCODE, APPSCANQRCODE_STOCKENTRY = 2;
    private FloatingActionMenu fab_menu;
    private FloatingActionButton fab_checklist, fab_issue, fab_newmessage, fab_beat, fab_shift, fab_scanqrnfc, fab_stockinward;
    CoordinatorLayout cl;
    String currentSiteId;

    Global global;
    ArrayList<filesmodel> notviewedFiles;
    LinearLayout maintoolbar;
    Dialog dialog;
    DownloadManager downloadManager;
    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener installStateUpdatedListener;
    /**
     * finish() runs first, so this dashboard is not left in the back stack behind the attendance
     * dashboard.
     */
    void checkForAttendanceUser(){
        SupportMethodsKotlin supportMethods = new SupportMethodsKotlin();
        if(supportMethods.doesUserHasAttendanceUserTag()){
            finish();
            startActivity(new Intent(this, NewAttendanceDashboard.class));
        }
    }

    /**
     * The order of the checks matters. A flexible update is preferred when both types are allowed.
     * An already downloaded flexible update only prompts for install. An immediate flow that is
     * already in progress is resumed so the user cannot skip it.
     */
    private void checkUpdate() {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {

            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo
                    .isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {

                startUpdateFlow(appUpdateInfo, AppUpdateType.FLEXIBLE);
            } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackBarForCompleteUpdate();
            } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                startUpdateFlow(appUpdateInfo, AppUpdateType.IMMEDIATE);
            } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                startUpdateFlow(appUpdateInfo, AppUpdateType.IMMEDIATE);
            }
        });
    }

    /**
     * Request code 123 marks the flexible flow and 124 the immediate flow in activity results. If
     * the intent cannot be sent, the error is only printed and no update starts.
     */
    private void startUpdateFlow(AppUpdateInfo appUpdateInfo, int updateType) {
        if (updateType == AppUpdateType.FLEXIBLE) {
            try {

                appUpdateManager.startUpdateFlowForResult(appUpdateInfo,
                        AppUpdateType.FLEXIBLE,
                        NewDashboard.this,
                        123);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else if (updateType == AppUpdateType.IMMEDIATE) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo,
                        AppUpdateType.IMMEDIATE,
                        NewDashboard.this,
                        124);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The snackbar stays until the user acts. Install calls completeUpdate, which installs the
     * downloaded update and restarts the app.
     */
    private void popupSnackBarForCompleteUpdate() {
        Snackbar.make(findViewById(android.R.id.content).getRootView(),
                " app is ready!", Snackbar.LENGTH_INDEFINITE)
                .setAction("Install", view -> {
                    if (appUpdateManager != null) {
                        appUpdateManager.completeUpdate();
                    }
                })


                .setActionTextColor(getResources().getColor(com.velranex.trackd.R.color.purple))
                .show();
    }

    private void removeInstallStateUpdateListener() {
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(installStateUpdatedListener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The install listener is removed whenever the activity stops, so it does not outlive the
        // visible screen.
        removeInstallStateUpdateListener();
    }

    /**
     * pos must be a valid index into notviewedFiles. Opening is refused while automatic time is
     * off.
     */
    public void openDoc(String link, int pos) {
        if (global.checkForAutomaticTime(this) == 0){
            Global.showTimesettingsAlert(this, this);
            return;
        }
        Intent i;
        // Video links open in the stream player and everything else opens in DocsViewer. A null
        // link goes to DocsViewer.
        if (link != null && getMimeType(link).contains("video")){
            i = new Intent(this, VideoStreamActivity.class);
        }
        else {
            i = new Intent(this, DocsViewer.class);
        }
        
        // If the department ids are not valid JSON, the allowUserToSubmit extra is left out and
        // the error is only printed.
        try {
            i.putExtra("allowUserToSubmit", SupportMethods.allowUserToSubmitChecklist(new JSONArray(notviewedFiles.get(pos).getDocumentDeptIds())));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        i.putExtra("link", link);
        i.putExtra("viewedby", notviewedFiles.get(pos).getViewedBy().toString());
        i.putExtra("documentId", notviewedFiles.get(pos).getFileid());
        i.putExtra("versionId", notviewedFiles.get(pos).getVersionid());
        // Quiz extras are sent only when the file has a non-empty quiz report type.
        if (notviewedFiles.get(pos).getQuizReportTypeId() != null && !notviewedFiles.get(pos).getQuizReportTypeId().equals("")){
            i.putExtra("quizReportTypeId", notviewedFiles.get(pos).getQuizReportTypeId());
            i.putExtra("quizDuration", notviewedFiles.get(pos).getQuizDuration());
            i.putExtra("quizScheduleId",notviewedFiles.get(pos).getQuizScheduleId());
            i.putExtra("quizDepartmentId",notviewedFiles.get(pos).getQuizDepartmentId());
            i.putExtra("quizTotalAttemptsAvailabel",notviewedFiles.get(pos).getQuizTotalAttemptsAvailabel());
            i.putExtra("quizTotalTimesAttempted",notviewedFiles.get(pos).getQuizTotalTimesAttempted());
        }
        startActivity(i);
    }

    /**
     * A null URI does nothing.
     */
    private void openDownloadedAttachment(Uri attachmentUri, final String attachmentMimeType) {
        if(attachmentUri!=null) {
            // Get Content Uri.
            if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
                // FileUri - Convert it to contentUri.
                File file = new File(attachmentUri.getPath());
                attachmentUri = FileProvider.getUriForFile(NewDashboard.this, getApplication().getPackageName() , file);;
            }

            Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
            openAttachmentIntent.setDataAndType(attachmentUri, attachmentMimeType);
            // Lets the viewer app read the content URI without holding storage permission itself.
            openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try{
                startActivity(openAttachmentIntent);

            }catch(ActivityNotFoundException e){
                // No installed app handles this MIME type.
                Toast.makeText(getApplicationContext(), "Unable to open files", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Returns the DownloadManager status constant for the download id, or 0 when the id has no row
     * or the status matches none of the five checked. No status constant is 0, so 0 cannot be
     * mistaken for a status. Only a successful download is opened.
     */
    public int openFileDownloaded(long fileid){
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(fileid);
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(query);
        if(cursor.moveToFirst())
        {
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);

            // get download file uri
            if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(columnIndex)) {
                int uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                int mediaTypeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE);
                String downloadFileLocalUri = cursor.getString(uriIndex);
                String downloadFileMimeType = cursor.getString(mediaTypeIndex);
                openDownloadedAttachment( Uri.parse(downloadFileLocalUri), downloadFileMimeType);
                return DownloadManager.STATUS_SUCCESSFUL;
            }
            else if (DownloadManager.STATUS_FAILED == cursor.getInt(columnIndex)) {
                return DownloadManager.STATUS_FAILED;
            }
            else if (DownloadManager.STATUS_PAUSED == cursor.getInt(columnIndex)) {
                return DownloadManager.STATUS_PAUSED;

            }
            else if (DownloadManager.STATUS_PENDING == cursor.getInt(columnIndex)) {
                return DownloadManager.STATUS_PENDING;
            }
            else if (DownloadManager.STATUS_RUNNING == cursor.getInt(columnIndex)) {
                return DownloadManager.STATUS_RUNNING;
            }
        }
        return 0;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // getIntent() still returns the launch intent, because setIntent is not called here. The
        // new intent is handled only through processTagData.
        processTagData(intent);
    }

    /**
     * Counts are stored per site and date, except the message count, which has one global key. The
     * schedules count is read from Global.appPref, not tabcountsprefs. Missing keys show "0".
     */
    void LoadTabCounts() {
        tvschedulescount.setText(Global.appPref.getString(currentSiteId + "schedulesCount" + dateSel, "0"));
        tvapprovalcount.setText(tabcountsprefs.getString("messagescount", "0"));
        tvopeniscount.setText(tabcountsprefs.getString(currentSiteId + "openissuescount" + dateSel, "0"));
        tvdocscount.setText(tabcountsprefs.getString(currentSiteId + "docscount" + dateSel, "0"));
    }

    /**
     * diff is in seconds. Hours are not wrapped at 24, minutes are taken modulo 60, and leftover
     * seconds are dropped. For example, 3725 gives "01 hrs 02 mins left" and 90000 gives "25 hrs
     * 00 mins left".
     */
    public static String getDiffinHrsandMinsnew(long diff) {
        return (String.format("%02d hrs %02d mins left",
                TimeUnit.SECONDS.toHours(diff),
                TimeUnit.SECONDS.toMinutes(diff) % TimeUnit.HOURS.toMinutes(1)));
    }

    /**
     * A checklist already submitted online for "Nolocation" is either blocked outright, when
     * multiple submissions are restricted, or needs confirmation before ChecklistNavigation runs
     * again. Every other slot goes straight to ChecklistNavigation.
     */
    private void handleSchedulesClick(int position) {
        if (slotslist.get(position).getSubmittedreportStatus() != null && slotslist.get(position).getSubmittedreportStatus().equals("online")
                && slotslist.get(position).getLocationid() != null && slotslist.get(position).getLocationid().equals("Nolocation")) {
            if (SupportMethods.restrictMultipleChecklistSubmission()){
                SupportMethods.showMultipleChecklistSubmissionAlert(NewDashboard.this, false, String.format(getResources().getString(com.velranex.trackd.R.string.multiplesubmissionstitle)),
                        String.format(getResources().getString(com.velranex.trackd.R.string.multiplesubmissionsdescription), Global.globalization("Checklist")));
            }else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setTitle("Warning!");
                alertDialogBuilder.setMessage(String.format(getResources().getString(com.velranex.trackd.R.string.Thischecklisthasalreadybeensubmitted), Global.globalization("Checklist"), Global.globalization("Department")));
                alertDialogBuilder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog1, int which) {
                        dialog1.dismiss();
                        ChecklistNavigation(position);
                    }
                })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        } else {
            ChecklistNavigation(position);
        }
    }

    /**
     * Returns null when the URL has no extension or the extension has no known MIME type.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Any exception, such as a stale position, is reduced to a retry toast.
     */
    private void AttendanceNavigation(int position) {
        try {
            if (global.checkForAutomaticTime(this) == 0){
                Global.showTimesettingsAlert(this, this);
                return;
            }
            if (slotslist.get(position).getIsEarlyCheckoutAvailabel()) {
                showEarlyAttendanceDialog(position);
            } else {
                navigateToMapActivity(position);
            }
        } catch (Exception e) {
            Toast.makeText(this, "Please try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The Google Maps screen is used when Play services are available, and the HMS map screen
     * otherwise. The slot goes under "attendanceModel", while ChecklistNavigation sends it to the
     * same screens under "slotmodel".
     */
    public void navigateToMapActivity(int position) {
        Intent intent;
        if (SupportMethods.isGooglePlayServicesAvailable(getApplicationContext())){
            intent = new Intent(this, MapsActivity.class);
        }
        else {
            intent = new Intent(this, HmsMapActivity.class);
        }
        intent.putExtra("attendanceModel", slotslist.get(position));
        startActivity(intent);
        overridePendingTransition(com.velranex.trackd.R.anim.closefrom, com.velranex.trackd.R.anim.closeto);
    }

    /**
     * The positive button relies on AlertDialog closing itself after a button click. Only Cancel
     * dismisses explicitly.
     */
    public void showEarlyAttendanceDialog(int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Early checkout, do you want to checkout");
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                navigateToMapActivity(position);
            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Same time check and map choice as attendance. Failures also end in a retry toast.
     */
    private void ChecklistNavigation(int position) {
        try {
            if (global.checkForAutomaticTime(this) == 0){
                Global.showTimesettingsAlert(this, this);
                return;
            }
            Intent intent;
            if (SupportMethods.isGooglePlayServicesAvailable(getApplicationContext())){
                intent = new Intent(this, MapsActivity.class);
            }
            else {
                intent = new Intent(this, HmsMapActivity.class);
            }
            intent.putExtra("slotmodel", slotslist.get(position));
            SupportMethods.navigateToActivity(intent, this);
        } catch (Exception e) {
            Toast.makeText(this, "Please try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * While the menu is open, the content, toolbar and error tabs are dimmed to 0.1. Each action
     * restores alpha 1 and closes the menu before navigating.
     */
    void LoadFAB() {
        maintoolbar = findViewById(com.velranex.trackd.R.id.maintoolbar);
        cl = findViewById(com.velranex.trackd.R.id.content);
        fab_checklist = findViewById(com.velranex.trackd.R.id.fab_checklist);
        fab_issue = findViewById(com.velranex.trackd.R.id.fab_issue);
        fab_beat = findViewById(com.velranex.trackd.R.id.fab_beat);
        fab_shift = findViewById(com.velranex.trackd.R.id.fab_shift);
        fab_scanqrnfc = findViewById(com.velranex.trackd.R.id.fab_scanqrnfc);
        fab_newmessage = findViewById(com.velranex.trackd.R.id.fab_newmessage);
        fab_stockinward = findViewById(com.velranex.trackd.R.id.fab_stock);

        fab_checklist.setLabelText(String.format(getResources().getString(com.velranex.trackd.R.string.SubmitChecklist), Global.globalization("Checklist")));
        fab_issue.setLabelText(String.format(getResources().getString(com.velranex.trackd.R.string.RaiseanIssue), Global.globalization(("Issue"))));
        fab_newmessage.setLabelText(String.format("%1$s", Global.globalization("message")));

        fab_menu = findViewById(R.id.fac_dashboard);
        fab_menu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fab_menu.isOpened()){
                    cl.setAlpha(1);
                    maintoolbar.setAlpha(1);
                    tverrortabs.setAlpha(1);
                    fab_menu.close(true);
                } else {
                    cl.setAlpha(0.1f);
                    maintoolbar.setAlpha(0.1f);
                    fab_menu.open(true);
                    tverrortabs.setAlpha(0.1f);
                }
            }
        });
        fab_checklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cl.setAlpha(1);
                maintoolbar.setAlpha(1);
                tverrortabs.setAlpha(1);
                fab_menu.close(true);
                Intent i = new Intent(NewDashboard.this, AllSchedulestoSubmit.class);
                NewDashboard.this.startActivity(i);
                overridePendingTransition(com.velranex.trackd.R.anim.closefrom, com.velranex.trackd.R.anim.closeto);
            }
        });
        fab_newmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cl.setAlpha(1);
                maintoolbar.setAlpha(1);
                tverrortabs.setAlpha(1);
                fab_menu.close(true);
                Intent i = new Intent(NewDashboard.this, StartChat.class);
                NewDashboard.this.startActivity(i);
            }
        });
        fab_shift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fab_menu.close(true);
                cl.setAlpha(1);
                tverrortabs.setAlpha(1);
                maintoolbar.setAlpha(1);
                // The shift button's current label is passed on as the site check text.
                checkSiteIdforShift(fab_shift.getLabelText() + "");
            }
        });
        fab_scanqrnfc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cl.setAlpha(1);
                maintoolbar.setAlpha(1);
                tverrortabs.setAlpha(1);
                fab_menu.close(true);
                loadScanQr();
            }
        });
        fab_issue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cl.setAlpha(1);
                maintoolbar.setAlpha(1);
                tverrortabs.setAlpha(1);
                fab_menu.close(true);
                loadIssue();
            }
        });
        fab_stockinward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                maintoolbar.setAlpha(1);
                cl.setAlpha(1);
                fab_menu.close(true);
                Intent i = new Intent(NewDashboard.this, BarcodeScannerActivity.class);
                // The result comes back with APPSCANQRCODE_STOCKENTRY, unlike the plain scan.
                startActivityForResult(i, APPSCANQRCODE_STOCKENTRY);
                overridePendingTransition(com.velranex.trackd.R.anim.closefrom, com.velranex.trackd.R.anim.closeto);
            }
        });
    }

    public void loadIssue() {

        // Reset before each launch from the dashboard, so a true value left by another screen is
        // not seen in this flow.
        Global.RaiseIssueFromAttachment = false;

        Intent i = new Intent(NewDashboard.this, SelectLocation.class);
        i.putExtra("navigate", "front");
        i.putExtra("displayLocDetails", "false");

        startActivity(i);
        overridePendingTransition(com.velranex.trackd.R.anim.closefrom, com.velranex.trackd.R.anim.closeto);
    }

    public void loadScanQr() {
        Intent i = new Intent(NewDashboard.this, BarcodeScannerActivity.class);
        i.putExtra("displayLocDetails", "false");
        // displayLocDetails is sent as the string "false", not a boolean, in both this launch and
        // loadIssue.
        startActivityForResult(i, APPSCANQRCODE);
        overridePendingTransition(com.velranex.trackd.R.anim.closefrom, com.velranex.trackd.R.anim.closeto);
    }

}
