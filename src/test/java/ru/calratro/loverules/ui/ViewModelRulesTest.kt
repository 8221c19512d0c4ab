/*
 * Runs the list and form view models directly, without screens, against the stub backend. Each
 * test signs in a new user and seeds data through the API where needed. It then triggers a load
 * and waits for the Success or Start state before reading results. The rules checked are the gift
 * flag on events, the grouping and cover choice for ideas, the cover and price for gifts, and the
 * date conversion between the server form and the day-month-year form in the profile editor.
 */
package ru.calratro.loverules.ui

import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.calratro.loverules.api
import ru.calratro.loverules.network.models.CreateEventRequest
import ru.calratro.loverules.network.models.EventInfo
import ru.calratro.loverules.network.models.Profile
import ru.calratro.loverules.network.models.ProfileResponse
import ru.calratro.loverules.signInNewUser
import ru.calratro.loverules.stubs.Backend
import ru.calratro.loverules.ui.articles.ArticleListViewModel
import ru.calratro.loverules.ui.events.EventListViewModel
import ru.calratro.loverules.ui.gifts.GiftListViewModel
import ru.calratro.loverules.ui.profile.EditProfileViewModel
import ru.calratro.loverules.utils.isoFormat
import ru.calratro.loverules.waitFor

/** The rules the list and form screens rest on, run against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ViewModelRulesTest {

    private fun inDays(days: Int) = isoFormat().format(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, days) }.time)

    /**
     * Builds a fresh view model on each call, so each call reloads from the backend. Returns the
     * titles paired with their gift flags, in list order.
     */
    private fun events(): List<Pair<String, Boolean>> {
        val viewModel = EventListViewModel()
        viewModel.requestEvents()
        waitFor { viewModel.eventsFlow.value is EventListViewModel.State.Success }
        return (viewModel.eventsFlow.value as EventListViewModel.State.Success).events.map { it.title to it.giftRequired }
    }

    @Test
    fun onlyTheFirstFutureEventNeedsAGift() {
        signInNewUser()
        runBlocking {
            api().createEvent(CreateEventRequest(EventInfo(null, "Прошлое", "", inDays(-3))))
            // With only a past event, nothing needs a gift.
            assertEquals(listOf("Прошлое" to false), events())
            api().createEvent(CreateEventRequest(EventInfo(null, "Позже", "", inDays(30))))
            api().createEvent(CreateEventRequest(EventInfo(null, "Скоро", "", inDays(2))))
        }
        // The list comes back in date order regardless of creation order. Only the nearest future
        // event, two days out, is flagged; the one thirty days out is not.
        assertEquals(listOf("Прошлое" to false, "Скоро" to true, "Позже" to false), events())
    }

    @Test
    fun ideasAreGroupedByCategoryInPriorityOrderWithTheSmallestGoodCover() {
        signInNewUser()
        val viewModel = ArticleListViewModel()
        viewModel.requestArticles()
        waitFor { viewModel.articlesFlow.value is ArticleListViewModel.State.Success }
        val groups = (viewModel.articlesFlow.value as ArticleListViewModel.State.Success).articlesByCategory
        assertEquals(listOf("Подарки", "Свидания"), groups.keys.toList())
        // Within a category, ideas are sorted by ascending priority, here 1 through 6.
        assertEquals((1L..6L).toList(), groups.getValue("Свидания").map { it.priority })
        // small is preferred; an idea with only a thumbnail falls back to it
        assertEquals("/uploads/small_date1.jpg", groups.getValue("Свидания").first().coverUrl)
        assertEquals("/uploads/thumbnail_gift7.jpg", groups.getValue("Подарки").first().coverUrl)
    }

    @Test
    fun giftsTakeTheLargestCoverAndAWholePrice() {
        signInNewUser()
        val viewModel = GiftListViewModel()
        viewModel.requestGifts()
        waitFor { viewModel.giftsFlow.value is GiftListViewModel.State.Success }
        val gifts = (viewModel.giftsFlow.value as GiftListViewModel.State.Success).gifts.associateBy { it.title }
        assertEquals("/uploads/large_flowers.jpg", gifts.getValue("Букет цветов").coverUrl)
        assertEquals("/uploads/small_spa.jpg", gifts.getValue("Сертификат в спа").coverUrl)
        // The price comes back as a whole Long.
        assertEquals(6000L, gifts.getValue("Сертификат в спа").price)
        assertNull(gifts.getValue("Открытка ручной работы").url)
    }

    @Test
    fun profileDatesAreShownAsDayMonthYearAndSentInTheServerForm() {
        val user = Backend.userOf(signInNewUser())!!
        runBlocking {
            api().updateProfile(ProfileResponse(Profile(null, "Аня", "1995-03-10T00:00:00.000Z", "Борис", null, "2020-02-14T00:00:00.000Z", null)))
        }
        val viewModel = EditProfileViewModel()
        // Start is the state the view model reaches after loading the profile, so the date fields
        // are filled once it is seen.
        waitFor { viewModel.screenStateFlow.value == EditProfileViewModel.State.Start }
        assertEquals("10.03.1995", viewModel.birthdateState)
        // A missing partner birthdate is shown as an empty string.
        assertEquals("", viewModel.partnerBirthdateState)
        assertEquals("14.02.2020", viewModel.startDateState)

        // A cleared date field is sent as absent, so the backend profile ends up with no
        // birthdate.
        viewModel.birthdateState = ""
        viewModel.startDateState = "01.06.2019"
        viewModel.saveClicked()
        waitFor { viewModel.screenStateFlow.value is EditProfileViewModel.State.Success }
        assertNull(user.profile["birthdate"])
        // The day-month-year input is sent as midnight UTC in ISO form with milliseconds.
        assertEquals("2019-06-01T00:00:00.000Z", user.profile["startDate"])
    }
}
