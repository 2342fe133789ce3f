package bd.cisolutions.attendance

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Looks up the IP the server sees, then stores the Wi-Fi proposal on the main thread.
private suspend fun proposeNetwork(
    api: Api,
    ssid: String,
    path: String,
    pendingWifi: MutableState<Triple<String, String, String>?>
) {
    // If the response has no observed_ip, the proposal still goes ahead with "Unavailable" as the
    // IP.
    val ip = str(api.request("network/"), "observed_ip", "Unavailable")
    withContext(Dispatchers.Main) {
        pendingWifi.value = Triple(ssid, ip, path)
    }
}
