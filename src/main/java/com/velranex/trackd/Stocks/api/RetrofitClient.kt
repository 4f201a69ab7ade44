/*
 * Builds one shared Retrofit instance and declares the form-encoded and JSON POST calls used for
 * stock items, stock movements and reports. Callers reach them through PazoApi.retrofitService,
 * which is created on first use, and each method returns a Call that the caller must enqueue or
 * execute. Form calls send URL-encoded fields, while the JSON calls send a String body the caller
 * has already built.
 */
package com.velranex.trackd.Stocks.api

import android.util.Base64

import com.velranex.trackd.Stocks.Model.AddInwardOutwardResponse
import com.velranex.trackd.Stocks.Model.getStockItemsData
import com.velranex.trackd.Support.Global
import com.velranex.trackd.reports.ReportViewResponserv
import com.velranex.trackd.reports.shareChecklistModel
import com.velranex.trackd.reports.updateResponse

import org.json.JSONArray

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

object RetrofitClient {

    /**
     * Base64 with NO_WRAP keeps the encoded credentials on one line, as an HTTP header value must
     * be.
     */
    private val AUTH = "Basic " + Base64.encodeToString("USERNAME:PASSWORD".toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

    /**
     * Converter order matters: Retrofit uses the first factory that accepts a type, so String
     * bodies go through the scalars converter as raw text instead of being quoted by Gson, and
     * response models fall through to Gson. The base URL is read once, on first access to
     * RetrofitClient, and Retrofit rejects one whose path does not end in a slash.
     */
    private val retrofit = Retrofit.Builder()
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(Global.getLink())
        .build()

    interface PazoApiService {

        @FormUrlEncoded
        @POST("get-stock-items")
        fun getStockItems(
            @Field("apiKey") apiKey: String,
            @Field("siteId") siteId: String,
            @Field("locationId") locationId: String
        ): Call<getStockItemsData>

        // The items JSONArray is sent as its toString() JSON text, and the Int fields as decimal
        // text.
        @FormUrlEncoded
        @POST("add-invward-outward")
        fun addinwardoutward(
            @Field("apiKey") apiKey: String,
            @Field("siteId") siteId: String,
            @Field("locationId") locationId: String,
            @Field("time") time: String,
            @Field("items") items: JSONArray,
            @Field("movementType")movementType: String,
            @Field("lat") lat: String,
            @Field("long") long: String,
            @Field("lac") lac: Int,
            @Field("cid") cid:Int,
            @Field("mcc")mcc:Int,
            @Field("mnc")mnc:Int

        ): Call<AddInwardOutwardResponse>


        @FormUrlEncoded
        @POST("get_report_detail")
        fun getReportDetailsApi(@Field("apiKey") apiKey: String,
                                @Field("siteId") siteId: String,
                                @Field("reportId") reportId: String,
                                @Field("appVersion") appVersion: String,
                                ): Call<ReportViewResponserv>




        // The header replaces the text/plain type the scalars converter gives a String body, so
        // the server reads it as JSON; updateApi and resolveFlagApi post to the same endpoint and
        // differ only in the body the caller builds.
        @Headers("Content-Type: application/json")
        @POST("update_report")
        fun updateApi(@Body body: String): Call<updateResponse>


        @Headers("Content-Type: application/json")
        @POST("update_report")
        fun resolveFlagApi(@Body body: String): Call<updateResponse>


        @Headers("Content-Type: application/json")
        @POST("share-report")
        fun shareChecklist(@Body body: String): Call<shareChecklistModel>
    }

    object PazoApi {
        val retrofitService: PazoApiService by lazy {
            retrofit.create(PazoApiService::class.java)
        }
    }
}
