/*
 * Shared Jetpack Compose building blocks: a Material light colour palette, a theme wrapper, a
 * centred loading spinner, a clickable article card and two fixed text styles. The card builds a
 * Coil image request from the article's cover path and lays a translucent title strip over the
 * picture. The spinner reads BOTTOM_BAR_HEIGHT_INT so it stays centred above a bottom bar when one
 * is shown. None of these composables hold state of their own; callers pass in everything they
 * display.
 */
package ru.calratro.loverules.ui.views

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import ru.calratro.loverules.models.ArticleModel
import ru.calratro.loverules.ui.background
import ru.calratro.loverules.ui.black_50
import ru.calratro.loverules.ui.diagram1
import ru.calratro.loverules.ui.diagram2
import ru.calratro.loverules.ui.gray_12
import ru.calratro.loverules.ui.hotPink
import ru.calratro.loverules.ui.style1
import ru.calratro.loverules.ui.style3

/**
 * Kept as a plain number and turned into dp where it is used, so 64 here means 64.dp of bottom
 * padding.
 */
const val BOTTOM_BAR_HEIGHT_INT = 64

/**
 * Maps the app's named colours onto Material roles; text and icons drawn on primary, secondary and
 * error colours are white.
 */
internal val LightColorPalette = lightColors(
    primary = style1,
    primaryVariant = diagram2,
    secondary = style3,
    secondaryVariant = diagram1,
    background = background,
    surface = Color.White,
    error = hotPink,
    onPrimary = Color.White,
    onSecondary = Color.White,
    onBackground = style1,
    onSurface = gray_12,
    onError = Color.White
)

@Composable
fun ProgressLayout(isBottomBarVisible: Boolean) {
    // With the bar visible the box loses 64dp at the bottom, so the spinner's centre moves up 32dp
    // and sits in the middle of the area above the bar.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                bottom = if (isBottomBarVisible) {
                    BOTTOM_BAR_HEIGHT_INT.dp
                } else {
                    0.dp
                }
            ),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            modifier = Modifier
                .size(64.dp),
            color = style1
        )
    }
}

@Composable
fun ArticleItem(
    modifier: Modifier,
    article: ArticleModel,
    clickListener: (ArticleModel) -> Unit
) {
    // Keyed on both the listener and the article, so the same lambda is reused across
    // recompositions and is rebuilt only when either changes; it never fires with an outdated
    // article.
    val onClick = remember(clickListener, article) { { clickListener(article) } }

    Box(
        modifier = modifier.clickable(onClick = onClick),
        contentAlignment = Alignment.BottomStart
    ) {
        val context = LocalContext.current
        // The cover path is appended directly after the host, so it has to begin with a slash.
        val request = ImageRequest.Builder(context)
            .data("https://api.server.example${article.coverUrl}")
            .crossfade(true)
            .build()

        // Crop fills the whole card without distortion, and the clip rounds all four corners by
        // 20dp.
        AsyncImage(
            request,
            contentDescription = "",
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(20.dp)),
            contentScale = ContentScale.Crop
        )
        // Drawn after the image so it lies on top, and placed at the bottom-left by the parent's
        // BottomStart alignment; its rounded bottom corners match the image clip.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(bottomEnd = 20.dp, bottomStart = 20.dp))
                .background(black_50)
        ) {
            // A null title shows as empty text, but the dark strip is still drawn at its 8dp
            // padding height.
            Text(
                text = article.title ?: "",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}

@Composable
fun LoveRulesTheme(content: @Composable () -> Unit) {
    // Hands the palette from LoveRulesTheme.colors to MaterialTheme, so content inside picks up
    // those colours.
    MaterialTheme(
        colors = LoveRulesTheme.colors,
        content = content
    )
}

@Composable
fun HintText(text: String, textAlign: TextAlign, modifier: Modifier) {
    // Colour and size are fixed, while alignment and layout come from the caller.
    Text(
        text = text,
        modifier = modifier,
        color = style3,
        fontSize = 14.sp,
        textAlign = textAlign
    )
}

@Composable
fun SubHeaderText(text: String) {
    // Fills the full width so left-aligned headings line up across screens.
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth(),
        color = Color.Black,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold
    )
}
