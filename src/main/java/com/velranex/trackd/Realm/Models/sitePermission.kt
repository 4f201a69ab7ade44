/*
 * Embedded Realm record of one user's permissions at a site, holding four role flags, three
 * all-department switches and three department-id lists grouped as plain, viewer_ and siteAdmin_
 * sets. The init block copies the constructor arguments into the mutable properties, so an omitted
 * flag becomes false and an omitted list stays null.
 */
package com.velranex.trackd.Realm.Models

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.RealmClass
import io.realm.annotations.Required
import org.bson.types.ObjectId

/**
 * Embedded objects are stored only inside a parent object, so _id below is an ordinary field and
 * not a primary key.
 */
@RealmClass(embedded = true)
open class sitePermission(
    isFieldUser: Boolean? = false,
    isIssuer: Boolean? = false,
    isSiteAdmin: Boolean? = false,
    isViewer: Boolean? = false,
    accessAllDept: Boolean? = false,
    viewer_accessAllDept: Boolean? = false,
    siteAdmin_accessAllDept: Boolean? = false,


    _id: org.bson.types.ObjectId? = null,




    departments: RealmList<org.bson.types.ObjectId>? = null,
    viewer_departments: RealmList<org.bson.types.ObjectId>? = null,
    siteAdmin_departments: RealmList<org.bson.types.ObjectId>? = null,



) : RealmObject() {

    /**
     * The null initializers run first, and the init block then overwrites them, so a freshly built
     * object never keeps a null flag unless null is passed.
     */
    var isFieldUser: Boolean? = null
    var isIssuer: Boolean? = null
    var isSiteAdmin: Boolean? = null
    var isViewer: Boolean? = null
    var accessAllDept: Boolean? = null
    var viewer_accessAllDept: Boolean? = null
    var siteAdmin_accessAllDept: Boolean? = null


    var _id: org.bson.types.ObjectId? = null

    @Required
    var departments: RealmList<org.bson.types.ObjectId>? = null
    @Required
    var viewer_departments: RealmList<org.bson.types.ObjectId>? = null

    @Required
    var siteAdmin_departments: RealmList<org.bson.types.ObjectId>? = null


    init {
        this.isFieldUser = isFieldUser
        this.isIssuer = isIssuer
        this.isSiteAdmin = isSiteAdmin
        this.isViewer = isViewer
        this.accessAllDept = accessAllDept
        this.viewer_accessAllDept = viewer_accessAllDept
        this.siteAdmin_accessAllDept = siteAdmin_accessAllDept
        this._id = _id

        this.departments = departments
        this.viewer_departments = viewer_departments
        this.siteAdmin_departments = siteAdmin_departments


    }



}
