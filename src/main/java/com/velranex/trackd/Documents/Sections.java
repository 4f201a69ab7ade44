/*
 * Shows the site's document sections in a list, first from the local database and then from a
 * server reply that replaces them. onCreate builds the drawer and toolbar, shows cached sections
 * through loaddata, then sends apiKey and siteId through loadApi. On success the cached sections
 * and files are deleted, savedata inserts the new arrays on a worker thread, and refreshData
 * reloads the list on the UI thread. Tapping a row drops that section's id from a string set kept
 * in the "Docsprefs" preferences and opens Files for that section.
 */
package com.velranex.trackd.Documents;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mxn.soul.flowingdrawer_core.FlowingView;
import com.mxn.soul.flowingdrawer_core.LeftDrawerLayout;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Menu.NewMenuFragment;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sections extends AppCompatActivity {

    Global global;
    ListView lv;

    /**
     * Rows shown by SectionsAdapter; the adapter reads this field on every call, so replacing the
     * list in loaddata or refreshData is enough as long as notifyDataSetChanged follows.
     */
    List<sectionsmodel> sectionslist;
    SectionsAdapter sadapter;
    TextView tverrorsections;
    /**
     * Working copy of the "sectionset" id set from preferences; it is written back with commit on
     * each row tap.
     */
    Set<String> sectionset;
    SharedPreferences docsprefs;
    private Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sections);
        lv=(ListView)findViewById(R.id.listsections);
        tverrorsections=(TextView)findViewById(R.id.tverrorsections);
        tverrorsections.setText(String.format(getResources().getString(R.string.nodocumentsfound),Global.globalization("Documents")));
        global=new Global(this);
        docsprefs=getSharedPreferences("Docsprefs", Context.MODE_PRIVATE);
        sectionset=new HashSet<>();
        // Copied into a new HashSet because the set returned by getStringSet must not be modified
        // in place; an absent key yields an empty set.
        sectionset.addAll(docsprefs.getStringSet("sectionset",new HashSet<String>()));
        LoadSIdebar();
        sectionslist=new ArrayList<>();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Removing an id that is not in the set leaves it unchanged, and the whole set is
                // written back synchronously with commit before Files is started.
                sectionset.remove(sectionslist.get(position).getId());
                docsprefs.edit().putStringSet("sectionset",sectionset).commit();
                // Files receives the section id and name, the site id, and "sections" as the from
                // value.
                Intent i=new Intent(Sections.this,Files.class);
                i.putExtra("sectionid",sectionslist.get(position).getId());
                i.putExtra("sectionname",sectionslist.get(position).getSectionname());
                i.putExtra("siteid",global.getSiteId());
                i.putExtra("from","sections");
                startActivity(i);
            }
        });



        JSONObject jsonParams = new JSONObject();

        // If put throws, the exception is only printed and the request is still sent with whatever
        // keys were added.
        try {
            jsonParams.put("apiKey", global.getApikey());
            jsonParams.put("siteId", global.getSiteId());
        } catch ( JSONException e) {
            e.printStackTrace();
        }
        Log.i("jsonparamsdocs",""+jsonParams);
        // Cached rows are shown before the network reply arrives; loaddata also creates the
        // adapter that refreshData and onResume call notifyDataSetChanged on.
        loaddata();
        loadApi(jsonParams);
    }
    void loadApi(JSONObject params){
        Log.e("get documents",""+params);
        // Every callback dismisses the alert dialog first, so it closes on success and on both
        // failure paths.
        AsyncRequestHandler.getInstance().makeRequest(params, Global.formatLink(Global.getdocuments), Sections.this, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                global.dismissAlertDialog();
                // optString gives an empty string for a missing status, which fails the match on
                // "1" and falls through to the msg toast.
                String status=response.optString("status");
                if(status!=null){
                    // matches is a whole-string regex match, so only exactly "1" counts; "10" or "
                    // 1" go to the toast branch.
                    if(status.matches("1")){
                        // replace cached sections and documents with the fresh response
                        JSONArray array=response.optJSONArray("sections");
                        // The empty-state text is set from the fresh array here, before savedata
                        // finishes, so it can change before the rows do.
                        if(array.length()==0){
                            tverrorsections.setVisibility(View.VISIBLE);

                        }else{
                            tverrorsections.setVisibility(View.GONE);
                        }
                        // Both tables are cleared on the UI thread before the insert thread
                        // starts, and refreshData runs only after the inserts, so the list never
                        // mixes old and new rows.
                        global.trakdDB.deleteSections();
                        global.trakdDB.deletefiles();
                        savedata(response);
                    }
                    else{
                        Toast.makeText(Sections.this,response.optString("msg"),Toast.LENGTH_SHORT).show();
                    }

                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                global.dismissAlertDialog();
                // A 401 records an analytics event and clears all stored records through
                // deleteAllRecords; any other status shows the generic server error toast.
                if(statusCode==401){
                    global.addAnalytics("Logout",getApplicationContext(),"401 Unauthorized Credentials documents api","Sections page");
                    global.deleteAllRecords(getApplicationContext());
                }
                else
                    Toast.makeText(getApplicationContext(),Sections.this.getResources().getString(R.string.errorincontactingserver),Toast.LENGTH_SHORT).show();
            }

            // Same handling as onFailure, for failures that arrive as a raw string and Throwable
            // instead of JSON.
            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                global.dismissAlertDialog();
                if(statusCode==401){
                    global.addAnalytics("Logout",getApplicationContext(),"401 Unauthorized Credentials documents api","Sections page");
                    global.deleteAllRecords(getApplicationContext());
                }
                else
                    Toast.makeText(getApplicationContext(),Sections.this.getResources().getString(R.string.errorincontactingserver),Toast.LENGTH_SHORT).show();
            }
        });
    }

    void loadData(JSONObject response){
        JSONArray sections=new JSONArray();
        sections=response.optJSONArray("sections");
        Global.trakdDB.insertAllResponsesSingleMessage(sections);

    }
    /**
     * Inserts sections and documents off the UI thread, then posts refreshData back with
     * runOnUiThread because the adapter and list view may only be touched on the main thread.
     */
    void savedata(final JSONObject response){
        Thread t=new Thread(new Runnable() {
            @Override
            public void run() {
                global.trakdDB.insertAllSections(response.optJSONArray("sections"));
                global.trakdDB.insertAllfiles(response.optJSONArray("documents"));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshData();
                    }
                });
            }
        });

        t.start();
    }
    /**
     * Reads sections from the database, sets the empty-state visibility from the row count, and
     * attaches a new adapter; it must run before refreshData or onResume, which both use sadapter.
     */
    void loaddata(){
        sectionslist = Global.trakdDB.getSsections();
        if(sectionslist.size()==0){
            tverrorsections.setVisibility(View.VISIBLE);
        }else{
            tverrorsections.setVisibility(View.GONE);
        }
        sadapter=new SectionsAdapter();
        lv.setAdapter(sadapter);


    }
    /**
     * Replaces the list reference rather than mutating it; the adapter still sees the new rows
     * because it reads sectionslist on each call.
     */
    void refreshData(){

        sectionslist = Global.trakdDB.getSsections();
        sadapter.notifyDataSetChanged();
    }
    /**
     * Stores the drawer layout in the static Global.mLeftDrawerLayout, which the toolbar's
     * navigation click later toggles.
     */
    public void LoadSIdebar(){

        Global.mLeftDrawerLayout = (LeftDrawerLayout)findViewById(R.id.id_drawerlayout);

        FragmentManager fm = this.getSupportFragmentManager();
        NewMenuFragment mMenuFragment = (NewMenuFragment) fm.findFragmentById(R.id.id_container_menu);
        FlowingView mFlowingView = (FlowingView) findViewById(R.id.sv);
        setupToolbar();

        // The menu fragment is added only when the container holds none, so a recreated activity
        // reuses the restored fragment instead of stacking a second one.
        if (mMenuFragment == null) {
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            mMenuFragment = new NewMenuFragment();
            fragmentTransaction.add(R.id.id_container_menu, mMenuFragment).commit();
        }

        Global.mLeftDrawerLayout.setFluidView(mFlowingView);
        Global.mLeftDrawerLayout.setMenuFragment(mMenuFragment);

    }
    /**
     * Makes the toolbar the action bar with a hamburger icon that toggles the drawer, and titles
     * it with the translated Sections string in the bold typeface from global.
     */
    protected void setupToolbar()  {
        toolbar = (Toolbar) findViewById(R.id.toolbar_sec);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.white_hamburger_menu);
        TextView menuSelected=(TextView)findViewById(R.id.menuSelected);
        menuSelected.setText(String.format("%1$s",  Global.globalization(getResources().getString(R.string.Sections))));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Global.mLeftDrawerLayout.toggle();

            }

        });
        menuSelected.setTypeface(global.typefacebold);

    }
    /**
     * Adapter over the outer sectionslist; item ids are row positions, not section ids.
     */
    public class SectionsAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return sectionslist.size();
        }

        @Override
        public Object getItem(int position) {
            return sectionslist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The inflater is fetched once and kept, and convertView is reused when given, so each
            // call only resets texts and typefaces.
            if (inflater == null)
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null)
                convertView = inflater.inflate(R.layout.sectionsrow, null);
            TextView tvSectionName = (TextView) convertView.findViewById(R.id.tvsectionname);

            TextView tvcount=(TextView)convertView.findViewById(R.id.tvcount);
            TextView tvdocuments=(TextView)convertView.findViewById(R.id.tvlabel);
            tvSectionName.setTypeface(global.typefacebold);
            tvdocuments.setTypeface(global.typefacenormal);
            tvcount.setTypeface(global.typefacenormal);
            tvdocuments.setText(String.format("%s",Global.globalization(getResources().getString(R.string.Documents))));
            tvSectionName.setText(sectionslist.get(position).getSectionname());
            // getCount returns a String, so setText treats it as text rather than as a resource
            // id.
            tvcount.setText(sectionslist.get(position).getCount());
            return convertView;
        }


    }
    /**
     * sadapter is set here because onCreate calls loaddata unconditionally and runs before
     * onResume; the refresh picks up any list replaced while paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Global.setAppStateForeground(this);
        sadapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        // Reports the app as backgrounded through Global whenever this screen pauses.
        super.onPause();
        Global.setAppStateBackground(this);
    }
}
