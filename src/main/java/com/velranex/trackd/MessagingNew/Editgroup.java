/*
 * Runs the screen for editing a chat group: renaming it, listing its members and, for the creator,
 * removing members. onCreate reads the group name, id, member id array and creator flag from the
 * intent extras. Each onResume reloads the member ids from the local database, builds userlist of
 * Peoplemodel rows with readable site names, and binds them through ValueAdapter. Rename and
 * remove requests go to the server through AsyncRequestHandler; on status "1" the local database
 * is updated and updatechatsDB writes a system log entry. A row's delete button sets
 * selecteduserid and selectedposition before confirmDeleteUser leads to removeUserFromGroup.
 */
package com.velranex.trackd.MessagingNew;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.velranex.trackd.DataModels.Peoplemodel;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Editgroup extends AppCompatActivity {
    LinearLayout layaddparticipants;
    EditText etgroupname, etsearcheditgroup;
    TextView tvremove, tvchange;
    ImageView ivTick, ivcloseremovedialog;
    Global global;
    String groupname, groupid;
    boolean groupcreator;
    /**
     * Member user ids as a JSON array of strings. It is first parsed from the "groupusers" extra,
     * then replaced by the database copy in initData and again after each successful removal.
     */
    JSONArray userary;
    ListView lvpeople;
    ProgressBar loading_edit;
    /**
     * The list the adapter currently draws. The adapter constructor and the filter both reassign
     * it, so after filtering it can be a different list from userlist.
     */
    private ArrayList<Peoplemodel> mStringList;
    private TextWatcher mSearchTw;
    ValueAdapter valueAdapter;
    RelativeLayout burgerlayout, laygroupname;
    Dialog removedialog;
    /**
     * Full member list built by UserstoList, with the creator's own row appended when groupcreator
     * is true. The delete handlers index it by row position.
     */
    ArrayList<Peoplemodel> userlist;
    LinearLayout whitespace;
    /**
     * Set by a row's delete click and read by removeUserFromGroup and the removal success
     * callback.
     */
    String selecteduserid;
    /**
     * Row index of the user being removed, used to drop that row from userlist once the server
     * confirms.
     */
    int selectedposition;
    /**
     * Member ids without the selected user. It is built before the request but written to the
     * database only when the server returns status "1".
     */
    JSONArray newuserary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editgroup);
        layaddparticipants = (LinearLayout) findViewById(R.id.layaddparticipants);
        etgroupname = (EditText) findViewById(R.id.etgroupname);
        etsearcheditgroup = (EditText) findViewById(R.id.etsearcheditgroup);
        ivTick = (ImageView) findViewById(R.id.ivTick);
        // Requires the launching intent to carry extras; this value is the baseline the rename and
        // add-participant handlers compare the edit field against.
        groupname = getIntent().getExtras().getString("groupname");
        etgroupname.setText(getIntent().getExtras().getString("groupname"));
        lvpeople = (ListView) findViewById(R.id.lvusers_editgroup);
        loading_edit = (ProgressBar) findViewById(R.id.loading_edit);
        burgerlayout = (RelativeLayout) findViewById(R.id.burgerlayout);
        laygroupname = (RelativeLayout) findViewById(R.id.laygroupname);
        whitespace = (LinearLayout) findViewById(R.id.whitespace);
        global = new Global(Editgroup.this);
        try {
            // groupid is read inside the same try block, so if the "groupusers" text fails to
            // parse, both userary and groupid stay null.
            userary = new JSONArray(getIntent().getExtras().getString("groupusers"));
            groupid = getIntent().getExtras().getString("groupid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        groupcreator = getIntent().getExtras().getBoolean("groupcreator");
        TextView hint = (TextView) findViewById(R.id.hint);
        TextView hintgroupname = (TextView) findViewById(R.id.hintgroupname);
        // The creator gets the add-participants row and the editable name with its tick. Everyone
        // else sees the name only as a read-only label.
        if (groupcreator) {
            layaddparticipants.setVisibility(View.VISIBLE);
            hint.setVisibility(View.VISIBLE);
        } else {
            layaddparticipants.setVisibility(View.GONE);
            hintgroupname.setText(getIntent().getExtras().getString("groupname"));
            etgroupname.setVisibility(View.GONE);
            ivTick.setVisibility(View.GONE);
            hint.setVisibility(View.GONE);
            hintgroupname.setVisibility(View.VISIBLE);
            laygroupname.setVisibility(View.GONE);
        }
        layaddparticipants.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Editgroup.this, AddParticipants.class);
                intent.putExtra("groupid", groupid);
                // Sends an empty groupname when the field still holds the original text, otherwise
                // the edited text. Example: original "Team" with field "Team" sends ""; field
                // "Team A" sends "Team A".
                if (groupname.equals(etgroupname.getText().toString())) {
                    intent.putExtra("groupname", "");
                } else {
                    intent.putExtra("groupname", etgroupname.getText().toString());

                }
                // Concatenating with "" turns the JSONArray into its JSON text for the extra.
                intent.putExtra("userary", userary + "");
                startActivity(intent);
            }
        });
        burgerlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only the tick is attached to ClickListener in this class.
        ivTick.setOnClickListener(ClickListener);
    }

    /**
     * One handler shared by several views, dispatching on the clicked view's id.
     */
    View.OnClickListener ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivTick:
                    // The comparison is not trimmed, so original "Team" against field "Team "
                    // counts as a change and reaches editgroupapi, which then sends the trimmed
                    // "Team".
                    if (groupname.equals(etgroupname.getText().toString())) {
                        finish();
                    } else {
                        if (global.isNetworkAvailable()) {
                            // Opens the progress dialog; each outcome of editgroupapi, including
                            // its empty-name early return, closes it with dismissAlertDialog.
                            global.loadDialog(Editgroup.this, false);
                            global.changeDialog("Updating group name...Please wait");
                            editgroupapi();
                        } else {
                            if (removedialog != null) {
                                removedialog.dismiss();
                            }
                            Toast.makeText(Editgroup.this, "No network available", Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;
                case R.id.tvremove:
                    if (global.isNetworkAvailable()) {
                        global.loadDialog(Editgroup.this, false);
                        global.changeDialog("Removing User...Please wait");
                        removeUserFromGroup();
                    } else {
                        Toast.makeText(Editgroup.this, "No network available", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Copies every id from userary except selecteduserid into newuserary, so any duplicate entries
     * of that id are dropped too. selecteduserid must be set beforehand, which the row delete
     * click does. Only the single user id goes to the server; newuserary waits for the success
     * callback.
     */
    void removeUserFromGroup() {
        newuserary = new JSONArray();
        for (int i = 0; i < userary.length(); i++) {
            if (!selecteduserid.equals(userary.optString(i))) {
                newuserary.put(userary.optString(i));
            }
        }
        removegroupuserapi(selecteduserid);
    }

    int count = 0;

    void editgroupapi() {
        // A name of only spaces trims to empty and is rejected here. The progress dialog the
        // caller opened is closed before returning.
        if (etgroupname.getText().toString().trim().isEmpty()) {
            Toast.makeText(Editgroup.this, "Enter valid group name", Toast.LENGTH_SHORT).show();
            global.dismissAlertDialog();
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("apiKey", global.getApikey());
            params.put("siteId", global.getSiteId());
            params.put("groupId", groupid);
            // The trimmed name is sent, together with an empty users array.
            params.put("name", etgroupname.getText().toString().trim());
            params.put("users", new JSONArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncRequestHandler.getInstance().makeRequest(params, Global.formatLink(Global.Editgroup), Editgroup.this, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                String status = response.optString("status");
                if (status != null) {
                    // optString returns "" for a missing key, so the null check always passes.
                    // matches("1") only accepts the exact text "1". Any other status, including a
                    // missing one, is handled as a failure.
                    if (status.matches("1")) {
                        // Order matters: the log text on the next lines still needs the old
                        // groupname, and groupname is replaced only afterwards. Replacing it means
                        // a later tick with the same text just closes the screen instead of
                        // sending again.
                        Global.trakdDB.updateGroupname(groupid, etgroupname.getText().toString().trim());
                        global.dismissAlertDialog();
                        updatechatsDB("groupNameChanged", "Changed the group name from \"" + groupname + "\" to \"" + etgroupname.getText().toString().trim() + "\"");
                        groupname = etgroupname.getText().toString().trim();
                        Toast.makeText(Editgroup.this, "Group updated successfully", Toast.LENGTH_SHORT).show();
                    } else {
                        global.dismissAlertDialog();
                        Toast.makeText(Editgroup.this, "Could not update group name", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                global.dismissAlertDialog();
                // A 401 is reported to analytics under a "Logout" event. Any other failure only
                // closes the dialog and shows no message.
                if (statusCode == 401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials edit group api", "Edit group page");
                }
            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String response, Throwable throwable) {
                global.dismissAlertDialog();
                if (statusCode == 401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials edit group api", "Edit group page");
                }
            }
        });
    }

    void removegroupuserapi(String userid) {
        JSONObject params = new JSONObject();
        try {
            params.put("apiKey", global.getApikey());
            params.put("siteId", global.getSiteId());
            params.put("groupId", groupid);
            params.put("userId", userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncRequestHandler.getInstance().makeRequest(params, Global.formatLink(Global.Removeusergroup), Editgroup.this, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                try {
                    // Any exception while closing the dialog is swallowed so the status handling
                    // below still runs.
                    global.dismissAlertDialog();
                } catch (Exception e) {

                }
                String status = response.optString("status");
                if (status != null) {
                    // "1" means removed and "0" shows a failure toast. Any other status shows
                    // nothing, since the dialog is already closed.
                    if (status.matches("1")) {
                        // The stored member list is replaced with newuserary's JSON text before it
                        // is read back on the lines below.
                        Global.trakdDB.updateGroupUser(groupid, newuserary + "");
                        Toast.makeText(Editgroup.this, "User removed successfully", Toast.LENGTH_SHORT).show();
                        // Log text is the removed user's name from the user map followed by "  has
                        // left the chat.", stored as a group system log.
                        updatechatsDB("userRemoved", Global.getUsernameFromUsermap(selecteduserid) + "  has left the chat.");
                        try {
                            // userary is reloaded from the database so the next removal filters
                            // the stored list, and the row at selectedposition is dropped from
                            // userlist.
                            userary = new JSONArray(Global.trakdDB.getGroupUsers(groupid));
                            userlist.remove(selectedposition);
                            // A new adapter is created instead of calling notify, because its
                            // constructor points mStringList and the filter source at the updated
                            // userlist.
                            valueAdapter = new ValueAdapter(userlist, Editgroup.this);
                            lvpeople.setAdapter(valueAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (status.matches("0")) {
                        Toast.makeText(Editgroup.this, "Could not remove user", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                try {
                    global.dismissAlertDialog();
                } catch (Exception e) {

                }
                // As with the rename call, only a 401 is reported to analytics; other failures
                // just close the dialog.
                if (statusCode == 401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials remove user api", "Edit group page");
                }
            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String response, Throwable throwable) {
                try {
                    global.dismissAlertDialog();
                } catch (Exception e) {

                }
                if (statusCode == 401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials remove user api", "Edit group page");
                }
            }
        });
    }

    /**
     * Records a group system message in two places: as the group's latest entry through
     * updateGroupLatestTime, and as a chat row through insertchat. The second parameter carries
     * the log text, whether that is a rename or a removal message.
     */
    void updatechatsDB(String logType, String newgroupname) {
        JSONObject rootobj = new JSONObject();
        JSONObject object = new JSONObject();
        try {
            object.put("type", "text");
            object.put("values", newgroupname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray responseary = new JSONArray();
        responseary.put(object);
        try {
            // receiverId is empty because the entry belongs to the group, not to one recipient.
            // The message sits in a one-element response array.
            rootobj.put("receiverId", "");
            rootobj.put("userId", Global.loginPref.getString("userid", ""));
            rootobj.put("response", responseary);
            rootobj.put("logType", logType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The group's latest time is the current time in milliseconds, stored as text together
        // with the message JSON.
        Global.trakdDB.updateGroupLatestTime(groupid, Global.getCurrTimeinMillisecs() + "", rootobj + "");
        JSONObject responseobj = new JSONObject();
        try {
            responseobj.put("values", newgroupname);
            responseobj.put("type", "text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // One timestamp string feeds time, commentTime, timeinms and synctime, so all four
        // describe the same moment in their own formats.
        String sCurrTimeFormat2 = Global.getCurrTimeFormat(Global.svtimeFormat2);
        HashMap chathash = new HashMap();
        chathash.put("uid", "");
        chathash.put("response", new JSONArray().put(responseobj) + "");
        chathash.put("receiverid", "");
        chathash.put("senderuserid", Global.loginPref.getString("userid", ""));
        // Stored as a "systemlogs" row with empty uid and receiver, flagged as a group entry for
        // groupid.
        chathash.put("TYPE", "systemlogs");
        chathash.put("time", sCurrTimeFormat2);
        chathash.put("status", "online");
        chathash.put("commentTime", Global.convertTimeFormat(sCurrTimeFormat2, Global.svtimeFormat2, Global.mobtimeFormat2));
        // The millisecond value is parsed back from the formatted string rather than read from the
        // clock again.
        chathash.put("timeinms", getSchCreatedDateformat2(sCurrTimeFormat2) + "");
        chathash.put("responsePrivate", "");
        chathash.put("deleteSync", "");
        chathash.put("deletedTime", "");
        chathash.put("isDeleted", "false");
        chathash.put("isgroup", "true");
        chathash.put("groupid", groupid);
        chathash.put("synctime", Global.convertTimeFormat(sCurrTimeFormat2, Global.svtimeFormat2, Global.mobtimeFormat5));
        chathash.put("logType", logType);
        Global.trakdDB.insertchat(chathash);
    }

    // time format 2
    public long getSchCreatedDateformat2(String sCreatedAt) {
        // Parses with the server format in the device's default time zone. If parsing fails, sdate
        // stays null and the return line throws NullPointerException.
        SimpleDateFormat sdfInput = new SimpleDateFormat(Global.svtimeFormat2);
        sdfInput.setTimeZone(TimeZone.getDefault());
        Date sdate = null;
        try {
            sdate = sdfInput.parse(sCreatedAt);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return sdate.getTime();
    }


    void initData() {
        try {
            // If the stored text fails to parse, userary keeps its previous value and the rows are
            // built from that.
            userary = new JSONArray(Global.trakdDB.getGroupUsers(groupid));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // getAllUserSites turns the id array into Peoplemodel rows, which UserstoList then fills
        // with site names.
        UserstoList(Global.trakdDB.getAllUserSites(userary));

        mSearchTw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    void UserstoList(ArrayList<Peoplemodel> lsit) {
        // The size is only an initial capacity; the list starts empty and is filled by addAll
        // below.
        userlist = new ArrayList<>(lsit.size());
        for (int i = 0; i < lsit.size(); i++) {
            // Each model's comma-separated site ids are turned into display names in place on the
            // source list before it is copied.
            String[] strary = lsit.get(i).getSiteids().split(",");
            lsit.get(i).setSitenames(returnSItenames(strary));
        }
        userlist.addAll(lsit);
        if (groupcreator) {
            // The creator's own row is fetched by the logged-in user id and appended last. Its
            // delete button stays hidden in getView.
            Peoplemodel peoplemodel = Global.trakdDB.getUserSites(Global.loginPref.getString("userid", ""));
            peoplemodel.setSitenames(returnSItenames(peoplemodel.getSiteids().split(",")));
            userlist.add(peoplemodel);
        }
    }

    /**
     * Looks up each site id in Global.sitesmap and joins the results with " , ". Example: ids
     * ["3","7"] give the name for "3", then " , ", then the name for "7".
     */
    String returnSItenames(String[] strary) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strary.length; i++) {
            // Only the last element is appended without the separator, so the result has no
            // trailing " , ".
            if ((i + 1) == strary.length) {
                sb.append(Global.sitesmap.get(strary[i]));
            } else {
                sb.append(Global.sitesmap.get(strary[i]) + " , ");
            }
        }
        return sb.toString();
    }

    @Override
    protected void onResume() {
        // Running this on every resume reloads the members from the database, for example after
        // returning from AddParticipants.
        initData();
        valueAdapter = new ValueAdapter(userlist, Editgroup.this);
        lvpeople.setAdapter(valueAdapter);
        etsearcheditgroup.addTextChangedListener(mSearchTw);
        super.onResume();
    }

    /**
     * Adapter over mStringList, the outer field, with mStringFilterList kept as the unfiltered
     * source for searching. Each row shows the name, site names and a colored icon. For the
     * creator, each row other than their own also gets a delete button.
     */
    public class ValueAdapter extends BaseAdapter implements Filterable {

        private LayoutInflater mInflater;
        private ValueFilter valueFilter;
        private ArrayList<Peoplemodel> mStringFilterList;
        Dialog dialog;

        public ValueAdapter(ArrayList<Peoplemodel> mStringListnew, Context context) {
            // Both fields refer to the list passed in, normally userlist itself. Until the filter
            // publishes a narrowed list, refreshEvents' clear and addAll change userlist as well.
            mStringList = mStringListnew;
            mStringFilterList = mStringListnew;
            mInflater = LayoutInflater.from(context);
            // Only creates the filter up front; nothing is filtered here.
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
            // The row position serves as the id, so ids are not stable across changes to the list.
            return position;
        }

        public void refreshEvents(ArrayList<Peoplemodel> events) {
            mStringList.clear();
            mStringList.addAll(events);
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            View view;
            // View-holder reuse: a row layout is inflated only when there is no recycled view, and
            // its child views are cached in the tag.
            if (convertView == null) {
                holder = new Holder();
                view = mInflater.inflate(R.layout.row_startchat, null);
                holder.tvusername = (TextView) view.findViewById(R.id.tvone);
                holder.tvsites = (TextView) view.findViewById(R.id.tvtwo);
                holder.relativeLayoutInfo = (RelativeLayout) view.findViewById(R.id.userinfo);
                holder.ivPrio = (ImageView) view.findViewById(R.id.ivPrio);
                holder.ivchecked = (ImageView) view.findViewById(R.id.ivchecked);
                holder.rl_deleteUser = (RelativeLayout) view.findViewById(R.id.rl_deleteUser);
                view.setTag(holder);

            } else {
                holder = (Holder) convertView.getTag();
                view = convertView;
            }
            holder.tvusername.setText(mStringList.get(position).getName());
            holder.tvsites.setText(mStringList.get(position).getSitenames());
            holder.tvusername.setTypeface(global.typefacenormal);

            // The icon color comes from position modulo 4. Example: position 5 gives 1, so blue.
            // Colors follow row positions, so they shift after a removal.
            int Id = position % 4;
            if (Id == 0) {
                holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_orange));
            } else if (Id == 1) {
                holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_blue));
            } else if (Id == 2) {
                holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_pink));
            } else if (Id == 3) {
                holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_purble));
            }
            holder.relativeLayoutInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a dialog that lists this row's site names, titled with the user's
                    // name.
                    LoadDeptfilter(mStringList.get(position).getSitenames(), mStringList.get(position).getName());
                }
            });
            // Reset to hidden on every bind because a recycled row may still show the button from
            // a previous user.
            holder.rl_deleteUser.setVisibility(View.GONE);
            if (groupcreator) {
                // Visibility is decided from userlist at this position, the same list the delete
                // click reads below.
                if (!userlist.get(position).getUserid().equals(Global.loginPref.getString("userid", ""))) {
                    holder.rl_deleteUser.setVisibility(View.VISIBLE);
                }
            }
            holder.rl_deleteUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selecteduserid = userlist.get(position).getUserid();
                    // A second guard for the creator's own row, on top of the button being hidden
                    // for it.
                    if (selecteduserid.equals(Global.loginPref.getString("userid", ""))) {
                        Toast.makeText(Editgroup.this, "You are the group creator", Toast.LENGTH_SHORT).show();
                    } else {
                        // Stored for the success callback, which removes this index from userlist.
                        selectedposition = position;
                        confirmDeleteUser();
                    }
                }
            });
            return view;
        }

        @Override
        public Filter getFilter() {
            // Created once and reused for every later call.
            if (valueFilter == null) {
                valueFilter = new ValueFilter();
            }

            return valueFilter;
        }


        private class Holder {
            TextView tvusername, tvsites;
            RelativeLayout relativeLayoutInfo;
            ImageView ivPrio, ivchecked;
            RelativeLayout rl_deleteUser;
        }

        //Filter inner class
        private class ValueFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // Case-insensitive substring match on the name. Example: "an" matches both
                // "Daniel" and "ANNA". A null or empty constraint returns the whole source list.
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<Peoplemodel> filterList = new ArrayList<>();
                    for (int i = 0; i < mStringFilterList.size(); i++) {
                        if ((mStringFilterList.get(i).getName().toString().toLowerCase()).contains(constraint.toString()
                                .toLowerCase())) {
                            filterList.add(mStringFilterList.get(i));
                        }
                    }
                    filterResults.count = filterList.size();
                    filterResults.values = filterList;
                } else {
                    filterResults.count = mStringFilterList.size();
                    filterResults.values = mStringFilterList;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Reassigns the outer mStringList, which getCount and getView read, so the redraw
                // shows the filtered rows.
                mStringList = (ArrayList<Peoplemodel>) results.values;
                ValueAdapter.this.notifyDataSetChanged();
            }
        }

        void LoadDeptfilter(String sites, String username) {
            dialog = new Dialog(Editgroup.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.newdialog);
            LinearLayout parenttags = (LinearLayout) dialog
                    .findViewById(R.id.parent);
            TextView textHeader = (TextView) dialog.findViewById(R.id.tvheader);
            textHeader.setText(String.format("%1$s", Global.globalization("sites")).toUpperCase());
            TextView btnsubmit = (TextView) dialog.findViewById(R.id.btnsubmit);
            TextView tvsites = (TextView) dialog.findViewById(R.id.tvsites);
            btnsubmit.setTypeface(global.typefacebold);
            btnsubmit.setText(Global.globalization(getResources().getString(R.string.close)).toUpperCase());
            // Site names are joined with " , ", so the pieces keep spaces. Example: "A , B" splits
            // into "A " and " B", which are trimmed to "A" and "B" below.
            String[] str = sites.split(",");
            // Replaces the header text set above, so the dialog's header shows the user's name.
            textHeader.setText(username);
            tvsites.setTypeface(global.typefacebold);
            textHeader.setTypeface(global.typefacenormal);
            for (int k = 0; k < str.length; k++) {
                try {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.row_textview, null);
                    TextView textview = (TextView) layout.findViewById(R.id.tvname);
                    textview.setTypeface(global.typefacenormal);
                    textview.setText(str[k].trim());
                    parenttags.addView(layout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            btnsubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter's dialog field holds the most recently opened dialog, which this
                    // button closes.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    public void confirmDeleteUser() {
        try {
            // Replaces the activity's Global instance. The progress dialog opened on confirm, and
            // the dismissAlertDialog calls in the removal callbacks, then go through this new
            // instance.
            global = new Global(this);
            global.dismissAlertDialog();
            AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
            alertbuilder.setTitle("Group");
            alertbuilder.setMessage(getResources().getString(R.string.confirm_user_delete));
            alertbuilder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Network is checked only once the user confirms. Without it, a toast is shown
                    // and nothing is sent.
                    if (global.isNetworkAvailable()) {
                        global.loadDialog(Editgroup.this, false);
                        global.changeDialog("Removing User...Please wait");
                        removeUserFromGroup();
                    } else {
                        Toast.makeText(Editgroup.this, "No network available", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            alertbuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            AlertDialog alertDialog = alertbuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
