/*
 * Stores each message's per-user delivery state received as a JSON array in the "data" extra.
 * onHandleIntent parses the array and saving walks every message and every user under it, deleting
 * that user's row for the message and inserting a fresh one with delivered, read and answered
 * status and a time. IntentService runs this on its worker thread, one intent at a time.
 */
package com.velranex.trackd.Messaging;

import android.app.IntentService;
import android.content.Intent;

import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.TrakdDB;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageServiceSavingDB extends IntentService {

    TrakdDB database;

    public MessageServiceSavingDB() {
        // Used to name the worker thread, important only for debugging.
        super("MessageServiceSavingDB");

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        JSONArray msgsarray = null;
        // extract data extras
        try {

            database = TrakdDB.getInstance(this);
            // A missing "data" extra falls back to "[]", which parses to an empty array so nothing
            // is saved; a malformed string stops the intent before any database change.
            msgsarray = new JSONArray(intent.getExtras().getString("data",""+new JSONArray()));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        saving(msgsarray);

    }


    public void saving(final JSONArray msgsarray) {

        new Global(MessageServiceSavingDB.this);

        for (int i = 0; i < msgsarray.length(); i++) {
            try {
                JSONObject jsonObject = msgsarray.getJSONObject(i);
                JSONArray jsarray=jsonObject.optJSONArray("users");
                // A message without a users array is skipped.
                if (jsarray == null) continue;
                for (int j = 0; j < jsarray.length(); j++) {
                    HashMap<String, String> userMap = new HashMap<>();
                    JSONObject user = jsarray.getJSONObject(j);

                    // Deleting first leaves at most one row per message and user after repeated
                    // syncs.
                    database.deleteMsgusers(jsonObject.optString("_id"),user.optString("_id"));

                    userMap.put("id", "");
                    userMap.put("messageid", jsonObject.optString("_id"));
                    userMap.put("userid", user.optString("_id"));

                    // Missing status objects are replaced by empty ones so each status reads as ""
                    // and is stored as "".
                    if (user.optJSONObject("delivered") == null) user.put("delivered", new JSONObject());
                    if (user.optJSONObject("read") == null) user.put("read", new JSONObject());
                    if (user.optJSONObject("answered") == null) user.put("answered", new JSONObject());

                    // Each true status overwrites "time", so the latest stage wins: delivered and
                    // read true with answered false store the read time, and with none true no
                    // time is stored.
                    if(user.optJSONObject("delivered").optString("status").matches("true")){
                        userMap.put("delivered", ""+user.optJSONObject("delivered").optString("status"));
                        userMap.put("time",user.optJSONObject("delivered").optString("time"));

                    }else{
                        userMap.put("delivered", ""+user.optJSONObject("delivered").optString("status"));
                    }

                    if(user.optJSONObject("read").optString("status").matches("true")){
                        userMap.put("read", ""+user.optJSONObject("read").optString("status"));
                        userMap.put("time",user.optJSONObject("read").optString("time"));

                    }else{
                        userMap.put("read", ""+user.optJSONObject("read").optString("status"));
                    }
                    if(user.optJSONObject("answered").optString("status").matches("true")){
                        userMap.put("answered", ""+user.optJSONObject("answered").optString("status"));
                        userMap.put("time",user.optJSONObject("answered").optString("time"));

                    }else{
                        userMap.put("answered", ""+user.optJSONObject("answered").optString("status"));
                    }

                    database.insertMessageUsers(userMap);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }




    /**
     * Parses datetime with the server time pattern in the device's default time zone and returns
     * epoch milliseconds as a string, e.g. a parsed instant of 1.5 seconds after the epoch gives
     * "1500".
     */
    String getTimeinMilisecs(String datetime) {

        SimpleDateFormat sourceFormat = new SimpleDateFormat(Global.svtimeFormat1);
        Date parsed = null;
        try {
            parsed = sourceFormat.parse(datetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return parsed.getTime()+"";
    }

}
