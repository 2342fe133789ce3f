package bd.cisolutions.attendance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import org.json.JSONObject

private class HolidayImportLabel(private val calendar: JSONObject) : @Composable RowScope.() -> Unit {
    @Composable
            override operator fun invoke(`$this$TextButton`: RowScope) {
                // The button label takes the calendar's "summary" field.
                Text("Import ${str(calendar, "summary")}")
            }
}
