package com.velranex.trackd.Support;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.velranex.trackd.DataModels.schedulefirstlayermodel;
import com.velranex.trackd.DataModels.schedulesecondlayermodel;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Read-only queries over the reportstable and slots tables. Each method builds its list before the
 * try, so it returns an empty list, never null, when nothing matches or any step throws.
 */
public class TrakdDB extends SQLiteOpenHelper {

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

}
