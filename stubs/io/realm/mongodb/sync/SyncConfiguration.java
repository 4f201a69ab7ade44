// Stand-in for Realm's SyncConfiguration: which user and partition a Realm syncs, and whether opening it waits for
// the partition's data to download first.
package io.realm.mongodb.sync;

import io.realm.mongodb.User;

import org.bson.types.ObjectId;

public class SyncConfiguration {

    private final User user;
    private final ObjectId partitionValue;
    private final boolean allowWritesOnUiThread;
    private final boolean waitForInitialRemoteData;

    private SyncConfiguration(Builder builder) {
        this.user = builder.user;
        this.partitionValue = builder.partitionValue;
        this.allowWritesOnUiThread = builder.allowWritesOnUiThread;
        this.waitForInitialRemoteData = builder.waitForInitialRemoteData;
    }

    public User getUser() {
        return user;
    }

    public ObjectId getPartitionValue() {
        return partitionValue;
    }

    public boolean isAllowWritesOnUiThread() {
        return allowWritesOnUiThread;
    }

    public boolean shouldWaitForInitialRemoteData() {
        return waitForInitialRemoteData;
    }

    public static class Builder {
        private final User user;
        private final ObjectId partitionValue;
        private boolean allowWritesOnUiThread;
        private boolean waitForInitialRemoteData;

        public Builder(User user, ObjectId partitionValue) {
            if (user == null || !user.isLoggedIn()) {
                throw new IllegalArgumentException("User not authenticated or authentication expired.");
            }
            if (partitionValue == null) {
                throw new IllegalArgumentException("Non-null 'partitionValue' required.");
            }
            this.user = user;
            this.partitionValue = partitionValue;
        }

        public Builder allowWritesOnUiThread(boolean allow) {
            allowWritesOnUiThread = allow;
            return this;
        }

        public Builder waitForInitialRemoteData() {
            waitForInitialRemoteData = true;
            return this;
        }

        public SyncConfiguration build() {
            return new SyncConfiguration(this);
        }
    }
}
