package com.velranex.trackd.Support;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.velranex.trackd.DataModels.schedulesecondlayermodel;
import java.util.ArrayList;
import org.json.JSONObject;

    public class TrakdDB extends SQLiteOpenHelper {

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

    }
