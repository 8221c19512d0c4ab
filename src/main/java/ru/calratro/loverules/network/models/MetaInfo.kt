/*
 * Holds only the pagination block from a list response's meta object.
 */
package ru.calratro.loverules.network.models

import com.google.gson.annotations.SerializedName

data class MetaInfo(
    @SerializedName("pagination")
    val pagination: PaginationInfo?
)
