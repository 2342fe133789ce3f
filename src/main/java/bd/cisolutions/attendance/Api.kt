/*
 * Sends every call through open, which joins the stored base and the path, adds the stored token,
 * writes any JSON body and throws on a status of 400 or more. request parses a successful body as
 * JSON, and download returns its raw bytes. login stores the token that all later calls send, and
 * logout removes it only after the server call returns.
 */
package bd.cisolutions.attendance

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * Blocking client of the attendance server. The base URL ("server") and the session token
 * ("token") live in the app's SharedPreferences, so a restart keeps the session.
 * An error status throws an Exception carrying the server's message.
 */
class Api(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("api", Context.MODE_PRIVATE)

    private fun open(path: String, method: String, body: JSONObject?): HttpURLConnection {
        // The path is appended as it is, so the base must end in a slash: "…/api/" + "login/"
        // gives "…/api/login/". Query strings travel inside the path.
        val c = URL(prefs.getString("server", "http://127.0.0.1:8000/api/") + path).openConnection() as HttpURLConnection
        // HttpURLConnection knows no PATCH: it is sent as a POST that names the method
        if (method == "PATCH") c.setRequestProperty("X-HTTP-Method-Override", method)
        c.requestMethod = if (method == "PATCH") "POST" else method
        prefs.getString("token", null)?.let { c.setRequestProperty("Authorization", "Token $it") }
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        // Reading responseCode sends the request and waits for the reply.
        if (c.responseCode >= 400) {
            val text = c.errorStream?.bufferedReader()?.use { it.readText() }.orEmpty()
            // The message is the "detail" field of a JSON error body. An empty body, a body that
            // is not JSON, or one without "detail" gives a message such as "Server error 404".
            throw Exception(runCatching { JSONObject(text).getString("detail") }.getOrDefault("Server error ${c.responseCode}"))
        }
        return c
    }

    /**
     * A blank success body, such as an empty 204 reply, parses as "{}".
     */
    fun request(path: String, method: String = "GET", body: JSONObject? = null): JSONObject =
        JSONObject(open(path, method, body).inputStream.bufferedReader().use { it.readText() }.ifBlank { "{}" })

    fun post(path: String, params: Map<String, Any?> = emptyMap()): JSONObject = request(path, "POST", JSONObject(params))

    fun download(path: String): ByteArray = open(path, "GET", null).inputStream.use { it.readBytes() }

    /** Signs in, keeps the token and returns the user. */
    fun login(email: String, password: String): JSONObject {
        val answer = post("login/", mapOf("email" to email, "password" to password))
        prefs.edit().putString("token", answer.getString("token")).apply()
        return answer.getJSONObject("user")
    }

    fun logout() {
        // If the server call throws, the stored token is kept.
        post("logout/")
        prefs.edit().remove("token").apply()
    }

    fun checkIn(ssid: String): JSONObject = post("attendance/check-in/", mapOf("ssid" to ssid))

    fun checkOut(): JSONObject = post("attendance/check-out/")
}
