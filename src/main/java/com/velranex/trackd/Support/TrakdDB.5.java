package com.velranex.trackd.Support;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.velranex.trackd.DataModels.slotmodel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import org.json.JSONObject;

public class TrakdDB extends SQLiteOpenHelper{

    /* Adds the previous day's evening slots that are still open to the given list */
    ArrayList<slotmodel> getPreviousdaySlots(ArrayList<slotmodel> list, String datesel, String siteid,
                                             String currentday, String currentweek, String datenumber, String currentmonth, String currenttimeinms,
                                             int onehourminusinseconds, int currentHourPlusonetimeinseconds, int currenthourminusonehrinSecs, String currentuserid, String departmentids, String nthday)
    {
        int numbero = Integer.parseInt(String.valueOf(Global.getCurrentTimeinseconds()));
        // one day in seconds
        int numbero1 = numbero + 86400;


        String yesterdayplus24=String.valueOf(numbero1);

        String previousday=  Global.getPreviousday();
        String daynumber=Global.getCurrentDaySchDash(previousday);
        String previousdatenumber=Global.getDateNumberSchDash(previousday);
        String yesterDayMonth=Global.getSchDashCurrentMonth(previousday);
        String nthday24=Global.getSchDashgetnthday(previousday);
        long precurrenttimeinmsldate=Global.getPreviousdaystarttime();
        int swipetimeinsec= Global.getNinePMinSeconds();


        String yesterdayeveningstarttime=String.valueOf(swipetimeinsec);

        String selectSlots = " select s.*,r.status, CASE WHEN  r.formattedid IS NULL THEN 1 ELSE 0 END as missed from slots s left join (SELECT * FROM reportstable where scheduledon=?) r ON r.formattedid=s.id where s.siteid= ? AND (((" +
                "  (slottype='daily' and ((timeinseconds >=?)) AND (" +
                "            CASE WHEN s.dailyexpirytime IS NULL THEN 1 ELSE (? < s.dailyexpirytime) " +
                "END " +
                "         )) " +
                "or (slottype='weeklyspecificdayspecifictime' AND day =? AND " +
                "(timeinseconds>?) " +

                ") " +
                " or (slottype='monthlyspecificweekspecificdayspecifictime' AND `week` =? and day=? AND (timeinseconds>?)  )" +
                " OR (slottype='monthlyspecificdatespecifictime' AND `date` =? AND (timeinseconds >?) )" +
                " OR (slottype='onetimespecifictime' AND sloton =? AND  (timeinseconds >?) )" +
                ")" +
                "and (" +
                "(createdoninms < ?" +
                " and isdeteled='false') " +
                " OR (isdeteled='true' AND deletedoninms>=?)"+
                ")" +
                " and department IN (";
        selectSlots +=departmentids;
        selectSlots += ")";
        selectSlots +=
                "And ((holidaysetdays not like '%' || ? || '%' " + getSkipmonths(yesterDayMonth)+" holidays NOT LIKE '%' || ? || '%'))" +
                "))"+
                " group by s.slotid order by slottimeinms";
        String[] selectArgs = new String[]{
                previousday, siteid, yesterdayeveningstarttime, yesterdayplus24,
                daynumber, yesterdayeveningstarttime,
                nthday24, daynumber, yesterdayeveningstarttime,
                previousdatenumber, yesterdayeveningstarttime,
                previousday, yesterdayeveningstarttime,
                currenttimeinms, String.valueOf(precurrenttimeinmsldate),
                previousday, daynumber};
        SQLiteDatabase db=this.getReadableDatabase();
        try
        {
            Cursor cursor = db.rawQuery(selectSlots, selectArgs);
            if (cursor.moveToFirst())
            {
                HashMap<String, String> deptaccess=getCurrentUserPermDeptsnew(Global.getSiteIdnew(),currentuserid);
                String alldeptaccess="";
                String delptaccesstext="";
                if(deptaccess.get("alldeptaccess")!=null && !deptaccess.get("alldeptaccess").isEmpty() && deptaccess.get("alldeptaccess").equals("true"))
                {
                  alldeptaccess="true";
                }
                else if(deptaccess.get("departments")!=null)
                {
                    delptaccesstext=  deptaccess.get("departments");
                }

                do
                {
                    int showslot=0;
                    int twelveamchecklist=0;
                    slotmodel slot = new slotmodel();
                    // Slots without a location that already have a report are checked per location as well
                    if( cursor.getString(3).equals("Nolocation") && this.getTwelveamSubmitted(cursor.getString(0))==0)
                    {
                        if(cursor.getString(29).equals("na"))
                        {
                            showslot = 1;
                        }
                        boolean hasuncompletedrecentreport = this.checkifreportunsynced(cursor.getString(1), cursor.getString(2));
                        if (hasuncompletedrecentreport) {
                            slot.setReportunsynced(true);
                        } else {
                            slot.setReportunsynced(false);
                        }
                    }
                    else {
                        /*Check the report submitted*/
                        Set<String> reportidlist = new HashSet<>();
                        String locationids=this.getLocationidsfromSlots(cursor.getString(2));
                        Set<String> uniquereportids=Global.getReportIdSet();
                        String[] lids = locationids.split(",");
                        int noofreportssubmitted=0;
                        for (int j = 0; j < lids.length; j++) {
                            String modid = cursor.getString(1);
                            String reptiddd = cursor.getString(2);
                            String lid = lids[j];
                            if(uniquereportids.contains(cursor.getString(1)+cursor.getString(2)+lids[j])){
                                noofreportssubmitted +=1;
                            }
                            else
                            {
                                break;
                            }
                        }
                        if(cursor.getString(29).equals("na"))
                        {
                            showslot = 1;
                        }


                        if (noofreportssubmitted == lids.length) {
                            twelveamchecklist = 1;
                        }

                        boolean hasuncompletedreport = this.checkifreportunsynced(cursor.getString(1), cursor.getString(2));

                        if (hasuncompletedreport) {
                            slot.setReportunsynced(true);
                        } else {
                            slot.setReportunsynced(false);
                        }
                    }

                    slot.setRowtype("schedule");
                    slot.setId(cursor.getString(0));
                    slot.setScheduleid(cursor.getString(1));
                    slot.setSlotid(cursor.getString(2));
                    slot.setLocationid(cursor.getString(3));
                    slot.setSlottimeinms(cursor.getString(4));
                    slot.setSlottype(cursor.getString(5));
                    slot.setScheduletype(cursor.getString(6));
                    slot.setScheduleplan(cursor.getString(7));
                    slot.setSchedulename(cursor.getString(9));
                    slot.setDepartment(cursor.getString(10));
                    slot.setCreatedoninms(cursor.getString(12));
                    slot.setRecordLocation(cursor.getString(14));
                    slot.setReopen(cursor.getString(16));
                    slot.setSiteid(cursor.getString(17));
                    slot.setReporttypeid(cursor.getString(18));
                    slot.setReviewreport(cursor.getString(23));
                    slot.setTimeinseconds(cursor.getString(24));
                    slot.setTag(cursor.getString(28)+" (Previous day)");
                    slot.setNextslotseconds(cursor.getString(29));
                    slot.setReportname(cursor.getString(30));
                    slot.setSubmittedreportStatus(cursor.getString(31));
                    slot.setTwelveamchecklist(true);


                    slot.setIsmissedDashboard(1);
                    slot.setShowmissed(true);


                    if(alldeptaccess.equals("true") || delptaccesstext.contains(cursor.getString(10)))
                    {
                        if(showslot==1 && twelveamchecklist==0)
                        list.add(slot);
                    }

                }
                while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return list;
    }

    public int getTwelveamSubmitted(String formattedid)
    {
        ArrayList<Object> submitreportslist = new ArrayList<Object>();
        String selectPhotos = "SELECT * FROM 'reportstable' where formattedid=?";
        SQLiteDatabase db=this.getReadableDatabase();
        try
        {
            Cursor cursor = db.rawQuery(selectPhotos, new String[]{formattedid});
            if (cursor.moveToFirst())
            {
                do
                {
                    submitreportslist.add(cursor.getCount());
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return  submitreportslist.size();
    }

    /* Logs a fixed date shifted by the given number of seconds */
    void printtimelogs(int onehourminusinseconds)
    {
        String datefrom="13-05-2019";
        SimpleDateFormat sdf = new SimpleDateFormat(Global.mobtimeFormat5);
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        sdf.setTimeZone(TimeZone.getDefault());
        Date datFrom = null;
        try
        {
            datFrom = sdf.parse(datefrom);
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(datFrom);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.setTimeInMillis(cal.getTimeInMillis() + (onehourminusinseconds * 1000));

        Log.i("dashonehourminusin", sdf1.format(cal.getTime()));
    }
    void printtimelogs2(int onehourminusinseconds)
    {
        String datefrom="13-05-2019";
        SimpleDateFormat sdf = new SimpleDateFormat(Global.mobtimeFormat5);
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        sdf.setTimeZone(TimeZone.getDefault());
        Date datFrom = null;
        try
        {
            datFrom = sdf.parse(datefrom);
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(datFrom);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.setTimeInMillis(cal.getTimeInMillis() + (onehourminusinseconds * 1000));

        Log.i("dashonehourminusin", sdf1.format(cal.getTime()));
    }

    /* Builds the dashboard slot list, including the previous day's open slots between 12 and 3 AM */
    public ArrayList<slotmodel> getDashboardSlots(String datesel, String siteid,
                       String currentday, String currentweek, String datenumber, String currentmonth, String currenttimeinms,
                    int onehourminusinseconds, int currentHourPlusonetimeinseconds, int currenthourminusonehrinSecs,
                   String currentuserid, String departmentids,String nthday,long startdaytime, String daterangeweek)
    {
        SupportMethodsKotlin kotlin = new SupportMethodsKotlin();
        String todayplus24 = String.valueOf(Global.getCurrentTimeinseconds());
        ArrayList<slotmodel> checklistslots = new ArrayList<slotmodel>();
        if(Global.isTwelvetoThreeAmTimenew())
        {
            getPreviousdaySlots(checklistslots, datesel, siteid, currentday, currentweek, datenumber, currentmonth,
                    currenttimeinms, onehourminusinseconds, currentHourPlusonetimeinseconds,
                    currenthourminusonehrinSecs, currentuserid, departmentids, nthday);
        }
        String selectSlots = " select s.*,r.status, CASE WHEN  r.formattedid IS NULL THEN 1 ELSE 0 END as missed from slots s left join (SELECT * FROM reportstable where scheduledon=? or ismonthlyanytime ='true' or isweeklyanytime='true' OR (scheduletype = '5' AND  ? <= expirytimesec) or (  scheduletype = '4' AND weekOfMonth = ?)) r ON r.formattedid=s.id where s.siteid= ? AND ((" +
                " (r.status = 'offline') OR ((slottype='dailyanytime' AND " +

                "(CASE WHEN s.dailyexpirytime IS NULL THEN 1 ELSE (? < s.dailyexpirytime)END)" +

                ") " +
                "or (slottype='weeklyanytime') or (slottype='onetimeanytime' AND ? >= s.slotspecficStart  AND ? <= s.expiryspecificdate ) or (slottype='weeklyspecificdayanytime' AND day =?) or " +
                "(slottype='monthlyanytime') or (slottype='monthlyspecificweek' And `week` =?) or (slottype='monthlyspecificweekspecificdayanytime' And `week` =? and day=?) or (slottype='monthlyspecificdateanytime' and `date` =?) OR (slottype='daily' and (((timeinseconds >=?) and (timeinseconds <?))or " +

                "(dailyexpirytime is not null and ? < s.dailyexpirytime  and ? > s.timeinseconds  ))" +
                "and " +
                "(CASE WHEN s.dailyexpirytime IS NULL THEN 1 ELSE (? < s.dailyexpirytime)" +
                "END)" +
                "  ) " +
                "or (slottype='weeklyspecificdayspecifictime' AND day =? AND (timeinseconds>? and timeinseconds<?) " +
                ") " +
                " or (slottype='monthlyspecificweekspecificdayspecifictime' AND `week` =? and day=? AND (timeinseconds>? and timeinseconds<?)  )" +
                " OR (slottype='monthlyspecificdatespecifictime' AND `date` =? AND (timeinseconds>? and timeinseconds<?) )" +
                " OR (slottype='onetimespecifictime' AND ? >= s.slotspecficStart  AND  ? <= s.expiryspecificdate)" +
                " )" +
                " " +
                "and (" +
                "(createdoninms < ?" +
                " and isdeteled='false') " +
                " OR (isdeteled='true' AND deletedoninms>=?)"+
                ") " +
                " and department IN (";
                selectSlots +=departmentids;
                selectSlots += ")";
                selectSlots +=       "  " +
                "And ((slottype   IN ('weeklyanytime','monthlyanytime','monthlyspecificweek')) or (holidaysetdays not like '%' || ? || '%'  AND holidays NOT LIKE '%' || ? || '%')) AND ( slottype NOT IN ('monthlyanytime','monthlyspecificweek','monthlyspecificweekspecificdayanytime','monthlyspecificdateanytime','monthlyspecificdatespecifictime','monthlyspecificweekspecificdayspecifictime') OR  (  1  "+ getSkipmonths(currentmonth)+" " +
                "slottype IN ('monthlyanytime','monthlyspecificweek','monthlyspecificweekspecificdayanytime','monthlyspecificdateanytime','monthlyspecificdatespecifictime','monthlyspecificweekspecificdayspecifictime')  ) )))"+
                " group by s.slotid order by slottimeinms";

        String fromseconds = String.valueOf(onehourminusinseconds);
        String toseconds = String.valueOf(currentHourPlusonetimeinseconds);
        String[] selectArgs = new String[]{
                datesel, currenttimeinms, daterangeweek, siteid,
                todayplus24,
                currenttimeinms, currenttimeinms, currentday,
                daterangeweek, nthday, currentday, datenumber, fromseconds, toseconds,
                todayplus24, todayplus24,
                todayplus24,
                currentday, fromseconds, toseconds,
                nthday, currentday, fromseconds, toseconds,
                datenumber, fromseconds, toseconds,
                currenttimeinms, currenttimeinms,
                currenttimeinms, String.valueOf(startdaytime),
                datesel, currentday};

        SQLiteDatabase db=this.getReadableDatabase();
        try
        {
            Cursor cursor = db.rawQuery(selectSlots, selectArgs);
            if (cursor.moveToFirst())
            {
                HashMap<String, String> deptaccess=getCurrentUserPermDeptsnew(Global.getSiteIdnew(),currentuserid);
                String alldeptaccess="";
                String delptaccesstext="";
                if(deptaccess.get("alldeptaccess")!=null && !deptaccess.get("alldeptaccess").isEmpty() && deptaccess.get("alldeptaccess").equals("true"))
                {
                    alldeptaccess="true";
                }
                else
                {
                    if(deptaccess.get("departments")!=null) {
                        delptaccesstext = deptaccess.get("departments");
                    }
                }

                /* Whether the user's tags allow viewing the current dashboard slot */
                boolean userhastags = true;

                do {

                    slotmodel slot = new slotmodel();
                    slot.setRowtype("schedule");
                    slot.setId(cursor.getString(0));
                    slot.setScheduleid(cursor.getString(1));
                    slot.setSlotid(cursor.getString(2));
                    slot.setLocationid(cursor.getString(3));
                    slot.setSlottimeinms(cursor.getString(4));
                    slot.setSlottype(cursor.getString(5));
                    slot.setScheduletype(cursor.getString(6));
                    slot.setScheduleplan(cursor.getString(7));
                    slot.setSchedulename(cursor.getString(9));
                    slot.setDepartment(cursor.getString(10));
                    slot.setCreatedoninms(cursor.getString(12));
                    slot.setRecordLocation(cursor.getString(14));
                    slot.setReopen(cursor.getString(16));
                    slot.setSiteid(cursor.getString(17));
                    slot.setReporttypeid(cursor.getString(18));
                    slot.setReviewreport(cursor.getString(23));
                    slot.setTimeinseconds(cursor.getString(24));
                    slot.setTag(cursor.getString(28));
                    slot.setNextslotseconds(cursor.getString(29));
                    slot.setReportname(cursor.getString(30));
                    slot.setDailyexpirytime(cursor.getString(35));

                    if(!cursor.getString(3).equals("Nolocation"))
                    {

                        Set<String> reportidlist = new HashSet<>();
                        String locationids=this.getLocationidsfromSlots(cursor.getString(2));
                        Global.getReportIdSet();
                        String[] lids = locationids.split(",");
                        String status="";
                        int noofreportssubmitted=0;
                        // Counts locations with a submitted report, stopping at the first one without
                        for (int j = 0; j < lids.length; j++)
                        {


                            String modid = cursor.getString(1);
                            String reptiddd = cursor.getString(2);
                            String lid = lids[j];
                            if(cursor.getString(5).equals("dailyanytime"))
                            {
                                if(this.checkifreportsubmitted(cursor.getString(1)+cursor.getString(2)+lids[j], datesel)){
                                    noofreportssubmitted +=1;
                                    continue;
                                }
                                else

                            {
                                break;
                            }
                            }

                            else if(cursor.getString(5).equals("monthlyanytime") || (cursor.getString(5).equals("weeklyanytime") || cursor.getString(5).equals("monthlyspecificweek")))
                            {
                                if(this.checkifreportsubmitted(cursor.getString(1)+cursor.getString(2)+lids[j]))
                                {
                                    noofreportssubmitted +=1;
                                    continue;
                                }
                                else
                                {
                                    break;
                                }

                            }

                            else
                            {
                                if(this.checkifreportsubmitted(cursor.getString(1)+cursor.getString(2)+lids[j], datesel)){
                                    noofreportssubmitted +=1;
                                    continue;
                                }
                                else

                                {
                                    break;
                                }
                            }
                        }

                        boolean hasuncompletedrecentreport=this.checkifreportunsynced(cursor.getString(1),cursor.getString(2));

                        if(hasuncompletedrecentreport)
                        {
                            slot.setReportunsynced(true);
                        }
                        else
                        {
                            slot.setReportunsynced(false);
                        }

                        if(noofreportssubmitted==lids.length) {
                            status = "online";
                        }
                        else if(noofreportssubmitted>0)
                        {
                            status = "offline";
                        }
                        else if(noofreportssubmitted==0)
                        {
                            status = "submit";
                        }

                          slot.setSubmittedreportStatus(status);

                    }
                    else
                    {
                        slot.setSubmittedreportStatus(cursor.getString(36));
                    }




                    slot.setIsmissedDashboard(Integer.parseInt(cursor.getString(37)));
                    slot.setTwelveamchecklist(false);


                    if(cursor.getString(6).matches("5")) {
                        slot.setExpiresInSpecificChecklist(cursor.getLong(32));
                        slot.setSlotspecifictimeinms(cursor.getLong(33));
                        if(Long.parseLong(currenttimeinms)<cursor.getLong(33) || Long.parseLong(currenttimeinms)>cursor.getLong(32))
                        {
                            slot.setShowmissed(true);
                        }
                        else
                        {
                            slot.setShowmissed(false);
                        }
                    }
                    else if(Integer.parseInt(cursor.getString(24))>=currenthourminusonehrinSecs || cursor.getString(24).equals("0"))
                    {
                        slot.setShowmissed(false);
                    }
                    else
                    {
                        slot.setShowmissed(true);
                    }

                    int showslot=0;
                    if(cursor.getString(29).equals("na") || (Global.getCurrentTimeinseconds()<=Integer.parseInt(cursor.getString(29))))
                    {
                        showslot = 1;
                    }

                    JSONObject dept_details = Global.trakdDB.getscheduleDeptid(Global.getSiteIdnew(),cursor.getString(1));
                    if(dept_details != null && dept_details.has("usertags")){
                        userhastags = kotlin.doesUserHasUserTagPerm(dept_details);
                    }
                    else
                    {
                        userhastags = true;
                    }

                    if((alldeptaccess.equals("true") || delptaccesstext.contains(cursor.getString(10))) && (showslot==1 && (userhastags)))
                    {
                         checklistslots.add(slot);
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e)
        {
          e.printStackTrace();
        }



        return checklistslots;
    }


    public boolean checkifreportsubmitted(String formattedid)
    {
        boolean hasreports=false;
        String selectreports = " SELECT * FROM 'reportstable' where formattedid=?";
        SQLiteDatabase db=this.getReadableDatabase();
        try
        {
            Cursor cursor = db.rawQuery(selectreports, new String[]{formattedid});
            if (cursor.moveToFirst())
            {
                hasreports=true;
            }
            cursor.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return  hasreports;
    }
    public boolean checkifreportsubmitted(String formattedid,String scheduledon)
    {
        boolean hasreports=false;
        String selectreports = " SELECT * FROM 'reportstable' where formattedid=? And scheduledon=?";
        SQLiteDatabase db=this.getReadableDatabase();
        try
        {
            Cursor cursor = db.rawQuery(selectreports, new String[]{formattedid, scheduledon});
            if (cursor.moveToFirst())
            {
                hasreports=true;
            }
            cursor.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return  hasreports;
    }
    public boolean checkiflocationreportunsynced(String id)
    {
        boolean hasreportsnotsynced=false;
        String selectreports = " SELECT * FROM 'reportstable' where formattedid=?";
        SQLiteDatabase db=this.getReadableDatabase();
        try
        {
            Cursor cursor = db.rawQuery(selectreports, new String[]{id});
            if (cursor.moveToFirst() && cursor.getString(18)!=null && cursor.getString(18).equals("offline"))
            {
                hasreportsnotsynced = true;
            }
            cursor.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return  hasreportsnotsynced;
    }


}
