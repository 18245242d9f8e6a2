/*
 * Exercises MainActivity and its editor under Robolectric. Stored reminders appear as list rows,
 * and the add menu and row taps open EditEventActivity. Saving there writes the reminder and arms
 * an alarm. Without a purchase, each open first passes through a trial dialog that spends a use
 * count kept in prefs. Further tests cover the exit dialog, banners, the about screen and the
 * start-up checks for notification permission and exact alarms.
 */
package com.brararix.medizinappprof

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.provider.Settings
import android.view.KeyEvent
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TimePicker
import com.brararix.medizinappprof.model.Event
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTestBase() {

    private fun rows(activity: MainActivity) = activity.findViewById<ListView>(R.id.list).adapter

    /**
     * The trial dialog is an AppCompat AlertDialog, while the exit dialog in backAsksBeforeExit is
     * the framework one; each cast fails if the other type is shown.
     */
    private fun trialDialog() = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog

    @Test
    fun startListsStoredReminders() {
        assertEquals(0, rows(startMain()).count)
        store("Aspirin", 8, 30)
        val list = rows(startMain())
        assertEquals(1, list.count)
        assertEquals("Aspirin", (list.getItem(0) as Event).name)
    }

    @Test
    fun addStoresReminderArmsAlarmAndListsIt() {
        // With a purchase the add menu starts the editor directly, with no trial dialog. The
        // controller is kept so the lifecycle can be driven later.
        purchase()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(controller.get()).clickMenuItem(R.id.action_add)
        val intent = nextStarted()!!
        assertEquals(EditEventActivity::class.java.name, intent.component!!.className)
        val editor = open<EditEventActivity>(intent)

        // An empty name only shows a toast: nothing is stored and the editor stays open.
        editor.findViewById<Button>(R.id.save_button).performClick()
        assertEquals(app.getString(R.string.empty_name), ShadowToast.getTextOfLatestToast())
        assertEquals(0, app.databaseManager.allEvents.size)
        assertFalse(editor.isFinishing)

        editor.findViewById<EditText>(R.id.edit_name).setText("Ibuprofen")
        editor.findViewById<TimePicker>(R.id.time_picker).apply { hour = 21; minute = 15 }
        editor.findViewById<Button>(R.id.save_button).performClick()
        assertTrue(editor.isFinishing)
        val stored = app.databaseManager.allEvents.single()
        assertEquals("Ibuprofen", stored.name)
        assertEquals(21, stored.hour)
        assertEquals(15, stored.minute)

        val alarm = Calendar.getInstance().apply { timeInMillis = alarms().single().triggerAtTime }
        assertEquals(21, alarm.get(Calendar.HOUR_OF_DAY))
        assertEquals(15, alarm.get(Calendar.MINUTE))
        // The one alarm falls at 21:15, no more than a day ahead of now.
        assertTrue(alarm.timeInMillis - System.currentTimeMillis() in 0..24 * 3600 * 1000L)

        // After a stop-and-restart cycle, the first row is the newly saved reminder.
        controller.pause().stop().restart().start().resume()
        assertEquals("Ibuprofen", (rows(controller.get()).getItem(0) as Event).name)
    }

    @Test
    fun rowTapEditsThatReminder() {
        purchase()
        store("Other", 7, 0)
        val event = store("Vitamin D", 9, 45)
        val activity = startMain()
        // Position 1 is the second stored reminder, Vitamin D. Because the app is purchased, the
        // tap passes its id in event_id and shows no dialog.
        shadowOf(activity.findViewById<ListView>(R.id.list)).performItemClick(1)
        val intent = nextStarted()!!
        assertEquals(event.id, intent.getLongExtra("event_id", 0))
        assertNull(ShadowDialog.getLatestDialog())

        val editor = open<EditEventActivity>(intent)
        val name = editor.findViewById<EditText>(R.id.edit_name)
        assertEquals("Vitamin D", name.text.toString())
        assertEquals(9, editor.findViewById<TimePicker>(R.id.time_picker).hour)
        name.setText("Vitamin D3")
        editor.findViewById<Button>(R.id.save_button).performClick()
        // Saving an existing reminder updates it in place: the count stays at two and exactly one
        // alarm is armed.
        assertEquals("Vitamin D3", app.databaseManager.getEvent(event.id).name)
        assertEquals(2, app.databaseManager.allEvents.size)
        assertEquals(1, alarms().size)
    }

    @Test
    fun trialDialogSpendsUsesAndShowsInterstitialEveryFifthOpen() {
        store("Aspirin", 8, 0)
        val activity = startMain()
        // Odd opens use the add menu, even ones a row tap; new reminders carry event_id -1. The
        // message shows the uses left before spending: open 3 says 8, then the count falls to 7.
        // getInterstitCount climbs 2, 3, 4, 5 and returns to 1 on the fifth open.
        for (open in 1..5) {
            if (open % 2 == 1) shadowOf(activity).clickMenuItem(R.id.action_add)
            else shadowOf(activity.findViewById<ListView>(R.id.list)).performItemClick(0)
            val dialog = trialDialog()
            assertEquals(app.getString(R.string.free_trial_info, 11 - open), message(dialog))
            click(dialog, DialogInterface.BUTTON_POSITIVE)
            val intent = nextStarted()!!
            assertEquals(EditEventActivity::class.java.name, intent.component!!.className)
            assertEquals(if (open % 2 == 1) -1L else app.databaseManager.allEvents[0].id,
                (intent.extras!!.get("event_id") as Number).toLong())
            assertEquals(10 - open, prefs.getDemoAppCount())
            assertEquals(if (open < 5) open + 1 else 1, prefs.getInterstitCount())
        }
    }

    @Test
    fun trialWithNoUsesLeftOpensNothing() {
        // With no uses left, the positive button starts nothing and the count stays at 0 rather
        // than going negative.
        prefs.setDemoAppCount(0)
        val activity = startMain()
        shadowOf(activity).clickMenuItem(R.id.action_add)
        click(trialDialog(), DialogInterface.BUTTON_POSITIVE)
        assertNull(nextStarted())
        assertEquals(0, prefs.getDemoAppCount())
    }

    @Test
    fun trialOptionsOpenProVersion() {
        val activity = startMain()
        shadowOf(activity).clickMenuItem(R.id.action_add)
        // The negative button leads to a second dialog whose pro-version button starts the
        // subscription screen, named here by string.
        click(trialDialog(), DialogInterface.BUTTON_NEGATIVE)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.proversionbutton).performClick()
        assertEquals("com.brararix.medizinappprof.premiumversion.SubscriptionActivityMulti",
            nextStarted()!!.component!!.className)
    }

    @Test
    fun backAsksBeforeExit() {
        val activity = startMain()
        // On the exit dialog, the positive button keeps the activity and the negative one finishes
        // it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.exitapp1), message(dialog))
        click(dialog, DialogInterface.BUTTON_POSITIVE)
        assertFalse(activity.isFinishing)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        click(dialog, DialogInterface.BUTTON_NEGATIVE)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun subscriptionMakesAppPurchasedOnResume() {
        // The purchased flag alone is cleared on start. With the subscription flag set, start
        // marks the app purchased, a row tap opens the editor at once, and the ad container stays
        // empty.
        prefs.setPurchased(true)
        startMain()
        assertFalse(prefs.isPurchased())

        prefs.setSubscriptionPurchase(true)
        store("Aspirin", 8, 0)
        val activity = startMain()
        assertTrue(prefs.isPurchased())
        shadowOf(activity.findViewById<ListView>(R.id.list)).performItemClick(0)
        assertEquals(EditEventActivity::class.java.name, nextStarted()!!.component!!.className)
        assertEquals(0, startMain().findViewById<FrameLayout>(R.id.ad_view_container).childCount)
    }

    @Test
    fun unpurchasedStartShowsBanner() {
        // Without a purchase, the container's first child is a banner AdView and the container is
        // visible.
        val container = startMain().findViewById<FrameLayout>(R.id.ad_view_container)
        assertTrue(container.getChildAt(0) is AdView)
        assertTrue(container.isShown)
    }

    @Test
    fun aboutOpensAboutScreen() {
        shadowOf(startMain()).clickMenuItem(R.id.action_about)
        val about = open<AboutActivity>(nextStarted()!!)
        // The about screen shows the version label formatted with 1.0.
        assertEquals(app.getString(R.string.version_label, "1.0"),
            about.findViewById<android.widget.TextView>(R.id.about_version).text.toString())
    }

    @Test
    fun notificationDialogRequestsPermission() {
        // With notification permission denied, start shows a dialog whose positive button requests
        // POST_NOTIFICATIONS.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val activity = startMain()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(app.getString(R.string.attention_summary), message(dialog))
        click(dialog, DialogInterface.BUTTON_POSITIVE)
        assertTrue(Manifest.permission.POST_NOTIFICATIONS in
            shadowOf(activity).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun exactAlarmCheckOpensSystemSetting() {
        // When exact alarms are not allowed, start opens the exact-alarm system setting for this
        // package.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        startMain()
        val intent = nextStarted()!!
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, intent.action)
        assertEquals("package:" + app.packageName, intent.dataString)
    }
}
