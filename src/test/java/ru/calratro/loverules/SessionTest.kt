/*
 * Covers session upkeep. A token the backend stops accepting signs the user out to AuthActivity. A
 * new push token from the messaging service is stored locally and then registered with the backend
 * for the signed-in user.
 */
package ru.calratro.loverules

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.calratro.loverules.stubs.Backend

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun anExpiredSessionSignsOutToTheSignInScreen() {
        signInNewUser()
        launchTab(R.id.navigation_home).use { scenario ->
            rule.waitForText("Привет вам двоим")
            // After the profile is deleted, the stored token gets 401, and opening the events tab
            // sends such a request.
            runBlocking { api().deleteProfile() }
            scenario.onActivity { it.selectTab(R.id.navigation_events) }
            // Polled, because the 401 arrives on a network thread and the sign-out work is then
            // posted to the main looper.
            waitFor { prefs().getToken() == null }
            scenario.onActivity {
                assertEquals(AuthActivity::class.java.name, shadowOf(it).nextStartedActivity.component?.className)
                assertTrue(it.isFinishing)
            }
        }
    }

    @Test
    fun aNewPushTokenIsStoredAndRegisteredForTheUser() {
        val user = Backend.userOf(signInNewUser())!!
        Robolectric.setupService(LoveRulesFirebaseMessagingService::class.java).onNewToken("push-token-1")
        assertEquals("push-token-1", prefs().getFirebaseToken())
        // Registration finishes asynchronously, and the exact one-item list shows the token was
        // registered once.
        waitFor { user.firebaseTokens == listOf("push-token-1") }
    }
}
