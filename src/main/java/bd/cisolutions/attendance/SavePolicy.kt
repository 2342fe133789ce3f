package bd.cisolutions.attendance

import org.json.JSONArray
import org.json.JSONObject

/** Patches the policy with its start and end times and weekend days. */
internal fun savePolicy(api: Api, start: String, end: String, weekends: JSONArray) { api.request("policy/", "PATCH", JSONObject().put("start_time", start).put("end_time", end).put("weekends", weekends)) }
