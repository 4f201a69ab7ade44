/*
 * Fetches submitted report details asynchronously through Retrofit and exposes the parsed
 * ReportViewResponserv through a new LiveData per call, posting null when no body arrives or the
 * call fails.
 */
package com.velranex.trackd.reportComment.Repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.velranex.trackd.Api.RetrofitInstance
import com.velranex.trackd.reports.ReportViewResponserv
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object ReportCommentsRepository {

    fun getSubmittedReportDetails(reqObj: String):LiveData<ReportViewResponserv>{
        val data = MediatorLiveData<ReportViewResponserv>()
        RetrofitInstance.PazoApi.retrofitService.getSubmittedReportDetails(reqObj).enqueue(
            object : Callback<ReportViewResponserv> {
                override fun onResponse(call: Call<ReportViewResponserv>, response: Response<ReportViewResponserv>) {
                    // response.body() is null for non-2xx responses, so HTTP errors also reach
                    // observers as null.
                    data.postValue(response.body())
                }

                override fun onFailure(call: Call<ReportViewResponserv>, t: Throwable) {
                    println("Error efre ${t.localizedMessage}")
                    // Network or conversion failures likewise post null, so observers must
                    // null-check before using the value.
                    data.postValue(null)
                }

            })
        return data
    }
}
