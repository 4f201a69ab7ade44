/*
 * Runs the screen for raising a new issue. It prefills the form from the launch extras, the issue
 * settings in app preferences and the issue type's custom field definitions. The user then picks
 * location, department, assignee, category, sub category, due time and attachments, and on submit
 * the issue and its media are stored in the local database. Form state is split between activity
 * fields (locId, departmentId, licenceId, duedate) and the issuePrefs draft file, which category,
 * attachment and custom field code write and getFilledCustomValues reads back. checkforCategory
 * fills static Global category maps that later selections look up, and static Global fields name
 * the attachment slot a picker result fills. Submitting calls getFilledCustomValues, storeRecord
 * and storeImageData in that order.
 */
package com.velranex.trackd.Issues;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.TrakdCamera.ImageUtility;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.squareup.picasso.Picasso;
import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.Activities.SelectDepartment;
import com.velranex.trackd.Activities.SelectLocation;
import com.velranex.trackd.Adapter.DeptListAdapter;
import com.velranex.trackd.Adapter.DropDownAdapter;
import com.velranex.trackd.Adapter.UserListAdapter;
import com.velranex.trackd.DataModels.Department;
import com.velranex.trackd.DataModels.DropDown;
import com.velranex.trackd.DataModels.Location;
import com.velranex.trackd.DataModels.Users;
import com.velranex.trackd.Interface.OnLocationDetectectionListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Services.LocationTracker;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;
import com.velranex.trackd.Support.SupportMethodsImages;
import com.velranex.trackd.Support.TrakdDB;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewIssue extends AppCompatActivity implements OnLocationDetectectionListener {
    /**
     * Due date layout that replaces layoutdayandhour when the type has categories or the chosen
     * department's isComp value is "true".
     */
    LinearLayout datelayout;
    /**
     * Receives the fields of the conditional questions for the chosen sub category; it is emptied
     * whenever a category is chosen and rebuilt by addConditionalQuestion.
     */
    LinearLayout ll_conditionalQuestionLayout;
    /**
     * Location id, sent as "locationcode". storeRecord refuses to save while it is null. It is set
     * from the launch extras or from the SelectLocation result.
     */
    private String locId;
    private String locName;
    /**
     * Report type id from the launch extras. When it is non-null, a successful submit just
     * finishes and clears the Global report keys instead of opening a dashboard.
     */
    private String reporttypeid;
    private LinearLayout rowContainer;
    private LinearLayout ll_department;
    private LinearLayout ll_departmentTop;
    private LinearLayout ll_licence;
    LinearLayout ll_location;
    private LinearLayout llDepartmentLayoutContainer;
    private LinearLayout llDepartmentLayoutContainerTop;
    Toolbar toolbar;
    TextView title;
    private Button btnSubmit;
    /**
     * Due date in Global.svtimeFormat2, or null for none. The date buttons, both date dialogs,
     * setDuedate and loadDueDate write it. storeRecord rejects null only when the issue settings
     * set requiredDueDate, and getFilledCustomValues sends null as an empty value.
     */
    private String duedate = null;
    /**
     * Time at which the date-time dialog was confirmed, in Global.svtimeFormat2.
     */
    private String currentDate;
    private TextView tv_department;
    private TextView tv_departmentTop;
    private TextView tv_licence;
    private TextView tv_location;
    private TextView tv_labeldept;
    private TextView tv_labeldepttop;
    private TextView tv_labellicence;
    private TextView tv_labellocation;
    private TextView tv_name;
    private TextView tv_labelduedate;
    private TextView tv_labelname;
    private TextView viewissues;
    /**
     * Department id sent with the issue; storeRecord refuses to save while it is null. Sources are
     * the question info, a single allowed department, a category's department, a flag's origin
     * department and the SelectDepartment result. A category whose department the user cannot
     * access sets it back to null.
     */
    private String departmentId;
    /**
     * User id picked in changeLicence, sent as "licenceid". It is cleared when a department result
     * arrives on a form without categories, because changeLicence lists users by department.
     */
    private String licenceId;
    private String fieldid;
    /**
     * Display size in pixels. Its x value is passed as both bounds when picked images are decoded.
     */
    private Point mSize;
    private Button btn_today, btn_tomorrow, btn_anotherday;
    String siteId;
    final ArrayList<Location> loclist = new ArrayList<>();
    /**
     * Departments listed by changeDepartment; loadDataList appends to it.
     */
    final ArrayList<Department> deptList = new ArrayList<>();
    /**
     * Local paths of attachment files to queue after a successful save. It is replaced before each
     * submit because getFilledCustomValues appends to it.
     */
    ArrayList<String> imageData = new ArrayList<>();
    /**
     * Preferences of the report this issue was raised from. They are opened only when
     * Global.reporttypeissueid and Global.reportfieldid are both set. The issue name, attachment
     * paths and this issue's uid are mirrored into them under keys built from those Global values.
     */
    SharedPreferences reportPrefs;
    /**
     * Draft store for the issue type, named by the issue type id. It holds the chosen category and
     * sub category, the derived "issueName", custom field values by field id and attachment paths.
     * It is cleared on a confirmed exit and deleted after a successful submit.
     */
    SharedPreferences issuePrefs;
    /**
     * JSON array text of field values built by getFilledCustomValues. Null or empty means
     * validation failed, and nothing is saved.
     */
    String customValues = null;
    /**
     * Launch extras. They are read throughout onCreate and again in storeRecord, so every launch
     * must carry an extras bundle.
     */
    Bundle extras;
    /**
     * Set by the location settings callback. When true, storeRecord sends "0.0" coordinates
     * instead of Global's latitude and longitude.
     */
    Boolean isGpsOff = false;
    Boolean singleDeptUser = false;
    private String locCode;
    /**
     * True while shared images are being placed. pupulateShareImages and the gallery branch of
     * onActivityResult reset it to false. In that branch a true value makes a single pick read
     * EXTRA_STREAM instead of getData.
     */
    boolean share = false;
    /**
     * Mode values for handleIncomingImages: one EXTRA_STREAM Uri, or a list of them.
     */
    int SINGLEIMAGESELECTED = 0;
    int MULTIIMAGESSELECTED = 1;
    Global global;
    /**
     * Request codes for the SelectLocation and SelectDepartment screens, matched in
     * onActivityResult.
     */
    private static int CAPTURELOCATIONCODE = 7878;
    private static int CAPTUREDEPARTMENTCODE = 8789;
    /**
     * Request code whose result either starts location tracking or stores "0.0" coordinates in the
     * "Traking" preferences.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * The "Traking" preferences, which hold the latitude and longitude strings.
     */
    SharedPreferences prefs1;
    /**
     * Number and unit due-in picker. It is shown when the chosen department's isComp value is
     * empty or "false".
     */
    LinearLayout layoutdayandhour;
    /**
     * The chosen department's isComp value. "true" shows datelayout, empty or "false" shows
     * layoutdayandhour, and null leaves both layouts as they are.
     */
    String comp;
    private Button btnNumber, btnValue;
    /**
     * Unit labels for the due-in popup. Index 0 is hours and index 1 is days;
     * loadDueDateInDaysHours and the question-info prefill pick units by these indexes.
     */
    ArrayList<String> Value;
    SharedPreferences loginprefs;
    /**
     * Choices 1 to 60 for the due-in number popup, which reads indexes 0 to 59.
     */
    ArrayList<Integer> days;
    /**
     * Uid generated in onCreate and sent as "uid". storeRecord also writes it to the report
     * preferences so that the report field points at this issue.
     */
    String issueUid;
    ImageView im_downarrow1;
    ImageView im_subdownarrow1;
    /**
     * Custom field definitions of the issue type. They are loaded in onCreate and passed to
     * getFilledCustomValues on every submit.
     */
    private JSONArray fieldsArr;

    /**
     * True when the screen was launched from a flagged answer. storeRecord then sends the context
     * strings below as "flagobj", and for login usertypes other than "true" loadDepartmentChanges
     * takes originatedDeptId as the department.
     */
    Boolean RAISEISSUEFROMFLAG = false;
    String scheduleName, checklistName, questionName, reportTypeIdFlagissue, scheduleId, parentReportId, questionId, originatedDeptId;

    // Categories and Sub categories related code
    JSONObject issuesettings = null;
    /**
     * The first custom field whose type is "category". Its _id is also the preference key the
     * chosen category is written under, and an empty object stands in when there is none.
     */
    JSONObject categoryObj = new JSONObject();
    /**
     * Sub categories of the chosen category, parsed from subCategoryUserTags to find user tags.
     */
    JSONArray subcategoriesArr = null;
    TextView tv_categoryname, tv_subcategoryname;
    /**
     * True when the issue type has a category field. It switches "another day" to a date-time
     * picker and disables setDuedate's hour branch.
     */
    Boolean hasCategory = false;
    LinearLayout ll_categorycontainer, ll_subcategorycontainer;
    /**
     * Entries shown in the category and sub category pickers. The sub category list is rebuilt on
     * each category choice; when it is non-empty and the category is required, a sub category is
     * required too.
     */
    ArrayList<DropDown> dropDownCategoryList= new ArrayList<>();
    ArrayList<DropDown> dropDownsubCategoryList= new ArrayList<>();
    String sochid;
    TextView tv_subcategorydropdown,tv_categorydropdown;
    RelativeLayout rl_subcategorylayout,rl_categorylayout;
    /**
     * Maps a category value to its subCategories JSON text. It is used to find the user tag of the
     * chosen sub category.
     */
    HashMap<String,String> subCategoryUserTags = new HashMap<>();
    /**
     * Maps a category _id to its conditions JSON text, for addConditionalQuestion.
     */
    HashMap<String,String> categoryConditionsMap = new HashMap<>();
    /**
     * Conditional question fields currently shown. getFilledCustomValues appends them after the
     * type's own fields.
     */
    JSONArray conditionalQuestionArr = new JSONArray();

    /**
     * Binds the views, reads the launch extras, prefills the form and wires every listener. The
     * attachment sources (share, gallery, submitted checklist) are handled at the end, after the
     * custom fields have been populated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_new);
        // A new uid is made on each onCreate, so a recreated activity saves under a different uid.
        this.issueUid = UUID.randomUUID().toString();
        global = new Global(getApplicationContext());

        layoutdayandhour = (LinearLayout) findViewById(R.id.layoutdayandhour);
        datelayout = (LinearLayout) findViewById(R.id.datelayout);
        im_downarrow1 = (ImageView) findViewById(R.id.im_downarrow1);
        im_subdownarrow1 = (ImageView) findViewById(R.id.im_subdownarrow1);
        ll_categorycontainer = (LinearLayout) findViewById(R.id.ll_categorycontainer);
        ll_subcategorycontainer = (LinearLayout) findViewById(R.id.ll_subcategorycontainer);
        ll_conditionalQuestionLayout = (LinearLayout) findViewById(R.id.ll_conditionalQuestionLayout);
        llDepartmentLayoutContainer = (LinearLayout) findViewById(R.id.llDepartmentLayoutContainer);
        llDepartmentLayoutContainerTop = (LinearLayout) findViewById(R.id.llDepartmentLayoutContainerTop);


        datelayout.setVisibility(View.GONE);
        prefs1 = getSharedPreferences("Traking", MODE_PRIVATE);
        btnNumber = (Button) findViewById(R.id.btnnumber);


        this.btnValue = (Button) findViewById(R.id.btnunit);
        Value = new ArrayList<String>();
        tv_name = (TextView) findViewById(R.id.issuename);
        Value.add("Hours");
        Value.add("Days");
        Global.isAttendanceChecklistOpened = false;
        days = new ArrayList<Integer>();
        days.add(1);
        days.add(2);
        days.add(3);
        days.add(4);
        days.add(5);
        days.add(6);
        days.add(7);
        days.add(8);
        days.add(9);
        days.add(10);
        days.add(11);
        days.add(12);
        days.add(13);
        days.add(14);
        days.add(15);
        days.add(16);
        days.add(17);
        days.add(18);
        days.add(19);
        days.add(20);
        days.add(21);
        days.add(22);
        days.add(23);
        days.add(24);
        days.add(25);
        days.add(26);
        days.add(27);
        days.add(28);
        days.add(29);
        days.add(30);
        days.add(31);
        days.add(32);
        days.add(33);
        days.add(34);
        days.add(35);
        days.add(36);
        days.add(37);
        days.add(38);
        days.add(39);
        days.add(40);
        days.add(41);
        days.add(42);
        days.add(43);
        days.add(44);
        days.add(45);
        days.add(46);
        days.add(47);
        days.add(48);
        days.add(49);
        days.add(50);
        days.add(51);
        days.add(52);
        days.add(53);
        days.add(54);
        days.add(55);
        days.add(56);
        days.add(57);
        days.add(58);
        days.add(59);
        days.add(60);
        // Starts the asynchronous location settings check; its callback later sets isGpsOff and
        // may start location tracking.
        displayLocationSettingsRequest(this);
        loginprefs = getSharedPreferences("LoginPrefs", MODE_PRIVATE);


        // Each location and report type extra is copied only when present; otherwise the field
        // stays null.
        extras = getIntent().getExtras();
        if (extras.getString("locId") != null) {
            locId = extras.getString("locId");
        }
        if (extras.getString("locName") != null) {
            locName = extras.getString("locName");
        }
        if (extras.getString("locCode") != null) {
            locCode = extras.getString("locCode");
        }
        if (extras.getString("reporttypeId") != null) {
            reporttypeid = extras.getString("reporttypeId");
        }
        JSONObject reportObj = TrakdDB.getInstance(getApplicationContext()).getreportobj(reporttypeid);
        String clientID = reportObj.optString("clientId");


        // Code to Make Raise issue from flag UI changes.
        if (extras.getString("raiseissuefromflag") != null && extras.getString("raiseissuefromflag").equals("true")) {
            // A flagged answer prefills the name as "[<Flag>]<schedule>.Q:<question>Submitted
            // Answer:<answer>", with the bracket word localized by global.globalization. The
            // context strings are kept for storeRecord.
            RAISEISSUEFROMFLAG = true;
            scheduleName = extras.getString("scheduleName");
            checklistName = extras.getString("checklistName");
            questionName = extras.getString("questionName");
            scheduleId = extras.getString("scheduleId");
            parentReportId = extras.getString("parentReportId");
            questionId = extras.getString("questionId");
            originatedDeptId = extras.getString("originatedDeptId");


            String flagName = global.globalization("Flag");
            tv_name.setText("[" + flagName + "]" + scheduleName + "." + "Q:" + questionName + "Submitted Answer:" + extras.getString("answer"));

            reportTypeIdFlagissue = extras.getString("reporttypeidflag");

        } else {
            RAISEISSUEFROMFLAG = false;
        }

        siteId = global.getSiteId();
        // A site id of "no" shows a toast and finishes. finish() does not return, so the rest of
        // onCreate still runs before the activity closes.
        if (siteId != null && siteId.matches("no")) {
            Toast.makeText(getApplicationContext(), "No Site Found", Toast.LENGTH_SHORT).show();
            NewIssue.this.finish();
        }
        Global.slotIdforprefs = Global.slotIdforprefs;
        toolbar = (Toolbar) findViewById(R.id.toolbar_alt);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // Screen size in pixels, used later as the decode bound for picked images.
        mSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(mSize);

        // The toolbar area acts as back and goes through the exit confirmation.
        RelativeLayout rel_laylistener = (RelativeLayout) toolbar.findViewById(R.id.rellaylistener);
        rel_laylistener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        viewissues = (TextView) findViewById(R.id.viewissues);
        tv_labellocation = (TextView) findViewById(R.id.labellocation);
        tv_labeldept = (TextView) findViewById(R.id.labeldepartment);
        tv_labeldepttop = (TextView) findViewById(R.id.labeldepartmenttop);
        tv_labelname = (TextView) findViewById(R.id.labelname);
        tv_labelduedate = (TextView) findViewById(R.id.labelduedate);
        tv_labellicence = (TextView) findViewById(R.id.labellicence);

        tv_location = (TextView) findViewById(R.id.location);
        tv_department = (TextView) findViewById(R.id.department);
        tv_departmentTop = (TextView) findViewById(R.id.departmentTop);
        tv_licence = (TextView) findViewById(R.id.licence);

        btn_today = (Button) findViewById(R.id.today);
        btn_tomorrow = (Button) findViewById(R.id.tomorrow);
        btn_anotherday = (Button) findViewById(R.id.anotherday);


        tv_labellocation.setTypeface(global.typefacebold);
        tv_labeldept.setTypeface(global.typefacebold);
        tv_labeldepttop.setTypeface(global.typefacebold);
        tv_labelduedate.setTypeface(global.typefacebold);
        tv_labelname.setTypeface(global.typefacebold);
        tv_labellicence.setTypeface(global.typefacebold);
        viewissues.setTypeface(global.typefacebold);

        ll_location = (LinearLayout) findViewById(R.id.linlay);
        ll_department = (LinearLayout) findViewById(R.id.layoutDepartment);
        ll_departmentTop = (LinearLayout) findViewById(R.id.layoutDepartmentTop);
        ll_licence = (LinearLayout) findViewById(R.id.layoutLicence);

        viewissues.setText(String.format(getResources().getString(R.string.ViewDuplicates), global.globalization("Issues")));
        // Required labels get a red asterisk from setRequiredText. Their texts come from format
        // resources filled with the localized term for the entity.
        setRequiredText(String.format(getResources().getString(R.string.issuenamelabel), global.globalization("Issue")).toUpperCase(), tv_labelname);
        setRequiredText(String.format(getResources().getString(R.string.issuedeptlabel), global.globalization("department")).toUpperCase(), tv_labeldept);
        setRequiredText(String.format(getResources().getString(R.string.issuedeptlabel), global.globalization("department")).toUpperCase(), tv_labeldepttop);
        setRequiredText(String.format(getResources().getString(R.string.issuedeptlabel), global.globalization("Location")).toUpperCase(), tv_labellocation);
        tv_labellicence.setText(getResources().getString(R.string.selectuser).toUpperCase());
        setRequiredText(getResources().getString(R.string.duein).toUpperCase(), tv_labelduedate);
        // For login usertype "true", the assignee row is hidden. The location row is hidden too
        // when the launch marks a general location.
        if (loginprefs.getString("usertype", "nil").equals("true")) {
            if (getIntent().getExtras().getString("generallocation") != null && getIntent().getExtras().getString("generallocation").equals("true")) {
                tv_labellocation.setVisibility(View.GONE);
                ll_location.setVisibility(View.GONE);
            }
            tv_labellicence.setVisibility(View.GONE);
            ll_licence.setVisibility(View.GONE);
        }
        btnSubmit = (Button) findViewById(R.id.btnsubmit);
        btnSubmit.setTypeface(global.typefacebold);
        title = (TextView) findViewById(R.id.menuSelected);
        title.setText(String.format(getResources().getString(R.string.newissue), global.globalization("Issue")));
        title.setTypeface(global.typefacebold);
        tv_location.setText(locName);
        rowContainer = (LinearLayout) findViewById(R.id.rowcontainer);

        // With a question-info extra, the issue is named after the schedule and question and takes
        // the schedule's department. The due-in is set to "1" and Value.get(1), so setDuedate
        // calls global.addDays(1). Parse or lookup failures are printed and leave the form as it
        // was.
        if (extras.getString("questionIssueInfo") != null) {
            JSONObject questionIssueInfo = null;
            try {
                questionIssueInfo = new JSONObject(extras.getString("questionIssueInfo"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (questionIssueInfo != null) {
                    HashMap<String, String> scheduleMap = Global.trakdDB.getScheduleInfo(questionIssueInfo.optString("scheduleId"));
                    tv_name.setText("[From Checklist] - " + scheduleMap.get("schedulename") + ". Q. " + questionIssueInfo.optJSONObject("questionInfo").optString("label"));
                    HashMap<String, String> departmentInfo = Global.trakdDB.getDepartment(scheduleMap.get("departmentId")).get(0);
                    tv_department.setText(departmentInfo.get("deptname"));
                    departmentId = departmentInfo.get("deptid");
                    btnNumber.setText("1");
                    btnValue.setText(Value.get(1));
                    setDuedate();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // When raised from a report field, reopens that report's preferences. The comment saved
        // there under the field id plus "attComment" is restored as the issue name.
        if (Global.reporttypeissueid != null && Global.reportfieldid != null) {
            reportPrefs = this.global.savepref(Global.reporttypeissueid + Global.reportloccode + Global.reportslotid);
            if (!reportPrefs.getString(Global.reportfieldid + "attComment", "noValue").matches("noValue")) {
                String commentinprevsiousData = reportPrefs.getString(Global.reportfieldid + "attComment", "");
                tv_name.setText(commentinprevsiousData);

            }
        }

        // Draft preferences for the issue type; the category, custom field and attachment code
        // below write here.
        issuePrefs = global.savepref(global.getIssueTypeId());
        fieldsArr = new JSONArray();
        try {
            fieldsArr = global.getIssueCustomValues();
            // Runs before populateCustomFields and updateIssueNameAndDueIn. It binds the category
            // views and resets the static category maps. A default category's name and due time
            // are applied here, so a field default applied after it wins.
            checkforCategory(fieldsArr);
            global.populateCustomFields(fieldsArr, rowContainer, NewIssue.this, global.getIssueTypeId(), null, null, null, "issue");
            updateIssueNameAndDueIn(fieldsArr);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Login usertype "true" cannot open the duplicates list.
        if (loginprefs.getString("usertype", "nil").equals("true")) {
            viewissues.setVisibility(View.GONE);
        }
        viewissues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the issues of the current location, passing the same three location
                // extras.
                Intent intent = new Intent(NewIssue.this, FilteredLocationIssues.class);
                intent.putExtra("locationName", locName);
                intent.putExtra("locationId", locId);
                intent.putExtra("locCode", locCode);
                startActivity(intent);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        });
        // Mirrors each non-empty name change into the report preferences under the field id plus
        // "attComment". The restore step above reads that value when the screen opens again.
        tv_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (s.length() != 0) {
                    if (Global.reporttypeissueid != null && Global.reportfieldid != null) {
                        if (reportPrefs != null) {
                            reportPrefs.edit().putString(Global.reportfieldid + "attComment", s.toString()).commit();

                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {


                    // Saving is refused while airplane mode is on, automatic time is not reported
                    // as 1, or mock settings are on; global.checkSetting handles that case
                    // instead.
                    if (global.isAirplaneModeOn(NewIssue.this) || global.checkForAutomaticTime(getApplicationContext()) != 1 || global.isMockSettingsON(getApplicationContext())) {
                        global.checkSetting(NewIssue.this);
                    } else {

                        // A fresh list is made for each submit, because getFilledCustomValues
                        // appends to it and can leave it null.
                        imageData = new ArrayList<>();
                        getFilledCustomValues(fieldsArr, global.getIssueTypeId());
                        // The short circuit keeps storeRecord from running when
                        // getFilledCustomValues failed. Media is queued only after the issue row
                        // has been inserted.
                        if (customValues != null && customValues.length() > 0 && storeRecord(customValues, global.getIssueTypeId(), NewIssue.this)) {
                            if (imageData != null) {
                                storeImageData(imageData);
                            }
                            // There are three exits. A report launch goes back to the report.
                            // Usertype "true" gets a cleared task on DashboardIssuer. Otherwise
                            // the raise counter is incremented, and the screen either finishes
                            // (raised from an attachment) or opens a cleared NewDashboard task
                            // with "processIssueCount".
                            if (reporttypeid != null) {
                                NewIssue.this.finish();
                                Global.reporttypeissueid = null;
                                Global.reportfieldid = null;
                                Global.reportloccode = null;
                                NewIssue.this.overridePendingTransition(R.anim.closeto, R.anim.closefrom);
                            } else {
                                if (loginprefs.getString("usertype", "nil").equals("true")) {
                                    NewIssue.this.finish();
                                    Intent intent = new Intent(getApplicationContext(), DashboardIssuer.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                                } else {
                                    if (Global.RaiseIssueFromAttachment) {
                                        increaseRaiseIssueCount();
                                        NewIssue.this.finish();
                                    } else {
                                        increaseRaiseIssueCount();
                                        Intent intent = new Intent(getApplicationContext(), NewDashboard.class);
                                        intent.putExtra("processIssueCount", "yes");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                                    }
                                }
                            }
                            // The draft is deleted only after a successful save, so a failed
                            // validation keeps the user's input.
                            global.deleteSharedPref(global.getIssueTypeId());
                            // When online, the sync service starts. When offline, a notification
                            // reports how many issues are still stored locally, e.g. three rows
                            // give "3 <term> yet to be synced".
                            if (global.isNetworkAvailable()) {
                                Global.StartServiceAccordingly(NewIssue.this);
                                Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.Issuehasbeensubmitted), global.globalization("Issue")), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.offlineissue), global.globalization("Issue")), Toast.LENGTH_SHORT).show();
                                ArrayList<HashMap<String, String>> issueList = Global.trakdDB.getIssueData();
                                if (issueList.size() > 0)
                                    NotifyIssue(String.format("%s ", global.globalization("Issues")), String.format(issueList.size() + " %s yet to be synced.Please turn on your Internet", global.globalization(getResources().getString(R.string.Issues))));

                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Today sets duedate to the current time in Global.svtimeFormat2 and highlights only this
        // button.
        btn_today.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                duedate = Global.getCurrTimeFormat(Global.svtimeFormat2);
                tv_labelduedate.setText("Due Date " + Global.getCurrTimeFormat(Global.mobtimeFormat12));
                tv_labelduedate.setAllCaps(true);
                btn_today.setBackgroundColor(getResources().getColor(R.color.orangeissues));
                btn_tomorrow.setBackgroundColor(getResources().getColor(R.color.myPrimaryColor));
                btn_anotherday.setBackgroundColor(getResources().getColor(R.color.myPrimaryColor));
            }
        });
        // Tomorrow takes duedate from global.addDays(1) and shows it in Global.mobtimeFormat12.
        btn_tomorrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                duedate = global.addDays(1);
                tv_labelduedate.setText("Due Date " + Global.convertTimeFormat(duedate, Global.svtimeFormat2, Global.mobtimeFormat12));
                tv_labelduedate.setAllCaps(true);
                btn_today.setBackgroundColor(getResources().getColor(R.color.myPrimaryColor));
                btn_tomorrow.setBackgroundColor(getResources().getColor(R.color.orangeissues));
                btn_anotherday.setBackgroundColor(getResources().getColor(R.color.myPrimaryColor));

            }
        });
        // With categories the picker includes a time of day; otherwise dateDialog fixes the time
        // at 23:59.
        btn_anotherday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hasCategory) {
                    showDateTimeDialog();
                } else {
                    dateDialog();
                }

            }
        });
        // For one issue type, identified by a string resource, the department is locked once a
        // category is stored, because the category sets the department. Other types open the
        // picker directly.
        ll_department.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String categorySelected = issuePrefs.getString(categoryObj.optString("_id"), "");
                if (global.getIssueTypeId().equals(getResources().getString(R.string.gmr_issue_id))) {
                    if (categorySelected == "") {
                        loadDepartmentSelection();
                    } else {
                        Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.deptcantbehanged), global.globalization("department")), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    loadDepartmentSelection();
                }

            }
        });
        // The same rule applies to the department row placed at the top.
        ll_departmentTop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String categorySelected = issuePrefs.getString(categoryObj.optString("_id"), "");
                if (global.getIssueTypeId().equals(getResources().getString(R.string.gmr_issue_id))) {
                    if (categorySelected == "") {
                        loadDepartmentSelection();
                    } else {
                        Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.deptcantbehanged), global.globalization("department")), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    loadDepartmentSelection();
                }

            }
        });

        // The picked location comes back in onActivityResult under CAPTURELOCATIONCODE.
        ll_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewIssue.this, SelectLocation.class);
                intent.putExtra("navigate", "back");
                intent.putExtra("displayLocDetails", "false");
                startActivityForResult(intent, CAPTURELOCATIONCODE);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        });
        ll_licence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                changeLicence();

            }
        });
        // Builds items 1 to 60 from days, with item id i and order i+1. A pick sets the number,
        // fixes the unit's singular or plural and recomputes duedate.
        btnNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(NewIssue.this, btnNumber);
                for (int i = 0; i < 60; i++) {

                    int order = i + 1;
                    popup.getMenu().add(Menu.NONE, i, order, "" + days.get(i));


                }


                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        item.getTitle();
                        btnNumber.setText(item.getTitle());
                        changegrammer();
                        setDuedate();
                        return false;
                    }
                });


                popup.show();

            }
        });


        // Items come from Value in order, hours then days. A pick recomputes duedate the same way.
        btnValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(NewIssue.this, btnValue);
                for (int i = 0; i < 2; i++) {

                    int order = i + 1;
                    popup.getMenu().add(Menu.NONE, i, order, "" + Value.get(i));

                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        item.getTitle();
                        btnValue.setText(item.getTitle());
                        changegrammer();
                        setDuedate();
                        return false;
                    }
                });


                popup.show();

            }
        });




        // When the department row is on top, only categories of the chosen department are offered.
        // For example, with departmentId "d1", entries tied to "d2" are left out.
        ll_categorycontainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                if (shouldDepartmentBeOnTop()) {
                    ArrayList<DropDown> dropDownList = filterCategoryBasedOnDept();
                    if (dropDownList.size() > 0) {
                        loadCategoryOptions(dropDownList);
                    } else {
                        Toast.makeText(getApplicationContext(), "No Categories found", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (dropDownCategoryList.size() > 0) {
                        loadCategoryOptions(dropDownCategoryList);
                    } else {
                        Toast.makeText(getApplicationContext(), "No Categories found", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        //Sub category container
        ll_subcategorycontainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The list stays empty until a category has been chosen.
                if (dropDownsubCategoryList.size() > 0) {
                    loadSubCategory(dropDownsubCategoryList);
                } else {
                    Toast.makeText(getApplicationContext(), "No Sub Categories found", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Applies the department rules for the login and flag cases, then computes duedate from
        // the due-in buttons' current texts.
        loadDepartmentChanges();
        setDuedate();

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // A shared set of images fills slots 1 to 3; share stays true until pupulateShareImages
        // resets it.
        if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                if (getIntent().getType() != null && getIntent().getType().startsWith("image/")) {
                    share = true;
                    handleIncomingImages(getIntent(), MULTIIMAGESSELECTED);
                }
            }
        }
        // A single shared stream fills slot 1.
        if (getIntent().hasExtra(Intent.EXTRA_STREAM)) {
            if (type.startsWith("image/")) {
                handleIncomingImages(getIntent(), SINGLEIMAGESELECTED);
            }
        }

        // An "imagepath" extra flagged by "GalleryImage" fills slot 1.
        checkRaiseIssueFromGallery(getIntent());

        // Runs after the category defaults, so a single allowed department replaces a category's
        // department.
        loadDepartmentIfOnlyOneAvailabel();

        // Clients in shouldDepartmentBeOnTop's list see the department row above the category
        // rows.
        if (shouldDepartmentBeOnTop()) {
            llDepartmentLayoutContainer.setVisibility(View.GONE);
            llDepartmentLayoutContainerTop.setVisibility(View.VISIBLE);
        }

        // For a submitted checklist, picture and video answers arrive as a bracketed comma list:
        // "[a.jpg, b.jpg]" gives "a.jpg" and " b.jpg", and
        // handleIncomingBlobsFromSubmittedChecklist strips the spaces. Other answers are appended
        // to the name.
        if (extras.containsKey("raiseIssueFromSubmittedChecklist") && extras.getString("raiseIssueFromSubmittedChecklist").equals("true")) {
            if (extras.containsKey("questionType") && (extras.getString("questionType").equals("picture") || extras.getString("questionType").equals("video")) ) {
                tv_name.setText(extras.getString("scheduleName") + " ." + "Q:" + extras.getString("questionName"));
                String testStr = extras.getString("answer");
                try {
                    testStr = testStr.replace("[", "");
                    testStr = testStr.replace("]", "");
                    List<String> blobCaptured = new ArrayList<String>(Arrays.asList(testStr.split(",")));
                    if(blobCaptured.size() > 0)
                        handleIncomingBlobsFromSubmittedChecklist(blobCaptured);
                }catch (Exception e){e.printStackTrace();}

            } else {
                tv_name.setText(extras.getString("scheduleName") + " ." + "Q:" + extras.getString("questionName") + " A: " + extras.getString("answer"));
            }
        }
    }

    /**
     * Copies the category list and removes entries whose departmentId differs from the current
     * one. With no department chosen, the full copy is returned. For example, entries in d1, d2
     * and d1 with departmentId d1 leave two.
     */
    ArrayList<DropDown> filterCategoryBasedOnDept() {
        ArrayList<DropDown> filteredDrpDwn = new ArrayList<>(dropDownCategoryList);
        if (departmentId != null && !departmentId.equals("") && departmentId.length() > 0) {
            if (dropDownCategoryList != null && dropDownCategoryList.size() > 0) {
                for (int i = 0; i < dropDownCategoryList.size(); i++) {
                    if (!dropDownCategoryList.get(i).getDepartmentId().equals(departmentId)) {
                        filteredDrpDwn.remove(dropDownCategoryList.get(i));
                    }
                }
            }
        }

        return filteredDrpDwn;
    }

    /**
     * Preselects the department when issueRaisedDepts holds exactly one id. Any failure, such as a
     * missing department row, is printed and leaves the form unchanged.
     */
    void loadDepartmentIfOnlyOneAvailabel() {
        try {
            if ((issuesettings.optJSONArray("issueRaisedDepts") != null) && (issuesettings.optJSONArray("issueRaisedDepts").length() == 1)) {
                String deptId = issuesettings.optJSONArray("issueRaisedDepts").optString(0);
                if (deptId != null && !deptId.equals("") && deptId.length() > 0) {
                    HashMap<String, String> deptInfo = Global.trakdDB.getDepartment(deptId).get(0);
                    tv_department.setText(deptInfo.get("deptname"));
                    departmentId = deptId;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the issueName and dueDate field definitions: their labels replace the default
     * labels, and their first default values prefill the form. The due default is in minutes;
     * "2880" shows "2" and Days and passes 2880 to loadDueDate. A non-numeric value counts as 0,
     * which both callees treat as no due time.
     */
    void updateIssueNameAndDueIn(JSONArray fieldsArr) {
        try {
            if ((fieldsArr != null) && (fieldsArr.length() > 0)) {
                for (int i = 0; i < fieldsArr.length(); i++) {
                    JSONObject fieldObj = fieldsArr.optJSONObject(i);
                    if (fieldObj.optString("_id").equals("issueName")) {
                        tv_labelname.setText(fieldObj.optString("label"));
                        tv_labelname.setAllCaps(true);
                        if (fieldObj.has("defaultValue") && (fieldObj.optJSONArray("defaultValue") != null) && (fieldObj.optJSONArray("defaultValue").length() > 0)) {
                            tv_name.setText(fieldObj.optJSONArray("defaultValue").opt(0).toString());
                        }
                    }
                    // Due date
                    if (fieldObj.optString("_id").equals("dueDate")) {
                        tv_labelduedate.setText(fieldObj.optString("label"));
                        tv_labelduedate.setAllCaps(true);

                        if (fieldObj.has("defaultValue") && (fieldObj.optJSONArray("defaultValue") != null) && (fieldObj.optJSONArray("defaultValue").length() > 0)) {
                            String minutes = (String) fieldObj.optJSONArray("defaultValue").opt(0);
                            if (minutes == null || minutes == "") {
                                continue;
                            } else {
                                int minutesInt = 0;
                                try {
                                    minutesInt = Integer.parseInt(minutes);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    minutesInt = 0;
                                }

                                loadDueDateInDaysHours(minutesInt);
                                loadDueDate(minutesInt);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts minutes to the due-in buttons. Under 1440 gives whole hours, otherwise whole days,
     * both by integer division. For example, 90 shows 1 with hours and 3000 shows 2 with days; 0
     * changes nothing.
     */
    void loadDueDateInDaysHours(int minutesInt) {
        if (minutesInt == 0) return;
        if (minutesInt < 1440) {
            int dueDateInHours = minutesInt / 60;
            btnNumber.setText(String.valueOf(dueDateInHours));
            btnValue.setText(Value.get(0));
        } else if (minutesInt >= 1440) {
            int dueDateInDays = minutesInt / 1440;
            btnNumber.setText(String.valueOf(dueDateInDays));
            btnValue.setText(Value.get(1));
        }
    }

    /**
     * The chosen department comes back in onActivityResult under CAPTUREDEPARTMENTCODE.
     */
    void loadDepartmentSelection() {
        Intent intent = new Intent(NewIssue.this, SelectDepartment.class);
        startActivityForResult(intent, CAPTUREDEPARTMENTCODE);
        overridePendingTransition(R.anim.closefrom, R.anim.closeto);
    }

    /**
     * Only a "GalleryImage" extra equal to "true" triggers the import of "imagepath".
     */
    void checkRaiseIssueFromGallery(Intent intent) {
        if (intent.getExtras().getString("GalleryImage") != null && intent.getExtras().getString("GalleryImage").equals("true")) {
            handleIncomingImageFromGallery(intent.getExtras().getString("imagepath"));
        }
    }

    /**
     * Item clicks read the shown adapter's own item, so the click position follows its list after
     * filtering.
     */
    public void loadCategoryOptions(ArrayList<DropDown> dropDownCategoryList) {
        if(dropDownCategoryList.size()>0){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater li = getLayoutInflater();
            //Inflating the Alert Dialog Text Entry View
            final View view = li.inflate(R.layout.dialog_list_autosuggest, null);
            alertDialogBuilder.setView(view);
            alertDialogBuilder.setCancelable(true);
            TextView dialogHeader = (TextView) view.findViewById(R.id.dialogHeader);
            dialogHeader.setText(getResources().getString(R.string.select_category));
            dialogHeader.setTypeface(global.typefacebold);

            EditText autoSugg = (EditText) view.findViewById(R.id.autosuggest);
            ListView listView = (ListView) view.findViewById(R.id.dialogList);

            final DropDownAdapter adapter = new DropDownAdapter(NewIssue.this, dropDownCategoryList);
            listView.setAdapter(adapter);

            autoSugg.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // When user changed the Text
                    adapter.getFilter().filter(charSequence);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // The dialog is built before the listener is set, so the click handler can dismiss it.
            final AlertDialog dropListDialog = alertDialogBuilder.create();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    loadDataBasedOnCategory(((DropDown) parent.getItemAtPosition(position)).getOptionName());
                    dropListDialog.dismiss();
                }
            });

            dropListDialog.show();

        }else {
            Toast.makeText(this, "No Categories found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the sub category list with a filter box. A pick is passed on by name, or as null when
     * the item cannot be read; loadDataBasedOnSubCategory treats null as clearing the choice.
     */
    public void loadSubCategory(ArrayList<DropDown> dropDownsubCategoryList) {
        if(dropDownsubCategoryList.size()>0){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater li = getLayoutInflater();
            //Inflating the Alert Dialog Text Entry View
            final View view = li.inflate(R.layout.dialog_list_autosuggest, null);
            alertDialogBuilder.setView(view);
            alertDialogBuilder.setCancelable(true);
            TextView dialogHeader = (TextView) view.findViewById(R.id.dialogHeader);
            dialogHeader.setText(getResources().getString(R.string.select_sub_category));
            dialogHeader.setTypeface(global.typefacebold);

            EditText autoSugg = (EditText) view.findViewById(R.id.autosuggest);
            ListView listView = (ListView) view.findViewById(R.id.dialogList);

            final DropDownAdapter adapter = new DropDownAdapter(NewIssue.this, dropDownsubCategoryList);
            listView.setAdapter(adapter);

            autoSugg.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // When user changed the Text
                    adapter.getFilter().filter(charSequence);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            final AlertDialog dropListDialog = alertDialogBuilder.create();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String subCatOption = null;
                    try {
                        subCatOption = ((DropDown) parent.getItemAtPosition(position)).getOptionName();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    loadDataBasedOnSubCategory(subCatOption);
                    dropListDialog.dismiss();
                }
            });

            dropListDialog.show();

        }else {
            Toast.makeText(this, "No Sub Categories found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Applies a category choice. It empties the conditional questions and the sub category due
     * times and stores the choice. It prefills the name as "[category]" unless
     * issueNamePrefillingDisabled is set, applies the category's department and due time, rebuilds
     * the sub category list, and selects a default or sole sub category.
     */
    public void loadDataBasedOnCategory(String option) {
        conditionalQuestionArr = new JSONArray();
        ll_conditionalQuestionLayout.removeAllViews();
        checkDropdown(tv_categorydropdown, option, rl_categorylayout, im_downarrow1);
        // Stored under the category field's _id; the steps below read the category back under the
        // key "issueCategory".
        issuePrefs.edit().putString(categoryObj.optString("_id"), option).commit();

        btn_anotherday.setBackgroundColor(getResources().getColor(R.color.myPrimaryColor));
        Global.issueSubCategoryDueTimeMap.clear();

        if (issuePrefs.getString("issueCategory", null) != null) {
            // The derived name is also saved in the draft as "issueName".
            String issueName = "[" + issuePrefs.getString("issueCategory", null) + "]";
            issuePrefs.edit().putString("issueName", issueName).commit();
            if (!(issuesettings.has("issueNamePrefillingDisabled") && issuesettings.optBoolean("issueNamePrefillingDisabled"))) {
                tv_name.setText(issueName);
            }

        }
        // A null choice only resets the display, the stored values and the due-time map.
        if (option == null) {
            return;
        }

        checkDropdown(tv_categorydropdown, option, rl_categorylayout, im_downarrow1);
        String deptId = null;

        if (issuePrefs.getString("issueCategory", null) != null) {

            // Category value to id, from checkforCategory's map; an unknown value stops here.
            String categoryId = Global.issueCategoryMap.get(issuePrefs.getString("issueCategory", null));

            if (categoryId == null) {
                return;
            }

            // A null map entry means the user has no access to the category's department. The
            // department is then cleared and must be picked by hand.
            if (Global.issueCategoryDepartmentMap.get(categoryId) != null) {
                HashMap<String, String> deptInformation = Global.trakdDB.getDepartment(Global.issueCategoryDepartmentMap.get(categoryId)).get(0);
                tv_department.setText(deptInformation.get("deptname"));
                deptId = Global.issueCategoryDepartmentMap.get(categoryId);

            } else {
                deptId = null;
                tv_department.setText("");
            }
            departmentId = deptId;
            // The category's due time in minutes; 0 clears duedate.
            loadDueDate(Global.issueCategoryDueTimeMap.get(categoryId));

            JSONArray subCategoryArr = null;
            try {
                subCategoryArr = new JSONArray(Global.issueCategorySubCategoryMap.get(categoryId));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String defaultSubCategory = null;
            dropDownsubCategoryList.clear();
            for (int i = 0; i < subCategoryArr.length(); i++) {
                if (subCategoryArr.optJSONObject(i).optBoolean("default")) {
                    defaultSubCategory = subCategoryArr.optJSONObject(i).optString("value");

                }
                DropDown dropDown = new DropDown();
                dropDown.setOptionName(subCategoryArr.optJSONObject(i).optString("value"));
                dropDownsubCategoryList.add(dropDown);
                // Each sub category's dueTime, 0 when absent, keyed by its value.
                Global.issueSubCategoryDueTimeMap.put(subCategoryArr.optJSONObject(i).optString("value"), subCategoryArr.optJSONObject(i).optInt("dueTime"));
            }
            // A null default shows the placeholder and clears the due date, so the category's due
            // time is applied again afterwards. For example, a category with dueTime 240 and no
            // default sub category ends with loadDueDate(240).
            loadDataBasedOnSubCategory(defaultSubCategory);
            if (defaultSubCategory == null) {
                loadDueDate(Global.issueCategoryDueTimeMap.get(categoryId));
            }
            try {
                // A sole sub category is selected even when it is not marked default.
                if (subCategoryArr != null && subCategoryArr.length() == 1) {
                    loadDataBasedOnSubCategory(subCategoryArr.optJSONObject(0).optString("value"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies a sub category choice. It stores the choice, renames the issue "[category]
     * [subcategory]" and replaces the due time with the sub category's own. It locks the assignee
     * and department rows when the sub category has a userTagId, then shows its conditional
     * questions. A null choice resets the display and clears duedate.
     */
    public void loadDataBasedOnSubCategory(String subCategory) {
        // Both rows are unlocked first, so a previous sub category's lock does not carry over.
        ll_licence.setEnabled(true);
        ll_department.setEnabled(true);
        checkDropdown(tv_subcategorydropdown, subCategory, rl_subcategorylayout, im_subdownarrow1);
        issuePrefs.edit().putString("subCategory", subCategory).commit();
        // The due date is cleared first, so a sub category dueTime of 0 leaves no due date; a
        // dueTime of 60 passes 60 to loadDueDate.
        loadDueDate(0);
        if (issuePrefs.getString("issueCategory", null) != null && issuePrefs.getString("subCategory", null) != null) {
            String issueName = "[" + issuePrefs.getString("issueCategory", null) + "] [" + issuePrefs.getString("subCategory", null) + "]";
            issuePrefs.edit().putString("issueName", issueName).commit();
            if (!(issuesettings.has("issueNamePrefillingDisabled") && issuesettings.optBoolean("issueNamePrefillingDisabled"))) {
                tv_name.setText(issueName);
            }
        }
        if (subCategory == null) {
            return;
        }

        loadDueDate(Global.issueSubCategoryDueTimeMap.get(subCategory));
        try {
            // Looks the chosen sub category up in its category's list; a non-empty userTagId
            // disables both rows.
            if (subCategoryUserTags != null && subCategoryUserTags.size() > 0 && subCategory != null && subCategory.length() > 0) {
                String category = issuePrefs.getString("issueCategory", "");
                subcategoriesArr = new JSONArray(subCategoryUserTags.get(category));
                if (subcategoriesArr != null && subcategoriesArr.length() > 0) {
                    for (int i = 0; i < subcategoriesArr.length(); i++) {
                        if (subcategoriesArr.optJSONObject(i).optString("value").equals(subCategory)
                                && subcategoriesArr.optJSONObject(i).has("userTagId")
                                && subcategoriesArr.optJSONObject(i).optString("userTagId") != null
                                && subcategoriesArr.optJSONObject(i).optString("userTagId").length() > 0) {
                            ll_licence.setEnabled(false);
                            ll_department.setEnabled(false);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        addConditionalQuestion(subCategory);
    }

    /**
     * Looks up the category's conditions and the chosen sub category's id, asks SupportMethods for
     * the matching questions and renders them. An empty conditions array returns early;
     * loadDataBasedOnCategory has already emptied the layout.
     */
    public void addConditionalQuestion(String subcategoryValue){
        try {
            String categoryId = Global.issueCategoryMap.get(issuePrefs.getString("issueCategory", null));
            if (categoryId == null){
            return;
            }
            JSONArray conditionsArr = new JSONArray(categoryConditionsMap.get(categoryId));
            if(conditionsArr.length() == 0){
                return;
            }

            JSONArray subCategoryArr = new JSONArray(Global.issueCategorySubCategoryMap.get(categoryId));
            String subcategoryId = SupportMethods.getSubcategoryId(subCategoryArr, subcategoryValue);
            conditionalQuestionArr = SupportMethods.getQuestionsFromConditions(conditionsArr,subcategoryId);

            ll_conditionalQuestionLayout.removeAllViews();
            if(conditionalQuestionArr != null && conditionalQuestionArr.length() > 0){
                global.populateCustomFields(conditionalQuestionArr, ll_conditionalQuestionLayout, NewIssue.this, global.getIssueTypeId(), null, null, null, "issue");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Turns minutes from now into duedate and the another-day button. A value of 0 means no due
     * time: duedate becomes null and the button asks for a date. Otherwise, for example 120, the
     * value goes to Global.addMinsToCurrTimeFormat for the label and to global.addMins for
     * duedate, and the button is highlighted.
     */
    public void loadDueDate(int minutesInt) {
        try {
            if (minutesInt == 0) {
                duedate = null;
                btn_anotherday.setBackgroundColor(getResources().getColor(R.color.myPrimaryColor));
                btn_anotherday.setText(getResources().getString(R.string.select_date_time));

            } else {
                btn_anotherday.setText(Global.addMinsToCurrTimeFormat(Global.mobtimeFormat9, minutesInt));
                btn_anotherday.setBackgroundColor(getResources().getColor(R.color.orangeissues));
                duedate = global.addMins(minutesInt);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists deptList, which loadDataList fills, in a dialog; an empty list gives a toast.
     */
    public void changeDepartment() {
        try {
            if (this.deptList.size() > 0) {
                androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
                LayoutInflater inflater = getLayoutInflater();
                View convertView = inflater.inflate(R.layout.dialog_list_names, null);
                dialog.setView(convertView);
                dialog.setCancelable(true);
                TextView tv = (TextView) convertView.findViewById(R.id.dialogHeader);
                tv.setText(getResources().getString(R.string.select_department));
                ListView lv = (ListView) convertView.findViewById(R.id.dialogList);
                DeptListAdapter adapter = new DeptListAdapter(this, deptList);
                lv.setAdapter(adapter);
                androidx.appcompat.app.AlertDialog alertDialog = dialog.create();
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            } else
                Toast.makeText(getApplicationContext(), "No Departments Found", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the users of the current site and department in a filterable dialog. The picked user,
     * read from UserListAdapter.users by click position, sets tv_licence and licenceId. No users
     * gives a toast.
     */
    public void changeLicence() {
        try {
            ArrayList<HashMap<String, String>> userListWithDeptID = Global.trakdDB.getUsersWithSiteIdDeptId(global.getSiteId(), departmentId);
            if (userListWithDeptID.size() > 0) {
                try {

                    if (userListWithDeptID.size() > 0) {
                        final ArrayList<Users> arrUsers = new ArrayList<Users>();
                        for (int i = 0; i < userListWithDeptID.size(); i++) {
                            Users users = new Users();
                            users.setuserName(userListWithDeptID.get(i).get("name"));
                            users.setuserid(userListWithDeptID.get(i).get("userid"));
                            users.setCurrentuser("no");
                            arrUsers.add(users);

                        }
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        LayoutInflater inflater = getLayoutInflater();
                        View convertView = inflater.inflate(R.layout.dialog_list_autosuggest, null);
                        dialog.setView(convertView);
                        dialog.setCancelable(true);
                        TextView dialogHeader = (TextView) convertView.findViewById(R.id.dialogHeader);
                        dialogHeader .setText(getResources().getString(R.string.assignuser));
                        dialogHeader .setTypeface(global.typefacebold);
                        EditText autoSugg = (EditText) convertView.findViewById(R.id.autosuggest);
                        ListView lv = (ListView) convertView.findViewById(R.id.dialogList);
                        final UserListAdapter adapter = new UserListAdapter(this, arrUsers);
                        lv.setAdapter(adapter);
                        final AlertDialog usersList = dialog.create();
                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position,
                                                    long id) {
                                usersList.dismiss();
                                Users user;
                                try {
                                    user = UserListAdapter.users.get(position);
                                    tv_licence.setText(user.getuserName());
                                    licenceId = user.getuserid();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        usersList.show();
                        autoSugg.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                // When user changed the Text
                                adapter.getFilter().filter(charSequence);
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {

                            }
                        });
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.usernotfound), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }

            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.usernotfound), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Reads the issue settings, binds the category views and, when the type has a category field,
     * fills the category list and lookup maps from its categories array. Each category maps value
     * to id, id to subcategories, value to subcategories, id to conditions, id to department (null
     * without access) and id to due minutes. A default category is applied inside the loop once
     * its own entries exist, which are the only entries its handlers read.
     */
    public void checkforCategory(JSONArray fieldsArr){

        try {
            // A missing setting parses as "[]", and issuesettings then falls back to an empty
            // object, so later opt calls find nothing instead of failing.
            JSONArray issueSettings = new JSONArray(Global.appPref.getString("issueSettings", "" + new JSONArray()));
            issuesettings = issueSettings.optJSONObject(0);
            if (issuesettings == null) issuesettings = new JSONObject();
            Log.e(" nkfnd,", issuesettings.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        tv_categoryname = (TextView) findViewById(R.id.tv_categoryname);
        tv_categoryname.setTypeface(global.typefacebold);

        tv_subcategoryname = (TextView) findViewById(R.id.tv_subcategoryname);
        tv_subcategoryname.setTypeface(global.typefacebold);

        tv_subcategorydropdown = (TextView) findViewById(R.id.tv_subcategorydropdown);
        tv_categorydropdown = (TextView) findViewById(R.id.tv_categorydropdown);

        rl_subcategorylayout = (RelativeLayout) findViewById(R.id.rl_subcategorylayout);
        rl_categorylayout = (RelativeLayout) findViewById(R.id.rl_categorylayout);

        // Only the first field of type "category" is used.
        for (int i = 0; i < fieldsArr.length(); i++) {
            if (fieldsArr.optJSONObject(i).optString("type").matches("category")) {
                hasCategory= true;
                categoryObj = fieldsArr.optJSONObject(i);
                break;
            }
        }
        if (hasCategory) { // Category And Sub Category is available.
            btn_anotherday.setText(getResources().getString(R.string.select_date_time));
            ll_categorycontainer.setVisibility(View.VISIBLE);
            ll_subcategorycontainer.setVisibility(View.VISIBLE);

            if (categoryObj.has("_id")) {
                // A required category also marks the sub category label as required.
                if (categoryObj.optBoolean("required")) {
                    String catlocallable = categoryObj.optString("label");
                    setRequiredText(catlocallable, tv_categoryname);
                    String subcatlocaltext = "Sub Category";
                    setRequiredText(subcatlocaltext, tv_subcategoryname);
                } else {
                    tv_categoryname.setText(categoryObj.optString("label"));
                    tv_subcategoryname.setText(getResources().getString(R.string.sub_category));
                }
                // Categories replace the day and hour picker with the date layout.
                layoutdayandhour.setVisibility(View.GONE);
                datelayout.setVisibility(View.VISIBLE);
                // The static maps are cleared first so that entries from an earlier issue type do
                // not remain.
                Global.issueCategoryMap.clear();
                Global.issueCategorySubCategoryMap.clear();
                Global.issueCategoryDepartmentMap.clear();
                Global.issueCategoryDueTimeMap.clear();

                HashSet<String> hs = new HashSet<>();

                dropDownCategoryList.clear();
                for (int i = 0; i < categoryObj.optJSONArray("categories").length(); i++) {
                    hs.add(categoryObj.optJSONArray("categories").optJSONObject(i).optString("value"));
                    Global.issueCategoryMap.put(categoryObj.optJSONArray("categories").optJSONObject(i).optString("value"), categoryObj.optJSONArray("categories").optJSONObject(i).optString("_id"));
                    Global.issueCategorySubCategoryMap.put(categoryObj.optJSONArray("categories").optJSONObject(i).optString("_id"), categoryObj.optJSONArray("categories").optJSONObject(i).optJSONArray("subCategories").toString());

                    subCategoryUserTags.put(categoryObj.optJSONArray("categories").optJSONObject(i).optString("value"), categoryObj.optJSONArray("categories").optJSONObject(i).optJSONArray("subCategories").toString());
                    categoryConditionsMap.put(categoryObj.optJSONArray("categories").optJSONObject(i).optString("_id"), categoryObj.optJSONArray("categories").optJSONObject(i).optJSONArray("conditions").toString());

                    if (!checkForDeptAcces(categoryObj.optJSONArray("categories").optJSONObject(i).optString("departmentId").toString())) {
                        Global.issueCategoryDepartmentMap.put(categoryObj.optJSONArray("categories").optJSONObject(i).optString("_id"), null);

                    } else {
                        Global.issueCategoryDepartmentMap.put(categoryObj.optJSONArray("categories").optJSONObject(i).optString("_id"), categoryObj.optJSONArray("categories").optJSONObject(i).optString("departmentId").toString());

                    }

                    // dueTime is parsed as a whole number of minutes. A missing or non-numeric
                    // value throws out of this method, and onCreate's catch then skips the custom
                    // field setup that follows.
                    Global.issueCategoryDueTimeMap.put(categoryObj.optJSONArray("categories").optJSONObject(i).optString("_id"), Integer.parseInt(categoryObj.optJSONArray("categories").optJSONObject(i).optString("dueTime")));
                    DropDown dropDown = new DropDown();
                    dropDown.setOptionName(categoryObj.optJSONArray("categories").optJSONObject(i).optString("value"));
                    dropDown.setDepartmentId(categoryObj.optJSONArray("categories").optJSONObject(i).optString("departmentId"));
                    dropDownCategoryList.add(dropDown);
                    if (categoryObj.optJSONArray("categories").optJSONObject(i).optBoolean("default")) {
                        loadDataBasedOnCategory(categoryObj.optJSONArray("categories").optJSONObject(i).optString("value"));
                    }
                }
            }
        }else{
            ll_categorycontainer.setVisibility(View.GONE);
            ll_subcategorycontainer.setVisibility(View.GONE);
        }
    }

    /**
     * Decides whether a category's department may be preset. For login usertype "true" with a user
     * id other than "1": with alldeptaccess "true", the id must appear in issueRaisedDepts;
     * otherwise it must be one of the user's departments, or appear in issueRaisedDepts when the
     * user has none. Other usertypes match on allDepts or on issueRaisedDepts. The
     * issueRaisedDepts checks are substring tests on the array's JSON text; parse failures give
     * false.
     */
    public Boolean checkForDeptAcces(String deptid) {
        Boolean matchFound = false;
        String isAdmin = Global.loginPref.getString("usertype", "nil");
        if (isAdmin.equals("true")) {
            String userId = Global.loginPref.getString("userid", "1");
            if (!userId.matches("1")) {
                HashMap<String, String> hsdata = Global.trakdDB.getcurrentuserPerm(global.getSiteId());
                String department = hsdata.get("departments");
                JSONArray deptarr = null;
                try {
                    deptarr = new JSONArray(department);
                    String currentversion_dtrelease = hsdata.get("alldeptaccess");
                    if (currentversion_dtrelease.equals("true")) {
                        if (!issuesettings.optJSONArray("issueRaisedDepts").toString().contains(deptid)) {
                        } else {
                            matchFound = true;
                        }
                    } else {
                        if (deptarr.length() > 0) {
                            if (!SupportMethods.containsWholeId(department, deptid)) {

                            } else {
                                matchFound = true;
                            }
                        } else {
                            if (!issuesettings.optJSONArray("issueRaisedDepts").toString().contains(deptid)) {

                            } else {
                                matchFound = true;

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        else {
            if(issuesettings.optBoolean("allDepts")){
                matchFound = true;
            }
            else if(issuesettings.optJSONArray("issueRaisedDepts").toString().contains(deptid)){
                matchFound = true;
            }
        }
        return matchFound;
    }

    /**
     * Styles a dropdown. Null shows the click-to-select prompt with a blue border and arrow; a
     * value shows it in white on an orange border. API 16 and up use setBackground, older versions
     * use setBackgroundDrawable.
     */
    public void checkDropdown(TextView tvfieldvalue, String option, RelativeLayout ll_dropdownlayout, ImageView im_downarrow) {

        if (option == null) {
            tvfieldvalue.setText(getResources().getString(R.string.click_to_select));
            tvfieldvalue.setTextColor(getResources().getColor(R.color.myPrimaryColor));

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                ll_dropdownlayout.setBackground(getResources().getDrawable(
                        R.drawable.blue_rectangle_border));
            } else {
                ll_dropdownlayout.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.blue_rectangle_border));
            }

            im_downarrow.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow_blue));
        } else {
            tvfieldvalue.setText(option);
            tvfieldvalue.setTextColor(getResources().getColor(R.color.white));

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                ll_dropdownlayout.setBackground(getResources().getDrawable(
                        R.drawable.orange_rectangle_border));
            } else {
                ll_dropdownlayout.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.orange_rectangle_border));
            }

            im_downarrow.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow));
        }

    }

    /**
     * Item 0 goes to slot 1, item 1 to slot 2, and every later item to slot 3, so with more than
     * three items the last one ends up there. Paths go to issuePrefs under "issuePicspath1" to
     * "issuePicspath3".
     */
    void handleIncomingBlobsFromSubmittedChecklist(List<String> blobCaptured){

        // Places the captured images/videos into the attachment slots in the same order.

        if(blobCaptured != null && blobCaptured.size()>0) {
            for (int i = 0; i < blobCaptured.size(); i++) {
                String questionOr_uid_path = blobCaptured.get(i).replace(" ", "");
                // Global.getMimeType1 classifies the path; only a type containing "image" is drawn
                // as a picture, and other files get a type icon.
                String importedBlobObject = Global.getMimeType1(questionOr_uid_path);

                if (i == 0) {
                    Global.imagepathview = "issuePicspath1";
                    // nextFocusedImage is the index of the next slot to reveal within the row.
                    // "noview" means none remains, and a toast reports the maximum.
                    Global.nextFocusedImage = "1";
                    Global.CAPTURE_GALLERYPIC = global.ll_photoView1share.getId();
                } else if (i == 1) {
                    Global.imagepathview = "issuePicspath2";
                    Global.nextFocusedImage = "2";
                    Global.CAPTURE_GALLERYPIC = global.ll_photoView2share.getId();
                } else{
                    Global.imagepathview = "issuePicspath3";
                    Global.nextFocusedImage = "noview";
                    Global.CAPTURE_GALLERYPIC = global.ll_photoView3share.getId();
                }
                Global.fromSelect = "false";

                if (importedBlobObject.contains("image")) {
                    Uri bloburi = Uri.parse(questionOr_uid_path);
                    if (bloburi != null) {
                        LinearLayout rlahead=(LinearLayout) findViewById(Global.CAPTURE_GALLERYPIC);
                        ImageView imageView = (ImageView) rlahead.getChildAt(0);
                        TextView textView1 = (TextView) rlahead.getChildAt(1);
                        TextView textView2 = (TextView) rlahead.getChildAt(2);

                        textView1.setText("");
                        // A slot's children are the preview, a local path text and an upload path
                        // text. Here the source path goes into the third child and the second is
                        // emptied.
                        textView2.setText(questionOr_uid_path);

                        Picasso.with(getApplicationContext()).load(questionOr_uid_path).fit().into(imageView);

                        LinearLayout linearLayout = (LinearLayout) findViewById(((ViewGroup) rlahead.getParent()).getId());
                        try {
                            if (!Global.nextFocusedImage.matches("noview")) {
                                LinearLayout nxtrll = (LinearLayout) linearLayout.getChildAt(Integer.parseInt(Global.nextFocusedImage));
                                global.loadNextImllView(nxtrll);
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.maximages), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                        issuePrefs.edit().putString(Global.imagepathview, questionOr_uid_path).commit();

                    }
                } else {
                    LinearLayout rlahead=(LinearLayout) findViewById(Global.CAPTURE_GALLERYPIC);
                    ImageView imageView = (ImageView) rlahead.getChildAt(0);
                    chaneIconAttachemnt(imageView, questionOr_uid_path);
                    issuePrefs.edit().putString(Global.imagepathview, questionOr_uid_path).commit();

                }
            }

            // The slot globals are cleared so that a later picker result cannot reuse them.
            Global.nextFocusedImage =null;
            Global.imagepathview = null;

        }

    }


    /**
     * Fills slot 1 from a gallery path. When global.defaultvalueSHare is 1, no further slot is
     * revealed; otherwise slot 2 opens. Images are copied and shown by pupulateShareImages; other
     * files only get a type icon, and their original path is stored.
     */
    void handleIncomingImageFromGallery(String imagepath){
        String importedBlobObject = Global.getMimeType1(imagepath);

        if (importedBlobObject.contains("image")) {
            Uri bloburi = Uri.parse(imagepath);
            if (bloburi != null) {
                Global.fromSelect = "false";
                Global.CAPTURE_GALLERYPIC = global.ll_photoView1share.getId();
                if (Integer.parseInt(global.defaultvalueSHare) == 1) {
                    Global.nextFocusedImage = "noview";
                } else {
                    Global.nextFocusedImage = "1";
                }

                Global.imagepathview = "issuePicspath1";
                pupulateShareImages(bloburi, Global.CAPTURE_GALLERYPIC, Global.imagepathview);
            }
        } else {
            Global.fromSelect = "false";
            Global.CAPTURE_GALLERYPIC = global.ll_photoView1share.getId();
            if (Integer.parseInt(global.defaultvalueSHare) == 1) {
                Global.nextFocusedImage = "noview";
            } else {
                Global.nextFocusedImage = "1";
            }
            Global.imagepathview = "issuePicspath1";

            LinearLayout rlahead=(LinearLayout) findViewById(Global.CAPTURE_GALLERYPIC);
            ImageView imageView = (ImageView) rlahead.getChildAt(0);
            chaneIconAttachemnt(imageView, imagepath);
            issuePrefs.edit().putString(Global.imagepathview, imagepath).commit();

            Global.nextFocusedImage =null;
            Global.imagepathview = null;
        }
    }

    /**
     * Places shared Uris into slots 1 to 3, taking at most three of a list, under the keys
     * "issuePicspath1" to "issuePicspath3". When defaultvalueSHare is 1, no next slot is revealed
     * after a placement.
     */
    void handleIncomingImages(Intent intent, int typemultipleORsingle) {
        Uri imageUri = null;
        ArrayList<Uri> imageUris = null;
        if (typemultipleORsingle == SINGLEIMAGESELECTED) {
            imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        } else {
            imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        }

        if (imageUris != null) {
            // A third Uri goes to slot 3 with no next slot to reveal.
            for (int i = 0; i < 3 && i < imageUris.size(); i++) {
                if (i == 0) {
                    Global.fromSelect = "false";

                    Global.CAPTURE_GALLERYPIC = global.ll_photoView1share.getId();
                    if (Integer.parseInt(global.defaultvalueSHare) == 1) {
                        Global.nextFocusedImage = "noview";
                    } else {
                        Global.nextFocusedImage = "1";
                    }
                    Global.imagepathview = "issuePicspath1";
                    pupulateShareImages(imageUris.get(i), Global.CAPTURE_GALLERYPIC, Global.imagepathview);
                }


                if (i == 1) {
                    Global.fromSelect = "false";

                    Global.CAPTURE_GALLERYPIC = global.ll_photoView2share.getId();
                    if (Integer.parseInt(global.defaultvalueSHare) == 1) {
                        Global.nextFocusedImage = "noview";
                    } else {
                        Global.nextFocusedImage = "2";
                    }
                    Global.imagepathview = "issuePicspath2";
                    pupulateShareImages(imageUris.get(i), Global.CAPTURE_GALLERYPIC, Global.imagepathview);
                }

                if (i == 2 && imageUris.size() > 2) {
                    Global.fromSelect = "false";

                    Global.CAPTURE_GALLERYPIC = global.ll_photoView3share.getId();
                    Global.nextFocusedImage = "noview";
                    Global.imagepathview = "issuePicspath3";
                    pupulateShareImages(imageUris.get(i), Global.CAPTURE_GALLERYPIC, Global.imagepathview);
                }
            }
        } else if (imageUri != null) {

            Global.fromSelect = "false";
            Global.CAPTURE_GALLERYPIC = global.ll_photoView1share.getId();
            if (Integer.parseInt(global.defaultvalueSHare) == 1) {
                Global.nextFocusedImage = "noview";
            } else {
                Global.nextFocusedImage = "1";
            }
            Global.imagepathview = "issuePicspath1";
            pupulateShareImages(imageUri, Global.CAPTURE_GALLERYPIC, Global.imagepathview);
        }
    }

    /**
     * Decodes the Uri and writes it as PNG data into a timestamped file in the app's pictures
     * folder. It then shows the copy in the slot, reveals the next slot and stores the copy's path
     * under ImagePathView. Any failure shows the unable-to-save toast; share ends false on every
     * way out.
     */
    void pupulateShareImages(Uri selectedImageUri, int CAPTUREGALLERYPIC, String ImagePathView) {
        Bitmap userImage;
        try {
            // Uris containing this substring are read as a stream. Others are resolved to a file
            // path, decoded with the screen width as both bounds and rotated by their EXIF
            // orientation.
            if (selectedImageUri.toString().contains("whatsapp")) {
                InputStream image_stream = getContentResolver().openInputStream(selectedImageUri);
                userImage = BitmapFactory.decodeStream(image_stream);
                image_stream.close();
            } else {
                String path = Global.getPath(getApplicationContext(),
                        selectedImageUri);
                File f = new File(path);
                userImage = ImageUtility.decodeSampledBitmapFromPath(
                        path, mSize.x, mSize.x);
                Matrix matrix = new Matrix();
                matrix.postRotate(Global.getExifOrientation(path));
                userImage = Bitmap.createBitmap(userImage, 0, 0,
                        userImage.getWidth(), userImage.getHeight(), matrix, true);
            }

            File mediaStorageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), getString(R.string.storedpics_folder));
            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    share = false;
                    return;
                }
            }
            // The name pattern is img_<yyyyMMddHHmmss>_<millis>.jpg. The .jpg extension, not the
            // PNG data, is what storeImageData later routes on.
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            File mediafile = new File(mediaStorageDir.getPath()
                    + File.separator + "img_" + timeStamp + "_" + System.currentTimeMillis() + ".jpg");

            try {
                mediafile.createNewFile();
                OutputStream fOut = null;
                fOut = new FileOutputStream(mediafile);
                userImage.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();

            } catch (IOException e) {
                e.printStackTrace();
                mediafile.delete();
                // A write failure deletes the partial file and rethrows to the outer catch, which
                // shows the toast.
                throw e;
            }
            String currentImagePath = mediafile.getPath();
            LinearLayout rlahead=(LinearLayout) findViewById(CAPTUREGALLERYPIC);
            ImageView imageView = (ImageView) rlahead.getChildAt(0);
            TextView textView1 = (TextView) rlahead.getChildAt(1);
            TextView textView2 = (TextView) rlahead.getChildAt(2);
            File file = new File(currentImagePath);
            String imagepath = global.getImageUploadUrl(mediafile.getName());
            // Child 1 gets the local copy's path and child 2 the upload URL built from its file
            // name.
            textView1.setText(currentImagePath);
            textView2.setText(imagepath);
            Picasso.with(getApplicationContext()).load(file).fit().into(imageView);
            LinearLayout linearLayout = (LinearLayout) findViewById(((ViewGroup) rlahead.getParent()).getId());

            try {
                if (!Global.nextFocusedImage.matches("noview")) {
                    LinearLayout nxtrll = (LinearLayout) linearLayout.getChildAt(Integer.parseInt(Global.nextFocusedImage));
                    global.loadNextImllView(nxtrll);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.maximages), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            issuePrefs.edit().putString(ImagePathView, currentImagePath).commit();
            Global.nextFocusedImage =null;
            Global.imagepathview = null;
        } catch (Exception e) {
            e.printStackTrace();
            displayExceptionMessage(getResources().getString(R.string.unabletosavephoto));

        }
        share = false;
    }

    /**
     * Presets the department in two cases: login usertype "true" with exactly one permitted
     * department, or other usertypes on a flag launch using the origin department. isComp then
     * picks the layout: empty or "false" shows the day and hour picker and recomputes duedate,
     * "true" shows the date layout, and null clears the assignee.
     */
    public void loadDepartmentChanges() {
        final ArrayList<HashMap<String, String>> departmentList = new ArrayList<HashMap<String, String>>();
        String isAdmin = Global.loginPref.getString("usertype", "nil");
        if (isAdmin.equals("true")) {
            String userId = Global.loginPref.getString("userid", "1");
            // The stored user id, or "1" when none is stored; "1" skips the preset.
            if (!userId.matches("1")) {
                HashMap<String, String> hsdata = Global.trakdDB.getcurrentuserPerm(global.getSiteId());
                String department = hsdata.get("departments");
                JSONArray deptarr = null;
                try {
                    deptarr = new JSONArray(department);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (deptarr != null && deptarr.length() == 1) {
                    departmentList.clear();
                    departmentList.addAll(Global.trakdDB.getDepartment(deptarr.optString(0)));
                    tv_department.setText(departmentList.get(0).get("deptname"));
                    departmentId = departmentList.get(0).get("deptid");
                    comp = departmentList.get(0).get("isComp");
                    duedate = null;
                    singleDeptUser = true;
                    if (comp != null) {
                        if (comp.isEmpty() || comp.equals("false")) {
                            setDuedate();
                            layoutdayandhour.setVisibility(View.VISIBLE);
                            datelayout.setVisibility(View.GONE);
                        } else if (comp.equals("true")) {
                            layoutdayandhour.setVisibility(View.GONE);
                            datelayout.setVisibility(View.VISIBLE);

                        }
                    } else {
                        Log.i("deptseltdcomp", String.valueOf(departmentList.get(0).get("isComp")));
                        tv_licence.setText("");
                        licenceId = null;
                    }
                }
            }
        } else {
            if(RAISEISSUEFROMFLAG) {
                departmentId = originatedDeptId;
                HashMap<String, String> deptInformation = Global.trakdDB.getDepartment(departmentId).get(0);
                tv_department.setText(deptInformation.get("deptname"));

                comp = deptInformation.get("isComp");
                duedate = null;
                tv_licence.setText("");
                licenceId = null;
                if (comp != null) {
                    if (comp.isEmpty() || comp.equals("false")) {
                        setDuedate();
                        layoutdayandhour.setVisibility(View.VISIBLE);
                        datelayout.setVisibility(View.GONE);
                    } else if (comp.equals("true")) {
                        layoutdayandhour.setVisibility(View.GONE);
                        datelayout.setVisibility(View.VISIBLE);

                    }
                } else {
                    tv_licence.setText("");
                    licenceId = null;
                }
            }
        }

    }

    /**
     * Adds one to the per-site counter, kept as a string under the site id plus
     * "raisedTodayCount". "4" becomes "5", and a missing entry becomes "1".
     */
    public void increaseRaiseIssueCount(){
        Integer raisedTodayCount = Integer.parseInt(Global.appPref.getString(global.getSiteId() + "raisedTodayCount", "0")) + 1;
        Global.appPref.edit().putString(global.getSiteId() + "raisedTodayCount", "" + raisedTodayCount).commit();
    }

    /**
     * Swaps the unit between singular and plural resource strings. A count of "1" gets day or hour
     * and anything else gets days or hours, depending on whether the current text contains "Day"
     * or "Hour".
     */
    void changegrammer() {
        if (btnNumber.getText().equals("1")) {
            if (btnValue.getText().toString().contains("Day")) {
                btnValue.setText(getResources().getString(R.string.day));

            } else if (btnValue.getText().toString().contains("Hour")) {
                btnValue.setText(getResources().getString(R.string.hour));

            }

        } else {
            if (btnValue.getText().toString().contains("Day")) {
                btnValue.setText(getResources().getString(R.string.days));

            } else if (btnValue.getText().toString().contains("Hour")) {
                btnValue.setText(getResources().getString(R.string.hours));

            }

        }
    }

    /**
     * Recomputes duedate from the due-in buttons when the number text is numeric. A unit of "Days"
     * or "Day" calls global.addDays, e.g. "3" gives addDays(3). Any other unit calls
     * global.addHours, but only without categories. A non-numeric number leaves duedate unchanged.
     */
    public void setDuedate() {
        if (SupportMethods.isStringWithNumbers(btnNumber.getText().toString()) == true) {
            if (btnValue.getText().toString().trim().equals("Days") || btnValue.getText().toString().trim().equals("Day")) {
                duedate = global.addDays(Integer.parseInt(btnNumber.getText().toString()));
            } else {
                if (!hasCategory) {
                    duedate = global.addHours(Integer.parseInt(btnNumber.getText().toString()));
                }
            }
        }
    }

    public void displayExceptionMessage(String reason) {
        Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
    }

    /**
     * Date-only picker for forms without categories; picks before today snap back to today. OK
     * sets duedate to 23:59 of the chosen day and shows that day on the another-day button in
     * Global.mobtimeFormat12.
     */
    public void dateDialog() {
        Calendar cal = Calendar.getInstance();
        final int minYear = cal.get(Calendar.YEAR);
        final int minMonth = cal.get(Calendar.MONTH);
        final int minDay = cal.get(Calendar.DAY_OF_MONTH);

        final int maxYear = cal.get(Calendar.YEAR);
        final int maxMonth = cal.get(Calendar.MONTH) + 12;
        final int maxDay = cal.get(Calendar.DAY_OF_MONTH) + 5;

        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.dialog_date, null);
        dialog.setView(convertView);
        dialog.setTitle(getResources().getString(R.string.selectdate));
        final DatePicker dp = (DatePicker) convertView.findViewById(R.id.datePicker1);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 0);
        // setMinDate stops earlier days in the picker itself; the listener also resets earlier
        // picks to today.
        dp.setMinDate(calendar.getTimeInMillis());
        dp.init(minYear, minMonth, minDay, new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (year < minYear)
                    view.updateDate(minYear, minMonth, minDay);

                if (monthOfYear < minMonth && year == minYear)
                    view.updateDate(minYear, minMonth, minDay);

                if (dayOfMonth < minDay && year == minYear && monthOfYear == minMonth)
                    view.updateDate(minYear, minMonth, minDay);

                if (monthOfYear > maxMonth && year == maxYear)
                    view.updateDate(maxYear, maxMonth, maxDay);

                if (dayOfMonth > maxDay && year == maxYear && monthOfYear == maxMonth)
                    view.updateDate(maxYear, maxMonth, maxDay);

            }
        });
        dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                int year = dp.getYear();
                int month = dp.getMonth();
                int day = dp.getDayOfMonth();
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day, 23, 59);
                SimpleDateFormat format = new SimpleDateFormat(Global.mobtimeFormat5);
                SimpleDateFormat format2 = new SimpleDateFormat(Global.svtimeFormat2);
                SimpleDateFormat format3 = new SimpleDateFormat(Global.mobtimeFormat9);
                // The value is formatted in Global.mobtimeFormat9 and parsed back, which drops
                // anything that format does not carry, before it is rewritten in
                // Global.svtimeFormat2.
                duedate = format3.format(calendar.getTime());
                Date date = null;
                try {
                    date = format3.parse(duedate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                duedate = format2.format(date);
                SimpleDateFormat datefmt = new SimpleDateFormat(Global.mobtimeFormat12);
                String dueDateString = datefmt.format(calendar.getTime());
                btn_anotherday.setText(dueDateString);
                dialog.dismiss();
                tv_labelduedate.setAllCaps(true);
                btn_today.setBackgroundColor(getResources().getColor(R.color.myPrimaryColor));
                btn_tomorrow.setBackgroundColor(getResources().getColor(R.color.myPrimaryColor));
                btn_anotherday.setBackgroundColor(getResources().getColor(R.color.orangeissues));
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    // Date time picker after category
    public void showDateTimeDialog() {
        // Date and time picker for forms with categories. It opens on the current duedate when one
        // is set, otherwise on now. OK stores the chosen moment in Global.svtimeFormat2 and shows
        // it on the another-day button in Global.mobtimeFormat9.
        Calendar currentDate = Calendar.getInstance();
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.dialog_date_time, null);

        builder.setView(convertView);

        builder.setTitle("Select Date and time");
        String currentTime = btn_anotherday.getText().toString();
        SimpleDateFormat sdf2 = new SimpleDateFormat(Global.svtimeFormat2);

        // Get references to the DatePicker and TimePicker widgets
        final DatePicker dp = (DatePicker) convertView.findViewById(R.id.datePicker1);
        final TimePicker tp = (TimePicker) convertView.findViewById(R.id.timePicker1);
        tp.setIs24HourView(true);

        // Set the minimum date for the DatePicker
        Calendar minDate = Calendar.getInstance();
        minDate.add(Calendar.DATE, 0);
        dp.setMinDate(minDate.getTimeInMillis());

        // Initialize the pickers with the due date, or with the current date and time
        Calendar calendar = Calendar.getInstance();
        // duedate is parsed with Global.svtimeFormat2, the same format the OK handler and the
        // other writers use.
        if (duedate != null) {


            Date date = null;
            try {
                date = sdf2.parse(duedate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            dp.updateDate(year, month, day);
            tp.setCurrentHour(hour);
            tp.setCurrentMinute(minute);
        } else {
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            dp.updateDate(year, month, day);
            tp.setCurrentHour(hour);
            tp.setCurrentMinute(minute);
        }


        // Add the OK and Cancel buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int year = dp.getYear();
                int month = dp.getMonth();
                int day = dp.getDayOfMonth();
                int hour = tp.getCurrentHour();
                int minute = tp.getCurrentMinute();

                Calendar calendar = Calendar.getInstance();

                calendar.set(year, month, day, hour, minute);
                SimpleDateFormat format = new SimpleDateFormat(Global.svtimeFormat2);
                duedate = format.format(calendar.getTime());
                Date time = Calendar.getInstance().getTime();
                NewIssue.this.currentDate = format.format(time);


                SimpleDateFormat sdf = new SimpleDateFormat(Global.mobtimeFormat9);
                String currentTime = sdf.format(calendar.getTime());
                btn_anotherday.setText(currentTime);
                btn_anotherday.setBackgroundColor(getResources().getColor(R.color.orangeissues));
                dialog.dismiss();

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Create and show the AlertDialog
        final androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The home item goes through the same exit confirmation as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Exit asks for confirmation. Yes clears the whole draft for the issue type before finishing,
     * so the next issue starts empty; No keeps the screen and the draft.
     */
    @Override
    public void onBackPressed() {
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        dialog.setTitle(String.format(String.format("%s", global.globalization("Issue"))));
        dialog.setMessage("Do you want to exit?");
        dialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                issuePrefs.edit().clear().commit();
                NewIssue.this.finish();
                NewIssue.this.overridePendingTransition(R.anim.ltor, R.anim.rtol);

            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

            }
        });
        dialog.create().show();
    }

    /**
     * True when the logged-in client id is one of four ids from string resources. Those clients
     * choose the department before the category.
     */
    Boolean shouldDepartmentBeOnTop() {
        ArrayList<String> clientIds = new ArrayList<>();
        clientIds.add(getResources().getString(R.string.bata_pakistan_client_id));
        clientIds.add(getResources().getString(R.string.phase7_production_client_id));
        clientIds.add(getResources().getString(R.string.phase7clientid));
        clientIds.add(getResources().getString(R.string.citi_style_client_id));

        if (clientIds.contains(Global.loginPref.getString("clientId", "no"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Routes results by request code: camera, video or document, copied document, gallery pick,
     * location, department and location settings. Attachment branches fill the slot recorded in
     * Global before the picker opened, reveal the next slot and store the path under
     * Global.imagepathview. The path is also copied into the report preferences when
     * Global.reportimagepathview is set. Attachment failures print, delete the result file when a
     * path is known, and show a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        ImageView imageView = null;
        TextView textView1 = null, textView2 = null;
        LinearLayout linearLayout = null;
        try {
            LinearLayout rlahead;
            if (requestCode ==  Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
                try {
                    String path = data.getData().getPath();
                    // The request code is also the view id of the slot to fill.
                    rlahead=(LinearLayout) findViewById(Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                    imageView = (ImageView) rlahead.getChildAt(0);
                    textView1 = (TextView) rlahead.getChildAt(1);
                    textView2 = (TextView) rlahead.getChildAt(2);
                    File file = new File(path);
                    // Whole megabytes, by integer division of the size in KB. A 10,700,000 byte
                    // file is 10449 KB, counts as 10, and so passes the limit.
                    float size = Float.valueOf(Integer.parseInt(String.valueOf(file.length() / 1024)) / 1024);

                    if (size <= 10) {
                        String imagepath = global.getImageUploadUrl(file.getName());
                        textView1.setText(path);
                        textView2.setText(imagepath);
                        Picasso.with(getApplicationContext()).load(file).fit().into(imageView);
                        linearLayout = (LinearLayout) findViewById(((ViewGroup) rlahead.getParent()).getId());
                        // nextFocusedImage is the index of the next slot in the parent row;
                        // "noview" means the row is full.
                        if (!Global.nextFocusedImage.matches("noview")) {
                            LinearLayout nxtrll = (LinearLayout) linearLayout.getChildAt(Integer.parseInt(Global.nextFocusedImage));
                            global.loadNextImllView(nxtrll);
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.maximages), Toast.LENGTH_SHORT).show();
                        }
                        if (Global.reportimagepathview != null) {
                            if (reportPrefs != null) {
                                reportPrefs.edit().putString(Global.reportimagepathview, path).commit();
                            }
                        }
                        issuePrefs.edit().putString(Global.imagepathview, path).commit();
                        Global.nextFocusedImage =null;
                        Global.imagepathview = null;
                    } else {
                        Toast.makeText(this, "Please upload a file less than 10 MB", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (data != null) {
                        String path = data.getData().getPath();
                        if (path != null) {
                            File file = new File(path);
                            file.delete();
                        }
                    }
                    displayExceptionMessage(getResources().getString(R.string.unabletosavephoto));
                }
            } else if (requestCode == Global.CAPTURE_Video_orDoc_REQUEST_CODE && resultCode == RESULT_OK) {
                try {
                    Uri uri = data.getData();
                    if (uri != null) {
                        String path = Global.getPath(getApplicationContext(), uri);
                        rlahead=(LinearLayout) findViewById(Global.CAPTURE_Video_orDoc_REQUEST_CODE);
                        imageView = (ImageView) rlahead.getChildAt(0);
                        textView1 = (TextView) rlahead.getChildAt(1);
                        textView2 = (TextView) rlahead.getChildAt(2);
                        // Here the KB count is divided as a float, so 10449 KB gives about 10.2
                        // and is refused. A file under 1 KB counts as not found.
                        long lengthInBytes = new File(path).length() / 1024;
                        Float size = Float.valueOf(Integer.parseInt(String.valueOf(lengthInBytes))) / 1024;
                        if (lengthInBytes != 0 && size > 0) {
                            if (size <= 10) {
                                String filename = Uri.encode(path.substring(path.lastIndexOf("/") + 1).replace(" ", "")).trim().replace(" ", "");
                                String geturl = global.getImageUploadUrl(filename);
                                textView1.setText(path);
                                textView2.setText(geturl);
                                imageView.setImageDrawable(getResources().getDrawable(R.drawable.video_download));
                                linearLayout = (LinearLayout) findViewById(((ViewGroup) rlahead.getParent()).getId());
                                if (!Global.nextFocusedImage.matches("noview")) {
                                    LinearLayout nxtrll = (LinearLayout) linearLayout.getChildAt(Integer.parseInt(Global.nextFocusedImage));
                                    global.loadNextImllView(nxtrll);
                                } else {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.maximages), Toast.LENGTH_SHORT).show();
                                }
                                if (Global.reportimagepathview != null) {
                                    if (reportPrefs != null) {
                                        reportPrefs.edit().putString(Global.reportimagepathview, path).commit();
                                    }
                                }
                                issuePrefs.edit().putString(Global.imagepathview, path).commit();
                                Global.nextFocusedImage =null;
                                Global.imagepathview = null;

                            } else {
                                Toast.makeText(this, "Please upload a file less than 10 MB", Toast.LENGTH_LONG).show();
                            }


                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Filenotfound), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Unable to Extract file", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (data != null) {
                        String path = data.getData().getPath();
                        if (path != null) {
                            File file = new File(path);
                            file.delete();
                        }
                    }
                    displayExceptionMessage(getResources().getString(R.string.unabletosavephoto));
                }


            } else if (requestCode == 17980 && resultCode == RESULT_OK) {
                if (data != null) {
                    try {
                        final Uri uri = data.getData();
                        if (uri != null) {
                            String filePath = SupportMethods.writeFileContent(uri, this);
                            if (filePath != null) {
                                rlahead = (LinearLayout) findViewById(Global.CAPTURE_Video_orDoc_REQUEST_CODE);
                                imageView = (ImageView) rlahead.getChildAt(0);
                                textView1 = (TextView) rlahead.getChildAt(1);
                                textView2 = (TextView) rlahead.getChildAt(2);
                                long lengthInBytes = new File(filePath).length() / 1024;
                                // Uses the same integer megabyte rounding as the camera branch.
                                Float size = Float.valueOf(Integer.parseInt(String.valueOf(lengthInBytes)) / 1024);
                                if (size <= 10) {
                                    String lastSegment = filePath.substring(filePath.lastIndexOf("/") + 1);
                                    String filename = Uri.encode(lastSegment.replace(" ", "")).trim().replace(" ", "");
                                    String geturl = global.getImageUploadUrl(filename);
                                    textView1.setText(filePath);
                                    textView2.setText(geturl);
                                    chaneIconAttachemnt(imageView, geturl);

                                    linearLayout = (LinearLayout) findViewById(((ViewGroup) rlahead.getParent()).getId());
                                    if (!Global.nextFocusedImage.matches("noview")) {
                                        LinearLayout nxtrll = (LinearLayout) linearLayout.getChildAt(Integer.parseInt(Global.nextFocusedImage));
                                        global.loadNextImllView(nxtrll);
                                    } else {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.maximages), Toast.LENGTH_SHORT).show();
                                    }
                                    if (Global.reportimagepathview != null) {
                                        if (reportPrefs != null) {
                                            reportPrefs.edit().putString(Global.reportimagepathview, filePath).commit();
                                        }
                                    }
                                    issuePrefs.edit().putString(Global.imagepathview, filePath).commit();
                                    Global.nextFocusedImage =null;
                                    Global.imagepathview = null;

                                } else {
                                    Toast.makeText(this, "Please upload a file less than 10 MB", Toast.LENGTH_LONG).show();
                                }

                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Unable to Extract file", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        String path = data.getData().getPath();
                        if (path != null) {
                            File file = new File(path);
                            file.delete();
                        }
                        displayExceptionMessage(getResources().getString(R.string.unabletosavephoto));
                    }
                }


            } else if (requestCode == Global.CAPTURE_GALLERYPIC && resultCode == RESULT_OK) {
                try {
                    rlahead = (LinearLayout) findViewById(Global.CAPTURE_GALLERYPIC);
                    imageView = (ImageView) rlahead.getChildAt(0);
                    textView1 = (TextView) rlahead.getChildAt(1);
                    textView2 = (TextView) rlahead.getChildAt(2);

                    linearLayout = (LinearLayout) findViewById(((ViewGroup) rlahead.getParent()).getId());
                    LinearLayout nxt1rll;
                    LinearLayout nxt2rll;
                    final LinearLayout nxt3rll;

                    // The three slot views of the row, by position.
                    nxt1rll = (LinearLayout) linearLayout.getChildAt(0);
                    nxt2rll = (LinearLayout) linearLayout.getChildAt(1);
                    nxt3rll = (LinearLayout) linearLayout.getChildAt(2);

                    if (data != null) {

                        // More picked items than free slots, from the one that opened the picker
                        // on, are refused outright. Otherwise item 0 fills the slot that opened
                        // the picker and later items fill the slots after it.
                        if (data.getClipData() != null && data.getClipData().getItemCount() > 3 - linearLayout.indexOfChild(rlahead)) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.capturenotmorethan3), Toast.LENGTH_SHORT).show();

                        } else {
                            Uri imageUri = null;
                            if (data.getClipData() != null) // Means multiple selection
                            {
                                int count = data.getClipData().getItemCount();
                                for (int i = 0; i < count; i++) {
                                    imageUri = data.getClipData().getItemAt(i).getUri();
                                    if (i == 0) {
                                        // The first item fills the slot that opened the picker and
                                        // reveals the one after it.
                                        addIssueImagesAttachment(imageUri, textView1, textView2, imageView, Global.imagepathview, Global.reportimagepathview);
                                        if (Global.CAPTURE_GALLERYPIC == nxt1rll.getId()) {
                                            nxt2rll.setVisibility(View.VISIBLE);
                                        } else if (Global.CAPTURE_GALLERYPIC == nxt2rll.getId()) {
                                            nxt3rll.setVisibility(View.VISIBLE);
                                        }
                                    } else if (i == 1) {
                                        if (Global.CAPTURE_GALLERYPIC == nxt1rll.getId()) {
                                            textView1 = (TextView) nxt2rll.getChildAt(1);
                                            textView2 = (TextView) nxt2rll.getChildAt(2);
                                            imageView = (ImageView) nxt2rll.getChildAt(0);
                                            // The next slot's key replaces the last character of
                                            // the current one, so "issuePicspath1" becomes
                                            // "issuePicspath2". The report key, when set, is
                                            // derived the same way.
                                            String imagepathview2 = new String(Global.imagepathview).trim();
                                            imagepathview2 = imagepathview2.substring(0, imagepathview2.length() - 1) + "2";
                                            String reportimagepathview2 = null;
                                            if (Global.reportimagepathview != null) {
                                                reportimagepathview2 = new String(Global.reportimagepathview).trim();
                                                reportimagepathview2 = reportimagepathview2.substring(0, reportimagepathview2.length() - 1) + "2";
                                            }
                                            addIssueImagesAttachment(imageUri, textView1, textView2, imageView, imagepathview2, reportimagepathview2);
                                            nxt3rll.setVisibility(View.VISIBLE);
                                        } else if (Global.CAPTURE_GALLERYPIC == nxt2rll.getId()) {
                                            textView1 = (TextView) nxt3rll.getChildAt(1);
                                            textView2 = (TextView) nxt3rll.getChildAt(2);
                                            imageView = (ImageView) nxt3rll.getChildAt(0);
                                            String imagepathview2 = new String(Global.imagepathview).trim();
                                            imagepathview2 = imagepathview2.substring(0, imagepathview2.length() - 1) + "3";
                                            String reportimagepathview2 = null;
                                            if (Global.reportimagepathview != null) {
                                                reportimagepathview2 = new String(Global.reportimagepathview).trim();
                                                reportimagepathview2 = reportimagepathview2.substring(0, reportimagepathview2.length() - 1) + "3";
                                            }
                                            addIssueImagesAttachment(imageUri, textView1, textView2, imageView, imagepathview2, reportimagepathview2);
                                        }
                                    } else if (i == 2) {
                                        // A third item only fits when the picker was opened from
                                        // slot 1, so it lands in slot 3.
                                        textView1 = (TextView) nxt3rll.getChildAt(1);
                                        textView2 = (TextView) nxt3rll.getChildAt(2);
                                        imageView = (ImageView) nxt3rll.getChildAt(0);

                                        String imagepathview2 = new String(Global.imagepathview).trim();
                                        imagepathview2 = imagepathview2.substring(0, imagepathview2.length() - 1) + "3";
                                        String reportimagepathview2 = null;
                                        if (Global.reportimagepathview != null) {
                                            reportimagepathview2 = new String(Global.reportimagepathview).trim();
                                            reportimagepathview2 = reportimagepathview2.substring(0, reportimagepathview2.length() - 1) + "3";
                                        }
                                        addIssueImagesAttachment(imageUri, textView1, textView2, imageView, imagepathview2, reportimagepathview2);
                                    }
                                }
                            } else {
                                // A single pick reads EXTRA_STREAM while a share is in progress,
                                // and getData otherwise. A missing Uri shows a toast and returns.
                                if (share) {
                                    imageUri = data.getParcelableExtra(Intent.EXTRA_STREAM);
                                } else {
                                    imageUri = data.getData();
                                    if (imageUri == null) {
                                        Toast.makeText(getApplicationContext(), "Unable to Extract file", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }

                                if (imageUri != null) {
                                    addIssueImagesAttachment(imageUri, textView1, textView2, imageView, Global.imagepathview, Global.reportimagepathview);
                                    if (Global.CAPTURE_GALLERYPIC == nxt1rll.getId()) {
                                        nxt2rll.setVisibility(View.VISIBLE);
                                    } else if (Global.CAPTURE_GALLERYPIC == nxt2rll.getId()) {
                                        nxt3rll.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            Global.nextFocusedImage =null;
                            Global.imagepathview = null;
                            share = false;
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (data != null) {
                        String path = data.getData().getPath();
                        if (path != null) {
                            File file = new File(path);
                            file.delete();
                        }
                    }
                    displayExceptionMessage(getResources().getString(R.string.unabletosavephoto));
                }

            } else if (requestCode == CAPTURELOCATIONCODE && resultCode == RESULT_OK) {
                try {
                    // SelectLocation returns the name, id and code; only the name is shown.
                    locName = data.getStringExtra("locName");
                    locId = data.getStringExtra("locId");
                    locCode = data.getStringExtra("locCode");
                    tv_location.setText(locName);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == CAPTUREDEPARTMENTCODE && resultCode == RESULT_OK) {
                tv_department.setText(data.getStringExtra("deptName"));
                tv_departmentTop.setText(data.getStringExtra("deptName"));
                departmentId = data.getStringExtra("deptId");
                comp = data.getStringExtra("isComp");

                // Department-on-top clients must choose the category again after a department
                // change, because categories are filtered by department.
                if (shouldDepartmentBeOnTop()) {
                    issuePrefs.edit().putString(categoryObj.optString("_id"), null).commit();
                    issuePrefs.edit().putString("subCategory", null).commit();

                    checkDropdown(tv_subcategorydropdown, null, rl_subcategorylayout, im_subdownarrow1);
                    checkDropdown(tv_categorydropdown, null, rl_categorylayout, im_downarrow1);
                }

                // One issue type, identified by its id, also keeps the lower-cased department name
                // under "departmentid" plus the type id.
                if (global.getIssueTypeId().matches("5d3aecf123ea38c5c34d7e9e")) {
                    issuePrefs.edit().putString("departmentid" + global.getIssueTypeId(), data.getStringExtra("deptName").toLowerCase()).commit();

                }

                // Without categories, a new department resets duedate and the assignee, and isComp
                // picks the due layout as in loadDepartmentChanges. With categories, the
                // category's due rules are left in place.
                if (!hasCategory) {
                    duedate = null;
                    tv_licence.setText("");
                    licenceId = null;
                    if (comp != null) {
                        if (comp.isEmpty() || comp.equals("false")) {
                            setDuedate();
                            layoutdayandhour.setVisibility(View.VISIBLE);
                            datelayout.setVisibility(View.GONE);
                        } else if (comp.equals("true")) {
                            layoutdayandhour.setVisibility(View.GONE);
                            datelayout.setVisibility(View.VISIBLE);

                        }

                    } else {
                        tv_licence.setText("");
                        licenceId = null;
                    }

                }
            } else if (requestCode == REQUEST_CHECK_SETTINGS) {
                // Accepted settings start location tracking. Cancelled settings store "0.0"
                // coordinates in the "Traking" preferences.
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        Log.i("location", "User chose to make required location settings changes.");

                        LocationTracker tracker = new LocationTracker(this, this);
                        tracker.startLocating();
                        break;
                    }
                    case Activity.RESULT_CANCELED: {
                        Log.i("location", "User chose not to make required location settings changes.");
                        prefs1.edit().putString("latitude", "0.0").commit();
                        prefs1.edit().putString("longitude", "0.0").commit();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Copies a picked image into the app's media folder under a name from SupportMethodsImages and
     * shows it in the given views. The copy is PNG data, decoded from a stream for Uris containing
     * the fixed substring, and otherwise from the resolved path with EXIF rotation. Its path goes
     * to issuePrefs under imagepathview, and to the report preferences when both a key and the
     * preferences exist. A folder or write failure returns without storing anything.
     */
    public void addIssueImagesAttachment(Uri imageUri, TextView borderFq, TextView borderCS, ImageView imageView, String imagepathview, String reportimagepathview) {
        Bitmap userImage;
        try {

            if (imageUri.toString().contains("whatsapp")) {
                InputStream image_stream = getContentResolver().openInputStream(imageUri);
                userImage = BitmapFactory.decodeStream(image_stream);
                try { image_stream.close(); } catch (IOException e) { e.printStackTrace(); }
            } else {
                String path = Global.getPath(getApplicationContext(),
                        imageUri);
                File f = new File(path);
                userImage = ImageUtility.decodeSampledBitmapFromPath(
                        path, mSize.x, mSize.x);
                Matrix matrix = new Matrix();
                matrix.postRotate(Global.getExifOrientation(path));
                userImage = Bitmap.createBitmap(userImage, 0, 0,
                        userImage.getWidth(), userImage.getHeight(), matrix, true);
            }

            File mediaStorageDir = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), getString(R.string.storedpics_folder));
            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    return;
                }
            }
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

            // The mime type and a thumbnail decide the file name that SupportMethodsImages
            // returns.
            String mimeType = SupportMethods.getMimeTypeFromUri(getApplicationContext(), imageUri);
            Bitmap thumbnailBMP = SupportMethodsImages.generateBitMapFromUri(getApplicationContext(), imageUri);
            String fName = SupportMethodsImages.getFileNameBasedOnType(getApplicationContext(), false, thumbnailBMP, mimeType);

            File mediafile = new File(fName);

            try {
                mediafile.createNewFile();
                OutputStream fOut = null;
                fOut = new FileOutputStream(mediafile);
                userImage.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();

            } catch (IOException e) {
                e.printStackTrace();
                mediafile.delete();
                displayExceptionMessage(getResources().getString(R.string.unabletosavephoto));
                return;
            }
            String currentImagePath = mediafile.getPath();

            File file = new File(currentImagePath);
            String imagepath = global.getImageUploadUrl(mediafile.getName());
            borderFq.setText(currentImagePath);
            borderCS.setText(imagepath);

            Picasso.with(getApplicationContext()).load(file).fit().into(imageView);
            if (reportimagepathview != null) {
                if (reportPrefs != null) {
                    reportPrefs.edit().putString(reportimagepathview, currentImagePath).commit();
                }
            }

            issuePrefs.edit().putString(imagepathview, currentImagePath).commit();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }



    }

    /**
     * Returns the text after the last dot: "a/b.pdf" gives "pdf", and a null value or one without
     * a dot gives "". When the only dot is in a folder name, everything after it is returned.
     */
    public static String getMimeTypenew(String url) {
        String ext = "";
        if (url != null && !url.isEmpty() && url.lastIndexOf(".") >= 0)
            ext = url.substring(url.lastIndexOf("."));
        ext = ext.replace(".", "");
        return ext;
    }

    /**
     * Picks an attachment icon from the extension. The checks run in order as substring tests, so
     * "docx" matches doc. An unmatched extension gets the video icon, and an empty string leaves
     * the image unchanged.
     */
    void chaneIconAttachemnt(ImageView qus_elem_img, String imgDwnldUrl) {
        if (!imgDwnldUrl.isEmpty()) {
            String strMimeType = getMimeTypenew(imgDwnldUrl);
            if (strMimeType.contains("doc")) {
                qus_elem_img.setImageResource(R.drawable.issue_doc);
            } else if (strMimeType.contains("txt")) {
                qus_elem_img.setImageResource(R.drawable.issue_txt);
            } else if (strMimeType.contains("ppt")) {
                qus_elem_img.setImageResource(R.drawable.issue_ppt);
            } else if (strMimeType.contains("pdf")) {
                qus_elem_img.setImageResource(R.drawable.issue_pdf);
            } else if (strMimeType.contains("xls") || strMimeType.contains("xlsx") || strMimeType.contains("csv")) {
                qus_elem_img.setImageResource(R.drawable.issue_xls);
            } else {
                qus_elem_img.setImageResource(R.drawable.issue_vid);
            }
        }
    }


    /**
     * Appends every department in the database to deptList. It does not clear the list first, so a
     * second call lists each department twice.
     */
    public void loadDataList() {

        try {
            final ArrayList<HashMap<String, String>> departmentList = Global.trakdDB.getAllDepartments();
            for (int j = 0; j < departmentList.size(); j++) {
                Department department = new Department();
                department.setdeptid(departmentList.get(j).get("deptid"));
                department.setdeptName(departmentList.get(j).get("deptname"));
                department.setCurrentdept("no");
                deptList.add(department);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds customValues, the JSON array string of field values sent with the issue, and collects
     * local files to upload in imageData. Conditional questions are appended after the type's own
     * fields. A missing required field shows a toast and returns early, leaving customValues
     * null. For picture and other fields, that early return also sets imageData to null.
     */
    public void getFilledCustomValues(JSONArray fieldsArr, String reporttypeid) {
        try {
            // Works on a copy, which keeps the conditional questions out of fieldsArr; fieldsArr
            // is reused on every submit.
            JSONArray localFieldsArr = new JSONArray();
            if(fieldsArr != null && fieldsArr.length() > 0) {
                for (int i = 0; i < fieldsArr.length(); i++) {
                    localFieldsArr.put(fieldsArr.get(i));
                }
            }

            if(conditionalQuestionArr != null && conditionalQuestionArr.length() > 0){
                for( int j = 0; j< conditionalQuestionArr.length(); j++){
                    localFieldsArr.put(conditionalQuestionArr.get(j));
                }
            }

           // Category and sub category values are added first in fixed shapes; the loop below
           // skips their field types.
           JSONArray valuesArr = new JSONArray();
           customValues = null;

            // Category
            if(hasCategory){
                // A required category must be chosen, and its sub category too when the category
                // has sub categories.
                if(categoryObj.optBoolean("required") && issuePrefs.getString("issueCategory",null) == null ){
                    Toast.makeText(getApplicationContext(), "Category is mandatory" , Toast.LENGTH_SHORT).show();
                    return;
                }

                JSONObject categoryObject = new JSONObject();
                categoryObject.put("_id", categoryObj.optString("_id"));
                categoryObject.put("label", categoryObj.optString("label"));
                categoryObject.put("type", categoryObj.optString("type"));
                categoryObject.put("value", issuePrefs.getString("issueCategory",null));
                valuesArr.put(categoryObject);

                if(categoryObj.optBoolean("required") && dropDownsubCategoryList.size() > 0 && issuePrefs.getString("subCategory",null) == null ){
                    Toast.makeText(getApplicationContext(), "Sub Category is mandatory" , Toast.LENGTH_SHORT).show();
                    return;
                }

                JSONObject subCategoryObject = new JSONObject();
                subCategoryObject.put("_id", "issueSubCategory");
                subCategoryObject.put("label", "Sub Category");
                subCategoryObject.put("type", "subCategory");
                subCategoryObject.put("value", issuePrefs.getString("subCategory",null));
                valuesArr.put(subCategoryObject);
            }

            for (int i = 0; i < localFieldsArr.length(); i++) {
                JSONObject object = new JSONObject();
                JSONObject mainObject = localFieldsArr.optJSONObject(i);
                JSONArray arr = new JSONArray();
                String fieldid = mainObject.optString("_id");
                String label = mainObject.optString("label");
                String type = mainObject.optString("type");

                if(type.matches("subCategory") || type.matches("category")){
                    continue;
                }

                object.put("_id", fieldid);
                object.put("label", label);
                object.put("type", type);

                if (type.matches("picture") || type.matches("signature")) {
                    // A stored first path of "no" (absent) or "NotSaved" counts as no picture.
                    if (issuePrefs.getString(fieldid + "path1", "no").matches("no") || issuePrefs.getString(fieldid + "path1", "no").matches("NotSaved")) {
                        if (mainObject.toString().contains("required") && mainObject.optBoolean("required")) {
                            Toast.makeText(getApplicationContext(), label + getResources().getString(R.string.isrequired), Toast.LENGTH_SHORT).show();
                            imageData = null;
                            customValues = null;
                            return;
                        }
                        object.put("value", "");
                    } else {
                        // A value containing "path=" is sent as given and not queued. Other values
                        // are local files: their upload URL is sent, and their path goes to
                        // imageData.
                        if (issuePrefs.getString(fieldid + "path1", "nodata").indexOf("path=") > -1) {
                            String doc = issuePrefs.getString(fieldid + "path1", "nodata").replace(" ", "");
                            arr.put(doc);
                        } else {
                            File file = new File(issuePrefs.getString(fieldid + "path1", "").replace(" ", ""));

                            arr.put(global.getImageUploadUrl(file.getName()));
                            imageData.add(issuePrefs.getString(fieldid + "path1", ""));
                        }

                        // Only pictures read the second and third paths; signatures have one.
                        if (type.matches("picture")) {

                            if (!issuePrefs.getString(fieldid + "path2", "no").matches("no")) {

                                File file = new File(issuePrefs.getString(fieldid + "path2", "").replace(" ", ""));

                                arr.put(global.getImageUploadUrl(file.getName()));
                                imageData.add(issuePrefs.getString(fieldid + "path2", ""));
                            }


                            if (!issuePrefs.getString(fieldid + "path3", "no").matches("no")) {

                                File file = new File(issuePrefs.getString(fieldid + "path3", "").replace(" ", ""));

                                arr.put(global.getImageUploadUrl(file.getName()));
                                imageData.add(issuePrefs.getString(fieldid + "path3", ""));
                            }

                        }
                        object.put("value", arr);
                    }
                } else if (fieldid.matches("issueName")) {
                    object.put("value", tv_name.getText().toString());
                }
                else if (fieldid.matches("dueDate")) {
                    if (duedate == null) {
                        object.put("value", "");
                    } else {
                        object.put("value", duedate);
                    }
                }
                else {
                    // Other fields read their draft value by field id; "noValue" means unset.
                    String valueSelected = this.issuePrefs.getString(fieldid, "noValue");
                    if (valueSelected.matches("noValue")) {
                        if (mainObject.toString().contains("required") && mainObject.optBoolean("required")) {
                            Toast.makeText(getApplicationContext(), label + getResources().getString(R.string.isrequired), Toast.LENGTH_SHORT).show();
                            imageData = null;
                            customValues = null;
                            View view = findViewById(i);
                            view.getParent().requestChildFocus(view, view);
                            return;
                        } else {
                            object.put("value", "");
                        }
                    } else {
                        // Date and datetime values are converted from their display formats to
                        // Global.svtimeFormat2 only when the given type id equals the issue type
                        // id.
                        if (reporttypeid.matches(global.getIssueTypeId())) {
                            if (type.matches("date")) {
                                object.put("value", Global.convertTimeFormat(this.issuePrefs.getString(fieldid, ""), Global.mobtimeFormat4, Global.svtimeFormat2));
                            } else if (type.matches("datetime")) {
                                object.put("value", Global.convertTimeFormat(this.issuePrefs.getString(fieldid, ""), Global.mobtimeFormat11, Global.svtimeFormat2));
                            } else {
                                object.put("value", this.issuePrefs.getString(fieldid, ""));
                            }
                        } else {
                            object.put("value", this.issuePrefs.getString(fieldid, ""));
                        }
                    }
                }
                valuesArr.put(object);
            }
           customValues = ""+valuesArr;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks Google Play services whether the location settings suit a default LocationRequest.
     * Satisfied settings start LocationTracker and clear isGpsOff. Settings that need a change set
     * isGpsOff. Settings that cannot be changed also store "0.0" coordinates. The client
     * disconnects as soon as the result arrives.
     */
    private void displayLocationSettingsRequest(final Activity activity) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();
        getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        LocationRequest locationRequest = LocationRequest.create();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                googleApiClient.disconnect();
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.i("Location", "All location settings are satisfied.");
                        LocationTracker tracker = new LocationTracker(NewIssue.this, NewIssue.this);
                        tracker.startLocating();
                        isGpsOff = false;
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i("Location", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                        isGpsOff = true;
                        break;

                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i("Location", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        SharedPreferences traking = getSharedPreferences("Traking", Context.MODE_PRIVATE);
                        traking.edit().putString("latitude", "0.0").commit();
                        traking.edit().putString("longitude", "0.0").commit();
                        isGpsOff = true;
                        break;
                }
            }

        });
    }


    @Override
    public void onLocationDetected(android.location.Location location) {

    }

    /**
     * Validates and inserts the issue row. The checks run in order: name, location, department,
     * then a due date when one is required; the first failure shows a toast and returns false. The
     * row carries the field values, coordinates, cell info, transaction id, assignee and site,
     * plus origin objects for flag, checklist and question launches. Any exception returns false.
     */
    public Boolean storeRecord(String customValues, String typeid, Activity act) {

        int mnc = 0;
        int mcc = 0;
        int cellid = 0;
        int lac = 0;


        if (tv_name.getText().toString().length() == 0) {
            Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.enterissuename), global.globalization("Issue")), Toast.LENGTH_SHORT).show();
            return false;
        } else if (locId == null) {

            Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.enterissuelocation), global.globalization("Issue")), Toast.LENGTH_SHORT).show();
            return false;
        } else if (departmentId == null) {
            Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.assignadept), global.globalization("department")), Toast.LENGTH_SHORT).show();
            return false;
        } else if (duedate == null && issuesettings.has("requiredDueDate") && issuesettings.optBoolean("requiredDueDate")) {
            Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.selectduedatew), global.globalization("Issue")), Toast.LENGTH_SHORT).show();
            return false;
        }
        try {
            // The coordinates stay "0.0" when location settings were not satisfied.
            String latitude = "0.0", longitude = "0.0";
            if (isGpsOff) {
                latitude = "0.0";
                longitude = "0.0";
            } else {
                latitude = "" + global.getLatitude();
                longitude = "" + global.getLongitude();
            }

            try {
                TelephonyManager manager = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
                // The operator string is MCC then MNC, so "310260" gives mcc 310 and mnc 260. A
                // failure here, such as no GSM cell location, leaves the values not yet read at 0,
                // and saving continues.
                String networkOperator = manager.getNetworkOperator();
                if (networkOperator != null) {
                    mcc = Integer.parseInt(networkOperator.substring(0, 3));
                    mnc = Integer.parseInt(networkOperator.substring(3));
                }
                GsmCellLocation Gloc = (GsmCellLocation) manager.getCellLocation();
                cellid = Gloc.getCid();
                lac = Gloc.getLac();
            } catch (Exception e) {
                e.printStackTrace();
            }

            HashMap<String, String> iparam = new HashMap<String, String>();

            // Submitted-checklist launches attach the report, schedule, type and question ids.
            // They also add a "Group Name" text value to customValues when the question has a
            // groupId.
            if (extras.containsKey("raiseIssueFromSubmittedChecklist") && extras.getString("raiseIssueFromSubmittedChecklist").equals("true")){
                JSONObject fromsubmittedchecklistObj = new JSONObject();
                fromsubmittedchecklistObj.put("reportId", extras.getString("reportIdFromReports"));
                fromsubmittedchecklistObj.put("scheduleId", extras.getString("scheduleIdFromReports"));
                fromsubmittedchecklistObj.put("reportTypeId", extras.getString("reporttypeId"));
                fromsubmittedchecklistObj.put("questionInfo", extras.getString("questionFromReports"));
                iparam.put("fromsubmittedchecklistobj", fromsubmittedchecklistObj.toString());

                JSONObject questionInfoObj = new JSONObject(extras.getString("questionFromReports"));
                if(questionInfoObj.optString("groupId") != null && !questionInfoObj.optString("groupId").equals("")){
                    try {
                        JSONObject groupObj = new JSONObject();
                        groupObj.put("_id","groupName");
                        groupObj.put("type","text");
                        groupObj.put("label","Group Name");
                        groupObj.put("value",questionInfoObj.optString("groupName"));

                        JSONArray customJsonArr = new JSONArray(customValues);
                        customJsonArr.put(groupObj);
                        customValues = ""+customJsonArr;
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

            }

            iparam.put("uid", issueUid);
            iparam.put("issuetypeid", typeid);
            iparam.put("departmentid", departmentId);
            iparam.put("locationcode", locId);
            iparam.put("customdata", customValues);
            iparam.put("time", Global.getCurrTimeFormat(Global.svtimeFormat2));

            // issue address
            iparam.put("reportlat", latitude);
            iparam.put("reportlng", longitude);
            iparam.put("lac", "" + lac);
            iparam.put("cid", "" + cellid);
            iparam.put("mcc", "" + mcc);
            iparam.put("mnc", "" + mnc);


            iparam.put("txnid", global.getTxnId());
            iparam.put("licenceid", licenceId);
            iparam.put("siteId", siteId);

            if(RAISEISSUEFROMFLAG){
                JSONObject flagobj = new JSONObject();
                flagobj.put("scheduleName",scheduleName);
                flagobj.put("checklistName",checklistName);
                flagobj.put("questionName",questionName);
                flagobj.put("reportTypeId",reportTypeIdFlagissue);
                flagobj.put("scheduleId",scheduleId);
                flagobj.put("parentReportId",parentReportId);
                flagobj.put("questionId",questionId);
                flagobj.put("originatedDeptId",originatedDeptId);
                iparam.put("flagobj", flagobj.toString());
            }

            // Question-based issues are marked manual and questionIssue; other issues send an
            // empty info object.
            if (extras.getString("questionIssueInfo") != null) {
                iparam.put("manual", "true");
                iparam.put("questionIssue", "true");
                iparam.put("questionIssueInfo", extras.getString("questionIssueInfo"));
            } else {
                iparam.put("manual", "false");
                iparam.put("questionIssue", "false");
                iparam.put("questionIssueInfo", (new JSONObject()).toString());
            }

            Global.trakdDB.insertIssueData(iparam);
            // Links the report field to this issue's uid.
            if (Global.reporttypeissueid != null && Global.reportfieldid != null) {
                if (reportPrefs != null) {
                    reportPrefs.edit().putString(Global.reportfieldid + "issueid", issueUid).commit();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Queues each collected file, skipping "nil" entries. Extensions containing png, jpg or jpeg
     * go to insertMedia; anything else goes to insertlargeMedia with a fixed msguid. One param map
     * is reused across entries, with mediafile overwritten each time.
     */
    public void storeImageData(ArrayList<String> imageData) {
        HashMap<String, String> param = new HashMap<String, String>();
        for (int i = 0; i < imageData.size(); i++) {
            if (!imageData.get(i).matches("nil")) {



                if (getMimeTypenew(imageData.get(i)).contains("png") || getMimeTypenew(imageData.get(i)).contains("jpg") || getMimeTypenew(imageData.get(i)).contains("jpeg") ) {
                    param.put("mediafile", imageData.get(i));
                    Global.trakdDB.insertMedia(param);
                } else {
                    param.put("mediafile", imageData.get(i));
                    param.put("msguid", "dumy");
                    Global.trakdDB.insertlargeMedia(param);
                }
            }
        }
    }

    /**
     * Posts a notification that opens Global's login intent in a new, cleared task. The fixed
     * notification id means a later call replaces the earlier notification instead of adding
     * another.
     */
    private void NotifyIssue(String header, String message) {
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent resultIntent = Global.startLoginActivityAccordingly(this);

        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 692, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(header)
                .setContentText(message)
                .setTicker(message)
                .setPriority(Notification.PRIORITY_MAX);

        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.notification_icon);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(getResources().getColor(R.color.myPrimaryColor));
            builder.setSmallIcon(R.drawable.notification_icon);
        }
        builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
        builder.setContentText(message);
        builder.setAutoCancel(true);
        // From API 26 a notification needs a channel; Global.getNotificationChannel sets it up.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Global.getNotificationChannel(notificationManager, builder);
        }
        notificationManager.notify(692, builder.build());
    }

    /**
     * Reports the app as foreground to Global on each resume, and as background on each pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Global.setAppStateForeground(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
    }

    // Shows the label followed by a red asterisk
    public void setRequiredText(String label, TextView textView) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(label);
        // start is taken after the label, so only the appended " *" is red; a label "Name" shows
        // as "Name *".
        int start = builder.length();
        builder.append(" *");
        int end = builder.length();
        builder.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
    }

}
