package bd.cisolutions.attendance

import android.content.Context
import org.json.JSONObject

/** Saves the reminder preferences and refreshes the device schedule. */
internal fun saveReminders(api: Api, minutes: Int, enabled: Boolean, late: Boolean, context: Context) { api.request("preferences/", "PATCH", JSONObject().put("reminder_minutes", minutes).put("reminders_enabled", enabled).put("late_alert_enabled", late)); DeviceServices.refreshSchedule(context) }
