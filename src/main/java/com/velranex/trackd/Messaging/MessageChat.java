package com.velranex.trackd.Messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One task or message thread: the message, its responses (fetched from the server into the local
 * "responses" table), a comment box and, while the message is open for answers, its answer. A
 * comment is stored as an offline "comments" row and sent to Global.sendresponse (the row is
 * marked online from the reply, as quote does); an answer is stored as an offline "answer" row
 * for the sync service.
 * Pushed responses for the open message arrive through the PROCESS_MESSAGE broadcast.
 * Extras as FragmentTasks passes them: messageid, label, fraction, attachment, createdby,
 * question, type, responsePrivate, createdtime, ccusers, answertype, attachmenttype, expirytime,
 * from, fromarchived.
 */
public class MessageChat extends AppCompatActivity {

    public static final String PROCESS_MESSAGE = "com.as400samplecode.intent.action.PROCESS_MESSAGE";

    Global global;
    String messageid, label, fraction, attachment, createdby, question, type, responsePrivate,
            createdtime, ccusers, answertype, expirytime, currentuserid;
    boolean archived;
    ListView lvresponses;
    EditText etcomment, etanswer;
    RadioGroup rgoptions;
    LinearLayout llchecks;
    ArrayList<String> optionValues = new ArrayList<String>();
    MessageReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_chat);
        global = new Global(MessageChat.this);
        currentuserid = Global.loginPref.getString("userid", "");

        Bundle extras = getIntent().getExtras();
        messageid = extras.getString("messageid");
        label = extras.getString("label");
        fraction = extras.getString("fraction");
        attachment = extras.getString("attachment");
        createdby = extras.getString("createdby");
        question = extras.getString("question");
        type = extras.getString("type");
        responsePrivate = extras.getString("responsePrivate");
        createdtime = extras.getString("createdtime");
        ccusers = extras.getString("ccusers");
        answertype = extras.getString("answertype");
        expirytime = extras.getString("expirytime");
        archived = "true".equals(extras.getString("fromarchived"));

        setTitle(label);
        TextView tvlabel = (TextView) findViewById(R.id.tv_msgchat_label);
        TextView tvcreator = (TextView) findViewById(R.id.tv_msgchat_creator);
        TextView tvinfo = (TextView) findViewById(R.id.tv_msgchat_info);
        lvresponses = (ListView) findViewById(R.id.lv_msgchat_responses);
        etcomment = (EditText) findViewById(R.id.et_msgchat_comment);
        Button btnsend = (Button) findViewById(R.id.btn_msgchat_send);

        tvlabel.setText(label);
        tvlabel.setTypeface(global.typefacebold);
        String creator = Global.getUsernameFromUsermap(createdby);
        tvcreator.setText((creator != null ? creator : "") + "  " + (createdtime != null ? createdtime : "")
                + (fraction != null && !fraction.isEmpty() ? "  " + fraction : ""));
        tvcreator.setTypeface(global.typeface);

        // The creator sees the delivery and response statistics, the others the recipients.
        tvinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (currentuserid.equals(createdby)) {
                    intent = new Intent(MessageChat.this, MessageStats.class);
                    intent.putExtra("messageid", messageid);
                    intent.putExtra("attachment", attachment);
                } else {
                    intent = new Intent(MessageChat.this, GroupInfo.class);
                    intent.putExtra("messageid", messageid);
                    intent.putExtra("ccusers", ccUserNames());
                }
                startActivity(intent);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        });

        btnsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = etcomment.getText().toString().trim();
                if (comment.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.entercomment), Toast.LENGTH_SHORT).show();
                    return;
                }
                addcomment(true, messageid, comment, label, global);
                etcomment.setText("");
            }
        });

        if (archived) {
            findViewById(R.id.ll_msgchat_reply).setVisibility(View.GONE);
        }
        loadAnswerSection();
        getServerResponses();
    }

    /**
     * Fetches the message's responses and stores those not yet in the local table (a push adds
     * them while the thread is open), then lists them. The creator's statistics count the answers
     * stored here.
     */
    void getServerResponses() {
        JSONObject params = new JSONObject();
        try {
            params.put("apiKey", global.getApikey());
            params.put("messageId", messageid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncRequestHandler.getInstance().makeRequest(params, Global.formatLink(Global.getresponses), MessageChat.this, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response.optString("status").matches("1") && response.optJSONArray("responses") != null) {
                    JSONArray all = response.optJSONArray("responses");
                    JSONArray fresh = new JSONArray();
                    for (int i = 0; i < all.length(); i++) {
                        if (Global.trakdDB.checkResponseinDB(all.optJSONObject(i).optString("_id")) == 0) {
                            fresh.put(all.optJSONObject(i));
                        }
                    }
                    Global.trakdDB.insertAllResponsesSingleMessage(fresh);
                    loadResponses();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == 401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials get responses", "MessageChat page");
                    global.deleteAllRecords(getApplicationContext());
                }
            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (statusCode == 401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials get responses", "MessageChat page");
                    global.deleteAllRecords(getApplicationContext());
                }
            }
        });
    }

    /**
     * GroupInfo lists the CC users by name, comma separated; the message keeps their ids as a JSON
     * array.
     */
    String ccUserNames() {
        StringBuilder names = new StringBuilder();
        try {
            JSONArray ids = new JSONArray(ccusers);
            for (int i = 0; i < ids.length(); i++) {
                String name = Global.getUsernameFromUsermap(ids.optString(i));
                if (!name.isEmpty()) {
                    names.append(names.length() > 0 ? ", " : "").append(name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return names.toString();
    }

    /**
     * Builds the answer controls from the question: options from the task/approval settings for
     * those message types, the question's own options for single and multi select, a text field
     * otherwise. Hidden for archived or expired messages and for questions without an answer type.
     */
    void loadAnswerSection() {
        LinearLayout llanswer = (LinearLayout) findViewById(R.id.ll_msgchat_answer);
        TextView tvquestion = (TextView) findViewById(R.id.tv_msgchat_question);
        etanswer = (EditText) findViewById(R.id.et_msgchat_answer);
        rgoptions = (RadioGroup) findViewById(R.id.rg_msgchat_options);
        llchecks = (LinearLayout) findViewById(R.id.ll_msgchat_checks);
        Button btnanswer = (Button) findViewById(R.id.btn_msgchat_answer);

        JSONObject qobj = null;
        try {
            qobj = new JSONArray(question).optJSONObject(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (answertype == null && qobj != null) {
            answertype = qobj.optString("type");
        }
        if (archived || isExpired() || answertype == null || answertype.isEmpty()
                || answertype.matches(global.answerTypeChecklist)) {
            llanswer.setVisibility(View.GONE);
            return;
        }
        if (qobj != null) {
            tvquestion.setText(qobj.optString("label"));
        }

        etanswer.setVisibility(View.GONE);
        rgoptions.setVisibility(View.GONE);
        llchecks.setVisibility(View.GONE);
        if (type != null && (type.matches("task") || type.matches("approval"))) {
            // Task and approval answers store the option key ("1" to "4") of the settings' options,
            // kept under "tasks" and "approval" (SettingsLoader).
            JSONObject settings = null;
            try {
                settings = new JSONObject(Global.appPref.getString(type.matches("task") ? "tasks" : "approval", "1"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject options = settings != null ? settings.optJSONObject("values") : null;
            for (int i = 1; options != null && i <= 4; i++) {
                if (!options.optString("" + i).isEmpty()) {
                    addOption(options.optString("" + i), "" + i);
                }
            }
            rgoptions.setVisibility(View.VISIBLE);
        } else if (answertype.matches(global.answerTypeSingleselect) || answertype.matches(global.answerTypeMultiSelect)) {
            JSONArray values = qobj != null ? qobj.optJSONArray("values") : null;
            for (int i = 0; values != null && i < values.length(); i++) {
                if (answertype.matches(global.answerTypeMultiSelect)) {
                    CheckBox checkBox = new CheckBox(this);
                    checkBox.setText(values.optString(i));
                    llchecks.addView(checkBox);
                } else {
                    addOption(values.optString(i), values.optString(i));
                }
            }
            if (answertype.matches(global.answerTypeMultiSelect)) {
                llchecks.setVisibility(View.VISIBLE);
            } else {
                rgoptions.setVisibility(View.VISIBLE);
            }
        } else {
            etanswer.setVisibility(View.VISIBLE);
        }

        btnanswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object values = getAnswerValues();
                if (values == null) {
                    Toast.makeText(getApplicationContext(), "Please answer the " + Global.globalization("question"), Toast.LENGTH_SHORT).show();
                    return;
                }
                storeAnswer(values);
            }
        });
    }

    void addOption(String text, String value) {
        RadioButton radioButton = new RadioButton(this);
        radioButton.setText(text);
        radioButton.setId(View.generateViewId());
        rgoptions.addView(radioButton);
        optionValues.add(value);
    }

    /**
     * The chosen option value, the checked labels as a JSON array, or the typed text; null when
     * nothing was given.
     */
    Object getAnswerValues() {
        if (rgoptions.getVisibility() == View.VISIBLE) {
            int checked = rgoptions.indexOfChild(rgoptions.findViewById(rgoptions.getCheckedRadioButtonId()));
            return checked >= 0 ? optionValues.get(checked) : null;
        }
        if (llchecks.getVisibility() == View.VISIBLE) {
            JSONArray checkedValues = new JSONArray();
            for (int i = 0; i < llchecks.getChildCount(); i++) {
                CheckBox checkBox = (CheckBox) llchecks.getChildAt(i);
                if (checkBox.isChecked()) {
                    checkedValues.put(checkBox.getText().toString());
                }
            }
            return checkedValues.length() > 0 ? checkedValues : null;
        }
        String text = etanswer.getText().toString().trim();
        return text.isEmpty() ? null : text;
    }

    /**
     * The expiry is parsed like Messages does: svtimeFormat1 first, then svtimeFormat2.
     */
    boolean isExpired() {
        if (expirytime == null || expirytime.isEmpty()) {
            return false;
        }
        long expiry;
        try {
            expiry = new SimpleDateFormat(Global.svtimeFormat1).parse(expirytime).getTime();
        } catch (Exception e) {
            try {
                expiry = new SimpleDateFormat(Global.svtimeFormat2).parse(expirytime).getTime();
            } catch (Exception e2) {
                return false;
            }
        }
        return expiry <= System.currentTimeMillis();
    }

    /**
     * Stores the user's answer as an offline "answer" row (earlier answers of this user are marked
     * as logged first) and starts the sync service, which uploads offline answers.
     */
    void storeAnswer(Object values) {
        JSONObject response = new JSONObject();
        try {
            response.put("values", values);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("messageid", messageid);
        map.put("response_id", "");
        map.put("response", "" + response);
        map.put("userid", currentuserid);
        map.put("siteId", global.getSiteId());
        map.put("TYPE", "answer");
        map.put("time", Global.getCurrTimeFormat(Global.mobtimeFormat5));
        map.put("status", "offline");
        map.put("commentTime", Global.getCurrTimeFormat(Global.mobtimeFormat2));
        map.put("actualtime", "" + System.currentTimeMillis());
        map.put("uid", UUID.randomUUID().toString());
        map.put("responseLog", "false");
        map.put("synctime", Global.getCurrTimeFormat(Global.svtimeFormat2));
        map.put("checklistData", "noChecklistData");
        Global.trakdDB.updateCurrentUserOfflineResponse(messageid, currentuserid);
        Global.trakdDB.insertresponses(map);
        Global.trakdDB.updateMsgLatestTimenew(messageid, "" + System.currentTimeMillis());
        if (global.isNetworkAvailable()) {
            Global.StartServiceAccordingly(MessageChat.this);
        }
        Toast.makeText(getApplicationContext(), "Answer saved", Toast.LENGTH_SHORT).show();
        loadResponses();
    }

    /**
     * Stores a comment on the message as an offline "comments" row and sends it. Also called from
     * NotificationReplyReceiver on an instance that is not shown, so it uses only the Global it is
     * given and the application context. issite adds the current site to the request.
     */
    public void addcomment(boolean issite, String messageId, String reply, String label, final Global global) {
        final String uid = UUID.randomUUID().toString();
        JSONObject response = new JSONObject();
        JSONObject jsonParams = new JSONObject();
        try {
            response.put("values", reply);
            jsonParams.put("apiKey", global.getApikey());
            jsonParams.put("messageId", messageId);
            if (issite) {
                jsonParams.put("siteId", global.getSiteId());
            }
            jsonParams.put("type", "comments");
            jsonParams.put("time", Global.getCurrTimeFormat(Global.svtimeFormat2));
            jsonParams.put("response", response);
            jsonParams.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("messageid", messageId);
        map.put("response_id", "");
        map.put("response", "" + response);
        map.put("userid", Global.loginPref.getString("userid", ""));
        map.put("siteId", global.getSiteId());
        map.put("TYPE", "comments");
        map.put("time", Global.getCurrTimeFormat(Global.mobtimeFormat5));
        map.put("status", "offline");
        map.put("commentTime", Global.getCurrTimeFormat(Global.mobtimeFormat2));
        map.put("actualtime", "" + System.currentTimeMillis());
        map.put("uid", uid);
        map.put("responseLog", "false");
        map.put("synctime", Global.getCurrTimeFormat(Global.svtimeFormat2));
        map.put("checklistData", "noChecklistData");
        Global.trakdDB.insertresponses(map);
        Global.trakdDB.updateMsgLatestTimenew(messageId, "" + System.currentTimeMillis());
        if (lvresponses != null) {
            loadResponses();
        }

        AsyncRequestHandler.getInstance().makeRequest(jsonParams, Global.formatLink(Global.sendresponse), Global.context, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (jsonObject.optString("status").matches("1") && jsonObject.optJSONObject("result") != null) {
                    JSONObject result = jsonObject.optJSONObject("result");
                    String time = result.optString("time");
                    long actualtime = System.currentTimeMillis();
                    try {
                        actualtime = new SimpleDateFormat(Global.svtimeFormat1).parse(time).getTime();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Global.trakdDB.updatechat(uid, result.optString("_id"), "" + result.optJSONObject("response"),
                            Global.convertTimeFormat(time, Global.svtimeFormat1, Global.mobtimeFormat5),
                            Global.convertTimeFormat(time, Global.svtimeFormat1, Global.mobtimeFormat2), "" + actualtime);
                    if (lvresponses != null) {
                        loadResponses();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (statusCode == 401) {
                    global.addAnalytics("Logout", Global.context, "401 Unauthorized Credentials", "MessageChat page");
                    global.deleteAllRecords(Global.context);
                }
            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (statusCode == 401) {
                    global.addAnalytics("Logout", Global.context, "401 Unauthorized Credentials", "MessageChat page");
                    global.deleteAllRecords(Global.context);
                }
            }
        });
    }

    /**
     * Lists the message's responses oldest first. With responsePrivate "true" a recipient sees only
     * the creator's responses and their own.
     */
    void loadResponses() {
        final ArrayList<responsemodel> shown = new ArrayList<responsemodel>();
        for (responsemodel row : Global.trakdDB.getresponses(messageid)) {
            if ("true".equals(responsePrivate) && !currentuserid.equals(createdby)
                    && !currentuserid.equals(row.getUserid()) && (createdby == null || !createdby.equals(row.getUserid()))) {
                continue;
            }
            shown.add(row);
        }
        lvresponses.setAdapter(new ArrayAdapter<responsemodel>(this, android.R.layout.simple_list_item_2, android.R.id.text1, shown) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                responsemodel row = shown.get(position);
                String values = row.getResponse();
                try {
                    values = new JSONObject(row.getResponse()).optString("values");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String name = Global.getUsernameFromUsermap(row.getUserid());
                ((TextView) view.findViewById(android.R.id.text1)).setText((name != null ? name : "") + ": " + values);
                ((TextView) view.findViewById(android.R.id.text2)).setText(row.getType() + "  " + row.getCommenttime());
                return view;
            }
        });
        lvresponses.setSelection(shown.size() - 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this thread as open so pushed responses for it are broadcast here, and clears it
        // from the messages with unseen activity.
        SharedPreferences chatPage = getSharedPreferences("ChatPage", MODE_PRIVATE);
        Set<String> ids = new HashSet<String>(chatPage.getStringSet("messageids", new HashSet<String>()));
        ids.remove(messageid);
        chatPage.edit().putString("isActive", "true").putString("messageid", messageid).putStringSet("messageids", ids).commit();
        receiver = new MessageReceiver();
        ContextCompat.registerReceiver(this, receiver, new IntentFilter(PROCESS_MESSAGE), ContextCompat.RECEIVER_NOT_EXPORTED);
        Global.setAppStateForeground(MessageChat.this);
        loadResponses();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getSharedPreferences("ChatPage", MODE_PRIVATE).edit().putString("isActive", "false").commit();
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Global.setAppStateBackground(MessageChat.this);
    }

    /**
     * "response" carries a response of another user as the push sent it; it is stored as FCM
     * stores responses for closed threads. "delete" marks a comment deleted.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras == null || extras.getString("messageNotification") == null) {
                return;
            }
            try {
                JSONObject data = new JSONObject(extras.getString("data"));
                if (!messageid.equals(data.optString("messageId"))) {
                    return;
                }
                if (extras.getString("messageNotification").matches("response")) {
                    if (Global.trakdDB.checkResponseinDB(data.optString("_id")) == 0) {
                        String time = data.optString("time");
                        long actualtime = System.currentTimeMillis();
                        try {
                            actualtime = new SimpleDateFormat(Global.svtimeFormat1).parse(time).getTime();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("messageid", data.optString("messageId"));
                        map.put("response_id", data.optString("_id"));
                        map.put("response", "" + data.optJSONObject("response"));
                        map.put("userid", data.optString("userId"));
                        map.put("siteId", data.optString("siteId"));
                        map.put("TYPE", data.optString("type"));
                        map.put("time", Global.convertTimeFormat(time, Global.svtimeFormat1, Global.mobtimeFormat5));
                        map.put("status", "online");
                        map.put("commentTime", Global.convertTimeFormat(time, Global.svtimeFormat1, Global.mobtimeFormat2));
                        map.put("actualtime", "" + actualtime);
                        Global.trakdDB.insertresponses(map);
                    }
                } else if (extras.getString("messageNotification").matches("delete")) {
                    Global.trakdDB.updatedeleteFrmNotify(data.optString("_id"), data.optJSONObject("response").optString("values"));
                }
                loadResponses();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
