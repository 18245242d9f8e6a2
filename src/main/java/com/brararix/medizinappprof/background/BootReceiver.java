/*
 * Receives broadcasts and starts RestoreAlarmService only for boot completion.
 */
package com.brararix.medizinappprof.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts RestoreAlarmService after a reboot, which clears all alarms.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Calling equals on the constant keeps a null action from throwing; any other action is
		// ignored.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			context.startService(new Intent(context, RestoreAlarmService.class));
		}
	}
}
