/*
 * Supplies two reusable composable lambdas for the home screen: a bold heading shown as a lazy
 * list item, and the text label placed inside a button. Each lambda is a stateless singleton that
 * is wrapped once by composableLambdaInstance and stored in a static field, so every recomposition
 * reuses the same instance. The getters hand out those fields. Each body checks whether the
 * composer may skip, then emits one Text between optional trace events.
 */
package ru.calratro.loverules.ui.home;

import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.material.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.TextUnitKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ComposableSingletons$HomeFragmentKt {
    /**
     * Shared instance through which callers reach the two getters.
     */
    public static final ComposableSingletons$HomeFragmentKt INSTANCE = new ComposableSingletons$HomeFragmentKt();

    /**
     * Wrapped once at class load with a fixed key; the false argument leaves it untracked, which
     * fits because the body captures no values.
     */
    public static Function3<LazyItemScope, Composer, Integer, Unit> lambda_1 = (Function3) ComposableLambdaKt.composableLambdaInstance(-2030389965, false, HeadingLambda.INSTANCE);

    /**
     * Same pattern for the button label, typed on RowScope because it serves as a Button's content
     * block.
     */
    public static Function3<RowScope, Composer, Integer, Unit> lambda_2 = (Function3) ComposableLambdaKt.composableLambdaInstance(-1886156324, false, RetryLabelLambda.INSTANCE);

    /**
     * Returns the same instance on every call, so callers always pass Compose an identical lambda.
     */
    public final Function3<LazyItemScope, Composer, Integer, Unit> getLambda_1$app_release() {
        return lambda_1;
    }

    public final Function3<RowScope, Composer, Integer, Unit> getLambda_2$app_release() {
        return lambda_2;
    }

    /**
     * Renders the screen heading as a lazy list item.
     */
    static final class HeadingLambda extends Lambda implements Function3 {
        public static final HeadingLambda INSTANCE = new HeadingLambda();

        HeadingLambda() {
            super(3);
        }

        @Override
        public Object invoke(Object lazyItemScope, Object composer, Object num) {
            // The untyped Function3 entry unboxes the Integer flags argument, delegates to the
            // typed overload and always returns Unit.
            invoke((LazyItemScope) lazyItemScope, (Composer) composer, ((Number) num).intValue());
            return Unit.INSTANCE;
        }

        public final void invoke(LazyItemScope item, Composer composer, int i) {
            // The receiver must be non-null; a null throws before anything is emitted.
            Intrinsics.checkNotNullParameter(item, "$this$item");
            // Skip recomposition when nothing has changed
            if ((i & 81) == 16 && composer.getSkipping()) {
                composer.skipToGroupEnd();
                return;
            }
            // Trace events are recorded only while a trace is running, and the key matches the one
            // passed when lambda_1 was created.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-2030389965, i, -1, "ru.calratro.loverules.ui.home.ComposableSingletons$HomeFragmentKt.lambda-1.<anonymous> (HomeFragment.kt:79)");
            }
            // Full width, with 16dp start and 36dp top padding; end and bottom keep their
            // defaults.
            Modifier modifier = PaddingKt.padding_qDBjuR0$default(SizeKt.fillMaxWidth$default(Modifier.Companion, 0.0f, 1, null), Dp.constructor_impl(16), Dp.constructor_impl(36), 0.0f, 0.0f, 12, null);
            Color.Companion companion = Color.Companion;
            // Shows "Мои отношения" ("My relationships") in black, 24sp and bold, with every other
            // Text argument left at its default.
            TextKt.Text_fLXpl1I("Мои отношения", modifier, companion.getBlack_0d7_KjU(), TextUnitKt.getSp(24), null, FontWeight.Companion.getBold(), null, 0L, null, null, 0L, 0, false, 0, null, null, composer, 200118, 0, 65488);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }

    /**
     * Renders the label inside a retry Button.
     */
    static final class RetryLabelLambda extends Lambda implements Function3 {
        public static final RetryLabelLambda INSTANCE = new RetryLabelLambda();

        RetryLabelLambda() {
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
                ComposerKt.traceEventStart(-1886156324, i, -1, "ru.calratro.loverules.ui.home.ComposableSingletons$HomeFragmentKt.lambda-2.<anonymous> (HomeFragment.kt:134)");
            }
            // Shows "Повторить запрос" ("Retry request") with every style argument at its default,
            // so color and style come from the enclosing Button.
            TextKt.Text_fLXpl1I("Повторить запрос", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }
}
