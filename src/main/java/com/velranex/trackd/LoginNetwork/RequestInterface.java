/*
 * Declares the three outcomes of a JSON HTTP request: failure with a JSON body, failure with a raw
 * string and throwable, and success.
 */
package com.velranex.trackd.LoginNetwork;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public interface RequestInterface {
    void onFailure(int statusCode, Header[] headers, JSONObject response);
    void onFailureThrowable(int statusCode, Header[] headers, String response, Throwable throwable);
    void onSuccess(int statusCode, Header[] headers, JSONObject response);
}
