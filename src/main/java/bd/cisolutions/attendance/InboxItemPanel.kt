/*
 * Renders one inbox entry from a JSON object into the caller's Column as a bold title row, then
 * body and date lines. Only the unread dot depends on a flag; spacing and order between items are
 * left to the caller.
 */
package bd.cisolutions.attendance

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

@Composable
internal fun ColumnScope.InboxItemPanel(item: JSONObject) {
    // optBoolean gives false when "read" is missing or not a boolean, so such items show the small
    // Mint dot. The title takes weight 1f so the dot stays at the row's end.
    Row { Text(str(item, "title"), fontWeight = FontWeight.Bold, color = Ink, modifier = Modifier.weight(1f)); if (!item.optBoolean("read")) Box(Modifier.size(8.dp).clip(CircleShape).background(Mint)) }
    Text(str(item, "body"), color = Muted, fontSize = 13.sp)
    Text(str(item, "date"), color = Color(0xFF138B73), fontSize = 11.sp)
}
