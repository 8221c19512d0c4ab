/*
 * The single article that getArticle returns, under the "data" key.
 */
package ru.calratro.loverules.network.models

import com.google.gson.annotations.SerializedName

data class ArticleResponse(
    @SerializedName("data")
    val article: ArticleInfo
)
