/*
 * Draws the signed-in bottom bar as a white Material NavigationBar. BottomBarItems, given the
 * bar's RowScope, fills its row from the same tabs and route state, so tapping a tab changes the
 * route and redraws the selection.
 */
package bd.cisolutions.attendance

import androidx.compose.material3.NavigationBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

/** Bottom navigation bar of CISApp: a white NavigationBar holding the tab items. */
internal class BottomBar(
    val tabs: List<NavItem>,
    val route: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        // Modifier, content color, elevation and insets are left to their defaults.
        NavigationBar(containerColor = Color.White) {
            BottomBarItems(tabs, route)(this)
        }
    }
}
