// Stand-in for Firebase Cloud Messaging's RemoteMessage: a push message and its data payload.
package com.google.firebase.messaging;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;

    /** A message carrying the given data payload (a copy is kept). */
    public RemoteMessage(@NonNull Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new LinkedHashMap<>(data));
    }

    /** A message whose data payload is every string extra of the bundle. */
    public RemoteMessage(@NonNull Bundle extras) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String) {
                map.put(key, (String) value);
            }
        }
        this.data = Collections.unmodifiableMap(map);
    }

    @NonNull
    public Map<String, String> getData() {
        return data;
    }
}
