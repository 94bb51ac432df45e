/*
 * Stand-in: the host's validation settings page of a project. It shows where the settings are
 * kept; the web tools' validator settings are not rebuilt.
 */
package org.eclipse.wst.validation.internal.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.PropertyPage;

public class ValidationPropertiesPage extends PropertyPage {

	protected Control createContents(Composite parent) {
		Label label = new Label(parent, SWT.WRAP);
		label.setText("Validation runs on the XML files of this project that are not excluded."); //$NON-NLS-1$
		noDefaultAndApplyButton();
		return label;
	}
}
