/*
 * Applies a full settings response for a chosen site. It clears stored settings and writes the
 * message, site and module preferences. Unless only the site is changing, it then passes the
 * response to SettingsExe.executeSettings. Last, it records analytics user properties and the sync
 * time. The users array is removed from the response first, so executeSettings never sees it. Each
 * preference block has its own try, so a failure keeps the writes made before it and the method
 * carries on.
 */
package com.velranex.trackd.Support;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsLoader {
    JSONArray locations, schedulesarray,userarray;
    Global global;
    /**
     * Always returns true; the result of executeSettings is not checked. The Site preference is
     * written before the second Global is created and before getSiteId is used for the permission
     * lookup.
     */
    public boolean processAppSettings(final String siteid, final Context context, JSONObject response, boolean sitechange, String mode){
        response.remove("users");
        global = new Global(context);
        // Runs before any write, so the values written below are not removed by it.
        global.deleteAllRecordsForSettings(context);

        try {
            Global.appPref.edit().putString("tasks", "" + response.optJSONObject("messages").optJSONObject("tasks")).commit();
            Global.appPref.edit().putString("approval", "" + response.optJSONObject("messages").optJSONObject("approval")).commit();
        }catch (Exception e){
            e.printStackTrace();
        }
        context.getSharedPreferences("LoginPrefs",Context.MODE_PRIVATE).edit().putString("Site",siteid).commit();
        global = new Global(context);
        String userid = Global.loginPref.getString("userid","");

        // usertype is the isissuer value from the current site's permission row, falling back to
        // "false" when the row or key is missing.
        HashMap<String, String> temp1 = Global.trakdDB.getcurrentuserPerm(global.getSiteId());
        try {
            if (temp1.get("isissuer").equals("true")) {
                Global.loginPref.edit().putString("usertype", temp1.get("isissuer")).commit();
            } else {
                Global.loginPref.edit().putString("usertype", temp1.get("isissuer")).commit();
            }
        }catch (Exception e){
            e.printStackTrace();
            Global.loginPref.edit().putString("usertype", "false").commit();
        }

        // The site row supplies enableBeat, enableGps and sitename. If that row or the permissions
        // object is missing, the exception stops the block at that point, and the module flags
        // after it are not written.
        HashMap<String, String> temp2 = Global.trakdDB.getSitebyId(siteid);
        try {
            Global.loginPref.edit().putString("clientName", response.optString("clientName")).commit();
            Global.loginPref.edit().putString("enableBeat", temp2.get("enableBeat")).commit();
            Global.loginPref.edit().putString("enableGps", temp2.get("enableGps")).commit();
            Global.loginPref.edit().putString("sitename", ""+temp2.get("name")).commit();
            Global.modulePrefs.edit().putString("communication", ""+response.optJSONObject("permissions").optString("enableCommunication")).commit();
            Global.modulePrefs.edit().putString("workshift", ""+response.optJSONObject("permissions").optString("enableWorkShift")).commit();
            Global.modulePrefs.edit().putString("enableTextOverlay", ""+response.optJSONObject("permissions").optString("enableTextOverlay")).commit();
            Global.modulePrefs.edit().putString("beat", temp2.get("enableBeat")).commit();
            JSONObject permissions = response.optJSONObject("permissions");
            // The has() checks keep previously stored flags when a key is absent, instead of
            // writing defaults.
            if (permissions!=null && permissions.has("enableWorkShift")){
                Global.modulePrefs.edit().putInt("enableWorkShiftNew", permissions.optInt("enableWorkShift")).commit();
            }
            if (permissions!=null){
                if (permissions.has("restrictMultipleSubmission")){
                    Global.modulePrefs.edit().putBoolean("restrictMultipleSubmission", permissions.optBoolean("restrictMultipleSubmission")).commit();
                }
                if (permissions.has("attachmentGallerySettings")){
                    Global.modulePrefs.edit().putBoolean("attachmentGallerySettings", permissions.optBoolean("attachmentGallerySettings")).commit();
                }
                if (permissions.has("enableStocks")){
                    Global.modulePrefs.edit().putString("enableStocks", String.valueOf(permissions.optInt("enableStocks"))).commit();
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        // On a site change, only the site-specific preferences above are rewritten; the tables and
        // preferences written by executeSettings are not refreshed here.
        if (!sitechange){
            new SettingsExe().executeSettings(response, global.trakdDB, userid, context);
        }
        addGoogleAnalyticTraking(global, context);
        saveLastSync();
        return true;
    }
    /**
     * Sets Firebase Analytics user properties for the user, site, client and device. It returns
     * without setting any when the field user name is Trkd User, and any exception is printed and
     * ignored.
     */
    public void addGoogleAnalyticTraking(Global global, Context context){
        try {
            String clientName = global.getClientName();
            String siteName = global.getSiteName();
            String fieldUserName = global.getFieldUserName();
            if (fieldUserName.equals("Trkd User")){
                return;
            }
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.setUserProperty("userName", fieldUserName);
            mFirebaseAnalytics.setUserProperty("siteName", siteName);
            mFirebaseAnalytics.setUserProperty("osVersion", ""+android.os.Build.VERSION.SDK_INT);
            mFirebaseAnalytics.setUserProperty("mobileDeviceModel", android.os.Build.MANUFACTURER
                    + " - " + android.os.Build.MODEL);
            mFirebaseAnalytics.setUserProperty("clientName", clientName);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Records the current time, formatted with Global.mobtimeFormat14, as lastSync.
     */
    public void saveLastSync() {
        Global.loginPref.edit().putString("lastSync",  Global.getCurrTimeFormat(Global.mobtimeFormat14)).commit();
    }

}
