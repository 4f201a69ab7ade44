/*
 * Sends a login request through the shared Retrofit service and returns LiveData at once; the
 * request runs asynchronously, and the holder gets its value only when a callback runs.
 */
package com.velranex.trackd.Login.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import com.velranex.trackd.Api.RetrofitInstance
import com.velranex.trackd.Login.model.LoginResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object  LoginRepository {

    fun Login(jsonObject:String): LiveData<LoginResponse> {
        val data = MediatorLiveData<LoginResponse>()

        RetrofitInstance.PazoApi.retrofitService.LoginApii(jsonObject.toString()).enqueue(object : Callback<LoginResponse> {
            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                println("Error " + t.localizedMessage)
                // Failures reach observers as null, with no error detail attached.
                data.value = null
            }

            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                println("Login Response " + response.body())
                data.value = response.body()
            }
        })
        return data
    }
}
