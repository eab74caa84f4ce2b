/*
 * Shows the app's tabbed main screen and, on every activity creation, arms the alarms before the
 * UI is set. SustOrDieApp loads the plan, the udvash data and a Store once, then keeps the
 * selected tab, an optional chosen day number, a tick counter and a focus-mode flag as Compose
 * state. The bottom bar and the screens' callbacks change that state, and each change recomposes
 * the tab content. While the focus flag is set, only FocusScreen is drawn, and its close callback
 * brings the tabs back unchanged.
 */
package com.cyrevia.sustordie

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arms the saved alarms and the wake alarm, so they ring before any alarm is edited.
        AlarmScheduler.scheduleAll(this)
        // Because onCreate also runs when the activity is recreated after a configuration change,
        // scheduleAll runs on each recreation too.
        setContent(content = MainActivityContent.themedAppContent)
    }
}

/**
 * The hex values are ARGB, and the leading FF makes each colour fully opaque.
 */
val AppGold     = Color(0xFFD4A94F)
val AppNavy     = Color(0xFF111A33)
val BrickRed    = Color(0xFF9E3B2C)
val BrickBg     = Color(0xFF0B1020)

@Composable
fun SustOrDieApp() {
    val ctx           = LocalContext.current
    // remember with no keys loads this once and skips reloading on recomposition, but it loads
    // again if the activity is recreated.
    val plan          = remember { loadPlan(ctx) }
    val udvash        = remember { loadUdvash(ctx) }
    val store         = remember { Store(ctx) }
    // This is remember, not rememberSaveable, so the tab goes back to TODAY after recreation.
    var tab           by remember { mutableStateOf(Tab.TODAY) }
    // Null means the Today tab shows defaultDay.
    var selectedDayNo by remember { mutableStateOf<Int?>(null) }
    // Today and Plan get this value and a callback that increments it, so any increment recomposes
    // both with the new number.
    var tickVersion   by remember { mutableStateOf(0) }
    var showFocus     by remember { mutableStateOf(false) }

    // The default day is the entry dated today, else the first later entry, else the first entry.
    // Dates are compared as strings, which matches date order only if they use LocalDate's
    // yyyy-MM-dd form. first() throws if plan.days is empty.
    val defaultDay = remember {
        val today = LocalDate.now().toString()
        plan.days.firstOrNull { it.date == today }
            ?: plan.days.firstOrNull { it.date > today }
            ?: plan.days.first()
    }
    // If no day has the stored number, this falls back to defaultDay.
    val selectedDay = selectedDayNo?.let { no -> plan.days.firstOrNull { it.dayNo == no } } ?: defaultDay

    // Focus Mode — full screen, no nav bar
    if (showFocus) {
        FocusScreen(store, { showFocus = false })
        // Returning early leaves out the Scaffold and nav bar but keeps tab and selectedDayNo for
        // when focus closes.
        return
    }

    val navTabs = listOf(
        Tab.TODAY     to "আজকের দিন",
        Tab.PLAN      to "পুরো রুটিন",
        Tab.UDVASH    to "উদ্ভাস",
        Tab.DEADLINES to "ডেডলাইন",
        Tab.ALARMS    to "অ্যালার্ম",
    )

    // Zero contentWindowInsets keeps the Scaffold from adding system-bar padding, so pad covers
    // only the bottom bar.
    Scaffold(
        containerColor = Color.Transparent,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        bottomBar = {
            Box(
                Modifier.fillMaxWidth().background(Color.Transparent)
                    .padding(horizontal = 12.dp, vertical = 8.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(24.dp))
                        .background(SustCardElev)
                        .border(SustCardBorder, RoundedCornerShape(24.dp))
                        .padding(vertical = 4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    navTabs.forEach { (t, label) ->
                        val selected = tab == t
                        // weight(1f) splits the width equally among the five tabs. The outer 4dp
                        // padding comes before the highlight background, which insets the
                        // highlight from its neighbours. Tapping any tab other than TODAY clears
                        // the chosen day, so Today shows defaultDay again.
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .clickable { tab = t; if (t != Tab.TODAY) selectedDayNo = null }
                                .padding(4.dp)
                                .background(
                                    if (selected) Color(0x1FD4A94F) else Color.Transparent,
                                    RoundedCornerShape(16.dp)
                                )
                                .padding(vertical = 12.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Only the selected tab gets the 36×4dp gold bar and the 4dp gap,
                            // which push its label 8dp lower.
                            if (selected) {
                                Box(
                                    modifier = Modifier
                                        .width(36.dp).height(4.dp)
                                        .background(AppGold, RoundedCornerShape(2.dp))
                                )
                                Spacer(Modifier.height(4.dp))
                            }
                            Text(
                                label,
                                color = if (selected) SustGoldLight else SustText2,
                                fontWeight = FontWeight.ExtraBold,
                                fontSize = 14.sp
                            )
                        }
                    }
                }
            }
        }
    ) { pad ->
        AnimatedContent(
            targetState = tab,
            transitionSpec = {
                (fadeIn(tween(250)) + slideInHorizontally(tween(250)) { it / 4 })
                    .togetherWith(fadeOut(tween(200)) + slideOutHorizontally(tween(200)) { -it / 4 })
            },
            label = "tab"
        ) { t ->
            Box(Modifier.padding(pad)) {
                // The block receives t, not tab, so the outgoing screen keeps drawing itself
                // during the transition. It fades out over 200ms toward −¼ width while the new one
                // enters from +¼ width over 250ms.
                when (t) {
                    Tab.TODAY -> TodayScreen(
                        plan,
                        store,
                        selectedDay,
                        tickVersion,
                        { tickVersion++ },
                        { showFocus = true }
                    )
                    // The day callback sets both states in one call, so Today opens already on the
                    // picked day.
                    Tab.PLAN -> PlanScreen(
                        plan,
                        store,
                        tickVersion,
                        { tickVersion++ },
                        { d -> selectedDayNo = d.dayNo; tab = Tab.TODAY }
                    )
                    Tab.UDVASH    -> UdvashScreen(udvash)
                    // These screens get no tickVersion, so ticks made elsewhere do not recompose
                    // them through this value.
                    Tab.DEADLINES -> DeadlinesScreen(plan, store)
                    Tab.ALARMS    -> AlarmsScreen(plan, store)
                }
            }
        }
    }
}
