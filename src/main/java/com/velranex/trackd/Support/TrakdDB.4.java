package com.velranex.trackd.Support;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.velranex.trackd.DataModels.slotmodel;
import java.util.ArrayList;
import java.util.Date;

public class TrakdDB extends SQLiteOpenHelper {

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

}
