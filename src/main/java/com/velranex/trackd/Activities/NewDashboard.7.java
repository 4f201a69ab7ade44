package com.velranex.trackd.Activities;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.mxn.soul.flowingdrawer_core.FlowingView;
import com.mxn.soul.flowingdrawer_core.LeftDrawerLayout;
import com.velranex.trackd.Adapter.ScheduleCounterAdapter;
import com.velranex.trackd.DataModels.Department;
import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Menu.NewMenuFragment;
import com.velranex.trackd.Messaging.messagemodel;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewDashboard extends AppCompatActivity {

    Global global;

    SharedPreferences tabcountsprefs;

    RelativeLayout layouttabSchedules, burgerlayout, activetab;
    LinearLayout scheduleshighlight, activehighlight;
    TextView tverrortabs;
    ListView maintablist, scheduleslistview;
    ScheduleCounterAdapter schedulesadapter;
    MessageAdapter messageAdapter;
    private List<messagemodel> msglist;

    private JSONArray submittedArr;
    String currentSiteId;
    ArrayList<slotmodel> slotslist;

    Dialog dialog;
    int tabselected;

    ArrayList<Department> deptList;
    int datalen;
    Set<String> deptset;
    Set<String> deptsetCancel;
    boolean isLoadingSchedules;

    final Handler mHandler;
    final Handler mHandler2;
    final Runnable mUpdateResults2;
    final Runnable mUpdateResults;

    void LoadDeptfilter() {
        dialog = new Dialog(this);
        // Remove default title bar
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(com.velranex.trackd.R.layout.deptfilterlayout);
        deptset = new HashSet<String>();
        deptsetCancel = new HashSet<>();
        deptsetCancel.clear();
        deptset.clear();

        final SharedPreferences deptpref = this.getSharedPreferences("DEPTFILTER", MODE_PRIVATE);
        deptset = deptpref.getStringSet(global.getSiteId(), new HashSet<String>());
        // Read under the same site key as deptset; Cancel writes this set back in place of the
        // edited one.
        deptsetCancel = deptpref.getStringSet(global.getSiteId(), new HashSet<String>());
        // The saved "actualdepts" set limits which departments the database returns for the
        // dialog.
        Set<String> actualdepts = deptpref.getStringSet("actualdepts", new HashSet<String>());

        final ArrayList<HashMap<String, String>> deptdataList = Global.trakdDB.getDepartmentlist(actualdepts);

        deptList = new ArrayList<>();
        LinearLayout ldeptlist = (LinearLayout) dialog.findViewById(com.velranex.trackd.R.id.parent);

        ((TextView) dialog.findViewById(com.velranex.trackd.R.id.deptheader))
                .setText(String.format("%1$s", Global.globalization("departments")));

        TextView tvok = (TextView) dialog.findViewById(com.velranex.trackd.R.id.tvOk);
        final TextView tvcancel = (TextView) dialog.findViewById(com.velranex.trackd.R.id.tvCancel);

        Global.loginPref.getString("userid", "");
        HashMap<String, String> allCatdata = Global.trakdDB.getcurrentuserPerm(global.getSiteId());
        String departments = allCatdata.get("departments");
        String alldeptaccess = allCatdata.get("alldeptaccess");
        String combined = allCatdata.get("combined");

        String viewdepartments = allCatdata.get("departmentsviewer");
        String viewalldeptaccess = allCatdata.get("alldeptaccessviewer");

        String sitedepartments = allCatdata.get("siteAdminDepartments");
        String alldeptsiteadmin = allCatdata.get("alldeptsiteadmin");

        // Any "all departments" permission shows every department
        Boolean sdd = false;
        // matches() must cover the whole string, so only the exact value "true" grants a
        // permission; "TRUE" or "true " do not.
        if ((alldeptaccess != null && !alldeptaccess.isEmpty() && alldeptaccess.matches("true")) ||
                (alldeptsiteadmin != null && !alldeptsiteadmin.isEmpty() && alldeptsiteadmin.matches("true")) ||
                (viewalldeptaccess != null && !viewalldeptaccess.isEmpty() && viewalldeptaccess.matches("true"))) {
            sdd = true;
        }

        for (int i = 0; i < deptdataList.size(); i++) {
            try {
                final int id = i;
                // Without an all-departments permission, a department is listed only if its id
                // appears in the combined permission string. Any exception while building a row,
                // for example a missing combined value, skips that row and the loop goes on.
                if (sdd || combined.contains(deptdataList.get(i).get("deptid").toString())) {
                    LinearLayout deptrow = (LinearLayout) ((LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE)).inflate(com.velranex.trackd.R.layout.deptrow, null);
                    CheckBox checkBox = (CheckBox) deptrow.findViewById(com.velranex.trackd.R.id.checkBox);
                    // The checkbox id must stay the index into deptdataList, because the listener
                    // reads it back through getId() to find the department.
                    checkBox.setId(id);
                    if (deptset != null && deptset.contains(deptdataList.get(i).get("deptid") + "")) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                    checkBox.setText(deptdataList.get(i).get("deptname"));
                    checkBox.setTypeface(global.typeface);

                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            int getPosition = buttonView.getId();
                            if (isChecked) {
                                // Ids are stored as Strings to match the string set kept in
                                // preferences.
                                deptset.add(deptdataList.get(getPosition).get("deptid") + "");
                            } else {
                                deptset.remove(deptdataList.get(getPosition).get("deptid") + "");
                            }
                        }
                    });
                    ldeptlist.addView(deptrow);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        tvok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Set the values
                SharedPreferences.Editor editor = deptpref.edit();
                editor.putStringSet(global.getSiteId(), deptset);
                // commit() writes synchronously, so the filter is stored before the dialog closes
                // and the dashboard reloads.
                editor.commit();
                dialog.cancel();
                // The key joins the site id with today's date in mobtimeFormat5, so each day
                // starts with no stored submissions. The default "1" means nothing is stored and
                // gives an empty array. A parse failure leaves submittedArr as it was.
                String stopReport = Global.appPref.getString(currentSiteId + "reportSubmitted" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "1");

                if (!stopReport.matches("1")) {
                    try {
                        submittedArr = new JSONArray(stopReport);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    submittedArr = new JSONArray();
                }

                loaDashbaordData();

            }
        });

        tvcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = deptpref.edit();
                editor.putStringSet(global.getSiteId(), deptsetCancel);
                editor.commit();
                dialog.cancel();

            }
        });

        dialog.show();
    }

    /**
     * activetab and activehighlight must be set beforehand, as LoadschedulesTab does. The old tab
     * is reset before the fields move to the new one.
     */
    void changeTabselectors(RelativeLayout tab, LinearLayout highlight) {
        tverrortabs.setVisibility(View.GONE);
        tverrortabs.setVisibility(View.GONE);
        activetab.setBackgroundColor(getResources().getColor(com.velranex.trackd.R.color.darkpurple));
        activehighlight.setVisibility(View.GONE);

        tab.setBackground(getResources().getDrawable(com.velranex.trackd.R.drawable.tab_gradient));
        highlight.setVisibility(View.VISIBLE);
        highlight.setBackground(getResources().getDrawable(com.velranex.trackd.R.drawable.curved_normal_orange));
        activetab = tab;
        activehighlight = highlight;
    }


    protected void setupToolbar() {
        ImageView toggle = (ImageView) findViewById(com.velranex.trackd.R.id.btnburger);

        burgerlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.mLeftDrawerLayout.toggle();
            }
        });

    }

    public void LoadSIdebar() {

        // The drawer is kept in Global, and the burger click listener toggles it from there.
        Global.mLeftDrawerLayout = (LeftDrawerLayout) findViewById(com.velranex.trackd.R.id.id_drawerlayout_newdash);
        FragmentManager fm = getSupportFragmentManager();
        NewMenuFragment mContent = (NewMenuFragment) fm.findFragmentById(com.velranex.trackd.R.id.id_container_menu);
        FlowingView mFlowingView = (FlowingView) findViewById(com.velranex.trackd.R.id.sv);

        setupToolbar();
        // After the activity is recreated, the fragment manager already holds the menu fragment,
        // so a new one is added only when none is found. This avoids stacking two menus.
        if (mContent == null) {

            FragmentTransaction transaction = fm.beginTransaction();
            mContent = new NewMenuFragment();

            transaction.add(com.velranex.trackd.R.id.id_container_menu, mContent).commit();
        }
        Global.mLeftDrawerLayout.setFluidView(mFlowingView);
        Global.mLeftDrawerLayout.setMenuFragment(mContent);

    }


    void LoadschedulesTab() {
        activetab = layouttabSchedules;
        activehighlight = scheduleshighlight;

        maintablist.setVisibility(View.GONE);
        scheduleslistview.setVisibility(View.VISIBLE);

        // A list holding a single slot with a null id counts as empty. While schedules are still
        // loading, the empty message is not shown.
        if (slotslist == null || slotslist.size() == 0 || (slotslist != null && slotslist.size() == 1 && slotslist.get(0).getId() == null)) {
            if (!isLoadingSchedules) {
                tverrortabs.setVisibility(View.VISIBLE);
                tverrortabs.setText(String.format(getResources().getString(com.velranex.trackd.R.string.NoUpcomingSchedules), Global.globalization("Schedules")));

            }
        } else {
            // The adapter is built once; later calls only notify it.
            if (schedulesadapter != null) {
                schedulesadapter.notifyDataSetChanged();

            } else {
                schedulesadapter = new ScheduleCounterAdapter(this, slotslist, NewDashboard.this);
                scheduleslistview.setAdapter(schedulesadapter);

                if (slotslist != null && slotslist.size() > 0) {
                    tverrortabs.setVisibility(View.GONE);

                }else {
                    tverrortabs.setVisibility(View.VISIBLE);
                    tverrortabs.setText(String.format(getResources().getString(com.velranex.trackd.R.string.NoUpcomingSchedules), Global.globalization("Schedules")));

                }
            }

        }
    }



    void LoadMessagesTab() {

        // On tab 3, redraw from the local store first, then fetch from the server.
        if (tabselected == 3) {
            mHandler.post(mUpdateResults);
        }
        getServerMsgs();
    }

    void getServerMsgs() {
        JSONObject params = new JSONObject();
        try {
            params.put("apiKey", global.getApikey());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncRequestHandler mAsyncRequestHandler;
        mAsyncRequestHandler = AsyncRequestHandler.getInstance();
        // The only request parameter is the API key.
        mAsyncRequestHandler.makeRequest(params, Global.formatLink(Global.getMessages), this,
                new RequestListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          final JSONObject response) {
                        final String msgsstatus = response.optString("status");
                        if (msgsstatus != null) {
                            // Only a status of exactly "1" counts as success. Any other status
                            // just redraws from the local store.
                            if (msgsstatus.matches("1")) {
                                // A non-empty list replaces every stored message and clears the
                                // "messageids" set in "ChatPage" before the new messages are
                                // saved.
                                if (response.optJSONArray("list") != null && response.optJSONArray("list").length() > 0) {
                                    global.trakdDB.deleteAllmessages();
                                    getSharedPreferences("ChatPage", MODE_PRIVATE).edit().putStringSet("messageids", new HashSet<String>()).commit();
                                    savemsgs(response.optJSONArray("list"));
                                } else {
                                    // An empty list also clears stored messages and ids and sets
                                    // the message count to 0.
                                    if (response.optJSONArray("list").length() == 0) {
                                        getSharedPreferences("ChatPage", MODE_PRIVATE).edit().putStringSet("messageids", new HashSet<String>()).commit();
                                        global.trakdDB.deleteAllmessages();
                                        tabcountsprefs.edit().putString("messagescount", response.optJSONArray("list").length() + "").commit();
                                    }
                                    mHandler.post(mUpdateResults);

                                }
                            } else {
                                mHandler.post(mUpdateResults);

                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          JSONObject errorResponse) {
                        // A 401 logs the event and deletes all local records. Other failure codes
                        // are ignored.
                        if (statusCode == 401) {
                            global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials get messages", "New Dashboard page");

                            global.deleteAllRecords(getApplicationContext());
                        }
                    }

                    @Override
                    public void onFailureThrowable(int statusCode,
                                                   Header[] headers, String responseString, Throwable e) {
                        if (statusCode == 401) {
                            global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials get messages", "New Dashboard page");

                            global.deleteAllRecords(getApplicationContext());

                        }
                    }
                });
    }

    void savemsgs(final JSONArray msgsarray) {
        // Messages are inserted off the UI thread. The UI refresh is posted through mHandler2 only
        // after the insert, and only when the array is non-empty.
        Thread thred = new Thread(new Runnable() {
            @Override
            public void run() {
                if (msgsarray.length() > 0) {
                    global.trakdDB.insertAllMessages(msgsarray);
                    mHandler2.post(mUpdateResults2);
                }
            }
        });
        thred.start();
    }

    void loadAdapter(String cid) {
        msglist = new ArrayList<messagemodel>();


        if (tabselected == 3) {
            msglist.clear();
            msglist = global.trakdDB.getMessagesNewdash(cid, global.loginPref.getString("userid", ""));
            datalen = msglist.size();
            // Each call builds a new adapter over a freshly queried list.
            maintablist.removeAllViewsInLayout();
            messageAdapter = new MessageAdapter();
            maintablist.setAdapter(messageAdapter);
            if (datalen > 0) {
                tverrortabs.setVisibility(View.GONE);

            } else {
                tverrortabs.setText(String.format(getResources().getString(com.velranex.trackd.R.string.nomessagestodisplay), Global.globalization("Messages")));
                tverrortabs.setVisibility(View.VISIBLE);
            }

        }
    }


    void refreshMessagesData(String cid) {
        try {
            // The stored message count is updated even when the messages tab is not showing. A
            // NullPointerException, such as messageAdapter not built yet, ends the refresh
            // silently, and the count is then not saved.
            msglist = global.trakdDB.getMessagesNewdash(cid, global.loginPref.getString("userid", ""));
            if (tabselected == 3) {

                if (msglist.size() > 0) {
                    tverrortabs.setVisibility(View.GONE);
                } else {
                    tverrortabs.setText(String.format(getResources().getString(com.velranex.trackd.R.string.nomessagestodisplay), Global.globalization("Messages")));
                    tverrortabs.setVisibility(View.VISIBLE);
                }
                messageAdapter.notifyDataSetChanged();

            }
            tabcountsprefs.edit().putString("messagescount", msglist.size() + "").commit();
            LoadTabCounts();
        } catch (NullPointerException e) {
        }

    }

    /**
     * Server dates are tried in svtimeFormat1 and then in svtimeFormat2. A message from today
     * shows in mobtimeFormat2, any other day in mobtimeFormat12. The two days are compared as
     * mobtimeFormat5 strings.
     */
    String gettime(String date) {
        SimpleDateFormat dateformat1 = new SimpleDateFormat(Global.svtimeFormat2);
        SimpleDateFormat dateformat = new SimpleDateFormat(Global.svtimeFormat1);
        String currentdate = Global.getCurrTimeFormat(Global.mobtimeFormat5);
        SimpleDateFormat dateformat2 = new SimpleDateFormat(Global.mobtimeFormat5);

        SimpleDateFormat dateformat3 = new SimpleDateFormat(Global.mobtimeFormat2);
        SimpleDateFormat dateformat4 = new SimpleDateFormat(Global.mobtimeFormat12);

        Date msgdate = null;
        String dayOnly = null;
        try {
            msgdate = dateformat.parse(date);
            dayOnly = dateformat2.format(msgdate);
        } catch (ParseException e) {
            try {
                msgdate = dateformat1.parse(date);
                dayOnly = dateformat2.format(msgdate);
            } catch (ParseException e2) {
            }
        }

        // Time only for today, full date otherwise
        if (dayOnly.equals(currentdate)) {
            date = dateformat3.format(msgdate);
        } else {
            date = dateformat4.format(msgdate);
        }
        return date;
    }

    /**
     * Returns a due or overdue label. A due date on an earlier day gives null.
     */
    String getduelabel(String getduedate) {
        SimpleDateFormat dateformat = new SimpleDateFormat(Global.svtimeFormat1);
        SimpleDateFormat dateformat1 = new SimpleDateFormat(Global.svtimeFormat2);
        SimpleDateFormat dateformat2 = new SimpleDateFormat(Global.mobtimeFormat5);


        String currentTime = Global.getCurrTimeFormat(Global.mobtimeFormat5);
        long currentDateTime;
        try {
            // Formatting and re-parsing with mobtimeFormat5 cuts both dates to the start of their
            // day, so the day check compares whole days.
            currentDateTime = dateformat2.parse(currentTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // If today's date cannot be parsed, it becomes 0, and any due date after 1970 counts
            // as a later day.
            currentDateTime = 0;
        }
        final long cMils = Global.getCurrTimeinMillisecs();
        Date date = null;
        long dueTime = 0;
        try {
            date = dateformat.parse(getduedate);
            dueTime = date.getTime();

        } catch (ParseException e2) {
            try {
                date = dateformat1.parse(getduedate);
                dueTime = date.getTime();

            } catch (ParseException e3) {
                e3.printStackTrace();
            }
        }
        try {
            String dueDateOnlydate = dateformat2.format(date);

            long LDueDate = dateformat2.parse(dueDateOnlydate).getTime();
            // Different day: label in days
            if (LDueDate != currentDateTime) {

                if (LDueDate > currentDateTime) {
                    String dueinLabel = "";
                    // Whole days between the two midnights. Example: 3 days ahead gives
                    // 259,200,000 / 86,400,000 = 3, shown as 3 days. A difference of 0 or 1 day is
                    // shown as 1 day.
                    long diff = LDueDate - currentDateTime;
                    if (diff >= 0) {
                        if ((diff / (24 * 60 * 60 * 1000)) == 0 || (diff / (24 * 60 * 60 * 1000)) == 1) {
                            dueinLabel = getResources().getString(com.velranex.trackd.R.string.duein) + "1" + getResources().getString(com.velranex.trackd.R.string.day);
                        } else {
                            dueinLabel = getResources().getString(com.velranex.trackd.R.string.duein) + "" + (diff / (24 * 60 * 60 * 1000)) + getResources().getString(com.velranex.trackd.R.string.days);
                        }
                        return dueinLabel;
                    } else {
                        if ((diff / (24 * 60 * 60 * 1000)) == 0 || (diff / (24 * 60 * 60 * 1000)) == 1) {
                            dueinLabel = getResources().getString(com.velranex.trackd.R.string.Overdue) + " 1" + getResources().getString(com.velranex.trackd.R.string.day);
                        } else {
                            dueinLabel = getResources().getString(com.velranex.trackd.R.string.Overdue) + " " + (diff / (24 * 60 * 60 * 1000)) + getResources().getString(com.velranex.trackd.R.string.days);
                        }
                        return dueinLabel;
                    }
                } else {
                    return null;
                }
            }

            // Same day: label in minutes or hours
            long diff = (dueTime - cMils);
            if (diff >= 0) {

                Long tempinsec = diff;
                String dueLabel1 = "";
                // Under one hour, the label uses whole minutes, rounded down. Example: 2,700,000
                // ms is 45 minutes.
                if (tempinsec < 60 * 60 * 1000) {//minutes
                    int dueminutes = (int) (tempinsec / (60 * 1000));
                    dueLabel1 = getResources().getString(com.velranex.trackd.R.string.duein) + dueminutes + getResources().getString(com.velranex.trackd.R.string.minutes);
                    return dueLabel1;
                } else {
                    // Hours are rounded down. Example: 90 minutes is 5,400,000 ms, which gives 1
                    // hour and the singular label.
                    int dueHours = (int) (tempinsec / (60 * 60 * 1000));
                    if (dueHours == 1) {
                        dueLabel1 = getResources().getString(com.velranex.trackd.R.string.duein) + dueHours + getResources().getString(com.velranex.trackd.R.string.hour);
                    } else
                        dueLabel1 = getResources().getString(com.velranex.trackd.R.string.duein) + dueHours + getResources().getString(com.velranex.trackd.R.string.hours);
                    return dueLabel1;
                }
            } else {

                // Removing the minus sign gives the absolute value. Example: -150,000 ms becomes
                // 150,000, shown as 2 minutes overdue.
                Long tempinsec = Long.parseLong(("" + diff).replace("-", ""));
                String dueLabel1 = "";
                if (tempinsec < 60 * 60 * 1000) {//minutes
                    int dueminutes = (int) (tempinsec / (60 * 1000));
                    dueLabel1 = "Overdue " + dueminutes + " " + getResources().getString(com.velranex.trackd.R.string.minutes);

                } else {
                    int dueHours = (int) (tempinsec / (60 * 60 * 1000));
                    if (dueHours == 1) {
                        dueLabel1 = getResources().getString(com.velranex.trackd.R.string.Overdue) + " " + dueHours + " " + getResources().getString(com.velranex.trackd.R.string.hour);
                    } else
                        dueLabel1 = getResources().getString(com.velranex.trackd.R.string.Overdue) + " " + dueHours + getResources().getString(com.velranex.trackd.R.string.hours);
                }
                return dueLabel1.replace("-", "");
            }


        } catch (ParseException e) {
        }
        return null;
    }

    void LoadIssues() {
        if (tabselected == 2) {
            try {
                // The cached issue list is read per site, with an empty array as the default. The
                // API refresh below always runs, even when the issues tab is not showing.
                prepareIssueList(new JSONArray(Global.appPref.getString(currentSiteId + "myIssuesdash", new JSONArray() + "")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            loadMyIssues();
        }
        loadIssueApi();
    }
}
