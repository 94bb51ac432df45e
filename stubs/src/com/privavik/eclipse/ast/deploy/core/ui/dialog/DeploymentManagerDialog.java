/*
 * Stand-in: the deployment manager, a server that commands other machines, is not rebuilt. This
 * only reads the deployments recorded in the project's settings: key "deployments" under the node
 * "com.privavik.eclipse.ast.deploy.core", entries separated by ";", each "server|type|location".
 */
package com.privavik.eclipse.ast.deploy.core.ui.dialog;

import java.util.List;

import org.eclipse.core.resources.ProjectScope;

import com.privavik.eclipse.j2eedt.core.IJ2EEProject;

public class DeploymentManagerDialog {
	public static final String NODE = "com.privavik.eclipse.ast.deploy.core"; //$NON-NLS-1$
	public static final String DEPLOYMENTS_KEY = "deployments"; //$NON-NLS-1$

	/** Adds each deployment, as {server, type, location}, to the list. */
	public static void getDeploymentsForProject(IJ2EEProject project, List deployments) {
		if (project == null) {
			return;
		}
		String value = new ProjectScope(project.getProject()).getNode(NODE).get(DEPLOYMENTS_KEY, ""); //$NON-NLS-1$
		for (String entry : value.split(";")) { //$NON-NLS-1$
			if (entry.length() > 0) {
				deployments.add(entry.split("\\|", 3)); //$NON-NLS-1$
			}
		}
	}
}
