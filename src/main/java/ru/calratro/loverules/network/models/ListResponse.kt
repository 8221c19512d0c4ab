/*
 * Wraps any list payload under data, with paging details under meta.
 */
package ru.calratro.loverules.network.models

import com.google.gson.annotations.SerializedName

data class ListResponse<T>(
    @SerializedName("data")
    val data: List<T>?,

    @SerializedName("meta")
    val meta: MetaInfo?
)
