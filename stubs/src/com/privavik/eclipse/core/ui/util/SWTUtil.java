/*
 * Stand-in: the core plug-in's SWT helpers.
 */
package com.privavik.eclipse.core.ui.util;

import org.eclipse.swt.widgets.Display;

public class SWTUtil {

	/** Runs at once on the display thread, else asynchronously on it. */
	public static void invokeOnDisplayThread(Runnable runnable) {
		Display display = Display.getCurrent();
		if (display != null) {
			runnable.run();
		} else {
			Display.getDefault().asyncExec(runnable);
		}
	}
}
