package bd.cisolutions.attendance

import org.json.JSONObject

/** Posts the chosen Google calendar id. */
internal fun chooseGoogleCalendar(api: Api, calendarId: String) { api.request("google/calendars/", "POST", JSONObject().put("calendar_id", calendarId)) }
