package com.privavik.myeclipse.ui.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Test;

import com.privavik.myeclipse.perspective.Fixture;
import com.privavik.myeclipse.perspective.Messages;

/**
 * Drives the validation-override property page through its check-box tree, clicking items with
 * synthetic selection events. It then presses OK and reads "validator.Checked",
 * "validator.Unchecked" and "validator.Revalidate" from the project settings. The tests cover how
 * checks spread to children and grey the parents, saving and reloading, restoring defaults, which
 * stored entries survive loading, and how re-checking a folder drops exclusions nested inside it.
 */
public class ValidationOverridePageTest {
	private PreferenceDialog dialog;
	private CheckboxTreeViewer tree;

	private void open(IProject project) throws Exception {
		dialog = Fixture.properties(project, "myeclipse.validationOverride");
		tree = (CheckboxTreeViewer) Fixture.field(dialog.getSelectedPage(), "fTreeViewer");
	}

	/** Clicks the check box of the resource's tree item. */
	private void check(IResource resource, boolean checked) {
		// Expanding to the resource makes sure its tree item exists before testFindItem looks it
		// up.
		tree.expandToLevel(resource, 0);
		TreeItem item = (TreeItem) tree.testFindItem(resource);
		item.setChecked(checked);
		Event event = new Event();
		event.item = item;
		event.detail = SWT.CHECK;
		// setChecked alone sends no event; a Selection event with detail CHECK is what a real
		// click sends, and the viewer turns it into a check-state change for the page.
		tree.getTree().notifyListeners(SWT.Selection, event);
	}

	private void ok() {
		// The default button of the dialog is OK, which makes the page save.
		Fixture.click(dialog.getShell().getDefaultButton());
	}

	private static void assertList(IProject project, String key, String... paths) {
		assertEquals(new HashSet<String>(Arrays.asList(paths)), Fixture.list(project, key));
	}

	@After
	public void close() {
		if (dialog != null && dialog.getShell() != null) {
			dialog.close();
		}
	}

	@Test
	public void excludeSaveReopenAndDefaults() throws Exception {
		IProject project = Fixture.project("override");
		IFile a = Fixture.file(project, "src/a.xml", "<a>");
		IFile b = Fixture.file(project, "src/b.xml", "<b/>");
		Fixture.file(project, "lib/c.xml", "<c/>");
		open(project);
		// Checking src also checks b below it and greys the project, since only some of its
		// children are checked.
		check(a.getParent(), true);
		assertTrue(tree.getChecked(b));
		assertTrue(tree.getGrayed(project));
		// Unchecking a inside the checked src greys src.
		check(a, false);
		assertTrue(tree.getGrayed(a.getParent()));
		ok();
		// This is saved as a folder exclusion plus a file exception.
		assertList(project, "validator.Checked", "src");
		assertList(project, "validator.Unchecked", "src/a.xml");
		// Revalidate is read with false as the fallback, so true means the page saved it.
		assertTrue(Fixture.settings(project).getBoolean("validator.Revalidate", false));
		// a.xml is an exception to the exclusion, so it is still validated and keeps its marker
		// for the unclosed tag.
		assertEquals(1, a.findMarkers(IMarker.PROBLEM, true, 0).length);

		open(project);
		assertTrue(tree.getChecked(b));
		assertFalse(tree.getChecked(a));
		// The JFace "defaults" string is the label of the restore-defaults button, which clears
		// every check.
		Fixture.click(dialog.getShell(), JFaceResources.getString("defaults"));
		assertFalse(tree.getChecked(b));
		ok();
		assertList(project, "validator.Checked", "");
		assertList(project, "validator.Unchecked", "");
	}

	@Test
	public void loadingRules() throws Exception {
		IProject project = Fixture.project("overrideRules");
		IFile a = Fixture.file(project, "src/a.xml", "<a/>");
		IFile c = Fixture.file(project, "lib/c.xml", "<c/>");
		// "gone" names no resource and src appears in both lists; on load, src shows unchecked,
		// and on save "gone" and the checked src are dropped, while the Unchecked "src" is kept.
		Fixture.settings(project).put("validator.Checked", "src,lib,gone");
		Fixture.settings(project).put("validator.Unchecked", "src");
		open(project);
		assertFalse(tree.getChecked(a.getParent()));
		assertTrue(tree.getChecked(c));
		// Clicking the check box turns revalidation off, so false is saved.
		Fixture.click(dialog.getShell(), Messages.ValidationOverridePropertiesPage_revalidate_project_on_modification);
		ok();
		assertList(project, "validator.Checked", "lib");
		assertList(project, "validator.Unchecked", "src");
		assertFalse(Fixture.settings(project).getBoolean("validator.Revalidate", true));
	}

	@Test
	public void recheckedFolderDropsNestedExclusion() throws Exception {
		IProject project = Fixture.project("overrideNested");
		IFile x = Fixture.file(project, "src/sub/x.xml", "<x/>");
		open(project);
		check(x.getParent().getParent(), true);
		check(x.getParent(), false);
		// Re-checking src after sub was unchecked drops the exclusion for sub, so only the later
		// file exception remains.
		check(x.getParent().getParent(), true);
		check(x, false);
		ok();
		assertList(project, "validator.Checked", "src");
		assertList(project, "validator.Unchecked", "src/sub/x.xml");
	}
}
