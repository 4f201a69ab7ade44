package com.velranex.trackd.Support;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import com.velranex.trackd.Documents.filesmodel;
import com.velranex.trackd.Documents.sectionsmodel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

	/**
	 * 
	 * Db helper class
	 *
	 */
	public class TrakdDB extends SQLiteOpenHelper{

		/**
		 * Get submitted reports from db
		 * @param scheduleid
		 * @param reporttypeid
		 * @param locationid
		 * @param datesel
		 * @return
		 */
		public synchronized JSONArray getserversubmittedreportsAdhoc(String scheduleid,String reporttypeid,String locationid,String datesel) {
			ArrayList<HashMap<String, String>> wordList;
			wordList=new ArrayList<HashMap<String, String>>();
			JSONArray reportarray=new JSONArray();
			String selectQuery = "SELECT * FROM serverreportssubmittedtable where " +" scheduleid=? AND reporttypeid=? " +
			"AND locationid=? AND scheduledon=?" ;

			SQLiteDatabase database = this.getReadableDatabase();
			JSONObject obj=new JSONObject();
			try {
			Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(scheduleid), String.valueOf(reporttypeid),
					String.valueOf(locationid), String.valueOf(datesel)});
			if (cursor.moveToFirst()) 
			{		
			do 
			{
				obj=new JSONObject(cursor.getString(7));
				reportarray.put(obj);
			} 
			while (cursor.moveToNext());	
			}
			cursor.close();
			}
			catch (Exception e) {
			e.printStackTrace();
			}
			return reportarray;
		
			
		}
		
		
		
		

		/**
		 * Insert all sections in db
		 * @param sections
		 */
		public synchronized void insertAllSections(JSONArray sections) {
			SQLiteDatabase database = this.getWritableDatabase();
			
			long id = System.currentTimeMillis()%1000;
			database.beginTransaction();
			SQLiteStatement stmt = database.compileStatement("INSERT INTO sections (id,name,createddate,datems) VALUES (?,?,?,?)");
			try
			{
			for (int i = 0; i < sections.length(); i++) 
			{
				JSONObject object=sections.optJSONObject(i);
				stmt.bindString(1, object.optString("_id"));
				stmt.bindString(2, object.optString("name"));
				stmt.bindString(3, getformatted(object.optString("createdOn")));
				stmt.bindString(4, getSchCreatedDate(object.optString("createdOn"))+"");
				stmt.execute();
				
				stmt.clearBindings();
			}
			}
			catch (Exception e) 
			{
			e.printStackTrace();	
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		}
		/**
		 * insert all files
		 * @param files
		 */
		public synchronized void insertAllfiles(JSONArray files) {
			SQLiteDatabase database = this.getWritableDatabase();
			
			long id = System.currentTimeMillis()%1000;
			database.beginTransaction();
			SQLiteStatement stmt = database.compileStatement("INSERT INTO files (id,sectionid,file,createdon,lastupdated) VALUES (?,?,?,?,?)");
			try
			{
			for (int i = 0; i < files.length(); i++) 
			{
				JSONObject object=files.optJSONObject(i);
				stmt.bindString(1, object.optString("_id"));
				stmt.bindString(2, object.optString("sectionId"));
				stmt.bindString(3, object+"");
				stmt.bindString(4, getSchCreatedDate(object.optString("createdOn"))+"");
				stmt.bindString(5, getSchCreatedDate(object.optJSONObject("currentVersion").optString("uploadedOn"))+"");
				stmt.execute();
				stmt.clearBindings();
			}
			}
			catch (Exception e) 
			{
			e.printStackTrace();	
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		}
		/**
		 * 
		 * @param file
		 */
		public void updateDocFile(JSONObject file) {
			SQLiteDatabase database = this.getWritableDatabase();
			String selectQuery = "update files SET file=? WHERE id=?";
			try {
			database.execSQL(selectQuery, new Object[]{file+"", file.optString("id")});
			} catch (Exception e) {
			e.printStackTrace();
			}
		}
		
		/***
		* insert updated files to db
		* @param files
		* @param sectionid
		*/
		public synchronized void updateFiles(JSONArray files,String sectionid) {
			SQLiteDatabase database = this.getWritableDatabase();
			
			long id = System.currentTimeMillis()%1000;
			database.beginTransaction();
			SQLiteStatement stmt = database.compileStatement("INSERT INTO files (id,sectionid,file,createdon,lastupdated) VALUES (?,?,?,?,?)");
			try
			{
			for (int i = 0; i < files.length(); i++) 
			{
				JSONObject object=files.optJSONObject(i);
				if(sectionid.equals(object.optString("sectionId")))
				{
				stmt.bindString(1, object.optString("_id"));
				stmt.bindString(2, object.optString("sectionId"));
				stmt.bindString(3, object+"");
				stmt.bindString(4, getSchCreatedDate(object.optString("createdOn"))+"");
				stmt.bindString(5, getSchCreatedDate(object.optJSONObject("currentVersion").optString("uploadedOn"))+"");
				stmt.execute();
				stmt.clearBindings();
				}
			}
			}
			catch (Exception e) 
			{
			e.printStackTrace();	
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		}

		
		/***
		* get files of a section
		* @param sectionId
		* @return
		*/
		public synchronized ArrayList<filesmodel> getfiles(String sectionId) {
			ArrayList<filesmodel> wordList;
			wordList=new ArrayList<filesmodel>();
			String selectQuery = "SELECT * FROM files where sectionid =?";
			
			SQLiteDatabase database = this.getReadableDatabase();
			try 
			{
			Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(sectionId)});
			if (cursor.moveToFirst()) 
			{		
			do 
			{
				filesmodel filesmodelobj=new filesmodel();
				JSONObject fileobj=new JSONObject(cursor.getString(2));
				
				filesmodelobj.setFileid(cursor.getString(0));
				filesmodelobj.setCreateddate(getformatted(fileobj.optString("createdOn")));
				filesmodelobj.setFilename(fileobj.optJSONObject("currentVersion").optString("title"));
				filesmodelobj.setMaindoc((fileobj.optJSONObject("currentVersion").optString("fileLink")));
				filesmodelobj.setSuppdocs(fileobj.optJSONObject("currentVersion").optJSONArray("attachments"));
				filesmodelobj.setVersionnumber(fileobj.optJSONObject("currentVersion").optString("version"));
				filesmodelobj.setLastupdated(getformatted(fileobj.optJSONObject("currentVersion").optString("uploadedOn")));
				filesmodelobj.setVersionid(fileobj.optJSONObject("currentVersion").optString("id"));
				filesmodelobj.setViewedBy(fileobj.optJSONObject("currentVersion").optJSONArray("viewedBy"));
				filesmodelobj.setDownloadEnabled(fileobj.optBoolean("downloadEnabled"));
				//Quiz
				if(fileobj.optString("quizReportTypeId")!=null && ! fileobj.optString("quizReportTypeId").equals(""))
					filesmodelobj.setQuizReportTypeId(fileobj.optString("quizReportTypeId"));
				
				if(fileobj.optString("quizDuration")!=null && ! fileobj.optString("quizDuration").equals(""))
					filesmodelobj.setQuizDuration(fileobj.optString("quizDuration"));
				
				if(fileobj.optString("quizScheduleId")!=null && ! fileobj.optString("quizScheduleId").equals(""))
					filesmodelobj.setQuizScheduleId(fileobj.optString("quizScheduleId"));
				if(fileobj.optString("quizDepartmentId")!=null && ! fileobj.optString("quizDepartmentId").equals(""))
					filesmodelobj.setQuizDepartmentId(fileobj.optString("quizDepartmentId"));
				if(fileobj.optString("quizNoOfAttempts")!=null && ! fileobj.optString("quizNoOfAttempts").equals(""))
					filesmodelobj.setQuizTotalAttemptsAvailabel(fileobj.optString("quizNoOfAttempts"));
				if(fileobj.optString("expiryTime")!=null)
					filesmodelobj.setQuizExpiryTime(fileobj.optString("expiryTime"));
				filesmodelobj.setQuizCreatedOn(fileobj.optString("createdOn"));
				filesmodelobj.setQuizTotalTimesAttempted(getTotalTimesQuizAttempted(fileobj.optJSONArray("attempts"),fileobj.optJSONObject("currentVersion").optString("_id")));
				// set file's departments
				filesmodelobj.setDocumentDeptIds(fileobj.optJSONArray("departments").toString());					
				wordList.add(filesmodelobj);
			} 
			while (cursor.moveToNext());
			}
			cursor.close();
			}
			catch (Exception e) 
			{
			e.printStackTrace();
			}
			return wordList;
		}
		/***
		* get all files with their section names
		* @return
		*/
		public synchronized ArrayList<filesmodel> getFiles() {
			ArrayList<filesmodel> wordList;
			wordList=new ArrayList<filesmodel>();
			String selectQuery = "SELECT f.id,f.file,s.name FROM files f,sections s where f.sectionid=s.id  ";
			
			SQLiteDatabase database = this.getReadableDatabase();
			try 
			{
			Cursor cursor = database.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) 
			{		
			do 
			{
				filesmodel filesmodelobj=new filesmodel();
				JSONObject fileobj=new JSONObject(cursor.getString(1));
				filesmodelobj.setFileid(cursor.getString(0));
				filesmodelobj.setFilename(fileobj.optJSONObject("currentVersion").optString("title"));
				filesmodelobj.setMaindoc((fileobj.optJSONObject("currentVersion").optString("fileLink")));
				filesmodelobj.setSuppdocs(fileobj.optJSONObject("currentVersion").optJSONArray("attachments"));
				filesmodelobj.setVersionnumber(fileobj.optJSONObject("currentVersion").optString("version"));
				filesmodelobj.setLastupdated(getformatted(fileobj.optJSONObject("currentVersion").optString("uploadedOn")));
				filesmodelobj.setViewedBy(fileobj.optJSONObject("currentVersion").optJSONArray("viewedBy"));
				filesmodelobj.setSectionName(cursor.getString(2));
				filesmodelobj.setVersionid(fileobj.optJSONObject("currentVersion").optString("id"));
				filesmodelobj.setDownloadEnabled(fileobj.optBoolean("downloadEnabled"));
				//Quiz
				if(fileobj.optString("quizReportTypeId")!=null && ! fileobj.optString("quizReportTypeId").equals(""))
					filesmodelobj.setQuizReportTypeId(fileobj.optString("quizReportTypeId"));
				
				if(fileobj.optString("quizDuration")!=null && ! fileobj.optString("quizDuration").equals(""))
					filesmodelobj.setQuizDuration(fileobj.optString("quizDuration"));
				
				if(fileobj.optString("quizScheduleId")!=null && ! fileobj.optString("quizScheduleId").equals(""))
					filesmodelobj.setQuizScheduleId(fileobj.optString("quizScheduleId"));
				if(fileobj.optString("quizDepartmentId")!=null && ! fileobj.optString("quizDepartmentId").equals(""))
					filesmodelobj.setQuizDepartmentId(fileobj.optString("quizDepartmentId"));
				if(fileobj.optString("quizNoOfAttempts")!=null && ! fileobj.optString("quizNoOfAttempts").equals(""))
					filesmodelobj.setQuizTotalAttemptsAvailabel(fileobj.optString("quizNoOfAttempts"));
				if(fileobj.optString("expiryTime")!=null)
					filesmodelobj.setQuizExpiryTime(fileobj.optString("expiryTime"));
				filesmodelobj.setQuizCreatedOn(fileobj.optString("createdOn"));
				filesmodelobj.setQuizTotalTimesAttempted(getTotalTimesQuizAttempted(fileobj.optJSONArray("attempts"),fileobj.optJSONObject("currentVersion").optString("_id")));
				// set file's departments
				filesmodelobj.setDocumentDeptIds(fileobj.optJSONArray("departments").toString());	
				wordList.add(filesmodelobj);
				
			} 
			while (cursor.moveToNext());
			}
			cursor.close();
			}
			catch (Exception e) 
			{
			e.printStackTrace();
			}
			return wordList;
		}
		
		/**
		 * Get number of times the quiz has been attempted by the current user
		 * @param attemptsArr
		 * @param versionId
		 * @return no.of attempts
		 */
		String getTotalTimesQuizAttempted(final JSONArray attemptsArr, final String versionId){
			int totalAttempts = 0;
			try{
				if( attemptsArr != null && attemptsArr.length() > 0 && versionId!= null && ! versionId.equals("") ){
						for( int i=0; i<attemptsArr.length(); i++ ){
							if( attemptsArr.optJSONObject(i).optString("userId").equals(Global.loginPref.getString("userid", ""))
								&& attemptsArr.optJSONObject(i).optString("versionId").equals(versionId)){
								totalAttempts++;
							}
						}
				}
			}
			catch( final Exception exc){
				exc.printStackTrace();
			}
			
			return totalAttempts + "";
		}
		
		
		/**
		 * get sections array from db
		 * @return
		 */
		public synchronized ArrayList<sectionsmodel> getSsections() {
			ArrayList<sectionsmodel> wordList;
			wordList=new ArrayList<sectionsmodel>();
			String selectQuery = "SELECT sections.*,COUNT(files.sectionid) as filescount FROM sections LEFT JOIN files on files.sectionid=sections.id GROUP BY sections.id";
			
			SQLiteDatabase database = this.getReadableDatabase();
			try 
			{
			Cursor cursor = database.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) 
			{		
			do 
			{
				sectionsmodel sectionmodelobj=new sectionsmodel();
				sectionmodelobj.setId(cursor.getString(0));
				sectionmodelobj.setSectionname(cursor.getString(1));
				sectionmodelobj.setCreateddate(cursor.getString(2));
				sectionmodelobj.setCount(cursor.getString(4));
				
				
				wordList.add(sectionmodelobj);
			} 
			while (cursor.moveToNext());
			}
			cursor.close();
			}
			catch (Exception e) 
			{
			e.printStackTrace();
			}
			return wordList;
		}
		/**
		 * delete sections
		 * @return
		 */
		public String deleteSections() {
			SQLiteDatabase database = this.getWritableDatabase();
			try {
			database.execSQL("DELETE from sections");
			} catch (Exception e) {
			e.printStackTrace();
			}
			return "yes";
		}
		/**
		 * delete files
		 * @return
		 */
		public String deletefiles() {
			SQLiteDatabase database = this.getWritableDatabase();
			try {
			database.execSQL("DELETE from files");
			} catch (Exception e) {
			e.printStackTrace();
			}
			return "yes";
		}
		
		/**
		 * Insert all site groups in db
		 * @param sitegroups
		 */
		public synchronized void insertAllSitegroups(JSONArray sitegroups) {
			SQLiteDatabase database = this.getWritableDatabase();
			
			long id = System.currentTimeMillis()%1000;
			database.beginTransaction();
			SQLiteStatement stmt = database.compileStatement("INSERT INTO sitegroups (id,name,sitelist,position) VALUES (?,?,?,?)");
			try
			{
			for (int i = 0; i < sitegroups.length(); i++) 
			{
				JSONObject object=sitegroups.optJSONObject(i);
				stmt.bindString(1, object.optString("_id"));
				stmt.bindString(2, object.optString("name"));
				stmt.bindString(3, object.optJSONArray("sites")+"");
				stmt.bindString(4, object.optInt("position")	+"");		
				stmt.execute();
				stmt.clearBindings();
			}
			}
			catch (Exception e) 
			{
			e.printStackTrace();	
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		}
		public synchronized ArrayList<HashMap<String, String>> getSiteGroupsfilter(String querycompleter) {
			ArrayList<HashMap<String, String>> wordList;
			wordList=new ArrayList<HashMap<String, String>>();
			String selectQuery = "SELECT * FROM sitegroups where "+querycompleter;
			
			SQLiteDatabase database = this.getReadableDatabase();
			try 
			{
			Cursor cursor = database.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) 
			{		
			do 
			{
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", cursor.getString(0));
				map.put("name", cursor.getString(1));
				map.put("issitegroup", "true");
				map.put("sitelist",cursor.getString(2));
				

				wordList.add(map);
			} 
			while (cursor.moveToNext());
			}
			cursor.close();
			}
			catch (Exception e) 
			{
			e.printStackTrace();
			}
			return wordList;
		}
		/***
		* get all site groups available
		* @return
		*/
		public synchronized ArrayList<HashMap<String, String>> getSiteGroups() {
			ArrayList<HashMap<String, String>> wordList;
			wordList=new ArrayList<HashMap<String, String>>();
			String selectQuery = "SELECT * FROM sitegroups order by position ASC";
			
			SQLiteDatabase database = this.getReadableDatabase();
			 
			try 
			{
			Cursor cursor = database.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) 
			{		
			do 
			{
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", cursor.getString(0));
				map.put("name", cursor.getString(1));
				map.put("issitegroup", "true");
				map.put("sitelist",cursor.getString(2));
				wordList.add(map);
			} 
			while (cursor.moveToNext());
			}
			cursor.close();
			}
			catch (Exception e) 
			{
			e.printStackTrace();
			}
			return wordList;
		}
		/**
		 * delete site groups
		 * @return
		 */
		public String deleteSiteGroups() {
			SQLiteDatabase database = this.getWritableDatabase();
			try {
			database.execSQL("DELETE from sitegroups");
			} catch (Exception e) {
			e.printStackTrace();
			}
			return "yes";
		}
		/** *  delete wordoptions table  */
		public String deleteWordOptions() {
			SQLiteDatabase database = this.getWritableDatabase();
			try {
			database.execSQL("DELETE from wordOptions");
			} catch (Exception e) {
			e.printStackTrace();
			}
			return "yes";
		}
		
		
		/** *  insert all word options into db */
		public synchronized void insertAllWordOptions(JSONObject wordOptionsObj) {
			SQLiteDatabase database = this.getWritableDatabase();
			
			long id = System.currentTimeMillis()%1000;
			database.beginTransaction();
			SQLiteStatement stmt = database.compileStatement("INSERT INTO wordOptions (key,value,lang) VALUES (?,?,?)");
			if(wordOptionsObj != null){
				String key="";
				String value="";
	    		Iterator<String> langsItr = wordOptionsObj.keys();
	    		try
				{
				while( langsItr.hasNext() ){
					key = langsItr.next();
						value = wordOptionsObj.optString(key);
						stmt.bindString(1, key);
						stmt.bindString(2, value);
						stmt.bindString(3, "en");
						stmt.execute();
						stmt.clearBindings();
	    		}
				}
				catch (Exception e) 
				{
				e.printStackTrace();	
				}
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		}
		
		public synchronized  String getWordOption(final String key, final String lang) {
			String wordOp="";
			String selectQuery = "SELECT * FROM wordOptions WHERE key =? and lang=?";
			SQLiteDatabase database = this.getReadableDatabase();
			try 
			{
			Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(key), String.valueOf(lang)});
			if (cursor.moveToFirst()) 
			{		
				do 
				{
					wordOp = cursor.getString(1);
				}while (cursor.moveToNext());
			}
			cursor.close();
			}
			catch (Exception e) 
			{
			e.printStackTrace();
			}
			
			return wordOp;
		}
		/***
		* insert messages in database
		* @param queryValues
		*/
		public synchronized void insertMessageNotify(HashMap<String, String> queryValues) {
			SQLiteDatabase database = this.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("messageid", queryValues.get("messageid"));
			values.put("msg", queryValues.get("msg"));
			try {
			database.insert("messageNotify", null, values);
			} catch (Exception e) {
			e.printStackTrace();
			}
			
			
		}
		/**
		* delete message using message id
		* @param messageid
		*/
		public String deleteMessaageNotify(String messageid) {
			SQLiteDatabase database = this.getWritableDatabase();
			String selectQuery = "DELETE from messageNotify WHERE messageid=?";
			try {
			database.execSQL(selectQuery, new Object[]{String.valueOf(messageid)});
			} catch (Exception e) {
			e.printStackTrace();
			}
			return "yes";
		}
		/**
		 * delete largemedia table
		 * @return
		 */
		public String deleteLargeMedia() {
			SQLiteDatabase database = this.getWritableDatabase();
			try {
			database.execSQL("DELETE from largemedia");
			} catch (Exception e) {
			e.printStackTrace();
			}
			return "yes";
		}
		
		

		/***
		* get messages by id
		* @param messageid
		* @return
		*/
		public synchronized ArrayList<HashMap<String, String>> getMessageNotifyById(String messageid) {
			
			String selectQuery = "SELECT * FROM messageNotify WHERE messageid =?";
			
			SQLiteDatabase database = this.getReadableDatabase();
			ArrayList<HashMap<String, String>> wordList;
			wordList=new ArrayList<HashMap<String, String>>();
			try 
			{
			Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(messageid)});
			if (cursor.moveToFirst()) 
			{		
			do 
			{
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("msg", cursor.getString(1));
				wordList.add(map);
			} 
			while (cursor.moveToNext());
			}
			cursor.close();
			}
			catch (Exception e) 
			{
			e.printStackTrace();
			}
			return wordList;
		}
		
		/***
		* get comments of a user on a message
		* @param messageid
		* @param userid
		* @return
		*/
		public synchronized ArrayList<HashMap<String, String>> getCommentUserById(String messageid,String userid) {
			
			String selectQuery = "SELECT response_id,siteId,userid,commenttime,response FROM responses where messageid =? and userid=? and TYPE='comments' ORDER BY commenttime ASC";
			
			
			SQLiteDatabase database = this.getReadableDatabase();
			ArrayList<HashMap<String, String>> wordList;
			wordList=new ArrayList<HashMap<String, String>>();
			try 
			{
			Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(messageid), String.valueOf(userid)});
			if (cursor.moveToFirst()) 
			{		
			do 
			{
				
				HashMap<String, String> map = new HashMap<String, String>();
				
				map.put("responseid", cursor.getString(0));
				map.put("siteId", cursor.getString(1));
				map.put("userId", cursor.getString(2));
				map.put("commenttime", cursor.getString(3));
				map.put("response", cursor.getString(4));
				wordList.add(map);
			} 
			while (cursor.moveToNext());
			}
			cursor.close();
			}
			catch (Exception e) 
			{
			e.printStackTrace();
			}
			return wordList;
		}
		public synchronized ArrayList<HashMap<String, String>> getAnswersList(String messageid) {
			
			String selectQuery = "SELECT response_id,siteId,userid,commenttime,response,time FROM responses where messageid =? and TYPE='answer' ORDER BY siteId ASC";
			
			
			SQLiteDatabase database = this.getReadableDatabase();
			ArrayList<HashMap<String, String>> wordList;
			wordList=new ArrayList<HashMap<String, String>>();
			try 
			{
			Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(messageid)});
			if (cursor.moveToFirst()) 
			{		
			do 
			{
				
				HashMap<String, String> map = new HashMap<String, String>();
				
				map.put("responseid", cursor.getString(0));
				map.put("siteId", cursor.getString(1));
				map.put("userId", cursor.getString(2));
				map.put("commenttime", cursor.getString(3));
				map.put("response", cursor.getString(4));
				map.put("time", cursor.getString(5));
				wordList.add(map);
			} 
			while (cursor.moveToNext());
			}
			cursor.close();
			}
			catch (Exception e) 
			{
			e.printStackTrace();
			}
			return wordList;
		}
		
	}
