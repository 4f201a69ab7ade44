/*
 * Shows the departments stored in the local database as a searchable checkbox list, and keeps the
 * checked department ids, and the users they reach, in the "MessageData" preferences. onCreate
 * runs first and loads the saved department ids and whether any sites are saved. onCreateView then
 * builds the name-to-id map and the search watcher in initData before it creates the adapter. Each
 * checkbox click toggles an id in deptids and calls addorRemovesiteIds, which collects users for
 * every saved site and the checked departments, writes "usersid" and "saveddept", and updates the
 * count shown by MessageAssign. onPause writes "saveddept" once more.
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
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class deptFragment extends Fragment {
    TextView tvselectall, tvselectnone;
    SharedPreferences prefs;
    Global global;
    EditText etsearch;
    ListView lvdata;
    /**
     * Ids of checked departments; as a HashSet it holds each id once, and its iteration order is
     * unspecified.
     */
    Set<String> deptids;
    /**
     * JSON copy of deptids as last loaded or written; onPause saves it.
     */
    JSONArray defaultGenDept;
    RelativeLayout selectlay;
    /**
     * True only when "savedsites" held a non-empty array at onCreate; while it is false, every
     * checkbox is drawn unchecked even if its id is in deptids.
     */
    boolean sitesselcted;
    ArrayList<String> deptlist;
    /**
     * Maps a department's display name to its id; used both to check rows and to toggle ids.
     */
    HashMap<String, String> deptmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.assign_fragment, container,
                false);


        global = new Global(getActivity());

        tvselectall  = (TextView) rootView.findViewById(R.id.tvselectall);
        tvselectnone  = (TextView) rootView.findViewById(R.id.tvselectnone);
        etsearch  = (EditText) rootView.findViewById(R.id.etsearch);
        lvdata  = (ListView) rootView.findViewById(R.id.lvdata);
        selectlay = (RelativeLayout) rootView.findViewById(R.id.sellayout);
        selectlay.setVisibility(View.GONE);

        // initData must run before the adapter is built, because it fills deptlist and creates
        // mSearchTw, which is registered just below.
        initData();
        valueAdapter = new ValueAdapter(deptlist, getActivity());
        lvdata.setAdapter(valueAdapter);
        etsearch.addTextChangedListener(mSearchTw);

        final JSONArray savedsites;
        try {
            // The default here is an empty array, so a missing key shows the toast instead of
            // throwing.
            savedsites = new JSONArray(prefs.getString("savedsites", "" + new JSONArray()));
            if(savedsites.length()==0){
                Toast.makeText(getActivity(),getResources().getString(R.string.pleaseselectsite),Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootView;
    }

    private ValueAdapter valueAdapter;

    private void initData() {

        deptlist = new ArrayList<String>();
        ArrayList<HashMap<String,String>> deptlist1 = Global.trakdDB.getAllDepartmentsAssignpage();
        deptmap= new HashMap<String,String>();
        for(int i=0;i<deptlist1.size();i++){
            // Each database map may hold several name-id pairs, and every key becomes one row.
            // When two departments share a name, the list shows the name twice but deptmap keeps
            // only the id put last, so both rows toggle that id.
            for(String key : deptlist1.get(i).keySet()){
                deptlist.add(key);
                deptmap.put(key,deptlist1.get(i).get(key));
            }
        }


        // The watcher reads valueAdapter only when the text changes, by which time onCreateView
        // has assigned it.
        mSearchTw = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                valueAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };



    }


    public class ValueAdapter extends BaseAdapter implements Filterable {

        private ArrayList<String> mStringList;
        /**
         * mStringFilterList keeps the full list for filtering, while mStringList is what the rows
         * show and is replaced by each filter result.
         */
        private ArrayList<String> mStringFilterList;
        private LayoutInflater mInflater;

        private ValueFilter valueFilter;

        public ValueAdapter(ArrayList<String> stringList, Context context) {
            this.mStringList = stringList;
            this.mStringFilterList = stringList;
            mInflater = LayoutInflater.from(context);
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

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = mInflater.inflate(R.layout.fragmentdeptrow, null);
                viewHolder.nameTv = (CheckBox) view.findViewById(R.id.radioButton);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.nameTv.setText(mStringList.get(position).toString());
            viewHolder.nameTv.setTypeface(global.typefacenormal);
            // Both states are set because rows are recycled and a checkbox could otherwise keep
            // another department's state.
            if (deptids.contains(deptmap.get(mStringList.get(position).toString())) && sitesselcted) {
                viewHolder.nameTv.setChecked(true);
            }else{
                viewHolder.nameTv.setChecked(false);
            }
            viewHolder.nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A manual toggle clears the select-all flag, the global user id list and the
                    // saved cc users. It also resets "usersid" before addorRemovesiteIds writes
                    // the recomputed list.
                    prefs.edit().putString("selectall","false").commit();
                    try{
                        Global.userids.clear();
                        prefs.edit().remove("ccusers").apply();
                    }catch (Exception e){

                    }
                    if(viewHolder.nameTv.isChecked()){
                        deptids.add(deptmap.get(mStringList.get(position).toString()));
                    }else{
                        deptids.remove(deptmap.get(mStringList.get(position).toString()));
                    }
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putString("usersid", "" + new JSONArray());
                    ed.commit();
                    addorRemovesiteIds();
                }
            });



            return view;
        }

        @Override
        public Filter getFilter() {
            if (valueFilter == null) {
                valueFilter = new ValueFilter();
            }
            return valueFilter;
        }

        private class ViewHolder {
            CheckBox nameTv;
        }

        private class ValueFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Case-insensitive substring match over the full list: "ales" keeps "Sales" and
                // "Wholesales". An empty or null constraint restores the full list.
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<String> filterList = new ArrayList<>();
                    for (int i = 0; i < mStringFilterList.size(); i++) {
                        if ((mStringFilterList.get(i).toString().toLowerCase()).contains(constraint.toString().toLowerCase())) {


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


            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The position in getView indexes this filtered list, so click handlers resolve
                // the department shown in that row.
                mStringList = (ArrayList<String>) results.values;
                notifyDataSetChanged();
            }

        }

    }

    private TextWatcher mSearchTw;

    /**
     * Rebuilds the user selection from scratch on each call. Site ids come from "savedsites", or
     * from an empty array if that text does not parse. With no checked departments the database is
     * not queried and zero users are saved. Otherwise the users of every saved site in the checked
     * departments are merged into a set, so a user found under two sites is counted once.
     */
    void addorRemovesiteIds() {


        JSONArray savedsites;
        try {
            savedsites = new JSONArray(prefs.getString("savedsites", ""+ new JSONArray()));
        } catch (JSONException e) {
            e.printStackTrace();
            savedsites=new JSONArray();
        }

        defaultGenDept=new JSONArray();
        for(String s : deptids){
            defaultGenDept.put(s);
        }

        Set<String> users = new HashSet<String>();


        if(defaultGenDept.length()>0) {
            for (int i = 0; i < savedsites.length(); i++) {
                try {
                    users.addAll(Global.trakdDB.getUsersCountDeptid(savedsites.getString(i), defaultGenDept, Global.loginPref.getString("userid", "")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        JSONArray userids = new JSONArray();
        Iterator it = users.iterator();
        while (it.hasNext()){
            userids.put(""+it.next());
        }

        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("usersid", "" + userids);
        ed.commit();

        SharedPreferences.Editor ed1 = prefs.edit();
        ed1.putString("saveddept", "" + defaultGenDept);
        ed1.commit();


        // Only the part before the slash is replaced: if "3/20" is shown and 5 users are found,
        // the text becomes "5/20". The text must already contain a slash.
        MessageAssign.tvusercount.setText(users.size()+"/"+MessageAssign.tvusercount.getText().toString().split("/")[1]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before onCreateView, so prefs, deptids and sitesselcted are ready when rows are
        // first drawn.
        prefs = getActivity().getSharedPreferences(
                "MessageData", Context.MODE_PRIVATE);
        deptids = new HashSet<String>();
        try {
            defaultGenDept = new JSONArray(prefs.getString("saveddept", "" + new JSONArray()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for(int i=0;i<defaultGenDept.length();i++){
            try {
                deptids.add(defaultGenDept.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONArray savedsites=null;
        try {
                // The default here is an empty string, which is not valid JSON. A missing key
                // therefore ends in the catch, leaving savedsites null and sitesselcted false.
                savedsites = new JSONArray(prefs.getString("savedsites", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (savedsites != null && savedsites.length() > 0) {
                sitesselcted = true;
            } else {
                sitesselcted = false;
            }


        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        SharedPreferences.Editor ed = prefs.edit();
        // Saves the department array again: either the one loaded in onCreate or the one written
        // by the latest click.
        ed.putString("saveddept", "" + defaultGenDept);
        ed.commit();

        super.onPause();

    }

}
