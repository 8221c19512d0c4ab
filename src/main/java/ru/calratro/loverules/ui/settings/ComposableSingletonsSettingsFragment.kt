/*
 * Supplies the settings screen heading as lazy-list item content: full-width bold 24sp text placed
 * 36dp below the item's top.
 */
package ru.calratro.loverules.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Typed as a LazyItemScope extension so it can be passed directly as the content of a lazy list
 * item.
 */
internal val settingsHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Настройки",
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 36.dp),
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold
        )
    }
