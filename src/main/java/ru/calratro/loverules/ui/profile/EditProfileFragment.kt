/*
 * Builds a Compose form that edits the user's and partner's names, the two birthdates and the
 * relationship start date, keeping every field value in EditProfileViewModel. The screen reads the
 * view model's state flow and shows a progress layout while loading and the form in every other
 * handled state. The save button hands off to the view model, and the new state decides what
 * follows: Error marks blank fields and shows a message, while Success stores the start date,
 * refreshes the widget and goes home. Date fields are read-only and open a DatePickerDialog when
 * pressed. A separate helper can dump logcat output to a file in Downloads.
 */
package ru.calratro.loverules.ui.profile

import android.app.DatePickerDialog
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import ru.calratro.loverules.DurationWidget
import ru.calratro.loverules.MainActivity
import ru.calratro.loverules.R
import ru.calratro.loverules.data.SharedPrefManager
import ru.calratro.loverules.ui.views.HintText
import ru.calratro.loverules.ui.views.LoveRulesTheme
import ru.calratro.loverules.ui.views.ProgressLayout
import ru.calratro.loverules.ui.views.SubHeaderText
import ru.calratro.loverules.utils.AmplitudeTracker
import ru.calratro.loverules.utils.formatDayOrMonthToTwoDigits
import ru.calratro.loverules.utils.showErrorMessage

/**
 * Must be hosted by MainActivity, since onStart and onStop cast the activity to it; the
 * isAfterAuth navigation argument decides whether the birthdate fields appear.
 */
class EditProfileFragment : Fragment() {

    /**
     * Created on first access and scoped to this fragment through ViewModelProvider(this), so the
     * field values kept in it outlive configuration changes while the fragment's ViewModel store
     * lives.
     */
    private val viewModel by lazy {
        ViewModelProvider(this)[EditProfileViewModel::class.java]
    }

    /**
     * Lazy because requireContext() throws before the fragment is attached; it is first used
     * inside the Success effect, when the fragment is attached.
     */
    private val sharedPrefManager by lazy { SharedPrefManager(requireContext()) }

    /**
     * Filled from the fragment's arguments by the navArgs delegate; isAfterAuth true leaves out
     * both birthdate fields and their pickers.
     */
    private val args: EditProfileFragmentArgs by navArgs()

    /**
     * Hides the activity's navigation view while this screen is started; onStop shows it again, so
     * the two calls stay paired.
     */
    override fun onStart() {
        super.onStart()
        (activity as MainActivity).setNavViewVisibility(false)
    }

    override fun onStop() {
        super.onStop()
        (activity as MainActivity).setNavViewVisibility(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Logged in onCreate rather than onCreateView, so coming back from the back stack, which
        // rebuilds only the view, does not log it again.
        AmplitudeTracker.trackEvent("view_edit_profile")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                LoveRulesTheme {

                    // collectAsState recomposes this block on each new value from the flow; taking
                    // .value into a local lets the is-checks below smart-cast it.
                    val state = viewModel.screenStateFlow.collectAsState().value

                    when {
                        state is EditProfileViewModel.State.Loading -> {
                            ProgressLayout(false)
                        }


                        (state is EditProfileViewModel.State.Success) -> {
                            // The form stays drawn under Success; the saved start date is stored
                            // in preferences before the widget refresh and the navigation to home,
                            // once per Success, not on every recomposition.
                            InputUI(state)
                            LaunchedEffect(state) {
                                sharedPrefManager.setStartDate(state.startDate)
                                DurationWidget.updateWidget(requireContext())
                                findNavController().navigate(EditProfileFragmentDirections.navigateToHome())
                            }
                        }

                        (state is EditProfileViewModel.State.Start) -> {
                            InputUI(state)
                        }


                        (state is EditProfileViewModel.State.Error) -> {
                            // Keyed on the state, so the message is shown once when this Error
                            // arrives, while the form below keeps the user's input and marks the
                            // blank fields.
                            LaunchedEffect(state) { showErrorMessage(state.errorMessage) }
                            InputUI(state)
                        }
                    }
                }
            }
        }
    }

    @Composable
    private fun InputUI(state: EditProfileViewModel.State) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Данные пользователя
            item {
                HintText(
                    text = stringResource(R.string.edit_profile_sub_header),
                    textAlign = TextAlign.Start,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            item {
                Spacer(modifier = Modifier.height(8.dp))
            }
            item {
                SubHeaderText(stringResource(R.string.edit_profile_your_roll_sub_header))
            }
            item {
                Spacer(modifier = Modifier.height(8.dp))
            }
            item {
                Row(
                    modifier = Modifier.fillMaxWidth(), // Make the row fill the available width
                    horizontalArrangement = Arrangement.SpaceEvenly, // Distribute space evenly
                    verticalAlignment = Alignment.Top
                ) {
                    // Flagged only while the screen is in Error and the name is blank; isBlank is
                    // true for both empty and whitespace-only text.
                    TextField(
                        value = viewModel.nameState,
                        onValueChange = { viewModel.nameState = it },
                        modifier = Modifier.weight(0.5f),
                        label = { Text(stringResource(R.string.edit_profile_name_label)) },
                        isError = ((state is EditProfileViewModel.State.Error) && (viewModel.nameState.isEmpty() || viewModel.nameState.isBlank())),
                        singleLine = true,
                    )
                    // After authentication only names are asked for; without the birthdate field
                    // the name field is the only weighted child in the row, so it takes the full
                    // width.
                    if (!args.isAfterAuth) {
                        Spacer(modifier = Modifier.width(16.dp))
                        // remember keeps one interaction source across recompositions, so the
                        // press state watched below belongs to the birthdate field it is passed
                        // to.
                        val interactionSource = remember { MutableInteractionSource() }
                        val isPressed by interactionSource.collectIsPressedAsState()
                        // Restarts each time the press state flips; only the change to pressed
                        // opens a dialog, so releasing the finger does not open a second one.
                        LaunchedEffect(isPressed) {
                            if (isPressed) {
                                // Get the current date
                                val calendarInstance = Calendar.getInstance()
                                val year = calendarInstance.get(Calendar.YEAR)
                                val month = calendarInstance.get(Calendar.MONTH)
                                // The picker opens on today's date; Calendar.MONTH is zero-based,
                                // the same as the month the dialog takes and returns.
                                val day = calendarInstance.get(Calendar.DAY_OF_MONTH)

                                // Open the Date Picker
                                val datePickerDialog = DatePickerDialog(
                                    requireContext(),
                                    { _, year, monthOfYear, dayOfMonth ->
                                        // Handle the date selection
                                        if (year >= calendarInstance.get(Calendar.YEAR)) {
                                            // Any pick in the current year or later is refused: if
                                            // the current year is Y, a chosen year of Y or more
                                            // shows this toast and leaves birthdateState
                                            // unchanged.
                                            Toast.makeText(
                                                requireContext(),
                                                "Вам должно быть больше года, чтобы использовать это приложение",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        } else {
                                            // Format the selected date to DD.MM.YYYY
                                            val formattedDate =
                                                "${dayOfMonth.formatDayOrMonthToTwoDigits()}." +
                                                        "${(monthOfYear + 1).formatDayOrMonthToTwoDigits()}." +
                                                        "$year"
                                            // Dialog months run 0 to 11, hence the +1 above:
                                            // dayOfMonth 7 with monthOfYear 2 becomes day 7 and
                                            // month 3, joined with dots before the year.
                                            viewModel.birthdateState = formattedDate
                                        }
                                    },
                                    year,
                                    month,
                                    day
                                )
                                datePickerDialog.show()
                            }
                        }
                        // readOnly blocks typing, so this value changes only through the picker
                        // callback; taps reach that picker through the shared interactionSource.
                        TextField(
                            value = viewModel.birthdateState,
                            onValueChange = {
                                viewModel.birthdateState = it
                            },
                            modifier = Modifier.weight(0.5f), // Distribute space equally
                            readOnly = true,
                            label = { Text(stringResource(R.string.edit_profile_birthday_label)) },
                            singleLine = true,
                            interactionSource = interactionSource,
                        )
                    }
                }
            }
            item {
                Spacer(modifier = Modifier.height(32.dp))
            }
            // Данные партнёра
            item {
                SubHeaderText(stringResource(R.string.edit_profile_partners_roll_sub_header))
            }
            item {
                Spacer(modifier = Modifier.height(8.dp))
            }
            item {
                Row(
                    modifier = Modifier.fillMaxWidth(), // Make the row fill the available width
                    horizontalArrangement = Arrangement.SpaceEvenly, // Distribute space evenly
                    verticalAlignment = Alignment.Top
                ) {
                    // Same blank check as the user's name, applied to partnerNameState.
                    TextField(
                        value = viewModel.partnerNameState,
                        onValueChange = { viewModel.partnerNameState = it },
                        modifier = Modifier.weight(0.5f),
                        label = { Text(stringResource(R.string.edit_profile_partners_name_label)) },
                        isError = (state is EditProfileViewModel.State.Error) && (viewModel.partnerNameState.isEmpty() || viewModel.partnerNameState.isBlank()),
                        singleLine = true,
                    )
                    // Mirrors the user's birthdate block with its own interaction source and
                    // writes to partnerBirthdateState instead.
                    if (!args.isAfterAuth) {
                        Spacer(modifier = Modifier.width(16.dp))
                        val interactionSource = remember { MutableInteractionSource() }
                        val isPressed by interactionSource.collectIsPressedAsState()
                        LaunchedEffect(isPressed) {
                            if (isPressed) {
                                // Get the current date
                                val calendarInstance = Calendar.getInstance()
                                val year = calendarInstance.get(Calendar.YEAR)
                                val month = calendarInstance.get(Calendar.MONTH)
                                val day = calendarInstance.get(Calendar.DAY_OF_MONTH)

                                // Open the Date Picker
                                val datePickerDialog = DatePickerDialog(
                                    requireContext(),
                                    { _, year, monthOfYear, dayOfMonth ->
                                        // Handle the date selection
                                        if (year >= calendarInstance.get(Calendar.YEAR)) {
                                            // Same current-year rule as for the user's birthdate;
                                            // only the toast text differs.
                                            Toast.makeText(
                                                requireContext(),
                                                "Вашему партнёру должно быть больше года, чтобы использовать это приложение",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        } else {
                                            // Format the selected date to DD.MM.YYYY
                                            val formattedDate =
                                                "${dayOfMonth.formatDayOrMonthToTwoDigits()}." +
                                                        "${(monthOfYear + 1).formatDayOrMonthToTwoDigits()}." +
                                                        "$year"

                                            // Built the same way as the user's birthdate, day then
                                            // one-based month then year.
                                            viewModel.partnerBirthdateState = formattedDate
                                        }
                                    },
                                    year,
                                    month,
                                    day
                                )
                                datePickerDialog.show()
                            }
                        }

                        TextField(
                            value = viewModel.partnerBirthdateState,
                            onValueChange = {
                                viewModel.partnerBirthdateState = it
                            },
                            modifier = Modifier.weight(0.5f), // Distribute space equally
                            readOnly = true,
                            label = { Text(stringResource(R.string.edit_profile_partners_birthday_label)) },
                            singleLine = true,
                            interactionSource = interactionSource,
                        )
                    }
                }
            }
            item {
                Spacer(modifier = Modifier.height(32.dp))
            }
            // Дата начала
            item {
                SubHeaderText(stringResource(R.string.edit_profile_last_start_day_header))
            }
            item {
                Spacer(modifier = Modifier.height(8.dp))
            }
            // Unlike the birthdates, the start date field is shown after authentication too, and
            // each opening of its picker also sends an analytics event.
            item {
                val interactionSource = remember { MutableInteractionSource() }
                val isPressed by interactionSource.collectIsPressedAsState()
                LaunchedEffect(isPressed) {
                    if (isPressed) {
                        AmplitudeTracker.trackEvent("view_start_date_picker_screen")
                        // Get the current date
                        val calendarInstance = Calendar.getInstance()
                        val year = calendarInstance.get(Calendar.YEAR)
                        val month = calendarInstance.get(Calendar.MONTH)
                        val day = calendarInstance.get(Calendar.DAY_OF_MONTH)

                        // Открываем DatePicker
                        val datePickerDialog = DatePickerDialog(
                            requireContext(),
                            { _, year, monthOfYear, dayOfMonth ->
                                // Обработка выбора даты
                                if (year > calendarInstance.get(Calendar.YEAR) ||
                                    (year == calendarInstance.get(Calendar.YEAR) && monthOfYear > calendarInstance.get(
                                        Calendar.MONTH
                                    )) ||
                                    (year == calendarInstance.get(Calendar.YEAR) &&
                                            monthOfYear == calendarInstance.get(Calendar.MONTH) &&
                                            dayOfMonth > calendarInstance.get(Calendar.DAY_OF_MONTH))
                                ) {
                                    // The condition compares year, then month, then day, so only
                                    // dates after today are refused and today passes: with today
                                    // at month index 4 day 10, a pick in the same year at month
                                    // index 4 day 11 is refused and day 10 is accepted.
                                    Toast.makeText(
                                        requireContext(),
                                        "Дата начала отношений должна быть в прошлом",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                } else {
                                    val formattedDate =
                                        "${dayOfMonth.formatDayOrMonthToTwoDigits()}." +
                                                "${(monthOfYear + 1).formatDayOrMonthToTwoDigits()}." +
                                                "$year"

                                    // Stored in the same dot-joined day, month and year form as
                                    // the birthdates.
                                    viewModel.startDateState = formattedDate
                                }
                            },
                            year,
                            month,
                            day
                        )
                        datePickerDialog.show()
                    }
                }
                // enabled together with readOnly keeps taps reaching interactionSource while
                // typing stays blocked; the error look appears only when the value is empty under
                // Error.
                TextField(
                    value = viewModel.startDateState,
                    onValueChange = {
                        viewModel.startDateState = it
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = true,
                    readOnly = true,
                    label = { Text(stringResource(R.string.edit_profile_start_day_label)) },
                    isError = (state is EditProfileViewModel.State.Error) && (viewModel.startDateState.isEmpty()),
                    singleLine = true,
                    interactionSource = interactionSource,
                )
            }

            item {
                Spacer(modifier = Modifier.height(32.dp))
            }
            item {
                Button(
                    onClick = { viewModel.saveClicked() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(64.dp),
                    shape = RoundedCornerShape(16.dp),
                ) {
                    Text(text = stringResource(R.string.edit_profile_save))
                }
            }
        }
    }


    /**
     * Writes the current logcat buffer to a text file in the public Downloads folder, named
     * app_logs_ plus a timestamp in year-month-day_hour-minute-second order.
     */
    private fun sendLogs() {
        val logDirectory =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val logFileName =
            "app_logs_${SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).format(Date())}.txt"
        val logFile = File(logDirectory.absolutePath, logFileName)

        val logs = StringBuilder()
        try {
            // logcat -d prints the buffered log and exits instead of following it, so the read
            // below reaches an end.
            val process = Runtime.getRuntime().exec("logcat -d")
            val bufferedReader = process.inputStream.bufferedReader()
            // useLines closes the reader when the loop ends; lines come without their line breaks,
            // so a newline is added back after each one.
            bufferedReader.useLines { lines ->
                for (line in lines) {
                    logs.append(line).append('\n')
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // Returning here means no file is created when logcat cannot be started or read.
            return
        }

        try {
            // FileOutputStream creates the file or truncates one of the same name; use closes the
            // stream even if the write throws.
            val outputStream = FileOutputStream(logFile)
            outputStream.use {
                // toByteArray with no argument encodes the text as UTF-8.
                it.write(logs.toString().toByteArray())
            }
            Log.d("MainActivity", "Logs downloaded to ${logFile.absolutePath}")
        } catch (e: IOException) {
            // A failed write is only printed; the method returns Unit, so a caller cannot tell
            // success from failure.
            e.printStackTrace()
        }
    }
}
