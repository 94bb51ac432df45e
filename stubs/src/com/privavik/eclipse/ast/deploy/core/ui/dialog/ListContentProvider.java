/*
 * Stand-in: the deployment plug-in's content provider; the elements are those of the viewer's
 * input list.
 */
package com.privavik.eclipse.ast.deploy.core.ui.dialog;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ListContentProvider implements IStructuredContentProvider {

	public ListContentProvider(Viewer viewer, List initial) {
	}

	public Object[] getElements(Object input) {
		return input instanceof List ? ((List) input).toArray() : new Object[0];
	}
}
