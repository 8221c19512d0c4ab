/*
 * Builds the one navigation action from the article screen to the web view. It carries a url and a
 * data string, and either one may be null.
 */
package ru.calratro.loverules.ui.articles

import android.os.Bundle
import androidx.navigation.NavDirections
import ru.calratro.loverules.R

class ArticleFragmentDirections private constructor() {
    private data class NavigateToWebviewFromArticle(
        val url: String?,
        val data: String?
    ) : NavDirections {
        override val actionId: Int = R.id.navigate_to_webview_from_article

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // A null url or data is still written as a key with a null value, so the receiving
                // side sees the key as present.
                result.putString("url", this.url)
                result.putString("data", this.data)
                return result
            }
    }

    companion object {
        fun navigateToWebviewFromArticle(url: String?, `data`: String?): NavDirections =
                NavigateToWebviewFromArticle(url, data)
    }
}
