package com.velranex.trackd.Support;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import com.velranex.trackd.DataModels.DeptGroupData;
import com.velranex.trackd.DataModels.MultiSiteChecklistModel;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SQLite helper holding the slot, location and multi-site summary tables. The query methods are
 * synchronized on this helper.
 */
public class TrakdDB extends SQLiteOpenHelper {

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




}
