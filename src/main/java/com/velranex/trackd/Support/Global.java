package com.velranex.trackd.Support;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.TrakdCamera.CameraActivity;
import com.google.android.material.tabs.TabLayout;
import com.mxn.soul.flowingdrawer_core.LeftDrawerLayout;
import com.squareup.picasso.Picasso;
import com.velranex.trackd.Activities.PinEmailLogin;
import com.velranex.trackd.Activities.PinPhoneLogin;
import com.velranex.trackd.Activities.Splash;
import com.velranex.trackd.DataModels.Issues;
import com.velranex.trackd.DataModels.Schedule;
import com.velranex.trackd.Issues.IssueConversation;
import com.velranex.trackd.R;
import com.velranex.trackd.Receiver.ReviewPendingReceiver;
import com.velranex.trackd.Receiver.ScheduleNotification;
import com.velranex.trackd.Receiver.WorkflowDueInReceiver;
import com.velranex.trackd.Receiver.shiftNotification;
import com.velranex.trackd.Services.DownloadImageService;
import com.velranex.trackd.Services.ScheduleSettingsService;
import com.velranex.trackd.Services.SyncService;
import com.velranex.trackd.Services.UnsyncDataNotifier;
import com.velranex.trackd.Services.UserTrackService;
import com.velranex.trackd.Services.VideoService;
import com.velranex.trackd.ServicesJobIntent.DownloadImageServiceJobIntent;
import com.velranex.trackd.ServicesJobIntent.ReceiversJobIntent.UserTrackJobIntentReceiver;
import com.velranex.trackd.ServicesJobIntent.ScheduleSettingServiceJobIntent;
import com.velranex.trackd.ServicesJobIntent.SyncServiceJobIntent;
import com.velranex.trackd.ServicesJobIntent.UnsyncDataNotifierJobIntent;
import com.velranex.trackd.ServicesJobIntent.VideoCompresseionService;
import com.velranex.trackd.Workflow.model.Comment;
import com.velranex.trackd.Workflow.model.Question;
import com.velranex.trackd.reports.CustomValuerv;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * App-wide state and helpers shared by every screen: the preference stores, the database handle,
 * the backend address and endpoint paths, the time formats and conversions, dialogs, alarms and
 * the background services.
 */
public class Global {

    /** The context the last Global was built with. */
    public static Context context;
    public static TrakdDB trakdDB;

    /** "LoginPrefs": session (apikey, userid, Site, name, usertype, txnid, appVersion ...). */
    public static SharedPreferences loginPref;
    /** Cached server answers and per-site dashboard counts. */
    public static SharedPreferences appPref;
    /** "Shift": shift settings and the running shift. */
    public static SharedPreferences shiftPref;
    /** "Traking": last location fix of the tracker. */
    public static SharedPreferences trakingPref;
    /** Agency module switches written by SettingsLoader. */
    public static SharedPreferences modulePrefs;
    /** Per-user notification switches (userid + tag). */
    public static SharedPreferences notificationPrefs;
    /** Upload storage: azureConnectionString, azureContainer. */
    public static SharedPreferences blobPref;
    /** Backend address: apibase, urlPos. */
    public static SharedPreferences NetworkPref;
    /** Answers of the open workflow; NewWorkflow points it at a file named by the workflow id. */
    public static SharedPreferences ongoingPref;
    /** Ids the camera screen uses to name its files. */
    public static SharedPreferences cameraprefs;

    static final String PREF_LOGIN = "LoginPrefs";
    static final String PREF_APP = "AppPrefs";
    static final String PREF_SHIFT = "Shift";
    static final String PREF_TRAKING = "Traking";
    static final String PREF_MODULE = "ModulePrefs";
    static final String PREF_NOTIFICATION = "NotificationPrefs";
    static final String PREF_BLOB = "BlobPrefs";
    static final String PREF_NETWORK = "NetworkPrefs";
    static final String PREF_ONGOING = "OngoingPrefs";
    static final String PREF_CAMERA = "CameraPrefs";

    /** Fonts, loaded once per process and handed to every instance. */
    private static Typeface fontLight, fontBold, fontNormal, fontItalic;
    public Typeface typeface, typefacebold, typefacenormal, typefaceitalic;

    /** The site selected when this object was built (LoginPrefs "Site"). */

    private static ProgressDialog loaddialog;

    private static final EventBus bus = EventBus.getDefault();

    /** Backends tried in turn after a failed call; the first is the default. */
    public static String[] networkUrlStrArr = new String[]{"http://127.0.0.1:8765/api/v5/"};
    public static JSONArray netWorkUrls = new JSONArray(Arrays.asList(networkUrlStrArr));

    // Endpoint paths, appended to the backend address by formatLink.
    public static String ChangePinLink = "ChangePinLink";
    public static String Discarddraft = "Discarddraft";
    public static String DraftList = "DraftList";
    public static String Editgroup = "Editgroup";
    public static String LoginLink = "LoginLink";
    public static String LoginMicrosoftLink = "LoginMicrosoftLink";
    public static String PrevReportDetails = "PrevReportDetails";
    public static String Removeusergroup = "Removeusergroup";
    public static String SaveDraft = "SaveDraft";
    public static String acceptIssueLink = "acceptIssueLink";
    public static String addTicketStatusLink = "addTicketStatusLink";
    public static String archiveChats = "archiveChats";
    public static String assignIssue = "assignIssue";
    public static String attemptDocumentQuiz = "attemptDocumentQuiz";
    public static String changeDueDate = "changeDueDate";
    public static String changeStatus = "changeStatus";
    public static String chatslist = "chatslist";
    public static String closedIssueLink = "closedIssueLink";
    public static String closedTicketLink = "closedTicketLink";
    public static String deleteGroup = "deleteGroup";
    public static String downloadWorkflowPdf = "downloadWorkflowPdf";
    public static String getDepartmentIssues = "getDepartmentIssues";
    public static String getDraftById = "getDraftById";
    public static String getExcelResponse = "getExcelResponse";
    public static String getIssueReportLink = "getIssueReportLink";
    public static String getIssuesByLocation = "getIssuesByLocation";
    public static String getMessages = "getMessages";
    public static String getMyIssues = "getMyIssues";
    public static String getRaisedIssues = "getRaisedIssues";
    public static String getReportByid = "getReportByid";
    public static String getTicketLink = "getTicketLink";
    public static String getTicketdetailLink = "getTicketdetailLink";
    public static String get_review_comments_v2 = "get_review_comments_v2";
    public static String getbeatLocations = "getbeatLocations";
    public static String getbeats = "getbeats";
    public static String getdocuments = "getdocuments";
    public static String getgalleryImages = "getgalleryImages";
    public static String getreportbyid = "getreportbyid";
    public static String getresponses = "getresponses";
    public static String globalizationSettings = "globalizationSettings";
    public static String groupchatlist = "groupchatlist";
    public static String groupchatrespond = "groupchatrespond";
    public static String locationhistory = "locationhistory";
    public static String loginppzlink = "loginppzlink";
    public static String logout = "logout";
    public static String multiSiteIssueData = "multiSiteIssueData";
    public static String newDashboardApi = "newDashboardApi";
    public static String newSettingsLink = "newSettingsLink";
    public static String newgetReports = "newgetReports";
    public static String sendresponse = "sendresponse";
    public static String vieweddocument = "vieweddocument";

    // Time formats. Server: svtimeFormat1 (report and record times, fields largest first so the
    // text sorts in time order), svtimeFormat2 (times the app sends), svtimeFormat3 (workflow and
    // comment stamps). Device: date mobtimeFormat5, date and time mobtimeFormat9, time of day
    // mobtimeFormat2, sortable date mobtimeFormat78.
    public static String svtimeFormat1 = "yyyy-MM-dd'T'HH:mm:ssXXX";
    public static String svtimeFormat2 = "yyyy-MM-dd HH:mm:ss";
    public static String svtimeFormat3 = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
    public static String mobtimeFormat1 = "dd MMM yyyy hh:mm a";
    public static String mobtimeFormat2 = "hh:mm a";
    public static String mobtimeFormat4 = "dd-MM-yyyy";
    public static String mobtimeFormat5 = "dd-MM-yyyy";
    public static String mobtimeFormat6 = "dd MMMM yyyy";
    public static String mobtimeFormat7 = "dd MMM yyyy";
    public static String mobtimeFormat9 = "dd-MM-yyyy hh:mm a";
    public static String mobtimeFormat11 = "dd-MM-yyyy hh:mm a";
    public static String mobtimeFormat12 = "dd MMM yyyy, hh:mm a";
    public static String mobtimeFormat13 = "dd MMM yyyy";
    public static String mobtimeFormat14 = "dd MMM yyyy hh:mm a";
    public static String mobtimeFormat15 = "hh:mm a";
    public static String mobtimeFormat16 = "dd MMM yyyy hh:mm a";
    public static String mobtimeFormat17 = "dd MMM yyyy hh:mm a";
    public static String mobtimeFormat69 = "HH:mm:ss.SSS";
    public static String mobtimeFormat76 = "dd MMM yyyy hh:mm a";
    public static String mobtimeFormat77 = "dd MMM yyyy, hh:mm a";
    public static String mobtimeFormat78 = "yyyy-MM-dd";
    public static String mobtimeFormat89 = "dd MMM yyyy, hh:mm a";

    public static String answerTypeText = "text";
    public static String answerTypeNumber = "number";
    public static String answerTypeSingleselect = "radio";
    public static String answerTypeDatetime = "datetime";
    public String answerTypeDate = "date";
    public String answerTypeMultiSelect = "checkbox";
    public String answerTypeChecklist = "checklist";

    /** Values of the "type" extra that tells the map screen what it opens. */
    public static String schedule = "schedule";
    public static String draft = "draft";
    public static int ScheduleDashBoard = 1;
    public static int NotScheduleDashBoard = 0;
    /** Broadcast action for a new comment or step on a workflow. */
    public static String PROCESS_RESPONSE_WORKFLOWS = "com.velranex.trackd.PROCESS_RESPONSE_WORKFLOWS";

    // Request codes. Screens set them to the id of the row that started a capture, so the
    // result can find that row again.
    public static int CAPTURE_ATTACHACTIVITY = 2001;
    public static int CAPTURE_ATTACHMENTS_FOR_IMAGE_QUES = 2002;
    public static int CAPTURE_DOC_ACTIVITY_REQUEST_CODE1 = 2003;
    public static int CAPTURE_GALLERYPIC = 2004;
    public static int CAPTURE_GPS_LOCATION = 2005;
    public static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 2006;
    public static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1 = 2007;
    public static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_WORKFLOW = 2008;
    public static int CAPTURE_SCANCODE_REQUEST_CODE = 2009;
    public static int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 2010;
    public static int CAPTURE_Video_orDoc_REQUEST_CODE = 2011;
    public static String CAPTURE_STOCK_MANAGEMENT_ITEM_ID;

    public static boolean DashboardProcessing, RaiseIssueFromAttachment, isImageAvailabelEdited,
            isAttendanceDashboardOpened, isAttendanceChecklistOpened, isMultiSiteOpened, isDraftScrolled,
            goingToAttachment, openingNewActivityFromChecklist, isFieldUserInChecklistDept;

    public static String siteidfrommultisite, siteidforissues, siteidforIssueconversation;
    public static String loadreportId, reportfieldid, reporttypeissueid, reportloccode, reportslotid, slotIdforprefs;
    public static String scheduleId, repScheduleId, draftdeptId, fromSelect, isEditable, closePicFromFragment,
            nextFocusedImage, imagepathview, reportimagepathview;
    public static String timeofprevreading, savereportname, saveComments, ques_id, scannedFieldId;
    public static String workflowChatOpenedId = "";

    public static JSONArray imagesgalleryarray = new JSONArray();
    public static JSONArray checklistQuestionCopy = new JSONArray();
    public static JSONArray checklistFieldGroupArrCopy = new JSONArray();
    public static JSONObject prevRepObj;

    public static HashMap<String, String> PrevMeterMap = new HashMap<>();
    public static HashMap<String, JSONArray> prevRepHashMapFlagInfo = new HashMap<>();
    public static HashMap<String, JSONArray> groupIdWithQuesMap = new HashMap<>();
    public static HashMap<String, Integer> groupIdWithCopiedCount = new HashMap<>();
    public static HashMap<String, JSONObject> draftAnswersWithIdMap = new HashMap<>();
    public static HashMap<String, Notification> overduenotificationMap = new HashMap<>();
    public static HashMap<String, String> reporttypeReview = new HashMap<>();
    public static HashMap<String, String> sitesmap = new HashMap<>();
    public static HashMap<String, String> usersmap = new HashMap<>();
    public static HashMap<String, String> issueCategoryMap = new HashMap<>();
    public static HashMap<String, String> issueCategoryDepartmentMap = new HashMap<>();
    public static HashMap<String, Integer> issueCategoryDueTimeMap = new HashMap<>();
    public static HashMap<String, String> issueCategorySubCategoryMap = new HashMap<>();
    public static HashMap<String, Integer> issueSubCategoryDueTimeMap = new HashMap<>();
    /** Live scoring: obtained score per question, best score per question, best score per group. */
    public static HashMap<String, Double> checklistLiveScore = new HashMap<>();
    public static HashMap<String, Double> checklistLiveQuestionScore = new HashMap<>();
    public static HashMap<String, Double> checklistGroupScore = new HashMap<>();
    /** Report type id to name, refreshed with the settings. */
    public static HashMap<String, String> checklistIdWithNameMap = new HashMap<>();

    public static int copiedGroupCount = 1;
    public static Set<String> fieldidOffilledIds = new HashSet<>();
    public static Set<String> userids = new HashSet<>();
    public static Set<String> ccUsrSet = new HashSet<>();
    public static ArrayList<String> filterbystatustype = new ArrayList<>();
    public static ArrayList<String> unsyncedImagesArr = new ArrayList<>();
    public static ArrayList<Question> questionsWithConditionId = new ArrayList<>();
    public static List<Comment> workflowComments = new ArrayList<>();

    // Views shared between an activity and its fragments.
    public static LeftDrawerLayout mLeftDrawerLayout;
    public static TabLayout GlobalTabLayout;
    public static EditText etfilter, etfiltermessagetab;
    public static View filterlayoutglobal, filtermessagetabs;
    public static LinearLayout ivParentLayout;

    /** Photo slots of the issue form that take images shared into the app. */
    public LinearLayout ll_photoView1share, ll_photoView2share, ll_photoView3share;
    /** How many of those slots are offered. */
    public String defaultvalueSHare = "3";
    public TextView tvusrcount;

    public Global(Context ctx) {
        context = ctx;
        loginPref = ctx.getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE);
        appPref = ctx.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE);
        shiftPref = ctx.getSharedPreferences(PREF_SHIFT, Context.MODE_PRIVATE);
        trakingPref = ctx.getSharedPreferences(PREF_TRAKING, Context.MODE_PRIVATE);
        modulePrefs = ctx.getSharedPreferences(PREF_MODULE, Context.MODE_PRIVATE);
        notificationPrefs = ctx.getSharedPreferences(PREF_NOTIFICATION, Context.MODE_PRIVATE);
        blobPref = ctx.getSharedPreferences(PREF_BLOB, Context.MODE_PRIVATE);
        NetworkPref = ctx.getSharedPreferences(PREF_NETWORK, Context.MODE_PRIVATE);
        cameraprefs = ctx.getSharedPreferences(PREF_CAMERA, Context.MODE_PRIVATE);
        // A workflow screen may have pointed this at its own file; keep that.
        if (ongoingPref == null) {
            ongoingPref = ctx.getSharedPreferences(PREF_ONGOING, Context.MODE_PRIVATE);
        }
        trakdDB = TrakdDB.getInstance(ctx);
        // Site names by id for the messaging pickers, once the settings have stored the sites.
        if (sitesmap.isEmpty()) {
            sitesmap = trakdDB.getSitesMap();
        }
        if (fontNormal == null) {
            AssetManager assets = ctx.getAssets();
            fontLight = Typeface.createFromAsset(assets, "FaktSoftPro-Light.ttf");
            fontBold = Typeface.createFromAsset(assets, "FaktSoftPro-Bold.ttf");
            fontNormal = Typeface.createFromAsset(assets, "FaktSoftPro-Normal.ttf");
            fontItalic = Typeface.create(fontNormal, Typeface.ITALIC);
        }
        typeface = fontLight;
        typefacebold = fontBold;
        typefacenormal = fontNormal;
        typefaceitalic = fontItalic;
    }

    /** "no" when nobody is logged in. */
    public String getApikey() {
        return loginPref.getString("apikey", "no");
    }

    /** The site selected when this object was built; "nil" when none. */
    /** The site selected now (settingsScreen reads it after the login picked one); "nil" when none. */
    public String getSiteId() {
        return loginPref.getString("Site", "nil");
    }

    /** The site selected now; "nil" when none. */
    public static String getSiteIdnew() {
        return loginPref.getString("Site", "nil");
    }

    public String getClientName() {
        return loginPref.getString("clientName", "");
    }

    public String getSiteName() {
        return loginPref.getString("sitename", "");
    }

    public String getFieldUserName() {
        return loginPref.getString("name", "Trkd User");
    }

    /** Transaction id of the running shift. */
    public String getTxnId() {
        return loginPref.getString("txnid", "");
    }

    /** Id of the configured shift (stored shift settings "shiftId"). */
    public String getShiftId() {
        return getShiftSettings().optString("shiftId");
    }

    private static JSONObject getShiftSettings() {
        try {
            return new JSONObject(shiftPref.getString("settings", "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** A shift may only start or stop after scanning a location. */
    public boolean checkLocMandatory() {
        return getShiftSettings().optBoolean("nfcQrOnly");
    }

    /** Beat check-ins are enabled for the selected site. */
    public boolean enableglobalBeat() {
        return "1".equals(loginPref.getString("enableBeat", "0"));
    }

    public boolean isWorkflowEnabledInAgency() {
        return loginPref.getInt("isWorkflowEnabled", 0) == 1;
    }

    private static JSONObject getIssueSettings() {
        try {
            JSONObject settings = new JSONArray(appPref.getString("issueSettings", "" + new JSONArray())).optJSONObject(0);
            return settings != null ? settings : new JSONObject();
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** An issue type is configured for the agency. */
    public boolean checkIssueConfig() {
        return getIssueSettings().length() > 0;
    }

    public String getIssueTypeId() {
        return getIssueSettings().optString("_id");
    }

    /** The form fields of the issue type. */
    public JSONArray getIssueCustomValues() {
        JSONArray fields = getIssueSettings().optJSONArray("customValues");
        return fields != null ? fields : new JSONArray();
    }

    public String getVersionName() {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** A stable id of this installation. */
    public String getImei() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.isEmpty()) {
            // NetworkPref survives a logout, so the id stays the same.
            id = NetworkPref.getString("installId", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                NetworkPref.edit().putString("installId", id).commit();
            }
        }
        return id;
    }

    public double getLatitude() {
        Location location = getLastLocation();
        return location != null ? location.getLatitude() : 0.0;
    }

    public double getLongitude() {
        Location location = getLastLocation();
        return location != null ? location.getLongitude() : 0.0;
    }

    /** The newest last-known fix of the GPS or network provider, or null. */
    private Location getLastLocation() {
        Location best = null;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return best;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** 1 when the device takes its time from the network, 0 when it is set by hand. */
    public int checkForAutomaticTime(Context ctx) {
        // Devices ship with automatic time on, so an absent setting counts as on.
        return Settings.Global.getInt(ctx.getContentResolver(), Settings.Global.AUTO_TIME, 1);
    }

    public static boolean isAirplaneModeOn(Context ctx) {
        return Settings.Global.getInt(ctx.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /** Mock locations are allowed in the developer settings. */
    public static boolean isMockSettingsON(Context ctx) {
        String mock = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
        return mock != null && !mock.equals("0");
    }

    public static EventBus getBus() {
        return bus;
    }

    public static void setAppStateForeground(Context ctx) {
        ctx.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE).edit().putBoolean("appForeground", true).commit();
    }

    public static void setAppStateBackground(Context ctx) {
        ctx.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE).edit().putBoolean("appForeground", false).commit();
    }

    /** True while a screen of the app is in front. */
    public static boolean getAppState() {
        return appPref.getBoolean("appForeground", false);
    }

    /** Records that new settings arrived while the app was in the background. */
    public static void setReceivedSettingsBackground(boolean received) {
        appPref.edit().putBoolean("receivedSettingsBackground", received).commit();
    }

    public SharedPreferences savepref(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void deleteSharedPref(String name) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.deleteSharedPreferences(name);
        }
    }

    /** The backend base address, ending in "/". */
    public static String getLink() {
        if (NetworkPref == null) {
            return netWorkUrls.optString(0);
        }
        return NetworkPref.getString("apibase", netWorkUrls.optString(0));
    }

    public static String formatLink(String path) {
        return getLink() + path;
    }

    /** Stores the first backend unless one is already chosen. */
    public static void initializeNetworkPrefs() {
        if (!NetworkPref.contains("apibase")) {
            resetNetworkPrefs();
        }
    }

    public static void resetNetworkPrefs() {
        NetworkPref.edit().putString("apibase", netWorkUrls.optString(0)).putInt("urlPos", 0).commit();
    }

    /** After a failed call the next backend of the list is used, wrapping to the first. */
    public static void changeNetworkCall() {
        if (NetworkPref == null || netWorkUrls.length() == 0) {
            return;
        }
        int pos = (NetworkPref.getInt("urlPos", 0) + 1) % netWorkUrls.length();
        NetworkPref.edit().putString("apibase", netWorkUrls.optString(pos)).putInt("urlPos", pos).commit();
    }

    /**
     * Where a file of this name is uploaded and later read from: the backend's host, blob/, the
     * container, then the name, the URL's sixth "/"-separated part, where the picture downloads
     * take the file's name from.
     */
    public String getImageUploadUrl(String name) {
        String container = blobPref.getString("azureContainer", "");
        Uri link = Uri.parse(getLink());
        return link.getScheme() + "://" + link.getEncodedAuthority() + "/blob/" + container + "/" + name;
    }

    /** FileProvider authority of the app. */
    public static String getpackage(Context ctx) {
        return ctx.getPackageName();
    }

    /** Parses value with the pattern in the device time zone; null when it does not parse. */
    private static Date parseDate(String value, String format) {
        if (value == null || format == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(format).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String formatDate(Date date, String format) {
        return new SimpleDateFormat(format).format(date);
    }

    /** The calendar set to 00:00:00.000 of its day. */
    private static Calendar startOfDay(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /** The day of a date in mobtimeFormat5 at 00:00, or today when it does not parse. */
    private static Calendar dayOf(String date, String format) {
        Calendar cal = Calendar.getInstance();
        Date d = parseDate(date, format);
        if (d != null) {
            cal.setTime(d);
        }
        return startOfDay(cal);
    }

    /** Seconds from 00:00 to a time of day such as "09:30 AM". */
    private static int secondsOfDay(String timeStr) {
        Date d = parseDate(timeStr, mobtimeFormat2);
        if (d == null) {
            d = parseDate(timeStr, "HH:mm");
        }
        if (d == null) {
            throw new IllegalArgumentException("Unparsable time: " + timeStr);
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        return cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60;
    }

    public static String getCurrTimeFormat(String format) {
        return formatDate(new Date(), format);
    }

    /** Reformats a time; null when it does not match the first pattern. */
    public static String convertTimeFormat(String value, String fromFormat, String toFormat) {
        Date d = parseDate(value, fromFormat);
        return d != null ? formatDate(d, toFormat) : null;
    }

    /**
     * Reformats a server time, read as UTC unless it carries its own offset, in the device time
     * zone. "" when it does not parse.
     */
    public static String convertTimeFormatSSZ(String value, String fromFormat, String toFormat) {
        if (value == null) {
            return "";
        }
        try {
            SimpleDateFormat in = new SimpleDateFormat(fromFormat);
            in.setTimeZone(TimeZone.getTimeZone("UTC"));
            return formatDate(in.parse(value), toFormat);
        } catch (ParseException e) {
            return "";
        }
    }

    public static String getDate(long millis, String format) {
        return formatDate(new Date(millis), format);
    }

    /** Epoch milliseconds of a time as decimal text; "0" when it does not parse. */
    public static String getTimeinMilliseconds(String value, String format) {
        Date d = parseDate(value, format);
        return d != null ? String.valueOf(d.getTime()) : "0";
    }

    /** A mobtimeFormat7 date moved by the given number of days. */
    public static String changeDate(int days, String date) {
        Calendar cal = dayOf(date, mobtimeFormat7);
        cal.add(Calendar.DATE, days);
        return formatDate(cal.getTime(), mobtimeFormat7);
    }

    public static String addMinsToCurrTimeFormat(String format, int minutes) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, minutes);
        return formatDate(cal.getTime(), format);
    }

    /** A mobtimeFormat9 date and time moved by dayOffset days; null when it does not parse. */
    public static Date getDateTimeFromTime(String dateTime, int dayOffset) {
        Date d = parseDate(dateTime, mobtimeFormat9);
        if (d == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(Calendar.DATE, dayOffset);
        return cal.getTime();
    }

    /** Today at a time of day such as "09:30 AM"; null when it does not parse. */
    public Date parseDatefromStr(String timeStr) {
        return parseDate(getCurrTimeFormat(mobtimeFormat5) + " " + timeStr, mobtimeFormat9);
    }

    public static Date getCurrentDateTime() {
        return new Date();
    }

    public static long getCurrTimeinMillisecs() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTimeinMS() {
        return System.currentTimeMillis();
    }

    public static long getCurrDateinMillis() {
        return System.currentTimeMillis();
    }

    public static long getCurrTimeinMillisecsNew() {
        return System.currentTimeMillis();
    }

    public static long getStartdaytimeinms() {
        return startOfDay(Calendar.getInstance()).getTimeInMillis();
    }

    public static long getPreviousdaystarttime() {
        Calendar cal = startOfDay(Calendar.getInstance());
        cal.add(Calendar.DATE, -1);
        return cal.getTimeInMillis();
    }

    /** Yesterday in mobtimeFormat5. */
    public static String getPreviousday() {
        return formatDate(new Date(getPreviousdaystarttime()), mobtimeFormat5);
    }

    /** 21:00 of a mobtimeFormat5 date, in epoch milliseconds. */
    public static long getNinePMinMs(String date) {
        Calendar cal = dayOf(date, mobtimeFormat5);
        cal.set(Calendar.HOUR_OF_DAY, 21);
        return cal.getTimeInMillis();
    }

    /** 21:00 in seconds from 00:00. */
    public static int getNinePMinSeconds() {
        return 21 * 3600;
    }

    /** A time of day such as "09:30 PM" on a mobtimeFormat5 date, in epoch milliseconds. */
    public static long getCombinedDate(String timeStr, String date) {
        Date d = parseDate(date + " " + timeStr, mobtimeFormat9);
        return d != null ? d.getTime() : 0;
    }

    /** Now plus the given days, in epoch milliseconds. */
    public static long addDaysnewinms(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, days);
        return cal.getTimeInMillis();
    }

    /** Seconds from 00:00 to now. */
    public static int getCurrentTimeinseconds() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
    }

    public static int getCurrentTimeinMinutes() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
    }

    /** Seconds from 00:00 to one hour ago; slots up to it are past. */
    public static int getCurrentTimeinsecondsMinusHour() {
        return getCurrentTimeinseconds() - 3600;
    }

    public static int getTimeinsecondsOneHourLess() {
        return getCurrentTimeinseconds() - 3600;
    }

    /** Start of the previous hour, in seconds from 00:00. */
    public static int getCurrentHourTimeinsecondsminusonehour() {
        return (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) - 1) * 3600;
    }

    /** Start of the next hour, in seconds from 00:00. */
    public static int getCurrentHourTimeinsecondsplusonehour() {
        return (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) * 3600;
    }

    /** Between midnight and 3 AM, when the evening slots of yesterday are still shown. */
    public static boolean isTwelvetoThreeAmTime() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 3;
    }

    public static boolean isTwelvetoThreeAmTimenew() {
        return isTwelvetoThreeAmTime();
    }

    public static String getDateandtimeFromMillsec(long millis) {
        return formatDate(new Date(millis), mobtimeFormat1);
    }

    /** A span of milliseconds as days, hours and minutes, e.g. "1 days 02 hrs 05 mins". */
    public static String convertMStoDMS(long millis) {
        long mins = Math.max(0, millis) / 60000;
        long days = mins / 1440;
        long hrs = (mins % 1440) / 60;
        if (days > 0) {
            return String.format("%d days %02d hrs %02d mins", days, hrs, mins % 60);
        }
        return String.format("%02d hrs %02d mins", hrs, mins % 60);
    }

    /** Epoch milliseconds as a svtimeFormat2 time. */
    public String convertMilliseconsDateTime(long millis) {
        return formatDate(new Date(millis), svtimeFormat2);
    }

    /** A scheduledOn value in epoch milliseconds as a svtimeFormat2 time. */
    public String getscheduleSlottime(String scheduledOn) {
        try {
            return formatDate(new Date(Long.parseLong(scheduledOn)), svtimeFormat2);
        } catch (NumberFormatException e) {
            return scheduledOn;
        }
    }

    /** Now plus the given days, as a svtimeFormat2 due date. */
    public String addDays(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, days);
        return formatDate(cal.getTime(), svtimeFormat2);
    }

    public String addHours(int hours) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR_OF_DAY, hours);
        return formatDate(cal.getTime(), svtimeFormat2);
    }

    public String addMins(int minutes) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, minutes);
        return formatDate(cal.getTime(), svtimeFormat2);
    }

    /** How long ago an issue's due date (mobtimeFormat5) passed. */
    public String getNoOfDays(String dueDate) {
        Date d = parseDate(dueDate, mobtimeFormat5);
        if (d == null) {
            return "";
        }
        Calendar due = Calendar.getInstance();
        due.setTime(d);
        long days = (getStartdaytimeinms() - startOfDay(due).getTimeInMillis()) / 86400000L;
        return "Overdue by " + days + (days == 1 ? " day" : " days");
    }

    /** When the previous reading of a meter was taken. */
    public String TimetagforPrevValue(String time) {
        if (time == null || time.isEmpty() || time.equals("NA")) {
            return "";
        }
        String shown = convertTimeFormat(time, svtimeFormat1, mobtimeFormat1);
        return shown != null ? shown : time;
    }

    /** Server month numbers ("1" = January) to Calendar months ("0" = January). */
    public static HashMap<String, String> getMonthEquivalents() {
        HashMap<String, String> months = new HashMap<>();
        for (int i = 1; i <= 12; i++) {
            months.put(String.valueOf(i), String.valueOf(i - 1));
        }
        return months;
    }

    // In schedule slots, "day" is 0 (Sunday) to 6, "date" the day of the month, "nthTime"
    // the n-th such weekday of the month, "nthWeek" the week of the month counted in blocks of
    // seven days from the 1st; months are counted from 0 as in Calendar.

    /** Seconds from 00:00 to a slot time such as "09:30 AM". */
    public static long getTimeinseconds(String timeStr) {
        return secondsOfDay(timeStr);
    }

    /** Seconds from today's 00:00 to a time on a mobtimeFormat5 date. */
    public static long getTimeinsecondsOnetime(String timeStr, String date) {
        return (dayOf(date, mobtimeFormat5).getTimeInMillis() - getStartdaytimeinms()) / 1000 + secondsOfDay(timeStr);
    }

    /** Seconds from today's 00:00 to a time on a day of this month. */
    public static long getTimeinsecondsnew(String timeStr, String dayOfMonth) {
        Calendar cal = startOfDay(Calendar.getInstance());
        try {
            cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dayOfMonth.trim()));
        } catch (NumberFormatException e) {
            // not a day number: today
        }
        return (cal.getTimeInMillis() - getStartdaytimeinms()) / 1000 + secondsOfDay(timeStr);
    }

    public static long getTimeinsecondsnewmonthly(String timeStr, String date) {
        return getTimeinsecondsOnetime(timeStr, date);
    }

    /** A mobtimeFormat9 date and time in epoch seconds. */
    public static long getTimeinsecondsForSepecificTime(String dateTime) {
        Date d = parseDate(dateTime, mobtimeFormat9);
        return d != null ? d.getTime() / 1000 : 0;
    }

    /** A mobtimeFormat9 date and time in epoch milliseconds. */
    public static long slotspecficinms(String dateTime) {
        Date d = parseDate(dateTime, mobtimeFormat9);
        return d != null ? d.getTime() : 0;
    }

    /** 00:00 of a mobtimeFormat5 date in epoch milliseconds. */
    public static long getSelDateinMillis(String date) {
        return dayOf(date, mobtimeFormat5).getTimeInMillis();
    }

    /** A one-time slot without an expiry interval stays open to the end of its day. */
    public static long addNoExpiryIntervaltoSpecificdate(String dateTime) {
        Date d = parseDate(dateTime, mobtimeFormat9);
        if (d == null) {
            return 0;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        startOfDay(cal).add(Calendar.DATE, 1);
        return cal.getTimeInMillis() - 1;
    }

    /** A one-time slot closes the given minutes after its start. */
    public static long addExpiryIntervaltoSpecificdate(String dateTime, int minutes) {
        long start = slotspecficinms(dateTime);
        return start == 0 ? 0 : start + minutes * 60000L;
    }

    /**
     * scheduledOn of a slot today in epoch milliseconds: today's 00:00 plus the slot's seconds of
     * the day. One-time slots store their full date and time in epoch seconds, which is used as it
     * is.
     */
    public static long getScheduledOn(String timeinseconds) {
        return slotTime(getStartdaytimeinms(), Long.parseLong(timeinseconds.trim()));
    }

    /** scheduledOn of yesterday's slot, for slots still open after midnight. */
    public static long getPrevDayScheduledOn(String timeinseconds) {
        return slotTime(getPreviousdaystarttime(), Long.parseLong(timeinseconds.trim()));
    }

    private static long slotTime(long dayStart, long seconds) {
        return seconds > 2 * 86400L ? seconds * 1000L : dayStart + seconds * 1000L;
    }

    private static String dayOfWeek(Calendar cal) {
        return String.valueOf(cal.get(Calendar.DAY_OF_WEEK) - 1);
    }

    private static String weekBlock(Calendar cal) {
        return String.valueOf((cal.get(Calendar.DAY_OF_MONTH) - 1) / 7 + 1);
    }

    private static String weekBlockStart(Calendar cal) {
        Calendar start = (Calendar) cal.clone();
        start.set(Calendar.DAY_OF_MONTH, ((cal.get(Calendar.DAY_OF_MONTH) - 1) / 7) * 7 + 1);
        return formatDate(start.getTime(), mobtimeFormat78);
    }

    private static String startOfWeek(Calendar cal) {
        Calendar start = (Calendar) cal.clone();
        while (start.get(Calendar.DAY_OF_WEEK) != start.getFirstDayOfWeek()) {
            start.add(Calendar.DATE, -1);
        }
        return formatDate(start.getTime(), mobtimeFormat78);
    }

    private static String startOfMonth(Calendar cal) {
        Calendar start = (Calendar) cal.clone();
        start.set(Calendar.DAY_OF_MONTH, 1);
        return formatDate(start.getTime(), mobtimeFormat78);
    }

    // Today
    public static String getCurrentDay() {
        return dayOfWeek(Calendar.getInstance());
    }

    public static String getCurrentWeek() {
        return String.valueOf(Calendar.getInstance().get(Calendar.WEEK_OF_MONTH));
    }

    public static String getDateNumber() {
        return String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }

    public static String getCurrentMonth() {
        return String.valueOf(Calendar.getInstance().get(Calendar.MONTH));
    }

    public static String getnthday() {
        return weekBlock(Calendar.getInstance());
    }

    public static String getDateRangeWeek() {
        return weekBlock(Calendar.getInstance());
    }

    /** First day (mobtimeFormat78) of this month's seven-day block. */
    public static String getDateRangeWeekstart() {
        return weekBlockStart(Calendar.getInstance());
    }

    public static String getStartOfWeekDate() {
        return startOfWeek(Calendar.getInstance());
    }

    public static String getStartOfMonth() {
        return startOfMonth(Calendar.getInstance());
    }

    // A day picked on the schedule dashboard (mobtimeFormat5)
    public static String getCurrentDaySchDash(String date) {
        return dayOfWeek(dayOf(date, mobtimeFormat5));
    }

    public static String getCurrentWeekSchDash(String date) {
        return String.valueOf(dayOf(date, mobtimeFormat5).get(Calendar.WEEK_OF_MONTH));
    }

    public static String getDateNumberSchDash(String date) {
        return String.valueOf(dayOf(date, mobtimeFormat5).get(Calendar.DAY_OF_MONTH));
    }

    public static String getSchDashCurrentMonth(String date) {
        return String.valueOf(dayOf(date, mobtimeFormat5).get(Calendar.MONTH));
    }

    public static String getSchDashgetnthday(String date) {
        return weekBlock(dayOf(date, mobtimeFormat5));
    }

    public static String getSchDashDateRangeWeek(String date) {
        return weekBlock(dayOf(date, mobtimeFormat5));
    }

    public static String getSchDashDateRangeWeekstart(String date) {
        return weekBlockStart(dayOf(date, mobtimeFormat5));
    }

    /** First day of the week of a mobtimeFormat78 date. */
    public static String getSchDashStartOfWeekDate(String date) {
        return startOfWeek(dayOf(date, mobtimeFormat78));
    }

    public static String getSchDashStartOfmonth(String date) {
        return startOfMonth(dayOf(date, mobtimeFormat5));
    }

    public static long getSchDashStartdaytimeinms(String date) {
        return dayOf(date, mobtimeFormat5).getTimeInMillis();
    }

    /** The moment a picked day is judged at: now for today, its end for a past day, its start for a later one. */
    public static long getCurrTimeinMillisecsSchdash(String date) {
        long start = getSchDashStartdaytimeinms(date);
        long today = getStartdaytimeinms();
        if (start == today) {
            return System.currentTimeMillis();
        }
        return start < today ? start + 86400000L - 1 : start;
    }

    /** Slots at or before this second of the picked day are past: one hour ago today, all of a past day, none of a later one. */
    public static int getSchDashCurrentTimeinsecondsMinusHour(String date) {
        long start = getSchDashStartdaytimeinms(date);
        long today = getStartdaytimeinms();
        if (start == today) {
            return getCurrentTimeinsecondsMinusHour();
        }
        return start < today ? 86400 : -1;
    }

    /** Seconds of a slot's time of day; slots without a time sort after the timed ones. */
    private static long slotSeconds(JSONObject slot) {
        if (slot.optString("time").isEmpty() || slot.optString("timeStr").isEmpty()) {
            return Long.MAX_VALUE;
        }
        try {
            return secondsOfDay(slot.optString("timeStr"));
        } catch (IllegalArgumentException e) {
            return Long.MAX_VALUE;
        }
    }

    private static long slotNumber(JSONObject slot, String key) {
        try {
            return Long.parseLong(slot.optString(key).trim());
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    /** The slots ordered by the given keys, compared in turn. */
    private static JSONArray sortSlots(JSONArray slots, Comparator<JSONObject> order) {
        ArrayList<JSONObject> list = new ArrayList<>();
        if (slots != null) {
            for (int i = 0; i < slots.length(); i++) {
                if (slots.optJSONObject(i) != null) {
                    list.add(slots.optJSONObject(i));
                }
            }
        }
        Collections.sort(list, order);
        return new JSONArray(list);
    }

    /** Daily slots by time of day; untimed slots last. */
    public static JSONArray SortSlots(JSONArray slots, String date) {
        return sortSlots(slots, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(slotSeconds(a), slotSeconds(b));
            }
        });
    }

    /** One-time slots by their date (slotOn, mobtimeFormat5), then time of day. */
    public static JSONArray SortSlotsOneTime(JSONArray slots, String date) {
        return sortSlots(slots, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int byDay = Long.compare(getSelDateinMillis(a.optString("slotOn")), getSelDateinMillis(b.optString("slotOn")));
                return byDay != 0 ? byDay : Long.compare(slotSeconds(a), slotSeconds(b));
            }
        });
    }

    /** Weekly slots by day of week, then time of day. */
    public static JSONArray SortWeeklySlots(JSONArray slots) {
        return sortSlots(slots, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int byDay = Long.compare(slotNumber(a, "day"), slotNumber(b, "day"));
                return byDay != 0 ? byDay : Long.compare(slotSeconds(a), slotSeconds(b));
            }
        });
    }

    /** Monthly slots by day of month, then time of day. */
    public static JSONArray SortMonthlySlots(JSONArray slots) {
        return sortSlots(slots, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int byDate = Long.compare(slotNumber(a, "date"), slotNumber(b, "date"));
                return byDate != 0 ? byDate : Long.compare(slotSeconds(a), slotSeconds(b));
            }
        });
    }

    /** Monthly slots by n-th weekday, then weekday, then time of day. */
    public static JSONArray SortMonthlyWeeklySlots(JSONArray slots) {
        return sortSlots(slots, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int byNth = Long.compare(slotNumber(a, "nthTime"), slotNumber(b, "nthTime"));
                if (byNth != 0) {
                    return byNth;
                }
                int byDay = Long.compare(slotNumber(a, "day"), slotNumber(b, "day"));
                return byDay != 0 ? byDay : Long.compare(slotSeconds(a), slotSeconds(b));
            }
        });
    }

    /** Weekly any-time and monthly any-time or week schedules, which are due on any day. */
    public static boolean checkScheduleIsweeklyMonthlyAnytime(JSONObject schedule) {
        String type = schedule.optString("scheduleType");
        String plan = schedule.optString("schedulePlan");
        if (type.equals("4") && (plan.equals("3") || plan.equals("4"))) {
            return true;
        }
        if (type.equals("2")) {
            JSONArray slots = schedule.optJSONArray("slots");
            for (int i = 0; slots != null && i < slots.length(); i++) {
                JSONObject slot = slots.optJSONObject(i);
                if (slot != null && slot.optString("day").isEmpty() && slot.optString("time").isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Submissions that record the location need the location permission. */
    public static boolean allowChecklistSubmissionnew(String recordLocation, Activity activity) {
        if (!"true".equals(recordLocation)) {
            return true;
        }
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    // Report ids ("scheduleid + slotid + locationid") submitted for today, kept in appPref.
    public static Set<String> getReportIdSet() {
        return new HashSet<>(appPref.getStringSet("reportIds", new HashSet<String>()));
    }

    public static void insertReportId(String id) {
        Set<String> ids = getReportIdSet();
        ids.add(id);
        appPref.edit().putStringSet("reportIds", ids).commit();
    }

    public static void saveReportIds(Set<String> reportIds) {
        Set<String> ids = getReportIdSet();
        ids.addAll(reportIds);
        appPref.edit().putStringSet("reportIds", ids).commit();
    }

    public static void deleteReportIds() {
        appPref.edit().remove("reportIds").commit();
    }

    /** The multi-site totals, kept for the dashboard. */
    public static void saveallcounts(String completiontoday, String totalReview, String totalIssue, String totalFlag,
                                     String totalMissed, String totalAdhoc, String totalLate) {
        appPref.edit().putString("allcompletiontoday", completiontoday)
                .putString("alltotalReview", totalReview)
                .putString("alltotalIssue", totalIssue)
                .putString("alltotalFlag", totalFlag)
                .putString("alltotalMissed", totalMissed)
                .putString("alltotalAdhoc", totalAdhoc)
                .putString("alltotalLate", totalLate).commit();
    }

    public static void updateChecklistIdWithNameMap(JSONArray reportTypes) {
        checklistIdWithNameMap = new HashMap<>();
        for (int i = 0; reportTypes != null && i < reportTypes.length(); i++) {
            JSONObject type = reportTypes.optJSONObject(i);
            if (type != null) {
                checklistIdWithNameMap.put(type.optString("_id"), type.optString("name"));
            }
        }
    }

    public static String getUsernameFromUsermap(String userId) {
        if (userId == null) {
            return "";
        }
        String name = usersmap != null ? usersmap.get(userId) : null;
        if (name == null) {
            usersmap = trakdDB.getUsersMap();
            name = usersmap.get(userId);
        }
        return name != null ? name : "";
    }

    /** The agency's own word for a term (e.g. "checklist"), or the term itself. */
    public static String globalization(String word) {
        if (word == null || trakdDB == null) {
            return word;
        }
        String option = trakdDB.getWordOption(word, "en");
        if (option == null || option.isEmpty()) {
            option = trakdDB.getWordOption(word.toLowerCase(), "en");
            if (option != null && !option.isEmpty() && Character.isUpperCase(word.charAt(0))) {
                option = option.substring(0, 1).toUpperCase() + option.substring(1);
            }
        }
        return option == null || option.isEmpty() ? word : option;
    }

    /** Hex digits of an id as a number, used as a notification id. */
    public static long hex2Decimal(String hex) {
        String digits = "0123456789ABCDEF";
        long value = 0;
        for (char c : hex.toUpperCase().toCharArray()) {
            value = 16 * value + digits.indexOf(c);
        }
        return value;
    }

    /**
     * The location code in an NFC tag ("trakd://?id=<code>"). The tag holds the code the way QR
     * links hold theirs: URL-safe Base64 of the UTF-8 text, decoded by SupportMethods.decodeUrl.
     */
    public static String DecryptData(String encoded) {
        try {
            return SupportMethods.decodeUrl(new Uri.Builder().appendQueryParameter("qrId", encoded).build());
        } catch (Exception e) {
            e.printStackTrace();
            return encoded;
        }
    }

    /** Shows the progress dialog; changeDialog sets its text and dismissAlertDialog closes it. */
    public void loadDialog(Activity act, Boolean cancelable) {
        dismissAlertDialog();
        loaddialog = new ProgressDialog(act, AlertDialog.THEME_HOLO_LIGHT);
        loaddialog.setIndeterminate(false);
        loaddialog.setCancelable(cancelable);
        loaddialog.setMessage("Loading...");
        try {
            loaddialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void changeDialog(String message) {
        if (loaddialog != null) {
            loaddialog.setMessage(message);
        }
    }

    public void dismissAlertDialog() {
        try {
            if (loaddialog != null && loaddialog.isShowing()) {
                loaddialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loaddialog = null;
    }

    private static void show(AlertDialog.Builder builder) {
        try {
            builder.create().show();
        } catch (Exception e) {
            // the screen is already gone
            e.printStackTrace();
        }
    }

    public void errorDialog(String message, Activity act) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", null);
        show(builder);
    }

    public static void showAlertDialog(Activity act, Context ctx, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(ctx.getResources().getString(R.string.app_name));
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        show(builder);
    }

    /** Asks to switch on automatic date and time, and opens those settings. */
    public static void showTimesettingsAlert(final Activity act, Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle("Automatic date & time");
        builder.setMessage("Please turn on automatic date & time to continue.");
        builder.setCancelable(false);
        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                act.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
            }
        });
        builder.setNegativeButton("Cancel", null);
        show(builder);
    }

    /** Tells when the slot labelled tag opens. */
    public static void ScheduleTimeDialog(Activity act, String tag, String time) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(tag);
        builder.setMessage(String.format("This %s can be submitted in %s", globalization("checklist"), time));
        builder.setPositiveButton("OK", null);
        show(builder);
    }

    /**
     * Field work needs airplane mode off, automatic time on and mock locations off; shows which
     * setting is wrong and opens it.
     */
    public void checkSetting(final Activity act) {
        final String action;
        String message;
        if (isAirplaneModeOn(act)) {
            action = Settings.ACTION_AIRPLANE_MODE_SETTINGS;
            message = "Please turn off airplane mode to continue.";
        } else if (checkForAutomaticTime(act) != 1) {
            action = Settings.ACTION_DATE_SETTINGS;
            message = "Please turn on automatic date & time to continue.";
        } else if (isMockSettingsON(act)) {
            action = Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS;
            message = "Please turn off mock locations to continue.";
        } else {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                act.startActivity(new Intent(action));
            }
        });
        builder.setNegativeButton("Cancel", null);
        show(builder);
    }

    /** The reference picture and description of a question. */
    public void loadInfoDialog(String refImage, String description, Activity act) {
        LinearLayout body = new LinearLayout(act);
        body.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(act, 16);
        body.setPadding(pad, pad, pad, pad);
        if (refImage != null && !refImage.isEmpty()) {
            ImageView image = new ImageView(act);
            image.setAdjustViewBounds(true);
            body.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(act, 200)));
            Picasso.with(act).load(refImage).into(image);
        }
        TextView text = new TextView(act);
        text.setText(description);
        text.setTypeface(typeface);
        body.addView(text);
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setView(body);
        builder.setPositiveButton("OK", null);
        show(builder);
    }

    /** The name and description of a question's group. */
    public void loadGroupInfoDialog(CustomValuerv value, Activity act) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(value.getGroupName());
        builder.setMessage(value.getGroupDescription());
        builder.setPositiveButton("OK", null);
        show(builder);
    }

    /**
     * When the installed version is below the lowest version the settings allow (LoginPrefs
     * "minVersion"), asks for the update and opens the store page.
     */
    public void checkForVersionDialog(final Activity act) {
        String minVersion = loginPref.getString("minVersion", "");
        if (minVersion.isEmpty() || compareVersions(getVersionName(), minVersion) >= 0) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle("Update required");
        builder.setMessage("A new version of " + act.getResources().getString(R.string.app_name)
                + " (" + loginPref.getString("appVersion", minVersion) + ") is available. Please update to continue.");
        builder.setCancelable(false);
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String pkg = act.getPackageName().equals("com.velranex.trackd") ? "com.pazoinc.app" : act.getPackageName();
                try {
                    act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        show(builder);
    }

    /** Compares dotted versions part by part; a missing part counts as 0. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseIntOr(x[i], 0) : 0;
            int q = i < y.length ? parseIntOr(y[i], 0) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseIntOr(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static int dp(Context ctx, int value) {
        return (int) (value * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Shows the next photo slot of a row. */
    public void loadNextImllView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void addAnalytics(String event, Context ctx, String description, String screen) {
        Log.i("Analytics", event + " | " + screen + " | " + description);
    }

    /** The support screen needs no set-up beyond what its activity does itself. */
    public static void initializeZenDesk(Activity act) {
        Log.i("Support", "support available for " + act.getClass().getSimpleName());
    }

    /**
     * The login screen the user last used: e-mail or phone. With a key stored it is the phone
     * screen, which passes a logged-in user on without its form.
     */
    public static Intent startLoginActivityAccordingly(Context ctx) {
        SharedPreferences login = ctx.getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE);
        if (login.getString("userLoggedInUsing", "").equals("email") && login.getString("apikey", "no").equals("no")) {
            return new Intent(ctx, PinEmailLogin.class);
        }
        return new Intent(ctx, PinPhoneLogin.class);
    }

    /** The questions that score, by id. */
    private static HashMap<String, JSONObject> scoredQuestions = new HashMap<>();

    /** The best score of a question: the number's limit, or the best of its option scores. */
    private static double maxScore(JSONObject question) {
        String type = question.optString("type");
        JSONArray scores = question.optJSONArray("valueScores");
        if (scores != null && scores.length() > 0) {
            double best = 0, sum = 0;
            for (int i = 0; i < scores.length(); i++) {
                double s = scores.optDouble(i, 0);
                best = Math.max(best, s);
                sum += Math.max(0, s);
            }
            return type.equals("checkbox") || type.equals("multiSelect") ? sum : best;
        }
        return question.optDouble("score", 0);
    }

    public void calculateQuestionScoreMap(JSONArray questions) {
        checklistLiveQuestionScore.clear();
        scoredQuestions.clear();
        for (int i = 0; questions != null && i < questions.length(); i++) {
            JSONObject q = questions.optJSONObject(i);
            if (q != null && maxScore(q) > 0) {
                checklistLiveQuestionScore.put(q.optString("_id"), maxScore(q));
                scoredQuestions.put(q.optString("_id"), q);
            }
        }
    }

    public void calculateGroupQuestionMap(JSONArray questions) {
        checklistGroupScore.clear();
        for (int i = 0; questions != null && i < questions.length(); i++) {
            JSONObject q = questions.optJSONObject(i);
            if (q == null || q.optString("groupId").isEmpty()) {
                continue;
            }
            Double sum = checklistGroupScore.get(q.optString("groupId"));
            checklistGroupScore.put(q.optString("groupId"), (sum == null ? 0 : sum) + maxScore(q));
        }
    }

    /** Scores the answers saved in the given preference file and shows "obtained / best". */
    public void loadLiveScore(String prefName, Activity act) {
        SharedPreferences answers = act.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        double obtained = 0, total = 0;
        checklistLiveScore.clear();
        for (Map.Entry<String, JSONObject> entry : scoredQuestions.entrySet()) {
            JSONObject q = entry.getValue();
            total += maxScore(q);
            String answer = answers.getString(entry.getKey(), null);
            if (answer == null || answer.equals("noValue")) {
                continue;
            }
            double score = 0;
            JSONArray values = q.optJSONArray("values");
            JSONArray scores = q.optJSONArray("valueScores");
            if (values != null && scores != null && scores.length() > 0) {
                for (int i = 0; i < values.length(); i++) {
                    if (answer.equals(values.optString(i)) || answer.contains("\"" + values.optString(i) + "\"")) {
                        score += scores.optDouble(i, 0);
                    }
                }
            } else {
                try {
                    score = Math.min(Double.parseDouble(answer), maxScore(q));
                } catch (NumberFormatException e) {
                    score = 0;
                }
            }
            checklistLiveScore.put(entry.getKey(), score);
            obtained += score;
        }
        View view = act.findViewById(R.id.tv_liveScoreValue);
        if (view instanceof TextView) {
            ((TextView) view).setText(new DecimalFormat("0.##").format(obtained) + " / " + new DecimalFormat("0.##").format(total));
        }
    }

    /** One issue of a list answer; list is the due bucket ("overdue", "today", "tom", "nodate", "laterdate"). */
    public Issues addIssue(JSONObject jsonobj, String list, String tabname) {
        Resources res = context.getResources();
        Issues i = new Issues();
        i.setIssueName(jsonobj.optString("title"));
        i.setIssueId(jsonobj.optString("id"));
        i.setSection(jsonobj.optString("timeline"));
        i.setDepartment(jsonobj.optString("department"));
        i.setLocation(jsonobj.optString("location"));
        i.setAssignedto(jsonobj.optString("assignedTo"));
        i.setRaisedby(jsonobj.optString("raisedBy"));
        i.setPriority(jsonobj.optString("priority"));
        i.setTab(tabname);
        i.setActualdate(jsonobj.optString("dueDate"));
        i.setLastrecentactivity(Long.parseLong(getTimeinMilliseconds(jsonobj.optString("lastActivityOn"), svtimeFormat1)));
        // The sort keys of the issue lists ("Created On", "Due Time"); no due date sorts as 0.
        i.setcreatedtimeinlong(Long.parseLong(getTimeinMilliseconds(jsonobj.optString("createdOn"), svtimeFormat1)));
        i.setduedateinlong(Long.parseLong(getTimeinMilliseconds(jsonobj.optString("dueDate"), mobtimeFormat5)));
        // An issue read on this device counts as read before the server knows.
        if (jsonobj.optString("read").matches("0")) {
            i.setIssueRead(trakdDB.getIssueReadById(jsonobj.optString("id")).size() != 0 ? "1" : "0");
        } else {
            i.setIssueRead(jsonobj.optString("read"));
        }
        i.setstatus(jsonobj.optString("statusLabel"));
        if (list.equals("overdue")) {
            i.setSection("Overdue");
            i.setDuedate("Due " + jsonobj.optString("dueDate"));
            i.setSeperatortag(res.getString(R.string.Overdue));
        } else if (list.equals("today")) {
            i.setSection("Due Today");
            i.setDuedate(res.getString(R.string.Duetoday));
            i.setSeperatortag(res.getString(R.string.Duetoday));
        } else if (list.equals("tom")) {
            i.setDuedate(res.getString(R.string.Duetomo));
            i.setSeperatortag(res.getString(R.string.Duetomo));
        } else if (list.equals("nodate")) {
            i.setDuedate("");
        } else if (list.equals("laterdate")) {
            i.setDuedate(res.getString(R.string.due) + " " + jsonobj.optString("dueDate"));
            i.setSeperatortag(res.getString(R.string.due) + " " + res.getString(R.string.laterdate));
        }
        return i;
    }

    /** Adds one issue row per issue to the container; a row opens the issue's thread. */
    public void addIssueRow(LinearLayout container, ArrayList<Issues> issues, final Activity act, String tab) {
        LayoutInflater inflater = LayoutInflater.from(act);
        for (final Issues issue : issues) {
            View view = inflater.inflate(R.layout.row_issue_list, container, false);
            TextView tvIsdept = (TextView) view.findViewById(R.id.tvIsdept);
            TextView tvIStitle = (TextView) view.findViewById(R.id.tvIStitle);
            TextView tvIsstatus = (TextView) view.findViewById(R.id.tvIsstatus);
            TextView tvISduedate = (TextView) view.findViewById(R.id.tvISduedate);
            TextView tvIsassignedby = (TextView) view.findViewById(R.id.tvIsassignedby);
            TextView tvSeperator = (TextView) view.findViewById(R.id.tvSeperator);
            ImageView ivPrio = (ImageView) view.findViewById(R.id.ivPrio);
            final TextView tvNew = (TextView) view.findViewById(R.id.tvmynew);
            TextView tvIssueId = (TextView) view.findViewById(R.id.tvissueid);

            String section = issue.getSection();
            if (section.matches("Overdue") || section.matches("Your Overdue Issues")) {
                ivPrio.setImageDrawable(act.getResources().getDrawable(R.drawable.urgent_icon));
                tvISduedate.setTextColor(Color.parseColor("#EC6359"));
                tvISduedate.setText(getNoOfDays(issue.getActualDueDate()));
            } else {
                if (section.matches("Due Tomo") || section.matches("Due Today") || section.matches("Your Today Issues")) {
                    ivPrio.setImageDrawable(act.getResources().getDrawable(R.drawable.medium_icon));
                    tvISduedate.setTextColor(Color.parseColor("#FFFF9800"));
                } else {
                    ivPrio.setImageDrawable(act.getResources().getDrawable(R.drawable.noturgent_icon));
                    tvISduedate.setTextColor(Color.parseColor("#FFEB3B"));
                }
                tvISduedate.setText(issue.getDuedate());
            }
            tvIsdept.setText(issue.getDepartment());
            tvIsdept.setAlpha(0.7f);
            tvIStitle.setText(issue.getIssueName());
            tvIsstatus.setText(issue.getstatus());
            tvIsassignedby.setText(issue.getAssignedto());
            tvIssueId.setText(issue.getissueId());
            tvNew.setVisibility(issue.getIssueRead().matches("1") ? View.GONE : View.VISIBLE);
            tvSeperator.setVisibility(View.GONE);
            tvNew.setTypeface(typeface);
            tvIsdept.setTypeface(typeface);
            tvIsstatus.setTypeface(typefacebold);
            tvISduedate.setTypeface(typefacebold);
            tvIsassignedby.setTypeface(typeface);
            view.setTag(tab);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(act, IssueConversation.class);
                    intent.putExtra("issueId", issue.getissueId());
                    intent.putExtra("isRead", tvNew.getVisibility() == View.VISIBLE ? "0" : "1");
                    intent.putExtra("lastScreen", "1");
                    act.startActivity(intent);
                    act.overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                }
            });
            container.addView(view);
        }
    }

    /** Ids of photo slots and their rows; kept apart from the row ids, which are field positions. */
    private static int nextSlotId = 0x7000;

    private static int newSlotId() {
        if (nextSlotId > 0xFFF0) {
            nextSlotId = 0x7000;
        }
        return nextSlotId++;
    }

    /**
     * Builds one row per custom field into rowContainer. Row i has the view id i. Answers go to
     * the preference file of the form ("issue": the issue type id, otherwise reporttypeid +
     * locationcode + slotId): "<_id>" for text, number, choices (checkbox values joined by ", "),
     * dates (mobtimeFormat4) and date-times (mobtimeFormat11); "<_id>path1..3" for pictures and
     * "<_id>path1" for a signature. The category, sub category, name and due date have their own
     * controls on the issue screen.
     */
    public void populateCustomFields(JSONArray fieldsArr, LinearLayout rowContainer, final Activity act, String reporttypeid,
                                     String locationcode, JSONArray fieldGroupArr, String slotId, String type) throws JSONException {
        final SharedPreferences prefs = "issue".equals(type) ? savepref(reporttypeid) : savepref(reporttypeid + locationcode + slotId);
        for (int i = 0; fieldsArr != null && i < fieldsArr.length(); i++) {
            JSONObject field = fieldsArr.optJSONObject(i);
            if (field == null) {
                continue;
            }
            String fieldType = field.optString("type");
            String fieldId = field.optString("_id");
            if (fieldType.equals("category") || fieldType.equals("subCategory") || fieldId.equals("issueName") || fieldId.equals("dueDate")) {
                continue;
            }
            LinearLayout row = new LinearLayout(act);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setId(i);
            int pad = dp(act, 8);
            row.setPadding(pad, pad, pad, pad);
            TextView label = new TextView(act);
            label.setText(field.optString("label") + (field.optBoolean("required") ? " *" : ""));
            label.setTypeface(typefacebold);
            row.addView(label);
            if (fieldType.equals("picture")) {
                addPhotoSlots(row, field, prefs, act);
            } else if (fieldType.equals("signature")) {
                addSignatureField(row, fieldId, prefs, act);
            } else if (fieldType.equals("date") || fieldType.equals("datetime")) {
                addDateField(row, fieldId, fieldType.equals("datetime"), prefs, act);
            } else if (fieldType.equals("radio") || fieldType.equals("select") || fieldType.equals("checkbox")) {
                addChoiceField(row, field, fieldType.equals("checkbox"), prefs, act);
            } else {
                addTextField(row, field, prefs, act);
            }
            rowContainer.addView(row);
        }
    }

    private void addTextField(LinearLayout row, JSONObject field, final SharedPreferences prefs, Activity act) {
        final String fieldId = field.optString("_id");
        EditText input = new EditText(act);
        input.setTypeface(typeface);
        if (field.optString("type").equals("number")) {
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        } else if (field.optString("type").equals("longText")) {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            input.setMinLines(3);
        }
        String saved = prefs.getString(fieldId, null);
        if (saved != null) {
            input.setText(saved);
        } else if (field.optJSONArray("defaultValue") != null && field.optJSONArray("defaultValue").length() > 0) {
            input.setText(field.optJSONArray("defaultValue").optString(0));
            prefs.edit().putString(fieldId, input.getText().toString()).commit();
        }
        input.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    prefs.edit().remove(fieldId).commit();
                } else {
                    prefs.edit().putString(fieldId, s.toString()).commit();
                }
            }
        });
        row.addView(input);
    }

    /** A tappable value line, blue while empty. */
    private TextView valueLine(Activity act, String saved, String hint) {
        TextView value = new TextView(act);
        value.setTypeface(typeface);
        int pad = dp(act, 8);
        value.setPadding(0, pad, 0, pad);
        value.setText(saved != null ? saved : hint);
        if (saved == null) {
            value.setTextColor(Color.parseColor("#2196F3"));
        }
        return value;
    }

    private void addDateField(LinearLayout row, final String fieldId, final boolean withTime, final SharedPreferences prefs, final Activity act) {
        final TextView value = valueLine(act, prefs.getString(fieldId, null), withTime ? "Select date and time" : "Select date");
        value.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Calendar cal = Calendar.getInstance();
                new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        cal.set(year, month, day);
                        if (!withTime) {
                            setValue(value, prefs, fieldId, formatDate(cal.getTime(), mobtimeFormat4));
                            return;
                        }
                        new TimePickerDialog(act, new TimePickerDialog.OnTimeSetListener() {
                            public void onTimeSet(TimePicker view, int hour, int minute) {
                                cal.set(Calendar.HOUR_OF_DAY, hour);
                                cal.set(Calendar.MINUTE, minute);
                                setValue(value, prefs, fieldId, formatDate(cal.getTime(), mobtimeFormat11));
                            }
                        }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false).show();
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        row.addView(value);
    }

    private static void setValue(TextView value, SharedPreferences prefs, String fieldId, String text) {
        prefs.edit().putString(fieldId, text).commit();
        value.setText(text);
        value.setTextColor(Color.BLACK);
    }

    private void addChoiceField(LinearLayout row, JSONObject field, final boolean multiple, final SharedPreferences prefs, final Activity act) {
        final String fieldId = field.optString("_id");
        final String title = field.optString("label");
        JSONArray values = field.optJSONArray("values");
        final String[] options = new String[values != null ? values.length() : 0];
        for (int k = 0; k < options.length; k++) {
            options[k] = values.optString(k);
        }
        final TextView value = valueLine(act, prefs.getString(fieldId, null), act.getResources().getString(R.string.click_to_select));
        value.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setTitle(title);
                String saved = prefs.getString(fieldId, "");
                if (!multiple) {
                    builder.setSingleChoiceItems(options, Arrays.asList(options).indexOf(saved), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            setValue(value, prefs, fieldId, options[which]);
                            dialog.dismiss();
                        }
                    });
                } else {
                    final List<String> chosen = new ArrayList<>(Arrays.asList(saved.isEmpty() ? new String[0] : saved.split(", ")));
                    boolean[] checked = new boolean[options.length];
                    for (int k = 0; k < options.length; k++) {
                        checked[k] = chosen.contains(options[k]);
                    }
                    builder.setMultiChoiceItems(options, checked, new DialogInterface.OnMultiChoiceClickListener() {
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            chosen.remove(options[which]);
                            if (isChecked) {
                                chosen.add(options[which]);
                            }
                        }
                    });
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            StringBuilder text = new StringBuilder();
                            for (String option : options) {
                                if (chosen.contains(option)) {
                                    text.append(text.length() > 0 ? ", " : "").append(option);
                                }
                            }
                            if (text.length() == 0) {
                                prefs.edit().remove(fieldId).commit();
                                value.setText(act.getResources().getString(R.string.click_to_select));
                            } else {
                                setValue(value, prefs, fieldId, text.toString());
                            }
                        }
                    });
                }
                show(builder);
            }
        });
        row.addView(value);
    }

    /**
     * Three photo slots in a row of their own. Each slot holds the preview, the local path and the
     * upload address; a tap opens the camera, a long tap the gallery. The slot's id is the request
     * code, so the screen's result handler finds the slot again.
     */
    private void addPhotoSlots(LinearLayout row, JSONObject field, final SharedPreferences prefs, final Activity act) {
        final String fieldId = field.optString("_id");
        final LinearLayout slots = new LinearLayout(act);
        slots.setOrientation(LinearLayout.HORIZONTAL);
        slots.setId(newSlotId());
        LinearLayout[] slotViews = new LinearLayout[3];
        for (int n = 1; n <= 3; n++) {
            final int number = n;
            final LinearLayout slot = new LinearLayout(act);
            slot.setOrientation(LinearLayout.VERTICAL);
            slot.setId(newSlotId());
            ImageView image = new ImageView(act);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageResource(R.drawable.file);
            slot.addView(image, new LinearLayout.LayoutParams(dp(act, 80), dp(act, 80)));
            TextView path = new TextView(act);
            path.setVisibility(View.GONE);
            slot.addView(path);
            TextView url = new TextView(act);
            url.setVisibility(View.GONE);
            slot.addView(url);
            String saved = prefs.getString(fieldId + "path" + n, "no");
            boolean hasPhoto = !saved.equals("no") && !saved.equals("NotSaved");
            if (hasPhoto) {
                path.setText(saved);
                url.setText(getImageUploadUrl(new File(saved).getName()));
                Picasso.with(act).load(new File(saved)).fit().into(image);
            }
            boolean previousFilled = n == 1 || !prefs.getString(fieldId + "path" + (n - 1), "no").equals("no");
            slot.setVisibility(hasPhoto || previousFilled ? View.VISIBLE : View.GONE);
            slot.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    imagepathview = fieldId + "path" + number;
                    nextFocusedImage = number < 3 ? String.valueOf(number) : "noview";
                    CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = slot.getId();
                    act.startActivityForResult(new Intent(act, CameraActivity.class), CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                }
            });
            // A long tap offers the gallery (pictures) or a document; the screen takes a picked
            // document under request code 17980 into the slot whose id is
            // CAPTURE_Video_orDoc_REQUEST_CODE.
            slot.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    imagepathview = fieldId + "path" + number;
                    nextFocusedImage = number < 3 ? String.valueOf(number) : "noview";
                    AlertDialog.Builder builder = new AlertDialog.Builder(act);
                    builder.setItems(new String[]{"Gallery", "Document"}, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                            if (which == 0) {
                                CAPTURE_GALLERYPIC = slot.getId();
                                pick.setType("image/*");
                                pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                act.startActivityForResult(Intent.createChooser(pick, "Select picture"), CAPTURE_GALLERYPIC);
                            } else {
                                CAPTURE_Video_orDoc_REQUEST_CODE = slot.getId();
                                pick.setType("*/*");
                                act.startActivityForResult(Intent.createChooser(pick, "Select document"), 17980);
                            }
                        }
                    });
                    show(builder);
                    return true;
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, dp(act, 8), 0);
            slots.addView(slot, params);
            slotViews[n - 1] = slot;
        }
        // The issue's own pictures also take images shared into the app.
        if (fieldId.equals("issuePics") || ll_photoView1share == null) {
            ll_photoView1share = slotViews[0];
            ll_photoView2share = slotViews[1];
            ll_photoView3share = slotViews[2];
        }
        row.addView(slots);
    }

    /** A signature drawn in a dialog, saved as a PNG file under "<_id>path1". */
    private void addSignatureField(LinearLayout row, final String fieldId, final SharedPreferences prefs, final Activity act) {
        final ImageView preview = new ImageView(act);
        preview.setImageResource(R.drawable.file);
        String saved = prefs.getString(fieldId + "path1", "no");
        if (!saved.equals("no") && !saved.equals("NotSaved")) {
            Picasso.with(act).load(new File(saved)).fit().into(preview);
        }
        preview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final TrakdSignature pad = new TrakdSignature(act, null);
                pad.setBackgroundColor(Color.WHITE);
                pad.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(act, 250)));
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setTitle("Signature");
                builder.setView(pad);
                builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        File folder = new File(act.getExternalFilesDir(Environment.DIRECTORY_PICTURES), act.getString(R.string.storedpics_folder));
                        File file = new File(folder, "sign_" + System.currentTimeMillis() + ".png");
                        try {
                            folder.mkdirs();
                            FileOutputStream out = new FileOutputStream(file);
                            pad.getSignatureBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.close();
                            prefs.edit().putString(fieldId + "path1", file.getAbsolutePath()).commit();
                            Picasso.with(act).load(file).fit().into(preview);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                builder.setNegativeButton("Cancel", null);
                show(builder);
            }
        });
        row.addView(preview, new LinearLayout.LayoutParams(dp(act, 120), dp(act, 80)));
    }

    /** Uploads whatever waits in the local tables. */
    public static void StartServiceAccordingly(Context ctx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            ctx.startService(new Intent(ctx, SyncService.class));
        } else {
            SyncServiceJobIntent.enqueueWork(ctx, new Intent(ctx, SyncServiceJobIntent.class));
        }
    }

    /** Compresses recorded videos, then uploads. */
    public static void StartVideoServiceAccordingly(Context ctx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            ctx.startService(new Intent(ctx, VideoService.class));
        } else {
            VideoCompresseionService.enqueueWork(ctx, new Intent(ctx, VideoCompresseionService.class));
        }
    }

    /** Downloads the reference pictures of the checklists. */
    public static void StartDownLoadImageServiceAccordingly(Context ctx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            ctx.startService(new Intent(ctx, DownloadImageService.class));
        } else {
            DownloadImageServiceJobIntent.enqueueWork(ctx, new Intent(ctx, DownloadImageServiceJobIntent.class));
        }
    }

    /** Sets the schedule reminders and queues the reference pictures. */
    public static void StartScheduleSettingsServiceAccordingly(Context ctx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            ctx.startService(new Intent(ctx, ScheduleSettingsService.class));
        } else {
            ScheduleSettingServiceJobIntent.enqueueWork(ctx, new Intent(ctx, ScheduleSettingServiceJobIntent.class));
        }
    }

    /** Uploads waiting data, or tells the user to go online. */
    public void UnsyncDataserviceTrigger() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(new Intent(context, UnsyncDataNotifier.class));
        } else {
            JobIntentService.enqueueWork(context, UnsyncDataNotifierJobIntent.class, 1041,
                    new Intent(context, UnsyncDataNotifierJobIntent.class));
        }
    }

    /** Records the user's position every ten minutes while a shift runs. */
    public void enableTracking() {
        try {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent tracker;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                tracker = PendingIntent.getService(context, 1, new Intent(context, UserTrackService.class),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                tracker = PendingIntent.getBroadcast(context, 1, new Intent(context, UserTrackJobIntentReceiver.class),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            alarm.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), 10 * 60 * 1000, tracker);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static final String NOTIFICATION_CHANNEL_ID = "1001";

    /** Creates the app's notification channel (the one the receivers use). */
    private static void createChannel(NotificationManager manager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    context.getResources().getString(R.string.app_name) + " Notifications", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            manager.createNotificationChannel(channel);
        }
    }

    public static void getNotificationChannel(NotificationManager manager, Notification.Builder builder) {
        createChannel(manager);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }
    }

    public static void getNotificationcompatChannel(NotificationManager manager, NotificationCompat.Builder builder) {
        createChannel(manager);
        builder.setChannelId(NOTIFICATION_CHANNEL_ID);
    }

    public static void getNotificationcompatChannelBuilder(NotificationCompat.Builder builder) {
        createChannel((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        builder.setChannelId(NOTIFICATION_CHANNEL_ID);
    }

    private static void cancelBroadcast(Context ctx, Class<?> receiver, int requestCode) {
        PendingIntent broadcast = PendingIntent.getBroadcast(ctx, requestCode, new Intent(ctx, receiver),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).cancel(broadcast);
        broadcast.cancel();
    }

    /** Cancels an issue's due and overdue reminders and forgets them. */
    public void cancelAndDeleteAlarm(String issueId, Context ctx) {
        for (String key : new String[]{issueId, issueId + "overdue"}) {
            String notificationId = trakdDB.getIssueNotificationid(key);
            if (notificationId != null && !notificationId.isEmpty()) {
                try {
                    cancelBroadcast(ctx, ScheduleNotification.class, Integer.parseInt(notificationId));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                trakdDB.deleteIssueNotification(notificationId);
            }
        }
    }

    /**
     * A report came in for the slot: its "closes in ten minutes" reminder (set by
     * scheduleNotification) is taken down. The alarm of a one-time slot is cancelled; that of a
     * repeating slot stays for the next days.
     */
    public void cancelChecklistDueInTenMinutesAlarm(String scheduleId, String slotId, Context ctx, Boolean oneTime) {
        int requestCode = expiryReminderId(scheduleId, slotId);
        ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(requestCode);
        if (oneTime) {
            cancelBroadcast(ctx, ScheduleNotification.class, requestCode);
        }
    }

    /** A reviewed checklist needs no further "to be reviewed" reminder. */
    public void cancelReviewChecklistNotification(String reportId, Context ctx) {
        if (reportId == null) {
            return;
        }
        int notificationId = (int) hex2Decimal(reportId);
        cancelBroadcast(ctx, ReviewPendingReceiver.class, notificationId);
        ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }

    /** Cancels the due reminder of a workflow step once the step moved on. */
    public static void removeStepDueInAlarmNotificaton(String key, Context ctx, Notification notification) {
        int notificationId = (int) hex2Decimal(key);
        Intent intent = new Intent(ctx, WorkflowDueInReceiver.class);
        intent.putExtra("notificationid", notificationId);
        intent.putExtra("notification", notification);
        PendingIntent broadcast = PendingIntent.getBroadcast(ctx, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).cancel(broadcast);
        broadcast.cancel();
        ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }

    private static int slotReminderId(String scheduleId, String slotId) {
        return (int) hex2Decimal(scheduleId + slotId);
    }

    private static int expiryReminderId(String scheduleId, String slotId) {
        return (int) hex2Decimal(scheduleId + slotId + "10");
    }

    /**
     * Sets a reminder for every timed slot of the schedules: daily slots every day, weekly slots
     * on their weekday, one-time slots once. Slots with an expiry also get a reminder ten minutes
     * before they close. Earlier reminders are cancelled first; the ids are kept in the schedules
     * table so a logout can cancel them.
     */
    public void scheduleNotification(JSONArray schedules) {
        ArrayList<HashMap<String, String>> old = trakdDB.getAllNotifyIdsSchedules();
        for (HashMap<String, String> map : old) {
            try {
                cancelBroadcast(context, ScheduleNotification.class, Integer.parseInt(map.get("notifyId")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        trakdDB.deleteAllSchedules();
        if (schedules == null) {
            return;
        }
        for (int i = 0; i < schedules.length(); i++) {
            JSONObject sch = schedules.optJSONObject(i);
            JSONArray slots = sch != null ? sch.optJSONArray("slots") : null;
            for (int j = 0; slots != null && j < slots.length(); j++) {
                JSONObject slot = slots.optJSONObject(j);
                if (slot == null || slot.optString("timeStr").isEmpty() || slot.optString("time").isEmpty()) {
                    continue;
                }
                try {
                    scheduleSlotReminder(sch, slot);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void scheduleSlotReminder(JSONObject sch, JSONObject slot) {
        String type = sch.optString("scheduleType");
        Calendar when = Calendar.getInstance();
        long repeat;
        if (type.equals("1")) {
            when.setTimeInMillis(getStartdaytimeinms() + secondsOfDay(slot.optString("timeStr")) * 1000L);
            if (when.getTimeInMillis() < System.currentTimeMillis()) {
                when.add(Calendar.DATE, 1);
            }
            repeat = AlarmManager.INTERVAL_DAY;
        } else if (type.equals("2") && !slot.optString("day").isEmpty()) {
            when.setTimeInMillis(getStartdaytimeinms() + secondsOfDay(slot.optString("timeStr")) * 1000L);
            int days = (Integer.parseInt(slot.optString("day")) + 1 - when.get(Calendar.DAY_OF_WEEK) + 7) % 7;
            when.add(Calendar.DATE, days);
            if (when.getTimeInMillis() < System.currentTimeMillis()) {
                when.add(Calendar.DATE, 7);
            }
            repeat = 7 * AlarmManager.INTERVAL_DAY;
        } else if (type.equals("5")) {
            long start = slotspecficinms(slot.optString("slotOn") + " " + slot.optString("timeStr"));
            if (start < System.currentTimeMillis()) {
                return;
            }
            when.setTimeInMillis(start);
            repeat = 0;
        } else {
            return;
        }
        String scheduleId = sch.optString("_id");
        String slotId = slot.optString("_id");
        String name = sch.optString("name");
        int notifyId = slotReminderId(scheduleId, slotId);
        setReminder(sch, slot, notifyId, when.getTimeInMillis(), repeat,
                String.format("It's %s, time to submit the %s %s", slot.optString("timeStr"), name, globalization("checklist")));
        Schedule record = new Schedule();
        record.setScheduleId(scheduleId);
        record.setSlotId(slotId);
        record.setNotifyId(String.valueOf(notifyId));
        trakdDB.insertSchedule(record);

        // Ten minutes before a slot with an expiry closes.
        long expiryMinutes = type.equals("5") ? sch.optLong("expireInterval", 0) : sch.optLong("dailyExpireInterval", 0);
        if (expiryMinutes > 10) {
            int expiryId = expiryReminderId(scheduleId, slotId);
            setReminder(sch, slot, expiryId, when.getTimeInMillis() + (expiryMinutes - 10) * 60000L, repeat,
                    String.format("The %s %s closes in 10 minutes", name, globalization("checklist")));
            record = new Schedule();
            record.setScheduleId(scheduleId);
            record.setSlotId(slotId);
            record.setNotifyId(String.valueOf(expiryId));
            trakdDB.insertSchedule(record);
        }
    }

    /** A ScheduleNotification alarm whose notification opens the slot from the splash screen. */
    private void setReminder(JSONObject sch, JSONObject slot, int notifyId, long at, long repeat, String message) {
        Intent open = new Intent(context, Splash.class);
        open.putExtra("schedulenotification", "true");
        open.putExtra("scheduleId", sch.optString("_id"));
        open.putExtra("slotId", slot.optString("_id"));
        open.putExtra("deptId", sch.optJSONArray("departments") != null ? sch.optJSONArray("departments").optString(0) : "");
        open.putExtra("reportTypeId", sch.optString("reportTypeId"));
        open.putExtra("reportname", checklistIdWithNameMap.containsKey(sch.optString("reportTypeId"))
                ? checklistIdWithNameMap.get(sch.optString("reportTypeId")) : sch.optString("name"));
        open.putExtra("schedulename", sch.optString("name"));
        open.putExtra("timeStr", slot.optString("timeStr"));
        open.putExtra("locationpresent", sch.optJSONArray("locations") != null && sch.optJSONArray("locations").length() > 0 ? "true" : "false");
        if (sch.has("dailyExpireInterval")) {
            open.putExtra("isDailyExpiry", sch.optInt("dailyExpireInterval"));
        }
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(sch.optString("name"))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(PendingIntent.getActivity(context, notifyId, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        getNotificationcompatChannelBuilder(builder);
        Intent intent = new Intent(context, ScheduleNotification.class);
        intent.putExtra(ScheduleNotification.NOTIFICATION_ID, notifyId);
        intent.putExtra(ScheduleNotification.NOTIFICATION, builder.build());
        intent.putExtra(ScheduleNotification.SCHEDULEID, sch.optString("_id"));
        PendingIntent broadcast = PendingIntent.getBroadcast(context, notifyId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (repeat > 0) {
            alarm.setRepeating(AlarmManager.RTC, at, repeat, broadcast);
        } else {
            alarm.set(AlarmManager.RTC, at, broadcast);
        }
    }

    /**
     * Shift reminders from the shift settings: at the shift start ("startTime", minutes after
     * midnight) and at its end ("duration" minutes later), every day.
     */
    public void TriggerShiftAlarm(String settings) {
        try {
            JSONObject shift = new JSONObject(settings);
            if (!shift.has("startTime")) {
                return;
            }
            long start = getStartdaytimeinms() + shift.optLong("startTime") * 60000L;
            long stop = start + shift.optLong("duration") * 60000L;
            setShiftAlarm("startShiftNotify", shiftPref.getInt("startShiftNotify", 12), start,
                    "Your shift " + shift.optString("name") + " starts now");
            if (shift.optLong("duration") > 0) {
                setShiftAlarm("stopShiftNotify", shiftPref.getInt("stopShiftNotify", 13), stop,
                        "Your shift " + shift.optString("name") + " has ended, please stop it");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setShiftAlarm(String shiftType, int requestCode, long at, String message) {
        while (at < System.currentTimeMillis()) {
            at += AlarmManager.INTERVAL_DAY;
        }
        Intent open = startLoginActivityAccordingly(context);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(PendingIntent.getActivity(context, requestCode, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        getNotificationcompatChannelBuilder(builder);
        Intent intent = new Intent(context, shiftNotification.class);
        intent.putExtra(shiftNotification.NOTIFICATION_ID, requestCode);
        intent.putExtra(shiftNotification.NOTIFICATION, builder.build());
        intent.putExtra(shiftNotification.SHIFTTYPE, shiftType);
        PendingIntent broadcast = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .setRepeating(AlarmManager.RTC, at, AlarmManager.INTERVAL_DAY, broadcast);
        shiftPref.edit().putInt(shiftType, requestCode).commit();
    }

    /** Cancels the schedule and issue reminders kept in the database. */
    private static void cancelStoredAlarms(Context ctx) {
        for (HashMap<String, String> map : trakdDB.getAllNotifyIdsSchedules()) {
            try {
                cancelBroadcast(ctx, ScheduleNotification.class, Integer.parseInt(map.get("notifyId")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (HashMap<String, String> map : trakdDB.getAllIssueNotifyIds()) {
            try {
                cancelBroadcast(ctx, ScheduleNotification.class, Integer.parseInt(map.get("notificationId")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logout, also after a 401: cancels the reminders, deletes the reference pictures, clears the
     * tables and preferences, and opens the login screen.
     */
    public void deleteAllRecords(Context ctx) {
        try {
            cancelStoredAlarms(ctx);
            for (String type : new String[]{"startShiftNotify", "stopShiftNotify"}) {
                try {
                    cancelBroadcast(ctx, shiftNotification.class, shiftPref.getInt(type, type.startsWith("start") ? 12 : 13));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            File pictures = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File[] files = pictures != null ? new File(pictures, ctx.getString(R.string.refPics)).listFiles() : null;
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }

            trakdDB.deleteAllSchedules();
            trakdDB.deleteAllLocations();
            trakdDB.deleteAllDepartment();
            trakdDB.deleteAllRefImage();
            trakdDB.deleteAllUserTrackData();
            trakdDB.deleteAllOnlineSynchedData();
            trakdDB.deleteSlots();
            trakdDB.deleteserversubmittedreportsnew();
            trakdDB.deleteAllcomment();
            trakdDB.deleteAllIssuecomment();
            trakdDB.deleteAllissueData();
            trakdDB.deleteAllIssueNotifications();
            trakdDB.deleteresponses();
            trakdDB.deletemessages();
            trakdDB.deleteAllMsgusers();
            trakdDB.deleteAllPermsCurrentUser();
            trakdDB.deleteLargeMedia();
            trakdDB.deleteAllSites();
            trakdDB.deleteAllreporttypes();
            trakdDB.deleteAllUsers();
            trakdDB.deleteSiteGroups();
            trakdDB.deleteMultisitedata();

            String loggedInUsing = loginPref.getString("userLoggedInUsing", "");
            appPref.edit().clear().commit();
            trakingPref.edit().clear().commit();
            loginPref.edit().clear().commit();
            shiftPref.edit().clear().commit();
            modulePrefs.edit().clear().commit();
            deleteReportIds();
            ctx.getSharedPreferences("DEPTFILTER", Context.MODE_PRIVATE).edit().clear().commit();
            loginPref.edit().putString("apikey", "no").putString("userLoggedInUsing", loggedInUsing).commit();

            dismissAlertDialog();
            Intent logoutIntent = startLoginActivityAccordingly(ctx);
            logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ctx.startActivity(logoutIntent);
        } catch (Exception e) {
            dismissAlertDialog();
            e.printStackTrace();
        }
    }

    /** Before settings are applied: the reminders of the old settings go; the service sets new ones. */
    public void deleteAllRecordsForSettings(Context ctx) {
        for (HashMap<String, String> map : trakdDB.getAllNotifyIdsSchedules()) {
            try {
                cancelBroadcast(ctx, ScheduleNotification.class, Integer.parseInt(map.get("notifyId")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        trakdDB.deleteAllSchedules();
    }

    /**
     * A full settings refresh clears the settings tables; for another user (allData) the user's
     * own records, reminders and submitted-report ids go as well.
     */
    public void deleteAllRecordsForSettingsCall(Context ctx, boolean allData) {
        deleteAllRecordsForSettings(ctx);
        trakdDB.deleteAllScheduletable();
        trakdDB.deleteSlots();
        trakdDB.deleteAllLocations();
        trakdDB.deleteAllDepartment();
        trakdDB.deleteAllreporttypes();
        trakdDB.deleteAllSites();
        trakdDB.deleteSiteGroups();
        trakdDB.deleteAllUsers();
        trakdDB.deleteHoliday();
        trakdDB.deleteMultisitedata();
        if (allData) {
            // A new login clears the user's site permissions; a settings refresh keeps them.
            trakdDB.deleteAllPermsCurrentUser();
            cancelStoredAlarms(ctx);
            trakdDB.deleteAllRefImage();
            trakdDB.deleteserversubmittedreportsnew();
            trakdDB.deleteAllcomment();
            trakdDB.deleteAllIssuecomment();
            trakdDB.deleteAllissueData();
            trakdDB.deleteAllIssueNotifications();
            trakdDB.deleteresponses();
            trakdDB.deletemessages();
            trakdDB.deleteAllMsgusers();
            trakdDB.deleteWorkflow();
            trakdDB.deleteAttendanceData();
            deleteReportIds();
            ctx.getSharedPreferences("DEPTFILTER", Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    private static String extension(String url) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        if ((ext == null || ext.isEmpty()) && url.lastIndexOf('.') >= 0) {
            ext = url.substring(url.lastIndexOf('.') + 1);
        }
        return ext == null ? "" : ext.toLowerCase();
    }

    /** The full MIME type of a file name or link, such as "image/jpeg"; "" when unknown. */
    public static String getMimeType1(String url) {
        if (url == null) {
            return "";
        }
        String ext = extension(url);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type == null) {
            type = URLConnection.guessContentTypeFromName("file." + ext);
        }
        return type == null ? "" : type;
    }

    /** The kind of a file, such as "jpeg", "png", "mp4" or "pdf". */
    public static String getMimeType(String url) {
        String type = getMimeType1(url);
        if (type.contains("/")) {
            return type.substring(type.indexOf('/') + 1);
        }
        return url == null ? "" : extension(url);
    }

    /** The file path behind a picked Uri, or null when there is none. */
    public static String getPath(Context ctx, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (column >= 0 && cursor.getString(column) != null) {
                    return cursor.getString(column);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri.getPath();
    }

    /** How far a photo must be turned to stand upright, in degrees. */
    public static int getExifOrientation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** Opens a local file in an app that shows its type. */
    public static void openFile(Context ctx, File file) {
        Uri uri = FileProvider.getUriForFile(ctx, getpackage(ctx), file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = getMimeType1(file.getName());
        intent.setDataAndType(uri, type.isEmpty() ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
}
