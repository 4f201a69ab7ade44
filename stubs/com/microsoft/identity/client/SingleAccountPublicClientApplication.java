// Stand-in for the Microsoft Authentication Library's SingleAccountPublicClientApplication: one signed-in account at a
// time, kept in SharedPreferences per client id. Interactive sign-in shows a dialog asking for the username unless a
// login hint is given; the account's claims hold preferred_username, name, oid (stable per username) and tid, and
// each sign-in gets a new random access token. Every callback runs on the main thread.
package com.microsoft.identity.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Base64;
import android.widget.EditText;

import com.microsoft.identity.client.exception.MsalException;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class SingleAccountPublicClientApplication extends PublicClientApplication implements ISingleAccountPublicClientApplication {

    private final SharedPreferences prefs;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String lastLoadedUsername;
    private boolean loadedOnce;

    SingleAccountPublicClientApplication(Context context, String clientId, String tenantId) {
        super(clientId, tenantId);
        prefs = context.getSharedPreferences("com.microsoft.identity.client.stand_in", Context.MODE_PRIVATE);
    }

    private String key() {
        return "account_" + clientId;
    }

    private Account storedAccount() {
        String username = prefs.getString(key(), null);
        return username != null ? new Account(username, tenantId) : null;
    }

    @Override
    public void getCurrentAccountAsync(final CurrentAccountCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                Account current = storedAccount();
                String username = current != null ? current.getUsername() : null;
                if (loadedOnce && (username == null ? lastLoadedUsername != null : !username.equals(lastLoadedUsername))) {
                    callback.onAccountChanged(lastLoadedUsername != null ? new Account(lastLoadedUsername, tenantId) : null, current);
                }
                loadedOnce = true;
                lastLoadedUsername = username;
                callback.onAccountLoaded(current);
            }
        });
    }

    @Override
    public void signIn(final Activity activity, final String loginHint, final String[] scopes, final AuthenticationCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (storedAccount() != null) {
                    callback.onError(new MsalException("invalid_parameter",
                            "An account is already signed in to this single-account app; sign it out first."));
                    return;
                }
                if (scopes == null || scopes.length == 0) {
                    callback.onError(new MsalException("invalid_parameter", "scopes cannot be empty"));
                    return;
                }
                if (loginHint != null && !loginHint.trim().isEmpty()) {
                    complete(loginHint.trim(), scopes, callback);
                } else {
                    askForUsername(activity, scopes, callback);
                }
            }
        });
    }

    private void askForUsername(Activity activity, final String[] scopes, final AuthenticationCallback callback) {
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        input.setHint("someone@example.com");
        new AlertDialog.Builder(activity)
                .setTitle("Sign in")
                .setView(input)
                .setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String username = input.getText().toString().trim();
                        if (username.isEmpty()) {
                            callback.onError(new MsalException("invalid_parameter", "A username is required to sign in."));
                        } else {
                            complete(username, scopes, callback);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onCancel();
                    }
                })
                .show();
    }

    private void complete(String username, String[] scopes, AuthenticationCallback callback) {
        prefs.edit().putString(key(), username).commit();
        final Account account = new Account(username, tenantId);
        byte[] raw = new byte[48];
        new SecureRandom().nextBytes(raw);
        final String accessToken = Base64.encodeToString(raw, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        callback.onSuccess(new IAuthenticationResult() {
            @Override
            public String getAccessToken() {
                return accessToken;
            }

            @Override
            public IAccount getAccount() {
                return account;
            }
        });
    }

    @Override
    public void signOut(final SignOutCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (storedAccount() == null) {
                    callback.onError(new MsalException("no_current_account", "There is no signed-in account to sign out."));
                    return;
                }
                prefs.edit().remove(key()).commit();
                callback.onSignOut();
            }
        });
    }

    private static final class Account implements IAccount {
        private final String username;
        private final Map<String, Object> claims;

        Account(String username, String tenantId) {
            this.username = username;
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("preferred_username", username);
            int at = username.indexOf('@');
            map.put("name", at > 0 ? username.substring(0, at) : username);
            map.put("oid", UUID.nameUUIDFromBytes(username.toLowerCase().getBytes(StandardCharsets.UTF_8)).toString());
            map.put("tid", tenantId);
            this.claims = Collections.unmodifiableMap(map);
        }

        @Override
        public String getUsername() {
            return username;
        }

        @Override
        public Map<String, ?> getClaims() {
            return claims;
        }
    }
}
