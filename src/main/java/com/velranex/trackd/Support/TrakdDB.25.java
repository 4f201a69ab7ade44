package com.velranex.trackd.Support;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import com.velranex.trackd.DataModels.slotmodel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SQLite helper for the app's local tables; most methods catch and print exceptions rather than
 * throw, and return an empty or default result on failure.
 */
public class TrakdDB extends SQLiteOpenHelper {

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
