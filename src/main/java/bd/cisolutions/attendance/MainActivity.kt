/*
 * Hosts the Compose app. CISApp owns all screen state in remembered holders and passes them to the
 * bars, the routed content and the helpers that change them. On start it tries to restore a
 * session. Once a user is signed in, one effect loads the current route's data off the main thread
 * into data; it is keyed on the route, employee, month, day, year and a refresh counter, so
 * changing any of these reloads. Non-owners also get their device reminders scheduled after
 * sign-in.
 */
package bd.cisolutions.attendance

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // MaterialTheme with its default colours wraps the whole app.
        setContent { MaterialTheme { CISApp() } }
    }
}

/** The app's frame: its state, the launchers, the loads, and the sign-in screen or the signed-in scaffold. */
@Composable
fun CISApp() {
    val context = LocalContext.current
    val api = remember { Api(context) }
    // State is written on the main thread, as login, logout and the other loaders do
    val scope = rememberCoroutineScope { Dispatchers.Main }
    val user = remember { mutableStateOf<JSONObject?>(null) }
    val data = remember { mutableStateOf<JSONObject?>(null) }
    val route = remember { mutableStateOf("home") }
    val loading = remember { mutableStateOf(false) }
    // Its value serves only as a key of the load effect below, so any change re-runs the load for
    // the same route.
    val refresh = remember { mutableIntStateOf(0) }
    val notice = remember { mutableStateOf<String?>(null) }
    val employeeId = remember { mutableIntStateOf(0) }
    val pendingWifi = remember { mutableStateOf<Triple<String, String, String>?>(null) }
    // The month, day and year start from today's date in the office zone, not the device's zone.
    val month = remember { mutableStateOf(YearMonth.from(officeToday())) }
    val day = remember { mutableStateOf(officeToday()) }
    val year = remember { mutableIntStateOf(officeToday().year) }
    // This holds the export that the save-file picker's result is for; it is read in the callback
    // below.
    val pendingExport = remember { mutableStateOf<Pair<String, String>?>(null) }
    // While no one is signed in, the content shows a route with no screen: only the notice and progress bar
    val signedOutRoute = remember { mutableStateOf("signed-out") }
    // The permission results are ignored. ensureWifi returns right after asking, so the user must
    // start the action again once permission is granted.
    val locationPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
    val notificationPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
    // A null uri means the user cancelled. Nothing runs then, nor when no export is pending.
    val createDocument = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/octet-stream")) { uri ->
        val export = pendingExport.value
        if (uri != null && export != null) runAction(scope, loading, refresh, notice, SaveReport(api, export, context, uri, notice))
    }
    val signedIn = user.value
    // Only the exact role "owner" gets the owner tabs and loads. Any other or missing role is
    // treated as an employee.
    val isOwner = signedIn != null && str(signedIn, "role") == "owner"

    // Runs once when CISApp enters the composition. Any failure of loadSession counts as signed
    // out.
    LaunchedEffect(Unit) { withContext(Dispatchers.Main) {
        setLoading(loading, true)
        // No saved session, or one the server no longer knows, leaves the sign-in screen up
        user.value = try { withContext(Dispatchers.IO) { loadSession(api) } } catch (error: Exception) { null }
        setLoading(loading, false)
    } }
    // Re-runs whenever the signed-in user changes. Owners get no device reminders, and a failure
    // shows only as a notice.
    LaunchedEffect(signedIn) { withContext(Dispatchers.Main) {
        if (signedIn != null && !isOwner) try { withContext(Dispatchers.IO) { refreshDeviceSchedule(context) } } catch (error: Exception) { setNotice(notice, error.message) }
    } }
    // Any change of these keys cancels the running load and starts another. For example, moving
    // the calendar by a month reloads its data.
    LaunchedEffect(signedIn, route.value, refresh.intValue, employeeId.intValue, month.value, day.value, year.intValue) { withContext(Dispatchers.Main) {
        if (signedIn == null) return@withContext
        setLoading(loading, true)
        try {
            // data is replaced only on success. After a failure, the previous data stays on screen
            // with the notice.
            data.value = withContext(Dispatchers.IO) { loadEndpoint(api, isOwner, route, employeeId, month, day, year) }
        } catch (error: CancellationException) {
            // Rethrown so a cancelled load ends as cancelled instead of showing up as a notice.
            throw error
        } catch (error: Exception) {
            setNotice(notice, error.message)
        } finally {
            setLoading(loading, false)
        }
    } }

    // Owners and employees get different tabs, and both sets start with "home".
    val tabs = if (isOwner) listOf(NavItem("home", "Home", Icons.Default.Home), NavItem("team", "Team", Icons.Default.Person),
        NavItem("calendar", "Calendar", Icons.Default.DateRange), NavItem("inbox", "Inbox", Icons.Default.Email), NavItem("settings", "Settings", Icons.Default.Settings))
    else listOf(NavItem("home", "Home", Icons.Default.Home), NavItem("history", "History", Icons.Default.DateRange),
        NavItem("inbox", "Inbox", Icons.Default.Email), NavItem("reminders", "Reminders", Icons.Default.Notifications))
    Scaffold(
        topBar = {
            if (signedIn != null) Row(Modifier.fillMaxWidth().background(Color.White).statusBarsPadding().padding(horizontal = 16.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                Image(painterResource(R.drawable.ic_brand), null, Modifier.size(32.dp))
                Text(str(signedIn, "name"), Modifier.weight(1f).padding(horizontal = 12.dp), color = Ink, fontWeight = FontWeight.Bold)
                // Sign-out goes through runAction with the same loading, refresh and notice state
                // as the other actions.
                IconButton({ runAction(scope, loading, refresh, notice) { logout(api, user, data) } }) { Icon(Icons.AutoMirrored.Filled.ExitToApp, "Sign out") }
            }
        },
        bottomBar = { if (signedIn != null) BottomBar(tabs, route)() },
    ) { padding ->
        if (signedIn == null) LoginScreen(getLoading(loading)) { email, password ->
            runAction(scope, loading, refresh, notice) { login(api, email, password, user, route, notice) }
        }
        // A new content on sign-in and sign-out, so no screen of the other state is animated out
        key(signedIn == null) {
            // While signed out, the content gets its own route state that no tab changes, so
            // nothing shown then can move the signed-in route.
            CISAppContent(if (signedIn == null) signedOutRoute else route, isOwner, context, locationPermission, scope, api, notificationPermission, createDocument,
                data, user, loading, refresh, notice, employeeId, pendingWifi, month, day, year, pendingExport)(padding)
        }
    }
}

/** AppRouteContent, as CISAppContent calls it. */
@Composable
internal fun AnimatedContentScope.RouteContent(
    route: String, isOwner: Boolean, context: Context, locationPermission: ManagedActivityResultLauncher<String, Boolean>, scope: CoroutineScope, api: Api,
    notificationPermission: ManagedActivityResultLauncher<String, Boolean>, createDocument: ManagedActivityResultLauncher<String, Uri?>,
    data: MutableState<JSONObject?>, user: MutableState<JSONObject?>, routeState: MutableState<String>, loading: MutableState<Boolean>, refresh: MutableIntState,
    notice: MutableState<String?>, employeeId: MutableIntState, pendingWifi: MutableState<Triple<String, String, String>?>, month: MutableState<YearMonth>,
    day: MutableState<LocalDate>, year: MutableIntState, pendingExport: MutableState<Pair<String, String>?>,
) = AppRouteContent(isOwner, context, locationPermission, scope, api, notificationPermission, createDocument, data, user, routeState, loading, refresh, notice,
    employeeId, pendingWifi, month, day, year, pendingExport)(this, route)
