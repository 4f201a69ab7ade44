/*
 * Shows the issues recorded at one location, named by the extras of the launching intent. Each
 * resume and each swipe-to-refresh runs loadIssues, which checks the issue configuration and the
 * network before loadIssueApi posts the site, API key, issue type and location id through the
 * shared AsyncRequestHandler. A response with status "1" passes its "issues" array to
 * loadMyIssues, which groups the issues by their "timeline" text, merges the groups and sorts them
 * by latest activity. It then has Global.addIssueRow build the rows in ll_rowContainer. Failures
 * and empty results hide the scroll view and show a message in tverror instead.
 */
package com.velranex.trackd.Issues;

import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velranex.trackd.DataModels.Issues;
import com.velranex.trackd.Interface.OnLocationDetectectionListener;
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

public class FilteredLocationIssues extends AppCompatActivity implements OnLocationDetectectionListener {
    Toolbar toolbar;
    TextView title;
    private ProgressBar mLoadingView;
    private SwipeRefreshLayout srl;
    private ScrollView sc_issueScroll;
    private LinearLayout ll_rowContainer;
    private TextView tverror,tvlocname;
    /**
     * Per-timeline buckets, replaced with fresh lists at the start of every loadMyIssues call so
     * that repeated loads never accumulate issues.
     */
    private ArrayList<Issues> issuesList = new ArrayList<>();
    private ArrayList<Issues> overdueList = new ArrayList<>();
    private ArrayList<Issues> todayList = new ArrayList<>();
    private ArrayList<Issues> tomList = new ArrayList<>();
    private ArrayList<Issues> noduedateList = new ArrayList<>();
    private ArrayList<Issues> dateList = new ArrayList<>();
    Global global;
  private  Button btnusethislocation;
    /**
     * locId, locCode and locName always come from the extras; fieldid and reporttypeid stay null
     * unless the matching extra is present.
     */
    private String locId,fieldid,reporttypeid,locCode,locName;
    private RelativeLayout rl_loclayout;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_filtered_location);

        // The intent must carry extras, since every getString below is called on this bundle
        // without a null check.
        Bundle extras = getIntent().getExtras();

        locId = extras.getString("locationId");
        locCode = extras.getString("locCode");
        locName = extras.getString("locationName");

        if (extras.getString("fieldId") != null) {
            fieldid = extras.getString("fieldId");
        }
        if (extras.getString("reporttypeId") != null){
            reporttypeid = extras.getString("reporttypeId");
        }
        global=new Global(getApplicationContext());
        srl = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        sc_issueScroll = (ScrollView) findViewById(R.id.ListScroll);
        tverror = (TextView) findViewById(R.id.error);
        tvlocname = (TextView) findViewById(R.id.locationname);
        ll_rowContainer = (LinearLayout) findViewById(R.id.rowcontainer);
        rl_loclayout = (RelativeLayout) findViewById(R.id.relativeloc);
        tverror.setVisibility(View.GONE);
        mLoadingView = (ProgressBar) findViewById(R.id.loading_spinner);

        tvlocname.setText(locName);

        toolbar=(Toolbar) findViewById(R.id.toolbar_filterlocation);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        RelativeLayout backbtn = (RelativeLayout)toolbar.findViewById(R.id.rellaylistener);
        backbtn.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           onBackPressed();
                                       }
                                   }
        );

        btnusethislocation = (Button)findViewById(R.id.btnusethislocation);

        title = findViewById(R.id.menuSelected);
        // The title is the globalized "Issues" label followed by " at " and the location name.
        title.setText(String.format("%s at ", Global.globalization("Issues")) + locName);
        title.setTypeface(global.typefacebold);
        // Tapping the location bar or the use-this-location button simply closes this screen and
        // returns to the caller.
        rl_loclayout.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  finish();
                                              }
                                          });

        btnusethislocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });






        // The refresh indicator is cleared straight after the request starts, because loadIssues
        // shows progress through mLoadingView instead.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                tverror.setVisibility(View.GONE);
                loadIssues();
                srl.setRefreshing(false);

            }
        });


    }


    @Override
    public void onLocationDetected(Location mLocation) {


    }

    /**
     * Loading here rather than in onCreate refetches the list every time the screen returns to the
     * foreground, for example after another screen closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        Global.setAppStateForeground(this);
        loadIssues();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
    }

    public void loadIssues(){
        // The spinner is hidden and shown through its alpha, not its visibility, here and in every
        // request callback.
        mLoadingView.setAlpha(0);

        if(global.checkIssueConfig()){
            btnusethislocation.setVisibility(View.VISIBLE);
            // Old rows are removed before any request, so a stale list never stays on screen
            // during a reload or under an error message.
            ll_rowContainer.removeAllViews();
            if(global.isNetworkAvailable())
                loadIssueApi();

            else{
                sc_issueScroll.setVisibility(View.GONE);
                tverror.setVisibility(View.VISIBLE);
                tverror.setText(getResources().getString(R.string.nointernet));
            }

        }
        else{
            btnusethislocation.setVisibility(View.GONE);
            sc_issueScroll.setVisibility(View.GONE);
            tverror.setVisibility(View.VISIBLE);
            tverror.setText(String.format(getResources().getString(R.string.issuesettingsFailed), Global.globalization("Issue")));


        }

    }

    /**
     * Builds the request body and sends it to the issues-by-location endpoint. Every callback path
     * resets the spinner alpha to 0.
     */
    public void loadIssueApi(){
        mLoadingView.setAlpha(1);

        JSONObject requestParams = new JSONObject();
        try {
            requestParams.put("siteId", global.getSiteId());
            requestParams.put("apiKey", global.getApikey());
            requestParams.put("issueTypeId", global.getIssueTypeId());
            requestParams.put("locationId", locId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = Global.formatLink(Global.getIssuesByLocation);

        AsyncRequestHandler.getInstance().makeRequest(requestParams, url, getApplicationContext(), new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                mLoadingView.setAlpha(0);
                // optString returns an empty string for a missing status, so a response without
                // one matches neither branch and leaves the views as they are.
                String status = response.optString("status");
                JSONArray jarry = null;
                if (status != null) {
                    // matches treats its argument as a regular expression, but "1" and "0" contain
                    // no special characters, so only those exact values are accepted.
                    if (status.matches("1")) {
                        sc_issueScroll.setVisibility(View.VISIBLE);
                        tverror.setVisibility(View.GONE);
                        jarry = response.optJSONArray("issues");


                        loadMyIssues(jarry);
                    } else if (status.matches("0")) {

                        sc_issueScroll.setVisibility(View.GONE);
                        tverror.setVisibility(View.VISIBLE);
                        tverror.setText(response.optString("msg"));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                mLoadingView.setAlpha(0);
                // A 401 answer clears the locally stored records through Global; any other failure
                // code only shows a toast.
                if (statusCode == 401) {
                    global.deleteAllRecords(getApplicationContext());
                } else {
                    Toast.makeText(FilteredLocationIssues.this, getResources().getString(R.string.errorincontactingserver), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                mLoadingView.setAlpha(0);
                if (statusCode == 401) {
                    global.deleteAllRecords(getApplicationContext());
                } else {
                    Toast.makeText(FilteredLocationIssues.this, getResources().getString(R.string.errorincontactingserver), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Splits the JSON array into timeline buckets, merges and sorts them, then renders them and
     * decides between the list and the empty message.
     */
    public void loadMyIssues(JSONArray myissue) {
        issuesList = new ArrayList<>();
        overdueList = new ArrayList<>();
        tomList = new ArrayList<>();
        todayList = new ArrayList<>();
        noduedateList = new ArrayList<>();
        dateList = new ArrayList<>();
        try {
            for (int i = 0; i < myissue.length(); i++) {

                JSONObject jsonObject = new JSONObject();
                jsonObject = myissue.getJSONObject(i);







                // Each issue goes into at most one bucket by exact timeline text; a value such as
                // "Due Today" becomes section "today", and any timeline outside the five listed is
                // dropped.
                if (jsonObject.optString("timeline").matches("Due Tomo")) {
                    tomList.add(global.addIssue(jsonObject,"tom","assign"));

                }

                else if (jsonObject.optString("timeline").matches("Due Today")) {
                    todayList.add(global.addIssue(jsonObject,"today","assign"));
                } else if (jsonObject.optString("timeline").matches("Overdue")) {
                    overdueList.add(global.addIssue(jsonObject,"overdue","assign"));
                } else if (jsonObject.optString("timeline").matches("No Due Date")) {
                    noduedateList.add(global.addIssue(jsonObject,"nodate","assign"));
                } else if (jsonObject.optString("timeline").matches("Due Later Date")) {
                    dateList.add(global.addIssue(jsonObject,"laterdate","assign"));
                }

            }

            // Collections.sort is stable, so issues with equal recent activity keep this
            // concatenation order: tomorrow, today, overdue, no date, later.
            ArrayList<Issues> totalissueList = new ArrayList<>();


            totalissueList.addAll(tomList);

            totalissueList.addAll(todayList);

            totalissueList.addAll(overdueList);

            totalissueList.addAll(noduedateList);

            totalissueList.addAll(dateList);

            // Most recent activity first
            Collections.sort(totalissueList, new Comparator<Issues>() {
                public int compare(Issues o1, Issues o2) {

                    // Swapping o2 and o1 reverses the natural order of the activity values, so the
                    // newest activity comes first.
                    return o2.getLastrecentactivity().compareTo(o1.getLastrecentactivity());

                }
            });
            ll_rowContainer.removeAllViews();
            global.addIssueRow(ll_rowContainer,totalissueList,FilteredLocationIssues.this,"locissue");
            // The child count after addIssueRow decides the state, so an array whose timelines all
            // fail to match shows the no-issues message just as an empty array does.
            if(ll_rowContainer.getChildCount()>0){
                sc_issueScroll.setVisibility(View.VISIBLE);
                tverror.setVisibility(View.GONE);

            }
            else{
                sc_issueScroll.setVisibility(View.GONE);
                tverror.setVisibility(View.VISIBLE);
                tverror.setText(String.format(getResources().getString(R.string.noissueassignedtoyou), Global.globalization("Issue")));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only android.R.id.home is handled here; every other item falls through to the default
        // handling.
        switch(item.getItemId()) {
            case android.R.id.home:

                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onBackPressed() {
        // finish() comes before the transition override so that the left-to-right animation
        // applies to this activity's exit.
        finish();
        overridePendingTransition(R.anim.ltor, R.anim.rtol);

        super.onBackPressed();
    }
}
