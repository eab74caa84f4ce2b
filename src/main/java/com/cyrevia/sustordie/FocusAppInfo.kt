package com.cyrevia.sustordie

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.telecom.TelecomManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// One row of the Focus app picker.
data class FocusAppInfo(val packageName: String, val label: String)

/**
 * Every app with a launcher icon except this one (it is shown as a fixed, always-allowed row),
 * one entry per package, sorted by label.
 */
internal suspend fun loadLaunchableFocusApps(context: Context): List<FocusAppInfo> = withContext(Dispatchers.IO) {
    val pm = context.packageManager
    pm.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
        .map { FocusAppInfo(it.activityInfo.packageName, it.loadLabel(pm).toString()) }
        .distinctBy { it.packageName }
        .filter { it.packageName != context.packageName }
        .sortedBy { it.label.lowercase() }
}

// কল অ্যাপ: ডিফল্ট ডায়ালার ও যেসব অ্যাপ ডায়াল খুলতে পারে
internal fun focusDialerPackages(context: Context): Set<String> {
    val telecom = context.getSystemService(Context.TELECOM_SERVICE) as? TelecomManager
    val dialers = context.packageManager.queryIntentActivities(Intent(Intent.ACTION_DIAL), 0)
        .map { it.activityInfo.packageName }
    return (listOfNotNull(telecom?.defaultDialerPackage) + dialers).toSet()
}

// Nothing saved yet, or quick set-up: Chrome (if installed) and the phone apps.
internal fun focusDefaultTickedPackages(context: Context): Set<String> {
    val chrome = "com.android.chrome"
    val hasChrome = try {
        context.packageManager.getApplicationInfo(chrome, 0); true
    } catch (e: PackageManager.NameNotFoundException) { false }
    return (if (hasChrome) setOf(chrome) else emptySet()) + focusDialerPackages(context)
}

// Labels of the apps that run during Focus, this app first; packages that are gone are skipped.
internal fun focusAllowedDisplayNames(context: Context, store: Store): List<String> {
    val pm = context.packageManager
    val packages = listOf(context.packageName) + (store.focusAllowed ?: focusDefaultTickedPackages(context)).sorted()
    return packages.mapNotNull { pkg ->
        try {
            pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString()
        } catch (e: PackageManager.NameNotFoundException) { null }
    }.distinct()
}
