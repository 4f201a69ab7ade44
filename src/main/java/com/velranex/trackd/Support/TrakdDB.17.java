package com.velranex.trackd.Support;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;
import com.velranex.trackd.Messaging.responsemodel;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLite helper for the "messages" and "responses" tables. Reads from "responses" use SELECT * and
 * fetch columns by position, so the numeric indices below depend on the table's column order.
 * Adding or reordering a column shifts every index.
 */
public class TrakdDB  extends SQLiteOpenHelper {

    //GET MESSAGE
    public synchronized ArrayList<HashMap<String, String>> getMessageDetails(String messageid) {
        String selectQuery = "SELECT type,answertype,question,qvalues,sites,label,archived FROM "
            + "messages"+" where "+"message_id =?";
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<HashMap<String, String>> responseList = new ArrayList<HashMap<String, String>>();
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{messageid});
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Indices follow the explicit SELECT list above, not the table's column order.
                    map.put("type", cursor.getString(0));
                    map.put("answertype", cursor.getString(1));
                    map.put("question", cursor.getString(2));
                    map.put("qvalues", cursor.getString(3));
                    map.put("sites", cursor.getString(4));
                    map.put("label", cursor.getString(5));
                    map.put("archived", cursor.getString(6));
                    responseList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {e.printStackTrace();}
        return responseList;
    }



    // INSERT RESPONSES
    public synchronized void insertAllresponses(JSONArray jsonArray) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only the millisecond part of the current second is logged. For example, 1,234,567 ms
        // logs as 567, so start and stop values cannot be subtracted across a second boundary.
        long start = System.currentTimeMillis() % 1000;

        // All rows go in one transaction. Any exception skips setTransactionSuccessful, so
        // endTransaction rolls back every row of the batch, not just the failing one.
        db.beginTransaction();
        Log.i("stopmillis", start+"start");
        SQLiteStatement stmt = db.compileStatement("INSERT INTO " +
            "responses"+" (messageid,response_id,response,userid,siteId,TYPE,time,status,commentTime,actualtime,responseLog) VALUES (?,?,?,?,?,?,?,?,?,?,?)");

        try {
            for (int d = 0; d < jsonArray.length(); d++) {
                // A non-object element yields null here. The next line then throws and the whole
                // batch is rolled back.
                JSONObject item = jsonArray.optJSONObject(d);
                // Storing each json item in variable
                JSONArray responses = item.optJSONArray("responses");
                if(responses != null && responses.length()>0) {
                    for(int i=0;i<responses.length();i++){
                        JSONObject obj = responses.getJSONObject(i);
                        String messageId = obj.optString("messageId");
                        String responseId = obj.optString("_id");
                        JSONObject response = obj.optJSONObject("response");
                        String userId = obj.optString("userId");
                        String siteId = obj.optString("siteId");
                        String type = obj.optString("type");
                        String time = obj.optString("time");
                        String convtime = Global.convertTimeFormat(time, Global.svtimeFormat1, Global.mobtimeFormat5);
                        // Rows coming from the server are stored as online. Only rows with status
                        // 'offline' are picked up by getofflineresponses.
                        String status = "online";

                        String commentTime = Global.convertTimeFormat(time, Global.svtimeFormat1, Global.mobtimeFormat2);
                        String actualTime = ""+getSchCreatedDate(time);
                        stmt.bindString(1,messageId);
                        stmt.bindString(2,responseId);
                        // String concatenation turns a missing "response" object into the text
                        // "null" instead of a SQL NULL.
                        stmt.bindString(3,""+response);
                        stmt.bindString(4,userId);
                        stmt.bindString(5,siteId);
                        stmt.bindString(6,type);
                        stmt.bindString(7,convtime);
                        stmt.bindString(8,status);
                        stmt.bindString(9,commentTime);
                        stmt.bindString(10,""+actualTime);
                        // responseLog starts as 'false', so getsingleuserresponse can still find
                        // these answers.
                        stmt.bindString(11,"false");
                        stmt.execute();
                        // The compiled statement is reused for every row. Clearing the bindings
                        // keeps values from one row from carrying into the next.
                        stmt.clearBindings();
                    }
                }
            }
            db.setTransactionSuccessful();

        } catch (Exception e){e.printStackTrace();}

        Log.i("stopmillis",""+System.currentTimeMillis() % 1000);
        db.endTransaction();
    }

    /**
     * Same as insertAllresponses, except each array element is itself a response object with no
     * nested "responses" array. It also stores the "isDeleted" field.
     */
    public synchronized void insertAllResponsesSingleMessage(JSONArray jsonArray) {
        SQLiteDatabase db = this.getWritableDatabase();
        long start = System.currentTimeMillis() % 1000;

        db.beginTransaction();
        Log.i("stopmillis", start+"start");
        SQLiteStatement stmt = db.compileStatement("INSERT INTO " +
            "responses"+" (messageid,response_id,response,userid,siteId,TYPE,time,status,commentTime,actualtime,responseLog,isDeleted) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");

        try {
            for (int d = 0; d < jsonArray.length(); d++) {
                JSONObject item = jsonArray.optJSONObject(d);
                // Storing each json item in variable
                        JSONObject obj = item;
                        String messageId = obj.optString("messageId");
                        String responseId = obj.optString("_id");
                        JSONObject response = obj.optJSONObject("response");
                        String userId = obj.optString("userId");
                        String siteId = obj.optString("siteId");
                        String type = obj.optString("type");
                        String time = obj.optString("time");
                        String convtime = Global.convertTimeFormat(time, Global.svtimeFormat1, Global.mobtimeFormat5);
                        String status = "online";
                        String commentTime = Global.convertTimeFormat(time, Global.svtimeFormat1, Global.mobtimeFormat2);
                        String actualTime = ""+getSchCreatedDate(time);
                        // optString yields "" when "isDeleted" is absent, so the column gets an
                        // empty string rather than 'false'.
                        String isDeleted = obj.optString("isDeleted");

                        stmt.bindString(1,messageId);
                        stmt.bindString(2,responseId);
                        stmt.bindString(3,""+response);
                        stmt.bindString(4,userId);
                        stmt.bindString(5,siteId);
                        stmt.bindString(6,type);
                        stmt.bindString(7,convtime);
                        stmt.bindString(8,status);
                        stmt.bindString(9,commentTime);
                        stmt.bindString(10,""+actualTime);
                        stmt.bindString(11,"false");
                stmt.bindString(12,isDeleted);
                        stmt.execute();
                        stmt.clearBindings();
            }
            db.setTransactionSuccessful();

        } catch (Exception e){e.printStackTrace();}

        Log.i("stopmillis",""+System.currentTimeMillis() % 1000);
        db.endTransaction();
    }



    /**
     * Keys missing from the map are stored as NULL. isDeleted is always 'false' for rows written
     * here.
     */
    public synchronized void insertresponses(HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("messageid", queryValues.get("messageid"));
        values.put("response_id", queryValues.get("response_id"));
        values.put("response", queryValues.get("response"));
        values.put("userid", queryValues.get("userid"));
        values.put("siteId", queryValues.get("siteId"));
        values.put("TYPE", queryValues.get("TYPE"));
        values.put("time", queryValues.get("time"));
        values.put("status", queryValues.get("status"));
        values.put("commentTime", queryValues.get("commentTime"));
        values.put("actualtime", queryValues.get("actualtime"));
        values.put("uid", queryValues.get("uid"));
        values.put("offlineUri", queryValues.get("offlineUri"));
        values.put("responseLog", queryValues.get("responseLog"));
        values.put("synctime", queryValues.get("synctime"));
        values.put("isDeleted", "false");
        values.put("checklistData", queryValues.get("checklistData"));

        try {
            database.insert("responses", null, values);
        } catch (Exception e) { e.printStackTrace();}
    }



    /**
     * Marks every answer of this user on this message as logged. getsingleuserresponse only
     * returns rows with responseLog='false', so it stops seeing them afterwards. Always returns
     * "yes", even when the update throws.
     */
    public  String updateCurrentUserOfflineResponse(String messid, String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String updateQuery = "update " + "responses" + " SET responseLog='true' WHERE " +
            "messageid=?" + " AND " + "userid=?" + " AND " +
            "TYPE= '" + "answer" + "'";
        try {
            db.execSQL(updateQuery, new Object[]{messid, id});
        } catch (Exception e) { e.printStackTrace();}
        return "yes";
    }

    //update response
    public  String updateResponse(String uid, String responseid,
                                         String responsetext, String time,
                                         String commenttime, String actualtime) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Matched by local uid and only for 'answer' rows. Setting status back to 'online' removes
        // the row from getofflineresponses.
        String updateQuery = "update " + "responses" + " SET response_id=?" + "," +
            "response=?" + "," + "time=?" + "," +
            "commentTime=?" + "," + "actualtime=?" + "," +
            "status=" + "'" + "online" + "'" +
            " WHERE " + "uid=?" +
            " AND " + "TYPE= '" + "answer" + "'";
        try {
            db.execSQL(updateQuery, new Object[]{responseid, responsetext, time, commenttime, actualtime, uid});
        } catch (Exception e) { e.printStackTrace();}
        return "yes";
    }

    //update logs
    public  String updateLog(String uid, String logresponseid,
                                    String response, String time,
                                    String commenttime, String actualtime) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Same as updateResponse, but the response text itself is left unchanged and only 'logs'
        // rows match.
        String updateQuery = "update " + "responses" + " SET response_id=?" + "," +
            "time=?" + "," +
            "commentTime=?" + "," + "actualtime=?" + "," +
            "status=" + "'" + "online" + "'" +
            " WHERE " + "uid=?" +
            " AND " + "TYPE= '" + "logs" + "'";
        try {
            db.execSQL(updateQuery, new Object[]{logresponseid, time, commenttime, actualtime, uid});
        } catch (Exception e) { e.printStackTrace();}
        return "yes";
    }

    //update chat
    public  String updatechat(String uid, String chaid, String response , String time, String commenttime, String actualtime) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only 'comments' and 'feedback' rows match.
        String updateQuery = "update " + "responses" + " SET " +
            "response_id=?" + ","
            + "response=?" + ","
            + "time=?" + "," +
            "commentTime=?" + "," +
            "actualtime=?" + "," +
            "status=" + "'" + "online" + "'" +
            " WHERE " + "uid=?" +
            " AND " + "TYPE " + " IN " +  "('" + "comments" + "','" + "feedback" + "')";
        try {
            db.execSQL(updateQuery, new Object[]{chaid, response, time, commenttime, actualtime, uid});
        } catch (Exception e) { e.printStackTrace();}
        return "yes";
    }

    // updatedelete from noti
    public  String updatedeleteFrmNotify(String uid, String valu) {
        SQLiteDatabase db = this.getWritableDatabase();
        JSONObject value = new JSONObject();
        try {
            value.put("values", valu);
        } catch (JSONException e) { e.printStackTrace(); }

        // The row becomes TYPE 'delete', so later updates filtered on 'comments' or 'feedback' no
        // longer reach it. getresponsesnew still lists it because 'delete' is in its type list.
        // deleteSync is set to 'true' here, so getofflinedeleteresponses never returns this row.
        // Only 'comments' rows match, not 'feedback'.
        String updateQuery = "update " + "responses" + " SET " +
            "response=?" + "," +
            "isDeleted=" + "'true'," +
            "deleteSync=" + "'true'," +
            "TYPE=" + "'delete'," +
            "status=" + "'" + "online" + "'" +
            " WHERE " + "response_id=?" +
            " AND " + "TYPE= '" + "comments" + "'";
        try {
            db.execSQL(updateQuery, new Object[]{value.toString(), uid});
        } catch (Exception e) { e.printStackTrace();}
        return "yes";
    }


    //update delete response isDeleted
    public  String updatedeleteresponse(String uid, String valu) {
        SQLiteDatabase db = this.getWritableDatabase();
        JSONObject value = new JSONObject();
        try {
            value.put("values", uid);
        } catch (JSONException e) { e.printStackTrace(); }
        // deleteSync is set to 'false', so the row stays in getofflinedeleteresponses until
        // updatedeleteSync sets it to 'true'. deletedTime receives the second argument.
        String updateQuery = "update " + "responses" + " SET " +
            "response=?" + "," +
            "isDeleted=" + "'true'," +
            "deletedTime=?" + ","+
            "deleteSync=" + "'false',"+
            "TYPE=" + "'delete'," +
            "status=" + "'" + "online" + "'" +
            " WHERE " + "response_id=?" +
            " AND " + "TYPE " + " IN " +  "('" + "comments" + "','" + "feedback" + "')";
        try {
            db.execSQL(updateQuery, new Object[]{value.toString(), valu, uid});
        } catch (Exception e) { e.printStackTrace();}
        return "yes";
    }
    //update delete sync of deleted response
    public  String updatedeleteSync(String uid) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only rows already turned into TYPE 'delete' match. This clears them from
        // getofflinedeleteresponses.
        String updateQuery = "update " + "responses" + " SET " +
            "deleteSync=" + "'true'" +
            " WHERE " + "response_id=?" +
            " AND " + "TYPE= '" + "delete" + "'";
        try {
            db.execSQL(updateQuery, new Object[]{uid});
        } catch (Exception e) { e.printStackTrace();}
        return "yes";
    }

    //GET RESPONSE ID
    public synchronized String getresponseid(String messid) {
        String selectQuery = "SELECT * FROM " + "responses"+" WHERE "+"uid=?";
        SQLiteDatabase db = this.getReadableDatabase();

        String responseid = "";
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{messid});
            if (cursor.moveToFirst()) {
                do {
                    responseid = cursor.getString(2);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {e.printStackTrace();}
        return responseid;
    }

    // JSONOBJECT SINGLE USER RESPONSE
    public synchronized JSONObject getsingleuserresponse(String messid, String userid) {
        // Only answers not yet marked by updateCurrentUserOfflineResponse are considered.
        String selectQuery = "SELECT * FROM " + "responses"+" WHERE "+"userid=?"+" AND "+
            "messageid=?"+" AND "+"TYPE='answer'"+"AND "+"responseLog='false'";
        SQLiteDatabase db = this.getReadableDatabase();

        JSONObject response=new JSONObject();
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{userid, messid});
            if (cursor.moveToFirst()) {
                do {
                    // Each row overwrites the previous one, so the last matching row wins. If a
                    // later row is not valid JSON, the exception stops the loop and the earlier
                    // parsed value is returned.
                    response = new JSONObject(cursor.getString(3));


                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {e.printStackTrace();}
        return response;
    }

    // SYSTEMLOG HISTORY
    public synchronized String getSystemLog(String messid) {
        // Ordered by actualtime, but only the first row is used.
        String selectQuery = "SELECT * FROM " + "responses"+" WHERE "+"messageid=?"+" AND "+"TYPE IN ('systemlogs') "+" ORDER BY actualtime";
        SQLiteDatabase db = this.getReadableDatabase();
        String systemLogs = "";
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{messid});
            // only the first row is read
            if (cursor.moveToFirst()) {
                // The stored response must be JSON. Only its "values" field is returned, and a
                // parse failure leaves "".
                JSONObject response = new JSONObject(cursor.getString(3));
                systemLogs = response.optString("values");
            }
            cursor.close();
        } catch (Exception e) {e.printStackTrace();}
        return systemLogs;
    }


    //GET RESPONSES
    public synchronized ArrayList<responsemodel> getresponsesnew(String messid,String createdDate) {
        String selectQuery = "SELECT * FROM " + "responses"+" WHERE "+"messageid=?"+
            " AND "+"TYPE IN ('comments','logs','delete','feedback') "+" ORDER BY actualtime";
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<responsemodel> responseList = new ArrayList<responsemodel>();
        // A synthetic header entry always comes first, even when the query returns nothing or
        // fails.
        responsemodel response = new responsemodel();
        response.setType("header");
        response.setTime(createdDate);
        response.setIsDeleted("false");
        responseList.add(response);
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{messid});
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    responsemodel response1 = new responsemodel();
                    response1.setMessageid(cursor.getString(1));
                    response1.setResponse(cursor.getString(3));
                    response1.setUserid(cursor.getString(4));
                    response1.setType(cursor.getString(6));
                    response1.setTime(cursor.getString(7));
                    response1.setStatus(cursor.getString(8));
                    response1.setCommenttime(cursor.getString(9));
                    response1.setActualtime(cursor.getString(10));
                    response1.setUid(cursor.getString(11));
                    response1.setResponseId(cursor.getString(2));
                    response1.setIsDeleted(cursor.getString(18));

                    // offlineUri is only set when the column holds a value. Otherwise it keeps the
                    // model's default.
                    if (cursor.getString(12) != null)
                        response1.setOfflineUri(Uri.parse(cursor.getString(12)));

                    // Adding response to list
                    responseList.add(response1);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {e.printStackTrace();}
        return responseList;
    }



    // OFFLINE RESPONSES
    public synchronized ArrayList<JSONObject> getofflineresponses() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<JSONObject> offlineresponses = new ArrayList<JSONObject>();
        try {
            // Unsent answers, recorded locally with status 'offline'.
            Cursor cursor = db.rawQuery("SELECT * FROM " + "responses" + " " +
                "WHERE " + "status='offline' And TYPE = 'answer'", null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    JSONObject object = new JSONObject();
                    object.put("messageId",cursor.getString(1));
                    object.put("type",cursor.getString(6));
                    object.put("time",cursor.getString(14));
                    // The response column must hold valid JSON. A row that fails to parse stops
                    // the loop, and only the rows before it are returned.
                    object.put("response",new JSONObject(cursor.getString(3)));
                    object.put("uid",cursor.getString(11));
                    // "noChecklistData" marks rows without checklist data. Any other value must
                    // parse as a JSON object.
                    if (!cursor.getString(19).equals("noChecklistData"))
                        object.put("checklistData",
                            new JSONObject(cursor.getString(19)));
                    offlineresponses.add(object);
                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception e) { e.printStackTrace();}
        return offlineresponses;
    }

    // OFFLINE DELETE RESPONSES
    public synchronized ArrayList<JSONObject> getofflinedeleteresponses() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<JSONObject> offlineresponses = new ArrayList<JSONObject>();
        try {
            // Deletions not yet confirmed. Rows written by updatedeleteresponse appear here until
            // updatedeleteSync sets deleteSync to 'true'.
            Cursor cursor = db.rawQuery("SELECT * FROM " + "responses" + " " +
                "WHERE " + "TYPE" + "=" + "'" + "delete" + "'" + " AND deleteSync= 'false'", null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    JSONObject object = new JSONObject();
                    object.put("messageId",cursor.getString(1));
                    object.put("type",cursor.getString(6));
                    object.put("time",cursor.getString(17));
                    object.put("response",new JSONObject(cursor.getString(3)));
                    offlineresponses.add(object);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) { e.printStackTrace();}
        return offlineresponses;
    }


    /**
     * Returns every row of the message regardless of type or status, ordered by actualtime.
     */
    public synchronized ArrayList<responsemodel> getresponses(String messid) {
        String selectQuery = "SELECT * FROM " + "responses"+" WHERE "+"messageid=?"+" ORDER BY actualtime";
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<responsemodel> responseList = new ArrayList<responsemodel>();
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{messid});
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    responsemodel response = new responsemodel();
                    response.setMessageid(cursor.getString(1));
                    response.setResponse(cursor.getString(3));
                    response.setUserid(cursor.getString(4));
                    response.setType(cursor.getString(6));
                    response.setTime(cursor.getString(7));
                    response.setStatus(cursor.getString(8));
                    response.setCommenttime(cursor.getString(9));
                    response.setActualtime(cursor.getString(10));


                        if(cursor.getString(12)!=null)
                            response.setOfflineUri(Uri.parse(cursor.getString(12)));

                    // Adding response to list
                    responseList.add(response);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {e.printStackTrace();}
        return responseList;
    }

    //GET LAST RESPONSE ID
    public synchronized String getlastresponseid() {
        String responseid = "";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // Ordered by actualtime, so the last row is the latest online response.
            Cursor cursor = db.rawQuery("SELECT * FROM " + "responses" + " " +
                "WHERE " + "status='online'" + "ORDER BY actualtime", null);
            // After moveToLast, moveToNext returns false, so the body runs at most once and reads
            // only the last row.
            if (cursor.moveToLast())
                do {
                    responseid = cursor.getString(2);
                } while (cursor.moveToNext());
            cursor.close();
        } catch (Exception e) {e.printStackTrace();}
        return responseid;
    }

    // CHECK RESPONSE
    public synchronized int checkResponseinDB(String responseid) {
        // Existence test only: returns 1 for one or more matches, and 0 for no match or a failed
        // query.
        String selectQuery = "SELECT * FROM " + "responses" + " WHERE " +
            "response_id=?";
        SQLiteDatabase db = this.getReadableDatabase();

        int rows = 0;
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{responseid});
            if (cursor.moveToFirst())
                rows = 1;
            cursor.close();
        } catch (Exception e) {e.printStackTrace();}
        return rows;
    }

    // CHECK UID RESPONSE
    public synchronized String checkuidinDB(String uid) {
        String log = "";
        String selectQuery = "SELECT * FROM " + "responses" + " WHERE " +
            "uid=?";
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{uid});
            // Reads column 13 of the first matching row. Returns "" when the uid is absent.
            if (cursor.moveToFirst())
                log = cursor.getString(13);

            cursor.close();
        } catch (Exception e) {e.printStackTrace();}
        return log;
    }


    public  String deleteUidresponse(String uid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE from " + "responses" + " WHERE uid=?";
        try {
            db.execSQL(deleteQuery, new Object[]{uid});
        } catch (Exception e) {e.printStackTrace();}
        return "yes";
    }

    /**
     * Removes only this user's 'answer' rows for the message. Comments, logs and other types stay.
     */
    public  String deleteExistingResponse(String messid,String userid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE from " + "responses" + " WHERE messageid=?"+
            " AND " +"userid"+"=?"+" AND " + "TYPE=" + "'" +"answer"+ "'";
        try {
            db.execSQL(deleteQuery, new Object[]{messid, userid});
        } catch (Exception e) { e.printStackTrace(); }
        return "yes";
    }

    public  String deleteAllresponses() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Rows with any status other than 'online', such as pending offline answers, are kept.
            db.execSQL("DELETE from " + "responses" + " WHERE status='online'");
        } catch (Exception e) { e.printStackTrace();}
        return "yes";
    }

    //DELETE RESPONSE
    public  String deleteResponse(String uid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE from " + "responses" + " WHERE uid" + "=?";
        try {
            db.execSQL(deleteQuery, new Object[]{uid});
        } catch (Exception e) { e.printStackTrace();}
        return "yes";
    }


    //DELETE ONLINE RESPONSES OF A MESSAGE
    public  String deleteResponsesByMessageId(String uid) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Like deleteAllresponses but limited to one message. The parameter holds a message id
        // despite its name.
        String deleteQuery = "DELETE from " + "responses" + " WHERE status='online'" + " AND " +
            "messageid" + "=?";
        try {
            db.execSQL(deleteQuery, new Object[]{uid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    //DELETE ALL RESPONSES
    public  String deleteresponses() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Removes every row, including offline rows not yet sent.
            db.execSQL("DELETE from " + "responses");
        } catch (Exception e) {e.printStackTrace();}
        return "yes";
    }

}
