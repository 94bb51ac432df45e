/*
 * Stand-in: the J2EE plug-in's action that deletes the validation markers of the selected
 * resources and of everything below them.
 */
package com.privavik.eclipse.j2eedt.ui.action;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.wst.validation.internal.ui.ValidationMenuAction;

public class ClearValidationMarkersAction implements IActionDelegate {
	private IStructuredSelection selection = StructuredSelection.EMPTY;

	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection instanceof IStructuredSelection ? (IStructuredSelection) selection
				: StructuredSelection.EMPTY;
	}

	public void run(IAction action) {
		for (Object element : selection.toList()) {
			IResource resource = Adapters.adapt(element, IResource.class);
			try {
				if (resource != null) {
					resource.deleteMarkers(ValidationMenuAction.MARKER_TYPE, true, IResource.DEPTH_INFINITE);
				}
			} catch (CoreException e) {
				Platform.getLog(getClass()).log(e.getStatus());
			}
		}
	}
}
