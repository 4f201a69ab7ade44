// Stand-in for Huawei Mobile Services' MapsInitializer: the app shows no Huawei map, so initialising and setting the
// API key do nothing.
package com.huawei.hms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context ctx) {
    }

    public static void setApiKey(String key) {
    }
}
