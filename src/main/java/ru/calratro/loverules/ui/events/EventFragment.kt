/*
 * Shows one form that either creates an event or edits one, depending on whether the navigation
 * argument carries an event. onCreateView gives that argument to an EventViewModel and draws a
 * Compose tree that switches on the view model's screen state flow. Initial and Error show the
 * form, Loading shows a progress layout, and Success pops the back stack. The three text states
 * live on the fragment, and the button passes their texts to the view model's createEvent. onStart
 * hides the host activity's navigation view and onStop shows it again, so the host must be
 * MainActivity.
 */
package ru.calratro.loverules.ui.events

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import java.util.Calendar
import ru.calratro.loverules.MainActivity
import ru.calratro.loverules.R
import ru.calratro.loverules.ui.style1
import ru.calratro.loverules.ui.views.LoveRulesTheme
import ru.calratro.loverules.ui.views.ProgressLayout
import ru.calratro.loverules.utils.formatDayOrMonthToTwoDigits
import ru.calratro.loverules.utils.showErrorMessage

class EventFragment : Fragment() {

    /**
     * The event argument may be null, and that choice drives everything else: it sets the title
     * and button texts, the initial field values, and whether the Articles button appears.
     */
    private val args: EventFragmentArgs by navArgs()

    // The fields are prefilled from the event when editing and start empty when creating. They
    // live here, not in the form, so typed text outlives the Loading state that hides the form.
    private val nameInputText by lazy { mutableStateOf(TextFieldValue(args.event?.name ?: "")) }
    private val commentInputText by lazy { mutableStateOf(TextFieldValue(args.event?.notes ?: "")) }
    /**
     * After the initial value, only the date picker callback writes this state, because the field
     * itself is disabled. A prefilled event date is shown exactly as stored.
     */
    private val dateInputText by lazy { mutableStateOf(TextFieldValue(args.event?.date ?: "")) }

    /**
     * The cast throws a ClassCastException if the fragment is hosted by any other activity.
     */
    override fun onStart() {
        super.onStart()
        (activity as MainActivity).setNavViewVisibility(false)
    }

    /**
     * This mirrors onStart, so the navigation view is visible again on whichever screen the user
     * returns to.
     */
    override fun onStop() {
        super.onStop()
        (activity as MainActivity).setNavViewVisibility(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passing the fragment as the owner scopes the view model to this fragment. It therefore
        // outlives a recreated view, and a state that is already emitted is shown again.
        val viewModel = ViewModelProvider(this)[EventViewModel::class.java]
        // This is set before setContent, so the event being edited is in place before any button
        // press reaches createEvent.
        viewModel.currentEvent = args.event
        return ComposeView(requireContext()).apply {
            setContent {
                LoveRulesTheme {
                    // Each new value from the flow recomposes the when block below.
                    val screenState = viewModel.screenStateFlow.collectAsState()
                    // The Initial form and the Error form share this lambda. It forwards the three
                    // texts unchanged.
                    val onButtonClick = { name: String, comment: String, date: String ->
                        viewModel.createEvent(name, comment, date)
                    }

                    // Any other State subtype falls into the else branch and draws nothing.
                    when (val state = screenState.value) {
                        EventViewModel.State.Initial -> {
                            NewEventScreen(state, onButtonClick)
                        }

                        EventViewModel.State.Loading -> {
                            ProgressLayout(false)
                        }

                        EventViewModel.State.Success -> {
                            // Success draws nothing and leaves the screen by popping it off the
                            // back stack, once, not on every recomposition.
                            LaunchedEffect(state) { findNavController().popBackStack() }
                        }

                        is EventViewModel.State.Error -> {
                            // Redrawing the form on Error keeps the typed text on screen. It also
                            // lets the name field turn red.
                            NewEventScreen(state, onButtonClick)
                            // The LaunchedEffect is keyed on the Error value, so the message is
                            // shown once for that value rather than on each recomposition.
                            LaunchedEffect(state) { showErrorMessage(state.errorMessage) }
                        }

                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * From state, this function reads only whether it is Error, and uses that for the name field's
     * error flag. The event from args chooses the strings and the extra button.
     */
    @Composable
    fun NewEventScreen(
        state: EventViewModel.State,
        onButtonClick: (String, String, String) -> Unit
    ) {
        val event = args.event

        Column(
            modifier = Modifier
                .background(Color.White)
                .padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 80.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The calendar is read at composition time, so the picker always opens on today's
            // date, not on the date already in the field.
            val calendar = Calendar.getInstance()

            Text(
                text = getString(
                    if (event == null) R.string.create_event else R.string.edit_event
                ),
                color = Color.Black,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(modifier = Modifier.height(32.dp))

            // The flag is set only while the state is Error and the name is blank. isBlank also
            // covers the empty case, so a whitespace-only name is flagged too. Typing a non-blank
            // name clears the flag before the form is sent again.
            TextField(
                value = nameInputText.value,
                onValueChange = { nameInputText.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(text = stringResource(R.string.name)) },
                isError = state is EventViewModel.State.Error &&
                        (nameInputText.value.text.isEmpty() || nameInputText.value.text.isBlank()),
                singleLine = true
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Nothing ever flags the comment, so it may stay empty.
            TextField(
                value = commentInputText.value,
                onValueChange = { commentInputText.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(text = stringResource(R.string.comment)) },
                singleLine = true
            )

            Spacer(modifier = Modifier.height(16.dp))

            // readOnly and enabled = false together keep the keyboard away. The clickable modifier
            // then becomes the only way to set the value.
            TextField(
                value = dateInputText.value,
                onValueChange = { dateInputText.value = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // A new dialog is built on each tap. The month from the callback is
                        // zero-based, so the +1 turns March, which arrives as 2, into 3. The text
                        // is written as day.month.year.
                        DatePickerDialog(
                            requireContext(),
                            { _, year, month, dayOfMonth ->
                                dateInputText.value = TextFieldValue(
                                    "${dayOfMonth.formatDayOrMonthToTwoDigits()}." +
                                            "${(month + 1).formatDayOrMonthToTwoDigits()}.$year"
                                )
                            },
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)
                        ).show()
                    },
                readOnly = true,
                // An enabled text field takes the tap itself, and the picker would never open.
                enabled = false,
                label = { Text(text = stringResource(R.string.date)) },
                singleLine = true,
            )

            Spacer(modifier = Modifier.height(32.dp))

            // The button reads the three states at the moment of the click, not the values from
            // the last composition.
            Button(
                onClick = {
                    onButtonClick(
                        nameInputText.value.text,
                        commentInputText.value.text,
                        dateInputText.value.text
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp),
                shape = RoundedCornerShape(CornerSize(16.dp))
            ) {
                Text(
                    text = getString(
                        if (event == null) R.string.create else R.string.edit
                    ),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Medium
                )
            }

            // The Articles button appears only when editing an existing event.
            if (event != null) {
                Spacer(modifier = Modifier.height(20.dp))
                // buttonColors here overrides the outlined style with a white background and black
                // content. The "event_card" string is passed to the articles destination through
                // the generated navigation action.
                OutlinedButton(
                    onClick = {
                        val action = EventFragmentDirections.navigateToArticlesFromEvent(
                            "event_card"
                        )
                        findNavController().navigate(action)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(64.dp),
                    shape = RoundedCornerShape(CornerSize(16.dp)),
                    border = BorderStroke(1.dp, style1),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = Color.White,
                        contentColor = Color.Black
                    ),
                    content = { Text(text = stringResource(R.string.articles)) }
                )
            }
        }
    }
}
