/*
 * Drives an event create-or-edit screen. createEvent checks the name, reformats the date, then
 * calls either the edit or the create endpoint of NetworkApi, depending on whether currentEvent is
 * set. The caller must set currentEvent before calling createEvent to edit rather than create.
 * Results go out through screenStateFlow as State values: Loading, then Success or Error. Any
 * exception from the call becomes an Error.
 */
package ru.calratro.loverules.ui.events

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import ru.calratro.loverules.network.NetworkApi
import ru.calratro.loverules.network.RetrofitFactory
import ru.calratro.loverules.network.models.CreateEventRequest
import ru.calratro.loverules.network.models.EventInfo
import ru.calratro.loverules.utils.AmplitudeTracker
import ru.calratro.loverules.utils.ddMMYYYY
import ru.calratro.loverules.utils.isoFormat
import ru.calratro.loverules.utils.parseSafe

class EventViewModel : ViewModel() {
    /**
     * Starts at Initial. When the name check fails, only Error is emitted, with no Loading before
     * it.
     */
    val screenStateFlow = MutableStateFlow<State>(State.Initial)

    private val networkApi = RetrofitFactory.authRetrofit.create(NetworkApi::class.java)
    /**
     * When non-null, createEvent edits this event by its id instead of creating a new one.
     */
    var currentEvent: EventInfo? = null

    fun createEvent(name: String, comment: String, date: String) {
        viewModelScope.launch {
            // A name of only whitespace, such as "  ", fails here, so no request is sent.
            if (name.isNotEmpty() && !name.isBlank()) {
                screenStateFlow.emit(State.Loading)
            } else {
                screenStateFlow.emit(State.Error("Заполните название события"))
                return@launch
            }
            // Converts the ddMMYYYY input into ISO form before branching, so both edit and create
            // send the same date format.
            val formattedDate = isoFormat().format(ddMMYYYY().parseSafe(date))

            if (currentEvent != null) {
                try {
                    // The id goes as a string path argument, while the body's EventInfo carries a
                    // null id.
                    val response = networkApi.editEvent(
                        currentEvent!!.id.toString(),
                        CreateEventRequest(
                            EventInfo(
                                null,
                                name,
                                comment,
                                formattedDate
                            )
                        )
                    )
                    if (response.isSuccessful) {
                        screenStateFlow.emit(State.Success)
                    } else {
                        //todo: if reason "already exist" set error field with error description
                        screenStateFlow.emit(State.Error("Не удалось обновить событие, повторите попытку позже"))
                    }
                } catch (e: Exception) {
                        screenStateFlow.emit(State.Error("Не удалось обновить событие, повторите попытку позже"))
                }
                // Returning here keeps an edit from falling through to the create request below.
                return@launch
            }

            val requestBody = CreateEventRequest(
                EventInfo(
                    null,
                    name,
                    comment,
                    formattedDate
                )
            )
            try {
                val response = networkApi.createEvent(requestBody)
                if (response.isSuccessful) {
                    // Analytics fire only after a successful create, never after an edit or a
                    // failure.
                    AmplitudeTracker.trackEvent(
                        "eventCreate",
                        mapOf("name" to name)
                    )
                    screenStateFlow.emit(State.Success)
                } else {
                    //todo: if reason "already exist" set error field with error description
                    screenStateFlow.emit(State.Error("Не удалось создать событие, повторите попытку позже"))
                }
            } catch (e: Exception) {
                    //todo: if reason "already exist" set error field with error description
                    screenStateFlow.emit(State.Error("Не удалось создать событие, повторите попытку позже"))
            }
        }
    }

    sealed class State {
        object Initial : State()
        object Loading : State()
        /**
         * Holds the text the screen shows to the user.
         */
        class Error(val errorMessage: String) : State()
        object Success : State()
    }
}
