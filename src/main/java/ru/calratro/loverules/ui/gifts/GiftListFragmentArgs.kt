/*
 * Carries the gift list screen's single argument, source, and converts it to and from a Bundle or
 * a SavedStateHandle under the key "source". When the key is absent on reading, source falls back
 * to "bottom menu", the same as the constructor default. A key that is present but holds null is
 * rejected with IllegalArgumentException.
 */
package ru.calratro.loverules.ui.gifts

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class GiftListFragmentArgs(
    val source: String = "bottom menu"
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("source", this.source)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle = SavedStateHandle().apply {
        this["source"] = source
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): GiftListFragmentArgs {
            // Set before any read so the bundle unpacks its values with this class's loader.
            bundle.classLoader = GiftListFragmentArgs::class.java.classLoader
            val __source : String?
            if (bundle.containsKey("source")) {
                __source = bundle.getString("source")
                // containsKey is true even when null was stored, so null needs its own check.
                if (__source == null) {
                    throw IllegalArgumentException("Argument \"source\" is marked as non-null but was passed a null value.")
                }
            } else {
                __source = "bottom menu"
            }
            return GiftListFragmentArgs(__source)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): GiftListFragmentArgs {
            val __source : String?
            if (savedStateHandle.contains("source")) {
                __source = savedStateHandle["source"]
                if (__source == null) {
                    throw IllegalArgumentException("Argument \"source\" is marked as non-null but was passed a null value")
                }
            } else {
                __source = "bottom menu"
            }
            return GiftListFragmentArgs(__source)
        }
    }
}
