/*
 * Holds profile and partner data; dates stay raw strings.
 */
package ru.calratro.loverules.network.models

import com.google.gson.annotations.SerializedName

/**
 * Only name is mutable; JSON firstName maps to name and startDate to date.
 */
data class Profile(
    @SerializedName("id")
    val id: Long?,

    @SerializedName("firstName")
    var name: String?,

    @SerializedName("birthdate")
    val birthdate: String?,

    @SerializedName("partnerName")
    val partnerName: String?,

    @SerializedName("partnerBirthdate")
    val partnerBirthdate: String?,

    @SerializedName("startDate")
    val date: String?,

    @SerializedName("user")
    val user: User?
)
