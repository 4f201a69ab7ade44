/*
 * A fragment that lists the user's issues, fetched from the server when online and rebuilt from a
 * cached JSON copy when offline. onCreateView wires the add button, swipe-to-refresh and row
 * clicks, then calls loadIssues, which picks either loadIssueApi or the cache. Both paths end in
 * loadMyIssues, which filters, buckets and sorts the issues into finalList and binds it to an
 * IssuesAdapter. Row clicks read finalList by position, so it must match the adapter's contents.
 * An event-bus "refresh" message re-renders from the cache, and bus registration lasts from
 * onCreateView until onDestroyView.
 */
package com.velranex.trackd.Issues;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.velranex.trackd.Activities.SelectLocation;
import com.velranex.trackd.DataModels.Issues;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.EventsBusClass;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyIssues extends Fragment {
	
	private FloatingActionButton fabAddForm;
	ListView lvIssues;
	private TextView tverror;
	Global global;
	AsyncRequestHandler handler;
	private ProgressBar mLoadingView;
	private SwipeRefreshLayout srl;
	private RelativeLayout rl_container;
	/**
	 * The bucket lists are replaced with new instances on each loadMyIssues call, while
	 * OrderedList is only appended to by LoadOrderedList and never cleared.
	 */
	private ArrayList<Issues> issuesList=new ArrayList<Issues>();
	private ArrayList<Issues> overdueList=new ArrayList<Issues>();
	private ArrayList<Issues> todayList=new ArrayList<Issues>();
	private ArrayList<Issues> tomList=new ArrayList<Issues>();
	private ArrayList<Issues> noduedateList=new ArrayList<Issues>();
	private ArrayList<Issues> dateList=new ArrayList<Issues>();
	private ArrayList<Issues> OrderedList=new ArrayList<Issues>();
	/**
	 * The list bound to the adapter and read by the row-click handler. It stays null until
	 * loadMyIssues first reaches its assignment.
	 */
	ArrayList<Issues> finalList;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootview = inflater.inflate(R.layout.issuelistlayout, container, false);
		// Registering here pairs with the unregister in onDestroyView, so bus messages reach this
		// fragment only while its view exists.
		Global.getBus().register(this);	
		global=new Global(getActivity());
		srl=(SwipeRefreshLayout)rootview.findViewById(R.id.swipe_refresh_layout);
		lvIssues=(ListView)rootview.findViewById(R.id.issuelistview);
		tverror=(TextView)rootview.findViewById(R.id.error);
		mLoadingView=(ProgressBar)rootview.findViewById(R.id.loading_spinner);
		rl_container=(RelativeLayout)rootview.findViewById(R.id.container);
		tverror.setVisibility(View.GONE);
		
		fabAddForm=(FloatingActionButton)rootview.findViewById(R.id.fabaddform);
		fabAddForm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
					// Resets the shared static flag before launching the location picker, so a
					// value left over from another flow does not carry into this one.
					Global.RaiseIssueFromAttachment=false;
					Intent addIssueIntent=new Intent(getActivity(),SelectLocation.class);
					addIssueIntent.putExtra("navigate", "front");
					addIssueIntent.putExtra("displayLocDetails", "false");
					startActivity(addIssueIntent);
					getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadIssues();
				// The swipe spinner is stopped at once; loadIssues shows its own progress bar
				// while the request runs.
				srl.setRefreshing(false);
			}
		});
		SharedPreferences pref = getActivity().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
		String rcivdstr=pref.getString("usertype", "nil");
		// Issues load on creation only when the stored "usertype" is not the string "true". A
		// missing key yields "nil", which does load.
		if(!rcivdstr.equals("true"))
		{
			loadIssues();
		}
	
		lvIssues.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView,
									View view, int position, long id) {
				String isRead="";
				// Read state comes from the row's "new" badge: a visible badge sends "0" (unread),
				// and anything else sends "1".
				TextView isNew=(TextView)view.findViewById(R.id.tvmynew);
				if(isNew.getVisibility()==View.VISIBLE)
				{
					isRead = "0";
					
				}
				else
				{
					isRead = "1";
				}
				Intent threadintent = new Intent(getActivity(),IssueConversation.class);
				// The position indexes finalList, the same list given to the adapter, so the row
				// and the issue id stay in step.
				threadintent.putExtra("issueId", finalList.get(position).getissueId());
				threadintent.putExtra("isRead",isRead );
				threadintent.putExtra("lastScreen","1");
				getActivity().startActivity(threadintent);
				getActivity().overridePendingTransition(
						R.anim.closefrom, R.anim.closeto);
			}
		});
		return rootview;
	}
	public void loadIssues()
	 {
		 // Resets the view first. An alpha of 0 hides the spinner while keeping it in the layout.
		 lvIssues.setVisibility(View.GONE);
		 tverror.setVisibility(View.GONE);
		 mLoadingView.setAlpha(0);
		 // Without a valid issue configuration no load is attempted, and the settings-failed
		 // message is shown instead.
		 if(global.checkIssueConfig())
		 {
			 if(global.isNetworkAvailable())
			 {
				 mLoadingView.setAlpha(1);
				 loadIssueApi();
			 }
			 else
			 {
				 // The offline path reads the JSON cached by earlier loads, and "noissue" marks an
				 // absent cache. If parsing fails, a null array reaches loadMyIssues, where the
				 // length call throws inside its catch-all, leaving the list and error hidden.
				 String offlineIssues=Global.appPref.getString("myIssues", "noissue");
				 if(!offlineIssues.matches("noissue"))
				 {
					 JSONArray array = null;
					 try {
						 array = new JSONArray(offlineIssues);
					 } catch (JSONException e) {
						 e.printStackTrace();
					 }
					 loadMyIssues(array);
				 }
				 else
				 {
					 lvIssues.setVisibility(View.GONE);
					 tverror.setVisibility(View.VISIBLE);
					 tverror.setText(String.format(getResources().getString(R.string.noissueshere),
							 Global.globalization("Issues")));
				 }

			 }
		 }
		 else
		 {
			 lvIssues.setVisibility(View.GONE);
			 tverror.setVisibility(View.VISIBLE);
			 tverror.setText(String.format(
					 getResources().getString(R.string.issuesettingsFailed),Global.globalization("Issue")));
		 }
	 }
	public void loadIssueApi()
	{
		JSONObject params=new JSONObject();
		try {
			
			// A non-empty static override site id takes precedence over the stored one.
			params.put("siteId",(Global.siteidforissues!=null&&!Global.siteidforissues.isEmpty())?Global.siteidforissues:global.getSiteId());
			params.put("apiKey",global.getApikey());
			params.put("issueTypeId", global.getIssueTypeId());
			Log.i("IssueParams", "siteId=" + params.optString("siteId") + ", issueTypeId=" + params.optString("issueTypeId"));
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		 // The response body's "status" decides the outcome: "1" renders the issues, "0" or "2"
		 // shows the server's message, and other values change nothing beyond hiding the spinner.
		 handler =AsyncRequestHandler.getInstance();
			handler.makeRequest(params, Global.formatLink(Global.getMyIssues), getActivity(), new RequestListener() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					mLoadingView.setAlpha(0);
					JSONObject params =response;
					String status =null;
					status =params.optString("status");
					if(status !=null)
					{
						if(status.matches("1"))
						{
							lvIssues.setVisibility(View.VISIBLE);
							tverror.setVisibility(View.GONE);
							
							// The raw issues array is cached before rendering, so the offline path
							// and the bus refresh can rebuild the list later.
							Global.appPref.edit().putString("myIssues",response.optJSONArray("issues").toString()).commit();
							loadMyIssues(response.optJSONArray("issues"));
						}
						else if(status.matches("0")||status.matches("2"))
						{
							// Status "2" also clears the cache. Storing null through
							// SharedPreferences removes the key, so a later offline load gets the
							// "noissue" default and shows the no-issues message.
							lvIssues.setVisibility(View.VISIBLE);
							tverror.setVisibility(View.VISIBLE);
							tverror.setText(response.optString("msg"));
							if(status.matches("2")){
								Global.appPref.edit().putString("myIssues", null).commit();
							}
							
						}
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, JSONObject response) {
					mLoadingView.setAlpha(0);
					// On 401, analytics errors are caught separately so they cannot stop
					// deleteAllRecords from running.
					if(statusCode==401){
						try{
							global.addAnalytics("Logout",getActivity().getApplicationContext(), "401 Unauthorized Credentials load issues", "my issues page");
						}catch(Exception e){
							Log.e("exceptionforbug", e.toString());
						}
						global.deleteAllRecords(getActivity());
					}else{
						try{
							// For any other failure, the snackbar's retry reruns the whole
							// loadIssues decision, and setDuration extends the display from
							// LENGTH_LONG to ten seconds.
							Snackbar snack = Snackbar.make(rl_container, getResources().getString(R.string.errorincontactingserver),Snackbar.LENGTH_LONG)
									.setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											loadIssues();
										}
									});
							View v=snack.getView();
							TextView tv=v.findViewById(R.id.snackbar_text);
							tv.setTextColor(getResources().getColor(R.color.white));
							snack.setDuration(10000);
							snack.show();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}


				@Override
				public void onFailureThrowable(int statusCode, Header[] headers,String responseString,Throwable throwable) {
					// Handles throwable failures the same way as onFailure: 401 clears records,
					// and anything else offers a retry.
					mLoadingView.setAlpha(0);
					if(statusCode==401){
						try{
							global.addAnalytics("Logout",getActivity().getApplicationContext(), "401 Unauthorized Credentials load issues", "my issues page");
						}catch(Exception e){
							Log.e("exceptionforbug", e.toString());
						}
						global.deleteAllRecords(getActivity());
					}else{
						try{
							Snackbar snack = Snackbar.make(rl_container, getResources().getString(R.string.errorincontactingserver),Snackbar.LENGTH_LONG)
									.setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											loadIssues();
										}
									});
							View v=snack.getView();
							TextView tv=v.findViewById(R.id.snackbar_text);
							tv.setTextColor(getResources().getColor(R.color.white));
							snack.setDuration(10000);
							snack.show();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			});
	}
	public void onResume() {
		super.onResume();
	}
	public void onPause() {
		super.onPause();
	}
	 public void onStop() {
		 super.onStop();
	}
	@Subscribe
    public void getMessage(final EventsBusClass.ActivityFragmentMessage message) {
		// Rebuilds the list from the cache without a network call. If nothing is cached, the
		// default is an empty array's text, "[]", which ends in the empty-list message.
		if(message.getMessage().equals("refresh"))
		{
			try {
				loadMyIssues(new JSONArray(Global.appPref.getString("myIssues",""+new JSONArray())));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("eventbustriggered","yes");
		}

    }
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Global.getBus().unregister(this);

	}
	public void loadMyIssues(JSONArray issuesArr)
	{
		String siteid=(Global.siteidforissues!=null&&!Global.siteidforissues.isEmpty())?Global.siteidforissues:Global.getSiteIdnew();
		ArrayList<String> filterbystatustype=Global.filterbystatustype;
		Log.e("fjhbvjdf",filterbystatustype.toString());
		Set<String> selectdepttype;
		try {
			// Any exception, such as the fragment having no activity, leaves an empty department
			// set. An empty set matches no issue, so nothing is listed.
			selectdepttype = getActivity().getSharedPreferences("ISSUESDEPTTFILTER", Context.MODE_PRIVATE).getStringSet("departments", new HashSet<String>());
			Log.e("kjdfhkdsf", String.valueOf(selectdepttype));
		} catch (Exception e) {
			selectdepttype = new HashSet<String>();
		}
		// Fall back to the alternate department filter preference file
		if(selectdepttype.size()==0)
		{
			try{
				selectdepttype = getActivity().getSharedPreferences("ISSUESDEPTFILTER",Context.MODE_PRIVATE).getStringSet("departments",new HashSet<String>());


			}
			catch (Exception ce){
				ce.printStackTrace();
			}
		}
		// The local variable is the same object as Global.filterbystatustype, so filling in all
		// seven statuses here also changes the shared list for later calls.
		if(filterbystatustype.size()==0){
			filterbystatustype.add("Open");
			filterbystatustype.add("Reopened");
			filterbystatustype.add("Duplicate");
			filterbystatustype.add("Completed");
			filterbystatustype.add("Deferred");
			filterbystatustype.add("Closed");
			filterbystatustype.add("Reject");
		}

		
		// The buckets are new on every call, so each render reflects only the given array.
		issuesList=new ArrayList<Issues>();
		overdueList=new ArrayList<Issues>();
		tomList=new ArrayList<Issues>();
		todayList=new ArrayList<Issues>();
		noduedateList=new ArrayList<Issues>();
		dateList=new ArrayList<Issues>();
		try {
			  
			JSONObject  issuedetailLoopObject =new JSONObject();
			JSONArray issuedetailArray=issuesArr;
			int length=issuedetailArray.length();
			for(int i=0;i<length;i++)
			{
				issuedetailLoopObject=issuedetailArray.getJSONObject(i);
				Log.i("pakkamalumnai",issuedetailLoopObject.optString("flagIssue"));
				// Each issue passes a chain of filters. When filterflag is set, it must be
				// flagged; its departmentId must be in the department set; its statusLabel must be
				// in the status filter; and its timeline picks the bucket. With openissues set,
				// only status "0" is kept. For example, department "7" selected, "Open", "Due
				// Today" and status "1" is dropped with openissues, and goes to todayList without
				// it.
				if(!IssuesListActivity.filterflag||issuedetailLoopObject.optString("flagIssue").equals("true"))
				{
					if(selectdepttype.contains(issuedetailLoopObject.optString("departmentId")))
					{
						if(filterbystatustype.contains(issuedetailLoopObject.optString("statusLabel"))) {
							// Timelines other than the five matched strings fall through every
							// branch, so those issues are not listed.
							if (issuedetailLoopObject.optString("timeline").matches("Due Tomo")) {
								if (IssuesListActivity.openissues) {
									if (issuedetailLoopObject.optString("status").equals("0")) {
										tomList.add(global.addIssue(issuedetailLoopObject, "tom", "assign"));
									}

								} else {
									tomList.add(global.addIssue(issuedetailLoopObject, "tom", "assign"));
								}

							} else if (issuedetailLoopObject.optString("timeline").matches("Due Today")) {
								if (IssuesListActivity.openissues) {
									if (issuedetailLoopObject.optString("status").equals("0")) {
										todayList.add(global.addIssue(issuedetailLoopObject, "today", "assign"));
									}

								} else {
									todayList.add(global.addIssue(issuedetailLoopObject, "today", "assign"));
								}
							} else if (issuedetailLoopObject.optString("timeline").matches("Overdue")) {
								if (IssuesListActivity.openissues) {
									if (issuedetailLoopObject.optString("status").equals("0")) {
										overdueList.add(global.addIssue(issuedetailLoopObject, "overdue", "assign"));
									}

								} else {
									overdueList.add(global.addIssue(issuedetailLoopObject, "overdue", "assign"));
								}
							} else if (issuedetailLoopObject.optString("timeline").matches("No Due Date")) {
								if (IssuesListActivity.openissues) {
									if (issuedetailLoopObject.optString("status").equals("0")) {
										noduedateList.add(global.addIssue(issuedetailLoopObject, "nodate", "assign"));
									}

								} else {
									noduedateList.add(global.addIssue(issuedetailLoopObject, "nodate", "assign"));
								}
							} else if (issuedetailLoopObject.optString("timeline").matches("Due Later Date")) {
								if (IssuesListActivity.openissues) {
									if (issuedetailLoopObject.optString("status").equals("0")) {
										dateList.add(global.addIssue(issuedetailLoopObject, "laterdate", "assign"));
									}

								} else {
									dateList.add(global.addIssue(issuedetailLoopObject, "laterdate", "assign"));
								}
							}
						}
					}
				}
		  	}
			finalList=new ArrayList<Issues>();
			
			// Collections.sort is stable, so this bucket order (tomorrow, today, overdue, no date,
			// later) is kept among issues with equal sort keys.
			finalList.addAll(tomList);
			finalList.addAll(todayList);
			finalList.addAll(overdueList);
			finalList.addAll(noduedateList);
			finalList.addAll(dateList);
			
			// Sort by the selected key; descending order swaps the operands
			Collections.sort(finalList,new Comparator<Issues>() {
				@Override
				public int compare(Issues l1, Issues l2) {
					Issues l3;
					l3=l1;
					if(IssuesListActivity.sortDescendingFlag)
					{
						l1=l2; l2=l3;
					}

					if(IssuesListActivity.sortBy==1)
					{
						return l1.getcreatedtimeinlong().compareTo(l2.getcreatedtimeinlong());
					}
					else if(IssuesListActivity.sortBy==3)
					{
						return l1.getduedateinlong().compareTo(l2.getduedateinlong());
					}
					else if(IssuesListActivity.sortBy==2)
					{
						return l1.getLastrecentactivity().compareTo(l2.getLastrecentactivity());
					}
					else
					{
						return l2.getLastrecentactivity().compareTo(l1.getLastrecentactivity());
					}

				}
			});
			// The input array is cached again here, so renders from the bus or the offline path
			// rewrite the same data.
			Global.appPref.edit().putString("myIssues",""+issuesArr).commit();
			try {
				// If the adapter cannot be built, the exception is swallowed and the list keeps
				// its previous adapter.
				IssuesAdapter adapter=new IssuesAdapter(finalList, getActivity(), global,"myissues");
				lvIssues.setAdapter(adapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			// The message is shown whenever filtering leaves nothing, even when the server
			// returned issues.
			if(finalList.size()>0){
				lvIssues.setVisibility(View.VISIBLE);
				tverror.setVisibility(View.GONE);
			}else{
				lvIssues.setVisibility(View.GONE);
				tverror.setVisibility(View.VISIBLE);
				tverror.setText(String.format(String.format(
						getResources().getString(R.string.noissueassignedtoyou),Global.globalization("Issue"))));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void LoadOrderedList()
	{
		// Concatenates the buckets as overdue, today, tomorrow, later date, then no date, which
		// differs from finalList's order. It does not clear OrderedList, so repeated calls
		// duplicate entries.
		for(int i=0;i<overdueList.size();i++)
		{
			OrderedList.add(overdueList.get(i));
		}
		for(int i=0;i<todayList.size();i++)
		{
			OrderedList.add(todayList.get(i));
		}
		for(int i=0;i<tomList.size();i++)
		{
			OrderedList.add(tomList.get(i));
		}
		for(int i=0;i<dateList.size();i++)
		{
			OrderedList.add(dateList.get(i));
		}
		for(int i=0;i<noduedateList.size();i++)
		{
			OrderedList.add(noduedateList.get(i));
		}
	}

	/**
	 * Maps one issue JSON object to an Issues model. The tabname argument is stored as is, and the
	 * list tag picks the due-date text and separator header. A server "read" of "0" becomes "1"
	 * when the local database has a read record for the id; any other value is copied unchanged.
	 */
	public Issues addIssue(JSONObject jsonobj,String list,String tabname)
	{
		Issues i=new Issues();
		i.setIssueName(jsonobj.optString("title"));
		i.setIssueId(jsonobj.optString("id"));
		i.setSection(jsonobj.optString("timeline"));
		i.setDepartment(jsonobj.optString("department"));
		i.setLocation(jsonobj.optString("location"));
		i.setAssignedto(jsonobj.optString("assignedTo"));
		i.setRaisedby(jsonobj.optString("raisedBy"));
		i.setPriority(jsonobj.optString("priority"));
		i.setTab(tabname);
		i.setActualdate(jsonobj.optString("dueDate"));
		// lastActivityOn is converted through the shared time format into a millisecond string,
		// then parsed to a long for sorting.
		i.setLastrecentactivity(Long.parseLong(Global.getTimeinMilliseconds(jsonobj.optString("lastActivityOn"),Global.svtimeFormat1)));
		if(jsonobj.optString("read").matches("0"))
		{
			if(Global.trakdDB.getIssueReadById(jsonobj.optString("id")).size()!=0)
			{
				i.setIssueRead("1");
			}
			else
			{
				i.setIssueRead("0");
			}
		}
		else
		{
			i.setIssueRead(jsonobj.optString("read"));
		}
		i.setstatus(jsonobj.optString("statusLabel"));
		if(list=="overdue")
		{
			i.setSection("Overdue");
			i.setDuedate("Due "+jsonobj.optString("dueDate"));
			i.setSeperatortag(getResources().getString(R.string.Overdue));
		}
		else if(list=="today")
		{
			i.setSection("Due Today");
			i.setDuedate(getResources().getString(R.string.Duetoday));
			i.setSeperatortag(getResources().getString(R.string.Duetoday));
		}
		else if(list=="tom")
		{
			// For "tom", the section keeps the value copied from timeline, since no override is
			// applied here.
			i.setDuedate(getResources().getString(R.string.Duetomo));
			i.setSeperatortag(getResources().getString(R.string.Duetomo));
		}
		else if(list=="nodate")
		{
			// "nodate" gets an empty due label and no separator tag, unlike the other buckets.
			i.setDuedate("");
		}
		else if(list=="laterdate")
		{
			i.setDuedate(getResources().getString(R.string.due)+" "+jsonobj.optString("dueDate"));
			i.setSeperatortag(getResources().getString(R.string.due)+" "+getResources().getString(R.string.laterdate));
		}
		return i;

	}

}
