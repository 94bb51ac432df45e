/*
 * Stand-in: the core plug-in's platform helpers.
 */
package com.privavik.eclipse.core.util;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class PlatformUtil {

	public static boolean isWindowsPlatform() {
		return Platform.OS_WIN32.equals(Platform.getOS());
	}

	public static boolean isLinuxPlatform() {
		return Platform.OS_LINUX.equals(Platform.getOS());
	}

	public static IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}
}
