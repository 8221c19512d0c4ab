/*
 * Launches AuthActivity under Robolectric and checks that the sign-in screen shows its title text
 * and both provider buttons.
 */
package ru.calratro.loverules

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<AuthActivity>()

    @Test
    fun showsSignInScreen() {
        rule.onNodeWithText("Авторизация").assertIsDisplayed()
        // The buttons are found by content description, the same labels that SignInTest taps.
        rule.onNodeWithContentDescription("Vkontakte").assertIsDisplayed()
        rule.onNodeWithContentDescription("Google logo").assertIsDisplayed()
    }
}
