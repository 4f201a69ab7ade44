package com.velranex.trackd.LoginNetwork;

import android.content.Context;

import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Support.AsyncRequestHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Request handler of the login screens. It sends through AsyncRequestHandler, so a login request
 * is the same JSON POST (body passed through SupportMethods.updateReqObj, one-minute timeout,
 * network switch on any failure but a 401), and hands each outcome to the RequestInterface method
 * of the same name.
 */
public class Asynchandlerlogin {

    private static Asynchandlerlogin instance;

    private Asynchandlerlogin() {
    }

    public static Asynchandlerlogin getInstance() {
        if (instance == null)
            instance = new Asynchandlerlogin();
        return instance;
    }

    public void makeRequest(JSONObject jsonParams, String apilink,
                            final Context context, final RequestInterface listener) {
        AsyncRequestHandler.getInstance().makeRequest(jsonParams, apilink, context, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                listener.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                listener.onFailure(statusCode, headers, response);
            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String responseString, Throwable e) {
                listener.onFailureThrowable(statusCode, headers, responseString, e);
            }
        });
    }
}
