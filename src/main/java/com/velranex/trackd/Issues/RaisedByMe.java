/*
 * Shows the issues the user has raised, fetched from a server, filtered by the user's choices and
 * sorted. onCreateView wires the add button, swipe-to-refresh and row clicks, then calls
 * loadIssues; that checks issue config and the network before loadIssueApi posts the request. On
 * status "1" the raw issues array is cached in preferences and passed to loadMyIssues, which
 * filters by flag, department, status and open state, groups by timeline, sorts and binds the
 * list. A "refresh" bus event rebuilds the list from that cache without the network. Filters and
 * sort order come from static fields on Global and IssuesListActivity, so other screens change
 * them before a reload.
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
 * The fragment registers itself on the event bus while its view exists, so getMessage only
 * receives events between onCreateView and onDestroyView.
 */
public class RaisedByMe extends Fragment {

    ListView lvIssues;

    Global global;
    private TextView tverror;
    /**
     * Rows as currently bound to the adapter, in display order; the row click handler indexes it
     * by position, so it must be the same list the adapter was built from. It stays null until
     * loadMyIssues first runs.
     */
    ArrayList<Issues> finalList;
    private RelativeLayout rl_container;
    private FloatingActionButton fabAddForm;
    /**
     * Per-timeline lists, replaced with new empty lists on each loadMyIssues call and then merged
     * into finalList.
     */
    private ArrayList<Issues> issuesList = new ArrayList<Issues>();
    private ArrayList<Issues> overdueList = new ArrayList<Issues>();
    private ArrayList<Issues> todayList = new ArrayList<Issues>();
    private ArrayList<Issues> tomList = new ArrayList<Issues>();
    private ArrayList<Issues> noduedateList = new ArrayList<Issues>();
    private ArrayList<Issues> dateList = new ArrayList<Issues>();
    /**
     * Shown and hidden through its alpha (1 or 0) rather than its visibility, so it keeps its
     * place in the layout.
     */
    private ProgressBar mLoadingView;

    private SwipeRefreshLayout srl;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.issuelistlayout, container,
                false);
        // Paired with the unregister in onDestroyView; each new view registers once and
        // unregisters once.
        Global.getBus().register(this);
        global = new Global(getActivity());
        srl = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        lvIssues = (ListView) view.findViewById(R.id.issuelistview);
        tverror = (TextView) view.findViewById(R.id.error);

        rl_container = (RelativeLayout) view.findViewById(R.id.container);
        tverror.setVisibility(View.GONE);

        mLoadingView = (ProgressBar) view.findViewById(R.id.loading_spinner);

        fabAddForm = (FloatingActionButton) view.findViewById(R.id.fabaddform);

        // Starts raising a new issue: clearing RaiseIssueFromAttachment marks the flow as not
        // started from an attachment before the location picker opens.
        fabAddForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    Global.RaiseIssueFromAttachment = false;
                    Intent locationintent = new Intent(getActivity(),
                            SelectLocation.class);
                    locationintent.putExtra("navigate", "front");
                    locationintent.putExtra("displayLocDetails", "false");
                    startActivity(locationintent);
                    getActivity().overridePendingTransition(R.anim.closefrom,
                            R.anim.closeto);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // loadIssues only starts an async request, so the swipe indicator is hidden at once and
        // mLoadingView shows progress until the callback.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                loadIssues();
                srl.setRefreshing(false);

            }
        });

        // First load as soon as the view is built.
        loadIssues();

        lvIssues.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The read state comes from the row's "new" badge: a visible badge sends "0"
                // (unread), a hidden or invisible one sends "1".
                final String isRead = ((TextView) arg1
                        .findViewById(R.id.tvmynew)).getVisibility() == View.VISIBLE ? "0"
                        : "1";

                Intent issuepageintent = new Intent(getActivity(),
                        IssueConversation.class);
                // arg2 is the row position, valid only because the adapter was built from
                // finalList in the same order.
                issuepageintent.putExtra("issueId",
                        finalList.get(arg2).getissueId());
                issuepageintent.putExtra("isRead", isRead);
                // Tells IssueConversation it was opened from this tab ("1").
                issuepageintent.putExtra("lastScreen", "1");
                getActivity().startActivity(issuepageintent);
                getActivity().overridePendingTransition(R.anim.closefrom,
                        R.anim.closeto);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Resets the screen to a blank state, then ends in one of three ways: a request is sent, a
     * no-internet message, or an issue-settings message.
     */
    public void loadIssues() {
        tverror.setVisibility(View.GONE);
        lvIssues.setVisibility(View.GONE);
        mLoadingView.setAlpha(0);

        // The config check comes first, so a missing issue configuration is reported even when
        // offline.
        if (global.checkIssueConfig()) {
            if (global.isNetworkAvailable())
                loadIssueApi();
            else {
                lvIssues.setVisibility(View.GONE);
                tverror.setVisibility(View.VISIBLE);
                tverror.setText(getResources().getString(R.string.nointernet));
            }
        } else {
            lvIssues.setVisibility(View.GONE);
            tverror.setVisibility(View.VISIBLE);
            // The format string gets the localized word for "Issue" from Global.globalization.
            tverror.setText(String.format(
                    getResources().getString(R.string.issuesettingsFailed),
                    Global.globalization("Issue")));
        }
    }

    /**
     * Sends the site, API key and issue type to the raised-issues endpoint. A non-empty
     * Global.siteidforissues overrides the user's own site id. A JSONException is only printed,
     * and the request still goes out with whatever keys were already added.
     */
    public void loadIssueApi() {
        mLoadingView.setAlpha(1);
        final JSONObject json = new JSONObject();
        try {
            json.put("siteId",
                    Global.siteidforissues != null
                            && !Global.siteidforissues
                            .isEmpty() ? Global.siteidforissues
                            : global.getSiteId());
            json.put("apiKey", global.getApikey());
            json.put("issueTypeId", global.getIssueTypeId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Callbacks may arrive after the user has left the screen. Every path hides the spinner
        // first.
        AsyncRequestHandler.getInstance().
                makeRequest(json, Global.formatLink(Global.getRaisedIssues), getActivity(), new RequestListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject responseString) {
                        mLoadingView.setAlpha(0);

                        // optString returns "" for a missing key. Any status other than "1" or "0"
                        // leaves the list and error text as loadIssues hid them.
                        final String status = responseString.optString("status");

                        if (status != null) {
                            if (status.matches("1")) {
                                lvIssues.setVisibility(View.VISIBLE);
                                tverror.setVisibility(View.GONE);
                                // The raw issues array is cached under "raisedbymeissues" before
                                // filtering, so a later "refresh" event can re-filter it with new
                                // settings. commit writes synchronously, so the cache is in place
                                // before loadMyIssues runs.
                                global.appPref.edit()
                                        .putString("raisedbymeissues",
                                                responseString
                                                        .optJSONArray("issues")
                                                        .toString()).commit();

                                loadMyIssues(responseString
                                        .optJSONArray("issues"));
                            } else if (status.matches("0")) {
                                // Status "0" shows the server's "msg" text instead of the list.
                                lvIssues.setVisibility(View.GONE);
                                tverror.setVisibility(View.VISIBLE);
                                tverror.setText(responseString.optString("msg"));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                        mLoadingView.setAlpha(0);
                        // A 401 clears all stored records through Global.deleteAllRecords. Any
                        // other failure shows a Snackbar whose retry action reruns the full
                        // loadIssues check.
                        if (statusCode == 401) {
                            global.deleteAllRecords(getActivity());
                        } else {

                            try {
                                Snackbar mSnackbar = Snackbar
                                        .make(rl_container,
                                                getResources()
                                                        .getString(
                                                                R.string.errorincontactingserver),
                                                Snackbar.LENGTH_LONG)
                                        .setAction(
                                                getResources().getString(
                                                        R.string.retry),
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        loadIssues();
                                                    }
                                                });

                                View mView = mSnackbar.getView();
                                TextView mTextView = (TextView) mView
                                        .findViewById(com.google.android.material.R.id.snackbar_text);
                                mTextView.setTextColor(getResources().getColor(
                                        R.color.white));
                                // Replaces the LENGTH_LONG passed to make with a 10000 ms display,
                                // giving time to tap retry.
                                mSnackbar.setDuration(10000);
                                mSnackbar.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailureThrowable(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        mLoadingView.setAlpha(0);
                        if (statusCode == 401) {
                            global.deleteAllRecords(getActivity());
                        } else {

                            try {
                                Snackbar mSnackbar = Snackbar
                                        .make(rl_container,
                                                getResources()
                                                        .getString(
                                                                R.string.errorincontactingserver),
                                                Snackbar.LENGTH_LONG)
                                        .setAction(
                                                getResources().getString(
                                                        R.string.retry),
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        loadIssues();
                                                    }
                                                });

                                View mView = mSnackbar.getView();
                                TextView mTextView = (TextView) mView
                                        .findViewById(com.google.android.material.R.id.snackbar_text);
                                mTextView.setTextColor(getResources().getColor(
                                        R.color.white));
                                mSnackbar.setDuration(10000);
                                mSnackbar.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Only the "refresh" message is handled. It re-filters the cached array using the current
     * filter and sort settings, without a network call.
     */
    @Subscribe
    public void getMessage(EventsBusClass.ActivityFragmentMessage message) {
        if (message.getMessage().equals("refresh")) {
            try {
                // If nothing is cached yet, the default is the text of an empty JSONArray ("[]").
                // It parses to an empty list, so the screen shows the no-issues message rather
                // than failing.
                loadMyIssues(new JSONArray(global.appPref
                        .getString("raisedbymeissues", "" + new JSONArray())));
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
     * Builds finalList from a raw issues array in four steps: filter each item, put it in a
     * timeline bucket, merge the buckets, then sort. Every exception is caught and printed, which
     * leaves the list as it was before the call.
     */
    public void loadMyIssues(JSONArray responseJson) {
        try {
            String siteId = "";

            if (Global.siteidforissues != null
                    && !Global.siteidforissues.isEmpty())
                siteId = Global.siteidforissues;
            else
                Global.getSiteIdnew();

            ArrayList<String> statusgroups = new ArrayList<String>();
            // This is the shared Global.filterbystatustype list itself, not a copy. The defaults
            // added below stay in the global list for later calls and other screens.
            statusgroups = Global.filterbystatustype;

            Set<String> departmentsGroups = new HashSet<String>();

            // Departments are read from the "ISSUESDEPTTFILTER" file first. If that set is empty,
            // "ISSUESDEPTFILTER" is tried. An issue passes only if its departmentId is in the
            // chosen set, so if both sets are empty no issue is shown.
            SharedPreferences pref = getActivity().getSharedPreferences(
                    "ISSUESDEPTTFILTER", 0);
            departmentsGroups = pref.getStringSet("departments",
                    new HashSet<String>());
            Log.e("fkjngkfd", departmentsGroups.toString());

            if (departmentsGroups.size() == 0) {
                try {
                    final SharedPreferences departmentsPref = getActivity()
                            .getSharedPreferences("ISSUESDEPTFILTER", Context.MODE_PRIVATE);
                    departmentsGroups = departmentsPref.getStringSet(
                            "departments", new HashSet<String>());

                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }

            // With no status chosen, these seven labels are allowed. An issue whose statusLabel
            // matches none of them is dropped.
            if (statusgroups.size() == 0) {
                statusgroups.add("Open");
                statusgroups.add("Reopened");
                statusgroups.add("Duplicate");
                statusgroups.add("Completed");
                statusgroups.add("Deferred");
                statusgroups.add("Closed");
                statusgroups.add("Reject");
            }

            // New lists on every call, so repeated loads and refresh events never duplicate rows.
            issuesList = new ArrayList<Issues>();
            overdueList = new ArrayList<Issues>();
            tomList = new ArrayList<Issues>();
            todayList = new ArrayList<Issues>();
            noduedateList = new ArrayList<Issues>();
            dateList = new ArrayList<Issues>();
            try {
                JSONObject localissueJson = new JSONObject();
                JSONArray array = responseJson;
                int length = array.length();
                Log.e("jhfj", array.toString());
                for (int i = 0; i < length; i++) {
                    localissueJson = array.getJSONObject(i);

                    // The filters run in order: flag (when IssuesListActivity.filterflag is set,
                    // only items whose flagIssue reads "true"), then department, then status
                    // label. The first filter that fails skips the item.
                    if (IssuesListActivity.filterflag) {
                        if (!"true".equals(localissueJson.optString("flagIssue")))
                            continue;

                    }

                    if (!departmentsGroups.contains(localissueJson
                            .optString("departmentId")))
                        continue;

                    if (!statusgroups.contains(localissueJson
                            .optString("statusLabel")))
                        continue;

                    // matches() needs the whole string to match. These labels contain no regex
                    // characters, so each test acts as an exact equals. An item whose timeline is
                    // none of the five labels is dropped. In every bucket,
                    // IssuesListActivity.openissues keeps only items with status "0".
                    if (localissueJson.optString("timeline").matches("Due Tomo")) {
                        if (IssuesListActivity.openissues) {
                            if (localissueJson.optString("status").equals("0"))
                                tomList.add(global.addIssue(
                                        localissueJson, "tom", "assign"));
                        } else
                            tomList.add(global.addIssue(
                                    localissueJson, "tom", "assign"));
                    } else if (localissueJson.optString("timeline").matches("Due Today")) {
                        if (IssuesListActivity.openissues) {
                            if (localissueJson.optString("status").equals("0"))
                                todayList.add(global.addIssue(
                                        localissueJson, "today", "assign"));
                        } else {
                            todayList.add(global.addIssue(
                                    localissueJson, "today", "assign"));
                        }
                    } else if (localissueJson.optString("timeline").matches("Overdue")) {
                        if (IssuesListActivity.openissues) {
                            if (localissueJson.optString("status").equals("0"))
                                overdueList.add(global.addIssue(
                                        localissueJson, "overdue", "assign"));
                        } else {
                            overdueList.add(global.addIssue(
                                    localissueJson, "overdue", "assign"));
                        }
                    } else if (localissueJson.optString("timeline").matches("No Due Date")) {
                        if (IssuesListActivity.openissues) {
                            if (localissueJson.optString("status").equals("0"))
                                noduedateList.add(global.addIssue(
                                        localissueJson, "nodate", "assign"));
                        } else {
                            noduedateList.add(global.addIssue(
                                    localissueJson, "nodate", "assign"));
                        }
                    } else if (localissueJson.optString("timeline").matches(
                            "Due Later Date")) {
                        if (IssuesListActivity.openissues) {
                            if (localissueJson.optString("status").equals("0"))
                                dateList.add(global.addIssue(
                                        localissueJson, "laterdate", "assign"));
                        } else {
                            dateList.add(global.addIssue(
                                    localissueJson, "laterdate", "assign"));
                        }
                    }
                }

                // The buckets are joined as tomorrow, today, overdue, no date, later.
                // Collections.sort is stable, so this order remains only among items with equal
                // sort keys.
                finalList = new ArrayList<Issues>();
                finalList.addAll(tomList);
                finalList.addAll(todayList);
                finalList.addAll(overdueList);
                finalList.addAll(noduedateList);
                finalList.addAll(dateList);

                // When sortDescendingFlag is set, swapping the operands reverses whichever order
                // is chosen below. sortBy 1 sorts by created time, 3 by due date and 2 by last
                // activity, each oldest first. Any other value sorts by last activity newest
                // first. For example, with sortBy 0 and the flag set, the swap makes it oldest
                // first.
                Collections.sort(finalList, new Comparator<Issues>() {
                    @Override
                    public int compare(Issues lhs, Issues rhs) {
                        if (IssuesListActivity.sortDescendingFlag) {
                            Issues temp = rhs;
                            rhs = lhs;
                            lhs = temp;
                        }

                        if (IssuesListActivity.sortBy == 1)
                            return lhs.getcreatedtimeinlong().compareTo(
                                    rhs.getcreatedtimeinlong());
                        else if (IssuesListActivity.sortBy == 3)
                            return lhs.getduedateinlong().compareTo(
                                    rhs.getduedateinlong());
                        else if (IssuesListActivity.sortBy == 2)
                            return lhs.getLastrecentactivity().compareTo(
                                    rhs.getLastrecentactivity());
                        else
                            return rhs.getLastrecentactivity().compareTo(
                                    lhs.getLastrecentactivity());
                    }
                });
                try {
                    // The "Raisedbyme" label is passed to IssuesAdapter with finalList. A failure
                    // here is only printed, and the visibility update below still runs.
                    IssuesAdapter listadapter = new IssuesAdapter(finalList,
                            getActivity(), global, "Raisedbyme");
                    lvIssues.setAdapter(listadapter);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // An empty result shows the no-issues text, built with the localized word for
                // "Issues".
                if (finalList.size() > 0) {
                    lvIssues.setVisibility(View.VISIBLE);
                    tverror.setVisibility(View.GONE);
                } else {
                    lvIssues.setVisibility(View.GONE);
                    tverror.setVisibility(View.VISIBLE);
                    tverror.setText(String.format(getResources().getString(
                            R.string.noissueshere), Global
                            .globalization("Issues")));
                }

            } catch (JSONException e6) {
                e6.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
