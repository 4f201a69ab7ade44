/*
 * Immutable category record, Serializable so Java object streams can carry it.
 */
package com.velranex.trackd.Stocks.Model

import java.io.Serializable

data class Category(val _id: String, val clientId: String, val disabled: Int, val name : String):Serializable
