/*
 * Holds a reply's msg, status and uid as mutable data-class fields.
 */
package com.velranex.trackd.Stocks.Model

data class AddInwardOutwardResponse (
    var msg: String,
    var status: String,
    var uid: String
)
