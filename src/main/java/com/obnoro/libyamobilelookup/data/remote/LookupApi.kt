/*
 * Retrofit description of the lookup server. Both searches send the query and the device id as
 * query parameters and decode a JSON list of LookupResult through Moshi.
 */
package com.obnoro.libyamobilelookup.data.remote

import com.obnoro.libyamobilelookup.data.model.LookupResult
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

interface LookupApi {
    /**
     * A non-2xx reply makes the suspend call throw HttpException, whose message reads like "HTTP
     * 400 Bad Request".
     */
    @GET("search/number")
    suspend fun searchNumber(
        @Query("query") query: String,
        @Query("deviceId") deviceId: String
    ): List<LookupResult>

    @GET("search/name")
    suspend fun searchName(
        @Query("query") query: String,
        @Query("deviceId") deviceId: String
    ): List<LookupResult>

    companion object {
        const val BASE_URL = "http://localhost:8080/"

        // Builds a new Retrofit client on every call; MainActivity and HomeViewModelTest each call
        // it once.
        fun create(): LookupApi = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
            .create(LookupApi::class.java)
    }
}
