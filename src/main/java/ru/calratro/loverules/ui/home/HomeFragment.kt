/*
 * Builds the home screen as a Compose tree inside a fragment, drawing whatever state the
 * HomeViewModel's screenStateFlow currently holds. onResume asks the view model for fresh data.
 * Each new state makes the composition redraw: a progress view while loading, a retry button on
 * error, or the main content on success. The main content shows a greeting, a progress ring toward
 * the next anniversary, the default event card, and a card counting time since the start date.
 * Both cards turn dates into three styled parts with formatTimeToDate, which builds each part with
 * buildAnnotatedDuration.
 */
package ru.calratro.loverules.ui.home

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import java.util.Date
import kotlin.math.abs
import ru.calratro.loverules.R
import ru.calratro.loverules.data.SharedPrefManager
import ru.calratro.loverules.network.models.EventInfo
import ru.calratro.loverules.ui.background
import ru.calratro.loverules.ui.hotPink
import ru.calratro.loverules.ui.style2
import ru.calratro.loverules.ui.pixelsToDp
import ru.calratro.loverules.ui.views.ProgressLayout
import ru.calratro.loverules.utils.countDaysUntilNearestAnniversary
import ru.calratro.loverules.utils.countYearsMonthsDaysUntil
import ru.calratro.loverules.utils.isoFormat
import ru.calratro.loverules.utils.parseSafe
import ru.calratro.loverules.utils.showErrorMessage

class HomeFragment : Fragment() {

    /**
     * The provider is scoped to this fragment, so every access after the first returns the same
     * view model, and the same state flow, for as long as the fragment lives.
     */
    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProvider(this).get(HomeViewModel::class.java)
    }

    /**
     * Lazy, so requireContext runs on first use in composition, when the fragment is attached, not
     * during construction.
     */
    private val prefManager by lazy { SharedPrefManager(requireContext()) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val context = requireContext()
        return ComposeView(context).apply {
            // Reads the display width in raw pixels once, when the view is created; the size is
            // not recomputed on recomposition.
            val displayMetrics = DisplayMetrics()
            val windowManager = requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            val measuredWidth = displayMetrics.widthPixels

            // The progress ring's side is the screen width in dp divided by 1.8 and truncated: a
            // width that converts to 360 gives maxSize 200.
            val maxSize = (measuredWidth.pixelsToDp(requireContext()) / 1.8).toInt()

            setContent {

                // collectAsState subscribes the composition to the flow, so each new state redraws
                // this branch; any state not matched below draws nothing.
                when (val state = homeViewModel.screenStateFlow.collectAsState().value) {
                    HomeViewModel.State.Loading -> ProgressLayout(true)
                    is HomeViewModel.State.Success -> {
                        val startDate = state.exploreResponse.startDate
                        // Null when the response has no startDate; whatever parseSafe returns goes
                        // straight to countDaysUntilNearestAnniversary.
                        val daysTillAnniversary = startDate?.let { countDaysUntilNearestAnniversary(isoFormat().parseSafe(it)) }

                        // Share of a 365-day year already passed, as a percentage: 73 days left
                        // gives (365 - 73) / 365 * 100 = 80.
                        val progress = daysTillAnniversary?.let { (365f - daysTillAnniversary) / 365f * 100f }

                        LazyColumn(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(bottom = 64.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            item {
                                Column(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(12.dp),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start
                                ) {
                                    Text(
                                        text = "Привет вам двоим",
                                        color = Color.White,
                                        fontSize = 24.sp,
                                        fontWeight = FontWeight.Medium
                                    )
                                    Text(
                                        text = "Вы всегда на шаг ближе к совершенствованию",
                                        color = ru.calratro.loverules.ui.background,
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.Medium,
                                        modifier = Modifier.padding(top = 4.dp)
                                    )

                                }
                            }
                            item {
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding( top = 16.dp),
                                    Alignment.Center
                                ) {
                                    // With no start date, the ring falls back to 0 percent and 0
                                    // days, and the plural label is also picked for 0.
                                    CustomProgressbar(
                                        size = maxSize.dp,
                                        progressInPercent = progress ?: 0f,
                                        remainingDays = daysTillAnniversary ?: 0,
                                        remainingDaysPlaceholderText = this@HomeFragment.resources.getQuantityString(
                                            R.plurals.days, daysTillAnniversary ?: 0
                                        )
                                    )
                                }
                            }
                            // A null defaultEvent leaves this list item empty rather than removing
                            // it.
                            item { state.exploreResponse.defaultEvent?.let { ClosestEventCard(it) } }
                            item {
                                // The start date is parsed a second time here instead of reusing
                                // the earlier value; if parsing yields null, neither the
                                // preference write nor the card happens.
                                state.exploreResponse.startDate?.let { isoFormat().parseSafe(it) }?.let { time ->
                                    prefManager.setStartDate(time)
                                    DurationTogetherCard(time)
                                }
                            }
                        }
                    }
                    is HomeViewModel.State.Error -> {
                        ErrorLayout()
                        // Keyed on the state, so the message is shown once per distinct Error
                        // value, not on every recomposition of this branch.
                        LaunchedEffect(state) { showErrorMessage(state.errorMessage) }
                    }
                    else -> {}
                }
            }
        }
    }


    @Composable
    fun ErrorLayout() {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = 64.dp),
            Alignment.Center
        ) {
            // Retries by asking the view model for data again; the screen changes only when the
            // flow emits a new state.
            Button(onClick = { homeViewModel.requestInfo() }) {
                Text(text = "Обновить", color = Color.White)
            }
        }
    }

    @Composable
    fun ClosestEventCard(closestEvent: EventInfo) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(style2),
            Alignment.TopStart
        ) {
            val dateStr = closestEvent.date
            // A missing or unparsed event date drops the countdown row below, but the event name
            // line still shows.
            val dateOfEvent = dateStr?.let { isoFormat().parseSafe(it) }
            Column(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                dateOfEvent?.let { date ->
                    val dateTriple = formatTimeToDate(date)
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = dateTriple.first, color = Color.White,
                            fontSize = 14.sp, fontWeight = FontWeight.Medium
                        )
                        Text(
                            text = dateTriple.second, color = Color.White,
                            fontSize = 14.sp, fontWeight = FontWeight.Medium
                        )
                        Text(
                            text = dateTriple.third, color = Color.White,
                            fontSize = 14.sp, fontWeight = FontWeight.Medium
                        )
                    }
                }

                Text(
                    text = "До события \"${closestEvent.name}\"",
                    modifier = Modifier.padding(top = 6.dp),
                    color = background,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }

    @Composable
    fun DurationTogetherCard(startDate: Date) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(hotPink),
            Alignment.TopStart
        ) {
            Column(
                modifier = Modifier.padding(12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Same three-part layout as the event card; a start date in the past gives elapsed
                // time together.
                val dateTriple = formatTimeToDate(startDate)
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = dateTriple.first, color = Color.White,
                        fontSize = 14.sp, fontWeight = FontWeight.Medium
                    )
                    Text(
                        text = dateTriple.second, color = Color.White,
                        fontSize = 14.sp, fontWeight = FontWeight.Medium
                    )
                    Text(
                        text = dateTriple.third, color = Color.White,
                        fontSize = 14.sp, fontWeight = FontWeight.Medium
                    )
                }

                Text(
                    text = "Мы вместе",
                    modifier = Modifier.padding(top = 6.dp),
                    color = background,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from other screens, so the home data is
        // requested again each time the fragment comes back into view.
        homeViewModel.requestInfo()
    }

    /**
     * Разница между датой и текущим временем: годы, месяцы, дни (если больше года),
     * иначе целое кол-во дней, часов, минут
     * @param date - дата события
     * @result Triple(X y, N m, M d) или Triple(X d, N h, M m)
     */
    private fun formatTimeToDate(date: Date): Triple<AnnotatedString, AnnotatedString, AnnotatedString> {
        val currentTime = Date()
        // abs makes past and future dates give the same breakdown, so the sign of the difference
        // is lost.
        val diffInMilliseconds = abs(date.time - currentTime.time)
        val minutesInHour = 60
        val hoursInDay = 24
        // Each step truncates by integer division. For a difference of 90,061,000 ms: totalMins is
        // 1501, totalHours 25, days 1.
        val totalMins = diffInMilliseconds / (1000 * 60)
        val totalHours = totalMins / minutesInHour
        val days = totalHours / hoursInDay
        // Only differences strictly over 365 whole days switch to years, months and days; exactly
        // 365 days still shows days, hours and minutes.
        return if (days > 365) {
            // The year, month and day counts come from countYearsMonthsDaysUntil rather than from
            // the millisecond arithmetic above.
            val (years, months, day) = countYearsMonthsDaysUntil(date)
            val yearString =
                resources.getQuantityString(R.plurals.years, years)
            val yearAnnotatedString = buildAnnotatedDuration(years, yearString)
            val monthString = resources.getQuantityString(R.plurals.months, months)
            val monthAnnotatedString = buildAnnotatedDuration(months, monthString)
            val daysString = resources.getQuantityString(R.plurals.days, day)
            val dayAnnotatedString = buildAnnotatedDuration(day, daysString)
            Triple(yearAnnotatedString, monthAnnotatedString, dayAnnotatedString)
        } else {
            // Minutes left after removing whole days, always 0 to 1439. In the example 1501 - 1440
            // gives 61, so hours is 1.
            val mins = totalMins - (days * minutesInHour * hoursInDay)
            val hours = mins / minutesInHour
            // The Long counts are narrowed to Int for plural lookup. days is at most 365 in this
            // branch, so it fits.
            val daysString = resources.getQuantityString(R.plurals.days, days.toInt())
            val dayAnnotatedString = buildAnnotatedDuration(days.toInt(), daysString)
            val hoursString = resources.getQuantityString(R.plurals.hours, hours.toInt())
            val hourAnnotatedString = buildAnnotatedDuration(hours.toInt(), hoursString)
            // Minutes left after whole hours, 0 to 59; the example ends at 1 day, 1 hour, 1
            // minute.
            val minutes = (mins - (hours * minutesInHour)).toInt()
            val minutesString = resources.getQuantityString(R.plurals.minutes, minutes)
            val minuteAnnotatedString = buildAnnotatedDuration(minutes, minutesString)

            Triple(dayAnnotatedString, hourAnnotatedString, minuteAnnotatedString)
        }
    }

    /**
     * Собираем строку в AnnotatedString - чтобы задать разный шрифт для числа и единицы времени
     * @param numberOfTime - число единиц времени
     * @param plurals - плюрализация единицы времени
     * @result AnnotatedString
     */
    private fun buildAnnotatedDuration(numberOfTime: Int, plurals: String): AnnotatedString {
        // Only the number gets the 24sp extra-bold span. The space and the plural word take
        // whatever style the Text that shows the string gives them, here 14sp medium.
        return buildAnnotatedString {
            withStyle(style = SpanStyle(fontSize = 24.sp, fontWeight = FontWeight.ExtraBold)) {
                append("$numberOfTime")
            }

            append(" ")

            // The plural word is appended as given, so its grammatical form must already match
            // numberOfTime. Callers get it from getQuantityString with the same count.
            append(plurals)
        }
    }

}
