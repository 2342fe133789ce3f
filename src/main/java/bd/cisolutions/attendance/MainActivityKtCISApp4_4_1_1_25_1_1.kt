package bd.cisolutions.attendance

import org.json.JSONObject

/** Marks an inbox message as read. */
internal fun cisapp4_4_1_1_25_1_1(api: Api, id: Int) { api.request("inbox/${id}/read/", "POST", JSONObject()) }
