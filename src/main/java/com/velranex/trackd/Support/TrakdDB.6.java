package com.velranex.trackd.Support;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.velranex.trackd.DataModels.schedulesecondlayermodel;
import com.velranex.trackd.DataModels.slotmodel;
import java.util.ArrayList;
import java.util.HashSet;
import org.json.JSONObject;

/**
 * Every read below takes columns by position from SELECT * or by the order of an explicit select
 * list, so adding, removing or reordering table columns shifts the getString/getLong indexes.
 */
public class TrakdDB extends SQLiteOpenHelper {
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
}
