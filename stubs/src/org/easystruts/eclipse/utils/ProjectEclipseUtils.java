/*
 * Stand-in: the Struts capability, answered from the project's natures.
 */
package org.easystruts.eclipse.utils;

import org.eclipse.core.resources.IProject;

import com.privavik.eclipse.core.StandInNature;

public class ProjectEclipseUtils {
	public static final String NATURE_ID = "org.easystruts.eclipse.strutsnature"; //$NON-NLS-1$

	public static boolean hasEasyStrutsNature(IProject project) {
		return StandInNature.has(project, NATURE_ID);
	}
}
