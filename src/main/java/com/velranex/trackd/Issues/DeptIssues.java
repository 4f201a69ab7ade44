/*
 * Shows a department's issues as a filtered, sorted list and keeps it in step with the server and
 * with app-wide events. onCreateView builds the view, registers on the event bus and may call
 * loadIssues right away; loadIssues checks settings and connectivity before loadIssueApi posts the
 * request. A successful reply is cached in appPref under "deptissues" and passed to loadMyIssues,
 * which filters, buckets, sorts and binds it. A "refresh" bus message rebuilds the list from that
 * cache with no network call. Filters and sort order come from static fields on Global and
 * IssuesListActivity, so they are shared with other screens.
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

/**
 * Holds one bucket list per timeline; loadMyIssues rebuilds every bucket on each call and
 * concatenates them into finalList, which backs the adapter and is indexed by row clicks.
 */
public class DeptIssues extends Fragment {
    private ArrayList<Issues> issuesList = new ArrayList<>();
    private ArrayList<Issues> overdueList = new ArrayList<>();
    private ArrayList<Issues> todayList = new ArrayList<>();
    private ArrayList<Issues> tomList = new ArrayList<>();
    private ArrayList<Issues> noduedateList = new ArrayList<>();
    private ArrayList<Issues> dateList = new ArrayList<>();
    /**
     * Stays null until the first loadMyIssues succeeds, and each later load replaces it, so click
     * positions always match the adapter built from the same list.
     */
    ArrayList<Issues> finalList;
    ListView lvIssues;
    Global global;
    /**
     * Shown and hidden through its alpha rather than its visibility: 1 while a request runs, 0
     * once any outcome arrives.
     */
    private ProgressBar mLoadingView;
    private RelativeLayout rl_container;
    private FloatingActionButton fabAddForm;
    private SwipeRefreshLayout srl;
    private TextView tverror;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.issuelistlayout, container, false);
        // Paired with the unregister in onDestroyView, so the fragment gets "refresh" messages
        // only while it has a view.
        Global.getBus().register(this);
        global = new Global(getActivity());

        srl = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        lvIssues = (ListView) view.findViewById(R.id.issuelistview);
        tverror=(TextView)view.findViewById(R.id.error);
        tverror.setVisibility(View.GONE);

        mLoadingView = (ProgressBar) view.findViewById(R.id.loading_spinner);
        rl_container = (RelativeLayout) view.findViewById(R.id.container);

        fabAddForm = (FloatingActionButton) view.findViewById(R.id.fabaddform);
        fabAddForm.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // The static flag is reset before SelectLocation opens, so issues raised from
                    // here start without the attachment path.
                    Global.RaiseIssueFromAttachment =false;

                    Intent intent = new Intent(getActivity(), SelectLocation.class);
                    intent.putExtra("navigate","front");
                    intent.putExtra("displayLocDetails","false");
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        srl.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The swipe indicator is cleared as soon as loadIssues starts; request
                        // progress is shown by mLoadingView.
                        tverror.setVisibility(View.GONE);
                        loadIssues();
                        srl.setRefreshing(false);
                    }
                }
        );

        // When "usertype" is "true" no load runs at creation, and the list stays empty until a
        // swipe or a "refresh" message.
        SharedPreferences prefs = getActivity().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        String remoteUser = prefs.getString("usertype", "nil");
        if (!remoteUser.equals("true")) {
            loadIssues();
        }

        lvIssues.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The read state is taken from the row itself: if its "new" marker is visible, the
                // issue is passed as unread ("0").
                String isRead="1";
                if(view.findViewById(R.id.tvmynew).getVisibility()==View.VISIBLE){
                    isRead="0";
                }else{
                    isRead="1";
                }

                Intent intent = new Intent(getActivity(), IssueConversation.class);
                // The position indexes finalList, which is the list the current adapter was built
                // from.
                intent.putExtra("issueId", finalList.get(position).getissueId());
                intent.putExtra("isRead",isRead);
                intent.putExtra("lastScreen", "1");
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        });

        return view;
    }


    /**
     * Entry point for loads. It hides the list and error text, then loads only if the issue
     * settings check passes and a network is available; otherwise it shows the matching message in
     * tverror.
     */
    public void loadIssues() {

        tverror.setVisibility(View.GONE);
        lvIssues.setVisibility(View.GONE);
        mLoadingView.setAlpha(0);

        if (global.checkIssueConfig()) {
            if (global.isNetworkAvailable()) {
                loadIssueApi();
            } else {
                lvIssues.setVisibility(View.GONE);
                tverror.setVisibility(View.VISIBLE);
                tverror.setText(getResources().getString(R.string.nointernet));
            }
        } else {
            lvIssues.setVisibility(View.GONE);
            tverror.setVisibility(View.VISIBLE);
            tverror.setText(String.format(getResources().getString(R.string.issuesettingsFailed), Global.globalization("Issue")));
        }
    }

    /**
     * Sends siteId, apiKey and issueTypeId to the department issues endpoint. A JSONException
     * while building the params is only printed, so the request still goes out with whatever keys
     * were set.
     */
    public void loadIssueApi() {
        mLoadingView.setAlpha(1);

        JSONObject params = new JSONObject();
        try {
            // A non-empty Global.siteidforissues overrides the user's own site; null or "" falls
            // back to global.getSiteId().
            params.put("siteId", Global.siteidforissues !=null &&!Global.siteidforissues.isEmpty()?Global.siteidforissues:global.getSiteId());
            params.put("apiKey", global.getApikey());
            params.put("issueTypeId", global.getIssueTypeId());
            Log.i("paramsissues",""+params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncRequestHandler.getInstance().makeRequest(params, Global.formatLink(Global.getDepartmentIssues), getActivity(), new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                mLoadingView.setAlpha(0);
                String status = response.optString("status");
                if (status != null) {
                    // Status "1" caches the raw array before building the list, so a later
                    // "refresh" event can rebuild it offline. Status "0" shows the server's msg.
                    // Any other status leaves the list hidden as loadIssues left it.
                    if (status.matches("1")) {
                        lvIssues.setVisibility(View.VISIBLE);
                        tverror.setVisibility(View.GONE);

                        global.appPref.edit().putString("deptissues", response.optJSONArray("issues").toString()).commit();
                        loadMyIssues(response.optJSONArray("issues"));

                    }else if (status.matches("0")) {
                        lvIssues.setVisibility(View.GONE);
                        tverror.setVisibility(View.VISIBLE);
                        tverror.setText(response.optString("msg"));
                    }
                }

            }

            // On 401 the local records are cleared through global.deleteAllRecords. Any other
            // failure shows a snackbar whose Retry action runs the full loadIssues path again.
            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                mLoadingView.setAlpha(0);
                if (statusCode == 401) {
                    global.deleteAllRecords(getActivity());
                } else {
                    try {
                        Snackbar snackbar = Snackbar.make(rl_container, getResources().getString(R.string.errorincontactingserver), Snackbar.LENGTH_LONG).setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadIssues();
                            }
                        });
                        View sbView = snackbar.getView();
                        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(getResources().getColor(R.color.white));
                        // Replaces LENGTH_LONG with a 10000 ms display so the user has time to tap
                        // Retry.
                        snackbar.setDuration(10000);
                        snackbar.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Handles failures that arrive as a raw string and throwable, in the same way as
            // onFailure: 401 clears records, anything else offers a retry.
            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mLoadingView.setAlpha(0);
                if (statusCode == 401) {
                    global.deleteAllRecords(getActivity());
                } else {
                    try {
                        Snackbar snackbar = Snackbar.make(rl_container, getResources().getString(R.string.errorincontactingserver), Snackbar.LENGTH_LONG).setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadIssues();
                            }
                        });
                        View sbView = snackbar.getView();
                        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(getResources().getColor(R.color.white));
                        snackbar.setDuration(10000);
                        snackbar.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Bus handler. On "refresh" it rebuilds the list from the cached "deptissues" array; with no
     * cache the default "[]" gives an empty list and the "no issues" text.
     */
    @Subscribe
    public void getMessage(EventsBusClass.ActivityFragmentMessage message) {
        if (message.getMessage().equals("refresh")) {
            try {
                loadMyIssues((new JSONArray(global.appPref.getString("deptissues",""+new JSONArray()))));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.i("eventbustriggered", "yes");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Global.getBus().unregister(this);
    }


    /**
     * Builds finalList from a JSON array of issues. An issue is kept only if it passes the flag
     * filter, its department and status label are both selected, and its timeline is one of five
     * known values. Kept issues are bucketed by timeline, joined, sorted and bound to a new
     * IssuesAdapter.
     */
    public void loadMyIssues(JSONArray respissues) {

        String siteid = "";
        if(Global.siteidforissues !=null &&!Global.siteidforissues.isEmpty()) {
            siteid = Global.siteidforissues;
        }
        else {
            siteid = Global.getSiteIdnew();
        }

        ArrayList<String> typesFiltersArray = new ArrayList<String>();
        // The static list is used by reference, so the defaults added below go into
        // Global.filterbystatustype itself and remain there for later calls.
        typesFiltersArray = Global.filterbystatustype;
        Log.e("fjhbvjdf", typesFiltersArray.toString());
        Set<String> deptFiltersArray=new HashSet<>();

        // Department IDs come from the "ISSUESDEPTTFILTER" preferences; any exception falls back
        // to an empty set.
        try {
            deptFiltersArray = getActivity().getSharedPreferences("ISSUESDEPTTFILTER", Context.MODE_PRIVATE).getStringSet
                    ("departments",  new HashSet<String>());
            Log.e("deptdept",""+deptFiltersArray);
        } catch (Exception e) {
            deptFiltersArray = new HashSet<>();
        }

        // When the first store is empty, the set is read from "ISSUESDEPTFILTER". If both are
        // empty, no issue passes the department check and the "no issues" text is shown.
        if(deptFiltersArray.size() == 0){
            try {
                deptFiltersArray = getActivity().getSharedPreferences("ISSUESDEPTFILTER", Context.MODE_PRIVATE).getStringSet
                        ("departments",  new HashSet<String>());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An empty status filter means every label is allowed: the seven labels below are added so
        // the contains check admits them all.
        if(typesFiltersArray.size() == 0){
            typesFiltersArray.add("Open");
            typesFiltersArray.add("Reopened");
            typesFiltersArray.add("Duplicate");
            typesFiltersArray.add("Completed");
            typesFiltersArray.add("Deferred");
            typesFiltersArray.add("Closed");
            typesFiltersArray.add("Reject");
        }
        issuesList = new ArrayList<>();
        overdueList = new ArrayList<>();
        tomList = new ArrayList<>();
        todayList = new ArrayList<>();
        noduedateList = new ArrayList<>();
        dateList = new ArrayList<>();

        try{
            int totalissues = respissues.length();
            for(int i=0;i<totalissues;i++){

                JSONObject obj = new JSONObject();
                obj = respissues.getJSONObject(i);
                // With IssuesListActivity.filterflag set, only issues whose flagIssue is the
                // string "true" pass; otherwise flags are ignored.
                if(!IssuesListActivity.filterflag || "true".equals(obj.optString("flagIssue"))) {
                    if (deptFiltersArray.contains(obj.optString("departmentId")) && typesFiltersArray.contains(obj.optString("statusLabel"))) {
                    // Each timeline label picks a bucket and a tag for global.addIssue. A timeline
                    // outside the five labels drops the issue. With IssuesListActivity.openissues
                    // set, only issues whose status is "0" are kept in any bucket.
                    if ((obj.optString("timeline")).matches("Due Tomo")) {
                        if(IssuesListActivity.openissues) {
                            if((obj.optString("status")).equals("0")) {
                                tomList.add(global.addIssue(obj, "tom", "assign"));
                            }
                        }else {
                        tomList.add(global.addIssue(obj, "tom", "assign"));
                        }
                    } else if ((obj.optString("timeline")).matches("Due Today")) {
                        if(IssuesListActivity.openissues) {
                            if((obj.optString("status")).equals("0")) {
                                todayList.add(global.addIssue(obj, "today", "assign"));
                            }
                        }else {
                        todayList.add(global.addIssue(obj, "today", "assign"));
                        }
                    } else if ((obj.optString("timeline")).matches("Overdue")) {
                        if(IssuesListActivity.openissues) {
                            if((obj.optString("status")).equals("0")) {
                                overdueList.add(global.addIssue(obj, "overdue", "assign"));
                            }
                        }else {
                        overdueList.add(global.addIssue(obj, "overdue", "assign"));
                        }
                    } else if ((obj.optString("timeline")).matches("No Due Date")) {
                        if(IssuesListActivity.openissues) {
                            if((obj.optString("status")).equals("0")) {
                                noduedateList.add(global.addIssue(obj, "nodate", "assign"));
                            }
                        }else {
                        noduedateList.add(global.addIssue(obj, "nodate", "assign"));
                        }
                    } else if ((obj.optString("timeline")).matches("Due Later Date")) {
                        if(IssuesListActivity.openissues) {
                            if((obj.optString("status")).equals("0")) {
                                dateList.add(global.addIssue(obj, "laterdate", "assign"));
                            }
                        }else {
                        dateList.add(global.addIssue(obj, "laterdate", "assign"));
                        }
                    }
                }
                }

            }

            // Buckets are joined as tomorrow, today, overdue, no due date, later date.
            // Collections.sort is stable, so this order only decides ties between equal sort keys.
            finalList = new ArrayList<>();
            finalList.addAll(tomList);
            finalList.addAll(todayList);
            finalList.addAll(overdueList);
            finalList.addAll(noduedateList);
            finalList.addAll(dateList);
            // Exceptions thrown here or in binding are caught below, leaving the previous adapter
            // and visibility in place.
            Collections.sort(finalList, new Comparator<Issues>() {
                @Override
                public int compare(Issues lhs, Issues rhs) {
                    // Swapping the operands reverses each branch below. For example, with sortBy 1
                    // and created times 100 and 200, the issue created at 100 comes first; with
                    // the flag set, the one at 200 comes first.
                    if(IssuesListActivity.sortDescendingFlag) {
                        Issues temp = rhs; // swap sorting order
                        rhs = lhs;
                        lhs = temp;
                    }

                    // sortBy 0 and any unknown value order by last activity with rhs first, and
                    // sortBy 2 uses the same field the other way round. sortBy 1 uses created time
                    // and sortBy 3 uses due date.
                    if (IssuesListActivity.sortBy == 0) {
                        return (rhs.getLastrecentactivity()).compareTo(lhs.getLastrecentactivity());
                    } else  if (IssuesListActivity.sortBy == 1) {
                        return (lhs.getcreatedtimeinlong()).compareTo(rhs.getcreatedtimeinlong());
                    } else  if (IssuesListActivity.sortBy == 2) {
                        return (lhs.getLastrecentactivity()).compareTo(rhs.getLastrecentactivity());
                    } else  if (IssuesListActivity.sortBy == 3) {
                        return (lhs.getduedateinlong()).compareTo(rhs.getduedateinlong());
                    }
                    else{
                        return (rhs.getLastrecentactivity()).compareTo(lhs.getLastrecentactivity());
                    }
                }
            });
            Log.e("Start timeinmillis", ""+System.currentTimeMillis());
            // A new adapter is built on every load from finalList and the application context,
            // tagged "Dept".
            IssuesAdapter adapter = new IssuesAdapter(finalList, getActivity().getApplicationContext(), global,"Dept");
            lvIssues.setAdapter(adapter);
            Log.e("Stop timeinmillis", ""+System.currentTimeMillis());


            // Visibility is set from the filtered result, not from the server count: a reply with
            // issues that all fail the filters still shows the "no issues" text.
            if(finalList.size()>0) {
                lvIssues.setVisibility(View.VISIBLE);
                tverror.setVisibility(View.GONE);
            }else{
                lvIssues.setVisibility(View.GONE);
                tverror.setVisibility(View.VISIBLE);
                tverror.setText(String.format(getResources().getString(R.string.noissueshere),Global.globalization("Issues")));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
