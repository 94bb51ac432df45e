/*
 * Stand-in: the licence client. Its licence server always refuses, so the Professional
 * capabilities (activities whose ids hold ".capability.pro.") are turned off.
 */
package com.privavik.eclipse.core;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;

public class LicenseUtil {

	public static void adjustStdProFeatureExposure() {
		IWorkbenchActivitySupport support = PlatformUI.getWorkbench().getActivitySupport();
		Set<String> enabled = new HashSet<String>(support.getActivityManager().getEnabledActivityIds());
		enabled.removeIf(id -> id.contains(".capability.pro."));
		support.setEnabledActivityIds(enabled);
	}
}
