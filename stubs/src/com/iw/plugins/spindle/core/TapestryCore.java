/*
 * Stand-in: the Tapestry capability, answered from the project's natures.
 */
package com.iw.plugins.spindle.core;

import org.eclipse.core.resources.IProject;

import com.privavik.eclipse.core.StandInNature;

public class TapestryCore {
	public static final String NATURE_ID = "com.iw.plugins.spindle.core.tapestrynature"; //$NON-NLS-1$

	public static boolean hasTapestryNature(IProject project) {
		return StandInNature.has(project, NATURE_ID);
	}
}
