/*
 * Nullable name record; its generated equals never matches a Userrv, even with identical values.
 */
package com.velranex.trackd.reports

data class UserIdrv(
    var firstname: String?=null,
    var _id: String?=null,
    var lastname: String?=null
)
