/*
 * Embedded Realm object describing one custom field: label, type, text type, allowed values and
 * flags, stored only inside a parent.
 */
package com.velranex.trackd.Realm.Models

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.RealmClass
import io.realm.annotations.Required
import org.bson.types.ObjectId

@RealmClass(embedded = true)
open class coscustomvalues(var isDisabled: Boolean? = null,var isHidden: Boolean? = null,var isPrimary: Boolean? = null,var label:String? = null,var type:String? = null,var textType: String? = null,@Required var values:RealmList<String>? = null,var _id:ObjectId? = null):RealmObject()
