package ru.calratro.loverules

import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import ru.calratro.loverules.data.SharedPrefManager
import ru.calratro.loverules.network.NetworkApi
import ru.calratro.loverules.network.RetrofitFactory
import ru.calratro.loverules.stubs.Backend
import java.util.concurrent.atomic.AtomicLong

private val vkIds = AtomicLong(System.nanoTime())

fun prefs() = SharedPrefManager(ApplicationProvider.getApplicationContext())

/** Starts the backend stand-in, signs a new VK user in there through the app's API and stores the token. */
fun signInNewUser(): String {
    Backend.start()
    val api = RetrofitFactory.createRetrofit().create(NetworkApi::class.java)
    val token = runBlocking { api.authorizeVK("vk-access", "user@example.org", vkIds.incrementAndGet().toString()) }
        .body()!!.token!!
    prefs().setToken(token)
    return token
}

fun api(): NetworkApi = RetrofitFactory.authRetrofit.create(NetworkApi::class.java)

/** Runs the main looper until the condition holds: answers from the backend arrive on other threads. */
fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitFor { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
