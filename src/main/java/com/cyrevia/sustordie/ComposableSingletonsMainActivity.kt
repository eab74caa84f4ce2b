package com.cyrevia.sustordie

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$MainActivityKt` {
    internal val lambda_1: @Composable () -> Unit = composableLambdaInstance(
        key = -1692630152,
        tracked = false,
        block = `ComposableSingletons$MainActivityKt$1`
    ) as @Composable () -> Unit

    /**
     * lambda_2 runs block 2, which passes lambda_1 as the theme content, so the app content always
     * renders inside the theme.
     */
    internal val lambda_2: @Composable () -> Unit = composableLambdaInstance(
        key = 2057058900,
        tracked = false,
        block = `ComposableSingletons$MainActivityKt$2`
    ) as @Composable () -> Unit
}

internal val `ComposableSingletons$MainActivityKt$1`: @Composable () -> Unit = {
    SustOrDieApp()
}

// Wraps the app content in the app theme.
internal val `ComposableSingletons$MainActivityKt$2`: @Composable () -> Unit = {
    SustOrDieTheme(`ComposableSingletons$MainActivityKt`.lambda_1)
}
