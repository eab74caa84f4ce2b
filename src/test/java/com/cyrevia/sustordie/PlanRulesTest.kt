/*
 * Unit-checks, under Robolectric, the rules behind the day screens: how Store keeps task ticks and
 * turns them into a day's percent, how the previous day's open tasks are found, how a custom
 * chapter and English block relabel a day through effectiveDay, how timetableFor shifts its rows,
 * and how loadPlan and loadUdvash read the real assets. Most days are built by the day helper, and
 * ticks and custom choices go through one Store on the Robolectric application.
 */
package com.cyrevia.sustordie

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the Today / Plan / Udvash jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class PlanRulesTest {
    /**
     * The Robolectric application context, which backs the Store below.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val store = Store(app)
    private fun task(id: Int, kind: String, label: String) = TaskItem(id, kind, label)
    /**
     * Builds a PlanDay numbered no whose date string is a fixed prefix plus no, so it only looks
     * like a real date for a one-digit no; the English block defaults to "Tense" and the round to
     * 1.
     */
    private fun day(no: Int, vararg tasks: TaskItem, english: String? = "Tense") =
        PlanDay(no, "2026-12-0$no", "study", "chapter", "পদার্থ · অধ্যায় 1", "ভেক্টর", english, 1, tasks.toList())

    /**
     * Ticks are keyed by task id, and the percent is ticked tasks times 100 divided by the task
     * count, rounded down: 1 of 3 gives 33 and 2 of 3 gives 66, not 67. A day with no tasks gives
     * 0.
     */
    @Test fun ticksAreKeptPerTaskIdAndThePercentRoundsDown() {
        val d = day(2, task(1, "class", "a"), task(12, "book", "b"), task(120, "qb", "c"))
        store.setTicked(12, true)
        assertTrue(store.isTicked(12)); assertFalse(store.isTicked(1)); assertFalse(store.isTicked(120))
        assertEquals(33, store.percentFor(d))
        store.setTicked(1, true)
        assertEquals(66, store.percentFor(d))
        store.setTicked(120, true)
        assertEquals(100, store.percentFor(d))
        // After this untick, tasks 1 and 120 stay ticked, so the relabelled copy below still
        // counts 2 of 3, which is 66.
        store.setTicked(12, false)
        assertFalse(store.isTicked(12)); assertTrue(store.isTicked(1))
        assertEquals(0, store.percentFor(day(3)))
        // A relabelled copy keeps the ids, so its ticks are the plan day's ticks.
        assertEquals(66, store.percentFor(effectiveDayWith(d, syllabusChapters()[20], "Voice")))
    }

    /**
     * The previous day is the one whose dayNo is one less, found in any list order: d1 is found in
     * [d4, d2, d1]. Only its unticked tasks come back, so with 11 ticked only 12 is left.
     */
    @Test fun previousDayIsFoundByDayNumberAndOnlyItsOpenTasksCount() {
        val d1 = day(1, task(11, "class", "x"), task(12, "book", "y")); val d2 = day(2); val d4 = day(4)
        store.setTicked(11, true)
        assertEquals(listOf(12), store.unfinishedFromPrevious(d2, listOf(d4, d2, d1)).map { it.id })
        // Day 1 has no predecessor, and day 4's predecessor, day 3, is not in the list, so both
        // give an empty list rather than an earlier day.
        assertTrue(store.unfinishedFromPrevious(d1, listOf(d1, d2)).isEmpty())
        assertTrue(store.unfinishedFromPrevious(d4, listOf(d1, d2, d4)).isEmpty())
    }

    /**
     * Custom choices are stored per dayNo. effectiveDay swaps the title, the main label, the
     * chapter name in the class, book and qb labels and the English task's block name, but leaves
     * the exam label and every task id alone.
     */
    @Test fun customChapterAndEnglishRelabelTheDayAndResetRestoresIt() {
        val d = day(5, task(1, "class", "ক্লাস: ভেক্টর"), task(2, "book", "বই: ভেক্টর"), task(3, "qb", "প্রশ্ন: ভেক্টর"),
            task(4, "english", "English: Tense"), task(5, "exam", "পরীক্ষা: ভেক্টর ও Tense"))
        // A syllabus chapter chosen by subjectBn and chapterNo, so it differs from the day's own
        // chapter.
        val ch = syllabusChapters().first { it.subjectBn == "রসায়ন" && it.chapterNo == 2 }
        // Day 6 gets the same chapter, so the test can check below that clearing day 5 leaves
        // other days' choices alone.
        store.setCustomMain(5, ch); store.setCustomMain(6, ch); store.setCustomEnglish(5, "Narration")
        val e = effectiveDay(d, store)
        assertEquals(ch.titleBn, e.title); assertEquals(ch.mainLabelBn, e.mainLabel); assertEquals("Narration", e.englishBlock)
        assertEquals(listOf("ক্লাস: ${ch.titleBn}", "বই: ${ch.titleBn}", "প্রশ্ন: ${ch.titleBn}", "English: Narration", "পরীক্ষা: ভেক্টর ও Tense"),
            e.tasks.map { it.label })
        assertEquals(d.tasks.map { it.id }, e.tasks.map { it.id })
        // A day without an English block ignores a custom block.
        assertNull(effectiveDayWith(day(7, english = null), null, "Narration").englishBlock)
        // Once both of day 5's choices are cleared, effectiveDay must give back a day equal to the
        // plan day.
        store.clearCustomMain(5); store.clearCustomEnglish(5)
        assertEquals(d, effectiveDay(d, store))
        assertEquals(ch, store.getCustomMain(6))
    }

    /**
     * Rows start at 06:00 with no offset, in Bengali digits. The offset is in minutes and moves
     * every row: -60 puts the first row at 05:00, and +60 puts row 2 at 07:30 – 11:30.
     */
    @Test fun timetableShiftsEveryRowAndWrapsPastMidnight() {
        val rows = timetableFor(day(1), 0)
        assertEquals("০৬:০০ – ০৬:৩০", rows[0].time)
        assertTrue(rows.any { it.text.contains("ভেক্টর") } && rows.any { it.text.endsWith("Tense") })
        assertEquals(rows.count { it.isPrayer }, 4)
        assertEquals("০৫:০০ – ০৫:৩০", timetableFor(day(1), -60)[0].time)
        assertEquals("০৭:৩০ – ১১:৩০", timetableFor(day(1), 60)[2].time)
        // Moved 180 minutes, the last row must still read as this time of day, so hours wrap
        // rather than running past the end of the day.
        assertEquals("১২:২০ – ১২:৩০", timetableFor(day(1), 180).last().time)
        // With no English block and the default offset, row 7 ends in a plain ": English" instead
        // of a block name.
        assertTrue(timetableFor(day(1, english = null))[7].text.endsWith(": English"))
    }

    /**
     * Reads the shipped plan and Udvash assets, so these checks hold only for the data in those
     * files.
     */
    @Test fun planAndUdvashLoadWithTheirOptionalKeys() {
        val plan = loadPlan(app)
        assertEquals("2026-12-07", plan.days.first().date); assertEquals("2027-01-17", plan.days.last().date)
        assertTrue(plan.alarms.all { it.enabled })                       // "enabled" missing → true
        assertTrue(plan.deadlines.any { it.examDate == null })           // exam_date null → null, not "null"
        val last = plan.days.last()
        assertNull(last.englishBlock); assertEquals(0, last.englishRound) // both keys missing
        // Day numbers are unique, and the previous-day lookup above relies on this.
        assertEquals(plan.days.size, plan.days.map { it.dayNo }.toSet().size)
        assertEquals(20, englishBlocks(plan).size)                       // the syllabus counts /২০
        // Any day that has an English block also has a positive round.
        assertTrue(plan.days.all { it.englishBlock == null || it.englishRound > 0 })
        val u = loadUdvash(app)
        assertTrue(u.routine.any { it.struck } && u.routine.any { !it.struck })
        val rows = u.syllabus.flatMap { it.rows }
        // Exactly two syllabus rows have no part, counting a part that is set to null and a part
        // key that is missing altogether.
        assertTrue(rows.any { it.part != null }); assertEquals(2, rows.count { it.part == null }) // null and missing
        assertFalse(u.medicalEnglish.isEmpty() || u.durations.isEmpty() || u.notes.isEmpty())
    }
}
