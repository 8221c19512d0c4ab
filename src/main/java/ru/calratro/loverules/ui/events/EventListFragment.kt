/*
 * Shows the user's events as a Compose list, driven by EventListViewModel.eventsFlow. The screen
 * shows a spinner while loading, the list on success, and an empty list plus an error message on
 * failure. Every onResume asks the view model to reload. Tapping an event opens the event screen
 * with an EventInfo built from it. The bottom button opens the same destination with no argument,
 * and a gift prompt on events that need one leads to the ideas screen. On creation the fragment
 * asks MainActivity for the notification permission.
 */
package ru.calratro.loverules.ui.events

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import ru.calratro.loverules.MainActivity
import ru.calratro.loverules.R
import ru.calratro.loverules.models.EventModel
import ru.calratro.loverules.network.models.EventInfo
import ru.calratro.loverules.ui.hotPink
import ru.calratro.loverules.ui.style3
import ru.calratro.loverules.ui.views.BOTTOM_BAR_HEIGHT_INT
import ru.calratro.loverules.ui.views.LoveRulesTheme
import ru.calratro.loverules.ui.views.ProgressLayout
import ru.calratro.loverules.utils.ddMMMYYYY
import ru.calratro.loverules.utils.ddMMYYYY
import ru.calratro.loverules.utils.showErrorMessage

class EventListFragment : Fragment() {

    /**
     * ViewModelProvider(this) scopes the view model to this fragment, so its state outlives
     * configuration changes but not the fragment itself.
     */
    private val viewModel: EventListViewModel by lazy {
        ViewModelProvider(this)[EventListViewModel::class.java]
    }

    /**
     * The cast requires MainActivity as the host; under any other activity it throws
     * ClassCastException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (requireActivity() as MainActivity).askNotificationPermission()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        setContent {
            LoveRulesTheme {
                // collectAsState recomposes on every new state, and the when covers Loading,
                // Success and Error.
                when (val state = viewModel.eventsFlow.collectAsState().value) {
                    EventListViewModel.State.Loading -> ProgressLayout(true)

                    is EventListViewModel.State.Success -> EventList(state.events)

                    is EventListViewModel.State.Error -> {
                        // An empty list still shows the header and the create button.
                        // LaunchedEffect keyed on the state shows the message once when that error
                        // arrives, not on every recomposition.
                        EventList(emptyList())
                        LaunchedEffect(state) { showErrorMessage(state.errorMessage) }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so a created or edited event shows on return.
        viewModel.requestEvents()
    }

    @Composable
    private fun EventList(events: List<EventModel>) {
        // The header, one row per event and the create button share a single lazy column, so the
        // button scrolls in after the last event. The column has 16 dp between rows and around the
        // content, plus BOTTOM_BAR_HEIGHT_INT dp of padding below.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = BOTTOM_BAR_HEIGHT_INT.dp),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            item {
                Text(
                    text = stringResource(R.string.events),
                    modifier = Modifier.padding(top = 20.dp),
                    color = Color.Black,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            // No key is given, so rows are identified by their position in the list.
            items(events) { event -> EventItem(event) }
            item {
                // navigateToEvent is called here without an argument, unlike a row's tap, which
                // passes the tapped event.
                Button(
                    onClick = { findNavController().navigate(EventListFragmentDirections.navigateToEvent()) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(64.dp),
                    shape = RoundedCornerShape(16.dp)
                ) {
                    Text(text = stringResource(R.string.create_event), fontSize = 20.sp)
                }
            }
        }
    }

    @Composable
    private fun EventItem(event: EventModel) {
        // background and clickable come before padding, so the white rounded card and its touch
        // area include the 16 dp inset.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(16.dp))
                .clickable {
                    // The event screen edits the date in the dd.MM.yyyy form.
                    findNavController().navigate(
                        EventListFragmentDirections.navigateToEvent(
                            EventInfo(event.id, event.title, event.notes, ddMMYYYY().format(event.date))
                        )
                    )
                }
                .padding(16.dp)
        ) {
            Text(text = event.title, color = Color.Black, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            // The row shows the date through ddMMMYYYY, while a tap passes it on through ddMMYYYY.
            Text(text = ddMMMYYYY().format(event.date), color = style3, fontSize = 14.sp)
            // The notes line is left out entirely when notes is empty.
            if (event.notes.isNotEmpty()) {
                Text(text = event.notes, color = Color.Black, fontSize = 14.sp)
            }
            // The prompt has its own clickable inside the card's, so a tap on it opens the ideas
            // screen instead of the event.
            if (event.giftRequired) {
                Text(
                    text = "Пора выбрать подарок: смотреть идеи",
                    modifier = Modifier
                        .padding(top = 8.dp)
                        .clickable {
                            // The string "event_list" is passed as given as the articles
                            // destination's argument.
                            findNavController().navigate(
                                EventListFragmentDirections.navigateToArticles("event_list")
                            )
                        },
                    color = hotPink,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}
