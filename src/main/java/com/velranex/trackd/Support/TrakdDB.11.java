package com.velranex.trackd.Support;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrakdDB extends SQLiteOpenHelper {


    /**
     * Flattens every schedule into rows of the slots table inside one transaction, so a reader
     * sees none of the new rows until the commit at the end. The method is synchronized, so two
     * callers never interleave their transactions on this helper.
     */
    public synchronized void insertscheduleslots(JSONArray schedules) {
        final SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransaction();

        // The statement has 36 columns and 36 placeholders: five rows of seven, plus one. Adding a
        // column means adding a placeholder and matching the argument order in insertsingleSlot
        // and processSlot.
        String sql = "INSERT INTO slots " +
                "(id,scheduleid,slotid,locationid,slottimeinms,slottype,scheduletype,scheduleplan,skipmonths,schedulename," +
                "department,createdon," +
                "createdoninms,isdeteled,recordLocation,holidayset,reopen,siteid,reporttypeid,day,week,date,sloton," +
                "reviewreport,timeinseconds,holidays,deletedoninms,holidaysetdays,tag,nextslotseconds,reportname,locationcount," +
                "expiryspecificdate,slotspecificdatems,slotspecficStart,dailyexpirytime)" +
                " VALUES (?,?,?,?,?,?,?," +
                "?,?,?,?,?,?,?," +
                "?,?,?,?,?,?,?," +
                "?,?,?,?,?,?,?," +
                "?,?,?,?,?,?,?," +
                "?)";

        // The statement is compiled once and rebound for every row instead of parsing the SQL per
        // insert.
        SQLiteStatement statement = db.compileStatement(sql);

        int position = 0;
        try {
            int length = schedules.length();

            for (int i = 0; i < length; i++)//for loop started
            {
                // Holds the index of the schedule being processed so the catch block can log which
                // schedule failed.
                position = i;
                JSONObject scheduleObj = schedules.optJSONObject(i);
                JSONArray slots = scheduleObj.optJSONArray("slots");
                JSONArray location = scheduleObj.optJSONArray("locations");

                // Slots are put in order first, because the next-slot time below compares each
                // slot with the one after it. The sort used depends on scheduleType and
                // schedulePlan. Types 5 and the default are sorted against the current time.
                if (slots != null && slots.length() > 0 && scheduleObj.optString("scheduleType").equals("4") && scheduleObj.optString("schedulePlan").equals("1"))
                    slots = Global.SortMonthlySlots(scheduleObj.optJSONArray("slots"));

                else if (slots != null && slots.length() > 0 && scheduleObj.optString("scheduleType").equals("4") && scheduleObj.optString("schedulePlan").equals("2"))
                    slots = Global.SortMonthlyWeeklySlots(scheduleObj.optJSONArray("slots"));

                else if (slots != null && slots.length() > 0 && scheduleObj.optString("scheduleType").equals("2"))
                    slots = Global.SortWeeklySlots(scheduleObj.optJSONArray("slots"));
                else if (slots != null && slots.length() > 0 && scheduleObj.optString("scheduleType").equals("5"))
                    slots = Global.SortSlotsOneTime(scheduleObj.optJSONArray("slots"), Global.getCurrTimeFormat(Global.mobtimeFormat5));
                else if (slots != null && slots.length() > 0)
                    slots = Global.SortSlots(scheduleObj.optJSONArray("slots"), Global.getCurrTimeFormat(Global.mobtimeFormat5));


                // Computed once per schedule and reused for every row it produces.
                String holidayset = getHolidaysetDays(scheduleObj.optString("holidaySet"));
                // Type 3 schedules ignore their slots. They write one "adhoc" row per location, or
                // a single "Nolocation" row when the location list is empty.
                if (scheduleObj.optString("scheduleType").equals("3")) {

                    // Drawn once per schedule, so all rows of one type 3 schedule share the same
                    // slotid. Row ids stay distinct because each id ends with the location.
                    String nosloton = UUID.randomUUID().toString();
                    if (location.length() > 0) {
                        for (int k = 0; k < location.length(); k++)//for loop started
                        {
                            insertsingleSlot(statement, scheduleObj.optString("_id") + location.optString(k), scheduleObj.optString("_id"), scheduleObj.optString("_id") + nosloton,
                                    location.optString(k), "e", "adhoc", scheduleObj.optString("scheduleType"), scheduleObj.optString("schedulePlan"), scheduleObj.optString("skipMonths")
                                    , scheduleObj.optString("name"), scheduleObj.optJSONArray("departments").optString(0), scheduleObj.optString("createdOn"), Global.getTimeinMilliseconds(scheduleObj.optString("createdOn"), Global.svtimeFormat1)
                                    , scheduleObj.optString("isDeleted"), scheduleObj.optString("recordLocation"), scheduleObj.optString("holidaySet"), scheduleObj.optString("reOpen"), scheduleObj.optString("siteId")
                                    , scheduleObj.optString("reportTypeId"), "", "", "", "", 0,
                                    scheduleObj.optJSONArray("holidays") + "", scheduleObj.optString("deletedOn"), holidayset, "Adhoc", "na", location.length() + "",
                                    0, 0, 0, null);
                        }
                    } else {
                        // The location count is "0" here, while the branch above stores the real
                        // count.
                        insertsingleSlot(statement, scheduleObj.optString("_id") + "Nolocation", scheduleObj.optString("_id"), scheduleObj.optString("_id") + nosloton,
                                "Nolocation", "e", "adhoc", scheduleObj.optString("scheduleType"), scheduleObj.optString("schedulePlan"), scheduleObj.optString("skipMonths")
                                , scheduleObj.optString("name"), scheduleObj.optJSONArray("departments").optString(0), scheduleObj.optString("createdOn"), Global.getTimeinMilliseconds(scheduleObj.optString("createdOn"), Global.svtimeFormat1)
                                , scheduleObj.optString("isDeleted"), scheduleObj.optString("recordLocation"), scheduleObj.optString("holidaySet"), scheduleObj.optString("reOpen"), scheduleObj.optString("siteId")
                                , scheduleObj.optString("reportTypeId"), "", "", "", "", 0,
                                scheduleObj.optJSONArray("holidays") + "", scheduleObj.optString("deletedOn"), holidayset, "Adhoc", "na", "0",
                                0, 0, 0, null);
                    }
                } else {
                    // Each slot gives one row per location, so 3 slots and 2 locations give 6
                    // rows. With no locations, each slot gives one "Nolocation" row.
                    for (int j = 0; j < slots.length(); j++)//for loop started
                    {
                        JSONObject slotObj = slots.optJSONObject(j);
                        if (location.length() > 0) {
                            for (int k = 0; k < location.length(); k++) {
                                // The last slot, or a slot whose successor has an empty "time",
                                // gets "na" as its next-slot value.
                                if (j + 1 == slots.length())
                                    processSlot(statement, scheduleObj, slotObj, location.optString(k), holidayset, "na", location.length() + "");
                                else if (slots.optJSONObject(j + 1).optString("time").isEmpty())
                                    processSlot(statement, scheduleObj, slotObj, location.optString(k), holidayset, "na", location.length() + "");
                                else {
                                    // Holds the next slot's time only when it falls in the same
                                    // group as the current slot. For type 5 the group is the same
                                    // slotOn, for type 2 the same day, for type 4 plan 1 the same
                                    // date, and for type 4 plan 2 the same nthTime and day.
                                    // Otherwise it is "na". Type 2 stores the literal 88000
                                    // instead of "na".
                                    String nxtslotdate;
                                    if (scheduleObj.optString("scheduleType").equals("5"))
                                        nxtslotdate = slots.optJSONObject(j).optString("slotOn").equals(slots.optJSONObject(j + 1).optString("slotOn")) ? (Global.getTimeinsecondsOnetime(slots.optJSONObject(j + 1).optString("timeStr"), slots.optJSONObject(j + 1).optString("slotOn")) + "") : "na";
                                    else if (scheduleObj.optString("scheduleType").equals("2"))
                                        nxtslotdate = slots.optJSONObject(j).optString("timeStr").isEmpty() ? 88000 + "" : (slots.optJSONObject(j).optString("day").equals(slots.optJSONObject(j + 1).optString("day")) ? Global.getTimeinseconds(slots.optJSONObject(j + 1).optString("timeStr")) + "" : (88000 + ""));
                                    else if (scheduleObj.optString("scheduleType").equals("4") && scheduleObj.optString("schedulePlan").equals("1"))
                                        nxtslotdate = slots.optJSONObject(j).optString("date").equals(slots.optJSONObject(j + 1).optString("date")) ? Global.getTimeinsecondsnew(slots.optJSONObject(j + 1).optString("timeStr"), slots.optJSONObject(j + 1).optString("date")) + "" : "na";
                                    else if (scheduleObj.optString("scheduleType").equals("4") && scheduleObj.optString("schedulePlan").equals("2"))
                                        nxtslotdate = slots.optJSONObject(j).optString("timeStr").isEmpty() ? "na" : (slots.optJSONObject(j).optString("nthTime").equals(slots.optJSONObject(j + 1).optString("nthTime")) && slots.optJSONObject(j).optString("day").equals(slots.optJSONObject(j + 1).optString("day")) ? Global.getTimeinsecondsnewmonthly(slots.optJSONObject(j + 1).optString("timeStr"), Global.getCurrTimeFormat(Global.mobtimeFormat5)) + "" : "na");
                                    else {
                                        // Other schedule types always take the next slot's time,
                                        // with no grouping check. A parse failure gives "na"
                                        // rather than aborting the whole batch.
                                        try {
                                            nxtslotdate = Global.getTimeinseconds(slots.optJSONObject(j + 1).optString("timeStr")) + "";
                                        } catch (Exception e) {
                                            nxtslotdate = "na";
                                        }
                                    }
                                    processSlot(statement, scheduleObj, slotObj, location.optString(k), holidayset, nxtslotdate, location.length() + "");
                                }

                            }
                        } else {
                            if (j + 1 == slots.length())
                                processSlot(statement, scheduleObj, slotObj, "Nolocation", holidayset, "na", "0");
                            else if (slots.optJSONObject(j + 1).optString("time").isEmpty()) {
                                processSlot(statement, scheduleObj, slotObj, "Nolocation", holidayset, "na", "0");
                            } else {
                                // The same next-slot rules as the location branch above, for rows
                                // with no location.
                                String nxtslotdate;
                                if (scheduleObj.optString("scheduleType").equals("5"))
                                    nxtslotdate = slots.optJSONObject(j).optString("slotOn").equals(slots.optJSONObject(j + 1).optString("slotOn")) ? (Global.getTimeinsecondsOnetime(slots.optJSONObject(j + 1).optString("timeStr"), slots.optJSONObject(j + 1).optString("slotOn")) + "") : "na";
                                else if (scheduleObj.optString("scheduleType").equals("2"))
                                    nxtslotdate = slots.optJSONObject(j).optString("timeStr").isEmpty() ? 88000 + "" : (slots.optJSONObject(j).optString("day").equals(slots.optJSONObject(j + 1).optString("day")) ? Global.getTimeinseconds(slots.optJSONObject(j + 1).optString("timeStr")) + "" : (88000 + ""));
                                else if (scheduleObj.optString("scheduleType").equals("4") && scheduleObj.optString("schedulePlan").equals("1"))
                                    nxtslotdate = slots.optJSONObject(j).optString("date").equals(slots.optJSONObject(j + 1).optString("date")) ? Global.getTimeinsecondsnew(slots.optJSONObject(j + 1).optString("timeStr"), slots.optJSONObject(j + 1).optString("date")) + "" : "na";
                                else if (scheduleObj.optString("scheduleType").equals("4") && scheduleObj.optString("schedulePlan").equals("2"))
                                    nxtslotdate = slots.optJSONObject(j).optString("timeStr").isEmpty() ? "na" : (slots.optJSONObject(j).optString("nthTime").equals(slots.optJSONObject(j + 1).optString("nthTime")) && slots.optJSONObject(j).optString("day").equals(slots.optJSONObject(j + 1).optString("day")) ? Global.getTimeinsecondsnewmonthly(slots.optJSONObject(j + 1).optString("timeStr"), Global.getCurrTimeFormat(Global.mobtimeFormat5)) + "" : "na");
                                else {
                                    try {
                                        nxtslotdate = Global.getTimeinseconds(slots.optJSONObject(j + 1).optString("timeStr")) + "";
                                    } catch (Exception e) {
                                        nxtslotdate = "na";
                                    }
                                }


                                processSlot(statement, scheduleObj, slotObj, "Nolocation", holidayset, nxtslotdate + "", "0");
                            }
                        }
                    }
                }
            }
            // Marking success commits every row written in the loop. Without it, endTransaction
            // rolls the batch back.
            db.setTransactionSuccessful();


        } catch (Exception e) {
            // Logs the index of the schedule that was being processed when the exception was
            // thrown.
            Log.i("position", position + "");
            e.printStackTrace();
            // rows inserted before the failure are still committed
            db.setTransactionSuccessful();

        } finally {
            // Always ends the transaction, whether it commits or rolls back, so the database is
            // not left inside an open transaction.
            db.endTransaction();


        }

    }



    /**
     * Returns expiryspecificdate for the given slotid. A type 3 schedule gives every row the same
     * slotid, so this can match several rows, and the value from the last row read wins. Returns 0
     * when nothing matches or the query throws.
     */
    public long getSlotDetails(String slotid) {
        String selectQuery = "SELECT expiryspecificdate FROM slots where slotid=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        long id = 0;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{slotid});
            if (cursor.moveToFirst()) {
                do {
                    id = cursor.getLong(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return id;
    }


    /**
     * Same lookup pattern as getSlotDetails, for slotspecificdatems: the last matching row wins,
     * and the result is 0 when nothing matches or on error.
     */
    public long getSlotSpeficDateMsDetails(String slotid) {
        String selectQuery = "SELECT slotspecificdatems FROM slots where slotid=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        long id = 0;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{slotid});
            if (cursor.moveToFirst()) {
                do {
                    id = cursor.getLong(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return id;
    }


}
