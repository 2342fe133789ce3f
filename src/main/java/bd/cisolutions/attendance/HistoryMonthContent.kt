/*
 * Shows one month of read-only attendance history: a month header that forwards navigation to
 * onMonth, a calendar grid filled from days, and a legend of status colours. Nothing here changes
 * the month, so the owner must supply a new month and days after onMonth for the view to move.
 */
package bd.cisolutions.attendance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import java.time.YearMonth
import org.json.JSONArray

internal class HistoryMonthContent(
    private val month: YearMonth,
    private val onMonth: (Int) -> Unit,
    private val days: JSONArray,
) {
    @Composable
            operator fun invoke(
                columnScope: ColumnScope
            ) {
                MonthHeader(month, onMonth)
                // History cells are read-only.
                CalendarGrid(days, month, onDay = { })
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    StatusPill("Present", Mint)
                    StatusPill("Absent", Rose)
                    StatusPill("Off", Blue)
                }
            }
}
