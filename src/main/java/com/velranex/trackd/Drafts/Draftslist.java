/*
 * Shows the current site's checklist drafts and opens one in a map screen when it is tapped. Each
 * time the screen resumes it posts the site and API key to the draft-list endpoint, replaces the
 * local draft table with the result and posts mUpdateResults to the UI handler. mUpdateResults
 * either opens the single draft named by a notification or rebuilds the list from the local
 * database through initData. Which drafts appear depends on a department set stored in the
 * "DEPTFILTERDRAFT" preferences under the site id; CheckDeptsFirstLogin seeds it and the
 * department dialog edits it. The toolbar search narrows the list through the adapter's Filter,
 * which swaps the shared dlist field.
 */
package com.velranex.trackd.Drafts;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velranex.trackd.Activities.HmsMapActivity;
import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.DataModels.Department;
import com.velranex.trackd.DataModels.draftmodel;
import com.velranex.trackd.Interface.DialogCallbacksInterface;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.LambdaDialog;
import com.velranex.trackd.Support.SettingsLoader;
import com.velranex.trackd.Support.SupportMethods;
import com.velranex.trackd.reports.MapsActivity;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in shared fields: dlist is what the adapter draws, and both initData and the
 * adapter's filter replace it, so any code that indexes rows by position must read dlist rather
 * than keep its own copy.
 */
public class Draftslist extends AppCompatActivity {

    ListView lvdrafts;
    Global global;
    /**
     * The list the adapter counts, returns and binds. initData sets it from the database and
     * publishResults sets it to the filtered subset, so row positions always refer to this field's
     * current contents.
     */
    ArrayList<draftmodel> dlist;
    TextView tverror;
    RelativeLayout bckarowlayout,topbar;
    ValueAdapter valueAdapter;
    TextView tvdraftname;
    ImageView filter,ivToolbarSearch,ivToolbarSearchCancel,ivToolbarBack;
    EditText etToolbarSearch;
    RelativeLayout layfilter;
    Dialog dialog;
    /**
     * Working copy of the checked department ids while the filter dialog is open; the checkbox
     * listeners add and remove ids and OK saves it.
     */
    Set<String> deptset;
    ArrayList<Department> deptList;
    /**
     * Snapshot of the saved department set taken when the dialog opens; Cancel writes it back
     * unchanged.
     */
    Set<String> deptsetCancel;
    /**
     * Set in onCreate from the launch extras and cleared by mUpdateResults the first time it acts
     * on it, so a notification opens its draft once and later refreshes show the normal list.
     */
    boolean fromNotification=false;
    String refid="";
    SwipeRefreshLayout swipe_refresh_layout;
    /**
     * Created while the activity is constructed, so it is bound to the main looper and the
     * runnable it posts touches views on the UI thread.
     */
    final Handler mHandler = new Handler();
    SharedPreferences loginprefs;
    /**
     * Progress dialog shown by loadDialog while site settings load; dismissAlertDialog closes it.
     */
    ProgressDialog loaddialog;

    // Create runnable for posting
    final Runnable mUpdateResults = new Runnable() {
        // Runs after a successful draft-list response. In notification mode it opens the
        // referenced draft, otherwise it rebuilds the list. The no-network branch returns before
        // the spinner is stopped at the end.
        public void run() {
            if (fromNotification){
                if (!global.isNetworkAvailable()) {
                    Global.showAlertDialog(Draftslist.this, Draftslist.this, "No network available, Please connect to internet");
                    return;
                }
                else{
                    // The flag is cleared before the lookup, so even when the draft is missing,
                    // the next resume or refresh falls through to initData.
                    fromNotification=false;
                    draftmodel obj = new draftmodel();
                    // In the success path the local table was replaced with the server's list just
                    // before this was posted, so a draft that no longer exists on the server comes
                    // back null and goes to the "Draft is not available" branch.
                    obj = global.trakdDB.getDraftbyId(refid);
                    Global.goingToAttachment=false;
                    if (obj!=null&&obj.getDraftobj()!=null){
                        JSONObject draftobj = null;
                        try {
                            // The stored draft is a JSON string. It is parsed again so scheduleId,
                            // reportRefId and time can be read from it; a parse failure leaves
                            // draftobj null and nothing opens.
                            String draftstring = obj.getDraftobj().toString();

                            draftobj = new JSONObject(draftstring);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        if (draftobj != null) {
                            Intent intent = null;
                            // Builds the same model the row-click path builds. The time is
                            // converted from the server format svtimeFormat1 to mobtimeFormat77,
                            // the format getView also expects stored times to be in.
                            draftmodel newobj = new draftmodel();
                            newobj.setChecklistname(obj.getChecklistname());
                            newobj.setScheduleid(draftobj.optString("scheduleId"));
                            newobj.setDepartmentid(obj.getDepartmentid());
                            newobj.setDraftobj(obj.getDraftobj().toString());
                            newobj.setRefid(draftobj.optString("reportRefId"));
                            newobj.setTime(global.convertTimeFormat(draftobj.optString("time"), Global.svtimeFormat1, Global.mobtimeFormat77));
                            // Picks the Google map screen when Play services are available and the
                            // HMS map screen otherwise; both receive the model plus the draft type
                            // extra.
                            if(SupportMethods.isGooglePlayServicesAvailable(getApplicationContext())) {
                                intent = new Intent(Draftslist.this, MapsActivity.class);
                            } else {
                                intent = new Intent(Draftslist.this, HmsMapActivity.class);
                            }
                            intent.putExtra("draftmodel", newobj);
                            intent.putExtra("type", Global.draft);
                            startActivity(intent);
                            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                        }
                    }
                    else{
                        // Both buttons of this dialog open the dashboard and finish this activity,
                        // so either choice leaves the screen.
                        LambdaDialog.showDialog(global, Draftslist.this, "Draft is not available", new DialogCallbacksInterface() {
                            @Override
                            public void onCLickYes() {
                                Intent intent = new Intent(Draftslist.this, NewDashboard.class);
                                startActivity(intent);
                                finish();
                            }
                            @Override
                            public void onCLickNo() {
                                Intent intent = new Intent(Draftslist.this, NewDashboard.class);
                                startActivity(intent);
                                finish();
                            }

                        }, "Alert", "Cancel", "");
                    }

                }
            }
            else {
                initData();
            }
            swipe_refresh_layout.setRefreshing(false);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draftslist);
        lvdrafts = (ListView)findViewById(R.id.lvdraft);
        swipe_refresh_layout = findViewById(R.id.swipe_refresh_layout);

        global=new Global(this);


        tverror = (TextView) findViewById(R.id.tverror);
        bckarowlayout = (RelativeLayout) findViewById(R.id.bckarowlayout);
        tvdraftname = (TextView) findViewById(R.id.tvdraftname);
        layfilter = (RelativeLayout) findViewById(R.id.layfilter);
        ivToolbarSearch = (ImageView) findViewById(com.pazoinc.app.R.id.iv_searchicon);
        ivToolbarSearchCancel = (ImageView) findViewById(com.pazoinc.app.R.id.iv_searchcancelicon);
        etToolbarSearch = (EditText) findViewById(com.pazoinc.app.R.id.et_searchtext);
        topbar = (RelativeLayout) findViewById(com.pazoinc.app.R.id.topbar);
        ivToolbarBack = (ImageView) findViewById(com.pazoinc.app.R.id.bckarowblack);
        tvdraftname.setText(Global.globalization("Checklist")+ " "+Global.globalization("Drafts"));

        // A plain launch has no extras, or no "fromnotifications" key. The resulting null
        // dereference is caught and leaves fromNotification false, so the screen runs in list
        // mode. Only the exact string "true" switches to notification mode.
        try {
            if (getIntent().getExtras().getString("fromnotifications").equals("true")) {
                refid = getIntent().getExtras().getString("refid");
                fromNotification=true;
                String siteid = getIntent().getExtras().getString("siteid");
                if (siteid.equals(global.getSiteIdnew())){

                }
            }
        } catch (Exception e){
            fromNotification=false;
        }

        // Runs before the first load so the per-site department filter already holds a default set
        // on a first visit; without it initData would read an empty set for this site.
        CheckDeptsFirstLogin();
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refetches from the server; the list itself is rebuilt later, when the
                // response posts mUpdateResults.
                getDraftList();
            }
        });

        filter = (ImageView) findViewById(R.id.filter);
        layfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadDeptfilter();
            }
        });


        // The position is looked up in dlist, which after a search holds only the matches, so it
        // lines up with the row the user sees.
        lvdrafts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject dobj = null;
                try {
                    // If the stored draft JSON cannot be parsed, the error is logged and the tap
                    // does nothing.
                    dobj = new JSONObject(dlist.get(position).getDraftobj().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (dobj != null) {
                    draftmodel obj = new draftmodel();
                    obj.setChecklistname(dlist.get(position).getChecklistname());
                    obj.setScheduleid(dobj.optString("scheduleId"));
                    obj.setDepartmentid(dlist.get(position).getDepartmentid());
                    obj.setDraftobj(dlist.get(position).getDraftobj().toString());
                    obj.setRefid(dobj.optString("reportRefId"));
                    // The time is converted from server format to mobtimeFormat77 here, as in the
                    // notification path, before the model is handed on.
                    obj.setTime(global.convertTimeFormat(dobj.optString("time"), Global.svtimeFormat1, Global.mobtimeFormat77));
                    Intent intent = null;
                    if(SupportMethods.isGooglePlayServicesAvailable(getApplicationContext())) {
                        intent = new Intent(Draftslist.this, MapsActivity.class);
                    } else {
                        intent = new Intent(Draftslist.this, HmsMapActivity.class);
                    }
                    intent.putExtra("draftmodel", obj);
                    intent.putExtra("type", Global.draft);
                    SupportMethods.navigateToActivity(intent,Draftslist.this);
                }

            }
        });


        bckarowlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ivToolbarSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search mode shows the search box, its cancel icon and the back icon, and hides
                // the title and search icon; the opposite pair restores the title bar.
                updateSearchviews(View.VISIBLE, View.GONE);
            }
        });
        ivToolbarSearchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged with empty text, which calls initData and
                // creates a new adapter. The explicit empty filter then runs on that new adapter
                // and reloads the full filtered set from the database.
                etToolbarSearch.setText("");
                valueAdapter.getFilter().filter("");
                updateSearchviews(View.GONE, View.VISIBLE);
            }
        });
        etToolbarSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Non-empty text is filtered asynchronously. The null check covers typing before
                // initData has created an adapter. Empty text rebuilds the whole list with a fresh
                // adapter instead of filtering.
                if (charSequence.length() > 0) {
                    if (valueAdapter != null) {
                        valueAdapter.getFilter().filter(charSequence.toString());
                    }
                } else {
                    initData();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * The two arguments are expected to be opposite visibilities. While searching, the bar gets
     * the shadow drawable; otherwise it gets the purple colour.
     */
    public void updateSearchviews(int searchVisibility, int titleVisibility) {
        if (searchVisibility == View.VISIBLE) {
            topbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_bottom_shadow));
        } else {
            topbar.setBackground(getResources().getDrawable(R.color.pazopurple));
        }

        ivToolbarBack.setVisibility(searchVisibility);
        tvdraftname.setVisibility(titleVisibility);
        etToolbarSearch.setVisibility(searchVisibility);
        ivToolbarSearchCancel.setVisibility(searchVisibility);
        ivToolbarSearch.setVisibility(titleVisibility);
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, including back from the map screen, so edits made
        // there show up in the list.
        getDraftList();
        super.onResume();
    }

    /**
     * Starts the spinner, hides the list and sends apiKey, siteId and appVersion. Only the success
     * callback posts mUpdateResults; the failure callbacks just stop the spinner and set list
     * visibility, so a pending notification draft is not opened after a failed request.
     */
    void getDraftList(){
        // Without a network it shows an alert and returns before any request is made or the
        // spinner is started.
        if (!global.isNetworkAvailable()) {
            Global.showAlertDialog(Draftslist.this, this, "No network available, Please connect to internet");
            return;
        }
        SharedPreferences loginPrefs;
        loginPrefs = this.getSharedPreferences("LoginPrefs", MODE_PRIVATE);

        swipe_refresh_layout.setRefreshing(true);
        lvdrafts.setVisibility(View.GONE);
        // A JSONException while building the body is only logged; the request is still sent with
        // whatever keys were added.
        JSONObject job = new JSONObject();
        try {
            job.put("apiKey", global.getApikey());
            job.put("siteId", global.getSiteId());
            job.put("appVersion", getVersionName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncRequestHandler.getInstance().makeRequest(job, Global.formatLink(Global.DraftList), this, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    swipe_refresh_layout.setRefreshing(false);
                    lvdrafts.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {
                }
                // optString gives an empty string when "status" is absent. That does not match
                // "1", so it takes the else branch, and the list is rebuilt from whatever the
                // local table already holds.
                String msg = response.optString("status");
                if (msg != null) {
                    if (msg.matches("1")) {
                        // With a non-empty "drafts" array, the table is cleared and refilled and
                        // "draftcount" is stored. For example, 3 drafts store 3. A missing or
                        // empty array stores 0 and clears the table. Both branches then post the
                        // UI update.
                        if (response.optJSONArray("drafts") != null && response.optJSONArray("drafts").length() > 0) {
                            global.trakdDB.deleteDrafts();
                            Global.loginPref.edit().putInt("draftcount", response.optJSONArray("drafts").length()).commit();
                            global.trakdDB.insertDraft(response.optJSONArray("drafts"));
                            // Posting the runnable rather than calling it directly makes the
                            // rebuild run as its own message on the main looper, after this
                            // callback returns.
                            mHandler.post(mUpdateResults);
                        } else {
                            global.loginPref.edit().putInt("draftcount", 0).commit();
                            global.trakdDB.deleteDrafts();
                            mHandler.post(mUpdateResults);
                        }
                    } else {
                        mHandler.post(mUpdateResults);
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                try {
                    swipe_refresh_layout.setRefreshing(false);
                    lvdrafts.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {
                }
                // A 401 logs a Logout analytics event and calls deleteAllRecords with this
                // activity. Any other failure leaves the list hidden.
                if (statusCode == 401) {
                    global.addAnalytics("Logout", Draftslist.this, "401 Unauthorized Credentials Draft list api", "Draftlist Page");
                    global.deleteAllRecords(Draftslist.this);
                } else {
                    lvdrafts.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String string, Throwable error) {
                try {
                    swipe_refresh_layout.setRefreshing(false);
                    lvdrafts.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {
                }
                // Same handling as onFailure, for failures reported with a raw string and a
                // Throwable instead of a JSON body.
                if (statusCode == 401) {
                    global.addAnalytics("Logout", Draftslist.this, "401 Unauthorized Credentials Draft list api", "Draftlist Page");
                    global.deleteAllRecords(Draftslist.this);
                } else {
                    lvdrafts.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Returns null if the package lookup fails. Putting a null value into a JSONObject removes the
     * key, so the request then goes out without "appVersion".
     */
    public String getVersionName() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = packageInfo != null ? packageInfo.versionName : null;
        return version;
    }


    /**
     * Rebuilds the list from the local database only, limited to the departments saved for this
     * site. Each call installs a new ValueAdapter, which also drops any search state held by the
     * previous adapter.
     */
    void initData(){
        dlist = new ArrayList<draftmodel>();
        lvdrafts.removeAllViewsInLayout();
        String user = Global.loginPref.getString("userid", "");
        try{
            SharedPreferences e = getSharedPreferences("DEPTFILTERDRAFT", MODE_PRIVATE);
            Set<String> depts = e.getStringSet(global.getSiteId(), new HashSet<String>());
            // If the query throws, dlist stays the empty list created above, and the "no drafts"
            // message is shown.
            dlist = Global.trakdDB.getDraftslist(depts);
        }catch (Exception e){
            e.printStackTrace();
        }


        lvdrafts.setVisibility(View.VISIBLE);

        try {
            // An empty list shows the localized "no messages" text filled in with the translated
            // word for drafts; otherwise the message is hidden.
            if (dlist.size() == 0) {
                tverror.setVisibility(View.VISIBLE);
                tverror.setText(String.format(getResources().getString(R.string.nomessagestodisplay), Global.globalization("drafts")));
            } else {
                tverror.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {

        }

        valueAdapter = new ValueAdapter();
        lvdrafts.setAdapter(valueAdapter);
    }

    /**
     * Count, item and row binding all read the activity's dlist, so the filter changes what is
     * displayed by reassigning that field and notifying the list.
     */
    public class ValueAdapter extends BaseAdapter implements Filterable {
        private LayoutInflater inflater = null;
        private ArrayList<draftmodel> mOriginalValues; // Original Values
        private ArrayList<draftmodel> mDisplayedValues; // Values to be displayed


        @Override
        public int getCount() {
            return dlist.size();
        }

        @Override
        public Object getItem(int i) {
            return dlist.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is the position, so ids change whenever the list is filtered or rebuilt.
            return i;
        }

        @Override
        public View getView(final int i, View v, ViewGroup viewGroup) {
            if (inflater == null)
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (v == null)
                v = inflater.inflate(R.layout.draftrow, null);

            TextView tvchecklistname = (TextView) v.findViewById(R.id.tvchecklistname);
            TextView tvrefid = (TextView) v.findViewById(R.id.tvrefid);
            TextView tvtime = (TextView) v.findViewById(R.id.tvtime);
            TextView tvdate = (TextView) v.findViewById(R.id.tvdate);
            TextView tvdeptid = (TextView) v.findViewById(R.id.tvdeptid);
            TextView tvuser = (TextView) v.findViewById(R.id.tvuser);
            TextView tvFirstAns = (TextView) v.findViewById(R.id.tvFirstAns);
            tvchecklistname.setTypeface(global.typefacenormal);
            tvrefid.setTypeface(global.typefacenormal);
            tvtime.setTypeface(global.typefacenormal);
            tvdeptid.setTypeface(global.typefacenormal);
            tvuser.setTypeface(global.typefacenormal);
            tvFirstAns.setTypeface(global.typefacenormal);
            tvdate.setTypeface(global.typefacenormal);
            tvchecklistname.setText(dlist.get(i).getChecklistname());
            tvrefid.setText(dlist.get(i).getRefid());
            // The stored time, in mobtimeFormat77, is split into a time string (mobtimeFormat2)
            // and a date string (mobtimeFormat7) with a trailing comma, so the row reads as a date
            // followed by a time.
            tvtime.setText(global.convertTimeFormat(dlist.get(i).getTime(), Global.mobtimeFormat77, Global.mobtimeFormat2));
            tvdate.setText(global.convertTimeFormat(dlist.get(i).getTime(), Global.mobtimeFormat77, Global.mobtimeFormat7)+",");
            // Department and user names are resolved from their ids each time a row is bound.
            tvdeptid.setText(global.trakdDB.getDepartmentname(dlist.get(i).getDepartmentid()));
            tvuser.setText(global.getUsernameFromUsermap(dlist.get(i).getUserid()));
            tvFirstAns.setText("");
            JSONObject dobj = null;
            if (dlist.get(i).getDraftobj() != null) {
                try {
                    dobj = new JSONObject(dlist.get(i).getDraftobj());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (dobj != null) {
                    // Previews the first custom value only when its type is text, select, number
                    // or radio. For example, {"type":"radio","value":"Yes"} shows "Yes"; any other
                    // type shows "-". A missing or empty array leaves the preview blank.
                    if (dobj.optJSONArray("customValues") != null) {
                        if (dobj.optJSONArray("customValues").length() > 0) {
                            String type = dobj.optJSONArray("customValues").optJSONObject(0).optString("type");
                            if (type.equals("text") || type.equals("select") || type.equals("number") || type.equals("radio")) {
                                tvFirstAns.setText(dobj.optJSONArray("customValues").optJSONObject(0).optString("value"));
                            } else {
                                tvFirstAns.setText("-");
                            }
                        }
                    }
                }
            }
            return v;
        }

        @Override
        public Filter getFilter() {
            // A new Filter is created on every call. performFiltering runs off the UI thread, and
            // publishResults runs back on it.
            return new Filter() {
                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint,
                                              Filter.FilterResults results) {
                    // Swapping dlist here is what makes getCount, getItem, getView and the
                    // row-click handler all see the filtered rows.
                    dlist = (ArrayList<draftmodel>) results.values; // has the filtered values
                    notifyDataSetChanged();  // notifies the data with new filtered values
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                    ArrayList<draftmodel> FilteredArrList = new ArrayList<draftmodel>();
                    // The copy from dlist is overwritten two lines later by a fresh database read
                    // with the current department set. Every search therefore starts from the full
                    // filtered table, not from the previous result: typing "ab" after "a" still
                    // searches all drafts.
                    if (mOriginalValues == null) {
                        mOriginalValues = new ArrayList<draftmodel>(dlist); // saves the original data in mOriginalValues
                    }
                    SharedPreferences deptpref = getSharedPreferences("DEPTFILTERDRAFT", MODE_PRIVATE);
                    Set<String> depts = deptpref.getStringSet(global.getSiteId(), new HashSet<String>());
                    mOriginalValues = Global.trakdDB.getDraftslist(depts);
                    /********
                     *
                     *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                     *  else does the Filtering and returns FilteredArrList(Filtered)
                     *
                     ********/
                    if (constraint == null || constraint.length() == 0) {

                        // set the Original result to return
                        results.count = mOriginalValues.size();
                        results.values = mOriginalValues;
                    } else {
                        try {
                            // Matching is a case-insensitive substring test on the checklist name
                            // or on the draft JSON's optional "searchString". For example, the
                            // text "Fire" becomes "fire" and matches a checklist named "Fire
                            // Safety".
                            constraint = constraint.toString().toLowerCase();
                            for (int i = 0; i < mOriginalValues.size(); i++) {
                                String searchstring = "";
                                // If a draft's JSON fails to parse, the catch below returns only
                                // the matches found before that draft.
                                JSONObject drobj = new JSONObject(mOriginalValues.get(i).getDraftobj());
                                if (drobj.has("searchString")) {
                                    searchstring = drobj.optString("searchString");
                                }
                                if ((mOriginalValues.get(i).getChecklistname().toLowerCase().contains(constraint.toString()))
                                        || searchstring.toLowerCase().contains(constraint.toString())) {
                                    FilteredArrList.add(mOriginalValues.get(i));
                                }
                            }
                            // set the Filtered result to return
                            results.count = FilteredArrList.size();
                            results.values = FilteredArrList;
                            if (results.count == 0){
                                // Zero matches shows a short toast and publishes an empty list.
                                Toast.makeText(getApplicationContext(), "No Matches Found", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            results.count = FilteredArrList.size();
                            results.values = FilteredArrList;
                        }
                    }
                    return results;
                }
            };
        }
    }


    /**
     * Builds a dialog with one checkbox per department the user may see, read from "actualdepts",
     * each checked if its id is in the saved filter. OK saves the edited set and reloads the list;
     * Cancel restores the snapshot without reloading.
     */
    void LoadDeptfilter(){

        dialog = new Dialog(Draftslist.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.deptfilterlayout);

        deptset = new HashSet<>();
        deptsetCancel= new HashSet<>();
        deptsetCancel.clear();
        deptset.clear();

        SharedPreferences deptpref =getSharedPreferences("DEPTFILTERDRAFT", MODE_PRIVATE);
        // Both sets are fresh copies, because the set returned by getStringSet must not be
        // modified; the checkboxes edit deptset only.
        deptset = new HashSet<String>(deptpref.getStringSet(global.getSiteId(), new HashSet<String>()));
        deptsetCancel=new HashSet<String>(deptpref.getStringSet(global.getSiteId(), new HashSet<String>()));
        // "actualdepts" is the user's allowed department set, written by CheckDeptsFirstLogin on
        // every onCreate.
        Set<String> actualdepts = deptpref.getStringSet("actualdepts", new HashSet<String>());

        ArrayList<HashMap<String,String>> deptdataList = global.trakdDB.getDepartmentlist(actualdepts);
        deptList = new ArrayList<>();


        final LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.parent);
        TextView deptheader=(TextView) dialog.findViewById(R.id.deptheader);
        deptheader.setText(String.format("%1$s", Global.globalization("departments")));
        final TextView tvOk =(TextView) dialog.findViewById(R.id.tvOk);
        final TextView tvCancel =(TextView) dialog.findViewById(R.id.tvCancel);


        SharedPreferences loginpref = Global.loginPref;
        String userid = loginpref.getString("userid", "");
        HashMap<String, String> userPerms = new HashMap<String, String>();
        userPerms = global.trakdDB.getcurrentuserPerm(global.getSiteId());
        final String finaldepts = userPerms.get("departments");
        final String alldeptaccess = userPerms.get("alldeptaccess");
        for (int i = 0; i < deptdataList.size(); i++) {
            try
            {
                LinearLayout row = null;
                LayoutInflater chkGps = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                row = (LinearLayout) chkGps.inflate(R.layout.deptrow, null);
                CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkBox);
                // The checkbox id is set to the row index so the shared listener can map a toggle
                // back to its department. For example, the third row has id 2 and reads
                // deptdataList.get(2).
                checkBox.setId(i);

                if (deptset==null||!deptset.contains(""+ deptdataList.get(i).get("deptid"))){
                    checkBox.setChecked(false);
                }
                else{
                    checkBox.setChecked(true);
                }
                checkBox.setText(deptdataList.get(i).get("deptname"));
                checkBox.setTypeface(global.typeface);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        int id = compoundButton.getId();

                        if (b){
                            deptset.add(""+ deptdataList.get(id).get("deptid"));
                        }
                        else{
                            deptset.remove(""+ deptdataList.get(id).get("deptid"));
                        }
                    }
                });


                // If building one row throws, the error is logged and only that row is missing
                // from the dialog.
                layout.addView(row);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor= deptpref.edit();
                // Saves under the site id key, then initData rebuilds the list with the new
                // department filter.
                editor.putStringSet(global.getSiteId(),deptset);
                editor.commit();
                dialog.cancel();
                initData();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor= deptpref.edit();
                // Writes back the set as it was when the dialog opened; the list on screen is left
                // as it was.
                editor.putStringSet(global.getSiteId(),deptsetCancel);
                editor.commit();
                dialog.cancel();
            }
        });
        dialog.show();

    }

    /**
     * On the first visit per site with no saved filter, it seeds the filter with the user's
     * departments and sets "<siteId>firsttime" to "no". If a filter already exists, the flag stays
     * "yes" and the filter is kept. Each call also refreshes "actualdepts" with the current user's
     * departments.
     */
    void CheckDeptsFirstLogin(){
        SharedPreferences deptprefrence =getSharedPreferences("DEPTFILTERDRAFT", MODE_PRIVATE);
        Set<String> depts= deptprefrence.getStringSet(global.getSiteId(), new HashSet<String>());
        Set<String> deptname = null;
        String firstime=deptprefrence.getString(global.getSiteId()+"firsttime", "yes");
        if (firstime.equals("yes")){
            if (depts.size()==0){
                deptname = CurrentUserDepartments();
                    SharedPreferences.Editor editor = deptprefrence.edit();
                    editor.putStringSet(global.getSiteId(), deptname);
                    editor.putString(global.getSiteId()+"firsttime", "no");
                    editor.commit();
            }
        }
        deptname = CurrentUserDepartments();
        SharedPreferences.Editor editor = deptprefrence.edit();
        // "actualdepts" uses a fixed key, not a per-site key, so it always holds the set computed
        // for the current site and user.
        editor.putStringSet("actualdepts", deptname);
        editor.commit();
    }
    /**
     * Picks departments by the stored user type. A missing type reads as "false" and takes the
     * field-user branch. Both site admin types get every department, and an unrecognized type gets
     * an empty set. A parse error leaves whatever ids were added before it.
     */
    Set<String> CurrentUserDepartments(){
        Set<String> departments = new HashSet<>();
        SharedPreferences preferences = Global.loginPref;
        String usertype = preferences.getString("usertype", "false");
        if(usertype.equals("siteadmin")){

                departments = global.trakdDB.getAllDepartmentsSet();
        }
        else if(usertype.equals("siteadminfielduser")) {

                departments = global.trakdDB.getAllDepartmentsSet();
        }
        else if(usertype.equals("fieldviewer")) {
            HashMap<String, String> finaldetps = global.trakdDB.getCurrentUserPermDeptsfieldViewer(global.getSiteId(), preferences.getString("userid", ""));
            JSONArray combinedDepts;
            try {
                // The field-user and viewer lists are merged once and stored as "combined". Any
                // exception while doing so is swallowed, and the read below then finds no usable
                // combined list.
                if (finaldetps.get("combined") == null) {
                    combinedDepts = combineDepartments("fieldviewer", new JSONArray(finaldetps.get("departments")), new JSONArray(finaldetps.get("departmentsviewer")));
                    global.trakdDB.updateCombinedDeptsFieldUser(global.getSiteId(), combinedDepts + "");
                }
            }
            catch (Exception e){
            }
            HashMap<String, String> finalComBineddetps = global.trakdDB.getCurrentUserPermDeptsfieldViewer(global.getSiteId(), preferences.getString("userid", ""));
            String alldeptaccessfield = finalComBineddetps.get("alldeptaccess");
            String alldeptview = finalComBineddetps.get("alldeptaccessviewer");
            // Either access flag set to "true" grants every department; otherwise the stored
            // combined id list is parsed.
            if (alldeptaccessfield.equals("true") || alldeptview.equals("true")) {

                    departments = global.trakdDB.getAllDepartmentsSet();
            } else {
                JSONArray array;
                try {
                    array = new JSONArray(finalComBineddetps.get("combined"));
                    for (int m = 0; m < array.length(); m++) {
                        departments.add(array.optString(m));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else if(usertype.equals("viewer")){
            HashMap<String, String> finalComBineddetps = global.trakdDB.getCurrentUserPermDeptsViewer(global.getSiteId(), preferences.getString("userid", ""));
            String alldeptaccessfield = finalComBineddetps.get("alldeptaccess");
            // Viewers get every department when "alldeptaccess" is "true"; otherwise their own
            // "departments" array is parsed.
            if (alldeptaccessfield.equals("true")) {

                departments = global.trakdDB.getAllDepartmentsSet();
            } else {
                JSONArray array;
                try {
                    array = new JSONArray(finalComBineddetps.get("departments"));
                    for (int m = 0; m < array.length(); m++) {
                        departments.add(array.optString(m));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        else if(usertype.equals("false")){
            HashMap<String, String> finaldetps = global.trakdDB.getCurrentUserPermDeptsfielduser(global.getSiteId(), preferences.getString("userid", ""));
            // Field users get every department only when "alldeptaccess" is present and "true";
            // otherwise their "departments" array is parsed.
            if (finaldetps.get("alldeptaccess")!=null && finaldetps.get("alldeptaccess").equals("true")){

                    departments = global.trakdDB.getAllDepartmentsSet();
            }
            else{
                JSONArray array;
                try {
                    array = new JSONArray(finaldetps.get("departments"));
                    for (int k = 0; k < array.length(); k++) {
                        departments.add(array.optString(k));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return departments;
    }

    /**
     * For "fieldviewer" it returns the union of both arrays, with duplicates removed through a
     * HashSet, so order is not kept. For example, ["1","2"] and ["2","3"] give three ids in hash
     * order. "viewer" and "false" return the matching input array itself, and any other value
     * returns an empty array.
     */
    JSONArray combineDepartments(String finalperm, JSONArray Filedusrdepts, JSONArray viewerDepts) {
        Set<String> setDepts = new HashSet<String>();
        JSONArray combinedarray = new JSONArray();
        if (finalperm.equals("fieldviewer")) {
            for (int i = 0; i < Filedusrdepts.length(); i++) {
                setDepts.add(Filedusrdepts.optString(i));
            }
            for (int j = 0; j < viewerDepts.length(); j++) {
                setDepts.add(viewerDepts.optString(j));
            }

            for (String deptId : setDepts) {
                combinedarray.put(deptId);
            }
        } else if (finalperm.equals("viewer")) {
            combinedarray = viewerDepts;
        } else if (finalperm.equals("false")) {
            combinedarray = Filedusrdepts;
        }

        return combinedarray;
    }


    /**
     * A non-cancelable prompt. OK stores the site id under "Site" in LoginPrefs, shows the
     * progress dialog and loads that site's settings on a new thread. Cancel finishes this screen
     * and opens the dashboard.
     */
    public void ChangeDialog(final String siteid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Draftslist.this);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage(String.format(getResources().getString(R.string.thisissuebelongstoanothersite),Global.globalization("issues"),Global.globalization("site")));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                loginprefs = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
                loginprefs.edit().putString("Site", siteid).commit();
                dialog.dismiss();
				loadDialog(Draftslist.this, false);
				// Settings are processed on a worker thread. Anything that touches the UI
				// afterwards goes through runOnUiThread, as in changeAppSettings and LoadSettings.
				new Thread(new Runnable() {
					public void run() {
						changeAppSettings(siteid);
					}
				}).start();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
                Intent intent=new Intent(Draftslist.this, NewDashboard.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The progress dialog's cancelability follows isCancel; ChangeDialog passes false, so only
     * dismissAlertDialog closes it.
     */
    public void loadDialog(Activity activity, Boolean isCancel) {
        loaddialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
        loaddialog.setIndeterminate(false);
        loaddialog.setCancelable(isCancel);
        loaddialog.setMessage("Loading " + Global.globalization("site") + " Settings...");
        loaddialog.show();
    }

    void changeAppSettings(String siteId) {
        try {
            // Settings are rebuilt from the response cached in appPref. An unparsable or missing
            // value is caught, nothing is loaded and the progress dialog is closed.
            JSONObject response = new JSONObject(Global.appPref.getString("response", ""));
            LoadSettings(siteId, response);
            // On success it returns here, and closing the dialog is left to LoadSettings.
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
        }
        runOnUiThread(new Runnable() {
            public void run() {
                dismissAlertDialog();
            }
        });
    }

    /**
     * Exceptions from dismiss are logged and swallowed, so closing a dialog whose window is
     * already gone does not crash the caller.
     */
    public void dismissAlertDialog() {
        try {
            if (loaddialog != null) {
                loaddialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks "firstlogin" as "true" in appPref before processing, then hands the response to
     * SettingsLoader, tagged with this screen. The progress dialog is closed only when processing
     * returns true; a false result leaves it showing.
     */
    public void LoadSettings(final String siteId, final JSONObject respObj) {

Global.appPref.edit().putString("firstlogin","true").commit();

        SettingsLoader settingsLoader = new SettingsLoader();
        Boolean res = settingsLoader.processAppSettings(siteId, this, respObj, true, "DraftList");
        if (res) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissAlertDialog();
                }
            });
        }

    }
}
