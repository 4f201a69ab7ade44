/*
 * Lets the user tick extra members for an existing chat group and saves them on the server and in
 * the local database. onCreate reads the group's stored member ids into userids, loads candidate
 * users through initData into the shared mStringList, and wires up search, row ticking and the
 * send button. The filter panel narrows the candidates by site and department sets (siteids,
 * deptids), which initData turns into one of four database queries. Sending posts only
 * usersselected through editgroupapi; on status "1" updateGroupUsers merges the lists locally,
 * updatechatsDB writes one "added" system log per new user, and the screen closes.
 */
package com.velranex.trackd.MessagingNew;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velranex.trackd.DataModels.Department;
import com.velranex.trackd.DataModels.Peoplemodel;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Messaging.sitesmodel;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddParticipants extends AppCompatActivity {

    ListView lvpeople, lvsites, lvdept;
    ArrayList<Peoplemodel> userlist;
    ArrayList<String> userlistids;
    HashMap<String, String> usermap;
    private ValueAdapter valueAdapter;
    ValueAdapterSites valueAdaptersites;
    ValueAdapterDept valueAdapterdept;
    ImageView fab_usersselected;
    RelativeLayout searchlayout, searchlayoutmain, clearsearch, backlayout, filterlayout, botfilter, layclosefilter;
    LinearLayout pagetoolbar;
    RelativeLayout burgerlayout;
    /**
     * Displayed user list shared by ValueAdapter, its search filter and the row click handler. The
     * filter swaps in a subset list, so row positions index this field rather than userlist.
     */
    private ArrayList<Peoplemodel> mStringList;
    private TextWatcher mSearchTw;
    EditText etsearchnewgroup;
    /**
     * flag is true while the search bar replaces the toolbar.
     */
    boolean flag = false,selectAll,selectNone;

    ArrayList<sitesmodel> sitelist;
    ArrayList<HashMap<String, String>> sitegrouplist;
    HashMap<String, String> sitegroupmap;
    HashMap<String, String> sitesmap;
    ArrayList<Department> deptlist;
    String[] colorcodes = {"orange", "green", "blue", "purple"};
    /**
     * Rolling colour index for user icons. It persists across UserstoList calls, so colours
     * continue from the last list instead of restarting at 0.
     */
    int count = 0;

    Global global;
    /**
     * selectallsites and selectallgroup mirror the two "all" header checkboxes in the sites list.
     * deptallselected mirrors the "All" department row.
     */
    boolean selectallsites = false;
    boolean selectallgroup = false, deptallselected = false;
    /**
     * Ids ticked on this screen. Only these are sent to the server and logged as added.
     */
    Set<String> usersselected;
    /**
     * Department ids chosen in the filter. After selectalldeptids it also holds "786", the All
     * row's id.
     */
    Set<String> deptids;
    /**
     * Every department id from the database. initdeptData sets it, and initData uses it in place
     * of deptids when only sites are filtered.
     */
    Set<String> alldeptids;
    HashMap<String, String> deptmap;
    /**
     * Chosen site ids for the filter. It is seeded from the saved "savedsites" preference when the
     * panel opens.
     */
    Set<String> siteids;
    /**
     * Every site id from sitesmap. initData uses it in place of siteids when only departments are
     * filtered.
     */
    Set<String> allsiteids;
    /**
     * Ids of ticked site groups. Ticking a group also adds its member sites to siteids.
     */
    Set<String> sitegroupids;
    TextView tvuserscount, tvfilterbysites, tvfilteruserscount, tvfilterbysitesanddept;
    String groupid, groupname;
    /**
     * usersinGroup holds the members stored before this screen opened. usersarray is rebuilt from
     * usersselected on each send.
     */
    JSONArray usersarray, usersinGroup;
    TextView dept, sites, btnfilter, tvselectedcount;
    CheckBox deptall;
    LinearLayout layoutsites, layoutdept;
    SharedPreferences prefs;
    SharedPreferences grouppref;
    /**
     * Member ids as currently ticked. It starts as the stored members and changes with each row
     * tap, and rows whose id is here show the tick.
     */
    Set<String> userids;
    /**
     * Ticked users keyed by id, passed into the user queries in initData.
     */
    HashMap<String, Peoplemodel> tickedusermap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_participants);

        global = new Global(AddParticipants.this);
        searchlayout = findViewById(R.id.searchlayout);
        searchlayoutmain = findViewById(R.id.searchlayoutmain_newgroup);
        etsearchnewgroup = findViewById(R.id.etsearchnewgroup);
        clearsearch = findViewById(R.id.clearsearch);
        pagetoolbar = findViewById(R.id.pagetoolbarnewgroup);
        backlayout = findViewById(R.id.backlayout);
        fab_usersselected = findViewById(R.id.fab_usersselected);
        filterlayout = findViewById(R.id.filterlayout);
        botfilter = findViewById(R.id.botfilter);
        tvfilterbysites = findViewById(R.id.tvfilterbysites);
        tvfilterbysites.setText("Filter by " + Global.globalization("sites") + " and " + Global.globalization("departments"));
        tvuserscount = findViewById(R.id.tvuserscount);
        tvfilterbysites.setTypeface(global.typefacenormal);
        tvuserscount.setTypeface(global.typefacenormal);
        tvfilteruserscount = findViewById(R.id.tvfilteruserscount);
        tvfilterbysitesanddept = findViewById(R.id.tvfilterbysitesanddept);
        tvfilterbysitesanddept.setText("Filter by " + Global.globalization("sites") + "  and " + Global.globalization("departments"));
        tvfilteruserscount.setTypeface(global.typefacenormal);
        tvfilterbysitesanddept.setTypeface(global.typefacenormal);

        deptall = filterlayout.findViewById(R.id.deptall);
        sites = filterlayout.findViewById(R.id.sites);
        sites.setText(Global.globalization("SITES"));
        dept = filterlayout.findViewById(R.id.dept);
        btnfilter = filterlayout.findViewById(R.id.btnfilter);
        tvselectedcount = findViewById(R.id.tvselectedcount);
        // Preferences file "NewGroup"; initdeptData writes the full department id set here.
        grouppref = getSharedPreferences("NewGroup", MODE_PRIVATE);


        layoutsites = filterlayout.findViewById(R.id.layoutsites);
        layoutdept = filterlayout.findViewById(R.id.layoutdept);
        sites.setTypeface(global.typefacenormal);
        dept.setTypeface(global.typefacenormal);
        sites.setText(Global.globalization("Sites"));
        dept.setText(Global.globalization("Departments"));
        layclosefilter = filterlayout.findViewById(R.id.layclosefilter);

        // The order of these calls matters. initDataSItes builds sitesmap and the sites adapter,
        // showSitesFilter shows the panel and merges the saved selections into siteids and
        // sitegroupids, and loaddeptfilter fills the departments list. The site rows are drawn
        // after this handler returns, so sitegroupids already exists when their getView reads it.
        botfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDataSItes();
                showSitesFilter();
                loaddeptfilter();
            }
        });
        // Closing does not call initData. The ticked sites and departments stay in siteids and
        // deptids, but the list is not queried again.
        layclosefilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterlayout.setVisibility(View.GONE);
            }
        });

        // "MessageData" holds the saved site, site group and user selections that showSitesFilter
        // reads.
        prefs = getSharedPreferences("MessageData", MODE_PRIVATE);
        searchlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // flag stops a second tap from wiping text already typed into an open search bar.
                if (flag == false) {
                    flag = true;
                    pagetoolbar.setVisibility(View.GONE);
                    searchlayoutmain.setVisibility(View.VISIBLE);

                    etsearchnewgroup.setText("");
                    etsearchnewgroup.requestFocus();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etsearchnewgroup, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
        clearsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text watcher sees the empty text and passes it to the filter, which brings
                // back the unfiltered list.
                etsearchnewgroup.setText("");
                clearsearch.setVisibility(View.GONE);
            }
        });
        backlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the field before hiding the bar resets the search filter, so the
                // toolbar view shows every candidate again.
                etsearchnewgroup.setText("");
                flag = false;
                pagetoolbar.setVisibility(View.VISIBLE);
                searchlayoutmain.setVisibility(View.GONE);
            }
        });
        burgerlayout = findViewById(R.id.burgerlayout);
        burgerlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The extras must carry "groupid". It keys every local database call and the server
        // request.
        Bundle bundle = getIntent().getExtras();

        groupid = bundle.getString("groupid");
        groupname = bundle.getString("groupname");


        lvpeople = (ListView) findViewById(R.id.lvusers_newgroup);
        lvsites = filterlayout.findViewById(R.id.lvsites);
        lvdept = filterlayout.findViewById(R.id.lvdept);

        try {

            // Stored members come back as a JSON array string of user ids.
            usersinGroup = new JSONArray(Global.trakdDB.getGroupUsers(groupid));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // userids starts as a copy of the stored members, so they appear ticked from the first
        // draw.
        userids = new HashSet<String>();
        usersselected = new HashSet<>();
        for (int i = 0; i < usersinGroup.length(); i++) {

            userids.add(usersinGroup.optString(i));

        }

        // initData must run first. It fills userlist for the adapter and creates mSearchTw, which
        // the lines below rely on.
        initData();
        valueAdapter = new ValueAdapter(userlist, AddParticipants.this);
        lvpeople.setAdapter(valueAdapter);
        // mSearchTw is the watcher created by the initData call above.
        etsearchnewgroup.addTextChangedListener(mSearchTw);


        // Queries again with the current siteids and deptids, then hides the panel.
        btnfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initData();
                filterlayout.setVisibility(View.GONE);
            }
        });

        // Toggles membership for the tapped row. position indexes mStringList, the list on screen,
        // even while a search filter is active.
        lvpeople.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tick icon is flipped on this row view directly rather than by redrawing the
                // list. getView repaints it from userids on the next bind.
                ImageView ivchecked = (ImageView) view.findViewById(R.id.ivchecked);

                // A stored member can be unticked here. updateGroupUsers adds every id from
                // usersinGroup back, so the saved member list still keeps them.
                if (userids.contains(mStringList.get(position).getUserid())) {
                    ivchecked.setVisibility(View.GONE);
                    userids.remove(mStringList.get(position).getUserid());
                    usersselected.remove(mStringList.get(position).getUserid());
                    displaytickbutton();
                    tickedusermap.remove(mStringList.get(position).getUserid());

                } else {

                    ivchecked.setVisibility(View.VISIBLE);
                    userids.add(mStringList.get(position).getUserid());
                    usersselected.add(mStringList.get(position).getUserid());


                    displaytickbutton();
                    tickedusermap.put(mStringList.get(position).getUserid(), mStringList.get(position));
                }
            }


        });
        // Sends only when a network is available. The loading dialog stays up until editgroupapi's
        // callbacks dismiss it or the screen finishes.
        fab_usersselected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (global.isNetworkAvailable()) {
                    global.loadDialog(AddParticipants.this, false);
                    global.changeDialog("Adding participants...Please wait");

                    // A fresh array is copied from the set on each tap, so a repeated send carries
                    // the current ticks. For example, ticks {u1,u2} give ["u1","u2"] in the set's
                    // iteration order.
                    usersarray = new JSONArray();
                    for (String values : usersselected) {

                        usersarray.put(values);

                    }

                    editgroupapi();

                } else {

                    Toast.makeText(AddParticipants.this, "No network available", Toast.LENGTH_SHORT).show();
                }

            }
        });


    }

    /**
     * Posts apiKey, siteId, groupId and the newly ticked ids to the Editgroup endpoint. It reads
     * usersarray, so it must follow the array build in the send handler.
     */
    void editgroupapi() {
        JSONObject params = new JSONObject();
        try {
            params.put("apiKey", global.getApikey());
            params.put("siteId", global.getSiteId());
            params.put("groupId", groupid);
            params.put("users", usersarray);
            Log.i("editgroupparams", "" + params);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncRequestHandler.getInstance().makeRequest(params, Global.formatLink(Global.Editgroup), AddParticipants.this, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                // optString returns an empty string when "status" is missing, and that value
                // matches neither branch below.
                String strresponse = response.optString("status");
                if (strresponse != null) {
                    // matches treats its argument as a regex over the whole string, so only the
                    // exact text "1" passes; "10" or " 1" do not.
                    if (strresponse.matches("1")) {
                        // The local member list and chat logs are written before the activity
                        // closes.
                        updateGroupUsers();
                        try {
                            finish();
                        } catch (Exception e) {
                        }
                    } else if (strresponse.matches("0")) {
                        Toast.makeText(AddParticipants.this, "Could not add users", Toast.LENGTH_SHORT).show();
                        global.dismissAlertDialog();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                global.dismissAlertDialog();
                // A 401 is only recorded as an analytics "Logout" event here; no logout happens in
                // this class.
                if (statusCode == 401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials", "AddParticipants page");
                }
            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                global.dismissAlertDialog();
                if (statusCode == 401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials", "AddParticipants page");
                }
            }
        });
    }

    /**
     * Stores the group's existing members together with the userids set as the group's member
     * list. Then it writes a chat log entry per added user.
     */
    void updateGroupUsers() {
        JSONArray jsonArray = new JSONArray();
        // Union of the current ticks and the stored members; the set drops duplicates. Example:
        // stored {a,b}, then b unticked and c ticked gives userids {a,c}, and the union is
        // {a,b,c}.
        Set<String> members = new HashSet<String>(userids);
        for (int i = 0; i < usersinGroup.length(); i++) {
            members.add(usersinGroup.optString(i));
        }
        for (String values : members) {

            jsonArray.put(values);

        }
        // Saved as a JSON array string, the same form that getGroupUsers returned in onCreate.
        Global.trakdDB.updateGroupUser(groupid, "" + jsonArray);
        updatechatsDB();
        Toast.makeText(this, "Users added successfully", Toast.LENGTH_SHORT).show();
        global.dismissAlertDialog();
    }

    /**
     * For each newly ticked id, records an "added <name>" system message in two places: as the
     * group's latest activity and as a row in the chat table.
     */
    void updatechatsDB() {

        // The loop variable shadows the userids field. Inside the loop it is one user id from
        // usersselected.
        for (String userids : usersselected) {

            JSONObject saveresponse = new JSONObject();
            JSONObject response = new JSONObject();
            try {
                response.put("type", "text");
                response.put("values", "added " + Global.getUsernameFromUsermap(userids));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray responsearray = new JSONArray();
            responsearray.put(response);
            try {
                saveresponse.put("receiverId", "");
                saveresponse.put("userId", Global.loginPref.getString("userid", ""));
                saveresponse.put("response", responsearray);
                saveresponse.put("logType", "userAdded");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Stamps the group with the current time in milliseconds and the log JSON built above.
            Global.trakdDB.updateGroupLatestTime(groupid, "" + Global.getCurrTimeinMillisecs(), "" + saveresponse);
            JSONObject resob = new JSONObject();
            try {
                resob.put("values", "added " + Global.getUsernameFromUsermap(userids));
                resob.put("type", "text");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // One timestamp string per user feeds commentTime, synctime and timeinms, so these
            // three fields agree within each row.
            String time = Global.getCurrTimeFormat(Global.svtimeFormat2);

            HashMap<String, String> dbvalues = new HashMap<>();
            dbvalues.put("uid", "");
            dbvalues.put("response", "" + new JSONArray().put(resob));
            dbvalues.put("receiverid", "");
            dbvalues.put("senderuserid", Global.loginPref.getString("userid", ""));
            dbvalues.put("TYPE", "systemlogs");
            dbvalues.put("time", time);
            dbvalues.put("status", "online");
            dbvalues.put("commentTime", Global.convertTimeFormat(time, Global.svtimeFormat2, Global.mobtimeFormat2));
            // Epoch milliseconds parsed back from the same string in the device's default time
            // zone.
            dbvalues.put("timeinms", "" + getSchCreatedDateformat2(time));
            dbvalues.put("responsePrivate", "");
            dbvalues.put("deleteSync", "");
            dbvalues.put("deletedTime", "");
            dbvalues.put("isDeleted", "false");
            dbvalues.put("isgroup", "true");
            dbvalues.put("groupid", groupid);
            dbvalues.put("synctime", Global.convertTimeFormat(time, Global.svtimeFormat2, Global.mobtimeFormat5));
            dbvalues.put("logType", "userAdded");
            // TYPE "systemlogs" and logType "userAdded" tag the row as a system log, and isgroup
            // and groupid attach it to this group.
            Global.trakdDB.insertchat(dbvalues);

        }
    }

    /**
     * Parses a time in Global.svtimeFormat2 using the device's default zone and returns epoch
     * milliseconds.
     */
    public long getSchCreatedDateformat2(String createdtime) {

        SimpleDateFormat format = new SimpleDateFormat(Global.svtimeFormat2);
        format.setTimeZone(TimeZone.getDefault());

        Date date = null;
        try {
            date = format.parse(createdtime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date.getTime();

    }

    /**
     * Performs the same parse as getSchCreatedDateformat2 but returns the milliseconds as a
     * decimal string. SimpleDateFormat already uses the default zone, so both give the same value.
     */
    String getTimeinMilisecs(String createdTime) {

        SimpleDateFormat sdf = new SimpleDateFormat(Global.svtimeFormat2);

        Date mDate = null;
        try {
            mDate = sdf.parse(createdTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long timeInMilliseconds = mDate.getTime();

        return "" + timeInMilliseconds;
    }

    /**
     * Rebuilds userlist from the database and refreshes the adapter once it exists. The branch
     * follows the filter: with nothing chosen it lists all users; departments only pairs deptids
     * with allsiteids; sites only pairs siteids with alldeptids; with both chosen it uses both
     * sets. Each call also recreates mSearchTw.
     */
    void initData() {

        // These guards let the method run before anything else creates the sets, and keep existing
        // ticks when it runs again from the filter button.
        if (userids == null) {
            userids = new HashSet<String>();
        }
        if (tickedusermap == null) {
            tickedusermap = new HashMap<>();
        }
        userlistids = new ArrayList<String>();
        usermap = new HashMap<String, String>();

        if (deptids == null) {

            deptids = new HashSet<String>();
        }
        if (siteids == null) {

            siteids = new HashSet<String>();
        }
        // Holds the logged-in user's id from loginPref.
        String flag_teamallies = Global.loginPref.getString("userid", "");

        // This is the only branch reached from onCreate, where nothing is filtered yet.
        // valueAdapter does not exist at that point, so the adapter is refreshed only once it exists.
        if (deptids.size() == 0 && siteids.size() == 0) {

            try {

                UserstoList(Global.trakdDB.getAllusersforUsersfragment(flag_teamallies));
                // UserstoList replaces userlist on each call, so the list shown is the one from
                // this second query. The first call still advances count and sets site names on
                // its own objects.
                UserstoList(Global.trakdDB.getusersAddparticipants(Global.loginPref.getString("userid", ""), userids, tickedusermap));
                if (valueAdapter != null) {
                    valueAdapter.refreshEvents(userlist);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (siteids.size() == 0 && deptids.size() > 0) {

            // allsiteids and alldeptids are set only when the filter panel opens, and deptids or
            // siteids can only become non-empty after that, so these branches always find them
            // built.
            UserstoList(Global.trakdDB.getFilteredusers(allsiteids, deptids, Global.loginPref.getString("userid", ""), userids, tickedusermap, new ArrayList<>()));
            valueAdapter.refreshEvents(userlist);

        } else if (siteids.size() > 0 && deptids.size() == 0) {

            UserstoList(Global.trakdDB.getFilteredusers(siteids, alldeptids, Global.loginPref.getString("userid", ""), userids, tickedusermap, new ArrayList<>()));
            valueAdapter.refreshEvents(userlist);

        } else {

            UserstoList(Global.trakdDB.getFilteredusers(siteids, deptids, Global.loginPref.getString("userid", ""), userids, tickedusermap, new ArrayList<>()));
            valueAdapter.refreshEvents(userlist);
        }
        // Both counters show the size of the list just loaded, not the size of any later search
        // subset.
        tvuserscount.setText("Users - " + userlist.size());
        tvfilteruserscount.setText("Users - " + userlist.size());


        // Shows the clear button while the field has text and passes the text to the adapter's
        // filter.
        mSearchTw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int i1, int count) {
                // count is the length of the text just inserted, so the whole field's length is
                // used instead.
                if (charSequence.length() > 0) {

                    clearsearch.setVisibility(View.VISIBLE);
                } else {
                    clearsearch.setVisibility(View.GONE);
                }

                // valueAdapter must exist by the first keystroke; onCreate creates it before
                // attaching this watcher.
                valueAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };

    }

    /**
     * Copies the query result into a fresh userlist after giving each user a site-name string and
     * a colour index. Example: with count at 2 and three users, they get colours 2, 0 and 1, and
     * count ends at 2.
     */
    void UserstoList(ArrayList<Peoplemodel> userlist_a) {
        userlist = new ArrayList<>(userlist_a.size());
        for (int k = 0; k < userlist_a.size(); k++) {

            // Site ids arrive as one comma-separated string; "4,9" becomes ["4","9"].
            String[] sitesarray = userlist_a.get(k).getSiteids().split(",");
            userlist_a.get(k).setSitenames(returnSItenames(sitesarray));
            // count is reset before it is used, so the stored values cycle through 0, 1 and 2.
            if (count == 3) {
                count = 0;
            }
            userlist_a.get(k).setColorcode(count);
            count++;
        }

        // The model objects are shared with the query result list, not copied.
        userlist.addAll(userlist_a);


    }

    /**
     * Maps each site id to its name through Global.sitesmap and joins the names with " , ".
     * Example: ids ["4","9"] that map to North and South give "North , South". LoadDeptfilter
     * later splits on "," and trims.
     */
    String returnSItenames(String[] sitesarray) {

        StringBuilder ops1=new StringBuilder();
        for (int i = 0; i < sitesarray.length; i++) {

            // The last id gets no separator, so a single id yields just its name.
            if(i+1==sitesarray.length) {
                ops1.append(Global.sitesmap.get(sitesarray[i]));
            }
            else
            {
                ops1=ops1.append(Global.sitesmap.get(sitesarray[i])+ " , " );
            }

        }
        return ops1.toString();
    }


    /**
     * Shows the send button only when at least one user has been ticked on this screen. The count
     * label gets filled in, but it stays hidden in both cases.
     */
    void displaytickbutton() {
        if (usersselected != null && usersselected.size() > 0) {
            fab_usersselected.setVisibility(View.VISIBLE);
            tvselectedcount.setVisibility(View.GONE);
            // The count comes from userids, which includes stored members as well as new ticks.
            tvselectedcount.setText(", Selected Users - " + userids.size());
        } else {
            fab_usersselected.setVisibility(View.GONE);
            tvselectedcount.setText("");
            tvselectedcount.setVisibility(View.GONE);
        }
    }


    /**
     * Adapter for the candidate list. It reads and replaces the activity's mStringList, so the
     * adapter, the search filter and the row click handler agree on positions.
     */
    public class ValueAdapter extends BaseAdapter implements Filterable {

        private LayoutInflater mInflater;
        private ArrayList<Peoplemodel> mStringFilterList;
        private AddParticipants.ValueAdapter.ValueFilter valueFilter;
        Dialog dialog;

        public ValueAdapter(ArrayList<Peoplemodel> mStringList, Context context) {
            // Assigns the outer mStringList, so the activity's row click handler indexes the same
            // list that this adapter draws.
            AddParticipants.this.mStringList = mStringList;
            // mStringFilterList is the search source. It points at the same list as mStringList
            // until a filter result is published.
            this.mStringFilterList = mStringList;
            mInflater = LayoutInflater.from(context);


            // Creates the filter now so that later getFilter calls return the same instance.
            getFilter();
        }

        @Override
        public int getCount() {
            return mStringList.size();
        }

        @Override
        public Object getItem(int position) {
            return mStringList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Refills the displayed list in place rather than replacing the reference, and makes it
         * the search source.
         */
        public void refreshEvents(ArrayList<Peoplemodel> events) {
            mStringList.clear();
            mStringList.addAll(events);
            mStringFilterList = mStringList;
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Holder holder = null;

            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.row_startchat, null);
                holder.tvusername = (TextView) convertView.findViewById(R.id.tvone);
                holder.tvsites = (TextView) convertView.findViewById(R.id.tvtwo);
                holder.relativeLayoutInfo = (RelativeLayout) convertView.findViewById(R.id.userinfo);
                holder.ivPrio = convertView.findViewById(R.id.ivPrio);
                holder.ivchecked = convertView.findViewById(R.id.ivchecked);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.tvusername.setText(mStringList.get(position).getName());
            holder.tvsites.setText(mStringList.get(position).getSitenames());
            holder.tvusername.setTypeface(global.typefacenormal);
            // The colour index set in UserstoList picks the user icon drawable.
            if (mStringList.get(position).getColorcode() == 0) {

                holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_orange));
            } else if (mStringList.get(position).getColorcode() == 1) {
                holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_blue));
            } else if (mStringList.get(position).getColorcode() == 2) {
                holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_pink));
            } else if (mStringList.get(position).getColorcode() == 3) {
                holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_purble));
            }

            // Tapping the info area opens a dialog listing the user's site names.
            holder.relativeLayoutInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    LoadDeptfilter(mStringList.get(position).getSitenames(), mStringList.get(position).getName());
                }
            });

            // The tick state is set from userids on every bind, in both branches, so recycled
            // views do not keep a tick from another row.
            if (userids.contains(mStringList.get(position).getUserid())) {
                holder.ivchecked.setVisibility(View.VISIBLE);
            } else {
                holder.ivchecked.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public Filter getFilter() {

            if (valueFilter == null) {

                valueFilter = new AddParticipants.ValueAdapter.ValueFilter();
            }
            return valueFilter;
        }

        // filter
        private class ValueFilter extends Filter {

            //Invoked in a worker thread to filter the data according to the constraint.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Case-insensitive substring match on the name against mStringFilterList. For
                // example, "an" keeps "Anna" and "Dan". A null or empty constraint returns the
                // whole source list.
                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<Peoplemodel> filterList = new ArrayList<Peoplemodel>();
                    for (int i = 0; i < mStringFilterList.size(); i++) {
                        if (mStringFilterList.get(i).getName().toString().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filterList.add(mStringFilterList.get(i));
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    results.count = mStringFilterList.size();
                    results.values = mStringFilterList;
                }
                return results;
            }

            //Invoked in the UI thread to publish the filtering results in the user interface.
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Replaces the activity's mStringList with the result, so a later refreshEvents
                // clears and refills this result list.
                mStringList = (ArrayList<Peoplemodel>) results.values;
                notifyDataSetChanged();
            }

        }

        private class Holder {

            TextView tvusername, tvsites;
            RelativeLayout relativeLayoutInfo;
            ImageView ivPrio, ivchecked;
        }

        /**
         * Builds a dialog headed by the user's name, with one row per site name. namessites is the
         * " , "-joined string from returnSItenames; splitting on "," and trimming gives the bare
         * names.
         */
        void LoadDeptfilter(String namessites, String tvname) {

            dialog = new Dialog(AddParticipants.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.newdialog);
            LinearLayout parent = (LinearLayout) dialog.findViewById(R.id.parent);
            TextView header = (TextView) dialog.findViewById(R.id.tvheader);
            // This header text is replaced by tvname a few lines below.
            header.setText(String.format("%1$s", Global.globalization("sites")).toUpperCase());
            TextView btnsubmit = (TextView) dialog.findViewById(R.id.btnsubmit);
            TextView tvsites = (TextView) dialog.findViewById(R.id.tvsites);

            btnsubmit.setTypeface(global.typefacebold);
            btnsubmit.setText(Global.globalization(getResources().getString(R.string.close)).toUpperCase());
            String[] sitenames = namessites.split(",");
            header.setText(tvname);

            tvsites.setTypeface(global.typefacebold);
            header.setTypeface(global.typefacenormal);
            for (int i = 0; i < sitenames.length; i++) {

                try {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    LinearLayout view;
                    view = (LinearLayout) inflater.inflate(R.layout.row_textview, null);

                    TextView tvsitename = (TextView) view.findViewById(R.id.tvname);
                    tvsitename.setTypeface(global.typefacenormal);
                    tvsitename.setText(sitenames[i].trim());

                    parent.addView(view);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            btnsubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }


    /**
     * Opens the filter panel and adds the saved site and site-group ids from "MessageData" to
     * siteids and sitegroupids. Entries already ticked are kept because the sets are added to, not
     * replaced. Then it wires the two tab buttons.
     */
    void showSitesFilter() {


        filterlayout.setVisibility(View.VISIBLE);
        try {
            // A missing key defaults to the text of an empty JSON array, so the loop then adds
            // nothing.
            JSONArray sitesidsarray = new JSONArray(prefs.getString("savedsites", "" + new JSONArray()));
            if (siteids == null) {
                siteids = new HashSet<>();
            }
            for (int i = 0; i < sitesidsarray.length(); i++) {
                siteids.add(sitesidsarray.getString(i));
            }

            JSONArray sitesgroups = new JSONArray(prefs.getString("sitegroups", "" + new JSONArray()));
            if (sitegroupids == null) {
                sitegroupids = new HashSet<String>();
            }
            for (int i = 0; i < sitesgroups.length(); i++) {
                sitegroupids.add(sitesgroups.getString(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray defaultallies = new JSONArray();
        try {
            JSONArray usersidsarray = new JSONArray(prefs.getString("usersid", "" + new JSONArray()));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The tabs swap which list is visible and invert the selected tab's colours.
        sites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutdept.setVisibility(View.GONE);
                layoutsites.setVisibility(View.VISIBLE);
                sites.setTextColor(getResources().getColor(R.color.white));
                sites.setBackground(getResources().getDrawable(R.color.myPrimaryColor));
                dept.setTextColor(getResources().getColor(R.color.myPrimaryColor));
                dept.setBackground(getResources().getDrawable
                        (R.drawable.border_square_blue));

            }
        });

        dept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutdept.setVisibility(View.VISIBLE);
                layoutsites.setVisibility(View.GONE);
                sites.setTextColor(getResources().getColor(R.color.myPrimaryColor));
                sites.setBackground(getResources().getDrawable(R.drawable.border_square_blue));
                dept.setTextColor(getResources().getColor(R.color.white));
                dept.setBackground(getResources().getDrawable(R.color.myPrimaryColor));
            }
        });


    }

    /**
     * Builds sitelist with every site group first, labelled "Sites Group", then every site,
     * labelled "Sites". The sites adapter relies on this order to draw one header per label. It
     * also sets sitesmap and allsiteids.
     */
    private void initDataSItes() {


        sitelist = new ArrayList<sitesmodel>();
        sitegrouplist = new ArrayList<HashMap<String, String>>();

        sitegrouplist = Global.trakdDB.getSiteGroups();


        for (int i = 0; i < sitegrouplist.size(); i++) {
            sitesmodel sitesmodeltemp = new sitesmodel();
            sitesmodeltemp.setLabel("Sites Group");

            // Group maps carry "id", "name" and "sitelist", the last being a JSON array string of
            // member site ids.
            sitesmodeltemp.setId(sitegrouplist.get(i).get("id"));

            sitesmodeltemp.setName(sitegrouplist.get(i).get("name"));
            sitesmodeltemp.setSitelist(sitegrouplist.get(i).get("sitelist"));
            sitesmodeltemp.setSiteGroup(true);

            sitelist.add(sitesmodeltemp);

        }

        // sitesmap is keyed by site name with the id as its value, so the adapter can look up a
        // site's id directly from its name.
        sitesmap = Global.trakdDB.getSitesAssignpage();

        allsiteids = new HashSet<String>();
        for (String key : sitesmap.keySet()) {
            sitesmodel sitesmodeltemp = new sitesmodel();

            sitesmodeltemp.setLabel("Sites");
            sitesmodeltemp.setId(sitesmap.get(key));

            sitesmodeltemp.setName(key);
            sitesmodeltemp.setSitelist("");
            sitesmodeltemp.setSiteGroup(false);

            sitelist.add(sitesmodeltemp);
            allsiteids.add(sitesmap.get(key));

        }


        // A new adapter is created each time the panel opens, so it shows the rebuilt sitelist.
        valueAdaptersites = new ValueAdapterSites(sitelist, AddParticipants.this);
        lvsites.setAdapter(valueAdaptersites);
    }

    /**
     * sitelist also holds site groups; only the real site ids are added to siteids.
     */
    void selectAllsiteids() {
        for (int i = 0; i < sitelist.size(); i++) {

            if (!sitelist.get(i).getisSiteGroup()) {
                siteids.add(sitelist.get(i).getId());
            }
        }
        valueAdaptersites.notifyDataSetChanged();
    }

    /**
     * Clears the site selection, then adds back the sites of every ticked group, so unticking "all
     * sites" keeps group choices in effect. Example: with group G of sites [1,2] ticked and sites
     * {1,2,3}, the result is {1,2}.
     */
    void removeallAllsiteids() {


        siteids.clear();
        for (int i = 0; i < sitegrouplist.size(); i++) {
            if (sitegroupids.contains(sitegrouplist.get(i).get("id"))) {
                try {
                    JSONArray sitelist = new JSONArray(sitegrouplist.get(i).get("sitelist"));
                    for (int j = 0; j < sitelist.length(); j++) {
                        siteids.add(sitelist.getString(j));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        valueAdaptersites.notifyDataSetChanged();
    }

    /**
     * Ticks every group and adds each group's member sites. If a group's sitelist fails to parse,
     * the exception is thrown before its id is added, so that group is skipped.
     */
    void addallsitegroups() {


        for (int i = 0; i < sitegrouplist.size(); i++) {

            try {
                JSONArray sitelist = new JSONArray(sitegrouplist.get(i).get("sitelist"));
                sitegroupids.add(sitegrouplist.get(i).get("id"));

                for (int j = 0; j < sitelist.length(); j++) {
                    siteids.add(sitelist.getString(j));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        valueAdaptersites.notifyDataSetChanged();

    }

    /**
     * While "all sites" is ticked, the site selection is left intact and only the group ticks are
     * cleared. Otherwise only the groups' member sites are removed.
     */
    void removeallsitegroups() {

        if (!selectallsites) {
            for (int i = 0; i < sitegrouplist.size(); i++) {
                try {
                    JSONArray sitelist = new JSONArray(sitegrouplist.get(i).get("sitelist"));
                    for (int j = 0; j < sitelist.length(); j++) {
                        siteids.remove(sitelist.getString(j));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        sitegroupids.clear();
        valueAdaptersites.notifyDataSetChanged();
    }

    /**
     * Only redraws; the callers have already changed siteids and sitegroupids.
     */
    void addorRemovesitegroup() {

        valueAdaptersites.notifyDataSetChanged();

    }

    /**
     * Adapter for the mixed list of groups and sites. Each row's checkbox and the headers' "all"
     * boxes read and write the activity's selection sets.
     */
    public class ValueAdapterSites extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<sitesmodel> mStringList;
        private ArrayList<sitesmodel> mStringFilterList;


        public ValueAdapterSites(ArrayList<sitesmodel> mStringList, Context context) {
            this.mStringList = mStringList;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mStringList.size();
        }

        @Override
        public Object getItem(int position) {
            return mStringList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            Holder holder = null;

            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.rowsites, null);
                holder.nameTv = (CheckBox) convertView.findViewById(R.id.checkBox2);
                holder.tvlabel = convertView.findViewById(R.id.tvlabel);
                holder.headder = convertView.findViewById(R.id.headder);
                holder.allcb = convertView.findViewById(R.id.checkBoxx);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Storing the position as the checkbox id lets the click handler find its row. It is
            // rewritten on each bind, so recycled views point at their current row.
            holder.nameTv.setId(position);
            holder.nameTv.setText(mStringList.get(position).getName());
            holder.nameTv.setTypeface(global.typefacenormal);
            holder.tvlabel.setTypeface(global.typefacebold);
            // The first row always gets a header. Its label decides whether its "all" box drives
            // groups (tag "10") or sites (tag "20").
            if (position == 0) {
                holder.tvlabel.setVisibility(View.VISIBLE);
                holder.headder.setVisibility(View.VISIBLE);
                if (mStringList.get(position).getLabel().equals("Sites Group")) {
                    holder.tvlabel.setText(Global.globalization(getResources().getString(R.string.Sitegroups)));
                    holder.allcb.setTag("10");
                    if (selectallgroup) {
                        holder.allcb.setChecked(true);

                    } else {

                        holder.allcb.setChecked(false);
                    }

                } else {

                    holder.tvlabel.setText(Global.globalization("sites"));
                    holder.allcb.setTag("20");
                    if (selectallsites) {
                        holder.allcb.setChecked(true);

                    } else {

                        holder.allcb.setChecked(false);
                    }

                }
            }
            else if (!mStringList.get(position).getLabel().equals(mStringList.get(position - 1).getLabel())) {
                // A label change from the previous row starts the sites section, so this header's
                // box acts on sites.
                holder.headder.setVisibility(View.VISIBLE);
                holder.allcb.setTag("20");
                holder.tvlabel.setVisibility(View.VISIBLE);
                holder.tvlabel.setText(Global.globalization(mStringList.get(position).getLabel()));
                if (selectallsites) {
                    holder.allcb.setChecked(true);

                } else {

                    holder.allcb.setChecked(false);
                }

            } else {
                holder.tvlabel.setVisibility(View.GONE);
                holder.headder.setVisibility(View.GONE);

            }


            // A site row is ticked by looking its name up in sitesmap, and a group row by finding
            // its id in sitegroupids.
            if (!mStringList.get(position).getisSiteGroup()) {
                if (siteids.contains(sitesmap.get(holder.nameTv.getText().toString()))) {
                    holder.nameTv.setChecked(true);
                } else {

                    holder.nameTv.setChecked(false);
                }
            } else {
                if (sitegroupids.contains(mStringList.get(position).getId())) {
                    holder.nameTv.setChecked(true);
                } else {

                    holder.nameTv.setChecked(false);
                }
            }

            final Holder viewHolder = holder;
            holder.allcb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int view=viewHolder.allcb.getId();

                    // These == tests work because the tags were set from the same string literals,
                    // which Java interns.
                    if (viewHolder.allcb.getTag() == "10") {
                        if (viewHolder.allcb.isChecked()) {
                            selectallgroup = true;
                            addallsitegroups();
                        } else {
                            selectallgroup = false;
                            removeallsitegroups();
                        }

                    } else if (viewHolder.allcb.getTag() == "20") {
                        if (viewHolder.allcb.isChecked()) {
                            selectallsites = true;
                            selectAllsiteids();
                        } else {

                            selectallsites = false;
                            removeallAllsiteids();

                        }
                    }


                }
            });


            // Ticking a group adds its member sites and its id; ticking a site adds its id.
            // Unticking clears the matching "all" flag.
            holder.nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int getPosition = viewHolder.nameTv.getId();
                    if (viewHolder.nameTv.isChecked()) {

                        if (mStringList.get(getPosition).getisSiteGroup()) {

                            try {
                                JSONArray sitelist = new JSONArray(mStringList.get(getPosition).getSitelist());

                                for (int i = 0; i < sitelist.length(); i++) {
                                    siteids.add(sitelist.getString(i));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            sitegroupids.add(mStringList.get(getPosition).getId());
                            addorRemovesitegroup();

                        } else {
                            siteids.add(mStringList.get(getPosition).getId());
                            addorRemovesitegroup();
                        }

                    } else {

                        if (mStringList.get(getPosition).getisSiteGroup()) {

                            selectallgroup = false;
                            // While "all sites" is on, unticking a group leaves its sites
                            // selected.
                            if (!selectallsites) {
                                try {
                                    JSONArray sitelist = new JSONArray(mStringList.get(getPosition).getSitelist());

                                    for (int i = 0; i < sitelist.length(); i++) {
                                        siteids.remove(sitelist.getString(i));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            sitegroupids.remove(mStringList.get(getPosition).getId());
                            addorRemovesitegroup();

                        } else {
                            selectallsites = false;
                            siteids.remove(mStringList.get(getPosition).getId());
                            addorRemovesitegroup();
                        }
                    }

                }
            });


            return convertView;
        }

        private class Holder {

            CheckBox nameTv, allcb;
            RelativeLayout headder;
            TextView tvlabel;

        }

    }

    /**
     * Rebuilds the department rows and a new adapter each time the panel opens. deptids is kept,
     * so earlier ticks show again.
     */
    void loaddeptfilter() {
        initdeptData();
        valueAdapterdept = new ValueAdapterDept(deptlist, AddParticipants.this);
        lvdept.setAdapter(valueAdapterdept);
    }

    /**
     * Lists departments with an "All" row first. Each database map is read as name to id, and
     * every id goes into alldeptids.
     */
    private void initdeptData() {
        deptlist = new ArrayList<Department>();
        alldeptids = new HashSet<String>();
        ArrayList<HashMap<String, String>> depts = Global.trakdDB.getAllDepartmentsAssignpage();

        deptmap = new HashMap<String, String>();

        // first row is the "All" entry, identified by the id "786"
        Department department0 = new Department();
        department0.setdeptid("786");
        department0.setdeptName("All");

        deptlist.add(department0);

        for (int i = 0; i < depts.size(); i++) {

            // A single map may hold several entries; one row is added per entry.
            for (String key : depts.get(i).keySet()) {
                Department department = new Department();

                department.setdeptName(key);
                department.setdeptid(depts.get(i).get(key));
                alldeptids.add(depts.get(i).get(key));
                deptlist.add(department);


            }

        }

        // commit writes the set synchronously before returning.
        grouppref.edit().putStringSet("alldeptids", alldeptids).commit();

    }

    /**
     * Adapter for the department checkboxes, ticked from deptids. Row 0 is the All row and follows
     * deptallselected instead.
     */
    public class ValueAdapterDept extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<Department> mStringList;
        private ArrayList<String> mStringFilterList;


        public ValueAdapterDept(ArrayList<Department> deptlist, Context newGroup) {
            this.mStringList = deptlist;
            mInflater = LayoutInflater.from(newGroup);
        }

        @Override
        public int getCount() {
            return mStringList.size();
        }

        @Override
        public Object getItem(int position) {
            return mStringList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            Holder holder = null;

            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.fragmentdeptrow, null);
                holder.nameTv = (CheckBox) convertView.findViewById(R.id.radioButton);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.nameTv.setText(mStringList.get(position).getdeptName().toString());
            holder.nameTv.setTypeface(global.typefacenormal);

            Log.i("defaultgen", prefs.getString("savedsites", ""));

            if (deptids.contains(mStringList.get(position).getdeptid())) {
                holder.nameTv.setChecked(true);
            } else {

                holder.nameTv.setChecked(false);
            }


            // For row 0, deptallselected overrides the tick set above.
            if (position == 0) {

                if (deptallselected) {
                    holder.nameTv.setChecked(true);
                } else {

                    holder.nameTv.setChecked(false);
                }
                // Tag "786" marks the All row. Other rows get their Integer position, which never
                // equals that string, so the click test below can tell them apart.
                holder.nameTv.setTag("786");
            } else {

                holder.nameTv.setTag(position);
            }

            final Holder viewHolder = holder;
            holder.nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (viewHolder.nameTv.getTag().equals("786")) {

                        if (viewHolder.nameTv.isChecked()) {
                            deptallselected = true;
                            selectalldeptids();
                        } else {

                            deptallselected = false;
                            removealldeptids();
                        }
                    } else {

                        if (viewHolder.nameTv.isChecked()) {

                            deptids.add(mStringList.get(position).getdeptid());

                        } else {

                            deptids.remove(mStringList.get(position).getdeptid());
                            // Unticking any department clears the All flag and redraws the list so
                            // row 0 shows unticked. Ticking a department does not redraw.
                            deptallselected = false;
                            valueAdapterdept.notifyDataSetChanged();
                        }
                    }


                }
            });
            return convertView;
        }

        private class Holder {

            CheckBox nameTv;

        }

    }


    /**
     * Adds the id of every row, including the All row's "786", then redraws.
     */
    void selectalldeptids() {
        for (int i = 0; i < deptlist.size(); i++) {

            deptids.add(deptlist.get(i).getdeptid());
        }
        valueAdapterdept.notifyDataSetChanged();
    }

    /**
     * Empties the department selection; if siteids is also empty, the next initData lists all
     * users.
     */
    void removealldeptids() {

        deptids.clear();
        valueAdapterdept.notifyDataSetChanged();
    }

}
