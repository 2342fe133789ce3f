package bd.cisolutions.attendance

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Puts the observed network up for approval, which opens the approval dialog.
 *
 * @param pendingWifiState Observable Compose state that updates the interface.
 */
internal class ProposeNetwork(
    private val ssid: String,
    private val observed: String,
    private val path: String,
    private val pendingWifiState: MutableState<Triple<String,String,String>?>
) : suspend CoroutineScope.() -> Unit {
    /**
     * Replaces any proposal already pending. Only the stored triple is set here; the scope is not
     * used.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        setPendingWifi(
            pendingWifiState,
            Triple(ssid, observed, path)
        )
    }
}
