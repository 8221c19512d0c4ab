/*
 * Shared Compose colors written as ARGB hex, where the first byte is alpha, so gray_12 and
 * black_50 are translucent and the rest are opaque.
 */
package ru.calratro.loverules.ui

import androidx.compose.ui.graphics.Color

val diagram1 = Color(0xFFF5EEFE)
val diagram2 = Color(0xFFFDCBFD)
val style1 = Color(0xFFDF7FDF)
val style2 = Color(0xFF80DFDE)
val style3 = Color(0xFF9D9D9F)

val style5 = Color(0xFFF0F0F0)
val style6 = Color(0xFFC73F3F)
val gray_12 = Color(0x20808080)
val background = Color(0xFFF4F4FF)
val hotPink = Color(0xFFFE6385)
val black_50 = Color(0x80000000)
