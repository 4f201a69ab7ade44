/*
 * Status defaults to the string "0" and may be null, while msg is never null.
 */
package com.velranex.trackd.reports

data class updateResponse(var status: String? = "0",
                          var msg: String = ""

)
