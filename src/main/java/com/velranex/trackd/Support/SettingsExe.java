/*
 * Applies a settings response from the server to local storage and works out the user's role on
 * each site. executeSettings is the entry point. It first rebuilds the current user's permission
 * rows through loaduserSiteperms. That method uses calculaterPerms to reduce the permission ids to
 * one role string, and combineDepartments to pick the departments for that role. executeSettings
 * then replaces each settings table and preference in a fixed order. LoadUsersinDB runs separately
 * on a background thread and rebuilds the users table from the response cached in appPref.
 */
package com.velranex.trackd.Support;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsExe {
    /**
     * Set from the response inside executeSettings; locations and schedulesarray drive the table
     * reloads there.
     */
    JSONArray locations, schedulesarray,userarray,workflow;
    JSONObject shiftSett;
    Global global;
    /**
     * Returns true only when every step completes. Any exception is printed and ends the method
     * with false. Steps already done stay in place, since each one writes on its own and nothing
     * is rolled back.
     */
    public  boolean executeSettings(JSONObject response, final TrakdDB trakdDB, String userid, final Context context)
    {
        try {
            global = new Global(context);
            final JSONArray reportTypes = response.optJSONArray("report-types");
            // The report types go to Global.updateChecklistIdWithNameMap before they are written
            // to the database further down.
            Global.updateChecklistIdWithNameMap(reportTypes);
            final JSONArray departments = response.optJSONArray("departments");
            final JSONArray issueSettings = response.optJSONArray("issue-settings");
            locations = response.optJSONArray("locations");
            schedulesarray = response.optJSONArray("schedules");
            userarray = response.optJSONArray("users");
            response.optJSONArray("sites");

            // Permissions are rebuilt first, so the usertype written at the end of
            // loaduserSiteperms reflects this response. The call also runs when userProfile is
            // absent; then only usertype is refreshed from the existing rows.
            loaduserSiteperms(response.optJSONObject("userProfile"), userid);
            // Each profile field is written only when present, so a missing one keeps its stored
            // value. isAttendanceUser is tested with has(), so an explicit false still overwrites.
            if (response.optJSONObject("userProfile")!=null){
                if (response.optJSONObject("userProfile").optJSONArray("userTags")!=null){
                    Global.loginPref.edit().putString("userTags",response.optJSONObject("userProfile").optJSONArray("userTags").toString()).apply();
                }
                if (response.optJSONObject("userProfile").has("isAttendanceUser")){
                    Global.loginPref.edit().putBoolean("isAttendanceUser",response.optJSONObject("userProfile").optBoolean("isAttendanceUser")).apply();
                }
                if (response.optJSONObject("userProfile").has("createdOn")){
                    Global.loginPref.edit().putString("userCreatedOnNew",response.optJSONObject("userProfile").optString("createdOn")).apply();
                }
            }

            // Shift settings are saved and the alarm set unless the stored shifttype is exactly
            // "1". When no shifttype is stored, the default "null" leads to the else branch, which
            // does the same save. For example, a stored "2" saves and triggers; a stored "1"
            // leaves the saved settings and alarm untouched.
            if(response.optJSONObject("shiftSett").length()!=0){
                shiftSett = response.optJSONObject("shiftSett");
                SharedPreferences shiftpref = context.getSharedPreferences("Shift",context.MODE_PRIVATE);
                SharedPreferences.Editor shifteditor = shiftpref.edit();
                String shifttype = shiftpref.getString("shifttype","null");
                if(!shifttype.matches("null")) {
                    if (!shifttype.matches("1")) {
                        shifteditor.putString("settings",""+ shiftSett);
                        shifteditor.putString("sitename",""+response.optJSONObject("shiftSett").optString("siteId"));
                        shifteditor.commit();
                        global.TriggerShiftAlarm(""+shiftSett);
                    }
                } else {
                    shifteditor.putString("settings",""+ shiftSett);
                    shifteditor.putString("sitename",""+response.optJSONObject("shiftSett").optString("siteId"));
                    shifteditor.commit();
                    global.TriggerShiftAlarm(""+shiftSett);
                }
            }

            // Word options are replaced only when the key is present; otherwise the stored ones
            // remain.
            if (response.has("wordOptions")){
                JSONObject wordOptions = new JSONObject();
                Global.trakdDB.deleteWordOptions();
                wordOptions = response.optJSONObject("wordOptions");
                Global.trakdDB.insertAllWordOptions(wordOptions);
            }
            // Site groups, by contrast, are cleared whenever the response has none, so an empty or
            // missing array empties the table.
            if (response.optJSONArray("siteGroups")!=null && response.optJSONArray("siteGroups").length()>0){
                JSONArray siteGroups = response.optJSONArray("siteGroups");
                Global.trakdDB.deleteSiteGroups();
                Global.trakdDB.insertAllSitegroups(siteGroups);
            }else{
                Global.trakdDB.deleteSiteGroups();
            }

            // Issue settings are overwritten only when the array is non-empty, so an empty array
            // keeps the previous value.
            if (issueSettings.length()>0){
                Global.appPref.edit().putString("issueSettings", issueSettings+"").commit();
            }
            // Holidays are always cleared first, then inserted again only if the response has a
            // non-empty holidaySets array.
            Global.trakdDB.deleteHoliday();
            if(response.optJSONArray("holidaySets")!=null && response.optJSONArray("holidaySets").length()>0){
                Global.trakdDB.insertholidaysetwithtransactions(response.optJSONArray("holidaySets"));
            }
            // The presence test searches the whole serialized response, so the key appearing in
            // any nested object also passes. When the top-level key is absent, optString then
            // stores its empty default.
            if (response.toString().contains("appVersion")) {
                context.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE).edit().putString("appVersion", response.optString("appVersion")).commit();
            }
            if (response.toString().contains("minVersion")) {
                context.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE).edit().putString("minVersion", response.optString("minVersion")).commit();
            }
            if (response.toString().contains("location-fields")) {
                // Stored as text; a missing or non-object value is stored as the string null.
                context.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE).edit().putString("location-fields", response.optJSONObject("location-fields")+"").commit();
            }
            // Locations, report types, schedules and departments follow one pattern: the table is
            // always cleared and refilled only when the array is non-empty, so an empty array
            // leaves it empty.
            if(locations.length()>0) {
                Global.trakdDB.deleteAllLocations();
                Global.trakdDB.insertLocationsnew(locations);
            }else{
                Global.trakdDB.deleteAllLocations();
            }
            if(reportTypes.length()>0) {
                Global.trakdDB.deleteAllreporttypes();
                Global.trakdDB.insertreporttypesnew(reportTypes);
            }else{
                Global.trakdDB.deleteAllreporttypes();
            }
            // Schedules also rebuild the slot table from the same array and restart the schedule
            // service. When the array is empty, only the schedule table is cleared and the slots
            // are left as they were.
            if(schedulesarray.length()>0) {
                Log.i("currentthread",Thread.currentThread().getName());
                Global.trakdDB.deleteAllScheduletable();
                Global.trakdDB.insertschedulestablenew(schedulesarray);
                Global.trakdDB.deleteSlots();
                Global.trakdDB.insertscheduleslots(schedulesarray);
                Global.StartScheduleSettingsServiceAccordingly(context);

            }else{
                Global.trakdDB.deleteAllScheduletable();
            }
            if(departments.length()>0) {
                Global.trakdDB.deleteAllDepartment();
                // insertDepartmentsnew receives the Global created at the start of this call.
                Global.trakdDB.insertDepartmentsnew(departments,global);
            }else{
                Global.trakdDB.deleteAllDepartment();
            }
            // Workflows are replaced whenever the key exists, even when it holds an empty array.
            if(response.has("workflows")){
                workflow = response.optJSONArray("workflows");
                Global.trakdDB.deleteWorkflow();
                Global.trakdDB.insertWorkflow(workflow);
            }
            return true;
        }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
    }
    /**
     * Rebuilds the current user's permission rows from userProfile.sitePermissions, then stores
     * usertype. The table is cleared only when the array is non-empty, so a missing or empty array
     * keeps the old rows. Each site runs in its own try, so a malformed entry is skipped without
     * stopping the others.
     */
    void loaduserSiteperms(JSONObject userprofile,String  userid){
        //refresh the table with new values
        HashMap<String ,String > map;
        JSONArray sitePermissions = userprofile != null ? userprofile.optJSONArray("sitePermissions") : null;
        if(sitePermissions!=null) {
            if (sitePermissions.length() > 0) {
                Global.trakdDB.deleteAllPermsCurrentUser();
                for (int i = 0; i < sitePermissions.length(); i++) {
                    //loop for every object
                    try {
                        boolean perm = false;
                        boolean isissuer= false;
                        boolean fielduser = false;
                        boolean viewer = false;
                        boolean siteadmin = false;
                        JSONObject sitePermissionobj = sitePermissions.optJSONObject(i);
                        // Unrecognised ids are ignored.
                        for (int a = 0; a < sitePermissionobj.optJSONArray("permissions").length(); a++) {
                            // Ids are compared as strings, so numeric and quoted ids both match. 6
                            // marks issuer, 4 field user, 3 viewer and 7 site admin; perm records
                            // that at least one of these was found.
                            if (sitePermissionobj.optJSONArray("permissions").optJSONObject(a).optString("_id").equals("6")) {
                                isissuer = true;
                                perm = true;
                            } else if(sitePermissionobj.optJSONArray("permissions").optJSONObject(a).optString("_id").equals("4")) {
                                fielduser = true;
                                perm=true;
                            }else if (sitePermissionobj.optJSONArray("permissions").optJSONObject(a).optString("_id").equals("3")) {
                                viewer = true;
                                perm=true;
                            }else if (sitePermissionobj.optJSONArray("permissions").optJSONObject(a).optString("_id").equals("7")) {
                                siteadmin = true;
                                perm=true;
                            }
                        }
                        // For example, ids 4 and 3 give fieldviewer. Ids 7 and 3 give siteadmin,
                        // because site admin is checked before viewer.
                        String finalperm = calculaterPerms(isissuer,fielduser,viewer,siteadmin);
                        if(sitePermissionobj.optJSONArray("permissions")!=null) {
                            if (sitePermissionobj.optJSONArray("permissions").length() > 0) {
                                // A site gets a row only when at least one recognised id was
                                // present; a site with only other ids is not stored.
                                if (perm==true) {
                                    map = new HashMap<>();
                                    map.put("userid", userid);
                                    map.put("siteid", sitePermissionobj.optString("_id"));
                                    map.put("permissions", finalperm);
                                    map.put("name", sitePermissionobj.optString("firstname") + " " + sitePermissionobj.optString("lastname"));
                                    map.put("alldeptaccess", sitePermissionobj.optString("accessAllDept"));
                                    map.put("departments", "" + sitePermissionobj.optJSONArray("departments"));
                                    map.put("alldeptaccessviewer", sitePermissionobj.optString("viewer_accessAllDept"));
                                    map.put("departmentsviewer", "" + sitePermissionobj.optJSONArray("viewer_departments"));
                                    map.put("siteAdminDepartments",sitePermissionobj.optString("siteAdmin_departments"));
                                    map.put("alldeptsiteadmin",sitePermissionobj.optString("siteAdmin_accessAllDept"));
                                    // combinedDepts holds, as a JSON array string, the departments
                                    // that apply to the calculated role.
                                    map.put("combinedDepts", ""+combineDepartments(finalperm,sitePermissionobj.optJSONArray("departments"),sitePermissionobj.optJSONArray("viewer_departments"),sitePermissionobj.optJSONArray("siteAdmin_departments")));
                                    Global.trakdDB.insertUserperm(map);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        Global.loginPref.getString("userid","");
        // After the rebuild, reads the row for the current site and stores its isissuer value as
        // usertype. If the row or that key is missing, the exception path stores "false".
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
    }

    /**
     * Picks the departments for a role. fieldviewer gives the union of the field user and viewer
     * lists. siteadminfielduser gives the union of the field user and site admin lists. viewer and
     * siteadmin get their own lists, false keeps the field user list, and any other role (true or
     * the empty role) gets an empty array. Unions pass through a HashSet, so duplicates are
     * dropped and input order is lost; for example, a,b and b,c give a, b and c once each, in set
     * order.
     */
    JSONArray combineDepartments(String finalperm ,JSONArray Filedusrdepts,JSONArray viewerdepts,JSONArray AdminDepts)
    {
        Set hs = new HashSet();
        JSONArray fielduserviewerdepartments = new JSONArray();
        if (finalperm.equals("fieldviewer")) {
            for (int q = 0; q < Filedusrdepts.length(); q++) {
                hs.add(Filedusrdepts.optString(q));
            }
            for (int w = 0; w < viewerdepts.length(); w++) {
                hs.add(viewerdepts.optString(w));
            }
            Iterator it = hs.iterator();
            while (it.hasNext()) {
                String temp = it.next() + "";
                fielduserviewerdepartments.put(temp);
            }
            Filedusrdepts = fielduserviewerdepartments;
        }else if(finalperm.equals("viewer")){
            Filedusrdepts = viewerdepts;
        }else if(finalperm.matches("siteadminfielduser")){
            for (int q = 0; q < Filedusrdepts.length(); q++) {
                hs.add(Filedusrdepts.optString(q));
            }
            for (int w = 0; w < AdminDepts.length(); w++) {
                hs.add(AdminDepts.optString(w));
            }
            Iterator it = hs.iterator();
            while (it.hasNext()) {
                String temp = it.next() + "";
                fielduserviewerdepartments.put(temp);
            }
            Filedusrdepts = fielduserviewerdepartments;
        }else if(finalperm.equals("siteadmin")){
            Filedusrdepts = AdminDepts;
        }else if(finalperm.equals("false")){
            // field user only: keep the field user departments
        }else{
            Filedusrdepts = fielduserviewerdepartments;
        }
        return Filedusrdepts;
    }
    /**
     * Rebuilds the users table on a new thread from the response cached in appPref under
     * "response", then refreshes user departments. The method returns at once, and the caller gets
     * no signal when the work ends. If nothing is cached, the default is not a JSON object, so
     * parsing fails and response stays null. The users lookup then fails and is caught, usersarray
     * stays empty, and the tables are left alone.
     */
    public void LoadUsersinDB(final Context context){
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject response = null;
                try {
                    String responseStr = global.appPref.getString("response","1");
                    response = new JSONObject(responseStr);
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                global = new Global(context);
                JSONArray usersarray = new JSONArray();
                try {
                    usersarray = response.optJSONArray("users");
                }catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    if (usersarray!=null) {
                        if (usersarray.length() > 0) {
                            // clear the stored users before reloading them
                            ArrayList temparray = new ArrayList();
                            // The table is emptied before the loop, so if no site qualifies the
                            // users table stays empty.
                            Global.trakdDB.deleteAllUsers();
                            int index = 0;
                            int userlength = usersarray.length();
                            if (userlength > 0) {
                                ArrayList<HashMap<String, String>> userlist = new ArrayList<>();
                                while (index < userlength) {
                                    int sitelength = 0;
                                    JSONObject userobj = new JSONObject();
                                    userobj = usersarray.optJSONObject(index);
                                    try {
                                        sitelength = userobj.optJSONArray("sitePermissions").length();
                                        int x = 0;
                                        while (x < sitelength) {
                                            boolean userok = false;
                                            JSONObject siteobj = new JSONObject();
                                            siteobj = userobj.optJSONArray("sitePermissions").optJSONObject(x);
                                            HashMap<String, String> temp = new HashMap<>();
                                            temp.put("siteid", siteobj.optString("_id"));
                                            temp.put("access", siteobj.optString("accessAllDept"));
                                            temp.put("departments", "" + siteobj.optJSONArray("departments"));
                                            temp.put("viewerdepartments", "" + siteobj.optJSONArray("viewer_departments"));
                                            temp.put("vieweraccess", siteobj.optString("viewer_accessAllDept"));
                                            // Matching is textual on the serialized array, so it
                                            // finds only ids written as unquoted numbers that
                                            // close their object. Only the first hit in the order
                                            // 6, 4, 3, 7 is kept. For example, ids 4 and 6 store 6
                                            // with isuserfielduser false.
                                            String tempperm = "" + siteobj.optJSONArray("permissions");
                                            Boolean isuserfielduser = false;
                                            if (tempperm.contains(":6}")) {
                                                userok = true;
                                                temp.put("permissions", "6");
                                            } else if (tempperm.contains(":4}")) {
                                                userok = true;
                                                temp.put("permissions", "4");
                                                isuserfielduser = true;
                                            } else if (tempperm.contains(":3}")) {
                                                userok = true;
                                                temp.put("permissions", "3");
                                            } else if (tempperm.contains(":7}")) {
                                                userok = true;
                                                temp.put("permissions", "7");
                                            }
                                            if (isuserfielduser) {
                                                temp.put("isuserfielduser", "true");
                                            } else {
                                                temp.put("isuserfielduser", "false");
                                            }
                                            temp.put("userid", userobj.optString("_id"));
                                            // Unlike the permission rows, first and last name are
                                            // joined with no separator.
                                            temp.put("name", userobj.optString("firstname") + userobj.optString("lastname"));
                                            // Each qualifying site becomes its own row, so a user
                                            // with three recognised sites gets three entries.
                                            if (userok) {
                                                userlist.add(temp);
                                            }
                                            x++;
                                        }
                                    } catch (Exception e) {
                                        // A failure, such as a user without a sitePermissions
                                        // array, skips that user's remaining sites; rows already
                                        // added for them stay in userlist.
                                        Log.i("Exceptioninsettings", "userarray");
                                    }
                                    index++;
                                }
                                if (userlist.size() > 0) {
                                    Global.trakdDB.insertUsersTableNew(userlist);
                                }
                                new DepartmentsAnalysis(global,context).RefreshUserDepartments();
                            } else {
                                Global.trakdDB.deleteAllUsers();
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Reduces the four flags to one role string by priority. Issuer gives true whatever the other
     * flags are. Otherwise site admin gives siteadmin or siteadminfielduser, and otherwise viewer
     * gives viewer or fieldviewer. Field user alone gives false. No flag leaves the empty initial
     * value, which combineDepartments maps to an empty array.
     */
    String calculaterPerms(boolean isissuer, boolean fielduser, boolean viewer, boolean siteadmin)
    {
        String finalperm ="";
        if (isissuer) {
            finalperm = "true";
        } else {
            if (siteadmin) {
                if (fielduser) {
                    finalperm = "siteadminfielduser";
                } else {
                    finalperm = "siteadmin";
                }
            } else {
                if (viewer) {
                    if (fielduser) {
                        finalperm = "fieldviewer";
                    } else {
                        finalperm = "viewer";
                    }
                } else {
                    if (fielduser) {
                        finalperm = "false";
                    }
                }
            }
        }
        return finalperm;
    }
}
