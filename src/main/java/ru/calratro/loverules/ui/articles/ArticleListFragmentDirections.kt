/*
 * Creates the three navigation actions that leave the article list: one to the web view with
 * optional url and data strings, one to a single article, and one to a category holding an array
 * of articles. Each private data class pairs an action id with a Bundle that is rebuilt every time
 * arguments is read. The companion functions are the only way to create these actions, and they
 * return them typed as NavDirections.
 */
package ru.calratro.loverules.ui.articles

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import ru.calratro.loverules.R
import ru.calratro.loverules.models.ArticleModel

class ArticleListFragmentDirections private constructor() {
    private data class NavigateToWebviewFromArticles(
        val url: String?,
        val data: String?
    ) : NavDirections {
        override val actionId: Int = R.id.navigate_to_webview_from_articles

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("url", this.url)
                result.putString("data", this.data)
                return result
            }
    }

    private data class NavigateToArticle(
        val article: ArticleModel
    ) : NavDirections {
        override val actionId: Int = R.id.navigate_to_article

        override val arguments: Bundle
            /**
             * The suppression covers the cast in whichever branch cannot apply to ArticleModel's
             * real type, while the runtime check picks the branch that can.
             */
            @Suppress("CAST_NEVER_SUCCEEDS")
            get() {
                val result = Bundle()
                // Uses the same key and the same Parcelable-first order as
                // ArticleFragmentArgs.toBundle, so the article screen's fromBundle can read this
                // value back.
                if (Parcelable::class.java.isAssignableFrom(ArticleModel::class.java)) {
                    result.putParcelable("article", this.article as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(ArticleModel::class.java)) {
                    result.putSerializable("article", this.article as Serializable)
                } else {
                    throw UnsupportedOperationException(ArticleModel::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }

    /**
     * Data class equality compares this array by identity, so two actions built from different
     * arrays with the same contents are not equal.
     */
    private data class NavigateToArticleCategory(
        val articles: Array<out ArticleModel>
    ) : NavDirections {
        override val actionId: Int = R.id.navigate_to_article_category

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // putParcelableArray accepts this array only because ArticleModel is a Parcelable
                // type.
                result.putParcelableArray("articles", this.articles)
                return result
            }
    }

    companion object {
        fun navigateToWebviewFromArticles(url: String?, `data`: String?): NavDirections =
                NavigateToWebviewFromArticles(url, data)

        fun navigateToArticle(article: ArticleModel): NavDirections = NavigateToArticle(article)

        fun navigateToArticleCategory(articles: Array<out ArticleModel>): NavDirections =
                NavigateToArticleCategory(articles)
    }
}
