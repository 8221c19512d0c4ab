/*
 * Shows one article passed in as a navigation argument. onCreateView logs an analytics event,
 * hands the article to the view model and builds a Compose tree driven by the view model's state
 * flow: a progress layout while loading, a back arrow above a WebView on success, and an error
 * message on error. The WebView loads the article's preview link when one is set, otherwise the
 * article text with a stylesheet prepended by appendCss. Links with an http(s) scheme go through
 * openWebPage, which tries an external viewer and falls back to an in-app webview destination.
 * onStart and onStop hide and restore the host activity's navigation view.
 */
package ru.calratro.loverules.ui.articles

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import ru.calratro.loverules.MainActivity
import ru.calratro.loverules.R
import ru.calratro.loverules.ui.views.ProgressLayout
import ru.calratro.loverules.utils.AmplitudeTracker
import ru.calratro.loverules.utils.showErrorMessage

class ArticleFragment : Fragment() {
    /**
     * Scoped to this fragment through ViewModelProvider(this) and created lazily on first access,
     * which happens in onCreateView.
     */
    private val viewModel: ArticleViewModel by lazy {
        ViewModelProvider(this).get(ArticleViewModel::class.java)
    }

    private val args: ArticleFragmentArgs by navArgs()

    /**
     * Hides the navigation view while this screen is visible; the cast throws ClassCastException
     * if the host is not a MainActivity.
     */
    override fun onStart() {
        super.onStart()
        (activity as MainActivity).setNavViewVisibility(false)
    }

    /**
     * Restores the navigation view hidden in onStart, so the two calls stay paired.
     */
    override fun onStop() {
        super.onStop()
        (activity as MainActivity).setNavViewVisibility(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Runs each time the view is created, so recreating the view logs the event again.
        AmplitudeTracker.trackEvent(
            "openIdea",
            mapOf(
                "title" to args.article.title,
                "category" to args.article.category
            )
        )
        // The article is handed over before setContent, so the composition only starts collecting
        // articleFlow after setArticle has run.
        viewModel.setArticle(args.article)
        return ComposeView(requireContext()).apply {
            setContent {
                // collectAsState recomposes whenever articleFlow emits, and the when picks the UI
                // for the current state.
                when (val state = viewModel.articleFlow.collectAsState().value) {
                    ArticleViewModel.State.Loading -> ProgressLayout(false)
                    is ArticleViewModel.State.Success -> Column(
                        horizontalAlignment = Alignment.Start,
                        verticalArrangement = Arrangement.Top,
                    ) {
                        Icon(
                            ImageVector.vectorResource(id = R.drawable.ic_arrow_left),
                            "Turn back",
                            Modifier
                                .padding(16.dp)
                                .clickable(onClick = {
                                    findNavController().popBackStack()
                                }),
                            tint = Color.Unspecified
                        )

                        // factory runs once for this AndroidView and update is empty, so later
                        // recompositions do not reload or reconfigure the WebView.
                        AndroidView(
                            modifier = Modifier.background(ru.calratro.loverules.ui.background),
                            factory = { ctx ->
                                WebView(ctx).apply {
                                    layoutParams = ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT
                                    )
                                    // Links with an http(s) scheme are opened outside the article
                                    webViewClient = object : WebViewClient() {
                                        // This String overload is the deprecated form of the
                                        // callback and is kept alongside the WebResourceRequest
                                        // overload below, which newer platform versions call
                                        // instead.
                                        @Suppress("DEPRECATION")
                                        override fun shouldOverrideUrlLoading(
                                            view: WebView?, url: String?
                                        ): Boolean = if (url != null && url.startsWith("http")) {
                                            openWebPage(url)
                                            true
                                        } else false

                                        override fun shouldOverrideUrlLoading(
                                            view: WebView?, request: WebResourceRequest?
                                        ): Boolean {
                                            val uri = request?.url
                                            // The same check is applied to the scheme only, so an
                                            // https request is opened externally while a non-http
                                            // scheme is left to the WebView.
                                            return if (uri != null && uri.scheme?.startsWith("http") == true) {
                                                openWebPage(uri.toString())
                                                true
                                            } else false
                                        }
                                    }
                                    settings.javaScriptEnabled = true
                                    // A non-null previewLink is loaded directly. Otherwise the
                                    // text is wrapped by appendCss, and null text becomes "", so
                                    // the page holds only the style block.
                                    state.article.previewLink?.let { loadUrl(it) }
                                        ?: loadDataWithBaseURL(null, appendCss(state.article.text ?: ""), "text/html", "UTF-8", null)
                                }
                            },
                            update = {})
                    }
                    is ArticleViewModel.State.Error -> LaunchedEffect(state) { showErrorMessage(state.errorMessage) }
                }
            }
        }
    }

    /**
     * Opens the URL with an ACTION_VIEW intent. If no installed app can handle it, startActivity
     * throws ActivityNotFoundException and the URL is shown in the in-app webview destination
     * instead, with null as that destination's second argument.
     */
    fun openWebPage(url: String) {
        val webpage: Uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, webpage)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            findNavController().navigate(
                ArticleFragmentDirections.navigateToWebviewFromArticle(url, null)
            )
        }
    }

    /**
     * Places the style block in front of the HTML, so appendCss("<p>Hi</p>") returns the block
     * followed by "<p>Hi</p>". Each ol resets the li counter, so a three-item list is labelled "1.
     * ", "2. ", "3. ", and the next list starts again at 1.
     */
    fun appendCss(text: String): String {
        val style = """<style>
body {
	font-family: -apple-system, BlinkMacSystemFont, sans-serif;
	padding-left: 20px;
	padding-right: 20px;
	padding-bottom: 24px;
	color: black;
}
ul {
	list-style: none;
	margin: 2;
	padding: 2;
}

ul li::before {
	content: "•";
	width: 4px;
	height: 4px;
	padding-right: 8px;
}

ol {
	list-style: none;
	counter-reset: li;
	margin: 2;
	padding: 2;
}

ol li::before {
	content: counter(li) ". ";
	counter-increment: li;
	width: 4px;
	height: 4px;
	padding-right: 8px;
}
</style>
"""
        return style + text
    }
}
