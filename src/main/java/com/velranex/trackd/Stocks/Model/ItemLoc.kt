/*
 * Holds a position as a coordinate list plus a type string.
 */
package com.velranex.trackd.Stocks.Model

data class ItemLoc(val coordinates: List<Double> , val type: String )
