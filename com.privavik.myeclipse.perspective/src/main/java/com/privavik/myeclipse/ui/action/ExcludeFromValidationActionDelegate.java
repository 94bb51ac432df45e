/*
 * Toggles whether the selected resources of one project take part in validation, by editing two
 * path lists kept in the project's preferences. selectionChanged checks the selection through
 * isEnabled, which also records in fields the selected objects, their project and their shared
 * validated state; run then relies on those fields. run loads both lists, drops entries under each
 * selected container, adds or removes each selected path, and writes and flushes the lists. It
 * then refreshes the validation helper and either clears validation markers or runs validation on
 * the selection.
 */
package com.privavik.myeclipse.ui.action;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.ui.action.ClearValidationMarkersAction;
import com.privavik.myeclipse.perspective.PerspectiveConstants;
import com.privavik.myeclipse.perspective.PerspectivePlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.wst.sse.ui.internal.reconcile.validator.ValidationHelper;
import org.eclipse.wst.validation.internal.ui.ValidationMenuAction;
import org.osgi.service.prefs.BackingStoreException;

public class ExcludeFromValidationActionDelegate implements IObjectActionDelegate {
    /**
     * These fields are written by isEnabled, so run acts on the selection last passed to
     * selectionChanged.
     */
    private IProject project;
    private boolean isChecked;
    private Object[] resources;

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

    public void run(IAction action) {
        IEclipsePreferences projectNode = getProjectNode(project);
        HashSet<String> checkedSet = new HashSet<String>();
        HashSet<String> uncheckedSet = new HashSet<String>();
        // Both lists are read from the same project node that run writes back to at the end.
        processList(checkedSet, projectNode, PerspectiveConstants.VAL_CHECKED);
        processList(uncheckedSet, projectNode, PerspectiveConstants.VAL_UNCHECKED);
        // correct top level
        if (checkedSet.contains("/")) {
            checkedSet.remove("/");
            checkedSet.add("");
        }
        // Selected resources that lie under another selected resource are left out, so each
        // subtree is handled once, through its topmost selected member.
        List correctedResources = getCorrectedResourceList();
        for (Iterator iter = correctedResources.iterator(); iter.hasNext();) {
            IResource resource = (IResource) iter.next();
            // get rid of all the children
            if (resource instanceof IContainer) {
                // Entries for descendants are dropped from both lists, so after this step the
                // container's own entry decides the state of its whole subtree.
                removeChildren(checkedSet, (IContainer) resource);
                removeChildren(uncheckedSet, (IContainer) resource);
            }
            // Paths are project-relative, such as src/com/Foo.java; the project itself gives the
            // empty string.
            String path = resource.getProjectRelativePath().toString();
            if (isChecked) {
                // adding to unchecked list
                if (checkedSet.contains(path))
                    checkedSet.remove(path);
                else
                    uncheckedSet.add(path);
            } else {
                // removing from unchecked list
                if (uncheckedSet.contains(path))
                    uncheckedSet.remove(path);
                else {
                    // For a container that is not in the unchecked list, the loop climbs parent by
                    // parent up to the project. If any ancestor's path is already in the checked
                    // list, the container is not added. For example, selecting src/a while the
                    // checked list holds src finds src on the first step, and nothing is added.
                    if (resource instanceof IContainer) {
                        String tmp = path;
                        // have to see if the parent is in the checked list
                        boolean parentInCheckedList = false;
                        while (!(resource instanceof IProject)) {
                            tmp = resource.getParent().getProjectRelativePath().toString();
                            if (checkedSet.contains(tmp)) {
                                parentInCheckedList = true;
                                break;
                            }
                            resource = resource.getParent();
                        }
                        if (!parentInCheckedList)
                            checkedSet.add(path);
                    } else
                        checkedSet.add(path);
                }
            }
        }
        // The lists are written only after every selected resource is processed. A flush failure
        // is logged, and run still goes on to the steps below.
        projectNode.put(PerspectiveConstants.VAL_CHECKED, getCollectionAsString(checkedSet));
        projectNode.put(PerspectiveConstants.VAL_UNCHECKED, getCollectionAsString(uncheckedSet));
        try {
            projectNode.flush();
        } catch (BackingStoreException e) {
            PerspectivePlugin.getDefault().log("Could not save validation override settings", e);
        }
        // The helper is refreshed for this project before the follow-up action below runs on the
        // same corrected selection.
        ValidationHelper.getInstance().update(project);
        StructuredSelection selection = new StructuredSelection(correctedResources);
        // If the selection was not being validated, its validation markers are cleared; otherwise
        // the workbench validation action runs on it. Both actions receive the selection through
        // selectionChanged first, as they would from a menu.
        if (!isChecked) {
            ClearValidationMarkersAction markersAction = new ClearValidationMarkersAction();
            markersAction.selectionChanged(action, selection);
            markersAction.run(action);
        } else {
            ValidationMenuAction menuAction = new ValidationMenuAction();
            menuAction.selectionChanged(action, selection);
            menuAction.run(action);
        }
    }

    /**
     * Drops every entry whose path lies inside the container but keeps the container's own entry.
     * isPrefixOf compares whole segments, so for container src and entries src, src/a and srcx,
     * only src/a is removed. For the project itself, the empty path is a prefix of every entry, so
     * everything except the empty root entry is removed.
     */
    private void removeChildren(HashSet<String> existing, IContainer container) {
        IPath c_path = container.getProjectRelativePath();
        ArrayList<String> children = new ArrayList<String>();
        for (Iterator iter = existing.iterator(); iter.hasNext();) {
            String entry = (String) iter.next();
            IPath path = new Path(entry);
            if (c_path.isPrefixOf(path)) {
                children.add(entry);
            }
        }
        children.remove(c_path.toString());
        existing.removeAll(children);
    }

    // keeps only the resources whose ancestors are not also selected
    private List getCorrectedResourceList() {
        List list = new ArrayList();
        for (int i = 0; i < resources.length; i++) {
            if (!ancestorPresent((IResource) resources[i]))
                list.add(resources[i]);
        }
        return list;
    }

    /**
     * True when another selected object's path is a segment prefix of this one; with src and
     * src/a/B.java selected, B.java has an ancestor present. The identity check skips the resource
     * itself, since its own path is a prefix of itself.
     */
    private boolean ancestorPresent(IResource resource) {
        IPath rPath = resource.getProjectRelativePath();
        for (int i = 0; i < resources.length; i++) {
            IPath path = ((IResource) resources[i]).getProjectRelativePath();
            if (path.isPrefixOf(rPath))
                if (resources[i] != resource)
                    return true;
        }
        return false;
    }

    /**
     * Prefixes each entry with a comma and cuts the first character at the end; an empty path
     * becomes a slash so the root entry is kept. A set holding the empty path and src gives /,src
     * or src,/, because HashSet order is not fixed; an empty set gives the empty string.
     */
    private String getCollectionAsString(Collection col) {
        StringBuffer sb = new StringBuffer();
        for (Iterator iter = col.iterator(); iter.hasNext();) {
            sb.append(",");
            String element = (String) iter.next();
            if (Util.isNullOrEmpty(element))
                element = "/";
            sb.append(element);
        }
        return sb.length() > 0 ? sb.substring(1) : "";
    }

    /**
     * Splits a stored comma list into the set; a missing or empty preference leaves the set as it
     * is.
     */
    private void processList(HashSet<String> set, IEclipsePreferences projectNode, String prefId) {
        String values = projectNode.get(prefId, "");
        if (Util.isNullOrEmpty(values))
            return;
        String entries[] = values.split(",");
        for (int i = 0; i < entries.length; i++) {
            set.add(entries[i]);
        }
    }

    /**
     * The checked mark reflects the shared validated state found by isEnabled, and it is set only
     * when the action is enabled.
     */
    public void selectionChanged(IAction action, ISelection selection) {
        boolean isEnabled = isEnabled(selection);
        action.setEnabled(isEnabled);
        if (isEnabled)
            action.setChecked(isChecked);
    }

    /**
     * Besides deciding enablement, stores the selection, its project and the first element's
     * validated state for run. Every element must be an IResource or the casts throw. A
     * NoClassDefFoundError while getting ValidationHelper disables the action instead of
     * propagating.
     */
    private boolean isEnabled(ISelection selection) {
        if (!(selection instanceof IStructuredSelection))
            return false;
        resources = ((IStructuredSelection) selection).toArray();
        if (resources.length == 0)
            return false;
        // check to see if all the resources are of the same project
        // and have the same check status
        IResource first_r = (IResource) resources[0];
        project = first_r.getProject();
        ValidationHelper helper = null;
        try {
            helper = ValidationHelper.getInstance();
        } catch (NoClassDefFoundError e) {
            return false;
        }
        isChecked = helper.isChecked(first_r);
        // Each further element must belong to the first element's project and share its validated
        // state; any mismatch disables the action.
        for (int i = 1; i < resources.length; i++) {
            IResource r = (IResource) resources[i];
            if (!r.getProject().equals(project))
                return false;
            if (helper.isChecked(r) != isChecked)
                return false;
        }
        return true;
    }

    /** Helper method which gets the correct node for setting project properties. */
    private IEclipsePreferences getProjectNode(IProject project) {
        // Settings go under the "com.privavik.eclipse.core" node of the project scope, not under
        // this plugin's id.
        return new ProjectScope(project).getNode("com.privavik.eclipse.core");
    }
}
