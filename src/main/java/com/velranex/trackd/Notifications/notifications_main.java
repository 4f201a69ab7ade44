/*
 * Shows the locally stored notifications in a list and opens the matching screen when one is
 * tapped. onCreate loads rows from global.trakdDB into the shared list field, and both the inner
 * adapter and the click listener read from that field. onResume reloads the list, refreshes the
 * adapter, and then marks the stored notifications as read. Each row's time is stored as epoch
 * milliseconds. It is formatted with svtimeFormat1 and then reformatted by gettime into a same-day
 * or full display form.
 */
package com.velranex.trackd.Notifications;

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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velranex.trackd.Documents.Files;
import com.velranex.trackd.Issues.IssueConversation;
import com.velranex.trackd.Messaging.MessageChat;
import com.velranex.trackd.MessagingNew.ChatsConversationPage;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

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
 * Holds the list, adapter and Global helper that the UI callbacks share; every callback runs on
 * the main thread.
 */
public class notifications_main extends AppCompatActivity {

    ListView lvnotifications;
    /**
     * Backing data for the adapter and the click handler; positions in the ListView index straight
     * into this list, so it must not be replaced without notifying fadapter.
     */
    List<notificationsmodel> list;
    TextView tverrornotifications;
    Toolbar toolbar;
    /**
     * Gives access to the notifications database, login preferences, typefaces and time-format
     * helpers used throughout.
     */
    Global global;
    /**
     * Kept as a field so onResume can tell whether onCreate has already built the list before
     * reloading it.
     */
    Notificationsadapter fadapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_main);
        // Global must exist before the database read below and before any row is drawn, because
        // both go through it.
        global = new Global(notifications_main.this);
        toolbar = (Toolbar) findViewById(com.pazoinc.app.R.id.toolbar);
        setupToolbar();
        tverrornotifications = (TextView) findViewById(R.id.tverrornotifications);
        lvnotifications = (ListView) findViewById(R.id.lvnotifications);
        // A fresh list is filled with addAll, so later reloads replace this field rather than
        // changing the list the database returned.
        list = new ArrayList<>();
        list.addAll(global.trakdDB.getnotifications());
        // The empty-state text is made visible only here; the ListView itself stays in place and
        // simply shows zero rows.
        if(list.size() == 0)
        {
            tverrornotifications.setVisibility(View.VISIBLE);
        }
        fadapter = new Notificationsadapter();
        lvnotifications.setAdapter(fadapter);
        // Dispatches on the row's type string; "document", "issue", "newmessage",
        // "messageresponse" and "chatresponse" each start a different screen, and any other type
        // does nothing on tap.
        lvnotifications.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(list.get(position).getType().equals("document"))
                {
                    Intent Ifiles = new Intent(notifications_main.this, Files.class);
                    Ifiles.putExtra("sectionid", list.get(position).getSectionid());
                    Ifiles.putExtra("sectionname", list.get(position).getSectionname());
                    Ifiles.putExtra("from", "notificationpage");
                    startActivity(Ifiles);
                }else
                {
                    if(list.get(position).getType().equals("issue"))
                    {
                        // The issue screen's site is stored on Global before launch, in addition
                        // to the row's own siteId extra.
                        global.siteidforIssueconversation = global.getSiteId();
                        Intent Iissueconv = new Intent(notifications_main.this, IssueConversation.class);
                        Iissueconv.putExtra("issueId", list.get(position).getIssueid());
                        Iissueconv.putExtra("siteId", list.get(position).getSiteid());
                        Iissueconv.putExtra("ticket", list.get(position).getIsTicketissue());
                        Iissueconv.putExtra("fromnotificationpage", "true");
                        startActivity(Iissueconv);
                    }
                    else
                    {
                        if(list.get(position).getType().equals("newmessage"))
                        {
                            // The "question" field holds JSON text; it is parsed and wrapped in a
                            // one-element array because the chat screen receives the question as
                            // an array string.
                            JSONArray objarr = null;
                            JSONObject jsonObject = new JSONObject();
                            jsonObject =list.get(position).getMessageObject();
                            JSONObject questionjb=null;
                            try {
                                // If the question text is not valid JSON, the exception is only
                                // logged and questionjb stays null.
                                questionjb = new JSONObject(jsonObject.optString("question"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            objarr = new JSONArray();
                            objarr.put(questionjb);
                            Intent Ichat = new Intent(notifications_main.this, MessageChat.class);
                            Ichat.putExtra("messageid", jsonObject.optString("messageid"));
                            Ichat.putExtra("label", jsonObject.optString("label"));
                            Ichat.putExtra("fraction", jsonObject.optString("fraction"));
                            Ichat.putExtra("attachment", jsonObject.optString("attachment"));
                            Ichat.putExtra("createdby", jsonObject.optString("createdby"));
                            // The array is turned into its JSON text by string concatenation, so
                            // the extra is a String, not a JSONArray.
                            Ichat.putExtra("question", "" + objarr);
                            Ichat.putExtra("type", jsonObject.optString("type"));
                            Ichat.putExtra("responsePrivate", jsonObject.optString("responsePrivate"));
                            Ichat.putExtra("createdtime",jsonObject.optString("createdtime"));
                            Ichat.putExtra("from", "notification");
                            // Only the "newmessage" path passes ccusers; the "messageresponse"
                            // path below leaves it out.
                            Ichat.putExtra("ccusers", jsonObject.optString("ccusers"));
                            Ichat.putExtra("attachmentTypes", jsonObject.optString("attachmentTypes"));
                            JSONObject json1 = new JSONObject();
                            try {
                                // The question is parsed a second time so expiry and answer type
                                // can be read; on failure json1 stays an empty object.
                                json1 = new JSONObject(jsonObject.optString("question"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // expirytime is added only when the question carries an expiry, so the
                            // chat screen must treat a missing extra as no expiry.
                            if(json1.has("expiry"))
                            {
                                Ichat.putExtra("expirytime",json1.optString("expiry"));
                            }
                            // optString returns an empty string when the key is absent, so
                            // answertype is never null.
                            Ichat.putExtra("answertype",json1.optString("type"));
                            startActivity(Ichat);
                        }
                        else
                        {
                            // Same launch as "newmessage", except that the question extra is added
                            // only when parsing succeeds, and ccusers is not sent.
                            if(list.get(position).getType().equals("messageresponse"))
                            {
                                JSONArray objarr = null;
                                JSONObject jsonObject = new JSONObject();
                                jsonObject =list.get(position).getMessageObject();
                                Intent Ichat = new Intent(notifications_main.this, MessageChat.class);
                                Ichat.putExtra("messageid", jsonObject.optString("messageid"));
                                Ichat.putExtra("label", jsonObject.optString("label"));
                                Ichat.putExtra("fraction", jsonObject.optString("fraction"));
                                Ichat.putExtra("attachment", jsonObject.optString("attachment"));
                                Ichat.putExtra("createdby", jsonObject.optString("createdby"));
                                try {
                                    JSONObject questionjb = new JSONObject(jsonObject.optString("question"));
                                    objarr = new JSONArray();
                                    objarr.put(questionjb);
                                    Ichat.putExtra("question", "" + objarr);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Ichat.putExtra("type", jsonObject.optString("type"));
                                Ichat.putExtra("responsePrivate", jsonObject.optString("responsePrivate"));
                                Ichat.putExtra("createdtime",jsonObject.optString("createdtime"));
                                Ichat.putExtra("from", "notification");
                                Ichat.putExtra("attachmentTypes", jsonObject.optString("attachmentTypes"));
                                JSONObject json1 = new JSONObject();
                                try {
                                    json1 = new JSONObject(jsonObject.optString("question"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Ichat.putExtra("answertype",json1.optString("type"));
                                if(json1.has("expiry"))
                                {
                                    Ichat.putExtra("expirytime",json1.optString("expiry"));
                                }
                                startActivity(Ichat);
                            }else
                            {
                                if(list.get(position).getType().equals("chatresponse"))
                                {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject =list.get(position).getMessageObject();
                                    // Only the exact string "false" selects a one-to-one chat;
                                    // "true", a missing key or any other value takes the group
                                    // branch.
                                    if(jsonObject.optString("isgroup").equals("false"))
                                    {
                                        Intent I1 = new Intent(notifications_main.this, ChatsConversationPage.class);
                                        I1.putExtra("receiverId", jsonObject.optString("receiverId"));
                                        I1.putExtra("groupname", jsonObject.optString("label"));
                                        I1.putExtra("isgroup", "false");
                                        // The current user id comes from login preferences, with
                                        // an empty string when none is stored.
                                        I1.putExtra("currentuserid", global.loginPref.getString("userid",""));
                                        // The display name is looked up from Global's user map
                                        // using the receiver id, since the notification itself
                                        // carries only a label.
                                        I1.putExtra("name", global.getUsernameFromUsermap(jsonObject.optString("receiverId")));
                                        startActivity(I1);
                                    }else
                                    {
                                        Intent I1 = new Intent(notifications_main.this, ChatsConversationPage.class);
                                        I1.putExtra("groupid", jsonObject.optString("groupid"));
                                        I1.putExtra("name", jsonObject.optString("label"));
                                        I1.putExtra("isgroup", "true");
                                        I1.putExtra("groupcreator", jsonObject.optString("createdby"));
                                        I1.putExtra("currentuserid", global.loginPref.getString("userid",""));
                                        I1.putExtra("groupname", jsonObject.optString("label"));
                                        try {
                                            // The member list is parsed from text and the creator
                                            // id appended, so the screen receives creator plus
                                            // members; if parsing fails, the userary extra is left
                                            // out.
                                            JSONArray usersary = new JSONArray(jsonObject.optString("userary"));
                                            usersary.put(jsonObject.optString("createdby"));
                                            I1.putExtra("userary", "" + usersary);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        startActivity(I1);
                                    }
                                }
                            }
                        }

                    }
                }

            }
        });
    }

    /**
     * Must run after setContentView because it looks the toolbar up in the inflated layout; it
     * enables the up arrow, which onOptionsItemSelected handles.
     */
    protected void setupToolbar() {

        toolbar = (Toolbar) findViewById(com.pazoinc.app.R.id.toolbar);
        toolbar.setTitle("Notifications");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu layout
        getMenuInflater().inflate(R.menu.menu_notification_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item opens the notification settings screen with a custom transition; the
        // home id comes from the up arrow set in setupToolbar.
        int id=item.getItemId();
        switch (id)
        {
            case R.id.action_notification_settings:
                Intent inotificationssettings=new Intent(getApplicationContext(), NotificationSettingsActivity.class);
                startActivity(inotificationssettings);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                return true;
            case android.R.id.home:
                // The up arrow behaves like the back button, returning to whichever screen opened
                // this one.
                onBackPressed();
                return true;
        }
        return  super.onOptionsItemSelected(item);
    }

    /**
     * Inner class, so it reads the activity's current list field on each call; swapping that field
     * and calling notifyDataSetChanged is enough to show new data.
     */
    public class Notificationsadapter extends BaseAdapter
    {
        /**
         * Fetched lazily on the first getView call and reused for later rows.
         */
        private LayoutInflater inflater = null;

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(inflater == null)
            {
                inflater = (LayoutInflater) getSystemService(notifications_main.this.LAYOUT_INFLATER_SERVICE);
            }
            // Recycled row views are reused as they are, so every visible attribute below is set
            // on every call to avoid showing a previous row's state.
            if(convertView ==null)
            {
                convertView = inflater.inflate(R.layout.notificationsrow, null);
            }
            ImageView ivtype = (ImageView) convertView.findViewById(R.id.ivtype);
            TextView tvntitle = (TextView) convertView.findViewById(R.id.tvNotitle);
            TextView tvntext = (TextView) convertView.findViewById(R.id.tvNotext);
            TextView tvntime = (TextView) convertView.findViewById(R.id.tvNotime);

            tvntitle.setTypeface(global.typefacenormal);
            tvntext.setTypeface(global.typefacenormal);
            tvntime.setTypeface(global.typefacenormal);

            tvntitle.setText(list.get(position).getTitle());
            tvntext.setText(list.get(position).getText());

            // Unread rows (isnew exactly "true") get textColor and all others get labelColor; both
            // branches set a color because views are recycled.
            if(list.get(position).getIsnew().equals("true"))
            {
                tvntitle.setTextColor(getResources().getColor(R.color.textColor));
            }else
            {
                tvntitle.setTextColor(getResources().getColor(R.color.labelColor));
            }
            // The icon is cleared first, so a row whose type matches no branch shows no icon.
            ivtype.setImageDrawable(null);
            // A non-empty message type picks the icon; rows with an empty message type get an icon
            // only when their type is "issue".
            if(!list.get(position).getMessagetype().isEmpty()) {
                if(list.get(position).getMessagetype().equals("message"))
                {
                    ivtype.setImageDrawable(getResources().getDrawable(R.drawable.message_ico));
                }else if(list.get(position).getMessagetype().equals("approval"))
                {
                    ivtype.setImageDrawable(getResources().getDrawable(R.drawable.question_ico));
                }else if(list.get(position).getMessagetype().equals("task"))
                {
                    ivtype.setImageDrawable(getResources().getDrawable(R.drawable.question_ico));
                }
                else if(list.get(position).getMessagetype().equals("approval"))
                {
                    ivtype.setImageDrawable(getResources().getDrawable(R.drawable.question_ico));
                }
                else if(list.get(position).getMessagetype().equals("question"))
                {
                    ivtype.setImageDrawable(getResources().getDrawable(R.drawable.question_ico));
                }else if(list.get(position).getMessagetype().equals("document"))
                {
                    ivtype.setImageDrawable(getResources().getDrawable(R.drawable.documents_ico));
                }
                else if(list.get(position).getType().equals("chatresponse"))
                {
                    // Here the group test needs the exact string "true", unlike the click handler,
                    // which treats anything except "false" as a group.
                    if(list.get(position).getMessageObject().optString("isgroup").equals("true"))
                    {
                        ivtype.setImageDrawable(getResources().getDrawable(R.drawable.group_orange));
                    }else
                    {
                        ivtype.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_pink));
                    }
                }
            }else
            {
                if(list.get(position).getType().equals("issue"))
                {
                    ivtype.setImageDrawable(getResources().getDrawable(R.drawable.issues_ico));
                }
            }

            // The stored time is epoch milliseconds as text; Long.parseLong throws if it is not
            // numeric. It is formatted with svtimeFormat1 so gettime can parse it back.
            SimpleDateFormat sdffullformat = new SimpleDateFormat(Global.svtimeFormat1);
            Calendar caltime = Calendar.getInstance();
            caltime.setTimeInMillis(Long.parseLong(list.get(position).getTime()));
            tvntime.setText(gettime(sdffullformat.format(caltime.getTime())));
            return convertView;
        }

    }
    /**
     * Turns a time string into display text. It tries svtimeFormat1 first and falls back to
     * svtimeFormat2, then compares the date in mobtimeFormat5 with today's date in that same
     * format. For example, a message from earlier today formats with mobtimeFormat2, while one
     * from yesterday formats with mobtimeFormat12.
     */
    String gettime(String msgstime) {
        Log.i("msgstimigs", msgstime);
        SimpleDateFormat sdf = new SimpleDateFormat(Global.svtimeFormat2);
        SimpleDateFormat sdfold = new SimpleDateFormat(Global.svtimeFormat1);
        String currentday = global.getCurrTimeFormat(Global.mobtimeFormat5);
        SimpleDateFormat sdftime = new SimpleDateFormat(Global.mobtimeFormat2);
        SimpleDateFormat sdfday = new SimpleDateFormat(Global.mobtimeFormat5);
        SimpleDateFormat sdffullformat = new SimpleDateFormat(Global.mobtimeFormat12);
        String daymsgs = null;
        Date d = null;
        try {
            // getView always passes text produced by svtimeFormat1, so this first parse is the one
            // normally taken; the second pattern covers other callers.
            d = sdfold.parse(msgstime);
            daymsgs = sdfday.format(d);
        } catch (ParseException e) {
            try {
                d = sdf.parse(msgstime);
                daymsgs = sdfday.format(d);
            } catch (ParseException e1) {
            }
        }

        // Comparing formatted day strings decides "today" by whatever fields mobtimeFormat5
        // contains, in the device's default time zone.
        if(daymsgs.equals(currentday))
        {
            msgstime = sdftime.format(d);
        }else
        {
            msgstime = sdffullformat.format(d);
        }
        return msgstime;
    }
    /**
     * Runs after onCreate as well, so the list is loaded twice when the screen first opens; the
     * reload also picks up notifications that arrived while another screen was in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Skips the reload when onCreate has not set up the adapter.
        if(fadapter!=null) {
            // A new list is assigned before notifyDataSetChanged; the adapter and click listener
            // read the field, so both see the new rows.
            list = new ArrayList<>();
            list.addAll(global.trakdDB.getnotifications());
            fadapter.notifyDataSetChanged();
            // Marking as read comes after loading, so rows shown now keep their unread color and
            // appear as read only on the next reload.
            global.trakdDB.UpdateReadForNotifications();
        }
    }
}
