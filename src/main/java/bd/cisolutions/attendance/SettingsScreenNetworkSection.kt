/*
 * Shows the stored office Wi-Fi name and network address, and a button that runs onCapture. The
 * section holds no state, so captured values appear only once the caller passes an updated object.
 */
package bd.cisolutions.attendance

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import org.json.JSONObject

@Composable
internal fun OfficeNetworkSection(data: JSONObject, onCapture: () -> Unit) {
    Text("Office network", color = Ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    // "Not set" is the fallback handed to str for each of the two keys.
    Text("Wi-Fi: " + data.str("office_ssid", "Not set"), color = Muted)
    Text("Network address: " + data.str("office_ip", "Not set"), color = Muted, fontSize = 12.sp)
    Text(
        "Connect this phone to office Wi-Fi, then capture the name and the address observed by the server.",
        color = Muted,
        fontSize = 12.sp
    )
    Button(onClick = onCapture) { Text("Capture current network") }
}
