/*
 * Computes the next trigger from the event's hour and minute in the device's time zone and
 * schedules a wake-up broadcast to AlarmReceiver carrying the event id.
 */
package com.brararix.medizinappprof.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.brararix.medizinappprof.background.AlarmReceiver;
import com.brararix.medizinappprof.constants.PropKeys;
import com.brararix.medizinappprof.model.Event;

import java.util.Calendar;

/**
 * Arms a one-shot alarm for the next time the event's hour:minute comes round. InfoActivity
 * re-arms it when the alarm fires, so the reminder recurs daily.
 */
public class Reminder {

	public static void turnON(Context context, Event event) {
		Calendar time = Calendar.getInstance();
		time.set(Calendar.HOUR_OF_DAY, event.getHour());
		time.set(Calendar.MINUTE, event.getMinute());
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		// A time not strictly after now moves to tomorrow. For example, at 08:00 an event for
		// 07:30 fires tomorrow at 07:30, and so does one for 08:00 itself.
		if (!time.after(Calendar.getInstance())) {
			time.add(Calendar.DAY_OF_MONTH, 1);
		}

		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra(PropKeys.EVENT_ID, event.getId());
		// The id cast to int is the request code, so arming the same event again replaces its
		// pending alarm instead of adding one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) event.getId(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Without exact-alarm permission on Android 12 and later, an inexact alarm is used, which
		// the system may deliver later.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
			alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
		} else {
			alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
		}
	}
}
