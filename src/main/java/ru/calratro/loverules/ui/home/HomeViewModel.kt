/*
 * Loads the home screen data from the network and publishes the outcome as a State in a StateFlow
 * that starts at Loading. requestInfo runs the call in viewModelScope, so it is cancelled when the
 * ViewModel is cleared. Callers must invoke requestInfo to leave Loading and may call it again to
 * retry.
 */
package ru.calratro.loverules.ui.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import ru.calratro.loverules.network.NetworkApi
import ru.calratro.loverules.network.RetrofitFactory
import ru.calratro.loverules.network.models.ExploreModel

class HomeViewModel : ViewModel() {

    /**
     * Loading, Success carrying the response's data payload, or Error carrying a user-facing
     * message.
     */
    sealed class State {

        object Loading : State()
        class Success(val exploreResponse: ExploreModel): State()
        class Error(val errorMessage: String): State()
    }

    /**
     * Nothing emits Loading again, so during a retry collectors keep seeing the earlier Error
     * until the new result arrives.
     */
    val screenStateFlow = MutableStateFlow<State>(State.Loading)
    private val networkApi: NetworkApi = RetrofitFactory.authRetrofit.create(NetworkApi::class.java)

    private val _text = MutableLiveData<String>().apply {
        value = "This is home Fragment"
    }
    val text: LiveData<String> = _text

    fun requestInfo() {
        viewModelScope.launch {
            try {
                val response = networkApi.getMainScreenInfo()
                val body = response.body()

                // Success needs both a successful status and a non-null body; anything else yields
                // the message "Failed to load account data".
                if (response.isSuccessful && body != null) {
                    screenStateFlow.emit(
                        State.Success(body.data)
                    )
                } else {
                    screenStateFlow.emit(
                        State.Error("Не удалось загрузить данные аккаунта")
                    )
                }
            } catch (e: Exception) {
                // A thrown exception produces the same Error as a bad response, so the UI cannot
                // tell the two apart.
                screenStateFlow.emit(
                    State.Error("Не удалось загрузить данные аккаунта")
                )
            }
        }
    }
}
