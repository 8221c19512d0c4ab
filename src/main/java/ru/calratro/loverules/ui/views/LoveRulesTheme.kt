/*
 * Exposes the app's Colors through a getter that returns LightColorPalette on every read.
 */
package ru.calratro.loverules.ui.views

import androidx.compose.material.Colors

object LoveRulesTheme {
  val colors: Colors
    get() = LightColorPalette
}
