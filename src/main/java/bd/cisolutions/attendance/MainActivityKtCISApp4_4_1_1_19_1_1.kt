package bd.cisolutions.attendance

import androidx.compose.runtime.MutableIntState
import org.json.JSONObject

/** Marks a date as closed or open in the holidays of the selected year. */
internal fun cisapp4_4_1_1_19_1_1(api: Api, date: String, closed: Boolean, yearDelegate: MutableIntState) { api.request("holidays/?year=${yearDelegate.intValue}", "PATCH", JSONObject().put("date", date).put("closed", closed)) }
