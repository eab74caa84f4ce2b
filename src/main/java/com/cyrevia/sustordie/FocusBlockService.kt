package com.cyrevia.sustordie

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.content.pm.PackageManager
import android.view.accessibility.AccessibilityEvent
import android.view.inputmethod.InputMethodManager

/**
 * Watches which app comes to the front. While a Focus session runs and is not paused, an app that
 * is not allowed is covered by BlockActivity.
 */
class FocusBlockService : AccessibilityService() {

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        if (event?.eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) return
        val pkg = event.packageName?.toString() ?: return
        if (!shouldBlock(pkg)) return
        startActivity(
            Intent(this, BlockActivity::class.java)
                .putExtra("blocked_package", pkg)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }

    override fun onInterrupt() {}

    internal fun shouldBlock(pkg: String): Boolean {
        val store = Store(this)
        // No session, an ended one, or a pause.
        if (!store.focusRunningNow()) return false
        if (isAlwaysAllowed(pkg)) return false
        if (store.udvashException && isUdvash(pkg)) return false
        return pkg !in (store.focusAllowed ?: focusDefaultTickedPackages(this))
    }

    // This app, and the phone apps (dialer, emergency dialer, call screen). The keyboard too: it
    // opens its own window over this app when the exit PIN is typed during a session.
    private fun isAlwaysAllowed(pkg: String): Boolean {
        if (pkg == packageName) return true
        if (pkg == "com.android.phone" || pkg == "com.android.server.telecom") return true
        if (pkg.contains("incallui")) return true
        if (pkg in focusDialerPackages(this)) return true
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        return imm.enabledInputMethodList.any { it.packageName == pkg }
    }

    // No package name of the Udvash app is known, so it is matched by name.
    private fun isUdvash(pkg: String): Boolean {
        if (pkg.contains("udvash", ignoreCase = true)) return true
        val label = try {
            packageManager.getApplicationLabel(packageManager.getApplicationInfo(pkg, 0)).toString()
        } catch (e: PackageManager.NameNotFoundException) { return false }
        return label.contains("Udvash", ignoreCase = true) || label.contains("উদ্ভাস")
    }
}
