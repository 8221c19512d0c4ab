package ru.calratro.loverules.ui.home;

import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.material.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.TextUnitKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Singleton composable block for a lazy-list item that draws the "Мои отношения" heading across
 * the full width.
 */
final class ComposableSingletons$HomeFragmentKt$1 extends Lambda implements Function3 {
    public static final ComposableSingletons$HomeFragmentKt$1 INSTANCE = new ComposableSingletons$HomeFragmentKt$1();

    ComposableSingletons$HomeFragmentKt$1() {
        super(3);
    }

    @Override
    public Object invoke(Object lazyItemScope, Object composer, Object num) {
        invoke((LazyItemScope) lazyItemScope, (Composer) composer, ((Number) num).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyItemScope item, Composer composer, int i) {
        Intrinsics.checkNotNullParameter(item, "$this$item");
        // Skip recomposition when nothing has changed
        if ((i & 81) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            // This trace key must match the key given to composableLambdaInstance for lambda_1.
            ComposerKt.traceEventStart(-2030389965, i, -1, "ru.calratro.loverules.ui.home.ComposableSingletons$HomeFragmentKt.lambda-1.<anonymous> (HomeFragment.kt:79)");
        }
        // Start padding 16dp and top 36dp; mask 12 leaves end and bottom at their defaults.
        Modifier modifier = PaddingKt.padding_qDBjuR0$default(SizeKt.fillMaxWidth$default((Modifier) Modifier.Companion_2, 0.0f, 1, null), Dp.constructor_impl(16), Dp.constructor_impl(36), 0.0f, 0.0f, 12, null);
        Color.Companion companion = Color.Companion;
        // Black, 24sp, bold; the last mask marks every other style argument as defaulted, so its
        // placeholder value is ignored.
        TextKt.Text_fLXpl1I("Мои отношения", modifier, companion.getBlack_0d7_KjU(), TextUnitKt.getSp(24), null, FontWeight.Companion.getBold(), null, 0L, null, null, 0L, 0, false, 0, null, null, composer, 200118, 0, 65488);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
