package bd.cisolutions.attendance

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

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
) : suspend (CoroutineScope) -> Unit {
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

// Looks up the IP the server sees, then stores the Wi-Fi proposal on the main thread.
internal suspend fun proposeNetwork(
    api: Api,
    ssid: String,
    path: String,
    pendingWifi: MutableState<Triple<String, String, String>?>
) {
    // If the response has no observed_ip, the proposal still goes ahead with "Unavailable" as the
    // IP.
    val ip = str(api.request("network/"), "observed_ip", "Unavailable")
    withContext(Dispatchers.Main, ProposeNetwork(ssid, ip, path, pendingWifi))
}

/** Reads the current Wi-Fi name, then proposes it for path with the shared loading and notice. */
internal fun proposeNetwork(
    api: Api,
    pendingWifi: MutableState<Triple<String, String, String>?>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    refresh: MutableIntState,
    notice: MutableState<String?>,
    context: Context,
    locationPermission: ManagedActivityResultLauncher<String, Boolean>,
    path: String
) {
    ensureWifi(context, locationPermission) { ssid ->
        runAction(scope, loading, refresh, notice) { proposeNetwork(api, ssid, path, pendingWifi) }
    }
}
