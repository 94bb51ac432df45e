/*
 * Stand-in: the web tools' validation helper. It answers whether a resource is excluded
 * ("checked") from the project's "validator.Checked" and "validator.Unchecked" lists (node
 * "com.privavik.eclipse.core", comma-separated project-relative paths, "/" for the project): the
 * resource or its nearest listed ancestor decides, and an unlisted resource is not checked.
 */
package org.eclipse.wst.sse.ui.internal.reconcile.validator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class ValidationHelper {
	private static final ValidationHelper INSTANCE = new ValidationHelper();
	private final Map<IProject, Map<String, Boolean>> lists = new HashMap<IProject, Map<String, Boolean>>();

	public static ValidationHelper getInstance() {
		return INSTANCE;
	}

	public synchronized boolean isChecked(IResource resource) {
		Map<String, Boolean> entries = lists.get(resource.getProject());
		if (entries == null) {
			update(resource.getProject());
			entries = lists.get(resource.getProject());
		}
		for (IResource r = resource; r != null && r.getType() != IResource.ROOT; r = r.getParent()) {
			String path = r.getType() == IResource.PROJECT ? "/" : r.getProjectRelativePath().toString(); //$NON-NLS-1$
			Boolean checked = entries.get(path);
			if (checked != null) {
				return checked.booleanValue();
			}
		}
		return false;
	}

	/** Reads the project's lists again; a path in both lists counts as unchecked. */
	public synchronized void update(IProject project) {
		IEclipsePreferences node = new ProjectScope(project).getNode("com.privavik.eclipse.core"); //$NON-NLS-1$
		Map<String, Boolean> entries = new HashMap<String, Boolean>();
		for (String path : node.get("validator.Checked", "").split(",")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			entries.put(path, Boolean.TRUE);
		}
		for (String path : node.get("validator.Unchecked", "").split(",")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			entries.put(path, Boolean.FALSE);
		}
		lists.put(project, entries);
	}
}
