/*
 * Handles Firebase token refreshes by saving the new token locally and then sending it to the
 * server through the authenticated Retrofit client.
 */
package ru.calratro.loverules

import com.google.firebase.messaging.FirebaseMessagingService
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import ru.calratro.loverules.data.SharedPrefManager
import ru.calratro.loverules.network.NetworkApi
import ru.calratro.loverules.network.RetrofitFactory
import ru.calratro.loverules.network.models.RegisterFirebaseTokenBody

class LoveRulesFirebaseMessagingService : FirebaseMessagingService() {

    private val prefManager by lazy { SharedPrefManager(this) }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The token is stored before the network call, so it stays saved even if registration
        // fails.
        prefManager.setFirebaseToken(token)
        val api = RetrofitFactory.createAuthRetrofit().create(NetworkApi::class.java)

        // The coroutine runs in GlobalScope, outside the service lifecycle. Failures are only
        // printed and are not retried here.
        GlobalScope.launch {
            try {
                api.registerFirebaseToken(RegisterFirebaseTokenBody(token))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
