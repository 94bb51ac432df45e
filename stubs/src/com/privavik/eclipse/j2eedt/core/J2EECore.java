/*
 * Stand-in: the J2EE plug-in's model. The spec version is read from the project's settings,
 * key "j2eeSpec" under the node "com.privavik.eclipse.j2eedt.core"; "1.4" when unset.
 */
package com.privavik.eclipse.j2eedt.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;

public class J2EECore {
	public static final String NODE = "com.privavik.eclipse.j2eedt.core"; //$NON-NLS-1$
	public static final String SPEC_KEY = "j2eeSpec"; //$NON-NLS-1$
	private static final J2EECore DEFAULT = new J2EECore();

	public static J2EECore getDefault() {
		return DEFAULT;
	}

	/** The J2EE project of that name, or null when it is not an open project with a J2EE nature. */
	public IJ2EEProject getJ2EEProject(String name) {
		final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!J2EEProjectUtil.hasJ2EENature(project)) {
			return null;
		}
		return new IJ2EEProject() {
			public IProject getProject() {
				return project;
			}

			public String getJ2EESpec() {
				return new ProjectScope(project).getNode(NODE).get(SPEC_KEY, "1.4"); //$NON-NLS-1$
			}
		};
	}
}
