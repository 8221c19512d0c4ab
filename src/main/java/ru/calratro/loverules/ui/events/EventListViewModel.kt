/*
 * Loads events from the network and exposes them to the UI as a Loading, Success or Error state in
 * a StateFlow. requestEvents runs the call in viewModelScope, maps each EventInfo to an EventModel
 * and flags the first event whose date lies after the current time. An unsuccessful response and
 * any thrown exception both emit the same Error message.
 */
package ru.calratro.loverules.ui.events

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.Date
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import ru.calratro.loverules.models.EventModel
import ru.calratro.loverules.network.NetworkApi
import ru.calratro.loverules.network.RetrofitFactory
import ru.calratro.loverules.utils.isoFormat
import ru.calratro.loverules.utils.parseSafe

class EventListViewModel : ViewModel() {
  private val api: NetworkApi = RetrofitFactory.createAuthRetrofit().create(NetworkApi::class.java)

  val eventsFlow = MutableStateFlow<State>(State.Loading)

  /**
   * Request events from api
   */
  fun requestEvents() {
    viewModelScope.launch {
      try {
        val response = api.getEvents()
        if (response.isSuccessful) {
          val eventInfos = response.body()?.data
          val now = Date()

          // Once set, no later event is flagged, so the flag goes to the first future event in
          // list order and not to the earliest date; for example, with dates yesterday, tomorrow
          // and next week, only tomorrow's event is flagged.
          var futurePassed = false

          val events = eventInfos?.map {
            // A null date is passed to parseSafe as an empty string, and null names and notes
            // become empty strings.
            val date = isoFormat().parseSafe(it.date ?: "")
            val dateInFuture = date.time > now.time
            if (dateInFuture && !futurePassed) {
              futurePassed = true
              EventModel(it.id, it.name ?: "", it.notes ?: "", date, true)
            } else {
              EventModel(it.id, it.name ?: "", it.notes ?: "", date)
            }
          }

          // A null body or null data emits nothing, so the flow keeps its previous state, which is
          // Loading on the first call.
          if (events != null) {
            eventsFlow.emit(State.Success(events))
          }
        } else {
          eventsFlow.emit(State.Error("Не удалось загрузить список событий"))
        }
      } catch (ex: Exception) {
        eventsFlow.emit(State.Error("Не удалось загрузить список событий"))
      }
    }
  }

  sealed class State {

    object Loading : State()

    class Success(val events: List<EventModel>) : State()

    class Error(val errorMessage: String) : State()
  }
}
