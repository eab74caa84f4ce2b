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

    // This app, calls and emergency calls, and the system parts the phone needs (home, status
    // bar, keyboard, system dialogs).
    private fun isAlwaysAllowed(pkg: String): Boolean {
        if (pkg == packageName || pkg == "android" || pkg == "com.android.systemui") return true
        if (pkg == "com.android.phone" || pkg == "com.android.server.telecom") return true
        if (pkg.contains("incallui") || pkg.contains("permissioncontroller")) return true
        if (pkg in focusDialerPackages(this)) return true
        val home = packageManager.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0)
        if (home.any { it.activityInfo.packageName == pkg }) return true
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
