/*
 * Shows one issue, or a ticket when the "ticket" extra is "true", as a header, a detail layer of
 * custom fields and a chat list, and lets the user act on it. loadIssues gates on issue
 * configuration and calls loadIssueApi; loadIssueApi's reply goes through loadIssueReport, which
 * fills the header and hands off to loadFieldData for fields and loadComments for the chat. New
 * comments and photos are written to the local database first and shown at once, then a sync
 * service is started when online. Pushed messages arrive through the Issuechat receiver, which
 * onResume registers and onPause unregisters. Accept, reject, reassign, status and due-date
 * changes all post through loadChangeApi, which refetches the issue on success. Every request uses
 * Global.siteidforIssueconversation as its siteId, so onCreate settles that value, switching site
 * settings through ChangeDialog if needed, before anything loads.
 */
package com.velranex.trackd.Issues;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.TrakdCamera.CameraActivity;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.Adapter.DeptListAdapter;
import com.velranex.trackd.Adapter.IssueCommentListAdapter;
import com.velranex.trackd.Adapter.StatusListAdapter;
import com.velranex.trackd.Adapter.UserListAdapter;
import com.velranex.trackd.Checklist.FileDocActivity;
import com.velranex.trackd.DataModels.Comment;
import com.velranex.trackd.DataModels.Department;
import com.velranex.trackd.DataModels.IssueStatus;
import com.velranex.trackd.DataModels.Users;
import com.velranex.trackd.Documents.VideoStreamActivity;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Receiver.ScheduleNotification;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SettingsLoader;
import com.velranex.trackd.Support.SupportMethods;
import com.velranex.trackd.reports.ImageViewActivity;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity keeps the loaded report and the user's pending choices in instance fields that
 * several dialogs and callbacks read later, so the order in which they are filled matters.
 */
public class IssueConversation extends AppCompatActivity {
    /**
     * issueId starts as the launching extra and is replaced by the report's "_id" in
     * loadIssueReport; raisedByPerson is the raiser's display name taken from the local database.
     */
    private String issueId,raisedByPerson;
    String packages;
    private ListView chatlv;
    LinearLayout chatlayout,chatlayoutissues;
    SharedPreferences loginprefs,sharedpreferences,attachmentPref,IssuePageStatus;
    private SwipeRefreshLayout srl;
    private Global global;
    private ImageView ivtakepic,imsendmsg,ivhamIssues;
    private EditText etcomment;
    private LinearLayout ll_reportLayout,ll_sendcommentlayout,ll_imagelayout;
    LinearLayout layoutExpand,ll_rowContainer,layers,layassignto;
    LinearLayout acceptLayout,assignorchange;
    private RelativeLayout rlconvwindow,rl_converselayout;
    RelativeLayout tv_quickaction1,tv_quickaction2;
    private ProgressBar mLoadingView;
    ProgressBar mLoadingViewzoom;
    private TextView tv_labelquickaction,tverror,tvlayertitle,tvissuetitle,tvviewissue,tvissueloc,tvissueid,tvissuedept,tvphotoslabel
            ,tvissueduedate,tvstatus,tvraisedby,tvassignedto,title;
    TextView tv_viewissueloc,tv_viewissueid,tv_viewissueduedate,tv_viewissuedept,tv_viewissueassigned,tv_viewissuestatus,tv_viewissueraisedby;
    TextView tvacceptissuetext,tvrejectissuetext;
    RelativeLayout tvacceptissue,tvrejectissue;
    /**
     * Request code passed to the camera screen; onActivityResult only handles results that carry
     * this code.
     */
    private static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 805;
    /**
     * departmentId and licenceId are first seeded from the report's department and assignee. The
     * reassign dialogs then overwrite them, and the reassign submit sends them to the server.
     */
    private String departmentId,licenceId;
    private String isRead,sameDepartment,assignLicname;
    private String raisedPerson;
    /**
     * onBackPressed checks these flags in turn. backPressedFlag is set while the full-screen image
     * viewer is shown; issuedetailpage is set while the detail layer is expanded;
     * fromnotifications is set when the screen was opened from the notification list.
     */
    boolean backPressedFlag =false, issuedetailpage = false,fromnotifications = false;
    ProgressDialog loaddialog;
    private IssueCommentListAdapter commentListAdapter;
    /**
     * These are static, so they belong to the class rather than to one screen. They keep the last
     * loaded report's location, department and assignee until the next loadIssueReport overwrites
     * them.
     */
    private static JSONObject locobj, deptobj, assignedobj;
    /**
     * Id returned by DownloadManager.enqueue for the most recent attachment download.
     */
    private long refid;
    DownloadManager downloadManager;
    private JSONArray userLicencesArr;
    /**
     * isTicket switches endpoints, titles and hides assignment controls; isClosedTicket stops the
     * options menu from being created at all.
     */
    boolean isTicket = false, isClosedTicket = false;
    /**
     * These menu items stay null until onCreateOptionsMenu runs, which is why
     * stopFromUpdatingValues checks reassignissue before touching them.
     */
    MenuItem reassignissue,share_issue,due_date,changestatusinsidemenu;
    String lastScreen,fileName;
    RelativeLayout layback;
    RelativeLayout imagelayout;
    PhotoView imagerviewer;
    private TextView ivclose,ivclosebtn;
    private Animator mCurrentAnimator;
    private int mShortAnimationDuration;
    ImageView expim;
    Rect startBounds;
    /**
     * Set by assignStatus. When a status change needs a reassignment first, loadChangeApi sends
     * this same object after the assignment call succeeds.
     */
    JSONObject statusParams;
    /**
     * Scale the zoomed image started from; closingAnimation animates back to it.
     */
    float startScaleFinal;
    View thumbView = null;
    Menu convMenu;
    /**
     * The statuses the server allows for this issue, as "availStatus" in the report; changeStatus
     * lists them and treats null as "not loaded yet".
     */
    private JSONArray availStatus;
    JSONArray allowedDepartments;
    /**
     * The report's "rejectStatus" object; rejectIssue sends its "comment" as the status comment.
     */
    JSONObject rejectStatusObj;
    private EditText reason;
    String appName;
    String issueStatus;
    private ArrayList<IssueStatus> issueStatusList = new ArrayList<IssueStatus>();
    Toolbar toolbar;
    /**
     * A new receiver instance is created on every onResume and is the one onPause unregisters.
     */
    Issuechat receiver;
    Boolean byId = false
            ,isDueDateLocked =false,isIssueAccepted =false
            ,isCategoryAvailable =false;
    /**
     * When allDepts is true, changeDepartment offers departments without checking
     * allowedDepartments.
     */
    boolean alldeptstrue = false;
    private JSONObject issuejson;
    ArrayList<Comment> comment;

    /**
     * deptselected is "no" until a department is picked, then "normal" or "allusers"; userselected
     * becomes "yes" once a user is picked. The reassign submit checks both and resets them to "no"
     * before sending.
     */
    String deptIdForCategory = "",userselected = "no",deptselected ="no",categoryName = "";
    /**
     * Lookup from file extension to MIME type, used when opening an attachment that is already on
     * disk.
     */
    HashMap<String, String> mimemap = new HashMap<String, String>();
    /**
     * Cleared in processUrl; the download-complete receiver removes the finished id from it.
     */
    ArrayList<Long> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate reads its launch extras, prepares the views and handlers, and then decides
        // which site to load the issue against.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_conversation);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras with "issueId"; extras are read without a null
        // check.
        issueId = extras.getString("issueId");
        IssuePageStatus = getSharedPreferences("IssueChatPage", MODE_PRIVATE);
        // Records which issue is open in the "IssueChatPage" preferences, next to the "isActive"
        // flag that onResume and onPause write.
        IssuePageStatus.edit().putString("issueid",issueId).commit();
        packages = Global.getpackage(getApplicationContext());

        if(extras.getString("lastScreen") != null){
            lastScreen = extras.getString("lastScreen");
        }

        // The ticket flag is set only when the extra is exactly the string "true"; any other value
        // leaves it false.
        if(extras.getString("ticket") != null && extras.getString("ticket").equals("true")){
            isTicket =true;
        }

        if(extras.getString("closedticket") != null  && extras.getString("closedticket").equals("true")){
            isClosedTicket =true;
        }

        // Only the presence of this extra matters, not its value.
        if (extras.getString("fromnotificationpage") != null) {
            fromnotifications = true;
        } else {
            fromnotifications = false;
        }
        if (extras.getString("byId") != null) {
            byId = true;
        }
        global = new Global(getApplicationContext());
        sharedpreferences = getSharedPreferences("AttachmentPref", MODE_PRIVATE);

        attachmentPref = getSharedPreferences("Attachmentpref", Context.MODE_PRIVATE);
        // Removes any stored notification entry for this issue. A failure is printed and ignored
        // so the page still opens.
        try {
            Global.trakdDB.deleteIssueNotify(issueId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An "isRead" value of "0" marks the issue unread. A read record with a fresh uid and
        // transaction id is queued locally, and the sync service is started only when a network is
        // available.
        if ((extras.getString("isRead") != null)) {
            isRead = extras.getString("isRead");
            if ((isRead.matches("0"))) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("uid", UUID.randomUUID().toString());
                map.put("issueid", issueId);
                map.put("txnid", global.getTxnId());
                Global.trakdDB.insertIssueRead(map);
                if (global.isNetworkAvailable()) {
                    Global.StartServiceAccordingly(IssueConversation.this);
                }
            }
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar_conv);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        try {
            // Issue settings are stored as a JSON array string; only the first element's
            // "allDepts" and "issueRaisedDepts" are used, and they later filter the reassign
            // department list.
            JSONArray issueSettings = new JSONArray(Global.appPref.getString("issueSettings", "" + new JSONArray()));
            JSONObject issueSettingsObj = issueSettings.optJSONObject(0);
            alldeptstrue = issueSettingsObj.optBoolean("allDepts");
            allowedDepartments = issueSettingsObj.optJSONArray("issueRaisedDepts");

        } catch (JSONException | NullPointerException e) {
            allowedDepartments = new JSONArray();
            e.printStackTrace();
        }
        tvlayertitle = (TextView) findViewById(R.id.layerissuetitle);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "FaktSoftPro-Normal.ttf");
        tvlayertitle.setTypeface(typeface);
        tvviewissue = (TextView) findViewById(R.id.viewissue);
        layoutExpand = (LinearLayout) findViewById(R.id.layoutExpand);
        ll_sendcommentlayout = (LinearLayout) findViewById(R.id.sendcommentlayout);
        layers = (LinearLayout) findViewById(R.id.layers);
        // The detail layer starts hidden; layoutExpand toggles it.
        layers.setVisibility(View.GONE);
        ll_imagelayout = (LinearLayout) findViewById(R.id.imageslayout);
        ivclosebtn = (TextView) findViewById(R.id.ivclosebtn);
        imagelayout = (RelativeLayout) findViewById(R.id.imagelayoutissues);
        ivclose = (TextView) findViewById(R.id.ivexpclose);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rellaylistener);
        title = (TextView) findViewById(R.id.menuSelected);

        // Tickets use the fixed ticket string; issues use the localized term for "Issue".
        if(isTicket )
            title.setText(getResources().getString(R.string.ticket));
        else
            title.setText(String.format("%1$s",Global.globalization("Issue")));

        title.setTypeface(global.typefacebold);
        layback = (RelativeLayout) findViewById(R.id.relback);
        ll_reportLayout = (LinearLayout) findViewById(R.id.playout);
        mLoadingView = (ProgressBar) findViewById(R.id.loading_spinner);
        layassignto = (LinearLayout) findViewById(R.id.layassignto);
        chatlayoutissues = (LinearLayout) findViewById(R.id.chatlayoutissues);
        srl = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        tverror = (TextView) findViewById(R.id.error);
        tvissuetitle = (TextView) findViewById(R.id.issuetitle);
        tvissueloc = (TextView) findViewById(R.id.location);
        tvissueid = (TextView) findViewById(R.id.issueid);
        tvissuedept = (TextView) findViewById(R.id.department);
        tvissueduedate = (TextView) findViewById(R.id.duedate);
        tvacceptissue = (RelativeLayout) findViewById(R.id.acceptIssue);
        tvrejectissue = (RelativeLayout) findViewById(R.id.rejectIssue);
        tvassignedto = (TextView) findViewById(R.id.assignedto);
        tvstatus = (TextView) findViewById(R.id.status);
        tvraisedby = (TextView) findViewById(R.id.raisedby);
        tvphotoslabel = (TextView) findViewById(R.id.photosLabel);
        imsendmsg = (ImageView) findViewById(R.id.sendcomment);
        etcomment = (EditText) findViewById(R.id.editText);
        ll_rowContainer = (LinearLayout) findViewById(R.id.rowcontainer);
        tv_quickaction1 = (RelativeLayout) findViewById(R.id.quickaction1);
        tv_quickaction2 = (RelativeLayout) findViewById(R.id.quickaction2);
        tvacceptissuetext = (TextView) findViewById(R.id.aceeptissuetext);
        tvrejectissuetext = (TextView) findViewById(R.id.rejectissuetext);
        tv_viewissueloc = (TextView) findViewById(R.id.viewissuelocation);
        tv_viewissueid = (TextView) findViewById(R.id.viewissueid);
        tv_viewissueduedate = (TextView) findViewById(R.id.viewissueduedate);
        tv_viewissuedept= (TextView) findViewById(R.id.viewissuedept);
        tv_viewissueassigned = (TextView) findViewById(R.id.viewissueassignedto);
        tv_viewissueduedate = (TextView) findViewById(R.id.viewissueduedate);
        tv_viewissuestatus = (TextView) findViewById(R.id.viewissuestatus);
        tv_viewissueraisedby = (TextView) findViewById(R.id.viewissueraisedby);
        Typeface tf = Typeface.createFromAsset(getAssets(), "FaktSoftPro-Bold.ttf");
        tv_viewissueduedate.setTypeface(tf);
        tv_viewissueloc.setTypeface(tf);
        tv_viewissueassigned.setTypeface(tf);
        tv_viewissueid.setTypeface(tf);
        tv_viewissuedept.setTypeface(tf);
        tv_viewissuestatus.setTypeface(tf);
        tv_viewissueraisedby.setTypeface(tf);
        // These are the fixed labels of the detail layer, drawn at 70% opacity so the values
        // beside them stand out.
        tv_viewissueduedate.setText(getResources().getString(R.string.duedate));
        tv_viewissueloc.setText(String.format("%1$s", Global.globalization("Location")));
        tv_viewissueassigned.setText(getResources().getString(R.string.assignedto));
        tv_viewissueid.setText(String.format(getResources().getString(R.string.issueid),Global.globalization("Issue")));
        tv_viewissuedept.setText(String.format("%1$s",Global.globalization("department")));
        tv_viewissuestatus.setText(getResources().getString(R.string.status));
        tv_viewissueraisedby.setText(getResources().getString(R.string.raisedby));
        tv_viewissueraisedby.setAlpha(0.7f);
        tv_viewissueduedate.setAlpha(0.7f);
        tv_viewissueloc.setAlpha(0.7f);
        tv_viewissueassigned.setAlpha(0.7f);
        tv_viewissueid.setAlpha(0.7f);
        tv_viewissuedept.setAlpha(0.7f);
        tv_viewissuestatus.setAlpha(0.7f);
        tvissuetitle.setTypeface(global.typefacebold);
        // The accept and reject buttons embed the localized issue term in upper case.
        tvacceptissuetext.setText(String.format(getResources().getString(R.string.acceptissue),Global.globalization("Issue").toUpperCase()));
        tvrejectissuetext.setText(String.format(getResources().getString(R.string.rejectissue),Global.globalization("Issue").toUpperCase()));
        ivtakepic = (ImageView) findViewById(R.id.takepic);
        chatlv = (ListView) findViewById(R.id.chat_list_view);
        rlconvwindow = (RelativeLayout) findViewById(R.id.conversewindow);
        acceptLayout = (LinearLayout) findViewById(R.id.acceptLayout);
        assignorchange = (LinearLayout) findViewById(R.id.assignorchange);
        rl_converselayout = (RelativeLayout) findViewById(R.id.coverselayout);
        tverror.setVisibility(View.GONE);
        acceptLayout.setVisibility(View.GONE);
        // Accepting needs a network; offline taps only show a toast and send nothing.
        tvacceptissue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (global.isNetworkAvailable())
                    acceptIssue();
                else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Rejecting opens a comment dialog first; offline taps only show a toast.
        tvrejectissue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (global.isNetworkAvailable())
                    rejectIssue();
                else{
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        RelativeLayout layout1 = (RelativeLayout) toolbar.findViewById(R.id.rellaylistener);

        // The toolbar's back area follows the same path as the hardware back key.
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        SharedPreferences loginprefs = getSharedPreferences("LoginPrefs",MODE_PRIVATE);
        // Users whose "usertype" preference is "true", and all tickets, do not get the quick
        // reassign button.
        if(loginprefs.getString("usertype","nil").equals("true") || isTicket){
            tv_quickaction1.setVisibility(View.GONE);
        }

        tv_quickaction1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (global.isNetworkAvailable())
                    reassignUser(false);
                else{
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        tv_quickaction2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (global.isNetworkAvailable())
                    changeStatus();
                else{
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Toggles between the detail layer and the conversation. issuedetailpage records which one
        // is showing so that back closes the layer before leaving the screen.
        layoutExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (layers.getVisibility() == View.GONE) {
                    layers.setVisibility(View.VISIBLE);
                    ll_sendcommentlayout.setVisibility(View.GONE);
                    rl_converselayout.setVisibility(View.GONE);
                    ivclose.setVisibility(View.GONE);
                    ivclosebtn.setVisibility(View.VISIBLE);
                    issuedetailpage = true;
                } else {
                    ivclosebtn.setVisibility(View.GONE);
                    ivclose.setVisibility(View.VISIBLE);
                    rl_converselayout.setVisibility(View.VISIBLE);
                    ll_sendcommentlayout.setVisibility(View.VISIBLE);
                    layers.setVisibility(View.GONE);
                    issuedetailpage = false;
                }
            }
        });
        // The swipe spinner is stopped at once; loadIssueApi shows its own progress by raising
        // mLoadingView's alpha.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadIssues();
                srl.setRefreshing(false);
            }
        });

        // The captured photo comes back through onActivityResult with
        // CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE.
        ivtakepic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
                startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
            }

        });

        // Handles the keyboard's send action. This path checks the raw text length, while the send
        // button below checks trimmed text.
        etcomment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (textView.getText().toString().length() > 0) {
                        // addcomment reads etcomment itself, so the field must be cleared only
                        // after this call, never before.
                        addcomment();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        if (global.isNetworkAvailable()) {
                            Global.StartServiceAccordingly(IssueConversation.this);
                        }
                        textView.setText("");

                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.entercomment), Toast.LENGTH_SHORT).show();
                    }

                    // The send action counts as handled even when the text was empty, so the
                    // keyboard takes no further default action.
                    handled = true;
                }
                return handled;
            }
        });

        imsendmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only text is refused here with a toast.
                if (etcomment.getText().toString().trim().length() > 0) {

                    addcomment();

                    if (global.isNetworkAvailable()) {
                        Global.StartServiceAccordingly(IssueConversation.this);
                    }
                    etcomment.setText("");

                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.entercomment), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Each chat row opens according to its comment type: "doc" opens or downloads the file,
        // "img" shows the remote image, and "offline" shows a photo still stored on the device.
        chatlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Comment c = (Comment) chatlv.getItemAtPosition(position);
                if (c.getType().matches("doc")) {
                    openFilelocalyOrDownload(c.getImgurl());
                } else if (c.getType().matches("img")) {
                    displayImage(c.getImgurl(), "online");
                } else if (c.getType().matches("offline")) {
                    displayImage(c.getOfflineUri().getPath(), "offline");
                }
            }
        });

        // Closes the image viewer and returns to the chat, clearing the flag onBackPressed checks.
        layback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagelayout.setVisibility(View.GONE);
                chatlayoutissues.setVisibility(View.VISIBLE);
                backPressedFlag = false;
            }
        });

        // For issues with a "siteId" extra, the issue loads directly only when that site is
        // already current; otherwise the user is asked to switch sites first. Tickets, and
        // launches without a siteId, reuse the stored conversation site, or default to the current
        // site when none is stored.
        if ((extras.getString("siteId") != null) && !isTicket) {
            if (global.getSiteId().equals(extras.getString("siteId"))) {
                // Set before loading because every request in this screen reads this value as its
                // siteId.
                Global.siteidforIssueconversation = extras.getString("siteId");
                loadIssues();
            }
            else{
                Global.siteidforIssueconversation = extras.getString("siteId");
                ChangeDialog(extras.getString("siteId"));
            }
        } else {
            if (Global.siteidforIssueconversation.isEmpty()) {
                Global.siteidforIssueconversation = global.getSiteId();
            }
            loadIssues();
        }
    }

    void openFilelocalyOrDownload(String urllink) {
        String link = "";
        try {
            String[] parts = urllink.split("\\?");
            // split drops trailing empty strings, so parts is empty only when the url consists
            // solely of '?' characters; then the whole url is used.
            if(parts.length > 0){
                link = parts[0];
            }else{
                link = urllink;
            }

        } catch (Exception e) {
            link = urllink;
            e.printStackTrace();
        }

        File folder = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                getString(R.string.TrakdAttachments));
        if (!folder.exists()) {
            // If the folder cannot be created, nothing opens and no message is shown.
            if (!folder.mkdirs())
                return;
        }
        String filepath = folder.getPath();

        String filetitle = link.substring(link.lastIndexOf("/") + 1);
        File dfsf = new File(filepath + "/" + filetitle);
        Uri photoURI = Uri.fromFile(dfsf);
        if (dfsf.exists()) {
            // The MIME type is looked up from the text after the last '.' of the query-free link.
            String typeval = mimemap.get(link.substring(
                    link.lastIndexOf(".") + 1));
            openDownloadedAttachment(this, photoURI, typeval);
        } else {
            // The original url, query string included, is passed on so the download request keeps
            // its parameters.
            downloadAttachment(urllink);
        }

    }

    /**
     * Registers the completion receiver before starting, so the finished download reaches
     * onComplete; onPause unregisters it.
     */
    void downloadAttachment(String link) {
        registerReceiver(onComplete,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        processUrl(link);
    }

    /**
     * Looks up a download by id in DownloadManager. A matching row that succeeded with a local URI
     * is opened. A matching row in any other state has its stored id removed and shows a failure
     * toast. When no row matches, a new download starts if a network is available.
     */
    private  void openDownloadedAttachment1(final Context context, final long attachmentId, String url) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(attachmentId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String downloadLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            String downloadMimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
            if ((downloadStatus == DownloadManager.STATUS_SUCCESSFUL) && downloadLocalUri != null) {
                Uri parse = Uri.parse(downloadLocalUri);

                openDownloadedAttachment(context, Uri.parse(downloadLocalUri), downloadMimeType);
            } else {
                // Dropping the stored id means the next tap finds no row and downloads afresh
                // instead of failing again on the same record.
                sharedpreferences.edit().remove("message_"+fileName).apply();
                Toast.makeText(this, getResources().getString(R.string.Downloadunsuccessful), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (!global.isNetworkAvailable()) {
                Toast.makeText(this, getResources().getString(R.string.NoNetworkAvailable), Toast.LENGTH_SHORT).show();
                cursor.close();
                return;
            }
            downloadFile(url);
        }
        // The cursor is closed on every path: the offline return closes it before returning.
        cursor.close();
    }

    private  void openDownloadedAttachment(final Context context, Uri attachmentUri, final String attachmentMimeType) {
        if (attachmentUri != null) {
            // Get Content Uri.
            if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
                // FileUri - Convert it to contentUri.
                File file = new File(attachmentUri.getPath());
               attachmentUri = FileProvider.getUriForFile(this, packages, file);
            }
            loadIntent(attachmentUri, attachmentMimeType);
        }
    }

    /**
     * Opens the URI in whatever app handles the MIME type and grants it read access to the content
     * URI; if no app can handle it, a long toast is shown.
     */
    public void loadIntent(Uri attachmentUri, final String attachmentMimeType){
        Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
        openAttachmentIntent.setDataAndType(attachmentUri, attachmentMimeType);
        openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(openAttachmentIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this,getResources().getString(R.string.unabletoopenfile),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Derives fileName from the last '/' onward, keeping the slash: ".../a/report.pdf" gives
     * "/report.pdf". That name keys the stored download id, "message_/report.pdf", which defaults
     * to 1L when nothing is stored.
     */
    public void processUrl(String url){
        appName =getResources().getString(R.string.app_name);
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        list.clear();
        // A url without '/' keeps whatever fileName was set by the previous call.
        if (url.contains("/")){
            fileName = url.substring(url.lastIndexOf("/"));
        }
        openDownloadedAttachment1(this,sharedpreferences.getLong("message_" + fileName, 1L),url);
    }

    /**
     * Queues the download through DownloadManager, over Wi-Fi or mobile data but not when roaming.
     * The failure toast appears only when an exception is thrown; a url without "http" is skipped
     * without a message.
     */
    public void downloadFile(String url) {
        Boolean downloading = false;
        try {
            if (url != null && url.contains("http")) {
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.DownloadingAttachment), Toast.LENGTH_SHORT).show();
                Uri myUri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(myUri);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.setAllowedOverRoaming(false);
                String type = getMimeType(myUri.toString());
                request.setMimeType(type);
                request.setTitle(fileName);
                request.setDescription("Downloading " + fileName);
                request.setVisibleInDownloadsUi(true);
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // Because fileName begins with '/', the target is a subfolder named after the app
                // inside public Downloads, for example "<app name>/report.pdf".
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,appName+fileName);
                refid = downloadManager.enqueue(request);
            }
            downloading = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!downloading) {
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.attachmentcouldnotbedownloaded), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Looks up the MIME type from the url's extension; an unknown or missing extension yields
     * null, which the download request then receives as its type.
     */
    private  String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Asks for a free-text reason, then posts a change to status 1 with "rejected" true, the
     * report's reject-status comment and the typed text as "othercomment". It uses the same status
     * endpoint and loadChangeApi flow as other status changes.
     */
    public void rejectIssue(){
            AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogview = inflater.inflate(R.layout.dialog_comment, null);
            alertDialog1.setView(dialogview);
            // This local reason hides the field of the same name, so validateComment, which reads
            // the field, does not check this dialog.
            EditText reason = (EditText) dialogview.findViewById(R.id.comment);
            reason.setHint("Enter your comment here");
            TextView submit = (TextView) dialogview.findViewById(R.id.submit);
            submit.setBackgroundColor(Color.parseColor("#f05a2b"));
            submit.setText(getResources().getString(R.string.Submit));
            AlertDialog alertDialog = alertDialog1.create();
            alertDialog.show();
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed before the request, so loadChangeApi's progress
                    // dialog replaces it.
                    alertDialog.dismiss();
                    String comment = reason.getText().toString();
                    JSONObject objct = new JSONObject();
                    try {
                        objct.put("siteId", Global.siteidforIssueconversation);
                        objct.put("apiKey", global.getApikey());
                        objct.put("status", 1);
                        objct.put("issueId", issueId);
                        objct.put("comment", rejectStatusObj.optString("comment"));
                        objct.put("othercomment", comment);
                        objct.put("rejected", true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    String link = null;
                    try {
                        link = Global.formatLink(Global.changeStatus);
                        loadChangeApi(objct, link, getResources().getString(R.string.changingstatus), false, getResources().getString(R.string.errorinchangingstatus));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
    }

    /**
     * Posts "isAccepted" "1" for this issue; the texts for the progress dialog and the error toast
     * embed the localized issue term.
     */
    public void acceptIssue(){

            JSONObject objct = new JSONObject();
            try {
                objct.put("siteId", Global.siteidforIssueconversation);
                objct.put("apiKey", global.getApikey());
                objct.put("issueId", issueId);
                objct.put("isAccepted", "1");
            } catch (Exception e) {
                e.printStackTrace();
            }


        String link = Global.formatLink(Global.acceptIssueLink);
        String message = String.format(getResources().getString(R.string.acceptingissuepleasewait),Global.globalization("Issue"));
        String errormsg = "Error in accepting "+String.format("%s",Global.globalization("Issue"));

            loadChangeApi(objct, link, message, false, errormsg);

        }

    /**
     * Shows an image full screen in the in-page viewer and sets backPressedFlag so back closes the
     * viewer first. Remote images use a callback that hides the spinner on success or error; local
     * files are loaded without one.
     */
    void displayImage(String imagearr, String offlineoronline) {
        backPressedFlag = true;
        imagerviewer = (PhotoView) findViewById(R.id.imagezoomerissues);
        mLoadingViewzoom = (ProgressBar) findViewById(R.id.mLoadingViewzoomissues);
        mLoadingViewzoom.setVisibility(View.VISIBLE);
        imagelayout.setVisibility(View.VISIBLE);
        chatlayoutissues.setVisibility(View.GONE);
        if(offlineoronline.equals("online")){
            Picasso.with(IssueConversation.this).load(imagearr).centerInside().fit().into(imagerviewer, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    mLoadingViewzoom.setVisibility(View.GONE);
                }
                @Override
                public void onError() {
                    mLoadingViewzoom.setVisibility(View.GONE);
                }
            });
        }else{
            File filetoload = new File(imagearr);
            Picasso.with(IssueConversation.this).load(filetoload).fit().into(imagerviewer);

        }

    }

    /**
     * Queues the typed comment in the local database with a fresh uid, a transaction id and the
     * ticket flag, then appends a "Me" entry to the chat at once. The server upload happens later
     * through the sync service the caller starts.
     */
    public void addcomment() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", UUID.randomUUID().toString());
        map.put("issueid", issueId);
        map.put("comment", etcomment.getText().toString());
        map.put("type", "string");
        map.put("txnid", global.getTxnId());
        if (isTicket) {
            map.put("isTicket", "true");
        } else {
            map.put("isTicket", "false");
        }
        // The database row is written before the list entry, so the comment is queued even if
        // updating the list fails.
        Global.trakdDB.insertissuecomment(map);
        Comment c = new Comment();
        c.setName("Me");
        c.settime(Global.getCurrTimeFormat(Global.mobtimeFormat2));
        c.setComment(etcomment.getText().toString());
        c.setType("string");
        c.setUserType("me");
        c.setGroupdate(Global.getCurrTimeFormat(Global.mobtimeFormat5));
        updateCommentAdapter(c);
    }

    /**
     * Reloads the issue only when issue configuration is present. The adapter is dropped so
     * loadComments builds a new one. Offline, the report layout is shown and no request is made.
     */
    public void loadIssues() {
        mLoadingView.setAlpha(0);
        if (global.checkIssueConfig()) {
            rlconvwindow.setVisibility(View.VISIBLE);
            chatlv.setAdapter(null);
            commentListAdapter = null;
            if (global.isNetworkAvailable()) {
                loadIssueApi();
            } else {
                ll_reportLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Without issue configuration the conversation is hidden and only an error text naming
            // the issue term is shown.
            rlconvwindow.setVisibility(View.GONE);
            tverror.setVisibility(View.VISIBLE);
            tverror.setText(String.format(getResources().getString(R.string.issuesettingsFailed),Global.globalization("Issue")));
        }
    }

    /**
     * Fetches the issue or ticket detail. The ticket endpoint is used when isTicket is set, the
     * issue report endpoint otherwise. The request carries the conversation site, the API key and
     * the issue id.
     */
    public void loadIssueApi() {
        String link;
        mLoadingView.setAlpha(1);
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("siteId", Global.siteidforIssueconversation);
            jsonParams.put("apiKey", global.getApikey());
            jsonParams.put("issueId", issueId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (isTicket) {
            link = Global.formatLink(Global.getTicketdetailLink);

        } else {
            link = Global.formatLink(Global.getIssueReportLink);
        }
        AsyncRequestHandler.getInstance().makeRequest(jsonParams, link, getApplicationContext(), new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                mLoadingView.setAlpha(0);
                // A "status" of "1" means success. The report is rendered first, and then the
                // flags for modification, the due-date lock, acceptance and category are read from
                // its first element.
                if (response.optString("status").matches("1")) {
                    loadIssueReport(response.optJSONArray("reports"));
                    // loadIssueReport has already shown "no data" for a missing report, so this
                    // return only skips the flag reading.
                    if (response.optJSONArray("reports") == null || response.optJSONArray("reports").optJSONObject(0) == null) {
                        return;
                    }
                    String allowModification = response.optJSONArray("reports").optJSONObject(0).optString("allowModification");
                    isDueDateLocked = response.optJSONArray("reports").optJSONObject(0).optBoolean("lockedDueDate");
                    isIssueAccepted = response.optJSONArray("reports").optJSONObject(0).optBoolean("isAccepted");
                    // When the server forbids changes, the accept, assign and status controls are
                    // hidden.
                    if (allowModification.matches("false")) {
                        stopFromUpdatingValues();
                    }

                    try {
                        // Sets isCategoryAvailable when an "issueCategory" custom value has a
                        // "value" key. A missing customValues array throws, and the catch below
                        // ends the loop.
                        for(int i = 0; i< response.optJSONArray("reports").optJSONObject(0).optJSONArray("customValues").length(); i++) {
                            JSONObject customvalobj = response.optJSONArray("reports").optJSONObject(0).optJSONArray("customValues").optJSONObject(i);
                            if (customvalobj.has("_id")) {
                                if (customvalobj.optString("_id").equals("issueCategory")) {
                                    if (customvalobj.has("value")) {
                                        isCategoryAvailable = true;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (response.optString("msg").contains(String.format(getResources()
                                .getString(R.string.donothaveaccesstothisissue), Global.globalization("Issue")))) {
                    Toast.makeText(getApplicationContext(), String.format(getResources()
                            .getString(R.string.donothaveaccesstothisissue), Global.globalization("Issue")), Toast.LENGTH_LONG).show();
                        Intent i = new Intent(IssueConversation.this, IssuesListActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        finish();
                        overridePendingTransition(R.anim.closefrom,R.anim.closeto);
                } else {
                    Typeface custom_tf = Typeface.createFromAsset(getAssets(),"FaktSoftPro-Bold.ttf");
                    final Dialog dialog = new Dialog(IssueConversation.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.layout_display_dialog);
                    TextView tvdialogtitl = (TextView) dialog.findViewById(R.id.tvdialogtitle);
                    TextView tvOk = (TextView) dialog.findViewById(R.id.tvOk);
                    TextView tvapptitl = (TextView) dialog.findViewById(R.id.tvtitl);
                    tvapptitl.setTypeface(custom_tf);

                    tvapptitl.setText(getResources().getString(R.string.app_name));
                    tvdialogtitl.setText(String.format(getResources().getString(R.string.noissuedoesnotbelongtosite), Global.globalization("Issue"), Global.globalization("site")));
                    tvOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    dialog.show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                mLoadingView.setAlpha(0);
                // A 401 logs an analytics logout event and clears all local records through
                // Global; the snackbar is shown only for other codes.
                if(statusCode == 401){
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials loadIssueApi", "Issue conversation page");
                    global.deleteAllRecords(getApplicationContext());
                }else {
                    try {
                        Snackbar snackbar = Snackbar
                                .make(rlconvwindow, getResources().getString(R.string.errorincontactingserver), Snackbar.LENGTH_LONG);
                        TextView snackbarTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                        snackbarTextView.setTextColor(getResources().getColor(R.color.white));
                        snackbar.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // This variant receives a non-JSON error and handles it exactly like onFailure.
            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mLoadingView.setAlpha(0);
                if(statusCode == 401){
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials loadIssueApi", "Issue conversation page");
                    global.deleteAllRecords(getApplicationContext());
                }else {
                    try {
                        Snackbar snackbar = Snackbar
                                .make(rlconvwindow, getResources().getString(R.string.errorincontactingserver), Snackbar.LENGTH_LONG);
                        TextView snackbarTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                        snackbarTextView.setTextColor(getResources().getColor(R.color.white));
                        snackbar.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Adds a captured photo. An "offline" entry pointing at the local file appears in the chat
     * immediately. The database gets an "img" comment holding the server upload url built from the
     * file name, plus a media row with the local path. The sync service starts only when online.
     */
    public void loadPic(Uri filig) {
        File file = new File(filig.getPath());

        String fileurl = global.getImageUploadUrl(file.getName());

        Comment c = new Comment();
        c.setName("");
        c.settime(Global.getCurrTimeFormat(Global.mobtimeFormat2));
        c.setOfflieUri(filig);
        c.setGroupdate(Global.getCurrTimeFormat(Global.mobtimeFormat5));
        c.setType("offline");
        c.setUserType("me");

        updateCommentAdapter(c);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", UUID.randomUUID().toString());
        map.put("issueid", issueId);
        map.put("comment", fileurl);
        map.put("type", "img");
        map.put("txnid", global.getTxnId());
        if (isTicket) {
            map.put("isTicket", "true");
        } else {
            map.put("isTicket", "false");
        }
        // Both the comment row and the media row are written before the sync service starts, so
        // one sync run can see both.
        Global.trakdDB.insertissuecomment(map);

        HashMap<String, String> mapmedia = new HashMap<String, String>();
        mapmedia.put("mediafile", filig.getPath());
        Global.trakdDB.insertMedia(mapmedia);
        if (global.isNetworkAvailable()) {
            Global.StartServiceAccordingly(IssueConversation.this);

        }
    }

    /**
     * Appends an entry to the chat list and refreshes it, creating the list or the adapter when
     * either is missing, for example when an entry arrives before loadComments has run. Exceptions
     * are printed, not thrown.
     */
    public void updateCommentAdapter(Comment c) {
        try {
            if (comment != null) {
                comment.add(c);
                if (commentListAdapter != null) {
                    commentListAdapter.notifyDataSetChanged();
                } else {
                    // The adapter receives the current report JSON, which is null if no report has
                    // loaded yet.
                    commentListAdapter = new IssueCommentListAdapter(IssueConversation.this, comment, issuejson,isTicket);
                    chatlv.setAdapter(commentListAdapter);
                }
            } else {
                comment = new ArrayList<>();
                comment.add(c);
                commentListAdapter = new IssueCommentListAdapter(IssueConversation.this, comment, issuejson,isTicket);
                chatlv.setAdapter(commentListAdapter);
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the page active and listens for chat pushes. The receiver is registered as not
     * exported, so only broadcasts from inside the app reach it.
     */
    @Override
    public void onResume() {
        super.onResume();
        Global.setAppStateForeground(this);
        IssuePageStatus.edit().putString("isActive", "true").commit();

        final IntentFilter filter = new IntentFilter(Issuechat.PROCESS_RESPONSE_ISSUE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new Issuechat();
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Marks the page inactive and unregisters both receivers. onComplete is registered only after
     * a download starts, so unregistering it can throw, and that exception is ignored.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
        // The preferences are fetched again here, so this write works even if onCreate did not
        // complete.
        IssuePageStatus = getSharedPreferences("IssueChatPage", MODE_PRIVATE);
        IssuePageStatus.edit().putString("isActive", "false").commit();
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {

        }
        try {
            unregisterReceiver(onComplete);
        } catch (Exception e) {
        }

    }
    /**
     * Hides all controls that change the issue. The menu items are hidden only if the menu already
     * exists.
     */
    public void stopFromUpdatingValues() {
        acceptLayout.setVisibility(View.GONE);
        assignorchange.setVisibility(View.GONE);
        if (reassignissue != null) {
            reassignissue.setVisible(false);
            due_date.setVisible(false);
            changestatusinsidemenu.setVisible(false);
        }
    }

    /**
     * Renders the first report in the array and stores it as issuejson, which the comment adapter
     * and later actions read. It fills the header, reads status, assignee, department and
     * location, then builds the detail fields and the chat. A null or empty array only shows a "no
     * data" toast.
     */
    public void loadIssueReport(JSONArray reportsarray) {
        Log.i("IssuesReport", "" + reportsarray);

        if (reportsarray != null && reportsarray.length() > 0) {
            issuejson = new JSONObject();
            issuejson = reportsarray.optJSONObject(0);
            // issueId is replaced by the report's own id, so later requests use the server's
            // value.
            issueId = issuejson.optString("_id");

            tvviewissue.setText(String.format(getResources().getString(R.string.LocationDetails),Global.globalization("Issue")));
            tvlayertitle.setText(issuejson.optString("issueName"));
            tvissuetitle.setText(issuejson.optString("issueName"));

            tvissueduedate.setText(issuejson.optString("duedate"));
            issueStatus = issuejson.optString("status");
            tvstatus.setText(issuejson.optString("statusLabel"));
            // Saved for changeStatus, which offers only these statuses.
            availStatus = issuejson.optJSONArray("availStatus");

            assignedobj = issuejson.optJSONObject("assigned");
            sameDepartment = issuejson.optString("sameDepartment");
            raisedPerson = issuejson.optString("raisedBy");
            // The raiser's name comes from the local user table, keyed by the "raisedBy" id.
            raisedByPerson = Global.trakdDB.getUsersname(raisedPerson);
            tvraisedby.setText(raisedByPerson);
            System.out.println(reportsarray.toString());
            rejectStatusObj = issuejson.optJSONObject("rejectStatus");
            // Without an assignee object, licenceId and assignLicname keep their earlier values.
            if (assignedobj != null) {
                assignLicname = issuejson.optJSONObject("assigned").optString("name");
                tvassignedto.setText(issuejson.optJSONObject("assigned").optString("name"));
                licenceId = assignedobj.optString("_id");
            }
            deptobj = issuejson.optJSONObject("department");
            if (deptobj != null) {
                tvissuedept.setText(deptobj.optString("name"));
                departmentId = deptobj.optString("_id");
            }
            locobj = issuejson.optJSONObject("locationId");
            if (locobj != null) {
                // The location text is set only when the location's "nfcTag" is non-empty.
                if (!locobj.optString("nfcTag").isEmpty())
                    tvissueloc.setText(locobj.optString("nfcTag"));
            }
            // The key is found by searching the report's JSON text, so "allowedLicences" occurring
            // anywhere in it passes this check.
            if(issuejson.toString().contains("allowedLicences")){
                userLicencesArr = issuejson.optJSONArray("allowedLicences");
            }

            tvissueloc.setTypeface(global.typeface);
            tvissueid.setTypeface(global.typeface);
            tvissuedept.setTypeface(global.typeface);
            tvassignedto.setTypeface(global.typeface);
            tvstatus.setTypeface(global.typeface);
            tvissueduedate.setTypeface(global.typeface);
            tvraisedby.setTypeface(global.typeface);
            tvissueid.setText(issuejson.optString("issueRefId"));
            // Sets the message of Global's progress dialog; loadComments dismisses that dialog
            // once the chat is built.
            global.changeDialog(getResources().getString(R.string.loadingcomments));
            // Tickets hide the assignee row and the detail toggle.
            if (isTicket) {
                layassignto.setVisibility(View.GONE);
                layoutExpand.setVisibility(View.GONE);
            }
            addCustomReport(issuejson);
            loadComments(issuejson);
            // The due-date label is adjusted from the custom values after the fields are built.
            SupportMethods.updateDueDateText(issuejson.optJSONArray("customValues"),tv_viewissueduedate);
        } else {
            Toast.makeText(this, getResources().getString(R.string.nodatafound), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Passes the report's "customValues" to loadFieldData, which fills the detail layer's row
     * container; a missing array renders nothing.
     */
    public void addCustomReport(JSONObject reportsobj ) {
        new JSONArray();
        JSONArray reportlist;
        reportlist = reportsobj.optJSONArray("customValues");


        loadFieldData(reportlist, IssueConversation.this, ll_rowContainer);

    }

    /**
     * Rebuilds the photo strip from a custom value's "value" array. Each entry's type is taken
     * from the extension of its URI path. "png", "jpg", "jpeg" or no extension shows a thumbnail
     * that opens the in-page viewer; anything else shows a file icon that opens or downloads the
     * file.
     */
    public void addpics(JSONObject customarr){

        ll_imagelayout.removeAllViews();
        new JSONArray();
        LayoutInflater ichii = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        JSONArray imagesarr = customarr.optJSONArray("value");
        // The label is hidden first and shown again only when there is at least one entry.
        tvphotoslabel.setVisibility(View.GONE);
        if (imagesarr != null && imagesarr.length() > 0) {
            tvphotoslabel.setVisibility(View.VISIBLE);
            for (int i = 0; i < imagesarr.length(); i++) {
                RelativeLayout picslayout = (RelativeLayout) ichii.inflate(R.layout.row_issuepic_layout, null);

                Uri imguri = Uri.parse(imagesarr.optString(i));
                String imagetoopen = imagesarr.optString(i);

                String scheme = imguri.getScheme();
                String host = imguri.getAuthority();
                String path = imguri.getPath();
                Log.i("exceptionissue", imagesarr.optString(i));
                Log.i("bbbbb", path);
                Log.i("cccccc", imguri.toString());
                String b = imguri.getPath();
                String filetype = getMimeTypenew(b);
                if(filetype.contains("png") || filetype.contains("jpg") || filetype.contains("jpeg") || filetype.isEmpty()){
                    final ImageView ivpic = (ImageView) picslayout.findViewById(R.id.ivcustpic);
                    ProgressBar pbload = (ProgressBar) picslayout.findViewById(R.id.pbload);
                    Picasso.with(getApplicationContext()).
                            load(imagesarr.optString(i))
                            .fit().into(ivpic, new Callback() {
                        @Override
                        public void onSuccess() {
                            pbload.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            pbload.setVisibility(View.GONE);
                        }
                    });
                    ivpic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            displayImage(imguri.toString(), "online");
                        }
                    });
                }else{
                    RelativeLayout attachmentfilelayout = (RelativeLayout) picslayout.findViewById(R.id.anyfilelayout);
                    ImageView ivattachment = (ImageView) picslayout.findViewById(R.id.ivanyattachment);
                    final ImageView ivpic = (ImageView) picslayout.findViewById(R.id.ivcustpic);
                    ProgressBar pbload = (ProgressBar) picslayout.findViewById(R.id.pbload);
                    pbload.setVisibility(View.GONE);
                    ivpic.setVisibility(View.GONE);
                    attachmentfilelayout.setVisibility(View.VISIBLE);
                    chaneIconAttachemnt(ivattachment, filetype);
                    // The url is kept on the view's tag; the click adds the app version as an
                    // extra query parameter, which assumes the stored url already has a query
                    // string.
                    ivattachment.setTag(imagesarr.optString(i));
                    ivattachment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openFilelocalyOrDownload(view.getTag() + "&appVersion="+ getVersionName());
                        }
                    });
                }

                ll_imagelayout.addView(picslayout);
            }
        }else{
            // An empty or missing array hides the whole strip.
            ll_imagelayout.setVisibility(View.GONE);
        }
    }

    /**
     * Picks a download icon by substring. The checks run in order, so "docx" and "pptx" get the
     * document icon, "xlsx" already matches "xls", and any unmatched type also gets the document
     * icon.
     */
    void chaneIconAttachemnt(ImageView iv, String blobfiletype) {
        if (blobfiletype.contains("txt") || blobfiletype.contains("doc") || blobfiletype.contains("ppt")) {
            iv.setImageResource(R.drawable.doc_download);
        } else if (blobfiletype.contains("pdf")) {
            iv.setImageResource(R.drawable.pdf_download);
        } else if (blobfiletype.contains("xls") || blobfiletype.contains("xlsx") || blobfiletype.contains("csv")) {
            iv.setImageResource(R.drawable.xls_download);
        } else if (blobfiletype.contains("mp4") || blobfiletype.contains("3gp")) {
            iv.setImageResource(R.drawable.video_download);
        } else {
            iv.setImageResource(R.drawable.doc_download);
        }


    }


    /**
     * Renders custom fields into ll_container, one row per field that has something to show.
     * Text-like fields show label and value, pictures show up to three thumbnails, and signatures
     * show the first image. The "issuePics" picture field goes to the photo strip instead. Any
     * exception stops the loop, so later fields are not shown.
     */
    public void loadFieldData(JSONArray customValuesarr, Activity currentAct, LinearLayout ll_container) {
        try {
            if (customValuesarr != null &&customValuesarr.length() > 0) {
                // Existing rows are removed only when the new array is non-empty; a null or empty
                // array leaves the previous rows in place.
                ll_container.removeAllViews();
                for (int i = 0; i < customValuesarr.length(); i++) {
                    RelativeLayout questionlayout = null;
                    JSONObject customvalObj = new JSONObject();
                    customvalObj = customValuesarr.optJSONObject(i);

                    if (customvalObj != null) {
                        String type = customvalObj.optString("type");
                        String id = customvalObj.optString("_id");

                        // matches() checks the whole string against a pattern; these patterns are
                        // plain words, so each test is an exact comparison.
                        if (type.matches("text") || type.matches("number") || type.matches("radio") || type.matches("checkbox") || type.matches("longText") || type.matches("select") || type.matches("date") || type.matches("datetime")) {
                            // These ids are shown elsewhere on the screen, so they get no row
                            // here.
                            if(!id.matches("issueDesc") && !id.matches("issueName") && !id.matches("dueDate") && !id.matches("issuePriority")){
                                if (customvalObj.optString("value") != null && customvalObj.optString("value").length() > 0) {
                                    questionlayout = (RelativeLayout) currentAct.getLayoutInflater().inflate(R.layout.layout_ques_anstext, ll_container, false);
                                    // The row's view id is the field's index in the array.
                                    questionlayout.setId(i);
                                    TextView quesno = (TextView) questionlayout.findViewById(R.id.fieldNo);
                                    TextView quess = (TextView) questionlayout.findViewById(R.id.fieldLabel);
                                    quess.setTextColor(Color.parseColor("#342945"));
                                    quess.setAlpha(0.5f);
                                    TextView ans = (TextView) questionlayout.findViewById(R.id.fieldAns);
                                    ans.setTextColor(Color.parseColor("#342945"));
                                    ImageView infoicon = (ImageView) questionlayout.findViewById(R.id.info);
                                    infoicon.setVisibility(View.GONE);
                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) quess.getLayoutParams();
                                    params.setMargins(10, 0, 10, 0);
                                    quess.setLayoutParams(params);
                                    ans.setTypeface(global.typeface);
                                    quess.setTypeface(global.typefacebold);
                                    quesno.setTypeface(global.typefacebold);

                                    quess.setText(customvalObj.optString("label"));
                                    // The "n/total" number is set but hidden below.
                                    quesno.setText("" + (i + 1) + "/" + customValuesarr.length());

                                    quesno.setVisibility(View.GONE);
                                        if (customvalObj.optString("value") != null && customvalObj.optString("value").length() > 0) {
                                            if (type.matches("date") || type.matches("datetime")) {
                                                // A value of "Invalid date" drops the row. Valid
                                                // values are converted from the server format:
                                                // "datetime" to a format with time, "date" to a
                                                // date-only format.
                                                if (!customvalObj.optString("value").matches("Invalid date")){

                                                    if(type.matches("datetime"))
                                                    ans.setText(Global.convertTimeFormat(customvalObj.optString("value"), Global.svtimeFormat1, Global.mobtimeFormat77));
                                                    else
                                                    ans.setText(Global.convertTimeFormat(customvalObj.optString("value"), Global.svtimeFormat1, Global.mobtimeFormat5));
                                                }else{
                                                    questionlayout = null;
                                                }
                                            } else {
                                                ans.setText(customvalObj.optString("value"));
                                            }
                                        }
                                }else{
                                    // Text-like fields with an empty value produce no row.
                                    questionlayout = null;
                                }
                            }
                        } else if (type.matches("picture")) {
                            if (id.matches("issuePics")){
                                // "issuePics" fills the photo strip, and no row is added here.
                                addpics(customvalObj);

                            } else {
                                questionlayout = (RelativeLayout) currentAct.getLayoutInflater().inflate(R.layout.layout_ques_anspic, ll_container, false);
                                questionlayout.setId(i);
                                TextView quesno = (TextView) questionlayout.findViewById(R.id.fieldNo);
                                TextView quess = (TextView) questionlayout.findViewById(R.id.fieldLabel);
                                ImageView infoicon = (ImageView) questionlayout.findViewById(R.id.info);
                                ImageView flag = (ImageView) questionlayout.findViewById(R.id.flag);
                                TextView tvgroupname = (TextView) questionlayout.findViewById(R.id.tvgroupname);
                                tvgroupname.setVisibility(View.GONE);
                                flag.setVisibility(View.GONE);
                                infoicon.setVisibility(View.GONE);
                                ProgressBar loadprog1 = (ProgressBar) questionlayout.findViewById(R.id.loadprogress1);
                                RelativeLayout rlpic1 = (RelativeLayout) questionlayout.findViewById(R.id.rlpic1);
                                ImageView ivpic1 = (ImageView) questionlayout.findViewById(R.id.photo1);
                                ProgressBar loadprog2 = (ProgressBar) questionlayout.findViewById(R.id.loadprogress2);
                                RelativeLayout rlpic2 = (RelativeLayout) questionlayout.findViewById(R.id.rlpic2);
                                ImageView ivpic2 = (ImageView) questionlayout.findViewById(R.id.photo2);
                                ProgressBar loadprog3 = (ProgressBar) questionlayout.findViewById(R.id.loadprogress3);
                                RelativeLayout rlpic3 = (RelativeLayout) questionlayout.findViewById(R.id.rlpic3);
                                ImageView ivpic3 = (ImageView) questionlayout.findViewById(R.id.photo3);
                                quess.setTypeface(global.typefacebold);
                                quesno.setTypeface(global.typefacebold);
                                quess.setText(customvalObj.optString("label"));
                                quesno.setText("" + (i + 1) + "/" + customValuesarr.length());
                                final JSONArray valarr = customvalObj.optJSONArray("value");

                                rlpic1.setVisibility(View.GONE);
                                rlpic2.setVisibility(View.GONE);
                                rlpic3.setVisibility(View.GONE);
                                quesno.setVisibility(View.GONE);
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) quess.getLayoutParams();
                                params.setMargins(10, 0, 10, 0);
                                quess.setLayoutParams(params);
                                // Only arrays of length one to three load thumbnails. The click
                                // handlers are attached for all three slots, and hidden slots
                                // cannot be tapped.
                                if (valarr != null && valarr.length() > 0) {
                                    if (valarr.length() == 1) {
                                        loadReportPic(rlpic1, ivpic1, loadprog1, currentAct, valarr.opt(0).toString());

                                    } else if (valarr.length() == 2) {
                                        loadReportPic(rlpic1, ivpic1, loadprog1, currentAct, valarr.opt(0).toString());
                                        loadReportPic(rlpic2, ivpic2, loadprog2, currentAct, valarr.opt(1).toString());

                                    } else if (valarr.length() == 3) {
                                        loadReportPic(rlpic1, ivpic1, loadprog1, currentAct, valarr.opt(0).toString());
                                        loadReportPic(rlpic2, ivpic2, loadprog2, currentAct, valarr.opt(1).toString());
                                        loadReportPic(rlpic3, ivpic3, loadprog3, currentAct, valarr.opt(2).toString());
                                    }
                                    rlpic1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            openImage(valarr.optString(0), IssueConversation.this);
                                        }
                                    });
                                    rlpic2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            openImage(valarr.optString(1), IssueConversation.this);
                                        }
                                    });
                                    rlpic3.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            openImage(valarr.optString(2), IssueConversation.this);
                                        }
                                    });
                                } else {
                                    // A picture field with no images produces no row.
                                    questionlayout = null;
                                }
                            }
                        } else if (type.matches("signature")) {
                            questionlayout = (RelativeLayout) currentAct.getLayoutInflater().inflate(R.layout.layout_ques_sign, ll_container, false);
                            questionlayout.setId(i);
                            TextView quesno = (TextView) questionlayout.findViewById(R.id.fieldNo);
                            TextView quess = (TextView) questionlayout.findViewById(R.id.fieldLabel);
                            ProgressBar loadprog1 = (ProgressBar) questionlayout.findViewById(R.id.loadprogress1);
                            RelativeLayout rlsign = (RelativeLayout) questionlayout.findViewById(R.id.rlsign1);
                            ImageView ivpsign = (ImageView) questionlayout.findViewById(R.id.sign1);
                            ImageView infoicon = (ImageView) questionlayout.findViewById(R.id.info);
                            infoicon.setVisibility(View.GONE);
                            quess.setTypeface(global.typefacebold);
                            quesno.setTypeface(global.typefacebold);
                            quess.setText(customvalObj.optString("label"));
                            quesno.setText("" + (i + 1) + "/" + customValuesarr.length());
                            quesno.setVisibility(View.GONE);

                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) quess.getLayoutParams();
                            params.setMargins(10, 0, 10, 0);
                            quess.setLayoutParams(params);
                            final JSONArray valarr = customvalObj.optJSONArray("value");
                            // A signature shows only its first image; an empty value drops the
                            // row.
                            if (valarr != null && valarr.length() > 0) {
                                loadReportPic(rlsign, ivpsign, loadprog1, currentAct, valarr.opt(0).toString());

                            } else {
                                questionlayout = null;
                            }
                        }
                    }
                    // questionlayout stays null for unknown types, skipped ids and fields with
                    // nothing to show, so nothing is added for them.
                    if(questionlayout != null) {
                        ll_container.addView(questionlayout);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Chooses a viewer. Urls containing "jpg", "jpeg" or "png" open the image screen in view-only
     * mode, MIME type "video/mp4" opens the video screen, and everything else opens the document
     * screen. An empty string does nothing.
     */
    public void openImage(String images, Activity currentAct) {
        if (images.length() > 0) {
            String ext = Global.getMimeType1(images);
            if (images.contains("jpg") || images.contains("jpeg") || images.contains("png")) {

                Intent i = new Intent(currentAct, ImageViewActivity.class);
                i.putExtra("link", images);
                i.putExtra("isViewOnlyFormat", true);
                currentAct.startActivity(i);
            } else if (ext.contains("video/mp4")) {
                Intent i = new Intent(currentAct, VideoStreamActivity.class);
                i.putExtra("link", images);
                i.putExtra("type","checklistvideo");
                currentAct.startActivity(i);

            } else {
                Intent i = new Intent(currentAct, FileDocActivity.class);
                i.putExtra("link", images);
                currentAct.startActivity(i);
            }

        }

    }

    /**
     * Shows the slot and chooses its content from the MIME type: an icon for PDF, spreadsheet,
     * presentation, word-processor, plain-text and video types. Only jpg, png and jpeg are
     * downloaded and drawn. Any other type leaves the layout's default image.
     */
    public void loadReportPic(RelativeLayout rl, ImageView iv, final ProgressBar pb, Activity act, String images) {
        rl.setVisibility(View.VISIBLE);
        String ext = Global.getMimeType1(images);
        if (images != null && (ext.contains("pdf"))) {

            iv.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.adobe_pdf_icon));

        } else if (images != null && (ext.contains("sheet") || ext.contains("xls") || ext.contains("xlsx") || ext.contains("csv") || ext.contains("application/vnd.ms-excel"))) {

            iv.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.excel_doc_icon));

        } else if (images != null && (ext.contains("presentation")) || (ext.contains("powerpoint"))) {

            iv.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.powerpoint_doc_icon));

        } else if (images != null && (ext.contains("document"))) {

            iv.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.word_doc_icon));

        } else if (images != null && (ext.contains("text/plain"))) {

            iv.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.text_doc_icon));

        } else if (images != null && (ext.contains("video"))) {

            iv.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.multimedia));

        } else if (images != null && (ext.contains("jpg") || ext.contains("png") || ext.contains("jpeg"))) {
            Picasso.with(act).load(images).into(iv);

        }
    }


    /**
     * Sets which action panel shows, then builds the chat from the report's "reviews" and installs
     * a new adapter.
     */
    public void loadComments(JSONObject reportJson) {
        String issueId = reportJson.optString("reqLicenceId");
        // The panel logic runs only when the report's JSON text contains "sameDepartment";
        // otherwise both panels keep their current visibility.
        if(reportJson.toString().contains("sameDepartment")){
            // An unaccepted issue in the user's department whose status is not "5" gets the accept
            // panel; every other case gets the assign-or-change panel.
            if(reportJson.optString("isAccepted").matches("false") && reportJson.optString("sameDepartment").matches("true")){
                if(issueStatus != null && !issueStatus.matches("5")){
                    JSONObject assignedto = reportJson.optJSONObject("assigned");
                    if(assignedto != null) {
                        Log.e("assignto", assignedto.optString("_id"));
                        Log.e("assigntouserid", Global.loginPref.getString("userid","nil"));
                        Log.e("assignto1", Global.loginPref.getString("usertype","nil")+" "+reportJson.optString("raisedBy"));
                        // Reject is offered only when the issue is assigned to the current user,
                        // that user's "usertype" is not "true", and the assignee is not the
                        // raiser; otherwise only accept is shown.
                        if ((assignedto.optString("_id").matches(Global.loginPref.getString("userid", "nil"))) && reportJson.optString("isAccepted").matches("false") && !Global.loginPref.getString("usertype", "nil").matches("true") && !assignedto.optString("_id").matches(reportJson.optString("raisedBy"))){
                            assignorchange.setVisibility(View.GONE);
                            acceptLayout.setVisibility(View.VISIBLE);
                            tvrejectissue.setVisibility(View.VISIBLE);
                            tvacceptissue.setVisibility(View.VISIBLE);
                        }else{
                            acceptLayout.setVisibility(View.VISIBLE);
                            tvrejectissue.setVisibility(View.GONE);
                            tvacceptissue.setVisibility(View.VISIBLE);
                            assignorchange.setVisibility(View.GONE);
                        }
                    }else{
                        // With no assignee, users whose "usertype" is "true" get the assign panel
                        // and everyone else the accept button.
                        if(Global.loginPref.getString("usertype","nil").equals("true")){
                            acceptLayout.setVisibility(View.GONE);
                            assignorchange.setVisibility(View.VISIBLE);
                        }else{
                            tvrejectissue.setVisibility(View.GONE);
                            tvacceptissue.setVisibility(View.VISIBLE);
                            acceptLayout.setVisibility(View.VISIBLE);
                            assignorchange.setVisibility(View.GONE);

                        }
                    }
                }else{
                    acceptLayout.setVisibility(View.GONE);
                    assignorchange.setVisibility(View.VISIBLE);
                }
            }else{
                acceptLayout.setVisibility(View.GONE);
                assignorchange.setVisibility(View.VISIBLE);

            }

        }
        comment = new ArrayList<Comment>();
        new JSONArray();
        JSONArray plines;
        plines = reportJson.optJSONArray("reviews");
        // The "reviews" array is read without a null check, so the report must contain it.
        if (plines.length() > 0) {
            for (int i = 0; i < plines.length(); i++) {
                new JSONObject();
                JSONObject ind;
                ind = plines.optJSONObject(i);
                Comment c = new Comment();
                // A non-empty "comment" makes a text entry. Otherwise a "refImg" makes an image or
                // document entry. Anything else becomes an empty text entry so it still takes a
                // row.
                if (ind.toString().contains("comment") && (ind.optString("comment").length() > 0)) {
                    c.setComment(ind.optString("comment"));
                    c.setType("string");
                } else if (ind.toString().contains("refImg")) {
                    // The image check reads the review's "img" field, while the url shown comes
                    // from "refImg".
                    if (getMimeTypenew(ind.optString("img")).contains("png") || getMimeTypenew(ind.optString("img")).contains("jpg") || getMimeTypenew(ind.optString("img")).contains("jpeg")) {
                        c.setType("img");
                        c.setImgurl(ind.optString("refImg"));
                    } else {
                        Uri uri = Uri.parse(ind.optString("refImg"));
                        String scheme = uri.getScheme();
                        String host = uri.getAuthority();
                        String path = uri.getPath();
                        c.setMimetype(getMimeTypenew(path));
                        // Documents get the app version added as an extra query parameter, which
                        // assumes refImg already has a query string.
                        String imagetoopen = ind.optString("refImg")+ "&appVersion="+ getVersionName();
                        c.setType("doc");
                        c.setImgurl(imagetoopen);
                    }
                } else {
                    c.setComment("");
                    c.setType("string");
                }
                c.setUserType(ind.optString("userType"));
                Log.i("usertype", ind.optString("userType"));
                c.setName(ind.optString("name"));
                c.settime(ind.optString("time"));
                c.setGroupdate(ind.optString("date"));
                comment.add(c);
            }
        }
        // Closes the progress dialog whose message loadIssueReport set.
        global.dismissAlertDialog();
        commentListAdapter = new IssueCommentListAdapter(IssueConversation.this, comment, reportJson,isTicket);
        chatlv.setAdapter(commentListAdapter);
    }

    /**
     * Returns the installed version name, or null if the package lookup fails; callers then add
     * the text "null" to urls.
     */
    public String getVersionName() {
        String versionName = null;
        try {
            versionName = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Only a successful camera result is used; its data URI becomes a photo comment through
     * loadPic.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                loadPic(data.getData());
            }
        }
    }

    /**
     * Returns the lowercased text after the last '.', without the dot, not a MIME type:
     * "a/Photo.JPG" gives "jpg". Null or empty input gives "". Input without a dot makes
     * substring(-1) throw, which also returns "".
     */
    public static String getMimeTypenew(String ur) {
        String extension = null;
        try {
            if (ur != null && !ur.isEmpty())
                extension = ur.substring(ur.lastIndexOf(".")).toLowerCase();
            else
                extension = "";
        } catch (Exception e) {
            Log.i("exceptionissue", ur);
            return "";
        }
        return extension.replace(".", "");
    }

    /**
     * A closed ticket returns false, so no menu is shown. Otherwise the items are kept for
     * stopFromUpdatingValues, and tickets lose reassign and due-date.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isClosedTicket) {
            return false;
        }
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_issue_conversation, menu);
        reassignissue = menu.findItem(R.id.change_reassignissue);
        share_issue = menu.findItem(R.id.share_issue);
        due_date = menu.findItem(R.id.change_duedate);
        changestatusinsidemenu = menu.findItem(R.id.change_status);
        reassignissue.setTitle(String.format(getResources().getString(R.string.reassignissue),Global.globalization("Issue")));
        if (isTicket) {
            reassignissue.setVisible(false);
            due_date.setVisible(false);
            share_issue.setTitle(String.format(getResources().getString(R.string.shareissue),getResources().getString(R.string.ticket)));
        } else {
            share_issue.setTitle(String.format(getResources().getString(R.string.shareissue),Global.globalization("Issue")));
        }
        convMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Menu reassignment behaves like the quick-action button: it needs a network and does
            // not chain a status change.
            case R.id.change_reassignissue:
                if (global.isNetworkAvailable()) {
                    reassignUser(false);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.change_status:
                if (global.isNetworkAvailable()) {
                    changeStatus();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
                }
                return true;
            // Sends the text summary to one fixed messaging app by package name; if that app is
            // missing, a toast says so.
            case R.id.share_issue:
                if (global.isNetworkAvailable()) {
                    Intent waIntent = new Intent(Intent.ACTION_SEND);
                    waIntent.setType("text/plain");
                    waIntent.setPackage("com.whatsapp");
                    waIntent.putExtra(Intent.EXTRA_TEXT, getIssueText());
                    try {
                        startActivity(waIntent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(this, getResources().getString(R.string.whatsappnotinstalled), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
                }

                return true;
            case android.R.id.home:
                finish();
                return true;
            // The due date can be changed only after acceptance and only while the server has not
            // locked it. The not-accepted message takes precedence over the locked one.
            case R.id.change_duedate:
                if (isDueDateLocked == false && isIssueAccepted) {
                    if (global.isNetworkAvailable()) {
                    dateDialog();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
                }
            } else if (!isIssueAccepted) {
                    Toast.makeText(getApplicationContext(), "Please Accept Issue Before changing due date", Toast.LENGTH_SHORT).show();
                } else if (isDueDateLocked) {
                    Toast.makeText(getApplicationContext(), "The due date can only be changed once", Toast.LENGTH_SHORT).show();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a shareable summary from what the screen is showing: name, id, location, department,
     * assignee, status, due date and a link. The link is a fixed base url plus the URL-encoded
     * issue id, and an empty assignee text becomes "UnAssigned".
     */
    public String getIssueText() {
        String text = null;
        try {
            // If encoding fails, text stays null and the link ends in "null".
            text = URLEncoder.encode(issueId, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String baseUrl = "http://app.issues.example/?issueId=";
        URL url = null;
        try {
            url = new URL(baseUrl + text);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        String msg = "";
        String ltag = Global.globalization("location");
        boolean assigned = true;
        if (tvassignedto.getText().toString().isEmpty()) {
            assigned = false;
        }
        if (!assigned) {
            msg = String.format(getResources().getString(R.string.issuename),Global.globalization("Issue")) + tvissuetitle.getText().toString() + System.getProperty("line.separator") +
                    String.format(getResources().getString(R.string.issueid),Global.globalization("Issue")) + tvissueid.getText().toString() + System.getProperty("line.separator") +
                    ltag + ":" + tvissueloc.getText().toString() + System.getProperty("line.separator") +
                    getResources().getString(R.string.issuedepartment) + tvissuedept.getText().toString() + System.getProperty("line.separator") +
                    getResources().getString(R.string.assignedto) + "UnAssigned" + System.getProperty("line.separator") +
                    getResources().getString(R.string.status) + tvstatus.getText().toString() + System.getProperty("line.separator") +
                    getResources().getString(R.string.duedate) + tvissueduedate.getText().toString() + System.getProperty("line.separator") +
                    getResources().getString(R.string.link)+url;
        } else {
            msg = String.format(getResources().getString(R.string.issuename),Global.globalization("Issue")) + tvissuetitle.getText().toString() + System.getProperty("line.separator") +
                    String.format(getResources().getString(R.string.issueid),Global.globalization("Issue")) + tvissueid.getText().toString() + System.getProperty("line.separator") +
                    ltag + ":" + tvissueloc.getText().toString() + System.getProperty("line.separator") +
                    getResources().getString(R.string.issuedepartment) + tvissuedept.getText().toString() + System.getProperty("line.separator") +
                    getResources().getString(R.string.assignedto) + tvassignedto.getText().toString() + System.getProperty("line.separator") +
                    getResources().getString(R.string.status) + tvstatus.getText().toString() + System.getProperty("line.separator") +
                    getResources().getString(R.string.duedate) + tvissueduedate.getText().toString() + System.getProperty("line.separator") +
                    getResources().getString(R.string.link)+url;
        }
        return msg;
    }

    /**
     * Opens the reassign dialog: pick a department, then optionally a user. When statuschange is
     * true, loadChangeApi sends the status change held in statusParams after the assignment
     * succeeds. The submit needs a department, and a user as well when the "allusers" entry was
     * chosen.
     */
    public void reassignUser(boolean statuschange) {
        // byId is reset each time the reassign dialog opens.
        byId = false;
        final boolean runStatusapi = statuschange;
        AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = this.getLayoutInflater();
        View dialogview = layoutInflater.inflate(R.layout.dialog_assign_user, null);
        alertDialog1.setView(dialogview);
        alertDialog1.setCancelable(true);
        TextView tvtitl = (TextView) dialogview.findViewById(R.id.dialogHeader);
        tvtitl.setText(String.format(getResources().getString(R.string.reassign),Global.globalization("Issue")));
        tvtitl.setTypeface(global.typefacebold);
        final LinearLayout ll_assigndept = (LinearLayout) dialogview.findViewById(R.id.assigndeptlayout);
        final LinearLayout ll_assignlic = (LinearLayout) dialogview.findViewById(R.id.assignliclayout);
        ImageView licimg = (ImageView) dialogview.findViewById(R.id.licimageView);
        ImageView deptimg = (ImageView) dialogview.findViewById(R.id.deptimageView);
        final TextView tvDept = (TextView) dialogview.findViewById(R.id.tvdept);
        Log.e("isCategoryAvailable",""+isCategoryAvailable);

        if (deptobj != null) {
            tvDept.setText(getResources().getString(R.string.SelectDept));
        }
        final TextView tvLic = (TextView) dialogview.findViewById(R.id.tvlicence);
        if (assignedobj != null) {
            tvLic.setText(getResources().getString(R.string.selectuser));
        }

        SharedPreferences prefs = this.getSharedPreferences("LoginPrefs", MODE_PRIVATE);
        // Users whose "usertype" is "true" cannot pick a user and assign only by department.
        if (prefs.getString("usertype", "nil").equals("true")) {
            ll_assignlic.setVisibility(View.GONE);
        }
        TextView submit = (TextView) dialogview.findViewById(R.id.submit);
        final AlertDialog alertDialog = alertDialog1.create();
        ll_assigndept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    changeDepartment(tvDept, tvLic, ll_assigndept, deptimg, ll_assignlic, licimg);
            }
        });

        ll_assignlic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // departmentId is seeded from the report, so the user picker can open before any
                // department is picked in this dialog.
                if (departmentId!= null && departmentId.length() > 0) {
                    assignlicence(tvLic, ll_assignlic, licimg);
                } else {
                    Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.pleaseselectadepttoassignuser), Global.globalization("department")), Toast.LENGTH_SHORT).show();
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deptselected.equals("no")) {
                    Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.pleaseselectadepttoassignuser), Global.globalization("department")), Toast.LENGTH_SHORT).show();

                }else{
                    // Submitting needs a department picked in this dialog. After the "allusers"
                    // entry, a user pick is also required.
                    if(deptselected.equals("allusers") && userselected.equals("no")){
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.PleaseselectUser), Toast.LENGTH_SHORT).show();

                    }else {
                        alertDialog.dismiss();
                        JSONObject objct = new JSONObject();
                        try {
                            objct.put("siteId", Global.siteidforIssueconversation);
                            objct.put("apiKey", global.getApikey());
                            objct.put("departmentId", departmentId);
                            objct.put("issueId", issueId);
                            // assignedTo is sent only when a user id is known; picking a new
                            // department clears it, which sends a department-only assignment.
                            if (licenceId != null) {
                                objct.put("assignedTo", licenceId);
                                objct.put("assignedName", assignLicname);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String link = Global.formatLink(Global.assignIssue);
                        String message = getResources().getString(R.string.reassignuserpleasewait);
                        String errormsg = getResources().getString(R.string.errorinreassigninguser);
                        // Selections are reset before the request, so reopening the dialog starts
                        // from "nothing picked".
                        deptselected = "no";
                        userselected = "no";
                        loadChangeApi(objct, link, message, runStatusapi, errormsg);
                    }
                }

            }
        });
        alertDialog.show();
    }

    /**
     * Makes the report's own department the selected one and shows its name from the local table;
     * a missing department object is caught and printed.
     */
    public void loadDefaultDepartmentForCategory(TextView tvDept) {
        try {
            departmentId = deptobj.optString("_id");
            deptselected = "normal";
            tvDept.setText(Global.trakdDB.getDepartmentname(deptobj.optString("_id")));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Lists users from the local table for the current site: all site users after the "allusers"
     * entry, otherwise only those in departmentId. The present assignee is flagged. A pick stores
     * licenceId and assignLicname, restyles the row and marks userselected "yes".
     */
    public void assignlicence(final TextView tvlicence, final LinearLayout ll_assignlic, final ImageView im_assignlic) {
        String defuser = Global.appPref.getString(departmentId, "1");
        ArrayList<HashMap<String, String>> alluserswithSiteIdarr =null;
        if (deptselected.equals("allusers")){
            alluserswithSiteIdarr = Global.trakdDB.getUsersWithSiteId(global.getSiteId());
        }else{
            alluserswithSiteIdarr = Global.trakdDB.getUsersWithSiteIdDeptId(global.getSiteId(), departmentId);
        }
        // An empty result shows "users not found" and opens no dialog.
        if (alluserswithSiteIdarr.size() > 0) {
            try {

                if (alluserswithSiteIdarr.size() > 0) {
                    final ArrayList<Users> usersarr = new ArrayList<Users>();
                    for (int i = 0; i < alluserswithSiteIdarr.size(); i++) {
                        Users user = new Users();
                        user.setuserName(alluserswithSiteIdarr.get(i).get("name"));
                        user.setuserid(alluserswithSiteIdarr.get(i).get("userid"));
                        if (assignedobj != null) {
                            if (assignedobj.optString("_id").matches(alluserswithSiteIdarr.get(i).get("userid"))) {
                                user.setCurrentuser("yes");

                            } else {
                                user.setCurrentuser("no");

                            }
                        } else {
                            user.setCurrentuser("no");

                        }
                        usersarr.add(user);
                    }
                    AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(this);
                    LayoutInflater layoutInflater = this.getLayoutInflater();
                    View dialogview = layoutInflater.inflate(R.layout.dialog_list_names, null);
                    alertDialog1.setView(dialogview);
                    alertDialog1.setCancelable(true);
                    TextView tvtitl = (TextView) dialogview.findViewById(R.id.dialogHeader);
                    tvtitl.setText(getResources().getString(R.string.assign_user));
                    tvtitl.setTypeface(global.typefacebold);
                    ListView assignlic = (ListView) dialogview.findViewById(R.id.dialogList);
                    assignlic.setAdapter(new UserListAdapter(this, usersarr));
                    final AlertDialog usersList = alertDialog1.create();
                    assignlic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            usersList.dismiss();
                            tvlicence.setText(usersarr.get(i).getuserName());
                            licenceId = usersarr.get(i).getuserid();
                            assignLicname = usersarr.get(i).getuserName();
                            tvlicence.setTextColor(getResources().getColor(R.color.white));
                            ll_assignlic.setBackgroundColor(getResources().getColor(R.color.selorange));
                            im_assignlic.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow));
                            userselected = "yes";
                        }
                    });
                    usersList.show();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.usersnotfound), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.usersnotfound), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finds the reminder alarm stored for the issue, cancels it when the id is non-empty, then
     * deletes the stored entry. Delete errors are ignored, so a missing entry does no harm.
     */
    public void cancelAnddDeleteNotificationAlrm(String issuuid){

        String alarmidforissue = Global.trakdDB.getIssueNotificationid(issuuid);
        if (alarmidforissue !=null){
            if(!alarmidforissue.isEmpty())
                cancelIssueNotificationAlarm(alarmidforissue);
        }
        try {
            Global.trakdDB.deleteIssueNotification("" + alarmidforissue);
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the reminder PendingIntent with the same target class and request code it was
     * scheduled with. PendingIntent matching ignores extras, so this finds the scheduled one, and
     * it is then cancelled both itself and in AlarmManager. markid must be an integer string.
     */
    public void cancelIssueNotificationAlarm(String markid) {
        Intent notificationIntent = new Intent(this, ScheduleNotification.class);
        notificationIntent.putExtra(ScheduleNotification.NOTIFICATION_ID, Integer.parseInt(markid));
        notificationIntent.putExtra(ScheduleNotification.NOTIFICATION, "notification");
        PendingIntent broadcast = PendingIntent.getBroadcast(this, Integer.parseInt(markid),
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        broadcast.cancel();
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        manager.cancel(broadcast);
    }

    /**
     * Lists the statuses the server allows for this issue and, after a pick, continues in
     * assignStatus. No loaded list asks for a refresh; an empty list says none are available.
     */
    public void changeStatus() {
        if (availStatus != null) {
            if (availStatus.length() > 0) {
                issueStatusList = new ArrayList<>();
                for (int i = 0; i < availStatus.length(); i++) {
                    new JSONObject();
                    JSONObject availstatuobj;
                    availstatuobj = availStatus.optJSONObject(i);
                    IssueStatus statuobj = new IssueStatus();
                    statuobj.setStatusId(availstatuobj.optString("statusId"));
                    statuobj.setstatusName(availstatuobj.optString("statusName"));
                    statuobj.setComment(availstatuobj.optString("comment"));

                    issueStatusList.add(statuobj);
                }
                AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(this);
                LayoutInflater layoutInflater = this.getLayoutInflater();
                View dialogview = layoutInflater.inflate(R.layout.dialog_list_names, null);
                alertDialog1.setView(dialogview);
                alertDialog1.setCancelable(true);
                TextView tvtitl = (TextView) dialogview.findViewById(R.id.dialogHeader);
                tvtitl.setText(getResources().getString(R.string.changestatus));
                tvtitl.setTypeface(global.typefacebold);
                ListView statuslist = (ListView) dialogview.findViewById(R.id.dialogList);
                statuslist.setAdapter(new StatusListAdapter(this, issueStatusList));
                final AlertDialog statusListDialog = alertDialog1.create();
                statuslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        statusListDialog.dismiss();
                        if (global.isNetworkAvailable()) {
                            String statusname=issueStatusList.get(i).getstatusName();
                            // Choosing status "3" cancels the issue's reminder alarm before the
                            // comment dialog opens.
                            if(issueStatusList.get(i).getstatusid().equals("3")){
                                cancelAnddDeleteNotificationAlrm(issueId);

                            }
                            assignStatus(issueStatusList.get(i).getstatusid(), issueStatusList.get(i).getstatusComment());
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                statusListDialog.show();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.nostatusavailable), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pleasedoarefresh), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for a comment and then sends the status change. Statuses "3" and "5" need a non-empty
     * comment. Statuses "2" to "5" cancel the issue's alarm. For issues, status "1" first runs
     * reassignUser(true), and loadChangeApi then sends statusParams after the assignment succeeds.
     */
    public void assignStatus(final String status, final String status_comment) {
        AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogview = inflater.inflate(R.layout.dialog_comment, null);
        alertDialog1.setView(dialogview);
        // Stored in the field because validateComment reads this EditText.
        reason = (EditText) dialogview.findViewById(R.id.comment);
        reason.setHint("Enter your comment here");
        TextView submit = (TextView) dialogview.findViewById(R.id.submit);
        submit.setBackgroundColor(Color.parseColor("#f05a2b"));
        submit.setText(getResources().getString(R.string.Submit));
        final AlertDialog alertDialog = alertDialog1.create();
        alertDialog.show();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(status.equals("3") || status.equals("5")){
                    // On a failed check the dialog stays open, so the user can add text and submit
                    // again.
                    if(!validateComment())
                        return;
                }
                reason.setBackgroundColor(getResources().getColor(R.color.opawhite));
                alertDialog.dismiss();
                String comment = reason.getText().toString();
                // Kept in a field rather than a local because the status-"1" path sends it later,
                // from inside loadChangeApi.
                statusParams = new JSONObject();
                try {
                    statusParams.put("siteId", Global.siteidforIssueconversation);
                    statusParams.put("apiKey", global.getApikey());
                    statusParams.put("status", status);
                    statusParams.put("issueId", issueId);
                    statusParams.put("comment", status_comment);
                    statusParams.put("othercomment", comment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(status.equals("3") || status.equals("2") || status.equals("4") || status.equals("5")){
                    global.cancelAndDeleteAlarm(issueId,IssueConversation.this);
                }
                String link = null;
                // Tickets post to their own status endpoint; issues use the shared status
                // endpoint.
                if (isTicket) {
                    link = Global.formatLink(Global.addTicketStatusLink);
                } else {
                    link = Global.formatLink(Global.changeStatus);

                }
                if(status.equals("1")){
                   if(isTicket){
                       loadChangeApi(statusParams, link, getResources().getString(R.string.changingstatus), false, getResources().getString(R.string.errorinchangingstatus));

                   }
                   else {
                       reassignUser(true);
                   }
                }else {
                    loadChangeApi(statusParams, link, getResources().getString(R.string.changingstatus), false, getResources().getString(R.string.errorinchangingstatus));

                }

            }
        });
    }

    /**
     * Builds the department list for reassignment and shows it. Users whose "usertype" is "true",
     * other than userid "1", see their permitted departments, or all allowed ones if they have
     * none. Other users see the first stored department plus every allowed department that has
     * users in this site. Disabled departments are removed before the list is shown.
     */
    public void changeDepartment(final TextView tvdept, final TextView tvlic, final LinearLayout ll_assigndept, final ImageView im_assigndept, final LinearLayout ll_assignlic, final ImageView im_assignlic) {
        ArrayList<Department> deptarr = new ArrayList<Department>();

        if (Global.loginPref.getString("usertype", "nil").equals("true")) {
            // For userid "1" with usertype "true", no branch adds departments, so the "none
            // available" toast is shown.
            if (!Global.loginPref.getString("userid", "1").matches("1")) {
                HashMap<String, String> sites = Global.trakdDB.getcurrentuserPerm(global.getSiteId());
                String depts = sites.get("departments");
                JSONArray deptja = null;
                try {
                    deptja = new JSONArray(depts);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (deptja != null && deptja.length() > 0) {
                    for (int i = 0; i < deptja.length(); i++) {
                        ArrayList<HashMap<String, String>> module = null;
                        try {
                            module = Global.trakdDB.getDepartment(deptja.getString(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Department dept = new Department();
                        // Each permitted id is expected to match a local department; the first
                        // matching row is used.
                        dept.setdeptid(module.get(0).get("deptid"));
                        dept.setdeptName(module.get(0).get("deptname"));
                        dept.setIsEnabled(module.get(0).get("enabled"));
                        if (deptobj != null) {
                            if (deptobj.optString("_id").matches(module.get(0).get("deptid"))) {
                                dept.setCurrentdept("yes");
                            } else {
                                dept.setCurrentdept("no");
                            }
                        } else {
                            dept.setCurrentdept("no");
                        }
                        deptarr.add(dept);
                    }
                } else {
                    ArrayList<HashMap<String, String>> deptarrylst = Global.trakdDB.getAllDepartmentswithAllusers();
                    for (HashMap<String, String> dep : deptarrylst) {
                        // Rows with deptid "786" are never added in this branch.
                        if(!dep.get("deptid").equals("786")) {
                            Department dept = new Department();
                            dept.setdeptid(dep.get("deptid"));
                            dept.setdeptName(dep.get("deptname"));
                            if (deptobj != null) {
                                if (deptobj.optString("_id").matches(dep.get("deptid"))) {
                                    dept.setCurrentdept("yes");
                                } else {
                                    dept.setCurrentdept("no");
                                }
                            } else {
                                dept.setCurrentdept("no");
                            }
                            dept.setIsEnabled(dep.get("enabled"));
                            // Membership is tested as a substring of allowedDepartments' JSON
                            // text, unless allDepts is set.
                            if ((allowedDepartments != null && allowedDepartments.length()>0 && ("" + allowedDepartments).contains(dep.get("deptid"))) || alldeptstrue)
                                deptarr.add(dept);
                        }
                    }
                }
            }

        } else {
            ArrayList<HashMap<String, String>> deptarrylst = Global.trakdDB.getAllDepartmentswithAllusers();
            // The first row from the local table is always added first, with no user-count or
            // allowed-department check.
            Department DEPT = new Department();
            DEPT.setdeptid(deptarrylst.get(0).get("deptid"));
            DEPT.setdeptName(deptarrylst.get(0).get("deptname"));
            DEPT.setIsComp(deptarrylst.get(0).get("isComp"));
            DEPT.setCurrentdept("no");
            DEPT.setIsEnabled(deptarrylst.get(0).get("enabled"));
            deptarr.add(DEPT);
            long departmentstarttime = System.currentTimeMillis();
            for (HashMap<String, String> dep : deptarrylst) {
                int a = Global.trakdDB.getUsersWithSiteIdDeptIdCOUNT(global.getSiteId(), dep.get("deptid"));
                // Within the parentheses && binds tighter than ||, so a department needs at least
                // one user in the site and either appears in allowedDepartments' text or allDepts
                // is set.
                if (a > 0 && (allowedDepartments != null && ("" + allowedDepartments).contains(dep.get("deptid")) || alldeptstrue)) {
                    Department dept = new Department();
                    dept.setdeptid(dep.get("deptid"));
                    dept.setdeptName(dep.get("deptname"));
                    dept.setIsEnabled(dep.get("enabled"));
                    // In this loop a "786" row is skipped even when it passes the checks above;
                    // only the unconditional first entry can carry that id.
                    if(!dep.get("deptid").equals("786")) {
                        if (deptobj != null) {
                            if (deptobj.optString("_id").matches(dep.get("deptid"))) {
                                dept.setCurrentdept("yes");
                            } else {
                                dept.setCurrentdept("no");
                            }
                        } else {
                            dept.setCurrentdept("no");
                        }
                        deptarr.add(dept);
                    }
                }
            }
            long departmentendtime = System.currentTimeMillis();
            long departmentttime = departmentendtime - departmentstarttime;

            Log.e("timetakenfordept", departmentttime + " milliseconds");

        }
        if(deptarr.size()>0){
            // Disabled departments are filtered out before the list is shown.
            deptarr = SupportMethods.removeDisabledDepartments(deptarr);
        }
        if (deptarr.size() > 0) {
            AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(this);
            LayoutInflater layoutInflater = this.getLayoutInflater();
            View dialogview = layoutInflater.inflate(R.layout.dialog_list_names, null);
            alertDialog1.setView(dialogview);
            alertDialog1.setCancelable(true);
            TextView tvtitl = (TextView) dialogview.findViewById(R.id.dialogHeader);
            tvtitl.setText(String.format(getResources().getString(R.string.reassignissuetodifferent),Global.globalization("Issue"),Global.globalization("department")));
            tvtitl.setTypeface(global.typefacebold);
            ListView assignlic = (ListView) dialogview.findViewById(R.id.dialogList);
            tvtitl.setTypeface(global.typefacebold);

            assignlic.setAdapter(new DeptListAdapter(this, deptarr));
            final AlertDialog departmentList = alertDialog1.create();
            final ArrayList<Department> finalDeptList = deptarr;
            assignlic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    departmentList.dismiss();
                    tvdept.setText(finalDeptList.get(i).getdeptName());
                    // Picking the "786" entry keeps the issue's current department as departmentId
                    // and marks the choice "allusers", so assignlicence lists every user in the
                    // site and the submit requires a user.
                    if(finalDeptList.get(i).getdeptid().equals("786")){
                        departmentId = deptobj.optString("_id");
                        deptselected = "allusers";
                    }else {
                        departmentId = finalDeptList.get(i).getdeptid();
                        deptselected = "normal";
                    }
                    tvdept.setTextColor(getResources().getColor(R.color.white));
                    ll_assigndept.setBackgroundColor(getResources().getColor(R.color.selorange));
                    im_assigndept.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow));

                    tvlic.setText(getResources().getString(R.string.assignuser));
                    // Any previous user pick is cleared, and the user row returns to its
                    // unselected style.
                    licenceId = null;
                    tvlic.setTextColor(getResources().getColor(R.color.myPrimaryColor));
                    ll_assignlic.setBackground(getResources().getDrawable(R.drawable.blue_rectangle_border));
                    im_assignlic.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow_blue));

                    assignLicname = null;
                }
            });
            departmentList.show();
        } else {
            Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.nodeptsavail),Global.globalization("department")), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a date picker that starts today and submits the picked day as the new due date. The
     * change listener snaps any earlier date back to today: picking a day before today in the
     * current month resets the picker to today.
     */
    public void dateDialog() {

        Calendar c = Calendar.getInstance();

        final int minYear = c.get(Calendar.YEAR);
        final int minMonth = c.get(Calendar.MONTH);
        final int minDay = c.get(Calendar.DAY_OF_MONTH);

        final int maxYear = c.get(Calendar.YEAR);
        // The upper bounds add 12 months and 5 days to today's fields without normalizing them,
        // and only apply in the current year.
        final int maxMonth = c.get(Calendar.MONTH) + 12;
        final int maxDay = c.get(Calendar.DAY_OF_MONTH) + 5;
        AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = this.getLayoutInflater();
        View dialogview = layoutInflater.inflate(R.layout.dialog_date, null);
        alertDialog1.setView(dialogview);
        alertDialog1.setTitle(getResources().getString(R.string.selectduedate));
        final DatePicker dp = (DatePicker) dialogview.findViewById(R.id.datePicker1);
        dp.init(minYear, minMonth, minDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (year < minYear)
                    view.updateDate(minYear, minMonth, minDay);

                else if (monthOfYear < minMonth && year == minYear)
                    view.updateDate(minYear, minMonth, minDay);

                else if (dayOfMonth < minDay && year == minYear && monthOfYear == minMonth)
                    view.updateDate(minYear, minMonth, minDay);

                else if (monthOfYear > maxMonth && year == maxYear)
                    view.updateDate(maxYear, maxMonth, maxDay);

                else if (dayOfMonth > maxDay && year == maxYear && monthOfYear == maxMonth)
                    view.updateDate(maxYear, maxMonth, maxDay);
            }
        });
        alertDialog1.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        int year = dp.getYear();
                        int month = dp.getMonth();
                        int day = dp.getDayOfMonth();
                        Calendar calendar = Calendar.getInstance();
                        // set() changes only year, month and day, so the sent value keeps the
                        // current time of day.
                        calendar.set(year, month, day);
                        SimpleDateFormat sdf = new SimpleDateFormat(Global.svtimeFormat2);
                        String dateFormat = sdf.format(calendar.getTime());
                        if (global.isNetworkAvailable()) {
                            JSONObject objct = new JSONObject();
                            try {
                                objct.put("siteId", Global.siteidforIssueconversation);
                                objct.put("apiKey", global.getApikey());
                                objct.put("issueId", issueId);
                                objct.put("dueDate", dateFormat);
                                objct.put("withTime", "false");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The reminder alarm is rescheduled locally before the server call,
                            // using the same formatted date string.
                            changeIssueAlarmStatusChanged(issueId, dateFormat);
                            loadChangeApi(objct, Global.formatLink(Global.changeDueDate), getResources().getString(R.string.changingduedate), false, getResources().getString(R.string.errorinchanging));
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();

                    }
                });
        alertDialog1.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = alertDialog1.create();
        dialog.show();

    }
    /**
     * Clears any stored reminder for the issue and schedules a new one only when the current user
     * is the assignee held in licenceId.
     */
    public void changeIssueAlarmStatusChanged(String isueId, String dueDate) {
        String notifyId = Global.trakdDB.getIssueNotificationid(isueId);
        if (notifyId != null) {
            global.cancelAndDeleteAlarm(isueId,this);
        }
        if (Global.loginPref.getString("userid", "nil").equals(licenceId)) {
            sendIssueEscalationNotification(isueId,  dueDate);

        }
    }
    /**
     * Schedules a reminder one hour before the due date, repeating daily, through the
     * ScheduleNotification receiver. The due date must match the ISO pattern with a numeric zone;
     * otherwise the parse error is printed and nothing is scheduled. Nothing is scheduled unless
     * the reminder time is still in the future: due 15:00 and now 13:30 schedules 14:00, while now
     * 14:30 schedules nothing.
     */
    private void sendIssueEscalationNotification(String Issueid, String dueDate) {
        String siteid = global.getSiteId();
        String alert_text = tvissuetitle.getText().toString();
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            SimpleDateFormat showFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm a");
            try {
                Date date = inputFormat.parse(dueDate);
                long duedateinlong = date.getTime();
                long timenow = Global.getCurrTimeinMillisecs();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(duedateinlong);
                calendar.add(Calendar.HOUR, -1);
                long minusonehour = calendar.getTimeInMillis();
                if (timenow < duedateinlong) {
                    if (timenow < minusonehour) {
                        // Keeps the low 28 bits of the clock, so the id is a non-negative int
                        // below 268,435,456. It serves as the notification id and as both
                        // PendingIntent request codes.
                        int userid = (int) (System.currentTimeMillis() & 0xfffffffL);
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                                .setContentTitle(alert_text)
                                .setContentText("Your issue is due in one hour")
                                .setStyle(new NotificationCompat.BigTextStyle().bigText("Your issue is due in one hour"))
                                .setAutoCancel(true)
                                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                .setSmallIcon(R.drawable.notification_icon);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            mBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Global.getNotificationcompatChannelBuilder(mBuilder);
                        }
                        // Tapping the reminder reopens this screen for the issue on the current
                        // site.
                        Intent notificationIntent = new Intent(this, IssueConversation.class).putExtra("issueId", Issueid).putExtra("siteId", siteid);
                        PendingIntent intent = PendingIntent.getActivity(this, userid, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        mBuilder.setContentIntent(intent);
                        Notification notification = mBuilder.build();
                        Intent notificationIntent1 = new Intent(this, ScheduleNotification.class);
                        notificationIntent1.putExtra(ScheduleNotification.NOTIFICATION_ID, userid);
                        // The finished Notification is handed to the receiver as an extra, so the
                        // receiver only has to post it when the alarm fires.
                        notificationIntent1.putExtra(ScheduleNotification.NOTIFICATION, notification);
                        PendingIntent broadcast = PendingIntent.getBroadcast(this, userid, notificationIntent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        // The id is stored against the issue so cancelIssueNotificationAlarm can
                        // rebuild the matching PendingIntent later.
                        Global.trakdDB.insertIssueNotification(Issueid, "" + userid);
                        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, broadcast);
                    }
                }
            } catch (ParseException e1) {
                e1.printStackTrace();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a change request behind a blocking progress dialog, then refetches the issue on
     * success. With statuschange true, a success sends the status change held in statusParams
     * through a nested call with statuschange false, so the chain stops there. A reply whose
     * "status" is not "1" shows errormsg.
     */
    public void loadChangeApi(JSONObject params, String link, String message, final boolean statuschange, final String errormsg) {
        global.loadDialog(IssueConversation.this, false);
        global.changeDialog(message);
        AsyncRequestHandler.getInstance().makeRequest(params, link, getApplicationContext(), new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response.optString("status").matches("1")) {
                    final boolean runstatusapi = statuschange;
                    if (runstatusapi) {
                        Toast.makeText(getApplicationContext(), response.optString("msg"), Toast.LENGTH_SHORT).show();
                        global.dismissAlertDialog();
                        loadChangeApi(statusParams, Global.formatLink(Global.changeStatus), getResources().getString(R.string.changingstatus),false, getResources().getString(R.string.errorinchangingstatus));

                    } else {
                        global.dismissAlertDialog();

                        // Replies whose message contains "Status" get the fixed "status changed"
                        // toast; others show the server's message. Both reload the issue.
                        if (response.optString("msg").contains("Status")) {

                            loadIssueApi();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.statushasbeenchanged), Toast.LENGTH_SHORT).show();

                        }else{
                            loadIssueApi();
                            Toast.makeText(getApplicationContext(), response.optString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), errormsg, Toast.LENGTH_SHORT).show();
                    global.dismissAlertDialog();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                // A 401 logs an analytics logout event and clears local records; the progress
                // dialog is dismissed only in the other branch.
                if(statusCode == 401){
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials loadChangeApi", "Issue conversation page");
                    global.deleteAllRecords(getApplicationContext());
                }else {
                    global.dismissAlertDialog();
                    try {
                        Snackbar snackbar = Snackbar
                                .make(rlconvwindow, getResources().getString(R.string.errorincontactingserver), Snackbar.LENGTH_LONG);
                        TextView snackbarTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                        snackbarTextView.setTextColor(getResources().getColor(R.color.white));
                        snackbar.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }


            // Non-JSON failures follow the same rules as onFailure.
            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if(statusCode == 401){
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials loadChangeApi", "Issue conversation page");
                    global.deleteAllRecords(getApplicationContext());
                }else {
                    global.dismissAlertDialog();
                    try {
                        Snackbar snackbar = Snackbar
                                .make(rlconvwindow, getResources().getString(R.string.errorincontactingserver), Snackbar.LENGTH_LONG);
                        TextView snackbarTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                        snackbarTextView.setTextColor(getResources().getColor(R.color.white));
                        snackbar.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Animates an enlarged copy of thumbView's image from the thumbnail's bounds to fill the
     * container. Remote images load through a Picasso Target, local files directly. thumbView must
     * be set before this is called.
     */
    public void zoomImageFromThumb(String imagearr, String offlineoronline) {
        backPressedFlag = true;
        mShortAnimationDuration = getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        RelativeLayout container = (RelativeLayout) findViewById(R.id.container);
        expim = new ImageView(this);
        expim.setCropToPadding(false);
        expim.setAdjustViewBounds(true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        expim.setLayoutParams(params);
        expim.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(expim);
        // Any running zoom animation is cancelled so two animators never drive the image at once.
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }
        if(offlineoronline.equals("online")){
            Picasso.with(IssueConversation.this).load(imagearr).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    final int bitmapWidth = bitmap.getWidth();
                    final int bitmapHeight = bitmap.getHeight();
                    expim.setImageBitmap(bitmap);
                }
                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }
                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });
        }else{
            File filetoload = new File(imagearr);
            Picasso.with(IssueConversation.this).load(filetoload).fit().into(expim);

        }

        startBounds = new Rect();
        Rect finalBounds = new Rect();
        Point globalOffset = new Point();
        thumbView.getGlobalVisibleRect(startBounds);
        findViewById(R.id.container)
                .getGlobalVisibleRect(finalBounds, globalOffset);
        // Both rectangles are moved into the container's coordinates so the X and Y animations
        // start and end in the right place.
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);
        float startScale;
        // The start bounds are widened to the container's aspect ratio so scaling keeps the
        // image's shape. With a 1000x2000 container and a 100x100 thumbnail, startScale = 100/1000
        // = 0.1, startHeight = 0.1 × 2000 = 200, and 50 is added above and below, giving start
        // bounds of 100x200.
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }
        expim.setVisibility(View.VISIBLE);
        expim.setPivotX(50f);
        expim.setPivotY(50f);
        AnimatorSet set = new AnimatorSet();
        set
                .play(ObjectAnimator.ofFloat(expim, View.X,
                        startBounds.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(expim, View.Y,
                        startBounds.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(expim, View.SCALE_X,
                        startScale, 1f))
                .with(ObjectAnimator.ofFloat(expim,
                        View.SCALE_Y, startScale, 1f));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentAnimator = null;
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                mCurrentAnimator = null;
            }
        });
        set.start();
        // The running set is stored so a later zoom or close can cancel it.
        mCurrentAnimator = set;

        // Upon clicking the zoomed-in image, it should zoom back down
        // to the original bounds and show the thumbnail instead of
        // the expanded image.
        startScaleFinal = startScale;
        expim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                closingAnimation();

            }
        });
    }
    /**
     * Reverses the zoom to the saved start bounds and scale, restores the thumbnail's opacity, and
     * then removes the enlarged view from its parent.
     */
    private void closingAnimation()  {
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator
                .ofFloat(expim, View.X, startBounds.left))
                .with(ObjectAnimator
                        .ofFloat(expim,
                                View.Y,startBounds.top))
                .with(ObjectAnimator
                        .ofFloat(expim,
                                View.SCALE_X, startScaleFinal))
                .with(ObjectAnimator
                        .ofFloat(expim,
                                View.SCALE_Y, startScaleFinal));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                thumbView.setAlpha(1f);
                expim.setVisibility(View.GONE);
                mCurrentAnimator = null;
                // If the view has already left its parent, the removal error is ignored.
                try{
                    ((ViewGroup) expim.getParent()).removeView(expim);
                }catch (Exception e){

                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                thumbView.setAlpha(1f);
                expim.setVisibility(View.GONE);
                mCurrentAnimator = null;
                ((ViewGroup)expim.getParent()).removeView(expim);
            }
        });
        set.start();
        mCurrentAnimator = set;
        backPressedFlag = false;

    }
    /**
     * Runs when a download completes. It stores the download id under "message_" plus fileName, so
     * later taps on the same attachment reuse the file, and then opens it by id. Because fileName
     * is a single field, the id is stored under the name of the most recently requested
     * attachment.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {

                long mid = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
                sharedpreferences = getSharedPreferences("AttachmentPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putLong("message_" + fileName, mid).commit();
                // The url passed here comes from the "Attachmentpref" preferences' "link" entry;
                // it is used only if the id has no DownloadManager row.
                openDownloadedAttachment1(getApplicationContext(), mid, attachmentPref.getString("link", ""));
                list.remove(mid);

            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.AttachmentDownloadFailed), Toast.LENGTH_SHORT).show();

            }
        }
    };
    /**
     * The first press of the back key goes through onBackPressed; held repeats fall through to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (Integer.parseInt(Build.VERSION.SDK) > 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back is handled in priority order: a notification launch, then the detail layer, then the
     * image viewer, then leaving. A notification launch finishes at once, and users whose
     * "usertype" is "true" go to the issuer dashboard in a fresh task. Without lastScreen, leaving
     * opens the issue list.
     */
    @Override
    public void onBackPressed() {

        if (fromnotifications == true) {
            if (Global.loginPref.getString("usertype", "nil").equals("true")) {
                finish();
                Intent intent = new Intent(this, DashboardIssuer.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                finish();
            }
        } else if (issuedetailpage) {
            ivclosebtn.setVisibility(View.GONE);
            ivclose.setVisibility(View.VISIBLE);
            rl_converselayout.setVisibility(View.VISIBLE);
            ll_sendcommentlayout.setVisibility(View.VISIBLE);
            layers.setVisibility(View.GONE);
            issuedetailpage = false;
        } else if (backPressedFlag) {
            imagelayout.setVisibility(View.GONE);
            chatlayoutissues.setVisibility(View.VISIBLE);
            backPressedFlag = false;
        } else {
            if(lastScreen != null){
                finish();
                overridePendingTransition(R.anim.ltor, R.anim.rtol);
            }else {
                finish();
                startActivity(new Intent(this, IssuesListActivity.class));
                overridePendingTransition(R.anim.ltor, R.anim.rtol);
            }
        }
    }

    /**
     * Asks whether to switch to the issue's site and cannot be cancelled by tapping outside. OK
     * saves the site in LoginPrefs and processes the stored settings on a background thread behind
     * a progress dialog. Cancel closes this screen and opens the dashboard.
     */
    public void ChangeDialog(final String siteid) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage(String.format(getResources().getString(R.string.thisissuebelongstoanothersite),Global.globalization("issues"),Global.globalization("site")));
        builder.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        loginprefs = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
                        loginprefs.edit().putString("Site", siteid).commit();
                        dialog.dismiss();
                        loadDialog(IssueConversation.this, false);
                        // Settings processing runs off the main thread; the UI updates it triggers
                        // are posted back with runOnUiThread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                changeAppSettings(siteid);
                            }
                        }).start();
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                        Intent i = new Intent(IssueConversation.this,NewDashboard.class);
                        startActivity(i);
                        dialog.dismiss();
                    }
                });
        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shown while the new site's settings are processed. It is dismissed once changeAppSettings
     * has run.
     */
    public void loadDialog(Activity act, Boolean val) {
        // Replaces loaddialog with a new dialog, so dismissAlertDialog only closes the most recent
        // one.
        loaddialog = new ProgressDialog(act, AlertDialog.THEME_HOLO_LIGHT);
        loaddialog.setIndeterminate(false);
        loaddialog.setCancelable(val);
        loaddialog.setMessage("Loading "+Global.globalization("site")+" Settings...");
        loaddialog.show();
    }

    /**
     * If the stored "response" cannot be parsed, or a NullPointerException occurs, nothing further
     * happens and the site-settings dialog is closed.
     */
    void changeAppSettings(final String siteid) {
        // Runs on the background thread started by ChangeDialog. It rebuilds the saved server
        // "response" JSON and applies it for the chosen site.
        JSONObject json = null;
        try {
            json = new JSONObject(Global.appPref
                    .getString("response", ""));
            LoadSettings(siteid, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (NullPointerException  e) {
        }
        // Posted to the UI thread in every case, after LoadSettings returns; it may follow
        // LoadSettings' own dismissal, which dismissAlertDialog tolerates.
        runOnUiThread(new Runnable() {
            public void run() {
                dismissAlertDialog();
            }
        });
    }

    /**
     * Dismisses the site-settings dialog if one was created; errors while dismissing are printed,
     * not thrown.
     */
    public void dismissAlertDialog() {
        try {
            if (loaddialog != null) {
                loaddialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void LoadSettings(final String siteid, final JSONObject responseJson) {
        // Sets "firstlogin" to "true" before the settings are processed for the new site.
        Global.appPref.edit().putString("firstlogin", "true").commit();

        SettingsLoader settingsLoader = new SettingsLoader();
        // The issue is only loaded when processAppSettings reports success. On failure
        // changeAppSettings closes the progress dialog.
        if (settingsLoader.processAppSettings(siteid, IssueConversation.this, responseJson, true, "Issueconversation")) {
            // UI work from the background thread is posted to the main thread, where the dialog is
            // closed and the issue loaded against the new site.
            runOnUiThread(new Runnable() {
                public void run() {
                    dismissAlertDialog();
                    loadIssues();
                }
            });

        }
    }
    /**
     * An inner, non-static receiver, so it can add entries to this screen's chat and reload the
     * issue. It reacts only when the push has a "body" and an "issuedatatype" of "chat". Any
     * exception, such as a missing key, is printed and the push is dropped.
     */
    public class Issuechat extends BroadcastReceiver {
        /**
         * Action string used both by the IntentFilter registered in onResume and by whoever sends
         * these broadcasts.
         */
        public static final String PROCESS_RESPONSE_ISSUE = "com.intent.action.PROCESS_ISSUE_CHAT";

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                try {
                    if ((bundle.getString("body") != null) && ((bundle.getString("issuedatatype").matches("chat")))) {
                        // A non-empty "link" makes an image or document entry, chosen by the
                        // link's extension. Documents get the app version added as an extra query
                        // parameter.
                        if ((bundle.getString("link")) != null && !((bundle.getString("link")).isEmpty())) {
                            Comment c = new Comment();
                            if (getMimeTypenew(bundle.getString("link")).contains("png") || getMimeTypenew(bundle.getString("link")).contains("jpg") || getMimeTypenew(bundle.getString("link")).contains("jpeg")) {
                                c.setType("img");
                                c.setImgurl(bundle.getString("link"));
                            } else {
                                Uri uri = Uri.parse(bundle.getString("link"));
                                String scheme = uri.getScheme();
                                String host = uri.getAuthority();
                                String path = uri.getPath();
                                c.setMimetype(getMimeTypenew(path));
                                String imagetoopen = bundle.getString("link") + "&appVersion=" + getVersionName();
                                c.setType("doc");
                                c.setImgurl(imagetoopen);
                            }
                            c.setUserType("user");
                            c.settime(Global.convertTimeFormat(bundle.getString("time"), Global.svtimeFormat1, Global.mobtimeFormat2));
                            c.setGroupdate(Global.getCurrTimeFormat(Global.mobtimeFormat5));
                            c.setName(Global.getUsernameFromUsermap(bundle.getString("senderid")));
                            updateCommentAdapter(c);
                        }else if (bundle.getString("notificationtype").equals("change-status") || bundle.getString("notificationtype").equals("assignIssue") || bundle.getString("notificationtype").equals("accept-issue") || bundle.getString("notificationtype").equals("change-due-date")) {
                            loadIssues();
                        } else {
                            // Any other chat push becomes a text entry from the sender, with the
                            // server time converted to the chat format.
                            Comment c = new Comment();
                            c.setName(Global.getUsernameFromUsermap(bundle.getString("senderid")));
                            c.settime(Global.convertTimeFormat(bundle.getString("time"), Global.svtimeFormat1, Global.mobtimeFormat2));
                            c.setComment(bundle.getString("body"));
                            c.setType("string");
                            c.setUserType("user");
                            c.setGroupdate(Global.getCurrTimeFormat(Global.mobtimeFormat5));
                            updateCommentAdapter(c);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Forces the soft keyboard to show when the view accepts focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Fails when the dialog's comment is empty after trimming: the field gets an error background,
     * takes focus and a toast is shown. On success the normal background is restored.
     */
    private boolean validateComment() {

        if(reason.getText().toString().trim().isEmpty()){
            reason.setBackgroundDrawable(getResources().getDrawable(R.drawable.errbg));
            requestFocus(reason);
            Toast.makeText(getApplicationContext(), "Please Enter Comment", Toast.LENGTH_SHORT).show();
            return false;
        }
        reason.setBackgroundColor(getResources().getColor(R.color.opawhite));
        return true;
    }
}
