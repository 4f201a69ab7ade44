/*
 * Mutable data class whose nullable properties all default to null, so it can be built without
 * arguments.
 */
package com.velranex.trackd.reports

data class DepartmentIdrv (var
                           _id: String? =null,
                           var name: String?=null

)
