/*
 * Compose screens for the worker side: the sign-in form, the home card with a live session timer,
 * the month history, the reminder settings and the inbox. Each screen draws the server's JSON
 * answer it is given as data. Each user action goes back to the caller through the lambdas it
 * receives, and no screen sends a request itself. The only state kept here is what the user is
 * typing and the home screen's clock. The reminder form's fields are rebuilt from each new data
 * object, so a fresh server answer replaces unsaved edits.
 */
package bd.cisolutions.attendance

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.Duration
import java.time.LocalDateTime
import java.time.YearMonth
import kotlinx.coroutines.delay
import org.json.JSONArray
import org.json.JSONObject

@Composable
fun LoginScreen(loading: Boolean, onLogin: (String, String) -> Unit) {
    // The typed values are kept with remember, not rememberSaveable, so they survive recomposition
    // but start empty again if the activity is recreated.
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    ResponsivePage {
        Image(painterResource(R.drawable.ic_brand), "CIS Attendance", Modifier.size(72.dp).align(Alignment.CenterHorizontally))
        Text("Sign in with your work account", color = Ink, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        OutlinedTextField(email, { email = it }, Modifier.fillMaxWidth(), label = { Text("Email") }, singleLine = true)
        OutlinedTextField(password, { password = it }, Modifier.fillMaxWidth(), label = { Text("Password") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation())
        // The button is disabled while loading, so a second tap cannot start a second sign-in
        // while one is running. The email and password are passed exactly as typed, with no
        // trimming.
        Button({ onLogin(email, password) }, Modifier.fillMaxWidth(), enabled = !loading) { LoginButtonLabel(loading) }
    }
}

@Composable
fun WorkerHome(data: JSONObject, user: JSONObject, onWifiAction: (String) -> Unit, onHistory: () -> Unit, onReminders: () -> Unit) {
    // The "open" entry is null when the worker has no unfinished session today, and the timer and
    // elapsed value depend on that.
    val open = obj(data, "open")
    // The running timer: the clock is read again every second while a session is open
    var now by remember { mutableStateOf(LocalDateTime.now(OfficeZone)) }
    // The key is the open session's JSON text. When a clock-in or clock-out answer changes it, the
    // old loop is cancelled at its delay and a new one starts. With no open session the loop never
    // runs, so now keeps its first value.
    LaunchedEffect(open?.toString()) {
        while (open != null) { now = LocalDateTime.now(OfficeZone); delay(1000) }
    }
    // The elapsed value counts whole seconds from clock_in to the ticking clock, both in
    // OfficeZone. For example, 09:00:00 to 09:01:30 gives 90. A device clock behind the server's
    // would give a negative value, which is raised to 0. With no open session the value is 0.
    val elapsed = open?.let { Duration.between(LocalDateTime.parse(str(it, "clock_in")), now).seconds.coerceAtLeast(0) } ?: 0L
    ResponsivePage {
        Title("Hello, ${str(user, "name")}")
        Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(24.dp), color = Ink) {
            // A missing schedule is replaced by an empty JSONObject, so the card always receives
            // an object.
            Column { WorkerHomeCardContent(obj(data, "schedule") ?: JSONObject(), data, open, elapsed, obj(data, "today_record"), onWifiAction) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onHistory) { Text("History") }
            OutlinedButton(onReminders) { Text("Reminders") }
        }
    }
}

@Composable
fun HistoryScreen(data: JSONObject, month: YearMonth, onMonthChange: (Int) -> Unit) = ResponsivePage {
    Title("My attendance")
    // HistoryMonthContent is given the month, the change callback and the days array, which is
    // empty when the answer has none. What it returns is invoked on the Panel's scope through
    // this.
    Panel { HistoryMonthContent(month, onMonthChange, arr(data, "days") ?: JSONArray())(this) }
}

@Composable
fun ReminderScreen(data: JSONObject, onSave: (Int, Boolean, Boolean) -> Unit) {
    // The state is keyed on data, so each new server answer resets the form to the stored values.
    // A missing reminder_minutes shows as 15.
    val minutes = remember(data) { mutableStateOf(data.optInt("reminder_minutes", 15).toString()) }
    // optBoolean gives false when the key is absent, so missing flags show as switched off.
    val enabled = remember(data) { mutableStateOf(data.optBoolean("reminders_enabled")) }
    val late = remember(data) { mutableStateOf(data.optBoolean("late_alert_enabled")) }
    ResponsivePage {
        Panel {
            Text("Reminders", color = Ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Remind me before work", Modifier.weight(1f), color = Ink)
                Switch(enabled.value, { enabled.value = it })
            }
            // The field accepts any text. Turning it into a number happens only on save.
            OutlinedTextField(minutes.value, { minutes.value = it }, Modifier.fillMaxWidth(), label = { Text("Minutes before start") }, singleLine = true)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Alert me when I am late", Modifier.weight(1f), color = Ink)
                Switch(late.value, { late.value = it })
            }
            // Text that is not an integer, such as "" or "abc", falls back to the stored minutes,
            // or to 15 when none is stored. "30" sends 30, and "-5" is sent as -5 because no range
            // is checked here.
            Button({ onSave(minutes.value.toIntOrNull() ?: data.optInt("reminder_minutes", 15), enabled.value, late.value) }) { Text("Save reminders") }
        }
    }
}

/** Messages, newest first; a tap marks one read, and a pending attendance request can be approved. */
@Composable
fun InboxScreen(data: JSONObject, onRead: (Int) -> Unit, onApprove: (Int) -> Unit) = ResponsivePage {
    Title("Inbox")
    val messages = arr(data, "messages").objects()
    for (item in messages) {
        Panel {
            // Only an unread message reports its id on a tap. Tapping a message that is already
            // read does nothing.
            Column(Modifier.fillMaxWidth().clickable { if (!item.optBoolean("read")) onRead(item.getInt("id")) }) { InboxItemPanel(item) }
            // The Approve button appears only when the message carries a request whose status is
            // exactly "pending".
            obj(item, "request")?.takeIf { str(it, "status") == "pending" }?.let { request ->
                Button({ onApprove(request.getInt("id")) }) { Text("Approve") }
            }
        }
    }
    // An empty or missing list shows "No messages" under the title.
    if (messages.isEmpty()) Text("No messages", color = Muted)
}
