/*
 * Stand-in: the core plug-in's Java model helpers.
 */
package com.privavik.eclipse.core.util;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

import com.privavik.eclipse.core.StandInNature;

public class JavaMetaUtils {

	/** The Java project of the project, or null when it has no Java nature. */
	public static IJavaProject getJavaProject(IProject project) {
		return StandInNature.has(project, JavaCore.NATURE_ID) ? JavaCore.create(project) : null;
	}

	public static IJavaProject getJavaProject(String projectName) {
		return getJavaProject(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName));
	}
}
