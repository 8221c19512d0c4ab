/*
 * Exposes the one navigation action from the edit-profile screen, to home, with no arguments.
 */
package ru.calratro.loverules.ui.profile

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import ru.calratro.loverules.R

class EditProfileFragmentDirections private constructor() {
  companion object {
    fun navigateToHome(): NavDirections = ActionOnlyNavDirections(R.id.navigate_to_home)
  }
}
