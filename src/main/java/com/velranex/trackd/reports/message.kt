/*
 * Immutable data holder: a non-null _id plus a list of Question values.
 */
package com.velranex.trackd.reports

data class message
(
    val _id:String,
    val questions:List<Question>

)
{


}
