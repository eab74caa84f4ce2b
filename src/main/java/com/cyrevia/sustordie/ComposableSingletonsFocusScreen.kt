package com.cyrevia.sustordie

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Shared composable lambdas of the focus screen, each wrapped once with its group key.
object `ComposableSingletons$FocusScreenKt` {
    /**
     * tracked = false: the block captures nothing, so one instance is shared and never
     * invalidated. The key identifies the composition group, so changing it discards state
     * remembered inside.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = -1830743258,
        tracked = false,
        block = `ComposableSingletons$FocusScreenKt$1`
    ) as @Composable RowScope.() -> Unit

    /**
     * Block suffixes do not follow lambda numbering here: lambda_2 runs block 7, and blocks 2 to 6
     * sit at lambda_10 to lambda_14.
     */
    internal val lambda_2: @Composable ColumnScope.() -> Unit = composableLambdaInstance(
        key = -1959032262,
        tracked = false,
        block = `ComposableSingletons$FocusScreenKt$7`
    ) as @Composable ColumnScope.() -> Unit

    /**
     * composableLambdaInstance returns a loosely typed lambda, so the cast fixes the receiver type
     * the caller's slot expects.
     */
    internal val lambda_3: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = 1998787604,
        tracked = false,
        block = `ComposableSingletons$FocusScreenKt$8`
    ) as @Composable RowScope.() -> Unit

    internal val lambda_4: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = -2088389955,
        tracked = false,
        block = `ComposableSingletons$FocusScreenKt$9`
    ) as @Composable RowScope.() -> Unit

    /**
     * No receiver, so lambda_5, lambda_6 and lambda_8 fit plain composable slots, not RowScope or
     * ColumnScope content.
     */
    internal val lambda_5: @Composable () -> Unit = composableLambdaInstance(
        key = -1962153517,
        tracked = false,
        block = `ComposableSingletons$FocusScreenKt$10`
    ) as @Composable () -> Unit

    internal val lambda_6: @Composable () -> Unit = composableLambdaInstance(
        key = -1455604868,
        tracked = false,
        block = `ComposableSingletons$FocusScreenKt$11`
    ) as @Composable () -> Unit

    internal val lambda_7: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = -2026714947,
        tracked = false,
        block = `ComposableSingletons$FocusScreenKt$12`
    ) as @Composable RowScope.() -> Unit

    internal val lambda_8: @Composable () -> Unit = composableLambdaInstance(
        key = -909116750,
        tracked = false,
        block = `ComposableSingletons$FocusScreenKt$13`
    ) as @Composable () -> Unit

    internal val lambda_9: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = -2027582024,
        tracked = false,
        block = `ComposableSingletons$FocusScreenKt$14`
    ) as @Composable RowScope.() -> Unit

    internal val lambda_10: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = -1109918133,
        tracked = false,
        block = `ComposableSingletons$FocusScreenKt$2`
    ) as @Composable RowScope.() -> Unit

    internal val lambda_11: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = 662046154,
        tracked = false,
        block = `ComposableSingletons$FocusScreenKt$3`
    ) as @Composable RowScope.() -> Unit

    internal val lambda_12: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = -429936269,
        tracked = false,
        block = `ComposableSingletons$FocusScreenKt$4`
    ) as @Composable RowScope.() -> Unit

    internal val lambda_13: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = -1536460545,
        tracked = false,
        block = `ComposableSingletons$FocusScreenKt$5`
    ) as @Composable RowScope.() -> Unit

    internal val lambda_14: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = -1032573190,
        tracked = false,
        block = `ComposableSingletons$FocusScreenKt$6`
    ) as @Composable RowScope.() -> Unit
}

// The blocks: button labels, the "not enabled" warning and the PIN field labels of the focus screen.
internal val `ComposableSingletons$FocusScreenKt$1`: @Composable RowScope.() -> Unit = { Text("←") }

internal val `ComposableSingletons$FocusScreenKt$2`: @Composable RowScope.() -> Unit = { Text("বাতিল") }

internal val `ComposableSingletons$FocusScreenKt$3`: @Composable RowScope.() -> Unit = {
    Text("কুইক সেটআপ (শুধু Chrome ও ইমার্জেন্সি কল)")
}

internal val `ComposableSingletons$FocusScreenKt$4`: @Composable RowScope.() -> Unit = { Text("সব অ্যাপই চলবে ✓") }

internal val `ComposableSingletons$FocusScreenKt$5`: @Composable RowScope.() -> Unit = { Text("চালাবো") }

internal val `ComposableSingletons$FocusScreenKt$6`: @Composable RowScope.() -> Unit = { Text("Open") }

internal val `ComposableSingletons$FocusScreenKt$7`: @Composable ColumnScope.() -> Unit = {
    Text("Accessibility Service এখনো চালু করা হয়নি — নিচের পারমিশন লিস্ট থেকে চালু করো", color = SustError, fontWeight = FontWeight.Bold, modifier = Modifier.padding(12.dp))
}

internal val `ComposableSingletons$FocusScreenKt$8`: @Composable RowScope.() -> Unit = { Text("সেশন চালু") }

internal val `ComposableSingletons$FocusScreenKt$9`: @Composable RowScope.() -> Unit = { Text("সেশন বন্ধ") }

internal val `ComposableSingletons$FocusScreenKt$10`: @Composable () -> Unit = { Text("সেশন PIN সেট করুন") }

internal val `ComposableSingletons$FocusScreenKt$11`: @Composable () -> Unit = { Text("আবার PIN লিখুন") }

internal val `ComposableSingletons$FocusScreenKt$12`: @Composable RowScope.() -> Unit = { Text("PIN কনফার্ম") }

internal val `ComposableSingletons$FocusScreenKt$13`: @Composable () -> Unit = { Text("PIN দিন (বন্ধ করতে)") }

internal val `ComposableSingletons$FocusScreenKt$14`: @Composable RowScope.() -> Unit = { Text("OK (বন্ধ), সেব্যাক") }
