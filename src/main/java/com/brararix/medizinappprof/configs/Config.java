/*
 * Holds app-wide mutable ad flags, both starting false.
 */
package com.brararix.medizinappprof.configs;

public class Config {
	public static Boolean readyForAds = false;
	public static Boolean showPersonalizedAds = false;
}
