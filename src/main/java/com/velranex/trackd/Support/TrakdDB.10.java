package com.velranex.trackd.Support;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.HashMap;

import org.json.JSONArray;

public class TrakdDB extends SQLiteOpenHelper {

    public long getCommentsCount(String todaysdate, String departmentids, String firstdaythisweek, String firstdaythismonth, String allslotsfromthismonth) {
        long count = 0;
        String selectQuery = "SELECT sum (r.commentscount)" +
                " FROM 'reportstable' r LEFT join slots s ON r.formattedid=s.id " +
                "where " +
                "(scheduledon='" + todaysdate+ "' " +
                " OR " +
                " (s.slottype='weeklyanytime' and r.scheduledonRev > '" + firstdaythisweek+ "')" +
                " or (s.slottype='monthlyanytime' and r.scheduledonRev > '" + firstdaythismonth+ "')" +
                " or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= '" + allslotsfromthismonth + "')" +
                ")" +
                "    AND department IN (" + departmentids + ")GROUP BY null";

        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    count = cursor.getLong(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            count = 0;
        }
        return count;
    }

    public int getFlagsCount(String todaysdate, String departmetids, String firstdaythisweek, String firstdaythismonth, String allslotsfromthismonth) {
        int count = 0;
        String selectQuery = "SELECT sum (r.flagscount)" +
                " FROM 'reportstable' r LEFT join slots s ON r.formattedid=s.id " +
                "where (scheduledon='" + todaysdate+ "' " +
                "OR" +
                "  (s.slottype='weeklyanytime' and r.scheduledonRev > '" + firstdaythisweek+ "')" +
                " or (s.slottype='monthlyanytime' and r.scheduledonRev > '" + firstdaythismonth+ "')" +
                " or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= '" + allslotsfromthismonth + "') " +
                ") " +
                " AND department IN (" + departmetids + ") " +
                "GROUP BY null ";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    // the sum is null when no report matches
                    if (cursor.getString(0) != null) {
                        count = Integer.parseInt(cursor.getString(0));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            count = 0;
        }
        return count;
    }

    public int getResolvedFlagsCount(String todaysdate, String departmetids, String firstdaythisweek, String firstdaythismonth, String allslotsfromthismonth) {
        int count = 0;
        String selectQuery = "SELECT sum (r.resolvedflagscount)" +
                " FROM 'reportstable' r LEFT join slots s ON r.formattedid=s.id " +
                "where (scheduledon='" + todaysdate+ "' " +
                "OR" +
                "  (s.slottype='weeklyanytime' and r.scheduledonRev > '" + firstdaythisweek+ "')" +
                " or (s.slottype='monthlyanytime' and r.scheduledonRev > '" + firstdaythismonth+ "')" +
                " or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= '" + allslotsfromthismonth + "') " +
                ") " +
                " AND department IN (" + departmetids + ") " +
                "GROUP BY null ";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getString(0) != null) {
                        count = Integer.parseInt(cursor.getString(0));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            count = 0;
        }
        return count;
    }

    public int getReviewpendingCount(String todaysdate, String departmetids, String firstdaythisweek, String firstdaythismonth, String allslotsfromthismonth) {
        int count = 0;
        String selectQuery = "SELECT COUNT(r.id)" +
                " FROM 'reportstable' r LEFT join slots s ON r.formattedid=s.id " +
                "WHERE " +
                "r.reviewmandatory='true'" +
                " AND r.ischecked='false'" +
                " AND" +
                " (scheduledon='" + todaysdate+ "' " +
                " OR " +
                " (s.slottype='weeklyanytime' and r.scheduledonRev > '" + firstdaythisweek+ "') " +
                "or (s.slottype='monthlyanytime' and r.scheduledonRev > '" + firstdaythismonth+ "')  " +
                "or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= '" + allslotsfromthismonth + "') " +
                ")" +
                " AND department IN (" + departmetids+   ")";


        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    count = Integer.parseInt(cursor.getString(0));
                } while (cursor.moveToNext());
            }


            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            count = 0;
        }
        return count;
    }

    public int getMissedcount(String oneDayago, String siteid, String today, String currentweek, String currentdatenumber, String currentmonthname, String currentSystemMillis, int currentSystemTime, String departmentids, String nthday, long start) {
        int count = 0;
        int currentTimeinseconds=Global.getCurrentTimeinseconds();
        String selectQuery = "select SUM(missed) as missedCount from (select s.schedulename,s.slotid, " +
                "CASE WHEN s.slottype IN('onetimespecifictime','onetimeanytime') AND '" + Global.getCurrentTimeinMS() + "' > s.expiryspecificdate AND  r.formattedid IS NULL  THEN 1" +
                " WHEN  s.slottype NOT IN('onetimespecifictime','onetimeanytime') AND r.formattedid IS NULL  THEN 1  ELSE 0 END as missed" +
                " from slots s left join (SELECT * FROM reportstable where scheduledon='" + oneDayago + "') " +
                "r ON r.formattedid=s.id " +
                " where s.siteid='" + siteid + "'" + " AND (" +
                "(slottype='daily' AND (CASE WHEN dailyexpirytime IS NOT NULL AND '" + currentTimeinseconds + "' > dailyexpirytime THEN 1 ELSE 1 END))" +
                " OR " +
                "(slottype='dailyanytime' AND (CASE WHEN dailyexpirytime IS NOT NULL AND '" + currentTimeinseconds + "' > dailyexpirytime THEN 1 ELSE 0 END)) " +
                " OR (slottype ='weeklyspecificdayspecifictime' AND day = '" + today + "') " +
                " or (slottype ='monthlyspecificweekspecificdayspecifictime' AND `week` ='" + nthday + "' and day ='" + today + "')" +
                " OR (slottype ='monthlyspecificdatespecifictime' AND `date` = '" + currentdatenumber + "')" +
                "OR (slottype = 'onetimespecifictime' AND '" + currentSystemMillis + "' >= slotspecficStart  AND '" + Global.getCurrentTimeinMS() + "' < expiryspecificdate)" +
                "OR (slottype = 'onetimeanytime' AND '" + currentSystemMillis + "' >= slotspecficStart  AND '" + Global.getCurrentTimeinMS() + "' < expiryspecificdate)" +
                ") " +
                "AND ((createdoninms < '" + currentSystemMillis + "' and s.isdeteled ='false')  OR (s.isdeteled = 'true' AND s.deletedoninms >= '" + start + "'))  And holidaysetdays not like '%" + oneDayago + "%' " +
                getSkipmonths(currentmonthname)  +
                " holidays NOT LIKE '%" + today + "%'" +
                "AND (" +
                "(slottype='daily'  AND  s.dailyexpirytime IS NOT NULL  AND  '" + currentTimeinseconds + "' > s.dailyexpirytime  )" +
                " " +
                " OR " +
                "" +
                "(slottype='dailyanytime'  AND  s.dailyexpirytime IS NOT NULL  AND  '" + currentTimeinseconds + "' > s.dailyexpirytime  ) " +
                "OR" +
                "( case when s.dailyexpirytime is not null" +
                " then 0" +
                " else timeinseconds <= '" + currentSystemTime + "'" +
                " end" +
                ")" +
                ")  " +
                "" +
                "AND department IN (" + departmentids+")" +
                " AND slottype not in ('weeklyanytime','weeklyspecificdayanytime','monthlyanytime','monthlyspecificweekspecificdayanytime','monthlyspecificdateanytime','monthlyspecificdateanytime','adhoc','monthlyspecificweek'))";

        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getString(0) != null) {
                        count = Integer.parseInt(cursor.getString(0));
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            count = 0;
        }
        return count;
    }
    public String deleteSlots() {
        SQLiteDatabase db = this.getWritableDatabase();

        String result = "yes";
        try {
            db.execSQL("DELETE from slots ");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public synchronized boolean CheckifReportSubmitted(String formattedid) {
        boolean recordExists = false;
        String selectQuery = "SELECT * FROM serverreportssubmittedtable where formattedid = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{formattedid});
            recordExists = cursor.moveToFirst();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            recordExists = false;
        }
        return recordExists;


    }

    public synchronized String getHolidaysetDays(String setid) {
        String groupedDates = "";
        String selectQuery = "SELECT  GROUP_CONCAT(date) "
                + " FROM (SELECT * FROM (holidayset) where setid = ?) "
                + " GROUP BY setid";

        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{setid});
            if (cursor.moveToFirst()) {
                do {
                    groupedDates = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            groupedDates = "";
        }
        return groupedDates;

    }

    JSONArray getprocessedSkipmonths(JSONArray skipmonths) {
        HashMap<String, String> months = Global.getMonthEquivalents();
        JSONArray processedSkipMonths = new JSONArray();
        for (int i = 0; i < skipmonths.length(); i++) {
            processedSkipMonths.put(months.get(skipmonths.optString(i)));
        }

        return processedSkipMonths;
    }
}
