package ru.calratro.loverules.network.models

import com.google.gson.annotations.SerializedName

/**
 * previewUrl opens the idea as a web page; previewLink is loaded in the article screen instead of
 * text. A lower priority comes first.
 */
data class ArticleInfo(
    @SerializedName("id")
    val id: Long?,

    @SerializedName("title")
    val title: String?,

    @SerializedName("description")
    val description: String?,

    @SerializedName("category")
    val category: String?,

    @SerializedName("text")
    val text: String?,

    @SerializedName("cover")
    val cover: GiftCoverInfo?,

    @SerializedName("previewUrl")
    val previewUrl: String?,

    @SerializedName("previewLink")
    val previewLink: String?,

    @SerializedName("priority")
    val priority: Long?
)
