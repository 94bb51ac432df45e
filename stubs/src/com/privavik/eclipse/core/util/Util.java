/*
 * Stand-in: the core plug-in's general helpers.
 */
package com.privavik.eclipse.core.util;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class Util {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}

	public static IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}
}
