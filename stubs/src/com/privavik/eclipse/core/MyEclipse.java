/*
 * Stand-in: the core plug-in's installation state. It only records that the start-up
 * installation check has completed.
 */
package com.privavik.eclipse.core;

public class MyEclipse {
	private static boolean installCheckCompleted;

	public static void setInstallCheckCompleted() {
		installCheckCompleted = true;
	}
}
