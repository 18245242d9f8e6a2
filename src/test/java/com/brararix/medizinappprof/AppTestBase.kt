/*
 * Shared base for the Robolectric tests. Set-up runs before each test. The helpers store events
 * straight into the database, record purchases, and build activities through their full lifecycle.
 * They also read scheduled alarms, started activities and dialog text from Robolectric shadows.
 */
package com.brararix.medizinappprof

import android.Manifest
import android.app.AlarmManager
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.brararix.medizinappprof.model.Event
import com.brararix.medizinappprof.utils.Prefs
import com.google.android.ump.UserMessagingPlatform
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

/** Shared set-up: notifications allowed, exact alarms allowed, consent status unknown. */
abstract class AppTestBase {
    lateinit var app: MedicineAlertApp
    lateinit var prefs: Prefs

    @Before
    fun setUpApp() {
        // The cast requires the manifest's application class to be MedicineAlertApp.
        app = RuntimeEnvironment.getApplication() as MedicineAlertApp
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Keeps Reminder on its exact-alarm path.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        UserMessagingPlatform.getConsentInformation(app).reset()
        prefs = Prefs(app)
    }

    fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    fun purchase() {
        // Sets both flags, as checkPurchase would after a subscription.
        prefs.setSubscriptionPurchase(true)
        prefs.setPurchased(true)
    }

    fun store(name: String, hour: Int, minute: Int): Event {
        // Follows the same sequence as EditEventActivity, an id of -1 replaced by the insert id,
        // so alarms get real row ids.
        val event = Event(-1, name, hour, minute)
        event.id = app.databaseManager.insertEvent(event)
        return event
    }

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * Inline with reified T so that T::class is available at runtime.
     */
    inline fun <reified T : AppCompatActivity> open(intent: Intent): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get()

    /**
     * Reads the alarms the shadow alarm manager has recorded.
     */
    fun alarms(): List<ShadowAlarmManager.ScheduledAlarm> =
        shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms

    /** Dialog buttons hand their clicks to the main looper. */
    fun click(dialog: Dialog, which: Int) {
        (dialog as? android.app.AlertDialog)?.getButton(which)?.performClick()
            ?: (dialog as androidx.appcompat.app.AlertDialog).getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Reads the standard message TextView of an alert dialog.
     */
    fun message(dialog: Dialog): String = dialog.findViewById<TextView>(android.R.id.message).text.toString()
}
