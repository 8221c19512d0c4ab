/*
 * Gson response wrapper whose JSON "data" object is read into profile.
 */
package ru.calratro.loverules.network.models

import com.google.gson.annotations.SerializedName

data class ProfileResponse(
    @SerializedName("data")
    val profile: Profile
) {
}
