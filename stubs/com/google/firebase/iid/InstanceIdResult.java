// Stand-in for Firebase Instance ID's InstanceIdResult: the registration token of this install.
package com.google.firebase.iid;

import androidx.annotation.NonNull;

public final class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    @NonNull
    public String getToken() {
        return token;
    }
}
