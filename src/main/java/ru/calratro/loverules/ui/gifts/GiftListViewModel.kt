/*
 * Loads gifts from the authenticated API and publishes them through giftsFlow as Loading, Success
 * or Error. requestGifts runs in viewModelScope and maps each GiftInfo to a GiftModel. giftsFlow
 * stays Loading until a request emits.
 */
package ru.calratro.loverules.ui.gifts

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import ru.calratro.loverules.models.GiftModel
import ru.calratro.loverules.network.NetworkApi
import ru.calratro.loverules.network.RetrofitFactory
import ru.calratro.loverules.network.models.GiftInfo

class GiftListViewModel : ViewModel() {

    val giftsFlow: MutableStateFlow<State> = MutableStateFlow(State.Loading)

    private val api = RetrofitFactory.createAuthRetrofit().create(NetworkApi::class.java)

    fun requestGifts() {
        viewModelScope.launch {
            try {
                val response = api.getGifts()

                if (response.isSuccessful) {
                    val responseBody = response.body()
                    val data = responseBody?.data

                    // A successful response with a null body or null data emits nothing, so the
                    // previous state stays.
                    if (data != null) {
                        // A null title becomes "", and a null price becomes 0 before widening to
                        // Long.
                        giftsFlow.emit(
                            State.Success(
                                data.map { gift ->
                                    GiftModel(
                                        id = gift.id,
                                        title = gift.title ?: "",
                                        price = (gift.price ?: 0).toLong(),
                                        coverUrl = getBestCoverUrl(gift),
                                        url = gift.url
                                    )
                                }
                            )
                        )
                    }
                } else {
                    giftsFlow.emit(State.Error("Не удалось загрузить список подарков"))
                }
            } catch (_: Exception) {
                // Any exception maps to the same message as a failed HTTP status.
                giftsFlow.emit(State.Error("Не удалось загрузить список подарков"))
            }
        }
    }

    /**
     * Tries large, then medium, small and thumbnail. For example, a cover with only medium and
     * thumbnail gives the medium url, and no cover gives "".
     */
    private fun getBestCoverUrl(gift: GiftInfo): String {
        val cover = gift.cover
        return cover?.formats?.large?.url
            ?: cover?.formats?.medium?.url
            ?: cover?.formats?.small?.url
            ?: cover?.formats?.thumbnail?.url
            ?: ""
    }

    sealed class State {
        class Success(val gifts: List<GiftModel>) : State()
        class Error(val errorMessage: String) : State()
        object Loading : State()
    }
}
