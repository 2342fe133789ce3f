/*
 * Renders the holidays panel: a title whose action runs onHolidays, and a note about importing and
 * confirming closure dates.
 */
package bd.cisolutions.attendance

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable
internal fun HolidaysSection(onHolidays: () -> Unit) {
    SectionTitle("Holidays & closures", "Review dates", onHolidays)
    Text(
        "Import Google Calendar dates for two years, then confirm each date that closes the office.",
        color = Muted,
        fontSize = 12.sp
    )
}
