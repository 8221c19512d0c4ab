/*
 * Supplies one article to the detail screen through a state flow that starts at Loading.
 * setArticle emits the given ArticleModel directly when it already has a previewLink. Otherwise it
 * fetches the article by id from the authenticated API and emits a rebuilt model, or Error on
 * failure.
 */
package ru.calratro.loverules.ui.articles

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import ru.calratro.loverules.models.ArticleModel
import ru.calratro.loverules.network.NetworkApi
import ru.calratro.loverules.network.RetrofitFactory

class ArticleViewModel : ViewModel() {
    val articleFlow = MutableStateFlow<State>(State.Loading)

    private val api = RetrofitFactory.createAuthRetrofit()
        .create(NetworkApi::class.java)

    fun setArticle(
        article: ArticleModel
    ) {
        viewModelScope.launch {
            // A non-empty previewLink means the passed model is shown as it is, with no network
            // call.
            if (!article.previewLink.isNullOrEmpty()) {
                articleFlow.emit(State.Success(article))
            } else {
                try {
                    // The rebuilt model always gets an empty coverUrl, and null description,
                    // category and text become empty strings.
                    val response = api.getArticle(article.id.toString())
                    if (response.isSuccessful) {
                        // A null body emits nothing, so the flow keeps its previous state.
                        response.body()?.let { body ->
                            articleFlow.emit(
                                State.Success(
                                    ArticleModel(
                                        id = body.article.id,
                                        title = body.article.title,
                                        description = body.article.description ?: "",
                                        category = body.article.category ?: "",
                                        text = body.article.text ?: "",
                                        coverUrl = "",
                                        previewUrl = body.article.previewUrl,
                                        previewLink = body.article.previewLink,
                                        priority = body.article.priority,
                                    )
                                )
                            )
                        }
                    } else {
                        articleFlow.emit(State.Error("Не удалось загрузить статью"))
                    }
                } catch (e: Exception) {
                    // Any exception from the call, such as a network failure, emits the same
                    // message as a non-successful response.
                    articleFlow.emit(State.Error("Не удалось загрузить статью"))
                }
            }
        }
    }

    sealed class State {
        object Loading : State()
        class Success(val article: ArticleModel) : State()
        class Error(val errorMessage: String) : State()
    }
}
