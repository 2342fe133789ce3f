/*
 * Tests for the sign-in screen, for routing to each role's home, for error messages and sign-out,
 * and for the bottom bar routes of both roles. Starting with or without an email decides whether
 * the app launches with a stored token.
 */
package bd.cisolutions.attendance

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SignInTest : StubbedApp() {
    @Test fun startsOnSignInWithoutSessionAndAtHomeWithOne() {
        // With no email, no token is stored, so the app opens on sign-in.
        start()
        waitFor("Sign in securely")
        rule.onNodeWithContentDescription("CIS Attendance").assertExists()
        assertEquals(0x7f050015, R.drawable.ic_brand)
        // Closing and relaunching with a token shows that a stored session skips the sign-in
        // screen.
        scenario.close()
        start("karim@cis.test")
        waitFor("Hello, Karim Hossain")
    }

    @Test fun signInOpensTheHomeOfTheRole() {
        start()
        type("Email", "owner@cis.test")
        type("Password", "owner-pass")
        tap("Sign in securely")
        waitFor("Hello, Nadia Rahman")
        waitFor("Team")
    }

    @Test fun wrongPasswordAndEmptyFieldShowTheServersMessageUntilTapped() {
        start()
        type("Email", "karim@cis.test")
        type("Password", "nope")
        tap("Sign in securely")
        // Tapping the server's error message is also what removes it.
        tap("Wrong email or password.")
        waitGone("Wrong email or password.")
        // Clearing the password makes the stub reject the empty field with its own message.
        type("Password", "")
        tap("Sign in securely")
        waitFor("Enter your email and password.")
    }

    @Test fun signOutClearsTheSessionAndReturnsToSignIn() {
        start("karim@cis.test")
        waitFor("Hello, Karim Hossain")
        rule.onNodeWithContentDescription("Sign out").performClick()
        waitFor("Sign in securely")
        // Sign-out removes both the token stored on the device and the session in the stub.
        assertNull(app.getSharedPreferences("api", 0).getString("token", null))
        assertEquals(emptyMap<String, Int>(), stub.sessions)
    }

    @Test fun bottomBarsSwitchRoutesAndEachRouteShowsItsData() {
        start("owner@cis.test")
        waitFor("19 files · 7 certificates")
        tap("Team")
        waitFor("Rupa Akter")
        tap("Calendar")
        waitFor("employees present per completed workday", substring = true)
        tap("Inbox")
        waitFor("Certificates ready")
        tap("Settings")
        waitFor("Wi-Fi: CIS-Office")
        scenario.close()
        start("rupa@cis.test")
        waitFor("Clock in")
        tap("History")
        waitFor("My attendance")
        tap("Reminders")
        waitFor("Save reminders")
    }
}
