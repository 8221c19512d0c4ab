/*
 * Helpers that measure the activity window in pixels and convert pixels to dp. The two API 30
 * functions take the current window bounds and subtract the system-bar insets on the matching
 * axis. getScreenWidthOld instead reads the deprecated default display metrics, has no API 30
 * guard, and does not subtract insets itself.
 */
package ru.calratro.loverules.ui

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowInsets
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.R)
fun getScreenHeight(activity: Activity): Int {
    val metrics = activity.windowManager.currentWindowMetrics
    // Insets are taken ignoring visibility, so the bar sizes are subtracted even while the bars
    // are hidden.
    val insets = metrics.windowInsets
        .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
    return metrics.bounds.height() - insets.top - insets.bottom
}

@RequiresApi(Build.VERSION_CODES.R)
fun getScreenWidth(activity: Activity): Int {
    val metrics = activity.windowManager.currentWindowMetrics
    val insets = metrics.windowInsets
        .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
    return metrics.bounds.width() - insets.left - insets.right
}

@Suppress("DEPRECATION")
fun getScreenWidthOld(activity: Activity): Int {
    val displayMetrics = DisplayMetrics()
    activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
    return displayMetrics.widthPixels
}

/**
 * Divides by the density scale densityDpi / 160 and truncates, e.g. at 480 dpi the scale is 3, so
 * 1000 px becomes 333 dp.
 */
fun Int.pixelsToDp(context: Context) =
    (this / (context.resources.configuration.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).toInt()
