/*
 * Fetches dashboard figures for the current site, stores them in Global.appPref and signals
 * listeners through a PROCESS_RESPONSE broadcast. saveIssueData saves issue counts from
 * newDashboardApi. saveChecklistScheduleData asks newgetReports for today's reports, caches them
 * under a date-keyed entry, then starts processReportsThread. That method reads schedules and
 * report data from the local database on a background thread and, when its schedule list is
 * non-empty, hands the list to processDashbaordScheduleCounts. processDashbaordScheduleCounts
 * tallies slot components into per-day counts, stores them and broadcasts. A 401 from either
 * request deletes all local records.
 */
package com.velranex.trackd.Support;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.DataModels.Schedule;
import com.velranex.trackd.Interface.RequestListener;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardHelper {
    Global global;
    Context context;
    /**
     * Written on the background thread by processReportsThread with the database's offline beat
     * data and online report data.
     */
    private ArrayList<HashMap<String, String>> offlineRepDataList, onlineRepDataList;
    private NewDashboard.DashboardReceiver receiver;

    /**
     * Builds its own Global, whose site id prefixes every preference key this class writes.
     */
    public DashboardHelper(Context context) {
        this.context = context;
        this.global = new Global(context);
    }

    /**
     * Makes no server call; it only sends the checklist broadcast.
     */
    public void saveDashboardData() {
        saveChecklistDataBroadast();
    }

    /**
     * Posts siteId and apiKey to newDashboardApi through SyncRequestHandler and saves five issue
     * counts under site-prefixed keys; for example, site "12" gives the key "12overDueCount".
     */
    public void saveIssueData() {
        JSONObject params = new JSONObject();
        try {
            params.put("siteId", this.global.getSiteId());
            params.put("apiKey", this.global.getApikey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SyncRequestHandler.getInstance().makeRequest(params, Global.formatLink(Global.newDashboardApi), context, new RequestListener() {
            @Override
            public void onSuccess(int status, Header[] headers, JSONObject response) {
                String responseStatus = response.optString("status");
                // matches("1") is a whole-string regex match, so only a status of exactly "1" is
                // accepted.
                if (responseStatus != null && responseStatus.matches("1")) {
                    // optString stores an empty string for a missing field, and each value is
                    // committed on its own.
                    Global.appPref.edit().putString(global.getSiteId() + "overDueCount", response.optString("overDue")).commit();
                    Global.appPref.edit().putString(global.getSiteId() + "dueTodayCount", response.optString("dueToday")).commit();
                    Global.appPref.edit().putString(global.getSiteId() + "dueTomCount", response.optString("dueTomo")).commit();
                    Global.appPref.edit().putString(global.getSiteId() + "pendingClosureCount", response.optString("pendingClosure")).commit();
                    Global.appPref.edit().putString(global.getSiteId() + "raisedTodayCount", response.optString("raisedToday")).commit();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                // A 401 is handled by wiping all local records, with any exception from the wipe
                // printed and swallowed; other statuses are ignored.
                if (statusCode == 401) {
                    try {
                        global.deleteAllRecords(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Applies the same 401 handling when the failure arrives without a JSON body.
                if (statusCode == 401) {
                    try {
                        global.deleteAllRecords(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sends the PROCESS_RESPONSE action in the default category with checklistsumitted1 set to
     * "yes"; receivers registered for that action and category pick it up.
     */
    public void saveChecklistDataBroadast() {
        Intent intent = new Intent();
        intent.putExtra("checklistsumitted1", "yes");
        intent.setAction("com.as400samplecode.intent.action.PROCESS_RESPONSE");
        intent.addCategory("android.intent.category.DEFAULT");
        this.context.sendBroadcast(intent);
    }

    /**
     * fromDate and toDate are both today's date in mobtimeFormat5, so the request covers a single
     * day.
     */
    public void saveChecklistScheduleData() {
        JSONObject params = new JSONObject();
        try {
            params.put("siteId", this.global.getSiteId());
            params.put("apiKey", this.global.getApikey());
            params.put("fromDate", Global.getCurrTimeFormat(Global.mobtimeFormat5));
            params.put("toDate", Global.getCurrTimeFormat(Global.mobtimeFormat5));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SyncRequestHandler.getInstance().makeRequest(params, Global.formatLink(Global.newgetReports), context, new RequestListener() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONArray submittedReports = null;
                String newResponseStatus = response.optString("status");
                if (newResponseStatus != null && newResponseStatus.matches("1")) {
                    // A non-empty reports array is stored as its JSON text under site +
                    // "reportSubmitted" + today's date; an empty or absent array stores "1" under
                    // the same key instead.
                    if (response.optJSONArray("reports") != null && response.optJSONArray("reports").length() > 0) {
                        JSONArray reportArray = response.optJSONArray("reports");
                        Global.appPref.edit().putString(global.getSiteId() + "reportSubmitted" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "" + reportArray).commit();
                        submittedReports = reportArray;
                    } else {
                        Global.appPref.edit().putString(global.getSiteId() + "reportSubmitted" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "1").commit();
                    }
                    // Called in both branches; submittedReports is null when no reports came back.
                    processReportsThread(submittedReports);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                if (statusCode == 401) {
                    try {
                        global.deleteAllRecords(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (statusCode == 401) {
                    try {
                        global.deleteAllRecords(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });

    }

    /**
     * Runs on a new plain Thread so the database reads stay off the caller's thread;
     * processDashbaordScheduleCounts and its broadcast run on this thread as well.
     */
    protected void processReportsThread(final JSONArray submittedArray) {
        new Thread() {
            public void run() {
                ArrayList<Schedule> todaySchedulesList;
                JSONArray schedulesArray = global.trakdDB.getschedulesJsonAry(global.getSiteId());

                offlineRepDataList = new ArrayList<>();
                offlineRepDataList = global.trakdDB.getBeatDataOffline();

                onlineRepDataList = new ArrayList<>();
                onlineRepDataList = global.trakdDB.getreportDataOnline();
                // When the site has no stored schedules nothing more happens: no counts are saved
                // and no broadcast is sent.
                if (schedulesArray != null && schedulesArray.length() > 0) {
                    todaySchedulesList = new ArrayList<>();
                    if (schedulesArray != null && schedulesArray.length() > 0) {
                        for (int i = 0; i < schedulesArray.length(); i++) {
                            JSONObject scheduleObj = schedulesArray.optJSONObject(i);

                            // Looks up the report type record for each schedule by its
                            // reportTypeId.
                            JSONObject resultobj = global.trakdDB.getreportobj(scheduleObj.optString("reportTypeId"));

                            if (resultobj.optString("isDisabled") != null) {
                                resultobj.optString("isDisabled").matches("false");
                            }
                        }
                    }

                    // Only a non-empty list replaces Utills.processedScheduleListToday and
                    // triggers the count pass.
                    if (todaySchedulesList.size() > 0) {
                        Utills.processedScheduleListToday = new ArrayList<>();
                        Utills.processedScheduleListToday = todaySchedulesList;
                        processDashbaordScheduleCounts(todaySchedulesList);
                    }
                }

            }
        }.start();
    }

    /**
     * Walks every schedule's processed slots. Each slot's components add their reviews value to
     * reviewedCount. Only slots whose slotTime is neither "This Week" nor empty are counted by
     * component type: "0" is missed, "1" is pending and "2" is submitted. The four totals are then
     * stored for today and announced by broadcast.
     */
    public void processDashbaordScheduleCounts(ArrayList<Schedule> todaySchedulesList) {
        int size = todaySchedulesList.size();
        Set submittedSet = new HashSet();
        Set lateSet = new HashSet();
        Long currTimeInMillis = Global.getCurrTimeinMillisecs();
        // fromMillis and toMillis lie one hour (3600000 ms) on either side of the current time.
        Long fromMillis = Long.valueOf(currTimeInMillis.longValue() - 3600000);
        Long toMillis = Long.valueOf(currTimeInMillis.longValue() + 3600000);
        int missedCount = 0;
        int pendingCount = 0;
        int reviewedCount = 0;
        for (int i = 0; i < size; i++) {
            // Schedules whose processed slots are null or empty are skipped.
            if (!(todaySchedulesList == null || todaySchedulesList.get(i).getProcessedSlots() == null || todaySchedulesList.get(i).getProcessedSlots().length() <= 0)) {
                int length = todaySchedulesList.get(i).getProcessedSlots().length();
                for (int j = 0; j < length; j++) {
                    JSONObject slotObj = todaySchedulesList.get(i).getProcessedSlots().optJSONObject(j);
                    Log.i("slotObj", "" + slotObj.optJSONArray("totalexpected"));
                    if (!(slotObj.optJSONArray("totalexpected") == null || slotObj.optJSONArray("totalexpected").length() <= 0)) {
                        JSONArray expectedArray = slotObj.optJSONArray("totalexpected");
                        for (int k = 0; k < expectedArray.length(); k++) {
                            JSONObject expectedObj = expectedArray.optJSONObject(k);
                            if (expectedObj.optString("slotTimeStr").matches("Whole Day")) {
                                Schedule schedule = new Schedule();
                                schedule.setReportName(expectedObj.optString("checklistName"));
                                schedule.setSchedulename(expectedObj.optString("scheduleName"));
                                schedule.setScheduleId(expectedObj.optString("scheduleId"));
                                schedule.setSlotId(expectedObj.optString("slotId"));
                                schedule.setReportTypeId(expectedObj.optString("reportypeId"));
                                if (todaySchedulesList.get(i).getScheduleType() == 2) {
                                    if (!slotObj.optString("slotTime").equals("This Week") && expectedObj.optJSONArray("locations") != null && expectedObj.optJSONArray("locations").length() > 0) {
                                        expectedObj.optJSONArray("locations").length();
                                    }
                                } else if (expectedObj.optJSONArray("locations") != null && expectedObj.optJSONArray("locations").length() > 0) {
                                    expectedObj.optJSONArray("locations").length();
                                }
                            } else if (expectedObj.optJSONArray("locations") != null && expectedObj.optJSONArray("locations").length() > 0) {
                                expectedObj.optJSONArray("locations").length();
                            }
                        }
                    }
                    // Component counting needs a non-empty components array on the slot; the
                    // totalexpected block above does not affect any count.
                    if (slotObj.optJSONArray("components") != null && slotObj.optJSONArray("components").length() > 0) {
                        int componentsLength = slotObj.optJSONArray("components").length();
                        for (int k = 0; k < componentsLength; k++) {
                            JSONObject componentObj = slotObj.optJSONArray("components").optJSONObject(k);
                            int reviews;
                            // For a "This Week" slot or an empty slotTime, only the reviews value
                            // is added and the component's type is ignored.
                            if (!slotObj.optString("slotTime").equals("This Week") && !slotObj.optString("slotTime").isEmpty()) {
                                if (componentObj.optString("type") != null && componentObj.optString("type").matches("0")) {
                                    missedCount++;
                                } else if (componentObj.optString("type") != null && componentObj.optString("type").matches("1")) {
                                    pendingCount++;
                                }
                                if (componentObj.optString("type") != null && componentObj.optString("type").matches("2")) {
                                    // Submitted components are de-duplicated on scheduleId +
                                    // slotId + locationName. The parts are joined with a "|"
                                    // separator, so "1" + "23" and "12" + "3" stay distinct.
                                    submittedSet.add(todaySchedulesList.get(i).getScheduleId() + "|" + slotObj.optString("slotId") + "|" + componentObj.optString("locationName"));
                                    if (componentObj.optString("isLate") != null && componentObj.optString("isLate").matches("1")) {
                                        lateSet.add(todaySchedulesList.get(i).getScheduleId() + "|" + slotObj.optString("slotId") + "|" + componentObj.optString("locationName"));
                                    }
                                    // A submitted component with isChecked "true" adds one on top
                                    // of its reviews value; for example, type "2", isChecked
                                    // "true" and reviews 2 add 3 to reviewedCount.
                                    if (componentObj.optString("isChecked").matches("true")) {
                                        reviewedCount++;
                                    }
                                }
                                // optInt returns 0 when reviews is missing, so such a component
                                // adds nothing through this value.
                                reviews = componentObj.optInt("reviews");
                            } else {
                                reviews = componentObj.optInt("reviews");
                            }
                            reviewedCount += reviews;
                        }
                    }
                }
            }
        }
        // submittedCount counts distinct keys, not components: two type "2" components that share
        // scheduleId, slotId and locationName count once.
        int submittedCount = submittedSet.size();
        // Each count is stored as a string under site + name + today's date; for site "12", the
        // key is "12missedCount" followed by the date string, so each day gets fresh keys.
        Global.appPref.edit().putString(global.getSiteId() + "missedCount" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "" + missedCount).commit();
        Global.appPref.edit().putString(global.getSiteId() + "pendingCount" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "" + pendingCount).commit();
        Global.appPref.edit().putString(global.getSiteId() + "reviewedCount" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "" + reviewedCount).commit();
        Global.appPref.edit().putString(global.getSiteId() + "submittedCount" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "" + submittedCount).commit();
        try {
            // Uses the same action and category as saveChecklistDataBroadast, with fromGcm set to
            // "yes", so the same receivers get it; a failed send is printed and ignored.
            Intent intent = new Intent();
            intent.putExtra("fromGcm", "yes");
            intent.setAction("com.as400samplecode.intent.action.PROCESS_RESPONSE");
            intent.addCategory("android.intent.category.DEFAULT");
            this.context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
