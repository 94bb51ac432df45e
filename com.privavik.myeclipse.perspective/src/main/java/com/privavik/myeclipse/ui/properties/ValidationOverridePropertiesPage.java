/*
 * Lets the user mark folders and files of one project as included (checked) or excluded
 * (unchecked) for validation in a checkbox tree, and stores those choices as project preferences.
 * The tree shows the workspace root filtered down to the page's project, and every check event
 * updates inclSet, exclSet, containerMap and projectIncluded before fixing the visible check and
 * gray state of the resource's ancestors. loadOverrides rebuilds that state from a working copy of
 * the project preference node once the widgets exist, and performOk writes it back, asks the
 * validation helper to update the project and can revalidate it. If the validation helper class
 * cannot be loaded, the page shows only an error link and builds no tree.
 */
package com.privavik.myeclipse.ui.properties;

import com.privavik.eclipse.core.util.Util;
import com.privavik.myeclipse.perspective.Messages;
import com.privavik.myeclipse.perspective.PerspectiveConstants;
import com.privavik.myeclipse.perspective.PerspectivePlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.preferences.WorkingCopyManager;
import org.eclipse.wst.sse.ui.internal.reconcile.validator.ValidationHelper;
import org.eclipse.wst.validation.internal.ui.ValidationMenuAction;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Serves both as a property page and as a workbench preference page; init does nothing.
 */
public class ValidationOverridePropertiesPage extends PropertyPage implements IWorkbenchPreferencePage {

	private CheckboxTreeViewer fTreeViewer;
	private SelectionButtonDialogField revalidateDF;
	private WorkingCopyManager wcManager;
	private IEclipsePreferences projectNode;
	/**
	 * Resources stored as explicit include entries and saved under the checked preference key.
	 */
	private HashSet inclSet = new HashSet();
	/**
	 * Resources stored as explicit exclude entries; handleUncheck adds one only when its parent
	 * inherits inclusion.
	 */
	private HashSet exclSet = new HashSet();
	/**
	 * Maps the project-relative path of a non-project container to {Boolean state, resource};
	 * isIncluded reads index 0 to find the nearest ancestor that has an entry.
	 */
	private HashMap containerMap = new HashMap();
	/**
	 * State of the project's own entry, kept apart from containerMap because the project has an
	 * empty relative path.
	 */
	private boolean projectIncluded = false;
	private IProject project;
	/**
	 * Dirty flag; performOk saves and revalidates only when it is set.
	 */
	private boolean changed;

	protected Control createContents(Composite parent) {
		// Probes the validation helper; if its class cannot be loaded, the layout gets two columns
		// for an error image and a message link.
		boolean error = false;
		try {
			// This call will throw an Error if the WTP library is missing
			ValidationHelper.getInstance();
		} catch (NoClassDefFoundError e) {
			error = true;
		}
		Composite control = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(error ? 2: 1, false);
		control.setLayout(layout);
		control.setLayoutData(new GridData(GridData.FILL_BOTH));
		if (error) {
			Label image = new Label(control, SWT.NONE);
			image.setImage(PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJS_ERROR_TSK")); //$NON-NLS-1$
			image.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
			Link noSupport = new Link(control, SWT.WRAP);
			noSupport.setText(Messages.ValidationOverridePropertiesPage_error_wtp_conflict);
			noSupport.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Util.getWorkbench().getHelpSystem().displayHelpResource(
							"/com.privavik.myeclipse.doc/html/overview/technical/myeclipse_wtp_compatibility.html");
				}
			});
			GridData layoutData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING
					| GridData.FILL_HORIZONTAL);
			layoutData.widthHint = 350;
			noSupport.setLayoutData(layoutData);
			// In error mode the tree and revalidate checkbox are never created, so the defaults
			// and apply buttons are removed.
			noDefaultAndApplyButton();
			return control;
		}
		
		// Construct the hierarchical tree with checkboxes
		Label label = new Label(control, SWT.NONE);
		label.setText(Messages.ValidationOverridePropertiesPage_label_select_resources_to_exclude);
		// project must be set before the filter runs, because the filter compares projects by
		// identity.
		project = getProject();
		fTreeViewer = new CheckboxTreeViewer(control);
		fTreeViewer.setAutoExpandLevel(2);
		fTreeViewer.setContentProvider(new WorkbenchContentProvider());
		fTreeViewer.setLabelProvider(new WorkbenchLabelProvider());
		fTreeViewer.setInput(Util.getWorkspaceRoot());
		fTreeViewer.addFilter(new ViewerFilter() {
			public boolean select(Viewer viewer, Object parentElement,
					Object element) {
				// Non-project elements always pass, but only members of the one visible project
				// can be reached.
				if (!(element instanceof IProject)) {
					return true;
				}
				// Only return the current project (which should be the property page element)
				return (element == project);
			}
		});
		GridData treeData = new GridData(GridData.FILL_BOTH);
		fTreeViewer.getTree().setLayoutData(treeData);
		fTreeViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				Object element = event.getElement();
				boolean checked = event.getChecked();
				// Clearing gray first makes a partly filled container become plainly checked or
				// unchecked; updateParents treats any grayed sibling as a mixed state.
				fTreeViewer.setGrayed(element, false);
				handleCheckStateChanged((IResource)element, checked);
			}
		});

		revalidateDF = new SelectionButtonDialogField(SWT.CHECK);
		revalidateDF.setLabelText(Messages.ValidationOverridePropertiesPage_revalidate_project_on_modification);
		revalidateDF.doFillIntoGrid(control, 1);
		revalidateDF.setDialogFieldListener(new IDialogFieldListener() {
			public void dialogFieldChanged(DialogField field) {
				// Toggling the revalidate option also counts as a change to save.
				changed = true;
			}
		});

		// Must run after the tree and revalidate field exist, since it sets both and then resets
		// changed.
		loadOverrides();
		return control;
	}

	public void init(IWorkbench workbench) {
	}
	
	private void handleCheckStateChanged(IResource resource, boolean checked) {
		changed = true;
		// The parent's visible check state becomes parentChecked for handleCheck.
		handleResourceCheckStateChange(resource, checked, fTreeViewer.getChecked(resource.getParent()));
	}

	/**
	 * Walks up from the resource while it has no other checked sibling and returns the first
	 * resource that has one, or the project if the walk reaches it; returns null if listing
	 * members fails.
	 */
	private IResource handleAllUnselected(IResource resource) {
		if (resource instanceof IProject) {
			return resource;
		}
		IContainer container = resource.getParent();
		try {
			IResource[] resources = container.members();
			for (int i = 0; i < resources.length; i++) {
				if (fTreeViewer.getChecked(resources[i]) && !resources[i].equals(resource)) {
					return resource;
				}
			}
			return handleAllUnselected(container);
		} catch (CoreException e) {
			PerspectivePlugin.getDefault().log(e);
		}
		return null;
	}

	/**
	 * Entries below a container are pruned first so its new state replaces them; for example,
	 * checking src drops an exclusion of src/a.txt, checks the whole subtree and then records src
	 * itself before the ancestors are repainted.
	 */
	private void handleResourceCheckStateChange(IResource resource,
			boolean checked, boolean parentChecked) {
		// update children to reflect new state
		if (resource instanceof IContainer) {
			removeChildren(inclSet, (IContainer)resource);
			removeChildren(exclSet, (IContainer)resource);
			setSubtreeChecked(resource, checked);
		}
		
		if (checked) {
			handleCheck(resource, parentChecked);
		} else {
			handleUncheck(resource);
		}
		
		updateParents(resource, checked);
	}

	/**
	 * Prune children of the specified container from the specified set and from containerMap
	 * @param set
	 * @param container
	 */
	private void removeChildren(HashSet set, IContainer container) {
		IPath p = container.getFullPath();
		ArrayList toRemove = new ArrayList();
		for (Iterator iterator = set.iterator(); iterator.hasNext();) {
			IResource resource = (IResource) iterator.next();
			// isPrefixOf also matches the container's own path, so the container is taken back out
			// below to keep its own entry.
			if (p.isPrefixOf(resource.getFullPath())) {
				toRemove.add(resource);
			}
		}
		toRemove.remove(container);
		set.removeAll(toRemove);
		for (Iterator iterator = toRemove.iterator(); iterator.hasNext();) {
			removeFromContainerMap((IResource) iterator.next());
		}
	}
	
	/**
	 * Example: with the project unchecked, checking src finds the project not visibly checked and
	 * src not yet stored, so src becomes an include entry; if the project is included, the second
	 * test fails and rechecking a previously excluded src only deletes its exclusion.
	 */
	private void handleCheck(IResource resource, boolean parentChecked) {
        // Add to included set unless already checked or covered by an included parent
        if ((!parentChecked && !inclSet.contains(resource)) || isValidIncludeEntry(resource)) {
            inclSet.add(resource);
            addToContainerMap(resource, Boolean.TRUE);
        }
		
		// Remove from excluded set
		if (exclSet.contains(resource)) {
			exclSet.remove(resource);
			removeFromContainerMap(resource);
		}
	}

	/**
	 * True when the nearest ancestor with an entry, or failing that the project, is not included.
	 */
	private boolean isValidIncludeEntry(IResource resource) {
        // Valid only if the parent is not already included
        IContainer parent = resource.getParent();
		if (!isIncluded(parent)) {
            return true;
        }
		return false;
	}
	
	/**
	 * Example: with the project included, unchecking src/a.txt, which has no entry, records it as
	 * excluded because its folder inherits inclusion; unchecking a resource that was an include
	 * entry only drops that entry.
	 */
	private void handleUncheck(IResource resource) {
        if (!exclSet.contains(resource) && !inclSet.contains(resource)) {
            if (!(resource instanceof IProject)) {
                IContainer container = resource.getParent();
                if (isIncluded(container)) {
                    exclSet.add(resource);
                    addToContainerMap(resource, Boolean.FALSE);
                }
            }
        }
		if (inclSet.contains(resource)) {
			inclSet.remove(resource);
			removeFromContainerMap(resource);
		}
	}

	/**
	 * If every sibling has the new state and none is grayed, the parent follows it, and the walk
	 * moves on up; mixed siblings make every ancestor gray-checked. A checked parent is grayed
	 * unless it is included itself, and an unchecked parent stays gray-checked while it still
	 * inherits inclusion.
	 */
	private void updateParents(IResource resource, boolean checked) {
		if (resource instanceof IProject) {
			return;
		}
		IContainer parent = resource.getParent();
		try {
			IResource[] resources = parent.members();
			int i=0;
			while (i<resources.length) {
				boolean visibleCheck = fTreeViewer.getChecked(resources[i]);
				if (visibleCheck != checked || fTreeViewer.getGrayed(resources[i])) {
					break;
				}
				i++;
			}
			// i reaches the length only when the loop never broke, so all siblings agree.
			if (i == resources.length) {
				// All of the children are the same state
				boolean parentChecked = isIncluded(parent);
				if (checked) {
					// All children checked - update parent to grayed/checked or checked
					fTreeViewer.setChecked(parent, true);
					fTreeViewer.setGrayed(parent, !parentChecked);
					updateParents(parent, checked);
				} else {
					// All children unchecked - update parent to grayed/checked or unchecked
					if (parentChecked) {
						fTreeViewer.setGrayChecked(parent, true);
						grayAndCheckParents(parent);
					} else {
						fTreeViewer.setGrayChecked(parent, false);
						updateParents(parent, checked);
					}
				}
			} else {
				grayAndCheckParents(parent);
			}
		} catch (CoreException e) {
			PerspectivePlugin.getDefault().log(e);
		}

	}
	
	/**
	 * Example: if src/gen has a false entry, isIncluded(src/gen/sub) returns false without
	 * reaching the project; with no entry on the way, projectIncluded decides.
	 */
	private boolean isIncluded(IContainer container) {
		while (!(container instanceof IProject)) {
			String pref = container.getProjectRelativePath().toString();
			Object[] props = (Object[])containerMap.get(pref);
			if (props != null) {
				return ((Boolean)props[0]).booleanValue();
			}
			container = container.getParent();
		}
		return projectIncluded;
	}

	private void grayAndCheckParents(IResource resource) {
		// Stops at the workspace root, so the project itself is marked as well.
		while (!(resource instanceof IWorkspaceRoot)) {
			fTreeViewer.setChecked(resource, true);
			fTreeViewer.setGrayed(resource, true);
			resource = resource.getParent();
		}
	}

	private void checkParents(IResource resource) {
		while (!(resource instanceof IWorkspaceRoot)) {
			fTreeViewer.setChecked(resource, true);
			resource = resource.getParent();
		}
	}

	/**
	 * Also clears gray on every node; if listing a container's members fails, its descendants keep
	 * their previous state.
	 */
	private void setSubtreeChecked(IResource resource, boolean checked) {
		fTreeViewer.setChecked(resource, checked);
		fTreeViewer.setGrayed(resource, false);
		if (resource instanceof IContainer) {
			try {
				IResource[] resources = ((IContainer)resource).members();
				for (int i = 0; i < resources.length; i++) {
					setSubtreeChecked(resources[i], checked);
				}
				return;
			} catch (CoreException e) {
				// do nothing
			}
		}
	}

	private IProject getProject() {
		IAdaptable element = getElement();
		// Adapts the page element to the project whose preferences this page edits.
		return element.getAdapter(IProject.class);
	}

	public boolean performOk() {
		if (changed) {
			// Preferences are saved before the helper is told to update the project.
			saveOverrides();
            ValidationHelper.getInstance().update(project);
            if (revalidateDF.isSelected()) {
                ValidationMenuAction vma = new ValidationMenuAction();
                // Runs the workbench validate action on a selection holding only this project;
                // DUMMY_ACTION fills the action argument the menu action requires.
                vma.selectionChanged(DUMMY_ACTION, new StructuredSelection(project));
                vma.run(DUMMY_ACTION);
            }
		}
		// Always returns true, so the dialog may close.
		return true;
	}
		
    /**
     * A plain action object with no behaviour, passed to the validation menu action.
     */
    private static final Action DUMMY_ACTION = new Action() {};

	protected void performDefaults() {
		// Unchecking the project through the normal handler clears every entry beneath it and
		// marks the page changed.
		fTreeViewer.setChecked(project, false);
		handleCheckStateChanged(project, false);
		super.performDefaults();
	}
	
	private void saveOverrides() {
		IEclipsePreferences node = getProjectNode();
		if (node != null) {
			node.putBoolean(PerspectiveConstants.VAL_REVALIDATE, revalidateDF.isSelected());
			// Writes go to the working copy; flush pushes them to the project's preference store,
			// and a flush failure is only logged.
			node.put(PerspectiveConstants.VAL_CHECKED, getCollectionAsString(inclSet));
			node.put(PerspectiveConstants.VAL_UNCHECKED, getCollectionAsString(exclSet));
			try {
				node.flush();
			} catch (BackingStoreException e) {
				PerspectivePlugin.getDefault().log("Could not save validation override settings", e); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Example: {project, src} becomes "/,src", in the set's iteration order; the project's empty
	 * relative path is written as "/", and the leading comma is stripped.
	 */
	private String getCollectionAsString(Collection c) {
		StringBuffer sb = new StringBuffer();
		for (Iterator iter = c.iterator(); iter.hasNext();) {
			IResource r = (IResource) iter.next();
			sb.append(",");
			String pref = r.getProjectRelativePath().toString();
			if (Util.isNullOrEmpty(pref)) {
				pref = "/"; //$NON-NLS-1$
			}
			sb.append(pref);
		}
		return sb.length() > 0 ? sb.substring(1) : ""; //$NON-NLS-1$
	}

	private void loadOverrides() {
		IEclipsePreferences node = getProjectNode();
		if (node != null) {
			// The revalidate option defaults to true when nothing has been stored.
			revalidateDF.setSelection(node.getBoolean(PerspectiveConstants.VAL_REVALIDATE, true));
			changed = false; // Ignore the initial settings
			// The sorted map places a folder such as src before src/a.txt, so a child's stored
			// state is applied after its parent's subtree state; a path present in both keys ends
			// up false because the unchecked key is read second.
			TreeMap map = new TreeMap();
			addToMap(map, PerspectiveConstants.VAL_CHECKED, Boolean.TRUE);
			addToMap(map, PerspectiveConstants.VAL_UNCHECKED, Boolean.FALSE);
			// Is the project toggled?
			if (map.containsKey("/")) { //$NON-NLS-1$
				map.remove("/"); //$NON-NLS-1$
				inclSet.add(project);
				addToContainerMap(project, Boolean.TRUE);
				fTreeViewer.setSubtreeChecked(project, true);
			}
			for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
				Map.Entry entry = (Map.Entry) iter.next();
				String path = (String)entry.getKey();
				boolean check = ((Boolean)entry.getValue()).booleanValue();
				IResource resource = project.findMember(path);
				// Entries whose resources no longer exist are skipped and so are absent from the
				// sets on the next save.
				if (resource != null && resource.exists()) {
					if (resource instanceof IContainer) {
						fTreeViewer.setSubtreeChecked(resource, check);
						fTreeViewer.setParentsGrayed(resource, true);
					} else {
						fTreeViewer.setChecked(resource, check);
						fTreeViewer.setParentsGrayed(resource.getParent(), true);
					}
					if (check) {
						fTreeViewer.setGrayed(resource, false);
						checkParents(resource.getParent());
						inclSet.add(resource);
						addToContainerMap(resource, Boolean.TRUE);
					} else {
						exclSet.add(resource);
						addToContainerMap(resource, Boolean.FALSE);
					}
				}
			}
		}
	}

	private void addToMap(TreeMap map, String pref, Boolean value) {
		// Reads the projectNode field directly, so getProjectNode must already have run, as it
		// does in loadOverrides; an empty value adds nothing.
		String values = projectNode.get(pref, ""); //$NON-NLS-1$
		if (Util.isNullOrEmpty(values)) {
			return;
		}
		String[] entries = values.split(","); //$NON-NLS-1$
		for (int i = 0; i < entries.length; i++) {
			map.put(entries[i], value);
		}
	}
	
	private void addToContainerMap(IResource resource, Boolean checked) {
		// Files are not recorded here; the project's state goes to projectIncluded and other
		// containers are keyed by project-relative path.
		if (resource instanceof IContainer) {
		    if(!(resource instanceof IProject)){
                containerMap.put(resource.getProjectRelativePath().toString(), new Object[] {checked, resource});
            }
            else{
                projectIncluded = checked.booleanValue();
            }
		}
	}
	
	private void removeFromContainerMap(IResource resource) {
		containerMap.remove(resource.getProjectRelativePath().toString());
        // Resets the project flag so isIncluded falls back to not included.
        if (resource instanceof IProject){
            projectIncluded = false;
        }
	}
	
	private IEclipsePreferences getProjectNode() {
		// Load Preferences
		if (projectNode == null) {
			IScopeContext scopeContext = new ProjectScope(project);
			IEclipsePreferences node = scopeContext.getNode("com.privavik.eclipse.core"); //$NON-NLS-1$
			if(wcManager == null){
				wcManager = new WorkingCopyManager();
			}
			projectNode = wcManager
				.getWorkingCopy(node);
		}
		return projectNode;
	}

}
