/*
 * Checks the home screen of MainActivity against the stub backend. With a profile start date and
 * one upcoming event seeded, it shows the days to the anniversary, the nearest event and the years
 * together, and it stores the start date in preferences. When the backend fails, a refresh button
 * appears, and it reloads the screen once the backend answers again.
 */
package ru.calratro.loverules.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.calratro.loverules.MainActivity
import ru.calratro.loverules.api
import ru.calratro.loverules.network.models.CreateEventRequest
import ru.calratro.loverules.network.models.EventInfo
import ru.calratro.loverules.network.models.Profile
import ru.calratro.loverules.network.models.ProfileResponse
import ru.calratro.loverules.prefs
import ru.calratro.loverules.signInNewUser
import ru.calratro.loverules.stubs.Backend
import ru.calratro.loverules.utils.isoFormat
import ru.calratro.loverules.waitForText

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Resets the stub backend after each test, so a failing mode set here cannot leak into other
     * tests.
     */
    @After
    fun backendUp() {
        Backend.down = false
    }

    @Test
    fun showsDaysToAnniversaryNearestEventAndTimeTogether() {
        signInNewUser()
        // Going three years back and then ten days forward puts the start just under three years
        // ago. The time together therefore reads as 2 full years, and the next anniversary is 10
        // days away.
        val start = Calendar.getInstance().apply { add(Calendar.YEAR, -3); add(Calendar.DAY_OF_MONTH, 10) }.time
        val inAMonth = Calendar.getInstance().apply { add(Calendar.MONTH, 1) }.time
        runBlocking {
            api().updateProfile(ProfileResponse(Profile(null, "Аня", null, "Борис", null, isoFormat().format(start), null)))
            api().createEvent(CreateEventRequest(EventInfo(null, "Концерт", "", isoFormat().format(inAMonth))))
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitForText("Мы вместе")
            rule.onNodeWithText("До годовщины").assertExists()
            rule.onNodeWithText("10").assertExists()
            rule.onNodeWithText("дней").assertExists()
            rule.onNodeWithText("2 года").assertExists()
            rule.onNodeWithText("До события \"Концерт\"").assertExists()
            // The expected value is formatted and parsed back, so it carries only the precision of
            // the ISO form that the app also receives.
            assertEquals(isoFormat().parse(isoFormat().format(start))!!.time, prefs().getStartDate())
        }
    }

    @Test
    fun failedLoadOffersRetry() {
        signInNewUser()
        Backend.down = true
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitForText("Обновить")
            Backend.down = false
            rule.onNodeWithText("Обновить").performClick()
            rule.waitForText("Привет вам двоим")
        }
    }
}
