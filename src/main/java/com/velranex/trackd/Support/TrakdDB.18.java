package com.velranex.trackd.Support;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backs the messages and messagesUsers tables. Status flags are stored as the strings "true" and
 * "false", not as integers.
 */
public class TrakdDB extends SQLiteOpenHelper {

	/*MESSAGES USERS TABLE*/
	public synchronized void insertAllMessageUsers(JSONArray msgArry){
		Log.i("messageUsers", "insertAllMessageUsers");
		

		SQLiteDatabase db = this.getWritableDatabase();
		
		 db.beginTransaction();
       // The statement is compiled once and reused for every row. clearBindings after each execute
       // resets all seven parameters to NULL, so no value carries over to the next user.
       SQLiteStatement stmt = db.compileStatement("INSERT INTO messagesUsers (id,messageid,userid,answered,read,delivered,time) VALUES (?,?,?,?,?,?,?)");
       try{

		for(int k=0;k<msgArry.length();k++)
		{

			JSONObject msgObj = msgArry.optJSONObject(k);

			JSONArray usersArry = msgObj.optJSONArray("users");
			// Messages without a users array, or with an empty one, add no rows.
			if(usersArry!=null&&usersArry.length()>0){
				for(int i=0;i<usersArry.length();i++)
				{
					JSONObject userObj = usersArry.getJSONObject(i);


					// Server-sourced rows leave id empty and key on the server _id in messageid.
					// This is the opposite of the offline insert.
					stmt.bindString(1,"");
					stmt.bindString(2,msgObj.optString("_id"));
					stmt.bindString(3, userObj.optString("_id"));

					// matches("true") is a whole-string match, so only the exact text true counts.
					// Column 7 is bound by each true branch in turn, so a later bind replaces the
					// earlier time. If no status is true, column 7 stays NULL after the previous
					// clearBindings. A user object missing delivered, read or answered throws a
					// NullPointerException.
					if(userObj.optJSONObject("delivered").optString("status").matches("true"))
					{
						stmt.bindString(6, userObj.optJSONObject("delivered").optString("status"));
						stmt.bindString(7, userObj.optJSONObject("delivered").optString("time"));

					}else
					{
						stmt.bindString(6, userObj.optJSONObject("delivered").optString("status"));

					}
					if(userObj.optJSONObject("read").optString("status").matches("true"))
					{
						stmt.bindString(5, userObj.optJSONObject("read").optString("status"));
						stmt.bindString(7, userObj.optJSONObject("read").optString("time"));
						
					}else{
						stmt.bindString(5, userObj.optJSONObject("read").optString("status"));

					}
					if(userObj.optJSONObject("answered").optString("status").matches("true"))
					{
						stmt.bindString(4, userObj.optJSONObject("answered").optString("status"));
						stmt.bindString(7, userObj.optJSONObject("read").optString("time"));

					}else
					{
						stmt.bindString(4, userObj.optJSONObject("answered").optString("status"));

					}
					
					stmt.execute();
	                 stmt.clearBindings();
				}
			}
		}
		
		 // Reached only if every row inserted. Any exception skips it, and endTransaction then
		 // rolls back the whole batch, not just the bad row.
		 db.setTransactionSuccessful();
		   }
       catch(Exception e)
       {
		   e.printStackTrace();
       }
       
       long finished = System.currentTimeMillis();
    
       db.endTransaction();
	}


	/**
	 * msgArry holds plain user ids, not objects. Every user starts with all three statuses "false"
	 * and an empty time.
	 */
	public synchronized void insertMessageUsersSingleMessageOffline(JSONArray msgArry, String msgUid){
		Log.i("messageUsers", "insertMessageUsersSingleMessageOffline");

		SQLiteDatabase db = this.getWritableDatabase();
		 long started = System.currentTimeMillis() % 1000;
	       db.beginTransaction();
	       SQLiteStatement stmt = db.compileStatement("INSERT INTO messagesUsers (id,messageid,userid,answered,read,delivered,time) VALUES (?,?,?,?,?,?,?)");
	       try{
	      
		Log.e("usrrs ", ""+msgArry.length());
		for(int i=0; i<msgArry.length(); i++){
			String userid = msgArry.opt(i).toString();

			// the local message uid goes into the id column, the server message id stays empty
			stmt.bindString(1,msgUid);
			stmt.bindString(2,"");
			stmt.bindString(3, userid);
			stmt.bindString(4, "false");
			stmt.bindString(5, "false");
			stmt.bindString(6,"false");
			stmt.bindString(7,"");
			stmt.execute();
	           stmt.clearBindings();
		}
		db.setTransactionSuccessful();
	       }
	       catch(Exception e)
	       {
	    	   e.printStackTrace();
	       }
	       long finished = System.currentTimeMillis() % 1000;
	      
	       db.endTransaction();
	}

	public synchronized void insertMessageUsersSingleMessage(JSONArray msgArry, String msgUid){
		Log.i("messageUsers", "insertMessageUsersSingleMessage");

		SQLiteDatabase db = this.getWritableDatabase();
		 long started = System.currentTimeMillis() % 1000;
	       db.beginTransaction();
	       SQLiteStatement stmt = db.compileStatement("INSERT INTO messagesUsers (id,messageid,userid,answered,read,delivered,time) VALUES (?,?,?,?,?,?,?)");
	       try{
	      
		for(int i=0;i<msgArry.length();i++)
		{
			JSONObject userObj = msgArry.optJSONObject(i);
			
			stmt.bindString(3, userObj.optString("_id"));
			stmt.bindString(1,"");
			// Here msgUid is written to messageid, not to id as in the offline insert.
			stmt.bindString(2,msgUid);
			
			if(userObj.optJSONObject("answered").optString("status").matches("true"))
			{
				stmt.bindString(4, userObj.optJSONObject("answered").optString("status"));
				stmt.bindString(7, userObj.optJSONObject("read").optString("time"));

			}else
			{
				stmt.bindString(4, userObj.optJSONObject("answered").optString("status"));

			}
			if(userObj.optJSONObject("delivered").optString("status").matches("true"))
			{
				stmt.bindString(6, userObj.optJSONObject("delivered").optString("status"));
				stmt.bindString(7, userObj.optJSONObject("delivered").optString("time"));

			}else
			{
				stmt.bindString(6, userObj.optJSONObject("delivered").optString("status"));

			}
			if(userObj.optJSONObject("read").optString("status").matches("true"))
			{
				stmt.bindString(5, userObj.optJSONObject("read").optString("status"));
				stmt.bindString(7, userObj.optJSONObject("read").optString("time"));
				
			}else{
				stmt.bindString(5, userObj.optJSONObject("read").optString("status"));

			}
			
			stmt.execute();
	           stmt.clearBindings();
		}
		db.setTransactionSuccessful();
	       }
	       catch(Exception e)
	       {
	    	   e.printStackTrace();
	       }
	       long finished = System.currentTimeMillis() % 1000;
	       db.endTransaction();
	}


	/*adding users to messages*/
	public synchronized void insertMessageUsers(HashMap<String, String> users){
		Log.i("messageUsers", "insertMessageUsers");
		
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", users.get("id"));
		values.put("messageid", users.get("messageid"));
		values.put("userid", users.get("userid"));
		values.put("answered", users.get("answered"));
		values.put("read", users.get("read"));
		values.put("delivered", users.get("delivered"));
		values.put("time", users.get("time"));

		try{
		db.insert("messagesUsers", null, values);
		}catch(Exception e){
			e.printStackTrace();
		}

		
	}
	/**
	 * All CRUD(Create, Read, Update, Delete) Operations
	 */

	public String updateUsersStats(String msgid, String Uid, String ans, String read, String delviry){
		SQLiteDatabase db = this.getWritableDatabase();
		String SELECT_QUERY= "update messagesUsers SET answered=?,read=?,delivered=?" +
				" WHERE messageid=? AND userid=?";
		try{
		db.execSQL(SELECT_QUERY, new Object[]{String.valueOf(ans), String.valueOf(read), String.valueOf(delviry),
				String.valueOf(msgid), String.valueOf(Uid)});
		}catch(Exception e){
			e.printStackTrace();
		}

		return "yes";
	}

	/**
	 * Upsert keyed on (messageid, userid). It updates if a row exists and inserts otherwise. The
	 * inserted row always gets delivered "true" and answered/read "false", whatever delviry holds,
	 * and leaves id unset.
	 */
	public String updateDelivered(String msgid, String Uid, String delviry,String sync, String time){
		String SELECT_QUERY= "SELECT * FROM messagesUsers where messageid =? AND userid=?";
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteDatabase db1 = this.getWritableDatabase();
		try{
			Cursor cursor = 	db.rawQuery(SELECT_QUERY, new String[]{String.valueOf(msgid), String.valueOf(Uid)});
			if(cursor.moveToFirst()){
				String UPDATELUERY= "update messagesUsers SET sync=?,delivered=?,time=?" +
						" WHERE messageid=? AND userid=?";
				try{
					db1.execSQL(UPDATELUERY, new Object[]{String.valueOf(sync), String.valueOf(delviry), String.valueOf(time),
							String.valueOf(msgid), String.valueOf(Uid)});
				}catch(Exception e){
					e.printStackTrace();
				}

			}else{
				ContentValues values = new ContentValues();
				values.put("messageid", msgid);
				values.put("userid", Uid);
				values.put("answered", "false");
				values.put("read", "false");
				values.put("delivered","true");
				values.put("time", time);
				values.put("sync", sync);
				try{
					db.insert("messagesUsers", null, values);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return "yes";
	}


	public String updateMsgSyncStatus(String msgid, String Uid, String synctatus){
		SQLiteDatabase db = this.getWritableDatabase();
		String UPDATELUERY= "update messagesUsers SET sync=?" +
				" WHERE messageid=? AND userid=?";

		try{
			db.execSQL(UPDATELUERY, new Object[]{String.valueOf(synctatus), String.valueOf(msgid), String.valueOf(Uid)});
		}catch(Exception e){
			e.printStackTrace();
		}
		return "yes";
	}

	/**
	 * Same upsert as updateDelivered. The inserted row gets both read and delivered "true".
	 */
	public String updateRead(String msgid, String Uid, String read, String sync, String time){
		SQLiteDatabase db = this.getWritableDatabase();
			String SELECT_QUERY= "SELECT * FROM messagesUsers where messageid =? AND userid=?";

			SQLiteDatabase db1 = this.getReadableDatabase();

		try{
			Cursor cursor = 	db1.rawQuery(SELECT_QUERY, new String[]{String.valueOf(msgid), String.valueOf(Uid)});
			if(cursor.moveToFirst()){

				String UPDATELUERY= "update messagesUsers SET sync=?,read=?,time=?" +
						" WHERE messageid=? AND userid=?";
				try{
					db.execSQL(UPDATELUERY, new Object[]{String.valueOf(sync), String.valueOf(read), String.valueOf(time),
							String.valueOf(msgid), String.valueOf(Uid)});
				}catch(Exception e){
					e.printStackTrace();
				}

			}else{
				ContentValues values = new ContentValues();
				values.put("messageid", msgid);
				values.put("userid", Uid);
				values.put("answered", "false");
				values.put("read", "true");
				values.put("delivered","true");
				values.put("time", time);
				values.put("sync", sync);
				try{
					db1.insert("messagesUsers", null, values);
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return "yes";
	}


	public String deleteMsgusers(String msgid, String usrid){
		SQLiteDatabase db = this.getWritableDatabase();
		String DELETE_QUERY= "DELETE from messagesUsers WHERE messageid=? AND userid=?";
		try{
		db.execSQL(DELETE_QUERY, new Object[]{String.valueOf(msgid), String.valueOf(usrid)});
		}catch(Exception e){
			e.printStackTrace();
		}
		return "yes";
	}


	/**
	 * Columns are read by position, which assumes the table order id, messageid, userid, answered,
	 * read, delivered, time. If several rows match, later rows overwrite the same map. If none
	 * match, the map is empty.
	 */
	public synchronized HashMap<String, String>  getAnsweredUser(String msgid, String uuid){
		String SELECT_QUERY= "SELECT * FROM messagesUsers WHERE messageid =? AND userid =?";
		SQLiteDatabase db = this.getReadableDatabase();
		HashMap<String, String> receiveAns= new HashMap<String, String>();
		try{
			Cursor cursor = 	db.rawQuery(SELECT_QUERY, new String[]{String.valueOf(msgid), String.valueOf(uuid)});
			if(cursor.moveToFirst()){
				do{	
					receiveAns.put("messageid", 	cursor.getString(1));
					receiveAns.put("userid", 		cursor.getString(2));
					receiveAns.put("answered", 		cursor.getString(3));
					receiveAns.put("read", 			cursor.getString(4));
					receiveAns.put("delivered", 	cursor.getString(5));
				}while(cursor.moveToNext());
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}

		return receiveAns;

	}

	/**
	 * Only rows whose answered column is exactly the text 'true' are returned.
	 */
	public synchronized ArrayList<HashMap<String,String>> getAnswered(String msgid){
		String SELECT_QUERY= "SELECT * FROM messagesUsers WHERE messageid =? AND answered ='true'";
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<HashMap<String, String>> receiveAns= new ArrayList<HashMap<String, String>>();
		try{
			Cursor cursor = 	db.rawQuery(SELECT_QUERY, new String[]{String.valueOf(msgid)});
			if(cursor.moveToFirst()){
				do{
					HashMap<String, String> userdata = new HashMap<String, String>();
					userdata.put("messageid", 	cursor.getString(1));
					userdata.put("userid", 		cursor.getString(2));
					userdata.put("answered", 	cursor.getString(3));
					userdata.put("read", 		cursor.getString(4));
					userdata.put("delivered", 	cursor.getString(5));
					userdata.put("time", 		cursor.getString(6));
					receiveAns.add(userdata);
				}while(cursor.moveToNext());
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}

		return receiveAns;
	}


	public synchronized ArrayList<HashMap<String, String>> getAllMessageUsers(String msgId){
		String SELECT_QUERY= "SELECT * FROM messagesUsers where messageid =?";
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<HashMap<String, String>> usersAll= new ArrayList<HashMap<String, String>>();

		try{
		Cursor cursor = db.rawQuery(SELECT_QUERY, new String[]{String.valueOf(msgId)});
		if(cursor.moveToFirst()){
			do{
				HashMap<String, String> userdata = new HashMap<String, String>();
				userdata.put("messageid", 	cursor.getString(1));
				userdata.put("userid", 		cursor.getString(2));
				userdata.put("answered", 	cursor.getString(3));
				userdata.put("read", 		cursor.getString(4));
				userdata.put("delivered", 	cursor.getString(5));
				userdata.put("time", 		cursor.getString(6));
				usersAll.add(userdata);
			}while(cursor.moveToNext());
		}
		cursor.close();
		} catch (Exception e) {
		e.printStackTrace();
	}
		return usersAll;
	}

	/**
	 * Offline rows carry the local uid in id and an empty messageid. This writes the server
	 * message id into every row that has that uid.
	 */
	public String updateMsgIdMsgusers(String msgId, String givenuid ){
		SQLiteDatabase db = this.getWritableDatabase();
		String Query = "update messagesUsers SET messageid=? WHERE id=?";
		try{
		db.execSQL(Query, new Object[]{String.valueOf(msgId), String.valueOf(givenuid)});
		} catch (Exception e) {
		e.printStackTrace();
	}
		return "yes";
	}


	/**
	 * Returned maps carry no userid, only messageid, read, delivered and time.
	 */
	public synchronized ArrayList<HashMap<String, String>> syncStatusMsgUsers(){
		SQLiteDatabase db1 = this.getReadableDatabase();
		ArrayList<HashMap<String, String>> usersAll= new ArrayList<HashMap<String, String>>();
		try{
			Cursor cursor = db1.rawQuery("SELECT * FROM messagesUsers WHERE sync='true'", null);
			if(cursor.moveToFirst()){
				do{
					HashMap<String, String> userdata = new HashMap<String, String>();
					userdata.put("messageid", 	cursor.getString(1));
					userdata.put("read", 		cursor.getString(4));
					userdata.put("delivered", 	cursor.getString(5));
					userdata.put("time", 		cursor.getString(6));
					usersAll.add(userdata);
				}while(cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
		e.printStackTrace();
	}
		return usersAll;
	}

	public String deleteAllMsgusers(){
		SQLiteDatabase db = this.getWritableDatabase();
		try{
			db.execSQL("DELETE from messagesUsers");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "yes";
	}

	public String deleteMsgusersByMsgId(String msgId){
		SQLiteDatabase db = this.getWritableDatabase();
		String DELETE_QUERY= "DELETE from messagesUsers  where messageid =?";
		try{
			db.execSQL(DELETE_QUERY, new Object[]{String.valueOf(msgId)});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "yes";
	}

	/**
	 * "" + null concatenates to the four-letter text null, so only rows whose messageid is that
	 * exact text are kept. Rows with SQL NULL messageid also survive, because != NULL yields NULL.
	 * Rows with an empty messageid, such as offline rows, are deleted.
	 */
	public String deleteMsgusers(){
		SQLiteDatabase db = this.getWritableDatabase();
		String DELETE_QUERY= "DELETE from messagesUsers  where messageid !='"+null+"'";
		try{
			db.execSQL(DELETE_QUERY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "yes";
	}

	//=======================================================
	//===============MESSAGES=============================
	//====================================================
	public synchronized  void insertmyMessages(HashMap<String, String> messages){
		
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("message_id",  	messages.get("message_id"));
		values.put("expiry", 		messages.get("expiry"));
		values.put("createdby", 	messages.get("createdby"));

		values.put("archived", 		messages.get("archived"));
		values.put("department", 	messages.get("department"));
		values.put("sites", 		messages.get("sites"));
		values.put("time", 			messages.get("time"));
		values.put("offline", 		messages.get("offline"));
		values.put("uid", 			messages.get("uid"));
		values.put("label", 		messages.get("label"));
		values.put("type", 			messages.get("type"));
		values.put("attachment", 	messages.get("attachment"));
		values.put("attachmentreq", messages.get("attachmentreq"));
		// The qvalues column is filled from the "values" key, and receiverId from the lowercase
		// "receiverid" key. Absent keys are stored as NULL.
		values.put("qvalues", 		messages.get("values"));
		values.put("timeinms", 		messages.get("timeinms"));
		values.put("answertype", 	messages.get("answertype"));
		values.put("users", 		messages.get("users"));
		values.put("question", 		messages.get("question"));
		values.put("percentage", 	messages.get("percentage"));

		values.put("fraction", 		messages.get("fraction"));
		values.put("responsePrivate", 	messages.get("responsePrivate"));
		values.put("createdtime", 		messages.get("createdtime"));
		values.put("attachmentfiletype", 		messages.get("attachmentfiletype"));
		values.put("ccusers", 		messages.get("ccusers"));

		values.put("groupid", 		messages.get("groupid"));
		values.put("receiverId", 		messages.get("receiverid"));
		try{
		// SQLiteDatabase.insert reports constraint failures by returning -1 rather than throwing,
		// and that result is ignored.
		db.insert("messages", null, values);
		} catch (Exception e) {
		e.printStackTrace();
	}
		
		
	}

	
	
	public String updateMsgCcusers( String ccusersUpdt, String msgId){
		SQLiteDatabase db = this.getWritableDatabase();
		
		String Query = "update messages SET ccusers=? WHERE message_id=?";
		try{
		db.execSQL(Query, new Object[]{String.valueOf(ccusersUpdt), String.valueOf(msgId)});
		} catch (Exception e) {
		e.printStackTrace();
	}
		return "yes";
	}


public synchronized void insertAllMessages(JSONArray responseArry){
	SQLiteDatabase db = this.getWritableDatabase();
	

	  long started = System.currentTimeMillis();
       db.beginTransaction();
       
       SQLiteStatement stmt = db.compileStatement("INSERT INTO messages (message_id,expiry,createdby,archived,department,sites,time,offline," +
   			"uid,label,type,attachment,attachmentreq,qvalues,timeinms,answertype,users,question,percentage," +
   			"fraction,responsePrivate,createdtime,attachmentfiletype,ccusers,refid) VALUES (?,?,?,?,?,?,?,?,?," +
   			"?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
   try{
	 
	  for(int i=0;i<responseArry.length();i++){

	  JSONObject messageJson = responseArry.getJSONObject(i);
	  stmt.bindString(1,messageJson.optString("_id"));
	  if(!messageJson.optString("expiry").isEmpty())
	  {
		  stmt.bindString(2, messageJson.optString("expiry"));
	  }
	  else
		{
		  stmt.bindString(2, "");
		}
	  stmt.bindString(3, messageJson.optString("createdBy"));
	  Log.i("CRTDBY",  messageJson.optString("createdby"));
	  stmt.bindString(4, messageJson.optString("archived"));
	  // String concatenation turns an absent array into the text null; a present array becomes its
	  // JSON text.
	  stmt.bindString(5, ""+messageJson.optJSONArray("departments"));
	  stmt.bindString(6, ""+messageJson.optJSONArray("sites"));
	  stmt.bindString(7, messageJson.optString("updatedOn"));
	  // Every row from the server batch is marked "online".
	  stmt.bindString(8, "online");
	  stmt.bindString(9, messageJson.optString("uid"));
	  // Only the first question is stored in the flat columns. A message without a questions array
	  // throws and rolls back the whole batch.
	  stmt.bindString(10, messageJson.optJSONArray("questions").optJSONObject(0).optString("label"));
	  stmt.bindString(11, messageJson.optString("type"));
	  stmt.bindString(12, messageJson.optJSONArray("questions").optJSONObject(0).optString("refAttachment")); 
	  stmt.bindString(13, messageJson.optJSONArray("questions").optJSONObject(0).optString("attachmentReq"));
	  stmt.bindString(14,""+messageJson.optJSONArray("questions").optJSONObject(0).optJSONArray("values"));
	  stmt.bindString(15,getTimeinMilisecs(messageJson.optString("updatedOn")));
	  
	  stmt.bindString(16,messageJson.optJSONArray("questions").optJSONObject(0).optString("type"));
	  stmt.bindString(17, ""+messageJson.optJSONArray("users"));
	  stmt.bindString(18, ""+messageJson.optJSONArray("questions"));
	  
		  // Worked example: 4 users and answeredBy "3" give 3.0/4.0*100 = 75.0. That stores "75%"
		  // in percentage and "3.0 / 4" in fraction. A missing answeredBy becomes ".0", which
		  // parses as 0.0.
		  int usersLength = messageJson.optJSONArray("users").length();
		  
		  double dBusersLength=Double.parseDouble(usersLength+".0");
		  
		  double answeredBy=Double.parseDouble(messageJson.optString("answeredBy")+".0");
		  
		  double percentage=(answeredBy/dBusersLength)*100;
		  
	  stmt.bindString(19, String.format("%d",(int) percentage)+"%");
	  stmt.bindString(20, answeredBy+" / "+usersLength);
	  stmt.bindString(21, messageJson.optString("responsePrivate"));
	  stmt.bindString(22, messageJson.optString("time"));
	  
	  if(messageJson.optJSONArray("questions").optJSONObject(0).optString("attachmentTypes")!=null && 
			  !messageJson.optJSONArray("questions").optJSONObject(0).optString("attachmentTypes").isEmpty())
	  {
		  stmt.bindString(23, ""+messageJson.optJSONArray("questions").optJSONObject(0).optString("attachmentTypes"));
	  }else{
		  stmt.bindString(23,"");
	  }
	  
	  // ccTo objects are reduced to a JSON array of their _id strings. An absent or empty ccTo is
	  // stored as [].
	  JSONArray ccArray = new JSONArray();
	  JSONArray myCcArray = messageJson.optJSONArray("ccTo");
	  if(myCcArray!=null && myCcArray.length()>0){
		  for(int j=0; j<myCcArray.length(); j++){
			 JSONObject ccUselist = myCcArray.optJSONObject(j);
			 ccArray.put(ccUselist.optString("_id"));
		  }
		  stmt.bindString(24, ""+ccArray);

	  }else{
		  stmt.bindString(24, ""+new JSONArray());
	  }
	  
	  // A missing refId is stored as an empty string, not NULL.
	  if(messageJson.has("refId")){
		  stmt.bindString(25, messageJson.optString("refId"));
	  }else{
		  stmt.bindString(25,"");
	  }
	  
	 stmt.execute();
    stmt.clearBindings();
	 }
			db.setTransactionSuccessful();
     }
     catch(Exception e)
     {
  	   e.printStackTrace();
     }
			
		  long finished = System.currentTimeMillis() % 1000;
		   db.endTransaction();

	  // Runs after endTransaction, in a separate transaction. messagesUsers is cleared and rebuilt
	  // from the same response even when the messages batch above was rolled back.
	  deleteMsgusers();
	  insertAllMessageUsers(responseArry);
	   }
 	   

	 /**
	  * Parses with Global.svtimeFormat1 in the device's default time zone and returns epoch
	  * milliseconds as text. If parsing fails, convertedDate stays null and getTime throws a
	  * NullPointerException, which insertAllMessages catches by rolling back its batch.
	  */
	 String getTimeinMilisecs(String timeFrmServer){
	 
	 	 	String dateString = timeFrmServer;
	 	 	SimpleDateFormat formatter = new SimpleDateFormat(Global.svtimeFormat1);
	 	 	Date convertedDate = null;
	 	 	try {
	 	 	    convertedDate = formatter.parse(dateString);
	 	 	} catch (ParseException e) {
	 	 	    e.printStackTrace();
	 	 	}
	 		

	 		long millis = convertedDate.getTime();
 		
	 return ""+millis;
    
	 }

}
