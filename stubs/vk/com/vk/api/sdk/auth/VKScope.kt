// Part of the stand-in for VK's Android SDK (see VK.kt).
package com.vk.api.sdk.auth

enum class VKScope { EMAIL, STATS }
