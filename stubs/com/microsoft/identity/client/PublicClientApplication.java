// Stand-in for the Microsoft Authentication Library's PublicClientApplication: creates the single-account app from
// the JSON configuration in a raw resource (client_id and account_mode "SINGLE" are required).
// There is no identity service here: sign-in asks the user for the account's username (or takes the login hint),
// and the account is kept in SharedPreferences until signOut.
package com.microsoft.identity.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.microsoft.identity.client.exception.MsalException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class PublicClientApplication implements IPublicClientApplication {

    final String clientId;
    final String tenantId;

    PublicClientApplication(String clientId, String tenantId) {
        this.clientId = clientId;
        this.tenantId = tenantId;
    }

    public static void createSingleAccountPublicClientApplication(final Context context, final int configFileResourceId,
                                                                  final ISingleAccountApplicationCreatedListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject config = new JSONObject(readRaw(context, configFileResourceId));
                    String clientId = config.optString("client_id", "");
                    if (clientId.isEmpty()) {
                        throw new MsalException("invalid_configuration", "client_id is missing from the configuration");
                    }
                    if (!"SINGLE".equals(config.optString("account_mode"))) {
                        throw new MsalException("invalid_configuration", "account_mode must be SINGLE for a single-account app");
                    }
                    String tenantId = "common";
                    JSONArray authorities = config.optJSONArray("authorities");
                    JSONObject first = authorities != null ? authorities.optJSONObject(0) : null;
                    JSONObject audience = first != null ? first.optJSONObject("audience") : null;
                    if (audience != null && audience.has("tenant_id")) {
                        tenantId = audience.getString("tenant_id");
                    }
                    final SingleAccountPublicClientApplication app =
                            new SingleAccountPublicClientApplication(context.getApplicationContext(), clientId, tenantId);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCreated(app);
                        }
                    });
                } catch (final MsalException e) {
                    postError(main, listener, e);
                } catch (IOException | JSONException | RuntimeException e) {
                    postError(main, listener, new MsalException("invalid_configuration", "cannot read the configuration: " + e, e));
                }
            }
        }).start();
    }

    private static void postError(Handler main, final ISingleAccountApplicationCreatedListener listener, final MsalException e) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(e);
            }
        });
    }

    private static String readRaw(Context context, int id) throws IOException {
        try (InputStream in = context.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
