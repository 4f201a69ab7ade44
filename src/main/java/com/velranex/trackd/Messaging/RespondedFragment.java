/*
 * Shows the responses to the current message, grouped in a form that depends on the message kind.
 * onCreateView loads the message row by the id kept in login preferences and derives an answer
 * type: the stored one for questions, single-select for approvals and tasks, text otherwise. It
 * wires row clicks, then modifyViews styles the list and calls processData. processData reads user
 * comments for plain messages or stored answers otherwise. It builds per-site totals and averages
 * for numbers, per-option counts for selections, per-value counts for dates, and one row per
 * response for text, datetime and checklists, then hands them to a RespondedAdapter with a
 * matching row layout. The fields type, messageId, messageDetails and answerType, set in
 * onCreateView, are read by the later methods.
 */
package com.velranex.trackd.Messaging;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;

import com.velranex.trackd.Activities.ImageViewUrlActivity;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RespondedFragment extends Fragment {
	Global global;
	LinearLayout headerLayout;
	ListView listView;

	ArrayList<HashMap<String, String>> messageDetails ;

	/**
	 * Stays null when the message row count is not exactly one; modifyViews then closes the
	 * activity.
	 */
	String answerType = null;
	RespondedAdapter adapter;
	TextView tvfirstHeader,tvsecondHeader,tvthirdHeader;
	TextView error;
	String type,messageId = null;

	RelativeLayout parentLayout;

	public RespondedFragment() {
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_answered, container, false);
		global = new Global(getActivity());

		// "1" is the fallback when no message id is stored.
		messageId =Global.loginPref.getString("messageid", "1");

		messageDetails= Global.trakdDB.getMessageDetails(messageId);

		// Exactly one row must match; zero or several rows close the activity after a short
		// message.
		if(messageDetails.size()==1){
			type =messageDetails.get(0).get("type");
			// Message kinds other than question, approval or task, including plain messages, fall
			// back to the text type.
			if (type.matches("question")){
				answerType =messageDetails.get(0).get("answertype");
			}else if (type.matches("approval")||type.matches("task")) {
				answerType = Global.answerTypeSingleselect;
			}else{
				answerType=Global.answerTypeText;
			}
		}else{
			Toast.makeText(getActivity(), getResources().getString(R.string.Unabletoloadresponses), Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}
		parentLayout = (RelativeLayout)rootView.findViewById(R.id.parentLayout);

		listView = (ListView)rootView.findViewById(R.id.listView); 
		headerLayout = (LinearLayout)rootView.findViewById(R.id.headerLayout);
		tvfirstHeader = (TextView)rootView.findViewById(R.id.firstHeader);
		tvsecondHeader = (TextView)rootView.findViewById(R.id.secondHeader);
		tvthirdHeader = (TextView)rootView.findViewById(R.id.thirdHeader);

		error = (TextView)rootView.findViewById(R.id.error);
		error.setVisibility(View.GONE);


		// item click listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The adapter's getItem returns the Answers object that processData built for that
				// row.
				final Answers item = (Answers) parent.getAdapter().getItem(
						position);

				// Text and datetime rows only act when they carry an http attachment, and they
				// always return here, so they never open the details screen.
				if (item.getAnswertype().matches(global.answerTypeText)
						|| item.getAnswertype().matches(global.answerTypeDatetime)) {

					if (item.getAttachment() != null
							&& item.getAttachment().contains("http")) {

						try {
							// The attachment is read as a JSON array whose first object holds the
							// file address under "values"; a string that is not a JSON array is
							// logged and ignored.
							JSONArray list = new JSONArray(
									item.getAttachment());
							JSONObject obj = list.optJSONObject(0);
							Intent i = new Intent(getActivity(),ImageViewUrlActivity.class);
							i.putExtra("url", obj.optString("values"));
							getActivity().startActivity(i);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					return;
				}else if(item.getAnswertype().matches(global.answerTypeNumber)&&
						item.getsiteId()==null){
					// Number rows without a site id, such as the leading all-sites summary, do not
					// open anything.
					return;
				}

				// Number rows pass their site id as data1, and other types pass the row label,
				// such as the option text or the date.
				Intent intent = new Intent(getActivity(), MessageDetails.class);
				intent.putExtra("answertype", item.getAnswertype());
				if (item.getAnswertype().matches(global.answerTypeNumber)) {
					intent.putExtra("data1", item.getsiteId());
				}else{
					intent.putExtra("data1", item.getLabel());
				}
				// The clicked row view is shared with the new screen under the name "transition1"
				// for the scene animation.
				ActivityOptionsCompat activityOptions = ActivityOptionsCompat
						.makeSceneTransitionAnimation(getActivity(), view,
								"transition1");

				ActivityCompat.startActivity(getActivity(), intent,
						activityOptions.toBundle());

			}

		});




		modifyViews(answerType);


		return rootView;
	}

	public void modifyViews(String answerType) {

		// Checks the field set in onCreateView; the argument passed in is the same value.
		if (this.answerType != null) {

			// Non-text types get a card look: no dividers, a shadow background and 50-pixel
			// margins. The parent's layout params are cast to FrameLayout.LayoutParams, so it must
			// sit inside a FrameLayout.
			if (!this.answerType.matches(global.answerTypeText) && !answerType.matches(global.answerTypeDatetime)) {

				listView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent))); // android.R.color.transparent
				listView.setDividerHeight(0);
				parentLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.box_shadow_layout));
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parentLayout.getLayoutParams();
				params.setMargins(50, 50, 50, 50);
				parentLayout.setLayoutParams(params);

				// Only number answers show the column header row.
				if (answerType.matches(global.answerTypeNumber)) {

					headerLayout.setVisibility(View.VISIBLE);
				}else{

					headerLayout.setVisibility(View.GONE);
				}
			}else{
				headerLayout.setVisibility(View.GONE);
			}
			processData(answerType);
		}else{
			Toast.makeText(getActivity(), getResources().getString(R.string.Answertypenotfound), Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}
	}



	public void processData(String answerType) {

		ArrayList<Answers> answerList = new ArrayList<Answers>();
		int resource = 0;

		// Plain messages list one row per user who has commented, instead of parsed answers.
		if (this.type!=null&&this.type.matches("message")) {

			headerLayout.setVisibility(View.GONE);

			ArrayList<HashMap<String,String>> list = Global.trakdDB.getAllMessageUsers(messageId);
			for (int i = 0; i < list.size(); i++) {
				ArrayList<HashMap<String, String>> chatList = Global.trakdDB.getCommentUserById(messageId,
						list.get(i).get("userid"));
				if (chatList.size() > 0) {
					Answers answer = new Answers();
					answer.setLabel("");

					String aliasName=Global.trakdDB.getUsersname(list.get(i).get("userid"));
					if (aliasName==null||aliasName.isEmpty()){
						answer.setUsername("This user is Deleted");
					}
					else{
						answer.setUsername(aliasName);
					}
					// Takes the time from the first comment row returned for that user.
					answer.setTime(chatList.get(0).get("commenttime"));
					answer.setAnswertype(global.answerTypeText);

					answerList.add(answer);
				}

			}
			if (this.type.matches("message")) {
				resource = R.layout.row_msgtype_msg;
			} else{
				resource = R.layout.row_msg_textdate_submitted;
			}


		}else {
			ArrayList<HashMap<String, String>> list = Global.trakdDB.getAnswersList(messageId);

			if (answerType.matches(global.answerTypeNumber)) {

				// Collects the distinct site ids in first-seen order.
				ArrayList<String> sites=new ArrayList<String>();
				for(HashMap<String,String> map:list){
					if(!sites.contains(map.get("siteId"))){
						sites.add(map.get("siteId"));
					}
				}
				if(sites.size()>0){

					// The first row is an all-sites summary, and its total and average are filled
					// in after the per-site loop.
					Answers answer = new Answers();
					answer.setLabel("All "+Global.globalization("Sites"));
					answer.setAverage("0");
					answer.setTotal("0");
					answer.setAnswertype(answerType);
					answerList.add(answer);

					// Each response counts toward both its own site and the all-sites figures.
					// Example: if site A answers 2 and 4 and site B answers 6, A shows total 6 and
					// average 3.0, B total 6 and average 6.0, and the summary total 12 and average
					// 4.0.
					Double Alltotal = 0.0,Allcount =0.0;
					for(int i=0;i<sites.size();i++){
						String site = sites.get(i);
						Double total =0.0,count =0.0;
						JSONObject dataObj;

						Answers answerResp = new Answers();
						HashMap<String, String> sitedetails;

						// The site name comes from the local site table.
						sitedetails =Global.trakdDB.getSitebyId(site);
						answerResp.setLabel(sitedetails.get("name"));
						answerResp.setSiteId(site);
						for(HashMap<String,String> map:list){
							dataObj = null;

							try {
								String data = map.get("response");
								dataObj = new JSONObject(data);

							} catch (JSONException e) {
								e.printStackTrace();
							}
							// A response whose JSON does not parse is skipped entirely. A response
							// whose value does not parse as a number still counts, with 0 as its
							// value.
							if (dataObj != null&& map.get("siteId").matches(site)) {

								Allcount +=1.0;
								Double num =0.0;
								try{
									num=Double.parseDouble(dataObj.optString("values"));
								}catch(Exception e){
									e.printStackTrace();
								}
								Alltotal +=num;

								count+=1.0;
								total+=num;
							}
						}
						Double average =0.0;
						try{
							average =total/count;
						}catch(Exception e){
							e.printStackTrace();
						}
						// Stored as strings such as "3.0"; the adapter parses them back and
						// formats them.
						answerResp.setAverage((""+average));
						answerResp.setTotal((""+total));
						answerResp.setAnswertype(answerType);
						answerList.add(answerResp);
					}
					// Overwrites the placeholder zeros of the summary row built before the loop.
					answerList.get(0).setTotal((""+Alltotal));
					Double Allaverage =0.0;
					try{
						Allaverage =Alltotal/Allcount;
					}catch(Exception e){
						e.printStackTrace();
					}
					answerList.get(0).setAverage((""+Allaverage));
				}
				resource = R.layout.row_msg_number_layout;
			} else if (this.answerType.matches(global.answerTypeText) || answerType.matches(global.answerTypeDatetime)) {
				for (HashMap<String, String> map : list) {
					JSONObject dataObj = null;

					try {
						String data = map.get("response");
						dataObj = new JSONObject(data);

					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (dataObj == null) {
						continue;
					}
					Answers answer = new Answers();
					answer.setLabel(dataObj.optString("values"));
					answer.setUsername(Global.trakdDB.getUsersname(map.get("userId")));
					answer.setTime(map.get("commenttime"));
					String refAttach=dataObj.optString("refAttachment");
					answer.setAttachment(refAttach);
					answer.setAnswertype(answerType);

					answerList.add(answer);
				}
				resource = R.layout.row_msg_textdate_submitted;
			}else if(answerType.matches(global.answerTypeMultiSelect) || answerType.matches(global.answerTypeSingleselect)){

				// Option labels come from app preferences for tasks and approvals, or from the
				// message's stored question values; a null or empty result adds no option rows.
				JSONArray QuestionValues = getQuestionValues();

				if (QuestionValues != null && QuestionValues.length() > 0) {
					for (int k = 0; k < QuestionValues.length(); k++) {
						String option = QuestionValues.optString(k);
						System.out.println("for-each loop: " + option);

						Answers answer = new Answers();
						// Each option gets a row even when no response chose it, so its count can
						// be 0.
						int optioncount = 0;
						for (HashMap<String, String> map : list) {
							JSONObject dataObj = null;

							try {
								String data = map.get("response");
								dataObj = new JSONObject(data);

							} catch (JSONException e) {
								e.printStackTrace();
							}

							// task and approval responses hold the 1-based option number
							if ((this.type != null&& this.type.matches("task")) ||this.type.matches("approval")) {

								if(dataObj!=null&&answerType.matches(global.answerTypeSingleselect))
								{
									// For example, the third option, k = 2, counts responses whose
									// value is "3".
									if (dataObj.optString("values").matches(""+(k+1)))
									{
										optioncount = optioncount + 1;
									}
								}
							}else{

								if(dataObj!=null&&answerType.matches(global.answerTypeSingleselect))
								{
									// Single-select needs the whole value to equal the option text.
									if (dataObj.optString("values").equals(option))
									{
										optioncount = optioncount + 1;
									}
								}

								if (dataObj!=null&&answerType.matches(global.answerTypeMultiSelect))
								{
									// Multi-select counts a response for every option its values
									// array lists whole.
									if (SupportMethods.listsOption(dataObj.optJSONArray("values"), option))
									{
										optioncount = optioncount + 1;
									}
								}
							}
						}
						answer.setLabel(option);
						answer.setCount("" + optioncount);
						answer.setAnswertype(answerType);

						answerList.add(answer);

					}
				}

				resource = R.layout.row_msg_option_layout;
			}
			else if(answerType.matches(global.answerTypeDate)){
				// A set keeps each distinct date value once, so each date gets one row; a HashSet
				// has no fixed order, so neither does the row order.
				Set<String> dates = new HashSet<String>();
				for (HashMap<String, String> map : list) {
					JSONObject dataObj = null;

					try {
						String data = map.get("response");
						dataObj = new JSONObject(data);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (dataObj != null) {
						dates.add(dataObj.optString("values"));
					}
				}
				if(dates.size()>0){
					for (Object value : dates) {
						String day = value.toString();
						int count=0;
						// Every date rescans all responses and counts those whose value matches
						// it.
						for (HashMap<String, String> map : list) {
							JSONObject dataObj = null;

							try {
								String data = map.get("response");
								dataObj = new JSONObject(data);

							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (dataObj != null && dataObj.optString("values").matches(day)) {
								count=count+1;
							}
						}
						Answers answer = new Answers();
						answer.setLabel(day);
						answer.setCount("" + count);
						answer.setAnswertype(answerType);
						answerList.add(answer);
					}
				}
				resource = R.layout.row_msg_option_layout;
			}else if (answerType.matches(global.answerTypeChecklist)) {
				for (HashMap<String, String> map : list) {
					JSONObject dataObj = null;

					try {
						String data = map.get("response");
						dataObj = new JSONObject(data);

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Each parsed checklist response becomes a row labelled with its report
					// reference. The "values" object also supplies the report id and site that are
					// used when the row header is clicked.
					if (dataObj == null) {
						continue;
					}
					Answers answer = new Answers();
					answer.setLabel(dataObj.optJSONObject("values").optString("reportRefId"));
					answer.setReporttypeid(dataObj.optJSONObject("values").optString("_id"));
					answer.setSiteId(dataObj.optJSONObject("values").optString("siteId"));
					answer.setUsername(Global.trakdDB.getUsersname(map.get("userId")));
					answer.setTime(map.get("commenttime"));
					answer.setAnswertype(answerType);

					answerList.add(answer);
				}
				resource = R.layout.row_msg_textdate_submitted;
			}
		}

		// With no rows the error text is shown and no adapter is set.
		if (answerList.size() == 0) {
			error.setVisibility(View.VISIBLE);
		} else {
			adapter = new RespondedAdapter(getActivity(), answerList,
					resource);
			listView.setAdapter(adapter);
		}

	}

	/**
	 * Builds the option labels for the current message kind; a missing preference (the "1"
	 * default) or unparseable JSON gives null.
	 */
	public JSONArray getQuestionValues(){
		JSONArray list=null;

		if(type.matches("task"))
		{
			if(!Global.appPref.getString("tasks", "1").matches("1")){

				JSONObject tasks =null;

				try {
					tasks = new JSONObject(Global.appPref.getString("tasks", "1"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(tasks!=null)
				{
					JSONObject values=tasks.optJSONObject("values");
					list=new JSONArray();
					// Tasks and approvals get four options, read from keys "1" to "4" of the
					// stored values object, and a missing key adds an empty string.
					for(int i=1;i<=4;i++)
					{
						list.put(values.optString(""+i));
					}
				}
			}
		}else if(type.matches("approval")){
			if(!Global.appPref.getString("approval", "1").matches("1")){

				JSONObject approval =null;

				try {
					approval = new JSONObject(Global.appPref.getString("approval", "1"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(approval!=null)
				{
					JSONObject values=approval.optJSONObject("values");
					list=new JSONArray();
					for(int i=1;i<=4;i++)
					{
						list.put(values.optString(""+i));
					}
				}
			}
		}else if(type.matches("question")){
			try {
				// Question options are the message's stored qvalues, parsed as a JSON array.
				list=new JSONArray(messageDetails.get(0).get("qvalues"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}



}
