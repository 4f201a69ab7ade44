/*
 * Shows a list of closed tickets for the site held in Global.siteidforIssueconversation and opens
 * a ticket's conversation screen when a row is tapped. Every onResume posts the site id and API
 * key to the closed-ticket endpoint. A status of "1" in the reply has its "issues" array turned
 * into Issues objects by loadMyIssues, which replaces ticketList and attaches a new adapter. The
 * inner adapter reads the activity's ticketList directly, so the list and adapter must be replaced
 * together. Other replies show the server message or an error text in tverror.
 */
package com.velranex.trackd.TicketingModule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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

public class Closed_tickets extends AppCompatActivity {

    ListView lvtickets;
    com.velranex.trackd.TicketingModule.Closed_tickets.Ticketsadapter fadapter;
    /**
     * Stays null until the first successful parse, and is replaced as a whole on each later parse
     * rather than changed in place.
     */
    ArrayList<Issues> ticketList;
    private TextView tverror;
    TextView menuSelected;
    Global global;
    private FloatingActionButton fabcreateTicket;
    RelativeLayout rellaylistener;
    Toolbar toolbar;
    ProgressBar mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_closed_tickets);

        toolbar = findViewById(R.id.toolbar_ticketlistclosed);
        setSupportActionBar(toolbar);

        global = new Global(Closed_tickets.this);

        mLoadingView = findViewById(R.id.loading_spinner_ticket_closed);

        menuSelected = (TextView)toolbar.findViewById(R.id.menuSelected);
        menuSelected.setText(getResources().getString(R.string.closedtickets));
        menuSelected.setTypeface(global.typefacebold);

        tverror=(TextView)findViewById(R.id.errorlistclosed);

        lvtickets = (ListView)findViewById(R.id.lvticketsclosed);

        rellaylistener = (RelativeLayout)toolbar.findViewById(R.id.rellaylistener);

        // Positions map straight into ticketList because the adapter's rows are built from that
        // same list in the same order.
        lvtickets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(Closed_tickets.this, IssueConversation.class);
                i.putExtra("issueId", ticketList.get(position).getissueId());
                i.putExtra("isRead", 1);
                i.putExtra("lastScreen", "1");
                i.putExtra("ticket","true");
                i.putExtra("closedticket","true");
                startActivity(i);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        });

        // The toolbar area acts as the back control by passing the tap to onBackPressed.
        rellaylistener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        // The fetch runs before super.onResume, so the list is requested again each time the
        // screen comes back, such as after returning from a ticket conversation.
        loadTicketApi();
        super.onResume();
    }

    public void loadTicketApi() {

        // With no network only a toast is shown, and the spinner and any previously loaded list
        // are left as they are.
        if (global.isNetworkAvailable()) {

            JSONObject closeParams = new JSONObject(); // Creating JSONObject
            try {
                closeParams.put("siteId",Global.siteidforIssueconversation); // Enter the value of siteid of the selected site
                closeParams.put("apiKey",global.getApikey()); //Enter the value of API key
                // The API key is left out of the log
                Log.i("closeParams","siteId="+Global.siteidforIssueconversation);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Each of the three callbacks below hides the spinner by setting its alpha to zero, so
            // it stays in the layout but can't be seen.
            AsyncRequestHandler.getInstance().makeRequest(closeParams, Global.formatLink(Global.closedTicketLink), Closed_tickets.this, new RequestListener() {
                @Override
                public void onSuccess(int i, Header[] headers, JSONObject response) {

                    mLoadingView.setAlpha(0f);
                    String status = response.optString("status");

                    if (status != null) {
                        // matches treats its argument as a regular expression, but a plain digit
                        // such as "1" still matches only the exact string "1". A status other than
                        // "0", "1" or "2" changes nothing on screen.
                        if (status.matches("1")) {
                            tverror.setVisibility(View.GONE);
                            JSONArray myIssues = response.optJSONArray("issues");
                            loadMyIssues(myIssues);
                        } else if (status.matches("0") || status.matches("2")) {
                            tverror.setVisibility(View.VISIBLE);
                            tverror.setText(response.optString("msg"));
                            if (status.matches("2")) {
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, JSONObject response) {

                    mLoadingView.setAlpha(0f);

                    // A 401 is only recorded as an analytics event named "Logout" here; other
                    // failure codes just hide the spinner.
                    if(i == 401){

                        global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials", "Closed Tickets Page");
                    }
                }

                @Override
                public void onFailureThrowable(int i, Header[] headers, String res, Throwable t) {

                    mLoadingView.setAlpha(0f);

                    if(i == 401){

                        global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials", "Closed Tickets Page");
                    }
                }
            });
        } else {
            Toast.makeText(Closed_tickets.this, "No internet available", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * A null or empty array shows the no-ticket message but keeps the old adapter, so rows from an
     * earlier load can remain under that message.
     */
    public void loadMyIssues(JSONArray myIssues) {

        if (myIssues != null && myIssues.length() > 0) {
            ArrayList<Issues> newTicketList = new ArrayList<Issues>();

            try {
                JSONObject myTicket = new JSONObject();
                int len = myIssues.length();
                // getString throws if any of the six keys is missing from any ticket. The whole
                // batch is then dropped in the catch below, so three good tickets and one bad one
                // give the error text and no new rows.
                for (int j = 0; j < len; j++) {
                    myTicket = myIssues.getJSONObject(j);
                    Issues site = new Issues();
                    site.setIssueId(myTicket.getString("id"));
                    site.setIssueName(myTicket.getString("title"));
                    site.setstatus(myTicket.getString("statusLabel"));
                    site.setDepartment(myTicket.getString("department"));
                    site.setCreatedate(myTicket.getString("createdDate"));
                    site.setAssignedto(myTicket.getString("assignedTo"));
                    newTicketList.add(site);

                }
                // The raw array is saved under the "myIssues" key only after every item has
                // parsed, and commit writes it synchronously before the list is swapped.
                Global.appPref.edit().putString("myIssues", "" + myIssues).commit();
                // ticketList is assigned before the new adapter is set, so the adapter's first
                // getCount already sees the new list.
                ticketList = newTicketList;
                fadapter = new com.velranex.trackd.TicketingModule.Closed_tickets.Ticketsadapter();
                lvtickets.setAdapter(fadapter);

            } catch (JSONException e) {
                e.printStackTrace();
                tverror.setText(getResources().getString(R.string.error));
                tverror.setVisibility(View.VISIBLE);
            }
        }
        else{
            tverror.setText(getResources().getString(R.string.no_ticket));
            tverror.setVisibility(View.VISIBLE);
        }
    }

    /*****
     * Closed Tickets Adapter
     ****/
    public class Ticketsadapter extends BaseAdapter {

        private LayoutInflater inflater;

        @Override
        public int getCount() {
            // Counts the activity's ticketList directly, so this adapter is only set after that
            // list has been filled.
            return ticketList.size();
        }

        @Override
        public Object getItem(int position) {
            return ticketList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so an id changes whenever the list order changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The inflater is fetched once, on the first row, and kept for later calls.
            if (inflater == null)
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled row is reused as it is, so every field below is set again on each call so
            // that no text from an earlier row is left behind.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.row_ticket_list, null);

            ImageView imgPrio = (ImageView) convertView.findViewById(R.id.ivPrio);
            TextView tvIsDepartment = (TextView) convertView.findViewById(R.id.tvIsdept);
            TextView tvIssuesTitle = (TextView) convertView.findViewById(R.id.tvIStitle);
            TextView tvIsstatus = (TextView) convertView.findViewById(R.id.tvIsstatus);
            TextView tvIssueDate = (TextView) convertView.findViewById(R.id.tvdate);

            tvIsDepartment.setTypeface(global.typefacenormal);
            tvIssuesTitle.setTypeface(global.typefacenormal);
            tvIsstatus.setTypeface(global.typefacenormal);
            tvIssueDate.setTypeface(global.typefacenormal);

            tvIsDepartment.setText(ticketList.get(position).getDepartment());
            tvIssuesTitle.setText(ticketList.get(position).getIssueName());
            tvIsstatus.setText(ticketList.get(position).getstatus());
            tvIssueDate.setText(ticketList.get(position).getAssignedto());

            // Every row gets the same closed-ticket icon and status colour, whatever the ticket's
            // own status label says.
            imgPrio.setImageDrawable(getResources().getDrawable(R.drawable.closed_issuessymbol));
            tvIsstatus.setTextColor(getResources().getColor(R.color.textColor));

            return convertView;
        }
    }
}
