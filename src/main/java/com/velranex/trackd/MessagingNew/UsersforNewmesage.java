/*
 * Lets the user pick message recipients and CC users from a list, which can be narrowed by a
 * search box and by a sites and departments filter panel. The picks live in the shared sets
 * Global.userids and Global.ccUsrSet. Row ticks go through addMsgUser or addCCUsersCCfunction,
 * which take an id out of the other set, and then through changeusercount, which saves the
 * recipient ids to preferences and updates the counters. initData loads the users from the
 * database, either unfiltered or through getFilteredusers, and hands them to ValueAdapter. Opening
 * the panel rebuilds the site and department rows, whose checkboxes edit siteids, sitegroupids and
 * deptids until the filter button runs initData again.
 */
package com.velranex.trackd.MessagingNew;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class UsersforNewmesage extends AppCompatActivity {

    ListView lvdata,lvsites,lvdept;
    ImageView ivdone;
    TextView tvfilterbysites,btnfilter,tvfilterbysites1;
    TextView tvusers,tvuserscount,tvuserscc,tvfilteruserscount;
    CheckBox cballUsers;
    /**
     * Users currently loaded. UserstoList gives this field a new list object on each initData
     * call, and the adapter copies from it rather than keeping that object.
     */
    ArrayList<Peoplemodel> userlist;
    ArrayList<String> userlistids;
    HashMap<String, String> usermap;
    /**
     * Users ticked on this screen as recipient or CC, keyed by user id. It is passed to
     * getFilteredusers along with the id sets, and it is emptied completely when the all-users box
     * is unticked.
     */
    HashMap<String, Peoplemodel> tickedusermap;
    /**
     * Site ids chosen in the filter panel. They come from saved preferences when the panel opens
     * and from site or group ticks.
     */
    Set<String> siteids;
    /**
     * Every site id known to the panel, built in initDataSItes. It stands in for siteids when only
     * departments are chosen.
     */
    Set<String> allsiteids;
    /**
     * Every real department id, without the "All" row, built in initdeptData. It stands in for
     * deptids when only sites are chosen.
     */
    Set<String> alldeptids;
    RelativeLayout filterlayout;
    private ValueAdapter valueAdapter;
    ValueAdapterSites valueAdaptersites;
    ValueAdapterDept valueAdapterdept;
    RelativeLayout backlayout;
    RelativeLayout ccheader;
    LinearLayout pagetoolbarusers;
    RelativeLayout searchlayout,searchback,searchlayoutmain,botfilter;
    EditText etsearchusers;
    /**
     * True while the search bar replaces the toolbar, so a second tap on the search button does
     * not clear the text again.
     */
    boolean flag = false;
    /**
     * Mirror the two section all-boxes so that rebinding a header row keeps its tick.
     * selectallsites also stops an unticked group from dropping its sites.
     */
    boolean selectallsites = false;
    boolean selectallgroup = false;
    ArrayList<HashMap<String, String>> sitegrouplist;
    /**
     * Ids of ticked site groups. A group's member sites are added to siteids separately from its
     * id.
     */
    Set<String> sitegroupids;
    /**
     * Maps a site name to its id. Site rows use it to find their id from the displayed name.
     */
    HashMap<String,String> sitesmap;
    HashMap<String,String> sitegroupmap;
    RelativeLayout layclosefilter;
    TextView sites,dept;
    LinearLayout layoutsites,layoutdept;
    Global global;
    SharedPreferences prefs;
    private TextWatcher mSearchTw;
    ArrayList<sitesmodel> sitelist;
    ArrayList<Department> deptlist;
    Set<String> deptids;
    /**
     * State of the "All" department row. It overrides that row's own id check on every rebind.
     */
    boolean deptallselected = false;
    HashMap<String,String> deptmap;
    /**
     * Models for the ids that were already recipients when the screen opened. Every filtered query
     * receives them.
     */
    ArrayList<Peoplemodel> selectedlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usersfor_newmesage);
        global = new Global(this);
        lvdata = (ListView) findViewById(R.id.lvdata);
        ivdone = (ImageView) findViewById(R.id.ivdone);
        tvfilterbysites = (TextView) findViewById(R.id.tvfilterbysites);
        tvusers = (TextView) findViewById(R.id.tvusers);
        tvuserscc = (TextView) findViewById(R.id.tvuserscc);
        tvusers.setTypeface(global.typefacenormal);
        tvuserscc.setTypeface(global.typefacenormal);
        cballUsers = (CheckBox) findViewById(R.id.cballUsers);
        pagetoolbarusers = (LinearLayout)findViewById(R.id.pagetoolbarusers);
        backlayout = (RelativeLayout)findViewById(R.id.burgerlayout);

        searchback = (RelativeLayout) findViewById(R.id.backlayout);
        searchlayout = (RelativeLayout) findViewById(R.id.searchlayout);
        searchlayoutmain = (RelativeLayout) findViewById(R.id.searchlayoutmain_users);
        etsearchusers = (EditText) findViewById(R.id.etsearchusers);
        // This preferences store holds the saved recipient ids and the saved site and group
        // selections that showSitesFilter reads.
        prefs = getSharedPreferences("MessageData", MODE_PRIVATE);
        //button to open filter
        filterlayout = (RelativeLayout) findViewById(R.id.filterlayout);
        botfilter = (RelativeLayout)findViewById(R.id.botfilter);
        layclosefilter = (RelativeLayout) filterlayout.findViewById(R.id.layclosefilter);
        sites = (TextView) filterlayout.findViewById(R.id.sites);
        dept = (TextView) filterlayout.findViewById(R.id.dept);

        btnfilter = (TextView) filterlayout.findViewById(R.id.btnfilter);
        tvfilterbysites1 = (TextView) filterlayout.findViewById(R.id.tvfilterbysitesanddept);
        tvfilteruserscount = (TextView) filterlayout.findViewById(R.id.tvfilteruserscount);

        tvuserscount = (TextView)findViewById(R.id.tvuserscount);

        layoutsites = (LinearLayout) filterlayout.findViewById(R.id.layoutsites);
        layoutdept = (LinearLayout) filterlayout.findViewById(R.id.layoutdept);
        lvsites = (ListView)filterlayout.findViewById(R.id.lvsites);
        lvdept = (ListView)filterlayout.findViewById(R.id.lvdept);

        //apply all fonts
        sites.setTypeface(global.typefacenormal);
        dept.setTypeface(global.typefacenormal);


        sites.setText(Global.globalization("Sites"));
        dept.setText(Global.globalization("Departments"));
        tvfilterbysites.setText("Filter by "+Global.globalization("Sites")+" and "+Global.globalization("Departments"));
        tvfilterbysites1.setText("Filter by "+Global.globalization("Sites")+" and "+Global.globalization("Departments"));

        // Loaded before initData, from whatever recipients were chosen before this screen opened.
        selectedlist = Global.trakdDB.getAllusersmodelbyid(Global.userids);

        // siteids and deptids start empty here, so this first call always takes the unfiltered
        // branch. That branch skips valueAdapter while it is still null, which is why the adapter
        // can be created after this call.
        initData();

        // The adapter receives the userlist object itself. Later reloads are safe because
        // UserstoList gives userlist a fresh object before refreshEvents clears the adapter's
        // list.
        valueAdapter = new ValueAdapter(userlist, UsersforNewmesage.this);
        lvdata.setAdapter(valueAdapter);

        // Attached only after initData, because initData is what creates mSearchTw; the field is
        // null before the first call.
        etsearchusers.addTextChangedListener(mSearchTw);

        ivdone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaving needs at least one recipient; CC users alone do not count.
                if(Global.userids.size() == 0) {
                    Toast.makeText(UsersforNewmesage.this,"Please select Users to respond",Toast.LENGTH_SHORT).show();
                }else {
                    onBackPressed();
                }

            }
        });
        searchlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!flag){
                    flag = true;
                    pagetoolbarusers.setVisibility(View.GONE);
                    searchlayoutmain.setVisibility(View.VISIBLE);
                    // Clearing the text fires the watcher with an empty string, which puts the
                    // full loaded list back in the adapter.
                    etsearchusers.setText("");

                }
            }
        });

        searchback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the search bar but keeps the current text and the narrowed list.
                flag = false;
                pagetoolbarusers.setVisibility(View.VISIBLE);
                searchlayoutmain.setVisibility(View.GONE);
            }
        });
        backlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        layclosefilter = (RelativeLayout) filterlayout.findViewById(R.id.layclosefilter);
        botfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Order matters here. initDataSItes builds sitelist, sitesmap and allsiteids
                // before showSitesFilter merges the saved selections, and loaddeptfilter rebuilds
                // alldeptids. Each open creates new adapters for both lists.
                initDataSItes();
                showSitesFilter();
                loaddeptfilter();
            }
        });

        layclosefilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Closing without the filter button keeps the ticked ids but does not reload the
                // users.
                filterlayout.setVisibility(View.GONE);
            }
        });

        btnfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Reloads the users with whatever siteids and deptids hold at this moment.
                initData();
                filterlayout.setVisibility(View.GONE);
            }
        });

        cballUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cballUsers.isChecked()){
                    // Walks userlist, the full loaded list, so users hidden by the search text are
                    // ticked as well. addMsgUser also drops each of them from CC.
                    for(int i=0;i< userlist.size();i++){
                        addMsgUser(userlist.get(i).getUserid(), 1);
                        tickedusermap.put(userlist.get(i).getUserid(),userlist.get(i));

                    }
                    changeusercount();
                    valueAdapter.notifyDataSetChanged();
                }else{
                    // Unticking removes every recipient id, including ones chosen under an earlier
                    // filter. CC users stay, although their entries in tickedusermap are cleared
                    // too.
                    Global.userids.clear();
                    changeusercount();
                    tickedusermap.clear();
                    valueAdapter.notifyDataSetChanged();
                }
            }
        });

        // Shows the starting counts and saves the recipients already present when the screen
        // opens.
        changeusercount();
    }
    /**
     * Rebuilds userlist from the database and writes the count to the page and to the panel. The
     * three filtered branches call valueAdapter without a null check, so they can only run once
     * onCreate has created it.
     */
    private void initData() {

        userlist = new ArrayList<>();
        usermap = new HashMap<>();
        userlistids = new ArrayList<>();


        // The shared sets are created on first use, so the first call works even when nothing was
        // chosen before.
        if(Global.userids == null){
            Global.userids = new HashSet<>();
        }
        if(tickedusermap == null){
            tickedusermap = new HashMap<>();
        }
        if(deptids == null){
            deptids = new HashSet();
        }
        if(siteids == null){
            siteids = new HashSet();
        }
        String userid = Global.loginPref.getString("userid", "");
        // Picks the query from which id sets are empty. For example, sites {5} with no departments
        // takes the third branch and queries site 5 with every id in alldeptids.
        if(deptids.size() == 0 && siteids.size() == 0){

            try {
                UserstoList(Global.trakdDB.getAllusersforUsersfragment(userid));
            }catch(Exception ex){
                ex.printStackTrace();
            }
            if(valueAdapter != null){
                valueAdapter.refreshEvents(userlist);
            }

        }else if((siteids.size() == 0) && (deptids.size() > 0)){
            // Only departments are ticked, so every known site is paired with the chosen
            // departments.
            String empid = Global.loginPref.getString("userid","");
            UserstoList(Global.trakdDB.getFilteredusers(allsiteids, deptids, empid, Global.userids, tickedusermap,selectedlist));
            // refreshEvents copies userlist into the adapter's own list. The unfiltered branch
            // above calls it once the adapter exists.
            valueAdapter.refreshEvents(userlist);
        }else if(siteids.size() > 0 && (deptids.size() == 0)){

            // Only sites are ticked, so the chosen sites are paired with every known department.
            String empid = Global.loginPref.getString("userid","");
            UserstoList(Global.trakdDB.getFilteredusers(siteids, alldeptids, empid, Global.userids, tickedusermap,selectedlist));
            valueAdapter.refreshEvents(userlist);
        } else{
            // Both kinds are ticked, so the two chosen sets are used as they are.
            String empid = Global.loginPref.getString("userid","");
            UserstoList(Global.trakdDB.getFilteredusers(siteids, deptids, empid, Global.userids, tickedusermap,selectedlist));
            valueAdapter.refreshEvents(userlist);
        }
        // Both counters show the loaded total, before any search text narrows the rows.
        tvuserscount.setText("Users - "+userlist.size());
        tvfilteruserscount.setText("Users - "+userlist.size());


        // Each keystroke hands the current text to the adapter's filter, which narrows the rows by
        // name.
        mSearchTw = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                valueAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
    }

    /**
     * Puts the query result into a new list object each time. refreshEvents relies on this: it
     * clears the adapter's list before copying from userlist, which would empty the source if both
     * were the same object.
     */
    void UserstoList(ArrayList<Peoplemodel> list){
        userlist = new ArrayList<>(list.size());
        userlist.addAll(list);
    }
    /**
     * Writes every recipient id to the "usersid" preference as JSON text, so ids a and b become
     * ["a","b"], and refreshes both counters. commit writes synchronously, so the stored value is
     * current before the next tick is handled.
     */
    void changeusercount(){

         JSONArray jsonArray = new JSONArray();
        for (String str : Global.userids){
            jsonArray.put(str);
        }
        prefs.edit().putString("usersid", ""+jsonArray).commit();
        tvusers.setText("Users - "+Global.userids.size());
        tvuserscc.setText("Users in CC - "+Global.ccUsrSet.size());
    }
    /**
     * Mode 1 adds the id to CC and removes it from the recipients, so this path never leaves a
     * user in both sets. The refresh lets that row's recipient box untick. Any other mode only
     * removes the id from CC.
     */
    void addCCUsersCCfunction(String crewidString,int addOrremoveUser){
        if(addOrremoveUser==1){

            Global.ccUsrSet.add(crewidString);
            Global.userids.remove(crewidString);
            valueAdapter.notifyDataSetChanged();
        }else{

            Global.ccUsrSet.remove(crewidString);
        }


    }

    /**
     * Mode 1 makes the id a recipient and, if it was in CC, removes it from CC and refreshes the
     * rows so the CC box unticks. Any other mode only removes the recipient.
     */
    void addMsgUser(String crewidString,int addOrremoveUser){
        if(addOrremoveUser==1){
            Global.userids.add(crewidString);
            if(Global.ccUsrSet.contains(crewidString)) {
                Global.ccUsrSet.remove(crewidString);
                valueAdapter.notifyDataSetChanged();
            }
        }else{
            Global.userids.remove(crewidString);
        }
    }

    /**
     * Binds each user to a row with a recipient box and a CC box, reading both states from the
     * shared sets. mStringList is what is shown, and mStringFilterList is the base list that
     * searches match against.
     */
    public class ValueAdapter extends BaseAdapter implements Filterable {

        private ArrayList<Peoplemodel> mStringList;
        private ArrayList<Peoplemodel> mStringFilterList;
        private LayoutInflater mInflater;
        private ValueFilter valueFilter;


        public ValueAdapter(ArrayList<Peoplemodel>  apps, Context context) {
            this.mStringList = apps;
            // Both fields start as the same object, so an empty search shows that same list again.
            mStringFilterList = apps;
            mInflater = LayoutInflater.from(context);
            getFilter();

        }

        @Override
        public int getCount() {
            // Counts the shown list, which is the search result while text is entered.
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
         * Copies the new users into the list now being shown and makes that list the search base
         * too. If a search result was on screen, that result object becomes the new base and shows
         * every new user until the search text changes.
         */
        public void refreshEvents(ArrayList<Peoplemodel> mStringList) {
            this.mStringList.clear();
            this.mStringList.addAll(mStringList);
            mStringFilterList = this.mStringList;
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final Holder viewHolder;
            View v = convertView;

            // Rows are recycled. The holder keeps both checkboxes, and every bind below resets
            // their text, state and listeners.
            if (convertView == null) {
                viewHolder = new Holder();
                v = mInflater.inflate(R.layout.usersrowmessaging, null);

                viewHolder.nameTv = (CheckBox) v.findViewById(R.id.checkBoxusrs);
                viewHolder.checkBoxcc = (CheckBox) v.findViewById(R.id.checkBoxcc);

                v.setTag(viewHolder);
            } else {
                viewHolder = (Holder) v.getTag();
            }
            viewHolder.nameTv.setText(mStringList.get(position).getName());
            viewHolder.nameTv.setTypeface(global.typefacenormal);

            // The checked state always comes from the shared sets and never from the recycled
            // view, so a reused row cannot keep another user's tick.
            if(Global.userids.contains(mStringList.get(position).getUserid())) {
                viewHolder.nameTv.setChecked(true);
            }else{
                viewHolder.nameTv.setChecked(false);
            }
            if(Global.ccUsrSet.contains(mStringList.get(position).getUserid())) {
                viewHolder.checkBoxcc.setChecked(true);
            }else{
                viewHolder.checkBoxcc.setChecked(false);
            }
            // The listener captures this bind's position, so it acts on the user now shown in the
            // row. Any CC change also unticks the all-users box.
            viewHolder.checkBoxcc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(viewHolder.checkBoxcc.isChecked()){
                        cballUsers.setChecked(false);
                        addCCUsersCCfunction(mStringList.get(position).getUserid(),1);
                        changeusercount();
                        tickedusermap.put(mStringList.get(position).getUserid(),mStringList.get(position));
                    }else{
                        cballUsers.setChecked(false);
                        addCCUsersCCfunction(mStringList.get(position).getUserid(),0);
                        changeusercount();
                        tickedusermap.remove(mStringList.get(position).getUserid());
                    }
                }
            });
            // Toggles recipient status for this row's user. Any change here also clears the
            // all-users box.
            viewHolder.nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cballUsers.setChecked(false);
                    if(viewHolder.nameTv.isChecked()){
                        addMsgUser(mStringList.get(position).getUserid(),1);
                        changeusercount();
                        tickedusermap.put(mStringList.get(position).getUserid(),mStringList.get(position));
                    }else{
                        cballUsers.setChecked(false);
                        addMsgUser(mStringList.get(position).getUserid(),0);
                        changeusercount();
                        tickedusermap.remove(mStringList.get(position).getUserid());
                    }
                }
            });


            return v;

        }

        private class Holder {
            CheckBox nameTv;
            CheckBox checkBoxcc;

        }

        /**
         * The filter is created once and reused, so every search runs through the same
         * ValueFilter.
         */
        @Override
        public Filter getFilter() {
            if (valueFilter == null) {

                valueFilter = new ValueFilter();
            }

            return valueFilter;
        }

        /**
         * Matches the search text as a case-insensitive substring of each user's name in the base
         * list.
         */
        private class ValueFilter extends Filter {

            //Invoked in a worker thread to filter the data according to the constraint.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // For example, the text "an" keeps "Dana" and "ANNE" but drops "Bob". Null or
                // empty text returns the base list object itself.
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<Peoplemodel> filterList = new ArrayList<Peoplemodel>();
                    for (int i = 0; i < mStringFilterList.size(); i++) {
                        if ((mStringFilterList.get(i).getName().toString().toLowerCase()).contains(constraint.toString().toLowerCase())) {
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
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Replaces only the shown list. The base is untouched, so each later search starts
                // from all loaded users.
                mStringList = (ArrayList<Peoplemodel>) results.values;
                notifyDataSetChanged();
            }
        }
    }
    /**
     * Shows the panel, merges saved site and group ids from preferences into the current
     * selections, and wires the two tabs. The merge only adds ids and never removes them. If the
     * saved sites text fails to parse, the groups are not read.
     */
    void showSitesFilter(){
        filterlayout.setVisibility(View.VISIBLE);
        JSONArray jsonArray = null;
        try {
            // When nothing is saved, the default is an empty JSON array, so the loop adds nothing.
            jsonArray = new JSONArray(prefs.getString("savedsites", ""+new JSONArray()));
            if(siteids == null){
                siteids = new HashSet<>();
            }
            for(int i = 0; i < jsonArray.length() ;i++){
                siteids.add(jsonArray.getString(i));
            }

            jsonArray = new JSONArray(prefs.getString("sitegroups", ""+new JSONArray()));


            if(sitegroupids == null){
                sitegroupids = new HashSet<>();
            }
            for(int k = 0; k < jsonArray.length(); k++){
                sitegroupids.add(jsonArray.getString(k));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonArray = new JSONArray();
        try {
            jsonArray = new JSONArray(prefs.getString("usersid", ""+new JSONArray()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sites tab: shows the site list and swaps the styles, so the active tab is filled and the
        // other is outlined.
        sites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                layoutdept.setVisibility(View.GONE);
                layoutsites.setVisibility(View.VISIBLE);
                sites.setTextColor(getResources().getColor(R.color.white));
                sites.setBackground(getResources().getDrawable(R.color.myPrimaryColor));
                dept.setTextColor(getResources().getColor(R.color.myPrimaryColor));
                dept.setBackground(getResources().getDrawable(R.drawable.border_square_blue));
            }
        });

        // Departments tab: the same swap in the other direction.
        dept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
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
     * Builds the panel rows with every site group first and then every site. The header logic in
     * the adapter depends on this order. Group rows keep their member site ids as JSON text, while
     * site rows take their id from sitesmap, whose keys are site names.
     */
    private void initDataSItes() {
        sitelist = new ArrayList<>();
        sitegrouplist = new ArrayList<>();

        sitegrouplist = Global.trakdDB.getSiteGroups();
        for(int i = 0; i < sitegrouplist.size(); i++){
            sitesmodel model = new sitesmodel();
            model.setLabel("Sites Group");
            model.setId(sitegrouplist.get(i).get("id"));
            model.setName(sitegrouplist.get(i).get("name"));
            model.setSitelist(sitegrouplist.get(i).get("sitelist"));
            model.setSiteGroup(true);
            sitelist.add(model);
        }


        // allsiteids is rebuilt here, so it covers the sites known at the last time the panel was
        // opened.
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
            //site list ids
        }
        // A new adapter is created on each open, so the rows reflect the current sets.
        valueAdaptersites = new ValueAdapterSites(sitelist, UsersforNewmesage.this);
        lvsites.setAdapter(valueAdaptersites);
    }

    /**
     * Adds the id of every site row in sitelist; group rows are skipped.
     */
    void selectAllsiteids(){
        for(int i = 0; i < sitelist.size(); i++){
            if(!sitelist.get(i).getisSiteGroup()){
                siteids.add(sitelist.get(i).getId());
            }
        }
        valueAdaptersites.notifyDataSetChanged();
    }

    /**
     * Unticking all sites empties siteids and then adds back the members of every ticked group, so
     * sites covered by a ticked group stay selected. For example, a ticked group G with sites
     * ["3","7"] leaves siteids as {3, 7}.
     */
    void removeallAllsiteids(){
        siteids.clear();
        for(int i = 0; i < sitegrouplist.size(); i++){
            if(sitegroupids.contains(sitegrouplist.get(i).get("id"))){
                try {
                    JSONArray jsonArray = new JSONArray(sitegrouplist.get(i).get("sitelist"));
                    for(int j = 0; j < jsonArray.length(); j++){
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
     * Ticks every group and adds its member sites. A group's id is added only after its site list
     * parses, so a group with malformed JSON stays unticked.
     */
    void addallsitegroups(){
        for(int i = 0; i < sitegrouplist.size(); i++){
            try {
                JSONArray jsonArray = new JSONArray(sitegrouplist.get(i).get("sitelist"));
                sitegroupids.add(sitegrouplist.get(i).get("id"));

                for(int j = 0; j < jsonArray.length(); j++ ){
                    siteids.add(jsonArray.getString(j));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        valueAdaptersites.notifyDataSetChanged();
    }

    /**
     * Unticking all groups also removes the groups' member sites, unless "all sites" is ticked.
     * Individually ticked sites stay.
     */
    void removeallsitegroups(){
        if(!selectallsites){
            for(int i = 0; i < sitegrouplist.size(); i++){
                try {
                    JSONArray jsonArray = new JSONArray(sitegrouplist.get(i).get("sitelist"));
                    for(int j = 0; j < jsonArray.length(); j++){
                        siteids.remove(jsonArray.getString(j));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The group ids are cleared whether or not their sites were kept.
        sitegroupids.clear();
        valueAdaptersites.notifyDataSetChanged();

    }


    /**
     * Only refreshes the site rows; the callers change the sets before calling it.
     */
    void addorRemovesitegroup() {

        valueAdaptersites.notifyDataSetChanged();
    }

    /**
     * Shows group rows and site rows, with a header above the first row of each label. Each header
     * holds an all-box for its section.
     */
    public class ValueAdapterSites extends BaseAdapter {

        private ArrayList<sitesmodel> mStringList;
        private ArrayList<sitesmodel> mStringFilterList;
        private LayoutInflater mInflater;

        public ValueAdapterSites(ArrayList<sitesmodel> apps, Context context) {
            this.mStringList = apps;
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            final Holder viewHolder;
            View v = convertView;

            if (convertView == null) {
                viewHolder = new Holder();
                v = mInflater.inflate(R.layout.rowsites, null);

                viewHolder.nameTv = (CheckBox) v.findViewById(R.id.checkBox2);
                viewHolder.tvlabel = (TextView) v.findViewById(R.id.tvlabel);
                viewHolder.headder = (RelativeLayout) v.findViewById(R.id.headder);
                viewHolder.allcb = (CheckBox) v.findViewById(R.id.checkBoxx);
                v.setTag(viewHolder);
            } else {
                viewHolder = (Holder) v.getTag();
            }
            // The checkbox id stores the position so the click listener can find its row.
            viewHolder.nameTv.setId(position);
            viewHolder.nameTv.setText(mStringList.get(position).getName());
            viewHolder.nameTv.setTypeface(global.typefacenormal);
            viewHolder.tvlabel.setTypeface(global.typefacebold);
            // A header shows at position 0 and wherever a row's label differs from the row above.
            // The all-box tag marks the section: "10" for groups and "20" for sites. Without
            // groups, position 0 is a site row and gets "20".
            if(position == 0){
                viewHolder.tvlabel.setVisibility(View.VISIBLE);
                viewHolder.headder.setVisibility(View.VISIBLE);
                if(mStringList.get(position).getLabel().equals("Sites Group")){
                    viewHolder.tvlabel.setText(Global.globalization("Site Groups"));
                    viewHolder.allcb.setTag("10");
                    if(selectallgroup){
                        viewHolder.allcb.setChecked(true);
                    }else{
                        viewHolder.allcb.setChecked(false);
                    }
                }else{
                    viewHolder.tvlabel.setText(Global.globalization("Sites"));
                    viewHolder.allcb.setTag("20");
                    if(selectallsites){
                        viewHolder.allcb.setChecked(true);
                    }else{
                        viewHolder.allcb.setChecked(false);
                    }
                }
            }else{
                // A later header is handled as the sites section, because initDataSItes lists
                // groups first.
                if(mStringList.get(position).getLabel().equals(mStringList.get(position - 1).getLabel())){
                    viewHolder.tvlabel.setVisibility(View.GONE);
                    viewHolder.headder.setVisibility(View.GONE);
                }else{
                    viewHolder.headder.setVisibility(View.VISIBLE);
                    viewHolder.allcb.setTag("20");
                    viewHolder.tvlabel.setVisibility(View.VISIBLE);
                    viewHolder.tvlabel.setText(Global.globalization(mStringList.get(position).getLabel()));
                    if(selectallsites){
                        viewHolder.allcb.setChecked(true);
                    }else{
                        viewHolder.allcb.setChecked(false);
                    }
                }
            }


            // Site rows are checked by looking up their displayed name in sitesmap. Group rows are
            // checked by their id in sitegroupids.
            if (!mStringList.get(position).getisSiteGroup()) {
                if (siteids.contains(sitesmap.get(viewHolder.nameTv.getText().toString()))) {
                    viewHolder.nameTv.setChecked(true);
                } else {
                    viewHolder.nameTv.setChecked(false);
                }
            } else {
                if (sitegroupids.contains(mStringList.get(position).getId())) {
                    viewHolder.nameTv.setChecked(true);

                } else {
                    viewHolder.nameTv.setChecked(false);

                }
            }

            // The tag decides whether all groups or all sites change. The flag is set before the
            // helper runs so that later rebinds keep the box ticked.
            viewHolder.allcb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = viewHolder.allcb.getId();
                    if (viewHolder.allcb.getTag() == "10") {
                        if(viewHolder.allcb.isChecked()){
                            selectallgroup = true;
                            addallsitegroups();
                        }else{
                            selectallgroup = false;
                            removeallsitegroups();
                        }
                    } else if(viewHolder.allcb.getTag() == "20") {
                        if(viewHolder.allcb.isChecked()){
                            selectallsites = true;
                            selectAllsiteids();
                        }else{
                            selectallsites = false;
                            removeallAllsiteids();
                        }
                    }
                }
            });
            viewHolder.nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = viewHolder.nameTv.getId();
                    // Ticking a group adds its member sites and then its id; if the JSON fails to
                    // parse, no sites are added but the id still is. Ticking a site adds only its
                    // own id.
                    if (viewHolder.nameTv.isChecked()) {
                        if (mStringList.get(id).getisSiteGroup()) {
                            try {
                                JSONArray jsonArray = new JSONArray(mStringList.get(id).getSitelist());

                                for (int j = 0; j < jsonArray.length(); j++) {
                                    siteids.add(jsonArray.getString(j));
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
                        // Unticking a group clears the all-groups flag and removes its member
                        // sites, unless all sites are ticked. Unticking a site clears the
                        // all-sites flag.
                        if (mStringList.get(id).getisSiteGroup()) {
                            selectallgroup = false;
                            if(!selectallsites){
                                try {
                                    JSONArray jsonArray = new JSONArray(mStringList.get(id).getSitelist());

                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        siteids.remove(jsonArray.getString(j));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }


                            sitegroupids.remove(mStringList.get(id).getId());
                            addorRemovesitegroup();
                        } else {
                            selectallsites = false;
                            siteids.remove(mStringList.get(id).getId());

                            addorRemovesitegroup();
                        }
                    }
                }
            });

            return v;

        }
        private class Holder {
            CheckBox nameTv;
            TextView tvlabel;
            RelativeLayout headder;
            CheckBox allcb;
        }

    }



    //Departments

    void loaddeptfilter(){
        // Rebuilds the department rows and alldeptids, then gives lvdept a new adapter.
        initdeptData();
        valueAdapterdept = new ValueAdapterDept(deptlist, UsersforNewmesage.this);
        lvdept.setAdapter(valueAdapterdept);

    }

    /**
     * Row 0 is a made-up "All" entry with id "786". Each map from the database can hold several
     * department name-to-id pairs, and each pair becomes its own row. alldeptids collects only
     * these real ids.
     */
    private void initdeptData() {


        deptlist = new ArrayList<>();
        alldeptids = new HashSet<>();
        ArrayList<HashMap<String, String>> list = Global.trakdDB.getAllEnabledDepartmentsAssignpage();
        deptmap = new HashMap<>();

        Department departmentModel = new Department();
        departmentModel.setdeptid("786");
        departmentModel.setdeptName("All");
        deptlist.add(departmentModel);
        for(int i = 0; i < list.size(); i++){
            for (String departmentName : list.get(i).keySet()) {
                Department model = new Department();
                model.setdeptName(departmentName);
                model.setdeptid(list.get(i).get(departmentName));
                alldeptids.add(list.get(i).get(departmentName));
                deptlist.add(model);
            }
        }
    }
    /**
     * Adds every row's id to deptids, including the "All" row's "786".
     */
    void selectalldeptids(){
        for(int i = 0; i < deptlist.size(); i++){
            deptids.add(deptlist.get(i).getdeptid());
        }
        valueAdapterdept.notifyDataSetChanged();
    }

    /**
     * Clears every department, including individually ticked ones.
     */
    void removealldeptids(){
        deptids.clear();
        valueAdapterdept.notifyDataSetChanged();
    }
    /**
     * One checkbox per department. Row 0 is the "All" row, and its tick follows deptallselected
     * rather than deptids.
     */
    public class ValueAdapterDept extends BaseAdapter {

        private ArrayList<Department> mStringList;
        private ArrayList<String> mStringFilterList;
        private LayoutInflater mInflater;

        public ValueAdapterDept(ArrayList<Department> apps, Context context) {
            this.mStringList = apps;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder viewHolder;
            View v = convertView;
            if (convertView == null) {
                viewHolder = new Holder();
                v = mInflater.inflate(R.layout.fragmentdeptrow, null);
                viewHolder.nameTv = (CheckBox) v.findViewById(R.id.radioButton);
                v.setTag(viewHolder);
            } else {
                viewHolder = (Holder) v.getTag();
            }
            viewHolder.nameTv.setText(mStringList.get(position).getdeptName().toString());
            viewHolder.nameTv.setTypeface(global.typefacenormal);
            if(deptids.contains(mStringList.get(position).getdeptid())){
                viewHolder.nameTv.setChecked(true);
            }else{
                viewHolder.nameTv.setChecked(false);
            }
            // For row 0, the flag overrides the deptids check made just above.
            if(position == 0){
                if(deptallselected){
                    viewHolder.nameTv.setChecked(true);
                }else{
                    viewHolder.nameTv.setChecked(false);
                }
                // Row 0 is tagged with the string "786", while other rows get their position as an
                // Integer, which never equals that string. This lets the click listener tell the
                // rows apart.
                viewHolder.nameTv.setTag("786");
            }else {
                viewHolder.nameTv.setTag(position);
            }

            // Ticking one department does not refresh the list. Unticking one also clears the All
            // flag and refreshes, so row 0 shows unticked.
            viewHolder.nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = position;
                    if(viewHolder.nameTv.getTag().equals("786")){
                        if(viewHolder.nameTv.isChecked()){
                            deptallselected = true;
                            selectalldeptids();
                        }else{
                            deptallselected = false;
                            removealldeptids();
                        }
                    }else {
                        if (viewHolder.nameTv.isChecked()) {
                            deptids.add(mStringList.get(id).getdeptid());
                        } else {
                            deptids.remove(mStringList.get(id).getdeptid());
                            deptallselected = false;
                            valueAdapterdept.notifyDataSetChanged();
                        }
                    }
                }
            });
            return v;

        }

        private class Holder {
            CheckBox nameTv;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }


}
