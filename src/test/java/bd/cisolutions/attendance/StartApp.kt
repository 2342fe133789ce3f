/*
 * Prints the text nodes of the screen the app shows after signing in as the user named by the
 * "email" system property, the owner by default. It waits for the home greeting, then half a
 * second and idle, before printing.
 */
package bd.cisolutions.attendance

import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Test

/** The README's start command: MainActivity in Robolectric against the stub, signed in, printing what the screen shows. */
class StartApp : StubbedApp() {
    @Test fun run() {
        start(System.getProperty("email", "owner@cis.test"))
        waitFor("Hello, ", substring = true)
        Thread.sleep(500)
        rule.waitForIdle()
        println(rule.onRoot().printToString().lines().filter { "Text = '[" in it }.joinToString("\n", "== Screen ==\n") { it.substringAfter("Text = '[").removeSuffix("]'") })
    }
}
