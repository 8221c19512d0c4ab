package ru.calratro.loverules.network.models

import com.google.gson.annotations.SerializedName

/**
 * The main screen's data: the couple's start date and the nearest event, either of them may be
 * absent.
 */
data class ExploreModel(
    @SerializedName("startDate")
    val startDate: String?,

    @SerializedName("defaultEvent")
    val defaultEvent: EventInfo?
)
