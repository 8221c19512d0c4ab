/*
 * Shows either a remote page or inline HTML in a full-screen WebView, using the url and data
 * navigation arguments. The fragment returns a ComposeView whose AndroidView creates the WebView
 * once and applies the source again in update.
 */
package ru.calratro.loverules.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import ru.calratro.loverules.MainActivity

class WebViewFragment : Fragment() {

    private val args : WebViewFragmentArgs by navArgs()

    /**
     * Passes false while the fragment is started and true in onStop, so the two calls stay paired;
     * the cast throws if the host activity is not MainActivity.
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
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                AndroidView(factory = { context ->
                    WebView(context).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        webViewClient = WebViewClient()
                        settings.javaScriptEnabled = true
                        // A non-null url takes priority; otherwise data is loaded as UTF-8 HTML
                        // with no base URL, with an empty string used when data is also null.
                        args.url?.let {
                            loadUrl(it)
                        } ?: loadDataWithBaseURL(null, args.data ?: "", "text/html", "UTF-8", null)
                    }
                }, update = {
                    args.url?.let { url ->
                        it.loadUrl(url)
                    } ?: it.loadDataWithBaseURL(null, args.data ?: "", "text/html", "UTF-8", null)
                })
            }
        }
    }

}
