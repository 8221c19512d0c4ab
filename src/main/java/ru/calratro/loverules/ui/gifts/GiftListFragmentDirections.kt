/*
 * Builds the navigation action from the gift list to the web view, packing the nullable url and
 * data into the argument Bundle.
 */
package ru.calratro.loverules.ui.gifts

import android.os.Bundle

import androidx.navigation.NavDirections

import ru.calratro.loverules.R

class GiftListFragmentDirections private constructor() {
    private data class NavigateToWebviewFromGifts(
        val url: String?,
        val data: String?
    ) : NavDirections {
        override val actionId: Int = R.id.navigate_to_webview_from_gifts

        /**
         * A new Bundle is built on every read, so changing one returned Bundle does not affect
         * another.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("url", this.url)
                result.putString("data", this.data)
                return result
            }
    }

    companion object {
        fun navigateToWebviewFromGifts(url: String?, data: String?): NavDirections {
            return NavigateToWebviewFromGifts(url, data)
        }
    }
}
