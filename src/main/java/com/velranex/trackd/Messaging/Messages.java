/*
 * Shows the signed-in user's messages from the local database (Global.trakdDB) in a filterable
 * list, and refreshes that database from the server. Each resume runs prepareMsgData, which reads
 * the local rows through loadAdapter and fetches from the server only when none were found. A
 * pull-to-refresh always fetches. A successful fetch replaces all stored messages on a worker
 * thread in savemsgs, then posts mUpdateResults back to the main thread to reload the "all" view.
 * A tap opens MessageChat with the row's fields as extras. A long press ("Repeat") and the
 * floating button both clear the "MessageData" preferences, refill them and open NewMessage. The
 * fields msglist, datalen and messageids are shared by the loaders, the click handlers and the
 * adapter.
 */
package com.velranex.trackd.Messaging;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mxn.soul.flowingdrawer_core.FlowingView;
import com.mxn.soul.flowingdrawer_core.LeftDrawerLayout;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Menu.NewMenuFragment;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Messages extends AppCompatActivity {
    /**
     * Rebuilt on every non-empty loadAdapter call, so it always wraps the list that call returned.
     */
    private MessageAdapter mAdapter;
    /**
     * Held in a field so the option listeners created in loadmessagetypeDialog can dismiss the
     * same dialog.
     */
    Dialog messagedialog;
    /**
     * Points at the "MessageData" preferences. Each new composition clears them and refills them
     * before NewMessage is started.
     */
    SharedPreferences mprefs;
    private List<messagemodel> msgbuffer;
    /**
     * The rows currently shown. loadAdapter replaces the reference, so tap and long-press
     * positions always index into the most recent filtered result.
     */
    private List<messagemodel> msglist;
    private RecyclerView recyclerView;
    SwipeRefreshLayout srl_layout;
    private Toolbar toolbar;
    SharedPreferences dynamicprefs = null;
    /**
     * Message ids from the "ChatPage" preferences. The adapter shows a row in bold while its id is
     * in this set.
     */
    Set<String> messageids;
    /**
     * Created while the activity is constructed, so it posts to the main thread. This lets the
     * worker thread in savemsgs hand the view work back to the UI.
     */
    final Handler mHandler = new Handler();
    /**
     * Shared completion step for savemsgs and for server responses that store nothing new. It
     * always reloads the unfiltered "all" view, whatever filter was chosen before, and then stops
     * the refresh spinner.
     */
    final Runnable mUpdateResults = new Runnable() {
        @Override
        public void run() {
            Log.i("msglist", "" + Messages.this.datalen);
            Messages.this.loadAdapter("all");
            Messages.this.srl_layout.setRefreshing(false);
            Log.i("msglist", "" + Messages.this.msglist.size());
        }
    };
    /**
     * Row count from the last loadAdapter call. prepareMsgData fetches from the server only when
     * it is 0, and onRefresh forces it back to 0 before fetching.
     */
    int datalen = 0;
    FloatingActionButton fab = null;
    ImageView ivfilter = null;
    TextView tvnomsgs = null;
    Global global = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        this.tvnomsgs = (TextView) findViewById(R.id.tvnomsgs);
        // Until loadAdapter runs, the empty-list text stays hidden.
        this.tvnomsgs.setVisibility(View.GONE);
        this.global = new Global(this);
        this.fab = (FloatingActionButton) findViewById(R.id.fab);
        this.srl_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresher);
        LoadSIdebar();
        this.msglist = new ArrayList();
        this.recyclerView = (RecyclerView) findViewById(com.pazoinc.app.R.id.recycler_view);
        // The same "ChatPage" file holds the page state flag and the unread message ids.
        this.dynamicprefs = getSharedPreferences("ChatPage", MODE_PRIVATE);
        // One touch listener handles both gestures on the list. Both handlers read msglist at the
        // time of the gesture, not at the time the listener was made.
        this.recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), this.recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Stays null unless the row has a local uid, that is, a record that CheckMsgSynced
                // can look up.
                String offline = null;
                try {
                    Intent i = new Intent(Messages.this, MessageChat.class);
                    i.putExtra("from", "messages");
                    // A non-empty uid marks a row with a local sync record. CheckMsgSynced returns
                    // a map from which "offline" and "messageid" are read.
                    if (Messages.this.msglist.get(position).getUid() != null && !Messages.this.msglist.get(position).getUid().isEmpty()) {
                        offline = Global.trakdDB.CheckMsgSynced(Messages.this.msglist.get(position).getUid()).get("offline");
                    }
                    // Opening is refused when the model says "offline" and the stored sync record,
                    // if there is one, also says "offline". A toast explains why instead.
                    if (Messages.this.msglist.get(position).getOffline().equals("offline") && (offline == null || offline.equals("offline"))) {
                        Toast.makeText(Messages.this, String.format(Messages.this.getResources().getString(R.string.messageisnotsynched), Global.globalization("message")), Toast.LENGTH_SHORT).show();
                    } else {
                        // For a row with a sync record, the message id passed on comes from that
                        // record, not from the model, so the chat opens with the id stored at
                        // sync.
                        if (Messages.this.msglist.get(position).getUid() != null && !Messages.this.msglist.get(position).getUid().isEmpty()) {
                            i.putExtra("messageid", Global.trakdDB.CheckMsgSynced(Messages.this.msglist.get(position).getUid()).get("messageid"));
                        } else {
                            i.putExtra("messageid", Messages.this.msglist.get(position).getMessage_id());
                        }
                        i.putExtra("label", Messages.this.msglist.get(position).getLabel());
                        i.putExtra("fraction", Messages.this.msglist.get(position).getUserfraction());
                        i.putExtra("attachment", Messages.this.msglist.get(position).getAttachment());
                        i.putExtra("createdby", Messages.this.msglist.get(position).getCreatedby());
                        i.putExtra("question", Messages.this.msglist.get(position).getQuestion());
                        i.putExtra("type", Messages.this.msglist.get(position).getType());
                        i.putExtra("responsePrivate", Messages.this.msglist.get(position).getResponsePrivate());
                        i.putExtra("createdtime", Messages.this.msglist.get(position).getCreatedtime());
                        i.putExtra("ccusers", Messages.this.msglist.get(position).getCcusers());
                        i.putExtra("answertype", Messages.this.msglist.get(position).getAnswertype());
                        i.putExtra("attachmenttype", Messages.this.msglist.get(position).getAttachmenttype());
                        i.putExtra("expirytime", Messages.this.msglist.get(position).getExpiry());
                        String quetxt = Messages.this.msglist.get(position).getQuestion();
                        Messages.this.startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLongClick(View view, final int position) {
                // MessageData is wiped as soon as the dialog opens, before the user picks
                // anything, so leftover keys from an earlier composition never reach the repeated
                // one.
                Messages.this.mprefs = Messages.this.getSharedPreferences("MessageData", MODE_PRIVATE);
                Messages.this.mprefs.edit().clear().commit();
                final Dialog dialog = new Dialog(Messages.this);
                // The no-title feature must be requested before setContentView.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.deletechat);
                // The shared deletechat layout is reused: the delete option is hidden and the copy
                // option is relabeled as Repeat.
                TextView tvdelete = (TextView) dialog.findViewById(R.id.tvdeletechat);
                TextView tvcopy = (TextView) dialog.findViewById(R.id.tvcopychat);
                tvcopy.setTypeface(Messages.this.global.typeface);
                tvcopy.setText(Messages.this.getResources().getString(R.string.Repeat));
                tvdelete.setVisibility(View.GONE);
                tvcopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Messages.this, NewMessage.class);
                        // Each key is written with its own commit, so all of them are on disk
                        // before startActivity runs below.
                        Messages.this.mprefs.edit().putString("questiontype", Messages.this.msglist.get(position).getType()).commit();
                        Messages.this.mprefs.edit().putString("responsePrivate", Messages.this.msglist.get(position).getResponsePrivate()).commit();
                        Messages.this.mprefs.edit().putString("responsetype", Messages.this.msglist.get(position).getAnswertype()).commit();
                        Messages.this.mprefs.edit().putString("values", Messages.this.msglist.get(position).getValues()).commit();
                        Messages.this.mprefs.edit().putString("imagereq", Messages.this.msglist.get(position).getAttachmentreq()).commit();
                        Messages.this.mprefs.edit().putString("attachmentTypes", Messages.this.msglist.get(position).getAttachmenttype()).commit();
                        Messages.this.mprefs.edit().putString("label", Messages.this.msglist.get(position).getLabel()).commit();
                        Messages.this.mprefs.edit().putString("attachment", Messages.this.msglist.get(position).getAttachment()).commit();
                        // With no expiry, "date" is stored as an empty string. With an expiry, a
                        // new due time is worked out from the original creation time.
                        String expiry = Messages.this.msglist.get(position).getExpiry();
                        if (expiry != null && !expiry.isEmpty()) {
                            long expirylong = 0;
                            long currenttimelong = 0;
                            String currenttimestr = Messages.this.msglist.get(position).getTime();
                            SimpleDateFormat fT1 = new SimpleDateFormat(Global.svtimeFormat1);
                            SimpleDateFormat fT2 = new SimpleDateFormat(Global.svtimeFormat2);
                            try {
                                // The expiry and the creation time are each parsed on their own,
                                // trying svtimeFormat1 before svtimeFormat2.
                                expirylong = Messages.this.parseServerTime(expiry, fT1, fT2);
                                currenttimelong = Messages.this.parseServerTime(currenttimestr, fT1, fT2);
                                // Keep the original time span between creation and expiry for the repeated message
                                long expirytimediff = expirylong - currenttimelong;
                                // Worked example: created 10:00 and expiring 12:00 gives a span of
                                // 7,200,000 ms. Repeating at 15:00 gives a new expiry of 17:00,
                                // which is formatted with mobtimeFormat77.
                                long copyexpirytime = Global.getCurrTimeinMillisecs() + expirytimediff;
                                SimpleDateFormat fTdue = new SimpleDateFormat(Global.mobtimeFormat77);
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTimeInMillis(copyexpirytime);
                                Messages.this.mprefs.edit().putString("date", fTdue.format(calendar.getTime())).commit();
                            } catch (ParseException e) {
                                e.printStackTrace();
                                Messages.this.mprefs.edit().putString("date", "").commit();
                            }
                        } else {
                            Messages.this.mprefs.edit().putString("date", "").commit();
                        }
                        // usersansweredlist collects the original responders to carry over:
                        // everyone except the current user who still appears in the recipient set
                        // for the message's sites and departments.
                        JSONArray userresponses = null;
                        JSONArray usersansweredlist = new JSONArray();
                        Set<String> usersList;
                        try {
                            JSONArray selectedsitelist = new JSONArray(Messages.this.msglist.get(position).getSites());
                            JSONArray sitedeptarr = new JSONArray(Messages.this.msglist.get(position).getDepartment());
                            // The recipient set is rebuilt from the stored sites and departments
                            // JSON. A malformed value in either makes usersList null, and then no
                            // responder passes the filter below.
                            usersList = Global.trakdDB.getUsersForRepeat(selectedsitelist, sitedeptarr, Global.loginPref.getString("userid", ""));
                        } catch (Exception e3) {
                            new JSONArray();
                            e3.printStackTrace();
                            usersList = null;
                        }
                        try {
                            // The department JSON is parsed again here only to store it in
                            // canonical form. If it is malformed, the JSONException skips the
                            // response loop as well.
                            Messages.this.mprefs.edit().putString("saveddept", "" + new JSONArray(Messages.this.msglist.get(position).getDepartment())).commit();
                            userresponses = new JSONArray(Messages.this.msglist.get(position).getUserResponse());
                            for (int x = 0; x < userresponses.length(); x++) {
                                // optJSONObject returns null for a plain string entry, so the
                                // chained optString throws NullPointerException. Control then
                                // moves to the string-based loop below, which starts again from
                                // the first entry.
                                if (!Global.loginPref.getString("userid", "").equals(userresponses.optJSONObject(x).optString("_id")) && usersList != null && usersList.contains(userresponses.optJSONObject(x).optString("_id"))) {
                                    usersansweredlist.put(userresponses.optJSONObject(x).optString("_id"));
                                }
                            }
                        } catch (NullPointerException e4) {
                            // The user responses may be plain id strings instead of objects
                            for (int x2 = 0; x2 < userresponses.length(); x2++) {
                                try {
                                    if (!Global.loginPref.getString("userid", "").equals(userresponses.getString(x2)) && usersList != null && usersList.contains(userresponses.getString(x2))) {
                                        usersansweredlist.put(userresponses.getString(x2));
                                    }
                                } catch (JSONException e5) {
                                    e5.printStackTrace();
                                }
                            }
                        } catch (JSONException e6) {
                            e6.printStackTrace();
                        }
                        // The sites string is stored unparsed, while the departments were
                        // re-serialized above.
                        Messages.this.mprefs.edit().putString("savedsites", Messages.this.msglist.get(position).getSites()).commit();
                        // Stored as the array's JSON text, for example ["u1","u2"], or [] when no
                        // responder qualified.
                        Messages.this.mprefs.edit().putString("usersid", "" + usersansweredlist).commit();
                        Messages.this.startActivity(i);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }));
        this.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Messages.this.loadmessagetypeDialog();
            }
        });
        // This initial read is replaced each time loadAdapter runs, so the bold state follows the
        // latest stored set.
        this.messageids = getSharedPreferences("ChatPage", MODE_PRIVATE).getStringSet("messageids", new HashSet());
        this.srl_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is hidden during the fetch. It becomes visible again through
                // loadAdapter on success, or directly in the failure callbacks.
                Messages.this.datalen = 0;
                Messages.this.recyclerView.setVisibility(View.GONE);
                Messages.this.getServerMsgs();
            }
        });
    }

    /**
     * Chooser for a new item. Each of the four options clears nothing further and writes only
     * "questiontype" into the just-cleared MessageData before opening NewMessage.
     */
    void loadmessagetypeDialog() {
        this.mprefs = getSharedPreferences("MessageData", MODE_PRIVATE);
        this.mprefs.edit().clear().commit();
        this.messagedialog = new Dialog(this);
        this.messagedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.messagedialog.setContentView(R.layout.message_types);
        ImageView ivclose = (ImageView) this.messagedialog.findViewById(R.id.ivclosemsgdialog);
        TextView tvmsg = (TextView) this.messagedialog.findViewById(R.id.tvsendmsg);
        TextView tvapproval = (TextView) this.messagedialog.findViewById(R.id.tvapproval);
        TextView tvtask = (TextView) this.messagedialog.findViewById(R.id.tvtask);
        TextView tvqstn = (TextView) this.messagedialog.findViewById(R.id.tvquestion);
        // The option labels are built from format strings filled with the Global.globalization
        // term for each type.
        tvmsg.setText(String.format(getResources().getString(R.string.sndmsg), Global.globalization("message")));
        tvapproval.setText(String.format(getResources().getString(R.string.requestapproval), Global.globalization("approval")));
        tvtask.setText(String.format(getResources().getString(R.string.createtask), Global.globalization("task")));
        tvqstn.setText(String.format(getResources().getString(R.string.askqstn), Global.globalization("question")));
        tvmsg.setTypeface(this.global.typeface);
        tvapproval.setTypeface(this.global.typeface);
        tvtask.setTypeface(this.global.typeface);
        tvqstn.setTypeface(this.global.typeface);
        ivclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Messages.this.messagedialog.dismiss();
            }
        });
        tvmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Messages.this.messagedialog.dismiss();
                Intent i = new Intent(Messages.this, NewMessage.class);
                Messages.this.mprefs.edit().putString("questiontype", "message").commit();
                Messages.this.startActivity(i);
            }
        });
        tvapproval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Messages.this.messagedialog.dismiss();
                Intent i = new Intent(Messages.this, NewMessage.class);
                Messages.this.mprefs.edit().putString("questiontype", "approval").commit();
                Messages.this.startActivity(i);
            }
        });
        tvtask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Messages.this.messagedialog.dismiss();
                Intent i = new Intent(Messages.this, NewMessage.class);
                Messages.this.mprefs.edit().putString("questiontype", "task").commit();
                Messages.this.startActivity(i);
            }
        });
        tvqstn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Messages.this.messagedialog.dismiss();
                Intent i = new Intent(Messages.this, NewMessage.class);
                Messages.this.mprefs.edit().putString("questiontype", "question").commit();
                Messages.this.startActivity(i);
            }
        });
        this.messagedialog.show();
    }

    /**
     * Local data comes first. For example, 5 stored rows are shown straight away with no network
     * call, while 0 rows turn on the spinner and start getServerMsgs.
     */
    private void prepareMsgData() {
        loadAdapter("all");
        if (this.datalen == 0) {
            this.srl_layout.setRefreshing(true);
            getServerMsgs();
        }
    }

    /**
     * Sends the API key to the messages endpoint and uses the response to replace the local
     * message table. Every callback either reloads the list or puts the view back, except on a
     * 401, which logs the user out.
     */
    void getServerMsgs() {
        JSONObject params = new JSONObject();
        try {
            params.put("apiKey", this.global.getApikey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncRequestHandler.getInstance().makeRequest(params, Global.formatLink(Global.getMessages), this, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                // optString returns an empty string for a missing status, so a missing or non-"1"
                // status takes the plain reload path below.
                String status = response.optString("status");
                if (status != null) {
                    // matches needs the whole string to be "1", so a value such as "10" is not
                    // success.
                    if (status.matches("1")) {
                        if (response.optJSONArray("list") != null && response.optJSONArray("list").length() > 0) {
                            // All stored messages are deleted before the new list is inserted, so
                            // the local table ends up holding exactly what the server returned.
                            Global.trakdDB.deleteAllmessages();
                            // Resets the stored unread ids in ChatPage. The messageids field is
                            // reloaded from them in loadAdapter.
                            Messages.this.getSharedPreferences("ChatPage", MODE_PRIVATE).edit().putStringSet("messageids", new HashSet()).commit();
                            Messages.this.savemsgs(response.optJSONArray("list"));
                            // Returns without stopping the spinner. savemsgs posts mUpdateResults
                            // once its insert finishes, and that clears it.
                            return;
                        }
                        // An explicitly empty server list also clears the table and the unread
                        // set, so the page then shows the no-messages text.
                        if (response.optJSONArray("list") != null && response.optJSONArray("list").length() == 0) {
                            Messages.this.getSharedPreferences("ChatPage", MODE_PRIVATE).edit().putStringSet("messageids", new HashSet()).commit();
                            Global.trakdDB.deleteAllmessages();
                        }
                        Messages.this.srl_layout.setRefreshing(false);
                        Messages.this.mHandler.post(Messages.this.mUpdateResults);
                        return;
                    }
                    Messages.this.srl_layout.setRefreshing(false);
                    Messages.this.mHandler.post(Messages.this.mUpdateResults);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                // A 401 records a logout analytics event and deletes all local records through
                // deleteAllRecords, then returns without touching the spinner or the list.
                if (statusCode == 401) {
                    Messages.this.global.addAnalytics("Logout", Messages.this.getApplicationContext(), "401 Unauthorized Credentials list", "Message page");
                    Messages.this.global.deleteAllRecords(Messages.this.getApplicationContext());
                    return;
                }
                // Other failures keep the old local rows and only undo onRefresh's hiding of the
                // list.
                Messages.this.srl_layout.setRefreshing(false);
                Messages.this.recyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String res, Throwable t) {
                if (statusCode == 401) {
                    Messages.this.global.addAnalytics("Logout", Messages.this.getApplicationContext(), "401 Unauthorized Credentials list", "Message page");
                    Messages.this.global.deleteAllRecords(Messages.this.getApplicationContext());
                    return;
                }
                Messages.this.srl_layout.setRefreshing(false);
                Messages.this.recyclerView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The database insert runs off the main thread. The reload is then posted to mHandler because
     * loadAdapter changes views. An empty array skips the insert but still triggers the reload.
     */
    void savemsgs(final JSONArray msgsarray) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (msgsarray.length() > 0) {
                    Global.trakdDB.insertAllMessages(msgsarray);
                }
                Messages.this.mHandler.post(Messages.this.mUpdateResults);
            }
        }).start();
    }

    /**
     * Keeps the drawer in Global.mLeftDrawerLayout so other screens and the toolbar can toggle it.
     * A menu fragment already attached to the container, for example after re-creation, is reused
     * instead of being added a second time.
     */
    public void LoadSIdebar() {
        Global.mLeftDrawerLayout = (LeftDrawerLayout) findViewById(R.id.id_drawerlayout);
        FragmentManager mFragmentManager = getSupportFragmentManager();
        NewMenuFragment mMenuFragment = (NewMenuFragment) mFragmentManager.findFragmentById(R.id.id_container_menu);
        FlowingView mFlowingView = (FlowingView) findViewById(R.id.sv);
        setupToolbar();
        if (mMenuFragment == null) {
            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            mMenuFragment = new NewMenuFragment();
            mFragmentTransaction.add(R.id.id_container_menu, mMenuFragment).commit();
        }
        Global.mLeftDrawerLayout.setFluidView(mFlowingView);
        Global.mLeftDrawerLayout.setMenuFragment(mMenuFragment);
    }

    /**
     * Sets up the custom toolbar: the hamburger icon toggles the drawer, and the filter icon opens
     * a popup whose choices reload the list with a type filter.
     */
    protected void setupToolbar() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar_alt);
        setSupportActionBar(this.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.white_hamburger_menu);
        TextView menuSelected = (TextView) findViewById(R.id.menuSelected);
        menuSelected.setText(String.format("%1$s", Global.globalization("Messages")));
        this.ivfilter = (ImageView) findViewById(R.id.ivfilter);
        this.ivfilter.setVisibility(View.VISIBLE);
        this.ivfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(Messages.this, Messages.this.ivfilter);
                popup.getMenuInflater().inflate(R.menu.filtermenu, popup.getMenu());
                MenuItem msgmenu = popup.getMenu().findItem(R.id.menu_message);
                MenuItem approvalmenu = popup.getMenu().findItem(R.id.menu_approval);
                MenuItem taskmenu = popup.getMenu().findItem(R.id.menu_task);
                MenuItem qstnmenu = popup.getMenu().findItem(R.id.menu_qstn);
                MenuItem sentofmenu = popup.getMenu().findItem(R.id.menu_sent_by_me);
                msgmenu.setTitle(String.format("%1$s", Global.globalization("message")));
                approvalmenu.setTitle(String.format("%1$s", Global.globalization("approval")));
                taskmenu.setTitle(String.format("%1$s", Global.globalization("task")));
                qstnmenu.setTitle(String.format("%1$s", Global.globalization("question")));
                sentofmenu.setTitle(Messages.this.getResources().getString(R.string.sentbyme));
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each popup choice maps to the filter string passed to loadAdapter and on
                        // to getMessages: "all", one of the four types, or "me" for sent by me.
                        if (item.getItemId() == R.id.menu_all) {
                            Messages.this.loadAdapter("all");
                        } else if (item.getItemId() == R.id.menu_message) {
                            Messages.this.loadAdapter("message");
                        } else if (item.getItemId() == R.id.menu_approval) {
                            Messages.this.loadAdapter("approval");
                        } else if (item.getItemId() == R.id.menu_task) {
                            Messages.this.loadAdapter("task");
                        } else if (item.getItemId() == R.id.menu_qstn) {
                            Messages.this.loadAdapter("question");
                        } else if (item.getItemId() == R.id.menu_sent_by_me) {
                            Messages.this.loadAdapter("me");
                        } else if (item.getItemId() == R.id.menu_sent_by_me) {
                            Messages.this.loadAdapter("me");
                        }
                        return true;
                    }
                });
                // Force the popup menu to show its item icons
                try {
                    Field mpopup = PopupMenu.class.getDeclaredField("mPopup");
                    mpopup.setAccessible(true);
                    Object menupopJelper = mpopup.get(popup);
                    Method method = menupopJelper.getClass().getDeclaredMethod("setForceShowIcon", Boolean.TYPE);
                    method.invoke(menupopJelper, true);
                } catch (Exception e) {
                    popup.show();
                    return;
                }
                popup.show();
            }
        });
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.mLeftDrawerLayout.toggle();
            }
        });
        menuSelected.setTypeface(this.global.typefacebold);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_messages, menu);
        // The archived-messages item title is filled with the globalized "Messages" term.
        menu.findItem(R.id.action_View_archived_msgs).setTitle(String.format(getResources().getString(R.string.showarchivedmesages), Global.globalization("Messages")));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_View_archived_msgs) {
            Intent i = new Intent(this, ArchivedChats.class);
            startActivity(i);
        }
        // The home item finishes the activity through onBackPressed, after the archived-messages
        // check above.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Builds the due label for an expiry, or returns null when it cannot be parsed or is on an
     * earlier day. The due time and now are each cut down by formatting and re-parsing with
     * mobtimeFormat5, and the results are compared to choose a same-day or day-count label.
     */
    String getduelabel(String duetime) {
        SimpleDateFormat fT1 = new SimpleDateFormat(Global.svtimeFormat1);
        SimpleDateFormat fT2 = new SimpleDateFormat(Global.svtimeFormat2);
        SimpleDateFormat fTdue = new SimpleDateFormat(Global.mobtimeFormat5);
        String currdatestr = Global.getCurrTimeFormat(Global.mobtimeFormat5);
        long currdatediff = 0;
        try {
            // If the current date string fails to parse, currdatediff stays 0.
            currdatediff = fTdue.parse(currdatestr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date dueDate = null;
        long currtimestimstamp = Global.getCurrTimeinMillisecs();
        long duehrdatediff = 0;
        try {
            dueDate = fT1.parse(duetime);
            duehrdatediff = dueDate.getTime();
        } catch (ParseException e2) {
            try {
                dueDate = fT2.parse(duetime);
                duehrdatediff = dueDate.getTime();
            } catch (ParseException e3) {
                e3.printStackTrace();
            }
        }
        // Null when neither server format parses the expiry. The caller then sets null text, which
        // shows an empty label.
        if (dueDate == null) {
            return null;
        }
        try {
            String duedatestr = fTdue.format(dueDate);
            long duedatediff = fTdue.parse(duedatestr).getTime();
            if (duedatediff == currdatediff) {
                // Due today: label in minutes or hours
                long timediff = duehrdatediff - currtimestimstamp;
                // The absolute value is taken by removing "-" from the number's text. Examples:
                // +45 min = 2,700,000 ms gives 45 minutes; +90 min = 5,400,000 ms gives 1 hour
                // (singular); −2 h = 7,200,000 ms gives Overdue 2 hours.
                return timediff >= 0 ? timediff < 3600000 ? getResources().getString(R.string.duein) + (timediff / 60000) + getResources().getString(R.string.minutes) : timediff / 3600000 == 1 ? getResources().getString(R.string.duein) + (timediff / 3600000) + getResources().getString(R.string.hour) : getResources().getString(R.string.duein) + (timediff / 3600000) + getResources().getString(R.string.hours) : (Long.parseLong(("" + timediff).replace("-", "")) < 3600000 ? "Overdue " + (Long.parseLong(("" + timediff).replace("-", "")) / 60000) + " " + getResources().getString(R.string.minutes) : Long.parseLong(("" + timediff).replace("-", "")) / 3600000 == 1 ? getResources().getString(R.string.Overdue) + " " + (Long.parseLong(("" + timediff).replace("-", "")) / 3600000) + " " + getResources().getString(R.string.hour) : getResources().getString(R.string.Overdue) + " " + (Long.parseLong(("" + timediff).replace("-", "")) / 3600000) + getResources().getString(R.string.hours)).replace("-", "");
            }
            // An expiry on an earlier day gets no label at all; only same-day expiries can be
            // marked overdue.
            if (duedatediff <= currdatediff) {
                return null;
            }
            // For future days the label is the whole-day difference. For example, 3 days gives
            // 259,200,000 / 86,400,000 = 3 and "duein" + 3 + days; a difference of 0 or 1 days is
            // shown as 1 day.
            long datediff = duedatediff - currdatediff;
            return datediff < 0 ? datediff / 86400000 == 0 || datediff / 86400000 == 1 ? getResources().getString(R.string.Overdue) + " 1" + getResources().getString(R.string.day) : getResources().getString(R.string.Overdue) + " " + (datediff / 86400000) + getResources().getString(R.string.days) : datediff / 86400000 == 0 || datediff / 86400000 == 1 ? getResources().getString(R.string.duein) + "1" + getResources().getString(R.string.day) : getResources().getString(R.string.duein) + (datediff / 86400000) + getResources().getString(R.string.days);
        } catch (ParseException e4) {
            return null;
        }
    }

    /**
     * Row timestamp text: mobtimeFormat2 when the timestamp falls on today's mobtimeFormat5 value,
     * otherwise mobtimeFormat12. A timestamp that neither server format parses gives an empty
     * string.
     */
    String gettime(String timestamp) {
        Log.i("msgstimigs", timestamp);
        SimpleDateFormat fT2 = new SimpleDateFormat(Global.svtimeFormat2);
        SimpleDateFormat fT1 = new SimpleDateFormat(Global.svtimeFormat1);
        String currdatestr = Global.getCurrTimeFormat(Global.mobtimeFormat5);
        SimpleDateFormat fTdue = new SimpleDateFormat(Global.mobtimeFormat5);
        SimpleDateFormat fT = new SimpleDateFormat(Global.mobtimeFormat2);
        SimpleDateFormat f = new SimpleDateFormat(Global.mobtimeFormat12);
        Date dueDate = null;
        String duedatestr = null;
        try {
            dueDate = fT1.parse(timestamp);
            duedatestr = fTdue.format(dueDate);
        } catch (ParseException e) {
            try {
                dueDate = fT2.parse(timestamp);
                duedatestr = fTdue.format(dueDate);
            } catch (ParseException e2) {
            }
        }
        if (duedatestr == null) {
            return "";
        }
        return duedatestr.equals(currdatestr) ? fT.format(dueDate) : f.format(dueDate);
    }

    /**
     * Tries svtimeFormat1 first and falls back to svtimeFormat2. Only the second format's
     * ParseException reaches the caller.
     */
    private long parseServerTime(String time, SimpleDateFormat fT1, SimpleDateFormat fT2) throws ParseException {
        try {
            return fT1.parse(time).getTime();
        } catch (ParseException e) {
            return fT2.parse(time).getTime();
        }
    }

    /**
     * Parses with svtimeFormat1 only and returns the epoch milliseconds as a decimal string.
     */
    String getTimeinMilisecs(String timestamp) {
        Date _timeinmillisecount = null;
        SimpleDateFormat f = new SimpleDateFormat(Global.svtimeFormat1);
        try {
            _timeinmillisecount = f.parse(timestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.i("timeinms", "" + _timeinmillisecount.getTime());
        return "" + _timeinmillisecount.getTime();
    }

    /**
     * Re-queries the database for the given filter and the current user id, then rebuilds the
     * adapter. It also reloads messageids so the bold rows match what getServerMsgs last stored.
     */
    void loadAdapter(String messagetype) {
        this.recyclerView.setVisibility(View.VISIBLE);
        // Empties the list the previous adapter still holds before the reference is replaced with
        // the new query result.
        this.msglist.clear();
        this.messageids = getSharedPreferences("ChatPage", MODE_PRIVATE).getStringSet("messageids", new HashSet());
        this.msglist = Global.trakdDB.getMessages(messagetype, Global.loginPref.getString("userid", ""));
        this.datalen = this.msglist.size();
        if (this.datalen > 0) {
            this.tvnomsgs.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.VISIBLE);
            this.mAdapter = new MessageAdapter(this.msglist);
            // A fresh layout manager and animator are attached on every non-empty load, together
            // with the new adapter.
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            this.recyclerView.setLayoutManager(mLayoutManager);
            this.recyclerView.setItemAnimator(new DefaultItemAnimator());
            this.recyclerView.setAdapter(this.mAdapter);
            return;
        }
        // With no rows, the no-messages text (with the globalized term) replaces the list.
        this.tvnomsgs.setText(String.format(getResources().getString(R.string.nomessagestodisplay), Global.globalization("Messages")));
        this.tvnomsgs.setVisibility(View.VISIBLE);
        this.recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        // Marks the page as active in "ChatPage" before the foreground state is set. onPause here
        // does not change this key.
        this.dynamicprefs.edit().putString("messagepage", "active").commit();
        Global.setAppStateForeground(this);
        super.onResume();
        // Runs on every resume, so returning from MessageChat or NewMessage reloads the rows from
        // the database.
        prepareMsgData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
    }

    /**
     * Binds message models to messagerow views. It reads messageids, global and the time helpers
     * from the enclosing activity.
     */
    public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MyViewHolder> {
        /**
         * The same list object that loadAdapter assigned to Messages.msglist when this adapter was
         * built.
         */
        private List<messagemodel> msglist;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView tvduetime;
            public TextView tvmsg;
            public TextView tvname;
            public TextView tvprefix;
            public TextView tvtime;
            public ImageView ivtype = null;

            public MyViewHolder(View view) {
                super(view);
                this.tvprefix = (TextView) view.findViewById(R.id.tvprefix);
                this.tvmsg = (TextView) view.findViewById(R.id.tvmsg);
                // The name field is bound to the tvsdept view, which shows the sender's name.
                this.tvname = (TextView) view.findViewById(R.id.tvsdept);
                this.tvtime = (TextView) view.findViewById(R.id.tvtime);
                this.tvduetime = (TextView) view.findViewById(R.id.tvduetime);
                this.ivtype = (ImageView) view.findViewById(R.id.ivtype);
            }
        }

        public MessageAdapter(List<messagemodel> moviesList) {
            this.msglist = moviesList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.messagerow, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Each bind looks up the sender's display name through getUsersname and fills the
            // prefix field with the model's usersanswered text.
            messagemodel msgprop = this.msglist.get(position);
            holder.tvmsg.setText(msgprop.getLabel());
            // A message is bold while its id is in the ChatPage "messageids" set loaded in
            // loadAdapter.
            if (Messages.this.messageids.contains(msgprop.getMessage_id())) {
                holder.tvmsg.setTypeface(Messages.this.global.typefacebold);
            } else {
                holder.tvmsg.setTypeface(Messages.this.global.typefacenormal);
            }
            holder.tvname.setText(Global.trakdDB.getUsersname(msgprop.getCreatedby()));
            holder.tvtime.setText(Messages.this.gettime(msgprop.getTime()));
            holder.tvprefix.setText(msgprop.getUsersanswered());
            if (msgprop.getExpiry() != null && !msgprop.getExpiry().isEmpty()) {
                String duelable = Messages.this.getduelabel(msgprop.getExpiry());
                // Only labels containing the literal "Overdue" get the Alert color. Due labels and
                // null labels use the due color.
                if (duelable == null || !duelable.contains("Overdue")) {
                    holder.tvduetime.setTextColor(Messages.this.getResources().getColor(R.color.due));
                } else {
                    holder.tvduetime.setTextColor(Messages.this.getResources().getColor(R.color.Alert));
                }
                // Once the current user has answered, the due label is hidden, though its text and
                // color are still set.
                if (msgprop.getCurrentUserAnswered().equals("true")) {
                    holder.tvduetime.setVisibility(View.GONE);
                } else {
                    holder.tvduetime.setVisibility(View.VISIBLE);
                }
                holder.tvduetime.setText(duelable);
                holder.tvduetime.setTypeface(Messages.this.global.typefaceitalic);
            } else {
                // Without an expiry, the due text is cleared and its visibility is left unchanged.
                holder.tvduetime.setText("");
            }
            holder.tvname.setTypeface(Messages.this.global.typefacenormal);
            holder.tvtime.setTypeface(Messages.this.global.typefacenormal);
            // The type icon is chosen by the exact type string: message, task, question or
            // approval.
            if (this.msglist.get(position).getType().equals("message")) {
                holder.ivtype.setImageDrawable(Messages.this.getResources().getDrawable(R.drawable.message));
            } else if (this.msglist.get(position).getType().equals("task")) {
                holder.ivtype.setImageDrawable(Messages.this.getResources().getDrawable(R.drawable.task));
            } else if (this.msglist.get(position).getType().equals("question")) {
                holder.ivtype.setImageDrawable(Messages.this.getResources().getDrawable(R.drawable.question));
            } else if (this.msglist.get(position).getType().equals("approval")) {
                holder.ivtype.setImageDrawable(Messages.this.getResources().getDrawable(R.drawable.approval));
            }
        }

        @Override
        public int getItemCount() {
            return this.msglist.size();
        }
    }
}
