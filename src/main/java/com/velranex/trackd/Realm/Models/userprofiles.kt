/*
 * Realm model of a user profile with name fields, a client id and a dictionary of sitePermission
 * values, all set from the constructor in the init block.
 */
package com.velranex.trackd.Realm.Models

import io.realm.RealmDictionary
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.bson.types.ObjectId

open class userprofiles(
    lastname: String? = "",
    firstname: String? = "",
    fullname: String? = "",
    clientId: org.bson.types.ObjectId = org.bson.types.ObjectId(),
    site_permissions : RealmDictionary<com.velranex.trackd.Realm.Models.sitePermission>  = RealmDictionary(),

    ) : RealmObject() {

    /**
     * The constructor never sets this primary key, so it stays null until assigned.
     */
    @PrimaryKey
    var _id: org.bson.types.ObjectId? = null

    var site_permissions : RealmDictionary<com.velranex.trackd.Realm.Models.sitePermission>
    /**
     * A construction that omits clientId gets a newly generated ObjectId each time.
     */
    var clientId: org.bson.types.ObjectId
    var lastname: String? = null
    var firstname: String? = null
    var fullname: String? = null


    init {
        this.lastname = lastname
        this.firstname = firstname
        this.fullname = fullname
        this.clientId = clientId
        this.site_permissions = site_permissions

    }
}
