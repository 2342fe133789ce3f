/*
 * Shows totals of ready files and certificates, then one line per entry in the banks array, and
 * ends with a button that calls onInbox.
 */
package bd.cisolutions.attendance

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import org.json.JSONObject

@Composable
internal fun ColumnScope.OwnerHomeReady(ready: JSONObject, onInbox: () -> Unit) {
    Text("${ready.optInt("files", 0)} files · ${ready.optInt("certificates", 0)} certificates", color = Ink, fontSize = 19.sp, fontWeight = FontWeight.Bold)
    // When arr gives null, the per-bank lines are skipped. Otherwise entries are shown by index in
    // array order.
    arr(ready, "banks")?.let { banks -> for (i in 0 until banks.length()) { val o = banks.getJSONObject(i); Text("${str(o, "name")}: ${o.optInt("files")} files, ${o.optInt("certificates")} certificates", color = Muted, fontSize = 13.sp) } }
    TextButton(onClick = onInbox) { Text("Open inbox") }
}
