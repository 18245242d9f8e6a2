/*
 * Edit screen for one reminder. It loads the event named by the event_id extra into a name field
 * and a 24-hour time picker. On save it writes the event back to the database and arms its alarm.
 * Whether an event was loaded decides on save if a row is inserted or updated.
 */
package com.brararix.medizinappprof

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TimePicker
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.brararix.medizinappprof.constants.MessageTypes
import com.brararix.medizinappprof.model.Event
import com.brararix.medizinappprof.utils.Reminder

class EditEventActivity : AppCompatActivity() {
    private lateinit var app: MedicineAlertApp
    private lateinit var nameEdit: EditText
    private lateinit var timePicker: TimePicker
    private var event: Event? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_event)
        app = application as MedicineAlertApp
        nameEdit = findViewById(R.id.edit_name)
        timePicker = findViewById(R.id.time_picker)
        // Only changes how the picker shows time; hour still reads back as 0 to 23.
        timePicker.setIs24HourView(true)

        // MainActivity puts event_id as a Long on some paths and as an Int on others; -1 means a
        // new reminder, which has no row, so event stays null.
        val id = (intent.extras?.get("event_id") as? Number)?.toLong() ?: -1L
        event = app.databaseManager.getEvent(id)
        event?.let {
            nameEdit.setText(it.name)
            timePicker.hour = it.hour
            timePicker.minute = it.minute
        }

        findViewById<Button>(R.id.save_button).setOnClickListener { save() }
    }

    private fun save() {
        val name = nameEdit.text.toString().trim()
        // A name that is blank after trimming is refused with a toast, and nothing is saved or
        // armed.
        if (name.isEmpty()) {
            showMessage(MessageTypes.EMPTY_NAME)
            return
        }
        // New reminders start with id -1 and a placeholder time of 0:00; the next lines overwrite
        // name and time.
        val current = event ?: Event(-1, name, 0, 0)
        current.name = name
        current.hour = timePicker.hour
        current.minute = timePicker.minute
        if (event == null) {
            // The id must be set from the insert before turnON, since Reminder uses it as the
            // alarm's request code and extra.
            current.id = app.databaseManager.insertEvent(current)
        } else {
            app.databaseManager.updateEvent(current)
        }
        // Arming an existing event again replaces its earlier alarm, as the PendingIntent has the
        // same request code.
        Reminder.turnON(this, current)
        finish()
    }

    private fun showMessage(code: Int) {
        // Codes other than EMPTY_NAME show nothing.
        when (code) {
            MessageTypes.EMPTY_NAME -> Toast.makeText(this, R.string.empty_name, Toast.LENGTH_SHORT).show()
        }
    }
}
