/*
 * Launches MainActivity through the compose rule and checks that the start screen and each tab
 * show text from the plan and Udvash assets, which are loaded here with the activity's context.
 */
package com.cyrevia.sustordie

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertTrue
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun shows(text: String) =
        assertTrue(text, rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty())

    private fun tab(label: String) { rule.onAllNodesWithText(label).onFirst().performClick(); rule.waitForIdle() }

    @Test fun startsAndEachTabShowsItsContentFromTheAssets() {
        val plan = loadPlan(rule.activity)
        val udvash = loadUdvash(rule.activity)
        val today = java.time.LocalDate.now().toString()
        // The expected start day: today's date, else the first later date, else the first day.
        // Comparing strings works because ISO yyyy-MM-dd dates sort in date order.
        val day = plan.days.firstOrNull { it.date == today } ?: plan.days.firstOrNull { it.date > today } ?: plan.days.first()
        // The Today header uses "·" between day and date, while the plan card below uses "•".
        shows("দিন ${day.dayNo} · ${day.date}")
        tab("পুরো রুটিন"); shows("দিন ${plan.days.first().dayNo} • ${plan.days.first().date}")
        tab("উদ্ভাস"); shows(udvash.marathonColumn)
        tab("ডেডলাইন"); shows(plan.deadlines.first().note)
        tab("অ্যালার্ম")
        val first = shiftedAlarmDefaults().first().label
        // Scrolls the alarm tab's scrollable list to the first default alarm's label before
        // checking that it is shown.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(first, substring = true)); shows(first)
    }
}
