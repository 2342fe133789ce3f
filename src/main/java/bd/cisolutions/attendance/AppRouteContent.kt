/*
 * Shows one screen for the current route string and connects each screen's callbacks to shared
 * state or server calls. Navigation only writes a new string into route, and the caller chooses
 * which string is passed back in as current. Server actions go through runAction, which always
 * receives the same loading, refresh and notice holders. The holders month, day, year, employeeId,
 * pendingWifi and pendingExport carry choices from one screen to the next. For example, the team
 * screen stores an id that the employee screen's endpoints use later.
 */
package bd.cisolutions.attendance

import android.Manifest
import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * Every mutable value is a state holder passed in from outside, so writes made here reach every
 * other part of the program that holds the same instance. Of the three launchers, location and
 * notifications each request one permission, and createDocument asks for a file name and returns a
 * Uri or null.
 */
internal class AppRouteContent(
    private val isOwner: Boolean,
    private val context: Context,
    private val locationPermission: ManagedActivityResultLauncher<String, Boolean>,
    private val scope: CoroutineScope,
    private val api: Api,
    private val notificationPermission: ManagedActivityResultLauncher<String, Boolean>,
    private val createDocument: ManagedActivityResultLauncher<String, Uri?>,
    private val data: MutableState<JSONObject?>,
    private val user: MutableState<JSONObject?>,
    private val route: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val refresh: MutableIntState,
    private val notice: MutableState<String?>,
    private val employeeId: MutableIntState,
    private val pendingWifi: MutableState<Triple<String, String, String>?>,
    private val month: MutableState<YearMonth>,
    private val day: MutableState<LocalDate>,
    private val year: MutableIntState,
    private val pendingExport: MutableState<Pair<String, String>?>,
) {
    /**
     * Builds the branch for one route. The calendar and history screens share one month holder, so
     * paging in one moves the other. plusMonths handles year rollover: December plus 1 becomes
     * January of the next year, and -1 steps back.
     */
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, current: String) {
        // A null data value becomes an empty JSONObject, so the screens always receive an object
        // and never null.
        val json = data.value ?: JSONObject()
        // There is no else branch, so a route string not listed here composes nothing.
        when (current) {
            "home" -> if (isOwner) {
                // The owner home needs user to be set before this route is shown. The !! throws if
                // it is null.
                OwnerHome(json, user.value!!, { route.value = "team" }, { route.value = "calendar" }, { route.value = "inbox" })
            } else {
                // A worker sees the same route name as an owner but a different screen, chosen
                // only by isOwner.
                WorkerHome(
                    data = json,
                    user = user.value!!,
                    onWifiAction = { action ->
                        if (action == "in") {
                            // Check-in first goes through ensureWifi with the location launcher.
                            // The network name it yields is then passed to checkIn.
                            ensureWifi(context, locationPermission) { ssid ->
                                runAction(scope, loading, refresh, notice) { api.checkIn(ssid) }
                            }
                        } else {
                            // Any action other than "in" is treated as check-out, which sends no
                            // network name.
                            runAction(scope, loading, refresh, notice) { api.checkOut() }
                        }
                    },
                    onHistory = { route.value = "history" },
                    onReminders = { route.value = "reminders" },
                )
            }

            "team" ->
                TeamScreen(json) { id ->
                    employeeId.intValue = id
                    // The id is stored before the route changes, so the employee screen's range,
                    // date, network and delete endpoints all use this id. Delete also switches
                    // back to team right away, without waiting for the request to finish.
                    route.value = "employee"
                }

            "inbox" ->
                InboxScreen(json, onRead = { id -> runAction(scope, loading, refresh, notice) { markRead(api, id) } }) { id ->
                    runAction(scope, loading, refresh, notice) { api.post("owner/attendance/request/$id/", mapOf("action" to "approve")) }
                }

            "calendar" -> CalendarScreen(
                data = json,
                month = month.value,
                onShift = { month.value = month.value.plusMonths(it.toLong()) },
                onDay = {
                    day.value = it
                    route.value = "day"
                },
                onReport = { route.value = "reports" },
            )

            "history" -> HistoryScreen(
                data = json,
                month = month.value,
                onMonthChange = { month.value = month.value.plusMonths(it.toLong()) },
            )

            "employee" -> EmployeeScreen(
                data = json,
                onRange = { start, end, weekends ->
                    runAction(scope, loading, refresh, notice) { api.post("owner/employees/${employeeId.intValue}/range/", mapOf("start" to start, "end" to end, "weekends" to weekends)) }
                },
                onDate = { date, present ->
                    runAction(scope, loading, refresh, notice) { api.post("owner/employees/${employeeId.intValue}/date/", mapOf("date" to date, "present" to present)) }
                },
                onNetwork = {
                    proposeNetwork(api, pendingWifi, scope, loading, refresh, notice, context, locationPermission, "owner/employees/${employeeId.intValue}/network/")
                },
                onDelete = {
                    runAction(scope, loading, refresh, notice) { api.post("owner/employees/${employeeId.intValue}/delete/") }
                    route.value = "team"
                },
                onClearNetwork = { runAction(scope, loading, refresh, notice) { clearEmployeeNetwork(api, employeeId) } },
            )

            "reminders" -> ReminderScreen(json) { minutes, enabled, late ->
                runAction(scope, loading, refresh, notice) { saveReminders(api, minutes, enabled, late, context) }
                // Notifications need a runtime permission from Android 13 on
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // The request is launched on every save, whatever the enabled flag is, just
                    // after runAction is called.
                    notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }

            "reports" -> ReportScreen { format, query ->
                val name = "attendance-${officeToday()}.$format"
                // With format "csv", the file name is "attendance-" plus the value of
                // officeToday() plus ".csv", and the path is "owner/report/csv/?" followed by the
                // query. The pair is stored before the file picker opens.
                pendingExport.value = name to "owner/report/$format/?$query"
                // The generated name is only the suggested file name for the document the user
                // creates.
                createDocument.launch(name)
            }

            "settings" -> SettingsScreen(
                data = json,
                onSave = { start, end, weekends ->
                    runAction(scope, loading, refresh, notice) {
                        // Office hours and weekends use the same start, end and weekends keys as
                        // an employee's range request.
                        api.post("settings/", mapOf("start" to start, "end" to end, "weekends" to weekends))
                    }
                },
                onCapture = {
                    proposeNetwork(api, pendingWifi, scope, loading, refresh, notice, context, locationPermission, "network/")
                },
                onHolidays = { route.value = "holidays" },
            )

            "holidays" -> HolidayScreen(
                data = json,
                year = year.intValue,
                onYear = { year.intValue = it },
                onDate = { date, remove ->
                    runAction(scope, loading, refresh, notice) {
                        // The remove flag picks the endpoint. Both calls send the date and the
                        // year held at the moment of the tap.
                        if (remove) api.post("holidays/remove/", mapOf("date" to date, "year" to year.intValue)) else api.post("holidays/add/", mapOf("date" to date, "year" to year.intValue))
                    }
                },
                onRefresh = {
                    runAction(scope, loading, refresh, notice) { api.post("holidays/refresh/") }
                },
                onCalendar = { calendarId ->
                    runAction(scope, loading, refresh, notice) { api.post("holidays/calendar/", mapOf("calendar" to calendarId)) }
                },
                onSync = { runAction(scope, loading, refresh, notice) { api.post("holidays/sync/") } },
                googleChoices = getGoogleCalendarChoices(),
                onConnect = { runAction(scope, loading, refresh, notice) { connectGoogle(api, context) } },
                onLoadCalendars = { runAction(scope, loading, refresh, notice) { loadGoogleCalendars(api) } },
            )

            "day" -> DayScreen(json)
        }
    }

}
