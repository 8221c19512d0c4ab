/*
 * Builds the navigation action from the event screen to the articles screen, putting the source
 * string in a Bundle under "source" and using "tab" when the caller passes none.
 */
package ru.calratro.loverules.ui.events

import android.os.Bundle
import androidx.navigation.NavDirections
import ru.calratro.loverules.R

class EventFragmentDirections private constructor() {
  private data class NavigateToArticlesFromEvent(
    val source: String = "tab"
  ) : NavDirections {
    override val actionId: Int = R.id.navigate_to_articles_from_event

    /**
     * The Bundle is built again on each read, so it always reflects the current source value.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("source", this.source)
        return result
      }
  }

  public companion object {
    public fun navigateToArticlesFromEvent(source: String = "tab"): NavDirections =
        NavigateToArticlesFromEvent(source)
  }
}
