/*
 * Fetches the current session as JSON by requesting the fixed session/ path from the api.
 */
package bd.cisolutions.attendance

import org.json.JSONObject

internal suspend fun loadSession(api: Api): JSONObject = api.request("session/")
