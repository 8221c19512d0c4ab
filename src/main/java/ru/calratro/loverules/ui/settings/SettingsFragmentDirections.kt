/*
 * Builds the navigation actions that leave the settings screen, each pairing a fixed action ID
 * with a Bundle of its arguments. Callers can use only the companion factories, because the
 * constructor and both action classes are private. The Bundle keys must match the argument names
 * the destination screens read.
 */
package ru.calratro.loverules.ui.settings

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.navigation.NavDirections
import ru.calratro.loverules.R

class SettingsFragmentDirections private constructor() {
  private data class NavigateToEditProfile(
    val isAfterAuth: Boolean = true,
  ) : NavDirections {
    public override val actionId: Int = R.id.navigate_to_edit_profile

    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        // A fresh Bundle is built on every read of arguments.
        result.putBoolean("isAfterAuth", this@NavigateToEditProfile.isAfterAuth)
        return result
      }
  }

  private data class NavigateToWebview(
    public val url: String?,
    public val `data`: String?,
  ) : NavDirections {
    public override val actionId: Int = R.id.navigate_to_webview

    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        result.putString("url", this@NavigateToWebview.url)
        result.putString("data", this@NavigateToWebview.`data`)
        return result
      }
  }

  public companion object {
    public fun navigateToEditProfile(isAfterAuth: Boolean = true): NavDirections = NavigateToEditProfile(isAfterAuth)

    /**
     * Either value may be null; the webview screen uses url when it is present and otherwise falls
     * back to data.
     */
    public fun navigateToWebview(url: String?, `data`: String?): NavDirections = NavigateToWebview(url, data)
  }
}
