/*
 * Lazily created singleton that posts a JSON object as an application/json body over one shared
 * AsyncHttpClient and reports the outcome to a RequestListener. makeRequest first lets
 * SupportMethods.updateReqObj change the params, then serialises them. On success the response's
 * settingsUpdatedOn value is stored as latestUpdateTime in Global.loginPref before the listener is
 * told. On either failure path, a status other than 401 triggers changeNetwork before the listener
 * is called.
 */
package com.velranex.trackd.Support;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.velranex.trackd.Interface.RequestListener;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import org.json.JSONObject;

public class AsyncRequestHandler {

	private AsyncHttpClient client;

	private static AsyncRequestHandler instance;

	private Global global;

	private AsyncRequestHandler() {
		client = new AsyncHttpClient();
	}

	public static AsyncRequestHandler getInstance() {
		if (instance == null)
			instance = new AsyncRequestHandler();
		return instance;
	}

	public void makeRequest(JSONObject jsonParams, String apilink,
                            final Context context, final RequestListener listener) {

		// Runs before serialisation, so anything updateReqObj adds to or changes in jsonParams
		// ends up in the posted body.
		SupportMethods.updateReqObj(jsonParams);

		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(jsonParams.toString(), "utf-8");
			stringEntity.setContentType(new BasicHeader(
					"Content-Type", "application/json"));

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Use the default certificate validation and a one-minute request timeout.
		client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
		client.setTimeout(1 * 60 * 1000);
		client.post(context, apilink, stringEntity, "application/json",
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(int statusCode,
                                          Header[] headers, String responseString,
                                          Throwable throwable) {

						if (statusCode != 401) {
							changeNetwork(context);
						}
						listener.onFailureThrowable(statusCode, headers, responseString, throwable);
					}

					@Override
					public void onFailure(int statusCode,
                                          Header[] headers, Throwable e,
                                          JSONObject errorResponse) {
						Log.e("apicalledusing", apilink);
						Log.e("on failure ", "" + statusCode);
						Log.e("e on failure", e.getLocalizedMessage());
						// No network change on 401 unauthorized.
						if(statusCode != 401)
							changeNetwork(context);

						listener.onFailure(statusCode, headers, errorResponse);
					}

					@Override
					public void onSuccess(int statusCode,
                                          Header[] headers, JSONObject response) {
						try{
							// optLong yields 0 when settingsUpdatedOn is absent, so a response
							// without it stores 0; the catch makes sure listener.onSuccess still
							// runs if this write throws.
							Global.loginPref.edit().putLong("latestUpdateTime",response.optLong("settingsUpdatedOn")).commit();
						}catch (Exception e) {
							e.printStackTrace();
						}
						listener.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onRetry(int retryNo) {
					}
				});
	}

	public void changeNetwork(Context context) {

		// global is built from the first context passed and kept afterwards; contexts from later
		// calls are not used to rebuild it.
		if (global == null)
			global = new Global(context);

		global.changeNetworkCall();
	}

}
