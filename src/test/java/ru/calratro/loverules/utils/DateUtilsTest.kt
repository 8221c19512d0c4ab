/*
 * Checks the date helpers against dates built relative to the moment the test runs, so each
 * expectation holds on whatever day the suite is run. shifted moves the current Calendar by one or
 * more field offsets, and each test feeds its result to a helper and compares the count or text it
 * returns.
 */
package ru.calratro.loverules.utils

import java.util.Calendar
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DateUtilsTest {

    /**
     * Applies the first shift, then each extra pair in the order given. Order matters near month
     * ends: on Mar 31, a month back gives Feb 28 or 29 before any day shift is applied.
     */
    private fun shifted(field: Int, amount: Int, vararg more: Pair<Int, Int>): Date = Calendar.getInstance().apply {
        add(field, amount)
        more.forEach { (f, a) -> add(f, a) }
    }.time

    @Test
    fun daysUntilTheNearestAnniversary() {
        assertEquals(0, countDaysUntilNearestAnniversary(shifted(Calendar.YEAR, -2)))
        assertEquals(1, countDaysUntilNearestAnniversary(shifted(Calendar.YEAR, -2, Calendar.DAY_OF_MONTH to 1)))
        // passed yesterday: the next one is a year away
        val yesterday = countDaysUntilNearestAnniversary(shifted(Calendar.YEAR, -2, Calendar.DAY_OF_MONTH to -1))
        // Yesterday's date next year is 364 days away, or 365 when a Feb 29 falls in between.
        assertTrue(yesterday in 364..365)
    }

    @Test
    fun daysUntilADateCountWholeDaysEitherWay() {
        assertEquals(3, countDaysUntil(shifted(Calendar.DAY_OF_MONTH, 3)))
        // a start date is a day's midnight: the widget shows how many days ago it was
        assertEquals(-3, countDaysUntil(ddMMYYYY().parse(ddMMYYYY().format(shifted(Calendar.DAY_OF_MONTH, -3)))!!))
    }

    @Test
    fun yearsMonthsAndDaysSinceADate() {
        val date = shifted(Calendar.YEAR, -2, Calendar.MONTH to -3, Calendar.DAY_OF_MONTH to -4)
        // A date two years, three months and four days back is expected to split into exactly
        // those three counts.
        assertEquals(Triple(2, 3, 4), countYearsMonthsDaysUntil(date))
    }

    @Test
    fun parsingFallsBackToNowAndDaysAndMonthsTakeTwoDigits() {
        val before = System.currentTimeMillis()
        // An unparseable string yields the current time, so the result is no earlier than the
        // moment taken before the call.
        assertTrue(isoFormat().parseSafe("не дата").time >= before)
        assertEquals("2020-02-14", isoFormatShort().format(isoFormat().parseSafe("2020-02-14T10:00:00.000Z")))
        assertEquals("05", 5.formatDayOrMonthToTwoDigits())
        assertEquals("12", 12.formatDayOrMonthToTwoDigits())
    }
}
