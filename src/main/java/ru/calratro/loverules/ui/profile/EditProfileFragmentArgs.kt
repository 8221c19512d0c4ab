/*
 * Holds the single boolean navigation argument isAfterAuth for the edit-profile screen and
 * converts it to and from a Bundle or a SavedStateHandle under the same key. Both read paths fall
 * back to true when the key is absent, which matches the constructor default, so a round trip
 * through either container keeps the value.
 */
package ru.calratro.loverules.ui.profile

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class EditProfileFragmentArgs(
    val isAfterAuth: Boolean = true
) : NavArgs {
    fun toBundle(): Bundle {
        val __outBundle = Bundle()
        __outBundle.putBoolean("isAfterAuth", this.isAfterAuth)
        return __outBundle
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val __outSavedStateHandle = SavedStateHandle()
        __outSavedStateHandle.set("isAfterAuth", this.isAfterAuth)
        return __outSavedStateHandle
    }

    companion object {
        @JvmStatic
        fun fromBundle(__bundle: Bundle): EditProfileFragmentArgs {
            // Sets the class loader on the bundle before any value is read from it.
            __bundle.classLoader = EditProfileFragmentArgs::class.java.classLoader
            val __result = EditProfileFragmentArgs(
                if (__bundle.containsKey("isAfterAuth")) __bundle.getBoolean("isAfterAuth") else true
            )
            return __result
        }

        @JvmStatic
        fun fromSavedStateHandle(__savedStateHandle: SavedStateHandle): EditProfileFragmentArgs {
            val __result = EditProfileFragmentArgs(
                if (__savedStateHandle.contains("isAfterAuth")) {
                    // A key that is present but holds null throws instead of falling back to the
                    // default, because the property is a non-null Boolean.
                    __savedStateHandle.get<Boolean>("isAfterAuth") ?:
                            throw IllegalArgumentException("Argument \"isAfterAuth\" of type boolean does not support null values")
                } else true
            )
            return __result
        }
    }
}
