/*
 * Turns each NavItem into a NavigationBarItem inside the bar's RowScope. The shared route state is
 * both read and written: an item is selected while the route equals its route, and a tap writes
 * its route. The app watches the route to load and show that screen, so tab order follows the list
 * order and two items with the same route would light up together.
 */
package bd.cisolutions.attendance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.vector.ImageVector

/** A bottom-bar tab: the route it opens, its label and its icon. */
data class NavItem(val route: String, val label: String, val icon: ImageVector)

/** The tab items of the bottom bar: one per NavItem, selected while its route is shown. */
internal class BottomBarItems(
    val tabs: List<NavItem>,
    val route: MutableState<String>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) = with(rowScope) {
        tabs.forEach { tab ->
            NavigationBarItem(
                selected = route.value == tab.route,
                onClick = { route.value = tab.route },
                icon = { Icon(tab.icon, contentDescription = null) },
                label = { Text(tab.label) },
            )
        }
    }
}
