/*
 * Exercises the edit-profile screen, reached from the settings tab, against the stub backend. The
 * first test seeds a profile through the API and checks that the loaded birthdate appears in
 * day-month-year form. It also checks that a too-recent birthdate and a future start date are
 * refused with toasts without changing the fields. Finally, saving with required fields empty must
 * flag exactly those fields. The second test fills the form and saves, then checks three results:
 * the backend profile, the start date stored in preferences, and the day count redrawn on a widget
 * created beforehand.
 */
package ru.calratro.loverules.ui

import android.appwidget.AppWidgetManager
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher.Companion.keyIsDefined
import androidx.compose.ui.test.SemanticsMatcher.Companion.keyNotDefined
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import java.util.Calendar
import java.util.Date
import kotlin.math.abs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.calratro.loverules.DurationWidget
import ru.calratro.loverules.R
import ru.calratro.loverules.api
import ru.calratro.loverules.launchTab
import ru.calratro.loverules.network.models.Profile
import ru.calratro.loverules.network.models.ProfileResponse
import ru.calratro.loverules.pickDate
import ru.calratro.loverules.prefs
import ru.calratro.loverules.signInNewUser
import ru.calratro.loverules.stubs.Backend
import ru.calratro.loverules.utils.countDaysUntil
import ru.calratro.loverules.utils.ddMMYYYY
import ru.calratro.loverules.utils.isoFormat
import ru.calratro.loverules.waitFor
import ru.calratro.loverules.waitForText

@RunWith(RobolectricTestRunner::class)
class EditProfileTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Both tests reach the form the same way: they wait until the settings entry is composed and
     * then tap it.
     */
    private fun openFromSettings() {
        rule.waitForText("Редактировать профиль")
        rule.onNodeWithText("Редактировать профиль").performClick()
    }

    @Test
    fun loadsTheProfileRefusesWrongDatesAndMarksMissingFields() {
        signInNewUser()
        // The API takes dates in the server's ISO form, so the day-month-year text is parsed and
        // reformatted before sending. The screen has to convert it back for the check below to
        // find it.
        val birthdate = isoFormat().format(ddMMYYYY().parse("10.03.1995")!!)
        runBlocking { api().updateProfile(ProfileResponse(Profile(null, "Аня", birthdate, null, null, null, null))) }
        launchTab(R.id.navigation_settings).use { _ ->
            openFromSettings()
            rule.waitForText("Аня")
            rule.onNodeWithText("10.03.1995").assertExists()

            val year = Calendar.getInstance().get(Calendar.YEAR)
            rule.onNodeWithText("Дата рождения").performClick()
            // The first day of the current year is less than a year ago whenever the test runs, so
            // this birthdate is refused and the seeded value stays.
            pickDate(year, 0, 1)
            assertEquals("Вам должно быть больше года, чтобы использовать это приложение", ShadowToast.getTextOfLatestToast())
            rule.onNodeWithText("10.03.1995").assertExists()
            rule.onNodeWithText("Дата начала").performClick()
            // The first day of next year is always in the future, which the start-date rule
            // refuses.
            pickDate(year + 1, 0, 1)
            assertEquals("Дата начала отношений должна быть в прошлом", ShadowToast.getTextOfLatestToast())

            rule.onNodeWithText("Сохранить").performClick()
            rule.waitForIdle()
            assertEquals("Пожалуйста, заполните обязательные поля", ShadowToast.getTextOfLatestToast())
            // The seeded profile has a first name but no partner name or start date, so only those
            // two fields carry an error.
            rule.onNodeWithText("Имя партнёра").assert(keyIsDefined(SemanticsProperties.Error))
            rule.onNodeWithText("Дата начала").assert(keyIsDefined(SemanticsProperties.Error))
            rule.onNodeWithText("Ваше имя").assert(keyNotDefined(SemanticsProperties.Error))
        }
    }

    @Test
    fun savingStoresTheProfileAndStartDateRefreshesTheWidgetAndGoesHome() {
        val user = Backend.userOf(signInNewUser())!!
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val widgets = shadowOf(AppWidgetManager.getInstance(context))
        // The widget is created before the save, so the day count read afterwards shows that
        // saving pushed a widget update.
        val widget = widgets.createWidget(DurationWidget::class.java, R.layout.duration_widget)
        launchTab(R.id.navigation_settings).use { _ ->
            openFromSettings()
            rule.waitForText("Ваше имя")
            rule.onNodeWithText("Ваше имя").performTextInput("Аня")
            rule.onNodeWithText("Имя партнёра").performTextInput("Борис")
            rule.onNodeWithText("Дата начала").performClick()
            pickDate(2020, 1, 14)
            rule.onNodeWithText("Сохранить").performClick()
            rule.waitForText("Привет вам двоим")

            assertEquals("Аня", user.profile["firstName"])
            assertEquals("Борис", user.profile["partnerName"])
            // Only the first ten characters, the date part, are compared, whatever time suffix the
            // stored value carries.
            assertEquals("2020-02-14", user.profile["startDate"].toString().take(10))
            val start: Date = ddMMYYYY().parse("14.02.2020")!!
            assertEquals(start.time, prefs().getStartDate())
            val days = widgets.getViewFor(widget).findViewById<TextView>(R.id.duration_text).text.toString()
            // The expected text is the absolute value of countDaysUntil for the start, because the
            // start lies in the past.
            assertEquals(abs(countDaysUntil(start)).toString(), days)
        }
    }
}
