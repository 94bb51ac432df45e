package com.privavik.myeclipse.ui.adapters;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Adapts objects to IWorkbenchAdapter, answering each such request with a new
 * MyEclipseWorkspaceFile.
 */
public class MyEclipseFileAdapterFactory implements IAdapterFactory {

	static Class<?> workbenchAdapterClass = null;
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object, java.lang.Class)
	 */
	public Object getAdapter(Object adaptableObject, Class adapterType) {
        // An object that already implements the requested type is returned as is.
        if (adapterType.isInstance(adaptableObject)) {
            return adaptableObject;
        }

		// The adapter interface is looked up by name once and kept in the static field. If it is
		// absent, the failure surfaces as NoClassDefFoundError.
		Class<?> iWorkbenchAdapterClass = workbenchAdapterClass;
		if (iWorkbenchAdapterClass == null) {
			try {
				iWorkbenchAdapterClass = Class.forName("org.eclipse.ui.model.IWorkbenchAdapter");
			}
			catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
			workbenchAdapterClass = iWorkbenchAdapterClass;
		}
		if (adapterType.equals(iWorkbenchAdapterClass)) {
			return new MyEclipseWorkspaceFile();
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
	 */
	public Class[] getAdapterList() {
		Class<?> iWorkbenchAdapterClass = workbenchAdapterClass;
		if (iWorkbenchAdapterClass == null) {
			try {
				iWorkbenchAdapterClass = Class.forName("org.eclipse.ui.model.IWorkbenchAdapter");
			}
			catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
			workbenchAdapterClass = iWorkbenchAdapterClass;
		}
		// This is the only adapter type offered, and it must stay the same type that getAdapter
		// checks for.
		return new Class[] { iWorkbenchAdapterClass };
	}

}
