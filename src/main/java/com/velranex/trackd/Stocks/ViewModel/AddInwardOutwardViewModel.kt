/*
 * Stateless view model that passes stock movement parameters to addInwardOutwardRepository and
 * returns its LiveData of AddInwardOutwardResponse for the caller to observe.
 */
package com.velranex.trackd.Stocks.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.velranex.trackd.Stocks.Model.AddInwardOutwardResponse
import com.velranex.trackd.Stocks.repository.addInwardOutwardRepository

import org.json.JSONArray

class AddInwardOutwardViewModel: ViewModel() {
    fun addInwardOutwardParams(apiKey: String, siteId: String, locationId: String, time: String, items: JSONArray, movementType: String, lat: String, long: String, lac: Int, cid: Int, mcc: Int, mnc: Int) : LiveData<AddInwardOutwardResponse> {
        // Arguments go through in the same order and unchanged, so lat and long stay strings.
        return addInwardOutwardRepository.addInwardOutward(apiKey, siteId, locationId, time, items, movementType, lat, long, lac, cid, mcc, mnc)
    }
}
