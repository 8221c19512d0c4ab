package ru.calratro.loverules.network.models

import com.google.gson.annotations.SerializedName

/**
 * The backend's sign-in answer; "jwt" is the token sent back as "Authorization: Bearer".
 */
data class AuthResponse(
    @SerializedName("jwt")
    val token: String?
)
