/*
 * Home-screen widget that shows the day count countDaysUntil reports for a stored start date. Both
 * the system's onUpdate and the companion's updateWidget(context) call the private updateWidget
 * for each widget id. That method reads the start date from SharedPrefManager, fills a RemoteViews
 * with either the count or a no-data message, and makes a tap open AuthActivity with the "source"
 * extra set to "widget".
 */
package ru.calratro.loverules

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import java.util.Date
import kotlin.math.abs
import ru.calratro.loverules.data.SharedPrefManager
import ru.calratro.loverules.utils.countDaysUntil

class DurationWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        appWidgetIds.forEach { widgetId ->
            updateWidget(context, appWidgetManager, widgetId)
        }
    }

    override fun onEnabled(context: Context) {
        SharedPrefManager(context).addWidgetInstall()
    }

    override fun onDisabled(context: Context) {}

    companion object {
        /**
         * Finds every placed instance through a ComponentName lookup, so callers outside the
         * system update cycle do not need widget ids.
         */
        fun updateWidget(context: Context) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, DurationWidget::class.java))
            appWidgetIds.forEach { widgetId -> updateWidget(context, appWidgetManager, widgetId) }
        }

        private fun updateWidget(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int
        ) {
            val views = RemoteViews(context.packageName, R.layout.duration_widget).apply {
                val sharedPref = SharedPrefManager(context.applicationContext)
                val date = sharedPref.getStartDate()
                // A start date of zero or below counts as unset and takes the no-data branch.
                if (date > 0) {
                    setViewVisibility(R.id.duration_text, View.VISIBLE)
                    setTextViewText(R.id.duration_top_title, "Мы вместе")
                    // abs keeps the count non-negative whatever sign countDaysUntil returns, so
                    // both -10 and 10 show 10. The same count chooses the plural form of the days
                    // string.
                    val count = abs(countDaysUntil(Date(date)))
                    setTextViewText(R.id.duration_bottom_title, context.resources.getQuantityString(R.plurals.days, count))
                    setTextViewText(R.id.duration_text, "$count")
                } else {
                    // INVISIBLE hides the number but keeps its layout space, so the titles do not
                    // shift.
                    setViewVisibility(R.id.duration_text, View.INVISIBLE)
                    setTextViewText(R.id.duration_top_title, "Нет")
                    setTextViewText(R.id.duration_bottom_title, "данных")
                }
                val intent = Intent(context, AuthActivity::class.java).apply {
                    putExtra("source", "widget")
                }
                // Request code 0 with FLAG_UPDATE_CURRENT makes every instance share one
                // PendingIntent, whose extras are replaced on each update. FLAG_IMMUTABLE is
                // required on newer Android versions.
                val pending =
                    PendingIntent.getActivity(
                        context,
                        0,
                        intent,
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                setOnClickPendingIntent(R.id.duration_root, pending)
            }
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }
}
