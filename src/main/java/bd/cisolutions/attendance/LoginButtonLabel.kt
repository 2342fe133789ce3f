/*
 * Fills a sign-in button's row with a label that follows the loading state and a trailing arrow
 * icon.
 */
package bd.cisolutions.attendance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.LoginButtonLabel(loading: Boolean) {
    // Only the text changes with loading. The icon shows in both states, and its null content
    // description marks it as decorative for accessibility services.
    Text(if (loading) "Signing in…" else "Sign in securely", fontWeight = FontWeight.SemiBold)
    Spacer(Modifier.width(8.dp))
    Icon(Icons.Default.ArrowForward, null, Modifier.size(17.dp))
}
