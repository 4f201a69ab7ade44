/*
 * Wraps a set of workflow endpoints of a Retrofit service so that each one becomes a LiveData the
 * UI can observe. Every function takes a request string and starts an asynchronous call through
 * RetrofitInstance.PazoApi.retrofitService. It returns a fresh LiveData right away, and that
 * holder gets a value later, when the callback runs. A parsed body is published on success and
 * null on failure, so callers treat null as no usable result. The functions hold no shared state
 * and may be called in any order or repeatedly, each call issuing its own request.
 */
package com.velranex.trackd.Workflow.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import com.velranex.trackd.Api.RetrofitInstance
import com.velranex.trackd.Workflow.model.AcceptRejectApi
import com.velranex.trackd.Workflow.model.DiscardResponse
import com.velranex.trackd.Workflow.model.submitWorkflowResponse
import com.velranex.trackd.Workflow.model.workflowDetail
import com.velranex.trackd.Workflow.model.workflowListModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A stateless singleton whose results live only in the LiveData each call returns, so an observer
 * must subscribe to the object a given call returned to see that call's result.
 */
object workflowRepository {

    /**
     * Returns before the request finishes; until a callback fires, the LiveData holds no value and
     * its observers are not invoked, which differs from the explicit null posted on failure.
     */
    fun submitWorkflow(reqObj : String): LiveData<submitWorkflowResponse?> {
        val data = MediatorLiveData<submitWorkflowResponse?>()
        // enqueue runs the request off the calling thread and later invokes one of the two
        // callbacks below.
        RetrofitInstance.PazoApi.retrofitService.submitWorkflow(reqObj.toString()).enqueue(object : Callback<submitWorkflowResponse?> {
            override fun onResponse(call: Call<submitWorkflowResponse?>, response: Response<submitWorkflowResponse?>) {
                println("Login Response " + response.body())
                // body() is null for non-2xx responses, so an HTTP error status and a failed
                // connection both reach observers as null. Assigning value must happen on the main
                // thread, which holds while the Retrofit instance keeps its Android default of
                // delivering callbacks there.
                data.value = response.body()
            }

            override fun onFailure(call: Call<submitWorkflowResponse?>, t: Throwable) {
                println("Error " + t.localizedMessage)
                // Publishing null here, rather than leaving the LiveData empty, lets observers
                // react to network or parsing errors.
                data.value = null
            }
        })
        return data
    }


    /**
     * Same pattern as submitWorkflow, yielding the completed-workflow list model or null.
     */
    fun getWorkflowCompletedListRep(reqObj : String): LiveData<workflowListModel?> {
        val data = MediatorLiveData<workflowListModel?>()
        RetrofitInstance.PazoApi.retrofitService.getWorkflowCompletedListRetrofit(reqObj.toString()).enqueue(object : Callback<workflowListModel?> {
            override fun onResponse(call: Call<workflowListModel?>, response: Response<workflowListModel?>) {
                println("Login Response " + response.body())
                data.value = response.body()
            }

            override fun onFailure(call: Call<workflowListModel?>, t: Throwable) {
                println("Error " + t.localizedMessage)
                data.value = null
            }
        })
        return data
    }


    /**
     * Fetches one workflow's details; getPreviousSubmittedDetails and sendWorkflowCommentRep also
     * produce the workflowDetail type, so one observer handler can serve all three.
     */
    fun getWorkflowDetais(reqObj : String): LiveData<workflowDetail?> {
        val data = MediatorLiveData<workflowDetail?>()
        RetrofitInstance.PazoApi.retrofitService.getWorkflowDetailsRetrofit(reqObj.toString()).enqueue(object : Callback<workflowDetail?> {
            override fun onResponse(call: Call<workflowDetail?>, response: Response<workflowDetail?>) {
                println("Login Response " + response.body())
                data.value = response.body()
            }

            override fun onFailure(call: Call<workflowDetail?>, t: Throwable) {
                println("Error " + t.localizedMessage)
                data.value = null
            }
        })
        return data
    }


    /**
     * Accept and reject share the AcceptRejectApi result type and the same callback handling, and
     * only the service method differs.
     */
    fun acceptWorkflowStep(reqObj : String): LiveData<AcceptRejectApi?> {
        val data = MediatorLiveData<AcceptRejectApi?>()
        RetrofitInstance.PazoApi.retrofitService.acceptWorkflowStepRetrofit(reqObj.toString()).enqueue(object : Callback<AcceptRejectApi?> {
            override fun onResponse(call: Call<AcceptRejectApi?>, response: Response<AcceptRejectApi?>) {
                println("Login Response " + response.body())
                data.value = response.body()
            }

            override fun onFailure(call: Call<AcceptRejectApi?>, t: Throwable) {
                println("Error " + t.localizedMessage)
                data.value = null
            }
        })
        return data
    }



    /**
     * Mirrors acceptWorkflowStep against the reject endpoint; a null value means either a
     * non-success status or a failed call.
     */
    fun rejectWorkflowStep(reqObj : String): LiveData<AcceptRejectApi?> {
        val data = MediatorLiveData<AcceptRejectApi?>()
        RetrofitInstance.PazoApi.retrofitService.rejectWorkflowStepRetrofit(reqObj.toString()).enqueue(object : Callback<AcceptRejectApi?> {
            override fun onResponse(call: Call<AcceptRejectApi?>, response: Response<AcceptRejectApi?>) {
                println("Login Response " + response.body())
                data.value = response.body()
            }

            override fun onFailure(call: Call<AcceptRejectApi?>, t: Throwable) {
                println("Error " + t.localizedMessage)
                data.value = null
            }
        })
        return data
    }



    /**
     * Discard, reassign and comment-on-submitted all report through DiscardResponse.
     */
    fun discardWorkflow(reqObj : String): LiveData<DiscardResponse?> {
        val data = MediatorLiveData<DiscardResponse?>()
        RetrofitInstance.PazoApi.retrofitService.discardWorkflowRetrofit(reqObj.toString()).enqueue(object : Callback<DiscardResponse?> {
            override fun onResponse(call: Call<DiscardResponse?>, response: Response<DiscardResponse?>) {
                println("Login Response " + response.body())
                data.value = response.body()
            }

            override fun onFailure(call: Call<DiscardResponse?>, t: Throwable) {
                println("Error " + t.localizedMessage)
                data.value = null
            }
        })
        return data
    }


    /**
     * Same as getWorkflowDetais apart from the endpoint; results of the two never mix because each
     * call gets its own LiveData.
     */
    fun getPreviousSubmittedDetails(reqObj : String): LiveData<workflowDetail?> {
        val data = MediatorLiveData<workflowDetail?>()
        RetrofitInstance.PazoApi.retrofitService.getPreviousSubmittedDetailsRetrofit(reqObj.toString()).enqueue(object : Callback<workflowDetail?> {
            override fun onResponse(call: Call<workflowDetail?>, response: Response<workflowDetail?>) {
                println("Login Response " + response.body())
                data.value = response.body()
            }

            override fun onFailure(call: Call<workflowDetail?>, t: Throwable) {
                println("Error " + t.localizedMessage)
                data.value = null
            }
        })
        return data
    }



    /**
     * Posting a comment answers with a workflowDetail rather than a status object, so observers
     * receive the detail model back.
     */
    fun sendWorkflowCommentRep(reqObj : String): LiveData<workflowDetail?> {
        val data = MediatorLiveData<workflowDetail?>()
        RetrofitInstance.PazoApi.retrofitService.sendWorkflowCommentRerofit(reqObj.toString()).enqueue(object : Callback<workflowDetail?> {
            override fun onResponse(call: Call<workflowDetail?>, response: Response<workflowDetail?>) {
                println("Login Response " + response.body())
                data.value = response.body()
            }

            override fun onFailure(call: Call<workflowDetail?>, t: Throwable) {
                println("Error " + t.localizedMessage)
                data.value = null
            }
        })
        return data
    }



    /**
     * Reports through DiscardResponse like discardWorkflow; a null value covers both non-2xx
     * replies and transport failures.
     */
    fun reassignWorkflow(reqObj : String): LiveData<DiscardResponse?> {
        val data = MediatorLiveData<DiscardResponse?>()
        RetrofitInstance.PazoApi.retrofitService.reassignWorkflowRetrofit(reqObj.toString()).enqueue(object : Callback<DiscardResponse?> {
            override fun onResponse(call: Call<DiscardResponse?>, response: Response<DiscardResponse?>) {
                println("Login Response " + response.body())
                data.value = response.body()
            }

            override fun onFailure(call: Call<DiscardResponse?>, t: Throwable) {
                println("Error " + t.localizedMessage)
                data.value = null
            }
        })
        return data
    }



    /**
     * Last of the DiscardResponse endpoints; an observer attached after the callback has fired
     * still receives the value, because LiveData delivers its latest value on subscription.
     */
    fun addCommentInSubmittedRepository(reqObj : String): LiveData<DiscardResponse?> {
        val data = MediatorLiveData<DiscardResponse?>()
        RetrofitInstance.PazoApi.retrofitService.addCommentInSubmittedRetrofit(reqObj.toString()).enqueue(object : Callback<DiscardResponse?> {
            override fun onResponse(call: Call<DiscardResponse?>, response: Response<DiscardResponse?>) {
                println("Login Response " + response.body())
                data.value = response.body()
            }

            override fun onFailure(call: Call<DiscardResponse?>, t: Throwable) {
                println("Error " + t.localizedMessage)
                data.value = null
            }
        })
        return data
    }

}
