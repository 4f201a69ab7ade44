package com.velranex.trackd.Support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.HashMap;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.velranex.trackd.DataModels.draftmodel;
import com.velranex.trackd.DataModels.slotmodel;
import java.util.ArrayList;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;
import android.util.Log;
import android.database.DatabaseUtils;
import java.util.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.TimeZone;
import com.velranex.trackd.DataModels.schedulesecondlayermodel;
import com.velranex.trackd.DataModels.schedulefirstlayermodel;
import java.util.UUID;
import com.velranex.trackd.DataModels.DeptGroupData;
import com.velranex.trackd.DataModels.MultiSiteChecklistModel;
import android.content.ContentValues;
import android.net.Uri;
import com.velranex.trackd.DataModels.ChatModel;
import com.velranex.trackd.DataModels.multisitemodel;
import org.json.JSONException;
import com.velranex.trackd.DataModels.Groupmodel;
import com.velranex.trackd.Notifications.notificationsmodel;
import com.velranex.trackd.Documents.filesmodel;
import com.velranex.trackd.Documents.sectionsmodel;
import java.util.Iterator;
import com.velranex.trackd.Messaging.responsemodel;
import com.velranex.trackd.Messaging.messagemodel;
import java.util.List;
import com.velranex.trackd.DataModels.Peoplemodel;
import com.velranex.trackd.Realm.RealmModules.UsersRealm;
import com.velranex.trackd.DataModels.Schedule;
import java.io.File;

public class TrakdDB extends SQLiteOpenHelper {

    // Database Name
    private static final String DATABASE_NAME = "trackdDB.db";

    // Database Version
    private static final int DATABASE_VERSION = 105;
    /**
     * Created once by getInstance and kept until the process ends.
     */
    private static TrakdDB sInstance;
    HashMap<String, String> monthsequivalents;
    /**
     * Colour counter for getMessages. It is a field, not a local, so the cycle carries on across
     * calls on the same instance. Starting at 1, the listed rows get 1, 2, 3, 0, 1, and so on.
     */
    int count = 1;
    Context mcontext;

    /**
     * Building the helper neither opens nor creates the file. That happens on the first
     * getReadableDatabase or getWritableDatabase call. When reached through getInstance, the
     * context stored here is the application context.
     */
    public TrakdDB(Context appcontext) {
        super(appcontext, DATABASE_NAME, null, DATABASE_VERSION);
        mcontext = appcontext;
    }

    /**
     * synchronized so that two threads calling at once cannot build two helpers. A single helper
     * shares one connection, which keeps separate helpers from hitting lock errors while writing
     * the same file. The instance then holds the application context for the life of the process.
     */
    public static synchronized TrakdDB getInstance(Context context) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            sInstance = new TrakdDB(context.getApplicationContext());
        }
        return sInstance;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // No table here has a primary key or unique column. Inserting the same row twice keeps
        // both copies, and each row is told apart only by SQLite's hidden rowid. Numbers kept in
        // TEXT columns compare as strings, so "9.5" sorts after "10.2" unless the query casts
        // them.
        String CREATE_USER_TRAKD_DB_TABLE = "CREATE TABLE userTrackDb (uid TEXT,logTime TEXT,"
                + "lat TEXT, long TEXT, accuracy TEXT , batteryLevel TEXT, gpsstatus TEXT, lac TEXT, cid TEXT, speed TEXT," +
                "gprsstatus TEXT,mcc TEXT,mnc TEXT,locTime TEXT,gpsStuck TEXT,txnid TEXT)";

        String CREATE_REPORT_DB_TABLE = "CREATE TABLE reportDb "
                + "(uid TEXT,reporttypeid TEXT,locationcode TEXT,customdata TEXT,time TEXT,reportlat TEXT,reportlng TEXT," +
                "lac TEXT,cid Text,mcc TEXT,mnc TEXT,txnid TEXT" +
                ",scheduleId TEXT" +
                ",slotId TEXT" +
                ",departmentId TEXT,starttime TEXT,scheduledOn TEXT" +
                ",siteId TEXT,userId TEXT,reportId TEXT,status TEXT,temptime TEXT" +
                ",timeinms TEXT,metadata TEXT)";

        String CREATE_MEDIA_TABLE = "CREATE TABLE media "
                + "(mediafile TEXT,medianame TEXT,metadata TEXT,blankimagevalue TEXT,schedule TEXT,checklist text,department TEXT,site TEXT,time TEXT,status TEXT)";

        String CREATE_COMMENT_TABLE = "CREATE TABLE commentDb"
                + "(uid TEXT,apikey TEXT,reportid TEXT,comment TEXT,txnid TEXT)";

        String CREATE_REFERENCE_IMAGE_TABLE = "CREATE TABLE RefImage"
                + "(url TEXT,file TEXT)";

        String CREATE_ISSUE_COMMENT_TABLE = "CREATE TABLE issueComment"
                + "(uid TEXT,issueid TEXT,comment TEXT,type TEXT,txnid TEXT,isTicket TEXT)";

        String CREATE_ISSUE_DB = "CREATE TABLE issue "
                + "(uid TEXT,issuetypeid TEXT,departmentid TEXT,locationcode TEXT,customdata TEXT,time TEXT,reportlat TEXT,reportlng TEXT," +
                "lac TEXT,cid Text,mcc TEXT,mnc TEXT,txnid TEXT,licenceid TEXT,siteId TEXT,flagobj TEXT,manual TEXT," +
                "questionIssue TEXT,questionIssueInfo TEXT,fromsubmittedchecklistobj TEXT)";

        // Locations table
        String CREATE_LOCATIONS_TABLE = "CREATE TABLE locations"
                + "(locid TEXT,locname TEXT,loccode TEXT,cordinates TEXT,address TEXT,area TEXT,city TEXT,unitname TEXT,incharge TEXT,siteid TEXT,isdisabled TEXT,locobject TEXT,customfielddetails TEXT)";

        // Departments table
        String CREATE_DEPARTMENTS_TABLE = "CREATE TABLE departments"
                + "(deptid TEXT,deptname TEXT,isComp TEXT,genDept INTEGER,enabled TEXT)";

        String CREATE_ISSUE_READ_TABLE = "CREATE TABLE issueRead"
                + "(uid TEXT,issueid TEXT,txnid TEXT)";

        String CREATE_ISSUE_NOTIFY_TABLE = "CREATE TABLE issueNotify"
                + "(issueid TEXT,msg TEXT,txnid TEXT)";

        String CREATE_SHIFT_TABLE = "CREATE TABLE shiftRecord "
                + "(uid TEXT,shiftId TEXT,locId TEXT,time TEXT,lat TEXT,lng TEXT" +
                ", lac TEXT, cid TEXT,mcc TEXT,mnc TEXT,logType TEXT,txnid TEXT)";

        String CREATE_TOTAL_SHIFTS_TABLE = "CREATE TABLE totalShifts"
                + "(date TEXT)";

        String CREATE_SCHEDULES_TABLE = "CREATE TABLE schedules"
                + "(id TEXT,slotId TEXT,notifyId TEXT)";

        String CREATE_ISSUE_LIST_TABLE = "CREATE TABLE issueList"
                + "(id TEXT,issueName TEXT,duedate TEXT,deptid TEXT,deptname TEXT,assignedid TEXT," +
                "assignname TEXT,raisedid TEXT,raisedname TEXT,status TEXT)";

        //Table to store issue notifications
        String CREATE_ISSUE_NOTIFICATIONS_TABLE = "CREATE TABLE issueNotfications"
                + "(notificationId TEXT,issueId TEXT)";

        String CREATE_SITES_TABLE = "CREATE TABLE sites"
                + "(siteid TEXT,name TEXT,enableBeat TEXT,enableGps TEXT,enableSms TEXT,location TEXT,siterefid TEXT)";

        // Table to store schedule templates
        String CREATE_SCHEDULES_TABLE_TABLE = "CREATE TABLE schedulestable"
                + "(scheduleid TEXT,scheduletype TEXT,department TEXT,siteid TEXT,reportTypeId TEXT," +
                "scheduleobj TEXT,locations TEXT)";

        // Table to store users
        String CREATE_USERS_TABLE = "CREATE TABLE users"
                + "(userid TEXT,siteid TEXT,name TEXT,permissions TEXT,departments TEXT,access TEXT," +
                "viewerdepartments TEXT,vieweraccess TEXT,isuserfielduser TEXT)";

        // Table to store current user
        String CREATE_CURRENT_USER_TABLE = "CREATE TABLE currentuser"
                + "(userid TEXT,siteid TEXT,permissions TEXT,name TEXT,alldeptaccess TEXT, departments TEXT," +
                "alldeptaccessviewer TEXT, departmentsviewer TEXT,combinedDepts TEXT,siteAdminDepartments TEXT,alldeptsiteadmin)";

        // Table to store report Types and Templates
        String CREATE_REPORT_TYPES_TABLE = "CREATE TABLE reporttypes"
                + "(id TEXT,name TEXT,isDisabled TEXT,review TEXT,customValues TEXT,fieldGroups TEXT," +
                " reportobj TEXT)";

        //Table to store messages
        String CREATE_MESSAGES_TABLE = "CREATE TABLE messages"
                + "(id INTEGER,message_id TEXT,expiry TEXT,createdby TEXT,archived TEXT,department TEXT,sites TEXT,time TEXT," +
                "offline TEXT,uid TEXT,label TEXT,type TEXT,attachment TEXT,attachmentreq TEXT,qvalues TEXT,timeinms TEXT,answertype TEXT," +
                "users TEXT" + ",question TEXT" + ",percentage TEXT" + ",fraction TEXT" + ",updatedtime TEXT" + ",responsePrivate TEXT" +
                ",createdtime TEXT,attachmentfiletype TEXT,ccusers TEXT,groupid TEXT,receiverId TEXT,refid TEXT)";

        // Here, as in messages and responses, id is INTEGER but not INTEGER PRIMARY KEY. SQLite
        // never assigns it, so it stays null unless the insert supplies it.
        String CREATE_MESSAGES_USERS_TABLE = "CREATE TABLE messagesUsers"
                + "(id INTEGER,messageid TEXT,userid TEXT,answered TEXT,read TEXT,delivered TEXT,time TEXT,sync TEXT)";

        String CREATE_MESSAGES_RESPONSES_TABLE = "CREATE TABLE responses "
                + "(id INTEGER ,messageid TEXT,response_id TEXT,response TEXT,userid TEXT,siteId TEXT,TYPE TEXT" +
                ",time TEXT,status TEXT" +
                ",commentTime TEXT,actualtime TEXT,uid TEXT, offlineUri TEXT" +
                ",responseLog TEXT" +
                ",synctime TEXT,responsePrivate TEXT" +
                ",deleteSync TEXT" +
                ",deletedTime TEXT,isDeleted TEXT" +
                ",checklistData TEXT" +
                ")";

        //Table to store large media files
        String CREATE_LARGE_MEDIA_TABLE = "CREATE TABLE largemedia "
                + "(mediafile TEXT,msguid TEXT,medianame TEXT)";

        //Table to store if any new message is to be notified
        String MESSAGE_NOTIFY_TABLE = "CREATE TABLE messageNotify "
                + "(messageid TEXT,msg TEXT)";

        String WORD_OPTIONS_TABLE = "CREATE TABLE wordOptions"
                + "(key TEXT,value TEXT,lang TEXT)";

        String SECTIONS_TABLE = "CREATE TABLE sections"
                + "(id TEXT,name TEXT,createddate TEXT,datems TEXT)";

        String FILES_TABLE = "CREATE TABLE files" + "(id TEXT,sectionid TEXT,file TEXT,createdon TEXT,lastupdated TEXT)";

        // position defaults to 0, so groups inserted without it all tie at 0, and their order
        // among themselves under ORDER BY position is not fixed.
        String SITE_GROUP_TABLE = "CREATE TABLE sitegroups" + "(id TEXT,name TEXT,sitelist TEXT,position INTEGER DEFAULT 0)";

        // Same first fifteen columns as issue, without flagobj, manual, questionIssue,
        // questionIssueInfo and fromsubmittedchecklistobj.
        String CREATE_TICKET_TABLE = "CREATE TABLE ticket "
                + "(uid TEXT,issuetypeid TEXT,departmentid TEXT,locationcode TEXT,customdata TEXT,time TEXT,reportlat TEXT,reportlng TEXT," +
                "lac TEXT,cid Text,mcc TEXT,mnc TEXT,txnid TEXT,licenceid TEXT,siteId TEXT)";

        String CREATE_SERVERREPORTS_SUBMITTEDTABLE = "CREATE TABLE serverreportssubmittedtable"
                + "(uid TEXT,scheduleid TEXT,reporttypeid TEXT,slotid TEXT,locationid TEXT,locationcode TEXT," +
                "submitteddate TEXT," +
                "reportobject TEXT," +
                "scheduledon TEXT,siteid TEXT,formattedid TEXT,commentscount INTEGER,flagscount INTEGER," +
                "reviewed TEXT,ischecked TEXT,reportedbyme TEXT,ismonthlyanytime TEXT,isweeklyanytime TEXT)";

        String CREATE_NOTIFICATIONS_UPDATED_TABLE = "CREATE TABLE notifications"
                + "(type TEXT,title TEXT,descrp TEXT,siteid TEXT,timeinms TEXT,isTicketIssue TEXT,isnew TEXT,messageobject TEXT,messagetype TEXT,issueid TEXT,sectionid TEXT,sectionname TEXT)";

        // Holds exactly the first nine columns of serverreportssubmittedtable, in the same order.
        String CREATE_SERVERREPORTS_SUBMITTED_SCHEDULETABLE = "CREATE TABLE SchDashreportssubmittedtable"
                + "(uid TEXT,scheduleid TEXT,reporttypeid TEXT,slotid TEXT,locationid TEXT,locationcode TEXT," +
                "submitteddate TEXT," +
                "reportobject TEXT," +
                "scheduledon TEXT)";

        String CREATE_CHATGROUP_TABLE = "CREATE TABLE CreateGroup"
                + "(uid TEXT,groupid TEXT, createdby TEXT," +
                "groupname TEXT," +
                "createdon TEXT," +
                "usersarray TEXT," +
                "status TEXT," +
                "isgroup TEXT," +
                "lastresponse TEXT," +
                "timeinmaupdated TEXT," +
                "timeinmscreated TEXT," +
                "receiverid TEXT," +
                "groupidindividual TEXT)";

        String CREATE_CHATS_TABLE = "CREATE TABLE chats "
                + "(uid TEXT ,chatid TEXT," +
                "response TEXT,receiverid TEXT" +
                ",senderuserid TEXT,TYPE TEXT" +
                ",time TEXT,status TEXT" +
                ",commentTime TEXT,timeinms TEXT" +
                ", offlineUri TEXT" +
                ",synctime TEXT,responsePrivate TEXT" +
                ",deleteSync TEXT" +
                ",deletedTime TEXT,isDeleted TEXT" +
                ",isgroup TEXT" +
                ",groupid TEXT" +
                ",logType TEXT)";

        String CREATE_HOLIDAY_TABLE = "CREATE TABLE holidayset "
                + "(setid TEXT,date TEXT)";

        String CREATE_MULTISITE_TABLE = "CREATE TABLE multisitedata "
                + "(siteid TEXT ,totalToday TEXT,totalScheduleSubmitted TEXT,totalMissed TEXT," +
                "totalPending TEXT,totalFlagRaised TEXT,totalIssueOpened TEXT,totalReviewPending TEXT, " +
                "totalsubmittedlate TEXT,totaladhoc TEXT,totalPendingWorkflowCount TEXT)";

        // The DEFAULT values apply only when an insert omits the column, so a row saved without
        // specific dates reads 0 in the three BIGINT fields. BIGINT takes INTEGER affinity and
        // compares numerically, unlike the TEXT time columns.
        String CREATE_SLOTS_TABLE = "CREATE TABLE slots"
                + "(id TEXT,scheduleid TEXT,slotid TEXT" +
                " ,locationid TEXT,slottimeinms TEXT,slottype TEXT,scheduletype TEXT,scheduleplan TEXT," +
                "skipmonths TEXT,schedulename TEXT," +
                "department TEXT,createdon TEXT," +
                "createdoninms TEXT,isdeteled TEXT," +
                "recordLocation TEXT,holidayset TEXT,reopen TEXT,siteid TEXT," +
                "reporttypeid TEXT,day TEXT,week TEXT,date TEXT,sloton TEXT," +
                "reviewreport TEXT,timeinseconds BIGINT,holidays TEXT," +
                "deletedoninms TEXT,holidaysetdays TEXT,tag TEXT,nextslotseconds TEXT,reportname TEXT,locationcount TEXT" +
                ",expiryspecificdate BIGINT DEFAULT 0" + ",slotspecificdatems BIGINT DEFAULT 0" + ",slotspecficStart BIGINT DEFAULT 0 " + ",dailyexpirytime TEXT DEFAULT null)";

        String CREATE_REPORTSTABLE_REPORTS = "CREATE TABLE reportstable"
                + "(id TEXT,scheduleid TEXT,reporttypeid TEXT"
                + ",slotid TEXT" +
                ",locationid TEXT,locationcode TEXT," +
                "submitteddate TEXT," +
                "reportobject TEXT," +
                "scheduledon TEXT,siteid TEXT,formattedid TEXT,commentscount INTEGER,flagscount INTEGER," +
                "reviewed TEXT,ischecked TEXT,reportedbyme TEXT,ismonthlyanytime TEXT,isweeklyanytime TEXT" +
                ",status TEXT" +
                ",uid TEXT,customdata TEXT,time TEXT,reportlat TEXT," +
                "reportlng TEXT" +
                ",lac TEXT,cid Text,mcc TEXT,mnc TEXT,txnid TEXT" +
                ",departmentId TEXT,starttime TEXT,userId TEXT" +
                " ,temptime TEXT" +
                ",timeinms TEXT" +
                ",metadata TEXT " +
                ",scheduledonsync TEXT" +
                ",scheduledonRev TEXT" +
                ",reviewmandatory TEXT" +
                ",weekOfMonth TEXT"
                + ",submittedlate TEXT"
                + ",calctimetaken TEXT"
                + ",geoFencing TEXT"
                + ",expirytimesec BIGINT" +
                ",scheduleType TEXT" +
                ",resolvedflagscount INTEGER" +
                ",documentId TEXT" +
                ",attemptId TEXT)";

        // NUMERIC affinity stores timeinms as a number when the value looks like one, so it sorts
        // numerically, unlike the TEXT timeinms columns in other tables.
        String CREATE_DRAFTLIST_TABLE = "CREATE TABLE draftlist " + "(deptid TEXT,checklistname TEXT,refid TEXT,time TEXT,user TEXT,scheduleid TEXT,siteid TEXT,draftobj TEXT,timeinms NUMERIC)";

        // Same columns as reportstable minus submittedlate, expirytimesec, scheduleType,
        // resolvedflagscount, documentId and attemptId. A row copied from reportstable into this
        // table has to leave those out, or the insert fails on the unknown column.
        String CREATE_DRAFT_REPORTSTABLE_REPORTS = "CREATE TABLE draftsreportstable"
                + "(id TEXT,scheduleid TEXT,reporttypeid TEXT"
                + ",slotid TEXT" +
                ",locationid TEXT,locationcode TEXT," +
                "submitteddate TEXT," +
                "reportobject TEXT," +
                "scheduledon TEXT,siteid TEXT,formattedid TEXT,commentscount INTEGER,flagscount INTEGER," +
                "reviewed TEXT,ischecked TEXT,reportedbyme TEXT,ismonthlyanytime TEXT,isweeklyanytime TEXT" +
                ",status TEXT" +
                ",uid TEXT,customdata TEXT,time TEXT,reportlat TEXT," +
                "reportlng TEXT" +
                ",lac TEXT,cid Text,mcc TEXT,mnc TEXT,txnid TEXT" +
                ",departmentId TEXT,starttime TEXT,userId TEXT" +
                " ,temptime TEXT" +
                ",timeinms TEXT" +
                ",metadata TEXT " +
                ",scheduledonsync TEXT" +
                ",scheduledonRev TEXT" +
                ",reviewmandatory TEXT" +
                ",weekOfMonth TEXT"
                + ",calctimetaken TEXT"
                + ",geoFencing TEXT)";

        // Same counters as multisitedata except totalPendingWorkflowCount, grouped by department
        // with the sites listed in sitesarray.
        String CREATE_NODE_SITEDATA_TABLE = "CREATE TABLE multisiteDeptdata"
                + "(departmentId TEXT,deptname TEXT,sitesarray TEXT " +
                ",totalToday TEXT," +
                "totalScheduleSubmitted TEXT," +
                "totalMissed TEXT," +
                "totalPending TEXT,totalFlagRaised TEXT,totalIssueOpened TEXT," +
                "totalReviewPending TEXT, " +
                "totalsubmittedlate TEXT," +
                "totaladhoc TEXT " +
                ")";

        String CREATE_VIDEOS_TABLE = "CREATE TABLE videosdb "
                + "(mediafile TEXT,coloumalpha TEXT,medianame TEXT)";

        String CREATE_WORKFLOW_TABLE = "CREATE TABLE workflow" + "(_id TEXT,sites TEXT,workflowname TEXT,description TEXT,steps TEXT,completeworkflow TEXT)";

        // Same layout as multisiteDeptdata but grouped by checklist, and without totalIssueOpened.
        String CREATE_MULTISITE_CHECKLISTDATA_TABLE = "CREATE TABLE multisitechecklistdata"
                + "(checklistId TEXT,checklistName TEXT,sitesarray TEXT " +
                ",totalToday TEXT," +
                "totalScheduleSubmitted TEXT," +
                "totalMissed TEXT," +
                "totalPending TEXT,totalFlagRaised TEXT," +
                "totalReviewPending TEXT, " +
                "totalsubmittedlate TEXT," +
                "totaladhoc TEXT " +
                ")";

        String CREATE_ATTENDANCE_TABLE = "CREATE TABLE attendancedata" + "(name TEXT, description TEXT," +
                "siteIds TEXT, siteGroupIds TEXT, departmentIds TEXT, usertagIds TEXT,  holidaySet TEXT, holidays TEXT, holidaySetDays TEXT ," +
                "recordLocation TEXT, restrictLocation TEXT, attendanceMandatory TEXT, createdOn TEXT, createdOnDefaultTZ TEXT, isDeleted TEXT, deletedOn TEXT, " +
                "deletedOnDefaultTZ TEXT, settingsCheckInTime TEXT, settingsCheckOutTime TEXT,settingsCheckIn TEXT," +
                "settingsCheckOut TEXT, reportsCheckin TEXT, reportsCheckOut TEXT, settingsObj TEXT, reportsObj TEXT, " +
                "checkInReportId TEXT, checkOutReportId TEXT, settingsCheckInTimeInSec TEXT, settingsCheckOutTimeInSec TEXT," +
                " attendenceScheduleId TEXT)";

        String ATTENDANCE_NOTIFICATIONS_TABLE = "CREATE TABLE attendancenotification"
                + "(id TEXT,notifyId TEXT)";

        // The tables declare no foreign keys, so the creation order carries no dependency. A plain
        // CREATE TABLE throws if the name already exists, which cannot happen on the fresh file
        // onCreate gets.
        db.execSQL(CREATE_USER_TRAKD_DB_TABLE);
        db.execSQL(CREATE_REPORT_DB_TABLE);
        db.execSQL(CREATE_MEDIA_TABLE);
        db.execSQL(CREATE_COMMENT_TABLE);
        db.execSQL(CREATE_REFERENCE_IMAGE_TABLE);

        db.execSQL(CREATE_ISSUE_COMMENT_TABLE);
        db.execSQL(CREATE_ISSUE_DB);
        db.execSQL(CREATE_LOCATIONS_TABLE);
        db.execSQL(CREATE_DEPARTMENTS_TABLE);
        db.execSQL(CREATE_ISSUE_READ_TABLE);
        db.execSQL(CREATE_ISSUE_NOTIFY_TABLE);
        db.execSQL(CREATE_SHIFT_TABLE);
        db.execSQL(CREATE_TOTAL_SHIFTS_TABLE);
        db.execSQL(CREATE_SCHEDULES_TABLE);
        db.execSQL(CREATE_ISSUE_LIST_TABLE);
        db.execSQL(CREATE_ISSUE_NOTIFICATIONS_TABLE);
        db.execSQL(CREATE_SITES_TABLE);
        db.execSQL(CREATE_SCHEDULES_TABLE_TABLE);
        db.execSQL(CREATE_USERS_TABLE);
        db.execSQL(CREATE_CURRENT_USER_TABLE);
        db.execSQL(CREATE_REPORT_TYPES_TABLE);
        db.execSQL(CREATE_MESSAGES_TABLE);
        db.execSQL(CREATE_MESSAGES_USERS_TABLE);
        db.execSQL(CREATE_MESSAGES_RESPONSES_TABLE);
        db.execSQL(CREATE_LARGE_MEDIA_TABLE);
        db.execSQL(MESSAGE_NOTIFY_TABLE);
        db.execSQL(WORD_OPTIONS_TABLE);
        db.execSQL(SECTIONS_TABLE);
        db.execSQL(FILES_TABLE);
        db.execSQL(SITE_GROUP_TABLE);
        db.execSQL(CREATE_TICKET_TABLE);
        db.execSQL(CREATE_SERVERREPORTS_SUBMITTEDTABLE);
        db.execSQL(CREATE_NOTIFICATIONS_UPDATED_TABLE);
        db.execSQL(CREATE_SERVERREPORTS_SUBMITTED_SCHEDULETABLE);
        db.execSQL(CREATE_CHATGROUP_TABLE);
        db.execSQL(CREATE_CHATS_TABLE);
        db.execSQL(CREATE_HOLIDAY_TABLE);
        db.execSQL(CREATE_MULTISITE_TABLE);
        db.execSQL(CREATE_SLOTS_TABLE);
        db.execSQL(CREATE_REPORTSTABLE_REPORTS);
        db.execSQL(CREATE_DRAFTLIST_TABLE);
        db.execSQL(CREATE_DRAFT_REPORTSTABLE_REPORTS);
        db.execSQL(CREATE_NODE_SITEDATA_TABLE);
        db.execSQL(CREATE_VIDEOS_TABLE);
        db.execSQL(CREATE_WORKFLOW_TABLE);
        db.execSQL(CREATE_MULTISITE_CHECKLISTDATA_TABLE);
        db.execSQL(CREATE_ATTENDANCE_TABLE);
        db.execSQL(ATTENDANCE_NOTIFICATIONS_TABLE);
    }

    /**
     * updateDbQueries is the last migration: it brings a version 104 database to this version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < DATABASE_VERSION) {
            updateDbQueries(db);
        }
    }

    /**
     * SQLiteOpenHelper over the app's local tables. Most methods are synchronized on this helper, and
     * most catch and log errors, returning a default (false, 0, "0", "yes" or an empty model) instead
     * of throwing.
     */

    /**
     * execSQL throws if a table already exists or a column is already present. Nothing here
     * catches that, so a failure stops every later statement. These must run once, in this order,
     * against a database that lacks them all.
     */
    public void updateDbQueries(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE attendancedata(name TEXT, description TEXT,siteIds TEXT, siteGroupIds TEXT, departmentIds TEXT, usertagIds TEXT,  holidaySet TEXT, holidays TEXT, holidaySetDays TEXT ,recordLocation TEXT, restrictLocation TEXT, attendanceMandatory TEXT, createdOn TEXT, createdOnDefaultTZ TEXT, isDeleted TEXT, deletedOn TEXT, deletedOnDefaultTZ TEXT, settingsCheckInTime TEXT, settingsCheckOutTime TEXT,settingsCheckIn TEXT,settingsCheckOut TEXT, reportsCheckin TEXT, reportsCheckOut TEXT, settingsObj TEXT, reportsObj TEXT, checkInReportId TEXT, checkOutReportId TEXT, settingsCheckInTimeInSec TEXT, settingsCheckOutTimeInSec TEXT, attendenceScheduleId TEXT)");
        db.execSQL("ALTER TABLE reportstable ADD COLUMN resolvedflagscount INTEGER");
        db.execSQL("CREATE TABLE multisitechecklistdata(checklistId TEXT,checklistName TEXT,sitesarray TEXT ,totalToday TEXT,totalScheduleSubmitted TEXT,totalMissed TEXT,totalPending TEXT,totalFlagRaised TEXT,totalReviewPending TEXT, totalsubmittedlate TEXT,totaladhoc TEXT )");
        db.execSQL("CREATE TABLE attendancenotification(id TEXT,notifyId TEXT)");
        db.execSQL("ALTER TABLE departments ADD COLUMN enabled TEXT");
        db.execSQL("ALTER TABLE responses ADD COLUMN checklistData TEXT");
        db.execSQL("ALTER TABLE issue ADD COLUMN fromsubmittedchecklistobj TEXT");
        db.execSQL("ALTER TABLE reportstable ADD COLUMN  documentId TEXT");
        db.execSQL("ALTER TABLE reportstable ADD COLUMN  attemptId TEXT");


    }

    /**
     * Removes every draft regardless of department. Always returns "yes", even if the delete
     * failed.
     */
    public String deleteDrafts() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String query="DELETE from draftlist ";
            db.execSQL(query);
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }
        return "yes";
    }

    /**
     * Returns true only when some currentuser row's permissions value equals data exactly.
     */
    public synchronized boolean CheckifUserIssuer(String data)
    {
        String selectquery = "SELECT * FROM currentuser where permissions = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        boolean ispresent=false;
        try
        {
            Cursor cursor = db.rawQuery(selectquery, new String[]{data});
            if (cursor.moveToFirst()) {
                ispresent=true;
            }
            if (cursor != null)
                cursor.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return ispresent;

    }
    public synchronized boolean CheckifDraftsaved(String id)
    {
        String selectquery = "SELECT * FROM draftlist where refid = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        boolean ispresent=false;
        try
        {
            Cursor cursor = db.rawQuery(selectquery, new String[]{id});
            if (cursor.moveToFirst()) {
                ispresent=true;
            }
            if (cursor != null)
                cursor.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return ispresent;

    }
    public synchronized void insertDraft(JSONArray response)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        // All drafts go into a single transaction. An element that throws is logged and skipped,
        // and the rest are still committed.
        SQLiteStatement stmt = db.compileStatement("INSERT INTO draftlist (deptid," +
                "checklistname," +
                "refid," +
                "time," +
                "user," +
                "scheduleid," +
                "siteid," +
                "draftobj," +
                "timeinms " +
                ") VALUES (?,?,?,?,?,?,?,?,?)");
        for (int i = 0; i < response.length(); i++) {
            JSONObject data = response.optJSONObject(i);

            try {
                stmt.bindString(1, data.optString("departmentId"));
                // The checklist name is the "name" field of the stored schedule's scheduleobj
                // JSON. If that lookup or parse fails, the whole draft is skipped.
                stmt.bindString(2, new JSONObject(getschedulebyId(data.optString("scheduleId")).get("scheduleobj")).optString("name"));
                stmt.bindString(3, data.optString("reportRefId"));
                // The time is kept twice: as display text in column 4 and as milliseconds in
                // timeinms, which the list queries sort by.
                stmt.bindString(4, Global.convertTimeFormat(data.optString("time"),Global.svtimeFormat1,Global.mobtimeFormat77));
                stmt.bindString(5, data.optString("userId"));
                stmt.bindString(6,data.optString("scheduleId") );
                stmt.bindString(7, data.optString("siteId"));
                stmt.bindString(8, data+"");
                stmt.bindString(9, Global.getTimeinMilliseconds(data.optString("time"),Global.svtimeFormat1));
                stmt.execute();
                // Clearing after each row stops one draft's values from carrying into the next.
                stmt.clearBindings();
            } catch (Exception e) {
                e.printStackTrace();

            }

        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }
    public synchronized draftmodel getDraftsbyrefid(String reportid)
    {
        String selectQuery="SELECT  * from draftlist where refid =?";
        draftmodel data= new draftmodel();
        SQLiteDatabase db = this.getReadableDatabase();

        try
        {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{reportid});
            if (cursor.moveToFirst()) {
                // Each matching row overwrites the same object, so the last row wins. With no
                // match, an empty draftmodel is returned, never null.
                do {
                    // The column indexes assume draftlist stores its columns in the order
                    // insertDraft names them: 0 deptid, 1 checklistname, 2 refid, 3 time, 4 user,
                    // 5 scheduleid, 6 siteid, 7 draftobj.
                    data. setDepartmentid(cursor.getString(0));
                    data.setChecklistname(cursor.getString(1));
                    data.setRefid(cursor.getString(2));
                    data.setTime(cursor.getString(3));
                    data.setUserid(cursor.getString(4));
                    data.setDraftobj(cursor.getString(7));


                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return data;
    }

    public synchronized ArrayList<draftmodel> getDraftslist(Set<String> deptids)
    {
        // One placeholder is added per department id, so three ids give "?,?,?". The same set is
        // passed as the arguments, so the placeholder count and the argument count always agree.
        // An empty set gives "IN ()", which SQLite treats as matching nothing.
        StringBuilder deptidss = new StringBuilder();
        String deliminator = ""; // start with empty so we don't prepend ","
        for(String deptid : deptids)
        {
            deptidss.append(deliminator);
            deptidss.append("?");
            deliminator = ",";
        }
        String deptidsssss=""+deptidss;
        String selectQuery="SELECT  * from draftlist where deptid IN ("+deptidsssss+")"
                +" ORDER BY  timeinms DESC";
        draftmodel data;
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<draftmodel> itemlist= new ArrayList<>();

        try
        {
            Cursor cursor = db.rawQuery(selectQuery, deptids.toArray(new String[0]));
            if (cursor.moveToFirst()) {
                do {
                     data= new draftmodel();
                     data. setDepartmentid(cursor.getString(0));
                    data.setChecklistname(cursor.getString(1));
                    data.setRefid(cursor.getString(2));
                    data.setTime(cursor.getString(3));
                    data.setUserid(cursor.getString(4));
                    data.setDraftobj(cursor.getString(7));
                    itemlist.add(data);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return itemlist;
    }

    public synchronized draftmodel getDraftbyId(String draftid)
    {
        // With a single placeholder, IN (?) behaves the same as refid = ?.
        String selectquery="SELECT  * from draftlist where refid IN (?) ";
        SQLiteDatabase db = this.getReadableDatabase();
        draftmodel data= new draftmodel();
        try
        {
            Cursor cursor = db.rawQuery(selectquery, new String[]{draftid});
            if (cursor.moveToFirst()) {
                do {
                    data. setDepartmentid(cursor.getString(0));
                    data.setChecklistname(cursor.getString(1));
                    data.setRefid(cursor.getString(2));
                    data.setTime(cursor.getString(3));
                    data.setUserid(cursor.getString(4));
                    data.setDraftobj(cursor.getString(7));


                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }
        return data;
    }

    public synchronized ArrayList<slotmodel> getDraftslistDashboard(Set<String> deptids) {
        StringBuilder deptidss = new StringBuilder();
        String deliminator = ""; // start with empty so we don't prepend ","
        for (String deptid : deptids) {
            deptidss.append(deliminator);
            deptidss.append("?");
            deliminator = ",";
        }
        String deptidsssss = "" + deptidss;
        String selectQuery = "SELECT  * from draftlist where deptid IN (" + deptidsssss + ")"
                + " ORDER BY  timeinms DESC";
        slotmodel data;
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<slotmodel> itemlist = new ArrayList<>();

        try {
            Cursor cursor = db.rawQuery(selectQuery, deptids.toArray(new String[0]));
            if (cursor.moveToFirst()) {
                do {
                    data = new slotmodel();
                    data.setRowtype("draft");
                    data.setDepartment(cursor.getString(0));
                    data.setReportname(cursor.getString(1));
                    data.setRefidfordraft(cursor.getString(2));
                    data.setTimeinseconds(cursor.getString(3));
                    data.setUseriddraft(cursor.getString(4));
                    data.setScheduleid(cursor.getString(5));
                    // If any row's draftobj fails to parse as JSON, the loop stops, and only the
                    // rows added before it are returned.
                    data.setDraftobj(new JSONObject((cursor.getString(7))));
                    itemlist.add(data);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return itemlist;
    }

    /**
     * Always returns "yes", whether or not a row matched or the delete failed.
     */
    public String deleteSubmittedDraftReport(String refid) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String query = "DELETE from draftsreportstable where uid =?";
            db.execSQL(query, new Object[]{refid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    public synchronized void insertOfflineDraftreport(HashMap<String, String> otherdata, String isTwelve, String id) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement("INSERT INTO draftsreportstable (id," +
                "scheduleid," +
                "reporttypeid," +
                "slotid," +
                "locationid," +
                "locationcode," +
                "submitteddate," +
                "reportobject," +
                "scheduledon," +
                "siteid," +
                "formattedid," +
                "commentscount," +
                "flagscount," +
                "reviewed," +
                "ischecked," +
                "reportedbyme," +
                "ismonthlyanytime," +
                "isweeklyanytime," +//18
                "status," +
                "uid," +
                "customdata," +
                "time," +//22
                "reportlat," +
                "reportlng," +
                "lac," +
                "cid," +
                "mcc," +
                "mnc," +
                "txnid," +
                "departmentId," +
                "starttime," +
                "userId," +
                "temptime," +
                "timeinms," +
                "metadata," +
                "scheduledonsync," +
                "scheduledonRev," +
                "reviewmandatory ," +//38
                "weekOfMonth ," +
                "calctimetaken," +
                "geoFencing  " +
                ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

        try {
            stmt.bindString(1, id);
            stmt.bindString(2, otherdata.get("scheduleid"));
            stmt.bindString(3, otherdata.get("reporttypeid"));
            // bindString throws on a null value. Only slotid and locationid fall back to ""; any
            // other key missing from otherdata makes the throw land in the catch, and no row is
            // inserted.
            if (otherdata.get("slotid") != null) {
                stmt.bindString(4, otherdata.get("slotid"));

            } else {
                stmt.bindString(4, "");
            }
            if (otherdata.get("locationid") != null) {
                stmt.bindString(5, otherdata.get("locationid"));

            } else {
                stmt.bindString(5, "");
            }
            if (otherdata.get("locationcode") != null && !otherdata.get("locationcode").isEmpty()) {
                stmt.bindString(6, otherdata.get("locationcode"));
            }
            stmt.bindString(7, Global.convertTimeFormat(otherdata.get("time"), Global.svtimeFormat2, Global.mobtimeFormat5));

            JSONObject obj = new JSONObject();
            JSONObject user = new JSONObject();
            user.put("firstname", otherdata.get("username"));
            user.put("lastname", "");
            user.put("_id", otherdata.get("userId"));
            String dd = Global.convertTimeFormat(otherdata.get("time"), Global.svtimeFormat2, Global.svtimeFormat1);
            obj.put("userId", user);
            obj.put("time", dd);

            // reportobject takes the shape
            // {"userId":{"firstname":username,"lastname":"","_id":userId},"time":time in
            // svtimeFormat1}.
            stmt.bindString(8, obj + "");

            stmt.bindString(9, Global.convertTimeFormat(otherdata.get("scheduledOn"), Global.svtimeFormat2, Global.mobtimeFormat5));
            stmt.bindString(10, Global.getSiteIdnew());

            // The formatted id joins the ids with no separator. For example, scheduleid "S1",
            // slotid "T2" and locationid "L3" give "S1T2L3". Without a slot they give "S1L3", and
            // with neither they give "S1Nolocation".
            if (otherdata.get("slotid") != null && !otherdata.get("slotid").isEmpty() && (otherdata.get("locationid") != null && !otherdata.get("locationid").isEmpty())) {
                stmt.bindString(11, otherdata.get("scheduleid") + otherdata.get("slotid") + otherdata.get("locationid"));
                // Only the exact string "false" registers the id through Global.insertReportId.
                // Any other isTwelve value stores the id without registering it.
                if (isTwelve.equals("false"))
                    Global.insertReportId(otherdata.get("scheduleid") + otherdata.get("slotid") + otherdata.get("locationid"));
            } else if (otherdata.get("slotid") != null && !otherdata.get("slotid").isEmpty()) {
                stmt.bindString(11, otherdata.get("scheduleid") + otherdata.get("slotid") + "Nolocation");
                if (isTwelve.equals("false"))
                    Global.insertReportId(otherdata.get("scheduleid") + otherdata.get("slotid") + "Nolocation");
            } else if (otherdata.get("locationid") != null) {
                stmt.bindString(11, otherdata.get("scheduleid") + otherdata.get("locationid"));
                if (isTwelve.equals("false"))
                    Global.insertReportId(otherdata.get("scheduleid") + otherdata.get("locationid"));
            } else {
                stmt.bindString(11, otherdata.get("scheduleid") + "Nolocation");
                if (isTwelve.equals("false"))
                    Global.insertReportId(otherdata.get("scheduleid") + "Nolocation");
            }
            // Rows written here are always marked "offline". Their uid at position 20 is the key
            // that deleteSubmittedDraftReport deletes by.
            stmt.bindString(19, "offline");
            stmt.bindString(20, otherdata.get("uid"));
            stmt.bindString(21, otherdata.get("customdata"));
            stmt.bindString(22, otherdata.get("time"));
            stmt.bindString(23, otherdata.get("reportlat"));
            stmt.bindString(24, otherdata.get("reportlng"));
            stmt.bindString(25, otherdata.get("lac"));
            stmt.bindString(26, otherdata.get("cid"));
            stmt.bindString(27, otherdata.get("mcc"));
            stmt.bindString(28, otherdata.get("mnc"));
            if (otherdata.get("txnid") != null && !otherdata.get("txnid").isEmpty()) {
                stmt.bindString(29, otherdata.get("txnid"));
            }
            stmt.bindString(30, otherdata.get("departmentid"));
            stmt.bindString(31, otherdata.get("starttime"));
            stmt.bindString(32, otherdata.get("userId"));
            stmt.bindString(33, otherdata.get("temptime"));
            stmt.bindString(34, otherdata.get("timeinms"));
            stmt.bindString(35, otherdata.get("metadata"));
            stmt.bindString(36, otherdata.get("scheduledOn"));
            stmt.bindString(37, Global.convertTimeFormat(otherdata.get("scheduledOn"), Global.svtimeFormat2, Global.mobtimeFormat78));

            stmt.bindString(40, otherdata.get("calcTimeTaken"));
            stmt.bindString(41, otherdata.get("geoFencing"));
            stmt.execute();
            stmt.clearBindings();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The transaction is marked successful even when binding failed, so it commits with
        // nothing inserted.
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    public boolean CheckHolidayFromSet(String setid,String datesel) {

        // GROUP_CONCAT always returns one row: the set's dates joined by commas, or NULL when the
        // set has none.
        String selectquery = "SELECT  GROUP_CONCAT(date)  FROM (SELECT * FROM 'holidayset' where setid=?) ";
        SQLiteDatabase db = this.getReadableDatabase();

        String groupdata="";
        boolean ispresent = false;
        try {
            Cursor cursor = db.rawQuery(selectquery, new String[]{setid});
            if (cursor.moveToFirst()) {
                do {
                    groupdata=cursor.getString(0);
                } while (cursor.moveToNext());

            }
            cursor.close();

            // This is a substring test on the joined text, so datesel also matches when it is only
            // part of a stored date.
            if(groupdata!=null&&groupdata.contains(datesel))
            {
                ispresent=true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return ispresent;
    }
    /**
     * Returns the number of rows in slots, or 0 when the table is empty or the query fails.
     */
    public int getSlotCount() {
        ArrayList<slotmodel> slotlist = new ArrayList<slotmodel>();
        String selectQuery = "SELECT * from slots";

        SQLiteDatabase db = this.getReadableDatabase();
        int count=0;
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {

                count=cursor.getCount();

            }
            cursor.close();
        } catch (Exception e) {

            e.printStackTrace();

        }
        return count;

    }


    public String gettimesinSecondsofSlot(String slotId,String scheduleid)
    {
        // The default "0" is returned when no slot matches. If several rows match, the last one
        // read wins.
        String timeinSec="0";
        ArrayList<slotmodel> slots = new ArrayList<slotmodel>();
        String selectquery = "SELECT timeinseconds FROM 'slots' where slotid=? and scheduleid = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectquery, new String[]{slotId, scheduleid});
            if (cursor.moveToFirst()) {

                do {
                    timeinSec = cursor.getString(0);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception e) {
            e.printStackTrace();

        }
        return timeinSec;
    }


    // Builds the schedule dashboard slot query from the given parameters, runs it and maps each row to a slotmodel.
    public ArrayList<slotmodel> getScheduleDashboardSecondSlots(String scheduleid, String datesel, String siteid,
                                                                String currentday, String currentweek, String datenumber,
                                                                String currentmonth, String currenttimeinms, int currentHourMinsMinusOneHrinSecs,
                                                                String currentuserid, String nthday, long startdaytime,
                                                                String currentweekstart, String currentmonthstart, String dateweekrange,
                                                                String daterangeweekstart, String deptid) {

        ArrayList<slotmodel> displayphotolistarray = new ArrayList<>();

        String nonadhoc = deptid != null
                ? "SELECT   s.*, r.reportobject,r.id,r.ischecked,r.status, CASE WHEN (( s.slottype not IN ('adhoc','dailyanytime','monthlyanytime','weeklyanytime','monthlyspecificweek','onetimespecifictime','onetimeanytime') and s.timeinseconds <='"
                + currentHourMinsMinusOneHrinSecs
                + "') OR (s.slottype IN('onetimespecifictime','onetimeanytime') AND '"
                + Global.getCurrentTimeinMS()
                + "' > s.expiryspecificdate )) AND r.id IS  NULL THEN 1 ELSE 0 end AS missed,CASE WHEN  r.formattedid IS NOT NULL THEN 1 ELSE 0 END as submitted,CASE WHEN r.reviewmandatory='true' AND r.ischecked='false' THEN 1 ELSE 0 end as reviewpending, r.flagscount, CASE WHEN s.slottype!='adhoc' AND ( s.slottype IN ('dailyanytime','monthlyanytime','weeklyanytime','monthlyspecificweek','onetimespecifictime','onetimeanytime') OR s.timeinseconds>'"
                + currentHourMinsMinusOneHrinSecs
                + "' OR (s.slottype IN('onetimespecifictime','onetimeanytime') AND '"
                + Global.getCurrentTimeinMS()
                + "' < s.expiryspecificdate ))  AND r.id IS NULL THEN 1 ELSE 0 end AS pending FROM  (SELECT * from   'slots' where scheduleid = '"
                + scheduleid
                + "' ) s  LEFT JOIN (SELECT *                  FROM   reportstable                  WHERE  scheduledon = '"
                + datesel
                + "'                          OR ismonthlyanytime = 'true'                          OR weekOfMonth = '"
                + dateweekrange + "'                           OR    (scheduletype = '5' AND  '"
                + currenttimeinms
                + "' <= expirytimesec)                          OR isweeklyanytime = 'true') r               ON r.formattedid = s.id  WHERE    s.siteid= '"
                + siteid + "' AND s.department ='" + deptid
                + "' AND      ((                           slottype='dailyanytime')         OR       (                           slottype='onetimeanytime'                 AND '"
                + currenttimeinms + "' >= s.slotspecficStart  AND '" + currenttimeinms
                + "' < s.expiryspecificdate                               )         OR       (                           slottype='monthlyspecificweek'                  AND      week  ='"
                + dateweekrange
                + "')         OR       (                           slottype='weeklyanytime')         OR       (                           slottype='weeklyspecificdayanytime'                  AND      day ='"
                + currentday
                + "')         OR       (                           slottype='monthlyanytime')         OR       (                           slottype='monthlyspecificweekspecificdayanytime'                  AND      `week` ='"
                + nthday + "'                  AND      day='" + currentday
                + "')         OR       (                           slottype='monthlyspecificdateanytime'                  AND      `date` ='"
                + datenumber
                + "')         OR       (                           slottype='adhoc')         OR       (                           slottype='daily')         OR       (                           slottype='weeklyspecificdayspecifictime'                  AND      day ='"
                + currentday
                + "')         OR       (                           slottype='monthlyspecificweekspecificdayspecifictime'                  AND      `week` ='"
                + nthday + "'                  AND      day='" + currentday
                + "')         OR       (                           slottype='monthlyspecificdatespecifictime'                  AND      `date` ='"
                + datenumber
                + "')         OR       (                           slottype='onetimespecifictime'                 AND '"
                + currenttimeinms + "' >= s.slotspecficStart  AND '" + currenttimeinms
                + "' < s.expiryspecificdate                 ))AND      ((                           createdoninms < '"
                + currenttimeinms
                + "'                  AND      isdeteled='false')         OR       (                           isdeteled='true'                  AND      deletedoninms>='"
                + startdaytime
                + "'))  And ((slottype   IN ('weeklyanytime','monthlyanytime','adhoc','monthlyspecificweek' )) or (holidaysetdays not like '%"
                + datesel + "%' " + getSkipmonths(currentmonth) + " holidays NOT LIKE '%"
                + currentday + "%'))  ORDER BY slottimeinms"
                : "SELECT   s.*, r.reportobject,r.id,r.ischecked,r.status, CASE WHEN  ( (s.slottype not IN ('adhoc','dailyanytime','monthlyanytime','weeklyanytime','monthlyspecificweek','onetimespecifictime','onetimeanytime') and s.timeinseconds <='"
                + currentHourMinsMinusOneHrinSecs
                + "')  OR (s.slottype IN('onetimespecifictime','onetimeanytime') AND '" + Global.getCurrentTimeinMS()
                + "' > s.expiryspecificdate )) AND r.id IS  NULL THEN 1 ELSE 0 end AS missed,CASE WHEN  r.formattedid IS NOT NULL THEN 1 ELSE 0 END as submitted,CASE WHEN r.reviewmandatory='true' AND r.ischecked='false' THEN 1 ELSE 0 end as reviewpending, r.flagscount, CASE WHEN s.slottype!='adhoc' AND ( s.slottype IN ('dailyanytime','monthlyanytime','weeklyanytime','monthlyspecificweek','onetimespecifictime','onetimeanytime') OR s.timeinseconds>'"
                + currentHourMinsMinusOneHrinSecs + "'  OR (s.slottype IN('onetimespecifictime','onetimeanytime') AND '"
                + Global.getCurrentTimeinMS()
                + "' < s.expiryspecificdate ) ) AND r.id IS NULL THEN 1 ELSE 0 end AS pending FROM  (SELECT * from   'slots' where scheduleid = '"
                + scheduleid
                + "' ) s  LEFT JOIN (SELECT *                  FROM   reportstable                  WHERE  scheduledon = '"
                + datesel
                + "'                          OR ismonthlyanytime = 'true'                          OR     weekOfMonth = '"
                + dateweekrange + "'                           OR    (scheduletype = '5' AND  '" + currenttimeinms
                + "' <= expirytimesec)                          OR isweeklyanytime = 'true') r               ON r.formattedid = s.id  WHERE    s.siteid= '"
                + siteid
                + "' AND      ((                           slottype='dailyanytime')         OR       (                           slottype='onetimeanytime'                AND '"
                + currenttimeinms + "' >= s.slotspecficStart  AND '" + currenttimeinms
                + "' < s.expiryspecificdate                  )         OR       (                           slottype='monthlyspecificweek'                  AND      week  ='"
                + dateweekrange
                + "')         OR       (                           slottype='weeklyanytime')         OR       (                           slottype='weeklyspecificdayanytime'                  AND      day ='"
                + currentday
                + "')         OR       (                           slottype='monthlyanytime')         OR       (                           slottype='monthlyspecificweekspecificdayanytime'                  AND      `week` ='"
                + nthday + "'                  AND      day='" + currentday
                + "')         OR       (                           slottype='monthlyspecificdateanytime'                  AND      `date` ='"
                + datenumber
                + "')         OR       (                           slottype='adhoc')         OR       (                           slottype='daily')         OR       (                           slottype='weeklyspecificdayspecifictime'                  AND      day ='"
                + currentday
                + "')         OR       (                           slottype='monthlyspecificweekspecificdayspecifictime'                  AND      `week` ='"
                + nthday + "'                  AND      day='" + currentday
                + "')         OR       (                           slottype='monthlyspecificdatespecifictime'                  AND      `date` ='"
                + datenumber
                + "')         OR       (                           slottype='onetimespecifictime'                 AND '"
                + currenttimeinms + "' >= s.slotspecficStart  AND '" + currenttimeinms
                + "' < s.expiryspecificdate          ))AND      ((                           createdoninms < '"
                + currenttimeinms
                + "'                  AND      isdeteled='false')         OR       (                           isdeteled='true'                  AND      deletedoninms>='"
                + startdaytime
                + "'))  And ((slottype   IN ('weeklyanytime','monthlyanytime','adhoc','monthlyspecificweek' )) or (holidaysetdays not like '%"
                + datesel + "%'  " + getSkipmonths(currentmonth) + " holidays NOT LIKE '%" + currentday
                + "%'))  ORDER BY slottimeinms";

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor cursor = db.rawQuery(nonadhoc, null);

            if (cursor.moveToFirst()) {
                do {
                    slotmodel displayphotomodel = new slotmodel();
                    displayphotomodel.setId(cursor.getString(0));
                    displayphotomodel.setScheduleid(cursor.getString(1));
                    displayphotomodel.setSlotid(cursor.getString(2));
                    displayphotomodel.setLocationid(cursor.getString(3));
                    displayphotomodel.setSlottimeinms(cursor.getString(4));
                    displayphotomodel.setSlottype(cursor.getString(5));
                    displayphotomodel.setScheduletype(cursor.getString(6));
                    displayphotomodel.setScheduleplan(cursor.getString(7));
                    displayphotomodel.setSchedulename(cursor.getString(9));
                    displayphotomodel.setDepartment(cursor.getString(10));
                    displayphotomodel.setCreatedoninms(cursor.getString(12));
                    displayphotomodel.setRecordLocation(cursor.getString(14));
                    displayphotomodel.setReopen(cursor.getString(16));
                    displayphotomodel.setSiteid(cursor.getString(17));
                    displayphotomodel.setReporttypeid(cursor.getString(18));
                    displayphotomodel.setReviewreport(cursor.getString(23));
                    displayphotomodel.setTimeinseconds(cursor.getString(24));
                    displayphotomodel.setTag(cursor.getString(28));
                    displayphotomodel.setNextslotseconds(cursor.getString(29));
                    displayphotomodel.setReportname(cursor.getString(30));
                    displayphotomodel.setDailyexpirytime(cursor.getString(35));
                    if (cursor.getString(36) != null) {
                        displayphotomodel.setReportObj(new JSONObject(cursor.getString(36)));
                    } else {
                        displayphotomodel.setReportObj(new JSONObject());
                    }
                    displayphotomodel.setReportid(cursor.getString(37));
                    displayphotomodel.setIsreviewed(cursor.getString(38));
                    displayphotomodel.setSubmittedreportStatus(cursor.getString(39));
                    displayphotomodel.setSchDashmissedcount(Integer.parseInt(cursor.getString(40)));
                    displayphotomodel.setSchDashsubmittedcount(Integer.parseInt(cursor.getString(41)));
                    try {
                        displayphotomodel.setSchDashFlagscount(Integer.parseInt(cursor.getString(43)));
                    } catch (Exception e) {
                        displayphotomodel.setSchDashFlagscount(0);
                    }

                    try {
                        displayphotomodel.setSchDashPendingcount(Integer.parseInt(cursor.getString(44)));
                    } catch (Exception e) {
                        displayphotomodel.setSchDashPendingcount(0);
                    }

                    cursor.getString(29);
                    if (cursor.getString(29).equals("na")) {
                        displayphotomodel.setIsexpired(false);
                        displayphotomodel.setCanSubmitChecklist(true);
                    } else if (Global.getCurrentTimeinseconds() > Integer.parseInt(cursor.getString(29))) {
                        displayphotomodel.setCanSubmitChecklist(false);
                        displayphotomodel.setIsexpired(true);
                    } else {
                        displayphotomodel.setIsexpired(false);
                        displayphotomodel.setCanSubmitChecklist(true);
                    }

                    displayphotomodel.setExpiresInSpecificChecklist(cursor.getLong(32));
                    displayphotomodel.setSlotspecifictimeinms(cursor.getLong(33));
                    displayphotolistarray.add(displayphotomodel);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return displayphotolistarray;

    }

    // Same as getScheduleDashboardSecondSlots, restricted to adhoc slots joined on the schedule.
    public ArrayList<slotmodel> getScheduleDashboardSecondSlotsAdhoc(String scheduleid, String datesel, String siteid,
                                                                     String currentday, String currentweek, String datenumber,
                                                                     String currentmonth, String currenttimeinms, int currentHourMinsMinusOneHrinSecs,
                                                                     String currentuserid, String nthday, long startdaytime,
                                                                     String currentweekstart, String currentmonthstart, String dateweekrange,
                                                                     String daterangeweekstart, String deptid) {

        ArrayList<slotmodel> slotsarray = new ArrayList<>();

        String adhoc = deptid != null
                ? "SELECT   s.*, r.reportobject,r.id,r.ischecked,r.status, CASE WHEN  ( s.slottype not IN ('adhoc','dailyanytime','monthlyanytime','weeklyanytime','monthlyspecificweek') and s.timeinseconds <='"
                + currentHourMinsMinusOneHrinSecs
                + "') AND r.id IS  NULL THEN 1 ELSE 0 end AS missed,CASE WHEN  r.formattedid IS NOT NULL THEN 1 ELSE 0 END as submitted,CASE WHEN r.reviewmandatory='true' AND r.ischecked='false' THEN 1 ELSE 0 end as reviewpending, r.flagscount, CASE WHEN s.slottype!='adhoc' AND ( s.slottype IN ('dailyanytime','monthlyanytime','weeklyanytime','monthlyspecificweek') OR s.timeinseconds>'"
                + currentHourMinsMinusOneHrinSecs
                + "') AND r.id IS NULL THEN 1 ELSE 0 end AS pending FROM  (SELECT * from   'slots' where scheduleid = '"
                + scheduleid
                + "' ) s  LEFT JOIN (SELECT *                  FROM   reportstable                  WHERE  scheduledon = '"
                + datesel
                + "'                          OR ismonthlyanytime = 'true'                          OR     weekOfMonth = '"
                + dateweekrange + "'                           OR    (scheduletype = '5' AND  '" + currenttimeinms
                + "' <= expirytimesec)                          OR isweeklyanytime = 'true') r               ON r.scheduleid = s.scheduleid  WHERE    s.siteid= '"
                + siteid + "'AND s.department = '" + deptid
                + "' AND      ( (                           slottype='adhoc')) AND      ( (                           s.locationid=r.locationid OR s.locationid='Nolocation'))AND      ((                           createdoninms < '"
                + currenttimeinms
                + "'                  AND      isdeteled='false')         OR       (                           isdeteled='true'                  AND      deletedoninms>='"
                + startdaytime
                + "'))  And ((slottype   IN ('weeklyanytime','monthlyanytime','adhoc','monthlyspecificweek' )) or (holidaysetdays not like '%"
                + datesel + "%' " + getSkipmonths(currentmonth) + " holidays NOT LIKE '%" + currentday
                + "%'))  ORDER BY slottimeinms"
                : "SELECT   s.*, r.reportobject,r.id,r.ischecked,r.status, CASE WHEN  ( s.slottype not IN ('adhoc','dailyanytime','monthlyanytime','weeklyanytime','monthlyspecificweek') and s.timeinseconds <='"
                + currentHourMinsMinusOneHrinSecs
                + "') AND r.id IS  NULL THEN 1 ELSE 0 end AS missed,CASE WHEN  r.formattedid IS NOT NULL THEN 1 ELSE 0 END as submitted,CASE WHEN r.reviewmandatory='true' AND r.ischecked='false' THEN 1 ELSE 0 end as reviewpending, r.flagscount, CASE WHEN s.slottype!='adhoc' AND ( s.slottype IN ('dailyanytime','monthlyanytime','weeklyanytime','monthlyspecificweek') OR s.timeinseconds>'"
                + currentHourMinsMinusOneHrinSecs
                + "') AND r.id IS NULL THEN 1 ELSE 0 end AS pending FROM  (SELECT * from   'slots' where scheduleid = '"
                + scheduleid
                + "' ) s  LEFT JOIN (SELECT *                  FROM   reportstable                  WHERE  scheduledon = '"
                + datesel
                + "'                          OR ismonthlyanytime = 'true'                          OR     weekOfMonth = '"
                + dateweekrange + "'                           OR    (scheduletype = '5' AND  '" + currenttimeinms
                + "' <= expirytimesec)                          OR isweeklyanytime = 'true') r               ON r.scheduleid = s.scheduleid  WHERE    s.siteid= '"
                + siteid
                + "' AND      ( (                           slottype='adhoc')) AND      ( (                           s.locationid=r.locationid OR s.locationid='Nolocation'))AND      ((                           createdoninms < '"
                + currenttimeinms
                + "'                  AND      isdeteled='false')         OR       (                           isdeteled='true'                  AND      deletedoninms>='"
                + startdaytime
                + "'))  And ((slottype   IN ('weeklyanytime','monthlyanytime','adhoc','monthlyspecificweek' )) or (holidaysetdays not like '%"
                + datesel + "%'  " + getSkipmonths(currentmonth) + " holidays NOT LIKE '%" + currentday
                + "%'))  ORDER BY slottimeinms";

        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(adhoc, null);

            if (cursor.moveToFirst()) {
                do {
                    slotmodel displayphotomodel = new slotmodel();
                    displayphotomodel.setId(cursor.getString(0));
                    displayphotomodel.setScheduleid(cursor.getString(1));
                    displayphotomodel.setSlotid(cursor.getString(2));
                    displayphotomodel.setLocationid(cursor.getString(3));
                    displayphotomodel.setSlottimeinms(cursor.getString(4));
                    displayphotomodel.setSlottype(cursor.getString(5));
                    displayphotomodel.setScheduletype(cursor.getString(6));
                    displayphotomodel.setScheduleplan(cursor.getString(7));
                    displayphotomodel.setSchedulename(cursor.getString(9));
                    displayphotomodel.setDepartment(cursor.getString(10));
                    displayphotomodel.setCreatedoninms(cursor.getString(12));
                    displayphotomodel.setRecordLocation(cursor.getString(14));
                    displayphotomodel.setReopen(cursor.getString(16));
                    displayphotomodel.setSiteid(cursor.getString(17));
                    displayphotomodel.setReporttypeid(cursor.getString(18));
                    displayphotomodel.setReviewreport(cursor.getString(23));
                    displayphotomodel.setTimeinseconds(cursor.getString(24));
                    displayphotomodel.setTag(cursor.getString(28));
                    displayphotomodel.setNextslotseconds(cursor.getString(29));
                    displayphotomodel.setReportname(cursor.getString(30));
                    if (cursor.getString(36) != null) {
                        displayphotomodel.setReportObj(new JSONObject(cursor.getString(36)));
                    } else {
                        displayphotomodel.setReportObj(new JSONObject());
                    }
                    displayphotomodel.setReportid(cursor.getString(37));
                    displayphotomodel.setIsreviewed(cursor.getString(38));
                    displayphotomodel.setSubmittedreportStatus(cursor.getString(39));
                    displayphotomodel.setSchDashmissedcount(Integer.parseInt(cursor.getString(40)));
                    displayphotomodel.setSchDashsubmittedcount(Integer.parseInt(cursor.getString(41)));
                    try {
                        displayphotomodel.setSchDashFlagscount(Integer.parseInt(cursor.getString(43)));
                    } catch (Exception e) {
                        displayphotomodel.setSchDashFlagscount(0);
                    }

                    try {
                        displayphotomodel.setSchDashPendingcount(Integer.parseInt(cursor.getString(44)));
                    } catch (Exception e) {
                        displayphotomodel.setSchDashPendingcount(0);
                    }

                    cursor.getString(29);
                    if (cursor.getString(29).equals("na")) {
                        displayphotomodel.setIsexpired(false);
                        displayphotomodel.setCanSubmitChecklist(true);
                    } else if (Global.getCurrentTimeinseconds() > Integer.parseInt(cursor.getString(29))) {
                        displayphotomodel.setCanSubmitChecklist(false);
                        displayphotomodel.setIsexpired(true);
                    } else {
                        displayphotomodel.setIsexpired(false);
                        displayphotomodel.setCanSubmitChecklist(true);
                    }
                    slotsarray.add(displayphotomodel);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("adhocloccount", slotsarray.size() + "");
        return slotsarray;
    }

    public ArrayList<slotmodel> getScheduleDashboardSlots(String datesel,String siteid,String currentday,
                                                          String currentweek,String datenumber,String currentmonth,
                                                          String currenttimeinms,int currentHourMinsMinusOneHrinSecs,
                                                          String currentuserid,String nthday,long startdaytime,String currentweekstart,
                                                          String currentmonthstart,String dateweekrange,String dateweekstartrange){

        // day of month of the selected date, compared in the query with today's day of month
        int seldaynumber = Integer.parseInt(datesel.substring(0, 2));
        Date dateobj = new Date();
        String date= ""+dateobj.getDate();
        int currenthrsec = Global.getCurrentTimeinseconds();
        ArrayList<slotmodel> formlst = new ArrayList<slotmodel>();
        Log.e("cdfsdf",""+currenttimeinms);
        String selectQuery = "SELECT " +
                "  schedulename, reportname, id, scheduleid, slotid, Sum(submitted1), Sum(missed1), Sum(pending1), Sum(flagscount1)," +
                "locationcount, slottype ," +
                "sum(reviewpending1),times,holidayset,scheduletype" +
                " FROM " +
                "    (select *,Sum(submitted) as submitted1, Sum(missed) as missed1, " +
                "Sum(pending) as pending1, Sum(flagscount) as flagscount1, " +
                " sum(reviewpending) as reviewpending1 " +
                "from  " +
                " (" +
                " "+
                " SELECT  " +
                "" +
                " s.*,   "+
                "CASE WHEN ( (s.slottype NOT IN ('adhoc', 'dailyanytime', " +
                "'monthlyanytime','weeklyanytime','monthlyspecificweek','onetimespecifictime','onetimeanytime')" +
                " AND ( s.timeinseconds <='"+currentHourMinsMinusOneHrinSecs+"') and" +
                " ((s.slottype in ('daily') and s.dailyexpirytime is null ) or (s.dailyexpirytime is not null and" +
                " '"+currenthrsec+"' > s.dailyexpirytime ))  ) OR (s.slottype IN ('daily') and  '"+date+"' = '"+
                seldaynumber+"' " +
                " and case when s.dailyexpirytime is not null and '"+currenthrsec+"' > s.dailyexpirytime then 1 else 0 end) " +
                "OR (s.slottype IN('onetimespecifictime','onetimeanytime') AND '"+Global.getCurrentTimeinMS()+"' > s.expiryspecificdate ))  " +
                "  AND  r.id IS NULL THEN 1  " +
                "ELSE 0  " +
                "END AS missed, " +
                "CASE  " +
                "WHEN r.formattedid IS NOT NULL THEN 1  " +
                "ELSE 0  " +
                "END AS submitted,  " +

                "CASE  " +
                "WHEN r.reviewmandatory='true' AND r.ischecked='false' THEN 1 ELSE 0  " +
                "END AS reviewpending, " +
                "r.flagscount,  " +
                "CASE  " +
                "WHEN s.slottype!='adhoc' AND  " +
                "((s.slottype IN ('dailyanytime','monthlyanytime','weeklyanytime','monthlyspecificweek')) " +
                "OR ( s.slottype not in ('daily') or s.timeinseconds >'"+currentHourMinsMinusOneHrinSecs+"') " +
                "or (s.dailyexpirytime is not null and '"+currenthrsec+"' < s.dailyexpirytime ) " +
                "OR  (s.slottype IN('onetimespecifictime','onetimeanytime') AND '"+Global.getCurrentTimeinMS()+"' < " +
                "s.expiryspecificdate  )) " +
                "AND (CASE when (s.dailyexpirytime is not  null and s.slottype in ('dailyanytime','daily') and  " +
                "  s.dailyexpirytime < '"+currenthrsec+"' and  '"+date+"' = '"+ seldaynumber+"') then 0 else 1 " +
                "END)  " +
                "AND  r.id IS NULL THEN 1 ELSE 0  " +
                "END AS pending,times " +
                "FROM     'slots' s " +
                "LEFT JOIN (SELECT COUNT(DISTINCT slotid) as times,scheduleid as tmpscheduleid from slots group by scheduleid) stmp ON stmp.tmpscheduleid=s.scheduleid "+
                " LEFT JOIN " +
                " ( SELECT * FROM   reportstable WHERE  scheduledon = '"+datesel+"' OR     ismonthlyanytime = 'true' OR     weekOfMonth = '"+dateweekrange+"' OR    (scheduletype = '5')OR " +
                "    isweeklyanytime = 'true' group by formattedid " +
                " ) r ON  r.formattedid = s.id " +
                "WHERE     s.siteid= '"+siteid+"' " +
                "AND ((" +
                "        slottype='dailyanytime'" +
                "        ) OR " +
                "        ( slottype='onetimeanytime' AND '"+currenttimeinms+"' >= s.slotspecficStart  AND '"+currenttimeinms+"' < s.expiryspecificdate                  ) " +
                " OR        ( slottype='monthlyspecificweek' AND       `week` ='"+dateweekrange+"') OR        (" +
                "  slottype='weeklyanytime')  OR        ( slottype='weeklyspecificdayanytime'  AND       day ='"+currentday+"') " +
                " OR        ( slottype='monthlyanytime') " +
                "OR        (  slottype='monthlyspecificweekspecificdayanytime'" +
                "AND       `week` ='"+nthday+"' AND       day='"+currentday+"') " +
                "  OR        ( slottype='monthlyspecificdateanytime' AND       `date` ='"+datenumber+"') OR        " +
                "( slottype='adhoc') " +
                "OR        ( slottype='daily') " +
                "OR        ( slottype='weeklyspecificdayspecifictime' AND       day ='"+currentday+"') " +
                "OR        ( slottype='monthlyspecificweekspecificdayspecifictime'AND       `week` ='"+nthday+"' AND       day='"+currentday+"') OR        " +
                "( slottype='monthlyspecificdatespecifictime' AND       `date` ='"+datenumber+"') OR        " +
                "( slottype='onetimespecifictime' AND '"+currenttimeinms+"' >= s.slotspecficStart  AND '"+currenttimeinms+"' <= s.expiryspecificdate             )) AND       " +
                "((  createdoninms < '"+currenttimeinms+"' AND       isdeteled='false') OR        ( isdeteled='true'  AND       deletedoninms" +
                " >='"+startdaytime+"' AND       createdoninms <='"+currenttimeinms+"')) " +
                "And ((slottype   IN ('weeklyanytime','monthlyanytime','monthlyspecificweek')) or (slottype IN ('adhoc'))" +
                " or (holidaysetdays not like '%"+datesel +"%'  AND holidays NOT LIKE '%"+currentday+"%')) " +
                "AND ( slottype NOT IN ('monthlyanytime','monthlyspecificweek','monthlyspecificweekspecificdayanytime','monthlyspecificdateanytime','monthlyspecificdatespecifictime','monthlyspecificweekspecificdayspecifictime') " +
                "OR  ( " +
                " 1 "+getSkipmonths(currentmonth)+" slottype IN ('monthlyanytime','monthlyspecificweek','monthlyspecificweekspecificdayanytime','monthlyspecificdateanytime','monthlyspecificdatespecifictime','monthlyspecificweekspecificdayspecifictime') " +
                " ) )" +
                ")   GROUP BY  slotid  ORDER BY  slottimeinms" +
                ")GROUP BY scheduleid ORDER BY slottimeinms";

        SQLiteDatabase db = this.getReadableDatabase();
        try {

            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                Log.v("Cursor Object", DatabaseUtils.dumpCursorToString(cursor));

                do {
                    slotmodel sltobj = new slotmodel();
                    sltobj.setSchedulename(cursor.getString(0));
                    sltobj.setReportname(cursor.getString(1));
                    sltobj.setId(cursor.getString(2));
                    sltobj.setScheduleid(cursor.getString(3));
                    sltobj.setSlotid(cursor.getString(4));
                    sltobj.setSchDashsubmittedcount(cursor.getInt(5));
                    sltobj.setSchDashmissedcount(cursor.getInt(6));
                    sltobj.setSchDashPendingcount(cursor.getInt(7));
                    sltobj.setSchDashFlagscount(cursor.getInt(8));
                    sltobj.setSchDashLocationscount(cursor.getInt(9));
                    sltobj.setSlottype(cursor.getString(10));
                    sltobj.setTimes(cursor.getString(12));
                    sltobj.setScheduletype(cursor.getString(14));
                    formlst.add(sltobj);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();


        }

        return formlst;
    }

    public String getAdhocflagscount(String scheduleid){
        String selectQuery = " SELECT  sum(flagscount) FROM 'reportstable' " +
                "where scheduleid = ?";
        String count="0";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{scheduleid});
            if (cursor.moveToFirst()) {
                do {

                    try{
                        count = "" + Integer.parseInt(cursor.getString(0));
                    }
                    catch (Exception ex){

                    }

                } while (cursor.moveToNext());
            }

            cursor.close();
        }
        catch (Exception ex){

        }
        return count;
    }

    public int getAdhoccount(String scheduleid){

        String selectQuery = "SELECT * FROM 'reportstable' where scheduleid = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        int count=0;
        try {

            Cursor cursor = db.rawQuery(selectQuery, new String[]{scheduleid});
            count = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            count = 0;
            e.printStackTrace();

        }
        return count ;
    }

    public ArrayList<slotmodel> getlocationFilteredSlots(String datesel,String siteid,String currentday,
                                                         String currentweek,String datenumber,String currentmonth,
                                                         String currenttimeinms,String nthday,String locationid,long startdaytime,String dateweekrange){
        ArrayList<slotmodel> formlst = new ArrayList<slotmodel>();
        slotmodel formobj = null;
        String selectQuery = "SELECT * FROM 'slots' where siteid= '"+siteid+"' " +
                "AND ((slottype='dailyanytime')or (slottype='monthlyspecificweek' AND `week` ='"+dateweekrange+"')" +
                "or (slottype='onetimeanytime'  AND '"+currenttimeinms+"' >= slotspecficStart  AND '"+currenttimeinms+"' < expiryspecificdate                   )" +
                "           or (slottype='weeklyanytime')  or (slottype='weeklyspecificdayanytime' AND day ='"+currentday+"')" +
                " or (slottype='monthlyanytime') " +
                " or (slottype='monthlyspecificweekspecificdayanytime' And `week` ='"+nthday+"' and day='"+currentday+"') " +
                " or (slottype='monthlyspecificdateanytime' and `date` ='"+datenumber+"') " +
                "or (slottype='adhoc')" +
                " or (slottype='daily')" +
                "  OR (slottype='weeklyspecificdayspecifictime' AND day ='"+currentday+"') " +
                " or (slottype='monthlyspecificweekspecificdayspecifictime' AND `week` ='"+nthday+"' and day='"+currentday+"')" +
                " OR (slottype='monthlyspecificdatespecifictime' AND `date` ='"+datenumber+"') " +
                "OR (slottype='onetimespecifictime'  AND '"+currenttimeinms+"' >= slotspecficStart  AND '"+currenttimeinms+"' < expiryspecificdate      " +
                ")) AND ((createdoninms < '"+currenttimeinms+"' and isdeteled='false')  OR (isdeteled='true' AND deletedoninms>='"+startdaytime+"'))" +
                "And ((slottype   IN ('weeklyanytime','monthlyanytime','monthlyspecificweek')) or (slottype IN ('adhoc')) or (holidaysetdays not like '%"+datesel +"%'  AND holidays NOT LIKE '%"+currentday+"%')) " +
                "AND ( slottype NOT IN ('monthlyanytime','monthlyspecificweek','monthlyspecificweekspecificdayanytime','monthlyspecificdateanytime','monthlyspecificdatespecifictime','monthlyspecificweekspecificdayspecifictime','onetimespecifictime','onetimeanytime') OR  ( " +
                " 1 "+getSkipmonths(currentmonth)+" slottype IN ('monthlyanytime','monthlyspecificweek','monthlyspecificweekspecificdayanytime'," +
                "'monthlyspecificdateanytime','monthlyspecificdatespecifictime','monthlyspecificweekspecificdayspecifictime','onetimespecifictime','onetimeanytime') " +
                " ) )" +
                "and locationid = '"+locationid+"'" +
                " group by slotid order by slottimeinms";

        SQLiteDatabase db = this.getReadableDatabase();
        try {

            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    formobj = new slotmodel();
                    formobj.setId(cursor.getString(0));
                    formobj.setScheduleid(cursor.getString(1));
                    formobj.setSlotid(cursor.getString(2));
                    formobj.setLocationid(cursor.getString(3));
                    formobj.setSlottimeinms(cursor.getString(4));
                    formobj.setSlottype(cursor.getString(5));
                    formobj.setScheduletype(cursor.getString(6));
                    formobj.setScheduleplan(cursor.getString(7));
                    formobj.setSchedulename(cursor.getString(9));
                    formobj.setDepartment(cursor.getString(10));
                    formobj.setCreatedoninms(cursor.getString(12));
                    formobj.setRecordLocation(cursor.getString(14));
                    formobj.setReopen(cursor.getString(16));
                    formobj.setSiteid(cursor.getString(17));
                    formobj.setReporttypeid(cursor.getString(18));
                    formobj.setReviewreport(cursor.getString(23));
                    formobj.setTimeinseconds(cursor.getString(24));
                    formobj.setTag(cursor.getString(28));
                    formobj.setNextslotseconds(cursor.getString(29));
                    formobj.setReportname(cursor.getString(30));
                    formlst.add(formobj);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();


        }

        return formlst;
    }

    public int  getSubmittedTodayCount(String datesel,String departmentids,String currentmonth,String currentday){

        String selectQuery = "SELECT * FROM reportstable r left join slots s ON r.formattedid=s.id  where " +
                " r.scheduledon='"+datesel+"' and " +
                "departmentId IN ("+departmentids+")  " +
                "AND slottype not in ('adhoc','weeklyanytime','monthlyanytime','monthlyspecificweek') " +
                "And ((slottype   IN ('weeklyanytime','monthlyanytime','adhoc' ))or (holidaysetdays not like '%"+datesel+"%' "+getSkipmonths(currentmonth)+" holidays NOT LIKE '%"+currentday+"%'))      group by s.id";

        SQLiteDatabase db = this.getReadableDatabase();
        int count=0;
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            int found = 0;
            if (cursor.moveToFirst()) {
                found = cursor.getCount();
            }

            cursor.close();
            count = found;


        } catch (Exception e) {
            e.printStackTrace();

        }

        return count;
    }

    public double getTotalExpctdDash(String datesel,String siteid,String currentday,
                                     String currentweek,String datenumber,String currentmonth,
                                     String currenttimeinms,String departmentids,String nthday,long startdaytime,String daterangeweek){
        String selectQuery = " select count(*) as totalToday " +
                "  from slots s  " +
                " where s.siteid= '"+siteid+"' AND " +
                "((slottype='dailyanytime')" +
                "  or (slottype='onetimeanytime' AND sloton ='"+datesel+"' and timeinseconds = '0')" +
                " or (slottype='weeklyspecificdayanytime' AND day ='"+currentday+"') " +
                "or (slottype='monthlyspecificweekspecificdayanytime' And `week` ='"+nthday+"' and day='"+currentday+"')" +
                " or (slottype='monthlyspecificdateanytime' and `date` ='"+datenumber+"') " +
                " OR (slottype='daily') " +
                " or (slottype='weeklyspecificdayspecifictime' AND day ='"+currentday+"' ) " +
                " or (slottype='monthlyspecificweekspecificdayspecifictime' AND `week` ='"+nthday+"' and day='"+currentday+"')" +
                " OR (slottype='monthlyspecificdatespecifictime' AND `date` ='"+datenumber+"') " +
                "OR (slottype='onetimespecifictime' AND sloton ='"+datesel+"')" +
                ")and ((createdoninms < '"+currenttimeinms+"' and isdeteled='false')  OR (isdeteled='true' AND deletedoninms>='"+startdaytime+"')) " +
                "and department IN ("+departmentids+") And ((slottype   IN ('weeklyanytime','monthlyanytime','adhoc' ))or (holidaysetdays not like '%"+datesel+"%' "+getSkipmonths(currentmonth)+" holidays NOT LIKE '%"+currentday+"%'))  group by null";
        double count=0;
        SQLiteDatabase db = this.getReadableDatabase();
        try {

            Cursor cursor = db.rawQuery(selectQuery, null);
            double total = 0.0;
            if (cursor.moveToFirst()) {
                do {
                    total = Integer.parseInt(cursor.getString(0));
                } while (cursor.moveToNext());
            }

            cursor.close();
            count = total;
        }
        catch (Exception ex){

            ex.printStackTrace();
        }
        return count;

    }


    /* Adds the previous day's evening slots that are still open to the given list */
    ArrayList<slotmodel> getPreviousdaySlots(ArrayList<slotmodel> list, String datesel, String siteid,
                                             String currentday, String currentweek, String datenumber, String currentmonth, String currenttimeinms,
                                             int onehourminusinseconds, int currentHourPlusonetimeinseconds, int currenthourminusonehrinSecs, String currentuserid, String departmentids, String nthday)
    {
        int numbero = Integer.parseInt(String.valueOf(Global.getCurrentTimeinseconds()));
        // one day in seconds
        int numbero1 = numbero + 86400;


        String yesterdayplus24=String.valueOf(numbero1);

        String previousday=  Global.getPreviousday();
        String daynumber=Global.getCurrentDaySchDash(previousday);
        String previousdatenumber=Global.getDateNumberSchDash(previousday);
        String yesterDayMonth=Global.getSchDashCurrentMonth(previousday);
        String nthday24=Global.getSchDashgetnthday(previousday);
        long precurrenttimeinmsldate=Global.getPreviousdaystarttime();
        int swipetimeinsec= Global.getNinePMinSeconds();


        String yesterdayeveningstarttime=String.valueOf(swipetimeinsec);

        String selectSlots = " select s.*,r.status, CASE WHEN  r.formattedid IS NULL THEN 1 ELSE 0 END as missed from slots s left join (SELECT * FROM reportstable where scheduledon=?) r ON r.formattedid=s.id where s.siteid= ? AND (((" +
                "  (slottype='daily' and ((timeinseconds >=?)) AND (" +
                "            CASE WHEN s.dailyexpirytime IS NULL THEN 1 ELSE (? < s.dailyexpirytime) " +
                "END " +
                "         )) " +
                "or (slottype='weeklyspecificdayspecifictime' AND day =? AND " +
                "(timeinseconds>?) " +

                ") " +
                " or (slottype='monthlyspecificweekspecificdayspecifictime' AND `week` =? and day=? AND (timeinseconds>?)  )" +
                " OR (slottype='monthlyspecificdatespecifictime' AND `date` =? AND (timeinseconds >?) )" +
                " OR (slottype='onetimespecifictime' AND sloton =? AND  (timeinseconds >?) )" +
                ")" +
                "and (" +
                "(createdoninms < ?" +
                " and isdeteled='false') " +
                " OR (isdeteled='true' AND deletedoninms>=?)"+
                ")" +
                " and department IN (";
        selectSlots +=departmentids;
        selectSlots += ")";
        selectSlots +=
                "And ((holidaysetdays not like '%' || ? || '%' " + getSkipmonths(yesterDayMonth)+" holidays NOT LIKE '%' || ? || '%'))" +
                "))"+
                " group by s.slotid order by slottimeinms";
        String[] selectArgs = new String[]{
                previousday, siteid, yesterdayeveningstarttime, yesterdayplus24,
                daynumber, yesterdayeveningstarttime,
                nthday24, daynumber, yesterdayeveningstarttime,
                previousdatenumber, yesterdayeveningstarttime,
                previousday, yesterdayeveningstarttime,
                currenttimeinms, String.valueOf(precurrenttimeinmsldate),
                previousday, daynumber};
        SQLiteDatabase db=this.getReadableDatabase();
        try
        {
            Cursor cursor = db.rawQuery(selectSlots, selectArgs);
            if (cursor.moveToFirst())
            {
                HashMap<String, String> deptaccess=getCurrentUserPermDeptsnew(Global.getSiteIdnew(),currentuserid);
                String alldeptaccess="";
                String delptaccesstext="";
                if(deptaccess.get("alldeptaccess")!=null && !deptaccess.get("alldeptaccess").isEmpty() && deptaccess.get("alldeptaccess").equals("true"))
                {
                  alldeptaccess="true";
                }
                else if(deptaccess.get("departments")!=null)
                {
                    delptaccesstext=  deptaccess.get("departments");
                }

                do
                {
                    int showslot=0;
                    int twelveamchecklist=0;
                    slotmodel slot = new slotmodel();
                    // Slots without a location that already have a report are checked per location as well
                    if( cursor.getString(3).equals("Nolocation") && this.getTwelveamSubmitted(cursor.getString(0))==0)
                    {
                        if(cursor.getString(29).equals("na"))
                        {
                            showslot = 1;
                        }
                        boolean hasuncompletedrecentreport = this.checkifreportunsynced(cursor.getString(1), cursor.getString(2));
                        if (hasuncompletedrecentreport) {
                            slot.setReportunsynced(true);
                        } else {
                            slot.setReportunsynced(false);
                        }
                    }
                    else {
                        /*Check the report submitted*/
                        Set<String> reportidlist = new HashSet<>();
                        String locationids=this.getLocationidsfromSlots(cursor.getString(2));
                        Set<String> uniquereportids=Global.getReportIdSet();
                        String[] lids = locationids.split(",");
                        int noofreportssubmitted=0;
                        for (int j = 0; j < lids.length; j++) {
                            String modid = cursor.getString(1);
                            String reptiddd = cursor.getString(2);
                            String lid = lids[j];
                            if(uniquereportids.contains(cursor.getString(1)+cursor.getString(2)+lids[j])){
                                noofreportssubmitted +=1;
                            }
                            else
                            {
                                break;
                            }
                        }
                        if(cursor.getString(29).equals("na"))
                        {
                            showslot = 1;
                        }


                        if (noofreportssubmitted == lids.length) {
                            twelveamchecklist = 1;
                        }

                        boolean hasuncompletedreport = this.checkifreportunsynced(cursor.getString(1), cursor.getString(2));

                        if (hasuncompletedreport) {
                            slot.setReportunsynced(true);
                        } else {
                            slot.setReportunsynced(false);
                        }
                    }

                    slot.setRowtype("schedule");
                    slot.setId(cursor.getString(0));
                    slot.setScheduleid(cursor.getString(1));
                    slot.setSlotid(cursor.getString(2));
                    slot.setLocationid(cursor.getString(3));
                    slot.setSlottimeinms(cursor.getString(4));
                    slot.setSlottype(cursor.getString(5));
                    slot.setScheduletype(cursor.getString(6));
                    slot.setScheduleplan(cursor.getString(7));
                    slot.setSchedulename(cursor.getString(9));
                    slot.setDepartment(cursor.getString(10));
                    slot.setCreatedoninms(cursor.getString(12));
                    slot.setRecordLocation(cursor.getString(14));
                    slot.setReopen(cursor.getString(16));
                    slot.setSiteid(cursor.getString(17));
                    slot.setReporttypeid(cursor.getString(18));
                    slot.setReviewreport(cursor.getString(23));
                    slot.setTimeinseconds(cursor.getString(24));
                    slot.setTag(cursor.getString(28)+" (Previous day)");
                    slot.setNextslotseconds(cursor.getString(29));
                    slot.setReportname(cursor.getString(30));
                    slot.setSubmittedreportStatus(cursor.getString(31));
                    slot.setTwelveamchecklist(true);


                    slot.setIsmissedDashboard(1);
                    slot.setShowmissed(true);


                    if(alldeptaccess.equals("true") || SupportMethods.containsWholeId(delptaccesstext, cursor.getString(10)))
                    {
                        if(showslot==1 && twelveamchecklist==0)
                        list.add(slot);
                    }

                }
                while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return list;
    }

    public int getTwelveamSubmitted(String formattedid)
    {
        ArrayList<Object> submitreportslist = new ArrayList<Object>();
        String selectPhotos = "SELECT * FROM 'reportstable' where formattedid=?";
        SQLiteDatabase db=this.getReadableDatabase();
        try
        {
            Cursor cursor = db.rawQuery(selectPhotos, new String[]{formattedid});
            if (cursor.moveToFirst())
            {
                do
                {
                    submitreportslist.add(cursor.getCount());
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return  submitreportslist.size();
    }

    /* Logs a fixed date shifted by the given number of seconds */
    void printtimelogs(int onehourminusinseconds)
    {
        String datefrom="13-05-2019";
        SimpleDateFormat sdf = new SimpleDateFormat(Global.mobtimeFormat5);
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        sdf.setTimeZone(TimeZone.getDefault());
        Date datFrom = null;
        try
        {
            datFrom = sdf.parse(datefrom);
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(datFrom);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.setTimeInMillis(cal.getTimeInMillis() + (onehourminusinseconds * 1000));

        Log.i("dashonehourminusin", sdf1.format(cal.getTime()));
    }
    void printtimelogs2(int onehourminusinseconds)
    {
        String datefrom="13-05-2019";
        SimpleDateFormat sdf = new SimpleDateFormat(Global.mobtimeFormat5);
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        sdf.setTimeZone(TimeZone.getDefault());
        Date datFrom = null;
        try
        {
            datFrom = sdf.parse(datefrom);
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(datFrom);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.setTimeInMillis(cal.getTimeInMillis() + (onehourminusinseconds * 1000));

        Log.i("dashonehourminusin", sdf1.format(cal.getTime()));
    }

    /* Builds the dashboard slot list, including the previous day's open slots between 12 and 3 AM */
    public ArrayList<slotmodel> getDashboardSlots(String datesel, String siteid,
                       String currentday, String currentweek, String datenumber, String currentmonth, String currenttimeinms,
                    int onehourminusinseconds, int currentHourPlusonetimeinseconds, int currenthourminusonehrinSecs,
                   String currentuserid, String departmentids,String nthday,long startdaytime, String daterangeweek)
    {
        SupportMethodsKotlin kotlin = new SupportMethodsKotlin();
        String todayplus24 = String.valueOf(Global.getCurrentTimeinseconds());
        ArrayList<slotmodel> checklistslots = new ArrayList<slotmodel>();
        if(Global.isTwelvetoThreeAmTimenew())
        {
            getPreviousdaySlots(checklistslots, datesel, siteid, currentday, currentweek, datenumber, currentmonth,
                    currenttimeinms, onehourminusinseconds, currentHourPlusonetimeinseconds,
                    currenthourminusonehrinSecs, currentuserid, departmentids, nthday);
        }
        String selectSlots = " select s.*,r.status, CASE WHEN  r.formattedid IS NULL THEN 1 ELSE 0 END as missed from slots s left join (SELECT * FROM reportstable where scheduledon=? or ismonthlyanytime ='true' or isweeklyanytime='true' OR (scheduletype = '5' AND  ? <= expirytimesec) or (  scheduletype = '4' AND weekOfMonth = ?)) r ON r.formattedid=s.id where s.siteid= ? AND ((" +
                " (r.status = 'offline') OR ((slottype='dailyanytime' AND " +

                "(CASE WHEN s.dailyexpirytime IS NULL THEN 1 ELSE (? < s.dailyexpirytime)END)" +

                ") " +
                "or (slottype='weeklyanytime') or (slottype='onetimeanytime' AND ? >= s.slotspecficStart  AND ? <= s.expiryspecificdate ) or (slottype='weeklyspecificdayanytime' AND day =?) or " +
                "(slottype='monthlyanytime') or (slottype='monthlyspecificweek' And `week` =?) or (slottype='monthlyspecificweekspecificdayanytime' And `week` =? and day=?) or (slottype='monthlyspecificdateanytime' and `date` =?) OR (slottype='daily' and (((timeinseconds >=?) and (timeinseconds <?))or " +

                "(dailyexpirytime is not null and ? < s.dailyexpirytime  and ? > s.timeinseconds  ))" +
                "and " +
                "(CASE WHEN s.dailyexpirytime IS NULL THEN 1 ELSE (? < s.dailyexpirytime)" +
                "END)" +
                "  ) " +
                "or (slottype='weeklyspecificdayspecifictime' AND day =? AND (timeinseconds>? and timeinseconds<?) " +
                ") " +
                " or (slottype='monthlyspecificweekspecificdayspecifictime' AND `week` =? and day=? AND (timeinseconds>? and timeinseconds<?)  )" +
                " OR (slottype='monthlyspecificdatespecifictime' AND `date` =? AND (timeinseconds>? and timeinseconds<?) )" +
                " OR (slottype='onetimespecifictime' AND ? >= s.slotspecficStart  AND  ? <= s.expiryspecificdate)" +
                " )" +
                " " +
                "and (" +
                "(createdoninms < ?" +
                " and isdeteled='false') " +
                " OR (isdeteled='true' AND deletedoninms>=?)"+
                ") " +
                " and department IN (";
                selectSlots +=departmentids;
                selectSlots += ")";
                selectSlots +=       "  " +
                "And ((slottype   IN ('weeklyanytime','monthlyanytime','monthlyspecificweek')) or (holidaysetdays not like '%' || ? || '%'  AND holidays NOT LIKE '%' || ? || '%')) AND ( slottype NOT IN ('monthlyanytime','monthlyspecificweek','monthlyspecificweekspecificdayanytime','monthlyspecificdateanytime','monthlyspecificdatespecifictime','monthlyspecificweekspecificdayspecifictime') OR  (  1  "+ getSkipmonths(currentmonth)+" " +
                "slottype IN ('monthlyanytime','monthlyspecificweek','monthlyspecificweekspecificdayanytime','monthlyspecificdateanytime','monthlyspecificdatespecifictime','monthlyspecificweekspecificdayspecifictime')  ) )))"+
                " group by s.slotid order by slottimeinms";

        String fromseconds = String.valueOf(onehourminusinseconds);
        String toseconds = String.valueOf(currentHourPlusonetimeinseconds);
        String[] selectArgs = new String[]{
                datesel, currenttimeinms, daterangeweek, siteid,
                todayplus24,
                currenttimeinms, currenttimeinms, currentday,
                daterangeweek, nthday, currentday, datenumber, fromseconds, toseconds,
                todayplus24, todayplus24,
                todayplus24,
                currentday, fromseconds, toseconds,
                nthday, currentday, fromseconds, toseconds,
                datenumber, fromseconds, toseconds,
                currenttimeinms, currenttimeinms,
                currenttimeinms, String.valueOf(startdaytime),
                datesel, currentday};

        SQLiteDatabase db=this.getReadableDatabase();
        try
        {
            Cursor cursor = db.rawQuery(selectSlots, selectArgs);
            if (cursor.moveToFirst())
            {
                HashMap<String, String> deptaccess=getCurrentUserPermDeptsnew(Global.getSiteIdnew(),currentuserid);
                String alldeptaccess="";
                String delptaccesstext="";
                if(deptaccess.get("alldeptaccess")!=null && !deptaccess.get("alldeptaccess").isEmpty() && deptaccess.get("alldeptaccess").equals("true"))
                {
                    alldeptaccess="true";
                }
                else
                {
                    if(deptaccess.get("departments")!=null) {
                        delptaccesstext = deptaccess.get("departments");
                    }
                }

                /* Whether the user's tags allow viewing the current dashboard slot */
                boolean userhastags = true;

                do {

                    slotmodel slot = new slotmodel();
                    slot.setRowtype("schedule");
                    slot.setId(cursor.getString(0));
                    slot.setScheduleid(cursor.getString(1));
                    slot.setSlotid(cursor.getString(2));
                    slot.setLocationid(cursor.getString(3));
                    slot.setSlottimeinms(cursor.getString(4));
                    slot.setSlottype(cursor.getString(5));
                    slot.setScheduletype(cursor.getString(6));
                    slot.setScheduleplan(cursor.getString(7));
                    slot.setSchedulename(cursor.getString(9));
                    slot.setDepartment(cursor.getString(10));
                    slot.setCreatedoninms(cursor.getString(12));
                    slot.setRecordLocation(cursor.getString(14));
                    slot.setReopen(cursor.getString(16));
                    slot.setSiteid(cursor.getString(17));
                    slot.setReporttypeid(cursor.getString(18));
                    slot.setReviewreport(cursor.getString(23));
                    slot.setTimeinseconds(cursor.getString(24));
                    slot.setTag(cursor.getString(28));
                    slot.setNextslotseconds(cursor.getString(29));
                    slot.setReportname(cursor.getString(30));
                    slot.setDailyexpirytime(cursor.getString(35));

                    if(!cursor.getString(3).equals("Nolocation"))
                    {

                        Set<String> reportidlist = new HashSet<>();
                        String locationids=this.getLocationidsfromSlots(cursor.getString(2));
                        Global.getReportIdSet();
                        String[] lids = locationids.split(",");
                        String status="";
                        int noofreportssubmitted=0;
                        // Counts locations with a submitted report, stopping at the first one without
                        for (int j = 0; j < lids.length; j++)
                        {


                            String modid = cursor.getString(1);
                            String reptiddd = cursor.getString(2);
                            String lid = lids[j];
                            if(cursor.getString(5).equals("dailyanytime"))
                            {
                                if(this.checkifreportsubmitted(cursor.getString(1)+cursor.getString(2)+lids[j], datesel)){
                                    noofreportssubmitted +=1;
                                    continue;
                                }
                                else

                            {
                                break;
                            }
                            }

                            else if(cursor.getString(5).equals("monthlyanytime") || (cursor.getString(5).equals("weeklyanytime") || cursor.getString(5).equals("monthlyspecificweek")))
                            {
                                if(this.checkifreportsubmitted(cursor.getString(1)+cursor.getString(2)+lids[j]))
                                {
                                    noofreportssubmitted +=1;
                                    continue;
                                }
                                else
                                {
                                    break;
                                }

                            }

                            else
                            {
                                if(this.checkifreportsubmitted(cursor.getString(1)+cursor.getString(2)+lids[j], datesel)){
                                    noofreportssubmitted +=1;
                                    continue;
                                }
                                else

                                {
                                    break;
                                }
                            }
                        }

                        boolean hasuncompletedrecentreport=this.checkifreportunsynced(cursor.getString(1),cursor.getString(2));

                        if(hasuncompletedrecentreport)
                        {
                            slot.setReportunsynced(true);
                        }
                        else
                        {
                            slot.setReportunsynced(false);
                        }

                        if(noofreportssubmitted==lids.length) {
                            status = "online";
                        }
                        else if(noofreportssubmitted>0)
                        {
                            status = "offline";
                        }
                        else if(noofreportssubmitted==0)
                        {
                            status = "submit";
                        }

                          slot.setSubmittedreportStatus(status);

                    }
                    else
                    {
                        slot.setSubmittedreportStatus(cursor.getString(36));
                    }




                    slot.setIsmissedDashboard(Integer.parseInt(cursor.getString(37)));
                    slot.setTwelveamchecklist(false);


                    if(cursor.getString(6).matches("5")) {
                        slot.setExpiresInSpecificChecklist(cursor.getLong(32));
                        slot.setSlotspecifictimeinms(cursor.getLong(33));
                        if(Long.parseLong(currenttimeinms)<cursor.getLong(33) || Long.parseLong(currenttimeinms)>cursor.getLong(32))
                        {
                            slot.setShowmissed(true);
                        }
                        else
                        {
                            slot.setShowmissed(false);
                        }
                    }
                    else if(Integer.parseInt(cursor.getString(24))>=currenthourminusonehrinSecs || cursor.getString(24).equals("0"))
                    {
                        slot.setShowmissed(false);
                    }
                    else
                    {
                        slot.setShowmissed(true);
                    }

                    int showslot=0;
                    if(cursor.getString(29).equals("na") || (Global.getCurrentTimeinseconds()<=Integer.parseInt(cursor.getString(29))))
                    {
                        showslot = 1;
                    }

                    JSONObject dept_details = Global.trakdDB.getscheduleDeptid(Global.getSiteIdnew(),cursor.getString(1));
                    if(dept_details != null && dept_details.has("usertags")){
                        userhastags = kotlin.doesUserHasUserTagPerm(dept_details);
                    }
                    else
                    {
                        userhastags = true;
                    }

                    if((alldeptaccess.equals("true") || SupportMethods.containsWholeId(delptaccesstext, cursor.getString(10))) && (showslot==1 && (userhastags)))
                    {
                         checklistslots.add(slot);
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e)
        {
          e.printStackTrace();
        }



        return checklistslots;
    }


    public boolean checkifreportsubmitted(String formattedid)
    {
        boolean hasreports=false;
        String selectreports = " SELECT * FROM 'reportstable' where formattedid=?";
        SQLiteDatabase db=this.getReadableDatabase();
        try
        {
            Cursor cursor = db.rawQuery(selectreports, new String[]{formattedid});
            if (cursor.moveToFirst())
            {
                hasreports=true;
            }
            cursor.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return  hasreports;
    }
    public boolean checkifreportsubmitted(String formattedid,String scheduledon)
    {
        boolean hasreports=false;
        String selectreports = " SELECT * FROM 'reportstable' where formattedid=? And scheduledon=?";
        SQLiteDatabase db=this.getReadableDatabase();
        try
        {
            Cursor cursor = db.rawQuery(selectreports, new String[]{formattedid, scheduledon});
            if (cursor.moveToFirst())
            {
                hasreports=true;
            }
            cursor.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return  hasreports;
    }
    public boolean checkiflocationreportunsynced(String id)
    {
        boolean hasreportsnotsynced=false;
        String selectreports = " SELECT * FROM 'reportstable' where formattedid=?";
        SQLiteDatabase db=this.getReadableDatabase();
        try
        {
            Cursor cursor = db.rawQuery(selectreports, new String[]{id});
            if (cursor.moveToFirst() && cursor.getString(18)!=null && cursor.getString(18).equals("offline"))
            {
                hasreportsnotsynced = true;
            }
            cursor.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return  hasreportsnotsynced;
    }



    /**
     * Every read below takes columns by position from SELECT * or by the order of an explicit select
     * list, so adding, removing or reordering table columns shifts the getString/getLong indexes.
     */
    /**
     * Returns true only when a report row for this slot and schedule has status 'offline' and its
     * column 18 also reads "offline". Any query or cursor error gives false, but a failure in
     * getReadableDatabase is thrown to the caller because it runs outside the try.
     */
    public boolean checkifreportunsynced(String scheduleid, String slotid) {
        boolean ifsubmitted = false;
        String SELECT_QUERY = " SELECT * FROM 'reportstable'" + " where " + "slotid" + "=" + "?" + " AND " + "scheduleid" + "=" + "?" + " AND " + "status" + "=" + "'" + "offline" + "'";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;
        try {
            // The first placeholder is slotid and the second is scheduleid, so the argument array
            // must keep that order.
            cursor = db.rawQuery(SELECT_QUERY, new String[]{String.valueOf(slotid), String.valueOf(scheduleid)});

            // Only the first matching row is looked at. Further rows for the same slot and
            // schedule do not change the result.
            if (cursor.moveToFirst()) {
                if (cursor.getString(18) != null) {
                    if (cursor.getString(18).equals("offline")) {
                        ifsubmitted = true;
                    }
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ifsubmitted;
    }
    /**
     * Returns the slots of one site that are due on the given day, one entry per slotid, ordered
     * by slottimeinms. Each entry's submitted status is worked out from the reports stored for it.
     * If any row throws while being read, the list holds only the slots read before that row.
     */
    public ArrayList<slotmodel> getAllSlots(String currentDate, String siteid, String currentday, String currentweek, String currrentdatenumber, String month, String currenttimeinms, String nthdayofmonth, long startofday, String daterangeweekly) {
        SQLiteDatabase db;
        ArrayList<slotmodel> slotlist = new ArrayList<slotmodel>();

        // The query binds 18 values: siteid, week, two times for onetimeanytime, then
        // day/week/date values for each dated slot type, two times for onetimespecifictime, the
        // created cut-off, the deleted cut-off, and the two holiday values. Adding or moving a "?"
        // means the args array must change the same way. Slots deleted at or after startofday
        // still match, so a slot deleted earlier today is still listed. The holiday test is a
        // substring LIKE on currentDate and currentday. Weeklyanytime, monthlyanytime,
        // monthlyspecificweek and adhoc slots skip it. The getSkipmonths(month) text is spliced
        // straight into the SQL between "1" and the slottype list. It must keep the expression
        // valid and must add no "?", or the 18 bound values stop lining up. GROUP BY slotid
        // collapses the rows a multi-location slot has in slots into one row, and SQLite takes the
        // non-grouped columns from one of those rows.
        String SELECT_QUERY =
                "SELECT * FROM 'slots'" + " where " + "siteid" + "=" + "?" +
                        "  AND (" +
                        "(" + "slottype" + "=" + "'" + "dailyanytime" + "'" + ")" + " or " +
                        "(" + "slottype" + "=" + "'" + "monthlyspecificweek" + "'" + " And " + "`week`" + " =" + "?" + ")" + " or " +
                        "(" + "slottype" + "=" + "'" + "onetimeanytime" + "'" + " AND " + "?" + " >= " + "slotspecficStart" + "  AND " + "?" + " <= " + "expiryspecificdate" + ")" + " or " +
                        "(" + "slottype" + "=" + "'" + "weeklyanytime" + "'" + " " + ")" + " or " +
                        "(" + "slottype" + "=" + "'" + "weeklyspecificdayanytime" + "'" + " AND " + "day" + " ="
                        + "?" + ")" + " or " +
                        "(" + "slottype" + "=" + "'" + "monthlyanytime" + "'" + " " + ")" + " or " +
                        "(" + "slottype" + "=" + "'" + "monthlyspecificweekspecificdayanytime" + "'" + " And " + "`week`" + " =" + "?" + " and" + " day" + "=" + "?" + ")" + " or " +
                        "(" + "slottype" + "=" + "'" + "monthlyspecificdateanytime" + "'" + " and " + "`date`" + " =" + "?" + ")" + " or " +
                        "(" + "slottype" + "=" + "'" + "adhoc" + "'" + " " + ")" + " or " +

                        "(" + "slottype" + "=" + "'" + "daily" + "'" + " " + ")" + "  OR " +
                        "(" + "slottype" + "=" + "'" + "weeklyspecificdayspecifictime" + "'" + " AND " + "day" + " ="
                        + "?" + ")" + " or " +
                        "(" + "slottype" + "=" + "'" + "monthlyspecificweekspecificdayspecifictime" + "'" + " AND " + "`week`" + " =" + "?" + " and" + " day" + "=" + "?" + ")" + " OR " +
                        "(" + "slottype" + "=" + "'" + "monthlyspecificdatespecifictime" + "'" + " AND " + "`date`" + " ="
                        + "?" + ")" + " OR " +
                        "(" + "slottype" + "=" + "'" + "onetimespecifictime" + "'" + " AND " + "?" + " >= " + "slotspecficStart" + "  AND " + "?" + " <= " + "expiryspecificdate" + "    )" + ")" +

                        " AND (" + "(" + "createdoninms" + "<" + "?" + " and " + "isdeteled" + "='" + "false" + "'" + ") " +
                        " OR (" + "isdeteled" + "='" + "true" + "' AND " + "deletedoninms" + ">=" + "?" + ")" + ")" +

                        "And ((" + "slottype" + "  IN ( 'weeklyanytime','monthlyanytime','monthlyspecificweek') " + ")" + " or " + "(" + " slottype IN ('adhoc')" + ")" + " or " + "(" + "holidaysetdays not like " + "'%' || ? || '%' AND " + "holidays NOT LIKE " + "'%' || ? || '%')" + ")" + " AND ( " + "slottype NOT IN ( 'monthlyanytime','monthlyspecificweek','monthlyspecificweekspecificdayanytime','monthlyspecificdateanytime','monthlyspecificdatespecifictime','monthlyspecificweekspecificdayspecifictime' ) OR" +
                        "  (  1  " + getSkipmonths(month) + " slottype IN ( 'monthlyanytime','monthlyspecificweek','monthlyspecificweekspecificdayanytime','monthlyspecificdateanytime','monthlyspecificdatespecifictime','monthlyspecificweekspecificdayspecifictime' ) " + " ) ) group by slotid order by slottimeinms";

        // Bound values, in the order of the placeholders in the query
        String[] args = new String[]{
                String.valueOf(siteid),
                String.valueOf(daterangeweekly),
                String.valueOf(currenttimeinms),
                String.valueOf(currenttimeinms),
                String.valueOf(currentday),
                String.valueOf(nthdayofmonth),
                String.valueOf(currentday),
                String.valueOf(currrentdatenumber),
                String.valueOf(currentday),
                String.valueOf(nthdayofmonth),
                String.valueOf(currentday),
                String.valueOf(currrentdatenumber),
                String.valueOf(currenttimeinms),
                String.valueOf(currenttimeinms),
                String.valueOf(currenttimeinms),
                String.valueOf(startofday),
                String.valueOf(currentDate),
                String.valueOf(currentday)
        };

        db = this.getReadableDatabase();
        Cursor cursor;
        try {
            cursor = db.rawQuery(SELECT_QUERY, args);

            if (cursor.moveToFirst()) {
                do {
                    slotmodel s = new slotmodel();//Create object of slot model. This will be used to set the slot object details

                    // Columns 8, 11, 13, 15, 19 to 22, 25 to 27 and 34 of slots are not copied
                    // into the model.
                    s.setId(cursor.getString(0));
                    s.setScheduleid(cursor.getString(1));
                    s.setSlotid(cursor.getString(2));
                    s.setLocationid(cursor.getString(3));
                    s.setSlottimeinms(cursor.getString(4));
                    s.setSlottype(cursor.getString(5));
                    s.setScheduletype(cursor.getString(6));
                    s.setScheduleplan(cursor.getString(7));
                    s.setSchedulename(cursor.getString(9));
                    s.setDepartment(cursor.getString(10));
                    s.setCreatedoninms(cursor.getString(12));
                    s.setRecordLocation(cursor.getString(14));
                    s.setReopen(cursor.getString(16));
                    s.setSiteid(cursor.getString(17));
                    s.setReporttypeid(cursor.getString(18));
                    s.setReviewreport(cursor.getString(23));
                    s.setTimeinseconds(cursor.getString(24));
                    s.setTag(cursor.getString(28));
                    s.setNextslotseconds(cursor.getString(29));
                    s.setReportname(cursor.getString(30));
                    s.setLocationCount(cursor.getString(31));
                    s.setExpiresInSpecificChecklist(cursor.getLong(32));
                    s.setSlotspecifictimeinms(cursor.getLong(33));
                    s.setDailyexpirytime(cursor.getString(35));
                    // A null locationid throws here. The catch below then ends the whole loop.
                    if (!cursor.getString(3).equals("Nolocation")) {  //Check if the given slot has locations
                        //Get used location ids for the slot from the slots table. It returns all location ids separated by comma(,)
                        String locationids = getLocationidsfromSlots(cursor.getString(2));

                        new HashSet<String>();
                        Global.getReportIdSet();
                        // An empty string still splits into one element, so at least one location
                        // is always checked and uslocationids.length is never 0.
                        String[] uslocationids = locationids.split(",");//Convert all location ids separated by comma into array.
                        int submittedlocations = 0;//This will return the count of total submitted locations
                        // The loop stops at the first location without a submitted report, so
                        // submittedlocations counts only the submitted locations before that
                        // point. With locations "A,B,C", if A and C are submitted but B is not,
                        // the count is 1 (partiallysubmitted). If only B and C are submitted, the
                        // count is 0 (submit).
                        for (int t = 0; t < uslocationids.length; t++) {

                            boolean ifreportsubmitted;
                            //Check report is submitted or not. If yes, return true else false.
                            if (cursor.getString(5).equals("dailyanytime")) {
                                // The report key is scheduleid, slotid and locationid joined with
                                // no separator. Daily slots are checked against currentDate.
                                ifreportsubmitted = checkifreportsubmitted(cursor.getString(1) + cursor.getString(2) + uslocationids[t], currentDate);
                            } else if (cursor.getString(5).equals("monthlyanytime") || cursor.getString(5).equals("weeklyanytime") || cursor.getString(5).equals("monthlyspecificweek")) {
                                // These three types use the overload without currentDate.
                                ifreportsubmitted = checkifreportsubmitted(cursor.getString(1) + cursor.getString(2) + uslocationids[t]);

                            } else {
                                // All other slot types are checked against currentDate, the same
                                // as dailyanytime.
                                ifreportsubmitted = checkifreportsubmitted(cursor.getString(1) + cursor.getString(2) + uslocationids[t], currentDate);
                            }

                            if (ifreportsubmitted) {//If yes, increment submittedlocations value
                                submittedlocations++;
                            } else {
                                //If not submitted, stop at this location
                                break;
                            }
                        }

                        //If total used locations and total submitted locations are equal, set slot status as online
                        if (submittedlocations == uslocationids.length) {
                            // The three branches cover every possible count, 0 up to the number of
                            // locations.
                            s.setSubmittedreportStatus("online");
                        } else if (submittedlocations > 0) { //If Submitted locations >0, then set slot status as partially submitted
                            s.setSubmittedreportStatus("partiallysubmitted");
                        } else if (submittedlocations == 0) { //If not submitted any locations, then set status as submit
                            s.setSubmittedreportStatus("submit");
                        }
                    } else {
//If slot does not have locations, check if report is submitted or not for the current day, if yes, set status as online.
                        if (checkifreportsubmitted(cursor.getString(1) + cursor.getString(2) + "Nolocation", currentDate)) {
                            s.setSubmittedreportStatus("online");
                        } else {//If not set as submit status
                            s.setSubmittedreportStatus("submit");
                        }
                    }
                    slotlist.add(s);//stored all details  of a slot
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return slotlist;
    }
    /**
     * Returns the locationid values of every slots row with this slotid, joined by commas.
     * GROUP_CONCAT over no rows gives NULL, so the result can be null. The result is "" only when
     * the query fails.
     */
    public String getLocationidsfromSlots(String slotid) {
        String locationids = "";
        String SELECT_QUERY = "SELECT  GROUP_CONCAT(" + "locationid" + ") " + " FROM (" + "SELECT * FROM 'slots'" + " where " + "slotid" + "=" + "?" + ") ";

        SQLiteDatabase db = this.getReadableDatabase();


        Cursor cursor;
        try {

            cursor = db.rawQuery(SELECT_QUERY, new String[]{String.valueOf(slotid)});

            if (cursor.moveToFirst()) {
                do {
                    // The aggregate yields a single row, so this loop assigns once.
                    locationids = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return locationids;
    }
    /**
     * Returns the submitted reports of one schedule on one site, one row per matching slot and
     * report pair, with adhoc slots left out. Unlike getAllSlots there is no holiday filter and no
     * grouping by slotid.
     */
    public ArrayList<schedulesecondlayermodel> getSubmittedSecondlayer(String currentdate,String siteid, String currentday, String currentweek, String currentdatenumber, String currentmonth, String currenttimeinms, int timeinsecs, String scheduleid, String nthdayofmonth, String startofweek, String startofmonth, long startofday,String daterangeweeklyfirstday,String department) {
        SQLiteDatabase db;
        String SELECT_QUERY;
        String[] args;
        // With a department, the query filters on s.department and binds 21 values. Without one,
        // that filter and its value are dropped, leaving 20. Both arrays must follow their own
        // query's placeholder order.
        if(department!=null) {
            // The WHERE tests on r.* and "submitted>0" drop slots with no matching report, so the
            // LEFT JOIN returns only slots that have reports. Reports count when scheduledon
            // equals currentdate. Weeklyanytime and monthlyanytime reports count when
            // scheduledonRev is strictly after startofweek or startofmonth. Monthlyspecificweek
            // reports count when scheduledonRev is on or after daterangeweeklyfirstday. One-time
            // types accept a report from any date. Here the one-time window ends strictly before
            // expiryspecificdate, while getAllSlots includes it.
            SELECT_QUERY = "select  schedulename,slotid,reportname,scheduleid,department,scheduletype,id,status,reportobject,tag,flagscount,locationid from" + " (" + "select s.schedulename,s.slotid,s.scheduleid,s.reportname,s.scheduleid,s.department,s.scheduletype,r.id,r.status,r.reportobject,s.tag,r.flagscount,s.locationid," + " CASE " + "WHEN  r.formattedid IS not NULL" + " THEN 1 ELSE 0 END as submitted " + "from slots s " + "left join (SELECT * FROM reportstable ) r ON r.formattedid=s.id  where " +
                    "(r.scheduledon=" + "?" + " or (s.slottype=" + "'" + "weeklyanytime" + "' and r.scheduledonRev >" + "?" + ") " +
                    "or       (s.slottype=" + "'" + "monthlyanytime" + "' and r.scheduledonRev > " + "?" + ") " +
                    "or      (s.slottype=" + "'" + "monthlyspecificweek" + "' and r.scheduledonRev >= " + "?" + ")" + "or (s.slottype=" + "'onetimeanytime')" + " or (s.slottype=" + "'onetimespecifictime')" + " ) and  " + "s.siteid=" + "?" + " AND " + "s.department = " + "?" + " AND " + "s.scheduleid = " + "?" + " AND (" + "(" + "slottype" + "=" + "'" + "dailyanytime" + "'" + ")" + " or " +
                    "(" + "slottype" + "=" + "'" + "daily" + "'" + " " + ")" + " or " +
                    "(" + "slottype" + "=" + "'" + "monthlyspecificweek" + "'" + " " + ")" + " or " + "(" + "slottype" + "=" + "'" + "weeklyanytime" + "'" + " " + ")" + " or " +
                    "(" + "slottype" + "=" + "'" + "onetimeanytime" + "'" + " AND " + "?" + " >= " + "slotspecficStart" + "  AND " + "?" + " < " + "expiryspecificdate" + ")" + " or " +
                    "(" + "slottype" + "=" + "'" + "monthlyanytime" + "'" + " " + ")" + " or " +
                    "(" + "slottype" + "=" + "'" + "weeklyspecificdayanytime" + "'" + " AND " + "day" + " ="
                    + "?" + ")" + " or " +
                    "(" + "slottype" + "=" + "'" + "monthlyspecificweekspecificdayanytime" + "'" + " And " + "`week`" + " =" + "?" + " and" + " day" + "=" + "?" + ")" + " or " +
                    "(" + "slottype" + "=" + "'" + "monthlyspecificdateanytime" + "'" + " and " + "`date`" + " ="
                    + "?" + ")" + " OR " +
                    "(" + "slottype" + " ='" + "weeklyspecificdayspecifictime" + "'" + " AND " + "day" + " = "
                    + "?" + ")" + " or " +
                    "(" + "slottype" + " ='" + "monthlyspecificweekspecificdayspecifictime" + "'" + " AND " + "`week`" + " =" + "?" + " and" + " day" + " ="
                    + "?" + ")" + " OR " +
                    "(" + "slottype" + " ='" + "monthlyspecificdatespecifictime" + "'" + " AND " + "`date`" + " = "
                    + "?" + ")" + " OR " +
                    "(" + "slottype" + " ='" + "onetimespecifictime" + "'" + " AND " + "?" + " >= " + "slotspecficStart" + "  AND " + "?" + " < " + "expiryspecificdate" + ")"

                    + ") AND (" + "(" + "createdoninms" + "<" + "?" + " and " + "s" + "." + "isdeteled" + "='" + "false" + "'" + ")" +
                    " OR (" + "s" + "." + "isdeteled" + "='" + "true" + "' AND " + "s" + "." + "deletedoninms" + ">=" + "?" + ")" + ")" + " AND " + " slottype not in ('adhoc') " + "And  submitted>0 " + ") ";
            // Bound values, in the order of the placeholders in the query
            args = new String[]{
                    String.valueOf(currentdate),
                    String.valueOf(startofweek),
                    String.valueOf(startofmonth),
                    String.valueOf(daterangeweeklyfirstday),
                    String.valueOf(siteid),
                    String.valueOf(department),
                    String.valueOf(scheduleid),
                    String.valueOf(currenttimeinms),
                    String.valueOf(currenttimeinms),
                    String.valueOf(currentday),
                    String.valueOf(nthdayofmonth),
                    String.valueOf(currentday),
                    String.valueOf(currentdatenumber),
                    String.valueOf(currentday),
                    String.valueOf(nthdayofmonth),
                    String.valueOf(currentday),
                    String.valueOf(currentdatenumber),
                    String.valueOf(currenttimeinms),
                    String.valueOf(currenttimeinms),
                    String.valueOf(currenttimeinms),
                    String.valueOf(startofday)
            };
        }
        else{
            // Same query as the department branch minus the s.department condition. Edits to one
            // usually need the same edit in the other.
            SELECT_QUERY = "select  schedulename,slotid,reportname,scheduleid,department,scheduletype,id,status,reportobject,tag,flagscount,locationid from" + " (" + "select s.schedulename,s.slotid,s.scheduleid,s.reportname,s.scheduleid,s.department,s.scheduletype,r.id,r.status,r.reportobject,s.tag,r.flagscount,s.locationid," + " CASE " + "WHEN  r.formattedid IS not NULL" + " THEN 1 ELSE 0 END as submitted " + "from slots s " + "left join (SELECT * FROM reportstable ) r ON r.formattedid=s.id  where " +
                    "(r.scheduledon=" + "?" + " or (s.slottype=" + "'" + "weeklyanytime" + "' and r.scheduledonRev >" + "?" + ") " +
                    "or       (s.slottype=" + "'" + "monthlyanytime" + "' and r.scheduledonRev > " + "?" + ") " +
                    "or      (s.slottype=" + "'" + "monthlyspecificweek" + "' and r.scheduledonRev >= " + "?" + ")" + "or (s.slottype=" + "'onetimeanytime')" + " or (s.slottype=" + "'onetimespecifictime')" + " ) and  " + "s.siteid=" + "?" + " AND " + "s.scheduleid = " + "?" + " AND (" + "(" + "slottype" + "=" + "'" + "dailyanytime" + "'" + ")" + " or " +
                    "(" + "slottype" + "=" + "'" + "daily" + "'" + " " + ")" + " or " +
                    "(" + "slottype" + "=" + "'" + "monthlyspecificweek" + "'" + " " + ")" + " or " + "(" + "slottype" + "=" + "'" + "weeklyanytime" + "'" + " " + ")" + " or " +
                    "(" + "slottype" + "=" + "'" + "onetimeanytime" + "'" + " AND " + "?" + " >= " + "slotspecficStart" + "  AND " + "?" + " < " + "expiryspecificdate" + ")" + " or " +
                    "(" + "slottype" + "=" + "'" + "monthlyanytime" + "'" + " " + ")" + " or " +
                    "(" + "slottype" + "=" + "'" + "weeklyspecificdayanytime" + "'" + " AND " + "day" + " ="
                    + "?" + ")" + " or " +
                    "(" + "slottype" + "=" + "'" + "monthlyspecificweekspecificdayanytime" + "'" + " And " + "`week`" + " =" + "?" + " and" + " day" + "=" + "?" + ")" + " or " +
                    "(" + "slottype" + "=" + "'" + "monthlyspecificdateanytime" + "'" + " and " + "`date`" + " ="
                    + "?" + ")" + " OR " +
                    "(" + "slottype" + " ='" + "weeklyspecificdayspecifictime" + "'" + " AND " + "day" + " = "
                    + "?" + ")" + " or " +
                    "(" + "slottype" + " ='" + "monthlyspecificweekspecificdayspecifictime" + "'" + " AND " + "`week`" + " =" + "?" + " and" + " day" + " ="
                    + "?" + ")" + " OR " +
                    "(" + "slottype" + " ='" + "monthlyspecificdatespecifictime" + "'" + " AND " + "`date`" + " = "
                    + "?" + ")" + " OR " +
                    "(" + "slottype" + " ='" + "onetimespecifictime" + "'" + " AND " + "?" + " >= " + "slotspecficStart" + "  AND " + "?" + " < " + "expiryspecificdate" + ")"

                    + ") AND (" + "(" + "createdoninms" + "<" + "?" + " and " + "s" + "." + "isdeteled" + "='" + "false" + "'" + ")" +
                    " OR (" + "s" + "." + "isdeteled" + "='" + "true" + "' AND " + "s" + "." + "deletedoninms" + ">=" + "?" + ")" + ")" + " AND " + " slottype not in ('adhoc') " + "And  submitted>0 " + ") ";
            // Bound values, in the order of the placeholders in the query
            args = new String[]{
                    String.valueOf(currentdate),
                    String.valueOf(startofweek),
                    String.valueOf(startofmonth),
                    String.valueOf(daterangeweeklyfirstday),
                    String.valueOf(siteid),
                    String.valueOf(scheduleid),
                    String.valueOf(currenttimeinms),
                    String.valueOf(currenttimeinms),
                    String.valueOf(currentday),
                    String.valueOf(nthdayofmonth),
                    String.valueOf(currentday),
                    String.valueOf(currentdatenumber),
                    String.valueOf(currentday),
                    String.valueOf(nthdayofmonth),
                    String.valueOf(currentday),
                    String.valueOf(currentdatenumber),
                    String.valueOf(currenttimeinms),
                    String.valueOf(currenttimeinms),
                    String.valueOf(currenttimeinms),
                    String.valueOf(startofday)
            };
        }

        db = this.getReadableDatabase();
        ArrayList<schedulesecondlayermodel> schedulesecondlayergdata = new ArrayList<>();
        Cursor cursor;
        try {
            cursor = db.rawQuery(SELECT_QUERY, args);

            if (cursor.moveToFirst()) {
                do {
                    schedulesecondlayermodel detialsofreport = new schedulesecondlayermodel();
                    // Indexes follow the outer select list, not the inner one that repeats
                    // s.scheduleid.
                    detialsofreport.setSchedulename(cursor.getString(0));
                    detialsofreport.setSlotid(cursor.getString(1));
                    detialsofreport.setReportname(cursor.getString(2));
                    detialsofreport.setScheduleid(cursor.getString(3));
                    detialsofreport.setDepartment(cursor.getString(4));
                    detialsofreport.setScheduletype(cursor.getString(5));
                    detialsofreport.setSubmittedreportid(cursor.getString(6));
                    // Column 7 is the report status.
                    detialsofreport.setOffline(cursor.getString(7));
                    // A reportobject that is not valid JSON throws here. The catch then ends the
                    // loop, and the list holds only the rows read before it.
                    detialsofreport.setRepobj(new JSONObject(cursor.getString(8)));
                    detialsofreport.setTag(cursor.getString(9));
                    detialsofreport.setFlagscount(cursor.getString(10));
                    detialsofreport.setLocationid(cursor.getString(11));
                    schedulesecondlayergdata.add(detialsofreport);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return schedulesecondlayergdata;

    }

        /**
         * Lists slots of one schedule and site that count as missed on datesel. Four query
         * variants cover department filter or not, and today or another date.
         */
        public ArrayList<schedulesecondlayermodel> getMissedslotsSecondlayer(String datesel, String siteidstr, String currentday,
                                                                             String currentweek, String currentdate, String currentmonth, String currenttimeinms,
                                                                             int timeinseconds, String schid, String weekno, long startdaytime,
                                                                             String departmentid) {

            String query = "";
            String[] args;
            int currtimeinseconds;
            // This and Global.getCurrentTimeinMS() are read when the query is built, apart from
            // the currenttimeinms and timeinseconds arguments. Both sets of times feed the result
            // and are concatenated into the SQL rather than bound.
            currtimeinseconds = Global.getCurrentTimeinseconds();
            // A null departmentid selects the queries without the department filter.
            if (departmentid != null) {

                // The today query is used only when datesel equals the current date formatted with
                // mobtimeFormat5. Any other value takes the second query.
                if (Global.getCurrTimeFormat(Global.mobtimeFormat5).equals(datesel)) {
                    // A slot is missed when it has no report for datesel. One-time slots count
                    // only once the device clock is past expiryspecificdate. The reports subquery
                    // is filtered by scheduledon before the join, so a report from another day
                    // leaves the slot unmatched. The final AND keeps a slot only if its
                    // timeinseconds is at or before the timeinseconds argument, or it is a daily
                    // or dailyanytime slot whose dailyexpirytime is before currtimeinseconds.
                    // Slots deleted at or after startdaytime still count, so one removed during
                    // the day is listed. Live slots must be created before currenttimeinms. For
                    // today, the anytime types and monthlyspecificweek are excluded.
                    query = "select  schedulename,slotid,reportname,scheduleid,department,scheduletype," +
                            "nextslotseconds,locationid,tag,timeinseconds,reporttypeid,id,recordLocation,locationid,dailyexpirytime  " +
                            "from (select s.schedulename,s.slotid,s.scheduleid,s.reportname,s.scheduleid,s.department,s.scheduletype," +
                            "s.nextslotseconds,s.locationid,s.tag,s.timeinseconds,s.reporttypeid,r.id,s.recordLocation,s.locationid," +
                            "s.dailyexpirytime," +
                            " CASE WHEN s.slottype IN('onetimespecifictime','onetimeanytime') AND '" + Global.getCurrentTimeinMS() + "' > s.expiryspecificdate" +
                            " AND  r.formattedid IS NULL  THEN 1 WHEN  s.slottype NOT IN('onetimespecifictime','onetimeanytime') AND r.formattedid IS NULL " +

                            " THEN 1   ELSE 0 END as missed from slots s  left join (SELECT * FROM reportstable where scheduledon=?) r ON r.formattedid=s.id " +
                            " where s.siteid=? And s.scheduleid =?  And s.department =?  AND " +
                            "((slottype='daily'and  (CASE WHEN s.dailyexpirytime IS NOT NULL AND '"+currtimeinseconds+"' > s.dailyexpirytime THEN 1 ELSE 1 END)) or(slottype='dailyanytime'and  (CASE WHEN s.dailyexpirytime IS NOT NULL AND '"+currtimeinseconds+"' > s.dailyexpirytime THEN 1 ELSE 0 END)) or (slottype ='weeklyspecificdayspecifictime' AND day = ?)   or (slottype ='monthlyspecificweekspecificdayspecifictime' " +
                            "AND `week` =? and day =?) OR (slottype ='monthlyspecificdatespecifictime' AND " +
                            "`date` = ?) OR (slottype = " +
                            "'onetimespecifictime' AND ? >= slotspecficStart  AND ? < expiryspecificdate" +
                            ")OR (slottype = 'onetimeanytime' AND ? >= slotspecficStart  AND ? <" +
                            " expiryspecificdate)) AND ((createdoninms < ? and s.isdeteled ='false')  OR (s.isdeteled = 'true' " +
                            "AND s.deletedoninms >= '" + startdaytime + "'))  And holidaysetdays not like '%' || ? || '%' " +
                            "" + getSkipmonths(currentmonth) + " holidays NOT LIKE '%' || ? || '%' " +
                            "AND " +
                            "((slottype='daily'  " +
                            "AND  s.dailyexpirytime IS NOT NULL  AND  '"+currtimeinseconds+"' > s.dailyexpirytime  )  " +
                            "OR " +
                            "(slottype='dailyanytime'  " +
                            "AND  s.dailyexpirytime IS NOT NULL  AND  '"+currtimeinseconds+"' > s.dailyexpirytime  ) OR" +
                            "(timeinseconds <= '" + timeinseconds + "')) "+
                            "AND slottype not in ('weeklyanytime','weeklyspecificdayanytime','monthlyanytime','monthlyspecificweekspecificdayanytime'," +
                            "'monthlyspecificdateanytime','monthlyspecificdateanytime','adhoc','monthlyspecificweek')and missed = 1) ";
                    // Bind values must follow the order of the ? placeholders: scheduledon, site,
                    // schedule, department, weekday, week number, weekday, date, five current-time
                    // values (the two one-time ranges and the creation cutoff), then date and
                    // weekday for the two holiday LIKE tests. That is 15 values. The count assumes
                    // the getSkipmonths fragment adds no placeholder.
                    args = toArgs(datesel, siteidstr, schid, departmentid, currentday, weekno, currentday, currentdate,
                            currenttimeinms, currenttimeinms, currenttimeinms, currenttimeinms, currenttimeinms,
                            datesel, currentday);
                } else {
                    // Past-day variant: daily slots pass the type filter without any expiry test,
                    // and weeklyspecificdayanytime is matched by day. Only weeklyanytime,
                    // monthlyanytime and adhoc are excluded.
                    query = "select  schedulename,slotid,reportname,scheduleid,department,scheduletype," +
                            "nextslotseconds,locationid,tag,timeinseconds,reporttypeid,id,recordLocation,locationid,dailyexpirytime " +
                            " from (select s.schedulename,s.slotid,s.scheduleid,s.reportname,s.scheduleid,s.department,s.scheduletype," +
                            "s.nextslotseconds,s.locationid,s.tag,s.timeinseconds,s.reporttypeid,r.id,s.recordLocation,s.locationid,s.dailyexpirytime," +
                            "  CASE WHEN s.slottype IN('onetimespecifictime','onetimeanytime') AND '" + Global.getCurrentTimeinMS() + "' > s.expiryspecificdate" +

                            " AND  r.formattedid IS NULL  THEN 1 " +
                            "WHEN  s.slottype NOT IN('onetimespecifictime','onetimeanytime') AND r.formattedid IS NULL  THEN 1  " +
                            "ELSE 0 END as missed " +
                            "from slots s " +
                            " left join (SELECT * FROM reportstable where scheduledon=?) r ON r.formattedid=s.id  " +
                            "where s.siteid=? And s.scheduleid =?  And s.department =?  " +
                            "AND" +
                            " ((slottype='daily')" +
                            "  " +
                            "OR  " +
                            "(slottype='dailyanytime'and  (CASE WHEN s.dailyexpirytime IS NOT NULL THEN 1 ELSE 0 END)) " +
                            " OR " +
                            " (slottype ='weeklyspecificdayanytime' " +
                            "AND day =?) OR (slottype ='weeklyspecificdayspecifictime' AND day = ?)   or" +
                            " (slottype ='monthlyspecificweekspecificdayspecifictime' " +
                            "AND `week` =? and day =?) OR (" +
                            "slottype ='monthlyspecificdatespecifictime' AND `date` = ?) OR (slottype = 'onetimespecifictime' AND ? >= slotspecficStart  AND ? <" +
                            " expiryspecificdate" +
                            ")OR (slottype = 'onetimeanytime' AND ? >= slotspecficStart  AND ? <" +
                            " expiryspecificdate)) AND ((createdoninms < ? and s.isdeteled ='false')  OR (s.isdeteled = 'true" +
                            "' AND s.deletedoninms >= '" + startdaytime + "'))  And holidaysetdays not like '%' || ? || '%' " +
                            "" + getSkipmonths(currentmonth) + " holidays NOT LIKE '%' || ? || '%' " +
                            "AND" +
                            "((slottype='daily' " +
                            " " +
                            "AND  " +
                            "s.dailyexpirytime IS NOT NULL  AND  '"+currtimeinseconds+"' > s.dailyexpirytime  )  " +
                            "OR " +
                            "(slottype='dailyanytime'  " +
                            "AND  s.dailyexpirytime IS NOT NULL  AND  '"+currtimeinseconds+"' > s.dailyexpirytime  ) OR" +
                            "( timeinseconds <= '" + timeinseconds + "' ))" +
                            "AND" +
                            " slottype not in ( 'weeklyanytime', 'monthlyanytime',  'adhoc' )and missed = 1) ";
                    // Sixteen values, one more than the today branch. This query also tests
                    // weeklyspecificdayanytime by day, so currentday appears twice before weekno.
                    args = toArgs(datesel, siteidstr, schid, departmentid, currentday, currentday, weekno, currentday,
                            currentdate, currenttimeinms, currenttimeinms, currenttimeinms, currenttimeinms,
                            currenttimeinms, datesel, currentday);

                }
            } else {
                if (Global.getCurrTimeFormat(Global.mobtimeFormat5).equals(datesel)) {
                    // In this variant only, the non-one-time branch evaluates 1 AND (...). A daily
                    // slot whose dailyexpirytime is set but not yet passed therefore gets missed =
                    // 0 and is left out.
                    query = "select  schedulename,slotid,reportname,scheduleid,department,scheduletype,nextslotseconds," +
                            "locationid,tag,timeinseconds,reporttypeid,id,recordLocation,locationid,dailyexpirytime  from (select s.schedulename,s.slotid,s.scheduleid," +
                            "s.reportname,s.scheduleid,s.department,s.scheduletype,s.nextslotseconds,s.locationid,s.tag,s.timeinseconds,s.reporttypeid," +
                            "r.id,s.recordLocation,s.locationid,s.dailyexpirytime,  CASE WHEN s.slottype IN('onetimespecifictime','onetimeanytime') AND '" + Global.getCurrentTimeinMS() + "' > s.expiryspecificdate AND  " +
                            "r.formattedid IS NULL  THEN 1 " +
                            "WHEN  s.slottype NOT IN('onetimespecifictime','onetimeanytime') AND r.formattedid IS NULL  THEN 1   " +
                            "AND (s.slottype not in ('daily') " +
                            "or (s.slottype in ('daily') and s.dailyexpirytime is null ) " +
                            "or (s.slottype in ('daily') and s.dailyexpirytime is not null and '"+currtimeinseconds+"' > s.dailyexpirytime))" +
                            "ELSE 0 END as missed " +
                            "from slots s " +
                            " left join (SELECT * FROM reportstable where scheduledon=?) r ON r.formattedid=s.id  where" +
                            " s.siteid=? And s.scheduleid =? AND " +
                            "((slottype='daily'and  (CASE WHEN s.dailyexpirytime IS NOT NULL AND '"+currtimeinseconds+"' > s.dailyexpirytime THEN 1 ELSE 1 END)) " +
                            "or " +
                            "(slottype ='dailyanytime' and  (CASE WHEN s.dailyexpirytime IS NOT NULL AND '"+currtimeinseconds+"' > s.dailyexpirytime THEN 1 ELSE 0 END) ) or " +
                            "(slottype ='weeklyspecificdayspecifictime' AND day = ?)   or (slottype ='monthlyspecificweekspecificdayspecifictime' " +
                            "AND `week` =? and day =?) OR (slottype ='monthlyspecificdatespecifictime' AND " +
                            "`date` = ?) OR (slottype = " +
                            "'onetimespecifictime' AND ? >= slotspecficStart  AND ? < expiryspecificdate" +
                            ")OR (slottype = 'onetimeanytime' AND ? >= slotspecficStart  AND ? <" +
                            " expiryspecificdate)) AND ((createdoninms < ? and s.isdeteled ='false')  OR (s.isdeteled = 'true" +
                            "' AND s.deletedoninms >= '" + startdaytime + "'))  And holidaysetdays not like '%' || ? || '%' " +
                            "" + getSkipmonths(currentmonth) + " holidays NOT LIKE '%' || ? || '%' AND ( " +
                            " "+
                            "(slottype='daily'  " +
                            "AND  s.dailyexpirytime IS NOT NULL  AND  '"+currtimeinseconds+"' > s.dailyexpirytime  )  " +
                            "OR " +
                            "(slottype='dailyanytime'  " +
                            "AND  s.dailyexpirytime IS NOT NULL  AND  '"+currtimeinseconds+"' > s.dailyexpirytime  ) OR" +
                            "(timeinseconds <= '" + timeinseconds + "')) " +
                            "AND slottype not in ('weeklyanytime','weeklyspecificdayanytime','monthlyanytime','" +
                            "monthlyspecificweekspecificdayanytime'," +
                            "'monthlyspecificdateanytime','monthlyspecificdateanytime','adhoc','monthlyspecificweek')" +
                            "and missed = 1) ";
                    // Fourteen values: the today query without the department placeholder.
                    args = toArgs(datesel, siteidstr, schid, currentday, weekno, currentday, currentdate,
                            currenttimeinms, currenttimeinms, currenttimeinms, currenttimeinms, currenttimeinms,
                            datesel, currentday);
                } else {
                    query = "select  schedulename,slotid,reportname,scheduleid,department,scheduletype,nextslotseconds," +
                            "locationid,tag,timeinseconds,reporttypeid,id,recordLocation,locationid,dailyexpirytime  from " +
                            "(select s.schedulename,s.slotid,s.scheduleid,s.reportname,s.scheduleid,s.department,s.scheduletype," +
                            "s.nextslotseconds,s.locationid,s.tag,s.timeinseconds,s.reporttypeid,r.id,s.recordLocation," +
                            "s.locationid,s.dailyexpirytime,  CASE WHEN s.slottype IN('onetimespecifictime','onetimeanytime') " +
                            "AND '" + Global.getCurrentTimeinMS() + "' > s.expiryspecificdate AND  r.formattedid IS NULL  " +
                            "THEN 1 WHEN  s.slottype NOT IN('onetimespecifictime','onetimeanytime') AND r.formattedid IS NULL  " +
                            "THEN 1   ELSE 0 END as missed from slots s  left join (SELECT * FROM reportstable where scheduledon=?) r " +
                            "ON r.formattedid=s.id  where s.siteid=? And s.scheduleid =?  AND " +
                            "((slottype='daily')  " +
                            "OR " +
                            " (slottype='dailyanytime'and  (CASE WHEN s.dailyexpirytime IS NOT NULL THEN 1 ELSE 0 END)) " +
                            " OR " +
                            " (slottype ='weeklyspecificdayanytime' " +
                            "AND day =?) OR (slottype ='weeklyspecificdayspecifictime' AND day = ?)   or " +
                            "(slottype ='monthlyspecificweekspecificdayspecifictime' AND `week` =? and day =?) OR (" +
                            "slottype ='monthlyspecificdatespecifictime' AND `date` = ?) OR (slottype = 'onetimespecifictime' AND " +
                            "? >= slotspecficStart  " +
                            "AND ? <" +
                            " expiryspecificdate)" +
                            "OR (slottype = 'onetimeanytime' AND ? >= slotspecficStart  AND ? <" +
                            " expiryspecificdate)) AND" +
                            " ((createdoninms < ? and s.isdeteled ='false') " +
                            " OR (s.isdeteled = 'true" +
                            "' AND s.deletedoninms >= '" + startdaytime + "'))  And holidaysetdays not like '%' || ? || '%' " +
                            "" + getSkipmonths(currentmonth) + " holidays NOT LIKE '%' || ? || '%' AND " +
                            "( "+
                            "(slottype='daily' " +
                            " AND  " +
                            "s.dailyexpirytime IS NOT NULL  AND  '"+currtimeinseconds+"' > s.dailyexpirytime  )  " +
                            "OR " +
                            "(slottype='dailyanytime'  " +
                            "AND  s.dailyexpirytime IS NOT NULL  AND  '"+currtimeinseconds+"' > s.dailyexpirytime  ) OR " +
                            "(timeinseconds <= '" + timeinseconds + "')) " +
                            "AND slottype not in ( 'weeklyanytime', 'monthlyanytime',  'adhoc' )and missed = 1) ";
                    // Fifteen values: the past-day query without the department placeholder, with
                    // currentday twice for the two weekly day tests.
                    args = toArgs(datesel, siteidstr, schid, currentday, currentday, weekno, currentday, currentdate,
                            currenttimeinms, currenttimeinms, currenttimeinms, currenttimeinms, currenttimeinms,
                            datesel, currentday);
                }
            }
            SQLiteDatabase DB = this.getReadableDatabase();
            ArrayList<schedulesecondlayermodel> schedulesecondlayerList = new ArrayList<schedulesecondlayermodel>();

            try {
                Cursor cursor = DB.rawQuery(query, args);
                // An empty cursor yields an empty list.
                if (cursor.moveToFirst()) {
                    do {
                        schedulesecondlayermodel schedulesecondlayer = new schedulesecondlayermodel();
                        schedulesecondlayer.setSchedulename(cursor.getString(0));
                        schedulesecondlayer.setSlotid(cursor.getString(1));
                        schedulesecondlayer.setReportname(cursor.getString(2));
                        schedulesecondlayer.setScheduleid(cursor.getString(3));
                        schedulesecondlayer.setDepartment(cursor.getString(4));
                        schedulesecondlayer.setScheduletype(cursor.getString(5));
                        schedulesecondlayer.setNextslotseconds(cursor.getString(6));
                        schedulesecondlayer.setLocationid(cursor.getString(7));
                        schedulesecondlayer.setTag(cursor.getString(8));
                        schedulesecondlayer.setTimeinseconds(cursor.getInt(9));
                        schedulesecondlayer.setReporttypeid(cursor.getString(10));
                        // Column 11 is r.id. Every row here has missed = 1, which requires no
                        // joined report, so this value is always null.
                        schedulesecondlayer.setSubmittedreportid(cursor.getString(11));
                        schedulesecondlayer.setRecordlocation(cursor.getString(12));
                        // Column 13 is locationid again and overwrites the value from column 7
                        // with the same value.
                        schedulesecondlayer.setLocationid(cursor.getString(13));
                        schedulesecondlayer.setDailyexpirytime(cursor.getString(14));
                        schedulesecondlayerList.add(schedulesecondlayer);
                    }
                    while (cursor.moveToNext());
                }

                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return schedulesecondlayerList;
        }

        /**
         * Lists late-submitted reports for one schedule and site, with slot details, for datesel
         * or the current anytime period.
         */
        public ArrayList<schedulesecondlayermodel> getSubmittedlateslotsSecondlayer
                (String
                         datesel,
                 String
                         currtimeinms,
                 String
                         schid,
                 String
                         siteid,
                 String
                         currentweekstarttime,
                 String
                         currentmonthstarttime,
                 String
                         scheduledonWeek,
                 String
                         deptid) {

            String query="";
            String[] args;
            if(deptid!=null){
                // A report matches by exact scheduledon date. For anytime slots it matches when
                // scheduledonRev is after the week or month start. For monthlyspecificweek it
                // matches when scheduledonRev is at or after scheduledonWeek. Conditions on s
                // columns drop reports with no matching slot, so the LEFT JOIN behaves as an inner
                // join.
                query = "SELECT schedulename,s.slotid,s.reportname,s.scheduleid,s.department," +
                        "s.scheduletype,r.id,r.reportobject,s.tag,r.flagscount,r.status,s.locationid FROM 'reportstable' r LEFT join slots s" +
                        " ON r.formattedid=s.id WHERE " +
                        "r.submittedlate = 'true' and s.siteid=? AND s.department = ? " +
                        "AND s.scheduleid = ? " +
                        "AND (scheduledon=?   OR  (s.slottype='weeklyanytime' and r.scheduledonRev > ?) " +
                        "or (s.slottype='monthlyanytime' and r.scheduledonRev > ?) or (s.slottype='monthlyspecificweek'" +
                        " and r.scheduledonRev >= ?))";
                // Seven values in placeholder order: site, department, schedule, date, week start,
                // month start, scheduledonWeek.
                args = toArgs(siteid, deptid, schid, datesel, currentweekstarttime, currentmonthstarttime, scheduledonWeek);
            }else{

                query = "SELECT schedulename,s.slotid,s.reportname,s.scheduleid,s.department," +
                        "s.scheduletype,r.id,r.reportobject,s.tag,r.flagscount,r.status,s.locationid FROM 'reportstable' r LEFT join slots s" +
                        " ON r.formattedid=s.id WHERE " +
                        "r.submittedlate = 'true' and s.siteid=? AND s.scheduleid = ? " +
                        "AND (scheduledon=?   OR  (s.slottype='weeklyanytime' and r.scheduledonRev > ?) " +
                        "or (s.slottype='monthlyanytime' and r.scheduledonRev > ?) or (s.slottype='monthlyspecificweek'" +
                        " and r.scheduledonRev >= ?))";
                // Same order without the department, six values.
                args = toArgs(siteid, schid, datesel, currentweekstarttime, currentmonthstarttime, scheduledonWeek);
            }

            SQLiteDatabase DB = this.getReadableDatabase();
            ArrayList<schedulesecondlayermodel> schedulesecondlayerList = new ArrayList<schedulesecondlayermodel>();
            Cursor cursor;
            try {
                cursor = DB.rawQuery(query, args);

                if (cursor.moveToFirst()) {

                    do {
                        schedulesecondlayermodel schedulesecondlayer = new schedulesecondlayermodel();
                        schedulesecondlayer.setSchedulename(cursor.getString(0));
                        schedulesecondlayer.setSlotid(cursor.getString(1));
                        schedulesecondlayer.setReportname(cursor.getString(2));
                        schedulesecondlayer.setScheduleid(cursor.getString(3));
                        schedulesecondlayer.setDepartment(cursor.getString(4));
                        schedulesecondlayer.setScheduletype(cursor.getString(5));
                        schedulesecondlayer.setSubmittedreportid(cursor.getString(6));
                        // reportobject must hold valid JSON. Otherwise the constructor throws,
                        // reading stops, and only earlier rows are returned.
                        schedulesecondlayer.setRepobj(new JSONObject(cursor.getString(7)));
                        schedulesecondlayer.setTag(cursor.getString(8));
                        schedulesecondlayer.setFlagscount(cursor.getString(9));
                        // Column 10 is r.status, stored through setOffline.
                        schedulesecondlayer.setOffline(cursor.getString(10));
                        schedulesecondlayer.setLocationid(cursor.getString(11));
                        schedulesecondlayerList.add(schedulesecondlayer);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return schedulesecondlayerList;
        }

        /**
         * Builds the bind array for rawQuery, one string per value, in the same order.
         */
        private static String[] toArgs(String... values) {
            String[] args = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                // String.valueOf turns a null String into the text "null". rawQuery therefore
                // never receives a null bind argument, which it rejects. The placeholder then
                // compares against that literal text.
                args[i] = String.valueOf(values[i]);
            }
            return args;
        }


    /**
     * Read-only queries over the reportstable and slots tables. Each method builds its list before the
     * try, so it returns an empty list, never null, when nothing matches or any step throws.
     */

    /**
     * Lists reports that require review and are not yet checked, for one site and schedule. When
     * deptid is non-null, the list is narrowed to that department.
     */
    public ArrayList<schedulesecondlayermodel> getReviewpendingslotsSecondlayer
            (String datesel, String slotid, String scheduleid, String siteid, String currentweekstart,
             String currentmonthstart, String daterangeweekstart, String deptid,
             long currenttimeinms) {

        String timeinms = String.valueOf(currenttimeinms);
        String reportquery;
        String[] reportargs;
        if (deptid != null) {
            // Because the WHERE tests columns of s, report rows with no matching slot are dropped
            // despite the LEFT join. A report matches on its exact date, or through scheduledonRev
            // for the weekly, monthly and specific-week types. For the one-time types it matches
            // when the current time falls in the slot window, with the start inclusive and the
            // expiry exclusive.
            reportquery = "SELECT schedulename,s.slotid,s.reportname,s.scheduleid,s.department,s.scheduletype,r.id,r.reportobject,s.tag,r.flagscount,r.status,s.locationid "
                    + "FROM 'reportstable' r"
                    + " LEFT join slots s ON r.formattedid=s.id"
                    + " WHERE r.reviewmandatory='true' AND r.ischecked='false'"
                    + " and s.siteid=?"
                    + " AND s.department = ?"
                    + " AND s.scheduleid = ?"
                    + " AND (scheduledon=?   OR  (s.slottype='weeklyanytime' and r.scheduledonRev > ?) or (s.slottype='monthlyanytime' and r.scheduledonRev > ?) or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?)or (s.slottype='onetimeanytime' AND ? >= s.slotspecficStart  AND ? < s.expiryspecificdate) or (s.slottype = 'onetimespecifictime' AND ? >= s.slotspecficStart  AND ? < s.expiryspecificdate  ) )";
            // Placeholder order: siteid, deptid, scheduleid, datesel, then the three period
            // starts, then the current time four times for the two one-time windows.
            reportargs = new String[]{String.valueOf(siteid), String.valueOf(deptid), String.valueOf(scheduleid),
                    String.valueOf(datesel), String.valueOf(currentweekstart), String.valueOf(currentmonthstart),
                    String.valueOf(daterangeweekstart), timeinms, timeinms, timeinms, timeinms};
        } else {
            reportquery = "SELECT schedulename,s.slotid,s.reportname,s.scheduleid,s.department,s.scheduletype,r.id,r.reportobject,s.tag,r.flagscount,r.status,s.locationid "
                    + "FROM 'reportstable' r"
                    + " LEFT join slots s ON r.formattedid=s.id"
                    + " WHERE r.reviewmandatory='true' AND r.ischecked='false'"
                    + " and s.siteid=?"
                    + " AND s.scheduleid = ?"
                    + " AND (scheduledon=?   OR  (s.slottype='weeklyanytime' and r.scheduledonRev > ?) or (s.slottype='monthlyanytime' and r.scheduledonRev > ?) or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?)or (s.slottype='onetimeanytime' AND ? >= s.slotspecficStart  AND ? < s.expiryspecificdate) or (s.slottype = 'onetimespecifictime' AND ? >= s.slotspecficStart  AND ? < s.expiryspecificdate  ) )";
            reportargs = new String[]{String.valueOf(siteid), String.valueOf(scheduleid),
                    String.valueOf(datesel), String.valueOf(currentweekstart), String.valueOf(currentmonthstart),
                    String.valueOf(daterangeweekstart), timeinms, timeinms, timeinms, timeinms};
        }
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<schedulesecondlayermodel> reportpendingslotslist = new ArrayList<schedulesecondlayermodel>();
        try {
            Cursor reportpendingslots = db.rawQuery(reportquery, reportargs);
            if (reportpendingslots.moveToFirst()) {
                do {
                    schedulesecondlayermodel model = new schedulesecondlayermodel();
                    model.setSchedulename(reportpendingslots.getString(0));
                    model.setSlotid(reportpendingslots.getString(1));
                    model.setReportname(reportpendingslots.getString(2));
                    model.setScheduleid(reportpendingslots.getString(3));
                    model.setDepartment(reportpendingslots.getString(4));
                    model.setScheduletype(reportpendingslots.getString(5));
                    model.setSubmittedreportid(reportpendingslots.getString(6));
                    // A null or malformed reportobject throws here. The catch below then ends the
                    // loop, so the method returns only the rows read before it.
                    model.setRepobj(new JSONObject(reportpendingslots.getString(7)));
                    model.setTag(reportpendingslots.getString(8));
                    model.setFlagscount(reportpendingslots.getString(9));
                    // Column 10 is r.status.
                    model.setOffline(reportpendingslots.getString(10));
                    model.setLocationid(reportpendingslots.getString(11));
                    reportpendingslotslist.add(model);
                } while (reportpendingslots.moveToNext());
            }
            reportpendingslots.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reportpendingslotslist;
    }


    // "0" and "1" are matched as whole list entries so they do not also match "10", "11" and so on.
    String getSkipmonths(String month) {

        // Example: skipmonths "[1,11]" becomes ",1,11," so month "1" matches ",1," as a whole
        // entry. Other months are matched as plain substrings. A null month throws here. The
        // returned fragment begins and ends with AND, so it has to sit between two conditions.
        if (month.equals("0") || month.equals("1")) {
            return " AND REPLACE(REPLACE(skipmonths,'[',','),']',',') not like '%," + month + ",%' AND ";
        } else {
            return " AND skipmonths not like '%" + month + "%' AND ";
        }
    }

    public ArrayList<schedulesecondlayermodel> getFlagslotsSecondlayer(
            String datesel, String slotid, String scheduleid, String siteid, String currentweekstart, String currentmonthstart, String daterangeweekstart, String deptid,long currenttimeinms) {
      String timeinms = String.valueOf(currenttimeinms);
      String flagslots;
      String[] flagslotsargs;
        if (deptid != null) {
            // Unlike the review query, column 11 here is r.locationid and column 12 is
            // resolvedflagscount. Only reports with at least one flag are kept, whatever their
            // review state.
            flagslots = "SELECT schedulename,s.slotid,s.reportname,s.scheduleid,s.department,s.scheduletype,r.id,r.reportobject,s.tag,r.flagscount,r.status,r.locationid,r.resolvedflagscount "
                    + " FROM 'reportstable' r "
                    + " LEFT join slots s ON r.formattedid=s.id"
                    + " where s.siteid=?"
                    + " AND s.department = ?"
                    + " AND s.scheduleid = ?"
                    + " And (scheduledon=? OR  (s.slottype='weeklyanytime' and r.scheduledonRev > ?) or (s.slottype='monthlyanytime' and r.scheduledonRev > ?) or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?)or (s.slottype='onetimeanytime' AND ? >= s.slotspecficStart  AND ? < s.expiryspecificdate) or (s.slottype = 'onetimespecifictime' AND ? >= s.slotspecficStart  AND ? < s.expiryspecificdate  ) )"
                    + " and r.flagscount>0";
            // Same placeholder order as the review query, with deptid second only in this branch.
            flagslotsargs = new String[]{String.valueOf(siteid), String.valueOf(deptid), String.valueOf(scheduleid),
                    String.valueOf(datesel), String.valueOf(currentweekstart), String.valueOf(currentmonthstart),
                    String.valueOf(daterangeweekstart), timeinms, timeinms, timeinms, timeinms};
        } else {
            flagslots = "SELECT schedulename,s.slotid,s.reportname,s.scheduleid,s.department,s.scheduletype,r.id,r.reportobject,s.tag,r.flagscount,r.status,r.locationid "+",resolvedflagscount "
                    + " FROM 'reportstable' r "
                    + " LEFT join slots s ON r.formattedid=s.id"
                    + " where s.siteid=?"
                    + " AND s.scheduleid = ?"
                    + " And (scheduledon=? OR  (s.slottype='weeklyanytime' and r.scheduledonRev > ?) or (s.slottype='monthlyanytime' and r.scheduledonRev > ?) or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?)or (s.slottype='onetimeanytime' AND ? >= s.slotspecficStart  AND ? < s.expiryspecificdate) or (s.slottype = 'onetimespecifictime' AND ? >= s.slotspecficStart  AND ? < s.expiryspecificdate  ) )"
                    + " and r.flagscount>0";
            flagslotsargs = new String[]{String.valueOf(siteid), String.valueOf(scheduleid),
                    String.valueOf(datesel), String.valueOf(currentweekstart), String.valueOf(currentmonthstart),
                    String.valueOf(daterangeweekstart), timeinms, timeinms, timeinms, timeinms};
        }
        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList<schedulesecondlayermodel> flagslotslist = new ArrayList<schedulesecondlayermodel>();

        try {
            Cursor flagslotscursor = db.rawQuery(flagslots, flagslotsargs);
            if (flagslotscursor.moveToFirst()) {
                do {
                    schedulesecondlayermodel model = new schedulesecondlayermodel();
                    model.setSchedulename(flagslotscursor.getString(0));
                    model.setSlotid(flagslotscursor.getString(1));
                    model.setReportname(flagslotscursor.getString(2));
                    model.setScheduleid(flagslotscursor.getString(3));
                    model.setDepartment(flagslotscursor.getString(4));
                    model.setScheduletype(flagslotscursor.getString(5));
                    model.setSubmittedreportid(flagslotscursor.getString(6));
                    model.setRepobj(new JSONObject(flagslotscursor.getString(7)));
                    model.setTag(flagslotscursor.getString(8));
                    model.setFlagscount(flagslotscursor.getString(9));
                    model.setOffline(flagslotscursor.getString(10));
                    model.setLocationid(flagslotscursor.getString(11));
                    // Column 12 exists in both branches. The else query adds it through the
                    // separate ",resolvedflagscount" string.
                    model.setresolvedflagcount(flagslotscursor.getString(12));
                    flagslotslist.add(model);
                } while (flagslotscursor.moveToNext());
            }
            flagslotscursor.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return flagslotslist;
    }

    /**
     * Counts, per schedule, the slots of one site that have a report for the selected day or
     * current period. Adhoc slots are excluded. Day-specific slot types must match the given day,
     * week number or date.
     */
    public ArrayList<schedulefirstlayermodel> getSubmittedlotsFirstlayer
            (  String datesel,
               String siteid,
               String currentday,
               String currentweek,
               String datenumber,
               String currentmonth,
               String currenttimeinms,
               int timeinseconds,
               String nthday,
               String scheduledonrev,
               String currentweekstart,
               String currentmonthstart,
               long startdaytime,
               String daterangeweekstart, String deptid) {
        Log.e("currenttimeinms",currenttimeinms+"");
        String timeinms = String.valueOf(currenttimeinms);
        String submittedslots = "";
        String[] submittedslotsargs;
        if (deptid != null) {
            // The inner query groups by r.formattedid, so each slot yields one row with submitted
            // = 1 however many reports it has. The outer SUM then counts slots per scheduleid.
            // Example: a schedule with three slots, two of them reported and one of those twice,
            // gives submittedCount 2. A slot counts only if it was created before the current time
            // and is not deleted, or was deleted at or after startdaytime.
            submittedslots = "select SUM(submitted) as submittedCount,schedulename,slotid,reportname,scheduleid,department,scheduletype,id from " +
                    "(select s.schedulename,s.slotid,s.scheduleid,s.reportname,s.scheduleid,s.department, s.scheduletype,s.id, CASE WHEN  r.formattedid IS not NULL THEN 1 ELSE 0 END as submitted from reportstable r " +
                    "left join slots s ON r.formattedid=s.id where  (r.scheduledon=?"
                    + " or (s.slottype='weeklyanytime' and r.scheduledonRev >?)"
                    + " or (s.slottype='monthlyanytime' and r.scheduledonRev > ?)"
                    + "or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?)" + ") " + "and s.siteid=?"
                    + " And s.department =  ?"
                    + " AND " +
                    "(   (slottype='dailyanytime') "
                    + "or (slottype='weeklyanytime') "
                    + "or (slottype='monthlyspecificweek') "
                    + "or (slottype='onetimeanytime' AND ? >= slotspecficStart  AND ? < expiryspecificdate) "
                    + "   or (slottype='monthlyanytime') "
                    + " or (slottype='weeklyspecificdayanytime' AND day =?)"
                    + " or    (slottype='monthlyspecificweekspecificdayanytime' And `week` =? and day=?)"
                    + " or    (slottype='monthlyspecificdateanytime' and `date` =?)"
                    + " or (slottype='daily') "
                    + " OR    (slottype ='weeklyspecificdayspecifictime' AND day =?)"
                    + " or    (slottype ='monthlyspecificweekspecificdayspecifictime' AND `week` =? and day =?)"
                    + " OR    (slottype ='monthlyspecificdatespecifictime' AND `date` = ?)"
                    + " OR    (slottype = 'onetimespecifictime' AND ? >= slotspecficStart  AND ? < expiryspecificdate  )"
                    + " ) "
                    + "AND (  "
                    + "  (createdoninms < ? and s.isdeteled ='false') "
                    + " OR    (s.isdeteled = 'true' AND s.deletedoninms >= ?)"

                    + ") " + "AND slottype not in ('adhoc') And submitted>0  group by r.formattedid)" + " group by scheduleid";
            // Values must follow the "?" order exactly: 20 values for 20 placeholders, with deptid
            // sixth to match "s.department = ?". currentday fills every "day =?", nthday every
            // "`week` =?" and datenumber every "`date` =?". The last two values are the
            // createdoninms and deletedoninms cut-offs.
            submittedslotsargs = new String[]{String.valueOf(datesel), String.valueOf(currentweekstart),
                    String.valueOf(currentmonthstart), String.valueOf(daterangeweekstart), String.valueOf(siteid),
                    String.valueOf(deptid), timeinms, timeinms, String.valueOf(currentday), String.valueOf(nthday),
                    String.valueOf(currentday), String.valueOf(datenumber), String.valueOf(currentday),
                    String.valueOf(nthday), String.valueOf(currentday), String.valueOf(datenumber), timeinms,
                    timeinms, timeinms, String.valueOf(startdaytime)};
        } else {
            submittedslots = "select SUM(submitted) as submittedCount,schedulename,slotid,reportname,scheduleid,department,scheduletype,id from " +
                    "(select s.schedulename,s.slotid,s.scheduleid,s.reportname,s.scheduleid,s.department, s.scheduletype,s.id, CASE WHEN  r.formattedid IS not NULL THEN 1 ELSE 0 END as submitted from reportstable r " +
                    "left join slots s ON r.formattedid=s.id where  (r.scheduledon=?"
                    + " or (s.slottype='weeklyanytime' and r.scheduledonRev >?)"
                    + " or (s.slottype='monthlyanytime' and r.scheduledonRev > ?)"
                    + "or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?)"
                    + "or (s.slottype='onetimeanytime') "
                    + "or (s.slottype='onetimespecifictime') " + ") "
                    + "and s.siteid=?"
                    + " AND " +
                    "(   (slottype='dailyanytime') "
                    + "or (slottype='weeklyanytime') "
                    + "or (slottype='monthlyspecificweek') "
                    + "or (slottype='onetimeanytime' AND ? >= slotspecficStart  AND ? < expiryspecificdate) "
                    + "   or (slottype='monthlyanytime') "
                    + " or (slottype='weeklyspecificdayanytime' AND day =?)"
                    + " or    (slottype='monthlyspecificweekspecificdayanytime' And `week` =? and day=?)"
                    + " or    (slottype='monthlyspecificdateanytime' and `date` =?)"
                    + " or (slottype='daily') "
                    + " OR    (slottype ='weeklyspecificdayspecifictime' AND day =?)"
                    + " or    (slottype ='monthlyspecificweekspecificdayspecifictime' AND `week` =? and day =?)"
                    + " OR    (slottype ='monthlyspecificdatespecifictime' AND `date` = ?)"
                    + " OR    (slottype = 'onetimespecifictime' AND ? >= slotspecficStart  AND ? < expiryspecificdate)"
                    + " ) "
                    + "AND (  "
                    + "  (createdoninms < ? and s.isdeteled ='false') "
                    + " OR    (s.isdeteled = 'true' AND s.deletedoninms >= ?)"

                    + ") " + "AND slottype not in ('adhoc') And submitted>0  group by r.formattedid)" + " group by scheduleid";
            // Same order as the department branch without deptid, so 19 values for 19
            // placeholders. Adding or moving a condition in either query means editing that
            // branch's own array.
            submittedslotsargs = new String[]{String.valueOf(datesel), String.valueOf(currentweekstart),
                    String.valueOf(currentmonthstart), String.valueOf(daterangeweekstart), String.valueOf(siteid),
                    timeinms, timeinms, String.valueOf(currentday), String.valueOf(nthday),
                    String.valueOf(currentday), String.valueOf(datenumber), String.valueOf(currentday),
                    String.valueOf(nthday), String.valueOf(currentday), String.valueOf(datenumber), timeinms,
                    timeinms, timeinms, String.valueOf(startdaytime)};
        }


        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<schedulefirstlayermodel> submittedslotslist = new ArrayList<schedulefirstlayermodel>();
        try {
            Cursor submittedslotscursor = db.rawQuery(submittedslots, submittedslotsargs);
            if (submittedslotscursor.moveToFirst()) {
                do {
                    schedulefirstlayermodel model = new schedulefirstlayermodel();
                    // Rows with a null scheduleid (column 4) are skipped. Column 7, the slot id,
                    // is selected but not read.
                    if(submittedslotscursor.getString(4) != null) {
                        model.setSubmittedcount(submittedslotscursor.getString(0));
                        model.setSchedulename(submittedslotscursor.getString(1));
                        model.setSlotid(submittedslotscursor.getString(2));
                        model.setReportname(submittedslotscursor.getString(3));
                        model.setScheduleid(submittedslotscursor.getString(4));
                        model.setDepartment(submittedslotscursor.getString(5));
                        model.setScheduletype(submittedslotscursor.getString(6));
                        submittedslotslist.add(model);
                    }
                } while (submittedslotscursor.moveToNext());
            }
            submittedslotscursor.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return submittedslotslist;
    }

    public ArrayList<schedulefirstlayermodel> getFlagslots(String datesel, String currentweekstart, String currentmonthstart, String daterangeweekstart, String deptid,long currenttimeinms) {
        String timeinms = String.valueOf(currenttimeinms);
        String flagslots;
        String[] flagslotsargs;
        if (deptid != null) {
            // Sums flags and resolved flags per scheduleid across all sites, since there is no
            // siteid filter. Only reports with flagscount > 0 contribute to either sum.
            flagslots = "SELECT sum (r.flagscount),schedulename,s.slotid,s.reportname,s.scheduleid,s.department,s.scheduletype,sum (r.resolvedflagscount) FROM 'reportstable' r "
                    + " LEFT join slots s ON r.formattedid=s.id "
                    + " where (" + "scheduledon=?" + "  or (s.slottype='weeklyanytime' and r.scheduledonRev >?)" + " or (s.slottype='monthlyanytime' and r.scheduledonRev > ?)"
                    + " or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?)" +"or (s.slottype='onetimeanytime' AND ? >= s.slotspecficStart  AND ? < s.expiryspecificdate) or (s.slottype = 'onetimespecifictime' AND ? >= s.slotspecficStart  AND ? < s.expiryspecificdate  ) "+" ) "

                    +" and r.flagscount>0 and s.department = ?"

                    + " Group by s.scheduleid";
            // deptid goes last because its "?" follows the date and time conditions in this query.
            flagslotsargs = new String[]{String.valueOf(datesel), String.valueOf(currentweekstart),
                    String.valueOf(currentmonthstart), String.valueOf(daterangeweekstart), timeinms, timeinms,
                    timeinms, timeinms, String.valueOf(deptid)};
        } else {
            flagslots = "SELECT sum (r.flagscount),schedulename,s.slotid,s.reportname,s.scheduleid,s.department,s.scheduletype,sum (r.resolvedflagscount) FROM 'reportstable' r "
                    + " LEFT join slots s ON r.formattedid=s.id "
                    + " where (" + "scheduledon=?" + "  or (s.slottype='weeklyanytime' and r.scheduledonRev >?)" + " or (s.slottype='monthlyanytime' and r.scheduledonRev > ?)"
                    + " or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?)" +"or (s.slottype='onetimeanytime' AND ? >= s.slotspecficStart  AND ? < s.expiryspecificdate) or (s.slottype = 'onetimespecifictime' AND ? >= s.slotspecficStart  AND ? < s.expiryspecificdate  ) "+" ) "

                    +" and r.flagscount>0"

                    + " Group by s.scheduleid";
            flagslotsargs = new String[]{String.valueOf(datesel), String.valueOf(currentweekstart),
                    String.valueOf(currentmonthstart), String.valueOf(daterangeweekstart), timeinms, timeinms,
                    timeinms, timeinms};
        }

        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList<schedulefirstlayermodel> flagslotslist = new ArrayList<schedulefirstlayermodel>();
        try {
            Cursor flagslotscursor = db.rawQuery(flagslots, flagslotsargs);
            if (flagslotscursor.moveToFirst()) {
                do {
                    schedulefirstlayermodel firstlayermodel = new schedulefirstlayermodel();
                    // The SUM columns come back as numbers, and getString returns their text form.
                    firstlayermodel.setFlagscount(flagslotscursor.getString(0));
                    firstlayermodel.setSchedulename(flagslotscursor.getString(1));
                    firstlayermodel.setSlotid(flagslotscursor.getString(2));
                    firstlayermodel.setReportname(flagslotscursor.getString(3));
                    firstlayermodel.setScheduleid(flagslotscursor.getString(4));
                    firstlayermodel.setDepartment(flagslotscursor.getString(5));
                    firstlayermodel.setScheduletype(flagslotscursor.getString(6));
                    firstlayermodel.setresolvedflagcount(flagslotscursor.getString(7));
                    flagslotslist.add(firstlayermodel);

                } while (flagslotscursor.moveToNext());
            }
            flagslotscursor.close();
        } catch (Exception e) {
            e.printStackTrace();

        }

        return flagslotslist;

    }

    public ArrayList<schedulefirstlayermodel> getAdhocSubmitted(String datesel, String currentweekstart, String currentmonthstart, String daterangeweekstart, String deptid) {
        String adhocsubmitted;
        String[] adhocsubmittedargs;
        if (deptid != null) {
            // Counts reports of adhoc slots dated exactly datesel, per schedule. No period start
            // or time window applies to adhoc slots.
            adhocsubmitted = "SELECT COUNT(r.id),schedulename,s.slotid,s.reportname,s.scheduleid,s.department,s.scheduletype" + " FROM 'reportstable' r"
                    + " LEFT join slots s ON r.formattedid=s.id WHERE s.slottype='adhoc'"
                    + "AND s.department=?"
                    + " AND (" + "scheduledon=?)" + " group by s.scheduleid";
            adhocsubmittedargs = new String[]{String.valueOf(deptid), String.valueOf(datesel)};
        } else {
            adhocsubmitted = "SELECT COUNT(r.id),schedulename,s.slotid,s.reportname,s.scheduleid,s.department,s.scheduletype" + " FROM 'reportstable' r"
                    + " LEFT join slots s ON r.formattedid=s.id WHERE s.slottype='adhoc'"
                    + " AND (" + "scheduledon=?)" + " group by s.scheduleid";
            adhocsubmittedargs = new String[]{String.valueOf(datesel)};
        }

        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList<schedulefirstlayermodel> adhocsubmittedlist = new ArrayList<schedulefirstlayermodel>();
        try {
            Cursor adhocsubmittedcursor = db.rawQuery(adhocsubmitted, adhocsubmittedargs);
            if (adhocsubmittedcursor.moveToFirst()) {
                do {
                    schedulefirstlayermodel firstlayermodel = new schedulefirstlayermodel();
                    // The adhoc count is stored as the review-pending count.
                    firstlayermodel.setReviewpendingcount(adhocsubmittedcursor.getString(0));
                    firstlayermodel.setSchedulename(adhocsubmittedcursor.getString(1));
                    firstlayermodel.setSlotid(adhocsubmittedcursor.getString(2));
                    firstlayermodel.setReportname(adhocsubmittedcursor.getString(3));
                    firstlayermodel.setScheduleid(adhocsubmittedcursor.getString(4));
                    firstlayermodel.setDepartment(adhocsubmittedcursor.getString(5));
                    firstlayermodel.setScheduletype(adhocsubmittedcursor.getString(6));
                    adhocsubmittedlist.add(firstlayermodel);

                } while (adhocsubmittedcursor.moveToNext());
            }
            adhocsubmittedcursor.close();
        } catch (Exception e) {
            e.printStackTrace();

        }


        return adhocsubmittedlist;

    }


    /**
     * Query helpers over the slots and reportstable tables. Each method shown groups rows by
     * s.scheduleid and returns one schedulefirstlayermodel per group, with the count read as a string
     * from column 0.
     */

    /**
     * Counts reports with submittedlate='true' per schedule. A report matches when scheduledon
     * equals slotdate, or when its slot is a period type and scheduledonRev lies after the period
     * start. The test is strictly after currentweekstart or currentmonthstart, and at or after
     * daterangeweekstartdate. A null depts includes every department.
     */
    public ArrayList<schedulefirstlayermodel> getSubmittedlateslots(String slotdate,String currentweekstart,String currentmonthstart,String daterangeweekstartdate,String depts){
        String getSlotdetails="";
        String[] selectionArgs;
        if (depts != null){
            // s.department = ? comes before the scheduledon test, so depts is bound first.
            // Comparing a NULL department is never true, so reports with no matching slot drop out
            // here without an explicit s.id check.
            getSlotdetails = "SELECT COUNT(r.id)" +",schedulename" +",s.slotid" +",s.reportname" +",s.scheduleid" +",s.department" +",s.scheduletype" +" FROM 'reportstable' r LEFT join slots s ON r.formattedid=s.id" +" WHERE r.submittedlate='true'  And s.department = ? " +" AND (scheduledon=?"+" or (s.slottype='weeklyanytime' and r.scheduledonRev >?) "+"or (s.slottype='monthlyanytime' and r.scheduledonRev > ?) "+"or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?))"+" group by s.scheduleid";
            selectionArgs = new String[]{depts, slotdate, currentweekstart, currentmonthstart, daterangeweekstartdate};
        }else {
            // The LEFT join keeps reports that have no slot. s.id is not null removes them, so
            // they don't form a NULL scheduleid group.
            getSlotdetails =  "SELECT COUNT(r.id)" +",schedulename" +",s.slotid" +",s.reportname" +",s.scheduleid" +",s.department" +",s.scheduletype" +" FROM 'reportstable' r LEFT join slots s ON r.formattedid=s.id" +" WHERE r.submittedlate='true' and s.id is not null AND (scheduledon=?"+" or (s.slottype='weeklyanytime' and r.scheduledonRev >?) "+"or (s.slottype='monthlyanytime' and r.scheduledonRev > ?) "+"or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?))"+" group by s.scheduleid";
            selectionArgs = new String[]{slotdate, currentweekstart, currentmonthstart, daterangeweekstartdate};
        }
        SQLiteDatabase db2=this.getReadableDatabase();
        Cursor cursor2 ;
        ArrayList<schedulefirstlayermodel> wordList = new ArrayList<>();
        try {
            // Only the count is aggregated, so SQLite takes slotid, reportname and the other plain
            // columns from one row of each scheduleid group. They describe a single slot, not the
            // whole schedule.
            cursor2 = db2.rawQuery(getSlotdetails, selectionArgs);
            if (cursor2.moveToFirst()) {
                do {
                    schedulefirstlayermodel getschedulefirstlayer =new schedulefirstlayermodel();
                    // The late-submission count goes through setReviewpendingcount, so readers of
                    // this list find it there.
                    getschedulefirstlayer.setReviewpendingcount(cursor2.getString(0));
                    getschedulefirstlayer.setSchedulename(cursor2.getString(1));
                    getschedulefirstlayer.setSlotid(cursor2.getString(2));
                    getschedulefirstlayer.setReportname(cursor2.getString(3));
                    getschedulefirstlayer.setScheduleid(cursor2.getString(4));
                    getschedulefirstlayer.setDepartment(cursor2.getString(5));
                    getschedulefirstlayer.setScheduletype(cursor2.getString(6));
                    wordList.add(getschedulefirstlayer);
                } while (cursor2.moveToNext());
            }
            cursor2.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }
    /**
     * Counts reports with reviewmandatory='true' and ischecked='false' per schedule. It uses the
     * same date tests as getSubmittedlateslots, plus one-time slots open at currenttim:
     * slotspecficStart <= currenttim < expiryspecificdate. A slot therefore stops being pending at
     * exactly its expiry value.
     */
    public ArrayList<schedulefirstlayermodel> getReviewpendingslots(String slotdate,String currentweekstart,String currentmonthstart,String daterangeweekstartdate,String depts,long currenttim){
        String getSlotdetails="";

        String[] selectionArgs;
        if (depts != null) {
            // currenttim is spliced in as a quoted literal rather than bound. selectionArgs keeps
            // the same entries as in getSubmittedlateslots, and only the placeholders before the
            // one-time clauses take arguments.
            getSlotdetails = "SELECT COUNT(r.id)" + "," + "schedulename" + "," + "s.slotid" + "," + "s.reportname" + "," + "s.scheduleid" +","+"s.department"+ "," + "s.scheduletype" + " FROM 'reportstable' r LEFT join slots s ON r.formattedid=s.id" + " WHERE r.reviewmandatory='true' AND r.ischecked='false'" + "And s.department"+" =?"+" AND (scheduledon=?" + " or (s.slottype='weeklyanytime' and r.scheduledonRev >?) " + "or (s.slottype='monthlyanytime' and r.scheduledonRev > ?) " + "or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?)" + "or (s.slottype='onetimeanytime' AND '" + currenttim + "' >= s.slotspecficStart  AND '" + currenttim + "' < s.expiryspecificdate) " + "or (s.slottype = 'onetimespecifictime' AND '" + currenttim + "' >= s.slotspecficStart  AND '" + currenttim + "' < s.expiryspecificdate  ) " + ") " + "group by s.scheduleid";
            selectionArgs = new String[]{depts, slotdate, currentweekstart, currentmonthstart, daterangeweekstartdate};
        }else{

            getSlotdetails = "SELECT COUNT(r.id)" + "," + "schedulename" + "," + "s.slotid" + "," + "s.reportname" + "," + "s.scheduleid" +","+"s.department"+ "," + "s.scheduletype" + " FROM 'reportstable' r LEFT join slots s ON r.formattedid=s.id" + " WHERE r.reviewmandatory='true' AND r.ischecked='false'" + " AND (scheduledon=?" + " or (s.slottype='weeklyanytime' and r.scheduledonRev >?) " + "or (s.slottype='monthlyanytime' and r.scheduledonRev > ?) " + "or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?)" + "or (s.slottype='onetimeanytime' AND '" + currenttim + "' >= s.slotspecficStart  AND '" + currenttim + "' < s.expiryspecificdate) " + "or (s.slottype = 'onetimespecifictime' AND '" + currenttim + "' >= s.slotspecficStart  AND '" + currenttim + "' < s.expiryspecificdate  ) " + ") " + "group by s.scheduleid";
            selectionArgs = new String[]{slotdate, currentweekstart, currentmonthstart, daterangeweekstartdate};
        }
        SQLiteDatabase db2=this.getReadableDatabase();
        Cursor cursor2 ;
        ArrayList<schedulefirstlayermodel> wordList = new ArrayList<>();
        try {
            cursor2 = db2.rawQuery(getSlotdetails, selectionArgs);
            if (cursor2.moveToFirst()) {
                do {
                    schedulefirstlayermodel getschedulefirstlayer =new schedulefirstlayermodel();
                    getschedulefirstlayer.setReviewpendingcount(cursor2.getString(0));
                    getschedulefirstlayer.setSchedulename(cursor2.getString(1));
                    getschedulefirstlayer.setSlotid(cursor2.getString(2));
                    getschedulefirstlayer.setReportname(cursor2.getString(3));
                    getschedulefirstlayer.setScheduleid(cursor2.getString(4));
                    getschedulefirstlayer.setDepartment(cursor2.getString(5));
                    getschedulefirstlayer.setScheduletype(cursor2.getString(6));
                    wordList.add(getschedulefirstlayer);
                } while (cursor2.moveToNext());
            }
            cursor2.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }
    /**
     * Counts, per schedule, the slots at siteid that have no report whose scheduledon equals
     * date_selected. The inner query marks each slot missed (1) or not (0) and keeps only missed
     * rows. The outer query sums them, so schedules with nothing missed are absent from the list.
     * One-time slots count as missed only once the current time in milliseconds is past
     * expiryspecificdate.
     */
    public ArrayList<schedulefirstlayermodel> getMissedslotsfirstlayer(String date_selected,String siteid,String currentday,String weekfieldforMonth,String datefiedforMonth,String currentMonth,String onetimespecificdefaulttime,int timeinseconds,String currentmonthsmthoutyear,long timeinseconds_startofdaytime,String depts){

        String getSlotdetails = null;
        String[] selectionArgs = null;
        // 1 when the selected date is today or later, 0 when it lies in the past
        int status=0;
        ArrayList<schedulefirstlayermodel> wordList = new ArrayList<>();
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        Date date1;
        Date date2;
        try {

            String datetime=Global.getCurrTimeFormat(Global.mobtimeFormat5);
            // date_selected must be in dd-MM-yyyy. If either parse fails, the method returns an
            // empty list before it opens the database.
            date1 = formatter.parse(datetime);
            date2 = formatter.parse(date_selected);
            // Both dates pass through the same formatter, so only the calendar day is compared.
            // Equal days set status to 1 at once. Otherwise the reversed compare is positive only
            // when date_selected is later than today.
            status=date1.compareTo(date2);
            if(status!=0) {
                status = date2.compareTo(date1);
                if (status > 0) {
                    status=1;
                }
                else{
                    status=0;
                }
            }
            else {
                status=1;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return wordList;
        }
        SQLiteDatabase db2;
        try {
            // timeinSeconds, read once here, is compared with s.dailyexpirytime. The parameter
            // timeinseconds, which differs only in case, is compared with the slot's own
            // timeinseconds column. Keep the two apart when editing.
            int timeinSeconds=Global.getCurrentTimeinseconds();
            if(depts != null){
                if(status==1) {
                    // Binding order follows the placeholders: scheduledon, siteid, department,
                    // weekly day, month week and day, month date, the four one-time bounds, then
                    // createdoninms. After that comes date_selected against holidaysetdays and
                    // currentday against holidays. Both holiday tests are substring matches, so
                    // any stored text that contains the bound value excludes the slot.
                    selectionArgs = new String[]{date_selected, siteid, depts, currentday, currentmonthsmthoutyear, currentday, datefiedforMonth,
                            onetimespecificdefaulttime, onetimespecificdefaulttime, onetimespecificdefaulttime, onetimespecificdefaulttime,
                            onetimespecificdefaulttime, date_selected, currentday};
                    // For today or later, anytime-style types are excluded by the NOT IN list, and
                    // only slots whose timeinseconds is at or below timeinseconds count.
                    // getSkipmonths adds text between the two holiday filters and no placeholders.
                    // A placeholder there would shift every binding after it.
                    getSlotdetails = "select " +
                            "SUM(missed) as missedCount,"
                            + "schedulename" +
                            "," + "slotid" + "," +
                            "reportname" + "," +
                            "scheduleid" + "," +
                            "department" + "," +
                            "scheduletype" +
                            " from" +
                            " (select "
                            + "s.schedulename" + "," +
                            "s.slotid" +
                            "," + "s.scheduleid" +
                            "," + "s.reportname" +
                            "," + "s.scheduleid" + "," + "s.department" + "," + "s.scheduletype" + "," +
                            " CASE WHEN s.slottype IN('onetimespecifictime','onetimeanytime')" +
                            " AND '" + Global.getCurrentTimeinMS() + "' > s.expiryspecificdate" +
                            " AND " +
                            " r.formattedid IS NULL " +
                            " THEN 1 " +
                            "WHEN " +
                            " s.slottype NOT IN('onetimespecifictime','onetimeanytime') " +
                            "AND r.formattedid IS NULL " +
                            " THEN 1 " +
                            " ELSE 0 " +
                            "END as missed" +
                            " from slots s " +
                            "left join " +
                            "(SELECT * FROM reportstable where scheduledon=?) r " +
                            "ON r.formattedid=s.id " +
                            " where s.siteid=? AND s.department =? AND " +
                            "((slottype='daily'and (CASE WHEN s.dailyexpirytime IS NOT NULL AND '" + timeinSeconds + "' > s.dailyexpirytime THEN 1 ELSE 1 END)) or (slottype ='dailyanytime' and (CASE WHEN s.dailyexpirytime IS NOT NULL AND '" + timeinSeconds + "' > s.dailyexpirytime THEN 1 ELSE 0 END) ) " +
                            "OR (slottype ='weeklyspecificdayspecifictime' AND day = ?) " +
                            " or (slottype ='monthlyspecificweekspecificdayspecifictime' AND `week` =? and day =?) " +
                            "OR (slottype ='monthlyspecificdatespecifictime' AND `date` = ?) " +
                            "OR (slottype = 'onetimespecifictime' AND ? >= slotspecficStart  AND ? < expiryspecificdate)" +
                            "OR (slottype = 'onetimeanytime' AND ? >= slotspecficStart  AND ? < expiryspecificdate)" +
                            ")" +
                            " AND " +
                            "((createdoninms < ? and s.isdeteled ='false') " +
                            " OR " +
                            "(s.isdeteled = 'true' AND s.deletedoninms >= '" + timeinseconds_startofdaytime + "'))" +
                            " " +
                            "And holidaysetdays not like '%' || ? || '%' " + getSkipmonths(currentMonth) +
                            " holidays NOT LIKE '%' || ? || '%' " +
                            "AND timeinseconds <= '" + timeinseconds + "'" +
                            " AND slottype " +
                            " not in" +
                            " ('weeklyanytime','weeklyspecificdayanytime','monthlyanytime','monthlyspecificweekspecificdayanytime','monthlyspecificdateanytime','monthlyspecificdateanytime','adhoc','monthlyspecificweek') " +
                            "And missed>0) " +
                            "group by scheduleid";

                }
                else {
                    if(date1.compareTo(date2) > 0) {
                        // This is the past-date argument list. It has two more entries, currentday
                        // for weeklyspecificdayanytime and datefiedforMonth for
                        // monthlyspecificdateanytime. The sixth onetimespecificdefaulttime is the
                        // upper bound on s.deletedoninms.
                        selectionArgs = new String[]{date_selected, siteid, depts, currentday, currentmonthsmthoutyear, currentday, datefiedforMonth,
                                currentday, datefiedforMonth, onetimespecificdefaulttime, onetimespecificdefaulttime, onetimespecificdefaulttime,
                                onetimespecificdefaulttime, onetimespecificdefaulttime, onetimespecificdefaulttime, date_selected, currentday};
                        // For a past date the day-bound anytime types count too, and only
                        // weeklyanytime, monthlyanytime and adhoc are excluded. daily and
                        // dailyanytime slots pass the time test once dailyexpirytime is set and
                        // timeinSeconds exceeds it. Other types pass through timeinseconds.
                        getSlotdetails = "select " +
                                "SUM(missed) as missedCount,"
                                + "schedulename" +
                                "," + "slotid" + "," +
                                "reportname" + "," +
                                "scheduleid" + "," +
                                "department" + "," +
                                "scheduletype" +
                                " from" +
                                " (select "
                                + "s.schedulename" + "," +
                                "s.slotid" +
                                "," + "s.scheduleid" +
                                "," + "s.reportname" +
                                "," + "s.scheduleid" + "," + "s.department" + "," + "s.scheduletype" + "," +
                                "CASE " +
                                "WHEN s.slottype IN('onetimespecifictime','onetimeanytime') " +
                                "AND '" + Global.getCurrentTimeinMS() + "' > s.expiryspecificdate " +
                                "AND " +
                                " r.formattedid IS NULL " +
                                " THEN 1 " +
                                "WHEN " +
                                " s.slottype NOT IN('onetimespecifictime','onetimeanytime') " +
                                "AND r.formattedid IS NULL " +
                                " THEN 1 " +
                                " ELSE 0 " +
                                "END as missed" +
                                " from " +
                                "slots s " +
                                "left join " +
                                "(SELECT * FROM reportstable where scheduledon=?) r " +
                                "ON r.formattedid=s.id " +
                                " where s.siteid=? AND s.department =? AND " +
                                "((slottype='daily') " +
                                " OR " +
                                "(slottype ='weeklyspecificdayspecifictime' AND day = ?) " +
                                " or (slottype ='monthlyspecificweekspecificdayspecifictime' AND `week` =? and day =?) " +
                                "or (slottype ='monthlyspecificdateanytime' AND `date` =?)" +
                                "or (slottype ='dailyanytime' and  (CASE WHEN s.dailyexpirytime IS NOT NULL THEN 1 ELSE 0 END) ) " +
                                "or (slottype ='weeklyspecificdayanytime'  AND day =?) " +
                                "OR (slottype ='monthlyspecificdatespecifictime' AND `date` = ?) " +
                                "OR (slottype = 'onetimespecifictime' AND ? >= slotspecficStart  AND ? < expiryspecificdate)" +
                                "OR (slottype = 'onetimeanytime' AND ? >= slotspecficStart  AND ? < expiryspecificdate)" +
                                ")" +
                                " AND " +
                                "((createdoninms < ? and s.isdeteled ='false') " +
                                " OR " +
                                "(s.isdeteled = 'true' AND (s.deletedoninms >= '" + timeinseconds_startofdaytime + "'AND s.deletedoninms <= ?)))" +
                                " " +
                                "And holidaysetdays not like '%' || ? || '%' " +
                                " " + getSkipmonths(currentMonth) + "holidays NOT LIKE '%' || ? || '%' " +
                                "AND" +
                                "( " +
                                "(slottype='daily'  AND  s.dailyexpirytime IS NOT NULL  AND  '"+timeinSeconds+"' > s.dailyexpirytime  ) " +
                                " OR " +
                                "(slottype='dailyanytime'  AND  s.dailyexpirytime IS NOT NULL  AND  '"+timeinSeconds+"' > s.dailyexpirytime  ) " +
                                " OR " +
                                "(timeinseconds <= '" + timeinseconds + "')" +
                                ")" +
                                " AND slottype not in ( 'weeklyanytime','monthlyanytime' ,'adhoc') " +
                                "And missed>0)" +
                                " group by scheduleid";
                    }
                }


            }
            else {
                if (status == 1) {
                    Log.i("missed ","slot first layer");
                    // Without a department the list starts its slot filters at currentday. The
                    // last two onetimespecificdefaulttime entries bind createdoninms < ? and, for
                    // deleted slots, createdoninms <= ?.
                    selectionArgs = new String[]{date_selected, siteid, currentday, currentmonthsmthoutyear, currentday, datefiedforMonth,
                            onetimespecificdefaulttime, onetimespecificdefaulttime, onetimespecificdefaulttime, onetimespecificdefaulttime,
                            onetimespecificdefaulttime, onetimespecificdefaulttime, date_selected, currentday};
                    // Any slot with dailyexpirytime set fails the timeinseconds branch of the time
                    // test, because the CASE yields 0. Such a slot counts only through the daily
                    // or dailyanytime expiry checks.
                    getSlotdetails = "select "+
                            "SUM(missed) as missedCount,"
                            + "schedulename" +
                            "," + "slotid" + "," +
                            "reportname" + "," +
                            "scheduleid" + "," +
                            "department"+","+
                            "scheduletype" +
                            " from"+
                            " (select "
                            + "s.schedulename" + "," +
                            "s.slotid" +
                            "," + "s.scheduleid" +
                            "," + "s.reportname" +
                            "," + "s.scheduleid" + ","+"s.department" +","+ "s.scheduletype" +","+
                            " CASE WHEN s.slottype IN('onetimespecifictime','onetimeanytime')" +
                            " AND '" + Global.getCurrentTimeinMS() + "' > s.expiryspecificdate" +
                            " AND " +
                            " r.formattedid IS NULL " +
                            " THEN 1 " +
                            "WHEN " +
                            " s.slottype NOT IN('onetimespecifictime','onetimeanytime') " +
                            "AND r.formattedid IS NULL " +
                            " THEN 1 " +
                            " ELSE 0 " +
                            "END as missed" +
                            " from slots s " +
                            "left join " +
                            "(SELECT * FROM reportstable where scheduledon=?) r " +
                            "ON r.formattedid=s.id " +
                            " where s.siteid=? AND " +
                            "((slottype='daily'and (CASE WHEN s.dailyexpirytime IS NOT NULL AND '"+timeinSeconds+"' > s.dailyexpirytime THEN 1 ELSE 1 END))" +
                            " or (slottype ='dailyanytime' and (CASE WHEN s.dailyexpirytime IS NOT NULL AND '"+timeinSeconds+"' > s.dailyexpirytime THEN 1 ELSE 0 END) )" +
                            "OR " +
                            "(slottype ='weeklyspecificdayspecifictime' AND day = ?) " +
                            " or (slottype ='monthlyspecificweekspecificdayspecifictime' AND `week` =? and day =?) " +
                            "OR " +
                            "(slottype ='monthlyspecificdatespecifictime' AND `date` = ?)" +
                            " OR " +
                            "(slottype = 'onetimespecifictime' AND ? >= slotspecficStart  AND ? < expiryspecificdate)" +
                            "OR (slottype = 'onetimeanytime' AND ? >= slotspecficStart  AND ? < expiryspecificdate)" +
                            ")" +
                            " AND " +
                            "((createdoninms < ? and s.isdeteled ='false') " +
                            " OR " +
                            "(s.isdeteled = 'true' AND (s.deletedoninms >= '" + timeinseconds_startofdaytime + "'AND createdoninms <= ?)))" +
                            " " +
                            "And holidaysetdays not like '%' || ? || '%' " + getSkipmonths(currentMonth) + " holidays NOT LIKE '%' || ? || '%' " +

                                                                "AND" +
                                                                " (" +
                                                                "(slottype='daily'  AND  s.dailyexpirytime IS NOT NULL  AND  '"+timeinSeconds+"' > s.dailyexpirytime  ) " +
                                                                " OR " +
                                                                "(slottype='dailyanytime'  AND  s.dailyexpirytime IS NOT NULL  AND  '"+timeinSeconds+"' > s.dailyexpirytime  ) " +
                                                                " OR " +
                                                                "   ( " +
                                                                "case " +
                                                                "when s.dailyexpirytime is not null then 0 else timeinseconds <= '" + timeinseconds + "' end" +
                                                                ")" +
                                                            ")" +
                            " AND slottype  not in ('weeklyanytime','weeklyspecificdayanytime','monthlyanytime','monthlyspecificweekspecificdayanytime','monthlyspecificdateanytime','monthlyspecificdateanytime','adhoc','monthlyspecificweek') " +
                            "And  " +
                            " missed>0) " +
                            "group by scheduleid";

                }
                else {
                    Log.i("missedexception","Missedexception2");
                    // Sixteen entries. The extra currentday and datefiedforMonth bind
                    // weeklyspecificdayanytime and monthlyspecificdateanytime.
                    selectionArgs = new String[]{date_selected, siteid, currentday, currentmonthsmthoutyear, currentday, datefiedforMonth,
                            currentday, datefiedforMonth, onetimespecificdefaulttime, onetimespecificdefaulttime, onetimespecificdefaulttime,
                            onetimespecificdefaulttime, onetimespecificdefaulttime, onetimespecificdefaulttime, date_selected, currentday};
                    // Here dailyanytime slots pass the time test whenever dailyexpirytime is set,
                    // with no comparison to timeinSeconds.
                    getSlotdetails = "select "+
                            "SUM(missed) as missedCount,"
                            + "schedulename" +
                            "," + "slotid" + "," +
                            "reportname" + "," +
                            "scheduleid" + "," +
                            "department"+","+
                            "scheduletype" +
                            " from"+
                            " (select "
                            + "s.schedulename" + "," +
                            "s.slotid" +
                            "," + "s.scheduleid" +
                            "," + "s.reportname" +
                            "," + "s.scheduleid" + ","+"s.department" +","+ "s.scheduletype" +","+
                            " CASE" +
                            " WHEN s.slottype IN('onetimespecifictime','onetimeanytime') " +
                            "AND '" + Global.getCurrentTimeinMS() + "' > s.expiryspecificdate " +
                            "AND " +
                            " r.formattedid IS NULL " +
                            " THEN 1 " +
                            "WHEN " +
                            " s.slottype NOT IN('onetimespecifictime','onetimeanytime') " +
                            "AND r.formattedid IS NULL " +
                            " THEN 1 " +
                            " ELSE 0 " +
                            "END as missed" +
                            " from " +
                            "slots s " +
                            "left join " +
                            "(SELECT * FROM reportstable where scheduledon=?) r " +
                            "ON r.formattedid=s.id " +
                            " where s.siteid=? AND " +
                            "((slottype='daily') " +
                            " OR " +
                            "(slottype ='weeklyspecificdayspecifictime' AND day = ?) " +
                            " or (slottype ='monthlyspecificweekspecificdayspecifictime' AND `week` =? and day =?) " +
                            "or (slottype ='monthlyspecificdateanytime' AND `date` =?)" +
                            "or (slottype ='dailyanytime' ) " +
                            "or (slottype ='weeklyspecificdayanytime'  AND day =?) " +
                            "OR (slottype ='monthlyspecificdatespecifictime' AND `date` = ?) " +
                            "OR (slottype = 'onetimespecifictime' AND ? >= slotspecficStart  AND ? < expiryspecificdate)" +
                            "OR (slottype = 'onetimeanytime' AND ? >= slotspecficStart  AND ? < expiryspecificdate)" +
                            ")" +
                            " AND " +
                            "((createdoninms < ? and s.isdeteled ='false') " +
                            " OR " +
                            "(s.isdeteled = 'true' AND (s.deletedoninms >= '" + timeinseconds_startofdaytime + "'AND createdoninms <= ?)))" +
                            " " +
                            "And holidaysetdays not like '%' || ? || '%' " +
                            " " + getSkipmonths(currentMonth) + " holidays NOT LIKE '%' || ? || '%' " +
                            "AND" +
                            "( " +
                            "(slottype='daily'  AND  s.dailyexpirytime IS NOT NULL  AND  '"+timeinSeconds+"' > s.dailyexpirytime  ) " +
                            " OR " +
                            "(slottype='dailyanytime'  AND  s.dailyexpirytime IS NOT NULL  ) " +
                            " OR " +
                            "(timeinseconds <= '" + timeinseconds + "')" +
                            ")" +
                            " AND slottype not in ( 'weeklyanytime','monthlyanytime' ,'adhoc') " +
                            "And missed>0)" +
                            " group by scheduleid";
                }

            }
            // The database is opened only after the SQL is built, so a failure while building
            // returns an empty list without opening it.
            db2=this.getReadableDatabase();
        }catch(Exception e) {
            e.printStackTrace();
            return wordList;
        }
        try {
            Cursor cursor2 = db2.rawQuery(getSlotdetails, selectionArgs);
            if (cursor2.moveToFirst()) {
                do {
                    schedulefirstlayermodel getschedulefirstlayer = new schedulefirstlayermodel();
                    // Column 0 is SUM(missed). Only missed rows reach the sum, so it equals the
                    // number of missed slots in that schedule.
                    getschedulefirstlayer.setMissedcount(cursor2.getString(0));
                    getschedulefirstlayer.setSchedulename(cursor2.getString(1));
                    getschedulefirstlayer.setSlotid(cursor2.getString(2));
                    getschedulefirstlayer.setReportname(cursor2.getString(3));
                    getschedulefirstlayer.setScheduleid(cursor2.getString(4));
                    getschedulefirstlayer.setDepartment(cursor2.getString(5));
                    getschedulefirstlayer.setScheduletype(cursor2.getString(6));
                    wordList.add(getschedulefirstlayer);
                } while (cursor2.moveToNext());
            }
            cursor2.close();
        }catch(Exception e) {
            // A failure while reading is logged, and whatever rows were added before it are
            // returned.
            try {
                Log.i("missedexception", "Missedexception");
                e.printStackTrace();
            }catch(Exception e2){
                e2.printStackTrace();
            }
        }
        return wordList;
    }


    public long getCommentsCount(String todaysdate, String departmentids, String firstdaythisweek, String firstdaythismonth, String allslotsfromthismonth) {
        long count = 0;
        String selectQuery = "SELECT sum (r.commentscount)" +
                " FROM 'reportstable' r LEFT join slots s ON r.formattedid=s.id " +
                "where " +
                "(scheduledon='" + todaysdate+ "' " +
                " OR " +
                " (s.slottype='weeklyanytime' and r.scheduledonRev > '" + firstdaythisweek+ "')" +
                " or (s.slottype='monthlyanytime' and r.scheduledonRev > '" + firstdaythismonth+ "')" +
                " or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= '" + allslotsfromthismonth + "')" +
                ")" +
                "    AND department IN (" + departmentids + ")GROUP BY null";

        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    count = cursor.getLong(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            count = 0;
        }
        return count;
    }

    public int getFlagsCount(String todaysdate, String departmetids, String firstdaythisweek, String firstdaythismonth, String allslotsfromthismonth) {
        int count = 0;
        String selectQuery = "SELECT sum (r.flagscount)" +
                " FROM 'reportstable' r LEFT join slots s ON r.formattedid=s.id " +
                "where (scheduledon='" + todaysdate+ "' " +
                "OR" +
                "  (s.slottype='weeklyanytime' and r.scheduledonRev > '" + firstdaythisweek+ "')" +
                " or (s.slottype='monthlyanytime' and r.scheduledonRev > '" + firstdaythismonth+ "')" +
                " or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= '" + allslotsfromthismonth + "') " +
                ") " +
                " AND department IN (" + departmetids + ") " +
                "GROUP BY null ";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    // the sum is null when no report matches
                    if (cursor.getString(0) != null) {
                        count = Integer.parseInt(cursor.getString(0));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            count = 0;
        }
        return count;
    }

    public int getResolvedFlagsCount(String todaysdate, String departmetids, String firstdaythisweek, String firstdaythismonth, String allslotsfromthismonth) {
        int count = 0;
        String selectQuery = "SELECT sum (r.resolvedflagscount)" +
                " FROM 'reportstable' r LEFT join slots s ON r.formattedid=s.id " +
                "where (scheduledon='" + todaysdate+ "' " +
                "OR" +
                "  (s.slottype='weeklyanytime' and r.scheduledonRev > '" + firstdaythisweek+ "')" +
                " or (s.slottype='monthlyanytime' and r.scheduledonRev > '" + firstdaythismonth+ "')" +
                " or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= '" + allslotsfromthismonth + "') " +
                ") " +
                " AND department IN (" + departmetids + ") " +
                "GROUP BY null ";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getString(0) != null) {
                        count = Integer.parseInt(cursor.getString(0));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            count = 0;
        }
        return count;
    }

    public int getReviewpendingCount(String todaysdate, String departmetids, String firstdaythisweek, String firstdaythismonth, String allslotsfromthismonth) {
        int count = 0;
        String selectQuery = "SELECT COUNT(r.id)" +
                " FROM 'reportstable' r LEFT join slots s ON r.formattedid=s.id " +
                "WHERE " +
                "r.reviewmandatory='true'" +
                " AND r.ischecked='false'" +
                " AND" +
                " (scheduledon='" + todaysdate+ "' " +
                " OR " +
                " (s.slottype='weeklyanytime' and r.scheduledonRev > '" + firstdaythisweek+ "') " +
                "or (s.slottype='monthlyanytime' and r.scheduledonRev > '" + firstdaythismonth+ "')  " +
                "or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= '" + allslotsfromthismonth + "') " +
                ")" +
                " AND department IN (" + departmetids+   ")";


        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    count = Integer.parseInt(cursor.getString(0));
                } while (cursor.moveToNext());
            }


            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            count = 0;
        }
        return count;
    }

    public int getMissedcount(String oneDayago, String siteid, String today, String currentweek, String currentdatenumber, String currentmonthname, String currentSystemMillis, int currentSystemTime, String departmentids, String nthday, long start) {
        int count = 0;
        int currentTimeinseconds=Global.getCurrentTimeinseconds();
        String selectQuery = "select SUM(missed) as missedCount from (select s.schedulename,s.slotid, " +
                "CASE WHEN s.slottype IN('onetimespecifictime','onetimeanytime') AND '" + Global.getCurrentTimeinMS() + "' > s.expiryspecificdate AND  r.formattedid IS NULL  THEN 1" +
                " WHEN  s.slottype NOT IN('onetimespecifictime','onetimeanytime') AND r.formattedid IS NULL  THEN 1  ELSE 0 END as missed" +
                " from slots s left join (SELECT * FROM reportstable where scheduledon='" + oneDayago + "') " +
                "r ON r.formattedid=s.id " +
                " where s.siteid='" + siteid + "'" + " AND (" +
                "(slottype='daily' AND (CASE WHEN dailyexpirytime IS NOT NULL AND '" + currentTimeinseconds + "' > dailyexpirytime THEN 1 ELSE 1 END))" +
                " OR " +
                "(slottype='dailyanytime' AND (CASE WHEN dailyexpirytime IS NOT NULL AND '" + currentTimeinseconds + "' > dailyexpirytime THEN 1 ELSE 0 END)) " +
                " OR (slottype ='weeklyspecificdayspecifictime' AND day = '" + today + "') " +
                " or (slottype ='monthlyspecificweekspecificdayspecifictime' AND `week` ='" + nthday + "' and day ='" + today + "')" +
                " OR (slottype ='monthlyspecificdatespecifictime' AND `date` = '" + currentdatenumber + "')" +
                "OR (slottype = 'onetimespecifictime' AND '" + currentSystemMillis + "' >= slotspecficStart  AND '" + Global.getCurrentTimeinMS() + "' < expiryspecificdate)" +
                "OR (slottype = 'onetimeanytime' AND '" + currentSystemMillis + "' >= slotspecficStart  AND '" + Global.getCurrentTimeinMS() + "' < expiryspecificdate)" +
                ") " +
                "AND ((createdoninms < '" + currentSystemMillis + "' and s.isdeteled ='false')  OR (s.isdeteled = 'true' AND s.deletedoninms >= '" + start + "'))  And holidaysetdays not like '%" + oneDayago + "%' " +
                getSkipmonths(currentmonthname)  +
                " holidays NOT LIKE '%" + today + "%'" +
                "AND (" +
                "(slottype='daily'  AND  s.dailyexpirytime IS NOT NULL  AND  '" + currentTimeinseconds + "' > s.dailyexpirytime  )" +
                " " +
                " OR " +
                "" +
                "(slottype='dailyanytime'  AND  s.dailyexpirytime IS NOT NULL  AND  '" + currentTimeinseconds + "' > s.dailyexpirytime  ) " +
                "OR" +
                "( case when s.dailyexpirytime is not null" +
                " then 0" +
                " else timeinseconds <= '" + currentSystemTime + "'" +
                " end" +
                ")" +
                ")  " +
                "" +
                "AND department IN (" + departmentids+")" +
                " AND slottype not in ('weeklyanytime','weeklyspecificdayanytime','monthlyanytime','monthlyspecificweekspecificdayanytime','monthlyspecificdateanytime','monthlyspecificdateanytime','adhoc','monthlyspecificweek'))";

        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getString(0) != null) {
                        count = Integer.parseInt(cursor.getString(0));
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            count = 0;
        }
        return count;
    }
    public String deleteSlots() {
        SQLiteDatabase db = this.getWritableDatabase();

        String result = "yes";
        try {
            db.execSQL("DELETE from slots ");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public synchronized boolean CheckifReportSubmitted(String formattedid) {
        boolean recordExists = false;
        String selectQuery = "SELECT * FROM serverreportssubmittedtable where formattedid = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{formattedid});
            recordExists = cursor.moveToFirst();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            recordExists = false;
        }
        return recordExists;


    }

    public synchronized String getHolidaysetDays(String setid) {
        String groupedDates = "";
        String selectQuery = "SELECT  GROUP_CONCAT(date) "
                + " FROM (SELECT * FROM (holidayset) where setid = ?) "
                + " GROUP BY setid";

        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{setid});
            if (cursor.moveToFirst()) {
                do {
                    groupedDates = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            groupedDates = "";
        }
        return groupedDates;

    }

    JSONArray getprocessedSkipmonths(JSONArray skipmonths) {
        HashMap<String, String> months = Global.getMonthEquivalents();
        JSONArray processedSkipMonths = new JSONArray();
        for (int i = 0; i < skipmonths.length(); i++) {
            processedSkipMonths.put(months.get(skipmonths.optString(i)));
        }

        return processedSkipMonths;
    }


    /**
     * Flattens every schedule into rows of the slots table inside one transaction, so a reader
     * sees none of the new rows until the commit at the end. The method is synchronized, so two
     * callers never interleave their transactions on this helper.
     */
    public synchronized void insertscheduleslots(JSONArray schedules) {
        final SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransaction();

        // The statement has 36 columns and 36 placeholders: five rows of seven, plus one. Adding a
        // column means adding a placeholder and matching the argument order in insertsingleSlot
        // and processSlot.
        String sql = "INSERT INTO slots " +
                "(id,scheduleid,slotid,locationid,slottimeinms,slottype,scheduletype,scheduleplan,skipmonths,schedulename," +
                "department,createdon," +
                "createdoninms,isdeteled,recordLocation,holidayset,reopen,siteid,reporttypeid,day,week,date,sloton," +
                "reviewreport,timeinseconds,holidays,deletedoninms,holidaysetdays,tag,nextslotseconds,reportname,locationcount," +
                "expiryspecificdate,slotspecificdatems,slotspecficStart,dailyexpirytime)" +
                " VALUES (?,?,?,?,?,?,?," +
                "?,?,?,?,?,?,?," +
                "?,?,?,?,?,?,?," +
                "?,?,?,?,?,?,?," +
                "?,?,?,?,?,?,?," +
                "?)";

        // The statement is compiled once and rebound for every row instead of parsing the SQL per
        // insert.
        SQLiteStatement statement = db.compileStatement(sql);

        int position = 0;
        try {
            int length = schedules.length();

            for (int i = 0; i < length; i++)//for loop started
            {
                // Holds the index of the schedule being processed so the catch block can log which
                // schedule failed.
                position = i;
                JSONObject scheduleObj = schedules.optJSONObject(i);
                JSONArray slots = scheduleObj.optJSONArray("slots");
                JSONArray location = scheduleObj.optJSONArray("locations");

                // Slots are put in order first, because the next-slot time below compares each
                // slot with the one after it. The sort used depends on scheduleType and
                // schedulePlan. Types 5 and the default are sorted against the current time.
                if (slots != null && slots.length() > 0 && scheduleObj.optString("scheduleType").equals("4") && scheduleObj.optString("schedulePlan").equals("1"))
                    slots = Global.SortMonthlySlots(scheduleObj.optJSONArray("slots"));

                else if (slots != null && slots.length() > 0 && scheduleObj.optString("scheduleType").equals("4") && scheduleObj.optString("schedulePlan").equals("2"))
                    slots = Global.SortMonthlyWeeklySlots(scheduleObj.optJSONArray("slots"));

                else if (slots != null && slots.length() > 0 && scheduleObj.optString("scheduleType").equals("2"))
                    slots = Global.SortWeeklySlots(scheduleObj.optJSONArray("slots"));
                else if (slots != null && slots.length() > 0 && scheduleObj.optString("scheduleType").equals("5"))
                    slots = Global.SortSlotsOneTime(scheduleObj.optJSONArray("slots"), Global.getCurrTimeFormat(Global.mobtimeFormat5));
                else if (slots != null && slots.length() > 0)
                    slots = Global.SortSlots(scheduleObj.optJSONArray("slots"), Global.getCurrTimeFormat(Global.mobtimeFormat5));


                // Computed once per schedule and reused for every row it produces.
                String holidayset = getHolidaysetDays(scheduleObj.optString("holidaySet"));
                // Type 3 schedules ignore their slots. They write one "adhoc" row per location, or
                // a single "Nolocation" row when the location list is empty.
                if (scheduleObj.optString("scheduleType").equals("3")) {

                    // Drawn once per schedule, so all rows of one type 3 schedule share the same
                    // slotid. Row ids stay distinct because each id ends with the location.
                    String nosloton = UUID.randomUUID().toString();
                    if (location.length() > 0) {
                        for (int k = 0; k < location.length(); k++)//for loop started
                        {
                            insertsingleSlot(statement, scheduleObj.optString("_id") + location.optString(k), scheduleObj.optString("_id"), scheduleObj.optString("_id") + nosloton,
                                    location.optString(k), "e", "adhoc", scheduleObj.optString("scheduleType"), scheduleObj.optString("schedulePlan"), scheduleObj.optString("skipMonths")
                                    , scheduleObj.optString("name"), scheduleObj.optJSONArray("departments").optString(0), scheduleObj.optString("createdOn"), Global.getTimeinMilliseconds(scheduleObj.optString("createdOn"), Global.svtimeFormat1)
                                    , scheduleObj.optString("isDeleted"), scheduleObj.optString("recordLocation"), scheduleObj.optString("holidaySet"), scheduleObj.optString("reOpen"), scheduleObj.optString("siteId")
                                    , scheduleObj.optString("reportTypeId"), "", "", "", "", 0,
                                    scheduleObj.optJSONArray("holidays") + "", scheduleObj.optString("deletedOn"), holidayset, "Adhoc", "na", location.length() + "",
                                    0, 0, 0, null);
                        }
                    } else {
                        // The location count is "0" here, while the branch above stores the real
                        // count.
                        insertsingleSlot(statement, scheduleObj.optString("_id") + "Nolocation", scheduleObj.optString("_id"), scheduleObj.optString("_id") + nosloton,
                                "Nolocation", "e", "adhoc", scheduleObj.optString("scheduleType"), scheduleObj.optString("schedulePlan"), scheduleObj.optString("skipMonths")
                                , scheduleObj.optString("name"), scheduleObj.optJSONArray("departments").optString(0), scheduleObj.optString("createdOn"), Global.getTimeinMilliseconds(scheduleObj.optString("createdOn"), Global.svtimeFormat1)
                                , scheduleObj.optString("isDeleted"), scheduleObj.optString("recordLocation"), scheduleObj.optString("holidaySet"), scheduleObj.optString("reOpen"), scheduleObj.optString("siteId")
                                , scheduleObj.optString("reportTypeId"), "", "", "", "", 0,
                                scheduleObj.optJSONArray("holidays") + "", scheduleObj.optString("deletedOn"), holidayset, "Adhoc", "na", "0",
                                0, 0, 0, null);
                    }
                } else {
                    // Each slot gives one row per location, so 3 slots and 2 locations give 6
                    // rows. With no locations, each slot gives one "Nolocation" row.
                    for (int j = 0; j < slots.length(); j++)//for loop started
                    {
                        JSONObject slotObj = slots.optJSONObject(j);
                        if (location.length() > 0) {
                            for (int k = 0; k < location.length(); k++) {
                                // The last slot, or a slot whose successor has an empty "time",
                                // gets "na" as its next-slot value.
                                if (j + 1 == slots.length())
                                    processSlot(statement, scheduleObj, slotObj, location.optString(k), holidayset, "na", location.length() + "");
                                else if (slots.optJSONObject(j + 1).optString("time").isEmpty())
                                    processSlot(statement, scheduleObj, slotObj, location.optString(k), holidayset, "na", location.length() + "");
                                else {
                                    // Holds the next slot's time only when it falls in the same
                                    // group as the current slot. For type 5 the group is the same
                                    // slotOn, for type 2 the same day, for type 4 plan 1 the same
                                    // date, and for type 4 plan 2 the same nthTime and day.
                                    // Otherwise it is "na". Type 2 stores the literal 88000
                                    // instead of "na".
                                    String nxtslotdate;
                                    if (scheduleObj.optString("scheduleType").equals("5"))
                                        nxtslotdate = slots.optJSONObject(j).optString("slotOn").equals(slots.optJSONObject(j + 1).optString("slotOn")) ? (Global.getTimeinsecondsOnetime(slots.optJSONObject(j + 1).optString("timeStr"), slots.optJSONObject(j + 1).optString("slotOn")) + "") : "na";
                                    else if (scheduleObj.optString("scheduleType").equals("2"))
                                        nxtslotdate = slots.optJSONObject(j).optString("timeStr").isEmpty() ? 88000 + "" : (slots.optJSONObject(j).optString("day").equals(slots.optJSONObject(j + 1).optString("day")) ? Global.getTimeinseconds(slots.optJSONObject(j + 1).optString("timeStr")) + "" : (88000 + ""));
                                    else if (scheduleObj.optString("scheduleType").equals("4") && scheduleObj.optString("schedulePlan").equals("1"))
                                        nxtslotdate = slots.optJSONObject(j).optString("date").equals(slots.optJSONObject(j + 1).optString("date")) ? Global.getTimeinsecondsnew(slots.optJSONObject(j + 1).optString("timeStr"), slots.optJSONObject(j + 1).optString("date")) + "" : "na";
                                    else if (scheduleObj.optString("scheduleType").equals("4") && scheduleObj.optString("schedulePlan").equals("2"))
                                        nxtslotdate = slots.optJSONObject(j).optString("timeStr").isEmpty() ? "na" : (slots.optJSONObject(j).optString("nthTime").equals(slots.optJSONObject(j + 1).optString("nthTime")) && slots.optJSONObject(j).optString("day").equals(slots.optJSONObject(j + 1).optString("day")) ? Global.getTimeinsecondsnewmonthly(slots.optJSONObject(j + 1).optString("timeStr"), Global.getCurrTimeFormat(Global.mobtimeFormat5)) + "" : "na");
                                    else {
                                        // Other schedule types always take the next slot's time,
                                        // with no grouping check. A parse failure gives "na"
                                        // rather than aborting the whole batch.
                                        try {
                                            nxtslotdate = Global.getTimeinseconds(slots.optJSONObject(j + 1).optString("timeStr")) + "";
                                        } catch (Exception e) {
                                            nxtslotdate = "na";
                                        }
                                    }
                                    processSlot(statement, scheduleObj, slotObj, location.optString(k), holidayset, nxtslotdate, location.length() + "");
                                }

                            }
                        } else {
                            if (j + 1 == slots.length())
                                processSlot(statement, scheduleObj, slotObj, "Nolocation", holidayset, "na", "0");
                            else if (slots.optJSONObject(j + 1).optString("time").isEmpty()) {
                                processSlot(statement, scheduleObj, slotObj, "Nolocation", holidayset, "na", "0");
                            } else {
                                // The same next-slot rules as the location branch above, for rows
                                // with no location.
                                String nxtslotdate;
                                if (scheduleObj.optString("scheduleType").equals("5"))
                                    nxtslotdate = slots.optJSONObject(j).optString("slotOn").equals(slots.optJSONObject(j + 1).optString("slotOn")) ? (Global.getTimeinsecondsOnetime(slots.optJSONObject(j + 1).optString("timeStr"), slots.optJSONObject(j + 1).optString("slotOn")) + "") : "na";
                                else if (scheduleObj.optString("scheduleType").equals("2"))
                                    nxtslotdate = slots.optJSONObject(j).optString("timeStr").isEmpty() ? 88000 + "" : (slots.optJSONObject(j).optString("day").equals(slots.optJSONObject(j + 1).optString("day")) ? Global.getTimeinseconds(slots.optJSONObject(j + 1).optString("timeStr")) + "" : (88000 + ""));
                                else if (scheduleObj.optString("scheduleType").equals("4") && scheduleObj.optString("schedulePlan").equals("1"))
                                    nxtslotdate = slots.optJSONObject(j).optString("date").equals(slots.optJSONObject(j + 1).optString("date")) ? Global.getTimeinsecondsnew(slots.optJSONObject(j + 1).optString("timeStr"), slots.optJSONObject(j + 1).optString("date")) + "" : "na";
                                else if (scheduleObj.optString("scheduleType").equals("4") && scheduleObj.optString("schedulePlan").equals("2"))
                                    nxtslotdate = slots.optJSONObject(j).optString("timeStr").isEmpty() ? "na" : (slots.optJSONObject(j).optString("nthTime").equals(slots.optJSONObject(j + 1).optString("nthTime")) && slots.optJSONObject(j).optString("day").equals(slots.optJSONObject(j + 1).optString("day")) ? Global.getTimeinsecondsnewmonthly(slots.optJSONObject(j + 1).optString("timeStr"), Global.getCurrTimeFormat(Global.mobtimeFormat5)) + "" : "na");
                                else {
                                    try {
                                        nxtslotdate = Global.getTimeinseconds(slots.optJSONObject(j + 1).optString("timeStr")) + "";
                                    } catch (Exception e) {
                                        nxtslotdate = "na";
                                    }
                                }


                                processSlot(statement, scheduleObj, slotObj, "Nolocation", holidayset, nxtslotdate + "", "0");
                            }
                        }
                    }
                }
            }
            // Marking success commits every row written in the loop. Without it, endTransaction
            // rolls the batch back.
            db.setTransactionSuccessful();


        } catch (Exception e) {
            // Logs the index of the schedule that was being processed when the exception was
            // thrown.
            Log.i("position", position + "");
            e.printStackTrace();
            // rows inserted before the failure are still committed
            db.setTransactionSuccessful();

        } finally {
            // Always ends the transaction, whether it commits or rolls back, so the database is
            // not left inside an open transaction.
            db.endTransaction();


        }

    }



    /**
     * Returns expiryspecificdate for the given slotid. A type 3 schedule gives every row the same
     * slotid, so this can match several rows, and the value from the last row read wins. Returns 0
     * when nothing matches or the query throws.
     */
    public long getSlotDetails(String slotid) {
        String selectQuery = "SELECT expiryspecificdate FROM slots where slotid=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        long id = 0;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{slotid});
            if (cursor.moveToFirst()) {
                do {
                    id = cursor.getLong(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return id;
    }


    /**
     * Same lookup pattern as getSlotDetails, for slotspecificdatems: the last matching row wins,
     * and the result is 0 when nothing matches or on error.
     */
    public long getSlotSpeficDateMsDetails(String slotid) {
        String selectQuery = "SELECT slotspecificdatems FROM slots where slotid=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        long id = 0;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{slotid});
            if (cursor.moveToFirst()) {
                do {
                    id = cursor.getLong(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return id;
    }



    /**
     * SQLite helper holding the slot, location and multi-site summary tables. The query methods are
     * synchronized on this helper.
     */

    /**
     * Turns one slot of schedule m at one location into a single row. It derives the status name,
     * slot code, display tag and time values from scheduleType, schedulePlan and whether the slot
     * has a time, then binds and executes the row on the shared statement.
     */
    void processSlot(SQLiteStatement statement, JSONObject m, JSONObject slot, String locationid, String holidaysetdays, String nextslotinmsec, String locationChecklist) {
        long timeinseconds = 0;
        String schedulerstatus = "";
        String slotinms = "";
        String tag = "";
        String week = "";
        String date = "";
        String day = "";
        String sloton = "";

        long slotspecficStartinms = 0;
        long slotspecficinms = 0;
        long expireInterval = 0;
        String dailyexpirytimeinsec = null;
        // The row key joins schedule id, slot id and location id, so one slot shared by several
        // locations gives one row per location. For example, "m1", "s1" and "L9" give "m1s1L9".
        String slotId = m.optString("_id") + slot.optString("_id") + locationid;
        if (slot.optString("time").isEmpty()) {

            // slot id and tag used when the schedule is neither monthly nor one time
            String anytimeid = "";
            String anytimetag = "";

            if (m.optString("scheduleType").equals("1")) {
                anytimeid = "a";
                anytimetag = "Today";
                schedulerstatus = "dailyanytime";


                if (m.has("dailyExpireInterval")) {

                    // A daily any-time slot counts its expiry from second 0 of the day.
                    // dailyExpireInterval is in minutes, so 30 gives "1800". A non-numeric
                    // interval throws out of processSlot before any row is bound.
                    dailyexpirytimeinsec = (String.valueOf(Integer.parseInt(0 + "") + (Integer.parseInt(m.optString("dailyExpireInterval")) * 60)));

                }
            }

            if (m.optString("scheduleType").equals("2")) {

                anytimeid = "c";
                if (slot.optString("day").isEmpty()) {

                    schedulerstatus = "weeklyanytime";
                    anytimetag = "This Week";

                } else {
                    day = slot.optString("day");
                    schedulerstatus = "weeklyspecificdayanytime";
                    anytimetag = "Today";

                }

            }

            if (m.optString("scheduleType").equals("4") && m.optString("schedulePlan").equals("1")) {
                date = slot.optString("date");
                schedulerstatus = "monthlyspecificdateanytime";
                slotinms = "d";
                tag = "Today";
            } else if (m.optString("scheduleType").equals("4") && m.optString("schedulePlan").equals("2")) {
                week = slot.optString("nthTime");
                day = slot.optString("day");
                schedulerstatus = "monthlyspecificweekspecificdayanytime";
                slotinms = "d";
                tag = "Today";
            } else if (m.optString("scheduleType").equals("4") && m.optString("schedulePlan").equals("3")) {
                schedulerstatus = "monthlyanytime";
                slotinms = "d";
                tag = "This Month";
            } else if (m.optString("scheduleType").equals("4") && m.optString("schedulePlan").equals("4")) {
                week = slot.optString("nthWeek");
                schedulerstatus = "monthlyspecificweek";
                slotinms = "c";
                tag = "This Week";
            } else {
                slotinms = anytimeid;
                tag = anytimetag;
            }

            // This block runs after the chain above and overwrites slotinms, tag and status.
            // One-time slots therefore always end with "b", "Today" and "onetimeanytime".
            if (m.optString("scheduleType").equals("5")) {
                /*One Time Any Time*/

                sloton = slot.optString("slotOn");
                // When timeStr is empty, "00:00 am" is used so that every string passed to the
                // Global date helpers has a date part and a time part.
                String timezone = "00:00 am";
                if (slot.optString("timeStr") != null && !slot.optString("timeStr").isEmpty()) {
                    timezone = slot.optString("timeStr");
                }
                slotspecficinms = Global.slotspecficinms(slot.optString("slotOn") + " " + timezone);


                timeinseconds = Global.getTimeinsecondsForSepecificTime(slot.optString("slotOn") + " " + timezone);

                if (!m.has("expireInterval")) {
                    expireInterval = Global.addNoExpiryIntervaltoSpecificdate(slot.optString("slotOn") + " " + timezone);
                }
                else {
                    expireInterval = Global.addExpiryIntervaltoSpecificdate(slot.optString("slotOn") + " " + timezone, m.optInt("expireInterval"));

                }
                slotspecficStartinms = Global.getSelDateinMillis(sloton);
                tag = "Today";
                slotinms = "b";
                schedulerstatus = "onetimeanytime";
            }

        } else {

            String timeStr = slot.optString("timeStr");
            // For timed slots the display tag is the time text itself.
            tag = timeStr;

            // A timeStr of "0" is treated as having no time. slotinms and status stay empty, but
            // the row is still inserted with the raw "0" as its tag.
            if (timeStr != null && !timeStr.equals("0")) {

                try {
                    timeinseconds = Global.getTimeinseconds(slot.optString("timeStr"));
                } catch (Exception e) {
                    // an unparsable time leaves the slot at 0 seconds
                }

                if (m.optString("scheduleType").equals("1")) {
                    slotinms = timeinseconds + "";
                    schedulerstatus = "daily";

                    if (m.has("dailyExpireInterval")) {

                        // The expiry is the slot's seconds plus the interval in seconds. A slot at
                        // 32400 with an interval of 30 gives "34200". slotinms is set just above,
                        // so it always holds a number here.
                        dailyexpirytimeinsec = (String.valueOf(Integer.parseInt(slotinms) + (Integer.parseInt(m.optString("dailyExpireInterval")) * 60)));

                    }
                }

                if (m.optString("scheduleType").equals("2")) {
                    slotinms = timeinseconds + "";
                    day = slot.optString("day");
                    schedulerstatus = "weeklyspecificdayspecifictime";

                } else if (m.optString("scheduleType").equals("4") && m.optString("schedulePlan").equals("2")) {
                    week = slot.optString("nthTime");
                    day = slot.optString("day");
                    slotinms = timeinseconds + "";
                    schedulerstatus = "monthlyspecificweekspecificdayspecifictime";

                } else if (m.optString("scheduleType").equals("4") && m.optString("schedulePlan").equals("1")) {
                    date = slot.optString("date");
                    slotinms = timeinseconds + "";
                    schedulerstatus = "monthlyspecificdatespecifictime";

                }

                // The one-time block runs after the other branches. slotinms has already taken the
                // time-of-day seconds, and timeinseconds is then replaced by the value for the
                // full date and time.
                if (m.optString("scheduleType").equals("5")) {
                    /*One Time Specific Time*/

                    slotinms = timeinseconds + "";
                    sloton = slot.optString("slotOn");
                    String timezone = "00:00 am";
                    if (slot.optString("timeStr") != null && !slot.optString("timeStr").isEmpty()) {
                        timezone = slot.optString("timeStr");
                    }
                    slotspecficinms = Global.slotspecficinms(slot.optString("slotOn") + " " + timezone);


                    timeinseconds = Global.getTimeinsecondsForSepecificTime(slot.optString("slotOn") + " " + timezone);

                    if (!m.has("expireInterval")) {
                        expireInterval = Global.addNoExpiryIntervaltoSpecificdate(slot.optString("slotOn") + " " + timezone);
                    }
                    else {
                        expireInterval = Global.addExpiryIntervaltoSpecificdate(slot.optString("slotOn") + " " + timezone, m.optInt("expireInterval"));

                    }
                    slotspecficStartinms = Global.getSelDateinMillis(sloton);
                    schedulerstatus = "onetimespecifictime";


                }
            }

        }

        // Only the first department id is stored. An absent holidays array is written as the text
        // "null", because string concatenation turns null into "null".
        insertsingleSlot(statement, slotId,
                m.optString("_id"), slot.optString("_id"), locationid, slotinms, schedulerstatus, m.optString("scheduleType"), m.optString("schedulePlan"),
                 m.optString("skipMonths"), m.optString("name"), m.optJSONArray("departments").optString(0), m.optString("createdOn"),
                Global.getTimeinMilliseconds(m.optString("createdOn"), Global.svtimeFormat1), m.optString("isDeleted"), m.optString("recordLocation"), m.optString("holidaySet"),
                m.optString("reOpen"), m.optString("siteId"), m.optString("reportTypeId"), day, week, date, sloton, timeinseconds, m.optJSONArray("holidays") + "", m.optString("deletedOn"), holidaysetdays, tag, nextslotinmsec, locationChecklist, slotspecficinms, expireInterval, slotspecficStartinms, dailyexpirytimeinsec);


    }

    /**
     * Binds one slot row in column order; positions 1 to 36 must match the column order of the
     * statement the caller compiled. Any exception here, including binding a null string, skips
     * this row and is only printed.
     */
    void insertsingleSlot(SQLiteStatement statement, String slotid, String scheduleid, String tempid, String locationid, String slotinms, String schedulertype, String scheduletype, String scheduleplan, String skipmonths, String schedulername, String departmentIds, String createdon, String createdoninms, String isdeleted, String recordlocation, String holidayset, String scheduleopen, String siteid, String reporttypeid, String day, String week, String date, String sloton, long timeinseconds, String holidays, String deletedoninms, String holidaysetdays, String tag, String nextslotinmsec, String locationChecklist,long spectifictimeinms,long expiretimeinsec,long specifictimeinsec,String dailyexpirytimeinsec) {


        try {

            statement.bindString(1, slotid);
            statement.bindString(2, scheduleid);
            statement.bindString(3, tempid);
            statement.bindString(4, locationid);
            statement.bindString(5, slotinms);
            statement.bindString(6, schedulertype);
            statement.bindString(7, scheduletype);
            statement.bindString(8, scheduleplan);
            statement.bindString(9, skipmonths);
            statement.bindString(10, schedulername);
            statement.bindString(11, departmentIds);
            statement.bindString(12, createdon);
            statement.bindString(13, createdoninms);
            statement.bindString(14, isdeleted);

            // An empty or missing recordLocation is stored as "false", never as an empty string.
            if (recordlocation != null && !recordlocation.isEmpty()) {

                statement.bindString(15, recordlocation);
            }
            else{
                statement.bindString(15, "false");

            }


            statement.bindString(16, holidayset);
            statement.bindString(17, scheduleopen);
            statement.bindString(18, siteid);
            statement.bindString(19, reporttypeid);
            statement.bindString(20, day);

            statement.bindString(21, week);
            statement.bindString(22, date);

            statement.bindString(23, sloton);

            statement.bindString(24, Global.reporttypeReview.get(reporttypeid));
            statement.bindLong(25, timeinseconds);
            statement.bindString(26, holidays);


            // deletedOn is stored as milliseconds text. When there is no date, an empty string is
            // stored so that position 27 is always bound.
            if(deletedoninms!=null && !deletedoninms.isEmpty()){
                deletedoninms= Global.getTimeinMilliseconds(deletedoninms,Global.svtimeFormat1);
            }
            else{
                deletedoninms="";
            }

            statement.bindString(27, deletedoninms);


            statement.bindString(28, holidaysetdays);

            statement.bindString(29, tag);
            statement.bindString(30, nextslotinmsec);

            statement.bindString(31, getreportobj(reporttypeid).optString("name"));
            statement.bindString(32, locationChecklist);

            statement.bindLong(33, expiretimeinsec);
            statement.bindLong(34, spectifictimeinms);
            statement.bindLong(35, specifictimeinsec);
            // Position 36 is bound only for daily schedules with an expiry and otherwise stays
            // null.
            if(dailyexpirytimeinsec!=null){

                statement.bindString(36, dailyexpirytimeinsec);
            }



            statement.execute();
            // Clearing after each execute stops a value bound only for some rows, such as position
            // 36, from carrying over to the next row.
            statement.clearBindings();


        } catch (Exception e) {
            e.printStackTrace();

        }


    }


    /**
     * Reads the location's columns by position 0 to 9. If several rows match, the last one wins.
     * If none match, an empty map is returned.
     */
    public synchronized HashMap<String, String> getLocationInfo(String locid) {

        String selectQuery = "SELECT  * FROM locations where locid=?";
        HashMap<String, String> locationdata = new HashMap<String, String>();
        SQLiteDatabase db = this.getReadableDatabase();

        try {

            Cursor c = db.rawQuery(selectQuery, new String[]{locid});

            if (c.moveToFirst() != false) {
                do {
                    locationdata.put("locid", c.getString(0));
                    locationdata.put("locname", c.getString(1));

                    locationdata.put("loccode", c.getString(2));
                    locationdata.put("cordinates", c.getString(3));
                    locationdata.put("address", c.getString(4));
                    locationdata.put("area", c.getString(5));
                    locationdata.put("city", c.getString(6));
                    locationdata.put("unitname", c.getString(7));
                    locationdata.put("incharge", c.getString(8));
                    locationdata.put("siteid", c.getString(9));


                } while (c.moveToNext());

            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locationdata;
    }

    /**
     * Returns an empty map when no slot has this id.
     */
    public synchronized HashMap<String, String> getScheduleIdAndScheduleType(String slotid) {

        String selectQuery = "select scheduleid,scheduletype from slots where " + "slotid=?";
        HashMap<String, String> scheduleids = new HashMap<String, String>();
        SQLiteDatabase db = this.getReadableDatabase();

        try {

            Cursor c = db.rawQuery(selectQuery, new String[]{slotid});

            if (c.moveToFirst() != false) {
                do {
                    scheduleids.put("scheduleId", c.getString(0));

                    scheduleids.put("scheduletype", c.getString(1));


                } while (c.moveToNext());

            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scheduleids;
    }





    /**
     * Always returns "yes", even when the delete fails and the error is only printed.
     */
    public String deleteMultisitedata() {
        String response = "yes";
        SQLiteDatabase db = this.getWritableDatabase();
        String deletesitedataquery = "DELETE from multisitedata ";
        try {
            db.execSQL(deletesitedataquery);

        } catch (Exception e) {
            e.printStackTrace();

        }
        return response;
    }
    public String deleteMultisiteDeptdata() {
        String response = "yes";
        SQLiteDatabase db = this.getWritableDatabase();
        String deletesitedataquery = "DELETE from multisiteDeptdata ";
        try {
            db.execSQL(deletesitedataquery);

        } catch (Exception e) {
            e.printStackTrace();

        }
        return response;
    }

    public String deleteMultisiteChecklistdata() {
        String response = "yes";
        SQLiteDatabase db = this.getWritableDatabase();
        String deletesitedataquery = "DELETE from multisitechecklistdata ";
        try {
            db.execSQL(deletesitedataquery);

        } catch (Exception e) {
            e.printStackTrace();

        }
        return response;
    }

    /**
     * All rows are inserted in one transaction. It is marked successful even after an exception,
     * so rows inserted before the failure are committed.
     */
    public synchronized void insertMultisitedata(JSONArray results) {


        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        // The eleven placeholders follow the column list in order. Binding positions below must
        // keep this order.
        SQLiteStatement statement = db.compileStatement("INSERT INTO multisitedata (siteid,totalToday,totalScheduleSubmitted,totalMissed,totalPending,totalFlagRaised,totalIssueOpened,totalReviewPending,totalsubmittedlate,totaladhoc,totalPendingWorkflowCount ) VALUES (?,?,?,?,?,?,?,?,?,?,? )");

        try {
            int size = results.length();

            for (int i = 0; i < size; i++) {
                JSONObject m = results.optJSONObject(i);


                statement.bindString(1, m.optString("_id"));


                statement.bindString(2, m.optString("totalToday"));
                statement.bindString(3, m.optString("totalScheduleSubmitted"));

                statement.bindString(4, m.optString("totalMissed"));
                statement.bindString(5, m.optString("totalPending"));
                statement.bindString(6, m.optString("totalFlagRaised"));
                statement.bindString(7, m.optString("totalIssueOpened"));
                statement.bindString(8, m.optString("totalReviewPending"));
                statement.bindString(9, m.optString("totalSubmittedLate"));
                statement.bindString(10, m.optString("totalAdhocSubmitted"));
                // When the key is absent, position 11 stays null. This depends on clearBindings at
                // the end of each row.
                if(m.has("totalPendingWorkflowCount")){

                    statement.bindString(11, m.optString("totalPendingWorkflowCount"));
                }


                statement.execute();
                statement.clearBindings();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();

    }


    /**
     * Same transaction rule as insertMultisitedata: rows inserted before an exception are still
     * committed.
     */
    public synchronized void insertMultisiteDeptdata(JSONArray results) {


        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        // sitesarray holds the JSON array text; an absent array is stored as "null".
        SQLiteStatement statement = db.compileStatement("INSERT INTO multisiteDeptdata (departmentId,deptname,sitesarray,totalToday,totalScheduleSubmitted,totalMissed,totalPending,totalFlagRaised,totalIssueOpened,totalReviewPending,totalsubmittedlate,totaladhoc) VALUES (?,?,?,?,?,?,?,?,?,?,?,? )");

        try {
            int size = results.length();

            for (int i = 0; i < size; i++) {
                JSONObject m = results.optJSONObject(i);


                statement.bindString(1, m.optString("_id"));
                statement.bindString(2, m.optString("name"));
                statement.bindString(3, m.optJSONArray("sites") + "");


                statement.bindString(4, m.optString("totalToday"));
                statement.bindString(5, m.optString("totalScheduleSubmitted"));

                statement.bindString(6, m.optString("totalMissed"));
                statement.bindString(7, m.optString("totalPending"));
                statement.bindString(8, m.optString("totalFlagRaised"));
                statement.bindString(9, m.optString("totalIssueOpened"));
                statement.bindString(10, m.optString("totalReviewPending"));
                statement.bindString(11, m.optString("totalSubmittedLate"));
                statement.bindString(12, m.optString("totalAdhocSubmitted"));


                statement.execute();
                statement.clearBindings();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();

    }
    /**
     * Counts go through optInt, so a missing or non-numeric total is stored as "0" rather than an
     * empty string.
     */
    public synchronized void insertMultisiteChecklistData(JSONArray results) {


        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        SQLiteStatement statement = db.compileStatement("INSERT INTO multisitechecklistdata (checklistId,checklistName,sitesArray,totalToday,totalScheduleSubmitted,totalMissed,totalPending,totalFlagRaised,totalReviewPending,totalsubmittedlate,totaladhoc) VALUES (?,?,?,?,?,?,?,?,?,?,?)");

        try {
            int size = results.length();

            for (int i = 0; i < size; i++) {
                JSONObject m = results.optJSONObject(i);


                statement.bindString(1, m.optString("_id"));  //checklist id
                statement.bindString(2, m.optString("name"));   //checklist name
                statement.bindString(3, m.optJSONArray("sites") + ""); //sites array


                // Stored as text so the reader parses it back with Integer.parseInt.
                statement.bindString(4, String.valueOf(m.optInt("totalToday")));
                statement.bindString(5, String.valueOf(m.optInt("totalScheduleSubmitted")));

                statement.bindString(6, String.valueOf(m.optInt("totalMissed")));
                statement.bindString(7, String.valueOf(m.optInt("totalPending")));
                statement.bindString(8, String.valueOf(m.optInt("totalFlagRaised")));
                statement.bindString(9, String.valueOf(m.optInt("totalReviewPending")));
                statement.bindString(10, String.valueOf(m.optInt("totalSubmittedLate")));
                statement.bindString(11, String.valueOf(m.optInt("totalAdhocSubmitted")));


                statement.execute();
                statement.clearBindings();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    /**
     * Department rows sorted by name, ignoring case. Columns are read by position in insert order.
     */
    public synchronized ArrayList<DeptGroupData> getDeptData() {
        ArrayList<DeptGroupData> iHolder = new ArrayList<DeptGroupData>();


        String selectQuery = "SELECT * FROM multisiteDeptdata order by deptname COLLATE NOCASE ASC";

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            Cursor c = db.rawQuery(selectQuery, null);

            if (c.moveToFirst() != false) {
                do {

                    HashMap<String, String> empObject = new HashMap<String, String>();
                    DeptGroupData data = new DeptGroupData();
                    data.setDeptId((c.getString(0)));
                    data.setGroupname((c.getString(1)));
                    // Column 1 is used both as the group name and as the department name.
                    data.setDeptname((c.getString(1)));
                    // Parsing the stored sites text fails when the array was absent and stored as
                    // "null". The outer catch then stops the read and returns the rows built so
                    // far.
                    data.setSitesarray(new JSONArray(c.getString(2)));
                    // totalToday and totalScheduleSubmitted must be integer text. A non-numeric
                    // value ends the read the same way.
                    data.setTotaltoday(Integer.parseInt(c.getString(3)));
                    data.setTotalsubmitted(Integer.parseInt(c.getString(4)));
                    data.setMissed((c.getString(5)));
                    data.setPending((c.getString(6)));
                    data.setFlags((c.getString(7)));
                    data.setOpenissues((c.getString(8)));
                    data.setReviewpending((c.getString(9)));
                    data.setSubmittedlate((c.getString(10)));
                    data.setAdhoc((c.getString(11)));

                    iHolder.add(data);

                } while (c.moveToNext());

            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iHolder;
    }

    /**
     * Checklist rows sorted by name, ignoring case.
     */
    public synchronized ArrayList<MultiSiteChecklistModel> getMultisiteChecklistData() {
        ArrayList<MultiSiteChecklistModel> iHolder = new ArrayList<>();


        String selectQuery = "SELECT * FROM multisitechecklistdata order by checklistName COLLATE NOCASE ASC";

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            Cursor c = db.rawQuery(selectQuery, null);

            if (c.moveToFirst() != false) {
                do {

                    HashMap<String, String> empObject = new HashMap<String, String>();
                    MultiSiteChecklistModel data = new MultiSiteChecklistModel();
                    data.setchecklistId((c.getString(0)));
                    data.setGroupname((c.getString(1)));
                    data.setchecklistName((c.getString(1)));
                    data.setSitesarray(new JSONArray(c.getString(2)));
                    data.setTotaltoday(Integer.parseInt(c.getString(3)));
                    data.setTotalsubmitted(Integer.parseInt(c.getString(4)));
                    data.setMissed((c.getString(5)));
                    data.setPending((c.getString(6)));
                    data.setFlags((c.getString(7)));
                    // This table has no issues column, so from here on the indices are one lower
                    // than in getDeptData.
                    data.setReviewpending((c.getString(8)));
                    data.setSubmittedlate((c.getString(9)));
                    data.setAdhoc((c.getString(10)));

                    iHolder.add(data);

                } while (c.moveToNext());

            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iHolder;
    }





    /**
     * Builds one model per site keyed by site id, and stores the summed totals through
     * Global.saveallcounts as a side effect. Column positions follow the multisitedata layout. A
     * null or non-numeric count in columns 1–9 throws, and the rest of the rows are skipped.
     */
    public HashMap<String,multisitemodel> getMultisitedata() {
        synchronized(this){
            SQLiteDatabase db = getReadableDatabase();
            HashMap<String,multisitemodel> tem = new HashMap<>();
            Cursor cursor;
            int totalMissed = 0;
            int totalAdhoc = 0;
            int totalLate = 0;
            int totalReview = 0;
            int totalFlag = 0;
            int totalIssue = 0;
            int totalSubmitted = 0;
            int totalToday = 0;
            try {
                cursor = db.rawQuery("SELECT * FROM multisitedata", null);
                if (cursor.moveToFirst()) {
                    do {
                        multisitemodel model = new multisitemodel();
                        model.setSiteid(cursor.getString(0));
                        model.setTotalToday(Integer.parseInt(cursor.getString(1)));
                        model.setTotalScheduleSubmitted(Integer.parseInt(cursor.getString(2)));
                        model.setTotalMissed(Integer.parseInt(cursor.getString(3)));
                        model.setTotalPending(Integer.parseInt(cursor.getString(4)));
                        model.setTotalFlagRaised(Integer.parseInt(cursor.getString(5)));
                        model.setTotalIssueOpened(Integer.parseInt(cursor.getString(6)));
                        model.setTotalReviewPending(Integer.parseInt(cursor.getString(7)));
                        model.setTotalsubmittedlate(Integer.parseInt(cursor.getString(8)));
                        model.setTotaladhoc(Integer.parseInt(cursor.getString(9)));
                        // Column 10 may be NULL, and it alone falls back to 0 instead of throwing.
                        if(cursor.getString(10)!=null) {
                            model.setTotalongoingworkflows(Integer.parseInt(cursor.getString(10)));
                        }else {
                            model.setTotalongoingworkflows(0);
                        }

                        // The totals sum the same columns as the model fields above, over every
                        // row read so far.
                        totalMissed = totalMissed + Integer.parseInt(cursor.getString(3));
                        totalAdhoc = totalAdhoc + Integer.parseInt(cursor.getString(9));
                        totalLate =totalLate + Integer.parseInt(cursor.getString(8));
                        totalReview = totalReview + Integer.parseInt(cursor.getString(7));
                        totalFlag = totalFlag + Integer.parseInt(cursor.getString(5));
                        totalIssue = totalIssue + Integer.parseInt(cursor.getString(6));
                        totalSubmitted = totalSubmitted + Integer.parseInt(cursor.getString(2));
                        totalToday = totalToday + Integer.parseInt(cursor.getString(1));

                        tem.put(cursor.getString(0), model);

                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Counts are saved even when reading failed part way through
            int completiontoday = 0;
            try {
                double one= (double) totalSubmitted;
                double two = (double) totalToday;

                // Double division never throws, so the catch below only guards the rounding. With
                // both totals zero the result is NaN, which Math.round turns into 0. For example,
                // 3 submitted of 8 today gives 37.5, which rounds to 38.
                double test = (one/ two)*100;
                completiontoday = (int) Math.round(test);
            }catch (Exception e){
                e.printStackTrace();
            }
            Global.saveallcounts(completiontoday+"",totalReview+"",totalIssue+"",totalFlag+"",totalMissed+"",totalAdhoc+"",totalLate+"");
            return tem;
        }

    }
    public synchronized void insertholidayset(JSONArray responsearray){
        SQLiteDatabase database = this.getWritableDatabase();
        // One ContentValues is reused for all rows. Both keys are overwritten on each pass, so no
        // value leaks between rows. Each insert commits on its own.
        ContentValues insertOrder = new ContentValues();
        for (int i = 0; i < responsearray.length(); i++) {
            JSONObject responejson = new JSONObject();
            JSONObject obj = responsearray.optJSONObject(i);
            JSONArray holidays = obj.optJSONArray("holidays");

            for (int k = 0; k < holidays.length(); k++) {
                JSONObject jobj = new JSONObject();
                jobj = holidays.optJSONObject(k);
                insertOrder.put("setid", obj.optString("_id"));
                insertOrder.put("date", jobj.optString("date"));
                try {
                    database.insert("holidayset", null, insertOrder);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
    public String deleteHoliday() {
        SQLiteDatabase database = this.getWritableDatabase();
        try{
            database.execSQL("DELETE from holidayset ");
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // Returns "yes" even when the delete failed.
        return"yes";
    }
    public synchronized boolean checkHoliday(String scheid,String dateset) {
        String query = "SELECT * FROM holidayset WHERE setid=? AND date= ?";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor;
        boolean chat = false;

        try {
            // String.valueOf turns a null argument into the text "null", which is then matched
            // literally.
            cursor = database.rawQuery(query, new String[]{String.valueOf(scheid), String.valueOf(dateset)});
            // True when at least one holidayset row matches both the set id and the date. A failed
            // query returns false.
            chat = cursor.moveToFirst();

            cursor.close(); // AND release cursor resources
        }catch (Exception e){
            e.printStackTrace();
        }
        return chat;
    }
    public synchronized ArrayList<JSONObject> getofflinedeletechats() {
        SQLiteDatabase database = this.getReadableDatabase();

        Cursor cursor;
        ArrayList<JSONObject> array_chat = new ArrayList<>();
        try{
            // Deletions made on this device that have not yet been pushed. Column 1 is chatid and
            // column 6 is time.
            cursor = database.rawQuery("SELECT * FROM chats WHERE TYPE='delete' AND deleteSync= 'false'", null);
            if(cursor.moveToFirst()){
                do {
                    JSONObject tem = new JSONObject();
                    tem.put("groupChatResponseId",cursor.getString(1));
                    tem.put("time",cursor.getString(6));
                    array_chat.add(tem);

                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return array_chat;
    }
    public synchronized void insertAllChats(JSONArray responsearray,String userid,String isGroup) {
        long start ;
        SQLiteDatabase database = getWritableDatabase();
        start = System.currentTimeMillis() % 1000;
        // The whole batch is one transaction: any exception ends the loop before
        // setTransactionSuccessful, so endTransaction rolls back every row inserted so far. A null
        // bound value (isGroup or a converted time) is one such exception.
        database.beginTransaction();
        SQLiteStatement stmt = database.compileStatement("INSERT INTO chats (chatid,response,receiverid,senderuserid,TYPE,time,status,commentTime,timeinms,offlineUri,synctime,responsePrivate,deleteSync,deletedTime,isDeleted,isgroup,groupid,logType) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        try {

            for (int i = 0; i < responsearray.length(); i++) {
                JSONObject obj = responsearray.optJSONObject(i);
                stmt.bindString(1, obj.optString("_id"));
                stmt.bindString(2, "" + obj.optJSONArray("response"));
                stmt.bindString(3, obj.optString("receiverId"));
                stmt.bindString(4, obj.optString("userId"));
                stmt.bindString(5, obj.optString("type"));
                stmt.bindString(6, obj.optString("time"));
                // Rows from the server are stored as 'online'. getchatsoffline only returns
                // 'offline' rows, so these are never re-sent.
                stmt.bindString(7, "online");
                stmt.bindString(8, Global.convertTimeFormat(obj.optString("time"), Global.svtimeFormat1, Global.mobtimeFormat2));
                stmt.bindString(9, "" + getSchCreatedDate(obj.optString("time")));
                stmt.bindString(10, "");
                stmt.bindString(11, Global.convertTimeFormat(obj.optString("time"), Global.svtimeFormat1, Global.mobtimeFormat5));
                stmt.bindString(12, "");
                stmt.bindString(13, "");
                stmt.bindString(14, "");
                stmt.bindString(15, obj.optString("isDeleted"));
                stmt.bindString(16, isGroup);
                // The one-to-one key always puts the current user first, so both directions share
                // one thread: with user "A" and peer "B", A→B and B→A both give "AB".
                if(isGroup.equals("true")){
                    stmt.bindString(17, obj.optString("groupId"));

                }else if (obj.optString("userId").equals(userid)) {
                    stmt.bindString(17, obj.optString("userId")+obj.optString("receiverId"));
                } else {
                    stmt.bindString(17, obj.optString("receiverId")+obj.optString("userId"));
                }
                stmt.bindString(18, obj.optString("logType"));
                stmt.execute();
                // Every parameter is rebound on each pass, and clearing afterwards keeps one row's
                // values from carrying over if a bind is skipped.
                stmt.clearBindings();


            }
            database.setTransactionSuccessful();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        database.endTransaction();


    }
    public synchronized void insertchat(HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // A key missing from the map stores NULL in that column.
        values.put("uid", queryValues.get("uid"));
        values.put("response", queryValues.get("response"));
        values.put("receiverid", queryValues.get("receiverid"));
        values.put("senderuserid", queryValues.get("senderuserid"));
        values.put("TYPE", queryValues.get("TYPE"));
        values.put("time", queryValues.get("time"));
        values.put("status", queryValues.get("status"));
        values.put("commentTime", queryValues.get("commentTime"));
        values.put("timeinms", queryValues.get("timeinms"));
        values.put("offlineUri", queryValues.get("offlineUri"));
        values.put("synctime", queryValues.get("synctime"));
        values.put("responsePrivate", queryValues.get("responsePrivate"));
        values.put("deleteSync", queryValues.get("deleteSync"));
        values.put("deletedTime", queryValues.get("deletedTime"));
        values.put("isDeleted", queryValues.get("isDeleted"));
        values.put("isgroup", queryValues.get("isgroup"));
        values.put("groupid", queryValues.get("groupid"));
        values.put("chatid", queryValues.get("chatid"));
        values.put("logType",queryValues.get("logType"));
        try {
            database.insert("chats", null, values);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    public synchronized ArrayList<ChatModel> getchatsoffline() {
        SQLiteDatabase database = this.getReadableDatabase();

        Cursor cursor;
        ArrayList<ChatModel> array_chat = new ArrayList<>();
        try{
            cursor = database.rawQuery("SELECT * FROM chats  WHERE status='offline'", null);
            if(cursor.moveToFirst()){
                do {
                    ChatModel tem = new ChatModel();
                    // Index order matches the chats column layout. logType (column 18) is not read
                    // here, unlike in getchats.
                    tem.setUid(cursor.getString(0));
                    tem.setChatid(cursor.getString(1));
                    tem.setResponse(cursor.getString(2));
                    tem.setReceiverid(cursor.getString(3));
                    tem.setSenderuserid(cursor.getString(4));
                    tem.setTYPE(cursor.getString(5));
                    tem.setTime(cursor.getString(6));
                    tem.setStatus(cursor.getString(7));
                    tem.setCommentTime(cursor.getString(8));
                    tem.setTimeinms(cursor.getString(9));
                    // A NULL offlineUri leaves the model's uri unset instead of parsing an empty
                    // value.
                    if (cursor.getString(10)!=null) {
                        tem.setOfflineuri(Uri.parse(cursor.getString(10)));
                    }
                    tem.setSynctime(cursor.getString(11));
                    tem.setResponsePrivate(cursor.getString(12));
                    tem.setDeleteSync(cursor.getString(13));
                    tem.setDeletedTime(cursor.getString(14));
                    tem.setIsDeleted(cursor.getString(15));
                    tem.setIsgroup(cursor.getString(16));
                    tem.setGroupid(cursor.getString(17));
                    array_chat.add(tem);

                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return array_chat;
    }

    public synchronized ArrayList<ChatModel> getchats(String groupid) {
        // Messages come back ordered by timeinms, the value insertAllChats derives from each
        // message's time.
        String query = "SELECT * FROM chats  WHERE groupid=?"+" ORDER BY timeinms";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor ;
        ArrayList<ChatModel> chat = new ArrayList<>();
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(groupid)});
            if (cursor.moveToFirst()) {
                do {
                    ChatModel tem = new ChatModel();
                    tem.setChatid(cursor.getString(1));
                    tem.setResponse(cursor.getString(2));
                    tem.setReceiverid(cursor.getString(3));
                    tem.setSenderuserid(cursor.getString(4));
                    tem.setTYPE(cursor.getString(5));
                    tem.setTime(cursor.getString(6));
                    tem.setStatus(cursor.getString(7));
                    tem.setCommentTime(cursor.getString(8));
                    tem.setTimeinms(cursor.getString(9));
                    if (cursor.getString(10)!=null) {
                        tem.setOfflineuri(Uri.parse(cursor.getString(10)));
                    }
                    tem.setSynctime(cursor.getString(11));
                    tem.setResponsePrivate(cursor.getString(12));
                    tem.setDeleteSync(cursor.getString(13));
                    tem.setDeletedTime(cursor.getString(14));
                    tem.setIsDeleted(cursor.getString(15));
                    tem.setIsgroup(cursor.getString(16));
                    tem.setGroupid(cursor.getString(17));
                    tem.setLogType(cursor.getString(18));
                    chat.add(tem);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return chat;
    }
    public String updatedeleteChatFrmNotify(String chatid,String delete){
        SQLiteDatabase database = this.getWritableDatabase();

        JSONObject tem = new JSONObject();
        JSONArray response = new JSONArray();
        try {
            tem.put("values",delete);
            tem.put("type","text");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        response.put(tem);
        // Deletion reported by the server, so deleteSync is set to 'true' and nothing is queued
        // for pushing. Only 'comments' and 'feedback' rows match, so calling it again is harmless.
        String updateQuery = "update chats SET response=?,isDeleted='true',deleteSync='true',TYPE='delete',status='online' WHERE chatid=? AND TYPE IN('comments','feedback')";
        try {
            database.execSQL(updateQuery, new Object[]{response.toString(), String.valueOf(chatid)});}
        catch (Exception e){
            e.printStackTrace();
        }

        return "yes";
    }
    public String updatedeleteSyncchat(String chatid){
        SQLiteDatabase database = this.getWritableDatabase();
        // Limited to TYPE 'delete', so an ordinary message with the same chatid keeps its
        // deleteSync value.
        String updateQuery = "update chats SET deleteSync='true' WHERE chatid=? AND TYPE= 'delete'";
        try {
            database.execSQL(updateQuery, new Object[]{String.valueOf(chatid)});}
        catch (Exception e){
            e.printStackTrace();
        }

        return "yes";
    }
    public String deleteChat(String groupid) {
        SQLiteDatabase database = this.getWritableDatabase();
        // Only rows with status 'online' are removed, so messages still waiting to send (status
        // 'offline') survive a reload of the thread.
        String deleteQuery = "DELETE from chats WHERE status='online'AND groupid=?";
        try {
            database.execSQL(deleteQuery, new Object[]{String.valueOf(groupid)});}
        catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }
    public String deleteallChat() {
        SQLiteDatabase database = this.getWritableDatabase();
        try{
            database.execSQL("DELETE from chats");}
            catch (Exception e){
                e.printStackTrace();
            }

        return "yes";
    }
    public synchronized String getchatid(String uid) {
        SQLiteDatabase database = this.getReadableDatabase();

        String query = "SELECT * FROM chats WHERE uid=?";
        Cursor cursor ;
        String chat ="";
        try{
            cursor = database.rawQuery(query, new String[]{String.valueOf(uid)});
            if(cursor.moveToFirst()){
                do{
                    // If several rows share the uid, the last one's chatid wins. Returns "" when
                    // none match or the query fails.
                    chat = cursor.getString(1);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return chat;
    }

    public String deleteRchatwithuid(String uid) {
        SQLiteDatabase database = this.getWritableDatabase();
        String deleteQuery = "DELETE from chats WHERE uid=?";
        try {
            database.execSQL(deleteQuery, new Object[]{String.valueOf(uid)});
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }
    public String updatedeletechat(String chatid,String deletedtime) {
        SQLiteDatabase database = this.getWritableDatabase();

        JSONObject tem = new JSONObject();
        JSONArray response = new JSONArray();
        try {
            tem.put("values","You deleted the message");
            tem.put("type","text");
            tem.put("refAttachment","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        response.put(tem);
        // Local deletion: deleteSync='false' queues the row for getofflinedeletechats until
        // updatedeleteSyncchat marks it pushed. The TYPE filter leaves rows already marked
        // 'delete' untouched, so a repeat call changes nothing.
        String updateQuery = "update chats SET response=?,isDeleted='true',deletedTime=?,deleteSync='false',TYPE='delete',status='online' WHERE chatid=? AND TYPE IN('comments','feedback')";
        try {
            database.execSQL(updateQuery, new Object[]{response.toString(), String.valueOf(deletedtime), String.valueOf(chatid)});}
        catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }

    public String updatechatid(String chatid,String uid,String time) {
        SQLiteDatabase database = this.getWritableDatabase();

        // Gives a locally queued message its server id and marks it online. After this it no
        // longer appears in getchatsoffline, and deleteChat can remove it.
        String updateQuery = "update chats SET chatid=?,status='online',time=? WHERE uid=?";
        try {
            database.execSQL(updateQuery, new Object[]{String.valueOf(chatid), String.valueOf(time), String.valueOf(uid)}); }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }

    public String updategroupIdgroups(String groupid,String uid) {
        SQLiteDatabase database = this.getWritableDatabase();
        String updateQuery = "update CreateGroup SET groupid=?,status='online' WHERE uid=?";
        try {
            database.execSQL(updateQuery, new Object[]{String.valueOf(groupid), String.valueOf(uid)});}catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }

    public String updateGroupLatestTime(String groupid, String timeinms, String lastres) {
        SQLiteDatabase database = this.getWritableDatabase();
        String updateQuery = "update CreateGroup SET timeinmaupdated=?, lastresponse=? WHERE groupid=?";
        try {
            database.execSQL(updateQuery, new Object[]{String.valueOf(timeinms), String.valueOf(lastres), String.valueOf(groupid)}); }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }

    public void deleteGroupFromDB(String groupid) {
        SQLiteDatabase database = this.getWritableDatabase();
        String deleteQuery = "DELETE from CreateGroup WHERE "+ " groupid=?";
        try {
            database.execSQL(deleteQuery, new Object[]{String.valueOf(groupid)});
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public synchronized void insertgroup(String uid, String groupid, String createdby,String groupname, String createdon, String usersarray, String status,String isgroup,String lastResponse,String updatedtimems,String createdtimems,String receiverid) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();
        SQLiteStatement stmt = database.compileStatement("INSERT INTO CreateGroup (uid,groupid,createdby,groupname,createdon,usersarray,status,isgroup,lastresponse,timeinmaupdated,timeinmscreated,receiverid) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");
        try {
            // bindString throws on a null argument. That skips the insert, but the transaction is
            // still marked successful, so no row is written and nothing is rolled back.
            stmt.bindString(1,uid);
                stmt.bindString(2,groupid);
                stmt.bindString(3,createdby);
                stmt.bindString(4, groupname);
                stmt.bindString(5,createdon);
                stmt.bindString(6,usersarray);
                stmt.bindString(7,status);
                stmt.bindString(8,isgroup);
                stmt.bindString(9,lastResponse);
                stmt.bindString(10,updatedtimems);
                stmt.bindString(11,createdtimems);
                // receiverid is bound only for one-to-one entries, so group rows keep NULL in that
                // column.
                if(isgroup.equals("false")){
                    stmt.bindString(12,receiverid);
                }
                stmt.execute();
                stmt.clearBindings();
            }catch (Exception e){
            e.printStackTrace();
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * A single helper for the group list, notifications and submitted schedule reports. Rows are
     * mapped by column position, so the table column orders must not change. Only the synchronized
     * methods exclude one another on this instance; the update and delete methods are not
     * synchronized.
     */



    /**
     * Builds the chat list: one entry per CreateGroup row, newest timeinmaupdated first. The LEFT
     * JOIN keeps groups with no chats, and their c.* columns come back null.
     */
    public synchronized ArrayList<Groupmodel> getgroupsinChatpage() {

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        ArrayList<Groupmodel> groupList = new ArrayList<>();

        try {


            // SQLite fills the bare columns of a query with a single MAX() from the row that holds
            // the maximum. That means each group's sender, receiver, response and type come from
            // its newest chat row, not from an arbitrary one.
            String selectQuery = "SELECT uid" +
                    ",CreateGroup.groupid" +
                    ",createdby" +
                    ",groupname" +
                    ",createdon" +
                    ",usersarray" +
                    ",status" +
                    ",isgroup" +
                    ",timeinmaupdated" +
                    ",lastresponse" +
                    ",createGroup.receiverid" +
                    ",c.chat_senderuserid" +
                    ",c.chat_receiverid" +
                    ",c.chat_response" +
                    ",c.chat_timeinms" +
                    ",lastresponse" +
            ",c.groupid" +",c.chat_type "+

                    "FROM CreateGroup " +

                    " LEFT JOIN" +
                    " (SELECT receiverid as chat_receiverid" +
                    ",senderuserid as chat_senderuserid" +
                    ",response as chat_response" +
                    ",TYPE as chat_type"   +
                    ",MAX(timeinms) as chat_timeinms" +
                    ",groupid " +
                    "FROM 'chats' GROUP BY groupid) c " +
                    "on CreateGroup.groupid=c.groupid " +
                    "ORDER BY  timeinmaupdated DESC";
            cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list

            if (cursor.moveToFirst()) {
                do {
                    int isRead = cursor.getColumnIndex("chat_response");



                    Groupmodel user = new Groupmodel();

                    user.setUid(cursor.getString(0));
                    user.setGroupid(cursor.getString(1));
                    user.setCreatedby(cursor.getString(2));
                    user.setGroupname(cursor.getString(3));
                    user.setCreatedon(cursor.getString(4));
                    user.setUsersarray(cursor.getString(5));
                    user.setStatus(cursor.getString(6));
                    user.setIsgroup(cursor.getString(7));
                    user.setUpdatedtime(cursor.getString(8));
                    user.setLastresponse(cursor.getString(9));
                    user.setReceiverid(cursor.getString(10));

                    String chatSenderId=cursor.getString(11);
                    String chatReceiverId=cursor.getString(12);
                    String chatResponse=cursor.getString(13);



                    // If the response text doesn't parse, lastresponsenew stays unset for that
                    // group, but the group is still added to the list.
                    try {
                        // rows without any chat message get an empty latest response
                        if (cursor.getString(11) != null) {

                            JSONObject responseWrapperJsonObject = new JSONObject();
                            responseWrapperJsonObject.put("senderid", cursor.getString(11));
                            responseWrapperJsonObject.put("receiverid", cursor.getString(12));
                            responseWrapperJsonObject.put("latestchattime", cursor.getString(14));
                            // Index 17 is chat_type, not 16. lastresponse is selected twice, so
                            // the indexes after 14 are 15 = lastresponse, 16 = c.groupid and 17 =
                            // chat_type.
                            responseWrapperJsonObject.put("type", cursor.getString(17));

                            // chat_response must hold a JSON array text. Only its first element is
                            // kept, as the "response" field.
                            JSONArray responseJsonArray = new JSONArray(cursor.getString(13));
                            JSONObject responseJsonObject = responseJsonArray.optJSONObject(0);
                            // If the array is empty or its first element isn't an object,
                            // optJSONObject gives null, and org.json's put then leaves "response"
                            // out of the wrapper.
                            responseWrapperJsonObject.put("response", responseJsonObject);

                            {
                                user.setLastresponsenew("" + responseWrapperJsonObject);
                            }
                        } else {
                            user.setLastresponsenew("");
                        }
                    }catch (Exception e)
                    {

                    }


                    groupList.add(user);

                } while (cursor.moveToNext());
            }

            cursor.close();

        }

        catch (Exception e){
            e.printStackTrace();
        }

        return groupList;


    }

    public synchronized int getChatgroupsCount(){

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        int count=0;
        try {

            String selectQuery = "SELECT * FROM CreateGroup";
            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {

                // The count stays 0 for an empty table or on any error.
                count=cursor.getCount();
            }

            cursor.close();


        }
        catch (Exception e){
            e.printStackTrace();
        }


        return  count;
    }

    public synchronized ArrayList<Groupmodel> getgroups() {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        ArrayList<Groupmodel> groupList = new ArrayList<>();

        try {
            // Only real groups are returned (isgroup = 'true', as insertAllGroup writes it).
            // One-to-one chats are left out.
            String selectQuery = "SELECT * FROM CreateGroup WHERE  isgroup = 'true'  ORDER BY timeinmscreated DESC";
            cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list

            if (cursor.moveToFirst()) {
                do {
                    Groupmodel user = new Groupmodel();

                    // SELECT * is read by position, so these indexes rely on the CreateGroup
                    // column order uid, groupid, createdby, groupname, createdon, usersarray,
                    // status, isgroup, lastresponse.
                    user.setUid(cursor.getString(0));
                    user.setGroupid(cursor.getString(1));
                    user.setCreatedby(cursor.getString(2));
                    user.setGroupname(cursor.getString(3));
                    user.setCreatedon(cursor.getString(4));
                    user.setUsersarray(cursor.getString(5));
                    user.setStatus(cursor.getString(6));
                    user.setIsgroup(cursor.getString(7));
                    user.setLastresponse(cursor.getString(8));


                    groupList.add(user);

                } while (cursor.moveToNext());
            }

            cursor.close();

        }

        catch (Exception e){
            e.printStackTrace();
        }

        return groupList;

    }

    public synchronized  HashMap<String,String> getgroup(String groupid){
        String selectQuery = "SELECT * FROM CreateGroup WHERE  groupid =?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        // If no row matches or the query fails, the returned map is empty. The uid column is never
        // copied.
        HashMap<String, String> data = new HashMap<>();
        try {
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(groupid)});
            if (cursor.moveToFirst()){
                data.put("groupid", cursor.getString(1));
                data.put("createdby", cursor.getString(2));
                data.put("groupname", cursor.getString(3));
                data.put("createdon", cursor.getString(4));
                // The users array is stored under the key "userary", not "usersarray". Callers
                // must read it by that key.
                data.put("userary", cursor.getString(5));
                data.put("status", cursor.getString(6));
                data.put("isgroup", cursor.getString(7));

            }
            cursor.close();

        }
        catch (Exception e){
            e.printStackTrace();
        }
        return data;
    }


    public synchronized ArrayList<Groupmodel> getgroupsoffline() {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        ArrayList<Groupmodel> groupLsit = new ArrayList<>();

        try {
            // These are the groups not yet synced. insertAllGroup never writes 'offline', so these
            // rows come only from other writers.
            String selectQuery = "SELECT * FROM CreateGroup WHERE  status = 'offline' ";
            cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list

            if (cursor.moveToFirst()) {
                do {
                    Groupmodel user = new Groupmodel();
                    user.setUid(cursor.getString(0));
                    user.setGroupid(cursor.getString(1));
                    user.setCreatedby(cursor.getString(2));
                    user.setGroupname(cursor.getString(3));
                    user.setCreatedon(cursor.getString(4));
                    user.setUsersarray(cursor.getString(5));
                    user.setStatus(cursor.getString(6));
                    user.setIsgroup(cursor.getString(7));
                    groupLsit.add(user);

                } while (cursor.moveToNext());
            }

            cursor.close();

        }

        catch (Exception e){
            e.printStackTrace();
        }

        return groupLsit;

    }
    public synchronized String getGroupUsers(String groupid){

        String selectQuery = "SELECT * FROM CreateGroup WHERE  groupid = ? ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(groupid)});

        // The result is "" when no row matches. Nothing here catches exceptions, so query errors
        // reach the caller.
        String usersarray = "";
        if (cursor.moveToFirst())
        {
            usersarray = cursor.getString(5);
        }
        cursor.close();
        return usersarray;

    }
    public synchronized boolean checkGroupSynced(String uid){

        String selectQuery = "SELECT * FROM CreateGroup WHERE  uid = ? ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(uid)});

        boolean isSync = false;
        if (cursor.moveToFirst())
        {
            String status = cursor.getString(6);
            // Only the exact status "online" counts as synced. No matching uid gives false.
            if (status.equals("online"))
            {
                isSync = true;
            }
        }
        cursor.close();
        return isSync;

    }


    /**
     * A null groupname or groupid is bound as the text "null", because String.valueOf(Object) is
     * used. The method always returns "yes", even when the update throws.
     */
    public String updateGroupname( String groupid,String groupname){

        SQLiteDatabase db = this.getWritableDatabase();
        String Query = "update CreateGroup SET  groupname=? WHERE groupid=?";
        try{
            db.execSQL(Query, new Object[]{String.valueOf(groupname), String.valueOf(groupid)});
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "yes";
    }

    /**
     * This replaces the whole usersarray text for the group. As in updateGroupname, nulls become
     * "null" and the result is always "yes".
     */
    public String updateGroupUser( String groupid,String userarry){

        SQLiteDatabase db = this.getWritableDatabase();
        String Query = "update CreateGroup SET usersarray=? WHERE groupid=?";
        try{
            db.execSQL(Query, new Object[]{String.valueOf(userarry), String.valueOf(groupid)});
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "yes";
    }

    public synchronized String getGroupid(String uid){

        String selectQuery = "SELECT * FROM CreateGroup WHERE  uid = ? ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(uid)});

        String groupid = "";
        if (cursor.moveToFirst())
        {
            // Both a NULL and an empty groupid give "", so callers can't tell a missing row from a
            // blank id.
            if (cursor.getString(1) != null && !cursor.getString(1).isEmpty())
            {
                groupid = cursor.getString(1);
            }
        }
        cursor.close();

        return groupid;

    }


    public synchronized void insertAllGroup(JSONArray GroupArr,String currentuseris){
        SQLiteDatabase db = this.getWritableDatabase();
        // All rows go in one transaction. Any exception skips setTransactionSuccessful, so
        // endTransaction rolls back every row of this batch, not just the failing one.
        db.beginTransaction();
        String insertSQL = "INSERT INTO CreateGroup (uid,groupid,createdby,groupname,createdon,usersarray,status,isgroup,lastresponse,timeinmaupdated,timeinmscreated,receiverid,groupidindividual) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
        SQLiteStatement statement = db.compileStatement(insertSQL);
        String receiveridnuserId = "";
        String groupname = "";
        String ttriggeruser = "";
        try{


            for (int i = 0; i < GroupArr.length(); i++) {
                JSONObject eachobject = GroupArr.getJSONObject(i);

                // Every row written here gets an empty uid.
                statement.bindString(1, "");


                // one-to-one chats get a group id built from the current user and the other user
                if (eachobject.optBoolean("isGroup"))
                {
                    statement.bindString(2, eachobject.optString("_id"));
                }
                else
                {
                    if (eachobject.optString("receiverId").equals(currentuseris))
                    {
                        // Example: current user "A", other user "B". If receiverId is "A", the id
                        // is "A" + createdBy = "AB". If receiverId is "B", the id is "A" + "B" =
                        // "AB" as well. Either direction gives the same group id on this device.
                        statement.bindString(2, currentuseris+eachobject.optString("createdBy"));
                    }
                    else
                    {
                        statement.bindString(2, currentuseris+eachobject.optString("receiverId"));
                    }
                }

                statement.bindString(3, eachobject.optString("createdBy"));

                if (eachobject.optBoolean("isGroup"))
                {
                    statement.bindString(4, eachobject.optString("name"));
                }
                else
                {
                    if (eachobject.optString("receiverId").equals(currentuseris))
                    {
                        groupname = eachobject.optString("_id");
                        receiveridnuserId = Global.getUsernameFromUsermap(eachobject.optString("createdBy"));
                        ttriggeruser = eachobject.optString("createdBy");
                        // The null check is needed because SQLiteStatement.bindString throws on
                        // null. optString never returns null, but the username lookup can.
                        if(Global.getUsernameFromUsermap(eachobject.optString("createdBy"))!=null) {
                            statement.bindString(4, Global.getUsernameFromUsermap(eachobject.optString("createdBy")));
                        }else{
                            statement.bindString(4, "No user found");
                        }
                    }
                    else
                    {
                        if(Global.getUsernameFromUsermap(eachobject.optString("receiverId"))!=null) {
                            statement.bindString(4, Global.getUsernameFromUsermap(eachobject.optString("receiverId")));
                        }else{
                            statement.bindString(4, "No user found");
                        }
                    }
                }

                statement.bindString(5, eachobject.optString("updatedOn"));
                // A missing "users" array is concatenated as the text "null".
                statement.bindString(6, eachobject.optJSONArray("users")+"");
                statement.bindString(7, "online");
                if (eachobject.optBoolean("isGroup"))
                {
                    statement.bindString(8, "true");
                }
                else
                {
                    statement.bindString(8, "false");
                }
                if (eachobject.optJSONObject("lastResponse") != null)
                {
                    statement.bindString(9, eachobject.optJSONObject("lastResponse")+"");
                }
                else
                {
                    statement.bindString(9, "");
                }

                statement.bindString(10, getTimeinMilisecs(eachobject.optString("updatedOn")));
                statement.bindString(11, getTimeinMilisecs(eachobject.optString("createdOn")));

                if (eachobject.optBoolean("isGroup"))
                {
                    statement.bindString(12, "");
                }
                else
                {
                    if (eachobject.optString("receiverId").equals(currentuseris))
                    {
                        // For one-to-one chats, receiverid always holds the other party's id,
                        // whichever side created the chat.
                        statement.bindString(12, eachobject.optString("createdBy"));
                    }
                    else
                    {
                        statement.bindString(12, eachobject.optString("receiverId"));
                    }
                }

                statement.execute();
                // Parameters are cleared so that each row starts from nothing. Any parameter left
                // unbound then runs as NULL.
                statement.clearBindings();

            }
            db.setTransactionSuccessful();
        }
        catch (Exception e){
            Log.i("exceptioningroupdb",groupname+" - "+receiveridnuserId+ttriggeruser);
            e.printStackTrace();
        }
        db.endTransaction();
    }

    /**
     * insertAllGroup writes every row with status 'online', so this removes exactly those rows and
     * keeps the locally created 'offline' ones.
     */
    public String DeleteGroups() {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteFavorites = "DELETE from CreateGroup WHERE status = 'online' ";
        try{

            db.execSQL(deleteFavorites);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "yes";
    }

    public String DeleteallGroups() {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteFavorites = "DELETE from CreateGroup";
        try{

            db.execSQL(deleteFavorites);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "yes";
    }









    public synchronized void insertnotifications(String type,String title,String siteid,String descrp,String timeinms,String isTicketIssue,JSONObject messageobject,String messagetype,String issueid,String sectionid,String sectionname){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        String insertSQL = "INSERT INTO notifications (type,title,descrp,siteid,timeinms,isTicketIssue,isnew,messageobject,messagetype,issueid,sectionid,sectionname) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
        SQLiteStatement statement = db.compileStatement(insertSQL);
        try{

            statement.bindString(1, type);
            statement.bindString(2, title);
            statement.bindString(3, descrp);
            statement.bindString(4, siteid);
            statement.bindString(5, timeinms);
            statement.bindString(6, isTicketIssue);
            // In this table isnew 'false' marks a notification not yet seen. getNewnotifications
            // counts 'false' rows, and UpdateReadForNotifications sets every row to 'true'.
            statement.bindString(7, "false");
            // Concatenation turns a null argument into the text "null" instead of letting
            // bindString throw.
            statement.bindString(8, messageobject+"");
            statement.bindString(9, messagetype+"");
            statement.bindString(10,issueid+"");
            statement.bindString(11,sectionid+"");
            statement.bindString(12, sectionname+"");
            statement.execute();
            statement.clearBindings();
        }

        catch (Exception e){
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * This marks every notification as seen, with no filter. It always returns "yes", even when
     * the update throws.
     */
    public String UpdateReadForNotifications() {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteFavorites = "UPDATE notifications "+" SET isnew ='true'";
        try{

            db.execSQL(deleteFavorites);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "yes";
    }

    public synchronized int getNewnotifications(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        int count=0;

        try {
            // This counts unseen notifications (isnew = 'false'). It returns 0 for an empty table
            // or on any error.
            String selectQuery = "SELECT * FROM notifications WHERE isnew ='false'";
            cursor = db.rawQuery(selectQuery, null);
            if(cursor.moveToFirst()){
                count=cursor.getCount();
            }
            cursor.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return count;
    }

    public synchronized ArrayList<notificationsmodel> getnotifications(){

        ArrayList<notificationsmodel> notificationArray = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try {

            String selectQuery = "SELECT * FROM notifications ORDER BY timeinms DESC";
            cursor = db.rawQuery(selectQuery, null);
            if(cursor.moveToFirst()){

                do{
                    notificationsmodel Model=new notificationsmodel();
                    // Positions follow the table's column order, which must line up with the
                    // INSERT list: type, title, descrp, siteid, timeinms, isTicketIssue, isnew,
                    // messageobject, and so on.
                    Model.setType(cursor.getString(0));
                    Model.setTitle(cursor.getString(1));
                    Model.setText(cursor.getString(2));
                    Model.setSiteid(cursor.getString(3));
                    Model.setTime(cursor.getString(4));
                    Model.setIsTicketissue(cursor.getString(5));
                    Model.setIsnew(cursor.getString(6));
                    // messageobject must be JSON object text. A row that fails to parse ends the
                    // loop, and the rows read before it are still returned.
                    Model.setMessageObject(new JSONObject(cursor.getString(7)));
                    Model.setMessagetype(cursor.getString(8));
                    Model.setIssueid(cursor.getString(9));
                    Model.setSectionid(cursor.getString(10));
                    Model.setSectionname(cursor.getString(11));

                    notificationArray.add(Model);
                }
                while (cursor.moveToNext());

            }
            cursor.close();

        } catch (Exception e){
            e.printStackTrace();
        }
        return notificationArray;
    }

    public String DeleteNotifications(){
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteTablesQuery = "DELETE from notifications";
        try{
            db.execSQL(deleteTablesQuery);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }




    public synchronized void insertSchDashsubmittedreports(JSONArray GroupArr){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        String insertSQL = "INSERT INTO SchDashreportssubmittedtable (uid,scheduleid,reporttypeid,slotid,locationid,locationcode,submitteddate,reportobject,scheduledon) VALUES (?,?,?,?,?,?,?,?,?)";
        SQLiteStatement statement = db.compileStatement(insertSQL);
        try{

            for (int i = 0; i < GroupArr.length(); i++) {
                JSONObject eachobject = GroupArr.optJSONObject(i);

                statement.bindString(1, eachobject.optString("_id"));
                statement.bindString(2, eachobject.optString("scheduleId"));
                statement.bindString(3, eachobject.optString("reportTypeId"));
                statement.bindString(4, eachobject.optString("slotId"));
                if (eachobject.optJSONObject("locationId") != null) {
                    statement.bindString(5, eachobject.optJSONObject("locationId").optString("_id"));

                } else {
                    // A report without a locationId object is stored with the literal text "null".
                    // Lookups then match it only when the caller passes "null" or a null
                    // locationid, since String.valueOf(null) gives "null".
                    statement.bindString(5, "null".toString());
                }

                statement.bindString(6, eachobject.optString("locationCode"));
                statement.bindString(7, Global.convertTimeFormat(eachobject.optString("time"), Global.svtimeFormat1, Global.mobtimeFormat5));
                // The whole server object is kept as text. The getters rebuild their results from
                // this column (index 7), not from the split-out fields.
                statement.bindString(8, eachobject+"");
                // scheduledon is stored in mobtimeFormat5 and compared as plain text. The datesel
                // passed to the getters must use that exact format to match.
                statement.bindString(9, Global.convertTimeFormat(eachobject.optString("scheduledOn"), Global.svtimeFormat1, Global.mobtimeFormat5));
                statement.execute();
                statement.clearBindings();

            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public String deleteDashSchsubmittedreports() {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteFavorites = "DELETE from SchDashreportssubmittedtable";
        try{
            db.execSQL(deleteFavorites);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "yes";
    }

    /**
     * This returns the stored report objects that match the filter. The array is empty when
     * nothing matches or the query fails.
     */
    public synchronized JSONArray getSchDashsubmittedreports(String scheduleIdneedtoApply,String reporttype,String slotid,String locationid,String datesel,boolean wholeweekorMonthly){
        ArrayList<Groupmodel> nearestLocs = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        JSONArray jsonResponse=new JSONArray();
        String selectQuery;
        String[] selectionArgs;

        // a whole week or month ignores the selected date
        if(wholeweekorMonthly) {
            selectQuery = "SELECT * FROM SchDashreportssubmittedtable where  scheduleid=? AND reporttypeid=? AND slotid=? AND locationid=?";
            selectionArgs = new String[]{String.valueOf(scheduleIdneedtoApply), String.valueOf(reporttype), String.valueOf(slotid), String.valueOf(locationid)};
        }else{
            selectQuery = "SELECT * FROM SchDashreportssubmittedtable where  scheduleid=? AND reporttypeid=? AND slotid=? AND locationid=? AND scheduledon=?";
            selectionArgs = new String[]{String.valueOf(scheduleIdneedtoApply), String.valueOf(reporttype), String.valueOf(slotid), String.valueOf(locationid), String.valueOf(datesel)};
        }

        Cursor cursor = null;
        try {

            cursor = db.rawQuery(selectQuery, selectionArgs);
            if (cursor.moveToFirst()) {
                JSONObject potentialEventtobecheckd=new JSONObject();
                do {


                    potentialEventtobecheckd = new JSONObject(cursor.getString(7));
                    jsonResponse.put(potentialEventtobecheckd);

                } while (cursor.moveToNext());

            }
            cursor.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return jsonResponse;
    }
    /**
     * Ad hoc reports are matched without a slot, on schedule, report type, location and scheduled
     * date only.
     */
    public synchronized JSONArray getSchDashsubmittedAdhocreports(String scheduleIdneedtoApply,String reporttype,String locationid,String datesel){
        ArrayList<Groupmodel> nearestLocs = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        JSONArray jsonResponse=new JSONArray();
        String selectQuery;


            selectQuery = "SELECT * FROM SchDashreportssubmittedtable where  scheduleid=? AND reporttypeid=? AND locationid=? AND scheduledon=?";


        Cursor cursor = null;
        try {

            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(scheduleIdneedtoApply), String.valueOf(reporttype), String.valueOf(locationid), String.valueOf(datesel)});
            if (cursor.moveToFirst()) {
                JSONObject potentialEventtobecheckd=new JSONObject();
                do {


                    potentialEventtobecheckd = new JSONObject(cursor.getString(7));
                    jsonResponse.put(potentialEventtobecheckd);

                } while (cursor.moveToNext());

            }
            cursor.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return jsonResponse;
    }


    public synchronized int checklistofflinedata() {

        SQLiteDatabase db = this.getReadableDatabase();

        int count=0;
        String currentuserId=getcurrentuserIdOther(db);

        // Without a current user id, no query runs and the result is 0.
        if(currentuserId==null || currentuserId.isEmpty()){return  count;}

        String selectQuery = "SELECT * FROM reportstable WHERE status = 'offline' and userId=? ORDER BY timeinms ASC";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{currentuserId});
            if (cursor.moveToFirst()) {
                // The result is a flag, not a count: 1 if the current user has at least one
                // offline report, otherwise 0.
                count=1;
            }
            cursor.close();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return count;
    }




	//get offline reports in draft
	public  synchronized ArrayList<HashMap<String, String>> getOfflineDraftsreports() {
		// Column indexes follow the column order of draftsreportstable. Adding or reordering
		// columns shifts every getString below.
		ArrayList<HashMap<String, String>> draftreports = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase database = this.getReadableDatabase();
		String userId = getcurrentuserIdOther(database);
		// Without a current user, an empty list is returned and the table is not queried.
		if (userId != null && !userId.isEmpty()) {
		
			String getalldraftquery = "SELECT * FROM draftsreportstable WHERE status = 'offline' and userId=? ORDER BY timeinms ASC";
			
			try {

				Cursor cursor = database.rawQuery(getalldraftquery, new String[]{userId});
				// looping through all rows and adding to list
				if (cursor.moveToFirst()) {
					do {
						HashMap<String, String> temp = new HashMap<String, String>();
						//UniqueKey, ScheduleId,ReportTypeId, SlotId, LocationId,LocationCode,CustomData,Time,ReportLat,ReportLng,Lac,Cid,Mcc,Mnc,TxnId,departmentId,starttime,userId,scheduledOn,siteId,metadata,calcTimeTaken
						temp.put("draftid", cursor.getString(0)); 
						temp.put("uid", cursor.getString(19)); 
						temp.put("reporttypeid", cursor.getString(2));
						temp.put("locationcode", cursor.getString(5));
						temp.put("customdata", cursor.getString(20));
						temp.put("time", cursor.getString(21));
						temp.put("reportlat", cursor.getString(22));
						temp.put("reportlng", cursor.getString(23));
						temp.put("lac", cursor.getString(24));
						temp.put("cid", cursor.getString(25));
						temp.put("mcc", cursor.getString(26));
						temp.put("mnc", cursor.getString(27));
						temp.put("txnid", cursor.getString(28));
						temp.put("scheduleId", cursor.getString(1));
						temp.put("slotId", cursor.getString(3));
						temp.put("departmentId", cursor.getString(29));
						temp.put("starttime", cursor.getString(30));
						temp.put("scheduledOn", cursor.getString(35));
						temp.put("siteId", cursor.getString(9));// adding Site Id
						temp.put("userId", cursor.getString(31));// adding userId
						// If either read throws, the row is still added, just without these keys.
						try {
							temp.put("metadata", cursor.getString(34));
							temp.put("calctimetaken", cursor.getString(39));
						} catch(Exception exception) {
							exception.printStackTrace();
						}
						temp.put("geoFencing", cursor.getString(40));
						temp.put("locationid", cursor.getString(4));
						draftreports.add(temp);
					} while (cursor.moveToNext());
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}  
		return draftreports;
	}	

	//get offline reports
	public  synchronized ArrayList<HashMap<String, String>> getOfflinereports() {
		ArrayList<HashMap<String, String>> allreports = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = this.getReadableDatabase();
		String userId = getcurrentuserIdOther(db);
		if (userId != null && !userId.isEmpty()) {
			// select all reports in offline for the current user
			String getalltasksquery = "SELECT * FROM reportstable WHERE status = 'offline' and userId=? ORDER BY timeinms ASC";
			try {
				// Rows come back oldest first by timeinms, the order in which they should be sent.
				Cursor cursor = db.rawQuery(getalltasksquery, new String[]{userId});
				// looping through all rows and adding to list
				if (cursor.moveToFirst()) {
					do {
						HashMap<String, String> temp = new HashMap<String, String>();
						//UniqueKey, ScheduleId,ReportTypeId, SlotId, LocationId,LocationCode,CustomData,Time,ReportLat,ReportLng,Lac,Cid,Mcc,Mnc,TxnId,departmentId,starttime
						temp.put("uid", cursor.getString(19)); 
						temp.put("reporttypeid", cursor.getString(2));
						temp.put("locationcode", cursor.getString(5));
						temp.put("locationid",cursor.getString(4));
						temp.put("customdata", cursor.getString(20));
						temp.put("time", cursor.getString(21));
						temp.put("reportlat", cursor.getString(22));
						temp.put("reportlng", cursor.getString(23));
						temp.put("lac", cursor.getString(24));
						temp.put("cid", cursor.getString(25));
						temp.put("mcc", cursor.getString(26));
						temp.put("mnc", cursor.getString(27));
						temp.put("txnid", cursor.getString(28));
						temp.put("scheduleId", cursor.getString(1));
						temp.put("slotId", cursor.getString(3));
						temp.put("departmentId", cursor.getString(29));
						temp.put("starttime", cursor.getString(30));
						temp.put("scheduledOn", cursor.getString(35));
						temp.put("siteId", cursor.getString(9));// adding Site Id
						temp.put("userId", cursor.getString(31));// adding userId
						// A failure here is silent and leaves metadata or calctimetaken out of the
						// row.
						try {
							temp.put("metadata", cursor.getString(34));
							temp.put("calctimetaken", cursor.getString(40));
						} catch(Exception exception) {
						}
						try {
							temp.put("geoFencing", cursor.getString(41));
						} catch(Exception exception) {
							exception.printStackTrace();
						}
						temp.put("documentId", cursor.getString(45));
						temp.put("attemptId", cursor.getString(46));
						allreports.add(temp);
					} while (cursor.moveToNext());
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return allreports;
	}
	
	//insert an offline report
		public synchronized void insertOfflinereport(HashMap<String, String> details,String istwelveam) {

			SQLiteDatabase db = this.getWritableDatabase();
			db.beginTransaction();
			// Parameters 12 to 18 are never bound, so those columns are inserted as NULL. So are
			// locationcode (6) and txnid (29) when they are missing or empty.
			SQLiteStatement stmt = db
					.compileStatement("INSERT INTO reportstable (id,scheduleid,reporttypeid,slotid,locationid,locationcode,submitteddate,reportobject,scheduledon,siteid,formattedid,commentscount,flagscount,reviewed,ischecked,reportedbyme,ismonthlyanytime,isweeklyanytime,status,uid,customdata,time,reportlat,reportlng,lac,cid,mcc,mnc,txnid,departmentId,starttime,userId,temptime,timeinms,metadata,scheduledonsync,scheduledonRev,calctimetaken,geoFencing,expirytimesec,scheduletype,documentId,attemptId) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			try {
				// The server id is unknown while offline. updateReportIdnew fills it in later,
				// matching rows by uid.
				stmt.bindString(1, "");
				stmt.bindString(2, details.get("scheduleid"));
				stmt.bindString(3, details.get("reporttypeid"));

				if (details.get("slotid") !=null){
					stmt.bindString(4, details.get("slotid"));
				} else {
					stmt.bindString(4, ""); 
				}


				if (details.get("locationid") !=null) {

					
					stmt.bindString(5, details.get("locationid"));
				} else {
					stmt.bindString(5, ""); 
				}

				if( details.get("locationcode")!=null && ! details.get("locationcode").isEmpty()){
					stmt.bindString(6, details.get("locationcode"));

				}
				// Offline input times arrive in svtimeFormat2, while server reports use
				// svtimeFormat1.
				String submittedDate = Global.convertTimeFormat(details.get("time"),Global.svtimeFormat2,Global.mobtimeFormat5);
				stmt.bindString(7,submittedDate);

				JSONObject report_object = new JSONObject();
				JSONObject userId_object = new JSONObject();
				

				userId_object.put("firstname", details.get("username"));
				userId_object.put("lastname", "");
				userId_object.put("_id",details.get("userId"));

				// The stored report object uses svtimeFormat1, the same time format as server
				// reports. Offline rows can then be read back as JSON beside server rows, but they
				// hold only userId and time.
				String chagedtimeforobject = Global.convertTimeFormat(details.get("time"),Global.svtimeFormat2,Global.svtimeFormat1);

				report_object.put("userId", userId_object);
				report_object.put("time", chagedtimeforobject);



				stmt.bindString(8, report_object + "");
				String scheduledOnString = Global.convertTimeFormat(details.get("scheduledOn"),Global.svtimeFormat2,Global.mobtimeFormat5);
				stmt.bindString(9,scheduledOnString);
				stmt.bindString(10, details.get("siteId"));
				// insert formatted id
				if ((details.get("slotid") != null) && (!details.get("slotid").isEmpty())) {
					if ((details.get("locationid") != null) && (!details.get("locationid").isEmpty())) {
						String formatted_id = details.get("scheduleid") + details.get("slotid")
								+ details.get("locationid");
						stmt.bindString(11, formatted_id);
						// Only the exact string "false" registers the key with Global; any other
						// value still stores it in the row. istwelveam must not be null.
						if (istwelveam.equals("false")){

							Global.insertReportId(details.get("scheduleid") + details.get("slotid")
									+ details.get("locationid"));  
						}

					}else{
						String formatted_id = details.get("scheduleid") + details.get("slotid")
								+ "Nolocation";
						stmt.bindString(11, formatted_id);
						if (istwelveam.equals("false")){


							Global.insertReportId(details.get("scheduleid") + details.get("slotid")
									+ "Nolocation");
							
						}

					}

				} else {
					// Unlike the slot branch, an empty locationid is not replaced by "Nolocation".
					// "S1" with location "" gives just "S1".
					if ((details.get("locationid") != null)) {
						String formatted_id = details.get("scheduleid")
								+ details.get("locationid");
						stmt.bindString(11, formatted_id);
						if (istwelveam.equals("false")){
							Global.insertReportId(details.get("scheduleid")
									+ details.get("locationid"));   
						}


					} else {
						String formatted_id = details.get("scheduleid")
								+ "Nolocation";
						stmt.bindString(11, formatted_id);
						if (istwelveam.equals("false")){

							Global.insertReportId(details.get("scheduleid")
									+ "Nolocation");
							
						}

					}

				}

				stmt.bindString(19, "offline");
				// Android's bindString throws on null. Any required key missing from details skips
				// execute, so no row is written.
				stmt.bindString(20, details.get("uid")); // unique key for every offline report

				stmt.bindString(21, details.get("customdata"));
				stmt.bindString(22, details.get("time"));
				stmt.bindString(23, details.get("reportlat"));
				stmt.bindString(24, details.get("reportlng"));
				stmt.bindString(25, details.get("lac"));
				stmt.bindString(26, details.get("cid"));
				stmt.bindString(27, details.get("mcc"));
				stmt.bindString(28, details.get("mnc"));
				// check txn id null condition

				if (details.get("txnid") != null && !(details.get("txnid").isEmpty())) {
					stmt.bindString(29, details.get("txnid"));
				}

				stmt.bindString(30, details.get("departmentid"));

				stmt.bindString(31, details.get("starttime"));
				stmt.bindString(32, details.get("userId"));
				stmt.bindString(33, details.get("temptime"));
				stmt.bindString(34, details.get("timeinms"));
				stmt.bindString(35, details.get("metadata"));
				stmt.bindString(36, details.get("scheduledOn"));
				String scheduledonRev = Global.convertTimeFormat(details.get("scheduledOn"),Global.svtimeFormat2,Global.mobtimeFormat78);
				stmt.bindString(37, scheduledonRev);
				stmt.bindString(38, details.get("calcTimeTaken"));
				stmt.bindString(39, details.get("geoFencing"));
				long expiryTimeMillis = 0;  
				// Only a scheduletype of exactly "5" with a slot looks up an expiry. Every other
				// row stores 0.
				if (details.get("slotid") != null && details.get("scheduletype").matches("5")) {
					expiryTimeMillis = getSlotDetails(details.get("slotid"));

				}
				stmt.bindLong(40, expiryTimeMillis);
				stmt.bindString(41, details.get("scheduletype"));
				// A missing or empty documentId or attemptId is stored as "" so readers never get
				// NULL from these columns.
				if(details.get("documentId") != null && !details.get("documentId").isEmpty()) {
					stmt.bindString(42, details.get("documentId"));
				} else {
					stmt.bindString(42, "");
				}
				if(details.get("attemptId") != null && !details.get("attemptId").isEmpty()) {
					stmt.bindString(43, details.get("attemptId"));
				} else {
					stmt.bindString(43, "");
				}
				stmt.execute();
				stmt.clearBindings();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This runs even after a caught exception, so the transaction commits whatever was
			// executed.
			db.setTransactionSuccessful();
			db.endTransaction();

		}

		//updating reportId from offline
		public void updateReportIdnew(String uniqueid, String id) {

			SQLiteDatabase db = this.getWritableDatabase();
			// Once marked online, the row drops out of getOfflinereports and is removed by
			// deleteserversubmittedreportsnew.
			String updateallreports = "UPDATE reportstable SET status='online' ,id=? where uid=?";
			try {
				db.execSQL(updateallreports, new Object[]{String.valueOf(id), String.valueOf(uniqueid)});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		//insert server submitted reports in bulk
		public synchronized void insertServerreports(JSONArray ReportArrayList) {
			// Previously saved formatted ids are cleared before the batch, and the new set is
			// saved only if the whole loop finishes. A parse failure mid-batch leaves the earlier
			// rows committed but no ids saved.
			Global.deleteReportIds();
			SQLiteDatabase db = this.getWritableDatabase();

			db.beginTransaction();
			SQLiteStatement stmt = db
					.compileStatement("INSERT INTO reportstable (id,scheduleid,reporttypeid,slotid,locationid,locationcode,submitteddate,reportobject,scheduledon,siteid,formattedid,commentscount,flagscount,reviewed,ischecked,reportedbyme,ismonthlyanytime,isweeklyanytime,status,departmentId,scheduledonRev,reviewmandatory,weekOfMonth,submittedlate,expirytimesec,scheduletype,resolvedflagscount) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			Set<String> reportdids = new HashSet(); 
			try {
				for (int i = 0; i < ReportArrayList.length(); i++) {
					JSONObject c = ReportArrayList.optJSONObject(i);

					// The server's _id fills the id column, the same column updateReportIdnew sets
					// for synced offline rows.
					stmt.bindString(1, c.optString("_id"));// uniquekey id =
					// reportid
					stmt.bindString(2, c.optString("scheduleId"));
					stmt.bindString(3, c.optString("reportTypeId"));
					stmt.bindString(4, c.optString("slotId"));
					if( c.optJSONObject("locationId")!= null){
						
						stmt.bindString(5,c.optJSONObject("locationId").optString("_id"));
					}else{
						// A report without a location object stores the literal string "null".
						// Lookups that pass a null locationid match it, because
						// String.valueOf(null) also gives "null".
						stmt.bindString(5,"null");

					}

					stmt.bindString(6, c.optString("locationCode"));
					// Server times arrive in svtimeFormat1 and are converted to mobtimeFormat5 for
					// date matching.
					String time = c.optString("time");
					String submitteddate = Global.convertTimeFormat(time,Global.svtimeFormat1,Global.mobtimeFormat5);
					stmt.bindString(7,submitteddate);
					// The full server JSON is kept so readers can return it unchanged.
					stmt.bindString(8, c + ""); // json object of individual
					// report
					String scheduledon = c.optString("scheduledOn");
					scheduledon = Global.convertTimeFormat(scheduledon,Global.svtimeFormat1,Global.mobtimeFormat5);
					stmt.bindString(9,scheduledon);
					stmt.bindString(10, Global.getSiteIdnew()); // site id
					// insert formatted id
					
					if (!(c.optString("slotId").isEmpty()) && c.optString("slotId") != null ) {
						
						if ( c.optJSONObject("locationId")!=null ) {

							String formatted_id =  c.optString("scheduleId")
									+ c.optString("slotId")
									+  c.optJSONObject("locationId").optString("_id");
							stmt.bindString(11, formatted_id);
							reportdids.add(c.optString("scheduleId")
									+ c.optString("slotId")
									+  c.optJSONObject("locationId").optString("_id"));
						
						}else{
							String formatted_id =  c.optString("scheduleId")
									+ c.optString("slotId")
									+ "Nolocation";
							stmt.bindString(11, formatted_id);
							reportdids.add(c.optString("scheduleId")
									+ c.optString("slotId")
									+ "Nolocation");

						}

					} else {
						if ( c.optJSONObject("locationId")!=null) {
							String formatted_id =  c.optString("scheduleId")
									+  c.optJSONObject("locationId").optString("_id");
							stmt.bindString(11, formatted_id);
							reportdids.add(c.optString("scheduleId")
									+  c.optJSONObject("locationId").optString("_id"));
						}else{

							String formatted_id =  c.optString("scheduleId")
									+ "Nolocation";
							stmt.bindString(11, formatted_id);
							reportdids.add(c.optString("scheduleId") + "Nolocation");


						}


					}

					int commentsCount = c.optInt("reviewCommentsCount");
					stmt.bindLong(12, commentsCount);

					// A missing flagsCount gives "", which parseInt rejects. That aborts the
					// remaining rows of the batch.
					int flagsCount = Integer.parseInt(c.optString("flagsCount"));
					stmt.bindLong(13, flagsCount);



					stmt.bindString(14, c.optString("reviewed"));
					stmt.bindString(15, c.optString("isChecked"));
					stmt.bindString(16, c.optString("reportedByMe"));
					stmt.bindString(17, c.optString("isMonthlyAnyTime"));
					stmt.bindString(18, c.optString("isWeeklyAnyTime"));
					// Server rows are stored as online, so deleteserversubmittedreportsnew can
					// clear them without touching offline rows.
					stmt.bindString(19, "online");
					// A report without a departmentId object throws here and ends the batch.
					stmt.bindString(20, c.optJSONObject("departmentId").optString("_id"));
					String scheduledonRev = Global.convertTimeFormat(c.optString("scheduledOn"),Global.svtimeFormat1,Global.mobtimeFormat78);
					stmt.bindString(21, scheduledonRev);
					stmt.bindString(22,c.optString("toBeReviewed"));
					stmt.bindString(23,c.optString("weekOfMonth"));
					stmt.bindString(24,c.optString("submittedLate"));
					long expiryTimeMillis = 0;
					// This is always true because optString never returns null, so every row
					// queries slot details, even with "".
					if (c.optString("slotId") != null) {
						expiryTimeMillis = getSlotDetails(c.optString("slotId"));
					}
					stmt.bindLong(25, expiryTimeMillis);
					// The schedule type comes from local schedule details, not from the report
					// JSON.
					stmt.bindString(26, getscheduleDetails( c.optString("scheduleId")));
					// When resolvedFlagsCount is absent, 0 is stored.
					if (c.has("resolvedFlagsCount")){
						int flagsresolve= Integer.parseInt(c.optString("resolvedFlagsCount"));
						stmt.bindLong(27, flagsresolve);
					}else {

						String resolved = "0";
						int flagsresolve = Integer.parseInt(resolved);
						stmt.bindLong(27, flagsresolve);
					}

					stmt.execute();
					stmt.clearBindings();
				}
				Global.saveReportIds(reportdids);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			db.setTransactionSuccessful();
			db.endTransaction();

		}

		//delete server submitted reports stored in reportstable
		public String deleteserversubmittedreportsnew() {
			SQLiteDatabase db = this.getWritableDatabase();
			// Only rows confirmed by the server are removed. Offline rows waiting to be sent stay.
			String delete_items = "DELETE from reportstable where status = 'online'";
			try {
				db.execSQL(delete_items);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This returns "yes" even when the delete failed.
			return "yes";
		}

		//fetch server submitted reports
		public synchronized JSONArray getserversubmittedreportsnew(String scheduleId,
																   String reporttypeid, String slotId,String locationid,String scheduledon,boolean iswholeweekor) {
			ArrayList<HashMap<String, String>> allreports = new ArrayList<HashMap<String, String>>();
			JSONArray currentReportsList = new JSONArray();



			String getalltasksquery;
			String[] selectionArgs;

			// Whole-week lookups drop the scheduledon filter and return every matching report for
			// the slot and location.
			if (iswholeweekor) {
				getalltasksquery = "SELECT * FROM reportstable where  scheduleid=? AND reporttypeid=? AND slotid=? AND locationid=?";
				selectionArgs = new String[]{String.valueOf(scheduleId), String.valueOf(reporttypeid), String.valueOf(slotId), String.valueOf(locationid)};

			} else {
				// scheduledon is compared with stored text in mobtimeFormat5, so the caller must
				// pass that format.
				getalltasksquery = "SELECT * FROM reportstable where  scheduleid=? AND reporttypeid=? AND slotid=? AND locationid=? AND scheduledon=?";
				selectionArgs = new String[]{String.valueOf(scheduleId), String.valueOf(reporttypeid), String.valueOf(slotId), String.valueOf(locationid), String.valueOf(scheduledon)};
			}

			SQLiteDatabase db = this.getReadableDatabase();
			try {

				Cursor cursor = db.rawQuery(getalltasksquery, selectionArgs);
				// looping through all rows and adding to list
				if (cursor.moveToFirst()) {
					do {
						// Column 7 is reportobject. A row whose JSON fails to parse stops the
						// loop, and only the rows read before it are returned.
						currentReportsList.put(new JSONObject(cursor.getString(7)));

					} while (cursor.moveToNext());
				}
				cursor.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return currentReportsList;
		}

	//for getting adhoc server submitted reports
	public synchronized JSONArray getserversubmittedreportsAdhocnew(
			String scheduleId, String reporttypeid,String locationid,String scheduledon) {
		ArrayList<HashMap<String, String>> allreports = new ArrayList<HashMap<String, String>>();
		JSONArray currentReportsList = new JSONArray();



		// Adhoc reports are matched without a slot.
		String getalltasksquery = "SELECT * FROM reportstable where  scheduleid=? AND reporttypeid=? AND locationid=? AND scheduledon=?";
		String[] selectionArgs = new String[]{String.valueOf(scheduleId), String.valueOf(reporttypeid), String.valueOf(locationid), String.valueOf(scheduledon)};


		SQLiteDatabase db = this.getReadableDatabase();
		try {

			Cursor cursor = db.rawQuery(getalltasksquery, selectionArgs);
			// looping through all rows and adding to list
			if (cursor.moveToFirst()) {
				do {
					currentReportsList.put(new JSONObject(cursor.getString(7)));

				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentReportsList;
	}

			
/////////////////////server submitted reports/////////////////////////////////////////								
			
	//insert server submitted reports in bulk
	public synchronized void insertserversubmittedreports(JSONArray serversubreportsList) {
				
					SQLiteDatabase db = this.getWritableDatabase();

					db.beginTransaction();
					SQLiteStatement stmt = db
							.compileStatement("INSERT INTO serverreportssubmittedtable (uid,scheduleid,reporttypeid,slotid,locationid,locationcode,submitteddate,reportobject,scheduledon,siteid,formattedid,commentscount,flagscount,reviewed,ischecked,reportedbyme,ismonthlyanytime,isweeklyanytime) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

					try {
						for (int i = 0; i < serversubreportsList.length(); i++) {
							JSONObject c = serversubreportsList.optJSONObject(i);
							// In this table, uid holds the server report id.
							stmt.bindString(1, c.optString("_id"));// uniquekey id	= reportid
							stmt.bindString(2, c.optString("scheduleId"));
							stmt.bindString(3, c.optString("reportTypeId"));
							stmt.bindString(4, c.optString("slotId"));
							if( c.optJSONObject("locationId")!= null){
								
								stmt.bindString(5,c.optJSONObject("locationId").optString("_id"));
							}else{
								stmt.bindString(5,"null");
				
							}

							stmt.bindString(6, c.optString("locationCode"));
							String submitteddate = Global.convertTimeFormat(c.optString("time"),Global.svtimeFormat1,Global.mobtimeFormat5);
							stmt.bindString(7,submitteddate);
							stmt.bindString(8, c + ""); // json object of individual
							// report
							String scheduledon = Global.convertTimeFormat(c.optString("scheduledOn"),Global.svtimeFormat1,Global.mobtimeFormat5);
							stmt.bindString(9, scheduledon);
							stmt.bindString(10, Global.getSiteIdnew()); // site id
						
							if (!(c.optString("slotId").isEmpty()) && c.optString("slotId") != null ) {
								
								if ( c.optJSONObject("locationId")!=null ) {

									String formatted_id =  c.optString("scheduleId")
											+ c.optString("slotId")
											+  c.optJSONObject("locationId").optString("_id");
									stmt.bindString(11, formatted_id);
								
								}else{
									String formatted_id =  c.optString("scheduleId")
											+ c.optString("slotId")
											+ "Nolocation";
									stmt.bindString(11, formatted_id);
								

								}

							} else {
								if ( c.optJSONObject("locationId")!=null) {
									String formatted_id =  c.optString("scheduleId")
											+  c.optJSONObject("locationId").optString("_id");
									stmt.bindString(11, formatted_id);
								}else{

									String formatted_id =  c.optString("scheduleId")
											+ "Nolocation";
									stmt.bindString(11, formatted_id);
								

								}


							}
							
							
							// The comment count is the length of the reviews array. A report
							// without that array throws and ends the batch.
							int commentsCount = c.optJSONArray("reviews").length();
							stmt.bindLong(12, commentsCount);
							
							int flagsCount = Integer.parseInt(c.optString("flagsCount"));
							stmt.bindLong(13, flagsCount);
							
					

							stmt.bindString(14, c.optString("reviewed"));
							stmt.bindString(15, c.optString("isChecked"));
							stmt.bindString(16, c.optString("reportedByMe"));
							stmt.bindString(17, c.optString("isMonthlyAnyTime"));
							stmt.bindString(18, c.optString("isWeeklyAnyTime"));
							
							stmt.execute();
							stmt.clearBindings();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// This commits even after a caught exception, keeping the rows inserted before
					// the failure.
					db.setTransactionSuccessful();
					db.endTransaction();

				}
			

			public String deleteserversubmittedreports() {
				SQLiteDatabase db = this.getWritableDatabase();
				String delete_items = "DELETE from serverreportssubmittedtable";
				try {
					db.execSQL(delete_items);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This returns "yes" whether or not the delete succeeded.
				return "yes";
			}
		
			//for getting server submitted reports
			public synchronized JSONArray getserversubmittedreports(String scheduleId,
					String reporttypeid, String slotId,String locationid,String scheduledon,boolean iswholeweekor) {
				ArrayList<HashMap<String, String>> allreports = new ArrayList<HashMap<String, String>>();
				JSONArray currentReportsList1 = new JSONArray();
				
				String getalltasksquery;
				String[] selectionArgs;
				
				if (iswholeweekor) {
					getalltasksquery = "SELECT * FROM serverreportssubmittedtable where  scheduleid=? AND reporttypeid=? AND slotid=? AND locationid=?";
					selectionArgs = new String[]{String.valueOf(scheduleId), String.valueOf(reporttypeid), String.valueOf(slotId), String.valueOf(locationid)};

				} else {
					getalltasksquery = "SELECT * FROM serverreportssubmittedtable where  scheduleid=? AND reporttypeid=? AND slotid=? AND locationid=? AND scheduledon=?";
					selectionArgs = new String[]{String.valueOf(scheduleId), String.valueOf(reporttypeid), String.valueOf(slotId), String.valueOf(locationid), String.valueOf(scheduledon)};
				}


				SQLiteDatabase db1 = this.getReadableDatabase();
				try {

					Cursor cursor1 = db1.rawQuery(getalltasksquery, selectionArgs);
					// looping through all rows and adding to list
					if (cursor1.moveToFirst()) {
						do {
							// Column 7 holds the stored report JSON. A parse failure ends the loop
							// early.
							currentReportsList1.put(new JSONObject(cursor1.getString(7)));

						} while (cursor1.moveToNext());
					}
					cursor1.close();

				} catch (Exception e) {
					e.printStackTrace();
				}
				return currentReportsList1;
			}


    	/**
    	 * 
    	 * Db helper class
    	 *
    	 */

		/**
		 * Get submitted reports from db
		 * @param scheduleid
		 * @param reporttypeid
		 * @param locationid
		 * @param datesel
		 * @return
		 */
		public synchronized JSONArray getserversubmittedreportsAdhoc(String scheduleid,String reporttypeid,String locationid,String datesel) {
			ArrayList<HashMap<String, String>> wordList;
			wordList=new ArrayList<HashMap<String, String>>();
			JSONArray reportarray=new JSONArray();
			String selectQuery = "SELECT * FROM serverreportssubmittedtable where " +" scheduleid=? AND reporttypeid=? " +
			"AND locationid=? AND scheduledon=?" ;

			SQLiteDatabase database = this.getReadableDatabase();
			JSONObject obj=new JSONObject();
			try {
			Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(scheduleid), String.valueOf(reporttypeid),
					String.valueOf(locationid), String.valueOf(datesel)});
			if (cursor.moveToFirst()) 
			{		
			do 
			{
				obj=new JSONObject(cursor.getString(7));
				reportarray.put(obj);
			} 
			while (cursor.moveToNext());	
			}
			cursor.close();
			}
			catch (Exception e) {
			e.printStackTrace();
			}
			return reportarray;
		
			
		}
		
		
		
		

		/**
		 * Insert all sections in db
		 * @param sections
		 */
		public synchronized void insertAllSections(JSONArray sections) {
			SQLiteDatabase database = this.getWritableDatabase();
			
			long id = System.currentTimeMillis()%1000;
			database.beginTransaction();
			SQLiteStatement stmt = database.compileStatement("INSERT INTO sections (id,name,createddate,datems) VALUES (?,?,?,?)");
			try
			{
			for (int i = 0; i < sections.length(); i++) 
			{
				JSONObject object=sections.optJSONObject(i);
				stmt.bindString(1, object.optString("_id"));
				stmt.bindString(2, object.optString("name"));
				stmt.bindString(3, getformatted(object.optString("createdOn")));
				stmt.bindString(4, getSchCreatedDate(object.optString("createdOn"))+"");
				stmt.execute();
				
				stmt.clearBindings();
			}
			}
			catch (Exception e) 
			{
			e.printStackTrace();	
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		}
		/**
		 * insert all files
		 * @param files
		 */
		public synchronized void insertAllfiles(JSONArray files) {
			SQLiteDatabase database = this.getWritableDatabase();
			
			long id = System.currentTimeMillis()%1000;
			database.beginTransaction();
			SQLiteStatement stmt = database.compileStatement("INSERT INTO files (id,sectionid,file,createdon,lastupdated) VALUES (?,?,?,?,?)");
			try
			{
			for (int i = 0; i < files.length(); i++) 
			{
				JSONObject object=files.optJSONObject(i);
				stmt.bindString(1, object.optString("_id"));
				stmt.bindString(2, object.optString("sectionId"));
				stmt.bindString(3, object+"");
				stmt.bindString(4, getSchCreatedDate(object.optString("createdOn"))+"");
				stmt.bindString(5, getSchCreatedDate(object.optJSONObject("currentVersion").optString("uploadedOn"))+"");
				stmt.execute();
				stmt.clearBindings();
			}
			}
			catch (Exception e) 
			{
			e.printStackTrace();	
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		}
		/**
		 * 
		 * @param file
		 */
		public void updateDocFile(JSONObject file) {
			SQLiteDatabase database = this.getWritableDatabase();
			String selectQuery = "update files SET file=? WHERE id=?";
			try {
			database.execSQL(selectQuery, new Object[]{file+"", file.optString("id")});
			} catch (Exception e) {
			e.printStackTrace();
			}
		}
		
		/***
		* insert updated files to db
		* @param files
		* @param sectionid
		*/
		public synchronized void updateFiles(JSONArray files,String sectionid) {
			SQLiteDatabase database = this.getWritableDatabase();
			
			long id = System.currentTimeMillis()%1000;
			database.beginTransaction();
			SQLiteStatement stmt = database.compileStatement("INSERT INTO files (id,sectionid,file,createdon,lastupdated) VALUES (?,?,?,?,?)");
			try
			{
			for (int i = 0; i < files.length(); i++) 
			{
				JSONObject object=files.optJSONObject(i);
				if(sectionid.equals(object.optString("sectionId")))
				{
				stmt.bindString(1, object.optString("_id"));
				stmt.bindString(2, object.optString("sectionId"));
				stmt.bindString(3, object+"");
				stmt.bindString(4, getSchCreatedDate(object.optString("createdOn"))+"");
				stmt.bindString(5, getSchCreatedDate(object.optJSONObject("currentVersion").optString("uploadedOn"))+"");
				stmt.execute();
				stmt.clearBindings();
				}
			}
			}
			catch (Exception e) 
			{
			e.printStackTrace();	
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		}

		
		/***
		* get files of a section
		* @param sectionId
		* @return
		*/
		public synchronized ArrayList<filesmodel> getfiles(String sectionId) {
			ArrayList<filesmodel> wordList;
			wordList=new ArrayList<filesmodel>();
			String selectQuery = "SELECT * FROM files where sectionid =?";
			
			SQLiteDatabase database = this.getReadableDatabase();
			try 
			{
			Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(sectionId)});
			if (cursor.moveToFirst()) 
			{		
			do 
			{
				filesmodel filesmodelobj=new filesmodel();
				JSONObject fileobj=new JSONObject(cursor.getString(2));
				
				filesmodelobj.setFileid(cursor.getString(0));
				filesmodelobj.setCreateddate(getformatted(fileobj.optString("createdOn")));
				filesmodelobj.setFilename(fileobj.optJSONObject("currentVersion").optString("title"));
				filesmodelobj.setMaindoc((fileobj.optJSONObject("currentVersion").optString("fileLink")));
				filesmodelobj.setSuppdocs(fileobj.optJSONObject("currentVersion").optJSONArray("attachments"));
				filesmodelobj.setVersionnumber(fileobj.optJSONObject("currentVersion").optString("version"));
				filesmodelobj.setLastupdated(getformatted(fileobj.optJSONObject("currentVersion").optString("uploadedOn")));
				filesmodelobj.setVersionid(fileobj.optJSONObject("currentVersion").optString("id"));
				filesmodelobj.setViewedBy(fileobj.optJSONObject("currentVersion").optJSONArray("viewedBy"));
				filesmodelobj.setDownloadEnabled(fileobj.optBoolean("downloadEnabled"));
				//Quiz
				if(fileobj.optString("quizReportTypeId")!=null && ! fileobj.optString("quizReportTypeId").equals(""))
					filesmodelobj.setQuizReportTypeId(fileobj.optString("quizReportTypeId"));
				
				if(fileobj.optString("quizDuration")!=null && ! fileobj.optString("quizDuration").equals(""))
					filesmodelobj.setQuizDuration(fileobj.optString("quizDuration"));
				
				if(fileobj.optString("quizScheduleId")!=null && ! fileobj.optString("quizScheduleId").equals(""))
					filesmodelobj.setQuizScheduleId(fileobj.optString("quizScheduleId"));
				if(fileobj.optString("quizDepartmentId")!=null && ! fileobj.optString("quizDepartmentId").equals(""))
					filesmodelobj.setQuizDepartmentId(fileobj.optString("quizDepartmentId"));
				if(fileobj.optString("quizNoOfAttempts")!=null && ! fileobj.optString("quizNoOfAttempts").equals(""))
					filesmodelobj.setQuizTotalAttemptsAvailabel(fileobj.optString("quizNoOfAttempts"));
				if(fileobj.optString("expiryTime")!=null)
					filesmodelobj.setQuizExpiryTime(fileobj.optString("expiryTime"));
				filesmodelobj.setQuizCreatedOn(fileobj.optString("createdOn"));
				filesmodelobj.setQuizTotalTimesAttempted(getTotalTimesQuizAttempted(fileobj.optJSONArray("attempts"),fileobj.optJSONObject("currentVersion").optString("_id")));
				// set file's departments
				filesmodelobj.setDocumentDeptIds(fileobj.optJSONArray("departments").toString());					
				wordList.add(filesmodelobj);
			} 
			while (cursor.moveToNext());
			}
			cursor.close();
			}
			catch (Exception e) 
			{
			e.printStackTrace();
			}
			return wordList;
		}
		/***
		* get all files with their section names
		* @return
		*/
		public synchronized ArrayList<filesmodel> getFiles() {
			ArrayList<filesmodel> wordList;
			wordList=new ArrayList<filesmodel>();
			String selectQuery = "SELECT f.id,f.file,s.name FROM files f,sections s where f.sectionid=s.id  ";
			
			SQLiteDatabase database = this.getReadableDatabase();
			try 
			{
			Cursor cursor = database.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) 
			{		
			do 
			{
				filesmodel filesmodelobj=new filesmodel();
				JSONObject fileobj=new JSONObject(cursor.getString(1));
				filesmodelobj.setFileid(cursor.getString(0));
				filesmodelobj.setFilename(fileobj.optJSONObject("currentVersion").optString("title"));
				filesmodelobj.setMaindoc((fileobj.optJSONObject("currentVersion").optString("fileLink")));
				filesmodelobj.setSuppdocs(fileobj.optJSONObject("currentVersion").optJSONArray("attachments"));
				filesmodelobj.setVersionnumber(fileobj.optJSONObject("currentVersion").optString("version"));
				filesmodelobj.setLastupdated(getformatted(fileobj.optJSONObject("currentVersion").optString("uploadedOn")));
				filesmodelobj.setViewedBy(fileobj.optJSONObject("currentVersion").optJSONArray("viewedBy"));
				filesmodelobj.setSectionName(cursor.getString(2));
				filesmodelobj.setVersionid(fileobj.optJSONObject("currentVersion").optString("id"));
				filesmodelobj.setDownloadEnabled(fileobj.optBoolean("downloadEnabled"));
				//Quiz
				if(fileobj.optString("quizReportTypeId")!=null && ! fileobj.optString("quizReportTypeId").equals(""))
					filesmodelobj.setQuizReportTypeId(fileobj.optString("quizReportTypeId"));
				
				if(fileobj.optString("quizDuration")!=null && ! fileobj.optString("quizDuration").equals(""))
					filesmodelobj.setQuizDuration(fileobj.optString("quizDuration"));
				
				if(fileobj.optString("quizScheduleId")!=null && ! fileobj.optString("quizScheduleId").equals(""))
					filesmodelobj.setQuizScheduleId(fileobj.optString("quizScheduleId"));
				if(fileobj.optString("quizDepartmentId")!=null && ! fileobj.optString("quizDepartmentId").equals(""))
					filesmodelobj.setQuizDepartmentId(fileobj.optString("quizDepartmentId"));
				if(fileobj.optString("quizNoOfAttempts")!=null && ! fileobj.optString("quizNoOfAttempts").equals(""))
					filesmodelobj.setQuizTotalAttemptsAvailabel(fileobj.optString("quizNoOfAttempts"));
				if(fileobj.optString("expiryTime")!=null)
					filesmodelobj.setQuizExpiryTime(fileobj.optString("expiryTime"));
				filesmodelobj.setQuizCreatedOn(fileobj.optString("createdOn"));
				filesmodelobj.setQuizTotalTimesAttempted(getTotalTimesQuizAttempted(fileobj.optJSONArray("attempts"),fileobj.optJSONObject("currentVersion").optString("_id")));
				// set file's departments
				filesmodelobj.setDocumentDeptIds(fileobj.optJSONArray("departments").toString());	
				wordList.add(filesmodelobj);
				
			} 
			while (cursor.moveToNext());
			}
			cursor.close();
			}
			catch (Exception e) 
			{
			e.printStackTrace();
			}
			return wordList;
		}
		
		/**
		 * Get number of times the quiz has been attempted by the current user
		 * @param attemptsArr
		 * @param versionId
		 * @return no.of attempts
		 */
		String getTotalTimesQuizAttempted(final JSONArray attemptsArr, final String versionId){
			int totalAttempts = 0;
			try{
				if( attemptsArr != null && attemptsArr.length() > 0 && versionId!= null && ! versionId.equals("") ){
						for( int i=0; i<attemptsArr.length(); i++ ){
							if( attemptsArr.optJSONObject(i).optString("userId").equals(Global.loginPref.getString("userid", ""))
								&& attemptsArr.optJSONObject(i).optString("versionId").equals(versionId)){
								totalAttempts++;
							}
						}
				}
			}
			catch( final Exception exc){
				exc.printStackTrace();
			}
			
			return totalAttempts + "";
		}
		
		
		/**
		 * get sections array from db
		 * @return
		 */
		public synchronized ArrayList<sectionsmodel> getSsections() {
			ArrayList<sectionsmodel> wordList;
			wordList=new ArrayList<sectionsmodel>();
			String selectQuery = "SELECT sections.*,COUNT(files.sectionid) as filescount FROM sections LEFT JOIN files on files.sectionid=sections.id GROUP BY sections.id";
			
			SQLiteDatabase database = this.getReadableDatabase();
			try 
			{
			Cursor cursor = database.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) 
			{		
			do 
			{
				sectionsmodel sectionmodelobj=new sectionsmodel();
				sectionmodelobj.setId(cursor.getString(0));
				sectionmodelobj.setSectionname(cursor.getString(1));
				sectionmodelobj.setCreateddate(cursor.getString(2));
				sectionmodelobj.setCount(cursor.getString(4));
				
				
				wordList.add(sectionmodelobj);
			} 
			while (cursor.moveToNext());
			}
			cursor.close();
			}
			catch (Exception e) 
			{
			e.printStackTrace();
			}
			return wordList;
		}
		/**
		 * delete sections
		 * @return
		 */
		public String deleteSections() {
			SQLiteDatabase database = this.getWritableDatabase();
			try {
			database.execSQL("DELETE from sections");
			} catch (Exception e) {
			e.printStackTrace();
			}
			return "yes";
		}
		/**
		 * delete files
		 * @return
		 */
		public String deletefiles() {
			SQLiteDatabase database = this.getWritableDatabase();
			try {
			database.execSQL("DELETE from files");
			} catch (Exception e) {
			e.printStackTrace();
			}
			return "yes";
		}
		
		/**
		 * Insert all site groups in db
		 * @param sitegroups
		 */
		public synchronized void insertAllSitegroups(JSONArray sitegroups) {
			SQLiteDatabase database = this.getWritableDatabase();
			
			long id = System.currentTimeMillis()%1000;
			database.beginTransaction();
			SQLiteStatement stmt = database.compileStatement("INSERT INTO sitegroups (id,name,sitelist,position) VALUES (?,?,?,?)");
			try
			{
			for (int i = 0; i < sitegroups.length(); i++) 
			{
				JSONObject object=sitegroups.optJSONObject(i);
				stmt.bindString(1, object.optString("_id"));
				stmt.bindString(2, object.optString("name"));
				stmt.bindString(3, object.optJSONArray("sites")+"");
				stmt.bindString(4, object.optInt("position")	+"");		
				stmt.execute();
				stmt.clearBindings();
			}
			}
			catch (Exception e) 
			{
			e.printStackTrace();	
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		}
		public synchronized ArrayList<HashMap<String, String>> getSiteGroupsfilter(String querycompleter) {
			ArrayList<HashMap<String, String>> wordList;
			wordList=new ArrayList<HashMap<String, String>>();
			String selectQuery = "SELECT * FROM sitegroups where "+querycompleter;
			
			SQLiteDatabase database = this.getReadableDatabase();
			try 
			{
			Cursor cursor = database.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) 
			{		
			do 
			{
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", cursor.getString(0));
				map.put("name", cursor.getString(1));
				map.put("issitegroup", "true");
				map.put("sitelist",cursor.getString(2));
				

				wordList.add(map);
			} 
			while (cursor.moveToNext());
			}
			cursor.close();
			}
			catch (Exception e) 
			{
			e.printStackTrace();
			}
			return wordList;
		}
		/***
		* get all site groups available
		* @return
		*/
		public synchronized ArrayList<HashMap<String, String>> getSiteGroups() {
			ArrayList<HashMap<String, String>> wordList;
			wordList=new ArrayList<HashMap<String, String>>();
			String selectQuery = "SELECT * FROM sitegroups order by position ASC";
			
			SQLiteDatabase database = this.getReadableDatabase();
			 
			try 
			{
			Cursor cursor = database.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) 
			{		
			do 
			{
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", cursor.getString(0));
				map.put("name", cursor.getString(1));
				map.put("issitegroup", "true");
				map.put("sitelist",cursor.getString(2));
				wordList.add(map);
			} 
			while (cursor.moveToNext());
			}
			cursor.close();
			}
			catch (Exception e) 
			{
			e.printStackTrace();
			}
			return wordList;
		}
		/**
		 * delete site groups
		 * @return
		 */
		public String deleteSiteGroups() {
			SQLiteDatabase database = this.getWritableDatabase();
			try {
			database.execSQL("DELETE from sitegroups");
			} catch (Exception e) {
			e.printStackTrace();
			}
			return "yes";
		}
		/** *  delete wordoptions table  */
		public String deleteWordOptions() {
			SQLiteDatabase database = this.getWritableDatabase();
			try {
			database.execSQL("DELETE from wordOptions");
			} catch (Exception e) {
			e.printStackTrace();
			}
			return "yes";
		}
		
		
		/** *  insert all word options into db */
		public synchronized void insertAllWordOptions(JSONObject wordOptionsObj) {
			SQLiteDatabase database = this.getWritableDatabase();
			
			long id = System.currentTimeMillis()%1000;
			database.beginTransaction();
			SQLiteStatement stmt = database.compileStatement("INSERT INTO wordOptions (key,value,lang) VALUES (?,?,?)");
			if(wordOptionsObj != null){
				String key="";
				String value="";
	    		Iterator<String> langsItr = wordOptionsObj.keys();
	    		try
				{
				while( langsItr.hasNext() ){
					key = langsItr.next();
						value = wordOptionsObj.optString(key);
						stmt.bindString(1, key);
						stmt.bindString(2, value);
						stmt.bindString(3, "en");
						stmt.execute();
						stmt.clearBindings();
	    		}
				}
				catch (Exception e) 
				{
				e.printStackTrace();	
				}
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		}
		
		public synchronized  String getWordOption(final String key, final String lang) {
			String wordOp="";
			String selectQuery = "SELECT * FROM wordOptions WHERE key =? and lang=?";
			SQLiteDatabase database = this.getReadableDatabase();
			try 
			{
			Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(key), String.valueOf(lang)});
			if (cursor.moveToFirst()) 
			{		
				do 
				{
					wordOp = cursor.getString(1);
				}while (cursor.moveToNext());
			}
			cursor.close();
			}
			catch (Exception e) 
			{
			e.printStackTrace();
			}
			
			return wordOp;
		}
		/***
		* insert messages in database
		* @param queryValues
		*/
		public synchronized void insertMessageNotify(HashMap<String, String> queryValues) {
			SQLiteDatabase database = this.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("messageid", queryValues.get("messageid"));
			values.put("msg", queryValues.get("msg"));
			try {
			database.insert("messageNotify", null, values);
			} catch (Exception e) {
			e.printStackTrace();
			}
			
			
		}
		/**
		* delete message using message id
		* @param messageid
		*/
		public String deleteMessaageNotify(String messageid) {
			SQLiteDatabase database = this.getWritableDatabase();
			String selectQuery = "DELETE from messageNotify WHERE messageid=?";
			try {
			database.execSQL(selectQuery, new Object[]{String.valueOf(messageid)});
			} catch (Exception e) {
			e.printStackTrace();
			}
			return "yes";
		}
		/**
		 * delete largemedia table
		 * @return
		 */
		public String deleteLargeMedia() {
			SQLiteDatabase database = this.getWritableDatabase();
			try {
			database.execSQL("DELETE from largemedia");
			} catch (Exception e) {
			e.printStackTrace();
			}
			return "yes";
		}
		
		

		/***
		* get messages by id
		* @param messageid
		* @return
		*/
		public synchronized ArrayList<HashMap<String, String>> getMessageNotifyById(String messageid) {
			
			String selectQuery = "SELECT * FROM messageNotify WHERE messageid =?";
			
			SQLiteDatabase database = this.getReadableDatabase();
			ArrayList<HashMap<String, String>> wordList;
			wordList=new ArrayList<HashMap<String, String>>();
			try 
			{
			Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(messageid)});
			if (cursor.moveToFirst()) 
			{		
			do 
			{
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("msg", cursor.getString(1));
				wordList.add(map);
			} 
			while (cursor.moveToNext());
			}
			cursor.close();
			}
			catch (Exception e) 
			{
			e.printStackTrace();
			}
			return wordList;
		}
		
		/***
		* get comments of a user on a message
		* @param messageid
		* @param userid
		* @return
		*/
		public synchronized ArrayList<HashMap<String, String>> getCommentUserById(String messageid,String userid) {
			
			String selectQuery = "SELECT response_id,siteId,userid,commenttime,response FROM responses where messageid =? and userid=? and TYPE='comments' ORDER BY commenttime ASC";
			
			
			SQLiteDatabase database = this.getReadableDatabase();
			ArrayList<HashMap<String, String>> wordList;
			wordList=new ArrayList<HashMap<String, String>>();
			try 
			{
			Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(messageid), String.valueOf(userid)});
			if (cursor.moveToFirst()) 
			{		
			do 
			{
				
				HashMap<String, String> map = new HashMap<String, String>();
				
				map.put("responseid", cursor.getString(0));
				map.put("siteId", cursor.getString(1));
				map.put("userId", cursor.getString(2));
				map.put("commenttime", cursor.getString(3));
				map.put("response", cursor.getString(4));
				wordList.add(map);
			} 
			while (cursor.moveToNext());
			}
			cursor.close();
			}
			catch (Exception e) 
			{
			e.printStackTrace();
			}
			return wordList;
		}
		public synchronized ArrayList<HashMap<String, String>> getAnswersList(String messageid) {
			
			String selectQuery = "SELECT response_id,siteId,userid,commenttime,response,time FROM responses where messageid =? and TYPE='answer' ORDER BY siteId ASC";
			
			
			SQLiteDatabase database = this.getReadableDatabase();
			ArrayList<HashMap<String, String>> wordList;
			wordList=new ArrayList<HashMap<String, String>>();
			try 
			{
			Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(messageid)});
			if (cursor.moveToFirst()) 
			{		
			do 
			{
				
				HashMap<String, String> map = new HashMap<String, String>();
				
				map.put("responseid", cursor.getString(0));
				map.put("siteId", cursor.getString(1));
				map.put("userId", cursor.getString(2));
				map.put("commenttime", cursor.getString(3));
				map.put("response", cursor.getString(4));
				map.put("time", cursor.getString(5));
				wordList.add(map);
			} 
			while (cursor.moveToNext());
			}
			cursor.close();
			}
			catch (Exception e) 
			{
			e.printStackTrace();
			}
			return wordList;
		}
		

    /**
     * SQLite helper for the "messages" and "responses" tables. Reads from "responses" use SELECT * and
     * fetch columns by position, so the numeric indices below depend on the table's column order.
     * Adding or reordering a column shifts every index.
     */

    //GET MESSAGE
    public synchronized ArrayList<HashMap<String, String>> getMessageDetails(String messageid) {
        String selectQuery = "SELECT type,answertype,question,qvalues,sites,label,archived FROM "
            + "messages"+" where "+"message_id =?";
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<HashMap<String, String>> responseList = new ArrayList<HashMap<String, String>>();
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{messageid});
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Indices follow the explicit SELECT list above, not the table's column order.
                    map.put("type", cursor.getString(0));
                    map.put("answertype", cursor.getString(1));
                    map.put("question", cursor.getString(2));
                    map.put("qvalues", cursor.getString(3));
                    map.put("sites", cursor.getString(4));
                    map.put("label", cursor.getString(5));
                    map.put("archived", cursor.getString(6));
                    responseList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {e.printStackTrace();}
        return responseList;
    }



    // INSERT RESPONSES
    public synchronized void insertAllresponses(JSONArray jsonArray) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only the millisecond part of the current second is logged. For example, 1,234,567 ms
        // logs as 567, so start and stop values cannot be subtracted across a second boundary.
        long start = System.currentTimeMillis() % 1000;

        // All rows go in one transaction. Any exception skips setTransactionSuccessful, so
        // endTransaction rolls back every row of the batch, not just the failing one.
        db.beginTransaction();
        Log.i("stopmillis", start+"start");
        SQLiteStatement stmt = db.compileStatement("INSERT INTO " +
            "responses"+" (messageid,response_id,response,userid,siteId,TYPE,time,status,commentTime,actualtime,responseLog) VALUES (?,?,?,?,?,?,?,?,?,?,?)");

        try {
            for (int d = 0; d < jsonArray.length(); d++) {
                // A non-object element yields null here. The next line then throws and the whole
                // batch is rolled back.
                JSONObject item = jsonArray.optJSONObject(d);
                // Storing each json item in variable
                JSONArray responses = item.optJSONArray("responses");
                if(responses != null && responses.length()>0) {
                    for(int i=0;i<responses.length();i++){
                        JSONObject obj = responses.getJSONObject(i);
                        String messageId = obj.optString("messageId");
                        String responseId = obj.optString("_id");
                        JSONObject response = obj.optJSONObject("response");
                        String userId = obj.optString("userId");
                        String siteId = obj.optString("siteId");
                        String type = obj.optString("type");
                        String time = obj.optString("time");
                        String convtime = Global.convertTimeFormat(time, Global.svtimeFormat1, Global.mobtimeFormat5);
                        // Rows coming from the server are stored as online. Only rows with status
                        // 'offline' are picked up by getofflineresponses.
                        String status = "online";

                        String commentTime = Global.convertTimeFormat(time, Global.svtimeFormat1, Global.mobtimeFormat2);
                        String actualTime = ""+getSchCreatedDate(time);
                        stmt.bindString(1,messageId);
                        stmt.bindString(2,responseId);
                        // String concatenation turns a missing "response" object into the text
                        // "null" instead of a SQL NULL.
                        stmt.bindString(3,""+response);
                        stmt.bindString(4,userId);
                        stmt.bindString(5,siteId);
                        stmt.bindString(6,type);
                        stmt.bindString(7,convtime);
                        stmt.bindString(8,status);
                        stmt.bindString(9,commentTime);
                        stmt.bindString(10,""+actualTime);
                        // responseLog starts as 'false', so getsingleuserresponse can still find
                        // these answers.
                        stmt.bindString(11,"false");
                        stmt.execute();
                        // The compiled statement is reused for every row. Clearing the bindings
                        // keeps values from one row from carrying into the next.
                        stmt.clearBindings();
                    }
                }
            }
            db.setTransactionSuccessful();

        } catch (Exception e){e.printStackTrace();}

        Log.i("stopmillis",""+System.currentTimeMillis() % 1000);
        db.endTransaction();
    }

    /**
     * Same as insertAllresponses, except each array element is itself a response object with no
     * nested "responses" array. It also stores the "isDeleted" field.
     */
    public synchronized void insertAllResponsesSingleMessage(JSONArray jsonArray) {
        SQLiteDatabase db = this.getWritableDatabase();
        long start = System.currentTimeMillis() % 1000;

        db.beginTransaction();
        Log.i("stopmillis", start+"start");
        SQLiteStatement stmt = db.compileStatement("INSERT INTO " +
            "responses"+" (messageid,response_id,response,userid,siteId,TYPE,time,status,commentTime,actualtime,responseLog,isDeleted) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");

        try {
            for (int d = 0; d < jsonArray.length(); d++) {
                JSONObject item = jsonArray.optJSONObject(d);
                // Storing each json item in variable
                        JSONObject obj = item;
                        String messageId = obj.optString("messageId");
                        String responseId = obj.optString("_id");
                        JSONObject response = obj.optJSONObject("response");
                        String userId = obj.optString("userId");
                        String siteId = obj.optString("siteId");
                        String type = obj.optString("type");
                        String time = obj.optString("time");
                        String convtime = Global.convertTimeFormat(time, Global.svtimeFormat1, Global.mobtimeFormat5);
                        String status = "online";
                        String commentTime = Global.convertTimeFormat(time, Global.svtimeFormat1, Global.mobtimeFormat2);
                        String actualTime = ""+getSchCreatedDate(time);
                        // optString yields "" when "isDeleted" is absent, so the column gets an
                        // empty string rather than 'false'.
                        String isDeleted = obj.optString("isDeleted");

                        stmt.bindString(1,messageId);
                        stmt.bindString(2,responseId);
                        stmt.bindString(3,""+response);
                        stmt.bindString(4,userId);
                        stmt.bindString(5,siteId);
                        stmt.bindString(6,type);
                        stmt.bindString(7,convtime);
                        stmt.bindString(8,status);
                        stmt.bindString(9,commentTime);
                        stmt.bindString(10,""+actualTime);
                        stmt.bindString(11,"false");
                stmt.bindString(12,isDeleted);
                        stmt.execute();
                        stmt.clearBindings();
            }
            db.setTransactionSuccessful();

        } catch (Exception e){e.printStackTrace();}

        Log.i("stopmillis",""+System.currentTimeMillis() % 1000);
        db.endTransaction();
    }



    /**
     * Keys missing from the map are stored as NULL. isDeleted is always 'false' for rows written
     * here.
     */
    public synchronized void insertresponses(HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("messageid", queryValues.get("messageid"));
        values.put("response_id", queryValues.get("response_id"));
        values.put("response", queryValues.get("response"));
        values.put("userid", queryValues.get("userid"));
        values.put("siteId", queryValues.get("siteId"));
        values.put("TYPE", queryValues.get("TYPE"));
        values.put("time", queryValues.get("time"));
        values.put("status", queryValues.get("status"));
        values.put("commentTime", queryValues.get("commentTime"));
        values.put("actualtime", queryValues.get("actualtime"));
        values.put("uid", queryValues.get("uid"));
        values.put("offlineUri", queryValues.get("offlineUri"));
        values.put("responseLog", queryValues.get("responseLog"));
        values.put("synctime", queryValues.get("synctime"));
        values.put("isDeleted", "false");
        values.put("checklistData", queryValues.get("checklistData"));

        try {
            database.insert("responses", null, values);
        } catch (Exception e) { e.printStackTrace();}
    }



    /**
     * Marks every answer of this user on this message as logged. getsingleuserresponse only
     * returns rows with responseLog='false', so it stops seeing them afterwards. Always returns
     * "yes", even when the update throws.
     */
    public  String updateCurrentUserOfflineResponse(String messid, String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String updateQuery = "update " + "responses" + " SET responseLog='true' WHERE " +
            "messageid=?" + " AND " + "userid=?" + " AND " +
            "TYPE= '" + "answer" + "'";
        try {
            db.execSQL(updateQuery, new Object[]{messid, id});
        } catch (Exception e) { e.printStackTrace();}
        return "yes";
    }

    //update response
    public  String updateResponse(String uid, String responseid,
                                         String responsetext, String time,
                                         String commenttime, String actualtime) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Matched by local uid and only for 'answer' rows. Setting status back to 'online' removes
        // the row from getofflineresponses.
        String updateQuery = "update " + "responses" + " SET response_id=?" + "," +
            "response=?" + "," + "time=?" + "," +
            "commentTime=?" + "," + "actualtime=?" + "," +
            "status=" + "'" + "online" + "'" +
            " WHERE " + "uid=?" +
            " AND " + "TYPE= '" + "answer" + "'";
        try {
            db.execSQL(updateQuery, new Object[]{responseid, responsetext, time, commenttime, actualtime, uid});
        } catch (Exception e) { e.printStackTrace();}
        return "yes";
    }

    //update logs
    public  String updateLog(String uid, String logresponseid,
                                    String response, String time,
                                    String commenttime, String actualtime) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Same as updateResponse, but the response text itself is left unchanged and only 'logs'
        // rows match.
        String updateQuery = "update " + "responses" + " SET response_id=?" + "," +
            "time=?" + "," +
            "commentTime=?" + "," + "actualtime=?" + "," +
            "status=" + "'" + "online" + "'" +
            " WHERE " + "uid=?" +
            " AND " + "TYPE= '" + "logs" + "'";
        try {
            db.execSQL(updateQuery, new Object[]{logresponseid, time, commenttime, actualtime, uid});
        } catch (Exception e) { e.printStackTrace();}
        return "yes";
    }

    //update chat
    public  String updatechat(String uid, String chaid, String response , String time, String commenttime, String actualtime) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only 'comments' and 'feedback' rows match.
        String updateQuery = "update " + "responses" + " SET " +
            "response_id=?" + ","
            + "response=?" + ","
            + "time=?" + "," +
            "commentTime=?" + "," +
            "actualtime=?" + "," +
            "status=" + "'" + "online" + "'" +
            " WHERE " + "uid=?" +
            " AND " + "TYPE " + " IN " +  "('" + "comments" + "','" + "feedback" + "')";
        try {
            db.execSQL(updateQuery, new Object[]{chaid, response, time, commenttime, actualtime, uid});
        } catch (Exception e) { e.printStackTrace();}
        return "yes";
    }

    // updatedelete from noti
    public  String updatedeleteFrmNotify(String uid, String valu) {
        SQLiteDatabase db = this.getWritableDatabase();
        JSONObject value = new JSONObject();
        try {
            value.put("values", valu);
        } catch (JSONException e) { e.printStackTrace(); }

        // The row becomes TYPE 'delete', so later updates filtered on 'comments' or 'feedback' no
        // longer reach it. getresponsesnew still lists it because 'delete' is in its type list.
        // deleteSync is set to 'true' here, so getofflinedeleteresponses never returns this row.
        // Only 'comments' rows match, not 'feedback'.
        String updateQuery = "update " + "responses" + " SET " +
            "response=?" + "," +
            "isDeleted=" + "'true'," +
            "deleteSync=" + "'true'," +
            "TYPE=" + "'delete'," +
            "status=" + "'" + "online" + "'" +
            " WHERE " + "response_id=?" +
            " AND " + "TYPE= '" + "comments" + "'";
        try {
            db.execSQL(updateQuery, new Object[]{value.toString(), uid});
        } catch (Exception e) { e.printStackTrace();}
        return "yes";
    }


    //update delete response isDeleted
    public  String updatedeleteresponse(String uid, String valu) {
        SQLiteDatabase db = this.getWritableDatabase();
        JSONObject value = new JSONObject();
        try {
            value.put("values", uid);
        } catch (JSONException e) { e.printStackTrace(); }
        // deleteSync is set to 'false', so the row stays in getofflinedeleteresponses until
        // updatedeleteSync sets it to 'true'. deletedTime receives the second argument.
        String updateQuery = "update " + "responses" + " SET " +
            "response=?" + "," +
            "isDeleted=" + "'true'," +
            "deletedTime=?" + ","+
            "deleteSync=" + "'false',"+
            "TYPE=" + "'delete'," +
            "status=" + "'" + "online" + "'" +
            " WHERE " + "response_id=?" +
            " AND " + "TYPE " + " IN " +  "('" + "comments" + "','" + "feedback" + "')";
        try {
            db.execSQL(updateQuery, new Object[]{value.toString(), valu, uid});
        } catch (Exception e) { e.printStackTrace();}
        return "yes";
    }
    //update delete sync of deleted response
    public  String updatedeleteSync(String uid) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only rows already turned into TYPE 'delete' match. This clears them from
        // getofflinedeleteresponses.
        String updateQuery = "update " + "responses" + " SET " +
            "deleteSync=" + "'true'" +
            " WHERE " + "response_id=?" +
            " AND " + "TYPE= '" + "delete" + "'";
        try {
            db.execSQL(updateQuery, new Object[]{uid});
        } catch (Exception e) { e.printStackTrace();}
        return "yes";
    }

    //GET RESPONSE ID
    public synchronized String getresponseid(String messid) {
        String selectQuery = "SELECT * FROM " + "responses"+" WHERE "+"uid=?";
        SQLiteDatabase db = this.getReadableDatabase();

        String responseid = "";
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{messid});
            if (cursor.moveToFirst()) {
                do {
                    responseid = cursor.getString(2);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {e.printStackTrace();}
        return responseid;
    }

    // JSONOBJECT SINGLE USER RESPONSE
    public synchronized JSONObject getsingleuserresponse(String messid, String userid) {
        // Only answers not yet marked by updateCurrentUserOfflineResponse are considered.
        String selectQuery = "SELECT * FROM " + "responses"+" WHERE "+"userid=?"+" AND "+
            "messageid=?"+" AND "+"TYPE='answer'"+"AND "+"responseLog='false'";
        SQLiteDatabase db = this.getReadableDatabase();

        JSONObject response=new JSONObject();
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{userid, messid});
            if (cursor.moveToFirst()) {
                do {
                    // Each row overwrites the previous one, so the last matching row wins. If a
                    // later row is not valid JSON, the exception stops the loop and the earlier
                    // parsed value is returned.
                    response = new JSONObject(cursor.getString(3));


                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {e.printStackTrace();}
        return response;
    }

    // SYSTEMLOG HISTORY
    public synchronized String getSystemLog(String messid) {
        // Ordered by actualtime, but only the first row is used.
        String selectQuery = "SELECT * FROM " + "responses"+" WHERE "+"messageid=?"+" AND "+"TYPE IN ('systemlogs') "+" ORDER BY actualtime";
        SQLiteDatabase db = this.getReadableDatabase();
        String systemLogs = "";
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{messid});
            // only the first row is read
            if (cursor.moveToFirst()) {
                // The stored response must be JSON. Only its "values" field is returned, and a
                // parse failure leaves "".
                JSONObject response = new JSONObject(cursor.getString(3));
                systemLogs = response.optString("values");
            }
            cursor.close();
        } catch (Exception e) {e.printStackTrace();}
        return systemLogs;
    }


    //GET RESPONSES
    public synchronized ArrayList<responsemodel> getresponsesnew(String messid,String createdDate) {
        String selectQuery = "SELECT * FROM " + "responses"+" WHERE "+"messageid=?"+
            " AND "+"TYPE IN ('comments','logs','delete','feedback') "+" ORDER BY actualtime";
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<responsemodel> responseList = new ArrayList<responsemodel>();
        // A synthetic header entry always comes first, even when the query returns nothing or
        // fails.
        responsemodel response = new responsemodel();
        response.setType("header");
        response.setTime(createdDate);
        response.setIsDeleted("false");
        responseList.add(response);
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{messid});
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    responsemodel response1 = new responsemodel();
                    response1.setMessageid(cursor.getString(1));
                    response1.setResponse(cursor.getString(3));
                    response1.setUserid(cursor.getString(4));
                    response1.setType(cursor.getString(6));
                    response1.setTime(cursor.getString(7));
                    response1.setStatus(cursor.getString(8));
                    response1.setCommenttime(cursor.getString(9));
                    response1.setActualtime(cursor.getString(10));
                    response1.setUid(cursor.getString(11));
                    response1.setResponseId(cursor.getString(2));
                    response1.setIsDeleted(cursor.getString(18));

                    // offlineUri is only set when the column holds a value. Otherwise it keeps the
                    // model's default.
                    if (cursor.getString(12) != null)
                        response1.setOfflineUri(Uri.parse(cursor.getString(12)));

                    // Adding response to list
                    responseList.add(response1);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {e.printStackTrace();}
        return responseList;
    }



    // OFFLINE RESPONSES
    public synchronized ArrayList<JSONObject> getofflineresponses() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<JSONObject> offlineresponses = new ArrayList<JSONObject>();
        try {
            // Unsent answers, recorded locally with status 'offline'.
            Cursor cursor = db.rawQuery("SELECT * FROM " + "responses" + " " +
                "WHERE " + "status='offline' And TYPE = 'answer'", null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    JSONObject object = new JSONObject();
                    object.put("messageId",cursor.getString(1));
                    object.put("type",cursor.getString(6));
                    object.put("time",cursor.getString(14));
                    // The response column must hold valid JSON. A row that fails to parse stops
                    // the loop, and only the rows before it are returned.
                    object.put("response",new JSONObject(cursor.getString(3)));
                    object.put("uid",cursor.getString(11));
                    // "noChecklistData" marks rows without checklist data. Any other value must
                    // parse as a JSON object.
                    if (!cursor.getString(19).equals("noChecklistData"))
                        object.put("checklistData",
                            new JSONObject(cursor.getString(19)));
                    offlineresponses.add(object);
                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception e) { e.printStackTrace();}
        return offlineresponses;
    }

    // OFFLINE DELETE RESPONSES
    public synchronized ArrayList<JSONObject> getofflinedeleteresponses() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<JSONObject> offlineresponses = new ArrayList<JSONObject>();
        try {
            // Deletions not yet confirmed. Rows written by updatedeleteresponse appear here until
            // updatedeleteSync sets deleteSync to 'true'.
            Cursor cursor = db.rawQuery("SELECT * FROM " + "responses" + " " +
                "WHERE " + "TYPE" + "=" + "'" + "delete" + "'" + " AND deleteSync= 'false'", null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    JSONObject object = new JSONObject();
                    object.put("messageId",cursor.getString(1));
                    object.put("type",cursor.getString(6));
                    object.put("time",cursor.getString(17));
                    object.put("response",new JSONObject(cursor.getString(3)));
                    offlineresponses.add(object);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) { e.printStackTrace();}
        return offlineresponses;
    }


    // OFFLINE COMMENT AND FEEDBACK RESPONSES
    /**
     * Unsent 'comments' and 'feedback' rows, in the shape getofflineresponses gives answers (they
     * carry no checklistData). updatechat marks them online.
     */
    public synchronized ArrayList<JSONObject> getofflinecommentresponses() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<JSONObject> offlineresponses = new ArrayList<JSONObject>();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM responses WHERE status=? AND TYPE IN (?,?)",
                new String[]{"offline", "comments", "feedback"});
            if (cursor.moveToFirst()) {
                do {
                    JSONObject object = new JSONObject();
                    object.put("messageId",cursor.getString(1));
                    object.put("type",cursor.getString(6));
                    object.put("time",cursor.getString(14));
                    object.put("response",new JSONObject(cursor.getString(3)));
                    object.put("uid",cursor.getString(11));
                    offlineresponses.add(object);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) { e.printStackTrace();}
        return offlineresponses;
    }

    /**
     * Returns every row of the message regardless of type or status, ordered by actualtime.
     */
    public synchronized ArrayList<responsemodel> getresponses(String messid) {
        String selectQuery = "SELECT * FROM " + "responses"+" WHERE "+"messageid=?"+" ORDER BY actualtime";
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<responsemodel> responseList = new ArrayList<responsemodel>();
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{messid});
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    responsemodel response = new responsemodel();
                    response.setMessageid(cursor.getString(1));
                    response.setResponse(cursor.getString(3));
                    response.setUserid(cursor.getString(4));
                    response.setType(cursor.getString(6));
                    response.setTime(cursor.getString(7));
                    response.setStatus(cursor.getString(8));
                    response.setCommenttime(cursor.getString(9));
                    response.setActualtime(cursor.getString(10));


                        if(cursor.getString(12)!=null)
                            response.setOfflineUri(Uri.parse(cursor.getString(12)));

                    // Adding response to list
                    responseList.add(response);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {e.printStackTrace();}
        return responseList;
    }

    //GET LAST RESPONSE ID
    public synchronized String getlastresponseid() {
        String responseid = "";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // Ordered by actualtime, so the last row is the latest online response.
            Cursor cursor = db.rawQuery("SELECT * FROM " + "responses" + " " +
                "WHERE " + "status='online'" + "ORDER BY actualtime", null);
            // After moveToLast, moveToNext returns false, so the body runs at most once and reads
            // only the last row.
            if (cursor.moveToLast())
                do {
                    responseid = cursor.getString(2);
                } while (cursor.moveToNext());
            cursor.close();
        } catch (Exception e) {e.printStackTrace();}
        return responseid;
    }

    // CHECK RESPONSE
    public synchronized int checkResponseinDB(String responseid) {
        // Existence test only: returns 1 for one or more matches, and 0 for no match or a failed
        // query.
        String selectQuery = "SELECT * FROM " + "responses" + " WHERE " +
            "response_id=?";
        SQLiteDatabase db = this.getReadableDatabase();

        int rows = 0;
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{responseid});
            if (cursor.moveToFirst())
                rows = 1;
            cursor.close();
        } catch (Exception e) {e.printStackTrace();}
        return rows;
    }

    // CHECK UID RESPONSE
    public synchronized String checkuidinDB(String uid) {
        String log = "";
        String selectQuery = "SELECT * FROM " + "responses" + " WHERE " +
            "uid=?";
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{uid});
            // Reads column 13 of the first matching row. Returns "" when the uid is absent.
            if (cursor.moveToFirst())
                log = cursor.getString(13);

            cursor.close();
        } catch (Exception e) {e.printStackTrace();}
        return log;
    }


    public  String deleteUidresponse(String uid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE from " + "responses" + " WHERE uid=?";
        try {
            db.execSQL(deleteQuery, new Object[]{uid});
        } catch (Exception e) {e.printStackTrace();}
        return "yes";
    }

    /**
     * Removes only this user's 'answer' rows for the message. Comments, logs and other types stay.
     */
    public  String deleteExistingResponse(String messid,String userid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE from " + "responses" + " WHERE messageid=?"+
            " AND " +"userid"+"=?"+" AND " + "TYPE=" + "'" +"answer"+ "'";
        try {
            db.execSQL(deleteQuery, new Object[]{messid, userid});
        } catch (Exception e) { e.printStackTrace(); }
        return "yes";
    }

    public  String deleteAllresponses() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Rows with any status other than 'online', such as pending offline answers, are kept.
            db.execSQL("DELETE from " + "responses" + " WHERE status='online'");
        } catch (Exception e) { e.printStackTrace();}
        return "yes";
    }

    //DELETE RESPONSE
    public  String deleteResponse(String uid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE from " + "responses" + " WHERE uid" + "=?";
        try {
            db.execSQL(deleteQuery, new Object[]{uid});
        } catch (Exception e) { e.printStackTrace();}
        return "yes";
    }


    //DELETE ONLINE RESPONSES OF A MESSAGE
    public  String deleteResponsesByMessageId(String uid) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Like deleteAllresponses but limited to one message. The parameter holds a message id
        // despite its name.
        String deleteQuery = "DELETE from " + "responses" + " WHERE status='online'" + " AND " +
            "messageid" + "=?";
        try {
            db.execSQL(deleteQuery, new Object[]{uid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    //DELETE ALL RESPONSES
    public  String deleteresponses() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Removes every row, including offline rows not yet sent.
            db.execSQL("DELETE from " + "responses");
        } catch (Exception e) {e.printStackTrace();}
        return "yes";
    }


    /**
     * Backs the messages and messagesUsers tables. Status flags are stored as the strings "true" and
     * "false", not as integers.
     */

	/*MESSAGES USERS TABLE*/
	public synchronized void insertAllMessageUsers(JSONArray msgArry){
		Log.i("messageUsers", "insertAllMessageUsers");
		

		SQLiteDatabase db = this.getWritableDatabase();
		
		 db.beginTransaction();
       // The statement is compiled once and reused for every row. clearBindings after each execute
       // resets all seven parameters to NULL, so no value carries over to the next user.
       SQLiteStatement stmt = db.compileStatement("INSERT INTO messagesUsers (id,messageid,userid,answered,read,delivered,time) VALUES (?,?,?,?,?,?,?)");
       try{

		for(int k=0;k<msgArry.length();k++)
		{

			JSONObject msgObj = msgArry.optJSONObject(k);

			JSONArray usersArry = msgObj.optJSONArray("users");
			// Messages without a users array, or with an empty one, add no rows.
			if(usersArry!=null&&usersArry.length()>0){
				for(int i=0;i<usersArry.length();i++)
				{
					JSONObject userObj = usersArry.getJSONObject(i);


					// Server-sourced rows leave id empty and key on the server _id in messageid.
					// This is the opposite of the offline insert.
					stmt.bindString(1,"");
					stmt.bindString(2,msgObj.optString("_id"));
					stmt.bindString(3, userObj.optString("_id"));

					// matches("true") is a whole-string match, so only the exact text true counts.
					// Column 7 is bound by each true branch in turn, so a later bind replaces the
					// earlier time. If no status is true, column 7 stays NULL after the previous
					// clearBindings. A user object missing delivered, read or answered throws a
					// NullPointerException.
					if(userObj.optJSONObject("delivered").optString("status").matches("true"))
					{
						stmt.bindString(6, userObj.optJSONObject("delivered").optString("status"));
						stmt.bindString(7, userObj.optJSONObject("delivered").optString("time"));

					}else
					{
						stmt.bindString(6, userObj.optJSONObject("delivered").optString("status"));

					}
					if(userObj.optJSONObject("read").optString("status").matches("true"))
					{
						stmt.bindString(5, userObj.optJSONObject("read").optString("status"));
						stmt.bindString(7, userObj.optJSONObject("read").optString("time"));
						
					}else{
						stmt.bindString(5, userObj.optJSONObject("read").optString("status"));

					}
					if(userObj.optJSONObject("answered").optString("status").matches("true"))
					{
						stmt.bindString(4, userObj.optJSONObject("answered").optString("status"));
						stmt.bindString(7, userObj.optJSONObject("read").optString("time"));

					}else
					{
						stmt.bindString(4, userObj.optJSONObject("answered").optString("status"));

					}
					
					stmt.execute();
	                 stmt.clearBindings();
				}
			}
		}
		
		 // Reached only if every row inserted. Any exception skips it, and endTransaction then
		 // rolls back the whole batch, not just the bad row.
		 db.setTransactionSuccessful();
		   }
       catch(Exception e)
       {
		   e.printStackTrace();
       }
       
       long finished = System.currentTimeMillis();
    
       db.endTransaction();
	}


	/**
	 * msgArry holds plain user ids, not objects. Every user starts with all three statuses "false"
	 * and an empty time.
	 */
	public synchronized void insertMessageUsersSingleMessageOffline(JSONArray msgArry, String msgUid){
		Log.i("messageUsers", "insertMessageUsersSingleMessageOffline");

		SQLiteDatabase db = this.getWritableDatabase();
		 long started = System.currentTimeMillis() % 1000;
	       db.beginTransaction();
	       SQLiteStatement stmt = db.compileStatement("INSERT INTO messagesUsers (id,messageid,userid,answered,read,delivered,time) VALUES (?,?,?,?,?,?,?)");
	       try{
	      
		Log.e("usrrs ", ""+msgArry.length());
		for(int i=0; i<msgArry.length(); i++){
			String userid = msgArry.opt(i).toString();

			// the local message uid goes into the id column, the server message id stays empty
			stmt.bindString(1,msgUid);
			stmt.bindString(2,"");
			stmt.bindString(3, userid);
			stmt.bindString(4, "false");
			stmt.bindString(5, "false");
			stmt.bindString(6,"false");
			stmt.bindString(7,"");
			stmt.execute();
	           stmt.clearBindings();
		}
		db.setTransactionSuccessful();
	       }
	       catch(Exception e)
	       {
	    	   e.printStackTrace();
	       }
	       long finished = System.currentTimeMillis() % 1000;
	      
	       db.endTransaction();
	}

	public synchronized void insertMessageUsersSingleMessage(JSONArray msgArry, String msgUid){
		Log.i("messageUsers", "insertMessageUsersSingleMessage");

		SQLiteDatabase db = this.getWritableDatabase();
		 long started = System.currentTimeMillis() % 1000;
	       db.beginTransaction();
	       SQLiteStatement stmt = db.compileStatement("INSERT INTO messagesUsers (id,messageid,userid,answered,read,delivered,time) VALUES (?,?,?,?,?,?,?)");
	       try{
	      
		for(int i=0;i<msgArry.length();i++)
		{
			JSONObject userObj = msgArry.optJSONObject(i);
			
			stmt.bindString(3, userObj.optString("_id"));
			stmt.bindString(1,"");
			// Here msgUid is written to messageid, not to id as in the offline insert.
			stmt.bindString(2,msgUid);
			
			if(userObj.optJSONObject("answered").optString("status").matches("true"))
			{
				stmt.bindString(4, userObj.optJSONObject("answered").optString("status"));
				stmt.bindString(7, userObj.optJSONObject("read").optString("time"));

			}else
			{
				stmt.bindString(4, userObj.optJSONObject("answered").optString("status"));

			}
			if(userObj.optJSONObject("delivered").optString("status").matches("true"))
			{
				stmt.bindString(6, userObj.optJSONObject("delivered").optString("status"));
				stmt.bindString(7, userObj.optJSONObject("delivered").optString("time"));

			}else
			{
				stmt.bindString(6, userObj.optJSONObject("delivered").optString("status"));

			}
			if(userObj.optJSONObject("read").optString("status").matches("true"))
			{
				stmt.bindString(5, userObj.optJSONObject("read").optString("status"));
				stmt.bindString(7, userObj.optJSONObject("read").optString("time"));
				
			}else{
				stmt.bindString(5, userObj.optJSONObject("read").optString("status"));

			}
			
			stmt.execute();
	           stmt.clearBindings();
		}
		db.setTransactionSuccessful();
	       }
	       catch(Exception e)
	       {
	    	   e.printStackTrace();
	       }
	       long finished = System.currentTimeMillis() % 1000;
	       db.endTransaction();
	}


	/*adding users to messages*/
	public synchronized void insertMessageUsers(HashMap<String, String> users){
		Log.i("messageUsers", "insertMessageUsers");
		
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", users.get("id"));
		values.put("messageid", users.get("messageid"));
		values.put("userid", users.get("userid"));
		values.put("answered", users.get("answered"));
		values.put("read", users.get("read"));
		values.put("delivered", users.get("delivered"));
		values.put("time", users.get("time"));

		try{
		db.insert("messagesUsers", null, values);
		}catch(Exception e){
			e.printStackTrace();
		}

		
	}
	/**
	 * All CRUD(Create, Read, Update, Delete) Operations
	 */

	public String updateUsersStats(String msgid, String Uid, String ans, String read, String delviry){
		SQLiteDatabase db = this.getWritableDatabase();
		String SELECT_QUERY= "update messagesUsers SET answered=?,read=?,delivered=?" +
				" WHERE messageid=? AND userid=?";
		try{
		db.execSQL(SELECT_QUERY, new Object[]{String.valueOf(ans), String.valueOf(read), String.valueOf(delviry),
				String.valueOf(msgid), String.valueOf(Uid)});
		}catch(Exception e){
			e.printStackTrace();
		}

		return "yes";
	}

	/**
	 * Upsert keyed on (messageid, userid). It updates if a row exists and inserts otherwise. The
	 * inserted row always gets delivered "true" and answered/read "false", whatever delviry holds,
	 * and leaves id unset.
	 */
	public String updateDelivered(String msgid, String Uid, String delviry,String sync, String time){
		String SELECT_QUERY= "SELECT * FROM messagesUsers where messageid =? AND userid=?";
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteDatabase db1 = this.getWritableDatabase();
		try{
			Cursor cursor = 	db.rawQuery(SELECT_QUERY, new String[]{String.valueOf(msgid), String.valueOf(Uid)});
			if(cursor.moveToFirst()){
				String UPDATELUERY= "update messagesUsers SET sync=?,delivered=?,time=?" +
						" WHERE messageid=? AND userid=?";
				try{
					db1.execSQL(UPDATELUERY, new Object[]{String.valueOf(sync), String.valueOf(delviry), String.valueOf(time),
							String.valueOf(msgid), String.valueOf(Uid)});
				}catch(Exception e){
					e.printStackTrace();
				}

			}else{
				ContentValues values = new ContentValues();
				values.put("messageid", msgid);
				values.put("userid", Uid);
				values.put("answered", "false");
				values.put("read", "false");
				values.put("delivered","true");
				values.put("time", time);
				values.put("sync", sync);
				try{
					db.insert("messagesUsers", null, values);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return "yes";
	}


	public String updateMsgSyncStatus(String msgid, String Uid, String synctatus){
		SQLiteDatabase db = this.getWritableDatabase();
		String UPDATELUERY= "update messagesUsers SET sync=?" +
				" WHERE messageid=? AND userid=?";

		try{
			db.execSQL(UPDATELUERY, new Object[]{String.valueOf(synctatus), String.valueOf(msgid), String.valueOf(Uid)});
		}catch(Exception e){
			e.printStackTrace();
		}
		return "yes";
	}

	/**
	 * Same upsert as updateDelivered. The inserted row gets both read and delivered "true".
	 */
	public String updateRead(String msgid, String Uid, String read, String sync, String time){
		SQLiteDatabase db = this.getWritableDatabase();
			String SELECT_QUERY= "SELECT * FROM messagesUsers where messageid =? AND userid=?";

			SQLiteDatabase db1 = this.getReadableDatabase();

		try{
			Cursor cursor = 	db1.rawQuery(SELECT_QUERY, new String[]{String.valueOf(msgid), String.valueOf(Uid)});
			if(cursor.moveToFirst()){

				String UPDATELUERY= "update messagesUsers SET sync=?,read=?,time=?" +
						" WHERE messageid=? AND userid=?";
				try{
					db.execSQL(UPDATELUERY, new Object[]{String.valueOf(sync), String.valueOf(read), String.valueOf(time),
							String.valueOf(msgid), String.valueOf(Uid)});
				}catch(Exception e){
					e.printStackTrace();
				}

			}else{
				ContentValues values = new ContentValues();
				values.put("messageid", msgid);
				values.put("userid", Uid);
				values.put("answered", "false");
				values.put("read", "true");
				values.put("delivered","true");
				values.put("time", time);
				values.put("sync", sync);
				try{
					db1.insert("messagesUsers", null, values);
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return "yes";
	}


	public String deleteMsgusers(String msgid, String usrid){
		SQLiteDatabase db = this.getWritableDatabase();
		String DELETE_QUERY= "DELETE from messagesUsers WHERE messageid=? AND userid=?";
		try{
		db.execSQL(DELETE_QUERY, new Object[]{String.valueOf(msgid), String.valueOf(usrid)});
		}catch(Exception e){
			e.printStackTrace();
		}
		return "yes";
	}


	/**
	 * Columns are read by position, which assumes the table order id, messageid, userid, answered,
	 * read, delivered, time. If several rows match, later rows overwrite the same map. If none
	 * match, the map is empty.
	 */
	public synchronized HashMap<String, String>  getAnsweredUser(String msgid, String uuid){
		String SELECT_QUERY= "SELECT * FROM messagesUsers WHERE messageid =? AND userid =?";
		SQLiteDatabase db = this.getReadableDatabase();
		HashMap<String, String> receiveAns= new HashMap<String, String>();
		try{
			Cursor cursor = 	db.rawQuery(SELECT_QUERY, new String[]{String.valueOf(msgid), String.valueOf(uuid)});
			if(cursor.moveToFirst()){
				do{	
					receiveAns.put("messageid", 	cursor.getString(1));
					receiveAns.put("userid", 		cursor.getString(2));
					receiveAns.put("answered", 		cursor.getString(3));
					receiveAns.put("read", 			cursor.getString(4));
					receiveAns.put("delivered", 	cursor.getString(5));
				}while(cursor.moveToNext());
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}

		return receiveAns;

	}

	/**
	 * Only rows whose answered column is exactly the text 'true' are returned.
	 */
	public synchronized ArrayList<HashMap<String,String>> getAnswered(String msgid){
		String SELECT_QUERY= "SELECT * FROM messagesUsers WHERE messageid =? AND answered ='true'";
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<HashMap<String, String>> receiveAns= new ArrayList<HashMap<String, String>>();
		try{
			Cursor cursor = 	db.rawQuery(SELECT_QUERY, new String[]{String.valueOf(msgid)});
			if(cursor.moveToFirst()){
				do{
					HashMap<String, String> userdata = new HashMap<String, String>();
					userdata.put("messageid", 	cursor.getString(1));
					userdata.put("userid", 		cursor.getString(2));
					userdata.put("answered", 	cursor.getString(3));
					userdata.put("read", 		cursor.getString(4));
					userdata.put("delivered", 	cursor.getString(5));
					userdata.put("time", 		cursor.getString(6));
					receiveAns.add(userdata);
				}while(cursor.moveToNext());
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}

		return receiveAns;
	}


	public synchronized ArrayList<HashMap<String, String>> getAllMessageUsers(String msgId){
		String SELECT_QUERY= "SELECT * FROM messagesUsers where messageid =?";
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<HashMap<String, String>> usersAll= new ArrayList<HashMap<String, String>>();

		try{
		Cursor cursor = db.rawQuery(SELECT_QUERY, new String[]{String.valueOf(msgId)});
		if(cursor.moveToFirst()){
			do{
				HashMap<String, String> userdata = new HashMap<String, String>();
				userdata.put("messageid", 	cursor.getString(1));
				userdata.put("userid", 		cursor.getString(2));
				userdata.put("answered", 	cursor.getString(3));
				userdata.put("read", 		cursor.getString(4));
				userdata.put("delivered", 	cursor.getString(5));
				userdata.put("time", 		cursor.getString(6));
				usersAll.add(userdata);
			}while(cursor.moveToNext());
		}
		cursor.close();
		} catch (Exception e) {
		e.printStackTrace();
	}
		return usersAll;
	}

	/**
	 * Offline rows carry the local uid in id and an empty messageid. This writes the server
	 * message id into every row that has that uid.
	 */
	public String updateMsgIdMsgusers(String msgId, String givenuid ){
		SQLiteDatabase db = this.getWritableDatabase();
		String Query = "update messagesUsers SET messageid=? WHERE id=?";
		try{
		db.execSQL(Query, new Object[]{String.valueOf(msgId), String.valueOf(givenuid)});
		} catch (Exception e) {
		e.printStackTrace();
	}
		return "yes";
	}


	/**
	 * Returned maps carry no userid, only messageid, read, delivered and time.
	 */
	public synchronized ArrayList<HashMap<String, String>> syncStatusMsgUsers(){
		SQLiteDatabase db1 = this.getReadableDatabase();
		ArrayList<HashMap<String, String>> usersAll= new ArrayList<HashMap<String, String>>();
		try{
			Cursor cursor = db1.rawQuery("SELECT * FROM messagesUsers WHERE sync='true'", null);
			if(cursor.moveToFirst()){
				do{
					HashMap<String, String> userdata = new HashMap<String, String>();
					userdata.put("messageid", 	cursor.getString(1));
					userdata.put("read", 		cursor.getString(4));
					userdata.put("delivered", 	cursor.getString(5));
					userdata.put("time", 		cursor.getString(6));
					usersAll.add(userdata);
				}while(cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
		e.printStackTrace();
	}
		return usersAll;
	}

	public String deleteAllMsgusers(){
		SQLiteDatabase db = this.getWritableDatabase();
		try{
			db.execSQL("DELETE from messagesUsers");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "yes";
	}

	public String deleteMsgusersByMsgId(String msgId){
		SQLiteDatabase db = this.getWritableDatabase();
		String DELETE_QUERY= "DELETE from messagesUsers  where messageid =?";
		try{
			db.execSQL(DELETE_QUERY, new Object[]{String.valueOf(msgId)});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "yes";
	}

	/**
	 * "" + null concatenates to the four-letter text null, so only rows whose messageid is that
	 * exact text are kept. Rows with SQL NULL messageid also survive, because != NULL yields NULL.
	 * Rows with an empty messageid, such as offline rows, are deleted.
	 */
	public String deleteMsgusers(){
		SQLiteDatabase db = this.getWritableDatabase();
		String DELETE_QUERY= "DELETE from messagesUsers  where messageid !='"+null+"'";
		try{
			db.execSQL(DELETE_QUERY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "yes";
	}

	//=======================================================
	//===============MESSAGES=============================
	//====================================================
	public synchronized  void insertmyMessages(HashMap<String, String> messages){
		
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("message_id",  	messages.get("message_id"));
		values.put("expiry", 		messages.get("expiry"));
		values.put("createdby", 	messages.get("createdby"));

		values.put("archived", 		messages.get("archived"));
		values.put("department", 	messages.get("department"));
		values.put("sites", 		messages.get("sites"));
		values.put("time", 			messages.get("time"));
		values.put("offline", 		messages.get("offline"));
		values.put("uid", 			messages.get("uid"));
		values.put("label", 		messages.get("label"));
		values.put("type", 			messages.get("type"));
		values.put("attachment", 	messages.get("attachment"));
		values.put("attachmentreq", messages.get("attachmentreq"));
		// The qvalues column is filled from the "values" key, and receiverId from the lowercase
		// "receiverid" key. Absent keys are stored as NULL.
		values.put("qvalues", 		messages.get("values"));
		values.put("timeinms", 		messages.get("timeinms"));
		values.put("answertype", 	messages.get("answertype"));
		values.put("users", 		messages.get("users"));
		values.put("question", 		messages.get("question"));
		values.put("percentage", 	messages.get("percentage"));

		values.put("fraction", 		messages.get("fraction"));
		values.put("responsePrivate", 	messages.get("responsePrivate"));
		values.put("createdtime", 		messages.get("createdtime"));
		values.put("attachmentfiletype", 		messages.get("attachmentfiletype"));
		values.put("ccusers", 		messages.get("ccusers"));

		values.put("groupid", 		messages.get("groupid"));
		values.put("receiverId", 		messages.get("receiverid"));
		try{
		// SQLiteDatabase.insert reports constraint failures by returning -1 rather than throwing,
		// and that result is ignored.
		db.insert("messages", null, values);
		} catch (Exception e) {
		e.printStackTrace();
	}
		
		
	}

	
	
	public String updateMsgCcusers( String ccusersUpdt, String msgId){
		SQLiteDatabase db = this.getWritableDatabase();
		
		String Query = "update messages SET ccusers=? WHERE message_id=?";
		try{
		db.execSQL(Query, new Object[]{String.valueOf(ccusersUpdt), String.valueOf(msgId)});
		} catch (Exception e) {
		e.printStackTrace();
	}
		return "yes";
	}


public synchronized void insertAllMessages(JSONArray responseArry){
	SQLiteDatabase db = this.getWritableDatabase();
	

	  long started = System.currentTimeMillis();
       db.beginTransaction();
       
       SQLiteStatement stmt = db.compileStatement("INSERT INTO messages (message_id,expiry,createdby,archived,department,sites,time,offline," +
   			"uid,label,type,attachment,attachmentreq,qvalues,timeinms,answertype,users,question,percentage," +
   			"fraction,responsePrivate,createdtime,attachmentfiletype,ccusers,refid) VALUES (?,?,?,?,?,?,?,?,?," +
   			"?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
   try{
	 
	  for(int i=0;i<responseArry.length();i++){

	  JSONObject messageJson = responseArry.getJSONObject(i);
	  stmt.bindString(1,messageJson.optString("_id"));
	  if(!messageJson.optString("expiry").isEmpty())
	  {
		  stmt.bindString(2, messageJson.optString("expiry"));
	  }
	  else
		{
		  stmt.bindString(2, "");
		}
	  stmt.bindString(3, messageJson.optString("createdBy"));
	  Log.i("CRTDBY",  messageJson.optString("createdby"));
	  stmt.bindString(4, messageJson.optString("archived"));
	  // String concatenation turns an absent array into the text null; a present array becomes its
	  // JSON text.
	  stmt.bindString(5, ""+messageJson.optJSONArray("departments"));
	  stmt.bindString(6, ""+messageJson.optJSONArray("sites"));
	  stmt.bindString(7, messageJson.optString("updatedOn"));
	  // Every row from the server batch is marked "online".
	  stmt.bindString(8, "online");
	  stmt.bindString(9, messageJson.optString("uid"));
	  // Only the first question is stored in the flat columns. A message without a questions array
	  // throws and rolls back the whole batch.
	  stmt.bindString(10, messageJson.optJSONArray("questions").optJSONObject(0).optString("label"));
	  stmt.bindString(11, messageJson.optString("type"));
	  stmt.bindString(12, messageJson.optJSONArray("questions").optJSONObject(0).optString("refAttachment")); 
	  stmt.bindString(13, messageJson.optJSONArray("questions").optJSONObject(0).optString("attachmentReq"));
	  stmt.bindString(14,""+messageJson.optJSONArray("questions").optJSONObject(0).optJSONArray("values"));
	  stmt.bindString(15,getTimeinMilisecs(messageJson.optString("updatedOn")));
	  
	  stmt.bindString(16,messageJson.optJSONArray("questions").optJSONObject(0).optString("type"));
	  stmt.bindString(17, ""+messageJson.optJSONArray("users"));
	  stmt.bindString(18, ""+messageJson.optJSONArray("questions"));
	  
		  // Worked example: 4 users and answeredBy "3" give 3.0/4.0*100 = 75.0. That stores "75%"
		  // in percentage and "3.0 / 4" in fraction. A missing answeredBy becomes ".0", which
		  // parses as 0.0.
		  int usersLength = messageJson.optJSONArray("users").length();
		  
		  double dBusersLength=Double.parseDouble(usersLength+".0");
		  
		  double answeredBy=Double.parseDouble(messageJson.optString("answeredBy")+".0");
		  
		  double percentage=(answeredBy/dBusersLength)*100;
		  
	  stmt.bindString(19, String.format("%d",(int) percentage)+"%");
	  stmt.bindString(20, answeredBy+" / "+usersLength);
	  stmt.bindString(21, messageJson.optString("responsePrivate"));
	  stmt.bindString(22, messageJson.optString("time"));
	  
	  if(messageJson.optJSONArray("questions").optJSONObject(0).optString("attachmentTypes")!=null && 
			  !messageJson.optJSONArray("questions").optJSONObject(0).optString("attachmentTypes").isEmpty())
	  {
		  stmt.bindString(23, ""+messageJson.optJSONArray("questions").optJSONObject(0).optString("attachmentTypes"));
	  }else{
		  stmt.bindString(23,"");
	  }
	  
	  // ccTo objects are reduced to a JSON array of their _id strings. An absent or empty ccTo is
	  // stored as [].
	  JSONArray ccArray = new JSONArray();
	  JSONArray myCcArray = messageJson.optJSONArray("ccTo");
	  if(myCcArray!=null && myCcArray.length()>0){
		  for(int j=0; j<myCcArray.length(); j++){
			 JSONObject ccUselist = myCcArray.optJSONObject(j);
			 ccArray.put(ccUselist.optString("_id"));
		  }
		  stmt.bindString(24, ""+ccArray);

	  }else{
		  stmt.bindString(24, ""+new JSONArray());
	  }
	  
	  // A missing refId is stored as an empty string, not NULL.
	  if(messageJson.has("refId")){
		  stmt.bindString(25, messageJson.optString("refId"));
	  }else{
		  stmt.bindString(25,"");
	  }
	  
	 stmt.execute();
    stmt.clearBindings();
	 }
			db.setTransactionSuccessful();
     }
     catch(Exception e)
     {
  	   e.printStackTrace();
     }
			
		  long finished = System.currentTimeMillis() % 1000;
		   db.endTransaction();

	  // Runs after endTransaction, in a separate transaction. messagesUsers is cleared and rebuilt
	  // from the same response even when the messages batch above was rolled back.
	  deleteMsgusers();
	  insertAllMessageUsers(responseArry);
	   }
 	   

	 /**
	  * Parses with Global.svtimeFormat1 in the device's default time zone and returns epoch
	  * milliseconds as text. If parsing fails, convertedDate stays null and getTime throws a
	  * NullPointerException, which insertAllMessages catches by rolling back its batch.
	  */
	 String getTimeinMilisecs(String timeFrmServer){
	 
	 	 	String dateString = timeFrmServer;
	 	 	SimpleDateFormat formatter = new SimpleDateFormat(Global.svtimeFormat1);
	 	 	Date convertedDate = null;
	 	 	try {
	 	 	    convertedDate = formatter.parse(dateString);
	 	 	} catch (ParseException e) {
	 	 	    e.printStackTrace();
	 	 	}
	 		

	 		long millis = convertedDate.getTime();
 		
	 return ""+millis;
    
	 }


    /**
     * Helper over the messages, reporttypes and currentuser tables. Reads use SELECT * and fetch
     * columns by position, so the column order of each table fixes what every getString(n) returns.
     * Write methods catch and print their exceptions, and always return "yes" whether or not a row
     * changed.
     */

    /**
     * Changes only timeinms for the message_id and leaves time untouched.
     */
    public String updateMsgLatestTimenew(String messageid, String timeinms) {

        SQLiteDatabase db = this.getWritableDatabase();
        String query;



        query = "update messages SET  timeinms=? WHERE message_id=?";
        try {
            db.execSQL(query, new Object[]{timeinms, messageid});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "yes";
    }

    /**
     * Sets both the time text and timeinms for the message_id.
     */
    public String updateMsgLatestTime(String messageid, String utc, String timeinms) {

        SQLiteDatabase db = this.getWritableDatabase();
        String query;


        query = "update messages SET time=?, timeinms=? WHERE message_id=?";
        try {
            db.execSQL(query, new Object[]{utc, timeinms, messageid});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "yes";
    }

    /**
     * Gives the locally created row (found by uid) its server message_id and marks it 'online'.
     * From then on getOfflineMessages skips it and deleteAllmessages may remove it.
     */
    public String updateMsgIdMsgs(String messageid, String uid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query;


        query = "update messages SET message_id=?,offline='online' WHERE uid=?";
        try {
            db.execSQL(query, new Object[]{messageid, uid});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "yes";
    }

    /**
     * Stores archived as the text 'true'. getMessages returns such rows only for type "archived";
     * for every other type it returns only rows whose archived is the text "false".
     */
    public String updateArchivedMsgId(String messageid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query;


        query = "update messages SET archived='true' WHERE message_id=?";
        try {
            db.execSQL(query, new Object[]{messageid});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "yes";
    }

    /**
     * Returns message_id (column 1) and offline (column 8) for the local uid. If several rows
     * match, the last one wins. The map is empty when none match or the query fails.
     */
    public synchronized HashMap<String, String> CheckMsgSynced(String uid) {
        String selectQuery = "SELECT * FROM " + "messages"
                + " where uid =?";
        HashMap<String, String> user = new HashMap<String, String>();
        SQLiteDatabase db = this.getReadableDatabase();
        List<String> newsfeed = new ArrayList<String>();
        Cursor cursor;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{uid});

            if (cursor.moveToFirst()) {
                do {

                    user.put("messageid", cursor.getString(1));
                    user.put("offline", cursor.getString(8));

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Returns column 25 of the first matching row. The result is "" when no row matches and null
     * when that column is NULL.
     */
    public synchronized String getCcUsersFromMsg(String messageid) {
        String Ccusers = "";
        String selectQuery = "SELECT * FROM " + "messages"
                + " where message_id =?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{messageid});

            if (cursor.moveToFirst()) {
                Ccusers = cursor.getString(25);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Ccusers;
    }

    /**
     * The map is empty when no row matches. With several matches, the last row's values win.
     */
    public synchronized HashMap<String, String> getMessageById(String messageid) {

        String selectQuery = "SELECT * FROM " + "messages"
                + " where message_id =?";
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<String, String> user = new HashMap<String, String>();
        Cursor cursor;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{messageid});
            if (cursor.moveToFirst()) {
                do {

                    user.put("messageid", cursor.getString(1));
                    user.put("label", cursor.getString(10));
                    user.put("fraction", cursor.getString(20));
                    user.put("attachment", cursor.getString(12));
                    user.put("createdby", cursor.getString(3));
                    user.put("question", cursor.getString(18));
                    user.put("type", cursor.getString(11));
                    user.put("time", cursor.getString(7));
                    // A NULL responsePrivate is reported as the string "false".
                    if (cursor.getString(22) != null) {
                        user.put("responsePrivate", cursor.getString(22));
                    } else {
                        user.put("responsePrivate", "false");
                    }

                    // attachmenttype is always present as a key, possibly mapped to null.
                    if (cursor.getString(24) == null) {
                        user.put("attachmenttype", null);

                    } else {
                        user.put("attachmenttype", cursor.getString(24));
                    }

                    // The "expiry" key is absent when the column is NULL, so callers must allow
                    // for get returning null.
                    if (cursor.getString(2) != null) {
                        user.put("expiry", cursor.getString(2));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * type "all", "me" or "archived" picks a fixed filter. Any other value is matched against the
     * type column. Rows are newest first by timeinms.
     */
    public synchronized List<messagemodel> getMessages(String type, String userid) {
        String selectQuery;
        String[] selectionArgs = null;

        if (type.equals("all")) {
            selectQuery = "SELECT * FROM " + "messages" + " ORDER BY timeinms DESC";
        } else if (type.equals("me")) {
            selectQuery = "SELECT * FROM " + "messages"
                    + " where createdby =?"
                    + " ORDER BY timeinms DESC";
            selectionArgs = new String[]{userid};


        } else if (type.equals("archived")) {
            selectQuery = "SELECT * FROM " + "messages"
                    + " where archived = 'true'"
                    + " ORDER BY timeinms DESC";
        } else {
            selectQuery = "SELECT * FROM " + "messages"
                    + " where type =?"
                    + " ORDER BY timeinms DESC";
            selectionArgs = new String[]{type};
        }
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<messagemodel> newsfeed = new ArrayList<messagemodel>();
        Cursor cursor;
        try {
            cursor = db.rawQuery(selectQuery, selectionArgs);
            if (cursor.moveToFirst()) {
                do {

                    messagemodel details = new messagemodel();
                    details.setMessage_id(cursor.getString(1));
                    details.setExpiry(cursor.getString(2));
                    details.setCreatedby(cursor.getString(3));
                    details.setArchived(cursor.getString(4));
                    details.setDepartment(cursor.getString(5));
                    details.setSites(cursor.getString(6));
                    details.setTime(cursor.getString(7));
                    details.setOffline(cursor.getString(8));
                    details.setUid(cursor.getString(9));
                    details.setLabel(cursor.getString(10));
                    details.setType(cursor.getString(11));
                    details.setAttachment(cursor.getString(12));
                    details.setAttachmentreq(cursor.getString(13));
                    details.setValues(cursor.getString(14));
                    details.setAnswertype(cursor.getString(16));
                    details.setUserResponse(cursor.getString(17));
                    details.setQuestion(cursor.getString(18));
                    details.setUsersanswered(cursor.getString(19));
                    details.setUserfraction(cursor.getString(20));
                    details.setResponsePrivate(cursor.getString(22));
                    details.setResponsePrivate(cursor.getString(22));
                    details.setCreatedtime(cursor.getString(23));
                    details.setAttachmenttype(cursor.getString(24));
                    details.setCcusers(cursor.getString(25));
                    details.setRefid(cursor.getString(28));

                    // The creator is always shown as not having answered. Otherwise an empty
                    // result from getAnsweredUser also counts as not answered.
                    if (cursor.getString(3).equals(userid)) {
                        details.setCurrentUserAnswered("false");
                    } else {

                        HashMap<String, String> answereddUsers = new HashMap<String, String>();
                        answereddUsers = getAnsweredUser(cursor.getString(1), userid);
                        if (answereddUsers.size() > 0) {

                            if (answereddUsers.get("answered").toString().equals("true")) {

                                details.setCurrentUserAnswered("true");
                            } else {
                                details.setCurrentUserAnswered("false");
                            }

                        } else {
                            details.setCurrentUserAnswered("false");

                        }
                    }


                    // Unless archived rows were asked for, only rows whose archived column is the
                    // text "false" are returned. A null createdby or archived value throws inside
                    // the loop, and the catch then returns what was collected.
                    if (cursor.getString(4).equals("false") || type.equals("archived")) {

                        // colour codes cycle through 0..3 across the listed messages
                        if (count == 4) {
                            count = 0;
                        }

                        details.setColorcode(count);
                        count++;
                        newsfeed.add(details);


                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return newsfeed;

    }

    /**
     * Only type "createdbyothers" builds a query. It selects rows created by someone other than
     * userid whose type is not 'message'.
     */
    public synchronized List<messagemodel> getMessagesNewdash(String type, String userid) {
        String selectQuery = null;

        if (type.equals("createdbyothers")) {
            selectQuery = "SELECT * FROM " + "messages"
                    + " where createdby !=? AND type != 'message' ORDER BY timeinms DESC";
        }
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<messagemodel> newsfeed = new ArrayList<messagemodel>();
        Cursor cursor;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{userid});
            if (cursor.moveToFirst()) {
                do {

                    messagemodel details = new messagemodel();
                    details.setMessage_id(cursor.getString(1));
                    details.setExpiry(cursor.getString(2));
                    details.setCreatedby(cursor.getString(3));
                    details.setArchived(cursor.getString(4));
                    details.setDepartment(cursor.getString(5));
                    details.setSites(cursor.getString(6));
                    details.setTime(cursor.getString(7));
                    details.setOffline(cursor.getString(8));
                    details.setUid(cursor.getString(9));
                    details.setLabel(cursor.getString(10));
                    details.setType(cursor.getString(11));
                    details.setAttachment(cursor.getString(12));
                    details.setAttachmentreq(cursor.getString(13));
                    details.setValues(cursor.getString(14));
                    details.setAnswertype(cursor.getString(16));
                    details.setUserResponse(cursor.getString(17));
                    // Column 18 must hold a JSON array. Any other value throws, and the catch
                    // returns the rows collected so far.
                    JSONArray array = new JSONArray(cursor.getString(18));
                    details.setQuestion("" + array);
                    details.setUsersanswered(cursor.getString(19));
                    details.setUserfraction(cursor.getString(20));
                    details.setResponsePrivate(cursor.getString(22));
                    details.setResponsePrivate(cursor.getString(22));
                    details.setCreatedtime(cursor.getString(23));
                    details.setAttachmenttype(cursor.getString(24));
                    details.setCcusers(cursor.getString(25));

                    // This is a substring test on the raw ccusers text. Rows whose ccusers mention
                    // userid are left out.
                    if (!cursor.getString(25).contains(userid)) {
                        HashMap<String, String> answereddUsers = new HashMap<String, String>();
                        answereddUsers = getAnsweredUser(cursor.getString(1), userid);

                        if (type.equals("createdbyothers")) {

                            // A row is kept only when it is unarchived and getAnsweredUser reports
                            // "answered" as "false".
                            if (cursor.getString(4).equals("false") && answereddUsers.get("answered").toString().equals("false")) {
                                newsfeed.add(details);
                            }
                        }
                    }
                    // Set after the add, yet the item already in the list still receives it,
                    // because the list holds the same object.
                    details.setRefid(cursor.getString(28));

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newsfeed;

    }

    /**
     * Returns one map per row still marked 'offline'. The keys are the names the maps carry, for
     * example column 17 under "users" and column 24 under "attachmentfiletype".
     */
    public synchronized ArrayList<HashMap<String, String>> getOfflineMessages() {

        String selectQuery = "SELECT * FROM " + "messages"
                + " where offline= 'offline' ";

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<HashMap<String, String>> offlinemsgarray = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> user = new HashMap<String, String>();
        Cursor cursor;
        try {
            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    user = new HashMap<String, String>();
                    messagemodel details = new messagemodel();
                    details.setMessage_id(cursor.getString(0));
                    user.put("expiry", cursor.getString(2));
                    user.put("createdby", cursor.getString(3));
                    user.put("department", cursor.getString(5));
                    user.put("sites", cursor.getString(6));
                    user.put("time", cursor.getString(7));
                    user.put("uid", cursor.getString(9));
                    user.put("label", cursor.getString(10));
                    user.put("type", cursor.getString(11));
                    user.put("attachment", cursor.getString(12));
                    user.put("attachmentreq", cursor.getString(13));
                    user.put("values", cursor.getString(14));
                    user.put("answertype", cursor.getString(16));
                    user.put("users", cursor.getString(17));
                    user.put("question", cursor.getString(18));
                    user.put("responsePrivate", cursor.getString(22));
                    user.put("attachmentfiletype", cursor.getString(24));
                    user.put("ccusers", cursor.getString(25));
                    user.put("groupid", cursor.getString(26));
                    user.put("receiverid", cursor.getString(27));

                    offlinemsgarray.add(user);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return offlinemsgarray;

    }

    /**
     * Returns 1 when any row has this message_id, and 0 when none does or the query fails. This
     * count is a local and leaves the colour counter field alone.
     */
    public synchronized int checkMsginDB(String mobj) {
        String selectQuery = "SELECT * FROM " + "messages" + " where message_id=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        int count = 0;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{mobj});
            if (cursor.moveToFirst()) {
                count = 1;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Removes only rows marked 'online', so rows still waiting in the 'offline' state survive.
     */
    public String deleteAllmessages() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE from messages where offline = 'online' ");
        } catch (Exception e) {
            e.printStackTrace();
        }


        return "yes";
    }

    public String deleteMessageById(String messageid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "DELETE from messages where message_id =?";
        try {
            db.execSQL(query, new Object[]{messageid});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "yes";
    }

    /**
     * Removes every message, including rows marked 'offline'.
     */
    public String deletemessages() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE from messages");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "yes";
    }

    /**
     * Inserts one row per call with no check for an existing id, so repeated calls can store the
     * same id more than once.
     */
    public synchronized void insertreporttypes(HashMap<String, String> messageMap) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", messageMap.get("id"));
        values.put("name", messageMap.get("name"));
        values.put("isDisabled", messageMap.get("isDisabled"));
        values.put("review", messageMap.get("review"));
        values.put("customValues", messageMap.get("customValues"));
        values.put("fieldGroups", messageMap.get("fieldGroups"));
        values.put("reportobj", messageMap.get("reportobj"));


        try {
            db.insert("reporttypes", null, values);
        } catch (Exception e) {
            Log.i("inReporttype", "insertexcep");
            e.printStackTrace();
        }
    }

    /**
     * Entries without a non-empty _id are skipped. Each remaining id gets its own DELETE, outside
     * any transaction, so a failure part way leaves earlier deletes in place.
     */
    public String deleteReportTypeWithReportId(JSONArray mobj) {
        ArrayList<String> reporttypeids = new ArrayList<>();
        if (mobj != null && mobj.length() > 0)
            for (int i = 0; i < mobj.length(); i++) {
                if (mobj.optJSONObject(i).optString("_id") != null && !mobj.optJSONObject(i).optString("_id").equals("") && mobj.optJSONObject(i).optString("_id").length() > 0) {

                    reporttypeids.add(mobj.optJSONObject(i).optString("_id"));
                }
            }
        SQLiteDatabase db = this.getWritableDatabase();
        String query;
        if (reporttypeids.size() > 0)
            for (int i = 0; i < reporttypeids.size(); i++) {
                query = "DELETE from reporttypes where id=?";
                try {
                    db.execSQL(query, new Object[]{reporttypeids.get(i)});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        return "yes";
    }

    /**
     * Replaces Global.reporttypeReview with a fresh map of _id to review, then inserts each report
     * type through one compiled statement inside a single transaction.
     */
    public synchronized void insertreporttypesnew(JSONArray reportarray) {
        SQLiteDatabase db = this.getWritableDatabase();
        Global.reporttypeReview = new HashMap<String, String>();
        db.beginTransaction();
        String sql = "INSERT INTO reporttypes (id,name,isDisabled,review,customValues,fieldGroups,reportobj) VALUES (?,?,?,?,?,?,?)";
        SQLiteStatement statement = db.compileStatement(sql);
        JSONObject obj;
        try {
            for (int i = 0; i < reportarray.length(); i++) {
                obj = reportarray.optJSONObject(i);
                Global.reporttypeReview.put(obj.optString("_id"), obj.optString("review"));
                statement.bindString(1, obj.optString("_id"));
                statement.bindString(2, obj.optString("name"));
                statement.bindString(3, obj.optString("isDisabled"));
                statement.bindString(4, obj.optString("review"));
                statement.bindString(5, obj.optJSONArray("customValues").toString());
                statement.bindString(6, obj.optJSONArray("fieldGroups").toString());
                // The whole object is stored as text, and getreportobj parses it back from column
                // 6.
                statement.bindString(7, "" + obj);
                statement.execute();
                statement.clearBindings();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    /**
     * Deletes every report type whose id is not in newarray. The list must hold at least one id:
     * with none, the trim below runs on an empty string and throws before the try is reached.
     */
    public synchronized void removeWebDeletedReporttypes(ArrayList<String> newarray) {
        // one placeholder per kept report id
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < newarray.size(); i++) {


            sb.append("?,");
        }
        // For three ids the builder holds "?,?,?,", and dropping the last character gives "?,?,?".
        String s = sb + "";
        s = s.substring(0, s.length() - 1);
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "DELETE  FROM reporttypes where id  not in(" + s + ")";
        try {
            db.execSQL(selectQuery, newarray.toArray());
            Log.i("editedlist", "truereport");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses column 6 of the last matching row. The result is an empty JSONObject when no row
     * matches or the text does not parse.
     */
    public synchronized JSONObject getreportobj(String reportid) {

        String selectQuery = "SELECT * FROM " + "reporttypes"
                + " where id=?";


        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor;
        JSONObject reportobj = new JSONObject();
        try {
            cursor = db.rawQuery(selectQuery, new String[]{reportid});
            if (cursor.moveToFirst()) {
                do {

                    reportobj = new JSONObject(cursor.getString(6));

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reportobj;

    }

    /**
     * Maps the reporttypes columns 0 to 6 by position. The full object is under "reportObj" and
     * holds the same text getreportobj parses. The map is empty when no row matches.
     */
    public synchronized HashMap<String, String> getreporttype(String reportid) {

        String selectQuery = "SELECT * FROM " + "reporttypes"
                + " where id=?";
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<String, String> user = new HashMap<String, String>();
        Cursor cursor;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{reportid});
            if (cursor.moveToFirst()) {
                do {

                    user.put("id", cursor.getString(0));
                    user.put("name", cursor.getString(1));
                    user.put("isDisabled", cursor.getString(2));
                    user.put("review", cursor.getString(3));
                    user.put("customValues", cursor.getString(4));
                    user.put("fieldGroups", cursor.getString(5));
                    user.put("reportObj", cursor.getString(6));

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    public String deleteAllreporttypes() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE from reporttypes");
        } catch (Exception e) {
            Log.i("inReporttype", "indeleteallreport");
            e.printStackTrace();
        }

        return "yes";
    }

    /**
     * Inserts one currentuser row per call. Every key read from messageMap goes into the column of
     * the same name, with a missing key stored as NULL.
     */
    public synchronized void insertUserperm(HashMap<String, String> messageMap) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("userid", messageMap.get("userid"));
        values.put("siteid", messageMap.get("siteid"));
        values.put("permissions", messageMap.get("permissions"));
        values.put("name", messageMap.get("name"));
        values.put("alldeptaccess", messageMap.get("alldeptaccess"));
        values.put("departments", messageMap.get("departments"));
        values.put("alldeptaccessviewer", messageMap.get("alldeptaccessviewer"));
        values.put("departmentsviewer", messageMap.get("departmentsviewer"));
        values.put("combinedDepts", messageMap.get("combinedDepts"));
        values.put("siteAdminDepartments", messageMap.get("siteAdminDepartments"));
        values.put("alldeptsiteadmin", messageMap.get("alldeptsiteadmin"));


        try {
            db.insert("currentuser", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches rows for the user and site whose permissions is 'fieldviewer', 'false' or
     * 'siteadminfielduser'. It returns only columns 4 and 5, and the last matching row wins.
     */
    public synchronized HashMap<String, String> getCurrentUserPermDeptsnew(String siteid, String userId) {

        HashMap<String, String> deptsMap = new HashMap<String, String>();
        String selectQuery = "SELECT * FROM " + "currentuser"
                + " WHERE userid=?"
                + " AND siteid =?"
                + " AND (permissions =" + "'" + "fieldviewer" + "'"
                + " OR permissions =" + "'" + "false" + "'"
                + " OR permissions =" + "'" + "siteadminfielduser" + "'" + ")";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{userId, siteid});
            if (cursor.moveToFirst()) {
                do {
                    deptsMap.put("alldeptaccess", cursor.getString(4));
                    deptsMap.put("departments", cursor.getString(5));

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deptsMap;

    }

    /**
     * Returns true when any currentuser row exists for userId, and false when none does or the
     * query fails.
     */
    public synchronized Boolean checkUserSiteAccess(String siteid, String userId) {

        Boolean siteaccess = false;
        String selectQuery = "SELECT * FROM " + "currentuser"
                + " WHERE userid=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{userId});
            if (cursor.moveToFirst()) {
                siteaccess = true;

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return siteaccess;
    }

    /**
     * Uses the same filter as getCurrentUserPermDeptsnew. It also returns the viewer columns 6 and
     * 7 and the site-admin columns 9 and 10, and the last matching row wins.
     */
    public synchronized HashMap<String, String> getCurrentUserPermDepts(String siteid, String userId) {

        HashMap<String, String> deptsMap = new HashMap<String, String>();
        String selectQuery = "SELECT * FROM " + "currentuser"
                + " WHERE userid=?"
                + " AND siteid =?"
                + " AND (permissions =" + "'" + "fieldviewer" + "'"
                + " OR permissions =" + "'" + "false" + "'"
                + " OR permissions =" + "'" + "siteadminfielduser" + "'" + ")";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{userId, siteid});
            if (cursor.moveToFirst()) {
                do {
                    deptsMap.put("alldeptaccess", cursor.getString(4));
                    deptsMap.put("departments", cursor.getString(5));
                    deptsMap.put("alldeptaccessviewer", cursor.getString(6));
                    deptsMap.put("departmentsviewer", cursor.getString(7));
                    deptsMap.put("siteAdminDepartments", cursor.getString(9));
                    deptsMap.put("alldeptsiteadmin", cursor.getString(10));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deptsMap;

    }


    /**
     * SQLiteOpenHelper over the currentuser, users and schedulestable tables. Every synchronized
     * method locks this instance, so calls through one helper run one at a time. Several user lookups
     * are answered by UsersRealm instead of SQLite.
     */

    public synchronized HashMap<String, String> getCurrentUserInfo(String siteid, String userid){
        HashMap<String, String> values = new HashMap<>();
        // Only rows whose permissions value is one of these five strings are read. A user with any
        // other value gets an empty map.
        String selectQuery = "SELECT  * FROM currentuser WHERE userid=?" + " AND siteid = ? AND (permissions ='fieldviewer' OR permissions ='false' OR permissions ='viewer' OR permissions ='siteadminfielduser' OR permissions ='siteadmin')";
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            // A null siteid or userid makes the bind throw. The exception is caught, so an empty
            // map is returned.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{userid, siteid});
            if(cursor.moveToFirst()){
                do{
                    // Columns are read by position, so this depends on the currentuser column
                    // order. With several matching rows, each put overwrites the last, so the
                    // final row wins.
                    values.put("alldeptaccess",cursor.getString(4));
                    values.put("departments",cursor.getString(5));
                    values.put("alldeptaccessviewer",cursor.getString(6));
                    values.put("departmentsviewer",cursor.getString(7));
                    values.put("siteAdminDepartments",cursor.getString(9));
                    values.put("alldeptsiteadmin",cursor.getString(10));
                }while(cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    public synchronized HashMap<String, String> getCurrentUserPermDeptsViewer(String siteid, String userid){

        HashMap<String, String> values = new HashMap<>();

        String selectQuery = "SELECT  * FROM currentuser WHERE userid=?" + " AND siteid = ? " +
                "AND permissions ='viewer'";
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            Cursor cursor = db.rawQuery(selectQuery, new String[]{userid, siteid});
            if(cursor.moveToFirst()){
                do{
                    // For a viewer, the viewer columns 6 and 7 are returned under the same keys
                    // the field-user lookup fills from columns 4 and 5. Callers can then read
                    // "alldeptaccess" and "departments" whatever the role.
                    values.put("alldeptaccess",cursor.getString(6));
                    values.put("departments",cursor.getString(7));
                }while(cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    public synchronized void updateCombinedDeptsFieldUser(String siteId,String combine){
        SQLiteDatabase db = this.getWritableDatabase();
        // Sets combinedDepts on every currentuser row of the site, whatever its userid.
        String sql="UPDATE currentuser SET combinedDepts=? where siteid=?";
        try{
            db.execSQL(sql, new Object[]{combine, siteId});
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public synchronized HashMap<String, String> getCurrentUserPermDeptsfieldViewer(String siteid, String userid){
        HashMap<String, String> values = new HashMap<>();

        String selectQuery = "SELECT  * FROM currentuser WHERE userid=?" + " AND siteid = ? AND" +
                " permissions ='fieldviewer'";
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            Cursor cursor = db.rawQuery(selectQuery, new String[]{userid, siteid});
            if(cursor.moveToFirst()){
                do{
                    values.put("alldeptaccess",cursor.getString(4));
                    values.put("departments",cursor.getString(5));
                    values.put("alldeptaccessviewer",cursor.getString(6));
                    values.put("departmentsviewer",cursor.getString(7));
                    values.put("combined",cursor.getString(8));
                    values.put("siteAdminDepartments",cursor.getString(9));
                    values.put("alldeptsiteadmin",cursor.getString(10));
                }while(cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return values;
    }


    public synchronized HashMap<String, String> getCurrentUserPermDeptsfielduser(String siteid, String userid){

        HashMap<String, String> values = new HashMap<>();

        String selectQuery = "SELECT  * FROM currentuser WHERE userid=?" + " AND siteid = ? AND " +
                "permissions ='false'";
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            Cursor cursor = db.rawQuery(selectQuery, new String[]{userid, siteid});
            if(cursor.moveToFirst()){
                do{
                    values.put("alldeptaccess",cursor.getString(4));
                    values.put("departments",cursor.getString(5));
                }while(cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return values;
    }


    public synchronized String getSiteperms(String siteid){
        String siteUserid="";
        String selectQuery = "SELECT  * FROM currentuser WHERE " +
                  " siteid = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            Cursor cursor = db.rawQuery(selectQuery, new String[]{siteid});
            if(cursor.moveToFirst()){
                do{
                    // Returns column 2 of the last row for the site, the same column
                    // getcurrentuserPerm exposes as "isissuer". Returns "" when the site has no
                    // row.
                    siteUserid=cursor.getString(2);
                }while(cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return siteUserid;
    }


    public synchronized String getcurrentuserId(){
        String siteUserid=null;
        String selectQuery = "SELECT  * FROM currentuser";
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            Cursor cursor = db.rawQuery(selectQuery, null);
            if(cursor.moveToFirst()){
                do{
                    // Returns column 0 of the last row, or null when currentuser is empty.
                    siteUserid=cursor.getString(0);
                }while(cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return siteUserid;
    }


    public synchronized JSONArray getcurrentuserSiteIds(){
        org.json.JSONArray siteUserids = new org.json.JSONArray();
        String selectQuery = "SELECT  * FROM currentuser";
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            Cursor cursor = db.rawQuery(selectQuery, null);
            if(cursor.moveToFirst()){
                do{
                    // String concatenation turns a null site id into the text "null". A site id is
                    // listed once per row that holds it.
                    siteUserids.put(""+cursor.getString(1));
                }while(cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return siteUserids;
    }

    public synchronized HashMap<String, String> getcurrentuserPerm(String siteid){
        String selectQuery = "SELECT  * FROM currentuser where siteid=?";

        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<String, String> values = new HashMap<>();
        try{
            Cursor cursor = db.rawQuery(selectQuery, new String[]{siteid});
            if(cursor.moveToFirst()){
                do{

                    // With several rows for the site, each key holds the value from the last row.
                    values.put("isissuer",cursor.getString(2));
                    values.put("name",cursor.getString(3));
                    values.put("alldeptaccess",cursor.getString(4));
                    values.put("departments",cursor.getString(5));
                    values.put("alldeptaccessviewer",cursor.getString(6));
                    values.put("departmentsviewer",cursor.getString(7));
                    values.put("combined",cursor.getString(8));
                    values.put("siteAdminDepartments",cursor.getString(9));
                    values.put("alldeptsiteadmin",cursor.getString(10));
                }while(cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return values;
    }




    public String deleteAllPermsCurrentUser() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // The result is always "yes", even when the delete throws.
            db.execSQL("DELETE from currentuser");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }




    public synchronized void insertUsersTableNew(ArrayList<HashMap<String, String>> maplist){
        SQLiteDatabase database = this.getWritableDatabase();
        // All rows are inserted in one transaction through one compiled statement. clearBindings
        // resets the parameters between rows. bindString throws on a null value, which ends the
        // loop at that row.
        database.beginTransaction();
        SQLiteStatement stmtObj = database.compileStatement(
                "INSERT INTO users (userid,siteid,name,permissions,departments,access,viewerdepartments,vieweraccess" +
                ",isuserfielduser) VALUES (?,?,?,?,?,?,?,?,?)");
        try{
            int num = maplist.size();
            for(int i = 0; i < num;i++) {
                HashMap<String, String> values=maplist.get(i);
                stmtObj.bindString(1, values.get("userid"));
                stmtObj.bindString(2, values.get("siteid"));
                stmtObj.bindString(3, values.get("name"));
                stmtObj.bindString(4, values.get("permissions"));
                stmtObj.bindString(5, values.get("departments"));
                stmtObj.bindString(6, values.get("access"));
                stmtObj.bindString(7,values.get("viewerdepartments"));
                stmtObj.bindString(8,values.get("vieweraccess"));
                stmtObj.bindString(9,values.get("isuserfielduser"));
                stmtObj.execute();
                stmtObj.clearBindings();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }



    public synchronized void insertUserstable(HashMap<String, String> queryValues){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("userid", queryValues.get("userid"));
        values.put("siteid", queryValues.get("siteid"));
        // name is trimmed before storing. The other values are stored as given, and null values
        // become NULL columns.
        values.put("name", queryValues.get("name").trim());
        values.put("permissions", queryValues.get("permissions"));
        values.put("departments", queryValues.get("departments"));
        values.put("access", queryValues.get("access"));
        values.put("viewerdepartments",queryValues.get("viewerdepartments"));
        values.put("vieweraccess",queryValues.get("vieweraccess"));
        values.put("isuserfielduser",queryValues.get("isuserfielduser"));
        try {
            db.insert("users", null, values);
        }catch(Exception e){
            e.printStackTrace();
        }
    }



    public synchronized void removeWebDeletedUsers(ArrayList<String> editedList){
        StringBuilder sb = new StringBuilder();
        for (int i=0;i<editedList.size();i++){
            // quotes are doubled so that an id cannot end the SQL string literal
            sb.append("'"+String.valueOf(editedList.get(i)).replace("'", "''")+"',");
        }
        // Drops the trailing comma left by the loop, so "'a','b'," becomes "'a','b'".
        String substring = (""+sb).substring(0, (""+sb).length() - 1);
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every user, on every site, whose id is not in the given list.
        String sql = "DELETE  FROM users where userid  not in("+substring+")";
        try{
            db.execSQL(sql);
            Log.i("editedlist","trueusers");
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Answered by UsersRealm. The lock on this instance only orders the call with the other
     * synchronized methods.
     */
    public synchronized HashMap<String, String> getUsersMap(){
        return new UsersRealm().getUsersMap();
    }

    public synchronized String getUsersname(String userid){
        return new UsersRealm().getUsersname(userid);
    }

    /**
     * Returns true when at least one row matches. Any permissions value containing the digit 6 is
     * excluded, and departments is a substring match, so deptid "4" also matches a departments
     * value containing "14".
     */
    public  synchronized boolean getUsersWithSiteIdDeptIdUserId(String siteid, String deptid, String userid){
        boolean containsForm = false;
        ArrayList<HashMap<String,String>> list = new ArrayList<>();
        String query = "SELECT * FROM users where siteid=?" + " AND userid =? AND permissions NOT LIKE '%6%' AND (access='true' OR departments LIKE ?)";
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            Cursor cursor = db.rawQuery(query, new String[]{siteid, userid, "%"+deptid+"%"});
            if(cursor.moveToFirst()){
                containsForm = true;
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return containsForm;
    }

    public  synchronized int getUsersWithSiteIdDeptIdCOUNT(String siteid, String deptid){
        return new UsersRealm().getUsersWithSiteIdDeptIdCOUNT(siteid, deptid);
    }

    public synchronized String getFieldUserPermOfSite(String siteid, String userid) {
        String perm="";
        // userid is matched as a substring, so "12" also matches "123". The access column (5) of
        // the last matching row is returned, or "" when none match.
        String query = "SELECT * FROM users where siteid=?"+" AND permissions NOT LIKE '%6%' AND (userid LIKE ? )";
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            Cursor cursor = db.rawQuery(query, new String[]{siteid, "%"+userid+"%"});
            if(cursor.moveToFirst()){
                do{
                    perm=cursor.getString(5);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return  perm;
    }

    public synchronized ArrayList<HashMap<String,String>> getUsersWithSiteId(String siteid){
       return new UsersRealm().getUsersWithSiteId(siteid);
    }

    public synchronized ArrayList<HashMap<String,String>> getUsersWithSiteIdDeptId(String siteid, String deptid){
        return new UsersRealm().getUsersWithSiteIdDeptId(siteid, deptid);
    }

    public  synchronized Set<String> getUsersCount(String sessionuserid){
        HashMap<String, String> values = new HashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Set<String> usersname = new HashSet<>();

        try{
            // Only users whose permissions value is exactly '4' are collected, excluding the
            // session user. A null sessionuserid throws inside the try, so the set built so far is
            // returned.
            Cursor cursor = db.rawQuery("SELECT * FROM users where permissions='4'", null);
            if(cursor.moveToFirst()){
                do{
                    if (!sessionuserid.equals(cursor.getString(0))){
                        usersname.add(cursor.getString(0));
                        Log.i("uniqueusersnames",""+cursor.getString(0));
                    }
                }while(cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return usersname;
    }

    public  synchronized Set<String> getUsersForRepeat(JSONArray siteids,JSONArray deptids,String currentuserid){
        Set<String> useraccess = new HashSet<>();
        Set<String> usersname = new HashSet<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String conQ="";
        ArrayList<String> deptArgs = new ArrayList<>();
        for (int i=0;i<deptids.length();i++){
            try {
                // The pattern and its " OR departments LIKE ?" clause are added together after
                // getString succeeds. An element that cannot be read therefore adds neither, and
                // the placeholders stay in step with the arguments.
                deptArgs.add("%"+deptids.getString(i)+"%");
                conQ=conQ+" OR departments LIKE ?";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (int j=0;j<siteids.length();j++){
            try {
                ArrayList<String> args = new ArrayList<>();
                args.add(siteids.getString(j));
                args.addAll(deptArgs);
                // The same department clause and patterns are reused for every site. The site id
                // is bound first because its placeholder comes before the LIKE placeholders. One
                // query runs per site, and the set drops a user id found under more than one site.
                Cursor cursor = db.rawQuery("SELECT * FROM users where siteid=?" + " AND permissions NOT LIKE '%6%' AND (access='true'"+conQ+")", args.toArray(new String[0]));
                if(cursor.moveToFirst()){
                    do{
                        if (!(currentuserid.equals(cursor.getString(0)))) {
                            usersname.add(cursor.getString(0));
                        }
                    }while(cursor.moveToNext());
                }
                cursor.close();
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
        return usersname;
    }

    /**
     * Returns the user ids other than currentuserid. A failed query leaves the set empty.
     */
    public  synchronized Set<String> getUsersCountDeptid(String siteid, JSONArray deptidjarray, String currentuserid){
        Set<String> usersname = new HashSet<>();
        Set<String> users = new HashSet<>();
        String conQ="";
        ArrayList<String> args = new ArrayList<>();
        args.add(siteid);
        for (int i=0;i<deptidjarray.length();i++){
            try {
                args.add("%"+deptidjarray.getString(i)+"%");
                conQ=conQ+" OR departments LIKE ?";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String query = "SELECT * FROM users where siteid=?" + " AND permissions NOT LIKE '%6%' AND (access='true' "+conQ+")";
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            Cursor cursor = db.rawQuery(query, args.toArray(new String[0]));
            if(cursor.moveToFirst()){
                do{
                    if(!currentuserid.equals(cursor.getString(0))) {
                        users.add(cursor.getString(0));
                        usersname.add(cursor.getString(2));
                    }
                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }

        return  users;
    }


    /**
     * The result starts with currenttededitfeed when it has entries, otherwise with the values of
     * alreadyselectedusers. The UsersRealm matches are then appended after them.
     */
    public  synchronized ArrayList<Peoplemodel> getFilteredusers(Set<String> siteidsarray,Set<String> deptidsarray, String currentuserid,
                                                                 Set<String> alreadyselecteduserid, HashMap<String,Peoplemodel> alreadyselectedusers,ArrayList<Peoplemodel> currenttededitfeed) {
        ArrayList<Peoplemodel> filteredpeopledata = new ArrayList<>();
        ArrayList<String> viewerpeopleusersids = new ArrayList<>();
        ArrayList<String> fieldpeopleusersids = new ArrayList<>();
        String conQ="";
        if (currenttededitfeed !=null){
            if (currenttededitfeed.size()>0){
                filteredpeopledata.addAll(currenttededitfeed);
            }else {
                for(Peoplemodel value: alreadyselectedusers.values()) {
                    filteredpeopledata.add(value);
                }
            }
        }
        else {
            for(Peoplemodel values: alreadyselectedusers.values()) {
                filteredpeopledata.add(values);
            }
        }

        StringBuilder sbWhom = new StringBuilder();
        StringBuilder sb = new StringBuilder();
        if (alreadyselecteduserid !=null){
            if (alreadyselecteduserid.size()>0){
                Iterator<String> iterator = alreadyselecteduserid.iterator();
                while (iterator.hasNext()){
                    sb.append("'"+iterator.next()+"',");
                }
                sb = new StringBuilder(sb.toString().substring(0, sb.toString().length()-1));
            }
        }

        Iterator<String> itr2 = siteidsarray.iterator();
        while(itr2.hasNext()) {
            sbWhom.append("'"+itr2.next()+"',");
        }
        sbWhom = new StringBuilder(sbWhom.toString().substring(0, sbWhom.toString().length()-1));
        try {
            Iterator<String> dept = deptidsarray.iterator();
            while (dept.hasNext()){
                try {
                    conQ=conQ+"OR departments LIKE '%"+dept.next()+"%'";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            filteredpeopledata.addAll(new UsersRealm().getFilteredusers(siteidsarray,deptidsarray,alreadyselecteduserid,currentuserid));
        }catch(Exception e){
            e.printStackTrace();
        }
        return  filteredpeopledata;
    }


    public  synchronized ArrayList<Peoplemodel> getusersAddparticipants(String currentuserid,
                                                                        Set<String> alreadyselecteduserid, HashMap<String,Peoplemodel> alreadyselectedusers) {
        ArrayList<Peoplemodel> filteredpeopledata = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        if (alreadyselecteduserid !=null){
            if (alreadyselecteduserid.size()>0){
                Iterator<String> iterator = alreadyselecteduserid.iterator();
                while (iterator.hasNext()){
                    sb.append("'"+iterator.next()+"',");
                }
                sb = new StringBuilder(sb.toString().substring(0, sb.toString().length()-1));

            }
        }

        return  new UsersRealm().getusersAddparticipants(currentuserid,alreadyselecteduserid,alreadyselectedusers);
    }



    public synchronized Peoplemodel getUserSites(String userids){
        Peoplemodel allpeopledata = new Peoplemodel();
        Peoplemodel filteredpeopledata = new Peoplemodel();
        return new UsersRealm().getUserSites(userids);

    }

    public  synchronized ArrayList<Peoplemodel> getAllUserSites(JSONArray userids){
        ArrayList<Peoplemodel> allpeopledata = new ArrayList<>();
        return new UsersRealm().getAllUserSites(userids);
    }


    public  synchronized ArrayList<Peoplemodel> getAllusersmodelbyid(Set<String> userids){
        ArrayList<Peoplemodel> allpeopledata = new ArrayList<>();
        return new UsersRealm().getAllusersmodel(userids);
    }

    public  synchronized ArrayList<Peoplemodel> getAllusersforUsersfragment(String currentuserid){

        return new UsersRealm().getAllusersforUsersfragment(currentuserid);
    }

    public  synchronized HashMap<String,String> getAllusersforUserspage(String currentuserid){
        HashMap<String,String> allpeopledata = new HashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();

        try{
            Cursor cursor = db.rawQuery("SELECT * FROM users where permissions NOT LIKE '%6%' ", null);
            if(cursor.moveToFirst()){
                do{
                    Peoplemodel filteredpeopledata = new Peoplemodel();
                    if(!currentuserid.equals(cursor.getString(0))) {
                        // The map is keyed by name (column 2) and maps to user id. Two users with
                        // the same name keep only the id read last.
                        allpeopledata.put(cursor.getString(2),cursor.getString(0));}
                }while(cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return allpeopledata;
    }

    public synchronized HashMap<String,String> getUsersAssignpage(String siteid, JSONArray deptarray,
                                 String currentuserid){
        HashMap<String, String> values = new HashMap<>();
        String conQ="";
        ArrayList<String> args = new ArrayList<>();
        args.add(siteid);
        for (int i=0;i<deptarray.length();i++){
            try {
                args.add("%"+deptarray.getString(i)+"%");
                conQ=conQ+" OR departments LIKE ?";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String query = "SELECT * FROM users where siteid=?" + " AND permissions NOT LIKE '%6%' AND (access='true'"+conQ+")";
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            Cursor cursor = db.rawQuery(query, args.toArray(new String[0]));
            if(cursor.moveToFirst()){
                do{
                    if (!currentuserid.equals(cursor.getString(0))){
                        // Keyed by name, so users sharing a name collapse to the last id read. An
                        // empty deptarray leaves only the access='true' condition.
                        values.put(cursor.getString(2),cursor.getString(0));}
                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return  values;
    }



    public String deleteAllUsers() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // The result is always "yes", even when the delete throws.
            db.execSQL("DELETE from users");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }



    public  synchronized String getscheduleDetails(String shcid){
        // Returns "0" when no schedule row matches, otherwise column 1 of the last matching row.
        String details="0";
        String query = "SELECT * FROM schedulestable where scheduleid = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            Cursor cursor = db.rawQuery(query, new String[]{shcid});
            if(cursor.moveToFirst()){
                do{
                    details=cursor.getString(1);
                }while(cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return  details;
    }


    public synchronized JSONObject getscheduleDeptid(String siteid,String shcid){
        JSONObject deptid=new JSONObject();
        String query = "SELECT * FROM schedulestable where siteid=? AND scheduleid = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            Cursor cursor = db.rawQuery(query, new String[]{siteid, shcid});
            if(cursor.moveToFirst()){
                do{
                    // Column 5 is parsed as JSON. If several rows match, the last one parsed wins.
                    // A parse failure is caught, so the object from an earlier row, or an empty
                    // one, is returned.
                    deptid=new JSONObject(cursor.getString(5));
                }while(cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return  deptid;
    }







	/**
	 * Returns the scheduleobj JSON of the last row with this scheduleid. If there is no row, or
	 * the stored text fails to parse, it returns an empty JSONObject.
	 */
	public synchronized JSONObject getscheduleDetailsInfo(String schedulid) {
		

		JSONObject oneobjAry=new JSONObject();

		String selectQuery = "SELECT * FROM schedulestable where scheduleid = ?";
		SQLiteDatabase database = this.getReadableDatabase();
		try {
		Cursor cursor = database.rawQuery(selectQuery, new String[] { schedulid });
		
		if (cursor.moveToFirst()) {
			do {

				// Index 5 is scheduleobj, the sixth column in the insert order below. Every reader
				// here that uses SELECT * depends on that column order.
				oneobjAry= new JSONObject(cursor.getString(5));

			} while (cursor.moveToNext());
			
		}
		cursor.close();
	}catch (Exception e) {
		e.printStackTrace();
	}
	return oneobjAry;
	}
	
	/**
	 * Bulk insert of server schedules. One compiled statement is reused inside one transaction, so
	 * each row is not committed separately.
	 */
	public synchronized void insertschedulestablenew(JSONArray schedules ){
		
	SQLiteDatabase db = this.getWritableDatabase();

		db.beginTransaction();
		SQLiteStatement stmt = db
				.compileStatement("INSERT INTO schedulestable (scheduleid,scheduletype,department,siteid,reportTypeId,scheduleobj,locations) VALUES (?,?,?,?,?,?,?)");

		try {
			int schalen = schedules.length();
			for (int k = 0; k < schalen; k++) {
				JSONObject obj = schedules.optJSONObject(k);
				// locs stays "" for an empty locations array. Otherwise it holds the array's JSON
				// text, such as ["a","b"], which getschedulesForlocFiltered matches with LIKE.
				String locs="";
				// If the object has no locations or departments array, optJSONArray returns null.
				// The exception then ends the loop, and the rows already executed remain inside
				// the transaction.
				if( obj.optJSONArray("locations").length()>0){
					
					locs=locs+obj.optJSONArray("locations");
				}
					// optString returns "" for a missing key. The "" + prefix makes sure
					// bindString always receives a String.
					stmt.bindString(1, "" + obj.optString("_id"));
					stmt.bindString(2, "" + obj.optString("scheduleType"));
					
					// Only the first department is stored. On an empty array opt(0) gives null, so
					// the column holds the text "null".
					stmt.bindString(3, "" + obj.optJSONArray("departments").opt(0));
					stmt.bindString(4, "" + obj.optString("siteId"));
					stmt.bindString(5, "" + obj.optString("reportTypeId"));
					// The whole schedule object is stored as text, and the readers rebuild their
					// JSON from this column.
					stmt.bindString(6, "" + obj);
					stmt.bindString(7, "" +locs );
					stmt.execute();
					// Clears the bindings so that no value carries over to the next object.
					stmt.clearBindings();
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// endTransaction commits only when setTransactionSuccessful was called first. This call is
		// also reached after the catch.
		db.setTransactionSuccessful();
		db.endTransaction();
		
		 
	 }
	/**
	 * Single-row insert from a map. A missing key puts a null into that column.
	 */
	public synchronized void insertschedulestable(HashMap<String, String> queryValues) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("scheduleid", queryValues.get("scheduleid"));
		values.put("scheduletype", queryValues.get("scheduletype"));
		values.put("department", queryValues.get("department"));
		values.put("siteid", queryValues.get("siteid"));
		values.put("reportTypeId", queryValues.get("reportTypeId"));
		values.put("scheduleobj", queryValues.get("scheduleobj"));
		values.put("locations", queryValues.get("locations"));
		try {
			// SQLiteDatabase.insert reports most SQL errors by returning -1 rather than throwing.
			database.insert("schedulestable", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public synchronized JSONArray getschedulesForlocFiltered(String siteid,String locationid) {
		
		JSONArray mainAry=new JSONArray();

		// Substring match on the stored locations JSON text. For example, locationid "12" also
		// matches a row holding ["123"]. Any % or _ in locationid acts as a LIKE wildcard.
		String selectQuery = "SELECT * FROM schedulestable where siteid=?"+" AND locations LIKE ?";
		SQLiteDatabase database = this.getReadableDatabase();
		try {
		Cursor cursor = database.rawQuery(selectQuery, new String[] { siteid, "%" + locationid + "%" });
		
		if (cursor.moveToFirst()) {
			do {

				JSONObject oneobjAry=new JSONObject(cursor.getString(5));
				mainAry.put(oneobjAry);

			} while (cursor.moveToNext());
			
		}
		cursor.close();
	}catch (Exception e) {
		e.printStackTrace();
	}
	return mainAry;
	}

	public synchronized JSONArray getAdhocschedulesJsonAry(String siteid ) {
		
		JSONArray mainAry=new JSONArray();

		// scheduletype is stored as text, so it is compared with the string '3'.
		String selectQuery = "SELECT * FROM schedulestable where siteid=?"+" AND scheduletype = '3'";
		SQLiteDatabase database = this.getReadableDatabase();
		try {
		Cursor cursor = database.rawQuery(selectQuery, new String[] { siteid });
		
		if (cursor.moveToFirst()) {
			do {

				JSONObject oneobjAry=new JSONObject(cursor.getString(5));
				mainAry.put(oneobjAry);

			} while (cursor.moveToNext());
			
		}
		cursor.close();
	}catch (Exception e) {
		e.printStackTrace();
	}
	return mainAry;
	}
	
	
	
	public synchronized JSONArray getschedulesJsonAry(String siteid ) {
		
		JSONArray mainAry=new JSONArray();

		String selectQuery = "SELECT * FROM schedulestable where siteid=?";
		SQLiteDatabase database = this.getReadableDatabase();
		try {
		Cursor cursor = database.rawQuery(selectQuery, new String[] { siteid });
		
		if (cursor.moveToFirst()) {
			do {

				JSONObject oneobjAry=new JSONObject(cursor.getString(5));
				mainAry.put(oneobjAry);

			} while (cursor.moveToNext());
			
		}
		cursor.close();
	}catch (Exception e) {
		e.printStackTrace();
	}
	return mainAry;
	}
	
	public synchronized JSONArray getschedulesJsonArynew(String siteid ,long currenttime) {
		
		JSONArray mainAry=new JSONArray();

		// A row is live at currenttime when it was created at or before that time, and it is
		// either not deleted ('false' as text) or deleted at or after that time. currenttime is
		// bound as a string.
		String selectQuery = "SELECT * FROM schedulestable where siteid=?" + " AND ? >=  createdontimeinms AND (isdeleted='false' OR deletedoninms >=?)";
		SQLiteDatabase database = this.getReadableDatabase();
		try {
		Cursor cursor = database.rawQuery(selectQuery, new String[] { siteid, "" + currenttime, "" + currenttime });
		
		if (cursor.moveToFirst()) {
			do {

				JSONObject oneobjAry=new JSONObject(cursor.getString(5));
				mainAry.put(oneobjAry);

			} while (cursor.moveToNext());
			
		}
		cursor.close();
	}catch (Exception e) {
		e.printStackTrace();
	}
	return mainAry;
	}
	
	/**
	 * Returns null when no row matches. If there are several rows, the last one wins. The
	 * locations column is not copied.
	 */
	public synchronized HashMap<String, String> getschedulebyId(String scheduleid) {

		HashMap<String, String> scheduleMap=null;

		String selectQuery = "SELECT * FROM schedulestable where scheduleid=?";
		SQLiteDatabase database = this.getReadableDatabase();
		try {
			Cursor cursor = database.rawQuery(selectQuery, new String[] { scheduleid });
			if (cursor.moveToFirst()) {
				do {
					scheduleMap = new HashMap<String, String>();
					scheduleMap.put("scheduleid", cursor.getString(0));
					scheduleMap.put("scheduletype", cursor.getString(1));
					scheduleMap.put("department", cursor.getString(2));
					scheduleMap.put("siteid",cursor.getString(3));
					scheduleMap.put("reportTypeId", cursor.getString(4));
					scheduleMap.put("scheduleobj", cursor.getString(5));

				} while (cursor.moveToNext());
			
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return scheduleMap;
	}
	
	
	
	/**
	 * Always returns "yes", whatever the outcome of the delete.
	 */
	public String deleteAllScheduletable() {
		String reply = "yes";
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL("DELETE from schedulestable");
		} catch (Exception e) {

			e.printStackTrace();
		}
		return reply;
	}
	
	
	public synchronized void insertSite(HashMap<String, String> queryValues) {
		SQLiteDatabase database = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put("siteid", queryValues.get("siteid"));
		values.put("name", queryValues.get("name"));
		values.put("enableBeat", queryValues.get("enableBeat"));
		values.put("enableGps", queryValues.get("enableGps"));
		values.put("enableSms", queryValues.get("enableSms"));

		try {
			database.insert("sites", null, values);
		} catch (Exception e) {
			Log.i("dataexceptions", "insertsite");
			e.printStackTrace();
		}
	}

	
	/**
	 * Same bulk pattern as insertschedulestablenew. The server's _id becomes siteid and refCode
	 * becomes siterefid.
	 */
	public synchronized void insertSitenew(JSONArray sites) {
		

		SQLiteDatabase db = this.getWritableDatabase();

		db.beginTransaction();
		SQLiteStatement stmt = db
				.compileStatement("INSERT INTO sites (siteid,name,enableBeat,enableGps,enableSms,location,siterefid) VALUES (?,?,?,?,?,?,?)");

		try {
			int sitelen = sites.length();
			for (int k = 0; k < sitelen; k++) {
				JSONObject obj = sites.optJSONObject(k);

					stmt.bindString(1, "" + obj.optString("_id"));
					stmt.bindString(2, "" + obj.optString("name"));
					stmt.bindString(3, "" + obj.optString("enableBeat"));
					stmt.bindString(4, "" + obj.optString("enableGps"));
					stmt.bindString(5, "" + obj.optString("enableSms"));
					stmt.bindString(6, "" + obj.optString("location"));
					stmt.bindString(7, "" + obj.optString("refCode"));
					stmt.execute();
					stmt.clearBindings();
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		
		 
	 }
	
	public synchronized void removeWebDeletedSites(ArrayList<String> sitelist){
		 
		StringBuilder result = new StringBuilder();
		// Builds one placeholder per id. For example, 3 ids give "?,?,?" after the trailing comma
		// is removed.
		for (int i = 0; i < sitelist.size(); i++) {
			result.append("?,");
		
		}
	
		String finalStr = ("" + result).substring(0, ("" + result).length() - 1);
		
		SQLiteDatabase db=this.getWritableDatabase();
		// Keeps only the sites whose siteid is in sitelist and deletes every other row.
		String sites = "DELETE  FROM sites where siteid  not in("+ finalStr + ")";
		try {
			db.execSQL(sites, sitelist.toArray());
			Log.i("editedlist", "truesites");
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }
	/**
	 * Returns a SQL fragment of LIKE conditions on a sitelist column, joined with OR, for the
	 * caller to embed in a WHERE clause. The site ids are inserted into the text directly, not
	 * bound.
	 */
	public synchronized String getSitesGalleryfilterForGroups(){

		StringBuilder result = new StringBuilder();
		SQLiteDatabase database = this.getReadableDatabase();
		try {
			// Only sites where the current user holds one of the four listed permissions are
			// included. GROUP BY makes each siteid appear once.
			Cursor cursor = database
					.rawQuery("SELECT t1.siteid, sites.name from (  SELECT siteid FROM 'currentuser' where permissions in ('siteadmin','siteadminfielduser','viewer','fieldviewer') group by siteid ) t1  LEFT JOIN sites ON sites.siteid = t1.siteid",
							null);
			if (cursor.moveToFirst()) {
				result.append(("sitelist like '%" + cursor.getString(0) + "%' "));

			}
			if (cursor.moveToFirst()) {
				do {
					result.append(("or sitelist like '%" + cursor.getString(0) + "%' "));
				} while (cursor.moveToNext());

			}
			cursor.close();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return ""+result;
	}

	/**
	 * Maps site name to siteid. Because of the LEFT JOIN, a permitted site that is missing from
	 * sites gets a null name key. Sites that share a name overwrite each other.
	 */
	public synchronized HashMap<String, String>  getSitesGalleryfilter() {

		HashMap<String, String> sitesMap = new HashMap<String, String>();
		String siteIDs=""+ getcurrentuserSiteIds();
		SQLiteDatabase database = this.getReadableDatabase();
		try {
			Cursor cursor = database
					.rawQuery("SELECT t1.siteid, sites.name from (  SELECT siteid FROM 'currentuser' where permissions in ('siteadmin','siteadminfielduser','viewer','fieldviewer') group by siteid ) t1  LEFT JOIN sites ON sites.siteid = t1.siteid",
							null);
			 if (cursor.moveToFirst()) {
				do {

					sitesMap.put(cursor.getString(1), cursor.getString(0));
				} while (cursor.moveToNext());

			}
			cursor.close();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return sitesMap;
	}
	
	
	
	/**
	 * Maps name to siteid over all sites. HashMap does not keep the ORDER BY order.
	 */
	public synchronized  HashMap<String, String> getSitesAssignpage() {

		HashMap<String, String> sitesMap = new HashMap<String, String>();
		String siteIDs="";
		 siteIDs=""+ getcurrentuserSiteIds();
		SQLiteDatabase database = this.getReadableDatabase();
		try {
			
			Cursor cursor = database.rawQuery("SELECT * FROM sites ORDER BY name ASC", null);
			if (cursor.moveToFirst()) {
				do {

					sitesMap.put(cursor.getString(1), cursor.getString(0));
				} while (cursor.moveToNext());

			}
			cursor.close();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return sitesMap;
	}
	
	
	
	/**
	 * Reverse of getSitesAssignpage: maps siteid to name. Ordering is not kept.
	 */
	public synchronized HashMap<String, String> getSitesMap() {

		HashMap<String, String> sitesMap = new HashMap<String, String>();
		SQLiteDatabase database = this.getReadableDatabase();
		try {
			
			Cursor cursor = database.rawQuery("SELECT * FROM sites ORDER BY name ASC", null);
			if (cursor.moveToFirst()) {
				do {

					sitesMap.put(cursor.getString(0), cursor.getString(1));
				} while (cursor.moveToNext());

			}
			cursor.close();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return sitesMap;
	}
	
	
	
	/**
	 * Keyed by siteid. Each value holds the first five columns.
	 */
	public synchronized HashMap<String,HashMap<String,String>> getSitesHashmap() {
		ArrayList<String> idsList = new ArrayList<String>();

		HashMap<String,HashMap<String,String>> sitesMap = new HashMap<String,HashMap<String,String>>();
		SQLiteDatabase database = this.getReadableDatabase();
		try {
			
			Cursor cursor = database.rawQuery("SELECT * FROM sites ORDER BY name ASC", null);
			if (cursor.moveToFirst()) {
				do {
					HashMap<String,String> siteinfoMap= new HashMap<String,String>();
					siteinfoMap.put("siteid", cursor.getString(0));
					siteinfoMap.put("name", cursor.getString(1));
					siteinfoMap.put("enableBeat", cursor.getString(2));
					siteinfoMap.put("enableGps", cursor.getString(3));
					siteinfoMap.put("enableSms", cursor.getString(4));
					sitesMap.put(cursor.getString(0),siteinfoMap);

				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (Exception e) {
			
			Log.i("hashmaplength", "exception");

			e.printStackTrace();
		}

		return sitesMap;
	}
	
	/**
	 * The list keeps the name order that the query returns.
	 */
	public synchronized ArrayList<HashMap<String, String>> getSites() {
		ArrayList<HashMap<String, String>> sitesList = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase database = this.getReadableDatabase();
		try {
			Cursor cursor = database.rawQuery("SELECT * FROM sites ORDER BY name ASC", null);
			if (cursor.moveToFirst()) {
				do {
					HashMap<String, String> sitesMap = new HashMap<String, String>();
					sitesMap.put("siteid", cursor.getString(0));
					sitesMap.put("name", cursor.getString(1));
					sitesMap.put("enableBeat", cursor.getString(2));
					sitesMap.put("enableGps", cursor.getString(3));
					sitesMap.put("enableSms", cursor.getString(4));
					sitesList.add(sitesMap);

				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	
		return  sitesList;
	}

	/**
	 * Returns an empty map, not null, when the site is missing. Columns 5 and 6 are location and
	 * siterefid, in the insert order used by insertSitenew.
	 */
	public HashMap<String, String> getSitebyId(String siteid) {
		HashMap<String, String> sitesMap = null;
		String selectQuery = "SELECT * from sites where siteid=?";

		SQLiteDatabase database = this.getReadableDatabase();
		sitesMap = new HashMap<String, String>();
		try {
			Cursor cursor = database.rawQuery(selectQuery, new String[] { siteid });
			if (cursor.moveToFirst()) {
				do {

					sitesMap.put("siteid", cursor.getString(0));
					sitesMap.put("name", cursor.getString(1));
					sitesMap.put("enableBeat", cursor.getString(2));
					sitesMap.put("enableGps", cursor.getString(3));
					sitesMap.put("enableSms", cursor.getString(4));
					sitesMap.put("location", cursor.getString(5));
					sitesMap.put("refcode", cursor.getString(6));

				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();

		}
		return sitesMap;
	}

	public String deleteAllSites() {
		String reply = "yes";
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL("DELETE from sites");
		} catch (Exception e) {

			e.printStackTrace();
		}
		return reply;
	}
	/* IssueNotifications */

	public synchronized void insertIssueNotification(String issueId, String notificationId) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("notificationId", notificationId);
		values.put("issueId", issueId);

		try {
			database.insert("issueNotfications", null, values);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Each map carries only the notificationId key.
	 */
	public synchronized ArrayList<HashMap<String, String>> getAllIssueNotifyIds() {
		ArrayList<HashMap<String, String>> notifiesList = new ArrayList<HashMap<String, String>>();// 0
																									// notificationId
		SQLiteDatabase database = this.getReadableDatabase();
		try {
			Cursor cursor = database.rawQuery(
					"SELECT notificationId FROM issueNotfications", null);
			if (cursor.moveToFirst()) {
				do {
					HashMap<String, String> notifyMap = new HashMap<String, String>();
					notifyMap.put("notificationId", cursor.getString(0));
					notifiesList.add(notifyMap);

				} while (cursor.moveToNext());

			}
			cursor.close();
		} catch (Exception e) {

			e.printStackTrace();
		}
		return notifiesList;
	}

	public String deleteIssueNotification(String notificationId) {
		String reply = "yes";
		SQLiteDatabase db = this.getWritableDatabase();
		String rec = "DELETE from issueNotfications where notificationId=?";
		try {

			db.execSQL(rec, new Object[] { notificationId });
		} catch (Exception e) {

			e.printStackTrace();
		}
		return reply;
	}

	/**
	 * Returns the first matching notificationId, or null if there is none.
	 */
	public String getIssueNotificationid(String issueId) {
		String notificationId = null;
		String selectQuery = "SELECT notificationId from issueNotfications  where issueId=?";

		SQLiteDatabase database = this.getReadableDatabase();
		try {
			Cursor cursor = database.rawQuery(selectQuery, new String[] { issueId });

			if (cursor.moveToFirst()) {
				notificationId = cursor.getString(0);

			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notificationId;
	}

	public String deleteAllIssueNotifications() {
		String reply = "yes";
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL("DELETE from issueNotfications");
		} catch (Exception e) {

			e.printStackTrace();
		}
		return reply;
	}

	
	/**
	 * A null code returns null without querying. Only the first match is used.
	 */
	public String getLocId(String code) {
		String locid = null;
		if (code != null) {
			Log.i("loccod", code);
			String selectQuery = "SELECT locid from locations  where loccode=?";
			SQLiteDatabase database = this.getReadableDatabase();
			try {
				Cursor cursor = database.rawQuery(selectQuery, new String[] { code });

				if (cursor.moveToFirst()) {
					locid = cursor.getString(0);

				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return locid;
	}

	/**
	 * Same as getLocId, but limited to one site, so the same loccode in another site is not
	 * returned.
	 */
	public String getLocIdNew(String code,String siteid) {
		String locid = null;
		if (code != null) {
			Log.i("loccod", code);
			String selectQuery = "SELECT locid from locations  where loccode=? AND siteid =?";
			SQLiteDatabase database = this.getReadableDatabase();
			try {
				Cursor cursor = database.rawQuery(selectQuery, new String[] { code, siteid });

				if (cursor.moveToFirst()) {
					locid = cursor.getString(0);

				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return locid;
	}

	/**
	 * Writes to the schedules table, which is separate from schedulestable.
	 */
	public synchronized void insertSchedule(Schedule slot) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", slot.getScheduleId());
		values.put("slotId", slot.getSlotId());
		values.put("notifyId", slot.getNotifyId());
		try {
			database.insert("schedules", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void insertAttendanceNotification(String scheduleId, String notificationId) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", scheduleId);
		values.put("notifyId", notificationId);
		try {
			database.insert("attendancenotification", null, values);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public synchronized ArrayList<HashMap<String, String>> getAllAttendanceNotifyIds() {
		ArrayList<HashMap<String, String>> notifiesList = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase database = this.getReadableDatabase();
		try {
			Cursor cursor = database.rawQuery(
					"SELECT notifyId FROM attendancenotification", null);
			if (cursor.moveToFirst()) {
				do {
					HashMap<String, String> notifyMap = new HashMap<String, String>();
					notifyMap.put("notifyId", cursor.getString(0));
					notifiesList.add(notifyMap);

				} while (cursor.moveToNext());

			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notifiesList;
	}
	
	
	public synchronized ArrayList<HashMap<String, String>> getAllNotifyIdsSchedules() {
		ArrayList<HashMap<String, String>> notifiesList = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase database = this.getReadableDatabase();
		try {
			Cursor cursor = database.rawQuery(
					"SELECT notifyId FROM schedules", null);
			if (cursor.moveToFirst()) {
				do {
					HashMap<String, String> notifyMap = new HashMap<String, String>();
					notifyMap.put("notifyId", cursor.getString(0));
					notifiesList.add(notifyMap);

				} while (cursor.moveToNext());

			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notifiesList;
	}

	public String deleteAllSchedules() {
		String reply = "yes";
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL("DELETE from schedules");
		} catch (Exception e) {

			e.printStackTrace();
		}
		return reply;
	}

	public String deleteAllAttendanceNotification() {
		String reply = "yes";
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL("DELETE from attendancenotification");
		} catch (Exception e) {

			e.printStackTrace();
		}
		return reply;
	}

	
	 /**
	  * The map keys differ from the column names: "shiftid" becomes shiftId, "locid" becomes locId
	  * and "type" becomes logType.
	  */
	 public synchronized void insertShiftRecord(HashMap<String, String> queryValues){
		 SQLiteDatabase database = this.getWritableDatabase();
		 
		 
		 ContentValues values = new ContentValues();
		 values.put("uid", queryValues.get("uid"));
		 values.put("shiftId", queryValues.get("shiftid"));
		 values.put("locId", queryValues.get("locid"));
		 values.put("time", queryValues.get("time"));
		 values.put("lat", queryValues.get("lat"));
		 values.put("lng", queryValues.get("lng"));
		 values.put("lac", queryValues.get("lac"));
		 values.put("cid", queryValues.get("cid"));
		 values.put("mcc", queryValues.get("mcc"));
		 values.put("mnc", queryValues.get("mnc"));
		 values.put("logType", queryValues.get("type"));
		 values.put("txnid", queryValues.get("txnid"));
		 
		 try {
		 database.insert("shiftRecord", null, values);
		 } catch(Exception e) {
		 e.printStackTrace();
		 }
		 }


    /**
     * SQLite helper for shift records, issue notifications, issue read markers, locations and
     * departments. Readers return column values as strings in maps keyed by name. Exceptions are
     * printed and not rethrown, so a failed read returns whatever was collected before the failure.
     */

    /**
     * Values are read by position, so the map keys depend on shiftRecord keeping this column
     * order. No rows gives an empty list.
     */
    public synchronized ArrayList<HashMap<String, String>> getShiftData() {
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT * FROM shiftRecord";
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("uid", cursor.getString(0));
                    map.put("shiftId", cursor.getString(1));
                    map.put("locId", cursor.getString(2));
                    map.put("time", cursor.getString(3));
                    map.put("lat", cursor.getString(4));
                    map.put("lng", cursor.getString(5));
                    map.put("lac", cursor.getString(6));
                    map.put("cid", cursor.getString(7));
                    map.put("mcc", cursor.getString(8));
                    map.put("mnc", cursor.getString(9));
                    map.put("type", cursor.getString(10));
                    map.put("txnid", cursor.getString(11));
                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return wordList;
    }

    public String deleteshiftRecord(String uid) {

        SQLiteDatabase database = this.getWritableDatabase();
        String deleteQuery = "DELETE from shiftRecord  where uid=?";
        try {
            database.execSQL(deleteQuery, new Object[]{uid});

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns "yes" even when execSQL failed, because the exception is only printed.
        return "yes";
    }

    public String deleteAllShiftRecords() {

        SQLiteDatabase database = this.getWritableDatabase();
        String deleteQuery = "DELETE from shiftRecord";

        try {
            database.execSQL(deleteQuery);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    // Insert IssueNotify
    public synchronized void insertIssueNotify(HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("issueid", queryValues.get("issueid"));
        values.put("msg", queryValues.get("msg"));
        try {
            database.insert("issueNotify", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // get IssueNotify messages by issue id
    public synchronized ArrayList<HashMap<String, String>> getIssueNotifyById(String issueid) {
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase database = this.getReadableDatabase();

        String[] columns = {"msg"};

        String selection = "issueid = ?";
        String[] selectionArgs = {issueid};
        try {
            Cursor cursor = database.query("issueNotify", columns, selection, selectionArgs,
                    null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put("msg", cursor.getString(0));

                    wordList.add(map);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }

    public String deleteIssueNotify(String issueid) {

        SQLiteDatabase database = this.getWritableDatabase();
        String deleteQuery = "DELETE from issueNotify where issueid=?";
        try {
            database.execSQL(deleteQuery, new Object[]{issueid});


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closes the helper's database. The next getReadableDatabase or getWritableDatabase call
        // on this helper opens it again.
        database.close();
        return "yes";
    }

// ========================= issueRead Start =====================================
    // Insert IssueRead
    public synchronized void insertIssueRead(HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uid", queryValues.get("uid"));
        values.put("issueid", queryValues.get("issueid"));
        values.put("txnid", queryValues.get("txnid"));

        try {
            database.insert("issueRead", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // get IssueRead
    public synchronized ArrayList<HashMap<String, String>> getIssueRead() {
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT * FROM issueRead";
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("uid", cursor.getString(0));
                    map.put("issueid", cursor.getString(1));
                    map.put("txnid", cursor.getString(2));

                    wordList.add(map);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();

        }

        return wordList;
    }

    public String deleteIssueRead(String uid) {

        SQLiteDatabase database = this.getWritableDatabase();
        String deleteQuery = "DELETE from issueRead where uid=?";
        try {
            database.execSQL(deleteQuery, new Object[]{uid});

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "yes";
    }

    // get IssueRead by issue id
    public synchronized ArrayList<HashMap<String, String>> getIssueReadById(String issueid) {
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase database = this.getWritableDatabase();
        String[] columns = {"issueid"};

        String selection = "issueid = ?";
        String[] selectionArgs = {issueid};
        try {
            Cursor cursor = database.query("issueRead", columns, selection, selectionArgs,
                    null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("issueid", cursor.getString(0));

                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();

        }

        return wordList;
    }

// =================================== Issue Read Ends========================================

    // ==================================== Locations ==================================

    public synchronized void insertLocation(HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("locid", queryValues.get("locid"));
        values.put("locname", queryValues.get("locname"));
        values.put("loccode", queryValues.get("loccode"));
        values.put("cordinates", queryValues.get("cordinates"));
        values.put("address", queryValues.get("address"));
        values.put("area", queryValues.get("area"));
        values.put("city", queryValues.get("city"));
        values.put("unitname", queryValues.get("unitname"));
        values.put("incharge", queryValues.get("incharge"));
        values.put("siteid", queryValues.get("siteid"));
        try {
            database.insert("locations", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized void
    insertLocationsnew(JSONArray jsonArray) {
        String insert_sql = "INSERT INTO locations (locid,locname,loccode,cordinates,address,area,city,unitname,incharge,siteid,isdisabled,locobject,customfielddetails) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";

        SQLiteDatabase database = this.getWritableDatabase();
        // One transaction around the loop makes the whole array a single commit instead of one per
        // row.
        database.beginTransaction();
        SQLiteStatement statement = database.compileStatement(insert_sql);

        JSONObject jsonObject1 = null;
        try {

            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject1 = jsonArray.optJSONObject(i);

                statement.bindString(1, jsonObject1.optString("_id"));//locid
                statement.bindString(2, jsonObject1.optString("nfcTag"));//locname
                statement.bindString(3, jsonObject1.optString("locationCode"));//loccode

                JSONObject jsonObject = jsonObject1.optJSONObject("loc");
                // The "loc" object is stored as its JSON text.
                statement.bindString(4, jsonObject.toString());//cordinates
                statement.bindString(5, jsonObject1.optString("address"));
                statement.bindString(6, jsonObject1.optString("area"));//area
                statement.bindString(7, jsonObject1.optString("city"));//city
                statement.bindString(8, jsonObject1.optString("unitName"));//unitname
                statement.bindString(9, jsonObject1.optString("inchargeName"));//incharge
                statement.bindString(10, jsonObject1.optString("siteId"));//siteid
                statement.bindString(11, jsonObject1.optString("isDisabled"));//isdisabled
                // The whole source object is stored as JSON text.
                statement.bindString(12, jsonObject1 + "");//locobject
                if (jsonObject1.has("customFields")) {
                    statement.bindString(13, jsonObject1.optJSONArray("customFields").toString());
                }
                statement.execute();
                // Clearing after every row keeps a bound customFields value from carrying into the
                // next row. A row without "customFields" gets SQL NULL in customfielddetails.
                statement.clearBindings();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public synchronized void removeWebDeletedLocations(ArrayList<String> userids){
        StringBuilder userId = new StringBuilder();
        for (int i=0;i<userids.size();i++){
            // each id is escaped and quoted for the IN list
            userId.append(DatabaseUtils.sqlEscapeString(String.valueOf(userids.get(i))) + ",");
        }
        String userIds = userId + "";
        // Drops the trailing comma the loop leaves. For ids a and b the builder holds 'a','b', and
        // this makes it 'a','b'.
        userIds = userIds.substring(0, userIds.length() - 1);
        SQLiteDatabase database = this.getWritableDatabase();
        // Removes every location whose locid is not in the list, across all sites, not just one
        // site.
        String deleteQuery = "DELETE  FROM locations where locid  not in("
                + userIds + ")";
        try {
            database.execSQL(deleteQuery);
            Log.i("editedlist", "truelocations");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public synchronized void updateLocation(String locid, String locname, String loccode, String cordinates,
                                            String address, String area, String city, String unitname,
                                            String incharge) {
        SQLiteDatabase database = this.getWritableDatabase();
        String updateQuery = "UPDATE locations SET locname=?"
                + ",loccode=?"
                + ",cordinates=?"
                + ",address=?"
                + ",area=?"
                + ",city=?"
                + ",unitname=?"
                + ",incharge=?"
                + " where locid=?";

        try {
            // String.valueOf turns a null argument into the four-letter text "null", so nulls are
            // stored as that text, not as SQL NULL. siteid, isdisabled, locobject and
            // customfielddetails are left unchanged.
            database.execSQL(updateQuery, new Object[]{String.valueOf(locname), String.valueOf(loccode),
                    String.valueOf(cordinates), String.valueOf(address), String.valueOf(area),
                    String.valueOf(city), String.valueOf(unitname), String.valueOf(incharge),
                    String.valueOf(locid)});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the exact spellings 'general' and 'General' match. Any other casing is not found.
     */
    public synchronized ArrayList<HashMap<String, String>> getGeneralLocation(String siteid) {
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT  * FROM locations where locname IN ('general','General') AND siteid= ?";
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{siteid});
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put("locid", cursor.getString(0));
                    map.put("locname", cursor.getString(1));
                    map.put("loccode", cursor.getString(2));
                    map.put("cordinates", cursor.getString(3));
                    map.put("address", cursor.getString(4));
                    map.put("area", cursor.getString(5));
                    map.put("city", cursor.getString(6));
                    map.put("unitname", cursor.getString(7));
                    map.put("incharge", cursor.getString(8));
                    map.put("siteid", cursor.getString(9));

                    wordList.add(map);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }

    public synchronized ArrayList<HashMap<String, String>> getLocationById(String locid) {
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT  * FROM locations where locid=?";
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{locid});
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("locid", cursor.getString(0));
                    map.put("locname", cursor.getString(1));
                    map.put("loccode", cursor.getString(2));
                    map.put("cordinates", cursor.getString(3));
                    map.put("address", cursor.getString(4));
                    map.put("area", cursor.getString(5));
                    map.put("city", cursor.getString(6));
                    map.put("unitname", cursor.getString(7));
                    map.put("incharge", cursor.getString(8));
                    map.put("siteid", cursor.getString(9));
                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("loclength", "" + locid);
        return wordList;
    }
    public synchronized ArrayList<HashMap<String, String>> getLocationByIdSiteId(String locid,String siteid) {
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT  * FROM locations where locid=? AND siteid = ?";
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{locid, siteid});
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("locid", cursor.getString(0));
                    map.put("locname", cursor.getString(1));
                    map.put("loccode", cursor.getString(2));
                    map.put("cordinates", cursor.getString(3));
                    map.put("address", cursor.getString(4));
                    map.put("area", cursor.getString(5));
                    map.put("city", cursor.getString(6));
                    map.put("unitname", cursor.getString(7));
                    map.put("incharge", cursor.getString(8));
                    map.put("siteid", cursor.getString(9));
                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }

    /**
     * A single map is reused, so with several matching rows the last one's values win. No match
     * returns an empty map.
     */
    public synchronized HashMap<String, String> getLocationbyCodeNewFunc(String loccode) {
        HashMap<String, String> map = new HashMap<String, String>();
        String selectQuery = "SELECT  * FROM locations where loccode=?";
        SQLiteDatabase database = this.getReadableDatabase();

        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{loccode});
            if (cursor.moveToFirst()) {
                do {

                    map.put("locid", cursor.getString(0));
                    map.put("locname", cursor.getString(1));
                    map.put("loccode", cursor.getString(2));
                    map.put("cordinates", cursor.getString(3));
                    map.put("address", cursor.getString(4));
                    map.put("area", cursor.getString(5));
                    map.put("city", cursor.getString(6));
                    map.put("unitname", cursor.getString(7));
                    map.put("incharge", cursor.getString(8));
                    map.put("siteid", cursor.getString(9));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;

    }

    /**
     * Unlike the other location readers, this one also returns isDisabled from index 10.
     */
    public synchronized ArrayList<HashMap<String, String>> getLocationbyCode(String loccode, String siteid) {
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT  * FROM locations where loccode=? and siteid=?";
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{loccode, siteid});
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put("locid", cursor.getString(0));
                    map.put("locname", cursor.getString(1));
                    map.put("loccode", cursor.getString(2));
                    map.put("cordinates", cursor.getString(3));
                    map.put("address", cursor.getString(4));
                    map.put("area", cursor.getString(5));
                    map.put("city", cursor.getString(6));
                    map.put("unitname", cursor.getString(7));
                    map.put("incharge", cursor.getString(8));
                    map.put("siteid", cursor.getString(9));
                    map.put("isDisabled", cursor.getString(10));

                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }

    /**
     * The second argument is compared to loccode, and isdisabled must be the exact text 'true'.
     * Returns false when nothing matches or the query throws.
     */
    public boolean checkLocationDisabled(String siteid,String locationid) {
        String selectString = "SELECT * FROM " + "locations" + " WHERE " + "siteid" + "=?"+" AND ("+"isdisabled"+" = 'true')"+" AND ("+"loccode"+ " = ?)";
        SQLiteDatabase database = this.getReadableDatabase();

        try {

            Cursor cursor = database.rawQuery(selectString, new String[]{siteid, locationid});
            boolean hasObject = false;

            // Move to first row
            if (cursor.moveToFirst()) {
                hasObject = true;
            }

            cursor.close();          // Closing cursor

            return hasObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public synchronized JSONArray getCustomDetails(String locId) {
        JSONArray jsonArray = new JSONArray();
        String selectQuery = "SELECT * FROM locations"
                + " WHERE " + "locid" + "=?";
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{locId});
            if (cursor.moveToFirst()) {
                do {
                    // Index 12 is read as the customFields JSON, which assumes the table's columns
                    // follow the order named in insertLocationsnew.
                    String result = cursor.getString(12);

                    jsonArray = new JSONArray(result);


                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonArray;
    }

    public synchronized ArrayList<HashMap<String, String>> getAllLocations(String SiteId) {
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT * FROM locations"
                + " WHERE " + "siteid" + "=?"+" AND ("+"isdisabled"+ " = 'false' or "+"isdisabled"+" = 'Null' or "+"isdisabled"+" = 'NULL'"+")";
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{SiteId});

            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put("locid", cursor.getString(0));
                    map.put("locname", cursor.getString(1));
                    map.put("loccode", cursor.getString(2));
                    map.put("cordinates", cursor.getString(3));
                    map.put("address", cursor.getString(4));
                    map.put("area", cursor.getString(5));
                    map.put("city", cursor.getString(6));
                    map.put("unitname", cursor.getString(7));
                    map.put("incharge", cursor.getString(8));
                    map.put("siteid", cursor.getString(9));
                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return wordList;
    }

    public String deleteAllLocationsBySiteId(String SiteId) {

        SQLiteDatabase database = this.getWritableDatabase();
        String deleteQuery = "DELETE from locations WHERE siteid=?";
        try {
            database.execSQL(deleteQuery, new Object[]{SiteId});
        } catch (Exception e) {
            e.printStackTrace();

        }
        return "yes";
    }


    public String deleteAllLocations() {

        SQLiteDatabase database = this.getWritableDatabase();
        String deleteQuery = "DELETE from locations";
        try {
            database.execSQL(deleteQuery);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return "yes";
    }


// ==================================== Locations ends ==================================

// =================================== Department =======================================
    // Insert Department
    public synchronized void insertDepartment(HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("deptid", queryValues.get("deptid"));

        values.put("deptname", queryValues.get("deptname"));
        values.put("isComp", queryValues.get("isComp"));
        // genDept must be a decimal integer string. It is parsed before the try, so a missing or
        // non-numeric value throws to the caller and nothing is inserted.
        values.put("genDept", Integer.parseInt(queryValues.get("genDept")));
        try {
            database.insert("departments", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void insertDepartmentsnew(JSONArray jsonArray, Global global) {
        String insert_query = "INSERT INTO departments (deptid,deptname,isComp,genDept,enabled) VALUES (?,?,?,?,?)";

        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();
        SQLiteStatement statement = database.compileStatement(insert_query);
        JSONObject jsonObject = null;
        String isComp;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.optJSONObject(i);
                // isCommon decides the genDept column ("1" or "0"), while the isComp column takes
                // isCompliance below.
                if (jsonObject.optString("isCommon").equals("true")) {
                    isComp = "1";
                    // Every common department overwrites this preference, so the last one in the
                    // array is kept. commit() writes it before the loop goes on.
                    Global.appPref.edit().putString("generaldept", jsonObject.optString("_id")).commit();
                } else {
                    isComp = "0";
                }
                statement.bindString(1, jsonObject.optString("_id"));
                statement.bindString(2, jsonObject.optString("name"));
                statement.bindString(3, jsonObject.optString("isCompliance"));
                statement.bindString(4, isComp);
                // optBoolean gives false for a missing or non-boolean "enabled", so the column
                // holds the text "true" or "false".
                statement.bindString(5, String.valueOf(jsonObject.optBoolean("enabled")));

                statement.execute();
                statement.clearBindings();

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        database.setTransactionSuccessful();
        database.endTransaction();


    }


    // get department name
    public synchronized String getDepartmentname(String deptid) {
        // Stays null when no department matches. With duplicates the last row's name is returned.
        String deptname = null;
        String selectQuery = "SELECT  * FROM departments where deptid=?";
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{deptid});
            if (cursor.moveToFirst()) {
                do {
                    deptname = cursor.getString(1);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deptname;
    }


    public synchronized ArrayList<HashMap<String, String>> getDepartment(String deptid) {
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT  * FROM departments where deptid=?";
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{deptid});
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("deptid", cursor.getString(0));
                    map.put("deptname", cursor.getString(1));
                    map.put("isComp", cursor.getString(2));
                    // Index 4 is the enabled column. Index 3, genDept, is not put in the map.
                    map.put("enabled", cursor.getString(4));

                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }
// =================================== Department Ends ==================================

    /**
     * Runs one query per id. An empty set returns an empty list without touching the database, and
     * ids with no row add nothing. Unlike getAllDepartments, these maps carry no "enabled" key.
     */
    public synchronized ArrayList<HashMap<String, String>> getDepartmentlist(Set<String> deptids) {
        SQLiteDatabase db;
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<>();
        for (String deptid : deptids) {
            String selectQuery = "SELECT  * FROM departments where deptid=?";


            db = this.getReadableDatabase();
            try {
                Cursor cursor = db.rawQuery(selectQuery, new String[]{deptid});
                if (cursor.moveToFirst()) {
                    do {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("deptid", cursor.getString(0));
                        map.put("deptname", cursor.getString(1));
                        map.put("isComp", cursor.getString(2));
                        // Disabled departments are skipped
                        if (!cursor.getString(4).equals("false")) {
                            // Column 4 is compared as text, so only the exact value "false" hides
                            // a row. A null there throws, dropping the remaining rows for that
                            // deptid while the outer loop goes on to the next id.
                            wordList.add(map);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return wordList;
    }

    public synchronized ArrayList<HashMap<String, String>> getAllReporttypes() {
        SQLiteDatabase db;
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT id,name FROM reporttypes";


        db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<>();
                    // One single-entry map per row, name to id, so two types sharing a name stay
                    // separate entries.
                    map.put(cursor.getString(1), cursor.getString(0));
                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }

    public synchronized ArrayList<HashMap<String, String>> getlocationsGalleryFIlter(Set<String> siteid) {
        Set<String> siteids = new HashSet<>();
        Set<String> plandids = new HashSet<>();
        SQLiteDatabase db;

        db = this.getReadableDatabase();

        String sitid = "";
        ArrayList<String> siteArgs = new ArrayList<>();

        // One placeholder per site, bound below
        for (String site : siteid) {
            try {
                sitid = sitid + "?,";
                siteArgs.add(site);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!sitid.isEmpty()) {
            // Drops the trailing comma: three sites give "?,?,?," and this trims it to "?,?,?".
            // With an empty set the string stays empty, and SQLite reads "IN ()" as matching
            // nothing, so an empty list comes back.
            sitid = sitid.substring(0, sitid.length() - 1);
        }

        ArrayList<HashMap<String, String>> wordList = new ArrayList<>();

        String selectQuery = "SELECT * FROM 'locations' where siteid IN  (" + sitid + ") ";

        try {
            // Arguments were added in the same loop as their placeholders, so their count and
            // order always agree.
            Cursor cursor = db.rawQuery(selectQuery, siteArgs.toArray(new String[0]));
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Each row becomes its own one-entry map from column 1 to column 0, so
                    // repeated keys across rows are all kept.
                    map.put(cursor.getString(1), cursor.getString(0));
                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }

    public synchronized ArrayList<HashMap<String, String>> getAllDepartmentsAssignpage() {
        SQLiteDatabase db;
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<>();
        String selectQuery = "SELECT * FROM departments ORDER BY genDept DESC";
        db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<>();
                    // Same one-entry shape as getAllReporttypes, name to id, ordered by genDept
                    // descending.
                    map.put(cursor.getString(1), cursor.getString(0));
                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }

    public synchronized ArrayList<HashMap<String, String>> getAllEnabledDepartmentsAssignpage() {
        SQLiteDatabase db;
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<>();
        // enabled is stored as text, so only the exact value 'true' passes.
        String selectQuery = "SELECT * FROM departments where enabled = 'true' ORDER BY genDept DESC ";
        db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<>();
                    map.put(cursor.getString(1), cursor.getString(0));
                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }

    public synchronized ArrayList<HashMap<String, String>> getAllDepartmentswithAllusers() {
        SQLiteDatabase db;

        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<>();

        // The first entry is always the fixed "< All Users >" row with deptid "786". It is present
        // even when the table is empty or the query fails, and unlike the rows after it, it has no
        // "enabled" key.
        HashMap<String, String> map = new HashMap<>();
        map.put("deptid", "786");
        map.put("deptname", "< All Users >");
        map.put("isComp", "no");
        wordList.add(map);

        String selectQuery = "SELECT * FROM departments ORDER By genDept DESC";
        db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map2 = new HashMap<>();
                    map2.put("deptid", cursor.getString(0));
                    map2.put("deptname", cursor.getString(1));
                    map2.put("isComp", cursor.getString(2));
                    map2.put("enabled", cursor.getString(4));

                    wordList.add(map2);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }

    public synchronized Set<String> getAllDepartmentsSet() {
        SQLiteDatabase db;
        Set<String> wordList;
        // A HashSet keeps neither the ORDER BY order nor duplicates, so the sort does not reach
        // callers.
        wordList = new HashSet<String>();
        String selectQuery = "SELECT * FROM departments ORDER By genDept DESC";


        db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    wordList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }

    public synchronized ArrayList<HashMap<String, String>> getAllDepartments() {
        SQLiteDatabase db;
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT * FROM departments ORDER By genDept DESC";


        db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<>();
                    // Indexes rely on the departments column order under SELECT *: 0 id, 1 name, 2
                    // isComp, 4 enabled. Column 3 is not read.
                    map.put("deptid", cursor.getString(0));
                    map.put("deptname", cursor.getString(1));
                    map.put("isComp", cursor.getString(2));
                    map.put("enabled", cursor.getString(4));

                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }

    public String deleteAllDepartment() {
        // Returns "yes" whatever happens, including when the delete throws, so callers cannot
        // learn of a failure from it.
        String res="yes";
        SQLiteDatabase db;
        db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE from departments");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public synchronized void updateDepartment(String userDetailsdeptid, String userDetailsdeptname, String userDetailsisComp) {

        SQLiteDatabase db;
        db = this.getWritableDatabase();

        String selectQuery = "UPDATE departments SET deptname=?,isComp=? where deptid=?";
        try {
            // The binding order is name, isComp, id to match the placeholders, not the order of
            // the method's parameters. A deptid with no row updates nothing and raises no error.
            db.execSQL(selectQuery, new Object[]{userDetailsdeptname, userDetailsisComp, userDetailsdeptid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void insertTicketData(HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // A key missing from queryValues stores NULL in its column. getticketData reads by
        // position, so these columns must stay in table order 0 to 14.
        values.put("uid", queryValues.get("uid"));
        values.put("issuetypeid", queryValues.get("issuetypeid"));
        values.put("departmentid", queryValues.get("departmentid"));
        values.put("locationcode", queryValues.get("locationcode"));
        values.put("customdata", queryValues.get("customdata"));
        values.put("time", queryValues.get("time"));
        values.put("reportlat", queryValues.get("reportlat"));
        values.put("reportlng", queryValues.get("reportlng"));
        values.put("lac", queryValues.get("lac"));
        values.put("cid", queryValues.get("cid"));
        values.put("mcc", queryValues.get("mcc"));
        values.put("mnc", queryValues.get("mnc"));
        values.put("txnid", queryValues.get("txnid"));
        values.put("licenceid", queryValues.get("licenceid"));
        values.put("siteId", queryValues.get("siteId"));
        try {
            // insert returns -1 on a constraint failure instead of throwing. That result is
            // ignored here, so a rejected row is dropped without notice.
            database.insert("ticket", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Delete data acc to ID
    public String deleteticketData(String id) {
        String res="yes";
        SQLiteDatabase db;
        db = this.getWritableDatabase();
        String selectQuery = "DELETE from ticket  where uid=?";
        try {
            db.execSQL(selectQuery, new Object[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public synchronized ArrayList<HashMap<String, String>> getticketData() {
        SQLiteDatabase db;
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT * FROM ticket";


        db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<>();
                    // Positions 0 to 14 follow the ticket table's column order under SELECT *, so
                    // adding or reordering columns shifts every key.
                    map.put("uid", cursor.getString(0));
                    map.put("issuetypeid", cursor.getString(1));
                    map.put("departmentid", cursor.getString(2));
                    map.put("locationcode", cursor.getString(3));
                    map.put("customdata", cursor.getString(4));
                    map.put("time", cursor.getString(5));
                    map.put("reportlat", cursor.getString(6));
                    map.put("reportlng", cursor.getString(7));
                    map.put("lac", cursor.getString(8));
                    map.put("cid", cursor.getString(9));
                    map.put("mcc", cursor.getString(10));
                    map.put("mnc", cursor.getString(11));
                    map.put("txnid", cursor.getString(12));
                    map.put("licenceid", cursor.getString(13));
                    map.put("siteId", cursor.getString(14));
                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }

    public synchronized void insertIssueData(HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // getIssueData reads these back by position 0 to 19, so the table's column order must
        // match this list.
        values.put("uid", queryValues.get("uid"));
        values.put("issuetypeid", queryValues.get("issuetypeid"));
        values.put("departmentid", queryValues.get("departmentid"));
        values.put("locationcode", queryValues.get("locationcode"));
        values.put("customdata", queryValues.get("customdata"));
        values.put("time", queryValues.get("time"));
        values.put("reportlat", queryValues.get("reportlat"));
        values.put("reportlng", queryValues.get("reportlng"));
        values.put("lac", queryValues.get("lac"));
        values.put("cid", queryValues.get("cid"));
        values.put("mcc", queryValues.get("mcc"));
        values.put("mnc", queryValues.get("mnc"));
        values.put("txnid", queryValues.get("txnid"));
        values.put("licenceid", queryValues.get("licenceid"));
        values.put("siteId", queryValues.get("siteId"));
        values.put("flagobj", queryValues.get("flagobj"));
        values.put("manual", queryValues.get("manual"));
        values.put("questionIssue", queryValues.get("questionIssue"));
        values.put("questionIssueInfo", queryValues.get("questionIssueInfo"));
        values.put("fromsubmittedchecklistobj", queryValues.get("fromsubmittedchecklistobj"));
        try {
            database.insert("issue", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized ArrayList<HashMap<String, String>> getIssueData() {
        SQLiteDatabase db;
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT * FROM issue";


        db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("uid", cursor.getString(0));
                    map.put("issuetypeid", cursor.getString(1));
                    map.put("departmentid", cursor.getString(2));
                    map.put("locationcode", cursor.getString(3));
                    map.put("customdata", cursor.getString(4));
                    map.put("time", cursor.getString(5));
                    map.put("reportlat", cursor.getString(6));
                    map.put("reportlng", cursor.getString(7));
                    map.put("lac", cursor.getString(8));
                    map.put("cid", cursor.getString(9));
                    map.put("mcc", cursor.getString(10));
                    map.put("mnc", cursor.getString(11));
                    map.put("txnid", cursor.getString(12));
                    map.put("licenceid", cursor.getString(13));
                    map.put("siteId", cursor.getString(14));
                    map.put("flagobj", cursor.getString(15));
                    map.put("manual", cursor.getString(16));
                    map.put("questionIssue", cursor.getString(17));
                    map.put("questionIssueInfo", cursor.getString(18));
                    map.put("fromsubmittedchecklistobj", cursor.getString(19));
                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }

    public String deleteissueData(String id) {
        String res="yes";
        SQLiteDatabase db;
        db = this.getWritableDatabase();
        String selectQuery = "DELETE from issue  where uid=?";
        try {
            db.execSQL(selectQuery, new Object[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public String deleteAllissueData() {
        String res="yes";
        SQLiteDatabase db;
        db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE from issue");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public synchronized void insertissuecomment(HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("uid", queryValues.get("uid"));
        values.put("issueid", queryValues.get("issueid"));
        values.put("comment", queryValues.get("comment"));
        values.put("type", queryValues.get("type"));
        values.put("txnid", queryValues.get("txnid"));
        values.put("isTicket", queryValues.get("isTicket"));

        try {
            database.insert("issueComment", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized ArrayList<HashMap<String, String>> getissuecomment() {
        SQLiteDatabase db;
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT * FROM issueComment";


        db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("uid", cursor.getString(0));
                    map.put("issueid", cursor.getString(1));
                    map.put("comment", cursor.getString(2));
                    map.put("type", cursor.getString(3));
                    map.put("txnid", cursor.getString(4));
                    map.put("isTicket", cursor.getString(5));
                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }

    public String deleteissuecomment(String id) {
        String res="yes";
        SQLiteDatabase db;
        db = this.getWritableDatabase();
        // Removes every comment row with this uid, which may be more than one.
        String selectQuery = "DELETE from issueComment  where uid=?";
        try {
            db.execSQL(selectQuery, new Object[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public String deleteAllIssuecomment() {
        String res="yes";
        SQLiteDatabase db;
        db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE from issueComment");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public synchronized void DeleteRefImageFiles() {
        SQLiteDatabase db;

        db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM RefImage";

        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    // Column 1 holds the file path, which getRefImage reads as "file". A delete
                    // that returns false is ignored. An exception from a null path skips
                    // deleteAllRefImage, so the table rows stay for a later attempt.
                    File fdelete = new File(cursor.getString(1));
                    fdelete.delete();
                } while (cursor.moveToNext());
            }
            cursor.close();
            // The table is cleared only after every listed file has been passed to delete, so no
            // path is lost before its file is removed.
            deleteAllRefImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void insertRefImage(HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            values.put("file", queryValues.get("file"));
            values.put("url", queryValues.get("url"));
            database.insert("RefImage", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void updateFile(String urls, String file) {
        SQLiteDatabase db;
        db = this.getWritableDatabase();

        // Every row with this url gets the new file path.
        String selectQuery = "UPDATE RefImage SET file=? where url=?";
        try {
            db.execSQL(selectQuery, new Object[]{file, urls});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized ArrayList<HashMap<String, String>> getRefImage(String files) {
        SQLiteDatabase db;
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM RefImage where file=?";

        db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{files});
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<>();
                    // Here column 0 is url and column 1 is file. The order in which insertRefImage
                    // puts them into ContentValues does not set the table's column order.
                    map.put("url", cursor.getString(0));
                    map.put("file", cursor.getString(1));
                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }

    public synchronized ArrayList<HashMap<String, String>> getRefImageByUrl(String url) {
        SQLiteDatabase db;
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();

        db = this.getReadableDatabase();
        try {
            Cursor cursor = db.query("RefImage", new String[] { "file" }, "url = ?",
                    new String[] { url }, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Only "file" is projected, so index 0 is that column whatever the table
                    // layout.
                    map.put("file", cursor.getString(0));
                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }

    public String deleteAllRefImage() {
        String res="yes";
        SQLiteDatabase db;
        db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE from RefImage ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public synchronized void insertlargeMediaChecklist(String queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("mediafile", queryValues);
        values.put("coloumalpha", "uncompressed");
        // medianame keeps only what follows the last slash: "/sdcard/app/clip.mp4" gives
        // "clip.mp4". With no slash, lastIndexOf is -1, so the whole string is kept. A null path
        // throws here, outside the try, and reaches the caller.
        values.put("medianame",queryValues.substring(queryValues.lastIndexOf("/")+1));

        try {
            database.insert("videosdb", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void updateVideoCompressed(String mediaFile, String compressedFilePath){
        SQLiteDatabase db;

        db = this.getWritableDatabase();
        // The status written here is spelled 'compresed', and getCompressedVideoMedia matches that
        // exact text, so the two literals must change together. New rows get 'uncompressed' from
        // insertlargeMediaChecklist.
        String selectQuery = "UPDATE videosdb SET coloumalpha='compresed',mediafile=? where medianame=?";
        try{
            // Rows are matched by medianame, the file name after the last slash, not by full path.
            // Every row sharing that name is rewritten. Afterwards deleteVideofile must be given
            // compressedFilePath, since mediafile no longer holds the old path.
            db.execSQL(selectQuery, new Object[]{compressedFilePath, mediaFile});
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public String deleteVideofile(String filepath) {
        String res="yes";
        SQLiteDatabase db;
        db = this.getWritableDatabase();
        // Matches the full stored path, which after compression is the compressed path.
        String selectQuery = "DELETE from videosdb where mediafile=?";
        try {
            db.execSQL(selectQuery, new Object[]{filepath});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public synchronized ArrayList<String> getUnCompressedVideoMedia() {
        SQLiteDatabase db;
        ArrayList<String> wordList;
        wordList = new ArrayList<String>();
        String selectQuery = "SELECT * FROM videosdb where coloumalpha= 'uncompressed'";

        db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    wordList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }

    public synchronized ArrayList<String> getCompressedVideoMedia() {
        SQLiteDatabase db;
        ArrayList<String> wordList;
        wordList = new ArrayList<String>();
        String selectQuery = "SELECT * FROM videosdb where coloumalpha= 'compresed'";

        db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    wordList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }


    public synchronized ArrayList<String> getVideoMedia() {
        SQLiteDatabase db;
        ArrayList<String> wordList;
        wordList = new ArrayList<String>();
        // Lists every row whatever its compression status.
        String selectQuery = "SELECT * FROM videosdb";

        db = this.getReadableDatabase();
        try{
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    wordList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }



    /**
     * Local SQLite store for media paths, large-media records, location track rows and reports
     * awaiting upload. Synchronized methods share this helper's lock; the deletes and updates that are
     * not synchronized do not take it.
     */
	
	/**
	 * Returns the number of largemedia rows with this medianame, not a flag. 0 means none, or the
	 * query failed.
	 */
	public synchronized int isLargeMediaSynced(String mediafilename) {
		ArrayList<String> result = new ArrayList<String>();
		String selectQuery = "SELECT * FROM largemedia WHERE medianame=?";
		SQLiteDatabase db = this.getReadableDatabase();
		try{
			
			Cursor cursor = db.rawQuery(selectQuery, new String[]{mediafilename});
			if (cursor.moveToFirst()) {
				do {
					result.add(cursor
							.getString(0));

				} while (cursor.moveToNext());
			}
			cursor.close();

		}
		catch(Exception e){
			e.printStackTrace();
		}

		return result.size();
	}
	

	/**
	 * Returns the string "true" or "false", not a boolean. "false" also covers a failed query.
	 */
	public synchronized String getlargeMediaByUid(String uid) {
		String largemediauid = "false";
		String selectQuery = "SELECT * FROM largemedia where msguid=?";
		SQLiteDatabase database = this.getReadableDatabase();
		try {

			Cursor cursor = database.rawQuery(selectQuery, new String[]{uid});
			if (cursor.moveToFirst()) {

				largemediauid = "true";
				
			}

			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return largemediauid;
	}
	
	public synchronized void insertlargeMedia(
			HashMap<String, String> queryValues) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("mediafile", queryValues.get("mediafile"));
		String mediafile=queryValues.get("mediafile");
		// The stored medianame is the text after the last "/". "/sdcard/x/a.mp4" gives "a.mp4".
		// With no "/", lastIndexOf returns -1, so the whole string is kept. A null mediafile
		// throws NullPointerException here, before the try.
		values.put("medianame", mediafile.substring(mediafile.lastIndexOf("/")+1));
		values.put("msguid", queryValues.get("msguid"));
		Log.i("Videolinks2", mediafile);
		try {
			database.insert("largemedia", null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	public synchronized  ArrayList<String> getlargeMedia() {
		ArrayList<String> Mediafile = new ArrayList<String>();
		String selectQuery = "SELECT * FROM largemedia";
		SQLiteDatabase database = this.getReadableDatabase();
		try {

			Cursor cursor = database.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					
					Mediafile.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}

			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return Mediafile;
	}
	

	public synchronized void insertlargemedianew(HashMap<String, String> queryValues) {
		SQLiteDatabase db = this.getWritableDatabase();
		// The insert is committed only if setTransactionSuccessful runs. Any bind or execute
		// error, including bindString rejecting a null value, skips it, so endTransaction rolls
		// the row back.
		db.beginTransaction();
	    String mediafile=queryValues.get("mediafile");
	    String medianame = mediafile.substring(mediafile.lastIndexOf("/")+1);
		String sql = "INSERT INTO largemedia (mediafile,msguid,medianame)"+
                " VALUES (?,?,?)";

		  SQLiteStatement statement = db.compileStatement(sql);
		  try {
		  statement.bindString(1,queryValues.get("mediafile"));
		  statement.bindString(2,queryValues.get("msguid"));
		  statement.bindString(3,medianame);
          statement.execute();
		  statement.clearBindings();
		  db.setTransactionSuccessful();

	    } catch (Exception e) {
			e.printStackTrace();
		}
		// This runs after the catch, so the transaction is closed on both the success and the
		// failure path.
		db.endTransaction();
	
	}
	
	/**
	 * Always returns "yes", even when the delete throws.
	 */
	public String deleteLargeMediafile(String mediafile){
		String result="yes";
		SQLiteDatabase db = this.getWritableDatabase();
			String sql="DELETE from largemedia where mediafile=?";
				try {
					db.execSQL(sql, new Object[]{mediafile});
				} catch (Exception e) {
					e.printStackTrace();
				}
			
		return result;
	}
	
	public synchronized void insertMedia(
			HashMap<String, String> queryValues) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("mediafile", queryValues.get("mediafile"));
		String mediafile=queryValues.get("mediafile");
		values.put("medianame", mediafile.substring(mediafile.lastIndexOf("/")+1));
		try {
			database.insert("media", null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void insertMediawithMetaData(
			HashMap<String, String> queryValues,String metadata,String blankimagevalue) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("mediafile", queryValues.get("mediafile"));
		String mediafile=queryValues.get("mediafile");
		values.put("medianame", mediafile.substring(mediafile.lastIndexOf("/")+1));
		values.put("metadata", metadata);
		values.put("blankimagevalue", blankimagevalue);
		values.put("schedule", queryValues.get("schedule"));
		values.put("checklist", queryValues.get("checklist"));
		values.put("site", queryValues.get("site"));
		values.put("department", queryValues.get("department"));
		values.put("time", queryValues.get("time"));
		values.put("status", queryValues.get("status"));
		try {
			database.insert("media", null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Counts media rows with this medianame. Errors count as 0.
	 */
	public synchronized int isMediaSynced(String mediafilename) {
		ArrayList<String> result = new ArrayList<String>();
		String selectQuery = "SELECT * FROM media WHERE medianame=?";
		SQLiteDatabase db = this.getReadableDatabase();
		try{
			
			Cursor cursor = db.rawQuery(selectQuery, new String[]{mediafilename});
			if (cursor.moveToFirst()) {
				do {
					result.add(cursor
							.getString(0));

				} while (cursor.moveToNext());
			}
			cursor.close();

		}
		catch(Exception e){
			e.printStackTrace();
		}

		return result.size();
	}
	
	public synchronized  ArrayList<String> getMedia() {
		ArrayList<String> Mediafile = new ArrayList<String>();
		String selectQuery = "SELECT * FROM media";
		SQLiteDatabase database = this.getReadableDatabase();
		try {

			Cursor cursor = database.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					
					Mediafile.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}

			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return Mediafile;
	}
	
	public synchronized  ArrayList<HashMap<String, String>> getMediatoAddOverlay() {
		ArrayList<HashMap<String, String>> mediaList = new ArrayList<HashMap<String, String>>();
		// status is matched as the text '0'. updateTextOverlay changes it, which takes the row out
		// of this list.
		String selectQuery = "SELECT * FROM media where status='0'";
		SQLiteDatabase database = this.getReadableDatabase();
		try {

			Cursor cursor = database.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					HashMap<String, String> map = new HashMap<String, String>();
					// Values are read by column position, so these indexes must follow the media
					// table's column order. site is read from 7 and department from 6.
					map.put("path", cursor.getString(0));
					map.put("schedule", cursor.getString(4));
					map.put("checklist", cursor.getString(5));
					map.put("site", cursor.getString(7));
					map.put("department", cursor.getString(6));
					map.put("time", cursor.getString(8));
					map.put("status", cursor.getString(9));
					mediaList.add(map);
				} while (cursor.moveToNext());
			}

			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mediaList;
	}
	
	public synchronized  ArrayList<HashMap<String, String>> getMediaforSYnc() {
		ArrayList<HashMap<String, String>> mediaList = new ArrayList<HashMap<String, String>>();
		String selectQuery = "SELECT * FROM media";
		SQLiteDatabase database = this.getReadableDatabase();
		try {

			Cursor cursor = database.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("bloburl", cursor.getString(0));
					// Each optional column is read in its own try. A missing column drops only
					// that key, and the row is still returned.
					try{
					map.put("metadata", cursor.getString(2));
					}catch(Exception e){
						
					}
					try{
					map.put("blankimagevalue", cursor.getString(3));
					}catch(Exception e){
						
					}
					mediaList.add(map);
				} while (cursor.moveToNext());
			}

			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mediaList;
	}
	
	
	
	/**
	 * Updates every media row with this mediafile path, and none if the path differs in any
	 * character.
	 */
	public void updateTextOverlay(String status, String mediafile) {
			SQLiteDatabase db = this.getWritableDatabase();
				String sql="UPDATE media SET status=? where mediafile=?";
					try {
						db.execSQL(sql, new Object[]{status, mediafile});
					} catch (Exception e) {
						e.printStackTrace();
					}
	}
	
	public String deleteMediafile(String mediafile){
		String result="yes";
		SQLiteDatabase db = this.getWritableDatabase();
			String sql="DELETE from media where mediafile=?";
				try {
					db.execSQL(sql, new Object[]{mediafile});
				} catch (Exception e) {
					e.printStackTrace();
				}
			
		return result;
	}
	
	/**
	 * Removes every media row. Returns "yes" even on failure.
	 */
	public String deleteAllMediafile(){
		String result="yes";
		SQLiteDatabase db = this.getWritableDatabase();
			String sql="DELETE from media ";
				try {
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
				}
			
		return result;
	}
	/**
	 * A key missing from queryValues is stored as NULL. insert reports an error by returning -1,
	 * not by throwing, and that value is not checked.
	 */
	public synchronized void insertUserTrackData(HashMap<String, String> queryValues) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("uid", queryValues.get("uid"));
		values.put("logTime", queryValues.get("logTime"));
		values.put("lat", queryValues.get("lat"));
		values.put("long", queryValues.get("long"));
		values.put("accuracy", queryValues.get("accuracy"));
		values.put("batteryLevel", queryValues.get("batteryLevel"));
		values.put("gpsstatus", queryValues.get("gpsstatus"));
		values.put("lac", queryValues.get("lac"));
		values.put("cid", queryValues.get("cid"));
		values.put("speed", queryValues.get("speed"));
		values.put("gprsstatus", queryValues.get("gprsstatus"));
		values.put("mcc", queryValues.get("mcc"));
		values.put("mnc", queryValues.get("mnc"));
		values.put("locTime", queryValues.get("locTime"));
		values.put("gpsStuck", queryValues.get("gpsStuck"));
		values.put("txnid", queryValues.get("txnid"));
		
		try {
			database.insert("userTrackDb", null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized ArrayList<HashMap<String, String>> getUserTrackdata() {
		ArrayList<HashMap<String, String>> userList = new ArrayList<HashMap<String, String>>();
		String selectQuery = "SELECT  * FROM userTrackDb";
		SQLiteDatabase database = this.getReadableDatabase();
		try {

			Cursor cursor = database.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					// Positions 0 to 15 must follow the userTrackDb column order, which is the
					// same order the fields are inserted in above.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("uid", cursor.getString(0));
					map.put("logTime", cursor.getString(1));
					map.put("lat", cursor.getString(2));
					map.put("long", cursor.getString(3));
					map.put("accuracy", cursor.getString(4));
					map.put("batteryLevel", cursor.getString(5));
					map.put("gpsstatus", cursor.getString(6));
					map.put("lac", cursor.getString(7));
					map.put("cid", cursor.getString(8));
					map.put("speed", cursor.getString(9));
					map.put("gprsstatus", cursor.getString(10));
					map.put("mcc", cursor.getString(11));
					map.put("mnc", cursor.getString(12));
					map.put("locTime", cursor.getString(13));
					map.put("gpsStuck", cursor.getString(14));
					map.put("txnid", cursor.getString(15));
					userList.add(map);
				} while (cursor.moveToNext());
			}

			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return userList;
	}
	
	/**
	 * Renames every track row holding the old uid, not just the first one.
	 */
	public void updateUserTrackUid(String uid, String newuid) {
		
			SQLiteDatabase db = this.getWritableDatabase();
				String sql="UPDATE userTrackDb SET uid=? where uid=?";
					try {
						db.execSQL(sql, new Object[]{newuid, uid});
					} catch (Exception e) {
						e.printStackTrace();
					}
	}
	/**
	 * Always returns "yes", whatever the delete did.
	 */
	public String deleteUserTrackData(String uuid){
		String result="yes";
		SQLiteDatabase db = this.getWritableDatabase();
			String sql="DELETE from userTrackDb where uid = ?";
				try {
					db.execSQL(sql, new Object[]{uuid});
				} catch (Exception e) {
					e.printStackTrace();
				}
			
		return result;
	}
	
	/**
	 * Clears the whole track table. Returns "yes" whether or not the delete succeeded.
	 */
	public String deleteAllUserTrackData(){
		String result="yes";
		SQLiteDatabase db = this.getWritableDatabase();
			String sql="DELETE from userTrackDb ";
				try {
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
				}
			
		return result;
	}
	
	
	
/**
 * Status always starts as "offline", whatever queryValues holds. Lower-case keys like "scheduleid"
 * are stored under camel-case columns like "scheduleId".
 */
public synchronized void insertreportData(HashMap<String, String> queryValues) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("uid", queryValues.get("uid"));
		values.put("reporttypeid", queryValues.get("reporttypeid"));
		values.put("locationcode", queryValues.get("locationcode"));
		values.put("customdata", queryValues.get("customdata"));
		values.put("time", queryValues.get("time"));
		values.put("reportlat", queryValues.get("reportlat"));
		values.put("reportlng", queryValues.get("reportlng"));
		values.put("lac", queryValues.get("lac"));
		values.put("cid", queryValues.get("cid"));
		values.put("mcc", queryValues.get("mcc"));
		values.put("mnc", queryValues.get("mnc"));
		values.put("txnid", queryValues.get("txnid"));
		// The map key is "scheduleid" but the column is "scheduleId". slotid and departmentid
		// follow the same pattern.
		values.put("scheduleId", queryValues.get("scheduleid"));
		values.put("slotId", queryValues.get("slotid"));
		values.put("departmentId", queryValues.get("departmentid"));
		values.put("starttime", queryValues.get("starttime"));
		values.put("scheduledOn", queryValues.get("scheduledOn"));
		values.put("siteId", queryValues.get("siteId"));
		values.put("userId", queryValues.get("userId"));
		values.put("status", "offline");
		values.put("temptime", queryValues.get("temptime"));
		values.put("timeinms", queryValues.get("timeinms"));
		values.put("metadata", queryValues.get("metadata"));
		
		try {
			database.insert("reportDb", null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

public void updateReportId(String uid,String reportid) {
	  SQLiteDatabase db = this.getWritableDatabase();
	  // Every row with this uid is marked online and given the server reportId that
	  // getreportDataOnline later reads from column 19.
	  String sql = "UPDATE reportDb SET status='online' ,reportId=? where uid=?";
	  try {
	   db.execSQL(sql, new Object[]{reportid, uid});
	  } catch (Exception e) {
	   e.printStackTrace();
	  }

	 }
/**
 * This UPDATE has no WHERE clause, so every reportDb row is reset to offline, given to the current
 * user and stamped with today's date as dd-MM-yyyy. Nothing happens when currentuser has no
 * non-empty id.
 */
public void updateOldReports(SQLiteDatabase db) {
	 String userId=getcurrentuserIdOther(db);
	 if(userId!= null && !userId.isEmpty()){
		  String sql = "UPDATE reportDb SET status='offline',userId=?,temptime=?";
		  try {
		   db.execSQL(sql, new Object[]{userId, getCurrTimeFormat("dd-MM-yyyy")});
		  } catch (Exception e) {
		   e.printStackTrace();
		  }
	 }

	 }
public synchronized ArrayList<HashMap<String, String>> getBeatDataOffline() {
	ArrayList<HashMap<String, String>> reportList = new ArrayList<HashMap<String, String>>();
	SQLiteDatabase database = this.getReadableDatabase();
	String userId=getcurrentuserIdOther(database);
	if(userId!= null && !userId.isEmpty()){
		// Rows come back in ascending timeinms order. With no current user the list is empty and
		// no query runs.
		String selectQuery = "SELECT * FROM reportDb WHERE status = 'offline' and userId=?"+" ORDER BY timeinms ASC";
		try {
			Cursor cursor = database.rawQuery(selectQuery, new String[]{userId});
			if (cursor.moveToFirst()) {
				do {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("uid", cursor.getString(0));
					map.put("reporttypeid", cursor.getString(1));
					map.put("locationcode", cursor.getString(2));
					map.put("customdata", cursor.getString(3));
					map.put("time", cursor.getString(4));
					map.put("reportlat", cursor.getString(5));
					map.put("reportlng", cursor.getString(6));
					map.put("lac", cursor.getString(7));
					map.put("cid", cursor.getString(8));
					map.put("mcc", cursor.getString(9));
					map.put("mnc", cursor.getString(10));
					map.put("txnid", cursor.getString(11));
					map.put("scheduleId", cursor.getString(12));
					map.put("slotId", cursor.getString(13));
					map.put("departmentId", cursor.getString(14));
					map.put("starttime", cursor.getString(15));
					map.put("scheduledOn", cursor.getString(16));
					map.put("siteId", cursor.getString(17));
					map.put("userId", cursor.getString(18));
					// Index 23 may be past the last column. Then getString throws, the error is
					// swallowed and the map has no "metadata" key.
					try {
						map.put("metadata", cursor.getString(23));
					}catch(Exception e) {
						
					}
					
					reportList.add(map);
				} while (cursor.moveToNext());
			}
			cursor.close();
 		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	return reportList;
}
/**
 * Checks whether an offline report from today exists for the given schedule, slot and location.
 */
public boolean CheckOfflineReports(String scheduleid,String slotid,String locationcode) {
	boolean isOfflineReports = false;
	SQLiteDatabase database = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM reportDb WHERE status = 'offline' and scheduleId=? and slotId=? and locationcode=? and temptime=?";
		try {
			// temptime must hold today's date in Global.mobtimeFormat5 for a row to match. Rows
			// stamped in another format, such as dd-MM-yyyy by updateOldReports, match only if the
			// two formats agree.
			Cursor cursor = database.rawQuery(selectQuery, new String[]{scheduleid, slotid, locationcode, getCurrTimeFormat(Global.mobtimeFormat5)});
			if (cursor.moveToFirst()) {
				isOfflineReports=true;
			}
			cursor.close();
 		} catch (Exception e) {
			e.printStackTrace();
		}
	return isOfflineReports;
}
/**
 * Same check as the overload above but for any location. Returns false on no match and on query
 * failure.
 */
public boolean CheckOfflineReports(String scheduleid,String slotid) {
	boolean isOfflineReports = false;
	SQLiteDatabase database = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM reportDb WHERE status = 'offline' and scheduleId=? and slotId=? and temptime=?";
		try {
			Cursor cursor = database.rawQuery(selectQuery, new String[]{scheduleid, slotid, getCurrTimeFormat(Global.mobtimeFormat5)});
			if (cursor.moveToFirst()) {
				isOfflineReports=true;
			}
			cursor.close();
 		} catch (Exception e) {
			e.printStackTrace();
		}
	return isOfflineReports;
}
// Returns the first column of the last row in currentuser, or null if there is none.
public synchronized String getcurrentuserIdOther(SQLiteDatabase sqLiteDatabase) {
	// The loop overwrites this value on every row, so with several users the last row returned
	// wins.
	String beatdb = null;
	String selectQuery = "SELECT * FROM currentuser";
	try {

		Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {

				beatdb = cursor.getString(0);
			} while (cursor.moveToNext());
		}
		cursor.close();

	} catch (Exception e) {

		e.printStackTrace();
	}
	return beatdb;
}
/**
 * Returns null when no slot row has this scheduleId or the query fails. Only the first matching
 * row is read, and its values come from fixed column positions 9, 30, 10 and 12.
 */
@SuppressWarnings("null")
public synchronized HashMap<String, String> getScheduleInfo(String scheduleid) {
	SQLiteDatabase database = this.getReadableDatabase();
	HashMap<String, String> map = null;
	String selectQuery = "SELECT * FROM slots"
	        + " where  scheduleId=?";
	try {
	    Cursor cursor = database.rawQuery(selectQuery, new String[]{scheduleid});
	    if (cursor.moveToFirst()) {
	        map = new HashMap<String, String>();
	           map.put("schedulename", cursor.getString(9));
	           map.put("reportname", cursor.getString(30));
	           map.put("departmentId", cursor.getString(10));
	           map.put("scheduletype", cursor.getString(12));
	    }

	    cursor.close();

	} catch (Exception e) {
		
	    e.printStackTrace();
	    
	}
	return map;
	}
/**
 * Returns true if any report row, online or offline, matches these ids for the current user.
 * Returns false when there is no current user.
 */
public synchronized boolean getreportDataOnlinecount(String scheduleId,String reporttypeId,String slotId, String locationcode, String scheduleDate) {
    boolean isDataExists=false;
    SQLiteDatabase database = this.getReadableDatabase();
    String userId=getcurrentuserIdOther(database);
	if(userId!= null && !userId.isEmpty()){
	    String selectQuery = "SELECT * FROM reportDb"
	            + " where  scheduleId=? AND reporttypeid=? AND slotId=? AND locationcode=? AND userId=?";
	    try {
	        Cursor cursor = database.rawQuery(selectQuery, new String[]{scheduleId, reporttypeId, slotId, locationcode, userId});
	        if (cursor.moveToFirst()) {
	            isDataExists = true;
	        }
	        cursor.close();
	    } catch (Exception e) {
		
	        e.printStackTrace();
	        
	    }
	}
    return isDataExists;
	}
/**
 * With no current user the list is empty. Column 19 holds the reportId written by updateReportId.
 */
public synchronized ArrayList<HashMap<String, String>> getreportDataOnline() {
	ArrayList<HashMap<String, String>> reportList = new ArrayList<HashMap<String, String>>();
	SQLiteDatabase database = this.getReadableDatabase();
	String userId=getcurrentuserIdOther(database);
	if(userId!= null && !userId.isEmpty()){
		 String selectQuery = "SELECT * FROM reportDb WHERE status = 'online' and userId=?";
		try {
			Cursor cursor = database.rawQuery(selectQuery, new String[]{userId});
			if (cursor.moveToFirst()) {
				do {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("uid", cursor.getString(0));
					map.put("reporttypeid", cursor.getString(1));
					map.put("locationcode", cursor.getString(2));
					map.put("customdata", cursor.getString(3));
					map.put("time", cursor.getString(4));
					map.put("reportlat", cursor.getString(5));
					map.put("reportlng", cursor.getString(6));
					map.put("lac", cursor.getString(7));
					map.put("cid", cursor.getString(8));
					map.put("mcc", cursor.getString(9));
					map.put("mnc", cursor.getString(10));
					map.put("txnid", cursor.getString(11));
					map.put("scheduleId", cursor.getString(12));
					map.put("slotId", cursor.getString(13));
					map.put("departmentId", cursor.getString(14));
					map.put("starttime", cursor.getString(15));
					map.put("scheduledOn", cursor.getString(16));
					map.put("siteId", cursor.getString(17));
					map.put("userId", cursor.getString(18));
					map.put("reportId", cursor.getString(19));
					reportList.add(map);
				} while (cursor.moveToNext());
			}
			cursor.close();
	
		} catch (Exception e) {
		    
			e.printStackTrace();
		}
	}
	 
	return reportList;
	}
public String deleteAllOnlineSynchedData(){
	String result="yes";
	SQLiteDatabase db = this.getWritableDatabase();
	String userId=getcurrentuserIdOther(db);
	if(userId!= null && !userId.isEmpty()){
		// Only the current user's online rows are removed. With no current user nothing is
		// deleted, yet "yes" is still returned.
		String sql="DELETE from reportDb WHERE status = 'online' and userId=?";
		
		try {
			db.execSQL(sql, new Object[]{userId});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	return result;
}

    /**
     * SQLite helper for the app's local tables; most methods catch and print exceptions rather than
     * throw, and return an empty or default result on failure.
     */

    /**
     * Removes only rows marked online for the current user on the given temptime; nothing is
     * deleted when no user id is found, and "yes" is returned either way.
     */
    public String deleteAllOnlineSynchedDataByDate(String date) {
        SQLiteDatabase db = this.getWritableDatabase();
        String userId = getcurrentuserIdOther(db);

        if (userId != null && !userId.isEmpty()) {
            String query = "DELETE from reportDb WHERE status = 'online' and userId=? and temptime=?";
            try {
                db.execSQL(query, new Object[]{userId, date});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "yes";
    }

    /**
     * Missing keys in the map are stored as NULL columns.
     */
    public synchronized void insertcomment(HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("uid", queryValues.get("uid"));
        values.put("apikey", queryValues.get("apikey") );
        values.put("reportid",queryValues.get("reportid"));
        values.put("comment",queryValues.get("comment"));
        values.put("txnid",queryValues.get("txnid"));

        try {
            database.insert("commentDb", null, values);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Column indices assume commentDb columns are ordered uid, apikey, reportid, comment, txnid.
     */
    public synchronized ArrayList<HashMap<String, String>> getcomment() {
        ArrayList<HashMap<String, String>> wordList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT * FROM commentDb";

        SQLiteDatabase database = this.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("uid", cursor.getString(0));
                    map.put("apikey", cursor.getString(1));
                    map.put("reportid", cursor.getString(2));
                    map.put("comment", cursor.getString(3));
                    map.put("txnid", cursor.getString(4));

                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return wordList;
    }

    /**
     * Deletes every comment row with this uid; "yes" is returned even when the delete fails.
     */
    public String deletecomment(String uid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "DELETE from commentDb  where uid=?";
        try {
            db.execSQL(query, new Object[]{uid});

        }catch (Exception e){
            e.printStackTrace();
        }

        return "yes";
    }

    /**
     * Clears the whole comment table regardless of uid.
     */
    public String deleteAllcomment() {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "DELETE from commentDb ";
        try {
            db.execSQL(query);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }

    /**
     * Parses a server time string in the device time zone and re-formats it for display.
     */
    public String getformatted(String created) {
        SimpleDateFormat inputFormat = new SimpleDateFormat(Global.svtimeFormat1);
        SimpleDateFormat outputFormat = new SimpleDateFormat(Global.mobtimeFormat12);
        inputFormat.setTimeZone(TimeZone.getDefault());

        Date hdi = null;
        try {
            hdi = inputFormat.parse(created);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputFormat.format(hdi);
    }

    /**
     * Returns epoch milliseconds of the parsed time, read in the device time zone.
     */
    public long getSchCreatedDate(String created) {
        SimpleDateFormat inputFormat = new SimpleDateFormat(Global.svtimeFormat1);
        inputFormat.setTimeZone(TimeZone.getDefault());

        Date hdi = null;
        try {
            hdi = inputFormat.parse(created);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return hdi.getTime();

    }

    /**
     * A new formatter is created per call because SimpleDateFormat instances are not thread-safe,
     * which keeps this static method usable from any thread.
     */
    public static String getCurrTimeFormat(String timeformat) {
        SimpleDateFormat sdf = new SimpleDateFormat(timeformat);
        sdf.setTimeZone(TimeZone.getDefault());

        String result = sdf.format(Calendar.getInstance().getTime());
        return result;
    }

    /**
     * Replaces nothing: rows are appended, so deleteWorkflow is expected to run before a fresh
     * load to avoid duplicates.
     */
    public synchronized void insertWorkflow(JSONArray values) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();

        String sql = "INSERT INTO workflow (_id,sites,workflowname,description,steps,completeworkflow) VALUES (?,?,?,?,?,?)";

        SQLiteStatement statement = database.compileStatement(sql);

        try {
            for (int i = 0; i < values.length(); i++) {
                JSONObject object = values.optJSONObject(i);
                statement.bindString(1, object.optString("_id"));
                statement.bindString(2, String.valueOf(object.optJSONArray("sites")));
                statement.bindString(3, object.optString("name"));
                statement.bindString(4, object.optString("description"));
                statement.bindString(5, String.valueOf(object.optJSONArray("steps")));
                // The whole workflow object is kept as text so getWorkflowDetails can rebuild it
                // as a JSONObject.
                statement.bindString(6, String.valueOf(object));
                statement.execute();
                // Bindings are cleared so no value from this row carries into the next execution
                // of the compiled statement.
                statement.clearBindings();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Clears every workflow row regardless of site.
     */
    public String deleteWorkflow() {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "DELETE from workflow";
        try {
            db.execSQL(query);

        }catch (Exception e){
            e.printStackTrace();
        }

        return "yes";
    }

    public JSONObject getWorkflowDetails(String workflowId) {
        String Query = "SELECT completeworkflow FROM 'workflow' where _id like ?  ";
        SQLiteDatabase database = this.getReadableDatabase();
        JSONObject resultObj = new JSONObject();
        try {
            // The id is wrapped in % so any stored id containing it matches; with several matches
            // the last row read wins, and an empty object is returned when none match.
            Cursor cursor = database.rawQuery(Query, new String[]{"%" + workflowId + "%"});
            if (cursor.moveToFirst()) {
                do {
                    resultObj = new JSONObject(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return resultObj;
    }

    public ArrayList<slotmodel> getAllWorkflowSlots(String siteId) {
        ArrayList<slotmodel> slotModels = new ArrayList<>();

        // Sites is stored as JSON array text, so a workflow with an empty site list ("[]") is
        // returned for every site.
        String query = "SELECT * FROM 'workflow' where sites like ?" + " or sites='[]' " +
                "  ";
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery(query, new String[]{"%" + siteId + "%"});
            if (cursor.moveToFirst()) {
                do {
                    slotmodel model = new slotmodel();
                    model.setTag("Workflow");
                    // Indices follow the insert column order: 0 _id, 2 workflowname, 3
                    // description, 4 steps.
                    model.setWorkflowId(cursor.getString(0));
                    model.setWorkflowDesc(cursor.getString(3));
                    model.setScheduletype("Workflow");
                    model.setWorkflowName(cursor.getString(2));
                    model.setSchedulename(cursor.getString(2));
                    // A row whose steps text is not a JSON array, such as "null" stored for
                    // missing steps, throws here and ends the scan; rows already added are still
                    // returned.
                    model.setWorkflowSteps(new JSONArray(cursor.getString(4)));
                    slotModels.add(model);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return slotModels;
    }

    // Holiday set
    public synchronized void insertholidaysetwithtransactions(JSONArray values) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();

        String sql = "INSERT INTO holidayset(setid,date) VALUES (?,?)";

        SQLiteStatement statement = database.compileStatement(sql);

        try {
            for (int i = 0; i < values.length(); i++) {
                JSONObject holidaysetObj = new JSONObject();
                holidaysetObj = values.optJSONObject(i);
                // One row is written per date in each set; a set without a holidays array throws
                // and stops further inserts.
                JSONArray holidaysArray = holidaysetObj.optJSONArray("holidays");

                for (int m = 0; m < holidaysArray.length(); m++) {
                    JSONObject tempholidaysetObj = new JSONObject();
                    tempholidaysetObj = holidaysArray.optJSONObject(m);

                    // Every date row repeats its parent set's _id, so a set id can appear many
                    // times.
                    statement.bindString(1, holidaysetObj.optString("_id"));
                    statement.bindString(2, tempholidaysetObj.optString("date"));

                    statement.execute();
                    statement.clearBindings();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Returns an empty string when the slot id is unknown; with several rows the last one read
     * wins.
     */
    public synchronized String getSiteIdFromSlotId(String slotid) {
        String result = "";
        String selectQuery = "select siteid from slots where slotid=?";
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{slotid});
            if (cursor.moveToFirst()) {
                do {
                    result = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    //Attendance
    public synchronized void insertAttendance(JSONObject values) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();

        String sql = "INSERT INTO attendancedata (name ,description ,siteIds ,siteGroupIds ,departmentIds ,usertagIds ,holidaySet ,holidays ,holidaySetDays ,recordLocation ,restrictLocation ,attendanceMandatory, createdOn, createdOnDefaultTZ, isDeleted ,deletedOn, deletedOnDefaultTZ ,settingsCheckInTime ,settingsCheckOutTime, settingsCheckIn, settingsCheckOut, reportsCheckin, reportsCheckOut, settingsObj, reportsObj, checkInReportId, checkOutReportId,settingsCheckInTimeInSec,settingsCheckOutTimeInSec,attendenceScheduleId) "
                + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        SQLiteStatement statement = database.compileStatement(sql);

        try {

            statement.bindString(1, values.optJSONObject("settings").optString("name"));
            statement.bindString(2, values.optJSONObject("settings").optString("description"));
            // String.valueOf turns a missing array into the text "null", so bindString never
            // receives a Java null.
            statement.bindString(3, String.valueOf(values.optJSONObject("settings").optJSONArray("siteIds")));
            statement.bindString(4, String.valueOf(values.optJSONObject("settings").optJSONArray("sitegroupIds")));
            statement.bindString(5, String.valueOf(values.optJSONObject("settings").optJSONArray("departmentIds")));
            statement.bindString(6, String.valueOf(values.optJSONObject("settings").optJSONArray("usertagIds")));
            statement.bindString(7, String.valueOf(values.optJSONObject("settings").optJSONArray("holidaySet")));
            statement.bindString(8, String.valueOf(values.optJSONObject("settings").optJSONArray("holidays")));
            // Only the first holidaySet entry is used to derive the stored days; a missing or
            // empty holidaySet array stores an empty string.
            statement.bindString(9, values.optJSONObject("settings").optJSONArray("holidaySet") != null && values.optJSONObject("settings").optJSONArray("holidaySet").length() > 0 ? getHolidaysetDays(String.valueOf(values.optJSONObject("settings").optJSONArray("holidaySet").get(0))) : "");
            statement.bindString(10, String.valueOf(values.optJSONObject("settings").optBoolean("recordLocation")));
            statement.bindString(11, String.valueOf(values.optJSONObject("settings").optBoolean("restrictLocation")));
            statement.bindString(12, String.valueOf(values.optJSONObject("settings").optBoolean("attendenceMandatory")));
            statement.bindString(13, values.optJSONObject("settings").optString("createdOn"));
            statement.bindString(14, values.optJSONObject("settings").optString("createdOnDefaultTZ"));
            statement.bindString(15, String.valueOf(values.optJSONObject("settings").optBoolean("isDeleted")));
            statement.bindString(16, values.optJSONObject("settings").optString("deletedOn"));
            statement.bindString(17, values.optJSONObject("settings").optString("deletedOnDefaultTZ"));
            // A missing checkIn or checkOut array throws here, and the outer catch then skips
            // executing this record.
            statement.bindString(18, values.optJSONObject("settings").optJSONArray("checkIn").optJSONObject(0).optString("timeStr"));
            statement.bindString(19, values.optJSONObject("settings").optJSONArray("checkOut").optJSONObject(0).optString("timeStr"));
            statement.bindString(20, String.valueOf(values.optJSONObject("settings").optJSONArray("checkIn")));
            statement.bindString(21, String.valueOf(values.optJSONObject("settings").optJSONArray("checkOut")));
            values.optJSONArray("reports");
            statement.bindString(24, String.valueOf(values.optJSONObject("settings")));
            statement.bindString(25, String.valueOf(values.optJSONArray("reports")));

            statement.bindString(26, String.valueOf(values.optJSONObject("settings").optJSONArray("checkIn").optJSONObject(0).optString("reportTypeId")));
            statement.bindString(27, String.valueOf(values.optJSONObject("settings").optJSONArray("checkOut").optJSONObject(0).optString("reportTypeId")));

            // Both values stay 0 when the time string cannot be converted, so column 28 or 29 then
            // stores "0".
            long checkinin_sec = 0;
            long checkinout_sec = 0;
            try {
                checkinin_sec = Global.getTimeinseconds(values.optJSONObject("settings").optJSONArray("checkIn").optJSONObject(0).optString("timeStr"));
            }catch (Exception e){

            }
            statement.bindString(28, String.valueOf(checkinin_sec));

            try {
                checkinout_sec = Global.getTimeinseconds(values.optJSONObject("settings").optJSONArray("checkOut").optJSONObject(0).optString("timeStr"));
            }catch (Exception e){

            }
            statement.bindString(29, String.valueOf(checkinout_sec));

            // The settings _id is stored as attendenceScheduleId, which getAttendanceDetails and
            // the schedule filter match against.
            statement.bindString(30, String.valueOf(values.optJSONObject("settings").optString("_id")));
            statement.execute();
            statement.clearBindings();

        } catch (Exception e) {
            e.printStackTrace();

        }

        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Clears all attendance settings rows.
     */
    public String deleteAttendanceData() {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "DELETE from attendancedata";
        try {
            db.execSQL(query);

        }catch (Exception e){
            e.printStackTrace();
        }

        return "yes";
    }

    public ArrayList<slotmodel> getAttendanceSlots(String datesel, String currentday, String siteId, String scheduleId) {
        ArrayList<slotmodel> slotlist = new ArrayList<slotmodel>();

        String gettagslistQuery = "select "
                + "name,"
                + "reportsCheckin, "
                + "reportsCheckOut,"
                + "settingsCheckInTimeInSec,"
                + "settingsCheckOutTimeInSec ,"
                + "siteIds  ,"
                + "departmentIds ,"
                + "usertagIds,"
                + "settingsCheckIn, "
                + "settingsCheckOut,"
                + "settingsObj,"
                + "attendenceScheduleId,"
                + "settingsCheckInTime ,"
                + "settingsCheckOutTime,"
                + "reportsObj,"
                + "checkInReportId,"
                + "checkOutReportId"
                + " from 'attendancedata' where "
                + "siteIds  like ?"
                + " and ("
                + "holidays not like ?) and ("
                + "holidaysetdays not like ?)  " +
                "";
        // Each filter is a substring LIKE over JSON array text, so a row is kept when siteId
        // occurs anywhere in siteIds, currentday does not occur in holidays, and datesel does not
        // occur in holidaysetdays.
        String[] args = new String[]{"%" + siteId + "%", "%" + currentday + "%", "%" + datesel + "%"};

        // With a null scheduleId no schedule filter is applied; otherwise the schedule id must
        // also occur in attendenceScheduleId.
        if (scheduleId != null) {
            gettagslistQuery = "select "
                    + "name,"
                    + "reportsCheckin, "
                    + "reportsCheckOut,"
                    + "settingsCheckInTimeInSec,"
                    + "settingsCheckOutTimeInSec ,"
                    + "siteIds  ,"
                    + "departmentIds ,"
                    + "usertagIds,"
                    + "settingsCheckIn, "
                    + "settingsCheckOut,"
                    + "settingsObj,"
                    + "attendenceScheduleId,"
                    + "settingsCheckInTime ,"
                    + "settingsCheckOutTime,"
                    + "reportsObj,"
                    + "checkInReportId,"
                    + "checkOutReportId"

                    + " from 'attendancedata' where "
                    + "siteIds  like ?"
                    + " and ("
                    + "holidays not like ?) and ("
                    + "holidaysetdays not like ?)  "
                    + " and attendenceScheduleId  like ?";
            args = new String[]{"%" + siteId + "%", "%" + currentday + "%", "%" + datesel + "%",
                    "%" + scheduleId + "%"};
        }

        SQLiteDatabase database = this.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery(gettagslistQuery, args);
            if (cursor.moveToFirst()) {
                do {
                    slotmodel model = new slotmodel();
                    model.rowtype = "attendance";
                    model.setAttendanceName(cursor.getString(0));
                    model.setAttendanceCheckInTime(cursor.getString(3));
                    model.setAttendanceCheckOutTime(cursor.getString(4));
                    model.setAttendanceSiteIds(cursor.getString(5));
                    model.setAttendanceDeptIds(cursor.getString(6));
                    model.setAttendanceUserTagIds(cursor.getString(7));
                    model.setAttendanceSettingsCheckIn(cursor.getString(8));
                    model.setAttendanceSettingsCheckOut(cursor.getString(9));
                    model.setAttendanceSettingsObj(cursor.getString(10));
                    model.setAttendanceScheduleId(cursor.getString(11));

                    // Missing reports were stored by String.valueOf as the literal text "null", so
                    // that text is treated the same as SQL NULL.
                    if (cursor.getString(14) != null && !cursor.getString(14).equals("null")) {
                        model.setAttendanceReportObj(cursor.getString(14));
                    } else {
                        model.setAttendanceReportObj(null);
                    }

                    // Columns 12 and 13 are the check-in and check-out time strings; 15 and 16 are
                    // the check-in and check-out report ids.
                    model.setAttendanceType(SupportMethods.getAttendanceType(model.getAttendanceReportObj(), SupportMethods.getCheckinCheckoutDate(cursor.getString(12), cursor.getString(13)), model.getAttendanceScheduleId(), model.getAttendanceSettingsObj()));
                    JSONObject availabilityData = SupportMethods.getAttendanceAvailability(cursor.getString(12), cursor.getString(13), model.getAttendanceType(), cursor.getString(15), cursor.getString(16));
                    model.setIsAttendanceSubmissionAllowed(availabilityData.optBoolean("isAllowed"));
                    model.setAttendanceLocalDesciption(availabilityData.optString("description"));
                    model.setAttendanceReportId(availabilityData.optString("reportId"));
                    model.setTimes(availabilityData.optString("timeStr"));
                    // The early checkout flag defaults to false and is set only when the
                    // availability data reports it.
                    model.setIsEarlyCheckoutAvailabel(false);

                    // Set early checkout data
                    if (availabilityData.optBoolean("isEarlyCheckoutAvailabel")) {
                        model.setIsEarlyCheckoutAvailabel(availabilityData.optBoolean("isEarlyCheckoutAvailabel"));
                    }

                    slotlist.add(model);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return slotlist;
    }

    public JSONObject getAttendanceDetails(String attendenceScheduleId) {
        JSONObject resultObjects = new JSONObject();
        String querylist = "SELECT "
                + "settingsObj"
                + " FROM "
                + "'attendancedata'"
                + " where attendenceScheduleId"
                + " like ?"
                + "  ";

        SQLiteDatabase database = this.getReadableDatabase();

        try {
            // Substring match on the schedule id; the last matching row wins, and an empty object
            // is returned when nothing matches.
            Cursor cursor = database.rawQuery(querylist, new String[]{"%" + attendenceScheduleId + "%"});
            if (cursor.moveToFirst()) {
                do {
                    resultObjects = new JSONObject(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return resultObjects;
    }

    /**
     * Returns true only when every currentuser row has the text "false" in its third column; an
     * empty table also yields true, and any read error yields false.
     */
    public synchronized Boolean isUserOnlyFieldUserInAllSites(){
        String query = "SELECT * FROM currentuser";
        SQLiteDatabase database = this.getReadableDatabase();

        try {
            Cursor cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    // A NULL in the third column throws here, which the catch turns into false.
                    if(!cursor.getString(2).equals("false")) {
                        return false;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * True as soon as any report row exists for the schedule; the ORDER BY has no effect on the
     * result, and an error yields false.
     */
    public synchronized Boolean isScheduleSubmitted(String scheduleId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query1 = "SELECT * FROM reportstable WHERE  scheduleid=? ORDER BY timeinms ASC";

        try {
            Cursor cursor = db.rawQuery(query1, new String[]{scheduleId});
            if (cursor.moveToFirst()) {
                return true;
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }
}
