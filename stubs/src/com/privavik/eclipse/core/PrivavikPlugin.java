/*
 * Stand-in: the activator base class of the maker's core plug-in. Errors go to the bundle's log;
 * images come from the plug-in's image registry.
 */
package com.privavik.eclipse.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class PrivavikPlugin extends AbstractUIPlugin {

	public void log(String message, Throwable t) {
		getLog().log(new Status(IStatus.ERROR, getBundle().getSymbolicName(), message, t));
	}

	public void log(Throwable t) {
		log(t.getMessage(), t);
	}

	public Image getImage(String key) {
		return getImageRegistry().get(key);
	}
}
