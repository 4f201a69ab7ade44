package com.velranex.trackd.Support;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.velranex.trackd.DataModels.slotmodel;
import java.util.ArrayList;
import org.json.JSONObject;

public class TrakdDB extends SQLiteOpenHelper {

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
}
