/*
 * Fetches the stock categories and items for a site location and reshapes the items into one flat
 * list for display, with a header row before each non-empty category. getStockItems starts the
 * request and returns LiveData at once; the callback later fills it either with the result of
 * processItems or with an empty status "0" response.
 */
package com.velranex.trackd.Stocks.repository

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import com.velranex.trackd.Stocks.Model.Category
import com.velranex.trackd.Stocks.Model.Item
import com.velranex.trackd.Stocks.Model.getStockItemsData
import com.velranex.trackd.Stocks.api.RetrofitClient

import java.util.ArrayList
import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object getStockItemsRepository {
    fun getStockItems(apiKey: String, siteId: String, locationId: String
                      ): LiveData<getStockItemsData> {
        val data = MediatorLiveData<getStockItemsData>()

        Log.i("Called loginuser", "calling repository api")

        // These empty lists are reused in every error response, so those responses carry empty
        // lists.
        var categories: ArrayList<Category> = arrayListOf()
        var items: ArrayList<Item> = arrayListOf()

        RetrofitClient.PazoApi.retrofitService.getStockItems(apiKey,siteId ,locationId)
            .enqueue(object : Callback<getStockItemsData> {
                override fun onFailure(call: Call<getStockItemsData>, t: Throwable) {
                    println("Error efre " + t.localizedMessage);
                    data.value = (getStockItemsData(categories, items, t.localizedMessage, "0"))
                }

                override fun onResponse(call: Call<getStockItemsData>, response: Response<getStockItemsData>) {
                    println("FFD " + response.body())
                    // A non-2xx reply is reported like a failure, with status "0" and the HTTP message.
                    data.value = if (response.isSuccessful) (processItems(response.body()))
                        else getStockItemsData(categories, items, response.message(), "0")
                    println("FFD " + response.body())
                }
            })
        // This runs before the callback, so the LiveData usually holds no value yet.
        Log.e("dada", data.toString())
        return data
    }
    /**
     * Only a status "1" response is reshaped; anything else, including null, is returned as is.
     * Items whose categoryId matches no category are left out of the new list, and with no
     * categories the items stay unchanged.
     */
    fun processItems(stockItemResponse: getStockItemsData?): getStockItemsData? {

        if (stockItemResponse?.status != null && stockItemResponse.status == "1"){

            val items: ArrayList<Item> = stockItemResponse.items
            val categories: ArrayList<Category> = stockItemResponse.categories



            val categoryNames: List<String?> = ArrayList()
            val dataObjects: ArrayList<Item> = ArrayList()
            var totalItemsIncat = 0
            val category_Map: HashMap<Any, Any?> = HashMap<Any, Any?>()
            // Example: category A with items a1 and a2 and category B with none give [header A
            // with totalInCat 2, a1, a2]; B's header is added, finds no items and is removed.
            for (e in categories){
                category_Map[e._id] = e.name
                // Header row for the category, followed by its items
                val header: Item = Item("","",0,"","","","",
                    categoryNames as ArrayList<String>,
                    e.name,0,0, "NA",0,"", hashMapOf(),arrayListOf()
                )
                dataObjects.add(header)

                for (item in items) {
                    if (item.categoryId != null && item.categoryId == e._id) {

                        totalItemsIncat += 1
                        dataObjects.add(item)

                    }
                }


                // Store the item count on the header, or drop the header when the category is empty
                val iterator = dataObjects.iterator()
                // Scans the whole list built so far, not only this category's rows: the first row
                // whose categoryName equals the name takes the count, which resets to 0, so any
                // later matching row is removed.
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    if (item.categoryName != null && item.categoryName == e.name){
                        if (totalItemsIncat > 0){
                            item.totalInCat = totalItemsIncat
                            totalItemsIncat = 0
                        }else{
                            iterator.remove()
                        }
                    }
                }

                // The same list is assigned on each pass, so after the loop items holds every
                // category's rows in category order.
                stockItemResponse.items = dataObjects

            }

        }

        return stockItemResponse
    }
}
