/*
 * Stand-in: the Hibernate capability, answered from the project's natures.
 */
package com.privavik.eclipse.hibernate.core;

import org.eclipse.core.resources.IProject;

import com.privavik.eclipse.core.StandInNature;

public class HibernateCore {
	public static final String NATURE_ID = "com.privavik.eclipse.hibernate.core.hibernatenature"; //$NON-NLS-1$

	public static boolean isHibernateProject(IProject project) {
		return StandInNature.has(project, NATURE_ID);
	}
}
