/*
 * Runs the start-chat screen: a ViewPager with a groups tab at index 0 and a people tab at index
 * 1, a toolbar search box shared through Global.etfilter, and a filter panel of checkbox lists for
 * site groups, sites and departments. The panel's choices live in siteids, sitegroupids and
 * deptids, which both list adapters read when drawing rows and change on clicks. Pressing the
 * filter button writes siteids and deptids to the "SitesDeptPref" preferences and then posts a
 * "FilterStartchat" message on the Global bus for any subscriber. onCreate clears those
 * preferences, then openFilter builds both lists and stores allsiteids and alldeptids, and onPause
 * rewrites just those two sets. Several views are published as static fields for use outside this
 * class, and onDestroy clears them again.
 */
package com.velranex.trackd.MessagingNew.StartChatPages;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.velranex.trackd.DataModels.Department;
import com.velranex.trackd.Messaging.sitesmodel;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.EventsBusClass;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class StartChat extends AppCompatActivity {

    private Toolbar toolbar;
    AppBarLayout appbar;
    RelativeLayout relback;
    ViewPager viewPager;
    TabLayout tabLayout;
    TextView tabPeople,tabGroups;
    RelativeLayout layclosefilter;
    /**
     * Static so code outside this activity can reach the toolbar's clear-search view; assigned in
     * setupToolbar and set back to null in onDestroy.
     */
    public static RelativeLayout clearsearch;
    public static RelativeLayout backlayout;
    RelativeLayout searchlayoutmain;
    ImageView ivserachclose;
    /**
     * Filter-panel views exposed statically; tvfilteruserscount also serves onDestroy as the
     * marker that the statics still belong to this instance.
     */
    public static  TextView sites,dept,btnfilter,tvfilteruserscount;
    LinearLayout layoutsites,layoutdept;

    /**
     * The three select-all flags change only through clicks and are read in getView to restore the
     * header "all" checkboxes on recycled rows; flag is not read anywhere in this class.
     */
    boolean  flag;boolean selectallsites=false,selectallgroup=false,deptallselected=false;

    ListView lvsites,lvdept;
    CheckBox deptall;

    ArrayList<Department> deptlist;
    /**
     * Current selection: siteids holds plain site ids, including ids pulled in from the member
     * lists of checked site groups, and deptids holds department ids.
     */
    Set<String> deptids,siteids;
    Set<String> alldeptids;
    HashMap<String,String> deptmap;
    /**
     * Maps a site's display name to its id; the sites adapter finds a row's checked state by
     * looking up the row's visible text here.
     */
    HashMap<String,String> sitesmap;
    ArrayList<sitesmodel> sitelist;
    /**
     * One map per site group with keys "id", "name" and "sitelist", where "sitelist" is parsed as
     * a JSON array of site ids.
     */
    ArrayList<HashMap<String,String>> sitegrouplist;
    HashMap<String,String> sitegroupmap;
    Global global;
    ValueAdapterSites valueAdaptersites;
    ValueAdapterDept valueAdapterdept;
    /**
     * sitegroupids holds the checked group ids; allsiteids holds the id of every plain site, never
     * group ids.
     */
    Set<String> sitegroupids,allsiteids;

    RelativeLayout filterlayout;
    SharedPreferences prefs;
    SharedPreferences  SitesandDeptPref;
    RelativeLayout search;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, otherwise every lookup
        // returns null.
        setContentView(R.layout.activity_start_chat);
        global=new Global(this);
        viewPager=findViewById(R.id.viewpagerstartchat);
        tabLayout=findViewById(R.id.tabsstartchat);
        relback=findViewById(R.id.relback);

        filterlayout=findViewById(R.id.filterlayout);
        lvsites = (ListView) filterlayout.findViewById(R.id.lvsites);
        lvdept = (ListView) filterlayout.findViewById(R.id.lvdept);
        deptall = (CheckBox) filterlayout.findViewById(R.id.deptall);
        sites = (TextView) filterlayout.findViewById(R.id.sites);
        dept = (TextView) filterlayout.findViewById(R.id.dept);
        layoutsites = (LinearLayout) filterlayout.findViewById(R.id.layoutsites);
        layoutdept = (LinearLayout) filterlayout.findViewById(R.id.layoutdept);
        tvfilteruserscount = (TextView) filterlayout.findViewById(R.id.tvfilteruserscount);
        tvfilteruserscount.setTypeface(global.typefacenormal);
        sites.setTypeface(global.typefacenormal);
        dept.setTypeface(global.typefacenormal);
        sites.setText(Global.globalization("Sites"));
        dept.setText(Global.globalization("Departments"));
        btnfilter=filterlayout.findViewById(R.id.btnfilter);
        // Global.etfilter is assigned before setupToolbar because the toolbar's search listeners
        // act on this shared field.
        Global.etfilter=findViewById(R.id.etfilter);
        setupToolbar();
        SitesandDeptPref = getSharedPreferences("SitesDeptPref", Context.MODE_PRIVATE);
        // Wipes any stored filter when the screen opens, so a selection from an earlier visit is
        // not picked up by readers of these preferences.
        SitesandDeptPref.edit().clear().commit();

        // The users map is loaded from the database when it is null or empty; a non-empty map is
        // reused as is, and the fresh HashMap is replaced at once by getUsersMap's result.
        if(Global.usersmap!=null) {
            if(Global.usersmap.size()==0) {
                Global.usersmap = new HashMap<>();
                Global.usersmap = Global.trakdDB.getUsersMap();
            }
        }else {
            Global.usersmap = new HashMap<>();
            Global.usersmap = Global.trakdDB.getUsersMap();
        }

        // Order matters here: the adapter must exist before setupWithViewPager creates tabs from
        // its titles, and changeLayoutDimens calls getTabAt(0) and getTabAt(1), which are null
        // until then; it also assigns tabGroups and tabPeople used below.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        changeLayoutDimens();
        layclosefilter=  filterlayout.findViewById(R.id.layclosefilter);
        Global.filterlayoutglobal=filterlayout;
        btnfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterlayout.setVisibility(View.GONE);
                // commit() returns after the write, so both sets are stored before the message is
                // posted; a null or empty selection is stored as an empty set, so the "siteids"
                // and "deptids" keys exist after every press.
                EventsBusClass.ActivityFragmentMessage o=new EventsBusClass.ActivityFragmentMessage("FilterStartchat");
                if (siteids != null && siteids.size() > 0) {
                    SitesandDeptPref.edit().putStringSet("siteids", siteids).commit();
                } else {
                    SitesandDeptPref.edit().putStringSet("siteids", new HashSet<String>()).commit();
                }
                if (deptids != null && deptids.size() > 0) {
                    SitesandDeptPref.edit().putStringSet("deptids", deptids).commit();
                } else {
                    SitesandDeptPref.edit().putStringSet("deptids", new HashSet<String>()).commit();
                }
                Global.getBus().post(o);

            }
        });

        layclosefilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterlayout.setVisibility(View.GONE);
            }
        });

        // Starting colours match page 0; the alpha byte 0x99 dims the unselected tab's white text,
        // and the page listener swaps the two on each page change.
        tabGroups.setTextColor(Color.parseColor("#FFFFFF"));
        tabPeople.setTextColor(Color.parseColor("#99FFFFFF"));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int i) {
                Log.i("position",""+i);

                // Only positions 0 and 1 are handled because the adapter holds exactly two pages,
                // groups then people.
                if(i==0 ){
                    tabGroups.setTextColor(Color.parseColor("#FFFFFF"));
                    tabPeople.setTextColor(Color.parseColor("#99FFFFFF"));
                }if(i==1 ){
                    tabGroups.setTextColor(Color.parseColor("#99FFFFFF"));
                    tabPeople.setTextColor(Color.parseColor("#FFFFFF"));
                }

            }
            @Override
            public void onPageScrollStateChanged(int i) { }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }
        });

        relback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Runs last because it writes to SitesandDeptPref and fills the list views, both set up
        // above.
        openFilter();
    }

    /**
     * Wires the toolbar search: the search icon opens searchlayoutmain, empties and focuses
     * Global.etfilter, asks for the keyboard and hides itself; backlayout closes the box and shows
     * the icon again, while clearsearch only empties the text and hides itself.
     */
    protected void setupToolbar() {
        toolbar=findViewById(R.id.toolbar_startchat);

        TextView title = (TextView) toolbar.findViewById(R.id.tvmenuselected);
        clearsearch =(RelativeLayout)toolbar.findViewById(R.id.clearsearch);
        // This local variable, not the field of the same name, is the view the listeners below
        // capture and toggle.
        RelativeLayout search = (RelativeLayout) toolbar.findViewById(R.id.search);
        ivserachclose = (ImageView) toolbar.findViewById(R.id.ivserachclose);
        backlayout=toolbar.findViewById(R.id.backlayout);
        searchlayoutmain=toolbar.findViewById(R.id.searchlayoutmain);

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchlayoutmain.setVisibility(View.VISIBLE);
                Global.etfilter.setText("");
                Global.etfilter.requestFocus();
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT requests the keyboard as a result of the focus change, without
                // forcing it open.
                mgr.showSoftInput(Global.etfilter, InputMethodManager.SHOW_IMPLICIT);
                search.setVisibility(View.GONE);
            }
        });

        clearsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.etfilter.setText("");
                clearsearch.setVisibility(View.GONE);
            }
        });
        backlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchlayoutmain.setVisibility(View.GONE);
                search.setVisibility(View.VISIBLE);
                Global.etfilter.setText("");
            }
        });


        title.setTypeface(global.typefacebold);
        setSupportActionBar(toolbar);

    }

    /**
     * The order of addFragment calls fixes tab positions: groups at 0 and people at 1, which
     * changeLayoutDimens and onPageSelected both depend on.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FragmentGroups(), getResources().getString(R.string.Groups).toUpperCase());
        adapter.addFragment(new FragmentPeople(), getResources().getString(R.string.People).toUpperCase());

        viewPager.setAdapter(adapter);
    }

    /**
     * Replaces each tab's default view with an inflated custom_layout whose text comes from the
     * same string resources upper-cased; it must run after tabLayout.setupWithViewPager, or
     * getTabAt returns null.
     */
    public void changeLayoutDimens() {

        RelativeLayout tabStartPeople = (RelativeLayout) LayoutInflater.from(StartChat.this).inflate(R.layout.custom_layout, null);
        tabGroups = (TextView) tabStartPeople.findViewById(R.id.request_status);
        tabGroups.setText(String.format(getResources().getString(R.string.Groups).toUpperCase()));
        tabLayout.getTabAt(0).setCustomView(tabStartPeople);
        tabGroups.setTypeface(global.typefacebold);
        RelativeLayout tabStartCustomer = (RelativeLayout) LayoutInflater.from(StartChat.this).inflate(R.layout.custom_layout, null);
        tabPeople = (TextView) tabStartCustomer.findViewById(R.id.request_status);
        tabPeople.setText(getResources().getString(R.string.People).toUpperCase());
        tabLayout.getTabAt(1).setCustomView(tabStartCustomer);
        tabPeople.setTypeface(global.typefacebold);

    }

    @Override
    protected void onPause() {
        // clear() also drops "siteids" and "deptids" written by the filter button, so after a
        // pause only the two all-id sets remain stored.
        SitesandDeptPref.edit().clear().putStringSet("allsiteids",allsiteids).putStringSet("alldeptids",alldeptids).commit();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Another StartChat may already have set these to its own views.
        if(tvfilteruserscount==filterlayout.findViewById(R.id.tvfilteruserscount)) {
            // The six statics are cleared together so they do not keep this destroyed activity's
            // views reachable.
            clearsearch=null;
            backlayout=null;
            sites=null;
            dept=null;
            btnfilter=null;
            tvfilteruserscount=null;
        }
        super.onDestroy();
    }

    /**
     * Sites come first because initDataSItes creates the sites adapter, showSitesFilter then
     * creates the selection sets that adapter reads, and loaddeptfilter builds the department list
     * the same way.
     */
    public void openFilter(){
        initDataSItes();
        showSitesFilter();
        loaddeptfilter();
    }

    /**
     * Builds sitelist with every site group first and every plain site after; the sites adapter
     * relies on this order to place one header at position 0 and another where the label changes,
     * e.g. 2 groups and 3 sites give headers at rows 0 and 2.
     */
    private void initDataSItes() {
        sitelist=new ArrayList<>();
        allsiteids=new HashSet<>();
        // The empty list is replaced straight away by the database result.
        sitegrouplist=new ArrayList<>();
        sitegrouplist=Global.trakdDB.getSiteGroups();
        for(int i=0;i<sitegrouplist.size();i++) {
            sitesmodel s=new sitesmodel();
            s.setLabel("Sites Group");
            s.setId(sitegrouplist.get(i).get("id"));
            s.setName(sitegrouplist.get(i).get("name"));
            s.setSitelist(sitegrouplist.get(i).get("sitelist"));
            s.setSiteGroup(true);
            sitelist.add(s);
        }
        sitesmap = Global.trakdDB.getSitesAssignpage();
        // HashMap key order is unspecified, so the order of plain sites in the list is not fixed
        // between loads.
        for (String key : sitesmap.keySet()) {
            sitesmodel s=new sitesmodel();
            s.setLabel("Sites");
            s.setId(sitesmap.get(key));
            s.setName(key);
            s.setSitelist("");
            s.setSiteGroup(false);
            sitelist.add(s);
            allsiteids.add(sitesmap.get(key));
        }
        // Only plain site ids are stored under "allsiteids"; group ids are never added to
        // allsiteids.
        SitesandDeptPref.edit().putStringSet("allsiteids",allsiteids).commit();
        valueAdaptersites=new ValueAdapterSites(sitelist,StartChat.this);
        lvsites.setAdapter(valueAdaptersites);
    }

    /**
     * The selection sets are created only when null, so calling openFilter again keeps earlier
     * choices; the two header buttons switch which list is visible and swap their colours.
     */
    void  showSitesFilter(){

        if(siteids==null){
            siteids=new HashSet<>();
        }
        if(sitegroupids==null){
            sitegroupids=new HashSet<>();
        }
        sites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public void onClick(View v) {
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
     * For each group, parses its "sitelist" and adds the group id and every member site id; e.g. a
     * group g1 with list ["s1","s2"] adds g1 to sitegroupids and s1, s2 to siteids. A group whose
     * list fails to parse is skipped, as the id is added only after parsing succeeds.
     */
    void addallsitegroups(){

        for(int i=0;i<sitegrouplist.size();i++){
            try {
                JSONArray j=new JSONArray(sitegrouplist.get(i).get("sitelist"));
                sitegroupids.add(sitegrouplist.get(i).get("id"));
                for(int k=0;k<j.length();k++) {
                    siteids.add(j.getString(k));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        valueAdaptersites.notifyDataSetChanged();
    }

    /**
     * When the sites select-all flag is set, member sites stay selected because that flag still
     * covers them; otherwise every group's member ids are removed by id, which also unchecks a
     * site checked on its own that belongs to a group.
     */
    void  removeallsitegroups(){

        if(!selectallsites){
            for(int i=0;i<sitegrouplist.size();i++){
                try {
                    JSONArray j=new JSONArray(sitegrouplist.get(i).get("sitelist"));
                    for(int k=0;k<j.length();k++) {
                        siteids.remove(j.getString(k));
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
     * Selection sets are already updated by the caller, so this only redraws the rows from them.
     */
    void addorRemovesitegroup(){
        valueAdaptersites.notifyDataSetChanged();
    }


    /**
     * deptids is created only when null, keeping earlier choices, while the department list and
     * adapter are rebuilt on every call.
     */
    void loaddeptfilter(){
        if(deptids==null){
            deptids=new HashSet<>();
        }

        initdeptData();
        valueAdapterdept=new ValueAdapterDept(deptlist,StartChat.this);
        lvdept.setAdapter(valueAdapterdept);
    }


    /**
     * Each map returned by the database is read as department name to id, and every entry becomes
     * a row; a map with three entries yields three rows after the leading "All" row.
     */
    private void initdeptData() {
        deptlist=new ArrayList<>();
        alldeptids=new HashSet<>();
        ArrayList<HashMap<String, String>> datalist = Global.trakdDB.getAllDepartmentsAssignpage();
        deptmap = new HashMap<>();
        // "786" marks the "All" entry at the top of the list
        Department d=new Department();
        d.setdeptid("786");
        d.setdeptName("All");
        deptlist.add(d);
        for (int i = 0; i < datalist.size(); i++) {
            for (String key : datalist.get(i).keySet()) {
                Department dd=new Department();
                dd.setdeptName(key);
                dd.setdeptid(datalist.get(i).get(key));
                alldeptids.add(datalist.get(i).get(key));
                deptlist.add(dd);
            }
        }
        // alldeptids holds only real department ids; the "All" row's id is not added to it.
        SitesandDeptPref.edit().putStringSet("alldeptids",alldeptids).commit();
    }

   /**
    * Adds the id of every row, the "All" row included, so after select-all deptids also holds that
    * row's id and the filter button stores it under "deptids".
    */
   void selectalldeptids(){
        for(int i=0;i<deptlist.size();i++){
            deptids.add(deptlist.get(i).getdeptid());
        }
       valueAdapterdept.notifyDataSetChanged();
    }

    void removealldeptids(){
        deptids.clear();
        valueAdapterdept.notifyDataSetChanged();
    }

    /**
     * Adds only plain site rows; group checkboxes and sitegroupids are left unchanged.
     */
    void selectAllsiteids(){
        for(int i=0;i<sitelist.size();i++){
            if(!sitelist.get(i).getisSiteGroup()) {
                siteids.add(sitelist.get(i).getId());
            }
        }
        valueAdaptersites.notifyDataSetChanged();
    }
    /**
     * Clears all site ids and then re-adds the members of groups that are still checked, so e.g.
     * with group g1 = ["s1","s2"] checked, unchecking "all sites" leaves s1 and s2 selected.
     */
    void removeallAllsiteids(){
        siteids.clear();
        for(int i=0;i<sitegrouplist.size();i++){
            if(sitegroupids.contains(sitegrouplist.get(i).get("id"))){
                try {
                    JSONArray j=new JSONArray(sitegrouplist.get(i).get("sitelist"));
                    for(int k=0;k<j.length();k++) {
                        siteids.add(j.getString(k));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        valueAdaptersites.notifyDataSetChanged();
    }

    /**
     * Keeps fragments and titles in two parallel lists indexed by position; addFragment appends to
     * both so they stay aligned.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Draws the mixed site-group and site list with section headers, and updates the shared
     * selection sets when a row or header checkbox is clicked.
     */
    public class ValueAdapterSites extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<sitesmodel> mStringList;
        private ArrayList<sitesmodel> mStringFilterList;
        public ValueAdapterSites(ArrayList<sitesmodel> apps, Context context) {
            mStringList = apps;
            mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return mStringList.size();
        }
        @Override
        public Object getItem(int pos) {
            return mStringList.get(pos);
        }
        @Override
        public long getItemId(int pos) {
            return pos;
        }
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final Holder viewHolder;
            if (view == null) {
                viewHolder= new Holder();
                view = mInflater.inflate(R.layout.rowsites, null);
                viewHolder.nameTv = (CheckBox) view.findViewById(R.id.checkBox2);
                viewHolder.tvlabel = (TextView) view.findViewById(R.id.tvlabel);
                viewHolder.headder = (RelativeLayout) view.findViewById(R.id.headder);
                viewHolder.allcb=view.findViewById(R.id.checkBoxx);
                view.setTag(viewHolder);
            } else {
                viewHolder = (Holder) view.getTag();
            }
            // The row's position is stored as the checkbox id so the click handler can find its
            // item; it is reset on each bind because rows are recycled.
            viewHolder.nameTv.setId(position);
            viewHolder.nameTv.setText(mStringList.get(position).getName());
            viewHolder.nameTv.setTypeface(global.typefacenormal);
            viewHolder.tvlabel.setTypeface(global.typefacebold);
            // Header "select all" tag: "10" for site groups, "20" for sites
            if(position==0){
                viewHolder.tvlabel.setVisibility(View.VISIBLE);
                viewHolder.headder.setVisibility(View.VISIBLE);
                if(mStringList.get(position).getLabel().equals("Sites Group")) {
                    viewHolder.tvlabel.setText(Global.globalization(getResources().getString(R.string.Sitegroups)));
                    viewHolder.allcb.setTag("10");
                    if(selectallgroup){
                        viewHolder.allcb.setChecked(true);
                    }
                    else{
                        viewHolder.allcb.setChecked(false);
                    }
                }else{
                    viewHolder.tvlabel.setText(Global.globalization("sites"));
                    viewHolder.allcb.setTag("20");
                    if(selectallsites){
                        viewHolder.allcb.setChecked(true);
                    }
                    else{
                        viewHolder.allcb.setChecked(false);
                    }
                }
            }else {
                // A row after the first shows a header only where its label differs from the
                // previous row's, i.e. at the first plain site.
                sitesmodel s1 = mStringList.get(position);
                sitesmodel s2 = mStringList.get(position - 1);
                if (s1.getLabel().equals(s2.getLabel())) {
                    viewHolder.tvlabel.setVisibility(View.GONE);
                    viewHolder.headder.setVisibility(View.GONE);

                }else {
                    viewHolder.headder.setVisibility(View.VISIBLE);
                    // A header past row 0 is always tagged "20" because groups are placed before
                    // sites, so only the sites section can start later.
                    viewHolder.allcb.setTag("20");
                    viewHolder.tvlabel.setVisibility(View.VISIBLE);
                    viewHolder.tvlabel.setText(Global.globalization(mStringList.get(position).getLabel()));
                    if(selectallsites){
                        viewHolder.allcb.setChecked(true);
                    }
                    else{
                        viewHolder.allcb.setChecked(false);
                    }
                }
            }
            // Plain sites are shown checked when the id found through sitesmap for the row's name
            // is in siteids; groups are checked when their own id is in sitegroupids.
            if(!mStringList.get(position).getisSiteGroup()){
                if(siteids.contains(sitesmap.get(viewHolder.nameTv.getText().toString()))){
                    viewHolder.nameTv.setChecked(true);
                }else{
                    viewHolder.nameTv.setChecked(false);
                }
            }
            else {
                if(sitegroupids.contains(mStringList.get(position).getId())){
                    viewHolder.nameTv.setChecked(true);
                }else{
                    viewHolder.nameTv.setChecked(false);
                }
            }
            // Listeners are set again on every bind so they capture this row's current holder
            // rather than the one from its earlier position.
            viewHolder.allcb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id=viewHolder.allcb.getId();
                    if(viewHolder.allcb.getTag()=="10"){
                        if(viewHolder.allcb.isChecked()){
                            selectallgroup=true;
                            addallsitegroups();
                        }
                        else{
                            selectallgroup=false;
                            removeallsitegroups();
                        }
                    }
                    else if(viewHolder.allcb.getTag()=="20"){
                        if(viewHolder.allcb.isChecked()){
                            selectallsites=true;
                            selectAllsiteids();
                        }
                        else{
                            selectallsites=false;
                            removeallAllsiteids();
                        }
                    }
                }
            });
            viewHolder.nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id set at bind time gives the item position even on a recycled view.
                    int i=viewHolder.nameTv.getId();
                    // Checking a group adds its id and its member site ids; checking a row never
                    // sets a select-all flag.
                    if(viewHolder.nameTv.isChecked()){
                        if(mStringList.get(i).getisSiteGroup()){
                            try {
                                JSONArray j=new JSONArray(mStringList.get(i).getSitelist());
                                for(int k=0;k<j.length();k++) {
                                    siteids.add(j.getString(k));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            sitegroupids.add(mStringList.get(i).getId());
                            addorRemovesitegroup();
                        }
                        else{
                            siteids.add(mStringList.get(i).getId());
                            addorRemovesitegroup();
                        }
                    }
                    else{
                        // Unchecking a group clears the groups select-all flag and, unless all
                        // sites are selected, removes its member sites; unchecking a plain site
                        // clears the sites select-all flag, and the redraw then unchecks that
                        // header.
                        if(mStringList.get(i).getisSiteGroup()){
                            selectallgroup=false;
                            if(!selectallsites) {
                                try {
                                    JSONArray j = new JSONArray(mStringList.get(i).getSitelist());
                                    for (int k = 0; k < j.length(); k++) {
                                        siteids.remove(j.getString(k));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            sitegroupids.remove(mStringList.get(i).getId());
                            addorRemovesitegroup();
                        }
                        else{
                            selectallsites=false;
                            siteids.remove(mStringList.get(i).getId());
                            addorRemovesitegroup();
                        }
                    }
                }
            });
            return view;
        }
        private class Holder {
            TextView tvlabel;
            CheckBox nameTv;
            RelativeLayout headder;
            CheckBox allcb;
        }
    }

    /**
     * Draws the department list with an "All" row at position 0 and keeps deptids in step with row
     * clicks.
     */
    public class ValueAdapterDept extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<Department> mStringList;
        private ArrayList<String> mStringFilterList;
        public ValueAdapterDept(ArrayList<Department> apps, Context context) {
            mStringList = apps;
            mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return mStringList.size();
        }
        @Override
        public Object getItem(int pos) {
            return mStringList.get(pos);
        }
        @Override
        public long getItemId(int pos) {
            return pos;
        }
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final Holder viewHolder;
            if (view == null) {
                viewHolder= new Holder();
                view = mInflater.inflate(R.layout.fragmentdeptrow, null);
                viewHolder.nameTv = (CheckBox) view.findViewById(R.id.radioButton);
                view.setTag(viewHolder);
            } else {
                viewHolder = (Holder) view.getTag();
            }
            viewHolder.nameTv.setText(mStringList.get(position).getdeptName().toString());
            viewHolder.nameTv.setTypeface(global.typefacenormal);

            if(deptids.contains(mStringList.get(position).getdeptid())){
                viewHolder.nameTv.setChecked(true);
            }else{
                viewHolder.nameTv.setChecked(false);
            }
            // The "All" row's checked state comes from deptallselected, overriding the deptids
            // check above; other rows get their position as an Integer tag, which never equals the
            // string "786".
            if(position==0){
                if(deptallselected){
                    viewHolder.nameTv.setChecked(true);
                }else{
                    viewHolder.nameTv.setChecked(false);
                }
                viewHolder.nameTv.setTag("786");
            }else{
                viewHolder.nameTv.setTag(position);
            }
            viewHolder.nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ticking "All" selects every row and clearing it empties deptids; for other
                    // rows, only unchecking redraws the list, so the "All" row loses its tick
                    // while checking a row leaves it unchanged.
                    if(viewHolder.nameTv.getTag().equals("786")){
                        if(viewHolder.nameTv.isChecked()){
                            deptallselected=true;
                            selectalldeptids();
                        }
                        else{
                            deptallselected=false;
                            removealldeptids();
                        }
                    }
                    else {
                        if (viewHolder.nameTv.isChecked()) {
                            deptids.add(mStringList.get(position).getdeptid());
                        } else {
                            deptids.remove(mStringList.get(position).getdeptid());
                            deptallselected=false;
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

}
