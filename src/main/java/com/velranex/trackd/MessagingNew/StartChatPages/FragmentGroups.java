/*
 * Shows the user's chat groups in a list that is filled from the local database and refreshed from
 * the server. On creation, prepareMsgData reads the stored groups through initData. If none are
 * stored, it asks the server through getChatGroups. A successful response replaces the stored
 * groups on a background thread in savegroupchats, and mUpdateResults then reloads the list on the
 * handler's thread. ValueAdapter draws each row, filters rows by group name as the shared search
 * field changes, and opens a dialog listing the group's creator and members. mStringList is shared
 * by the adapter, its filter and the row click handler, so a tapped position is looked up in the
 * list as currently filtered.
 */
package com.velranex.trackd.MessagingNew.StartChatPages;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velranex.trackd.DataModels.Groupmodel;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.MessagingNew.ChatsConversationPage;
import com.velranex.trackd.MessagingNew.NewGroup;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentGroups extends Fragment {

    ListView lvchats;
    SwipeRefreshLayout swipe_refresh_layout;
    Global global;
    TextView tverror;
    ProgressBar loading_spinner;
    ImageView fabcreatenewgroup;



    private ValueAdapter valueAdapter;
    private TextWatcher mSearchTw;

    /**
     * Groups as last read from the local database. initData replaces it with a new list on each
     * reload, and each ValueAdapter keeps it as its unfiltered source.
     */
    private List<Groupmodel> chatlist = new ArrayList<>();
    /**
     * The list the adapter currently shows, either chatlist or a filtered subset of it. The
     * ValueAdapter constructor and each filter result set it, and the row click handler reads it,
     * so positions match the visible rows.
     */
    private List<Groupmodel> mStringList;
    /**
     * Built together with the fragment, so it posts to the thread the fragment was created on.
     * savegroupchats uses it to bring the reload back from its worker thread.
     */
    final Handler mHandler = new Handler();
    /**
     * This reloads the list from the local database and stops the spinner. Every server response
     * that ends a request leads here; once the page is left there is nothing to reload.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            if (getActivity() == null) return;
            initData();
            swipe_refresh_layout.setRefreshing(false);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_fragment_group, container, false);
        lvchats = (ListView) rootView.findViewById(R.id.lvchats);
        swipe_refresh_layout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        loading_spinner = (ProgressBar) rootView.findViewById(R.id.loading_spinner);
        tverror = (TextView) rootView.findViewById(R.id.error);
        global = new Global(getActivity());
        // Must run before the watcher is registered below, because initData is what creates
        // mSearchTw.
        prepareMsgData();
        try {
            // initData has already set an adapter. This builds another one over the same chatlist,
            // which also resets mStringList to that list.
            valueAdapter = new ValueAdapter(chatlist, getActivity());
            lvchats.setAdapter(valueAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the watcher from the first initData call is added here. It reads the valueAdapter
        // field at each keystroke, so it keeps filtering whichever adapter the latest reload
        // installed.
        global.etfilter.addTextChangedListener(mSearchTw);
        fabcreatenewgroup = (ImageView) rootView.findViewById(R.id.fabcreatenewgroup);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list stays hidden behind a loading message until mUpdateResults reloads it
                // or a failure other than 401 shows it again.
                lvchats.setVisibility(View.GONE);
                getChatGroups();
                // Errors while building the loading text are ignored; the request has already been
                // sent by then.
                try {

                    tverror.setVisibility(View.VISIBLE);
                    tverror.setTypeface(global.typefacenormal);
                    tverror.setText(String.format(getResources().getString(R.string.loadingtasks), global.globalization("groups")) + "...");
                } catch (Exception e) {

                }

            }
        });

        fabcreatenewgroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent j = new Intent(getActivity(), NewGroup.class);
                startActivity(j);
            }
        });
        lvchats.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows whose isgroup is the string "false" are one-to-one chats and open by
                // receiver id. Any other value, including "true", is handled as a group.
                if (mStringList.get(position).getIsgroup().equals("false")) {
                    Intent intent = new Intent(getActivity(), ChatsConversationPage.class);
                    intent.putExtra("receiverId", mStringList.get(position).getReceiverid());
                    intent.putExtra("name", mStringList.get(position).getGroupname());
                    intent.putExtra("isgroup", "false");
                    intent.putExtra("currentuserid", global.loginPref.getString("userid", ""));
                    intent.putExtra("groupname", mStringList.get(position).getGroupname());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), ChatsConversationPage.class);

                    // A group with a uid is looked up in the local database. If it is not marked
                    // as synced, the tap is refused with a toast; otherwise its group id comes
                    // from the database instead of the row. Rows without a uid use the group id
                    // they carry.
                    if (mStringList.get(position).getUid() != null && !mStringList.get(position).getUid().isEmpty()) {

                        if (!Global.trakdDB.checkGroupSynced(mStringList.get(position).getUid())) {
                            Toast.makeText(getActivity(), "Group is not synced, Please refresh", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        intent.putExtra("groupid", Global.trakdDB.getGroupid(mStringList.get(position).getUid()));
                    } else

                        intent.putExtra("groupid", mStringList.get(position).getGroupid());


                    intent.putExtra("name", mStringList.get(position).getGroupname());
                    intent.putExtra("isgroup", "true");

                    intent.putExtra("groupcreator", mStringList.get(position).getCreatedby());
                    intent.putExtra("currentuserid", global.loginPref.getString("userid", ""));
                    intent.putExtra("groupname", mStringList.get(position).getGroupname());

                    // The member list passed on includes the creator: a usersarray of ["a","b"]
                    // created by "c" is sent as the string ["a","b","c"]. If usersarray is not
                    // valid JSON, the extra is left out but the page still opens.
                    try {
                        JSONArray jsonarray = new JSONArray(mStringList.get(position).getUsersarray());
                        jsonarray = jsonarray.put(mStringList.get(position).getCreatedby());
                        intent.putExtra("userary",  "" + jsonarray);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                }
            }

        });


        return rootView;
    }


    /**
     * Shows stored groups at once and contacts the server only when the stored list is null or
     * empty, with the refresh spinner on while it waits.
     */
    void prepareMsgData() {
        initData();
        if (chatlist == null || chatlist.size() == 0) {
            swipe_refresh_layout.setRefreshing(true);
            getChatGroups();
        }

    }




    /**
     * Rebuilds everything that depends on the stored groups. It reads them, shows either the list
     * or the no-messages text, and installs a fresh adapter and a fresh search watcher. If the
     * database read throws, the empty list made first is kept, so the page shows the empty message
     * and prepareMsgData goes to the server.
     */
    void initData() {
        chatlist = new ArrayList<>();
        String currentuserid = global.loginPref.getString("userid", "");

        try {
            chatlist = Global.trakdDB.getgroups();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // View errors here are ignored, such as getResources throwing while the fragment is not
        // attached.
        try {
            if (chatlist.size() == 0) {
                lvchats.setVisibility(View.GONE);
                loading_spinner.setVisibility(View.GONE);
                tverror.setVisibility(View.VISIBLE);
                tverror.setText(String.format(getResources().getString(R.string.nomessagestodisplay),
                        global.globalization("groups")));
            } else {
                loading_spinner.setVisibility(View.GONE);
                lvchats.setVisibility(View.VISIBLE);
                tverror.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }

        valueAdapter = new ValueAdapter(chatlist, getActivity());
        lvchats.setAdapter(valueAdapter);
        // A new watcher is made on every reload. Only one is ever registered, so the field it
        // reads must be valueAdapter, not a captured adapter.
        mSearchTw = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button follows the length of the whole field, so it hides only when
                // the field is empty.
                if (s.length() > 0) {
                    StartChat.clearsearch.setVisibility(View.VISIBLE);
                } else {
                    StartChat.clearsearch.setVisibility(View.GONE);
                }
                // Each change filters by the full field text, not just the edited part, through
                // the adapter current at that moment.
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

    /**
     * Draws rows from the outer mStringList rather than from a list of its own. It keeps the full
     * list in mStringFilterList so that every search starts from all groups.
     */
    public class ValueAdapter extends BaseAdapter implements Filterable {
        private LayoutInflater mInflater;
        /**
         * Unfiltered list this adapter was built with; each filtering pass reads from it.
         */
        private List<Groupmodel> mStringFilterList;
        private ValueFilter valueFilter;
        /**
         * Holds the latest member dialog so its close button can dismiss it.
         */
        Dialog dialog;

        public ValueAdapter(List<Groupmodel> mStringListnew, Context context) {
            mStringList = mStringListnew;
            mStringFilterList = mStringListnew;
            mInflater = LayoutInflater.from(context);
            // Creates the filter up front; getFilter builds it at most once per adapter.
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
        public View getView(final int position, View rowView, ViewGroup parent) {
            Holder holder;


            // Recycled rows reuse the views found the first time, kept in the holder stored as
            // their tag.
            if (rowView == null) {
                holder = new Holder();
                rowView = mInflater.inflate(R.layout.row_startchat, null);
                holder.tvgroupname = (TextView) rowView.findViewById(R.id.tvone);


                holder.tvlastmessage = (TextView) rowView.findViewById(R.id.tvtwo);

                holder.tvtime = (TextView) rowView.findViewById(R.id.tvthree);
                holder.relativeLayoutInfo = (RelativeLayout) rowView.findViewById(R.id.userinfo);
                holder.ivPrio = (ImageView) rowView.findViewById(R.id.ivPrio);

                rowView.setTag(holder);
            } else
                holder = (Holder) rowView.getTag();

            // The subtitle names the creator, not the last message. The current user's own groups
            // read as created by you; other groups show the usersmap name for the creator id.
            if (global.loginPref.getString("userid", "").equals(mStringList.get(position).getCreatedby())) {
                holder.tvlastmessage.setText(getResources().getString(R.string.created_by_you));
            } else
                holder.tvlastmessage.setText("Created by " + global.usersmap.get(mStringList.get(position).getCreatedby()));


            holder.tvgroupname.setText(mStringList.get(position).getGroupname());
            holder.tvtime.setText(gettime(mStringList.get(position).getCreatedon()));

            holder.tvgroupname.setTypeface(global.typefacenormal);
            holder.tvlastmessage.setTypeface(global.typefacenormal);
            holder.tvtime.setTypeface(global.typeface);

            // Icons cycle through four colours by position, with separate group and person icons.
            // Position 5 gives 5 % 4 = 1, which is the blue group icon or the orange person icon.
            // Positions count within the filtered list, so a row's colour can change while
            // searching.
            int num = position % 4;

            if (num == 0) {
                if (mStringList.get(position).getIsgroup().equals("true"))
                    holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.group_orange));
                else
                    holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_pink));
            } else if (num == 1) {
                if (mStringList.get(position).getIsgroup().equals("true"))
                    holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.group_blue));
                else
                    holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_orange));
            } else if (num == 2) {
                if (mStringList.get(position).getIsgroup().equals("true"))
                    holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.group_green));
                else
                    holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_blue));
            } else if (num == 3) {
                if (mStringList.get(position).getIsgroup().equals("true"))
                    holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.group_purple));
                else
                    holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_purble));

            }


            // Tapping the info area opens the member dialog. It passes the member names joined
            // into one string, the group name and the creator id.
            holder.relativeLayoutInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {


                        LoadDeptfilter(returnUsernamesnames(new JSONArray(mStringList.get(position).getUsersarray())), mStringList.get(position).getGroupname(), mStringList.get(position).getCreatedby());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return rowView;
        }

        private class Holder {
            TextView tvgroupname;

            TextView tvlastmessage;
            TextView tvtime;
            ImageView ivPrio;
            RelativeLayout relativeLayoutInfo;
        }

        /**
         * Joins member ids into display names separated by " , ", with no separator after the last
         * one. An id whose name is the string "null" shows as No name. For ids with names Ann and
         * Bo, the result is "Ann , Bo". An entry that throws is left out of the result.
         */
        String returnUsernamesnames(JSONArray strary) {
            StringBuilder strButilder = new StringBuilder();
            for (int i = 0; i < strary.length(); i++) {
                try {
                    if (i + 1 == strary.length()) {
                        if (Global.getUsernameFromUsermap(strary.optString(i)).equals(null)
                                || Global.getUsernameFromUsermap(strary.optString(i)).equals("null"))
                            strButilder.append("No name");
                        else
                            strButilder.append(Global.getUsernameFromUsermap(strary.optString(i)));
                    } else {
                        if (Global.getUsernameFromUsermap(strary.optString(i)).equals(null)
                                || Global.getUsernameFromUsermap(strary.optString(i)).equals("null"))
                            strButilder.append("No name" + " , ");
                        else
                            strButilder.append(Global.getUsernameFromUsermap(strary.optString(i)) + " , ");
                    }
                } catch (Exception e) {

                }
            }
            return strButilder.toString();
        }

        /**
         * Builds and shows a dialog with the creator first, marked as creator, then one row per
         * member name; isAdmin carries the creator's user id. The names are recovered by splitting
         * on commas and trimming, which undoes the " , " joins of returnUsernamesnames. A name
         * that itself contains a comma therefore shows as two rows.
         */
        void LoadDeptfilter(String sites, String gname, String isAdmin) {


            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.newdialog);
            LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.parent);

            TextView tvheader = (TextView) dialog.findViewById(R.id.tvheader);
            // This header text is replaced by the group name a few steps below.
            tvheader.setText(String.format("%1$s", global.globalization("sites")).toUpperCase());
            TextView btnclose = (TextView) dialog.findViewById(R.id.btnsubmit);
            TextView tvsites = (TextView) dialog.findViewById(R.id.tvsites);


            tvsites.setVisibility(View.GONE);
            btnclose.setTypeface(global.typefacenormal);
            btnclose.setText(global.globalization(getResources().getString(R.string.close)).toUpperCase());


            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            LinearLayout addLayout = (LinearLayout) inflater.inflate(R.layout.row_textview, null);
            TextView createdster = (TextView) addLayout.findViewById(R.id.tvname);
            createdster.setTypeface(global.typefacenormal);
            createdster.setText(global.usersmap.get(isAdmin)+" - Creator");
            ll.addView(addLayout);
            // "Ann , Bo" splits into "Ann " and " Bo", and the trim in the loop removes the
            // spaces.
            String[] lines = sites.split(",");


            tvheader.setText(gname);

            tvsites.setTypeface(global.typefacebold);
            tvheader.setTypeface(global.typefacenormal);

            for (int i = 0; i < lines.length; i++) {

                try {
                    addLayout = (LinearLayout) inflater.inflate(R.layout.row_textview, null);
                    TextView siteName = (TextView) addLayout.findViewById(R.id.tvname);


                    siteName.setTypeface(global.typefacenormal);
                    siteName.setText(lines[i].trim());


                    ll.addView(addLayout);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            btnclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        }


        /**
         * Formats a creation time for the row. The string is parsed with server format 1, or with
         * format 2 if that fails. The result is compared with the current time, both rendered in
         * mobtimeFormat5. When the two renderings match, the time is shown with mobtimeFormat2;
         * otherwise it is shown with mobtimeFormat12.
         */
        String gettime(String timestr) {
            Log.i("msgstimigs", timestr);
            String convertedDate = "";

            final SimpleDateFormat sdf2 = new SimpleDateFormat(Global.svtimeFormat2);

            final SimpleDateFormat sdf1 = new SimpleDateFormat(Global.svtimeFormat1);

            String currenttime = global.getCurrTimeFormat(global.mobtimeFormat5);
            SimpleDateFormat sdf6 = new SimpleDateFormat(global.mobtimeFormat5);
            String currentdate = null;


            Date d = null;

            // The second server format is only tried when the first one fails to parse
            try {
                d = sdf1.parse(timestr);
                currentdate = sdf6.format(d);

            } catch (ParseException e1) {
                try {
                    d = sdf2.parse(timestr);
                    currentdate = sdf6.format(d);
                } catch (ParseException e) {

                }
            }

            if (currentdate.equals(currenttime)) {
                // sdf2 is a new local on each call, so changing its pattern affects no other row.
                sdf2.applyPattern(global.mobtimeFormat2);
                convertedDate = sdf2.format(d);
            } else {
                sdf2.applyPattern(global.mobtimeFormat12);
                convertedDate = sdf2.format(d);
            }
            return convertedDate;
        }

        @Override
        public Filter getFilter() {
            // Created lazily and cached, so repeated calls return the same filter.
            if (valueFilter == null) {
                valueFilter = new ValueFilter();
            }
            return valueFilter;
        }

        private class ValueFilter extends Filter {
            //Invoked in a worker thread to filter the data according to the constraint.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A non-empty query keeps groups whose name contains it, ignoring case, so "ops"
                // matches "DevOps Team". An empty or null query brings back the full list.
                if (constraint != null && constraint.length() > 0) {
                    List<Groupmodel> filterList = new ArrayList<>();
                    for (int i = 0; i < mStringFilterList.size(); i++) {
                        if ((mStringFilterList.get(i).getGroupname().toString().toLowerCase()).contains(constraint.toString().toLowerCase()))
                            filterList.add(mStringFilterList.get(i));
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
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replacing the shared list also changes what the row click handler reads, which
                // keeps tapped positions in step with the shown rows.
                mStringList = (ArrayList<Groupmodel>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Stores the server's groups on a new thread so the database write runs off the handler's
     * thread. It then posts mUpdateResults through mHandler so the reload and the view changes run
     * back on that thread. An empty array skips the insert but still reloads.
     */
    void savegroupchats(final JSONArray grouparray) {


        new Thread(new Runnable() {
            public void run() {

                if (grouparray.length() > 0) {
                    Global.trakdDB.insertAllGroup(grouparray, global.loginPref.getString("userid", ""));
                }


                mHandler.post(mUpdateResults);
            }
        }).start();

    }

    /**
     * Asks the server for the group list, sending only the API key. Each response except a 401
     * clears the refresh spinner, either directly or through mUpdateResults.
     */
    void getChatGroups() {
        final JSONObject params = new JSONObject();


        try {

            params.put("apiKey", global.getApikey());

            Log.i("ChatGroupsparams", "" + params);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncRequestHandler.getInstance().makeRequest(params, Global.formatLink(Global.groupchatlist),
                getActivity(), new RequestListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {

                        // optString gives an empty string for a missing status, so such a response
                        // takes the non-success branch and only reloads local data.
                        String message = response.optString("status");
                        if (message != null) {
                            // matches needs the whole status to be 1, so "10" or " 1" is not
                            // treated as success.
                            if (message.matches("1")) {
                                // With status 1, a non-empty list replaces the stored groups: old
                                // rows are deleted and the new ones saved. An empty list only
                                // deletes, and a missing list leaves storage untouched; in both of
                                // those cases the page then reloads from the database.
                                if (response.optJSONArray("list") != null && response.optJSONArray("list").length() > 0) {
                                    Global.trakdDB.DeleteGroups();
                                    savegroupchats(response.optJSONArray("list"));
                                } else {
                                    if (response.optJSONArray("list") != null && response.optJSONArray("list").length() == 0) {

                                        Global.trakdDB.DeleteGroups();
                                    }
                                    swipe_refresh_layout.setRefreshing(false);
                                    mHandler.post(mUpdateResults);
                                }

                            } else {
                                swipe_refresh_layout.setRefreshing(false);
                                mHandler.post(mUpdateResults);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                        // A 401 logs a logout event and calls deleteAllRecords, and the list is
                        // not shown again here. Other failures stop the spinner and show the list
                        // again without reloading it.
                        if (statusCode == 401) {
                            global.addAnalytics("Logout", getActivity(), "401 Unauthorized Credentials getchatgroups",
                                    "Fragments group page");
                            global.deleteAllRecords(getActivity());

                        } else {
                            swipe_refresh_layout.setRefreshing(false);
                            lvchats.setVisibility(View.VISIBLE);

                        }

                    }

                    @Override
                    public void onFailureThrowable(int statusCode, Header[] headers, String response, Throwable throwable) {

                        // Same handling as onFailure, for failures that arrive with a raw string
                        // and an exception instead of JSON.
                        if (statusCode == 401) {
                            global.addAnalytics("Logout", getActivity(),
                                    "401 Unauthorized Credentials getchatgroups", "Fragments group page");
                            global.deleteAllRecords(getActivity());
                        } else {
                            swipe_refresh_layout.setRefreshing(false);
                            lvchats.setVisibility(View.VISIBLE);

                        }


                    }

                });

    }
}
