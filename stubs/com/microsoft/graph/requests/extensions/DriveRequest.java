// Stand-in for the Microsoft Graph SDK's drive request. Without a Graph service, get() answers locally: on a worker
// thread the provider authenticates the request; a request without a Bearer token fails, otherwise the drive's id is
// derived from the token (the same token gives the same id). The callback runs on the main thread.
package com.microsoft.graph.requests.extensions;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.microsoft.graph.authentication.IAuthenticationProvider;
import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.http.IHttpRequest;
import com.microsoft.graph.models.extensions.Drive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

public class DriveRequest implements IHttpRequest {

    private final IAuthenticationProvider authenticationProvider;
    private final String path;
    private final Map<String, String> headers = new LinkedHashMap<>();

    DriveRequest(IAuthenticationProvider authenticationProvider, String path) {
        this.authenticationProvider = authenticationProvider;
        this.path = path;
    }

    @Override
    public String getRequestUrl() {
        return path;
    }

    @Override
    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void get(final ICallback<Drive> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Drive drive = read();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(drive);
                        }
                    });
                } catch (final ClientException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.failure(e);
                        }
                    });
                }
            }
        }).start();
    }

    private Drive read() {
        try {
            authenticationProvider.authenticateRequest(this);
        } catch (RuntimeException e) {
            throw new ClientException("Error during authentication of the request", e);
        }
        String authorization = headers.get("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ") || authorization.length() == "Bearer ".length()) {
            throw new ClientException("401 Unauthorized: " + path + " needs a Bearer access token", null);
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(authorization.substring("Bearer ".length()).getBytes(StandardCharsets.UTF_8));
            StringBuilder id = new StringBuilder("b!");
            for (int i = 0; i < 12; i++) {
                id.append(String.format("%02x", digest[i]));
            }
            JsonObject raw = new JsonObject();
            raw.addProperty("id", id.toString());
            raw.addProperty("driveType", "business");
            return new Drive(raw);
        } catch (NoSuchAlgorithmException e) {
            throw new ClientException("cannot derive the drive id", e);
        }
    }
}
