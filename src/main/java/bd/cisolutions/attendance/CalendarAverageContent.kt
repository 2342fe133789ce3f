/*
 * Shows one bold line with the average number of employees present per completed workday, read
 * from the JSON object, with 0.0 shown when the value is missing or not numeric.
 */
package bd.cisolutions.attendance

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import org.json.JSONObject

internal class CalendarAverageContent(private val data: JSONObject) {
    @Composable
    internal fun ColumnScope.Content() {
        Text("Average ${data.optDouble("average_attendance_per_workday", 0.0)} employees present per completed workday", color = Ink, fontWeight = FontWeight.SemiBold)
    }
}
