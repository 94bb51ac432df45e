/*
 * Stand-in: labels a deployment {server, type, location} in four columns, the first an empty
 * check column.
 */
package com.privavik.eclipse.ast.deploy.core.ui.dialog;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class DeploymentLabelProvider extends LabelProvider implements ITableLabelProvider {

	public DeploymentLabelProvider(boolean showProject) {
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		String[] deployment = (String[]) element;
		return columnIndex == 0 || columnIndex > deployment.length ? "" : deployment[columnIndex - 1]; //$NON-NLS-1$
	}
}
