/*
 * Serializable result with Category and Item lists plus msg and status strings; only categories is
 * read-only.
 */
package com.velranex.trackd.Stocks.Model

import java.io.Serializable

data class getStockItemsData(
    val categories: ArrayList<Category>,
    var items: ArrayList<Item>,
    var msg: String,
    var status: String
): Serializable
