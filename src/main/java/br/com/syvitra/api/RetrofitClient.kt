package br.com.syvitra.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    /**
     * Retrofit rejects a base URL whose path lacks the trailing slash.
     */
    private const val BASE_URL = "https://api.lottery-results.example/"

    /**
     * Built once on first access; the default lazy is synchronized, so threads share one instance.
     */
    val api: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
