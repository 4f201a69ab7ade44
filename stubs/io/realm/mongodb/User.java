// Stand-in for Realm's User: a user of the App, logged in until logOut.
package io.realm.mongodb;

public class User {

    private final App app;
    private volatile boolean loggedIn = true;

    User(App app) {
        this.app = app;
    }

    public App getApp() {
        return app;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /** Logs the user out; the App then has no current user. */
    public void logOut() {
        loggedIn = false;
        app.loggedOut(this);
    }
}
