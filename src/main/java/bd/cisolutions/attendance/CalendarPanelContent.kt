/*
 * Builds a month view inside a column: a header bound to the month callback, then the day grid fed
 * from the JSON day array with the day-tap callback, then a legend.
 */
package bd.cisolutions.attendance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.YearMonth
import org.json.JSONArray

internal class CalendarPanelContent(
    private val month: YearMonth,
    private val onMonth: (Int) -> Unit,
    private val days: JSONArray,
    private val onDay: (LocalDate) -> Unit
) {
    @Composable
    internal fun ColumnScope.Content() {
        MonthHeader(month, onMonth)
        CalendarGrid(days, month, onDay)
        // A static legend pairs each day status with a colour, spaced 13 dp apart, and has no
        // callbacks.
        Row(horizontalArrangement = Arrangement.spacedBy(13.dp), verticalAlignment = Alignment.Top) {
            StatusPill("Workday", Mint)
            StatusPill(
                "Weekend",
                Blue
            )
            StatusPill(
                "Holiday",
                Amber
            )
        }
    }
}
