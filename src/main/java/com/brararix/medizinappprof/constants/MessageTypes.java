/*
 * Defines integer message type codes; EMPTY_NAME is 1.
 */
package com.brararix.medizinappprof.constants;

public class MessageTypes {
	public final static int EMPTY_NAME = 1;
}
