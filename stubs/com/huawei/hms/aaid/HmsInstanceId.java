// Stand-in for Huawei Mobile Services' HmsInstanceId: a push token per install and app id, made once (random)
// and kept in the app's SharedPreferences.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;

import java.security.SecureRandom;

public class HmsInstanceId {

    private static final int ARGUMENTS_INVALID = 907135000;
    private static final int MAIN_THREAD_INVALID = 907135001;

    private final SharedPreferences prefs;

    private HmsInstanceId(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("com.huawei.hms.aaid.stand_in", Context.MODE_PRIVATE);
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /** Blocking call: must not run on the main thread. */
    public String getToken(String appId, String scope) throws ApiException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new ApiException(MAIN_THREAD_INVALID, "getToken must not be called on the main thread");
        }
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(scope)) {
            throw new ApiException(ARGUMENTS_INVALID, "appId and scope are required");
        }
        String key = "token_" + appId + "_" + scope;
        synchronized (HmsInstanceId.class) {
            String token = prefs.getString(key, null);
            if (token == null) {
                byte[] raw = new byte[32];
                new SecureRandom().nextBytes(raw);
                StringBuilder hex = new StringBuilder();
                for (byte b : raw) {
                    hex.append(String.format("%02x", b));
                }
                token = hex.toString();
                prefs.edit().putString(key, token).commit();
            }
            return token;
        }
    }
}
