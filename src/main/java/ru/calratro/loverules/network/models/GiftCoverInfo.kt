/*
 * Ties a cover's numeric id to its set of sized image formats.
 */
package ru.calratro.loverules.network.models

import com.google.gson.annotations.SerializedName

data class GiftCoverInfo(
    @SerializedName("id")
    val id: Long?,

    @SerializedName("formats")
    val formats: GiftCoverFormatsInfo?
)
