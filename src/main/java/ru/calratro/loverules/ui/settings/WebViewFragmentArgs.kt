/*
 * Holds the two nullable string arguments of a web view screen, url and data, and converts them to
 * and from a Bundle or a SavedStateHandle under the keys "url" and "data". The to* methods always
 * write both keys, even for null values, so their output can be read back by the matching from*
 * method. Both readers require each key to be present but accept a null stored under it.
 */
package ru.calratro.loverules.ui.settings

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class WebViewFragmentArgs(
  val url: String?,
  val data: String?
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // putString also stores null, so the key still exists and fromBundle will accept it.
    result.putString("url", this.url)
    result.putString("data", this.data)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("url", this.url)
    result.set("data", this.data)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): WebViewFragmentArgs {
      bundle.classLoader = WebViewFragmentArgs::class.java.classLoader
      val __url : String?
      if (bundle.containsKey("url")) {
        __url = bundle.getString("url")
      } else {
        throw IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue")
      }
      val __data : String?
      if (bundle.containsKey("data")) {
        __data = bundle.getString("data")
      } else {
        throw IllegalArgumentException("Required argument \"data\" is missing and does not have an android:defaultValue")
      }
      return WebViewFragmentArgs(__url, __data)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): WebViewFragmentArgs {
      val __url : String?
      if (savedStateHandle.contains("url")) {
        __url = savedStateHandle["url"]
      } else {
        throw IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue")
      }
      val __data : String?
      if (savedStateHandle.contains("data")) {
        __data = savedStateHandle["data"]
      } else {
        throw IllegalArgumentException("Required argument \"data\" is missing and does not have an android:defaultValue")
      }
      return WebViewFragmentArgs(__url, __data)
    }
  }
}
