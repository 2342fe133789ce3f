/*
 * Shared building blocks for the screens: headings, pills, panels, a width-capped scrolling page,
 * a month header, a weekday picker and a month calendar grid. statusColor maps the server's status
 * words onto the palette, and both CalendarGrid and the screens colour days and pills through it.
 * None of these composables keeps state of its own. Taps go back through callbacks, and the caller
 * must feed the new values back in for the view to change.
 */
package bd.cisolutions.attendance

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale
import org.json.JSONArray

/** A page's heading. */
@Composable
fun Title(text: String) = Text(text, color = Ink, fontSize = 22.sp, fontWeight = FontWeight.Bold)

/**
 * A rounded label whose text colour, at 16 percent alpha, is also its background.
 * RoundedCornerShape(50) turns each end into a half circle.
 */
@Composable
fun StatusPill(text: String, color: Color) {
    Text(text, color = color, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
        modifier = Modifier.clip(RoundedCornerShape(50)).background(color.copy(alpha = .16f)).padding(horizontal = 10.dp, vertical = 4.dp))
}

/** "December 2026" between arrows that move the month by -1 or +1. */
@Composable
fun MonthHeader(month: YearMonth, onMonth: (Int) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = { onMonth(-1) }) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, "Previous month") }
        // Locale.ENGLISH keeps the month name in English whatever the device language is.
        // weight(1f) lets the title take all the space between the two arrow buttons.
        Text(month.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH)), Modifier.weight(1f), color = Ink, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        IconButton(onClick = { onMonth(1) }) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, "Next month") }
    }
}

/**
 * Any other word falls to Muted, including the empty status of a day the server did not list.
 */
fun statusColor(status: String) = when (status) {
    "present", "workday", "open" -> Mint
    "absent" -> Rose
    "off", "weekend" -> Blue
    "holiday", "closed" -> Amber
    else -> Muted
}

/** The month's dates, Monday first, each coloured by the status that days gives it. */
@Composable
fun CalendarGrid(days: JSONArray, month: YearMonth, onDay: (LocalDate) -> Unit) {
    // The keys are ISO date strings as LocalDate.toString gives them, such as "2026-12-05". If a
    // date appears twice, the later entry wins.
    val status = days.objects().associate { str(it, "date") to str(it, "status") }
    // This is the number of empty cells before the 1st. dayOfWeek.value runs from 1 (Monday) to 7,
    // so a month starting on a Wednesday gets a lead of 2.
    val lead = month.atDay(1).dayOfWeek.value - 1
    Column {
        Row { DayOfWeek.entries.forEach { Text(it.getDisplayName(TextStyle.NARROW, Locale.ENGLISH), Modifier.weight(1f), color = Muted, fontSize = 11.sp, textAlign = TextAlign.Center) } }
        // The row count is the cells needed, rounded up to whole weeks. A lead of 2 and 31 days
        // gives (2 + 31 + 6) / 7 = 5 rows, and a 28-day month starting on a Monday gives 34 / 7 =
        // 4.
        for (week in 0 until (lead + month.lengthOfMonth() + 6) / 7) Row {
            for (column in 0..6) Box(Modifier.weight(1f).aspectRatio(1f).padding(2.dp)) {
                // This is the day number for the cell. With a lead of 2, week 0 column 0 gives -1
                // and stays an empty box, while column 2 gives 1.
                val n = week * 7 + column - lead + 1
                if (n in 1..month.lengthOfMonth()) {
                    val date = month.atDay(n)
                    val dayStatus = status[date.toString()].orEmpty()
                    // The status is told to screen readers too, not by colour alone
                    Text("$n", Modifier.fillMaxSize().clip(RoundedCornerShape(8.dp)).background(statusColor(dayStatus).copy(alpha = .22f))
                        .clickable { onDay(date) }.semantics { stateDescription = dayStatus }.wrapContentHeight(), color = Ink, fontSize = 13.sp, textAlign = TextAlign.Center)
                }
            }
        }
    }
}

@Composable
fun Panel(content: @Composable ColumnScope.() -> Unit) {
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(20.dp), color = Color.White, shadowElevation = 2.dp) {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp), content = content)
    }
}

/** A scrolling page whose column stays at a readable width on large screens. */
@Composable
fun ResponsivePage(content: @Composable ColumnScope.() -> Unit) {
    Box(Modifier.fillMaxSize().background(Color(0xFFF3F5F8)), contentAlignment = Alignment.TopCenter) {
        // widthIn before fillMaxWidth fills the width up to 720 dp and no further. The padding
        // after verticalScroll pads the scrolled content, not the viewport.
        Column(Modifier.widthIn(max = 720.dp).fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp), content = content)
    }
}

@Composable
fun SectionTitle(title: String, action: String, onAction: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(title, Modifier.weight(1f), color = Ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        TextButton(onClick = onAction) { Text(action) }
    }
}

/** Chips for the days of the week (1 = Monday … 7 = Sunday); a tap adds or removes that day. */
@Composable
fun WeekendsPicker(selected: Set<Int>, onChange: (Set<Int>) -> Unit) {
    // The chips sit in two rows: Monday to Thursday, then Friday to Sunday.
    listOf(1..4, 5..7).forEach { days ->
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The picker keeps no selection of its own. It reports the toggled set, and a chip
            // changes only when the caller passes that set back as selected.
            for (day in days) FilterChip(selected = day in selected, onClick = { onChange(if (day in selected) selected - day else selected + day) },
                label = { Text(DayOfWeek.of(day).getDisplayName(TextStyle.SHORT, Locale.ENGLISH)) })
        }
    }
}
