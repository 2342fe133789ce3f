/*
 * Turns the server's preferences into at most two one-shot alarms, each a broadcast back to this
 * receiver, which posts the notification the broadcast carries. refreshSchedule finds the next
 * working start time in the office zone. Then alarm sets or cancels id 1, the reminder some
 * minutes before the start, and id 2, the late alert at the start. onReceive schedules nothing, so
 * the next alarms exist only after refreshSchedule runs again.
 */
package bd.cisolutions.attendance

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import java.time.LocalDateTime
import java.time.LocalTime
import org.json.JSONObject

/** Reminders on the device: the alarms are set from the server's preferences, and this receiver posts them when due. */
class DeviceServices : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel must exist before notify on Android 8 and later. Creating a channel that
        // already exists leaves it unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) manager.createNotificationChannel(NotificationChannel(CHANNEL, "Attendance reminders", NotificationManager.IMPORTANCE_DEFAULT))
        // The id is the alarm's id, 1 or 2, so a new reminder replaces one that is still shown.
        manager.notify(intent.getIntExtra("id", 0), NotificationCompat.Builder(context, CHANNEL).setSmallIcon(R.drawable.ic_brand)
            .setContentTitle(intent.getStringExtra("title")).setContentText(intent.getStringExtra("text")).setAutoCancel(true).build())
    }

    companion object {
        private const val CHANNEL = "reminders"

        /** Blocking: reads the preferences and the schedule, then sets or cancels the reminder and the late alert. */
        fun refreshSchedule(context: Context) {
            val preferences = Api(context).request("preferences/")
            val schedule = obj(preferences, "schedule") ?: JSONObject()
            // start_time must parse as a LocalTime such as "09:00" or "09:00:00". A missing or
            // null value gives 09:00.
            val time = LocalTime.parse(str(schedule, "start_time", "09:00"))
            val weekends = arr(schedule, "weekends")?.toIntSet().orEmpty()
            val now = LocalDateTime.now(OfficeZone)
            // The next start on a day that is not a weekend
            val start = (0L..7L).map { now.toLocalDate().plusDays(it).atTime(time) }.firstOrNull { it > now && it.dayOfWeek.value !in weekends }
            val minutes = preferences.optLong("reminder_minutes", 15)
            // With the default of 15 minutes and a 09:00 start, the reminder fires at 08:45.
            alarm(context, 1, start?.minusMinutes(minutes), preferences.optBoolean("reminders_enabled"), "Work starts at $time", "Clock in on the office Wi-Fi when you arrive.")
            alarm(context, 2, start, preferences.optBoolean("late_alert_enabled"), "Work started at $time", "You have not clocked in yet? Clock in on the office Wi-Fi.")
        }

        private fun alarm(context: Context, id: Int, at: LocalDateTime?, on: Boolean, title: String, text: String) {
            val intent = Intent(context, DeviceServices::class.java).putExtra("id", id).putExtra("title", title).putExtra("text", text)
            // The request code is the id, so each alarm keeps its own PendingIntent.
            // FLAG_UPDATE_CURRENT replaces the extras of an earlier one, and cancel finds it
            // through the same id and intent.
            val pending = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val alarms = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // set makes a single, inexact alarm that wakes the device, at the office-zone time
            // converted to epoch milliseconds. When the alarm is turned off, or no start was
            // found, any pending alarm is cancelled.
            if (on && at != null) alarms.set(AlarmManager.RTC_WAKEUP, at.atZone(OfficeZone).toInstant().toEpochMilli(), pending) else alarms.cancel(pending)
        }
    }
}
