/*
 * Lets the user pick a message's recipients in three steps (sites, then departments, then users),
 * and then checks the draft and builds the message record. The chosen sites and departments are
 * kept as JSON array strings under "savedsites" and "saveddept" in the "MessageData" preferences,
 * which also hold the draft fields from earlier screens. Chosen user ids build up in the static
 * Global.userids set. The selectedFragment field records the current step: the finish button moves
 * forward, the back label moves backward, and each move swaps the fragment in content_frame
 * through OpenFragment. On the users step, finish or the playsend icon passes the collected arrays
 * to storeandSyncData, which checks every required field before filling a map of string values for
 * the new message.
 */
package com.velranex.trackd.Messaging;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageAssign extends AppCompatActivity {
    Global global;
    /**
     * Displays "selected / total" users. It starts at "0 / n" and is also handed to
     * global.tvusrcount in onCreate, so the same view can be updated through Global.
     */
    public static TextView tvusercount;
    Toolbar toolbar;
    ImageView ivback;
    TextView tvUsers,tvDept,tvSite,tvback,tvfinish;
    /**
     * Read once in onCreate, with "no" when the key is missing; storeandSyncData rejects the value
     * "no".
     */
    String questiontype;
    private Point mSize;
    FragmentTransaction transaction;
    Fragment newFragment;
    ImageView playsend;
    /**
     * Holds one of "site", "dept" or "user"; both the finish and back handlers branch on it.
     */
    String selectedFragment;
    /**
     * A field rather than a local because storeandSyncData checks this array, not its siteids
     * parameter, when deciding whether any site is selected.
     */
    JSONArray siteselectedary;
    SharedPreferences prefs;
    String messageid="";
    /**
     * Copy of the most recent map given to UserstoList.
     */
    HashMap<String,String> usermap;
    /**
     * Sets up the toolbar and tabs, clears the user selection, seeds a default department if none
     * is saved, shows the site step and wires every button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_assign);
        toolbar=findViewById(R.id.toolbar_newmsgAsn);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        Display mDisplay = this.getWindowManager().getDefaultDisplay();
        mSize = new Point();
        mDisplay.getSize(mSize);
        global= new Global(MessageAssign.this);
        // A fresh empty set each time the activity is created, so user picks from an earlier
        // message do not carry over.
        Global.userids=new HashSet<>();
        // The draft read here and in storeandSyncData: questiontype, label, responsetype, date,
        // attachment, values and the saved sites and departments.
        prefs = getSharedPreferences("MessageData", MODE_PRIVATE);
       questiontype= prefs.getString("questiontype","no");
        String selecteddept= prefs.getString("saveddept","");
        // With no saved departments, saveddept is seeded with a one-element array holding
        // generaldept, so the department check passes by default. For example, generaldept "D1" is
        // stored as ["D1"]. commit writes synchronously, so the reads that follow see the seeded
        // value.
        if(selecteddept.equals("")){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("saveddept", ""+new JSONArray()
                   .put(Global.appPref.getString("generaldept","")));
            editor.putStringSet("userset",new HashSet<String>());
            editor.commit();
      }
        tvSite=(TextView)findViewById(R.id.tvsite);
        tvDept=(TextView)findViewById(R.id.tvdpt);
        tvUsers=(TextView)findViewById(R.id.tvusers);
        tvback=(TextView)findViewById(R.id.tvback);
        playsend=findViewById(R.id.playsend);
        playsend.setVisibility(View.VISIBLE);
        ivback=(ImageView)toolbar.findViewById(R.id.ivback);
        tvfinish=(TextView)findViewById(R.id.tvfinish);
        tvusercount=(TextView)findViewById(R.id.tvusercount);
        global.tvusrcount=tvusercount;
        // The total is the size of what getUsersCount returns for the logged-in user id.
        int roomcount1 = Global.trakdDB.getUsersCount(Global.loginPref.getString("userid", "")).size();
        tvusercount.setText("0"+" / "+roomcount1);
        tvback.setTypeface(global.typeface);
        tvfinish.setTypeface(global.typeface);
        TextView menuSelected = toolbar.findViewById(R.id.menuSelected);
        menuSelected.setText(String.format(getResources().getString(R.string.newmessage), Global.globalization("message")));
        // A FragmentTransaction can be committed only once, so every step change below begins a
        // new one before calling OpenFragment.
        transaction=getFragmentManager().beginTransaction();
        selectedFragment="site";
        newFragment = new sitesFragment();
        OpenFragment();
        tvSite.setText(getResources().getString(R.string.sites).toUpperCase());
        tvUsers.setText(getResources().getString(R.string.users2).toUpperCase());
        tvDept.setText(String.format("%1$s", Global.globalization("departments")).toUpperCase());
        // The Sites tab goes straight back to the site step with no checks.
        tvSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                transaction = getFragmentManager().beginTransaction();
                tvSite.setTypeface(global.typefacebold);
                tvDept.setTypeface(global.typefacenormal);
                tvUsers.setTypeface(global.typefacenormal);
                newFragment = new sitesFragment();
                OpenFragment();
                tvfinish.setText(getResources().getString(R.string.next));
                playsend.setVisibility(View.VISIBLE);
                selectedFragment="site";
            }
        });
        tvDept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                transaction = getFragmentManager().beginTransaction();
                tvSite.setTypeface(global.typefacenormal);
                tvUsers.setTypeface(global.typefacenormal);
                tvDept.setTypeface(global.typefacebold);
                newFragment = new deptFragment();
                OpenFragment();
                selectedFragment="dept";
                playsend.setVisibility(View.VISIBLE);
                tvfinish.setText(getResources().getString(R.string.next));
            }
        });
        // The Users tab opens only when isSitesDeptSelected returns an empty string. Otherwise the
        // toast shows the message it built, for the site if no site is chosen, else for the
        // department.
        tvUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isSitesDeptSelected().isEmpty()){
                    transaction = getFragmentManager().beginTransaction();
                    tvDept.setTypeface(global.typefacenormal);
                    tvSite.setTypeface(global.typefacenormal);
                    tvUsers.setTypeface(global.typefacebold);
                    newFragment = new usersFragment();
                    OpenFragment();
                    selectedFragment="user";
                    playsend.setVisibility(View.VISIBLE);
                    tvfinish.setText(getResources().getString(R.string.send));
                }
                else{
                    Toast.makeText(MessageAssign.this, isSitesDeptSelected(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Moves forward one step. From site it goes to dept unchecked, from dept it goes to user
        // only if sites and departments are chosen, and on the user step it checks and sends. The
        // label reads "next" until the user step, then "send".
        tvfinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedFragment.equals("site")){
                    transaction = getFragmentManager().beginTransaction();
                    tvSite.setTypeface(global.typefacenormal);
                    tvUsers.setTypeface(global.typefacenormal);
                    tvDept.setTypeface(global.typefacebold);
                    newFragment = new deptFragment();
                    OpenFragment();
                    tvfinish.setText(getResources().getString(R.string.next));
                    playsend.setVisibility(View.VISIBLE);
                    selectedFragment="dept";
                }
                else if(selectedFragment.equals("dept")){
                    if(isSitesDeptSelected().isEmpty()){
                        transaction = getFragmentManager().beginTransaction();
                        tvDept.setTypeface(global.typefacenormal);
                        tvSite.setTypeface(global.typefacenormal);
                        tvUsers.setTypeface(global.typefacebold);
                        newFragment = new usersFragment();
                        OpenFragment();
                        selectedFragment="user";
                        playsend.setVisibility(View.VISIBLE);
                        tvfinish.setText(getResources().getString(R.string.send));
                    }
                    else{
                        Toast.makeText(MessageAssign.this, isSitesDeptSelected(), Toast.LENGTH_SHORT).show();
                    }
                }
                else if(selectedFragment.equals("user")){
                    // These stay null until their parse succeeds, which is why the department
                    // branch below checks for null.
                    JSONArray deptselectedary = null;
                    JSONArray selectedusr=null;
                    try {
                        siteselectedary = new JSONArray
                                (prefs.getString("savedsites", ""+new JSONArray()));
                        selectedusr=new JSONArray();
                        for(String str:Global.userids){
                            selectedusr.put(str);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                   try {
                        deptselectedary= new JSONArray
                                (prefs.getString("saveddept", ""+new JSONArray()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only the first failing check shows a toast, in the order sites, users,
                    // departments; storeandSyncData repeats these checks with more fields.
                    if(siteselectedary.length()==0){
                        Toast.makeText(MessageAssign.this, getResources().getString(R.string.pleaseselectsite), Toast.LENGTH_SHORT).show();
                    }
                    else if(selectedusr.length()==0){
                        Toast.makeText(MessageAssign.this, getResources().getString(R.string.nousersselected), Toast.LENGTH_SHORT).show();
                    }
                    else if(deptselectedary!=null&&deptselectedary.length()==0){
                        Toast.makeText(MessageAssign.this, getResources().getString(R.string.pleaseselectdepartment), Toast.LENGTH_SHORT).show();

                    }
                    else{
                        storeandSyncData(siteselectedary,deptselectedary,selectedusr);
                    }
                }

            }
        });

        // Steps back one screen, or closes the activity from the site step. The ifs are not
        // chained with else, so order matters. Going back from dept sets "site", and the later
        // "user" test is then false. Going back from user sets "dept", and no test follows it, so
        // one tap never moves two steps.
        tvback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedFragment.equals("site")){
                    finish();
                }
                if(selectedFragment.equals("dept")){
                    transaction = getFragmentManager().beginTransaction();
                    tvSite.setTypeface(global.typefacebold);
                    tvDept.setTypeface(global.typefacenormal);
                    tvUsers.setTypeface(global.typefacenormal);
                    newFragment = new sitesFragment();
                    OpenFragment();
                    tvfinish.setText(getResources().getString(R.string.next));
                    selectedFragment="site";
                }
                if(selectedFragment.equals("user")){
                    transaction = getFragmentManager().beginTransaction();
                    tvSite.setTypeface(global.typefacenormal);
                    tvUsers.setTypeface(global.typefacenormal);
                    tvDept.setTypeface(global.typefacebold);
                    newFragment = new deptFragment();
                    OpenFragment();
                    tvfinish.setText(getResources().getString(R.string.next));
                    selectedFragment="dept";
                }
            }
        });
        // Sends from any step without the step checks. It reloads sites, departments and users
        // just like the finish button, and relies on storeandSyncData to reject incomplete data.
        playsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    JSONArray deptselectedary = null;
                    JSONArray selectedusr=null;
                    try {
                        // If this parse fails, siteselectedary keeps whatever an earlier tap left
                        // in it.
                        siteselectedary = new JSONArray
                                (prefs.getString("savedsites", ""+new JSONArray()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                try {
                    deptselectedary = new JSONArray
                            (prefs.getString("saveddept", ""+new JSONArray()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                    selectedusr=new JSONArray();
                    for(String str:Global.userids){
                        selectedusr.put(str);
                    }

                    storeandSyncData(siteselectedary,deptselectedary,selectedusr);
                }

        });
        // The toolbar back icon closes the activity from any step, unlike the back label, which
        // moves one step back.
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Adds each value of the map, not its keys, to Global.userids. The set merges duplicate ids
     * and keeps ids added before, and nothing is removed here. usermap is replaced by a copy of
     * only the latest map.
     */
    void UserstoList(HashMap<String, String> map){
        usermap=new HashMap<>();
        usermap.putAll(map);
        for(String key:map.keySet()){
            Global.userids.add(usermap.get(key));
        }

    }
    /**
     * Returns an empty string when both saved arrays have at least one entry, or else a single
     * prompt, with sites checked before departments. An array left null because its parse failed
     * is not treated as empty.
     */
    String isSitesDeptSelected(){
        String result="";
        JSONArray siteary=null;
        JSONArray daptary=null;
        try {
            daptary= new JSONArray
                    (prefs.getString("saveddept", ""+new JSONArray()));
            siteary = new JSONArray
                    (prefs.getString("savedsites", ""+new JSONArray()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(siteary!=null && siteary.length()==0){
            result+= String.format(getResources().getString(R.string.Pleaseselectsite), getResources().getString(R.string.site));
        }
        else if(daptary!=null && daptary.length()==0){
            result+=String.format(getResources().getString(R.string.Pleaseselectdepartment), Global.globalization("department"));
        }
        return result;
    }
    /**
     * Uses whatever transaction and newFragment the caller set just before. Because it commits,
     * each transaction serves exactly one replacement.
     */
    private void OpenFragment() {
        transaction.replace(R.id.content_frame,newFragment);
        transaction.commit();
    }
    /**
     * Defers to the default, so the system back key closes the activity from any step rather than
     * stepping back like tvback.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

   /**
    * Checks the draft in a fixed order (title, creator id, question type, sites, users,
    * departments, response type) and shows a toast for the first failure only. When every check
    * passes it fills responsehash, where JSON arrays are stored in their string form through
    * ""+array.
    */
   void storeandSyncData(JSONArray siteids, JSONArray deptids, JSONArray userids){

        // Carbon-copy ids come from Global.ccUsrSet; a null or empty set yields an empty array,
        // stored as "[]".
        JSONArray ccuserid=new JSONArray();
       if(Global.ccUsrSet!=null){
           if(Global.ccUsrSet.size()>0){
               for(String str:Global.ccUsrSet){
                   ccuserid.put(str);
               }
           }
       }

       String title=prefs.getString("label","");
       String userid=Global.loginPref.getString("userid","");
       String responsetype=prefs.getString("responsetype","");
       if(title.isEmpty()){
            Toast.makeText(MessageAssign.this,
                    getResources().getString(R.string.titlenotfound), Toast.LENGTH_SHORT).show();
        }else if(userid.isEmpty()){
            Toast.makeText(MessageAssign.this,
                    getResources().getString(R.string.messagecreatornotfound), Toast.LENGTH_SHORT).show();
        }
        else if(questiontype.matches("no")){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.invalidquestiontype), Toast.LENGTH_SHORT).show();
        }
        else if(siteselectedary.length()==0){
            Toast.makeText(MessageAssign.this, getResources().getString(R.string.pleaseselectsite), Toast.LENGTH_SHORT).show();
        }
        else if(userids.length()==0){
            Toast.makeText(MessageAssign.this, getResources().getString(R.string.nousersselected), Toast.LENGTH_SHORT).show();
        }
        else if(deptids.length()==0){
            Toast.makeText(MessageAssign.this, getResources().getString(R.string.pleaseselectdepartment), Toast.LENGTH_SHORT).show();
        }else if(responsetype.isEmpty()){
           Toast.makeText(MessageAssign.this,
                   getResources().getString(R.string.responsetypenotfound), Toast.LENGTH_SHORT).show();
       }
        else{
            // "date" is the optional expiry chosen earlier; an empty value gives an empty expiry.
            String expiry=prefs.getString("date","");
            // A random UUID becomes the record's uid, while message_id is left empty.
            String messageid = UUID.randomUUID().toString();
            HashMap<String, String> responsehash = new HashMap<>();
            responsehash.put("message_id", "");
            responsehash.put("uid",messageid);
            if(expiry.isEmpty()){
                responsehash.put("expiry","");
            }
            else{
                // The expiry is parsed with the mobile format in the device time zone and written
                // back in the server format. If parsing fails, the original string is stored
                // unchanged.
                SimpleDateFormat formatter = new SimpleDateFormat(Global.mobtimeFormat77);
                SimpleDateFormat formatter2 = new SimpleDateFormat(Global.svtimeFormat2);
                Date date;
                formatter.setTimeZone(TimeZone.getDefault());
                try {
                    date = formatter.parse(expiry);
                    expiry = formatter2.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                responsehash.put("expiry",expiry);
            }
            responsehash.put("createdby",userid);
            responsehash.put("archived","false");
            // Department, sites, users and cc users are stored as JSON array text, for example
            // ["s1","s2"].
            responsehash.put("department",""+deptids);
            responsehash.put("sites",""+siteids);
            responsehash.put("users",""+userids);
            responsehash.put("ccusers",""+ccuserid);
            // Each of these calls reads the clock separately; timeinms comes from parsing that
            // formatted text back, so it keeps only the precision svtimeFormat2 carries.
            responsehash.put("createdtime",Global.getCurrTimeFormat(Global.svtimeFormat2));
            responsehash.put("time",Global.getCurrTimeFormat(Global.svtimeFormat2));
            responsehash.put("offline","offline");
            responsehash.put("label",title);
            responsehash.put("type",questiontype);
            responsehash.put("attachment",prefs.getString("attachment",""));
            responsehash.put("attachmentreq",prefs.getString("imagereq",""));
            responsehash.put("attachmentfiletype",prefs.getString("attachmentTypes",""));
            responsehash.put("values",prefs.getString("values",""));
            responsehash.put("timeinms",getTimeinMilisecs(Global.getCurrTimeFormat(Global.svtimeFormat2)));
            responsehash.put("answertype",responsetype);
            // Response progress starts at none. With three selected users, fraction is "0/3" and
            // percentage is "0%".
            responsehash.put("percentage","0%");
            responsehash.put("fraction","0/"+userids.length());
            responsehash.put("responsePrivate",prefs.getString("responsePrivate",""));
            // The question array holds one object that repeats the type, label and attachment
            // fields. Values become a parsed JSON array when present, else an empty string. The
            // catch ignores failures, so the keys put before an error still remain.
            JSONArray questionary=new JSONArray();
            JSONObject questionobj=new JSONObject();
            try{
                questionobj.put("type",responsetype);
                questionobj.put("label",title);
                questionobj.put("refAttachment",prefs.getString("attachment",""));
                questionobj.put("attachmentTypes",prefs.getString("attachmentTypes",""));
                questionobj.put("attachmentReq",prefs.getString("imagereq",""));
                if(prefs.getString("values","").isEmpty()){
                    questionobj.put("values","");
                }
                else {
                    questionobj.put("values",new JSONArray(prefs.getString("values","")));
                }
            }catch (Exception ex){
            }
            questionary.put(questionobj);
            responsehash.put("question",""+questionary);
        }
    }
    /**
     * Parses a server-format time string in the default time zone and returns its epoch
     * milliseconds as a decimal string.
     */
    String getTimeinMilisecs(String sqltime){
        SimpleDateFormat simpledateformate = new SimpleDateFormat(Global.svtimeFormat2);
        Date d = null;
        try {
            d = simpledateformate.parse(sqltime);
        } catch (ParseException e) {

            e.printStackTrace();
        }
        long unixTime = d.getTime();
        return ""+unixTime;

    }
    /**
     * Reports the app as in the foreground to Global whenever this screen resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Global.setAppStateForeground(this);
    }

    /**
     * Reports the app as in the background to Global whenever this screen pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
