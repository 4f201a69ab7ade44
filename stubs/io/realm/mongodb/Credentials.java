// Stand-in for Realm's Credentials: what a user logs in with (here only an API key, which App does not check).
package io.realm.mongodb;

public final class Credentials {

    private Credentials() {
    }

    public static Credentials apiKey(String key) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("Non-empty 'key' required.");
        }
        return new Credentials();
    }
}
