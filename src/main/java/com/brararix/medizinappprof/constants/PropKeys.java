/*
 * Defines intent extra keys; AlarmReceiver reads the event id through EVENT_ID.
 */
package com.brararix.medizinappprof.constants;

public class PropKeys {
	public final static String EVENT_ID = "event_id";
}
