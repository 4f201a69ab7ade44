/*
 * Top-level Realm object for a set of custom values, keyed by _id, with site, site group and
 * department lists each beside an all flag, plus customObjectId.
 */
package com.velranex.trackd.Realm.Models

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required
import org.bson.types.ObjectId
import java.util.Date

open class customobjectvalues(@Required var sites:RealmList<String>? = null, var allSites: Boolean? = null, @Required var siteGroups : RealmList<String>? = null,var allSiteGroups : Boolean? = null, @Required var departments : RealmList<String>? = null,var allDepartments : Boolean? = null, var isDisabled : Boolean? = null, var clientId: ObjectId = ObjectId(), var customObjectId : ObjectId? = null,var __v : Int? = null,var createdAt : Date? = null,var updatedAt : Date? = null,var customValues : RealmList<covcustomvalues>? = null): RealmObject() {
    @PrimaryKey var _id : ObjectId? = null
}
