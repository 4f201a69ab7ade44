/*
 * Migration from schema version 0 adds a required isSessionRecordingUploading Boolean to Session
 * and sets it to false on every existing row; other versions change nothing.
 */
package com.velranex.trackd.Realm

import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.RealmMigration

class RealmMigrationClass : RealmMigration {
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        if (oldVersion == 0L){
            val schema = realm.schema
            if (oldVersion == 0L) {
                schema["Session"]!!.addField("isSessionRecordingUploading", Boolean::class.java, FieldAttribute.REQUIRED)
                    .transform { obj -> obj.set("isSessionRecordingUploading", false) }

            }
        }
    }
}
