/*
 * getMainScreenInfo's answer: the main-screen data nested under "data".
 */
package ru.calratro.loverules.network.models

import com.google.gson.annotations.SerializedName

data class ExploreResponse(
    @SerializedName("data")
    val data: ExploreModel
)
