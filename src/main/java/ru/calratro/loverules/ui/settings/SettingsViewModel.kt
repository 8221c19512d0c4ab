/*
 * Holds the settings screen state and runs profile deletion through the authenticated API.
 * deleteProfile launches a coroutine in viewModelScope and publishes the outcome through
 * screenStateFlow, which the screen observes.
 */
package ru.calratro.loverules.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import ru.calratro.loverules.network.NetworkApi
import ru.calratro.loverules.network.RetrofitFactory

class SettingsViewModel : ViewModel() {
    sealed class State {
        object Initial : State()
        object ProfileDeleted : State()
        class Error(val errorMessage : String) : State()
        object LogoutCompleted: State()
        object Loading: State()
    }

    val screenStateFlow = MutableStateFlow<State>(State.Initial)

    /**
     * Created once per view model from the shared authenticated Retrofit instance.
     */
    private val networkApi = RetrofitFactory.authRetrofit.create(NetworkApi::class.java)

    fun deleteProfile() {
        viewModelScope.launch {
            try {
                val profileDeletedResponse = networkApi.deleteProfile()
                // A non-2xx HTTP response and a thrown exception both end in the same Error
                // message.
                if (profileDeletedResponse.isSuccessful)
                    screenStateFlow.emit(State.ProfileDeleted)
                else
                    screenStateFlow.emit(State.Error("Не удалось удалить профиль. Попробуйте позже."))
            }
            catch (e : Exception) {
                screenStateFlow.emit(State.Error("Не удалось удалить профиль. Попробуйте позже."))
            }
        }
    }
}
