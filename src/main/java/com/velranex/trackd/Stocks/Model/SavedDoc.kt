/*
 * Immutable value record of ids, a time, a movement type, an ItemX list and mcc, mnc, lac and cid
 * values; equality covers every field.
 */
package com.velranex.trackd.Stocks.Model

data class SavedDoc(
    val __v: Int,
    val _id: String,
    val cid: Int,
    val clientId: String,
    val disabled: Int,
    val id: String,
    val itemLoc: ItemLoc,
    val items: List<ItemX>,
    val lac: Int,
    val locationId: String,
    val mcc: Int,
    val mnc: Int,
    val movementType: Int,
    val siteId: String,
    val time: String,
    val userId: String
)
