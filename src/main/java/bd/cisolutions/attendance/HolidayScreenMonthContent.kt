/*
 * Shows one month of the selected year as a grid of tappable days, with month navigation and a
 * colour legend. selectedMonth is shared state: the navigation lambda writes it, and the header
 * and grid read it, so any change recomposes both on the new month. A tap looks the date up in
 * holidayMap by its ISO string and sends onToggle the opposite closed state, leaving the holiday
 * data itself for the caller to change.
 */
package bd.cisolutions.attendance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.time.LocalDate
import java.time.YearMonth

import org.json.JSONArray
import org.json.JSONObject

class HolidayScreenMonthContent(
    private val year: Int,
    private val selectedMonth: MutableState<YearMonth>,
    private val visibleDays: JSONArray,
    private val onToggle: (String, Boolean) -> Unit,
    private val holidayMap: Map<String, JSONObject>
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Text(
            text = "Review every date in $year",
            color = Ink,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = "Tap a date to open or close the office. Green means open; amber means closed.",
            color = Muted,
            fontSize = 12.sp
        )
        // Moving the month is only allowed within the selected year
        val onMonth = remember(selectedMonth, year) {
            { shift: Int ->
                val month = selectedMonth.value.plusMonths(shift.toLong())
                // Stepping -1 from January or +1 from December lands in another year and is
                // dropped, so the view stays on the edge month.
                if (month.year == year) {
                    // Writing the state recomposes MonthHeader and CalendarGrid with the new
                    // month.
                    selectedMonth.value = month
                }
            }
        }
        MonthHeader(selectedMonth.value, onMonth)
        // Tapping a date flips its closed state
        val onDay = remember(onToggle, holidayMap) {
            { date: LocalDate ->
                val holidayData = holidayMap.get(date.toString())
                // A date with no entry, or with closed false, is sent as closed (true); only an
                // entry with closed true is sent as open.
                onToggle(date.toString(), !(holidayData != null && holidayData.optBoolean("closed")))
            }
        }
        // The grid gets the same month value the header shows in this composition.
        CalendarGrid(visibleDays, selectedMonth.value, onDay)
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            StatusPill("Open", Mint)
            StatusPill("Closed", Amber)
        }
    }
}
