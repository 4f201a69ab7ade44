/*
 * Fetches settings for an API key through the shared Retrofit service and returns LiveData that is
 * filled once the enqueued request finishes.
 */
package com.velranex.trackd.Login.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import com.velranex.trackd.Api.RetrofitInstance
import com.velranex.trackd.Login.model.SettingsResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object SettingsRepository {
    fun CallSettings(apikey:String): LiveData<SettingsResponse> {
       val data = MediatorLiveData<SettingsResponse>()
        RetrofitInstance.PazoApi.retrofitService.CallSetting(apikey).enqueue(object : Callback<SettingsResponse> {
            override fun onFailure(call: Call<SettingsResponse>, t: Throwable) {
                println("Error " + t.localizedMessage)
                data.value = null
            }

            override fun onResponse(call: Call<SettingsResponse>, response: Response<SettingsResponse>) {
                println("Login Response " + response.body())
                // Retrofit gives a null body for non-2xx responses, so observers see null both for
                // network failures and for error statuses.
                data.value = response.body()
            }
        })
        return data
    }
}
