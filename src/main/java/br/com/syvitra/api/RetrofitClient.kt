package br.com.syvitra.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    /**
     * Retrofit rejects a base URL whose path lacks the trailing slash. The system property
     * br.com.syvitra.api.url points the app at another host (the stand-in server of runs and tests).
     */
    private val BASE_URL = System.getProperty("br.com.syvitra.api.url", "https://api.lottery-results.example/")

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
