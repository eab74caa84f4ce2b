/*
 * Loads two bundled JSON assets into data objects with org.json and derives the daily timetable,
 * default alarms, the chapter list and English block choices from fixed tables or the loaded plan.
 * loadPlan and loadUdvash each read a whole asset, then walk its arrays in index order, so list
 * order matches file order. Required keys use get* calls, which throw JSONException when absent;
 * only a few fields fall back through opt* or isNull. effectiveDay pulls a day's custom chapter
 * and English block from Store and passes them to effectiveDayWith, which returns a modified copy
 * of the day.
 */
package com.cyrevia.sustordie

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

fun loadPlan(context: Context): PlanData {
    // use closes the reader even when readText throws. The asset is re-read and re-parsed on every
    // call, with nothing cached.
    val json = context.assets.open("plan.json").bufferedReader().use { it.readText() }
    val root = JSONObject(json)

    val alarms = mutableListOf<AlarmItem>()
    val alarmsArr = root.getJSONArray("alarms")
    for (i in 0 until alarmsArr.length()) {
        val a = alarmsArr.getJSONObject(i)
        // An alarm without an "enabled" key counts as enabled.
        alarms.add(AlarmItem(a.getString("time"), a.getString("label"), a.optBoolean("enabled", true)))
    }

    val motivations = mutableListOf<String>()
    val motArr = root.getJSONArray("motivations")
    for (i in 0 until motArr.length()) motivations.add(motArr.getString(i))

    val deadlines = mutableListOf<DeadlineItem>()
    val dlArr = root.getJSONArray("deadlines")
    for (i in 0 until dlArr.length()) {
        val d = dlArr.getJSONObject(i)
        // isNull is true both for a missing key and for a JSON null, so either one gives a null
        // examDate. The other four fields are required.
        deadlines.add(
            DeadlineItem(
                name = d.getString("name"),
                unit = d.getString("unit"),
                examDate = if (d.isNull("exam_date")) null else d.getString("exam_date"),
                status = d.getString("status"),
                note = d.getString("note")
            )
        )
    }

    val days = mutableListOf<PlanDay>()
    val daysArr = root.getJSONArray("days")
    for (i in 0 until daysArr.length()) {
        val d = daysArr.getJSONObject(i)
        val tasks = mutableListOf<TaskItem>()
        val tArr = d.getJSONArray("tasks")
        for (j in 0 until tArr.length()) {
            val t = tArr.getJSONObject(j)
            // getInt coerces a numeric string such as "7" and throws on text that is not a number.
            tasks.add(TaskItem(t.getInt("id"), t.getString("kind"), t.getString("label")))
        }
        // english_block becomes null when it is missing or null, and a missing english_round
        // becomes 0.
        days.add(
            PlanDay(
                dayNo = d.getInt("day_no"),
                date = d.getString("date"),
                kind = d.getString("kind"),
                phase = d.getString("phase"),
                mainLabel = d.getString("main_label"),
                title = d.getString("title"),
                englishBlock = if (d.isNull("english_block")) null else d.getString("english_block"),
                englishRound = d.optInt("english_round", 0),
                tasks = tasks
            )
        )
    }

    return PlanData(alarms, motivations, deadlines, days)
}

/**
 * Strings are copied in index order. getString also coerces numbers and booleans to text.
 */
private fun JSONArray.toStringList(): List<String> {
    val out = mutableListOf<String>()
    for (i in 0 until length()) out.add(getString(i))
    return out
}

/**
 * Same parse pattern as loadPlan. The "header" object's fields are flattened straight into
 * UdvashData.
 */
fun loadUdvash(context: Context): UdvashData {
    val json = context.assets.open("udvash.json").bufferedReader().use { it.readText() }
    val root = JSONObject(json)
    val header = root.getJSONObject("header")
    val routine = mutableListOf<UdvashDay>()
    val routineArr = root.getJSONArray("routine")
    for (i in 0 until routineArr.length()) {
        val d = routineArr.getJSONObject(i)
        // "struck" defaults to false. The marathon, live and offline arrays are required, though
        // each may be empty.
        routine.add(
            UdvashDay(
                date = d.getString("date"),
                day = d.getString("day"),
                struck = d.optBoolean("struck", false),
                marathon = d.getJSONArray("marathon").toStringList(),
                live = d.getJSONArray("live").toStringList(),
                offline = d.getJSONArray("offline").toStringList()
            )
        )
    }
    val durations = mutableListOf<UdvashDuration>()
    val durArr = root.getJSONArray("durations")
    for (i in 0 until durArr.length()) {
        val d = durArr.getJSONObject(i)
        durations.add(UdvashDuration(d.getString("heading"), d.getJSONArray("lines").toStringList()))
    }
    val syllabus = mutableListOf<UdvashSyllabusGroup>()
    val sArr = root.getJSONArray("syllabus")
    for (i in 0 until sArr.length()) {
        val s = sArr.getJSONObject(i)
        val rows = mutableListOf<UdvashSyllabusRow>()
        val rArr = s.getJSONArray("rows")
        for (j in 0 until rArr.length()) {
            val r = rArr.getJSONObject(j)
            rows.add(
                UdvashSyllabusRow(
                    code = r.getString("code"),
                    part = if (r.isNull("part")) null else r.getString("part"),
                    lines = r.getJSONArray("lines").toStringList()
                )
            )
        }
        syllabus.add(UdvashSyllabusGroup(s.getString("heading"), rows))
    }
    val medical = mutableListOf<UdvashMedicalWeek>()
    val mArr = root.getJSONArray("medicalEnglish")
    for (i in 0 until mArr.length()) {
        val m = mArr.getJSONObject(i)
        medical.add(UdvashMedicalWeek(m.getString("week"), m.getString("english")))
    }
    // notes and syllabusTitle come from the root object, not from the header.
    return UdvashData(
        title = header.getString("title"),
        subtitle = header.getString("subtitle"),
        batch = header.getString("batch"),
        helplineNumber = header.getString("helplineNumber"),
        step = header.getString("step"),
        marathonColumn = header.getString("marathonColumn"),
        liveColumn = header.getString("liveColumn"),
        offlineColumn = header.getString("offlineColumn"),
        routine = routine,
        notes = root.getJSONArray("notes").toStringList(),
        durations = durations,
        syllabusTitle = root.getString("syllabusTitle"),
        syllabus = syllabus,
        medicalEnglish = medical
    )
}

// ---- Timetable generation ----

fun bnTime12(totalMinutes: Int): String {
    // Kotlin's % keeps the sign of the dividend, so a negative input stays negative and is lifted
    // into 0..1439. For example, -30 gives -30, which becomes 1410, which is 23:30.
    var m = totalMinutes % (24 * 60)
    if (m < 0) m += 24 * 60
    var h = (m / 60) % 12
    // Hours 0 and 12 both print as 12, and no AM/PM marker is added. For example, 720 (noon) and 0
    // (midnight) both render as 12:00.
    if (h == 0) h = 12
    val s = "%02d:%02d".format(h, m % 60)
    // Each ASCII digit maps to its Bengali-script digit. The colon has no entry and passes through
    // unchanged.
    val map = mapOf(
        '0' to '০', '1' to '১', '2' to '২', '3' to '৩', '4' to '৪',
        '5' to '৫', '6' to '৬', '7' to '৭', '8' to '৮', '9' to '৯'
    )
    return s.map { map[it] ?: it }.joinToString("")
}

/** Timetable anchored to the 06:00 wake time; slot bounds are minutes since midnight. */
fun timetableFor(day: PlanDay, deltaMinutes: Int = 0): List<TimetableRow> {
    // When the day has no English block, the plain word "English" fills the English slot's text.
    val en = day.englishBlock ?: "English"
    // Each entry pairs (start, end, text) with (tag, isPrayer). Prayer rows overlap the slot they
    // share a start with, for example 360–370 inside 360–390, so row order is list order rather
    // than a sort by time. For example, 390 is 06:30 and 630 is 10:30.
    val base = listOf(
        Triple(360, 390, "ঘুম থেকে ওঠা, ফ্রেশ + আজকের পরিকল্পনা") to ("শুরু" to false),
        Triple(360, 370, "ঈশ্বরের উদ্দেশে প্রার্থনা (১০ মিনিট) — সকাল") to ("প্রার্থনা" to true),
        Triple(390, 630, "ক্লাস — আজকের চ্যাপ্টার: ${day.title} (২x-এ দেখলেও নোটসহ ৪ ঘণ্টা)") to ("ক্লাস · ৪ ঘণ্টা" to false),
        Triple(630, 690, "দুপুরের খাবার + বিশ্রাম") to ("বিরতি" to false),
        Triple(630, 640, "ঈশ্বরের উদ্দেশে প্রার্থনা (১০ মিনিট) — দুপুর") to ("প্রার্থনা" to true),
        Triple(690, 810, "প্র্যাকটিস বই — আজকের চ্যাপ্টারের প্রশ্ন") to ("বই · ২ ঘণ্টা" to false),
        Triple(810, 840, "বিরতি / হাঁটাহাঁটি") to ("বিরতি" to false),
        Triple(840, 960, "English — আজকের ব্লক (বাধ্যতামূলক): $en") to ("English · ২ ঘণ্টা" to false),
        Triple(960, 990, "বিশ্রাম / নাস্তা") to ("বিরতি" to false),
        Triple(960, 970, "ঈশ্বরের উদ্দেশে প্রার্থনা (১০ মিনিট) — সন্ধ্যা") to ("প্রার্থনা" to true),
        Triple(990, 1020, "অনলাইন পরীক্ষা — আজকের চ্যাপ্টার (যেকোনো ওয়েবসাইট)") to ("পরীক্ষা · আধা ঘণ্টা" to false),
        Triple(1020, 1065, "রাতের খাবার + পরিবারের সঙ্গে সময়") to ("বিরতি · ৪৫ মিনিট" to false),
        Triple(1065, 1245, "মাস্টার কোশ্চেন ব্যাংক প্র্যাকটিস — বিগত বছরের প্রশ্ন সমাধান") to ("কোশ্চেন ব্যাংক · ৩ ঘণ্টা" to false),
        Triple(1245, 1275, "সূত্র + ভুলের খাতা রিভিশন") to ("রিভিশন · আধা ঘণ্টা" to false),
        Triple(1275, 1290, "আগামীকালের প্রিভিউ + ঘুমের প্রস্তুতি") to ("শেষ" to false),
        Triple(1280, 1290, "ঈশ্বরের উদ্দেশে প্রার্থনা (১০ মিনিট) — রাত") to ("প্রার্থনা" to true),
    )
    // deltaMinutes moves both bounds of every row, and bnTime12 wraps any result past midnight.
    // For example, delta 30 turns 1275 into 1305, shown as 09:45.
    return base.map { (slot, meta) ->
        val (start, end, txt) = slot
        val (tag, prayer) = meta
        TimetableRow(
            "${bnTime12(start + deltaMinutes)} – ${bnTime12(end + deltaMinutes)}",
            txt,
            tag,
            prayer
        )
    }
}

/**
 * Every alarm here is enabled. Each 24-hour time equals the start of a non-prayer slot in
 * timetableFor at delta 0. For example, 17:45 is 1065 minutes and 20:45 is 1245.
 */
fun shiftedAlarmDefaults(): List<AlarmItem> = listOf(
    AlarmItem("06:00", "ঘুম থেকে ওঠা + দিনের পরিকল্পনা", true),
    AlarmItem("06:30", "ক্লাস শুরু (৪ ঘণ্টা)", true),
    AlarmItem("11:30", "প্র্যাকটিস বই (২ ঘণ্টা)", true),
    AlarmItem("14:00", "English (২ ঘণ্টা)", true),
    AlarmItem("16:30", "অনলাইন পরীক্ষা (আধা ঘণ্টা)", true),
    AlarmItem("17:45", "মাস্টার কোশ্চেন ব্যাংক প্র্যাকটিস (৩ ঘণ্টা)", true),
    AlarmItem("20:45", "সূত্র + ভুলের খাতা রিভিশন (আধা ঘণ্টা)", true),
)

/** The full study syllabus: first and second paper chapters of Physics, Chemistry and Higher Math. */
fun syllabusChapters(): List<CustomChapter> {
    // Any part other than "1" gets the second-paper label. The last argument joins subject, paper
    // label and chapter number into one label.
    fun ch(subject: String, part: String, n: Int, topic: String): CustomChapter {
        val partLabel = if (part == "1") "১ম পত্র" else "২য় পত্র"
        return CustomChapter(subject, partLabel, n, topic, "$subject $partLabel · অধ্যায় $n")
    }
    val out = mutableListOf<CustomChapter>()
    val physics1 = listOf(
        "ভৌত জগৎ ও পরিমাপ", "ভেক্টর", "গতিবিদ্যা", "নিউটনীয় বলবিদ্যা", "কাজ, শক্তি ও ক্ষমতা",
        "মহাকর্ষ ও অভিকর্ষ", "পদার্থের গাঠনিক ধর্ম", "পর্যায়বৃত্তিক গতি", "তরঙ্গ", "আদর্শ গ্যাস ও গ্যাসের গতিতত্ত্ব"
    )
    val physics2 = listOf(
        "তাপগতিবিদ্যা", "স্থির তড়িৎ", "চল তড়িৎ", "তড়িৎ প্রবাহের চৌম্বক ক্রিয়া ও চুম্বকত্ব",
        "তড়িৎ চৌম্বকীয় আবেশ ও পরিবর্তী প্রবাহ", "জ্যামিতিক আলোকবিজ্ঞান", "ভৌত আলোকবিজ্ঞান",
        "আধুনিক পদার্থবিজ্ঞানের সূচনা", "পরমাণুর মডেল এবং নিউক্লিয়ার পদার্থবিজ্ঞান",
        "সেমিকন্ডাক্টর ও ইলেকট্রনিক্স", "জ্যোতির্বিজ্ঞান"
    )
    val chem1 = listOf(
        "ল্যাবরেটরির নিরাপদ ব্যবহার", "গুণগত রসায়ন", "মৌলের পর্যায়বৃত্তিক ধর্ম ও রাসায়নিক বন্ধন",
        "রাসায়নিক পরিবর্তন", "কর্মমুখী রসায়ন"
    )
    val chem2 = listOf(
        "পরিবেশ রসায়ন", "জৈব রসায়ন", "পরিমাণগত রসায়ন", "তড়িৎ রসায়ন", "অর্থনৈতিক রসায়ন"
    )
    val math1 = listOf(
        "ম্যাট্রিক্স ও নির্ণায়ক", "ভেক্টর", "সরলরেখা", "বৃত্ত", "বিন্যাস ও সমাবেশ",
        "ত্রিকোণমিতিক অনুপাত", "সংযুক্ত কোণের ত্রিকোণমিতিক অনুপাত", "ফাংশন ও ফাংশনের লেখচিত্র",
        "অন্তরীকরণ", "যোগজীকরণ"
    )
    val math2 = listOf(
        "বাস্তব সংখ্যা ও অসমতা", "যোগাশ্রয়ী প্রোগ্রাম", "জটিল সংখ্যা", "বহুপদী ও বহুপদী সমীকরণ",
        "দ্বিপদী বিস্তৃতি", "কণিক", "বিপরীত ত্রিকোণমিতিক ফাংশন ও ত্রিকোণমিতিক সমীকরণ",
        "স্থিতিবিদ্যা", "সমতলে বস্তুকণার গতি", "বিস্তার পরিমাপ ও সম্ভাবনা"
    )
    // Chapter numbers restart at 1 for each paper and follow list order. For example, the eleventh
    // physics second-paper entry is chapter 11. Output is grouped by subject in order physics,
    // chemistry, math, with paper 1 before paper 2.
    physics1.forEachIndexed { i, s -> out.add(ch("পদার্থবিজ্ঞান", "1", i + 1, s)) }
    physics2.forEachIndexed { i, s -> out.add(ch("পদার্থবিজ্ঞান", "2", i + 1, s)) }
    chem1.forEachIndexed { i, s -> out.add(ch("রসায়ন", "1", i + 1, s)) }
    chem2.forEachIndexed { i, s -> out.add(ch("রসায়ন", "2", i + 1, s)) }
    math1.forEachIndexed { i, s -> out.add(ch("উচ্চতর গণিত", "1", i + 1, s)) }
    math2.forEachIndexed { i, s -> out.add(ch("উচ্চতর গণিত", "2", i + 1, s)) }
    return out
}

/** Distinct English block names in the plan, skipping "—" and mixed blocks. */
fun englishBlocks(plan: PlanData): List<String> {
    // LinkedHashSet drops repeats and keeps each block at the position of its first day.
    val seen = LinkedHashSet<String>()
    for (d in plan.days) {
        val e = d.englishBlock ?: continue
        // Exact "—" entries and any block whose name starts with "Mixed English" are left out of
        // the choices.
        if (e == "—" || e.startsWith("Mixed English")) continue
        seen.add(e)
    }
    return seen.toList()
}

/** Returns a PlanDay with the user's custom chapter / English block substituted in. */
fun effectiveDayWith(day: PlanDay, customMain: CustomChapter?, customEnglish: String?): PlanDay {
    var title = day.title
    var mainLabel = day.mainLabel
    var tasks = day.tasks
    var englishBlock = day.englishBlock

    // A custom chapter replaces title and mainLabel. Only tasks of kind class, book or qb whose
    // label contains the old title are rewritten, with every occurrence swapped. For example, the
    // label "X notes" becomes "Y notes" when X is replaced by Y.
    if (customMain != null) {
        title = customMain.titleBn
        mainLabel = customMain.mainLabelBn
        // The old title is captured here because title was already reassigned on the line above
        // and would no longer match the labels.
        val oldTitle = day.title
        tasks = tasks.map { t ->
            if ((t.kind == "class" || t.kind == "book" || t.kind == "qb") && oldTitle in t.label) {
                t.copy(label = t.label.replace(oldTitle, title))
            } else t
        }
    }
    // A custom English block applies only to a day that already has one. On a day whose block is
    // null, customEnglish is ignored.
    if (customEnglish != null && englishBlock != null) {
        // This cannot be null because englishBlock still holds day.englishBlock and was checked
        // just above.
        val oldEn = day.englishBlock!!
        tasks = tasks.map { t ->
            if (t.kind == "english" && oldEn in t.label) {
                t.copy(label = t.label.replace(oldEn, customEnglish))
            } else t
        }
        englishBlock = customEnglish
    }

    // copy keeps every other PlanDay field, such as dayNo, date and phase, unchanged.
    return day.copy(title = title, mainLabel = mainLabel, tasks = tasks, englishBlock = englishBlock)
}

/**
 * A null from either Store lookup for this dayNo leaves that part of the day unchanged.
 */
fun effectiveDay(day: PlanDay, store: Store): PlanDay =
    effectiveDayWith(day, store.getCustomMain(day.dayNo), store.getCustomEnglish(day.dayNo))
