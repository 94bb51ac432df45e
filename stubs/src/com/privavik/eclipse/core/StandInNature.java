/*
 * Stand-in: the project natures of the capability plug-ins (J2EE, Hibernate, JSF, JPA, Spring,
 * web services, Tapestry, Struts) that this plug-in asks about. Declared in the stand-ins'
 * plugin.xml; the nature itself does nothing.
 */
package com.privavik.eclipse.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

public class StandInNature implements IProjectNature {
	private IProject project;

	/** True when the project is open and has the nature. */
	public static boolean has(IProject project, String natureId) {
		try {
			return project != null && project.isOpen() && project.hasNature(natureId);
		} catch (CoreException e) {
			return false;
		}
	}

	public void configure() {
	}

	public void deconfigure() {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
