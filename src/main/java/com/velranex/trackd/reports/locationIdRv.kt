/*
 * Mutable data holder pairing an optional Loc with nullable _id and nfcTag strings.
 */
package com.velranex.trackd.reports

data class locationIdRv
(
    var loc: Loc?=null,
    var _id:String?=null,
    var nfcTag:String?=null
)
{

}
