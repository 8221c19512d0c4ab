/*
 * Persists the app's session token, push-messaging token, first-launch flag, start date and a
 * widget install counter in one private preferences file. Each getter reads its key from that
 * file, with a default, and each setter writes back only its own key.
 */
package ru.calratro.loverules.data

import android.content.Context
import android.content.SharedPreferences

import java.util.Date

class SharedPrefManager(private val context: Context) {
    /**
     * The file is opened only on first use, so building the manager does no disk work.
     */
    private val mainPreferences: SharedPreferences by lazy { context.getSharedPreferences(PREFERENCES_STORAGE, Context.MODE_PRIVATE) }

    fun setToken(token: String?) {
        // commit writes synchronously before returning, and for SharedPreferences putting null
        // removes the key.
        mainPreferences.edit().putString(TOKEN_KEY, token).commit()
    }
    fun getToken(): String? = mainPreferences.getString(TOKEN_KEY, null)
    /**
     * Gives an empty string when no token is stored.
     */
    fun getTokenNonNull(): String = getToken() ?: ""

    fun setFirebaseToken(token: String?) {
        mainPreferences.edit().putString(FIREBASE_TOKEN_KEY, token).commit()
    }
    fun getFirebaseToken(): String? = mainPreferences.getString(FIREBASE_TOKEN_KEY, null)

    /**
     * Reads true until setFirstOpenFalse has run once; apply writes in the background.
     */
    fun isFirstOpen(): Boolean = mainPreferences.getBoolean(FIRST_OPEN_KEY, true)
    fun setFirstOpenFalse() {
        mainPreferences.edit().putBoolean(FIRST_OPEN_KEY, false).apply()
    }

    fun setStartDate(date: Date?) {
        // Stored as epoch milliseconds, and null is saved as -1, the same value getStartDate
        // returns when nothing is stored, so the two cases read the same.
        mainPreferences.edit().putLong(START_DATE_KEY, date?.time ?: -1).apply()
    }

    fun getStartDate(): Long = mainPreferences.getLong(START_DATE_KEY, -1)

    fun addWidgetInstall() {
        // The current count is read and then written plus one, so an absent key (read as 0)
        // becomes 1.
        mainPreferences.edit().putInt(
            WIDGET_INSTALLS_KEY,
            getWidgetInstalls() + 1
        ).commit()
    }

    fun getWidgetInstalls(): Int = mainPreferences.getInt(WIDGET_INSTALLS_KEY, 0)
    fun clearWidgetInstalls() {
        // After removal the counter reads 0 again.
        mainPreferences.edit().remove(WIDGET_INSTALLS_KEY).apply()
    }

    companion object {
        private const val PREFERENCES_STORAGE = "Main"
        private const val TOKEN_KEY = "token"
        private const val FIREBASE_TOKEN_KEY = "firebase_token"
        private const val START_DATE_KEY = "start_date"
        private const val WIDGET_INSTALLS_KEY = "widget_install"

        private const val FIRST_OPEN_KEY = "first_open"
    }
}
