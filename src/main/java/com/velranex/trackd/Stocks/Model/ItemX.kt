/*
 * Immutable record linking an _id and itemId to an integer quantity.
 */
package com.velranex.trackd.Stocks.Model

data class ItemX(
    val _id: String,
    val itemId: String,
    val quantity: Int
)
