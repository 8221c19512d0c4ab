/*
 * Loads the article list from the authenticated API and exposes it through a state flow that
 * starts at Loading. requestArticles runs the call in viewModelScope and maps each ArticleInfo to
 * an ArticleModel, taking its cover from getBestCoverUrl. It then orders the models by priority
 * and groups them by category before emitting Success, and emits Error on failure.
 */
package ru.calratro.loverules.ui.articles

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import ru.calratro.loverules.models.ArticleModel
import ru.calratro.loverules.network.NetworkApi
import ru.calratro.loverules.network.RetrofitFactory
import ru.calratro.loverules.network.models.ArticleInfo

class ArticleListViewModel : ViewModel() {
    /**
     * Nothing here resets the flow to Loading, so a repeated request only replaces the previous
     * Success or Error.
     */
    val articlesFlow = MutableStateFlow<State>(State.Loading)

    private val api = RetrofitFactory.createAuthRetrofit()
        .create(NetworkApi::class.java)

    fun requestArticles() {
        viewModelScope.launch {
            try {
                val response = api.getArticles()
                if (response.isSuccessful) {
                    // If the body or its data is null, nothing is emitted and the flow keeps its
                    // previous state.
                    response.body()?.data?.let { articles ->
                        articlesFlow.emit(
                            State.Success(
                                articles.map {
                                    // Null text fields become empty strings. A null priority sorts
                                    // as Long.MAX_VALUE: priorities 2, null, 1 come out as 1, 2,
                                    // null. groupBy keeps that order inside each category, and
                                    // categories follow their first appearance.
                                    ArticleModel(
                                        id = it.id,
                                        title = it.title,
                                        description = it.description ?: "",
                                        category = it.category ?: "",
                                        text = it.text ?: "",
                                        coverUrl = getBestCoverUrl(it),
                                        previewUrl = it.previewUrl,
                                        previewLink = it.previewLink,
                                        priority = it.priority,
                                    )
                                }.sortedBy { it.priority ?: Long.MAX_VALUE }
                                    .groupBy { it.category ?: "" }

                            )
                        )
                    }
                } else {
                    articlesFlow.emit(State.Error("Не удалось загрузить список статей"))
                }
            } catch (e: Exception) {
                articlesFlow.emit(State.Error("Не удалось загрузить список статей"))
            }
        }
    }

    /**
     * Returns the first non-null URL in the order small, medium, thumbnail, large; with only large
     * present it returns large. It returns an empty string when the cover, the formats or all four
     * URLs are null.
     */
    private fun getBestCoverUrl(article: ArticleInfo): String {
        article.cover?.formats?.let { formats ->
            return formats.small?.url
                ?: formats.medium?.url
                ?: formats.thumbnail?.url
                ?: formats.large?.url
                ?: ""
        }
        return ""
    }

    sealed class State {
        object Loading : State()
        class Success(
            val articlesByCategory: Map<String, List<ArticleModel>>
        ) : State()

        class Error(val errorMessage: String) : State()
    }
}
