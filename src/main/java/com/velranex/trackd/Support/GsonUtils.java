package com.velranex.trackd.Support;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The Gson used to turn stored objects into JSON and back.
 */
public class GsonUtils {

    private static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().create();
        }
        return gson;
    }
}
