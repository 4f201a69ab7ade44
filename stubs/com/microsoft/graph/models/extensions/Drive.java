// Stand-in for the Microsoft Graph SDK's Drive: a user's drive, with its id and the JSON it was read from.
package com.microsoft.graph.models.extensions;

import com.google.gson.JsonObject;

public class Drive {

    public String id;
    private final JsonObject rawObject;

    public Drive(JsonObject rawObject) {
        this.rawObject = rawObject;
        this.id = rawObject.has("id") ? rawObject.get("id").getAsString() : null;
    }

    public JsonObject getRawObject() {
        return rawObject;
    }
}
