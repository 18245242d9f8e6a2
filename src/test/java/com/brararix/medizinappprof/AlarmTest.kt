/*
 * Robolectric tests of the reminder cycle. One test arms an alarm and delivers it through
 * AlarmReceiver to InfoActivity, which re-arms it. The other checks that a boot broadcast restores
 * every alarm.
 */
package com.brararix.medizinappprof

import android.app.AlarmManager
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.brararix.medizinappprof.background.AlarmReceiver
import com.brararix.medizinappprof.background.RestoreAlarmService
import com.brararix.medizinappprof.utils.Reminder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlarmTest : AppTestBase() {

    @Test
    fun firedAlarmShowsReminderAndArmsNextDay() {
        val event = store("Insulin", 7, 30)
        Reminder.turnON(app, event)
        val first = alarms().single()
        val broadcast = shadowOf(first.operation).savedIntent
        // Cancelling the first alarm makes single() below see only the alarm InfoActivity arms.
        app.getSystemService(AlarmManager::class.java).cancel(first.operation)
        AlarmReceiver().onReceive(app, broadcast)

        val intent = nextStarted()!!
        assertEquals(InfoActivity::class.java.name, intent.component!!.className)
        val info = open<InfoActivity>(intent)
        assertEquals("Insulin", info.findViewById<TextView>(R.id.info_name).text.toString())
        assertEquals("07:30", info.findViewById<TextView>(R.id.info_time).text.toString())
        val next = alarms().single()
        // The re-armed alarm must fall within the next 24 hours.
        assertTrue(next.triggerAtTime - System.currentTimeMillis() in 0..24 * 3600 * 1000L)
    }

    @Test
    fun bootRestoresEveryAlarm() {
        store("Morning", 8, 0)
        store("Evening", 20, 0)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // Runs the queued broadcast so BootReceiver starts the service.
        shadowOf(Looper.getMainLooper()).idle()
        val service = shadowOf(app).nextStartedService
        assertEquals(RestoreAlarmService::class.java.name, service.component!!.className)

        Robolectric.buildService(RestoreAlarmService::class.java, service).create().startCommand(0, 1)
        // One alarm per stored event: two events give two alarms.
        assertEquals(2, alarms().size)
    }
}
