// Stand-in for Realm's RealmMigration: brings a Realm's schema and data from one schema version to the next.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
