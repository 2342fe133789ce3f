/*
 * Renders an employee's schedule editor inside a column: the effective start and end times from
 * the given JSON, two time fields, a switch for custom weekly off days and a Save button. Every
 * editable value lives in MutableState the caller owns, so edits survive recomposition and are
 * read back only when Save is pressed. The same switch decides whether the off-day picker shows
 * and what goes to onSave as its third argument.
 */
package bd.cisolutions.attendance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import org.json.JSONArray
import org.json.JSONObject

@Composable
internal fun ColumnScope.EmployeeScheduleContent(
    effective: JSONObject,
    start: MutableState<String>,
    end: MutableState<String>,
    weekends: MutableState<Set<Int>>,
    onSave: (String, String, Any) -> Unit,
    customWeekends: MutableState<Boolean>,
) {
    Text(
        "Effective schedule",
        color = Muted,
        fontSize = 12.sp,
    )
    Text(
        str(effective, "start_time") + " \u2014 " + str(effective, "end_time"),
        color = Ink,
        fontSize = 21.sp,
        fontWeight = FontWeight.Bold,
    )
    Text(
        "Leave fields empty to use the company default.",
        color = Muted,
        fontSize = 12.sp,
    )

    // Text is stored as typed, with no format check here, so onSave receives exactly what the user
    // entered, including an empty string.
    OutlinedTextField(
        value = start.value,
        onValueChange = { start.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Start time") },
    )

    OutlinedTextField(
        value = end.value,
        onValueChange = { end.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("End time") },
    )

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            "Custom weekly off days",
            modifier = Modifier.weight(1f),
            color = Ink,
        )
        Switch(
            checked = customWeekends.value,
            onCheckedChange = { customWeekends.value = it },
        )
    }
    // Turning the switch off hides the picker but keeps weekends.value, so switching back on
    // restores the earlier selection.
    if (customWeekends.value) {
        WeekendsPicker(weekends.value) { weekends.value = it }
    }

    Button(
        onClick = {
            // Without custom weekends, null tells the server to use the company default.
            val wVal: Any = if (customWeekends.value) {
                // Sorting gives a stable order whatever the order of picking: a set chosen as {5,
                // 0} is sent as [0,5].
                JSONArray(weekends.value.sorted())
            } else JSONObject.NULL
            onSave(start.value, end.value, wVal)
        },
    ) {
        Text("Save")
    }
}
