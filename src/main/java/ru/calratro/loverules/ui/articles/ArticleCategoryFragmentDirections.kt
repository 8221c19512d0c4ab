/*
 * Builds the Navigation actions that leave the article category screen, either to a web view with
 * an optional url and data string or to a single article. Instances come only from the companion
 * factories, each returning a NavDirections. Its actionId picks the navigation action, and its
 * arguments getter builds a new Bundle on every read.
 */
package ru.calratro.loverules.ui.articles

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import ru.calratro.loverules.R
import ru.calratro.loverules.models.ArticleModel

class ArticleCategoryFragmentDirections private constructor() {
  private data class NavigateToWebviewFromCategory(
    val url: String?,
    val data: String?
  ) : NavDirections {
    override val actionId: Int = R.id.navigate_to_webview_from_category

    override val arguments: Bundle get() {
      val result = Bundle()
      // A null url or data is still written, so the key exists in the Bundle with a null value.
      result.putString("url", this.url)
      result.putString("data", this.data)
      return result
    }
  }

  private data class NavigateToArticleFromCategory(
    val article: ArticleModel
  ) : NavDirections {
    override val actionId: Int = R.id.navigate_to_article_from_category

    @Suppress("CAST_NEVER_SUCCEEDS")
    override val arguments: Bundle get() {
      val result = Bundle()
      // The storage form is chosen at runtime, trying Parcelable before Serializable. If
      // ArticleModel implements neither, the exception is thrown when arguments is read, not when
      // the direction is created.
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

  companion object {
    fun navigateToWebviewFromCategory(url: String?, data: String?): NavDirections =
        NavigateToWebviewFromCategory(url, data)

    fun navigateToArticleFromCategory(article: ArticleModel): NavDirections =
        NavigateToArticleFromCategory(article)
  }
}
