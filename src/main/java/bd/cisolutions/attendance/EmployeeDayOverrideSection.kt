/*
 * Renders a form for overriding one date for one worker: a heading, a date text field bound to the
 * caller's overrideDate state, and two buttons that send that date to onDayOverride as an off day
 * or a workday. Because the caller owns overrideDate, the typed text survives recomposition and
 * can be prefilled or cleared from outside.
 */
package bd.cisolutions.attendance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds no state of its own; the caller supplies both the typed date and the action.
 */
internal class EmployeeDayOverrideSection(
    private val overrideDate: MutableState<String>,
    private val onDayOverride: (String, Boolean) -> Unit,
) {
    @Composable
            operator fun invoke(
                columnScope: ColumnScope
            ) {
                Text("Individual day rule", color = Ink, fontWeight = FontWeight.Bold)
                Text(
                    "Make a specific date an off day or workday for this worker.",
                    color = Muted,
                    fontSize = 12.sp,
                )
                OutlinedTextField(
                    value = overrideDate.value,
                    onValueChange = { overrideDate.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("YYYY-MM-DD") },
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The flag is true for an off day and false for a workday (line below); the
                    // text is sent exactly as typed, with no format check here, so even a blank or
                    // malformed entry reaches the callback.
                    Button(onClick = { onDayOverride(overrideDate.value, true) }) { Text("Off day") }
                    OutlinedButton(onClick = { onDayOverride(overrideDate.value, false) }) { Text("Work day") }
                }
            }
}
