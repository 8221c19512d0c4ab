/*
 * Declares the backend's calls as Retrofit suspend functions that return Response. Callers
 * therefore read the status code and body themselves instead of catching HTTP errors. The two
 * sign-in callbacks turn a VK or Google access token into the backend's jwt inside AuthResponse.
 * The other calls read or write events, articles, gifts, the profile and the push token. List
 * endpoints wrap their items in ListResponse, and single objects and event writes sit under a
 * "data" key.
 */
package ru.calratro.loverules.network

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import ru.calratro.loverules.network.models.ArticleInfo
import ru.calratro.loverules.network.models.ArticleResponse
import ru.calratro.loverules.network.models.AuthResponse
import ru.calratro.loverules.network.models.CreateEventRequest
import ru.calratro.loverules.network.models.EventInfo
import ru.calratro.loverules.network.models.ExploreResponse
import ru.calratro.loverules.network.models.GiftInfo
import ru.calratro.loverules.network.models.ListResponse
import ru.calratro.loverules.network.models.ProfileResponse
import ru.calratro.loverules.network.models.RegisterFirebaseTokenBody

/**
 * The backend's REST API. Every call but the two sign-ins needs the user's token, which
 * RetrofitFactory.createAuthRetrofit adds.
 */
interface NetworkApi {

    /**
     * The VK token, email and VK user id all go as query parameters, and SignInTest shows the
     * backend stores the user under provider "vk" with that id as its key.
     */
    @GET("api/auth/vk/callback")
    suspend fun authorizeVK(
        @Query("access_token") accessToken: String,
        @Query("email") email: String,
        @Query("user_id") userId: String
    ): Response<AuthResponse>

    @GET("api/auth/google/callback")
    suspend fun authorizeGoogle(@Query("access_token") token: String): Response<AuthResponse>

    @POST("api/firebase-tokens")
    suspend fun registerFirebaseToken(@Body body: RegisterFirebaseTokenBody): Response<Unit>

    @GET("api/explore")
    suspend fun getMainScreenInfo(): Response<ExploreResponse>

    @GET("api/events")
    suspend fun getEvents(): Response<ListResponse<EventInfo>>

    @POST("api/events")
    suspend fun createEvent(@Body body: CreateEventRequest): Response<Unit>

    /**
     * Sends the same CreateEventRequest body as createEvent, with the event's id placed in the
     * path.
     */
    @PUT("api/events/{id}")
    suspend fun editEvent(@Path("id") id: String, @Body body: CreateEventRequest): Response<Unit>

    @GET("api/articles")
    suspend fun getArticles(): Response<ListResponse<ArticleInfo>>

    @GET("api/articles/{id}")
    suspend fun getArticle(@Path("id") id: String): Response<ArticleResponse>

    @GET("api/gifts")
    suspend fun getGifts(): Response<ListResponse<GiftInfo>>

    @GET("api/profile")
    suspend fun getProfile(): Response<ProfileResponse>

    @PUT("api/profile")
    suspend fun updateProfile(@Body body: ProfileResponse): Response<Unit>

    /**
     * SessionTest calls this to end a session: afterwards the stored token's requests are answered
     * with 401.
     */
    @DELETE("api/profile")
    suspend fun deleteProfile(): Response<Unit>
}
