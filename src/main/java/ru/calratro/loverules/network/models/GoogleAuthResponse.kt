/*
 * Maps JSON access_token to token and expires_in to expires.
 */
package ru.calratro.loverules.network.models

import com.google.gson.annotations.SerializedName

data class GoogleAuthResponse(
    @SerializedName("access_token")
    val token: String?,

    @SerializedName("expires_in")
    val expires: Long?
)
