/*
 * Builds a screen for creating a group chat from a searchable list of users, with an optional
 * filter by sites, site groups and departments. The user list comes from `Global.trakdDB` through
 * `initData`, which picks a query from the `siteids` and `deptids` sets. `ValueAdapter` shares the
 * `mStringList` field with the activity, so the search filter, the row clicks and select-all all
 * work on the rows currently shown. The filter panel's adapters edit the id sets, and the filter
 * button reruns `initData`. Ticked users collect in `userids` and `tickedusermap`; the floating
 * button turns `userids` into a participants JSON array, inserts the group locally, starts the
 * sync service and opens `MessagesTabs`.
 */
package com.velranex.trackd.MessagingNew;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.velranex.trackd.Messaging.sitesmodel;
import com.velranex.trackd.MessagingNew.MainMessagespages.MessagesTabs;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class NewGroup extends AppCompatActivity {
    ArrayList<Department> deptlist;
    LinearLayout pagetoolbar;
    EditText etgroupname,etsearchnewgroup;
    ListView lvpeople, lvdept, lvsites;
    CheckBox cbselectallusers;
    ArrayList<String> userlistids;
    private ValueAdapter valueAdapter;
    ValueAdapterDept valueAdapterdept;
    ValueAdapterSites valueAdaptersites;
    private TextWatcher mSearchTw;
    /**
     * True while the search bar is open; it stops repeated taps on the search icon from clearing
     * the text again.
     */
    boolean flag = false;
    /**
     * The list `ValueAdapter` is showing right now, held on the activity so that click handlers
     * index the same rows as the screen; the adapter's filter replaces this reference with a
     * filtered list.
     */
    private ArrayList<Peoplemodel> mStringList;
    ArrayList<Peoplemodel> userlist;
    String[] colorcodes = {"orange", "green", "blue", "purple"};
    ImageView fab_usersselected;
    RelativeLayout searchlayout, searchlayoutmain, clearsearch, laygroupname, backlayout, layclosefilter, burgerlayout;
    String selectalusers = "notselected";
    /**
     * Running colour index for user avatars; it is kept across `UserstoList` calls, so the cycle
     * carries on from one reload to the next.
     */
    int count = 0;
    Global global;
    LinearLayout layoutsites, layoutdept;
    TextView sites, dept;
    HashMap<String, String> deptmap;
    /**
     * `deptids` holds the departments chosen in the filter; `alldeptids` holds every enabled
     * department and is used when only sites were chosen.
     */
    Set<String> deptids,alldeptids;
    RelativeLayout filterlayout, botfilter;
    TextView tvfilterbysites, tvfilterbysitesanddept, tvfilteruserscount, tvuserscount,tvselectedcount;
    ArrayList<sitesmodel> sitelist;
    ArrayList<HashMap<String, String>> sitegrouplist;
    boolean selectAll, selectNone;
    SharedPreferences prefs, grouppref;
    /**
     * `siteids` holds the site ids chosen in the filter, including those pulled in through site
     * groups; `allsiteids` holds every site id and is used when only departments were chosen.
     */
    Set<String> siteids, allsiteids;
    Set<String> sitegroupids;
    TextView btnfilter;
    CheckBox deptall;
    /**
     * `sitesmap` maps site name to site id, so a site row is looked up by its displayed name.
     */
    HashMap<String, String> sitesmap, sitegroupmap;
    /**
     * These flags are the "select all" states for the site-group header, the sites header and the
     * department "All" row; each adapter reads them when it redraws its header box.
     */
    boolean selectallsites = false, selectallgroup = false, deptallselected = false;
    /**
     * Ids of ticked users; a set, so ticking the same user twice keeps one entry. It outlives
     * reloads of the list, so ticks survive filtering and searching.
     */
    Set<String> userids;
    /**
     * Ticked users keyed by id, kept in step with `userids` and passed to the filtered user query.
     */
    HashMap<String,Peoplemodel> tickedusermap;
    HashMap<String, String> usermap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group);
        global=new Global(this);
        cbselectallusers=findViewById(R.id.cbselectallusers);
        searchlayout = findViewById(R.id.searchlayout);
        searchlayoutmain = findViewById(R.id.searchlayoutmain_newgroup);
        etsearchnewgroup = findViewById(R.id.etsearchnewgroup);
        clearsearch = findViewById(R.id.clearsearch);
        laygroupname = findViewById(R.id.laygroupname);
        pagetoolbar = findViewById(R.id.pagetoolbarnewgroup);
        etgroupname = findViewById(R.id.etgroupname);
        backlayout = findViewById(R.id.backlayout);
        fab_usersselected= findViewById(R.id.fab_usersselected);
        filterlayout = findViewById(R.id.filterlayout);
        botfilter = findViewById(R.id.botfilter);
        tvfilterbysites = findViewById(R.id.tvfilterbysites);
        tvuserscount=findViewById(R.id.tvuserscount);
        tvfilterbysites.setTypeface(global.typefacenormal);
        tvfilterbysites.setText("Filter by " + Global.globalization("sites") + "  and " + Global.globalization("departments"));
        tvuserscount.setTypeface(global.typefacenormal);
        tvfilteruserscount = findViewById(R.id.tvfilteruserscount);
        tvfilterbysitesanddept = findViewById(R.id.tvfilterbysitesanddept);
        tvfilterbysitesanddept.setText(String.format(getResources().getString(R.string.filter_by_sites_and_department), Global.globalization("sites"), Global.globalization("departments")));
        tvfilteruserscount.setTypeface(global.typefacenormal);
        tvfilterbysitesanddept.setTypeface(global.typefacenormal);
        deptall = filterlayout.findViewById(R.id.deptall);
        sites = filterlayout.findViewById(R.id.sites);
        dept = filterlayout.findViewById(R.id.dept);
        btnfilter = filterlayout.findViewById(R.id.btnfilter);
        tvselectedcount=findViewById(R.id.tvselectedcount);
        grouppref = getSharedPreferences("NewGroup", Context.MODE_PRIVATE);
        layoutsites = filterlayout.findViewById(R.id.layoutsites);
        layoutdept = filterlayout.findViewById(R.id.layoutdept);
        sites.setTypeface(global.typefacenormal);
        dept.setTypeface(global.typefacenormal);
        sites.setText(Global.globalization("Sites"));
        dept.setText(Global.globalization("Departments"));
        layclosefilter = filterlayout.findViewById(R.id.layclosefilter);
        // Each opening of the panel rebuilds the site rows (and `allsiteids`), then merges saved
        // selections from prefs, then rebuilds the department rows; the chosen id sets themselves
        // are not reset.
        botfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDataSItes();
                showSitesFilter();
                loaddeptfilter();
            }
        });
        layclosefilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterlayout.setVisibility(View.GONE);
                laygroupname.setVisibility(View.VISIBLE);
            }
        });
        prefs = getSharedPreferences("MessageData", Context.MODE_PRIVATE);
        searchlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
// Show Search Layout

                if (flag == false) {
                    flag = true;
                    pagetoolbar.setVisibility(View.GONE);
                    searchlayoutmain.setVisibility(View.VISIBLE);
                    etsearchnewgroup.setText("");
                    laygroupname.setVisibility(View.GONE);
                    etsearchnewgroup.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Focus is requested first because `showSoftInput` opens the keyboard for the
                    // focused view.
                    imm.showSoftInput(etsearchnewgroup, InputMethodManager.SHOW_IMPLICIT);
                }


            }
        });
        clearsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the search watcher with an empty string, which brings
                // back the full list.
                etsearchnewgroup.setText("");
                clearsearch.setVisibility(View.GONE);
            }
        });
        backlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close search
                etsearchnewgroup.setText("");
                // The `setText("")` above also makes the watcher restore the unfiltered list
                // before the toolbar comes back.
                flag = false;
                pagetoolbar.setVisibility(View.VISIBLE);
                searchlayoutmain.setVisibility(View.GONE);
                laygroupname.setVisibility(View.VISIBLE);
            }
        });
        burgerlayout=findViewById(R.id.burgerlayout);
        burgerlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lvpeople = (ListView) findViewById(R.id.lvusers_newgroup);
        lvsites = (ListView) filterlayout.findViewById(R.id.lvsites);
        lvdept = (ListView) filterlayout.findViewById(R.id.lvdept);
// This must run before the adapter is built: it creates `userlist`, which becomes the adapter's
// data, and the `mSearchTw` watcher that is registered below.
initData();
        valueAdapter = new ValueAdapter(userlist, NewGroup.this);
        lvpeople.setAdapter(valueAdapter);
        // The watcher registered here is the one built by the first `initData`; it reads the
        // `valueAdapter` field each time it fires, so it follows any adapter refresh.
        etsearchnewgroup.addTextChangedListener(mSearchTw);
        btnfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // Reruns the user query with the current site and department sets and refreshes the
            // adapter in place.
            initData();
                filterlayout.setVisibility(View.GONE);
            }
        });


        lvpeople.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The tick icon is toggled directly on the tapped row, so there is no full redraw;
                // `getView` gives the same result later from `userids`.
                ImageView iv= view.findViewById(R.id.ivchecked);
                if(userids.contains(mStringList.get(i).getUserid())){
                    iv.setVisibility(View.GONE);
                    userids.remove(mStringList.get(i).getUserid());
                displaytickbutton();
                    tickedusermap.remove(mStringList.get(i).getUserid());
                    // Any untick means not all users are selected, so the select-all box is
                    // cleared.
                    cbselectallusers.setChecked(false);
                }else {
                    iv.setVisibility(View.VISIBLE);
                    userids.add(mStringList.get(i).getUserid());
                    displaytickbutton();
                    tickedusermap.put(mStringList.get(i).getUserid(),mStringList.get(i));
                }

            }
        });
        cbselectallusers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds only the rows now displayed, so during a search it ticks just the matching
                // users; users ticked earlier stay in the set.
                if(cbselectallusers.isChecked()) {
                    for (int i = 0; i < mStringList.size(); i++) {
                        userids.add(mStringList.get(i).getUserid());
                        tickedusermap.put(mStringList.get(i).getUserid(),mStringList.get(i));
                    }
                    displaytickbutton();
                    valueAdapter.notifyDataSetChanged();
                }else {
                    //user unchecked;
                    userids.clear();
                    // Both stores are cleared together so that `userids` and `tickedusermap` stay
                    // in step.
                    tickedusermap.clear();
                    valueAdapter.notifyDataSetChanged();
                    displaytickbutton();
                }
            }
        });
        fab_usersselected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // A group name is required; a blank or whitespace-only name shows a toast and
              // creates nothing. An empty selection is never reached here, because the button is
              // hidden when `userids` is empty.
              if(etgroupname.getText().toString().trim().isEmpty()){
                  Toast.makeText(NewGroup.this, getResources().getString(R.string.entergroupname), Toast.LENGTH_SHORT).show();
              }else {
                  JSONArray participantsJarray=new JSONArray();
                  // Participants are written in the set's iteration order, which is not the order
                  // they were ticked.
                  for(String userid:userids){
                      participantsJarray.put(userid);
                  }
                  //insert group into local database
                  String createdbyname= Global.loginPref.getString("userid","");
                  // A random UUID gives the new conversation its id locally, without a server
                  // round trip.
                  String conversationid= UUID.randomUUID().toString();
                  //({conversationid,replyId ,userid,groupname,date,participants,status,createdbyme,image,timestamp,localTime,filePath})
                  Global.trakdDB.insertgroup(conversationid,"",createdbyname,etgroupname.getText().toString().trim(),global.getCurrTimeFormat(Global.svtimeFormat2),participantsJarray+"",
                          "offline","true","",getTimeinMilisecs(global.getCurrTimeFormat(Global.svtimeFormat2)),
                          getTimeinMilisecs(global.getCurrTimeFormat(Global.svtimeFormat2)),"");

//show success msg and start service
                  Toast.makeText(NewGroup.this, getResources().getString(R.string.groupcreated), Toast.LENGTH_SHORT).show();
                  // The service is started before this screen finishes; `MessagesTabs` is then
                  // opened as a fresh activity.
                  Global.StartServiceAccordingly(NewGroup.this);
                  finish();
//open MessagesTabs
                Intent i=new Intent(NewGroup.this,MessagesTabs.class);
                startActivity(i);

              }
            }
        });

    }

    /**
     * Parses a time string in `Global.svtimeFormat2` back into a `Date` and returns its epoch
     * milliseconds as a decimal string. The input is formatted with the same pattern, so the round
     * trip keeps only what that pattern holds.
     */
    String getTimeinMilisecs(String currTimeFormat2) {
        SimpleDateFormat simpleDateFormattime=new SimpleDateFormat(Global.svtimeFormat2);
        //sendingtime
        Date newDate= null;
        try {
            newDate = simpleDateFormattime.parse(currTimeFormat2);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        String reqformattedDate2 ="";
        long reqformattedDate3 = newDate.getTime();
                reqformattedDate2 = reqformattedDate3 + "";
                return reqformattedDate2;
    }

    /**
     * Rebuilds `userlist` for the current filter, pushes it into the adapter when one exists,
     * updates both user counters and builds a new search watcher.
     */
    void initData() {
        //Data
        if(userids==null){userids=new HashSet<>();}
        if(tickedusermap==null){tickedusermap=new HashMap<>();}
        String userid = "";
        userlistids=new ArrayList<>();
        usermap=new HashMap<>();
        if(deptids==null){deptids = new HashSet<>();}
        if(siteids==null){
            siteids=new HashSet<>();
        }
        userid = Global.loginPref.getString("userid", "");
        // With no site and no department chosen, all users are loaded; on the first call from
        // `onCreate` the adapter does not exist yet, which is why only this branch checks for
        // null.
        if(deptids.size()==0&&siteids.size()==0) {
            //both is 0
            try {
                UserstoList(Global.trakdDB.getAllusersforUsersfragment(userid));
                if (valueAdapter != null) {
                    valueAdapter.refreshEvents(userlist);
                }
            }catch (Exception e){e.printStackTrace();}
        }else {
            // Departments only: every site is allowed, so `allsiteids` stands in for the site set.
            // It is filled by `initDataSItes`, which the filter button runs before any choice can
            // be made.
            if (siteids.size() == 0 && deptids.size() > 0) {
                UserstoList(Global.trakdDB.getFilteredusers(allsiteids, deptids, Global.loginPref.getString("userid", ""),userids,tickedusermap,new ArrayList<>()));
                valueAdapter.refreshEvents(userlist);
            } else if (siteids.size() > 0 && deptids.size() == 0) {
                UserstoList(Global.trakdDB.getFilteredusers(siteids, alldeptids, Global.loginPref.getString("userid", ""),userids,tickedusermap,new ArrayList<>()));
                valueAdapter.refreshEvents(userlist);
            } else {
                UserstoList(Global.trakdDB.getFilteredusers(siteids, deptids, Global.loginPref.getString("userid", ""),userids,tickedusermap,new ArrayList<>()));
                valueAdapter.refreshEvents(userlist);
            }
        }

        // Counts come from `userlist` and not from the search result, so they show the filtered
        // total before any search text.
        tvuserscount.setText("Users - " + userlist.size());
        tvfilteruserscount.setText("Users - " + userlist.size());
        // On every text change the clear-search button shows only for non-empty text, and the
        // adapter's filter runs with the new text.
        mSearchTw=new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                   clearsearch.setVisibility(View.VISIBLE);
                } else if (s.length() == 0) {
                    clearsearch.setVisibility(View.GONE);
                }
                valueAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
    }

    /**
     * Copies the query result into a new `userlist`, first setting each user's site names and a
     * rotating colour code on the model objects themselves.
     */
    void UserstoList(ArrayList<Peoplemodel> lsit) {
        //setColor
        userlist=new ArrayList<>(lsit.size());
        for (int i = 0; i < lsit.size(); i++) {
            // The model's site ids are one comma-separated string; each part is turned into a site
            // name below.
            String[] myList = lsit.get(i).getSiteids().split(",");
            String sitename=returnSItenames(myList);
            lsit.get(i).setSitenames(sitename);
            // The reset happens before assignment, so the codes run 0, 1, 2, 0, 1, 2. For example,
            // with count at 2 the next three users get 2, 0 and 1.
            if (count == 3) {
                count = 0;
            }
            lsit.get(i).setColorcode(count);
            count++;
        }
        userlist.addAll(lsit);
    }

    /**
     * Joins site names looked up in `Global.sitesmap` with " , " between them and nothing after
     * the last; for example ids {"4","7"} give "North , South" when those are their mapped names.
     */
    String returnSItenames(String[] strary){
        StringBuilder stringBuilder=new StringBuilder();
        for(int i=0;i<strary.length;i++){
            if((i+1)==strary.length){
                stringBuilder.append(Global.sitesmap.get(strary[i]));
            }else {
                stringBuilder.append(Global.sitesmap.get(strary[i])+" , ");
            }
        }
        return stringBuilder.toString();
    }
    /**
     * Shows the create button and the "Selected Users" count only while at least one user is
     * ticked, and hides both otherwise.
     */
    void displaytickbutton(){
        if(userids!=null&&userids.size()>0){
            fab_usersselected.setVisibility(View.VISIBLE);
            tvselectedcount.setVisibility(View.VISIBLE);
            tvselectedcount.setText(", Selected Users - "+userids.size());
        }else {
            fab_usersselected.setVisibility(View.GONE);
            tvselectedcount.setText("");
            tvselectedcount.setVisibility(View.GONE);
        }

    }
    /**
     * The user list adapter. It reads rows from the activity's `mStringList` and keeps
     * `mStringFilterList` as the full list that searches run over.
     */
    public class ValueAdapter extends BaseAdapter implements Filterable  {

        private ArrayList<Peoplemodel> mStringFilterList;
        private LayoutInflater mInflater;
        private ValueFilter valueFilter;
        Dialog dialog;

        /**
         * Both the shown list and the search source start as the same list object passed in, which
         * in `onCreate` is `userlist` itself.
         */
        public ValueAdapter(ArrayList<Peoplemodel> data, Context context) {
          NewGroup.this.mStringList = data;
            mStringFilterList = data;
            mInflater = LayoutInflater.from(context);
            // Creates the filter up front, so `getFilter` later always returns this one instance.
            getFilter();
        }


        @Override
        public int getCount() {
            return NewGroup.this.mStringList.size();
        }

        @Override
        public Object getItem(int position) {
            return NewGroup.this.mStringList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Clears and refills the current list in place and makes it mStringFilterList, so later
         * searches run over the new users.
         */
        public void refreshEvents(ArrayList<Peoplemodel> events) {
           NewGroup.this.mStringList.clear();
          NewGroup.this.mStringList.addAll(events);
            mStringFilterList = NewGroup.this.mStringList;
            notifyDataSetChanged();
        }

        /**
         * Rows are recycled through `Holder` tags, so every field, including the tick and avatar,
         * is set again on each call.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            Holder holder;
            if (view == null) {
                holder = new Holder();
                view = mInflater.inflate(R.layout.row_startchat, null);
                holder.tvusername = view.findViewById(R.id.tvone);
               holder.tvsites = view.findViewById(R.id.tvtwo);
                holder.relativeLayoutInfo=(RelativeLayout) view.findViewById(R.id.userinfo);
                holder.ivPrio=(ImageView)view.findViewById(R.id.ivPrio);
                holder.ivchecked=view.findViewById(R.id.ivchecked);
                view.setTag(holder);
            }else {
                holder = (Holder) view.getTag();
            }

            holder.tvusername.setText((NewGroup.this.mStringList.get(position).getName()));
            holder.tvsites.setText(NewGroup.this.mStringList.get(position).getSitenames());
            holder.tvusername.setTypeface(NewGroup.this.global.typefacenormal);
            //check color
            if(NewGroup.this.mStringList.get(position).getColorcode()==0){
                holder.ivPrio.setImageDrawable(NewGroup.this.getResources().getDrawable(R.drawable.user_ico_orange));
            }
            else if(NewGroup.this.mStringList.get(position).getColorcode()==1){
                holder.ivPrio.setImageDrawable(NewGroup.this.getResources().getDrawable(R.drawable.user_ico_blue));
            }else if(NewGroup.this.mStringList.get(position).getColorcode()==2){
                holder.ivPrio.setImageDrawable(NewGroup.this.getResources().getDrawable(R.drawable.user_ico_pink));
            }else if(NewGroup.this.mStringList.get(position).getColorcode()==3){
                holder.ivPrio.setImageDrawable(NewGroup.this.getResources().getDrawable(R.drawable.user_ico_purble));
            }
            //add click listener
            holder.relativeLayoutInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                  LoadDeptfilter( NewGroup.this.mStringList.get(position).getSitenames(), NewGroup.this.mStringList.get(position).getName());

                }
            });
            // add checked tick button
            if(userids.contains(NewGroup.this.mStringList.get(position).getUserid())){
                holder.ivchecked.setVisibility(View.VISIBLE);
            }else {
                holder.ivchecked.setVisibility(View.GONE);
            }
            return view;
        }
        @Override
        public Filter getFilter() {
            if (valueFilter == null) {
                valueFilter = new ValueFilter();
            }
            return valueFilter;
        }
        private class Holder {
            TextView tvusername, tvsites;
            RelativeLayout relativeLayoutInfo;
            ImageView ivPrio,ivchecked;

        }
        /**
         * Shows a dialog that lists a user's site names, taken from `nt`, one per row, with the
         * user's name as the header and a close button.
         */
        void  LoadDeptfilter(String nt,String name){
            dialog = new Dialog(NewGroup.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.newdialog);
            LinearLayout lv = (LinearLayout) dialog.findViewById(R.id.parent);
            TextView tvheader = (TextView) dialog.findViewById(R.id.tvheader);
            // This header text is replaced by the user's name a few lines below.
            tvheader.setText(String.format("%1$s", Global.globalization("sites")).toUpperCase());
            TextView btnsubmit = (TextView) dialog.findViewById(R.id.btnsubmit);
            TextView tvsites = (TextView) dialog.findViewById(R.id.tvsites);
            btnsubmit.setTypeface(global.typefacebold);
            btnsubmit.setText(Global.globalization(getResources().getString(R.string.close)).toUpperCase());
            String n1=nt;
            // `nt` is the " , "-joined string from `returnSItenames`; splitting on "," leaves
            // spaces that the trim below removes.
            String[] sp=n1.split(",");
            tvheader.setText(name);
            tvsites.setTypeface(global.typefacebold);
            tvheader.setTypeface(global.typefacenormal);
            for(int i=0;i<sp.length;i++){
                try {
                    LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final LinearLayout l = (LinearLayout) vi
                            .inflate(R.layout.row_textview, null);
                    TextView tv=(TextView)l.findViewById(R.id.tvname);
                    tv.setTypeface(global.typefacenormal);
                    tv.setText(sp[i].trim());

                    // A row that fails to inflate is logged and skipped, so the others still show.
                    lv.addView(l);
                } catch (Exception e) {e.printStackTrace();}
            }
            btnsubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
        /**
         * A case-insensitive substring match on user names. It always searches
         * `mStringFilterList`, so narrowing a search never compounds on an earlier result.
         */
        private class ValueFilter extends Filter {
            //Invoked in a worker thread to filter the data according to the constraint.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<Peoplemodel> filterList = new ArrayList<>();
                    for (int i = 0; i < mStringFilterList.size(); i++) {
                        // Both sides are lowercased, so "ann" matches "Joanne".
                        if ((mStringFilterList.get(i).getName()).toString().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            Peoplemodel model=mStringFilterList.get(i);
                            filterList.add(model);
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

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The shown list is replaced by reference; `refreshEvents` later clears and
                // refills whichever list this is.
                mStringList = (ArrayList<Peoplemodel>) results.values;
                notifyDataSetChanged();
            }

        }
    }

    ///////////////////////////////////////////////Sites
    public class ValueAdapterSites extends BaseAdapter {

        private ArrayList<sitesmodel> mStringFilterList;
        private ArrayList<sitesmodel> mStringList;
        private LayoutInflater mInflater;

        /**
         * The site and site-group filter adapter. The list holds group rows (label "Sites Group")
         * first and site rows (label "Sites") after them, as `initDataSItes` builds it.
         */
        public ValueAdapterSites(ArrayList<sitesmodel> data, Context context) {
            this.mStringList = data;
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
        public View getView(final int position, View view, ViewGroup parent) {
            Holder holder;
            if (view == null) {
                holder = new Holder();
                view = mInflater.inflate(R.layout.rowsites, null);
                holder.nameTv = view.findViewById(R.id.checkBox2);
                holder.tvlabel = view.findViewById(R.id.tvlabel);
                holder.headder = view.findViewById(R.id.headder);
                holder.allcb = view.findViewById(R.id.checkBoxx);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            // The row's position is stored as the checkbox id so its click listener can find the
            // model again.
            holder.nameTv.setId(position);
            holder.nameTv.setText(mStringList.get(position).getName());
            holder.nameTv.setTypeface(global.typefacenormal);
            holder.tvlabel.setTypeface(global.typefacebold);
            // The first row always shows a header; its select-all box is tagged "10" for groups or
            // "20" for sites, and its state comes from the matching flag.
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

            } else if (mStringList.get(position).getLabel().equals(mStringList.get(position - 1).getLabel())) {
                holder.tvlabel.setVisibility(View.GONE);
                holder.headder.setVisibility(View.GONE);
            } else {
                holder.headder.setVisibility(View.VISIBLE);
                holder.allcb.setTag("20");
                holder.tvlabel.setVisibility(View.VISIBLE);
                holder.tvlabel.setText(Global.globalization(mStringList.get(position).getLabel()));
                if (selectallsites) {
                    holder.allcb.setChecked(true);
                } else {
                    holder.allcb.setChecked(false);
                }
            }

            // Site rows are checked through their id in `siteids`, found by name in `sitesmap`;
            // group rows are checked by their own id in `sitegroupids`.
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

            Holder viewHolder = holder;
            // The header box's tag tells which section it controls: "10" selects or clears all
            // groups, "20" all sites.
            holder.allcb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = viewHolder.allcb.getId();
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
            // Ticking a group adds its id and every member site from its JSON `sitelist`; ticking
            // a site adds just its id. If the JSON fails to parse, the group id is still added
            // without its sites.
            holder.nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = viewHolder.nameTv.getId();

                    if (viewHolder.nameTv.isChecked()) {
                        if (mStringList.get(id).getisSiteGroup()) {
                            try {
                                JSONArray jsonArray = new JSONArray(mStringList.get(id).getSitelist());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    siteids.add(jsonArray.getString(i));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            sitegroupids.add(mStringList.get(id).getId());
                            addorRemovesitegroup();
                        } else {
                            siteids.add(mStringList.get(id).getId());
                            addorRemovesitegroup();
                        }
                    } else {
                        // Unticking a group clears the groups' select-all flag; its member sites
                        // stay when all sites are selected, and the group id is removed either
                        // way.
                        if (mStringList.get(id).getisSiteGroup()) {
                            selectallgroup = false;
                            if (!selectallsites) {
                                try {
                                    JSONArray jsonArray = new JSONArray(mStringList.get(id).getSitelist());
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        siteids.remove(jsonArray.getString(i));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            sitegroupids.remove(mStringList.get(id).getId());
                            addorRemovesitegroup();
                        } else {
                            // Unticking one site clears the sites' select-all flag and removes
                            // only that id, even if a ticked group covers it.
                            selectallsites = false;
                            siteids.remove(mStringList.get(id).getId());
                            addorRemovesitegroup();
                        }
                    }
                }
            });

            return view;
        }

        private class Holder {
            CheckBox nameTv;
            TextView tvlabel;
            CheckBox allcb;
            RelativeLayout headder;
        }
    }

    /**
     * sitelist also holds the group rows; only the site ids are added to siteids.
     */
    void selectAllsiteids() {
        for (int i = 0; i < sitelist.size(); i++) {
            if (!sitelist.get(i).getisSiteGroup()) {
                siteids.add(sitelist.get(i).getId());
            }
        }
        // Redraws so the header and every site row show as checked.
        valueAdaptersites.notifyDataSetChanged();
    }

    /**
     * Clears every site, then adds back the member sites of groups still ticked. For example, with
     * group G = ["3","5"] ticked, siteids ends as {"3","5"}.
     */
    void removeallAllsiteids() {
        siteids.clear();
        for (int i = 0; i < sitegrouplist.size(); i++) {
            if (sitegroupids.contains(sitegrouplist.get(i).get("id"))) {
                try {
                    JSONArray jsonArray = new JSONArray(sitegrouplist.get(i).get("sitelist"));
                    for (int j = 0; j < jsonArray.length(); j++) {
                        siteids.add(jsonArray.getString(j));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        valueAdaptersites.notifyDataSetChanged();
    }

    /**
     * Ticks every group and adds all their member sites. A group whose `sitelist` fails to parse
     * is skipped completely, because its id is added only after the parse succeeds.
     */
    void addallsitegroups() {
        for (int i = 0; i < sitegrouplist.size(); i++) {
            try {
                JSONArray jsonArray = new JSONArray(sitegrouplist.get(i).get("sitelist"));
                sitegroupids.add(sitegrouplist.get(i).get("id"));
                for (int j = 0; j < jsonArray.length(); j++) {
                    siteids.add(jsonArray.getString(j));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        valueAdaptersites.notifyDataSetChanged();
    }

    /**
     * Site ids are kept when all sites are selected; otherwise the groups' member sites are
     * removed, and sites ticked one by one stay.
     */
    void removeallsitegroups() {
        if (!selectallsites) {
            for (int i = 0; i < sitegrouplist.size(); i++) {
                try {
                    JSONArray jsonArray = new JSONArray(sitegrouplist.get(i).get("sitelist"));
                    for (int j = 0; j < jsonArray.length(); j++) {
                        siteids.remove(jsonArray.getString(j));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Group ids are cleared even when the member sites are kept.
        sitegroupids.clear();
        valueAdaptersites.notifyDataSetChanged();
    }

    /**
     * Only redraws the site list so checkboxes match the changed sets; the callers have already
     * changed `siteids` and `sitegroupids`.
     */
    void addorRemovesitegroup() {

        valueAdaptersites.notifyDataSetChanged();
    }

    /**
     * Opens the filter panel, merges site and group ids saved under "savedsites" and "sitegroups"
     * in the MessageData prefs into the current sets, and wires the Sites and Departments tabs.
     */
    void showSitesFilter() {
        filterlayout.setVisibility(View.VISIBLE);

        try {
            // A missing key defaults to an empty JSON array. Saved ids are added to, not swapped
            // for, the ids chosen so far; a parse error stops the merge at that point.
            JSONArray array = new JSONArray(prefs.getString("savedsites", new JSONArray() + ""));
            if (siteids == null) {
                siteids = new HashSet<>();
            }
            for (int i = 0; i < array.length(); i++) {
                siteids.add(array.getString(i));
            }

            JSONArray array1 = new JSONArray(prefs.getString("sitegroups", new JSONArray() + ""));
            if (sitegroupids == null) {
                sitegroupids = new HashSet<>();
            }
            for (int i = 0; i < array1.length(); i++) {
                sitegroupids.add(array1.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray array2 = new JSONArray();
        try {
            array2 = new JSONArray(prefs.getString("usersid", array2 + ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The two tabs swap panels and swap their colours, so exactly one of them looks active.
        sites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutdept.setVisibility(View.GONE);
                layoutsites.setVisibility(View.VISIBLE);
                sites.setTextColor(getResources().getColor(R.color.white));
                sites.setBackground(getResources().getDrawable(R.color.myPrimaryColor));
                dept.setTextColor(getResources().getColor(R.color.myPrimaryColor));
                dept.setBackground(getResources().getDrawable(R.drawable.border_square_blue));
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
     * Rebuilds the filter rows on each call: one row per site group from the database, then one
     * per entry of `sitesmap`, and collects every site id into `allsiteids` for the
     * departments-only query.
     */
    private void initDataSItes() {
        sitelist = new ArrayList<>();
        sitegrouplist = new ArrayList<>();

        // The empty list made above is replaced by the database result.
        sitegrouplist = Global.trakdDB.getSiteGroups();
        for (int i = 0; i < sitegrouplist.size(); i++) {
            sitesmodel model = new sitesmodel();
            model.setLabel("Sites Group");
            model.setId(sitegrouplist.get(i).get("id"));
            model.setName(sitegrouplist.get(i).get("name"));
            model.setSitelist(sitegrouplist.get(i).get("sitelist"));
            model.setSiteGroup(true);
            sitelist.add(model);
        }
        // Sites follow the map's iteration order, so their order in the list is not fixed.
        sitesmap = Global.trakdDB.getSitesAssignpage();
        allsiteids = new HashSet<>();
        for (String name : sitesmap.keySet()) {
            sitesmodel model = new sitesmodel();
            model.setLabel("Sites");
            model.setId(sitesmap.get(name));
            model.setName(name);
            model.setSitelist("");
            model.setSiteGroup(false);
            sitelist.add(model);
            allsiteids.add(sitesmap.get(name));
        }
        // A new adapter is set on each opening; the selection it shows comes from the sets that
        // are kept.
        valueAdaptersites = new ValueAdapterSites(sitelist, this);
        lvsites.setAdapter(valueAdaptersites);

    }

    /////////////////////////////// Departments ////////////////////////
    public class ValueAdapterDept extends BaseAdapter {
        private ArrayList<Department> mStringList;
        private ArrayList<String> mStringFilterList;
        private LayoutInflater mInflater;

        /**
         * The department filter adapter; row 0 is the synthetic "All" entry that `initdeptData`
         * adds.
         */
        public ValueAdapterDept(ArrayList<Department> data, Context context) {
            this.mStringList = data;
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
        public View getView(final int position, View view, ViewGroup parent) {
            final Holder holder;
            if (view == null) {
                holder = new Holder();
                view = mInflater.inflate(R.layout.fragmentdeptrow, null);
                holder.nameTv = view.findViewById(R.id.radioButton);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            holder.nameTv.setText(mStringList.get(position).getdeptName().toString());
            holder.nameTv.setTypeface(global.typefacenormal);
            Log.i("defaultgen", prefs.getString("savedsites", ""));
            // Rows are checked from `deptids`; row 0 is then overridden by `deptallselected`.
            if (deptids.contains(mStringList.get(position).getdeptid())) {
                holder.nameTv.setChecked(true);
            } else {
                holder.nameTv.setChecked(false);
            }
            if (position == 0) {
                if (deptallselected) {
                    holder.nameTv.setChecked(true);
                } else {
                    holder.nameTv.setChecked(false);
                }

                // The tag "786" marks the "All" row for the click listener; other rows carry their
                // position as an Integer, which never equals that string.
                holder.nameTv.setTag("786");
            } else {
                holder.nameTv.setTag(Integer.valueOf(position));

            }
            Holder viewHolder = holder;
            holder.nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ticking "All" adds every id in the list, the "All" row's "786" included,
                    // while unticking it clears the whole set.
                    if (viewHolder.nameTv.getTag().equals("786")) {
                        if (viewHolder.nameTv.isChecked()) {
                            deptallselected = true;
                            selectalldeptids();
                        } else {
                            deptallselected = false;
                            removealldeptids();
                        }
                    } else {
                        // Ticking one department does not touch the "All" flag; unticking one
                        // clears it and redraws, so the "All" box unticks.
                        if (viewHolder.nameTv.isChecked()) {
                            deptids.add(mStringList.get(position).getdeptid());
                        } else {
                            deptids.remove(mStringList.get(position).getdeptid());
                            deptallselected = false;
                            valueAdapterdept.notifyDataSetChanged();
                        }
                    }
                }
            });

            return view;
        }

        private class Holder {
            CheckBox nameTv;

        }
    }

    /**
     * Rebuilds the department rows and sets a new adapter on each opening of the filter; `deptids`
     * is kept.
     */
    void loaddeptfilter() {
        initdeptData();
        valueAdapterdept = new ValueAdapterDept(deptlist, this);
        lvdept.setAdapter(valueAdapterdept);

    }

    ///// dept table
    private void initdeptData() {

        deptlist = new ArrayList<>();
        alldeptids=new HashSet<>();
        ArrayList<HashMap<String, String>> departmentlist = Global.trakdDB.getAllEnabledDepartmentsAssignpage();
        deptmap = new HashMap<>();
        // The synthetic "All" entry goes first so that it lands at position 0, where the adapter
        // treats it as select-all.
        Department model1 = new Department();
        model1.setdeptid("786");
        model1.setdeptName("All");
        model1.setIsEnabled("true");
        deptlist.add(model1);
        for (int i = 0; i < departmentlist.size(); i++) {
            // Each map from the database may hold several name-to-id pairs; all are flattened into
            // rows in the map's iteration order.
            for (String name : departmentlist.get(i).keySet()) {
                Department model = new Department();
                model.setdeptName(name);
                model.setdeptid(departmentlist.get(i).get(name));
                alldeptids.add(departmentlist.get(i).get(name));
                deptlist.add(model);
            }
        }
        // Stores every enabled department id in the NewGroup prefs; `commit` writes before
        // returning.
        grouppref.edit().putStringSet("alldeptids",alldeptids).commit();
    }

    /**
     * Adds every department id in the list and redraws so all rows show as checked.
     */
    void selectalldeptids() {
        for (int i = 0; i < deptlist.size(); i++) {
            deptids.add(deptlist.get(i).getdeptid());
        }
        valueAdapterdept.notifyDataSetChanged();
    }

    /**
     * Clears every chosen department and redraws; `deptallselected` is reset by the caller.
     */
    void removealldeptids() {
        deptids.clear();
        valueAdapterdept.notifyDataSetChanged();
    }


}
