/*
 * End-to-end tests of the worker's jobs: clocking in and out on the right Wi-Fi, browsing history
 * back to a missed day, saving reminders, and the inbox round trip with the owner's approval. The
 * tests check what Robolectric's shadows record, which are requested permissions, scheduled alarms
 * and posted notifications, alongside BackendStub's state.
 */
package bd.cisolutions.attendance

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.assertIsNotEnabled
import java.time.Instant
import java.time.LocalTime
import java.time.YearMonth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class WorkerJobsTest : StubbedApp() {
    /**
     * single() fails unless the last permission request asked for exactly one permission.
     */
    private fun lastRequestedPermission() = shadowOf(activity()).lastRequestedPermission.requestedPermissions.single()

    @Test fun clockInAsksForLocationRefusesOtherWifiThenClockOutClosesTheSession() {
        start("karim@cis.test")
        // Without location permission, tapping "Clock in" only asks for it.
        tap("Clock in")
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, lastRequestedPermission())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        connectTo("Cafe")
        tap("Clock in")
        // The stub compares the sent network name with the expected one and answers with this
        // refusal.
        waitFor("\"Cafe\" is not the office Wi-Fi. Connect to CIS-Office to clock in.")
        connectTo("CIS-Office")
        tap("Clock in")
        waitFor("Clocked in")
        waitFor("worked so far", substring = true)
        tap("Clock Out")
        // After clock-out the button reads "Clocked out today" and is disabled, so a second
        // session cannot be started.
        waitFor("Clocked out today").assertIsNotEnabled()
        assertNotNull(stub.records.last().clockOut)
    }

    @Test fun historyShowsTheWorkersDaysMonthByMonth() {
        start("karim@cis.test")
        tap("History")
        // The only seeded request is for the workday the worker missed.
        val missed = stub.requests.single().date
        var month = YearMonth.from(officeToday())
        // The loop steps back one month at a time until the missed day's month is on screen,
        // checking each header on the way.
        while (month > YearMonth.from(missed)) {
            waitFor(header(month))
            rule.onNodeWithContentDescription("Previous month").performClick()
            month = month.minusMonths(1)
        }
        waitFor(header(month))
        val worked = stub.records.first { it.user == 2 && YearMonth.from(it.date) == month }.date
        // A past workday with no record shows as absent, and a day with a record shows as present.
        for ((date, status) in listOf(missed to "absent", worked to "present"))
            waitForDay(date.dayOfMonth, status)
    }

    @Test fun remindersAreSavedAndScheduledOnTheDeviceAndPostedWhenDue() {
        start("karim@cis.test")
        tap("Reminders")
        // The seed has reminders on and the late alert off, so exactly one switch on means the
        // settings have loaded.
        until { rule.onAllNodes(isToggleable() and isOn()).fetchSemanticsNodes().size == 1 }
        type("Minutes before start", "30")
        // The second switch is the late alert.
        rule.onAllNodes(isToggleable())[1].performClick()
        tap("Save reminders")
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        until { alarms.scheduledAlarms.size == 2 && stub.people[1].lateAlert }
        assertEquals(30, stub.people[1].reminderMinutes)
        val times = alarms.scheduledAlarms.map { Instant.ofEpochMilli(it.triggerAtTime).atZone(OfficeZone).toLocalTime() }
        // With a 09:00 start, the reminder fires 30 minutes before at 08:30 and the late alert
        // fires at 09:00.
        assertEquals(setOf(LocalTime.of(8, 30), LocalTime.of(9, 0)), times.toSet())
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, lastRequestedPermission())
        // Sending the earliest alarm's intent by hand stands in for the alarm firing. Idling the
        // main looper then lets the receiver post its notification.
        app.sendBroadcast(shadowOf(alarms.scheduledAlarms.minBy { it.triggerAtTime }.operation).savedIntent)
        shadowOf(Looper.getMainLooper()).idle()
        val posted = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals("Work starts at 09:00", posted.extras.getString("android.title"))
        settle()
        // Turning both switches off and saving must cancel every alarm.
        rule.onAllNodes(isToggleable())[0].performClick()
        rule.onAllNodes(isToggleable())[1].performClick()
        tap("Save reminders")
        until { alarms.scheduledAlarms.isEmpty() }
    }

    @Test fun openingAMessageMarksItReadAndTheOwnerApprovesARequest() {
        start("karim@cis.test")
        tap("Inbox")
        tap("Welcome")
        // Tapping the message is enough to mark it read in the stub.
        until { stub.messages.first { it.title == "Welcome" }.read }
        scenario.close()
        start("owner@cis.test")
        tap("Inbox")
        tap("Approve")
        waitGone("Approve")
        val request = stub.requests.single()
        assertEquals("approved", request.status)
        // Approval creates a record for the missed date, timed from the worker's schedule.
        assertNotNull(stub.records.firstOrNull { it.user == 2 && it.date == request.date })
        scenario.close()
        start("karim@cis.test")
        tap("Inbox")
        // The approval also leaves a new message in the worker's inbox.
        waitFor("You are marked present on ${request.date}.")
    }
}
