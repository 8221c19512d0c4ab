/*
 * Checks two values kept by SharedPrefManager. The first-open flag reads true on every call until
 * it is cleared, and the widget-install counter grows by one per call and resets to zero.
 */
package ru.calratro.loverules.data

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SharedPrefManagerTest {
    private val prefs = SharedPrefManager(ApplicationProvider.getApplicationContext())

    @Test
    fun firstOpenStaysTrueUntilCleared() {
        assertTrue(prefs.isFirstOpen())
        assertTrue(prefs.isFirstOpen())
        prefs.setFirstOpenFalse()
        // A fresh instance on the same context still reads false, which shows the cleared flag is
        // persisted and not only held in the object.
        assertFalse(SharedPrefManager(ApplicationProvider.getApplicationContext()).isFirstOpen())
    }

    @Test
    fun widgetInstallsAddUpUntilCleared() {
        assertEquals(0, prefs.getWidgetInstalls())
        prefs.addWidgetInstall()
        prefs.addWidgetInstall()
        assertEquals(2, prefs.getWidgetInstalls())
        prefs.clearWidgetInstalls()
        assertEquals(0, prefs.getWidgetInstalls())
    }
}
