/*
 * Calls api.logout, then clears the user and data states on the main thread; if logout throws,
 * both keep their values.
 */
package bd.cisolutions.attendance

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun logout(api: Api, user: MutableState<JSONObject?>, data: MutableState<JSONObject?>) {
  api.logout()
  withContext(Dispatchers.Main) {
    user.value = null
    data.value = null
  }
}
