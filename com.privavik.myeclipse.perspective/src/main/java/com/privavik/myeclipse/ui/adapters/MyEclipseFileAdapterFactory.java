/*
 * Adapts objects for the workbench: getAdapter returns the object itself when it already
 * implements the requested type, otherwise a new MyEclipseWorkspaceFile for IWorkbenchAdapter
 * requests, and null for any other type.
 */
package com.privavik.myeclipse.ui.adapters;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class MyEclipseFileAdapterFactory implements IAdapterFactory {

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object, java.lang.Class)
	 */
	public Object getAdapter(Object adaptableObject, Class adapterType) {
        if (adapterType.isInstance(adaptableObject)) {
            return adaptableObject;
        }

		if (adapterType.equals(IWorkbenchAdapter.class)) {
			// The adaptable object is not handed over; the returned adapter receives the resource
			// later as a method argument.
			return new MyEclipseWorkspaceFile();
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
	 */
	public Class[] getAdapterList() {
		return new Class[] { IWorkbenchAdapter.class };
	}

}
