/*
 * Lists the users of the current message who have neither received, read nor answered it.
 * onCreateView reads the message id from login preferences and loads the message row. processData
 * then walks the message's user rows from the local database and keeps those whose three status
 * flags are all "false". It hands their display names to a DeliveredAdapter, or shows the error
 * text when no such user exists.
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

import java.util.ArrayList;
import java.util.HashMap;

public class NotDeliveredFragment extends Fragment {
	Global global;
	LinearLayout headerLayout;
	ListView listView;

	ArrayList<HashMap<String, String>> messageDetails ;
	
	String reponseType = null;

	DeliveredAdapter adapter;
	TextView error;
String type,messageId = null;

	public NotDeliveredFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_msg_common_layout,
				container, false);
		
		
		global = new Global(getActivity());
		
		listView = (ListView)rootView.findViewById(R.id.listView); 
		headerLayout = (LinearLayout)rootView.findViewById(R.id.headerLayout);
		
		error = (TextView)rootView.findViewById(R.id.error);




		// The default "1" means no message id is stored, which is why the next check closes the
		// host activity.
		messageId =Global.loginPref.getString("messageid", "1");

		if(messageId.matches("1")){
			getActivity().finish();
		}
		messageDetails= Global.trakdDB.getMessageDetails(messageId);

		// type is only set when exactly one message row is found; otherwise it stays null.
		if(messageDetails.size()==1){
			type =messageDetails.get(0).get("type");
		}

		processData();



		return rootView;
	}

	
	
	public void processData() {
		
		ArrayList<Answers> answerList = new ArrayList<Answers>();
		
		ArrayList<HashMap<String,String>> list = Global.trakdDB.getAllMessageUsers(messageId);
		for (int i = 0; i < list.size(); i++) {

			// All three flags must be the string "false", so a user marked delivered, read or
			// answered is left out.
			if (list.get(i).get("delivered").matches("false") &&  list.get(i).get("read").matches("false") &&  list.get(i).get("answered").matches("false")) 
			{
				Answers answer = new Answers();

				String aliasName=Global.trakdDB.getUsersname(list.get(i).get("userid"));
				// A user id whose stored name is null or empty is shown with a fixed deleted-user
				// label.
				if (aliasName==null||aliasName.isEmpty()){
					answer.setUsername("This user is Deleted");
				}
				else{
					answer.setUsername(aliasName);
				}
				answerList.add(answer);
			}
		}
		
		
		// The adapter is only set when there are rows, so an empty result just shows the error
		// text.
		if (answerList.size() > 0) {
			error.setVisibility(View.GONE);
			 adapter = new DeliveredAdapter(getActivity(), answerList, R.layout.row_msg_delivered);
			listView.setAdapter(adapter);
		}else{
			error.setVisibility(View.VISIBLE);
		}


	}
	
	




}
