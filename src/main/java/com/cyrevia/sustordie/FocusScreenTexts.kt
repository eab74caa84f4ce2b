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
object FocusScreenTexts {
    /**
     * tracked = false: the block captures nothing, so one instance is shared and never
     * invalidated. The key identifies the composition group, so changing it discards state
     * remembered inside.
     */
    internal val backLabel: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = -1830743258,
        tracked = false,
        block = backLabelBlock
    ).uncheckedLambda()

    internal val serviceOffWarning: @Composable ColumnScope.() -> Unit = composableLambdaInstance(
        key = -1959032262,
        tracked = false,
        block = serviceOffWarningBlock
    ).uncheckedLambda()

    /**
     * composableLambdaInstance returns a loosely typed lambda, so the cast fixes the receiver type
     * the caller's slot expects.
     */
    internal val startSessionLabel: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = 1998787604,
        tracked = false,
        block = startSessionLabelBlock
    ).uncheckedLambda()

    internal val stopSessionLabel: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = -2088389955,
        tracked = false,
        block = stopSessionLabelBlock
    ).uncheckedLambda()

    /**
     * No receiver, so setPinLabel, repeatPinLabel and exitPinLabel fit plain composable slots,
     * not RowScope or ColumnScope content.
     */
    internal val setPinLabel: @Composable () -> Unit = composableLambdaInstance(
        key = -1962153517,
        tracked = false,
        block = setPinLabelBlock
    ) as @Composable () -> Unit

    internal val repeatPinLabel: @Composable () -> Unit = composableLambdaInstance(
        key = -1455604868,
        tracked = false,
        block = repeatPinLabelBlock
    ) as @Composable () -> Unit

    internal val confirmPinLabel: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = -2026714947,
        tracked = false,
        block = confirmPinLabelBlock
    ).uncheckedLambda()

    internal val exitPinLabel: @Composable () -> Unit = composableLambdaInstance(
        key = -909116750,
        tracked = false,
        block = exitPinLabelBlock
    ) as @Composable () -> Unit

    internal val exitConfirmLabel: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = -2027582024,
        tracked = false,
        block = exitConfirmLabelBlock
    ).uncheckedLambda()

    internal val cancelLabel: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = -1109918133,
        tracked = false,
        block = cancelLabelBlock
    ).uncheckedLambda()

    internal val quickSetupLabel: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = 662046154,
        tracked = false,
        block = quickSetupLabelBlock
    ).uncheckedLambda()

    internal val allowAllAppsLabel: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = -429936269,
        tracked = false,
        block = allowAllAppsLabelBlock
    ).uncheckedLambda()

    internal val runLabel: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = -1536460545,
        tracked = false,
        block = runLabelBlock
    ).uncheckedLambda()

    internal val openLabel: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = -1032573190,
        tracked = false,
        block = openLabelBlock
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
internal val backLabelBlock: (RowScope, Composer, Int) -> Unit = receiverBlock { Text("←") }

internal val cancelLabelBlock: (RowScope, Composer, Int) -> Unit = receiverBlock { Text("বাতিল") }

internal val quickSetupLabelBlock: (RowScope, Composer, Int) -> Unit = receiverBlock {
    Text("কুইক সেটআপ (শুধু Chrome ও ইমার্জেন্সি কল)")
}

internal val allowAllAppsLabelBlock: (RowScope, Composer, Int) -> Unit = receiverBlock { Text("সব অ্যাপই চলবে ✓") }

internal val runLabelBlock: (RowScope, Composer, Int) -> Unit = receiverBlock { Text("চালাবো") }

internal val openLabelBlock: (RowScope, Composer, Int) -> Unit = receiverBlock { Text("Open") }

internal val serviceOffWarningBlock: (ColumnScope, Composer, Int) -> Unit = receiverBlock {
    Text("Accessibility Service এখনো চালু করা হয়নি — নিচের পারমিশন লিস্ট থেকে চালু করো", color = SustError, fontWeight = FontWeight.Bold, modifier = Modifier.padding(12.dp))
}

internal val startSessionLabelBlock: (RowScope, Composer, Int) -> Unit = receiverBlock { Text("সেশন চালু") }

internal val stopSessionLabelBlock: (RowScope, Composer, Int) -> Unit = receiverBlock { Text("সেশন বন্ধ") }

internal val setPinLabelBlock: @Composable () -> Unit = { Text("সেশন PIN সেট করুন") }

internal val repeatPinLabelBlock: @Composable () -> Unit = { Text("আবার PIN লিখুন") }

internal val confirmPinLabelBlock: (RowScope, Composer, Int) -> Unit = receiverBlock { Text("PIN কনফার্ম") }

internal val exitPinLabelBlock: @Composable () -> Unit = { Text("PIN দিন (বন্ধ করতে)") }

internal val exitConfirmLabelBlock: (RowScope, Composer, Int) -> Unit = receiverBlock { Text("OK (বন্ধ), সেব্যাক") }
