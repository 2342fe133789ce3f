/*
 * Owner screens built on ResponsivePage and Panel: home, the team list, one employee's schedule,
 * the month calendar, one day, reports and holidays. Each takes the JSON that the load for its
 * route returned and reads it through str, arr and obj, so most missing fields render as empty.
 * Changes go out through callbacks that the caller wires to the server. Edit fields filled from
 * data are remembered with data as the key, so a reload resets them to the server's values.
 */
package bd.cisolutions.attendance

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.time.YearMonth
import org.json.JSONArray
import org.json.JSONObject

@Composable
fun OwnerHome(data: JSONObject, user: JSONObject, onTeam: () -> Unit, onCalendar: () -> Unit, onInbox: () -> Unit) = ResponsivePage {
    Title("Hello, ${str(user, "name")}")
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(24.dp), color = Ink) {
        // A missing "attendance" object gives the card an empty one.
        Column { OwnerHomeCard(data, obj(data, "attendance") ?: JSONObject()) }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Button(onTeam) { Text("Open team") }
        OutlinedButton(onCalendar) { Text("Open calendar") }
    }
    Panel { OwnerHomeReady(obj(data, "ready") ?: JSONObject(), onInbox) }
}

@Composable
fun TeamScreen(data: JSONObject, onOpen: (Int) -> Unit) = ResponsivePage {
    Title("Team")
    // A missing "employees" array lists no one. Tapping a panel passes that employee's id to
    // onOpen.
    for (employee in arr(data, "employees").objects()) Panel {
        Column(Modifier.fillMaxWidth().clickable { onOpen(employee.getInt("id")) }) {
            Text(str(employee, "name"), color = Ink, fontWeight = FontWeight.Bold)
            Text(str(employee, "email"), color = Muted, fontSize = 13.sp)
        }
    }
}

@Composable
fun EmployeeScreen(
    data: JSONObject,
    onRange: (String, String, Any) -> Unit,
    onDate: (String, Boolean) -> Unit,
    onNetwork: () -> Unit,
    onDelete: () -> Unit,
    onClearNetwork: () -> Unit,
) {
    val override = obj(data, "override") ?: JSONObject()
    val effective = obj(data, "effective") ?: JSONObject()
    // Keyed on data: a reload brings a new object and resets start, end, weekends and
    // customWeekends to the server's values, dropping unsaved edits.
    val start = remember(data) { mutableStateOf(str(override, "start_time")) }
    val end = remember(data) { mutableStateOf(str(override, "end_time")) }
    // The picker starts from the effective weekends, the days that apply now. customWeekends is
    // true only when the override carries its own weekends array.
    val weekends = remember(data) { mutableStateOf(arr(effective, "weekends")?.toIntSet() ?: emptySet()) }
    val customWeekends = remember(data) { mutableStateOf(arr(override, "weekends") != null) }
    // Not keyed on data, so a typed date survives reloads.
    val overrideDate = remember { mutableStateOf("") }
    ResponsivePage {
        Title(str(obj(data, "employee") ?: JSONObject(), "name"))
        Panel { EmployeeScheduleContent(effective, start, end, weekends, onRange, customWeekends) }
        Panel {
            // The section reports off days, but onDate takes a present flag, so the flag is
            // inverted: marking a date off calls onDate(date, false).
            EmployeeDayOverrideSection(overrideDate, { date, off -> onDate(date, !off) })(this)
            for (rule in arr(data, "day_rules").objects())
                // A rule without a present flag reads as an off day.
                Text("${str(rule, "date")}: " + if (rule.optBoolean("present")) "work day" else "off day", color = Muted, fontSize = 13.sp)
        }
        Panel { OfficeNetworkContent(override, effective, onNetwork, onClearNetwork) }
        TextButton(onDelete) { Text("Delete employee", color = Rose) }
    }
}

@Composable
fun CalendarScreen(data: JSONObject, month: YearMonth, onShift: (Int) -> Unit, onDay: (LocalDate) -> Unit, onReport: () -> Unit) = ResponsivePage {
    // A missing "days" array still draws the grid, with every date in Muted.
    Panel { with(CalendarPanelContent(month, onShift, arr(data, "days") ?: JSONArray(), onDay)) { Content() } }
    Panel { with(CalendarAverageContent(data)) { Content() } }
    Button(onReport) { Text("Reports") }
}

@Composable
fun DayScreen(data: JSONObject) = ResponsivePage {
    Title(str(data, "date"))
    for (person in arr(data, "people").objects()) Panel { with(DayScreenContent(person)) { Content() } }
}

@Composable
fun ReportScreen(onDownload: (String, String) -> Unit) {
    val period = remember { mutableStateOf("monthly") }
    val start = remember { mutableStateOf("") }
    val end = remember { mutableStateOf("") }
    // The defaults are a monthly report anchored on today's office date as an ISO string.
    val anchor = remember { mutableStateOf(officeToday().toString()) }
    ResponsivePage { Panel { ReportPanel(onDownload, period, start, end, anchor) } }
}

@Composable
fun HolidayScreen(
    data: JSONObject,
    year: Int,
    onYear: (Int) -> Unit,
    onDate: (String, Boolean) -> Unit,
    onRefresh: () -> Unit,
    onCalendar: (String) -> Unit,
    onSync: () -> Unit,
    googleChoices: JSONObject?,
    onConnect: () -> Unit,
    onLoadCalendars: () -> Unit,
) {
    val holidays = arr(data, "holidays").objects()
    // Holidays are indexed by ISO date. If two share a date, the later one wins.
    val holidayMap = holidays.associateBy { str(it, "date") }
    // Keyed on year: switching years resets the shown month, to the current month for this year
    // and to January for any other.
    val selectedMonth = remember(year) { mutableStateOf(if (year == officeToday().year) YearMonth.from(officeToday()) else YearMonth.of(year, 1)) }
    // Builds one entry per day of the shown month, for example 29 for February 2024. A day is
    // "closed" if a holiday on that date is closed and "open" otherwise, even when it has no
    // holiday, so statusColor paints it Amber or Mint.
    val visibleDays = JSONArray(List(selectedMonth.value.lengthOfMonth()) {
        val date = selectedMonth.value.atDay(it + 1).toString()
        JSONObject().put("date", date).put("status", if (holidayMap[date]?.optBoolean("closed") == true) "closed" else "open")
    })
    ResponsivePage {
        Panel { HolidayScreenChipsContent(data, onConnect, onLoadCalendars, googleChoices, onCalendar, year, onYear)(this) }
        // Shown only when the data names a linked calendar. Tapping it passes that calendar's id
        // to onCalendar.
        obj(data, "calendar")?.let { calendar -> Panel { TextButton({ onCalendar(str(calendar, "id")) }) { HolidayImportLabel(calendar)(this) } } }
        // Inverted like the employee days: a date reported as closed calls onDate(date, false).
        Panel { HolidayScreenMonthContent(year, selectedMonth, visibleDays, { date, closed -> onDate(date, !closed) }, holidayMap)(this) }
        Panel {
            for (holiday in holidays) Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${str(holiday, "date")} · ${str(holiday, "name")}", Modifier.weight(1f), color = Ink, fontSize = 13.sp)
                if (holiday.optBoolean("closed")) StatusPill("Closed", Amber) else StatusPill("Open", Mint)
            }
            // A missing or null timestamp shows as "never".
            Text("Last refresh: ${str(data, "refreshed_at", "never")} · Last sync: ${str(data, "synced_at", "never")}", color = Muted, fontSize = 12.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onRefresh) { Text("Refresh") }
                Button(onSync) { Text("Sync") }
            }
        }
    }
}
