/*
 * Stand-in for the attendance app's backend server, which is not part of this project, and for
 * Google's sign-in and calendars. A small working replacement on the JDK's com.sun.net.httpserver:
 * it holds its state in memory from a small seed, checks the session token, computes each answer
 * from that state and refuses what the real server would. Reports are written with Apache POI (xlsx)
 * and PDFBox (pdf). Google's start URL points back at this stub; visiting it marks the account
 * connected, and its calendars come from the seed. Built into the test sources only.
 */
package bd.cisolutions.attendance.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.YearMonth
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters
import java.util.UUID
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.json.JSONArray
import org.json.JSONObject

class Refused(val status: Int, message: String) : Exception(message)

class BackendStub : AutoCloseable {
    class Person(val id: Int, val name: String, val email: String, val password: String, val role: String) {
        var startTime: String? = null
        var endTime: String? = null
        var weekends: List<Int>? = null
        var ssid: String? = null
        var ip: String? = null
        val dayRules = sortedMapOf<LocalDate, Boolean>()
        var reminderMinutes = 15
        var remindersEnabled = true
        var lateAlert = false
    }
    class Record(val user: Int, val date: LocalDate, val clockIn: LocalDateTime, var clockOut: LocalDateTime?)
    class Request(val id: Int, val user: Int, val date: LocalDate, var status: String = "pending")
    class Message(val id: Int, val user: Int, val title: String, val body: String, val date: LocalDate, var read: Boolean = false, val request: Request? = null)
    class Holiday(val date: LocalDate, val name: String, var closed: Boolean, val fromCalendar: Boolean)
    class Calendar(val id: String, val name: String, val events: Map<String, String>)

    val zone: ZoneId = ZoneId.of("Asia/Dhaka")
    fun now(): LocalDateTime = LocalDateTime.now(zone).truncatedTo(ChronoUnit.SECONDS)
    fun today(): LocalDate = now().toLocalDate()

    // The seed: an owner, two workers (one on her own Wi-Fi), the company policy, recent records,
    // holidays, banks, inbox messages with a pending request, and two Google calendars.
    var officeStart = "09:00"
    var officeEnd = "17:00"
    var weekends = listOf(5, 6)
    var officeSsid = "CIS-Office"
    var officeIp = "198.51.100.7"
    val people = mutableListOf(
        Person(1, "Nadia Rahman", "owner@cis.test", "owner-pass", "owner"),
        Person(2, "Karim Hossain", "karim@cis.test", "karim-pass", "worker"),
        Person(3, "Rupa Akter", "rupa@cis.test", "rupa-pass", "worker").apply { ssid = "CIS-Annex"; ip = "198.51.100.9" },
    )
    val sessions = mutableMapOf<String, Int>()
    val records = mutableListOf<Record>()
    val requests = mutableListOf<Request>()
    val messages = mutableListOf<Message>()
    val holidays = mutableListOf(Holiday(LocalDate.of(today().year, 12, 16), "Victory Day", true, false))
    val banks = listOf(Triple("Sonali Bank", 12, 5), Triple("BRAC Bank", 7, 2))
    val calendars = listOf(
        Calendar("bd-holidays", "Holidays in Bangladesh", mapOf("02-21" to "Language Martyrs' Day", "03-26" to "Independence Day", "12-16" to "Victory Day")),
        Calendar("team", "Team events", mapOf("06-18" to "Company picnic")),
    )
    val googleConfigured = true
    var googleConnected = false
    var holidayCalendar: Calendar? = null
    var refreshedAt: LocalDateTime? = null
    var syncedAt: LocalDateTime? = null

    init {
        // Karim works every past workday of the last three weeks but one; Rupa every other one
        val days = (21 downTo 1).map { today().minusDays(it.toLong()) }.filter { kind(null, it) == "workday" }
        days.forEachIndexed { i, date ->
            if (i != days.size - 2) records += Record(2, date, date.atTime(9, i % 10), date.atTime(17, 30))
            if (i % 2 == 0) records += Record(3, date, date.atTime(8, 55), date.atTime(16, 40))
        }
        val missed = Request(1, 2, days[days.size - 2]).also { requests += it }
        messages += Message(1, 2, "Welcome", "Clock in on the office Wi-Fi each morning.", today().minusDays(30))
        messages += Message(2, 1, "Attendance request", "Karim Hossain asks to be marked present on ${missed.date}.", missed.date.plusDays(1), request = missed)
        messages += Message(3, 1, "Certificates ready", "5 certificates from Sonali Bank are ready.", today().minusDays(2))
    }

    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/api/") { exchange -> answer(exchange) }
        start()
    }
    val url get() = "http://127.0.0.1:${server.address.port}/api/"

    override fun close() = server.stop(0)

    /** Signs a seeded user in as the login path would, for tests that start signed in. */
    fun signIn(email: String): String = synchronized(this) { token(people.first { it.email == email }) }

    private fun token(person: Person) = UUID.randomUUID().toString().also { sessions[it] = person.id }

    class Call(val method: String, val path: String, val query: Map<String, String>, val body: JSONObject, val token: String?, val remoteIp: String)

    private fun answer(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val query = uri.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val text = exchange.requestBody.readBytes().decodeToString()
        val call = Call(exchange.requestHeaders.getFirst("X-HTTP-Method-Override") ?: exchange.requestMethod, uri.path.removePrefix("/api/"), query,
            if (text.isBlank()) JSONObject() else JSONObject(text), exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Token "),
            exchange.remoteAddress.address.hostAddress)
        val (status, result) = try {
            200 to synchronized(this) { dispatch(call) }
        } catch (error: Exception) {
            ((error as? Refused)?.status ?: 400) to JSONObject().put("detail", error.message ?: "Bad request.")
        }
        val (type, bytes) = when (result) {
            is ByteArray -> "application/octet-stream" to result
            is String -> "text/html" to result.toByteArray()
            else -> "application/json" to result.toString().toByteArray()
        }
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun dispatch(c: Call): Any {
        val key = "${c.method} ${c.path}"
        fun match(pattern: String) = Regex(pattern).matchEntire(key)?.groupValues?.get(1)?.toInt()
        when (key) {
            "POST login/" -> return login(c.body)
            "GET google/callback/" -> { googleConnected = true; return "<p>Google Calendar connected. You can return to the app.</p>" }
        }
        val user = people.firstOrNull { it.id == c.token?.let(sessions::get) } ?: throw Refused(401, "Please sign in again.")
        when (key) {
            "POST logout/" -> { sessions.remove(c.token); return JSONObject() }
            "GET session/" -> return personJson(user)
            "GET home/" -> return workerHome(user)
            "POST attendance/check-in/" -> return checkIn(user, c.body.optString("ssid"))
            "POST attendance/check-out/" -> return checkOut(user)
            "GET history/" -> return history(user, YearMonth.parse(c.query["month"] ?: YearMonth.from(today()).toString()))
            "GET preferences/" -> return preferences(user)
            "PATCH preferences/" -> {
                user.reminderMinutes = c.body.getInt("reminder_minutes")
                user.remindersEnabled = c.body.getBoolean("reminders_enabled")
                user.lateAlert = c.body.getBoolean("late_alert_enabled")
                return preferences(user)
            }
            "GET inbox/" -> return JSONObject().put("messages", JSONArray(messages.filter { it.user == user.id }.sortedByDescending { it.id }.map(::messageJson)))
            "GET network/" -> return JSONObject().put("observed_ip", c.remoteIp)
        }
        match("POST inbox/(\\d+)/read/")?.let { id ->
            messages.firstOrNull { it.id == id && it.user == user.id }?.read = true
            return JSONObject()
        }
        if (user.role != "owner") throw Refused(403, "Only the owner can do this.")
        when (key) {
            "GET owner/home/" -> return ownerHome()
            "GET owner/employees/" -> return JSONObject().put("employees", JSONArray(workers().map(::personJson)))
            "GET owner/calendar/" -> return calendar(YearMonth.parse(c.query["month"]))
            "GET owner/day/" -> return day(date(c.query["date"]))
            "POST network/" -> { officeSsid = c.body.getString("ssid"); officeIp = c.remoteIp; return policy() }
            "GET policy/" -> return policy()
            "POST settings/" -> {
                officeStart = time(c.body.optString("start"))
                officeEnd = time(c.body.optString("end"))
                weekends = ints(c.body.getJSONArray("weekends"))
                return policy()
            }
            "GET holidays/" -> return holidayJson(c.query["year"]!!.toInt())
            "POST holidays/add/", "POST holidays/remove/" -> return closeOrOpen(date(c.body.optString("date")), c.body.getInt("year"), key.endsWith("add/"))
            "POST holidays/calendar/" -> {
                holidayCalendar = calendars.firstOrNull { it.id == c.body.optString("calendar") } ?: throw Refused(404, "No such calendar.")
                if (!googleConnected) throw Refused(400, "Connect Google Calendar first.")
                importCalendar()
                return holidayJson(today().year)
            }
            "POST holidays/refresh/" -> { importCalendar(); refreshedAt = now(); return holidayJson(today().year) }
            "POST holidays/sync/" -> { syncedAt = now(); return holidayJson(today().year) }
            "GET google/start/" -> return JSONObject().put("url", "${url}google/callback/")
            "GET google/calendars/" -> {
                if (!googleConnected) throw Refused(400, "Connect Google Calendar first.")
                return JSONObject().put("calendars", JSONArray(calendars.map { JSONObject().put("id", it.id).put("name", it.name) }))
            }
        }
        if (key.startsWith("GET owner/report/")) return report(c.path.split('/')[2], c.query)
        match("POST owner/attendance/request/(\\d+)/")?.let { return approve(it, c.body.optString("action")) }
        val id = match("\\w+ owner/employees/(\\d+)/.*") ?: throw Refused(404, "Not found.")
        val employee = workers().firstOrNull { it.id == id } ?: throw Refused(404, "No such employee.")
        when (key.substringAfter("/$id/")) {
            "" -> return employeeJson(employee)
            "range/" -> {
                employee.startTime = c.body.optString("start").ifBlank { null }?.let(::time)
                employee.endTime = c.body.optString("end").ifBlank { null }?.let(::time)
                employee.weekends = c.body.optJSONArray("weekends")?.let(::ints)
            }
            "date/" -> employee.dayRules[date(c.body.optString("date"))] = c.body.getBoolean("present")
            "delete/" -> { people.remove(employee); sessions.values.removeAll { it == id }; return JSONObject() }
            "network/" -> if (c.method == "DELETE") { employee.ssid = null; employee.ip = null } else { employee.ssid = c.body.getString("ssid"); employee.ip = c.remoteIp }
            else -> throw Refused(404, "Not found.")
        }
        return employeeJson(employee)
    }

    private fun login(body: JSONObject): JSONObject {
        val email = body.optString("email").trim()
        val password = body.optString("password")
        if (email.isEmpty() || password.isEmpty()) throw Refused(400, "Enter your email and password.")
        val person = people.firstOrNull { it.email.equals(email, ignoreCase = true) && it.password == password }
            ?: throw Refused(401, "Wrong email or password.")
        return JSONObject().put("token", token(person)).put("user", personJson(person))
    }

    private fun ints(array: JSONArray) = List(array.length()) { array.getInt(it) }
    private fun date(text: String?) = try { LocalDate.parse(text) } catch (e: Exception) { throw Refused(400, "Enter the date as YYYY-MM-DD.") }
    private fun time(text: String) = try { LocalTime.parse(text).toString() } catch (e: Exception) { throw Refused(400, "Enter times as HH:MM.") }

    fun workers() = people.filter { it.role == "worker" }
    fun schedule(p: Person) = JSONObject().put("start_time", p.startTime ?: officeStart).put("end_time", p.endTime ?: officeEnd)
        .put("weekends", JSONArray(p.weekends ?: weekends)).put("office_ssid", p.ssid ?: officeSsid)

    /** "workday", "weekend", "holiday" or, for a person's day rule, "off day". */
    fun kind(p: Person?, date: LocalDate): String {
        p?.dayRules?.get(date)?.let { return if (it) "workday" else "off day" }
        if (holidays.any { it.date == date && it.closed }) return "holiday"
        return if (date.dayOfWeek.value in (p?.weekends ?: weekends)) "weekend" else "workday"
    }

    private fun record(p: Person, date: LocalDate) = records.firstOrNull { it.user == p.id && it.date == date }
    private fun hours(r: Record) = Duration.between(r.clockIn, r.clockOut ?: now()).toMinutes() / 60.0
    private fun recordJson(r: Record) = JSONObject().put("date", r.date.toString()).put("clock_in", r.clockIn.toString())
        .put("clock_out", r.clockOut?.toString() ?: JSONObject.NULL).put("hours", Math.round(hours(r) * 100) / 100.0)
    private fun personJson(p: Person) = JSONObject().put("id", p.id).put("name", p.name).put("email", p.email).put("role", p.role)

    private fun workerHome(p: Person): JSONObject {
        val today = record(p, today())
        return JSONObject().put("today", today().toString()).put("day_kind", kind(p, today())).put("schedule", schedule(p))
            .put("today_record", today?.let(::recordJson)).put("open", today?.takeIf { it.clockOut == null }?.let(::recordJson))
    }

    private fun checkIn(p: Person, ssid: String): JSONObject {
        val expected = p.ssid ?: officeSsid
        if (ssid != expected) throw Refused(403, "\"$ssid\" is not the office Wi-Fi. Connect to $expected to clock in.")
        if (record(p, today()) != null) throw Refused(400, "You have already clocked in today.")
        records += Record(p.id, today(), now(), null)
        return workerHome(p)
    }

    private fun checkOut(p: Person): JSONObject {
        val open = record(p, today())?.takeIf { it.clockOut == null } ?: throw Refused(400, "You are not clocked in.")
        open.clockOut = now()
        return workerHome(p)
    }

    private fun history(p: Person, month: YearMonth) = JSONObject().put("month", month.toString()).put("days", JSONArray(
        (1..month.lengthOfMonth()).map(month::atDay).filter { it <= today() }.mapNotNull { date ->
            val status = if (record(p, date) != null) "present" else if (kind(p, date) != "workday") "off" else if (date < today()) "absent" else null
            status?.let { JSONObject().put("date", date.toString()).put("status", it) }
        }))

    private fun preferences(p: Person) = JSONObject().put("reminder_minutes", p.reminderMinutes).put("reminders_enabled", p.remindersEnabled)
        .put("late_alert_enabled", p.lateAlert).put("schedule", schedule(p))

    private fun messageJson(m: Message) = JSONObject().put("id", m.id).put("title", m.title).put("body", m.body).put("date", m.date.toString())
        .put("read", m.read).put("request", m.request?.let { JSONObject().put("id", it.id).put("status", it.status) })

    private fun approve(id: Int, action: String): JSONObject {
        val request = requests.firstOrNull { it.id == id } ?: throw Refused(404, "No such request.")
        if (action != "approve") throw Refused(400, "Unknown action.")
        if (request.status != "pending") throw Refused(400, "This request was already decided.")
        val worker = people.first { it.id == request.user }
        val times = schedule(worker)
        if (record(worker, request.date) == null) records += Record(worker.id, request.date,
            request.date.atTime(LocalTime.parse(times.getString("start_time"))), request.date.atTime(LocalTime.parse(times.getString("end_time"))))
        request.status = "approved"
        messages += Message(messages.maxOf { it.id } + 1, worker.id, "Attendance approved", "You are marked present on ${request.date}.", today())
        return JSONObject()
    }

    private fun ownerHome(): JSONObject {
        val expected = workers().filter { kind(it, today()) == "workday" }
        val present = workers().mapNotNull { record(it, today()) }
        val minutes = if (present.isEmpty()) 0 else present.sumOf { (hours(it) * 60).toInt() } / present.size
        return JSONObject().put("today", today().toString()).put("attendance", JSONObject().put("present", present.size).put("expected", expected.size)
            .put("absent", expected.count { record(it, today()) == null }).put("average_hours", "${minutes / 60}h ${minutes % 60}m"))
            .put("ready", JSONObject().put("files", banks.sumOf { it.second }).put("certificates", banks.sumOf { it.third })
                .put("banks", JSONArray(banks.map { JSONObject().put("name", it.first).put("files", it.second).put("certificates", it.third) })))
    }

    private fun employeeJson(p: Person) = JSONObject().put("employee", personJson(p)).put("effective", schedule(p))
        .put("override", JSONObject().put("start_time", p.startTime).put("end_time", p.endTime).put("weekends", p.weekends?.let { JSONArray(it) })
            .put("office_ssid", p.ssid).put("office_ip", p.ip))
        .put("day_rules", JSONArray(p.dayRules.map { (date, present) -> JSONObject().put("date", date.toString()).put("present", present) }))

    private fun calendar(month: YearMonth): JSONObject {
        val dates = (1..month.lengthOfMonth()).map(month::atDay)
        // The average over the month's workdays that are over: present workers per day
        val completed = dates.filter { it < today() && kind(null, it) == "workday" }
        val present = completed.sumOf { date -> records.count { it.date == date } }
        return JSONObject().put("month", month.toString())
            .put("days", JSONArray(dates.map { JSONObject().put("date", it.toString()).put("status", kind(null, it)) }))
            .put("average_attendance_per_workday", if (completed.isEmpty()) 0.0 else Math.round(present * 100.0 / completed.size) / 100.0)
    }

    private fun day(date: LocalDate) = JSONObject().put("date", date.toString()).put("people", JSONArray(workers().map { p ->
        val kind = kind(p, date).let { if (it == "workday") (if (date > today()) "Scheduled" else "Absent") else it.replaceFirstChar { first -> first.uppercase() } }
        personJson(p).put("kind", kind).put("record", record(p, date)?.let(::recordJson))
    }))

    private fun report(format: String, query: Map<String, String>): ByteArray {
        val anchor = date(query["anchor"] ?: query["start"])
        val (start, end) = when (query["period"]) {
            "weekly" -> anchor.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).let { it to it.plusDays(6) }
            "monthly" -> anchor.withDayOfMonth(1) to YearMonth.from(anchor).atEndOfMonth()
            "yearly" -> anchor.withDayOfYear(1) to anchor.withDayOfYear(anchor.lengthOfYear())
            "custom" -> anchor to date(query["end"])
            else -> throw Refused(400, "Unknown period.")
        }
        if (end < start) throw Refused(400, "The end date is before the start date.")
        val rows = listOf(listOf("Date", "Worker", "In", "Out", "Hours")) + records.filter { it.date in start..end }.sortedBy { it.clockIn }.map { r ->
            listOf(r.date.toString(), people.firstOrNull { it.id == r.user }?.name ?: "Former employee", r.clockIn.toLocalTime().toString(),
                r.clockOut?.toLocalTime()?.toString() ?: "", "%.2f".format(hours(r)))
        }
        val out = ByteArrayOutputStream()
        when (format) {
            "xlsx" -> XSSFWorkbook().use { book ->
                val sheet = book.createSheet("Attendance")
                rows.forEachIndexed { i, row -> sheet.createRow(i).let { r -> row.forEachIndexed { j, cell -> r.createCell(j).setCellValue(cell) } } }
                book.write(out)
            }
            "pdf" -> PDDocument().use { document ->
                (listOf(listOf("Attendance $start to $end")) + rows).chunked(45).forEach { lines ->
                    val page = PDPage().also(document::addPage)
                    PDPageContentStream(document, page).use { text ->
                        text.beginText()
                        text.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 10f)
                        text.newLineAtOffset(40f, 750f)
                        lines.forEach { text.showText(it.joinToString("    ")); text.newLineAtOffset(0f, -15f) }
                        text.endText()
                    }
                }
                document.save(out)
            }
            else -> throw Refused(400, "Reports come as xlsx or pdf.")
        }
        return out.toByteArray()
    }

    private fun policy() = JSONObject().put("office_start", officeStart).put("office_end", officeEnd).put("weekend", JSONArray(weekends))
        .put("office_ssid", officeSsid).put("office_ip", officeIp)

    private fun holidayJson(year: Int) = JSONObject().put("year", year)
        .put("holidays", JSONArray(holidays.filter { it.date.year == year }.sortedBy { it.date }.map {
            JSONObject().put("date", it.date.toString()).put("name", it.name).put("closed", it.closed)
        }))
        .put("google_configured", googleConfigured).put("google_connected", googleConnected)
        .put("calendar", holidayCalendar?.let { JSONObject().put("id", it.id).put("summary", it.name) })
        .put("refreshed_at", refreshedAt?.toString()).put("synced_at", syncedAt?.toString())

    /** Closing a date adds it or marks it closed; opening marks a calendar date open and drops one added by hand. */
    private fun closeOrOpen(date: LocalDate, year: Int, close: Boolean): JSONObject {
        if (date.year != year) throw Refused(400, "$date is not in $year.")
        val holiday = holidays.firstOrNull { it.date == date }
        when {
            holiday == null && close -> holidays += Holiday(date, "Office closed", true, false)
            holiday != null && (close || holiday.fromCalendar) -> holiday.closed = close
            holiday != null -> holidays.remove(holiday)
        }
        return holidayJson(year)
    }

    /** The chosen calendar's dates for this year and the next, as suggestions that leave the office open. */
    private fun importCalendar() {
        val calendar = holidayCalendar ?: return
        for (year in today().year..today().year + 1) for ((day, name) in calendar.events) {
            val date = LocalDate.parse("$year-$day")
            if (holidays.none { it.date == date }) holidays += Holiday(date, name, false, true)
        }
    }
}
