/*
 * Lists the users a message reached. It reads the current message id from Global.loginPref, loads
 * that message's per-user rows from TrakdDB, and keeps those marked read, answered or delivered,
 * passing them as Answers to DeliveredAdapter. Answered or read users get a ticked mark and
 * delivered-only users an unticked one; with no such users the error text is shown.
 */
package com.velranex.trackd.Messaging;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.TrakdDB;

import java.util.ArrayList;
import java.util.HashMap;

public class DeliveredFragment extends Fragment {

	
	ArrayList<HashMap<String,String>> messageDetails;
	ArrayList<HashMap<String,String>> answeredUsers = null;

	ListView listView;
	TextView error;
	
	Global global;
	String type;
	TrakdDB database;
	DeliveredAdapter adapter;
	LinearLayout headerLayout;
	String reponseType = null;
	String messageId = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_msg_common_layout, container, false);
		global=new Global(getActivity());
		database = TrakdDB.getInstance(getActivity());
		// The default "1" means no message id was saved, and in that case the host activity is
		// finished.
		messageId = Global.loginPref.getString("messageid", "1");
		if (messageId.matches("1")) {
			getActivity().finish();
		}
		messageDetails = database.getMessageDetails(messageId);
		// type is taken only when exactly one detail row matches the id.
		if(messageDetails.size()==1){
			type=messageDetails.get(0).get("type");
		}
		listView=(ListView)view.findViewById(R.id.listView);
		error = (TextView) view.findViewById(R.id.error);

		processData();
		
		return view;
	}

	public void processData() {

		ArrayList<Answers> answers = new ArrayList<Answers>();

		answeredUsers = database.getAllMessageUsers(messageId);

			for (HashMap<String, String> userMessageData : answeredUsers) {

				// Each user row must hold read, answered and delivered, since all three values are
				// dereferenced. A user with none of them equal to "true" is skipped.
				if ( !(userMessageData.get("read")).matches("true") && !(userMessageData.get("answered")).matches("true")
						&& !(userMessageData.get("delivered")).matches("true") ) {

				} else {
					Answers ans = new Answers();
					// A name that is not found, or is empty, shows the fixed text for a deleted
					// user.
					String username = Global.trakdDB.getUsersname(userMessageData.get("userid"));
					if (username != null && !username.isEmpty()) {
						ans.setUsername(username);
					} else {
						ans.setUsername("This user is Deleted");
					}
					// Answered outranks read, and both mark the tick as "true"; only a user who is
					// just delivered gets "false".
					if (userMessageData.get("answered").matches("true")) {
						ans.setRead("true");
					} else if (userMessageData.get("read").matches("true")) {
						ans.setRead("true");
					} else if (userMessageData.get("delivered").matches("true")) {
						ans.setRead("false");
					}
					// Converts the stored time from svtimeFormat1 to mobtimeFormat77; if
					// conversion fails in both attempts the time is left empty.
					try {
						ans.setTime(Global.convertTimeFormat(userMessageData.get("time"), Global.svtimeFormat1, Global.mobtimeFormat77));
					} catch (Exception e) {
						try {
							ans.setTime(Global.convertTimeFormat(userMessageData.get("time"), Global.svtimeFormat1, Global.mobtimeFormat77));
						} catch (Exception e1) {
							ans.setTime("");
						}
					}

					answers.add(ans);
				}
			}

		// The adapter is set only when at least one user qualifies; otherwise the list keeps no
		// adapter and the error view shows.
		if(answers.size()>0){
			error.setVisibility(View.GONE);
			adapter = new DeliveredAdapter(getActivity(), answers, R.layout.row_msg_delivered);
			listView.setAdapter(adapter);
		}else{
			error.setVisibility(View.VISIBLE);
		}
		
	}
}
