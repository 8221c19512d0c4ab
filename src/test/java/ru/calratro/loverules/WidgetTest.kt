/*
 * Drives the duration widget under Robolectric. The first test sends the widget-enabled broadcast
 * twice, starts the sign-in activity twice, and reads the recorded analytics to check how widget
 * placements are reported. The second test creates a widget instance and checks its no-data text
 * and its day count. It then taps the widget and follows the resulting intent into the sign-in
 * activity. Within each test, every step shares the application context, so preferences written by
 * one step are read by the next.
 */
package ru.calratro.loverules

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.calratro.loverules.utils.ddMMYYYY

/** The test plays the launcher's part: placing the widget and tapping it. */
@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Robolectric's shadow of the widget manager lets the test create widget instances and read
     * back the views the provider rendered into them.
     */
    private val widgets = shadowOf(AppWidgetManager.getInstance(context))

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun placingTheWidgetIsReportedOncePerInstallAtTheNextStart() {
        // Two enable broadcasts stand for two placements. The assertions below expect both to be
        // reported as installWidget events, and the stored counter to be back at zero once the
        // activity has started.
        DurationWidget().onReceive(context, Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED))
        DurationWidget().onReceive(context, Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED))
        val analytics = recordAnalytics()
        ActivityScenario.launch(AuthActivity::class.java).close()
        ActivityScenario.launch(AuthActivity::class.java).close()
        // Waiting for both session_start events means the counts below are read only after the
        // second start has reported.
        waitFor { analytics.types().count { it == "session_start" } == 2 }
        val types = analytics.types()
        assertEquals(2, types.count { it == "installWidget" })
        assertEquals(1, types.count { it == "first_open" })
        assertEquals(0, prefs().getWidgetInstalls())
    }

    @Test
    fun showsTheDaysTogetherOrNoDataAndOpensTheAppFromTheWidget() {
        val widget = widgets.createWidget(DurationWidget::class.java, R.layout.duration_widget)
        val view = widgets.getViewFor(widget)
        assertEquals("Нет" to "данных", text(view, R.id.duration_top_title) to text(view, R.id.duration_bottom_title))
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.duration_text).visibility)

        // Formatting and then parsing through the day-month-year form drops the time of day. The
        // stored start is therefore midnight 25 days ago, so the widget shows exactly 25.
        val start = ddMMYYYY().parse(ddMMYYYY().format(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -25) }.time))
        prefs().setStartDate(start)
        DurationWidget.updateWidget(context)
        assertEquals(listOf("Мы вместе", "25", "дней"), listOf(R.id.duration_top_title, R.id.duration_text, R.id.duration_bottom_title).map { text(view, it) })

        view.findViewById<View>(R.id.duration_root).performClick()
        val opened = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        assertEquals(AuthActivity::class.java.name, opened.component?.className)
        assertEquals("widget", opened.getStringExtra("source"))
        val analytics = recordAnalytics()
        ActivityScenario.launch<AuthActivity>(opened).close()
        waitFor { "openFromWidget" in analytics.types() }
    }
}
