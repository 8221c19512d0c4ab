package ru.calratro.loverules

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import androidx.navigation.findNavController
import kotlinx.coroutines.runBlocking
import okhttp3.Dns
import okhttp3.OkHttpClient
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import ru.calratro.loverules.data.SharedPrefManager
import ru.calratro.loverules.network.NetworkApi
import ru.calratro.loverules.network.RetrofitFactory
import ru.calratro.loverules.stubs.Backend
import ru.calratro.loverules.utils.AmplitudeTracker
import coil.Coil
import coil.ImageLoader
import com.amplitude.core.Amplitude
import com.amplitude.core.events.BaseEvent
import com.amplitude.core.platform.Plugin
import java.net.UnknownHostException
import java.time.Duration
import java.util.Collections
import java.util.concurrent.atomic.AtomicLong

private val vkIds = AtomicLong(System.nanoTime())

fun prefs() = SharedPrefManager(ApplicationProvider.getApplicationContext())

/** Starts the backend stand-in, signs a new VK user in there through the app's API and stores the token. */
fun signInNewUser(): String {
    Backend.start()
    // No image is served here: cover images fail at once instead of looking their hosts up.
    val noNetwork = OkHttpClient.Builder().dns(object : Dns { override fun lookup(hostname: String) = throw UnknownHostException(hostname) }).build()
    Coil.setImageLoader(ImageLoader.Builder(ApplicationProvider.getApplicationContext()).okHttpClient(noNetwork).build())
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) = try {
    waitFor { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
} catch (e: IllegalStateException) {
    println("NOT-FOUND " + onAllNodes(androidx.compose.ui.test.isRoot()).printToString(Int.MAX_VALUE))
    throw e
}

/** Opens MainActivity on one of its bottom-navigation tabs. */
fun launchTab(tab: Int): ActivityScenario<MainActivity> =
    ActivityScenario.launch(MainActivity::class.java).onActivity { it.selectTab(tab) }

/** Taps a tab of the bottom navigation. */
fun MainActivity.selectTab(tab: Int) {
    findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = tab
}

/** Answers the date picker that the screen shows, as the user would. */
fun pickDate(year: Int, month: Int, day: Int) {
    waitFor { ShadowDialog.getLatestDialog() is DatePickerDialog && ShadowDialog.getLatestDialog().isShowing }
    val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
    dialog.updateDate(year, month, day)
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The first view of that type in the activity's window. */
fun <T : View> Activity.findView(type: Class<T>): T? {
    fun search(view: View): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { search(view.getChildAt(it)) }
        else -> null
    }
    return search(window.decorView)
}

/** The WebView that the current screen shows, once it has loaded something. */
fun ComposeTestRule.webView(scenario: ActivityScenario<MainActivity>): ShadowWebView {
    var shadow: ShadowWebView? = null
    waitFor {
        waitForIdle()
        scenario.onActivity { activity -> shadow = activity.findView(WebView::class.java)?.let { shadowOf(it) } }
        shadow?.let { it.lastLoadedUrl != null || it.lastLoadDataWithBaseURL != null } == true
    }
    return shadow!!
}


fun MainActivity.navController() = findNavController(R.id.nav_host_fragment)

/** Records the analytics events that the app tracks through AmplitudeTracker from now on. */
fun recordAnalytics(): MutableList<BaseEvent> {
    val field = AmplitudeTracker::class.java.getDeclaredField("amplitude").apply { isAccessible = true }
    val events: MutableList<BaseEvent> = Collections.synchronizedList(mutableListOf())
    (field.get(null) as Amplitude).add(object : Plugin {
        override val type = Plugin.Type.Before
        override lateinit var amplitude: Amplitude
        override fun execute(event: BaseEvent): BaseEvent = event.also { events += it }
    })
    return events
}

fun List<BaseEvent>.types() = synchronized(this) { map { it.eventType } }
