/*
 * Shows task messages from the local database in a searchable, multi-select ListView, reloads them
 * from the server on pull-to-refresh, and archives selected tasks that the current user created.
 * On refresh, getServerMsgs fetches the list, replaces the local messages, saves them on a worker
 * thread in savemsgs, and posts mUpdateResults to mHandler, which reloads through initData and
 * installs a fresh ValueAdapter. The fragment and its adapter share the mStringList field: the
 * adapter's constructor and its filter overwrite it, and item clicks and selection read from it.
 * Event-bus filter messages arrive only while setUserVisibleHint has registered the fragment, and
 * the shared search box drives the adapter's filter.
 */
package com.velranex.trackd.MessagingNew.MainMessagespages;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Messaging.MessageChat;
import com.velranex.trackd.Messaging.NewMessage;
import com.velranex.trackd.Messaging.messagemodel;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.EventsBusClass;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields are assigned only in onCreateView, and initData, the refresh path and archiving
 * all touch them, so none of those may run before the view exists.
 */
public class FragmentTasks extends Fragment {

    ListView lvtasks;
    private ValueAdapter valueAdapter;
    /**
     * This is the list the adapter currently displays. ValueAdapter's constructor sets it and
     * ValueFilter.publishResults replaces it, so it can be a filtered subset of msglist. Click
     * positions and selection positions index into it.
     */
    private List<messagemodel> mStringList;
    private TextWatcher mSearchTw;
    Global global;
    /**
     * Full result of the most recent initData call, handed to each newly built ValueAdapter.
     */
    private List<messagemodel> msglist;
    TextView tverror;
    SwipeRefreshLayout swipe_refresh_layout;
    /**
     * Bound to the looper of the thread that constructs the fragment, so savemsgs' worker thread
     * can hand mUpdateResults back to that thread for the UI work.
     */
    final Handler mHandler = new Handler();
    ImageView ivnewtask;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        View fragmentSettings = inflater.inflate(R.layout.layout_fragment_tasks, container, false);
        lvtasks = (ListView) fragmentSettings.findViewById(R.id.lvtasks);
        swipe_refresh_layout = (SwipeRefreshLayout) fragmentSettings.findViewById(R.id.swipe_refresh_layout);
        ivnewtask = (ImageView) fragmentSettings.findViewById(R.id.ivnewtask);
        tverror = (TextView) fragmentSettings.findViewById(R.id.error);
        global = new Global(getActivity());
        // Fills msglist first, because the adapter built on the next line takes that list.
        initData("all");
        // The adapter uses msglist as both its shown list and its search source, so the two start
        // out as the same object.
        valueAdapter = new ValueAdapter(msglist, getActivity());
        lvtasks.setAdapter(valueAdapter);
        // mSearchTw is assigned inside initData, so initData must run before this line. initData
        // builds the watcher only once, so later calls keep this same watcher attached to the
        // shared search box until onDestroyView removes it.
        Global.etfiltermessagetab.addTextChangedListener(mSearchTw);

        // Hides the list and shows the loading text until the server reply triggers a reload.
        // clearChoices drops checked rows because their positions will no longer match. The try
        // block keeps a failure here, such as getResources throwing when the fragment is detached,
        // from blocking the request.
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    lvtasks.setVisibility(View.GONE);
                    tverror.setVisibility(View.VISIBLE);
                    tverror.setTypeface(global.typefacenormal);
                    tverror.setText(String.format((getResources().getString(R.string.loadingtasks)), Global.globalization("Tasks")) + "...");
                    if (lvtasks != null) {
                        lvtasks.clearChoices();
                    }
                } catch (Exception e) {

                }
                // The refresh spinner is turned off later, in getServerMsgs' callbacks or in
                // mUpdateResults.
                getServerMsgs();
            }

        });

        ivnewtask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the new-message screen with "isgroup" set to "independent".
                Intent createmsg = new Intent(getActivity(), NewMessage.class);
                createmsg.putExtra("isgroup", "independent");
                startActivity(createmsg);
            }
        });

        // The position i indexes mStringList, the filtered list, so it matches the row the user
        // sees even while a search is active.
        lvtasks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                try {
                    Intent intmsgs = new Intent(getActivity(), MessageChat.class);
                    intmsgs.putExtra("from", "messages");
                    HashMap<String, String> dbmsgstatus = null;
                    // Only models that carry a uid have a local sync record. For the others,
                    // dbmsgstatus stays null.
                    if (mStringList.get(i).getUid() != null && !mStringList.get(i).getUid().isEmpty()) {
                        dbmsgstatus = Global.trakdDB.CheckMsgSynced(mStringList.get(i).getUid());
                        dbmsgstatus.get("offline");
                    }
                    // A tap is refused when the model says "offline" and the local sync record,
                    // if there is one, also says "offline".
                    if (mStringList.get(i).getOffline().equals("offline") && (dbmsgstatus == null || "offline".equals(dbmsgstatus.get("offline")))) {
                        Toast.makeText(getActivity(), String.format((getResources().getString(R.string.messageisnotsynched)), Global.globalization("message")), Toast.LENGTH_SHORT).show();
                    } else {
                        // For a model with a uid, the message id is read from its sync record.
                        // Otherwise, the model's own message id is sent.
                        if (mStringList.get(i).getUid() != null && !mStringList.get(i).getUid().isEmpty()) {
                            intmsgs.putExtra("messageid", Global.trakdDB.CheckMsgSynced(mStringList.get(i).getUid()).get("messageid"));
                        } else {
                            intmsgs.putExtra("messageid", mStringList.get(i).getMessage_id());
                        }
                        intmsgs.putExtra("label", mStringList.get(i).getLabel());
                        intmsgs.putExtra("fraction", mStringList.get(i).getUserfraction());
                        intmsgs.putExtra("attachment", mStringList.get(i).getAttachment());
                        intmsgs.putExtra("createdby", mStringList.get(i).getCreatedby());
                        intmsgs.putExtra("question", mStringList.get(i).getQuestion());
                        intmsgs.putExtra("type", mStringList.get(i).getType());
                        intmsgs.putExtra("responsePrivate", mStringList.get(i).getResponsePrivate());
                        intmsgs.putExtra("createdtime", mStringList.get(i).getCreatedtime());
                        intmsgs.putExtra("ccusers", mStringList.get(i).getCcusers());
                        intmsgs.putExtra("answertype", mStringList.get(i).getAnswertype());
                        intmsgs.putExtra("attachmenttype", mStringList.get(i).getAttachmenttype());
                        // The "from" extra was set to "messages" earlier. This later putExtra
                        // replaces it, so MessageChat receives "fragtask".
                        intmsgs.putExtra("from", "fragtask");
                        intmsgs.putExtra("expirytime", mStringList.get(i).getExpiry());
                        getActivity().startActivity(intmsgs);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // In modal multi-choice mode, a long press starts an action mode. Each later check change
        // calls onItemCheckedStateChanged, and ending the mode calls onDestroyActionMode.
        lvtasks.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        lvtasks.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            // Clears both kinds of selection state: the position map through removeSelection and
            // each model's isSelected flag through resetSelectedList. Ticks are drawn from both.
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                valueAdapter.removeSelection();
                valueAdapter.resetSelectedList();
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.menu_archive_list, menu);
                return true;
            }

            // Returning false tells the framework that the menu was not changed.
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_archieve_list: {

                        // This is the adapter's live map from list position to selected state, not
                        // a copy.
                        SparseBooleanArray selected = valueAdapter
                                .getSelectedIds();

                        JSONArray chatIds = new JSONArray();

                        // Collects the message id of each position marked true, walking from the
                        // highest key down. For example, with selected positions {2, 5}, chatIds
                        // becomes [id at 5, id at 2]. The positions refer to mStringList as it is
                        // now.
                        for (int i = (selected.size() - 1); i >= 0; i--) {
                            if (selected.valueAt(i)) {
                                messagemodel messagemodel = (com.velranex.trackd.Messaging.messagemodel) valueAdapter.getItem(selected.keyAt(i));
                                chatIds.put(messagemodel.getMessage_id());
                            }
                        }

                        // A request is sent only when at least one id was collected. mode.finish
                        // runs in either case, and its onDestroyActionMode clears the selection.
                        if (chatIds.length() > 0)
                            archiveChat(chatIds);

                        mode.finish();
                        // Close CAB
                        return true;
                    }

                    // Marks only the tasks the current user created. Returning true keeps the
                    // action mode open.
                    case R.id.action_select_all: {
                        valueAdapter.selectAll();
                        return true;
                    }

                    default:
                        return false;
                }
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode,
                                                  int position, long id, boolean checked) {
                lvtasks.getCheckedItemCount();
                Log.e("hello", "hi");
                // The ownership rule lives in toggleSelection, which may close the mode when the
                // first tap is refused.
                valueAdapter.toggleSelection(position, mode);

            }

        });

        return fragmentSettings;
    }

    /**
     * Runs only while the fragment is registered on the bus. "filterall" and "filterbyme" reload
     * from the database with that filter and swap in a new adapter. Any other message is ignored.
     */
    @Subscribe
    public void getMessage(EventsBusClass.ActivityFragmentMessage message) {
        if (message.getMessage().equals("filterall")) {
            initData("all");
            valueAdapter = new ValueAdapter(msglist, getActivity());
            lvtasks.setAdapter(valueAdapter);
        } else if (message.getMessage().equals("filterbyme")) {
            initData("me");
            valueAdapter = new ValueAdapter(msglist, getActivity());
            lvtasks.setAdapter(valueAdapter);
        }
    }

    /**
     * Detaches from the shared search box and the bus, so neither keeps calling into a fragment
     * whose view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Global.etfiltermessagetab.removeTextChangedListener(mSearchTw);
        Global.getBus().unregister(this);
    }

    /**
     * Loads tasks for the given filter from the local database. If the load fails, the list stays
     * empty and the no-tasks text is shown. The search watcher is built on the first call only.
     */
    void initData(String filter) {
        // Starts with an empty list, so the size check below still works when getMessages throws.
        msglist = new ArrayList<>();
        String userid = Global.loginPref.getString("userid", "");
        try {
            msglist = Global.trakdDB.getMessages(filter, Global.loginPref.getString("userid", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list is made visible even when it is empty. The error text then appears alongside
        // it.
        lvtasks.setVisibility(View.VISIBLE);
        try {
            // Wrapped in a try block because getResources can throw when the fragment is not
            // attached.
            if (msglist.size() == 0) {
                tverror.setVisibility(View.VISIBLE);
                tverror.setText(String.format((getResources().getString(R.string.nomessagestodisplay)), Global.globalization("Tasks")));
            } else {
                tverror.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }

        if (mSearchTw == null) mSearchTw = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2,
                                      int arg3) {
                // The clear button follows the total text length.
                if (s.length() > 0) {
                    MessagesTabs.clearsearch.setVisibility(View.VISIBLE);
                } else {
                    MessagesTabs.clearsearch.setVisibility(View.GONE);
                }
                // Reads the valueAdapter field on every keystroke, so once an adapter has been
                // replaced, typing filters the new one.
                valueAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    /**
     * Runs on mHandler's thread. It always reloads with the "all" filter, whatever filter was
     * chosen before, and then replaces the adapter and stops the refresh spinner.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            initData("all");
            valueAdapter = new ValueAdapter(msglist, getActivity());
            lvtasks.setAdapter(valueAdapter);
            swipe_refresh_layout.setRefreshing(false);
            Log.i("msglist", "" + msglist.size());
        }

    };


    /**
     * Sends only the API key to the messages endpoint. Each outcome ends by reloading, or by at
     * least stopping the spinner, so the loading state set in onRefresh does not stay.
     */
    void getServerMsgs() {

        JSONObject jsonParams = new JSONObject();

        try {
            jsonParams.put("apiKey", global.getApikey());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncRequestHandler.getInstance().makeRequest(jsonParams, Global.formatLink(Global.getMessages),
                getActivity(), new RequestListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                        // Returns early once the fragment is detached, because every step below
                        // needs the activity or its views.
                        if (getActivity() == null) return;
                        String status = response.optString("status");
                        // optString returns an empty string for a missing key, so a reply without
                        // a status takes the else branch below.
                        if (status != null) {
                            if (status.matches("1")) {
                                tverror.setVisibility(View.GONE);
                                // A non-empty list replaces local data. The local messages and the
                                // stored "messageids" set are cleared, and then savemsgs inserts
                                // the new list. The reload and spinner stop come later, from
                                // savemsgs posting mUpdateResults.
                                if (response.optJSONArray("list") != null && response.optJSONArray("list").length() > 0) {
                                    Global.trakdDB.deleteAllmessages();
                                    Set<String> msgs = new HashSet<String>();
                                    getActivity().getSharedPreferences("ChatPage", Context.MODE_PRIVATE).edit().putStringSet("messageids", msgs).commit();
                                    savemsgs(response.optJSONArray("list"));
                                } else {
                                    // An empty list array clears the local messages and the id
                                    // set. If "list" is missing or is not an array, local data is
                                    // kept. Either way, the view then reloads from the database.
                                    if (response.optJSONArray("list") != null && response.optJSONArray("list").length() == 0) {
                                        Set<String> msgs = new HashSet<String>();
                                        getActivity().getSharedPreferences("ChatPage", Context.MODE_PRIVATE).edit().putStringSet("messageids", msgs).commit();
                                        Global.trakdDB.deleteAllmessages();
                                    }
                                    swipe_refresh_layout.setRefreshing(false);
                                    mHandler.post(mUpdateResults);
                                }
                            } else {
                                tverror.setVisibility(View.GONE);
                                swipe_refresh_layout.setRefreshing(false);
                                mHandler.post(mUpdateResults);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                        // A 401 records an analytics event and calls deleteAllRecords, with no
                        // detached check on this branch. Any other code stops the spinner, shows a
                        // toast and brings the list back without reloading it.
                        if (statusCode == 401) {
                            global.addAnalytics("Logout ", getActivity(), "401 Unauthorized Credentials task list", "Fragment Task");
                            global.deleteAllRecords(getActivity());
                        } else {
                            if (getActivity() == null) return;
                            swipe_refresh_layout.setRefreshing(false);
                            Toast.makeText(getActivity(), "Connection failed, please try again!", Toast.LENGTH_SHORT).show();
                            tverror.setVisibility(View.GONE);
                            lvtasks.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailureThrowable(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        if (statusCode == 401) {
                            global.addAnalytics("Logout ", getActivity(), "401 Unauthorized Credentials task list", "Fragment Task");
                            global.deleteAllRecords(getActivity());
                        } else {
                            if (getActivity() == null) return;
                            swipe_refresh_layout.setRefreshing(false);
                            Toast.makeText(getActivity(), "Connection failed, please try again!", Toast.LENGTH_SHORT).show();
                            tverror.setVisibility(View.GONE);
                            lvtasks.setVisibility(View.VISIBLE);

                        }
                    }
                });
    }

    /**
     * Does the database insert on a new thread, then posts mUpdateResults back to mHandler because
     * views may only be touched there. The post happens even for an empty array, so a reload
     * always follows.
     */
    void savemsgs(final JSONArray msgsarray) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (msgsarray.length() > 0) {
                    Global.trakdDB.insertAllMessages(msgsarray);
                }
                mHandler.post(mUpdateResults);
            }
        }).start();
    }

    /**
     * Builds the due label, or returns null when no case matches or parsing fails. It compares
     * dates at mobtimeFormat5 precision, then uses exact milliseconds only when the due date is
     * today.
     */
    String getduelabel(String duetime) {
        Log.i("msgstimigs", duetime);
        String time = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(Global.svtimeFormat1);
            SimpleDateFormat formatter1 = new SimpleDateFormat(Global.svtimeFormat2);
            SimpleDateFormat formatter2 = new SimpleDateFormat(Global.mobtimeFormat5);
            // Formats the current time in mobtimeFormat5 and parses it back, cutting it to that
            // format's precision so it can be compared with the due date cut the same way.
            String currtime = Global.getCurrTimeFormat(Global.mobtimeFormat5);
            long currtimeinlong = 0;
            try {
                currtimeinlong = formatter2.parse(currtime).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long currenttime = Global.getCurrTimeinMillisecs();
            Date futuredate = null;
            long futuretime = 0;
            try {
                // Tries svtimeFormat1 first, then falls back to svtimeFormat2. If both fail,
                // futuredate stays null, the formatting below throws, and the label stays null.
                futuredate = formatter.parse(duetime);
                futuretime = futuredate.getTime();
            } catch (ParseException e) {
                try {
                    futuredate = formatter1.parse(duetime);
                    futuretime = futuredate.getTime();
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }
            try {
                // strip the time of day so only the due date is compared
                String futuredate2 = formatter2.format(futuredate);
                Date finalfuturedate = formatter2.parse(futuredate2);

                long futuretimeinlong = finalfuturedate.getTime();


                long remainingtime = 0;
                // Same day: the remaining milliseconds choose the unit. For example, 45 minutes
                // left is 2,700,000 ms, which is under 3,600,000, so 2,700,000 / 60,000 = 45
                // minutes. 90 minutes left is 5,400,000 ms, which gives 1 and the singular hour
                // string. Less than zero gives the expired text.
                if (futuretimeinlong == currtimeinlong) {
                    remainingtime = futuretime - currenttime;
                    if (remainingtime < 0) {
                        String timediff = currenttime - futuretime + "";
                        time = getResources().getString(R.string.thistaskisexpired);
                    } else if (remainingtime < 60 * 60 * 1000) {
                        long rtime = remainingtime / (60 * 1000);
                        time = getResources().getString(R.string.duein) + rtime + getResources().getString(R.string.minutes);
                    } else if (remainingtime >= 60 * 60 * 1000) {
                        long rtime = remainingtime / (60 * 60 * 1000);
                        if (rtime == 1) {
                            time = getResources().getString(R.string.duein) + rtime + getResources().getString(R.string.hour);
                        } else {
                            time = getResources().getString(R.string.duein) + rtime + getResources().getString(R.string.hours);
                        }

                    }

                } else if (futuretimeinlong > currtimeinlong) {
                    long longdiff = futuretimeinlong - currtimeinlong;
                    if (longdiff < 0) {
                        time = getResources().getString(R.string.thistaskisexpired);
                    } else {
                        long rtime = longdiff / (60 * 60 * 24 * 1000);
                        if (rtime == 0 || rtime == 1) {
                            time = getResources().getString(R.string.duein) + "1" + getResources().getString(R.string.day);
                        } else {
                            time = getResources().getString(R.string.duein) + rtime + getResources().getString(R.string.days);
                        }
                    }
                } else if (currtimeinlong > futuretimeinlong) {

                    String currentTime = Global.getCurrTimeFormat(Global.mobtimeFormat1);
                    int comparison = currentTime.compareTo(Global.convertTimeFormat(duetime, Global.svtimeFormat1, Global.mobtimeFormat1));
                    if (comparison > 0) {
                        time = getResources().getString(R.string.thistaskisexpired);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {

        }

        return time;
    }

    /**
     * Re-reads "all" tasks from the database into the adapter's current list in place.
     * refreshEvents then reapplies the text already in the search box.
     */
    @Override
    public void onResume() {
        try {
            if (valueAdapter != null) {
                valueAdapter.refreshEvents(Global.trakdDB.getMessages("all", Global.loginPref.getString("userid", "")));
                valueAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Adapter over messagemodel rows that keeps two lists: the shown one, which is the fragment's
     * mStringList, and mStringFilterList, which search reads from. Selection is tracked both by
     * position in mSelectedItemsIds and by each model's isSelected flag.
     */
    public class ValueAdapter extends BaseAdapter implements Filterable {
        /**
         * Holds the most recently opened participants dialog so its close button can dismiss it.
         */
        Dialog dialog;
        private LayoutInflater mInflater;
        /**
         * The source that ValueFilter searches. Filtering never changes it; only the constructor
         * and refreshEvents set it.
         */
        private List<messagemodel> mStringFilterList;
        private ValueFilter valueFilter;
        /**
         * Maps list positions to true for selected rows. The positions refer to mStringList at the
         * time of selection.
         */
        private SparseBooleanArray mSelectedItemsIds;

        public ValueAdapter(List<messagemodel> mStringListnew, Context context) {
            // Writes the fragment's field, so building a new adapter also changes the list that
            // item clicks read.
            mStringList = mStringListnew;
            mStringFilterList = mStringListnew;
            mInflater = LayoutInflater.from(context);
            mSelectedItemsIds = new SparseBooleanArray();
            getFilter();
        }

        @Override
        public int getCount() {
            // Counts the filtered list, so the ListView shows only the rows that match.
            return mStringList.size();
        }

        @Override
        public Object getItem(int position) {
            return mStringList.get(position);
        }

        /**
         * Changes the shown list in place, makes it the search source and reapplies the current
         * search text.
         */
        public void refreshEvents(List<messagemodel> events) {
            mStringList.clear();
            mStringList.addAll(events);
            mStringFilterList = mStringList;
            notifyDataSetChanged();
            getFilter().filter(Global.etfiltermessagetab.getText());
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply its position, so ids shift whenever the list is filtered or
            // reloaded.
            return position;
        }

        /**
         * Reuses a recycled row through its Holder tag and inflates a new row only when there is
         * no view to reuse. Every field is set again below, because a reused row still carries
         * another task's values.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.taskrow, null);
                holder.tvusername = (TextView) convertView.findViewById(R.id.tvone);
                holder.ivSelected = (ImageView) convertView.findViewById(R.id.ivSelected);
                holder.tvsites = (TextView) convertView.findViewById(R.id.tvtwo);
                holder.tvtime = (TextView) convertView.findViewById(R.id.tvthree);
                holder.relativeLayoutInfo = (RelativeLayout) convertView.findViewById(R.id.userinfo);
                holder.ivPrio = (ImageView) convertView.findViewById(R.id.ivPrio);
                holder.tvduetime = (TextView) convertView.findViewById(R.id.tvduetime);
                holder.tvrefid = (TextView) convertView.findViewById(R.id.tvrefid);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.tvusername.setText(mStringList.get(position).getLabel());
            // Looks up the creator's display name in the local database by user id.
            holder.tvsites.setText("Created by " + Global.trakdDB.getUsersname(mStringList.get(position).getCreatedby()));
            holder.tvtime.setText(gettime(mStringList.get(position).getTime()));
            holder.tvusername.setTypeface(global.typefacenormal);
            holder.tvsites.setTypeface(global.typefacenormal);
            holder.tvtime.setTypeface(global.typeface);
            holder.tvduetime.setTypeface(global.typeface);
            holder.tvrefid.setTypeface(global.typefacebold);

            // A tick shows only when the model is flagged and the position map is not empty. After
            // removeSelection empties the map, ticks disappear even if flags remain set.
            if (mStringList.get(position).getIsSelected() && mSelectedItemsIds != null
                    && mSelectedItemsIds.size() > 0) {
                holder.ivSelected.setVisibility(View.VISIBLE);
            } else {
                holder.ivSelected.setVisibility(View.GONE);
            }
            // Colour codes 0 to 3 each pick one of four question icons. Other codes set no icon
            // here.
            if (mStringList.get(position).getColorcode() == 0) {
                holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.question_orange));
            } else if (mStringList.get(position).getColorcode() == 1) {
                holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.question_blue));
            } else if (mStringList.get(position).getColorcode() == 2) {
                holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.question_green));
            } else if (mStringList.get(position).getColorcode() == 3) {
                holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.question_purple));
            }
            // Rows with an expiry get a due label. The Alert colour is chosen by finding the word
            // "expired" in the label text, so it relies on the wording of the expired string.
            if (mStringList.get(position).getExpiry() != null && !mStringList.get(position).getExpiry().isEmpty()) {
                String duelabel = getduelabel(mStringList.get(position).getExpiry());
                if (duelabel != null && duelabel.contains("expired")) {
                    holder.tvduetime.setTextColor(getResources().getColor(R.color.Alert));
                } else {
                    holder.tvduetime.setTextColor(getResources().getColor(R.color.due));
                }
                // The due line is hidden only when the current user has answered and the label
                // exists and is not expired. An expired or missing label stays visible.
                if (mStringList.get(position).getCurrentUserAnswered().equals("true") && duelabel != null && !duelabel.contains("expired")) {
                    holder.tvduetime.setVisibility(View.GONE);
                } else {
                    holder.tvduetime.setVisibility(View.VISIBLE);
                }
                holder.tvduetime.setText(duelabel);
                holder.tvduetime.setTypeface(global.typefaceitalic);
            } else {
                // With no expiry, the text is cleared but the visibility is left as the recycled
                // row had it.
                holder.tvduetime.setText("");
            }
            if (mStringList.get(position).getRefId() != null && !mStringList.get(position).getRefId().isEmpty()) {
                holder.tvrefid.setText(mStringList.get(position).getRefId());
            } else {
                holder.tvrefid.setText("");
            }

            // Tapping the user-info area parses the task's user responses as a JSON array and
            // lists their names in a dialog. Malformed JSON is logged and no dialog opens.
            holder.relativeLayoutInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONArray userarray = null;
                        userarray = new JSONArray(mStringList.get(position).getUserResponse());
                        LoadDeptfilter(returnUsernamesnames(userarray), mStringList.get(position).getLabel());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            return convertView;
        }

        /**
         * Joins the names found in Global.usersmap under each entry's "_id", separated by " , ".
         * For example, two known ids give "nameA , nameB". An id missing from the map adds the
         * text "null".
         */
        String returnUsernamesnames(JSONArray strary) {
            StringBuilder usernames = new StringBuilder();
            for (int i = 0; i < strary.length(); i++) {
                if ((i + 1) == strary.length()) {
                    usernames.append(Global.usersmap.get(strary.optJSONObject(i).optString("_id")));
                } else {
                    usernames.append(Global.usersmap.get(strary.optJSONObject(i).optString("_id")) + " , ");
                }
            }
            return usernames.toString();
        }

        /**
         * Shows a dialog with the task label as its header and one row for each name, plus a close
         * button. The header is first set to the sites text, then replaced by the label.
         */
        void LoadDeptfilter(String usernames, String label) {
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.newdialog);
            LinearLayout parent = (LinearLayout) dialog.findViewById(R.id.parent);
            TextView tvheader = (TextView) dialog.findViewById(R.id.tvheader);
            tvheader.setText(String.format("%1$s", Global.globalization("sites")).toUpperCase());
            TextView btntab = (TextView) dialog.findViewById(R.id.btnsubmit);
            TextView tvsites = (TextView) dialog.findViewById(R.id.tvsites);
            tvsites.setVisibility(View.GONE);
            btntab.setTypeface(global.typefacenormal);
            btntab.setText(Global.globalization(getResources().getString(R.string.close)).toUpperCase());
            // Splitting on "," and trimming turns "nameA , nameB" into two rows, "nameA" and
            // "nameB". A name that itself contains a comma becomes two rows.
            String[] customergroup = usernames.split(",");
            tvheader.setText(label);
            tvsites.setTypeface(global.typefacebold);
            tvheader.setTypeface(global.typefacenormal);
            for (int i = 0; i < customergroup.length; i++) {
                try {
                    LayoutInflater inflater = (LayoutInflater) getActivity()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    LinearLayout row = (LinearLayout) inflater.inflate(
                            R.layout.row_textview, null);
                    TextView textUrl = (TextView) row.findViewById(R.id.tvname);
                    textUrl.setTypeface(global.typefacenormal);
                    textUrl.setText(customergroup[i].trim());
                    parent.addView(row);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            btntab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

        /**
         * Parses the creation time with svtimeFormat1, falling back to svtimeFormat2. It formats
         * with mobtimeFormat2 when the date, at mobtimeFormat5 precision, is today, and with
         * mobtimeFormat12 otherwise.
         */
        String gettime(String time) {
            Log.i("msgstimigs", time);
            SimpleDateFormat formatter1 = new SimpleDateFormat(Global.svtimeFormat2);
            SimpleDateFormat formatter1dup = new SimpleDateFormat(Global.svtimeFormat1);
            String stimenull = Global.getCurrTimeFormat(Global.mobtimeFormat5);
            SimpleDateFormat sdf = new SimpleDateFormat(Global.mobtimeFormat5);
            SimpleDateFormat sdf1 = new SimpleDateFormat(Global.mobtimeFormat2);
            SimpleDateFormat sdf2 = new SimpleDateFormat(Global.mobtimeFormat12);
            String converteddate = null;
            Date date = null;
            try {
                date = formatter1dup.parse(time);
                converteddate = sdf.format(date);
            } catch (ParseException e) {
                try {
                    date = formatter1.parse(time);
                    converteddate = sdf.format(date);
                } catch (ParseException e1) {
                }
            }
            if (converteddate.equals(stimenull)) {
                return sdf1.format(date);
            } else {
                return sdf2.format(date);
            }
        }

        @Override
        public Filter getFilter() {
            // Created once and reused, so calls from the constructor, the search watcher and
            // refreshEvents all share one filter.
            if (valueFilter == null) {
                valueFilter = new ValueFilter();
            }
            return valueFilter;
        }


        // toggle selection; only tasks created by the current user can be selected
        public void toggleSelection(int position, ActionMode actionMode) {

            // Ownership is decided by comparing the task's creator with the stored user id. When
            // the first tap in a fresh mode is refused, the action mode is finished.
            String createdby = mStringList.get(position).getCreatedby();
            if (!createdby.equals(Global.loginPref.getString("userid", ""))) {
                Toast.makeText(getActivity(), "You can only archive tasks which you have created", Toast.LENGTH_SHORT).show();
                if (mSelectedItemsIds == null || mSelectedItemsIds.size() == 0)
                    actionMode.finish();
            } else {
                // Flips the current state. A position not yet in the map reads as false, so the
                // first toggle selects it.
                selectView(position, !mSelectedItemsIds.get(position));
            }
        }

        // remove selection after unchecked
        public void removeSelection() {
            // Replaces the map rather than clearing it, so an array returned earlier by
            // getSelectedIds keeps its old contents.
            mSelectedItemsIds = new SparseBooleanArray();
            notifyDataSetChanged();
        }

        // Item checked on selection
        private void selectView(int position, boolean value) {

            // For an off-screen position, getViewByPosition returns a newly built view, so the
            // tick change below does not show. The model flag and notifyDataSetChanged carry the
            // state to the real row instead.
            View v = getViewByPosition(position, lvtasks);
            ImageView ivSelected = (ImageView) v.findViewById(R.id.ivSelected);
            if (value) {
                mSelectedItemsIds.put(position, value);
                ivSelected.setVisibility(View.VISIBLE);
                mStringList.get(position).setIsSelected(true);
            } else {
                mSelectedItemsIds.delete(position);
                ivSelected.setVisibility(View.GONE);
                mStringList.get(position).setIsSelected(false);
            }
            notifyDataSetChanged();

        }


        // methods to select all
        public void selectAll() {

            if (mStringList != null && mStringList.size() > 0) {
                for (int position = 0; position < mStringList.size(); position++) {
                    String createdby = mStringList.get(position).getCreatedby();
                    if (createdby.equals(Global.loginPref.getString("userid", ""))) {
                        View v = getViewByPosition(position, lvtasks);
                        ImageView ivSelected = (ImageView) v.findViewById(R.id.ivSelected);
                        mSelectedItemsIds.put(position, true);
                        ivSelected.setVisibility(View.VISIBLE);
                        mStringList.get(position).setIsSelected(true);
                    }

                }
            }

        }

        // return selected values
        public SparseBooleanArray getSelectedIds() {
            return mSelectedItemsIds;
        }

        /**
         * Clears only the per-model flags. removeSelection clears the position map, and
         * onDestroyActionMode calls both.
         */
        public void resetSelectedList() {

            if (mStringList != null && mStringList.size() > 0) {
                for (int position = 0; position < mStringList.size(); position++) {
                    mStringList.get(position).setIsSelected(false);
                }
            }
        }

        /**
         * Turns an adapter position into a child index among the visible rows. For example, with
         * the first visible position at 10 and 6 children, positions 10 to 15 are on screen: 12
         * maps to child 2, while 20 gets a fresh view from the adapter.
         */
        public View getViewByPosition(int pos, ListView lvtasks) {
            final int firstListItemPosition = lvtasks.getFirstVisiblePosition();
            final int lastListItemPosition = firstListItemPosition + lvtasks.getChildCount() - 1;

            if (pos < firstListItemPosition || pos > lastListItemPosition) {
                return lvtasks.getAdapter().getView(pos, null, lvtasks);
            } else {
                final int childIndex = pos - firstListItemPosition;
                return lvtasks.getChildAt(childIndex);
            }
        }

        /**
         * Case-insensitive substring match on the label over mStringFilterList. An empty or null
         * constraint returns the whole source. Filter runs performFiltering on a worker thread and
         * publishResults on the UI thread.
         */
        private class ValueFilter extends Filter {


            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() > 0) {

                    ArrayList<messagemodel> filterList = new ArrayList<messagemodel>();
                    for (int i = 0; i < mStringFilterList.size(); i++) {
                        // Both sides are lowercased. For example, "fix" matches a label "Prefix
                        // Check".
                        if (mStringFilterList.get(i).getLabel().toString().toLowerCase().contains(constraint.toString().toLowerCase())) {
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

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the fragment's mStringList. For an empty constraint it becomes the
                // source list itself; otherwise it is a new list.
                mStringList = (ArrayList<messagemodel>) results.values;
                notifyDataSetChanged();
            }

        }

        private class Holder {
            TextView tvtime, tvusername, tvsites, tvduetime, tvrefid;
            ImageView ivPrio;
            ImageView ivSelected;
            RelativeLayout relativeLayoutInfo;
        }
    }

    /**
     * Registers on the bus and shows the filter bar when the page becomes visible, and unregisters
     * when it is hidden, so filter messages reach only the visible page.
     */
    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        if (isFragmentVisible_) {
            Global.filtermessagetabs.setVisibility(View.VISIBLE);
            Global.getBus().register(this);
        } else {
            Global.getBus().unregister(this);
        }
        super.setUserVisibleHint(isFragmentVisible_);
    }

    /**
     * Shows a progress dialog and posts the API key with the selected ids. Success with status "1"
     * shows the loading text and fetches the list again. Other statuses show the server's "msg". A
     * 401 triggers the logout path, and other failures show an error toast.
     */
    public void archiveChat(JSONArray chatIds) {
        global.loadDialog(getActivity(), true);
        global.changeDialog(getResources().getString(R.string.archivingpleasewait));
        JSONObject vars = new JSONObject();
        try {
            vars.put("apiKey", global.getApikey());
            // "messageId" carries the whole JSONArray of ids, so all selected tasks are archived
            // in one request.
            vars.put("messageId", chatIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncRequestHandler.getInstance().makeRequest(vars, Global
                        .formatLink(Global.archiveChats), getActivity(),
                new RequestListener() {

                    @Override
                    public void onSuccess(int i, Header[] headers,
                                          JSONObject response) {
                        // The progress dialog is dismissed first in every callback, so it never
                        // stays open whatever the outcome.
                        global.dismissAlertDialog();
                        String status = response.optString("status");
                        if (status != null) {
                            if (status.matches("1")) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.chatarchived), Toast.LENGTH_SHORT).show();
                                try {
                                    lvtasks.setVisibility(View.GONE);
                                    tverror.setVisibility(View.VISIBLE);
                                    tverror.setTypeface(global.typefacenormal);
                                    tverror.setText(String.format((getResources().getString(R.string.loadingtasks)), Global.globalization("Tasks")) + "...");
                                    if (lvtasks != null) {
                                        lvtasks.clearChoices();
                                    }
                                } catch (Exception e) {

                                }
                                // Fetches the list again from the server rather than removing rows
                                // locally, so the view reflects what the server now holds.
                                getServerMsgs();
                            } else {
                                Toast.makeText(getActivity(), response.optString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers,
                                          JSONObject response) {
                        global.dismissAlertDialog();
                        if (i == 401) {
                            global.addAnalytics("Logout",
                                    getActivity(),
                                    "401 Unauthorized Credentials archive",
                                    "Message chat");
                            global.deleteAllRecords(getActivity());
                        } else {
                            Toast.makeText(getActivity(),
                                    getResources().getString(R.string.errorincontactingserver),
                                    Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailureThrowable(int i, Header[] headers,
                                                   String response, Throwable throwable) {
                        global.dismissAlertDialog();
                        if (i == 401) {
                            global.addAnalytics("Logout",
                                    getActivity(),
                                    "401 Unauthorized Credentials archive",
                                    "Message chat");
                            global.deleteAllRecords(getActivity());
                        } else {
                            Toast.makeText(getActivity(),
                                    getResources().getString(R.string.errorincontactingserver),
                                    Toast.LENGTH_SHORT).show();
                        }

                    }

                });
    }

}
