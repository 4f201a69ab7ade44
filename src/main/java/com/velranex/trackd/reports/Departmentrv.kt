/*
 * Mutable data class whose nine nullable properties default to null, so it can be built empty and
 * filled in later.
 */
package com.velranex.trackd.reports

/**
 * Generated equality and hashCode use all nine vars, so changing any of them changes the hash.
 */
data class Departmentrv (var
                           users: List<Any>?=null,
                           var enabled: Boolean?=null,
                           var siteUsers: List<SiteUserrv>?=null,
                           var _id: String? =null,
                           var name: String?=null,
                           var clientId: String?=null,
                           var isCommon: Boolean?=null,
                           var __v: Int?=null,
                           var isCompliance: Boolean?=null)
