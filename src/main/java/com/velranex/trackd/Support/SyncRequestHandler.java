/*
 * Sends JSON POST requests through one shared SyncHttpClient and passes the outcome to a
 * RequestListener. getInstance creates the single handler on first use. makeRequest serializes the
 * request, sets the SSL factory and a 60 second timeout, and posts it; loopj's synchronous client
 * runs the callbacks on the calling thread before post returns. Only a JSON object body counts as
 * success, and it also saves settingsUpdatedOn. Other bodies and all failures reach the listener's
 * failure methods, and failures other than 401 first trigger a network change through Global.
 */
package com.velranex.trackd.Support;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.velranex.trackd.Interface.RequestListener;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncRequestHandler {
    private static SyncRequestHandler instance;
    /**
     * One client is shared by every call, so settings made in makeRequest carry over to later
     * requests.
     */
    private SyncHttpClient client = new SyncHttpClient();
    private Global global;

    private SyncRequestHandler() {
    }

    public static SyncRequestHandler getInstance() {
        if(instance == null) {
            instance = new SyncRequestHandler();
        }
        return instance;
    }

    /**
     * reqObj goes through SupportMethods.updateReqObj before it is serialized, so whatever that
     * call adds is sent. apiname is used as the full URL.
     */
    public void makeRequest(JSONObject reqObj, String apiname, Context context, final RequestListener listener){
        SupportMethods.updateReqObj(reqObj);
        StringEntity se = null;
        SSLSocketFactory sslSocketFactory = null;
        try {
            se = new StringEntity(reqObj.toString(), "utf-8");
            sslSocketFactory = SSLSocketFactory.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        client.setSSLSocketFactory(sslSocketFactory);
        client.setTimeout(60 * 1000);
        se.setContentType(new BasicHeader("Content-Type", "application/json"));
        final String apilink = apiname;
        Log.e("apicalledusing",apilink);
        client.post(context, apilink, se, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
            }
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                //get the last update time received and save it
                try {
                    // optLong gives 0 when settingsUpdatedOn is absent, so a response without it
                    // resets latestUpdateTime to 0.
                    Global.loginPref.edit().putLong("latestUpdateTime", jsonObject.optLong("settingsUpdatedOn")).commit();
                } catch (Exception e){
                    e.printStackTrace();
                }
                listener.onSuccess(i, headers, jsonObject);
            }
            @Override
            public void onFailure(int statuscode, Header[] headers, Throwable throwable, JSONObject error) {
                Log.e("apicalledusing",apilink);
                // 401 responses skip the network change and go straight to the listener.
                if (statuscode != 401) {
                    changeNetwork(context);
                }
                listener.onFailure(statuscode, headers, error);
            }
            @Override
            public void onFailure(int statuscode, Header[] headers, Throwable throwable, JSONArray error) {
                // An array error body is treated as no body and routed through the object handler,
                // so it follows the same 401 rule.
                onFailure(statuscode, headers, throwable, (JSONObject) null);
            }
            @Override
            public void onFailure(int statuscode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("apicalledusing",apilink);
                if (statuscode != 401) {
                    changeNetwork(context);
                }
                listener.onFailureThrowable(statuscode, headers, responseString, throwable);
            }
            @Override
            public void onSuccess(int i, Header[] headers, JSONArray jsonArray) {
                // A success with an array body is reported as a failure with a null error, and
                // latestUpdateTime is not saved.
                listener.onFailure(i, headers, null);
            }
            @Override
            public void onSuccess(int i, Header[] headers, String responseString) {
                listener.onFailure(i, headers, null);
            }
            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }
    /**
     * Creates the Global once on first use, then calls the static Global.changeNetworkCall.
     */
    public void changeNetwork(Context context){
        if(global == null){
            global = new Global(context);
        }
        Global.changeNetworkCall();
    }
}
