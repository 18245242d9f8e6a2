/*
 * Turns an alarm broadcast into a launch of InfoActivity. The broadcast's extras are copied onto
 * the launch intent, so the event id reaches the activity. On Android 14 and later the launch also
 * carries options that allow an activity start from the background.
 */
package com.brararix.medizinappprof.background;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.brararix.medizinappprof.InfoActivity;
import com.brararix.medizinappprof.constants.PropKeys;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmReceiver extends WakefulBroadcastReceiver {

	Logger LOG = LoggerFactory.getLogger(AlarmReceiver.class);

	/*
	 * (non-Javadoc)
	 *
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(final Context context, Intent intent) {

		// Falls back to -1 when the broadcast has no EVENT_ID extra; the value is only logged
		// here.
		long id =intent.getLongExtra(PropKeys.EVENT_ID,-1);

		LOG.debug("Alarm intent received: id = " + id);

		Intent showActivityIntent = new Intent(context, InfoActivity.class);
		showActivityIntent.putExtras(intent.getExtras());
		// NEW_TASK is required because a receiver's context is not an Activity. CLEAR_TOP removes
		// activities above an existing InfoActivity in the task.
		showActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			// Android 14+ requires explicitly allowing the background activity start
			ActivityOptions options = ActivityOptions.makeBasic();
			options.setPendingIntentBackgroundActivityStartMode(
					ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
			context.startActivity(showActivityIntent, options.toBundle());
		} else {
			context.startActivity(showActivityIntent);
		}

	}
}
