/*
 * Describes one stock item: fixed identity and placement fields, plus mutable totals, counts,
 * comments, image map and optional tags.
 */
package com.velranex.trackd.Stocks.Model

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

/**
 * userTags is the only nullable field; generated equals and hashCode read every field, mutable
 * ones included.
 */
data class Item(val barcode: String,
           val categoryId : String,
           val inventory: Int,
           val itemId: String,
           val locationId: String,
           val name: String,
           val shortcode: String,
           val siteId: ArrayList<String>,
           var categoryName : String,
           var totalInCat: Int,
           var quantity: Int,
           var unit: String,
           var count: Int,
           var comments: String,
           var imageAttachment: HashMap<Int,String> ,
           var userTags : ArrayList<String>?) : Serializable
