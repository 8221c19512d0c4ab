package ru.calratro.loverules.ui.home;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.material.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Singleton composable block for the content of a Button. It shows the "Повторить запрос" label.
 */
final class ComposableSingletons$HomeFragmentKt$2 extends Lambda implements Function3 {
    public static final ComposableSingletons$HomeFragmentKt$2 INSTANCE = new ComposableSingletons$HomeFragmentKt$2();

    ComposableSingletons$HomeFragmentKt$2() {
        super(3);
    }

    @Override
    public Object invoke(Object rowScope, Object composer, Object num) {
        invoke((RowScope) rowScope, (Composer) composer, ((Number) num).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(RowScope Button, Composer composer, int i) {
        Intrinsics.checkNotNullParameter(Button, "$this$Button");
        // Skip recomposition when nothing has changed
        if ((i & 81) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            // This trace key must match the key given to composableLambdaInstance for lambda_2.
            ComposerKt.traceEventStart(-1886156324, i, -1, "ru.calratro.loverules.ui.home.ComposableSingletons$HomeFragmentKt.lambda-2.<anonymous> (HomeFragment.kt:134)");
        }
        // Mask 65534 defaults every argument except the text, so the nulls and zeros passed here
        // are not used.
        TextKt.Text_fLXpl1I("Повторить запрос", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
