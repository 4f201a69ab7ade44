/*
 * Shows site groups followed by individual sites as checkboxes, with a search box, so the user can
 * pick which sites a message goes to. The picks live in two sets: siteids holds site ids and
 * sitegroupids holds group ids. onCreate loads both from the "MessageData" preferences, row clicks
 * and the select all and select none links change them, and onPause writes them back. Each change
 * runs addorRemovesiteIds, which saves the site ids, recounts the users who match the saved sites
 * and departments through Global.trakdDB, and updates the selected count in
 * MessageAssign.tvusercount.
 */
package com.velranex.trackd.Messaging;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class sitesFragment extends Fragment
{
    TextView tvselectall,tvselectnone;
    EditText etsearch;
    ListView lvdata;
    SharedPreferences prefs;
    private ValueAdapter valueAdapter;
    private TextWatcher mSearchTw;
    /**
     * Rows shown by the adapter, with every site group first and then every site; getView relies
     * on this grouping to draw one header per run of equal labels.
     */
    ArrayList<sitesmodel> sitelist;
    /**
     * selectAll and selectNone are read by getView to force checkbox states while rows are
     * redrawn; clicking a row clears selectAll, and each link clears the other flag.
     */
    boolean sitegroupflag,siteslabelflag,selectAll,selectNone;
    /**
     * sitesmap maps a site name to its site id, as filled in initData and selectAllids; getView
     * looks up a row's id by its displayed name.
     */
    HashMap<String, String> sitegroupmap,sitesmap;
    Global global;
    /**
     * Both sets are created in onCreate, which runs before onCreateView, so they exist by the time
     * the adapter first draws rows.
     */
    Set<String> siteids,sitegroupids;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.i("start","oncreate1");
        View view =inflater.inflate(R.layout.assign_fragment, container, false);
        global=new Global(getActivity());
        tvselectall=view.findViewById(R.id.tvselectall);
        tvselectnone=view.findViewById(R.id.tvselectnone);
        etsearch=view.findViewById(R.id.etsearch);
        lvdata=view.findViewById(R.id.lvdata);
        initData();
        valueAdapter = new ValueAdapter(sitelist,getActivity());
        lvdata.setAdapter(valueAdapter);
        etsearch.addTextChangedListener(mSearchTw);
        tvselectall.setTypeface(global.typefacenormal);
        tvselectnone.setTypeface(global.typefacenormal);

        tvselectall.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Sets the flag first so the redraw checks site rows, adds every site id from the
                // database, then saves the selection and recounts users.
                selectAll = true;
                selectNone=false;
                valueAdapter.notifyDataSetChanged();
                selectAllids();
                addorRemovesiteIds();
            }
        });
        tvselectnone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Only siteids is emptied here, and then the empty selection is saved and the user
                // count is recomputed.
                selectNone = true;
                selectAll = false;
                valueAdapter.notifyDataSetChanged();
                siteids.clear();
                addorRemovesiteIds();
            }
        });
        // The handler is empty because selection is handled by the click listener that getView
        // puts on each row's checkbox.
        lvdata.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long id)
            {

            }
        });
        return view;
    }
    /**
     * Builds group rows labelled "Sites Group", carrying their member site ids as a JSON string in
     * sitelist, followed by site rows labelled "Sites" whose name is the sitesmap key and whose id
     * is its value.
     */
    private void initData()
    {
        sitelist = new ArrayList<>();
        ArrayList<String> userscount=new ArrayList<>();
        ArrayList<HashMap<String, String>> cursitegroup =Global.trakdDB.getSiteGroups();
        for(int i=0;i<cursitegroup.size();i++)
        {
            sitesmodel sp=new sitesmodel();
            sp.setLabel("Sites Group");
            sp.setId(cursitegroup.get(i).get("id"));
            sp.setName(cursitegroup.get(i).get(("name")));
            sp.setSitelist(cursitegroup.get(i).get("sitelist"));
            sp.setSiteGroup(true);
            sitelist.add(sp);
        }
        sitesmap=Global.trakdDB.getSitesAssignpage();
        for(String key:sitesmap.keySet())
        {
            sitesmodel sp=new sitesmodel();
            sp.setLabel("Sites");
            sp.setId(sitesmap.get(key));
            sp.setName(key);
            sp.setSitelist("");
            sp.setSiteGroup(false);
            sitelist.add(sp);
        }
        // Sends every edit of the search text to the adapter's filter; valueAdapter is already
        // assigned by the time this listener is attached in onCreateView.
        mSearchTw = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                valueAdapter.getFilter().filter(s);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }
            @Override
            public void afterTextChanged(Editable s)
            {
            }
        };

    }
    @Override
    public void onAttach(Context context) {
        Log.i("start","onAttach");
        super.onAttach(context);
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.i("start","oncreate");
        prefs=getActivity().getSharedPreferences("MessageData", Context.MODE_PRIVATE);
        try
        {
            // When a key is missing, the default is the text of an empty JSONArray, "[]", which
            // parses to an empty array so the set starts empty.
            JSONArray jsonArray=new JSONArray(prefs.getString("savedsites", ""+new JSONArray()));
            siteids=new HashSet<>();
            for (int i=0;i<jsonArray.length();i++)
            {
                siteids.add(jsonArray.getString(i));
            }
            jsonArray=new JSONArray(prefs.getString("sitegroups", ""+new JSONArray()));
            sitegroupids=new HashSet<>();
            for (int i=0;i<jsonArray.length();i++)
            {
                sitegroupids.add(jsonArray.getString(i));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        JSONArray jsonArray=new JSONArray();
        try
        {
            jsonArray=new JSONArray(prefs.getString("usersid", ""+new JSONArray()));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // The label reads "selected/total"; the split keeps the part after the slash and replaces
        // only the selected count, so "3/20" with 5 saved users becomes "5/20".
        MessageAssign.tvusercount.setText(jsonArray.length()+"/"+MessageAssign.tvusercount.getText().toString().split("/")[1]);
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        Log.i("start","onActivitycreated");
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onStart()
    {
        Log.i("start","onStart");
        super.onStart();
    }
    @Override
    public void onResume()
    {
        Log.i("start","onResume");
        super.onResume();
    }
    @Override
    public void onDetach() {
        Log.i("start","ondetach");
        super.onDetach();
    }
    @Override
    public void onDestroy() {
        Log.i("start","ondestroy");
        super.onDestroy();
    }
    @Override
    public void onDestroyView()
    {
        Log.i("start","ondestroyview");
        super.onDestroyView();
    }
    @Override
    public void onStop()
    {
        Log.i("start","onstop");
        super.onStop();
    }
    /**
     * Adds the id of every site from a fresh database read; because siteids is a set, ids that are
     * already selected are not added twice.
     */
    void selectAllids()
    {
        sitesmap=Global.trakdDB.getSitesAssignpage();
        for(String key:sitesmap.keySet())
        {
            siteids.add(sitesmap.get(key));
        }
    }
    /**
     * Only redraws the list, so rows whose state depends on the changed sets show their new
     * checked state.
     */
    void addorRemovesitegroup()
    {
        valueAdapter.notifyDataSetChanged();
    }

    /**
     * Persists the current site selection and recomputes which users it covers, storing their ids
     * under "usersid" and showing their count in the header label.
     */
    void addorRemovesiteIds()
    {
        // Any earlier user picks and cc users are dropped, because they no longer match the new
        // site selection.
        Global.userids.clear();
        prefs.edit().remove("ccusers").apply();
        JSONArray source=new JSONArray();
        for (String str:siteids)
        {
            source.put(str);
        }
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("savedsites", source+"");
        editor.putString("usersid", source+"");
        editor.putString("select","all");
        // commit writes synchronously, before savedsites and saveddept are read back below.
        editor.commit();

        // Recount the users belonging to the saved sites and departments
        JSONArray savedsites=new JSONArray(),
                requireddept = null;
        try
        {
            savedsites=new JSONArray(prefs.getString("savedsites", new JSONArray()+""));
            requireddept = new JSONArray(prefs.getString("saveddept", new JSONArray()+""));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        Set<String> userslist=new HashSet<>();
        // Users are collected only when at least one department is saved; with no departments,
        // userslist stays empty, usersid becomes "[]" and the count shows 0.
        if(requireddept.length()>0)
        {
            for (int i=0;i<savedsites.length();i++)
            {
                try
                {
                    // Each call returns the users of one site within the saved departments,
                    // filtered by the logged-in user id; the set merges them, so a user found in
                    // two sites is counted once.
                    userslist.addAll(Global.trakdDB.getUsersCountDeptid(savedsites.getString(i),
                            requireddept,Global.loginPref.getString("userid","")));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        JSONArray userIds=new JSONArray();
        for (String s:userslist)
        {
            userIds.put(s+"");
        }
        // Reuses the same editor to replace the temporary site ids with the de-duplicated user
        // ids.
        editor.putString("usersid",  userIds+"");
        editor.commit();
        MessageAssign.tvusercount.setText(userslist.size()+"/"+MessageAssign.tvusercount.getText().toString().split("/")[1]);
    }
    /**
     * Saves both sets so the selection is restored by onCreate the next time the fragment is
     * created; sitegroups is written only here.
     */
    @Override
    public void onPause()
    {
        Log.i("start","onpause");
        JSONArray source=new JSONArray();
        for (String str:siteids)
        {
            source.put(str);
        }
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("savedsites", source+"");
        editor.putString("sitegroups", new JSONArray(sitegroupids)+"");
        editor.commit();
        super.onPause();
    }
    /**
     * mStringFilterList keeps the full row list used as the source for searching, while
     * mStringList is the list currently displayed; both start as the same list.
     */
    public class ValueAdapter extends BaseAdapter implements Filterable
    {
        private class Holder
        {
            CheckBox nameTv;
            TextView tvlabel;
        }

        private ArrayList<sitesmodel> mStringList ;
        private LayoutInflater mInflater;
        private ValueFilter valueFilter;
        private ArrayList<sitesmodel>  mStringFilterList;
        public ValueAdapter(ArrayList<sitesmodel>  aStringList,Context context)
        {
            mStringList=aStringList;
            mStringFilterList=aStringList;
            mInflater = LayoutInflater.from(context);
            // Creates the shared filter up front; later calls to getFilter return the same
            // instance.
            getFilter();
        }
        @Override
        public int getCount()
        {
            return mStringList.size();
        }
        @Override
        public Object getItem(int position)
        {
            return mStringList.get(position);
        }
        @Override
        public long getItemId(int position)
        {
            // The id is the position in the currently shown, possibly filtered, list.
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final Holder viewHolder;
            if (convertView == null)
            {
                viewHolder=new Holder();
                convertView = mInflater.inflate(R.layout.rowsites, null);
                viewHolder.nameTv =convertView.findViewById(R.id.checkBox2);
                viewHolder.tvlabel=convertView.findViewById(R.id.tvlabel);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (Holder) convertView.getTag();
            }
            // The checkbox id stores the row position so the click listener can find the row in
            // mStringList, which is the filtered list when a search is active.
            viewHolder.nameTv.setId(position);
            viewHolder.nameTv.setText(mStringList.get(position).getName());
            viewHolder.nameTv.setTypeface(global.typefacenormal);
            viewHolder.tvlabel.setTypeface(global.typefacebold);
            // While select all is active, drawing a site row also adds its id to siteids, so rows
            // redrawn before selectAllids finishes still end up selected.
            if (selectAll && !mStringList.get(position).getisSiteGroup())
            {
                siteids.add(mStringList.get(position).getId());
                viewHolder.nameTv.setChecked(true);
            }
            if(selectNone)
            {
                viewHolder.nameTv.setChecked(false);
            }
            // Show the section header only where the label changes
            if (position==0)
            {
                viewHolder.tvlabel.setVisibility(View.VISIBLE);
                // Only the group header at the top is replaced by the localized group title; every
                // other header shows the raw label, for example "Sites" above the first site row.
                if (mStringList.get(position).getLabel().equals("Sites Group"))
                {
                    viewHolder.tvlabel.setText(Global.globalization(getResources().getString(R.string.Sitegroups)));//sitegroup
                }
                else
                {
                    viewHolder.tvlabel.setText(mStringList.get(position).getLabel());
                }
            }
            else

            {
                if (mStringList.get(position).getLabel().equals(mStringList.get(position-1).getLabel()))
                {
                    viewHolder.tvlabel.setVisibility(View.GONE);
                }
                else
                {
                    viewHolder.tvlabel.setVisibility(View.VISIBLE);
                    viewHolder.tvlabel.setText(mStringList.get(position).getLabel());
                }
            }
            if (!mStringList.get(position).getisSiteGroup())
            {
                // A site row's id is found through its displayed name in sitesmap, so the checked
                // state follows siteids even for copied rows produced by the filter.
                if(siteids.contains(sitesmap.get(viewHolder.nameTv.getText().toString())))
                {
                    viewHolder.nameTv.setChecked(true);
                }
                else
                {
                    viewHolder.nameTv.setChecked(false);
                }
            }
            else
            {
                if (sitegroupids.contains(mStringList.get(position).getId()))
                {
                    viewHolder.nameTv.setChecked(true);
                }
                else
                {
                    viewHolder.nameTv.setChecked(false);
                }
            }
            // A new listener is set on every bind, replacing the one left on a recycled row view.
            viewHolder.nameTv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View clicked)
                {
                    // A CheckBox toggles before onClick runs, so isChecked already gives the state
                    // the user just chose.
                    int id1 = viewHolder.nameTv.getId();
                    selectAll=false;
                    if(viewHolder.nameTv.isChecked())
                    {
                        // Checking a group adds each member site id from its sitelist JSON plus
                        // the group id; unchecking removes all of those members, even ones that
                        // were also picked on their own.
                        if (mStringList.get(id1).getisSiteGroup())
                        {
                            try
                            {
                                JSONArray jsonArray=new JSONArray(mStringList.get(id1).getSitelist());
                                for (int i=0;i<jsonArray.length();i++)
                                {
                                    siteids.add(jsonArray.getString(i));
                                }

                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            sitegroupids.add(mStringList.get(id1).getId());
                            addorRemovesitegroup();
                        }
                        else
                        {
                            siteids.add(mStringList.get(id1).getId());
                        }
                    }
                    else
                    {
                        if (mStringList.get(id1).getisSiteGroup())
                        {
                            try
                            {
                                JSONArray jsonArray=new JSONArray(mStringList.get(id1).getSitelist());
                                for (int i=0;i<jsonArray.length();i++)
                                {
                                    siteids.remove(jsonArray.getString(i));
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            sitegroupids.remove(mStringList.get(id1).getId());
                            addorRemovesitegroup();
                        }
                        else
                        {
                            siteids.remove(mStringList.get(id1).getId());
                        }
                    }
                    // Every click, whether on a group or a site, ends by saving the selection and
                    // recounting users.
                    addorRemovesiteIds();
                }
            });

            return convertView;
        }
        @Override
        public Filter getFilter()
        {
            if(valueFilter==null)
            {
                valueFilter=new ValueFilter();
            }
            return valueFilter;
        }
        private class ValueFilter extends Filter
        {
            /**
             * Matching is a case-insensitive substring test on the name, so typing "nor" keeps a
             * row named "North Depot"; an empty or null query returns the full list.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults results = new FilterResults();
                if(constraint != null && constraint.length() > 0)
                {
                    ArrayList<sitesmodel> filterList=new ArrayList<sitesmodel>();
                    sitesmodel sp;
                    for(int i=0;i<mStringFilterList.size();i++)
                    {
                        if((mStringFilterList.get(i).getName().toString().toLowerCase()).contains(constraint.toString().toLowerCase()))
                        {
                            // Matching rows are copied field by field, including the label, so the
                            // section headers still work on the filtered list.
                            sp=new sitesmodel();
                            sp.setId(mStringFilterList.get(i).getId());
                            sp.setName(mStringFilterList.get(i).getName());
                            sp.setSitelist(mStringFilterList.get(i).getSitelist());
                            sp.setSiteGroup(mStringFilterList.get(i).getisSiteGroup());
                            sp.setLabel(mStringFilterList.get(i).getLabel());
                            filterList.add(sp);
                        }
                    }
                    results.count=filterList.size();
                    results.values=filterList;
                }
                else
                {
                    results.count=mStringFilterList.size();
                    results.values=mStringFilterList;
                }
                return results;
            }
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // The filtered result replaces the displayed list; mStringFilterList is left
                // unchanged so later searches always start from every row.
                mStringList = (ArrayList<sitesmodel>) results.values;

                notifyDataSetChanged();
            }
        }
    }
}
