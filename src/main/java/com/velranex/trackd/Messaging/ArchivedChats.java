/*
 * Lists archived messages. onCreate wires the toolbar, the back control and row clicks, then
 * loadServerChats posts the API key with archived set to "true" to the getMessages endpoint. On
 * success savemsgs replaces each returned message in the local database and builds a messagemodel
 * list for ArchivedAdapter. On failure an error text is shown, and a 401 status instead wipes
 * local records through Global.deleteAllRecords. Tapping a row opens MessageChat with that row's
 * fields as extras and closes this screen, while onResume and onPause report foreground and
 * background state to Global.
 */
package com.velranex.trackd.Messaging;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchivedChats extends AppCompatActivity {

	final Handler mHandler = new Handler();
	String type,messageid;
	SharedPreferences mprefs;
	Toolbar toolbar;
	ListView listView;
	TextView error;
	ArchivedAdapter adapter;
	ProgressBar loading_spinner;
	/**
	 * Only savemsgs sets this list, and the click listener indexes it by row position, so it must
	 * stay the same list the adapter shows.
	 */
	private List<messagemodel> msglist;
    RelativeLayout rl_rellaylistener;
	Global global;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_archived_chats);

		toolbar = (Toolbar) findViewById(com.pazoinc.app.R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		listView = (ListView) findViewById(R.id.listView);
		global=new Global(ArchivedChats.this);
		final TextView selection=(TextView)findViewById(R.id.menuSelected);

		// The title is the archivedmessages string with the globalized word for "Messages" filled
		// into its placeholder.
		selection.setText(String.format(getResources().getString(R.string.archivedmessages), Global.globalization("Messages")));
		error =(TextView)findViewById(R.id.error);
		error.setVisibility(View.GONE);

		loading_spinner= (ProgressBar) findViewById(R.id.loading_spinner);
        // The toolbar's rellaylistener view acts as a back button and routes to onBackPressed.
        rl_rellaylistener = (RelativeLayout)toolbar.findViewById(R.id.rellaylistener);
        rl_rellaylistener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				onBackPressed();
            }
        });
		
		// Extras are copied from msglist at the tapped position, and fromarchived is passed as the
		// string "true". finish() removes this screen, so leaving MessageChat does not return
		// here.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
				Intent in = new Intent(ArchivedChats.this, MessageChat.class);

				in.putExtra("messageid", msglist.get(position).getMessage_id());
				in.putExtra("label", msglist.get(position).getLabel());
				in.putExtra("fraction", msglist.get(position).getUserfraction());
				in.putExtra("attachment", msglist.get(position).getAttachment());
				in.putExtra("createdby", msglist.get(position).getCreatedby());
				in.putExtra("question", msglist.get(position).getQuestion());
				in.putExtra("type", msglist.get(position).getType());
				in.putExtra("createdtime", msglist.get(position).getCreatedtime());
				in.putExtra("fromarchived", "true");
				in.putExtra("answertype", msglist.get(position).getAnswertype());
				in.putExtra("expirytime", msglist.get(position).getExpiry());
				startActivity(in);
				finish();
				
			}
		});
		
		loadServerChats();
	}

	@Override
	public void onBackPressed() {
		// Closes the activity directly.
		finish();
	}


	public void loadServerChats(){

		loading_spinner.setVisibility(View.VISIBLE);

		// A JSONException while adding keys is only printed, so the request is still sent with
		// whatever keys were added.
		JSONObject json = new JSONObject();
		try {
			json.put("apiKey", global.getApikey());
			json.put("archived", "true");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		AsyncRequestHandler.getInstance().makeRequest(json, Global.formatLink(Global.getMessages), this, new RequestListener() {

			@Override
			public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {
				loading_spinner.setVisibility(View.GONE);
				String status = response.optString("status");

				// A status of "1" means success. An absent or empty list shows the error view with
				// its existing text, and any other status shows the server's msg text.
				if (status!=null) {
					if (status.matches("1")) {
						if ((response.optJSONArray("list") != null) && (response.optJSONArray("list").length() > 0)){
							listView.setVisibility(View.VISIBLE);
							error.setVisibility(View.GONE);
							savemsgs(response.optJSONArray("list"));
						} else {
							listView.setVisibility(View.GONE);
							error.setVisibility(View.VISIBLE);
						}
					} else {
						listView.setVisibility(View.GONE);
						error.setVisibility(View.VISIBLE);
						error.setText(response.optString("msg"));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  JSONObject errorResponse) {
				loading_spinner.setVisibility(View.GONE);
				// An unauthorized response clears all local records instead of showing the error
				// text.
				if (statusCode == 401) {
					global.deleteAllRecords(getApplicationContext());
				} else {
					listView.setVisibility(View.GONE);
					error.setVisibility(View.VISIBLE);
					error.setText(getResources().getString(R.string.errorincontactingserver));
				}
			}

			@Override
			public void onFailureThrowable(int statusCode, Header[] headers,
										   String errorResponse,
										   Throwable e) {
				loading_spinner.setVisibility(View.GONE);
				if (statusCode == 401) {
					global.deleteAllRecords(getApplicationContext());
				} else {
					listView.setVisibility(View.GONE);
					error.setVisibility(View.VISIBLE);
					error.setText(getResources().getString(R.string.errorincontactingserver));
				}
			}
		});
	}

	/**
	 * For each item, any stored copy with the same _id is deleted before insertMyMessages, so
	 * reloading replaces rows rather than duplicating them. Only the first entry of questions
	 * supplies label, attachment, values and answer type, while the whole questions array is kept
	 * as text too. The loop also builds the messagemodel list shown by a fresh ArchivedAdapter.
	 */
	void savemsgs(final JSONArray msgsarray) { //archived messages from server
		msglist = new ArrayList<messagemodel>();

		for (int i = 0; i < msgsarray.length(); i++) {

			JSONObject object = msgsarray.optJSONObject(i);
			Global.trakdDB.deleteMessageById(object.optString("_id"));

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("message_id", object.optString("_id"));
			if(object.optString("expiry").isEmpty()){
				map.put("expiry", "");
			}else{
				map.put("expiry", object.optString("expiry"));
			}
			map.put("createdby", object.optString("createdBy"));
			map.put("archived", object.optString("archived"));
			// Appending "" stores the array's JSON text, or the text "null" when the key is
			// absent.
			map.put("department", object.optJSONArray("departments") + "");
			map.put("sites", object.optJSONArray("sites") + "");
			map.put("createdtime", object.optString("time"));
			map.put("time", object.optString("updatedOn"));
			map.put("offline", "online");
			map.put("label", object.optJSONArray("questions").optJSONObject(0).optString("label"));
			map.put("type", object.optString("type"));
			map.put("attachment", object.optJSONArray("questions").optJSONObject(0).optString("refAttachment"));
			map.put("attachmentreq", object.optJSONArray("questions").optJSONObject(0).optString("attachmentReq"));
			map.put("values", ""+object.optJSONArray("questions").optJSONObject(0).optJSONArray("values"));
			map.put("timeinms", getTimeinMilisecs(object.optString("time")));
			map.put("answertype", object.optJSONArray("questions").optJSONObject(0).optString("type"));
			map.put("users", ""+object.optJSONArray("users"));
			JSONArray ccusersArray = new JSONArray();
			JSONArray ccUsers = object.optJSONArray("ccTo");
			// Only the _id of each ccTo entry is kept; with no cc users an empty JSON array text
			// "[]" is stored.
			if (ccUsers != null && ccUsers.length() > 0) {
				for (int j = 0; j < ccUsers.length(); j++) {
					ccusersArray.put(ccUsers.optJSONObject(j).optString("_id"));
				}
				map.put("ccusers", ccusersArray+"");
			}else{
				map.put("ccusers", new JSONArray()+"");
			}
			map.put("question", object.optJSONArray("questions")+"");
			if(object.optString("expiry").isEmpty()){
				map.put("expiry", "");
			}else{
				map.put("expiry", object.optString("expiry")+"");
			}
			// answeredBy is read as text and made a double by appending ".0", so it must be an
			// integer string. For example, 3 of 4 users gives 3.0 / 4.0 * 100 = 75.0, which is
			// cast to 75 and stored as "75%". The cast truncates, so 2 of 3 gives 66.
			int totalUsers = object.optJSONArray("users").length();
			double percentage = 0;
			int perc;
			double answeredUsersCount = Double.parseDouble(object.optString("answeredBy") + ".0");
			double per = (answeredUsersCount / Double.parseDouble(totalUsers + ".0")) * 100;
			percentage = per;
			perc = (int) percentage;
			String pctag = String.format("%d", perc);
			map.put("percentage", pctag + "%");
			// The stored fraction always starts at "0", while the model below uses
			// answeredUsersCount, which prints as a double, for example "3.0 / 4".
			map.put("fraction", "0" + " / " + totalUsers);

			map.put("responsePrivate",  object.optString("responsePrivate"));
			
			Global.trakdDB.insertmyMessages(map);

			messagemodel msg = new messagemodel();

			msg.setMessage_id(object.optString("_id"));
			msg.setCreatedby(object.optString("createdBy"));
			msg.setArchived(object.optString("archived"));
			msg.setSites(object.optJSONArray("sites") + "");
			msg.setCreatedtime(object.optString("time"));
			msg.setTime(object.optString("updatedOn"));
			msg.setLabel(object.optJSONArray("questions").optJSONObject(0).optString("label"));
			msg.setType(object.optString("type"));
			msg.setAttachment(object.optJSONArray("questions").optJSONObject(0).optString("refAttachment"));
			msg.setAttachmentreq(object.optJSONArray("questions").optJSONObject(0).optString("attachmentReq"));
			msg.setValues(""+object.optJSONArray("questions").optJSONObject(0).optJSONArray("values"));
			msg.setAnswertype(object.optJSONArray("questions").optJSONObject(0).optString("type"));
			msg.setQuestion(object.optJSONArray("questions")+"");
			msg.setUsersanswered(String.format("%d", perc) + "%");
			msg.setUserfraction(answeredUsersCount + " / " + totalUsers);
			msg.setUserResponse(""+ object.optJSONArray("users"));
			msg.setDepartment(object.optJSONArray("departments") + "");
			if(object.optString("expiry").isEmpty()){
				msg.setExpiry("");
			}else{
				msg.setExpiry(object.optString("expiry")+"");
			}
			msglist.add(msg);
			
		}

		// Each load builds a new adapter over the new list rather than refreshing the old one.
		ArchivedAdapter adapter = new ArchivedAdapter(ArchivedChats.this, msglist);
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}

	 /**
	  * Parses with svtimeFormat1 in the default time zone and returns epoch milliseconds as a
	  * decimal string, which savemsgs stores as timeinms.
	  */
	 String getTimeinMilisecs(String time) {
		SimpleDateFormat server1 = new SimpleDateFormat(Global.svtimeFormat1);
		Date date = null;
		try {
			date = server1.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ""+date.getTime();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Foreground and background state is reported on every resume and pause, so it follows
		// whichever screen is visible.
		Global.setAppStateForeground(ArchivedChats.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Global.setAppStateBackground(ArchivedChats.this);
	}
}
