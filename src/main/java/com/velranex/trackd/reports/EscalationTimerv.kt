/*
 * Mutable holder for escHours and escMins, nullable Ints that default to null and have no range
 * checks.
 */
package com.velranex.trackd.reports

data class EscalationTimerv (var
                           escHours: Int?=null,

                           var escMins: Int?=null

)
