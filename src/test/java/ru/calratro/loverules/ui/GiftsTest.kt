/*
 * Checks the gifts tab. The grid shows prices, and a gift without a URL leaves navigation on the
 * gifts destination when tapped. A gift with a URL loads it in the in-app web view. The web view
 * screen also renders HTML passed as a navigation argument, with UTF-8 encoding.
 */
package ru.calratro.loverules.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.calratro.loverules.R
import ru.calratro.loverules.launchTab
import ru.calratro.loverules.navController
import ru.calratro.loverules.signInNewUser
import ru.calratro.loverules.ui.settings.WebViewFragmentArgs
import ru.calratro.loverules.waitForText
import ru.calratro.loverules.webView

@RunWith(RobolectricTestRunner::class)
class GiftsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun gridShowsPricesAndAGiftWithAUrlOpensInTheWebView() {
        signInNewUser()
        launchTab(R.id.navigation_gifts).use { scenario ->
            rule.waitForText("Букет цветов")
            rule.onNodeWithText("2500 р").assertExists()
            rule.onNodeWithText("6000 р").assertExists()
            rule.onNodeWithText("Открытка ручной работы").performClick()
            rule.waitForIdle()
            // Navigation is still on the gifts destination after the tap, which is why the next
            // item can still be found and clicked.
            scenario.onActivity { assertEquals(R.id.navigation_gifts, it.navController().currentDestination?.id) }
            rule.onNodeWithText("Букет цветов").performClick()
            assertEquals("https://example.org/gifts/flowers", rule.webView(scenario).lastLoadedUrl)
        }
    }

    @Test
    fun webViewShowsHtmlGivenAsData() {
        signInNewUser()
        launchTab(R.id.navigation_gifts).use { scenario ->
            scenario.onActivity {
                // Only the second argument is set, and the assertion below expects the fragment to
                // load it as data rather than as a URL.
                it.navController().navigate(R.id.webViewFragment, WebViewFragmentArgs(null, "<p>Привет</p>").toBundle())
            }
            val page = rule.webView(scenario).lastLoadDataWithBaseURL
            assertEquals("<p>Привет</p>" to "UTF-8", page.data to page.encoding)
        }
    }
}
