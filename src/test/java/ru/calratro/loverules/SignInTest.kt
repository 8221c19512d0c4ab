/*
 * Drives AuthActivity's VK and Google sign-in against the Backend object. Each test taps a
 * provider button and answers the started sign-in activity with a chosen result. It then checks
 * the stored token, the next started activity, the latest toast and the backend's users. The cases
 * are success with each provider, a VK answer without email, cancelled answers, and a backend that
 * is down.
 */
package ru.calratro.loverules

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.vk.api.sdk.VK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.calratro.loverules.stubs.Backend

/** The test plays the sign-in host's part only: the VK app's or Google Play services' answer. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Each sign-in reaches the backend, so it is started before every test.
     */
    @Before
    fun startBackend() {
        Backend.start()
    }

    /** Taps the button, then answers the sign-in activity that it started with that result. */
    private fun signIn(button: String, requestCode: Int, resultCode: Int, answer: Intent?): ActivityScenario<AuthActivity> {
        val scenario = ActivityScenario.launch(AuthActivity::class.java)
        rule.onNodeWithContentDescription(button).performClick()
        scenario.onActivity {
            // The request code tells the two providers apart: VK.LOGIN_REQUEST_CODE for VK and
            // 1337 for Google. receiveResult then delivers the answer as the activity's result.
            val request = shadowOf(it).nextStartedActivityForResult
            assertEquals(requestCode, request.requestCode)
            shadowOf(it).receiveResult(request.intent, resultCode, answer)
        }
        return scenario
    }

    private fun assertOpenedMain(scenario: ActivityScenario<AuthActivity>) {
        // Polled, because the token is saved only after the backend answers on another thread.
        waitFor { prefs().getToken() != null }
        scenario.onActivity { assertEquals(MainActivity::class.java.name, shadowOf(it).nextStartedActivity.component?.className) }
    }

    /** The sign-in shows its error toast and starts no MainActivity. */
    private fun assertRefused(scenario: ActivityScenario<AuthActivity>, error: String) = scenario.use {
        waitFor { ShadowToast.getTextOfLatestToast() == error }
        // generateSequence drains every started intent until none is left, so a MainActivity start
        // is caught wherever it lies in the queue.
        it.onActivity { auth ->
            assertFalse(generateSequence { shadowOf(auth).nextStartedActivity }.any { i -> i.component?.className == MainActivity::class.java.name })
        }
    }

    /** The VK app's answer for a user who shares their email. */
    private fun vkAnswer() = Intent().putExtra(VK.EXTRA_ACCESS_TOKEN, "vk-access").putExtra(VK.EXTRA_EMAIL, "anya@example.org")
        .putExtra(VK.EXTRA_USER_ID, 4242L)

    @Test
    fun vkWithEmailSignsUpAndOpensMain() {
        val analytics = recordAnalytics()
        val scenario = signIn("Vkontakte", VK.LOGIN_REQUEST_CODE, Activity.RESULT_OK, vkAnswer())
        assertOpenedMain(scenario)
        val user = Backend.userOf(prefs().getToken())!!
        // The VK user id extra, 4242L, is stored by the backend as the key "4242".
        assertEquals(listOf("vk", "4242", "anya@example.org"), listOf(user.provider, user.key, user.email))
        waitFor { "signUp" in analytics.types() }
    }

    @Test
    fun vkWithoutEmailIsRefusedBeforeTheBackend() {
        // The user count is taken first. The refusal must come before any backend call, so the
        // count stays the same and no token is stored.
        val users = Backend.users.size
        val answer = Intent().putExtra(VK.EXTRA_ACCESS_TOKEN, "vk-access").putExtra(VK.EXTRA_USER_ID, 7L)
        signIn("Vkontakte", VK.LOGIN_REQUEST_CODE, Activity.RESULT_OK, answer)
        // Checked without waiting, so the toast must be shown while the result itself is being
        // handled.
        assertEquals("Для входа нужен доступ к почте ВКонтакте", ShadowToast.getTextOfLatestToast())
        assertEquals(users, Backend.users.size)
        assertNull(prefs().getToken())
    }

    @Test
    fun vkSignInThatFailedShowsTheError() {
        // A cancelled VK result that carries an error extra is refused with the VK toast, and no
        // token is stored.
        signIn("Vkontakte", VK.LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, Intent().putExtra(VK.EXTRA_ERROR, "отменено"))
        assertEquals("Не удалось войти через ВКонтакте", ShadowToast.getTextOfLatestToast())
        assertNull(prefs().getToken())
    }

    /** The account that Google Play services hands back; its constructor is not public. */
    private fun googleAnswer() = Intent().putExtra("googleSignInAccount", GoogleSignInAccount::class.java.declaredConstructors.single { it.parameterCount == 12 }.run {
        isAccessible = true
        // The server auth code "auth-code-1" is the value that ends up in the backend user's key
        // in googleAccountIsExchangedAndSignedIn.
        newInstance(3, "g-1", null, "boris@example.org", "Борис", null, "auth-code-1", Long.MAX_VALUE / 2000, "obf", emptyList<Any>(), null, null)
    } as GoogleSignInAccount)

    @Test
    fun signInThatTheBackendRefusesShowsTheErrorAndOpensNothing() {
        // The flag is reset in finally, so a failing assertion does not leave the shared Backend
        // down for later tests.
        Backend.down = true
        try {
            // Each call closes its own scenario through use before the next provider is tried.
            assertRefused(signIn("Vkontakte", VK.LOGIN_REQUEST_CODE, Activity.RESULT_OK, vkAnswer()), "Не удалось войти через ВКонтакте")
            assertRefused(signIn("Google logo", 1337, Activity.RESULT_OK, googleAnswer()), "Не удалось войти через Google")
            assertNull(prefs().getToken())
        } finally {
            Backend.down = false
        }
    }

    @Test
    fun googleAccountIsExchangedAndSignedIn() {
        val scenario = signIn("Google logo", 1337, Activity.RESULT_OK, googleAnswer())
        assertOpenedMain(scenario)
        val user = Backend.userOf(prefs().getToken())!!
        // Pairs compare provider and key in one assertion, and the key contains the auth code that
        // googleAnswer supplied.
        assertEquals("google" to "google-auth-code-1", user.provider to user.key)
    }

    @Test
    fun googleAnswerWithoutAnAccountShowsTheError() {
        // A cancelled result with an empty intent carries no account, so only the Google error
        // toast should follow.
        signIn("Google logo", 1337, Activity.RESULT_CANCELED, Intent())
        assertEquals("Не удалось войти через Google", ShadowToast.getTextOfLatestToast())
    }
}
