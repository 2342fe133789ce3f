/*
 * End-to-end tests of the owner's planning screens. They cover month navigation and day details in
 * the calendar, exporting xlsx and pdf reports through the system document picker, saving office
 * hours and weekends, and reviewing holidays including a Google Calendar import. Reports are
 * checked by parsing the captured bytes with Apache POI and PDFBox. Settings are checked against
 * BackendStub's fields.
 */
package bd.cisolutions.attendance

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import java.io.ByteArrayOutputStream
import java.net.URL
import java.time.DayOfWeek
import java.time.YearMonth
import java.time.temporal.TemporalAdjusters
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class OwnerPlanningTest : StubbedApp() {
    @Test fun calendarShowsTheMonthAndATappedDayShowsEachPerson() {
        // This is the last seeded record of the worker with id 2, which falls on a past workday
        // within the last three weeks.
        val worked = stub.records.last { it.user == 2 }
        var month = YearMonth.from(officeToday())
        start("owner@cis.test")
        tap("Calendar")
        waitFor("employees present per completed workday", substring = true)
        // The screen shows one month ahead of the month variable from here on. For example, with
        // June current and the record in May, the screen shows July. One click shows June and the
        // variable becomes May. A second click shows May and the variable becomes April, which
        // ends the loop with the worked month on screen.
        rule.onNodeWithContentDescription("Next month").performClick()
        waitFor(header(month.plusMonths(1)))
        while (month >= YearMonth.from(worked.date)) {
            rule.onNodeWithContentDescription("Previous month").performClick()
            month = month.minusMonths(1)
        }
        waitFor(header(YearMonth.from(worked.date)))
        // The seeded weekends are days 5 and 6, Friday and Saturday, so the first Friday of the
        // month should be marked weekend.
        val friday = worked.date.with(TemporalAdjusters.firstInMonth(DayOfWeek.FRIDAY)).dayOfMonth
        waitForDay(friday, "weekend")
        tap("${worked.date.dayOfMonth}")
        waitFor(worked.date.toString())
        waitFor("Karim Hossain")
        // Seeded records end at 17:30. The start is matched in LocalTime's HH:MM form.
        waitFor("${worked.clockIn.toLocalTime()} — 17:30 · ", substring = true)
    }

    /** Taps the button and picks a new document in the picker; the bytes written to it come back. */
    private fun saveReport(button: String): ByteArrayOutputStream {
        tap(button)
        // This is the picker request the app just started. The test answers it itself in place of
        // a picker.
        val request = shadowOf(activity()).nextStartedActivityForResult
        // The suggested file name uses today's office date and the extension that matches the
        // button.
        assertEquals("attendance-${officeToday()}.${if ("Excel" in button) "xlsx" else "pdf"}", request.intent.getStringExtra(Intent.EXTRA_TITLE))
        // The requestCode and nanoTime make a new URI for each call, so repeated saves never reuse
        // a registered stream.
        val document = Uri.parse("content://documents/report${request.requestCode}-${System.nanoTime()}")
        // Robolectric's content resolver hands this stream to the app when it opens the URI, so
        // the app's writes land in the returned buffer.
        val written = ByteArrayOutputStream().also { shadowOf(app.contentResolver).registerOutputStream(document, it) }
        // Delivering RESULT_OK with the URI through the registry runs the app's result callback as
        // if a document had been picked.
        activity().activityResultRegistry.dispatchResult(request.requestCode, Activity.RESULT_OK, Intent().setData(document))
        return written
    }

    @Test fun reportsAreWrittenToTheChosenDocument() {
        val today = officeToday()
        start("owner@cis.test")
        tap("Calendar")
        tap("Reports")
        val xlsx = saveReport("Open Excel report")
        // The test waits for the confirmation and taps it before going on.
        tap("Report saved to your chosen location.")
        // The first cell of the first sheet must be the header "Date".
        XSSFWorkbook(xlsx.toByteArray().inputStream()).use { assertEquals("Date", it.getSheetAt(0).getRow(0).getCell(0).stringCellValue) }
        tap("custom")
        // The range runs from ten days ago to today, which holds seeded records.
        type("Start date YYYY-MM-DD", "${today.minusDays(10)}")
        type("End date YYYY-MM-DD", "$today")
        val pdf = saveReport("Open PDF report")
        waitFor("Report saved to your chosen location.")
        Loader.loadPDF(pdf.toByteArray()).use { assertTrue(PDFTextStripper().getText(it).contains("Karim Hossain")) }
        // An end twenty days back falls before the start ten days back, so the stub refuses the
        // report. The written bytes are not used.
        type("End date YYYY-MM-DD", "${today.minusDays(20)}")
        saveReport("Open PDF report")
        waitFor("The end date is before the start date.")
    }

    @Test fun officeHoursAreSavedAndInheritedByWorkersWithoutOverride() {
        start("owner@cis.test")
        tap("Settings")
        waitFor("Wi-Fi: CIS-Office")
        type("Office start", "08:30")
        tap("Sat")
        tap("Save schedule")
        // The test waits until the stub has stored the new start, then lets pending loads finish
        // before reading the screen.
        until { stub.officeStart == "08:30" }
        settle()
        waitFor("08:30")
        // Tapping "Sat" turns off the seeded Saturday and leaves Friday as the only weekend day.
        assertEquals(listOf(5), stub.weekends)
        // A worker with no override of their own inherits the office start time.
        assertEquals("08:30", stub.schedule(stub.people[1]).getString("start_time"))
        // "5pm" is not HH:MM text, so the stub refuses it.
        type("Office end", "5pm")
        tap("Save schedule")
        waitFor("Enter times as HH:MM.")
    }

    @Test fun holidaysCloseAndOpenDatesAndImportGoogleCalendars() {
        val year = officeToday().year
        // The 20th of this month is not a seeded holiday. Closing it adds a hand-made entry, and
        // opening it again removes that entry.
        val date = officeToday().withDayOfMonth(20)
        start("owner@cis.test")
        tap("Settings")
        tap("Review dates")
        // The seeded holiday is listed for the current year.
        waitFor("$year-12-16 · Victory Day")
        tap("20")
        waitFor("$date · Office closed")
        settle()
        tap("20")
        waitGone("$date · Office closed")
        tap("Connect Google Calendar")
        lateinit var browser: Intent
        // The test waits for the browser intent the app starts for Google Calendar.
        until { shadowOf(activity()).nextStartedActivity?.also { browser = it } != null }
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // Visiting the URL reaches the stub's callback, which marks Google as connected so
        // calendars can be loaded.
        URL(browser.dataString).readText()
        tap("Refresh")
        tap("Load calendars")
        tap("Holidays in Bangladesh")
        waitFor("Import Holidays in Bangladesh")
        // The import adds the calendar's dates as open suggestions in the current year.
        waitFor("$year-02-21 · Language Martyrs' Day")
        tap("Sync")
        until { stub.syncedAt != null }
        // The screen shows the stub's sync time in its text form.
        waitFor("Last sync: ${stub.syncedAt}", substring = true)
        tap("Next year")
        waitFor("Review every date in ${year + 1}")
        // The import also covers the following year, so its dates appear there.
        waitFor("${year + 1}-03-26 · Independence Day")
    }
}
