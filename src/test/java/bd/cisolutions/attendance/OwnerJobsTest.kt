/*
 * End-to-end tests of the owner's daily jobs: the home figures, editing one employee's schedule
 * and day rules, deleting an employee, and capturing office and per-employee Wi-Fi. Each test
 * launches the app through StubbedApp against a fresh BackendStub and drives it by the text on
 * screen. Each test then checks both what the screen shows and the stub's fields directly.
 */
package bd.cisolutions.attendance

import android.Manifest
import bd.cisolutions.attendance.stub.BackendStub
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class OwnerJobsTest : StubbedApp() {
    @Test fun homeShowsTodaysFiguresAndReadyCountsAndLinksOn() {
        val today = officeToday()
        // The seed only has records for past days, so this clock-in at 08:50 with no clock-out is
        // the only record for today. That makes exactly one worker present.
        stub.records += BackendStub.Record(2, today, today.atTime(8, 50), null)
        // The expected count is computed with the stub's own day-kind rule, so the figure matches
        // whatever day the test runs on.
        val expected = stub.workers().count { stub.kind(it, today) == "workday" }
        start("owner@cis.test")
        waitFor("1 of $expected present")
        waitFor("${expected - 1} absent", substring = true)
        // These are the sums over the two seeded banks: 12 plus 7 files and 5 plus 2 certificates.
        waitFor("19 files · 7 certificates")
        waitFor("Sonali Bank: 12 files, 5 certificates")
        tap("Open team")
        waitFor("rupa@cis.test")
        tap("Home")
        tap("Open inbox")
        waitFor("Attendance request")
    }

    @Test fun employeeScheduleDayRuleAndDelete() {
        start("owner@cis.test")
        tap("Team")
        tap("Karim Hossain")
        waitFor("09:00 — 17:00")
        type("Start time", "10:00")
        tap("Save")
        waitFor("10:00 — 17:00")
        // people[1] is the seeded worker with id 2. The stub keeps the start time as LocalTime's
        // text form.
        assertEquals("10:00", stub.people[1].startTime)
        // An impossible calendar date fails the stub's LocalDate.parse, and its refusal text is
        // what the screen shows.
        type("YYYY-MM-DD", "2026-02-30")
        tap("Off day")
        waitFor("Enter the date as YYYY-MM-DD.")
        type("YYYY-MM-DD", "2026-12-24")
        tap("Off day")
        waitFor("2026-12-24: off day")
        // A day rule saved as not present makes the stub's kind give "off day" for that date.
        assertEquals("off day", stub.kind(stub.people[1], LocalDate.of(2026, 12, 24)))
        tap("Delete employee")
        waitFor("rupa@cis.test")
        waitGone("Karim Hossain")
        // After the delete, the other seeded worker is the only one left.
        assertEquals(listOf("Rupa Akter"), stub.workers().map { it.name })
    }

    @Test fun capturedNetworksWaitForApprovalAndCompanyWifiClearsAnEmployees() {
        // Location permission is granted first, so the app can read the connected network's name.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        connectTo("CIS-HQ")
        start("owner@cis.test")
        tap("Settings")
        tap("Capture current network")
        // The stub records the address the request came from. The app reaches it on the loopback
        // address, so the captured IP is 127.0.0.1.
        waitFor("CIS-HQ\n127.0.0.1")
        tap("Cancel")
        waitGone("Approve network")
        // Cancel sends nothing, so the stub keeps its seeded office network.
        assertEquals("CIS-Office", stub.officeSsid)
        tap("Capture current network")
        tap("Approve")
        waitFor("Network approved.")
        waitFor("Wi-Fi: CIS-HQ")
        assertEquals("127.0.0.1", stub.officeIp)
        tap("Team")
        tap("Rupa Akter")
        waitFor("Custom Wi-Fi: CIS-Annex")
        tap("Use company Wi-Fi")
        waitFor("Using company Wi-Fi: CIS-HQ")
        // "Use company Wi-Fi" clears the employee's own network, and the stub then falls back to
        // the office one.
        assertNull(stub.people[2].ssid)
        connectTo("CIS-Lab")
        // Using the current Wi-Fi for an employee also goes through the approval dialog before it
        // is saved.
        tap("Use current Wi-Fi")
        tap("Approve")
        waitFor("Custom Wi-Fi: CIS-Lab")
    }
}
