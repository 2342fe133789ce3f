/*
 * Shared helpers: the colour palette, the office time zone and today's date in it, null-tolerant
 * readers for org.json values, and getter and setter wrappers for state holders. ensureWifi and
 * wifi handle the office Wi-Fi step: the first reads the connected network name after checking the
 * location permission, and the second sends it to the server off the main thread. The Google
 * calendar choices live in a file-level state, so they outlast any one screen, and every
 * composable reading them recomposes when they change.
 */
package bd.cisolutions.attendance

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.core.content.ContextCompat
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * This palette is used across the screens. statusColor maps day states onto Mint, Rose, Blue,
 * Amber and Muted.
 */
val Ink = Color(0xFF15233A)
val Mint = Color(0xFF3DD6A8)
val Muted = Color(0xFF667085)
val Rose = Color(0xFFE5486A)
val Blue = Color(0xFF4C8DF6)
val Amber = Color(0xFFF2A93B)

/** The office's time zone: the day that counts for attendance. */
val OfficeZone: ZoneId = ZoneId.of("Asia/Dhaka")

/**
 * Today in Asia/Dhaka, which can differ from the device's date near midnight.
 */
fun officeToday(): LocalDate = LocalDate.now(OfficeZone)

/** A string field; a missing or null one gives the default. */
@JvmName("strOf")
fun str(o: JSONObject, key: String, default: String = ""): String = if (o.isNull(key)) default else o.optString(key, default)

fun JSONObject.str(key: String, default: String = ""): String = str(this, key, default)

/**
 * Same reason as strOf: without its own name, arr would clash with JSONObject.arr on the JVM.
 */
@JvmName("arrOf")
fun arr(o: JSONObject, key: String): JSONArray? = o.optJSONArray(key)

fun JSONObject.arr(key: String): JSONArray? = arr(this, key)

/** The objects of an array; a missing array has none. */
fun JSONArray?.objects(): List<JSONObject> = if (this == null) emptyList() else List(length()) { getJSONObject(it) }

/**
 * Null when the key is missing or its value is not a JSON object.
 */
fun obj(o: JSONObject, key: String): JSONObject? = o.optJSONObject(key)

/**
 * getInt also converts numeric strings and throws on anything else. Duplicates collapse, so [6, 6,
 * 7] gives {6, 7}.
 */
fun JSONArray.toIntSet(): Set<Int> = (0 until length()).map { getInt(it) }.toSet()

/**
 * Plain accessors that read or write a state holder passed in by the caller. A write through them
 * recomposes every reader of that holder.
 */
internal fun getRoute(route: MutableState<String>) = route.value
internal fun getPendingWifi(pendingWifi: MutableState<Triple<String, String, String>?>) = pendingWifi.value
internal fun setPendingWifi(pendingWifi: MutableState<Triple<String, String, String>?>, value: Triple<String, String, String>?) { pendingWifi.value = value }
internal fun getLoading(loading: MutableState<Boolean>) = loading.value
internal fun setLoading(loading: MutableState<Boolean>, value: Boolean) { loading.value = value }
internal fun getRefresh(refresh: MutableIntState) = refresh.intValue
internal fun setRefresh(refresh: MutableIntState, value: Int) { refresh.intValue = value }
internal fun getNotice(notice: MutableState<String?>) = notice.value
internal fun setNotice(notice: MutableState<String?>, value: String?) { notice.value = value }

/** Calendars of the connected Google account, once loaded; observed by the holiday screen. */
private val googleCalendarChoices = mutableStateOf<JSONObject?>(null)
internal fun getGoogleCalendarChoices() = googleCalendarChoices.value
internal fun setGoogleCalendarChoices(choices: JSONObject?) { googleCalendarChoices.value = choices }

/** The server path that holds a route's data. */
internal fun endpoint(isOwner: Boolean, route: MutableState<String>, employeeId: MutableIntState, month: MutableState<YearMonth>, day: MutableState<LocalDate>, year: MutableIntState): String =
    when (route.value) {
        "home" -> if (isOwner) "owner/home/" else "home/"
        "team" -> "owner/employees/"
        "employee" -> "owner/employees/${employeeId.intValue}/"
        "calendar" -> "owner/calendar/?month=${month.value}"
        "day" -> "owner/day/?date=${day.value}"
        "history" -> "history/?month=${month.value}"
        "inbox" -> "inbox/"
        "reminders" -> "preferences/"
        "settings" -> "policy/"
        "holidays" -> "holidays/?year=${year.intValue}"
        else -> "session/"
    }

/** Hands the current Wi-Fi name to onSsid; without the location permission it asks for it instead. */
@Suppress("DEPRECATION")
internal fun ensureWifi(context: Context, locationPermission: ManagedActivityResultLauncher<String, Boolean>, onSsid: (String) -> Unit) {
    // Without ACCESS_FINE_LOCATION, nothing is read and onSsid is not called. The request's result
    // is ignored, so the caller must run this again once permission is granted.
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        locationPermission.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        return
    }
    val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    // The system reports the name wrapped in double quotes, which are stripped here. A null name
    // gives an empty string.
    onSsid(wifi.connectionInfo.ssid.orEmpty().removeSurrounding("\""))
}

/** Stores the approved Wi-Fi name at path; the server keeps the address it observes with it. */
internal suspend fun wifi(api: Api, path: String, ssid: String) {
    // Runs the blocking post on Dispatchers.IO, so it can be called from the main thread. Errors
    // thrown by Api reach the caller.
    withContext(Dispatchers.IO) { api.post(path, mapOf("ssid" to ssid)) }
}
