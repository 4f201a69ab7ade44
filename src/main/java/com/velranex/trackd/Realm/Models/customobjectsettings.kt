/*
 * Top-level Realm object for a named custom object, keyed by _id, with its embedded field
 * definitions in customValues.
 */
package com.velranex.trackd.Realm.Models

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.bson.types.ObjectId
import java.util.Date

/**
 * clientId is non-null and gets a newly generated ObjectId unless one is passed.
 */
open class customobjectsettings(var __v : Int? = null,var clientId : ObjectId = ObjectId(),var createdAt : Date? = null,var customValues: RealmList<coscustomvalues>? = null,var isDisabled : Boolean? = null,var name : String? = null,var updatedAt : Date? = null): RealmObject() {
    @PrimaryKey var _id : ObjectId? = null
}
