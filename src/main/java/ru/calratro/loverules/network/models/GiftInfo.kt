/*
 * Describes one gift as parsed by Gson: title, Double price, nested cover and a link.
 */
package ru.calratro.loverules.network.models

import com.google.gson.annotations.SerializedName

data class GiftInfo(
    @SerializedName("id")
    val id: Long?,

    @SerializedName("title")
    val title: String?,

    @SerializedName("price")
    val price: Double?,

    @SerializedName("cover")
    val cover: GiftCoverInfo?,

    @SerializedName("url")
    val url: String?
)
