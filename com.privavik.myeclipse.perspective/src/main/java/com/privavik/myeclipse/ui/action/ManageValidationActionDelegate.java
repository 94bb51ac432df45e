/*
 * Opens the project property dialog on the validation pages for the project of the first selected
 * resource. selectionChanged records that project, or null when the first element is not a
 * resource, and run opens the dialog only when a project was recorded.
 */
package com.privavik.myeclipse.ui.action;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;

public class ManageValidationActionDelegate implements IObjectActionDelegate {

    private IProject project;

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

    public void run(IAction action) {
        if (project != null) {
            // The dialog has no parent shell, preselects the validation page and shows only the
            // two listed page ids. The cast relies on the returned dialog being a
            // FilteredPreferenceDialog.
            FilteredPreferenceDialog dialog = (FilteredPreferenceDialog) PreferencesUtil.createPropertyDialogOn(null, project,
                    "com.privavik.ValidationPropertiesPage", new String[] { "com.privavik.ValidationPropertiesPage", "myeclipse.validationOverride" }, null);
            // The second call overrides the first, so the dialog opens on the validation page.
            dialog.setCurrentPageId("myeclipse.validationOverride");
            dialog.setCurrentPageId("com.privavik.ValidationPropertiesPage");
            dialog.open();
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection sselect = (IStructuredSelection) selection;
            Object res = sselect.getFirstElement();
            if (res instanceof IResource) {
                project = ((IResource) res).getProject();
                return;
            }
        }
        project = null;
    }
}
