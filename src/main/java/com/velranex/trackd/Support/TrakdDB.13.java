package com.velranex.trackd.Support;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.velranex.trackd.DataModels.ChatModel;
import com.velranex.trackd.DataModels.multisitemodel;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrakdDB extends SQLiteOpenHelper {

    /**
     * Builds one model per site keyed by site id, and stores the summed totals through
     * Global.saveallcounts as a side effect. Column positions follow the multisitedata layout. A
     * null or non-numeric count in columns 1–9 throws, and the rest of the rows are skipped.
     */
    public HashMap<String,multisitemodel> getMultisitedata() {
        synchronized(this){
            SQLiteDatabase db = getReadableDatabase();
            HashMap<String,multisitemodel> tem = new HashMap<>();
            Cursor cursor;
            int totalMissed = 0;
            int totalAdhoc = 0;
            int totalLate = 0;
            int totalReview = 0;
            int totalFlag = 0;
            int totalIssue = 0;
            int totalSubmitted = 0;
            int totalToday = 0;
            try {
                cursor = db.rawQuery("SELECT * FROM multisitedata", null);
                if (cursor.moveToFirst()) {
                    do {
                        multisitemodel model = new multisitemodel();
                        model.setSiteid(cursor.getString(0));
                        model.setTotalToday(Integer.parseInt(cursor.getString(1)));
                        model.setTotalScheduleSubmitted(Integer.parseInt(cursor.getString(2)));
                        model.setTotalMissed(Integer.parseInt(cursor.getString(3)));
                        model.setTotalPending(Integer.parseInt(cursor.getString(4)));
                        model.setTotalFlagRaised(Integer.parseInt(cursor.getString(5)));
                        model.setTotalIssueOpened(Integer.parseInt(cursor.getString(6)));
                        model.setTotalReviewPending(Integer.parseInt(cursor.getString(7)));
                        model.setTotalsubmittedlate(Integer.parseInt(cursor.getString(8)));
                        model.setTotaladhoc(Integer.parseInt(cursor.getString(9)));
                        // Column 10 may be NULL, and it alone falls back to 0 instead of throwing.
                        if(cursor.getString(10)!=null) {
                            model.setTotalongoingworkflows(Integer.parseInt(cursor.getString(10)));
                        }else {
                            model.setTotalongoingworkflows(0);
                        }

                        // The totals sum the same columns as the model fields above, over every
                        // row read so far.
                        totalMissed = totalMissed + Integer.parseInt(cursor.getString(3));
                        totalAdhoc = totalAdhoc + Integer.parseInt(cursor.getString(9));
                        totalLate =totalLate + Integer.parseInt(cursor.getString(8));
                        totalReview = totalReview + Integer.parseInt(cursor.getString(7));
                        totalFlag = totalFlag + Integer.parseInt(cursor.getString(5));
                        totalIssue = totalIssue + Integer.parseInt(cursor.getString(6));
                        totalSubmitted = totalSubmitted + Integer.parseInt(cursor.getString(2));
                        totalToday = totalToday + Integer.parseInt(cursor.getString(1));

                        tem.put(cursor.getString(0), model);

                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Counts are saved even when reading failed part way through
            int completiontoday = 0;
            try {
                double one= (double) totalSubmitted;
                double two = (double) totalToday;

                // Double division never throws, so the catch below only guards the rounding. With
                // both totals zero the result is NaN, which Math.round turns into 0. For example,
                // 3 submitted of 8 today gives 37.5, which rounds to 38.
                double test = (one/ two)*100;
                completiontoday = (int) Math.round(test);
            }catch (Exception e){
                e.printStackTrace();
            }
            Global.saveallcounts(completiontoday+"",totalReview+"",totalIssue+"",totalFlag+"",totalMissed+"",totalAdhoc+"",totalLate+"");
            return tem;
        }

    }
    public synchronized void insertholidayset(JSONArray responsearray){
        SQLiteDatabase database = this.getWritableDatabase();
        // One ContentValues is reused for all rows. Both keys are overwritten on each pass, so no
        // value leaks between rows. Each insert commits on its own.
        ContentValues insertOrder = new ContentValues();
        for (int i = 0; i < responsearray.length(); i++) {
            JSONObject responejson = new JSONObject();
            JSONObject obj = responsearray.optJSONObject(i);
            JSONArray holidays = obj.optJSONArray("holidays");

            for (int k = 0; k < holidays.length(); k++) {
                JSONObject jobj = new JSONObject();
                jobj = holidays.optJSONObject(k);
                insertOrder.put("setid", obj.optString("_id"));
                insertOrder.put("date", jobj.optString("date"));
                try {
                    database.insert("holidayset", null, insertOrder);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
    public String deleteHoliday() {
        SQLiteDatabase database = this.getWritableDatabase();
        try{
            database.execSQL("DELETE from holidayset ");
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // Returns "yes" even when the delete failed.
        return"yes";
    }
    public synchronized boolean checkHoliday(String scheid,String dateset) {
        String query = "SELECT * FROM holidayset WHERE setid=? AND date= ?";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor;
        boolean chat = false;

        try {
            // String.valueOf turns a null argument into the text "null", which is then matched
            // literally.
            cursor = database.rawQuery(query, new String[]{String.valueOf(scheid), String.valueOf(dateset)});
            // True when at least one holidayset row matches both the set id and the date. A failed
            // query returns false.
            chat = cursor.moveToFirst();

            cursor.close(); // AND release cursor resources
        }catch (Exception e){
            e.printStackTrace();
        }
        return chat;
    }
    public synchronized ArrayList<JSONObject> getofflinedeletechats() {
        SQLiteDatabase database = this.getReadableDatabase();

        Cursor cursor;
        ArrayList<JSONObject> array_chat = new ArrayList<>();
        try{
            // Deletions made on this device that have not yet been pushed. Column 1 is chatid and
            // column 6 is time.
            cursor = database.rawQuery("SELECT * FROM chats WHERE TYPE='delete' AND deleteSync= 'false'", null);
            if(cursor.moveToFirst()){
                do {
                    JSONObject tem = new JSONObject();
                    tem.put("groupChatResponseId",cursor.getString(1));
                    tem.put("time",cursor.getString(6));
                    array_chat.add(tem);

                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return array_chat;
    }
    public synchronized void insertAllChats(JSONArray responsearray,String userid,String isGroup) {
        long start ;
        SQLiteDatabase database = getWritableDatabase();
        start = System.currentTimeMillis() % 1000;
        // The whole batch is one transaction: any exception ends the loop before
        // setTransactionSuccessful, so endTransaction rolls back every row inserted so far. A null
        // bound value (isGroup or a converted time) is one such exception.
        database.beginTransaction();
        SQLiteStatement stmt = database.compileStatement("INSERT INTO chats (chatid,response,receiverid,senderuserid,TYPE,time,status,commentTime,timeinms,offlineUri,synctime,responsePrivate,deleteSync,deletedTime,isDeleted,isgroup,groupid,logType) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        try {

            for (int i = 0; i < responsearray.length(); i++) {
                JSONObject obj = responsearray.optJSONObject(i);
                stmt.bindString(1, obj.optString("_id"));
                stmt.bindString(2, "" + obj.optJSONArray("response"));
                stmt.bindString(3, obj.optString("receiverId"));
                stmt.bindString(4, obj.optString("userId"));
                stmt.bindString(5, obj.optString("type"));
                stmt.bindString(6, obj.optString("time"));
                // Rows from the server are stored as 'online'. getchatsoffline only returns
                // 'offline' rows, so these are never re-sent.
                stmt.bindString(7, "online");
                stmt.bindString(8, Global.convertTimeFormat(obj.optString("time"), Global.svtimeFormat1, Global.mobtimeFormat2));
                stmt.bindString(9, "" + getSchCreatedDate(obj.optString("time")));
                stmt.bindString(10, "");
                stmt.bindString(11, Global.convertTimeFormat(obj.optString("time"), Global.svtimeFormat1, Global.mobtimeFormat5));
                stmt.bindString(12, "");
                stmt.bindString(13, "");
                stmt.bindString(14, "");
                stmt.bindString(15, obj.optString("isDeleted"));
                stmt.bindString(16, isGroup);
                // The one-to-one key always puts the current user first, so both directions share
                // one thread: with user "A" and peer "B", A→B and B→A both give "AB".
                if(isGroup.equals("true")){
                    stmt.bindString(17, obj.optString("groupId"));

                }else if (obj.optString("userId").equals(userid)) {
                    stmt.bindString(17, obj.optString("userId")+obj.optString("receiverId"));
                } else {
                    stmt.bindString(17, obj.optString("receiverId")+obj.optString("userId"));
                }
                stmt.bindString(18, obj.optString("logType"));
                stmt.execute();
                // Every parameter is rebound on each pass, and clearing afterwards keeps one row's
                // values from carrying over if a bind is skipped.
                stmt.clearBindings();


            }
            database.setTransactionSuccessful();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        database.endTransaction();


    }
    public synchronized void insertchat(HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // A key missing from the map stores NULL in that column.
        values.put("uid", queryValues.get("uid"));
        values.put("response", queryValues.get("response"));
        values.put("receiverid", queryValues.get("receiverid"));
        values.put("senderuserid", queryValues.get("senderuserid"));
        values.put("TYPE", queryValues.get("TYPE"));
        values.put("time", queryValues.get("time"));
        values.put("status", queryValues.get("status"));
        values.put("commentTime", queryValues.get("commentTime"));
        values.put("timeinms", queryValues.get("timeinms"));
        values.put("offlineUri", queryValues.get("offlineUri"));
        values.put("synctime", queryValues.get("synctime"));
        values.put("responsePrivate", queryValues.get("responsePrivate"));
        values.put("deleteSync", queryValues.get("deleteSync"));
        values.put("deletedTime", queryValues.get("deletedTime"));
        values.put("isDeleted", queryValues.get("isDeleted"));
        values.put("isgroup", queryValues.get("isgroup"));
        values.put("groupid", queryValues.get("groupid"));
        values.put("chatid", queryValues.get("chatid"));
        values.put("logType",queryValues.get("logType"));
        try {
            database.insert("chats", null, values);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    public synchronized ArrayList<ChatModel> getchatsoffline() {
        SQLiteDatabase database = this.getReadableDatabase();

        Cursor cursor;
        ArrayList<ChatModel> array_chat = new ArrayList<>();
        try{
            cursor = database.rawQuery("SELECT * FROM chats  WHERE status='offline'", null);
            if(cursor.moveToFirst()){
                do {
                    ChatModel tem = new ChatModel();
                    // Index order matches the chats column layout. logType (column 18) is not read
                    // here, unlike in getchats.
                    tem.setUid(cursor.getString(0));
                    tem.setChatid(cursor.getString(1));
                    tem.setResponse(cursor.getString(2));
                    tem.setReceiverid(cursor.getString(3));
                    tem.setSenderuserid(cursor.getString(4));
                    tem.setTYPE(cursor.getString(5));
                    tem.setTime(cursor.getString(6));
                    tem.setStatus(cursor.getString(7));
                    tem.setCommentTime(cursor.getString(8));
                    tem.setTimeinms(cursor.getString(9));
                    // A NULL offlineUri leaves the model's uri unset instead of parsing an empty
                    // value.
                    if (cursor.getString(10)!=null) {
                        tem.setOfflineuri(Uri.parse(cursor.getString(10)));
                    }
                    tem.setSynctime(cursor.getString(11));
                    tem.setResponsePrivate(cursor.getString(12));
                    tem.setDeleteSync(cursor.getString(13));
                    tem.setDeletedTime(cursor.getString(14));
                    tem.setIsDeleted(cursor.getString(15));
                    tem.setIsgroup(cursor.getString(16));
                    tem.setGroupid(cursor.getString(17));
                    array_chat.add(tem);

                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return array_chat;
    }

    public synchronized ArrayList<ChatModel> getchats(String groupid) {
        // Messages come back ordered by timeinms, the value insertAllChats derives from each
        // message's time.
        String query = "SELECT * FROM chats  WHERE groupid=?"+" ORDER BY timeinms";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor ;
        ArrayList<ChatModel> chat = new ArrayList<>();
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(groupid)});
            if (cursor.moveToFirst()) {
                do {
                    ChatModel tem = new ChatModel();
                    tem.setChatid(cursor.getString(1));
                    tem.setResponse(cursor.getString(2));
                    tem.setReceiverid(cursor.getString(3));
                    tem.setSenderuserid(cursor.getString(4));
                    tem.setTYPE(cursor.getString(5));
                    tem.setTime(cursor.getString(6));
                    tem.setStatus(cursor.getString(7));
                    tem.setCommentTime(cursor.getString(8));
                    tem.setTimeinms(cursor.getString(9));
                    if (cursor.getString(10)!=null) {
                        tem.setOfflineuri(Uri.parse(cursor.getString(10)));
                    }
                    tem.setSynctime(cursor.getString(11));
                    tem.setResponsePrivate(cursor.getString(12));
                    tem.setDeleteSync(cursor.getString(13));
                    tem.setDeletedTime(cursor.getString(14));
                    tem.setIsDeleted(cursor.getString(15));
                    tem.setIsgroup(cursor.getString(16));
                    tem.setGroupid(cursor.getString(17));
                    tem.setLogType(cursor.getString(18));
                    chat.add(tem);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return chat;
    }
    public String updatedeleteChatFrmNotify(String chatid,String delete){
        SQLiteDatabase database = this.getWritableDatabase();

        JSONObject tem = new JSONObject();
        JSONArray response = new JSONArray();
        try {
            tem.put("values",delete);
            tem.put("type","text");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        response.put(tem);
        // Deletion reported by the server, so deleteSync is set to 'true' and nothing is queued
        // for pushing. Only 'comments' and 'feedback' rows match, so calling it again is harmless.
        String updateQuery = "update chats SET response=?,isDeleted='true',deleteSync='true',TYPE='delete',status='online' WHERE chatid=? AND TYPE IN('comments','feedback')";
        try {
            database.execSQL(updateQuery, new Object[]{response.toString(), String.valueOf(chatid)});}
        catch (Exception e){
            e.printStackTrace();
        }

        return "yes";
    }
    public String updatedeleteSyncchat(String chatid){
        SQLiteDatabase database = this.getWritableDatabase();
        // Limited to TYPE 'delete', so an ordinary message with the same chatid keeps its
        // deleteSync value.
        String updateQuery = "update chats SET deleteSync='true' WHERE chatid=? AND TYPE= 'delete'";
        try {
            database.execSQL(updateQuery, new Object[]{String.valueOf(chatid)});}
        catch (Exception e){
            e.printStackTrace();
        }

        return "yes";
    }
    public String deleteChat(String groupid) {
        SQLiteDatabase database = this.getWritableDatabase();
        // Only rows with status 'online' are removed, so messages still waiting to send (status
        // 'offline') survive a reload of the thread.
        String deleteQuery = "DELETE from chats WHERE status='online'AND groupid=?";
        try {
            database.execSQL(deleteQuery, new Object[]{String.valueOf(groupid)});}
        catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }
    public String deleteallChat() {
        SQLiteDatabase database = this.getWritableDatabase();
        try{
            database.execSQL("DELETE from chats");}
            catch (Exception e){
                e.printStackTrace();
            }

        return "yes";
    }
    public synchronized String getchatid(String uid) {
        SQLiteDatabase database = this.getReadableDatabase();

        String query = "SELECT * FROM chats WHERE uid=?";
        Cursor cursor ;
        String chat ="";
        try{
            cursor = database.rawQuery(query, new String[]{String.valueOf(uid)});
            if(cursor.moveToFirst()){
                do{
                    // If several rows share the uid, the last one's chatid wins. Returns "" when
                    // none match or the query fails.
                    chat = cursor.getString(1);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return chat;
    }

    public String deleteRchatwithuid(String uid) {
        SQLiteDatabase database = this.getWritableDatabase();
        String deleteQuery = "DELETE from chats WHERE uid=?";
        try {
            database.execSQL(deleteQuery, new Object[]{String.valueOf(uid)});
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }
    public String updatedeletechat(String chatid,String deletedtime) {
        SQLiteDatabase database = this.getWritableDatabase();

        JSONObject tem = new JSONObject();
        JSONArray response = new JSONArray();
        try {
            tem.put("values","You deleted the message");
            tem.put("type","text");
            tem.put("refAttachment","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        response.put(tem);
        // Local deletion: deleteSync='false' queues the row for getofflinedeletechats until
        // updatedeleteSyncchat marks it pushed. The TYPE filter leaves rows already marked
        // 'delete' untouched, so a repeat call changes nothing.
        String updateQuery = "update chats SET response=?,isDeleted='true',deletedTime=?,deleteSync='false',TYPE='delete',status='online' WHERE chatid=? AND TYPE IN('comments','feedback')";
        try {
            database.execSQL(updateQuery, new Object[]{response.toString(), String.valueOf(deletedtime), String.valueOf(chatid)});}
        catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }

    public String updatechatid(String chatid,String uid,String time) {
        SQLiteDatabase database = this.getWritableDatabase();

        // Gives a locally queued message its server id and marks it online. After this it no
        // longer appears in getchatsoffline, and deleteChat can remove it.
        String updateQuery = "update chats SET chatid=?,status='online',time=? WHERE uid=?";
        try {
            database.execSQL(updateQuery, new Object[]{String.valueOf(chatid), String.valueOf(time), String.valueOf(uid)}); }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }

    public String updategroupIdgroups(String groupid,String uid) {
        SQLiteDatabase database = this.getWritableDatabase();
        String updateQuery = "update CreateGroup SET groupid=?,status='online' WHERE uid=?";
        try {
            database.execSQL(updateQuery, new Object[]{String.valueOf(groupid), String.valueOf(uid)});}catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }

    public String updateGroupLatestTime(String groupid, String timeinms, String lastres) {
        SQLiteDatabase database = this.getWritableDatabase();
        String updateQuery = "update CreateGroup SET timeinmaupdated=?, lastresponse=? WHERE groupid=?";
        try {
            database.execSQL(updateQuery, new Object[]{String.valueOf(timeinms), String.valueOf(lastres), String.valueOf(groupid)}); }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }

    public void deleteGroupFromDB(String groupid) {
        SQLiteDatabase database = this.getWritableDatabase();
        String deleteQuery = "DELETE from CreateGroup WHERE "+ " groupid=?";
        try {
            database.execSQL(deleteQuery, new Object[]{String.valueOf(groupid)});
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public synchronized void insertgroup(String uid, String groupid, String createdby,String groupname, String createdon, String usersarray, String status,String isgroup,String lastResponse,String updatedtimems,String createdtimems,String receiverid) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();
        SQLiteStatement stmt = database.compileStatement("INSERT INTO CreateGroup (uid,groupid,createdby,groupname,createdon,usersarray,status,isgroup,lastresponse,timeinmaupdated,timeinmscreated,receiverid) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");
        try {
            // bindString throws on a null argument. That skips the insert, but the transaction is
            // still marked successful, so no row is written and nothing is rolled back.
            stmt.bindString(1,uid);
                stmt.bindString(2,groupid);
                stmt.bindString(3,createdby);
                stmt.bindString(4, groupname);
                stmt.bindString(5,createdon);
                stmt.bindString(6,usersarray);
                stmt.bindString(7,status);
                stmt.bindString(8,isgroup);
                stmt.bindString(9,lastResponse);
                stmt.bindString(10,updatedtimems);
                stmt.bindString(11,createdtimems);
                // receiverid is bound only for one-to-one entries, so group rows keep NULL in that
                // column.
                if(isgroup.equals("false")){
                    stmt.bindString(12,receiverid);
                }
                stmt.execute();
                stmt.clearBindings();
            }catch (Exception e){
            e.printStackTrace();
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }
}
