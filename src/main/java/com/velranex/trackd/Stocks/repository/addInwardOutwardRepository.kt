/*
 * Sends one stock movement with its location and cell data to the server and exposes the result as
 * LiveData that is set once, asynchronously, when the call finishes. Failures become a status "0"
 * response, so observers get a value on every outcome instead of an exception.
 */
package com.velranex.trackd.Stocks.repository

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import com.velranex.trackd.Stocks.Model.AddInwardOutwardResponse
import com.velranex.trackd.Stocks.api.RetrofitClient

import org.json.JSONArray

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

    object addInwardOutwardRepository {

        fun addInwardOutward(
            apiKey: String,
            siteId: String,
            locationId: String,
            time: String,
            items: JSONArray,
            movementType: String,
            lat: String,
            long: String,
            lac: Int,
            cid: Int,
            mcc: Int,
            mnc: Int
        ): LiveData<AddInwardOutwardResponse> {
            // A new LiveData is made per call, so observers of an earlier call never see this
            // result.
            val data = MediatorLiveData<AddInwardOutwardResponse>()

            Log.i("Called add inward ", "calling addinward repository api")

            // enqueue returns at once; on Android Retrofit runs the callbacks on the main thread,
            // which the value setter below requires.
            RetrofitClient.PazoApi.retrofitService.addinwardoutward(apiKey,siteId,locationId,time,items,movementType,lat,long,lac,cid,mcc,mnc)
                .enqueue(object : Callback<AddInwardOutwardResponse> {
                    override fun onFailure(call: Call<AddInwardOutwardResponse>, t: Throwable) {
                        println("Error " + t.localizedMessage);
                        // Network errors, timeouts and unparsable bodies end here; the thrown
                        // message is only printed, and observers get a fixed message instead.
                        data.value = (AddInwardOutwardResponse("Error in Contacting Server. Please Check your internet", "0", ""))
                    }

                    override fun onResponse(call: Call<AddInwardOutwardResponse>, response: Response<AddInwardOutwardResponse>) {
                        println("ADD INWARD OUTWARD " + response.body())
                        // onResponse also fires for non-2xx HTTP codes. body() is then null, and
                        // observers receive a status "0" response instead.
                        data.value = (response.body() ?: AddInwardOutwardResponse("Error in Contacting Server. Please Check your internet", "0", ""))
                    }
                })
            return data
        }

    }
