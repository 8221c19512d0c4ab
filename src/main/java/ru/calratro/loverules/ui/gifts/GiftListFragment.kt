/*
 * Shows a two-column grid of gifts supplied by GiftListViewModel and opens a tapped gift's link in
 * a web view. onCreate asks the hosting MainActivity for notification permission and logs the
 * screen-open event with the navigation source. onCreateView builds a Compose view that observes
 * the view model's gifts flow and shows a loading, error or success layout. onResume calls
 * requestGifts each time the screen comes back to the foreground. Both the tile and its arrow
 * button go through openGift, which logs the click and navigates only when the gift has a url.
 */
package ru.calratro.loverules.ui.gifts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import coil.compose.AsyncImage
import coil.request.ImageRequest
import ru.calratro.loverules.MainActivity
import ru.calratro.loverules.R
import ru.calratro.loverules.models.GiftModel
import ru.calratro.loverules.ui.style3
import ru.calratro.loverules.ui.views.ProgressLayout
import ru.calratro.loverules.utils.AmplitudeTracker
import ru.calratro.loverules.utils.showErrorMessage

class GiftListFragment : Fragment() {
    /**
     * ViewModelProvider(this) scopes the view model to this fragment, so one instance and its flow
     * outlive configuration changes of the fragment's view.
     */
    private val viewModel: GiftListViewModel by lazy {
        ViewModelProvider(this)[GiftListViewModel::class.java]
    }

    private val args: GiftListFragmentArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (requireActivity() as MainActivity).askNotificationPermission()
        // Because this is in onCreate, the open event is logged when the fragment instance is
        // created, not on every resume.
        AmplitudeTracker.trackEvent("gift_list_open", mapOf("source" to args.source))
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        return ComposeView(requireContext()).apply {
            setContent {
                // collectAsState recomposes this block each time the flow emits a new state.
                val state by viewModel.giftsFlow.collectAsState()
                when (val t = state) {
                    GiftListViewModel.State.Loading -> ProgressLayout(true)

                    is GiftListViewModel.State.Error -> {
                        // An empty list keeps the header visible under the error message instead
                        // of leaving the screen blank.
                        GiftsList(emptyList())
                        // Keyed on t, so the message is shown once for this error state and is not
                        // shown again on every recomposition.
                        LaunchedEffect(t) { showErrorMessage(t.errorMessage) }
                    }

                    is GiftListViewModel.State.Success -> GiftsList(t.gifts)
                    else -> Unit
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The request runs on every resume, including the first one after onCreate, so the list is
        // refreshed when the user returns to the screen.
        viewModel.requestGifts()
    }

    @Composable
    private fun GiftsList(list: List<GiftModel>) {
        Column(modifier = Modifier
            .fillMaxSize()
            .padding(bottom = 64.dp)) {

            Text(
                text = getString(R.string.gifts),
                modifier = Modifier
                    .wrapContentSize()
                    .padding(start = 16.dp, top = 36.dp),
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )

            // The grid's 8dp horizontal padding plus each item's own 8dp gives 16dp from the
            // screen edge, which lines up with the title's 16dp start padding.
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)
            ) {
                items(list) { gift ->
                    GiftItem(gift)
                }
            }
        }
    }

    @Composable
    fun GiftItem(model: GiftModel) {
        Column(modifier = Modifier
            .padding(horizontal = 8.dp)
            .clickable { openGift(model) }) {
            val context = LocalContext.current

            val request = ImageRequest.Builder(context)
                .data("https://api.gifts.example" + model.coverUrl).crossfade(true)
                .build()

            AsyncImage(
                model = request,
                contentDescription = "",
                modifier = Modifier
                    .height(125.dp)
                    .padding(top = 16.dp, bottom = 8.dp)
                    .clip(RoundedCornerShape(topStart = 5.dp, topEnd = 5.dp)),
                contentScale = ContentScale.Crop
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // weight with fill = false lets this column shrink when the title is long, so the
                // 24dp arrow button still fits at the end of the row.
                Column(modifier = Modifier
                    .wrapContentWidth()
                    .weight(1f, fill = false)) {
                    Text(
                        text = model.title,
                        color = Color.Black,
                        fontSize = 16.sp,
                        overflow = TextOverflow.Ellipsis
                    )

                    // The price is shown through its toString with a space and the ruble letter
                    // appended.
                    Text(
                        text = model.price.toString() + " р",
                        color = style3,
                        fontSize = 14.sp
                    )
                }

                // The arrow button runs the same openGift as the tile click, so both paths log and
                // navigate alike.
                IconButton(
                    onClick = { openGift(model) },
                    content = { Icon(imageVector = Icons.Default.ArrowForward, contentDescription = "") },
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .size(24.dp)
                )
            }
        }
    }

    private fun openGift(gift: GiftModel) {
        // When url is null, nothing happens: no event is logged and no navigation occurs.
        gift.url?.let {
            AmplitudeTracker.trackEvent(
                "gift click", mapOf(
                    "id" to gift.id,
                    "title" to gift.title,
                    "price" to gift.price,
                    "url" to gift.url
                )
            )
            // The non-null url is passed as the first argument of the web view destination, with
            // null for its second argument.
            findNavController().navigate(
                GiftListFragmentDirections.navigateToWebviewFromGifts(
                    it,
                    null
                )
            )
        }
    }
}
