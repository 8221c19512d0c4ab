/*
 * Holds one calendar event, with an optional gift flag.
 */
package ru.calratro.loverules.models

import java.util.Date

data class EventModel (
    val id: Long?,
    val title: String,
    val notes: String,
    val date: Date,
    val giftRequired: Boolean = false
)
