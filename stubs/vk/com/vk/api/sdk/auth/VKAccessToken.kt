// Part of the stand-in for VK's Android SDK (see VK.kt).
package com.vk.api.sdk.auth

class VKAccessToken(val userId: Long, val accessToken: String, val email: String?)
