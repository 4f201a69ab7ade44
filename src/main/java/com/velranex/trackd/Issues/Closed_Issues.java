/*
 * Activity that fetches the user's closed issues from the server and lists them, newest activity
 * first. onCreate binds the views and listeners, then calls loadIssues, which checks the issue
 * configuration and the network before loadIssueApi posts the request. A status of "1" hands the
 * issues array to loadMyIssues, which rebuilds and sorts finalList and sets the adapter. finalList
 * is shared with the item click listener, which reads it by position to open IssueConversation. A
 * 401 clears local records through Global, and other failures show a snackbar whose retry runs
 * loadIssues again.
 */
package com.velranex.trackd.Issues;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.velranex.trackd.DataModels.Issues;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows User Closed Issues
 */
public class Closed_Issues extends AppCompatActivity {
    /**
     * Built in onCreate from the application context; it supplies the bold typeface, the config
     * and network checks, the api key and the JSON-to-Issues conversion used below.
     */
    Global global;
    ListView lvIssues;
    Toolbar toolbar;
    TextView title;
    ImageView ivhamIssues;
    private ImageView imclose;
    private RelativeLayout rl_container, rl_closed;
    private TextView tverror;
    private SwipeRefreshLayout srl;
    TextView tvallclosedissues;
    private ProgressBar mLoadingView;
    /**
     * Replaced with a fresh list on every response, so a reload never keeps stale rows.
     */
    private ArrayList<Issues> issuesList = new ArrayList<Issues>();
    /**
     * Sorted copy that backs the adapter; it stays null until the first successful load, and the
     * click listener indexes into it, so its order must match the adapter's.
     */
    ArrayList<Issues> finalList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_closed);
        toolbar = (Toolbar) findViewById(R.id.toolbar_closed);
        setSupportActionBar(toolbar);

        global = new Global(getApplicationContext());
        tvallclosedissues = (TextView) findViewById(R.id.tvallclosedissues);
        srl = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        lvIssues = (ListView) findViewById(R.id.issuelistview);
        rl_container = (RelativeLayout) findViewById(R.id.container);
        tverror = (TextView) findViewById(R.id.error);
        tverror.setVisibility(View.GONE);

        imclose = (ImageView) findViewById(R.id.closeissues);
        rl_closed = (RelativeLayout) findViewById(R.id.relative);
        mLoadingView = (ProgressBar) findViewById(R.id.loading_spinner);

        title = (TextView) findViewById(R.id.menuSelected);
        RelativeLayout rlmenu = (RelativeLayout) findViewById(R.id.rellaylistener);

        // Labels go through Global.globalization, so the displayed words for "Issue" and "Issues"
        // come from there rather than fixed text.
        title.setText(String.format("%s", Global.globalization("Issue")));
        tvallclosedissues.setTypeface(global.typefacebold);
        tvallclosedissues.setText(String.format(getResources().getString(R.string.allclosedissues),Global.globalization("Issues")));

        rlmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Either branch finishes the screen with the same slide transition.
                SharedPreferences prfs = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
                String userType = prfs.getString("usertype", "nil");

                if (userType.equals("true")) {
                    finish();
                    overridePendingTransition(R.anim.rtol, R.anim.ltor);
                } else {
                    finish();
                    overridePendingTransition(R.anim.rtol, R.anim.ltor);
                }
            }
        });

        rl_closed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        // The swipe indicator is hidden at once; loading progress is shown by mLoadingView, which
        // loadIssueApi raises to full alpha.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadIssues();
                srl.setRefreshing(false);
            }
        });

        // Runs after the refresh listener is attached and before the item listener; the item
        // listener only matters once rows exist.
        loadIssues();

        lvIssues.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's "new" marker decides the read flag: a visible marker sends "0", a
                // hidden one sends "1".
                TextView tvNew = (TextView) view.findViewById(R.id.tvmynew);
                String isRead;
                if (tvNew.getVisibility() == View.VISIBLE) {
                    isRead = "0";
                } else {
                    isRead = "1";
                }

                Intent issueConversation = new Intent(Closed_Issues.this, IssueConversation.class);
                // Position maps straight into finalList because the adapter was built from that
                // same list.
                issueConversation.putExtra("issueId", finalList.get(position).getissueId());
                issueConversation.putExtra("isRead", isRead);
                // The conversation screen receives "1" under lastScreen.
                issueConversation.putExtra("lastScreen", "1");
                startActivity(issueConversation);

                overridePendingTransition(R.anim.closefrom, R.anim.closeto);

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Global is told of each foreground and background change of this screen.
        Global.setAppStateForeground(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
    }

    public void loadIssues() {
        // Every attempt starts from the same state: list and error hidden and the spinner
        // transparent. The checks below then pick one of three outcomes.
        tverror.setVisibility(View.GONE);
        lvIssues.setVisibility(View.GONE);
        // Alpha hides the spinner without changing its visibility; loadIssueApi sets it back to 1
        // when a request starts.
        mLoadingView.setAlpha(0);
        // The configuration check comes before the network check, so a missing config shows
        // settingsFailed even when offline.
        if (global.checkIssueConfig()) {

            if (global.isNetworkAvailable()) {
                loadIssueApi();
            } else {
                lvIssues.setVisibility(View.GONE);
                tverror.setVisibility(View.VISIBLE);
                tverror.setText(getResources().getString(R.string.errorincontactingserver));
            }
        } else {
            lvIssues.setVisibility(View.GONE);
            tverror.setVisibility(View.VISIBLE);
            tverror.setText(String.format(getResources().getString(R.string.settingsFailed)));
        }

    }

    public void loadIssueApi() {
        mLoadingView.setAlpha(1);
        JSONObject params = new JSONObject();
        // If a put throws, the exception is only printed and the request still goes out with
        // whatever keys were added.
        try {
            params.put("siteId", Global.siteidforIssueconversation);
            params.put("apiKey", global.getApikey());
            params.put("issueTypeId", global.getIssueTypeId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The shared AsyncRequestHandler sends these params to the closed-issue link formatted by
        // Global, and reports back through the three callbacks below.
        AsyncRequestHandler.getInstance().makeRequest(params, Global.formatLink(Global.closedIssueLink), getApplicationContext(), new RequestListener() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("closedresponse", response + "");
                mLoadingView.setAlpha(0);
                // optString returns an empty string for a missing key. With no status, neither
                // branch runs, and both the list and the error stay hidden.
                String closedIssues = response.optString("status");
                if (closedIssues != null) {
                    // matches treats "1" as a whole-string pattern, so only a status of exactly
                    // "1" is accepted.
                    if (closedIssues.matches("1")) {
                        lvIssues.setVisibility(View.VISIBLE);
                        tverror.setVisibility(View.GONE);
                        // If "issues" is absent, optJSONArray gives null. The length call then
                        // throws inside loadMyIssues and is caught there, leaving the list visible
                        // with its previous adapter.
                        loadMyIssues(response.optJSONArray("issues"));
                    } else if (closedIssues.matches("0")) {
                        lvIssues.setVisibility(View.GONE);
                        tverror.setVisibility(View.VISIBLE);
                        // The server's own message is shown for status "0".
                        tverror.setText(response.optString("message"));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                mLoadingView.setAlpha(0);
                // A 401 only clears local records; no snackbar and no retry are offered.
                if (statusCode == 401) {
                    global.deleteAllRecords(getApplicationContext());
                } else {
                    try {
                        // Retry goes through loadIssues rather than loadIssueApi, so the config
                        // and network checks run again.
                        Snackbar snackbar = Snackbar.make(rl_container, getResources().getString(R.string.errorincontactingserver), Snackbar.LENGTH_LONG).setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadIssues();
                            }
                        });

                        View view = snackbar.getView();
                        TextView tvSnackMessage = (TextView) view.findViewById(R.id.snackbar_text);
                        tvSnackMessage.setTextColor(getResources().getColor(R.color.white));
                        // Replaces the LENGTH_LONG passed to make with a 10000 ms display.
                        snackbar.setDuration(10000);
                        snackbar.show();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String responseString, Throwable e) {
                mLoadingView.setAlpha(0);
                if (statusCode == 401) {
                    global.deleteAllRecords(getApplicationContext());
                } else {
                    try {
                        Snackbar snackbar = Snackbar.make(rl_container, getResources().getString(R.string.errorincontactingserver), Snackbar.LENGTH_LONG).setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadIssues();
                            }
                        });

                        View view = snackbar.getView();
                        TextView tvSnackMessage = (TextView) view.findViewById(R.id.snackbar_text);
                        tvSnackMessage.setTextColor(getResources().getColor(R.color.white));
                        snackbar.setDuration(10000);
                        snackbar.show();
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                    }
                }

            }
        });

    }

    public void loadMyIssues(JSONArray jsonArray) {
        issuesList = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = new JSONObject();
                object = jsonArray.getJSONObject(i);
                // Each JSON object is turned into an Issues by Global.addIssue, with the two fixed
                // strings passed through unchanged.
                issuesList.add(global.addIssue(object, "tom", "assign"));
            }
            finalList = new ArrayList<Issues>();
            finalList.addAll(issuesList);
            // Most recent activity first
            Collections.sort(finalList, new Comparator<Issues>() {
                @Override
                public int compare(Issues lhs, Issues rhs) {
                    // Swapping the operands reverses natural order. If rhs's value compares
                    // greater than lhs's, the result is positive, so lhs is placed after rhs. A
                    // null value on rhs throws, and the outer catch then skips the adapter and
                    // visibility updates.
                    return rhs.getLastrecentactivity().compareTo(lhs.getLastrecentactivity());
                }

            });
            try {
                // An adapter failure has its own catch, so the empty-or-not visibility step below
                // still runs.
                IssuesAdapter adapter = new IssuesAdapter(finalList, Closed_Issues.this, global, "closed");
                lvIssues.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty array reaches this branch and shows noclosedissues, formatted with the
            // globalized "Issues" label.
            if (finalList.size() > 0) {
                lvIssues.setVisibility(View.VISIBLE);
                tverror.setVisibility(View.GONE);
            } else {
                lvIssues.setVisibility(View.GONE);
                tverror.setVisibility(View.VISIBLE);
                tverror.setText(String.format(getResources().getString(R.string.noclosedissues),Global.globalization("Issues")));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
