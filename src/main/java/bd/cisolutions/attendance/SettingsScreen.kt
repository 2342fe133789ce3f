/*
 * Edits the office schedule: start time, end time and weekend days live in local Compose state,
 * are seeded from the settings JSON, and go to onSave when the button is pressed. The network and
 * holidays panels only display data and forward taps through onCapture and onHolidays, so saving,
 * capturing and holiday review are all handled by the caller.
 */
package bd.cisolutions.attendance

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import org.json.JSONArray
import org.json.JSONObject

@Composable
fun SettingsScreen(
    data: JSONObject,
    onSave: (String, String, JSONArray) -> Unit,
    onCapture: () -> Unit,
    onHolidays: () -> Unit
) {
    // The fields start blank and are filled by the effect below after the first composition.
    var start by remember { mutableStateOf("") }
    var end by remember { mutableStateOf("") }
    var weekends by remember { mutableStateOf(setOf<Int>()) }

    // Keyed on data, so each new object rewrites all three fields and discards unsaved edits. The
    // values "09:00", "17:00" and a weekend of day 5 are the fallbacks; the weekend one applies
    // when "weekend" is absent or is not an array.
    LaunchedEffect(data) {
        start = data.str("office_start", "09:00")
        end = data.str("office_end", "17:00")
        weekends = data.optJSONArray("weekend")?.toIntSet() ?: setOf(5)
    }

    ResponsivePage {
        Panel {
            Text("Office hours", color = Ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text(
                "Employees inherit these rules unless you set an individual override.",
                color = Muted,
                fontSize = 12.sp
            )
            OutlinedTextField(
                value = start,
                onValueChange = { start = it },
                label = { Text("Office start") },
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = end,
                onValueChange = { end = it },
                label = { Text("Office end") },
                modifier = Modifier.fillMaxWidth()
            )
            WeekendsPicker(weekends) { weekends = it }
            // Weekend days are handed over in ascending order.
            Button(onClick = { onSave(start, end, JSONArray(weekends.sorted())) }) {
                Text("Save schedule")
            }
        }
        Panel { OfficeNetworkSection(data, onCapture) }
        Panel { HolidaysSection(onHolidays) }
    }
}
