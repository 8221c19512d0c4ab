/*
 * Gson model of a user record where every field is nullable, so an absent or null JSON key leaves
 * that property null; "username" fills name.
 */
package ru.calratro.loverules.network.models

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("id")
    val id: Long?,
    @SerializedName("username")
    val name: String?,
    @SerializedName("email")
    val email: String?,
    @SerializedName("provider")
    val provider: String?,
    @SerializedName("confirmed")
    val confirmed: Boolean?,
    @SerializedName("blocked")
    val blocked: Boolean?
) {
}
