package com.elsavo.examora.data.network

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.elsavo.examora.R
import com.elsavo.examora.data.network.response.ExamData
import com.elsavo.examora.data.network.response.VersionCodeData

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The exam server's calls. Its address is the server_url string resource.
 */
interface ApiService {

    @GET("version")
    fun getVersionCode(): Call<VersionCodeData>

    @GET("restricted-packages")
    fun getRestrictedPackages(): Call<List<String>>

    @GET("token")
    fun checkToken(@Query("token") token: String): Call<ExamData>

    companion object {
        // Callbacks run on the main looper, where the screens' views live.
        fun create(context: Context): ApiService = Retrofit.Builder()
            .baseUrl(context.getString(R.string.server_url))
            .callbackExecutor(Handler(Looper.getMainLooper())::post)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
