/*
 * Checks the account actions in the settings tab against the stub backend. Deleting the profile
 * asks for confirmation, removes the user from the backend, clears the stored token and starts the
 * sign-in activity. Logging out clears the token but keeps the backend user. The second test also
 * opens the usage rules and the privacy policy: first through an outside app, then, with activity
 * checking on, in the app's web view.
 */
package ru.calratro.loverules.ui

import android.app.Application
import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.calratro.loverules.AuthActivity
import ru.calratro.loverules.R
import ru.calratro.loverules.launchTab
import ru.calratro.loverules.prefs
import ru.calratro.loverules.signInNewUser
import ru.calratro.loverules.stubs.Backend
import ru.calratro.loverules.waitFor
import ru.calratro.loverules.waitForText
import ru.calratro.loverules.webView

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun deleteProfileAsksThenDeletesAndSignsOut() {
        val token = signInNewUser()
        launchTab(R.id.navigation_settings).use { scenario ->
            rule.waitForText("Удалить профиль")
            rule.onNodeWithText("Удалить профиль").performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals("Удалить профиль?", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text.toString())
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Each check idles the compose loop first, so the deletion's result can be delivered
            // before the token is read.
            waitFor { rule.waitForIdle(); prefs().getToken() == null }
            // The backend no longer knows the token, so deleting removed the user and not just the
            // local session.
            assertNull(Backend.userOf(token))
            scenario.onActivity {
                assertEquals(AuthActivity::class.java.name, shadowOf(it).nextStartedActivity.component?.className)
                // The settings host finishes after starting the sign-in activity, so back cannot
                // return to it.
                assertTrue(it.isFinishing)
            }
        }
    }

    @Test
    fun rulesAndPolicyOpenAsPagesAndLogoutSignsOutKeepingTheProfile() {
        val token = signInNewUser()
        launchTab(R.id.navigation_settings).use { scenario ->
            rule.waitForText("Выход")
            rule.onNodeWithText("Правила использования").performClick()
            // Before activity checking is turned on, the tap is recorded as a started activity
            // whose data contains the rules document id.
            scenario.onActivity { assertTrue(shadowOf(it).nextStartedActivity.dataString!!.contains("USAGE_RULES_DOCUMENT_ID")) }
            // nothing on this phone opens the link: the app's own web view shows it
            shadowOf(ApplicationProvider.getApplicationContext<Application>()).checkActivities(true)
            rule.onNodeWithText("Политика конфиденциальности").performClick()
            assertTrue(rule.webView(scenario).lastLoadedUrl.contains("PRIVACY_POLICY_DOCUMENT_ID"))
            // Going back from the web view returns to the settings list, where the logout entry
            // has to be found again.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            rule.waitForText("Выход")
            rule.onNodeWithText("Выход").performClick()
            // Logout clears the token right after the tap with no dialog, while the backend still
            // knows the user.
            assertNull(prefs().getToken())
            assertNotNull(Backend.userOf(token))
            scenario.onActivity { assertEquals(AuthActivity::class.java.name, shadowOf(it).nextStartedActivity.component?.className) }
        }
    }
}
