package com.cyrevia.sustordie

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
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
    ).uncheckedLambda()

    /**
     * Block suffixes do not follow lambda numbering here: lambda_2 runs block 7, and blocks 2 to 6
     * sit at lambda_10 to lambda_14.
     */
    internal val lambda_2: @Composable ColumnScope.() -> Unit = composableLambdaInstance(
        key = -1959032262,
        tracked = false,
        block = `ComposableSingletons$FocusScreenKt$7`
    ).uncheckedLambda()

    /**
     * composableLambdaInstance returns a loosely typed lambda, so the cast fixes the receiver type
     * the caller's slot expects.
     */
    internal val lambda_3: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = 1998787604,
        tracked = false,
        block = `ComposableSingletons$FocusScreenKt$8`
    ).uncheckedLambda()

    internal val lambda_4: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = -2088389955,
        tracked = false,
        block = `ComposableSingletons$FocusScreenKt$9`
    ).uncheckedLambda()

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
    ).uncheckedLambda()

    internal val lambda_8: @Composable () -> Unit = composableLambdaInstance(
        key = -909116750,
        tracked = false,
        block = `ComposableSingletons$FocusScreenKt$13`
    ) as @Composable () -> Unit

    internal val lambda_9: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = -2027582024,
        tracked = false,
        block = `ComposableSingletons$FocusScreenKt$14`
    ).uncheckedLambda()

    internal val lambda_10: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = -1109918133,
        tracked = false,
        block = `ComposableSingletons$FocusScreenKt$2`
    ).uncheckedLambda()

    internal val lambda_11: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = 662046154,
        tracked = false,
        block = `ComposableSingletons$FocusScreenKt$3`
    ).uncheckedLambda()

    internal val lambda_12: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = -429936269,
        tracked = false,
        block = `ComposableSingletons$FocusScreenKt$4`
    ).uncheckedLambda()

    internal val lambda_13: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = -1536460545,
        tracked = false,
        block = `ComposableSingletons$FocusScreenKt$5`
    ).uncheckedLambda()

    internal val lambda_14: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = -1032573190,
        tracked = false,
        block = `ComposableSingletons$FocusScreenKt$6`
    ).uncheckedLambda()
}

/**
 * Kotlin's checked cast to a function type tests the arity, and a composable lambda (such as the
 * one composableLambdaInstance returns) reports arity 2, so a cast to a type with a receiver
 * throws. An unchecked cast leaves the plain class check, which it passes.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> Any.uncheckedLambda(): T = this as T

// A block with a receiver must be a real three-argument lambda (receiver, composer, changed), as
// composableLambdaInstance casts its block that way when it runs.
private fun <S> receiverBlock(content: @Composable S.() -> Unit): (S, Composer, Int) -> Unit {
    val composable = content.uncheckedLambda<(S, Composer, Int) -> Unit>()
    return { receiver, composer, changed -> composable(receiver, composer, changed) }
}

// The blocks: button labels, the "not enabled" warning and the PIN field labels of the focus screen.
internal val `ComposableSingletons$FocusScreenKt$1`: (RowScope, Composer, Int) -> Unit = receiverBlock { Text("←") }

internal val `ComposableSingletons$FocusScreenKt$2`: (RowScope, Composer, Int) -> Unit = receiverBlock { Text("বাতিল") }

internal val `ComposableSingletons$FocusScreenKt$3`: (RowScope, Composer, Int) -> Unit = receiverBlock {
    Text("কুইক সেটআপ (শুধু Chrome ও ইমার্জেন্সি কল)")
}

internal val `ComposableSingletons$FocusScreenKt$4`: (RowScope, Composer, Int) -> Unit = receiverBlock { Text("সব অ্যাপই চলবে ✓") }

internal val `ComposableSingletons$FocusScreenKt$5`: (RowScope, Composer, Int) -> Unit = receiverBlock { Text("চালাবো") }

internal val `ComposableSingletons$FocusScreenKt$6`: (RowScope, Composer, Int) -> Unit = receiverBlock { Text("Open") }

internal val `ComposableSingletons$FocusScreenKt$7`: (ColumnScope, Composer, Int) -> Unit = receiverBlock {
    Text("Accessibility Service এখনো চালু করা হয়নি — নিচের পারমিশন লিস্ট থেকে চালু করো", color = SustError, fontWeight = FontWeight.Bold, modifier = Modifier.padding(12.dp))
}

internal val `ComposableSingletons$FocusScreenKt$8`: (RowScope, Composer, Int) -> Unit = receiverBlock { Text("সেশন চালু") }

internal val `ComposableSingletons$FocusScreenKt$9`: (RowScope, Composer, Int) -> Unit = receiverBlock { Text("সেশন বন্ধ") }

internal val `ComposableSingletons$FocusScreenKt$10`: @Composable () -> Unit = { Text("সেশন PIN সেট করুন") }

internal val `ComposableSingletons$FocusScreenKt$11`: @Composable () -> Unit = { Text("আবার PIN লিখুন") }

internal val `ComposableSingletons$FocusScreenKt$12`: (RowScope, Composer, Int) -> Unit = receiverBlock { Text("PIN কনফার্ম") }

internal val `ComposableSingletons$FocusScreenKt$13`: @Composable () -> Unit = { Text("PIN দিন (বন্ধ করতে)") }

internal val `ComposableSingletons$FocusScreenKt$14`: (RowScope, Composer, Int) -> Unit = receiverBlock { Text("OK (বন্ধ), সেব্যাক") }
