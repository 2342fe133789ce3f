/*
 * Draws the owner's daily attendance card: a date header from data, a present-of-expected
 * headline, an absent and average-hours line, and a bar for the present share. All counts come
 * from today. optInt falls back to 0 for missing keys, so an empty object reads as 0 of 0 present.
 */
package bd.cisolutions.attendance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject
import androidx.compose.foundation.shape.CircleShape

@Composable
internal fun ColumnScope.OwnerHomeCard(data: JSONObject, today: JSONObject) {
    Column(Modifier.padding(22.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
        Text("TODAY • ${str(data, "today")}", color = Mint, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.2.sp)
        Text("${today.optInt("present", 0)} of ${today.optInt("expected", 0)} present", color = Color.White, fontSize = 29.sp, fontWeight = FontWeight.Bold)
        Text("${today.optInt("absent", 0)} absent · ${str(today, "average_hours")} average work", color = Color.White.copy(.75f), fontSize = 13.sp)
        // The bar fraction is present divided by expected. For example, 18 of 24 gives 0.75. The
        // expected > 0 check avoids dividing by zero and shows an empty bar instead.
        Spacer(Modifier.height(5.dp)); LinearProgressIndicator(progress = { if (today.optInt("expected") > 0) today.optInt("present").toFloat() / today.optInt("expected") else 0f }, Modifier.fillMaxWidth().height(8.dp).clip(CircleShape), color = Mint, trackColor = Color.White.copy(.18f))
    }
}
