package com.velranex.trackd.Support;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class TrakdDB extends SQLiteOpenHelper {

    /**
     * Runs one query per id. An empty set returns an empty list without touching the database, and
     * ids with no row add nothing. Unlike getAllDepartments, these maps carry no "enabled" key.
     */
    public synchronized ArrayList<HashMap<String, String>> getDepartmentlist(Set<String> deptids) {
        SQLiteDatabase db;
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<>();
        for (String deptid : deptids) {
            String selectQuery = "SELECT  * FROM departments where deptid=?";


            db = this.getReadableDatabase();
            try {
                Cursor cursor = db.rawQuery(selectQuery, new String[]{deptid});
                if (cursor.moveToFirst()) {
                    do {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("deptid", cursor.getString(0));
                        map.put("deptname", cursor.getString(1));
                        map.put("isComp", cursor.getString(2));
                        // Disabled departments are skipped
                        if (!cursor.getString(4).equals("false")) {
                            // Column 4 is compared as text, so only the exact value "false" hides
                            // a row. A null there throws, dropping the remaining rows for that
                            // deptid while the outer loop goes on to the next id.
                            wordList.add(map);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return wordList;
    }

    public synchronized ArrayList<HashMap<String, String>> getAllReporttypes() {
        SQLiteDatabase db;
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT id,name FROM reporttypes";


        db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<>();
                    // One single-entry map per row, name to id, so two types sharing a name stay
                    // separate entries.
                    map.put(cursor.getString(1), cursor.getString(0));
                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }

    public synchronized ArrayList<HashMap<String, String>> getlocationsGalleryFIlter(Set<String> siteid) {
        Set<String> siteids = new HashSet<>();
        Set<String> plandids = new HashSet<>();
        SQLiteDatabase db;

        db = this.getReadableDatabase();

        String sitid = "";
        ArrayList<String> siteArgs = new ArrayList<>();

        // One placeholder per site, bound below
        for (String site : siteid) {
            try {
                sitid = sitid + "?,";
                siteArgs.add(site);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!sitid.isEmpty()) {
            // Drops the trailing comma: three sites give "?,?,?," and this trims it to "?,?,?".
            // With an empty set the string stays empty, and SQLite reads "IN ()" as matching
            // nothing, so an empty list comes back.
            sitid = sitid.substring(0, sitid.length() - 1);
        }

        ArrayList<HashMap<String, String>> wordList = new ArrayList<>();

        String selectQuery = "SELECT * FROM 'locations' where siteid IN  (" + sitid + ") ";

        try {
            // Arguments were added in the same loop as their placeholders, so their count and
            // order always agree.
            Cursor cursor = db.rawQuery(selectQuery, siteArgs.toArray(new String[0]));
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Each row becomes its own one-entry map from column 1 to column 0, so
                    // repeated keys across rows are all kept.
                    map.put(cursor.getString(1), cursor.getString(0));
                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }

    public synchronized ArrayList<HashMap<String, String>> getAllDepartmentsAssignpage() {
        SQLiteDatabase db;
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<>();
        String selectQuery = "SELECT * FROM departments ORDER BY genDept DESC";
        db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<>();
                    // Same one-entry shape as getAllReporttypes, name to id, ordered by genDept
                    // descending.
                    map.put(cursor.getString(1), cursor.getString(0));
                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }

    public synchronized ArrayList<HashMap<String, String>> getAllEnabledDepartmentsAssignpage() {
        SQLiteDatabase db;
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<>();
        // enabled is stored as text, so only the exact value 'true' passes.
        String selectQuery = "SELECT * FROM departments where enabled = 'true' ORDER BY genDept DESC ";
        db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<>();
                    map.put(cursor.getString(1), cursor.getString(0));
                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }

    public synchronized ArrayList<HashMap<String, String>> getAllDepartmentswithAllusers() {
        SQLiteDatabase db;

        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<>();

        // The first entry is always the fixed "< All Users >" row with deptid "786". It is present
        // even when the table is empty or the query fails, and unlike the rows after it, it has no
        // "enabled" key.
        HashMap<String, String> map = new HashMap<>();
        map.put("deptid", "786");
        map.put("deptname", "< All Users >");
        map.put("isComp", "no");
        wordList.add(map);

        String selectQuery = "SELECT * FROM departments ORDER By genDept DESC";
        db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map2 = new HashMap<>();
                    map2.put("deptid", cursor.getString(0));
                    map2.put("deptname", cursor.getString(1));
                    map2.put("isComp", cursor.getString(2));
                    map2.put("enabled", cursor.getString(4));

                    wordList.add(map2);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }

    public synchronized Set<String> getAllDepartmentsSet() {
        SQLiteDatabase db;
        Set<String> wordList;
        // A HashSet keeps neither the ORDER BY order nor duplicates, so the sort does not reach
        // callers.
        wordList = new HashSet<String>();
        String selectQuery = "SELECT * FROM departments ORDER By genDept DESC";


        db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    wordList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }

    public synchronized ArrayList<HashMap<String, String>> getAllDepartments() {
        SQLiteDatabase db;
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT * FROM departments ORDER By genDept DESC";


        db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<>();
                    // Indexes rely on the departments column order under SELECT *: 0 id, 1 name, 2
                    // isComp, 4 enabled. Column 3 is not read.
                    map.put("deptid", cursor.getString(0));
                    map.put("deptname", cursor.getString(1));
                    map.put("isComp", cursor.getString(2));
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

    public String deleteAllDepartment() {
        // Returns "yes" whatever happens, including when the delete throws, so callers cannot
        // learn of a failure from it.
        String res="yes";
        SQLiteDatabase db;
        db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE from departments");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public synchronized void updateDepartment(String userDetailsdeptid, String userDetailsdeptname, String userDetailsisComp) {

        SQLiteDatabase db;
        db = this.getWritableDatabase();

        String selectQuery = "UPDATE departments SET deptname=?,isComp=? where deptid=?";
        try {
            // The binding order is name, isComp, id to match the placeholders, not the order of
            // the method's parameters. A deptid with no row updates nothing and raises no error.
            db.execSQL(selectQuery, new Object[]{userDetailsdeptname, userDetailsisComp, userDetailsdeptid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void insertTicketData(HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // A key missing from queryValues stores NULL in its column. getticketData reads by
        // position, so these columns must stay in table order 0 to 14.
        values.put("uid", queryValues.get("uid"));
        values.put("issuetypeid", queryValues.get("issuetypeid"));
        values.put("departmentid", queryValues.get("departmentid"));
        values.put("locationcode", queryValues.get("locationcode"));
        values.put("customdata", queryValues.get("customdata"));
        values.put("time", queryValues.get("time"));
        values.put("reportlat", queryValues.get("reportlat"));
        values.put("reportlng", queryValues.get("reportlng"));
        values.put("lac", queryValues.get("lac"));
        values.put("cid", queryValues.get("cid"));
        values.put("mcc", queryValues.get("mcc"));
        values.put("mnc", queryValues.get("mnc"));
        values.put("txnid", queryValues.get("txnid"));
        values.put("licenceid", queryValues.get("licenceid"));
        values.put("siteId", queryValues.get("siteId"));
        try {
            // insert returns -1 on a constraint failure instead of throwing. That result is
            // ignored here, so a rejected row is dropped without notice.
            database.insert("ticket", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Delete data acc to ID
    public String deleteticketData(String id) {
        String res="yes";
        SQLiteDatabase db;
        db = this.getWritableDatabase();
        String selectQuery = "DELETE from ticket  where uid=?";
        try {
            db.execSQL(selectQuery, new Object[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public synchronized ArrayList<HashMap<String, String>> getticketData() {
        SQLiteDatabase db;
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT * FROM ticket";


        db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<>();
                    // Positions 0 to 14 follow the ticket table's column order under SELECT *, so
                    // adding or reordering columns shifts every key.
                    map.put("uid", cursor.getString(0));
                    map.put("issuetypeid", cursor.getString(1));
                    map.put("departmentid", cursor.getString(2));
                    map.put("locationcode", cursor.getString(3));
                    map.put("customdata", cursor.getString(4));
                    map.put("time", cursor.getString(5));
                    map.put("reportlat", cursor.getString(6));
                    map.put("reportlng", cursor.getString(7));
                    map.put("lac", cursor.getString(8));
                    map.put("cid", cursor.getString(9));
                    map.put("mcc", cursor.getString(10));
                    map.put("mnc", cursor.getString(11));
                    map.put("txnid", cursor.getString(12));
                    map.put("licenceid", cursor.getString(13));
                    map.put("siteId", cursor.getString(14));
                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }

    public synchronized void insertIssueData(HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // getIssueData reads these back by position 0 to 19, so the table's column order must
        // match this list.
        values.put("uid", queryValues.get("uid"));
        values.put("issuetypeid", queryValues.get("issuetypeid"));
        values.put("departmentid", queryValues.get("departmentid"));
        values.put("locationcode", queryValues.get("locationcode"));
        values.put("customdata", queryValues.get("customdata"));
        values.put("time", queryValues.get("time"));
        values.put("reportlat", queryValues.get("reportlat"));
        values.put("reportlng", queryValues.get("reportlng"));
        values.put("lac", queryValues.get("lac"));
        values.put("cid", queryValues.get("cid"));
        values.put("mcc", queryValues.get("mcc"));
        values.put("mnc", queryValues.get("mnc"));
        values.put("txnid", queryValues.get("txnid"));
        values.put("licenceid", queryValues.get("licenceid"));
        values.put("siteId", queryValues.get("siteId"));
        values.put("flagobj", queryValues.get("flagobj"));
        values.put("manual", queryValues.get("manual"));
        values.put("questionIssue", queryValues.get("questionIssue"));
        values.put("questionIssueInfo", queryValues.get("questionIssueInfo"));
        values.put("fromsubmittedchecklistobj", queryValues.get("fromsubmittedchecklistobj"));
        try {
            database.insert("issue", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized ArrayList<HashMap<String, String>> getIssueData() {
        SQLiteDatabase db;
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT * FROM issue";


        db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("uid", cursor.getString(0));
                    map.put("issuetypeid", cursor.getString(1));
                    map.put("departmentid", cursor.getString(2));
                    map.put("locationcode", cursor.getString(3));
                    map.put("customdata", cursor.getString(4));
                    map.put("time", cursor.getString(5));
                    map.put("reportlat", cursor.getString(6));
                    map.put("reportlng", cursor.getString(7));
                    map.put("lac", cursor.getString(8));
                    map.put("cid", cursor.getString(9));
                    map.put("mcc", cursor.getString(10));
                    map.put("mnc", cursor.getString(11));
                    map.put("txnid", cursor.getString(12));
                    map.put("licenceid", cursor.getString(13));
                    map.put("siteId", cursor.getString(14));
                    map.put("flagobj", cursor.getString(15));
                    map.put("manual", cursor.getString(16));
                    map.put("questionIssue", cursor.getString(17));
                    map.put("questionIssueInfo", cursor.getString(18));
                    map.put("fromsubmittedchecklistobj", cursor.getString(19));
                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }

    public String deleteissueData(String id) {
        String res="yes";
        SQLiteDatabase db;
        db = this.getWritableDatabase();
        String selectQuery = "DELETE from issue  where uid=?";
        try {
            db.execSQL(selectQuery, new Object[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public String deleteAllissueData() {
        String res="yes";
        SQLiteDatabase db;
        db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE from issue");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public synchronized void insertissuecomment(HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("uid", queryValues.get("uid"));
        values.put("issueid", queryValues.get("issueid"));
        values.put("comment", queryValues.get("comment"));
        values.put("type", queryValues.get("type"));
        values.put("txnid", queryValues.get("txnid"));
        values.put("isTicket", queryValues.get("isTicket"));

        try {
            database.insert("issueComment", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized ArrayList<HashMap<String, String>> getissuecomment() {
        SQLiteDatabase db;
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT * FROM issueComment";


        db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("uid", cursor.getString(0));
                    map.put("issueid", cursor.getString(1));
                    map.put("comment", cursor.getString(2));
                    map.put("type", cursor.getString(3));
                    map.put("txnid", cursor.getString(4));
                    map.put("isTicket", cursor.getString(5));
                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }

    public String deleteissuecomment(String id) {
        String res="yes";
        SQLiteDatabase db;
        db = this.getWritableDatabase();
        // Removes every comment row with this uid, which may be more than one.
        String selectQuery = "DELETE from issueComment  where uid=?";
        try {
            db.execSQL(selectQuery, new Object[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public String deleteAllIssuecomment() {
        String res="yes";
        SQLiteDatabase db;
        db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE from issueComment");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public synchronized void DeleteRefImageFiles() {
        SQLiteDatabase db;

        db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM RefImage";

        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    // Column 1 holds the file path, which getRefImage reads as "file". A delete
                    // that returns false is ignored. An exception from a null path skips
                    // deleteAllRefImage, so the table rows stay for a later attempt.
                    File fdelete = new File(cursor.getString(1));
                    fdelete.delete();
                } while (cursor.moveToNext());
            }
            cursor.close();
            // The table is cleared only after every listed file has been passed to delete, so no
            // path is lost before its file is removed.
            deleteAllRefImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void insertRefImage(HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            values.put("file", queryValues.get("file"));
            values.put("url", queryValues.get("url"));
            database.insert("RefImage", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void updateFile(String urls, String file) {
        SQLiteDatabase db;
        db = this.getWritableDatabase();

        // Every row with this url gets the new file path.
        String selectQuery = "UPDATE RefImage SET file=? where url=?";
        try {
            db.execSQL(selectQuery, new Object[]{file, urls});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized ArrayList<HashMap<String, String>> getRefImage(String files) {
        SQLiteDatabase db;
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM RefImage where file=?";

        db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{files});
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<>();
                    // Here column 0 is url and column 1 is file. The order in which insertRefImage
                    // puts them into ContentValues does not set the table's column order.
                    map.put("url", cursor.getString(0));
                    map.put("file", cursor.getString(1));
                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }

    public synchronized ArrayList<HashMap<String, String>> getRefImageByUrl(String url) {
        SQLiteDatabase db;
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();

        db = this.getReadableDatabase();
        try {
            Cursor cursor = db.query("RefImage", new String[] { "file" }, "url = ?",
                    new String[] { url }, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Only "file" is projected, so index 0 is that column whatever the table
                    // layout.
                    map.put("file", cursor.getString(0));
                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }

    public String deleteAllRefImage() {
        String res="yes";
        SQLiteDatabase db;
        db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE from RefImage ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public synchronized void insertlargeMediaChecklist(String queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("mediafile", queryValues);
        values.put("coloumalpha", "uncompressed");
        // medianame keeps only what follows the last slash: "/sdcard/app/clip.mp4" gives
        // "clip.mp4". With no slash, lastIndexOf is -1, so the whole string is kept. A null path
        // throws here, outside the try, and reaches the caller.
        values.put("medianame",queryValues.substring(queryValues.lastIndexOf("/")+1));

        try {
            database.insert("videosdb", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void updateVideoCompressed(String mediaFile, String compressedFilePath){
        SQLiteDatabase db;

        db = this.getWritableDatabase();
        // The status written here is spelled 'compresed', and getCompressedVideoMedia matches that
        // exact text, so the two literals must change together. New rows get 'uncompressed' from
        // insertlargeMediaChecklist.
        String selectQuery = "UPDATE videosdb SET coloumalpha='compresed',mediafile=? where medianame=?";
        try{
            // Rows are matched by medianame, the file name after the last slash, not by full path.
            // Every row sharing that name is rewritten. Afterwards deleteVideofile must be given
            // compressedFilePath, since mediafile no longer holds the old path.
            db.execSQL(selectQuery, new Object[]{compressedFilePath, mediaFile});
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public String deleteVideofile(String filepath) {
        String res="yes";
        SQLiteDatabase db;
        db = this.getWritableDatabase();
        // Matches the full stored path, which after compression is the compressed path.
        String selectQuery = "DELETE from videosdb where mediafile=?";
        try {
            db.execSQL(selectQuery, new Object[]{filepath});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public synchronized ArrayList<String> getUnCompressedVideoMedia() {
        SQLiteDatabase db;
        ArrayList<String> wordList;
        wordList = new ArrayList<String>();
        String selectQuery = "SELECT * FROM videosdb where coloumalpha= 'uncompressed'";

        db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    wordList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }

    public synchronized ArrayList<String> getCompressedVideoMedia() {
        SQLiteDatabase db;
        ArrayList<String> wordList;
        wordList = new ArrayList<String>();
        String selectQuery = "SELECT * FROM videosdb where coloumalpha= 'compresed'";

        db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    wordList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }


    public synchronized ArrayList<String> getVideoMedia() {
        SQLiteDatabase db;
        ArrayList<String> wordList;
        wordList = new ArrayList<String>();
        // Lists every row whatever its compression status.
        String selectQuery = "SELECT * FROM videosdb";

        db = this.getReadableDatabase();
        try{
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    wordList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return wordList;
    }


}
