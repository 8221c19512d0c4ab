/*
 * Groups cover image variants by size key; Gson leaves any variant null when its key is missing.
 */
package ru.calratro.loverules.network.models

import com.google.gson.annotations.SerializedName

data class GiftCoverFormatsInfo(
    @SerializedName("thumbnail")
    val thumbnail: GiftCoverFormatInfo?,

    @SerializedName("small")
    val small: GiftCoverFormatInfo?,

    @SerializedName("medium")
    val medium: GiftCoverFormatInfo?,

    @SerializedName("large")
    val large: GiftCoverFormatInfo?
)
