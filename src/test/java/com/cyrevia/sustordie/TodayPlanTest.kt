/*
 * Clicks through MainActivity as a user would and checks both the screen and what Store saved:
 * task ticks that survive a restart, custom chapter and English block and their reset, the
 * study-start anchor, edited motivations, syllabus ticks, the Plan tab's inline ticks, the Udvash
 * tab and the applied state of deadlines. The helpers find a text and, before use, scroll it into
 * view with node, tap or tab.
 */
package com.cyrevia.sustordie

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Today, Plan, Syllabus, Udvash and Deadlines jobs, clicked through from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class TodayPlanTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Lazy, because rule.activity exists only once the rule has launched the activity, after the
     * property initializers have run.
     */
    private val plan by lazy { loadPlan(rule.activity) }
    /**
     * A second Store on the activity's context, used to read back what the screens wrote.
     */
    private val store by lazy { Store(rule.activity) }

    /**
     * Substring match unless exact is set.
     */
    private fun has(text: String, exact: Boolean = false) =
        rule.onAllNodesWithText(text, substring = !exact).fetchSemanticsNodes().isNotEmpty()
    private fun shows(text: String) = assertTrue(text, has(text))
    /** Scrolls the text into view (composing it if needed; nested lists too) and returns its own node. */
    private fun node(text: String, exact: Boolean = false): SemanticsNodeInteraction {
        // Uses the unmerged tree, so the returned node is the text's own node and not a merged
        // parent.
        val n = rule.onAllNodesWithText(text, substring = !exact, useUnmergedTree = true).onFirst()
        // performScrollTo needs a scrollable ancestor and fails inside a dialog, so its error is
        // ignored.
        if (has(text, exact)) try { n.performScrollTo() } catch (e: AssertionError) { } // none in a dialog
        try {
            // Then only the first scrollable container is scrolled to the text. A failure is
            // ignored, and assertExists fails the test if the text is still missing.
            rule.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text, substring = !exact))
        } catch (e: AssertionError) { }
        return n.assertExists()
    }
    private fun tap(text: String, exact: Boolean = false) { node(text, exact).performClick(); rule.waitForIdle() }
    private fun tab(label: String) { rule.onAllNodesWithText(label).onFirst().performClick(); rule.waitForIdle() }
    /**
     * The toggle that has an ancestor holding the label, which is the check box in that task's
     * row.
     */
    private fun box(label: String) = rule.onNode(isToggleable() and hasAnyAncestor(hasText(label, substring = true)))
    /** Opens a plan day on the Today tab by tapping its card on the Plan tab. */
    private fun openDay(d: PlanDay) { tab("পুরো রুটিন"); tap("দিন ${d.dayNo} • ${d.date}"); shows("দিন ${d.dayNo} · ${d.date}") }

    @Test fun todayTickIsStoredAndSurvivesARestartAndYesterdaysOpenTasksShow() {
        val day1 = plan.days[0]; val day2 = plan.days[1]
        openDay(day2)
        shows(day2.mainLabel); shows(day2.title); shows("English: ${day2.englishBlock} (রাউন্ড ${day2.englishRound})")
        shows("গতকালের অসমাপ্ত কাজ")
        // Day 1 has no ticks in this test, so its first task shows among yesterday's open tasks.
        shows("• ${day1.tasks[0].label}")
        // The default day (today's, else the next, else the first) shows at start and after a restart.
        val today = java.time.LocalDate.now().toString()
        val day = plan.days.firstOrNull { it.date == today } ?: plan.days.firstOrNull { it.date > today } ?: plan.days.first()
        tab("পুরো রুটিন"); tab("আজকের দিন")
        shows("দিন ${day.dayNo} · ${day.date}"); shows("0%")
        val label = day.tasks[0].label
        tap(label)
        assertTrue(store.isTicked(day.tasks[0].id))
        // One tick shows 100 divided by the task count, rounded down like percentFor: 5 tasks
        // would give 20%.
        shows("${100 / day.tasks.size}%"); box(label).assertIsOn()
        // recreate rebuilds the activity, so the percent and the box must now come from Store and
        // not from memory.
        rule.activityRule.scenario.recreate(); rule.waitForIdle()
        shows("${100 / day.tasks.size}%"); node(label); box(label).assertIsOn()
    }

    @Test fun chapterAndEnglishPickersRelabelTheDayAndResetRestoresIt() {
        val d = plan.days[0]
        val classTask = d.tasks.first { it.kind == "class" }.label
        openDay(d)
        tap("বিষয় বদলাও ▸"); tap("অন্য অধ্যায় বাছাই করো"); tap("রসায়ন", exact = true)
        tap("রসায়ন ১ম পত্র · অধ্যায় 2 — গুণগত রসায়ন")
        // The class task's label is expected with the day's title replaced by the new chapter's
        // title.
        shows("রসায়ন ১ম পত্র · অধ্যায় 2"); shows(classTask.replace(d.title, "গুণগত রসায়ন"))
        shows("ক্লাস — আজকের চ্যাপ্টার: গুণগত রসায়ন"); shows("বদলানো আছে")
        assertEquals("গুণগত রসায়ন", store.getCustomMain(d.dayNo)?.titleBn)
        // Any English block that differs from the day's own.
        val other = englishBlocks(plan).first { it != d.englishBlock }
        tap("বিষয় বদলাও ▸"); tap("English ব্লক বদলাও"); tap("— $other")
        shows("English: $other (রাউন্ড ${d.englishRound})"); shows("English — আজকের ব্লক (বাধ্যতামূলক): $other")
        assertEquals(other, store.getCustomEnglish(d.dayNo))
        tap("বিষয় বদলাও ▸"); tap("মূল অধ্যায়ে ফিরে যাও")
        tap("বিষয় বদলাও ▸"); tap("English ব্লক মূলে ফিরে যাও")
        // The trailing "(" matches the start of the restored block's round text.
        shows(classTask); shows("English: ${d.englishBlock} (")
        assertFalse(has("বদলানো আছে"))
        assertNull(store.getCustomMain(d.dayNo)); assertNull(store.getCustomEnglish(d.dayNo))
    }

    @Test fun timetableFollowsTheStudyStartSetOnTheAlarmsTab() {
        shows("আজকের সময়সূচি — সকাল ৬টা থেকে"); shows("০৬:০০ – ০৬:৩০")
        // One press of "+" moves the anchor from 06:00 to 07:00, as the assertion below shows.
        tab("অ্যালার্ম"); tap("দিন শুরুর সময় বদলাও"); tap("+", exact = true); tap("সেভ করুন")
        assertEquals("07:00", store.studyStartAnchor)
        tab("আজকের দিন")
        // Every Today row follows the anchor, so the old 06:00 row is gone.
        shows("দিন শুরু 07:00 AM থেকে"); shows("০৭:০০ – ০৭:৩০"); assertFalse(has("০৬:০০ – ০৬:৩০"))
    }

    @Test fun headerCountdownShuffleAndEditedMotivations() {
        // Only the part before the first "•" is compared.
        shows(sustCountdownText().substringBefore("•"))
        val first = "\"${plan.motivations[0]}\""
        node(first)
        // Shuffles up to 20 times until the first line leaves the screen. The test fails if it
        // never does.
        for (i in 0 until 20) { if (!has(first)) break; tap("🔁") }
        assertFalse(has(first))
        tap("লাইন এডিট করুন")
        // Lines are split on "||" and trimmed, as the two separate quoted lines and the saved list
        // show.
        rule.onNodeWithText("মোটিভেশন লাইন (|| দিয়ে অনেকগুলো)").performTextReplacement("প্রথম লাইন || দ্বিতীয় লাইন")
        tap("সেভ করুন")
        shows("\"প্রথম লাইন\""); shows("\"দ্বিতীয় লাইন\""); assertFalse(has("\"${plan.motivations[1]}\""))
        // The empty default is not used, because the saved list is returned.
        assertEquals(listOf("প্রথম লাইন", "দ্বিতীয় লাইন"), store.loadMotivations(emptyList()))
    }

    @Test fun focusAndSyllabusCardsOpenTheirScreensAndBackReturns() {
        // Each card replaces the Today content with its own screen until a back button returns.
        tap("সিলেবাস"); shows("সিলেবাস ট্র্যাকিং"); assertFalse(has("আজকের কাজ (টিক দাও)"))
        tap("← Back"); shows("আজকের কাজ (টিক দাও)")
        tap("শুরু করুন"); shows("ফোকাস মোড"); assertFalse(has("আজকের কাজ (টিক দাও)"))
        tap("←", exact = true); shows("আজকের কাজ (টিক দাও)")
    }

    @Test fun syllabusTickIsStoredAndCountsFollowWithTheRightTotals() {
        // The 71 total is physics 21, chemistry 10, higher maths 20 and English 20.
        tap("সিলেবাস"); shows("মোট: 0/৭১"); shows("পদার্থবিজ্ঞান — 0/২১")
        // The first toggle is the first physics chapter, stored under the key checked next.
        rule.onAllNodes(isToggleable()).onFirst().performClick(); rule.waitForIdle()
        assertTrue(store.isSyllabusTicked("physics-১ম পত্র-1"))
        shows("মোট: 1/৭১"); shows("পদার্থবিজ্ঞান — 1/২১")
        node("রসায়ন — 0/১০"); node("উচ্চতর গণিত — 0/২০"); node("ইংরেজি — 0/২০")
    }

    @Test fun planListsDaysTicksInlineRedrawAndACardOpensTheDay() {
        val d = plan.days[0]
        tab("পুরো রুটিন")
        shows("দিন ${d.dayNo} • ${d.date}"); shows("${d.tasks.size} টি কাজ"); shows("▢ অসম্পন্ন")
        // Tapping the tick counter opens the inline tick list, whose toggles are taken to follow
        // the day's task order.
        tap("(0/${d.tasks.size} টিক)")
        val boxes = rule.onAllNodes(isToggleable())
        for (i in d.tasks.indices) { boxes[i].performScrollTo().performClick(); rule.waitForIdle() }
        for (i in d.tasks.indices) boxes[i].assertIsOn()
        assertTrue(d.tasks.all { store.isTicked(it.id) })
        shows("✓ সম্পন্ন")
        // After closing, the card's counter reads all tasks ticked, and opening the card shows the
        // day at 100%.
        tap("বন্ধ করুন"); shows("(${d.tasks.size}/${d.tasks.size} টিক)")
        tap("দিন ${d.dayNo} • ${d.date}")
        shows("দিন ${d.dayNo} · ${d.date}"); shows("100%")
    }

    @Test fun udvashTabShowsRoutineSyllabusNotesDurationsAndMedicalWeeks() {
        val u = loadUdvash(rule.activity)
        tab("উদ্ভাস")
        // The first routine entry that has offline items, so offline[0] exists.
        val r = u.routine.first { it.offline.isNotEmpty() }
        node("${r.date} · ${r.day}"); shows("• ${r.offline[0]}")
        val g = u.syllabus[0]; val row = g.rows[0]
        node(g.heading, exact = true); shows("• ${row.code} (${row.part})"); shows("↳ ${row.lines[0]}")
        // Every note, duration heading, the syllabus title and each medical English entry must
        // exist, each scrolled into view in turn.
        for (t in u.notes + u.durations.map { it.heading } + u.syllabusTitle + u.medicalEnglish.map { it.english }) node(t, exact = true)
    }

    @Test fun deadlinesListEveryEntryAndTheButtonTogglesDone() {
        tab("ডেডলাইন")
        // A missing exam date shows as "—". Digits are shown in Bengali.
        for (dl in plan.deadlines) { node(dl.note); shows(dl.name); shows(toBnDigits(dl.examDate ?: "—")) }
        // The applied state is stored under name|unit.
        val dl = plan.deadlines[0]; val key = "${dl.name}|${dl.unit}"
        node(dl.note); tap("সব কাজ শেষ")
        assertTrue(store.isApplied(key)); shows("আনউম্ব্যানরেকেড")
        // Tapping the changed button again clears the state, and the button goes back.
        tap("আনউম্ব্যানরেকেড")
        assertFalse(store.isApplied(key)); assertFalse(has("আনউম্ব্যানরেকেড"))
    }
}
