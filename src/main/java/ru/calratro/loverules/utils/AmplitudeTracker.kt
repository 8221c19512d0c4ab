/*
 * Wraps one app-wide Amplitude client. init must run before any trackEvent call, because reading
 * the lateinit field earlier throws UninitializedPropertyAccessException.
 */
package ru.calratro.loverules.utils

import android.content.Context
import com.amplitude.android.Amplitude
import com.amplitude.android.Configuration

object AmplitudeTracker {
    private lateinit var amplitude: Amplitude

    fun init(context: Context) {
        val configuration = Configuration(
            apiKey = "YOUR_AMPLITUDE_API_KEY",
            context = context
        )
        amplitude = Amplitude(configuration)
    }

    fun trackEvent(eventType: String, eventParams: Map<String, Any?>? = null) {
        amplitude.track(eventType, eventParams)
    }
}
