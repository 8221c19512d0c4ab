/*
 * Draws a circular progress ring with a count of days shown in its centre. The progress value
 * starts at -1, and a LaunchedEffect keyed on Unit sets it to progressInPercent when the
 * composable first enters composition. animateFloatAsState then tweens toward that value over
 * animationDuration milliseconds, and the Canvas redraws the arc from each animated frame.
 * DisplayText renders the centre text on top of the Canvas inside the same centred Box, and picks
 * its layout from the sign of remainingDays.
 */
package ru.calratro.loverules.ui.home

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.calratro.loverules.ui.background
import ru.calratro.loverules.ui.diagram1
import ru.calratro.loverules.ui.diagram2
import ru.calratro.loverules.ui.style1

@Composable
fun CustomProgressbar(
    size: Dp = 260.dp,
    foregroundIndicatorColor: Color = diagram2,
    shadowColor: Color = diagram1,
    indicatorThickness: Dp = 24.dp,
    progressInPercent: Float = 50f,
    remainingDays: Int = 0,
    remainingDaysPlaceholderText: String,
    animationDuration: Int = 1000,
    dataTextStyle: TextStyle = TextStyle(color = style1, fontSize = 22.sp, fontWeight = FontWeight.Medium),
    remainingTextStyle: TextStyle = TextStyle(color = style1, fontSize = 14.sp, fontWeight = FontWeight.Bold)
) {

    // The value is kept across recompositions. Starting below zero means the first frame draws a
    // slightly negative sweep before the tween moves to the target.
    val progressState = remember { mutableStateOf(-1f) }

    val animatedProgress = animateFloatAsState(
        targetValue = progressState.value,
        animationSpec = tween(animationDuration)
    )

    // Because the effect is keyed on Unit, it runs on first composition and not again on
    // recompositions.
    LaunchedEffect(Unit) {
        progressState.value = progressInPercent
    }

    Box(
        modifier = Modifier.size(size),
        contentAlignment = Alignment.Center
    ) {
        Canvas(modifier = Modifier.size(size)) {
            // Draws the full disc with a radial gradient that runs from the centre to the edge,
            // going from shadowColor to diagram1. With the default colours both ends are diagram1,
            // so the disc is a uniform colour.
            val gradientColors = listOf(shadowColor, diagram1)
            // this.size is the canvas size; the bare size is the Dp parameter
            drawCircle(
                brush = Brush.radialGradient(
                    colors = gradientColors,
                    center = Offset(x = this.size.width / 2f, y = this.size.height / 2f),
                    radius = this.size.height / 2f
                ),
                radius = this.size.height / 2f,
                center = Offset(x = this.size.width / 2f, y = this.size.height / 2f)
            )

            // Covers the middle of the disc so only a ring of width indicatorThickness stays
            // visible. With the defaults this is 260/2 - 24 = 106dp of radius, leaving a 24dp
            // band.
            drawCircle(color = background,
                radius = (size / 2f - indicatorThickness).toPx(),
                center = Offset(x = this.size.width / 2f, y = this.size.height / 2f)
            )

            // Converts percent to degrees. For example, 50 gives 180 degrees and 100 gives a full
            // circle.
            val sweepAngle = (animatedProgress.value * 360 / 100)

            // Starts at -90 degrees, which is the top of the circle, and sweeps clockwise. The
            // path is inset by half the stroke (12dp) and sized 236dp, so the 24dp stroke covers
            // exactly the visible ring. The round caps extend past the sweep by half the
            // thickness.
            drawArc(foregroundIndicatorColor,
                startAngle = -90f,
                sweepAngle = sweepAngle,
                useCenter = false,
                topLeft = Offset(
                    x = (indicatorThickness / 2f).toPx(),
                    y = (indicatorThickness / 2f).toPx()
                ),
                size = Size(
                    width = (size - indicatorThickness).toPx(),
                    height = (size - indicatorThickness).toPx()
                ), style = Stroke(width = indicatorThickness.toPx(), cap = StrokeCap.Round)
            )
        }


        DisplayText(
            remainingDays,
            remainingDaysPlaceholderText,
            dataTextStyle,
            remainingTextStyle
        )
    }

}

@Composable
private fun DisplayText(
    remainingDays: Int,
    remainingDaysPlaceholderText: String,
    dataTextStyle: TextStyle,
    remainingTextStyle: TextStyle
) {
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // The span's fontSize overrides the fontSize from dataTextStyle. A positive count is shown
        // at 48sp, and anything else at 24sp.
        val text = buildAnnotatedString {
            withStyle(
                SpanStyle(
                    fontSize = if (remainingDays > 0) 48.sp else 24.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            ) {
                // Zero and negative counts both take the "Поздравляем!" branch.
                if (remainingDays > 0) {
                    append(remainingDays.toString())

                } else {
                    append("Поздравляем!")

                }
            }
        }
        // The label above and the placeholder text below appear only when the count is positive,
        // so the congratulation is shown on its own.
        if (remainingDays > 0) {
            Text(text = "До годовщины", color = style1, style = remainingTextStyle)
            Spacer(modifier = Modifier.height(2.dp))
        }

        Text(text = text, color = style1, style = dataTextStyle)

        if (remainingDays > 0) {

            Spacer(modifier = Modifier.height(2.dp))
            Text(text = remainingDaysPlaceholderText, color = style1, style = remainingTextStyle)

        }
    }
}
