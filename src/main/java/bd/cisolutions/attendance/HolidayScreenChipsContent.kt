/*
 * Shows the holiday screen's year chips and Google Calendar controls from a status object (data),
 * the loaded calendar choices and the selected year, and reports taps back through onYear,
 * onConnect, loadCalendars and onImport without changing any of that input itself. The
 * "google_connected" flag picks between a connect button and a load button, and a list of
 * calendars appears below the load button once choices holds a "calendars" array.
 */
package bd.cisolutions.attendance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import org.json.JSONObject

class HolidayScreenChipsContent(
    private val data: JSONObject,
    private val onConnect: () -> Unit,
    private val loadCalendars: () -> Unit,
    private val choices: JSONObject?,
    private val onImport: (String) -> Unit,
    private val year: Int,
    private val onYear: (Int) -> Unit
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The year is read from officeToday() when the chip is clicked, not when the lambda is
            // made, and remembering it per onYear keeps one handler across recompositions.
            val onCurrentYear = remember(onYear) {
                { onYear(officeToday().year) }
            }
            FilterChip(
                selected = year == officeToday().year,
                onClick = onCurrentYear,
                label = {
                    Text(text = "Current year", color = Ink)
                }
            )
            val onNextYear = remember(onYear) {
                { onYear(officeToday().year + 1) }
            }
            FilterChip(
                selected = year == officeToday().year + 1,
                onClick = onNextYear,
                label = {
                    Text(text = "Next year", color = Ink)
                }
            )
        }
        Text(
            text = "Calendar events are suggestions. Turn on Closed for days your office will close.",
            color = Muted,
            fontSize = 12.sp
        )
        // optBoolean gives false for a missing key, so a status object without the flag counts as
        // not connected and shows the connect button.
        if (!data.optBoolean("google_connected")) {
            Button(
                onClick = onConnect,
                enabled = data.optBoolean("google_configured")
            ) {
                Text(text = "Connect Google Calendar")
            }
        } else {
            OutlinedButton(
                onClick = loadCalendars
            ) {
                Text(text = "Load calendars")
            }
            val calendars = choices?.arr("calendars")
            // With no choices or no calendars array, nothing is listed under the load button.
            if (calendars != null) {
                var i = 0
                val length = calendars.length()
                while (i < length) {
                    // getJSONObject throws if an element is not an object, and getString here and
                    // below throws if a calendar lacks "id" or "name".
                    val calendar = calendars.getJSONObject(i)
                    // Importing a calendar passes its id on
                    val onCalendar = remember(onImport, calendar) {
                        { onImport(calendar.getString("id")) }
                    }
                    TextButton(
                        onClick = onCalendar
                    ) {
                        Text(text = calendar.getString("name"))
                    }
                    i++
                }
            }
        }
        // This hint does not depend on the connection state and shows whenever google_configured
        // is false or missing, next to the disabled connect button.
        if (!data.optBoolean("google_configured")) {
            Text(
                text = "Google OAuth must be configured on the Django server before connecting.",
                color = Muted,
                fontSize = 12.sp
            )
        }
    }
}
