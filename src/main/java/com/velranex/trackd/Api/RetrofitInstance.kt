/*
 * Builds one shared Retrofit client for the app's JSON POST endpoints and exposes it through the
 * lazily created `PazoApi.retrofitService`. Each endpoint takes an already-serialized JSON string
 * as its body and returns a `Call` typed to a response model. Callers run that `Call` themselves,
 * synchronously or with a callback. The OkHttp client, converters and base URL (read once from
 * `Global.getLink()`) are fixed when this object is first initialized, so every service created
 * from it shares them.
 */
package com.velranex.trackd.Api

import com.velranex.trackd.Login.model.LoginResponse
import com.velranex.trackd.Login.model.SettingsResponse
import com.velranex.trackd.Support.Global
import com.velranex.trackd.Workflow.model.AcceptRejectApi
import com.velranex.trackd.Workflow.model.DiscardResponse
import com.velranex.trackd.Workflow.model.submitWorkflowResponse
import com.velranex.trackd.Workflow.model.workflowDetail
import com.velranex.trackd.Workflow.model.workflowListModel
import com.velranex.trackd.reports.ReportViewResponserv

import java.util.concurrent.TimeUnit

import okhttp3.MediaType
import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

object RetrofitInstance {

    val contentType: MediaType = MediaType.get("application/json")
    /**
     * Connect, read and write timeouts all allow 60 seconds. Because `retrofit` captures this
     * instance during initialization, assigning a new client to this `var` later does not change
     * the requests the service sends.
     */
    var okHttpClient:OkHttpClient = OkHttpClient
        .Builder()
        .connectTimeout(1, TimeUnit.MINUTES)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()
    /**
     * Retrofit tries converter factories in the order they are added. Scalars comes first, so
     * `String` bodies go out as raw text instead of being re-encoded as a quoted JSON string. Gson
     * then parses the model-typed responses. Retrofit rejects a base URL that does not end with
     * '/'.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .client(okHttpClient)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(Global.getLink())
        .build()

    /**
     * Every method posts to a path relative to the base URL with a fixed JSON content-type header.
     * Callers must therefore build the request JSON themselves and pass it as text.
     */
    interface PazoApiService {

        @Headers("Content-Type:application/json")
        @POST("list-drafts-new")
        fun getWorkflowCompletedListRetrofit(@Body requestBody: String): Call<workflowListModel>

        @Headers("Content-Type:application/json")
        @POST("workflows/get_detail")
        fun getWorkflowDetailsRetrofit(@Body requestBody: String): Call<workflowDetail>

        @Headers("Content-Type:application/json")
        @POST("workflows/get_prevs_workflow_detail")
        fun getPreviousSubmittedDetailsRetrofit(@Body requestBody: String): Call<workflowDetail>

        @Headers("Content-Type:application/json")
        @POST("workflows/accept")
        fun acceptWorkflowStepRetrofit(@Body requestBody: String): Call<AcceptRejectApi>

        @Headers("Content-Type:application/json")
        @POST("workflows/reject")
        fun rejectWorkflowStepRetrofit(@Body requestBody: String): Call<AcceptRejectApi>

        @Headers("Content-Type:application/json")
        @POST("workflows/addComment")
        fun sendWorkflowCommentRerofit(@Body requestBody: String): Call<workflowDetail>

        @Headers("Content-Type:application/json")
        @POST("workflows/comment_on_step")
        fun addCommentInSubmittedRetrofit(@Body requestBody: String): Call<DiscardResponse>

        @Headers("Content-Type:application/json")
        @POST("workflows/discard")
        fun discardWorkflowRetrofit(@Body requestBody: String): Call<DiscardResponse>

        @Headers("Content-Type:application/json")
        @POST("get_report_detail")
        fun getSubmittedReportDetails(@Body requestBody: String):Call<ReportViewResponserv>

        @Headers("Content-Type:application/json")
        @POST("get_app_settings")
        fun CallSetting(@Body requestBody: String):Call<SettingsResponse>

        @Headers("Content-Type:application/json")
        @POST("workflows/reassign")
        fun reassignWorkflowRetrofit(@Body requestBody: String): Call<DiscardResponse>

        @Headers("Content-Type:application/json")
        @POST("login")
        fun LoginApii(@Body requestBody: String):Call<LoginResponse>

        @Headers("Content-Type:application/json")
        @POST("workflows/submit")
        fun submitWorkflow(@Body requestBody: String): Call<submitWorkflowResponse>

    }

    object PazoApi {
        /**
         * Built on first access with Kotlin's default synchronized `lazy`, so concurrent first
         * callers share a single service instance.
         */
        val retrofitService: PazoApiService by lazy {
            retrofit.create(PazoApiService::class.java)
        }
    }

}
