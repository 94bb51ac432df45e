/*
 * Stand-in: the J2EE capabilities (web, EAR, EJB), answered from the project's natures.
 */
package com.privavik.eclipse.j2eedt.core;

import org.eclipse.core.resources.IProject;

import com.privavik.eclipse.core.StandInNature;

public class J2EEProjectUtil {
	public static final String WEB_NATURE = "com.privavik.eclipse.j2eedt.core.webnature"; //$NON-NLS-1$
	public static final String EAR_NATURE = "com.privavik.eclipse.j2eedt.core.earnature"; //$NON-NLS-1$
	public static final String EJB_NATURE = "com.privavik.eclipse.j2eedt.core.ejbnature"; //$NON-NLS-1$

	public static boolean hasWebNature(IProject project) {
		return StandInNature.has(project, WEB_NATURE);
	}

	public static boolean hasEARNature(IProject project) {
		return StandInNature.has(project, EAR_NATURE);
	}

	public static boolean hasEJBNature(IProject project) {
		return StandInNature.has(project, EJB_NATURE);
	}

	public static boolean hasJ2EENature(IProject project) {
		return hasWebNature(project) || hasEARNature(project) || hasEJBNature(project);
	}
}
