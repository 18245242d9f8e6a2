/*
 * Re-arms a reminder for every event the database manager returns, each time the service is
 * started, and then stops itself.
 */
package com.brararix.medizinappprof.background;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brararix.medizinappprof.MedicineAlertApp;
import com.brararix.medizinappprof.model.Event;
import com.brararix.medizinappprof.utils.Reminder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestoreAlarmService extends Service {
	Logger LOG = LoggerFactory.getLogger(RestoreAlarmService.class);

	@Override
	public IBinder onBind(Intent intent) {
		// The service cannot be bound; it only runs through start commands.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LOG.trace("[Start] RestoreAlarmService");

		MedicineAlertApp app = (MedicineAlertApp) getApplication();
		Event event[] = app.getDatabaseManager().getAllEvents();
		if (event != null) {
			for (int i = 0; i < event.length; i++) {
				Reminder.turnON(this, event[i]);
			}
		}
		// A null event array arms nothing. The service stops once the reminders are armed.
		stopSelf(startId);
		// If the process is killed after this returns, the system does not recreate the service.
		return START_NOT_STICKY;
	}
}
