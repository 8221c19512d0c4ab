/*
 * Shows a screen of articles grouped by category, drawn with Compose inside a fragment. The
 * fragment asks its view model for articles on every resume and renders whichever state the view
 * model's flow holds: a progress layout while loading, the grouped list on success, or an error
 * message on failure. Each category row previews its first articles in a horizontal list. Tapping
 * the category header or the trailing placeholder opens the whole category. Tapping an article
 * opens its preview URL in another app, or shows the in-app article screen when there is no URL.
 */
package ru.calratro.loverules.ui.articles

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import ru.calratro.loverules.MainActivity
import ru.calratro.loverules.R
import ru.calratro.loverules.models.ArticleModel
import ru.calratro.loverules.ui.style1
import ru.calratro.loverules.ui.views.ArticleItem
import ru.calratro.loverules.ui.views.ProgressLayout
import ru.calratro.loverules.utils.AmplitudeTracker
import ru.calratro.loverules.utils.showErrorMessage

class ArticleListFragment : Fragment() {

    /**
     * Navigation arguments for this screen; only source is read, to tag the open event.
     */
    private val args: ArticleListFragmentArgs by navArgs()

    /**
     * Created on first access from onResume or the composition; ViewModelProvider(this) scopes the
     * model to this fragment, so the same instance is returned across recreations of its view.
     */
    private val viewModel by lazy {
        ViewModelProvider(this)[ArticleListViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // MainActivity.
        val activity = requireActivity() as MainActivity
        activity.askNotificationPermission()
        // Sent from onCreate, so it fires again whenever the fragment is recreated, for example
        // after a configuration change.
        AmplitudeTracker.trackEvent("openIdeas", mapOf("source" to args.source))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        setContent {
            // collectAsState recomposes on every emission, so the branch below always follows the
            // latest state.
            val state by viewModel.articlesFlow.collectAsState()
            when (state) {
                is ArticleListViewModel.State.Loading -> {
                    ProgressLayout(isBottomBarVisible = true)
                }

                is ArticleListViewModel.State.Success -> {
                    // An explicit cast is needed because state is a delegated property, which
                    // Kotlin cannot smart-cast after the is check.
                    val success = (state as ArticleListViewModel.State.Success)
                    ArticleList(success.articlesByCategory)
                }

                is ArticleListViewModel.State.Error -> {
                    val errorMessage = (state as ArticleListViewModel.State.Error).errorMessage
                    // Keyed on the state, so the message is shown once per distinct Error value
                    // rather than on every recomposition; nothing else is drawn in this branch.
                    LaunchedEffect(state) { showErrorMessage(errorMessage) }
                }

                else -> {}
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume, including each return from an article, category or web view.
        viewModel.requestArticles()
    }

    /**
     * Hands the URL to any app that handles ACTION_VIEW. If no app can, startActivity throws
     * ActivityNotFoundException and the same URL is opened in the in-app web view, with null as
     * the second argument.
     */
    private fun openWebPage(url: String){
        val webpage: Uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, webpage)
        try{
            startActivity(intent)
        } catch (_: ActivityNotFoundException){
            findNavController().navigate(
                ArticleListFragmentDirections.navigateToWebviewFromArticles(url, null)
            )
        }
    }

    @Composable
    private fun ArticleList(articlesByCategories: Map<String, List<ArticleModel>>) {
        // The entries are turned into a list because the items call below takes a list; they keep
        // the map's iteration order.
        val articlesByCategoriesList = remember { articlesByCategories.entries.toList() }
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = 16.dp,
                    end = 16.dp,
                    top = 16.dp,
                    bottom = 64.dp
                ),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A single header row sits above all categories and scrolls with them.
            item {
                ideasHeader()
            }
            // Category names become the item keys. Map keys are distinct, which satisfies
            // Compose's rule that lazy keys be unique.
            items(articlesByCategoriesList, key = { it.key }) { category ->
                val categoryName = category.key
                // At most five articles per category; the rest is reached through the placeholder
                val articles = category.value.take(5)
                // For example, a category with 7 articles shows 5 cards plus the placeholder. A
                // category with exactly 5 shows 5 cards and no placeholder.
                val needPlaceholder = category.value.size > 5

                Column {
                    Row(
                        modifier = Modifier
                            .height(45.dp)
                            .clickable {
                                // The full category list is passed here, not the shortened
                                // preview.
                                findNavController().navigate(
                                    ArticleListFragmentDirections.navigateToArticleCategory(
                                        articles = category.value.toTypedArray()
                                    )
                                )
                            },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = categoryName,
                            color = Color.Black,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Icon(
                            imageVector = ImageVector.vectorResource(R.drawable.ic_arrow_right),
                            tint = Color.Unspecified,
                            contentDescription = "Open article category",
                            modifier = Modifier.padding(start = 12.dp)
                        )
                    }
                    LazyRow(modifier = Modifier.fillMaxWidth()) {
                        // Articles without an id use a key built from their position. Compose
                        // requires keys to be unique within the row, so two articles sharing an id
                        // would clash.
                        itemsIndexed(articles, key = { index, it -> it.id ?: "index $index" }) { _, it ->
                            ArticleItem(
                                modifier = Modifier
                                    .width(170.dp)
                                    .height(220.dp)
                                    .padding(end = 10.dp),
                                article = it
                            ) { article ->
                                if (!article.previewUrl.isNullOrEmpty()) {
                                    // Articles with a non-empty previewUrl open as a web page. All
                                    // other articles navigate to the article screen, with the
                                    // model as the argument.
                                    openWebPage(article.previewUrl)
                                } else {
                                    findNavController().navigate(
                                        ArticleListFragmentDirections.navigateToArticle(article)
                                    )
                                }
                            }
                        }
                        // Declared after the cards, so the placeholder is always the last item in
                        // the row.
                        if (needPlaceholder) {
                            item {
                                PlaceholderItem {
                                    findNavController().navigate(
                                        ArticleListFragmentDirections.navigateToArticleCategory(
                                            articles = category.value.toTypedArray()
                                        )
                                    )
                                }

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Bordered tile that forwards any click to the given callback. Its 160 dp width matches an
     * article card's visible width, since a card's 170 dp includes its 10 dp end padding; its
     * height is the same 220 dp.
     */
    @Composable
    fun PlaceholderItem(onClickListener: () -> Unit) {
        Box(
            modifier = Modifier
                .width(160.dp)
                .height(220.dp)
                .border(width = 2.dp, color = style1, shape = RoundedCornerShape(20.dp))
                .clickable { onClickListener() },
            contentAlignment = Alignment.Center
        ) {
            // Stacks the icon above the label, both centered horizontally inside the centered box.
            Column (verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally){
                Icon(
                    modifier = Modifier.size(40.dp),
                    imageVector = ImageVector.vectorResource(R.drawable.ic_arrow_circle_right),
                    tint = Color.Unspecified,
                    contentDescription = "Open article category"
                )
                Text(
                    text = "Читать все",
                    color = style1,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}
