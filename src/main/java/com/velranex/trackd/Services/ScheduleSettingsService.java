/*
 * Rebuilds the reference image list from the current site's schedules. For each intent it loads
 * the schedule JSON for global.getSiteId(), passes it to global.scheduleNotification and, when
 * there is at least one schedule, deletes the stored reference image rows and re-adds each
 * non-empty refImage URL found in the custom values of each schedule's report type. The new rows
 * are then downloaded by the service that Global.StartDownLoadImageServiceAccordingly starts.
 */
package com.velranex.trackd.Services;

import android.app.IntentService;
import android.content.Intent;

import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ScheduleSettingsService extends IntentService {
    Global global;

    public ScheduleSettingsService()
    {
        super("SettingsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        global=new Global(getApplicationContext());
        JSONArray scheduleArray= Global.trakdDB.getschedulesJsonAry(global.getSiteId());
        global.scheduleNotification(scheduleArray);
        if(scheduleArray!=null){
            try {
                if(scheduleArray.length()>0){

                    // Runs only when at least one schedule exists, so an empty or null schedule
                    // list leaves earlier rows untouched.
                    Global.trakdDB.DeleteRefImageFiles();

                    for(int j=0;j<scheduleArray.length();j++){
                        JSONObject jsonobject=new JSONObject();
                        jsonobject=scheduleArray.getJSONObject(j);
                        HashMap<String,String> reportMap=Global.trakdDB.getreporttype(jsonobject.optString("reportTypeId"));
                        // Missing or invalid customValues throws here; the outer catch then ends
                        // the whole loop, so later schedules are skipped.
                        JSONArray viewArray=new JSONArray(reportMap.get("customValues"));
                        if(viewArray.length()>0)
                        {
                            for(int k=0;k<viewArray.length();k++){
                                JSONObject customjson=new JSONObject();
                                customjson=viewArray.optJSONObject(k);
                                if(customjson.toString().contains("refImage"))
                                {
                                    if(customjson.optString("refImage")!=null && customjson.optString("refImage").length()>0)
                                    {
                                        ArrayList<HashMap<String, String>> userList = new ArrayList<>();
                                        userList=Global.trakdDB.getRefImageByUrl(customjson.optString("refImage"));
                                        // A URL already in the table is skipped; a new one is
                                        // stored with file "nil", which DownloadImageService
                                        // treats as not yet downloaded.
                                        if(userList.size()==0){
                                            HashMap<String, String> refFiles = new HashMap<>();
                                            refFiles.put("url", customjson.getString("refImage"));
                                            refFiles.put("file","nil");
                                            Global.trakdDB.insertRefImage(refFiles);
                                        }

                                    }

                                }

                            }
                        }


                        // This call sits inside the schedule loop, so it runs once per schedule
                        // entry, after that entry's URLs are queued.
                        Global.StartDownLoadImageServiceAccordingly(this);
                    }
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

    }
}
