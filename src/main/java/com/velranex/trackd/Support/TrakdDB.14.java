package com.velranex.trackd.Support;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import com.velranex.trackd.DataModels.Groupmodel;
import com.velranex.trackd.Notifications.notificationsmodel;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A single helper for the group list, notifications and submitted schedule reports. Rows are
 * mapped by column position, so the table column orders must not change. Only the synchronized
 * methods exclude one another on this instance; the update and delete methods are not
 * synchronized.
 */
public class TrakdDB extends SQLiteOpenHelper {



    /**
     * Builds the chat list: one entry per CreateGroup row, newest timeinmaupdated first. The LEFT
     * JOIN keeps groups with no chats, and their c.* columns come back null.
     */
    public synchronized ArrayList<Groupmodel> getgroupsinChatpage() {

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        ArrayList<Groupmodel> groupList = new ArrayList<>();

        try {


            // SQLite fills the bare columns of a query with a single MAX() from the row that holds
            // the maximum. That means each group's sender, receiver, response and type come from
            // its newest chat row, not from an arbitrary one.
            String selectQuery = "SELECT uid" +
                    ",CreateGroup.groupid" +
                    ",createdby" +
                    ",groupname" +
                    ",createdon" +
                    ",usersarray" +
                    ",status" +
                    ",isgroup" +
                    ",timeinmaupdated" +
                    ",lastresponse" +
                    ",createGroup.receiverid" +
                    ",c.chat_senderuserid" +
                    ",c.chat_receiverid" +
                    ",c.chat_response" +
                    ",c.chat_timeinms" +
                    ",lastresponse" +
            ",c.groupid" +",c.chat_type "+

                    "FROM CreateGroup " +

                    " LEFT JOIN" +
                    " (SELECT receiverid as chat_receiverid" +
                    ",senderuserid as chat_senderuserid" +
                    ",response as chat_response" +
                    ",TYPE as chat_type"   +
                    ",MAX(timeinms) as chat_timeinms" +
                    ",groupid " +
                    "FROM 'chats' GROUP BY groupid) c " +
                    "on CreateGroup.groupid=c.groupid " +
                    "ORDER BY  timeinmaupdated DESC";
            cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list

            if (cursor.moveToFirst()) {
                do {
                    int isRead = cursor.getColumnIndex("chat_response");



                    Groupmodel user = new Groupmodel();

                    user.setUid(cursor.getString(0));
                    user.setGroupid(cursor.getString(1));
                    user.setCreatedby(cursor.getString(2));
                    user.setGroupname(cursor.getString(3));
                    user.setCreatedon(cursor.getString(4));
                    user.setUsersarray(cursor.getString(5));
                    user.setStatus(cursor.getString(6));
                    user.setIsgroup(cursor.getString(7));
                    user.setUpdatedtime(cursor.getString(8));
                    user.setLastresponse(cursor.getString(9));
                    user.setReceiverid(cursor.getString(10));

                    String chatSenderId=cursor.getString(11);
                    String chatReceiverId=cursor.getString(12);
                    String chatResponse=cursor.getString(13);



                    // If the response text doesn't parse, lastresponsenew stays unset for that
                    // group, but the group is still added to the list.
                    try {
                        // rows without any chat message get an empty latest response
                        if (cursor.getString(11) != null) {

                            JSONObject responseWrapperJsonObject = new JSONObject();
                            responseWrapperJsonObject.put("senderid", cursor.getString(11));
                            responseWrapperJsonObject.put("receiverid", cursor.getString(12));
                            responseWrapperJsonObject.put("latestchattime", cursor.getString(14));
                            // Index 17 is chat_type, not 16. lastresponse is selected twice, so
                            // the indexes after 14 are 15 = lastresponse, 16 = c.groupid and 17 =
                            // chat_type.
                            responseWrapperJsonObject.put("type", cursor.getString(17));

                            // chat_response must hold a JSON array text. Only its first element is
                            // kept, as the "response" field.
                            JSONArray responseJsonArray = new JSONArray(cursor.getString(13));
                            JSONObject responseJsonObject = responseJsonArray.optJSONObject(0);
                            // If the array is empty or its first element isn't an object,
                            // optJSONObject gives null, and org.json's put then leaves "response"
                            // out of the wrapper.
                            responseWrapperJsonObject.put("response", responseJsonObject);

                            {
                                user.setLastresponsenew("" + responseWrapperJsonObject);
                            }
                        } else {
                            user.setLastresponsenew("");
                        }
                    }catch (Exception e)
                    {

                    }


                    groupList.add(user);

                } while (cursor.moveToNext());
            }

            cursor.close();

        }

        catch (Exception e){
            e.printStackTrace();
        }

        return groupList;


    }

    public synchronized int getChatgroupsCount(){

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        int count=0;
        try {

            String selectQuery = "SELECT * FROM CreateGroup";
            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {

                // The count stays 0 for an empty table or on any error.
                count=cursor.getCount();
            }

            cursor.close();


        }
        catch (Exception e){
            e.printStackTrace();
        }


        return  count;
    }

    public synchronized ArrayList<Groupmodel> getgroups() {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        ArrayList<Groupmodel> groupList = new ArrayList<>();

        try {
            // Only real groups are returned (isgroup = 'true', as insertAllGroup writes it).
            // One-to-one chats are left out.
            String selectQuery = "SELECT * FROM CreateGroup WHERE  isgroup = 'true'  ORDER BY timeinmscreated DESC";
            cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list

            if (cursor.moveToFirst()) {
                do {
                    Groupmodel user = new Groupmodel();

                    // SELECT * is read by position, so these indexes rely on the CreateGroup
                    // column order uid, groupid, createdby, groupname, createdon, usersarray,
                    // status, isgroup, lastresponse.
                    user.setUid(cursor.getString(0));
                    user.setGroupid(cursor.getString(1));
                    user.setCreatedby(cursor.getString(2));
                    user.setGroupname(cursor.getString(3));
                    user.setCreatedon(cursor.getString(4));
                    user.setUsersarray(cursor.getString(5));
                    user.setStatus(cursor.getString(6));
                    user.setIsgroup(cursor.getString(7));
                    user.setLastresponse(cursor.getString(8));


                    groupList.add(user);

                } while (cursor.moveToNext());
            }

            cursor.close();

        }

        catch (Exception e){
            e.printStackTrace();
        }

        return groupList;

    }

    public synchronized  HashMap<String,String> getgroup(String groupid){
        String selectQuery = "SELECT * FROM CreateGroup WHERE  groupid =?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        // If no row matches or the query fails, the returned map is empty. The uid column is never
        // copied.
        HashMap<String, String> data = new HashMap<>();
        try {
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(groupid)});
            if (cursor.moveToFirst()){
                data.put("groupid", cursor.getString(1));
                data.put("createdby", cursor.getString(2));
                data.put("groupname", cursor.getString(3));
                data.put("createdon", cursor.getString(4));
                // The users array is stored under the key "userary", not "usersarray". Callers
                // must read it by that key.
                data.put("userary", cursor.getString(5));
                data.put("status", cursor.getString(6));
                data.put("isgroup", cursor.getString(7));

            }
            cursor.close();

        }
        catch (Exception e){
            e.printStackTrace();
        }
        return data;
    }


    public synchronized ArrayList<Groupmodel> getgroupsoffline() {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        ArrayList<Groupmodel> groupLsit = new ArrayList<>();

        try {
            // These are the groups not yet synced. insertAllGroup never writes 'offline', so these
            // rows come only from other writers.
            String selectQuery = "SELECT * FROM CreateGroup WHERE  status = 'offline' ";
            cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list

            if (cursor.moveToFirst()) {
                do {
                    Groupmodel user = new Groupmodel();
                    user.setUid(cursor.getString(0));
                    user.setGroupid(cursor.getString(1));
                    user.setCreatedby(cursor.getString(2));
                    user.setGroupname(cursor.getString(3));
                    user.setCreatedon(cursor.getString(4));
                    user.setUsersarray(cursor.getString(5));
                    user.setStatus(cursor.getString(6));
                    user.setIsgroup(cursor.getString(7));
                    groupLsit.add(user);

                } while (cursor.moveToNext());
            }

            cursor.close();

        }

        catch (Exception e){
            e.printStackTrace();
        }

        return groupLsit;

    }
    public synchronized String getGroupUsers(String groupid){

        String selectQuery = "SELECT * FROM CreateGroup WHERE  groupid = ? ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(groupid)});

        // The result is "" when no row matches. Nothing here catches exceptions, so query errors
        // reach the caller.
        String usersarray = "";
        if (cursor.moveToFirst())
        {
            usersarray = cursor.getString(5);
        }
        cursor.close();
        return usersarray;

    }
    public synchronized boolean checkGroupSynced(String uid){

        String selectQuery = "SELECT * FROM CreateGroup WHERE  uid = ? ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(uid)});

        boolean isSync = false;
        if (cursor.moveToFirst())
        {
            String status = cursor.getString(6);
            // Only the exact status "online" counts as synced. No matching uid gives false.
            if (status.equals("online"))
            {
                isSync = true;
            }
        }
        cursor.close();
        return isSync;

    }


    /**
     * A null groupname or groupid is bound as the text "null", because String.valueOf(Object) is
     * used. The method always returns "yes", even when the update throws.
     */
    public String updateGroupname( String groupid,String groupname){

        SQLiteDatabase db = this.getWritableDatabase();
        String Query = "update CreateGroup SET  groupname=? WHERE groupid=?";
        try{
            db.execSQL(Query, new Object[]{String.valueOf(groupname), String.valueOf(groupid)});
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "yes";
    }

    /**
     * This replaces the whole usersarray text for the group. As in updateGroupname, nulls become
     * "null" and the result is always "yes".
     */
    public String updateGroupUser( String groupid,String userarry){

        SQLiteDatabase db = this.getWritableDatabase();
        String Query = "update CreateGroup SET usersarray=? WHERE groupid=?";
        try{
            db.execSQL(Query, new Object[]{String.valueOf(userarry), String.valueOf(groupid)});
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "yes";
    }

    public synchronized String getGroupid(String uid){

        String selectQuery = "SELECT * FROM CreateGroup WHERE  uid = ? ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(uid)});

        String groupid = "";
        if (cursor.moveToFirst())
        {
            // Both a NULL and an empty groupid give "", so callers can't tell a missing row from a
            // blank id.
            if (cursor.getString(1) != null && !cursor.getString(1).isEmpty())
            {
                groupid = cursor.getString(1);
            }
        }
        cursor.close();

        return groupid;

    }


    public synchronized void insertAllGroup(JSONArray GroupArr,String currentuseris){
        SQLiteDatabase db = this.getWritableDatabase();
        // All rows go in one transaction. Any exception skips setTransactionSuccessful, so
        // endTransaction rolls back every row of this batch, not just the failing one.
        db.beginTransaction();
        String insertSQL = "INSERT INTO CreateGroup (uid,groupid,createdby,groupname,createdon,usersarray,status,isgroup,lastresponse,timeinmaupdated,timeinmscreated,receiverid,groupidindividual) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
        SQLiteStatement statement = db.compileStatement(insertSQL);
        String receiveridnuserId = "";
        String groupname = "";
        String ttriggeruser = "";
        try{


            for (int i = 0; i < GroupArr.length(); i++) {
                JSONObject eachobject = GroupArr.getJSONObject(i);

                // Every row written here gets an empty uid.
                statement.bindString(1, "");


                // one-to-one chats get a group id built from the current user and the other user
                if (eachobject.optBoolean("isGroup"))
                {
                    statement.bindString(2, eachobject.optString("_id"));
                }
                else
                {
                    if (eachobject.optString("receiverId").equals(currentuseris))
                    {
                        // Example: current user "A", other user "B". If receiverId is "A", the id
                        // is "A" + createdBy = "AB". If receiverId is "B", the id is "A" + "B" =
                        // "AB" as well. Either direction gives the same group id on this device.
                        statement.bindString(2, currentuseris+eachobject.optString("createdBy"));
                    }
                    else
                    {
                        statement.bindString(2, currentuseris+eachobject.optString("receiverId"));
                    }
                }

                statement.bindString(3, eachobject.optString("createdBy"));

                if (eachobject.optBoolean("isGroup"))
                {
                    statement.bindString(4, eachobject.optString("name"));
                }
                else
                {
                    if (eachobject.optString("receiverId").equals(currentuseris))
                    {
                        groupname = eachobject.optString("_id");
                        receiveridnuserId = Global.getUsernameFromUsermap(eachobject.optString("createdBy"));
                        ttriggeruser = eachobject.optString("createdBy");
                        // The null check is needed because SQLiteStatement.bindString throws on
                        // null. optString never returns null, but the username lookup can.
                        if(Global.getUsernameFromUsermap(eachobject.optString("createdBy"))!=null) {
                            statement.bindString(4, Global.getUsernameFromUsermap(eachobject.optString("createdBy")));
                        }else{
                            statement.bindString(4, "No user found");
                        }
                    }
                    else
                    {
                        if(Global.getUsernameFromUsermap(eachobject.optString("receiverId"))!=null) {
                            statement.bindString(4, Global.getUsernameFromUsermap(eachobject.optString("receiverId")));
                        }else{
                            statement.bindString(4, "No user found");
                        }
                    }
                }

                statement.bindString(5, eachobject.optString("updatedOn"));
                // A missing "users" array is concatenated as the text "null".
                statement.bindString(6, eachobject.optJSONArray("users")+"");
                statement.bindString(7, "online");
                if (eachobject.optBoolean("isGroup"))
                {
                    statement.bindString(8, "true");
                }
                else
                {
                    statement.bindString(8, "false");
                }
                if (eachobject.optJSONObject("lastResponse") != null)
                {
                    statement.bindString(9, eachobject.optJSONObject("lastResponse")+"");
                }
                else
                {
                    statement.bindString(9, "");
                }

                statement.bindString(10, getTimeinMilisecs(eachobject.optString("updatedOn")));
                statement.bindString(11, getTimeinMilisecs(eachobject.optString("createdOn")));

                if (eachobject.optBoolean("isGroup"))
                {
                    statement.bindString(12, "");
                }
                else
                {
                    if (eachobject.optString("receiverId").equals(currentuseris))
                    {
                        // For one-to-one chats, receiverid always holds the other party's id,
                        // whichever side created the chat.
                        statement.bindString(12, eachobject.optString("createdBy"));
                    }
                    else
                    {
                        statement.bindString(12, eachobject.optString("receiverId"));
                    }
                }

                statement.execute();
                // Parameters are cleared so that each row starts from nothing. Any parameter left
                // unbound then runs as NULL.
                statement.clearBindings();

            }
            db.setTransactionSuccessful();
        }
        catch (Exception e){
            Log.i("exceptioningroupdb",groupname+" - "+receiveridnuserId+ttriggeruser);
            e.printStackTrace();
        }
        db.endTransaction();
    }

    /**
     * insertAllGroup writes every row with status 'online', so this removes exactly those rows and
     * keeps the locally created 'offline' ones.
     */
    public String DeleteGroups() {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteFavorites = "DELETE from CreateGroup WHERE status = 'online' ";
        try{

            db.execSQL(deleteFavorites);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "yes";
    }

    public String DeleteallGroups() {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteFavorites = "DELETE from CreateGroup";
        try{

            db.execSQL(deleteFavorites);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "yes";
    }









    public synchronized void insertnotifications(String type,String title,String siteid,String descrp,String timeinms,String isTicketIssue,JSONObject messageobject,String messagetype,String issueid,String sectionid,String sectionname){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        String insertSQL = "INSERT INTO notifications (type,title,descrp,siteid,timeinms,isTicketIssue,isnew,messageobject,messagetype,issueid,sectionid,sectionname) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
        SQLiteStatement statement = db.compileStatement(insertSQL);
        try{

            statement.bindString(1, type);
            statement.bindString(2, title);
            statement.bindString(3, descrp);
            statement.bindString(4, siteid);
            statement.bindString(5, timeinms);
            statement.bindString(6, isTicketIssue);
            // In this table isnew 'false' marks a notification not yet seen. getNewnotifications
            // counts 'false' rows, and UpdateReadForNotifications sets every row to 'true'.
            statement.bindString(7, "false");
            // Concatenation turns a null argument into the text "null" instead of letting
            // bindString throw.
            statement.bindString(8, messageobject+"");
            statement.bindString(9, messagetype+"");
            statement.bindString(10,issueid+"");
            statement.bindString(11,sectionid+"");
            statement.bindString(12, sectionname+"");
            statement.execute();
            statement.clearBindings();
        }

        catch (Exception e){
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * This marks every notification as seen, with no filter. It always returns "yes", even when
     * the update throws.
     */
    public String UpdateReadForNotifications() {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteFavorites = "UPDATE notifications "+" SET isnew ='true'";
        try{

            db.execSQL(deleteFavorites);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "yes";
    }

    public synchronized int getNewnotifications(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        int count=0;

        try {
            // This counts unseen notifications (isnew = 'false'). It returns 0 for an empty table
            // or on any error.
            String selectQuery = "SELECT * FROM notifications WHERE isnew ='false'";
            cursor = db.rawQuery(selectQuery, null);
            if(cursor.moveToFirst()){
                count=cursor.getCount();
            }
            cursor.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return count;
    }

    public synchronized ArrayList<notificationsmodel> getnotifications(){

        ArrayList<notificationsmodel> notificationArray = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try {

            String selectQuery = "SELECT * FROM notifications ORDER BY timeinms DESC";
            cursor = db.rawQuery(selectQuery, null);
            if(cursor.moveToFirst()){

                do{
                    notificationsmodel Model=new notificationsmodel();
                    // Positions follow the table's column order, which must line up with the
                    // INSERT list: type, title, descrp, siteid, timeinms, isTicketIssue, isnew,
                    // messageobject, and so on.
                    Model.setType(cursor.getString(0));
                    Model.setTitle(cursor.getString(1));
                    Model.setText(cursor.getString(2));
                    Model.setSiteid(cursor.getString(3));
                    Model.setTime(cursor.getString(4));
                    Model.setIsTicketissue(cursor.getString(5));
                    Model.setIsnew(cursor.getString(6));
                    // messageobject must be JSON object text. A row that fails to parse ends the
                    // loop, and the rows read before it are still returned.
                    Model.setMessageObject(new JSONObject(cursor.getString(7)));
                    Model.setMessagetype(cursor.getString(8));
                    Model.setIssueid(cursor.getString(9));
                    Model.setSectionid(cursor.getString(10));
                    Model.setSectionname(cursor.getString(11));

                    notificationArray.add(Model);
                }
                while (cursor.moveToNext());

            }
            cursor.close();

        } catch (Exception e){
            e.printStackTrace();
        }
        return notificationArray;
    }

    public String DeleteNotifications(){
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteTablesQuery = "DELETE from notifications";
        try{
            db.execSQL(deleteTablesQuery);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }




    public synchronized void insertSchDashsubmittedreports(JSONArray GroupArr){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        String insertSQL = "INSERT INTO SchDashreportssubmittedtable (uid,scheduleid,reporttypeid,slotid,locationid,locationcode,submitteddate,reportobject,scheduledon) VALUES (?,?,?,?,?,?,?,?,?)";
        SQLiteStatement statement = db.compileStatement(insertSQL);
        try{

            for (int i = 0; i < GroupArr.length(); i++) {
                JSONObject eachobject = GroupArr.optJSONObject(i);

                statement.bindString(1, eachobject.optString("_id"));
                statement.bindString(2, eachobject.optString("scheduleId"));
                statement.bindString(3, eachobject.optString("reportTypeId"));
                statement.bindString(4, eachobject.optString("slotId"));
                if (eachobject.optJSONObject("locationId") != null) {
                    statement.bindString(5, eachobject.optJSONObject("locationId").optString("_id"));

                } else {
                    // A report without a locationId object is stored with the literal text "null".
                    // Lookups then match it only when the caller passes "null" or a null
                    // locationid, since String.valueOf(null) gives "null".
                    statement.bindString(5, "null".toString());
                }

                statement.bindString(6, eachobject.optString("locationCode"));
                statement.bindString(7, Global.convertTimeFormat(eachobject.optString("time"), Global.svtimeFormat1, Global.mobtimeFormat5));
                // The whole server object is kept as text. The getters rebuild their results from
                // this column (index 7), not from the split-out fields.
                statement.bindString(8, eachobject+"");
                // scheduledon is stored in mobtimeFormat5 and compared as plain text. The datesel
                // passed to the getters must use that exact format to match.
                statement.bindString(9, Global.convertTimeFormat(eachobject.optString("scheduledOn"), Global.svtimeFormat1, Global.mobtimeFormat5));
                statement.execute();
                statement.clearBindings();

            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public String deleteDashSchsubmittedreports() {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteFavorites = "DELETE from SchDashreportssubmittedtable";
        try{
            db.execSQL(deleteFavorites);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "yes";
    }

    /**
     * This returns the stored report objects that match the filter. The array is empty when
     * nothing matches or the query fails.
     */
    public synchronized JSONArray getSchDashsubmittedreports(String scheduleIdneedtoApply,String reporttype,String slotid,String locationid,String datesel,boolean wholeweekorMonthly){
        ArrayList<Groupmodel> nearestLocs = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        JSONArray jsonResponse=new JSONArray();
        String selectQuery;
        String[] selectionArgs;

        // a whole week or month ignores the selected date
        if(wholeweekorMonthly) {
            selectQuery = "SELECT * FROM SchDashreportssubmittedtable where  scheduleid=? AND reporttypeid=? AND slotid=? AND locationid=?";
            selectionArgs = new String[]{String.valueOf(scheduleIdneedtoApply), String.valueOf(reporttype), String.valueOf(slotid), String.valueOf(locationid)};
        }else{
            selectQuery = "SELECT * FROM SchDashreportssubmittedtable where  scheduleid=? AND reporttypeid=? AND slotid=? AND locationid=? AND scheduledon=?";
            selectionArgs = new String[]{String.valueOf(scheduleIdneedtoApply), String.valueOf(reporttype), String.valueOf(slotid), String.valueOf(locationid), String.valueOf(datesel)};
        }

        Cursor cursor = null;
        try {

            cursor = db.rawQuery(selectQuery, selectionArgs);
            if (cursor.moveToFirst()) {
                JSONObject potentialEventtobecheckd=new JSONObject();
                do {


                    potentialEventtobecheckd = new JSONObject(cursor.getString(7));
                    jsonResponse.put(potentialEventtobecheckd);

                } while (cursor.moveToNext());

            }
            cursor.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return jsonResponse;
    }
    /**
     * Ad hoc reports are matched without a slot, on schedule, report type, location and scheduled
     * date only.
     */
    public synchronized JSONArray getSchDashsubmittedAdhocreports(String scheduleIdneedtoApply,String reporttype,String locationid,String datesel){
        ArrayList<Groupmodel> nearestLocs = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        JSONArray jsonResponse=new JSONArray();
        String selectQuery;


            selectQuery = "SELECT * FROM SchDashreportssubmittedtable where  scheduleid=? AND reporttypeid=? AND locationid=? AND scheduledon=?";


        Cursor cursor = null;
        try {

            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(scheduleIdneedtoApply), String.valueOf(reporttype), String.valueOf(locationid), String.valueOf(datesel)});
            if (cursor.moveToFirst()) {
                JSONObject potentialEventtobecheckd=new JSONObject();
                do {


                    potentialEventtobecheckd = new JSONObject(cursor.getString(7));
                    jsonResponse.put(potentialEventtobecheckd);

                } while (cursor.moveToNext());

            }
            cursor.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return jsonResponse;
    }


    public synchronized int checklistofflinedata() {

        SQLiteDatabase db = this.getReadableDatabase();

        int count=0;
        String currentuserId=getcurrentuserIdOther(db);

        // Without a current user id, no query runs and the result is 0.
        if(currentuserId==null || currentuserId.isEmpty()){return  count;}

        String selectQuery = "SELECT * FROM reportstable WHERE status = 'offline' and userId=? ORDER BY timeinms ASC";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{currentuserId});
            if (cursor.moveToFirst()) {
                // The result is a flag, not a count: 1 if the current user has at least one
                // offline report, otherwise 0.
                count=1;
            }
            cursor.close();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return count;
    }



}
