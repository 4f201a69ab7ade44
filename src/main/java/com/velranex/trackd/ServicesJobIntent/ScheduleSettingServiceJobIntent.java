package com.velranex.trackd.ServicesJobIntent;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleSettingServiceJobIntent extends JobIntentService {
    /**
     * Unique identifier to our job service
     * Note: This should be unique among all
     * the Job Services of the app.
     */
    static final int JOB_ID = 7861;
    Global global;

    /**
     * A convenience/helper method which gets called
     * from activity/fragment to enqueue work
     * to this service.
     * @param context
     * @param work
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, ScheduleSettingServiceJobIntent.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        global = new Global(this);
        //Start of schedule methods
        JSONArray sch = global.trakdDB.getschedulesJsonAry(global.getSiteId());
        global.scheduleNotification(sch);

        if (sch != null) {
            try {
                if (sch.length() > 0) {
                    // Runs only when at least one schedule exists. A null or empty list leaves the
                    // stored reference image paths untouched.
                    global.trakdDB.DeleteRefImageFiles();// removing file paths of reference images stored in sqlite
                    for(int i=0; i<sch.length(); i++) {
                        try {
                        JSONObject schedObj = new JSONObject();
                        schedObj = sch.getJSONObject(i);
                        HashMap<String,String> reportType = new HashMap<>();
                        reportType = global.trakdDB.getreporttype(schedObj.optString("reportTypeId"));
                        // The report type's "customValues" must hold a JSON array string. If it
                        // does not, this schedule is skipped, and later schedules are still
                        // processed.
                        JSONArray reportTypes = new JSONArray(reportType.get("customValues"));
                        JSONObject reportT = new JSONObject();
                        if (reportTypes.length() > 0) {
                            for (int j = 0; j < reportTypes.length(); j++) {
                                reportT = new JSONObject();
                                reportT = reportTypes.optJSONObject(j);
                                if (reportT.toString().contains("refImage")) {
                                    if ((reportT.optString("refImage") != null) && (reportT.optString("refImage").length() > 0)) {
                                        ArrayList<HashMap<String, String>> reImagelist = new ArrayList<>();
                                        reImagelist = global.trakdDB.getRefImageByUrl(reportT.optString("refImage"));
                                        // Inserts a URL only if no row for it exists yet, so a
                                        // reference image shared by several schedules is stored
                                        // once.
                                        if (reImagelist.size() == 0) {//Stoing reference Image Path to Sqlite if it doesn't exist in Sqlite
                                            HashMap<String, String> refImage = new HashMap<>();
                                            refImage.put("url", reportT.getString("refImage"));
                                            // "nil" marks the image as not yet downloaded. This is
                                            // the value DownloadImageServiceJobIntent queries for.
                                            refImage.put("file", "nil");
                                            global.trakdDB.insertRefImage(refImage);
                                        }
                                    }
                                }
                            }
                        }
                        // Runs once per schedule, not once after the loop.
                        global.StartDownLoadImageServiceAccordingly(this);//For downloading ref images
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }


    }

}
