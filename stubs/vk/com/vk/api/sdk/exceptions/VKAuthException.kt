// Part of the stand-in for VK's Android SDK (see VK.kt).
package com.vk.api.sdk.exceptions

class VKAuthException(val authError: String) : Exception(authError)
