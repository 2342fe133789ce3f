/*
 * Renders a holiday-calendar import button's label as the word Import followed by the summary text
 * read from the calendar JSON.
 */
package bd.cisolutions.attendance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import org.json.JSONObject

internal class HolidayImportLabel(private val calendar: JSONObject) {
    @Composable
            operator fun invoke(rowScope: RowScope) {
                Text("Import ${str(calendar, "summary")}")
            }
}
