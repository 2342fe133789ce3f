/*
 * Renders one person's entry from a JSON object. A row puts the name, which takes the leftover
 * width, beside a status pill. When a nested record exists, the times and hours follow, and a
 * fixed work-history placeholder ends the entry.
 */
package bd.cisolutions.attendance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import org.json.JSONObject

internal class DayScreenContent(private val person: JSONObject) {
    @Composable
    internal fun ColumnScope.Content() {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            Text(str(person, "name"), color = Ink, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            // If the record object is present, the pill reads Present in Mint. Otherwise it shows
            // the person's kind text in Muted.
            StatusPill(if (obj(person, "record") != null) "Present" else str(person, "kind"), if (obj(person, "record") != null) Mint else Muted)
        }
        // Clock-in/out times are shown as HH:mm taken from the ISO timestamps.
        obj(person, "record")?.let {
            // For example, ...T09:05:30 gives 09:05. A value with no 'T' is kept whole before
            // take(5), and a missing hours value prints NaN.
            Text("${str(it, "clock_in").substringAfter('T').take(5)} — ${str(it, "clock_out").substringAfter('T').take(5)} · ${it.optDouble("hours")} h", color = Muted, fontSize = 13.sp)
        }
        Text("Full work history · Coming soon", color = Muted, fontSize = 12.sp)
    }
}
