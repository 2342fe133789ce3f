/*
 * Shows whether an employee uses an individual office Wi-Fi or the company one, with a button to
 * capture the current network and, only when an individual one is set, a button to clear it. Both
 * actions go to the caller through callbacks, and no state changes here.
 */
package bd.cisolutions.attendance

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import org.json.JSONObject

@Composable
internal fun ColumnScope.OfficeNetworkContent(
    override: JSONObject,
    effective: JSONObject,
    onCapture: () -> Unit,
    onClearNetwork: () -> Unit,
) {
        Text(
            "Individual office network",
            color = Ink,
            fontWeight = FontWeight.Bold,
        )
        Text(
            if (str(override, "office_ssid", "").isBlank())
                "Using company Wi-Fi: " + str(effective, "office_ssid")
            else
                "Custom Wi-Fi: " + str(override, "office_ssid"),
            color = Muted,
            fontSize = 13.sp,
        )

        Button(onClick = onCapture) {
            Text("Use current Wi-Fi")
        }

        // Uses the same blank test as the status text above, so this button appears exactly when
        // "Custom Wi-Fi" is shown.
        if (str(override, "office_ssid", "").isNotBlank()) {
            TextButton(onClick = onClearNetwork) {
                Text("Use company Wi-Fi")
            }
        }
}
