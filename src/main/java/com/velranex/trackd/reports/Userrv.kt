/*
 * Same shape as UserIdrv, but data-class equality keeps the two types distinct.
 */
package com.velranex.trackd.reports

data class Userrv(
    var firstname: String?=null,
    var _id: String?=null,
    var lastname: String?=null
)
