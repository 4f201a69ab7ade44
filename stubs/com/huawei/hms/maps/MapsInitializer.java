// Stand-in for Huawei Mobile Services' MapsInitializer: remembers that maps were initialised and the API key set.
package com.huawei.hms.maps;

import android.content.Context;

public final class MapsInitializer {

    private static Context context;
    private static String apiKey;

    private MapsInitializer() {
    }

    public static synchronized void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static synchronized void setApiKey(String key) {
        apiKey = key;
    }
}
