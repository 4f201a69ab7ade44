/*
 * Wraps three Retrofit calls, for report details, updates and checklist sharing. Each one creates
 * a MediatorLiveData, enqueues the call asynchronously and returns the LiveData at once, before
 * any value exists. Observers receive the result later from the callback. For non-2xx responses
 * Retrofit's body() is null, so that null is what gets published.
 */
package com.velranex.trackd.reports

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.velranex.trackd.Stocks.api.RetrofitClient
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object ReportViewRepository {




    /**
     * The four strings are passed to getReportDetailsApi in the same order.
     */
    fun getReportDetailsRep(
        apiKey:String,
        siteId:String,
        reportId:String,
        appVersion:String
    ) : LiveData<ReportViewResponserv> {
        println("reports" + "dsad" + " " + reportId + " " + siteId)
        val data = MediatorLiveData<ReportViewResponserv>()
        RetrofitClient.PazoApi.retrofitService.getReportDetailsApi(
            apiKey,
            siteId,
            reportId,
            appVersion
            ).enqueue(object : Callback<ReportViewResponserv> {
            override fun onResponse(call: Call<ReportViewResponserv>, response: Response<ReportViewResponserv>) {

                // postValue is used, so the value is delivered on the main thread whichever thread
                // runs this.
                data.postValue(response.body())


            }

            override fun onFailure(call: Call<ReportViewResponserv>, t: Throwable) {

                println("Error efre ${t.localizedMessage}")
                // Null is published here too, so observers cannot tell a network failure from an
                // error response.
                data.postValue(null)

            }
        })


        return data
    }

    fun callUpdateApi(
        params: JSONObject
    ) : LiveData<updateResponse> {

        // The JSONObject is sent as its serialized string form.
        val data = MediatorLiveData<updateResponse>()
        RetrofitClient.PazoApi.retrofitService.updateApi(
            params.toString()
        ).enqueue(object : Callback<updateResponse> {
            override fun onResponse(call: Call<updateResponse>, response: Response<updateResponse>) {

                data.postValue(response.body())


            }

            override fun onFailure(call: Call<updateResponse>, t: Throwable) {

                println("Error efre ${t.localizedMessage}")
                data.postValue(null)

            }
        })


        return data
    }

    fun callshareChecklist(
        jsonObject: String
    ) : LiveData<shareChecklistModel> {

        val data = MediatorLiveData<shareChecklistModel>()
        RetrofitClient.PazoApi.retrofitService.shareChecklist(
            jsonObject.toString()
        ).enqueue(object : Callback<shareChecklistModel> {
            override fun onResponse(
                call: Call<shareChecklistModel>,
                response: Response<shareChecklistModel>
            ) {
                // setValue needs the main thread, which is where Retrofit's Android callbacks run
                // by default.
                data.value = response.body()
            }

            // A status "0" model is posted on failure, so observers learn that the share did not
            // complete (the share observer reads status without a null check).
            override fun onFailure(call: Call<shareChecklistModel>, t: Throwable) {

                println("Error efre ${t.localizedMessage}")
                // Here, unlike the other two calls, failure yields a non-null model with status
                // "0".
                data.postValue(shareChecklistModel("0"))
            }
        })


        return data
    }
}
