/*
 * Holds the article list screen's "source" string, which defaults to "tab", and moves it into and
 * out of a Bundle or a SavedStateHandle. When the key is missing the default is used, but a key
 * that holds null is rejected.
 */
package ru.calratro.loverules.ui.articles

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ArticleListFragmentArgs(
    val source: String = "tab"
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("source", this.source)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("source", this.source)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ArticleListFragmentArgs {
            bundle.classLoader = ArticleListFragmentArgs::class.java.classLoader
            val __source : String?
            if (bundle.containsKey("source")) {
                // An absent key yields "tab", but putString("source", null) leaves containsKey
                // true and getString null, so that case throws instead of falling back to the
                // default.
                __source = bundle.getString("source")
                if (__source == null) {
                    throw IllegalArgumentException("Argument \"source\" is marked as non-null but was passed a null value.")
                }
            } else {
                // This literal must match the constructor default so that both ways of building
                // the args agree on a missing key.
                __source = "tab"
            }
            return ArticleListFragmentArgs(__source)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ArticleListFragmentArgs {
            val __source : String?
            if (savedStateHandle.contains("source")) {
                __source = savedStateHandle["source"]
                if (__source == null) {
                    throw IllegalArgumentException("Argument \"source\" is marked as non-null but was passed a null value")
                }
            } else {
                // Same fallback as in fromBundle; change the two together with the constructor
                // default.
                __source = "tab"
            }
            return ArticleListFragmentArgs(__source)
        }
    }
}
