// Stand-in for Realm's App: the user session for the sync server named by its AppConfiguration. There is no
// authentication service here: logging in with an API key succeeds locally and makes a logged-in current user.
// Results are delivered on the calling thread's Looper (else the main one).
package io.realm.mongodb;

import android.os.Handler;
import android.os.Looper;


public class App {

    public interface Callback<T> {
        void onResult(Result<T> result);
    }

    public static class Result<T> {
        private Result() {
        }

        public boolean isSuccess() {
            return true;
        }
    }

    private final AppConfiguration configuration;
    private User currentUser;

    public App(AppConfiguration configuration) {
        this.configuration = configuration;
    }

    public AppConfiguration getConfiguration() {
        return configuration;
    }

    public synchronized User currentUser() {
        return currentUser != null && currentUser.isLoggedIn() ? currentUser : null;
    }

    synchronized void loggedOut(User user) {
        if (currentUser == user) {
            currentUser = null;
        }
    }

    public void loginAsync(final Credentials credentials, final Callback<User> callback) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Result<User> result = login(credentials);
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }

    private synchronized Result<User> login(Credentials credentials) {
        currentUser = new User(this);
        return new Result<>();
    }
}
