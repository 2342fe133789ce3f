package bd.cisolutions.attendance

import androidx.compose.runtime.MutableIntState
import org.json.JSONObject

/** Marks a date as closed or open in the holidays of the selected year. */
internal fun setHolidayClosed(api: Api, date: String, closed: Boolean, year: MutableIntState) { api.request("holidays/?year=${year.intValue}", "PATCH", JSONObject().put("date", date).put("closed", closed)) }
