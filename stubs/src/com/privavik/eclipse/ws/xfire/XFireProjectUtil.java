/*
 * Stand-in: the web services capability, answered from the project's natures.
 */
package com.privavik.eclipse.ws.xfire;

import org.eclipse.core.resources.IProject;

import com.privavik.eclipse.core.StandInNature;

public class XFireProjectUtil {
	public static final String NATURE_ID = "com.privavik.eclipse.ws.xfire.xfirenature"; //$NON-NLS-1$

	public static boolean isXFireProject(IProject project) {
		return StandInNature.has(project, NATURE_ID);
	}
}
