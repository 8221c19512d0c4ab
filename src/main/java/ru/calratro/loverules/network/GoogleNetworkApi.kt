package ru.calratro.loverules.network

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import ru.calratro.loverules.network.models.GoogleAuthResponse

/**
 * Google's OAuth 2.0 token endpoint: exchanges the server auth code of a signed-in account for an
 * access token.
 */
interface GoogleNetworkApi {

    @FormUrlEncoded
    @POST("token")
    suspend fun exchangeToken(
        @Field("code") authCode: String,
        @Field("grant_type") grantType: String = "authorization_code"
    ): Response<GoogleAuthResponse>
}
