/*
 * Shows a report-period picker and passes the chosen period and dates, with a file format, to the
 * caller's download callback. All state lives in MutableState values owned by the caller, so
 * selections persist across recompositions. The period chips write to period, which decides
 * whether the start and end fields or the anchor field appear. Each recomposition rebuilds the
 * query string from the current values, and the two buttons send it with "xlsx" or "pdf".
 */
package bd.cisolutions.attendance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.ReportPanel(
    onDownload: (String, String) -> Unit,
    period: MutableState<String>,
    start: MutableState<String>,
    end: MutableState<String>,
    anchor: MutableState<String>,
) {
    Text("Choose a date range", color = Ink, fontWeight = FontWeight.Bold, fontSize = 18.sp)
    // Period chips laid out two per row
    Column {
        // The chip values double as the period parameter sent in the query string.
        listOf(listOf("weekly", "monthly"), listOf("yearly", "custom")).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                row.forEach { item ->
                    FilterChip(selected = period.value == item, onClick = { period.value = item }, label = { Text(item) })
                }
            }
        }
    }
    // Only the visible fields are editable, but hidden fields keep their previous values.
    if (period.value == "custom") {
        OutlinedTextField(start.value, { start.value = it }, label = { Text("Start date YYYY-MM-DD") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(end.value, { end.value = it }, label = { Text("End date YYYY-MM-DD") }, modifier = Modifier.fillMaxWidth())
    } else OutlinedTextField(anchor.value, { anchor.value = it }, label = { Text("Anchor date YYYY-MM-DD") }, modifier = Modifier.fillMaxWidth())
    Text("Includes attendance rate, late arrivals, overtime, CIS activity, and each worker's daily shifts.", color = Muted, fontSize = 12.sp)
    // Values are inserted verbatim. For example, period "monthly" with anchor text A gives
    // "period=monthly&anchor=A".
    val params = if (period.value == "custom") "period=custom&start=${start.value}&end=${end.value}" else "period=${period.value}&anchor=${anchor.value}"
    // The onClick lambdas capture the params built in this composition. Editing any state
    // recomposes the panel and rebuilds params.
    Button(onClick = { onDownload("xlsx", params) }, modifier = Modifier.fillMaxWidth()) { Text("Open Excel report") }
    OutlinedButton(onClick = { onDownload("pdf", params) }, modifier = Modifier.fillMaxWidth()) { Text("Open PDF report") }
}
