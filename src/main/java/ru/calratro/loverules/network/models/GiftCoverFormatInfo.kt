/*
 * Holds one cover image link, read by Gson from JSON key url.
 */
package ru.calratro.loverules.network.models

import com.google.gson.annotations.SerializedName

data class GiftCoverFormatInfo(
    @SerializedName("url")
    val url: String?
)
