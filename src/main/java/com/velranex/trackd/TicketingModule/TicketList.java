/*
 * Shows the current site's tickets from the server in a list, reloading on every resume and on
 * swipe-to-refresh. loadTicketApi posts the site id and API key and, on a success status, passes
 * the returned "issues" array to loadMyIssues. loadMyIssues turns that array into Issues objects
 * in the ticketList field, which the inner Ticketsadapter reads for each row. Offline, error and
 * empty states all share one text view. A tapped row opens that ticket's conversation, the menu
 * opens closed tickets, and the floating button replaces this screen with ticket creation.
 */
package com.velranex.trackd.TicketingModule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velranex.trackd.DataModels.Issues;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Issues.IssueConversation;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketList extends AppCompatActivity {
    ListView lvtickets;
    private FloatingActionButton fabcreateTicket;
    Global global;
    /**
     * Stays null until loadMyIssues first assigns it. The adapter and the row click listener both
     * read whichever list is current, so a newly assigned list appears once the adapter is reset
     * or notified.
     */
    ArrayList<Issues> ticketList;
    Ticketsadapter fadapter;
    TextView menuSelected;
    RelativeLayout dotsmenu,rellaylistener;
    private TextView tverror;
    private SwipeRefreshLayout srl;
    Toolbar toolbar;
    ProgressBar mLoadingView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_list);
        toolbar = (Toolbar) findViewById(R.id.toolbar_ticketlist);
        setSupportActionBar(toolbar);
        global = new Global(TicketList.this);
        mLoadingView = (ProgressBar) findViewById(R.id.loading_spinner_ticket);
        dotsmenu=(RelativeLayout)toolbar.findViewById(R.id.dotsmenu);
        menuSelected=(TextView)toolbar.findViewById(R.id.menuSelected);
        // The toolbar title is the ticket string with an "s" added to it.
        menuSelected.setText(getResources().getString(R.string.ticket)+"s");
        menuSelected.setTypeface(global.typefacebold);
        tverror=(TextView)findViewById(R.id.errorlist);
        lvtickets = (ListView) findViewById(R.id.lvtickets);
        rellaylistener=(RelativeLayout)toolbar.findViewById(R.id.rellaylistener);
        srl = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_ticket);
        fabcreateTicket = (FloatingActionButton) findViewById(R.id.fabcreateTicket);
        fabcreateTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing before starting CreateTicket removes this screen from the back stack,
                // so backing out of ticket creation does not land here.
                TicketList.this.finish();
                Intent create = new Intent(TicketList.this, CreateTicket.class);
                startActivity(create);
            }
        });
        lvtickets.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Intent iissue = new Intent(TicketList.this, IssueConversation.class);
                // The site id goes into a static field on Global rather than into the intent, so
                // it has to be set before startActivity.
                Global.siteidforIssueconversation = global.getSiteId();
                // The position indexes ticketList, the same list the adapter draws, so the tapped
                // row and the id passed on match.
                iissue.putExtra("issueId", ticketList.get(position).getissueId());
                iissue.putExtra("isRead", 1);
                iissue.putExtra("lastScreen","1");
                iissue.putExtra("ticket","true");

                startActivity(iissue);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);

            }
        });
        rellaylistener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The request is asynchronous, so the refresh indicator is cleared at once rather
                // than when the response arrives.
                loadTicketApi();
                srl.setRefreshing(false);
            }

        });
        dotsmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }
    @Override
    protected void onResume() {
        // Runs after onCreate as well, so this is both the first load and the reload when
        // returning from another screen.
        loadTicketApi();
        Log.i("onResume","inTicketList");
        super.onResume();
    }
    public void loadTicketApi(){
        // When offline, only the message is shown and the current list is left in place; the
        // spinner is hidden by alpha, so it keeps its place in the layout.
        if (!global.isNetworkAvailable()) {
            tverror.setVisibility(View.VISIBLE);
            tverror.setText(getResources().getString(R.string.no_network_available));
            mLoadingView.setAlpha(0);
        }else{
            JSONObject myissues=new JSONObject();
            // If a put throws, the exception is only printed and the request is still sent with
            // whatever keys were added.
            try {
                myissues.put("siteId", global.getSiteId());
                myissues.put("apiKey", global.getApikey());
                // the API key is left out of the log
                Log.i("TicketParams",""+myissues.opt("siteId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AsyncRequestHandler.getInstance().makeRequest(myissues, Global.formatLink(Global.getTicketLink), TicketList.this, new RequestListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    mLoadingView.setAlpha(0);
                    // matches takes a regular expression that must cover the whole string, so "1"
                    // only matches a status of exactly "1". A status other than "1", "0" or "2"
                    // changes nothing beyond hiding the spinner.
                    String status=response.optString("status");
                    if(status!=null){
                        if(status.matches("1")) {
                            tverror.setVisibility(View.GONE);
                            // The raw issues array is cached under "Tickets" before parsing, so it
                            // is stored even if loadMyIssues later fails on it.
                            Global.appPref.edit().putString("Tickets", response.optJSONArray("issues").toString()).commit();
                            loadMyIssues(response.optJSONArray("issues"));
                        }else if((status.matches("0"))){
                            tverror.setVisibility(View.VISIBLE);
                            tverror.setText(response.optString("msg"));
                        }
                        else if((status.matches("2"))) {
                            tverror.setVisibility(View.VISIBLE);
                            tverror.setText(response.optString("msg"));
                            // Status "2" clears the cached "Tickets" value but leaves the rows
                            // already on screen.
                            Global.appPref.edit().putString("Tickets",null).commit();

                        }
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                    mLoadingView.setAlpha(0);
                    // Only a 401 logs a logout analytics event and deletes all records; any other
                    // failure code just hides the spinner.
                    if(statusCode==401){
                        global.addAnalytics("Logout", TicketList.this.getApplicationContext(), "401 Unauthorized Credentials ticket list", "TicketsList Page");
                        global.deleteAllRecords(TicketList.this);
                    }
                }

                @Override
                public void onFailureThrowable(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    mLoadingView.setAlpha(0);
                    if(statusCode==401){
                        global.addAnalytics("Logout", TicketList.this.getApplicationContext(), "401 Unauthorized Credentials ticket list", "TicketsList Page");
                        global.deleteAllRecords(TicketList.this);
                    }
                }
            });
        }
    }

    public void loadMyIssues(JSONArray myarray) {
        // An empty array skips parsing and takes the "no tickets" branch below.
        if (myarray.length() > 0) {
            ArrayList<Issues> newTicketList = new ArrayList<Issues>();

            try {
                JSONObject myjson = new JSONObject();
                // getString throws on any missing key, which aborts the whole loop: the list on
                // screen stays, no adapter is set and "myIssues" is not written.
                for (int i = 0; i < myarray.length(); i++) {
                    // Each element must be an object with string fields id, title, statusLabel,
                    // department and createdDate.
                    myjson = myarray.getJSONObject(i);
                    Issues myissues = new Issues();
                    myissues.setIssueId(myjson.getString("id"));
                    myissues.setIssueName(myjson.getString("title"));
                    myissues.setstatus(myjson.getString("statusLabel"));
                    myissues.setDepartment(myjson.getString("department"));
                    myissues.setCreatedate(myjson.getString("createdDate"));
                    newTicketList.add(myissues);
                }

                // Written only after every element has parsed, so "myIssues" never holds an array
                // that failed part-way.
                Global.appPref.edit().putString("myIssues", "" + myarray).commit();
                // The list is built separately and swapped in only on success, so a parse error
                // leaves the previous list and adapter untouched.
                ticketList = newTicketList;
                // A fresh adapter is attached on every successful load rather than notifying the
                // old one.
                fadapter = new Ticketsadapter();
                lvtickets.setAdapter(fadapter);

            } catch (JSONException e) {
                e.printStackTrace();
                tverror.setText(getResources().getString(R.string.error));
                tverror.setVisibility(View.VISIBLE);
            }
        } else {
            // The field is swapped for an empty list. Because the adapter reads the field
            // directly, notifying it empties the rows; if no adapter exists yet, there is nothing
            // to clear.
            ticketList = new ArrayList<Issues>();
            if (fadapter != null) {
                fadapter.notifyDataSetChanged();
            }
            tverror.setVisibility(View.VISIBLE);
            // The "no issues" format string is filled with the ticket string, so the message names
            // tickets.
            tverror.setText(String.format(getResources().getString(R.string.noissueshere),getResources().getString(R.string.ticket)));

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_issues, menu);
        MenuItem menuItem = menu.findItem(R.id.action_View_Closed_Issues);
        // The closed-issues item is retitled at runtime with the ticket string filled into its
        // format.
        menuItem.setTitle(String.format(getResources().getString(R.string.viewclosedissues),getResources().getString(R.string.ticket)));
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_View_Closed_Issues) {
            // As with opening a conversation, the site id is put in the static field before the
            // closed-tickets screen starts, and "isTicket" marks it as the ticket view.
            Global.siteidforIssueconversation = global.getSiteId();
                Intent closedissues = new Intent(TicketList.this, Closed_tickets.class);
                closedissues.putExtra("isTicket","true");
                startActivity(closedissues);
            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            return true;
        }else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds no data of its own. getCount, getItem and getView all read the outer ticketList, which
     * is always assigned before this adapter is attached.
     */
    public class Ticketsadapter extends BaseAdapter {
        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return ticketList.size();
        }

        @Override
        public Object getItem(int position) {
            return ticketList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just its position, since Issues exposes no numeric id here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The inflater is fetched once, on the first getView call, and then reused.
            if (inflater == null) {
                inflater = (LayoutInflater) TicketList.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            // A recycled row view is reused as is, and every text field below is rewritten for the
            // new position.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.row_ticket_list, null);

            ImageView ivissueexpand = (ImageView) convertView.findViewById(R.id.ivPrio);
            TextView tissuedept = (TextView) convertView.findViewById(R.id.tvIsdept);
            TextView tissuetitle = (TextView) convertView.findViewById(R.id.tvIStitle);
            TextView tissuestatus = (TextView) convertView.findViewById(R.id.tvIsstatus);
            TextView tissuedate=(TextView)convertView.findViewById(R.id.tvdate);


            // The typeface is set on every bind because recycled and new views go through the same
            // path.
            tissuedept.setTypeface(global.typefacenormal);
            tissuetitle.setTypeface(global.typefacenormal);
            tissuestatus.setTypeface(global.typefacenormal);
            tissuedate.setTypeface(global.typefacenormal);
            tissuedept.setText(ticketList.get(position).getDepartment());
            tissuetitle.setText(ticketList.get(position).getIssueName());
            tissuestatus.setText(ticketList.get(position).getstatus());
            tissuedate.setText(ticketList.get(position).getCreatedate());
            // Labels are compared exactly and case-sensitively against four values. The checks are
            // separate ifs, but since the labels differ, at most one of them applies: for example,
            // "Completed" sets the completed icon and colour, and "completed" sets neither.
            if(ticketList.get(position).getstatus().equals("Open")){
                ivissueexpand.setImageDrawable(getResources().getDrawable(R.drawable.ticketduplicate));
                tissuestatus.setTextColor(getResources().getColor(R.color.ticketopen));
            }if(ticketList.get(position).getstatus().equals("Reopened")){
                ivissueexpand.setImageDrawable(getResources().getDrawable(R.drawable.ticketreopen));
                tissuestatus.setTextColor(getResources().getColor(R.color.ticketreopen));
            }if(ticketList.get(position).getstatus().equals("Completed")){
                ivissueexpand.setImageDrawable(getResources().getDrawable(R.drawable.ticketcompleted));
                tissuestatus.setTextColor(getResources().getColor(R.color.ticketcompleted));
            }if(ticketList.get(position).getstatus().equals("Deferred")){
                ivissueexpand.setImageDrawable(getResources().getDrawable(R.drawable.deferredticket));
                tissuestatus.setTextColor(getResources().getColor(R.color.ticketdeferred));
            }
            return convertView;
        }
    }
}
