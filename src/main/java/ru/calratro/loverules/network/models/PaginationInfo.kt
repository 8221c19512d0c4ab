/*
 * Carries server paging figures: page, pageSize, pageCount and total; Gson leaves missing ones
 * null.
 */
package ru.calratro.loverules.network.models

import com.google.gson.annotations.SerializedName

data class PaginationInfo(
    @SerializedName("page")
    val page: Int?,

    @SerializedName("pageSize")
    val pageSize: Int?,

    @SerializedName("pageCount")
    val pageCount: Int?,

    @SerializedName("total")
    val total: Int?
)
