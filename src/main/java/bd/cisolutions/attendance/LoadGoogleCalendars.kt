package bd.cisolutions.attendance

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Loads the Google calendars and hands them to the UI on the main thread. */
internal suspend fun loadGoogleCalendars(api: Api) { val list = api.request("google/calendars/"); withContext(Dispatchers.Main) { setGoogleCalendarChoices(list) } }
