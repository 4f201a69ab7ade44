/*
 * Lets the user pick message recipients and CC recipients from the users of the saved sites and
 * departments, holding the picks in the static sets Global.userids and Global.ccUsrSet and
 * mirroring them to the "MessageData" preferences. onCreate loads the saved sites, departments and
 * earlier picks before onCreateView builds the name list and its adapter. Each list row reads both
 * sets to set its two checkboxes. Row clicks and the select-all and select-none actions change the
 * sets, write "usersid" back and rewrite the selected half of MessageAssign.tvusercount, a
 * "selected/total" text. onPause stores both sets again.
 */
package com.velranex.trackd.Messaging;

import android.app.Fragment;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class usersFragment extends Fragment{
    TextView tvselectall,tvselectnone;
    EditText etsearch;
    ListView lvdata;
    RelativeLayout ccheader;
    /**
     * Saved site ids and department ids, both read from preferences in onCreate; initData uses
     * them to query users.
     */
    JSONArray siteselectedary,selectedDeptId;
    /**
     * Display names shown in the list and, in the same order, their user ids; the id list is what
     * UserstoList checks to skip a user already listed.
     */
    ArrayList<String> userlist,userlistids;
    /**
     * Maps a display name to its user id; every row looks up its id here from the checkbox text.
     */
    HashMap<String,String> usermap;
    Global global;
    private ValueAdapter valueAdapter;
    Set<String> usrset;
    /**
     * Set by the header actions and read by getView on each row bind; a row click clears
     * selectAll.
     */
    boolean selectAll,selectNone;
    SharedPreferences prefs;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.assign_fragment, container,
                false);
        global=new Global(getActivity());
        tvselectall=(TextView)view.findViewById(R.id.tvselectall);
        tvselectnone=(TextView)view.findViewById(R.id.tvselectnone);
        etsearch=(EditText)view.findViewById(R.id.etsearch);
        lvdata=(ListView)view.findViewById(R.id.lvdata);
        ccheader=(RelativeLayout)view.findViewById(R.id.ccheader);
        ccheader.setVisibility(View.VISIBLE);
        // Must run before the adapter is built, because the adapter keeps a reference to userlist
        // and mSearchTw is only created inside initData.
        initData();
        valueAdapter=new ValueAdapter(userlist,getActivity());
        lvdata.setAdapter(valueAdapter);
        // The search watcher only exists when departments are selected
        if (mSearchTw != null) {
            etsearch.addTextChangedListener(mSearchTw);
        }
        tvselectall.setTypeface(global.typefacenormal);
        tvselectnone.setTypeface(global.typefacenormal);
        // With "all" only the selected half of the counter changes, to the current size of
        // Global.userids, e.g. three saved ids turn "0/12" into "3/12".
        getSitesanddeptUsers("all");
        tvselectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While selectAll is true, getView adds the id of every row it binds, so visible
                // rows are picked as well as the ids addallusers finds.
                selectAll=true;
                selectNone=false;
                addallusers();
                valueAdapter.notifyDataSetChanged();
            }
        });
        tvselectnone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectNone=true;
                selectAll=false;
                valueAdapter.notifyDataSetChanged();
                // Sets the counter's selected half to 0; the empty "usersid" written below keeps
                // the stored picks in step with the cleared sets.
                getSitesanddeptUsers("none");
                Global.userids.clear();
                Global.ccUsrSet.clear();
                prefs.edit().putString("usersid", "" + new JSONArray()).commit();

            }
        });



        return view;
    }
    /**
     * Replaces both pick sets with every user of the saved sites and departments, excluding the
     * logged-in user's id passed to the query, then stores the ids as "usersid" and shows their
     * count.
     */
    void addallusers(){
        Global.userids.clear();
        Global.ccUsrSet.clear();
        JSONArray siteselectedary = null;
        JSONArray deptlistary = null;
        try {
            siteselectedary = new JSONArray(prefs.getString("savedsites", "" + new JSONArray()));
            deptlistary = new JSONArray(prefs.getString("saveddept", "" + new JSONArray()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A HashSet, so a user returned for two sites is added and counted once.
        Set<String> siteuserids = new HashSet<>();
        for (int i = 0; i < siteselectedary.length(); i++) {
            try {
                siteuserids.addAll(Global.trakdDB.getUsersCountDeptid(siteselectedary.getString(i), deptlistary, Global.loginPref.getString("userid", "")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONArray usersidsjary=new JSONArray();
        for (String userid:siteuserids){
            usersidsjary.put(userid+"");
            Global.userids.add(userid);
        }
        prefs.edit().putString("usersid", "" + usersidsjary).commit();

        // split("/")[1] keeps the total after the slash; only the selected number before it is
        // replaced.
        MessageAssign.tvusercount.setText(siteuserids.size() + "/" + MessageAssign.tvusercount.getText().toString().split("/")[1]);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Runs before onCreateView, so the fields initData reads are loaded here first.
        JSONArray userArray=new JSONArray();
        // The CC set always starts empty here, while Global.userids is replaced only when sites
        // are saved.
        Global.ccUsrSet=new HashSet<>();
        prefs = getActivity().getSharedPreferences("MessageData", Context.MODE_PRIVATE);
        try {
            siteselectedary = new JSONArray(prefs.getString("savedsites", "" + new JSONArray()));
            selectedDeptId = new JSONArray(prefs.getString("saveddept", "" + new JSONArray()));
            JSONArray ccuseradiprpm = new JSONArray(prefs.getString("ccusers", "" + new JSONArray()));
            // With no saved site there is nothing to list, so the stored picks are reset to an
            // empty array and the user is told to pick a site.
            if (siteselectedary.length()==0){
                Toast.makeText(getActivity(),String.format(getResources().getString(R.string.nouserstoshowpleseselectasitetoseeuserlist),Global.globalization("site")), Toast.LENGTH_SHORT).show();
                prefs.edit().putString("usersid", ""+new JSONArray()).commit();
            }else {
                userArray = new JSONArray(prefs.getString("usersid", "" + new JSONArray()));
                Global.userids = new HashSet<>();
                for (int i = 0; i < userArray.length(); i++) {
                    Global.userids.add(userArray.getString(i));
                }
                for (int i = 0; i < userArray.length(); i++) {
                    Global.userids.add(userArray.getString(i));
                }
                for (int i = 0; i < ccuseradiprpm.length(); i++) {
                    Global.ccUsrSet.add(ccuseradiprpm.getString(i));
                }
                // The toast fires only when no ids were stored from an earlier visit.
                if (Global.userids.size() == 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.nousersfound), Toast.LENGTH_SHORT).show();
                }
                if (prefs.getString("select", "all").equals("none")) {
                    selectNone=true;
                    selectAll=false;
                }else {
                    selectNone=true;
                    selectAll=false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
    }

    /**
     * Rebuilds the name list from the database for each saved site, limited to the saved
     * departments and passing the logged-in user's id to the query.
     */
    private void initData() {
        String userId = Global.loginPref.getString("userid", "");
        userlist=new ArrayList<>();
        usermap=new HashMap<>();
        userlistids=new ArrayList<>();

        // With no department saved the list stays empty and no search watcher is made, so the
        // search box does nothing.
        if (selectedDeptId.length() > 0) {
            try {
                for (int i = 0; i < siteselectedary.length(); i++) {
                    try {
                        UserstoList(Global.trakdDB.getUsersAssignpage(siteselectedary.getString(i), selectedDeptId, userId));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each keystroke reruns the adapter's filter over the full name list.
            mSearchTw = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    valueAdapter.getFilter().filter(s);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            };
        }
    }
    /**
     * Merges one query result into the list, skipping a user whose id is already listed; e.g.
     * {"Ann":"7"} then {"Ann B":"7"} lists only "Ann", since id 7 is already in userlistids.
     */
    void UserstoList(HashMap<String,String> userlisthash){
        usermap.putAll(userlisthash);
        for (String key:userlisthash.keySet()){
            if (!userlistids.contains(usermap.get(key))) {
                userlist.add(key);
                userlistids.add(usermap.get(key));
            }
        }
    }
    /**
     * Saves both pick sets as JSON arrays so a later onCreate restores them; commit writes before
     * the fragment goes on pausing.
     */
    @Override
    public void onPause() {
        JSONArray userArray=new JSONArray();
        JSONArray ccuserArray=new JSONArray();
        for(String id:Global.userids){
            userArray.put(id);
        }
        // An empty CC set is stored as an empty array.
        if (Global.ccUsrSet.size()>0) {
            for(String id:Global.ccUsrSet){
                ccuserArray.put(id);
            }
        }
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("usersid",""+userArray);
        editor.putString("ccusers",""+ccuserArray);
        editor.commit();
        super.onPause();
    }

    /**
     * Code 1 moves the user into the CC set and out of the message recipients, and redraws so the
     * row's main checkbox clears; any other code only removes the user from the CC set.
     */
    void addCCUsersCCfunction(String userid,int addOrremoveUser){
        if (addOrremoveUser==1) {
            Global.ccUsrSet.add(userid);
            Global.userids.remove(userid);
            valueAdapter.notifyDataSetChanged();
        } else {
            Global.ccUsrSet.remove(userid);
        }
    }
    /**
     * Code 1 adds the user as a recipient and, if the user was CC'd, drops the CC and redraws; any
     * other code removes the recipient.
     */
    void addMsgUser(String userid,int addOrremoveUser){
        if (addOrremoveUser==1) {
            Global.userids.add(userid);
            if (Global.ccUsrSet.contains(userid)) {
                Global.ccUsrSet.remove(userid);
                valueAdapter.notifyDataSetChanged();
            }
        } else {
            Global.userids.remove(userid);
        }
    }
    /**
     * Stores the recipient ids and shows their count; CC users are not counted.
     */
    void changeusercount(){
        JSONArray usersListAry=new JSONArray();
        for (String userid:Global.userids){
            usersListAry.put(userid);
        }
        prefs.edit().putString("usersid",""+usersListAry).commit();
        MessageAssign.tvusercount.setText(Global.userids.size() + "/" + MessageAssign.tvusercount.getText().toString().split("/")[1]);
    }
    /**
     * Any value other than "all" sets the count to 0 and resets usrset.
     */
    void getSitesanddeptUsers(String addAllordeselect){

        if (addAllordeselect.equals("all")){
            MessageAssign.tvusercount.setText(Global.userids.size()+"/"+MessageAssign.tvusercount.getText().toString().split("/")[1]);
        }else {
            usrset=new HashSet<>();
            MessageAssign.tvusercount.setText("0"+"/"+MessageAssign.tvusercount.getText().toString().split("/")[1]);
        }
    }

    /**
     * Shows the names in mStringList, the list as last filtered, while mStringFilterList stays the
     * full list the filter searches.
     */
    public class ValueAdapter extends BaseAdapter implements Filterable {
        private ArrayList<String> mStringList;
        private ArrayList<String> mStringFilterList;
        private LayoutInflater mInflater;
        private ValueFilter valueFilter;

        public ValueAdapter(ArrayList<String> mStringList,
                            Context context) {
            this.mStringList = mStringList;
            // Both fields start as the same list, so until a search runs the full list is shown.
            this.mStringFilterList=mStringList;
            mInflater = LayoutInflater.from(context);

            getFilter();
        }

        @Override
        public int getCount() {

            return mStringList.size();
        }

        @Override
        public Object getItem(int i) {

            return mStringList.get(i);
        }

        @Override
        public long getItemId(int i) {

            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final Holder holder;
            // New row views get a holder with their two checkboxes, and reused views take theirs
            // from the tag.
            if (view == null) {
                holder = new Holder();

                view = mInflater.inflate(R.layout.usersrowmessaging, null);
                holder.nameTv = (CheckBox) view.findViewById(R.id.checkBoxusrs);
                holder.checkBoxcc = (CheckBox) view.findViewById(R.id.checkBoxcc);


                view.setTag(holder);
            } else {

                holder = (Holder) view.getTag();

            }
            holder.nameTv.setText(mStringList.get(position).toString());
            holder.nameTv.setTypeface(global.typefacenormal);
            // The membership checks below set each box's final state, so a reused view never keeps
            // the checked state of the row it showed before.
            if(selectAll){
                Global.userids.add(usermap.get(mStringList.get(position)));
                holder.nameTv.setChecked(true);
            }
            if (selectNone){
                holder.nameTv.setChecked(false);

            }
            if (Global.userids.contains(usermap.get(holder.nameTv.getText().toString()))){
                holder.nameTv.setChecked(true);
            } else {
                holder.nameTv.setChecked(false);
            }
            if (Global.ccUsrSet.contains(usermap.get(holder.nameTv.getText().toString()))){
                holder.checkBoxcc.setChecked(true);
            } else {
                holder.checkBoxcc.setChecked(false);
            }
            // Listeners are set again on each bind, so a reused view acts on the name it now
            // shows.
            holder.checkBoxcc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAll=false;
                    // On click the checkbox has already toggled, so isChecked gives the new state,
                    // e.g. ticking an unticked CC box gives true and code 1.
                    if (holder.checkBoxcc.isChecked()) {
                        addCCUsersCCfunction(usermap.get(holder.nameTv.getText().toString()), 1);
                        changeusercount();
                    }else{
                        addCCUsersCCfunction(usermap.get(holder.nameTv.getText().toString()), 0);
                        changeusercount();
                    }
                }
            });
            holder.nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefs.edit().putString("selectall","false").commit();
                    selectAll=false;
                    if (holder.nameTv.isChecked()) {
                        addMsgUser(usermap.get(holder.nameTv.getText().toString()), 1);
                        changeusercount();
                    } else {
                        addMsgUser(usermap.get(holder.nameTv.getText().toString()), 0);
                        changeusercount();
                    }
                }
            });
            return view;
        }

        private class Holder {
            CheckBox nameTv,checkBoxcc;
        }

        @Override
        public Filter getFilter() {
            // Made once and reused; the constructor calls this so the filter exists before the
            // first search.
            if (valueFilter == null) {

                valueFilter = new ValueFilter();
            }

            return valueFilter;
        }

        private class ValueFilter extends Filter {

            // Invoked in a worker thread to filter the data according to the
            // constraint.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Matching ignores case and looks for the text anywhere in the name, so "an" keeps
                // "Joan" and "ANDY".
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<String> filterList = new ArrayList<>();
                    for (int i = 0; i < mStringFilterList.size(); i++) {
                        if (( mStringFilterList.get(i).toString().toLowerCase()).contains(constraint.toString().toLowerCase())) {
                            filterList.add(mStringFilterList.get(i));
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    // An empty search hands back the full list, restoring every name.
                    results.count = mStringFilterList.size();
                    results.values = mStringFilterList;
                }
                return results;
            }
            // Invoked in the UI thread to publish the filtering results in the
            // user interface.
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          Filter.FilterResults results) {
                // The visible list is swapped for the result and the list redrawn; getCount and
                // getItem then follow the new list.
                mStringList = (ArrayList<String>) results.values;
                notifyDataSetChanged();
            }

        }
    }
    /**
     * Stays null unless initData found saved departments, which is why onCreateView checks it
     * before adding it to the search box.
     */
    private TextWatcher mSearchTw;
}
