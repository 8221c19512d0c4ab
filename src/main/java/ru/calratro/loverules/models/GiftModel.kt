/*
 * Holds one gift idea with its price and cover image.
 */
package ru.calratro.loverules.models

data class GiftModel(
    val id: Long?,
    val title: String,
    val price: Long,
    val coverUrl: String,
    val url: String?
)
