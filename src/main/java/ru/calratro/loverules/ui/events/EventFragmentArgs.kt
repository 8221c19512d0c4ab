/*
 * Carries the optional event argument for the event screen between a Bundle or SavedStateHandle
 * and a typed data class. toBundle and toSavedStateHandle write the event under the key "event",
 * and fromBundle and fromSavedStateHandle read it back from that same key, so the key must match
 * across all four. Each path checks at runtime whether EventInfo is Parcelable or Serializable to
 * decide how the value is stored or whether it can be read.
 */
package ru.calratro.loverules.ui.events

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable
import ru.calratro.loverules.network.models.EventInfo

data class EventFragmentArgs(
  val event: EventInfo? = null
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is checked first, so a type implementing both interfaces is stored as Parcelable;
    // if EventInfo were neither, nothing is written and the returned Bundle has no "event" key.
    if (Parcelable::class.java.isAssignableFrom(EventInfo::class.java)) {
      result.putParcelable("event", this.event as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(EventInfo::class.java)) {
      result.putSerializable("event", this.event as Serializable?)
    }
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(EventInfo::class.java)) {
      result.set("event", this.event as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(EventInfo::class.java)) {
      result.set("event", this.event as Serializable?)
    }
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): EventFragmentArgs {
      // Sets the bundle's class loader to this class's loader so that the bundle can find the
      // EventInfo class when it unparcels the value.
      bundle.classLoader = EventFragmentArgs::class.java.classLoader
      val __event : EventInfo?
      if (bundle.containsKey("event")) {
        if (Parcelable::class.java.isAssignableFrom(EventInfo::class.java) ||
            Serializable::class.java.isAssignableFrom(EventInfo::class.java)) {
          __event = bundle.get("event") as EventInfo?
        } else {
          throw UnsupportedOperationException(EventInfo::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __event = null
      }
      return EventFragmentArgs(__event)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): EventFragmentArgs {
      val __event : EventInfo?
      if (savedStateHandle.contains("event")) {
        if (Parcelable::class.java.isAssignableFrom(EventInfo::class.java) ||
            Serializable::class.java.isAssignableFrom(EventInfo::class.java)) {
          __event = savedStateHandle.get<EventInfo?>("event")
        } else {
          throw UnsupportedOperationException(EventInfo::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __event = null
      }
      return EventFragmentArgs(__event)
    }
  }
}
