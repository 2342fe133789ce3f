package bd.cisolutions.attendance

import org.json.JSONObject

/** Posts the chosen Google calendar id. */
internal fun cisapp4_4_1_1_21_1_1(api: Api, calendarId: String) { api.request("google/calendars/", "POST", JSONObject().put("calendar_id", calendarId)) }
