package com.brararix.medizinappprof

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.brararix.medizinappprof.constants.PropKeys
import com.brararix.medizinappprof.utils.Reminder

import java.util.Locale

/**
 * Shown by AlarmReceiver when a reminder fires. Opening it arms the same reminder for the next
 * day, which makes the reminder recur daily.
 */
class InfoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)
        val id = intent.getLongExtra(PropKeys.EVENT_ID, -1)
        val event = (application as MedicineAlertApp).databaseManager.getEvent(id) ?: return
        findViewById<TextView>(R.id.info_name).text = event.name
        findViewById<TextView>(R.id.info_time).text =
            String.format(Locale.getDefault(), "%02d:%02d", event.hour, event.minute)
        Reminder.turnON(this, event)
    }
}
