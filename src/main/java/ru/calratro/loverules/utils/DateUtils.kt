/*
 * Provides date helpers: formatters with fixed patterns, a parse that falls back to the current
 * time, and day counts built on Calendar and java.time. countDaysUntilNearestAnniversary picks the
 * next date with the start date's day and month and passes it to countDaysUntil, which counts from
 * today's local midnight.
 */
package ru.calratro.loverules.utils

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.Period
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Each call builds a new formatter, so callers never share a SimpleDateFormat, which is not
 * thread-safe.
 */
fun ddMMMYYYY(): DateFormat = SimpleDateFormat("dd MMM yyyy")

fun ddMMYYYY(): DateFormat = SimpleDateFormat("dd.MM.yyyy")

/**
 * The Z is a quoted literal, so the pattern does no UTC conversion and the default time zone
 * applies.
 */
fun isoFormat(): DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

fun isoFormatShort(): DateFormat = SimpleDateFormat("yyyy-MM-dd")

fun DateFormat.parseSafe(source: String): Date {
    // A thrown exception or a null result both yield Date(), so unreadable input reads as the
    // current moment.
    return runCatching { parse(source) }.getOrNull() ?: Date()
}

fun countDaysUntilNearestAnniversary(startDate: Date): Int {
    val startCalendar = Calendar.getInstance().apply { this.time = startDate }
    val nowCalendar = Calendar.getInstance()
    val resultingCalendar = Calendar.getInstance()

    val day = startCalendar.get(Calendar.DAY_OF_MONTH)
    val month = startCalendar.get(Calendar.MONTH)
    val currentDay = nowCalendar.get(Calendar.DAY_OF_MONTH)
    val currentMonth = nowCalendar.get(Calendar.MONTH)
    val currentYear = nowCalendar.get(Calendar.YEAR)

    // For example, a start of 10 March with today 15 March targets 10 March next year; with today
    // 10 March it targets this year and gives 0 days.
    if (currentMonth > month || (currentMonth == month && currentDay > day)) {
        resultingCalendar.set(currentYear + 1, month, day)
    } else {
        resultingCalendar.set(currentYear, month, day)
    }

    return countDaysUntil(resultingCalendar.time)
}

fun countDaysUntil(date: Date): Int {
    val startCalendar = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.time

    val diff = date.time - startCalendar.time
    // The conversion truncates toward zero, so a date 36 hours ahead gives 1.
    return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS).toInt()
}

fun countYearsMonthsDaysUntil(date: Date): Triple<Int, Int, Int> {
    val calendar = Calendar.getInstance().apply { this.time = date }
    // Calendar months start at zero, hence the +1. The period runs from the given date to today,
    // so past dates give positive parts.
    val diff = Period.between(
        LocalDate.of(
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH] + 1,
            calendar[Calendar.DAY_OF_MONTH]
        ),
        LocalDate.now(),
    )

    return Triple(diff.years, diff.months, diff.days)
}

/**
 * For example, 7 becomes "07" and 12 stays "12".
 */
fun Int.formatDayOrMonthToTwoDigits(): String {
    return if (this < 10) {
        "0$this"
    }
    else this.toString()
}
