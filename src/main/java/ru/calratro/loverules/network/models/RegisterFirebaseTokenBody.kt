/*
 * registerFirebaseToken's body: the device's push token under "token".
 */
package ru.calratro.loverules.network.models

import com.google.gson.annotations.SerializedName

data class RegisterFirebaseTokenBody(
    @SerializedName("token")
    val token: String?
)
