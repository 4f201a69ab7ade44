package com.velranex.trackd.Support;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import com.velranex.trackd.DataModels.Schedule;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrakdDB extends SQLiteOpenHelper {

	/**
	 * Returns the scheduleobj JSON of the last row with this scheduleid. If there is no row, or
	 * the stored text fails to parse, it returns an empty JSONObject.
	 */
	public synchronized JSONObject getscheduleDetailsInfo(String schedulid) {
		

		JSONObject oneobjAry=new JSONObject();

		String selectQuery = "SELECT * FROM schedulestable where scheduleid = ?";
		SQLiteDatabase database = this.getReadableDatabase();
		try {
		Cursor cursor = database.rawQuery(selectQuery, new String[] { schedulid });
		
		if (cursor.moveToFirst()) {
			do {

				// Index 5 is scheduleobj, the sixth column in the insert order below. Every reader
				// here that uses SELECT * depends on that column order.
				oneobjAry= new JSONObject(cursor.getString(5));

			} while (cursor.moveToNext());
			
		}
		cursor.close();
	}catch (Exception e) {
		e.printStackTrace();
	}
	return oneobjAry;
	}
	
	/**
	 * Bulk insert of server schedules. One compiled statement is reused inside one transaction, so
	 * each row is not committed separately.
	 */
	public synchronized void insertschedulestablenew(JSONArray schedules ){
		
	SQLiteDatabase db = this.getWritableDatabase();

		db.beginTransaction();
		SQLiteStatement stmt = db
				.compileStatement("INSERT INTO schedulestable (scheduleid,scheduletype,department,siteid,reportTypeId,scheduleobj,locations) VALUES (?,?,?,?,?,?,?)");

		try {
			int schalen = schedules.length();
			for (int k = 0; k < schalen; k++) {
				JSONObject obj = schedules.optJSONObject(k);
				// locs stays "" for an empty locations array. Otherwise it holds the array's JSON
				// text, such as ["a","b"], which getschedulesForlocFiltered matches with LIKE.
				String locs="";
				// If the object has no locations or departments array, optJSONArray returns null.
				// The exception then ends the loop, and the rows already executed remain inside
				// the transaction.
				if( obj.optJSONArray("locations").length()>0){
					
					locs=locs+obj.optJSONArray("locations");
				}
					// optString returns "" for a missing key. The "" + prefix makes sure
					// bindString always receives a String.
					stmt.bindString(1, "" + obj.optString("_id"));
					stmt.bindString(2, "" + obj.optString("scheduleType"));
					
					// Only the first department is stored. On an empty array opt(0) gives null, so
					// the column holds the text "null".
					stmt.bindString(3, "" + obj.optJSONArray("departments").opt(0));
					stmt.bindString(4, "" + obj.optString("siteId"));
					stmt.bindString(5, "" + obj.optString("reportTypeId"));
					// The whole schedule object is stored as text, and the readers rebuild their
					// JSON from this column.
					stmt.bindString(6, "" + obj);
					stmt.bindString(7, "" +locs );
					stmt.execute();
					// Clears the bindings so that no value carries over to the next object.
					stmt.clearBindings();
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// endTransaction commits only when setTransactionSuccessful was called first. This call is
		// also reached after the catch.
		db.setTransactionSuccessful();
		db.endTransaction();
		
		 
	 }
	/**
	 * Single-row insert from a map. A missing key puts a null into that column.
	 */
	public synchronized void insertschedulestable(HashMap<String, String> queryValues) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("scheduleid", queryValues.get("scheduleid"));
		values.put("scheduletype", queryValues.get("scheduletype"));
		values.put("department", queryValues.get("department"));
		values.put("siteid", queryValues.get("siteid"));
		values.put("reportTypeId", queryValues.get("reportTypeId"));
		values.put("scheduleobj", queryValues.get("scheduleobj"));
		values.put("locations", queryValues.get("locations"));
		try {
			// SQLiteDatabase.insert reports most SQL errors by returning -1 rather than throwing.
			database.insert("schedulestable", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public synchronized JSONArray getschedulesForlocFiltered(String siteid,String locationid) {
		
		JSONArray mainAry=new JSONArray();

		// Substring match on the stored locations JSON text. For example, locationid "12" also
		// matches a row holding ["123"]. Any % or _ in locationid acts as a LIKE wildcard.
		String selectQuery = "SELECT * FROM schedulestable where siteid=?"+" AND locations LIKE ?";
		SQLiteDatabase database = this.getReadableDatabase();
		try {
		Cursor cursor = database.rawQuery(selectQuery, new String[] { siteid, "%" + locationid + "%" });
		
		if (cursor.moveToFirst()) {
			do {

				JSONObject oneobjAry=new JSONObject(cursor.getString(5));
				mainAry.put(oneobjAry);

			} while (cursor.moveToNext());
			
		}
		cursor.close();
	}catch (Exception e) {
		e.printStackTrace();
	}
	return mainAry;
	}

	public synchronized JSONArray getAdhocschedulesJsonAry(String siteid ) {
		
		JSONArray mainAry=new JSONArray();

		// scheduletype is stored as text, so it is compared with the string '3'.
		String selectQuery = "SELECT * FROM schedulestable where siteid=?"+" AND scheduletype = '3'";
		SQLiteDatabase database = this.getReadableDatabase();
		try {
		Cursor cursor = database.rawQuery(selectQuery, new String[] { siteid });
		
		if (cursor.moveToFirst()) {
			do {

				JSONObject oneobjAry=new JSONObject(cursor.getString(5));
				mainAry.put(oneobjAry);

			} while (cursor.moveToNext());
			
		}
		cursor.close();
	}catch (Exception e) {
		e.printStackTrace();
	}
	return mainAry;
	}
	
	
	
	public synchronized JSONArray getschedulesJsonAry(String siteid ) {
		
		JSONArray mainAry=new JSONArray();

		String selectQuery = "SELECT * FROM schedulestable where siteid=?";
		SQLiteDatabase database = this.getReadableDatabase();
		try {
		Cursor cursor = database.rawQuery(selectQuery, new String[] { siteid });
		
		if (cursor.moveToFirst()) {
			do {

				JSONObject oneobjAry=new JSONObject(cursor.getString(5));
				mainAry.put(oneobjAry);

			} while (cursor.moveToNext());
			
		}
		cursor.close();
	}catch (Exception e) {
		e.printStackTrace();
	}
	return mainAry;
	}
	
	public synchronized JSONArray getschedulesJsonArynew(String siteid ,long currenttime) {
		
		JSONArray mainAry=new JSONArray();

		// A row is live at currenttime when it was created at or before that time, and it is
		// either not deleted ('false' as text) or deleted at or after that time. currenttime is
		// bound as a string.
		String selectQuery = "SELECT * FROM schedulestable where siteid=?" + " AND ? >=  createdontimeinms AND (isdeleted='false' OR deletedoninms >=?)";
		SQLiteDatabase database = this.getReadableDatabase();
		try {
		Cursor cursor = database.rawQuery(selectQuery, new String[] { siteid, "" + currenttime, "" + currenttime });
		
		if (cursor.moveToFirst()) {
			do {

				JSONObject oneobjAry=new JSONObject(cursor.getString(5));
				mainAry.put(oneobjAry);

			} while (cursor.moveToNext());
			
		}
		cursor.close();
	}catch (Exception e) {
		e.printStackTrace();
	}
	return mainAry;
	}
	
	/**
	 * Returns null when no row matches. If there are several rows, the last one wins. The
	 * locations column is not copied.
	 */
	public synchronized HashMap<String, String> getschedulebyId(String scheduleid) {

		HashMap<String, String> scheduleMap=null;

		String selectQuery = "SELECT * FROM schedulestable where scheduleid=?";
		SQLiteDatabase database = this.getReadableDatabase();
		try {
			Cursor cursor = database.rawQuery(selectQuery, new String[] { scheduleid });
			if (cursor.moveToFirst()) {
				do {
					scheduleMap = new HashMap<String, String>();
					scheduleMap.put("scheduleid", cursor.getString(0));
					scheduleMap.put("scheduletype", cursor.getString(1));
					scheduleMap.put("department", cursor.getString(2));
					scheduleMap.put("siteid",cursor.getString(3));
					scheduleMap.put("reportTypeId", cursor.getString(4));
					scheduleMap.put("scheduleobj", cursor.getString(5));

				} while (cursor.moveToNext());
			
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return scheduleMap;
	}
	
	
	
	/**
	 * Always returns "yes", whatever the outcome of the delete.
	 */
	public String deleteAllScheduletable() {
		String reply = "yes";
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL("DELETE from schedulestable");
		} catch (Exception e) {

			e.printStackTrace();
		}
		return reply;
	}
	
	
	public synchronized void insertSite(HashMap<String, String> queryValues) {
		SQLiteDatabase database = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put("siteid", queryValues.get("siteid"));
		values.put("name", queryValues.get("name"));
		values.put("enableBeat", queryValues.get("enableBeat"));
		values.put("enableGps", queryValues.get("enableGps"));
		values.put("enableSms", queryValues.get("enableSms"));

		try {
			database.insert("sites", null, values);
		} catch (Exception e) {
			Log.i("dataexceptions", "insertsite");
			e.printStackTrace();
		}
	}

	
	/**
	 * Same bulk pattern as insertschedulestablenew. The server's _id becomes siteid and refCode
	 * becomes siterefid.
	 */
	public synchronized void insertSitenew(JSONArray sites) {
		

		SQLiteDatabase db = this.getWritableDatabase();

		db.beginTransaction();
		SQLiteStatement stmt = db
				.compileStatement("INSERT INTO sites (siteid,name,enableBeat,enableGps,enableSms,location,siterefid) VALUES (?,?,?,?,?,?,?)");

		try {
			int sitelen = sites.length();
			for (int k = 0; k < sitelen; k++) {
				JSONObject obj = sites.optJSONObject(k);

					stmt.bindString(1, "" + obj.optString("_id"));
					stmt.bindString(2, "" + obj.optString("name"));
					stmt.bindString(3, "" + obj.optString("enableBeat"));
					stmt.bindString(4, "" + obj.optString("enableGps"));
					stmt.bindString(5, "" + obj.optString("enableSms"));
					stmt.bindString(6, "" + obj.optString("location"));
					stmt.bindString(7, "" + obj.optString("refCode"));
					stmt.execute();
					stmt.clearBindings();
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		
		 
	 }
	
	public synchronized void removeWebDeletedSites(ArrayList<String> sitelist){
		 
		StringBuilder result = new StringBuilder();
		// Builds one placeholder per id. For example, 3 ids give "?,?,?" after the trailing comma
		// is removed.
		for (int i = 0; i < sitelist.size(); i++) {
			result.append("?,");
		
		}
	
		String finalStr = ("" + result).substring(0, ("" + result).length() - 1);
		
		SQLiteDatabase db=this.getWritableDatabase();
		// Keeps only the sites whose siteid is in sitelist and deletes every other row.
		String sites = "DELETE  FROM sites where siteid  not in("+ finalStr + ")";
		try {
			db.execSQL(sites, sitelist.toArray());
			Log.i("editedlist", "truesites");
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }
	/**
	 * Returns a SQL fragment of LIKE conditions on a sitelist column, joined with OR, for the
	 * caller to embed in a WHERE clause. The site ids are inserted into the text directly, not
	 * bound.
	 */
	public synchronized String getSitesGalleryfilterForGroups(){

		StringBuilder result = new StringBuilder();
		SQLiteDatabase database = this.getReadableDatabase();
		try {
			// Only sites where the current user holds one of the four listed permissions are
			// included. GROUP BY makes each siteid appear once.
			Cursor cursor = database
					.rawQuery("SELECT t1.siteid, sites.name from (  SELECT siteid FROM 'currentuser' where permissions in ('siteadmin','siteadminfielduser','viewer','fieldviewer') group by siteid ) t1  LEFT JOIN sites ON sites.siteid = t1.siteid",
							null);
			if (cursor.moveToFirst()) {
				result.append(("sitelist like '%" + cursor.getString(0) + "%' "));

			}
			if (cursor.moveToFirst()) {
				do {
					result.append(("or sitelist like '%" + cursor.getString(0) + "%' "));
				} while (cursor.moveToNext());

			}
			cursor.close();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return ""+result;
	}

	/**
	 * Maps site name to siteid. Because of the LEFT JOIN, a permitted site that is missing from
	 * sites gets a null name key. Sites that share a name overwrite each other.
	 */
	public synchronized HashMap<String, String>  getSitesGalleryfilter() {

		HashMap<String, String> sitesMap = new HashMap<String, String>();
		String siteIDs=""+ getcurrentuserSiteIds();
		SQLiteDatabase database = this.getReadableDatabase();
		try {
			Cursor cursor = database
					.rawQuery("SELECT t1.siteid, sites.name from (  SELECT siteid FROM 'currentuser' where permissions in ('siteadmin','siteadminfielduser','viewer','fieldviewer') group by siteid ) t1  LEFT JOIN sites ON sites.siteid = t1.siteid",
							null);
			 if (cursor.moveToFirst()) {
				do {

					sitesMap.put(cursor.getString(1), cursor.getString(0));
				} while (cursor.moveToNext());

			}
			cursor.close();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return sitesMap;
	}
	
	
	
	/**
	 * Maps name to siteid over all sites. HashMap does not keep the ORDER BY order.
	 */
	public synchronized  HashMap<String, String> getSitesAssignpage() {

		HashMap<String, String> sitesMap = new HashMap<String, String>();
		String siteIDs="";
		 siteIDs=""+ getcurrentuserSiteIds();
		SQLiteDatabase database = this.getReadableDatabase();
		try {
			
			Cursor cursor = database.rawQuery("SELECT * FROM sites ORDER BY name ASC", null);
			if (cursor.moveToFirst()) {
				do {

					sitesMap.put(cursor.getString(1), cursor.getString(0));
				} while (cursor.moveToNext());

			}
			cursor.close();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return sitesMap;
	}
	
	
	
	/**
	 * Reverse of getSitesAssignpage: maps siteid to name. Ordering is not kept.
	 */
	public synchronized HashMap<String, String> getSitesMap() {

		HashMap<String, String> sitesMap = new HashMap<String, String>();
		SQLiteDatabase database = this.getReadableDatabase();
		try {
			
			Cursor cursor = database.rawQuery("SELECT * FROM sites ORDER BY name ASC", null);
			if (cursor.moveToFirst()) {
				do {

					sitesMap.put(cursor.getString(0), cursor.getString(1));
				} while (cursor.moveToNext());

			}
			cursor.close();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return sitesMap;
	}
	
	
	
	/**
	 * Keyed by siteid. Each value holds the first five columns.
	 */
	public synchronized HashMap<String,HashMap<String,String>> getSitesHashmap() {
		ArrayList<String> idsList = new ArrayList<String>();

		HashMap<String,HashMap<String,String>> sitesMap = new HashMap<String,HashMap<String,String>>();
		SQLiteDatabase database = this.getReadableDatabase();
		try {
			
			Cursor cursor = database.rawQuery("SELECT * FROM sites ORDER BY name ASC", null);
			if (cursor.moveToFirst()) {
				do {
					HashMap<String,String> siteinfoMap= new HashMap<String,String>();
					siteinfoMap.put("siteid", cursor.getString(0));
					siteinfoMap.put("name", cursor.getString(1));
					siteinfoMap.put("enableBeat", cursor.getString(2));
					siteinfoMap.put("enableGps", cursor.getString(3));
					siteinfoMap.put("enableSms", cursor.getString(4));
					sitesMap.put(cursor.getString(0),siteinfoMap);

				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (Exception e) {
			
			Log.i("hashmaplength", "exception");

			e.printStackTrace();
		}

		return sitesMap;
	}
	
	/**
	 * The list keeps the name order that the query returns.
	 */
	public synchronized ArrayList<HashMap<String, String>> getSites() {
		ArrayList<HashMap<String, String>> sitesList = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase database = this.getReadableDatabase();
		try {
			Cursor cursor = database.rawQuery("SELECT * FROM sites ORDER BY name ASC", null);
			if (cursor.moveToFirst()) {
				do {
					HashMap<String, String> sitesMap = new HashMap<String, String>();
					sitesMap.put("siteid", cursor.getString(0));
					sitesMap.put("name", cursor.getString(1));
					sitesMap.put("enableBeat", cursor.getString(2));
					sitesMap.put("enableGps", cursor.getString(3));
					sitesMap.put("enableSms", cursor.getString(4));
					sitesList.add(sitesMap);

				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	
		return  sitesList;
	}

	/**
	 * Returns an empty map, not null, when the site is missing. Columns 5 and 6 are location and
	 * siterefid, in the insert order used by insertSitenew.
	 */
	public HashMap<String, String> getSitebyId(String siteid) {
		HashMap<String, String> sitesMap = null;
		String selectQuery = "SELECT * from sites where siteid=?";

		SQLiteDatabase database = this.getReadableDatabase();
		sitesMap = new HashMap<String, String>();
		try {
			Cursor cursor = database.rawQuery(selectQuery, new String[] { siteid });
			if (cursor.moveToFirst()) {
				do {

					sitesMap.put("siteid", cursor.getString(0));
					sitesMap.put("name", cursor.getString(1));
					sitesMap.put("enableBeat", cursor.getString(2));
					sitesMap.put("enableGps", cursor.getString(3));
					sitesMap.put("enableSms", cursor.getString(4));
					sitesMap.put("location", cursor.getString(5));
					sitesMap.put("refcode", cursor.getString(6));

				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();

		}
		return sitesMap;
	}

	public String deleteAllSites() {
		String reply = "yes";
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL("DELETE from sites");
		} catch (Exception e) {

			e.printStackTrace();
		}
		return reply;
	}
	/* IssueNotifications */

	public synchronized void insertIssueNotification(String issueId, String notificationId) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("notificationId", notificationId);
		values.put("issueId", issueId);

		try {
			database.insert("issueNotfications", null, values);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Each map carries only the notificationId key.
	 */
	public synchronized ArrayList<HashMap<String, String>> getAllIssueNotifyIds() {
		ArrayList<HashMap<String, String>> notifiesList = new ArrayList<HashMap<String, String>>();// 0
																									// notificationId
		SQLiteDatabase database = this.getReadableDatabase();
		try {
			Cursor cursor = database.rawQuery(
					"SELECT notificationId FROM issueNotfications", null);
			if (cursor.moveToFirst()) {
				do {
					HashMap<String, String> notifyMap = new HashMap<String, String>();
					notifyMap.put("notificationId", cursor.getString(0));
					notifiesList.add(notifyMap);

				} while (cursor.moveToNext());

			}
			cursor.close();
		} catch (Exception e) {

			e.printStackTrace();
		}
		return notifiesList;
	}

	public String deleteIssueNotification(String notificationId) {
		String reply = "yes";
		SQLiteDatabase db = this.getWritableDatabase();
		String rec = "DELETE from issueNotfications where notificationId=?";
		try {

			db.execSQL(rec, new Object[] { notificationId });
		} catch (Exception e) {

			e.printStackTrace();
		}
		return reply;
	}

	/**
	 * Returns the first matching notificationId, or null if there is none.
	 */
	public String getIssueNotificationid(String issueId) {
		String notificationId = null;
		String selectQuery = "SELECT notificationId from issueNotfications  where issueId=?";

		SQLiteDatabase database = this.getReadableDatabase();
		try {
			Cursor cursor = database.rawQuery(selectQuery, new String[] { issueId });

			if (cursor.moveToFirst()) {
				notificationId = cursor.getString(0);

			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notificationId;
	}

	public String deleteAllIssueNotifications() {
		String reply = "yes";
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL("DELETE from issueNotfications");
		} catch (Exception e) {

			e.printStackTrace();
		}
		return reply;
	}

	
	/**
	 * A null code returns null without querying. Only the first match is used.
	 */
	public String getLocId(String code) {
		String locid = null;
		if (code != null) {
			Log.i("loccod", code);
			String selectQuery = "SELECT locid from locations  where loccode=?";
			SQLiteDatabase database = this.getReadableDatabase();
			try {
				Cursor cursor = database.rawQuery(selectQuery, new String[] { code });

				if (cursor.moveToFirst()) {
					locid = cursor.getString(0);

				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return locid;
	}

	/**
	 * Same as getLocId, but limited to one site, so the same loccode in another site is not
	 * returned.
	 */
	public String getLocIdNew(String code,String siteid) {
		String locid = null;
		if (code != null) {
			Log.i("loccod", code);
			String selectQuery = "SELECT locid from locations  where loccode=? AND siteid =?";
			SQLiteDatabase database = this.getReadableDatabase();
			try {
				Cursor cursor = database.rawQuery(selectQuery, new String[] { code, siteid });

				if (cursor.moveToFirst()) {
					locid = cursor.getString(0);

				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return locid;
	}

	/**
	 * Writes to the schedules table, which is separate from schedulestable.
	 */
	public synchronized void insertSchedule(Schedule slot) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", slot.getScheduleId());
		values.put("slotId", slot.getSlotId());
		values.put("notifyId", slot.getNotifyId());
		try {
			database.insert("schedules", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void insertAttendanceNotification(String scheduleId, String notificationId) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", scheduleId);
		values.put("notifyId", notificationId);
		try {
			database.insert("attendancenotification", null, values);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public synchronized ArrayList<HashMap<String, String>> getAllAttendanceNotifyIds() {
		ArrayList<HashMap<String, String>> notifiesList = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase database = this.getReadableDatabase();
		try {
			Cursor cursor = database.rawQuery(
					"SELECT notifyId FROM attendancenotification", null);
			if (cursor.moveToFirst()) {
				do {
					HashMap<String, String> notifyMap = new HashMap<String, String>();
					notifyMap.put("notifyId", cursor.getString(0));
					notifiesList.add(notifyMap);

				} while (cursor.moveToNext());

			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notifiesList;
	}
	
	
	public synchronized ArrayList<HashMap<String, String>> getAllNotifyIdsSchedules() {
		ArrayList<HashMap<String, String>> notifiesList = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase database = this.getReadableDatabase();
		try {
			Cursor cursor = database.rawQuery(
					"SELECT notifyId FROM schedules", null);
			if (cursor.moveToFirst()) {
				do {
					HashMap<String, String> notifyMap = new HashMap<String, String>();
					notifyMap.put("notifyId", cursor.getString(0));
					notifiesList.add(notifyMap);

				} while (cursor.moveToNext());

			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notifiesList;
	}

	public String deleteAllSchedules() {
		String reply = "yes";
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL("DELETE from schedules");
		} catch (Exception e) {

			e.printStackTrace();
		}
		return reply;
	}

	public String deleteAllAttendanceNotification() {
		String reply = "yes";
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL("DELETE from attendancenotification");
		} catch (Exception e) {

			e.printStackTrace();
		}
		return reply;
	}

	
	 /**
	  * The map keys differ from the column names: "shiftid" becomes shiftId, "locid" becomes locId
	  * and "type" becomes logType.
	  */
	 public synchronized void insertShiftRecord(HashMap<String, String> queryValues){
		 SQLiteDatabase database = this.getWritableDatabase();
		 
		 
		 ContentValues values = new ContentValues();
		 values.put("uid", queryValues.get("uid"));
		 values.put("shiftId", queryValues.get("shiftid"));
		 values.put("locId", queryValues.get("locid"));
		 values.put("time", queryValues.get("time"));
		 values.put("lat", queryValues.get("lat"));
		 values.put("lng", queryValues.get("lng"));
		 values.put("lac", queryValues.get("lac"));
		 values.put("cid", queryValues.get("cid"));
		 values.put("mcc", queryValues.get("mcc"));
		 values.put("mnc", queryValues.get("mnc"));
		 values.put("logType", queryValues.get("type"));
		 values.put("txnid", queryValues.get("txnid"));
		 
		 try {
		 database.insert("shiftRecord", null, values);
		 } catch(Exception e) {
		 e.printStackTrace();
		 }
		 }

}
