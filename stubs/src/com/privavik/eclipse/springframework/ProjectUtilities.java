/*
 * Stand-in: the Spring capability of the maker's Spring plug-in, the same Spring nature.
 */
package com.privavik.eclipse.springframework;

import org.eclipse.core.resources.IProject;
import org.springframework.ide.eclipse.core.SpringCoreUtils;

public class ProjectUtilities {

	public static boolean isSpringProject(IProject project) {
		return SpringCoreUtils.isSpringProject(project);
	}
}
