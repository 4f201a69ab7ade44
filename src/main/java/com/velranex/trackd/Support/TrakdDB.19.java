package com.velranex.trackd.Support;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import com.velranex.trackd.Messaging.messagemodel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helper over the messages, reporttypes and currentuser tables. Reads use SELECT * and fetch
 * columns by position, so the column order of each table fixes what every getString(n) returns.
 * Write methods catch and print their exceptions, and always return "yes" whether or not a row
 * changed.
 */
public class TrakdDB extends SQLiteOpenHelper {
    /**
     * Colour counter for getMessages. It is a field, not a local, so the cycle carries on across
     * calls on the same instance. Starting at 1, unarchived rows get 1, 2, 3, 0, 1, and so on.
     */
    int count = 1;

    /**
     * Changes only timeinms for the message_id and leaves time untouched.
     */
    public String updateMsgLatestTimenew(String messageid, String timeinms) {

        SQLiteDatabase db = this.getWritableDatabase();
        String query;



        query = "update messages SET  timeinms=? WHERE message_id=?";
        try {
            db.execSQL(query, new Object[]{timeinms, messageid});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "yes";
    }

    /**
     * Sets both the time text and timeinms for the message_id.
     */
    public String updateMsgLatestTime(String messageid, String utc, String timeinms) {

        SQLiteDatabase db = this.getWritableDatabase();
        String query;


        query = "update messages SET time=?, timeinms=? WHERE message_id=?";
        try {
            db.execSQL(query, new Object[]{utc, timeinms, messageid});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "yes";
    }

    /**
     * Gives the locally created row (found by uid) its server message_id and marks it 'online'.
     * From then on getOfflineMessages skips it and deleteAllmessages may remove it.
     */
    public String updateMsgIdMsgs(String messageid, String uid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query;


        query = "update messages SET message_id=?,offline='online' WHERE uid=?";
        try {
            db.execSQL(query, new Object[]{messageid, uid});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "yes";
    }

    /**
     * Stores archived as the text 'true'. getMessages returns only rows whose archived is the text
     * "false".
     */
    public String updateArchivedMsgId(String messageid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query;


        query = "update messages SET archived='true' WHERE message_id=?";
        try {
            db.execSQL(query, new Object[]{messageid});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "yes";
    }

    /**
     * Returns message_id (column 1) and offline (column 8) for the local uid. If several rows
     * match, the last one wins. The map is empty when none match or the query fails.
     */
    public synchronized HashMap<String, String> CheckMsgSynced(String uid) {
        String selectQuery = "SELECT * FROM " + "messages"
                + " where uid =?";
        HashMap<String, String> user = new HashMap<String, String>();
        SQLiteDatabase db = this.getReadableDatabase();
        List<String> newsfeed = new ArrayList<String>();
        Cursor cursor;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{uid});

            if (cursor.moveToFirst()) {
                do {

                    user.put("messageid", cursor.getString(1));
                    user.put("offline", cursor.getString(8));

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Returns column 25 of the first matching row. The result is "" when no row matches and null
     * when that column is NULL.
     */
    public synchronized String getCcUsersFromMsg(String messageid) {
        String Ccusers = "";
        String selectQuery = "SELECT * FROM " + "messages"
                + " where message_id =?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{messageid});

            if (cursor.moveToFirst()) {
                Ccusers = cursor.getString(25);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Ccusers;
    }

    /**
     * The map is empty when no row matches. With several matches, the last row's values win.
     */
    public synchronized HashMap<String, String> getMessageById(String messageid) {

        String selectQuery = "SELECT * FROM " + "messages"
                + " where message_id =?";
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<String, String> user = new HashMap<String, String>();
        Cursor cursor;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{messageid});
            if (cursor.moveToFirst()) {
                do {

                    user.put("messageid", cursor.getString(1));
                    user.put("label", cursor.getString(10));
                    user.put("fraction", cursor.getString(20));
                    user.put("attachment", cursor.getString(12));
                    user.put("createdby", cursor.getString(3));
                    user.put("question", cursor.getString(18));
                    user.put("type", cursor.getString(11));
                    user.put("time", cursor.getString(7));
                    // A NULL responsePrivate is reported as the string "false".
                    if (cursor.getString(22) != null) {
                        user.put("responsePrivate", cursor.getString(22));
                    } else {
                        user.put("responsePrivate", "false");
                    }

                    // attachmenttype is always present as a key, possibly mapped to null.
                    if (cursor.getString(24) == null) {
                        user.put("attachmenttype", null);

                    } else {
                        user.put("attachmenttype", cursor.getString(24));
                    }

                    // The "expiry" key is absent when the column is NULL, so callers must allow
                    // for get returning null.
                    if (cursor.getString(2) != null) {
                        user.put("expiry", cursor.getString(2));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * type "all", "me" or "archived" picks a fixed filter. Any other value is matched against the
     * type column. Rows are newest first by timeinms.
     */
    public synchronized List<messagemodel> getMessages(String type, String userid) {
        String selectQuery;
        String[] selectionArgs = null;

        if (type.equals("all")) {
            selectQuery = "SELECT * FROM " + "messages" + " ORDER BY timeinms DESC";
        } else if (type.equals("me")) {
            selectQuery = "SELECT * FROM " + "messages"
                    + " where createdby =?"
                    + " ORDER BY timeinms DESC";
            selectionArgs = new String[]{userid};


        } else if (type.equals("archived")) {
            selectQuery = "SELECT * FROM " + "messages"
                    + " where archived = true"
                    + " ORDER BY timeinms DESC";
        } else {
            selectQuery = "SELECT * FROM " + "messages"
                    + " where type =?"
                    + " ORDER BY timeinms DESC";
            selectionArgs = new String[]{type};
        }
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<messagemodel> newsfeed = new ArrayList<messagemodel>();
        Cursor cursor;
        try {
            cursor = db.rawQuery(selectQuery, selectionArgs);
            if (cursor.moveToFirst()) {
                do {

                    messagemodel details = new messagemodel();
                    details.setMessage_id(cursor.getString(1));
                    details.setExpiry(cursor.getString(2));
                    details.setCreatedby(cursor.getString(3));
                    details.setArchived(cursor.getString(4));
                    details.setDepartment(cursor.getString(5));
                    details.setSites(cursor.getString(6));
                    details.setTime(cursor.getString(7));
                    details.setOffline(cursor.getString(8));
                    details.setUid(cursor.getString(9));
                    details.setLabel(cursor.getString(10));
                    details.setType(cursor.getString(11));
                    details.setAttachment(cursor.getString(12));
                    details.setAttachmentreq(cursor.getString(13));
                    details.setValues(cursor.getString(14));
                    details.setAnswertype(cursor.getString(16));
                    details.setUserResponse(cursor.getString(17));
                    details.setQuestion(cursor.getString(18));
                    details.setUsersanswered(cursor.getString(19));
                    details.setUserfraction(cursor.getString(20));
                    details.setResponsePrivate(cursor.getString(22));
                    details.setResponsePrivate(cursor.getString(22));
                    details.setCreatedtime(cursor.getString(23));
                    details.setAttachmenttype(cursor.getString(24));
                    details.setCcusers(cursor.getString(25));
                    details.setRefid(cursor.getString(28));

                    // The creator is always shown as not having answered. Otherwise an empty
                    // result from getAnsweredUser also counts as not answered.
                    if (cursor.getString(3).equals(userid)) {
                        details.setCurrentUserAnswered("false");
                    } else {

                        HashMap<String, String> answereddUsers = new HashMap<String, String>();
                        answereddUsers = getAnsweredUser(cursor.getString(1), userid);
                        if (answereddUsers.size() > 0) {

                            if (answereddUsers.get("answered").toString().equals("true")) {

                                details.setCurrentUserAnswered("true");
                            } else {
                                details.setCurrentUserAnswered("false");
                            }

                        } else {
                            details.setCurrentUserAnswered("false");

                        }
                    }


                    // Whatever the query, only rows whose archived column is the text "false" are
                    // returned. A null createdby or archived value throws inside the loop, and the
                    // catch then returns what was collected.
                    if (cursor.getString(4).equals("false")) {

                        // colour codes cycle through 0..3 across unarchived messages
                        if (count == 4) {
                            count = 0;
                        }

                        details.setColorcode(count);
                        count++;
                        newsfeed.add(details);


                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return newsfeed;

    }

    /**
     * Only type "createdbyothers" builds a query. It selects rows created by someone other than
     * userid whose type is not 'message'.
     */
    public synchronized List<messagemodel> getMessagesNewdash(String type, String userid) {
        String selectQuery = null;

        if (type.equals("createdbyothers")) {
            selectQuery = "SELECT * FROM " + "messages"
                    + " where createdby !=? AND type != 'message' ORDER BY timeinms DESC";
        }
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<messagemodel> newsfeed = new ArrayList<messagemodel>();
        Cursor cursor;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{userid});
            if (cursor.moveToFirst()) {
                do {

                    messagemodel details = new messagemodel();
                    details.setMessage_id(cursor.getString(1));
                    details.setExpiry(cursor.getString(2));
                    details.setCreatedby(cursor.getString(3));
                    details.setArchived(cursor.getString(4));
                    details.setDepartment(cursor.getString(5));
                    details.setSites(cursor.getString(6));
                    details.setTime(cursor.getString(7));
                    details.setOffline(cursor.getString(8));
                    details.setUid(cursor.getString(9));
                    details.setLabel(cursor.getString(10));
                    details.setType(cursor.getString(11));
                    details.setAttachment(cursor.getString(12));
                    details.setAttachmentreq(cursor.getString(13));
                    details.setValues(cursor.getString(14));
                    details.setAnswertype(cursor.getString(16));
                    details.setUserResponse(cursor.getString(17));
                    // Column 18 must hold a JSON array. Any other value throws, and the catch
                    // returns the rows collected so far.
                    JSONArray array = new JSONArray(cursor.getString(18));
                    details.setQuestion("" + array);
                    details.setUsersanswered(cursor.getString(19));
                    details.setUserfraction(cursor.getString(20));
                    details.setResponsePrivate(cursor.getString(22));
                    details.setResponsePrivate(cursor.getString(22));
                    details.setCreatedtime(cursor.getString(23));
                    details.setAttachmenttype(cursor.getString(24));
                    details.setCcusers(cursor.getString(25));

                    // This is a substring test on the raw ccusers text. Rows whose ccusers mention
                    // userid are left out.
                    if (!cursor.getString(25).contains(userid)) {
                        HashMap<String, String> answereddUsers = new HashMap<String, String>();
                        answereddUsers = getAnsweredUser(cursor.getString(1), userid);

                        if (type.equals("createdbyothers")) {

                            // A row is kept only when it is unarchived and getAnsweredUser reports
                            // "answered" as "false".
                            if (cursor.getString(4).equals("false") && answereddUsers.get("answered").toString().equals("false")) {
                                newsfeed.add(details);
                            }
                        }
                    }
                    // Set after the add, yet the item already in the list still receives it,
                    // because the list holds the same object.
                    details.setRefid(cursor.getString(28));

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newsfeed;

    }

    /**
     * Returns one map per row still marked 'offline'. The keys are the names the maps carry, for
     * example column 17 under "users" and column 24 under "attachmentfiletype".
     */
    public synchronized ArrayList<HashMap<String, String>> getOfflineMessages() {

        String selectQuery = "SELECT * FROM " + "messages"
                + " where offline= 'offline' ";

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<HashMap<String, String>> offlinemsgarray = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> user = new HashMap<String, String>();
        Cursor cursor;
        try {
            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    user = new HashMap<String, String>();
                    messagemodel details = new messagemodel();
                    details.setMessage_id(cursor.getString(0));
                    user.put("expiry", cursor.getString(2));
                    user.put("createdby", cursor.getString(3));
                    user.put("department", cursor.getString(5));
                    user.put("sites", cursor.getString(6));
                    user.put("time", cursor.getString(7));
                    user.put("uid", cursor.getString(9));
                    user.put("label", cursor.getString(10));
                    user.put("type", cursor.getString(11));
                    user.put("attachment", cursor.getString(12));
                    user.put("attachmentreq", cursor.getString(13));
                    user.put("values", cursor.getString(14));
                    user.put("answertype", cursor.getString(16));
                    user.put("users", cursor.getString(17));
                    user.put("question", cursor.getString(18));
                    user.put("responsePrivate", cursor.getString(22));
                    user.put("attachmentfiletype", cursor.getString(24));
                    user.put("ccusers", cursor.getString(25));
                    user.put("groupid", cursor.getString(26));
                    user.put("receiverid", cursor.getString(27));

                    offlinemsgarray.add(user);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return offlinemsgarray;

    }

    /**
     * Returns 1 when any row has this message_id, and 0 when none does or the query fails. This
     * count is a local and leaves the colour counter field alone.
     */
    public synchronized int checkMsginDB(String mobj) {
        String selectQuery = "SELECT * FROM " + "messages" + " where message_id=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        int count = 0;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{mobj});
            if (cursor.moveToFirst()) {
                count = 1;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Removes only rows marked 'online', so rows still waiting in the 'offline' state survive.
     */
    public String deleteAllmessages() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE from messages where offline = 'online' ");
        } catch (Exception e) {
            e.printStackTrace();
        }


        return "yes";
    }

    public String deleteMessageById(String messageid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "DELETE from messages where message_id =?";
        try {
            db.execSQL(query, new Object[]{messageid});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "yes";
    }

    /**
     * Removes every message, including rows marked 'offline'.
     */
    public String deletemessages() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE from messages");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "yes";
    }

    /**
     * Inserts one row per call with no check for an existing id, so repeated calls can store the
     * same id more than once.
     */
    public synchronized void insertreporttypes(HashMap<String, String> messageMap) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", messageMap.get("id"));
        values.put("name", messageMap.get("name"));
        values.put("isDisabled", messageMap.get("isDisabled"));
        values.put("review", messageMap.get("review"));
        values.put("customValues", messageMap.get("customValues"));
        values.put("fieldGroups", messageMap.get("fieldGroups"));
        values.put("reportobj", messageMap.get("reportobj"));


        try {
            db.insert("reporttypes", null, values);
        } catch (Exception e) {
            Log.i("inReporttype", "insertexcep");
            e.printStackTrace();
        }
    }

    /**
     * Entries without a non-empty _id are skipped. Each remaining id gets its own DELETE, outside
     * any transaction, so a failure part way leaves earlier deletes in place.
     */
    public String deleteReportTypeWithReportId(JSONArray mobj) {
        ArrayList<String> reporttypeids = new ArrayList<>();
        if (mobj != null && mobj.length() > 0)
            for (int i = 0; i < mobj.length(); i++) {
                if (mobj.optJSONObject(i).optString("_id") != null && !mobj.optJSONObject(i).optString("_id").equals("") && mobj.optJSONObject(i).optString("_id").length() > 0) {

                    reporttypeids.add(mobj.optJSONObject(i).optString("_id"));
                }
            }
        SQLiteDatabase db = this.getWritableDatabase();
        String query;
        if (reporttypeids.size() > 0)
            for (int i = 0; i < reporttypeids.size(); i++) {
                query = "DELETE from reporttypes where id=?";
                try {
                    db.execSQL(query, new Object[]{reporttypeids.get(i)});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        return "yes";
    }

    /**
     * Replaces Global.reporttypeReview with a fresh map of _id to review, then inserts each report
     * type through one compiled statement inside a single transaction.
     */
    public synchronized void insertreporttypesnew(JSONArray reportarray) {
        SQLiteDatabase db = this.getWritableDatabase();
        Global.reporttypeReview = new HashMap<String, String>();
        db.beginTransaction();
        String sql = "INSERT INTO reporttypes (id,name,isDisabled,review,customValues,fieldGroups,reportobj) VALUES (?,?,?,?,?,?,?)";
        SQLiteStatement statement = db.compileStatement(sql);
        JSONObject obj;
        try {
            for (int i = 0; i < reportarray.length(); i++) {
                obj = reportarray.optJSONObject(i);
                Global.reporttypeReview.put(obj.optString("_id"), obj.optString("review"));
                statement.bindString(1, obj.optString("_id"));
                statement.bindString(2, obj.optString("name"));
                statement.bindString(3, obj.optString("isDisabled"));
                statement.bindString(4, obj.optString("review"));
                statement.bindString(5, obj.optJSONArray("customValues").toString());
                statement.bindString(6, obj.optJSONArray("fieldGroups").toString());
                // The whole object is stored as text, and getreportobj parses it back from column
                // 6.
                statement.bindString(7, "" + obj);
                statement.execute();
                statement.clearBindings();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    /**
     * Deletes every report type whose id is not in newarray. The list must hold at least one id:
     * with none, the trim below runs on an empty string and throws before the try is reached.
     */
    public synchronized void removeWebDeletedReporttypes(ArrayList<String> newarray) {
        // one placeholder per kept report id
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < newarray.size(); i++) {


            sb.append("?,");
        }
        // For three ids the builder holds "?,?,?,", and dropping the last character gives "?,?,?".
        String s = sb + "";
        s = s.substring(0, s.length() - 1);
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "DELETE  FROM reporttypes where id  not in(" + s + ")";
        try {
            db.execSQL(selectQuery, newarray.toArray());
            Log.i("editedlist", "truereport");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses column 6 of the last matching row. The result is an empty JSONObject when no row
     * matches or the text does not parse.
     */
    public synchronized JSONObject getreportobj(String reportid) {

        String selectQuery = "SELECT * FROM " + "reporttypes"
                + " where id=?";


        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor;
        JSONObject reportobj = new JSONObject();
        try {
            cursor = db.rawQuery(selectQuery, new String[]{reportid});
            if (cursor.moveToFirst()) {
                do {

                    reportobj = new JSONObject(cursor.getString(6));

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reportobj;

    }

    /**
     * Maps the reporttypes columns 0 to 6 by position. The full object is under "reportObj" and
     * holds the same text getreportobj parses. The map is empty when no row matches.
     */
    public synchronized HashMap<String, String> getreporttype(String reportid) {

        String selectQuery = "SELECT * FROM " + "reporttypes"
                + " where id=?";
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<String, String> user = new HashMap<String, String>();
        Cursor cursor;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{reportid});
            if (cursor.moveToFirst()) {
                do {

                    user.put("id", cursor.getString(0));
                    user.put("name", cursor.getString(1));
                    user.put("isDisabled", cursor.getString(2));
                    user.put("review", cursor.getString(3));
                    user.put("customValues", cursor.getString(4));
                    user.put("fieldGroups", cursor.getString(5));
                    user.put("reportObj", cursor.getString(6));

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    public String deleteAllreporttypes() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE from reporttypes");
        } catch (Exception e) {
            Log.i("inReporttype", "indeleteallreport");
            e.printStackTrace();
        }

        return "yes";
    }

    /**
     * Inserts one currentuser row per call. Every key read from messageMap goes into the column of
     * the same name, with a missing key stored as NULL.
     */
    public synchronized void insertUserperm(HashMap<String, String> messageMap) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("userid", messageMap.get("userid"));
        values.put("siteid", messageMap.get("siteid"));
        values.put("permissions", messageMap.get("permissions"));
        values.put("name", messageMap.get("name"));
        values.put("alldeptaccess", messageMap.get("alldeptaccess"));
        values.put("departments", messageMap.get("departments"));
        values.put("alldeptaccessviewer", messageMap.get("alldeptaccessviewer"));
        values.put("departmentsviewer", messageMap.get("departmentsviewer"));
        values.put("combinedDepts", messageMap.get("combinedDepts"));
        values.put("siteAdminDepartments", messageMap.get("siteAdminDepartments"));
        values.put("alldeptsiteadmin", messageMap.get("alldeptsiteadmin"));


        try {
            db.insert("currentuser", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches rows for the user and site whose permissions is 'fieldviewer', 'false' or
     * 'siteadminfielduser'. It returns only columns 4 and 5, and the last matching row wins.
     */
    public synchronized HashMap<String, String> getCurrentUserPermDeptsnew(String siteid, String userId) {

        HashMap<String, String> deptsMap = new HashMap<String, String>();
        String selectQuery = "SELECT * FROM " + "currentuser"
                + " WHERE userid=?"
                + " AND siteid =?"
                + " AND (permissions =" + "'" + "fieldviewer" + "'"
                + " OR permissions =" + "'" + "false" + "'"
                + " OR permissions =" + "'" + "siteadminfielduser" + "'" + ")";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{userId, siteid});
            if (cursor.moveToFirst()) {
                do {
                    deptsMap.put("alldeptaccess", cursor.getString(4));
                    deptsMap.put("departments", cursor.getString(5));

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deptsMap;

    }

    /**
     * Returns true when any currentuser row exists for userId, and false when none does or the
     * query fails.
     */
    public synchronized Boolean checkUserSiteAccess(String siteid, String userId) {

        Boolean siteaccess = false;
        String selectQuery = "SELECT * FROM " + "currentuser"
                + " WHERE userid=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{userId});
            if (cursor.moveToFirst()) {
                siteaccess = true;

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return siteaccess;
    }

    /**
     * Uses the same filter as getCurrentUserPermDeptsnew. It also returns the viewer columns 6 and
     * 7 and the site-admin columns 9 and 10, and the last matching row wins.
     */
    public synchronized HashMap<String, String> getCurrentUserPermDepts(String siteid, String userId) {

        HashMap<String, String> deptsMap = new HashMap<String, String>();
        String selectQuery = "SELECT * FROM " + "currentuser"
                + " WHERE userid=?"
                + " AND siteid =?"
                + " AND (permissions =" + "'" + "fieldviewer" + "'"
                + " OR permissions =" + "'" + "false" + "'"
                + " OR permissions =" + "'" + "siteadminfielduser" + "'" + ")";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{userId, siteid});
            if (cursor.moveToFirst()) {
                do {
                    deptsMap.put("alldeptaccess", cursor.getString(4));
                    deptsMap.put("departments", cursor.getString(5));
                    deptsMap.put("alldeptaccessviewer", cursor.getString(6));
                    deptsMap.put("departmentsviewer", cursor.getString(7));
                    deptsMap.put("siteAdminDepartments", cursor.getString(9));
                    deptsMap.put("alldeptsiteadmin", cursor.getString(10));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deptsMap;

    }

}
