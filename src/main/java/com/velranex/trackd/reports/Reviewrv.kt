/*
 * Holds a review comment with its Userrv, time and two Boolean flags; every field defaults to
 * null.
 */
package com.velranex.trackd.reports

data class Reviewrv(var _id: String? = null,
                    var comment: String? = null,
                    var user: Userrv? = null,
                    var includeFieldUser: Boolean? = null,
                    var time: String? = null,
                    var byMe: Boolean? = null
)
