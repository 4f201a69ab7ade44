/*
 * Stateless view model that forwards apiKey, siteId and locationId to getStockItemsRepository and
 * returns its LiveData of getStockItemsData unchanged.
 */
package com.velranex.trackd.Stocks.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.velranex.trackd.Stocks.Model.getStockItemsData
import com.velranex.trackd.Stocks.repository.getStockItemsRepository

class getStockItemViewModel: ViewModel() {
    fun setParams(apiKey: String, siteId: String, locationId: String) : LiveData<getStockItemsData> {
        return getStockItemsRepository.getStockItems(apiKey, siteId, locationId)
    }
}
