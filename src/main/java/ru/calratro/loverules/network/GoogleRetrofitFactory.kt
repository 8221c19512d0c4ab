package ru.calratro.loverules.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object GoogleRetrofitFactory {
    /**
     * Google's token host; the system property "loverules.google.url" points a run at another one.
     */
    fun createRetrofit(): Retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("loverules.google.url", "https://oauth2.googleapis.com/"))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
}
