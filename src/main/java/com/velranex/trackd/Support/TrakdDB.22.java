package com.velranex.trackd.Support;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SQLite helper for shift records, issue notifications, issue read markers, locations and
 * departments. Readers return column values as strings in maps keyed by name. Exceptions are
 * printed and not rethrown, so a failed read returns whatever was collected before the failure.
 */
public class TrakdDB extends SQLiteOpenHelper {

    /**
     * Values are read by position, so the map keys depend on shiftRecord keeping this column
     * order. No rows gives an empty list.
     */
    public synchronized ArrayList<HashMap<String, String>> getShiftData() {
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT * FROM shiftRecord";
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("uid", cursor.getString(0));
                    map.put("shiftId", cursor.getString(1));
                    map.put("locId", cursor.getString(2));
                    map.put("time", cursor.getString(3));
                    map.put("lat", cursor.getString(4));
                    map.put("lng", cursor.getString(5));
                    map.put("lac", cursor.getString(6));
                    map.put("cid", cursor.getString(7));
                    map.put("mcc", cursor.getString(8));
                    map.put("mnc", cursor.getString(9));
                    map.put("type", cursor.getString(10));
                    map.put("txnid", cursor.getString(11));
                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return wordList;
    }

    public String deleteshiftRecord(String uid) {

        SQLiteDatabase database = this.getWritableDatabase();
        String deleteQuery = "DELETE from shiftRecord  where uid=?";
        try {
            database.execSQL(deleteQuery, new Object[]{uid});

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns "yes" even when execSQL failed, because the exception is only printed.
        return "yes";
    }

    public String deleteAllShiftRecords() {

        SQLiteDatabase database = this.getWritableDatabase();
        String deleteQuery = "DELETE from shiftRecord";

        try {
            database.execSQL(deleteQuery);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    // Insert IssueNotify
    public synchronized void insertIssueNotify(HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("issueid", queryValues.get("issueid"));
        values.put("msg", queryValues.get("msg"));
        try {
            database.insert("issueNotify", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // get IssueNotify messages by issue id
    public synchronized ArrayList<HashMap<String, String>> getIssueNotifyById(String issueid) {
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase database = this.getReadableDatabase();

        String[] columns = {"msg"};

        String selection = "issueid = ?";
        String[] selectionArgs = {issueid};
        try {
            Cursor cursor = database.query("issueNotify", columns, selection, selectionArgs,
                    null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put("msg", cursor.getString(0));

                    wordList.add(map);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }

    public String deleteIssueNotify(String issueid) {

        SQLiteDatabase database = this.getWritableDatabase();
        String deleteQuery = "DELETE from issueNotify where issueid=?";
        try {
            database.execSQL(deleteQuery, new Object[]{issueid});


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closes the helper's database. The next getReadableDatabase or getWritableDatabase call
        // on this helper opens it again.
        database.close();
        return "yes";
    }

// ========================= issueRead Start =====================================
    // Insert IssueRead
    public synchronized void insertIssueRead(HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uid", queryValues.get("uid"));
        values.put("issueid", queryValues.get("issueid"));
        values.put("txnid", queryValues.get("txnid"));

        try {
            database.insert("issueRead", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // get IssueRead
    public synchronized ArrayList<HashMap<String, String>> getIssueRead() {
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT * FROM issueRead";
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("uid", cursor.getString(0));
                    map.put("issueid", cursor.getString(1));
                    map.put("txnid", cursor.getString(2));

                    wordList.add(map);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();

        }

        return wordList;
    }

    public String deleteIssueRead(String uid) {

        SQLiteDatabase database = this.getWritableDatabase();
        String deleteQuery = "DELETE from issueRead where uid=?";
        try {
            database.execSQL(deleteQuery, new Object[]{uid});

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "yes";
    }

    // get IssueRead by issue id
    public synchronized ArrayList<HashMap<String, String>> getIssueReadById(String issueid) {
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase database = this.getWritableDatabase();
        String[] columns = {"issueid"};

        String selection = "issueid = ?";
        String[] selectionArgs = {issueid};
        try {
            Cursor cursor = database.query("issueRead", columns, selection, selectionArgs,
                    null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("issueid", cursor.getString(0));

                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();

        }

        return wordList;
    }

// =================================== Issue Read Ends========================================

    // ==================================== Locations ==================================

    public synchronized void insertLocation(HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("locid", queryValues.get("locid"));
        values.put("locname", queryValues.get("locname"));
        values.put("loccode", queryValues.get("loccode"));
        values.put("cordinates", queryValues.get("cordinates"));
        values.put("address", queryValues.get("address"));
        values.put("area", queryValues.get("area"));
        values.put("city", queryValues.get("city"));
        values.put("unitname", queryValues.get("unitname"));
        values.put("incharge", queryValues.get("incharge"));
        values.put("siteid", queryValues.get("siteid"));
        try {
            database.insert("locations", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized void
    insertLocationsnew(JSONArray jsonArray) {
        String insert_sql = "INSERT INTO locations (locid,locname,loccode,cordinates,address,area,city,unitname,incharge,siteid,isdisabled,locobject,customfielddetails) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";

        SQLiteDatabase database = this.getWritableDatabase();
        // One transaction around the loop makes the whole array a single commit instead of one per
        // row.
        database.beginTransaction();
        SQLiteStatement statement = database.compileStatement(insert_sql);

        JSONObject jsonObject1 = null;
        try {

            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject1 = jsonArray.optJSONObject(i);

                statement.bindString(1, jsonObject1.optString("_id"));//locid
                statement.bindString(2, jsonObject1.optString("nfcTag"));//locname
                statement.bindString(3, jsonObject1.optString("locationCode"));//loccode

                JSONObject jsonObject = jsonObject1.optJSONObject("loc");
                // The "loc" object is stored as its JSON text.
                statement.bindString(4, jsonObject.toString());//cordinates
                statement.bindString(5, jsonObject1.optString("address"));
                statement.bindString(6, jsonObject1.optString("area"));//area
                statement.bindString(7, jsonObject1.optString("city"));//city
                statement.bindString(8, jsonObject1.optString("unitName"));//unitname
                statement.bindString(9, jsonObject1.optString("inchargeName"));//incharge
                statement.bindString(10, jsonObject1.optString("siteId"));//siteid
                statement.bindString(11, jsonObject1.optString("isDisabled"));//isdisabled
                // The whole source object is stored as JSON text.
                statement.bindString(12, jsonObject1 + "");//locobject
                if (jsonObject1.has("customFields")) {
                    statement.bindString(13, jsonObject1.optJSONArray("customFields").toString());
                }
                statement.execute();
                // Clearing after every row keeps a bound customFields value from carrying into the
                // next row. A row without "customFields" gets SQL NULL in customfielddetails.
                statement.clearBindings();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public synchronized void removeWebDeletedLocations(ArrayList<String> userids){
        StringBuilder userId = new StringBuilder();
        for (int i=0;i<userids.size();i++){
            // each id is escaped and quoted for the IN list
            userId.append(DatabaseUtils.sqlEscapeString(String.valueOf(userids.get(i))) + ",");
        }
        String userIds = userId + "";
        // Drops the trailing comma the loop leaves. For ids a and b the builder holds 'a','b', and
        // this makes it 'a','b'.
        userIds = userIds.substring(0, userIds.length() - 1);
        SQLiteDatabase database = this.getWritableDatabase();
        // Removes every location whose locid is not in the list, across all sites, not just one
        // site.
        String deleteQuery = "DELETE  FROM locations where locid  not in("
                + userIds + ")";
        try {
            database.execSQL(deleteQuery);
            Log.i("editedlist", "truelocations");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public synchronized void updateLocation(String locid, String locname, String loccode, String cordinates,
                                            String address, String area, String city, String unitname,
                                            String incharge) {
        SQLiteDatabase database = this.getWritableDatabase();
        String updateQuery = "UPDATE locations SET locname=?"
                + ",loccode=?"
                + ",cordinates=?"
                + ",address=?"
                + ",area=?"
                + ",city=?"
                + ",unitname=?"
                + ",incharge=?"
                + " where locid=?";

        try {
            // String.valueOf turns a null argument into the four-letter text "null", so nulls are
            // stored as that text, not as SQL NULL. siteid, isdisabled, locobject and
            // customfielddetails are left unchanged.
            database.execSQL(updateQuery, new Object[]{String.valueOf(locname), String.valueOf(loccode),
                    String.valueOf(cordinates), String.valueOf(address), String.valueOf(area),
                    String.valueOf(city), String.valueOf(unitname), String.valueOf(incharge),
                    String.valueOf(locid)});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the exact spellings 'general' and 'General' match. Any other casing is not found.
     */
    public synchronized ArrayList<HashMap<String, String>> getGeneralLocation(String siteid) {
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT  * FROM locations where locname IN ('general','General') AND siteid= ?";
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{siteid});
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put("locid", cursor.getString(0));
                    map.put("locname", cursor.getString(1));
                    map.put("loccode", cursor.getString(2));
                    map.put("cordinates", cursor.getString(3));
                    map.put("address", cursor.getString(4));
                    map.put("area", cursor.getString(5));
                    map.put("city", cursor.getString(6));
                    map.put("unitname", cursor.getString(7));
                    map.put("incharge", cursor.getString(8));
                    map.put("siteid", cursor.getString(9));

                    wordList.add(map);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }

    public synchronized ArrayList<HashMap<String, String>> getLocationById(String locid) {
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT  * FROM locations where locid=?";
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{locid});
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("locid", cursor.getString(0));
                    map.put("locname", cursor.getString(1));
                    map.put("loccode", cursor.getString(2));
                    map.put("cordinates", cursor.getString(3));
                    map.put("address", cursor.getString(4));
                    map.put("area", cursor.getString(5));
                    map.put("city", cursor.getString(6));
                    map.put("unitname", cursor.getString(7));
                    map.put("incharge", cursor.getString(8));
                    map.put("siteid", cursor.getString(9));
                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("loclength", "" + locid);
        return wordList;
    }
    public synchronized ArrayList<HashMap<String, String>> getLocationByIdSiteId(String locid,String siteid) {
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT  * FROM locations where locid=? AND siteid = ?";
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{locid, siteid});
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("locid", cursor.getString(0));
                    map.put("locname", cursor.getString(1));
                    map.put("loccode", cursor.getString(2));
                    map.put("cordinates", cursor.getString(3));
                    map.put("address", cursor.getString(4));
                    map.put("area", cursor.getString(5));
                    map.put("city", cursor.getString(6));
                    map.put("unitname", cursor.getString(7));
                    map.put("incharge", cursor.getString(8));
                    map.put("siteid", cursor.getString(9));
                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }

    /**
     * A single map is reused, so with several matching rows the last one's values win. No match
     * returns an empty map.
     */
    public synchronized HashMap<String, String> getLocationbyCodeNewFunc(String loccode) {
        HashMap<String, String> map = new HashMap<String, String>();
        String selectQuery = "SELECT  * FROM locations where loccode=?";
        SQLiteDatabase database = this.getReadableDatabase();

        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{loccode});
            if (cursor.moveToFirst()) {
                do {

                    map.put("locid", cursor.getString(0));
                    map.put("locname", cursor.getString(1));
                    map.put("loccode", cursor.getString(2));
                    map.put("cordinates", cursor.getString(3));
                    map.put("address", cursor.getString(4));
                    map.put("area", cursor.getString(5));
                    map.put("city", cursor.getString(6));
                    map.put("unitname", cursor.getString(7));
                    map.put("incharge", cursor.getString(8));
                    map.put("siteid", cursor.getString(9));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;

    }

    /**
     * Unlike the other location readers, this one also returns isDisabled from index 10.
     */
    public synchronized ArrayList<HashMap<String, String>> getLocationbyCode(String loccode, String siteid) {
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT  * FROM locations where loccode=? and siteid=?";
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{loccode, siteid});
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put("locid", cursor.getString(0));
                    map.put("locname", cursor.getString(1));
                    map.put("loccode", cursor.getString(2));
                    map.put("cordinates", cursor.getString(3));
                    map.put("address", cursor.getString(4));
                    map.put("area", cursor.getString(5));
                    map.put("city", cursor.getString(6));
                    map.put("unitname", cursor.getString(7));
                    map.put("incharge", cursor.getString(8));
                    map.put("siteid", cursor.getString(9));
                    map.put("isDisabled", cursor.getString(10));

                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }

    /**
     * The second argument is compared to loccode, and isdisabled must be the exact text 'true'.
     * Returns false when nothing matches or the query throws.
     */
    public boolean checkLocationDisabled(String siteid,String locationid) {
        String selectString = "SELECT * FROM " + "locations" + " WHERE " + "siteid" + "=?"+" AND ("+"isdisabled"+" = 'true')"+" AND ("+"loccode"+ " = ?)";
        SQLiteDatabase database = this.getReadableDatabase();

        try {

            Cursor cursor = database.rawQuery(selectString, new String[]{siteid, locationid});
            boolean hasObject = false;

            // Move to first row
            if (cursor.moveToFirst()) {
                hasObject = true;
            }

            cursor.close();          // Closing cursor

            return hasObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public synchronized JSONArray getCustomDetails(String locId) {
        JSONArray jsonArray = new JSONArray();
        String selectQuery = "SELECT * FROM locations"
                + " WHERE " + "locid" + "=?";
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{locId});
            if (cursor.moveToFirst()) {
                do {
                    // Index 12 is read as the customFields JSON, which assumes the table's columns
                    // follow the order named in insertLocationsnew.
                    String result = cursor.getString(12);

                    jsonArray = new JSONArray(result);


                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonArray;
    }

    public synchronized ArrayList<HashMap<String, String>> getAllLocations(String SiteId) {
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT * FROM locations"
                + " WHERE " + "siteid" + "=?"+" AND ("+"isdisabled"+ " = 'false' or "+"isdisabled"+" = 'Null' or "+"isdisabled"+" = 'NULL'"+")";
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{SiteId});

            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put("locid", cursor.getString(0));
                    map.put("locname", cursor.getString(1));
                    map.put("loccode", cursor.getString(2));
                    map.put("cordinates", cursor.getString(3));
                    map.put("address", cursor.getString(4));
                    map.put("area", cursor.getString(5));
                    map.put("city", cursor.getString(6));
                    map.put("unitname", cursor.getString(7));
                    map.put("incharge", cursor.getString(8));
                    map.put("siteid", cursor.getString(9));
                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return wordList;
    }

    public String deleteAllLocationsBySiteId(String SiteId) {

        SQLiteDatabase database = this.getWritableDatabase();
        String deleteQuery = "DELETE from locations WHERE siteid=?";
        try {
            database.execSQL(deleteQuery, new Object[]{SiteId});
        } catch (Exception e) {
            e.printStackTrace();

        }
        return "yes";
    }


    public String deleteAllLocations() {

        SQLiteDatabase database = this.getWritableDatabase();
        String deleteQuery = "DELETE from locations";
        try {
            database.execSQL(deleteQuery);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return "yes";
    }


// ==================================== Locations ends ==================================

// =================================== Department =======================================
    // Insert Department
    public synchronized void insertDepartment(HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("deptid", queryValues.get("deptid"));

        values.put("deptname", queryValues.get("deptname"));
        values.put("isComp", queryValues.get("isComp"));
        // genDept must be a decimal integer string. It is parsed before the try, so a missing or
        // non-numeric value throws to the caller and nothing is inserted.
        values.put("genDept", Integer.parseInt(queryValues.get("genDept")));
        try {
            database.insert("departments", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void insertDepartmentsnew(JSONArray jsonArray, Global global) {
        String insert_query = "INSERT INTO departments (deptid,deptname,isComp,genDept,enabled) VALUES (?,?,?,?,?)";

        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();
        SQLiteStatement statement = database.compileStatement(insert_query);
        JSONObject jsonObject = null;
        String isComp;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.optJSONObject(i);
                // isCommon decides the genDept column ("1" or "0"), while the isComp column takes
                // isCompliance below.
                if (jsonObject.optString("isCommon").equals("true")) {
                    isComp = "1";
                    // Every common department overwrites this preference, so the last one in the
                    // array is kept. commit() writes it before the loop goes on.
                    Global.appPref.edit().putString("generaldept", jsonObject.optString("_id")).commit();
                } else {
                    isComp = "0";
                }
                statement.bindString(1, jsonObject.optString("_id"));
                statement.bindString(2, jsonObject.optString("name"));
                statement.bindString(3, jsonObject.optString("isCompliance"));
                statement.bindString(4, isComp);
                // optBoolean gives false for a missing or non-boolean "enabled", so the column
                // holds the text "true" or "false".
                statement.bindString(5, String.valueOf(jsonObject.optBoolean("enabled")));

                statement.execute();
                statement.clearBindings();

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        database.setTransactionSuccessful();
        database.endTransaction();


    }


    // get department name
    public synchronized String getDepartmentname(String deptid) {
        // Stays null when no department matches. With duplicates the last row's name is returned.
        String deptname = null;
        String selectQuery = "SELECT  * FROM departments where deptid=?";
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{deptid});
            if (cursor.moveToFirst()) {
                do {
                    deptname = cursor.getString(1);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deptname;
    }


    public synchronized ArrayList<HashMap<String, String>> getDepartment(String deptid) {
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT  * FROM departments where deptid=?";
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{deptid});
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("deptid", cursor.getString(0));
                    map.put("deptname", cursor.getString(1));
                    map.put("isComp", cursor.getString(2));
                    // Index 4 is the enabled column. Index 3, genDept, is not put in the map.
                    map.put("enabled", cursor.getString(4));

                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }
// =================================== Department Ends ==================================
}
