package ru.calratro.loverules

/**
 * Request code that pairs the Google sign-in result with the request that started it.
 */
private const val GOOGLE_AUTH_REQUEST_CODE = 1337
/**
 * Server client ID in Google's OAuth form, ending in apps.googleusercontent.com.
 */
private const val SERVER_CLIENT_ID = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com"
