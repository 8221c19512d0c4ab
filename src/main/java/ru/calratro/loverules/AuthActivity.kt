/*
 * Runs the sign-in screen: on each launch it reports analytics events, and it either jumps
 * straight to the main screen when a saved token exists or shows VK and Google sign-in buttons.
 * Both buttons start an external sign-in flow whose result comes back through onActivityResult,
 * routed by request code. The Google path turns the account's server auth code into a Google
 * token, then exchanges that for a backend token. The VK path sends the VK access token, email and
 * user id to the backend. A successful backend reply has its token saved to SharedPrefManager, and
 * the main screen opens. The Compose state flag progress switches the screen between a spinner and
 * the buttons.
 */
package ru.calratro.loverules

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.Scopes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task
import com.vk.api.sdk.VK
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthCallback
import com.vk.api.sdk.auth.VKScope
import com.vk.api.sdk.exceptions.VKAuthException
import java.io.IOException
import kotlinx.coroutines.launch
import retrofit2.HttpException
import retrofit2.Response
import ru.calratro.loverules.data.SharedPrefManager
import ru.calratro.loverules.network.GoogleNetworkApi
import ru.calratro.loverules.network.GoogleRetrofitFactory
import ru.calratro.loverules.network.NetworkApi
import ru.calratro.loverules.network.RetrofitFactory
import ru.calratro.loverules.network.models.AuthResponse
import ru.calratro.loverules.network.models.GoogleAuthResponse
import ru.calratro.loverules.ui.background
import ru.calratro.loverules.ui.style3
import ru.calratro.loverules.ui.views.ProgressLayout
import ru.calratro.loverules.utils.AmplitudeTracker

/**
 * Marks the Google sign-in result in onActivityResult; every other request code is handed to the
 * VK branch.
 */
private const val GOOGLE_AUTH_REQUEST_CODE = 1337
private const val SERVER_CLIENT_ID = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com"

// используется устаревшая функция onActivityResult.
@Suppress("DEPRECATION")
class AuthActivity : ComponentActivity() {
    /**
     * Compose state read inside setContent, so each assignment recomposes the screen: true shows
     * ProgressLayout, false shows the sign-in column.
     */
    private var progress by mutableStateOf(false)
    /**
     * Assigned only at the end of onCreate, so authorizeGoogle depends on onCreate having run
     * first.
     */
    private lateinit var googleSignInClient: GoogleSignInClient

    /**
     * Built with the activity as its argument when the instance is constructed, and shared by the
     * analytics, token-check and token-save steps.
     */
    val sharedPrefManager = SharedPrefManager(this)
    /**
     * Client for the app's own backend, used by both the Google and the VK sign-in paths to get
     * the stored token.
     */
    val api: NetworkApi = RetrofitFactory.createRetrofit().create(NetworkApi::class.java)
    /**
     * Separate client used only by makeAuthCodeRequest to trade the Google server auth code for a
     * token.
     */
    private val googleApi: GoogleNetworkApi =
            GoogleRetrofitFactory.createRetrofit().create(GoogleNetworkApi::class.java)

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Amplitude

        val source = intent.getStringExtra("source")
        // source is null when the launching intent has no such extra, and the event map then
        // carries a null value.
        AmplitudeTracker.trackEvent("session_start", mapOf(Pair("source", source)))

        // The flag is cleared right after the event, so first_open is sent on only one launch.
        if (sharedPrefManager.isFirstOpen()) {
            AmplitudeTracker.trackEvent("first_open")
            sharedPrefManager.setFirstOpenFalse()
        }

        if (source == "widget") {
            AmplitudeTracker.trackEvent("openFromWidget")
        }

        // Each widget install counted since the last launch becomes one event; a count of 3 sends
        // three installWidget events, and 0 sends none.
        val count: Int = sharedPrefManager.getWidgetInstalls()
        for (i in 0 until count) {
            AmplitudeTracker.trackEvent("installWidget")
        }
        // Reset after reporting so the same installs are not sent again on the next launch.
        sharedPrefManager.clearWidgetInstalls()

        // Auth

        val token: String? = sharedPrefManager.getToken()
        // A saved token skips sign-in: the spinner is set, the main screen is started and this
        // activity finishes. The code below still runs, so content is set and the Google client is
        // still built.
        if (token != null) {
            progress = true
            openMain()
            finish()
        } else {
            AmplitudeTracker.trackEvent("view_registration_screen")
        }

        setContent {
            Box(modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
            ) {
                // While progress is true the buttons are hidden, so a second sign-in cannot start
                // while a backend call is running.
                if (progress) {
                    ProgressLayout(false)
                } else {
                    Column(
                            modifier = Modifier
                                    .fillMaxSize()
                                    .background(background),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(
                                painter = painterResource(id = R.drawable.img_logo_big),
                                contentDescription = "Logo",
                                modifier = Modifier
                                        .size(100.dp)
                                        .clip(CircleShape)
                                        .padding(bottom = 16.dp),
                                tint = Color.Unspecified
                        )
                        Text(
                                text = getString(R.string.authorization),
                                modifier = Modifier.padding(top = 16.dp),
                                color = Color.Black,
                                fontSize = 32.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center
                        )
                        Text(
                                text = getString(R.string.social_network),
                                modifier = Modifier.padding(16.dp),
                                color = style3,
                                fontSize = 16.sp,
                                textAlign = TextAlign.Center
                        )
                        Row(
                                modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(top = 32.dp),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.Top
                        ) {
                            // Starts the VK flow, whose result arrives in the else branch of
                            // onActivityResult.
                            IconButton(
                                    onClick = { authorizeVK() },
                                    modifier = Modifier
                                            .padding(horizontal = 8.dp)
                                            .background(Color.Blue, CircleShape),
                            ) {
                                Icon(
                                        painter = painterResource(id = R.drawable.ic_vk),
                                        contentDescription = "Vkontakte",
                                        modifier = Modifier.padding(8.dp),
                                        tint = Color.Unspecified
                                )
                            }
                            // Starts the Google flow, whose result arrives under
                            // GOOGLE_AUTH_REQUEST_CODE.
                            IconButton(
                                    onClick = { authorizeGoogle() },
                                    modifier = Modifier
                                            .padding(horizontal = 8.dp)
                                            .background(Color.White, CircleShape),
                            ) {
                                Icon(
                                        painter = painterResource(id = R.drawable.ic_google),
                                        contentDescription = "Google logo",
                                        modifier = Modifier.padding(8.dp),
                                        tint = Color.Unspecified
                                )
                            }
                        }
                    }
                }
            }
        }

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Scope(Scopes.EMAIL), Scope(Scopes.PROFILE))
                .requestIdToken(SERVER_CLIENT_ID)
                .requestServerAuthCode(SERVER_CLIENT_ID)
                .requestEmail()
                .requestProfile()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        googleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    /**
     * Launches the Google account picker; the chosen account or an ApiException comes back through
     * onActivityResult.
     */
    fun authorizeGoogle() {
        val signInIntent: Intent = googleSignInClient.signInIntent
        startActivityForResult(signInIntent, GOOGLE_AUTH_REQUEST_CODE);
    }

    /**
     * Asks VK for the email and stats scopes; the VK callback needs the email, so a login without
     * one is rejected there.
     */
    fun authorizeVK() {
        VK.login(this, arrayListOf(VKScope.EMAIL, VKScope.STATS))
    }

    /**
     * Runs in lifecycleScope, so the work is cancelled if the activity is destroyed. The chain is
     * server auth code, then Google token, then backend token, then a saved token and the main
     * screen. Any exception from any step lands in the single catch, which clears the spinner and
     * shows the Google error toast.
     */
    private fun processGoogleAccount(account: GoogleSignInAccount) {
        lifecycleScope.launch {
            progress = true
            try {
                // A missing server auth code is sent on as an empty string instead of stopping
                // here. The exchange then fails, and makeAuthCodeRequest throws.
                val authCode: String = account.serverAuthCode ?: ""
                // Suspends on the Google exchange; it throws instead of returning an empty string,
                // so the backend is never called without a token.
                val token: String = makeAuthCodeRequest(authCode)
                // Signed in successfully, show authenticated UI.
                val response: Response<AuthResponse> = api.authorizeGoogle(token)
                // Retrofit throws only on network or parsing failures, so a non-2xx reply is thrown
                // here to reach the catch instead of storing a null token.
                if (!response.isSuccessful) throw HttpException(response)
                // Saved before the main screen opens; onCreate reads this value on the next launch
                // to skip sign-in.
                sharedPrefManager.setToken(response.body()?.token)
                progress = false
                AmplitudeTracker.trackEvent("signUp", mapOf(Pair("source", "google")))
                openMain()
            } catch (e: Exception) {
                progress = false
                Toast.makeText(this@AuthActivity, getString(R.string.auth_error_google), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Only starts MainActivity and leaves this activity running; only the saved-token path in
     * onCreate calls finish after it.
     */
    fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
    }

    /**
     * Throws when the exchange fails or the body has no token, so no empty token reaches the
     * backend.
     */
    private suspend fun makeAuthCodeRequest(authCode: String): String {
        // Starts empty so that a thrown call and a missing token both end at the same empty check
        // below.
        var token = ""
        try {
            val response: Response<GoogleAuthResponse> = googleApi.exchangeToken(authCode)
            // A null body or a null token field leaves the value as "", which the check below
            // turns into an IOException.
            token = response.body()?.token ?: ""
        } catch (e: Exception) {
            // on failure the token stays empty and is refused below
        }
        if (token.isEmpty()) throw IOException("Google token exchange failed")
        return token
    }

    @Deprecated("Используется пока ВК не перейдёт на новую схему")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Google results are handled here directly; any other request code is offered to the VK
        // SDK.
        if (requestCode == GOOGLE_AUTH_REQUEST_CODE) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // getResult throws ApiException when the sign-in did not produce an account, and
                // that reaches the catch below.
                val account = task.getResult(ApiException::class.java)
                processGoogleAccount(account)
            } catch (e: ApiException) {
                // The ApiException status code indicates the detailed failure reason.
                // Please refer to the GoogleSignInStatusCodes class reference for more information.
                Log.e(this::class.java.simpleName, "signInResult:failed code=" + e.statusCode)
                Toast.makeText(this, getString(R.string.auth_error_google), Toast.LENGTH_SHORT).show()
            }
        } else {
            // The VK SDK calls exactly one of these methods once it accepts the result.
            val callback = object : VKAuthCallback {
                override fun onLogin(token: VKAccessToken) {
                    val email = token.email
                    // The backend call needs the email, so a VK login without one stops here with
                    // an email error and no request.
                    if (email.isNullOrEmpty()) {
                        progress = false
                        Toast.makeText(this@AuthActivity, getString(R.string.auth_error_email), Toast.LENGTH_SHORT).show()
                    } else {
                        lifecycleScope.launch {
                            progress = true
                            try {
                                // The email fallback is not reached, because the check above
                                // already rejected a null or empty email; the numeric user id is
                                // sent as a string.
                                val response: Response<AuthResponse> = api.authorizeVK(token.accessToken, token.email ?: "", token.userId.toString())
                                // A non-2xx reply is thrown, as for Google, so no null token is stored.
                                if (!response.isSuccessful) throw HttpException(response)
                                // Unlike the Google path, the signUp event is sent before the
                                // token is saved.
                                AmplitudeTracker.trackEvent("signUp", mapOf(Pair("source", "vk")))

                                sharedPrefManager.setToken(response.body()?.token)
                                progress = false
                                openMain()
                            } catch (e: Exception) {
                                progress = false
                                Toast.makeText(this@AuthActivity, getString(R.string.auth_error_vk), Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }

                // progress is left unchanged, since the spinner is only set once a login with an
                // email starts the backend call.
                override fun onLoginFailed(authException: VKAuthException) {
                    Log.e(this::class.java.simpleName, "onLoginFailed, reason: " + authException.authError)
                    Toast.makeText(this@AuthActivity, getString(R.string.auth_error_vk), Toast.LENGTH_SHORT).show()
                }
            }
            // With null data the VK SDK is skipped; otherwise its false return means the result
            // was not a VK login, and the default handling runs.
            if (data == null || !VK.onActivityResult(requestCode, resultCode, data, callback)) {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }
}
