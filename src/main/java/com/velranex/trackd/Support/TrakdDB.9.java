package com.velranex.trackd.Support;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.velranex.trackd.DataModels.schedulefirstlayermodel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Query helpers over the slots and reportstable tables. Each method shown groups rows by
 * s.scheduleid and returns one schedulefirstlayermodel per group, with the count read as a string
 * from column 0.
 */
public class TrakdDB extends SQLiteOpenHelper {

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
                    if(date1.compareTo(date2) < 0) {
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
                                "CASE" +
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

}
