/*
 * Shows checklist review comments for the current site, filtered to the departments the user
 * picked. On every resume, callChecklistCommentNew posts the site's apiKey and siteId to the
 * review-comments endpoint and stores the returned reports array as a JSON string in the
 * CREDENTIALS preferences under siteId plus "comments". It then calls loadComments, which reads
 * that cache back, keeps only entries whose departmentId is in the site's DEPTFILTER set, and
 * binds them to the list. Because the list is always rebuilt from the cache, a failure other than
 * 401 still shows the comments stored by an earlier call.
 */
package com.velranex.trackd.Checklist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.velranex.trackd.Adapter.ChecklistReviewAdapter;
import com.velranex.trackd.DataModels.Comment;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.reportComment.View.ReportCommentsActivity;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChecklistCommentActivity extends AppCompatActivity {

    ProgressBar circle;
    TextView tvFail;
    ListView listComments;
    Global global;
    private ChecklistReviewAdapter adapter;
    String type = null;
    SharedPreferences prefs;
    /**
     * Department ids from the DEPTFILTER preferences for the current site; reread on each
     * loadComments call and used to filter the cached comments.
     */
    Set<String> deptset;
    Global api;
    JSONArray deptsselected;
    JSONArray issueList;
    String listIssueArrStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allchecklist_comment);
        global = new Global(this);
        // Holds the session settings and also the per-site comment cache that loadComments reads.
        prefs = getSharedPreferences("CREDENTIALS", MODE_PRIVATE);
        // api and global are separate Global instances. api supplies the request credentials and
        // site id, while global handles the analytics and record-deletion calls.
        api=new Global(this);
        Toolbar toolbar = (Toolbar) findViewById(com.pazoinc.app.R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setTitle(Global.globalization("checklist")+" Comments");

        try {
            // If the stored value is not valid JSON, the exception is printed and deptsselected
            // stays null.
            deptsselected = new JSONArray(prefs.getString("SelectedDepartments", "[]"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        circle = (ProgressBar) findViewById(R.id.pb);
        tvFail = (TextView) findViewById(R.id.tvfail);
        // The failure text stays hidden until loadComments finds nothing in the cache.
        tvFail.setVisibility(View.GONE);
        listComments = (ListView) findViewById(R.id.list);
    }

    @Override
    protected void onResume() {
        // Fetching here rather than in onCreate means every return to this screen, for example
        // back from a comment thread, refreshes the list from the server.
        callChecklistCommentNew();
        Global.setAppStateForeground(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the foreground call in onResume.
        Global.setAppStateBackground(this);
    }


    /**
     * Alternative request path that posts the same apiKey and siteId body through a fresh
     * AsyncHttpClient to a caller-supplied link. It allows one retry with a 15000 ms timeout and
     * treats every failure alike, with no 401 branch.
     */
    public void callChecklistComment(Context ctxt, String link) {

        circle.setVisibility(View.VISIBLE);
        JSONObject object = new JSONObject();
        try {
            object.put("apiKey", api.getApikey());
            object.put("siteId", api.getSiteId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();

        StringEntity se = null;
        try {
            se = new StringEntity(object.toString(),"utf-8");
            se.setContentType(new BasicHeader("Content-Type", "application/json"));
            client.setMaxRetriesAndTimeout(1, 15000);

            client.post(ctxt, link, se, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject res) {
                    try {
                        // A response without status makes getString throw; the catch skips the
                        // cache write, but loadComments below still runs on the previous cache.
                        if (res.getString("status").equals("1")) {
                            JSONArray jsonarray = new JSONArray();
                            // getJSONArray throws when reports is missing or not an array, which
                            // leaves the previously cached value in place.
                            jsonarray = res.getJSONArray("reports");
                            if (jsonarray != null && jsonarray.length() > 0) {
                                prefs.edit().putString(api.getSiteId()+"comments", jsonarray+"").commit();
                            }else{
                                // An empty reports array overwrites the cache with "[]" so that
                                // comments from an earlier fetch are not shown again.
                                prefs.edit().putString(api.getSiteId()+"comments", "[]").commit();
                            }
                        }else {
                            prefs.edit().putString(api.getSiteId()+"comments", "[]").commit();

                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    loadComments();

                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Toast.makeText(ChecklistCommentActivity.this, getResources().getString(R.string.errorincontactingserver),Toast.LENGTH_SHORT).show();
                    circle.setVisibility(View.INVISIBLE);

                    // After a failure the list is rebuilt from whatever an earlier call cached.
                    loadComments();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void callChecklistCommentNew() {

        circle.setVisibility(View.VISIBLE);
        JSONObject object = new JSONObject();
        try {
            object.put("apiKey", api.getApikey());
            object.put("siteId", api.getSiteId());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent through the shared AsyncRequestHandler instance; the three callbacks below handle
        // success, error responses and thrown failures.
        AsyncRequestHandler.getInstance().makeRequest(object, Global.formatLink(Global.get_review_comments_v2), this, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // optString returns an empty string rather than null for a missing key, so this
                // branch runs for every successful response. A missing status then makes getString
                // throw inside the try.
                if (response.optString("status") != null) {
                    try {
                        if (response.getString("status").equals("1")) {
                            JSONArray jsonarray = new JSONArray();
                            jsonarray = response.getJSONArray("reports");
                            if (jsonarray != null && jsonarray.length() > 0) {
                                // The array is stored as its JSON text, which loadComments parses
                                // back with new JSONArray.
                                prefs.edit().putString(api.getSiteId() + "comments", jsonarray + "").commit();
                            } else {
                                prefs.edit().putString(api.getSiteId() + "comments", "[]").commit();
                            }
                        } else {
                            prefs.edit().putString(api.getSiteId() + "comments", "[]").commit();

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    loadComments();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                // A 401 records a Logout analytics event and deletes local records. On this path
                // loadComments is not called and the spinner is not hidden.
                if (statusCode==401){
                    global.addAnalytics("Logout",getApplicationContext(),"401 Unauthorized Credentials get messages","New Dashboard page");
                    global.deleteAllRecords(getApplicationContext());
                } else {
                    Toast.makeText(ChecklistCommentActivity.this, getResources().getString(R.string.errorincontactingserver), Toast.LENGTH_SHORT).show();
                    circle.setVisibility(View.INVISIBLE);
                    loadComments();
                }
            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String res, Throwable t) {
                // Thrown failures use the same 401 split as error responses.
                if (statusCode==401){
                    global.addAnalytics("Logout",getApplicationContext(),"401 Unauthorized Credentials get messages","New Dashboard page");
                    global.deleteAllRecords(getApplicationContext());
                }else {
                    Toast.makeText(ChecklistCommentActivity.this, getResources().getString(R.string.errorincontactingserver), Toast.LENGTH_SHORT).show();
                    circle.setVisibility(View.INVISIBLE);
                    loadComments();
                }
            }
        });
    }

    public void loadComments() {
        // Defaults to "[]", so a site with no cached comments falls into the failure-text branch.
        String cachedComments = prefs.getString(api.getSiteId() + "comments", "[]");
        JSONArray jsonarr = null;
        // With no saved filter the set is empty, so no cached comment matches and the list ends up
        // with no rows.
        deptset = getSharedPreferences("DEPTFILTER", MODE_PRIVATE).getStringSet(api.getSiteId(), new HashSet<String>());

        try {
            jsonarr = new JSONArray(cachedComments);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A non-empty cache with no department matches still installs an empty adapter, and the
        // failure text stays hidden.
        if (jsonarr != null && jsonarr.length() > 0) {
            tvFail.setVisibility(View.GONE);
            circle.setVisibility(View.VISIBLE);
            listComments.setVisibility(View.VISIBLE);
            ArrayList<Comment> commlist = new ArrayList<>();
            for (int i = 0; i < jsonarr.length(); i++) {

                JSONObject commentobj = new JSONObject();
                commentobj = jsonarr.optJSONObject(i);
                // A Set holds no duplicate ids, so each comment is added at most once. For
                // example, cached departmentIds "4", "7", "4" with the filter {"4"} yield two
                // rows.
                for (String s : deptset) {
                    if (("" + s).equals(commentobj.optString("departmentId"))) {
                        Comment comm = new Comment();
                        // Every row gets this fixed comment text; only the report fields, user and
                        // time come from the cached entry.
                        comm.setComment("not yet received");

                        // The report name is looked up in the local database by reportTypeId
                        // rather than taken from the response.
                        JSONObject reportType = Global.trakdDB.getreportobj(commentobj.optString("reportTypeId"));
                        comm.setReportName(reportType.optString("name"));
                        comm.setReportRefId(commentobj.optString("reportRefId"));
                        comm.setReportId(commentobj.optString("reportId"));
                        comm.setUser(Global.getUsernameFromUsermap(commentobj.optJSONObject("lastUpdatedOn").optString("userId")));
                        // The server time string is converted from svtimeFormat3 to mobtimeFormat1
                        // for display.
                        comm.settime(Global.convertTimeFormat(commentobj.optJSONObject("lastUpdatedOn").optString("time"), Global.svtimeFormat3, Global.mobtimeFormat1));
                        commlist.add(comm);
                    }
                }
            }
            adapter = new ChecklistReviewAdapter(this, commlist);

            listComments.setAdapter(adapter);
            circle.setVisibility(View.GONE);
            listComments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows come from the adapter, so the clicked Comment carries the reportId and
                    // name used to open its comment thread.
                    Comment comment = (Comment) parent.getAdapter().getItem(position);
                    Intent i = new Intent(ChecklistCommentActivity.this, ReportCommentsActivity.class);
                    i.putExtra("reportId",comment.getReportId());
                    i.putExtra("reportname",comment.getReportName());
                    // The callingfrom extra tells ReportCommentsActivity that it was opened from
                    // this list.
                    i.putExtra("callingfrom","commentList");
                    startActivity(i);
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                }
            });

        } else {
            // Reached when the cache is empty or could not be parsed. The list stays visible but
            // keeps whatever adapter it had before.
            tvFail.setVisibility(View.VISIBLE);
            circle.setVisibility(View.GONE);
            listComments.setVisibility(View.VISIBLE);
        }


    }
}
