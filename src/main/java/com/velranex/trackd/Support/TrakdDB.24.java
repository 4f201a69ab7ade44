package com.velranex.trackd.Support;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Local SQLite store for media paths, large-media records, location track rows and reports
 * awaiting upload. Synchronized methods share this helper's lock; the deletes and updates that are
 * not synchronized do not take it.
 */
public class TrakdDB extends SQLiteOpenHelper {
	
	/**
	 * Returns the number of largemedia rows with this medianame, not a flag. 0 means none, or the
	 * query failed.
	 */
	public synchronized int isLargeMediaSynced(String mediafilename) {
		ArrayList<String> result = new ArrayList<String>();
		String selectQuery = "SELECT * FROM largemedia WHERE medianame=?";
		SQLiteDatabase db = this.getReadableDatabase();
		try{
			
			Cursor cursor = db.rawQuery(selectQuery, new String[]{mediafilename});
			if (cursor.moveToFirst()) {
				do {
					result.add(cursor
							.getString(0));

				} while (cursor.moveToNext());
			}
			cursor.close();

		}
		catch(Exception e){
			e.printStackTrace();
		}

		return result.size();
	}
	

	/**
	 * Returns the string "true" or "false", not a boolean. "false" also covers a failed query.
	 */
	public synchronized String getlargeMediaByUid(String uid) {
		String largemediauid = "false";
		String selectQuery = "SELECT * FROM largemedia where msguid=?";
		SQLiteDatabase database = this.getReadableDatabase();
		try {

			Cursor cursor = database.rawQuery(selectQuery, new String[]{uid});
			if (cursor.moveToFirst()) {

				largemediauid = "true";
				
			}

			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return largemediauid;
	}
	
	public synchronized void insertlargeMedia(
			HashMap<String, String> queryValues) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("mediafile", queryValues.get("mediafile"));
		String mediafile=queryValues.get("mediafile");
		// The stored medianame is the text after the last "/". "/sdcard/x/a.mp4" gives "a.mp4".
		// With no "/", lastIndexOf returns -1, so the whole string is kept. A null mediafile
		// throws NullPointerException here, before the try.
		values.put("medianame", mediafile.substring(mediafile.lastIndexOf("/")+1));
		values.put("msguid", queryValues.get("msguid"));
		Log.i("Videolinks2", mediafile);
		try {
			database.insert("largemedia", null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	public synchronized  ArrayList<String> getlargeMedia() {
		ArrayList<String> Mediafile = new ArrayList<String>();
		String selectQuery = "SELECT * FROM largemedia";
		SQLiteDatabase database = this.getReadableDatabase();
		try {

			Cursor cursor = database.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					
					Mediafile.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}

			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return Mediafile;
	}
	

	public synchronized void insertlargemedianew(HashMap<String, String> queryValues) {
		SQLiteDatabase db = this.getWritableDatabase();
		// The insert is committed only if setTransactionSuccessful runs. Any bind or execute
		// error, including bindString rejecting a null value, skips it, so endTransaction rolls
		// the row back.
		db.beginTransaction();
	    String mediafile=queryValues.get("mediafile");
	    String medianame = mediafile.substring(mediafile.lastIndexOf("/")+1);
		String sql = "INSERT INTO largemedianew (mediafile,msguid,medianame)"+
                " VALUES (?,?,?)";

		  SQLiteStatement statement = db.compileStatement(sql);
		  try {
		  statement.bindString(1,queryValues.get("mediafile"));
		  statement.bindString(2,queryValues.get("msguid"));
		  statement.bindString(3,medianame);
          statement.execute();
		  statement.clearBindings();
		  db.setTransactionSuccessful();

	    } catch (Exception e) {
			e.printStackTrace();
		}
		// This runs after the catch, so the transaction is closed on both the success and the
		// failure path.
		db.endTransaction();
	
	}
	
	/**
	 * Always returns "yes", even when the delete throws.
	 */
	public String deleteLargeMediafile(String mediafile){
		String result="yes";
		SQLiteDatabase db = this.getWritableDatabase();
			String sql="DELETE from largemedia where mediafile=?";
				try {
					db.execSQL(sql, new Object[]{mediafile});
				} catch (Exception e) {
					e.printStackTrace();
				}
			
		return result;
	}
	
	public synchronized void insertMedia(
			HashMap<String, String> queryValues) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("mediafile", queryValues.get("mediafile"));
		String mediafile=queryValues.get("mediafile");
		values.put("medianame", mediafile.substring(mediafile.lastIndexOf("/")+1));
		try {
			database.insert("media", null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void insertMediawithMetaData(
			HashMap<String, String> queryValues,String metadata,String blankimagevalue) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("mediafile", queryValues.get("mediafile"));
		String mediafile=queryValues.get("mediafile");
		values.put("medianame", mediafile.substring(mediafile.lastIndexOf("/")+1));
		values.put("metadata", metadata);
		values.put("blankimagevalue", blankimagevalue);
		values.put("schedule", queryValues.get("schedule"));
		values.put("checklist", queryValues.get("checklist"));
		values.put("site", queryValues.get("site"));
		values.put("department", queryValues.get("department"));
		values.put("time", queryValues.get("time"));
		values.put("status", queryValues.get("status"));
		try {
			database.insert("media", null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Counts media rows with this medianame. Errors count as 0.
	 */
	public synchronized int isMediaSynced(String mediafilename) {
		ArrayList<String> result = new ArrayList<String>();
		String selectQuery = "SELECT * FROM media WHERE medianame=?";
		SQLiteDatabase db = this.getReadableDatabase();
		try{
			
			Cursor cursor = db.rawQuery(selectQuery, new String[]{mediafilename});
			if (cursor.moveToFirst()) {
				do {
					result.add(cursor
							.getString(0));

				} while (cursor.moveToNext());
			}
			cursor.close();

		}
		catch(Exception e){
			e.printStackTrace();
		}

		return result.size();
	}
	
	public synchronized  ArrayList<String> getMedia() {
		ArrayList<String> Mediafile = new ArrayList<String>();
		String selectQuery = "SELECT * FROM media";
		SQLiteDatabase database = this.getReadableDatabase();
		try {

			Cursor cursor = database.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					
					Mediafile.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}

			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return Mediafile;
	}
	
	public synchronized  ArrayList<HashMap<String, String>> getMediatoAddOverlay() {
		ArrayList<HashMap<String, String>> mediaList = new ArrayList<HashMap<String, String>>();
		// status is matched as the text '0'. updateTextOverlay changes it, which takes the row out
		// of this list.
		String selectQuery = "SELECT * FROM media where status='0'";
		SQLiteDatabase database = this.getReadableDatabase();
		try {

			Cursor cursor = database.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					HashMap<String, String> map = new HashMap<String, String>();
					// Values are read by column position, so these indexes must follow the media
					// table's column order. site is read from 7 and department from 6.
					map.put("path", cursor.getString(0));
					map.put("schedule", cursor.getString(4));
					map.put("checklist", cursor.getString(5));
					map.put("site", cursor.getString(7));
					map.put("department", cursor.getString(6));
					map.put("time", cursor.getString(8));
					map.put("status", cursor.getString(9));
					mediaList.add(map);
				} while (cursor.moveToNext());
			}

			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mediaList;
	}
	
	public synchronized  ArrayList<HashMap<String, String>> getMediaforSYnc() {
		ArrayList<HashMap<String, String>> mediaList = new ArrayList<HashMap<String, String>>();
		String selectQuery = "SELECT * FROM media";
		SQLiteDatabase database = this.getReadableDatabase();
		try {

			Cursor cursor = database.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("bloburl", cursor.getString(0));
					// Each optional column is read in its own try. A missing column drops only
					// that key, and the row is still returned.
					try{
					map.put("metadata", cursor.getString(2));
					}catch(Exception e){
						
					}
					try{
					map.put("blankimagevalue", cursor.getString(3));
					}catch(Exception e){
						
					}
					mediaList.add(map);
				} while (cursor.moveToNext());
			}

			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mediaList;
	}
	
	
	
	/**
	 * Updates every media row with this mediafile path, and none if the path differs in any
	 * character.
	 */
	public void updateTextOverlay(String status, String mediafile) {
			SQLiteDatabase db = this.getWritableDatabase();
				String sql="UPDATE media SET status=? where mediafile=?";
					try {
						db.execSQL(sql, new Object[]{status, mediafile});
					} catch (Exception e) {
						e.printStackTrace();
					}
	}
	
	public String deleteMediafile(String mediafile){
		String result="yes";
		SQLiteDatabase db = this.getWritableDatabase();
			String sql="DELETE from media where mediafile=?";
				try {
					db.execSQL(sql, new Object[]{mediafile});
				} catch (Exception e) {
					e.printStackTrace();
				}
			
		return result;
	}
	
	/**
	 * Removes every media row. Returns "yes" even on failure.
	 */
	public String deleteAllMediafile(){
		String result="yes";
		SQLiteDatabase db = this.getWritableDatabase();
			String sql="DELETE from media ";
				try {
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
				}
			
		return result;
	}
	/**
	 * A key missing from queryValues is stored as NULL. insert reports an error by returning -1,
	 * not by throwing, and that value is not checked.
	 */
	public synchronized void insertUserTrackData(HashMap<String, String> queryValues) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("uid", queryValues.get("uid"));
		values.put("logTime", queryValues.get("logTime"));
		values.put("lat", queryValues.get("lat"));
		values.put("long", queryValues.get("long"));
		values.put("accuracy", queryValues.get("accuracy"));
		values.put("batteryLevel", queryValues.get("batteryLevel"));
		values.put("gpsstatus", queryValues.get("gpsstatus"));
		values.put("lac", queryValues.get("lac"));
		values.put("cid", queryValues.get("cid"));
		values.put("speed", queryValues.get("speed"));
		values.put("gprsstatus", queryValues.get("gprsstatus"));
		values.put("mcc", queryValues.get("mcc"));
		values.put("mnc", queryValues.get("mnc"));
		values.put("locTime", queryValues.get("locTime"));
		values.put("gpsStuck", queryValues.get("gpsStuck"));
		values.put("txnid", queryValues.get("txnid"));
		
		try {
			database.insert("userTrackDb", null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized ArrayList<HashMap<String, String>> getUserTrackdata() {
		ArrayList<HashMap<String, String>> userList = new ArrayList<HashMap<String, String>>();
		String selectQuery = "SELECT  * FROM userTrackDb";
		SQLiteDatabase database = this.getReadableDatabase();
		try {

			Cursor cursor = database.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					// Positions 0 to 15 must follow the userTrackDb column order, which is the
					// same order the fields are inserted in above.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("uid", cursor.getString(0));
					map.put("logTime", cursor.getString(1));
					map.put("lat", cursor.getString(2));
					map.put("long", cursor.getString(3));
					map.put("accuracy", cursor.getString(4));
					map.put("batteryLevel", cursor.getString(5));
					map.put("gpsstatus", cursor.getString(6));
					map.put("lac", cursor.getString(7));
					map.put("cid", cursor.getString(8));
					map.put("speed", cursor.getString(9));
					map.put("gprsstatus", cursor.getString(10));
					map.put("mcc", cursor.getString(11));
					map.put("mnc", cursor.getString(12));
					map.put("locTime", cursor.getString(13));
					map.put("gpsStuck", cursor.getString(14));
					map.put("txnid", cursor.getString(15));
					userList.add(map);
				} while (cursor.moveToNext());
			}

			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return userList;
	}
	
	/**
	 * Renames every track row holding the old uid, not just the first one.
	 */
	public void updateUserTrackUid(String uid, String newuid) {
		
			SQLiteDatabase db = this.getWritableDatabase();
				String sql="UPDATE userTrackDb SET uid=? where uid=?";
					try {
						db.execSQL(sql, new Object[]{newuid, uid});
					} catch (Exception e) {
						e.printStackTrace();
					}
	}
	/**
	 * Always returns "yes", whatever the delete did.
	 */
	public String deleteUserTrackData(String uuid){
		String result="yes";
		SQLiteDatabase db = this.getWritableDatabase();
			String sql="DELETE from userTrackDb where uid = ?";
				try {
					db.execSQL(sql, new Object[]{uuid});
				} catch (Exception e) {
					e.printStackTrace();
				}
			
		return result;
	}
	
	/**
	 * Clears the whole track table. Returns "yes" whether or not the delete succeeded.
	 */
	public String deleteAllUserTrackData(){
		String result="yes";
		SQLiteDatabase db = this.getWritableDatabase();
			String sql="DELETE from userTrackDb ";
				try {
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
				}
			
		return result;
	}
	
	
	
/**
 * Status always starts as "offline", whatever queryValues holds. Lower-case keys like "scheduleid"
 * are stored under camel-case columns like "scheduleId".
 */
public synchronized void insertreportData(HashMap<String, String> queryValues) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("uid", queryValues.get("uid"));
		values.put("reporttypeid", queryValues.get("reporttypeid"));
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
		// The map key is "scheduleid" but the column is "scheduleId". slotid and departmentid
		// follow the same pattern.
		values.put("scheduleId", queryValues.get("scheduleid"));
		values.put("slotId", queryValues.get("slotid"));
		values.put("departmentId", queryValues.get("departmentid"));
		values.put("starttime", queryValues.get("starttime"));
		values.put("scheduledOn", queryValues.get("scheduledOn"));
		values.put("siteId", queryValues.get("siteId"));
		values.put("userId", queryValues.get("userId"));
		values.put("status", "offline");
		values.put("temptime", queryValues.get("temptime"));
		values.put("timeinms", queryValues.get("timeinms"));
		values.put("metadata", queryValues.get("metadata"));
		
		try {
			database.insert("reportDb", null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

public void updateReportId(String uid,String reportid) {
	  SQLiteDatabase db = this.getWritableDatabase();
	  // Every row with this uid is marked online and given the server reportId that
	  // getreportDataOnline later reads from column 19.
	  String sql = "UPDATE reportDb SET status='online' ,reportId=? where uid=?";
	  try {
	   db.execSQL(sql, new Object[]{reportid, uid});
	  } catch (Exception e) {
	   e.printStackTrace();
	  }

	 }
/**
 * This UPDATE has no WHERE clause, so every reportDb row is reset to offline, given to the current
 * user and stamped with today's date as dd-MM-yyyy. Nothing happens when currentuser has no
 * non-empty id.
 */
public void updateOldReports(SQLiteDatabase db) {
	 String userId=getcurrentuserIdOther(db);
	 if(userId!= null && !userId.isEmpty()){
		  String sql = "UPDATE reportDb SET status='offline',userId=?,temptime=?";
		  try {
		   db.execSQL(sql, new Object[]{userId, getCurrTimeFormat("dd-MM-yyyy")});
		  } catch (Exception e) {
		   e.printStackTrace();
		  }
	 }

	 }
public synchronized ArrayList<HashMap<String, String>> getBeatDataOffline() {
	ArrayList<HashMap<String, String>> reportList = new ArrayList<HashMap<String, String>>();
	SQLiteDatabase database = this.getReadableDatabase();
	String userId=getcurrentuserIdOther(database);
	if(userId!= null && !userId.isEmpty()){
		// Rows come back in ascending timeinms order. With no current user the list is empty and
		// no query runs.
		String selectQuery = "SELECT * FROM reportDb WHERE status = 'offline' and userId=?"+" ORDER BY timeinms ASC";
		try {
			Cursor cursor = database.rawQuery(selectQuery, new String[]{userId});
			if (cursor.moveToFirst()) {
				do {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("uid", cursor.getString(0));
					map.put("reporttypeid", cursor.getString(1));
					map.put("locationcode", cursor.getString(2));
					map.put("customdata", cursor.getString(3));
					map.put("time", cursor.getString(4));
					map.put("reportlat", cursor.getString(5));
					map.put("reportlng", cursor.getString(6));
					map.put("lac", cursor.getString(7));
					map.put("cid", cursor.getString(8));
					map.put("mcc", cursor.getString(9));
					map.put("mnc", cursor.getString(10));
					map.put("txnid", cursor.getString(11));
					map.put("scheduleId", cursor.getString(12));
					map.put("slotId", cursor.getString(13));
					map.put("departmentId", cursor.getString(14));
					map.put("starttime", cursor.getString(15));
					map.put("scheduledOn", cursor.getString(16));
					map.put("siteId", cursor.getString(17));
					map.put("userId", cursor.getString(18));
					// Index 23 may be past the last column. Then getString throws, the error is
					// swallowed and the map has no "metadata" key.
					try {
						map.put("metadata", cursor.getString(23));
					}catch(Exception e) {
						
					}
					
					reportList.add(map);
				} while (cursor.moveToNext());
			}
			cursor.close();
 		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	return reportList;
}
/**
 * Checks whether an offline report from today exists for the given schedule, slot and location.
 */
public boolean CheckOfflineReports(String scheduleid,String slotid,String locationcode) {
	boolean isOfflineReports = false;
	SQLiteDatabase database = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM reportDb WHERE status = 'offline' and scheduleId=? and slotId=? and locationcode=? and temptime=?";
		try {
			// temptime must hold today's date in Global.mobtimeFormat5 for a row to match. Rows
			// stamped in another format, such as dd-MM-yyyy by updateOldReports, match only if the
			// two formats agree.
			Cursor cursor = database.rawQuery(selectQuery, new String[]{scheduleid, slotid, locationcode, getCurrTimeFormat(Global.mobtimeFormat5)});
			if (cursor.moveToFirst()) {
				isOfflineReports=true;
			}
			cursor.close();
 		} catch (Exception e) {
			e.printStackTrace();
		}
	return isOfflineReports;
}
/**
 * Same check as the overload above but for any location. Returns false on no match and on query
 * failure.
 */
public boolean CheckOfflineReports(String scheduleid,String slotid) {
	boolean isOfflineReports = false;
	SQLiteDatabase database = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM reportDb WHERE status = 'offline' and scheduleId=? and slotId=? and temptime=?";
		try {
			Cursor cursor = database.rawQuery(selectQuery, new String[]{scheduleid, slotid, getCurrTimeFormat(Global.mobtimeFormat5)});
			if (cursor.moveToFirst()) {
				isOfflineReports=true;
			}
			cursor.close();
 		} catch (Exception e) {
			e.printStackTrace();
		}
	return isOfflineReports;
}
// Returns the first column of the last row in currentuser, or null if there is none.
public synchronized String getcurrentuserIdOther(SQLiteDatabase sqLiteDatabase) {
	// The loop overwrites this value on every row, so with several users the last row returned
	// wins.
	String beatdb = null;
	String selectQuery = "SELECT * FROM currentuser";
	try {

		Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {

				beatdb = cursor.getString(0);
			} while (cursor.moveToNext());
		}
		cursor.close();

	} catch (Exception e) {

		e.printStackTrace();
	}
	return beatdb;
}
/**
 * Returns null when no slot row has this scheduleId or the query fails. Only the first matching
 * row is read, and its values come from fixed column positions 9, 30, 10 and 12.
 */
@SuppressWarnings("null")
public synchronized HashMap<String, String> getScheduleInfo(String scheduleid) {
	SQLiteDatabase database = this.getReadableDatabase();
	HashMap<String, String> map = null;
	String selectQuery = "SELECT * FROM slots"
	        + " where  scheduleId=?";
	try {
	    Cursor cursor = database.rawQuery(selectQuery, new String[]{scheduleid});
	    if (cursor.moveToFirst()) {
	        map = new HashMap<String, String>();
	           map.put("schedulename", cursor.getString(9));
	           map.put("reportname", cursor.getString(30));
	           map.put("departmentId", cursor.getString(10));
	           map.put("scheduletype", cursor.getString(12));
	    }

	    cursor.close();

	} catch (Exception e) {
		
	    e.printStackTrace();
	    
	}
	return map;
	}
/**
 * Returns true if any report row, online or offline, matches these ids for the current user.
 * Returns false when there is no current user.
 */
public synchronized boolean getreportDataOnlinecount(String scheduleId,String reporttypeId,String slotId, String locationcode, String scheduleDate) {
    boolean isDataExists=false;
    SQLiteDatabase database = this.getReadableDatabase();
    String userId=getcurrentuserIdOther(database);
	if(userId!= null && !userId.isEmpty()){
	    String selectQuery = "SELECT * FROM reportDb"
	            + " where  scheduleId=? AND reporttypeid=? AND slotId=? AND locationcode=? AND userId=?";
	    try {
	        Cursor cursor = database.rawQuery(selectQuery, new String[]{scheduleId, reporttypeId, slotId, locationcode, userId});
	        if (cursor.moveToFirst()) {
	            isDataExists = true;
	        }
	        cursor.close();
	    } catch (Exception e) {
		
	        e.printStackTrace();
	        
	    }
	}
    return isDataExists;
	}
/**
 * With no current user the list is empty. Column 19 holds the reportId written by updateReportId.
 */
public synchronized ArrayList<HashMap<String, String>> getreportDataOnline() {
	ArrayList<HashMap<String, String>> reportList = new ArrayList<HashMap<String, String>>();
	SQLiteDatabase database = this.getReadableDatabase();
	String userId=getcurrentuserIdOther(database);
	if(userId!= null && !userId.isEmpty()){
		 String selectQuery = "SELECT * FROM reportDb WHERE status = 'online' and userId=?";
		try {
			Cursor cursor = database.rawQuery(selectQuery, new String[]{userId});
			if (cursor.moveToFirst()) {
				do {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("uid", cursor.getString(0));
					map.put("reporttypeid", cursor.getString(1));
					map.put("locationcode", cursor.getString(2));
					map.put("customdata", cursor.getString(3));
					map.put("time", cursor.getString(4));
					map.put("reportlat", cursor.getString(5));
					map.put("reportlng", cursor.getString(6));
					map.put("lac", cursor.getString(7));
					map.put("cid", cursor.getString(8));
					map.put("mcc", cursor.getString(9));
					map.put("mnc", cursor.getString(10));
					map.put("txnid", cursor.getString(11));
					map.put("scheduleId", cursor.getString(12));
					map.put("slotId", cursor.getString(13));
					map.put("departmentId", cursor.getString(14));
					map.put("starttime", cursor.getString(15));
					map.put("scheduledOn", cursor.getString(16));
					map.put("siteId", cursor.getString(17));
					map.put("userId", cursor.getString(18));
					map.put("reportId", cursor.getString(19));
					reportList.add(map);
				} while (cursor.moveToNext());
			}
			cursor.close();
	
		} catch (Exception e) {
		    
			e.printStackTrace();
		}
	}
	 
	return reportList;
	}
public String deleteAllOnlineSynchedData(){
	String result="yes";
	SQLiteDatabase db = this.getWritableDatabase();
	String userId=getcurrentuserIdOther(db);
	if(userId!= null && !userId.isEmpty()){
		// Only the current user's online rows are removed. With no current user nothing is
		// deleted, yet "yes" is still returned.
		String sql="DELETE from reportDb WHERE status = 'online' and userId=?";
		
		try {
			db.execSQL(sql, new Object[]{userId});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	return result;
}
}
