package com.cyrevia.sustordie

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

object MainActivityContent {
    internal val appContent: @Composable () -> Unit = composableLambdaInstance(
        key = -1692630152,
        tracked = false,
        block = appContentBlock
    ) as @Composable () -> Unit

    /**
     * themedAppContent runs themedAppContentBlock, which passes appContent as the theme content,
     * so the app content always renders inside the theme.
     */
    internal val themedAppContent: @Composable () -> Unit = composableLambdaInstance(
        key = 2057058900,
        tracked = false,
        block = themedAppContentBlock
    ) as @Composable () -> Unit
}

internal val appContentBlock: @Composable () -> Unit = {
    SustOrDieApp()
}

// Wraps the app content in the app theme.
internal val themedAppContentBlock: @Composable () -> Unit = {
    SustOrDieTheme(MainActivityContent.appContent)
}
