/*
 * Carries the required articles argument of the article category screen as a typed object.
 * toBundle and toSavedStateHandle store it under the "articles" key as a Parcelable array. The
 * companion readers cast each element back to ArticleModel. A missing key or a null value makes
 * reading throw IllegalArgumentException, so the argument is never null once constructed.
 */
package ru.calratro.loverules.ui.articles

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic
import ru.calratro.loverules.models.ArticleModel

data class ArticleCategoryFragmentArgs(
  val articles: Array<ArticleModel>
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    // The typed array is handed over as an array of Parcelable, which works only while
    // ArticleModel instances are Parcelable.
    result.putParcelableArray("articles", this.articles as Array<out Parcelable>)
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("articles", this.articles as Array<out Parcelable>?)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ArticleCategoryFragmentArgs {
      // Setting the class loader lets the Bundle recreate ArticleModel instances when it unparcels
      // the array.
      bundle.classLoader = ArticleCategoryFragmentArgs::class.java.classLoader
      val __articles : Array<ArticleModel>?
      if (bundle.containsKey("articles")) {
        // Each element is cast individually, so an element of another Parcelable type throws
        // ClassCastException instead of being skipped.
        __articles = bundle.getParcelableArray("articles")?.map { it as ArticleModel }?.toTypedArray()
        if (__articles == null) {
          throw IllegalArgumentException("Argument \"articles\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"articles\" is missing and does not have an android:defaultValue")
      }
      return ArticleCategoryFragmentArgs(__articles)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ArticleCategoryFragmentArgs {
      val __articles : Array<ArticleModel>?
      if (savedStateHandle.contains("articles")) {
        // The handle holds the Parcelable array form written by toSavedStateHandle, so it is read
        // as that and converted element by element.
        val __parcelableArray : Array<Parcelable>? = savedStateHandle["articles"]
        __articles = __parcelableArray?.map { it as ArticleModel }?.toTypedArray()
        if (__articles == null) {
          throw IllegalArgumentException("Argument \"articles\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"articles\" is missing and does not have an android:defaultValue")
      }
      return ArticleCategoryFragmentArgs(__articles)
    }
  }
}
