/*
 * Static holders for the current schedule, slot, processed schedule lists and unsynced location
 * ids, reachable from anywhere in the app; each field stays null until assigned.
 */
package com.velranex.trackd.Support;

import com.velranex.trackd.DataModels.Schedule;
import com.velranex.trackd.DataModels.slotmodel;

import java.util.ArrayList;
import java.util.Set;

public class Utills {
    public static Schedule scheduletoSubmit;
    public static Schedule scheduleWithLocations;
    public static slotmodel slotWithLocations;
    public static Set<String> unsyncedLocs;

    public static ArrayList<Schedule> processedScheduleListDashboard;
    public static ArrayList<Schedule> processedScheduleListToday;
}
