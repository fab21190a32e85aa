package com.allevan.android.goevent.derivation;

/**
 * Versions of parts of the application.
 */
public interface Version {

	/**
	 * Version of the schedule.
	 */
	public static final int SCHEDULE = 182;
}
