/*
 * Shows the user's direct chats and chat groups from the local TrakdDB cache, refreshes them from
 * the server, and lets the user filter the list, open a conversation, start a new chat or view a
 * group's members. When the view is created, prepareMsgData chooses between showing the cache and
 * fetching. getChatGroups posts the API key; after a response it replaces, clears or keeps the
 * cache, and mUpdateResults then runs initData on the Handler's thread to reload rows from the
 * database. initData builds a ValueAdapter and re-registers a text watcher on the shared
 * Global.etfiltermessagetab field, and that watcher drives the adapter's name filter. The adapter
 * writes the rows it currently shows into the fragment's mStringList, so the row click handler
 * reads the same filtered rows the user sees.
 */
package com.velranex.trackd.MessagingNew.MainMessagespages;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.velranex.trackd.MessagingNew.StartChatPages.StartChat;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.TrakdDB;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the chat list, the empty-state and start-chat texts, the pull-to-refresh layout
 * and the new-chat button. All view fields are bound in onCreateView and used by the later
 * callbacks.
 */
public class FragmentChats extends Fragment {

    Global global;
    /**
     * Rows last loaded by initData from TrakdDB. If that load throws, this stays an empty list,
     * which shows the empty-state text.
     */
    private List<Groupmodel> chatlist;
    ListView lvchats;
    ImageView newchat;
    TextView tverror;
    TextView tvstartchat;
    private ValueAdapter valueAdapter;
    SwipeRefreshLayout swipe_refresh_layout;
    /**
     * List the adapter currently shows. The ValueAdapter constructor, refreshEvents and
     * publishResults write it, and the item click handler indexes it by the clicked position, so
     * taps resolve against the filtered rows.
     */
    private List<Groupmodel> mStringList;
    ProgressBar loading_spinner;
    /**
     * Made with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment. savegroupchats uses it to run mUpdateResults there after inserting
     * on a worker thread.
     */
    final Handler mHandler = new Handler();

    /**
     * Watcher currently attached to the shared Global.etfiltermessagetab field. It is kept so
     * initData, populateData and onDestroyView can remove it before adding a new one or when the
     * view goes away.
     */
    private TextWatcher mSearchTw;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Inflated without attaching, because the fragment manager adds the returned view to the
      // container itself.
      View  view = inflater.inflate(R.layout.layout_fragment_chats, container, false);
        lvchats = view.findViewById(R.id.lvchats);
        swipe_refresh_layout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout);
        tverror = view.findViewById(R.id.error);
        newchat = view.findViewById(R.id.newchatgroups);
        // Built from the host activity; supplies the network check, fonts, login preferences and
        // database helpers used by every callback below.
        global = new Global(getActivity());

        tvstartchat= view.findViewById(R.id.tvstartchat);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh while offline stops the spinner at once and leaves the current rows on
                // screen.
                if(!global.isNetworkAvailable()){
                    Toast.makeText(getActivity(),"No internet connection",Toast.LENGTH_SHORT).show();
                    swipe_refresh_layout.setRefreshing(false);
                    return;
                }
                else {

                    // The list stays hidden until the fetch ends: mUpdateResults shows it again
                    // through initData, and the non-401 failure branches make it visible directly.
                    lvchats.setVisibility(View.GONE);
                    getChatGroups();
                    // Exceptions from these text updates, such as getResources on a fragment no
                    // longer attached, are ignored, so the fetch already started goes on.
                    try {
                        tverror.setVisibility(View.VISIBLE);
                        tverror.setTypeface(global.typefacenormal);
                        // The loadingtasks pattern is filled with the localized word for chats,
                        // followed by an ellipsis.
                        tverror.setText(String.format(getResources().getString(R.string.loadingtasks), Global.globalization("chats"))+"...");
                        tvstartchat.setVisibility(View.GONE);
                    }
                    catch (Exception ex){

                    }
                }
            }
        });
        // The startchat string is a format pattern filled with the literal word chat.
        tvstartchat.setText(String.format(getResources().getString(R.string.startchat), "chat"));

        tvstartchat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the same StartChat screen as the newchat button below.
                Intent intent=new Intent(getActivity(), StartChat.class);
                getActivity().startActivity(intent);
            }
        });
        tvstartchat.setTypeface(global.typefacenormal);
        lvchats.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // isgroup is held as a string and compared against the text false here, while
                // getView compares against true.
                if (mStringList.get(position).getIsgroup().equals("false")) {
                    // A direct chat passes the receiver id, and the row name goes out both as the
                    // person's name and as the group name.
                    Intent in = new Intent(getActivity(), ChatsConversationPage.class);
                    in.putExtra("receiverId", mStringList.get(position).getReceiverid());
                    in.putExtra("name", mStringList.get(position).getGroupname());
                    in.putExtra("groupname", mStringList.get(position).getGroupname());
                    in.putExtra("isgroup", "false");
                    // The current user id comes from login preferences and is an empty string when
                    // no userid is stored.
                    in.putExtra("currentuserid", global.loginPref.getString("userid", ""));
                    startActivity(in);

                }
                else {
                    Intent in = new Intent(getActivity(), ChatsConversationPage.class);
                    // For a row with a non-empty uid, TrakdDB is checked first. If the group is
                    // not synced, the tap only shows a toast and nothing opens; otherwise the
                    // group id is read from the database rather than from the row.
                    if (mStringList.get(position).getUid() != null && !mStringList.get(position).getUid().isEmpty()) {
                        if (!global.trakdDB.checkGroupSynced(mStringList.get(position).getUid())) {
                            Toast.makeText(getActivity(),"Group is not synced, Please refresh",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        in.putExtra("groupid", global.trakdDB.getGroupid(mStringList.get(position).getUid()));
                    }
                   else{
                        // Rows without a uid carry their own group id, which is passed on
                        // unchanged.
                        in.putExtra("groupid", mStringList.get(position).getGroupid());
                    }
                    in.putExtra("name", mStringList.get(position).getGroupname());
                    in.putExtra("isgroup", "true");
                    in.putExtra("groupcreator", mStringList.get(position).getCreatedby());
                    in.putExtra("currentuserid", global.loginPref.getString("userid", ""));
                    in.putExtra("groupname", mStringList.get(position).getGroupname());
                    try {
                        // The member list passed on is the row's usersarray with the creator
                        // appended; for example, ["u2","u3"] created by u1 becomes
                        // ["u2","u3","u1"]. If usersarray is not valid JSON, this extra is left
                        // out but the conversation still opens.
                        JSONArray singlearray = new JSONArray(mStringList.get(position).getUsersarray());
                        singlearray.put(mStringList.get(position).getCreatedby());
                        in.putExtra("userary", singlearray+"");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startActivity(in);
                }

            }
        });

        newchat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(getActivity(), StartChat.class);
               getActivity().startActivity(intent);
            }
        });
       return  view;
    }

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so every view that prepareMsgData and initData touch is already
        // bound.
        prepareMsgData();
    }
    void prepareMsgData(){
                // Five or fewer cached groups counts as not loaded and triggers a server fetch,
                // while six or more shows the cache with no request. When offline with five or
                // fewer, the cached groups are shown.
                if (Global.trakdDB.getChatgroupsCount()<=5){
                    // Offline, the cached rows are still shown, and the error text is then set to
                    // the connection message, replacing the empty-state text that initData may
                    // have set.
                    if(!global.isNetworkAvailable()){
                        initData();
                        Toast.makeText(getActivity(),"No internet connection",Toast.LENGTH_SHORT).show();
                        tverror.setText("No internet connection");
                        return;
                    }
                    else {

                        try {
                            tverror.setVisibility(View.VISIBLE);
                            tverror.setTypeface(global.typefacenormal);
                            tverror.setText(String.format(getResources().getString(R.string.loadingtasks), Global.globalization("chats"))+"...");
                            tvstartchat.setVisibility(View.GONE);
                        }
                        catch (Exception ex){

                        }
                        // The spinner is turned on here because no swipe started this fetch. The
                        // getChatGroups callbacks outside the 401 branches, or mUpdateResults,
                        // turn it off.
                        swipe_refresh_layout.setRefreshing(true);
                        getChatGroups();
                    }
                }
                else {

                    initData();
                }
    }

    /**
     * Reloads every chat row from TrakdDB, sets the empty or non-empty state, swaps in a new
     * adapter and re-registers the filter watcher. It runs on the cache-only path and again after
     * each server response through mUpdateResults.
     */
    void initData() {
        chatlist = new ArrayList<Groupmodel>();
        String uid = Global.loginPref.getString("userid","");
        try{
            // If the database call throws, chatlist stays the empty list created above and the
            // page shows the no-messages state.
            chatlist = Global.trakdDB.getgroupsinChatpage();
        }catch(Exception ex){
            ex.printStackTrace();
        }

        lvchats.setVisibility(View.VISIBLE);
        try {
            // With no rows, the no-messages text and the start-chat link are shown; with any rows,
            // both are hidden.
            if (chatlist.size() == 0) {
                tverror.setVisibility(View.VISIBLE);
                tverror.setText(String.format(getResources().getString(R.string.nomessagestodisplay), Global.globalization("Chats")));
                tvstartchat.setVisibility(View.VISIBLE);
            }
            else{
                tverror.setVisibility(View.GONE);
                tvstartchat.setVisibility(View.GONE);
            }
        }
        catch (Exception e ){

        }
        if (mSearchTw != null) {
            Global.etfiltermessagetab.removeTextChangedListener(mSearchTw);
        }
        mSearchTw = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button follows the length of the whole field, so it hides only when
                // the field is empty.
                if (s.length() > 0) {
                    MessagesTabs.clearsearch.setVisibility(View.VISIBLE);
                } else if (s.length() == 0) {
                    MessagesTabs.clearsearch.setVisibility(View.GONE);
                }
                // Filter.filter runs performFiltering off the UI thread and publishResults back on
                // it, so the rows change shortly after the keystroke, not inside this call.
                valueAdapter.getFilter().filter(s);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        };

        try {
            // A new adapter is built on every call, and its constructor points mStringList at the
            // fresh chatlist. Any earlier filter result is therefore dropped until the next text
            // change, even if the search field still holds text.
            valueAdapter = new ValueAdapter(chatlist, getActivity());
            lvchats.setAdapter(valueAdapter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        // The watcher from an earlier call is removed above, so only one stays registered on this
        // shared field. It reads the valueAdapter field when the text changes.
        Global.etfiltermessagetab.addTextChangedListener(mSearchTw);
    }

    /**
     * Performs the same screen update as initData, but uses chatlist as it stands without reading
     * TrakdDB, and sets the adapter before swapping the watcher.
     */
    void populateData() {
        lvchats.setVisibility(View.VISIBLE);
        try {
            if (chatlist.size() == 0) {
                tverror.setVisibility(View.VISIBLE);
                tverror.setText(String.format(getResources().getString(R.string.nomessagestodisplay), Global.globalization("Chats")));
                tvstartchat.setVisibility(View.VISIBLE);
            }
            else{
                tverror.setVisibility(View.GONE);
                tvstartchat.setVisibility(View.GONE);
            }
        }
        catch (Exception e ){

        }

        try {
            valueAdapter = new ValueAdapter(chatlist, getActivity());
            lvchats.setAdapter(valueAdapter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Same watcher swap as in initData, so the shared field keeps a single watcher bound to
        // the newest adapter.
        if (mSearchTw != null) {
            Global.etfiltermessagetab.removeTextChangedListener(mSearchTw);
        }
        mSearchTw = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    MessagesTabs.clearsearch.setVisibility(View.VISIBLE);
                } else if (s.length() == 0) {
                    MessagesTabs.clearsearch.setVisibility(View.GONE);
                }
                valueAdapter.getFilter().filter(s);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        };
        Global.etfiltermessagetab.addTextChangedListener(mSearchTw);
    }


    /**
     * Posts only the API key to the group chat list endpoint. The response decides whether the
     * cached groups are replaced, cleared or kept.
     */
    void getChatGroups() {
        JSONObject object = new JSONObject();
        try {
            object.put("apiKey", global.getApikey());
        } catch (JSONException e) {
            // If the put fails, the body goes out without the key and the request is still sent.
            e.printStackTrace();
        }
        AsyncRequestHandler.getInstance().makeRequest(object, Global.formatLink(Global.groupchatlist), getActivity(), new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                // optString returns a string even when the key is missing, so a response without a
                // status lands in the else branch below.
                String status = response.optString("status");
                if (status != null) {
                    // matches with the pattern 1 is true only for exactly the string 1.
                    if (status.matches("1")) {
                        // A non-empty list replaces every cached group: the old rows are deleted
                        // here, and the insert runs in savegroupchats, which redraws the page when
                        // it finishes.
                        if (response.optJSONArray("list") != null && response.optJSONArray("list").length() > 0) {
                            global.trakdDB.DeleteGroups();
                            savegroupchats(response.optJSONArray("list"));
                        } else {
                            // An empty list clears the cache so the page shows the empty state; a
                            // missing list leaves the cache as it was. In both cases the page then
                            // reloads from the database.
                            if (response.optJSONArray("list") != null && response.optJSONArray("list").length() == 0) {
                                global.trakdDB.DeleteGroups();
                            }
                            swipe_refresh_layout.setRefreshing(false);
                            mHandler.post(mUpdateResults);
                        }
                    } else {
                        // Any status other than 1 keeps the cache and only redraws from it.
                        swipe_refresh_layout.setRefreshing(false);
                        mHandler.post(mUpdateResults);
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                // A 401 logs an analytics event and calls deleteAllRecords. This branch leaves the
                // spinner and the list visibility as they were.
                if (statusCode == 401) {
                    global.addAnalytics("Logout ", getActivity(), "Message 401 Unauthorized Credentials get chat groups", "Fragment Chats page");
                    global.deleteAllRecords(getActivity());
                } else {
                    // Other failures keep the cached rows and make the list visible again after
                    // onRefresh hid it; the rows themselves are not reloaded.
                    swipe_refresh_layout.setRefreshing(false);
                    lvchats.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Handles failures that arrive with a throwable and a raw string response the same
                // way as onFailure.
                if (statusCode == 401) {
                    global.addAnalytics("Logout ", getActivity(), "Message 401 Unauthorized Credentials get chat groups", "Fragment Chats page");
                    global.deleteAllRecords(getActivity());
                } else {
                    swipe_refresh_layout.setRefreshing(false);
                    lvchats.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Posted through mHandler so that initData touches views on the handler's thread. It also ends
     * the refresh spinner for every successful response.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            initData();
            swipe_refresh_layout.setRefreshing(false);
        }
    };

    /**
     * Inserts the server list on a new thread so the database work stays off the handler's thread.
     * It then posts mUpdateResults whether or not any rows were inserted.
     */
    void savegroupchats(final JSONArray grouparray) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The length check skips the insert for an empty array, while the redraw below
                // still runs.
                if (grouparray.length() > 0)
                    global.trakdDB.insertAllGroup(grouparray,global.loginPref.getString("userid", ""));
                mHandler.post(mUpdateResults);
            }
        }).start();
    }

    @Override
    public void onResume() {
        // Before the first initData there is no adapter, so there is nothing to refresh. Otherwise
        // rows are reloaded from TrakdDB on every resume, so database changes made while the
        // fragment was paused appear on return.
        if(valueAdapter!=null) {
            // refreshEvents copies into the list the adapter currently shows. While no filter
            // result has been published, that is the same list object as mStringFilterList, so the
            // unfiltered source changes too.
            valueAdapter.refreshEvents(Global.trakdDB.getgroupsinChatpage());
            valueAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The watcher sits on a static field that outlives this view, so it is detached here;
        // otherwise typing would still drive this fragment's adapter after its view is gone.
        if (mSearchTw != null) {
            Global.etfiltermessagetab.removeTextChangedListener(mSearchTw);
            mSearchTw = null;
        }
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When this page becomes visible, it hides the shared filter bar Global.filtermessagetabs;
        // nothing changes here when the page becomes hidden.
        if (isVisibleToUser) {
            Global.filtermessagetabs.setVisibility(View.GONE);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Adapter over the chat rows that also provides the name filter. It reads and writes the outer
     * fragment's mStringList as the displayed list and keeps mStringFilterList as the unfiltered
     * source the filter searches.
     */
    public class ValueAdapter extends BaseAdapter implements Filterable {
        Dialog dialog;
        private List<Groupmodel> mStringFilterList;
        private ValueFilter valueFilter;
        private LayoutInflater mInflater;

        /**
         * The displayed list and the filter source both start as the same list object passed in.
         * getFilter is called so the filter exists before the first keystroke.
         */
        public ValueAdapter(List<Groupmodel> mStringListnew, Context context) {
            mStringList = mStringListnew;
            mStringFilterList = mStringListnew;
            mInflater = LayoutInflater.from(context);
            getFilter();
        }

        /**
         * Replaces the contents of the shown list in place instead of assigning a new list, so
         * mStringList keeps pointing at the same object.
         */
        public void refreshEvents(ArrayList<Groupmodel> events) {
            mStringList.clear();
            mStringList.addAll(events);
            notifyDataSetChanged();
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

            // Positions double as ids, so an id changes whenever the filter changes the rows.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // View holder pattern: the view lookups happen only when a row is inflated, and
            // recycled rows reuse the Holder stored in their tag.
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.row_messagestab, null);
                holder.tvgroupname = (TextView) convertView.findViewById(R.id.tvone);
                holder.tvlastmessage = (TextView) convertView.findViewById(R.id.tvtwo);
                holder.tvtime = (TextView) convertView.findViewById(R.id.tvthree);
                holder.relativeLayoutInfo = (RelativeLayout) convertView.findViewById(R.id.userinfo);
                holder.ivPrio = (ImageView) convertView.findViewById(R.id.ivPrio);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.tvgroupname.setText(mStringList.get(position).getGroupname());
            // updatedtime must be epoch milliseconds as a string, because gettime parses it with
            // Long.parseLong and any other text throws out of getView.
            holder.tvtime.setText(gettime(mStringList.get(position).getUpdatedtime()));
            holder.tvgroupname.setTypeface(global.typefacenormal);
            holder.tvlastmessage.setTypeface(global.typefacenormal);
            holder.tvtime.setTypeface(global.typeface);
            // Group rows take one of four colored icons by position; for example, position 5 gives
            // 5 % 4 = 1, the purple icon. Because the color follows position, a row's icon can
            // change when the list is filtered.
            if (mStringList.get(position).getIsgroup().equals("true")) {
                switch (position % 4) {
                    case 0:
                        holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.group_orange));
                        break;
                    case 1:
                        holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.group_purple));
                        break;
                    case 2:
                        holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.group_green));
                        break;
                    case 3:
                        holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.group_blue));
                        break;
                }
                // Groups prefer lastresponsenew, whose response is a single object and whose
                // sender is senderid. They fall back to lastresponse, whose response is an array
                // read at index 0 and whose sender is userId. With neither, the preview names the
                // group's creator.
                if (mStringList.get(position).getLastresponsenew() != null && mStringList.get(position).getLastresponsenew().length() > 0) {
                    try {
                        JSONObject primary = new JSONObject(mStringList.get(position).getLastresponsenew());
                        // System log entries show their values text with no sender prefix.
                        if(primary.optString("type")!=null&& primary.optString("type") .equals("systemlogs")){
                             JSONObject object1= primary.optJSONObject("response");
                            holder.tvlastmessage.setText(object1.optString("values"));
                        }
                        else{
                            if (primary.optString("senderid").equals(global.loginPref.getString("userid", ""))) {
                                JSONObject object1= primary.optJSONObject("response");
                                if (object1.optString("type").equals("text")) {
                                    // A text that contains the sender's own display name followed
                                    // by created group counts as the creation notice. For example,
                                    // if the name is N, then "N created group" matches and shows
                                    // the localized you_created_group string.
                                    if (object1.optString("values").contains( Global.getUsernameFromUsermap(primary.optString("senderid")).trim() + " created group")) {
                                        //created by you
                                        holder.tvlastmessage.setText(getResources().getString(R.string.you_created_group));
                                    } else {
                                        holder.tvlastmessage.setText("You - "+object1.optString("values"));
                                    }

                                } else {
                                    // Any response type other than text previews as the localized
                                    // image string.
                                    holder.tvlastmessage.setText(getResources().getString(R.string.image));
                                }

                            } else {
                                JSONObject object1= primary.optJSONObject("response");
                                // If a name lookup fails inside this block, for example when a
                                // null name makes trim throw, the catch shows the message text
                                // without a sender name.
                                try {
                                    if (object1.optString("type").equals("text")) {
                                        if (object1.optString("values").contains( Global.getUsernameFromUsermap(primary.optString("senderid")).trim() + " created group")) {
                                            holder.tvlastmessage.setText("Group created by " + Global.getUsernameFromUsermap(primary.optString("senderid")));
                                        } else {
                                            holder.tvlastmessage.setText(Global.getUsernameFromUsermap(primary.optString("senderid"))+" - " + object1.optString("values"));
                                        }

                                    } else {
                                        holder.tvlastmessage.setText(getResources().getString(R.string.image));
                                    }

                                } catch (Exception e) {

                                    if (object1.optString("type").equals("text")) {

                                        holder.tvlastmessage.setText(object1.optString("values"));
                                    } else {
                                        holder.tvlastmessage.setText(getResources().getString(R.string.image));
                                    }
                                }

                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (mStringList.get(position).getLastresponse() != null && mStringList.get(position).getLastresponse().length() > 0) {


                    try {
                        JSONObject primary = new JSONObject(mStringList.get(position).getLastresponse());
                        // A non-empty logType marks a log entry, which is shown as the first
                        // response's values.
                        if(primary.optString("logType")!=null && !primary.optString("logType").isEmpty()){
                          JSONArray array= primary.optJSONArray("response");
                          holder.tvlastmessage.setText(array.optJSONObject(0).optString("values"));
                        }else {
                        // Own messages in this older format use a lowercase you prefix, and types
                        // other than text show "you - image".
                        if (primary.optString("userId").equals(global.loginPref.getString("userid", ""))) {
                            JSONArray array= primary.optJSONArray("response");
                            if (array.optJSONObject(0).optString("type").equals("text")) {
                                holder.tvlastmessage.setText("you - " +array.optJSONObject(0).optString("values"));
                                if (array.optJSONObject(0).optString("values").contains(Global.getUsernameFromUsermap(primary.optString("userId")).trim() + " created group")) {
                                    //created by you
                                    holder.tvlastmessage.setText(getResources().getString(R.string.you_created_group));
                                } else {
                                    holder.tvlastmessage.setText("you - " +array.optJSONObject(0).optString("values"));
                                }

                            } else {
                                holder.tvlastmessage.setText("you - image");
                            }

                        } else {
                            try {
                                JSONArray array= primary.optJSONArray("response");
                                // When nothing throws, the second check below overrides the first.
                                // Text becomes "name - values" or "name created group", and other
                                // types become "name - image" instead of the localized image
                                // string. Exceptions in this block are swallowed, leaving any text
                                // already set.
                                if (array.optJSONObject(0).optString("type").equals("text")) {
                                    holder.tvlastmessage.setText(Global.getUsernameFromUsermap(primary.optString("userId")) + " - " + array.optJSONObject(0).optString("values"));
                                } else {
                                    holder.tvlastmessage.setText(getResources().getString(R.string.image));
                                }
                                if (array.optJSONObject(0).optString("type").equals("text")) {
                                    if (array.optJSONObject(0).optString("values").contains(Global.getUsernameFromUsermap(primary.optString("userId")).trim() + " created group")) {
                                        holder.tvlastmessage.setText(Global.getUsernameFromUsermap(primary.optString("userId")) + " " + "created group");
                                    } else {
                                        holder.tvlastmessage.setText(Global.getUsernameFromUsermap(primary.optString("userId")) + " - " + array.optJSONObject(0).optString("values"));
                                    }
                                } else {
                                    holder.tvlastmessage.setText(Global.getUsernameFromUsermap(primary.optString("userId")) + " - image");
                                }
                            } catch (Exception e) {


                            }

                        }
                    }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // With no stored message, the preview is a creation notice, and a creator id
                    // with no entry in the user map shows userdeleted.
                    if (mStringList.get(position).getCreatedby().equals(global.loginPref.getString("userid", ""))) {
                        holder.tvlastmessage.setText("You created group");
                    } else {
                        if (Global.getUsernameFromUsermap(mStringList.get(position).getCreatedby()) != null) {
                            holder.tvlastmessage.setText("Group created by " + Global.getUsernameFromUsermap(mStringList.get(position).getCreatedby()));
                        } else {
                            holder.tvlastmessage.setText("Group created by userdeleted");
                        }
                    }

                }

            } else {

                // Direct chats use a separate set of four person icons, chosen the same way by
                // position % 4.
                switch (position % 4) {
                    case 0:
                        holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_pink));
                        break;
                    case 1:
                        holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_purble));
                        break;
                    case 2:
                        holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_blue));
                        break;
                    case 3:
                        holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_orange));
                        break;
                }

                try {
                    if (mStringList.get(position).getLastresponsenew() != null && mStringList.get(position).getLastresponsenew().length() > 0) {

                        JSONObject primary = new JSONObject(mStringList.get(position).getLastresponsenew());
                        if (primary.optString("senderid").equals(global.loginPref.getString("userid", ""))) {
                            JSONObject object1= primary.optJSONObject("response");
                            if (object1.optString("type").equals("text")) {
                                holder.tvlastmessage.setText("you - " + object1.optString("values"));
                            } else {
                                holder.tvlastmessage.setText(getResources().getString(R.string.image));
                            }

                        } else {
                            JSONObject object1= primary.optJSONObject("response");
                            if (object1.optString("type").equals("text")) {
                                holder.tvlastmessage.setText(Global.getUsernameFromUsermap(primary.optString("senderid"))+" - "+ object1.optString("values"));
                            } else {
                                holder.tvlastmessage.setText(getResources().getString(R.string.image));
                            }

                        }
                    } else if (mStringList.get(position).getLastresponse() != null && mStringList.get(position).getLastresponse().length() > 0) {

                        try {

                            JSONObject primary = new JSONObject(mStringList.get(position).getLastresponse());
                            // In the older format, direction is read from receiverId. If the
                            // current user received the message, the sender is named from userId;
                            // otherwise the current user sent it and it gets the you prefix.
                            if (primary.optString("receiverId").equals(global.loginPref.getString("userid", ""))) {
                                JSONArray array= primary.optJSONArray("response");
                                if (array.optJSONObject(0).optString("type").equals("text")) {
                                    holder.tvlastmessage.setText(Global.getUsernameFromUsermap(primary.optString("userId")) + " - " +array.optJSONObject(0).optString("values"));
                                } else {
                                    holder.tvlastmessage.setText(getResources().getString(R.string.image));
                                }

                            } else {
                                JSONArray array= primary.optJSONArray("response");
                                if (array.optJSONObject(0).optString("type").equals("text")) {
                                    holder.tvlastmessage.setText("you - "+array.optJSONObject(0).optString("values"));
                                } else {
                                    holder.tvlastmessage.setText(getResources().getString(R.string.image));
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // The blank preview is set explicitly so that a recycled row does not keep
                        // another chat's text.
                        holder.tvlastmessage.setText("");
                    }
                } catch (Exception e) {
                    // Any other failure in this block, such as a missing response object, also
                    // blanks the preview.
                    holder.tvlastmessage.setText("");
                    e.printStackTrace();
                }

            }

            // The member info button shows only for groups, and its click listener is set on every
            // bind so it captures this row's position.
            if (mStringList.get(position).getIsgroup().equals("false")) {
                holder.relativeLayoutInfo.setVisibility(View.GONE);
            } else {
                holder.relativeLayoutInfo.setVisibility(View.VISIBLE);
            }
            holder.relativeLayoutInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Members come from usersarray only, and the creator gets a separate row
                        // in the dialog. If usersarray is not valid JSON, the tap does nothing.
                        JSONArray singlearray = new JSONArray(mStringList.get(position).getUsersarray());
                        LoadDeptfilter(returnUsernamesnames(singlearray), mStringList.get(position).getGroupname(),mStringList.get(position).getCreatedby());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });


            return convertView;
        }

        /**
         * Joins the display names of the ids in strary with " , " between them and none after the
         * last; a missing name or the text null becomes No name. For example, u1 mapped to N and
         * u2 unmapped give "N , No name", and an empty array gives an empty string.
         */
        String returnUsernamesnames(JSONArray strary) {
            int num = 0;
            StringBuilder usernames=new StringBuilder();
            while (num < strary.length()) {
                // i is the next index, and when it equals the length, num is the last element,
                // which gets no separator.
                int i = num + 1;
                try {
                    if(i==strary.length()){
                        if (Global.getUsernameFromUsermap(strary.optString(num)) == null || Global.getUsernameFromUsermap(strary.optString(num)).equals("null")) {
                            usernames.append("No name");
                        } else {
                            usernames.append(Global.getUsernameFromUsermap(strary.optString(num)));
                        }
                    }
                    else{
                        if (Global.getUsernameFromUsermap(strary.optString(num)) == null || Global.getUsernameFromUsermap(strary.optString(num)).equals("null")) {
                            usernames.append("No name" + " , ");
                        } else {
                            usernames.append(Global.getUsernameFromUsermap(strary.optString(num)) + " , ");
                        }
                    }

                } catch (Exception e) {

                }
                // The index advances after the catch, so an id whose lookup throws is skipped
                // rather than retried forever.
                num = i;
            }
            return usernames.toString();
        }

        /**
         * Builds and shows a dialog listing a group's members. The header is the group name, the
         * first row names the creator, and then there is one row per comma-separated entry in
         * deptname, trimmed.
         */
        void LoadDeptfilter(String deptname, String name,String createdby) {
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.newdialog);
            LinearLayout lladdress = (LinearLayout) dialog.findViewById(R.id.parent);
            TextView tvheader = (TextView) dialog.findViewById(R.id.tvheader);
            // This header text is replaced by the group name a few lines below.
            tvheader.setText(String.format("%1$s",Global.globalization("sites")).toUpperCase());
            TextView btndone = (TextView) dialog.findViewById(R.id.btnsubmit);
            TextView sellabel = (TextView) dialog.findViewById(R.id.tvsites);
            sellabel.setVisibility(View.GONE);
            btndone.setTypeface(global.typefacenormal);
            btndone.setText(Global.globalization(getResources().getString(R.string.close)).toUpperCase());
            LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout row = (LinearLayout) vi.inflate(R.layout.row_textview, null);
            TextView tvone=(TextView)row.findViewById(R.id.tvname);
            tvone.setTypeface(global.typefacenormal);
            tvone.setText(Global.getUsernameFromUsermap(createdby)+" - Creator");
            lladdress.addView(row);
            // Splitting on the comma and trimming each part undoes the " , " separators from
            // returnUsernamesnames. An empty string yields one blank row, and a name containing a
            // comma is split across rows.
            String[] namesary = deptname.split(",");
            tvheader.setText(name);
            sellabel.setTypeface(global.typefacebold);
            tvheader.setTypeface(global.typefacenormal);
            for (int i = 0; i < namesary.length; i++) {
                try {
                    LinearLayout row1 = (LinearLayout) vi.inflate(R.layout.row_textview, null);
                    TextView tv=(TextView)row1.findViewById(R.id.tvname);
                    tv.setTypeface(global.typefacenormal);
                    tv.setText(namesary[i].trim());
                    lladdress.addView(row1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            btndone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }

        @Override
        public Filter getFilter() {
            // Created once and reused, so each keystroke goes through the same Filter, which
            // cancels earlier filter requests that have not yet run.
            if (valueFilter == null) {

                valueFilter = new ValueFilter();
            }

            return valueFilter;
        }

        /**
         * Turns an epoch-milliseconds string into the row's time label. The value is formatted
         * with svtimeFormat1 and parsed back, retrying with svtimeFormat2, and the result is
         * compared with the current time rendered in mobtimeFormat5.
         */
        String gettime(String time) {
            String dateTimeInString = "";
            String timeinmobileformat2 = "";
            SimpleDateFormat sdf = new SimpleDateFormat(Global.svtimeFormat1);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(Long.parseLong(time));
            dateTimeInString = sdf.format(cal.getTime());
            SimpleDateFormat serverformat2 = new SimpleDateFormat(Global.svtimeFormat2);
            SimpleDateFormat serverformat = new SimpleDateFormat(Global.svtimeFormat1);
            Date tasTime = null;
            String getcurrenttime = global.getCurrTimeFormat(Global.mobtimeFormat5);
            SimpleDateFormat sdf2 = new SimpleDateFormat(Global.mobtimeFormat5);
            SimpleDateFormat currentformat = new SimpleDateFormat(Global.mobtimeFormat2);
            SimpleDateFormat value = new SimpleDateFormat(Global.mobtimeFormat12);
            try {
                tasTime = serverformat.parse(dateTimeInString);
                timeinmobileformat2 = sdf2.format(tasTime);
            } catch (ParseException e) {
                try {
                    tasTime = serverformat2.parse(dateTimeInString);
                    timeinmobileformat2 = sdf2.format(tasTime);
                } catch (ParseException e1) {
                }
            }

            // When the stamp and the current time render the same in mobtimeFormat5, the label
            // uses mobtimeFormat2; otherwise it uses mobtimeFormat12.
            if (timeinmobileformat2.equals(getcurrenttime)) {
                timeinmobileformat2 = currentformat.format(tasTime);
            } else {
                timeinmobileformat2 = value.format(tasTime);
            }
            return timeinmobileformat2;
        }
        /**
         * Per-row view references that getView caches in the row's tag.
         */
        private class Holder {
            TextView tvgroupname;
            TextView tvlastmessage;
            TextView tvtime;
            RelativeLayout relativeLayoutInfo;
            ImageView ivPrio;

        }

        private class ValueFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<Groupmodel> filterList = new ArrayList<Groupmodel>();
                    for (int i = 0; i < mStringFilterList.size(); i++) {
                        if ((mStringFilterList.get(i).getGroupname().toString().toLowerCase()).contains(constraint.toString().toLowerCase())) {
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
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Assigning the result to the fragment's mStringList makes getView and the item
                // click handler both use the filtered rows and their positions.
                mStringList = (ArrayList<Groupmodel>) results.values;
                notifyDataSetChanged();
            }

        }

    }


}
