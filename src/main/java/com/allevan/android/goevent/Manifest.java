/*
 * Holds a single custom permission name as a compile-time String constant.
 */
package com.allevan.android.goevent;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="com.coditramuntana.android.sonar.permission.C2D_MESSAGE";
	}
}
