/*
 * Callbacks for an HTTP request: success and failure carry status, headers and parsed JSON, while
 * the throwable variant carries the raw response string and exception.
 */
package com.velranex.trackd.Interface;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public interface RequestListener {

    public void onSuccess(int statusCode, Header[] headers, JSONObject response);

    public void onFailure(int statusCode, Header[] headers, JSONObject response);

    public void onFailureThrowable(int statusCode, Header[] headers, String responseString,
                                   Throwable e);
}
