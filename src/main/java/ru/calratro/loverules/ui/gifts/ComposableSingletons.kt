/*
 * Keeps one shared composable lambda that draws the circled right-arrow icon leading to a gift's
 * page.
 */
package ru.calratro.loverules.ui.gifts

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource

import ru.calratro.loverules.R
import ru.calratro.loverules.ui.style1

object ComposableSingletons {
    /**
     * Stored as a value, so callers reuse one lambda; tint comes from style1.
     */
    internal val goToGiftIcon: @Composable () -> Unit = {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.ic_arrow_circle_right),
            contentDescription = "Go to the gift's page",
            tint = style1
        )
    }
}
