/*
 * Covers the events tab against the stub backend. The list test checks that seeded past and future
 * events are shown and that the nearest future event is marked for a gift, with a link to the
 * ideas screen. The create test checks that a blank name is refused, that the form keeps its
 * fields after a failed save, and that a retry saves the picked date. The edit test checks that an
 * event is renamed in place. Events are seeded through the API with dates relative to today, and
 * results are checked on screen and in the backend user's stored events.
 */
package ru.calratro.loverules.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import ru.calratro.loverules.R
import ru.calratro.loverules.api
import ru.calratro.loverules.launchTab
import ru.calratro.loverules.network.models.CreateEventRequest
import ru.calratro.loverules.network.models.EventInfo
import ru.calratro.loverules.pickDate
import ru.calratro.loverules.signInNewUser
import ru.calratro.loverules.stubs.Backend
import ru.calratro.loverules.utils.isoFormat
import ru.calratro.loverules.waitFor
import ru.calratro.loverules.waitForText

@RunWith(RobolectricTestRunner::class)
class EventsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Returns an ISO timestamp shifted from now by the given number of days, negative for the
     * past. This keeps seeded events past or future whatever day the tests run.
     */
    private fun inDays(days: Int) = isoFormat().format(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, days) }.time)

    @Test
    fun listFlagsFirstFutureEventForAGiftLeadingToIdeas() {
        signInNewUser()
        runBlocking {
            api().createEvent(CreateEventRequest(EventInfo(null, "Отпуск", "Море", inDays(40))))
            api().createEvent(CreateEventRequest(EventInfo(null, "Знакомство", "", inDays(-10))))
            api().createEvent(CreateEventRequest(EventInfo(null, "Свадьба друзей", "", inDays(20))))
        }
        launchTab(R.id.navigation_events).use {
            rule.waitForText("Отпуск")
            rule.onNodeWithText("Знакомство").assertExists()
            rule.onNodeWithText("Море").assertExists()
            // Events are seeded at +40, −10 and +20 days. Only one gift prompt is expected, for
            // the +20 event, which is the first future one; the +40 event gets none.
            assertEquals(1, rule.onAllNodesWithText("Пора выбрать подарок", substring = true).fetchSemanticsNodes().size)
            rule.onNodeWithText("Пора выбрать подарок", substring = true).performClick()
            rule.waitForText("Свидания")
        }
    }

    @Test
    fun createRefusesBlankNameThenCreatesWithPickedDate() {
        val user = Backend.userOf(signInNewUser())!!
        launchTab(R.id.navigation_events).use {
            rule.waitForText("Новое событие")
            rule.onNodeWithText("Новое событие").performClick()
            rule.waitForText("Создать")
            rule.onNodeWithText("Создать").performClick()
            rule.waitForIdle()
            assertEquals("Заполните название события", ShadowToast.getTextOfLatestToast())
            // The refused save must not have reached the backend.
            assertEquals(0, user.events.size)

            rule.onNodeWithText("Название").performTextInput("Годовщина")
            rule.onNodeWithText("Дата").performClick()
            // The month argument is zero-based like java.util.Calendar: 4 shows up as 05 in the
            // field text checked next.
            pickDate(2031, 4, 15)
            rule.onNodeWithText("15.05.2031").assertExists()
            // A save that fails keeps what was typed. Holding the backend's lock keeps its answer
            // back until the spinner has taken the form's place.
            try {
                synchronized(Backend) {
                    Backend.down = true
                    rule.onNodeWithText("Создать").performClick()
                    waitFor { rule.onAllNodesWithText("Создать").fetchSemanticsNodes().isEmpty() }
                }
                // Each check first idles the compose loop, so the toast from the finished, failing
                // request can be posted.
                waitFor { rule.waitForIdle(); ShadowToast.getTextOfLatestToast() == "Не удалось создать событие, повторите попытку позже" }
            } finally {
                // Resetting in finally keeps a failed assertion from leaving the backend failing
                // for later tests.
                Backend.down = false
            }
            // After the failure the form comes back with the typed name and the picked date. The
            // second tap on the create button then succeeds without re-entering them.
            rule.onNodeWithText("Годовщина").assertExists()
            rule.onNodeWithText("15.05.2031").assertExists()
            rule.onNodeWithText("Создать").performClick()
            rule.waitForText("Годовщина")
            assertEquals(1, user.events.size)
            assertEquals("2031-05-15", user.events[0]["date"].toString().take(10))
        }
    }

    @Test
    fun editChangesTheEventWithoutCreatingAnother() {
        val user = Backend.userOf(signInNewUser())!!
        runBlocking { api().createEvent(CreateEventRequest(EventInfo(null, "Ужин", "", inDays(5)))) }
        launchTab(R.id.navigation_events).use {
            rule.waitForText("Ужин")
            rule.onNodeWithText("Ужин").performClick()
            rule.waitForText("Редактирование события")
            // Once cleared, the field no longer shows the old name, so it is found by its label
            // text instead.
            rule.onNodeWithText("Ужин").performTextClearance()
            rule.onNodeWithText("Название").performTextInput("Ужин в ресторане")
            rule.onNodeWithText("Сохранить").performClick()
            rule.waitForText("Ужин в ресторане")
            // A single stored event, renamed, shows that the save updated the event rather than
            // adding one.
            assertEquals(1, user.events.size)
            assertEquals("Ужин в ресторане", user.events[0]["name"])
        }
    }
}
