/*
 * Converts one required ArticleModel argument to and from a Bundle or a SavedStateHandle, always
 * under the key "article". The writers choose the Parcelable or Serializable path by checking at
 * runtime which interface ArticleModel implements. The readers repeat the same check and throw
 * IllegalArgumentException when the key is absent or holds null. Values written by toBundle are
 * read back by fromBundle, and values written by toSavedStateHandle by fromSavedStateHandle.
 */
package ru.calratro.loverules.ui.articles

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable
import ru.calratro.loverules.models.ArticleModel

data class ArticleFragmentArgs(
    val article: ArticleModel
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is tested first, so a type that implements both interfaces is stored as
        // Parcelable. A type that implements neither throws before anything is written.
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

    /**
     * Uses the same interface check as toBundle, but here it only decides which cast is applied
     * before the value goes into a fresh handle.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(ArticleModel::class.java)) {
            result.set("article", this.article as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ArticleModel::class.java)) {
            result.set("article", this.article as Serializable)
        } else {
            throw UnsupportedOperationException(ArticleModel::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ArticleFragmentArgs {
            // Points the bundle at this class's loader so a stored ArticleModel can be
            // unmarshalled into the app's own class.
            bundle.classLoader = ArticleFragmentArgs::class.java.classLoader
            val __article : ArticleModel?
            if (bundle.containsKey("article")) {
                if (Parcelable::class.java.isAssignableFrom(ArticleModel::class.java) ||
                        Serializable::class.java.isAssignableFrom(ArticleModel::class.java)) {
                    // The value is read untyped and then cast, so a value of some other type under
                    // "article" makes this cast throw.
                    __article = bundle.get("article") as ArticleModel?
                } else {
                    throw UnsupportedOperationException(ArticleModel::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but maps to null is rejected just like a missing key,
                // because the article property is non-null.
                if (__article == null) {
                    throw IllegalArgumentException("Argument \"article\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"article\" is missing and does not have an android:defaultValue")
            }
            return ArticleFragmentArgs(__article)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ArticleFragmentArgs {
            val __article : ArticleModel?
            if (savedStateHandle.contains("article")) {
                if (Parcelable::class.java.isAssignableFrom(ArticleModel::class.java) ||
                        Serializable::class.java.isAssignableFrom(ArticleModel::class.java)) {
                    // The typed get takes ArticleModel? from the declared type, and nothing checks
                    // the value's type at this point.
                    __article = savedStateHandle["article"]
                } else {
                    throw UnsupportedOperationException(ArticleModel::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__article == null) {
                    throw IllegalArgumentException("Argument \"article\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"article\" is missing and does not have an android:defaultValue")
            }
            return ArticleFragmentArgs(__article)
        }
    }
}
