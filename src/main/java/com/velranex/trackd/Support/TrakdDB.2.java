package com.velranex.trackd.Support;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import com.velranex.trackd.DataModels.draftmodel;
import com.velranex.trackd.DataModels.slotmodel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SQLiteOpenHelper over the app's local tables. Most methods are synchronized on this helper, and
 * most catch and log errors, returning a default (false, 0, "0", "yes" or an empty model) instead
 * of throwing.
 */
public class TrakdDB extends SQLiteOpenHelper {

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
            JSONObject obj2 = new JSONObject();
            obj2.put("firstname", otherdata.get("username"));
            obj2.put("lastname", "");
            obj2.put("_id", otherdata.get("userId"));
            String dd = Global.convertTimeFormat(otherdata.get("time"), Global.svtimeFormat2, Global.svtimeFormat1);
            obj.put("userId", obj2);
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

}
