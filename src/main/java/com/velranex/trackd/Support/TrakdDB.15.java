package com.velranex.trackd.Support;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrakdDB extends SQLiteOpenHelper {

	//get offline reports in draft
	public  synchronized ArrayList<HashMap<String, String>> getOfflineDraftsreports() {
		// Column indexes follow the column order of draftsreportstable. Adding or reordering
		// columns shifts every getString below.
		ArrayList<HashMap<String, String>> draftreports = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase database = this.getReadableDatabase();
		String userId = getcurrentuserIdOther(database);
		// Without a current user, an empty list is returned and the table is not queried.
		if (userId != null && !userId.isEmpty()) {
		
			String getalldraftquery = "SELECT * FROM draftsreportstable WHERE status = 'offline' and userId=? ORDER BY timeinms ASC";
			
			try {

				Cursor cursor = database.rawQuery(getalldraftquery, new String[]{userId});
				// looping through all rows and adding to list
				if (cursor.moveToFirst()) {
					do {
						HashMap<String, String> temp = new HashMap<String, String>();
						//UniqueKey, ScheduleId,ReportTypeId, SlotId, LocationId,LocationCode,CustomData,Time,ReportLat,ReportLng,Lac,Cid,Mcc,Mnc,TxnId,departmentId,starttime,userId,scheduledOn,siteId,metadata,calcTimeTaken
						temp.put("draftid", cursor.getString(0)); 
						temp.put("uid", cursor.getString(19)); 
						temp.put("reporttypeid", cursor.getString(2));
						temp.put("locationcode", cursor.getString(5));
						temp.put("customdata", cursor.getString(20));
						temp.put("time", cursor.getString(21));
						temp.put("reportlat", cursor.getString(22));
						temp.put("reportlng", cursor.getString(23));
						temp.put("lac", cursor.getString(24));
						temp.put("cid", cursor.getString(25));
						temp.put("mcc", cursor.getString(26));
						temp.put("mnc", cursor.getString(27));
						temp.put("txnid", cursor.getString(28));
						temp.put("scheduleId", cursor.getString(1));
						temp.put("slotId", cursor.getString(3));
						temp.put("departmentId", cursor.getString(29));
						temp.put("starttime", cursor.getString(30));
						temp.put("scheduledOn", cursor.getString(35));
						temp.put("siteId", cursor.getString(9));// adding Site Id
						temp.put("userId", cursor.getString(31));// adding userId
						// If either read throws, the row is still added, just without these keys.
						try {
							temp.put("metadata", cursor.getString(34));
							temp.put("calctimetaken", cursor.getString(39));
						} catch(Exception exception) {
							exception.printStackTrace();
						}
						temp.put("geoFencing", cursor.getString(40));
						temp.put("locationid", cursor.getString(4));
						draftreports.add(temp);
					} while (cursor.moveToNext());
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}  
		return draftreports;
	}	

	//get offline reports
	public  synchronized ArrayList<HashMap<String, String>> getOfflinereports() {
		ArrayList<HashMap<String, String>> allreports = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = this.getReadableDatabase();
		String userId = getcurrentuserIdOther(db);
		if (userId != null && !userId.isEmpty()) {
			// select all reports in offline for the current user
			String getalltasksquery = "SELECT * FROM reportstable WHERE status = 'offline' and userId=? ORDER BY timeinms ASC";
			try {
				// Rows come back oldest first by timeinms, the order in which they should be sent.
				Cursor cursor = db.rawQuery(getalltasksquery, new String[]{userId});
				// looping through all rows and adding to list
				if (cursor.moveToFirst()) {
					do {
						HashMap<String, String> temp = new HashMap<String, String>();
						//UniqueKey, ScheduleId,ReportTypeId, SlotId, LocationId,LocationCode,CustomData,Time,ReportLat,ReportLng,Lac,Cid,Mcc,Mnc,TxnId,departmentId,starttime
						temp.put("uid", cursor.getString(19)); 
						temp.put("reporttypeid", cursor.getString(2));
						temp.put("locationcode", cursor.getString(5));
						temp.put("locationid",cursor.getString(4));
						temp.put("customdata", cursor.getString(20));
						temp.put("time", cursor.getString(21));
						temp.put("reportlat", cursor.getString(22));
						temp.put("reportlng", cursor.getString(23));
						temp.put("lac", cursor.getString(24));
						temp.put("cid", cursor.getString(25));
						temp.put("mcc", cursor.getString(26));
						temp.put("mnc", cursor.getString(27));
						temp.put("txnid", cursor.getString(28));
						temp.put("scheduleId", cursor.getString(1));
						temp.put("slotId", cursor.getString(3));
						temp.put("departmentId", cursor.getString(29));
						temp.put("starttime", cursor.getString(30));
						temp.put("scheduledOn", cursor.getString(35));
						temp.put("siteId", cursor.getString(9));// adding Site Id
						temp.put("userId", cursor.getString(31));// adding userId
						// A failure here is silent and leaves metadata or calctimetaken out of the
						// row.
						try {
							temp.put("metadata", cursor.getString(34));
							temp.put("calctimetaken", cursor.getString(40));
						} catch(Exception exception) {
						}
						try {
							temp.put("geoFencing", cursor.getString(41));
						} catch(Exception exception) {
							exception.printStackTrace();
						}
						temp.put("documentId", cursor.getString(45));
						temp.put("attemptId", cursor.getString(46));
						allreports.add(temp);
					} while (cursor.moveToNext());
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return allreports;
	}
	
	//insert an offline report
		public synchronized void insertOfflinereport(HashMap<String, String> details,String istwelveam) {

			SQLiteDatabase db = this.getWritableDatabase();
			db.beginTransaction();
			// Parameters 12 to 18 are never bound, so those columns are inserted as NULL. So are
			// locationcode (6) and txnid (29) when they are missing or empty.
			SQLiteStatement stmt = db
					.compileStatement("INSERT INTO reportstable (id,scheduleid,reporttypeid,slotid,locationid,locationcode,submitteddate,reportobject,scheduledon,siteid,formattedid,commentscount,flagscount,reviewed,ischecked,reportedbyme,ismonthlyanytime,isweeklyanytime,status,uid,customdata,time,reportlat,reportlng,lac,cid,mcc,mnc,txnid,departmentId,starttime,userId,temptime,timeinms,metadata,scheduledonsync,scheduledonRev,calctimetaken,geoFencing,expirytimesec,scheduletype,documentId,attemptId) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			try {
				// The server id is unknown while offline. updateReportIdnew fills it in later,
				// matching rows by uid.
				stmt.bindString(1, "");
				stmt.bindString(2, details.get("scheduleid"));
				stmt.bindString(3, details.get("reporttypeid"));

				if (details.get("slotid") !=null){
					stmt.bindString(4, details.get("slotid"));
				} else {
					stmt.bindString(4, ""); 
				}


				if (details.get("locationid") !=null) {

					
					stmt.bindString(5, details.get("locationid"));
				} else {
					stmt.bindString(5, ""); 
				}

				if( details.get("locationcode")!=null && ! details.get("locationcode").isEmpty()){
					stmt.bindString(6, details.get("locationcode"));

				}
				// Offline input times arrive in svtimeFormat2, while server reports use
				// svtimeFormat1.
				String submittedDate = Global.convertTimeFormat(details.get("time"),Global.svtimeFormat2,Global.mobtimeFormat5);
				stmt.bindString(7,submittedDate);

				JSONObject report_object = new JSONObject();
				JSONObject userId_object = new JSONObject();
				

				userId_object.put("firstname", details.get("username"));
				userId_object.put("lastname", "");
				userId_object.put("_id",details.get("userId"));

				// The stored report object uses svtimeFormat1, the same time format as server
				// reports. Offline rows can then be read back as JSON beside server rows, but they
				// hold only userId and time.
				String chagedtimeforobject = Global.convertTimeFormat(details.get("time"),Global.svtimeFormat2,Global.svtimeFormat1);

				report_object.put("userId", userId_object);
				report_object.put("time", chagedtimeforobject);



				stmt.bindString(8, report_object + "");
				String scheduledOnString = Global.convertTimeFormat(details.get("scheduledOn"),Global.svtimeFormat2,Global.mobtimeFormat5);
				stmt.bindString(9,scheduledOnString);
				stmt.bindString(10, details.get("siteId"));
				// insert formatted id
				if ((details.get("slotid") != null) && (!details.get("slotid").isEmpty())) {
					if ((details.get("locationid") != null) && (!details.get("locationid").isEmpty())) {
						String formatted_id = details.get("scheduleid") + details.get("slotid")
								+ details.get("locationid");
						stmt.bindString(11, formatted_id);
						// Only the exact string "false" registers the key with Global; any other
						// value still stores it in the row. istwelveam must not be null.
						if (istwelveam.equals("false")){

							Global.insertReportId(details.get("scheduleid") + details.get("slotid")
									+ details.get("locationid"));  
						}

					}else{
						String formatted_id = details.get("scheduleid") + details.get("slotid")
								+ "Nolocation";
						stmt.bindString(11, formatted_id);
						if (istwelveam.equals("false")){


							Global.insertReportId(details.get("scheduleid") + details.get("slotid")
									+ "Nolocation");
							
						}

					}

				} else {
					// Unlike the slot branch, an empty locationid is not replaced by "Nolocation".
					// "S1" with location "" gives just "S1".
					if ((details.get("locationid") != null)) {
						String formatted_id = details.get("scheduleid")
								+ details.get("locationid");
						stmt.bindString(11, formatted_id);
						if (istwelveam.equals("false")){
							Global.insertReportId(details.get("scheduleid")
									+ details.get("locationid"));   
						}


					} else {
						String formatted_id = details.get("scheduleid")
								+ "Nolocation";
						stmt.bindString(11, formatted_id);
						if (istwelveam.equals("false")){

							Global.insertReportId(details.get("scheduleid")
									+ "Nolocation");
							
						}

					}

				}

				stmt.bindString(19, "offline");
				// Android's bindString throws on null. Any required key missing from details skips
				// execute, so no row is written.
				stmt.bindString(20, details.get("uid")); // unique key for every offline report

				stmt.bindString(21, details.get("customdata"));
				stmt.bindString(22, details.get("time"));
				stmt.bindString(23, details.get("reportlat"));
				stmt.bindString(24, details.get("reportlng"));
				stmt.bindString(25, details.get("lac"));
				stmt.bindString(26, details.get("cid"));
				stmt.bindString(27, details.get("mcc"));
				stmt.bindString(28, details.get("mnc"));
				// check txn id null condition

				if (details.get("txnid") != null && !(details.get("txnid").isEmpty())) {
					stmt.bindString(29, details.get("txnid"));
				}

				stmt.bindString(30, details.get("departmentid"));

				stmt.bindString(31, details.get("starttime"));
				stmt.bindString(32, details.get("userId"));
				stmt.bindString(33, details.get("temptime"));
				stmt.bindString(34, details.get("timeinms"));
				stmt.bindString(35, details.get("metadata"));
				stmt.bindString(36, details.get("scheduledOn"));
				String scheduledonRev = Global.convertTimeFormat(details.get("scheduledOn"),Global.svtimeFormat2,Global.mobtimeFormat78);
				stmt.bindString(37, scheduledonRev);
				stmt.bindString(38, details.get("calcTimeTaken"));
				stmt.bindString(39, details.get("geoFencing"));
				long expiryTimeMillis = 0;  
				// Only a scheduletype of exactly "5" with a slot looks up an expiry. Every other
				// row stores 0.
				if (details.get("slotid") != null && details.get("scheduletype").matches("5")) {
					expiryTimeMillis = getSlotDetails(details.get("slotid"));

				}
				stmt.bindLong(40, expiryTimeMillis);
				stmt.bindString(41, details.get("scheduletype"));
				// A missing or empty documentId or attemptId is stored as "" so readers never get
				// NULL from these columns.
				if(details.get("documentId") != null && !details.get("documentId").isEmpty()) {
					stmt.bindString(42, details.get("documentId"));
				} else {
					stmt.bindString(42, "");
				}
				if(details.get("attemptId") != null && !details.get("attemptId").isEmpty()) {
					stmt.bindString(43, details.get("attemptId"));
				} else {
					stmt.bindString(43, "");
				}
				stmt.execute();
				stmt.clearBindings();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This runs even after a caught exception, so the transaction commits whatever was
			// executed.
			db.setTransactionSuccessful();
			db.endTransaction();

		}

		//updating reportId from offline
		public void updateReportIdnew(String uniqueid, String id) {

			SQLiteDatabase db = this.getWritableDatabase();
			// Once marked online, the row drops out of getOfflinereports and is removed by
			// deleteserversubmittedreportsnew.
			String updateallreports = "UPDATE reportstable SET status='online' ,id=? where uid=?";
			try {
				db.execSQL(updateallreports, new Object[]{String.valueOf(id), String.valueOf(uniqueid)});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		//insert server submitted reports in bulk
		public synchronized void insertServerreports(JSONArray ReportArrayList) {
			// Previously saved formatted ids are cleared before the batch, and the new set is
			// saved only if the whole loop finishes. A parse failure mid-batch leaves the earlier
			// rows committed but no ids saved.
			Global.deleteReportIds();
			SQLiteDatabase db = this.getWritableDatabase();

			db.beginTransaction();
			SQLiteStatement stmt = db
					.compileStatement("INSERT INTO reportstable (id,scheduleid,reporttypeid,slotid,locationid,locationcode,submitteddate,reportobject,scheduledon,siteid,formattedid,commentscount,flagscount,reviewed,ischecked,reportedbyme,ismonthlyanytime,isweeklyanytime,status,departmentId,scheduledonRev,reviewmandatory,weekOfMonth,submittedlate,expirytimesec,scheduletype,resolvedflagscount) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			Set<String> reportdids = new HashSet(); 
			try {
				for (int i = 0; i < ReportArrayList.length(); i++) {
					JSONObject c = ReportArrayList.optJSONObject(i);

					// The server's _id fills the id column, the same column updateReportIdnew sets
					// for synced offline rows.
					stmt.bindString(1, c.optString("_id"));// uniquekey id =
					// reportid
					stmt.bindString(2, c.optString("scheduleId"));
					stmt.bindString(3, c.optString("reportTypeId"));
					stmt.bindString(4, c.optString("slotId"));
					if( c.optJSONObject("locationId")!= null){
						
						stmt.bindString(5,c.optJSONObject("locationId").optString("_id"));
					}else{
						// A report without a location object stores the literal string "null".
						// Lookups that pass a null locationid match it, because
						// String.valueOf(null) also gives "null".
						stmt.bindString(5,"null");

					}

					stmt.bindString(6, c.optString("locationCode"));
					// Server times arrive in svtimeFormat1 and are converted to mobtimeFormat5 for
					// date matching.
					String time = c.optString("time");
					String submitteddate = Global.convertTimeFormat(time,Global.svtimeFormat1,Global.mobtimeFormat5);
					stmt.bindString(7,submitteddate);
					// The full server JSON is kept so readers can return it unchanged.
					stmt.bindString(8, c + ""); // json object of individual
					// report
					String scheduledon = c.optString("scheduledOn");
					scheduledon = Global.convertTimeFormat(scheduledon,Global.svtimeFormat1,Global.mobtimeFormat5);
					stmt.bindString(9,scheduledon);
					stmt.bindString(10, Global.getSiteIdnew()); // site id
					// insert formatted id
					
					if (!(c.optString("slotId").isEmpty()) && c.optString("slotId") != null ) {
						
						if ( c.optJSONObject("locationId")!=null ) {

							String formatted_id =  c.optString("scheduleId")
									+ c.optString("slotId")
									+  c.optJSONObject("locationId").optString("_id");
							stmt.bindString(11, formatted_id);
							reportdids.add(c.optString("scheduleId")
									+ c.optString("slotId")
									+  c.optJSONObject("locationId").optString("_id"));
						
						}else{
							String formatted_id =  c.optString("scheduleId")
									+ c.optString("slotId")
									+ "Nolocation";
							stmt.bindString(11, formatted_id);
							reportdids.add(c.optString("scheduleId")
									+ c.optString("slotId")
									+ "Nolocation");

						}

					} else {
						if ( c.optJSONObject("locationId")!=null) {
							String formatted_id =  c.optString("scheduleId")
									+  c.optJSONObject("locationId").optString("_id");
							stmt.bindString(11, formatted_id);
							reportdids.add(c.optString("scheduleId")
									+  c.optJSONObject("locationId").optString("_id"));
						}else{

							String formatted_id =  c.optString("scheduleId")
									+ "Nolocation";
							stmt.bindString(11, formatted_id);
							reportdids.add(c.optString("scheduleId") + "Nolocation");


						}


					}

					int commentsCount = c.optInt("reviewCommentsCount");
					stmt.bindLong(12, commentsCount);

					// A missing flagsCount gives "", which parseInt rejects. That aborts the
					// remaining rows of the batch.
					int flagsCount = Integer.parseInt(c.optString("flagsCount"));
					stmt.bindLong(13, flagsCount);



					stmt.bindString(14, c.optString("reviewed"));
					stmt.bindString(15, c.optString("isChecked"));
					stmt.bindString(16, c.optString("reportedByMe"));
					stmt.bindString(17, c.optString("isMonthlyAnyTime"));
					stmt.bindString(18, c.optString("isWeeklyAnyTime"));
					// Server rows are stored as online, so deleteserversubmittedreportsnew can
					// clear them without touching offline rows.
					stmt.bindString(19, "online");
					// A report without a departmentId object throws here and ends the batch.
					stmt.bindString(20, c.optJSONObject("departmentId").optString("_id"));
					String scheduledonRev = Global.convertTimeFormat(c.optString("scheduledOn"),Global.svtimeFormat1,Global.mobtimeFormat78);
					stmt.bindString(21, scheduledonRev);
					stmt.bindString(22,c.optString("toBeReviewed"));
					stmt.bindString(23,c.optString("weekOfMonth"));
					stmt.bindString(24,c.optString("submittedLate"));
					long expiryTimeMillis = 0;
					// This is always true because optString never returns null, so every row
					// queries slot details, even with "".
					if (c.optString("slotId") != null) {
						expiryTimeMillis = getSlotDetails(c.optString("slotId"));
					}
					stmt.bindLong(25, expiryTimeMillis);
					// The schedule type comes from local schedule details, not from the report
					// JSON.
					stmt.bindString(26, getscheduleDetails( c.optString("scheduleId")));
					// When resolvedFlagsCount is absent, 0 is stored.
					if (c.has("resolvedFlagsCount")){
						int flagsresolve= Integer.parseInt(c.optString("resolvedFlagsCount"));
						stmt.bindLong(27, flagsresolve);
					}else {

						String resolved = "0";
						int flagsresolve = Integer.parseInt(resolved);
						stmt.bindLong(27, flagsresolve);
					}

					stmt.execute();
					stmt.clearBindings();
				}
				Global.saveReportIds(reportdids);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			db.setTransactionSuccessful();
			db.endTransaction();

		}

		//delete server submitted reports stored in reportstable
		public String deleteserversubmittedreportsnew() {
			SQLiteDatabase db = this.getWritableDatabase();
			// Only rows confirmed by the server are removed. Offline rows waiting to be sent stay.
			String delete_items = "DELETE from reportstable where status = 'online'";
			try {
				db.execSQL(delete_items);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This returns "yes" even when the delete failed.
			return "yes";
		}

		//fetch server submitted reports
		public synchronized JSONArray getserversubmittedreportsnew(String scheduleId,
																   String reporttypeid, String slotId,String locationid,String scheduledon,boolean iswholeweekor) {
			ArrayList<HashMap<String, String>> allreports = new ArrayList<HashMap<String, String>>();
			JSONArray currentReportsList = new JSONArray();



			String getalltasksquery;
			String[] selectionArgs;

			// Whole-week lookups drop the scheduledon filter and return every matching report for
			// the slot and location.
			if (iswholeweekor) {
				getalltasksquery = "SELECT * FROM reportstable where  scheduleid=? AND reporttypeid=? AND slotid=? AND locationid=?";
				selectionArgs = new String[]{String.valueOf(scheduleId), String.valueOf(reporttypeid), String.valueOf(slotId), String.valueOf(locationid)};

			} else {
				// scheduledon is compared with stored text in mobtimeFormat5, so the caller must
				// pass that format.
				getalltasksquery = "SELECT * FROM reportstable where  scheduleid=? AND reporttypeid=? AND slotid=? AND locationid=? AND scheduledon=?";
				selectionArgs = new String[]{String.valueOf(scheduleId), String.valueOf(reporttypeid), String.valueOf(slotId), String.valueOf(locationid), String.valueOf(scheduledon)};
			}

			SQLiteDatabase db = this.getReadableDatabase();
			try {

				Cursor cursor = db.rawQuery(getalltasksquery, selectionArgs);
				// looping through all rows and adding to list
				if (cursor.moveToFirst()) {
					do {
						// Column 7 is reportobject. A row whose JSON fails to parse stops the
						// loop, and only the rows read before it are returned.
						currentReportsList.put(new JSONObject(cursor.getString(7)));

					} while (cursor.moveToNext());
				}
				cursor.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return currentReportsList;
		}

	//for getting adhoc server submitted reports
	public synchronized JSONArray getserversubmittedreportsAdhocnew(
			String scheduleId, String reporttypeid,String locationid,String scheduledon) {
		ArrayList<HashMap<String, String>> allreports = new ArrayList<HashMap<String, String>>();
		JSONArray currentReportsList = new JSONArray();



		// Adhoc reports are matched without a slot.
		String getalltasksquery = "SELECT * FROM reportstable where  scheduleid=? AND reporttypeid=? AND locationid=? AND scheduledon=?";
		String[] selectionArgs = new String[]{String.valueOf(scheduleId), String.valueOf(reporttypeid), String.valueOf(locationid), String.valueOf(scheduledon)};


		SQLiteDatabase db = this.getReadableDatabase();
		try {

			Cursor cursor = db.rawQuery(getalltasksquery, selectionArgs);
			// looping through all rows and adding to list
			if (cursor.moveToFirst()) {
				do {
					currentReportsList.put(new JSONObject(cursor.getString(7)));

				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentReportsList;
	}

			
/////////////////////server submitted reports/////////////////////////////////////////								
			
	//insert server submitted reports in bulk
	public synchronized void insertserversubmittedreports(JSONArray serversubreportsList) {
				
					SQLiteDatabase db = this.getWritableDatabase();

					db.beginTransaction();
					SQLiteStatement stmt = db
							.compileStatement("INSERT INTO serverreportssubmittedtable (uid,scheduleid,reporttypeid,slotid,locationid,locationcode,submitteddate,reportobject,scheduledon,siteid,formattedid,commentscount,flagscount,reviewed,ischecked,reportedbyme,ismonthlyanytime,isweeklyanytime) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

					try {
						for (int i = 0; i < serversubreportsList.length(); i++) {
							JSONObject c = serversubreportsList.optJSONObject(i);
							// In this table, uid holds the server report id.
							stmt.bindString(1, c.optString("_id"));// uniquekey id	= reportid
							stmt.bindString(2, c.optString("scheduleId"));
							stmt.bindString(3, c.optString("reportTypeId"));
							stmt.bindString(4, c.optString("slotId"));
							if( c.optJSONObject("locationId")!= null){
								
								stmt.bindString(5,c.optJSONObject("locationId").optString("_id"));
							}else{
								stmt.bindString(5,"null");
				
							}

							stmt.bindString(6, c.optString("locationCode"));
							String submitteddate = Global.convertTimeFormat(c.optString("time"),Global.svtimeFormat1,Global.mobtimeFormat5);
							stmt.bindString(7,submitteddate);
							stmt.bindString(8, c + ""); // json object of individual
							// report
							String scheduledon = Global.convertTimeFormat(c.optString("scheduledOn"),Global.svtimeFormat1,Global.mobtimeFormat5);
							stmt.bindString(9, scheduledon);
							stmt.bindString(10, Global.getSiteIdnew()); // site id
						
							if (!(c.optString("slotId").isEmpty()) && c.optString("slotId") != null ) {
								
								if ( c.optJSONObject("locationId")!=null ) {

									String formatted_id =  c.optString("scheduleId")
											+ c.optString("slotId")
											+  c.optJSONObject("locationId").optString("_id");
									stmt.bindString(11, formatted_id);
								
								}else{
									String formatted_id =  c.optString("scheduleId")
											+ c.optString("slotId")
											+ "Nolocation";
									stmt.bindString(11, formatted_id);
								

								}

							} else {
								if ( c.optJSONObject("locationId")!=null) {
									String formatted_id =  c.optString("scheduleId")
											+  c.optJSONObject("locationId").optString("_id");
									stmt.bindString(11, formatted_id);
								}else{

									String formatted_id =  c.optString("scheduleId")
											+ "Nolocation";
									stmt.bindString(11, formatted_id);
								

								}


							}
							
							
							// The comment count is the length of the reviews array. A report
							// without that array throws and ends the batch.
							int commentsCount = c.optJSONArray("reviews").length();
							stmt.bindLong(12, commentsCount);
							
							int flagsCount = Integer.parseInt(c.optString("flagsCount"));
							stmt.bindLong(13, flagsCount);
							
					

							stmt.bindString(14, c.optString("reviewed"));
							stmt.bindString(15, c.optString("isChecked"));
							stmt.bindString(16, c.optString("reportedByMe"));
							stmt.bindString(17, c.optString("isMonthlyAnyTime"));
							stmt.bindString(18, c.optString("isWeeklyAnyTime"));
							
							stmt.execute();
							stmt.clearBindings();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// This commits even after a caught exception, keeping the rows inserted before
					// the failure.
					db.setTransactionSuccessful();
					db.endTransaction();

				}
			

			public String deleteserversubmittedreports() {
				SQLiteDatabase db = this.getWritableDatabase();
				String delete_items = "DELETE from serverreportssubmittedtable";
				try {
					db.execSQL(delete_items);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This returns "yes" whether or not the delete succeeded.
				return "yes";
			}
		
			//for getting server submitted reports
			public synchronized JSONArray getserversubmittedreports(String scheduleId,
					String reporttypeid, String slotId,String locationid,String scheduledon,boolean iswholeweekor) {
				ArrayList<HashMap<String, String>> allreports = new ArrayList<HashMap<String, String>>();
				JSONArray currentReportsList1 = new JSONArray();
				
				String getalltasksquery;
				String[] selectionArgs;
				
				if (iswholeweekor) {
					getalltasksquery = "SELECT * FROM serverreportssubmittedtable where  scheduleid=? AND reporttypeid=? AND slotid=? AND locationid=?";
					selectionArgs = new String[]{String.valueOf(scheduleId), String.valueOf(reporttypeid), String.valueOf(slotId), String.valueOf(locationid)};

				} else {
					getalltasksquery = "SELECT * FROM serverreportssubmittedtable where  scheduleid=? AND reporttypeid=? AND slotid=? AND locationid=? AND scheduledon=?";
					selectionArgs = new String[]{String.valueOf(scheduleId), String.valueOf(reporttypeid), String.valueOf(slotId), String.valueOf(locationid), String.valueOf(scheduledon)};
				}


				SQLiteDatabase db1 = this.getReadableDatabase();
				try {

					Cursor cursor1 = db1.rawQuery(getalltasksquery, selectionArgs);
					// looping through all rows and adding to list
					if (cursor1.moveToFirst()) {
						do {
							// Column 7 holds the stored report JSON. A parse failure ends the loop
							// early.
							currentReportsList1.put(new JSONObject(cursor1.getString(7)));

						} while (cursor1.moveToNext());
					}
					cursor1.close();

				} catch (Exception e) {
					e.printStackTrace();
				}
				return currentReportsList1;
			}

}
