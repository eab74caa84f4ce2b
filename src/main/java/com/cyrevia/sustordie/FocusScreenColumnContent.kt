/*
 * Renders a focus-session control panel as a Compose column: a status block that depends on
 * whether a session is live, a row of minute presets, start and stop buttons, and two PIN panels
 * that appear on demand. Plain flags come in as fixed values, while the MutableState holders are
 * shared with separate action objects. Buttons, chips and text fields hand those holders to their
 * actions, and the actions write to them. Reading a holder's value during composition brings the
 * change back into this UI on the next recomposition. The running flag decides which of start or
 * stop can be pressed, and messageState carries feedback shown at the bottom.
 */
package com.cyrevia.sustordie

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * sessionLive, isPaused, countdownText and running are vals fixed at construction, so they change
 * only with a new instance; the MutableState fields are the live, shared parts.
 */
internal class FocusScreenColumnContent(
    private val sessionLive: Boolean,
    private val isPaused: Boolean,
    private val countdownText: String,
    private val store: Store,
    private val selectedMinutesState: MutableState<Int>,
    private val running: Boolean,
    private val context: Context,
    private val showPinSetupState: MutableState<Boolean>,
    private val messageState: MutableState<String>,
    private val allowedAppsState: MutableState<Set<String>?>,
    private val refreshState: MutableState<Int>,
    private val showPinExitState: MutableState<Boolean>,
    private val pinInputState: MutableState<String>,
    private val pinConfirmState: MutableState<String>,
    private val pinExitInputState: MutableState<String>
) {
    @Composable
    fun ColumnScope.ColumnContent() {
        Column(
            modifier = Modifier.padding(12.dp)
        ) {
            // isPaused only swaps the heading text, so the countdown and end time stay visible
            // while paused; the end time is store.sessionEndMillis passed through fmt.
            if (sessionLive) {
                Text(
                    text = if (isPaused) "বিরতিতে আছে — সেশন চলছে" else "ফোকাস সেশন চলছে",
                    color = SustText,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.ExtraBold
                )

                Text(
                    text = countdownText,
                    color = SustGoldLight,
                    fontSize = 36.sp,
                    fontWeight = FontWeight.ExtraBold
                )

                Text("মিনিট : সেকেন্ড বাকি", color = SustText2)

                Text(
                    text = "শেষ হবে: ${fmt(store.sessionEndMillis)}",
                    color = SustText2
                )
            } else {
                Text(
                    text = "বর্তমানে বন্ধ",
                    color = SustText,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }

            Text(
                text = "সেশন টাইমার:",
                modifier = Modifier.padding(top = 8.dp),
                color = SustText,
                fontWeight = FontWeight.Bold
            )

            Row {
                // A chip is selected only when the held value equals a preset exactly, so a value
                // such as 30 leaves all four chips unselected.
                for (m in listOf(25, 50, 90, 120)) {
                    val sel = selectedMinutesState.value == m

                    FilterChip(
                        selected = sel,
                        onClick = remember(m) {
                            SetSelectedMinutesAction(m, selectedMinutesState)
                        },
                        label = { MinutesLabel(m) },
                        modifier = Modifier.padding(end = 6.dp)
                    )
                }
            }

            Row {
                // Start is enabled only when running is false and stop only when it is true, so
                // exactly one of the two can be pressed at a time.
                Button(
                    onClick = StartSessionAction(
                        store,
                        context,
                        showPinSetupState,
                        messageState,
                        allowedAppsState,
                        selectedMinutesState,
                        refreshState
                    ),
                    enabled = !running
                ) {
                    Text("সেশন চালু")
                }

                Spacer(Modifier.width(8.dp))

                Button(
                    onClick = ExitSessionAction(store, showPinExitState, context, messageState, refreshState),
                    enabled = running
                ) {
                    Text("সেশন বন্ধ")
                }
            }

            // The setup panel appears only while showPinSetupState is true. Both
            // StartSessionAction and SetPinAction receive that holder.
            if (showPinSetupState.value) {
                // The field shows the holder's value, so typed text appears only after the change
                // handler stores it in pinInputState; the confirm field below works the same way
                // with its own holder.
                OutlinedTextField(
                    value = pinInputState.value,
                    onValueChange = remember { PinInputChange(pinInputState) },
                    label = { Text("সেশন PIN সেট করুন") },
                    modifier = Modifier.fillMaxWidth()
                )

                OutlinedTextField(
                    value = pinConfirmState.value,
                    onValueChange = remember { PinConfirmChange(pinConfirmState) },
                    label = { Text("আবার PIN লিখুন") },
                    modifier = Modifier.fillMaxWidth()
                )

                // The action receives both entry holders, showPinSetupState and messageState,
                // which lets it read the two PINs, change the panel's visibility and post
                // feedback.
                Button(
                    onClick = SetPinAction(
                        store,
                        pinInputState,
                        pinConfirmState,
                        showPinSetupState,
                        messageState
                    )
                ) {
                    Text("PIN কনফার্ম")
                }
            }

            // The exit panel is driven by showPinExitState, which ExitSessionAction receives.
            if (showPinExitState.value) {
                OutlinedTextField(
                    value = pinExitInputState.value,
                    onValueChange = remember { PinExitInputChange(pinExitInputState) },
                    label = { Text("PIN দিন (বন্ধ করতে)") },
                    modifier = Modifier.fillMaxWidth()
                )

                Row {
                    // The check action receives the typed PIN, the exit panel's visibility holder,
                    // messageState and refreshState, so one press can both close the panel and
                    // report a result.
                    Button(
                        onClick = ExitPinCheckAction(
                            store,
                            pinExitInputState,
                            showPinExitState,
                            context,
                            messageState,
                            refreshState
                        )
                    ) {
                        Text("OK (বন্ধ), সেব্যাক")
                    }

                    // Cancel is given only showPinExitState, so through its arguments it can hide
                    // the panel but cannot reach the typed PIN or the store.
                    TextButton(onClick = remember { CloseExitPinAction(showPinExitState) }) {
                        Text("বাতিল")
                    }
                }
            }

            // A message made only of whitespace counts as blank and hides the line.
            if (messageState.value.isNotBlank()) {
                val msg = messageState.value
                Text(msg, fontSize = 14.sp, modifier = Modifier.padding(top = 6.dp))
            }
        }
    }
}
