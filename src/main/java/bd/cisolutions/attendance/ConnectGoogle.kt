package bd.cisolutions.attendance

import android.content.Context
import android.content.Intent
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Fetches the Google start URL and opens it with ACTION_VIEW on the main thread. */
internal suspend fun connectGoogle(api: Api, context: Context) { val url = api.request("google/start/").getString("url"); withContext(Dispatchers.Main) { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) } }
