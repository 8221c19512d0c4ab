/*
 * Loads the profile into Compose-observable text fields when the view model is created, and sends
 * the edited values back on save. The init block fetches the profile, formats server dates with
 * ddMMYYYY for display, and moves screenStateFlow from Loading to Start, or to Error if an
 * exception is thrown. saveClicked validates the required fields, converts the display dates back
 * to ISO strings, emits Loading, and then emits Success with the parsed start date or Error. The
 * six state fields are shared by the screen, the initial fetch and the update call.
 */
package ru.calratro.loverules.ui.profile

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.Date
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import ru.calratro.loverules.network.NetworkApi
import ru.calratro.loverules.network.RetrofitFactory
import ru.calratro.loverules.network.models.Profile
import ru.calratro.loverules.network.models.ProfileResponse
import ru.calratro.loverules.utils.AmplitudeTracker
import ru.calratro.loverules.utils.ddMMYYYY
import ru.calratro.loverules.utils.isoFormat
import ru.calratro.loverules.utils.isoFormatShort
import ru.calratro.loverules.utils.parseSafe

class EditProfileViewModel(
) : ViewModel() {

    sealed class State {
        object Start : State()
        object Loading : State()
        class Success(val startDate: Date) : State()
        class Error(val errorMessage: String) : State()
    }

    var idState by mutableStateOf(0L)
    var nameState by mutableStateOf("")
    var birthdateState by mutableStateOf("")
    var partnerNameState by mutableStateOf("")
    var partnerBirthdateState by mutableStateOf("")
    var startDateState by mutableStateOf("")
    /**
     * Starts at Loading so the screen shows progress until the init fetch emits Start or Error.
     */
    val screenStateFlow: MutableStateFlow<State> = MutableStateFlow(State.Loading)

    private val networkApi = RetrofitFactory.authRetrofit.create(NetworkApi::class.java)

    init {
        viewModelScope.launch {
            try {
                val response = networkApi.getProfile()
                // A null body, as Retrofit returns for non-2xx responses, leaves every field at
                // its default, and Start is still emitted below.
                response.body()?.let { profileResponse ->
                    idState = profileResponse.profile.id ?: 0L
                    nameState = profileResponse.profile.name ?: ""
                    birthdateState = transformDateFormatFromServerToReadable(profileResponse.profile.birthdate)
                    partnerNameState = profileResponse.profile.partnerName ?: ""
                    partnerBirthdateState = transformDateFormatFromServerToReadable(profileResponse.profile.partnerBirthdate)
                    startDateState = transformDateFormatFromServerToReadable(profileResponse.profile.date)
                }
                screenStateFlow.emit(State.Start)
            } catch (e: Exception) {
                screenStateFlow.emit(State.Error("Не удалось получить профиль, повторите попытку позднее"))
            }
        }
    }

    fun saveClicked() {
        viewModelScope.launch {
            // Names must contain non-whitespace text, the start date only has to be non-empty, and
            // both birthdates are optional.
            if (startDateState.isNotEmpty() && nameState.isNotEmpty() && !nameState.isBlank()
                && partnerNameState.isNotEmpty() && !partnerNameState.isBlank()) {
                // Parsed once and reused for the ISO string sent to the server and for the Success
                // state.
                val startDate = ddMMYYYY().parseSafe(startDateState)
                // Arguments follow the Profile constructor order; empty birthdates become null
                // instead of being parsed, and the last argument is always null.
                val profile = Profile(
                    idState,
                    nameState,
                    if (birthdateState.isEmpty()) null else isoFormat().format(
                        ddMMYYYY().parseSafe(birthdateState)
                    ),
                    partnerNameState,
                    if (partnerBirthdateState.isEmpty()) null else isoFormat().format(
                        ddMMYYYY().parseSafe(partnerBirthdateState)
                    ),
                    isoFormat().format(startDate),
                    null
                )
                // Loading is emitted only after validation passes, so a validation failure goes
                // straight to Error.
                screenStateFlow.emit(State.Loading)
                try {
                    val response = networkApi.updateProfile(ProfileResponse(profile))
                    // Only a successful response is tracked as filled_profile and reported as
                    // Success; an error status and a thrown exception both produce the same
                    // message.
                    if (response.isSuccessful) {
                        AmplitudeTracker.trackEvent("filled_profile")
                        screenStateFlow.emit(State.Success(startDate))
                    } else {
                        screenStateFlow.emit(State.Error("Не удалось обновить профиль, повторите попытку позднее"))
                    }
                } catch (e: Exception) {
                    screenStateFlow.emit(State.Error("Не удалось обновить профиль, повторите попытку позднее"))
                }
            } else {
                screenStateFlow.emit(State.Error("Пожалуйста, заполните обязательные поля"))
            }
        }
    }

    /**
     * Every caller here uses the default isShortFormat of true, so input is parsed with
     * isoFormatShort. A null input, a null formatted result or any thrown exception yields an
     * empty string, and for the start date saveClicked treats that as a missing required field.
     */
    private fun transformDateFormatFromServerToReadable(date: String?, isShortFormat: Boolean = true): String {
        if (date == null) return ""
        val formatFrom = if (isShortFormat) isoFormatShort() else isoFormat()
        return try {
            ddMMYYYY().format(formatFrom.parseSafe(date)) ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
