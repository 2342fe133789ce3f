/*
 * Passes the owner flag and the route, employee, month, day and year state to endpoint, then
 * requests the resulting path through the api as JSON.
 */
package bd.cisolutions.attendance

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.time.LocalDate
import java.time.YearMonth
import org.json.JSONObject

internal suspend fun loadEndpoint(
  api: Api,
  isOwner: Boolean,
  route: MutableState<String>,
  employeeId: MutableIntState,
  month: MutableState<YearMonth>,
  day: MutableState<LocalDate>,
  year: MutableIntState
): JSONObject = api.request(endpoint(isOwner, route, employeeId, month, day, year))
