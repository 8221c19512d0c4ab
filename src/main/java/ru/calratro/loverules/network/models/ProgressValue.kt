/*
 * Gson model holding one nullable float read from the JSON "value" key.
 */
package ru.calratro.loverules.network.models

import com.google.gson.annotations.SerializedName

data class ProgressValue (
    @SerializedName("value")
    val value: Float?
) {
}
