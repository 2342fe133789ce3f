/*
 * Renders the worker's current-shift card inside the caller's column from JSON objects: schedule
 * supplies the start and end times, data the day kind and date, and open and today decide the
 * card's state. There are three states: a non-null open means clocked in, with a running timer and
 * a Clock Out action; today without open means the shift is finished and the button is disabled;
 * neither means not started. The button only reports "in" or "out" through onClock, so clocking
 * and updating elapsed are left to the caller.
 */
package bd.cisolutions.attendance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

// Content of the worker's "today's shift" card: schedule, clock times, running timer and clock button.
@Composable
internal fun ColumnScope.WorkerHomeCardContent(
    schedule: JSONObject,
    data: JSONObject,
    open: JSONObject?,
    elapsed: Long,
    today: JSONObject?,
    onClock: (String) -> Unit,
) {
                Column(Modifier.padding(22.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("TODAY'S SHIFT", Modifier.weight(1f), color = Mint, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.2.sp)
                        // open is checked before today, so an open record shows "Clocked in" even
                        // when today is also set.
                        StatusPill(if (open != null) "Clocked in" else if (today != null) "Completed" else "Not started", Mint)
                    }
                    Text("${schedule.str("start_time")} — ${schedule.str("end_time")}", color = Color.White, fontSize = 27.sp, fontWeight = FontWeight.Bold)
                    val kind = data.str("day_kind", "Workday")
                    // Only the first letter is capitalised, so "holiday" becomes "Holiday".
                    Text("${kind.replaceFirstChar { it.uppercase() }} · ${data.str("today")}", color = Color.White.copy(.7f), fontSize = 13.sp)
                    HorizontalDivider(color = Color.White.copy(.14f))
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                        // Keeps hours and minutes after the 'T', so "…T08:05:30" shows "08:05"; a
                        // missing record shows a dash.
                        Text("IN  ${today?.str("clock_in")?.substringAfter('T')?.take(5) ?: "—"}", color = Color.White)
                        Text("OUT  ${today?.str("clock_out")?.substringAfter('T')?.take(5) ?: "—"}", color = Color.White)
                    }
                    // elapsed is in seconds: 3725 gives 3725/3600=1, 3725/60%60=2, 3725%60=5,
                    // shown as "01:02:05".
                    if (open != null) Text("%02d:%02d:%02d worked so far".format(elapsed / 3600, elapsed / 60 % 60, elapsed % 60), color = Mint, fontWeight = FontWeight.Bold)
                    val verb = if (open != null) "out" else "in"
                    // Enabled while clocked in or before any record exists today, so a second
                    // clock-in on the same day is not offered.
                    Button({ onClock(verb) }, Modifier.fillMaxWidth().height(52.dp), enabled = open != null || today == null, shape = RoundedCornerShape(14.dp), colors = ButtonDefaults.buttonColors(Mint, Ink)) {
                        Text(
                            when {
                                open != null -> "Clock Out"
                                today != null -> "Clocked out today"
                                else -> "Clock in"
                            },
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                }
}
