/*
 * The base class for the app's Robolectric tests. Each test gets a new BackendStub listening on a
 * free loopback port. start() writes the stub's URL, and a session token when an email is given,
 * into the "api" preferences, and only then launches MainActivity. The helpers find nodes by their
 * text and poll the Compose tree for up to 10 seconds. After each test the activity is closed,
 * then the stub's server is stopped.
 */
package bd.cisolutions.attendance

import android.app.Application
import android.content.Context
import android.net.wifi.WifiManager
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import bd.cisolutions.attendance.stub.BackendStub
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowWifiInfo

/** MainActivity against a fresh BackendStub, on a screen tall enough to show a whole page. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
abstract class StubbedApp {
    /**
     * The activity is launched by ActivityScenario, not by the rule, so an empty compose rule is
     * used that only finds the activity's content.
     */
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * JUnit makes a new instance for every test method, so each test starts from the seed.
     */
    val stub = BackendStub()
    val app: Application get() = ApplicationProvider.getApplicationContext()
    lateinit var scenario: ActivityScenario<MainActivity>

    @After fun stop() {
        // The check is needed because a test can fail before start() ever ran.
        if (::scenario.isInitialized) scenario.close()
        stub.close()
    }

    /** Starts the app, signed in as the seeded user with that email, or signed out. */
    fun start(email: String? = null) {
        // commit writes synchronously, so the values are stored before the activity reads them.
        val prefs = app.getSharedPreferences("api", 0).edit().putString("server", stub.url)
        // The token comes straight from the stub's session map, which skips the sign-in screen.
        if (email != null) prefs.putString("token", stub.signIn(email))
        prefs.commit()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * onActivity runs the block on the main thread before it returns, so the variable is always
     * set.
     */
    fun activity(): MainActivity { lateinit var current: MainActivity; scenario.onActivity { current = it }; return current }

    fun waitFor(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        // If the text never appears, waitUntil throws after 10 seconds.
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
        // When several nodes match, the first one is used.
        return rule.onAllNodesWithText(text, substring)[0]
    }

    /** Waits for a condition outside the screen, letting the app run meanwhile. */
    fun until(condition: () -> Boolean) = rule.waitUntil(10_000) { rule.waitForIdle(); condition() }

    /** Waits until no action or load is running (no progress bar), so the screen shows what the server has. */
    fun settle() = until { rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() }

    /** The heading MonthHeader shows for a month. */
    fun header(month: YearMonth): String = month.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH))

    /** Waits until the calendar grid's cell for that day of the month tells that status. */
    fun waitForDay(day: Int, status: String) = until {
        // Exactly one node must carry both the day number and that state description. Nodes with
        // the same number but another status do not count.
        rule.onAllNodes(hasText("$day") and SemanticsMatcher.expectValue(SemanticsProperties.StateDescription, status)).fetchSemanticsNodes().size == 1
    }

    fun waitGone(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /** The Wi-Fi the device is on, as WifiManager tells it. */
    fun connectTo(ssid: String) = shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager)
        .setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID(ssid) })

    fun tap(text: String) { waitFor(text).performClick() }

    /**
     * The node must both match the label and accept text. performTextReplacement replaces the
     * whole value, so "" clears the field.
     */
    fun type(label: String, text: String) { rule.onNode(hasText(label) and hasSetTextAction()).performTextReplacement(text) }
}
