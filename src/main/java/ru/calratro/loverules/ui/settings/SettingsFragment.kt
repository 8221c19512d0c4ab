/*
 * Draws the settings screen as a Compose list hosted in a fragment and reacts to the state that
 * SettingsViewModel publishes through screenStateFlow. Taps either navigate, open a document link,
 * log out directly, or start profile deletion through a confirmation dialog that calls the
 * ViewModel. The outcome of the deletion comes back only through the state flow. ProfileDeleted
 * and LogoutCompleted both end in doLogout, while Error shows a message. doLogout clears the
 * stored token, records an analytics event, opens AuthActivity and finishes the current activity.
 */
package ru.calratro.loverules.ui.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import ru.calratro.loverules.AuthActivity
import ru.calratro.loverules.R
import ru.calratro.loverules.data.SharedPrefManager
import ru.calratro.loverules.ui.style5
import ru.calratro.loverules.ui.style6
import ru.calratro.loverules.ui.views.LoveRulesTheme
import ru.calratro.loverules.utils.AmplitudeTracker
import ru.calratro.loverules.utils.showErrorMessage

class SettingsFragment : Fragment() {

    /**
     * ViewModelProvider(this) scopes the ViewModel to this fragment, so it keeps its state across
     * configuration changes. Because it is lazy, it is created on first access, which happens
     * during the first composition.
     */
    private val viewModel: SettingsViewModel by lazy {
        ViewModelProvider(this)[SettingsViewModel::class.java]
    }

    /**
     * It is lazy because requireContext() throws before the fragment is attached. The first access
     * is inside doLogout, and that runs only after the view exists.
     */
    private val sharedPrefManager: SharedPrefManager by lazy {
        SharedPrefManager(requireContext())
    }


    /**
     * The whole screen is a ComposeView. No XML layout is inflated, and all UI and state handling
     * live in the setContent block.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                LoveRulesTheme {
                    // collectAsState() without an initial value is only defined for a StateFlow,
                    // so equal consecutive states are never re-delivered. Each new value triggers
                    // a recomposition that reads the current state here.
                    val state = viewModel.screenStateFlow.collectAsState().value
                    // Initial and Loading only draw the list. Every other state runs its action
                    // once, as an effect of the composition that first shows it.
                    if (state != SettingsViewModel.State.Initial && state != SettingsViewModel.State.Loading) {
                        // Each LaunchedEffect is keyed on the state object. Its block runs when
                        // that state first enters composition and again only if an unequal state
                        // replaces it, so a recomposition does not repeat the message or the
                        // logout.
                        when (state) {
                            is SettingsViewModel.State.Error -> {
                                LaunchedEffect(state) { showErrorMessage(state.errorMessage) }
                            }

                            // LogoutCompleted and ProfileDeleted are handled identically. Both
                            // leave the app's current activity through the same local logout path.
                            SettingsViewModel.State.LogoutCompleted -> {
                                LaunchedEffect(state) { doLogout() }
                            }

                            SettingsViewModel.State.ProfileDeleted -> {
                                LaunchedEffect(state) { doLogout() }
                            }

                            else -> {}
                        }
                    }


                    // The 32dp spacedBy sets the gap between the title and the three cards. The
                    // 64dp bottom padding keeps the last card clear of whatever sits below the
                    // fragment.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(bottom = 64.dp),
                        contentPadding = PaddingValues(
                            horizontal = 16.dp,
                            vertical = 0.dp
                        ),
                        verticalArrangement = Arrangement.spacedBy(32.dp)
                    ) {
                        item {
                            Text(
                                text = stringResource(R.string.settings),
                                color = Color.Black,
                                fontWeight = FontWeight.SemiBold,
                                fontSize = 24.sp
                            )
                        }
                        // This card stacks three rows separated by dividers inside 16dp of Column
                        // padding.
                        item {
                            SettingsItem {
                                Column(modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(16.dp)) {
                                    // The rows use bottom, vertical and top padding in turn. This
                                    // gives 12dp on both sides of each divider without extra space
                                    // at the card's top or bottom edge.
                                    Text(
                                        text = "Редактировать профиль",
                                        fontWeight = FontWeight.Normal,
                                        color = Color.Black,
                                        fontSize = 16.sp,
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(bottom = 12.dp)
                                            .clickable {
                                                // Passes false to the generated navigation direction
                                                // for the edit-profile destination.
                                                findNavController().navigate(
                                                    SettingsFragmentDirections.navigateToEditProfile(
                                                        false
                                                    )
                                                )
                                            },
                                    )
                                    Divider(
                                        modifier = Modifier.fillMaxWidth(),
                                        color = style5,
                                        thickness = 1.dp
                                    )
                                    Text(
                                        text = "Правила использования",
                                        fontWeight = FontWeight.Normal,
                                        color = Color.Black,
                                        fontSize = 16.sp,
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(vertical = 12.dp)
                                            .clickable {
                                                // Goes through openWebPage, so the link opens in an
                                                // external app when one exists and in the in-app web
                                                // view otherwise.
                                                openWebPage(USAGE_RULES_URL)
                                            }
                                    )
                                    Divider(
                                        modifier = Modifier.fillMaxWidth(),
                                        color = style5,
                                        thickness = 1.dp
                                    )
                                    Text(
                                        text = "Политика конфиденциальности",
                                        fontWeight = FontWeight.Normal,
                                        color = Color.Black,
                                        fontSize = 16.sp,
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(top = 12.dp)
                                            .clickable {
                                                openWebPage(PRIVACY_POLICY_URL)
                                            }
                                    )
                                }
                            }
                        }

                        // Deletion is never triggered directly from this tap. It always passes
                        // through the confirmation dialog first.
                        item {
                            SettingsItem {
                                Text(
                                    text = "Удалить профиль",
                                    fontWeight = FontWeight.SemiBold,
                                    color = style6,
                                    textAlign = TextAlign.Center,
                                    fontSize = 16.sp,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(12.dp)
                                        .clickable {
                                            showDeleteProfileDialog()
                                        },
                                )
                            }
                        }


                        // This tap logs out locally without involving the ViewModel. The
                        // LogoutCompleted state is a separate path to the same doLogout.
                        item {
                            SettingsItem {
                                Text(
                                    text = "Выход",
                                    fontWeight = FontWeight.SemiBold,
                                    color = style6,
                                    textAlign = TextAlign.Center,
                                    fontSize = 16.sp,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(12.dp)
                                        .clickable {
                                            doLogout()
                                        },
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the saved token before AuthActivity starts, then finishes the current activity so the
     * back button cannot return to the settings screen. requireActivity() and requireContext()
     * throw if the fragment is detached when this runs.
     */
    private fun doLogout() {
        sharedPrefManager.setToken(null)
        // Records the analytics event under the fixed name "logout", whichever path led here.
        AmplitudeTracker.trackEvent("logout")
        startActivity(Intent(requireContext(), AuthActivity::class.java))
        requireActivity().finish()
    }

    /**
     * Only the positive button calls deleteProfile. The dialog itself does not wait for the
     * result, which arrives later as a ProfileDeleted or Error state and is handled in the
     * composition above.
     */
    private fun showDeleteProfileDialog() {
        AlertDialog.Builder(requireContext())
            .setTitle("Удалить профиль?")
            .setMessage("Все данные будут безвозвратно удалены")
            .setPositiveButton("Да") { dialog, _ ->
                viewModel.deleteProfile()
                dialog.dismiss()
            }
            .setNegativeButton("Нет") { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Tries an ACTION_VIEW intent for the URL first. startActivity throws
     * ActivityNotFoundException when no installed app handles it, and only that case falls back to
     * the in-app web view.
     */
    private fun openWebPage(url: String) {
        val webpage: Uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, webpage)
        try {
            startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            // No app can open the link, so show it in the in-app web view
            findNavController().navigate(
                SettingsFragmentDirections.navigateToWebview(url, null)
            )
        }
    }

    /**
     * Gives every card a full-width white background with 16dp rounded corners. The content lambda
     * receives BoxScope, so callers can align children inside the card.
     */
    @Composable
    private fun SettingsItem(content: @Composable BoxScope.() -> Unit) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(16.dp))
        ) {
            content()
        }
    }

    /**
     * Holds the two fixed document addresses that the rules and privacy rows pass to openWebPage.
     */
    companion object {
        private const val PRIVACY_POLICY_URL =
            "https://docs.google.com/document/d/PRIVACY_POLICY_DOCUMENT_ID/edit?usp=sharing"

        private const val USAGE_RULES_URL =
            "https://docs.google.com/document/d/USAGE_RULES_DOCUMENT_ID/edit?usp=sharing"
    }
}
