/*
 * Lays out the app's main body over the current route's screen, driven entirely by the Compose
 * states passed into the constructor. The same state objects are forwarded to RouteContent, so
 * screens and this overlay read and write one shared set of route, loading, refresh, notice and
 * pending-network values. A non-null pending network triple opens an approval dialog whose Approve
 * button calls the server and then clears the triple, bumps the refresh counter and posts a
 * notice. The loading flag and notice text drive a top progress bar and a tappable bottom banner.
 */
package bd.cisolutions.attendance

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Scaffold body of the app: the screen for the current route, the pending
 * network-approval dialog, a progress bar while loading and the notice banner.
 */
internal class CISAppContent(
    private val routeState: MutableState<String>,
    private val isOwner: Boolean,
    private val context: Context,
    private val locationPermission: ManagedActivityResultLauncher<String, Boolean>,
    private val scope: CoroutineScope,
    private val api: Api,
    private val notificationPermission: ManagedActivityResultLauncher<String, Boolean>,
    private val createDocument: ManagedActivityResultLauncher<String, Uri?>,
    private val dataState: MutableState<JSONObject?>,
    private val userState: MutableState<JSONObject?>,
    private val loadingState: MutableState<Boolean>,
    private val refreshState: MutableIntState,
    private val noticeState: MutableState<String?>,
    private val employeeIdState: MutableIntState,
    private val pendingWifiState: MutableState<Triple<String, String, String>?>,
    private val monthState: MutableState<YearMonth>,
    private val dayState: MutableState<LocalDate>,
    private val yearState: MutableIntState,
    private val pendingExportState: MutableState<Pair<String, String>?>
) {
    /**
     * Being an operator, an instance is called like a composable with the scaffold's padding, and
     * reading the states here makes the body recompose whenever any of them change.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // Box children are stacked in order, so the progress bar and notice banner draw above the
        // route screen, aligned to the top and bottom edges.
        Box(Modifier.fillMaxSize().padding(padding)) {
            // Screen for the current route; route changes are animated.
            AnimatedContent(getRoute(routeState), label = "route") { route ->
                RouteContent(route, isOwner, context, locationPermission, scope, api,
                    notificationPermission, createDocument, dataState, userState, routeState,
                    loadingState, refreshState, noticeState, employeeIdState, pendingWifiState,
                    monthState, dayState, yearState, pendingExportState)
            }
            // The triple is destructured as name, server-observed address and target path, and the
            // dialog exists only while it is non-null; Cancel or dismissing just nulls it without
            // any server call.
            getPendingWifi(pendingWifiState)?.let { (ssid, observed, path) ->
                AlertDialog(onDismissRequest = { setPendingWifi(pendingWifiState, null) },
                    confirmButton = {
                        Button(onClick = {
                            scope.launch {
                                // Runs in the caller's scope, so the request outlives this click
                                // handler but not that scope.
                                try {
                                    setLoading(loadingState, true)
                                    // If this call throws, the steps below it are skipped, leaving
                                    // the dialog open so the user can try again.
                                    wifi(api, path, ssid)
                                    setPendingWifi(pendingWifiState, null)
                                    // Screens watching this counter reload when it changes, for
                                    // example from 3 to 4 after an approval.
                                    setRefresh(refreshState, getRefresh(refreshState) + 1)
                                    setNotice(noticeState, "Network approved.")
                                } catch (error: Exception) {
                                    // The exception's message is shown in the banner as is.
                                    setNotice(noticeState, error.message)
                                } finally {
                                    // Cleared in finally so the progress bar hides after both
                                    // success and failure.
                                    setLoading(loadingState, false)
                                }
                            }
                        }) { Text("Approve") }
                    },
                    dismissButton = { TextButton(onClick = { setPendingWifi(pendingWifiState, null) }) { Text("Cancel") } },
                    title = { Text("Approve network") },
                    text = { Text("$ssid\n$observed") })
            }
            if (getLoading(loadingState))
                LinearProgressIndicator(
                    color = Mint,
                    modifier = Modifier.fillMaxWidth().align(Alignment.TopCenter)
                )
            // Only one notice is held at a time; a newer one replaces the current text.
            getNotice(noticeState)?.let {
                Surface(color = Ink, shape = RoundedCornerShape(14.dp),
                    shadowElevation = 8.dp,
                    modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp).clickable {
                        // Tapping the banner nulls the notice, which removes the banner on the
                        // next recomposition.
                        setNotice(noticeState, null)
                    }) {
                    Text(it, color = Color.White, modifier = Modifier.padding(12.dp))
                }
            }
        }
    }
}
