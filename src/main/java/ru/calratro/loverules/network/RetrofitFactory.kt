package ru.calratro.loverules.network

import android.content.Context
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.calratro.loverules.GlobalEventInteractor
import ru.calratro.loverules.data.SharedPrefManager

object RetrofitFactory {
    /**
     * The backend's address; the system property "loverules.api.url" points a run at another one.
     */
    private val baseUrl: String
        get() = System.getProperty("loverules.api.url", "https://api.server.example/")

    /**
     * Set by the Application: the stored token is read from its preferences on every request.
     */
    lateinit var context: Context

    val authRetrofit: Retrofit by lazy { createAuthRetrofit() }

    fun createRetrofit(): Retrofit = build(OkHttpClient())

    /**
     * Sends the stored token with every request. A 401 answer means the session has expired, and
     * GlobalEventInteractor is told so.
     */
    fun createAuthRetrofit(): Retrofit = build(
        OkHttpClient.Builder().addInterceptor { chain ->
            val token = SharedPrefManager(context).getTokenNonNull()
            val response = chain.proceed(
                chain.request().newBuilder().header("Authorization", "Bearer $token").build()
            )
            if (response.code == 401) {
                GlobalEventInteractor.fireUnauthorizedError()
            }
            response
        }.build()
    )

    private fun build(client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
}
