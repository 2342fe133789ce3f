package bd.cisolutions.attendance

import org.json.JSONObject

/** Marks an inbox message as read. */
internal fun markRead(api: Api, id: Int) { api.request("inbox/${id}/read/", "POST", JSONObject()) }
