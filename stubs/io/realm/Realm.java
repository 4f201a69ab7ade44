// Stand-in for Realm's Realm: an instance opened on a sync partition's in-memory store (see RealmStore), with the
// queries, transactions and copies the app uses. Instances of one partition share the store; getInstance blocks
// while the partition downloads, getInstanceAsync downloads on a worker thread and answers on the main thread.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.realm.mongodb.sync.SyncConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Realm {

    private static Context applicationContext;

    private final RealmStore store;
    private final boolean allowWritesOnUiThread;
    private volatile boolean closed;
    private boolean inTransaction;

    private Realm(RealmStore store, boolean allowWritesOnUiThread) {
        this.store = store;
        this.allowWritesOnUiThread = allowWritesOnUiThread;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public abstract static class Callback {
        public abstract void onSuccess(Realm realm);

        public void onError(Throwable exception) {
            Log.e("Realm", "Exception happens when initializing Realm in the background thread.", exception);
        }
    }

    /** The store lives in memory and needs no files, so initialising only records the application context. */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        applicationContext = context.getApplicationContext();
    }

    public static Realm getInstance(SyncConfiguration configuration) {
        if (applicationContext == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        if (!configuration.getUser().isLoggedIn()) {
            throw new IllegalStateException("The user of this configuration is not logged in.");
        }
        RealmStore store = RealmStore.forPartition(configuration.getPartitionValue().toHexString());
        store.open(configuration.getUser().getApp().getConfiguration().getBaseUrl(),
                configuration.shouldWaitForInitialRemoteData());
        return new Realm(store, configuration.isAllowWritesOnUiThread());
    }

    public static void getInstanceAsync(final SyncConfiguration configuration, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Realm realm = getInstance(configuration);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(realm);
                        }
                    });
                } catch (final Throwable e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        }, "RealmAsyncOpen").start();
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, (List<E>) (List<?>) store.of(clazz));
    }

    /** Runs the transaction; if it throws, the store goes back to what it held before and the error is rethrown. */
    public void executeTransaction(Transaction transaction) {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        if (!allowWritesOnUiThread && Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Running transactions on the UI thread has been disabled.");
        }
        Map<Class<?>, List<Object>> before = store.snapshot();
        inTransaction = true;
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            store.restore(before);
            throw e;
        } finally {
            inTransaction = false;
        }
    }

    public void deleteAll() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        store.clear();
    }

    /** Detached deep copies of the objects. */
    @SuppressWarnings("unchecked")
    public <E> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkOpen();
        if (realmObjects == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        List<E> copies = new ArrayList<>();
        for (E object : realmObjects) {
            copies.add(object == null ? null
                    : (E) RealmStore.GSON.fromJson(RealmStore.GSON.toJsonTree(object), object.getClass()));
        }
        return copies;
    }

    public void close() {
        if (!closed) {
            closed = true;
            store.release();
        }
    }
}
