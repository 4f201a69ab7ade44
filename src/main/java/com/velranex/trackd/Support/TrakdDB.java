package com.velranex.trackd.Support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.HashMap;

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
}
