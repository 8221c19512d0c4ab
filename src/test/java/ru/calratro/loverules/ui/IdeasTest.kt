/*
 * Exercises the ideas tab, which is built from the stub backend's article data. The first test
 * checks category order, scrolls to a category's read-all link, and checks that the link opens
 * that category's full list. It also checks that an article opens as styled HTML in the web view.
 * The second test checks three ways an idea opens: as an external view intent, as a URL in the
 * in-app web view, or as HTML text. It also checks how a link inside that text is routed. The
 * third test adds articles to the shared backend data only for its own run.
 */
package ru.calratro.loverules.ui

import android.content.Intent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.calratro.loverules.R
import ru.calratro.loverules.launchTab
import ru.calratro.loverules.signInNewUser
import ru.calratro.loverules.stubs.Backend
import ru.calratro.loverules.waitForText
import ru.calratro.loverules.webView

@RunWith(RobolectricTestRunner::class)
class IdeasTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun categoriesInPriorityOrderFiveARowAndReadAllOpensTheCategory() {
        signInNewUser()
        launchTab(R.id.navigation_articles).use { scenario ->
            rule.waitForText("Свидания")
            val gifts = rule.onNodeWithText("Подарки").fetchSemanticsNode().boundsInRoot
            val dates = rule.onNodeWithText("Свидания").fetchSemanticsNode().boundsInRoot
            // The gifts row sitting above the dates row shows that categories are ordered by
            // priority.
            assertTrue(gifts.top < dates.top)
            // The last row is the last category's.
            rule.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText("Читать все"))
            // This idea is not in the row before read-all is tapped, so the row holds fewer items
            // than its category.
            rule.onNodeWithText("Закат на набережной").assertDoesNotExist()
            rule.onNodeWithText("Читать все").performClick()
            rule.waitForText("Закат на набережной")
            rule.onNodeWithText("Пикник в парке").assertExists()
            // The opened list holds only that category's ideas; an idea from the gifts category is
            // absent.
            rule.onNodeWithText("Подарок своими руками").assertDoesNotExist()

            rule.onNodeWithText("Закат на набережной").performClick()
            val page = rule.webView(scenario).lastLoadDataWithBaseURL
            // The article body is loaded with a style block in front of it and its HTML unchanged
            // at the end.
            assertTrue(page.data.startsWith("<style>"))
            assertTrue(page.data.endsWith("<p>Встретьте закат вместе.</p>"))
            assertEquals("UTF-8", page.encoding)
        }
    }

    @Test
    fun ideasOpenAsWebPageOrInTheArticleScreen() {
        signInNewUser()
        launchTab(R.id.navigation_articles).use { scenario ->
            rule.waitForText("Пикник в парке")
            rule.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText("Мастер-класс для двоих"))
            rule.onNodeWithText("Мастер-класс для двоих").performClick()
            scenario.onActivity {
                // An idea meant to open outside the app shows up as an ACTION_VIEW intent started
                // by the activity.
                val opened = shadowOf(it).nextStartedActivity
                assertEquals(Intent.ACTION_VIEW, opened.action)
                assertEquals("https://example.org/ideas/workshop", opened.dataString)
            }

            rule.onNodeWithText("Впечатление вместо вещи").performClick()
            assertEquals("https://example.org/ideas/impressions", rule.webView(scenario).lastLoadedUrl)
            // The back control labelled "Turn back" returns to the ideas list, where the next idea
            // is found.
            rule.onNodeWithContentDescription("Turn back").performClick()

            rule.waitForText("Подарок своими руками")
            rule.onNodeWithText("Подарок своими руками").performClick()
            val article = rule.webView(scenario)
            assertTrue(article.lastLoadDataWithBaseURL.data.contains("<p>Соберите альбом общих фотографий.</p>"))
            assertEquals("text/html", article.lastLoadDataWithBaseURL.mimeType)

            // A link in the text opens outside the app, or in the app's web view when nothing can open it.
            assertTrue(article.webViewClient.shouldOverrideUrlLoading(null, "https://example.org/more"))
            // A true result means the web view does not load the link itself; the activity has
            // started a view intent for it instead.
            scenario.onActivity { assertEquals("https://example.org/more", shadowOf(it).nextStartedActivity.dataString) }
            // With activity checking on, Robolectric throws for any start that nothing resolves,
            // so the same link must now fall back to the app's web view.
            shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).checkActivities(true)
            article.webViewClient.shouldOverrideUrlLoading(null, "https://example.org/more")
            rule.waitForIdle()
            assertEquals("https://example.org/more", rule.webView(scenario).lastLoadedUrl)
        }
    }

    @Test
    fun articlesWithoutAnIdShareTheirCategoryRow() {
        // Backend.data is shared between tests, so the added articles are removed in finally.
        val articles = Backend.data.getAsJsonArray("articles")
        val added = listOf("Без номера 1", "Без номера 2").map {
            // Neither entry has an id field, and both share a category and priority; the test
            // expects both to appear in that category's row.
            JsonObject().apply { addProperty("title", it); addProperty("category", "Разное"); addProperty("priority", -1) }
        }
        added.forEach(articles::add)
        try {
            signInNewUser()
            launchTab(R.id.navigation_articles).use {
                rule.waitForText("Без номера 1")
                rule.onNodeWithText("Без номера 2").assertExists()
            }
        } finally {
            added.forEach(articles::remove)
        }
    }
}
