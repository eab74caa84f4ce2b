/*
 * Store keeps the app's local state in one private SharedPreferences file, and it holds no cached
 * copy of any of it. Every getter reads prefs directly, and every setter writes at once with
 * apply(). Flags and ticks are stored as plain preference values or string sets. Alarms,
 * motivations and per-day custom tasks are stored as JSON strings, and reading them falls back to
 * defaults or null when the stored text does not parse. The focus session is three stored values
 * (active, end, paused-until) combined by focusRunningNow, and endFocusSession resets them
 * together.
 */
package com.cyrevia.sustordie

import android.content.Context
import android.content.SharedPreferences
import java.security.MessageDigest
import org.json.JSONArray
import org.json.JSONObject

/**
 * Local storage (SharedPreferences):
 * - task ticks
 * - applied-suggestion flags
 * - saved alarms
 * - the wake clock-in moment
 * - focus-session state
 * - custom replacement tasks
 */
class Store(context: Context) {
    private val prefs = context.getSharedPreferences("sust_or_die", Context.MODE_PRIVATE)

    // ---------- Ticks ----------
    fun isTicked(taskId: Int): Boolean {
        // Task ids are kept as their decimal strings, so id 7 is ticked when the set holds "7".
        val set = prefs.getStringSet("ticks", emptySet()) ?: emptySet()
        return set.contains(taskId.toString())
    }

    fun setTicked(taskId: Int, done: Boolean) {
        // The set from getStringSet must not be modified in place, so a mutable copy is edited and
        // the whole set is written back.
        val set = (prefs.getStringSet("ticks", emptySet()) ?: emptySet()).toMutableSet()
        val id = taskId.toString()
        if (done) set.add(id) else set.remove(id)
        prefs.edit().putStringSet("ticks", set).apply()
    }

    /**
     * A day with no tasks reports 0 rather than dividing by zero.
     */
    fun percentFor(day: PlanDay): Int {
        val total = day.tasks.size
        if (total == 0) return 0
        val done = day.tasks.count { isTicked(it.id) }
        // Integer division truncates, so 2 of 3 ticked gives 66.
        return done * 100 / total
    }

    fun unfinishedFromPrevious(day: PlanDay, allDays: List<PlanDay>): List<TaskItem> {
        // Day 1 has no predecessor, and if no day numbered dayNo - 1 exists in allDays the result
        // is also empty.
        if (day.dayNo <= 1) return emptyList()
        val prev = allDays.firstOrNull { it.dayNo == day.dayNo - 1 } ?: return emptyList()
        return prev.tasks.filter { !isTicked(it.id) }
    }

    // ---------- Applied suggestions ----------
    fun isApplied(key: String): Boolean = prefs.getBoolean("applied_$key", false)
    /**
     * The "applied_" prefix gives each suggestion key its own boolean entry, and unseen keys read
     * as false.
     */
    fun setApplied(key: String, applied: Boolean) {
        prefs.edit().putBoolean("applied_$key", applied).apply()
    }

    // ---------- Alarms ----------
    // Stored as a JSON array of {time, label, enabled, notify, soundUri?};
    // a missing or blank soundUri reads back as null.
    fun loadAlarms(defaults: List<AlarmItem>): List<AlarmItem> {
        // When nothing was ever saved, the caller's defaults are returned without being stored.
        val raw = prefs.getString("alarms_json", null) ?: return defaults
        return try {
            val arr = JSONArray(raw)
            (0 until arr.length()).map {
                val o = arr.getJSONObject(it)
                // time and label are required, so a missing one throws and the whole list falls
                // back to defaults; enabled and notify default to true when absent.
                AlarmItem(
                    o.getString("time"),
                    o.getString("label"),
                    o.optBoolean("enabled", true),
                    o.optString("soundUri", "").ifBlank { null },
                    o.optBoolean("notify", true)
                )
            }
        } catch (e: Exception) {
            defaults
        }
    }

    fun saveAlarms(alarms: List<AlarmItem>) {
        val arr = JSONArray()
        alarms.forEach {
            val obj = JSONObject()
                .put("time", it.time)
                .put("label", it.label)
                .put("enabled", it.enabled)
                .put("notify", it.notify)
            // soundUri is omitted for null so that it reads back as null instead of a string.
            if (it.soundUri != null) obj.put("soundUri", it.soundUri)
            arr.put(obj)
        }
        // Each save replaces the entire stored list.
        prefs.edit().putString("alarms_json", arr.toString()).apply()
    }

    /** Global alarm sound URI, or null when none is set. */
    var globalAlarmSound: String?
        get() = prefs.getString("global_alarm_sound_uri", null)
        set(v) {
            // Setting null removes the key, so the getter's null default applies again.
            if (v == null) prefs.edit().remove("global_alarm_sound_uri").apply()
            else prefs.edit().putString("global_alarm_sound_uri", v).apply()
        }

    // ---------- Motivations ----------
    fun loadMotivations(defaults: List<String>): List<String> {
        // Same pattern as alarms: no stored value returns defaults, and malformed JSON also
        // returns defaults.
        val raw = prefs.getString("motivations_json", null) ?: return defaults
        return try {
            val arr = JSONArray(raw)
            (0 until arr.length()).map { arr.getString(it) }
        } catch (e: Exception) {
            defaults
        }
    }

    fun saveMotivations(lines: List<String>) {
        val arr = JSONArray()
        lines.forEach { arr.put(it) }
        prefs.edit().putString("motivations_json", arr.toString()).apply()
    }

    // ---------- Wake-up / daily clock-in ----------
    /** Fixed wake target, HH:MM. */
    val wakeTime: String get() = "05:45"

    /** Wake start moment, epoch millis; 0 = unset. */
    var wakeStartMillis: Long
        get() = prefs.getLong("wake_start", 0L)
        set(v) { prefs.edit().putLong("wake_start", v).apply() }

    /** Whole 5-minute steps since the wake start; 3 or more means 15 minutes have passed. */
    fun epochRung(): Int = ((System.currentTimeMillis() - wakeStartMillis) / 300_000L).toInt()

    /** Study-timer start anchor; null = unset. */
    var studyStartAnchor: String?
        get() = prefs.getString("study_start_anchor", null)
        set(v) {
            // Null removes the key rather than storing an empty value.
            if (v == null) prefs.edit().remove("study_start_anchor").apply()
            else prefs.edit().putString("study_start_anchor", v).apply()
        }

    /** Moment of the most recent wake proof, epoch millis; 0 = never. */
    var wakeProofMillis: Long
        get() = prefs.getLong("wake_proof", 0L)
        set(v) { prefs.edit().putLong("wake_proof", v).apply() }

    // ---------- Focus Mode ----------
    // Learning-app exception; on by default.
    var udvashException: Boolean
        get() = prefs.getBoolean("focus_udvash_exception", true)
        set(v) { prefs.edit().putBoolean("focus_udvash_exception", v).apply() }

    /**
     * End of the focus session in epoch millis; 0 when unset or after endFocusSession.
     */
    var sessionEndMillis: Long
        get() = prefs.getLong("focus_end", 0L)
        set(v) { prefs.edit().putLong("focus_end", v).apply() }

    var sessionActive: Boolean
        get() = prefs.getBoolean("focus_active", false)
        set(v) { prefs.edit().putBoolean("focus_active", v).apply() }

    /**
     * While now is below this value the session counts as paused; 0 means not paused.
     */
    var pausedUntilMillis: Long
        get() = prefs.getLong("focus_paused_until", 0L)
        set(v) { prefs.edit().putLong("focus_paused_until", v).apply() }

    /**
     * A session is running only if it is active, now is before its end, and any pause has expired;
     * with pausedUntilMillis at 0, an active unexpired session is running.
     */
    fun focusRunningNow(): Boolean {
        if (!sessionActive) return false
        val now = System.currentTimeMillis()
        // An expired session is marked inactive here as a side effect of reading, but its end and
        // pause values are left as they were.
        if (now >= sessionEndMillis) {
            sessionActive = false
            return false
        }
        return now >= pausedUntilMillis
    }

    /** Focus allowlist: null = never configured. */
    val focusAllowed: Set<String>?
        get() = prefs.getStringSet("focus_allowed_packages", null)?.toSet()

    /**
     * A copy of the given set is stored.
     */
    fun setFocusAllowed(pkgs: Set<String>) {
        prefs.edit().putStringSet("focus_allowed_packages", pkgs.toSet()).apply()
    }

    /**
     * All three session values are reset together, so focusRunningNow returns false from its first
     * check.
     */
    fun endFocusSession() {
        sessionActive = false
        sessionEndMillis = 0L
        pausedUntilMillis = 0L
    }

    // ---------- Focus PIN ----------
    fun setPin(pin: String) {
        // The PIN is hashed with SHA-256 and stored as lowercase hex, two characters per byte,
        // giving 64 characters.
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(pin.toByteArray())
            .joinToString("") { "%02x".format(it) }
        prefs.edit().putString("focus_pin_hash", digest).apply()
    }

    /**
     * Only the presence of a stored hash is checked, not its content.
     */
    fun hasPin(): Boolean = prefs.getString("focus_pin_hash", null) != null

    fun checkPin(pin: String): Boolean {
        // With no PIN ever set, every check fails.
        val stored = prefs.getString("focus_pin_hash", null) ?: return false
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(pin.toByteArray())
            .joinToString("") { "%02x".format(it) }
        // The candidate is hashed the same way as in setPin, and the two hex strings are compared.
        return digest == stored
    }

    // ---------- Custom tasks (replacements) ----------
    // Keyed by day number ("1", "22", ...).

    fun getCustomMain(dayNo: Int): CustomChapter? {
        // All days share one JSON object keyed by the day number as a string; a missing day, a
        // missing field or bad JSON all yield null.
        return try {
            val raw = prefs.getString("custom_main_json", null) ?: return null
            val obj = JSONObject(raw)
            if (!obj.has("$dayNo")) return null
            obj.getJSONObject("$dayNo").let {
                CustomChapter(
                    it.getString("subject"), it.getString("paper"),
                    it.getInt("chapter"), it.getString("title"),
                    it.getString("mainLabel")
                )
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The JSON field names written here must match those read in getCustomMain, for example
     * subjectBn is stored under "subject".
     */
    fun setCustomMain(dayNo: Int, ch: CustomChapter) {
        // If the stored JSON cannot be parsed, writing starts from an empty object, and any
        // entries it held are lost on save.
        val obj = try {
            JSONObject(prefs.getString("custom_main_json", null) ?: "{}")
        } catch (e: Exception) {
            JSONObject()
        }
        obj.put(
            "$dayNo", JSONObject()
                .put("subject", ch.subjectBn)
                .put("paper", ch.paperBn)
                .put("chapter", ch.chapterNo)
                .put("title", ch.titleBn)
                .put("mainLabel", ch.mainLabelBn)
        )
        // The whole object, including every other day's entry, is rewritten on each change.
        prefs.edit().putString("custom_main_json", obj.toString()).apply()
    }

    fun clearCustomMain(dayNo: Int) {
        val obj = try {
            JSONObject(prefs.getString("custom_main_json", null) ?: "{}")
        } catch (e: Exception) {
            JSONObject()
        }
        // Removing a day that is not present leaves the object unchanged, but it is still written
        // back.
        obj.remove("$dayNo")
        prefs.edit().putString("custom_main_json", obj.toString()).apply()
    }

    fun getCustomEnglish(dayNo: Int): String? {
        return try {
            val raw = prefs.getString("custom_english_json", null) ?: return null
            val obj = JSONObject(raw)
            // Bad JSON or a non-string value is caught and returns null.
            if (obj.has("$dayNo")) obj.getString("$dayNo") else null
        } catch (e: Exception) {
            null
        }
    }

    fun setCustomEnglish(dayNo: Int, block: String) {
        val obj = try {
            JSONObject(prefs.getString("custom_english_json", null) ?: "{}")
        } catch (e: Exception) {
            JSONObject()
        }
        // put replaces any block already stored for that day.
        obj.put("$dayNo", block)
        prefs.edit().putString("custom_english_json", obj.toString()).apply()
    }

    fun clearCustomEnglish(dayNo: Int) {
        val obj = try {
            JSONObject(prefs.getString("custom_english_json", null) ?: "{}")
        } catch (e: Exception) {
            JSONObject()
        }
        obj.remove("$dayNo")
        prefs.edit().putString("custom_english_json", obj.toString()).apply()
    }

    // ---------- Syllabus ticks ----------
    // Own key space, independent of the task ticks above.
    fun isSyllabusTicked(key: String): Boolean {
        // Syllabus keys are arbitrary strings held in a separate set from task ticks, so equal
        // text in both never collides.
        val set = prefs.getStringSet("syllabus_ticks", emptySet()) ?: emptySet()
        return set.contains(key)
    }

    fun setSyllabusTicked(key: String, done: Boolean) {
        // The same copy-then-write rule as setTicked applies to this set.
        val set = (prefs.getStringSet("syllabus_ticks", emptySet()) ?: emptySet()).toMutableSet()
        if (done) set.add(key) else set.remove(key)
        prefs.edit().putStringSet("syllabus_ticks", set).apply()
    }
}
