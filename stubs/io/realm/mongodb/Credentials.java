// Stand-in for Realm's Credentials: what a user logs in with (here only an API key).
package io.realm.mongodb;

public final class Credentials {

    final String apiKey;

    private Credentials(String apiKey) {
        this.apiKey = apiKey;
    }

    public static Credentials apiKey(String key) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("Non-empty 'key' required.");
        }
        return new Credentials(key);
    }
}
