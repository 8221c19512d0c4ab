// Stand-in for VK's Android SDK, which no registry here serves: just what AuthActivity calls.
// login starts VK's sign-in for a result; the sign-in's answer (its result intent) is read back here.
package com.vk.api.sdk

import android.app.Activity
import android.content.Intent
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthCallback
import com.vk.api.sdk.auth.VKScope
import com.vk.api.sdk.exceptions.VKAuthException

object VK {
    const val LOGIN_REQUEST_CODE = 282
    const val ACTION_LOGIN = "com.vk.api.sdk.action.LOGIN"
    const val EXTRA_SCOPES = "vk_scopes"
    const val EXTRA_ACCESS_TOKEN = "access_token"
    const val EXTRA_EMAIL = "email"
    const val EXTRA_USER_ID = "user_id"
    const val EXTRA_ERROR = "error"

    fun login(activity: Activity, scopes: Collection<VKScope>) {
        val intent = Intent(ACTION_LOGIN).putExtra(EXTRA_SCOPES, scopes.map { it.name }.toTypedArray())
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE)
    }

    /**
     * Returns false for a result that is not VK's sign-in; else calls the callback and returns true.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, callback: VKAuthCallback): Boolean {
        if (requestCode != LOGIN_REQUEST_CODE) return false
        val accessToken = data?.getStringExtra(EXTRA_ACCESS_TOKEN)
        if (resultCode != Activity.RESULT_OK || accessToken == null) {
            callback.onLoginFailed(VKAuthException(data?.getStringExtra(EXTRA_ERROR) ?: "canceled"))
        } else {
            callback.onLogin(
                VKAccessToken(data.getLongExtra(EXTRA_USER_ID, 0), accessToken, data.getStringExtra(EXTRA_EMAIL))
            )
        }
        return true
    }
}
