/*
 * Stand-in: the JSF capability, answered from the project's natures.
 */
package com.privavik.eclipse.jsf.core;

import org.eclipse.core.resources.IProject;

import com.privavik.eclipse.core.StandInNature;

public class JSFCore {
	public static final String NATURE_ID = "com.privavik.eclipse.jsf.core.jsfnature"; //$NON-NLS-1$

	public static boolean hasJSFNature(IProject project) {
		return StandInNature.has(project, NATURE_ID);
	}
}
