/*
 * Signs in through the api, then on the main thread stores the returned account, sets the route to
 * home and clears any notice.
 */
package bd.cisolutions.attendance

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun login(
  api: Api,
  email: String,
  password: String,
  user: MutableState<JSONObject?>,
  route: MutableState<String>,
  notice: MutableState<String?>
) {
  val account = api.login(email, password)
  // Reached only if api.login returns, so a thrown login error leaves user, route and notice
  // unchanged.
  withContext(Dispatchers.Main) {
    user.value = account
    route.value = "home"
    notice.value = null
  }
}
