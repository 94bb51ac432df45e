/*
 * Stand-in: a project with a J2EE nature, as the J2EE plug-in models it.
 */
package com.privavik.eclipse.j2eedt.core;

import org.eclipse.core.resources.IProject;

public interface IJ2EEProject {

	IProject getProject();

	/** The specification version, such as "1.4" or "5.0". */
	String getJ2EESpec();
}
