/*
 * Holds a composable lambda that runs inside a lazy list item and draws a bold, black, 32sp header
 * text across the full width.
 */
package ru.calratro.loverules.ui.articles

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The 24dp vertical padding spaces the header from neighbouring list items.
 */
val ideasHeader: @Composable LazyItemScope.() -> Unit = {
  Text(
      modifier =
          Modifier
              .fillMaxWidth()
              .padding(vertical = 24.dp), 
      text = "Идеи", 
      color = Color.Black, 
      fontSize = 32.sp, 
      fontWeight = FontWeight.Bold)
}
