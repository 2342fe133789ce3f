package bd.cisolutions.attendance

import androidx.compose.material3.NavigationBar_HsRjFd4
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.graphics.Color

/** Bottom navigation bar of CISApp: a white NavigationBar holding the tab items. */
internal class MainActivityKtCISApp4_3(
    val tabs: List<NavItem>,
    val routeDelegate: MutableState<String>,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        sourceInformation(composer, "C219@10600L500,219@10556L544:MainActivity.kt#jhk20h")
        // Low two bits equal to 2 mean the caller reports no change, so when the composer allows
        // skipping, the previous output is kept and the bar is not rebuilt.
        if (changed and 3 == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(1120253784, changed, -1,
                "bd.cisolutions.attendance.CISApp.<anonymous>.<anonymous> (MainActivity.kt:219)")
        }
        // Modifier, content color, elevation and insets are left to their defaults (mask 29).
        NavigationBar_HsRjFd4(null, Color.White.value.toLong(), 0L, 0.0f, null,
            rememberComposableLambda(-838156481, true,
                MainActivityKtCISApp4_3_1(tabs, routeDelegate), composer, 54), composer, 196656, 29)
        // Closes the trace section opened above; both sit behind the same check so start and end
        // stay paired.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
