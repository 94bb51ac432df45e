/*
 * Stand-in: the JPA capability, answered from the project's natures.
 */
package com.privavik.eclipse.persistence.jpa.core;

import org.eclipse.core.resources.IProject;

import com.privavik.eclipse.core.StandInNature;

public class JPACore {
	public static final String NATURE_ID = "com.privavik.eclipse.persistence.jpa.core.jpanature"; //$NON-NLS-1$

	public static boolean isJPAProject(IProject project) {
		return StandInNature.has(project, NATURE_ID);
	}
}
