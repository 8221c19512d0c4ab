/*
 * Builds the two navigation actions that leave the event list: one opens a single event and the
 * other opens articles. Each action pairs a destination id with a Bundle of arguments built on
 * demand from its fields. The event goes under the "event" key, which EventFragmentArgs reads back
 * on the receiving side.
 */
package ru.calratro.loverules.ui.events

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import ru.calratro.loverules.R
import ru.calratro.loverules.network.models.EventInfo

class EventListFragmentDirections private constructor() {
  private data class NavigateToEvent(
    val event: EventInfo? = null
  ) : NavDirections {
    override val actionId: Int = R.id.navigate_to_event

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // Parcelable is tried before Serializable, the same order as EventFragmentArgs.toBundle,
        // so both sides store the event the same way; a null event is still written under the key.
        if (Parcelable::class.java.isAssignableFrom(EventInfo::class.java)) {
          result.putParcelable("event", this.event as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(EventInfo::class.java)) {
          result.putSerializable("event", this.event as Serializable?)
        }
        return result
      }
  }

  private data class NavigateToArticles(
    val source: String = "tab"
  ) : NavDirections {
    override val actionId: Int = R.id.navigate_to_articles

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("source", this.source)
        return result
      }
  }

  public companion object {
    public fun navigateToEvent(event: EventInfo? = null): NavDirections = NavigateToEvent(event)

    /**
     * Defaults the source to "tab" when no other source is given.
     */
    public fun navigateToArticles(source: String = "tab"): NavDirections =
        NavigateToArticles(source)
  }
}
