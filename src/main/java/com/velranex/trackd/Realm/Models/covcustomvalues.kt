/*
 * Embedded Realm object pairing a string value with a type and a fieldId; it lives only inside a
 * parent.
 */
package com.velranex.trackd.Realm.Models

import io.realm.RealmObject
import io.realm.annotations.RealmClass
import org.bson.types.ObjectId

@RealmClass(embedded = true)
open class covcustomvalues(var type:String? = null,var _id:ObjectId? = null,var fieldId:ObjectId? = null,var value:String? = null):RealmObject()
