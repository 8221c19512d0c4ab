/*
 * Draws the Google logo vector as a Compose Icon. The Color.Unspecified tint keeps the drawable's
 * own colors instead of tinting it.
 */
package ru.calratro.loverules

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource

@Composable
fun GoogleAuthIcon() {
    Icon(ImageVector.vectorResource(R.drawable.ic_google_logo), contentDescription="Google authorization", tint = Color.Unspecified)
}
