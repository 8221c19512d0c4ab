/*
 * Shows one category of articles as a two-column Compose grid and hides the activity's navigation
 * bar while the screen is started. The articles come in through navigation arguments, and the
 * first article supplies the category title. Tapping the header row goes back. Tapping an article
 * opens its preview URL in an outside app, falling back to the in-app web view destination when no
 * app handles it, or, with no preview URL, navigates to the article screen. The host must be
 * MainActivity, because the lifecycle hooks cast to it.
 */
package ru.calratro.loverules.ui.articles

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.Icon
import androidx.compose.material.Text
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
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import ru.calratro.loverules.MainActivity
import ru.calratro.loverules.R
import ru.calratro.loverules.ui.views.ArticleItem

class ArticleCategoryFragment : Fragment() {

    /**
     * Read lazily from the fragment's arguments; the articles list drives both the title and the
     * grid.
     */
    private val args: ArticleCategoryFragmentArgs by navArgs()

    /**
     * Paired with onStop so the navigation bar is hidden only while this fragment is started; the
     * cast fails with ClassCastException under any other activity.
     */
    override fun onStart() {
        super.onStart()
        (activity as MainActivity).setNavViewVisibility(false)
    }

    override fun onStop() {
        super.onStop()
        (activity as MainActivity).setNavViewVisibility(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        // The ComposeView itself is the fragment's view, so no layout resource is inflated.
        return ComposeView(context).apply {
            setContent {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {

                    // The whole padded row is the click target, not just the arrow, and popping
                    // the back stack returns to the previous destination.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, top = 40.dp, end = 16.dp, bottom = 24.dp)
                            .clickable {
                                findNavController().popBackStack()
                            },
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // Color.Unspecified leaves the drawable's own colors untinted.
                        Icon(
                            modifier = Modifier
                                .padding(end = 4.dp),
                            imageVector = ImageVector.vectorResource(id = R.drawable.ic_arrow_left),
                            contentDescription = "Turn back",
                            tint = Color.Unspecified
                        )

                        Text(
                            text = "Идеи",
                            color = Color.Black,
                            fontWeight = FontWeight.Bold,
                            fontSize = 32.sp
                        )
                    }

                    // An empty list gives an empty title rather than a crash; only the first
                    // article's category is read, so a mixed list shows that one.
                    val category = args.articles.firstOrNull()?.category ?: ""
                    Text(
                        text = category,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                        color = Color.Black,
                        fontWeight = FontWeight.Bold,
                        fontSize = 20.sp
                    )

                    // With two fixed columns, five articles fill three rows and the last row holds
                    // one item.
                    val columns = GridCells.Fixed(2)
                    LazyVerticalGrid(
                        columns = columns,
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 10.dp)
                    ) {
                        // The grid's 10dp side padding plus each item's 6dp padding puts cards
                        // 16dp from the screen edge, in line with the header.
                        items(args.articles) { article ->
                            ArticleItem(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(220.dp)
                                    .padding(6.dp),
                                article = article,
                                clickListener = {
                                    val previewUrl = it.previewUrl
                                    if (!previewUrl.isNullOrEmpty()) {
                                        // Only a non-null, non-empty preview URL takes this
                                        // branch.
                                        openWebPage(previewUrl)
                                    } else {
                                        // Without a preview URL, the tapped article itself is
                                        // passed as the argument to the article screen.
                                        val directions = ArticleCategoryFragmentDirections.navigateToArticleFromCategory(it)
                                        findNavController().navigate(directions)
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }
    }

    private fun openWebPage(url: String) {
        // Uri.parse does not validate, so a malformed string still yields a Uri and any failure
        // shows up only when an activity is looked up.
        val argUrl = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, argUrl)
        try {
            startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            val navDirections = ArticleCategoryFragmentDirections.navigateToWebviewFromCategory(url, null)
            findNavController().navigate(navDirections)
        }
    }
}
