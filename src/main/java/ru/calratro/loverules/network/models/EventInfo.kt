package ru.calratro.loverules.network.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable, as it is passed to the event screen as a navigation argument.
 */
data class EventInfo(
    @SerializedName("id")
    val id: Long?,

    @SerializedName("name")
    val name: String?,

    @SerializedName("notes")
    val notes: String?,

    @SerializedName("date")
    val date: String?
) : Serializable
