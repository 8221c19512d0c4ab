/*
 * Body for createEvent and editEvent: the event under "data".
 */
package ru.calratro.loverules.network.models

import com.google.gson.annotations.SerializedName

data class CreateEventRequest(
    @SerializedName("data")
    val event: EventInfo
)
