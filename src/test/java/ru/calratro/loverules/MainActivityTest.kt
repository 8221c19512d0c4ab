/*
 * Checks the signed-in path. With a token stored, AuthActivity forwards to MainActivity and
 * finishes. In MainActivity, each bottom tab then reaches a screen whose title text appears, and
 * the bar stays visible with five items.
 */
package ru.calratro.loverules

import android.view.View
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun storedTokenOpensMainWhoseTabsOpenEachScreen() {
        signInNewUser()
        // AuthActivity is built directly, so the intent it starts can be read from its shadow.
        val auth = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(auth).nextStartedActivity.component?.className)
        assertTrue(auth.isFinishing)
        // Robolectric only records the start from AuthActivity, so MainActivity is launched
        // separately here.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.waitForText("Привет вам двоим")
            // mapOf keeps insertion order, so home comes last and the loop ends by returning to
            // the tab shown first.
            val titles = mapOf(
                R.id.navigation_events to "События",
                R.id.navigation_articles to "Идеи",
                R.id.navigation_gifts to "Подарки",
                R.id.navigation_settings to "Настройки",
                R.id.navigation_home to "Привет вам двоим",
            )
            for ((tab, title) in titles) {
                scenario.onActivity { it.selectTab(tab) }
                rule.waitForText(title)
            }
            scenario.onActivity {
                val nav = it.findViewById<BottomNavigationView>(R.id.nav_view)
                assertEquals(View.VISIBLE, nav.visibility)
                // Five menu items, one for each tab in the map.
                assertEquals(5, nav.menu.size())
            }
        }
    }
}
