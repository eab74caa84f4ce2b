/*
 * Plays a scripted session of the app: steps are read from the file named by the run.args system
 * property, the first activity starts with its extras, and each step acts as the user or the
 * phone. After every step, settle starts whatever the app asked for and show prints the screen's
 * texts. The activities stack, whose last entry is the top screen, the services map and
 * focusService are shared by all steps. The phone's clock only moves through later, which rings
 * due alarms one at a time in trigger order.
 */
package com.cyrevia.sustordie

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.junit.Rule
import org.junit.Test
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performScrollToNode
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystem
import java.io.File
import java.time.Duration

/**
 * The README's `./run`: boots the app under Robolectric and plays the user's and the phone's part,
 * printing the texts on the screen after each step. `mvn test` leaves it out (pom.xml).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The app's own classes are instrumented so that their clock (System.currentTimeMillis) is the
// phone's, which `wait:` and `fire` move on.
@Config(instrumentedPackages = ["com.cyrevia.sustordie"])
class RunHarness {
    /**
     * The rule starts no activity. The harness builds activities itself and uses the rule only to
     * wait for idle and to move the compose clock.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every started activity in order. The last one is the top that show, tap, back and shot work
     * on.
     */
    private val activities = ArrayList<ActivityController<out Activity>>()
    /**
     * Keyed by class name, so a second start of the same service reuses its controller and only
     * delivers a new command. A stop destroys the service and removes it.
     */
    private val services = HashMap<String, ServiceController<out Service>>()
    /**
     * Set only by the accessibility step. openApp needs it to deliver window events.
     */
    private var focusService: FocusBlockService? = null

    @Test fun run() {
        // One step per line; blank lines are dropped.
        val args = File(System.getProperty("run.args")).readLines().filter { it.isNotEmpty() }.toMutableList()
        // A first line that starts with a capital names an activity class in the app package.
        // Otherwise MainActivity starts.
        val name = if (args.firstOrNull()?.first()?.isUpperCase() == true) args.removeAt(0) else "MainActivity"
        val intent = Intent(app, Class.forName("com.cyrevia.sustordie.$name"))
        // Leading lines like key=value become extras. "true" and "false" become Booleans, whole
        // numbers become Ints and anything else is a String, so n=3 gives Int 3. The split limit
        // of 2 lets the value itself contain "=".
        while (args.firstOrNull()?.contains(Regex("^\\w+=")) == true) {
            val (k, v) = args.removeAt(0).split("=", limit = 2)
            when { v == "true" || v == "false" -> intent.putExtra(k, v.toBoolean()); v.toIntOrNull() != null -> intent.putExtra(k, v.toInt()); else -> intent.putExtra(k, v) }
        }
        // Seeds the shadow clock with the host's current time, so the app starts on today's date.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        start(intent); settle(); show("start $name")
        for (step in args) { step(step); settle(); show(step) }
        // Every activity still held is shut down at the end.
        activities.forEach { it.pause().stop().destroy() }
    }

    private fun step(step: String) {
        // A step is verb:arg. The appended empty string gives steps with no colon, such as back,
        // an empty argument.
        val (verb, arg) = (step.split(":", limit = 2) + "").let { it[0] to it[1] }
        when (verb) {
            "tap" -> tap(arg)
            "type" -> { val (label, text) = arg.split("=", limit = 2); type(label, text) }
            "back" -> top()?.onBackPressed()
            "wait" -> {
                // The argument is in minutes, so wait:90 moves the clock 5,400,000 ms.
                val millis = arg.toLong() * 60_000
                later(millis)
                // The screens' own timers (delay loops on the compose clock) move on too, a minute a step.
                for (done in 0 until millis step 60_000) rule.mainClock.advanceTimeBy(minOf(60_000, millis - done))
            }
            "grant" -> shadowOf(app).grantPermissions(if ('.' in arg) arg else "android.permission.$arg")
            "accessibility" -> { accessibilityOn(); focusService = Robolectric.setupService(FocusBlockService::class.java) }
            "fire" -> {
                // The earliest held alarm. The clock jumps to its trigger, and later also rings
                // any other alarm due by then. An already-past trigger gives a negative span,
                // which later clamps to no idling.
                val next = alarms().scheduledAlarms.minByOrNull { it.triggerAtMs } ?: return println("(no alarm held)")
                later(next.triggerAtMs - ShadowSystem.currentTimeMillis())
            }
            "open" -> openApp(arg)
            "notifications" -> shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.forEach {
                // Prints the title and text of each posted notification from the standard
                // notification extras.
                println("  notification: ${it.extras.getCharSequence("android.title")} — ${it.extras.getCharSequence("android.text")}")
            }
            "shot" -> shot(arg)
            "camera" -> stubs.CameraStandIn.scene = File(arg)
            else -> println("(unknown step $step)")
        }
    }

    /**
     * The shadow AlarmManager, which holds what the app scheduled and can fire it.
     */
    private fun alarms() = shadowOf(app.getSystemService(AlarmManager::class.java))

    /** The phone's clock moves on; the alarms that fall due on the way ring. */
    private fun later(millis: Long) {
        // Alarms are rung in trigger order up to end. The list is read again each round, so an
        // alarm that a fired alarm sets inside the window rings too.
        val end = ShadowSystem.currentTimeMillis() + millis
        while (true) {
            val due = alarms().scheduledAlarms.filter { it.triggerAtMs <= end }.minByOrNull { it.triggerAtMs } ?: break
            // The main looper idles up to the alarm's time first, so the clock reads that time
            // when it rings. The wait is clamped at zero for alarms already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((due.triggerAtMs - ShadowSystem.currentTimeMillis()).coerceAtLeast(0)))
            alarms().fireAlarm(due); settle()
        }
        // Idles out the rest of the span after the last due alarm.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((end - ShadowSystem.currentTimeMillis()).coerceAtLeast(0)))
    }

    /**
     * Null once no activity is held.
     */
    private fun top(): Activity? = activities.lastOrNull()?.get()

    private fun start(intent: Intent) {
        // The current top is paused and stopped but stays on the stack, so a back step can return
        // to it.
        activities.lastOrNull()?.pause()?.stop()
        // setup takes the new activity through create, start and resume. The intent must name a
        // component.
        activities += Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
    }

    /** Runs what is due, then lets the phone start the activities and services the app asked for. */
    private fun settle() {
        // Five rounds let chains play out, such as an activity that starts a service or finishes
        // in the next round. Each round takes at most one started activity, one started service
        // and one stopped service.
        repeat(5) {
            rule.waitForIdle()
            val sa = shadowOf(app)
            sa.nextStartedActivity?.let { if (it.component != null) start(it) }
            sa.nextStartedService?.let { i -> services.getOrPut(i.component!!.className) {
                // The service is created once per class, then each start delivers its intent as a
                // command with flags 0 and start id 1.
                Robolectric.buildService(Class.forName(i.component!!.className) as Class<Service>, i).create() }.withIntent(i).startCommand(0, 1) }
            sa.nextStoppedService?.let { services.remove(it.component?.className)?.destroy() }
            // Finishing activities are popped from the top, and the one below is restarted and
            // resumed, as back navigation does.
            while (activities.isNotEmpty() && activities.last().get().isFinishing) {
                activities.removeAt(activities.size - 1).pause().stop().destroy()
                activities.lastOrNull()?.restart()?.resume()
            }
        }
    }

    /**
     * The top activity's decor view plus other attached windows, such as dialogs, read by
     * reflection from WindowManagerGlobal's view list and kept only when their context leads to
     * the top activity.
     */
    private fun roots(): List<View> {
        val wmg = Class.forName("android.view.WindowManagerGlobal")
        val views = wmg.getDeclaredField("mViews").apply { isAccessible = true }.get(wmg.getMethod("getInstance").invoke(null)) as List<View>
        return listOfNotNull(top()?.window?.decorView) + views.filter { activityOf(it.context) == top() && it.isAttachedToWindow }
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found. Gives null if there is none.
     */
    private fun activityOf(c: Context?): Activity? = c as? Activity ?: (c as? ContextWrapper)?.baseContext?.let(::activityOf)

    /**
     * Prints a header with the step and the top activity's simple name. It then prints compose
     * texts from the unmerged semantics tree, editable fields in brackets, and shown TextViews,
     * with clickable or focusable ones in brackets. Blank texts are dropped and newlines become "
     * / ", so each text stays on one line.
     */
    private fun show(title: String) {
        println("── $title — ${top()?.javaClass?.simpleName ?: "(no activity)"}")
        val texts = ArrayList<String>()
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            n.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += "[${it.text}]" }
            n.children.forEach(::walk)
        }
        fun views(v: View) {
            if (v is ViewRootForTest) walk(v.semanticsOwner.unmergedRootSemanticsNode)
            else if (v is TextView && v.isShown) texts += if (v.isClickable || v.isFocusable) "[${v.text}]" else v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) views(v.getChildAt(i))
        }
        roots().forEach(::views)
        texts.filter { it.isNotBlank() }.forEach { println("  " + it.replace("\n", " / ")) }
    }

    /**
     * Merged by default, so a clickable node carries its children's texts and tap can match a
     * button by its whole text. Unmerged gives each text its own node and bounds.
     */
    private fun nodes(merged: Boolean = true): List<SemanticsNode> {
        val all = ArrayList<SemanticsNode>()
        fun walk(n: SemanticsNode) { all += n; n.children.forEach(::walk) }
        fun views(v: View) {
            if (v is ViewRootForTest) walk(if (merged) v.semanticsOwner.rootSemanticsNode else v.semanticsOwner.unmergedRootSemanticsNode)
            if (v is ViewGroup) for (i in 0 until v.childCount) views(v.getChildAt(i))
        }
        roots().forEach(::views)
        return all
    }

    /**
     * All text pieces of a node joined by spaces, or empty if it has none.
     */
    private fun textOf(n: SemanticsNode) = n.config.getOrNull(SemanticsProperties.Text).orEmpty().joinToString(" ") { it.text }

    /**
     * Tries, in order: an exact-text clickable merged node, then tapTarget, then a shown TextView
     * with exactly the text. Only if all three fail does it print that nothing was found.
     */
    private fun tap(text: String) {
        // Like a user, scroll a list until the text shows (a row below the screen has no height).
        if (nodes(merged = false).none { text in textOf(it) && it.boundsInRoot.height > 0 }) rule.onAllNodes(hasScrollAction()).fetchSemanticsNodes().indices.forEach {
            // Each scrollable container is tried in turn. A container without the text throws, and
            // runCatching ignores that.
            runCatching { rule.onAllNodes(hasScrollAction())[it].performScrollToNode(hasText(text, substring = true)) }
        }
        val node = nodes().firstOrNull { textOf(it) == text && SemanticsActions.OnClick in it.config } ?: tapTarget(text)
        if (node != null) { node.config[SemanticsActions.OnClick].action?.invoke(); return }
        fun find(v: View): TextView? = (v as? TextView)?.takeIf { it.text.toString() == text && it.isShown }
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        roots().firstNotNullOfOrNull(::find)?.performClick() ?: println("(nothing to tap: $text)")
    }

    /** Where a user taps the words: on them if they are clickable, else on the check box or switch in their row
     *  (the nearest ancestor's clickable descendant beside them), else on the clickable that holds them. */
    private fun tapTarget(text: String): SemanticsNode? {
        val all = nodes(merged = false)
        // An exact text match wins over a substring match. Null if no node holds the text.
        val words = all.firstOrNull { textOf(it) == text } ?: all.firstOrNull { text in textOf(it) } ?: return null
        val row = words.boundsInRoot
        fun clickable(n: SemanticsNode) = SemanticsActions.OnClick in n.config
        // Every clickable descendant at any depth, in tree order.
        fun below(n: SemanticsNode): List<SemanticsNode> = n.children.flatMap { listOfNotNull(it.takeIf(::clickable)) + below(it) }
        // Walks from the words up through their ancestors, starting with the words themselves. At
        // each level it takes the first clickable descendant whose vertical bounds overlap the
        // words' row, else the ancestor itself if it is clickable. So a label beside a checkbox in
        // the same row taps the checkbox.
        return generateSequence(words) { it.parent }.firstNotNullOfOrNull { a ->
            below(a).firstOrNull { it.boundsInRoot.top < row.bottom && it.boundsInRoot.bottom > row.top } ?: a.takeIf(::clickable) }
    }

    private fun type(label: String, text: String) {
        // A field is found by its SetText action and the label inside its merged text.
        val node = nodes().firstOrNull { SemanticsActions.SetText in it.config && label in textOf(it) }
        if (node != null) { node.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text)); return }
        // The EditText fallback matches a hint containing the label. An empty label takes the
        // first EditText found.
        fun find(v: View): TextView? = (v as? android.widget.EditText)?.takeIf { label in (it.hint ?: "") || label.isEmpty() }
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        roots().firstNotNullOfOrNull(::find)?.setText(text) ?: println("(no field: $label)")
    }

    private fun openApp(pkg: String) {
        // A package the package manager does not know is first passed to installApp, labelled with
        // the part after its last dot.
        if (runCatching { app.packageManager.getPackageInfo(pkg, 0) }.isFailure) installApp(pkg, pkg.substringAfterLast('.'))
        // A window-state-changed event for the package goes straight to the focus service, as when
        // that app comes to the front.
        val event = AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply { packageName = pkg }
        focusService?.onAccessibilityEvent(event) ?: println("(the accessibility service is off)")
    }

    private fun shot(file: String) {
        val view = top()?.window?.decorView ?: return
        // Width and height are clamped to at least 1, because createBitmap rejects a zero size on
        // a view not yet laid out.
        val bmp = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bmp))
        File(file).outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  (screenshot: $file)")
    }
}
