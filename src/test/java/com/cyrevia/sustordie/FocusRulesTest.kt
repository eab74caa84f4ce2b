/*
 * Checks the Focus Mode rules in Store and FocusBlockService directly, without the UI: PIN
 * storage, when a session counts as running, which packages are never blocked, and the default
 * allow list. Apps are added through installApp, and window changes are simulated with windowOf.
 * Both helpers are shared with FocusTest.
 */
package com.cyrevia.sustordie

import android.telecom.TelecomManager
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FocusRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store = Store(app)

    @Test fun pinIsStoredAsSha256HexAndChecked() {
        // With no PIN set, every check fails.
        assertFalse(store.hasPin()); assertFalse(store.checkPin("1234"))
        store.setPin("1234")
        // The preferences keep a fixed 64-character lowercase hex digest under focus_pin_hash, not
        // the typed digits.
        assertEquals("03ac674216f3e15c761ee1a5e255f067953623c8b388b4459e13f978d7c846f4",
            app.getSharedPreferences("sust_or_die", 0).getString("focus_pin_hash", null))
        assertTrue(store.checkPin("1234"))
        // A PIN with two digits swapped fails, and so does the empty string.
        assertFalse(store.checkPin("1243")); assertFalse(store.checkPin(""))
    }

    @Test fun focusRunningNowFollowsTheEndAndThePause() {
        val now = System.currentTimeMillis()
        assertFalse(store.focusRunningNow())
        // runSession sets a PIN, marks the session active and sets its end 10 minutes ahead.
        store.runSession(10)
        assertTrue(store.focusRunningNow())
        store.pausedUntilMillis = now + 60_000
        // A pause in the future stops the session counting as running, but sessionActive stays
        // true.
        assertFalse(store.focusRunningNow()); assertTrue(store.sessionActive)
        store.pausedUntilMillis = now - 1
        // Once the pause time has passed, the session counts as running again.
        assertTrue(store.focusRunningNow())
        store.sessionEndMillis = now - 1
        // Once the end has passed, focusRunningNow not only returns false but also clears
        // sessionActive.
        assertFalse(store.focusRunningNow()); assertFalse(store.sessionActive)
    }

    @Test fun blockingSparesThisAppThePhoneAppsTheKeyboardAndUdvash() {
        installApp("com.example.game", "Game")
        installApp("com.example.dialer", "Dialer", dialer = true)
        installApp("com.example.coaching", "উদ্ভাস")
        installApp("bd.udvash.app", "Classes")
        // The default dialer package is spared even though no app with that package is installed.
        shadowOf(app.getSystemService(TelecomManager::class.java)).setDefaultDialerPackage("com.example.calls")
        shadowOf(app.getSystemService(InputMethodManager::class.java)).setEnabledInputMethodInfoList(
            listOf(InputMethodInfo("com.example.keyboard", "Ime", "Keyboard", null)))
        val service = Robolectric.setupService(FocusBlockService::class.java)
        // Empties the started-activity queue first. Any activity started by the event can then
        // only be the block screen.
        fun blocks(pkg: String): Boolean {
            while (shadowOf(app).nextStartedActivity != null) Unit
            service.onAccessibilityEvent(windowOf(pkg))
            return shadowOf(app).nextStartedActivity != null
        }
        assertFalse("no session", blocks("com.example.game"))
        store.runSession(30)
        store.setFocusAllowed(setOf("com.android.chrome"))
        assertTrue(blocks("com.example.game"))
        // System settings get no exemption; they are blocked like any app not on the list.
        assertTrue(blocks("com.android.settings"))
        // Spared without being on the allow list: this app, the dial-filter app, the default
        // dialer, com.android.phone and com.android.incallui, and the enabled keyboard. Both
        // udvashException apps are also spared, one matched by its label and one by its package.
        for (pkg in listOf(app.packageName, "com.android.chrome", "com.example.dialer", "com.example.calls",
                "com.android.phone", "com.android.incallui", "com.example.keyboard", "com.example.coaching", "bd.udvash.app"))
            assertFalse(pkg, blocks(pkg))
        // Turning udvashException off makes both of those apps blockable again.
        store.udvashException = false
        assertTrue(blocks("com.example.coaching")); assertTrue(blocks("bd.udvash.app"))
    }

    @Test fun defaultAllowListIsChromeAndThePhoneApps() {
        installApp("com.example.dialer", "Dialer", dialer = true)
        installApp("com.android.settings", "Settings")
        // Only apps that answer ACTION_DIAL are ticked by default. Settings is not.
        assertEquals(setOf("com.example.dialer"), focusDefaultTickedPackages(app))
        installApp("com.android.chrome", "Chrome")
        assertEquals(setOf("com.android.chrome", "com.example.dialer"), focusDefaultTickedPackages(app))
        // This app's name comes first, then the labels of the default-ticked packages, which apply
        // because nothing is saved yet.
        assertEquals(listOf("SUST OR DIE", "Chrome", "Dialer"), focusAllowedDisplayNames(app, store))
        // A saved package that is not installed is dropped from the names, and a saved list
        // replaces the defaults.
        store.setFocusAllowed(setOf("com.android.settings", "com.example.gone"))
        assertEquals(listOf("SUST OR DIE", "Settings"), focusAllowedDisplayNames(app, store))
    }
}
