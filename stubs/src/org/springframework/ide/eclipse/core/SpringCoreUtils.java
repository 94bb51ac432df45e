/*
 * Stand-in: the Spring capability (the one Spring nature), answered from the project's natures.
 */
package org.springframework.ide.eclipse.core;

import org.eclipse.core.resources.IProject;

import com.privavik.eclipse.core.StandInNature;

public class SpringCoreUtils {
	public static final String NATURE_ID = "org.springframework.ide.eclipse.core.springnature"; //$NON-NLS-1$

	public static boolean isSpringProject(IProject project) {
		return StandInNature.has(project, NATURE_ID);
	}
}
